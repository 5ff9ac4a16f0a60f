/*
 * Maintains the Bid SQLite table, which maps company and customer to price groups with a sequence
 * number. The static onCreate and onUpgrade are called through the shared database helper. open
 * must run before the instance methods that use mDb. loadBulkData writes a JSON array of bids in
 * one transaction and records the result in sync history, and deleteAllItem clears the table.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.Bid;

import java.io.IOException;

public class BidDb {

	private static final String LOG_TAG = "BidDb";
	public static final String SQLITE_TABLE = "Bid";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_PRICEGRP = "prcgroup";
	public static final String KEY_SEQ = "seq";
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
	 * The columns have no declared types, and seq is not part of the UNIQUE key. A later record
	 * with the same company, customer and price group replaces the earlier row, including its seq.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_CMP + "," + KEY_CUST
			+ "," + KEY_PRICEGRP + "," + KEY_SEQ + "," + KEY_EXTRA1 + ","
			+ KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + ","
			+ KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + ","
			+ KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10
			+ ", UNIQUE (company,customer,prcgroup));";

	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;

	public BidDb(Context Ctx) {
		this.mCtx = Ctx;
		myPreferences = new MyPreferences(Ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the table with all its rows, then recreates it empty, regardless of the versions.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public BidDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItem() {
		return mDb.delete(SQLITE_TABLE, null, null) > 0;
	}

	/**
	 * Returns "True" after the full array is stored and "" on an IOException. The inserted rows
	 * are committed only if the loop finished and setTransactionSuccessful ran.
	 */
	public String loadBulkData(JsonReader json) {
		String responseString = "";
		int count = 0;
		Gson gson = new Gson();
		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + "," + KEY_CUST + "," + KEY_PRICEGRP + "," + KEY_SEQ
				+ ") VALUES(?,?,?,?)";
		SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try {
			// The transaction starts before the array is read, so every row insert falls inside
			// it.
			mDb.beginTransaction();
			json.beginArray();
			while (json.hasNext()) {
				count++;
				Bid bid = gson.fromJson(json, Bid.class);

				insert.bindString(1, bid.getCompany());
				insert.bindString(2, bid.getCustomer());
				insert.bindString(3, bid.getPrcgroup());
				// seq is bound as an integer; the other three values are bound as strings.
				insert.bindLong(4, bid.getSeq());
				insert.execute();
			}
			mDb.setTransactionSuccessful();
			json.endArray();
			responseString = "True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService("Bid", "End", count, false,
					mCtx);
		} catch (IOException e) {
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService("Bid", "Error", count,
					false, mCtx);
			// A failed load also sets the master sync success flag in preferences to false.
			myPreferences.setMasterSyncSuccess(false);
			e.printStackTrace();

		} finally {
			// The compiled statement is released in finally, whether or not loading succeeded.
			insert.close();
			mDb.endTransaction();
		}
		return responseString;
	}

}
