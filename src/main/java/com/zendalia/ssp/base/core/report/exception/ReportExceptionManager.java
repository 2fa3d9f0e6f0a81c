/*
 * Captures uncaught crashes that involve the host app's package and queues them for upload. Once
 * initExceptionHandler installs the singleton as the default handler, uncaughtException turns the
 * stack trace and its causes into text. It skips traces that do not name the package or that equal
 * the last one seen, and stores the rest as JSON rows in exception_cache. The previous default
 * handler, if there was one, is called on every path, so normal crash handling still runs.
 * reportException starts a processor whose task reads the cache through getExceptionCaches, and a
 * successful upload clears it through removeExceptionCaches.
 */
package com.zendalia.ssp.base.core.report.exception;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.schedule.TaskManager;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReportExceptionManager implements Thread.UncaughtExceptionHandler {

    public static final String COLUMN_EXCEPTION_MSG = "exception_msg";
    public static final String IS_REPORT_CRASH_LOG_SWITCH = "is_report_crash_log_switch";
    /**
     * 24 hours in milliseconds: 24*60*60*1000 = 86,400,000. The cast applies to the first factor,
     * so the whole product is computed as a long.
     */
    static final long REPORT_EXCEPTION_INTERVAL = (long) 24 * 60 * 60 * 1000;
    static final String REPORT_EXCEPTION_LAST_TIME = "report_exception_last_time";
    private static ReportExceptionManager mInstance;
    /**
     * The handler that was the default before this one. It stays null until initExceptionHandler
     * runs.
     */
    private Thread.UncaughtExceptionHandler mExceptionHandler;
    /**
     * The last trace that was stored, compared by its full text so an exact repeat is dropped.
     */
    private String mCrashLog = "";
    private DatabaseManager mDBManager;
    /**
     * Handed to each ReportExceptionProcessor that reportException creates.
     */
    private volatile TaskManager mTaskManager;

    private ReportExceptionManager() {
        mDBManager = DatabaseManager.getInstance();
        mTaskManager = new TaskManager();
    }

    public synchronized static ReportExceptionManager getInstance() {
        if (mInstance == null) {
            mInstance = new ReportExceptionManager();
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String threadLog = readCrashInfo(ex);
            LogUtils.d("threadLog:" + threadLog);
            // Traces that never mention the app's package name go straight to the previous handler
            // without being stored, for example a crash wholly inside platform code.
            if (!threadLog.contains(Utils.getPkgName())) {
                if (mExceptionHandler != null)
                    mExceptionHandler.uncaughtException(thread, ex);
                return;
            }
            if (mCrashLog.equals(threadLog)) {
                LogUtils.w("重复捕获相同LOG,中断上报");
                if (mExceptionHandler != null)
                    mExceptionHandler.uncaughtException(thread, ex);
                return;
            } else {
                mCrashLog = threadLog;
            }
            String jsonData = createJson(threadLog);
            // The record is written before the previous handler runs, because the default handler
            // usually ends the process.
            saveExceptionInfo(jsonData);
            if (mExceptionHandler != null)
                mExceptionHandler.uncaughtException(thread, ex);
            return;

        } catch (Exception e) {
            // A failure while building or storing the record still reaches the previous handler,
            // so the crash is not swallowed.
            if (mExceptionHandler != null)
                mExceptionHandler.uncaughtException(thread, ex);
        }
    }

    public void initExceptionHandler() {
        // Call this on the instance from getInstance, since mInstance is the object that gets
        // installed.
        mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mInstance);
    }

    public String readCrashInfo(Throwable ex) {
        StringBuilder strPrint = new StringBuilder();
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed again in full after the main trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        strPrint.append(info.toString());
        FileUtils.close(printWriter);
        return strPrint.toString();
    }

    private String createJson(String throwableStr) {
        JSONStringer jsonStringer = new JSONStringer();
        try {

            // Unknown fields are sent as empty strings, so every record carries the same set of
            // keys.
            jsonStringer.object()
                    .key("svr").value(Config.SDK_VERSION)
                    .key("device").value("")
                    .key("cuid").value(Config.getCuid())
                    .key("client_id").value("")
                    .key("device_id").value(Config.getUniqueId())
                    .key("app_id").value(Config.mAppId)
                    .key("ovr").value("")
                    .key("info_ms").value("")
                    .key("net_type").value("")
                    .key("sn").value(Config.SDK_NAME)
                    .key("os_level").value("")
                    .key("channel_id").value(Config.SDK_CHANNEL)
                    .key("error_info").value(throwableStr)
                    .key("current_time").value(System.currentTimeMillis())
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }

    /**
     * Holds this manager's lock and then the DatabaseManager class lock, the same class lock that
     * addEroHistory takes.
     */
    private synchronized void saveExceptionInfo(String jsonData) {
        SQLiteDatabase db = mDBManager.openDatabase();
        synchronized (DatabaseManager.class) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_EXCEPTION_MSG, jsonData);
                db.insert("exception_cache", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDBManager.closeDatabase();
            }
        }
    }

    synchronized Map<String, String> getExceptionCaches() {
        // Keyed by row _id, so every row is kept even when two records have the same text. Reading
        // leaves the table intact; removal is a separate step taken after a successful upload.
        Map<String, String> caches = new HashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = mDBManager.openDatabase();
            cursor = sqLiteDatabase.query("exception_cache", new String[]{"_id", COLUMN_EXCEPTION_MSG},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position: 0 is _id and 1 is exception_msg, matching the
                    // projection order above.
                    caches.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // read failures yield whatever was collected so far
        } finally {
            FileUtils.close(cursor);
            mDBManager.closeDatabase();
        }
        return caches;
    }

    synchronized void removeExceptionCaches() {
        try {
            SQLiteDatabase db = mDBManager.openDatabase();
            // Deletes every row in exception_cache, with no condition.
            db.delete("exception_cache", null, null);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDBManager.closeDatabase();
        }
    }

    public void reportException() {
        // A new processor is created on each call, and its process method decides whether anything
        // is sent.
        ReportExceptionProcessor processor = new ReportExceptionProcessor();
        processor.setNetTaskManager(mTaskManager);
        processor.process();
    }
}
