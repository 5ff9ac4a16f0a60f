package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.ItemRestriction;

import java.io.IOException;

/**
 * Local store of product restriction rows keyed by company, customer, div, cls and item.
 */
public class ProductRestrictionDb {

	    public static final String SQLITE_TABLE = "ProductRestriction";
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_COMPANY = "company";
	    public static final String KEY_CUSTOMER = "customer";
	    public static final String KEY_DIV = "div";
	    public static final String KEY_CLS = "cls";
	    public static final String KEY_ITEM = "item";

	   /**
	    * UNIQUE spans all five data columns, so inserting an identical row replaces it rather than
	    * duplicating it.
	    */
	   private static final String DATABASE_CREATE ="CREATE TABLE if not exists "+ SQLITE_TABLE+" ("
			   	    +KEY_ROWID+" integer PRIMARY KEY autoincrement"
					    +","+KEY_COMPANY+""
					    +","+KEY_CUSTOMER+""
					    +","+KEY_DIV+""
					    +","+KEY_CLS+""
					    +","+KEY_ITEM+", "
					    +"UNIQUE (company,customer,div,cls,item));";
	    
	   
	    private static final String LOG_TAG = "ProductRestrictionDb";
	   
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
	    public ProductRestrictionDb(Context Ctx) {
	    	this.mCtx = Ctx;
	    	myPreferences=new MyPreferences(Ctx);
	    }
	   
	    
	    public static void onCreate(SQLiteDatabase db) {
	    
	            Log.v(LOG_TAG, DATABASE_CREATE);
	            
	            db.execSQL(DATABASE_CREATE);
	           
	    }
	    
	    /**
	     * Drops and recreates the table, so all restriction rows are lost.
	     */
	    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  
	            Log.v(LOG_TAG, "Upgrading database from version"
	                    + oldVersion + "to" + newVersion
	                    + ", which will destroy all old data");
	            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
	            onCreate(db);
	    
	    }
	    
	    /**
	     * Open the database. If it cannot be opened, try to create a new
	     * instance of the database. If it cannot be created, throw an exception to
	     * signal the failure
	     * 
	     * @return this (self reference, allowing this to be chained in an
	     *         initialisation call)
	     * @throws SQLException if the database could be neither opened or created
	     */
	    public ProductRestrictionDb open() throws SQLException {
		    mDbHelper = new MyDatabaseHelper(mCtx);
		    mDb = mDbHelper.getWritableDatabase();
		    return this;
	    }
	    
	    
	    
	    /**
	     * close return type: void
	     */
	    public void close() {
		    if (mDbHelper != null) {
			    mDbHelper.close();
		    }
	    }
	    
	    
	    
	    /**
	     * Delete all the product restrictions in the database
	     * 
	     * @return true if deleted, false otherwise
	     */
	    public boolean deleteAllItem() {
	 
	    	// Returns false when the table was already empty.
	    	int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
	        return doneDelete > 0;
	    
	    }
	    
	    
	    /**
	     * Expects a bare JSON array of restriction objects, not a wrapping object. Returns "True"
	     * with a capital T on success and "" after an IOException.
	     */
	    public String loadBulkData(JsonReader jr){
	    	String responceString="";
	    	ItemRestriction menuItem = null;
	    	int count=0;
	        Gson gson = new Gson();
	    	String SQLQuery="INSERT OR REPLACE into "+SQLITE_TABLE+"(company,customer,div,cls,item) VALUES(?,?,?,?,?)";
	    	SQLiteStatement insert = mDb.compileStatement(SQLQuery);
	    	try {
	    		mDb.beginTransaction();
	    		jr.beginArray();
	    		// The rows are inserted in a single transaction, which the finally block commits
	    		// only if setTransactionSuccessful was reached.
		    	while (jr.hasNext()) {
		    		count++;
		    		menuItem = gson.fromJson(jr, ItemRestriction.class);
		    		 insert.bindString(1,menuItem.getCompany());
	                 insert.bindString(2,menuItem.getCustomer());
	                 insert.bindString(3,menuItem.getDiv());
	                 insert.bindString(4,menuItem.getClss());
	                 insert.bindString(5,menuItem.getItem());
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
		    	  mDb.endTransaction();	
		    	  insert.close();
		    }
			return responceString;
	    	
	    }
}
