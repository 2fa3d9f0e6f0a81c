/*
 * Keeps one process-wide map from host keys to lists of IP strings. requestIp starts a
 * RequestIpProcessor, and that processor passes JSON mapping text to setHostData, which fills the
 * map that getIpList reads.
 */
package com.zendalia.ssp.base.core.request.host;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分流IP对外代理类
 */
public class RequestIpManager {
    private static RequestIpManager mInstance;
    private Map<String, ArrayList<String>> mHostMap = new HashMap<String, ArrayList<String>>();
    /**
     * The first requestIp call sets this flag, and no shown code clears it, so later calls return
     * without creating another processor.
     */
    boolean mIsReqIp = false;

    /**
     * 86,400 × 1,000 = 86,400,000 ms, computed in int range and stored as a long.
     */
    static final long HOST_DEFAULT_INTERVAL = 86400 * 1000;

    /**
     * Preference keys shared with RequestIpProcessor: the refresh interval in ms, the time in ms
     * of the last parsed response, and the mapping JSON text.
     */
    static final String HOST_INTERVAL = "host_interval";
    static final String HOST_LAST_REQUEST = "host_last_request";
    static final String HOST_KEY = "host_key";


    private RequestIpManager() {

    }

    public static synchronized RequestIpManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestIpManager();
        }

        return mInstance;
    }

    /**
     * 申请IP
     */
    public synchronized void requestIp() {
        if (mIsReqIp) {
            return;
        }
        mIsReqIp = true;
        new RequestIpProcessor().process();
    }

    /**
     * 设置host map 数据
     */
    void setHostData(String hostData) {
        // Null or empty text leaves the map unchanged.
        if (TextUtils.isEmpty(hostData)) {
            return;
        }
        try {
            // host: {"host": ["ip", ...]}
            JSONObject object = new JSONObject(hostData);
            Iterator<String> its = object.keys();

            while (its.hasNext()) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String key = its.next();
                JSONArray jsonArray = object.getJSONArray(key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
                // Each key replaces its earlier list, and the map is never cleared, so keys
                // missing from this text keep their old lists.
                mHostMap.put(key, arrayList);

            }
        } catch (JSONException e) {
            // Malformed text or a non-array value stops parsing at that key, and keys put before
            // the error stay in the map.
            e.printStackTrace();
        }
    }

    /**
     * 通过hostKey 获取对应的分流数据
     */
    public ArrayList<String> getIpList(String hostKey) {
        // Returns null for a key that has not been loaded.
        return mHostMap.get(hostKey);
    }

}
