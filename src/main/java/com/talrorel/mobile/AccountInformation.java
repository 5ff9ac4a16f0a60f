/*
 * Shows one customer's bill-to address, aging buckets and balance as a popup screen, opens the
 * related payment, order, inquiry and print screens, and keeps the open-AR "Updated" stamp
 * current. onCreate registers a broadcast receiver, opens both databases and loads the account
 * before drawing, so the display methods rely on account, myPreferences, mDb and mDb2 already
 * being set. checkUserSyncDataExist either starts a sync through MyWebService or, when offline or
 * when no sync is due, shows the later of the preference and database sync times.
 * MyRequestReceiver redraws the buckets and the stamp when the sync broadcast reports success.
 */
package com.talrorel.mobile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CrossApps;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderInquiryDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccountInformation extends TrackedActivity {
	private static final String LOG_TAG = "AccountInformation";
	/**
	 * Request codes passed to startActivityForResult; only PAY_INVOICES is acted on in
	 * onActivityResult.
	 */
	private final static int PAY_INVOICES = 1;
	private final static int ORDER_HISTORY = 2;
	private final static int PAYMENT_HISTORY = 3;
	private final static int ORDER_INQUIRY = 4;
	private final static int PRINTER_JOB = 5;

	/**
	 * Two-decimal money format; onCreate switches it to HALF_UP, so 0.125 shows as "0.13" and 7
	 * shows as "7.00".
	 */
	private DecimalFormat df=new DecimalFormat("0.00");
	private AccountDb mDb;
	private OrderInquiryDb mDb2;
	private Account account = null;
	private MyPreferences  myPreferences;
	private String PROCESS_RESPONSE = "";
	private MyRequestReceiver receiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.account_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.account_info_title);

		df.setRoundingMode(RoundingMode.HALF_UP);
		
		// AnalyticsWebService broadcasts its results under the same resource string, so this
		// receiver can also get broadcasts for other request types and must filter on requestType.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);			
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();	
		// The receiver is registered before the account is loaded and stays registered until
		// onDestroy.
		S2kUtility.registerResponseReceiver(this, receiver, filter);
		
		// Both databases stay open for the life of the activity and are closed in onDestroy; mDb
		// supplies the account and mDb2 the per-customer sync times.
		mDb	= new AccountDb(this.getBaseContext());
		mDb.open();
		mDb2	= new OrderInquiryDb(this.getBaseContext());
		mDb2.open();

		myPreferences  = new MyPreferences(this);
		// The account must be loaded before the display calls below, which all dereference it.
		account = S2kUtility.getAccount(this, mDb);
		displayBillto();
		displayArInfo();
		// The preference sync date is shown first; updateOpenARTimeStamp may then replace it with
		// a later time, or leave it in place while a sync request is in flight.
		displayOpenARTimeStamp();
		updateOpenARTimeStamp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload the preferences in case the activity was recreated; close when there is no session
		myPreferences = new MyPreferences(this);
		if (myPreferences.getSessionId().trim().equals("")) {
			finish();
		}	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean results = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			results = true;
		} else {
			results = super.onOptionsItemSelected(item);
		}
		return results;
	}

	/**
	 * Routes a tapped view to its screen by id, and ids not listed do nothing. paymentHistory and
	 * orderHistory pass singleCustomer=true, orderInquiry passes the current account's customer,
	 * name, company and ship-to, and the print button asks ZebraPrinterActivity for an openAR job.
	 */
	public void checkButtonClick ( View v ) 
	{
		Bundle bundle;	
		Intent myIntent;

		switch(v.getId()) {
		case R.id.payInvoices:
			myIntent = new Intent();
			myIntent.setComponent(
					new ComponentName(getPackageName(), getPackageName() + ".PayInvoices"));
			startActivityForResult(myIntent, PAY_INVOICES);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);					
			break;			
		case R.id.paymentHistory:
			bundle = new Bundle();
			bundle.putBoolean("singleCustomer", true);        
			myIntent = new Intent();
			myIntent.setComponent(
					new ComponentName(getPackageName(), getPackageName() + ".PayInvoicesHistory"));	
			myIntent.putExtras(bundle);
			startActivityForResult(myIntent, PAYMENT_HISTORY);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.orderHistory:	
			bundle = new Bundle();
			bundle.putBoolean("singleCustomer", true);   		       
			myIntent = new Intent();
			myIntent.setComponent(
					new ComponentName(getPackageName(), getPackageName() + ".OrderHistory"));	
			myIntent.putExtras(bundle);
			startActivityForResult(myIntent, ORDER_HISTORY);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);												
			break;
		case R.id.orderInquiry:
			myIntent = new Intent();
			bundle = new Bundle();
			bundle.putString("customerId", account.getCustomer());
			bundle.putString("customerName", account.getCname());
			bundle.putString("company", account.getCompany());
			bundle.putString("shiptoId", account.getShipto());	
			myIntent.putExtras(bundle);
			myIntent.setComponent(
					new ComponentName(getPackageName(), getPackageName() + ".OrderInquiry"));	
			startActivityForResult(myIntent, ORDER_INQUIRY);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);												
			break;							
		case R.id.printBtn:
			bundle = new Bundle();	
			bundle.putString("jobType", "openAR");	    
			myIntent = new Intent();
			myIntent.setComponent(
					new ComponentName(getPackageName(), getPackageName() + ".ZebraPrinterActivity"));	
			myIntent.putExtras(bundle);
			startActivityForResult(myIntent, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);												
		}
	}		

	/**
	 * Only a successful return from PayInvoices is handled. When its statusCode is
	 * PaymentComplete, this activity's own result is set to OK with the same extras, and the
	 * payment history is opened with those extras. Other request codes, or a cancelled
	 * PayInvoices, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // PAY_INVOICES returns
		if (requestCode == PAY_INVOICES && resultCode == RESULT_OK) { 
			Bundle bundle = data.getExtras();
			String statusCode = bundle.getString("statusCode");

			if (statusCode.trim().equals("PaymentComplete")){
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// setResult only records the result; it reaches the caller when this activity
				// finishes.
				setResult(RESULT_OK, intent);		 		
				
				intent.setComponent(
						new ComponentName(getPackageName(), getPackageName() + ".PayInvoicesHistory"));	
				startActivityForResult(intent, PAYMENT_HISTORY);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
			}
		}				
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops further broadcasts from reaching onReceive, which reads mDb
		// and mDb2, before those are closed.
		unregisterReceiver(receiver);
		if (mDb !=null ){
			mDb.close();				
		}
		if (mDb2 !=null ){
			mDb2.close();				
		}					
	}	

	/**
	 * Copies the bill-to fields of the loaded account into their views; only the phone gets a
	 * prefix.
	 */
	private void displayBillto() {
		TextView bid = (TextView)findViewById(R.id.account);								
		TextView bname = (TextView)findViewById(R.id.bname);
		TextView baddr1 = (TextView)findViewById(R.id.baddr1);
		TextView baddr2 = (TextView)findViewById(R.id.baddr2);
		TextView baddr3 = (TextView)findViewById(R.id.baddr3);
		TextView bcity = (TextView)findViewById(R.id.bcity);
		TextView bstate = (TextView)findViewById(R.id.bstate);
		TextView bzip = (TextView)findViewById(R.id.bzip);
		TextView bcountry = (TextView)findViewById(R.id.bcountry);
		TextView bphone = (TextView)findViewById(R.id.bphone);
		TextView bemail = (TextView)findViewById(R.id.bemail);
		
		bid.setText(account.getCustomer());
		bname.setText(account.getCname());
		baddr1.setText(account.getCaddress1());
		baddr2.setText(account.getCaddress2());
		baddr3.setText(account.getCaddress3());
		bcity.setText(account.getCcity());
		bstate.setText(account.getCstate());
		bzip.setText(account.getCzip());
		bcountry.setText(account.getCcountry());
		bphone.setText("Ph# "+account.getPhone());
		bemail.setText(account.getEmail());					
	}		

	/**
	 * Bucket labels come from the company's AR bucket setup in preferences and the amounts come
	 * from the account, each formatted through df. The receiver calls this again after a sync so
	 * the amounts refresh.
	 */
	private void displayArInfo() {
		// The open AR inquiry is only visible when the user is authorized for it
		RelativeLayout openARInqLayout = (RelativeLayout) findViewById(R.id.openARInq);
		if( myPreferences.isAuthorizedToArInq() == false ) {						
			// INVISIBLE hides the block but keeps its space in the layout.
			openARInqLayout.setVisibility(View.INVISIBLE);
		} else {
			openARInqLayout.setVisibility(View.VISIBLE);
		}
		TextView terms = (TextView)findViewById(R.id.terms);
		terms.setText(account.getTermsDesc());

		TextView futureText = (TextView)findViewById(R.id.futureText);	    
		TextView currText = (TextView)findViewById(R.id.currText);
		TextView age1Text = (TextView)findViewById(R.id.age1Text);
		TextView age2Text = (TextView)findViewById(R.id.age2Text);
		TextView age3Text = (TextView)findViewById(R.id.age3Text);
		TextView age4Text = (TextView)findViewById(R.id.age4Text);	
		// Set the Bucket Description
		CrossApps crossApps = myPreferences.getCompanyInfo().getArBuckets();
		futureText.setText(crossApps.getFutureText());
		currText.setText(crossApps.getCurrText());
		age1Text.setText(crossApps.getAge1Text());
		age2Text.setText(crossApps.getAge2Text());
		age3Text.setText(crossApps.getAge3Text());
		age4Text.setText(crossApps.getAge4Text());	

		TextView future = (TextView)findViewById(R.id.future);	    
		TextView current = (TextView)findViewById(R.id.current);
		TextView age1 = (TextView)findViewById(R.id.age1);
		TextView age2 = (TextView)findViewById(R.id.age2);
		TextView age3 = (TextView)findViewById(R.id.age3);
		TextView age4 = (TextView)findViewById(R.id.age4);	
		TextView balanceDue = (TextView)findViewById(R.id.balanceDue);
		// Set the bucket amount
		future.setText(df.format(account.getFuture()));
		current.setText(df.format(account.getCurr()));
		age1.setText(df.format(account.getAge1()));
		age2.setText(df.format(account.getAge2()));
		age3.setText(df.format(account.getAge3()));
		age4.setText(df.format(account.getAge4()));	
		balanceDue.setText(df.format(account.getBaldue()));	
	}
	
	private void displayOpenARTimeStamp() {
		TextView openARTimeStamp = (TextView)findViewById(R.id.openARTimeStamp);
		String openARSyncDate = myPreferences.getOpenARSyncDate();
		openARTimeStamp.setText("Updated: "+openARSyncDate);	
	}	

	private void updateOpenARTimeStamp() {
		checkUserSyncDataExist();
	}
	
	/**
	 * Decides how to refresh the stamp for this customer's openAR entry. When a sync is due and
	 * the network is up, it only starts the request and leaves the current text, which the
	 * receiver updates later. When a sync is due but the device is offline, it uses the later of
	 * the preference and database times if the database has an entry, and otherwise the preference
	 * time alone. When no sync is due, it compares both times directly.
	 */
	private void checkUserSyncDataExist() {
		TextView openARTimeStamp = (TextView)findViewById(R.id.openARTimeStamp);

		// Sync entries are keyed by company and customer joined with a slash, so company 01 and
		// customer C100 give 01/C100; the receiver builds the same key.
		String key = account.getCompany()+"/"+ account.getCustomer();
		String type = "openAR";

		if(S2kUtility.isUserSyncDue(key, mDb2, type)){
			// If network is available, send request to sync data from server; if not in service area then get sync data from local database
			if(S2kUtility.isNetworkAvailable(this)){
				sendSyncCustOpenARRequest();
			} else {
				// Check if exist data in the local db
				boolean dataFound = false;	
				// The cursor is closed right after counting, and a null cursor counts as no data.
				Cursor mycur = mDb2.checkUserSyncEntryExist(key, type);
				if (mycur != null){				
					if ( mycur.getCount() > 0 ) {
						dataFound = true;
					}
					mycur.close();
				}							
				// Compare to see which has the latest time
				if (dataFound) {
					String userSyncTime = myPreferences.getOpenARSyncDate();
					String custSyncTime = mDb2.getUserSyncTime(key, type);
					openARTimeStamp.setText("Updated: "+ getLatestTime(userSyncTime, custSyncTime));
				} else {
					openARTimeStamp.setText("Updated: "+myPreferences.getOpenARSyncDate());
				}
			}
		} else {
			String userSyncTime = myPreferences.getOpenARSyncDate();
			String custSyncTime = mDb2.getUserSyncTime(key, type);
			openARTimeStamp.setText("Updated: "+ getLatestTime(userSyncTime, custSyncTime));
		}
	}

	/**
	 * Asks MyWebService to run syncCustOpenAR for this customer with the stored service URL and
	 * session; the result comes back as a broadcast to MyRequestReceiver.
	 */
	private void sendSyncCustOpenARRequest() {
		Intent msgIntent = new Intent();			                		
		msgIntent.setComponent(
				new ComponentName(getPackageName(), getPackageName() + ".MyWebService"));	
		msgIntent.putExtra("requestType", "syncCustOpenAR");
		msgIntent.putExtra("requestURL", myPreferences.getServiceUrl());    
		msgIntent.putExtra("sessionId", myPreferences.getSessionId());
		msgIntent.putExtra("customerId", account.getCustomer());
		startService(msgIntent);
	}

	/**
	 * Parses the preference time with a weekday-prefixed pattern and the database time with the
	 * same pattern minus the weekday, then formats the later one with the weekday pattern. On a
	 * tie date2 wins, which is the same instant. If either string fails to parse, the result is an
	 * empty string and the label reads just "Updated: ".
	 */
	private String getLatestTime(String userSyncTime, String custSyncTime) {
		String latestTime = "";
		DateFormat df1 = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
		DateFormat df2 = new SimpleDateFormat("MMM d, yyyy hh:mm aaa", Locale.US);
		Date date1;
		try {
			date1 = df1.parse(userSyncTime);
			Date date2 = df2.parse(custSyncTime);
			if (date1.after(date2)) {
				latestTime = df1.format(date1);
			} else {
				latestTime = df1.format(date2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return latestTime;
	}

	/**
	 * Acts only on a syncCustOpenAR broadcast whose response is "true" (trimmed, any case). Other
	 * types, such as getRepSales results sharing the same action, and failed syncs change nothing.
	 */
	public class MyRequestReceiver extends BroadcastReceiver
	{                                              
		@Override
		public void onReceive(Context context, Intent intent) {       
			// Take action depending on request
			String requestType = intent.getStringExtra("requestType");  
			String responseString = intent.getStringExtra("response");
			if (requestType.trim().equalsIgnoreCase("syncCustOpenAR") &&
					responseString.trim().equalsIgnoreCase("true")) {
				// setAccount refreshes the stored account before getAccount reads it back, so the
				// redraw shows the synced figures.
				S2kUtility.setAccount(AccountInformation.this);
				account = S2kUtility.getAccount(AccountInformation.this, mDb);
				displayArInfo();
				
				String userSyncTime = myPreferences.getOpenARSyncDate();
				String key = account.getCompany()+"/"+ account.getCustomer();
				String type = "openAR";
				String custSyncTime = mDb2.getUserSyncTime(key, type);
				TextView openARTimeStamp = (TextView)findViewById(R.id.openARTimeStamp);
				openARTimeStamp.setText("Updated: "+ getLatestTime(userSyncTime, custSyncTime));
			}
		}
	}		
}
