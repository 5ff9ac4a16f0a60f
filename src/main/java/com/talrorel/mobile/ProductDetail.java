/*
 * Shows one item's details for an order line and lets the user set quantity, unit of measure,
 * override price and, in return mode, the original order reference and credit reason before saving
 * the line to the cart. onCreate opens the local databases, loads the product, inventory and
 * preferences, fills the views and computes an offline gross profit. When a network is available
 * it also starts background service requests; their broadcast replies refresh price, availability,
 * locations and lots. The OrderDetail from the launching intent is changed in place throughout and
 * handed back as the activity result. addToCart either saves the line locally and finishes, or
 * forwards it to a split-by-location screen whose OK result is passed straight through; onDestroy
 * closes the databases and unregisters the receiver.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.imagezoom.ImageAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.Inventory;
import com.talrorel.mobile.objects.ItemInfo;
import com.talrorel.mobile.objects.ItemInfoAdditional;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.Product;
import com.talrorel.mobile.objects.ProductUOM;
import com.talrorel.mobile.objects.ShoppingList;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.CreditReasonDb;
import com.talrorel.mobile.util.DepartmentDb;
import com.talrorel.mobile.util.InventoryDb;
import com.talrorel.mobile.util.InventoryLotListDb;
import com.talrorel.mobile.util.ItemMessageDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.SalesDetailListDb;
import com.talrorel.mobile.util.ShoppingListDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tooltip callback so that tapping the drop-ship tooltip clears its reference, and
 * the key listener so that Enter in the quantity field runs addToCart.
 */
