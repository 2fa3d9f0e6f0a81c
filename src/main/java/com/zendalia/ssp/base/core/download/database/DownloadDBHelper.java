/*
 * Defines the SQLite schema for downloads and exposes the column names and prepared statements
 * that DownloadDBManager uses within this package. download_info keeps one row per download URL,
 * which is its primary key, and install_failed_table_name keeps a counter per pair of app name and
 * package name. onCreate builds both tables; raising DATABASE_VERSION makes onUpgrade drop and
 * rebuild them, so stored downloads and counters are lost.
 */
package com.zendalia.ssp.base.core.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {

    static final String FILE_NAME = "name";
    static final String FILE_SIZE = "size";
    static final String FILE_DESC = "desc";
    static final String FILE_DOWN_URL = "down_url";


    static final String FILE_DOWN_PATH = "down_path";
    static final String FILE_STATE = "file_state";
    static final String DOWNLOAD_EXPIRATION_TIME = "download_expiration_time";
    static final String START_TIME = "start_time";
    static final String E_TAG = "e_tag";
    static final String NET_TYPE = "net_type";
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "ssp_download_info.db";
    private static final String APP_ICON = "app_icon";
    private static final String APP_VERSION = "app_version";
    private static final String RESERVE_1 = "reserve_1";
    private static final String RESERVE_2 = "reserve_2";

    public static final String DOWNLOADED_TRACKER = "downloaded_tracker";
    public static final String S_DOWNLOADED_TRACKER = "s_downloaded_tracker";
    public static final String INSTALLED_TRACKER = "installed_tracker";
    public static final String OPEN_TRACKER = "open_tracker";
    public static final String CLICK_TRACKER = "click_tracker";
    public static final String DEEP_LINK_TRACKER = "deep_link_tracker";
    public static final String DEEP_LINK_PATH = "deep_link_path";
    static final String TABLE_NAME = "download_info";
    /**
     * Columns app_icon, app_version and the two reserve columns are created here but are not
     * listed in ADD_SQL or in DownloadDBManager.update, so those paths leave them null.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ( " + FILE_NAME + " TEXT , " + FILE_SIZE + " INTEGER , "
            + FILE_DESC + " TEXT , "
            + FILE_DOWN_URL + " TEXT , "
            + DOWNLOADED_TRACKER + " TEXT , " + INSTALLED_TRACKER + " TEXT , "
            + APP_ICON + " TEXT , " + APP_VERSION + " TEXT , " + RESERVE_1 + " TEXT , " + RESERVE_2 + " TEXT , "
            + OPEN_TRACKER + " TEXT , "
            + CLICK_TRACKER + " TEXT , "
            + DEEP_LINK_TRACKER + " TEXT , "
            + DEEP_LINK_PATH + " TEXT , "
            + FILE_DOWN_PATH + " TEXT , " + FILE_STATE + " INTEGER , "
            + DOWNLOAD_EXPIRATION_TIME + " INTEGER , "
            + START_TIME + " INTEGER , " + NET_TYPE + " INTEGER , "
            + E_TAG + " TEXT ,"
            + "PRIMARY KEY(" + FILE_DOWN_URL + ")"
            + ");";


    static final String APP_NAME = "app_name";
    static final String APP_PACKAGE_NAME = "app_package_name";
    static final String COUNT = "count";

    static final String INSTALL_FAILED_TABLE_NAME = "install_failed_table_name";
    private static final String CREATE_INSTALL_FAILED_TABLE = "CREATE TABLE IF NOT EXISTS " + INSTALL_FAILED_TABLE_NAME + " ( "
            + APP_NAME + " TEXT , " + APP_PACKAGE_NAME + " TEXT , " + COUNT + " INTEGER DEFAULT 0 , PRIMARY KEY(" + APP_NAME +
            " , " + APP_PACKAGE_NAME + ")" + ");";


    /**
     * REPLACE deletes any row with the same down_url and inserts a new one, so columns not named
     * here, such as app_icon, go back to null. The 16 placeholders bind in the listed column
     * order, from name through e_tag.
     */
    static final String ADD_SQL = "REPLACE INTO " + TABLE_NAME + "(" + FILE_NAME + " , " +
            FILE_SIZE + " , " +
            FILE_DESC + " , " +
            FILE_DOWN_URL + " , " +


            DOWNLOADED_TRACKER + " , " +
            INSTALLED_TRACKER + " , " +
            OPEN_TRACKER + " , " +
            CLICK_TRACKER + " , " +
            DEEP_LINK_TRACKER + " , " +
            DEEP_LINK_PATH + " , " +
            FILE_DOWN_PATH + " , " +
            FILE_STATE + " , " +
            DOWNLOAD_EXPIRATION_TIME + " , " +
            START_TIME + " , " +
            NET_TYPE + " , " +
            E_TAG + ")" +
            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


    /**
     * Numbered parameters ?1 and ?2 are reused in the subquery, so callers bind only the app name
     * and package name. COALESCE turns a missing row into 0 and then adds 1: the first failure for
     * a pair stores 1, and a second replaces that row with 2.
     */
    static final String ADD_INSTALL_FAILED_INFO = "REPLACE INTO " + INSTALL_FAILED_TABLE_NAME + "(" + APP_NAME + " , " +
            APP_PACKAGE_NAME + " , " +
            COUNT + " ) VALUES (?1,?2,COALESCE((SELECT " + COUNT + " FROM " + INSTALL_FAILED_TABLE_NAME +
            " WHERE " + APP_NAME + " = ?1 AND " + APP_PACKAGE_NAME + " = ?2),0)+1)";


    /**
     * Package-private, so only classes in this package, such as DownloadDBManager, create the
     * helper.
     */
    DownloadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_INSTALL_FAILED_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops before recreating because CREATE TABLE IF NOT EXISTS would keep the old schema;
        // every stored row is discarded.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + INSTALL_FAILED_TABLE_NAME);
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_INSTALL_FAILED_TABLE);
    }
}
