/*
 * Hands query, update and insert unchanged to the ContentResolver given at construction; results,
 * nulls and exceptions are the resolver's own.
 */
package com.talletia.storagecleanup.provider.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The calls GlobalSettings makes on the settings provider, passed to a ContentResolver.
 */
public class LocalContentResolver {
    private final ContentResolver mContentResolver;

    public LocalContentResolver(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The returned cursor may be null, and the caller must close it.
        return mContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return mContentResolver.update(uri, values, where, selectionArgs);
    }

    public Uri insert(Uri uri, ContentValues values) {
        return mContentResolver.insert(uri, values);
    }
}
