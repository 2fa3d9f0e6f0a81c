/*
 * Keeps a local SQLite cache of scan results for a storage cleanup scanner, in five tables: a
 * directory tree whose rows point to their parent row, trash entries tied to a directory row, an
 * id per app package, a per-path cache of APK files, and a key/value meta table. Callers get the
 * one shared helper from getInstance, and every public operation runs under mDBLock, so reads and
 * writes through it happen one at a time. Any schema version change in either direction drops the
 * tables and builds them again. needScan reads the last scan status from the meta table. The
 * nested row classes convert between their fields and ContentValues for inserts, and the query
 * methods fill them from cursors.
 */
package com.talletia.sdk.cleanup.core.framework.scanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.sdk.cleanup.common.NotNull;
import com.talletia.sdk.cleanup.common.Zlog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScanCacheDatabase extends SQLiteOpenHelper {
    /**
     * Values stored in the trash table's suggested column.
     */
    public static final int SUGGESTED = 0;
    public static final int NOT_SUGGESTED = 1;
    /**
     * Scan status strings. They are written to a dir row's state column and can be stored under
     * KEY_LAST_SCAN_STATE in the meta table.
     */
    public static final String SCAN_STATE_CANCELED = "scan_canceled";
    public static final String SCAN_STATE_TIME_OUTED = "scan_time_outed";
    public static final String SCAN_STATE_IDLE = "idle";
    public static final String SCAN_STATE_SCANNING = "scanning";
    public static final String SCAN_STATE_SUCCESS = "scan_success";
    public static final String DIR_TABLE_NAME = "dirs";
    public static final String TRASH_TABLE_NAME = "trash";
    public static final String APP_TABLE_NAME = "apps";
    public static final String APK_CACHE_TABLE = "apk_cache";
    public static final String META_TABLE_NAME = "meta";
    public static final String LOG_TABLE_NAME = "log";
    /**
     * Meta key for the overall scan status. needScan compares its value with SCAN_STATE_SUCCESS.
     */
    public static final String KEY_LAST_SCAN_STATE = "last_scan_status";
    /**
     * Marks a dir row with no owning app. getDirInitValue also uses it as the "never scanned"
     * value of last_scan_time, which matches DirScanInfo's default of -1.
     */
    public static final int APP_NO_ID = -1;
    /**
     * Values for the apk_cache state column.
     */
    public static final int APK_STATE_NOT_INSTALLED = 0;
    public static final int APK_STATE_INSTALLED = 1;
    private static final String TAG = "ScanCacheDatabase";
    private static final String DB_NAME = "scan_cache.db";
    /**
     * Any difference between this number and the version on disk triggers onUpgrade or
     * onDowngrade, and both reset the data.
     */
    private static final int VERSION = 2 ;
    /**
     * Each dir row keeps the id of its parent row. The schema has no unique constraint on path, so
     * the same path can appear in more than one row.
     */
    private static final String CREATE_DIRS_TABLE = "CREATE TABLE IF NOT EXISTS " + DIR_TABLE_NAME + " " +
            "(" +
            DirColumns.ID + " INTEGER PRIMARY KEY autoincrement," +
            DirColumns.PATH + " TEXT NOT NULL," +
            DirColumns.LAST_MODIFIED_TIME + " INTEGER NOT NULL," +
            DirColumns.PARENT_ID + " INTEGER NOT NULL," +
            DirColumns.APP_ID + " INTEGER NOT NULL," +
            DirColumns.LAST_SCAN_TIME + " INTEGER NOT NULL," +
            DirColumns.CHILD_COUNT + " INTEGER NOT NULL," +
            DirColumns.STATE + " TEXT NOT NULL" +
            ")";
    /**
     * dir_id links a trash entry to a dir row. No unique constraint exists on path, but
     * getTrashInfo keys its results by path.
     */
    private static final String CREATE_TRASH_TABLE = "CREATE TABLE IF NOT EXISTS " + TRASH_TABLE_NAME + " " +
            "(" +
            TrashColumns.ID + " INTEGER PRIMARY KEY autoincrement," +
            TrashColumns.PATH + " TEXT NOT NULL," +
            TrashColumns.TRASH_TYPE + " INTEGER NOT NULL," +
            TrashColumns.TRASH_GROUP + " TEXT," +
            TrashColumns.TRASH_DESC + " TEXT," +
            TrashColumns.APP_ID + " INTEGER NOT NULL," +
            TrashColumns.DIR_ID + " INTEGER NOT NULL," +
            TrashColumns.SUGGESTED + " INTEGER NOT NULL," +
            TrashColumns.MEDIA_STORE_URL + " TEXT" +
            ")";
    /**
     * pkg is not unique, so inserting the same package twice makes two rows with different ids.
     */
    private static final String CREATE_APP_TABLE = "CREATE TABLE IF NOT EXISTS " + APP_TABLE_NAME + " " +
            "(" +
            AppColumns.ID + " INTEGER PRIMARY KEY autoincrement," +
            AppColumns.PKG + " TEXT NOT NULL" +
            ")";
    /**
     * path is the primary key, which lets replaceApkCache overwrite the existing row for a path
     * instead of adding a second one.
     */
    private static final String CREATE_APK_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + APK_CACHE_TABLE + " " +
            "(" +
            ApkCacheColumn.PATH + " TEXT NOT NULL PRIMARY KEY,"+
            ApkCacheColumn.VERSION + " TEXT,"+
            ApkCacheColumn.MODIFIED_TIME + " INTEGER NOT NULL," +
            ApkCacheColumn.STATE + " INTEGER NOT NULL," +
            ApkCacheColumn.PKG + " TEXT NOT NULL" +
            ")";
    /**
     * key_type is the primary key, so writeSetting's replace keeps a single value per key.
     */
    private static final String CREATE_META_TABLE = "CREATE TABLE IF NOT EXISTS " + META_TABLE_NAME + " (" +
            MetaColumns.KEY + " TEXT PRIMARY KEY," +
            MetaColumns.VALUE + " TEXT NOT NULL" +
            ")";
    /**
     * volatile makes the fully built instance visible to other threads once the unlocked null
     * check in getInstance finds it set.
     */
    private static volatile ScanCacheDatabase mInstance = null;
    /**
     * Instance lock taken by every public read and write so that they don't interleave on the
     * shared connection.
     */
    private final Object mDBLock = new Object();

    private ScanCacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Double-checked lazy singleton. Only the context from the first call is used to build the
     * helper, and later calls ignore their argument.
     */
    public static ScanCacheDatabase getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ScanCacheDatabase.class) {
                if (mInstance == null) {
                    mInstance = new ScanCacheDatabase(context, DB_NAME, null, VERSION);
                }
            }
        }
        return mInstance;
    }

    /**
     * SQLiteOpenHelper calls this when the database file has no tables yet. CREATE TABLE IF NOT
     * EXISTS lets reset run the same statements safely.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_DIRS_TABLE);
        sqLiteDatabase.execSQL(CREATE_TRASH_TABLE);
        sqLiteDatabase.execSQL(CREATE_APP_TABLE);
        sqLiteDatabase.execSQL(CREATE_APK_CACHE_TABLE);
        sqLiteDatabase.execSQL(CREATE_META_TABLE);
        Zlog.i(TAG,"onCreate success");
    }

    /**
     * Builds a fresh directory row: no app, idle state, last_scan_time -1 to mean "not scanned
     * yet", and no children counted. The id is left out so that SQLite assigns it.
     */
    private ContentValues getDirInitValue(@NotNull String path, int parentId, long lastModify)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DirColumns.PATH, path);
        contentValues.put(DirColumns.APP_ID, APP_NO_ID);
        contentValues.put(DirColumns.PARENT_ID, parentId);
        contentValues.put(DirColumns.LAST_MODIFIED_TIME, lastModify);
        contentValues.put(DirColumns.STATE, SCAN_STATE_IDLE);
        contentValues.put(DirColumns.LAST_SCAN_TIME,APP_NO_ID);
        contentValues.put(DirColumns.CHILD_COUNT, 0);
        return contentValues;
    }

    /**
     * Seeds the root dir row for external storage with parent id 0. Autoincrement ids start at 1,
     * so 0 never matches a real row.
     */
    private void insertFirstDir(SQLiteDatabase sqLiteDatabase) {
        File externalFile = Environment.getExternalStorageDirectory();

        int parentId = 0;
        String path = externalFile.getAbsolutePath();
        long lastModify = externalFile.lastModified();
        // The values carry no id, so REPLACE only applies to a primary-key conflict, which doesn't
        // arise here. Each call adds a new row.
        sqLiteDatabase.insertWithOnConflict(DIR_TABLE_NAME,null,getDirInitValue(path,parentId,lastModify),SQLiteDatabase.CONFLICT_REPLACE);
    }



    /**
     * Drops dirs, trash, apps, meta and log, then recreates the tables. apk_cache is not dropped,
     * and because its create statement is IF NOT EXISTS, its rows survive a reset.
     */
    private void reset(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DIR_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TRASH_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + META_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
        db.execSQL(CREATE_DIRS_TABLE);
        db.execSQL(CREATE_TRASH_TABLE);
        db.execSQL(CREATE_APP_TABLE);
        db.execSQL(CREATE_APK_CACHE_TABLE);
        db.execSQL(CREATE_META_TABLE);
        Zlog.i(TAG,"reset success");
    }

    /**
     * Public reset under the instance lock. It clears the scan data and meta settings, so needScan
     * returns true afterwards.
     */
    public void reset() {
        synchronized (mDBLock) {
            SQLiteDatabase db = getWritableDatabase();
            reset(db);
        }
    }
    /**
     * Schema upgrades keep no data: every version change rebuilds the tables through reset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        reset(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reset(db);
    }

    /**
     * Returns the row only when exactly one row has this path. Zero matches, or duplicates such as
     * two rows for the same path, both give null.
     */
    public DirScanInfo getDirInfoByPath(String path) {
        List<DirScanInfo> list = getDirInfoByState(DirColumns.PATH + " =  ?", new String[] {path});
        if (list == null || list.size() != 1) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Runs an arbitrary WHERE clause with bound arguments against dirs and maps each row to a
     * DirScanInfo. Any exception is caught, so a failed query returns an empty or partial list
     * rather than throwing.
     */
    public List<DirScanInfo> getDirInfoByState(String selection, String[] args){
        List<DirScanInfo> list = new ArrayList<>();
        synchronized (mDBLock) {
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.query(DIR_TABLE_NAME, null, selection, args, null, null, null)){
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex=cursor.getColumnIndex(DirColumns.ID);
                    // appIdIndex holds the parent_id column index and parentIdIndex the app_id
                    // index. The assignments below swap them back, so each field still reads its
                    // own column.
                    int appIdIndex=cursor.getColumnIndex(DirColumns.PARENT_ID);
                    int pathIndex=cursor.getColumnIndex(DirColumns.PATH);
                    int lastModifiedTimeIndex=cursor.getColumnIndex(DirColumns.LAST_MODIFIED_TIME);
                    int parentIdIndex=cursor.getColumnIndex(DirColumns.APP_ID);
                    int stateIndex=cursor.getColumnIndex(DirColumns.STATE);
                    int childCountIndex=cursor.getColumnIndex(DirColumns.CHILD_COUNT);
                    int lastScanTimeIndex=cursor.getColumnIndex(DirColumns.LAST_SCAN_TIME);
                    do {
                        DirScanInfo info = new DirScanInfo();
                        info.appId = cursor.getLong(parentIdIndex);
                        info.id=cursor.getLong(idIndex);
                        info.parentId=cursor.getLong(appIdIndex);
                        info.lastModifiedTime=cursor.getLong(lastModifiedTimeIndex);
                        info.state = cursor.getString(stateIndex);
                        info.path=cursor.getString(pathIndex);
                        info.lastScanTime=cursor.getLong(lastScanTimeIndex);
                        info.childCount = cursor.getInt(childCountIndex);
                        list.add(info);
                    }while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Zlog.e(TAG, "getDirInfoByState failed", e);
            }
        }
        return list;
    }

    /**
     * Updates only state, last_scan_time, child_count and last_modified_time of the row with
     * info.id. Path, parent and app stay as stored. Failures are caught and not reported to the
     * caller.
     */
    public void updateDirScanInfo(DirScanInfo info) {
        synchronized (mDBLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(DirColumns.STATE, info.state);
                values.put(DirColumns.LAST_SCAN_TIME, info.lastScanTime);
                values.put(DirColumns.CHILD_COUNT, info.childCount);
                values.put(DirColumns.LAST_MODIFIED_TIME, info.lastModifiedTime);
                db.updateWithOnConflict(DIR_TABLE_NAME, values, DirColumns.ID + " = ?", new String[]{String.valueOf(info.id)}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Zlog.e(TAG,"updateDirScanInfo failed", e);
            }
        }
    }

    /**
     * Inserts all rows in one transaction and returns the new row ids in list order, so the caller
     * learns the ids of rows it created without one. Null or empty input returns null.
     */
    public long[] insertDirInfoList(List<DirScanInfo> infoList) {
         if (infoList == null || infoList.isEmpty()) {
             return null;
         }
        long[] row = new long[infoList.size()];
        synchronized (mDBLock) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0;i < infoList.size();i ++) {
                    // toContentValues omits id, so each call inserts a new row with a fresh id,
                    // even when info.id is set.
                    row[i] = db.insertWithOnConflict(DIR_TABLE_NAME, null, infoList.get(i).toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } catch (Exception e){
                Log.d(TAG, "insertDirInfoList failed", e);
                // On any exception the transaction is not marked successful, so endTransaction
                // rolls back every insert, and every slot is set to -1 to show that no row exists.
                Arrays.fill(row, -1);
            } finally {
                db.endTransaction();
            }
        }
        return row;
    }

    /**
     * Deletes rows by id with a single IN clause of bound parameters. For example, three infos
     * give "id IN (?,?,?)" with the three ids as arguments. Returns the number deleted, or -1 if
     * the delete throws.
     */
    public int deleteDirs(DirScanInfo[] infoList) {
        List<String> ids = new ArrayList<>();
        String[] args = new String[infoList.length];
        int idx = 0;
        for (DirScanInfo info :
                infoList) {
            ids.add("?");
            args[idx++] = String.valueOf(info.id);
        }
        String where = DirColumns.ID + " IN (" + TextUtils.join(",", ids) + ")";
        synchronized (mDBLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                return db.delete(DIR_TABLE_NAME, where, args);
            } catch (Exception e) {
                Zlog.e(TAG, "deleteDirs failed", e);
                return -1;
            }
        }
    }

    /**
     * Loads every app row into a map keyed by package name. If a package has several rows, the row
     * the cursor returns last wins.
     */
    public HashMap<String, AppInfo> getAppInfos() {
        HashMap<String, AppInfo> map = new HashMap<>();
        synchronized (mDBLock) {
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.query(APP_TABLE_NAME, null, null, null, null,null,null)){
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex=cursor.getColumnIndex(AppColumns.ID);
                    int pkgIndex=cursor.getColumnIndex(AppColumns.PKG);
                    do {
                        AppInfo info = new AppInfo();
                        info.id=cursor.getLong(idIndex);
                        info.pkg=cursor.getString(pkgIndex);
                        map.put(info.pkg, info);
                    }while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Zlog.e(TAG, "getAppInfos failed", e);
            }
        }
        return map;
    }

    /**
     * Adds a row for the package and returns its new id, or -1 on failure. Because pkg is not
     * unique, callers check getAppInfos first if they want one id per package.
     */
    public long insertAppInfo(String pkg) {
        synchronized (mDBLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(AppColumns.PKG, pkg);
                return db.insertWithOnConflict(APP_TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Zlog.e(TAG, "insertAppInfo failed", e);
                return -1;
            }
        }
    }

    /**
     * Fetches the trash entries recorded under one dir row, keyed by path.
     */
    public Map<String, TrashInfo> getTrashInfoByDirId(long dirId) {
        return getTrashInfo(TrashColumns.DIR_ID + " = ?", new String[] {String.valueOf(dirId)});
    }

    /**
     * Inserts all entries in one transaction and counts those that got a positive row id. If
     * anything throws, the whole batch rolls back and 0 is returned. toContentValues omits id, so
     * existing rows are not overwritten.
     */
    public int insertTrashInfo(List<TrashInfo> trashInfos) {
        int insertCount = 0;
        synchronized (mDBLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                for (TrashInfo info : trashInfos) {
                    // The count only includes rows that got a positive row id.
                    if (db.insertWithOnConflict(TRASH_TABLE_NAME, null, info.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                        insertCount += 1;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Zlog.e(TAG, "insertTrashInfo failed", e);
                insertCount = 0;
            } finally {
                db.endTransaction();
            }
        }
        return insertCount;
    }


    /**
     * Deletes each entry by its id inside one transaction and returns the total number of rows
     * removed. Null or empty input returns 0 without opening the database.
     */
    public int deleteTrashListById(Collection<TrashInfo> collection){
        if(collection == null || collection.isEmpty()){
            return 0;
        }
        synchronized (mDBLock) {
            SQLiteDatabase db = getWritableDatabase();
            int count =0;
            try {
                db.beginTransaction();
                for(TrashInfo trashInfo : collection){
                    count += db.delete(TRASH_TABLE_NAME, TrashColumns.ID + " = ?",
                            new String[]{String.valueOf(trashInfo.id)});
                }
                db.setTransactionSuccessful();
                // Returning here still runs finally, and because the transaction was marked
                // successful, endTransaction commits the deletes.
                return count;
            }catch (Exception e){
                Zlog.e(TAG,"deleteTrashListById failed",e);
                // The transaction was not marked successful, so every delete in the batch is
                // rolled back and 0 reflects that.
                return 0;
            }finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Selects the dir rows that no other row names as parent, which are the leaves of the stored
     * tree and not necessarily empty on disk. With root id 1 (parent 0) and child id 2 (parent 1),
     * only row 2 is returned.
     */
    public List<DirScanInfo> getEmptyDirList() {
        // dirs that no other row references as its parent
        final String sql = "SELECT * FROM " + DIR_TABLE_NAME + " AS d WHERE NOT EXISTS (" +
                "SELECT parent_id FROM " + DIR_TABLE_NAME
                + " WHERE dirs.parent_id = d.id)";
        List<DirScanInfo> list = new ArrayList<>();
        Log.d(TAG,"getEmptyDirList: sql:" + sql);
        synchronized (mDBLock) {
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.rawQuery(
                    sql, null)){
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex=cursor.getColumnIndex(DirColumns.ID);
                    int appIdIndex=cursor.getColumnIndex(DirColumns.PARENT_ID);
                    int pathIndex=cursor.getColumnIndex(DirColumns.PATH);
                    int lastModifiedTimeIndex=cursor.getColumnIndex(DirColumns.LAST_MODIFIED_TIME);
                    int parentIdIndex=cursor.getColumnIndex(DirColumns.APP_ID);
                    int stateIndex=cursor.getColumnIndex(DirColumns.STATE);
                    // child_count is not read here, so every returned DirScanInfo keeps its
                    // default childCount of 0.
                    int lastScanTimeIndex=cursor.getColumnIndex(DirColumns.LAST_SCAN_TIME);
                    do {
                        DirScanInfo info = new DirScanInfo();
                        info.appId = cursor.getLong(parentIdIndex);
                        info.id=cursor.getLong(idIndex);
                        info.parentId=cursor.getLong(appIdIndex);
                        info.lastModifiedTime=cursor.getLong(lastModifiedTimeIndex);
                        info.state = cursor.getString(stateIndex);
                        info.path=cursor.getString(pathIndex);
                        info.lastScanTime=cursor.getLong(lastScanTimeIndex);
                        list.add(info);
                    }while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Zlog.e(TAG, "", e);
            }
        }
        return list;
    }

    /**
     * Loads every apk_cache row and splits the rows with isValid. Valid ones are returned, and
     * stale ones are deleted from the table afterwards. An empty table returns at once.
     */
    public List<ApkCache> getApkCache(){
        List<ApkCache> caches = new ArrayList<>();
        List<ApkCache> deletedList = new ArrayList<>();
        synchronized (mDBLock){
            SQLiteDatabase db = getReadableDatabase();
            try(Cursor cursor = db.query(APK_CACHE_TABLE, null, null,null, null,null,null)){
                if(cursor != null && cursor.moveToFirst()){
                    int pathIndex = cursor.getColumnIndex(ApkCacheColumn.PATH);
                    int pkgIndex = cursor.getColumnIndex(ApkCacheColumn.PKG);
                    int versionIndex = cursor.getColumnIndex(ApkCacheColumn.VERSION);
                    int stateIndex = cursor.getColumnIndex(ApkCacheColumn.STATE);
                    int modifiedTimeIndex = cursor.getColumnIndex(ApkCacheColumn.MODIFIED_TIME);
                    do{
                        String path = cursor.getString(pathIndex);
                        String pkg = cursor.getString(pkgIndex);
                        String version = cursor.getString(versionIndex);
                        int state = cursor.getInt(stateIndex);
                        long lastModifyTime = cursor.getLong(modifiedTimeIndex);
                        ApkCache cache = new ApkCache();
                        cache.modifiedTime = lastModifyTime;
                        cache.path = path;
                        cache.pkg = pkg;
                        cache.version = version;
                        cache.state = state;
                        if(cache.isValid()){
                            caches.add(cache);
                        }else{
                            deletedList.add(cache);
                        }
                    }while(cursor.moveToNext());
                } else {
                    // Returning from inside the synchronized block releases the lock, and nothing
                    // was collected for deletion.
                    return caches;
                }
            }catch (Exception e){
                Zlog.e(TAG,"",e);
            }
        }
        Zlog.d(TAG,"deletedList:size:" + deletedList.size());
        // The cleanup runs after the lock above is released. deleteApkCache takes the lock again
        // itself.
        if(deletedList.size() > 0){
            deleteApkCache(deletedList);
        }
        return caches;
    }

    /**
     * Deletes the given cache rows by path with one IN clause of bound parameters. Exceptions are
     * caught, and the deleted count is only written to the debug output.
     */
    private void deleteApkCache(List<ApkCache> caches){
        int deletedCount = 0;
        if(caches != null && caches.size() > 0){
            synchronized (mDBLock) {
                SQLiteDatabase db = getWritableDatabase();
                try {
                    List<String> ids = new ArrayList<>();
                    final int size = caches.size();
                    String args[] = new String[size];
                    for (int i = 0; i < size; i++) {
                        ids.add("?");
                        args[i] = String.valueOf(caches.get(i).path);
                    }
                    String where = ApkCacheColumn.PATH + " IN (" + TextUtils.join(",", ids) + ")";
                    deletedCount = db.delete(APK_CACHE_TABLE, where, args);
                } catch (Exception e) {
                    Zlog.e(TAG,"deleteApkCache failed",e);
                }
            }
        }
        Zlog.d(TAG,"deleteApkCache:count:"+deletedCount);
    }

    /**
     * Writes each entry with replace inside one transaction, which overwrites any row with the
     * same path. Null or empty input does nothing. On an exception the transaction rolls back, but
     * rowCount still holds the successes counted before it.
     */
    public void replaceApkCache(List<ApkCache> caches){
        if(caches == null || caches.isEmpty()){
            return;
        }
        int rowCount = 0;
        synchronized (mDBLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                for (ApkCache cache : caches) {
                   long rowId =  db.replace(APK_CACHE_TABLE, null, cache.toContentValues());
                   if(rowId > 0){
                       rowCount++;
                   }
                }
                db.setTransactionSuccessful();
            }catch (Exception e){
                Zlog.e(TAG,"replaceApkCache failed",e);
            }finally {
                db.endTransaction();
            }
        }
        Zlog.d(TAG, "replaceApkCache:count:"+rowCount);
    }

    /**
     * Runs a WHERE clause against trash and returns the entries keyed by path. Rows that share a
     * path collapse to the last one the cursor returns. Query failures are caught and give an
     * empty or partial map.
     */
    public HashMap<String, TrashInfo> getTrashInfo(String selection, String[] selectionArgs){
        HashMap<String,TrashInfo> map = new HashMap<>();
        synchronized (mDBLock) {
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.query(TRASH_TABLE_NAME, null, selection, selectionArgs, null,null,null)){
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex=cursor.getColumnIndex(TrashColumns.ID);
                    int pathIndex=cursor.getColumnIndex(TrashColumns.PATH);
                    int appIdIndex=cursor.getColumnIndex(TrashColumns.APP_ID);
                    int typeIndex=cursor.getColumnIndex(TrashColumns.TRASH_TYPE);
                    int descIndex=cursor.getColumnIndex(TrashColumns.TRASH_DESC);
                    int groupIndex = cursor.getColumnIndex(TrashColumns.TRASH_GROUP);
                    int dirIdIndex = cursor.getColumnIndex(TrashColumns.DIR_ID);
                    int msUrlIndex = cursor.getColumnIndex(TrashColumns.MEDIA_STORE_URL);
                    int suggestedIndex = cursor.getColumnIndex(TrashColumns.SUGGESTED);
                    do {
                        TrashInfo info = new TrashInfo();
                        info.id=cursor.getLong(idIndex);
                        info.path=cursor.getString(pathIndex);
                        info.appId=cursor.getLong(appIdIndex);
                        info.type=cursor.getInt(typeIndex);
                        info.desc=cursor.getString(descIndex);
                        info.group = cursor.getString(groupIndex);
                        info.dirId = cursor.getLong(dirIdIndex);
                        info.msUrl = cursor.getString(msUrlIndex);
                        info.suggested = cursor.getInt(suggestedIndex);
                        map.put(info.path, info);
                    }while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Zlog.e(TAG, "getTrashInfo failed", e);
            }
        }
        return map;
    }


    /**
     * True unless the stored scan status is exactly scan_success. A missing key falls back to
     * idle, so a new or reset database always asks for a scan.
     */
    public boolean needScan() {
        String state = getSetting(KEY_LAST_SCAN_STATE, SCAN_STATE_IDLE);
        Zlog.i(TAG,"need Scan:state:" + state);
        return !TextUtils.equals(state, SCAN_STATE_SUCCESS);
    }

    /**
     * Reads one value from meta. It returns defaultValue when the key is missing or the query
     * throws. Only a found value is written to the debug output.
     */
    public  String getSetting(String key, String defaultValue) {
        String value = defaultValue;
        synchronized (mDBLock) {
            SQLiteDatabase db = getReadableDatabase();
            String where = MetaColumns.KEY + " = ?";
            try (Cursor cursor = db.query(META_TABLE_NAME, null, where, new String[]{key},null,null,null)){
                if (cursor != null && cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex(MetaColumns.VALUE));
                } else {
                    return value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Zlog.d(TAG, "get key:" + key + " value:" + value);
        return value;
    }

    /**
     * replace on the key_type primary key overwrites any previous value for the key. Unlike the
     * other writers, this method does not catch exceptions.
     */
    public void writeSetting(String key, String value) {
        synchronized (mDBLock) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MetaColumns.KEY, key);
            values.put(MetaColumns.VALUE, value);
            long id = db.replace(META_TABLE_NAME, null, values);
            Zlog.d(TAG, "set key:" + key + " value:" + value + " id:" + id);
        }
    }

    /**
     * Column names shared by the dirs, trash and apk_cache tables. apk_cache also inherits ID and
     * APP_ID but only uses path.
     */
    public static class BaseColumns {
        public static final String ID = "id";
        public static final String PATH = "path";
        public static final String APP_ID = "app_id";
    }

    public static class DirColumns extends BaseColumns {
        public static final String LAST_MODIFIED_TIME = "last_modified_time";
        public static final String LAST_SCAN_TIME = "last_scan_time";
        public static final String PARENT_ID = "parent_id";
        public static final String STATE = "state";
        public static final String CHILD_COUNT = "child_count";
    }

    public static class TrashColumns extends BaseColumns {
        public static final String TRASH_TYPE = "type";
        public static final String TRASH_DESC = "trash_desc";
        public static final String TRASH_GROUP = "trash_group";
        public static final String DIR_ID = "dir_id";
        public static final String SUGGESTED = "suggested";
        public static final String MEDIA_STORE_URL = "ms_url";
    }

    /**
     * apps has its own id and pkg columns and no path, so this class does not extend BaseColumns.
     */
    public static class AppColumns {
        public static final String ID = "id";
        public static final String PKG = "pkg";
    }

    public static class ApkCacheColumn extends BaseColumns {
        public static final String PKG = "pkg";
        public static final String MODIFIED_TIME = "modify_time";
        public static final String STATE = "state";
        public static final String VERSION = "version_code";
    }

    public static class MetaColumns  {
        public static final String KEY = "key_type";
        public static final String VALUE = "value";
    }

    public static class AppInfo {
        public long id;
        public String pkg;
    }

    /**
     * In-memory form of a dirs row. lastScanTime defaults to -1 and childCount to 0, the same as a
     * newly initialised row.
     */
    public static class DirScanInfo {
        public long id;
        public String path;
        public long appId;
        public long parentId;
        public long lastModifiedTime;
        public String state;
        public long lastScanTime = -1;
        public int childCount = 0;

        /**
         * Leaves out id so that inserts always get a new autoincrement id. Updates by id go
         * through updateDirScanInfo.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(DirColumns.PATH, path);
            values.put(DirColumns.PARENT_ID, parentId);
            values.put(DirColumns.APP_ID, appId);
            values.put(DirColumns.STATE, state);
            values.put(DirColumns.LAST_SCAN_TIME, lastScanTime);
            values.put(DirColumns.LAST_MODIFIED_TIME, lastModifiedTime);
            values.put(DirColumns.CHILD_COUNT, childCount);
            return values;
        }

        /**
         * Compares every field, including the database id, so two objects for the same path with
         * different ids are unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DirScanInfo)) return false;
            DirScanInfo that = (DirScanInfo) o;
            return id == that.id &&
                    appId == that.appId &&
                    parentId == that.parentId &&
                    lastModifiedTime == that.lastModifiedTime &&
                    lastScanTime ==that.lastScanTime &&
                    childCount == that.childCount &&
                    Objects.equals(path, that.path) &&
                    Objects.equals(state, that.state);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, path, appId, parentId, lastModifiedTime, state,lastScanTime,childCount);
        }

        @Override
        public String toString() {
            return "DirScanInfo{" +
                    "id=" + id +
                    ", path='" + path + '\'' +
                    ", appId=" + appId +
                    ", parentId=" + parentId +
                    ", lastModifiedTime=" + lastModifiedTime +
                    ", state='" + state + '\'' +
                    ", lastScanTime="+lastScanTime+
                    ", childCount="+childCount+
                    '}';
        }
    }

    /**
     * In-memory form of a trash row. suggested holds SUGGESTED or NOT_SUGGESTED, and dirId points
     * at the owning dirs row.
     */
    public static class TrashInfo {
        public long id;
        public String path;
        public int type;
        public String desc;
        public String group;
        public int suggested;
        public long appId;
        public long dirId;
        public String msUrl;

        /**
         * Leaves out id, so every insert made with these values creates a new row.
         */
        public ContentValues toContentValues(){
            ContentValues contentValues = new ContentValues();
            contentValues.put(TrashColumns.APP_ID,appId);
            contentValues.put(TrashColumns.PATH,path);
            contentValues.put(TrashColumns.TRASH_TYPE,type);
            contentValues.put(TrashColumns.TRASH_DESC,desc);
            contentValues.put(TrashColumns.TRASH_GROUP,group);
            contentValues.put(TrashColumns.DIR_ID, dirId);
            contentValues.put(TrashColumns.SUGGESTED, suggested);
            contentValues.put(TrashColumns.MEDIA_STORE_URL,msUrl);
            return contentValues;
        }

        /**
         * Compares all fields, including id. The int type is boxed for Objects.equals, so it still
         * compares by value.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TrashInfo)) return false;
            TrashInfo trashInfo = (TrashInfo) o;
            return id == trashInfo.id &&
                    appId == trashInfo.appId &&
                    suggested == trashInfo.suggested &&
                    dirId == trashInfo.dirId &&
                    Objects.equals(path, trashInfo.path) &&
                    Objects.equals(type, trashInfo.type) &&
                    Objects.equals(desc, trashInfo.desc) &&
                    Objects.equals(group, trashInfo.group) &&
                    Objects.equals(msUrl, trashInfo.msUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, path, appId, type, desc, group, suggested, dirId, msUrl);
        }

        @Override
        public String toString() {
            return "TrashInfo{" +
                    "id=" + id +
                    ", path='" + path + '\'' +
                    ", type=" + type +
                    ", desc='" + desc + '\'' +
                    ", group='" + group + '\'' +
                    ", suggested=" + suggested +
                    ", appId=" + appId +
                    ", dirId=" + dirId +
                    ", msUrl='" + msUrl + '\'' +
                    '}';
        }
    }

    /**
     * One cached APK record keyed by path. modifiedTime is the file's timestamp when the entry was
     * stored, and isValid uses it to spot stale entries.
     */
    public static class ApkCache{
        public String path;
        public String pkg;
        public String version;
        public long modifiedTime;
        public int state;

        /**
         * Compares all fields, so an entry is only equal to one with the same timestamp and state,
         * not just the same path.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ApkCache)) return false;
            ApkCache apkCache = (ApkCache) o;
            return modifiedTime == apkCache.modifiedTime &&
                    state == apkCache.state &&
                    Objects.equals(path, apkCache.path) &&
                    Objects.equals(pkg, apkCache.pkg) &&
                    Objects.equals(version, apkCache.version);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path, pkg, version, modifiedTime, state);
        }

        @Override
        public String toString() {
            return "ApkCache{" +
                    "path='" + path + '\'' +
                    ", pkg='" + pkg + '\'' +
                    ", version='" + version + '\'' +
                    ", modifiedTime=" + modifiedTime +
                    ", state=" + state +
                    '}';
        }

        /**
         * Valid only if the path is set, the file still exists, and its current last-modified time
         * equals the stored one. For example, a file rewritten after caching has a different
         * timestamp and fails.
         */
        public boolean isValid(){
            if(TextUtils.isEmpty(path)){
                return false;
            }
            File file = new File(path);
            return file.exists() && file.lastModified() == modifiedTime;
        }

        /**
         * Includes path, which is the primary key, so replaceApkCache overwrites the row for the
         * same file.
         */
        public ContentValues toContentValues(){
            ContentValues values = new ContentValues();
            values.put(ApkCacheColumn.PATH,path);
            values.put(ApkCacheColumn.PKG,pkg);
            values.put(ApkCacheColumn.VERSION,version);
            values.put(ApkCacheColumn.MODIFIED_TIME,modifiedTime);
            values.put(ApkCacheColumn.STATE,state);
            return values;
        }
    }

}
