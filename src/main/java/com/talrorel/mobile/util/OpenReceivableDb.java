/*
 * Keeps a local SQLite FTS3 table of open receivable invoice rows for each company and customer,
 * filled from a sync feed and then read, searched and updated as payments are chosen. open() must
 * run first, because every query uses the writable database it stores, and close() releases it.
 * Rows enter through loadBulkData or syncCustOpenARUpdateData, which bind the same 23 columns,
 * store amounts as "0.00"-style text and set the selected amount to "0.00". payNow records a
 * selected amount, getPaymentTotal and getDetails read back only rows whose selected amount is not
 * "0.00", and updateInvoices moves a given amount from due to paid and clears the selection.
 * Company, customer, invoice number, invoice date and file sequence together pick out one row in
 * every update and lookup.
 */
package com.talrorel.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.OpenARInfo;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OpenReceivableDb {
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_INVOICE = "invoiceNo";
	public static final String KEY_FILESEQ = "fileSeq";
	public static final String KEY_INVTYPE = "invoiceType";
	public static final String KEY_INVDATE = "invoiceDate";
	public static final String KEY_INVAMT = "invoiceAmount";
	public static final String KEY_PAIDAMT = "paidAmount";
	public static final String KEY_DUEAMT = "dueAmount";
	public static final String KEY_AMOUNT = "selectedAmount";
	public static final String KEY_ORDER = "orderNumber";
	public static final String KEY_BOCD = "backorder";
	public static final String KEY_PONUM = "poNumber";
	public static final String KEY_DUEDATE = "dueDate";
	public static final String KEY_TERM = "terms";
	public static final String KEY_INVDATEL = "invoiceDateLong";
	public static final String KEY_DUEDATEL = "dueDateLong";
	public static final String KEY_TRANSTYPE = "transType";
	public static final String KEY_AGECODE = "ageCode";
	public static final String KEY_SEARCH = "searchData";
	/**
	 * Not a declared column: FTS tables expose a hidden rowid, which getItems selects under the
	 * _id name that Android cursor adapters expect.
	 */
	public static final String KEY_ROWID = "rowid";

	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	private static final String LOG_TAG = "OpenReceivableDb";

	// Maintain a reference to the context and open database helper object
	private final Context mCtx;

	/**
	 * Also passed as the table name when sync history is written.
	 */
	public static final String FTS_VIRTUAL_TABLE = "OpenReceivable";

	/**
	 * Database creation SQL statement
	 */
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE "
			+ FTS_VIRTUAL_TABLE + " USING fts3(" + KEY_CMP + "," + KEY_CUST
			+ "," + KEY_INVOICE + "," + KEY_FILESEQ + "," + KEY_INVTYPE + ","
			+ KEY_INVDATE + "," + KEY_INVAMT + "," + KEY_PAIDAMT + ","
			+ KEY_DUEAMT + "," + KEY_AMOUNT + "," + KEY_ORDER + "," + KEY_BOCD
			+ "," + KEY_PONUM + "," + KEY_DUEDATE + "," + KEY_TERM + ","
			+ KEY_INVDATEL + "," + KEY_DUEDATEL + "," + KEY_AGECODE + ","
			+ KEY_TRANSTYPE + "," + KEY_SEARCH + "," + KEY_EXTRA1 + ","
			+ KEY_EXTRA2 + "," + KEY_EXTRA3 + " UNIQUE (" + KEY_CMP + ","
			+ KEY_CUST + "," + KEY_INVOICE + "," + KEY_INVDATE + ","
			+ KEY_FILESEQ +  ")" + ");";

	/**
	 * Used only to mark a failed bulk load.
	 */
	private MyPreferences myPreferences;

	/**
	 * Shared formatter for every stored amount: two fixed decimals and no grouping, so 12.3
	 * becomes "12.30" and 1234.5 becomes "1234.50". The constructor sets HALF_UP rounding on it.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	// Database open/upgrade helper
	private MyDatabaseHelper mDbHelper;
	/**
	 * Null until open() runs, so calling any query method first fails.
	 */
	private SQLiteDatabase mDb;

	public OpenReceivableDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
		df.setRoundingMode(RoundingMode.HALF_UP);
	}

	/**
	 * Static hooks that work on a database handed in by the caller rather than on mDb.
	 */
	public static void onCreate(SQLiteDatabase database) {
		Log.v(LOG_TAG, "enter into the onCreate " + LOG_TAG);
		Log.v(LOG_TAG, DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Every old row is lost whatever the two versions are, so an upgrade needs a fresh sync to
		// fill the table again.
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		onCreate(db);
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 */
	public OpenReceivableDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database it opened, so open() must run again before any
	 * further query.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean dataExists() throws SQLException {
		boolean dataExists = false;
		// A distinct query on the customer column is enough here, since only whether any row comes
		// back matters.
		Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE,
				new String[] { KEY_CUST }, null, null, null, null, null, null);

		if (mCursor != null) {
			dataExists = mCursor.getCount() > 0;
			mCursor.close();
		}
		return dataExists;
	}

	public boolean deleteAllItems() {
		int doneDelete = 0;
		doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		// Returns false when the table was already empty, not only when the delete fails.
		return doneDelete > 0;
	}

	/**
	 * Streams one JSON object: a "success" boolean, an "openARList" array of OpenAR rows, and any
	 * other keys, which are skipped. Returns "true" when the object is read to the end, "login"
	 * when success is false, and the empty string if an exception comes before either is set.
	 */
	public String loadBulkData(JsonReader jsonReader) {
		String responseString = "";
		Gson gson = new Gson();
		int count = 0;
		boolean deleteAll = false;
		
		// One compiled statement is rebound and executed for each row, so the JSON list is never
		// held in memory as a whole.
		String sql = "INSERT OR REPLACE into "
				+ FTS_VIRTUAL_TABLE
				+ "("
				+ KEY_CMP
				+ ","
				+ KEY_CUST
				+ ","
				+ KEY_INVOICE
				+ ","
				+ KEY_FILESEQ
				+ ","
				+ KEY_INVTYPE
				+ ","
				+ KEY_INVDATE
				+ ","
				+ KEY_INVAMT
				+ ","
				+ KEY_PAIDAMT
				+ ","
				+ KEY_DUEAMT
				+ ","
				+ KEY_AMOUNT
				+ ","
				+ KEY_ORDER
				+ ","
				+ KEY_BOCD
				+ "," + KEY_PONUM + "," + KEY_DUEDATE + "," + KEY_TERM + ","
				+ KEY_INVDATEL + "," + KEY_DUEDATEL + "," + KEY_AGECODE + ","
				+ KEY_TRANSTYPE + "," + KEY_SEARCH + "," + KEY_EXTRA1
				+ ","
				+ KEY_EXTRA2
				+ "," + KEY_EXTRA3
				+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		SQLiteStatement insert = mDb.compileStatement(sql);
		String tag = "success";
		try {
			Log.v(LOG_TAG, "Start");
			jsonReader.beginObject();

			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals(tag) == false) {
					if (name.equals("openARList")) {
						jsonReader.beginArray();
												
						// The transaction covers the delete and the list inserts. If any row
						// fails, both are rolled back.
						mDb.beginTransaction();
						if (deleteAll) deleteAllItems();
						while (jsonReader.hasNext()) {
							// Counted before parsing, so a row that fails still adds to the count
							// sent to sync history.
							count++;
							OpenAR openAR = gson.fromJson(jsonReader, OpenAR.class);
							// Builds the full-text search field as invoice, customer PO and order
							// number joined by spaces; getItems matches its search terms against
							// this value.
							String searchValue = new StringBuilder(String.valueOf(openAR.getInv())).append(" ").append(openAR.getCuspo()).append(" ").append(openAR.getOrderNo()).toString();

							// Android's bindString throws on a null value, so any null field ends
							// the load and rolls back the whole list.
							insert.bindString(1, openAR.getCompany());
							insert.bindString(2, openAR.getCustomer());
							insert.bindString(3, openAR.getInv());							
							insert.bindString(4, openAR.getFileSeq());													
							insert.bindString(5, openAR.getRecType());
							insert.bindString(6, openAR.getInvDate());
							insert.bindString(7, df.format(openAR.getInvAmt()));
							insert.bindString(8, df.format(openAR.getPaidAmt()));
							insert.bindString(9, df.format(openAR.getDueAmount()));
							// Every loaded row starts with nothing selected for payment, which
							// keeps it out of getPaymentTotal and getDetails.
							insert.bindString(10, df.format(0.00));
							insert.bindString(11, openAR.getOrderNo());
							insert.bindString(12, openAR.getBckOrd());
							insert.bindString(13, openAR.getCuspo());
							insert.bindString(14, openAR.getDueDate());
							insert.bindString(15, openAR.getTerms());
							// The two "Long" columns hold the long readable text from convertDate,
							// not numbers; an unparseable date is stored as an empty string.
							insert.bindString(16, convertDate(openAR.getInvDate()));
							insert.bindString(17, convertDate(openAR.getDueDate()));
							insert.bindString(18, openAR.getAgeCode());							
							insert.bindString(19, openAR.getTransType());
							
							insert.bindString(20, searchValue.trim());
							
							insert.bindString(21, "");
							insert.bindString(22, "");
							insert.bindString(23, "");
							insert.execute();
						}

						// Commits only when every element has been inserted, since any exception
						// skips this call and the finally block then rolls back.
						mDb.setTransactionSuccessful();

						jsonReader.endArray();
					} else {
						jsonReader.skipValue();
					}
				} else {
					// A true flag clears every row in the list's transaction. It has no effect
					// if it appears after openARList.
					if (jsonReader.nextBoolean()) {
						deleteAll = true;
					} else {

						// A false success flag stops reading at once, and no rows are inserted.
						responseString = "login";
						break;
					}
				}
			}
			jsonReader.endObject();
			jsonReader.close();
			if (responseString.equals("")) {
				responseString = "true";
			}
			Log.v(LOG_TAG, "Done");
			
			S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "End", count, false, mCtx);
			
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "Error", count, false, mCtx);
			// Only the failure is recorded here; nothing in this method sets the flag back to
			// true.
			myPreferences.setOpenARSyncSuccess(false);
		} finally {
			// The transaction is only started once the list is reached
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			insert.close();
		}

		return responseString;
	}

	/**
	 * Returns the rows for one account's company and customer, optionally narrowed by age code and
	 * full-text search, and sorted by invoice date ascending and then invoice number descending.
	 * The cursor is already on its first row, and the caller must close it.
	 */
	public Cursor getItems(Account account, String search, String ageCode) throws SQLException {
		
		
		// Hyphens and both kinds of quotes become spaces so they cannot act as FTS query syntax;
		// for example "INV-100" becomes "INV 100", and both terms must then appear in the search
		// field.
		String strQuery = search.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("\'", " ");
		String scanString = "";		
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(account.getCompany().trim());
		selectionArgs.add(account.getCustomer().trim());
		
		// Clauses are appended in the same order as their arguments are added to selectionArgs, so
		// the placeholders stay lined up.
		if (ageCode.trim().equalsIgnoreCase("") == false){
			scanString = new StringBuilder(String.valueOf(scanString)).append(" and ").append(KEY_AGECODE).append(" = ?").toString();
			selectionArgs.add(ageCode);
		}
		
		if (strQuery.trim().equalsIgnoreCase("") == false){
			scanString = new StringBuilder(String.valueOf(scanString)).append(" and ").append(KEY_SEARCH).append(" MATCH ?").toString();
			selectionArgs.add(strQuery);
		}
		
		
		// Age code, search field and extra columns are not selected, so getDetail can read every
		// column it needs from this cursor except those.
		String query = "SELECT " + KEY_ROWID + " as " + BaseColumns._ID
				+ "," + KEY_CMP + "," + KEY_CUST + "," + KEY_INVOICE + "," + KEY_FILESEQ
				+ "," + KEY_INVTYPE + "," + KEY_INVDATE + "," + KEY_INVAMT
				+ "," + KEY_PAIDAMT + "," + KEY_DUEAMT + "," + KEY_AMOUNT
				+ "," + KEY_ORDER + "," + KEY_BOCD + "," + KEY_PONUM + ","
				+ KEY_DUEDATE + "," + KEY_INVDATEL + "," + KEY_DUEDATEL
				+ "," + KEY_TRANSTYPE + "," + KEY_TERM + " from "
				+ FTS_VIRTUAL_TABLE + " where " + KEY_CMP + "=? and "
				+ KEY_CUST + "=?" + scanString;

		Log.v(LOG_TAG, query);
		// Dates are compared as text, which gives date order when they are stored as yyyyMMdd, the
		// form convertDate parses.
		query = new StringBuilder(String.valueOf(query)).append(" order by ")
				.append(KEY_INVDATE).append(" asc, ").append(KEY_INVOICE)
				.append(" desc ").toString();
		Log.v(LOG_TAG, query);

		Cursor mCursor = mDb.rawQuery(query, selectionArgs.toArray(new String[0]));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Applies each invoice's current amount to its stored balance, one UPDATE at a time and with
	 * no transaction. For example paid 10.00, due 50.00 and current 20.00 are written as paid
	 * "30.00" and due "30.00", with the selection reset to "0.00".
	 */
	public void updateInvoices(ArrayList<OpenAR> arrayList)
			throws SQLException {

		for (OpenAR openAR : arrayList) {
			// The new totals come from the amounts held in the passed objects, not from the values
			// stored in the table.
			String paidAmountNew = df.format(openAR.getPaidAmt()
					+ openAR.getCurrentAmount());
			String dueAmountNew = df.format(openAR.getDueAmount()
					- openAR.getCurrentAmount());

			String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_PAIDAMT
					+ "=?, " + KEY_DUEAMT + "=?, " + KEY_AMOUNT + "='0.00'  where "
					+ KEY_CMP + "=? and "
					+ KEY_CUST + "=? and "
					+ KEY_INVOICE + "=? and "
					+ KEY_INVDATE + "=? and " + KEY_FILESEQ + "=?";
			Log.v(LOG_TAG, query);
			mDb.execSQL(query, new Object[] { paidAmountNew, dueAmountNew,
					openAR.getCompany().trim(), openAR.getCustomer().trim(),
					openAR.getInv().trim(), openAR.getInvDate().trim(),
					openAR.getFileSeq().trim() });
		}

	}

	/**
	 * Looks up one invoice by the five key fields, trimming each value, and copies the first
	 * matching row into an OpenAR.
	 */
	public OpenAR getInfo(Account account, String invoice, String fileSeq,
			String invoiceDate) throws SQLException {
		OpenAR openAR = new OpenAR();
		Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[] { KEY_CMP,
				KEY_CUST, KEY_INVOICE, KEY_FILESEQ, KEY_INVTYPE, KEY_INVDATE, KEY_INVAMT,
				KEY_PAIDAMT, KEY_DUEAMT, KEY_AMOUNT, KEY_ORDER, KEY_BOCD,
				KEY_PONUM, KEY_DUEDATE, KEY_INVDATEL, KEY_DUEDATEL,
				KEY_TRANSTYPE, KEY_TERM }, KEY_CMP + " = ? and " + KEY_CUST
				+ " = ? and " + KEY_INVOICE
				+ " = ? and " + KEY_INVDATE + " = ? and "
						+ KEY_FILESEQ + " = ?", new String[] {
				account.getCompany().trim(), account.getCustomer().trim(),
				invoice.trim(), invoiceDate.trim(), fileSeq.trim() }, null, null, null, null);

		if (mCursor != null) {
			try {
				mCursor.moveToFirst();
				openAR = getDetail(mCursor);
			} finally {
				mCursor.close();
			}
		}
		return openAR;
	}

	/**
	 * Reads the row the cursor is currently on; the caller must position it first. Amount columns
	 * hold text such as "12.30", which getDouble turns into numbers, and a missing column name
	 * throws.
	 */
	public OpenAR getDetail(Cursor mCursor) {
		
		OpenAR openAR = new OpenAR();
		openAR.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
		openAR.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
		openAR.setInv(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVOICE)));
		openAR.setInvDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVDATE)));
		openAR.setFileSeq(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_FILESEQ)));
		openAR.setRecType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVTYPE)));
		openAR.setInvAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_INVAMT)));
		openAR.setPaidAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_PAIDAMT)));
		openAR.setDueAmount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_DUEAMT)));
		openAR.setCurrentAmount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_AMOUNT)));
		openAR.setOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDER)));
		openAR.setBckOrd(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BOCD)));
		openAR.setCuspo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PONUM)));
		openAR.setDueDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DUEDATE)));
		openAR.setTerms(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TERM)));
		openAR.setInvDateLong(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVDATEL)));
		openAR.setDueDateLong(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DUEDATEL)));
		openAR.setTransType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TRANSTYPE)));
		return openAR;
	}

	/**
	 * Stores the invoice's current amount as its selected payment amount. The key values are
	 * passed without trimming, so they must match the stored text exactly.
	 */
	public void payNow(OpenAR openAR) {

		ContentValues args = new ContentValues();
		
		args.put(KEY_AMOUNT,  df.format(openAR.getCurrentAmount()));
		
		// The logged number is how many rows the update changed, zero when no row matches.
		Log.v(LOG_TAG, Integer.toString(mDb.update(FTS_VIRTUAL_TABLE, args, KEY_CMP
				+ "=? and " + KEY_CUST + "=? and " + KEY_INVOICE
				+ "=? and " + KEY_INVDATE + "=? and " + KEY_FILESEQ + "=?", new String[] {
				openAR.getCompany(), openAR.getCustomer(), openAR.getInv(), openAR.getInvDate(), openAR.getFileSeq() })));
	}

	/**
	 * Sums the selected amounts of one account's rows, skipping those still at "0.00"; for example
	 * selections of 10.00 and 5.50 give "15.50". An exception is logged, and whatever was summed
	 * before it is returned.
	 */
	public String getPaymentTotal(Account acct) {
		Double paymentTotal = 0.00;
		// This local formatter hides the shared field and keeps DecimalFormat's default HALF_EVEN
		// rounding instead of HALF_UP.
		DecimalFormat df = new DecimalFormat("0.00");
		try {
			Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE,
					new String[] { KEY_INVOICE, KEY_INVDATE, KEY_FILESEQ, KEY_AMOUNT },
					KEY_CMP + " = ? and "
							+ KEY_CUST + " = ? and " + KEY_AMOUNT + " <> '0.00'",
					new String[] { acct.getCompany().trim(), acct.getCustomer().trim() }, null,
					null, null, null);

			if (mCursor.moveToFirst()) {
				do {
					Double currentAmount = mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_AMOUNT));
					paymentTotal += currentAmount;
				} while (mCursor.moveToNext());
			}

			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
		return df.format(paymentTotal);
	}

	/**
	 * Returns every row of the account that has a selected payment amount, the same rows
	 * getPaymentTotal adds up.
	 */
	public ArrayList<OpenAR> getDetails(Account acct) throws SQLException {
		ArrayList<OpenAR> result = new ArrayList<OpenAR>();
		Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[] { KEY_CMP,
				KEY_CUST, KEY_INVOICE, KEY_FILESEQ, KEY_INVTYPE, KEY_INVDATE, KEY_INVAMT,
				KEY_PAIDAMT, KEY_DUEAMT, KEY_AMOUNT, KEY_ORDER, KEY_BOCD,
				KEY_PONUM, KEY_DUEDATE, KEY_INVDATEL, KEY_DUEDATEL,
				KEY_TRANSTYPE, KEY_TERM }, KEY_CMP + " = ? and " + KEY_CUST + " = ? and " + KEY_AMOUNT
				+ " <> '0.00'", new String[] { acct.getCompany().trim(),
				acct.getCustomer().trim() }, null, null, null, null);

		if (mCursor.moveToFirst()) {
			do {
				OpenAR openAR = getDetail(mCursor);
				result.add(openAR);
			} while (mCursor.moveToNext());
		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return result;
	}

	/**
	 * Reuses getItems with no age code and no search text, so the list comes in getItems' date and
	 * invoice order.
	 */
	public ArrayList<OpenAR> getOpenARList(Account account)
			throws SQLException {

		ArrayList<OpenAR> result = new ArrayList<OpenAR>();
		Cursor mCursor = this.getItems(account, "", "");

		if (mCursor.moveToFirst()) {
			do {
				OpenAR openAR = new OpenAR();
				openAR = getDetail(mCursor);
				result.add(openAR);
			} while (mCursor.moveToNext());
		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

		return result;
	}

	/**
	 * Turns a yyyyMMdd date into the long form with weekday, abbreviated month, day and year, in
	 * US names. Text that cannot be parsed yields the empty string rather than an exception.
	 */
	private String convertDate(String inputDate) {
		String outDate = "";
		try {
			Date indate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(inputDate);

			DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
			outDate = dateFormat.format(indate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return outDate;
	}
	
	
	/**
	 * Replaces all rows of one company and customer with the given list in one transaction.
	 * Returns true only when the transaction commits; an empty list commits the delete alone and
	 * still returns true.
	 */
	public boolean syncCustOpenARUpdateData(ArrayList<OpenAR> openARList, OpenARInfo openARInfo) {
		boolean updateOpenARListStatus = false;	        
	        
	        String query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " where " + KEY_CMP + "=? and " + KEY_CUST + "=?";  
	            	            
	            String sql = "INSERT OR REPLACE into "
	    				+ FTS_VIRTUAL_TABLE
	    				+ "("
	    				+ KEY_CMP
	    				+ ","
	    				+ KEY_CUST
	    				+ ","
	    				+ KEY_INVOICE
	    				+ ","
	    				+ KEY_FILESEQ
	    				+ ","
	    				+ KEY_INVTYPE
	    				+ ","
	    				+ KEY_INVDATE
	    				+ ","
	    				+ KEY_INVAMT
	    				+ ","
	    				+ KEY_PAIDAMT
	    				+ ","
	    				+ KEY_DUEAMT
	    				+ ","
	    				+ KEY_AMOUNT
	    				+ ","
	    				+ KEY_ORDER
	    				+ ","
	    				+ KEY_BOCD
	    				+ "," + KEY_PONUM + "," + KEY_DUEDATE + "," + KEY_TERM + ","
	    				+ KEY_INVDATEL + "," + KEY_DUEDATEL + "," + KEY_AGECODE + ","
	    				+ KEY_TRANSTYPE + "," + KEY_SEARCH + "," + KEY_EXTRA1
	    				+ ","
	    				+ KEY_EXTRA2
	    				+ "," + KEY_EXTRA3
	    				+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    		
	    		SQLiteStatement insert = mDb.compileStatement(sql);
	    		try {		    					
	    			
	    			mDb.beginTransaction();
	    			// The delete runs inside the transaction, so it is undone if the inserts below
	    			// roll back.
	    			mDb.execSQL(query, new Object[] { openARInfo.getCompany().trim(), openARInfo.getCustomer().trim() });
				    // Rows are bound the same way as in loadBulkData, including the search field
				    // built from invoice, customer PO and order number and the selection reset to
				    // "0.00".
				    for (OpenAR openAR : openARList) {
				                                	                                		
		                String searchValue = new StringBuilder(String.valueOf(openAR.getInv())).append(" ").append(openAR.getCuspo()).append(" ").append(openAR.getOrderNo()).toString();
		                
		                insert.bindString(1, openAR.getCompany());
						insert.bindString(2, openAR.getCustomer());
						insert.bindString(3, openAR.getInv());							
						insert.bindString(4, openAR.getFileSeq());													
						insert.bindString(5, openAR.getRecType());
						insert.bindString(6, openAR.getInvDate());
						insert.bindString(7, df.format(openAR.getInvAmt()));
						insert.bindString(8, df.format(openAR.getPaidAmt()));
						insert.bindString(9, df.format(openAR.getDueAmount()));
						insert.bindString(10, df.format(0.00));
						insert.bindString(11, openAR.getOrderNo());
						insert.bindString(12, openAR.getBckOrd());
						insert.bindString(13, openAR.getCuspo());
						insert.bindString(14, openAR.getDueDate());
						insert.bindString(15, openAR.getTerms());
						insert.bindString(16, convertDate(openAR.getInvDate()));
						insert.bindString(17, convertDate(openAR.getDueDate()));
						insert.bindString(18, openAR.getAgeCode());							
						insert.bindString(19, openAR.getTransType());
						
						insert.bindString(20, searchValue.trim());
						
						insert.bindString(21, "");
						insert.bindString(22, "");
						insert.bindString(23, "");
						insert.execute();
			}
			// Skipped when any insert throws, so the finally block rolls back both the delete and
			// the inserts and the old rows remain.
			mDb.setTransactionSuccessful();
			updateOpenARListStatus = true;
				} catch (Exception e) {
					Log.w(LOG_TAG, e);
				} finally {
					mDb.endTransaction();
					insert.close();
				}
	        
		return updateOpenARListStatus;
}

}
