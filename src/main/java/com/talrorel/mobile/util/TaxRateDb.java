/*
 * Keeps tax rates per company and state in a SQLite table and refills it from a JSON array. The
 * static onCreate and onUpgrade only run SQL on the database handle they are given. The instance
 * methods use mDb, which stays null until open() is called. loadBulkData writes each array element
 * through one compiled INSERT OR REPLACE inside a single transaction, so a failure during the loop
 * rolls back every row of that load, and it reports the outcome to the sync history.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.TaxRates;

public class TaxRateDb
{

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_TAXPCT = "taxPercent";
	public static final String KEY_STATETAXPCT = "stateTaxPercent";
	public static final String KEY_COUNTYTAXPCT = "countyTaxPercent";
	public static final String KEY_LOC1TAXPCT = "loc1taxPercent";
	public static final String KEY_LOC2TAXPCT = "loc2taxPercent";
	public static final String KEY_STATE = "state";
	private static final String LOG_TAG = "TaxRateDb";

	public static final String SQLITE_TABLE = "TaxRate";

	/**
	 * Columns other than _id have no declared type, so SQLite keeps each value as it was bound.
	 * The UNIQUE pair lets INSERT OR REPLACE overwrite the row for an existing company and state
	 * instead of adding a second one.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_CMP + "," +
					KEY_STATE + "," +
					KEY_TAXPCT + "," +
					KEY_STATETAXPCT + "," +
					KEY_COUNTYTAXPCT + "," +
					KEY_LOC1TAXPCT + "," +
					KEY_LOC2TAXPCT + "," +
					" UNIQUE (" + KEY_CMP + "," + KEY_STATE + ")" +
					");";

	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private MyPreferences myPreferences;

	public TaxRateDb(Context ctx)
	{
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	                             int newVersion)
	{
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Dropping the table discards every stored rate before the empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}


	public TaxRateDb open() throws SQLException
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


	public boolean deleteAllItems()
	{
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		// An already empty table gives 0 and so false, even though the delete succeeded.
		return doneDelete > 0;

	}

	public String loadBulkData(JsonReader jsonReader)
	{

		String responseString = "";
		int count = 0;
		Gson gson = new Gson();

		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
				KEY_CMP + "," +
				KEY_STATE + "," +
				KEY_TAXPCT + "," +
				KEY_STATETAXPCT + "," +
				KEY_COUNTYTAXPCT + "," +
				KEY_LOC1TAXPCT + "," +
				KEY_LOC2TAXPCT +
				") VALUES(?,?,?,?,?,?,?)";

		SQLiteStatement insert = mDb.compileStatement(sql);

		mDb.beginTransaction();
		try
		{

			jsonReader.beginArray();

			while (jsonReader.hasNext())
			{
				count++;
				// Each fromJson call consumes exactly one element of the array, so count equals
				// the number of elements read so far.
				TaxRates taxRates = gson.fromJson(jsonReader, TaxRates.class);

				// Android's bindString rejects null, so a rate without company or state throws
				// here and the whole batch rolls back.
				insert.bindString(1, taxRates.getCompany());
				insert.bindString(2, taxRates.getState());
				insert.bindDouble(3, taxRates.getTaxPercent());
				insert.bindDouble(4, taxRates.getStateTaxPercent());
				insert.bindDouble(5, taxRates.getCountyTaxPercent());
				insert.bindDouble(6, taxRates.getLoc1taxPercent());
				insert.bindDouble(7, taxRates.getLoc2taxPercent());
				insert.execute();

			}

			// The transaction is marked successful before endArray, so an error from endArray
			// still commits the rows while the method returns an empty string.
			mDb.setTransactionSuccessful();
			jsonReader.endArray();
			responseString = "true";
			Log.v(LOG_TAG, "Done");
			S2kUtility.startWriteSyncHistoryService("TaxRate", "End", count, false, mCtx);

		} catch (Exception e)
		{
			Log.w(LOG_TAG, e);
			// On failure, count includes the element that failed; a break on the third element
			// logs 3 with Error.
			S2kUtility.startWriteSyncHistoryService("TaxRate", "Error", count, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
		} finally
		{
			// endTransaction commits only if setTransactionSuccessful ran and otherwise rolls
			// back; the compiled statement is released either way.
			mDb.endTransaction();
			insert.close();
		}
		return responseString;
	}
}
