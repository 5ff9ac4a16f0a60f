/*
 * Stores lot-level stock rows, one for each company, location, item and system lot, in the
 * InventoryLotList table. loadBulkData fills the table from a JSON array and is called by
 * InventoryDb.loadBulkData with its own reader. getLotsInfo reads one item's lots back as a JSON
 * string. deleteExistInventoryLot and insertNewInventoryLotData clear and write lots for a single
 * item. open must run before any other instance method, since each of them uses the connection it
 * sets.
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
import com.talrorel.mobile.objects.InventoryLots;

import java.io.IOException;
import java.util.ArrayList;

public class InventoryLotListDb {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_ITEM = "item";
	public static final String KEY_BIN = "bin";
	public static final String KEY_LOT = "lot";
	public static final String KEY_SYSLOT = "sysLot";
	public static final String KEY_DESC = "desc";
	public static final String KEY_RECVDATE = "recvDate";
	public static final String KEY_EXPDATE = "expDate";
	public static final String KEY_ONHANDQTY = "onHandQty";
	public static final String KEY_COMMITTEDQTY = "committedQty";
	public static final String KEY_AVAILQTY = "availQty";

	public static final String SQLITE_TABLE = "InventoryLotList";
	
	/**
	 * The UNIQUE key is company, location, item and sysLot, so under INSERT OR REPLACE an incoming
	 * lot with the same sysLot replaces the stored one. Bin and lot are not part of the key.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " +
			SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY autoincrement," +
			KEY_COMPANY + "," +
			KEY_LOCATION + "," +
			KEY_ITEM + "," +
			KEY_BIN + "," +
			KEY_LOT + "," +
			KEY_SYSLOT + "," +
			KEY_DESC + "," +
			KEY_RECVDATE + "," +
			KEY_EXPDATE + "," +
			KEY_ONHANDQTY + "," +
			KEY_COMMITTEDQTY + "," +
			KEY_AVAILQTY + ", UNIQUE (" +
			KEY_COMPANY + "," +
			KEY_LOCATION + "," + KEY_ITEM + "," + KEY_SYSLOT + "));";
	
	private final Context mCtx;
    private static final String LOG_TAG = "InventoryLotListDb";

    
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;
	
    public InventoryLotListDb(Context Ctx)
    {
        this.mCtx = Ctx;
        myPreferences = new MyPreferences(Ctx);
    }

    public static void onCreate(SQLiteDatabase db)
    {
    	Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
            + newVersion + ", which will destroy all old data");
        // All stored lots are lost, and the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
    public InventoryLotListDb open() throws SQLException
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
        int doneDelete = 0;
        // A null where clause deletes every row; the result is true only if at least one was
        // removed.
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }
    /**
     * Expects the reader to be positioned at a JSON array of lot objects, where InventoryDb leaves
     * it after reading the inventoryLotsList name, and consumes the whole array. Returns True on
     * success and an empty string after an IOException; InventoryDb does not read the returned
     * value.
     */
    public String loadBulkData(JsonReader reader)
    {
            String responceString = "";
            Gson gson = new Gson();
            InventoryLots mInventoryLots;
            int count=0;
            
            final String SQLQuery = "INSERT OR REPLACE into " +
    				SQLITE_TABLE +
    				"(" +
    				KEY_COMPANY + "," +
    				KEY_LOCATION + "," +
    				KEY_ITEM + "," +
    				KEY_BIN + "," +
    				KEY_LOT + "," +
    				KEY_SYSLOT + "," +
    				KEY_DESC + "," +
    				KEY_RECVDATE + "," +
    				KEY_EXPDATE + "," +
    				KEY_ONHANDQTY + "," +
    				KEY_COMMITTEDQTY + "," +
    				KEY_AVAILQTY +
    				") VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
            final SQLiteStatement insert = mDb.compileStatement(SQLQuery);

            try {
    			// The transaction starts before beginArray, and the finally block ends it on every
    			// path. Without setTransactionSuccessful, every inserted row rolls back.
    			mDb.beginTransaction();
            	reader.beginArray();
   				 while(reader.hasNext()){
   					 count++;
   					 mInventoryLots = gson.fromJson(reader, InventoryLots.class);
   					 insert.bindString(1, mInventoryLots.getCompany());
   					 insert.bindString(2, mInventoryLots.getLocation());
   					 insert.bindString(3, mInventoryLots.getItem());
   					 insert.bindString(4, mInventoryLots.getBin());
   					 insert.bindString(5, mInventoryLots.getLot());
   					 insert.bindString(6, mInventoryLots.getSysLot());
   					 insert.bindString(7, mInventoryLots.getDescription());
   					 insert.bindString(8, mInventoryLots.getRecvDate());
   					 insert.bindString(9, mInventoryLots.getExpDate());
   					 insert.bindDouble(10, mInventoryLots.getOnHandQty());
   					 insert.bindDouble(11, mInventoryLots.getCommittedQty());
   					 insert.bindDouble(12, mInventoryLots.getAvailQty());
   					 insert.execute();
   				}
    			// The transaction is marked successful before endArray. If endArray then throws,
    			// the rows still commit even though the catch logs an error.
    			mDb.setTransactionSuccessful();
    			reader.endArray();
    			responceString = "True";
    			Log.v(LOG_TAG, "Done");
    			S2kUtility.startWriteSyncHistoryService("InventoryLotList", "End", count, false, mCtx);
            } catch(IOException e){	
            	Log.w(LOG_TAG, "e.");
            	S2kUtility.startWriteSyncHistoryService("InventoryLotList", "Error", count, false, mCtx);
            	myPreferences.setInventorySyncSuccess(false);
                e.printStackTrace();
            } finally {
            	mDb.endTransaction();
            	insert.close();
            }
            return responceString;
    }
    public String getLotsInfo(String company, String location, String item) {
    	String lotsInfoString = "";
    	InventoryLots mInventoryLots;
    	ArrayList<InventoryLots> lotsArrayList = new ArrayList<InventoryLots>();
    	Cursor mCursor=null;
    	Gson mGson = new Gson();
    	String query = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY + " = ? AND " 
    			+ KEY_LOCATION + " = ? AND " + KEY_ITEM + " = ?";
    	// String.valueOf turns a null argument into the text null, so a null key matches only rows
    	// that store that literal text and does not fail.
    	mCursor = mDb.rawQuery(query, new String[] { String.valueOf(company), String.valueOf(location),
    			String.valueOf(item) });
		// An empty result leaves an empty string rather than an empty JSON array. Otherwise each
		// row becomes one element, so two lots give a two-element array.
		if ((mCursor != null) && (mCursor.getCount() > 0)) {
			mCursor.moveToFirst();
			do {
				mInventoryLots = getInventoryLotsInfo(mCursor);
				lotsArrayList.add(mInventoryLots);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (lotsArrayList.size()>0){
			lotsInfoString = mGson.toJson(lotsArrayList);
		}
		return lotsInfoString;
	}
    /**
     * Reads every column of the current row by name, so the cursor must come from a query that
     * returns all of them, as SELECT * does.
     */
    private InventoryLots getInventoryLotsInfo(Cursor cursor) {
		InventoryLots inventoryLots = new InventoryLots();

		inventoryLots.setCompany(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_COMPANY)));
		inventoryLots.setLocation(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_LOCATION)));
		inventoryLots.setItem(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_ITEM)));
		inventoryLots.setBin(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_BIN)));
		inventoryLots.setLot(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_LOT)));
		inventoryLots.setSysLot(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_SYSLOT)));
		inventoryLots.setDescription(cursor
				.getString(cursor
						.getColumnIndexOrThrow(InventoryLotListDb.KEY_DESC)));
		inventoryLots.setRecvDate(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_RECVDATE)));
		inventoryLots.setExpDate(cursor.getString(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_EXPDATE)));
		inventoryLots.setOnHandQty(cursor.getDouble(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_ONHANDQTY)));
		inventoryLots
				.setCommittedQty(cursor
						.getDouble(cursor
								.getColumnIndexOrThrow(InventoryLotListDb.KEY_COMMITTEDQTY)));
		inventoryLots.setAvailQty(cursor.getDouble(cursor
				.getColumnIndexOrThrow(InventoryLotListDb.KEY_AVAILQTY)));
		return inventoryLots;
	}
	/**
	 * Removes all lots of the item at that location, whatever their bin, lot or sysLot, and opens
	 * no transaction.
	 */
	public void deleteExistInventoryLot(String company, String location, String item) {
		String deleteSql = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY + "=? AND "
				+ KEY_LOCATION + "=? AND " + KEY_ITEM + "=?";
		mDb.execSQL(deleteSql, new Object[] { company, location, item });
	}
	/**
	 * Writes the whole list in one transaction. Any exception, such as bindString rejecting a null
	 * field, is only logged. Because setTransactionSuccessful is then not reached, the entire list
	 * rolls back. An empty list commits nothing.
	 */
	public void insertNewInventoryLotData(ArrayList<InventoryLots> lotList) {
		final String SQLQuery = "INSERT OR REPLACE into " +
				SQLITE_TABLE +
				"(" +
				KEY_COMPANY + "," +
				KEY_LOCATION + "," +
				KEY_ITEM + "," +
				KEY_BIN + "," +
				KEY_LOT + "," +
				KEY_SYSLOT + "," +
				KEY_DESC + "," +
				KEY_RECVDATE + "," +
				KEY_EXPDATE + "," +
				KEY_ONHANDQTY + "," +
				KEY_COMMITTEDQTY + "," +
				KEY_AVAILQTY +
				") VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		
		final SQLiteStatement insert = mDb.compileStatement(SQLQuery);
		try {
			mDb.beginTransaction();
			for(InventoryLots inventoryLots: lotList){
				insert.bindString(1, inventoryLots.getCompany());
				 insert.bindString(2, inventoryLots.getLocation());
				 insert.bindString(3, inventoryLots.getItem());
				 insert.bindString(4, inventoryLots.getBin());
				 insert.bindString(5, inventoryLots.getLot());
				 insert.bindString(6, inventoryLots.getSysLot());
				 insert.bindString(7, inventoryLots.getDescription());
				 insert.bindString(8, inventoryLots.getRecvDate());
				 insert.bindString(9, inventoryLots.getExpDate());
				 insert.bindDouble(10, inventoryLots.getOnHandQty());
				 insert.bindDouble(11, inventoryLots.getCommittedQty());
				 insert.bindDouble(12, inventoryLots.getAvailQty());
				 // INSERT OR REPLACE means a lot whose sysLot already exists for the item
				 // overwrites that row instead of failing the batch.
				 insert.execute();
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			mDb.endTransaction();
			insert.close();
		}
		
	}

}
