/*
 * Lets the user choose how to start an order for the current account: from a department list, from
 * a fixed list of order options, or, when enabled, after picking a location in a spinner, with
 * bill-to and ship-to fragments shown alongside. onCreate opens four databases, which onDestroy
 * closes, and loads the account. If a shopping cart exists under another location, it first
 * switches the account to that location, then builds the views. Both lists store a department code
 * in preferences and launch OrderEntry with a "departmentName" extra. An "OrderComplete" status
 * returned from OrderEntry or ShoppingCart is passed back to this activity's caller and finishes
 * it.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DepartmentDb;
import com.talrorel.mobile.util.LocationListDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.S2kUtility;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelection extends TrackedActivity {
	/**
	 * Request codes for OrderEntry and ShoppingCart; onActivityResult handles results from both
	 * the same way.
	 */
	private static final int ORDER_ENTRY = 2;
	private static final int SHOPPING_CART = 3;
	private AccountDb mDb;
	private ListView deptList;
	private Account account = null;
	private MyPreferences myPreferences;
	private DepartmentDb departmentDb;
	private ListView optionList;
	private OrderDetailDb orderDetailDb;
	private String appType = "";
	/**
	 * Guards the POS auto-click so it fires one time per screen, including across recreation,
	 * because it is saved and restored through the instance state.
	 */
	private boolean once = true;
	private LocationListDb locationDb;
	private SimpleCursorAdapter locationAdapter;
	private Spinner locationList;
	/**
	 * Taken from the LocationSelection string resource; when false the location spinner and its
	 * label are hidden.
	 */
	private boolean allowLocationSelection;
	/**
	 * Only ever false in this class; it is handed to the bill-to fragment's setAccountInfo.
	 */
	private boolean displaySummary = false;
	/**
	 * Refreshed in onResume; while true the location spinner is disabled.
	 */
	private boolean hasShoppingCart = false;
	/**
	 * Trimmed location of an existing cart; a non-empty value means the account is switched to it
	 * in onCreate.
	 */
	private String shoppingCartLocation = "";
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private boolean returnMode = false; 
	private static final String LOG_TAG = DepartmentSelection.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring once here, before the POS check below, keeps a rotation from opening Quick
		// Order a second time.
		if (savedInstanceState != null) {
			once = savedInstanceState.getBoolean("once", once);
		}
		setContentView(R.layout.department_selection);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.department_selection_title);
		
		appType = getResources().getString(R.string.app_type);
		
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		departmentDb = new DepartmentDb(getBaseContext());
		departmentDb.open();
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		locationDb = new LocationListDb(getBaseContext());
		locationDb.open();
		myPreferences = new MyPreferences(this);
		
		// The account must be loaded before the location override and the display calls, all of
		// which read it.
		account = S2kUtility.getAccount(this, mDb);
		
		returnMode = myPreferences.isReturnMode();
		
		//temporarily override if we find shopping cart for a different location
		shoppingCartLocation = mDb.shoppingCartLocation(account).trim();
		// Both the in-memory account and the stored record get the cart's location, so later
		// getAccount calls and department queries agree with the cart.
		if (! shoppingCartLocation.isEmpty() ) {
			account.setLocation(shoppingCartLocation);
			mDb.updateLocation(shoppingCartLocation, myPreferences.getCompany(), 
					myPreferences.getCustomerId(), myPreferences.getShiptoId());
		}
		
		// Only the text "True", ignoring case and surrounding whitespace, enables location
		// selection.
		allowLocationSelection = getResources().getString(R.string.LocationSelection).trim().equalsIgnoreCase("True") ? true : false;
		
		// displayOrderOptionList must run before the POS block because it assigns optionList, and
		// one branch below must assign locationList because onResume uses it.
		displayBillto();
		displayShipto();
		displayDepartments();
		displayOrderOptionList();
		if ( allowLocationSelection ) {
			displayLocations();
		} else {
			// The spinner is still looked up when hidden because onResume calls setEnabled on
			// locationList.
			locationList = (Spinner)findViewById(R.id.locationSpinner);
			locationList.setVisibility(View.GONE);
			TextView currentLocText = (TextView)findViewById(R.id.locationTextView);
			currentLocText.setVisibility(View.GONE);
		}
		/*	
		 * POS devices open the Quick Order option automatically, saving the user a step.
		 */
		if (appType.trim().equals("POS") && once) {
			once = false;			
			// Posting defers the click until after layout so getChildAt(1) is a real row; position
			// 1 is "Quick Order" normally and "Quick Return" in return mode.
			final Handler handler = new Handler(); 
			handler.post(new Runnable() { 
			    @Override 
			    public void run() { 
			    	optionList.performItemClick(optionList.getChildAt(1), 1, optionList.getAdapter().getItemId(1)); 
			    } 
			});			
		}
		
		// Runs after the views are built, so it overrides the title set earlier and the textView2
		// label.
		if ( returnMode ) {
			returnModeTextChange() ;
		}
	}
	
	private void returnModeTextChange()	{		
		getActionBar().setTitle("Start your Return");
		TextView tv= (TextView)findViewById(R.id.textView2);
		tv.setText("Return from a Department");
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("once", once);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key restores false, which suppresses the POS auto-click.
		once = savedInstanceState.getBoolean("once");
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_entry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		int id = item.getItemId();
		// The cart is opened for a result so that an order completed there also closes this
		// screen.
		if ( id == R.id.shoppingCart) {
			Intent myIntent = new Intent();
			ComponentName cn = new ComponentName(getPackageName(), getPackageName() + ".ShoppingCart");
			myIntent.setComponent(cn);
			startActivityForResult(myIntent, SHOPPING_CART);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if ( id == R.id.inputMethod) {		
			InputMethodManager inputMgr = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
				inputMgr.showInputMethodPicker();
			}
		} else if ( id  == android.R.id.home) {	
			// Leaving through Up asks for confirmation; only "Yes" clears return mode and
			// finishes, without setting a result.
			adb.setMessage("You are about to leave the Order Entry for the selected account, are you sure?")
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	
		        	   myPreferences.setReturnMode(false);
		        	   finish();
		           }
		        })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		     	   public void onClick(DialogInterface dialog, int id) {		     		     
		        }
		    });
			AlertDialog addressDialog = adb.create();
			addressDialog.show();
		} else {
			flag = super.onOptionsItemSelected(item);
		}	
		return flag;
	}
	
	public void checkButtonClick(View v) {
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a statusCode of "OrderComplete" closes this screen; any other result
		// leaves it open.
		if ( (requestCode == ORDER_ENTRY || requestCode == SHOPPING_CART ) &&
				resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String statusCode = bundle.getString("statusCode");
			if ( statusCode.trim().equals("OrderComplete")) {
				// Pass the completed order's result back to the caller
				Intent resultData = new Intent();
				// The whole extras bundle is forwarded unchanged to the caller.
				resultData.putExtras(bundle);
				setResult(RESULT_OK, resultData);
				
				myPreferences.setReturnMode(false);
				finish();
			}			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the account on every resume so the fragments and spinner reflect the stored
		// record after returning from another activity.
		account = S2kUtility.getAccount(this, mDb);
		
		// Refresh the BillTo and ShipTo blocks with the latest contact info
		if ( account.getOverrideName() != null ) {
			boolean overrideAddr = account.getOverrideName().isEmpty() ? false : true;
			shiptoFragment.updateAccountInfo(account, overrideAddr);
		}
		boolean overrideAddr =  account.getoBillToName().isEmpty() ? false : true;
		billtoFragment.updateAccountInfo(account, overrideAddr);
		hasShoppingCart = mDb.hasCurrentShoppingCart(account);
		// The location cannot be changed while a current shopping cart exists.
		locationList.setEnabled(hasShoppingCart ? false : true );
	}
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Each database is closed only if its field was set.
		if ( mDb != null )
			mDb.close();
		if ( departmentDb != null)
			departmentDb.close();
		if ( orderDetailDb != null )
			orderDetailDb.close();
		if ( locationDb != null )
			locationDb.close();
	}
	
	private void displayBillto() {		
		FragmentManager fm = getFragmentManager();
		billtoFragment = (BilltoFragment)fm.findFragmentById(R.id.billtoFragment);
		// The edit-address button starts hidden and is shown only when this customer is the
		// default account and account creation is enabled in preferences.
		ImageButton editBillToAddrBtn = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
		editBillToAddrBtn.setVisibility(View.GONE);
		if (myPreferences.getDefaultAccount().equalsIgnoreCase(account.getCustomer()) && 
				myPreferences.isCreateAccount() ) {
			editBillToAddrBtn.setVisibility(View.VISIBLE);
		}		
		if (billtoFragment != null) {
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, mDb);
		}	
	}
	
	private void displayShipto() {
		FragmentManager fm = getFragmentManager();
		shiptoFragment = (ShiptoFragment)fm.findFragmentById(R.id.shiptoFragment);
		if (shiptoFragment != null) {
			shiptoFragment.setAccountInfo(account);				
		}
	}
	
	private void displayDepartments() {
		// Maps the cursor's name and textMessage columns onto the sdept and message views of each
		// row.
		String[] from = new String[]{"name", 
				"textMessage"};
		int[] to = new int[]{R.id.sdept, 
				R.id.message};

		deptList = (ListView)findViewById(R.id.deptList);
		// The previous adapter is kept so its cursor can be released after the swap; this method
		// is called again on every location change.
		MyCursorAdapter oldDepartments = (MyCursorAdapter)deptList.getAdapter();
		Cursor cursor = departmentDb.getAll(account);
		MyCursorAdapter departments = new MyCursorAdapter(this, R.layout.department_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		deptList.setAdapter(departments);
		if (oldDepartments != null) {
			// changeCursor(null) closes the old cursor after the new adapter is in place.
			oldDepartments.changeCursor(null);
		}
		deptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				Cursor cursor = (Cursor)deptList.getItemAtPosition(position);
				// The department code from the "deptartment" column goes into preferences, while
				// the display name travels as the intent extra.
				String department = cursor.getString(cursor.getColumnIndexOrThrow("deptartment"));
				myPreferences.setDepartment(department);
				String departmentName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

				Intent myIntent = new Intent();
				ComponentName cn = new ComponentName(getPackageName(), getPackageName() + ".OrderEntry");
				myIntent.setComponent(cn);
				Bundle bundle = new Bundle();
				bundle.putString("departmentName", departmentName);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, ORDER_ENTRY);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	private void displayOrderOptionList() {
		// These labels are also the keys getDepartment matches, so wording changes must be made in
		// both places; return mode offers four options, normal mode six.
		final ArrayList<String> from = new ArrayList<String>();
		if ( returnMode ) {
			from.add("Search for Products");
			from.add("Quick Return");
			from.add("Return from Prior History");
			from.add("Return from Order Guide");
		} else {
			from.add("Search for Products");
			from.add("Quick Order");
			from.add("Shop from Prior History");
			from.add("Shop from Order Guide");
			from.add("Shop from Promotional Items");
			from.add("Shop from New Items");
		}
		optionList = (ListView)findViewById(R.id.orderOptionList);
		MyArrayAdapter optionAdapter = new MyArrayAdapter(this, R.layout.option_row, R.id.selectOption, from);
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				String option = from.get(position);
				Intent myIntent = new Intent();
				ComponentName cn = new ComponentName(getPackageName(), getPackageName() + ".OrderEntry");
				myIntent.setComponent(cn);
				Bundle bundle = new Bundle();
				String departmentName = getDepartment(option);
				bundle.putString("departmentName", departmentName);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, ORDER_ENTRY);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	/**
	 * Maps an option label to the title passed to OrderEntry and sets the department preference.
	 * For example, "Return from Order Guide" yields "Order Guide" and stores "ORDERGUIDE". Search
	 * and Quick options clear the department, and Quick also clears the quick-order timestamp. An
	 * unmatched label returns "" and leaves preferences unchanged.
	 */
	private String getDepartment(String option) {
		String departmentName = "";
		if  (option.equals("Search for Products") ) {
			departmentName = "Product Search";
			myPreferences.setDepartment("");
		} else if  ( option.equals("Quick Order") || option.equals("Quick Return") ) {
			departmentName = "Quick Order";
			myPreferences.setQuickOrderTimeStamp("");
			myPreferences.setDepartment("");
		} else if  ( option.equals("Shop from Prior History") || option.equals("Return from Prior History") ) {
			departmentName = "Shopping List";
			myPreferences.setDepartment("SHOPLIST");
		} else if  ( option.equals("Shop from Order Guide") || option.equals("Return from Order Guide") ) {
			departmentName = "Order Guide";
			myPreferences.setDepartment("ORDERGUIDE");
		} else if  ( option.equals("Shop from Promotional Items") ) {
			departmentName = "Promotions";
			myPreferences.setDepartment("PROMO");
		} else if  ( option.equals("Shop from New Items") ) {
			departmentName = "New Items";
			myPreferences.setDepartment("NEWITEM");
		}
		return departmentName;
	}
	
	private void displayLocations() {		
		locationList = (Spinner)findViewById(R.id.locationSpinner);
		// Location rows for the company; with no rows, no adapter or listener is set and the
		// spinner stays empty.
		Cursor cursor = locationDb.getAll(myPreferences.getCompany());
		int dftLocation = 0;
		String myLocation = "";
		if ( cursor.getCount() > 0) {
			String[] from = new String[]{"description"};
			int[] to = new int[]{android.R.id.text1};
			locationAdapter = new SimpleCursorAdapter(this, 
					android.R.layout.simple_spinner_item, cursor, from, to,
					SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locationList.setAdapter(locationAdapter);
			// The listener writes each chosen location back to the database and rebuilds the
			// department list.
			AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this);
			locationList.setOnItemSelectedListener(spinnerListener);

			// Preselect the account's current location
			if (cursor.moveToFirst()) {
				do {
					myLocation = cursor.getString(cursor.getColumnIndexOrThrow("code"));
					if (account.getLocation().trim().equals(myLocation.trim())) {
						locationList.setSelection(dftLocation);
						break;
					}
					dftLocation++;
				} while (cursor.moveToNext());
			}
		}
		// Logs the account location, the last code read and the index reached.
		Log.v(LOG_TAG, account.getLocation() + " " + myLocation + " " + dftLocation);
	}

	private String getSelectedLocation(int pos) {
		// The adapter returns its cursor moved to the row at pos.
		Cursor locationCursor = (Cursor)locationAdapter.getItem(pos);
		String location = locationCursor.getString(locationCursor.getColumnIndexOrThrow("code"));
		return location;
	}
	
	/**
	 * Paints even rows a light tint and odd rows white; MyArrayAdapter below does the same for the
	 * option list.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter  {
		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (position%2 == 0) 
				view.setBackgroundColor(Color.rgb(247,248,253));
			else 
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			return view;
		}
	}
	
	private class MyArrayAdapter extends ArrayAdapter<String> 
	{
		public MyArrayAdapter(Context context, int layout, int resourceLayout,
				List<String> objects) {
			super(context, layout, resourceLayout, objects);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (position%2 == 0) 
				view.setBackgroundColor(Color.rgb(247,248,253));
			else 
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			return view;
		}
	}
	
	public class MyRequestReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			// Only a "syncSingleAccount" request, matched case-insensitively, redraws the bill-to
			// and ship-to fragments.
			if ( requestType.trim().equalsIgnoreCase("syncSingleAccount") ) {
				displayBillto();
				displayShipto();
			}
		}
	}
	
	private class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		Context mContext;
		
		public myOnItemSelectedListener(Context context) {
			mContext = context;
		}
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			// Persists the chosen location, refreshes and reloads the account, then rebuilds
			// departments so the list matches the new location.
			String location = getSelectedLocation(pos);
			mDb.updateLocation(location, myPreferences.getCompany(), 
					myPreferences.getCustomerId(), myPreferences.getShiptoId());
			S2kUtility.setAccount(mContext);
			account = S2kUtility.getAccount(mContext, mDb);
			displayDepartments();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	} 
}
