/*
 * Lists payment-history headers and can restrict them to one customer or to a single date passed
 * in the intent extras. onCreate may immediately launch receipt printing when the auto-print
 * preference is on and the extras carry jobType "paymentReceipt". Tapping a row opens the history
 * detail for that row's company, customer and batch. Each row's print button reads the Payment tag
 * set in getView, makes that customer the current account and starts the printer screen. The
 * options menu caches the service URL and session id that the sync action passes to the web
 * service.
 */
package com.talrorel.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.S2kUtility;

public class PayInvoicesHistory extends TrackedActivity {
	private AccountDb accountDb;
	private ListView mListView;
	private PaymentHeaderDb paymentHeaderDb;
	private MyCursorAdapter payments;
	/**
	 * company and customerId stay null unless the intent asks for a single customer;
	 * dailySalesDate defaults to "". All three are passed as filters to getPaymentHistory.
	 */
	private String company, customerId, dailySalesDate;
	/**
	 * Filled in onCreateOptionsMenu, so they remain empty until the menu has been created.
	 */
	private String serviceUrl = "",sessionId = "";	
	private MyPreferences myPreferences;
	private boolean allowPrint;
	private static final int PRINTER_JOB = 1;
	private static final int HISTORY_DETAIL = 2;
	private static final String LOG_TAG = "PayInvoicesHistory";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this,Gravity.RIGHT);
		}
		
		setContentView(R.layout.payment_history);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.payment_history_title);
		// Printing is allowed only when the allowPrint string resource reads "True"
		// (case-insensitive); this controls the print button on every row.
		allowPrint = getResources().getString(R.string.allowPrint).trim().equalsIgnoreCase("True");
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; a missing singleCustomer flag reads as false and
		// leaves the customer filter null.
		boolean singleCustomer = bundle.getBoolean("singleCustomer");
		myPreferences = new MyPreferences(this);
		if (myPreferences.isAutoPrintReceipt()) {
			String jobType = bundle.getString("jobType");
			if (jobType != null && jobType.equals("paymentReceipt")) {
				printReceipt(bundle);
			}
		}
		if (singleCustomer) {
			company = myPreferences.getCompany();
			customerId = myPreferences.getCustomerId();
		}
		dailySalesDate = bundle.getString("date","");
		paymentHeaderDb = new PaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		/** Getting a reference to our List data */
		mListView = (ListView) findViewById(R.id.historyList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			   public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				   Log.v(LOG_TAG, String.valueOf(position));
				   Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
				   // Columns are looked up by name, and getColumnIndexOrThrow throws if the
				   // history cursor lacks any of them.
				   String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
				   String customerId = cursor.getString(cursor.getColumnIndexOrThrow("customer"));
				   String batchId = cursor.getString(cursor.getColumnIndexOrThrow("batchId"));
				   Bundle b = new Bundle();
				   b.putString("company", company);
				   b.putString("customerId", customerId);
				   b.putString("batchId", batchId);
				   Intent paymentHistoryDetail = new Intent();
				   paymentHistoryDetail.setComponent(new ComponentName(getPackageName(), getPackageName() + ".PayInvoicesHistoryDetail"));
				   paymentHistoryDetail.putExtras(b);
				   startActivityForResult(paymentHistoryDetail,HISTORY_DETAIL);
				   overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			   }
		   });
		// Display the payment history for the customer 
		displayHistoryData();
	}
	
	/**
	 * Forwards the launching extras unchanged to the printer activity, so they must already
	 * describe the receipt job.
	 */
	private void printReceipt(Bundle bundle) {
		Intent printerJob = new Intent();
		printerJob.setComponent(new ComponentName(getPackageName(), getPackageName() + ".ZebraPrinterActivity"));
		printerJob.putExtras(bundle);
		startActivityForResult(printerJob,PRINTER_JOB);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.payment_history, menu);
		// Read when the menu is built; sendPaymentsNow uses these cached values.
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		int itemId = item.getItemId();
    	if (itemId == R.id.syncPayments) {
			sendPaymentsNow();
		} else if (itemId == android.R.id.home) {
			finish();
    	} else if (itemId == R.id.refresh) {
			displayHistoryData();
		} else {
	        result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	public void checkButtonClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.printNow) {
			// Need to get the payment object that went with print
			View parentView = (View) v.getParent();
			Payment payment = (Payment) parentView.getTag();
			// Looks up the document id with an empty third argument, stores the payment's customer
			// as the current account, then applies it through S2kUtility before printing.
			String docId = accountDb.getDocId(payment.getCompany(), payment.getCustomer(),"");
			myPreferences.setAccount(payment.getCompany(), payment.getCustomer(), "", docId);
			S2kUtility.setAccount(this);
			Bundle b = new Bundle();
			b.putString("jobType", "paymentReceipt");
			b.putString("company", payment.getCompany());
			b.putString("customerId", payment.getCustomer());
			b.putString("batchId", payment.getBatchId());
			Intent printerJob = new Intent();
			printerJob.setComponent(new ComponentName(getPackageName(), getPackageName() + ".ZebraPrinterActivity"));
			printerJob.putExtras(b);
			startActivityForResult(printerJob,PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Closes the adapter's current cursor before closing the database helpers.
		if(payments != null && payments.getCursor() != null) {
			payments.getCursor().close();
		}
		if(paymentHeaderDb != null) {
			paymentHeaderDb.close();
		}
		if(accountDb != null) {
			accountDb.close();
		}
	}
	
	private void displayHistoryData() {
		// Query the payment history for the ListView 
		Cursor cursor = paymentHeaderDb.getPaymentHistory(myPreferences.getUserId(),myPreferences.getDaysKeepHistory(),company,customerId,dailySalesDate);
		// A null cursor leaves the existing adapter and list unchanged.
		if (cursor != null) {
			/** Defining a cursor Adapter to render the data into list data */
			String[] fromFieldNames = new String[] { "customer", "paymentTotal",
					"timeStamp", "paymentType","checkNumber","syncTimeStamp",
					"sname","saddress1","saddress2","saddress3",
					"scity","sstate","szip","scountry"};
			int[] toViewIds = new int[] { R.id.bid, R.id.orderTotal,
					R.id.paymentDate, R.id.paymentType,R.id.checkNumber,R.id.syncDate ,
					R.id.sname,R.id.saddr1,R.id.saddr2,R.id.saddr3, 
					R.id.scity,R.id.sstate,R.id.szip,R.id.scountry };
			Cursor oldCursor = payments != null ? payments.getCursor() : null;
			payments = new MyCursorAdapter(this, R.layout.payment_history_row, cursor, fromFieldNames, toViewIds, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	        mListView.setAdapter(payments);
	        // The previous cursor is closed only after the swap, and only if the query returned a
	        // different object.
	        if (oldCursor != null && oldCursor != cursor) {
	        	oldCursor.close();
	        }
	        TextView empty = (TextView)findViewById(R.id.emptyListElem);
	        mListView.setEmptyView(empty);
		}
	}

	private class MyCursorAdapter extends SimpleCursorAdapter {
		
		public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view =  super.getView(position, convertView, parent);
		    Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
	        view.setTag(paymentHeaderDb.getDetail(cursor));
		    TextView orderAmount = (TextView) view.findViewById(R.id.orderTotal);
		    String amountText = orderAmount.getText().toString();
		    // Prefixes "$" unless it is already there, so "25.00" becomes "$25.00" while a
		    // recycled "$25.00" stays the same.
		    if (!amountText.trim().substring(0,1).equals("$")) {
		    	orderAmount.setText("$" + amountText);
		    }
		    TextView paymentType = (TextView) view.findViewById(R.id.paymentType);
		    // The bound payment type becomes, for example, "Paid by Check".
		    paymentType.setText("Paid by " + paymentType.getText().toString());
		    TextView orders = (TextView) view.findViewById(R.id.syncDate);
		    // A blank sync timestamp means the payment has not been synced, which is shown as "Not
		    // yet!".
		    if(orders.getText().toString().trim().equals("")) {
		    	orders.setText("Not yet!");
		    }
		    ImageButton printBtn = (ImageButton) view.findViewById(R.id.printNow);
		    if (allowPrint) {
		    	printBtn.setVisibility(View.VISIBLE);
		    } else {
		    	printBtn.setVisibility(View.GONE);
		    }
		    // True for even positions, which get the same light tint as the open invoice list; odd
		    // positions are white.
		    if ((position / 2) * 2 == position)
		          view.setBackgroundColor(Color.rgb(247, 248, 253));
		    else
		          view.setBackgroundColor(Color.rgb(255, 255, 255));
		    return view;
		  }
	}
	
	/**
	 * Starts the web service with request type syncPayments and the cached URL and session id.
	 * Nothing here waits for the result, and the refresh menu item reloads the list.
	 */
	private void sendPaymentsNow() {
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType", "syncPayments");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);			    
		startService(msgIntent);
	}
	
}
