/*
 * Keeps saved shopping cart headers in the ShoppingCart SQLite table, one row per company,
 * customer, ship-to and cart id. After open() gets the writable database through MyDatabaseHelper,
 * callers can check for or fetch a customer's saved carts, write a header with newShoppingCart,
 * and delete one header or all of them; close() releases the helper. The static onCreate and
 * onUpgrade take the database as an argument and do not depend on open().
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobile.objects.ShoppingCartHeader;

public class ShoppingCartDb {

    /**
     * Declared as INTEGER PRIMARY KEY, this column is an alias for SQLite's built-in rowid.
     */
    public static final String KEY_ROWID = "rowid";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_SHIPTO = "shipto";    
    public static final String KEY_CARTID = "cartId";
    public static final String KEY_ORDERTOTAL = "orderTotal";
    public static final String KEY_LOCATIONCODE = "locationCode";
    public static final String KEY_LOCATIONDESC = "locationDesc";     
    
    private static final String LOG_TAG = "ShoppingCartDb";
    public static final String SQLITE_TABLE = "ShoppingCart";

    /**
     * The UNIQUE key on company, customer, shipto and cartId lets newShoppingCart replace an
     * existing header for the same cart instead of adding another row.
     */
    private static final String DATABASE_CREATE =
       "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
        + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
        + KEY_COMPANY + ","
        + KEY_CUSTOMER + ","
        + KEY_SHIPTO + ","       
        + KEY_CARTID + ","
        + KEY_ORDERTOTAL + ","
        + KEY_LOCATIONCODE + ","
        + KEY_LOCATIONDESC + ","      
        + " UNIQUE (" 
        + KEY_COMPANY + ","
        + KEY_CUSTOMER + ","
        + KEY_SHIPTO + ","
        + KEY_CARTID
        + "));";
     
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;
    
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, 
            int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion 
                + " to "+ newVersion + ", which will destroy all old data");
        // Drops all saved carts and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }    
    
    public ShoppingCartDb(Context ctx) {
        this.mCtx = ctx;
    }

    public ShoppingCartDb open() throws SQLException {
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
     * delete with null arguments removes every row and reports how many, so this returns false
     * when the table was already empty.
     */
    public boolean deleteAllItems() {
    	final int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }
    
    /**
     * Hands the open cursor to the caller, who must close it. When rows exist the cursor already
     * sits on the first row, so the caller can read without moving it first.
     */
    public Cursor getAllShoppingCart(final String company, 
    		final String customer, final String shipto) {
        
        Cursor mCursor = null;
    	
    	final String query = "SELECT * FROM " + SQLITE_TABLE
    			 + " WHERE " + KEY_COMPANY + "=?" + " and " + 
    			 KEY_CUSTOMER + "=?" + " and " +
    	        		KEY_SHIPTO + "=?";

        mCursor = mDb.rawQuery(query, new String[] {String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto)});

        if ((mCursor != null) && (mCursor.getCount() > 0)) {
            mCursor.moveToFirst();
        }
    	
        Log.v(LOG_TAG, "cursor count" + mCursor.getCount() + " query " + query);
                
        return mCursor;
    	
    }
    
    /**
     * Runs the full query only to count rows, and closes the cursor itself before returning.
     */
    public boolean hasSavedShoppingCart(final String company, 
    		final String customer, final String shipto) {
    	
    	final Cursor mCursor = getAllShoppingCart(company, customer, shipto);
    	
    	boolean hasCount = false;
    	
    	if ((mCursor != null) && (mCursor.getCount() > 0)) {
  	    	hasCount = true;
        }
    	
        mCursor.close();
        return hasCount;
    }
    
    /**
     * INSERT OR REPLACE removes any row with the same four key values and inserts the new one,
     * which gives it a new rowid. Any exception, including a null string passed to bindString, is
     * logged and swallowed; the transaction is then not marked successful and nothing is written.
     */
    public void newShoppingCart( final ShoppingCartHeader h) {
        
        try {
            mDb.beginTransaction();

            final String query = "INSERT OR REPLACE into " + SQLITE_TABLE
                     + "(" + KEY_COMPANY 
                     + ","+ KEY_CUSTOMER
                     + ","+ KEY_SHIPTO
                     + ","+ KEY_CARTID      
                     + ","+ KEY_ORDERTOTAL
                     + ","+ KEY_LOCATIONCODE
                     + ","+ KEY_LOCATIONDESC
                     + ") VALUES(?,?,?,?,?,?,?)";

            SQLiteStatement insert = mDb.compileStatement(query);
            try {
                insert.bindString(1, h.getCompany());
                insert.bindString(2, h.getCustomer());
                insert.bindString(3, h.getShipto());
                insert.bindString(4, h.getCartId());
                insert.bindDouble(5, h.getOrderTotal());
                insert.bindString(6, h.getLocCode());
                insert.bindString(7, h.getLocDesc());
                insert.execute();
            } finally {
                insert.close();
            }
            
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally {
            mDb.endTransaction();
        }
    }
    
    /**
     * Given the unique key, this removes at most one row; no match deletes nothing and raises no
     * error.
     */
    public void deleteOldCartHeader( final String company, 
    		final String customer, final String shipto, final String cartId) {
    	
    	final String deleteQuery = "DELETE FROM " + SQLITE_TABLE
   			 + " WHERE " + KEY_COMPANY + "=?" + " and " + 
   			 KEY_CUSTOMER + "=?" + " and " +
   	        		KEY_SHIPTO + "=?" + " and " +
   	        	KEY_CARTID + "=?";

    	Log.v(LOG_TAG, "query " + deleteQuery);
        mDb.execSQL(deleteQuery, new Object[] {String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto), String.valueOf(cartId)});    	
    }
}
