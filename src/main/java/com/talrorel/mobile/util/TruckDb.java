/*
 * Keeps trucks per company in a SQLite table, refills it from a JSON array and returns query
 * results as cursors already moved to their first row. mDb stays null until open() is called, so
 * each query and load needs that call first. A truck loaded with isPrimary true is stored with
 * defaultTruck set to Y, which is the value getPrimaryTruck selects.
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
import com.talrorel.mobile.objects.Truck;

import java.io.IOException;

public class TruckDb
{
	private static final String LOG_TAG = "TruckDb";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
	public static final String KEY_PRIMARY = "defaultTruck";

	public static final String SQLITE_TABLE = "Truck";

	/**
	 * The UNIQUE triple includes description, so a truck whose code stays the same but whose
	 * description changes is inserted as a new row instead of replacing the old one.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_CMP + "," +
					KEY_CODE + "," +
					KEY_DESC + "," +
					KEY_PRIMARY + "," +
					" UNIQUE (" + KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + ")" +
					");";

	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;

	public TruckDb(Context Ctx)
	{

		this.mCtx = Ctx;

	}

	public static void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	                             int newVersion)
	{
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public TruckDb open() throws SQLException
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
		// Returns false when the table was already empty.
		return mDb.delete(SQLITE_TABLE, null, null) > 0;
	}

	/**
	 * Returns every row of the company, already moved to the first one. On an empty table moveToFirst is false
	 * and the cursor stays before the first row.
	 */
	public Cursor getAll(String company) throws SQLException
	{
		String SQLQuery = "Select * from " + SQLITE_TABLE + " where " + KEY_CMP + "=?";
		Cursor mCursor = mDb.rawQuery(SQLQuery, new String[]{company});
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getPrimaryTruck(String company) throws SQLException
	{
		// Matches only the exact value Y, because trucks loaded as not primary hold an empty
		// string. Several Y rows for one company are possible, and the cursor then starts at the
		// first of them.
		String SQLQuery = "Select * from " + SQLITE_TABLE +" where " +KEY_PRIMARY+"='Y' and " + KEY_CMP + "=?";
		Cursor mCursor = mDb.rawQuery(SQLQuery, new String[]{company});
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			Log.v(LOG_TAG,String.valueOf(mCursor.getCount()));
		}
		return mCursor;
	}

	/**
	 * Returns "True" with a capital T on success and an empty string otherwise, unlike the
	 * lowercase result of TaxRateDb.
	 */
	public String loadBulkData(JsonReader jsonReader)
	{

		String responceString = "";
		int count = 0;

		Gson gson = new Gson();
		String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + ","
				+ KEY_PRIMARY + ") VALUES(?,?,?,?)";


		SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try
		{

			mDb.beginTransaction();
			jsonReader.beginArray();

			while (jsonReader.hasNext())
			{
				count++;
				Truck truck = gson.fromJson(jsonReader, Truck.class);

				insert.bindString(1, truck.getCompany());
				insert.bindString(2, truck.getCode());
				insert.bindString(3, truck.getName());
				// A false flag becomes an empty string, not N, so queries for non-primary trucks
				// must test for that.
				insert.bindString(4, truck.isPrimary()?"Y":"");
				insert.execute();

			}

			mDb.setTransactionSuccessful();
			jsonReader.endArray();
			responceString = "True";
			Log.v(LOG_TAG, "Done loading data.");

		} catch (IOException e)
		{
			// Only IOException is caught here; a Gson parse error or a null passed to bindString
			// reaches the caller after the finally block rolls back.
			Log.w(LOG_TAG, "e.");
			e.printStackTrace();
		} finally
		{
			mDb.endTransaction();
			insert.close();
			// Runs after a failure too, so the sync history records End with the number of
			// elements reached.
			S2kUtility.startWriteSyncHistoryService("Truck", "End", count, false, mCtx);
		}
		return responceString;
	}
}
