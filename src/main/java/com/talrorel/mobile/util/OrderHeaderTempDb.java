/*
 * Keeps one temporary order header per company, customer and ship-to in SQLite, holding PO number,
 * contact details, notes and comments. The return-mode flag is read from preferences once in the
 * constructor. submitOrderHeaderTemp tags each row with "Y" or an empty string from that flag, and
 * the read and delete methods filter on the tag, so normal and return headers are handled
 * separately. Static onCreate and onUpgrade build or rebuild the table, and instance methods need
 * open to have been called first.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobile.objects.OrderHeaderTemp;

/**
 * Manage OrderHeaderTemp database access
 * 
 */
public class OrderHeaderTempDb {

	private static final String LOG_TAG = "OrderHeaderTempDb";
	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;
	private final Context mCtx;
	private MyPreferences myPreferences;
	/**
	 * Fixed for the instance's lifetime; a preference change only affects instances constructed
	 * afterwards.
	 */
	private boolean returnMode;
	
	public static final String SQLITE_TABLE = "OrderHeaderTemp";

	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipTo";
	public static final String KEY_CONTRACTORDER = "contractOrder";
	public static final String KEY_PONUMBER = "poNumber";
	public static final String KEY_CONTACTNAME = "contactName";
	public static final String KEY_CONTACTPHONE = "contactPhone";
	public static final String KEY_DELIVERYNOTES = "deliveryNotes";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_COMMENT1 = "comment1";
	public static final String KEY_COMMENT2 = "comment2";
	public static final String KEY_CONTACTEMAIL = "contactEmail";
	public static final String KEY_RETURNMODE = "returnMode";
	

