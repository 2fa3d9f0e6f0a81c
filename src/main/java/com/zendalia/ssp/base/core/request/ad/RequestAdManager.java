/*
 * Parses ad JSON from the server into Ad objects and stores ads and settings in three SQLite
 * tables: a single cached ad in ad_cache, tracker URL templates in report_config, and per-slot
 * strategies in ad_config keyed by slot_id. getAdConfig fetches slot settings over the network,
 * and its callback writes the tracker templates and the first slot strategy. getAdSlotidConfig
 * later reads that strategy back and picks the main or backup DSP setup by flow ratio.
 * getRequestAdUrl and reportTTAdImp fill the stored templates to send request and event reports.
 * Every database read or write here locks on DatabaseManager.class and opens and closes the
 * database inside that lock. The singleton keeps two in-memory copies, the parsed cached ad and
 * the tracker templates, which load lazily from the database when empty.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportAdUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdRequest;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.sdk.AdReportConfigInfo;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求广告数据管理类
 */
public class RequestAdManager {
    /**
     * Taken once in the constructor; every database method below opens and closes through it
     * rather than holding an open SQLiteDatabase.
     */
    private DatabaseManager mDbManager;
    public long mCheckTime = 0;
    public long requestTime = 0;
    public int mNetType = 2;


    /**
     * Created lazily by getInstance; parserAd also reaches the cache through it.
     */
    private static RequestAdManager mInstance;
    /**
     * In-memory tracker templates. getAdConfig replaces them from the network, while
     * getmAdReportConfigInfo, getRequestAdUrl and reportTTAdImp load them from report_config while
     * still null.
     */
    private AdReportConfigInfo mAdReportConfigInfo;

    private RequestAdManager() {
        mDbManager = DatabaseManager.getInstance();
    }

