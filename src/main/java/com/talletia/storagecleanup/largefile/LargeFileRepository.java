/*
 * Supplies the large-file scan result to the UI, either from a SQLite cache of four tables
 * (large_audio, large_video, large_image, large_other) or from a fresh SpaceManager quick big-file
 * scan. loadLargeFile reads the cache and, when it cannot be used, starts a scan whose onFinish
 * callback pushes the result to the ScanListener and, on the thread pool, rewrites the tables and
 * stores the scan timestamp. mState is shared by callers, the scan callback and the listener.
 * Deletions go through deleteDbItem, which removes rows by path or url on a pool thread. Type
 * codes 1 audio, 2 video, 3 other, 4 image select the table.
 */
package com.talletia.storagecleanup.largefile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import androidx.core.util.Pair;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener;
import com.talletia.sdk.cleanup.core.module.spacemanager.SpaceManager;
import com.talletia.storagecleanup.policy.UpdatePolicy;
import com.talletia.storagecleanup.provider.deep.DeepClearDBHelper;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.tempcommon.ThreadPoolUtil;

import java.util.List;
import java.util.Set;

public class LargeFileRepository {
    private static final String TAG = "LargeFileRepository";
    public static final boolean IS_ENCRYPT = false;
    private static final boolean IS_RECORD_DELETE_FILES = true;

    /**
     * Values held in mState; it starts at SCAN_FINISHED until a scan's onStart sets SCANNING.
     */
    public static final int SCANNING = 0;
    public static final int SCAN_FINISHED = 1;

    private Integer mState = SCAN_FINISHED;
    /**
     * Receives results from both the cache path and the scan callback; while null, results are
     * dropped and onFinish leaves mState unchanged.
     */
    private ScanListener mScanListener;

    public Integer getState() {
        return mState;
    }

    public void setState(Integer mState) {
        this.mState = mState;
    }

    public void setScanListener(ScanListener mScanListener) {
        this.mScanListener = mScanListener;
    }

    /**
     * 计算大文件扫描结果总大小，包括音频，视频，图片，文档
     */
    public static long calculateLargeFileScanSize(FileScanResult fileScanResult){
        long audioSize = 0;
        long videoSize = 0;
        long bigSize = 0;
        long imageSize = 0;
        long result = 0;
        // A null result totals 0; otherwise the four per-category byte sizes are summed, e.g. 10 +
        // 20 + 0 + 5 = 35.
        if (fileScanResult != null){

            bigSize = fileScanResult.getBigFileSize();
            videoSize = fileScanResult.getVideoSize();
            audioSize = fileScanResult.getAudioSize();
            imageSize = fileScanResult.getImageSize();

            result = bigSize + videoSize + audioSize + imageSize;
        }
        return result;
    }

    /**
     * 计算大文件扫描结果个数总和，包括音频，视频，图片，文档
     */
    public static int calculateLargeFileScanNum(FileScanResult fileScanResult){
        int audioFiles = 0;
        int videoFiles = 0;
        int bigFiles = 0;
        int imageFiles = 0;
        // Counts list entries rather than bytes; a null result counts 0.
        if (fileScanResult != null){
            audioFiles = fileScanResult.mAudioFiles.size();
            videoFiles = fileScanResult.mVideoFiles.size();
            bigFiles = fileScanResult.mBigFiles.size();
            imageFiles = fileScanResult.mImageFiles.size();
        }
        return audioFiles + videoFiles + bigFiles + imageFiles;
    }


    /**
     * 同步加载大文件扫描数据
     *
     * @param isForceScan true - 强制重新扫描
     */
    public void loadLargeFile(boolean isForceScan) {
        Zlog.d(TAG, "loadLargeFileData, isForceScan = " + isForceScan);
        // readFromDB reports true even when every table is empty, so an empty cache is still used
        // unless the policy or the caller asks for a scan.
        Pair<Boolean, FileScanResult> pair = readFromDB();
        boolean readDbResult = pair.first;
        FileScanResult scanResult = pair.second;
        boolean needScan = UpdatePolicy.canScanLargeFile();
        Zlog.d(TAG, "loadLargeFileData, readDbResult = " + readDbResult + ", needScan = " + needScan);
        // The cache is used only when the read succeeded, UpdatePolicy does not call for a new
        // scan and the caller did not force one; otherwise a scan starts and its result arrives
        // later through mISpaceScanListener.
        if (readDbResult && !needScan && !isForceScan) {
            Zlog.d(TAG, "loadLargeFileData, use db cache");
            setState(SCAN_FINISHED);
            if (mScanListener != null && scanResult != null) {
                mScanListener.onDataChanged(getState(), scanResult);
            }
        } else {
            // The scan is started by the quickBigFileScan call inside this log argument; Java
            // evaluates the argument before Zlog.d is invoked, so removing the log line would also
            // remove the scan.
            Zlog.d(TAG, "loadLargeFileData, use engine and save to db cache, scanResult = " + spaceManager.quickBigFileScan(mISpaceScanListener));
        }
    }

