/*
 * Maintains the AccountLicence SQLite table. The static onCreate and onUpgrade are hooks for the
 * shared database helper. The instance methods use mDb, which only open sets. loadBulkData streams
 * a JSON array of licence records into the table within one transaction, replaces rows whose
 * company, customer, shipto and commodity match, and records the outcome in sync history.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.AccountLicence;

import java.io.IOException;

public class AccountLicenceDb {

    private static final String LOG_TAG = "AccountLicenceDb";
    public static final String SQLITE_TABLE = "AccountLicence";
    
	public static final String KEY_ROWID="_id";
	public static final String KEY_CMP="company";
	public static final String KEY_CUSTOMER="customer";
	public static final String KEY_SHIPTO="shipto";
	public static final String KEY_COMMODITY="commodity";
	public static final String KEY_TAXAUTHORITY="taxAuthority";
	public static final String KEY_LICENCE="licence";
	public static final String KEY_LICEXPIRY="licExpiry";
	public static final String KEY_EXTRA1="extra1";
	public static final String KEY_EXTRA2="extra2";
	public static final String KEY_EXTRA3="extra3";
    
    /**
     * The columns have no declared types. The UNIQUE constraint makes the INSERT OR REPLACE in
     * loadBulkData overwrite an existing licence for the same four keys.
     */
    private static final String DATABASE_CREATE =
        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
        KEY_ROWID + " integer PRIMARY KEY autoincrement," +
        		KEY_CMP + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_COMMODITY + "," +
        		KEY_TAXAUTHORITY + "," + KEY_LICENCE + "," + KEY_LICEXPIRY + "," +
        		KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ", UNIQUE (company,customer,shipto,commodity));";

    private final Context mCtx;

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;

    public AccountLicenceDb(Context Ctx) 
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
     * Drops the table with all its rows and recreates it empty, whatever the two version numbers
     * are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
	
    /**
     * Must be called before loadBulkData or deleteAllItem, since those use mDb; each call creates
     * a new helper.
     */
    public AccountLicenceDb open() throws SQLException 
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
     * Returns "True" after the whole array is read, and "" on an IOException. Only the first seven
     * columns are written, so the extra columns of a replaced row end up NULL. Gson's runtime
     * exceptions are not caught here, but the finally block still ends the transaction.
     */
    public String loadBulkData(JsonReader json) {
    	String responseString="";
    	int count=0;
    	Gson gson = new Gson();
    	String SQLQuery="INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
    			KEY_CMP + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_COMMODITY + "," +
    			KEY_TAXAUTHORITY + "," + KEY_LICENCE + "," + KEY_LICEXPIRY + 
    			") VALUES(?,?,?,?,?,?,?)";
    	SQLiteStatement insert = mDb.compileStatement(SQLQuery);
		
    	try {
			json.beginArray();
			mDb.beginTransaction();
			while (json.hasNext()) {
				count++;
				// Each fromJson call reads one array element and advances the reader to the next
				// one.
				AccountLicence accountLicence = gson.fromJson(json, AccountLicence.class);
				insert.bindString(1, accountLicence.getCompany());
				insert.bindString(2, accountLicence.getCustomer());
				insert.bindString(3, accountLicence.getShipto());
				insert.bindString(4, accountLicence.getCommodity());
				insert.bindString(5, accountLicence.getTaxAuthority());
				insert.bindString(6, accountLicence.getLicence());
				insert.bindString(7, accountLicence.getLicExpiry());
				// The compiled statement is reused for every row, and each pass rebinds all seven
				// parameters.
				insert.execute();
			}
			mDb.setTransactionSuccessful();
			json.endArray();
			responseString="True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService("AccountLicence", "End", count, false, mCtx);
    	} 
    	catch (IOException e) {
			Log.w(LOG_TAG, "e.");
        	S2kUtility.startWriteSyncHistoryService("AccountLicence", "Error", count, false, mCtx);
        	// A failed load also clears the master sync success flag in preferences.
        	myPreferences.setMasterSyncSuccess(false);
        	e.printStackTrace();

		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise the
			// inserted rows are rolled back.
			mDb.endTransaction();
		}
    	return responseString;
	}
	
	/**
	 * True only when at least one row was removed.
	 */
	public boolean deleteAllItem() 
    {
        return mDb.delete(SQLITE_TABLE, null, null) > 0;
    }

}
