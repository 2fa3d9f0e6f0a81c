/*
 * Ad holds one parsed ad: its creative, landing and download URLs, sizes, recorded touch
 * coordinates, cache timing, and tracker URL templates grouped by action type in trackerGroup. The
 * two getTracks methods turn the templates for one action type into concrete URLs. They append
 * reqid, then replace placeholders with the current time, coordinates, sizes, the URL-encoded user
 * agent kept in shared preferences, and clickid. setAdType and setInteractionType reset rqto, rdto
 * and ctop to their defaults, so any explicit nonzero value must be set after them. The nested
 * classes carry the native, video, search, mix and APK sections.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.inf.AdCommonDownLoadListener;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad {
    /**
     * 终端广告uuid
     */
    public final String adUUID = UUID.randomUUID().toString();
    /**
     * OSD返回的实体数据
     */
    public String mSourceData = "";

    /**
     * 图片Url
     */
    public String imgurl;
    /**
     * 点击监测url
     */
    public String clkurl = "";

    /**
     * 目标地址
     */
    public String landingurl = "";

    /**
     * 应用名称
     */
    public String app_name = "";
    /**
     * 应用包名
     */
    public String bundle;
    /**
     * 下载地址
     */
    public String dl_url = "";
    /**
     * osd返回的 xml中的 广告s计划id
     */
    public String campaign_id = "";
    /**
     * 是否下载（1直接下载，0跳转目标地址由应用市场下载）
     */
    public String soft_src = "";
    /**
     * 创意类型
     */
    public int creative_type;
    /**
     * Possible values of creative_type.
     */
    public static final int CRE_TYPE_IMAGE = 2;
    public static final int CRE_TYPE_MIX = 3;
    public static final int CRE_TYPE_H5 = 4;
    public static final int CRE_TYPE_DEFAULT = 5;
    public static final int CRE_TYPE_VIDEO = 6;


    /**
     * 原生广告内容容器
     */
    public Native nativ;
    /**
     * 广告位置
     */
    public String adSlotId;
    /**
     * 大广告平台返回json
     */
    public String adJson = "";

    /**
     * 展示追踪地址;
     */
    public SparseArray<String[]> trackerGroup;
    /**
     * 广告类型
     */
    public int ad_type;
    public int ad_identify;
    /**
     * 品牌推广，1表示品牌推广广告，0表示cpt推广广告
     */
    public int is_brand_pormotion = 0;
    /**
     * 是否缓存（1：表示可以缓存）
     */
    public int is_cache = 0;
    /**
     * 延迟下载(0:用户主动触发下载，1:用户主动触发下载并且移动网络下载，2自动下载并且移动网络下载)
     */
    public int dl_type;
    /**
     * 延迟下载(0:用户主动触发安装，1:用户主动触发安装，2自动触发安装)
     */
    public int cl_type;
    /**
     * 1：浏览器打开目标地址;0：客户端内打开目标地址
     */
    public int is_activate;
    /**
     * 惯用户交互 0-默认，1-点击，2-滑动，3-摇一摇
     */
    public int interactive_type = 0;
    /**
     * 交互类型，决定默认的 ctop
     */
    public int interaction_type;
    /**
     * 惯用户交互阈值 ctop（ctop--interactive type = 2时，由滑动距离控制）
     */
    public long ctop = 0;
    /**
     * 广告缓存时间
     */
    public long cache_time = 0;
    /**
     * 广告失效时间
     */
    public long end_time = 0;
    /**
     * 请求时间（广告请求成功后，获取的当前时间，用于判断缓存广告是否失效）
     */
    public long req_time = 0;
    /**
     * 图片的md5值
     */
    public String imgmd5;
    /**
     * reqid is appended to every tracker URL as a req_id query parameter by getTracks when it is
     * non-empty; request_id is a separate field that this class does not read.
     */
    public String reqid = "";
    public String request_id = "";
    /**
     * 广告来源
     */
    public String ad_source = "";

    /**
     * dplk
     */
    public String dplk;

    public String imperrors;


    /**
     * 微库广告应用ID
     */
    public String wk_app_id = "";
    /**
     * 微库广告加密串
     */
    public String wk_app_secret = "";
    /**
     * 应用渠道
     */
    public String wk_channel_id = "";
    public String wk_dwnlsttracker = "";
    public String wk_dwnltracker = "";
    /**
     * 微库广告展示监测
     */
    public String wk_imptracker = "";
    /**
     * 微库广告有效点击监测
     */
    public String wk_intltracker = "";
    public JSONArray ad_dwnlst = null;
    public JSONArray ad_dwnl = null;
    public JSONArray ad_intl = null;

    public boolean isSubmitClkTrk;
    public boolean isSubDisTrk;

    /**
     * 宽*高
     */
    public int w;
    public int h;
    /**
     * 广告图片
     */
    public byte[] img;
    /**
     * 是否开启点击区域限制0：关闭1：打开
     */
    public int click_region_restrict = 0;
    /**
     * 请求时的宽*高
     */
    public int req_w;
    public int req_h;

    public String click_template = "";
    /**
     * Touch coordinates fill both placeholder styles in tracker URLs, ${down_x} and __DOWN_X__
     * alike; they stay 0 until set.
     */
    public int down_x = 0;
    public int down_y = 0;
    public int up_x = 0;
    public int up_y = 0;
    /**
     * Substituted for __CLICK_ID__; an empty string removes the placeholder's text.
     */
    public String clickid = "";
    public boolean hasreplace = false;
    public boolean isCarousel = false;

    /**
     * 应用下载名称
     */
    public String downloadName = "";

    public String recommend_url = "";
    public int recommend_type = 0;

    public boolean mIsSilentInstall = false;
    public boolean mNeedInstallResp = false;

    /**
     * 详情页面样式
     */
    public String mToAppStoreDetaileStyle = "";
    public AdDownLoadListener adDownLoadListener = null;
    public AdCommonDownLoadListener adCommonDownLoadListener = null;


    /**
     * Builds the tracker URLs for one action type. actionType 2, 3 and 4 map to __ACTION_ID__ 5, 7
     * and 6, and any other type gives 0; for example, actionType 3 writes 7.
     */
    public Set<String> getTracks(int actionType) {
        int actionId = 0;
        if (actionType == 2) actionId = 5;
        if (actionType == 3) actionId = 7;
        if (actionType == 4) actionId = 6;

        String encode = "";

        try {

            // The user agent comes from shared preferences under UA_KEY, default empty, and is
            // URL-encoded so it can sit inside a query string; if encoding threw, encode would
            // stay empty and ${User-Agent} would become empty.
            String ua = Utils.getSp().getString("UA_KEY", "");
            encode = URLEncoder.encode(ua, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            // A type with no entry returns an empty set; if trackerGroup itself is null, the
            // resulting exception is caught below and an empty set is returned as well.
            String[] trackers = this.trackerGroup.get(actionType);
            if (trackers == null) {

                return new HashSet<String>();
            }
            // A HashSet drops duplicates, so two templates that resolve to the same URL are
            // reported once, and iteration order is not the template order.
            Set<String> track = new HashSet<String>();
            for (String string : trackers) {
                LogUtils.i(",ad" + this.toString() + "ad.down_x: " + this.down_x
                        + ",ad.down_y:" + this.down_y + ",ad.up_x:" + this.up_x
                        + ",ad.up_y:" + this.up_y);
                LogUtils.i(",track:" + string);
                //埋点增加 req_id
                if (!TextUtils.isEmpty(reqid)) {
                    // The req_id text is added before the replacements, so it passes through them
                    // too.
                    string += "&req_id="+reqid;
                }
                // Each template is resolved independently, and the timestamp is read per template,
                // so URLs in one call can carry different __TS__ values. For example, with
                // down_x=120, "x=__DOWN_X__" becomes "x=120". __ACTP__ is not replaced here and
                // stays literal.
                String finaltrack = string
                        .replace("__TS__", System.currentTimeMillis() + "")
                        .replace("${down_x}", this.down_x + "")
                        .replace("${down_y}", this.down_y + "")
                        .replace("${up_x}", this.up_x + "")
                        .replace("${up_y}", this.up_y + "")
                        .replace("${User-Agent}", encode)

                        .replace("__REQ_WIDTH__",this.req_w +"")
                        .replace("__REQ_HEIGHT__",this.req_h +"")
                        .replace("__WIDTH__",this.w +"")
                        .replace("__HEIGHT__",this.h +"")
                        .replace("__DOWN_X__", this.down_x + "")
                        .replace("__DOWN_Y__", this.down_y + "")
                        .replace("__UP_X__", this.up_x + "")
                        .replace("__UP_Y__", this.up_y + "")


                        .replace("__ACTION_ID__", actionId + "")
                        .replace("__CLICK_ID__", this.clickid + "");


                track.add(finaltrack);
            }
            return track;
        } catch (Exception e) {
            // Any runtime failure yields an empty set instead of propagating, so the caller cannot
            // tell an error from an absence of trackers.
            e.printStackTrace();
            return new HashSet<String>();

        }

    }

    /**
     * Same as getTracks(int), except that __ACTP__ is first replaced with actionPod; for example,
     * actionPod 2 turns "pos=__ACTP__" into "pos=2".
     */
    public Set<String> getTracks(int actionType, int actionPod) {
        int actionId = 0;
        if (actionType == 2) actionId = 5;
        if (actionType == 3) actionId = 7;
        if (actionType == 4) actionId = 6;
        String encode = "";

        try {

            String ua = Utils.getSp().getString("UA_KEY", "");
            encode = URLEncoder.encode(ua, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            String[] trackers = this.trackerGroup.get(actionType);
            if (trackers == null) {

                return new HashSet<String>();
            }
            Set<String> track = new HashSet<String>();
            for (String string : trackers) {
                LogUtils.i(",ad" + this.toString() + "ad.down_x: " + this.down_x
                        + ",ad.down_y:" + this.down_y + ",ad.up_x:" + this.up_x
                        + ",ad.up_y:" + this.up_y);
                LogUtils.i(",track:" + string);
                //埋点增加 req_id
                if (!TextUtils.isEmpty(reqid)) {
                    string += "&req_id="+reqid;
                }
                String finaltrack = string
                        .replace("__ACTP__", actionPod + "")
                        .replace("__TS__", System.currentTimeMillis() + "")
                        .replace("${down_x}", this.down_x + "")
                        .replace("${down_y}", this.down_y + "")
                        .replace("${up_x}", this.up_x + "")
                        .replace("${up_y}", this.up_y + "")
                        .replace("${User-Agent}", encode)

                        .replace("__REQ_WIDTH__",this.req_w +"")
                        .replace("__REQ_HEIGHT__",this.req_h +"")
                        .replace("__WIDTH__",this.w +"")
                        .replace("__HEIGHT__",this.h +"")

                        .replace("__DOWN_X__", this.down_x + "")
                        .replace("__DOWN_Y__", this.down_y + "")
                        .replace("__UP_X__", this.up_x + "")
                        .replace("__UP_Y__", this.up_y + "")


                        .replace("__ACTION_ID__", actionId + "")
                        .replace("__CLICK_ID__", this.clickid + "");


                track.add(finaltrack);
            }
            return track;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<String>();

        }

    }


    public String localVideoUrl = "";
    public Apk apk;
    /**
     * 视频长度
     */
    public long videoTime = 0;

    public Ad nextNormalAd = null;


    /**
     * Native section; unlike the top-level imgurl, it holds an array of image URLs.
     */
    public static class Native {
        public String title;
        public String sub_title;
        public int type;
        public String source;
        public String[] imgurl;

    }

    /**
     * 视频节
     */
    public Video video;

    public Search search;

    /**
     * Video section; videoMD5 and duration describe the clip, and videoImg is a separate image
     * URL.
     */
    public static class Video {

        public String videoImg;
        public String format;
        public String videoMD5;
        public int duration;
        public String title;
        public String sub_title;
        public String source;
    }

    /**
     * Search section; soft carries the app details when search_ad_type indicates a download ad.
     */
    public static class Search {
        //1 图文广告,2 下载广告
        public int search_ad_type;
        public String title;
        public String sub_title;
        public int type;
        public String source;
        public String[] imgurl;
        public Soft soft;
    }

    public static class Soft {
        public String app_name;
        public String channel_id;
        public String package_name;
        public String apk_size;
        public int app_type;
        public int download_number;
    }

    /**
     * Mix section, holding raw icon bytes (icon, acicon) alongside the image URLs.
     */
    public static class Mix {
        public byte[] icon;
        public String title;
        public String sub_title;
        public String imgurl;
        public String bg_color;
        public String text_color;
        public byte[] acicon;
        public String acimgurl;
    }

    /**
     * APK description; size is a long and is64 is kept as an int flag.
     */
    public static class Apk {
        public String make;
        public String url;
        public int version_code;
        public String version_name;
        public String md5;
        public long size;
        public int is64;
    }

    /**
     * Setting the type also resets rqto to 3000 ms and rdto to 2000 ms, so custom timeouts must be
     * applied after this call or they are overwritten.
     */
    public void setAdType(int ad_type) {
        this.ad_type = ad_type;
        setRqto(0);
        setRdto(0);
    }

    /**
     * Resets ctop to the default for the new interaction type; a custom ctop must be set after
     * this call.
     */
    public void setInteractionType(int interaction_type) {
        this.interaction_type = interaction_type;
        setCtop(0);
    }

    /**
     * Takes seconds and stores milliseconds: 5 becomes 5000. Zero gives 3000 whatever ad_type is,
     * because both branches assign the same value. The product is computed in int before widening
     * to long, so inputs above about 2,147,483 seconds wrap, and negative input stays negative.
     */
    public void setRqto(int rqto) {
        if (rqto != 0) {
            this.rqto = rqto * 1000;
        } else {
            if (ad_type == 1 || ad_type == 2 || ad_type == 3 || ad_type == 4) {
                this.rqto = 3 * 1000;
            } else {
                this.rqto = 3 * 1000;
            }
        }
    }

    /**
     * Same conversion as setRqto, with a 2000 ms default for zero; for example, 4 becomes 4000.
     */
    public void setRdto(int rdto) {
        if (rdto != 0) {
            this.rdto = rdto * 1000;
        } else {
            if (ad_type == 1 || ad_type == 2 || ad_type == 3 || ad_type == 4) {
                this.rdto = 2 * 1000;
            } else {
                this.rdto = 2 * 1000;
            }
        }
    }

    /**
     * A nonzero ctop is stored unscaled. Zero picks a default from interaction_type: 0 or 1 gives
     * 2, 2 gives 4, and 3 gives 3. Any other type leaves the previous ctop unchanged.
     */
    public void setCtop(int ctop) {
        if (ctop != 0) {
            this.ctop = ctop;
        } else {
            if (interaction_type == 0 || interaction_type == 1) {
                this.ctop = 2;
            } else if (interaction_type == 2) {
                this.ctop = 4;
            } else if (interaction_type == 3) {
                this.ctop = 3;
            }
        }
    }

    /**
     * Both are in milliseconds, written only through setRqto and setRdto or by direct assignment.
     */
    public long rqto;
    public long rdto;

    public int lg;

    public String lgsrc;

    public Mix mix;

    public JSONObject act_event_content;

}
