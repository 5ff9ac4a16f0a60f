/*
 * Lists customer accounts from the local account database and lets the user search them, limit
 * them to accounts with a shopping cart or, when routing is enabled, to accounts routed on a
 * chosen date, and then move on to ordering, carts, invoices, inquiries or returns for one
 * account. The search query, the two switches and selectedFutureDate all feed showResults, which
 * rebuilds the list adapter each time. The four databases are opened in onCreate before any lookup
 * and closed in onDestroy. Two broadcast receivers record the results of background web service
 * requests and send pending orders and payments when the network returns.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.RouteCalendarDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.ShoppingCartDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the listener for the search view (query changes and close), the row popup menu and both
 * switches, so each of these events ends in a list refresh or a navigation step.
 */
public class StoreSelection extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, PopupMenu.OnMenuItemClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Account database: opened in openDatabases, used for searches and per-row lookups, and closed
	 * in onDestroy.
	 */
	private AccountDb mDb;
	public static final String LOG_TAG = "StoreSelection";
	private SearchView search;		
	/**
	 * Replaced by a new adapter on every search; the previous adapter's cursor is closed once the
	 * list points at the new one.
	 */
	private MyCursorAdapter customers;
	private ListView mListView;
	private ShoppingCartDb shoppingCartDb;
	private PaymentHeaderDb paymentHeaderDb; 
			
	private NetworkChangeReceiver receiver;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult acts only on DATA_SYNC,
	 * DEPARTMENT_SELECTION, SHOPPING_CART_SELECTION, SHOPPING_CART and OVERRIDE_ADDRESS; results
	 * for the other codes fall through without effect.
	 */
	private static final int DATA_SYNC = 1;
	private static final int OVERRIDE_ADDRESS = 2;
	private static final int ORDER_HISTORY = 4;
	private static final int DEPARTMENT_SELECTION = 7;
	private static final int SHOPPING_CART = 8;
	private static final int ACCOUNT_INFO = 9;
	private static final int PAY_INVOICES = 10;
	private static final int ORDER_INQUIRY = 11;
	private static final int SHOPPING_CART_SELECTION = 12;
	
	private String serviceUrl = "";
	private String sessionId = "";
	/**
	 * Broadcast action read from string resources in onCreate and used as the filter action for
	 * dataSyncReceiver.
	 */
	private String PROCESS_RESPONSE  = "";		
	private MyRequestReceiver dataSyncReceiver;
	/**
	 * Taken from preferences; when false, the Return Order entry is hidden in the row popup menu.
	 */
	private boolean returnAuthorization = true;
	private MyPreferences myPreferences;
	private Button walkInCustBtn;
	/**
	 * Customer number of the walk-in account; a blank value keeps the walk-in button hidden.
	 */
	private String defaultAccount;
	private boolean allowMultipleShoppingCart;
	private boolean mandatoryAccountCreation;
	private boolean useRouting;
	private Switch onlyShoppingCartSwitch;
	private Switch showAllAccountSwitch;
	private TextView showAllAccountText;
	private RouteCalendarDb routeCalendarDb;
	private TextView calendarDate;
	/**
	 * The date currently shown in the picker. The month is zero-based, as Calendar and
	 * DatePickerDialog expect, so the month digits "03" are stored as 2.
	 */
	private int day;
	private int month;
	private int year;
	/**
	 * Last route calendar date in yyyyMMdd form; it caps the latest date the picker allows.
	 */
	private String maxDate;
	/**
	 * Chosen route date in yyyyMMdd form; it is saved as the route date preference and passed to
	 * the route search.
	 */
	private String selectedFutureDate;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);   
	    
	    
	    // In the POS app type the screen shows as a popup anchored to the right with up
	    // navigation, and goToDepartmentSelectionScreen returns a result instead of opening a new
	    // screen.
	    if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
	    	S2kUtility.showAsPopup(this, Gravity.RIGHT);	    
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	    }
	    
	    setContentView(R.layout.account_selection);    	        
	    getActionBar().setTitle(R.string.account_selection_title);
	    
	    // The receiver for service responses is registered here and unregistered in onDestroy, so
	    // both calls must stay paired.
	    PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);	    
	    IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);			
		dataSyncReceiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, dataSyncReceiver, filter);
		
		myPreferences = new MyPreferences(this);
		serviceUrl = myPreferences.getServiceUrl();
    	sessionId = myPreferences.getSessionId();	
    	// Return mode is cleared on every creation; only the Return Order menu item sets it back
    	// to true.
    	myPreferences.setReturnMode(false);
    	
		TextView welcome = (TextView) findViewById(R.id.welcome);
		welcome.setText("Welcome, " + myPreferences.getName());	
		
		
		onlyShoppingCartSwitch = (Switch) findViewById(R.id.openShoppingCart);
		onlyShoppingCartSwitch.setOnCheckedChangeListener(this);
		
		returnAuthorization = myPreferences.isAllowReturn();
		// Each flag is true only when its resource string, after trimming, equals "True" ignoring
		// case; any other value turns the feature off.
		allowMultipleShoppingCart = getBaseContext().getResources().getString(R.string.allowMultipleShoppingCart).trim().equalsIgnoreCase("True");
		mandatoryAccountCreation = getBaseContext().getResources().getString(R.string.MandatoryAccountCreation).trim().equalsIgnoreCase("True");
		useRouting = getBaseContext().getResources().getString(R.string.UseRouting).trim().equalsIgnoreCase("True");
		
		
		// The databases must be open before the routing block reads routeCalendarDb and before
		// mDb.dataExists is called below.
		openDatabases();
		
		
		
		showAllAccountSwitch = (Switch) findViewById(R.id.showTodayAccount);
		showAllAccountText = (TextView) findViewById(R.id.showTodayAccountText);
		calendarDate = (TextView) findViewById(R.id.date);;
		
		
		// With routing on, the unchecked switch selects the route view and a date label appears.
		// Without routing, the switch is hidden and forced checked, so showResults always takes
		// the plain search branch; no listener is attached in that branch, so this setChecked call
		// triggers no refresh.
		if (useRouting) {
			showAllAccountSwitch.setVisibility(View.VISIBLE);
			showAllAccountText.setVisibility(View.VISIBLE);
			calendarDate.setVisibility(View.VISIBLE);
			showAllAccountSwitch.setOnCheckedChangeListener(this);
			// maxDate is loaded before displayDatePicker so the date picker bound is known from
			// the start.
			maxDate = routeCalendarDb.getMaxDate();
			displayDatePicker();
		} else {
			showAllAccountSwitch.setVisibility(View.GONE);
			showAllAccountText.setVisibility(View.GONE);
			calendarDate.setVisibility(View.GONE);
			showAllAccountSwitch.setChecked(true);
		}
		
	    
	    // An empty account table with a network available opens the DataSync screen; its DATA_SYNC
	    // result clears the query and reloads the whole list.
	    boolean accountdataExists = mDb.dataExists();
		if (!accountdataExists) 						
	    {		
	    	if (S2kUtility.isNetworkAvailable(this)) {
	    		startDataSync();    		    		    		
	    	}
		}
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);		
		search = (SearchView) findViewById(R.id.search);					
		search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
	
		mListView = (ListView) findViewById(R.id.accountList);
		// Tapping a row selects the account, refuses it when it is past due or on hold, and
		// otherwise refreshes it and goes to cart selection or department selection.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
		   @Override
		   public void onItemClick(AdapterView<?> parentView, View clickedView,final int position, long id) {
			   Log.v(LOG_TAG, String.valueOf(position));
			   Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
			   
			   // The "_id" column holds the account document id used to load the full Account
			   // record.
			   String accountDocId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				
				Account account = mDb.getInfoById(accountDocId);
				
				// The account is stored in preferences before the checks, so it stays selected
				// even when the checks below refuse it.
				myPreferences.setAccount(account.getCompany(), account.getCustomer(), account.getShipto(), account.getDocid());
				
				
				
				
				// Past-due status is checked first and hold status "H" second; either one shows an
				// alert and stops the flow.
				boolean onPastDueFlag = S2kUtility.accountOnPastDueCheck(account, paymentHeaderDb, myPreferences);
				if (onPastDueFlag) {
					AlertDialog.Builder builder = new AlertDialog.Builder(StoreSelection.this);
					builder.setMessage("Can not go to order entry, this account is on past due")
					       .setPositiveButton("Ok", null);
					AlertDialog alert = builder.create();
					alert.show();
				} else if (account.getStatus().trim().equalsIgnoreCase("H")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(StoreSelection.this);
					builder.setMessage("Can not go to order entry, this account is on hold")
					       .setPositiveButton("Ok", null);
					AlertDialog alert = builder.create();
					alert.show();				
				} else {
				
				
					// With no shopping cart, the account's discount percentage is reset to its
					// original value before ordering starts.
					boolean hasShoppingCart = mDb.hasShoppingCart(account);
					if (!hasShoppingCart)
						mDb.updateDiscountPctWithOriginDiscountPct(account);
					
					
					// Starts a background refresh of this account only when online; navigation
					// continues either way without waiting for it.
					syncSingleAccount(account);
					S2kUtility.setAccount(StoreSelection.this);
					S2kUtility.setSummaryInfo(StoreSelection.this);
					
					// Cart selection opens only when multiple carts are allowed and the account
					// already has a cart; every other case goes to department selection.
					if (allowMultipleShoppingCart) {				
						if (hasShoppingCart) {
							Intent shoppingCartSelection = new Intent();
	               	        shoppingCartSelection.setComponent(new ComponentName(getPackageName(),getPackageName() + ".ShoppingCartSelection"));           	        
	               	        startActivityForResult(shoppingCartSelection, SHOPPING_CART_SELECTION);
	               	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
						} else {
							goToDepartmentSelectionScreen(account.getCustomer());			
						}
					} else {
						goToDepartmentSelectionScreen(account.getCustomer());			
					}
				}
		   }
		});	
		
		
		// Clears the query text; the list itself is filled by onResume, which runs after onCreate
		// and searches with the current query.
		search.setQuery("", true);		
		
		// Connectivity changes trigger NetworkChangeReceiver, which sends pending orders and
		// payments; it is unregistered in onDestroy.
		IntentFilter filter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	receiver = new NetworkChangeReceiver();
		registerReceiver(receiver, filter1);
		
		displayWalkInCustomer();
		
	}
	
	/**
	 * Asks the MyWebService service to sync one account, identified by customer, ship-to and
	 * company, using the stored URL and session. Offline it does nothing and reports nothing.
	 */
	private void syncSingleAccount(Account account) {
		if (S2kUtility.isNetworkAvailable(this)) {
			
	      	Intent msgIntent = new Intent();
	      	msgIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(),getApplicationContext().getPackageName() + ".MyWebService"));      
	      	msgIntent.putExtra("requestType", "syncSingleAccount");
	      	msgIntent.putExtra("requestURL", serviceUrl);
	      	msgIntent.putExtra("sessionId", sessionId);
	      	msgIntent.putExtra("customer", account.getCustomer());
	      	msgIntent.putExtra("shipTo", account.getShipto());
	      	msgIntent.putExtra("company", account.getCompany());
	      		      	
	      	this.startService(msgIntent);
			
		}
	}
	
	
	
	/**
	 * The walk-in button starts hidden and is shown only when the default account preference is
	 * non-blank after trimming.
	 */
	private void displayWalkInCustomer() {
		walkInCustBtn = (Button) findViewById(R.id.walkInCustomerBtn);
		walkInCustBtn.setVisibility(View.GONE);
		defaultAccount = myPreferences.getDefaultAccount();
		
		if (!defaultAccount.trim().equals("")) {
			walkInCustBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * In POS mode this returns customerId to the caller as RESULT_OK and closes the screen;
	 * otherwise it opens DepartmentSelection and customerId is only logged. Callers on the return,
	 * address and walk-in paths pass an empty string.
	 */
	private void goToDepartmentSelectionScreen (String customerId) {
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			Intent intent = new Intent();          
	        Bundle bundle = new Bundle();     
	        
	        Log.v(LOG_TAG, "customer id " + customerId);
			
			bundle.putString("customerId", customerId);      
		
			intent.putExtras(bundle);    
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent departmentSelection = new Intent();          		
			departmentSelection.setComponent(new ComponentName(getPackageName(),getPackageName() + ".DepartmentSelection"));           	        
	        startActivityForResult(departmentSelection, DEPARTMENT_SELECTION);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Opens ShiptoAddressEdit for the bill-to address, passing the mandatory creation flag; an OK
	 * result then leads on to department selection in onActivityResult.
	 */
	private void goToEditBillAddressScreen() {
		Intent addressIntent =  new Intent();          		
        Bundle bundle = new Bundle();        			
		bundle.putString("type", "billTo");	
		bundle.putBoolean("mandatoryAccountCreation", mandatoryAccountCreation);
		addressIntent.putExtras(bundle);
        addressIntent.setComponent(new ComponentName(getPackageName(),getPackageName() + ".ShiptoAddressEdit"));        
        startActivityForResult(addressIntent, OVERRIDE_ADDRESS);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}
	
	/**
	 * Every query gets a trailing "*" before it reaches the search, so typing "ab" searches with
	 * "ab*".
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		showResults(newText + "*");
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		showResults(query + "*");
		return false;
	}	
	
    /**
     * Closing the search view lists all accounts with the bare "*" query.
     */
    @Override
    public boolean onClose() {
    	showResults("*");
        return false;
    }
    
    
	/**
	 * Click handler for the row buttons and the screen's buttons. Row buttons find their row two
	 * parents up and read the Account that getView stored as the row's tag.
	 */
	public void checkButtonClick(View v) {			  		
		
		
		// The cart button stores the account and opens its cart.
		if (v.getId() == R.id.shoppingCart) {
			View parentRow = (View) v.getParent().getParent();
			Account account = (Account) parentRow.getTag();			
			myPreferences.setAccount(account.getCompany(), account.getCustomer(), account.getShipto(), account.getDocid());
			S2kUtility.setAccount(this);
			S2kUtility.setSummaryInfo(this);
			
			// POS mode skips carts and goes straight to the POS return path.
			if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
				goToDepartmentSelectionScreen(account.getCustomer());
			} else {
				if (allowMultipleShoppingCart) {				
					// Unlike the row tap, which uses mDb.hasShoppingCart, this path asks
					// shoppingCartDb for a saved cart to choose between cart selection and a
					// single cart.
					boolean hasSavedShoppingCart = shoppingCartDb.hasSavedShoppingCart(account.getCompany(), account.getCustomer(), account.getShipto());				
					if (hasSavedShoppingCart) {
			            Intent shoppingCartSelection = new Intent();
	                    shoppingCartSelection.setComponent(new ComponentName(getPackageName(),getPackageName() + ".ShoppingCartSelection"));           	        
	                    startActivityForResult(shoppingCartSelection, SHOPPING_CART_SELECTION);
	                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);			
					} else {
						Intent shoppingCart = new Intent();          		
						shoppingCart.setComponent(new ComponentName(getPackageName(),getPackageName() + ".ShoppingCart"));           	        
	                    startActivityForResult(shoppingCart, SHOPPING_CART);
	                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				} else {
					Intent shoppingCart = new Intent();          		
					shoppingCart.setComponent(new ComponentName(getPackageName(),getPackageName() + ".ShoppingCart"));           	        
	                startActivityForResult(shoppingCart, SHOPPING_CART);
	                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		} else if (v.getId() == R.id.moreOptionBtn) {						
			// The account is stored before the popup opens, because onMenuItemClick reads the
			// selected account back from preferences.
			View parentRow = (View) v.getParent().getParent();
			Account account = (Account) parentRow.getTag();
			myPreferences.setAccount(account.getCompany(), account.getCustomer(), account.getShipto(), account.getDocid());
			S2kUtility.setAccount(this);
			S2kUtility.setSummaryInfo(this);
			
								
			PopupMenu popup = new PopupMenu(this, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.more_option, popup.getMenu());
			// Return Order is hidden when returns are not allowed for this user.
			if (!returnAuthorization)
				popup.getMenu().findItem(R.id.returnOrder).setVisible(false); 
			
			popup.setOnMenuItemClickListener(this);
			popup.show();
		} else if (v.getId() == R.id.walkInCustomerBtn) {								
			
				// The walk-in account is looked up by the current company, the default customer
				// number and a blank ship-to.
				String docIdString = mDb.getDocId(myPreferences.getCompany(), defaultAccount, "");
				
				Account account = mDb.getInfoById(docIdString);	
												
				myPreferences.setAccount(account.getCompany(), account.getCustomer(), account.getShipto(), account.getDocid());				
				S2kUtility.setAccount(this);
				S2kUtility.setSummaryInfo(this);
								
				// When account creation is mandatory, the bill-to address screen comes first;
				// otherwise ordering starts at once.
				if (mandatoryAccountCreation) {
					goToEditBillAddressScreen();
				} else {
					goToDepartmentSelectionScreen(account.getCustomer());	
				}			
			
		} 
		
		// Handled as a separate if, not part of the chain above. displayDatePicker first reloads
		// year, month and day from the saved route date, so the dialog opens on that date.
		if (v.getId() == R.id.date) {
			displayDatePicker();
			
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetHandeler, year, month, day);
			Date startDate = new Date();			
			Date endDate = null;
						
			try {
			    // maxDate is read again here if it was empty when the screen was created. It must
			    // be in yyyyMMdd form; a parse failure stops the dialog from opening.
			    if (maxDate.isEmpty()) { 
			    	maxDate = routeCalendarDb.getMaxDate(); 
			    }
			    
			    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			    endDate = sf.parse(maxDate);
			} catch (ParseException e) {
			    return;
			}
	
			// Dates before the current moment, less one second, cannot be chosen; the latest date
			// is midnight at the start of maxDate.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()- 1000);
			datePickerDialog.getDatePicker().setMaxDate(endDate.getTime());
			
			datePickerDialog.show();
		}
		
		
	}
	
	/**
	 * Sets year, month, day and selectedFutureDate from the route date preference. The value "0"
	 * means no date is set and today is used; any other value is split as yyyyMMdd, so month
	 * digits "11" give month index 10.
	 */
	private void displayDatePicker() {
				
		
		if (myPreferences.getRouteDate().equalsIgnoreCase("0")) {
			Calendar cal = Calendar.getInstance();		 
			year = cal.get(Calendar.YEAR);		 
			month = cal.get(Calendar.MONTH);		 
			day = cal.get(Calendar.DAY_OF_MONTH);
			int displayMonth = month + 1;
			// Builds yyyyMMdd from today; the zero-based month is raised by one and both parts are
			// padded to two digits, so January gives "01".
			selectedFutureDate = String.valueOf(year) + this.checkDigit(displayMonth) + this.checkDigit(day);
		} else {	
			selectedFutureDate = myPreferences.getRouteDate();
			year = Integer.parseInt(selectedFutureDate.substring(0, 4));
			month = Integer.parseInt(selectedFutureDate.substring(4, 6));
			month = month - 1;
			day = Integer.parseInt(selectedFutureDate.substring(6, 8));
		}
		
		// Writing the date back replaces "0" with today's date, so later visits read a real date.
		myPreferences.setRouteDate(selectedFutureDate);
		// The date is shown underlined through an HTML u tag, so the label looks tappable.
		calendarDate.setText(Html.fromHtml("<u>" + S2kUtility.convertDate(selectedFutureDate) + "</u>"));	
	}
	
	/**
	 * Builds yyyyMMdd from the picked date, shows it, saves it as the route date and reruns the
	 * search with the current query, so the route list follows the new date.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	
        	selectedFutureDate = String.valueOf(year) + checkDigit(monthOfYear + 1) + checkDigit(dayOfMonth);
        	
		    calendarDate.setText(Html.fromHtml("<u>" + S2kUtility.convertDate(selectedFutureDate) + "</u>"));
		    myPreferences.setRouteDate(selectedFutureDate);
		    showResults(search.getQuery() + "*");		            
        }
    };
	
	/**
	 * Pads a day or month to two digits: 7 gives "07" and 12 gives "12".
	 */
	public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }
	
	/**
	 * The home button closes the screen only in POS mode; in other modes it is consumed and does
	 * nothing.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;       
        
        if ((item.getItemId()) == android.R.id.home) {
        	if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
        		finish();
        	}	        
        	handled = true;                 
        } else {
        	handled = super.onOptionsItemSelected(item);
        }       
        
        return handled;
    }
	
	/**
	 * Handles the row popup menu. The account was stored in preferences when the popup opened;
	 * Order Inquiry reads it back and passes its customer, name, company and ship-to.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {		
		if (item.getItemId() == R.id.accountInfo) {
			Log.v(LOG_TAG, "account info");
			Intent accountInfo = new Intent();          		
			accountInfo.setComponent(new ComponentName(getPackageName(),getPackageName() + ".AccountInformation"));           	        
	        startActivityForResult(accountInfo, ACCOUNT_INFO);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (item.getItemId() == R.id.invoices) {
			Intent payInvoices = new Intent();          		
			payInvoices.setComponent(new ComponentName(getPackageName(),getPackageName() + ".PayInvoices"));           	        
	        startActivityForResult(payInvoices, PAY_INVOICES);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (item.getItemId() == R.id.orderInquiry) {
			Intent orderInquiry = new Intent();          		
			
			Bundle bundle = new Bundle();        
			Account account = S2kUtility.getAccount(this, mDb);			
			
			bundle.putString("customerId", account.getCustomer());
			bundle.putString("customerName", account.getCname());
			bundle.putString("company", account.getCompany());
			bundle.putString("shiptoId", account.getShipto());
			
			orderInquiry.putExtras(bundle);
			
			orderInquiry.setComponent(new ComponentName(getPackageName(),getPackageName() + ".OrderInquiry"));           	        
	        startActivityForResult(orderInquiry, ORDER_INQUIRY);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (item.getItemId() == R.id.returnOrder) {
			// Return mode is set before department selection opens, with a blank customer id.
			myPreferences.setReturnMode(true);
			goToDepartmentSelectionScreen("");
		}
		// Returning false leaves the menu event open to other handlers.
		return false;
	}
	
	/**
	 * Both receivers registered in onCreate are unregistered here, and all four databases are
	 * closed.
	 */
	@Override
    protected void onDestroy() { 
		Log.v(LOG_TAG, "onDestory");
		unregisterReceiver(receiver);
		unregisterReceiver(dataSyncReceiver);
		closeDatabases();
        super.onDestroy();      
    }
	
	/**
	 * Reloads preferences and closes the screen when the session id is blank, which happens after
	 * a "login" response clears it. The list is then refreshed with the current query.
	 */
	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume");
		super.onResume();						
		
		myPreferences = new MyPreferences(this);
		if (myPreferences.getSessionId().trim().equals("")) {
			finish();
		}
		
		showResults(search.getQuery() + "*");
	}
	
	
	/**
	 * Saves the first visible row before any reload so the list position can be restored
	 * afterwards.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		
		int index = mListView.getFirstVisiblePosition();
		
		// After a full data sync, the query is cleared and every account is listed.
		if (requestCode == DATA_SYNC) {			
			search.setQuery("", false);
			showResults("*");			
		} else if (requestCode == DEPARTMENT_SELECTION ||
		           requestCode == SHOPPING_CART_SELECTION ||
				   requestCode == SHOPPING_CART) {
			// After ordering or cart screens, the list is reloaded, since carts may have changed,
			// and scrolled back to the saved row.
			showResults(search.getQuery() + "*");
			mListView.setSelectionFromTop(index, 0);
			
			// An "OrderComplete" status from the child screen opens order history with the extras
			// it returned.
			if (resultCode == RESULT_OK) {
	        	Bundle bundle = data.getExtras();		         
	        	String statusCode = bundle.getString("statusCode");
	
	        	if (statusCode.trim().equals("OrderComplete")) {		
	        		
	        		displayOrderHistory (bundle);
	        		
	        	}		       	              
	        }
			
		} else if (requestCode == OVERRIDE_ADDRESS) {
			if (resultCode == RESULT_OK) {
				goToDepartmentSelectionScreen("");
			}
		}
		
		
	}
	
	
	
	/**
	 * A checked show-all switch runs the plain search, limited to accounts with carts when that
	 * switch is on; an unchecked switch runs the route search. A null query is replaced by a fixed
	 * placeholder string.
	 */
	public void showResults(String query) {
		if (showAllAccountSwitch.isChecked()) {
			Cursor cursor = mDb.search(query != null ? query.toString() : "@@@@", onlyShoppingCartSwitch.isChecked());
			if (cursor != null) {
				// Only the status column is bound by the adapter itself; all other row fields are
				// filled in getView.
				String[] from = { "status"};  						   				  
				int[] to = { R.id.status };     									
				
				// A new adapter is built on every search, which replaces the previous list contents.
				Cursor oldCursor = customers != null ? customers.getCursor() : null;
				// The old cursor is closed only after the list has been given the new adapter, so
				// the list never holds a closed cursor.
				customers = new MyCursorAdapter(this, R.layout.account_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);		
				
				mListView.setAdapter(customers);
				if (oldCursor != null) { oldCursor.close(); }
			}
		} else {
			showRouteResult(query);
		}
	}
	
	/**
	 * Searches the accounts routed on selectedFutureDate for the current company, again limited to
	 * cart accounts when that switch is on, and swaps adapters the same way as showResults.
	 */
	public void showRouteResult(String query) {
		Cursor cursor = mDb.accountRouteSearch(query != null ? query.toString() : "@@@@", onlyShoppingCartSwitch.isChecked(), selectedFutureDate, myPreferences.getCompany());
		
		if (cursor != null) {
			String[] from = { "status"};  						   				  
			int[] to = { R.id.status };     					
			Log.v(LOG_TAG, "route cursor count " + cursor.getCount());
			
			Cursor oldCursor = customers != null ? customers.getCursor() : null;
			customers = new MyCursorAdapter(this, R.layout.account_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);		
			
			mListView.setAdapter(customers);
			if (oldCursor != null) { oldCursor.close(); }
		}
	}
	
	/**
	 * Adapter that fills each account row from a full Account record instead of from cursor
	 * columns alone.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {		
               
        public MyCursorAdapter(Context context, int layout, Cursor c,  
                String[] from, int[] to, int flags) {  
        	
           super(context, layout, c, from, to, flags);  
           
        } 
        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) { 
        	
           View v = super.getView(position, convertView, parent);  
           
           // The list returns this adapter's cursor moved to the row, so "_id" here belongs to the
           // row being built.
           Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
           String accountDocId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			
			
			// Each row bound costs one database lookup for the full account.
			Account account = mDb.getInfoById(accountDocId);
			
			// The tag is the Account that checkButtonClick reads from the row for the cart and
			// more-option buttons.
			v.setTag(account);
			
			RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
			
			ImageButton shoppingCartButton =(ImageButton) v.findViewById(R.id.shoppingCart);        	
        	boolean hasShoppingCart = mDb.hasShoppingCart(account);
        	if (!hasShoppingCart) {
        		shoppingCartButton.setVisibility(View.GONE);
        	} else {
        		shoppingCartButton.setVisibility(View.VISIBLE);
        	}
        	
        	// When only-carts is on, rows for accounts without a cart have their content hidden.
        	if (onlyShoppingCartSwitch.isChecked()) {
        		if (hasShoppingCart)
        			relativeLayout.setVisibility(View.VISIBLE);	
        		else
        			relativeLayout.setVisibility(View.GONE);
        	}
           
           		
	        TextView bid = (TextView) v.findViewById(R.id.bid);
			TextView sid = (TextView) v.findViewById(R.id.sid);
			TextView sname = (TextView) v.findViewById(R.id.sname);
			TextView sphone = (TextView) v.findViewById(R.id.sphone);
			TextView saddr1 = (TextView) v.findViewById(R.id.saddr1);
			TextView saddr2 = (TextView) v.findViewById(R.id.saddr2);
			TextView saddr3 = (TextView) v.findViewById(R.id.saddr3);
			
			TextView scity = (TextView) v.findViewById(R.id.scity);
			TextView sstate = (TextView) v.findViewById(R.id.sstate);
			TextView szip = (TextView) v.findViewById(R.id.szip);
			TextView scountry = (TextView) v.findViewById(R.id.scountry);
			
			TextView routeStop = (TextView) v.findViewById(R.id.routeStop);
			
			bid.setText(account.getCustomer().trim());
			
			String storeId = account.getShipto().trim();
			
			// A non-blank ship-to is shown with a leading dash, so customer "100" with ship-to "2"
			// displays "100" and "-2".
			if (!storeId.trim().equals(""))
				storeId = "-" + storeId;
			sid.setText(storeId);
			sname.setText(account.getSname());
			
			String phoneNumber = account.getPhone().trim();
			// A non-blank phone is wrapped as "(Ph# ...)"; a blank one shows as empty text.
			if (!phoneNumber.trim().equals("")) {
				phoneNumber = "(Ph# " + phoneNumber + ")";
			}
			sphone.setText(phoneNumber);
			
			saddr1.setText(account.getSaddress1().trim());
			saddr2.setText(account.getSaddress2().trim());
			saddr3.setText(account.getSaddress3().trim());
			
			scity.setText(account.getScity().trim());
			sstate.setText(account.getSstate().trim());
			szip.setText(account.getSzip().trim());
			scountry.setText(account.getScountry().trim());
			
			String address2 = account.getSaddress2().trim();
			String address3 = account.getSaddress3().trim();
			
			// The second and third address lines are hidden only when both are blank; if either
			// has text, both are shown.
			if (address2.trim().equals("") && address3.trim().equals("")) {
				saddr2.setVisibility(View.GONE);
				saddr3.setVisibility(View.GONE);
			} else {
				saddr2.setVisibility(View.VISIBLE);
				saddr3.setVisibility(View.VISIBLE);
			}
			
			// The route view shows route and stop from the cursor joined by a dash, so route "R1"
			// with stop "5" shows "R1-5".
			if (useRouting && !showAllAccountSwitch.isChecked()) { 
				routeStop.setText(cursor.getString(cursor.getColumnIndexOrThrow("route")) + "-" + cursor.getString(cursor.getColumnIndexOrThrow("stop")));
			} else {
				
				routeStop.setVisibility(View.GONE);
			}
			
			
			
			ImageButton openInvoiceIcon = (ImageButton) v.findViewById(R.id.openInvIcon); 
			
			
			// The open invoice icon appears only for a positive balance due; INVISIBLE keeps its
			// space, so row layout stays aligned.
			if (account.getBaldue() > 0) {
				openInvoiceIcon.setVisibility(View.VISIBLE);
			} else {
				openInvoiceIcon.setVisibility(View.INVISIBLE);
			}
					
			// Even and odd positions get different background colors, giving alternate shading of
			// rows.
			if (position % 2 == 0)  {
				v.setBackgroundColor(Color.rgb(247,248,253));
			} else {
				v.setBackgroundColor(Color.rgb(255,255,255));
			}			
				
           return v;  
        } 
    } 
	
	
	/**
	 * Opens the DataSync screen; its result arrives in onActivityResult under DATA_SYNC.
	 */
	private void startDataSync() {		
		Intent dataSync = new Intent();          		
        dataSync.setComponent(new ComponentName(getPackageName(),getPackageName() + ".DataSync"));           	        
        startActivityForResult(dataSync, DATA_SYNC);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);      		    
	}

	
	/**
	 * Marks the history as not limited to one customer and opens OrderHistory with the extras
	 * returned by the completed order.
	 */
	private void displayOrderHistory (Bundle b) {
		b.putBoolean("singleCustomer", false);
        
        Intent orderHistory = new Intent();          		
        orderHistory.setComponent(new ComponentName(getPackageName(),getPackageName() + ".OrderHistory"));
        orderHistory.putExtras(b);       	        
        startActivityForResult(orderHistory, ORDER_HISTORY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
	
	
	
	/**
	 * Skips the request when a previous check time is stored and the whole-day difference between
	 * it and now, milliseconds divided by 86,400,000, is 7 or less; otherwise asks MyWebService to
	 * check the app version.
	 */
	private void checkAppVersion() {
		boolean checkNow = true;
		String lastAppVersionCheck = myPreferences.getLastAppVersionCheck();
		
		if (!lastAppVersionCheck.trim().equals("")) {
    		SimpleDateFormat dfDate = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
        	Date convertedDate = null;
        	Date currentDate = null;
        	Calendar cal = Calendar.getInstance();
        	
        	int daysBetween = 0;
        	
        	try {        		
        		convertedDate = dfDate.parse(lastAppVersionCheck.trim());
        		// The current time is formatted and parsed back so it has the same minute
        		// precision as the stored value.
        		currentDate = dfDate.parse(dfDate.format(cal.getTime()));        		            		
        	} catch (ParseException e) { e.printStackTrace(); }	        	
        	
        	daysBetween = (int) ((convertedDate.getTime()- currentDate.getTime()) / (1000l *  60 *  60 * 24));
        	
        	if (daysBetween <= 7) {
        		checkNow = false;        			
        	}        		         		
    	}            
    	
    	if (checkNow) {
    		Log.v(LOG_TAG, "Check if there is new version available");
    		
    		Intent msgIntent = new Intent();    		    
    		msgIntent.setComponent(new ComponentName(getPackageName(),getPackageName() + ".MyWebService"));
	      	msgIntent.putExtra("requestType", "checkAppVersion");
	      	msgIntent.putExtra("requestURL", serviceUrl);
	      	msgIntent.putExtra("sessionId", sessionId);
	      	msgIntent.putExtra("myApp", "s2kMobile");
	       	
	      	this.startService(msgIntent);
	          	    		
    	}
	}
	
	/**
	 * Opens the account, shopping cart, route calendar and payment header databases, each of which
	 * closeDatabases closes.
	 */
	private void openDatabases() {
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		
		shoppingCartDb = new ShoppingCartDb(getBaseContext());
		shoppingCartDb.open();
		
		routeCalendarDb = new RouteCalendarDb(getBaseContext());
		routeCalendarDb.open();
	    
	    paymentHeaderDb = new PaymentHeaderDb(getBaseContext());
	    paymentHeaderDb.open();
	}
	/**
	 * Each close is guarded by a null check, so it also works when openDatabases did not reach
	 * every database.
	 */
	private void closeDatabases() {
		if (mDb != null) { mDb.close(); }	
		if (shoppingCartDb != null) { shoppingCartDb.close(); }
		if (routeCalendarDb != null) { routeCalendarDb.close(); }
		if (paymentHeaderDb != null) { paymentHeaderDb.close(); }
	}
	
	/**
	 * Both switches share this listener, and any change reruns the search with the current query.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showResults(search.getQuery() + "*");
	}
	
	/**
	 * Handles service responses by request type. A "login" response clears the session and closes
	 * the screen. For each sync type a "true" response stores the current time as that type's sync
	 * date and logs an event through S2kUtility, and a "true" device token response clears the
	 * registration-change flag.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {							    				
		    String requestType = intent.getStringExtra("requestType");
		    
		    String responseString = intent.getStringExtra("response");
		    if (responseString.trim().equalsIgnoreCase("login")) {		    	
		    	myPreferences.setSessionId("");		    		    
		    	finish();		    	
		    }     
	    	if (requestType.trim().equalsIgnoreCase("syncAccounts")) {
		    	if (responseString.trim().equalsIgnoreCase("true")) {
		    		myPreferences.setMasterSyncDate(S2kUtility.getCurrentTime());
		    		S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncMasterData", myPreferences.getUserId(), null);
		    	}
		    } else if (requestType.trim().equalsIgnoreCase("syncProducts")) {
		    	if (responseString.trim().equalsIgnoreCase("true")) {
		    		myPreferences.setProductSyncDate(S2kUtility.getCurrentTime());
		    		S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncProductData", myPreferences.getUserId(), null);
		    	}
		    } else if (requestType.trim().equalsIgnoreCase("syncListPrice")) {
		    	if (responseString.trim().equalsIgnoreCase("true")) {
		    		myPreferences.setPriceSyncDate(S2kUtility.getCurrentTime());
		    		S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncProductPricing", myPreferences.getUserId(), null);
		    	}
		    } else if (requestType.trim().equalsIgnoreCase("syncInventory")) {
		    	if (responseString.trim().equalsIgnoreCase("true")) {
		    		myPreferences.setInventorySyncDate(S2kUtility.getCurrentTime());
		    		S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncInventory", myPreferences.getUserId(), null);
		    	}
		    } else if (requestType.trim().equalsIgnoreCase("syncOpenAR")) {
		    	if (responseString.trim().equalsIgnoreCase("true")) {
		    		myPreferences.setOpenARSyncDate(S2kUtility.getCurrentTime());
		    		S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncAccountsReceivable", myPreferences.getUserId(), null);
		    	}
		    } else if (requestType.trim().equalsIgnoreCase("setDeviceToken")) {
		    	if (responseString.trim().equalsIgnoreCase("true")) {
		    		myPreferences.setRegistrationIdChange(false);
		    	}
		    }	    	
		}
	}
	
	/**
	 * When connectivity is available, pending orders and payments are sent, and the registration
	 * id is sent too when it has changed.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(LOG_TAG, "network status changed");
			if (S2kUtility.isNetworkAvailable(context)) {									
				S2kUtility.sendOrdersNow(StoreSelection.this, serviceUrl, sessionId);	
				S2kUtility.sendPaymentsNow(StoreSelection.this, serviceUrl, sessionId);			
				if (myPreferences.isRegistrationIdChange()) {
					S2kUtility.sendRegistrationIdNow(StoreSelection.this, serviceUrl, sessionId, myPreferences.getRegId());
				}
			}			
		}	 
	}

}
