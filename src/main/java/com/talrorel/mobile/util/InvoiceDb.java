/*
 * Stores one invoice-prefix row per date, with a count, in the Invoice table of the shared
 * database opened through MyDatabaseHelper. A caller creates an instance, calls open, then looks a
 * date up with checkInvoiceDataExist, adds it with addInvoicePrefixEntry or changes its count with
 * updateCount, and finally calls close. MyDatabaseHelper calls the static onCreate and onUpgrade;
 * instances do not.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class InvoiceDb {
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String LOG_TAG = "InvoiceDb";
	public static final String SQLITE_TABLE = "Invoice";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATE = "date";
	public static final String KEY_INVPREFIX = "invoicePrefix";
	public static final String KEY_COUNT = "count";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String KEY_EXTRA4 = "extra4";
	public static final String KEY_EXTRA5 = "extra5";
	public static final String KEY_EXTRA6 = "extra6";
	public static final String KEY_EXTRA7 = "extra7";
	public static final String KEY_EXTRA8 = "extra8";
	public static final String KEY_EXTRA9 = "extra9";
	public static final String KEY_EXTRA10 = "extra10";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE
			+ " ("
			+ KEY_ROWID
			+ " integer PRIMARY KEY autoincrement,"
			+ KEY_DATE
			+ ","
			+ KEY_INVPREFIX
			+ ","
			+ KEY_COUNT
			+ " Integer,"
			+ KEY_EXTRA1
			+ ","
			+ KEY_EXTRA2
			+ ","
			+ KEY_EXTRA3
			+ ","
			+ KEY_EXTRA4
			+ ","
			+ KEY_EXTRA5
			+ ","
			+ KEY_EXTRA6
			+ ","
			+ KEY_EXTRA7
			+ ","
			+ KEY_EXTRA8
			+ ","
			+ KEY_EXTRA9
			+ "," + KEY_EXTRA10 + ", UNIQUE (" + KEY_DATE + "));";

	public InvoiceDb(Context Ctx) {
		this.mCtx = Ctx;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Only files below version 8 lose this table. For example, an upgrade from 7 to 10 drops
		// and recreates it empty, while an upgrade from 9 to 10 keeps every row.
		if (oldVersion <= 7) {
			Log.v(LOG_TAG, "Upgrading database from version" + oldVersion
					+ "to" + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * This must run before any method other than close, because mDb stays null until it is set
	 * here.
	 */
	public InvoiceDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	// Delete all item from the database
	public boolean deleteAllItem() {

		int doneDelete = 0;
		// A null where clause deletes every row. The result is false only when the table was
		// already empty.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	// Get invoice prefix for given invoice date.
	// Returns cursor with single entry
	public Cursor checkInvoiceDataExist(String date) {

		String SQLQuery = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_DATE
				+ "=?";
		// Because date is UNIQUE, the cursor holds at most one row. It is returned before its
		// first row, so the caller must move it and close it.
		Cursor mCursor = mDb.rawQuery(SQLQuery, new String[] { String.valueOf(date) });

		return mCursor;
	}

	
	// Adds invoice prefix entry for given date
	public void addInvoicePrefixEntry(String prefix, String date) {

		SQLiteStatement insert = null;
		try {
			mDb.beginTransaction();
			// The date column is UNIQUE, so OR REPLACE turns a repeated date into a delete plus an
			// insert. The count goes back to 1, the extra columns become null and the row gets a
			// new _id.
			String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
					+ KEY_DATE + "," + KEY_INVPREFIX + "," + KEY_COUNT
					+ ") VALUES(?,?,?)";
			insert = mDb.compileStatement(SQLQuery);
			insert.bindString(1, date);
			insert.bindString(2, prefix);
			insert.bindLong(3, 1);
			insert.execute();
			// If any earlier step throws, this mark is skipped and the exception is only logged.
			// endTransaction then rolls the insert back.
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			if (insert != null) {
				insert.close();
			}
			mDb.endTransaction();
		}
	}
	
	public void updateCount(String date, int count) {
		
		// count is written into the SQL text as a number, while date is bound. A date with no row
		// updates nothing and raises no error.
		String SQLQuery = "UPDATE " + SQLITE_TABLE + " SET " + KEY_COUNT + "="+ count+" WHERE " + KEY_DATE + "=?";
		mDb.execSQL(SQLQuery, new Object[] { String.valueOf(date) });
		
	}

}
