/*
 * Stores and reads the cleanup feature's persistent data in one SQLite database: a user white list
 * of trash entries, the last scan's trash entities with their file paths, per-package system cache
 * sizes, package-to-name pairs and a log of cleaned sizes. Every public operation goes through the
 * lazily created singleton helper. Writes are wrapped by beginWriteClearDB and endWriteClearDB,
 * which always commits. White list rows are reduced to integer keys by WhiteTrash.calcHashCode,
 * and both filterTrashHolderByWhite and getTrashHolder drop any entity whose key is in that set.
 * Reading cached trash also prunes path and cache rows whose files no longer exist.
 */
package com.talletia.storagecleanup.provider.clear;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder;
import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.notusedapp.InstalledPackages;
import com.talletia.storagecleanup.setting.AutoCleanLog;
import com.talletia.storagecleanup.utils.SettingUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQLiteOpenHelper subclass that owns the schema and upgrade chain, with static helpers that fetch
 * the shared instance themselves, so callers never pass a database handle except to clearTable.
 */
public class ClearDBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "ClearDBHelper";

    /**
     * Created on first getInstance call and kept for the process lifetime; all static helpers
     * below reach the database through it.
     */
    private static ClearDBHelper sInstance;


    private static final String DATABASE_NAME = "clear.db";

    /**
     * Raising this requires a matching case in onUpgrade, since the switch there only handles old
     * versions 1 to 6 and does nothing for any other value.
     */
    private static final int DATABASE_VERSION = 7;

    private static final int LAST_DATABASE_VERSION = 6;


    // app cache
    public static final String TB_APP_SYSTEM_CACHE = "app_system_cache";

    // trash cache
    public static final String TB_TRASH_CACHE = "trash_cache";

    /**
     * Child table of trash_cache: one row per file path, linked to its parent row by cache_id, so
     * one cached entity can own many paths.
     */
    public static final String TB_TRASH_CACHE_PATH = "trash_cache_path";

    // trash white list
    public static final String TB_TRASH_WHITE_LIST = "trash_white_list";

    public static final String TB_APP_NAME = "app_name";

    public static final String TB_CLEAN_LOG = "clean_log";


    /**
     * White list schema; rows are never matched by SQL lookups, only turned into hash keys in
     * getWhiteSet, so the columns need no indexes or unique constraints.
     */
    private static final String TRASH_WHITE_LIST_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_TRASH_WHITE_LIST + " ( "
                    + WhiteTrash.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + WhiteTrash.KEY_PACKAGE + " TEXT, "
                    + WhiteTrash.KEY_TYPE + " INTEGER, "
                    + WhiteTrash.KEY_NAME + " TEXT, "
                    + WhiteTrash.KEY_DESCRIPTION + " TEXT);";


    /**
     * One row per cached trash entity from the last scan; name holds the entity description, or
     * the app name for APK entries, as written by insertToDB.
     */
    private static final String TRASH_CACHE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_TRASH_CACHE + " ( "
                    + TrashCache._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TrashCache.KEY_NAME + " TEXT, "
                    + TrashCache.KEY_TYPE + " INTEGER, "
                    + TrashCache.KEY_FILE_TYPE + " INTEGER, "
                    + TrashCache.KEY_SIZE + " LONG, "
                    + TrashCache.KEY_PKG + " TEXT, "
                    + TrashCache.KEY_GROUPIDS + " TEXT);";


    /**
     * The size column reuses the TrashCache.KEY_SIZE string, which is the same "size" name as
     * TrashCachePath.KEY_SIZE; insertPathToDB never fills it, so it stays null.
     */
    private static final String TRASH_CACHE_PATH_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_TRASH_CACHE_PATH + " ( "
                    + TrashCachePath._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TrashCachePath.KEY_CACHE_ID + " INTEGER, "
                    + TrashCache.KEY_SIZE + " LONG, "
                    + TrashCachePath.KEY_DESCRIPTION + " TEXT, "
                    + TrashCachePath.KEY_PATH + " TEXT);";

    private static final String APP_SYSTEM_CACHE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_APP_SYSTEM_CACHE + " ( "
                    + TrashCache._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TrashCache.KEY_SIZE + " LONG, "
                    + TrashCache.KEY_PKG + " TEXT);";

    /**
     * Package name is the primary key, so SQLiteDatabase.replace in insertAppNameToDB overwrites
     * an existing row instead of adding a second one.
     */
    private static final String APP_NAME_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_APP_NAME + " ( "
                    + TrashCache.KEY_PKG + " TEXT PRIMARY KEY, "
                    + WhiteTrash.KEY_NAME + " TEXT);";

    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT means SQLite keeps no sqlite_sequence row for this
     * table, so the sequence reset in clearTable changes nothing here.
     */
    private static final String CLEAN_LOG_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_CLEAN_LOG + " ( "
                    + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                    + TrashCache.KEY_SIZE + " LONG, "
                    + "create_time LONG);";

    private ClearDBHelper()
    {
        // The context comes from MainApp.getApplication(), which lets getInstance build the helper
        // without any caller supplying a context; the factory argument is null, so the default
        // cursor factory is used.
        super(MainApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class, the same lock held by the synchronized static methods below, so a
     * getInstance call waits while for example cacheTrashes is running.
     */
    public static synchronized ClearDBHelper getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ClearDBHelper();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // A fresh install gets all six tables at the current schema, including the groupids
        // column, so onUpgrade is never involved for it.
        db.execSQL(TRASH_WHITE_LIST_TABLE_CREATE);
        db.execSQL(TRASH_CACHE_TABLE_CREATE);
        db.execSQL(TRASH_CACHE_PATH_TABLE_CREATE);
        db.execSQL(APP_SYSTEM_CACHE_TABLE_CREATE);
        db.execSQL(APP_NAME_TABLE_CREATE);
        db.execSQL(CLEAN_LOG_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        int fromVersion = oldVersion;
        // Cases fall through with no break, so an old database runs every step from its own
        // version upward; for example, version 3 creates app_name and clean_log, resets the cache
        // tables, then runs the steps for 4, 5 and 6.
        switch (oldVersion)
        {
            case 1:
                // update from version 1
                db.execSQL(TRASH_CACHE_TABLE_CREATE);
                db.execSQL(TRASH_CACHE_PATH_TABLE_CREATE);
                ++oldVersion;
            case 2:
                db.execSQL(APP_SYSTEM_CACHE_TABLE_CREATE);
                ++oldVersion;
            case 3:
                // update from version 3
                db.execSQL(APP_NAME_TABLE_CREATE);
                db.execSQL(CLEAN_LOG_TABLE_CREATE);
                // resetCacheTables recreates trash_cache from TRASH_CACHE_TABLE_CREATE, which
                // already includes groupids, and also clears the stored quick scan times.
                resetCacheTables(db);
                ++oldVersion;
            case 4:
                // update from version 4
                // 旧的扫描结果应该删除。初始化扫描时间
                resetCacheTables(db);
                ++oldVersion;
            case 5:
                // update from version 5
                db.execSQL(CLEAN_LOG_TABLE_CREATE);
                ++oldVersion;
            // CREATE TABLE IF NOT EXISTS leaves an existing trash_cache untouched, so a version 5
            // or 6 database gets the groupids column through ALTER TABLE.
            case 6:
                //update from version 6
                if (fromVersion >= 5)
                {
                    Log.d(TAG, "add column KEY_GROUPIDS");
                    db.execSQL("Alter table " + TB_TRASH_CACHE +
                            " add column " + TrashCache.KEY_GROUPIDS + " TEXT ");
                }
            default:
                break;
        }
    }

    private void resetCacheTables(SQLiteDatabase db)
    {
        // Each drop is followed by its create so both cache tables exist again with the current
        // columns; any cached scan rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TB_TRASH_CACHE);
        db.execSQL(TRASH_CACHE_TABLE_CREATE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_TRASH_CACHE_PATH);
        db.execSQL(TRASH_CACHE_PATH_TABLE_CREATE);
        // Setting both quick scan timestamps to -1 in the "clear_info" preferences marks the saved
        // scan data as absent, matching the emptied tables.
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        SettingUtils.putLongSetting(sp, "quick_scan_success_time", -1L);
        SettingUtils.putLongSetting(sp, "quick_scan_check_time", -1L);
    }


    public static void clearTable(SQLiteDatabase db, String table)
    {
        // Deletes every row and then sets the AUTOINCREMENT counter back to 0, so the next insert
        // gets id 1. The table name is placed directly into the SQL, so callers pass only the TB_
        // constants; on a table without AUTOINCREMENT the update matches no row.
        db.execSQL("DELETE FROM " + table);
        String update = "update sqlite_sequence set seq=0 where name='" + table + "'";
        db.execSQL(update);
    }


    //*****************************************trash white list*********************************************
    public static class WhiteTrash
    {
        public static final String KEY_ID = "_id";

        public static final String KEY_PACKAGE = "package";

        public static final String KEY_TYPE = "type";

        public static final String KEY_NAME = "name";

        public static final String KEY_DESCRIPTION = "description";

        // 特殊PKG白名单
        private static final String[] SPECIAL_FILTER_PKG = new String[]{
                "com.justsy.mdmsys",
                "com.justsy.mdm",
                "com.justsy.portal",
                "com.justsy.launcher"
        };

        /**
         * Package used by the hash; getWhiteSet sets it only for the INDEX_SOFTWARE_CACHE and
         * INDEX_UNINSTALL_RETAIL types and leaves it null otherwise.
         */
        public String pkg = null;

        public int type = -1;

        /**
         * Display name for the white list screen; it does not feed hashCode or equals, so two rows
         * differing only in name count as the same entry.
         */
        public String name = null;

        public String description = null;

        /**
         * Derives the hash only from type, pkg and description through calcHashCode, which keeps
         * it identical to the keys stored in the white set.
         */
        @Override
        public int hashCode()
        {
            return calcHashCode(type, pkg, description);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }

            if (!(obj instanceof WhiteTrash))
            {
                return false;
            }
            WhiteTrash other = (WhiteTrash) obj;
            // Equality is decided by the hash alone, so any two WhiteTrash objects with the same
            // calcHashCode result are treated as equal.
            if (hashCode() != other.hashCode())
            {
                return false;
            }
            return true;
        }

        /**
         * Builds description + pkg + type as one string and hashes it. A null description becomes
         * "", and an empty or null pkg appends the text "null" through string concatenation; for
         * example description "x", pkg null, type 1 gives "xnull1", and pkg "com.a" gives
         * "xcom.a1".
         */
        private static int calcHashCode(int type, String pkg, String description)
        {
            String key = (description == null ? "" : description);
            key += (TextUtils.isEmpty(pkg) ? null : pkg);
            key += (type);
            return key.hashCode();
        }

        /**
         * Callers must pass pkg and description chosen the same way getWhiteSet chose them, or the
         * computed key will not match any stored one; packages in SPECIAL_FILTER_PKG count as
         * listed without any lookup.
         */
        public static boolean isInWhiteList(Set<Integer> whiteSet, int type, String pkg, String description)
        {
            return isSpecialPkg(pkg) || whiteSet.contains(calcHashCode(type, pkg, description));
        }

        private static boolean isSpecialPkg(String pkg)
        {
            // Exact, case-sensitive comparison; a null pkg never matches, because equals is called
            // on the array element.
            for (String str : SPECIAL_FILTER_PKG)
            {
                if (str.equals(pkg))
                {
                    return true;
                }
            }
            return false;
        }
    }


    //*****************************************trash cache*********************************************
    public static class TrashCache implements BaseColumns
    {
        public static final String KEY_NAME = "name";

        public static final String KEY_TYPE = "type";

        public static final String KEY_SIZE = "size";

        public static final String KEY_PKG = "pkg";

        public static final String KEY_GROUPIDS = "groupids";

        public static final String KEY_FILE_TYPE = "file_type";

        public String name;

        public int cleanupType = -1;

        public long size;

        public String pkg;

        public String description;

        public int fileType = -1;
    }

    /**
     * Column names and a plain holder for one cached path row; cacheId is kept as a String even
     * though the column is INTEGER.
     */
    public static class TrashCachePath implements BaseColumns
    {
        public static final String KEY_CACHE_ID = "cache_id";

        public static final String KEY_PATH = "path";

        public static final String KEY_SIZE = "size";

        public static final String KEY_DESCRIPTION = "description";

        public String path;

        public long size;

        public String description;

        public String cacheId;
    }

    //*****************************************specific methods*********************************************

    public static synchronized boolean addTrashEntityToWhiteList(TrashEntity trashEntity)
    {
        // Entries without a description are refused, even APK ones whose stored description comes
        // from the rubbish key instead, so this check applies to every type.
        if (trashEntity == null)
        {
            return false;
        }

        if (TextUtils.isEmpty(trashEntity.getDescription()))
        {
            return false;
        }
        Log.i(TAG, "addTrashEntityToWhiteList"
                + " type:" + trashEntity.getTrashType()
                + ",pkg:" + trashEntity.getPackageName()
                + ",name:" + trashEntity.getAppName()
                + ",description:" + trashEntity.getDescription());
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = beginWriteClearDB();
            ContentValues values = new ContentValues();
            values.put(WhiteTrash.KEY_TYPE, trashEntity.getTrashType());
            // APK entries are stored with an empty package and their first rubbish key as the
            // description, which is what isInTrashWhiteList checks for INDEX_APK; an empty or null
            // key list stores "".
            if (trashEntity.getTrashType() == TrashEntity.INDEX_APK)
            {
                values.put(WhiteTrash.KEY_NAME, trashEntity.getAppName());
                values.put(WhiteTrash.KEY_PACKAGE, "");
                List<String> list = trashEntity.getRubbishKey();
                values.put(WhiteTrash.KEY_DESCRIPTION, list == null || list.isEmpty() ? "" : list.get(0));
            }
            else
            {
                values.put(WhiteTrash.KEY_NAME, trashEntity.getDescription());
                values.put(WhiteTrash.KEY_PACKAGE, trashEntity.getPackageName());
                values.put(WhiteTrash.KEY_DESCRIPTION, trashEntity.getDescription());
            }
            // No uniqueness check is made, so adding the same entry twice creates two rows;
            // getWhiteSet collapses them into one hash key, and deleteTrashFromWhiteList removes
            // both.
            long id = sqLiteDatabase.insert(TB_TRASH_WHITE_LIST, null, values);
            Log.i(TAG, "addTrashEntityToWhiteList id=" + id);
            // Returns true once insert has been called, whatever id it returned; the transaction
            // is then committed by endWriteClearDB in the finally block.
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            endWriteClearDB(sqLiteDatabase);
            Log.i(TAG, "cachePkg end");
        }
        return false;
    }

    public static void deleteTrashFromWhiteList(int type, String pkg, String description)
    {
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getWritableDatabase();
            // With a null pkg the package column is not part of the filter, so rows of that type
            // and description are deleted for every package; type is an int placed directly into
            // the SQL while the strings are bound as arguments.
            if (pkg == null)
            {
                sqLiteDatabase.delete(TB_TRASH_WHITE_LIST, WhiteTrash.KEY_TYPE + "=" + type + " AND " + WhiteTrash.KEY_DESCRIPTION + "=?", new String[]{description});
            }
            else
            {
                sqLiteDatabase.delete(TB_TRASH_WHITE_LIST, WhiteTrash.KEY_PACKAGE + "=? AND " + WhiteTrash.KEY_TYPE + "=" + type + " AND " + WhiteTrash.KEY_DESCRIPTION + "=?", new String[]{pkg, description});
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Loads every white list row and keeps only its hash key, giving constant-time lookups for the
     * filtering methods; on a query failure the set is returned partly filled or empty.
     */
    public static HashSet<Integer> getWhiteSet()
    {
        HashSet<Integer> result = new HashSet<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query(TB_TRASH_WHITE_LIST, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int indexPkg = cursor.getColumnIndex(WhiteTrash.KEY_PACKAGE);
                int indexType = cursor.getColumnIndex(WhiteTrash.KEY_TYPE);
                int indexDesc = cursor.getColumnIndex(WhiteTrash.KEY_DESCRIPTION);
                // One WhiteTrash is reused for every row, since only its hashCode is kept; all
                // three fields it hashes are overwritten each pass.
                WhiteTrash trash = new WhiteTrash();
                do
                {
                    trash.type = cursor.getInt(indexType);
                    // Package takes part in the key only for software cache and uninstall leftover
                    // types, so for any other type a listed description matches entities from
                    // every package.
                    trash.pkg = (trash.type == TrashEntity.INDEX_SOFTWARE_CACHE || trash.type == TrashEntity.INDEX_UNINSTALL_RETAIL) ? cursor.getString(indexPkg) : null;
                    trash.description = cursor.getString(indexDesc);
                    result.add(trash.hashCode());
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns full rows for display, sorted by type and then name; unlike getWhiteSet the stored
     * pkg is copied for every type.
     */
    public static ArrayList<WhiteTrash> getTrashWhiteList()
    {
        ArrayList<WhiteTrash> whiteTrashes = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query(TB_TRASH_WHITE_LIST, null, null, null, null, null, WhiteTrash.KEY_TYPE + " ASC, " + WhiteTrash.KEY_NAME + " ASC");
            if (cursor != null && cursor.moveToFirst())
            {
                int indexPkg = cursor.getColumnIndex(WhiteTrash.KEY_PACKAGE);
                int indexType = cursor.getColumnIndex(WhiteTrash.KEY_TYPE);
                int indexName = cursor.getColumnIndex(WhiteTrash.KEY_NAME);
                int indexDesc = cursor.getColumnIndex(WhiteTrash.KEY_DESCRIPTION);
                do
                {
                    WhiteTrash trash = new WhiteTrash();
                    trash.pkg = cursor.getString(indexPkg);
                    trash.type = cursor.getInt(indexType);
                    trash.name = cursor.getString(indexName);
                    trash.description = cursor.getString(indexDesc);
                    whiteTrashes.add(trash);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return whiteTrashes;
    }

    /**
     * Replaces the whole app_system_cache table with the map's contents in one transaction.
     * Entries with an empty package are skipped, and a null map throws inside the try, which is
     * logged after the table has already been cleared.
     */
    public static void insertAppCache(Map<String, Long> map)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            Log.i(TAG, "insertAppCache begin");
            sqLiteDatabase = beginWriteClearDB();
            // Clearing inside the same transaction means readers see either the old rows or the
            // new ones once the transaction commits.
            clearTable(sqLiteDatabase, TB_APP_SYSTEM_CACHE);

            Set<Map.Entry<String, Long>> set = map.entrySet();
            for (Map.Entry<String, Long> entry : set)
            {
                String pkg = entry.getKey();
                if (TextUtils.isEmpty(pkg))
                {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(TrashCache.KEY_PKG, pkg);
                values.put(TrashCache.KEY_SIZE, entry.getValue());
                sqLiteDatabase.insert(TB_APP_SYSTEM_CACHE, null, values);
            }
            Log.i(TAG, "insertAppCache success");
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            endWriteClearDB(sqLiteDatabase);
            Log.i(TAG, "insertAppCache end");
        }    }

    /**
     * Reads the per-package cache sizes written by insertAppCache and returns a new map; failures
     * leave it empty or partly filled.
     */
    public static Map<String, Long> getAppCache()
    {
        Map<String, Long> map = new HashMap<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query(TB_APP_SYSTEM_CACHE, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int indexPkg = cursor.getColumnIndex(TrashCache.KEY_PKG);
                int indexSize = cursor.getColumnIndex(TrashCache.KEY_SIZE);
                do
                {
                    String pkg = cursor.getString(indexPkg);
                    long size = cursor.getLong(indexSize);
                    // Rows with no package, a size of 0 or less, or a package that
                    // InstalledPackages no longer reports are left out of the result but stay in
                    // the table.
                    if (!TextUtils.isEmpty(pkg) && size > 0 && InstalledPackages.isPackageExist(pkg))
                    {
                        map.put(pkg, size);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * Adds or updates names without clearing the table, so packages missing from the map keep
     * their earlier names.
     */
    public static void insertAppNameToDB(Map<String, String> map)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            Log.i(TAG, "insertAppNameToDB begin");
            sqLiteDatabase = beginWriteClearDB();

            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> entry : set)
            {
                String pkg = entry.getKey();
                String name = entry.getValue();
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(name))
                {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(TrashCache.KEY_PKG, pkg);
                values.put(WhiteTrash.KEY_NAME, name);
                sqLiteDatabase.replace(TB_APP_NAME, null, values);
            }
            Log.i(TAG, "insertAppNameToDB success");
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            endWriteClearDB(sqLiteDatabase);
            Log.i(TAG, "insertAppNameToDB end");
        }
    }

    /**
     * Returns every stored package-to-name pair, skipping rows where either value is empty.
     */
    public static Map<String, String> getAppNameMap()
    {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query(TB_APP_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int indexPkg = cursor.getColumnIndex(TrashCache.KEY_PKG);
                int indexName = cursor.getColumnIndex(WhiteTrash.KEY_NAME);
                do
                {
                    String pkg = cursor.getString(indexPkg);
                    String name = cursor.getString(indexName);
                    if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name))
                    {
                        map.put(pkg, name);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * Opens the writable database and starts a transaction; every caller must pass the result to
     * endWriteClearDB in a finally block, or the transaction stays open on this connection.
     */
    public static SQLiteDatabase beginWriteClearDB()
    {
        SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        return sqLiteDatabase;
    }

    /**
     * Marks the transaction successful without checking how the caller finished, then ends it, so
     * anything written before a return or an exception is committed; a null handle, from a failed
     * beginWriteClearDB, is ignored.
     */
    public static void endWriteClearDB(SQLiteDatabase sqLiteDatabase)
    {
        if (sqLiteDatabase != null)
        {
            try
            {
                sqLiteDatabase.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Log.e(TAG, "", e);
            }
        }
        if (sqLiteDatabase != null)
        {
            try
            {
                sqLiteDatabase.endTransaction();
            }
            catch (Exception e)
            {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Appends one log row with the cleaned size and the current time in milliseconds since the
     * epoch.
     */
    public static void insertCleanLog(long size)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TrashCache.KEY_SIZE, size);
            values.put("create_time", System.currentTimeMillis());
            // This insert runs outside any transaction.
            sqLiteDatabase.insert(TB_CLEAN_LOG, null, values);
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Returns every clean log entry as AutoCleanLog.Log, newest first by create_time.
     */
    public static List<AutoCleanLog.Log> getAutoCleanLogs()
    {
        List<AutoCleanLog.Log> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query(TB_CLEAN_LOG, null, null, null, null, null,
                    "create_time DESC");
            if (cursor != null && cursor.moveToFirst())
            {
                int indexSize = cursor.getColumnIndex(TrashCache.KEY_SIZE);
                int indexCreateTime = cursor.getColumnIndex("create_time");
                do
                {
                    long size = cursor.getLong(indexSize);
                    long createTime = cursor.getLong(indexCreateTime);
                    list.add(new AutoCleanLog.Log(createTime, size));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Empties the clean log inside a transaction; only the rows are removed, the table stays.
     */
    public static void clearAutoCleanLogs()
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = ClearDBHelper.beginWriteClearDB();
            clearTable(sqLiteDatabase, ClearDBHelper.TB_CLEAN_LOG);
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            ClearDBHelper.endWriteClearDB(sqLiteDatabase);
        }
    }

    /**
     * Adds the summed sizes of app_system_cache and trash_cache; an error on either query is
     * logged and whatever was added before it is returned.
     */
    public static long getSuggestTotalSize()
    {
        long totalSize = 0;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            {
                // An aggregate query without GROUP BY yields one row even on an empty table, so
                // moveToFirst succeeds and the value read is what the cursor gives for a NULL sum.
                cursor = sqLiteDatabase.rawQuery("select sum(" + TrashCache.KEY_SIZE + ")" + " from " + ClearDBHelper.TB_APP_SYSTEM_CACHE + ";",
                        null);
                if (cursor != null && cursor.moveToFirst())
                {
                    totalSize += cursor.getLong(0);
                }
                cursor.close();

                cursor = sqLiteDatabase.rawQuery("select sum(" + TrashCache.KEY_SIZE + ")" + " from " + ClearDBHelper.TB_TRASH_CACHE + ";",
                        null);
                if (cursor != null && cursor.moveToFirst())
                {
                    totalSize += cursor.getLong(0);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Log.d(TAG, "getSuggestTotalSize, totalSize=" + totalSize);
        return totalSize;
    }

    /**
     * Builds a new holder holding only the entities of the four groups that are not white-listed;
     * the input holder is not changed, and a null input gives an empty holder.
     */
    public static TrashHolder filterTrashHolderByWhite(TrashHolder holder)
    {
        TrashHolder newTrashHolder = new TrashHolder();
        if (holder == null)
        {
            return newTrashHolder;
        }

        // The white set is read from the database once and reused for every group, so rows added
        // while the loop runs are not seen.
        HashSet<Integer> whiteSet = getWhiteSet();
        Map<String, TrashEntity> systemCaches = holder.getSystemRubbishes();
        if (systemCaches != null)
        {
            Set<Map.Entry<String, TrashEntity>> set = systemCaches.entrySet();
            for (Map.Entry<String, TrashEntity> entry : set)
            {
                TrashEntity trashEntity = entry.getValue();
                if (trashEntity == null)
                {
                    continue;
                }
                if (!isInTrashWhiteList(whiteSet, trashEntity.getTrashType(), trashEntity))
                {
                    newTrashHolder.addRubbish(trashEntity.getKey(), trashEntity);
                }
            }
        }

        List<TrashEntity> apkCaches = holder.getApkRubbishes();
        if (apkCaches != null)
        {
            for (TrashEntity trashEntity : apkCaches)
            {
                if (trashEntity == null)
                {
                    continue;
                }
                if (!isInTrashWhiteList(whiteSet, trashEntity.getTrashType(), trashEntity))
                {
                    newTrashHolder.addRubbish(trashEntity.getKey(), trashEntity);
                }
            }
        }

        Map<String, TrashEntity> installCaches = holder.getInstallRubbishes();
        if (installCaches != null)
        {
            Set<Map.Entry<String, TrashEntity>> set = installCaches.entrySet();
            for (Map.Entry<String, TrashEntity> entry : set)
            {
                TrashEntity trashEntity = entry.getValue();
                if (trashEntity == null)
                {
                    continue;
                }
                if (!isInTrashWhiteList(whiteSet, trashEntity.getTrashType(), trashEntity))
                {
                    newTrashHolder.addRubbish(trashEntity.getKey(), trashEntity);
                }
            }
        }

        Map<String, TrashEntity> unInstallCaches = holder.getUnInstallRubbishes();
        if (unInstallCaches != null)
        {
            Set<Map.Entry<String, TrashEntity>> set = unInstallCaches.entrySet();
            for (Map.Entry<String, TrashEntity> entry : set)
            {
                TrashEntity trashEntity = entry.getValue();
                if (trashEntity == null)
                {
                    continue;
                }
                if (!isInTrashWhiteList(whiteSet, trashEntity.getTrashType(), trashEntity))
                {
                    newTrashHolder.addRubbish(trashEntity.getKey(), trashEntity);
                }
            }
        }

        return newTrashHolder;
    }

    private static boolean isInTrashWhiteList(HashSet<Integer> whiteSet, int trashType, TrashEntity trashEntity)
    {
        // Must mirror what getWhiteSet hashes: pkg only for types 0 and 4, and for
        // type 2 the first rubbish key as description. A type 2 row stored with pkg "" still
        // matches, because calcHashCode turns "" and null into the same key.
        return WhiteTrash.isInWhiteList(whiteSet,
                trashType,
                (trashType == TrashEntity.INDEX_SOFTWARE_CACHE || trashType == TrashEntity.INDEX_UNINSTALL_RETAIL) ? trashEntity.getPackageName() : null,
                trashType == TrashEntity.INDEX_APK ? trashEntity.getRubbishKey().get(0) : trashEntity.getDescription());
    }


    /**
     * Rebuilds the last scan from trash_cache: for each row it loads the paths that still exist,
     * sums their current file sizes, and adds the entity unless it is white-listed. Rows left with
     * no existing path are collected and deleted after the cursor is closed.
     */
    public static synchronized TrashHolder getTrashHolder()
    {
        TrashHolder trashHolder = new TrashHolder();
        HashSet<Integer> whiteSet = getWhiteSet();
        Cursor cursor = null;
        HashSet<Long> invalidIdSet = new HashSet<>();
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            cursor = sqLiteDatabase.query(TB_TRASH_CACHE, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst())
            {
                int indexId = cursor.getColumnIndex(TrashCache._ID);
                int indexPkg = cursor.getColumnIndex(TrashCache.KEY_PKG);
                int indexType = cursor.getColumnIndex(TrashCache.KEY_TYPE);
                int indexName = cursor.getColumnIndex(TrashCache.KEY_NAME);
                int indexSize = cursor.getColumnIndex(TrashCache.KEY_SIZE);

                do
                {
                    String pkg = cursor.getString(indexPkg);
                    int type = cursor.getInt(indexType);
                    String name = cursor.getString(indexName);
                    long id = cursor.getLong(indexId);
                    long size = cursor.getLong(indexSize);
                    long fileSize = 0;
                    // getTrashPath also deletes path rows whose files are gone, so each call here
                    // can write to the database while this cursor is open.
                    List<String> paths = getTrashPath(id);
                    if (paths != null)
                    {
                        for (String path : paths)
                        {
                            // The size comes from the files on disk, not from the stored column;
                            // if a file vanishes after getTrashPath checked it, the IOException
                            // reaches the catch below and the remaining rows are not read.
                            fileSize += Files.size(Paths.get(path));
                        }
                    }
                    if (fileSize == size)
                    {
                        fileSize = size;
                    }

                    // An empty list means no stored path still exists, so the row is marked for
                    // deletion; a null list only comes from a missing path column, and such rows
                    // are kept and built with null paths.
                    if (paths != null && paths.isEmpty())
                    {
                        invalidIdSet.add(id);
                    }
                    else
                    {
                        // The stored name serves as both the description and the app name of the
                        // rebuilt entity; its key is the one the scan gave it.
                        TrashEntity entity = new TrashEntity(type, paths, false, fileSize, name, pkg, name);
                        if (!isInTrashWhiteList(whiteSet, type, entity))
                        {
                            trashHolder.addRubbish(entity.getKey(), entity);
                        }
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Deleting after the cursor is closed keeps the read and the write apart; the matching
        // path rows were already removed by getTrashPath.
        if (!invalidIdSet.isEmpty())
        {
            deleteTrashCache(invalidIdSet);
        }

        return trashHolder;
    }

    /**
     * Deletes the given trash_cache rows one by one in a single transaction, binding each id as a
     * query argument.
     */
    private static synchronized void deleteTrashCache(HashSet<Long> invalidIdSet)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = ClearDBHelper.beginWriteClearDB();
            for (long id : invalidIdSet)
            {
                String where = TrashCache._ID + " = ?";
                sqLiteDatabase.delete(ClearDBHelper.TB_TRASH_CACHE, where, new String[]
                        {
                                String.valueOf(id)
                        });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            ClearDBHelper.endWriteClearDB(sqLiteDatabase);
        }
    }

    /**
     * Returns the paths of one cache row that exist on disk and deletes the rows of missing ones.
     * It returns null when the table has no path column, and an empty list when the row has no
     * paths or a query error occurs.
     */
    private static synchronized List<String> getTrashPath(long cacheId)
    {
        List<String> paths = new ArrayList<>();
        HashSet<String> invalidPathSet = new HashSet<>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase sqLiteDatabase = ClearDBHelper.getInstance().getReadableDatabase();
            String where = TrashCachePath.KEY_CACHE_ID + "=?";
            cursor = sqLiteDatabase.query(TB_TRASH_CACHE_PATH, null, where, new String[]{String.valueOf(cacheId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int indexPath = cursor.getColumnIndex(TrashCachePath.KEY_PATH);
                do
                {
                    // The column index does not change between rows, so this check ends the method
                    // on the first row; the cursor is still closed by the finally block.
                    if (indexPath == -1)
                    {
                        return null;
                    }
                    String path = cursor.getString(indexPath);
                    if (Files.exists(Paths.get(path)))
                    {
                        paths.add(path);
                    }
                    else
                    {
                        invalidPathSet.add(path);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Runs only after a normal loop end, so pruning is skipped on the null return above.
        if (!invalidPathSet.isEmpty())
        {
            deleteTrashPath(invalidPathSet);
        }
        return paths;
    }


    /**
     * Deletes by path value, so a path shared by several cache rows is removed for all of them.
     */
    public static synchronized void deleteTrashPath(HashSet<String> invalidPathSet)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = ClearDBHelper.beginWriteClearDB();
            for (String invalidPath : invalidPathSet)
            {
                String where = TrashCachePath.KEY_PATH + " = ?";
                sqLiteDatabase.delete(ClearDBHelper.TB_TRASH_CACHE_PATH, where, new String[]{invalidPath});
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            ClearDBHelper.endWriteClearDB(sqLiteDatabase);
        }
    }

    /**
     * Replaces the cached scan with the holder's entities in one transaction: both tables are
     * cleared, then the APK, install, system and uninstall groups are inserted in that order.
     * Returns true only when every insert succeeded.
     */
    public static synchronized boolean cacheTrashes(TrashHolder trashHolder)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try
        {
            sqLiteDatabase = beginWriteClearDB();
            // Both tables are cleared before anything is inserted, so a failure part way leaves
            // the cache holding only the entities inserted so far, and endWriteClearDB commits
            // that state.
            clearTable(sqLiteDatabase, TB_TRASH_CACHE);
            clearTable(sqLiteDatabase, TB_TRASH_CACHE_PATH);
            if (trashHolder.getApkRubbishes() != null)
            {
                for (TrashEntity apk : trashHolder.getApkRubbishes())
                {
                    if (!insertToDB(sqLiteDatabase, apk))
                    {
                        // Returning here still runs the finally block, so the earlier inserts are
                        // committed; a null holder throws at the first getter after the clears,
                        // and the catch then returns false.
                        return false;
                    }
                }
            }
            if (trashHolder.getInstallRubbishes() != null)
            {
                Set<String> keySet = trashHolder.getInstallRubbishes().keySet();
                for (String key : keySet)
                {
                    TrashEntity entity = trashHolder.getInstallRubbishes().get(key);
                    if (!insertToDB(sqLiteDatabase, entity))
                    {
                        return false;
                    }
                }
            }
            if (trashHolder.getSystemRubbishes() != null)
            {
                Set<String> keySet = trashHolder.getSystemRubbishes().keySet();
                for (String key : keySet)
                {
                    TrashEntity entity = trashHolder.getSystemRubbishes().get(key);
                    if (!insertToDB(sqLiteDatabase, entity))
                    {
                        return false;
                    }
                }
            }
            if (trashHolder.getUnInstallRubbishes() != null)
            {
                Set<String> keySet = trashHolder.getUnInstallRubbishes().keySet();
                for (String key : keySet)
                {
                    TrashEntity entity = trashHolder.getUnInstallRubbishes().get(key);
                    if (!insertToDB(sqLiteDatabase, entity))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            endWriteClearDB(sqLiteDatabase);
            Log.i(TAG, "cachePkg end");
        }
        return false;
    }

    /**
     * Writes one trash_cache row and its paths. A null database or entity, or any exception, gives
     * false, which makes cacheTrashes stop.
     */
    private static boolean insertToDB(SQLiteDatabase db, TrashEntity trashEntity)
    {
        if (db == null || trashEntity == null)
        {
            return false;
        }
        try
        {
            ContentValues values = new ContentValues();
            values.put(TrashCache.KEY_SIZE, trashEntity.getFileSize());
            values.put(TrashCache.KEY_TYPE, trashEntity.getTrashType());
            // name holds the description for every type except INDEX_APK, which stores the app
            // name; getTrashHolder later reads this one value back as both description and app
            // name.
            values.put(TrashCache.KEY_NAME, trashEntity.getDescription());
            values.put(TrashCache.KEY_PKG, "");
            if (trashEntity.getTrashType() == TrashEntity.INDEX_SOFTWARE_CACHE
                    || trashEntity.getTrashType() == TrashEntity.INDEX_UNINSTALL_RETAIL)
            {
                values.put(TrashCache.KEY_PKG, trashEntity.getPackageName());
            }
            else if (trashEntity.getTrashType() == TrashEntity.INDEX_APK)
            {
                values.put(TrashCache.KEY_NAME, trashEntity.getAppName());
            }

            values.put(TrashCache.KEY_FILE_TYPE, trashEntity.getFileType());
            long id = db.insert(TB_TRASH_CACHE, null, values);
            // The new row id links each path row to this entity; a failed insert returns -1, which
            // insertPathToDB rejects.
            return insertPathToDB(db, id, trashEntity.getRubbishKey());
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Inserts one trash_cache_path row per path under the given cache id and stops at the first
     * failing insert.
     */
    private static boolean insertPathToDB(SQLiteDatabase db, long id, List<String> paths)
    {
        if (db == null)
        {
            return false;
        }
        // SQLiteDatabase.insert returns -1 when it fails, so a negative id means there is no
        // parent row to link paths to.
        if (id < 0)
        {
            return false;
        }
        // A null path list throws here, outside the per-path try, so the exception is caught by
        // insertToDB and reported as false.
        for (String path : paths)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put(TrashCachePath.KEY_CACHE_ID, id);
                values.put(TrashCachePath.KEY_PATH, path);
                db.insert(TB_TRASH_CACHE_PATH, null, values);
            }
            catch (Exception e)
            {
                Log.e(TAG, "", e);
                return false;
            }
        }
        return true;
    }
}