    /**
     * 异步加载大文件扫描数据
     */
    public void loadLargeFileAsync(final boolean isForceScan) {
        // Runs the same load on the shared thread pool; cache results then reach the listener on
        // that pool thread rather than the caller's.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                loadLargeFile(isForceScan);
            }
        });
    }

    /**
     * Field initializers run in textual order at construction, so spaceManager and
     * mISpaceScanListener are set before any load call even though they are declared below the
     * methods.
     */
    private final SpaceManager spaceManager = StorageManagerRepo.getInstance().getManager(SpaceManager.class);

    /**
     * 大文件扫描结果监听
     */
    private final ISpaceScanListener mISpaceScanListener = new ISpaceScanListener() {
        @Override
        public void onStart() {
            // Only onStart and onFinish act; progress, found and cancel events are ignored.
            mState = SCANNING;
        }

        @Override
        public void onProgressChanged(int i) {

        }

        @Override
        public void onFound(Object o) {

        }

        @Override
        public void onFinish(int resultCode, Object o) {
            // Null results and objects of other types are ignored, leaving mState at SCANNING if
            // onStart ran.
            if (o == null){
                return;
            }
            if (o instanceof FileScanResult){
                FileScanResult scannedResult = (FileScanResult)o;
                // The cache write and timestamp run on the pool, so the listener below may be
                // notified before the tables hold the new rows; the timestamp is stored once
                // writeToDb returns, even if a table write rolled back.
                ThreadPoolUtil.getInstance().executeRunnable(() -> {
                    Zlog.d(TAG, "writeToDb and save time");
                    writeToDb(scannedResult);
                    long currentTimeMillis = System.currentTimeMillis();
                    GlobalSettings.getInstance().setLastScanLargeFileTimestamps(currentTimeMillis);
                });
                // mState returns to SCAN_FINISHED only when a listener is registered.
                if (mScanListener != null){
                    setState(SCAN_FINISHED);
                    mScanListener.onDataChanged(SCAN_FINISHED, scannedResult);
                }
            }
        }

        @Override
        public void onCancelFinished() {

        }
    };

    /**
     * 写扫描结果到DB协助大文件展示
     *
     * @param fileScanResult 扫描结果
     */
    private void writeToDb(FileScanResult fileScanResult) {
        Zlog.d(TAG, "writeToDb enter");
        long initTime = System.currentTimeMillis();
        // Each category is written in its own transaction, so one failing table leaves the others
        // updated; a null list leaves that table's previous rows in place.
        if (fileScanResult.mAudioFiles != null) {
            insertBulkToDb(fileScanResult.mAudioFiles, "large_audio");
        }
        if (fileScanResult.mVideoFiles != null) {
            insertBulkToDb(fileScanResult.mVideoFiles, "large_video");
        }
        if (fileScanResult.mImageFiles != null) {
            insertBulkToDb(fileScanResult.mImageFiles, "large_image");
        }
        if (fileScanResult.mBigFiles != null) {
            insertBulkToDb(fileScanResult.mBigFiles, "large_other");
        }
        long processTime = System.currentTimeMillis() - initTime;
        Zlog.d(TAG, "writeToDb processTime = " + processTime);
    }

    /**
     * 批量写入DB
     *
     * @param listFiles 待写入的数据集合(FileInfo * FileMedia)
     */
    private <T extends FileInfo> void insertBulkToDb(List<T> listFiles, String tbName) {
        Zlog.d(TAG, "insertBulkToDb enter");
        // Stays false unless every item was written, so endWriteDB rolls back the table clear
        // together with any partial inserts.
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            try {
                // The table is emptied inside the same transaction before inserting, so a rollback
                // restores the previous rows; an unknown table name is only logged and nothing is
                // cleared.
                db = beginWriteDB();
                if ("large_audio".equals(tbName)) {
                    DeepClearDBHelper.clearTable(db, "large_audio");
                } else if ("large_video".equals(tbName)) {
                    DeepClearDBHelper.clearTable(db, "large_video");
                } else if ("large_image".equals(tbName)) {
                    DeepClearDBHelper.clearTable(db, "large_image");
                } else if ("large_other".equals(tbName)) {
                    DeepClearDBHelper.clearTable(db, "large_other");
                } else {
                    Zlog.d(TAG, "insertBulkToDb, unknown table, tbName = " + tbName);
                }
            } catch (Exception e) {
                // After a failed open or clear, finally still runs with ret false; db is null when
                // beginWriteDB itself threw, and endWriteDB then skips it.
                Zlog.e(TAG, "", e);
                return;
            }

            for (T next : listFiles) {
                // insertSingleToDb returns false for a path already in the table, so a list
                // holding the same path twice aborts and rolls back the whole table write.
                if (insertSingleToDb(db, tbName, next)) continue;
                return;
            }
            ret = true;
        } finally {
            endWriteDB(ret, db);
        }
    }

    /**
     * 单个item单独写入DB
     */
    public boolean insertSingleToDb(SQLiteDatabase db, String tbName, FileInfo fileInfo) {
        // Returns false only for missing arguments, an existing row with the same path, or an
        // exception; an item with empty name or path is skipped yet reported as true.
        if (fileInfo == null || db == null || TextUtils.isEmpty(tbName)) {
            return false;
        }
        String name = fileInfo.getFileName();
        long size = fileInfo.size;
        String path = fileInfo.getPath();
        String url = fileInfo.uri;
        try (Cursor c = db.query(tbName, null, DbConstant.KEY_PATH + "=?", new String[]{path}, null, null, null)) {
            if (c != null && c.getCount() >= 1) {
                Zlog.e(TAG, "2 insertToDB, count = " + c.getCount());
                return false;
            }
            if (!TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(path)) {
                ContentValues cv = new ContentValues();
                cv.put(DbConstant.KEY_NAME, name);
                cv.put(DbConstant.KEY_SIZE, Long.valueOf(size));
                cv.put(DbConstant.KEY_PATH, path);
                cv.put(DbConstant.KEY_DATE, fileInfo.date);
                cv.put(DbConstant.KEY_URL, fileInfo.uri);
                // No row with this path exists at this point, so the delete clears rows that share
                // the url before the fresh row is inserted.
                db.delete(tbName, DbConstant.KEY_PATH+"=? OR "+ DbConstant.KEY_URL+"=?", new String[]{path, url});
                db.insert(tbName, null, cv);
            }
        } catch (Exception e) {
            Zlog.e(TAG, "", e);
            return false;
        }
        return true;
    }

    /**
     * 从数据库删除满足条件的数据
     */
    public void deleteBulkFromDb(Set<FileInfo> listFiles) {
        Zlog.d(TAG, "deleteBulkFromDb enter, size = " + (listFiles == null ? 0 : listFiles.size()));
        long initTime = System.currentTimeMillis();
        if (listFiles == null) {
            return;
        }
        try {
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getWritableDatabase();
            if (db != null) {
                // All deletions share one transaction committed after the loop; deleteSingleFromDb
                // catches its own delete errors, so one failing row does not stop the others.
                db.beginTransaction();
                // type: 1 = audio, 2 = video, 3 = other, 4 = image
                for (FileInfo fileInfo : listFiles){
                    // Types other than 1 to 4 are logged and skipped.
                    if (fileInfo.type ==  1){
                        deleteSingleFromDb(db, fileInfo, 1);
                    } else if (fileInfo.type == 2){
                        deleteSingleFromDb(db, fileInfo, 2);
                    } else if (fileInfo.type == 3){
                        deleteSingleFromDb(db, fileInfo, 3);
                    } else if (fileInfo.type == 4){
                        deleteSingleFromDb(db, fileInfo, 4);
                    } else {
                        Zlog.d(TAG, "unknown type, type = " + fileInfo.type);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            long processTime = System.currentTimeMillis() - initTime;
            Zlog.d(TAG, "deleteBulkFromDb processTime = " + processTime);
        }
    }

    private void deleteSingleFromDb(SQLiteDatabase db, FileInfo fileInfo, int type){
        String path = fileInfo.getPath();
        String url = fileInfo.uri;
        // A missing path or url is filled from the other so both bind arguments are non-empty;
        // e.g. deleteByUri passes an empty path, so its uri is matched against both the path and
        // url columns. With neither set, nothing is deleted.
        if (TextUtils.isEmpty(path)){
            Zlog.d(TAG, "path is null");
            if (TextUtils.isEmpty(url)){
                Zlog.d(TAG, "uri is null");
                return;
            }
            path = url;
        }
        if (TextUtils.isEmpty(url)) {
            url = path;
        }
        // Codes 1, 2, 4 and 3 map to large_audio, large_video, large_image and large_other; any
        // other code deletes nothing.
        switch (type){
            case 1: {
                try {
                    db.delete("large_audio", DbConstant.KEY_PATH + "=? OR " +
                            DbConstant.KEY_URL + "=?", new String[]{path, url});
                } catch (Exception e) {
                    Zlog.e(TAG, "", e);
                }
                break;
            }
            case 2: {
                try {
                    db.delete("large_video", DbConstant.KEY_PATH + "=? OR " +
                            DbConstant.KEY_URL+"=?", new String[]{path, url});
                } catch (Exception e) {
                    Zlog.e(TAG, "", e);
                }
                break;
            }
            case 4: {
                try {
                    db.delete("large_image", DbConstant.KEY_PATH + "=? OR " +
                            DbConstant.KEY_URL+"=?", new String[]{path, url});
                } catch (Exception e) {
                    Zlog.e(TAG, "", e);
                }
                break;
            }
            case 3:  {
                try {
                    db.delete("large_other", DbConstant.KEY_PATH + "=? OR " +
                            DbConstant.KEY_URL+"=?", new String[]{path, url});
                } catch (Exception e) {
                    Zlog.e(TAG, "", e);
                }
                break;
                }

        }
    }

    public synchronized void deleteByUri(String uri){
        if (TextUtils.isEmpty(uri)){
            return;
        }
        // One placeholder FileInfo per type code carries the uri, so deleteBulkFromDb removes it
        // from all four tables; the empty path makes deleteSingleFromDb match the uri against both
        // columns. The deletion itself runs later on the pool, after this synchronized method has
        // returned.
        Set<FileInfo> fileInfos = new ArraySet<>();

        FileInfo fileInfo1 = new FileInfo("");
        fileInfo1.type = 1;
        fileInfo1.uri = uri;

        FileInfo fileInfo2 = new FileInfo("");
        fileInfo2.type = 2;
        fileInfo2.uri = uri;

        FileInfo fileInfo3= new FileInfo("");
        fileInfo3.type = 4;
        fileInfo3.uri = uri;

        FileInfo fileInfo4 = new FileInfo("");
        fileInfo4.type = 3;
        fileInfo4.uri = uri;

        fileInfos.add(fileInfo1);
        fileInfos.add(fileInfo2);
        fileInfos.add(fileInfo3);
        fileInfos.add(fileInfo4);

        deleteDbItem(fileInfos);
    }

    /**
     * Mutable holder for one large file's display fields; toString leaves out description.
     */
    public static class LargeFileInfo{
        private String path;
        private String fileName;
        private String description;
        private long size;
        private int fileType;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return "LargeFileInfo{" +
                    "path='" + path + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", size=" + size +
                    ", fileType=" + fileType +
                    '}';
        }
    }

    /**
     * 从DB中读取结果
     */
    private Pair<Boolean, FileScanResult> readFromDB() {
        Zlog.d(TAG, "readFromDB enter");
        long initTime = System.currentTimeMillis();
        // Filled table by table; the pair is (true, result) on success even if all tables are
        // empty, and (false, null) when opening or reading throws, which loadLargeFile treats as
        // no usable cache.
        FileScanResult fileScanResult = new FileScanResult();
        try {
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
            // Each table is paired with the type code its restored items carry, matching the codes
            // used for deletion.
            readSingleTypeFromDB(db, "large_audio", 1, fileScanResult);
            readSingleTypeFromDB(db, "large_video", 2, fileScanResult);
            readSingleTypeFromDB(db, "large_image", 4, fileScanResult);
            readSingleTypeFromDB(db, "large_other", 3, fileScanResult);
            return new Pair<>(true, fileScanResult);
        } catch (Exception e) {
            Zlog.e(TAG, "readFromDB failed", e);
            return new Pair<>(false, null);
        } finally {
            long processTime = System.currentTimeMillis() - initTime;
            Zlog.d(TAG, "readFromDB processTime = " + processTime);
        }
    }

    public static void readSingleTypeFromDB(SQLiteDatabase db, String tbName, int type, FileScanResult fileScanResult) {
        Zlog.d(TAG, "readSingleTypeFromDB enter, type = " + type);
        // Appends rows to the list matching tbName; a null result, null cursor or empty table adds
        // nothing.
        if (fileScanResult == null) {
            return;
        }
        try (Cursor c = db.query(tbName, null, null, null, null, null, null)) {
            if (c == null) {
                return;
            }
            if (!c.moveToFirst()) {
                return;
            }

            int nameColumn = c.getColumnIndex(DbConstant.KEY_NAME);
            int pathColumn = c.getColumnIndex(DbConstant.KEY_PATH);
            int sizeColumn = c.getColumnIndex(DbConstant.KEY_SIZE);
            do {
                String name = c.getString(nameColumn);
                String path = c.getString(pathColumn);
                long size = c.getLong(sizeColumn);
                // Rows with an empty name or path are skipped; continue inside the do-while still
                // reaches moveToNext.
                if (TextUtils.isEmpty(name)
                        || TextUtils.isEmpty(path)) {
                    continue;
                }
                // Only name, path and size are restored; date and url written by insertSingleToDb
                // are not read back. A null target list sends its rows to the unknown-table log.
                if ("large_audio".equals(tbName) && fileScanResult.mAudioFiles != null) {
                    FileMedia fileMedia = new FileMedia(path);
                    fileMedia.type = type;
                    fileMedia.mSrcName = name;
                    fileMedia.size = size;
                    fileScanResult.mAudioFiles.add(fileMedia);
                } else if ("large_video".equals(tbName) && fileScanResult.mVideoFiles != null) {
                    FileMedia fileMedia = new FileMedia(path);
                    fileMedia.type = type;
                    fileMedia.mSrcName = name;
                    fileMedia.size = size;
                    fileScanResult.mVideoFiles.add(fileMedia);
                } else if ("large_image".equals(tbName) && fileScanResult.mImageFiles != null) {
                    FileInfo fileMedia = new FileMedia(path);
                    fileMedia.type = type;
                    fileMedia.mSrcName = name;
                    fileMedia.size = size;
                    fileScanResult.mImageFiles.add(fileMedia);
                } else if ("large_other".equals(tbName) && fileScanResult.mBigFiles != null) {
                    FileInfo fileMedia = new FileMedia(path);
                    fileMedia.type = type;
                    fileMedia.mSrcName = name;
                    fileMedia.size = size;
                    fileScanResult.mBigFiles.add(fileMedia);
                } else {
                    Zlog.d(TAG, "unknown db name, tbName = " + tbName);
                }


            } while (c.moveToNext());
        }
    }

    /**
     * Opens a transaction that the caller must close with endWriteDB on every path, from the same
     * thread, since Android binds transactions to the thread that began them.
     */
    protected SQLiteDatabase beginWriteDB() {
        Zlog.i(TAG, "beginWriteDB");
        SQLiteDatabase db = DeepClearDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    /**
     * Commits only when ret is true; endTransaction without setTransactionSuccessful rolls the
     * work back. Failures are logged and reflected only in the logged ret, not returned.
     */
    protected void endWriteDB(boolean ret, SQLiteDatabase db) {
        if (ret) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Zlog.e(TAG, "", e);
                ret = false;
            }
        }
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Zlog.e(TAG, "", e);
                ret = false;
            }
        }
        Zlog.i(TAG, "endWriteDB, ret = " + ret);
    }

    /**
     * Column names of the cache tables; of these, only name, size, path, date and url are read or
     * written in this class.
     */
    static class DbConstant {
        public static final String KEY_ID = "_id";
        public static final String KEY_TYPE = "type";
        public static final String KEY_NAME = "name";
        public static final String KEY_SIZE = "size";
        public static final String KEY_PATH = "path";
        public static final String KEY_GROUP_ID = "group_id";
        public static final String KEY_IS_BEST = "is_best";
        public static final String KEY_GROUPIDS = "groupids";
        public static final String KEY_CACHE_ID = "cache_id";
        public static final String KEY_DESCRIPTION = "description";
        public static final String KEY_PKG = "pkg";
        public static final String KEY_FILE_TYPE = "file_type";
        public static final String KEY_MODIFIED_TIME = "modified";
        public static final String KEY_DATE = "date";
        public static final String KEY_URL = "url";
    }

    /**
     * Returns at once; rows are removed later on a pool thread, so a read right after may still
     * see them.
     */
    public void deleteDbItem(Set<FileInfo> infos){
        Log.d(TAG, "deleteDbItem enter, size = " + (infos == null ? 0 : infos.size()));
        ThreadPoolUtil.getInstance().executeRunnable(() -> deleteBulkFromDb(infos));

    }
}
