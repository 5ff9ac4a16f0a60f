/*
 * Stores promotional price rows in a local SQLite table and bulk-loads them from a streamed JSON
 * response. The static onCreate and onUpgrade build or rebuild the table and its index from a
 * database passed in. An instance must call open() before deleteAllItems or loadBulkData, because
 * both use the mDb that open() sets. loadBulkData walks the JSON object and turns each array
 * element into a CustPriceList with Gson. It writes each one through a single compiled INSERT OR
 * REPLACE inside a transaction, reports the row count to the sync-history service, and clears the
 * price-sync flag on failure.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.CustPriceList;

public class PromoPriceListDb {
	private static final String LOG_TAG = "PromoPriceListDb";
	
	public static final String SQLITE_TABLE = "PromoPriceList";
	public static final String SQLITE_INDEX1 = "PromoPriceListIndex";
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_PGROUP = "priceGroup";
	public static final String KEY_CUST = "customer";
	public static final String KEY_FDATE = "fromDate";
	public static final String KEY_TDATE = "toDate";
	public static final String KEY_LOC = "location";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_UOM = "uom";
	public static final String KEY_SQTY = "startQuantity";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PCLASS = "priceClass";
	public static final String KEY_CURRENCY = "currenyCode";
	public static final String KEY_DISCRATE = "discountRate";
	public static final String KEY_DISCBASE = "discountBase";
	public static final String KEY_MARKUP = "markup";
	public static final String KEY_MARKUPON = "markupOn";
	public static final String KEY_MARKUPTYPE = "markupType";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	
	/**
	 * Rows are keyed by the UNIQUE tuple of company, priceMatrix, currency, priceGroup, customer,
	 * fromDate, location, itemNumber, uom and startQuantity, while toDate, price and the other
	 * columns are outside it. Under the INSERT OR REPLACE below, two rows that differ only in
	 * toDate or price collapse into the later one. Columns with no declared type have no affinity
	 * in SQLite and keep whatever type was bound.
	 */
	private static final String DATABASE_CREATE =
	        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
	        KEY_ROWID + " integer PRIMARY KEY autoincrement," +
	        KEY_CMP + "," +
	        KEY_PMATRIX + "," +
	        KEY_PGROUP + "," +
	        KEY_CUST + "," +
	        KEY_FDATE + " INTEGER," +
	        KEY_TDATE + " INTEGER," +
	        KEY_LOC + "," +
	        KEY_ITEM + "," +
	        KEY_UOM + "," +
	        KEY_SQTY + " REAL," +
	        KEY_PRICE + " REAL," +
	        KEY_PCLASS + "," +
	        KEY_CURRENCY + "," +
	        KEY_DISCRATE + " REAL," +
	        KEY_DISCBASE + "," +
	        KEY_MARKUP + " REAL," +
	        KEY_MARKUPON + "," +
	        KEY_MARKUPTYPE + "," +
	        KEY_EXTRA1 + "," +
	        KEY_EXTRA2 + "," +
	        KEY_EXTRA3 + ", UNIQUE (" +
	        KEY_CMP + "," +
	        KEY_PMATRIX + "," +
	        KEY_CURRENCY + "," +
	        KEY_PGROUP + "," +
	        KEY_CUST + "," +
	        KEY_FDATE + "," +
	        KEY_LOC + "," +
	        KEY_ITEM + "," +
	        KEY_UOM + "," +
	        KEY_SQTY + "));";
	/**
	 * The column order decides which lookups can use the index: filters on a leading prefix such
	 * as company, priceMatrix, currency and itemNumber can use it, but a filter on customer alone
	 * cannot.
	 */
	private static final String DATABASE_INDEX1 =
			"CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
			KEY_CMP + " ASC," +
			KEY_PMATRIX + " ASC," +
			KEY_CURRENCY + " ASC," +
			KEY_ITEM + " ASC," +
			KEY_UOM + " ASC," +
			KEY_SQTY + " ASC," +
			KEY_FDATE + " ASC," +
			KEY_TDATE + " ASC," +
			KEY_LOC + " ASC," +
			KEY_CUST + " ASC," +
			KEY_PGROUP + " ASC);";
	
	/**
	 * Both mDbHelper and mDb are set only by open(), so they are null until it is called and every
	 * data method depends on it.
	 */
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Used only to clear the price-sync flag when a load fails.
	 */
	private MyPreferences myPreferences;
	
	private final Context mCtx;
	
    public PromoPriceListDb(Context ctx){
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
	}

    public static void onCreate(SQLiteDatabase db){
        Log.v(LOG_TAG,DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }
    
	/**
	 * Throws away every row. The index is dropped by name because onCreate's CREATE INDEX has no
	 * "if not exists" and would fail if the index still existed.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	
	/**
	 * Each call builds a new helper and a new writable handle; close() releases the helper.
	 */
	public PromoPriceListDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper1(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItems() {
		
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		// True only when at least one row was removed, so an already empty table gives false.
		return doneDelete > 0;
	}

	/**
	 * Expects a JSON object with members such as "success" and "promoPriceList". Any other member
	 * is skipped. "success" has to come before the array, or the old rows are not deleted. Returns
	 * "" if any exception is caught.
	 */
	public String loadBulkData(JsonReader jsonReader) {
		String responseString="";
        int count = 0;
        boolean deleteAll = false;
        Gson gson = new Gson();
		// The 21 placeholders follow this column list, and the binds below must keep the same
		// order.
		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE  +
    			"(" +
				KEY_CMP + "," +
		        KEY_PMATRIX + "," +
		        KEY_PGROUP + "," +
		        KEY_CUST + "," +
		        KEY_FDATE + "," +
		        KEY_TDATE + "," +
		        KEY_LOC + "," +
		        KEY_ITEM + "," +
		        KEY_UOM + "," +
		        KEY_SQTY + "," +
		        KEY_PRICE + "," +
		        KEY_PCLASS + "," +
		        KEY_CURRENCY + "," +
		        KEY_DISCRATE + "," +
		        KEY_DISCBASE + "," +
		        KEY_MARKUP + "," +
		        KEY_MARKUPON + "," +
		        KEY_MARKUPTYPE + "," +
		        KEY_EXTRA1 + "," +
		        KEY_EXTRA2 + "," +
		        KEY_EXTRA3 + 
		            ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// Compiled once and re-bound for every array element; it is closed in the finally.
		SQLiteStatement insert = mDb.compileStatement(sql);
		
		try {
			Log.v(LOG_TAG, "Start");
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("success")) {
					if (!jsonReader.nextBoolean()) {
				    	// A false success stops reading further members before any transaction or
				    	// delete happens.
				    	responseString="login";
				    	break;
					} else {
						// The delete runs in the insert transaction, so it is rolled back with
						// the array load.
						deleteAll = true;
					}
				} else if (name.equals("promoPriceList")){
					jsonReader.beginArray();
					// The transaction starts before the delete, so the clear and all inserts
					// commit or roll back together.
					mDb.beginTransaction();
					if (deleteAll) deleteAllItems();
					while (jsonReader.hasNext()) {
						// Counted before parsing, so a failure on the third element reports 3 to
						// the error history.
						count++;
						CustPriceList custPriceList = gson.fromJson(jsonReader, CustPriceList.class);
						// bindString throws IllegalArgumentException on null, so an element
						// missing any of these text fields sends the load into the catch and the
						// whole array is rolled back.
						insert.bindString(1, custPriceList.getCompany());
						insert.bindString(2, custPriceList.getPrcmatrix());
						insert.bindString(3, custPriceList.getPrcgroup());
						insert.bindString(4, custPriceList.getCust());
						insert.bindLong(5, custPriceList.getFromDate());
						insert.bindLong(6, custPriceList.getToDate());
						insert.bindString(7, custPriceList.getLoc());
						insert.bindString(8, custPriceList.getItem());
						insert.bindString(9, custPriceList.getUom());
						insert.bindDouble(10, custPriceList.getSqty());
						insert.bindDouble(11, custPriceList.getPrice());
						insert.bindString(12, custPriceList.getPriceclass());
						insert.bindString(13, custPriceList.getCrcd());
						insert.bindDouble(14, custPriceList.getDiscRate());
						insert.bindString(15, custPriceList.getDiscBased());
						insert.bindDouble(16, custPriceList.getMarkup());
						insert.bindString(17, custPriceList.getMarkupOn());
						insert.bindString(18, custPriceList.getMarkupType());
						// The three extra columns are always written as empty strings.
						insert.bindString(19, "");
						insert.bindString(20, "");
						insert.bindString(21, "");
						insert.execute();
					}
					// Marked successful only after the whole array has been inserted; the commit
					// itself happens at endTransaction in the finally.
					mDb.setTransactionSuccessful();
					jsonReader.endArray();
			    	S2kUtility.startWriteSyncHistoryService("PromoPriceList", "End", count, false, mCtx);
				} else {
					// Unknown members are skipped whole, nested objects and arrays included.
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			jsonReader.close();
			
			// Any run that gets here without a false success returns "true", even when no
			// promoPriceList member was present.
			if (!responseString.equals("login")) {
				responseString = "true";
			}
			Log.v(LOG_TAG, "Done");
		} catch (Exception ex) {
			Log.w(LOG_TAG, ex);
	    	// On any exception the error is logged with the count reached and the price-sync flag
	    	// is cleared.
	    	S2kUtility.startWriteSyncHistoryService("PromoPriceList", "Error", count, false, mCtx);
			myPreferences.setPriceSyncSuccess(false);
		} finally {
			// the transaction is only started once the price list array is reached
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			insert.close();
		}
		return responseString;
	}
}
