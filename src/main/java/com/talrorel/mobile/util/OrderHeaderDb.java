/*
 * Stores sales-order headers in an SQLite FTS4 table and builds full orders by adding their detail
 * lines and deposits from the OrderDetail, Department and Deposit tables. After open() sets the
 * shared writable database, submitOrder writes a header whose cart id defaults to a sortable time
 * stamp. Status '' marks an order waiting to sync, 'Q' a quote and 'P' a synced order. getOrders
 * and getSingleOrder read waiting headers through getDetail, then attach lines through
 * getOrderDetails and payments through getDepositList. theEnd marks orders 'P' and blanks their
 * card fields, resetSyncStatus undoes the status, and history reads and deletes compare cart ids
 * with a cutoff from getHistoryTime.
 */
package com.talrorel.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.objects.Order;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The query and update methods all use mDb, so open() has to run before any of them, and close()
 * ends that use.
 */
public class OrderHeaderDb
{
	/**
	 * Context passed to the database helper in open() and used by getDetail to look up the app
	 * version name.
	 */
	private final Context mCtx;

    private static final String LOG_TAG = "OrderHeaderDb";      
    //DATABASE DETAILS
    public static final String FTS_VIRTUAL_TABLE = "OrderHeader", KEY_ROWID = "rowid",
    KEY_STATUS="status", KEY_USER="userId", KEY_CART="cartId", KEY_DATE="date", KEY_CMP="company",
    KEY_CUST="customer", KEY_SHIP="shipto", KEY_TOTAL="orderTotal", KEY_PONUM="poNumber",
    KEY_ORDERTYPE="orderType", KEY_COMMENTS="comments", KEY_COMMENT1="comment1", KEY_COMMENT2="comment2",
    KEY_SPECIALNOTE="specialNote", KEY_SIGN="signature", KEY_TIME="timeStamp", KEY_STIME="syncTimeStamp",
    KEY_ORDNUM="s2kOrderNumber", KEY_MISC="miscellaneous",
    //SHIPTO
    KEY_SNAME="shiptoname", KEY_SADDR1="shiptoaddress1", KEY_SADDR2="shiptoaddress2", KEY_SADDR3="shiptoaddress3",
    KEY_SCITY="shiptocity", KEY_SSTATE="shiptostate", KEY_SZIP="shiptozip", KEY_SCOUNTRY="shiptocountry",
    KEY_OVERRIDESHIPTO="overrideShipto", //BILLTO
    KEY_BNAME="billtoname", KEY_BADDR1="billtoaddr1", KEY_BADDR2="billtoaddr2", KEY_BADDR3="billtoaddr3",
    KEY_BCITY="billtocity", KEY_BSTATE="billtostate", KEY_BZIP="billtozip", KEY_BCOUNTRY="billtocountry",
    KEY_BPHONE="billtophone", KEY_BEMAIL="billtoemail", KEY_TAXID="taxId", KEY_TAX="tax", KEY_INVOICENUMBER="invoiceNumber",
    KEY_DISCOUNT="discount", KEY_DISCOUNTPCT="discountPct", KEY_SUBTOTAL="subTotal", KEY_LOC="location", KEY_SEARCH="searchData",
    KEY_EXTRA1="extra1", KEY_EXTRA2="extra2", KEY_EXTRA3="extra3", KEY_CONTACTNAME="contactName", KEY_CONTACTPHONE="contactPhone",
    KEY_CONTACTEMAIL="contactEmail", KEY_REQUESTSHIPDATE="requestedShipDate",
    //CREDIT CARD
    KEY_CARDHOLDERNAME="cardHolderName", KEY_CARDHOLDERADDR="cardHolderAddr", KEY_CARDHOLDERZIP="cardHolderZip";
    
    /**
     * Creates a full-text table, so columns hold untyped values and each row is keyed by the
     * implicit docid, which the read queries alias as _id. The column order here does not need to
     * match submitOrder, because that insert names its columns.
     */
    private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
	 " USING fts4(" + KEY_STATUS + "," + KEY_USER + "," + KEY_CART + "," + KEY_DATE + "," + KEY_CMP + "," + KEY_CUST + "," +
	 KEY_SHIP + "," + KEY_TOTAL + "," + KEY_PONUM + "," + KEY_ORDERTYPE + "," + KEY_COMMENTS + "," + KEY_COMMENT1 + "," +
	 KEY_COMMENT2 + "," + KEY_SPECIALNOTE + "," + KEY_SIGN + "," + KEY_TIME + "," + KEY_STIME + "," + KEY_ORDNUM + "," +
	 KEY_MISC + "," + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + "," + KEY_SCITY + "," + KEY_SSTATE
	 + "," + KEY_SZIP + "," + KEY_SCOUNTRY + "," + KEY_OVERRIDESHIPTO + "," + //BILLTO
	 KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + "," + KEY_BADDR3 + "," + KEY_BCITY + "," + KEY_BSTATE + "," +
	 KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + "," + KEY_BEMAIL + "," + KEY_TAXID + "," + KEY_TAX + "," +
	 KEY_INVOICENUMBER + "," + KEY_DISCOUNT + "," + KEY_DISCOUNTPCT + "," + KEY_SUBTOTAL + "," + KEY_LOC + "," + KEY_SEARCH
	 + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," +
	 KEY_CONTACTEMAIL + "," + KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERADDR + "," + KEY_CARDHOLDERZIP + "," + KEY_REQUESTSHIPDATE + " UNIQUE (" +
	 KEY_USER + "," + KEY_CART + "));";

	/**
	 * Writable database set by open(); it is null before then, so calling any query first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Helper created by open(); close() releases the database through it.
	 */
	private MyDatabaseHelper mDbHelper;

	/**
	 * Only stores the context; no database work happens until open().
	 */
	public OrderHeaderDb(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Static and given the database as an argument, so it needs no instance and no open() call; it
	 * logs the statement and then runs it.
	 */
	public static void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the table and rebuilds it empty whatever the two version numbers are, so every stored
	 * header is lost, while detail and deposit rows in other tables are left as they are.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	       Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
	        onCreate(db);
	}

	public OrderHeaderDb open() throws SQLException
	{
		// Builds the helper from the stored context and keeps its writable database in mDb for all
		// later calls; returns this so creation and opening can be chained.
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Does nothing if open() was never called; mDb itself keeps its reference.
		if(mDbHelper != null)
		{
			mDbHelper.close();
		}
	}
	
