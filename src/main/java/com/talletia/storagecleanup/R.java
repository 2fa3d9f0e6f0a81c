package com.talletia.storagecleanup;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int not_used_app_frquencies = 2130903048;
  }

  public static final class attr {
    private attr() {}

    public static final int activityMainBackground = 2130968616;

    public static final int cardContentTextAppearance = 2130968747;

    public static final int cardTitleTextAppearance = 2130968753;

    public static final int centerTextColor = 2130968761;

    public static final int centerTextSize = 2130968762;

    public static final int checked_item_view_summary = 2130968779;

    public static final int checked_item_view_title = 2130968780;

    public static final int emptyListViewTextAppearance = 2130969026;

    public static final int entryBackgroundTint = 2130969043;

    public static final int entryHasArrow = 2130969044;

    public static final int entryHasEndButton = 2130969045;

    public static final int entryIcon = 2130969046;

    public static final int entrySummary = 2130969047;

    public static final int entryTitle = 2130969048;

    public static final int icon = 2130969173;

    public static final int innerArcColor = 2130969195;

    public static final int innerStrokeWidth = 2130969196;

    public static final int listItemSummaryAppearance = 2130969321;

    public static final int listItemTitleAppearance = 2130969322;

    public static final int listViewBackground = 2130969333;

    public static final int outerArcColor = 2130969483;

    public static final int outerStrokeWidth = 2130969484;

    public static final int privacyIcon = 2130969553;

    public static final int privacySummary = 2130969554;

    public static final int privacyTitle = 2130969555;

    public static final int summary = 2130969698;

    public static final int title = 2130969823;
  }

  public static final class color {
    private color() {}

    public static final int about_menu_color = 2131099677;

    public static final int actionbar_bg_color = 2131099683;

    public static final int black_26 = 2131099744;

    public static final int black_54 = 2131099746;

    public static final int black_90 = 2131099750;

    public static final int clean_activity_top_menu_audio_bg_shape_end_color = 2131099808;

    public static final int clean_activity_top_menu_audio_bg_shape_start_color = 2131099809;

    public static final int clean_activity_top_menu_photo_bg_shape_end_color = 2131099810;

    public static final int clean_activity_top_menu_photo_bg_shape_start_color = 2131099811;

    public static final int clean_activity_top_menu_video_bg_shape_end_color = 2131099812;

    public static final int clean_activity_top_menu_video_bg_shape_start_color = 2131099813;

    public static final int colorAccent = 2131099950;

    public static final int colorPrimary = 2131099951;

    public static final int colorPrimaryDark = 2131099952;

    public static final int default_bg_color = 2131099980;

    public static final int default_bg_color_selector = 2131099981;

    public static final int health_use_phone_second_color = 2131100087;

    public static final int ic_launcher_bgcolor = 2131100093;

    public static final int icon_tint_green = 2131100094;

    public static final int icon_tint_orange = 2131100095;

    public static final int item_divider_color = 2131100096;

    public static final int list_view_bg_color = 2131100102;

    public static final int main_bg_color = 2131100421;

    public static final int main_ui_dark = 2131100422;

    public static final int medium_text = 2131100529;

    public static final int mfv_common_text_color_default = 2131100657;

    public static final int mfv_common_text_color_disable = 2131100658;

    public static final int pad_dialog_bg_color = 2131100916;

    public static final int pad_dialog_button_divider_color = 2131100917;

    public static final int pad_title_color = 2131100918;

    public static final int permissionAccent = 2131100922;

    public static final int second_color = 2131100957;

    public static final int secondary_text = 2131100958;

    public static final int theme_default = 2131100990;

    public static final int time_line_area_color = 2131100991;

    public static final int transparent = 2131101001;

    public static final int vertical_separator_color = 2131101056;
  }

  public static final class dimen {
    private dimen() {}

    public static final int app_icon_height = 2131165329;

    public static final int app_icon_width = 2131165330;

    public static final int card_margin_between_title_content = 2131165349;

    public static final int content_text_space = 2131165362;

    public static final int expandable_checkbox_margin_end = 2131165437;

    public static final int expandable_item_margin_bottom = 2131165438;

    public static final int expandable_item_margin_top = 2131165439;

    public static final int function_entry_view_height = 2131165463;

    public static final int item_divider_height = 2131165495;

    public static final int item_divider_weight = 2131165496;

    public static final int list_item_double_line_height = 2131165508;

    public static final int list_item_margin_left = 2131165509;

    public static final int list_item_margin_right = 2131165510;

    public static final int list_item_summary_text_size = 2131165511;

    public static final int list_item_title_text_size = 2131165512;

    public static final int main_ui_score_number_text_size = 2131165676;

    public static final int pad_common_dialog_width = 2131166126;

    public static final int padding_expand = 2131166142;

    public static final int settings_tablet_height = 2131166165;

    public static final int settings_tablet_height_01 = 2131166166;

    public static final int settings_tablet_width = 2131166167;

    public static final int text_size_14dp = 2131166198;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ad_button_background = 2131230876;

    public static final int ad_close = 2131230877;

    public static final int apps_seldom_used = 2131231198;

    public static final int bg_clean_record = 2131231214;

    public static final int bottom_bar = 2131231216;

    public static final int card_background = 2131231295;

    public static final int checkbox_selector = 2131231298;

    public static final int checkboxhalf_on = 2131231299;

    public static final int checkboxon_half = 2131231301;

    public static final int chevron_right_hts = 2131231305;

    public static final int clean_activity_top_menu_audio_bg_shape = 2131231306;

    public static final int clean_activity_top_menu_photo_bg_shape = 2131231307;

    public static final int clean_activity_top_menu_video_bg_shape = 2131231308;

    public static final int dislike_icon = 2131231350;

    public static final int expander_group_indicator = 2131231354;

    public static final int ic_ad = 2131231372;

    public static final int ic_app_apk = 2131231373;

    public static final int ic_app_data = 2131231374;

    public static final int ic_app_default = 2131231375;

    public static final int ic_app_restrict = 2131231376;

    public static final int ic_audio = 2131231379;

    public static final int ic_audio_clean = 2131231380;

    public static final int ic_auto_clean_off = 2131231381;

    public static final int ic_cleanup = 2131231393;

    public static final int ic_clear_empty_folder = 2131231394;

    public static final int ic_close_right = 2131231397;

    public static final int ic_deep_clean_appdate = 2131231398;

    public static final int ic_delete_uninstall = 2131231400;

    public static final int ic_file = 2131231403;

    public static final int ic_file_big = 2131231404;

    public static final int ic_large_file = 2131231407;

    public static final int ic_large_files = 2131231408;

    public static final int ic_launcher = 2131231409;

    public static final int ic_launcher_foreground = 2131231410;

    public static final int ic_launchere_background = 2131231411;

    public static final int ic_log_file = 2131231412;

    public static final int ic_log_file_big = 2131231413;

    public static final int ic_logo_about = 2131231414;

    public static final int ic_photo_clean = 2131231422;

    public static final int ic_pic = 2131231423;

    public static final int ic_see = 2131231424;

    public static final int ic_trash = 2131231426;

    public static final int ic_video = 2131231427;

    public static final int ic_video_clean = 2131231428;

    public static final int none_bg = 2131231499;

    public static final int pad_dialog_bg = 2131231519;

    public static final int privacy_apps = 2131231526;

    public static final int privacy_data = 2131231527;

    public static final int privacy_sms = 2131231528;

    public static final int privacy_storage = 2131231529;

    public static final int round_plat = 2131231555;

    public static final int shape_round_background = 2131231584;

    public static final int solid_circle = 2131231587;

    public static final int time_line_area_date = 2131231644;

    public static final int time_line_circle = 2131231645;

    public static final int video_play = 2131231844;

    public static final int videocam = 2131231845;

    public static final int window_bg_tablet = 2131231849;
  }

  public static final class font {
    private font() {}

    public static final int zdigit_bold_v03 = 2131296256;

    public static final int zdigit_light_v03 = 2131296257;

    public static final int zdigit_medium_v03 = 2131296258;

    public static final int zdigit_regular_v03 = 2131296259;
  }

  public static final class id {
    private id() {}

    public static final int action = 2131361840;

    public static final int action_clear_settings = 2131361849;

    public static final int ad_container = 2131361864;

    public static final int ad_dislike = 2131361865;

    public static final int ad_logo = 2131361866;

    public static final int ad_media_container = 2131361867;

    public static final int ad_privacy_container = 2131361868;

    public static final int ad_title = 2131361869;

    public static final int agree = 2131361874;

    public static final int app_cache_file = 2131362249;

    public static final int app_icon = 2131362250;

    public static final int app_name = 2131362251;

    public static final int app_usage = 2131362252;

    public static final int app_usage_url = 2131362253;

    public static final int app_usage_url_desc = 2131362254;

    public static final int array = 2131362257;

    public static final int arrow = 2131362258;

    public static final int audio_clean = 2131362261;

    public static final int bottom_area = 2131362285;

    public static final int bottom_image = 2131362286;

    public static final int bottom_line = 2131362287;

    public static final int btn = 2131362298;

    public static final int button = 2131362299;

    public static final int button_cancel = 2131362306;

    public static final int button_divider = 2131362307;

    public static final int button_ok = 2131362309;

    public static final int check = 2131362328;

    public static final int check_all = 2131362329;

    public static final int check_update = 2131362330;

    public static final int checkbox = 2131362331;

    public static final int checked = 2131362333;

    public static final int clean_description = 2131362342;

    public static final int clean_logs = 2131362343;

    public static final int clean_size = 2131362344;

    public static final int clean_size_unit = 2131362345;

    public static final int cleanup = 2131362346;

    public static final int clear = 2131362347;

    public static final int clear_size = 2131362348;

    public static final int close = 2131362356;

    public static final int closed_log_layout = 2131362358;

    public static final int container_common_expand_list = 2131362370;

    public static final int container_group_expand_list = 2131362371;

    public static final int content_fragment = 2131362374;

    public static final int content_root = 2131362376;

    public static final int content_view = 2131362377;

    public static final int copyright_text = 2131362380;

    public static final int cover_icon = 2131362383;

    public static final int creative_btn = 2131362384;

    public static final int date = 2131362390;

    public static final int desc = 2131362408;

    public static final int device_storage_info = 2131362416;

    public static final int dialog_title = 2131362421;

    public static final int disk_space = 2131362429;

    public static final int divider = 2131362430;

    public static final int divier = 2131362435;

    public static final int empty = 2131362455;

    public static final int emptyTxt1 = 2131362456;

    public static final int empty_text = 2131362457;

    public static final int empty_view = 2131362458;

    public static final int exit = 2131362466;

    public static final int file_size = 2131362472;

    public static final int fill_space = 2131362475;

    public static final int found_similar_photo_tip = 2131362496;

    public static final int guideline_common_expand = 2131362512;

    public static final int guideline_empty_expand_list = 2131362513;

    public static final int has_new_version = 2131362514;

    public static final int header_empty_view = 2131362515;

    public static final int icon = 2131362525;

    public static final int icon_layout = 2131362530;

    public static final int icon_res = 2131362532;

    public static final int image = 2131362537;

    public static final int image_clean = 2131362543;

    public static final int info = 2131362546;

    public static final int instruction = 2131362553;

    public static final int instruction_text = 2131362554;

    public static final int item_root = 2131362563;

    public static final int iv_arrow_group_expand_list = 2131362565;

    public static final int iv_divider_group_expand_list = 2131362566;

    public static final int iv_icon_child_expand_list = 2131362567;

    public static final int iv_image_empty_expand_list = 2131362568;

    public static final int iv_select_child_expand_list = 2131362569;

    public static final int iv_select_group_expand_list = 2131362570;

    public static final int junks_details = 2131362573;

    public static final int keep_best_image_hint = 2131362574;

    public static final int keep_best_image_switch = 2131362575;

    public static final int large_file = 2131362577;

    public static final int layout_date = 2131362579;

    public static final int layout_detail = 2131362580;

    public static final int line = 2131362587;

    public static final int list = 2131362594;

    public static final int loading_progress = 2131362607;

    public static final int loading_text = 2131362608;

    public static final int loading_view = 2131362609;

    public static final int main_log_layout = 2131362614;

    public static final int memory = 2131362649;

    public static final int menu_about_tem = 2131362650;

    public static final int menu_revoke_consent = 2131362651;

    public static final int message = 2131362652;

    public static final int native_ad_close = 2131362692;

    public static final int native_ad_content_image_area = 2131362693;

    public static final int native_ad_domain = 2131362694;

    public static final int native_ad_from = 2131362695;

    public static final int native_ad_image = 2131362696;

    public static final int native_ad_install_btn = 2131362697;

    public static final int native_ad_logo = 2131362698;

    public static final int native_ad_logo_container = 2131362699;

    public static final int native_ad_title = 2131362700;

    public static final int native_ad_warning = 2131362706;

    public static final int native_advertiser_icon = 2131362707;

    public static final int nav_host_fragment = 2131362708;

    public static final int next = 2131362717;

    public static final int not_remind = 2131362724;

    public static final int open_days_txt = 2131362739;

    public static final int personalized_advertising_push = 2131362770;

    public static final int photo_thumbnail = 2131362771;

    public static final int privacy_apps = 2131362793;

    public static final int privacy_content = 2131362794;

    public static final int privacy_data = 2131362795;

    public static final int privacy_notification = 2131362800;

    public static final int privacy_policy_view = 2131362801;

    public static final int privacy_statement = 2131362802;

    public static final int privacy_storage = 2131362803;

    public static final int progress = 2131362804;

    public static final int progress_common_expand = 2131362806;

    public static final int recommended_summary = 2131362816;

    public static final int recycler_view_common_expand = 2131362819;

    public static final int right_area = 2131362836;

    public static final int right_arrow = 2131362837;

    public static final int right_icon = 2131362838;

    public static final int right_layout = 2131362840;

    public static final int ring_progress = 2131362844;

    public static final int rvLogsList = 2131362848;

    public static final int scan_size = 2131362857;

    public static final int scan_trash_in_progress = 2131362858;

    public static final int scanned_result_container = 2131362861;

    public static final int scanning_container = 2131362862;

    public static final int scanning_progress = 2131362863;

    public static final int scanning_progress_big = 2131362864;

    public static final int scanning_status = 2131362865;

    public static final int select_state = 2131362891;

    public static final int selected_size = 2131362893;

    public static final int self_render_root = 2131362895;

    public static final int setting_fragment_content = 2131362897;

    public static final int show_photo_action = 2131362903;

    public static final int size_unit = 2131362907;

    public static final int slogan = 2131362911;

    public static final int space = 2131362916;

    public static final int storage_description = 2131362944;

    public static final int storage_percent = 2131362945;

    public static final int storage_value = 2131362946;

    public static final int summary = 2131362953;

    public static final int summary_text = 2131362954;

    public static final int text = 2131362989;

    public static final int timeline_point = 2131363020;

    public static final int title = 2131363022;

    public static final int title_text = 2131363034;

    public static final int toolbar = 2131363042;

    public static final int top_line = 2131363048;

    public static final int trash = 2131363058;

    public static final int trash_main = 2131363059;

    public static final int trash_unavailable = 2131363060;

    public static final int tv_summary_child_expand_list = 2131363064;

    public static final int tv_summary_group_expand_list = 2131363065;

    public static final int tv_text_empty_expand_list = 2131363066;

    public static final int tv_title_child_expand_list = 2131363067;

    public static final int tv_title_group_expand_list = 2131363068;

    public static final int txt_background_img = 2131363070;

    public static final int unchecked = 2131363071;

    public static final int unit_day = 2131363073;

    public static final int unusual_app = 2131363077;

    public static final int updates = 2131363080;

    public static final int user_experience = 2131363082;

    public static final int user_experience_2 = 2131363083;

    public static final int user_experience_plan = 2131363084;

    public static final int ve_guide = 2131363086;

    public static final int version_name = 2131363087;

    public static final int video_clean = 2131363088;

    public static final int video_play = 2131363089;

    public static final int view_mulch_layer = 2131363092;

    public static final int webview = 2131363100;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_common_expand_list = 2131558438;

    public static final int activity_large_file = 2131558439;

    public static final int activity_main_ui = 2131558440;

    public static final int app_cache_clean_file_item = 2131558599;

    public static final int auto_clean_list_item_log = 2131558602;

    public static final int auto_clean_log_closed_layout = 2131558603;

    public static final int auto_clean_log_main_layout = 2131558604;

    public static final int auto_clean_logs_layout = 2131558605;

    public static final int big_file_item = 2131558606;

    public static final int common_child_items_multi_choice = 2131558615;

    public static final int common_group_items_multi_choice = 2131558616;

    public static final int common_list_layout = 2131558617;

    public static final int dialog_common_layout = 2131558638;

    public static final int fragment_large_file = 2131558645;

    public static final int function_entry_view = 2131558646;

    public static final int instruction_about_us = 2131558650;

    public static final int instruction_layout = 2131558651;

    public static final int layout_cache_clean = 2131558652;

    public static final int layout_common_empty = 2131558653;

    public static final int layout_common_expand_list = 2131558654;

    public static final int layout_dialog = 2131558655;

    public static final int layout_expand_list_file_child = 2131558656;

    public static final int layout_expand_list_file_group = 2131558657;

    public static final int layout_large_file_child = 2131558658;

    public static final int layout_large_file_group = 2131558659;

    public static final int layout_media_clean_empty = 2131558660;

    public static final int layout_not_used_apps_child = 2131558661;

    public static final int layout_not_used_apps_expand_list = 2131558662;

    public static final int layout_not_used_apps_group = 2131558663;

    public static final int layout_photo_clean = 2131558664;

    public static final int layout_photo_clean_activity = 2131558665;

    public static final int layout_photo_expand_list_file_child = 2131558666;

    public static final int layout_photo_similar_keep_best_item = 2131558667;

    public static final int layout_temp_common_empty = 2131558668;

    public static final int licenses = 2131558669;

    public static final int list_empty_layout = 2131558671;

    public static final int list_loading_layout = 2131558672;

    public static final int my_topon_layout_native_self = 2131558726;

    public static final int native_ad_small_img = 2131558727;

    public static final int no_matched_layout = 2131558728;

    public static final int pangle_native_ad_view = 2131558754;

    public static final int photo_clean_type_item = 2131558755;

    public static final int preference_checkbox = 2131558764;

    public static final int preference_normal_two_functions = 2131558788;

    public static final int privacy_info_view = 2131558804;

    public static final int rectangle_entry_view = 2131558809;

    public static final int setting_blank_content = 2131558831;

    public static final int splash_activity = 2131558837;

    public static final int storage_clean_main_activity = 2131558838;

    public static final int storage_clean_main_fragment_layout = 2131558839;

    public static final int storage_clean_main_fragment_layout_pad_land = 2131558840;

    public static final int storage_info_view_v1 = 2131558841;

    public static final int storage_info_view_v1_pad_land = 2131558842;

    public static final int storage_info_view_v2 = 2131558843;

    public static final int storage_usage_percent_progress = 2131558844;

    public static final int trash_cleanup_fragment_layout = 2131558882;

    public static final int user_experience_improvement = 2131558883;

    public static final int user_experience_view = 2131558884;

    public static final int user_experience_view_about = 2131558885;

    public static final int video_audio_clean_file_item = 2131558886;
  }

  public static final class menu {
    private menu() {}

    public static final int auto_clean_log_menu = 2131623936;

    public static final int menu_about_tem = 2131623937;

    public static final int menu_expand_list = 2131623938;

    public static final int menu_media_clean = 2131623939;

    public static final int menu_privacy = 2131623940;

    public static final int menu_setting = 2131623941;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher_adaptive = 2131689473;
  }

  public static final class plurals {
    private plurals() {}

    public static final int found_similar_photo_tip_plurals = 2131755008;

    public static final int trash_group_size_summary = 2131755010;
  }

  public static final class string {
    private string() {}

    public static final int add = 2131886110;

    public static final int add_to_whitelist = 2131886111;

    public static final int add_to_whitelist_to_ignore = 2131886112;

    public static final int agree = 2131886113;

    public static final int all_photo = 2131886114;

    public static final int apk_files = 2131886253;

    public static final int app_cache = 2131886264;

    public static final int app_cache_file = 2131886265;

    public static final int app_clear_suggest = 2131886266;

    public static final int app_file = 2131886267;

    public static final int app_file_suggest = 2131886268;

    public static final int app_name = 2131886269;

    public static final int app_usage = 2131886270;

    public static final int app_usage_url = 2131886271;

    public static final int audio_clean = 2131886273;

    public static final int auto_clean = 2131886274;

    public static final int auto_clean_closed_item = 2131886275;

    public static final int auto_clean_desc = 2131886276;

    public static final int auto_clean_log_title_success = 2131886277;

    public static final int auto_clean_opened = 2131886278;

    public static final int auto_clean_opened_description = 2131886279;

    public static final int auto_clean_summary = 2131886280;

    public static final int back = 2131886281;

    public static final int batch_set = 2131886283;

    public static final int cache_files = 2131886286;

    public static final int chooese_email = 2131886312;

    public static final int clean = 2131886313;

    public static final int cleaned_toast_msg = 2131886314;

    public static final int clear = 2131886315;

    public static final int clear_setting = 2131886316;

    public static final int comparing_photo = 2131886336;

    public static final int complete = 2131886337;

    public static final int confirm_delete = 2131886338;

    public static final int confirm_delete_files = 2131886339;

    public static final int confirm_uninstall_apps = 2131886340;

    public static final int copyright_text = 2131886342;

    public static final int current_version = 2131886343;

    public static final int day = 2131886352;

    public static final int day_ago = 2131886353;

    public static final int days = 2131886355;

    public static final int default_web_client_id = 2131886356;

    public static final int delete = 2131886358;

    public static final int delete_confirm_msg = 2131886359;

    public static final int delete_log = 2131886360;

    public static final int deleting_files = 2131886361;

    public static final int empty_folder = 2131886379;

    public static final int external_device = 2131886383;

    public static final int feedback = 2131886389;

    public static final int found_similar_photo_tip = 2131886408;

    public static final int gcm_defaultSenderId = 2131886409;

    public static final int google_api_key = 2131886410;

    public static final int google_app_id = 2131886411;

    public static final int google_crash_reporting_api_key = 2131886412;

    public static final int google_storage_bucket = 2131886413;

    public static final int has_many_big_files = 2131886414;

    public static final int hour_ago = 2131886416;

    public static final int hours = 2131886418;

    public static final int in_delete_progress = 2131886420;

    public static final int introduce_new_features = 2131886421;

    public static final int introduce_to_deep_clear = 2131886422;

    public static final int is_cleaning = 2131886423;

    public static final int junk_files = 2131886426;

    public static final int junk_files_more_than_10M = 2131886427;

    public static final int keep_the_best_quality_picture = 2131886428;

    public static final int large_file = 2131886430;

    public static final int large_file_path = 2131886431;

    public static final int log_files = 2131886432;

    public static final int minute_ago = 2131886477;

    public static final int minutes = 2131886479;

    public static final int month_and_day = 2131886480;

    public static final int msg_uninstall_not_used_apps = 2131886481;

    public static final int newest_version = 2131886521;

    public static final int no_app_files = 2131886523;

    public static final int no_file = 2131886525;

    public static final int no_files_more_than_10M = 2131886526;

    public static final int no_more_tips = 2131886527;

    public static final int no_network = 2131886528;

    public static final int no_third_party_apps = 2131886529;

    public static final int not_found = 2131886530;

    public static final int not_found_audio = 2131886531;

    public static final int not_found_large_file = 2131886532;

    public static final int not_found_unused_app = 2131886533;

    public static final int not_found_video = 2131886534;

    public static final int not_used_app_group_size_tips = 2131886535;

    public static final int not_used_app_select_title_tips = 2131886536;

    public static final int notify_trash_size = 2131886540;

    public static final int one_tap_clean = 2131886550;

    public static final int others = 2131886551;

    public static final int permission_denied_exit_msg = 2131886557;

    public static final int permissions_not_granted = 2131886558;

    public static final int personalized_advertising_push = 2131886559;

    public static final int personalized_advertising_push_summary = 2131886560;

    public static final int personalized_advertising_push_summary_clear = 2131886561;

    public static final int phone = 2131886562;

    public static final int photo = 2131886563;

    public static final int photo_clean = 2131886564;

    public static final int photos = 2131886565;

    public static final int privacy_policy = 2131886567;

    public static final int privacy_statement = 2131886568;

    public static final int privacy_url = 2131886569;

    public static final int privacy_url_mexico = 2131886570;

    public static final int privacy_url_mexico_es = 2131886571;

    public static final int project_id = 2131886572;

    public static final int radio_file = 2131886573;

    public static final int radios = 2131886574;

    public static final int reject = 2131886575;

    public static final int remain = 2131886576;

    public static final int restore_bulk = 2131886577;

    public static final int revoke_consent = 2131886578;

    public static final int revoke_consent_dialog_msg = 2131886579;

    public static final int scanning_contents = 2131886587;

    public static final int screen_shot = 2131886588;

    public static final int sd_card = 2131886589;

    public static final int search_not_find = 2131886593;

    public static final int seconds = 2131886599;

    public static final int selected_count_and_occupied_space = 2131886604;

    public static final int selected_item = 2131886605;

    public static final int selection_user_experience = 2131886606;

    public static final int selection_user_willing = 2131886607;

    public static final int similar_photo = 2131886609;

    public static final int size = 2131886610;

    public static final int software_manager_uninstall_dialog = 2131886612;

    public static final int soon_last = 2131886613;

    public static final int space_left = 2131886614;

    public static final int space_size = 2131886615;

    public static final int storage_status_bad = 2131886617;

    public static final int storage_status_good = 2131886618;

    public static final int storage_status_medium = 2131886619;

    public static final int suggest_clean_app_data = 2131886620;

    public static final int suggest_clear = 2131886621;

    public static final int summary_app_list_permission = 2131886623;

    public static final int summary_get_not_used_usage_stats = 2131886625;

    public static final int summary_get_usage_stats = 2131886626;

    public static final int summary_internet_permission = 2131886627;

    public static final int summary_notification_permission = 2131886628;

    public static final int summary_storage_permission = 2131886629;

    public static final int summary_submit_privacy = 2131886630;

    public static final int summary_user_experience = 2131886631;

    public static final int this_action = 2131886634;

    public static final int tip = 2131886656;

    public static final int title_app_list_permission = 2131886657;

    public static final int title_get_usage_stats = 2131886658;

    public static final int title_internet_permission = 2131886659;

    public static final int title_notification_permission = 2131886660;

    public static final int title_storage_permission = 2131886661;

    public static final int today = 2131886662;

    public static final int too_more_rubbish = 2131886663;

    public static final int total = 2131886664;

    public static final int trash_white_list = 2131886665;

    public static final int trash_white_list_tip = 2131886666;

    public static final int trash_whitelist_summary = 2131886667;

    public static final int uninstall = 2131886819;

    public static final int uninstall_retail_cache = 2131886820;

    public static final int uninstalling_app = 2131886821;

    public static final int unused_apps = 2131886822;

    public static final int unusual_app = 2131886823;

    public static final int unusual_app_permission_dialog_content = 2131886824;

    public static final int unusual_app_permission_dialog_not_remind = 2131886825;

    public static final int unusual_app_permission_dialog_title = 2131886826;

    public static final int unusual_app_permission_not_allowed = 2131886827;

    public static final int unusual_app_permission_request_to_settings = 2131886828;

    public static final int update_action = 2131886829;

    public static final int update_later = 2131886830;

    public static final int updates = 2131886831;

    public static final int user_data = 2131886832;

    public static final int user_experience = 2131886833;

    public static final int using_apps = 2131886834;

    public static final int version_update = 2131886838;

    public static final int video_clean = 2131886839;

    public static final int video_file = 2131886840;

    public static final int videos = 2131886841;

    public static final int view_junk_details = 2131886842;

    public static final int year_month_and_day = 2131886844;
  }

  public static final class style {
    private style() {}

    public static final int CleanupTheme = 2131951913;

    public static final int DialogStyleActivityStyle = 2131951914;

    public static final int Media_Clean_RectangleEntryView_SummaryStyle = 2131951969;

    public static final int Media_Clean_RectangleEntryView_TitleStyle = 2131951970;

    public static final int MyItemTextStyle = 2131951973;

    public static final int NoAnimationActivity = 2131951974;

    public static final int SplashTheme = 2131952113;

    public static final int TrashWhiteListUi = 2131952524;

    public static final int Vertical_Separator = 2131952525;

    public static final int listAppIconStyle = 2131953046;

    public static final int list_item_summary_text_style = 2131953047;

    public static final int list_item_title_text_style = 2131953048;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] CheckBoxItemView = {
      2130968779, 2130968780
    };

    public static final int CheckBoxItemView_checked_item_view_summary = 0;

    public static final int CheckBoxItemView_checked_item_view_title = 1;

    public static final int[] FunctionEntryView = {
      2130969043, 2130969044, 2130969045, 2130969046,
      2130969047, 2130969048
    };

    public static final int FunctionEntryView_entryBackgroundTint = 0;

    public static final int FunctionEntryView_entryHasArrow = 1;

    public static final int FunctionEntryView_entryHasEndButton = 2;

    public static final int FunctionEntryView_entryIcon = 3;

    public static final int FunctionEntryView_entrySummary = 4;

    public static final int FunctionEntryView_entryTitle = 5;

    public static final int[] PrivacyInfoView = {
      2130969553, 2130969554, 2130969555
    };

    public static final int PrivacyInfoView_privacyIcon = 0;

    public static final int PrivacyInfoView_privacySummary = 1;

    public static final int PrivacyInfoView_privacyTitle = 2;

    public static final int[] RectangleEntryView = {
      2130969173, 2130969698, 2130969823
    };

    public static final int RectangleEntryView_icon = 0;

    public static final int RectangleEntryView_summary = 1;

    public static final int RectangleEntryView_title = 2;

    public static final int[] RingProgressViewStyle = {
      2130968761, 2130968762, 2130969195, 2130969196,
      2130969483, 2130969484
    };

    public static final int RingProgressViewStyle_centerTextColor = 0;

    public static final int RingProgressViewStyle_centerTextSize = 1;

    public static final int RingProgressViewStyle_innerArcColor = 2;

    public static final int RingProgressViewStyle_innerStrokeWidth = 3;

    public static final int RingProgressViewStyle_outerArcColor = 4;

    public static final int RingProgressViewStyle_outerStrokeWidth = 5;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 2132082688;

    public static final int clear_settings = 2132082689;

    public static final int data_extraction_rules = 2132082690;
  }
}
