/*
 * Shows a saved order for viewing: it reads the company, customer, ship-to and cart id from the
 * launching intent, loads the account and order header, and fills three tabs with totals, contact
 * and comment fields, bill-to and ship-to fragments and a searchable product list. onCreate must
 * open the databases before any lookup and load the header before the summary and address setup
 * use it. Search callbacks rebuild the product list, and the cursor behind it is kept in
 * productCursor until it is replaced or onDestroy closes it along with the databases. Tapping the
 * deposit amount opens DepositInformation for the same order.
 */
package com.talrorel.mobile;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class OrderHistoryDetail extends TrackedActivity implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private AccountDb mDb;
	private static final String LOG_TAG = "OrderHistoryDetail";
	
	private ListView productList;
	
	/**
	 * Two-decimal money format whose rounding mode is set to HALF_UP in onCreate, so 3.14159
	 * prints as "3.14" and 10 prints as "10.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private TextView orderTotal;
	private TextView subtotal;
	private TextView tax;
	private TextView discountPct;
	private TextView discount;
	private TextView discountPctText;
	private OrderDetailDb orderDetailDb;
	private OrderHeader orderHeader;
	private TabHost tabHost;
	private Account account;
	private TextView poNumber;
	private TextView contactName;
	private TextView contactPhone;
	private TextView contactEmail;
	private SearchView search;
	private TextView comments;
	private MyPreferences myPreferences;
	private String company;
	private String customer;
	private String shipto;
	private String cartId;
	private TextView comment1;
	private TextView comment2;
	private TextView specialNote;
	private TextView depositAmt;
	private TextView balanceDue;
	private TextView shipDate;
	private TextView shipDateText;
	/**
	 * Request code passed to startActivityForResult when the deposit screen is launched.
	 */
	private static final int DEPOSIT_INFO = 1;
	private OrderHeaderDb orderHeaderDb;
	private DepositDb depositDb;
	private ShiptoFragment shiptoFragment;
	private BilltoFragment billtoFragment;
	/**
	 * Cursor that currently backs productList; it is closed when displayProducts swaps in a new
	 * one and again in onDestroy.
	 */
	private Cursor productCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// For the POS app type the screen is turned into a right-anchored popup, and this is done
		// before setContentView inflates the layout.
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase(
				"POS"))
		{
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}
		setContentView(R.layout.order_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.order_detail_title);
		// The rounding mode has to be set here because orderSumarryViewSetup formats the deposit
		// and balance with df.
		df.setRoundingMode(RoundingMode.HALF_UP);
		productList = (ListView) findViewById(R.id.productList);
		
		// getInfo and getOrder below both query these databases, so they have to be opened first.
		openDatabases();
		myPreferences = new MyPreferences(this);
		
		// Read the order keys passed in the intent
		Bundle extras = getIntent().getExtras();
		// The incoming customer key is "customerId", while displayDepositInformation passes the
		// customer on under "customer".
		company = extras.getString("company");
		customer = extras.getString("customerId");
		shipto = extras.getString("shipto");
		cartId = extras.getString("cartId");
		
		Log.v(LOG_TAG, "company " + company + " customer " + customer
				+ " shipto " + shipto);
	
		account = mDb.getInfo(company,customer, shipto);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) findViewById(R.id.search);	
		search.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);

		// The header lookup is keyed by the order fields and also by the current user id from
		// preferences.
		orderHeader = orderHeaderDb.getOrder(company, customer, shipto, cartId,
				myPreferences.getUserId());

		// Get tabHost reference
		tabHost = (TabHost) findViewById(R.id.tabHost);
		// Setup
		tabHost.setup();

		// Create tabs
		TabHost.TabSpec tab1 = tabHost.newTabSpec("orderDetail");
		tab1.setContent(R.id.orderDetailTab);
		tab1.setIndicator("Order Detail");

		TabHost.TabSpec tab2 = tabHost.newTabSpec("paymentInfo");
		tab2.setContent(R.id.paymentInfoTab);
		tab2.setIndicator("Payment Info");

		TabHost.TabSpec tab3 = tabHost.newTabSpec("orderMsg");
		tab3.setContent(R.id.orderMessagesTab);
		tab3.setIndicator("Order Messages");

		// Add tabs
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);

		// Order matters: the summary reads orderHeader, and accountSetup copies the header's
		// addresses into account before displayBillto and displayShipto hand account to the
		// fragments.
		orderSumarryViewSetup();
		showOrderDetail();
		accountSetup();
		displayBillto();
		displayShipto();
		displayProducts("");
	
	}
	
	public boolean onQueryTextChange(String newText) {
		// A "*" is appended so the typed text is used as a prefix pattern, so "ab" searches "ab*".
		// Cleared text becomes "*", which displayProducts treats as no filter.
		displayProducts(newText + "*");
		return false;
	}

	public boolean onQueryTextSubmit(String query) {
		displayProducts(query + "*");
		return false;
	}

	/**
	 * Closing the search view goes back to the unfiltered product list.
	 */
	public boolean onClose() {
		displayProducts("");
		return false;
	}
	
	/**
	 * The fragments are given the account again each time the screen resumes, with the new-address
	 * flag off. The discount fields are made non-clickable so tapping them does nothing here.
	 */
	protected void onResume() {
		super.onResume();
		boolean showNewAddress = false;
		shiptoFragment.updateAccountInfo(account, showNewAddress);
		boolean showNewBillToAddress = false;
		Log.v(LOG_TAG, "account name " + account.getCname());
		billtoFragment.updateAccountInfo(account, showNewBillToAddress);
		discountPct.setClickable(false);
		discountPctText.setClickable(false);

	}

	private void openDatabases() {
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		
		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();
		
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();

	}

	/**
	 * Each database is null-checked, so only those that were actually created get closed.
	 */
	private void closeDatabases() {
		if (mDb != null) {
			mDb.close();
		}
		
		if (orderDetailDb != null) {
			orderDetailDb.close();
		}
		
		if (orderHeaderDb != null) {
			orderHeaderDb.close();
		}
		
		if (depositDb != null) {
			depositDb.close();
		}
	
	}

	/**
	 * The product cursor is closed before the databases it was read from, and the return-mode
	 * preference is reset to false.
	 */
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		if (productCursor != null) {
			productCursor.close();
		}
		closeDatabases();
		myPreferences.setReturnMode(false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void displayBillto() {
		billtoFragment = (BilltoFragment) getFragmentManager()
				.findFragmentById(R.id.billtoFragment);
		// The address-change button is hidden so the bill-to address cannot be edited from this
		// view.
		View view = billtoFragment.getView();
		ImageButton changeButton = (ImageButton) view.findViewById(R.id.addrChange);
		changeButton.setVisibility(View.GONE);
		if (billtoFragment != null) {
			billtoFragment.setAccountInfo(account, null, true, mDb);
		}
		TextView warningMsg = (TextView) findViewById(R.id.warningMsg);
		// INVISIBLE hides the warning but keeps the space it takes in the layout.
		warningMsg.setVisibility(View.INVISIBLE);;
	}

	private void displayShipto() {
		shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(
				R.id.shiptoFragment);
		View view = shiptoFragment.getView();
		ImageButton changeButton = (ImageButton) view.findViewById(R.id.addrChange);
		// The ship-to fragment also hides its change button and just shows the account's ship-to
		// address.
		changeButton.setVisibility(View.GONE);
		if (shiptoFragment != null) {
			shiptoFragment.setAccountInfo(account);
		}
	}
	
	private void displayProducts(String inputText) {

		// A pattern that is only "*" after trimming means the search is empty, so it becomes ""
		// and all of the cart's items are listed.
		String searchText = inputText.trim().equalsIgnoreCase("*") ? ""
				: inputText;

		Cursor cursor = orderDetailDb.getItems(account, searchText, cartId, true);

		// A new adapter is built on every search. The previous cursor is closed only after the
		// list has switched to the new adapter, so the list is never left on a closed cursor.
		MyCursorAdapter products = new MyCursorAdapter(this, cursor,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb, orderDetailDb,false);
		productList.setAdapter(products);
		products.notifyDataSetChanged();
		if (productCursor != null) {
			productCursor.close();
		}
		productCursor = cursor;

	}

	private void accountSetup() {
		
		// The ship-to fields on the account are always replaced with the values stored on the
		// order.
		account.setSname(orderHeader.getShiptoName());
		account.setSaddress1(orderHeader.getShiptoAddress1());
		account.setSaddress2(orderHeader.getShiptoAddress2());
		account.setSaddress3(orderHeader.getShiptoAddress3());
		account.setScity(orderHeader.getShiptoCity());
		account.setSstate(orderHeader.getShiptoState());
		account.setSzip(orderHeader.getShiptoZip());
		account.setScountry(orderHeader.getShiptoCountry());
		
		// The bill-to fields are replaced only when the order has a non-blank bill-to name;
		// otherwise the account's own bill-to address stays.
		if (!orderHeader.getBillToName().trim().equals("")) {
			account.setCname(orderHeader.getBillToName());
			account.setCaddress1(orderHeader.getBillToAddr1());
			account.setCaddress2(orderHeader.getBillToAddr2());
			account.setCaddress3(orderHeader.getBillToAddr3());
			account.setCcity(orderHeader.getBillToCity());
			account.setCstate(orderHeader.getBillToState());
			account.setCzip(orderHeader.getBillToZip());
			account.setCcountry(orderHeader.getBillToCountry());
		}

	}
	
	private void orderSumarryViewSetup() {
		orderTotal = (TextView) findViewById(R.id.orderTotal);
		subtotal = (TextView) findViewById(R.id.materialTotal);
		tax = (TextView) findViewById(R.id.taxTotal);
		discount = (TextView) findViewById(R.id.discountTotal);
		discountPct = (TextView) findViewById(R.id.discountPct);
		discountPctText = (TextView) findViewById(R.id.discountTextView);
		tax.setText(orderHeader.getTax());

		orderTotal.setText(orderHeader.getOrderTotal());
		subtotal.setText(orderHeader.getSubTotal());
		discount.setText(orderHeader.getDiscount());
		// The discount percentage is stored as a fraction, so it is scaled by 100 and shown with
		// one decimal, e.g. 0.125 shows as "(12.5%)".
		discountPct
				.setText("(" + new DecimalFormat("0.0").format(orderHeader.getDiscountPct() * 100.0) + "%)");

		poNumber = (TextView) findViewById(R.id.poNumber);
		poNumber.setText(orderHeader.getPoNumber());

		contactName = (TextView) findViewById(R.id.contactName);
		contactPhone = (TextView) findViewById(R.id.contactPhone);
		contactEmail = (TextView) findViewById(R.id.contactEmail);
		contactName.setText(orderHeader.getContactName());
		contactPhone.setText(orderHeader.getContactPhone());
		contactEmail.setText(orderHeader.getContactEmail());

		comments = (TextView) findViewById(R.id.comments);
		comments.setText(orderHeader.getComments());
		// Each comment view gets a scrolling movement method so long text can scroll inside its
		// fixed-size view.
		comments.setMovementMethod(new ScrollingMovementMethod());

		comment1 = (TextView) findViewById(R.id.comment1);
		comment1.setText(orderHeader.getComment1());
		comment1.setMovementMethod(new ScrollingMovementMethod());

		comment2 = (TextView) findViewById(R.id.comment2);
		comment2.setText(orderHeader.getComment2());
		comment2.setMovementMethod(new ScrollingMovementMethod());

		specialNote = (TextView) findViewById(R.id.specialNote);
		specialNote.setText(orderHeader.getSpecialNote());
		specialNote.setMovementMethod(new ScrollingMovementMethod());

		depositAmt = (TextView) findViewById(R.id.deposit);
		balanceDue = (TextView) findViewById(R.id.balance);
		// The paid amount is the deposit total for this order, found by company, customer, ship-to
		// and cart id.
		double paidAmt = depositDb.getPaidAmount(company, customer, shipto,
				cartId);
		// The deposit is shown underlined and in parentheses, e.g. 25 shows as "(25.00)"; this
		// view is the tap target handled by checkButtonClick.
		depositAmt.setText(Html.fromHtml("<u>" + "(" + df.format(paidAmt)
				+ ")" + "</u>"));
		// The balance is the parsed order total minus the paid amount, so a total of "100.00" with
		// 25 paid shows "75.00".
		double dueAmt = Double.valueOf(orderHeader.getOrderTotal())-paidAmt;
		balanceDue.setText(df.format(dueAmt));

		shipDate = (TextView) findViewById(R.id.shipDate);
		shipDateText = (TextView) findViewById(R.id.shipDateText);

		// The ship date is filled in only when the header has a non-blank requested date;
		// otherwise the view keeps its layout text.
		if (!orderHeader.getRequestedShipDate().trim().isEmpty()) {
			shipDate.setText(S2kUtility.convertDate(orderHeader
					.getRequestedShipDate()));
		}

		// For order type "Q" the same date is labelled as a cancel date instead of a ship date.
		if (orderHeader.getOrderType().equalsIgnoreCase("Q")) {
			shipDateText.setText("Cancel Date");
		} else {
			shipDateText.setText("Ship Date");
		}

		if (orderHeader.getInvoiceNumber().trim().equals("")) {

		} else {

		}

	}
	
	/**
	 * Makes the product list and its search box visible.
	 */
	private void showOrderDetail() {
		productList.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
	}
	
	public void checkButtonClick(View v) {

		Log.v(LOG_TAG, "click click");

		// Only a click on the deposit view does anything; clicks from any other view id are
		// ignored.
		switch (v.getId()) {

		case R.id.deposit:
			displayDepositInformation();
			
		}
	}
	
	private void displayDepositInformation() {

		// Display deposit information screen
		Intent depositInfo = new Intent();
		// The target activity is addressed by class name inside this app's package rather than by
		// an intent action.
		depositInfo.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".DepositInformation"));

		Bundle extras = new Bundle();
		extras.putString("company", company);
		extras.putString("customer", customer);
		extras.putString("shipto", shipto);
		// The cart id sent on comes from the loaded header, not from the intent extra that was
		// used to look the header up.
		extras.putString("cartId", orderHeader.getCartId());
		depositInfo.putExtras(extras);
		startActivityForResult(depositInfo, DEPOSIT_INFO);

	}

}
