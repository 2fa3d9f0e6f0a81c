/*
 * Null-safe cursor helpers: close skips a null cursor, and both assert overloads turn a null query
 * result into a NullPointerException whose message names the queried URI.
 */
package com.talletia.storagecleanup.provider.settings;

import android.database.Cursor;
import android.net.Uri;

public class CursorUtil {

    public static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    public static void assertCursorIsNotNull(Cursor cursor, Uri uri) {
        if (cursor == null) {
            throw new NullPointerException("Query failed: " + uri);
        }
    }

    public static void assertCursorIsNotNull(Cursor cursor, String uri) {
        if (cursor == null) {
            throw new NullPointerException("Query failed: " + uri);
        }
    }

}
