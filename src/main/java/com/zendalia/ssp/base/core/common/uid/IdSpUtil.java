/*
 * Reads and writes one string under the key uName in the private preferences file uidp. read
 * returns an empty string when nothing is stored. write uses apply, which updates the in-memory
 * value at once and saves it to disk asynchronously.
 */
package com.zendalia.ssp.base.core.common.uid;

import android.content.Context;
import android.content.SharedPreferences;

public class IdSpUtil {

    private static final String TAG = "IdSpUtil";

    private static final String SP_KEY = "uName";
    private static final String SP_FILE_NAME = "uidp";

    public static String read(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SP_FILE_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(SP_KEY, "");
    }

    public static void write(Context context, String uId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_KEY, uId);
        editor.apply();
    }


}
