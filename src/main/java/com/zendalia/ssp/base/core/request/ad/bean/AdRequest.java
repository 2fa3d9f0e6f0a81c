/*
 * Builds the JSON request bodies for ad requests and for the recommendation-list request. Each
 * public static entry point builds a private AdRequest, either from an AdParameter or from a list
 * of installed-app maps. It then hands that object to one of three serializers, which stream the
 * fields through a single JSONStringer. The two ad serializers write the same sections in the same
 * order and differ only in the app keys and the adpolicy value types. The recommendation
 * serializer writes only app, apps and device. The nested holder classes take their values at
 * construction and fall back on Config for a missing app id, package name, version and some device
 * fields.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AdRequest {

    /**
     * Written as the first key of every serialized body, whichever serializer is used.
     */
    private String api_version = "3.0.1"; // API版本
    private App app; // 应用信息
    /**
     * Filled only by the recommendation constructor, so it stays null on the ad paths, and only
     * serializeRecommendJson reads it.
     */
    private List<App> apps; // 应用信息

    private HjDevice device; // 设备信息
    private AdSlot adSlot; // 请求的广告位
    private GPS gps; // 位置信息
    private Search search; // 搜索
    private Network network; // 网络信息
    private AdGroup adGroup; // adGroup
    private Extend extend; // 扩展


    // 广告请求的信息
    private AdRequest(AdParameter mAdInfo) {
        // The four-argument App, which also carries the ssp ids, is chosen only when both sspAppId
        // and sspAdSlotId are non-empty. Otherwise ssp_app_id and ssp_slot_id stay null for
        // serializeDspJson.
        if (!TextUtils.isEmpty(mAdInfo.sspAppId) && !TextUtils.isEmpty(mAdInfo.sspAdSlotId)) {
            app = new App(mAdInfo.appId, mAdInfo.pk, mAdInfo.sspAppId, mAdInfo.sspAdSlotId);
        } else {
            app = new App(mAdInfo.appId, mAdInfo.pk);
        }
        // These holders are created fresh on each call, so values such as the GPS timestamp
        // reflect the moment the request is built.
        device = new HjDevice();
        adSlot = new AdSlot(mAdInfo.adSlotId, mAdInfo.adViewSize);
        gps = new GPS();
        network = new Network();
        search = new Search(mAdInfo.adSearchKeyword);
        adGroup = new AdGroup(mAdInfo.session_id);
        extend = new Extend(mAdInfo.extend, mAdInfo.str_extend);
    }

    // 推荐列表请求的信息
    private AdRequest(List<Map<String, Object>> registeredPack) {
        // The no-argument App describes the host app and is the only constructor that reads
        // ver_code from Config. adSlot, search, adGroup and extend stay null here, and
        // serializeRecommendJson does not read them.
        app = new App();

        apps = new ArrayList<AdRequest.App>();
        // Builds one App per map, in list order, and the serialized apps array keeps that order.
        for (int i = 0; i < registeredPack.size(); i++) {
            Map<String, Object> map = registeredPack.get(i);
            apps.add(new App(map));
        }

        device = new HjDevice();

        gps = new GPS();
        network = new Network();
    }

    /**
     * 获取参数
     *
     * @return 参数串
     */
    public static String getParams(AdParameter mAdInfo) {
        // Every call builds a new AdRequest, so no state carries over between requests.
        return serializeJson(new AdRequest(mAdInfo));
    }

    public static String getDspParams(AdParameter mAdInfo) {
        // Takes the same input as getParams, but the output adds the ssp ids and writes adpolicy
        // as numbers.
        return serializeDspJson(new AdRequest(mAdInfo));
    }

    /**
     * 获取推荐列表的请求json
     *
     * @param installedApps 安装列表
     */
    public static String getParams(List<Map<String, Object>> installedApps) {
        // Overloads getParams by argument type: a list of maps selects the recommendation body
        // instead of an ad body.
        return serializeRecommendJson(new AdRequest(installedApps));
    }

    /**
     * Writes the sections in a fixed order: api_version, app, device, adslot, search, adpolicy,
     * adGroup, extend. Each section except api_version and adpolicy is skipped when its holder is
     * null.
     */
    private static String serializeJson(AdRequest ar) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object().key("api_version").value(ar.api_version);
            if (ar.app != null) {
                App app = ar.app;
                LogUtils.i("request ad app id:" + app.app_id);
                jsonStringer.key("app");
                // The ssp ids are not written in this variant, even when the four-argument App set
                // them.
                jsonStringer.object().key("app_id").value(app.app_id).key("channel_id").value(app.channel_id)
                        .key("app_version").value(app.app_version).key("package_name").value(app.package_name)
                        .endObject();
                LogUtils.d("request app.app_id=" + app.app_id);
            }

            if (ar.device != null) {
                HjDevice device = ar.device;
                jsonStringer.key("device");
                jsonStringer.object().key("device_type").value(device.device_type)
                        .key("os_type").value(device.os_type)
                        .key("os_version").value(device.os_version)
                        .key("vendor").value(device.vendor)
                        .key("model").value(device.model)
                        .key("w").value(device.w)
                        .key("h").value(device.h)
                        .key("dpi").value(device.dpi)
                        .key("ua").value(Utils.getSp().getString("UA_KEY", ""))
                        .key("por").value(device.por)
                        .key("language").value(device.language)
                        .key("rp").value(device.rp)
                        .key("isroot").value(device.isroot)
                        .key("pdunid").value(device.pdunid)
                        .key("cputy").value(device.cputy)
                        .key("cpusn").value(device.cpusn)
                        .key("imsi").value(device.imsi)
                        .key("battery").value(device.battery)
                        .key("avail_memory").value(device.avail_memory)
                        .key("cpu_abi").value("")
                        .endObject();
                LogUtils.i("request device.w:" + device.w + ",device.h:" + device.h);
            }

            if (ar.adSlot != null) {
                AdSlot adSlot = ar.adSlot;
                LogUtils.i("request ad adslot id :" + adSlot.adSlotId);
                jsonStringer.key("adslot");
                jsonStringer.object().key("adslot_id").value(adSlot.adSlotId).key("adslot_w").value(adSlot.adSlotW)
                        .key("adslot_h").value(adSlot.adSlotH).endObject();
                LogUtils.d("request adSlot.adSlotId=" + adSlot.adSlotId + ",adSlot.adSlotW:" + adSlot.adSlotW
                        + ",adSlot.adSlotH:" + adSlot.adSlotH);
            }

            if (ar.search != null) {
                jsonStringer.key("search");
                jsonStringer.object().key("keyword").value(ar.search.keyword).endObject();
            }

            // adpolicy设为空
            jsonStringer.key("adpolicy");
            // Always written, with empty-string values; serializeDspJson writes numeric zeros
            // instead.
            jsonStringer.object().key("disable_loc").value("").key("disable_rec").value("").endObject();

            if (ar.adGroup != null) {
                jsonStringer.key("adGroup");
                jsonStringer.object().key("session_id").value(ar.adGroup.sesssionId).endObject();
            }

            // The map form takes precedence, and strExtend is consulted only when the map is null.
            // For example, map {"a":1} with strExtend {"b":2} yields extend {"a":1}.
            if (ar.extend != null) {
                Map<String, Object> map = ar.extend.extend;
                String ext = ar.extend.strExtend;
                if (map != null) {
                    jsonStringer.key("extend");
                    jsonStringer.object();
                    for (String s : map.keySet()) {
                        Object o = map.get(s);

                        // Each entry is copied under its own key, so the map's keys become the
                        // keys of the extend object.
                        jsonStringer.key(s).value(o);

                    }
                    jsonStringer.endObject();
                } else {
                    if (!TextUtils.isEmpty(ext)) {
                        jsonStringer.key("extend");

                        try {
                            // strExtend must be JSON object text. Its top-level keys are copied
                            // one by one, so extend appears as a nested object rather than as a
                            // quoted string.
                            JSONObject impression = new JSONObject(ext);
                            Iterator<String> keys = impression.keys();
                            jsonStringer.object();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object impressionValue = impression.get(key);
                                jsonStringer.key(key).value(impressionValue);

                            }
                            jsonStringer.endObject();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    // dsp出站参数专用
    private static String serializeDspJson(AdRequest ar) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object().key("api_version").value(ar.api_version);
            if (ar.app != null) {
                App app = ar.app;
                LogUtils.i("request ad app id:" + app.app_id);
                jsonStringer.key("app");
                // ssp_app_id and ssp_slot_id sit between app_id and channel_id.
                jsonStringer.object().key("app_id").value(app.app_id).key("ssp_app_id").value(app.ssp_app_id)
                        .key("ssp_slot_id").value(app.ssp_slot_id).key("channel_id").value(app.channel_id)
                        .key("app_version").value(app.app_version).key("package_name").value(app.package_name)
                        .endObject();
                LogUtils.d("request app.app_id=" + app.app_id);
            }

            if (ar.device != null) {
                HjDevice device = ar.device;
                jsonStringer.key("device");
                jsonStringer.object().key("device_type").value(device.device_type)
                        .key("os_type").value(device.os_type)
                        .key("os_version").value(device.os_version)
                        .key("vendor").value(device.vendor)
                        .key("model").value(device.model)
                        .key("w").value(device.w)
                        .key("h").value(device.h)
                        .key("dpi").value(device.dpi)
                        .key("ua").value(Utils.getSp().getString("UA_KEY", ""))
                        .key("por").value(device.por)
                        .key("language").value(device.language)
                        .key("rp").value(device.rp)
                        .key("isroot").value(device.isroot)
                        .key("pdunid").value(device.pdunid)
                        .key("cputy").value(device.cputy)
                        .key("cpusn").value(device.cpusn)
                        .key("imsi").value(device.imsi)
                        .key("battery").value(device.battery)
                        .key("avail_memory").value(device.avail_memory)
                        .key("cpu_abi").value("")
                        .endObject();
                LogUtils.i("request device.w:" + device.w + ",device.h:" + device.h);
            }

            if (ar.adSlot != null) {
                AdSlot adSlot = ar.adSlot;
                LogUtils.i("request ad adslot id :" + adSlot.adSlotId);
                jsonStringer.key("adslot");
                jsonStringer.object().key("adslot_id").value(adSlot.adSlotId).key("adslot_w").value
                        (adSlot.adSlotW)
                        .key("adslot_h").value(adSlot.adSlotH).endObject();
                LogUtils.d("request adSlot.adSlotId=" + adSlot.adSlotId + ",adSlot.adSlotW:" + adSlot.adSlotW
                        + ",adSlot.adSlotH:" + adSlot.adSlotH);
            }

            if (ar.search != null) {
                jsonStringer.key("search");
                jsonStringer.object().key("keyword").value(ar.search.keyword).endObject();
            }

            // adpolicy设为0
            jsonStringer.key("adpolicy");
            // Uses long zeros instead of the empty strings that serializeJson writes.
            jsonStringer.object().key("disable_loc").value(0L).key("disable_rec").value(0L).endObject();

            if (ar.adGroup != null) {
                jsonStringer.key("adGroup");
                jsonStringer.object().key("session_id").value(ar.adGroup.sesssionId).endObject();
            }

            // Uses the same precedence as serializeJson: a non-null map wins, and strExtend is
            // parsed only when the map is null and the string is non-empty.
            if (ar.extend != null) {
                Map<String, Object> map = ar.extend.extend;
                String ext = ar.extend.strExtend;
                if (map != null) {
                    jsonStringer.key("extend");
                    jsonStringer.object();
                    for (String s : map.keySet()) {
                        Object o = map.get(s);

                        jsonStringer.key(s).value(o);

                    }
                    jsonStringer.endObject();
                } else {
                    if (!TextUtils.isEmpty(ext)) {
                        jsonStringer.key("extend");

                        try {
                            JSONObject impression = new JSONObject(ext);
                            Iterator<String> keys = impression.keys();
                            jsonStringer.object();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object impressionValue = impression.get(key);
                                jsonStringer.key(key).value(impressionValue);

                            }
                            jsonStringer.endObject();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }



    /**
     * 推荐列表请求串
     */
    private static String serializeRecommendJson(AdRequest ar) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object().key("api_version").value(ar.api_version);

            if (ar.app != null) {
                LogUtils.i("request ad app id:" + ar.app.app_id);
                App app = ar.app;
                jsonStringer.key("app");
                // The host app uses the keys version_name and version_code here, while the apps
                // entries below use app_version for the version name.
                jsonStringer.object().key("version_name").value(app.app_version)
                        .key("package_name").value(app.package_name)
                        .key("version_code").value(app.ver_code)
                        .endObject();
                LogUtils.d("request package_name=" + app.package_name);
            }

            if (ar.apps != null) {

                // Each entry is first built as a JSONObject and then written as a single array
                // value, so the stringer nests it as an object.
                jsonStringer.key("apps").array();
                JSONArray array = new JSONArray();

                for (int i = 0; i < ar.apps.size(); i++) {
                    App app = ar.apps.get(i);

                    // JSONObject.put with a null value removes the key, so an installed app with
                    // no ver_name or pack_name simply lacks that key.
                    JSONObject json = new JSONObject();
                    json.put("app_version", app.app_version);
                    json.put("package_name", app.package_name);
                    json.put("version_code", app.ver_code);
                    jsonStringer.value(json);

                }
                jsonStringer.endArray();


            }


            if (ar.device != null) {
                HjDevice device = ar.device;
                jsonStringer.key("device");
                // This device block matches the ad serializers except that it adds make.
                jsonStringer.object().key("device_type").value(device.device_type)
                        .key("os_type").value(device.os_type)
                        .key("os_version").value(device.os_version)
                        .key("vendor").value(device.vendor)
                        .key("model").value(device.model)
                        .key("w").value(device.w)
                        .key("h").value(device.h)
                        .key("dpi").value(device.dpi)
                        .key("ua").value(Utils.getSp().getString("UA_KEY", ""))
                        .key("por").value(device.por)
                        .key("language").value(device.language)
                        .key("rp").value(device.rp)
                        .key("isroot").value(device.isroot)
                        .key("pdunid").value(device.pdunid)
                        .key("cputy").value(device.cputy)
                        .key("cpusn").value(device.cpusn)
                        .key("imsi").value(device.imsi)
                        .key("make").value(device.make)
                        .key("battery").value(device.battery)
                        .key("avail_memory").value(device.avail_memory)
                        .key("cpu_abi").value("")
                        .endObject();
                LogUtils.i("request device.w:" + device.w + ",device.h:" + device.h);
            }

            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * Which fields are set depends on the constructor. The two ad constructors fill the id,
     * channel and version fields, and the other two fill the package, version and ver_code fields.
     */
    private static class App {
        // 请求广告需要的应用信息
        private String app_id; // 应用唯一标识
        private String ssp_app_id;//融合唯一标识
        private String ssp_slot_id;//融合的 广告位id
        private String channel_id; // 渠道号
        private String app_version; // 应用版本号
        private String package_name;
        private String extend; // 扩展
        /**
         * Stays 0 unless the no-argument or the map constructor sets it.
         */
        private int ver_code; // app 的 ver_code

        /**
         * A null or empty appId falls back to Config.mAppId, and a null or empty pk falls back to
         * the host package name. For example, ("", "com.x") gives app_id Config.mAppId and
         * package_name "com.x".
         */
        App(String appId, String pk) {

            if (TextUtils.isEmpty(appId)) {
                this.app_id = Config.mAppId;
            } else {
                this.app_id = appId;
            }

            if (TextUtils.isEmpty(pk)) {
                this.package_name = Config.getAppPackageName();
            } else {
                this.package_name = pk;
            }
            this.channel_id = Config.SDK_CHANNEL;
            this.app_version = Config.getAppVersion();
        }

        /**
         * Uses the same fallbacks as the two-argument constructor. The ssp ids are copied as
         * given, and the caller passes them only when both are non-empty.
         */
        App(String appId, String pk, String sspAppId, String sspAdId) {
            if (TextUtils.isEmpty(appId)) {
                this.app_id = Config.mAppId;
            } else {
                this.app_id = appId;
            }

            if (TextUtils.isEmpty(pk)) {
                this.package_name = Config.getAppPackageName();
            } else {
                this.package_name = pk;
            }
            this.channel_id = Config.SDK_CHANNEL;
            this.app_version = Config.getAppVersion();

            this.ssp_app_id = sspAppId;
            this.ssp_slot_id = sspAdId;
        }

        /**
         * Used for the recommendation request's host app. app_id and channel_id stay null, but
         * serializeRecommendJson does not write them.
         */
        App() {
            package_name = Config.getAppPackageName();
            app_version = Config.getAppVersion();
            ver_code = Config.getAppVerCode();
        }

        /**
         * Reads the keys pack_name, ver_name, extend and ver_code. ver_code must be stored as an
         * Integer for the cast and unboxing to succeed. A null map leaves every field at its
         * default.
         */
        App(Map<String, Object> map) {
            if (map != null) {
                package_name = (String) map.get("pack_name");
                app_version = (String) map.get("ver_name");
                extend = (String) map.get("extend");
                ver_code = (Integer) map.get("ver_code");
            }
        }

    }

    /**
     * Numeric fields keep their initializers: w, h and dpi are 0, isroot and battery are -1, and
     * avail_memory is 0.
     */
    private static class HjDevice {
        // 下面是请求广告需要的机器信息
        private int device_type = 0; // 设备类型 0：未知；1：手机；2：平板；3：tv 等
        private String os_type; // android ios null
        private String os_version; // 操作系统版本
        private String vendor; // 设备生产商
        private String model; // 设备型号
        private int w = 0; // 屏幕宽
        private int h = 0; // 屏幕高
        private double dpi = 0; // 屏幕尺寸（未知？）
        private int por; // 横屏还是竖屏 0 – 横屏 1 – 竖屏
        private String language; // 启动 AP 时可以获取（中文、英文等），接入
        private String rp; // 分辨率
        private int isroot = -1;// -1：未知 0：非 root 机器 1：root 机器
        private String pdunid; // UDID
        private String cputy; // CPU 的型号
        private String cpusn; // CPU 的序列号 不可获取
        private String imsi; // GPRS 的用户用 IMSI
        private int battery = -1; // 未知
        private long avail_memory = 0; // 可用内存单位byte
        private String make="";
        /**
         * Most string fields are set to empty strings so the serializers write "" for them. Only
         * vendor, model and make come from Config.
         */
        HjDevice() {
            os_type = "";
            os_version = "";
            vendor = Config.getVendor();
            model = Config.getDeviceModel();
            language = "";
            rp = "";
            cputy = "";
            cpusn = "";
            imsi = "";
            pdunid = "";
            make = Config.make;
        }

    }

    private static class AdSlot {
        // 广告位信息
        private String adSlotId;
        private int adSlotW; // 广告位宽
        private int adSlotH; // 广告位高

        /**
         * A null or empty viewScale leaves width and height at 0. Otherwise index 0 is the width
         * and index 1 is the height, so {640, 100} gives adslot_w 640 and adslot_h 100.
         */
        AdSlot(String adSlotId, int[] viewScale) {

            this.adSlotId = adSlotId;

            if (null == viewScale || viewScale.length == 0) {
                return;
            }
            this.adSlotW = viewScale[0];
            this.adSlotH = viewScale[1];

        }

    }

    private static class GPS {
        // 位置信息
        private int coordinate_type = 1; // 0:NONE; 1:WGS84
        private double[] location = {-1, -1}; // 经度值 纬度值 未传
        /**
         * Captured when the holder is built, which happens once per AdRequest.
         */
        private long timestamp = System.currentTimeMillis(); // 时间戳

    }

    /**
     * Every field takes a fixed default: carrier is -1 and the string fields are "0".
     */
    private static class Network {
        private int carrier = -1;
        private String cellular_id = "0";
        private String lac = "0";
        private String mcc = "0";
        private String bss_id = "0";
    }

    private static class Search {
        /**
         * Stored as given, possibly null, and written under search.keyword by the two ad
         * serializers.
         */
        private String keyword;

        Search(String keyword) {
            this.keyword = keyword;
        }
    }

    private static class AdGroup {
        /**
         * Written as adGroup.session_id by both ad serializers.
         */
        private String sesssionId;

        AdGroup(String session_id) {
            this.sesssionId = session_id;
        }

    }

    /**
     * Holds the extension in two alternative forms. The ad serializers use the map when it is
     * non-null and otherwise parse strExtend as a JSON object.
     */
    private static class Extend {
        private Map<String, Object> extend;
        private String strExtend;

        Extend(Map<String, Object> extend, String strExtend) {
            this.extend = extend;
            this.strExtend = strExtend;
        }

    }
}
