/*
 * Serializes access to the download database through one process-wide instance whose connection is
 * reference-counted: each openDatabase must be paired with one closeDatabase, and the connection
 * closes only when the last user releases it. Row operations open the database, run inside a
 * transaction, and in finally end the transaction and release their reference. delete removes a
 * download's row and its saved file, update and deleteTracker rewrite columns of the row keyed by
 * the item's URL, and the install-failure methods count failures and later report them as JSON,
 * clearing the table once reported.
 */
package com.zendalia.ssp.base.core.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONStringer;

public class DownloadDBManager {

    private SQLiteDatabase mDatabase;
    private SQLiteOpenHelper mDatabaseHelper;
    private static DownloadDBManager mInstance;
    private DownloadDBManager(Context context) {
        mDatabaseHelper = new DownloadDBHelper(context);
    }
    /**
     * The context passed on the first call builds the helper; contexts passed on later calls are
     * ignored.
     */
    public static synchronized DownloadDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadDBManager(context);
        }
        return mInstance;
    }

    public synchronized void add(DownloadItem item) throws Exception {
    }
    /**
     * Counts current users of mDatabase; open and close are both synchronized, so the count check
     * and the actual open or close happen together.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private synchronized SQLiteDatabase openDatabase() {
        // Only the step from 0 to 1 opens the connection. For example, two overlapping callers
        // raise the count to 2; the first close drops it to 1 and leaves the connection open, and
        // the second brings it to 0 and closes it.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }
    private synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }


    public synchronized ArrayList<DownloadItem> query() {
        ArrayList<DownloadItem> items = new ArrayList<>();
        return items;
    }

    public synchronized void delete(DownloadItem item) {
        if (item == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            // Removes the row whose primary key is the item's URL; a missing row is not an error.
            db.delete(DownloadDBHelper.TABLE_NAME, DownloadDBHelper.FILE_DOWN_URL + " = ? ", new String[]{item.getDownLoadUrl()});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // beginTransaction may have thrown, so endTransaction runs only when a transaction
                // is open; without setTransactionSuccessful it rolls back.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }

        // The saved file is deleted even when the database step threw, because that exception was
        // caught above.
        File instalFile= new File(item.getSavePath());

        if (instalFile.exists()) {

            if (instalFile.delete()){
                LogUtils.d("安装包成功删除");
            }else {
                LogUtils.d("安装包删除失败");
            }
        }

    }


    public synchronized void update(DownloadItem item) {
        if (item == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DownloadDBHelper.DOWNLOADED_TRACKER,item.getDownloadedTracker());
            values.put(DownloadDBHelper.INSTALLED_TRACKER,item.getInstalledTracker());
            values.put(DownloadDBHelper.OPEN_TRACKER,item.getOpenTracker());
            values.put(DownloadDBHelper.DEEP_LINK_TRACKER,item.getDeepLinkTracker());
            values.put(DownloadDBHelper.DEEP_LINK_PATH,item.getDeepLink());
            values.put(DownloadDBHelper.CLICK_TRACKER,item.getClickTracker());
            // file_state is written only for FINISH and INSTALLED, so transient states such as
            // PAUSE (3) or ERROR (8) leave the stored state as it was.
            if(item.getCurrentState() == DownloadItem.STATE_INSTALLED || item.getCurrentState() == DownloadItem.STATE_FINISH){
                values.put(DownloadDBHelper.FILE_STATE, item.getCurrentState());
            }
            values.put(DownloadDBHelper.E_TAG, item.geteTag());
            values.put(DownloadDBHelper.FILE_SIZE, item.getCurrentFileSize());
            values.put(DownloadDBHelper.NET_TYPE, item.getNetType());

            // Changes only an existing row with this URL; if there is none, nothing is written.
            db.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.FILE_DOWN_URL + " = ? " , new String[]{item.getDownLoadUrl()});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }
    }


    public void deleteTracker(DownloadItem item, String key){
        if (item == null) {
            return;
        }
        // Clears the matching in-memory field first so the item and the row agree; the key also
        // serves directly as the column name below.
        switch (key) {
            case DownloadDBHelper.DOWNLOADED_TRACKER:
                item.setDownloadedTracker("");
                break;
            case DownloadDBHelper.INSTALLED_TRACKER:
                item.setInstalledTracker("");
                break;
            case DownloadDBHelper.DEEP_LINK_TRACKER:
                item.setDeepLinkTracker("");
                break;
            case DownloadDBHelper.OPEN_TRACKER:
                item.setOpenTracker("");
                break;
            case DownloadDBHelper.CLICK_TRACKER:
                item.setClickTracker("");
                break;
            default:break;
        }
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // A key that is not a column of download_info makes this update throw; the catch
            // prints it, the transaction rolls back and the row is unchanged.
            values.put(key, "");
            db.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.FILE_DOWN_URL + " = ? " , new String[]{item.getDownLoadUrl()});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }
    }


    public void recordInstallFailedInfo(String appName, String packageName) throws Exception {
        try {
            // Exceptions from the SQL reach the caller, but finally still releases the reference
            // taken by openDatabase.
            openDatabase().execSQL(DownloadDBHelper.ADD_INSTALL_FAILED_INFO, new Object[]{appName , packageName});
        } finally {
            closeDatabase();
        }
    }

    public String getInstallFailedInfo() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(
                DownloadDBHelper.INSTALL_FAILED_TABLE_NAME,
                new String[]{DownloadDBHelper.APP_NAME, DownloadDBHelper.APP_PACKAGE_NAME, DownloadDBHelper.COUNT},
                null, null, null, null, null);
        if (cursor == null) {
            return "";
        }
        int count = 0;
        JSONStringer js = null;
        try {
            if (cursor.moveToFirst()) {
                js = new JSONStringer();
                js.object();
                js.key("apps").array();
                // Each row adds an object to the apps array and its count to the running total;
                // for example, rows with counts 2 and 1 give a top-level count of 3.
                do {
                    js.object()
                            .key("app_name").value(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.APP_NAME)))
                            .key("app_package_name").value(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.APP_PACKAGE_NAME)))
                            .key("count");
                    int c = cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.COUNT));
                    js.value(c)
                            .endObject();
                    count += c;
                } while (cursor.moveToNext());
                js.endArray();
                js.key("count").value(count)
                        .key("ero_code").value(-10);
                js.endObject();
                // Rows are deleted only after the JSON has been built, so each recorded failure is
                // reported once.
                db.delete(DownloadDBHelper.INSTALL_FAILED_TABLE_NAME, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            closeDatabase();
        }
        // An empty table leaves js null, so the result is null rather than an empty string.
        return js == null ? null : js.toString();
    }
}
