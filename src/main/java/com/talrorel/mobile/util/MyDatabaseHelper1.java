/*
 * Manages a second file, S2kMobileDatabase1 at version 6, for the seven table classes named in
 * onCreate. onUpgrade passes the old and new versions to each of them in turn.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class MyDatabaseHelper1 use to initialize Database
 * 
 */
public class MyDatabaseHelper1 extends SQLiteOpenHelper {

	// The database name.
	private static final String DATABASE_NAME = "S2kMobileDatabase1";

	// The database version number.
	private static final int DATABASE_VERSION = 6;
	
	/**
	 * The context is kept from the constructor because onUpgrade receives none and needs one to
	 * reach the preferences.
	 */
	private Context myContext;

	/**
	 * Instantiates a new my database helper.
	 * 
	 * @param context
	 *            the context
	 */
	public MyDatabaseHelper1(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		myContext = context;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		PriceListDb.onCreate(db);
		PromoPriceListDb.onCreate(db);
		CustomerPriceListDb.onCreate(db);
		ShoppingListDb.onCreate(db);
		SalesDetailListDb.onCreate(db);
		CustomerDivPriceListDb.onCreate(db);
		DivPromoPriceDb.onCreate(db);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyPreferences myPreferences = new MyPreferences(myContext);
		// On every version rise of this file, the stored price sync date is set to NEVER before
		// any table hook runs.
		myPreferences.setPriceSyncDate("NEVER");
		PriceListDb.onUpgrade(db, oldVersion, newVersion);
		PromoPriceListDb.onUpgrade(db, oldVersion, newVersion);
		CustomerPriceListDb.onUpgrade(db, oldVersion, newVersion);
		ShoppingListDb.onUpgrade(db, oldVersion, newVersion);
		SalesDetailListDb.onUpgrade(db, oldVersion, newVersion);
		CustomerDivPriceListDb.onUpgrade(db, oldVersion, newVersion);
		DivPromoPriceDb.onUpgrade(db, oldVersion, newVersion);
	}

}
