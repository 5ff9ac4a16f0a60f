/*
 * Caches one order-detail string per detail key in a plain table inside the database that
 * InquiryDatabaseHelper opens. open sets mDb and must come first. loadBulkData replaces the entry
 * for a key, getInquiryDetailInfo reads it back, and the two delete methods remove one key or
 * every row.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class OrderInquiryDetailDb {

	private static final String LOG_TAG = "OrderInquiryDetailDb";
	private SQLiteDatabase mDb;
	private InquiryDatabaseHelper mDbHelper;

	public static final String KEY_ORDERDETAIL = "orderDetail";
	public static final String KEY_DETAILKEY = "detailKey";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	public static final String SQLITE_TABLE = "OrderInquiryDetail";

	private final Context mCtx;

	/**
	 * UNIQUE on detailKey keeps at most one row per key; the columns have no declared type.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE + " (" + KEY_ORDERDETAIL + "," + KEY_DETAILKEY
			+ "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ", UNIQUE (" + KEY_DETAILKEY
			+ "));";

	public OrderInquiryDetailDb(Context ctx) {
		this.mCtx = ctx;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Drops and recreates only this table.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public OrderInquiryDetailDb open() throws SQLException {

		mDbHelper = new InquiryDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;

	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}

	}

	/**
	 * Returns true only when at least one row was deleted.
	 */
	public boolean deleteAllItems() {

		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG,
				"delete order inquiry detail " + Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * The delete and the insert run without a transaction, and nothing here catches, so an SQL
	 * failure reaches the caller. The result is always "true" when the method returns normally.
	 */
	public String loadBulkData(String orderDetail, String detailKey) {
		String delete = "DELETE FROM " + SQLITE_TABLE + " WHERE "
				+ KEY_DETAILKEY + "=?";
		mDb.execSQL(delete, new Object[] { detailKey });
		String createDb = "INSERT OR REPLACE into " + SQLITE_TABLE + "("
				+ KEY_ORDERDETAIL + "," + KEY_DETAILKEY
				+ ") VALUES(?,?)";
		SQLiteStatement df = mDb.compileStatement(createDb);
		df.bindString(1, orderDetail);
		df.bindString(2, detailKey);
		df.execute();
		df.close();
		String response = "true";
		Log.v(LOG_TAG, "Done");
		
		return response;
	}

	/**
	 * Returns "" when no row exists for the key.
	 */
	public String getInquiryDetailInfo(String key) {
		String orderDetail = "";
		String get = "SELECT " + KEY_ORDERDETAIL + " FROM " + SQLITE_TABLE
				+ " WHERE " + KEY_DETAILKEY + "=?";
		Cursor cursor = mDb.rawQuery(get, new String[] { key });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		Log.v(LOG_TAG, "count for detail " + cursor.getCount());
		if (cursor.getCount() != 0) {
			orderDetail = cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_ORDERDETAIL));
		}
		cursor.close();
		return orderDetail;
	}
	
	public void deleteExpiredOrderInquiryDetailData(String detailKey) {
		String delete = "DELETE FROM " + SQLITE_TABLE + " WHERE " +
				KEY_DETAILKEY + "=?";
		mDb.execSQL(delete, new Object[] { detailKey });
	}
}
