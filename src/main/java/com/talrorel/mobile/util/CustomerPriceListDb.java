/*
 * Holds item-level customer prices in a local SQLite table and reloads them from a streamed JSON
 * object. The static onCreate and onUpgrade make or remake the table and its index on a handle
 * passed in. open must run on an instance before deleteAllItems or loadBulkData, which use the
 * handle it keeps. loadBulkData reads a "success" flag and a "custPriceList" array and inserts
 * each element in one transaction. It records the result with the sync history service and clears
 * the price sync preference on failure.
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

public class CustomerPriceListDb {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_PGROUP = "priceGroup";
	public static final String KEY_FDATE = "fromDate";
	public static final String KEY_TDATE = "toDate";
	public static final String KEY_LOC = "location";
	public static final String KEY_CUST = "customer";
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
	
	private static final String LOG_TAG = "CustomerPriceListDb";

	public static final String SQLITE_TABLE = "CustomerPriceList";
	public static final String SQLITE_INDEX1 = "CustomerPriceListIndex";

	/**
	 * Item number and unit of measure join the unique key here. Two elements matching on all ten
	 * key columns end as one row holding the later price, for example the same item and uom with
	 * the same fromDate and start quantity but different prices.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY autoincrement," +
			KEY_CMP   + "," +
			KEY_PMATRIX + "," +
			KEY_PGROUP + "," +
			KEY_CUST  + "," +
			KEY_FDATE + " INTEGER," +
			KEY_TDATE + " INTEGER," +
			KEY_LOC   + "," +
			KEY_ITEM  + "," +
			KEY_UOM   + "," +
	        KEY_SQTY  + " REAL,"     +
	        KEY_PRICE  + " REAL,"     +
	        KEY_PCLASS  + ","          +
	        KEY_CURRENCY  + ","          +
	        KEY_DISCRATE  + " REAL,"     +
	        KEY_DISCBASE  + ","          +
	        KEY_MARKUP  + " REAL,"     +
	        KEY_MARKUPON  + ","          +
	        KEY_MARKUPTYPE  + ","          +         		
            KEY_EXTRA1    + ","          +
            KEY_EXTRA2    + ","          +
            KEY_EXTRA3    + "," +
	        " UNIQUE (" + KEY_CMP + "," + KEY_PMATRIX + "," + KEY_CURRENCY + "," + KEY_PGROUP + "," + KEY_CUST + "," + KEY_FDATE + "," + KEY_LOC + "," + KEY_ITEM + "," + KEY_UOM + "," + KEY_SQTY + 
					"));";

	/**
	 * Queries filtering on company, price matrix, currency and item, in that leading order, can
	 * use this index.
	 */
	private static final String DATABASE_INDEX1 =
			"CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
			KEY_CMP       + " ASC," +
			KEY_PMATRIX   + " ASC," +
			KEY_CURRENCY  + " ASC," +
			KEY_ITEM      + " ASC," +
			KEY_UOM       + " ASC," +
			KEY_SQTY      + " ASC," +
			KEY_FDATE     + " ASC," +
			KEY_TDATE       + " ASC," +
			KEY_LOC         + " ASC," +
			KEY_CUST         + " ASC," +
			KEY_PGROUP      + " ASC"   +
			");";

	private final Context mCtx;
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;

	public CustomerPriceListDb(Context ctx) {
		this.mCtx = ctx;
		this.myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX1);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// All stored prices are lost on any version change.
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public CustomerPriceListDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper1(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if(mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	/**
	 * The boolean reflects rows removed, so clearing an already empty table returns false.
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null); 
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	public String loadBulkData(JsonReader jsonReader) {
		String responseString = "";
		Gson gson = new Gson();
		int count = 0;
		// If the list arrives without a prior true flag, its rows are merged into the existing
		// ones instead of replacing them.
		boolean deleteAll = false;

		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + "," 
				+ KEY_PMATRIX + "," 
				+ KEY_PGROUP + "," 
				+ KEY_CUST + "," 
				+ KEY_FDATE + "," 
				+ KEY_TDATE + "," 
				+ KEY_LOC + "," 
				+ KEY_ITEM + "," 
				+ KEY_UOM + "," 
				+ KEY_SQTY + "," 
				+ KEY_PRICE + "," 
				+ KEY_PCLASS + "," 
				+ KEY_CURRENCY + "," 
				+ KEY_DISCRATE + "," 
				+ KEY_DISCBASE + "," 
				+ KEY_MARKUP + "," 
				+ KEY_MARKUPON + "," 
				+ KEY_MARKUPTYPE + "," 
				+ KEY_EXTRA1 + "," 
				+ KEY_EXTRA2 + "," 
				+ KEY_EXTRA3 
				+") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement insert = mDb.compileStatement(sql);

		try {
			Log.v(LOG_TAG, "Start");
			jsonReader.beginObject();
			// Keys are handled in stream order, and unknown keys are skipped with their whole
			// value.
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("success")) {
					boolean _success = jsonReader.nextBoolean();
					// "login" is returned and the loop is left at once, so nothing after the flag
					// is parsed.
					if (!_success){
						responseString = "login";
						break;
					}else{
						// The old rows are deleted in the list's transaction, so the load
						// replaces rows rather than merging them, and a failed load keeps them.
						// "success" must precede "custPriceList".
						deleteAll = true;
					}
				} else if (name.equals("custPriceList")) {
					jsonReader.beginArray();
					// With no list in the response, no transaction opens and the table is left
					// untouched.
					mDb.beginTransaction();
					if (deleteAll) deleteAllItems();
					while (jsonReader.hasNext()) {
						count++;
						// count is incremented before parsing, so a failure inside the fifth
						// element reports 5.
						CustPriceList custPriceList = gson.fromJson(jsonReader, CustPriceList.class);
						// A null string field makes bindString throw. The load stops, and the
						// finally block rolls back the delete and the inserts, which were never
						// marked successful.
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
						// These are bound as empty strings, so these columns are never null in
						// rows written here.
						insert.bindString(19, "");
						insert.bindString(20, "");
						insert.bindString(21, "");
						insert.execute();
					}
					// The success mark comes before endArray, and the commit waits for the finally
					// block. An error reading the rest of the object therefore still keeps the
					// inserted rows, and "End" has already been logged.
					mDb.setTransactionSuccessful();
					jsonReader.endArray();
					S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End", count, false,mCtx);
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			jsonReader.close();

			// A response that reaches its end without a false flag yields "true", even if it
			// carried no list at all.
			if (!responseString.equals("login")) {
				responseString = "true";
			}
			Log.v(LOG_TAG, "Done");

		} catch (Exception e) {
			// Any exception ends here. History gets "Error" with the count so far, the price sync
			// preference is set false, and the caller receives "" unless "login" was set first.
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error", count, false,mCtx);
			myPreferences.setPriceSyncSuccess(false);
		} finally {
			// the transaction only exists once the price list array was reached
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			insert.close();
		}
		return responseString;
	}

}
