/*
 * Keeps order-inquiry headers in an FTS4 full-text table and per-key sync timestamps in a plain
 * UserSync table, both in the database that InquiryDatabaseHelper opens. open sets mDb and must
 * run before any other instance method; close releases the helper. loadBulkData streams a JSON
 * response: once shiptoId is read it deletes the stored orders for that company, customer and
 * ship-to, then inserts each order of orderList in one transaction. getOrderInfo searches those
 * rows with MATCH, while the UserSync methods record, read, list and delete timestamps by sync key
 * and type.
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
import com.talrorel.mobile.objects.OrderInquiryHeader;

/**
 * Each instance holds its own helper and database handle; the static onCreate and onUpgrade work
 * on the database passed to them instead.
 */
public class OrderInquiryDb {

	private static final String LOG_TAG = "OrderInquiryDb";
	private SQLiteDatabase mDb;
	private InquiryDatabaseHelper mDbHelper;

	/**
	 * Row key of UserSync; getOrderInfo also aliases the FTS docid to this name, the column
	 * Android's CursorAdapter requires.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_STATUS = "status";
	public static final String KEY_STATUSDESC = "statusDescription";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_ORDNUMBER = "ordNumber";
	public static final String KEY_BACKORDCODE = "backOrdCode";
	public static final String KEY_PONUMBER = "PONumber";
	public static final String KEY_SHIPTONAME = "shipToName";
	public static final String KEY_ORDERDATE = "orderDate";
	public static final String KEY_PICKDATE = "pickDate";
	public static final String KEY_SHIPDATE = "shipDate";
	public static final String KEY_ORDERTYPE = "orderType";
	public static final String KEY_TYPEDESC = "typeDescription";
	public static final String KEY_ORDERTOTAL = "orderTotal";
	public static final String KEY_INVOICENO = "invoiceNumber";
	/**
	 * Holds the space-joined search text built in loadBulkData; getOrderInfo matches user input
	 * only against this column.
	 */
	public static final String KEY_SEARCH = "searchData";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	public static final String KEY_USERSYNCKEY = "userSyncKey";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_TYPE = "type";
	public static final String KEY_USERID = "userId";

	public static final String FTS_VIRTUAL_TABLE = "OrderInquiry";
	public static final String SQLITE_TABLE = "UserSync";

	private final Context mCtx;

	/**
	 * FTS4 stores every column as searchable content, including dates and totals, and adds an
	 * implicit docid. The column order here differs from the insert in loadBulkData, which names
	 * its columns explicitly. The statement has no IF NOT EXISTS, so it must only run when
	 * OrderInquiry does not yet exist.
	 */
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE "
			+ FTS_VIRTUAL_TABLE
			+ " USING fts4("
			+ KEY_STATUS
			+ ","
			+ KEY_STATUSDESC
			+ ","
			+ KEY_ORDERTYPE
			+ ","
			+ KEY_TYPEDESC
			+ ","
			+ KEY_COMPANY
			+ ","
			+ KEY_CUSTOMER
			+ ","
			+ KEY_SHIPTO
			+ ","
			+ KEY_ORDNUMBER
			+ ","
			+ KEY_BACKORDCODE
			+ ","
			+ KEY_PONUMBER
			+ ","
			+ KEY_SHIPTONAME
			+ ","
			+ KEY_ORDERDATE
			+ ","
			+ KEY_PICKDATE
			+ ","
			+ KEY_SHIPDATE
			+ ","
			+ KEY_SEARCH
			+ ","
			+ KEY_ORDERTOTAL
			+ ","
			+ KEY_INVOICENO
			+ ","
			+ KEY_EXTRA1
			+ ","
			+ KEY_EXTRA2 + "," + KEY_EXTRA3 + ")";

	/**
	 * Columns have no declared type. Because of the UNIQUE on timeStamp, an INSERT OR REPLACE that
	 * writes an already stored millisecond string replaces that older row.
	 */
	public static final String DATABASE_CREATE1 = "CREATE TABLE if not exists UserSync ("
			+ KEY_ROWID
			+ " integer PRIMARY KEY ,"
			+ KEY_USERID
			+ ","
			+ KEY_TYPE
			+ ","
			+ KEY_USERSYNCKEY
			+ ","
			+ KEY_TIMESTAMP + ", UNIQUE (" + KEY_TIMESTAMP + "));";

