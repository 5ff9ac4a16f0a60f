/*
 * Holds locations, each a company, code and description, in the Location table of the shared
 * database. loadBulkData writes a streamed JSON array in one transaction and logs the result to
 * sync history. getAll returns one company's locations, and getLocationList returns every location
 * sorted by description. open must come before any query.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.Location;

import java.io.IOException;

public class LocationListDb {

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	/**
	 * This is used only to flag a failed inventory sync when a load fails.
	 */
	private MyPreferences myPreferences;

	private static final String LOG_TAG = "LocationListDb";
	public static final String SQLITE_TABLE = "Location";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_CMP + "," + KEY_CODE
			+ "," + KEY_DESC + ", UNIQUE (" + KEY_CMP + "," + KEY_CODE + ","
			+ KEY_DESC + "));";

	public LocationListDb(Context Ctx) {
		this.mCtx = Ctx;
		myPreferences = new MyPreferences(Ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		// Every version rise empties this table until the next sync.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public LocationListDb open() throws SQLException {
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
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	/**
	 * Return a Cursor over the company's rows of the location table
	 * 
	 * @return cursor over the company's locations
	 */
	public Cursor getAll(String company) throws SQLException {

		// Android rejects a null bind argument, so company must not be null. Sorting by _id gives
		// the order in which the rows were last written.
		String SQLQuery = "Select * from " + SQLITE_TABLE + " where " + KEY_CMP + " = ? order by " + KEY_ROWID;
		Cursor mCursor = mDb.rawQuery(SQLQuery, new String[]{company});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// This method populates local sqlite database with data from synchronizing
	// with Web server
	public String loadBulkData(JsonReader jsonReader) {

		String responseString = "";
		Gson gson = new Gson();
		int count =0;
		// The UNIQUE key covers all three columns, so only an identical row is replaced. A new
		// description for an existing code adds a second row.
		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + ") VALUES(?,?,?)";
		SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try {
			mDb.beginTransaction();
			jsonReader.beginArray();
			while (jsonReader.hasNext()) { // Iterate through all jsonReader
				++count;
				// A null field makes bindString throw an unchecked exception. That exception
				// bypasses the catch block, and the finally block rolls the whole load back.
				Location location = gson.fromJson(jsonReader, Location.class);
				insert.bindString(1, location.getCompany());
				insert.bindString(2, location.getCode());
				insert.bindString(3, location.getDesc());
				insert.execute();
			}

			// This mark comes before endArray, so a failure there still commits the rows but
			// returns an empty string.
			mDb.setTransactionSuccessful();
			jsonReader.endArray();
			responseString = "True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End",
					count, false, mCtx);
		} catch (IOException e) {
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error",
					count, false, mCtx);
			myPreferences.setInventorySyncSuccess(false);
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
			insert.close();
		}
		return responseString;
	}

	public Cursor getLocationList() {
		// Every row gets the constant 0 as its _id, a column that CursorAdapter requires. Rows
		// from all companies are returned, so the same code can appear once per company.
		String query = "SELECT 0 as _id, "+KEY_CODE+"," +
				 KEY_DESC+" from " + SQLITE_TABLE
				+ " order by " + KEY_DESC;
		Cursor mCursor = mDb.rawQuery(query, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
