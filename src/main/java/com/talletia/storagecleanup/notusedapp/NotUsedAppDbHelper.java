/*
 * Keeps a last-used timestamp for each app package in a local SQLite table and lets callers read,
 * upsert and delete those rows. The helper is a lazily created process-wide instance bound to the
 * application context. Single-item insert and delete wrap their argument in a one-element list and
 * reuse the batch versions, so each write runs inside one transaction. handleItem is the
 * asynchronous entry point: it moves a stamp-now or delete onto a pool thread. Reads never throw.
 * On an empty name, a missing row or any failure they return 0 or an empty list.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.tempcommon.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class NotUsedAppDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "NotUsedAppDbHelper";
    private static final String DATABASE_NAME = "app_last_used_time.db";
    /**
     * Any change to this number, up or down, reaches onUpgrade or onDowngrade, and both drop the
     * table and recreate it empty, so every stored time is lost.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String TABLE_NAME = "used_time";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PKG_NAME = "package_name";
    public static final String COLUMN_LAST_USED_TIME = "last_used";
    /**
     * The package column carries no UNIQUE constraint. One row per package is kept only because
     * insert(List) checks for an existing row before it inserts.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_PKG_NAME + " TEXT, " +
            COLUMN_LAST_USED_TIME + " TEXT)";
    public static final String[] PROJECTION = {
            COLUMN_ID, COLUMN_PKG_NAME, COLUMN_LAST_USED_TIME
    };
    /**
     * Initial capacity for the one-element lists built by the single-item delete and insert.
     */
    private static final int SINGLE_ITEM = 1;
    private static volatile NotUsedAppDbHelper INSTANCE = null;

    public NotUsedAppDbHelper() {
        super(MainApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Double-checked locking on the class object. The volatile field keeps other threads from
     * seeing a half-built instance.
     */
    public static NotUsedAppDbHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (NotUsedAppDbHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NotUsedAppDbHelper();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration step. The old table and its data are dropped and a fresh table is
        // created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns every row as package name and time. SQLite converts the numeric text of the time
     * column for getLong. If reading throws partway, the rows read so far are still returned.
     */
    public List<NotUsedAppDbItem> queryAll() {
        List<NotUsedAppDbItem> list = new ArrayList<>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            database.beginTransaction();
            try (Cursor cursor = database.query(TABLE_NAME, PROJECTION, null,
                    null, null, null, null)) {
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String pkgName = cursor.getString(cursor.getColumnIndex(COLUMN_PKG_NAME));
                            long lastUsedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_USED_TIME));
                            list.add(new NotUsedAppDbItem(pkgName, lastUsedTime));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The inner catch swallows cursor errors, so this point is reached and the transaction
            // ends even when the read failed.
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the time of the first row whose package name matches. It returns 0 for a null or
     * empty name, for no matching row, for a missing column and for any exception. For example, a
     * stored "1500" comes back as 1500L.
     */
    public long queryUsedTimeByPkg(String pkgName) {
        long result = 0L;
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
                try (Cursor cursor = database.query(TABLE_NAME, PROJECTION, COLUMN_PKG_NAME + "=?",
                        new String[] {pkgName}, null, null, null)) {
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int usedTimeIndex = cursor.getColumnIndex(COLUMN_LAST_USED_TIME);
                        if (usedTimeIndex != -1) {
                            result = cursor.getLong(usedTimeIndex);
                        }
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "queryUsedTimeByPkg: failed pkg => " + pkgName);
        }
        return result;
    }

    /**
     * An empty name returns before any database work. Otherwise it becomes a one-element batch.
     */
    public void delete(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        List<String> list = new ArrayList<>(SINGLE_ITEM);
        list.add(pkgName);
        delete(list);
    }

    /**
     * All deletes share one transaction, so they commit together. A null or empty list does
     * nothing, and empty names inside the list are skipped.
     */
    public void delete(List<String> list) {
        if (list != null && !list.isEmpty()) {
            try {
                SQLiteDatabase database = getWritableDatabase();
                database.beginTransaction();
                for (String pkgName : list) {
                    if (!TextUtils.isEmpty(pkgName)) {
                        database.delete(TABLE_NAME, COLUMN_PKG_NAME + "=?", new String[] {pkgName});
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only items with a non-empty name and a positive time get through. The list overload does no
     * validity check of its own.
     */
    public void insert(NotUsedAppDbItem item) {
        if (item != null && item.isValid()) {
            List<NotUsedAppDbItem> list = new ArrayList<>(SINGLE_ITEM);
            list.add(item);
            insert(list);
        }
    }

    /**
     * Upsert per item. A query by package name decides the path: with no match the item is
     * inserted, otherwise every row with that name is updated. An exception for one item is logged
     * and the loop goes on, so the other items still commit with the transaction.
     */
    public void insert(List<NotUsedAppDbItem> list) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                for (NotUsedAppDbItem item : list) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(COLUMN_PKG_NAME, item.getPkgName());
                    contentValues.put(COLUMN_LAST_USED_TIME, item.getLastUsedTime());
                    try (Cursor cursor = db.query(TABLE_NAME, PROJECTION, COLUMN_PKG_NAME + "=?",
                            new String[]{item.getPkgName()}, null, null, null)) {
                        if (cursor == null || cursor.getCount() <= 0) {
                            db.insert(TABLE_NAME, null, contentValues);
                        } else {
                            db.updateWithOnConflict(TABLE_NAME, contentValues,
                                    COLUMN_PKG_NAME + "=?", new String[]{item.getPkgName()},
                                    SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, and the write happens later on a pool thread. Adding stamps the current
     * wall-clock millis, so a call with true marks the package as used now. A call with false
     * removes its row.
     */
    public void handleItem(String pkgName, boolean isAdd) {
        ThreadPoolUtil.getInstance().executeRunnable(() -> {
            Log.i(TAG, "handleItem: pkg = " + pkgName + ", isAdd = " + isAdd);
            if (isAdd) {
                insert(new NotUsedAppDbItem(pkgName, System.currentTimeMillis()));
            } else {
                delete(pkgName);
            }
        });
    }

    /**
     * Plain holder for one row: a package name and its last-used time in the units the caller
     * stored.
     */
    public static class NotUsedAppDbItem {
        private String pkgName;
        private long lastUsedTime;

        public NotUsedAppDbItem(String pkgName, long lastUsedTime) {
            this.pkgName = pkgName;
            this.lastUsedTime = lastUsedTime;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public long getLastUsedTime() {
            return lastUsedTime;
        }

        public void setLastUsedTime(long lastUsedTime) {
            this.lastUsedTime = lastUsedTime;
        }

        /**
         * An item with time 0, or with a null or empty name, is invalid, and
         * insert(NotUsedAppDbItem) silently drops it.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(pkgName) && lastUsedTime > 0;
        }
    }
}
