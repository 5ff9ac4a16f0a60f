/*
 * Keeps a local SQLite price-list table. The static onCreate and onUpgrade build it and its
 * five-column lookup index. open must run before deleteAllItems or loadBulkData, because both use
 * the writable handle it sets, and close releases the helper. loadBulkData streams a JSON sync
 * response: Gson parses each array element, one reused INSERT OR REPLACE statement writes it
 * inside a single transaction, and the outcome goes to the sync history service and preferences. A
 * resource flag read at construction decides whether clearing the table deletes rows or drops and
 * rebuilds the table.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.PriceList;

public class PriceListDb {
	    public static final String SQLITE_TABLE = "PriceList";
	    
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_CMP = "company";
	    public static final String KEY_PMATRIX = "priceMatrix";
	    public static final String KEY_LOC = "location";
	    public static final String KEY_ITEM = "itemNumber";
	    public static final String KEY_LISTPRICE = "listprice";
	    public static final String KEY_LISTPRICE1 = "listprice1";
	    public static final String KEY_LISTPRICE2 = "listprice2";
	    public static final String KEY_LISTPRICE3 = "listprice3";
	    public static final String KEY_LISTPRICE4 = "listprice4";
	    public static final String KEY_LISTPRICE5 = "listprice5";
	    public static final String KEY_LISTPRICE6 = "listprice6";
	    public static final String KEY_LISTPRICE7 = "listprice7";
	    public static final String KEY_LISTPRICE8 = "listprice8";
	    public static final String KEY_LISTPRICE9 = "listprice9";
	    public static final String KEY_LISTPRICE10 = "listprice10";
	    public static final String KEY_CURRENCY = "currenyCode";
	    public static final String KEY_EXCHRATE = "exchangeRate";
	    public static final String KEY_EXTRA1 = "extra1";
	    public static final String KEY_EXTRA2 = "extra2";
	    public static final String KEY_EXTRA3 = "extra3";
	 /**
	  * Columns declared with an empty type have no affinity, so SQLite stores each bound value as
	  * given. The UNIQUE key makes INSERT OR REPLACE overwrite: a second record with the same
	  * company, priceMatrix, location, itemNumber and currenyCode deletes the first row and gets a
	  * new _id.
	  */
	 private static final String DATABASE_CREATE ="CREATE TABLE if not exists "+ SQLITE_TABLE+" ("
				   	    +KEY_ROWID+" integer PRIMARY KEY autoincrement"
					    +","+KEY_CMP +""
					    +","+KEY_PMATRIX +""
					    +","+KEY_LOC+""
					    +","+KEY_ITEM+""
					    +","+KEY_LISTPRICE +" REAL "
					    +","+KEY_LISTPRICE1 +" REAL "
					    +","+KEY_LISTPRICE2 +" REAL "
					    +","+KEY_LISTPRICE3 +" REAL "
					    +","+KEY_LISTPRICE4 +" REAL "
					    +","+KEY_LISTPRICE5 +" REAL "
					    +","+KEY_LISTPRICE6 +" REAL "
					    +","+KEY_LISTPRICE7 +" REAL "
					    +","+KEY_LISTPRICE8 +" REAL "
					    +","+KEY_LISTPRICE9 +" REAL "
					    +","+KEY_LISTPRICE10 +" REAL "
					    +","+KEY_CURRENCY+""
					    +","+KEY_EXCHRATE+" REAL "
					    +","+KEY_EXTRA1+""
					    +","+KEY_EXTRA2+""
					    +","+KEY_EXTRA3+", "
					    +"UNIQUE (company,priceMatrix,location,itemNumber,currenyCode));";
	    /**
	     * There is no IF NOT EXISTS here, so onCreate fails while PriceListIndex still exists;
	     * onUpgrade and deleteAllItems drop the index before calling it.
	     */
	    private static final String DATABASE_INDEX1 ="CREATE INDEX PriceListIndex on "+ SQLITE_TABLE+" ("
			   	    +KEY_CMP +" ASC"
				    +","+KEY_PMATRIX +" ASC"
				    +","+KEY_LOC+" ASC"
				    +","+KEY_ITEM+" ASC"
				    +","+KEY_CURRENCY+" ASC);";
	    public static final String SQLITE_INDEX1 = "PriceListIndex";
	   
	    private static final String LOG_TAG = "PriceListDb";
	   
	    private SQLiteDatabase mDb;
	    private MyDatabaseHelper1 mDbHelper;
	    private final Context mCtx;
	    /**
	     * Read once in the constructor; it switches deleteAllItems between drop-and-rebuild and
	     * row deletion, and gates saving startTime in loadBulkData.
	     */
	    private boolean partialPriceListSync=false;
	    private MyPreferences myPreferences;
	   
	    /**
	     * Constructor - takes the context to allow the database to be
	     * opened/created
	     * 
	     * @param ctx the Context within which to work
	     */
	    public PriceListDb(Context ctx) {
	    	this.mCtx = ctx;
	    	myPreferences=new  MyPreferences(ctx);
	    	// Partial sync is on only when the resource equals "true" after trimming, in any case:
	    	// "TRUE " turns it on, "yes" does not.
	    	partialPriceListSync=ctx.getResources().getString(R.string.partialPriceListSync).trim().equalsIgnoreCase("true")?true:false;
	    }
	   
	    
	    public static void onCreate(SQLiteDatabase db) {
	    
	            Log.v(LOG_TAG, DATABASE_CREATE);
	            
	            db.execSQL(DATABASE_CREATE);
	            db.execSQL(DATABASE_INDEX1);
	            
	    }
	    
	    /**
	     * Both version numbers are ignored: any upgrade drops the index, then the table with all
	     * its rows, and rebuilds both through onCreate.
	     */
	    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  
	            Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
	                    + newVersion + ", which will destroy all old data");
	            db.execSQL("DROP INDEX IF EXISTS "+SQLITE_INDEX1);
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
	    public PriceListDb open() throws SQLException {
		    mDbHelper = new MyDatabaseHelper1(mCtx);
		    // mDb is set only here and every other instance method uses it, so open must come
		    // before them.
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
	     * Delete all the price list rows in the database
	     * 
	     * @return true if deleted, false otherwise
	     */
	    public boolean deleteAllItems() {
	    	boolean retVal= true;
		    // Partial mode rebuilds the table instead of deleting rows and always returns true,
		    // even when the table was empty.
		    if(partialPriceListSync){
		    	mDb.execSQL("DROP INDEX IF EXISTS "+SQLITE_INDEX1);
		        mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		        onCreate(mDb);
		    }else{
		    	// A null where-clause deletes every row and returns the count; an empty table
		    	// gives 0, so the method returns false although nothing failed.
		    	int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		        Log.v(LOG_TAG, Integer.toString(doneDelete));
		        retVal=(doneDelete > 0) ? true : false;
		    }
		    
		    return retVal;
	    }
	    
	    
	    
	    /**
	     * Reads one JSON object. If "success" is false, the result is set to "login". A "syncDate"
	     * of 0 clears the table in the list's transaction, which only happens if it comes ahead
	     * of "priceList". "startTime" is saved only in partial-sync mode. Unknown keys are
	     * skipped. Returns "true" once the whole object is read.
	     */
	    public String loadBulkData(JsonReader jr){
	    	String responceString="";
	    	PriceList menuItem = null;
	        Gson gson = new Gson();
	    	String SQLQuery="INSERT OR REPLACE into "+SQLITE_TABLE+"(company,priceMatrix,location,itemNumber,listprice,listprice1,listprice2,listprice3,listprice4,listprice5,listprice6,listprice7,listprice8,listprice9,listprice10,currenyCode,exchangeRate,extra1,extra2,extra3) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    	int count=0;
	    	boolean deleteAll=false;
	        // Compiled once and rebound for each element, then closed in finally however the parse
	        // ends.
	        SQLiteStatement insert = mDb.compileStatement(SQLQuery);
	    	try {
	    		 Log.v(LOG_TAG, "Start");
	    		jr.beginObject();
	    	    while (jr.hasNext()) {
	    	    	String name = jr.nextName();
	    	    	if (name.equals("success")) {
	    	    		boolean result = jr.nextBoolean();
	    	    		if(!result){
	    	    			responceString="login";
	    	    			break;
	    	    		}
	    	    	}else if(name.equals("syncDate")){
	    	    		long val=jr.nextLong();
	    	    		if(val==0){
	    	    			deleteAll=true;
	    	    		}
	    	    	}else if(name.equals("startTime")){
	    	    		String val=jr.nextString();
	    	    		if(partialPriceListSync){
	    	    			myPreferences.setPriceListServerDate(val);
	    	    		}
	    	    	}else if (name.equals("priceList")) {
	    	    		jr.beginArray();
	    	    		// All rows of the array share one transaction with the delete.
	    	    		// endTransaction in finally rolls them back unless setTransactionSuccessful
	    	    		// was reached.
	    	    		mDb.beginTransaction();
	    	    		// In partial mode the drop and recreate run inside the open transaction,
	    	    		// so they roll back too if the list fails.
	    	    		if (deleteAll) deleteAllItems();
	    		    	while (jr.hasNext()) {
	    		    		// Counts every element read, including ones that replace an earlier
	    		    		// row, for the sync history entry.
	    		    		count++;
	    		    		// Gson consumes exactly one array element from the shared reader,
	    		    		// which leaves the reader at the next element or at the array end.
	    		    		menuItem = gson.fromJson(jr, PriceList.class);
	    		    		 // Android's bindString throws IllegalArgumentException on null, so a
	    		    		 // record missing a text field sends the load to the catch below and
	    		    		 // the whole list rolls back.
	    		    		 insert.bindString(1,menuItem.getCompany());
	                         insert.bindString(2,menuItem.getPrcmatrix());
	                         insert.bindString(3,menuItem.getLocation());
	                         insert.bindString(4,menuItem.getItem());
	                         insert.bindDouble(5,menuItem.getListprice());
	                         insert.bindDouble(6,menuItem.getListprice1());
	                         insert.bindDouble(7,menuItem.getListprice2());
	                         insert.bindDouble(8,menuItem.getListprice3());
	                         insert.bindDouble(9,menuItem.getListprice4());
	                         insert.bindDouble(10,menuItem.getListprice5());
	                         insert.bindDouble(11,menuItem.getListprice6());
	                         insert.bindDouble(12,menuItem.getListprice7());
	                         insert.bindDouble(13,menuItem.getListprice8());
	                         insert.bindDouble(14,menuItem.getListprice9());
	                         insert.bindDouble(15,menuItem.getListprice10());
	                         insert.bindString(16,menuItem.getCurrcd());
	                         insert.bindDouble(17,menuItem.getCnvf());
	                         insert.bindString(18,"");
	                         insert.bindString(19,"");
	                         insert.bindString(20,"");
	                         insert.execute();
	    		    	}
	    		    	
	    		    	// This is marked before endArray, so a failure from here on still commits
	    		    	// the rows when finally ends the transaction.
	    		    	mDb.setTransactionSuccessful();
	    		    	jr.endArray();
	    		    	S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",count,false,mCtx);
	    	    	}
	    	    	else {	
	    	    		jr.skipValue();
	    	    	}
	    	    }
	    	    jr.endObject();
				jr.close();
				// A false success flag keeps "login"; otherwise a fully read object yields "true".
				if(!responceString.equals("login")){
					responceString="true";
				}
	   		    Log.v(LOG_TAG, "Done");
    		    
				
			}
	    	catch (Exception e) {
	    		 // Any exception leaves responceString as it was, normally empty, and records the
	    		 // price sync as failed in preferences.
	    		 Log.w(LOG_TAG, e);
	    		 S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",count,false,mCtx);
	    		 myPreferences.setPriceSyncSuccess(false);
	    		
			}
	    	finally {
		    	  // A transaction exists only once the priceList key has been reached; this check
		    	  // keeps endTransaction from throwing on responses that lack that key.
		    	  if (mDb.inTransaction()) mDb.endTransaction();
		    	  insert.close();
		    }
	    	
			return responceString;
	    	
	    }

	    
	}
