/*
 * Stores sales-rep routes in a SQLite table that is unique by company and route, with a from date
 * and a to date for each. A caller runs open() to get the database through MyDatabaseHelper, then
 * getAll, deleteAllItem or loadBulkData, which all use the handle open sets, and close() at the
 * end. onCreate and onUpgrade are static and take the database as an argument, so they can run
 * while the database is being created or upgraded.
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
import com.talrorel.mobile.objects.SalesRepRoute;

import java.io.IOException;

public class SaleRepRouteDb {
	private static final String LOG_TAG = "SaleRepRouteDb";
	public static final String SQLITE_TABLE = "SaleRepRoute";

	public static final String KEY_ROWID = "_id";

	public static final String KEY_CMP = "company";
	public static final String KEY_ROUTE = "route";
	public static final String KEY_FROMDATE = "fromDate";
	public static final String KEY_TODATE = "toDate";
	private MyPreferences myPreferences;
	private final Context mCtx;
	

	/**
	 * Columns other than _id have no declared type. The UNIQUE pair makes INSERT OR REPLACE in
	 * loadBulkData overwrite an existing company and route row instead of adding a second one.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
		KEY_ROWID + " integer PRIMARY KEY autoincrement," +
		KEY_CMP + "," +
		KEY_ROUTE + "," +
		KEY_FROMDATE + "," +
		KEY_TODATE + "," +
		" UNIQUE (" + KEY_CMP + "," + KEY_ROUTE + ")" +
		");";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public SaleRepRouteDb(Context Ctx) 
	{
		this.mCtx = Ctx;
		myPreferences = new MyPreferences(Ctx);
	}

	public static void onCreate(SQLiteDatabase db){
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}
	/**
	 * Drops the table and recreates it empty, whatever the two versions are.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE); 
		onCreate(db);
	}

	public SaleRepRouteDb open() throws SQLException
	{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		if (mDbHelper != null)
		{
			mDbHelper.close();
		}
	}

	public boolean deleteAllItem()
	{
		int doneDelete = 0;
		// A null where clause deletes every row; the result is false when the table was already
		// empty.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}



	/**
	 * Returns every row of the table, already positioned on the first one; the caller must close
	 * the cursor.
	 */
	public Cursor getAll(String company) throws SQLException 
	{ 
		String SQLQuery = "Select * from " + SQLITE_TABLE;
		Cursor mCursor = null;
		mCursor =  mDb.rawQuery(SQLQuery,
				null);
		if (mCursor != null) { 
			mCursor.moveToFirst(); 
		} 
		return mCursor;
	}
	public String loadBulkData(JsonReader jsonReader){

		String responseString = "";
		int count = 0;
		Gson gson = new Gson();
		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" + 
				KEY_CMP + "," +
				KEY_ROUTE + "," +
				KEY_FROMDATE + "," +
				KEY_TODATE + 
				") VALUES(?,?,?,?)";
		// One compiled statement is rebound and executed for each array element, all inside a
		// single transaction.
		SQLiteStatement insert = mDb.compileStatement(SQLQuery);
		// begun before the try so the finally block always has a transaction to end
		mDb.beginTransaction();
	    try {
	        jsonReader.beginArray();
	        while (jsonReader.hasNext()) {
	        	// count includes the element being read, so on an error it reports how many
	        	// elements were started.
	        	count++;
	        	SalesRepRoute repRoute = gson.fromJson(jsonReader, SalesRepRoute.class);
	        	insert.bindString(1, repRoute.getCompany());
				insert.bindString(2, repRoute.getRoute());
				insert.bindString(3, repRoute.getFromDate());
				insert.bindString(4, repRoute.getToDate());
				insert.execute();
	        }
	        mDb.setTransactionSuccessful();
	        jsonReader.endArray();
			// True is returned only after each element was inserted. An IOException leaves an
			// empty string, logs Error with the count so far and marks the master sync as failed.
			responseString = "True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);
	    } catch (IOException e) {
	        Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", count, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
	        e.printStackTrace();
	    } finally {
	        // Unless setTransactionSuccessful was reached, ending the transaction here rolls back
	        // every insert of this load.
	        mDb.endTransaction();
	        insert.close();
	    }
		return responseString;
	}
}