	public OrderInquiryDb(Context ctx) {
		this.mCtx = ctx;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE1);
	}

	/**
	 * Drops both tables whatever the versions are, so all cached orders and sync times are lost;
	 * the version numbers only reach the log.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Each call builds a new helper. It returns this so that construction and opening can be
	 * chained.
	 */
	public OrderInquiryDb open() throws SQLException {

		mDbHelper = new InquiryDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;

	}

	/**
	 * Does nothing if open was never called.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}

	}

	/**
	 * Empties both tables. It returns true only when each table held at least one row, so an empty
	 * UserSync gives false even after orders were deleted.
	 */
	public boolean deleteAllItems() {

		int doneDelete = 0;
		int doneDeleteInquiry = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		doneDeleteInquiry = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
		Log.v(LOG_TAG, "delete user sync " + Integer.toString(doneDelete));
		Log.v(LOG_TAG,
				"delete inquiry " + Integer.toString(doneDeleteInquiry));
		return doneDelete > 0 && doneDeleteInquiry > 0;
	}

	/**
	 * Returns "login" when success is false, "true" after the whole object is read, and "" when
	 * any exception is caught. companyId and customerId must come before shiptoId in the stream,
	 * or the deletion uses the empty defaults.
	 */
	public String loadBulkData(JsonReader jsonReader) {
		String response = "";
		String company = "";
		String customer = "";
		String shipto = "";
		boolean success = false;
		Gson gson = new Gson();
		String createDb = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "("
				+ KEY_STATUS + "," + KEY_STATUSDESC + "," + KEY_COMPANY + ","
				+ KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_ORDNUMBER + ","
				+ KEY_BACKORDCODE + "," + KEY_PONUMBER + "," + KEY_SHIPTONAME
				+ "," + KEY_ORDERDATE + "," + KEY_PICKDATE + "," + KEY_SHIPDATE
				+ "," + KEY_ORDERTOTAL + "," + KEY_ORDERTYPE + ","
				+ KEY_TYPEDESC + "," + KEY_INVOICENO + "," + KEY_SEARCH
				+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Compiled once, rebound for every order, and closed in the finally block.
		SQLiteStatement df = mDb.compileStatement(createDb);
		try {
			Log.v(LOG_TAG, "Start");
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String propertyName = jsonReader.nextName();
				if (propertyName.equals("success")) {
					success = jsonReader.nextBoolean();
					// break leaves the remaining properties unread and skips endObject; response
					// stays "login", so the later check does not overwrite it.
					if (success == false) {
						response = "login";
						break;
					}
				} else if (propertyName.equals("company")) {
					company = jsonReader.nextString();
				} else if (propertyName.equals("customerId")) {
					customer = jsonReader.nextString();
				} else if (propertyName.equals("shiptoId")) {
					shipto = jsonReader.nextString();
					// The deletion runs as soon as shiptoId arrives and outside the list's
					// transaction, so it stays done even if the following inserts roll back.
					deletePreviousData(company, customer, shipto);
				} else if (propertyName.equals("orderList")) {
					jsonReader.beginArray();
					// One transaction per orderList. If any row fails, endTransaction runs without
					// setTransactionSuccessful, which rolls back every insert of that list, and
					// the exception reaches the outer catch.
					mDb.beginTransaction();
					try {
					while (jsonReader.hasNext()) {
						OrderInquiryHeader orderInquiryHeader = gson.fromJson(
								jsonReader, OrderInquiryHeader.class);
						// Joins the fields that getOrderInfo's free-text search can hit; the order
						// date goes through S2kUtility.convertDate first, while the raw date is
						// stored separately in column 10.
						String searchData = orderInquiryHeader.getOrderNo()
								+ " "
								+ orderInquiryHeader.getTypeDescription()
								+ " " + orderInquiryHeader.getPoNumber() + " "
								+ orderInquiryHeader.getStatusDescription()
								+ " " + orderInquiryHeader.getInvoiceNo() + " "
								+ S2kUtility.convertDate(String.valueOf(orderInquiryHeader.getOrderDate()));
						// The trailing numbers give each parameter's zero-based position in the
						// insert's column list.
						df.bindString(1, orderInquiryHeader.getStatus());//0
						df.bindString(2, orderInquiryHeader.getStatusDescription());//1
						df.bindString(3, orderInquiryHeader.getCompany());//2
						df.bindString(4, orderInquiryHeader.getCustomer());//3
						df.bindString(5, orderInquiryHeader.getShipto());//4
						df.bindString(6, String.valueOf(orderInquiryHeader.getOrderNo()));//5
						df.bindString(7, String.valueOf(orderInquiryHeader.getBackOrderCode()));//6
						df.bindString(8, orderInquiryHeader.getPoNumber());//7
						df.bindString(9, orderInquiryHeader.getShiptoName());//8
						df.bindString(10, String.valueOf(orderInquiryHeader.getOrderDate()));//9
						df.bindString(11, String.valueOf(orderInquiryHeader.getPickDate()));//10
						df.bindString(12, String.valueOf(orderInquiryHeader.getShipDate()));//11
						df.bindDouble(13, orderInquiryHeader.getOrderTotal());//12
						df.bindString(14, orderInquiryHeader.getType());//13
						df.bindString(15, orderInquiryHeader.getTypeDescription());//14
						df.bindDouble(16, orderInquiryHeader.getInvoiceNo());// 15
						df.bindString(17, searchData);//16
						df.execute();
					}
					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
					}
					jsonReader.endArray();
				} else {
					// Unknown properties are skipped, so extra fields in the response do not break
					// parsing.
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			jsonReader.close();
			if (!response.equals("login")) {
				response = "true";
			}
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			df.close();
		}
		return response;
	}

	/**
	 * Builds an FTS query whose terms are ANDed, e.g. company "01", customer "C5", shipto "S1"
	 * gives "company:01 customer:C5 shipto:S1". A value containing a space binds only its first
	 * word to the column filter, and the rest then matches any column.
	 */
	private void deletePreviousData(String company, String customer,
			String shipto) {
		String match = OrderInquiryDb.KEY_COMPANY + ":" + company + " "
				+ OrderInquiryDb.KEY_CUSTOMER + ":" + customer + " "
				+ OrderInquiryDb.KEY_SHIPTO + ":" + shipto;
		String delete = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE "
				+ FTS_VIRTUAL_TABLE + " MATCH ?";
		mDb.execSQL(delete, new Object[] { match });
		Log.v(LOG_TAG, "delete query " + delete);
	}

	/**
	 * The cursor comes back positioned on the first row, or past the end when nothing matches; the
	 * caller must close it.
	 */
	public Cursor checkUserSyncEntryExist(String key, String type) {
		String check = "SELECT * FROM " + SQLITE_TABLE + " WHERE "
				+ KEY_USERSYNCKEY + "=? and " + KEY_TYPE + "=?";
		Cursor cursor;
		Log.v(LOG_TAG, check);
		cursor = mDb.rawQuery(check, new String[] { key, type });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Refreshes the timestamp of an existing key and type pair, or inserts a new row with userId
	 * when there is none.
	 */
	public void updateUserSync(String userId, String key, String type) {
		Cursor cursor = checkUserSyncEntryExist(key, type);
		boolean exist = false;
		if (cursor != null && cursor.getCount() > 0) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (exist) {
			long time = System.currentTimeMillis();
			String updateSql = "Update " + SQLITE_TABLE + " set "
					+ KEY_TIMESTAMP + "=? WHERE "
					+ KEY_USERSYNCKEY + "=? and " + KEY_TYPE + "=?";
			// Column types are undeclared, so values keep the storage class they are bound with:
			// this update and the insert below store text, as getExpiredUserSyncData compares text.
			mDb.execSQL(updateSql, new Object[] { String.valueOf(time), key, type });
		} else {

			// Exceptions are logged and swallowed, so a failed insert leaves no row and the caller
			// is not told.
			try {
				mDb.beginTransaction();
				String createDb = "INSERT OR REPLACE into "
						+ OrderInquiryDb.SQLITE_TABLE + "(" + KEY_USERID + ","
						+ KEY_TYPE + "," + KEY_USERSYNCKEY + ","
						+ KEY_TIMESTAMP + ") VALUES(?,?,?,?)";
				SQLiteStatement df = mDb.compileStatement(createDb);
				try {
				df.bindString(1, userId);
				df.bindString(2, type);
				df.bindString(3, key);
				df.bindString(4, String.valueOf(System.currentTimeMillis()));
				df.execute();
				} finally {
					df.close();
				}
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
			} finally {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * Returns "Never" when no row exists for key and type.
	 */
	public String getUserSyncTime(String key, String type) {
		String get = "SELECT timeStamp FROM " + SQLITE_TABLE + " WHERE "
				+ KEY_USERSYNCKEY + "=? and " + KEY_TYPE + "=?";
		Cursor cursor = mDb.rawQuery(get, new String[] { key, type });
		if (!cursor.moveToFirst()) {
			cursor.close();
			return "Never";
		}
		// timeStamp is stored as a digit string; getLong relies on SQLite converting that text to
		// an integer before S2kUtility.getDisplayableTime formats it.
		Long timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp"));
		cursor.close();
		String time = S2kUtility.getDisplayableTime(timeStamp.longValue());
		return time;
	}

	public Cursor getOrderInfo(String query, String company, String customer,
			String shipto) {
		// Replaces hyphens, double quotes and single quotes, which FTS query syntax gives meaning,
		// with spaces. For example, "PO-12'A" becomes "PO 12 A".
		String searchText = query.trim().replaceAll("-", " ").trim()
				.replaceAll("\"", " ").trim().replaceAll("'", " ");
		String mSql = "SELECT "
				+ FTS_VIRTUAL_TABLE
				+ ".docid as _id" //0
				+ ","
				+ KEY_STATUS //1
				+ ","
				+ KEY_STATUSDESC //2
				+ ","
				+ KEY_ORDERTYPE //3
				+ ","
				+ KEY_TYPEDESC //4
				+ ","
				+ KEY_COMPANY //5
				+ ","
				+ KEY_CUSTOMER //6
				+ ","
				+ KEY_SHIPTO //7
				+ ","
				+ KEY_ORDNUMBER //8
				+ ","
				+ KEY_BACKORDCODE //9
				+ ","
				+ KEY_PONUMBER //10
				+ ","
				+ KEY_SHIPTONAME //11
				+ ","
				+ KEY_ORDERDATE //12
				+ ","
				+ KEY_PICKDATE //13
				+ ","
				+ KEY_SHIPDATE //14
				+ "," + KEY_INVOICENO + "," + KEY_ORDERTOTAL + " FROM "
				+ FTS_VIRTUAL_TABLE;
		String match;
		// A query of "*" lists every order for the company and customer. Otherwise only the first
		// word is tied to searchData: "PO 12 A" gives "searchData:PO 12 A", where "12" and "A" may
		// match any column.
		if (!searchText.trim().equalsIgnoreCase("*")) {
			match = KEY_COMPANY + ":" + company + " " + KEY_CUSTOMER + ":"
					+ customer + " " + KEY_SEARCH + ":" + searchText;
		} else {
			match = KEY_COMPANY + ":" + company + " " + KEY_CUSTOMER + ":"
					+ customer;
		}
		// shipto is filtered by plain equality outside the MATCH, and a row must meet both
		// conditions.
		mSql = mSql + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ? and "
				+ KEY_SHIPTO + "=?";
		
		Log.v(LOG_TAG, "query is " + mSql);
		Cursor cursor = mDb.rawQuery(mSql, new String[] { match, shipto });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Lists the keys of getOrderDetails entries whose timestamp is older than 30 days. 30 days is
	 * 2,592,000,000 ms, which is subtracted from the current time. The cutoff is quoted, so the
	 * comparison is made on text. The cursor comes back on its first row, and the caller must
	 * close it.
	 */
	public Cursor getExpiredUserSyncData() {
		long timeLimit = 30L * 24 * 60 * 60 * 1000; // 30 days
		long timeLine = System.currentTimeMillis()-timeLimit;
		String mSql = "SELECT " + KEY_USERSYNCKEY + " FROM " + SQLITE_TABLE
				+ " WHERE " +KEY_TYPE+"='getOrderDetails' and " + KEY_TIMESTAMP + "<" + "'" + timeLine
				+ "'";
		Cursor cursor = mDb.rawQuery(mSql, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Deletes by key and type whatever the row's age is.
	 */
	public void deleteExpiredUserSyncData(String key, String type) {
		String delete = "DELETE FROM " + SQLITE_TABLE + " WHERE " +
				OrderInquiryDb.KEY_USERSYNCKEY + "=? and " + 
				OrderInquiryDb.KEY_TYPE + "=?";
		Log.v(LOG_TAG, "delete " + delete);
		mDb.execSQL(delete, new Object[] { key, type });
	}
}
