/*
 * Keeps a local SQLite table of credit reason codes per company and fills it from a JSON array.
 * The static onCreate and onUpgrade build or rebuild the table on a handle passed in. An instance
 * must call open before getAll, deleteAllItems or loadBulkData, since they use the handle open
 * stores. loadBulkData parses each element with Gson, writes all of them in one transaction, and
 * reports the outcome to the sync history service and the preferences.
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
import com.talrorel.mobile.objects.CreditReason;

import java.io.IOException;

public class CreditReasonDb {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
	public static final String KEY_CMP = "company";

	private static final String LOG_TAG = "CreditReasonDb";

	public static final String SQLITE_TABLE = "CreditReason";

	/**
	 * Columns other than _id have no declared type, so SQLite keeps each value as it was bound,
	 * text here. Under INSERT OR REPLACE, a second row with the same company, code and description
	 * replaces the first instead of adding a copy.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY autoincrement," +
			KEY_CMP  + "," +
			KEY_CODE + "," + 
			KEY_DESC + ", UNIQUE (" + KEY_CMP + "," + KEY_CODE + "," + KEY_DESC +   
					"));";

	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;



	public CreditReasonDb(Context Ctx) {
		this.mCtx = Ctx;
		this.myPreferences = new MyPreferences(Ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
		Log.v(LOG_TAG, "Upgrading database from version" 
				+ oldVersion + "to" 
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}


	public CreditReasonDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if(mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItems() {
		boolean result = mDb.delete(SQLITE_TABLE, null, null) > 0;
		return result;
	}

	/**
	 * The company is bound as a parameter. The cursor comes back already on its first row, or past
	 * the end when the company has no reasons, and closing it is left to the caller.
	 */
	public Cursor getAll(String company) throws SQLException {
		String SQLQuery = "Select * from " + SQLITE_TABLE + " where " + KEY_CMP + " = ? order by " + KEY_ROWID;

		Cursor mCursor = mDb.rawQuery(SQLQuery, new String[]{company});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}


	public String loadBulkData(JsonReader jsonReader) {

		String responceString = "";
		int count = 0;

		Gson gson = new Gson();

		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" 
				+ KEY_CMP + "," 
				+ KEY_CODE + "," 
				+ KEY_DESC 
				+ ") VALUES(?,?,?)";

		SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try {
			// The input must be a bare array of reason objects, and the transaction opens only
			// after the array is entered.
			jsonReader.beginArray();
			mDb.beginTransaction();
			while(jsonReader.hasNext()) {
				count++;
				// count rises before the element is parsed, so a failure inside the third element
				// reports 3.
				CreditReason creditReason = gson.fromJson(jsonReader, CreditReason.class);
				insert.bindString(1, creditReason.getCompany());
				insert.bindString(2, creditReason.getCode());
				insert.bindString(3, creditReason.getDesc());
				insert.execute();
			}

			// This is reached only after every element was inserted. endTransaction in the finally
			// block then commits, and any earlier exit rolls all rows back.
			mDb.setTransactionSuccessful();
			jsonReader.endArray();

			responceString = "True";
			Log.v(LOG_TAG, "Done loading creditreason list.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false ,mCtx); 
			
		} catch (IOException e) {
			// Only IOException lands here, and the method then returns "". Other exceptions, such
			// as bindString on a null field, skip this block, are still rolled back in finally,
			// and propagate to the caller.
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", count, false ,mCtx); 
			myPreferences.setMasterSyncSuccess(false);
			e.printStackTrace();
			
		} finally {
			// the transaction only exists once the array has been opened
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			insert.close();
		}

		return  responceString;

	}
}
