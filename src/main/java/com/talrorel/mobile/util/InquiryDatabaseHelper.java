/*
 * Opens the S2kInquiryDatabase at schema version 1 and hands table setup to OrderInquiryDb and
 * then OrderInquiryDetailDb, both on create and on upgrade.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InquiryDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "S2kInquiryDatabase";
    private static final int DATABASE_VERSION = 1;
    private Context myContext;
    

	public InquiryDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		myContext=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		OrderInquiryDb.onCreate(db);
		OrderInquiryDetailDb.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both upgrade hooks get the same version pair, so each table class decides its own
		// migration.
		OrderInquiryDb.onUpgrade(db, oldVersion, newVersion);
		OrderInquiryDetailDb.onUpgrade(db, oldVersion, newVersion);
	}

}
