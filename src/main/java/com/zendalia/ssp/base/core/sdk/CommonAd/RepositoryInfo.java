/*
 * Plain data holder for one downloadable-app ad entry: its identity, package and version details,
 * APK location, checksum and size, developer, and several arrays of tracker URLs, each reached
 * through a getter and setter pair. Nothing here parses or validates values; whatever fills the
 * object sets each field directly, and the raw source text can be kept alongside it in json.
 * toString prints only scalar fields, so the tracker arrays, extend, act_event_content, requestId
 * and json never appear in its output.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import org.json.JSONObject;

public class RepositoryInfo {
    /**
     * Raw text stored as given by setJson; no other field in this class is derived from it.
     */
    private String json;
    private int id;
    private String app_source;
    private String package_name;
    private String app_name;
    private String apk_url;
    private String version_name;
    /**
     * version_code and apk_size stay 0 until set, so 0 cannot be told apart from an unset value.
     */
    private int version_code;
    private String apk_md5;
    private long apk_size;
    private String developer;
    /**
     * Each tracker array is stored and returned by reference, so changing an element after
     * setImptrackers or getImptrackers changes what this object holds. The same holds for
     * clktrackers, dwnlst, dwnltrackers and intltrackers, and each stays null until set.
     */
    private String[] imptrackers;
    private String[] clktrackers;
    private String[] dwnlst;
    private String[] dwnltrackers;
    private String extend;
    /**
     * reqId and requestId are independent fields with separate setters; setting one leaves the
     * other untouched, and toString shows only reqId.
     */
    private String reqId;
    /**
     * Kept as the org.json object itself, written through setActEventContent and read back through
     * getActEventcontent.
     */
    private JSONObject act_event_content;
    private String requestId;
    private String[] intltrackers;

    public String getReqId() {
        return reqId;
    }

    public String[] getIntltrackers() {
        return intltrackers;
    }

    public void setIntltrackers(String[] intltrackers) {
        this.intltrackers = intltrackers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp_source() {
        return app_source;
    }

    public void setApp_source(String app_source) {
        this.app_source = app_source;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getApk_md5() {
        return apk_md5;
    }

    public void setApk_md5(String apk_md5) {
        this.apk_md5 = apk_md5;
    }

    public long getApk_size() {
        return apk_size;
    }

    public void setApk_size(long apk_size) {
        this.apk_size = apk_size;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String[] getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(String[] imptrackers) {
        this.imptrackers = imptrackers;
    }

    public String[] getClktrackers() {
        return clktrackers;
    }

    public void setClktrackers(String[] clktrackers) {
        this.clktrackers = clktrackers;
    }

    public String[] getDwnlst() {
        return dwnlst;
    }

    public void setDwnlst(String[] dwnlst) {
        this.dwnlst = dwnlst;
    }

    public String[] getDwnltrackers() {
        return dwnltrackers;
    }

    public void setDwnltrackers(String[] dwnltrackers) {
        this.dwnltrackers = dwnltrackers;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        // Values are joined as name:value pairs with commas and no escaping; unset strings print
        // as null and unset numbers as 0, e.g. "id:0,app_source:null,...".
        return "id:" + id + ",app_source:" + app_source + ",package_name:" + package_name
                + ",app_name:" + app_name+",apk_url:" + apk_url + ",version_name:" + version_name
                +",version_code:" + version_code+",apk_md5:" + apk_md5 + ",apk_size:" + apk_size
                +",reqId:" + reqId+",developer:" + developer;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public JSONObject getActEventcontent() {
        return act_event_content;
    }

    public void setActEventContent(JSONObject act_event_content) {
        this.act_event_content = act_event_content;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String request_id) {
        this.requestId = request_id;
    }
}
