/*
 * Runs the data sync screen, which starts background downloads for six areas (master accounts,
 * products, prices, inventory, open receivables, sales history) and shows when each last finished.
 * Each sync method sets that area's success flag in preferences, sends one or more explicit
 * intents carrying the service URL, session id and a sync date, and shows that area's progress
 * bar. Replies come back as broadcasts to the inner receiver, which is registered in onCreate and
 * unregistered in onDestroy. For each reply the receiver hides the bar, stores either the current
 * time or a failure message, records a history entry, and then sends the sync history to the
 * server.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataSync extends TrackedActivity implements View.OnClickListener {
	
	/**
	 * Holds the session, the per-area server sync dates sent with requests, the displayed sync
	 * texts and the success flags the receiver checks.
	 */
	private MyPreferences myPreferences;
	private static final String LOG_TAG = "DataSync";
	/**
	 * serviceUrl and sessionId are read once in onCreate and reused by every request and by the
	 * receiver's history send. PROCESS_RESPONSE is the broadcast action the receiver listens for.
	 */
	private String serviceUrl = "", sessionId = "", PROCESS_RESPONSE = "";
	
	/**
	 * The six bars map in order to master, product, price, inventory, open receivables and sales
	 * history. Each is visible from the moment its sync starts until the receiver handles that
	 * area's reply.
	 */
	private ProgressBar mProgress1;
	private ProgressBar mProgress2;
	private ProgressBar mProgress3;
	private ProgressBar mProgress4;
	private ProgressBar mProgress5;
	private ProgressBar mProgress6;
	
	private Button masterSync, productSync, priceSync, inventorySync, openARSync, salesHistorySync;
	private TextView masterSyncDate, productSyncDate, priceSyncDate, inventorySyncDate, openARSyncDate, salesHistorySyncDate;
	
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private MyRequestReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_sync);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.data_sync_title);
		
		//Prevent the system from automatically turning off the screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// The receiver only gets broadcasts whose action equals this resource string.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        // With the default category in the filter, broadcasts that carry that category still match
        // the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		receiver = new MyRequestReceiver();
		// This registration is paired with unregisterReceiver in onDestroy.
		S2kUtility.registerResponseReceiver(this, receiver, filter);
		
		// The URL and session are read only here, so a session stored after this point is not used
		// until the screen is created again.
		myPreferences = new MyPreferences(this);
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		
		mProgress1 = (ProgressBar)findViewById(R.id.progressBar1);
		// INVISIBLE rather than GONE keeps each bar's space in the layout, so rows do not shift
		// when the bars toggle.
		mProgress1.setVisibility(View.INVISIBLE);
		
		mProgress2 = (ProgressBar)findViewById(R.id.progressBar2);
		mProgress2.setVisibility(View.INVISIBLE);
		
		mProgress3 = (ProgressBar)findViewById(R.id.progressBar3);
		mProgress3.setVisibility(View.INVISIBLE);
		
		mProgress4 = (ProgressBar)findViewById(R.id.progressBar4);
		mProgress4.setVisibility(View.INVISIBLE);
		
		mProgress5 = (ProgressBar)findViewById(R.id.progressBar5);
		mProgress5.setVisibility(View.INVISIBLE);
		
		mProgress6 = (ProgressBar)findViewById(R.id.progressBar6);
		mProgress6.setVisibility(View.INVISIBLE);
		
		masterSync = (Button)findViewById(R.id.masterSync);
		masterSync.setOnClickListener(this);
		
		productSync = (Button)findViewById(R.id.productSync);
		productSync.setOnClickListener(this);
		
		priceSync = (Button)findViewById(R.id.priceSync);
		priceSync.setOnClickListener(this);
		
		inventorySync = (Button)findViewById(R.id.inventorySync);
		inventorySync.setOnClickListener(this);
		
		openARSync = (Button)findViewById(R.id.openARSync);
		openARSync.setOnClickListener(this);
		
		salesHistorySync = (Button)findViewById(R.id.salesHistorySync);
		salesHistorySync.setOnClickListener(this);
		
		// This also binds the date TextView fields, so it must run before any reply reaches the
		// receiver, which writes to those fields.
		setSyncDates();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.masterSync:
			syncMasterData();
			break;
		case R.id.productSync:
			syncProductData();
			// performClick re-enters onClick with the price button's id, so one press of Products
			// starts both the product and the price requests.
			priceSync.performClick();
			break;
		case R.id.priceSync:
			syncPrice();
			break;
		case R.id.inventorySync:
			sysncInventory();
			break;
		case R.id.openARSync:
			syncOpenAR();
			break;
		case R.id.salesHistorySync:
			syncSalesHistory();
			break;
		default:
			break;
		}

	}//End method onClick(View v)

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.data_sync, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		// One builder is created per menu selection and is used only by the three reset cases.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Handle item selection
        switch (item.getItemId()) {
        	// Starts all six areas directly; here price runs once because no performClick is
        	// involved.
        	case R.id.allSync:
        		Log.v(LOG_TAG, "Start All Data Sync");
        		syncMasterData();
        		syncProductData();
        		syncPrice();
        		sysncInventory();
        		syncOpenAR();
        		syncSalesHistory();
	        	break;
	        case R.id.resetInventory:
	        	// Confirming sets the stored inventory server date to "0", and sysncInventory
	        	// sends that value as syncDate on the next inventory request.
	        	builder.setMessage("Your next Product Inventory sync will do a complete data refresh, please confirm?")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						myPreferences.setInventoryServerDate("0");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing
					}
				});
				builder.create().show();
	        	break;
	        case R.id.resetProduct:
	        	// Confirming zeroes five server dates, so the account, product, inventory, list
	        	// price and shopping list requests all send "0" next time. Cancel changes nothing.
	        	builder.setMessage("Your next Data sync will do a complete data refresh, please confirm?")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						myPreferences.setProductServerDate("0");
						myPreferences.setInventoryServerDate("0");
						myPreferences.setPriceListServerDate("0");
						myPreferences.setSalesDetailServerSyncDate("0");
						myPreferences.setAccountServerDate("0");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing
					}
				});
				builder.create().show();
	        	break;
	        case R.id.resetPriceList:
	        	// Confirming zeroes only the list price and sales detail dates, which affects the
	        	// syncListPrice and syncShoppingList requests.
	        	builder.setMessage("Your next Data sync will do a complete data refresh, please confirm?")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						myPreferences.setPriceListServerDate("0");
						myPreferences.setSalesDetailServerSyncDate("0");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Do nothing
					}
				});
				builder.create().show();
	        	break;
	        case android.R.id.home:
	        	this.finish();
	        	break;
	        default:
	        	// Unhandled items fall through to the framework, and that result is returned
	        	// instead of true.
	        	result = super.onOptionsItemSelected(item);
        }
		return result;
    }
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// Stops broadcast delivery to a finishing activity whose views the receiver would
		// otherwise touch.
		unregisterReceiver(receiver);
		super.onDestroy();
	}//End method onDestroy()
	
	/**
	 * Each stored text is either a time from getCurrentTime or the failure message written by the
	 * receiver.
	 */
	private void setSyncDates() {
		masterSyncDate = (TextView)findViewById(R.id.masterSyncDate);
		masterSyncDate.setText(myPreferences.getMasterSyncDate());
		
		productSyncDate = (TextView)findViewById(R.id.productSyncDate);
		productSyncDate.setText(myPreferences.getProductSyncDate());
		
		priceSyncDate = (TextView)findViewById(R.id.priceSyncDate);
		priceSyncDate.setText(myPreferences.getPriceSyncDate());
		
		inventorySyncDate = (TextView)findViewById(R.id.inventorySyncDate);
		inventorySyncDate.setText(myPreferences.getInventorySyncDate());
		
		openARSyncDate = (TextView)findViewById(R.id.openARSyncDate);
		openARSyncDate.setText(myPreferences.getOpenARSyncDate());
		
		salesHistorySyncDate = (TextView)findViewById(R.id.salesHistorySyncDate);
		salesHistorySyncDate.setText(myPreferences.getSalesHistorySyncDate());
	}
	
	private String getCurrentTime() {
		// Pattern gives full weekday, short month, day, four-digit year and 12-hour time with
		// AM/PM, for example "… 03:07 PM". Locale.US keeps day and month names in English whatever
		// the device locale is.
		DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
		String todaysDate = dateFormat.format(System.currentTimeMillis());
		return todaysDate;
	}
	
	private void syncMasterData() {
		
		Log.v(LOG_TAG, "Start Master Data Sync");
		// Setting the flag to true before the request starts lets the receiver report success, as
		// long as the flag is still true and the reply is not "error".
		myPreferences.setMasterSyncSuccess(true);
		
		// Start a sync master data service via web server
		Intent msgIntent = new Intent();
		// The component is this app's package name plus ".MyWebService", so the intent targets
		// that class directly rather than resolving by action.
		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService"));
		msgIntent.putExtra("requestType", "syncAccounts");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		Log.v(LOG_TAG, "sync date " + myPreferences.getAccountServerDate());
		// Sends the stored account server date; after a product reset this is "0".
		msgIntent.putExtra("syncDate", myPreferences.getAccountServerDate());
		startService(msgIntent);
		
		mProgress1.setVisibility(View.VISIBLE);
	}//End method syncMasterData()
	
	private void syncProductData() {
		
		Log.v(LOG_TAG, "Start Product Data Sync");
		// Three requests go out, but the receiver has branches only for syncProducts. The
		// departments and order guide replies update no row, so bar 2 hides when the products
		// reply arrives.
		myPreferences.setProductSyncSuccess(true);
		
		// Start a sync service via web server
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService"));
		msgIntent.putExtra("requestType", "syncDepartments");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		// Departments are always requested with "0", whatever the stored dates are.
		msgIntent.putExtra("syncDate", "0");
		startService(msgIntent);
		
		// Start a sync service via web server
		Intent msgIntent1 = new Intent();
		msgIntent1.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService"));
		msgIntent1.putExtra("requestType", "syncProducts");
		msgIntent1.putExtra("requestURL", serviceUrl);
		msgIntent1.putExtra("sessionId", sessionId);
		// Only the product request uses a stored date, which resetProduct can set to "0".
		msgIntent1.putExtra("syncDate", myPreferences.getProductServerDate());
		startService(msgIntent1);
		
		// Start a sync service via web server
		Intent msgIntent2 = new Intent();
		msgIntent2.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService"));
		msgIntent2.putExtra("requestType", "syncOrderGuide");
		msgIntent2.putExtra("requestURL", serviceUrl);
		msgIntent2.putExtra("sessionId", sessionId);
		// The order guide is always requested with "0".
		msgIntent2.putExtra("syncDate", "0");
		startService(msgIntent2);
		
		mProgress2.setVisibility(View.VISIBLE);
	}//End method syncProductData()
	
	private void syncPrice() {
		
		Log.v(LOG_TAG, "Start Pricing Data Sync");
		// Five requests go to MyWebService1, but only the syncListPrice reply updates the price
		// row and hides bar 3.
		myPreferences.setPriceSyncSuccess(true);
		
		// Start a sync service via web server
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService1"));
		msgIntent.putExtra("requestType", "syncPromoPrice");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		// The four promo and customer price requests always send "0". Only the list price request
		// below uses a stored date.
		msgIntent.putExtra("syncDate", "0");
		startService(msgIntent);
		
		// Start a sync service via web server
		Intent msgIntent1 = new Intent();
		msgIntent1.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService1"));
		msgIntent1.putExtra("requestType", "syncCustPrice");
		msgIntent1.putExtra("requestURL", serviceUrl);
		msgIntent1.putExtra("sessionId", sessionId);
		msgIntent1.putExtra("syncDate", "0");
		startService(msgIntent1);
		
		// Start a sync service via web server
		Intent msgIntent2 = new Intent();
		msgIntent2.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService1"));
		msgIntent2.putExtra("requestType", "syncCustDivPrice");
		msgIntent2.putExtra("requestURL", serviceUrl);
		msgIntent2.putExtra("sessionId", sessionId);
		msgIntent2.putExtra("syncDate", "0");
		startService(msgIntent2);
		
		// Start a sync service via web server
		Intent msgIntent3 = new Intent();
		msgIntent3.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService1"));
		msgIntent3.putExtra("requestType", "syncDivPromoPrice");
		msgIntent3.putExtra("requestURL", serviceUrl);
		msgIntent3.putExtra("sessionId", sessionId);
		msgIntent3.putExtra("syncDate", "0");
		startService(msgIntent3);
		
		// Start a sync service via web server
		Intent msgIntent4 = new Intent();
		msgIntent4.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService1"));
		msgIntent4.putExtra("requestType", "syncListPrice");
		msgIntent4.putExtra("requestURL", serviceUrl);
		msgIntent4.putExtra("sessionId", sessionId);
		// The list price date is zeroed by both the product reset and the price list reset.
		msgIntent4.putExtra("syncDate", myPreferences.getPriceListServerDate());
		startService(msgIntent4);
		
		mProgress3.setVisibility(View.VISIBLE);
		
	}//End method syncPrice()
	
	private void sysncInventory() {
		Log.v(LOG_TAG, "Start Inventory Data Sync");
		// The flag is set before the request so the receiver's success check can pass.
		myPreferences.setInventorySyncSuccess(true);
		
		// Start a web service to download the inventory data via web server
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService"));
		msgIntent.putExtra("requestType", "syncInventory");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		// This date is zeroed by the inventory reset and by the product reset.
		msgIntent.putExtra("syncDate", myPreferences.getInventoryServerDate());
		startService(msgIntent);

		mProgress4.setVisibility(View.VISIBLE);
		
	}//End method sysncInventory()
	
	private void syncOpenAR() {
		Log.v(LOG_TAG, "Start Accounts Receivable Sync");
		myPreferences.setOpenARSyncSuccess(true);
		
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService"));
		msgIntent.putExtra("requestType", "syncOpenAR");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		// Open receivables are always requested with "0".
		msgIntent.putExtra("syncDate", "0");
		startService(msgIntent);

		mProgress5.setVisibility(View.VISIBLE);
		
	}//End method syncOpenAR()
	
	private void syncSalesHistory() {
		myPreferences.setSalesHistorySyncSuccess(true);
		
		Intent msgIntent = new Intent();
		// The request type is syncShoppingList, and the receiver handles this name as the sales
		// history row.
		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".MyWebService1"));
		msgIntent.putExtra("requestType", "syncShoppingList");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		// The sales detail date is zeroed by both the product reset and the price list reset.
		msgIntent.putExtra("syncDate", myPreferences.getSalesDetailServerSyncDate());
		startService(msgIntent);
		
		mProgress6.setVisibility(View.VISIBLE);
		
	}//End method syncSalesHistory()
	
	/**
	 * An inner, non-static class so it can read the activity's preferences, views and session
	 * fields when a reply arrives.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Both extras are expected on every broadcast, because each is trimmed without a null
			// check.
			String requestType = intent.getStringExtra("requestType");		
			String responseString = intent.getStringExtra("response");
			
			// A "login" reply clears the stored session and closes the screen. finish only
			// schedules the close, so the rest of this method still runs for the broadcast.
			if (responseString.trim().equalsIgnoreCase("login")) {
				myPreferences.setSessionId("");
				finish();
			}
			
			// This request type changes no sync row and skips the history send at the end.
			if (requestType.trim().equalsIgnoreCase("syncHistoryData"))
				return;//don't mess with my local dates after sync the history data
			// A request that did not reach the server fails its area too
			boolean failed = responseString.trim().equals("error");
			
			// Success needs both a non-error reply and the master flag still true. That path
			// stores the current time and writes history status 1; otherwise status 0 is written
			// and the failure text is stored.
			if (requestType.trim().equalsIgnoreCase("syncAccounts")) {
				mProgress1.setVisibility(View.INVISIBLE);
				if (!failed && myPreferences.isMasterSyncSuccess()) {
					myPreferences.setMasterSyncDate(getCurrentTime());
					S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 1, false, context);
				} else {
					S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 0, false, context);
					myPreferences.setMasterSyncDate("Failed, please try again");
				}
				// The label reads back from preferences, so the screen shows exactly what was
				// stored.
				masterSyncDate.setText(myPreferences.getMasterSyncDate());
			}
			else if (requestType.trim().equalsIgnoreCase("syncProducts")) {
				mProgress2.setVisibility(View.INVISIBLE);
				if (!failed && myPreferences.isProductSyncSuccess()) {
					S2kUtility.startWriteSyncHistoryService("ProductSync", "DataSync", 1, false, context);
					myPreferences.setProductSyncDate(getCurrentTime());
				} else {
					S2kUtility.startWriteSyncHistoryService("ProductSync", "DataSync", 0, false, context);
					myPreferences.setProductSyncDate("Failed, please try again");
				}
				productSyncDate.setText(myPreferences.getProductSyncDate());
			}
			else if (requestType.trim().equalsIgnoreCase("syncListPrice")) {
				mProgress3.setVisibility(View.INVISIBLE);
				if (!failed && myPreferences.isPriceSyncSuccess()) {
					myPreferences.setPriceSyncDate(getCurrentTime());
					S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 1, false, context);
				}
				else {
					myPreferences.setPriceSyncDate("Failed, please try again");
					S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false, context);
				}
				priceSyncDate.setText(myPreferences.getPriceSyncDate());
			}
			else if (requestType.trim().equalsIgnoreCase("syncInventory")) {
				mProgress4.setVisibility(View.INVISIBLE);
				if (!failed && myPreferences.isInventorySyncSuccess()) {
					myPreferences.setInventorySyncDate(getCurrentTime());
					S2kUtility.startWriteSyncHistoryService("InventorySync", "DataSync", 1, false, context);
				}
				else {
					myPreferences.setInventorySyncDate("Failed, please try again");
					S2kUtility.startWriteSyncHistoryService("InventorySync", "DataSync", 0, false, context);
				}
				inventorySyncDate.setText(myPreferences.getInventorySyncDate());
			}
			else if (requestType.trim().equalsIgnoreCase("syncOpenAR")) {
				mProgress5.setVisibility(View.INVISIBLE);
				if (!failed && myPreferences.isOpenARSyncSuccess()) {
					myPreferences.setOpenARSyncDate(getCurrentTime());
					S2kUtility.startWriteSyncHistoryService("OpenARSync", "DataSync", 1, false, context);
				}
				else {
					myPreferences.setOpenARSyncDate("Failed, please try again");
					S2kUtility.startWriteSyncHistoryService("OpenARSync", "DataSync", 0, false, context);
				}
				openARSyncDate.setText(myPreferences.getOpenARSyncDate());
			}
			else if (requestType.trim().equalsIgnoreCase("syncShoppingList")) {
				mProgress6.setVisibility(View.INVISIBLE);
				if (!failed && myPreferences.isSalesHistorySyncSuccess()) {
					myPreferences.setSalesHistorySyncDate(getCurrentTime());
					S2kUtility.startWriteSyncHistoryService("SalesHistorySync", "DataSync", 1, false, context);
				}
				else {
					myPreferences.setSalesHistorySyncDate("Failed, please try again");
					S2kUtility.startWriteSyncHistoryService("SalesHistorySync", "DataSync", 0, false, context);
				}
				salesHistorySyncDate.setText(myPreferences.getSalesHistorySyncDate());
			}
			
			//Send the data sync history to the server
			S2kUtility.sendDataSyncHistory(context, serviceUrl, sessionId);
		}//End method onReceive(Context, Intent)
	}//End Class MyRequestReceiver
	
}//End class DataSync
