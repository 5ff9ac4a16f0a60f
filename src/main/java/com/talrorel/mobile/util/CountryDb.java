/*
 * Maintains the Country SQLite table of per-company country codes and descriptions. The static
 * onCreate and onUpgrade are used by the shared database helper. open must be called before
 * getAll, loadBulkData or deleteAllItem because they use mDb. loadBulkData replaces the table
 * contents from a JSON array within one transaction, and getAll reads one company's rows back in
 * insertion order.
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
import com.talrorel.mobile.objects.Country;

import java.io.IOException;

public class CountryDb {

    private static final String LOG_TAG = "CountryDb";
    public static final String SQLITE_TABLE = "Country";
    
	public static final String KEY_ROWID="_id";
	public static final String KEY_CMP="company";
	public static final String KEY_CODE="code";
	public static final String KEY_DESC="description";
	public static final String KEY_EXTRA1="extra1";
	public static final String KEY_EXTRA2="extra2";
	public static final String KEY_EXTRA3="extra3";
    
    /**
     * The UNIQUE key includes description, so one code with two different descriptions is stored
     * as two rows; only an exact triple is replaced.
     */
    private static final String DATABASE_CREATE =
        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
        KEY_ROWID + " integer PRIMARY KEY autoincrement," +
        		KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + "," +
        		KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ", UNIQUE (company,code,description));";

    private final Context mCtx;

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;

    public CountryDb(Context Ctx) 
    {
        this.mCtx = Ctx;
        myPreferences = new MyPreferences(Ctx);
    }

    public static void onCreate(SQLiteDatabase db) 
    {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
    
    /**
     * Drops the table with all its data and recreates it empty, for any pair of versions.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
	
    /**
     * Creates a new helper and keeps its writable database in mDb for the other instance methods.
     */
    public CountryDb open() throws SQLException 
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

    /**
     * Returns true only when at least one row was deleted.
     */
    public boolean deleteAllItem() 
    {
        return mDb.delete(SQLITE_TABLE, null, null) > 0;
    }

    /**
     * Returns the company's rows. The cursor is left on the first row, or past the end when there
     * are none. The caller owns the cursor and must close it.
     */
    public Cursor getAll(String company) throws SQLException 
    {
    	String SQLQuery;
    	// The company is bound as a parameter, and ordering by _id returns rows in the order they
    	// were inserted.
    	SQLQuery = "Select * from " + SQLITE_TABLE + " where " + KEY_CMP + " = ? order by " + KEY_ROWID;
        Cursor mCursor = mDb.rawQuery(SQLQuery, new String[]{company});
        if (mCursor != null) {mCursor.moveToFirst();}
        return mCursor;
    }

	/**
	 * Returns "True" after the whole array is stored and "" on an IOException. Each record becomes
	 * one INSERT OR REPLACE, and all of them run in a single transaction that commits only once
	 * setTransactionSuccessful is reached.
	 */
	public String loadBulkData(JsonReader json) {
    	String responseString="";
    	int count = 0;
    	Gson gson = new Gson();
    	String SQLQuery="INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
    			KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + "," + 
    			KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 +
    			") VALUES(?,?,?,?,?,?)";
    	SQLiteStatement insert = mDb.compileStatement(SQLQuery);
		
    	try {
			mDb.beginTransaction();
			json.beginArray();
			while (json.hasNext()) {
				count++;
				Country country = gson.fromJson(json, Country.class);
				insert.bindString(1, country.getCompany());
				insert.bindString(2, country.getCode());
				insert.bindString(3, country.getDesc());
				// The three extra columns are bound to empty strings, so every loaded row has ""
				// there rather than NULL.
				insert.bindString(4, "");
				insert.bindString(5, "");
				insert.bindString(6, "");
				insert.execute();
			}
			mDb.setTransactionSuccessful();
			json.endArray();
			responseString="True";
			Log.v(LOG_TAG, "Done loading data.");
        	S2kUtility.startWriteSyncHistoryService("Country", "End", count, false, mCtx);
    	} 
    	catch (IOException e) {
			Log.w(LOG_TAG, "e.");
        	S2kUtility.startWriteSyncHistoryService("Country", "Error", count, false, mCtx);
        	// On a read failure, sync history gets an "Error" entry with the rows counted so far,
        	// and the master sync flag is set to false.
        	myPreferences.setMasterSyncSuccess(false);
        	e.printStackTrace();

		} finally {
			// The compiled statement is closed before the transaction ends, on success and on
			// failure.
			insert.close();
			mDb.endTransaction();
		}
    	return responseString;
	}
}
