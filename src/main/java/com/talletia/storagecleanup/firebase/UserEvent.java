/*
 * Analytics event model. Each subclass fixes its event name in its constructor and declares extra
 * parameters as fields annotated with @SerializedName. getBundle walks the class hierarchy by
 * reflection and copies each non-null annotated field into a Bundle under the annotation's key,
 * and FirebaseAnalyticsCompat then logs that Bundle. Field values must be String, Boolean,
 * Integer, Long, Float or Double; any other type throws.
 */
package com.talletia.storagecleanup.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserEvent {
    private static final String TAG = "UserEvent";

    /**
     * Bundle key for the name; FirebaseAnalyticsCompat strips it before logging because the name
     * is passed to logEvent on its own.
     */
    public static final String EVENT_NAME = "event_name";

    /**
     * Annotated like the subclass fields, so getBundle emits the name as well.
     */
    @SerializedName(EVENT_NAME)
    protected String event_name;

    public UserEvent(String event_name) {
        this.event_name = event_name;
    }

    public String getEventName() {
        return event_name;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();

        //enum the fields
        List<Field> fields = new ArrayList<>();
        // Starts at the runtime subclass and climbs to Object, so both subclass fields and
        // event_name from UserEvent are collected. getDeclaredFields also returns static fields
        // such as TAG and EVENT_NAME, but they lack @SerializedName and are skipped below.
        for (Class cls = getClass(); cls != null; cls = cls.getSuperclass()) {
            Field[] declaredFields = cls.getDeclaredFields();
            fields.addAll(Arrays.asList(declaredFields));
        }

        if (fields.size() > 0) {
            for (Field field : fields) {
                if (field == null)
                    continue;

                //get alias name
                SerializedName serializedName = field.getDeclaredAnnotation(SerializedName.class);
                if (serializedName == null) {
                    continue;
                }

                String key = serializedName.value();
                // An annotation with an empty key contributes nothing.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                //get value
                Object value = null;
                try {
                    // If reading the field fails, the stack trace is printed and value stays null,
                    // so the field is skipped rather than aborting the whole bundle.
                    value = field.get(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Null fields are omitted, not stored. For example, CleanupOfImage(1024L, null)
                // yields only event_name and size=1024.
                if (value == null) {
                    continue;
                }

                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else {
                    // Any other type fails the whole getBundle call. For example, a Short or an
                    // array field would throw here.
                    throw new IllegalArgumentException("not supported" + value);
                }
            }
        }

        return bundle;
    }

    /**
     * EVENT: startup
     */
    public static class AppStartup extends UserEvent {
        public AppStartup() {
            super("app_startup");
        }
    }

    /**
     * EVENT: StorageCleanup
     */

    public static class CleanupOfTrash extends UserEvent {
        /**
         * All size-bearing cleanup events share the key "size"; only the event name tells them
         * apart.
         */
        @SerializedName("size")
        protected Long sizeKB;

        public CleanupOfTrash(Long sizeKB) {
            super("cleanup_trash");
            this.sizeKB = sizeKB;
        }
    }

    public static class CleanupOfBigFiles extends UserEvent {
        @SerializedName("size")
        protected Long sizeKB;

        public CleanupOfBigFiles(Long sizeKB) {
            super("cleanup_big_files");
            this.sizeKB = sizeKB;
        }
    }

    public static class CleanupOfUnusualApps extends UserEvent {
        @SerializedName("size")
        protected Long sizeKB;

        public CleanupOfUnusualApps(Long sizeKB) {
            super("cleanup_unusual_apps");
            this.sizeKB = sizeKB;
        }
    }

      public static class CleanupOfVideo extends UserEvent {
        @SerializedName("size")
        protected Long sizeKB;

        public CleanupOfVideo(Long sizeKB) {
            super("cleanup_video");
            this.sizeKB = sizeKB;
        }
    }

    public static class CleanupOfImage extends UserEvent {
        @SerializedName("size")
        protected Long sizeKB;
        /**
         * Only the image event adds this second parameter alongside size.
         */
        @SerializedName("category")
        protected String category;

        public CleanupOfImage(Long sizeKB, String category) {
            super("cleanup_image");
            this.sizeKB = sizeKB;
            this.category = category;
        }
    }

    public static class CleanupOfAudio extends UserEvent {
        @SerializedName("size")
        protected Long sizeKB;

        public CleanupOfAudio(Long sizeKB) {
            super("cleanup_audio");
            this.sizeKB = sizeKB;
        }
    }

    public static class CleanupOfAppData extends UserEvent {
        /**
         * Sent as a single String value under the key "package".
         */
        @SerializedName("package")
        protected String pkgs;

        public CleanupOfAppData(String pkgs) {
            super("cleanup_app_data");
            this.pkgs = pkgs;
        }
    }
}
