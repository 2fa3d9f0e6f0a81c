/*
 * Serves GlobalSettings' key/value pairs from SQLite. The helper is made in onCreate, but the
 * database is opened, and the table created, only at the first query or write. query, insert,
 * update and delete all work on the one table and ignore the uri argument except to build insert's
 * result, so any URI sent to this provider reaches the same rows.
 */
package com.talletia.storagecleanup.provider.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The key/value store behind GlobalSettings (authority GlobalSettingsData.AUTHORITY): one SQLite
 * table "setting" with the columns key and value. Selections come from GlobalSettings with their
 * values as arguments.
 */
public class SettingsProvider extends ContentProvider {
    private static final String DATABASE_NAME = "settings.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "setting";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // key is the primary key, so each key has at most one row.
                db.execSQL("CREATE TABLE " + TABLE + " (" + GlobalSettingsData.KEY_KEY + " TEXT PRIMARY KEY, "
                        + GlobalSettingsData.KEY_VALUE + " TEXT);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE removes any row with the same key before inserting, so inserting an
        // existing key acts as an update.
        long id = mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, which becomes null; otherwise the new row id
        // is appended to the given uri.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
