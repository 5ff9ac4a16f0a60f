/*
 * Lists stored order headers from OrderHeaderDb in a ListView and lets the user print, sync,
 * resend, purge or open each order. onCreate reads preferences, registers MyRequestReceiver for
 * the service-response action, opens three databases and then loads the list. onDestroy closes
 * them and unregisters the receiver. Each row's OrderHeader is stored as the row view's tag by
 * MyCursorAdapter, and checkButtonClick reads it back from a button's parent. Sync requests go to
 * the MyWebService component through startService. Responses come back as broadcasts, and a
 * successful single-order sync redraws the list.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.SyncHistoryDb;

public class OrderHistory extends TrackedActivity {

	/**
	 * Request code for opening an order's detail screen.
	 */
	private static final int HISTORY_DETAIL = 2;
	/**
	 * Request code for the printer activity, used both for auto-printing and for the row print
	 * button.
	 */
	private static final int PRINTER_JOB = 1;
	private static final String LOG_TAG = "OrderHistory";
	
	private ListView mListView;
	
	private OrderHeaderDb orderHeaderDb;
	private AccountDb accountDb;
	private SyncHistoryDb syncHistoryDb;
	
	private MyPreferences myPreferences;
	private String serviceUrl="";
	private String sessionId="";
	
	private MyRequestReceiver receiver;
	
	private String company;
	private String customerId;
	private String dailySalesDate="";
    /**
     * Replaced on every displayHistoryData call; the previous adapter's cursor is closed after the
     * swap.
     */
    private MyCursorAdapter orders;
    private boolean allowPrint;
    
    /**
     * Broadcast action read from the serviceResponse string resource; the receiver's filter
     * matches only this action.
     */
    private String PROCESS_RESPONSE="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// For the "POS" app type the screen is shown as a popup anchored to the right edge.
		if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
		    S2kUtility.showAsPopup(this,Gravity.RIGHT);
		
		setContentView(R.layout.order_history);
		
		//support the back button
	   getActionBar().setDisplayHomeAsUpEnabled(true);
	   getActionBar().setTitle(R.string.order_history);
	   
	   // True only when the allowPrint resource is "True" in any case after trimming; it controls
	   // the print button on every row.
	   allowPrint = getResources().getString(R.string.allowPrint).trim().equalsIgnoreCase("True")? true:false;
	   
	   Bundle bundle= this.getIntent().getExtras();
		
	   myPreferences = new MyPreferences(this);
	   
	   serviceUrl = myPreferences.getServiceUrl();
	   sessionId = myPreferences.getSessionId();
	   
	   PROCESS_RESPONSE = this.getBaseContext().getResources().getString(R.string.serviceResponse);
		
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, receiver, filter);
		
		// print receipt
		if(myPreferences.isAutoPrintReceipt()){
		  // Auto-printing needs both the preference and jobType "orderReceipt", and then forwards
		  // the whole incoming bundle to the printer activity.
		  String jobType = bundle.getString("jobType");
	      Log.v(LOG_TAG,"job type " + jobType);
	
	      if(jobType != null)
	        if(jobType.equals("orderReceipt"))
	    	   printReceipt(bundle);
		}
      
		// When false, company and customerId stay null and are passed as null to getOrderHistory.
		boolean singleCustomer  = bundle.getBoolean("singleCustomer");
		if(singleCustomer){
			company = myPreferences.getCompany();
			customerId = myPreferences.getCustomerId();
		}
		
		// Defaults to an empty string when no "date" extra is present.
		dailySalesDate = bundle.getString("date","");
		
		// Must come before displayHistoryData, which queries orderHeaderDb.
		openDatabases();
		
		mListView = (ListView) findViewById(R.id.historyList);
		displayHistoryData();
	}	
	
	@Override
	protected void onResume() {
		// Each time the screen becomes visible again, stored orders are sent if a network is
		// available.
		super.onResume();	
		
		//sync orders when returning to this screen
		if(S2kUtility.isNetworkAvailable(this))
			  S2kUtility.sendOrdersNow(this, serviceUrl, sessionId);
	}
	
	private void printReceipt(Bundle bundle){

      // Targets the printer activity by class name within this package, so no intent filter is
      // needed.
      Intent printerJob = new Intent();
	    printerJob.setComponent(new ComponentName(this.getPackageName(),this.getPackageName() +".ZebraPrinterActivity"));
	    printerJob.putExtras(bundle);
	 startActivityForResult(printerJob,PRINTER_JOB);
	 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_history, menu);
		return true;
	}
	
	/** Handling the selection of Action Bar items */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, and only the unmatched case defers to the superclass result.
		boolean handled = true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int menuItem = item.getItemId();
		if (menuItem == R.id.syncOrders) 
			S2kUtility.sendOrdersNow(this,serviceUrl, sessionId);		
		else if (menuItem == R.id.purgeHistory) {
			  // The confirm text and both deletions use the same getDaysKeepHistory value.
			  builder.setMessage("This will delete all Order History earlier than " + myPreferences.getDaysKeepHistory() + " days, are you sure?")
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	orderHeaderDb.deleteOrderHistory(myPreferences.getUserId(),myPreferences.getDaysKeepHistory());
              	syncHistoryDb.deleteSyncHistory(myPreferences.getDaysKeepHistory());
            	// Redraws the list after deleting, so purged orders disappear from the screen at
            	// once.
            	displayHistoryData();
               }
              })
              .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
              });
  
			    AlertDialog alert = builder.create();
			    alert.show();
	         }
		else if (menuItem == android.R.id.home)
			finish();
		else if (menuItem == R.id.refresh)
			displayHistoryData();		
		else
		  handled =  super.onOptionsItemSelected(item);
		
		return handled;
	}
	
	/**
	 * Handles clicks from row buttons by view id; each branch reads the OrderHeader that
	 * MyCursorAdapter stored as the tag of the button's parent row.
	 */
	public void checkButtonClick(View v) {  

		int i = v.getId();
			
		 if (i == R.id.printNow) {  
	        
	        View vwParentRow = (View) v.getParent();
	    	OrderHeader order = (OrderHeader) vwParentRow.getTag();
	        
	      	Bundle b = new Bundle();
	    		
	    	// Uses the same jobType value that onCreate checks, so the printer activity receives
	    	// the same kind of bundle from both paths.
	    	b.putString("jobType", "orderReceipt");
	    	
			b.putString("company", order.getCompany());
			b.putString("customerId", order.getCustomer());
			b.putString("shiptoId", order.getShipto());
			b.putString("cartId", order.getCartId());
			
			//print receipt
			Intent printerJob = new Intent();
    		printerJob.setComponent(new ComponentName(this.getPackageName(),this.getPackageName() +".ZebraPrinterActivity"));
    		printerJob.putExtras(b);
	        startActivityForResult(printerJob,PRINTER_JOB);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    }
		 
		 else if (i == R.id.syncSingleOrderBtn) {  
			 
			 View vwParentRow = (View) v.getParent();
	    	OrderHeader order = (OrderHeader) vwParentRow.getTag();
	    	
	    	// Sends only if a header with the same company, customer, ship-to, cart and user is
	    	// still stored.
	    	boolean dataExisted =  orderHeaderDb.singleOrderExists(order.getCompany(), order.getCustomer(),
					order.getShipto(), order.getCartId(),order.getUserId());
		 
			if(dataExisted)
			 sendSingleOrderNow(order); 
		
		 }else if (i == R.id.resendOrderBtn) {
			 
			 View vwParentRow = (View) v.getParent();
		     final OrderHeader header = (OrderHeader) vwParentRow.getTag();
		     
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 
		  	 builder.setMessage("Do you want to resend your order " + header.getS2kOrderNo() + "?")
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {

		        	   // Sync status is reset before the send, so the order is treated as unsent
		        	   // when the request is built.
		        	   orderHeaderDb.resetSyncStatus(header);
		        	   sendSingleOrderNow(header);

		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
			 
		    AlertDialog alert = builder.create();
		    alert.show();
		 }
	}
	
	/**
	 * Passes the key fields of one order to the MyWebService component; the receiver's
	 * syncSingleOrder branch handles a response with that request type.
	 */
	private void sendSingleOrderNow(OrderHeader header){
		
		Log.v(LOG_TAG, "Start sendSingleOrderNow");
		Intent msgIntent = new Intent();
		
		msgIntent.setComponent(new ComponentName(this.getPackageName(),this.getPackageName() +".MyWebService"));
		msgIntent.putExtra("requestType", "syncSingleOrder");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		
		msgIntent.putExtra("company", header.getCompany());
		msgIntent.putExtra("customerId", header.getCustomer());
		msgIntent.putExtra("shiptoId", header.getShipto());
		msgIntent.putExtra("cartId", header.getCartId());
		msgIntent.putExtra("userId", header.getUserId());
		
		startService(msgIntent);
	}
	
	/**
	 * All three use the base context and stay open until onDestroy.
	 */
	private void openDatabases(){
		
		orderHeaderDb  = new OrderHeaderDb(this.getBaseContext());
		orderHeaderDb.open();
		
		accountDb  = new AccountDb(this.getBaseContext());
		accountDb.open();

		syncHistoryDb = new SyncHistoryDb(this.getBaseContext());
		syncHistoryDb.open();
	}
	
	/**
	 * Null checks let this run even if openDatabases did not get to create every helper.
	 */
	private void closeDatabases(){
		if(orderHeaderDb != null)
			orderHeaderDb.close();
		if(accountDb != null)
			accountDb.close();
		if(syncHistoryDb != null)
			syncHistoryDb.close();
		}
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG,"onDestory");
		super.onDestroy();
		// The adapter's current cursor is closed here, because displayHistoryData closes only the
		// cursors it replaces.
		if(orders != null && orders.getCursor() != null)
			orders.getCursor().close();
		closeDatabases();
		
		// Pairs with the registration made through S2kUtility in onCreate.
		unregisterReceiver(receiver);
		
	}
	
	private void displayHistoryData(){
		
		// The user id, retention days and optional company, customer and date filters all come
		// from preferences or the launching bundle.
		Cursor cursor = orderHeaderDb.getOrderHistory(myPreferences.getUserId(),myPreferences.getDaysKeepHistory(),company,customerId,dailySalesDate);
		if(cursor != null){  
			
			// Parallel arrays: the column at each index fills the view id at that index, for
			// example "orderTotal" goes to R.id.orderTotal.
			String[] from = new String[] {"customer","storeId","orderTotal","timeStamp","syncTimeStamp","shiptoname", 
					"shiptoaddress1","shiptoaddress2","shiptoaddress3","shiptocity","shiptostate","shiptozip","shiptocountry"};

	        int [] to = new int[]{R.id.bid,R.id.sid,R.id.orderTotal,R.id.orderDate,R.id.syncDate,R.id.sname,R.id.saddr1,R.id.saddr2,R.id.saddr3,
	        		R.id.scity,R.id.sstate,R.id.szip,R.id.scountry};
    
	       // The old cursor is taken before the adapter is replaced and closed only after the list
	       // holds the new adapter, so the list never reads a closed cursor.
	       Cursor oldCursor = (orders != null) ? orders.getCursor() : null;
	       orders = new MyCursorAdapter(this, R.layout.history_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);  
	        
	       mListView.setAdapter(orders);
	       if(oldCursor != null)
	    	   oldCursor.close();
	       
	       
	       TextView empty = (TextView) findViewById(R.id.emptyListElem);
	       mListView.setEmptyView(empty);
	       
	       // Set again on each refresh; each click reads its values from the adapter's current
	       // cursor.
	       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	         // value of item that is clicked
	    	         Log.v(LOG_TAG,String.valueOf(position));
	    	         Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
	    	       
	    	         String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
	    	         String customerId =cursor.getString(cursor.getColumnIndexOrThrow("customer"));
	    	         String shipto = cursor.getString(cursor.getColumnIndexOrThrow("shipto"));
	    	         String cartId = cursor.getString(cursor.getColumnIndexOrThrow("cartId"));
	    	         
	    	         // reset the returnMode based on orderType
	    	         String orderType = cursor.getString(cursor.getColumnIndexOrThrow("orderType")).trim();
	    	         if(orderType.equalsIgnoreCase("R"))
	    	        	 myPreferences.setReturnMode(true);
	    	         else
	    	        	 myPreferences.setReturnMode(false);

	    	         Bundle b = new Bundle();

	    	         b.putString("company", company);
	    	         b.putString("customerId", customerId);
	    	         b.putString("shipto", shipto);
	    	         b.putString("cartId", cartId);
	    	         
	    	         // reset company, customerId and shipTo in SharedPreferences
	    	         String docId = accountDb.getDocId(company, customerId, shipto);
	    	         myPreferences.setAccount(company, customerId, shipto,docId);
	    	         S2kUtility.setAccount(OrderHistory.this);

	    	         Intent orderHistoryDetail = new Intent();// create intent
	    	         orderHistoryDetail.setComponent(new ComponentName(OrderHistory.this
	    	        		 .getPackageName(), OrderHistory.this.getPackageName() +".OrderHistoryDetail"));
	    	         orderHistoryDetail.putExtras(b);// pass the account and cart
	    	                                         // to the next activity
	    	         startActivityForResult(orderHistoryDetail, HISTORY_DETAIL);
	    	         overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);      
	    	    }
	    	});

		}
	}
	
	
	/**
	 * Adds per-row logic on top of the plain column binding: tagging, formatting, button
	 * visibility and order-type labels.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {
        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// The superclass binds the from and to columns first, and the text it sets is then
        	// adjusted below.
        	View view = super.getView(position, convertView, parent);
        
        	Cursor cursor = (Cursor)mListView.getItemAtPosition(position);
	       
	        // This tag is what checkButtonClick reads back from a button's parent row.
	        OrderHeader orderHeader = orderHeaderDb.getDetail(cursor);
	        view.setTag(orderHeader);
	        
	        TextView orderTotal = (TextView) view.findViewById(R.id.orderTotal);
	        String totalAmount = orderTotal.getText().toString();
	        // Adds a dollar sign only when one is missing, so "12.50" becomes "$12.50" while
	        // "$12.50" is left unchanged.
	        if(!totalAmount.trim().substring(0,1).equals("$")){
	           totalAmount = "$" + totalAmount;
	           orderTotal.setText(totalAmount);
	        }
	      
	        TextView syncDate = (TextView) view.findViewById(R.id.syncDate);
	        Button syncSingleOrderBtn = (Button)  view.findViewById(R.id.syncSingleOrderBtn);
	        // An empty sync timestamp shows "Not yet!"; otherwise the raw syncTimeStamp column is
	        // written again.
	        if(syncDate.getText().toString().trim().equals("")){
	        	syncDate.setText("Not yet!");
	        }else{
	        	String syncDateString = cursor.getString(cursor.getColumnIndexOrThrow("syncTimeStamp"));
	        	syncDate.setText(syncDateString);
	        }
	        
	        // The single-order sync button shows only when the header's status is blank.
	        if(orderHeader.getStatus().trim().isEmpty())
	        	syncSingleOrderBtn.setVisibility(View.VISIBLE);
	        else
	        	syncSingleOrderBtn.setVisibility(View.GONE);
	        
	        TextView orderNumberTextView = (TextView) view.findViewById(R.id.orderNumber);
	        
	        TextView orderType = (TextView) view.findViewById(R.id.orderType);
	        String orderNumber = cursor.getString(cursor.getColumnIndexOrThrow("s2kOrderNumber")).trim();
	        String type = cursor.getString(cursor.getColumnIndexOrThrow("orderType")).trim();
	        // Cleared first: a recycled row may still show a sale's invoice number.
	        ((TextView) view.findViewById(R.id.invoiceNo)).setText("");
	        
	        // Without an order number, the type label is hidden but keeps its space, and the
	        // number is cleared.
	        if(!orderNumber.isEmpty()){
	        	orderType.setVisibility(View.VISIBLE);
	        	orderNumberTextView.setText(orderNumber);

		        if(type.equalsIgnoreCase("O"))
		         orderType.setText("Order No - ");
		        else if (type.equalsIgnoreCase("Q"))
		         orderType.setText("Quote No - ");
		        else if (type.equalsIgnoreCase("F"))
			     orderType.setText("Future No - ");
		        else if (type.equalsIgnoreCase("R"))
			     orderType.setText("Return No - ");
		        else if (type.equalsIgnoreCase("S")){
		         orderType.setText("Sale No - ");
		         
		         TextView invoiceNumber = (TextView) view.findViewById(R.id.invoiceNo);
		         String invoice = cursor.getString(cursor.getColumnIndexOrThrow("invoiceNumber"));
		         invoiceNumber.setText(invoice);
		        }
	        }else{
	        	orderType.setVisibility(View.INVISIBLE); 
	        	orderNumberTextView.setText("");
	        }
	        
	        ImageButton printerBtn = (ImageButton) view.findViewById(R.id.printNow);
	        
	        // GONE removes the print button from the layout entirely when printing is disabled.
	        if(allowPrint)
	        	printerBtn.setVisibility(View.VISIBLE);
	        else
	        	printerBtn.setVisibility(View.GONE);
	        
	        Button resendOrderBtn = (Button)  view.findViewById(R.id.resendOrderBtn);
	        // Hidden on every bind; only CheckOrderStatusTask, started below, is given this
	        // button.
	        resendOrderBtn.setVisibility(View.GONE);
	        
	        // The status check runs only when online, for an order that has an order number and
	        // status "P".
	        if(S2kUtility.isNetworkAvailable(OrderHistory.this) && 
	        		!orderHeader.getS2kOrderNo().trim().isEmpty() && orderHeader.getStatus().equalsIgnoreCase("P"))
	           new CheckOrderStatusTask(resendOrderBtn,orderHeader,OrderHistory.this).execute();

	        // Even positions get the tinted colour and odd positions white, set on every bind so
	        // recycled rows stay correct.
	        if(position % 2 == 0)
	        	view.setBackgroundColor(Color.rgb(247, 248, 253)); // ROW COLOR 1
	 	    else
	 	        view.setBackgroundColor(Color.rgb(255, 255, 255)); // ROW COLOR 2
	 	    
            return view;
        }
    }
	/*
	 * A way to get the response of web services 
	 */
	 private class MyRequestReceiver extends BroadcastReceiver
	    {

	        /**
	         * A "syncOrders" response is shown in a dialog unless it is blank. A "syncSingleOrder"
	         * response of "true" in any case reloads the list.
	         */
	        @Override
	        public void onReceive(Context c, Intent intent)
	        {
	            // Get Response from MyWebService service
	        	String requestType = intent.getStringExtra("requestType");
	        	String responseString = intent.getStringExtra("response");
	        	 
	        	 if(requestType.trim().equalsIgnoreCase("syncOrders")){
	        		 if(!responseString.trim().isEmpty()){
	        			AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistory.this);
		        	    builder.setMessage(responseString)
		        	    .setPositiveButton("Ok", null);

	        		    AlertDialog alert = builder.create();
	        		    alert.show();
	        		 }
	        	 }else if(requestType.trim().equalsIgnoreCase("syncSingleOrder")){
	        		 if(responseString.equalsIgnoreCase("true"))
	        		   displayHistoryData();
	        	 }
	         }
	    } 
}