public class ProductDetail extends TrackedActivity implements
		ToolTipView.OnToolTipViewClickedListener, View.OnKeyListener {
	private Button inventoryLocBtn, lotsInfoBtn;
	private ImageView itemImage;
	private EditText orderNoInput, lineNoInput, backOrdNoInput;
	private TextView dept, category, weight, serailNo, taxable, UPC,
			innerPack, masterPack, discount, rank, price, unitPrice, uomText,
			poQuantity, overidePriceUom;
	/**
	 * addToShoppingCart comes from preferences and decides whether saving adds to the quantity
	 * already in the cart; allowMultipleUom comes from a string resource and decides whether the
	 * UOM radio group lists every product UOM or only the line's own UOM.
	 */
	private boolean displayImage, addToShoppingCart,allowMultipleUom;
	private String imageURL, confImageURL, bigImageSuffix;
	private RelativeLayout orderLayout;
	private ImageButton dropShipBtn;
	private CheckBox splitCheckBox;
	private Spinner returnReasonList;
	private SimpleCursorAdapter creditReasonAdapter;
	private CreditReasonDb creditReasonDb;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipView msgToolTipView, dropShipToolTipView;
	/**
	 * df shows quantities to two places and df1 shows the GP and discount percents to one place;
	 * onCreate sets both to HALF_UP, so 12.25 shows as "12.3" in df1. df2 shows weights to four
	 * places with the DecimalFormat default rounding. priceFormat takes its pattern from resources
	 * and is built in getPreferences.
	 */
	private DecimalFormat df = new DecimalFormat("0.00"), df1 = new DecimalFormat(
			"0.0"), df2 = new DecimalFormat("0.0000"), priceFormat;
	private MyPreferences myPreferences;
	private AccountDb mDb = null;
	private ProductDb productDb = null;
	private InventoryDb inventoryDb = null;
	private OrderDetailDb orderDetailDb;
	private ShoppingListDb shoppingListDb = null;
	private ItemMessageDb itemMessageDb = null;
	private DepartmentDb departmentDb = null;
	private SalesDetailListDb salesDetailListDb = null;
	private InventoryLotListDb inventoryLotListDb = null;
	/**
	 * priceByLoc is passed to productDb.getPrice for offline pricing; returnMode switches both the
	 * layout and the addToCart path.
	 */
	private boolean userDisplayGP = false, userPriceOverride = false,
			priceByLoc, returnMode;
	private TextView gpText, qtyUpdateTime;
	private TextView gp, openOrdQty;
	private EditText overridePrice;
	private TextView qtyAvail,exceedsAvailableQty,mfgNameText;
	private EditText orderQty;
	private OrderDetail orderDetail;
	private Account account = null;
	private Inventory inventory = null;
	private Product product = null;
	/**
	 * productInfoResponseString holds the raw JSON of the last getProductInfo reply and is passed
	 * as "inventoryData" to the location screens; it stays null until that reply arrives.
	 */
	private String serviceUrl, sessionId = "", company, customerId,
			shiptoId, department, PROCESS_RESPONSE = "", responseString,
			productInfoResponseString;
	/**
	 * sellingUom is the product's own UOM and selectedUom is the one chosen in the radio group;
	 * when they differ, prices and quantities are rescaled by selectedCnvFactor. rowId is the
	 * local cart key sent as "docid" with the addToCart request.
	 */
	private String sellingUom, selectedUom, rowId, lotsInfoString;
	private ImageView newItemTag,promoTag;
	private ArrayList<String> itemMsgList = null;
	/**
	 * splitLocation, offLineReturn and validateRA are read from string resources in onCreate;
	 * showOrderInfo comes from the "showDetail" extra.
	 */
	private boolean showOrderInfo, splitLocation = true, offLineReturn,
			validateRA;
	private MyRequestReceiver receiver;
	private ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
	private RadioGroup uomRadioGroup;
	/**
	 * selectedCnvFactor is the factor of the chosen UOM. initialAvailQty is the on-hand value as
	 * loaded or as set by the last getPrice reply, and checkOffLinePrice restores it so a UOM
	 * rescale always starts from the unscaled figure.
	 */
	private double selectedCnvFactor,initialAvailQty;
	/**
	 * The list is filled from a local table in onCreate, then replaced by the getProductInfo
	 * reply; both returnModeValidation and the purchase history screen read it.
	 */
	private ArrayList<ShoppingList> purchaseHistoryArray = new ArrayList<ShoppingList>();
	/**
	 * Set once the zero-price dialog has shown, so it appears at most once for each instance of
	 * this screen.
	 */
	private boolean zeroPriceAlert = false;
	
	private static final String LOG_TAG = "ProductDetail";
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on SPLIT_BY_LOCATION,
	 * PURCHASE_HISTORY and PRODUCT_COMMENT.
	 */
	private static final int SPLIT_BY_LOCATION = 3;
	private static final int ITEM_IMAGE = 4;
	private static final int PURCHASE_HISTORY = 5;
	private static final int PRODUCT_COMMENT = 6;
	private static final int INVENTORY_LOCATION = 7;
	private static final int LOT_INFORMATION = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set to popup mode for POS tablet
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.product_detail);

		// Each switch counts as on only when its trimmed resource text equals "True" in any letter
		// case.
		splitLocation = getResources().getString(R.string.splitLocation).trim()
				.equalsIgnoreCase("True");
		offLineReturn = getResources().getString(R.string.OfflineReturn).trim()
				.equalsIgnoreCase("True");
		validateRA = getResources().getString(R.string.ValidateRA).trim()
				.equalsIgnoreCase("True");
		df.setRoundingMode(RoundingMode.HALF_UP);
		df1.setRoundingMode(RoundingMode.HALF_UP);
		// The receiver is registered before checkOnLinePrice runs further down, so the replies to
		// those requests have a listener.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, receiver, filter);

		// The order matters: getPreferences reads productDb, inventoryDb, itemMessageDb and
		// AccountDb, so the databases must be open first. viewSetup then needs product,
		// itemMsgList and validateRA, so it must follow getPreferences.
		openDatabases();
		Bundle bundle = getIntent().getExtras();
		// Every later step dereferences orderDetail, so the launching intent must carry it under
		// "orderDetail".
		orderDetail = bundle.getParcelable("orderDetail");
		showOrderInfo = bundle.getBoolean("showDetail");
		getPreferences(this);

		viewSetup();

		TextView desc1 = (TextView) findViewById(R.id.desc1);
		TextView desc2 = (TextView) findViewById(R.id.desc2);
		qtyUpdateTime = (TextView) findViewById(R.id.updateTime);
		qtyUpdateTime.setText("Updated at "
				+ S2kUtility.convertDateWithFormat(orderDetail.getQtyUpdateTimeStamp(),
						"MMM d, yyyy hh:mm aaa"));

		// Unlike the other switches, this one is compared case-sensitively and without trimming.
		displayImage = (getBaseContext().getResources()
				.getString(R.string.displayImage).equals("True"));
		itemImage = (ImageView) findViewById(R.id.imageView);
		if (displayImage) {
			imageURL = getBaseContext().getResources().getString(
					R.string.imageURL);
			confImageURL = getBaseContext().getResources().getString(
					R.string.confImageURL);
			Log.v(LOG_TAG, "big image url " + orderDetail.getLargeImage());
			String imageURLString = "";
			// A non-blank large image name is appended to confImageURL. Otherwise the URL is built
			// as imageURL + item number + bigImageSuffix.
			if (!orderDetail.getLargeImage().trim().isEmpty()) {
				imageURLString = confImageURL + orderDetail.getLargeImage();
			} else {
				bigImageSuffix = getBaseContext().getResources().getString(
						R.string.bigImageSuffix);
				imageURLString = (imageURL + orderDetail.getItemNumber() + bigImageSuffix);
			}
			Log.v(LOG_TAG, imageURLString);
			ImageLoader.getInstance().displayImage(imageURLString, itemImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A failed load leaves the view unchanged. A loaded bitmap is stretched to
					// 300x300 without keeping its aspect ratio.
					if (loadedImage == null) {
						return;
					}
					itemImage
							.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, 300, 300,
									false));
				}
			});

			// A final copy lets the click listener pass the same URL to the full-screen image
			// screen.
			final String imageRequestURL = imageURLString;
			itemImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent itemImageIntent = new Intent();
					itemImageIntent.setComponent(new ComponentName(
							getPackageName(), getPackageName() + ".ItemImage"));
					Bundle b = new Bundle();
					b.putString("url", imageRequestURL);
					b.putString("itemNumber", orderDetail.getItemNumber()
							.trim());
					b.putString("desc1", orderDetail.getDesc1().trim());
					b.putString("desc2", orderDetail.getDesc2().trim());
					itemImageIntent.putExtras(b);
					startActivityForResult(itemImageIntent, ITEM_IMAGE);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});
		}

		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltipframelayout);

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);

		// inventory and product are loaded in getPreferences; the drop-ship button starts hidden
		// and is shown only for drop-ship stock.
		dropShipBtn = (ImageButton) findViewById(R.id.dropShipBtn);
		dropShipBtn.setVisibility(View.INVISIBLE);
		if (inventory.isDropShip()) {
			dropShipBtn.setVisibility(View.VISIBLE);
		}
		mfgNameText = (TextView) findViewById(R.id.mfgName);
		mfgNameText.setText(product.getMfgName());
		price = (TextView) findViewById(R.id.price);
		unitPrice = (TextView) findViewById(R.id.unitPrice);
		overidePriceUom = (TextView) findViewById(R.id.overidePriceUom);
		uomText = (TextView) findViewById(R.id.uom);
		qtyAvail = (TextView) findViewById(R.id.qtyAvail);
		openOrdQty= (TextView) findViewById(R.id.openOrderQty);
		poQuantity = (TextView) findViewById(R.id.poQuantity);
		TextView packDescription = (TextView) findViewById(R.id.packDescription);
		packDescription.setText(orderDetail.getPkgdesc().trim());
		TextView oPriceText = (TextView) findViewById(R.id.oPriceText);
		gpText = (TextView) findViewById(R.id.gpText);
		gp = (TextView) findViewById(R.id.gp);
		overridePrice = (EditText) findViewById(R.id.overridePrice);
		overridePrice.addTextChangedListener(new MyTextWatcher(overridePrice));
		userPriceOverride = myPreferences.isUserPriceOverride();
		// The override price field and its UOM label stay visible in return mode or when the user
		// may override prices; otherwise they are removed from the layout.
		if (returnMode || userPriceOverride == true) {
		} else {
			oPriceText.setVisibility(View.GONE);
			overridePrice.setVisibility(View.GONE);
			overidePriceUom.setVisibility(View.GONE);
		}

		userDisplayGP = myPreferences.isUserDisplayGP();
		if (!userDisplayGP) {
			gpText.setVisibility(View.GONE);
			gp.setVisibility(View.GONE);
		}

		orderQty = (EditText) findViewById(R.id.quantity);
		orderQty.setOnKeyListener(this);
		exceedsAvailableQty = (TextView) findViewById(R.id.exceedsAvailableQty);
		exceedsAvailableQty.setVisibility(View.GONE);

		// A blank customer item number falls back to the company's item number in the title.
		if (orderDetail.getCustomerItem().trim().equals("")) {
			getActionBar().setTitle("SKU# " + orderDetail.getItemNumber());
		} else {
			getActionBar().setTitle("SKU# " + orderDetail.getCustomerItem());
		}
		desc1.setText(orderDetail.getDesc1());
		desc2.setText(orderDetail.getDesc2());
		qtyAvail.setText(df.format(orderDetail.getOnHand()));
		// This snapshot is what checkOffLinePrice restores the on-hand value to after repricing.
		initialAvailQty = orderDetail.getOnHand();
		poQuantity.setText(df.format(inventory.getQtyOnPo()));
		// The quantity watcher is attached only after this setText, so filling in the saved
		// quantity does not raise the zero-price alert.
		orderQty.setText(orderDetail.getQuantity());
		orderQty.setSelection(orderQty.getText().length());
		orderQty.addTextChangedListener(new MyTextWatcher(orderQty));
		price.setText("$" + priceFormat.format(orderDetail.getPrice()));
		uomText.setText("/" + orderDetail.getUom());

		Log.v(LOG_TAG, "weight type "+orderDetail.getWeightType().trim());
		// A non-blank weight type marks an item priced per standard UOM. For those items the
		// per-unit price is shown, and the override field is labelled with the standard UOM.
		if (!orderDetail.getWeightType().trim().equals("")) {
			Log.v(LOG_TAG, "unit price is "+orderDetail.getUnitPrice());
			unitPrice.setText("("
					+ "$"
					+ priceFormat.format(orderDetail.getUnitPrice()) + "/"
					+ orderDetail.getStdUom() + ")");
			overidePriceUom.setText("/" + orderDetail.getStdUom());
		} else {
			unitPrice.setVisibility(View.INVISIBLE);
			overidePriceUom.setText("/" + orderDetail.getUom());
		}
		
		// The override price watcher is already attached, so this setText also writes the shown
		// value back into orderDetail and recomputes GP. For weighted items the stored override is
		// a total for the standard weight. For example, 20.00 with a standard weight of 4 shows as
		// 5.00, and the watcher then stores 5.00 per standard unit.
		if (orderDetail.isOverridePriceFlag()) {
			if (!orderDetail.getWeightType().trim().equals("")) {
				double stdOverridePrice = orderDetail.getOverridePrice()/orderDetail.getStdWeight();
				overridePrice.setText(priceFormat.format(stdOverridePrice));	
			}else{
				overridePrice.setText(priceFormat.format(orderDetail.getOverridePrice()));
			}
		}
		Log.v(LOG_TAG, "order no is "+ orderDetail.getOrderNo());
		orderNoInput.setText(orderDetail.getOrderNo());
		// A non-blank back order number is converted for display by S2kUtility; a blank one is
		// shown as is.
		if (!orderDetail.getBackOrdNo().trim().equals("")) {
			backOrdNoInput.setText(S2kUtility.convertBackOrderNumber(orderDetail
					.getBackOrdNo()));
		} else {
			backOrdNoInput.setText(orderDetail.getBackOrdNo());
		}
		lineNoInput.setText(orderDetail.getLineNo());
		// This must run before calculateGP and checkOnLinePrice, because it sets selectedUom,
		// which the requests send as "uom".
		multipleUomCalculation();
		calculateGP();
		Log.v(LOG_TAG, getCallingActivity().getClassName());
		// getPrice and getProductInfo go to two different services; MyRequestReceiver handles
		// their replies whenever they arrive.
		if (S2kUtility.isNetworkAvailable(this)) {
			checkOnLinePrice("getPrice");
			checkOnLinePrice("getProductInfo");
		}

		splitCheckBox = (CheckBox) findViewById(R.id.splitByLoc);
		splitCheckBox.setVisibility(splitLocation ? View.VISIBLE : View.INVISIBLE);
		// Any non-blank split value from the saved line leaves the box checked.
		if (!orderDetail.getSplitByLoc().trim().isEmpty()) {
			splitCheckBox.setChecked(true);
		}

		returnReasonList = (Spinner) findViewById(R.id.creditReasonSpinner);
		checkExtraQuantity();
		// History comes from the sales detail table when offline returns are enabled, otherwise
		// from the shopping list table; both are keyed by company, customer, item and ship-to.
		if(offLineReturn){
			purchaseHistoryArray = salesDetailListDb.getPurchaseHistory(company,
					customerId, orderDetail.getItemNumber(), shiptoId);
		}else{
			purchaseHistoryArray = shoppingListDb.getPurchaseHistory(company,
					customerId, orderDetail.getItemNumber(), shiptoId);	
		}
		
		// When a return is opened without the detail flag, a tap on the purchase history button is
		// simulated so the user picks the sale being returned at once.
		if(showOrderInfo ==false && returnMode){
			 Button purchaseHistoryBtn = (Button)findViewById(R.id.purchaseHistory);
			 purchaseHistoryBtn.performClick();
		}
		displayCreditReasonList();		
		if(returnMode){
			returnModeTextChange();
		}
	}
	
	/**
	 * Swaps the order-mode fields for the return fields and hides GP. MyRequestReceiver also calls
	 * it after every reply while in return mode.
	 */
	private void returnModeTextChange(){
		splitCheckBox.setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.orderQtyText)).setText("Return Quantity");
		returnLayout.setVisibility(View.VISIBLE);
		orderLayout.setVisibility(View.INVISIBLE);
		gp.setVisibility(View.GONE);
		gpText.setVisibility(View.GONE);
	}

	/**
	 * Attaches pinch zoom to the given image with a range of 1x to 4x. MAX_ZOOM and MIN_ZOOM are
	 * static, so they apply to every ImageAttacher in the process.
	 */
	public void usingSimpleImage(ImageView imageView) {
		ImageAttacher mAttacher = new ImageAttacher(imageView);
		ImageAttacher.MAX_ZOOM = 4.0F;
		ImageAttacher.MIN_ZOOM = 1.0F;
		MatrixChangeListener mMaListener = new MatrixChangeListener();
		mAttacher.setOnMatrixChangeListener(mMaListener);
		PhotoTapListener mPhotoTap = new PhotoTapListener();
		mAttacher.setOnPhotoTapListener(mPhotoTap);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		// Set screen name.
		// Where path is a String representing the screen name.
		easyTracker.set("&cd", "Product Detail/"
				+ orderDetail.getItemNumber().trim());

		// Send a screen view.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_detail, menu);
		// In accumulate mode, outside the order-detail view, the remove entry is hidden and the
		// cart entry is retitled.
		if (addToShoppingCart == true && showOrderInfo == false) { // order detail mode don't show cart icon
			menu.findItem(R.id.removeFromCart).setVisible(false);
			menu.findItem(R.id.addToCart).setTitle("Add To Cart");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.addToCart) {
			addToCart();
		} else if (itemId == R.id.removeFromCart) {
			orderQty.setText("");
			overridePrice.setText("");
			splitCheckBox.setChecked(false);
			addToCart();
		} else if (itemId == R.id.inputMethod) {
			InputMethodManager imeManager = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imeManager != null) {
				imeManager.showInputMethodPicker();
			}
		} else if (itemId == android.R.id.home) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			Bundle b = new Bundle();
			b.putParcelable("orderDetail", orderDetail);
			intent.putExtras(b);
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Validates and saves the edited line. It returns false only when return validation fails. It
	 * returns true otherwise, including after an invalid override price, where the screen stays
	 * open and shows a dialog.
	 */
	private boolean addToCart() {
		boolean returnCheck = false;
		Intent intent = new Intent();
		String newPrice = overridePrice.getText().toString().trim();
		String quantity = orderQty.getText().toString().trim();

		// An override counts only when both a price and a quantity are entered, so a price typed
		// with an empty quantity is dropped.
		if (!newPrice.isEmpty() && !quantity.isEmpty()) {
			orderDetail.setOverridePriceFlag(true);
		} else {
			orderDetail.setOverridePriceFlag(false);
		}

		if (orderDetail.isOverridePriceFlag()) {
			orderDetail.setOverridePrice(Double.parseDouble(newPrice));
		}

		if (quantity.trim().equals("")) {
		} else {
			// Integer.parseInt needs whole-number text here. A quantity of 0 or less is cleared,
			// so the line is saved with an empty quantity.
			if (Integer.parseInt(quantity.trim()) <= 0) {
				quantity = "";
			}
			if (returnMode) {
				orderDetail.setAllowReturn("Y");
				// The spinner row's cursor supplies the "code" column. creditReasonAdapter is
				// built only when the credit reason table has rows.
				int pos = returnReasonList.getSelectedItemPosition();
				Cursor creditReasonCursor = (Cursor) creditReasonAdapter
						.getItem(pos);
				String creditReasonCode = creditReasonCursor
						.getString(creditReasonCursor
								.getColumnIndexOrThrow("code"));
				orderDetail.setCreditReasonCode(creditReasonCode);
				String orderNoString = orderNoInput.getText().toString().trim();
				String backOrdeString = "";
				// The back order number goes through an int and back to text, so "02" becomes "2"
				// before it is compared with purchase history.
				if (!backOrdNoInput.getText().toString().trim().equalsIgnoreCase("")){
					backOrdeString = String.valueOf(Integer.parseInt(backOrdNoInput.getText().toString().trim()));
				}
				String lineNoString = lineNoInput.getText().toString().trim();
				orderDetail.setOrderNo(orderNoString);
				orderDetail.setBackOrdNo(backOrdeString);
				orderDetail.setLineNo(lineNoString);
				returnCheck = returnModeValidation(orderDetail);
				if (!returnCheck) {
					return false;
				}
			} else {
				// Outside return mode the return reference fields are always cleared, so they
				// never stay on an ordinary sale.
				orderDetail.setAllowReturn("");
				orderDetail.setCreditReasonCode("");
				orderDetail.setOrderNo("");
				orderDetail.setBackOrdNo("");
				orderDetail.setLineNo("");
			}
		}
		String storedQuantity = quantity.trim();
		orderDetail.setQuantity(storedQuantity);
		if (quantity.equals("") || quantity.equals("0")) {
			quantity = "1";
		}

		// checkOffLinePrice copies the raw field text into orderDetail, so the cleaned value is
		// stored again afterwards. For example, a field reading "0" is saved as "" and not "0".
		checkOffLinePrice();
		orderDetail.setQuantity(storedQuantity);

		// When a UOM other than the selling UOM is chosen, the freshly repriced values are
		// rescaled by selectedCnvFactor, as in the radio button handler.
		if (!sellingUom.equalsIgnoreCase(selectedUom)) {
			updateOrderDetailObject();
		}

		// Weighted items store a total for the standard weight: the unit price or the per-unit
		// override is multiplied by the standard weight. For example, an override of "5.00" with a
		// weight of 4 is stored as 20.00.
		if (!orderDetail.getWeightType().trim().equals("")) {
			if (!orderDetail.isOverridePriceFlag()) {
				double newOriginalPrice = orderDetail.getUnitPrice()
						* orderDetail.getStdWeight();
				orderDetail.setPrice(newOriginalPrice);
				Log.v(LOG_TAG, "here order price is "+ orderDetail.getPrice());
			} else {
				double newOverridePrice = Double.parseDouble(newPrice)
						* orderDetail.getStdWeight();
				orderDetail.setOverridePrice(newOverridePrice);
			}
		}

		// The override must be at least the cost marked up by the product's percentage. With a
		// cost of 10 and a markup of 25, the floor is 12.50, so 12.00 is rejected: quantity and
		// override are cleared and a dialog is shown. The check is skipped when the list price is
		// 0.
		if (orderDetail.isOverridePriceFlag()
				&& (orderDetail.getPrice() != 0)) {
			double priceMarkup = product.getPercentageOverCost();
			double lowPrice = (inventory.getOcost() * (1 + priceMarkup / 100));
			if (orderDetail.getOverridePrice() < lowPrice) {
				orderDetail.setQuantity("");
				orderDetail.setOverridePrice(0.0);
				orderDetail.setOverridePriceFlag(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Invalid Override Price.").setPositiveButton(
						"OK", null);
				builder.create().show();
				return true;
			}
		}
		// An emptied line also loses its general and internal comments.
		if (storedQuantity.equals("")) {
			orderDetail.setGeneralComments("");
			orderDetail.setInternalComments("");
		}

		// With the split box checked, saving is left to SplitByLocation, which gets the raw
		// inventory JSON; onActivityResult passes its OK result back to the caller.
		if (!orderQty.getText().toString().trim().equals("")
				&& splitCheckBox.isChecked()) {
			Bundle bundle = new Bundle();
			bundle.putString("inventoryData", productInfoResponseString);
			bundle.putParcelable("orderDetail", orderDetail);
			intent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".SplitByLocation"));
			intent.putExtras(bundle);
			startActivityForResult(intent, SPLIT_BY_LOCATION);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			orderDetail.setSplitByLoc("");
			orderDetail.setCustomer(customerId);
			orderDetail.setShipto(shiptoId);
			// In accumulate mode, without an override and outside the detail view, orderDetailDb
			// works out the combined quantity to store.
			if (addToShoppingCart == true
					&& orderDetail.isOverridePriceFlag() == false && showOrderInfo == false) {
				String newQty = orderDetailDb
						.getAddToCartOrderQuantity(orderDetail);
				orderDetail.setQuantity(newQty);
			}
			
			// The key returned by the local save is sent as "docid" with the addToCart service
			// request.
			rowId = orderDetailDb.addToCart(company, customerId, shiptoId,
					orderDetail, "", addToShoppingCart);
			if (S2kUtility.isNetworkAvailable(this)) {
				checkOnLinePrice("addToCart");
			}
			Bundle b = new Bundle();
			b.putParcelable("orderDetail", orderDetail);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
		return true;
	}
	
	/**
	 * When validateRA is on, the entered order, back order and line must match one purchase
	 * history entry exactly. The first match supplies its sold and returned quantities for the
	 * quantity check. When validateRA is off, every reference is accepted.
	 */
	private boolean returnModeValidation(OrderDetail orderDetail){
		if(validateRA){
			boolean validatedOrder = false;
			String returnQty = "";
			String soldQty = "";
			for(ShoppingList shoppingListObj:purchaseHistoryArray){
				String orderNo = shoppingListObj.getOrder().trim();
				String backOrd = shoppingListObj.getBackOrder().trim();
				String lineNo = shoppingListObj.getLine().trim();
				if(orderNo.equals(orderDetail.getOrderNo()) && backOrd.equals(orderDetail.getBackOrdNo()) && lineNo.equals(orderDetail.getLineNo())){
					validatedOrder = true;
					returnQty = shoppingListObj.getReturnQty();
					soldQty = shoppingListObj.getSoldQty();
					break;
				}
			}

			if(!validatedOrder){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Order info is invalid.")
						.setPositiveButton("OK", null);
				builder.create().show();
				return false;
			}

			boolean result = returnOrderQuantityValidation(orderDetail,returnQty,soldQty);
			
			if(!result){
				return false;
			}
		}else{
			Log.v(LOG_TAG, "protect field");
		}
		return true;
	}
	
	/**
	 * The quantity that may still be returned is sold minus already returned. With 10 sold and 4
	 * returned, 6 remain, so entering 7 is rejected. An empty quantity passes. soldQty and
	 * returnQty must parse as decimals.
	 */
	private boolean returnOrderQuantityValidation(OrderDetail orderDetail,String returnQty,String soldQty){
		double soldQuantity = Double.parseDouble(soldQty);
		double returnQuantity = Double.parseDouble(returnQty);
		String intendReturnQty = orderQty.getText().toString().trim();
		if(!intendReturnQty.equals("")){
			int qty = Integer.parseInt(intendReturnQty);
			if(qty > (soldQuantity-returnQuantity)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Quantity exceeds available quantity for return.").setPositiveButton(
						"OK", null);
				builder.create().show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Handles several buttons by view id. The drop-ship button toggles its tooltip; the other
	 * buttons open their screens with a slide animation.
	 */
	public void checkButtonClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.dropShipBtn) {
			if (dropShipToolTipView == null) {
				addDropShipToolTipView();
			} else {
				dropShipToolTipView.remove();
				dropShipToolTipView = null;
			}
		} else if (viewId == R.id.purchaseHistory) {
			Intent purchaseHistory = new Intent();
			purchaseHistory.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".PurchaseHistory"));
			Bundle b = new Bundle();
			Gson gson = new Gson();
			// The history list is passed to the next screen as a JSON string built by Gson.
			String purchaseHistoryString = gson
					.toJson(purchaseHistoryArray);
			b.putParcelable("orderDetail", orderDetail);
			b.putString("historyList", purchaseHistoryString);
			purchaseHistory.putExtras(b);
			startActivityForResult(purchaseHistory, PURCHASE_HISTORY);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (viewId == R.id.comments) {
			Intent comments = new Intent();
			comments.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".ProductComments"));
			Bundle b = new Bundle();
			b.putParcelable("orderDetail", orderDetail);
			comments.putExtras(b);
			startActivityForResult(comments, PRODUCT_COMMENT);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (viewId == R.id.inventoryLoc) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// inventoryData stays null until a getProductInfo reply has arrived.
			bundle.putString("inventoryData", productInfoResponseString);
			bundle.putParcelable("orderDetail", orderDetail);
			intent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".InventoryLocation"));
			intent.putExtras(bundle);
			startActivityForResult(intent, INVENTORY_LOCATION);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (viewId == R.id.lotInfoBtn) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("lotInfo", lotsInfoString);
			intent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".LotInformation"));
			intent.putExtras(bundle);
			startActivityForResult(intent, LOT_INFORMATION);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SPLIT_BY_LOCATION:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case PURCHASE_HISTORY:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				ShoppingList shoppingListObj = new ShoppingList();
				shoppingListObj = (ShoppingList) b
						.getParcelable("shopingListObj");
				// The returned orderDetail replaces this screen's copy in full.
				orderDetail = b.getParcelable("orderDetail");
				// Setting the override price text runs its watcher, which stores the price of the
				// chosen sale and recomputes GP.
				overridePrice.setText(""+shoppingListObj.getLinePrice());
				lineNoInput.setText(shoppingListObj.getLine());
				orderNoInput.setText(shoppingListObj.getOrder());
				backOrdNoInput.setText(S2kUtility.convertBackOrderNumber(shoppingListObj.getBackOrder()));
				// With multiple UOMs allowed, the line switches to the UOM the item was sold in.
				if(allowMultipleUom){
					updateUomBasedOnReturn(shoppingListObj.getSoldUom().trim());
				}
			}
			break;
		case PRODUCT_COMMENT:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				orderDetail = b.getParcelable("orderDetail");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		if (creditReasonAdapter != null) {
			creditReasonAdapter.changeCursor(null);
		}
		closeDatabases();
		unregisterReceiver(receiver);
	}

	/**
	 * Opens every helper on the base context; closeDatabases closes the same set. productDb also
	 * attaches a second database through attachDatabase.
	 */
	private void openDatabases() {
		inventoryDb = new InventoryDb(this.getBaseContext());
		inventoryDb.open();
		orderDetailDb = new OrderDetailDb(this.getBaseContext());
		orderDetailDb.open();
		productDb = new ProductDb(this.getBaseContext());
		productDb.open();
		productDb.attachDatabase();
		mDb = new AccountDb(this.getBaseContext());
		mDb.open();
		shoppingListDb = new ShoppingListDb(this.getBaseContext());
		shoppingListDb.open();
		itemMessageDb = new ItemMessageDb(this.getBaseContext());
		itemMessageDb.open();
		creditReasonDb = new CreditReasonDb(this.getBaseContext());
		creditReasonDb.open();
		departmentDb = new DepartmentDb(this.getBaseContext());
		departmentDb.open();
		salesDetailListDb = new SalesDetailListDb(this.getBaseContext());
		salesDetailListDb.open();
		inventoryLotListDb = new InventoryLotListDb(this.getBaseContext());
		inventoryLotListDb.open();
	}

	private void closeDatabases() {
		inventoryDb.close();
		orderDetailDb.close();
		productDb.close();
		mDb.close();
		shoppingListDb.close();
		itemMessageDb.close();
		creditReasonDb.close();
		departmentDb.close();
		salesDetailListDb.close();
		inventoryLotListDb.close();
	}
	
	/**
	 * GP percent is (price - cost) / price * 100. For a price of 20 and a cost of 15 this gives
	 * 25.0%. The override is used only while its field is non-empty. For weighted items the
	 * per-unit price is multiplied by the standard weight, to match the cost basis of a whole
	 * item. A price of zero or less leaves the field blank.
	 */
	private void calculateGP() {
		Double grossProfit = 0.0;
		Double myPrice = 0.0;
		if (!orderDetail.getWeightType().trim().equals("")) {
			Double stdWeight = orderDetail.getStdWeight();
			if (!overridePrice.getText().toString().trim().isEmpty()) {
				myPrice = orderDetail.getOverridePrice() * stdWeight;
			} else {
				myPrice = orderDetail.getUnitPrice() * stdWeight;
			}
			Log.v("ProductDetail", "stdWeight "+stdWeight+" myPrice "+myPrice);
		} else {
			if (!overridePrice.getText().toString().trim().isEmpty()) {
				myPrice = orderDetail.getOverridePrice();
			} else {
				myPrice = orderDetail.getPrice();
			}
		}
		if (myPrice > 0) {
			double convertedCost = orderDetail.getCost();
			grossProfit = ((myPrice - convertedCost) / myPrice) * 100;
			gp.setText(df1.format(grossProfit) + "%");
		} else {
			gp.setText("");
		}
	}

	/**
	 * Needs the databases open and orderDetail set. getCallingActivity is non-null only when this
	 * screen was started for a result, so callers must launch it that way.
	 */
	private void getPreferences(Context context) {
		this.myPreferences = new MyPreferences(context);
		allowMultipleUom = this.getResources().getString(R.string.MultipleUOM).trim().equalsIgnoreCase("True");
		priceFormat = new DecimalFormat(context.getResources().getString(
				R.string.priceFormat));
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		company = myPreferences.getCompany();
		customerId = myPreferences.getCustomerId();
		shiptoId = myPreferences.getShiptoId();
		department = myPreferences.getDepartment();
		// When opened from the shopping cart, the department preference is cleared.
		if(this.getCallingActivity().getClassName().trim().equals("com.talrorel.mobile.ShoppingCart")){
			department = "";
		}
		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		account = S2kUtility.getAccount(context, mDb);
		product = productDb.getInfo(company,orderDetail.getItemNumber());
		orderDetail.setNewItemExp(product.getNewItemExp());
		uomList = product.getUomList();
		sellingUom = product.getUom();
		inventory = inventoryDb.getInfo(company,
				orderDetail.getLocation(), orderDetail.getItemNumber());
		itemMsgList = itemMessageDb.getItemMessage(company,
				orderDetail.getLocation(), orderDetail.getItemNumber());
		addToShoppingCart = myPreferences.isAddToShoppingCart();
		returnMode = myPreferences.isReturnMode();
	}

	private void checkOnLinePrice(String requestType) {
		Log.v(LOG_TAG, "Check real time price and availability");
		String quantity = orderQty.getText().toString().trim();
		// An empty or "0" quantity is sent as "1"; other values go unchanged.
		if (quantity.equals("") || quantity.equals("0")) {
			quantity = "1";
		}

		Intent msgIntent = new Intent();
		// getProductInfo goes to MyWebService1 and every other request type to MyWebService.
		if (requestType.trim().equals("getProductInfo")) {
			msgIntent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".MyWebService1"));
		} else {
			msgIntent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".MyWebService"));
		}
		msgIntent.putExtra("requestType", requestType);
		msgIntent.putExtra("requestURL", serviceUrl);
		msgIntent.putExtra("sessionId", sessionId);
		msgIntent.putExtra("company", company);
		msgIntent.putExtra("customerId", customerId);
		msgIntent.putExtra("shiptoId", shiptoId);
		msgIntent.putExtra("itemNumber", orderDetail.getItemNumber());
		msgIntent.putExtra("department", orderDetail.getDepartment());
		msgIntent.putExtra("quantity", quantity);
		msgIntent.putExtra("location", orderDetail.getLocation());
		msgIntent.putExtra("uom",selectedUom);
		// docid is empty for getPrice and is the local cart key for addToCart; getProductInfo
		// sends none.
		if(requestType.trim().equals("getPrice")){
			msgIntent.putExtra("docid", "");	
		}
		if(requestType.trim().equals("addToCart")){
			msgIntent.putExtra("docid", rowId);
		}
		this.startService(msgIntent);
	}
	
	/**
	 * Uses the same steps as the radio button handler, driven by the UOM of the chosen sale; the
	 * radio group's checked button is not changed. getSelectedUomCnvFactor returns 0.0 for a UOM
	 * that is not in uomList.
	 */
	private void updateUomBasedOnReturn(String uom){
		overidePriceUom.setText("/" + uom);
		uomText.setText("/" + uom);
		selectedUom = uom;
		selectedCnvFactor = getSelectedUomCnvFactor(uom);
		orderDetail.setUom(selectedUom);
		checkOffLinePrice();
		updateOrderDetailObject();
		if (S2kUtility.isNetworkAvailable(this)) {
			checkOnLinePrice("getPrice");
			checkOnLinePrice("getProductInfo");
		}
		calculateGP();
	}
	
	/**
	 * Shows the warning only when a saved quantity is larger than the on-hand value, and never in
	 * return mode. Double.valueOf needs numeric text.
	 */
	private void checkExtraQuantity(){
		exceedsAvailableQty.setVisibility(View.GONE);
		if(orderDetail.getQuantity().trim().equals("") || returnMode){
		}else{
			// check extra quantity
			Log.v(LOG_TAG, "order qty "+orderDetail.getQuantity()+" onhand "+orderDetail.getOnHand());
			if (Double.valueOf(orderDetail.getQuantity().trim()) > orderDetail.getOnHand()) {
					exceedsAvailableQty.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The adapter is built only when the company has credit reasons; otherwise the cursor is
	 * closed and creditReasonAdapter stays null. The adapter keeps its cursor open until
	 * onDestroy.
	 */
	private void displayCreditReasonList() {
		returnReasonList = (Spinner) findViewById(R.id.creditReasonSpinner);
		Cursor cursor = creditReasonDb.getAll(company);
		if (cursor.getCount() > 0) {
			String[] from = { "description" };
			int[] to = { android.R.id.text1 };
			creditReasonAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, cursor, from, to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			creditReasonAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			returnReasonList.setAdapter(creditReasonAdapter);
			returnReasonList.setSelection(getIndex(orderDetail
					.getCreditReasonCode()));
		} else {
			cursor.close();
		}
	}

	/**
	 * Selects each spinner row in turn to read its "code". The last match, ignoring letter case,
	 * wins, and 0 is returned when none match. The caller then sets the selection to the returned
	 * index.
	 */
	private int getIndex(String creditReasonCode) {
		int index = 0;
		for (int i = 0; i < returnReasonList.getCount(); i++) {
			returnReasonList.setSelection(i);
			Cursor cursor = (Cursor) creditReasonAdapter
					.getItem(returnReasonList.getSelectedItemPosition());
			String matchString = cursor.getString(cursor
					.getColumnIndexOrThrow("code"));
			if (matchString.equalsIgnoreCase(creditReasonCode)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * The listener lets onToolTipViewClicked clear dropShipToolTipView, so the next button tap
	 * builds a new tooltip.
	 */
	private void addDropShipToolTipView() {
		dropShipToolTipView = mToolTipFrameLayout.showToolTipForView(
				new ToolTip().withText("Drop Ship")
						.withColor(getResources().getColor(R.color.white))
						.withShadow(true)
						.withAnimationType(102),
				findViewById(R.id.dropShipBtn));
		dropShipToolTipView.setOnToolTipViewClickedListener(this);
	}

	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		if (msgToolTipView == toolTipView) {
			msgToolTipView = null;
		}
		if (dropShipToolTipView == toolTipView) {
			dropShipToolTipView = null;
		}
	}
	
	private RelativeLayout returnLayout;
	
	/**
	 * Fills the fixed product fields from product, orderDetail and the local tables. The return
	 * reference inputs are disabled when validateRA is off, so they show only the values set
	 * elsewhere.
	 */
	private void viewSetup(){
		
		returnLayout = (RelativeLayout)findViewById(R.id.returnModeLayout);
		orderLayout = (RelativeLayout)findViewById(R.id.orderModeLayout);
		orderNoInput = (EditText) findViewById(R.id.orderNoInput);
		backOrdNoInput = (EditText) findViewById(R.id.backOrdNoInput);
		lineNoInput = (EditText) findViewById(R.id.lineNoInput);
		if(!validateRA){
			orderNoInput.setEnabled(false);
			backOrdNoInput.setEnabled(false);
			lineNoInput.setEnabled(false);
		}
		dept = (TextView) findViewById(R.id.dept);
		category = (TextView) findViewById(R.id.category);
		weight = (TextView) findViewById(R.id.weight);
		serailNo = (TextView) findViewById(R.id.serialNumber);
		taxable = (TextView) findViewById(R.id.taxable);
		UPC = (TextView) findViewById(R.id.UPC);
		innerPack = (TextView) findViewById(R.id.innerPack);
		masterPack = (TextView) findViewById(R.id.masterPack);
		discount = (TextView) findViewById(R.id.discount);
		rank = (TextView) findViewById(R.id.rank);
		category.setText(product.getpBookDesc());
		weight.setText(df2.format(product.getItemWeight()) + " lbs");
		// Weighted items show the standard weight in place of the catalog item weight.
		if(!orderDetail.getWeightType().trim().equals("")){
			weight.setText(df2.format(orderDetail.getStdWeight()) + " lbs");
		}
		serailNo.setText(product.isSerialized() ? "Yes" : "No");
		taxable.setText(product.getTaxItem().equalsIgnoreCase("Y") ? "Yes" : "No");
		// Whitespace in the UPC becomes a line break, so "123 456" shows the two codes on separate
		// lines.
		UPC.setText(Html.fromHtml(product.getUpc().trim().replaceAll("\\s","<br/>")));
		innerPack.setText(product.getInnerPack());
		masterPack.setText(product.getMasterPack());
		rank.setText(product.getRank());
		String deptId = product.getDept();
		// This local company, taken from the product, shadows the field for the department lookup
		// and the lots lookup below.
		String company = product.getCompany();
		String deptName = departmentDb.getDepartmentName(company, deptId);
		dept.setText(deptName);
		
		inventoryLocBtn = (Button) findViewById(R.id.inventoryLoc);
		inventoryLocBtn.setVisibility(View.INVISIBLE);
		
		lotsInfoBtn = (Button) findViewById(R.id.lotInfoBtn);
		lotsInfoBtn.setVisibility(View.INVISIBLE);
		lotsInfoString = inventoryLotListDb.getLotsInfo(company, orderDetail.getLocation(), orderDetail.getItemNumber());
		if(lotsInfoString.isEmpty()){
			lotsInfoBtn.setVisibility(View.INVISIBLE);
		}else{
			lotsInfoBtn.setVisibility(View.VISIBLE);	
		}
		discount.setVisibility(View.GONE);
		// The line discount is a fraction, so 0.15 shows as "15.0% off $" followed by the line
		// price.
		if (orderDetail.getLineDiscount() > 0) {
			discount.setVisibility(View.VISIBLE);
			String discountText = df1.format(orderDetail.getLineDiscount()
					.doubleValue() * 100)
					+ "% off $"
					+ priceFormat.format(orderDetail.getLinePrice());
			discount.setText(discountText);
		}
		
		TextView message = (TextView) findViewById(R.id.message);
		String Msg = "";
		if (itemMsgList.size() == 0) {
		} else {
			// Messages are joined with line breaks; spacer lines are appended even when there are
			// no messages.
			for (int i = 0; i < itemMsgList.size(); i++) {
				if(i != 0){
					Msg = Msg + "<br/>" + itemMsgList.get(i);
				}else{
					Msg = Msg + itemMsgList.get(i);	
				}
			}
		}
		message.setText(Html.fromHtml(Msg + "<br/>     <br/>     " ));
		
		TextView promoDate = (TextView) findViewById(R.id.promoDate);
		Log.v(LOG_TAG, "expire date is "+orderDetail.getPromoExpireDate());
		// 0 and 99999999 both mean no promotion expiry date is shown.
		if(orderDetail.getPromoExpireDate() !=0 && orderDetail.getPromoExpireDate()!=99999999){
			promoDate.setText("Promotion expires on " + S2kUtility.convertDate(String.valueOf(orderDetail.getPromoExpireDate())));
		}
		promoTag = (ImageView)findViewById(R.id.promoTag);
		// A price source containing "Pro/" marks a promotional price.
		if(orderDetail.getPriceSource().trim().contains("Pro/")){
			promoTag.setVisibility(View.VISIBLE);
		}else{
			promoTag.setVisibility(View.INVISIBLE);
		}
		
		newItemTag = (ImageView)findViewById(R.id.newItemTag);
		newItemTag.setVisibility(View.INVISIBLE);
		String currentDate= S2kUtility.generateDailySummaryDate();
		// Both values are parsed as doubles and compared numerically. The tag shows while the
		// expiry value is not below the current one.
		if(!orderDetail.getNewItemExp().isEmpty() && Double.valueOf(orderDetail.getNewItemExp()) >= Double.valueOf(currentDate)){
			newItemTag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter"
		// button
		if ((event.getAction() == KeyEvent.ACTION_DOWN && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (!event.isShiftPressed()) {
				// Perform action on key press
				addToCart();
				return true;
			}
		}
		return false;
	}

	/**
	 * Dispatches on the reply's requestType. Replies of any other type only rerun the return-mode
	 * layout. A JSONException stops the update where it happens and is only printed.
	 */
	private class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			responseString = intent.getStringExtra("response");
			Log.v(LOG_TAG, requestType);
			JSONObject responseObj;
			if (requestType.trim().equalsIgnoreCase("getPrice")) {
				try {
					Gson gson = new Gson();
					responseObj = new JSONObject(responseString);
					boolean success = responseObj.getBoolean("success");
					// A successful reply refreshes availability, price and discount fields. An
					// unsuccessful one clears the stored session id and closes the screen.
					if (success) {
						Log.v(LOG_TAG, "Price request successful "
								+ responseString);
						ItemInfo itemInfo = gson.fromJson(
								responseObj.getString("productInfo"),
								ItemInfo.class);
						orderDetail.setOnHand(itemInfo.getAvailability());
						// The server's availability becomes the new restore point for
						// checkOffLinePrice.
						initialAvailQty = itemInfo.getAvailability();
						orderDetail.setPrice(itemInfo.getPrice());
						orderDetail.setLinePrice(itemInfo.getLinePrice());
						orderDetail.setLineDiscount(itemInfo.getLineDiscount());
						orderDetail.setPriceCode(itemInfo.getPriceCode());
						orderDetail.setPriceSource(itemInfo.getPriceSource());
						if (!orderDetail.getWeightType().trim().equals("")) {
							// For weighted items the unit price is derived as price / standard
							// weight, for example 20 / 4 = 5.
							Double unitPrice = orderDetail.getPrice()/ orderDetail.getStdWeight();
							orderDetail.setUnitPrice(unitPrice);
						}
						if (orderDetail.getLineDiscount() > 0) {
							discount.setVisibility(View.VISIBLE);
							String discountText = df1.format(orderDetail
									.getLineDiscount().doubleValue() * 100)
									+ "% off $"
									+ priceFormat.format(orderDetail
											.getLinePrice());
							discount.setText(discountText);
						}

						// A reply already in the selected UOM is shown as is. Otherwise
						// updateOrderDetailObject rescales it by selectedCnvFactor.
						if (itemInfo.getUom().equalsIgnoreCase(selectedUom)) {
							qtyAvail.setText(df.format(orderDetail.getOnHand()));
							price.setText("$" + priceFormat.format(orderDetail.getPrice()));
							Log.v(LOG_TAG, "online price response qty"+orderDetail.getOnHand()+" price "+orderDetail.getPrice());
						}else{
							updateOrderDetailObject();
						}
						checkExtraQuantity();
					} else {
						myPreferences.setSessionId("");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestType.trim().equalsIgnoreCase("getProductInfo")) {
				try {
					Gson gson = new Gson();
					productInfoResponseString = responseString;
					responseObj = new JSONObject(responseString);
					boolean success = responseObj.getBoolean("success");
					if (success) {
						Log.v(LOG_TAG, "Product info request successful "
								+ responseString);
						ItemInfoAdditional itemInfoAdditional = gson.fromJson(
								responseObj.getString("productInfo"),
								ItemInfoAdditional.class);
						
						// The server's sales list replaces the local history used by later return
						// validation.
						purchaseHistoryArray = itemInfoAdditional.getShoppingList();
						// The location button appears only when the item has more than one
						// inventory record.
						if(itemInfoAdditional.getInventoryList().size() > 1){
							inventoryLocBtn.setVisibility(View.VISIBLE);
						}else{
							inventoryLocBtn.setVisibility(View.INVISIBLE);
						}
						
						orderDetail.setOpenQrdQty(itemInfoAdditional.getOpenOrdQty());
						openOrdQty.setText(df.format(orderDetail.getOpenQrdQty()));
						
						// Local inventory is updated and then read back, so the on-hand value and
						// timestamp come from the stored row. This overwrites any on-hand value
						// set by the getPrice reply, so whichever reply arrives last decides the
						// value shown.
						inventoryDb.updateOnHandQty(itemInfoAdditional.getInventoryList());
						inventory = inventoryDb.getInfo(company,orderDetail.getLocation(), orderDetail.getItemNumber());
						orderDetail.setTimeStamp(inventory.getTimeStamp());
						orderDetail.setOnHand(inventory.getOnhand());
						qtyUpdateTime.setText("Updated at "
								+ S2kUtility.convertDateWithFormat(inventory.getTimeStamp(),
										"MMM d, yyyy hh:mm aaa"));
						// Update Lots information
						inventoryLotListDb.deleteExistInventoryLot(company,orderDetail.getLocation(),orderDetail.getItemNumber());
						inventoryLotListDb.insertNewInventoryLotData(itemInfoAdditional.getLotsList());
						lotsInfoString = inventoryLotListDb.getLotsInfo(company, orderDetail.getLocation(), orderDetail.getItemNumber());
						if(lotsInfoString.isEmpty()){
							lotsInfoBtn.setVisibility(View.INVISIBLE);
						}else{
							lotsInfoBtn.setVisibility(View.VISIBLE);	
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(returnMode){
				returnModeTextChange();
			}
		}
	}
	
	/**
	 * One watcher class serves both the quantity field and the override price field, choosing its
	 * branch by the view id.
	 */
	private class MyTextWatcher implements TextWatcher {
		EditText editText;

		public MyTextWatcher(EditText view) {
			super();
			this.editText = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int viewId = editText.getId();
			if (viewId == R.id.quantity) {
				String quantity = s.toString().trim();
				exceedsAvailableQty.setVisibility(View.GONE);
				if(quantity.trim().equals("") || returnMode){
				}else{
					// check extra quantity
					if (Double.valueOf(quantity) > orderDetail.getOnHand()) {
							exceedsAvailableQty.setVisibility(View.VISIBLE);
					}
				}
				
				//check price if 0
				double priceValue = 0.0;
				// A positive override is checked first, then the list price; the alert shows only
				// once.
				if (orderDetail.getOverridePrice() > 0.0) {
					priceValue = orderDetail.getOverridePrice();
				}else{
					priceValue = orderDetail.getPrice();
				}
				if(!zeroPriceAlert && ( priceValue <= 0.0 )){
					zeroPriceAlert = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProductDetail.this);
					builder.setMessage("Price is ZERO, please check!").setPositiveButton("OK",null);
					builder.create().show();
				}
			} else if (viewId == R.id.overridePrice) {
				String newPrice = s.toString().trim();
				if (newPrice.trim().equals("")) {
					orderDetail.setOverridePrice(0.00);
				} else {
					// A lone "." is ignored so typing a decimal point does not fail to parse; the
					// previous override stays until more digits arrive.
					if (overridePrice.getText().toString().trim().equals(".")) {
					} else {
						orderDetail.setOverridePrice(Double.parseDouble(newPrice));
					}
				}
				calculateGP();
			}
		}
	}
	
	/**
	 * Empty callbacks that let usingSimpleImage register with ImageAttacher.
	 */
	private class PhotoTapListener implements
			ImageAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {

		}
	}

	private class MatrixChangeListener implements
			ImageAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}
	
	/**
	 * Adds one radio button for each UOM and checks the one matching the line's UOM, ignoring
	 * case. If none matches, nothing is checked, selectedUom stays null and selectedCnvFactor
	 * stays 0. Without multiple UOMs, a single button for the line's UOM is added with a factor of
	 * 1.0.
	 */
	private void multipleUomCalculation(){
		uomRadioGroup = (RadioGroup) findViewById(R.id.uomSegment);
		if(allowMultipleUom){
			for (int i = 0; i < uomList.size(); i++) {
				ProductUOM productUOM = uomList.get(i);
				RadioButton radioButton = new RadioButton(this);
				radioButton.setText(productUOM.getUom());
				radioButton.setOnClickListener(radioBtnListener);
				radioButton.setGravity(Gravity.CENTER);
				uomRadioGroup.addView(radioButton);
				if(orderDetail.getUom().equalsIgnoreCase(productUOM.getUom())){
					setSelectedUom(radioButton,productUOM);
				}
			}
		}else{
			ProductUOM productUOM = new ProductUOM();
			productUOM.setUom(orderDetail.getUom());
			productUOM.setCnvFactor(1.0);
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(productUOM.getUom());
			radioButton.setOnClickListener(radioBtnListener);
			radioButton.setGravity(Gravity.CENTER);
			uomRadioGroup.addView(radioButton);
			setSelectedUom(radioButton,productUOM);
		}
	}
	
	/**
	 * Keeps the checked button, both UOM labels, selectedUom and the factor on orderDetail in
	 * step.
	 */
	private void setSelectedUom(RadioButton radioButton,ProductUOM productUOM){
		uomRadioGroup.check(radioButton.getId());
		overidePriceUom.setText("/" + productUOM.getUom());
		uomText.setText("/" + productUOM.getUom());
		selectedUom = productUOM.getUom();
		selectedCnvFactor = productUOM.getCnvFactor();
		orderDetail.setSelectedCnvFactor(selectedCnvFactor);
	}
	
	/**
	 * Returns the factor of the first UOM that matches, ignoring case, or 0.0 when none does.
	 */
	private double getSelectedUomCnvFactor(String selectedUom){
		double cnvFactor = 0.0;
		for(ProductUOM productUOM:uomList){
			if(selectedUom.equalsIgnoreCase(productUOM.getUom())){
				cnvFactor = productUOM.getCnvFactor();
				break;
			}
		}
		return cnvFactor;
	}
	
	/**
	 * Prices are multiplied and quantities divided by the factor. With a factor of 12, a price of
	 * 2.00 becomes 24.00 and an on-hand of 60 becomes 5. It scales whatever values are current, so
	 * callers reprice first; checkOffLinePrice resets the price and on-hand. The PO quantity is
	 * scaled only for display.
	 */
	private void updateOrderDetailObject(){
		double newPrice = orderDetail.getPrice() * selectedCnvFactor;
		double newLinePrice = orderDetail.getLinePrice() * selectedCnvFactor ;
		double newOnHand = orderDetail.getOnHand() / selectedCnvFactor;
		double newOpenOrdQty = orderDetail.getOpenQrdQty() / selectedCnvFactor;
		double newQtyOnPO = inventory.getQtyOnPo() / selectedCnvFactor;
		orderDetail.setPrice(newPrice);
		orderDetail.setLinePrice(newLinePrice);
		orderDetail.setOnHand(newOnHand);
		orderDetail.setOpenQrdQty(newOpenOrdQty);
		orderDetail.setSelectedCnvFactor(selectedCnvFactor);
		
		price.setText("$" + priceFormat.format(orderDetail.getPrice()));
		qtyAvail.setText(df.format(orderDetail.getOnHand()));
		openOrdQty.setText(df.format(orderDetail.getOpenQrdQty()));
		poQuantity.setText(df.format(newQtyOnPO));
	}
	
	/**
	 * The order matters: set the UOM, reprice offline, rescale to the new UOM, then ask the server
	 * again and recompute GP.
	 */
	private RadioGroup.OnClickListener radioBtnListener = new RadioGroup.OnClickListener() {
		 
        @Override
        public void onClick(View v) {
            // Perform action on clicks
            RadioButton rb = (RadioButton) v;
            String uom = rb.getText().toString();
            overidePriceUom.setText("/" + uom);
    		uomText.setText("/" + uom);
    		selectedUom = uom;
    		selectedCnvFactor = getSelectedUomCnvFactor(uom);
    		orderDetail.setUom(selectedUom);
    		checkOffLinePrice();
    		updateOrderDetailObject();
    		if (S2kUtility.isNetworkAvailable(ProductDetail.this)) {
    			checkOnLinePrice("getPrice");
    			checkOnLinePrice("getProductInfo");
    		}
    		calculateGP();
        }
    };
    
    /**
     * Writes the field's quantity into orderDetail and prices an empty or "0" quantity as one
     * unit. It then resets the on-hand value to initialAvailQty so any following rescale starts
     * from the unscaled value.
     */
    private void checkOffLinePrice(){
    	String quantity = orderQty.getText().toString().trim();
		orderDetail.setQuantity(quantity.trim());
		if (quantity.equals("") || quantity.equals("0")) {
			quantity = "1";
		}
	    ItemPrice myItemPrice = productDb.getPrice(account, orderDetail, quantity, priceByLoc);
		orderDetail.setPrice(myItemPrice.getPrice());
		orderDetail.setLinePrice(myItemPrice.getLinePrice());
		orderDetail.setLineDiscount(myItemPrice.getLineDiscount());
		orderDetail.setUnitPrice(myItemPrice.getUnitPrice());
		orderDetail.setPriceSource(myItemPrice.getPriceSource());
		orderDetail.setPriceCode(myItemPrice.getPriceCode());
		orderDetail.setPromoExpireDate(myItemPrice.getPromoExpireDate());
		orderDetail.setOnHand(initialAvailQty);
    }
}
