package com.zendalia.ssp.base.core.report.db;

import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.base.utils.Utils;

/**
 * The SDK's one database (AdSQLHelper), opened on the first openDatabase and closed when the last
 * user calls closeDatabase. It is opened in the SDK's context of that moment, so the context may
 * be set after getInstance.
 */
public class DatabaseManager {

    private static DatabaseManager mInstance;
    private SQLiteDatabase mDatabase;
    private int mOpenCount;

    public static synchronized DatabaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseManager();
        }
        return mInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCount == 0) {
            mDatabase = new AdSQLHelper(Utils.getContext()).getWritableDatabase();
        }
        mOpenCount++;
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCount > 0 && --mOpenCount == 0) {
            mDatabase.close();
        }
    }
}
