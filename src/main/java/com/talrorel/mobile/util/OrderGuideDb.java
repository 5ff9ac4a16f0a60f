/*
 * Stores order guide rows (company, guide, item, sequence) in one SQLite table and refills it from
 * a streamed JSON response. The static onCreate and onUpgrade hooks build or rebuild the table.
 * Instances must call open before any method that uses mDb. loadBulkData walks the JSON object,
 * using a "success" flag to decide whether to wipe the table, then inserts each array element
 * through one reused prepared statement inside a transaction.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.OrderGuide;

import java.io.IOException;

/**
 * Manage OrderGuide database access
 * 
 */
public class OrderGuideDb {

	private static final String LOG_TAG = "OrderGuideDb";
	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;
	private final Context mCtx;
	private MyPreferences myPreferences;

	public static final String SQLITE_TABLE = "OrderGuide";

	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_GUIDE = "guide";
	public static final String KEY_ITEM = "item";
	public static final String KEY_SEQ = "seq";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	/**
	 * Only _id has a declared type. The UNIQUE key on company, guide, item and seq lets the insert
	 * in loadBulkData replace a matching row instead of adding a duplicate.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE
			+ " ("
			+ KEY_ROWID
			+ " integer PRIMARY KEY autoincrement,"
			+ KEY_CMP + "," + KEY_GUIDE + "," + KEY_ITEM + "," + KEY_SEQ
			+ "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ", UNIQUE (" 
			+ KEY_CMP + "," + KEY_GUIDE + "," + KEY_ITEM + "," + KEY_SEQ
			+ "));";

	public OrderGuideDb(Context Ctx) {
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
		// Every saved order guide row is lost; the table stays empty until the next bulk load.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	public OrderGuideDb open() throws SQLException {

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
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllItem() {
		int doneDelete = 0;

		doneDelete = mDb.delete(SQLITE_TABLE, null, null);

		return doneDelete > 0;

	}

	public String loadBulkData(JsonReader jsonReader) {
		String responseString = "";
		OrderGuide orderGuide;
		Gson gson = new Gson();
		String SQLQuery = "INSERT OR REPLACE into "
				+ SQLITE_TABLE
				+ "("
				+ KEY_CMP
				+ ","
				+ KEY_GUIDE
				+ ","
				+ KEY_ITEM
				+ ","
				+ KEY_SEQ
				+ ","
				+ KEY_EXTRA1
				+ ","
				+ KEY_EXTRA2
				+ ","
				+ KEY_EXTRA3
				+ ") VALUES(?,?,?,?,?,?,?)";
		SQLiteStatement insert = mDb.compileStatement(SQLQuery);
		int record = 0;
		boolean deleteAll = false;
		try {
			Log.v(LOG_TAG, "Start");
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();

				if (name.equals("success")) {

					// On success the table is cleared before any items are inserted. The feed must
					// send "success" ahead of "orderguideItems", or the old rows are kept.
					if (jsonReader.nextBoolean()) {

						// The delete runs in the item transaction, so it is rolled back if
						// loading the items fails later.
						deleteAll = true;

					} else {
						// The loop stops without reading the rest of the object, so endObject
						// below is skipped and "login" is returned.
						responseString = "login";
						break;

					}

				} else if (name.equals("orderguideItems")) {
					mDb.beginTransaction();
					if (deleteAll) deleteAllItems();

					jsonReader.beginArray();
					while (jsonReader.hasNext()) {
						// record counts parsed elements, not distinct rows. Two elements with
						// equal company, guide, item and seq both count, but the second replaces
						// the first, leaving one row.
						record++;
						orderGuide = gson.fromJson(jsonReader,
								OrderGuide.class);
						insert.bindString(1, orderGuide.getCompany());
						insert.bindString(2, orderGuide.getGuide());
						insert.bindString(3, orderGuide.getItem());
						insert.bindString(4, orderGuide.getSeq());
						// The three extra columns are always written as empty strings by this
						// load.
						insert.bindString(5, "");
						insert.bindString(6, "");
						insert.bindString(7, "");
						insert.execute();

					}

					// This is reached only after the whole array is inserted. An IOException
					// earlier leaves the transaction unmarked, so endTransaction in finally rolls
					// back the delete and the inserts.
					mDb.setTransactionSuccessful();
					jsonReader.endArray();

				} else {
					
					jsonReader.skipValue();
				}

			}
			if (!"login".equals(responseString)) {
				jsonReader.endObject();
				responseString = "True";
			}
			jsonReader.close();
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService("OrderGuide", "End",
					record, false, mCtx);
			return responseString;
			
		} catch (IOException e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService("OrderGuide", "Error",
					record, false, mCtx);
			// An error before the object is fully read returns the empty string.
			myPreferences.setProductSyncSuccess(false); //Save the sync status
            e.printStackTrace();
			return responseString;
		} finally {
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			insert.close();
		}

	}

	/**
	 * Same as deleteAllItem, but also logs the deleted row count; loadBulkData calls this one.
	 */
	public boolean deleteAllItems() {

		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));

		return doneDelete > 0;
		
	}

}
