package com.talletia.storagecleanup.utils;

import android.content.Context;

import com.talletia.storagecleanup.R;

import java.net.URLConnection;
import java.util.Locale;

public class Utils {

    /** dp to px on the context's display, rounded: 5 dp at density 3 gives 15 px. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The language code of the default locale, e.g. "pt".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The icon for a file by its name: APK, audio, video, image, or a plain file.
     */
    public static int getFileTypeIconId(String path) {
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".apk")) {
            return R.drawable.ic_app_apk;
        }
        String mime = URLConnection.guessContentTypeFromName(lower);
        if (mime == null) {
            return R.drawable.ic_file;
        } else if (mime.startsWith("audio/")) {
            return R.drawable.ic_audio;
        } else if (mime.startsWith("video/")) {
            return R.drawable.videocam;
        } else if (mime.startsWith("image/")) {
            return R.drawable.ic_pic;
        }
        return R.drawable.ic_file;
    }

    /**
     * Mexico builds have their own policy page, in Spanish for a Spanish locale.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        if (OperatorConfig.isMexicoProject()) {
            return context.getString("es".equals(getLanguage()) ? R.string.privacy_url_mexico_es : R.string.privacy_url_mexico);
        }
        return context.getString(R.string.privacy_url);
    }
}
