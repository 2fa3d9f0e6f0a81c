/*
 * Holds a lazily created, process-wide SQLite helper that stores deep-scan results: media files,
 * photo groups, per-app cache entries with their paths, per-package total sizes, and large files
 * by kind. Any change of schema version, up or down, drops every table, resets matching entries in
 * the "clear_info" preferences, and recreates an empty schema. The static helpers take a database
 * handle, except getAppSize, which uses the singleton's readable database. The size and count
 * helpers check each stored path against the file system, and the size helper also deletes rows
 * whose files are gone. Query failures are logged and yield 0 or an empty list.
 */
package com.talletia.storagecleanup.provider.deep;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.utils.SettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeepClearDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "deep_clear.db";
    /**
     * Raising this number triggers onUpgrade, which discards all stored scan data instead of
     * migrating it.
     */
    private static final int DATABASE_VERSION = 8;

    private static final String TAG = "DeepClearDBHelper";

    private DeepClearDBHelper() {
        // Built on the application object, so the helper is not tied to any shorter-lived context.
        super(MainApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }


    private static DeepClearDBHelper sInstance;

    /**
     * Synchronized so that concurrent first calls still create only one helper.
     */
    public static synchronized DeepClearDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeepClearDBHelper();
        }
        return sInstance;
    }

    public final static String TB_VIDEO = "video";
    private final static String TB_VIDEO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_VIDEO +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " size LONG," +
            " description TEXT," +
            " path TEXT," +
            " date LONG," +
            " url TEXT);";

    public final static String TB_RADIO = "radio";
    private final static String TB_RADIO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_RADIO +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " size LONG," +
            " description TEXT," +
            " path TEXT," +
            " date LONG," +
            " url TEXT);";

    public final static String TB_PHOTO = "photo";
    private final static String TB_PHOTO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_PHOTO +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " size LONG," +
            " is_best INTEGER," +
            " group_id LONG," +
            " path TEXT," +
            " date LONG," +
            " url TEXT," +
            " name TEXT);";

    public final static String TB_PHOTO_GROUP = "photo_group";
    private final static String TB_PHOTO_GROUP_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_PHOTO_GROUP +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT);";


    public final static String TB_APP_CACHE = "app_cache";
    /**
     * One package can own several rows here; getAppCount, getAppCountGreater and getAppTotalSize
     * group or sum them by pkg.
     */
    private final static String TB_APP_CACHE_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_APP_CACHE +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " type INTEGER," +
            " file_type INTEGER," +
            " size LONG," + // app文件总大小
            " pkg TEXT," +
            " groupids TEXT);";


    public final static String TB_APP_CACHE_PATH = "app_cache_path";
    private final static String TB_APP_CACHE_PATH_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_APP_CACHE_PATH +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " cache_id INTEGER," + // 关联的app id
            " size LONG," + // app文件总大小
            " description TEXT," +
            " path TEXT," +
            " modified LONG);";

    public final static String TB_APP_CACHE_TOTAL_SIZE = "app_cache_total_size";
    /**
     * With pkg as the primary key there is one row per package, and setAppCacheTotalSize relies on
     * that to overwrite rather than append. The table has no AUTOINCREMENT, so clearTable's
     * sequence reset matches nothing for it.
     */
    private final static String TB_APP_CACHE_TOTAL_SIZE_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_APP_CACHE_TOTAL_SIZE +
            " ( pkg TEXT PRIMARY KEY," +
            " size LONG);";

    public final static String TB_LARGE_AUDIO = "large_audio";
    private final static String TB_LARGE_AUDIO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_LARGE_AUDIO +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " size LONG," +
            " description TEXT," +
            " date LONG," +
            " url TEXT," +
            " path TEXT);";

    public final static String TB_LARGE_VIDEO = "large_video";
    private final static String TB_LARGE_VIDEO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_LARGE_VIDEO +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " size LONG," +
            " description TEXT," +
            " date LONG," +
            " url TEXT," +
            " path TEXT);";

    public final static String TB_LARGE_IMAGE = "large_image";
    private final static String TB_LARGE_IMAGE_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_LARGE_IMAGE +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " size LONG," +
            " description TEXT," +
            " date LONG," +
            " url TEXT," +
            " path TEXT);";

    public final static String TB_LARGE_OTHER = "large_other";
    private final static String TB_LARGE_OTHER_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_LARGE_OTHER +
            " ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " name TEXT," +
            " size LONG," +
            " description TEXT," +
            " date LONG," +
            " url TEXT," +
            " path TEXT);";


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so on a database that still holds some tables, those
        // are left as they are and only the rest are created.
        db.execSQL(TB_VIDEO_CREATE);
        db.execSQL(TB_RADIO_CREATE);
        db.execSQL(TB_PHOTO_CREATE);
        db.execSQL(TB_PHOTO_GROUP_CREATE);
        db.execSQL(TB_APP_CACHE_CREATE);
        db.execSQL(TB_APP_CACHE_PATH_CREATE);
        db.execSQL(TB_APP_CACHE_TOTAL_SIZE_CREATE);
        db.execSQL(TB_LARGE_AUDIO_CREATE);
        db.execSQL(TB_LARGE_VIDEO_CREATE);
        db.execSQL(TB_LARGE_IMAGE_CREATE);
        db.execSQL(TB_LARGE_OTHER_CREATE);
    }

    private void dropAllTable(SQLiteDatabase db) {
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        // These scan times are set to -1 together with the table drops below. After that, the
        // preferences no longer record a completed scan for data that is being discarded.
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_0", -1);
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_4", -1);
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_5", -1);
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_6", -1);

        resetMediaMetaInfo(sp);

        db.execSQL("DROP TABLE IF EXISTS " + TB_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_RADIO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_PHOTO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_PHOTO_GROUP);
        // Legacy table no longer created, dropped for old databases
        db.execSQL("DROP TABLE IF EXISTS wechat_file");
        db.execSQL("DROP TABLE IF EXISTS " + TB_APP_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_APP_CACHE_PATH);
        db.execSQL("DROP TABLE IF EXISTS " + TB_APP_CACHE_TOTAL_SIZE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_LARGE_AUDIO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_LARGE_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_LARGE_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_LARGE_OTHER);
    }

    private void resetMediaMetaInfo(SharedPreferences sp) {
        // Clears the version markers for the keys ending in 1 to 4. Only dropAllTable calls this,
        // so the markers are reset exactly when the tables are.
        SettingUtils.putStringSetting(sp, "media_provider_data_version_" + 2, "");
        SettingUtils.putStringSetting(sp, "media_provider_data_version_" + 3, "");
        SettingUtils.putStringSetting(sp, "media_provider_data_version_" + 1, "");
        SettingUtils.putStringSetting(sp, "media_provider_data_version_" + 4, "");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Dropping must come first. Because of IF NOT EXISTS, onCreate on its own would keep the
        // old tables with their old columns.
        dropAllTable(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper throws on a version decrease; here a downgrade
        // is handled the same way as an upgrade.
        dropAllTable(db);
        onCreate(db);
    }

    public static void clearTable(SQLiteDatabase db, String tableName) {
        // Deletes every row. The update that follows resets the AUTOINCREMENT counter, so new rows
        // start again from _id 1.
        db.execSQL("DELETE FROM " + tableName);
        // For a table without AUTOINCREMENT, no sqlite_sequence row matches and this update
        // changes nothing.
        db.execSQL("update sqlite_sequence set seq=0 where name=" + "'" + tableName + "'");
    }

    public static void setAppCacheTotalSize(SQLiteDatabase db, String pkg, long totalSize) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("size", totalSize);
            cv.put("pkg", pkg);
            // replace works as INSERT OR REPLACE on the pkg key. Storing 100 and then 250 for one
            // package leaves a single row holding 250.
            db.replace(TB_APP_CACHE_TOTAL_SIZE, "pkg", cv);
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the size was stored.
            Log.e(TAG, "", e);
        }
    }

    public static long getAppSize(String pkg) {
        Cursor cursor = null;
        try {
            cursor = DeepClearDBHelper.getInstance().getReadableDatabase().query(DeepClearDBHelper.TB_APP_CACHE_TOTAL_SIZE,
                    null, "pkg" + "=?", new String[]{pkg}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizePosition = cursor.getColumnIndexOrThrow("size");
                // Only the first row is read; since pkg is the primary key, at most one row can
                // match.
                return cursor.getLong(sizePosition);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Returns 0 both when the package has no row and when the query fails. Neither case can be
        // told apart from a stored size of 0.
        return 0;
    }

    public static List<String> getAppPkgList(SQLiteDatabase db) {
        List<String> pkgList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Lists every package that has a stored total, in cursor order. An empty table or a
            // failed query gives an empty list.
            cursor = db.query(DeepClearDBHelper.TB_APP_CACHE_TOTAL_SIZE,
                    null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int pkgPosition = cursor.getColumnIndexOrThrow("pkg");
                do {
                    String pkg = cursor.getString(pkgPosition);
                    pkgList.add(pkg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return pkgList;
    }


    /**
     * Sums size over rows whose path still exists as a file. Rows with an empty or null path are
     * skipped and kept. Example: rows of 10, 20 and 30 where the 20-byte file is missing return
     * 40, and that row is deleted.
     */
    public static long getCrashTotalSize(SQLiteDatabase db, String tbName) {
        long size = 0;
        Cursor cursor = null;
        // Missing paths are gathered here and deleted only after the cursor loop has finished, not
        // while iterating over it.
        ArrayList<String> notExistPathList = new ArrayList<>();
        try {
            cursor = db.query(tbName, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int pathPosition = cursor.getColumnIndexOrThrow("path");
                int sizePosition = cursor.getColumnIndexOrThrow("size");
                do {
                    String path = cursor.getString(pathPosition);
                    long sizeTmp = cursor.getLong(sizePosition);
                    if (!TextUtils.isEmpty(path)) {
                        if (new File(path).exists()) {
                            size += sizeTmp;
                        } else {
                            // 文件不存在，不应该占用空间
                            notExistPathList.add(path);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // 删除存在于数据库里但是在文件系统中却找不到的文件
            deleteNotExistFiles(db, tbName, notExistPathList);
        } catch (Exception e) {
            // If an error occurs inside the loop, the deletion is skipped and the partial sum
            // gathered so far is returned.
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return size;
    }


    /*获取数量*/
    public static int getCrashTotalCount(SQLiteDatabase db, String tbName) {
        // Counts rows whose path exists on disk. Unlike getCrashTotalSize, it leaves rows for
        // missing files in place, so it never changes the table.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(tbName, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int pathPosition = cursor.getColumnIndexOrThrow("path");
                do {
                    String path = cursor.getString(pathPosition);
                    if (!TextUtils.isEmpty(path)) {
                        if (new File(path).exists()) {
                            count++;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }


    /**
     * Removes every row whose path matches exactly, so a path stored twice goes in one delete and
     * a repeated entry in pathList then deletes 0 rows. An exception stops the loop and leaves the
     * later paths in the table.
     */
    public static void deleteNotExistFiles(SQLiteDatabase db, String tbName, ArrayList<String> pathList) {
        try {
            for (String path : pathList) {
                int delete = db.delete(tbName, "path" + "=?", new String[]{path});
                Log.e(TAG, "delete path-->" + path);
                Log.e(TAG, "delete-->" + delete);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public static int getAppCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The inner query yields one row per package, so the outer count(*) is the number of
            // distinct packages, not of rows. Two hard-coded packages are excluded here and in the
            // two queries below.
            cursor = db.rawQuery("select count(*) from (select count(" + "size" + ") from " + TB_APP_CACHE
                    + " where " + "pkg" + " not in ('com.tencent.mm','com.tencent.mobileqq') group by " + "pkg" + ") ", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    public static int getAppCountGreater(SQLiteDatabase db, long minSize) {
        Cursor cursor = null;
        try {
            // Sums each package's sizes, then counts the packages whose sum is strictly greater
            // than minSize. Rows of 30 and 50 for one package give 80, which is counted for a
            // minSize of 60 but not of 80. The ORDER BY does not change the count.
            cursor = db.rawQuery("select count(*) from (select sum(" + "size" + ") as pkg_size" + "," + "pkg" +
                    " from " + TB_APP_CACHE + "  where " + "pkg" + " not in ('com.tencent.mm','com.tencent.mobileqq') " +
                    " group by " + "pkg" + " order by pkg_size desc) " +
                    " where  pkg_size>" + minSize + ";", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    public static long getAppTotalSize(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Adds up the rows outside the two excluded packages and reads the result from the
            // single aggregate row.
            cursor = db.rawQuery("select sum(" + "size" + ") from " + TB_APP_CACHE
                    + " where " + "pkg" + " not in ('com.tencent.mm','com.tencent.mobileqq');", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }
}
