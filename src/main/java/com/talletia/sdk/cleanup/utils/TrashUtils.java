/*
 * Maps a trash type string to a localized category label, using TrashType.parse and string
 * resources.
 */
package com.talletia.sdk.cleanup.utils;

import android.content.Context;

import com.talletia.sdk.cleanup.R;
import com.talletia.sdk.cleanup.core.module.rules.TrashType;

public class TrashUtils {
    private static final String TAG = "TrashUtils";

    /**
     * Get trash cleaning item description
     */
    public static String getTrashDescriptionByType(Context context, String type) {
        int resId;
        TrashType trashType = TrashType.parse(type);
        // Several types share a label: Log and TecentLog both map to category_log, and
        // SubscribeImage and Image both map to category_image.
        switch (trashType) {
            case Temp:
                resId = R.string.category_temp;
                break;
            case Log:
            case TecentLog:
                resId = R.string.category_log;
                break;
            case SubscribeImage:
            case Image:
                resId = R.string.category_image;
                break;
            case Thumbnail:
                resId = R.string.category_thumbnail;
                break;
            case Video:
                resId = R.string.category_video;
                break;
            case MusicCache:
                resId = R.string.category_music;
                break;
            case InstallationPackage:
                resId = R.string.category_apk;
                break;
            case Navigation:
                resId = R.string.category_navigation;
                break;
            case LocationCache:
                resId = R.string.category_location;
                break;
            case EmptyFolder:
                resId = R.string.category_empty_folder;
                break;
            // Any type not listed gets category_cache; Unknown also lands here, but its resId is
            // ignored below.
            default:
                resId = R.string.category_cache;
                break;
        }

        // A string that parse maps to Unknown is returned unchanged instead of being labelled as
        // cache.
        if (trashType == TrashType.Unknown) {
            return type;
        } else {
            return context.getString(resId);
        }
    }
}
