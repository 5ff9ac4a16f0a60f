/*
 * Shows the shopping cart lines for the current company, customer and ship-to, and lets the user
 * filter them, change quantities, open a line's detail screen, empty the cart and check out.
 * Account and preference values are loaded in onCreate after the databases open, and the account
 * is reloaded on every resume. Cart rows come from orderDetailDb through a cursor adapter, and
 * each change rebuilds the list with the current search text. Checkout either reprices the cart
 * locally and opens the order summary at once, or sends a cartReprice request to the web service
 * and waits for MyRequestReceiver to get the answer before moving on.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.Product;
import com.talrorel.mobile.objects.ProductUOM;
import com.talrorel.mobile.objects.SummaryInfo;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.OrderHeaderTempDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Acts as its own search, close and gesture listener, so typing, closing the search box and
 * tapping rows all come back to methods in this class.
 */
public class ShoppingCart extends TrackedActivity implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, GestureDetector.OnGestureListener {

	/**
	 * The two request codes are passed to startActivityForResult and matched again in
	 * onActivityResult to tell which screen returned.
	 */
	private static final String LOG_TAG = "ShoppingCart";
	private static final int PRODUCT_DETAIL = 2;
	private static final int ORDER_SUMMARY = 1;

    /**
     * Used by onFling: the move must be longer than this many pixels on an axis, and faster than
     * the velocity threshold in pixels per second on that same axis.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
	/**
	 * Formats with two decimals; onCreate sets HALF_UP rounding, so 0.125 becomes "0.13".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private MyPreferences myPreferences;
	private MyCursorAdapter products;
	private Cursor cartCursor;
	private SearchView search;
	private ProductDb productDb;
	private AccountDb mDb;
	private Account account = null;
	private OrderDetailDb orderDetailDb;
	private OrderHeaderDb orderHeaderDb;
	private OrderHeaderTempDb orderHeaderTempDb;
	private ListView productList;
	private MyRequestReceiver myWebRequestReceiver;
	private ProgressDialog progress;
	/**
	 * The session, URL, company, customer and ship-to values are filled from preferences in
	 * getPreferences and sent with the online reprice request.
	 */
	private String sessionId = "";
	private String serviceUrl;
	private String company;
	private String customerId;
	private String shiptoId;
	/**
	 * Holds the first visible row so that displayShoppingCart can scroll back to it after the list
	 * is rebuilt.
	 */
	private int listPosition;
	private TextView empty;
	private TextView itemCount;
	/**
	 * Lets checkSoftKeyboard run the bill/ship panel animation once per keyboard change rather
	 * than on every layout pass.
	 */
	private boolean keyboardVisible = false;
	private RelativeLayout billShip;
	private Animation slideInRight;
	private Animation slideOutRight;
	/**
	 * Read from resources; "False" means local repricing, "True" makes online verification
	 * required, and "Optional" lets the user go on without it when it fails.
	 */
	private String verifyOrder = "";
	/**
	 * Intent action the response receiver listens for, loaded from resources in onCreate.
	 */
	private String PROCESS_RESPONSE = "";
	private boolean priceByLoc;
	private boolean addToShoppingCart;
	/**
	 * When true, the bill-to fragment also shows order summary totals, and they are refreshed
	 * after each cart change.
	 */
	boolean displaySummary = true;
	private boolean pauseOnScroll = true;
	private boolean pauseOnFling = true;
	/**
	 * Holds cart quantity totals keyed by division and by "division/class"; it is cleared and
	 * rebuilt on each offline reprice.
	 */
	private LinkedHashMap<String, Double> quantityMap = new LinkedHashMap<String, Double>();

