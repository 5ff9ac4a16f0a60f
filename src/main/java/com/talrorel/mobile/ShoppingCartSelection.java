package com.talrorel.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ShoppingCartHeader;
import com.talrorel.mobile.objects.SummaryInfo;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.LocationListDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.ShoppingCartDb;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShoppingCartSelection extends Activity {
	public static final String LOG_TAG = "ShoppingCartSelection";
	private static final int DEPARTMENT_SELECTION = 7;
	private static final int SHOPPING_CART = 8;

	private ListView shoppingCartList;
	private String company;
	private String customer;
	private String shipto;
	private ShoppingCartHeader selectedDeleteHeader;
	private ShiptoFragment shiptoFragment;
	private BilltoFragment billtoFragment;
	private Account account;
	private AccountDb accountDb;
	private ArrayList<ShoppingCartHeader> cartArrayList;
	private ShoppingCartDb shoppingCartDb;
	private OrderDetailDb orderDetailDb;
	private MyArrayAdapter shoppingCartAdapter;
	private MyPreferences myPreferences;
	private boolean displaySummary = false;
	private SummaryInfo summaryInfo;
	private LocationListDb locationDb;
	private final DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_selection);
		getActionBar().setTitle("Shopping Cart Selection");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		openDatabases();

		myPreferences = new MyPreferences(this);
		company = myPreferences.getCompany();
		customer = myPreferences.getCustomerId();
		shipto = myPreferences.getShiptoId();
		account = S2kUtility.getAccount(this, accountDb);
		Log.v(LOG_TAG, "company " + company + " customer " + customer + " shipto " + shipto);

		shoppingCartList = (ListView) findViewById(R.id.cartList);
		displayShoppingList();

		displayBillto();
		displayShipto();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shopping_cart_selection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();

		if (id == R.id.newCart) {
			// Starting a new cart archives any existing current cart as a saved cart, so the
			// department screen opens with no current cart rows.
			if (cartArrayList.size() > 0) {
				Cursor currCartcursor = orderDetailDb.getCurrentShoppingCart(account);
				if (currCartcursor != null && currCartcursor.getCount() > 0) {
					Log.v(LOG_TAG, "update here");
					String currentCartId = S2kUtility.generateCartId();
					// The detail rows are re-keyed first and then the header is written with the
					// same id, so the header and its rows share one cart id.
					orderDetailDb.updateCart(company, customer, shipto, "@S2kShoppingCart",
							currentCartId);
					writeCurrentCartToShoppingCartHeader(currentCartId);
				}
				if (currCartcursor != null) {
					currCartcursor.close();
				}
			}

			S2kUtility.setSummaryInfo(this);
			goToDepartmentSelectionScreen();

		} else if (id == android.R.id.home) {
			finish();

		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		closeDatabases();
		super.onDestroy();

	}

	private void openDatabases() {
		shoppingCartDb = new ShoppingCartDb(getBaseContext());
		shoppingCartDb.open();
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();

		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();

		locationDb = new LocationListDb(getBaseContext());
		locationDb.open();
	}

	private void closeDatabases() {
		if (shoppingCartDb != null) {
			shoppingCartDb.close();
		}

		if (accountDb != null) {
			accountDb.close();
		}

		if (orderDetailDb != null) {
			orderDetailDb.close();
		}

		if (locationDb != null) {
			locationDb.close();
		}
	}

	// when the shopping cart screen is leaving to go to the next screen, we need to save the
	// current shopping cart to the ShoppingCartHeader database at this time
	private void writeCurrentCartToShoppingCartHeader(final String currCartId) {
		// Index 0 is the current cart only because displayShoppingList adds it first. Every caller
		// checks first that a current cart exists, because otherwise index 0 would be a saved
		// cart.
		ShoppingCartHeader header = cartArrayList.get(0);
		header.setCompany(company);
		header.setCustomer(customer);
		header.setShipto(shipto);
		header.setCartId(currCartId);
		shoppingCartDb.newShoppingCart(header);
	}

	private void goToDepartmentSelectionScreen() {
		Intent departmentSelection = new Intent();
		departmentSelection.setComponent(new ComponentName(getPackageName(), getPackageName()
				+ ".DepartmentSelection"));
		startActivityForResult(departmentSelection, DEPARTMENT_SELECTION);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	// given the location code, get the location description
	private String getLoctionDesc(final String locationCode) {
		// Scans every location of the company. Returns "" when there are no rows or no code
		// matches. locationCode must not be null.
		Cursor cursor = locationDb.getAll(myPreferences.getCompany());
		String locationDesc = "";
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String myLocation = cursor.getString(cursor.getColumnIndexOrThrow("code"));

					if (locationCode.trim().equals(myLocation.trim())) {
						locationDesc = cursor.getString(cursor.getColumnIndexOrThrow("description"));
						break;
					}
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		return locationDesc;
	}

	private void displayShoppingList() {
		// whenever it displays the list, it has to display it fresh
		cartArrayList = new ArrayList<ShoppingCartHeader>();
		summaryInfo = S2kUtility.getSummaryInfo(this, account, orderDetailDb);

		Cursor currCartcursor = orderDetailDb.getCurrentShoppingCart(account);

		// put the current cart in the first record, this is call current shopping cart and is
		// not going to save in the
		// shopping cart header database, yet
		if (currCartcursor != null && currCartcursor.getCount() > 0) {
			// The cursor is read without moving it, so getCurrentShoppingCart must return it
			// already on its first row.
			String currLocCode = currCartcursor
					.getString(currCartcursor.getColumnIndexOrThrow("location"));
			String currLocDesc = getLoctionDesc(currLocCode);
			Double currOrderTotal = summaryInfo.getOrderTotal();

			ShoppingCartHeader currHeader = new ShoppingCartHeader();
			currHeader.setCartType("Current Shopping Cart");
			currHeader.setLocCode(currLocCode);
			currHeader.setLocDesc(currLocDesc);
			currHeader.setOrderTotal(currOrderTotal);
			// An empty cart id marks the current cart. The adapter shows no date for it.
			currHeader.setCartId("");

			cartArrayList.add(currHeader);
		}
		if (currCartcursor != null) {
			currCartcursor.close();
		}

		// get all the old shopping cart headers
		Cursor cursor = shoppingCartDb.getAllShoppingCart(company, customer, shipto);

		// The do-while reads before moving, so getAllShoppingCart must return a cursor already on
		// its first row.
		if (cursor != null && cursor.getCount() > 0) {
			do {
				ShoppingCartHeader savedHeader = new ShoppingCartHeader();
				savedHeader.setCartType("Saved Shopping Cart");
				savedHeader.setLocCode(cursor.getString(cursor
						.getColumnIndexOrThrow("locationCode")));
				savedHeader.setLocDesc(cursor.getString(cursor
						.getColumnIndexOrThrow("locationDesc")));
				savedHeader.setCartId(cursor.getString(cursor.getColumnIndexOrThrow("cartId")));
				savedHeader.setOrderTotal(cursor.getDouble(cursor
						.getColumnIndexOrThrow("orderTotal")));

				cartArrayList.add(savedHeader);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		shoppingCartAdapter = new MyArrayAdapter(this, R.layout.shopping_cart_selection_row,
				cartArrayList);
		shoppingCartList.setAdapter(shoppingCartAdapter);

		shoppingCartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v(LOG_TAG, "click row " + position);
				ShoppingCartHeader header = cartArrayList.get(position);
				// These labels must match the ones set in displayShoppingList, or a click does
				// nothing but navigate.
				String cartType = header.getCartType().trim();

				if (cartType.equalsIgnoreCase("Current Shopping Cart")) {
					// do nothing

				} else if (cartType.equalsIgnoreCase("Saved Shopping Cart")) {
					/*
					 * It is a saved shopping cart type, now check if there is current shopping cart
					 * in the orderDetail file, if it is it needs to be save it first before updating
					 * it
					 */

					Cursor currCartcursor = orderDetailDb.getCurrentShoppingCart(account);
					// The order matters. The current cart is archived under a new id before the
					// saved cart is renamed to "@S2kShoppingCart". Reversed, the two carts' rows
					// would merge under one id.
					if (currCartcursor != null && currCartcursor.getCount() > 0) {
						String currentCartId = S2kUtility.generateCartId();
						orderDetailDb.updateCart(company, customer, shipto, "@S2kShoppingCart",
								currentCartId);
						writeCurrentCartToShoppingCartHeader(currentCartId);
					}
					if (currCartcursor != null) {
						currCartcursor.close();
					}

					/*
					 * At this point we have a current cart ready, now we can proceed to proceed the
					 * selected saved shopping cart
					 */
					String cartId = header.getCartId();

					// get rid of the cart id in the shopping cart header database
					shoppingCartDb.deleteOldCartHeader(company, customer, shipto, cartId);

					// change the cart id in the order detail to be the current shopping cart since
					// the same cartId is already deleted in the
					// header database above
					orderDetailDb
							.updateCart(company, customer, shipto, cartId, "@S2kShoppingCart");

				}

				// Summary recomputed after any swap so the next screen reflects the cart that is
				// now current.
				S2kUtility.setSummaryInfo(ShoppingCartSelection.this);
				goToDepartmentSelectionScreen();
			}

		});
	}

	// there are two use of this method, one is for deleting shopping cart, the other is for
	// check out button
	public void checkButtonClick(View v) {
		int btnId = v.getId();
		View parentView = (View) v.getParent();
		ShoppingCartHeader header = (ShoppingCartHeader) parentView.getTag();
		selectedDeleteHeader = (ShoppingCartHeader) parentView.getTag();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (btnId == R.id.deleteCart) {
			builder.setMessage(
					"You are about to delete this shopping cart, please confirm?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteSelectShoppingCart(selectedDeleteHeader);
							displayShoppingList();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} else if (btnId == R.id.checkOutBtn) { // from Checkout button
			String cartType = header.getCartType().trim();

			if (cartType.equalsIgnoreCase("Current Shopping Cart")) {
				// do nothing

			} else if (cartType.equalsIgnoreCase("Saved Shopping Cart")) {
				/*
				 * It is a saved shopping cart type, now check if there is current shopping cart in
				 * the orderDetail file, if it is it needs to be save it first before updating it
				 */
				Cursor currCartcursor = orderDetailDb.getCurrentShoppingCart(account);
				// Same swap as the row click: archive the current cart, drop the saved header,
				// then make the saved rows current.
				if (currCartcursor != null && currCartcursor.getCount() > 0) {
					String currentCartId = S2kUtility.generateCartId();
					orderDetailDb.updateCart(company, customer, shipto, "@S2kShoppingCart",
							currentCartId);
					writeCurrentCartToShoppingCartHeader(currentCartId);
				}
				if (currCartcursor != null) {
					currCartcursor.close();
				}

				/*
				 * At this point we have a current Shopping cart ready, now we proceed with updating
				 * the saved shopping cart
				 */
				String cartId = header.getCartId();

				// get rid of the cart id in the shopping cart header database
				shoppingCartDb.deleteOldCartHeader(company, customer, shipto, cartId);

				// change the cart id in the order detail to be the current shopping cart since the
				// same cartId is already removed from the header db
				orderDetailDb.updateCart(company, customer, shipto, cartId, "@S2kShoppingCart");
			}

			S2kUtility.setSummaryInfo(this);
			goToShoppingCart();
		}

	}

	private void goToShoppingCart() {
		Intent orderSummary = new Intent();
		orderSummary.setComponent(new ComponentName(getPackageName(), getPackageName()
				+ ".ShoppingCart"));

		startActivityForResult(orderSummary, SHOPPING_CART);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * A current cart is emptied in the order detail db. For a saved cart, only the header delete
	 * is called here.
	 */
	private void deleteSelectShoppingCart(ShoppingCartHeader header) {
		String cartType = header.getCartType().trim();

		if (cartType.equalsIgnoreCase("Current Shopping Cart")) {
			orderDetailDb.emptyCart(company, customer, shipto);
		} else if (cartType.equalsIgnoreCase("Saved Shopping Cart")) {
			// have to delete both the header db and orderDetail db
			// remove the cartId is the delete function
			String cartId = header.getCartId();
			shoppingCartDb.deleteOldCartHeader(company, customer, shipto, cartId);
		}
	}

	/**
	 * Callback when a return to the last activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OrderComplete result is passed up with the same extras and this screen closes. Other
		// OK statuses do nothing. Any other result code rebuilds the list, since carts may have
		// changed. With RESULT_OK, data must carry a "statusCode" extra.
		if (requestCode == DEPARTMENT_SELECTION || requestCode == SHOPPING_CART) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String statusCode = bundle.getString("statusCode");

				if (statusCode.trim().equals("OrderComplete")) {
					String jobType = bundle.getString("jobType");
					Log.v(LOG_TAG, "job type " + jobType);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			} else {
				displayShoppingList();
			}
		}
	}

	/**
	 * The flip and address change buttons are hidden, so the bill-to can't be switched or edited
	 * from this screen.
	 */
	private void displayBillto() {
		billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
		ImageButton flip = (ImageButton) billtoFragment.getView().findViewById(R.id.flipBillTo);
		flip.setVisibility(View.GONE);

		ImageButton addrChangeBtn = (ImageButton) billtoFragment.getView().findViewById(
				R.id.addrChange);
		addrChangeBtn.setVisibility(View.GONE);

		if (billtoFragment != null) {
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, accountDb);
		}

	}

	private void displayShipto() {
		shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
		ImageButton addrChangeBtn = (ImageButton) shiptoFragment.getView().findViewById(
				R.id.addrChange);
		addrChangeBtn.setVisibility(View.GONE);

		if (shiptoFragment != null) {
			shiptoFragment.setAccountInfo(account);
		}

	}

	public class MyArrayAdapter extends ArrayAdapter<ShoppingCartHeader> {
		private ArrayList<ShoppingCartHeader> data;

		public MyArrayAdapter(Context context, int resource, ArrayList<ShoppingCartHeader> objects) {
			super(context, resource, objects);
			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.shopping_cart_selection_row, parent, false);
			}

			if (row != null) {
				TextView cartType = (TextView) row.findViewById(R.id.cartType);
				TextView date = (TextView) row.findViewById(R.id.date);
				TextView total = (TextView) row.findViewById(R.id.orderTotal);
				TextView loc = (TextView) row.findViewById(R.id.location);

				ShoppingCartHeader cartObj = data.get(position);
				row.setTag(cartObj);
				cartType.setText(cartObj.getCartType());

				// For saved carts the date shown is derived from the cart id. The current cart's
				// id is "", so its date stays blank.
				if (!cartObj.getCartId().trim().isEmpty()) {
					date.setText(S2kUtility.convertDateWithFormat(cartObj.getCartId(),
							"MMM d, yyyy hh:mm aaa"));
				} else {
					date.setText("");
				}

				// Two fixed decimals, e.g. 12.5 shows as "$12.50".
				total.setText("$" + df.format(cartObj.getOrderTotal()));
				loc.setText(cartObj.getLocDesc());

			}

			// Set on every call so a recycled row doesn't keep the colour of its previous
			// position.
			if (position % 2 == 0) {
				row.setBackgroundColor(Color.rgb(238, 233, 233));
			} else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return row;
		}

	}

}
