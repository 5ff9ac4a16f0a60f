/*
 * Stores payment headers in an fts3 full-text table and tracks each one from submission to sync.
 * submitPayment inserts a row with an empty status and a batch id made from the current time.
 * getPayments and getPayment turn rows back into Payment objects through getDetail. theEnd reads a
 * server reply and marks the listed payments "P" with a sync time. The history and daily-summary
 * queries join Account on company and customer, and keep a row if it is still pending or its batch
 * id is no older than a cutoff some days back. open must run before any query method, because they
 * all use the handle it sets.
 */
package com.talrorel.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.Payment;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHeaderDb {

	private static final String LOG_TAG = "PaymentHeaderDb";
	public static final String FTS_VIRTUAL_TABLE = "PaymentHeader";
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STATUS = "status";
	public static final String KEY_USER = "userId";
	public static final String KEY_BATCH = "batchId";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_TOTAL = "paymentTotal";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_SIGN = "signature";
	public static final String KEY_TIME = "timeStamp";
	public static final String KEY_STIME = "syncTimeStamp";
	public static final String KEY_PAYTYPE = "paymentType";
	public static final String KEY_CARDNUM = "cardNumber";
	public static final String KEY_EXPDATE = "expiryDate";
	public static final String KEY_CHECKNUM = "checkNumber";
	public static final String KEY_DETAILS = "detailInformation";
	public static final String KEY_DATE = "date";
	public static final String KEY_SEARCH = "searchData";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	/**
	 * The table is an fts3 virtual table with untyped columns and no declared key column, so rows
	 * are addressed through the implicit docid, which the select queries alias to _id.
	 */
	private static final String DATABASE_CREATE =
			"CREATE VIRTUAL TABLE "+FTS_VIRTUAL_TABLE+" USING fts3("+ 
					KEY_STATUS+","+
					KEY_USER+","+
					KEY_BATCH+","+
					KEY_CMP+","+
					KEY_CUST+","+
					KEY_TOTAL+","+
					KEY_COMMENTS+","+
					KEY_SIGN+","+
					KEY_TIME+","+
					KEY_STIME+","+
					KEY_PAYTYPE+","+
					KEY_CARDNUM+","+
					KEY_EXPDATE+","+
					KEY_CHECKNUM+","+
					KEY_DETAILS+","+
					KEY_DATE+","+
					KEY_SEARCH+","+
					KEY_EXTRA1+","+
					KEY_EXTRA2+","+
					KEY_EXTRA3+
					" UNIQUE ("+KEY_USER+","+KEY_BATCH+","+KEY_CMP+","+KEY_CUST+")"+
					");";

	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	/**
	 * Null until open() is called, and every query method dereferences it.
	 */
	private SQLiteDatabase mDb;

	public PaymentHeaderDb(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Static so the shared database helper can call it while creating the database. It runs CREATE
	 * without an existence check, so it throws if the table already exists.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * The version numbers only appear in the log. Any upgrade drops and recreates the table,
	 * including pending rows not yet synced.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS "+FTS_VIRTUAL_TABLE);
		onCreate(db);
	}

	//---opens the database---
	public PaymentHeaderDb open() throws SQLException
	{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		// Returning this lets callers chain open() onto the constructor.
		return this;
	}

	//---closes the database---
	public void close()
	{
		// The null check lets close run before open without throwing.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	//deletes all items
	public boolean deleteAllItems() {
		// A null where clause removes every row. The result is true only if at least one row
		// existed.
		int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null , null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;

	}

	/**
	 * True when at least one pending row exists, meaning a row whose status is the empty string.
	 * The distinct single-column query returns at most one row.
	 */
	public boolean dataExists() throws SQLException
	{
		boolean dataExists = false;
		Cursor mCursor =
				mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {
						KEY_STATUS}, KEY_STATUS + "=?", new String[]{""}, null,
						null, null, null);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				dataExists = true;
			}
			mCursor.close();
		}
		return dataExists;
	}

	public ArrayList<Payment> getPayments() throws SQLException
	{
		ArrayList<Payment> paymentList = new ArrayList<Payment>();
		// Only rows with an empty status are selected, i.e. payments submitted but not yet
		// confirmed by theEnd. getDetail reads by column name, so the column order here does not
		// matter.
		String query = "SELECT docid as _id,"+KEY_STATUS+","+KEY_USER+","+KEY_BATCH+","+KEY_CMP+","+KEY_CUST+","+
				KEY_TOTAL+","+KEY_COMMENTS+","+KEY_SIGN+","+KEY_TIME+","+KEY_STIME+","+KEY_PAYTYPE+","+
				KEY_CARDNUM+","+KEY_EXPDATE+","+KEY_CHECKNUM+","+KEY_DETAILS+
				" from "+FTS_VIRTUAL_TABLE+" where "+KEY_STATUS+"=''";

		Log.v(LOG_TAG, query);
		Cursor mCursor = mDb.rawQuery(query,null);
		// moveToFirst is false on an empty result, which leaves the list empty.
		if (mCursor.moveToFirst())
		{
			do {
				paymentList.add(getDetail(mCursor));
			} while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return paymentList;

	}

	/**
	 * With no match this returns a new empty Payment rather than null. With several matches only
	 * the first row is used.
	 */
	public Payment getPayment(String company, String customerId, String batchId) throws SQLException
	{
		Payment payment = new Payment();
		String query = "SELECT docid as _id,"+KEY_STATUS+","+KEY_USER+","+KEY_BATCH+","+KEY_CMP+","+KEY_CUST+","+
				KEY_TOTAL+","+KEY_COMMENTS+","+KEY_SIGN+","+KEY_TIME+","+KEY_STIME+","+KEY_PAYTYPE+","+
				KEY_CARDNUM+","+KEY_EXPDATE+","+KEY_CHECKNUM+","+KEY_DETAILS+
				" from "+FTS_VIRTUAL_TABLE+" where "+KEY_CMP+"=? and "+KEY_CUST+"=? and "+KEY_BATCH+"=?";

		Log.v(LOG_TAG, query);
		// String.valueOf turns a null argument into the text "null", so a null parameter matches
		// only rows storing that text and does not throw at binding.
		Cursor mCursor = mDb.rawQuery(query,new String[]{String.valueOf(company),String.valueOf(customerId),String.valueOf(batchId)});
		if (mCursor.moveToFirst())
		{
			payment = getDetail(mCursor);
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return payment;

	}

	/**
	 * Reads the cursor's current row without moving it. Every named column must be in the
	 * projection, or getColumnIndexOrThrow throws IllegalArgumentException. The timeStamp column
	 * becomes the payment date.
	 */
	public Payment getDetail(Cursor mCursor){
		Payment payment = new Payment();
		payment.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_STATUS)));
		payment.setUserId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_USER)));
		payment.setBatchId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BATCH)));
		payment.setPaymentDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TIME)));
		payment.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
		payment.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
		payment.setComments(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENTS)));
		payment.setSignature(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SIGN)));
		payment.setPaymentType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYTYPE)));
		payment.setCardNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARDNUM)));
		payment.setExpiryDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_EXPDATE)));
		payment.setCheckNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CHECKNUM)));
		payment.setPaymentTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOTAL)));
		String detailInformation = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DETAILS));
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<OpenAR>>(){}.getType();
		// The details column holds a JSON array of OpenAR. A null value gives a null list, and
		// malformed JSON throws JsonSyntaxException to the caller.
		ArrayList<OpenAR> openARList = gson.fromJson(detailInformation, type);
		payment.setOpenARList(openARList);
		return payment;
	}

	/**
	 * Returns an open cursor already moved to its first row, and the caller must close it. The
	 * company and customer filter applies only when customerId is non-null. The date filter
	 * applies only when date is non-blank, and date itself must not be null because trim is called
	 * on it.
	 */
	public Cursor getPaymentHistory(String userId,int historyDays,String company, String customerId, String date) throws SQLException
	{
		// The cutoff uses the batch id pattern, so comparing strings follows time order when the
		// zone offsets match. For example, historyDays 7 keeps batches whose text sorts at or
		// after the moment seven days ago.
		String currentTime = getHistoryTime("yyyy-MM-dd HH:mm:ss.SSSZ",historyDays);
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(currentTime);
		selectionArgs.add(String.valueOf(userId));
		// Arguments are appended in placeholder order: cutoff, user, then optional company and
		// customer, then date.
		String selectionData = "";
		if (customerId!= null) {
			selectionData = selectionData+" and "+FTS_VIRTUAL_TABLE+
					"."+KEY_CMP+"=? and "+FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=?";
			selectionArgs.add(String.valueOf(company));
			selectionArgs.add(customerId);
		}

		if(!date.trim().isEmpty()) {
			selectionData = selectionData+" and "+FTS_VIRTUAL_TABLE+
					"."+KEY_DATE+"=?";
			selectionArgs.add(date);
		}

		// The Account join supplies the ship-to name and address columns, restricted to Account
		// rows with an empty shipto. Ordering by batch id descending puts the newest first, since
		// batch ids are timestamp strings.
		String query = "SELECT "+FTS_VIRTUAL_TABLE+".docid as _id,"+FTS_VIRTUAL_TABLE+"."+KEY_STATUS+" as status,"+KEY_USER+","+
				KEY_COMMENTS+","+KEY_SIGN+","+KEY_TIME+","+KEY_STIME+","+KEY_TOTAL+","+KEY_PAYTYPE+","+
				KEY_CARDNUM+","+KEY_EXPDATE+","+KEY_CHECKNUM+","+KEY_DETAILS+","+FTS_VIRTUAL_TABLE+"."+KEY_BATCH+" as batchId,"+
				FTS_VIRTUAL_TABLE+"."+KEY_CMP+" as company,"+FTS_VIRTUAL_TABLE+"."+KEY_CUST+" as customer," +
				"sname,saddress1,saddress2,saddress3,scity,sstate,szip,scountry"+
				" from "+FTS_VIRTUAL_TABLE+" inner join Account on "+
				FTS_VIRTUAL_TABLE+"."+KEY_CMP+"=Account.company and "+
				FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=Account.customer"+
				" where ("+FTS_VIRTUAL_TABLE+"."+KEY_STATUS+"='' or "+KEY_BATCH+">=?)" +
				" and "+KEY_USER+"=?"+selectionData+" and shipto='' order by "+KEY_BATCH+" desc";

		Log.v(LOG_TAG, query);
		Cursor mCursor = mDb.rawQuery(query,selectionArgs.toArray(new String[0]));
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return  mCursor;

	}

	/**
	 * Returns "true" once the reply has success set to true, and "" when it is false or the reply
	 * cannot be parsed. Because "true" is set before paymentList is parsed, a malformed list still
	 * returns "true" but updates no rows.
	 */
	public String theEnd(String content)
	{
		String responseString = "";
		ArrayList<Payment> paymentList = new ArrayList<Payment>();
		Gson gson = new Gson();
		JSONObject myObject;
		try
		{
			myObject = new JSONObject(content);
			if (myObject.getBoolean("success"))
			{
				responseString = "true";
				Type type = new TypeToken<ArrayList<Payment>>(){}.getType();
				paymentList = gson.fromJson(myObject.getString("paymentList"), type);
			}
		}
		catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// Marking a row "P" removes it from getPayments and dataExists. Rows are matched only on
		// company, customer and batch id, so the reply's payments need just those three fields.
		String timeStamp = getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");
		for (Payment payment : paymentList) {
			ContentValues args = new ContentValues();
			args.put(KEY_STATUS, "P");
			args.put(KEY_STIME, timeStamp);
			// A listed payment with no matching row updates zero rows, and only that count is
			// logged.
			Log.v("PaymentHeaderDb",Integer.toString((mDb.update(FTS_VIRTUAL_TABLE, args, KEY_CMP+"=? and "+KEY_CUST+"=? and "+KEY_BATCH+"=?", 
					new String[]{payment.getCompany(),payment.getCustomer(),payment.getBatchId()}))));
		}
		return responseString;
	}

	/**
	 * Inserts one pending row and returns its batch id, or "" on any failure. A null field on the
	 * payment makes trim throw, and the catch turns that into "". INSERT OR REPLACE overwrites any
	 * row that has the same values bound.
	 */
	public String submitPayment(Payment payment) {
		String timeStamp = getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");
		// Formatted like the history cutoff so the batch id >= comparisons in the queries work,
		// e.g. "yyyy-MM-dd HH:mm:ss.SSSZ" down to the millisecond with zone offset.
		String batchId = getCurrentTime("yyyy-MM-dd HH:mm:ss.SSSZ");
		try{
			mDb.beginTransaction();
			String sql = "INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+
					"("+KEY_STATUS+","+KEY_USER+","+KEY_BATCH+","+KEY_CMP+","+KEY_CUST+","+
					KEY_TOTAL+","+KEY_COMMENTS+","+KEY_SIGN+","+KEY_TIME+","+KEY_STIME+","+
					KEY_PAYTYPE+","+KEY_CARDNUM+","+KEY_EXPDATE+","+KEY_CHECKNUM+","+KEY_DETAILS+","+KEY_DATE+","+KEY_SEARCH+") VALUES" +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			SQLiteStatement insert = mDb.compileStatement(sql);
			// An empty status marks the row pending. The empty sync time at index 10 stays until
			// theEnd fills it.
			insert.bindString(1, "");
			insert.bindString(2, payment.getUserId().trim());
			insert.bindString(3, batchId.trim());
			insert.bindString(4, payment.getCompany().trim());
			insert.bindString(5, payment.getCustomer().trim());
			insert.bindString(6, payment.getPaymentTotal().trim());
			insert.bindString(7, payment.getComments().trim());
			insert.bindString(8, payment.getSignature().trim());
			insert.bindString(9, timeStamp.trim());
			insert.bindString(10, "");
			insert.bindString(11, payment.getPaymentType().trim());
			insert.bindString(12, payment.getCardNumber().trim());
			insert.bindString(13, payment.getExpiryDate().trim());
			insert.bindString(14, payment.getCheckNumber().trim());
			insert.bindString(15, payment.getDetailInformation().trim());
			// The submission day as yyyyMMdd, which the date filters in the history and summary
			// queries compare against.
			insert.bindString(16, getCurrentTime("yyyyMMdd"));
			insert.bindString(17, "");

			insert.execute();
			// A failure returns from the catch before this line, so the endTransaction in finally
			// rolls the insert back.
			mDb.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Log.w(LOG_TAG, e);
			return "";
		}
		finally
		{
			mDb.endTransaction();
		}
		return batchId;
	}

	private String getCurrentTime(String format)
	{
		// A new formatter is built on each call. Locale.US keeps day and month names and digits
		// fixed whatever the device locale, and the default time zone applies.
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		String todaysDate = dateFormat.format(System.currentTimeMillis());
		return todaysDate;
	}

	private String getHistoryTime(String format,int historyDays)
	{
		// 24L makes the product long. For example, 30 days is 2,592,000,000 ms, which is above the
		// int maximum of 2,147,483,647.
		long historyTime = historyDays*24L*60*60*1000;
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		String todaysDate = dateFormat.format(System.currentTimeMillis()-historyTime);
		return todaysDate;
	}

	/**
	 * Uses the same pending-or-recent, user and shipto filters as the history query, plus an exact
	 * day and payment type. Only company, total, customer, sname and the OpenAR list are filled
	 * in.
	 */
	public ArrayList<Payment> getPaymentListForDailySummaryPrinting(String userId,String dailySummaryDate,String paymentType,int historyDays) {
		ArrayList<Payment> paymentList = new ArrayList<Payment>();
		String currentTime = getHistoryTime("yyyy-MM-dd HH:mm:ss.SSSZ", historyDays);
		String query = "SELECT "+FTS_VIRTUAL_TABLE+".docid as _id,"+FTS_VIRTUAL_TABLE+"."+KEY_STATUS+" as status,"+KEY_USER+","+
				KEY_COMMENTS+","+KEY_SIGN+","+KEY_TIME+","+KEY_STIME+","+KEY_TOTAL+","+KEY_PAYTYPE+","+
				KEY_CARDNUM+","+KEY_EXPDATE+","+KEY_CHECKNUM+","+KEY_DETAILS+","+FTS_VIRTUAL_TABLE+"."+KEY_BATCH+" as batchId,"+
				FTS_VIRTUAL_TABLE+"."+KEY_CMP+" as company,"+FTS_VIRTUAL_TABLE+"."+KEY_CUST+" as customer," +
				"sname" +
				" from "+FTS_VIRTUAL_TABLE+" inner join Account on "+
				FTS_VIRTUAL_TABLE+"."+KEY_CMP+"=Account.company and "+
				FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=Account.customer"+
				" where ("+FTS_VIRTUAL_TABLE+"."+KEY_STATUS+"='' or "+KEY_BATCH+">=?)" +
				" and "+KEY_USER+"=? and "+KEY_DATE+"=? AND "+KEY_PAYTYPE+"=? AND shipto='' order by "+KEY_BATCH+" desc";

		Cursor mCursor = mDb.rawQuery(query,new String[]{currentTime,String.valueOf(userId),String.valueOf(dailySummaryDate),String.valueOf(paymentType)});
		// The count check comes first because the do-while reads a row before testing whether one
		// exists.
		if (mCursor!=null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
			do {
				Payment payment = new Payment();
				payment.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
				payment.setPaymentTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOTAL)));
				payment.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
				payment.setSname(mCursor.getString(mCursor.getColumnIndexOrThrow("sname")));
				String detailInformation = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DETAILS));
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<OpenAR>>(){}.getType();
				ArrayList<OpenAR> openARList = gson.fromJson(detailInformation, type);
				payment.setOpenARList(openARList);
				paymentList.add(payment);

			} while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return paymentList;
	}

	/**
	 * Sums the totals of all of today's payments for this user, company and customer, with no
	 * status filter. Today's value comes from S2kUtility and must match how the date column is
	 * written.
	 */
	public Double getARPaymentTotal(String userId,String company,String customer){
		Double todayTotal = 0.0D;
		String todayDate = S2kUtility.generateDailySummaryDate();
		String query = "SELECT "+KEY_TOTAL+" FROM "+FTS_VIRTUAL_TABLE+" WHERE "+KEY_USER+"= ? and "+KEY_CMP+"= ? and "+KEY_CUST+"= ? and "+KEY_DATE+"= ?";
		Cursor cursor = mDb.rawQuery(query,new String[]{String.valueOf(userId),String.valueOf(company),String.valueOf(customer),String.valueOf(todayDate)});
		if (cursor!=null && cursor.getCount()>0) {
			cursor.moveToFirst();
			do {
				// The total is stored as text. SQLite converts it to a number here, and text that
				// is not numeric counts as 0.
				Double currTotal = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TOTAL));
				todayTotal+=currTotal;
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return todayTotal;
	}
}