    /**
     * The lock on the class keeps two threads that call first at the same time from building two
     * instances, each with its own caches.
     */
    public static synchronized RequestAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestAdManager();
        }
        return mInstance;
    }


    /**
     * Keeps no state here: each call builds a fresh RequestAdProcessor and hands it the parameter,
     * error holder and listener.
     */
    public void requestAd(AdParameter parameter, ErrorInfo error, AdStateChangListener listener) {
        new RequestAdProcessor(parameter, error, listener).process();
    }


    /**
     * "ad_cache" serves both as the table name and as its JSON column, as the query in getConfig
     * and the delete in deleteAd show.
     */
    public static final String AD_SLOTID = "slot_id";
    public static final String COLUMN_LOCK_AD_CACHE = "ad_cache";
    public static final String COLUMN_REPORT_CONFIG = "config";
    public static final String REQUEST_TIME = "request_time";

    public static final String SP_REQUEST_ID = "sp_request_id";
    public static final String SP_REQUEST_INTERVAL = "sp_request_interval";

    /**
     * Callers always bind _id as 1, so with _id as the table key each write replaces the single
     * cached row instead of adding another; REPORT_CONFIG_UPDATE below works the same way for
     * report_config.
     */
    public static final String FLOATING_CONFIG_UPDATE = "REPLACE INTO ad_cache(" + COLUMN_LOCK_AD_CACHE + ","
            + REQUEST_TIME + "," + BaseColumns._ID + ") VALUES ( " + "?,?,? ) ";
    public static final String REPORT_CONFIG_UPDATE = "REPLACE INTO report_config(" + COLUMN_REPORT_CONFIG + ","
            + REQUEST_TIME + "," + BaseColumns._ID + ") VALUES ( " + "?,?,? ) ";
    /**
     * The bind order is slot id, config JSON, time, matching the column list; insertSlotConfig
     * passes its values in that order.
     */
    public static final String SLOT_CONFIG_INSERT = "INSERT INTO ad_config(" + AD_SLOTID + "," + COLUMN_REPORT_CONFIG + ","
            + REQUEST_TIME + ") VALUES ( " + "?,?,? ) ";
    /**
     * Here the slot id comes last because it fills the WHERE clause; updateSlotConfig binds
     * config, time, slot id.
     */
    public static final String SLOT_CONFIG_UPDATE = "UPDATE ad_config SET " + COLUMN_REPORT_CONFIG + " = ?," + REQUEST_TIME +
            " = ? WHERE " + AD_SLOTID + " = ?";


    /**
     * Returns the JSON text of the first ad_cache row, or "" when the table is empty or the query
     * fails. _id and request_time are read but not returned.
     */
    private String getConfig() {
        synchronized (DatabaseManager.class) {

            Cursor cursor = null;
            String config = "";
            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                cursor = db.query(COLUMN_LOCK_AD_CACHE, new String[]{
                        BaseColumns._ID, REQUEST_TIME, COLUMN_LOCK_AD_CACHE}, null,
                        null, null, null, null);
                if (cursor.moveToFirst()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    String request_time = cursor.getString(cursor.getColumnIndex(REQUEST_TIME));
                    config = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LOCK_AD_CACHE));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the database in every path, including the error
                // path, since both sit in finally.
                FileUtils.close(cursor);
                mDbManager.closeDatabase();
            }
            return config;


        }
    }

    /**
     * Stamps the row with the current time and _id 1, so the previous cached ad is overwritten.
     * Errors are only printed, so the caller cannot tell whether the write happened.
     */
    public void insertOrUpdate(String jsonString) {
        synchronized (DatabaseManager.class) {

            try {
                LogUtils.i("insertOrUpdate config:" + jsonString);
                SQLiteDatabase db = mDbManager.openDatabase();
                db.execSQL(
                        FLOATING_CONFIG_UPDATE,
                        new Object[]{jsonString, System.currentTimeMillis(), 1});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDbManager.closeDatabase();
            }

        }
    }


    /**
     * Empties ad_cache only. mLockScreenAd is left as it was, so getAd keeps returning the
     * in-memory ad until setAd(null) clears it.
     */
    public void deleteAd() {
        synchronized (DatabaseManager.class) {
            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                db.delete(COLUMN_LOCK_AD_CACHE, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDbManager.closeDatabase();
            }
        }

    }


    /**
     * 解析服务器下发的广告 json 数据
     *
     * @param json        广告 json
     * @param isCacheFile 为 true 时满足条件的广告写入本地缓存
     * @return 解析出的广告
     * @throws JSONException 必需字段缺失时抛出
     */
    public Ad parserAd(JSONObject json, boolean isCacheFile) throws JSONException {
        // adslot_id, ad_type, interaction_type, w and h are required: a missing one throws out of
        // parserAd before anything else is read. Later optional groups each have their own try, so
        // a bad group is logged and skipped while the rest still parse.
        Ad ad = new Ad();
        ad.adSlotId = json.getString("adslot_id");
        ad.setAdType(json.getInt("ad_type"));
        ad.setInteractionType(json.getInt("interaction_type"));

        ad.w = json.getInt("w");
        ad.h = json.getInt("h");
        ad.trackerGroup = new SparseArray<String[]>();
        // lg and lgsrc share one try: when lg parses but lgsrc is missing, lg stays set; when lg
        // is missing, lgsrc is not read at all.
        try {
            ad.lg = json.getInt("lg");
            ad.lgsrc = json.getString("lgsrc");
        } catch (JSONException e) {
            LogUtils.w("lg or lgsrc is null");
        }
        // The three setters run in order inside one try, so a missing rdto leaves rqto set and
        // ctop unset.
        try {
            ad.setRqto(json.getInt("rqto"));
            ad.setRdto(json.getInt("rdto"));
            ad.setCtop(json.getInt("ctop"));
        } catch (JSONException e) {
            LogUtils.w("rqto or rdto or ctop is null");
        }
        try {
            String dplk = json.getString("dplk");
            if (!TextUtils.isEmpty(dplk) && dplk.contains("://")) {
                ad.dplk = dplk;
            } else {
                LogUtils.w("dplk is error");
            }
        } catch (Exception e) {
            LogUtils.w("dplk is null");
        }
        try {
            // getJSONObject throws when "apk" is absent, so ad.apk stays unset. Inside the object
            // every field is optional and checked with has().
            JSONObject apk_json = json.getJSONObject("apk");
            if (apk_json != null) {
                Ad.Apk apk = new Ad.Apk();
                if (apk_json.has("url")) {
                    apk.url = apk_json.getString("url");
                }
                if (apk_json.has("make")) {
                    apk.make = apk_json.getString("make");
                }
                if (apk_json.has("md5")) {
                    apk.md5 = apk_json.getString("md5");
                }
                if (apk_json.has("version_name")) {
                    apk.version_name = apk_json.getString("version_name");
                }
                if (apk_json.has("version_code")) {
                    apk.version_code = apk_json.getInt("version_code");
                }
                if (apk_json.has("is64")) {
                    apk.is64 = apk_json.getInt("is64");
                }
                if (apk_json.has("size")) {
                    apk.size = apk_json.getLong("size");
                }
                ad.apk = apk;
            }

        } catch (Exception e) {
            LogUtils.e("dplk is null");
        }

        /*************************** 物料部分解析 ************************************/
        try {
            // creative_type picks which material block to fill: 2 plain image URL, 3 mix, 5
            // native, 6 video, 101 search. Any other value fills none. In cases 3, 5 and 101 the
            // holder is attached to ad before its fields are read, so a missing field leaves it
            // partly filled and ends the block through the outer catch.
            ad.creative_type = json.getInt("creative_type");
            switch (ad.creative_type) {
                case 2: // 普通图片（单张图片自定义裁剪能力）
                    ad.imgurl = json.getString("imgurl");
                    break;
                case 3: // mix部分
                    JSONObject mix_json = json.getJSONObject("mix");
                    Ad.Mix mix = new Ad.Mix();
                    ad.mix = mix;
                    mix.title = mix_json.getString("title");
                    mix.sub_title = mix_json.getString("sub_title");
                    mix.imgurl = mix_json.getString("imgurl");
                    mix.acimgurl = mix_json.getString("acimgurl");
                    mix.bg_color = mix_json.getString("bg_color");
                    mix.text_color = mix_json.getString("text_color");
                    break;
                case 5: // 原生信息流  HeadImage ImageC VideoC+FC  半原生
                    JSONObject nat_json = json.getJSONObject("nativ");
                    Ad.Native nativ = new Ad.Native();
                    ad.nativ = nativ;
                    nativ.type = nat_json.getInt("type");
                    nativ.title = nat_json.getString("title");
                    nativ.sub_title = nat_json.getString("sub_title");
                    // A missing or non-array imgurl gives null here rather than an empty array,
                    // because that is what add2List returns.
                    nativ.imgurl = add2List(nat_json, "imgurl");
                    nativ.source = nat_json.getString("source");
                    break;
                case 6: // 原生视频  原生
                    // For video ads only, both the top-level image and each video field are
                    // optional. Unlike the other cases, the video holder is built in its own try,
                    // so a missing "video" object does not stop the rest of the parse.
                    if (json.has("imgurl")) {
                        ad.imgurl = json.getString("imgurl");
                    }
                    JSONObject video_json = null;
                    try {
                        video_json = json.getJSONObject("video");
                        Ad.Video video = new Ad.Video();
                        ad.video = video;
                        if (video_json.has("title")) {
                            video.title = video_json.getString("title");
                        }
                        if (video_json.has("sub_title")) {
                            video.sub_title = video_json.getString("sub_title");
                        }
                        if (video_json.has("source")) {
                            video.source = video_json.getString("source");
                        }
                        if (video_json.has("duration")) {
                            video.duration = video_json.getInt("duration");
                        }
                        if (video_json.has("format")) {
                            video.format = video_json.getString("format");
                        }
                        if (video_json.has("videoImg")) {
                            video.videoImg = video_json.getString("videoImg");
                        }
                        if (video_json.has("videoMD5")) {
                            video.videoMD5 = video_json.getString("videoMD5");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101: // 搜索推广
                    JSONObject search_json = json.getJSONObject("search");
                    Ad.Search search = new Ad.Search();
                    ad.search = search;
                    search.type = search_json.getInt("type");
                    search.title = search_json.getString("title");
                    search.sub_title = search_json.getString("sub_title");
                    search.imgurl = add2List(search_json, "imgurl");
                    search.source = search_json.getString("source");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // clkurl is required: json.get throws when the key is absent, and nothing here catches it.
        // A JSON null maps to a Java null instead of the text "null".
        ad.clkurl = JSONObject.NULL.equals(json.get("clkurl")) ? null : json.getString("clkurl");
        if (json.has("landing_url")) {
            ad.landingurl = json.getString("landing_url");
        }
        if (json.has("imperrors")) {
            // Only the first entry of the imperrors array is kept.
            String[] imp = add2List(json, "imperrors");
            if (imp != null && imp.length > 0) {
                ad.imperrors = imp[0];
                LogUtils.i("ad.imperrors:" + ad.imperrors);
            }
        }
        if (json.has("imgmd5")) {
            ad.imgmd5 = json.getString("imgmd5");
        }
        if (json.has("dl_type")) {
            ad.dl_type = json.getInt("dl_type");
        }
        if (json.has("app_name")) {
            ad.app_name = json.getString("app_name");
        }
        if (json.has("dl_url")) {
            ad.dl_url = json.getString("dl_url");
        }
        if (json.has("campaign_id")) {
            ad.campaign_id = json.getString("campaign_id");
        }
        if (json.has("soft_src")) {
            ad.soft_src = json.getString("soft_src");
        }
        if (json.has("is_activate")) {
            ad.is_activate = json.getInt("is_activate");
        }
        if (json.has("ad_identify")) {
            ad.ad_identify = json.getInt("ad_identify");
        }
        if (json.has("is_brand_promotion")) {
            ad.is_brand_pormotion = json.getInt("is_brand_promotion");
        }
        if (json.has("is_cache")) {
            ad.is_cache = json.getInt("is_cache");
        }
        if (json.has("cache_time")) {
            // cache_time and end_time are scaled by 1000 when stored: a value of 3600 becomes
            // 3600000, the same unit as System.currentTimeMillis().
            ad.cache_time = json.getLong("cache_time") * 1000;
        }
        if (json.has("end_time")) {
            ad.end_time = json.getLong("end_time") * 1000;
        }
        // reqtime is skipped when isCacheFile is true, because that path stamps a fresh reqtime
        // into the JSON below before caching it. getAd parses the cached JSON with false, so the
        // reloaded ad gets req_time from that stamp.
        if (json.has("reqtime") && !isCacheFile) {
            ad.req_time = json.getLong("reqtime");
        }
        if (json.has("click_id")) {
            ad.clickid = json.getString("click_id");
        }
        if (json.has("hasreplace")) {
            ad.hasreplace = json.getBoolean("hasreplace");
        }
        if (json.has("interactive_type")) {
            ad.interactive_type = json.getInt("interactive_type");
        }
        if (json.has("ad_source")) {
            ad.ad_source = json.getString("ad_source");
        }

        try {
            // Both click settings share one try: a bad click_region_restrict also skips
            // click_template.
            if (json.has("click_region_restrict")) {
                ad.click_region_restrict = json.getInt("click_region_restrict");
            }
            if (json.has("click_template")) {
                ad.click_template = json.getString("click_template");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Errors here are only logged, so a convert object without url or type leaves
            // recommend_url and recommend_type at their defaults.
            if (json.has("convert")) {
                JSONObject convert = json.getJSONObject("convert");
                LogUtils.i("parserAd convert:" + convert.toString());
                if (convert != null && convert.has("url")) {
                    // 推荐位url
                    ad.recommend_url = convert.getString("url");
                }

                if (convert != null && convert.has("type")) {
                    // 推荐位类型
                    ad.recommend_type = convert.getInt("type");
                }
            }

        } catch (Exception e) {
            LogUtils.i("parserAd convert Exception:" + e.getMessage());
        }


        try {
            // Only act_event_content is taken from the extend object; its other keys are only
            // logged.
            if (json.has("extend")) {
                JSONObject json_exten = json.getJSONObject("extend");
                LogUtils.i("parserAd json_exten:" + json_exten);
                if (json_exten != null) {
                    try {
                        LogUtils.i("parserAd json_exten toString:" + json_exten.toString());
                        if (json_exten.has("act_event_content")) {
                            ad.act_event_content = json_exten.getJSONObject("act_event_content");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w("extend is null");
        }


        // 0 展示上报
        ad.trackerGroup.put(0, add2List(json, "imptrackers"));
        // 根据交互方式选择事件上报：1 点击，2 开始下载，3 下载完成，4 安装，5 激活，6 唤醒，7 曝光
        switch (ad.interaction_type) {
            // Types 1 and 3 get click (1) and exposure (7). Type 2 adds bundle and the download,
            // install and activation lists (2 to 5). Type 4 adds the wake-up list (6) on top of
            // type 2. Any other interaction type keeps only key 0.
            case 1:
                ad.trackerGroup.put(1, add2List(json, "clktrackers"));
                // 上报类型 起码得有
                ad.trackerGroup.put(7, add2List(json, "exposuretrackers"));
                break;
            case 2:
                ad.trackerGroup.put(1, add2List(json, "clktrackers"));
                // bundle is required for types 2 and 4: getString throws when it is missing, and
                // the exception leaves parserAd with no Ad returned.
                ad.bundle = json.getString("bundle");
                ad.trackerGroup.put(2, add2List(json, "dwnlst"));
                ad.trackerGroup.put(3, add2List(json, "dwnltrackers"));
                ad.trackerGroup.put(4, add2List(json, "intltrackers"));
                ad.trackerGroup.put(5, add2List(json, "actvtrackers"));

                ad.trackerGroup.put(7, add2List(json, "exposuretrackers"));
                break;
            case 3:
                ad.trackerGroup.put(1, add2List(json, "clktrackers"));
                ad.trackerGroup.put(7, add2List(json, "exposuretrackers"));
                break;
            case 4:
                ad.trackerGroup.put(1, add2List(json, "clktrackers"));
                ad.bundle = json.getString("bundle");
                ad.trackerGroup.put(2, add2List(json, "dwnlst"));
                ad.trackerGroup.put(3, add2List(json, "dwnltrackers"));
                ad.trackerGroup.put(4, add2List(json, "intltrackers"));
                ad.trackerGroup.put(5, add2List(json, "actvtrackers"));
                ad.trackerGroup.put(6, add2List(json, "dplkwkup"));

                ad.trackerGroup.put(7, add2List(json, "exposuretrackers"));
                break;
        }

        // The JSON is cached when the server marks it with is_cache 1 or when it is a lock-screen
        // ad type, and only when the caller asked for caching through isCacheFile.
        if (ad.is_cache == 1 || ConstantPool.AdType.LOCKAD.getType() == ad.ad_type) {
            if (isCacheFile) {
                // 建个缓存 存本地
                LogUtils.i("ad.is_cache:" + ad.is_cache + ",ad.ad_type:" + ad.ad_type);
                // This adds reqtime to the caller's own JSONObject before it is serialized. The
                // stored row replaces the previous cached ad through insertOrUpdate.
                json.put("reqtime", System.currentTimeMillis());
                RequestAdManager.getInstance().insertOrUpdate(json.toString());
            }

        }

        return ad;
    }


    // 将 json 数组转换为字符串数组，取不到时返回 null
    private String[] add2List(JSONObject json, String key) {
        // Returns null when the key is missing or not an array, and an empty array for [].
        // Elements are cast straight to String, so they are expected to be JSON strings.
        JSONArray j = null;
        String[] list = null;
        try {
            j = json.getJSONArray(key);
            int length = j.length();
            list = new String[length];
            for (int i = 0; i < length; i++) {
                list[i] = (String) j.opt(i);
            }
        } catch (JSONException e) {

        }
        return list;
    }


    /**
     * In-memory copy of the cached ad, filled by getAd from ad_cache or set directly by setAd.
     */
    private Ad mLockScreenAd;

    /**
     * On first use, reads ad_cache and parses it with isCacheFile false, so loading does not write
     * it back. When the row is empty or fails to parse, the method returns null and the next call
     * tries the database again.
     */
    public Ad getAd() {
        if (mLockScreenAd == null) {
            String config = getConfig();
            if (TextUtils.isEmpty(config)) {
                return null;
            } else {
                LogUtils.e("---getAd config:" + config);
                try {
                    JSONObject mJSONObj = new JSONObject(config);
                    mLockScreenAd = parserAd(mJSONObj, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mLockScreenAd;
    }

    /**
     * Touches only the in-memory copy, not ad_cache. Passing null makes the next getAd reload from
     * the database.
     */
    public void setAd(Ad ad) {
        mLockScreenAd = ad;
    }

    /**
     * Starts a network fetch of slot settings for slotid and appid. Everything below runs in the
     * listener once a response arrives; this method itself returns after process() and keeps no
     * result.
     */
    public void getAdConfig(final String slotid, final String appid) {
        RequestAdConfigProcessor requestAdConfigProcessor = new RequestAdConfigProcessor(new IHttpListener() {
            @Override
            public void onReceive(String jsonString) {
                // 处理拉取下来的广告配置数据
                LogUtils.i("getAdConfig result:" + jsonString);
                JSONObject jsonObject = null;
                // An empty response is treated as the slot having no settings, so its stored row
                // is removed.
                if (TextUtils.isEmpty(jsonString)) {
                    // slotid配置删除
                    delConfigbyId(slotid);
                    return;
                }
                try {
                    jsonObject = new JSONObject(jsonString);

                    JSONObject data = null;
                    if (jsonObject.has("data")) {
                        data = jsonObject.getJSONObject("data");
                    }
                    if (data == null) {
                        return;
                    }
                    // tracker 这部分配置全部更新掉
                    if (data.has("tracker")) {
                        JSONObject trackerObject = data.getJSONObject("tracker");
                        AdReportConfigInfo adReportConfigInfo = parserAdReportConfig(trackerObject);
                        // 更新AdReportConfigInfo
                        insOrUpAdConfig(adReportConfigInfo.getJsonString());
                        mAdReportConfigInfo = adReportConfigInfo;
                    }
                    // adslot_strategies 这部分slot配置
                    if (data.has("adslot_strategies")) {

                        JSONArray jsonArray = data.getJSONArray("adslot_strategies");
                        LogUtils.i("requestTTAdConfig onReceive jsonArray:" + jsonArray.toString());
                        /*****************************解析AdConfig Start*******************************/
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            // 删除slot_config 这部分配置
                            delConfigbyId(slotid);
                            return;
                        }
                        // Only the first strategy in the array is used; later entries are ignored.
                        JSONObject opt = jsonArray.optJSONObject(0);
                        if (opt == null) {
                            return;
                        }
                        // The key for the stored row is chosen in order: the requested slotid,
                        // then the strategy's adslot_id, then a non-empty dsp_info.adslot_id. For
                        // example, a request for "A" with strategy id "B" and dsp id "C" is stored
                        // under "C", so a later getAdSlotidConfig("A") finds no row.
                        String slot = slotid;
                        if (opt.has("adslot_id")) {
                            slot = opt.getString("adslot_id");
                        }
                        String app_id_slot = "";
                        if (opt.has("app_id")) {
                            app_id_slot = opt.getString("app_id");
                        }
                        if (opt.has("dsp_info")) {
                            JSONObject dsp_info = opt.getJSONObject("dsp_info");
                            if (dsp_info == null) {
                                return;
                            }
                            // This parse only decides the storage key; the whole strategy JSON is
                            // stored as raw text, and getAdSlotidConfig parses it again on read.
                            AdSlotConfigInfo adSlotConfigInfo = parserAdSlotConfig(dsp_info, app_id_slot);
                            if (adSlotConfigInfo != null) {
                                if (!TextUtils.isEmpty(adSlotConfigInfo.adslotId)) {
                                    slot = adSlotConfigInfo.adslotId;
                                }
                            }
                        }
                        String opt_string = opt.toString();
                        LogUtils.i("requestTTAdConfig onReceive slotid:" + slot + ", opt:" + opt_string);
                        insOrUpSlotConfig(slot,opt_string);
                        /*****************************解析AdConfig End***********************************/
                    }else {
                        // 删除slot_config 这部分配置
                        delConfigbyId(slotid);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, slotid, appid);
        requestAdConfigProcessor.process();
    }

    /**
     * Returns null for a null input and otherwise a non-null object. Keys that are missing leave
     * their fields unset, and these strings are the URL templates that reportTTAdImp and
     * getRequestAdUrl fill in.
     */
    public AdReportConfigInfo parserAdReportConfig(JSONObject jsonObject) {
        AdReportConfigInfo result = new AdReportConfigInfo();
        if (jsonObject == null) {
            return null;
        }
        try {
            // 各类上报地址模板：actv、click、dwnl、exposure、imp、intl，以及请求地址 req
            if (jsonObject.has("actv")) {
                result.actvTrackers = jsonObject.getString("actv");
            }
            if (jsonObject.has("click")) {
                result.clkTrackers = jsonObject.getString("click");
            }
            if (jsonObject.has("dwnl")) {
                result.dwnlTrackers = jsonObject.getString("dwnl");
            }
            if (jsonObject.has("exposure")) {
                result.exposureTrackers = jsonObject.getString("exposure");
            }
            if (jsonObject.has("imp")) {
                result.impTrackers = jsonObject.getString("imp");
            }
            if (jsonObject.has("intl")) {
                result.intlTrackers = jsonObject.getString("intl");
            }
            if (jsonObject.has("req")) {
                result.request = jsonObject.getString("req");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each field is read in its own try, so one bad value, such as a non-numeric "per", is logged
     * while the other fields are still set. Returns null only for a null input.
     */
    public AdSlotConfigInfo parserAdSlotConfig(JSONObject jsonObject, String app_id) {
        AdSlotConfigInfo result = new AdSlotConfigInfo();
        if (jsonObject == null) {
            return null;
        }
        try {
            result.appId = app_id;
            LogUtils.i("parserAdSlotConfig jsonObject:" + jsonObject.toString());
            try {
                if (jsonObject.has("adslot_id")) {
                    result.adslotId = jsonObject.getString("adslot_id");
                }
            } catch (Exception e) {
                LogUtils.i("parserAdSlotConfig Exception:" + e.getMessage());
            }
            try {
                if (jsonObject.has("dsp_code")) {
                    result.dspCode = jsonObject.getString("dsp_code");
                }
            } catch (Exception e) {
                LogUtils.i("parserAdSlotConfig Exception:" + e.getMessage());
            }
            try {
                if (jsonObject.has("dsp_adslot_id")) {
                    result.dspAdslotId = jsonObject.getString("dsp_adslot_id");
                    LogUtils.i("parserAdSlotConfig adSlotConfigInfo.dspAdslotId:" + result.dspAdslotId);
                }
            } catch (Exception e) {
                LogUtils.i("parserAdSlotConfig Exception:" + e.getMessage());
            }
            try {
                if (jsonObject.has("dsp_app_id")) {
                    result.dspAppId = jsonObject.getString("dsp_app_id");
                }
            } catch (Exception e) {
                LogUtils.i("parserAdSlotConfig Exception:" + e.getMessage());
            }
            try {
                if (jsonObject.has("dsp_app_key")) {
                    result.dspAppKey = jsonObject.getString("dsp_app_key");
                }
            } catch (Exception e) {
                LogUtils.i("parserAdSlotConfig Exception:" + e.getMessage());
            }
            try {
                if (jsonObject.has("per")) {
                    // "per" becomes flowRatio, which getAdSlotidConfig compares with 100 and with
                    // a random seed to choose between the main and backup settings.
                    result.flowRatio = jsonObject.getInt("per");
                }
            } catch (Exception e) {
                LogUtils.i("parserAdSlotConfig Exception:" + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty string is rejected before the lock is taken. Otherwise the single report_config row
     * (_id 1) is replaced together with the current time.
     */
    public void insOrUpAdConfig(String jsonString) {
        // 更新AdReportConfigInfo
        LogUtils.i("insOrUpAdConfig config:" + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        synchronized (DatabaseManager.class) {

            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                db.execSQL(
                        REPORT_CONFIG_UPDATE,
                        new Object[]{jsonString, System.currentTimeMillis(), 1});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDbManager.closeDatabase();
            }

        }
    }

    public void insOrUpSlotConfig(String slotId, String jsonString) {
        // 更新AdConfig
        LogUtils.i("insOrUpAdConfig slotid:" + slotId + ", config:" + jsonString);
        // A slot row is written only when both the slot id and the JSON are non-empty.
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(slotId)) {
            return;
        }
        // An existing row is detected by querying for its slot id, whatever its content.
        if (hasSlotConfig(slotId)) {
            // 存储过
            updateSlotConfig(slotId, jsonString);
        } else {
            insertSlotConfig(slotId, jsonString);
        }
    }

    /**
     * Returns true when any ad_config row has this slot id. A query error returns false, which
     * sends insOrUpSlotConfig down the insert path.
     */
    private boolean hasSlotConfig(String slotId) {
        synchronized (DatabaseManager.class) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                cursor = db.query("ad_config", new String[]{AD_SLOTID}, AD_SLOTID + " = ?",
                        new String[]{slotId}, null, null, null);
                return cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(cursor);
                mDbManager.closeDatabase();
            }
            return false;
        }
    }

    /**
     * An empty slot id returns before the database is opened. The finally block then sees db still
     * null and skips closeDatabase, so open and close stay paired.
     */
    public void delConfigbyId(String slotid) {
        synchronized (DatabaseManager.class) {

            SQLiteDatabase db = null;
            try {
                if (TextUtils.isEmpty(slotid)) {
                    LogUtils.i("deletebyId slotid为空");
                    return;
                }
                db = mDbManager.openDatabase();

                db.delete("ad_config", AD_SLOTID + " =?", new String[]{slotid});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    mDbManager.closeDatabase();
                }
            }
        }
    }

    /**
     * Adds a new row with the current time. insOrUpSlotConfig calls it only after hasSlotConfig
     * found no row for this slot.
     */
    public void insertSlotConfig(String slotId, String jsonString) {
        LogUtils.i("insertSlotConfig slotid:" + slotId + ", config:" + jsonString);
        synchronized (DatabaseManager.class) {

            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                db.execSQL(
                        SLOT_CONFIG_INSERT,
                        new Object[]{slotId, jsonString, System.currentTimeMillis()});
                // 参数值的顺序需要与数据库表中的字段顺序一致
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDbManager.closeDatabase();
            }

        }
    }

    /**
     * Overwrites the JSON and time of every row with this slot id; the row itself and its _id are
     * kept.
     */
    public void updateSlotConfig(String slotId, String jsonString) {
        LogUtils.i("updateSlotConfig slotid:" + slotId + ", config:" + jsonString);
        synchronized (DatabaseManager.class) {

            try {

                SQLiteDatabase db = mDbManager.openDatabase();
                db.execSQL(
                        SLOT_CONFIG_UPDATE,
                        new Object[]{
                                jsonString,
                                System.currentTimeMillis(), slotId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDbManager.closeDatabase();
            }
        }

    }

    /**
     * When report_config is empty, new JSONObject("") throws and is silently dropped, so null is
     * returned and the database is read again on the next call.
     */
    public AdReportConfigInfo getmAdReportConfigInfo() {
        if (mAdReportConfigInfo == null) {
            String adReportConfig = getAdReportConfig();
            try {
                mAdReportConfigInfo = parserAdReportConfig(new JSONObject(adReportConfig));
            } catch (Exception e) {

            }
        }
        return mAdReportConfigInfo;
    }

    /**
     * Returns the JSON of the first report_config row, or "" when there is no row or the query
     * fails.
     */
    public String getAdReportConfig() {
        synchronized (DatabaseManager.class) {

            Cursor cursor = null;
            String config = "";
            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                cursor = db.query(
                        "report_config",
                        new String[]{
                                BaseColumns._ID, REQUEST_TIME,
                                COLUMN_REPORT_CONFIG
                        }, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    String request_time = cursor.getString(cursor.getColumnIndex(REQUEST_TIME));
                    config = cursor.getString(cursor
                            .getColumnIndex(COLUMN_REPORT_CONFIG));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(cursor);
                mDbManager.closeDatabase();
            }
            return config;
        }
    }

    /**
     * Returns null when no row matches the slot id. The return statements inside try still run
     * finally, so the cursor and database are closed on every path.
     */
    public AdSlotConfigInfo getAdSlotidConfig(String slotid, boolean isRandom) {
        synchronized (DatabaseManager.class) {
            Cursor cursor = null;
            AdSlotConfigInfo adSlotConfigInfo = null;
            try {
                SQLiteDatabase db = mDbManager.openDatabase();
                cursor = db.query(
                        "ad_config",
                        new String[]{
                                BaseColumns._ID, REQUEST_TIME,
                                COLUMN_REPORT_CONFIG,
                                AD_SLOTID
                        }, AD_SLOTID + " = ?", new String[]{slotid}, null, null, null);
                if (cursor.moveToFirst()) {
                    int _id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    String request_time = cursor.getString(cursor.getColumnIndex(REQUEST_TIME));
                    String adSlotConfig = cursor.getString(cursor
                            .getColumnIndex(COLUMN_REPORT_CONFIG));
                    LogUtils.i("getAdSlotidConfig slotId:" + slotid + ", adSlotConfig:" + adSlotConfig);
                    JSONObject jsonObject = new JSONObject(adSlotConfig);
                    String appid = "";
                    if (jsonObject.has("app_id")) {
                        appid = jsonObject.getString("app_id");
                    }
                    JSONObject dsp_info = null;
                    // When dsp_info is absent, null is passed on below, parserAdSlotConfig returns
                    // null for it, and the method returns null for the slot.
                    if (jsonObject.has("dsp_info")) {
                        dsp_info = jsonObject.getJSONObject("dsp_info");
                        if (dsp_info == null) {
                            return null;
                        }
                    }
                    adSlotConfigInfo = parserAdSlotConfig(dsp_info, appid);
                    if (adSlotConfigInfo == null) {
                        return null;
                    }

                    // is_imp defaults to 1 when absent; only the value 2 turns showAd off, and the
                    // config is still returned.
                    int is_imp = jsonObject.optInt("is_imp", 1);
                    if (is_imp == 2) {
                        adSlotConfigInfo.showAd = false;
                    }

                    if (jsonObject.has("bk_dsp_info")) {
                        try {
                            // The backup setup is kept both as raw text and as a parsed object. It
                            // shares the main entry's app_id, and a JSON error only loses the
                            // parsed backup.
                            adSlotConfigInfo.strBakAdSlotConfigInfo = jsonObject.getString("bk_dsp_info");
                            if (!TextUtils.isEmpty(adSlotConfigInfo.strBakAdSlotConfigInfo)) {
                                adSlotConfigInfo.bakAdSlotConfigInfo = parserAdSlotConfig(new JSONObject(adSlotConfigInfo.strBakAdSlotConfigInfo), appid);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("parse bk_dsp_info error:" + e.getMessage());

                        }
                    }

                    // Without random selection, or with flowRatio 100, the main setup is returned
                    // as is.
                    if(!isRandom || adSlotConfigInfo == null || adSlotConfigInfo.flowRatio == 100){
                        return adSlotConfigInfo;
                    }
                    // 按流量比例随机选择主配置或备用配置
                    int ranSeed = Utils.randomSeed();
                    LogUtils.i("getAdSlotidConfig seed:" + ranSeed + ", config.flowRatio:" + adSlotConfigInfo.flowRatio);
                    // With flowRatio 30, a seed of 10 returns the main setup. A seed of 50 returns
                    // the backup, or null when no backup was parsed.
                    if(ranSeed < adSlotConfigInfo.flowRatio){
                        return adSlotConfigInfo;
                    }
                    if(adSlotConfigInfo.bakAdSlotConfigInfo != null){
                        return adSlotConfigInfo.bakAdSlotConfigInfo;
                    }else{
                        return null;
                    }



                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(cursor);
                mDbManager.closeDatabase();
            }
            return adSlotConfigInfo;

        }
    }

    /**
     * Builds the URL and sends it on a new background thread, so the caller does not wait on
     * encryption or network. The response is ignored, and an empty URL sends nothing.
     */
    public void sendReqTTAd(final AdSlotConfigInfo adslotInfo, final ConstantPool.AdType adType, final String strDspCode, final int getCode, final int errorcode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getRequestAdUrl(adslotInfo, adType, strDspCode, getCode, errorcode);
                LogUtils.i("sendReqTTAd url:" + url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                new ReportAdUrlProcessor(url, new IHttpListener() {
                    @Override
                    public void onReceive(String jsonString) {

                    }
                }).process();
            }
        }).start();

    }

    public String getRequestAdUrl(AdSlotConfigInfo adslotInfo, ConstantPool.AdType adType, String strDspCode, int getCode, int errorcode) {
        // Lazily loads the templates exactly as getmAdReportConfigInfo does. Without them, or
        // without a slot, "" is returned and sendReqTTAd sends nothing.
        if (mAdReportConfigInfo == null) {
            // load it from db
            String adReportConfig = getAdReportConfig();
            try {
                mAdReportConfigInfo = parserAdReportConfig(new JSONObject(adReportConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mAdReportConfigInfo == null || adslotInfo == null) {
            return "";
        }
        try {
            String package_name = "";
            if (Utils.getContext() != null) {
                package_name = Utils.getContext().getPackageName();
            }
            // The DSP ids, package name, ad type and our app and slot ids are serialized by
            // AdRequest.getDspParams. They are then encrypted with KeyUtil.encryptAES keyed by the
            // device cuid and URL-encoded as UTF-8 into the reqjson parameter.
            String strDspPareams = AdRequest.getDspParams(new AdParameter(adslotInfo.dspAppId, adslotInfo.dspAdslotId, package_name, adType, "", adslotInfo.appId, adslotInfo.adslotId));
            LogUtils.i("getRequestAdUrl strDspPareams:" + strDspPareams);
            LogUtils.i("getRequestAdUrl impids:" + adslotInfo.imp_ids);
            String encripto_reqjson = KeyUtil.encryptAES(CuidUtils.getCuid(), strDspPareams);
            // This default is written into the caller's adslotInfo and not just the URL, so
            // imp_ids stays "1" on that object for later calls.
            if (errorcode == 0 && TextUtils.isEmpty(adslotInfo.imp_ids)) {
                adslotInfo.imp_ids = "1";
            }
            // The stored request template comes first, followed by reqjson, the common parameters,
            // and then the request id, ad type, DSP code (as ipush), error code, impression ids,
            // client time and the getCode value (as is_download).
            String url = String.format(mAdReportConfigInfo.request + "?reqjson=%s", URLEncoder.encode(encripto_reqjson, "UTF-8"));
            url = url + ParameterInfoProducer.appendCommonParameter() + "&requestid=" + adslotInfo.requestid + "&ad_type=" + adType.getType() + "&ipush=" + adslotInfo.dspCode + "&error_code=" + errorcode + "&imp_ids=" + adslotInfo.imp_ids + "&client_ts=" + System.currentTimeMillis() + "&is_download=" + getCode;
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * type uses the same event numbers as the trackerGroup keys in parserAd: 0 impression, 1
     * click, 3 download, 4 install, 5 activation, 7 exposure. Types 2, 6 and any other value have
     * no template, so nothing is sent.
     */
    public void reportTTAdImp(AdSlotConfigInfo adslotInfo, int type, int impid) {
        if (mAdReportConfigInfo == null) {
            // load it from db
            String adReportConfig = getAdReportConfig();
            try {
                mAdReportConfigInfo = parserAdReportConfig(new JSONObject(adReportConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mAdReportConfigInfo == null || adslotInfo == null) {
            return;
        }
        LogUtils.i("reportTTAdImp adslotInfo:" + adslotInfo);
        LogUtils.i("reportTTAdImp type:" + type);

        String url = "";
        switch (type) {
            case 0:
                url = mAdReportConfigInfo.impTrackers;
                break;
            case 1:
                url = mAdReportConfigInfo.clkTrackers;
                break;
            case 3:
                url = mAdReportConfigInfo.dwnlTrackers;
                break;
            case 4:
                url = mAdReportConfigInfo.intlTrackers;
                break;
            case 5:
                url = mAdReportConfigInfo.actvTrackers;
                break;
            case 7:
                url = mAdReportConfigInfo.exposureTrackers;
                break;
        }
        LogUtils.i("reportTTAdImp url:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each placeholder is replaced literally: with requestid "abc" and impid 3,
        // "r=${REQUEST_ID}&i=${IMP_ID}" becomes "r=abc&i=3". String.replace throws on a null
        // replacement, so requestid, appId and adslotId must be non-null here.
        String url1 = url.replace("${REQUEST_ID}", adslotInfo.requestid).replace("${APP_ID}", adslotInfo.appId).replace("${ADSLOT_ID}", adslotInfo.adslotId).replace("${TIME}", System.currentTimeMillis() + "").replace("${IMP_ID}", impid + "").replace("${IP}", "1");
        LogUtils.i("reportTTAdImp url1:" + url1);
        // The report is fired through ReportAdUrlProcessor and its response is ignored.
        new ReportAdUrlProcessor(url1, new IHttpListener() {
            @Override
            public void onReceive(String jsonString) {

            }
        }).process();
    }
}
