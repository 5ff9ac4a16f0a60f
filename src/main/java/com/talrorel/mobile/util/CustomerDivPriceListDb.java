/*
 * Stores a company's division-level price list in a local SQLite table and replaces it from a JSON
 * response. The static onCreate and onUpgrade create or rebuild the table and its index on a
 * handle supplied by the caller. An instance must call open first, because deleteAllItems and
 * loadBulkData use the handle it stores. loadBulkData streams a top-level object, reads a
 * "success" flag and a "custDivPriceList" array, and writes the array in one transaction. It
 * reports to the sync history service and the price sync preference.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.CustDivPriceList;

public class CustomerDivPriceListDb {
	private static final String LOG_TAG = "CustomerDivPriceListDb";

	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_PGROUP = "priceGroup";
	public static final String KEY_FDATE = "fromDate";
	public static final String KEY_TDATE = "toDate";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";
	public static final String KEY_LOC = "location";
	public static final String KEY_CUST = "customer";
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
	
	
	
	
	public static final String SQLITE_TABLE = "CustomerDivPriceList";
	public static final String SQLITE_INDEX1 = "CustomerDivPriceListIndex";

	/**
	 * The unique key covers ten columns but not toDate, price or the discount and markup fields.
	 * With INSERT OR REPLACE, two elements that differ only in, say, toDate leave one row: the
	 * later replaces the earlier, though count still rises by two.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID 		+ " integer PRIMARY KEY autoincrement," +
			KEY_CMP         + "," +
			KEY_PMATRIX     + "," +
			KEY_PGROUP      + "," +
			KEY_CUST        + "," +
			KEY_FDATE       + " INTEGER," +
			KEY_TDATE       + " INTEGER," +
			KEY_LOC         + "," +
			KEY_DIV         + "," +	
			KEY_CLS         + "," +
			KEY_SQTY        + " REAL,"     +
			KEY_PRICE       + " REAL,"     +		
			KEY_PCLASS      + ","          +
			KEY_CURRENCY    + ","          +
			KEY_DISCRATE    + " REAL,"     +
			KEY_DISCBASE    + ","          +
			KEY_MARKUP      + " REAL,"     +
			KEY_MARKUPON    + ","          +
			KEY_MARKUPTYPE  + ","          +         		
			KEY_EXTRA1      + ","          +
			KEY_EXTRA2      + ","          +
			KEY_EXTRA3      + "," +
			" UNIQUE (" + KEY_CMP  + "," 
			            + KEY_PMATRIX + "," 
			            + KEY_CURRENCY + "," 
			            + KEY_PGROUP  + "," 
			            + KEY_CUST    + "," 
			            + KEY_FDATE   + "," 
			            + KEY_LOC     + "," 
			            + KEY_DIV     + "," 
			            + KEY_CLS     + "," 
			            + KEY_SQTY     + 
					"));";

	/**
	 * Leads with company, price matrix and currency, so lookups filtering on that prefix can use
	 * it.
	 */
	private static final String DATABASE_INDEX1 =
			"CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
			KEY_CMP       + " ASC," +
			KEY_PMATRIX   + " ASC," +
			KEY_CURRENCY  + " ASC," +
			KEY_DIV       + " ASC," +
			KEY_CLS       + " ASC," +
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


	public CustomerDivPriceListDb(Context ctx) {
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
		// A version change discards every stored price row along with the index.
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public CustomerDivPriceListDb open() throws SQLException {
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
	 * Returns true only when at least one row existed, so an empty table gives false. The count is
	 * logged either way.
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
		// Set by a true "success" flag and read when the list array opens.
		boolean deleteAll = false;

		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_CMP + "," 
				+ KEY_PMATRIX + "," 
				+ KEY_PGROUP + "," 
				+ KEY_CUST + "," 
				+ KEY_FDATE + "," 
				+ KEY_TDATE + "," 
				+ KEY_LOC + "," 
				+ KEY_DIV + "," 
				+ KEY_CLS + "," 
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
			// The response must be a JSON object. Keys other than the two handled are skipped with
			// their whole value.
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("success")) {
					boolean _success = jsonReader.nextBoolean();
					// A false flag returns "login" and stops reading further keys, so a list that
					// follows it is never stored.
					if (!_success){
						responseString = "login";
						break;
					}else{
						// Clears the table in the list's transaction, so the load replaces rows
						// rather than merging them, and a failed load keeps them. This only works
						// if "success" comes before the list.
						deleteAll = true;
					}
				} else if (name.equals("custDivPriceList")) {
					jsonReader.beginArray();
					// The transaction begins only once the array is open, so nothing is deleted
					// when the response carries no list.
					mDb.beginTransaction();
					if (deleteAll) deleteAllItems();
					while (jsonReader.hasNext()) {
						count++;
						CustDivPriceList custDivPriceList = gson.fromJson(jsonReader, CustDivPriceList.class);
						// bindString rejects null. An element missing any string field throws and
						// ends the load, and the uncommitted transaction, delete included, is
						// rolled back in the finally block.
						insert.bindString(1, custDivPriceList.getCompany());
						insert.bindString(2, custDivPriceList.getPrcmatrix());
						insert.bindString(3, custDivPriceList.getPrcgroup());
						insert.bindString(4, custDivPriceList.getCust());
						insert.bindLong(5, custDivPriceList.getFromDate());
						insert.bindLong(6, custDivPriceList.getToDate());
						insert.bindString(7, custDivPriceList.getLoc());
						insert.bindString(8, custDivPriceList.getDiv());
						insert.bindString(9, custDivPriceList.getCls());
						insert.bindDouble(10, custDivPriceList.getSqty());
						insert.bindDouble(11, custDivPriceList.getPrice());
						insert.bindString(12, custDivPriceList.getPriceclass());
						insert.bindString(13, custDivPriceList.getCrcd());
						insert.bindDouble(14, custDivPriceList.getDiscRate());
						insert.bindString(15, custDivPriceList.getDiscBased());
						insert.bindDouble(16, custDivPriceList.getMarkup());
						insert.bindString(17, custDivPriceList.getMarkupOn());
						insert.bindString(18, custDivPriceList.getMarkupType());
						// The three extra columns are stored as empty strings, never null.
						insert.bindString(19, "");
						insert.bindString(20, "");
						insert.bindString(21, "");
						insert.execute();
					}
					// The success mark comes before endArray and the remaining keys. The commit
					// happens in the finally block, so these rows are kept even if reading after
					// the array later throws.
					mDb.setTransactionSuccessful();
					jsonReader.endArray();
					S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End", count, false,mCtx);
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			jsonReader.close();

			// Returns "true" whenever no false flag was read. That includes a response with
			// neither key, which leaves the table untouched.
			if (!responseString.equals("login")) {
				responseString = "true";
			}
			Log.v(LOG_TAG, "Done");

		} catch (Exception e) {
			// Every exception lands here, including a null-field bind. The result stays "" unless
			// "login" was already set, and the price sync flag is cleared.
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
