/*
 * Keeps each company's payment types in a plain SQLite table. loadBulkData streams a JSON array
 * into it inside one transaction, and getAll returns one company's rows in insertion order as a
 * cursor. The unique company and type pair makes INSERT OR REPLACE overwrite an existing type
 * instead of duplicating it. open must run before the other instance methods, since they use the
 * handle it sets.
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
import com.talrorel.mobile.objects.PaymentType;

public class PaymentTypeDb {

	private static final String LOG_TAG = "PaymentTypeDb";
	public static final String SQLITE_TABLE = "PaymentType";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DESC = "description";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists "+ SQLITE_TABLE + 
			" ("+
			KEY_ROWID+" integer PRIMARY KEY autoincrement,"+
			KEY_CMP+","+
			KEY_TYPE+","+
			KEY_DESC+","+
			KEY_EXTRA1+","+
			KEY_EXTRA2+","+
			KEY_EXTRA3+","+
			" UNIQUE ("+KEY_CMP+","+KEY_TYPE+")"+
			");";

	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;	
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;
	public PaymentTypeDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	//---opens the database---
	public PaymentTypeDb open() throws SQLException
	{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---
	public void close()
	{
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	//deletes all items
	public boolean deleteAllItems() 
	{
		int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;

	}

	/**
	 * Returns the cursor moved to its first row, and the caller must close it. For a company with
	 * no types, moveToFirst simply returns false.
	 */
	public Cursor getAll(String company) throws SQLException 
	{
		String query = "SELECT * from "+SQLITE_TABLE+" where "+KEY_CMP+" = ? order by "+KEY_ROWID;
		Cursor mCursor = mDb.rawQuery(query,new String[]{company});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Reads the array one element at a time rather than holding it all in memory. Returns "true"
	 * on success and "" on failure. On failure the sync history records "Error" with the count
	 * reached and the master sync flag is cleared.
	 */
	public String loadBulkData(JsonReader jsonReader)
	{
		String responseString = "";
		Gson gson = new Gson();
		int count = 0;

		String sql = "INSERT OR REPLACE into "+SQLITE_TABLE+"("+KEY_CMP+","+
				KEY_TYPE+","+KEY_DESC+","+KEY_EXTRA1+","+KEY_EXTRA2+","+KEY_EXTRA3+") VALUES(?,?,?,?,?,?)";
		SQLiteStatement insert = mDb.compileStatement(sql);

		mDb.beginTransaction();
		try
		{
			jsonReader.beginArray();
			while (jsonReader.hasNext())
			{
				// Counted before parsing, so on an error the count includes the element that
				// failed.
				++count;
				PaymentType paymentType =  gson.fromJson(jsonReader, PaymentType.class);
				// bindString throws IllegalArgumentException on null, so a type missing its
				// company, type or description aborts the whole load and rolls it back.
				insert.bindString(1, paymentType.getCompany());
				insert.bindString(2, paymentType.getPayType());
				insert.bindString(3, paymentType.getPayDesc());
				insert.bindString(4, "");
				insert.bindString(5, "");
				insert.bindString(6, "");

				insert.execute();
			}
			mDb.setTransactionSuccessful();

			jsonReader.endArray();
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);

			responseString = "true";
			Log.v(LOG_TAG, "Done");
		}
		catch(Exception e)
		{
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", count, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
		}
		finally
		{
			mDb.endTransaction();
			// The compiled statement is released only after the transaction ends, on both paths.
			insert.close();
		}
		return responseString;
	}

}
