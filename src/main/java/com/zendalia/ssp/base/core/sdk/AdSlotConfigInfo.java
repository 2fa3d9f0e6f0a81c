package com.zendalia.ssp.base.core.sdk;

public class AdSlotConfigInfo {// 广告位配置信息

    public String adslotId = "";// 展示位id
    public String appId = "";// APPid
    public String dspCode = "";// 投放的DSP
    public String dspAdslotId = "";// DSP该广告对应的id
    public String dspAppId = "";// DSP的APPId
    public String dspAppKey = "";// DSP AppKey
    /**
     * Unlike the other strings this starts as null, not "".
     */
    public String dspAdType;// DSP广告类型
    public String requestid = "";// 相关性的唯一批次号
    /**
     * Defaults to 100 when no ratio is set.
     */
    public int flowRatio = 100;// 分流占比
    public AdSlotConfigInfo bakAdSlotConfigInfo = null;// 当前请求失败以后，备用的广告位配置信息
    public String strBakAdSlotConfigInfo = "";// 当前请求失败以后，备用的广告位配置信息,字符串
    public String imp_ids = "";
    public long reqTime;
    public boolean showAd = true;
}
