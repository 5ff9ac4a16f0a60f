/*
 * Lets the user edit either the ship-to override or the bill-to override address of the current
 * account, chosen by the "type" intent extra. onCreate opens four database helpers, loads the
 * account, shows the phone, email and tax ID fields only for bill-to, then fills the two address
 * fragments and the state and country spinners. onResume reloads the account and fills the form
 * from any stored override. Save (menu item or Enter key) checks required fields, writes through
 * updateAddress and finishes with RESULT_OK; Reset blanks the override; onDestroy closes the
 * cursors and helpers opened in onCreate.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.CountryDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.StateDb;

/**
 * Implements OnKeyListener so that Enter on the last visible input field can trigger a save.
 */
public class ShiptoAddressEdit extends TrackedActivity implements View.OnKeyListener {
	private static final String LOG_TAG = "AddressEdit";
	private MyPreferences myPreferences;
	private AccountDb mDb;
	private StateDb stateDb;
	private CountryDb countryDb;
	private OrderDetailDb orderDetailDb;
	private SimpleCursorAdapter stateAdapter, countryAdapter;
	private Spinner stateList, countryList;
	private Account account = null;
	private EditText name, addr_1, addr_2, addr_3, city, zipcode, phone, email, taxId;
	private TextView taxIdText;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	/**
	 * Compared ignoring case with "shipTo" and "billTo"; the branches that test for "shipTo" treat
	 * every other value as bill-to.
	 */
	private String type;
	/**
	 * Read from the "mandatoryAccountCreation" extra, defaulting to false; when true, the Reset
	 * menu item is hidden.
	 */
	private boolean mandatoryAcctCreation = false;
	/**
	 * True only for ship-to editing when the copyShiptoEdit string resource equals "True" ignoring
	 * case; it makes onCreate prefill the form with the account's default ship-to address.
	 */
	private boolean copyShiptoEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows this activity as a popup anchored at the bottom-right of the screen.
		S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.shiptoaddress_edit);

		// In landscape the panel holding the bill-to and ship-to fragments is hidden, leaving room
		// for the form.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.billshipto);
			layout.setVisibility(View.GONE);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The extras carry "type" and may carry "mandatoryAccountCreation".
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");
		if (type.equalsIgnoreCase("shipTo")) {
			getActionBar().setTitle(R.string.shiptoaddress_edit_title);
			copyShiptoEdit = getResources().getString(R.string.copyShiptoEdit).equalsIgnoreCase("True") ? true : false;
		} else {
			getActionBar().setTitle("Edit Billing Address");
			copyShiptoEdit = false;
		}

		mandatoryAcctCreation = bundle.getBoolean("mandatoryAccountCreation", false);
		// Must run before getAccount, which reads through mDb, and before displayState and
		// displayCountry, which query stateDb and countryDb.
		openDatabase();

		myPreferences = new MyPreferences(this);
		account = S2kUtility.getAccount(this, mDb);
		name = (EditText) findViewById(R.id.overrideName);
		addr_1 = (EditText) findViewById(R.id.overrideAddress1);
		addr_2 = (EditText) findViewById(R.id.overrideAddress2);
		addr_3 = (EditText) findViewById(R.id.overrideAddress3);
		city = (EditText) findViewById(R.id.overrideCity);
		zipcode = (EditText) findViewById(R.id.zipcodeEditText);
		stateList = (Spinner) findViewById(R.id.stateSpinner);
		countryList = (Spinner) findViewById(R.id.countrySpinner);
		// billto
		TextView phoneText = (TextView) findViewById(R.id.phoneNoText);
		phone = (EditText) findViewById(R.id.phoneNo);
		TextView emailText = (TextView) findViewById(R.id.emailText);
		email = (EditText) findViewById(R.id.email);
		// Phone, email and tax ID start hidden and are shown below only for bill-to, so a ship-to
		// edit never displays them.
		phone.setVisibility(View.GONE);
		phoneText.setVisibility(View.GONE);
		emailText.setVisibility(View.GONE);
		email.setVisibility(View.GONE);
		taxIdText = (TextView) findViewById(R.id.taxIdText);
		taxId = (EditText) findViewById(R.id.taxId);
		taxId.setVisibility(View.GONE);
		taxIdText.setVisibility(View.GONE);
		if (type.equalsIgnoreCase("billTo")) {
			phone.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.VISIBLE);
			emailText.setVisibility(View.VISIBLE);
			email.setVisibility(View.VISIBLE);
			taxId.setVisibility(View.VISIBLE);
			taxIdText.setVisibility(View.VISIBLE);
		}
		((ScrollView) findViewById(R.id.scrollview)).fullScroll(View.FOCUS_DOWN);

		// The listener goes on the last visible field: email for bill-to, zipcode for ship-to.
		if (type.equalsIgnoreCase("billTo"))
			email.setOnKeyListener(this);
		else
			zipcode.setOnKeyListener(this);

		// The spinners need their adapters before displayDefaultShiptoAddress can look up indexes,
		// so displayState and displayCountry run first.
		displayBillto();
		displayShipto();
		displayState();
		displayCountry();
		if (copyShiptoEdit)
			displayDefaultShiptoAddress();
	}

	public void checkButtonClick(View v) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		StringBuilder sb = new StringBuilder();
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Copies the form into the account and writes it, returning true only when every database
	 * write succeeded. The name is stored untrimmed and the other text fields trimmed; state and
	 * country come from the "code" column of the selected spinner rows. A ship-to save also clears
	 * the stored tax amount. A bill-to save writes the bill-to override, and when the account has
	 * no ship-to override name it also copies the bill-to address into the ship-to override and
	 * writes that.
	 */
	public boolean updateAddress() {
		boolean updateAddrResult = false;
		Boolean allresult = false;
		// getItem on a cursor adapter returns the shared cursor moved to the given row, so the
		// code is read straight from it.
		Cursor stateCursor = (Cursor) stateAdapter.getItem(stateList.getSelectedItemPosition());
		Cursor countryCursor = (Cursor) countryAdapter.getItem(countryList.getSelectedItemPosition());

		// shipto override
		if (type.equalsIgnoreCase("shipTo")) {
			account.setOverrideName(name.getText().toString());
			account.setOverrideAddr1(addr_1.getText().toString().trim());
			account.setOverrideAddr2(addr_2.getText().toString().trim());
			account.setOverrideAddr3(addr_3.getText().toString().trim());
			account.setOverrideCity(city.getText().toString().trim());
			account.setOverrideZipcode(zipcode.getText().toString().trim());
			account.setOverrideState(stateCursor.getString(stateCursor.getColumnIndexOrThrow("code")));
			account.setOverrideCountry(countryCursor.getString(countryCursor.getColumnIndexOrThrow("code")));

			updateAddrResult = mDb.updateAddress(account);
			myPreferences.setTaxAmount("");
			allresult = updateAddrResult;
		} else { // billto change
			account.setoBillToName(name.getText().toString());
			account.setoBillToAddr1(addr_1.getText().toString().trim());
			account.setoBillToAddr2(addr_2.getText().toString().trim());
			account.setoBillToAddr3(addr_3.getText().toString().trim());
			account.setoBillToCity(city.getText().toString().trim());
			account.setoBillToZipcode(zipcode.getText().toString().trim());
			account.setoBillToPhone(phone.getText().toString().trim());
			account.setoBillToEmail(email.getText().toString().trim());
			account.setoBillToTaxId(taxId.getText().toString().trim());
			account.setoBillToState(stateCursor.getString(stateCursor.getColumnIndexOrThrow("code")));
			account.setoBillToCountry(countryCursor.getString(countryCursor.getColumnIndexOrThrow("code")));

			updateAddrResult = mDb.updateBillToAddress(account);

			// If no shipto override
			if (account.getOverrideName().isEmpty()) {
				ShipToAddressChangedFromOverideBillTo(account);
				boolean shipResult = mDb.updateAddress(account);
				allresult = (updateAddrResult && shipResult);
			} else
				allresult = updateAddrResult;
		}

		return allresult;
	}

	/**
	 * Copies only the eight address fields; the bill-to phone, email and tax ID have no ship-to
	 * counterpart.
	 */
	private void ShipToAddressChangedFromOverideBillTo(Account account) {
		account.setOverrideName(account.getoBillToName());
		account.setOverrideAddr1(account.getoBillToAddr1());
		account.setOverrideAddr2(account.getoBillToAddr2());
		account.setOverrideAddr3(account.getoBillToAddr3());
		account.setOverrideCity(account.getoBillToCity());
		account.setOverrideState(account.getoBillToState());
		account.setOverrideZipcode(account.getoBillToZipcode());
		account.setOverrideCountry(account.getoBillToCountry());
	}

	/**
	 * Blanks the visible fields and stores empty override values for the current type, returning
	 * the database write result. The tax ID field on screen is not cleared, but the stored bill-to
	 * tax ID is set to "". Only a ship-to reset clears the stored tax amount.
	 */
	public boolean resetAddress() {
		boolean resetAddrResult = false;

		name.setText("");
		addr_1.setText("");
		addr_2.setText("");
		addr_3.setText("");
		city.setText("");
		zipcode.setText("");
		phone.setText("");
		email.setText("");

		// shipto
		if (type.equalsIgnoreCase("shipTo")) {
			// The fields were just cleared, so each of these stores an empty string.
			account.setOverrideName(name.getText().toString());
			account.setOverrideAddr1(addr_1.getText().toString());
			account.setOverrideAddr2(addr_2.getText().toString());
			account.setOverrideAddr3(addr_3.getText().toString());
			account.setOverrideCity(city.getText().toString());
			account.setOverrideZipcode(zipcode.getText().toString());
			account.setOverrideState("");
			account.setOverrideCountry("");

			resetAddrResult = mDb.updateAddress(account);
			myPreferences.setTaxAmount("");

		} else { // billto
			account.setoBillToName(name.getText().toString());
			account.setoBillToAddr1(addr_1.getText().toString());
			account.setoBillToAddr2(addr_2.getText().toString());
			account.setoBillToAddr3(addr_3.getText().toString());
			account.setoBillToCity(city.getText().toString());
			account.setoBillToPhone(phone.getText().toString());
			account.setoBillToEmail(email.getText().toString());
			account.setoBillToZipcode(zipcode.getText().toString());
			account.setoBillToState("");
			account.setoBillToCountry("");
			account.setoBillToTaxId("");

			resetAddrResult = mDb.updateBillToAddress(account);
		}

		return resetAddrResult;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shiptoaddress_edit, menu);
		if (mandatoryAcctCreation) {
			MenuItem reset = menu.findItem(R.id.resetButton);
			reset.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = false;
		int itemId = item.getItemId();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		// Save, home and reset each consume the event; other items go to the superclass.
		if (itemId == R.id.saveButton) {
			bReturn = true;
			S2kUtility.setAccount(this);
			this.saveBtnClick();
		} else if (itemId == android.R.id.home) {
			bReturn = true;
			// Home closes the screen without saving.
			finish();
		} else if (itemId == R.id.resetButton) {
			bReturn = true;
			S2kUtility.setAccount(this);
			// On success the activity finishes without setResult, so the caller gets Android's
			// default RESULT_CANCELED rather than RESULT_OK.
			if (this.resetAddress())
				finish();
			else {
				alertbox.setMessage("Address reset failed, please try it again").setPositiveButton("OK", null);
				alertbox.create().show();
			}
		} else
			bReturn = super.onOptionsItemSelected(item);

		return bReturn;
	}

	private void saveBtnClick() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		StringBuilder sb = new StringBuilder();
		if (name.getText().toString().trim().isEmpty()) {
			sb.append("Name");
			name.requestFocus();
		}
		if (addr_1.getText().toString().trim().isEmpty())
			if (sb.length() == 0) {
				sb = sb.append("Address");
				addr_1.requestFocus();
			} else
				sb = sb.append(", address");
		if (city.getText().toString().trim().isEmpty())
			if (sb.length() == 0) {
				sb = sb.append("City");
				city.requestFocus();
			} else
				sb = sb.append(", city");

		if (zipcode.getText().toString().trim().isEmpty())
			if (sb.length() == 0) {
				sb = sb.append("Zipcode");
				zipcode.requestFocus();
			} else
				sb = sb.append(", zipcode");

		if (sb.length() != 0)
			displayMessage(sb);
		else if (updateAddress()) {
			Log.v(LOG_TAG, "Save address good");
			Intent intent = new Intent();
			// RESULT_OK tells the caller that the address was stored.
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			alertbox.setMessage("Address update failed, please try it again").setPositiveButton("OK", null);
			alertbox.create().show();
		}
	}

	/**
	 * Runs after onCreate, so a stored override replaces any default-address prefill done there
	 * when copyShiptoEdit is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reload the account from the database.
		account = S2kUtility.getAccount(this, mDb);
		// When editing the shipto address, show its override and refresh the
		// billto panel.
		if (type.equalsIgnoreCase("shipTo") && !account.getOverrideName().trim().isEmpty()) {
			// The bill-to panel shows its override only when a bill-to override name exists.
			displayOverrideInfo();
			boolean showNewBillToAddress = true;
			if (account.getoBillToName().isEmpty())
				showNewBillToAddress = false;
			billtoFragment.updateAccountInfo(account, showNewBillToAddress);
		}
		// When editing the billto address, show its override and refresh the
		// shipto panel.
		if (type.equalsIgnoreCase("billTo") && !account.getoBillToName().trim().isEmpty()) {
			// The ship-to panel is refreshed only when the override name is non-null, and shows
			// the override only when that name is non-empty.
			displayBillToOverrideInfo();
			boolean showNewShipToAddress = false;
			if (account.getOverrideName() != null) {
				if (!account.getOverrideName().isEmpty())
					showNewShipToAddress = true;
				shiptoFragment.updateAccountInfo(account, showNewShipToAddress);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// A spinner with no rows has a null adapter, because its cursor was already closed in
		// displayState or displayCountry.
		if (stateAdapter != null && stateAdapter.getCursor() != null)
			stateAdapter.getCursor().close();
		if (countryAdapter != null && countryAdapter.getCursor() != null)
			countryAdapter.getCursor().close();
		if (orderDetailDb != null)
			orderDetailDb.close();
		if (stateDb != null)
			stateDb.close();
		if (countryDb != null)
			countryDb.close();
		if (mDb != null)
			mDb.close();
	}

	private void displayMessage(StringBuilder sb) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// Appends " is required." to the list of missing fields built by saveBtnClick.
		alertbox.setMessage(new StringBuilder(sb.toString()).append(" is required.").toString()).setPositiveButton("OK", null);
		alertbox.create().show();
	}

	/**
	 * Finds the bill-to fragment, hides its change button, and gives it the account with
	 * showNewAddress false along with the order-detail and account databases.
	 */
	private void displayBillto() {
		billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
		ImageButton billAddrChange = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
		billAddrChange.setVisibility(View.GONE);

		if (billtoFragment != null) {
			boolean showNewAddress = false;
			billtoFragment.setAccountInfo(account, orderDetailDb, showNewAddress, mDb);
		}
	}

	/**
	 * Same for the ship-to fragment, which receives only the account; it displays that account
	 * when its views are created.
	 */
	private void displayShipto() {
		shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
		ImageButton shipAddrChange = (ImageButton) shiptoFragment.getView().findViewById(R.id.addrChange);
		shipAddrChange.setVisibility(View.GONE);

		if (shiptoFragment != null)
			shiptoFragment.setAccountInfo(account);
	}

	/**
	 * Fills the state spinner with the "description" column of the company's rows. When there are
	 * none, the cursor is closed at once and stateAdapter stays null.
	 */
	private void displayState() {
		String[] columns = new String[] { "description" };
		int[] to = new int[] { android.R.id.text1 };

		Cursor c = stateDb.getAll(myPreferences.getCompany());
		if (c.getCount() > 0) {
			stateAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c, columns, to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			stateList.setAdapter(stateAdapter);
		} else
			c.close();
	}

	/**
	 * Same as displayState, for countries.
	 */
	private void displayCountry() {
		String[] columns = new String[] { "description" };
		int[] to = new int[] { android.R.id.text1 };

		Cursor c = countryDb.getAll(myPreferences.getCompany());
		if (c.getCount() > 0) {
			countryAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c, columns, to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			countryList.setAdapter(countryAdapter);
		} else
			c.close();
	}

	/**
	 * Fills the form from the stored ship-to override and selects the matching state and country
	 * rows.
	 */
	private void displayOverrideInfo() {
		name.setText(account.getOverrideName());
		addr_1.setText(account.getOverrideAddr1());
		addr_2.setText(account.getOverrideAddr2());
		addr_3.setText(account.getOverrideAddr3());
		city.setText(account.getOverrideCity());
		zipcode.setText(account.getOverrideZipcode());
		stateList.setSelection(getIndex(stateList, account.getOverrideState(), stateAdapter, 1));
		countryList.setSelection(getIndex(countryList, account.getOverrideCountry(), countryAdapter, 2));
	}

	/**
	 * Fills the form from the stored bill-to override, including phone, email and tax ID.
	 */
	private void displayBillToOverrideInfo() {
		name.setText(account.getoBillToName());
		addr_1.setText(account.getoBillToAddr1());
		addr_2.setText(account.getoBillToAddr2());
		addr_3.setText(account.getoBillToAddr3());
		city.setText(account.getoBillToCity());
		zipcode.setText(account.getoBillToZipcode());
		phone.setText(account.getoBillToPhone());
		email.setText(account.getoBillToEmail());
		taxId.setText(account.getoBillToTaxId());
		stateList.setSelection(getIndex(stateList, account.getoBillToState(), stateAdapter, 1));
		countryList.setSelection(getIndex(countryList, account.getoBillToCountry(), countryAdapter, 2));
	}

	/**
	 * Selects each spinner row in turn, reads its "code" column through the adapter and compares
	 * it ignoring case with the wanted value. It returns the index of the last match, or 0 when
	 * none matches. For example, codes [AL, CA, TX] and "ca" give 1. The loop leaves the spinner
	 * on its last row, so the caller's setSelection with the result is needed. Both values of
	 * database read the same column.
	 */
	private int getIndex(Spinner spinner, String PreSelectItemValue, Adapter adapter, int database) {
		String matchString;
		Cursor c;
		int myReturn = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			spinner.setSelection(i);
			c = (Cursor) adapter.getItem(spinner.getSelectedItemPosition());
			if (database == 1)
				matchString = c.getString(c.getColumnIndexOrThrow("code"));
			else
				matchString = c.getString(c.getColumnIndexOrThrow("code"));
			if (matchString.equalsIgnoreCase(PreSelectItemValue))
				myReturn = i;
		}
		return myReturn;
	}

	/**
	 * Each helper is opened here and closed in onDestroy.
	 */
	private void openDatabase() {
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		stateDb = new StateDb(getBaseContext());
		stateDb.open();
		countryDb = new CountryDb(getBaseContext());
		countryDb.open();
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
	}

	/**
	 * Prefills the form from the account's base ship-to fields, the same ones ShiptoFragment shows
	 * in black.
	 */
	private void displayDefaultShiptoAddress() {
		name.setText(account.getSname());
		addr_1.setText(account.getSaddress1());
		addr_2.setText(account.getSaddress2());
		addr_3.setText(account.getSaddress3());
		city.setText(account.getScity());
		zipcode.setText(account.getSzip());
		stateList.setSelection(getIndex(stateList, account.getSstate(), stateAdapter, 1));
		countryList.setSelection(getIndex(countryList, account.getScountry(), countryAdapter, 2));
	}

	/**
	 * Only a key-down Enter without Shift triggers a save. Returning false lets the field keep
	 * handling the key as usual.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && !event.isShiftPressed())
			saveBtnClick();
		return false;
	}
}
