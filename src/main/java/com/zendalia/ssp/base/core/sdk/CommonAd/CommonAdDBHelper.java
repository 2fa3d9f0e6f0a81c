/*
 * Creates and upgrades a one-table SQLite database that stores ad data text under a unique id
 * text. It also provides parameterized statements to add, delete and find a row by that id.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CommonAdDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ssp_common_ad_info.db";
	private static final int DATABASE_VERSION = 1;

	static final String TABLE_NAME = "common_ad_info";
	static final String COMMONAD_ID = "common_ad_id";
	static final String COMMONAD_DATA = "common_ad_data";
	
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " ( " + COMMONAD_ID + " TEXT UNIQUE , "
			+ COMMONAD_DATA + " TEXT )";
	
	/**
	 * Because the id is UNIQUE, REPLACE deletes any row that already has the id before inserting,
	 * so adding the same id twice keeps only the newest data.
	 */
	static final String ADD_SQL = "REPLACE INTO " + TABLE_NAME + "( " + COMMONAD_ID +" , "+ COMMONAD_DATA +" ) VALUES (?,?)";//添加
	static final String DELETE_SQL = "DELETE FROM " + TABLE_NAME + " WHERE "+COMMONAD_ID+" = ?";//删除
	static final String FIND_SQL = "SELECT * FROM " + TABLE_NAME + " WHERE "+ COMMONAD_ID + " = ?";//查询
	
	CommonAdDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sdb) {
		sdb.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		// A version change drops every stored row instead of migrating it.
		sdb.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		sdb.execSQL(CREATE_TABLE);
	}
}
