/*
 * Stores sales detail lines in the SalesDetailList SQLite table and reads them back by company,
 * customer, ship-to and item. A caller constructs the class and calls open() to get the writable
 * database through MyDatabaseHelper1, uses the load or query methods, then calls close(). Every
 * instance method other than close() uses mDb, so it needs open() first. Bulk data arrives as a
 * streamed JSON array of ShoppingList objects, and each element becomes one row with its lot list
 * stored as JSON text. The query methods rebuild ShoppingList objects from those rows, while the
 * static onCreate and onUpgrade take the database as an argument instead of using mDb.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.InventoryLots;
import com.talrorel.mobile.objects.ShoppingList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesDetailListDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_SHIPTO = "shipTo";
    public static final String KEY_ITEM = "item";
    public static final String KEY_INVDATE = "invoiceDate";
    public static final String KEY_LASTSALEPRICE = "lastSaleprice";
    public static final String KEY_LINEDISCOUNT = "lineDiscount";
    public static final String KEY_LINEPRICE = "linePrice";
    public static final String KEY_SOLDQTY = "soldQty";
    public static final String KEY_SOLDUOM = "soldUom";
    public static final String KEY_ORDER = "orderNo";
    public static final String KEY_BACKORD = "backOrd";
    public static final String KEY_LINE = "line";
    public static final String KEY_INVOICE = "invoice";
    public static final String KEY_PRICECODE = "priceCode";    
    public static final String KEY_RETURNQTY  = "returnQty";
    /**
     * Holds the row's lot list serialized by Gson as a JSON array string, which getPurchaseHistory
     * decodes back into InventoryLots objects.
     */
    public static final String KEY_LOTLIST = "lotList";
    /**
     * The three extra columns are written as empty strings by loadBulkData and are not read by any
     * method in this class.
     */
    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";
    
    private static final String LOG_TAG = "SalesDetailListDb";
    public static final String SQLITE_TABLE = "SalesDetailList";
    public static final String SQLITE_INDEX1 = "SalesDetailListIndex";

    /**
     * Columns with no declared type have no SQLite affinity and keep the type of whatever value is
     * bound. The UNIQUE key on company, orderNo, backOrd and line is what lets INSERT OR REPLACE
     * in loadBulkData overwrite an existing line instead of adding a second copy.
     */
    private static final String DATABASE_CREATE =
       "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
        + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
        + KEY_CMP + ","
        + KEY_CUST + ","
        + KEY_SHIPTO + ","
        + KEY_ITEM + ","
        + KEY_INVDATE + " INTEGER,"
        + KEY_LASTSALEPRICE + " REAL ,"
        + KEY_LINEDISCOUNT + " REAL ,"
        + KEY_LINEPRICE + " REAL ," 
        + KEY_SOLDQTY + ","
        + KEY_SOLDUOM + ","
        + KEY_ORDER + ","
        + KEY_BACKORD + ","
        + KEY_LINE + ","
        + KEY_INVOICE + ","
        + KEY_PRICECODE + ","
        + KEY_RETURNQTY + ","
        + KEY_LOTLIST + ","
        + KEY_EXTRA1 + ","
        + KEY_EXTRA2 + ","
        + KEY_EXTRA3 + ","
        + " UNIQUE (" 
        + KEY_CMP + ","
        + KEY_ORDER + ","
        + KEY_BACKORD + ","
        + KEY_LINE 
        + "));";
     
    /**
     * Has no IF NOT EXISTS clause and is not run by onCreate; loadBulkData builds it only when
     * createIndex is true, and onUpgrade and deleteAllItems drop it along with the table.
     */
    private static final String DATABASE_INDEX1 =
             "CREATE INDEX SalesDetailListIndex on " + SQLITE_TABLE + " ("
            + KEY_CMP + " ASC,"
            + KEY_CUST + " ASC,"
            + KEY_SHIPTO + " ASC,"
            + KEY_ITEM + " ASC,"
            + KEY_INVDATE + " ASC," 
            + KEY_LASTSALEPRICE + " ASC," 
            + KEY_LINEDISCOUNT + " ASC,"
            + KEY_LINEPRICE + " ASC,"
            + KEY_SOLDQTY + " ASC,"
            + KEY_SOLDUOM + " ASC"
            + ");";
     
    /**
     * A new helper is created by each open(); close() closes it, which also closes the database
     * held in mDb.
     */
    private MyDatabaseHelper1 mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;
    /**
     * Used only to record a failed sales history sync when loadBulkData hits an IOException.
     */
    private MyPreferences myPreferences;

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops every stored row and the index, then recreates only the table, so the index stays
     * absent until a later loadBulkData call passes createIndex as true.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, 
            int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion 
                + " to "+ newVersion + ", which will destroy all old data");
        
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        onCreate(db);
    }    
    
    public SalesDetailListDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    /**
     * Each call builds a new helper and replaces mDb; returning this allows new
     * SalesDetailListDb(ctx).open() in one expression.
     */
    public SalesDetailListDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
    
    /**
     * Empties the table by dropping and recreating it rather than deleting rows, which also
     * removes the index. It returns true on every path; a failing statement throws instead of
     * returning false.
     */
    public boolean deleteAllItems() {

        mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(mDb);
        
        return true;
    }
    
    /**
     * Returns "True" once the whole array has been read and committed, and an empty string after
     * an IOException, in which case an Error sync entry is written with the count reached so far.
     */
    public String loadBulkData(JsonReader jsonReader, boolean createIndex) 
    {
        String responseString = "";
        Gson gson = new Gson();
        int count = 0;
        
        final String SQLQuery =
                "INSERT OR REPLACE into " + SQLITE_TABLE
                      + "(" + KEY_CMP 
                      + ","+ KEY_CUST
                      + ","+ KEY_SHIPTO
                      + ","+ KEY_ITEM
                      + "," + KEY_INVDATE 
                      + "," + KEY_LASTSALEPRICE 
                      + "," + KEY_LINEDISCOUNT 
                      + "," + KEY_LINEPRICE 
                      + "," + KEY_SOLDQTY 
                      + "," + KEY_SOLDUOM 
                      + "," + KEY_ORDER 
                      + "," + KEY_BACKORD 
                      + "," + KEY_LINE 
                      + "," + KEY_INVOICE 
                      + "," + KEY_PRICECODE 
                      + "," + KEY_RETURNQTY 
                      + "," + KEY_LOTLIST
                      + "," + KEY_EXTRA1
                      + "," + KEY_EXTRA2
                      + "," + KEY_EXTRA3
                      + ") "
                      + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // One compiled statement is rebound for every element, and all inserts share a single
        // transaction so they commit or roll back together.
        SQLiteStatement insert = mDb.compileStatement(SQLQuery);
        mDb.beginTransaction();
               
        try {
            jsonReader.beginArray();
            

            while (jsonReader.hasNext()) {
                // The count goes up before parsing, so it equals the number of elements started,
                // including one whose parsing fails.
                count = count + 1;
                ShoppingList shoppingList = gson.fromJson(jsonReader, ShoppingList.class);
                // bindString rejects null, so each string getter must return a value. A runtime
                // exception here is not caught: it skips setTransactionSuccessful, and
                // endTransaction then rolls back every row of this load.
                insert.bindString(1, shoppingList.getCompany());
                insert.bindString(2, shoppingList.getCustomer());
                insert.bindString(3, shoppingList.getShipTo());
                insert.bindString(4, shoppingList.getItem());
                insert.bindLong(5, shoppingList.getInvoiceDate());
                insert.bindDouble(6, shoppingList.getLastSaleprice());
                insert.bindDouble(7, shoppingList.getLineDiscount());
                insert.bindDouble(8, shoppingList.getLinePrice());
                insert.bindString(9, shoppingList.getSoldQty());
                insert.bindString(10, shoppingList.getSoldUom());
                insert.bindString(11, shoppingList.getOrder());
                insert.bindString(12, shoppingList.getBackOrder());
                insert.bindString(13, shoppingList.getLine());
                insert.bindString(14, shoppingList.getInvoice());
                insert.bindString(15, shoppingList.getPriceCode());
                insert.bindString(16, shoppingList.getReturnQty());
                // The lot list is stored as Gson's JSON text for the list.
                final String lotListString = gson.toJson(shoppingList.getLotList());
                insert.bindString(17, lotListString);
                insert.bindString(18, ""); //extra1
                insert.bindString(19, ""); //extra2
                insert.bindString(20, ""); //extra3
                insert.execute();
            }
            
            // Marking success here means endTransaction in the finally block commits; any path
            // that skips this line rolls back the whole batch.
            mDb.setTransactionSuccessful();
            jsonReader.endArray();
            responseString = "True";
            Log.v(LOG_TAG, "Done loading data.");
            // Records the number of elements read with the End status.
            S2kUtility.startWriteSyncHistoryService("SalesDetailList", "End", count, false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");
            myPreferences.setSalesHistorySyncSuccess(false);
            S2kUtility.startWriteSyncHistoryService("SalesDetailList", "Error", count, false, mCtx);
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike: it closes the transaction, frees the compiled
            // statement and, when asked, builds the index over whatever rows the table now holds.
            mDb.endTransaction();
            insert.close();
            if (createIndex) {
                mDb.execSQL(DATABASE_INDEX1);
            }
        }
    
        return responseString;
    }
    
   
    /**
     * Returns every row matching all four keys, in no defined order since the query has no ORDER
     * BY, and an empty list when none match. The key columns and priceCode are not copied into the
     * returned objects.
     */
    public ArrayList<ShoppingList> getPurchaseHistory(final String company, final String customer, 
            final String item, final String shipto) {
        
        ShoppingList shoppingList;
        ArrayList<ShoppingList> arrayList= new ArrayList<>();
        
        Cursor mCursor = null;

        
        final String query = "Select * from "
                + SQLITE_TABLE
                + " where company = ?"
                + " and customer = ?" 
                + " and shipTo= ?" 
                + " and item = ?" + ";";
        
        Log.v(LOG_TAG, query);
        
        // String.valueOf turns a null argument into the text "null", so a null key matches only
        // rows holding that literal text.
        mCursor = mDb.rawQuery(query, new String[] {String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto), String.valueOf(item)});

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        int count = mCursor.getCount();
        int index = 0;
        
        if(count > 0){
            
            // Walks the cursor exactly count rows, moving one row after each object is built.
            while(index < mCursor.getCount()){
                
                shoppingList = new ShoppingList();
                shoppingList.setOrder(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDER)));
                shoppingList.setBackOrder(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BACKORD)));
                shoppingList.setSoldQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SOLDQTY)));   
                shoppingList.setLastSaleprice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LASTSALEPRICE)));               
                shoppingList.setSoldUom(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SOLDUOM))); 
                shoppingList.setLineDiscount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
                shoppingList.setLinePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LINEPRICE)));
                shoppingList.setLine(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LINE)));
                shoppingList.setInvoiceDate(mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_INVDATE)));
                shoppingList.setInvoice(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVOICE)));
                shoppingList.setReturnQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURNQTY)));
                ArrayList<InventoryLots> lotList = new ArrayList<>();
                final String lotListString = (mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LOTLIST)));
                // An empty string yields an empty list; any other text is parsed as a JSON array
                // of InventoryLots.
                if (!lotListString.isEmpty()) {
                    Gson gson = new Gson();
                    lotList = gson.fromJson(lotListString, new TypeToken<List<InventoryLots>>() {}.getType());
                }
               shoppingList.setLotList(lotList); 
               
               arrayList.add(shoppingList);
                
               index = index + 1;
               mCursor.moveToNext();
                
            }
            
        }
        
        mCursor.close();
        return arrayList;
    }
    
    
    /**
     * Reads only soldQty and returnQty from the first matching row, and which row comes first is
     * not defined when several match. With no match it returns a ShoppingList with nothing set.
     */
    public ShoppingList getShoppingListObjectInfo(final String company, final String customer, final String shipto, final String item){
        
        final ShoppingList shoppingList = new ShoppingList();
        
        Cursor mCursor = null;
        
        final String selection = "SELECT * FROM " + SQLITE_TABLE + 
        		" WHERE " + KEY_CMP + "=?" + " and " + KEY_CUST + "=?" + " and " +
        		KEY_SHIPTO + "=?" + " and " + KEY_ITEM + "=?";
        
        mCursor = mDb.rawQuery(selection, new String[] {String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto), String.valueOf(item)});
        
        if (mCursor!=null && mCursor.getCount()>0){
            mCursor.moveToFirst();
            shoppingList.setSoldQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SOLDQTY)));
            shoppingList.setReturnQty(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURNQTY)));
            
        }
        
        if (mCursor != null) {
            mCursor.close();
        }
        return shoppingList;
        
    }
    
}
