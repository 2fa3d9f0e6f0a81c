/*
 * Keeps the settings and the offline cache for ad error reports. A process-wide singleton restores
 * an on/off switch and a set of message filter substrings from shared preferences when it is
 * built, and saveEroSwitch replaces both from a server response and stores them again.
 * serializeJson turns an ErrorInfo into one JSON record unless its message contains a filter
 * string. addEroHistory and getEroCaches store raw report strings in the error_cache table and
 * drain them through the shared DatabaseManager. The static sErrorSwitch is read by
 * ReportErrorProcessor to decide whether a report is sent at all.
 */
package com.zendalia.ssp.base.core.report.error;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportErrorManager {

    private static ReportErrorManager mInstance;
    private DatabaseManager mDBManager;

    private static final String LAST_POST_ERO = "lastPostEro";
    public static final String COLUMN_ERROR_MSG = "error_msg";
    private static final String ERROR_MSG_SWITCH = "error_msg_switch";
    private static final String ERROR_MSG_DATA = "error_msg_data";
    private static final String REPORT_INSTALL_FAILED_LAST_TIME = "report_install_failed_last_time";
    /**
     * Static so ReportErrorProcessor can read it without the instance. It is true until
     * preferences say otherwise, and setErrorSwitch keeps it and the stored value in step.
     */
    static boolean sErrorSwitch = true;
    private static final long POST_ERO_VAL = 30 * 60 * 1000;
    private static final long INSTALL_FAILED_POST_ERO_VAL = 24 * 60 * 60 * 1000L;

    /**
     * Substrings that suppress a report. Only the reference is volatile: setEroMsgSwitch clears
     * and refills this same set in place.
     */
    private volatile Set<String> mEroMsgFilterList = new HashSet<>();

    private ReportErrorManager() {
        sErrorSwitch = Utils.getSp().getBoolean(ERROR_MSG_SWITCH, true);
        mDBManager = DatabaseManager.getInstance();

        try {
            // An empty string means no filter list was ever saved, so the set stays empty. A
            // stored value that does not parse as a JSON array is logged and also leaves the set
            // empty.
            String localEroData = Utils.getSp().getString(ERROR_MSG_DATA, "");
            if (TextUtils.isEmpty(localEroData)) return;
            setEroMsgSwitch(new JSONArray(localEroData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent first calls still build a single instance.
     */
    public synchronized static ReportErrorManager getInstance() {

        if (mInstance == null) {
            mInstance = new ReportErrorManager();
        }

        return mInstance;
    }

    /**
     * 处理错误码之后的操作
     */
    public void reportError(ErrorInfo info , int type, String modular) {
        LogUtils.d("reportError error_msg:" + modular);
    }

    /**
     * 封装 JSON 数据
     */
    private String serializeJson(ErrorInfo info) {

        // Any filter substring found in the message drops the record, and null is returned instead
        // of JSON. For example, the filter "timeout" drops the message "read timeout".
        for (String replaceStr : mEroMsgFilterList){
            if (info.error_msg.contains(replaceStr)){
                LogUtils.w("不发送本次错误信息 信息如下:");
                LogUtils.w("错误码：" + info.error_code + "");
                LogUtils.w("错误信息：" + info.error_msg + "");
                return null;
            }
        }

        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("response_id").value(info.request_id)
                    .key("create_time").value(LogUtils.formatDate(System.currentTimeMillis()))
                    .key("request_time").value(info.requestTime)
                    .key("return_time").value(info.returnTime)
                    .key("connect_type").value("")
                    .key("appId").value(info.app_id)
                    .key("ad_slot_id").value(info.ad_slot_id)
                    .key("ad_type").value(info.adType)
                    .key("ero_code").value(info.error_code)
                    .key("ero_msg").value(info.error_msg)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a build failure the exception text is returned in place of JSON, so this path
            // still yields a non-null string.
            return e.toString();
        }
        return jsonStringer.toString();
    }

    /**
     * 存储错误码是否发送信息
     */
    void saveEroSwitch(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            // The switch is on only when the field "swich" is exactly the string "1". A missing
            // field throws, which skips the steps below and leaves the filters unchanged.
            setErrorSwitch("1".equals(obj.getString("swich")));

            JSONArray jsonArray = obj.getJSONArray("emgSwich");
            // The array is stored before it is applied, so the constructor restores the same
            // filters on the next start.
            Utils.getSp().edit().putString(ERROR_MSG_DATA, jsonArray.toString()).commit();
            setEroMsgSwitch(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setErrorSwitch(boolean bl) {
        // Returns early when the value is unchanged, which avoids a preference write.
        if (sErrorSwitch == bl) return;

        sErrorSwitch = bl;
        Utils.getSp().edit().putBoolean(ERROR_MSG_SWITCH, bl).commit();
    }

    private void setEroMsgSwitch(JSONArray jsonArray) {
        // Cleared first so the new array replaces the old filters instead of merging with them. A
        // null or empty array leaves no filters. If an element cannot be read, the elements before
        // it are kept.
        mEroMsgFilterList.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mEroMsgFilterList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存的所有错误码
     */
    private synchronized Set<String> getEroCaches() {
        // Identical messages collapse into one entry of the set. Reading drains the cache: the
        // rows are deleted right after the read, so a caller that does not resend them loses them.
        // If the query fails, the delete is skipped and whatever was read so far is returned.
        Set<String> eroCaches = new HashSet<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBManager.openDatabase();
            cursor = db.query("error_cache", new String[]{"_id", COLUMN_ERROR_MSG},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    eroCaches.add(cursor.getString(cursor.getColumnIndex(COLUMN_ERROR_MSG)));
                    cursor.moveToNext();
                }
            }
            db.delete("error_cache", null, null);
            return eroCaches;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            mDBManager.closeDatabase();
        }
        return eroCaches;
    }

    /**
     * 将错误码存储到数据库
     */
    void addEroHistory(String errorMsg) {
        // The database is opened before the DatabaseManager class lock is taken. closeDatabase in
        // finally pairs with that open even when the insert fails.
        SQLiteDatabase sqLiteDatabase = mDBManager.openDatabase();
        synchronized (DatabaseManager.class) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_ERROR_MSG, errorMsg);
                sqLiteDatabase.insert("error_cache", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDBManager.closeDatabase();
            }
        }
    }

    public synchronized void reportHisEros(){
    }

    public synchronized void reportInstallFailedErrors(){
    }

    private boolean canReportEro(int errorCode) {
        return errorCode <= 0 && errorCode > -1280;
    }

}
