/*
 * Lists products for the chosen department from local databases and lets the user search, filter
 * by category or stock, scan barcodes and add items to the cart or shopping list. onCreate opens
 * four databases, reads preferences, wires the list, spinner, search box and switches, and then
 * loads the list through displayProducts. Each list row's tag carries an OrderDetail. Tapping a
 * row either auto-adds it during a scan or opens ProductDetail, and the plus and minus buttons add
 * through quickAddToCart. addToCart prices the line from the local product data, writes it to the
 * order detail table and starts the MyWebService service for a live price check. The flags
 * scanItems, typing, autoClick and scanError, together with the fields currentView and listCursor,
 * are shared between the callbacks and decide which query and which path run.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.Product;
import com.talrorel.mobile.objects.ProductUOM;
import com.talrorel.mobile.objects.ProductUPC;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.ProductUPCListDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own listener for search text, search close and both switches, so every one of those
 * events comes back into this class.
 */
public class OrderEntry extends TrackedActivity implements
	SearchView.OnQueryTextListener, 
	SearchView.OnCloseListener,
	CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Pattern comes from a string resource, and HALF_UP rounding is set in onCreate before any
	 * price is shown.
	 */
	private DecimalFormat priceFormat;
	/**
	 * One-decimal format for discount percentages: a line discount of 0.125 becomes 12.5 after the
	 * times-100 in refreshItemRow.
	 */
	private DecimalFormat df1 = new DecimalFormat("0.0");
	private static final String LOG_TAG = "OrderEntry";
	/**
	 * Request codes let onActivityResult tell which child screen returned.
	 */
	private static final int SHOPPING_CART = 1;
	private static final int PRODUCT_DETAIL = 2;
	private static final int PRINTER_JOB = 3;
	/**
	 * From preferences; a blank value or SHOPLIST, ORDERGUIDE, PROMO or NEWITEM sets allItems and
	 * picks the empty-list message.
	 */
	private String department;
	private MyPreferences myPreferences;
	private AccountDb mDb;
	private TextView inStockText;
	private Switch inStockSwitch;
	private TextView scanModeText;
	private Switch scanModeSwitch; // for items scanning
	private ToggleButton guideToggle;
	private Account account = null;
	/**
	 * Passed to the product query, and with scan mode off it makes displayProducts demand at least
	 * three search characters.
	 */
	private boolean allItems = false;
	private RelativeLayout billShip;
	private ListView productList;
	private Spinner categorySpinner;
	private SimpleCursorAdapter categoryAdapter;
	private MyCursorAdapter products = null;
	private ProductDb productDb;
	private OrderDetailDb orderDetailDb;
	private String company;
	private String serviceUrl;
	private String sessionId;
	private String shiptoId;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private boolean keyboardVisible = false;
	private Animation slideOutRight;
	private Animation slideInRight;
	/**
	 * Scan mode; while it is on and the user is not typing, the list shows cart lines from
	 * orderDetailDb instead of products.
	 */
	private boolean scanItems;
	private String selectedCategory;
	private boolean scanAutoUpdate = false;
	private String departmentName = "";
	/**
	 * When set, lines go to the shopping list, quantities are recomputed by orderDetailDb inside
	 * addToCart, and rows are not refreshed in place.
	 */
	private boolean addToShoppingCart;
	boolean displaySummary = true;
	private String customer;
	/**
	 * Row the user last acted on; refreshItemRow rewrites the views inside it, so it must be set
	 * before that call.
	 */
	private View currentView;
	private ImageButton barcode = null;
	private boolean pauseOnScroll = true;
	private boolean pauseOnFling = true;
	/**
	 * Set just before the synthetic click that follows a single-match scan, and cleared by the
	 * click handler, so a manual tap never takes the scan path.
	 */
	private boolean autoClick;
	private boolean priceByLoc;
	/**
	 * True while the search box holds non-blank text; in scan mode it chooses between the product
	 * query and the cart query and gates onQueryTextSubmit.
	 */
	private boolean typing;
	private SearchView search;
	private boolean multipleUom;
	private ProductUPCListDb productUPCListDb;
	/**
	 * Item number and unit of measure found for the last scanned UPC, later used to convert that
	 * item's price.
	 */
	private String itemNoForUPC;
	private String uomForUPC;
	/**
	 * Length of the last scanned text that matched nothing; the next text change drops that many
	 * leading characters.
	 */
	private int scanError = 0;
	private TextToSpeech tts;
	/**
	 * Cursor behind the current adapter, kept so it can be closed once a new adapter replaces it.
	 */
	private Cursor listCursor;
	
	/**
	 * Hides the bill/ship panel once it has slid out, so it stops taking up layout space.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);   

		// In the POS app type the activity is shown as a popup anchored to the right.
		String appType = S2kUtility.getAppType(getBaseContext());
		
		if (appType.equalsIgnoreCase("POS"))
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		
		setContentView(R.layout.order_entry);
		
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // The launching intent must carry extras with departmentName; the value becomes the title
	    // and later picks Quick Order mode.
	    departmentName = getIntent().getExtras().getString("departmentName");
	    
		getActionBar().setTitle(departmentName);
		
		priceFormat = new DecimalFormat(getResources().getString(R.string.priceFormat));
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);

		billShip = (RelativeLayout) findViewById(R.id.billShip);
		
		barcode = (ImageButton) findViewById(R.id.barcode);
		
		// Only the slide-out animation gets the listener, because only that one has to end by
		// hiding the panel.
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_long);
		slideOutRight.setAnimationListener(animationListener);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right_long);
	
		// Databases must be open before getPreferences, which loads the account through mDb.
		openDatabases(); 
		
		getPreferences();

		inStockText = (TextView) findViewById(R.id.inStockText);
		inStockSwitch = (Switch) findViewById(R.id.inStockSwitch);
		inStockSwitch.setOnCheckedChangeListener(this);
		
		scanModeText = (TextView) findViewById(R.id.scanModeText);
		scanModeSwitch = (Switch) findViewById(R.id.scanModeSwitch);
		scanModeSwitch.setOnCheckedChangeListener(this);
		// Scan mode controls stay hidden unless the department is Quick Order.
		scanModeSwitch.setVisibility(View.GONE);
		scanModeText.setVisibility(View.GONE);

		productList = (ListView) findViewById(R.id.productList);

		// Image loading pauses while the list scrolls or flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		productList.setOnScrollListener(listener);

		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				currentView = view;
				
				OrderDetail orderDetail;
				
				// The row's tag holds its OrderDetail; rows with a blank item number are ignored.
				orderDetail = (OrderDetail) view.getTag();
				
				Log.v(LOG_TAG, "qty is " + orderDetail.getQuantity());

				if (! orderDetail.getItemNumber().trim().equals("")){
					
					// check licence on tobacco
					if(orderDetail.getCommodity().trim().equalsIgnoreCase("TOBACCO")
					|| orderDetail.getCommodity().trim().equalsIgnoreCase("CIGARETTES")
					|| orderDetail.getCommodity().trim().equalsIgnoreCase("CIGARS")){
					
						// Tobacco, cigarette and cigar items need a valid licence for the
						// account's company, customer and ship-to; without one the user sees an
						// alert and nothing is added.
						boolean licenceValidFlag = mDb.licenceValidationCheck(
								orderDetail.getCommodity(),
								account.getCompany(),
								account.getCustomer(), 
								account.getShipto());
							
						if (licenceValidFlag == false){
							AlertDialog.Builder builder = new AlertDialog.Builder(OrderEntry.this);
							builder.setMessage("You need a licence to purchase this item")
							   .setPositiveButton("Ok", null);
							AlertDialog alert = builder.create();
							alert.show();
							return;						
						}
					}

					Bundle b = new Bundle();			

					Log.v(LOG_TAG, "price is " + orderDetail.getPrice());

					// Scan auto-add path: the quantity goes up by one, so a blank quantity becomes
					// 1 and "2" becomes 3, and the line is written straight to the cart.
					if (scanItems && scanAutoUpdate && autoClick){
						orderDetail.setQuantity(getScanQuantity(orderDetail.getQuantity()));
						Log.v(LOG_TAG, "quantity is " + orderDetail.getQuantity());
						addToCart(orderDetail);
					}
					else{
						// The search is logged to analytics only when the query text is not blank.
						String myQueryText = search.getQuery().toString().trim();

						if (! myQueryText.equals(""))
							S2kUtility.logGoogleEvent(OrderEntry.this, "search", myQueryText, orderDetail.getItemNumber(), null);

						// In shopping-list mode the split-by-location value is cleared and the
						// detail screen is told not to show detail.
						if (addToShoppingCart){
							orderDetail.setSplitByLoc("");
							b.putBoolean("showDetail", false);
						}
						
						// After a UPC scan resolved to an item, a multiple-UOM setup converts the
						// price to the scanned unit before the detail screen opens.
						if(myPreferences.isUseItemNumber() && autoClick){

							if (multipleUom){
								setAutoUpdateOrderDetailObject(orderDetail);
							}
						} 
						
						Log.v(LOG_TAG, "uom " + orderDetail.getUom() + " price " + orderDetail.getPrice());
						String quantity = orderDetail.getQuantity().trim();
						
						// A zero quantity such as "0" or "0.0" is sent as blank, so the detail
						// screen does not show 0.
						if (! quantity.isEmpty() && Double.valueOf(quantity) == 0)
							orderDetail.setQuantity("");
						
						b.putParcelable("orderDetail", orderDetail);

						Intent productDetail = new Intent();

						productDetail.setComponent(new ComponentName(getPackageName(), getPackageName()+".ProductDetail"));
						productDetail.putExtras(b);

						// The result comes back to the PRODUCT_DETAIL case in onActivityResult.
						startActivityForResult(productDetail, PRODUCT_DETAIL);

						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
							
					// Cleared on both paths so the next tap is treated as a manual one.
					autoClick = false;
				}
			}
		});

		guideToggle = (ToggleButton) findViewById(R.id.guideToggle);
		guideToggle.setVisibility(View.GONE);

		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Reads the priceBook column of the chosen category and reloads the list with the
				// current query plus a wildcard.
				Cursor selectedCursor = (Cursor) parentView.getItemAtPosition(position);
				selectedCategory = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("priceBook"));

				displayProducts(search.getQuery()+"*");
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		search = (SearchView) findViewById(R.id.search);

		// Search uses this activity's searchable configuration from the system search service.
		search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
		categorySpinner.setVisibility(Spinner.INVISIBLE);
		
		// Blank and special departments search all items rather than a single department.
		if (department.trim().equals(""))
			allItems = true;
		else if (department.trim().equals("SHOPLIST"))
			allItems = true;
		else if (department.trim().equals("ORDERGUIDE"))
			allItems = true;
		else if (department.trim().equals("PROMO"))
			allItems = true;
		else if (department.trim().equals("NEWITEM"))
			allItems = true;

		// Quick Order turns on scan mode.
		// Checking the switch fires onCheckedChanged, which refreshes the list, so search must
		// already be assigned.
		if (departmentName.trim().equals("Quick Order")){
			// Quick Order turns on scan mode, keeps the search box expanded and shows the barcode
			// button and the scan switch in place of the in-stock switch.
			scanItems = true;

			search.setIconifiedByDefault(false);
			search.setQueryHint("Scan Product");
			
			barcode.setVisibility(View.VISIBLE);

			inStockText.setVisibility(View.INVISIBLE);
			inStockSwitch.setVisibility(View.INVISIBLE);
			scanModeSwitch.setVisibility(View.VISIBLE);
			scanModeText.setVisibility(View.VISIBLE);
			scanModeSwitch.setChecked(true);
		}

		// Bill-to and ship-to fragments must be found here, because onResume and quickAddToCart
		// call them later.
		displayBillto();
		
		displayShipto();
		
		// With category drill-down, the list is not loaded directly here; the spinner's selection
		// listener loads it with the chosen category.
		if (myPreferences.isDrillCategory()){
			categorySpinner.setVisibility(Spinner.VISIBLE);
			displayItemByCategory();
			selectedCategory = "";
		}
		else{
			categorySpinner.setVisibility(Spinner.GONE);
			selectedCategory = "";
			displayProducts("");
		} 
	}	

	/**
	 * Sets the line's unit to the scanned UPC's unit and looks up that unit's conversion factor
	 * (case-insensitive) in the product's unit list. Both prices are multiplied by that factor: a
	 * price of 2.50 with a factor of 12 becomes 30.00. When no unit matches, the factor stays 0
	 * and the prices are left unchanged. Relies on itemNoForUPC and uomForUPC from
	 * getItemNoFromProductUPCList.
	 */
	private void setAutoUpdateOrderDetailObject(OrderDetail orderDetail) {
		
		orderDetail.setUom(uomForUPC);
		
		Product product = new Product(); 
		product = productDb.getInfo(myPreferences.getCompany(), itemNoForUPC);

		double cnvFactor = 0;
		ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
		uomList = product.getUomList();

		for(ProductUOM  productUOM: uomList) {
			if (uomForUPC.equalsIgnoreCase(productUOM.getUom())){
				cnvFactor = productUOM.getCnvFactor();
				break;
			}
			
		}
		
		Log.v(LOG_TAG, "factor is " + cnvFactor);
		
		if (cnvFactor != 0){
			double newPrice = orderDetail.getPrice() * cnvFactor;
			double newLinePrice = orderDetail.getLinePrice() * cnvFactor;

			orderDetail.setPrice(newPrice);
			orderDetail.setLinePrice(newLinePrice);
		}

	}

	/**
	 * Opens the four databases that onDestroy closes; the product database also attaches a second
	 * database for its queries.
	 */
	private void openDatabases() {
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		
		productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.attachDatabase();
		
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		
		productUPCListDb = new ProductUPCListDb(getBaseContext());
		productUPCListDb.open(); 
		
	}
	
	/**
	 * Caches preference values and the account for the rest of the activity; multiple units are on
	 * when the MultipleUOM string resource is "True" in any case.
	 */
	private void getPreferences() {
		myPreferences = new MyPreferences(this);
	         
		scanAutoUpdate = myPreferences.isScanAutoUpdate();
		
		addToShoppingCart = myPreferences.isAddToShoppingCart();

		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();

		department = myPreferences.getDepartment();
		
		account = S2kUtility.getAccount(this, mDb);                                                           

		multipleUom = getResources().getString(R.string.MultipleUOM).equalsIgnoreCase("True");
	
		company = myPreferences.getCompany();
		customer = myPreferences.getCustomerId();
		shiptoId = myPreferences.getShiptoId();
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
	}

	
	/**
	 * Sends an analytics screen view named after the department, such as "Order Entry/Quick
	 * Order".
	 */
	@Override
	protected void onStart(){
		
		super.onStart();
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Order Entry/" + departmentName.trim());
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * The printer item is kept only for the shopping list department.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.order_entry_printer_menu, menu);
	    
	    if (! department.trim().equals("SHOPLIST"))
	    	menu.removeItem(R.id.printer);
	        
	    return true;
	}
	
	/**
	 * In POS mode the cart item simply closes this popup; otherwise it opens ShoppingCart for a
	 * result. Home also finishes, and unknown items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    
	    boolean handled = true;
		
		int itemId = item.getItemId();
		
		if (itemId == R.id.shoppingCart){
			String appType = S2kUtility.getAppType(getBaseContext());
			
			if (appType.equalsIgnoreCase("POS")){
				finish();
			}
			else{
				Intent myIntent = new Intent();
				myIntent.setComponent(new ComponentName(getPackageName(), getPackageName()+".ShoppingCart"));
				startActivityForResult(myIntent, SHOPPING_CART);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
		else if (itemId == R.id.inputMethod){
			
			InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imeManager != null) {     	
				imeManager.showInputMethodPicker();
			}
		}
		else if (itemId == R.id.printer){
			
			Bundle b = new Bundle();
			b.putString("jobType", "shoppingList");
			
			Intent myPrinterIntent = new Intent();
			myPrinterIntent.setComponent(new ComponentName(getPackageName(), getPackageName()+".ZebraPrinterActivity"));
			myPrinterIntent.putExtras(b);

			startActivityForResult(myPrinterIntent, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
		}
		else if (itemId == android.R.id.home){
			finish();
		}
		else{
			handled = super.onOptionsItemSelected(item);
		}
	        
		return handled;
	}
	
	/**
	 * Marks the user as typing for non-blank text. After a failed scan, the old text is cut from
	 * the front: scanError 5 with new text "1234567890" leaves "67890". In scan mode a non-blank
	 * query is not searched live; the submit from the scanner does that.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		
		typing = true;
		
		int queryLength = newText.trim().length();
		
		if (queryLength == 0)
			typing = false;
			
		if (scanError > 0){
			
			if (queryLength > scanError)
				search.setQuery(newText.subSequence(scanError,queryLength), false);
			
			scanError = 0;
		}
		
		if(!scanItems || queryLength == 0)
			displayProducts(newText + "*");
		
		return false;
	}
	
	/**
	 * Handles a submit only while typing. In UPC scan mode with multiple units, the UPC is first
	 * turned into an item number; otherwise item-number matching is switched off. Returning false
	 * leaves the default submit handling in place.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		
		 if (typing){ //for scanning
			
			if (multipleUom && myPreferences.getScanProduct().trim().equalsIgnoreCase("UPC"))
				query = getItemNoFromProductUPCList(search.getQuery().toString());
			else
				myPreferences.setUseItemNumber(false);

			displayProducts(query  + "*");
			
			typing = false;
		}
		return false;
	}
	
	/**
	 * Setting typing before reloading makes scan mode list products rather than cart lines after
	 * the box closes.
	 */
	@Override
	public boolean onClose() {
		typing = true;
		displayProducts("");
		return false;
	}
	
	/**
	 * The grandparent of a plus or minus button is the list row whose tag holds the OrderDetail.
	 */
	public void checkButtonClick(View view) {

 		int id = view.getId();
  	
 		View v = (View) view.getParent().getParent();
 		
 		if (id == R.id.guideToggle){
 			
 			if (guideToggle.isChecked()){
 				allItems = true;
  			}
 			else{
 				allItems = false;
 			}
  			
 			displayProducts(search.getQuery().toString() + "*");
 		}
		else if (id == R.id.barcode){
    		 
			// Starts the barcode scanner; the result arrives through onActivityResult, where
			// IntentIntegrator recognises it.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}
		else if (id == R.id.plusBtn){
			
			OrderDetail orderDetail;
			orderDetail = (OrderDetail) v.getTag();
			
			if(orderDetail.getCommodity().trim().equalsIgnoreCase("TOBACCO")
			|| orderDetail.getCommodity().trim().equalsIgnoreCase("CIGARETTES")
			|| orderDetail.getCommodity().trim().equalsIgnoreCase("CIGARS")){
		
				boolean licenceValidFlag = mDb.licenceValidationCheck(
						orderDetail.getCommodity(),
						account.getCompany(),
						account.getCustomer(), 
						account.getShipto());
					
				if (licenceValidFlag == false){
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderEntry.this);
					builder.setMessage("You need a licence to purchase this item")
					   .setPositiveButton("Ok", null);
					AlertDialog alert = builder.create();
					alert.show();
					return;						
				}
				
			}
			
			// Plus and minus send a change of 1 or -1, and quickAddToCart turns that change into
			// the new cart quantity.
			orderDetail.setQuantity("1");
	    	
			currentView = v;
			
			quickAddToCart(orderDetail);
		}
		else if (id == R.id.minusBtn){
			
			OrderDetail orderDetail;
			orderDetail = (OrderDetail) v.getTag();
			
			orderDetail.setQuantity("-1");
			
			currentView = v;
			
			quickAddToCart(orderDetail);
		}
	}
	
	/**
	 * Outside shopping-list mode, orderDetailDb combines the change with the quantity already in
	 * the cart, using a separate rule for override-priced lines. A result below zero is clamped,
	 * so minus on a line with nothing in the cart stores 0. The line is then priced, written, its
	 * row redrawn and the order summary refreshed.
	 */
	private void quickAddToCart(OrderDetail orderDetail) {
		
		orderDetail.setCompany(company);
		orderDetail.setCustomer(customer);
		
		if (! addToShoppingCart) {
			
			if (orderDetail.isOverridePriceFlag()){
				String newQty = orderDetailDb.getAddToCartOverridePriceQuantity(orderDetail);
				orderDetail.setQuantity(newQty);
			}
			else{
				String newQty = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
				orderDetail.setQuantity(newQty);
			}
			
			if (Double.valueOf(orderDetail.getQuantity().trim()) < 0)
				orderDetail.setQuantity("0");
		}
		
		checkOffLinePrice(orderDetail);
		
		addToCart(orderDetail);
		
		if (! addToShoppingCart)
			refreshItemRow(orderDetail);

		if (displaySummary)
			billtoFragment.displayOrderSummaryInfo();
	}

	/**
	 * Looks up the scanned UPC for the current company. When it maps to an item, item-number
	 * matching is switched on and the item number is returned; otherwise the scanned text comes
	 * back unchanged and matching is switched off.
	 */
	private String getItemNoFromProductUPCList(String scanedUPC) {
		
		ProductUPC productUPCObj = productUPCListDb.getProductUPCObject(myPreferences.getCompany(), scanedUPC);
		
		itemNoForUPC = productUPCObj.getItem().trim();
		uomForUPC = productUPCObj.getUom().trim();

		if (! itemNoForUPC.isEmpty()){
			myPreferences.setUseItemNumber(true);
			scanedUPC = itemNoForUPC;
		}
		else{
			myPreferences.setUseItemNumber(false);
		}
		
        return scanedUPC;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		OrderDetail orderDetail;
		Bundle bundle;
		
		// check for barcode scan results
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		
		// parseActivityResult returns a result only for the scanner's request, so scans are
		// handled first and every other request falls through to the switch.
		if (scanResult != null) {
			// handle scan result
			search.setQuery(scanResult.getContents(), false);
			displayProducts(search.getQuery()+"*");
		}
		else{
		
			switch (requestCode) {
			
			case (SHOPPING_CART) :
				
				// A completed order passes its bundle up to the caller and closes this screen.
				if (resultCode == Activity.RESULT_OK) { 
					bundle = data.getExtras();
					String statusCode = bundle.getString("statusCode");
					if (statusCode.trim().equals("OrderComplete")){
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				
				// Scan mode reloads the cart lines; the lone wildcard becomes an empty filter
				// inside displayProducts.
				if (scanItems)
					displayProducts("*");
				else{
					if (products != null)
						products.notifyDataSetChanged();
				}
				break;
				
			case (PRODUCT_DETAIL) :

				if (resultCode == Activity.RESULT_OK) { 
										
					// In normal mode the tapped row is redrawn in place from the returned line,
					// with its new-item expiry read again from the product data. Otherwise the
					// list is reloaded and scrolled back to its first visible row, with scan mode
					// clearing the query first.
					if (currentView != null && ! scanItems){
						
						if (! addToShoppingCart){
							bundle = data.getExtras();
							
							orderDetail = (OrderDetail) bundle.getParcelable("orderDetail");
							
							Product product = productDb.getInfo(company, orderDetail.getItemNumber());
							
							orderDetail.setNewItemExp(product.getNewItemExp());
							
							this.refreshItemRow(orderDetail);
						}
					}
					else{
						int listPosition = productList.getFirstVisiblePosition();
						
						String myQueryText = search.getQuery().toString();
						
						if (scanItems){
							search.setQuery("", false);
							typing = false;
							myQueryText = "";
						}
						
						displayProducts(myQueryText + "*");
						
						productList.setSelectionFromTop(listPosition, 0);
					}
				}
				break;
			}
	    }
	    
	}

	@Override 
	protected void onResume() {
		super.onResume();	
		
		boolean showNewAddress;
		
		// The account is reloaded whenever the screen returns, and the fragments are updated from
		// it.
		account = S2kUtility.getAccount(this, mDb);
		
		// A non-null override ship-to name decides the address shown: an empty one shows the
		// original address, any other value shows the new one.
		if (account.getOverrideName() != null){
			
			if (account.getOverrideName().isEmpty()){
				showNewAddress = false;
			}else{
				showNewAddress = true;
			}
			
			shiptoFragment.updateAccountInfo(account, showNewAddress);
		}
		
		boolean showNewBillToAddress;
		
		if (displaySummary)
			billtoFragment.displayOrderSummaryInfo();
		
		if (account.getoBillToName().isEmpty()){
			showNewBillToAddress = false;
		}else{
			showNewBillToAddress = true;
		}
		
		billtoFragment.updateAccountInfo(account, showNewBillToAddress);
		
	}
	
	/**
	 * Releases every database opened in openDatabases and any speech engine created for scan
	 * errors.
	 */
	@Override
	protected void onDestroy() {
	    Log.v(LOG_TAG, "onDestory");
		super.onDestroy();

		if (mDb != null)
			mDb.close();  
		
		if (productDb != null)
			productDb.close(); 
		
		if (orderDetailDb != null)
			orderDetailDb.close();
		
		if (productUPCListDb != null)
			productUPCListDb.close();
		
		if (tts != null)
			tts.shutdown();
	}
	
	private void displayBillto(){
		
		billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
		
		ImageButton editBillToAddrBtn = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
		
		editBillToAddrBtn.setVisibility(View.GONE);
		
		// The bill-to address can be edited only when the current customer is the default account
		// and account creation is allowed.
		if (myPreferences.getDefaultAccount().equalsIgnoreCase(account.getCustomer()) && myPreferences.isCreateAccount()){
			editBillToAddrBtn.setVisibility(View.VISIBLE);
		}
		
		if (billtoFragment != null)
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, mDb);
	}

	private void displayShipto(){
		
		shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
		
		if (shiptoFragment != null)
			shiptoFragment.setAccountInfo(account);
	}
	
	/**
	 * Rebuilds the list for the given filter. It first picks the empty-list message, then swaps in
	 * a new adapter over a fresh cursor, from cart lines in scan mode when not typing and from
	 * products otherwise. It closes the old cursor only after the new adapter is set. A lone "*"
	 * becomes an empty filter.
	 */
	private void displayProducts(String inputText) {
		
		scanError = 0;
		
		TextView empty = (TextView) findViewById(R.id.emptyListElem);
		
		if (department.trim().equals("SHOPLIST")){
			if (inputText.trim().equals(""))
				empty.setText("Shopping List items are not available!");
			else
				empty.setText("Product matching search criteria not found!");
		}
		else if (department.trim().equals("PROMO")){
			if (inputText.trim().equals(""))
				empty.setText("Promo List items are not available!");
			else
				empty.setText("Product matching search criteria not found!");
		}
		else if (department.trim().equals("ORDERGUIDE")){
			if (inputText.trim().equals(""))
				empty.setText("Order Guide items are not available");
			else
				empty.setText("Product matching search criteria not found!");
		}
		else if (department.trim().equals("NEWITEM")){
			if (inputText.trim().equals(""))
				empty.setText("New items are not available");
			else
				empty.setText("Product matching search criteria not found!");
		}
		else if (allItems && inputText.trim().length() < 4 && !scanItems){
			empty.setText("Minimum of 3 characters are needed for search!");
		}
		else if (scanItems && inputText.trim().length() <= 1){
			empty.setText("");
		}
		else
			empty.setText("Product matching search criteria not found!");
		
		productList.setEmptyView(empty);
		
		if (inputText.trim().equalsIgnoreCase("*"))
			inputText = "";
		
		Cursor oldCursor = listCursor;
		
		if (!typing && scanItems){
			
			Cursor cursor = orderDetailDb.getItems(account, inputText, "", false);
			listCursor = cursor;
			
			products = new MyCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb, orderDetailDb, true);
		}
		else{
		
			Cursor cursor = productDb.getItems(account, department, inputText,
					allItems, myPreferences.isGroupItems(), selectedCategory, 
					scanItems, inStockSwitch.isChecked());
			
			products = new MyCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb, productDb, orderDetailDb);
			listCursor = cursor;
		}
		
		productList.setAdapter(products);
		
		if (oldCursor != null)
			oldCursor.close();

		products.notifyDataSetChanged();

		// After a scan, no match records the scanned length for trimming and speaks an error,
		// while exactly one match is auto-clicked.
		if (scanItems && typing){
				
			if (products.getCount() <= 0){
				empty.setText("Product not found, scanned " + search.getQuery());
				
				scanError = search.getQuery().toString().length();
				
				speakScanError();
			}
			
			boolean singleMatch = products.getCount() == 1;
			
			if (singleMatch){
				
				// Posted so the click runs after the list has laid out its single row at position
				// 0.
				new Handler().post(new Runnable() {
	
					@Override
					public void run() {
						int mActivePosition = products.getCount() - 1;
						
						autoClick = true;
						
						// check listItemClick
						productList.performItemClick(productList.getChildAt(mActivePosition),
								mActivePosition, productList.getAdapter().getItemId(mActivePosition));
					}
				});		
			}
		}
	}
	
	/**
	 * Creates a new speech engine for each error, shutting down the previous one, and speaks in US
	 * English once the engine reports successful start-up.
	 */
	private void speakScanError() {
         
		if (tts != null)
			tts.shutdown();
		
		tts= new TextToSpeech(this, new TextToSpeech.OnInitListener(){

			@Override                    
			public void onInit(int status) {
	             
	        	 if (status == TextToSpeech.SUCCESS) {

	                 int result = tts.setLanguage(Locale.US);
		             
	                 if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

		                 Log.e("error", "This Language is not supported");

	                 } else {

	                	 tts.speak("Product not found", TextToSpeech.QUEUE_ADD, null);
	                 }
	             } else {

	                 Log.e("error", "Initilization Failed!");
	             }
	        }
		});
	}
	
	/**
	 * Treats a root height difference over 200 pixels as an open soft keyboard and slides the
	 * bill/ship panel out, then back in when the keyboard closes; scan mode skips the slide-out.
	 * The keyboardVisible flag makes each animation start once per change.
	 */
	private void checkSoftKeyboard() {
		
		final View activityRootView = findViewById(R.id.activityRoot);
		
		// slide the bill/ship panel out while the soft keyboard is shown
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				
                if (heightDiff > 200 && ! scanItems) {
                	
                	if (! keyboardVisible) { 
                		Log.v(LOG_TAG, "keyboard visible" + heightDiff);
                		keyboardVisible = true;
                		billShip.startAnimation(slideOutRight);
                	}
                    
                } else if (keyboardVisible) {
                	Log.v(LOG_TAG, "keyboard hidden" + heightDiff);
                	keyboardVisible = false;
                	billShip.setVisibility(View.VISIBLE);
                	billShip.startAnimation(slideInRight);
                }
			}
		});
	}

	/**
	 * A blank department hides the spinner. Otherwise the spinner is filled with the department's
	 * categories matching the current query and stock filter, and is hidden when there are none.
	 */
	private void displayItemByCategory(){

		if (department.trim().equals(""))
			categorySpinner.setVisibility(Spinner.GONE);
		else{
		
			Cursor cursor = productDb.getCategories(
					account,
					department,
					search.getQuery().toString() + "*",
					inStockSwitch.isChecked());
		
			if (cursor.getCount() > 0 ){
			
				String[] from = new String[] {"priceBookDesc"};        
				int[] to = new int[] {android.R.id.text1};
				categoryAdapter = new SimpleCursorAdapter(this, 
						R.layout.category_spinner_item, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

				categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				categorySpinner.setAdapter(categoryAdapter);

				selectedCategory = cursor.getString(cursor.getColumnIndexOrThrow("priceBook"));
			}else{
				categorySpinner.setVisibility(Spinner.GONE);
			}
		}
	}

	/**
	 * A blank quantity becomes 1; otherwise the whole-number quantity goes up by one, so "4"
	 * returns "5".
	 */
	private String getScanQuantity(String quantity) {
		
		int scanQuantity;
		
		if (quantity.trim().equals(""))
			scanQuantity = 1;
		else
			scanQuantity = Integer.parseInt(quantity) + 1;
		
		return String.valueOf(scanQuantity);
	}

	/**
	 * Redraws the price, discount and extended total inside currentView from the line and stores
	 * the line back as the row tag. An override price shows in brown and a regular price in green.
	 * A discount appears only when there is no override price: 0.15 shows as "15.0% off" the line
	 * price. A quantity of 3 at 2.50 shows "3 in cart for $7.50", or a red return label when the
	 * product allows returns.
	 */
	private void refreshItemRow(OrderDetail orderDetail) {

		TextView price;
		TextView discount;
		TextView ext;
		String discountText;
		Double myPrice;
		Double extPrice;
		DecimalFormat df = new DecimalFormat("0.00");

		extPrice = 0.0;
		
		myPrice = 0.0;
		
		// refresh pricing
		price = (TextView) currentView.findViewById(R.id.price);
		
		if (orderDetail.isOverridePriceFlag()){
			myPrice = orderDetail.getOverridePrice();
			price.setTextColor(Color.rgb(165,42,42));
		}
		else{
			myPrice = orderDetail.getPrice();
			price.setTextColor(Color.rgb(0,100,0));  
		}

		price.setText("$" + priceFormat.format(myPrice)); 
		
		currentView.setTag(orderDetail);

		discount = (TextView) currentView.findViewById(R.id.discount);
		discount.setVisibility(View.GONE);
		
		if (orderDetail.getLineDiscount() > 0 && orderDetail.getOverridePrice() == 0){

			discount.setVisibility(View.VISIBLE);

			discountText = df1.format(orderDetail.getLineDiscount() * 100) + "% off $" + priceFormat.format(orderDetail.getLinePrice());
			discount.setText(discountText);
		}
		
		extPrice = 0.0;
		ext = (TextView) currentView.findViewById(R.id.ext);

		if (orderDetail.getQuantity().trim().equalsIgnoreCase(""))
			ext.setText("");
		else if (Double.valueOf(orderDetail.getQuantity().trim()) <= 0){
			ext.setText("");
		}
		else{

			extPrice = Double.valueOf(orderDetail.getQuantity().trim()) * myPrice;
			
			OrderDetail newOrderDetail = orderDetailDb.getProductInfo(myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId(), orderDetail);
			
			if (newOrderDetail.getAllowReturn().equalsIgnoreCase("Y")) {
				ext.setText("Return " + orderDetail.getQuantity().trim() + " for $" + df.format(extPrice));
				ext.setTextColor(getResources().getColor(R.color.red));
			} else {
				ext.setText(orderDetail.getQuantity().trim() + " in cart for $" + df.format(extPrice));
				ext.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	/**
	 * Prices the line locally and converts its unit when it is the item just resolved from a UPC.
	 * In shopping-list mode it recomputes the quantity, except for override-priced lines. It then
	 * writes the line, keeps the returned row id as docid and starts the live price check for that
	 * row. In scan mode it then clears the search and shows the cart lines.
	 */
	private void addToCart(OrderDetail orderDetail) {
		
		checkOffLinePrice(orderDetail);
		
		if (myPreferences.isUseItemNumber() && multipleUom && itemNoForUPC != null
				&& itemNoForUPC.equalsIgnoreCase(orderDetail.getItemNumber().trim())){

			setAutoUpdateOrderDetailObject(orderDetail);
		}
		
		orderDetail.setCustomer(myPreferences.getCustomerId());
		orderDetail.setShipto(myPreferences.getShiptoId());

		if (addToShoppingCart && ! orderDetail.isOverridePriceFlag()) {
			
			String newQty = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
			
			orderDetail.setQuantity(newQty);
		}

		String rowId = orderDetailDb.addToCart(myPreferences.getCompany(), myPreferences.getCustomerId(),
				myPreferences.getShiptoId(), orderDetail, "", addToShoppingCart);

		orderDetail.setDocid(rowId);
		
		checkPrice("addToCart", orderDetail);
		
		if (scanItems){
			search.setQuery("", false);
			typing = false;
			displayProducts("*");
			
			if (! addToShoppingCart)
				refreshItemRow(orderDetail);
			
			if (displaySummary)
				billtoFragment.displayOrderSummaryInfo();
		}
	}

	/**
	 * Prices from local data, treating a blank or "0" quantity as 1 so quantity breaks still
	 * resolve, and copies every price field onto the line.
	 */
	private void checkOffLinePrice(OrderDetail orderDetail) {
		
		String quantity = orderDetail.getQuantity().trim();
		
		if (quantity.equals("") || quantity.equals("0"))
			quantity = "1";
	
		ItemPrice myItemPrice = productDb.getPrice(account, orderDetail, quantity, priceByLoc);
		
		orderDetail.setPrice(myItemPrice.getPrice());
		orderDetail.setLinePrice(myItemPrice.getLinePrice());
		orderDetail.setLineDiscount(myItemPrice.getLineDiscount());
		orderDetail.setUnitPrice(myItemPrice.getUnitPrice());
		orderDetail.setPriceSource(myItemPrice.getPriceSource());
		orderDetail.setPriceCode(myItemPrice.getPriceCode());
		orderDetail.setPromoExpireDate(myItemPrice.getPromoExpireDate());
	}

	/**
	 * Sends the session, account and line identifiers to the MyWebService service, with the same
	 * blank or "0" to 1 quantity rule; the docid lets the reply find the saved row.
	 */
	private void checkPrice(String requestType, OrderDetail orderDetail) {
		
		Log.v(LOG_TAG, "Check real time price and availability");
		
		String quantity = orderDetail.getQuantity().trim();
		
		if(quantity.equals("") || quantity.equals("0"))
			quantity = "1";
		
    	Intent msgIntent = new Intent();
    	msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName()+".MyWebService"));
    		
        msgIntent.putExtra("requestType", requestType);
    	msgIntent.putExtra("requestURL", myPreferences.getServiceUrl());
    	msgIntent.putExtra("sessionId", myPreferences.getSessionId());
        msgIntent.putExtra("company", myPreferences.getCompany());
        msgIntent.putExtra("customerId", myPreferences.getCustomerId());
    	msgIntent.putExtra("shiptoId", myPreferences.getShiptoId());
    		
    	msgIntent.putExtra("itemNumber", orderDetail.getItemNumber());
    	msgIntent.putExtra("department", orderDetail.getDepartment());
    	msgIntent.putExtra("quantity", quantity);
    	msgIntent.putExtra("location", orderDetail.getLocation());
    	msgIntent.putExtra("uom", orderDetail.getUom());
    	msgIntent.putExtra("docid", orderDetail.getDocid());
    		
        startService(msgIntent);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Only the scan switch changes the mode; the in-stock switch is read when the list is
		// queried, so both switches end in a reload.
		if (buttonView == scanModeSwitch){
			if (isChecked)
				scanItems = true;
			else
				scanItems = false;
		}
		
		displayProducts(search.getQuery().toString() +"*");
	}
}