	/**
	 * returnMode is not part of the UNIQUE key. A return-mode header and a normal header for the
	 * same company, customer and ship-to cannot both exist, because the later INSERT OR REPLACE
	 * removes the earlier.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_COMPANY + ","
			+ KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_CONTRACTORDER + ","
			+ KEY_PONUMBER + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + ","
			+ KEY_DELIVERYNOTES + "," + KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2
			+ "," +  KEY_CONTACTEMAIL + "," +  KEY_RETURNMODE
			+ ", UNIQUE (" + KEY_COMPANY + "," + KEY_CUSTOMER + "," + KEY_SHIPTO
				+ "));";


	public OrderHeaderTempDb(Context Ctx) {
		this.mCtx = Ctx;
		myPreferences = new MyPreferences(Ctx);
		returnMode = myPreferences.isReturnMode();
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		// Upgrading drops every saved header.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	public OrderHeaderTempDb open() throws SQLException {

		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}

	}

	public void submitOrderHeaderTemp(OrderHeaderTemp orderHeaderTemp) {
		String SQLQuery;
		SQLiteStatement insert = null;
		try {

			// Any exception is logged and swallowed. setTransactionSuccessful is then never
			// reached, so endTransaction in finally rolls the insert back.
			mDb.beginTransaction();

			SQLQuery = "INSERT OR REPLACE into "
					+ SQLITE_TABLE
					+ "("
					+ KEY_COMPANY
					+ ","
					+ KEY_CUSTOMER
					+ ","
					+ KEY_SHIPTO
					+ ","
					+ KEY_CONTRACTORDER
					+ ","
					+ KEY_PONUMBER
					+ ","
					+ KEY_CONTACTNAME
					+ ","
					+ KEY_CONTACTPHONE
					+ ","
					+ KEY_DELIVERYNOTES
					+ ","
					+ KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2
					+ "," + KEY_CONTACTEMAIL + "," + KEY_RETURNMODE
					+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

			insert = mDb.compileStatement(SQLQuery);
			insert.bindString(1, orderHeaderTemp.getCompany());
			insert.bindString(2, orderHeaderTemp.getCustomer());
			insert.bindString(3, orderHeaderTemp.getShipTo());
			insert.bindString(4, orderHeaderTemp.getContractOrder());
			insert.bindString(5, orderHeaderTemp.getPoNumber());
			insert.bindString(6, orderHeaderTemp.getContactName());
			insert.bindString(7, orderHeaderTemp.getContactPhone());
			insert.bindString(8, orderHeaderTemp.getDeliveryNotes());
			insert.bindString(9, orderHeaderTemp.getComments());
			insert.bindString(10, orderHeaderTemp.getComment1());
			insert.bindString(11, orderHeaderTemp.getComment2());
			// A null from any getter makes bindString throw IllegalArgumentException, which the
			// catch below turns into a logged, rolled-back call that saves nothing.
			insert.bindString(12, orderHeaderTemp.getContactEmail());
			// For example, with return mode off the column holds "", which the "<> 'Y'" filters in
			// the read and delete methods match. With it on, the column holds "Y" and only the "=
			// 'Y'" filters match.
			if(returnMode){
				insert.bindString(13, "Y"); 
			}else {
				insert.bindString(13, "");
			}

			// Execute - will insert data
			insert.execute();
			mDb.setTransactionSuccessful();

		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			if (insert != null) {
				insert.close();
			}
			mDb.endTransaction();
		}

	}

	/**
	 * Returns an empty OrderHeaderTemp, never null, when no row matches. Company, customer and
	 * shipTo are never copied onto the result, only the nine other text fields.
	 */
	public OrderHeaderTemp getTempHeaderInfo(String company, String customer,
			String shipTo) {

		String query;
		OrderHeaderTemp orderH = new OrderHeaderTemp();
		query = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY
				+ "=?" + " and " + KEY_CUSTOMER + "=?"
				+ " and " + KEY_SHIPTO + "=?";
		if(returnMode){
			query = query + " and returnMode = 'Y'";
		}else{
			query = query + " and returnMode <> 'Y'";
		}
		Log.v(LOG_TAG, "query " + query);

		// String.valueOf turns a null argument into the text "null", so a null key only matches
		// rows stored with that literal.
		Cursor c = mDb.rawQuery(query, new String[] { String.valueOf(company),
				String.valueOf(customer), String.valueOf(shipTo) });

		// The unique key allows at most one matching row, so only the first row is read.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			orderH.setContractOrder(c.getString(c
					.getColumnIndexOrThrow(KEY_CONTRACTORDER)));
			orderH.setPoNumber(c.getString(c.getColumnIndexOrThrow(KEY_PONUMBER)));
			orderH.setContactName(c.getString(c
					.getColumnIndexOrThrow(KEY_CONTACTNAME)));
			orderH.setContactPhone(c.getString(c
					.getColumnIndexOrThrow(KEY_CONTACTPHONE)));
			orderH.setDeliveryNotes(c.getString(c
					.getColumnIndexOrThrow(KEY_DELIVERYNOTES)));
			orderH.setComments(c.getString(c.getColumnIndexOrThrow(KEY_COMMENTS)));
			orderH.setComment1(c.getString(c.getColumnIndexOrThrow(KEY_COMMENT1)));
			orderH.setComment2(c.getString(c.getColumnIndexOrThrow(KEY_COMMENT2)));
			orderH.setContactEmail(c.getString(c.getColumnIndexOrThrow(KEY_CONTACTEMAIL)));
		}
		if (c != null) {
			c.close();
		}
		return orderH;
	}

	/**
	 * Removes only the header of the current mode; a row stored under the other mode for the same
	 * keys is kept.
	 */
	public void deleteTempHeader(String company, String customer, String shipTo) {
		String query;
		query = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY + "=?"
				+ " and " + KEY_CUSTOMER + "=?"
				+ " and " + KEY_SHIPTO + "=?";
		if(returnMode){
			query = query + " and returnMode = 'Y'";
		}else{
			query = query + " and returnMode <> 'Y'";
		}
		mDb.execSQL(query, new Object[] { String.valueOf(company),
				String.valueOf(customer), String.valueOf(shipTo) });

	}
}
