/*
 * Shows one order's details in three tabs: line items, summary totals and tracking lines. The data
 * comes either from a cached JSON response or from a background web service request. onCreate
 * reads the order identifiers from the intent extras and builds syncKey from them. It registers a
 * broadcast receiver for service responses, opens the databases, and calls checkUserSyncExist,
 * which either requests fresh data or parses the cached copy. Both paths turn the response's
 * "order" member into OrderInquiryInfo with Gson and pass it to the display methods. Menu items
 * refresh, repeat or cancel the order, and clickable views open the email-invoice, deposit and lot
 * screens.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.BillTo;
import com.talrorel.mobile.objects.OrderInquiryDetailObject;
import com.talrorel.mobile.objects.OrderInquiryInfo;
import com.talrorel.mobile.objects.OrderInquirySummary;
import com.talrorel.mobile.objects.Product;
import com.talrorel.mobile.objects.ShipTo;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderInquiryDb;
import com.talrorel.mobile.util.OrderInquiryDetailDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInquiryDetail extends TrackedActivity {

	private static final String LOG_TAG = "InquiryDetail";
	
	/**
	 * Request codes passed to startActivityForResult, one per launched screen; they must stay
	 * distinct for the results to be told apart.
	 */
	private static final int EMAIL_INVOICE = 1;
	private static final int REPEAT_ORDER = 2;
	private static final int DEPOSIT_INFO = 3;
	private static final int LOT_INFORMATION = 4;
	
	/**
	 * Source of the service URL, session id and user id used by requests and by sync bookkeeping.
	 */
	private MyPreferences myPreferences;
	
	/**
	 * mDb keeps per-key sync times (isUserSyncDue, getUserSyncTime, updateUserSync) and mDb2
	 * caches raw detail responses under syncKey; all handles are opened in openDatabases and
	 * closed in onDestroy.
	 */
	private OrderInquiryDb mDb;
	private OrderInquiryDetailDb mDb2;
	/**
	 * Looked up in the adapter to find each line item's small image name.
	 */
	private ProductDb productDb;
	private OrderDetailDb orderDetailDb;
	private AccountDb accountDb;
	
	private TextView orderDate;
	private TextView shipDate;
	private TextView invoiceDate;
	private TextView material;
	private TextView tax;
	private TextView miscCharge;
	private TextView freightCharge;
	private TextView handlingCharge;
	private TextView discount1;
	private TextView discount2;
	private TextView discount3;
	private TextView discount1Percent;
	private TextView discount2Percent;
	private TextView discount3Percent;
	private TextView orderTotal;
	private TextView orderDeposit;
	private TextView specialNote;
	private TextView comment1;
	private TextView comment2;
	private TextView comment3;
	private TextView poNumber;
	private TextView invoiceNumber;
	private TextView shipVia;
	private TextView orderStatusText;
	private ListView orderDetailList;
	private MyArrayAdapter arrayAdapter;
	private TabHost tabHost;
	private TextView statusMsg;
	private TextView trackingInfo;
	private Button emailInvBtn;
	
	private ShiptoFragment shiptoFragment;
	private BilltoFragment billtoFragment;
	
	/**
	 * Stays null until the first cached or fetched load, so the reorder item checks it before use.
	 */
	private OrderInquiryInfo orderInquiryInfo;
	private Account account;
	
	/**
	 * Two-decimal format for money and quantities, switched to HALF_UP in onCreate; for example
	 * 3.456 shows as "3.46" and 7 as "7.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	//misc
	private boolean displayImage;
	/**
	 * Pattern comes from a string resource and is used only for unit and line prices in the list
	 * rows.
	 */
	private DecimalFormat priceFormat;
	private String serviceURL;
	private String sessionId;
	private String company;
	private String order;
	private String backOrd;
	private String customerId;
	/**
	 * Built as company/order/backOrd, e.g. "01/12345/00"; it keys both the sync time in mDb and
	 * the cached response in mDb2.
	 */
	private String syncKey;
	private String orderTypeDesc;
	private String statusDesc;
	private String orderType;
	private String status;
	private String smallImageSuffix;
	private String imageURL;
	private String confImageURL;
	private String lotsInfoString;
	
	private MyRequestReceiver receiver;
	/**
	 * Broadcast action read from resources in onCreate; the receiver's filter matches only this
	 * action.
	 */
	private String PROCESS_RESPONSE = "";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the app type is POS, ignoring case, this screen is shown as a popup anchored to the
        // right.
        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
        	S2kUtility.showAsPopup(this, Gravity.RIGHT);
        }

        setContentView(R.layout.order_inquiry_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        myPreferences = new MyPreferences(this);
        serviceURL = myPreferences.getServiceUrl();
        sessionId = myPreferences.getSessionId();
        
        imageURL = getResources().getString(R.string.imageURL);
		confImageURL = getResources().getString(R.string.confImageURL);
		smallImageSuffix = getResources().getString(R.string.smallImageSuffix);

		// Images are enabled only when the resource is exactly "True"; comparison is
		// case-sensitive, so "true" turns them off.
		displayImage = getResources().getString(R.string.displayImage).equals("True") ? true : false;

        priceFormat = new DecimalFormat(getResources().getString(R.string.priceFormat));
        // Both formats use HALF_UP instead of DecimalFormat's default HALF_EVEN, so 2.345-style
        // halves round up.
        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        
        account = new Account();
        
        // orderType, status and statusDesc are trimmed later without null checks, so callers must
        // supply these extras.
        Bundle bundle = getIntent().getExtras();
        company = bundle.getString("company");
        order = bundle.getString("order");
        backOrd = bundle.getString("backOrd");
        orderTypeDesc = bundle.getString("orderTypeDesc");
        customerId = bundle.getString("customerId");
        statusDesc = bundle.getString("statusDesc");
        orderType = bundle.getString("orderType");
        status = bundle.getString("status");
        
        // Title joins the order type description, order number and the back-order code as
        // converted by S2kUtility.
        getActionBar().setTitle(orderTypeDesc + " " + order + " - " + S2kUtility.convertBackOrderNumber(backOrd));
        
        syncKey = company + "/" + order + "/" + backOrd;
        
        // The receiver is registered before checkUserSyncExist can start a request, so the
        // response broadcast has a listener when it arrives.
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        S2kUtility.registerResponseReceiver(this, receiver, filter);
        
        openDatabases();
        
        // Replaces the blank Account with the stored one; displayInquiryDetailInfo later
        // overwrites its customer and address fields with the order's bill-to and ship-to.
        account = S2kUtility.getAccount(this, accountDb);
        
        // Must run before checkUserSyncExist, because the display and request methods write to the
        // views found here, including statusMsg.
        viewSetup();
        
        checkUserSyncExist();
    }
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Databases close and the receiver is unregistered here, so no later response is handled
		// against closed handles.
		closeDatabases();
		unregisterReceiver(receiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.order_inquiry_detail, menu);
	    
	    // Cancel starts hidden. It is shown for order types Q and F in any status, or type O with
	    // status OA or OH. For example type "O " with status "OH" matches after trimming; type "I"
	    // stays hidden.
	    menu.findItem(R.id.cancelOrder).setVisible(false);
	    
	    if (orderType.trim().equalsIgnoreCase("Q") || orderType.trim().equalsIgnoreCase("F")) {
	    	menu.findItem(R.id.cancelOrder).setVisible(true);
	    	
	    } else if (orderType.trim().equalsIgnoreCase("O")) {
	    	Log.v(LOG_TAG, "order status is " + status);
	    	
	    	if (status.trim().equalsIgnoreCase("OA") || status.trim().equalsIgnoreCase("OH")) {
	    		menu.findItem(R.id.cancelOrder).setVisible(true);
	    	}
	    }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    boolean handled = true;

	    int itemId = item.getItemId();
	    // Up navigation simply finishes this activity.
	    if (itemId == android.R.id.home) {
	        finish();
	    } else if (itemId == R.id.refresh) {
			if (S2kUtility.isNetworkAvailable(this)) {
				// Refresh ignores the sync interval and always requests new data when the network
				// is available.
				requestForOrderInquiryDetail();
			} else {
				showNoNetworkConnectionAlert();
			}
	    } else if (itemId == R.id.reorder) {
	    	// Does nothing until order data has loaded; the detail lines are handed to the
	    	// repeat-order screen as a parcelable list.
	    	if (orderInquiryInfo != null) {
	    	Intent repeatOrderIntent = new Intent();
			repeatOrderIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".RepeatOrder"));
		    Bundle bundle = new Bundle();
		    bundle.putParcelableArrayList("detailArray", orderInquiryInfo.getOrderDetailList());
		    repeatOrderIntent.putExtras(bundle);
		    startActivityForResult(repeatOrderIntent,REPEAT_ORDER);
	    	}
	    } else if (itemId == R.id.cancelOrder) {
	    	if (!S2kUtility.isNetworkAvailable(this)) {
				showNoNetworkConnectionAlert();
			} else {
				sendCancelOrderRequest();
			}
	    } else {
	        // Unhandled items go to the superclass, and its result is returned.
	        handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	
	/**
	 * Asks the web service to cancel this order with an empty reason. The answer arrives in
	 * MyRequestReceiver, which shows an alert only on failure and leaves the screen unchanged on
	 * success.
	 */
	private void sendCancelOrderRequest() {
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".OrderInquiryWebService"));
		msgIntent.putExtra("requestType", "cancelOrder");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		msgIntent.putExtra("company", company);
		msgIntent.putExtra("orderNo",order);
		msgIntent.putExtra("backOrderCode",backOrd);
		msgIntent.putExtra("reason", "");
		msgIntent.putExtra("orderType",orderType);

		startService(msgIntent);
	}
	
	/**
	 * Chooses between network and cache. When a sync is due and the network is up, it sends a
	 * request. When a sync is due but offline, nothing is displayed and no alert is shown.
	 * Otherwise the cached response text is parsed and shown.
	 */
	private void checkUserSyncExist(){		
		//okay to update
		if (S2kUtility.isUserSyncDue(syncKey, mDb,"getOrderDetails")) {
			if (S2kUtility.isNetworkAvailable(this)) {
				requestForOrderInquiryDetail();
			}
		} else {	
			String detailString = mDb2.getInquiryDetailInfo(syncKey);		
			
			Gson gson = new Gson();
			try {
				JSONObject responseObj = new JSONObject(detailString);					
				// The "order" member is read as JSON text and handed to Gson, the same way the
				// live response is parsed in the receiver.
				orderInquiryInfo = gson.fromJson(responseObj.getString("order"), OrderInquiryInfo.class);																
				displayInquiryDetailInfo(orderInquiryInfo);
				displayOrderDetailList(orderInquiryInfo);
				displayOrderSummary(orderInquiryInfo);
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens every database handle this screen uses; the product database also gets attachDatabase
	 * right after open.
	 */
	private void openDatabases() {
		mDb = new OrderInquiryDb(getBaseContext());
		mDb.open();
		
		mDb2 = new OrderInquiryDetailDb(getBaseContext());
		mDb2.open();
		
		productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.attachDatabase();	
		
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
	}
	
	/**
	 * Each handle is checked for null before it is closed.
	 */
	private void closeDatabases() {
		if (mDb != null) {
			mDb.close();
		}
		
		if (mDb2 != null) {
			mDb2.close();
		}
		
		if (productDb != null) {
			productDb.close();
		}
		
		if (orderDetailDb != null) {
			orderDetailDb.close();
		}
		
		if (accountDb != null) {
			accountDb.close();
		}
	}
	
    /**
     * Shows "Updating..." and starts the web service. The result comes back as a broadcast with
     * requestType getOrderDetails and replaces the displayed data.
     */
    private void requestForOrderInquiryDetail() {
    	Log.v(LOG_TAG, "Start Order Inquiry Detail Sync");
    	statusMsg.setText("Updating... "); 	
    	Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".OrderInquiryWebService"));
		msgIntent.putExtra("requestType", "getOrderDetails");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		msgIntent.putExtra("company", company);
		msgIntent.putExtra("customerId", customerId);
		msgIntent.putExtra("orderNo", order);
		msgIntent.putExtra("backOrderCode", backOrd);
		
		startService(msgIntent);
    }
    
    /**
     * Looks up every view used later, hides the account-info, flip and address buttons, and builds
     * the tabs. They are added in the order details, summary, tracking order, and the first one
     * added is shown first.
     */
    private void viewSetup() {    	
    	statusMsg = (TextView) findViewById(R.id.message);	
    	
    	orderStatusText = (TextView) findViewById(R.id.status);
    	orderStatusText.setText(statusDesc);
    	
    	ImageButton infoBtn = (ImageButton) findViewById(R.id.accountInfo);
    	infoBtn.setVisibility(View.INVISIBLE);
    	
    	ImageButton flipBtn = (ImageButton) findViewById(R.id.flipBillTo);
    	flipBtn.setVisibility(View.INVISIBLE);
    	
    	ImageButton addrBtn = (ImageButton) findViewById(R.id.addrChange);
    	addrBtn.setVisibility(View.INVISIBLE);
    	
    	tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();
        
        TabSpec specs = tabHost.newTabSpec("orderDetail");
        specs.setContent(R.id.detailTab);
        specs.setIndicator("Order Details");
         
        TabSpec specs2 = tabHost.newTabSpec("orderSummary");
        specs2.setContent(R.id.summaryTab);
        specs2.setIndicator("Order Summary");
        
        TabSpec specs3 = tabHost.newTabSpec("trackInfo");
        specs3.setContent(R.id.trackInfoTab);
        specs3.setIndicator("Tracking Info");
  
        tabHost.addTab(specs);
        tabHost.addTab(specs2);
        tabHost.addTab(specs3);
         
        orderDetailList = (ListView) findViewById(R.id.detailList);
        
        orderDate = (TextView) findViewById(R.id.OrderDate);
        shipDate = (TextView) findViewById(R.id.shipDate);
        invoiceDate = (TextView) findViewById(R.id.invDate);
        poNumber = (TextView) findViewById(R.id.poNo);
        invoiceNumber = (TextView) findViewById(R.id.invNo);
        material = (TextView) findViewById(R.id.materialCost);
        discount1 = (TextView) findViewById(R.id.discountAmt);
        discount2 = (TextView) findViewById(R.id.discount2Amt);
        discount3 = (TextView) findViewById(R.id.discount3Amt);
        discount1Percent = (TextView) findViewById(R.id.discountPercent);
        discount2Percent = (TextView) findViewById(R.id.discount2Percent);
        discount3Percent = (TextView) findViewById(R.id.discount3Percent);
        handlingCharge = (TextView) findViewById(R.id.handlingCharge);
        freightCharge = (TextView) findViewById(R.id.freight);
        miscCharge = (TextView) findViewById(R.id.miscCharge);
        tax = (TextView) findViewById(R.id.tax);
        orderTotal = (TextView) findViewById(R.id.total);
        orderDeposit = (TextView) findViewById(R.id.deposit);
        specialNote = (TextView) findViewById(R.id.specialNote);
        comment1 = (TextView) findViewById(R.id.comment1);
        comment2 = (TextView) findViewById(R.id.comment2);
        comment3 = (TextView) findViewById(R.id.comment3);
        shipVia = (TextView) findViewById(R.id.shipVia);
        trackingInfo = (TextView) findViewById(R.id.trackInfo);
        emailInvBtn = (Button) findViewById(R.id.emailInvBtn);
        
        // The email-invoice button is shown only when statusDesc equals "Invoiced", ignoring case
        // and surrounding spaces.
        emailInvBtn.setVisibility(View.INVISIBLE);
        
        if (statusDesc.trim().equalsIgnoreCase("Invoiced")) {
        	emailInvBtn.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Shows the last sync time from mDb, then copies bill-to fields into the account's c-prefixed
     * setters and ship-to fields into its s-prefixed setters. Both fragments then read their
     * addresses from that account.
     */
    private void displayInquiryDetailInfo(OrderInquiryInfo orderInquiryInfo) {
    	statusMsg.setText("Updated: " + mDb.getUserSyncTime(syncKey,"getOrderDetails")); 
    	
    	BillTo billTo = orderInquiryInfo.getBillTo();
    	ShipTo shipTo = orderInquiryInfo.getShipTo();
    	
    	account.setCustomer(billTo.getId());
    	account.setCname(billTo.getName());
    	account.setCaddress1(billTo.getAddress1());
    	account.setCaddress2(billTo.getAddress2());
    	account.setCaddress3(billTo.getAddress3());    			
    	account.setCcity(billTo.getCity());
    	account.setCstate(billTo.getState());
    	account.setCzip(billTo.getZip());
    	account.setCcountry(billTo.getCountry());
    	account.setShipto(shipTo.getId());
    	account.setSname(shipTo.getName());
    	account.setSaddress1(shipTo.getAddress1());
    	account.setSaddress2(shipTo.getAddress2());
    	account.setSaddress3(shipTo.getAddress3());
    	account.setScity(shipTo.getCity());
    	account.setSstate(shipTo.getState());
    	account.setSzip(shipTo.getZip());
    	account.setScountry(shipTo.getCountry());
    	
    	Log.v(LOG_TAG,account.getCustomer() + " " + account.getCname());
    	
    	displayBillTo(billTo);
    	displayShipTo(shipTo);
    }
    
    private void displayBillTo(BillTo billTo) {
    	// Finds the fragment in the layout, gives it the account, and calls onActivityCreated
    	// directly so it runs its setup again with the new data.
    	billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
    	if (billtoFragment != null) {
    		billtoFragment.setAccountInfo(account,null,false, accountDb);
    	}
    	billtoFragment.onActivityCreated(null);
    }
    
    private void displayShipTo(ShipTo shipTo) {
    	shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
    	// The address-change button inside the ship-to fragment is removed with GONE, so it takes
    	// no space.
    	ImageButton addrBtn = (ImageButton) shiptoFragment.getView().findViewById(R.id.addrChange);
    	addrBtn.setVisibility(View.GONE);
    	if (shiptoFragment != null) {
    		shiptoFragment.setAccountInfo(account);
    	}
    	shiptoFragment.onActivityCreated(null);
    }
    
    private void displayOrderDetailList(OrderInquiryInfo orderInquiryInfo){
    	
    	ArrayList<OrderInquiryDetailObject> detailList = new ArrayList<OrderInquiryDetailObject>();
    	detailList = orderInquiryInfo.getOrderDetailList();
    	// A new adapter is built on each load around the order's own detail list.
    	arrayAdapter = new MyArrayAdapter(OrderInquiryDetail.this, R.layout.order_inquiry_detail_row, detailList);    
		orderDetailList.setAdapter(arrayAdapter);
    }
    
    private void displayOrderSummary(OrderInquiryInfo orderInquiryInfo){   	
    	
    	// The summary object is taken from the order. The numeric dates are converted through
    	// their string form, and a value of 0 means no date.
    	OrderInquirySummary orderInquirySummary = new OrderInquirySummary();
    	orderInquirySummary = orderInquiryInfo.getOrderSummary();
    	orderDate.setText(S2kUtility.convertDate(String.valueOf(orderInquirySummary.getOrderDate())));
    	
    	if (orderInquirySummary.getShipDate() != 0) {
    		shipDate.setText(S2kUtility.convertDate(String.valueOf(orderInquirySummary.getShipDate())));
    		shipDate.setVisibility(View.VISIBLE);
    	} else {
    		// INVISIBLE keeps the date's space in the layout while hiding the field.
    		shipDate.setVisibility(View.INVISIBLE);
    	}
    	
    	if (orderInquirySummary.getInvoiceDate() != 0) {
    		invoiceDate.setText(S2kUtility.convertDate(String.valueOf(orderInquirySummary.getInvoiceDate())));
    		invoiceDate.setVisibility(View.VISIBLE);
    	} else {
    		invoiceDate.setVisibility(View.INVISIBLE);
    	}

    	poNumber.setText(orderInquirySummary.getPoNumber());
    	
    	// An invoice number of 0 shows as blank instead of "0".
    	if (orderInquirySummary.getInvoiceNo() == 0) {
    		invoiceNumber.setText("");
    	} else {
    		invoiceNumber.setText("" + orderInquirySummary.getInvoiceNo());
    	}
    	
    	material.setText("" + df.format(orderInquirySummary.getMaterialTotal()));
    	
    	// Percentages use default string conversion plus "%", not df, so they are not forced to
    	// two decimals.
    	discount1Percent.setText(orderInquirySummary.getDiscountPct1()+"%");
    	discount2Percent.setText(orderInquirySummary.getDiscountPct2()+"%");
    	discount3Percent.setText(orderInquirySummary.getDiscountPct3()+"%");
    	
    	discount1.setText("" + df.format(orderInquirySummary.getDiscount1()));
    	discount2.setText("" + df.format(orderInquirySummary.getDiscount2()));
    	discount3.setText("" + df.format(orderInquirySummary.getDiscount3()));
    	handlingCharge.setText("" + df.format(orderInquirySummary.getHandlingCharge()));
    	freightCharge.setText("" + df.format(orderInquirySummary.getFreight()));
    	miscCharge.setText("" + df.format(orderInquirySummary.getMiscCharge()));
    	tax.setText("" + df.format(orderInquirySummary.getTax()));
    	orderTotal.setText("" + df.format(orderInquirySummary.getOrderTotal()));
    	
    	
    	// Deposit shows in parentheses and underlined, e.g. 25 becomes "(25.00)". Its view id is
    	// also handled by checkButtonClick to open the deposit screen.
    	orderDeposit.setText(Html.fromHtml("<u>("+df.format(orderInquirySummary.getOrderDeposit())+")</u>"));
    	
    	specialNote.setText(orderInquirySummary.getSpecialInstruction());
    	comment1.setText(orderInquirySummary.getComment1());
    	comment2.setText(orderInquirySummary.getComment2());
    	comment3.setText(orderInquirySummary.getComment3());
    	shipVia.setText(orderInquirySummary.getShipVia());
    	
    	ArrayList<String> trackInfoList = new ArrayList<String>();
    	trackInfoList = orderInquiryInfo.getTrackingInfo();
  
    	String trackInfoString = "";
    	
    	// Each tracking entry is followed by a newline, so ["A","B"] gives "A\nB\n" with a
    	// trailing newline.
    	for (int i = 0; i < trackInfoList.size(); i++) {
    		trackInfoString += (trackInfoList.get(i) + "\n");
       	}

    	trackingInfo.setText(trackInfoString);
    }
    
    /**
     * Shown when an action needs the network and none is available; OK only dismisses it.
     */
    private void showNoNetworkConnectionAlert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please check your internet connection.")
			       .setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    /**
     * Click handler that dispatches on the clicked view's id; ids other than the three below are
     * ignored.
     */
    public void checkButtonClick(View view)
    {
    	int viewId = view.getId();
    	if (viewId == R.id.emailInvBtn) {
    		S2kUtility.setAccount(this);
        	Intent emailInvIntent = new Intent();
        	emailInvIntent.setComponent(new ComponentName(getPackageName(),
        			getPackageName()+".EmailInvoice"));
        	Bundle bundle = new Bundle();
        	bundle.putString("order", order);
        	bundle.putString("backOrd", backOrd);
        	emailInvIntent.putExtras(bundle);
        	startActivityForResult(emailInvIntent,EMAIL_INVOICE);
	    } else if (viewId == R.id.deposit) {
	    	// The whole loaded order is serialized to JSON, and infoType "json" tells the deposit
	    	// screen how to read it.
	    	Gson gson = new Gson();
	    	String orderInquiryInfoStr = gson.toJson(orderInquiryInfo);
	    	
	    	Intent depositInfoIntent = new Intent();
	    	depositInfoIntent.setComponent(new ComponentName(getPackageName(),
	    			getPackageName()+".DepositInformation"));
	    	Bundle bundle = new Bundle();
	    	bundle.putString("infoType", "json");
	    	bundle.putString("orderInquiryInfoStr", orderInquiryInfoStr);
	    	depositInfoIntent.putExtras(bundle);
	    	startActivityForResult(depositInfoIntent,DEPOSIT_INFO);
	    } else if (viewId == R.id.lotInfo) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			// The adapter tags a lot link with its row entry and shows it only when that entry has
			// lots, so the tag is present for any visible link.
			OrderInquiryDetailObject detailObject = (OrderInquiryDetailObject) view.getTag();
			Gson gson = new Gson();
			
			// Only the lot list is sent, as JSON, along with a flag saying the caller is order
			// inquiry.
			lotsInfoString = gson.toJson(detailObject.getLotList());
			
			bundle.putBoolean("orderInquiryDetail",true); 
			bundle.putString("lotInfo",lotsInfoString);  
			
			intent.setComponent(new ComponentName(getPackageName(),
					getPackageName()+".LotInformation"));
			intent.putExtras(bundle);  
	    	
	    	startActivityForResult(intent, LOT_INFORMATION);
	    	// Replaces the default transition with a slide from the right.
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
    }

    /**
     * Renders order lines. Comment lines show only their description text; item lines show prices,
     * quantities, the lot link and an optional image. Rows alternate background colors.
     */
    public class MyArrayAdapter extends ArrayAdapter<OrderInquiryDetailObject> {
        
     	private ArrayList<OrderInquiryDetailObject> data;

        public MyArrayAdapter(Context context, int layoutResourceId, ArrayList<OrderInquiryDetailObject> data) {
            super(context, layoutResourceId, data);
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View row = convertView;
            LayoutInflater inflater;
            // A row is inflated only when there is no recycled view to reuse.
            if(row == null) {
                inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.order_inquiry_detail_row, parent, false);
            }
            
            OrderInquiryDetailObject entry = data.get(position);
            
            if (row != null) {
            	RelativeLayout detaiLayout = (RelativeLayout) row.findViewById(R.id.detail);
            	TextView commentDesc = (TextView) row.findViewById(R.id.description);
		    	
		    	// Comment lines hide the item layout and show both descriptions joined by a space.
		    	// Both branches set both visibilities because recycled rows may carry the other
		    	// kind's state.
		    	if (entry.isComment()) {
		    		detaiLayout.setVisibility(View.GONE);
			    	commentDesc.setVisibility(View.VISIBLE);
		 	    	commentDesc.setText(entry.getDescription1() + " " + entry.getDescription2());
		    	} else {	  
		    		detaiLayout.setVisibility(View.VISIBLE);
			    	commentDesc.setVisibility(View.GONE);
		    		
		    		TextView itemNumber = (TextView) row.findViewById(R.id.customerItem);
			      	itemNumber.setText(entry.getItemNumber());
			      	
			      	TextView discount = (TextView) row.findViewById(R.id.discount);
		    		// Hidden by default and shown only for a nonzero discount, e.g. 10 gives "(10%
		    		// off $" + the formatted line price + ")".
		    		discount.setVisibility(View.INVISIBLE);
			      	if (entry.getDiscount().doubleValue() != 0.0) {      	
			      		discount.setVisibility(View.VISIBLE);
			      		discount.setText("(" + entry.getDiscount() + "% off $" + priceFormat.format(entry.getLinePrice()) + ")");
			      	}
		
		      		TextView desc1 = (TextView) row.findViewById(R.id.desc1);
		      		desc1.setText(entry.getDescription1());
		      		
		      		TextView desc2 = (TextView) row.findViewById(R.id.desc2);
		      		desc2.setText(entry.getDescription2());
		      		
		      		TextView price = (TextView) row.findViewById(R.id.price);
			      	price.setText("$" + priceFormat.format(entry.getPrice()));
			      	
			      	TextView uom = (TextView) row.findViewById(R.id.uom);
			      	uom.setText(entry.getUom());
			      	
			      	TextView shipQty = (TextView) row.findViewById(R.id.shipQty);
			      	// Quantities go through df, so a shipped quantity of 3 shows as "3.00".
			      	shipQty.setText("" + df.format(entry.getQtyShip()));
			      	
			      	TextView BOQty = (TextView) row.findViewById(R.id.backOrdQty);
			      	BOQty.setText("" + df.format(entry.getQtyBo()));
			      	
			      	TextView lineTotal = (TextView) row.findViewById(R.id.lineTotal);
			      	lineTotal.setText("$"+ df.format(entry.getExtPrice()));
			      
			      	TextView lotInfo = (TextView) row.findViewById(R.id.lotInfo);
			      	lotInfo.setText(Html.fromHtml("<u>Lot Info</u>"));
			      	// Lot link is visible only when the line has lots; only then is the entry
			      	// stored as its tag for checkButtonClick.
			      	if (entry.getLotList().size() > 0) {
			      		lotInfo.setVisibility(View.VISIBLE);
			      		lotInfo.setTag(entry);
			      	} else {
			      		lotInfo.setVisibility(View.INVISIBLE);
			      	}
			    		        
			      	ImageView itemImage = (ImageView) row.findViewById(R.id.photo);	      	
			      	// A stored small image name is preferred, read from confImageURL. Otherwise
			      	// the URL is built from imageURL, the untrimmed item number and the
			      	// small-image suffix. A blank item number cancels any pending load and clears
			      	// the image so a recycled row shows no stale picture. When images are
			      	// disabled, the view is left untouched.
			      	if (displayImage) {
				      	Product product = productDb.getInfo(company, entry.getItemNumber().trim());				      	
				      	if (!entry.getItemNumber().trim().equals("")) {
				      		String fullImageURL;
				      		if (!product.getSmallImage().trim().isEmpty()) {
				      			fullImageURL = confImageURL + product.getSmallImage();
				      		} else {
				      			fullImageURL = imageURL + entry.getItemNumber() + smallImageSuffix;	
				      		}
				      		
				      		Log.v(LOG_TAG, fullImageURL);
				      		ImageLoader.getInstance().displayImage(fullImageURL, itemImage);		
				      	} else {
				      		ImageLoader.getInstance().cancelDisplayTask(itemImage);
				      		itemImage.setImageDrawable(null);
				      	}
			      	}
		    	}
		    	
		      	// Even positions get a light tint and odd ones white, giving striped rows.
		      	if (position%2==0) {
    				row.setBackgroundColor(Color.rgb(247, 248, 253));
    			} else {
    				row.setBackgroundColor(Color.rgb(255, 255, 255));
    			}
	      	}
            return row;
        }
    }
    
    /**
     * Handles service responses by requestType. For a successful getOrderDetails, it records the
     * sync time, shows the bill-to and ship-to, caches the raw response and refreshes the list and
     * summary. Blank responses are ignored.
     */
    private class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
	      	String responseString=intent.getStringExtra("response");
			
			if (requestType.trim().equalsIgnoreCase("getOrderDetails")){
				if (!responseString.trim().equals("")){						
					try {
						Gson gson = new Gson();
						JSONObject responseObj = new JSONObject(responseString);
						boolean success = responseObj.getBoolean("success");
										
						if (success){								
							Log.v(LOG_TAG, "response string " + responseString);

							orderInquiryInfo = gson.fromJson(responseObj.getString("order"), OrderInquiryInfo.class);							
	
							// The sync time is stored before displayInquiryDetailInfo, so its
							// "Updated:" line shows the new time.
							mDb.updateUserSync(myPreferences.getUserId(), syncKey, "getOrderDetails");														
					        displayInquiryDetailInfo(orderInquiryInfo);
					        // The whole raw response is cached under syncKey; checkUserSyncExist
					        // later reads it back and parses its "order" member.
					        mDb2.loadBulkData(responseString, syncKey);
							displayOrderDetailList(orderInquiryInfo);
							displayOrderSummary(orderInquiryInfo);
						}
					} catch (Exception e){
						Log.e(LOG_TAG, "Could not process order detail response", e);
					}
				}	
			} else if (requestType.trim().equalsIgnoreCase("cancelOrder")){
				try {
					Log.v(LOG_TAG,"response string is " + responseString);
					JSONObject responseObj = new JSONObject(responseString);
					boolean success = responseObj.getBoolean("success");
					// Only a failed cancel is reported; success brings no message or refresh.
					if (!success) {
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderInquiryDetail.this);
						builder.setMessage("Failed to cancel order.")
							       .setPositiveButton("OK", null);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
