/*
 * Shows a customer's open receivables so the user can pick amounts to pay, filtered by free-text
 * search and by an aging bucket. onCreate opens two database helpers, resolves the current account
 * and wires up the search box and the list. It builds the aging spinner before the first list
 * load, because every reload reads the spinner. Each reload builds a new cursor adapter and closes
 * the previous cursor. The row adapter turns each row into an OpenAR object and stores it as the
 * view tag that the click handler reads. A detail result refreshes the running payment total,
 * while a summary result of "PaymentComplete" is passed back to the caller.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CrossApps;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OpenReceivableDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayInvoices extends TrackedActivity implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private AccountDb mDb;
	private OpenReceivableDb openReceivableDb;
	/**
	 * Two-decimal money format; onCreate sets HALF_UP rounding, so 10.5 - 3.25 renders as "7.25".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private Account account = null;
	private SearchView search;
	private TextView empty, summaryView;
	private ListView openARList;
	private MyCursorAdapter openInvoices;
	private Spinner agingFilter;
	private MyPreferences myPreferences;
	/**
	 * Request codes let onActivityResult tell a returning summary screen from a returning detail
	 * screen.
	 */
	private static final int PAYMENT_SUMMARY = 1;
	private static final int PAYMENT_DETAIL = 2;

	private static final String LOG_TAG = "PayInvoices";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the app type is POS (case-insensitive), the screen is shown as a popup anchored to
		// the right.
		if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this,Gravity.RIGHT);
		}
		
		setContentView(R.layout.open_invoices);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.open_invoices_title);
		df.setRoundingMode(RoundingMode.HALF_UP);
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		openReceivableDb = new OpenReceivableDb(getBaseContext());
		openReceivableDb.open();
		myPreferences = new MyPreferences(this);
		
		account = S2kUtility.getAccount(this, mDb);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) findViewById(R.id.search);
		search.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);

		// Show the total currently selected for payment
		empty = (TextView) findViewById(R.id.emptyListElem);
		summaryView = (TextView) findViewById(R.id.paymentTotal);
		// The total comes back from the database already formatted as text and is shown as-is.
		summaryView.setText(openReceivableDb.getPaymentTotal(account));

		openARList = (ListView) findViewById(R.id.openARList);
		openARList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag was set in MyCursorAdapter.getView, so it always matches the row that
				// was tapped.
				OpenAR openAR = (OpenAR) view.getTag();
				Bundle b = new Bundle();
				b.putString("invoice", openAR.getInv());
				b.putString("fileSeq", openAR.getFileSeq());
				b.putString("invoiceDate", openAR.getInvDate());
				Intent payInvoiceDetail = new Intent();
				payInvoiceDetail.setComponent(new ComponentName(getPackageName(),
						getPackageName() + ".PayInvoiceDetail"));
				payInvoiceDetail.putExtras(b);
				// Started with PAYMENT_DETAIL so that coming back refreshes the total and the
				// list.
				startActivityForResult(payInvoiceDetail,PAYMENT_DETAIL);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// The spinner must be built first: displayOpenAR reads agingFilter, which would still be
		// null if the order were reversed.
		displayAgingBuckets();
		displayOpenAR("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.open_invoices, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int itemId = item.getItemId();
		if (itemId == R.id.finshPayment) {
			String paymentTotal = openReceivableDb.getPaymentTotal(account);
			// Only the exact text "0.00", after trimming, counts as nothing selected; any other
			// total opens the summary screen.
			if (paymentTotal.trim().equals("0.00")) {
				builder.setMessage("Nothing to pay at this time!").setPositiveButton("OK",null);
				builder.create().show();
			}
			else {	
				Intent paymentSummary = new Intent();
				paymentSummary.setComponent(new ComponentName(getPackageName(),
						getPackageName() + ".PayInvoiceSummary"));
				startActivityForResult(paymentSummary,PAYMENT_SUMMARY);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else if (itemId == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	

	public boolean onQueryTextChange(String newText) {
		// A trailing "*" is added to the typed text before it reaches getItems; displayOpenAR
		// turns a bare "*" back into an empty search. Returning false keeps the SearchView's
		// default handling.
		displayOpenAR(newText + "*");
		return false;
	}

	public boolean onQueryTextSubmit(String query) {
		displayOpenAR(query + "*");
		return false;
	}

	/**
	 * Closing the search box restores the unfiltered list, still under the current aging filter.
	 */
	public boolean onClose() {
		displayOpenAR("");
		return false;
	}

	/**
	 * Binds the cursor columns through SimpleCursorAdapter, then overrides and adds values
	 * computed from the row's OpenAR.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			// The row's cursor is converted to an OpenAR and attached as the tag that the item
			// click handler reads.
			Cursor cursor = (Cursor) openARList.getItemAtPosition(position);
			OpenAR openAR = openReceivableDb.getDetail(cursor);
			view.setTag(openAR);
			TextView dueAmountView = (TextView) view.findViewById(R.id.dueAmount);
			// Shows the amount still due after the currently selected amount; for example, due
			// 100.00 with 40.00 selected shows "60.00". This replaces the bound dueAmount text.
			String dueAmount = df.format(openAR.getDueAmount().doubleValue()
					- openAR.getCurrentAmount().doubleValue());
			dueAmountView.setText(dueAmount);
			TextView currentAmount = (TextView) view.findViewById(R.id.currentAmount);
			TextView currentAmountText = (TextView) view.findViewById(R.id.currentAmountText);
			// Visibility is reset on every call because rows are recycled; without the reset, a
			// row hidden earlier would stay hidden.
			currentAmount.setVisibility(View.VISIBLE);
			currentAmountText.setVisibility(View.VISIBLE);
			// The selected amount and its label are hidden when the bound selectedAmount text is
			// "0.00".
			if (currentAmount.getText().toString().trim().equals("0.00")) {
				currentAmount.setVisibility(View.INVISIBLE);
				currentAmountText.setVisibility(View.INVISIBLE);
			}
			TextView transType = (TextView) view.findViewById(R.id.transType);
			// The type label is hidden for "Invoice" and shown with its text for any other
			// transaction type, again resetting any recycled state.
			transType.setVisibility(View.GONE);
			String type = openAR.getTransType();
			if (!type.trim().equals("Invoice")) {
				transType.setVisibility(View.VISIBLE);
				transType.setText(type);
			}

			// Alternates row backgrounds: even positions get a light tint, odd positions get
			// white.
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return view;
		}
	}

	public void checkButtonClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case PAYMENT_SUMMARY:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String statusCode = bundle.getString("statusCode");
				// When payment completes, the summary's extras are forwarded as this screen's
				// result and the screen closes, so its caller receives the outcome.
				if (statusCode.trim().equals("PaymentComplete")) {
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case PAYMENT_DETAIL:
			if (resultCode == RESULT_OK) {
				summaryView.setText(openReceivableDb.getPaymentTotal(account));
				// Saves the scroll position, rebuilds the list with the current query, then
				// scrolls back so the user stays where they were.
				int listPosition = openARList.getFirstVisiblePosition();
				displayOpenAR(search.getQuery() + "*");
				openARList.setSelectionFromTop(listPosition,0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// The database helpers are closed here, after super.onDestroy.
		if(mDb != null) {
			mDb.close();
		}
		if(openReceivableDb != null) {
			openReceivableDb.close();
		}
	}

	/**
	 * Reloads the list for a search text and the spinner's aging choice. An empty text or a bare
	 * "*" means no search and selects the "no open invoices" message; any other text selects the
	 * no-match message.
	 */
	private void displayOpenAR(String text) {
		if (text.trim().equalsIgnoreCase("*")) {
			text = "";
		}
		if (text.trim().equalsIgnoreCase("")) {
			empty.setText("Currently there are no open invoices available!");
		} else {
			empty.setText("Nothing matches your search criteria!");
		}
		
		String ageCode = "";
		// Spinner position 0 ("All Open Receivables") leaves ageCode empty; any other position
		// maps to position minus one, so position 3 gives "2".
		if (agingFilter.getSelectedItemPosition() > 0) {
			ageCode = String.valueOf(agingFilter.getSelectedItemPosition()-1);
		}
		Log.v(LOG_TAG, "selectedAmount");
		// Columns and view ids pair by index; selectedAmount fills currentAmount, whose text
		// getView tests against "0.00".
		String[] from = new String[] { "invoiceNo",
				"invoiceDateLong", "dueDateLong",
				"invoiceAmount","paidAmount","dueAmount",
				"selectedAmount"};
		int[] to = new int[] { R.id.invoiceNo, R.id.invoiceDate, R.id.dueDate,
				R.id.invoiceAmount,R.id.paidAmount,R.id.dueAmount,R.id.currentAmount };
		Cursor cursor = openReceivableDb.getItems(account,text,ageCode);
		// The old cursor is captured before the adapter is replaced and closed only after the list
		// holds the new adapter, so the list is never bound to a closed cursor.
		Cursor oldCursor = openInvoices != null ? openInvoices.getCursor() : null;
		openInvoices = new MyCursorAdapter(this, R.layout.open_invoice_row,
				cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		openARList.setAdapter(openInvoices);
		if (oldCursor != null && !oldCursor.isClosed()) {
			oldCursor.close();
		}
		openARList.setEmptyView(empty);
		openInvoices.notifyDataSetChanged();
	}

	private void displayAgingBuckets() {
		// Spinner Drop down elements
		CrossApps crossApps = myPreferences.getCompanyInfo().getArBuckets();
		ArrayList<String> agingList = new ArrayList<String>();
		// Entry order defines the aging codes: index 0 means no filter, and indexes 1 to 6 are the
		// company's AR bucket labels, which become codes 0 to 5.
		agingList.add("All Open Receivables");		
		agingList.add(crossApps.getFutureText());
		agingList.add(crossApps.getCurrText());
		agingList.add(crossApps.getAge1Text());
		agingList.add(crossApps.getAge2Text());
		agingList.add(crossApps.getAge3Text());
		agingList.add(crossApps.getAge4Text());
		agingFilter = (Spinner) findViewById(R.id.agingFilter);
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.category_spinner_item, agingList);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		agingFilter.setAdapter(dataAdapter);
		// Keep track of when an item is selected
		agingFilter
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Any change of bucket reloads the list using whatever query is currently
						// in the search box.
						displayOpenAR(search.getQuery() + "*");
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});
	}
}
