/*
 * Shows the orders of one customer, company and ship-to, read from a local OrderInquiryDb cache
 * and refreshed through OrderInquiryWebService. onCreate reads the intent extras, opens both
 * databases and registers a receiver for the service's response broadcast. It then builds the
 * views and either requests fresh orders or shows the cache, depending on whether a "getOrders"
 * sync is due for syncKey. When the receiver gets "true" for "getOrders", it records the sync and
 * reloads the list. Search text filters the list, and tapping a row opens the detail activity,
 * which when offline needs an earlier detail sync for that order.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderInquiryDb;
import com.talrorel.mobile.util.OrderInquiryDetailDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class OrderInquiry extends TrackedActivity implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "OrderInquiry";
	/**
	 * Request code passed to startActivityForResult when a row opens the detail screen.
	 */
	private static final int INQUIRY_DETAIL = 1;

	/**
	 * Broadcast action, loaded from R.string.serviceResponse in onCreate; the service loads the
	 * same resource, so the filter and the broadcast match.
	 */
	private String PROCESS_RESPONSE = "";
	private ListView orderList;
	private SearchView searchView;
	private MyCursorAdapter orderInquiryAdapter;
	private TextView statusMsg;
	private ProgressBar progressBar;
	private OrderInquiryDb mDb;
	private OrderInquiryDetailDb mDetailDb;

	/**
	 * syncKey is company/customerId/shiptoId, for example "01/C100/S1", and is the key under which
	 * the last "getOrders" sync time is stored and checked.
	 */
	private String syncKey, sessionId, customerId, company, serviceURL,
			customerName, shiptoId;
	private MyPreferences myPreferences;

	private MyRequestReceiver receiver;
	/**
	 * Two-decimal money format; the HALF_UP mode set in onCreate turns 3.125 into "3.13".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// if App Type is POS, show activity as PopUp
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}
		setContentView(R.layout.order_inquiry);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Order Inquiry");

		// Opened before anything else, because checkUserSyncExist and displayOrderInquiryList
		// query mDb straight away.
		openDatabases();
		myPreferences = new MyPreferences(this);
		serviceURL = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		df.setRoundingMode(RoundingMode.HALF_UP);

		// Intent Filter
		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		// Matches the service's action and default category; it is registered before any request
		// starts, so a fast reply is not lost.
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, receiver, filter);

		// get identifier to find customer
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry these extras; getExtras() returns null when none were
		// set, and this line would then throw.
		customerId = bundle.getString("customerId");
		customerName = bundle.getString("customerName");
		company = bundle.getString("company");
		shiptoId = bundle.getString("shiptoId");
		syncKey = company + "/" + customerId + "/" + shiptoId;

		// Must run before checkUserSyncExist, which writes to statusMsg and progressBar that
		// viewSetup looks up.
		viewSetup();
		checkUserSyncExist();
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		closeDatabases();
		// Unregisters the receiver registered in onCreate, so a late broadcast cannot reach a
		// destroyed activity.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_inquiry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three items handled here; other items go to the superclass.
		boolean mBoolean = true;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.refresh) {
			if (S2kUtility.isNetworkAvailable(this)) {
				// Refresh always asks the service, even when the last sync is still current.
				requestForOrderInquiry(); // request for data

			} else {
				showNoNetworkConnectionAlert();
			}
		} else if (itemId == R.id.purgeHistory) {
			purgeExpiredOrderInquiryDetailData();
		} else {
			mBoolean = super.onOptionsItemSelected(item);
		}
		return mBoolean;
	}
	/******************************************************************************************
	 * ************************************ Local Methods
	 * ********************
	 *****************************************************************************************/

	private void viewSetup() {

		TextView accountId = (TextView) findViewById(R.id.accountId);
		TextView customerName = (TextView) findViewById(R.id.customerName);
		accountId.setText(customerId);
		customerName.setText(this.customerName);

		// Orders List
		orderList = (ListView) findViewById(R.id.inquiryList);
		orderList.setOnItemClickListener(this);
		TextView emptyView = (TextView) findViewById(R.id.emptyView);
		// Shown instead of the list whenever the adapter's cursor has no rows.
		orderList.setEmptyView(emptyView);

		statusMsg = (TextView) findViewById(R.id.message);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Hidden until requestForOrderInquiry shows it; the receiver sets it to GONE when the
		// "getOrders" reply arrives.
		progressBar.setVisibility(View.INVISIBLE);
		searchView = (SearchView) findViewById(R.id.searchView);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
	}

	/*************************************************************************************************
	 * ********************** Database Method ****************************
	 *************************************************************************************************/

	private void openDatabases() {
		mDb = new OrderInquiryDb(getBaseContext());
		mDb.open();
		mDetailDb = new OrderInquiryDetailDb(getBaseContext());
		mDetailDb.open();
	}

	private void closeDatabases() {
		if (mDb != null) {
			mDb.close();
		}
		if (mDetailDb != null) {
			mDetailDb.close();
		}
	}

	/******* Request orders when no sync exists, otherwise show cached orders *****/
	private void checkUserSyncExist() {
		// A due sync asks the server, or, when offline, leaves the list without an adapter and
		// shows a status of "Never".
		if (S2kUtility.isUserSyncDue(syncKey, mDb, "getOrders")) { 
			if (S2kUtility.isNetworkAvailable(this)) {
				requestForOrderInquiry(); // request for data
			} else {
				statusMsg.setText("Updated: Never");
				showNoNetworkConnectionAlert();
			}
		} else {
			Log.v(LOG_TAG, "exist");
			// "*" is the unfiltered query; onClose and a successful sync pass the same value.
			displayOrderInquiryList("*");
		}
	}

	/**** Request order data by Service */
	private void requestForOrderInquiry() {
		Log.v(LOG_TAG, "Start Order Inquiry Sync");
		statusMsg.setText("Updating... ");
		Intent msgIntent = new Intent();
		// Explicit component built from the package name, so the service class must live in this
		// app's package.
		msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName()
				+ ".OrderInquiryWebService"));
		// The request type picks the URL path and form fields in the service and is echoed in the
		// broadcast, where the receiver filters on it.
		msgIntent.putExtra(OrderInquiryWebService.REQUEST_TYPE, "getOrders");
		msgIntent.putExtra(OrderInquiryWebService.URL_STRING, serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		msgIntent.putExtra("company", company);
		msgIntent.putExtra("customerId", customerId);
		msgIntent.putExtra("shiptoId", shiptoId);
		Log.v(LOG_TAG, "company " + company
				+ " customerId " + customerId + " serviceUrl " + serviceURL + " shipto " + shiptoId);
		startService(msgIntent);
		// Stays visible until the receiver sees the matching "getOrders" broadcast.
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * *********************** Order Inquiry List ****************************
	 **/
	private void displayOrderInquiryList(String inputText) { // Fill View with
																// Cursor Data
		statusMsg.setText("Updated: "
				+ mDb.getUserSyncTime(syncKey, "getOrders"));

		// A null filter becomes "@@@@"; search callbacks append "*", so typing "12" queries with
		// "12*".
		Cursor cursor = mDb.getOrderInfo(inputText != null ? inputText
				.toString() : "@@@@", company, customerId, shiptoId);

		String[] from = { "PONumber", "statusDescription" };
		int[] to = { R.id.poNumber, R.id.status };

		if (orderInquiryAdapter != null) {
			// changeCursor closes the old cursor before a new adapter replaces it, so each call
			// leaves only one cursor open.
			orderInquiryAdapter.changeCursor(null);
		}
		// A new adapter is built on each query; the from/to arrays bind only PONumber and status,
		// and getView fills the rest.
		orderInquiryAdapter = new MyCursorAdapter(this,
				R.layout.order_inquiry_row, cursor, from, to,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		orderList.setAdapter(orderInquiryAdapter);
		orderInquiryAdapter.notifyDataSetChanged();

	}

	/**
	 * ***************** Search View Methods if query submit [True or False] if
	 * query text change [True or False]
	 **/

	@Override
	public boolean onQueryTextChange(String query) {
		// Each keystroke reruns the query; returning false keeps SearchView's default handling.
		displayOrderInquiryList(query + "*");
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		displayOrderInquiryList(query + "*");
		return false;
	}

	@Override
	public boolean onClose() {
		// Closing the search brings back the full, unfiltered list.
		displayOrderInquiryList("*");
		return false;
	}

	/**
	 * ***************** List View Methods *********** Set onItemClick Method to
	 * pass bundle to the new activity
	 **/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's cursor, moved to the tapped row, supplies every value sent to the detail
		// screen.
		Cursor cursor = (Cursor) orderList.getItemAtPosition(position);
		String company = cursor.getString(cursor
				.getColumnIndexOrThrow("company"));
		String order = cursor.getString(cursor
				.getColumnIndexOrThrow("ordNumber"));
		String backOrd = cursor.getString(cursor
				.getColumnIndexOrThrow("backOrdCode"));
		String orderType = cursor.getString(cursor
				.getColumnIndexOrThrow("orderType"));
		String orderTypeDesc = cursor.getString(cursor
				.getColumnIndexOrThrow("typeDescription"));
		String statusDesc = cursor.getString(cursor
				.getColumnIndexOrThrow("statusDescription"));
		String status = cursor.getString(cursor
				.getColumnIndexOrThrow("status"));

		// company/order/backOrd is the sync key under which this order's detail download is
		// recorded.
		String key = company + "/" + order + "/" + backOrd;
		Bundle bundle = new Bundle();
		bundle.putString("company", company);
		bundle.putString("order", order);
		bundle.putString("backOrd", backOrd);
		bundle.putString("orderTypeDesc", orderTypeDesc);
		bundle.putString("customerId", customerId);
		bundle.putString("statusDesc", statusDesc);
		bundle.putString("status", status);
		bundle.putString("orderType", orderType);

		// Online, the detail screen always opens; offline, it opens only if this order's detail
		// sync is not due, meaning cached detail exists.
		if (S2kUtility.isNetworkAvailable(this)) {
			Intent inquiryDetail = new Intent();
			inquiryDetail.putExtras(bundle);
			inquiryDetail.setComponent(new ComponentName(getPackageName(), getPackageName() + ".OrderInquiryDetail"));
			startActivityForResult(inquiryDetail, INQUIRY_DETAIL);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		} else {
			if (S2kUtility.isUserSyncDue(key, mDb, "getOrderDetails")) { // first time
				showNoNetworkForInquiryDetailAlert();
			} else {
				Intent inquiryDetail = new Intent();
				inquiryDetail.putExtras(bundle);
				inquiryDetail.setComponent(new ComponentName(getPackageName(), getPackageName() + ".OrderInquiryDetail"));
				startActivityForResult(inquiryDetail, INQUIRY_DETAIL);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		}
	}

	/**
	 * ***************** Order List View Adapter Customized for display order
	 * invoice number and customize display date
	 **/

	private class MyCursorAdapter extends SimpleCursorAdapter {

		/**
		 * Passes everything to SimpleCursorAdapter; only getView adds behavior.
		 */
		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		/**
		 * Lets the superclass bind PONumber and status first, then reads the same row through
		 * orderList to fill the other fields.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			Cursor cursor = (Cursor) orderList.getItemAtPosition(position);
			// Order/invoice No
			String orderNoString = cursor.getString(cursor
					.getColumnIndexOrThrow("ordNumber"));
			String backOrdString = cursor.getString(cursor
					.getColumnIndexOrThrow("backOrdCode"));

			String orderType = cursor.getString(cursor
					.getColumnIndexOrThrow("typeDescription"));
			int invoiceNumber = cursor.getInt((cursor.getColumnIndexOrThrow("invoiceNumber")));
			String statusDesc = cursor.getString(cursor
					.getColumnIndexOrThrow("statusDescription"));

			TextView orderNo = (TextView) view.findViewById(R.id.orderNo);
			TextView orderTypeTextView = (TextView) view.findViewById(R.id.orderType);
			TextView invoiceNo = (TextView) view.findViewById(R.id.invNo);

			// The invoice number shows only for an "Invoiced" status, in any case and ignoring
			// spaces; other rows clear it so a recycled view keeps no old number.
			if (statusDesc.trim().equalsIgnoreCase("Invoiced")) {
				invoiceNo.setText("#"+invoiceNumber);
			} else {
				invoiceNo.setText("");
			}
			orderTypeTextView.setText(orderType + " No");
			// For example order 1234 shows as "1234 - " followed by S2kUtility's form of the
			// back-order code.
			orderNo.setText(orderNoString+" - "+ S2kUtility.convertBackOrderNumber(backOrdString));

			// order Date
			String ordDate = cursor.getString(cursor.getColumnIndexOrThrow("orderDate"));
			
			// Order Total
			double orderTotalString = cursor.getDouble(cursor.getColumnIndexOrThrow("orderTotal"));
			TextView orderTotal = (TextView) view.findViewById(R.id.orderTotal);
			// A total of 3.125 shows as "$3.13" through the shared HALF_UP formatter.
			orderTotal.setText("$" + df.format(orderTotalString));

			// Order Date
			TextView orderDate = (TextView) view.findViewById(R.id.orderDate);
			orderDate.setText(S2kUtility.convertDate(ordDate));

			// Even rows get a light tint and odd rows white; both branches set a color because row
			// views are recycled.
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return view;
		}
	}

	/******************************************************************************************
	 * ****************************** Broadcast Receiver
	 * *********************************************
	 *****************************************************************************************/

	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Extras written by OrderInquiryWebService under REQUEST_TYPE and RESPONSE_STRING.
			String requestType = intent.getStringExtra("requestType");
			String responseString = intent.getStringExtra("response");

			// A "login" response clears the stored session id and finishes the activity; the
			// request-type check below still runs.
			if (responseString.trim().equalsIgnoreCase("login")) {
				myPreferences.setSessionId("");
				finish(); // done and leave
			}
			// The action is shared by all service request types, so only "getOrders" replies are
			// handled here.
			if (requestType.trim().equalsIgnoreCase("getOrders")) {
				progressBar.setVisibility(View.GONE);

				// Only "true" records the sync and reloads; "error" or anything else leaves the
				// old list and the "Updating..." status in place.
				if (responseString.trim().equalsIgnoreCase("true")) {
					// Stored with the current user id under syncKey, so isUserSyncDue can skip the
					// request next time.
					mDb.updateUserSync(myPreferences.getUserId(), syncKey,
							"getOrders");
					displayOrderInquiryList("*");
				} 
			}
		}
	}

	private void showNoNetworkConnectionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please check your internet connection.")
				.setPositiveButton("OK", null);
		builder.create().show();
	}

	private void showNoNetworkForInquiryDetailAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Html.fromHtml renders the bold text and line break inside the dialog message.
		builder.setMessage(
				Html.fromHtml("<b>Please check your internet connection.</b>"
								+ " <br> We don't have any cached order detail information to display."))
				.setPositiveButton("OK", null);
		builder.create().show();
	}

	private void purgeExpiredOrderInquiryDetailData() {
		// Check expired Orders
		Cursor cursor = mDb.getExpiredUserSyncData();
		if (cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {

				// For each row, the detail data under this key is deleted, then its
				// "getOrderDetails" sync record, before moveToNext moves on.
				String detailKey = cursor.getString(cursor.getColumnIndexOrThrow("userSyncKey")); 

				// Delete all Order Inquiry Detail Data
				mDetailDb.deleteExpiredOrderInquiryDetailData(detailKey); 

				// Delete all Expired User-Sync
				mDb.deleteExpiredUserSyncData(detailKey,"getOrderDetails");
				cursor.moveToNext();
			}
		}
		// Closed whether or not any rows were found.
		cursor.close();
	}

}
