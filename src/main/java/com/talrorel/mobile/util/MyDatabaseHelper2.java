package com.talrorel.mobile.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class MyDatabaseHelper2 use to initialize Database
 * 
 */
public class MyDatabaseHelper2 extends SQLiteOpenHelper {

	// The database name.
	private static final String DATABASE_NAME = "S2kMobileDatabase2";

	// The database version number.
	private static final int DATABASE_VERSION = 6;
	

	/**
	 * Instantiates a new my database helper.
	 * 
	 * @param context
	 *            the context
	 */
	public MyDatabaseHelper2(Context context) {
		// Sync history has its own database file, so its version and upgrades are separate from
		// both other helpers.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		SyncHistoryDb.onCreate(db);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version bump of this file is passed straight to SyncHistoryDb, the only table kept
		// here.
		SyncHistoryDb.onUpgrade(db, oldVersion, newVersion);
	}

}
