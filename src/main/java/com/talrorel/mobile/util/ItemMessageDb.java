/*
 * Keeps per-item messages in the ItemMessage table, keyed by company, location, item and sequence.
 * loadBulkData streams a JSON array into the table inside one transaction and reports the outcome
 * to the sync history service and to preferences. getItemMessage then returns the unexpired
 * messages for one item in display order. open must run before any query.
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
import com.talrorel.mobile.objects.ItemMessages;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ItemMessageDb {

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	/**
	 * This is used only to flag a failed product sync when a load fails.
	 */
	private MyPreferences myPreferences;

	private static final String LOG_TAG = "ItemMessageDb";
	public static final String SQLITE_TABLE = "ItemMessage";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_ITEM = "item";
	public static final String KEY_SEQ = "seq";
	public static final String KEY_MSG = "message";
	public static final String KEY_EXPDATE = "expDate";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_CMP + "," + KEY_LOCATION + ","
			+ KEY_ITEM + "," + KEY_SEQ + " INTEGER," + KEY_MSG + ","
			+ KEY_EXPDATE + " INTEGER, UNIQUE (" + KEY_CMP + ","
			+ KEY_LOCATION + "," + KEY_ITEM + "," + KEY_SEQ + "));";

	public ItemMessageDb(Context Ctx) {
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
		// Every version rise drops and rebuilds this table, so no messages exist until the next
		// sync.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public ItemMessageDb open() throws SQLException {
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
	 * Return a Cursor over all rows of the item message table
	 * 
	 * @return cursor over all item messages
	 */
	public Cursor getAll(String company) throws SQLException {

		String SQLQuery = "Select * from " + SQLITE_TABLE;
		Cursor mCursor = mDb.rawQuery(SQLQuery, null);
		// moveToFirst puts the cursor on its first row for the caller. On an empty table it
		// returns false and the cursor has no rows.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// This method populates local sqlite database with data from synchronizing
	// with Web server
	public String loadBulkData(JsonReader jsonReader) {

		String responceString = "";
		int count =0;
		Gson gson = new Gson();
		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + "," + KEY_LOCATION + ","
				+ KEY_ITEM + "," + KEY_SEQ + "," + KEY_MSG + "," + KEY_EXPDATE
				+ ") VALUES(?,?,?,?,?,?)";
		// The statement is compiled once and reused. Each pass through the loop overwrites all six
		// bindings before execute.
		SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try {
			mDb.beginTransaction();
			jsonReader.beginArray();
			while (jsonReader.hasNext()) { // Iterate through all jsonReader
				++count ;
				// Each Gson call reads exactly one array element. bindString rejects null, so a
				// record with a missing field throws an unchecked exception that skips the catch
				// block. The finally block then rolls back every row of the load.
				ItemMessages itemMessages = gson.fromJson(jsonReader,
						ItemMessages.class);
				insert.bindString(1, itemMessages.getCompany());
				insert.bindString(2, itemMessages.getLocation());
				insert.bindString(3, itemMessages.getItem());
				insert.bindString(4, itemMessages.getSeq());
				insert.bindString(5, itemMessages.getMessage());
				insert.bindString(6, itemMessages.getExpDate());
				insert.execute();
			}

			// The transaction is marked successful before endArray. If closing the array throws,
			// the rows are still committed, but the result stays an empty string.
			mDb.setTransactionSuccessful();
			jsonReader.endArray();
			responceString = "True";
			Log.v(LOG_TAG, "Done");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End",
					count, false, mCtx);
		} catch (IOException e) {
			// At this point count includes the element being read when the stream failed.
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error",
					count, false, mCtx);
			myPreferences.setProductSyncSuccess(false);
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
			insert.close();
		}
		return responceString;
	}

	// Get Item message for given company, location and item with them ascending sequence
	public ArrayList<String> getItemMessage(String company, String location, String itemNumber) {
		
		ArrayList<String> itemMsgList = new ArrayList<String>();
		
		String todaysDate = getCurrentTime("yyyyMMdd");
		
		// location in('', ?) matches both the blank-location messages and the given location's
		// messages. Sorting location DESC puts the given location's messages ahead of the blank
		// ones, and each group is sorted by ascending seq.
		String SQLQuery = "SELECT " + KEY_MSG + " from " + SQLITE_TABLE + " where " + KEY_CMP + "=?"
				+ " and " + KEY_ITEM + "=? and " + KEY_LOCATION + " in('', ?) and "
				+ "? < " + KEY_EXPDATE + " order by "
				+ KEY_LOCATION + " DESC ," + KEY_SEQ;
		// todaysDate is bound as text, but comparing it with the INTEGER column expDate makes
		// SQLite compare the values as numbers. Because the test is strict, a message whose
		// expDate equals today's yyyyMMdd value is left out.
		Cursor mCursor = mDb.rawQuery(SQLQuery, new String[] { String.valueOf(company),
				String.valueOf(itemNumber), String.valueOf(location), todaysDate });
		Log.v(LOG_TAG, SQLQuery + " " + "Count " + mCursor.getCount());
		
		// A query with no rows leaves the list empty. The cursor is closed below, so the caller
		// only receives the list.
		if (mCursor.moveToFirst()) {
			do {
				int indexColForSeq = mCursor.getColumnIndexOrThrow(KEY_MSG);
				String message = (mCursor.getString(indexColForSeq));
				itemMsgList.add(message);
				
			} while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		
		return itemMsgList;
	}
	
	/** Method to get the current time. */
	private String getCurrentTime(String dateFormat) {
		
		// Locale.US keeps the digits ASCII. The date is taken in the device's default time zone.
		final DateFormat df = new SimpleDateFormat(dateFormat, Locale.US);

		final String todaysDate = df.format(System.currentTimeMillis());
		return todaysDate;
	}
}
