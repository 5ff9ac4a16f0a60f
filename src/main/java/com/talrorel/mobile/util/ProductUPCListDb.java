/*
 * Stores UPC codes per company, item and unit of measure in SQLite. loadBulkData fills the table
 * from a JSON array, and getProductUPCObject reads it back to turn a code into an item and unit.
 * open must run first, because every instance method uses the handle it sets; the static onCreate
 * and onUpgrade build and rebuild the table.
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
import com.talrorel.mobile.objects.ProductUPC;

import java.io.IOException;

public class ProductUPCListDb {

	    public static final String SQLITE_TABLE = "ProductUPCList";
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_COMPANY = "company";
	    public static final String KEY_ITEM = "item";
	    public static final String KEY_UOM = "uom";
	    public static final String KEY_UPC = "upc";
	/**
	 * The unique key leaves out upc, so one code may appear on several rows. A later record for
	 * the same company, item and uom replaces the earlier row's upc.
	 */
	private static final String DATABASE_CREATE ="CREATE TABLE if not exists "+ SQLITE_TABLE+" ("
		   	    +KEY_ROWID+" integer PRIMARY KEY autoincrement"
			    +","+KEY_COMPANY+""
			    +","+KEY_ITEM+""
			    +","+KEY_UOM+""
			    +","+KEY_UPC+", "
			    +"UNIQUE (company,item,uom));";
	    private static final String LOG_TAG = "ProductUPCListDb";
	    private SQLiteDatabase mDb;
	    private MyDatabaseHelper mDbHelper;
	    private final Context mCtx;
	    private MyPreferences myPreferences;
	    
	    /**
	     * Constructor - takes the context to allow the database to be
	     * opened/created
	     * 
	     * @param Ctx the Context within which to work
	     */
	    public ProductUPCListDb(Context Ctx) {
	    	this.mCtx = Ctx;
	    	myPreferences=new MyPreferences(Ctx);
	    }
	    
	    public static void onCreate(SQLiteDatabase db) {
            Log.v(LOG_TAG, DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE);
	    }
	    
	    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            Log.v(LOG_TAG, "Upgrading database from version"+ oldVersion + "to" + newVersion
	                    + ", which will destroy all old data");
	            // Drops the table whatever the versions, losing every stored code.
	            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
	            onCreate(db);
	    }
	    
	    public ProductUPCListDb open() throws SQLException {
		    mDbHelper = new MyDatabaseHelper(mCtx);
		    mDb = mDbHelper.getWritableDatabase();
		    return this;
	    }
	    
		    
	    public void close() {
		    if (mDbHelper != null) {
			    mDbHelper.close();
		    }
	    }
	    
	    public boolean deleteAllItem() {
	    	int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
	        // An empty table deletes nothing and returns false.
	        return doneDelete > 0;
	    }
	    
	    public String loadBulkData(JsonReader jr){
	    	String responceString="";
	    	ProductUPC productUPC = null;
	    	int count=0;
	        Gson gson = new Gson();
	    	String SQLQuery="INSERT OR REPLACE into "+SQLITE_TABLE+"(company,item,uom,upc) VALUES(?,?,?,?)";
	    	SQLiteStatement insert = mDb.compileStatement(SQLQuery);
	    	try {
	    		// The reader must sit at a top-level JSON array; every row of it shares this one
	    		// transaction.
	    		mDb.beginTransaction();
	    		jr.beginArray();
		    	while (jr.hasNext()) {
		    		count++;
		    		productUPC = gson.fromJson(jr, ProductUPC.class);
		    		 insert.bindString(1,productUPC.getCompany());
	                 insert.bindString(2,productUPC.getItem());
	                 insert.bindString(3,productUPC.getUom());
	                 insert.bindString(4,productUPC.getUpc());
	                 insert.execute();
		    	}
		    	mDb.setTransactionSuccessful();
		    	jr.endArray();
		    	responceString="True";
   		    	Log.v(LOG_TAG, "Done");
	    		
			 S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",count,false,mCtx);
		    	
			}
	    	 catch (IOException e) {
	    		Log.w(LOG_TAG, "e.");
	    		 S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",count,false,mCtx);
	    		 myPreferences.setProductSyncSuccess(false);
				e.printStackTrace();
			}
	    	finally {
	    		  insert.close();
		    	  mDb.endTransaction();	
		    }
			return responceString;
	    	
	    }
	    
	    public ProductUPC getProductUPCObject(String company,String UPC) {
	    	String query="SELECT item,uom FROM "+SQLITE_TABLE+" WHERE company= ? and upc=?";
	    	ProductUPC productUPC=new ProductUPC();
	    	// String.valueOf turns a null argument into the text "null", which the query then
	    	// matches literally.
	    	String[] args = new String[] {String.valueOf(company), String.valueOf(UPC)};
		    Cursor mCursor =mDb.rawQuery(query,args);
		    if ((mCursor!=null) && (mCursor.getCount()>0)) {
		    	// When several units share a code, only the first row the query returns is used.
		    	mCursor.moveToFirst();
		    	productUPC.setItem(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ITEM)));
		    	productUPC.setUom(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_UOM)));
		    	
		    }
		 
			if (mCursor != null) mCursor.close();
			// The result is never null: with no match the caller gets a new ProductUPC whose item
			// and uom were never set.
			return productUPC;
	    }
	    
	}
