/*
 * Keeps one route-calendar row per company and date in a local SQLite table. The table is filled
 * from a streamed JSON array and read back by company or for its latest date. The static onCreate
 * and onUpgrade create or rebuild the table, while the instance methods need open() first, which
 * sets the mDb they all use. loadBulkData turns each array element into a DailyRoute with Gson,
 * upserts it through one compiled statement inside a single transaction, and logs the row count to
 * the sync-history service.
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
import com.talrorel.mobile.objects.DailyRoute;

import java.io.IOException;

public class RouteCalendarDb {
	private static final String LOG_TAG = "RouteCalendarDb";
	
	public static final String SQLITE_TABLE = "RouteCalendar";
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_ROUTEDATE = "routeDate";
	public static final String KEY_DAYOFWEEK = "dayOfWeek";
	public static final String KEY_DAY = "day";
	public static final String KEY_DAYROUTE = "dayRoute";
	
	/**
	 * UNIQUE on company and routeDate makes INSERT OR REPLACE overwrite a day: loading the same
	 * company and date twice keeps only the second dayOfWeek, day and dayRoute, under a new _id.
	 */
	private static final String DATABASE_CREATE =
	        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
	        KEY_ROWID + " integer PRIMARY KEY autoincrement," +
	        KEY_CMP + "," +
	        KEY_ROUTEDATE + "," +
	        KEY_DAYOFWEEK + "," +
	        KEY_DAY + "," +
	        KEY_DAYROUTE + ", UNIQUE (" + 
	        KEY_CMP + "," +
	        KEY_ROUTEDATE + "));";
	
	/**
	 * mDbHelper and mDb are set only by open().
	 */
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;
	
	private final Context mCtx;
	
    public RouteCalendarDb(Context Ctx) {
        this.mCtx = Ctx;
        myPreferences = new MyPreferences(Ctx);
    }

    public static void onCreate(SQLiteDatabase db){
        Log.v(LOG_TAG,DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG,"Upgrading database from version"+ oldVersion + "to" + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);

    }

	public RouteCalendarDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	/**
	 * True only if a row was removed. loadBulkData does not call this, so a load adds to or
	 * overwrites rows rather than replacing the table.
	 */
	public boolean deleteAllItem() {
		
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}
	
	/**
	 * The company is bound as a selection argument. The cursor comes back on its first row when
	 * there is one, and the caller owns it and must close it.
	 */
	public Cursor getAll(String company) throws SQLException {
		String SQLQuery = "Select * from " + SQLITE_TABLE + " where " + KEY_CMP + " = ?";
    	Cursor mCursor = mDb.rawQuery(SQLQuery, new String[] { company });
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
    	return mCursor;
	}

	public String loadBulkData(JsonReader jsonReader) {
		String responseString="";
		int count = 0;
        Gson gson = new Gson();
		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE  +
    			"(" +
				KEY_CMP + "," +
				KEY_ROUTEDATE + "," +
				KEY_DAYOFWEEK + "," +
				KEY_DAY + "," +
				KEY_DAYROUTE + 
	            ") VALUES(?,?,?,?,?)";
		
		SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try {
			// The transaction opens before the array is read, so the finally always has one to
			// end; if setTransactionSuccessful was not reached, ending it rolls back every row of
			// this call.
			mDb.beginTransaction();
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				// Counted before parsing, so the count reported includes the element being read
				// when an error occurs.
				count++;
				DailyRoute dailyRoute = gson.fromJson(jsonReader, DailyRoute.class);
				insert.bindString(1, dailyRoute.getCompany());
				insert.bindString(2, dailyRoute.getRouteDate());
				insert.bindString(3, dailyRoute.getDayOfWeek());
				insert.bindString(4, dailyRoute.getDay());
				insert.bindString(5, dailyRoute.getDayRoute());
				insert.execute();
			}
			mDb.setTransactionSuccessful();
			jsonReader.endArray();
		
	    	// Success returns "True"; a caught IOException leaves the initial value.
	    	responseString="True";
	    	Log.v(LOG_TAG,"Done loading data.");
	    	S2kUtility.startWriteSyncHistoryService("RouteCalendar", "End", count, false, mCtx);
	    	
	    } catch (IOException e) {
	    	// Only IOException is handled here, and it also clears the master-sync flag. Gson
	    	// parse errors or a null bind leave the method through the finally instead, still
	    	// rolling back the rows.
	    	Log.w(LOG_TAG,"e.");
	    	S2kUtility.startWriteSyncHistoryService("RouteCalendar", "Error", count, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
	        e.printStackTrace();
	    } finally {
			insert.close();
			mDb.endTransaction();
	    } 
		return responseString;
	}
	
	/**
	 * Returns the latest routeDate; yyyyMMdd text sorts in date order. Returns "" when the table is
	 * empty.
	 */
	public String getMaxDate() {
		// Sorted ascending by routeDate across all companies, so the last row holds the greatest
		// value.
		Cursor mCursor = mDb.query(SQLITE_TABLE, new String[] { KEY_ROUTEDATE}, null, null, null, null, KEY_ROUTEDATE);
		String maxDate = "";
		// The count check keeps moveToLast from running on an empty cursor.
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToLast();
			maxDate = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROUTEDATE));
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return maxDate;
	}
}