	/**
	 * Hides the bill/ship panel once its slide-out ends, so it stops taking layout space; it is
	 * attached only to slideOutRight.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			billShip.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};
	
	private Animation deleteOutRight;
	private Animation deleteOutLeft;
	
	/**
	 * Reloads the cart after a row's slide-out animation ends; the reload is posted to a Handler
	 * so it runs after the animation callback has returned.
	 */
	private Animation.AnimationListener deleteListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			new Handler().post(new Runnable() {
				public void run() {
					displayShoppingCart();
				}
			});	
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shopping_cart);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.shopping_cart_title);

		// Applies the rounding rule before df formats any value.
		df.setRoundingMode(RoundingMode.HALF_UP);	
		
		verifyOrder = getResources().getString(R.string.verifyOrder);

		billShip = (RelativeLayout) findViewById(R.id.billShip);

		createAnimations();

		productList = (ListView) findViewById(R.id.productList);

		// Pauses image loading in the list while it scrolls or flings, so rows are not loaded
		// mid-scroll.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		productList.setOnScrollListener(listener);
		
		// The detector only watches the touches; returning false lets the ListView still handle
		// its own scrolling and clicks.
		final GestureDetector detector = new GestureDetector(this, this);
		productList.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
			
		});
		
		// The databases must open before getPreferences, because it reads the account through mDb;
		// the account then has to be loaded before the fragments and the list use it.
		openDatabases();
		getPreferences(this);

		// Register receiver for web service responses
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		// Responses from the web service arrive as broadcasts with this action, and
		// MyRequestReceiver picks them up.
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myWebRequestReceiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, myWebRequestReceiver, filter);

		// Setup the search view
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) findViewById(R.id.search);
		search.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);

		empty = (TextView) findViewById(R.id.emptyListElem);
		itemCount = (TextView) findViewById(R.id.itemCount);

		// An empty filter shows every cart line.
		displayBillto();
		displayShipto();
		displayProducts("");
	}

	/**
	 * Opens all five database helpers; onDestroy closes each of them again.
	 */
	private void openDatabases() {
		mDb = new AccountDb(getBaseContext());
		mDb.open();

		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		
		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();

		productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.attachDatabase();

		orderHeaderTempDb = new OrderHeaderTempDb(getBaseContext());
		orderHeaderTempDb.open();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		
		// The "*" is a wildcard for prefix matching; an empty box gives a bare "*", which
		// displayProducts turns back into no filter.
		displayProducts(newText + "*");
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
	
		displayProducts(query + "*");
		return false;
	}

	@Override
	public boolean onClose() {

		// Closing the search drops the filter and lists the whole cart again.
		displayProducts("");
		return false;
	}

	/**
	 * Handles the cart-wide delete button and the per-row plus and minus buttons; for the row
	 * buttons, the OrderDetail is stored as the tag of the button's parent's parent.
	 */
	public void checkButtonClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View parentView = (View) v.getParent().getParent();

		switch (v.getId()) {
		case R.id.deleteCart:
		
			builder.setMessage("You are about to empty your shopping cart, are you sure?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
				
									 // Removes the detail lines first and then the temporary
									 // header for the same company, customer and ship-to, then
									 // closes the screen.
									 orderDetailDb.emptyCart(account.getCompany(), account.getCustomer(), account.getShipto());
									 orderHeaderTempDb.deleteTempHeader(account.getCompany(), account.getCustomer(), account.getShipto());	
									 finish();
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) { }});
			builder.create().show();
			break;
			
		case R.id.plusBtn:
		
			OrderDetail orderDetail =  (OrderDetail) parentView.getTag();
			// The signed step, +1 here and -1 below, goes into quickAddToCart, which replaces it
			// with the quantity string returned by the database helper.
			orderDetail.setQuantity("1");	
			quickAddToCart(orderDetail);
			break;

		case R.id.minusBtn:
	
			OrderDetail orderDetail2 =  (OrderDetail) parentView.getTag();
			orderDetail2.setQuantity("-1");	
			quickAddToCart(orderDetail2);
			break;

		default:
			break;

		}
	}
	
	/**
	 * Fills in company and customer, asks the database for the line's new quantity (lines with an
	 * overridden price use their own query), prices the item for a quantity of one, then hands it
	 * to addToCart.
	 */
	private void quickAddToCart(OrderDetail orderDetail) {
		
		orderDetail.setCompany(company);
		orderDetail.setCustomer(customerId);
	
		if(orderDetail.isOverridePriceFlag()){
			String newQty = orderDetailDb.getAddToCartOverridePriceQuantity(orderDetail);
			orderDetail.setQuantity(newQty);
		}else{
			String newQty = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
			orderDetail.setQuantity(newQty);
		}
		
		// The price for one unit set here is what addToCart checks to decide whether the line can
		// be stored.
		checkOffLinePrice(orderDetail);
		addToCart(orderDetail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		switch (requestCode) {
		case ORDER_SUMMARY:

			if (resultCode == RESULT_OK) {
				// Bundle returning from OrderSummary activity
				Bundle bundle = data.getExtras();
				String statusCode = bundle.getString("statusCode");
				
				// Only an "OrderComplete" status ends this screen too, passing the summary's
				// bundle back to the caller; any other status leaves the cart open.
				if(statusCode.trim().equals("OrderComplete")){
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;

		case PRODUCT_DETAIL:
			if (resultCode == RESULT_OK) {
				// A detail screen that returns OK may have changed the line, so the list is
				// rebuilt.
				displayShoppingCart();
			}

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads the stored account on each resume so the fragments below are refreshed from its
		// current values.
		account = S2kUtility.getAccount(this, mDb);
		
		// With a null override name the ship-to fragment is not updated here; an empty name shows
		// it without a new address, and any other name shows it with one.
		if(account.getOverrideName() != null){
			boolean showNewAddress;
			
			if(account.getOverrideName().isEmpty()){
				showNewAddress = false;
			}else{
				showNewAddress = true;
			}
			
			shiptoFragment.updateAccountInfo(account, showNewAddress);
		}
		
		if(displaySummary){
			billtoFragment.displayOrderSummaryInfo();
		}
		
		boolean showNewBillToAddress;
		
		// An empty override bill-to name means the bill-to fragment shows the standard address.
		if(account.getoBillToName().isEmpty()){
			showNewBillToAddress = false;
		}else{
			showNewBillToAddress = true;
		}
		
		billtoFragment.updateAccountInfo(account, showNewBillToAddress);
		displayShoppingCart();
	};

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		unregisterReceiver(myWebRequestReceiver);	
		
		// Closes the cart cursor and every open database helper; each is null-checked because
		// onCreate may not have reached it.
		if (cartCursor != null)
			cartCursor.close();
		
		if (mDb != null)
			mDb.close();

		if (orderDetailDb != null)
			orderDetailDb.close();
		
		if (orderHeaderDb != null)
			orderHeaderDb.close();

		if (productDb != null)
			productDb.close();
		
		if (orderHeaderTempDb != null)
			orderHeaderTempDb.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shopping_cart, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays true for the items handled here; other items get the superclass result.
		boolean result = true;

		int itemId = item.getItemId();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (itemId == R.id.checkout) {
	
			SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(this, account, orderDetailDb);
		
			// A line count of zero or less means there is nothing to check out, so only a message
			// is shown.
			if(summaryInfo.getLineCount() <= 0.000){
				builder.setMessage("Your Shopping cart is Empty, cannot process order!")
				.setPositiveButton("OK", null);
				builder.create().show();
				
			}else{
				// Local repricing goes straight to the order summary. With online verification,
				// the summary opens only after the receiver gets a successful cartReprice answer.
				if (verifyOrder.equalsIgnoreCase("False")) {
					offlineCartReprice();
					displayShoppingCart();
					displayOrderSummary();

				} else {
					onlineCartReprice();
				}
				
			}

		} else if (itemId == android.R.id.home) {
			finish();

		}else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void displayBillto() {

		billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
		
		ImageButton editBillToAddrBtn = (ImageButton)billtoFragment.getView().findViewById(R.id.addrChange);
		// The edit address button is hidden by default and shown only when the default account is
		// this customer and account creation is enabled.
		editBillToAddrBtn.setVisibility(View.GONE);
		
		if(myPreferences.getDefaultAccount().equalsIgnoreCase(account.getCustomer()) && myPreferences.isCreateAccount())
			editBillToAddrBtn.setVisibility(View.VISIBLE);
		

		if (billtoFragment != null) {
			// Passes the account, the detail and account databases, and the summary flag so the
			// fragment can show the bill-to details and totals.
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, mDb);
		}
	}

	private void displayShipto() {

		shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);

		if (shiptoFragment != null) {
			shiptoFragment.setAccountInfo(account);
		}
	}

	/**
	 * Treats a bare "*" as no filter, sets the empty-list message to match, builds a new adapter
	 * over a fresh cursor, and updates the item count.
	 */
	private void displayProducts(String inputText) {

		String searchText = "";

		// Example: "  * " trims to "*" and gives an empty search, while "ab*" is passed on
		// unchanged.
		if (inputText.trim().equalsIgnoreCase("*")) {
			searchText = "";
		} else {
			searchText = inputText;
		}

		if (searchText.trim().equals("")) {
			empty.setText(R.string.empty_shoppingcartlist);
		} else {
			empty.setText("Product matching search criteria not found!");
		}

		Cursor cursor = orderDetailDb.getItems(account, searchText, "", true);
		Log.v(LOG_TAG, "item count " + cursor.getCount());
		products = new MyCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb, orderDetailDb, true);

		productList.setAdapter(products);
		// The old cursor is closed only after the new adapter is set, so the list never reads a
		// closed cursor; the check skips closing when the same cursor comes back.
		if (cartCursor != null && cartCursor != cursor)
			cartCursor.close();
		cartCursor = cursor;
		productList.setEmptyView(empty);

		products.notifyDataSetChanged();

		displayItemCount(cursor);
	}

	/**
	 * Counts only rows with a non-blank item number, so department header rows are left out; for
	 * example, five rows with two headers show "(3 Items)".
	 */
	private void displayItemCount(Cursor cursor) {

		int count = 0;

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					OrderDetail orderDetail = orderDetailDb.getDetail(cursor);

					if (!orderDetail.getItemNumber().trim().equals("")) {
						count++;
					}

				} while (cursor.moveToNext());

				if (count == 1)
					itemCount.setText("(" + count + " Item)");

				else if (count > 1)
					itemCount.setText("(" + count + " Items)");
			}
		} else {
			itemCount.setText("(0 Item)");
		}

	}

	/**
	 * Treats a height gap of more than 200 pixels between the window root and the activity root as
	 * an open keyboard. It slides the bill/ship panel out, after which the listener hides it, and
	 * brings it back in when the keyboard closes.
	 */
	private void checkSoftKeyboard() {

		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...
		
					if(!keyboardVisible){
						Log.v(LOG_TAG, "keyboard visible" + heightDiff);	
						keyboardVisible = true;
						billShip.startAnimation(slideOutRight);
					}

				} else {
				
					if(keyboardVisible){
						Log.v(LOG_TAG, "keyboard hidden" + heightDiff);
						keyboardVisible = false;
						billShip.setVisibility(View.VISIBLE);
						billShip.startAnimation(slideInRight);
					}
				}
			}
		});
	}

	/**
	 * Clears the stored tax amount, then asks the web service to reprice the cart, sending the
	 * ship-to address as JSON made by Gson. The progress dialog stays up until MyRequestReceiver
	 * gets the cartReprice answer.
	 */
	private void onlineCartReprice() {
		Log.v(LOG_TAG, "Real time Reprice");
		
		myPreferences.setTaxAmount("");
		
		Gson gson = new Gson();
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType", "cartReprice");
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		msgIntent.putExtra("company", company);
		msgIntent.putExtra("customerId", customerId);
		msgIntent.putExtra("shiptoId", shiptoId);
		msgIntent.putExtra("discountPct", String.valueOf(account.getOrdDiscount()));
		msgIntent.putExtra("location", account.getLocation());
		msgIntent.putExtra("shiptoAddress", gson.toJson(S2kUtility.getShipToAddress(account)));
		startService(msgIntent);

		progress = ProgressDialog.show(this, null, "Please wait while we verify your order ...", true);
		progress.getWindow().setGravity(Gravity.TOP);
	}
	
	/**
	 * Makes two passes. The first adds each line's quantity into totals per division and per
	 * division/class, and the second prices each line against those totals, scales the price by
	 * the line's unit conversion and saves all lines in one call.
	 */
	private void offlineCartReprice(){

		quantityMap.clear();
		ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		orderDetailList = orderHeaderDb.getOrderDetails(company, customerId, shiptoId, "", "");
		
		for (OrderDetail orderDetail: orderDetailList) {
			// Division, class and units come from the product record, trimmed so that the map keys
			// match across lines.
			Product product = productDb.getInfo(orderDetail.getCompany().trim(), orderDetail.getItemNumber().trim());
			
			orderDetail.setDiv(product.getDiv().trim());
			orderDetail.setCls(product.getCls().trim());
			orderDetail.setUomList(product.getUomList());
			
			String divKey = orderDetail.getDiv();
			String divClassKey = orderDetail.getDiv() + "/" + orderDetail.getCls();
			
			// Example: line A in division 10 class 2 with quantity 3, and line B in division 10
			// class 5 with quantity 4, give "10"=7, "10/2"=3 and "10/5"=4. Quantities are parsed
			// as doubles, so a non-numeric quantity throws NumberFormatException.
			Double quantity = quantityMap.get(divKey) == null ? 0:quantityMap.get(divKey);
			quantity = quantity + Double.valueOf(orderDetail.getQuantity());
			quantityMap.put(divKey, quantity);
			
			quantity = (quantityMap.get(divClassKey) == null ? 0: Double.valueOf(quantityMap.get(divClassKey))) + Double.valueOf(orderDetail.getQuantity());
			quantityMap.put(divClassKey, quantity);
		}
		
		for (OrderDetail orderDetail: orderDetailList) {	

			// The price lookup gets the whole quantity map, so the price of a line can depend on
			// totals across other lines in the same division or class.
			ItemPrice itemPrice = productDb.getPrice(account, orderDetail, orderDetail.getQuantity().trim(), priceByLoc, quantityMap);
			orderDetail.setPrice(itemPrice.getPrice());
			orderDetail.setLinePrice(itemPrice.getLinePrice());
			orderDetail.setLineDiscount(itemPrice.getLineDiscount());
	
			double cnvFactor = getSelectedUomCnvFactor(orderDetail.getUom(), orderDetail.getUomList());
			updateOrderDetailObject(orderDetail, cnvFactor);
		}
		
		orderDetailDb.offlineCartReprice(orderDetailList);
	}
	
	/**
	 * Returns the conversion factor of the first unit whose name matches, ignoring case; if no
	 * unit matches it returns 0, which sets the price to zero in updateOrderDetailObject.
	 */
	private double getSelectedUomCnvFactor(String selectedUom, ArrayList<ProductUOM> uomList) {
		
		double cnvFactor = 0;
		
		for (ProductUOM productUOM : uomList) {
			
			if (selectedUom.equalsIgnoreCase(productUOM.getUom())) {
				cnvFactor = productUOM.getCnvFactor();
				break;
			}
		}
		
		return cnvFactor;
	}
	
	/**
	 * Multiplies the unit price and the line price by the conversion factor, for example 2.50 with
	 * factor 12 gives 30.00; the line discount is not scaled.
	 */
	private void updateOrderDetailObject(OrderDetail orderDetail, double selectedCnvFactor){
	
		Log.v(LOG_TAG, "check out price" + orderDetail.getPrice() + " cnvfactor " + selectedCnvFactor);
		
		double newPrice = orderDetail.getPrice() * selectedCnvFactor;
		double newLinePrice = orderDetail.getLinePrice() * selectedCnvFactor;

		orderDetail.setPrice(newPrice);
		orderDetail.setLinePrice(newLinePrice);
	}

	/**
	 * Loads the session, company, customer, ship-to and pricing flags, and clears any stored tax
	 * amount. mDb must already be open because the account is read through it.
	 */
	private void getPreferences(Context context) {

		myPreferences = new MyPreferences(context);
		myPreferences.setTaxAmount("");
		
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		company = myPreferences.getCompany();
		customerId = myPreferences.getCustomerId();
		shiptoId = myPreferences.getShiptoId();
		account = S2kUtility.getAccount(context, mDb);
		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		addToShoppingCart = myPreferences.isAddToShoppingCart();
	}

	/**
	 * Saves the first visible row, rebuilds the list with the current query plus "*", then scrolls
	 * back so that row sits at the top.
	 */
	private void displayShoppingCart() {
		listPosition = productList.getFirstVisiblePosition();
		displayProducts(search.getQuery() + "*");
		productList.setSelectionFromTop(listPosition, 0);
	}

	private void displayOrderSummary() {

		Intent orderSummary = new Intent();
		orderSummary.setComponent(new ComponentName(getPackageName(), getPackageName() + ".OrderSummary"));
		// The result comes back under ORDER_SUMMARY, where a completed order also closes this
		// screen.
		startActivityForResult(orderSummary, ORDER_SUMMARY);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void createAnimations() {

		// Only the slide-out gets the hide listener, because the panel is made visible again
		// before the slide-in starts.
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_long);
		slideOutRight.setAnimationListener(animationListener);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right_long);
		
		deleteOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_long);
		deleteOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left_long);
		
		// Both delete directions share one listener, so either one reloads the cart when it
		// finishes.
		deleteOutRight.setAnimationListener(deleteListener);
		deleteOutLeft.setAnimationListener(deleteListener);
	}

	/**
	 * A blank quantity gives "1"; otherwise the value goes up by one, so "4" gives "5". A
	 * non-integer string throws NumberFormatException.
	 */
	private String getScanQuantity(String quantity) {
		
		int scanQuantity = 0;

		if (quantity.trim().equals("")) {
			scanQuantity = 1;
		} else {
			scanQuantity = Integer.parseInt(quantity) + 1;
		}

		return String.valueOf(scanQuantity);

	}

	/**
	 * Stores the line only if it has a positive price or an overridden price; otherwise nothing
	 * changes. It reprices at the new quantity, saves the line and keeps the returned document id,
	 * then asks for a live price check and refreshes the list and totals.
	 */
	private void addToCart(OrderDetail orderDetail) {

		if (orderDetail.getPrice() > 0 || orderDetail.isOverridePriceFlag()) {
			
			ItemPrice itemPrice = productDb.getPrice(account, orderDetail, orderDetail.getQuantity(), priceByLoc);
			orderDetail.setPrice(itemPrice.getPrice());
			orderDetail.setLinePrice(itemPrice.getLinePrice());
			orderDetail.setLineDiscount(itemPrice.getLineDiscount());
			
			orderDetail.setDocid(orderDetailDb.addToCart(myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId(), orderDetail, "", addToShoppingCart));
			// This request does not block; the receiver here acts only on cartReprice answers, so
			// the answer to this request leads to no dialog on this screen.
			checkPrice("addToCart", orderDetail);
			// Notify list view to refresh data
			displayShoppingCart();
			
			if(displaySummary){
				billtoFragment.displayOrderSummaryInfo();
			}
		} 

	}
	
	/**
	 * Sends the line's item, department, quantity, location, unit and document id to the web
	 * service, using values read fresh from preferences.
	 */
	private void checkPrice(String requestType, OrderDetail orderDetail) {
		Log.v(LOG_TAG, "Check real time price and availability");
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType", requestType);
		msgIntent.putExtra("requestURL", myPreferences.getServiceUrl());
		msgIntent.putExtra("sessionId", myPreferences.getSessionId());
		msgIntent.putExtra("company", myPreferences.getCompany());
		msgIntent.putExtra("customerId", myPreferences.getCustomerId());
		msgIntent.putExtra("shiptoId", myPreferences.getShiptoId());
		msgIntent.putExtra("itemNumber", orderDetail.getItemNumber());
		msgIntent.putExtra("department", orderDetail.getDepartment());
		msgIntent.putExtra("quantity", orderDetail.getQuantity());
		msgIntent.putExtra("location", orderDetail.getLocation());
		msgIntent.putExtra("uom", orderDetail.getUom());
		msgIntent.putExtra("docid", orderDetail.getDocid());
		startService(msgIntent);
	}
	
	private void checkOffLinePrice(OrderDetail orderDetail){
	
		// Price the item for a quantity of one.
		
		String quantity = "1";
		
		// Fills in every price field, including unit price, source, code and promotion expiry,
		// priced for a quantity of one.
		ItemPrice myItemPrice = productDb.getPrice(account, orderDetail, quantity, priceByLoc);
		orderDetail.setPrice(myItemPrice.getPrice());
		orderDetail.setLinePrice(myItemPrice.getLinePrice());
		orderDetail.setLineDiscount(myItemPrice.getLineDiscount());
		orderDetail.setUnitPrice(myItemPrice.getUnitPrice());
		orderDetail.setPriceSource(myItemPrice.getPriceSource());
		orderDetail.setPriceCode(myItemPrice.getPriceCode());
		orderDetail.setPromoExpireDate(myItemPrice.getPromoExpireDate());
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	  @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        
		  // True when the move on either axis is over 120 pixels at over 200 pixels per second on
		  // that axis; for example, dx of -150 at a velocity of 300 counts. The touch listener set
		  // up in onCreate ignores this result.
		  if (((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	                || ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	                || ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	                || ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
			  return true;
		  }
	        
	         
	        return false;
	    }

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// The coordinates are relative to the ListView because the detector is fed from the list's
		// own touch listener, which is what pointToPosition expects.
		int rowId = productList.pointToPosition((int)e.getX(), (int)e.getY());
		
		// pointToPosition returns -1 (INVALID_POSITION) when no row is under the tap. Only
		// positions above 0 open the detail screen, and department header rows (no item) do not.
		if(rowId > 0){
			
			Cursor c = (Cursor) productList.getItemAtPosition(rowId);		
			OrderDetail orderDetail = orderDetailDb.getDetail(c); 
			if (orderDetail.getItemNumber().trim().isEmpty())
				return false;
			Bundle b = new Bundle();
			Log.v(LOG_TAG, orderDetail.getItemNumber() + " " + orderDetail.getUomCnv());
			// The detail screen gets the whole line as a Parcelable and opens in detail mode;
			// returning OK refreshes the cart through PRODUCT_DETAIL.
			b.putParcelable("orderDetail", orderDetail);
			b.putBoolean("showDetail", true);
			Log.v(LOG_TAG, "split by loc is " + orderDetail.getSplitByLoc());

			Intent productDetail = new Intent();
			productDetail.setComponent(new ComponentName(getPackageName(), getPackageName() + ".ProductDetail"));
			productDetail.putExtras(b);
			startActivityForResult(productDetail, PRODUCT_DETAIL);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
		return false;
	}

	/**
	 * An inner class so it can reach the activity's dialog, settings and display methods. It acts
	 * only on cartReprice answers and closes the progress dialog before handling the result.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String requestType = intent.getStringExtra("requestType");
			String responseString = intent.getStringExtra("response");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCart.this);

			if (requestType.trim().equalsIgnoreCase("cartReprice")) {

				progress.dismiss();

				// A "true" answer opens the summary. On failure, "True" shows an error, "Optional"
				// offers local repricing, and any other setting shows nothing.
				if (responseString.trim().equalsIgnoreCase("true")) {
					displayShoppingCart();
					displayOrderSummary();

				} else if (verifyOrder.equalsIgnoreCase("True")) {

					builder.setMessage("Order verification failed, please check your internet connection and try again!")
					.setPositiveButton("OK", null);
					builder.create().show();


				} else if (verifyOrder.equalsIgnoreCase("Optional")) {

					builder.setMessage("Order verification failed, please select Yes to proceed with the order without verification.")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Runs the same local repricing as the offline
											// checkout path before opening the summary.
											offlineCartReprice();
											displayShoppingCart();
											displayOrderSummary();
										}
									}).setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

										}
									});
					builder.create().show();
				}
			}

		}
	}

}
