/*
 * Keeps a local Inventory table of stock quantities and costs for each company, location and item,
 * filled from a streamed JSON sync response. loadBulkData walks the response object key by key. It
 * clears tables, inserts inventory rows in one transaction and passes the location and lot arrays
 * to LocationListDb and InventoryLotListDb on the same reader. deleteAllItems drops the
 * ProductByLoc view before touching the table and recreates it afterwards, because the view joins
 * Product with Inventory. open must run before any other instance method, since each of them uses
 * the connection it sets.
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
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.Inventory;

import java.util.ArrayList;

public class InventoryDb {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_CMP = "company";
	public static final String KEY_LOC = "location";
	public static final String KEY_OHAND = "onHand";
	public static final String KEY_COST = "cost";
	public static final String KEY_LCOST = "lastCost";
	public static final String KEY_OCOST = "otherCost";
	public static final String KEY_STDCOST = "stdCost";
	public static final String KEY_POQTY = "poQuantity";
	public static final String KEY_ALLOHAND = "allOnHand";
	public static final String KEY_DEFAULTLOC = "defaultLoc";
	public static final String KEY_DROPSHIP = "dropShip";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String SQLITE_TABLE = "Inventory";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String SQLITE_INDEX1 = "InventoryIndex1";
	public static final String SQLITE_INDEX2 = "InventoryIndex2";
	
	/**
	 * Read from the partialInventorySync string resource. When true, deleteAllItems drops and
	 * recreates the table instead of deleting rows, and loadBulkData may store the server start
	 * time.
	 */
	private boolean partialInventorySync=false;

	/**
	 * The UNIQUE triple of company, item and location lets the INSERT OR REPLACE in loadBulkData
	 * overwrite an existing row instead of adding a duplicate.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE if not exists " +
		SQLITE_TABLE + " (" +
		KEY_ROWID + " integer PRIMARY KEY autoincrement," +
		KEY_CMP + "," +
		KEY_LOC + "," +
		KEY_ITEM + "," +
		KEY_OHAND + " REAL," +
		KEY_COST + " REAL," +
		KEY_POQTY + " REAL," +
		KEY_ALLOHAND + " REAL," +
		KEY_LCOST + " REAL," +
		KEY_OCOST + " REAL," +
		KEY_STDCOST + " REAL," +
		KEY_DEFAULTLOC + "," +
		KEY_DROPSHIP + "," +
		KEY_TIMESTAMP + "," +
		KEY_EXTRA1 + "," +
		KEY_EXTRA2 + "," +
		KEY_EXTRA3 + ", UNIQUE (" + KEY_CMP + "," + KEY_ITEM + "," + KEY_LOC + "));";


	/**
	 * The two indexes hold the same three columns in different orders, so a lookup led by either
	 * item or location after company can use an index prefix.
	 */
	private static final String DATABASE_INDEX1 =
		"CREATE INDEX " + SQLITE_INDEX1 + " on " +
		SQLITE_TABLE + " (" +
		KEY_CMP + " ASC," +
		KEY_ITEM + " ASC," +
		KEY_LOC + " ASC);";

	private static final String DATABASE_INDEX2 =
				"CREATE INDEX " + SQLITE_INDEX2 + " on " +
				SQLITE_TABLE + " (" +
				KEY_CMP + " ASC," +
				KEY_LOC + " ASC," +
				KEY_ITEM + " ASC);";

	private final Context mCtx;
	private static final String LOG_TAG = "InventoryDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public InventoryDb(Context ctx) {
		mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
		// Only the text true, in any case and with surrounding spaces ignored, turns partial sync
		// on; any other value leaves it false.
		partialInventorySync = ctx.getResources().getString(R.string.partialInventorySync).trim().equalsIgnoreCase("true");
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX1);
		db.execSQL(DATABASE_INDEX2);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The indexes are dropped first because onCreate issues plain CREATE INDEX, which would
		// fail if they still existed.
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX2);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Open the Inventory database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public InventoryDb open() throws SQLException {
		// A new helper is made on every open and released by close; mDb stays null until this
		// runs.
		mDbHelper=new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItems() {
		boolean res = false;
		int doneDelete = 0;
		// The view refers to Inventory, so it is dropped before the table changes and recreated in
		// both branches below.
		mDb.execSQL("DROP VIEW IF EXISTS ProductByLoc");
		if (partialInventorySync) {
			mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
			mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX2);
			mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
			// Recreating the table also brings back both indexes. This branch reports true even
			// when the table was already empty.
			onCreate(mDb);
			mDb.execSQL("CREATE VIEW ProductByLoc AS SELECT status,Product.company,Product.itemNumber,description1,description2,description3,uom,uomCvn,uomDesc,department,priceBook,priceBookDesc,taxable,searchData,division," +
					"class,mfgName,upc,quickScan,location,onHand,allOnHand,poQuantity,cost from Product inner join Inventory on Product.company=Inventory.company and Product.itemNumber=Inventory.itemNumber;");
			res = true;
		} else {
			// A null where clause removes every row. The result is true only if at least one row
			// went, so an empty table gives false.
			doneDelete = mDb.delete(SQLITE_TABLE, null, null);
			Log.v(LOG_TAG, Integer.toString(doneDelete));
			mDb.execSQL("CREATE VIEW ProductByLoc AS SELECT status,Product.company,Product.itemNumber,description1,description2,description3,uom,uomCvn,uomDesc,department,priceBook,priceBookDesc,taxable,searchData,division," +
					"class,mfgName,upc,quickScan,location,onHand,allOnHand,poQuantity,cost from Product inner join Inventory on Product.company=Inventory.company and Product.itemNumber=Inventory.itemNumber;");
			if (doneDelete > 0) {
				res = true;
			}
		}
		return res;
	}

	public String loadBulkData(JsonReader reader) {
		// Stays empty if an exception is caught, becomes login when the server reports success
		// false, and becomes true otherwise.
		String responseString = "";
		Gson gson = new Gson();
		Inventory mInventory = null;
		int count=0;
		LocationListDb mLocationListDb = new LocationListDb(mCtx);
		mLocationListDb.open();
		InventoryLotListDb mInventoryLotListDb = new InventoryLotListDb(mCtx);
		mInventoryLotListDb.open();
		// Sixteen placeholders in column order; the bind indexes 1 to 16 below must follow it.
		final String SQLQuery = "INSERT OR REPLACE into " +
				SQLITE_TABLE +
				"(" +
				KEY_CMP + "," +
				KEY_LOC + "," +
				KEY_ITEM + "," +
				KEY_OHAND + "," +
				KEY_COST + "," +
				KEY_POQTY + "," +
				KEY_ALLOHAND + "," +
				KEY_LCOST + "," +
				KEY_OCOST + "," +
				KEY_STDCOST + "," +
				KEY_DEFAULTLOC + "," +
				KEY_DROPSHIP + "," +
				KEY_TIMESTAMP + "," +
				KEY_EXTRA1 + "," +
				KEY_EXTRA2 + "," +
				KEY_EXTRA3 +
				") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		final SQLiteStatement insert = mDb.compileStatement(SQLQuery);

		try {
			String name = "";
			long longVal = 0;
			Log.v(LOG_TAG, "Start");
			reader.beginObject();
			while (reader.hasNext()) {
				name = reader.nextName();
				// Keys are handled in the order they arrive in the stream. The clearing done for
				// success and syncDate therefore happens before the lists are loaded only if the
				// server sends those keys first.
				if (name.equals("success")) {
					// A false success stops reading at once. responseString keeps login even if
					// the closing steps then throw, because the catch does not change it.
					if (!reader.nextBoolean()) {
						responseString = "login";
						break;
					}
					// A true success empties the location and lot tables, so the lists in this
					// response replace what was stored.
					mLocationListDb.deleteAllItem();
					mInventoryLotListDb.deleteAllItem();
				} else if (name.equals("syncDate")) {
					longVal = reader.nextLong();
					// A syncDate of 0 clears all inventory rows through deleteAllItems before any
					// inventoryList that follows is read.
					if (longVal == 0) {
						deleteAllItems();
					}					
				} else if (name.equals("startTime")) {
					String startTime = reader.nextString();
					// The start time is kept only in partial mode and only if the previous sync
					// was recorded as successful. A failure in this run sets that flag false in
					// the catch below.
					if (partialInventorySync && myPreferences.isInventorySyncSuccess()) {
						myPreferences.setInventoryServerDate(startTime);
					}
				} else if (name.equals("inventoryList")) {
					reader.beginArray();
					// All rows of the array go into one transaction. If any row throws,
					// endTransaction runs without setTransactionSuccessful and every row of this
					// array rolls back.
					mDb.beginTransaction();
					try {
					 while(reader.hasNext()){
						 // count is raised before parsing, so after an error it includes the row
						 // that failed. It is sent to the sync history in both outcomes.
						 count++;
						 mInventory = gson.fromJson(reader, Inventory.class);
						 // bindString rejects null, so company, location and item must be present
						 // in each record or the whole load fails.
						 insert.bindString(1, mInventory.getCompany());
						 insert.bindString(2, mInventory.getLocation());
						 insert.bindString(3, mInventory.getItem());
						 insert.bindDouble(4, mInventory.getOnhand());
						 insert.bindDouble(5, mInventory.getCost());
						 insert.bindDouble(6, mInventory.getQtyOnPo());
						 insert.bindDouble(7, mInventory.getAllLocQty());
						 insert.bindDouble(8, mInventory.getLcost());
						 insert.bindDouble(9, mInventory.getOcost());
						 insert.bindDouble(10, mInventory.getStdcost());
						 // Booleans are stored as Y or an empty string; getInventory reads
						 // dropShip back as true only for Y.
						 insert.bindString(11, mInventory.isDefaultLoc()?"Y":"");
						 insert.bindString(12, mInventory.isDropShip()?"Y":"");
						 // The timeStamp column takes a fresh value from S2kUtility.generateCartId
						 // for every row.
						 insert.bindString(13, S2kUtility.generateCartId());
						 // The extra1 and extra2 columns carry market cost and sales rep cost;
						 // extra3 is always written empty.
						 insert.bindDouble(14, mInventory.getMarketCost());
						 insert.bindDouble(15, mInventory.getSalesRepCost());
						 insert.bindString(16, "");
						 insert.execute();
					 }
					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
					}
					reader.endArray();
					S2kUtility.startWriteSyncHistoryService("Inventory", "End", count, false, mCtx);
				} else if (name.equals("locationList")) {
					// These pass the same reader, positioned at the array value, to the other
					// tables' loaders. Each loader consumes the whole array before this loop goes
					// on.
					mLocationListDb.loadBulkData(reader);
				} else if (name.equals("inventoryLotsList")) {
					mInventoryLotListDb.loadBulkData(reader);
				} else {
					// Unknown keys are skipped whole so the reader stays aligned on the next name.
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			if (!responseString.equals("login")) {
				responseString = "true";
			}
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService("Inventory", "Error", count, false, mCtx);
			myPreferences.setInventorySyncSuccess(false);
		} finally {
			// The compiled statement and both secondary connections are released whether or not
			// loading succeeded.
			insert.close();
			mLocationListDb.close();
			mInventoryLotListDb.close();
		}
		return responseString;
	}
	
	/**
	 * Arguments are trimmed before matching. If no row matches, a new Inventory is returned rather
	 * than null. Only the fields read in getInventory are filled; company, location and item are
	 * not.
	 */
	public Inventory getInfo(String db, String loc, String item) throws SQLException {
		Inventory mInventory = new Inventory();
		Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_OHAND,
				KEY_COST, KEY_POQTY, KEY_ALLOHAND, KEY_LCOST, KEY_OCOST, KEY_STDCOST, KEY_DROPSHIP, KEY_TIMESTAMP }, KEY_CMP
				+ " = ? and " + KEY_LOC + " = ? and " + KEY_ITEM
				+ " = ?", new String[] { db.trim(), loc.trim(), item.trim() }, null, null, null, null);

		if (mCursor != null) {
			try {
				if (mCursor.moveToFirst()) {
					mInventory = getInventory(mCursor);
				}
			} finally {
				mCursor.close();
			}
		}
		return mInventory;
	}
	/**
	 * The cursor must be on a row and include all nine columns read here, or getColumnIndexOrThrow
	 * throws IllegalArgumentException.
	 */
	public Inventory getInventory(Cursor mCursor) {
		Inventory mInventory = new Inventory();
		String result = "";
		mInventory.setOnhand(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_OHAND)));
		mInventory.setCost(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_COST)));
		mInventory.setLcost(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_LCOST)));
		mInventory.setOcost(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_OCOST)));
		mInventory.setStdcost(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_STDCOST)));
		mInventory.setQtyOnPo(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_POQTY)));
		mInventory.setAllLocQty(mCursor.getDouble(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_ALLOHAND)));
		result = mCursor.getString(mCursor
				.getColumnIndexOrThrow(InventoryDb.KEY_DROPSHIP));
		// The value is trimmed and compared ignoring case, so y and Y both give true; any other
		// text gives false.
		if (result.trim().equalsIgnoreCase("Y")) {
			mInventory.setDropShip(true);
		} else {
			mInventory.setDropShip(false);
		}
		mInventory.setTimeStamp(mCursor.getString(mCursor.getColumnIndexOrThrow(InventoryDb.KEY_TIMESTAMP)));
		return mInventory;
	}
	/**
	 * Each entry runs its own UPDATE with a fresh timestamp, outside a transaction. An entry with
	 * no matching company, location and item changes nothing and inserts no row.
	 */
	public void updateOnHandQty(ArrayList<Inventory> inventoryToUpdate) {
		String updateQuery = "";
		String timeStamp = "";
		for(Inventory porcessInventory : inventoryToUpdate){
			timeStamp = S2kUtility.generateCartId();
			updateQuery = "UPDATE " + SQLITE_TABLE + " SET " + InventoryDb.KEY_OHAND + "=?,"
					+ InventoryDb.KEY_POQTY + "=?,"
					+ InventoryDb.KEY_TIMESTAMP + "=?"
					+ " WHERE " + InventoryDb.KEY_CMP + "=? and " 
					+ InventoryDb.KEY_LOC + "=? and "
					+ InventoryDb.KEY_ITEM + "=?";
			// Quantities are bound as text, so 12.0 becomes "12.0"; the REAL affinity of onHand
			// and poQuantity stores it as the number 12.0.
			mDb.execSQL(updateQuery, new Object[] { String.valueOf(porcessInventory.getOnhand()),
					String.valueOf(porcessInventory.getQtyOnPo()), timeStamp, porcessInventory.getCompany(),
					porcessInventory.getLocation(), porcessInventory.getItem() });
			
		}
	}
}