	/**
	 * Passing no where clause deletes every header row; the result is true only when at least one
	 * row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null , null);
		Log.v(LOG_TAG,Integer.toString(doneDelete));
		return doneDelete > 0;
	}
	
	public boolean dataExists() throws SQLException 
	{
		// A distinct query on status '' holds at most one row, and a count above zero is enough to
		// report that some order is still waiting to sync.
		Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE,new String[] {KEY_STATUS},
							       KEY_STATUS + "=?", new String[] {""},null, null,null, null);
		boolean dataExists = false;
		if(mCursor != null)
		{
			if(mCursor.getCount() > 0)
			{
				dataExists = true;
			}
			mCursor.close();
		}
		return dataExists; 
	}
	
	/**
	 * Looks for a waiting order (status '') by combining an FTS MATCH on company, customer and
	 * user with exact comparisons on cart and ship-to. Any exception is printed and the method
	 * returns false, so a failed query reads the same as no order.
	 */
	public boolean singleOrderExists(String company,String customerId, String shiptoId, String cartId, String userId) throws SQLException 
	{
		boolean dataExists = false;
		String query  = "SELECT " + KEY_STATUS + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_CART + "," + KEY_USER 
							+ " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?" + 
							 " AND " + KEY_CART + "=? AND " + KEY_SHIP + "=? AND "+ KEY_STATUS+"=''";
		// Column filters separated by spaces must all match; for company 01, customer C100 and
		// user u1 the string is company:01 customer:C100 userId:u1.
		String matchString = KEY_CMP + ":" + company.trim() + " " + KEY_CUST + ":" + customerId.trim() + " " + KEY_USER + ":" + userId.trim();
        Log.v(LOG_TAG, "query " + query);
        Cursor mCursor=null; 
        try{
	        // Only the match string, cart and ship-to are bound; the status test is written into
	        // the SQL text.
	        mCursor = mDb.rawQuery(query, new String[] {matchString, cartId.trim(), shiptoId.trim()});
			if ((mCursor != null) && (mCursor.getCount()>0)) 
			{
					dataExists = true;
			}
		}
        catch(Exception e){
        	e.printStackTrace();
        }
		finally{
			// The finally block closes the cursor whether or not the query threw.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		Log.v(LOG_TAG, "dataExists " + dataExists);
		return dataExists; 
	}
	
	/**
	 * Builds one Order per header whose status is '', each with its detail lines and deposits
	 * loaded by separate queries, so two extra queries run per waiting order. Returns an empty
	 * list when no order is waiting.
	 */
	public ArrayList<Order> getOrders() throws SQLException 
	{
		ArrayList<Order> orderList = new ArrayList<Order>();
		
		// Selects every column getDetail reads; getDetail uses getColumnIndexOrThrow, so leaving
		// one out here makes it throw IllegalArgumentException on the first row.
		String	query = "SELECT docid as _id" + "," + KEY_STATUS + "," 
			    				+ KEY_USER + "," + KEY_CART + "," + KEY_CMP + "," 
	     				+ KEY_CUST + "," + KEY_SHIP + "," + KEY_LOC + ","
	     				+ KEY_TOTAL + "," + KEY_PONUM + "," + KEY_ORDERTYPE + "," 
	     				+ KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2 + "," 
	     				+ KEY_SPECIALNOTE + "," + KEY_SIGN + "," + KEY_TIME + "," + KEY_SNAME + "," + KEY_SADDR1
	     				+ "," + KEY_SADDR2+ "," + KEY_SADDR3+ "," + KEY_SCITY+ "," + KEY_SSTATE+ "," + KEY_SZIP+ "," + KEY_SCOUNTRY
	     				+ "," + KEY_OVERRIDESHIPTO
	     				+ "," + KEY_BNAME+ "," + KEY_BADDR1+ "," + KEY_BADDR2+ "," + KEY_BADDR3+ "," + KEY_BCITY+ "," + KEY_BSTATE+ "," + KEY_BZIP
	     				+ "," + KEY_BCOUNTRY + "," + KEY_BPHONE  + "," + KEY_BEMAIL 
	     				+ "," + KEY_TAXID + "," + KEY_TAX + "," + KEY_INVOICENUMBER 
	     				+ "," + KEY_CONTACTNAME+ "," + KEY_CONTACTPHONE+ "," + KEY_CONTACTEMAIL + "," + KEY_ORDNUM + ","
	     				+ KEY_DISCOUNT + "," + KEY_DISCOUNTPCT + ","
	     				+ KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERZIP + "," + KEY_CARDHOLDERADDR + "," + KEY_REQUESTSHIPDATE+ 
	     				 " from " + FTS_VIRTUAL_TABLE + " where " + KEY_STATUS + "=''";
		
		Cursor mCursor = mDb.rawQuery(query, null);
		// moveToFirst returns false on an empty result, which skips the do-while that would
		// otherwise read from before the first row.
		if (mCursor.moveToFirst()) 
		{
			do {
				Order order = new Order();
				OrderHeader orderHeader = getDetail(mCursor);
				order.setOrderHeader(orderHeader);
				// Detail lines are found by company, customer, ship-to and cart; the user id is
				// only copied onto each line.
				order.setOrderDetailList(getOrderDetails(orderHeader.getCompany(), orderHeader.getCustomer(), orderHeader.getShipto(),  orderHeader.getCartId(), orderHeader.getUserId()));
				// Deposits are matched on the same keys minus the user id.
				order.setDepositList(getDepositList(orderHeader.getCompany(),orderHeader.getCustomer(),orderHeader.getShipto(),
										  orderHeader.getCartId()));
				orderList.add(order);
	        } while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();;
		}
		return orderList;
	}
	
	/**
	 * Same assembly as getOrders, but limited to waiting orders that pass the MATCH plus exact
	 * cart and ship-to test used by singleOrderExists. The list is empty when nothing matches and
	 * holds more than one order if several rows share those keys.
	 */
	public ArrayList<Order> getSingleOrder(String company,String customerId, String shiptoId, String cartId, String userId) throws SQLException 
	{
		ArrayList<Order> orderList = new ArrayList<Order>();
	
		String	query = "SELECT docid as _id" + "," + KEY_STATUS + "," 
		    				+ KEY_USER + "," + KEY_CART + "," + KEY_CMP + "," 
     				+ KEY_CUST + "," + KEY_SHIP + "," + KEY_LOC + ","
     				+ KEY_TOTAL + "," + KEY_PONUM + "," + KEY_ORDERTYPE + "," 
     				+ KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2 + "," 
     				+ KEY_SPECIALNOTE + "," + KEY_SIGN + "," + KEY_TIME + "," + KEY_SNAME + "," + KEY_SADDR1
     				+ "," + KEY_SADDR2+ "," + KEY_SADDR3+ "," + KEY_SCITY+ "," + KEY_SSTATE+ "," + KEY_SZIP+ "," + KEY_SCOUNTRY
     				+ "," + KEY_OVERRIDESHIPTO
     				+ "," + KEY_BNAME+ "," + KEY_BADDR1+ "," + KEY_BADDR2+ "," + KEY_BADDR3+ "," + KEY_BCITY+ "," + KEY_BSTATE+ "," + KEY_BZIP
     				+ "," + KEY_BCOUNTRY + "," + KEY_BPHONE  + "," + KEY_BEMAIL 
     				+ "," + KEY_TAXID + "," + KEY_TAX + "," + KEY_INVOICENUMBER 
     				+ "," + KEY_CONTACTNAME+ "," + KEY_CONTACTPHONE+ "," + KEY_CONTACTEMAIL + "," + KEY_ORDNUM + ","
     				 + KEY_DISCOUNT + "," + KEY_DISCOUNTPCT + ","
     				+ KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERZIP + "," + KEY_CARDHOLDERADDR + "," + KEY_REQUESTSHIPDATE + 
     				 " from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH ?" + 
						" AND " + KEY_CART + "=?" + 
						" AND " + KEY_SHIP + "=? AND " + KEY_STATUS + "=''";
		// Every argument is trimmed before use, so a null argument throws a NullPointerException
		// before any query runs.
		String matchString = KEY_CMP + ":" + company.trim() + " " + KEY_CUST + ":" + customerId.trim()
						+ " " + KEY_USER + ":" + userId.trim();
		Cursor mCursor = mDb.rawQuery(query, new String[] {matchString, cartId.trim(), shiptoId.trim()});
		if (mCursor.moveToFirst()) 
		{
			do {
				Order order = new Order();
				OrderHeader orderHeader = getDetail(mCursor);
				order.setOrderHeader(orderHeader);
				order.setOrderDetailList(getOrderDetails(orderHeader.getCompany(), orderHeader.getCustomer(), orderHeader.getShipto(),  orderHeader.getCartId(), orderHeader.getUserId()));
				order.setDepositList(getDepositList(orderHeader.getCompany(),orderHeader.getCustomer(),orderHeader.getShipto(),
										  orderHeader.getCartId()));
				orderList.add(order);
	        } while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();;
		}
		return orderList;
	}
	
	
	/**
	 * Copies the header columns from the cursor's current row into a new OrderHeader; the caller
	 * positions the cursor, keeps ownership of it and closes it afterwards.
	 */
	public OrderHeader getDetail(Cursor mCursor)
	{
		OrderHeader orderHeader = new OrderHeader();
			
			orderHeader.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_STATUS)));
			orderHeader.setUserId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_USER)));
			orderHeader.setCartId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CART)));
			orderHeader.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
			orderHeader.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
			orderHeader.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SHIP)));
			orderHeader.setPoNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PONUM)));
			orderHeader.setOrderType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDERTYPE)));
			orderHeader.setComments(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENTS)));
			orderHeader.setComment1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENT1)));
			orderHeader.setComment2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENT2)));
			orderHeader.setSpecialNote(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SPECIALNOTE)));
			orderHeader.setSignature(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SIGN)));
			orderHeader.setShiptoName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SNAME)));
			orderHeader.setShiptoAddress1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SADDR1)));
			orderHeader.setShiptoAddress2(mCursor.getString(mCursor.getColumnIndex(KEY_SADDR2)));
			orderHeader.setShiptoAddress3(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SADDR3)));
			orderHeader.setShiptoCity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SCITY)));
			orderHeader.setShiptoState(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SSTATE)));
			orderHeader.setShiptoZip(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SZIP)));
			orderHeader.setShiptoCountry(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SCOUNTRY)));
			
			orderHeader.setBillToName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BNAME)));
			orderHeader.setBillToAddr1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BADDR1)));
			orderHeader.setBillToAddr2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BADDR2)));
			orderHeader.setBillToAddr3(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BADDR3)));
			orderHeader.setBillToCity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BCITY)));
			orderHeader.setBillToState(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BSTATE)));
			orderHeader.setBillToZip(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BZIP)));
			orderHeader.setBillToCountry(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BCOUNTRY)));
			orderHeader.setBillToPhone(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BPHONE)));
			orderHeader.setBillToEmail(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BEMAIL)));
			
			orderHeader.setTaxId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TAXID)));
			orderHeader.setTax(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TAX)));
			orderHeader.setInvoiceNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVOICENUMBER)));
				
			orderHeader.setOrderTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOTAL)));
			orderHeader.setLocation(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LOC)));
			orderHeader.setContactName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTACTNAME)));
			orderHeader.setContactPhone(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTACTPHONE)));
			orderHeader.setContactEmail(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTACTEMAIL)));
			orderHeader.setS2kOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDNUM)));
			orderHeader.setRequestedShipDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_REQUESTSHIPDATE)));
			orderHeader.setOvrrideShipTo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDESHIPTO)));
			// Source tag and current app version are not stored in the table; they are stamped
			// onto every header read here.
			orderHeader.setOrderSource("Android");
			orderHeader.setAppVersion(""+S2kUtility.getAppVersionName(mCtx));
			
			orderHeader.setDiscount(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
			// Read as a double while the other money fields are strings, matching submitOrder,
			// which binds this column with bindDouble.
			orderHeader.setDiscountPct(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_DISCOUNTPCT)));
			orderHeader.setCardHolderName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARDHOLDERNAME)));
			orderHeader.setCardHolderZip(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARDHOLDERZIP)));
			orderHeader.setCardHolderAddr(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARDHOLDERADDR)));
		  	   
		return orderHeader; 
	}
	
	/**
	 * Loads the detail lines of one cart in updateTime order, joining Department for the
	 * department name; because the join is a left outer join, lines with no matching department
	 * still appear with a null name.
	 */
	public ArrayList<OrderDetail> getOrderDetails(String company,String customerId, String shiptoId, String cartId, String userId) throws SQLException 
	{
		// A blank cart id stands for the default cart and is replaced by the literal
		// @S2kShoppingCart, the same substitute getDepositList uses.
		if(cartId.trim().equals(""))
			cartId = "@S2kShoppingCart";
		// The MATCH string comes from S2kUtility.getCartQueryString with empty strings as its
		// fourth and sixth arguments; the ship-to condition is added to the SQL text by
		// getShiptoQueryString rather than bound.
		String matchString = S2kUtility.getCartQueryString(company.trim(), customerId.trim(), shiptoId.trim(), "", cartId.trim(), "");
		ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		// Department is joined on company and its deptartment column, spelled as in that table;
		// shared names such as company and docid are qualified with OrderDetail so they come from
		// the detail row.
		String query = "SELECT OrderDetail.docid," + KEY_STATUS + "," + 
							    "OrderDetail.company,customer,shipto,department," +
							    "location,itemNumber,customerItem," +
								"uom,description1,description2," +
								"description3,price,linePrice," +
								"lineDiscount,priceCode,priceSource," +
								"cost,overridePrice,updateGuide," +
								"return,creditReason,fromSerial," +
								"toSerial,quantity,taxable," +
								"splitByLoc,cartId,generalComments," +
								"internalComments," + 
								"overridePriceFlag,orderNo," +
								"backOrdNo,lineNo,name" +
								" from OrderDetail" 
									+ " left outer join Department" +
									" on OrderDetail.company=Department.company and "
									+ "OrderDetail.department=Department.deptartment"
								+ " where OrderDetail MATCH ?" +
								 S2kUtility.getShiptoQueryString(shiptoId.trim()) + " order by updateTime";
		// Only the match string is bound; every other condition is already in the query text.
		Cursor mCursor = mDb.rawQuery(query, new String[] {matchString});
		if (mCursor.moveToFirst()) 
		{	
			do {
				 OrderDetail orderDetail = new OrderDetail();
				 orderDetail.setDocid(mCursor.getString(mCursor.getColumnIndexOrThrow("docid")));
				 orderDetail.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_STATUS)));
				 // The user id is not selected from the detail row; the caller's trimmed value is
				 // set on every line.
				 orderDetail.setUserId(userId.trim());
				 orderDetail.setCartId(mCursor.getString(mCursor.getColumnIndexOrThrow("cartId")));
				 orderDetail.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow("company")));
				 orderDetail.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow("customer")));
				 orderDetail.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow("shipto")));
				 orderDetail.setDepartment(mCursor.getString(mCursor.getColumnIndexOrThrow("department")));
				 orderDetail.setLocation(mCursor.getString(mCursor.getColumnIndexOrThrow("location")));
				 orderDetail.setItemNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("itemNumber")));
				 orderDetail.setCustomerItem(mCursor.getString(mCursor.getColumnIndexOrThrow("customerItem")));
				 orderDetail.setUom(mCursor.getString(mCursor.getColumnIndexOrThrow("uom")));
				 orderDetail.setDesc1(mCursor.getString(mCursor.getColumnIndexOrThrow("description1")));
				 orderDetail.setDesc2(mCursor.getString(mCursor.getColumnIndexOrThrow("description2")));
				 orderDetail.setDesc3(mCursor.getString(mCursor.getColumnIndexOrThrow("description3")));
				 orderDetail.setPrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow("price")));
				 orderDetail.setLinePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow("linePrice")));
				 orderDetail.setLineDiscount(mCursor.getDouble(mCursor.getColumnIndexOrThrow("lineDiscount")));
				 orderDetail.setOverridePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow("overridePrice")));
				 orderDetail.setCost(mCursor.getDouble(mCursor.getColumnIndexOrThrow("cost")));
				 orderDetail.setQuantity(mCursor.getString(mCursor.getColumnIndexOrThrow("quantity")));
				 orderDetail.setUpdateGuide(mCursor.getString(mCursor.getColumnIndexOrThrow("updateGuide")));
				 orderDetail.setAllowReturn(mCursor.getString(mCursor.getColumnIndexOrThrow("return")));
				 orderDetail.setCreditReasonCode(mCursor.getString(mCursor.getColumnIndexOrThrow("creditReason")));
				 orderDetail.setFromSerialNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("fromSerial")));
				 orderDetail.setToSerialNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("toSerial")));
				 orderDetail.setTaxable(mCursor.getString(mCursor.getColumnIndexOrThrow("taxable")));
				 orderDetail.setSplitByLoc(mCursor.getString(mCursor.getColumnIndexOrThrow("splitByLoc")));
				 orderDetail.setDepartmentName(mCursor.getString(mCursor.getColumnIndexOrThrow("name")));
				 orderDetail.setGeneralComments(mCursor.getString(mCursor.getColumnIndexOrThrow("generalComments")));
				 orderDetail.setInternalComments(mCursor.getString(mCursor.getColumnIndexOrThrow("internalComments")));
				 // The flag is stored as text: a trimmed Y in either case sets true, and any other
				 // text, such as N or blank, sets false.
				 if(mCursor.getString(mCursor.getColumnIndexOrThrow("overridePriceFlag")).trim().equalsIgnoreCase("Y"))
					 orderDetail.setOverridePriceFlag(true);
				 else
					 orderDetail.setOverridePriceFlag(false);
				 orderDetail.setOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow("orderNo")));
				 orderDetail.setBackOrdNo(mCursor.getString(mCursor.getColumnIndexOrThrow("backOrdNo")));
				 orderDetail.setLineNo(mCursor.getString(mCursor.getColumnIndexOrThrow("lineNo")));
				 orderDetail.setPriceCode(mCursor.getString(mCursor.getColumnIndexOrThrow("priceCode")));
				 orderDetail.setPriceSource(mCursor.getString(mCursor.getColumnIndexOrThrow("priceSource")));
				 orderDetailList.add(orderDetail);
	        } while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();;
		}
		return orderDetailList;
	}

	/**
	 * Loads the payments recorded for one cart by exact match on company, customer, ship-to and
	 * cart, with no user filter.
	 */
	public ArrayList<Deposit> getDepositList(String company,String customerId, String shiptoId, String cartId) {
		ArrayList<Deposit> depositList = new ArrayList<Deposit>();
		// The reference column is spelled refernceNo in the Deposit table and is read under that
		// name below.
		String query = "SELECT company,customer,shipto," +
							    "status,cart,paymentType,tenderAmt," +
								"checkNumber,cardType," +
								"cardNumber,expDate,cvv," +
								"offlineProcess,refernceNo" +
								" from Deposit" + 
								" where company=? and customer=? and shipto=? and cart=?";
		Log.v(LOG_TAG,query);
		// String.valueOf turns a null argument into the text null, so a missing key searches for
		// that text instead of throwing. A blank cart maps to @S2kShoppingCart, matching
		// getOrderDetails, while a non-blank cart is bound untrimmed.
		Cursor mCursor = mDb.rawQuery(query, new String[] {String.valueOf(company), String.valueOf(customerId),
								String.valueOf(shiptoId), (cartId.trim().equals("")?"@S2kShoppingCart":cartId)});	
		if (mCursor.moveToFirst()) 
		{	
			do {
				 Deposit deposit = new Deposit();
				 deposit.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow("company")));
				 deposit.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow("customer")));
				 deposit.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow("shipto")));
				 deposit.setCartId(mCursor.getString(mCursor.getColumnIndexOrThrow("cart")));
				 deposit.setPaymentType(mCursor.getString(mCursor.getColumnIndexOrThrow("paymentType")));
				 deposit.setTenderAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow("tenderAmt")));
				 deposit.setCheckNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("checkNumber")));
				 deposit.setCardType(mCursor.getString(mCursor.getColumnIndexOrThrow("cardType")));
				 deposit.setCardNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("cardNumber")));
				 deposit.setExpDate(mCursor.getString(mCursor.getColumnIndexOrThrow("expDate")));
				 deposit.setRefNumber(mCursor.getString(mCursor.getColumnIndexOrThrow("refernceNo")));
				 deposit.setCvv(mCursor.getString(mCursor.getColumnIndexOrThrow("cvv")));
				 deposit.setOfflineProcess(mCursor.getString(mCursor.getColumnIndexOrThrow("offlineProcess")));
				 depositList.add(deposit);
	        } while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();;
		}
		return depositList;

	}


	/**
	 * Returns an open cursor, already moved to its first row, over one user's orders for display;
	 * the caller must close it. Before querying it deletes every quote row for all users, so
	 * quotes never appear in the result.
	 */
	public Cursor getOrderHistory(String userId, int historyDays,
			String company, String customerId, String date) throws SQLException 
	{
		deleteQuoteOrder();
		// Cutoff stamp in the same pattern submitOrder uses for generated cart ids, so comparing
		// cart ids as strings with this cutoff keeps orders created within historyDays.
		String currentTime = getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ",historyDays);
		String selectionData = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(currentTime);
		// Arguments are added in the order their placeholders appear: cutoff, user, then the
		// optional company and customer, then the optional date; reordering the blocks below would
		// bind values to the wrong columns.
		selectionArgs.add(String.valueOf(userId));
		// A null customer id drops both the company and the customer filter.
		if(customerId != null) {
			selectionData = selectionData + " and " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=?" +
	        			" and " + FTS_VIRTUAL_TABLE + "." + KEY_CUST + "=?";
			selectionArgs.add(String.valueOf(company));
			selectionArgs.add(customerId);
		}
		// date must not be null; an empty or blank value skips the date filter.
		if(!date.trim().isEmpty()) {
			selectionData = selectionData + " and " + FTS_VIRTUAL_TABLE + "." + KEY_DATE + "=?";
			selectionArgs.add(date);
		}
		// Columns are qualified with the table name and aliased so the cursor exposes _id, status,
		// cartId, company, customer and shipto under those names. A non-empty invoice number gets
		// an Invoice No - prefix, and storeId is a dash plus the ship-to, so ship-to 12 gives -12,
		// or empty when the ship-to is empty.
		String query = "SELECT " + FTS_VIRTUAL_TABLE + ".docid as _id," +
    			FTS_VIRTUAL_TABLE + "." + KEY_STATUS + " as status," + 
    			KEY_LOC + "," + KEY_TIME + "," + KEY_STIME + "," + KEY_TOTAL + "," + KEY_USER + "," +  
    			KEY_PONUM + "," + KEY_ORDNUM + "," + KEY_ORDERTYPE + "," + 
    			KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," + KEY_CONTACTEMAIL + "," + KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2 + "," + KEY_SPECIALNOTE + "," + KEY_SIGN + "," + 
    			FTS_VIRTUAL_TABLE + "." + KEY_CART + " as cartId, " +
    			FTS_VIRTUAL_TABLE + "." + KEY_CMP + " as company, " + 
    			FTS_VIRTUAL_TABLE + "." + KEY_CUST + " as customer, " + 
    			FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " as shipto, " +
    			KEY_SNAME + "," + 
    			KEY_SADDR1 + "," + 
    			KEY_SADDR2 + "," + 
    			KEY_SADDR3 + "," + 
    			KEY_SCITY + "," + 
    			KEY_SSTATE + "," + 
    			KEY_SZIP + "," + 
    			KEY_SCOUNTRY + "," + 
    			KEY_OVERRIDESHIPTO + "," + 
    			KEY_BNAME + "," + 
    			KEY_BADDR1 + "," + 
    			KEY_BADDR2 + "," + 
    			KEY_BADDR3 + "," + 
    			KEY_BCITY + "," + 
    			KEY_BSTATE + "," + 
    			KEY_BZIP + "," + 
    			KEY_BCOUNTRY + "," + 
    			KEY_BPHONE + "," + 
    			KEY_BEMAIL + "," + 
    			KEY_TAXID + "," +
    			KEY_TAX + "," + 
    			KEY_REQUESTSHIPDATE + "," +
    			KEY_DISCOUNT + "," + 
    			KEY_DISCOUNTPCT + "," + 
    			KEY_CARDHOLDERNAME + "," +
				KEY_CARDHOLDERZIP + "," +
				KEY_CARDHOLDERADDR + "," +
				"(case when " + FTS_VIRTUAL_TABLE + "." + KEY_INVOICENUMBER + " = '' then '' else 'Invoice No" + " - ' || " + FTS_VIRTUAL_TABLE + "." + KEY_INVOICENUMBER + " end) as " + KEY_INVOICENUMBER + "," +
				"(case when " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " = '' then '' else '-'" + " || " +  FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " end) as storeId " +
				" from " + FTS_VIRTUAL_TABLE + 
    			" where (" + FTS_VIRTUAL_TABLE + "." + KEY_STATUS + "='' or " + KEY_CART + ">=?) and " +                            
    			KEY_USER + "=?" + selectionData + 
    			" order by " + KEY_CART + " desc";
		Log.v(LOG_TAG, query);
		// Waiting orders (status '') appear at any age; all others only when their cart id is at
		// or after the cutoff. Sorting by cart id descending lists the newest generated ids first.
		Cursor mCursor = mDb.rawQuery(query, selectionArgs.toArray(new String[0]));
		// The result of moveToFirst is ignored, so on an empty result the cursor stays before the
		// first row with a count of zero.
		if (mCursor != null) 
		{
				mCursor.moveToFirst();
		}
		return mCursor; 
	}
	
	/**
	 * Removes synced ('P') orders whose cart id sorts before the cutoff, along with their detail
	 * lines; their deposit rows are left in place.
	 */
	public void deleteOrderHistory(String userId, int historyDays) throws SQLException 
	{
		String currentTime = getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ",historyDays);
		// Details go first because their subquery reads the header rows; deleting headers first
		// would leave the subquery empty and the lines behind.
		String deleteDetails = "DELETE from OrderDetail" + 
    								" where cartId in (" + "SELECT cartId from " + FTS_VIRTUAL_TABLE +
    								" where cartId<'" + currentTime + "' and status= 'P')";
		Log.v(LOG_TAG, deleteDetails);
	    mDb.execSQL(deleteDetails);
	    
	    String deleteHeaders = "DELETE from " + FTS_VIRTUAL_TABLE + 
											" where cartId<'" + currentTime + "' and status= 'P'";
	    Log.v(LOG_TAG, deleteHeaders);
	    mDb.execSQL(deleteHeaders);
	}
	
	/**
	 * Marks each listed header as synced: status becomes P, the order number from the header
	 * object is stored, and the sync time is set to one display-format stamp shared by the whole
	 * batch.
	 */
	public void theEnd(ArrayList<OrderHeader> headerList) 
	{
		String timeStamp = getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");
		for(OrderHeader orderHeader: headerList)
		{
			ContentValues args = new ContentValues();
			args.put(KEY_STATUS, "P");
			// getS2kOrderNo must not return null because its value is trimmed.
			args.put(KEY_ORDNUM, orderHeader.getS2kOrderNo().trim());
			args.put(KEY_STIME, timeStamp);
			// Rows are matched on company, customer, ship-to and cart; the user id is not part of
			// the match.
			mDb.update(FTS_VIRTUAL_TABLE, args, KEY_CMP + "=? and " + KEY_CUST + "=? and " + KEY_SHIP 
	                   + "=? and " + KEY_CART + "=?", 
	    		   new String[]{ orderHeader.getCompany(),orderHeader.getCustomer(),orderHeader.getShipto(),orderHeader.getCartId()});
			
			// Clears the stored card data of the synced order
			String updateDeposit = "UPDATE Deposit set cardNumber=''," +
									"cvv=''" + " where company=? and customer=?" +
									" and shipto=? and cart=?";
			Log.v(LOG_TAG,"query "+updateDeposit);
			// Uses the same four keys as the header update, so the deposits blanked are those of
			// the order just marked.
			mDb.execSQL(updateDeposit, new Object[]{ orderHeader.getCompany(),orderHeader.getCustomer(),
									orderHeader.getShipto(),orderHeader.getCartId()});
		}
	}
	
	/**
	 * Writes one header inside a transaction and returns the cart id used, or '' if anything
	 * fails, in which case nothing is kept. A null or blank cartId becomes the current time in
	 * yyyyMMdd.HH:mm:ss.SSSZ form, which history queries later compare as the order's age.
	 */
	public String submitOrder(OrderHeader orderHeader, String cartId, boolean quoteFlag)
	{
	    // Display-format creation time, stored in the timeStamp column.
	    String timeStamp = getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa"); 
	    if(cartId == null)
	    	cartId ="";
	    if(cartId.trim().equals(""))
	    	cartId = getCurrentTime("yyyyMMdd.HH:mm:ss.SSSZ");
	    try{
	    		 mDb.beginTransaction(); 
	    		 // The full-text table does not enforce a unique user and cart, so any earlier row
	    		 // for this user and cart is removed before the new one is written.
	    		 mDb.delete(FTS_VIRTUAL_TABLE, KEY_USER + "=? and " + KEY_CART + "=?",
	    				 new String[]{orderHeader.getUserId().trim(), cartId.trim()});
	    		 // Fifty-two columns and fifty-two placeholders; each bind index below follows
	    		 // this column order, so a new column has to be added in both places at the same
	    		 // position.
	    		 String sql = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE +
			    		"(" + KEY_STATUS + "," + KEY_USER + "," + KEY_CART + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_TOTAL 
			    		+ "," + KEY_PONUM  + "," + KEY_COMMENTS  + "," + KEY_COMMENT1
			    		+ "," + KEY_COMMENT2  + "," + KEY_SPECIALNOTE + "," + KEY_SIGN 
			    		 + "," + KEY_TIME + "," + KEY_STIME + "," + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + ","
			    		+ KEY_SCITY + "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY + "," + 		
			    		KEY_TAX + "," + KEY_INVOICENUMBER + "," + KEY_DISCOUNT + "," + 
			    		KEY_SUBTOTAL + "," + 
			    		KEY_LOC + "," + KEY_ORDERTYPE + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE 
			    		+ "," + KEY_CONTACTEMAIL
			    		+ "," + KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + "," + KEY_BADDR3
			    		+ "," + KEY_BCITY + "," + KEY_BSTATE + "," + KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + "," + KEY_BEMAIL + "," + KEY_ORDNUM
			    		+ "," + KEY_DATE + "," + KEY_REQUESTSHIPDATE + "," + KEY_OVERRIDESHIPTO + "," + KEY_DISCOUNTPCT + "," + KEY_TAXID + "," +
			    		KEY_CARDHOLDERNAME + "," +
						KEY_CARDHOLDERZIP + "," +
						KEY_CARDHOLDERADDR + "," + KEY_SEARCH
			    		+ ")" + 
			    		" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			    		
			    		 SQLiteStatement insert = mDb.compileStatement(sql);
			    		 // Quotes get status Q, which deleteQuoteOrder removes; other orders get
			    		 // '', which marks them as waiting to sync.
			    		 if(quoteFlag)
			    			 insert.bindString(1, "Q");
			    		 else
			    			 insert.bindString(1, "");
			    		 // Each value bound here must not be null: trim throws on null, and
			    		 // bindString throws IllegalArgumentException for a null value; either way
			    		 // the catch below returns ''.
			    		 insert.bindString(2, orderHeader.getUserId().trim());
			    		 insert.bindString(3, cartId.trim());
			    		 insert.bindString(4, orderHeader.getCompany().trim());
			    		 insert.bindString(5, orderHeader.getCustomer().trim());
			    		 insert.bindString(6, orderHeader.getShipto().trim());
			    		 insert.bindString(7, orderHeader.getOrderTotal().trim());
			    		 insert.bindString(8, orderHeader.getPoNumber().trim());
			    		 insert.bindString(9, orderHeader.getComments().trim());
			    		 insert.bindString(10, orderHeader.getComment1().trim());
			    		 insert.bindString(11, orderHeader.getComment2().trim());
			    		 insert.bindString(12, orderHeader.getSpecialNote().trim());
			    		 insert.bindString(13, orderHeader.getSignature().trim());
			    		 insert.bindString(14, timeStamp.trim());
			    		 // The sync time stays empty until theEnd fills it.
			    		 insert.bindString(15, ""); 
			    		 insert.bindString(16, orderHeader.getShiptoName().trim());
			    		 insert.bindString(17, orderHeader.getShiptoAddress1().trim());
			    		 insert.bindString(18, orderHeader.getShiptoAddress2().trim());
			    		 insert.bindString(19, orderHeader.getShiptoAddress3().trim());
			    		 insert.bindString(20, orderHeader.getShiptoCity().trim());
			    		 insert.bindString(21, orderHeader.getShiptoState().trim());
			    		 insert.bindString(22, orderHeader.getShiptoZip().trim());
			    		 insert.bindString(23, orderHeader.getShiptoCountry().trim());
			    		 //TAX
			    		 insert.bindString(24, orderHeader.getTax().trim());
			    		 insert.bindString(25, orderHeader.getInvoiceNumber());
			    		 //DISCOUNT
			    		 insert.bindString(26, orderHeader.getDiscount().trim());
			    		 insert.bindString(27, orderHeader.getSubTotal().trim()); 
			    		 //LOCATION
			    		 insert.bindString(28, orderHeader.getLocation().trim());
			    		 insert.bindString(29, orderHeader.getOrderType().trim());
			    		 insert.bindString(30, orderHeader.getContactName().trim());
			    		 insert.bindString(31, orderHeader.getContactPhone().trim());
			    		 insert.bindString(32, orderHeader.getContactEmail().trim());
			    		 insert.bindString(33, orderHeader.getBillToName());
			    		 insert.bindString(34, orderHeader.getBillToAddr1());
			    		 insert.bindString(35, orderHeader.getBillToAddr2());
			    		 insert.bindString(36, orderHeader.getBillToAddr3());
			    		 insert.bindString(37, orderHeader.getBillToCity());
			    		 insert.bindString(38, orderHeader.getBillToState());
			    		 insert.bindString(39, orderHeader.getBillToZip());
			    		 insert.bindString(40, orderHeader.getBillToCountry());
			    		 insert.bindString(41, orderHeader.getBillToPhone());
			    		 insert.bindString(42, orderHeader.getBillToEmail());
			    		 insert.bindString(43, orderHeader.getS2kOrderNo());
			    		 // The date column is derived from the cart id in yyyyMMdd form;
			    		 // getOrderHeaderForDate and the history date filter compare against it.
			    		 insert.bindString(44, S2kUtility.convertDateWithFormat(cartId,"yyyyMMdd"));
			    		 insert.bindString(45, orderHeader.getRequestedShipDate());
			    		 insert.bindString(46, orderHeader.getOvrrideShipTo());
			    		 insert.bindDouble(47, orderHeader.getDiscountPct());
			    		 insert.bindString(48, orderHeader.getTaxId());
			    		 insert.bindString(49, orderHeader.getCardHolderName());
			    		 insert.bindString(50, orderHeader.getCardHolderZip());
			    		 insert.bindString(51, orderHeader.getCardHolderAddr());
			    		 // The search column is left empty.
			    		 insert.bindString(52, "");
			    		 insert.execute();
			    		 insert.close();
			        // Marks the transaction for commit; an exception skips this, so endTransaction
			        // then rolls back the delete and the insert together.
			        mDb.setTransactionSuccessful();
	    	} 
	    	catch (Exception e) 
	    	{
	    		Log.w(LOG_TAG, e);
	    		cartId = "";
	    		return cartId;
	    	} 
	    	finally 
	    	{
	    		// Runs even after the return in the catch block, so the transaction is always
	    		// ended.
	    		mDb.endTransaction();
	    	}
	    
	    return cartId;
	}
	
	/**
	 * Uses the US locale, so day and month names and digits don't change with the device language.
	 */
	private String getCurrentTime(String format){
		DateFormat dateFormat = new SimpleDateFormat(format,Locale.US);
		String todaysDate = dateFormat.format(System.currentTimeMillis());
		return todaysDate;
	}
	
	private String getHistoryTime(String format, int historyDays){
	// Long literals keep the product in 64 bits: 30 days gives 30*24*60*60*1000 = 2,592,000,000
	// ms, above the int limit of 2,147,483,647. For 7 days the cutoff lies 604,800,000 ms before
	// now.
	long historyTime = historyDays * 24L * 60L * 60L * 1000L;
	DateFormat dateFormat = new SimpleDateFormat(format,Locale.US);
	String todaysDate = dateFormat.format(System.currentTimeMillis() - historyTime);
	return todaysDate;
}
	/**
	 * Reads the header matching all five keys exactly, with no status filter. If several rows
	 * match, the last one read overwrites earlier values; with no match an empty OrderHeader is
	 * returned rather than null. Unlike getDetail it also fills the order date and the subtotal.
	 */
	public OrderHeader getOrder(String company, String customerId,String shiptoId,
			String cartId, String userId) throws SQLException {
		OrderHeader orderHeader = new OrderHeader();
		String	query = "SELECT " + 
			 				KEY_STATUS + "," + 
		    				KEY_USER + "," + 
		    				KEY_CART + "," +  
		    				KEY_CMP + "," + 
		     				KEY_CUST + "," + 
		    				KEY_SHIP + "," + 
		     				KEY_TOTAL + "," + 
		     				KEY_TIME + "," + 
		     				KEY_PONUM + "," + 
		     				KEY_CONTACTNAME + ","+ 
		     				KEY_CONTACTPHONE + ","+ 
		     				KEY_CONTACTEMAIL + ","+ 
		     				KEY_COMMENTS + ","+ 
		     				KEY_COMMENT1 + ","+ 
		     				KEY_COMMENT2 + ","+ 
		     				KEY_SPECIALNOTE + ", "+ 
		     				KEY_SIGN + ","+ 
		     				KEY_ORDNUM + ","+ 
		     				KEY_SNAME + ","+ 
		     				KEY_SADDR1 + ","+ 
		     				KEY_SADDR2 + ","+ 
		     				KEY_SADDR3 + ","+ 
		     				KEY_SCITY + ","+ 
		     				KEY_SSTATE + ","+ 
		     				KEY_SZIP + ","+ 
		     				KEY_SCOUNTRY + ","+ 
		     				KEY_BNAME + ","+ 
		     				KEY_BADDR1 + ","+ 
		     				KEY_BADDR2 + ","+ 
		     				KEY_BADDR3 + ","+ 
		     				KEY_BCITY + ","+ 
		     				KEY_BSTATE + ","+ 
		     				KEY_BZIP + ","+ 
		     				KEY_BCOUNTRY + ","+ 
		     				KEY_BPHONE + ","+ 
		     				KEY_BEMAIL + ","+  
		     				KEY_TAXID + ","+ 
		     				KEY_TAX + "," + KEY_INVOICENUMBER + "," +
		     				KEY_DISCOUNT + ","+ 
		     				KEY_DISCOUNTPCT + ","+  
		     				KEY_SUBTOTAL + ","+ 
		     				KEY_ORDERTYPE + ","+
		     				KEY_REQUESTSHIPDATE+
		    				" from " + FTS_VIRTUAL_TABLE + 
		    				" where " + 

						KEY_CMP + "=? and " +
						KEY_CUST + "=?"
						+ " and " + KEY_SHIP + "=? and " + KEY_CART + "=? and " +
						KEY_USER + "=?";
		
		// All keys are trimmed, so a null argument throws before the query runs.
		Cursor mCursor = mDb.rawQuery(query, new String[] {company.trim(), customerId.trim(), shiptoId.trim(),
						cartId.trim(), userId.trim()});
		if (mCursor.moveToFirst()) 
		{
			do {
				
				orderHeader.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_STATUS)));
				orderHeader.setUserId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_USER)));
				orderHeader.setCartId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CART)));
				orderHeader.setOrderDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TIME)));
				orderHeader.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
				orderHeader.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
				orderHeader.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SHIP)));
				orderHeader.setOrderTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOTAL)));
				orderHeader.setPoNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PONUM)));
				orderHeader.setContactName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTACTNAME)));
				orderHeader.setContactPhone(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTACTPHONE)));
				orderHeader.setContactEmail(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CONTACTEMAIL)));
				orderHeader.setComments(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENTS)));
				orderHeader.setComment1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENT1)));
				orderHeader.setComment2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMMENT2)));
				orderHeader.setSpecialNote(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SPECIALNOTE)));
				orderHeader.setSignature(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SIGN)));
				orderHeader.setS2kOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDNUM)));
				orderHeader.setShiptoName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SNAME)));
				orderHeader.setShiptoAddress1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SADDR1)));
				orderHeader.setShiptoAddress2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SADDR2)));
				orderHeader.setShiptoAddress3(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SADDR3)));
				orderHeader.setShiptoCity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SCITY)));
				orderHeader.setShiptoState(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SSTATE)));
				orderHeader.setShiptoZip(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SZIP)));
				orderHeader.setShiptoCountry(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SCOUNTRY)));
				orderHeader.setBillToName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BNAME)));
				orderHeader.setBillToAddr1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BADDR1)));
				orderHeader.setBillToAddr2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BADDR2)));
				orderHeader.setBillToAddr3(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BADDR3)));
				orderHeader.setBillToCity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BCITY)));
				orderHeader.setBillToState(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BSTATE)));
				orderHeader.setBillToZip(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BZIP)));
				orderHeader.setBillToCountry(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BCOUNTRY)));
				orderHeader.setBillToPhone(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BPHONE)));
				orderHeader.setBillToEmail(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BEMAIL)));
				orderHeader.setTaxId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TAXID)));
				orderHeader.setTax(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TAX)));
				orderHeader.setInvoiceNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVOICENUMBER)));
				orderHeader.setDiscount(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DISCOUNT)));
				orderHeader.setDiscountPct(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_DISCOUNTPCT)));
				orderHeader.setSubTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SUBTOTAL)));
				orderHeader.setOrderType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDERTYPE)));
				orderHeader.setRequestedShipDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_REQUESTSHIPDATE)));
	        } while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return orderHeader;
	}

	/**
	 * Lists one user's headers whose date column equals dailySummaryDate and whose cart id falls
	 * within historyDays, of any status; only the columns a summary line needs are set.
	 */
	public ArrayList<OrderHeader> getOrderHeaderForDate(String dailySummaryDate,
			String userId, int historyDays) {
		ArrayList<OrderHeader> list = new ArrayList<OrderHeader>();
		String currentTime = getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ",historyDays);
		String query = "SELECT " + KEY_SNAME + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_CART + "," +  
		 KEY_ORDERTYPE + "," + KEY_TOTAL + "," + KEY_ORDNUM + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " +
		 KEY_USER + "=? AND " + KEY_CART + ">=? AND " + KEY_DATE + "=?";
		Cursor mCursor = mDb.rawQuery(query, new String[] {String.valueOf(userId), currentTime, String.valueOf(dailySummaryDate)});
		// The count check guards the do-while, so an empty result returns an empty list.
		if(mCursor != null && mCursor.getCount() > 0){
			mCursor.moveToFirst();
			do
			{
				OrderHeader orderHeader = new OrderHeader();
				orderHeader.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
				orderHeader.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
				orderHeader.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SHIP)));
				orderHeader.setCartId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CART)));
				orderHeader.setOrderType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDERTYPE)));
				orderHeader.setS2kOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDNUM)));
				orderHeader.setShiptoName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SNAME)));
				orderHeader.setOrderTotal(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOTAL)));
				list.add(orderHeader); 
			} while(mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		return list;
	}
	
	/**
	 * Removes every quote row for all users; getOrderHistory calls it before each query.
	 */
	private void deleteQuoteOrder(){
		String query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_STATUS + "=" + "'Q'";
		mDb.execSQL(query);
	}
	
	/**
	 * Puts an order back to waiting: status and sync time are cleared on rows matching company,
	 * customer, ship-to and cart, so getOrders picks it up again, while the order number set by
	 * theEnd stays.
	 */
	public void resetSyncStatus(OrderHeader orderHeader){
		String query = "UPDATE " + FTS_VIRTUAL_TABLE + " SET "+ KEY_STATUS+
				"='', "+ KEY_STIME+"=''" + " WHERE " + KEY_CMP + "=?" + " and " + KEY_CUST +
				"=?" + " and " + KEY_SHIP + "=?" + 
				" and " + KEY_CART + "=?";
		mDb.execSQL(query, new Object[]{ orderHeader.getCompany(), orderHeader.getCustomer(),
				orderHeader.getShipto(), orderHeader.getCartId()});
	}
}
