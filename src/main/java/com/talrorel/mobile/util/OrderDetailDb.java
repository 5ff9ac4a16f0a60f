/*
 * Keeps the app's shopping-cart order lines in a SQLite FTS4 virtual table and runs every cart
 * operation against it: creating and upgrading the table, adding or replacing a line, reading
 * lines back into OrderDetail objects, repricing from server JSON or from a local list, totalling
 * the order with discount and tax, and reducing Inventory stock after an order. Most queries scope
 * rows by an FTS MATCH string built by S2kUtility.getCartQueryString, plus a shipto condition and
 * a return-flag filter chosen by returnMode. open() must run before any other instance method,
 * because it sets mDb, and close() releases the helper afterwards. Several writers clear the
 * stored tax amount or call S2kUtility.setSummaryInfo. The Department, Inventory and TaxRate
 * tables are read or updated through the same connection.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ItemInfo;
import com.talrorel.mobile.objects.OrderByLocation;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.SummaryInfo;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailDb {

	private static final String LOG_TAG = "OrderDetailDb";

	/**
	 * Column-name constants shared by every query here; apart from KEY_ROWID, each matches a
	 * column declared in DATABASE_CREATE. KEY_ROWID is used only by updatePrice, where SQLite
	 * treats rowid in an FTS table as an alias of docid.
	 */
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIP = "shipto";
	public static final String KEY_DEPT = "department";
	public static final String KEY_LOC = "location";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_CITEM = "customerItem";
	public static final String KEY_UOM = "uom";
	public static final String KEY_UOMCNV = "uomCnv";
	public static final String KEY_UMDESC = "uomDesc";
	public static final String KEY_DESC1 = "description1";
	public static final String KEY_DESC2 = "description2";
	public static final String KEY_DESC3 = "description3";
	public static final String KEY_PRICE = "price";
	public static final String KEY_LINEPRICE = "linePrice";
	public static final String KEY_LINEDISCOUNT = "lineDiscount";
	public static final String KEY_COST = "cost";
	public static final String KEY_PRICECODE = "priceCode";
	public static final String KEY_PRICESOURCE = "priceSource";
	public static final String KEY_OPRICE = "overridePrice";
	public static final String KEY_UGUIDE = "updateGuide";
	public static final String KEY_QTY = "quantity";
	public static final String KEY_CART = "cartId";
	public static final String KEY_TAXABLE = "taxable";
	public static final String KEY_MISC = "miscellaneous";
	/**
	 * Return lines carry 'Y' here; every mode-aware query keeps only 'Y' rows when returnMode is
	 * on and only non-'Y' rows otherwise.
	 */
	public static final String KEY_RETURN = "return";
	public static final String KEY_FROMSERIAL = "fromSerial";
	public static final String KEY_TOSERIAL = "toSerial";
	public static final String KEY_CREDITREASON = "creditReason";

	/**
	 * JSON list of OrderByLocation entries; getOrderSummary parses it to price each location's
	 * quantity separately, and treats an empty value as one location holding the whole line
	 * quantity.
	 */
	public static final String KEY_SPLITBYLOC = "splitByLoc";
	/**
	 * Filled by addToCart with the customer item, or else the item number, followed by desc1 and
	 * desc2; getItems restricts its free-text search to this column.
	 */
	public static final String KEY_SEARCH = "searchData";
	/**
	 * addToCart stores System.currentTimeMillis() here as text; getItems compares it as a string
	 * against quickOrderTimeStamp and sorts by it.
	 */
	public static final String KEY_TIMESTAMP = "updateTime";

	public static final String KEY_GENERALCOMMENTS = "generalComments";
	public static final String KEY_INTERNALCOMMENTS = "internalComments";

	public static final String KEY_WEIGHTTYPE = "weightType";
	public static final String KEY_STDUOM = "stdUom";
	public static final String KEY_STDWEIGHT = "stdWeight";
	public static final String KEY_UNITPRICE = "unitPrice";

	public static final String KEY_OVERRIDEPRICEFLAG = "overridePriceFlag";
	public static final String KEY_ORDERNUMBER = "orderNo";
	public static final String KEY_BACKORDNUMBER = "backOrdNo";
	public static final String KEY_LINENUMBER = "lineNo";

	public static final String KEY_SELECTEDCNVFACTOR = "selectedCnvFactor";

	public static final String KEY_SMALLIMAGE = "smallImage";
	public static final String KEY_LARGEIMAGE = "largeImage";
	public static final String KEY_PROMOEXPDATE = "promoExpDate";
	public static final String KEY_QTYUPDATETIME = "qtyUpdateTime";
	
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String KEY_NEWITEMEXPDATE = "newItemExpDate";

	/**
	 * Table name used in FROM clauses and as the left side of the FTS MATCH operator, which
	 * searches every column of the table.
	 */
	public static final String FTS_VIRTUAL_TABLE = "OrderDetail";
	/**
	 * The column order here matters: addToCart names columns explicitly, but onUpgrade copies old
	 * rows by position with SELECT *, so new columns must be added at the end.
	 */
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE OrderDetail USING fts4(status,company,customer,shipto,"
			+ "department,location,itemNumber,customerItem,uom,uomCnv,uomDesc,description1,description2,description3,price,"
			+ "linePrice,lineDiscount,priceCode,priceSource,cost,overridePrice,updateGuide,quantity,cartId,taxable,miscellaneous,"
			+ "return,fromSerial,toSerial,creditReason,splitByLoc,searchData,updateTime,generalComments,internalComments,"
			+ "weightType,stdUom,stdWeight,unitPrice,overridePriceFlag,orderNo,backOrdNo,lineNo,selectedCnvFactor,smallImage,"
			+ "largeImage,promoExpDate,qtyUpdateTime,extra1,extra2,extra3,newItemExpDate UNIQUE (company,customer,shipto,department,itemNumber));";

	private final Context mCtx;
	/**
	 * Read once in the constructor, so a change to return mode in preferences only takes effect on
	 * a new OrderDetailDb instance.
	 */
	private boolean returnMode;
	/**
	 * True only when the MultipleUOM string resource equals "True", ignoring case;
	 * offlineCartReprice then narrows each update to a single docid.
	 */
	private boolean allowMultipleUom;
	/**
	 * Formats to two decimals with HALF_UP rounding and US symbols, so the output always uses '.'
	 * and Double.valueOf can parse it back; for example 2 * 4.999 = 9.998 becomes "10.00", which
	 * parses to 10.0.
	 */
	private final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences = null;
	/**
	 * Captured once at construction; getItems uses it as the lower bound on updateTime when
	 * department totals are not shown.
	 */
	private String quickOrderTimeStamp = "";

	/**
	 * Loads preference-driven settings once and fixes the rounding mode of df before any total is
	 * computed; no database access happens until open().
	 */
	public OrderDetailDb(Context ctx) {
		mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
		quickOrderTimeStamp = myPreferences.getQuickOrderTimeStamp();
		df.setRoundingMode(RoundingMode.HALF_UP);
		returnMode = myPreferences.isReturnMode();
		allowMultipleUom = ctx.getResources().getString(R.string.MultipleUOM).equalsIgnoreCase("True");

	}

	/**
	 * Static and given the database directly, so it needs no open instance; onUpgrade also calls
	 * it to rebuild the table.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);

	}

	/**
	 * Only an upgrade from version 6 changes anything; for any other oldVersion the existing table
	 * is left as it is.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// The steps run in a fixed order: rename the old table, create the new one, copy every old
		// row by position, then drop the old copy. The extra '' fills the one column the new table
		// has beyond the old row's columns, and lands in the last column, newItemExpDate.
		if (oldVersion == 6) {
			db.execSQL("ALTER TABLE OrderDetail RENAME TO OrderDetail_Temp");
			onCreate(db);
			db.execSQL("INSERT INTO OrderDetail SELECT OrderDetail_Temp.*,'' from OrderDetail_Temp");
			db.execSQL("DROP TABLE IF EXISTS OrderDetail_Temp");
		}

	}

	/**
	 * Each call builds a new helper and takes a writable database, then returns this so a call can
	 * be chained onto the constructor.
	 */
	public OrderDetailDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * The null check lets close() be called even if open() never ran.
	 */
	public void close() {
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * Removes every row for every company, customer and cart, not just the current account;
	 * returns false when the table was already empty, because delete() then reports 0 rows.
	 */
	public boolean deleteAllItems() {

		int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * Deletes only the active-cart lines for the account that match the current mode, so return
	 * lines survive a normal-mode empty and the reverse. Always returns true; a failing statement
	 * throws instead.
	 */
	public boolean emptyCart(String company, String customerID, String shiptoID) {

		String returnString;
		if (returnMode)
			returnString = " and " + KEY_RETURN + "='Y'";
		else
			returnString = " and " + KEY_RETURN + "<>'Y'";

		String matchString = S2kUtility.getCartQueryString(company, customerID, shiptoID, "",
				"@S2kShoppingCart", "");
		String querySQL = "DELETE from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString
				+ "'" + S2kUtility.getShiptoQueryString(shiptoID) + returnString;
		mDb.execSQL(querySQL);
		// The stored tax amount overrides the computed tax in getOrderSummary, so it is cleared
		// here to keep tax from an earlier online reprice off the emptied cart.
		myPreferences.setTaxAmount("");
		
		S2kUtility.setSummaryInfo(mCtx);
		return true;
	}

	public boolean updateCart(String company, String customerID, String shiptoID, String fromCart, String toCart) {

		String returnString;
		if (returnMode)
			returnString = " and " + KEY_RETURN + "='Y'";
		else
			returnString = " and " + KEY_RETURN + "<>'Y'";

		String matchString = S2kUtility.getCartQueryString(company, customerID, shiptoID, "", fromCart, "");
		String querySQL = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_CART + "='" + toCart.trim() + "' where "
				+ FTS_VIRTUAL_TABLE + " MATCH '" + matchString + "'" + S2kUtility.getShiptoQueryString(shiptoID)
				+ returnString;

		Log.v(LOG_TAG, "query " + querySQL);
		mDb.execSQL(querySQL);
		return true;
	}

	// Adjust Inventory
	public boolean adjustInventory(String company, String customerID, String shiptoID) {

		// Stays true only if every row's stock update succeeds; a failed row does not stop the
		// loop, and the other rows are still reduced.
		boolean success = true;

		String matchString = S2kUtility.getCartQueryString(company, customerID, shiptoID, "",
				"@S2kShoppingCart", "");
		// No return-flag condition is added here, so every active-cart line for the account is
		// passed to reduceAvailableQuantity, whatever its return flag.
		String querySQL = "SELECT " + KEY_ITEM + "," + KEY_LOC + "," + KEY_QTY + ","+KEY_SELECTEDCNVFACTOR+","+ KEY_UOMCNV + " from " + FTS_VIRTUAL_TABLE
				+ " where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString + "'"
				+ S2kUtility.getShiptoQueryString(shiptoID);
		Cursor mCursor = null;
		try {
			mCursor = mDb.rawQuery(querySQL, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				do {
					String itemNumber = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ITEM));
					String locationID = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LOC));
					String quantity = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_QTY));
					Double convFactor = mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_UOMCNV));
					double selectedConvFactor = mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_SELECTEDCNVFACTOR));
					// Both conversion factors are passed on so the stock reduction is in base
					// units; reduceAvailableQuantity shows the multiplication.
					if (!reduceAvailableQuantity(company, itemNumber, locationID, quantity, convFactor, selectedConvFactor))
						success = false;
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			success = false;
			Log.w(LOG_TAG, e);
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return success;
	}

	/**
	 * Replaces the cart line for an item with a freshly inserted row, with the delete and the
	 * insert in one transaction. Returns the new docid as text, or "" when the quantity is blank
	 * or not positive (delete only) or when anything fails.
	 */
	public String addToCart(String company, String customerID, String shiptoID, OrderDetail orderDetail,
			String splitByLocJson,boolean addToShoppingCart) {

		String rowID = "";
		
		
		// The stored tax from an earlier online reprice no longer fits the changed cart, so it is
		// cleared and getOrderSummary falls back to the computed tax.
		myPreferences.setTaxAmount("");
		S2kUtility.setSummaryInfo(mCtx);

		String querySQL;
		// In add-to-cart mode only the exact row being edited, identified by its docid, is
		// removed. Otherwise every non-return active-cart row with this item number is removed,
		// including rows in other units of measure; this branch ignores returnMode.
		if (addToShoppingCart)
			querySQL = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE docid='" + orderDetail.getDocid() + "'";
		else {
			String matchString = S2kUtility.getCartQueryString(company, customerID, shiptoID,
					orderDetail.getItemNumber().trim(), "@S2kShoppingCart", "");

			String itemNumberString = orderDetail.getItemNumber().trim();
			querySQL = "DELETE from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString
					+ "'" + S2kUtility.getShiptoQueryString(shiptoID) + " and " + KEY_ITEM + "='" + itemNumberString
					+ "'" + " and " + KEY_RETURN + " <> 'Y'";
		}
		SQLiteStatement insert = null;
		try {
			mDb.beginTransaction();
			Log.v(LOG_TAG, querySQL);
			mDb.execSQL(querySQL);
			// A blank, zero or negative quantity commits just the delete, which is how a line is
			// removed. A non-numeric quantity makes Double.valueOf throw; the catch below then
			// skips setTransactionSuccessful, so the delete is rolled back.
			if (orderDetail.getQuantity().trim().equals("") || Double.valueOf(orderDetail.getQuantity().trim())  <= 0) {
				mDb.setTransactionSuccessful();
				return rowID;
			}

			// The search text favours the customer's own item code when there is one; for example,
			// customerItem "", itemNumber "A100", desc1 "Red" and desc2 "Pen" give "A100 Red Pen".
			String customerDesc;
			if (orderDetail.getCustomerItem().trim().equals(""))
				customerDesc = orderDetail.getItemNumber();
			else
				customerDesc = orderDetail.getCustomerItem();

			customerDesc = customerDesc + " " + orderDetail.getDesc1() + " " + orderDetail.getDesc2();

			// Exactly 48 columns and 48 placeholders, and bind index n fills the n-th listed
			// column. Adding a column means changing the list, the placeholder count and the bind
			// indexes together. No docid is given, so SQLite assigns a new one, and extra1 to
			// extra3 are left unset.
			String sql = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "(" + KEY_STATUS + "," + KEY_CMP + ","
					+ KEY_CUST + "," + KEY_SHIP + "," + KEY_DEPT + "," + KEY_LOC + "," + KEY_ITEM + "," + KEY_CITEM
					+ "," + KEY_UOM + "," + KEY_UOMCNV + "," + KEY_UMDESC + "," + KEY_DESC1 + "," + KEY_DESC2 + ","
					+ KEY_DESC3 + "," + KEY_PRICE + "," + KEY_COST + "," + KEY_OPRICE + "," + KEY_UGUIDE + ","
					+ KEY_QTY + "," + KEY_CART + "," + KEY_TAXABLE + "," + KEY_RETURN + "," + KEY_FROMSERIAL + ","
					+ KEY_TOSERIAL + "," + KEY_CREDITREASON + "," + KEY_SPLITBYLOC + "," + KEY_TIMESTAMP + ","
					+ KEY_LINEPRICE + "," + KEY_LINEDISCOUNT + "," + KEY_GENERALCOMMENTS + "," + KEY_INTERNALCOMMENTS+ ","
							+ KEY_WEIGHTTYPE+ ","
							+ KEY_STDUOM+ ","
							+ KEY_STDWEIGHT+ ","
							+ KEY_UNITPRICE+ ","
							+ KEY_OVERRIDEPRICEFLAG+ ","
							+ KEY_ORDERNUMBER+ ","
							+ KEY_BACKORDNUMBER+ ","
							+ KEY_LINENUMBER+ ","
							+ KEY_SELECTEDCNVFACTOR+ ","
							+ KEY_SMALLIMAGE+ ","
							+ KEY_LARGEIMAGE+ ","
							+ KEY_PRICECODE+ ","
							+ KEY_PRICESOURCE+ ","
							+ KEY_PROMOEXPDATE+ ","
							+ KEY_QTYUPDATETIME+ ","
							+ KEY_SEARCH+ ","
							+ KEY_NEWITEMEXPDATE
							+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			insert = mDb.compileStatement(sql);
			// status (1) and updateGuide (18) are always stored empty.
			insert.bindString(1, "");
			insert.bindString(2, company.trim());
			insert.bindString(3, customerID.trim());
			insert.bindString(4, shiptoID.trim());
			insert.bindString(5, orderDetail.getDepartment().trim());
			insert.bindString(6, orderDetail.getLocation().trim());
			insert.bindString(7, orderDetail.getItemNumber().trim());
			insert.bindString(8, orderDetail.getCustomerItem().trim());
			insert.bindString(9, orderDetail.getUom().trim());
			insert.bindDouble(10, orderDetail.getUomCnv());

			insert.bindString(11, orderDetail.getPkgdesc().trim());
			insert.bindString(12, orderDetail.getDesc1().trim());
			insert.bindString(13, orderDetail.getDesc2().trim());
			insert.bindString(14, orderDetail.getDesc3().trim());

			// Prices and costs are stored as their String.valueOf text; readers use
			// Cursor.getDouble, which converts the text back to a number.
			insert.bindString(15, String.valueOf(orderDetail.getPrice()));
			
			Log.v(LOG_TAG,"insert price "+orderDetail.getPrice());
			insert.bindString(16, String.valueOf(orderDetail.getCost()));
			insert.bindString(17, String.valueOf(orderDetail.getOverridePrice()));
			insert.bindString(18, "");
			insert.bindString(19, orderDetail.getQuantity().trim());
			// New lines always go into the active cart, whatever cart the caller was viewing.
			insert.bindString(20, "@S2kShoppingCart");
			insert.bindString(21, orderDetail.getTaxable().trim());
			insert.bindString(22, orderDetail.getAllowReturn().trim());
			insert.bindString(23, orderDetail.getFromSerialNumber());
			insert.bindString(24, orderDetail.getToSerialNumber());
			insert.bindString(25, orderDetail.getCreditReasonCode().trim());
			insert.bindString(26, splitByLocJson);
			// Stored as decimal text; getItems compares and sorts this column as strings.
			insert.bindString(27, String.valueOf(System.currentTimeMillis()));
			insert.bindString(28,  String.valueOf(orderDetail.getLinePrice()));
			insert.bindString(29,  String.valueOf(orderDetail.getLineDiscount()));
			
			insert.bindString(30,  orderDetail.getGeneralComments().trim());
			insert.bindString(31,  orderDetail.getInternalComments().trim());
			
			insert.bindString(32,  orderDetail.getWeightType().trim());
			insert.bindString(33,  orderDetail.getStdUom().trim());
			insert.bindDouble(34, orderDetail.getStdWeight());
			insert.bindDouble(35, orderDetail.getUnitPrice());

			// Stored as "Y" or ""; readers compare the trimmed value to "Y" ignoring case, and
			// getAddToCartOrderQuantity skips rows whose value is 'Y'.
			if (orderDetail.isOverridePriceFlag())
				insert.bindString(36, "Y");
			else
				insert.bindString(36, "");
			
			insert.bindString(37, orderDetail.getOrderNo());
			insert.bindString(38, orderDetail.getBackOrdNo());
			insert.bindString(39, orderDetail.getLineNo());
			insert.bindDouble(40, orderDetail.getSelectedCnvFactor());
			insert.bindString(41, orderDetail.getSmallImage());
			insert.bindString(42, orderDetail.getLargeImage());
			insert.bindString(43, orderDetail.getPriceCode());
			insert.bindString(44, orderDetail.getPriceSource());
			insert.bindDouble(45, orderDetail.getPromoExpireDate());

			insert.bindString(46, orderDetail.getQtyUpdateTimeStamp());
			insert.bindString(47, customerDesc);
			insert.bindString(48, orderDetail.getNewItemExp());
			Log.v(LOG_TAG,"insert date "+orderDetail.getNewItemExp());
			// executeInsert returns the new docid, or -1 if SQLite reports that the insert did not
			// succeed.
			long id = insert.executeInsert();
			rowID = Long.toString(id);

			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			if (insert != null)
				insert.close();
			// Runs on every path, including the early return for a zero quantity, so the
			// transaction always ends, and the statement is closed whenever it was compiled.
			mDb.endTransaction();
		}
		return rowID;
	}

	/**
	 * Copies the stored quantity, pricing, return, serial, comment and order-number fields of the
	 * matching cart line onto the given object and returns that same object. If no row matches or
	 * the query fails, it comes back unchanged.
	 */
	public OrderDetail getProductInfo(String company, String customerID, String shiptoID, OrderDetail orderDetail) {

		boolean addToShoppingCart = myPreferences.isAddToShoppingCart();
		
		
		String matchString = S2kUtility.getCartQueryString(company, customerID, shiptoID,
				orderDetail.getItemNumber().trim(), "@S2kShoppingCart", "");

		String querySQL;
		// In add-to-cart mode the docid identifies the row exactly; otherwise the lookup is by
		// item number within the active cart and shipto.
		if (addToShoppingCart) {
			querySQL = " where " + "docid" + " ='" + orderDetail.getDocid() + "'";
		}

		else
			querySQL = " where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString + "'"
					+ S2kUtility.getShiptoQueryString(shiptoID) + " and " + KEY_ITEM + "='"
					+ orderDetail.getItemNumber().trim() + "'";

		// The mode filter is appended in both branches, so in return mode a non-return row with
		// the same docid is not found.
		if (returnMode)
			querySQL = querySQL + " and " + KEY_RETURN + "='Y'";
		else
			querySQL = querySQL + " and " + KEY_RETURN + "<> 'Y'";

		
		String querySQL1 = "SELECT " + KEY_ITEM + "," + KEY_PRICE + "," + KEY_LINEPRICE + "," + KEY_LINEDISCOUNT + ","
				+ KEY_OPRICE + "," + KEY_UGUIDE + "," + KEY_RETURN + "," + KEY_FROMSERIAL + "," + KEY_TOSERIAL + ","
				+ KEY_CREDITREASON + "," + KEY_SPLITBYLOC + ","+KEY_GENERALCOMMENTS+","+KEY_INTERNALCOMMENTS+","+KEY_OVERRIDEPRICEFLAG+","+KEY_ORDERNUMBER+","+KEY_BACKORDNUMBER+","
				+ KEY_LINENUMBER+","+KEY_QTY+" from " + FTS_VIRTUAL_TABLE + querySQL;

		try {
			Log.v(LOG_TAG,"get qty query"+ querySQL1);
			// When several rows match, such as one item in two units of measure, only the first
			// row's values are copied.
			Cursor mCursor = mDb.rawQuery(querySQL1, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				orderDetail.setQuantity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_QTY)));
				orderDetail.setPrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_PRICE)));
				orderDetail.setLinePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LINEPRICE)));
				orderDetail.setLineDiscount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
				
				orderDetail.setOverridePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_OPRICE)));
				orderDetail.setAllowReturn(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURN)));
				orderDetail.setFromSerialNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_FROMSERIAL)));
				orderDetail.setToSerialNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TOSERIAL)));
				orderDetail.setCreditReasonCode(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CREDITREASON)));
				orderDetail.setSplitByLoc(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SPLITBYLOC)));
				orderDetail.setGeneralComments(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_GENERALCOMMENTS)));
				orderDetail.setInternalComments(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INTERNALCOMMENTS)));
				
				// The flag is stored as text; only "Y", after trimming and ignoring case, sets
				// override pricing.
				if (mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG)).trim().equalsIgnoreCase("Y"))
					orderDetail.setOverridePriceFlag(true);
				else
					orderDetail.setOverridePriceFlag(false);
				
				orderDetail.setOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDERNUMBER)));
				orderDetail.setBackOrdNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BACKORDNUMBER)));
				orderDetail.setLineNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LINENUMBER)));
					
			}
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
		return orderDetail;
	}

	/**
	 * Builds the cart list cursor in one of two shapes: grouped by department with header rows, or
	 * a flat list of recent lines. The caller owns the returned cursor and must close it.
	 */
	public Cursor getItems(Account currentAccount, String searchItem, String cartId, boolean showDepartmentTotal) throws SQLException {

		String cartQueryID = "@S2kShoppingCart";

		// A non-blank cartId shows that cart instead of the active one.
		if (!cartId.trim().equals(""))
			cartQueryID = cartId;

		String matchString = S2kUtility.getCartQueryString(currentAccount.getCompany().trim(), currentAccount
				.getCustomer().trim(), currentAccount.getShipto().trim(), "", cartQueryID.trim(), "");

		// Hyphens, double quotes and apostrophes are replaced with spaces. Hyphens and double
		// quotes have meaning in FTS query syntax, and an apostrophe would end the single-quoted
		// MATCH literal; for example, AB-12 becomes the two words AB 12.
		searchItem = searchItem.trim().replaceAll("-", " ");
		searchItem = searchItem.trim().replaceAll("\"", " ");
		searchItem = searchItem.trim().replaceAll("'", " ");

		if (!searchItem.trim().equals("")) {
			// In FTS query syntax a column prefix applies only to the term right after it, so with
			// "AB 12" only AB is limited to searchData and 12 may match any column.
			matchString += KEY_SEARCH + ":" + searchItem.trim() + " ";
		}

		// Starts with " and " because it is appended after the quantity<>'' condition in both
		// SELECTs below.
		String querySQL = " and " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString + "'"
				+ S2kUtility.getShiptoQueryString(currentAccount.getShipto().trim());

		String returnString;
		if (returnMode)
			returnString = "and " + KEY_RETURN + "='Y'";
		else
			returnString = "and " + KEY_RETURN + "<> 'Y'";

		// Department header rows: item columns are left blank, name is the department name
		String departmentTotalQueryString = "";
		// Produces one header row per distinct department group: UNION removes duplicate rows, and
		// the header columns take the same values for every line in a department. Every column is
		// listed in the same order as SQL1, so the UNION lines up column by column. Headers get
		// _id 0 and sortSeq set to the department name.
		if (showDepartmentTotal) {
			departmentTotalQueryString = "SELECT 0 as _id,status,"+ FTS_VIRTUAL_TABLE +".company as " + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP
					+ "," + KEY_DEPT + "," + KEY_CART + ",'' as " + KEY_LOC + ",'' as " + KEY_ITEM + ",'' as " + KEY_TAXABLE + ",'' as "
					+ KEY_QTY + ",'' as " + KEY_UOM + ",0.0 as " + KEY_UOMCNV + ",'' as " + KEY_UMDESC + ",'' as " + KEY_CITEM + ",'' as "
					+ KEY_DESC1 + ",'' as " + KEY_DESC2 + ",'' as " + KEY_DESC3 + ",'' as " + KEY_SPLITBYLOC + ",0.0 as " + KEY_PRICE + ",0.0 as "
					+ KEY_LINEPRICE + ",0.0 as " + KEY_LINEDISCOUNT + ",0.0 as " + KEY_COST + ",'' as " + KEY_UGUIDE + ",0.0 as " + KEY_OPRICE
					+ ",'' as " + KEY_RETURN + ",'' as " + KEY_GENERALCOMMENTS +",'' as " + KEY_INTERNALCOMMENTS +",'' as " + KEY_WEIGHTTYPE +",'' as " + KEY_STDUOM +",0.0 as " + 
					KEY_UNITPRICE +",0.0 as " + KEY_STDWEIGHT +",'' as " + KEY_OVERRIDEPRICEFLAG +",'' as " 
							+ KEY_ORDERNUMBER +",'' as " + KEY_BACKORDNUMBER +",'' as " + KEY_LINENUMBER +",'' as " +KEY_CREDITREASON +",'' as " +
							KEY_SMALLIMAGE +",'' as " + KEY_LARGEIMAGE +",'' as " + KEY_PRICESOURCE +",0.0 as " + KEY_PROMOEXPDATE +",'' as " + KEY_QTYUPDATETIME+ ",'' as " + KEY_NEWITEMEXPDATE+ "," + 
							"name" + "," + 
					"name" + " as sortSeq from "
					+ FTS_VIRTUAL_TABLE + " inner join Department on " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "="
					+ "Department.company and " + FTS_VIRTUAL_TABLE + "." + KEY_DEPT
					+ "=Department.deptartment where " + KEY_QTY + "<>''" + querySQL
					+ returnString;
		}

		// Item rows carry an empty name and use the department name as sortSeq, so ordering by
		// sortSeq, department and then item puts each header, whose itemNumber is '', ahead of its
		// items. The inner join drops cart lines whose department has no Department row.
		String SQL1 = "SELECT docid as _id,status,"+ FTS_VIRTUAL_TABLE +".company as " + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_DEPT + ","
				+ KEY_CART + "," + KEY_LOC + "," + KEY_ITEM + "," + KEY_TAXABLE + "," + KEY_QTY + "," + KEY_UOM + ","
				+ KEY_UOMCNV + "," + KEY_UMDESC + "," + KEY_CITEM + "," + KEY_DESC1 + "," + KEY_DESC2 + ","
				+ KEY_DESC3 + "," + KEY_SPLITBYLOC + "," + KEY_PRICE + "," + KEY_LINEPRICE + "," + KEY_LINEDISCOUNT + "," + KEY_COST + ","
				+ KEY_UGUIDE + "," + KEY_OPRICE + "," + KEY_RETURN + "," + KEY_GENERALCOMMENTS +"," + KEY_INTERNALCOMMENTS +"," + KEY_WEIGHTTYPE +"," + KEY_STDUOM +"," + 
				KEY_UNITPRICE +"," + KEY_STDWEIGHT +"," + KEY_OVERRIDEPRICEFLAG +"," 
						+ KEY_ORDERNUMBER +"," + KEY_BACKORDNUMBER +"," + KEY_LINENUMBER +"," +KEY_CREDITREASON +"," +
						KEY_SMALLIMAGE +"," + KEY_LARGEIMAGE +"," + KEY_PRICESOURCE +"," + KEY_PROMOEXPDATE +"," + KEY_QTYUPDATETIME+ "," + KEY_NEWITEMEXPDATE+ "," + 
						"'' as name" + "," + 
				"name as sortSeq from " + FTS_VIRTUAL_TABLE + " inner join Department"
				+ " on " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=Department.company"
				+ " and " + FTS_VIRTUAL_TABLE + "." + KEY_DEPT + "=Department.deptartment"
				+ " where " + KEY_QTY + "<>''" + querySQL + returnString;

		String mainQuery = "";
		// Without department totals, only lines whose updateTime is at or after
		// quickOrderTimeStamp are listed, newest first.
		if (showDepartmentTotal)
			mainQuery = departmentTotalQueryString + " union " + SQL1 + " order by sortSeq," + KEY_DEPT + "," + KEY_ITEM;
		else {
			mainQuery = SQL1 + " and " + KEY_TIMESTAMP + ">='" + quickOrderTimeStamp + "'" + " order by " + KEY_TIMESTAMP + " desc";
		}

		Log.v(LOG_TAG, mainQuery);
		
		
		
		
		// The cursor is moved to its first row so a caller can read it straight away; on an empty
		// result moveToFirst simply returns false.
		Cursor mCursor = mDb.rawQuery(mainQuery, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Maps the cursor's current row to a new OrderDetail. It needs the column set produced by
	 * getItems, including "_id" and "name"; a missing column makes getColumnIndexOrThrow throw
	 * IllegalArgumentException.
	 */
	public OrderDetail getDetail(Cursor orderDetailCursor) {

		OrderDetail orderDetail = new OrderDetail();
		
		
		orderDetail.setDocid(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow("_id")));
		orderDetail.setCompany(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_CMP)));
		orderDetail.setCustomer(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_CUST)));
		orderDetail.setShipto(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_SHIP)));
		orderDetail.setDepartment(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_DEPT)));
		orderDetail.setLocation(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_LOC)));
		orderDetail.setCartId(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_CART)));
		orderDetail.setItemNumber(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_ITEM)));
		orderDetail.setCustomerItem(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_CITEM)));
		orderDetail.setUom(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_UOM)));
		orderDetail.setPkgdesc(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_UMDESC)));
		orderDetail.setDesc1(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_DESC1)));
		orderDetail.setDesc2(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_DESC2)));
		orderDetail.setDesc3(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_DESC3)));
		orderDetail.setPrice(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_PRICE)));
		orderDetail.setLinePrice(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_LINEPRICE)));
		orderDetail.setLineDiscount(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
		orderDetail.setCost(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_COST)));

		// The department code and name are exposed as pBook and pBookDesc; name is the department
		// name only on header rows and '' on item rows.
		orderDetail.setpBook(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_DEPT)));
		orderDetail.setpBookDesc(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow("name")));

		orderDetail.setQuantity(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_QTY)));
		orderDetail.setOverridePrice(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_OPRICE)));
		orderDetail.setTaxable(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_TAXABLE)));
		orderDetail.setAllowReturn(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_RETURN)));
		orderDetail.setSplitByLoc(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_SPLITBYLOC)));

		orderDetail.setUomCnv(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_UOMCNV)));
		// Runs a separate Inventory query for every row mapped, giving stock in this line's unit;
		// uomCnv must be set first, which the line above does.
		orderDetail.setOnHand(getQtyAvailable(orderDetail.getCompany(), orderDetail.getCustomer(), orderDetail.getShipto(),
				orderDetail.getLocation(), orderDetail.getItemNumber(), orderDetail.getUomCnv()));
		
				orderDetail.setWeightType(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_WEIGHTTYPE)));
				orderDetail.setStdUom(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_STDUOM)));
				orderDetail.setStdWeight(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_STDWEIGHT)));
				orderDetail.setUnitPrice(orderDetailCursor.getDouble(orderDetailCursor.getColumnIndexOrThrow(KEY_UNITPRICE)));
				orderDetail.setGeneralComments(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_GENERALCOMMENTS)));
				orderDetail.setInternalComments(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_INTERNALCOMMENTS)));
				
				if (orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG)).trim().equalsIgnoreCase("Y"))
					orderDetail.setOverridePriceFlag(true);
				else
					orderDetail.setOverridePriceFlag(false);
				
				orderDetail.setOrderNo(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_ORDERNUMBER)));
				orderDetail.setBackOrdNo(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_BACKORDNUMBER)));
				orderDetail.setLineNo(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_LINENUMBER)));
				
				orderDetail.setCreditReasonCode(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_CREDITREASON)));
				
				orderDetail.setSmallImage(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_SMALLIMAGE)));
				orderDetail.setLargeImage(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_LARGEIMAGE)));
				orderDetail.setPriceSource(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_PRICESOURCE)));
				// Read as an int, so any fractional part of the value bound with bindDouble in
				// addToCart is dropped.
				orderDetail.setPromoExpireDate(orderDetailCursor.getInt(orderDetailCursor.getColumnIndexOrThrow(KEY_PROMOEXPDATE)));
				
				orderDetail.setQtyUpdateTimeStamp(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_QTYUPDATETIME)));
				
				orderDetail.setNewItemExp(orderDetailCursor.getString(orderDetailCursor.getColumnIndexOrThrow(KEY_NEWITEMEXPDATE)));
				
				return orderDetail;
	}

	/**
	 * Totals the active cart for the account, optionally for one department. Each location
	 * quantity times price is rounded to cents, return lines are negated, tax is taken per
	 * location on the discounted amount, and the order discount is applied to the subtotal. A
	 * stored tax amount replaces the computed tax.
	 */
	public SummaryInfo getOrderSummary(Account currentAccount, String dept) {
		SummaryInfo summaryInfo = new SummaryInfo();

		Double subTotal = 0.0;
		Double totalCost = 0.0;
		Double orderTotal = 0.0;
		Double discountPct = 0.0;
		Double tax = 0.0;
		Double discount = 0.0;
		Double lineCount = 0.0;
		// May replace the account's four tax rates with those of its override state before any tax
		// is computed.
		currentAccount = getTaxRate(currentAccount);

		String returnString = "";
		if (returnMode)
			returnString = " and " + KEY_RETURN + "='Y'";
		else
			returnString = " and " + KEY_RETURN + "<> 'Y'";

		String matchString = S2kUtility.getCartQueryString(currentAccount.getCompany().trim(), currentAccount
				.getCustomer().trim(), currentAccount.getShipto().trim(), "", "@S2kShoppingCart", "");

		String querySQL = "SELECT " + KEY_ITEM + "," + KEY_QTY + "," + KEY_PRICE + "," + KEY_COST + "," + KEY_RETURN
				+ "," + KEY_TAXABLE + "," + KEY_SPLITBYLOC + "," + KEY_OVERRIDEPRICEFLAG + "," + KEY_OPRICE + " from "
				+ FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString + "'"
				+ S2kUtility.getShiptoQueryString(currentAccount.getShipto().trim()) + " and " + KEY_QTY + "<>''"
				+ returnString;

		// A non-blank dept limits the totals to that department's lines.
		if (!dept.trim().equals("")) {
			querySQL = querySQL + " and " + KEY_DEPT + "='" + dept.trim() + "'";
		}

		Cursor mCursor = mDb.rawQuery(querySQL, null);

		if (mCursor.moveToFirst()) {

			do {
				OrderDetail orderDetail = new OrderDetail();
				orderDetail.setQuantity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_QTY)));
				orderDetail.setOverridePrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_OPRICE)));
				orderDetail.setPrice(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_PRICE)));
				
				Log.v(LOG_TAG,"summary price is "+ orderDetail.getPrice());
				orderDetail.setCost(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_COST)));
				orderDetail.setAllowReturn(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURN)));
				orderDetail.setTaxable(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TAXABLE)));
				orderDetail.setSplitByLoc(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SPLITBYLOC)));
				if (mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG)).trim().equalsIgnoreCase("Y"))
					orderDetail.setOverridePriceFlag(true);
				else
					orderDetail.setOverridePriceFlag(false);

				if (!orderDetail.getQuantity().trim().equals("")) {
					// lineCount counts cart rows, not locations, so a line split over three
					// locations adds 1.
					lineCount = lineCount +1;
					Double myPrice;
					// With the override flag set, the override price replaces the stored price in
					// every revenue figure below.
					if (orderDetail.isOverridePriceFlag())
						myPrice = orderDetail.getOverridePrice();
					else
						myPrice = orderDetail.getPrice();

					Gson gson = new Gson();
					ArrayList<OrderByLocation> orderByLocationList = new ArrayList<OrderByLocation>();
					Type listType = new TypeToken<ArrayList<OrderByLocation>>() {
					}.getType();
					// An empty split gives one synthetic location carrying the whole line
					// quantity, so the loop below handles split and unsplit lines the same way.
					if (!orderDetail.getSplitByLoc().trim().equals(""))
						orderByLocationList = gson.fromJson(orderDetail.getSplitByLoc().trim(), listType);
					else {
						OrderByLocation orderByLocation = new OrderByLocation();
						orderByLocation.setOrderQty(orderDetail.getQuantity().trim());
						orderByLocationList.add(orderByLocation);
					}

					for (OrderByLocation orderByLocation : orderByLocationList) {

						// A location with a blank quantity adds nothing.
						if (!orderByLocation.getOrderQty().trim().equals("")) {

							String quantity = orderByLocation.getOrderQty().trim();
							// Quantities must be whole numbers, because Integer.parseInt throws
							// NumberFormatException for values such as "1.5" and nothing here
							// catches it. For example, 3 × 2.499 = 7.497 is rounded to 7.50.
							Double revenue = Double.valueOf(df.format(Integer.parseInt(quantity) * myPrice));
							Double lineCost = Double.valueOf(df.format(Integer.parseInt(quantity)
									* orderDetail.getCost()));

							// Return lines count negatively, so a cart of returns yields a
							// negative subtotal and negative tax.
							if (orderDetail.getAllowReturn().equalsIgnoreCase("Y")) {
								revenue = revenue * -1;
							}
							
							// The running subtotal is rounded after each addition, while totalCost
							// is summed without rounding.
							subTotal = Double.valueOf(df.format(revenue + subTotal));
							totalCost = totalCost + lineCost;

							// tax is computed on the discounted line amount
							revenue = revenue - Double.valueOf(df.format(revenue * currentAccount.getOrdDiscount()));
							// Unlike the override flag, taxable is compared with exact case, so
							// only "Y" is taxed.
							if (orderDetail.getTaxable().trim().equals("Y")) {

								// Each of the four taxes is rounded separately before summing; for
								// example, 9.50 × 0.06 gives 0.57 state tax.
								double stateTaxTotal = Double.valueOf(df.format(revenue
										* currentAccount.getStateTaxPercent()));
								double countyTaxTotal = Double.valueOf(df.format(revenue
										* currentAccount.getCountyTaxPercent()));
								double loc1taxTotal = Double.valueOf(df.format(revenue
										* currentAccount.getLoc1taxPercent()));
								double loc2taxTotal = Double.valueOf(df.format(revenue
										* currentAccount.getLoc2taxPercent()));

								double singleItemTaxTotal = stateTaxTotal + countyTaxTotal + loc1taxTotal + loc2taxTotal;

								tax = tax + singleItemTaxTotal;
							}
						}
					}

				}

			} while (mCursor.moveToNext());

		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		
		// A tax amount saved by onlineCartReprice takes precedence over the tax computed above;
		// emptyCart and addToCart clear it.
		if(!myPreferences.getTaxAmount().trim().equals(""))
			tax = Double.valueOf(myPreferences.getTaxAmount().trim());
		// The discount is taken from the rounded subtotal, not summed per line; for example,
		// subtotal 100.00 with discount 0.05 and tax 5.70 gives 5.00 discount and 100.70 total.
		discount = Double.valueOf(df.format(subTotal * currentAccount.getOrdDiscount()));
		discountPct = currentAccount.getOrdDiscount();
		orderTotal = Double.valueOf(df.format(subTotal - discount + tax));

		summaryInfo.setSubTotal(subTotal);
		summaryInfo.setTotalCost(totalCost);
		summaryInfo.setTax(tax);
		summaryInfo.setDiscount(discount);
		summaryInfo.setDiscountPct(discountPct);
		summaryInfo.setOrderTotal(orderTotal);
		summaryInfo.setLineCount(lineCount);

		return summaryInfo;
	}

	/**
	 * Only when the account has a non-blank override name are its rates replaced by the first
	 * TaxRate row for its company and override state. The same Account object is changed and
	 * returned, and its rates are left as they are when no row matches.
	 */
	private Account getTaxRate(Account customer) {
		if (!customer.getOverrideName().trim().isEmpty()) {
			String querySQL = "SELECT * FROM TaxRate WHERE company='"
					+ customer.getCompany() + "' and state='" + customer.getOverrideState() + "'";

			Cursor mCursor = mDb.rawQuery(querySQL, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				customer.setStateTaxPercent(mCursor.getDouble(mCursor
						.getColumnIndexOrThrow("stateTaxPercent")));
				customer.setCountyTaxPercent(mCursor.getDouble(mCursor
						.getColumnIndexOrThrow("countyTaxPercent")));
				customer.setLoc1taxPercent(mCursor.getDouble(mCursor.getColumnIndexOrThrow("loc1taxPercent")));
				customer.setLoc2taxPercent(mCursor.getDouble(mCursor.getColumnIndexOrThrow("loc2taxPercent")));

			}

			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return customer;
	}

	/**
	 * Applies a server repricing response: it reads success, taxAmount and orderDetailList,
	 * rewrites the price fields and taxable flag of each listed row by docid, and saves the tax
	 * amount. Returns "true" when the response reports success, otherwise "".
	 */
	public String onlineCartReprice(String myRespose) {

		String success = "";
		String taxAmount = "";
        ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>(); 
		
		Gson gson = new Gson();

		try {
			JSONObject myObject = new JSONObject(myRespose);

			boolean result = myObject.getBoolean("success");
			if (result) {
				success = "true";
				taxAmount = myObject.getString("taxAmount");
				
				// Return mode flips the sign so the tax agrees with the negative return revenue;
				// for example, "12.5" becomes "-12.5".
				if(returnMode){
					
					double returnTax = Double.valueOf(taxAmount) * -1;
					taxAmount = String.valueOf(returnTax);
				}
				
				Type listType = new TypeToken<ArrayList<OrderDetail>>() {
				}.getType();
				
				
				orderDetailList = gson
						.fromJson(myObject.getString("orderDetailList"), listType);
				
			}	 
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		for (OrderDetail orderDetail : orderDetailList) {

			// Bound parameters carry the values; each is converted with String.valueOf, so numbers
			// are stored as text like everywhere else in this table.
			String querySQL = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_PRICE + "=? , " + KEY_LINEPRICE + "=? , "
					+ KEY_LINEDISCOUNT + "=? , " + KEY_TAXABLE + "=? , " + KEY_PRICECODE + "=? , " + KEY_PRICESOURCE
					+ "=? where " + "docid" + " = ?";

			
			Log.v(LOG_TAG, querySQL);
			mDb.execSQL(querySQL, new Object[] { String.valueOf(orderDetail.getPrice()),
					String.valueOf(orderDetail.getLinePrice()), String.valueOf(orderDetail.getLineDiscount()),
					String.valueOf(orderDetail.getTaxable()), String.valueOf(orderDetail.getPriceCode()),
					String.valueOf(orderDetail.getPriceSource()), String.valueOf(orderDetail.getDocid()) });
		}
		
		S2kUtility.setSummaryInfo(mCtx);
		MyPreferences preferences =new MyPreferences(mCtx);
		preferences.setTaxAmount(taxAmount);
		return success;	
	}

	/**
	 * Rewrites price, line price and line discount for each given line in the active cart.
	 * Matching is by company, customer, shipto, department and item, and additionally by docid
	 * when allowMultipleUom is set.
	 */
	public void offlineCartReprice(ArrayList<OrderDetail> orderDetailList) {

		String additionalQueryString = "";
		
		
		for (OrderDetail orderDetail : orderDetailList) {
			
			// Without the docid condition, every unit-of-measure row of the item receives the same
			// prices.
			if (allowMultipleUom)
				additionalQueryString =  " and "  +"docid" +"='"+orderDetail.getDocid()+"'";
			
			String matchString = S2kUtility.getCartQueryString(orderDetail.getCompany(), orderDetail.getCustomer(),
					orderDetail.getShipto(), orderDetail.getItemNumber(), "@S2kShoppingCart",
					orderDetail.getDepartment());

			// Values are written as their default Java string form, matching how addToCart stores
			// them.
			String querySQL = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_PRICE + "='" + orderDetail.getPrice()
			+"' , " + KEY_LINEPRICE + "='" + orderDetail.getLinePrice()+"' , " + KEY_LINEDISCOUNT + "='" + orderDetail.getLineDiscount()+
					"' where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString + "'"
					+ S2kUtility.getShiptoQueryString(orderDetail.getShipto().trim()) + " and " + KEY_ITEM + "='"
					+ orderDetail.getItemNumber().trim()+"'";
			
			querySQL = querySQL + additionalQueryString;
			
			
			Log.v(LOG_TAG, querySQL);
			mDb.execSQL(querySQL);
		}	
	S2kUtility.setSummaryInfo(mCtx);
	}

	/**
	 * Applies a single-item pricing response, updating the row whose rowid equals the docid in
	 * productInfo. Returns "true" once success is true, even if reading productInfo then fails,
	 * and "" otherwise.
	 */
	public String updatePrice(String pricingPackage) {

		String success = "";
		Gson gson = new Gson();

		try {
			JSONObject myObject = new JSONObject(pricingPackage);

			boolean result = myObject.getBoolean("success");
			if (result) {
				success = "true";
				Log.v(LOG_TAG, "Price request successful " + pricingPackage);
				
				
			ItemInfo itemInfo = gson
				.fromJson(myObject.getString("productInfo"), ItemInfo.class);


			String rowID = itemInfo.getDocid().trim();

			// rowid and docid are the same value in an FTS table, so this targets the row
			// addToCart returned the id of.
			String querySQL = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_PRICE + "=?" +
			" , " + KEY_LINEPRICE + "=?" +
			" , " + KEY_LINEDISCOUNT + "=?" +
			" , " + KEY_PRICECODE + "=?" +
			" , " + KEY_PRICESOURCE + "=?" +
			" where " + KEY_ROWID + "=?";

			Log.v(LOG_TAG, querySQL);
			mDb.execSQL(querySQL, new Object[] { String.valueOf(itemInfo.getPrice()),
					String.valueOf(itemInfo.getLinePrice()), String.valueOf(itemInfo.getLineDiscount()),
					String.valueOf(itemInfo.getPriceCode()), String.valueOf(itemInfo.getPriceSource()), rowID });}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		S2kUtility.setSummaryInfo(mCtx);
		return success;

	}

	/**
	 * Returns the on-hand stock for the company, location and item from the first distinct
	 * Inventory row, clamped at 0 and divided by convFactor; for example, 24 on hand with
	 * convFactor 12 gives 2.0. A missing row or a query error gives 0.
	 */
	private Double getQtyAvailable(String company, String customer, String shipTo, String location, String itemNumber,
			Double convFactor) {

		Double onHand = 0.0;

		try {
			Cursor mCursor = mDb.query(true, "Inventory",
					new String[] { "onHand" },
					"company=? and location=? and itemNumber=?",
					new String[] { company, location, itemNumber }, null, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				onHand = mCursor.getDouble(mCursor.getColumnIndexOrThrow("onHand"));
				if (onHand < 0)
					onHand = 0.0;
			}
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		}

		// A zero factor skips the division and leaves stock in base units, avoiding a division by
		// zero.
		if (convFactor != 0)
			onHand = onHand / convFactor;

		return onHand;

	}

	/**
	 * Subtracts the ordered base-unit quantity from Inventory.onHand for one item and location;
	 * for example, quantity "2", uomCnv 12 and selected factor 1 take 24 off. Nothing stops onHand
	 * going negative, and getQtyAvailable reports a negative value as 0.
	 */
	private boolean reduceAvailableQuantity(String company, String itemNumber, String locationID, String quantity,
			double convFactor, double selectedConvFactor) {

		boolean success = true;
		// Double.valueOf runs outside the try, so a non-numeric quantity throws to adjustInventory
		// instead of returning false.
		double orderQuantity = Double.valueOf(quantity) * convFactor * selectedConvFactor; //multiplied by conversion factor
		String querySQL = "UPDATE Inventory set onHand=onHand-"
				+ String.valueOf(orderQuantity) + " where company='" + company.trim() + "' and "
				+ "location='" + locationID.trim() + "' and itemNumber='" + itemNumber.trim() + "'";
		try {
			mDb.execSQL(querySQL);
		} catch (Exception e) {
			success = false;
			Log.w(LOG_TAG, e);
		}

		return success;

	}

	/**
	 * Returns a cursor holding at most one active-cart line with a quantity, for the caller to
	 * test whether the cart has anything; the caller must close it. SELECT * gives no _id or name
	 * column, so getDetail cannot map this cursor.
	 */
	public Cursor getCurrentShoppingCart(Account currentAccount) {

		String matchString = S2kUtility.getCartQueryString(currentAccount.getCompany().trim(), currentAccount
				.getCustomer().trim(), currentAccount.getShipto().trim(), "", "@S2kShoppingCart", "");

		String querySQL = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + matchString
				+ "'" + S2kUtility.getShiptoQueryString(currentAccount.getShipto().trim()) + " and " + KEY_QTY
				+ "<>'' LIMIT 1";

		Log.v(LOG_TAG, "query " + querySQL);
		Cursor mCursor = mDb.rawQuery(querySQL, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	/**
	 * Merges a new add into an existing line: it finds an active-cart row with the same item and
	 * unit of measure and no override flag, deletes that row at once, and returns the old quantity
	 * plus the new one; for example, 4 and "3" give "7". With no such row, the given quantity is
	 * returned unchanged.
	 */
	public String getAddToCartOrderQuantity(OrderDetail orderDetail) {

		String quantity;
		String docidString = "";

		// This uses plain column equality instead of MATCH and applies no return filter, so a
		// return line for the same item and unit can also be merged.
		String querySQL = "SELECT " + KEY_QTY + ", docid FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP + " = '"
				+ orderDetail.getCompany() + "' and " + KEY_CUST + "= '" + orderDetail.getCustomer() + "' and "
				+ KEY_SHIP + "= '" + orderDetail.getShipto() + "' and " + KEY_CART + "= '@S2kShoppingCart"
				+ "' and " + KEY_ITEM + "= '" + orderDetail.getItemNumber() + "' and " + KEY_UOM + "= '"
				+ orderDetail.getUom() + "' and " + KEY_OVERRIDEPRICEFLAG +" <> 'Y'";

		Cursor qtyCursor = mDb.rawQuery(querySQL, null);
		if (qtyCursor != null && qtyCursor.getCount() > 0) {
			qtyCursor.moveToFirst();
			int currentQty = qtyCursor.getInt(qtyCursor.getColumnIndexOrThrow(KEY_QTY));
			docidString = qtyCursor.getString(qtyCursor.getColumnIndexOrThrow("docid"));
			if (!docidString.trim().equalsIgnoreCase("")) {
				String deleteString = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + "docid" + "='" + docidString
						+ "'";
				mDb.execSQL(deleteString);
			}
			int newQty = 0;
			// An empty incoming quantity keeps the existing quantity; a non-integer one makes
			// Integer.valueOf throw after the row has already been deleted.
			if (orderDetail.getQuantity().isEmpty()) {
				newQty = currentQty;

			} else
				newQty = currentQty + Integer.valueOf(orderDetail.getQuantity()).intValue();
			
			
			quantity = String.valueOf(newQty);

		} else
			quantity = orderDetail.getQuantity();
		if (qtyCursor != null && !qtyCursor.isClosed())
			qtyCursor.close();
		return quantity;
	}
	
	
	/**
	 * Same merge as getAddToCartOrderQuantity, but only for override-priced rows whose stored
	 * override price text equals this one. Both sides come from String.valueOf of a double, so for
	 * example 12.5 matches the stored "12.5".
	 */
	public String getAddToCartOverridePriceQuantity(OrderDetail orderDetail) {

		String quantity;
		String docidString = "";
		String querySQL = "SELECT " + KEY_QTY + ", docid FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP + " = '"
				+ orderDetail.getCompany() + "' and " + KEY_CUST + "= '" + orderDetail.getCustomer() + 
				"' and " + KEY_SHIP + "= '" + orderDetail.getShipto() + "' and " + KEY_CART + 
				"= '@S2kShoppingCart' and " + KEY_ITEM + "= '" + orderDetail.getItemNumber() + 
				"' and " + KEY_UOM + "= '" + orderDetail.getUom() + "' and "+KEY_OPRICE + "='" +orderDetail.getOverridePrice()+"' and " + KEY_OVERRIDEPRICEFLAG +" = 'Y'";

		Log.v(LOG_TAG,"get new qty query "+querySQL);
		Cursor qtyCursor = mDb.rawQuery(querySQL, null);
		if (qtyCursor != null && qtyCursor.getCount() > 0) {
			qtyCursor.moveToFirst();
			int currentQty = qtyCursor.getInt(qtyCursor.getColumnIndexOrThrow(KEY_QTY));
			docidString = qtyCursor.getString(qtyCursor.getColumnIndexOrThrow("docid"));
			if (!docidString.trim().equalsIgnoreCase("")) {
				String deleteString = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + "docid" + "='" + docidString
						+ "'";
				mDb.execSQL(deleteString);
			}
			int newQty = 0;
			if (orderDetail.getQuantity().isEmpty()) {
				newQty = currentQty;

			} else
				newQty = currentQty + Integer.valueOf(orderDetail.getQuantity()).intValue();
			
			
			quantity = String.valueOf(newQty);

		} else
			quantity = orderDetail.getQuantity();
		if (qtyCursor != null && !qtyCursor.isClosed())
			qtyCursor.close();
		return quantity;
	}
	/**
	 * Writes both comment fields of the line with this docid through bound parameters; other
	 * columns and the updateTime stamp are left unchanged.
	 */
	public void updateProductComment(OrderDetail orderDetail) {
		
	String querySQL = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_GENERALCOMMENTS + "=?,"
			+ KEY_INTERNALCOMMENTS + "=? WHERE " + "docid" + " = ?";
		
			Log.v(LOG_TAG, "query " + querySQL);
			
			mDb.execSQL(querySQL, new Object[] { orderDetail.getGeneralComments(),
					orderDetail.getInternalComments(), orderDetail.getDocid() });

		
	}

}
