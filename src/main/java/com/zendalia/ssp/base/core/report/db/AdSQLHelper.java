/*
 * Defines the SQLite schema for ad reporting and caching: six tables, created together on first
 * open and rebuilt in steps when an older database version is opened. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION, so a
 * schema change means raising that number and adding a matching step in onUpgrade.
 */
package com.zendalia.ssp.base.core.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/** 广告数据库 */
public class AdSQLHelper extends SQLiteOpenHelper {

    /** 数据库版本 */
    private static final int DATABASE_VERSION = 5;
    /** 数据库名称 */
    private static final String DATABASE_NAME = "nubia_ad.db";

    public static final String ERROR_TABLE = "error_cache";
    /**
     * Autoincrement _ID gives each cached error row a new key that is never reused.
     */
    private static final String CREATE_ERO_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            ERROR_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "error_msg" + " TEXT NOT NULL" + ");";

    public static final String EXCEPTION_TABLE = "exception_cache";
    private static final String CREATE_EXCEPTION_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            EXCEPTION_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "exception_msg" + " TEXT NOT NULL" + ");";

    public static final String LOCK_AD_CACHE_INFO = "ad_cache";
    /**
     * Here and in both config tables _ID is UNIQUE without autoincrement, so the caller supplies
     * the id and a second row with the same id conflicts.
     */
    private static final String CREATE_AD_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " +
            LOCK_AD_CACHE_INFO + "( "
            + BaseColumns._ID + " INTEGER UNIQUE, "
            + "request_time" + " TEXT NOT NULL, "
            + "ad_cache" + " TEXT NOT NULL" + " );";

    private static final String CREATE_TRACKERS_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "trackers" + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "url" + " TEXT NOT NULL , "
            + "last_request_time" + " TEXT NOT NULL"
            + " );";

    public static final String REPORT_CONFIG_TABLE = "report_config";
    private static final String CREATE_REPORT_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " +
            REPORT_CONFIG_TABLE + "( "
            + BaseColumns._ID + " INTEGER UNIQUE, "
            + "request_time" + " TEXT NOT NULL, "
            + "config" + " TEXT NOT NULL" + " );";

    public static final String AD_CONFIG_TABLE = "ad_config";
    private static final String CREATE_AD_SSP_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " +
            AD_CONFIG_TABLE + "( "
            + BaseColumns._ID + " INTEGER UNIQUE, "
            + "request_time" + " TEXT NOT NULL, "
            + "slot_id" + " TEXT NOT NULL, "
            + "config" + " TEXT NOT NULL" + " );";

    /**
     * Package-private, so only code in this package opens the database.
     */
    AdSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TRACKERS_TABLE);
        db.execSQL(CREATE_ERO_CACHE_TABLE);
        db.execSQL(CREATE_EXCEPTION_CACHE_TABLE);
        db.execSQL(CREATE_AD_CONFIG_TABLE);
        db.execSQL(CREATE_REPORT_CONFIG_TABLE);
        db.execSQL(CREATE_AD_SSP_CONFIG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Databases below version 4 lose their trackers, error and exception rows, which are
        // rebuilt empty; ad_cache is created only if absent, so its rows survive.
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS " + "trackers");
            db.execSQL("DROP TABLE IF EXISTS " + ERROR_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EXCEPTION_TABLE);

            db.execSQL(CREATE_TRACKERS_TABLE);
            db.execSQL(CREATE_ERO_CACHE_TABLE);
            db.execSQL(CREATE_EXCEPTION_CACHE_TABLE);
            db.execSQL(CREATE_AD_CONFIG_TABLE);
        }

        // For example, upgrading from 3 to 5 runs both blocks: the first rebuilds the four older
        // tables, then this one recreates report_config and ad_config empty; from 4 only this
        // block runs.
        if (newVersion >= 5 && oldVersion <= 4) {
            db.execSQL("DROP TABLE IF EXISTS " + REPORT_CONFIG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + AD_CONFIG_TABLE);
            db.execSQL(CREATE_REPORT_CONFIG_TABLE);
            db.execSQL(CREATE_AD_SSP_CONFIG_TABLE);
        }

    }

}
