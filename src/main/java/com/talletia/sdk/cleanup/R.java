package com.talletia.sdk.cleanup;

public final class R {
    public static final class id {
        public static final int big_file = 2131362280;

        public static final int info = 2131362546;
        public static final int update_rules = 2131363079;

        public static final int scan_audios = 2131362853;
        public static final int scan_disk = 2131362854;
        public static final int scan_photos = 2131362855;
        public static final int scan_qq = 2131362856;
        public static final int scan_videos = 2131362859;
        public static final int scan_wechat = 2131362860;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_test_api = 2131558441;

        private layout() {
        }
    }

    public static final class string {
        public static final int category_apk = 2131886293;
        public static final int category_cache = 2131886294;
        public static final int category_empty_folder = 2131886295;
        public static final int category_image = 2131886296;
        public static final int category_location = 2131886297;
        public static final int category_log = 2131886298;
        public static final int category_music = 2131886299;
        public static final int category_navigation = 2131886300;
        public static final int category_saved_audio = 2131886301;
        public static final int category_saved_download = 2131886302;
        public static final int category_saved_iamge = 2131886303;
        public static final int category_saved_videos = 2131886304;
        public static final int category_temp = 2131886305;
        public static final int category_thumbnail = 2131886306;
        public static final int category_video = 2131886307;

        private string() {
        }
    }

    private R() {
    }
}
