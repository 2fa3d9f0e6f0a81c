package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the host's MediaStore provider (authority "media"), which Robolectric lacks. It
 * lists every file and folder on the external storage in one table, brought up to date with the
 * disk before each query, and serves content://media/VOLUME/file, .../images|video|audio/media and
 * their /ID items: the columns _id, _data, title, _size, date_modified, datetaken, mime_type and
 * media_type, with the caller's selection and sort order. delete() removes the rows and their files;
 * the rows it adds, changes or drops are told to the observers, under the external and the primary
 * volume as MediaStore does. call() answers MediaStore.getVersion, getGeneration and scanFile.
 * Registered by the tests and the runner.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final String VERSION = "stand-in-1";

    private SQLiteDatabase mDb;
    /**
     * Counts the changes of the table.
     */
    private long mGeneration;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                + " _size INTEGER, date_modified INTEGER, datetaken INTEGER, mime_type TEXT, media_type INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Unlike MediaStore, which indexes files through its scanner, every query here first syncs
        // the table with the disk, so new files show up without a scan.
        scanDisk();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = mDb.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
        cursor.getCount();
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Deletes the matching rows and their files, as MediaStore does.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        List<Long> ids = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        try (Cursor cursor = mDb.query(TABLE, new String[]{"_id", "_data", "media_type"}, where,
                args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(1)).delete();
                ids.add(cursor.getLong(0));
                types.add(cursor.getInt(2));
            }
        }
        for (long id : ids) {
            mDb.delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
        }
        for (int i = 0; i < ids.size(); i++) {
            mGeneration++;
            notifyChange(ids.get(i), types.get(i), ContentResolver.NOTIFY_DELETE);
        }
        return ids.size();
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if (MediaStore.GET_VERSION_CALL.equals(method)) {
            // Always this fixed string, so a caller never sees the version change.
            out.putString(Intent.EXTRA_TEXT, VERSION);
        } else if (MediaStore.GET_GENERATION_CALL.equals(method)) {
            // arg, the volume name in MediaStore, is ignored here: one generation counts the
            // changes of every volume.
            scanDisk();
            out.putLong(Intent.EXTRA_INDEX, mGeneration);
        } else if (MediaStore.SCAN_FILE_CALL.equals(method)) {
            // Rescans the whole external storage rather than the given file, and returns an empty
            // bundle without the scanned item's URI that MediaStore gives.
            scanDisk();
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type for any URI, unlike MediaStore, which gives the collection's or the item's
        // type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and returns null, where MediaStore adds a row and returns its URI; rows
        // come only from scanDisk finding files on disk.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows; a row changes here only when its file's size or
        // modification time changes on disk.
        return 0;
    }

    /**
     * The URI's own condition (media type, item id) joined with the caller's selection.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        List<String> conditions = new ArrayList<>();
        int mediaType = segments.size() > 1 ? mediaType(segments.get(1)) : 0;
        if (mediaType != 0) {
            conditions.add("media_type=?");
            args.add(String.valueOf(mediaType));
        }
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (TextUtils.isDigitsOnly(last) && !last.isEmpty()) {
            conditions.add("_id=?");
            args.add(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            conditions.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return conditions.isEmpty() ? null : TextUtils.join(" AND ", conditions);
    }

    private static int mediaType(String collection) {
        switch (collection) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return 0;
        }
    }

    private static Uri mediaUri(String volume, int mediaType) {
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.getContentUri(volume);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.getContentUri(volume);
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.getContentUri(volume);
            default:
                return null;
        }
    }

    /**
     * Adds the rows of new files, updates those of changed ones and drops those of files gone.
     */
    private void scanDisk() {
        List<long[]> changes = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<File> pending = new ArrayList<>();
        File[] roots = Environment.getExternalStorageDirectory().listFiles();
        if (roots != null) {
            pending.addAll(Arrays.asList(roots));
        }
        mDb.beginTransaction();
        try {
            while (!pending.isEmpty()) {
                File file = pending.remove(pending.size() - 1);
                File[] children = file.listFiles();
                if (children != null) {
                    pending.addAll(Arrays.asList(children));
                }
                String path = file.getAbsolutePath();
                seen.add(path);
                ContentValues values = values(file);
                try (Cursor cursor = mDb.query(TABLE, new String[]{"_size", "date_modified", "_id"}, "_data=?",
                        new String[]{path}, null, null, null)) {
                    if (!cursor.moveToFirst()) {
                        changes.add(new long[]{mDb.insert(TABLE, null, values), values.getAsInteger("media_type"),
                                ContentResolver.NOTIFY_INSERT});
                        mGeneration++;
                    } else if (cursor.getLong(0) != values.getAsLong("_size")
                            || cursor.getLong(1) != values.getAsLong("date_modified")) {
                        mDb.update(TABLE, values, "_data=?", new String[]{path});
                        changes.add(new long[]{cursor.getLong(2), values.getAsInteger("media_type"),
                                ContentResolver.NOTIFY_UPDATE});
                        mGeneration++;
                    }
                }
            }
            List<String> gone = new ArrayList<>();
            try (Cursor cursor = mDb.query(TABLE, new String[]{"_data", "_id", "media_type"}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    if (!seen.contains(cursor.getString(0))) {
                        gone.add(cursor.getString(0));
                        changes.add(new long[]{cursor.getLong(1), cursor.getInt(2), ContentResolver.NOTIFY_DELETE});
                    }
                }
            }
            for (String path : gone) {
                mDb.delete(TABLE, "_data=?", new String[]{path});
                mGeneration++;
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        for (long[] change : changes) {
            notifyChange(change[0], (int) change[1], (int) change[2]);
        }
    }

    private void notifyChange(long id, int mediaType, int flags) {
        ContentResolver resolver = getContext().getContentResolver();
        for (String volume : new String[]{MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY}) {
            resolver.notifyChange(MediaStore.Files.getContentUri(volume, id), null, flags);
            Uri media = mediaUri(volume, mediaType);
            if (media != null) {
                resolver.notifyChange(Uri.withAppendedPath(media, String.valueOf(id)), null, flags);
            }
        }
    }

    private static ContentValues values(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = file.isDirectory() || dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mimeType != null && mimeType.startsWith("image/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mimeType != null && mimeType.startsWith("audio/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", dot > 0 && !file.isDirectory() ? name.substring(0, dot) : name);
        values.put("_size", file.isDirectory() ? 0 : file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? file.lastModified() : null);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        return values;
    }
}
