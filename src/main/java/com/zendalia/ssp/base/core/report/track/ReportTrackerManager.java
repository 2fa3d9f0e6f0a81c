/*
 * Stores tracking URLs in the SQLite trackers table and starts ReportTrackerProcessor runs that
 * send them, either live from callers or replayed from the table. A live run inserts each URL
 * before sending it and deletes the row once that send gets an HTTP code below 300. After its last
 * request it calls reportTrackerCache, which reads rows untouched for at least ten seconds and
 * resends them without inserting them again. All database access here synchronizes on
 * DatabaseManager.class and pairs each openDatabase with closeDatabase, so reads, stamps, inserts
 * and deletes from different request threads do not interleave.
 */
package com.zendalia.ssp.base.core.report.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.report.db.DatabaseManager;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ReportTrackerManager {

    private long mReportCacheTime = 0;
    private static ReportTrackerManager mInstance;
    /**
     * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static long EXPIRATION_TIME = 1000 * 60 * 60 * 24; // ms * s * m * h ， 一天
    private DatabaseManager dManager;
    private List<Long> mIds;

    /**
     * trackers table 表字段:
     */
    public static final String TABLE = "trackers";
    public static final String COLUMN_TRACK_URL = "url";
    public static final String COLUMN_TRACK_TIME = "last_request_time";

    private ReportTrackerManager() {
        mIds = new Vector<Long>();
        dManager = DatabaseManager.getInstance();
    }

    /**
     * Lazily creates the single shared instance; synchronized so two first callers cannot build
     * two managers.
     */
    public synchronized static ReportTrackerManager getInstance() {
        if (mInstance == null) {
            mInstance = new ReportTrackerManager();
        }
        return mInstance;
    }

    public void reportTrack(Set<String> track,String adSource) {
        if (track.isEmpty()) {
            LogUtils.w("没有错误监播历史");
            return;
        }
        LogUtils.e("reportTrack");
        // Only the exact source string "adhub" sets the task's adhub flag; any other value,
        // including null, clears it.
        ReportTrackerProcessor processor = new ReportTrackerProcessor(track, null, false,"adhub".equals(adSource) ? true: false);
        processor.process();
    }

    public void reportTrack(int type, TrackerTaskListener listener, Set<String> track,String adSource) {
        // Only type 0 keeps the listener; any other type falls through to the listener-less
        // overload, which also skips an empty set.
        if (type == 0) {
            ReportTrackerProcessor processor = new ReportTrackerProcessor(track, listener, false,"adhub".equals(adSource) ? true: false);
            processor.process();
            return;
        }
        reportTrack(track, adSource);
    }

    /**
     * 上报展示曝光错误监播
     */
    public void reportImpErrorTrack(String url,int errCode,String errMsg,String srcType){
        LogUtils.i("reportImpErrorTrack url:"+url+",errCode:"+errCode+",errorMsg:"+errMsg);
        if(TextUtils.isEmpty(url)) {
            return;
        }
        //{ERROR_CODE} :错误码
        //{ERROR_TIME} :发生时间戳
        //{ERROR_MESSAGE} :错误信息
        try{
            // The chain is assigned only after every replace succeeds, so if any step throws, for
            // example on a null errMsg or srcType, url keeps all its placeholders and is still
            // sent.
            url = url.replace("{ERROR_CODE}", "" + errCode)
                    .replace("{ERROR_TIME}", "" + System.currentTimeMillis())
                    .replace("{ERROR_MESSAGE}", URLEncoder.encode(errMsg, "UTF-8"))
                    .replace("{EXTRA_JSON}", srcType);
        }catch (Exception e){
            e.printStackTrace();
        }
        HashSet track = new HashSet(Arrays.asList(new String[]{url}));
        ReportTrackerProcessor processor = new ReportTrackerProcessor(track, null, false);
        processor.process();
    }

    /**
     * Lets a caller override the request type and body, for example a POST with an entity; null
     * for either keeps the task default of GET and an empty body, and gzip is always switched off.
     */
    public void reportTrack(Set<String> track, AbsNetTask.ReqType reqType, byte[] entity) {
        if (track.isEmpty()) {
            LogUtils.w("没有错误监播历史");
        } else {
            ReportTrackerProcessor processor = new ReportTrackerProcessor(track, null, false);
            if (reqType != null) {
                processor.setReqType(reqType);
            }
            if (entity != null) {
                processor.setEntity(entity);
            }
            processor.setIsGzip(false);
            processor.process();
        }
    }

    public synchronized void reportErrorCache() {
        reportTrackerCache();
    }

    /**
     * 上报数据库中缓存的历史监播
     **/
     synchronized void reportTrackerCache() {
        Set<DnsBean> tracks = getTrackerCaches();
        // isAdd is false so cached rows are not inserted again, and isReportHistory is true so
        // this run does not call back into this method after its last request.
        ReportTrackerProcessor reportAdErrorProcessor = new ReportTrackerProcessor(false, tracks, null, true);
        reportAdErrorProcessor.process();
    }

    /**
     * 读取并更新缓存
     */
    private Set<DnsBean> getTrackerCaches() {
        Set<DnsBean> set = new HashSet<>();
        long now = System.currentTimeMillis();
        // Rows stamped at least ten seconds ago qualify, oldest first; with now = 100000 a row at
        // 90000 is taken and one at 95000 is skipped.
        long expireTime = now - 10 * 1000;
        synchronized (DatabaseManager.class) {
            Cursor cr = null;
            try {
                cr = dManager.openDatabase().query(TABLE, new String[]{BaseColumns._ID, COLUMN_TRACK_URL}, COLUMN_TRACK_TIME + " <= ?", new String[]{expireTime + ""}, null, null, COLUMN_TRACK_TIME);
                if (cr.moveToFirst()) {
                    do {
                        long id = cr.getInt(cr.getColumnIndex(BaseColumns._ID));
                        // Stamping each selected row with now keeps another cache pass in the next
                        // ten seconds from resending it; the nested lock on DatabaseManager.class
                        // is reentrant for this thread.
                        updateTrackCache(id, now);
                        DnsBean dnsBean = new DnsBean();
                        dnsBean.id = id;
                        dnsBean.url = cr.getString(cr.getColumnIndex(COLUMN_TRACK_URL));
                        set.add(dnsBean);
                    } while (cr.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(cr);
                dManager.closeDatabase();
            }

        }
        return set;
    }

    /**
     * 更新某个监播 访问时间
     *
     * @param id
     * @param time
     */
    void updateTrackCache(long id, long time) {
        synchronized (DatabaseManager.class) {
            SQLiteDatabase db = null;
            try {
                // A negative id, as addTracker returns for an empty URL or a failed insert, has no
                // row to touch.
                if (id < 0) {
                    LogUtils.w("监播为空");
                    return;
                }
                db = dManager.openDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMN_TRACK_TIME, time);
                db.update(TABLE, values, BaseColumns._ID + " =?", new String[]{id + ""});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    dManager.closeDatabase();
                }
            }
        }
    }

    /**
     * Removes a row once its URL was sent with an HTTP code below 300; the same negative-id guard
     * applies.
     */
    void deletebyId(long id) {
        synchronized (DatabaseManager.class) {
            LogUtils.e("  deletebyId id begin：" + id);
            SQLiteDatabase db = null;
            try {
                if (id < 0) {
                    LogUtils.w("监播为空");
                    return;
                }
                db = dManager.openDatabase();
                db.delete(TABLE, BaseColumns._ID + " =?", new String[]{id + ""});
                LogUtils.e("  deletebyId id end：" + id);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    dManager.closeDatabase();
                }
            }
        }
    }

    /**
     * 添加单个历史监播
     *
     * @param url
     */
    long addTracker(String url) {
        // Inserts the URL stamped with the current time inside a transaction and returns the new
        // row id, or -1 when the URL is empty or the insert fails.
        synchronized (DatabaseManager.class) {
            SQLiteDatabase db = null;
            long position = -1;
            try {
                if (TextUtils.isEmpty(url)) {
                    LogUtils.w("监播为空");
                    return position;
                }
                long nowTime = System.currentTimeMillis();
                db = dManager.openDatabase();
                db.beginTransaction();
                LogUtils.d("addTracker track  : " + url);
                ContentValues values = new ContentValues();
                values.put(COLUMN_TRACK_URL, url);
                values.put(COLUMN_TRACK_TIME, nowTime);
                position = db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The transaction is ended whenever it was begun, even after an exception, and
                    // a failure while ending it is ignored so the database still gets closed.
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                } catch (Exception e) {
                }
                if (db != null) {
                    dManager.closeDatabase();
                }
            }
            return position;
        }
    }

}
