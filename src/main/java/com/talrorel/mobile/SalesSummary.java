/*
 * Shows daily order summaries from the local database in a list, one row per date, with per-type
 * order counts and amounts, payment totals and buttons for payment history, order history and
 * printing. onCreate opens the database, wires the list to its empty view and queries the summary;
 * the cursor is handed to MyCursorAdapter, which keeps it until onDestroy closes it and then the
 * database. MyCursorAdapter stores each row's position as a tag on the row and its buttons, and
 * checkButtonClick reads that tag back to find the row's date and start the matching screen with
 * it.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.S2kUtility;

import java.text.DecimalFormat;

public class SalesSummary extends Activity {
	private static final String LOG_TAG = "SalesSummary"; 
	private ListView salesList;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private MyCursorAdapter salesAdapter;
	/**
	 * Request codes passed to startActivityForResult by checkButtonClick, one per target screen.
	 */
	private static final int PRINTER_JOB = 1;
	private static final int ORDER_HISTORY = 2;
	private static final int PAYMENT_HISTORY = 3;
	private TextView emptyListTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_summary);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Daily Order Summary");
		// The database must be open before displaySalesSummary queries it.
		openDatabases();
		
		viewSetup();
		displaySalesSummary();
	}
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// The cursor is closed before the database it was read from; salesAdapter is null when the
		// query returned no rows.
		if (salesAdapter != null && salesAdapter.getCursor() != null) {
			salesAdapter.getCursor().close();
		}
		closeDatabases();
	}
	
	private void viewSetup(){
		salesList = (ListView) findViewById(R.id.salesList);
		emptyListTextView = (TextView) findViewById(R.id.emptyListElem);
		
		// ListView shows this text view by itself whenever the list has no adapter or no items.
		salesList.setEmptyView(emptyListTextView);
	}
	
	/**
	 * Binds the summary cursor to the list only when it has rows; an empty cursor is closed at
	 * once, leaving salesAdapter null and the empty view showing.
	 */
	private void displaySalesSummary(){
		Cursor cursor = dailyOrderSummaryDb.getDailyOrderSummary();
		if (cursor != null && cursor.getCount()>0){
			// Only the date column is bound automatically; every other field is filled by hand in
			// MyCursorAdapter.getView.
			int[] to = new int[] {R.id.date};
			String[] from = new String[] {"date"};
			// The flag makes the adapter watch the cursor for content changes.
			salesAdapter = new MyCursorAdapter(this, R.layout.daily_order_summary_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			
			salesList.setAdapter(salesAdapter);
		} else if (cursor != null) {
			cursor.close();
		}
	}
	
	
	private void openDatabases() {
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}
	
	
	private void closeDatabases()
	{
		// Guards the case where openDatabases never ran or failed before assigning the helper.
		if(dailyOrderSummaryDb != null) {
			dailyOrderSummaryDb.close();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
        // Handle item selection
        switch (item.getItemId()) {
        // The up arrow in the action bar closes this screen.
        case android.R.id.home:
        	finish();
        	value = true;
        	break;
        default:
            value = super.onOptionsItemSelected(item);
        }
        return value;
	}
	
	/*
	 * Called when a history or print button of a summary row is clicked;
	 * starts the matching activity for that row's date.
	 */
	public void checkButtonClick(View v) {
		// Works out which button was pressed from its id and which row from its tag; every branch
		// carries the row's date in the extras.
		int id = v.getId();
		// The tag is the Integer position set in getView; a view without that tag would fail this
		// cast.
		int position = (Integer)v.getTag();
		// For a cursor adapter, getItemAtPosition returns the shared cursor moved to that row, so
		// the date is read before anything else moves it.
		Cursor cursor = (Cursor)salesList.getItemAtPosition(position);
		String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
		Bundle b = new Bundle();
		b.putString("date", date);
		
		if (id == R.id.paymentHistoryBtn) {
			// Payment History
			Intent paymentHistory = new Intent();
			paymentHistory.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".PayInvoicesHistory"));
			paymentHistory.putExtras(b);
			// The matching request code identifies which screen was started.
			startActivityForResult(paymentHistory, PAYMENT_HISTORY);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if (id == R.id.orderHistoryBtn) {
			// start OrderHistory Activity
			Intent orderHistory = new Intent();
			orderHistory.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".OrderHistory"));
			orderHistory.putExtras(b);
			startActivityForResult(orderHistory, ORDER_HISTORY);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(id == R.id.printNow){
			// Print Daily Order Summary
	    	// start printer activity, providing jobType information
			b.putString("jobType", "dailySummary");
			b.putString("date", date);
	    	Intent printerJob = new Intent();
	    	printerJob.setComponent(new ComponentName(this.getPackageName(),
	    			this.getPackageName() + ".ZebraPrinterActivity"));
	    	printerJob.putExtras(b);
	    	startActivityForResult(printerJob, PRINTER_JOB);
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Extends the simple adapter so each row can show many computed fields and carry its position
	 * for the button handler.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// The base class binds the date column and recycles convertView when one is given.
			View view = super.getView(position, convertView, parent);
			// Row and buttons all carry the same position so checkButtonClick can find the row
			// from whichever button was tapped.
			view.setTag(Integer.valueOf(position));
			// The shared cursor is moved to this row; all reads below come from it.
			Cursor r = (Cursor)salesList.getItemAtPosition(position);
			TextView regular = (TextView)view.findViewById(R.id.regularOrder);
			TextView regularTotal = (TextView)view.findViewById(R.id.regularTotal);
			TextView quote = (TextView)view.findViewById(R.id.quoteOrder);
			TextView quoteTotal = (TextView)view.findViewById(R.id.quoteTotal);
			TextView future = (TextView)view.findViewById(R.id.futureOrder);
			TextView futureTotal = (TextView)view.findViewById(R.id.futureTotal);
			TextView returnOrder = (TextView)view.findViewById(R.id.returnOrder);
			TextView returnTotal = (TextView)view.findViewById(R.id.returnTotal);
			TextView creditTotal = (TextView)view.findViewById(R.id.creditTotal);
			TextView cashTotal = (TextView)view.findViewById(R.id.cashTotal);
			TextView checkTotal = (TextView)view.findViewById(R.id.checkTotal);
			TextView offlinePaymentTotal = (TextView)view.findViewById(R.id.offlinePaymentTotal);
			TextView date = (TextView)view.findViewById(R.id.date);
			Button orderHistoryBtn = (Button) view.findViewById(R.id.orderHistoryBtn);
			Button paymentHistoryBtn = (Button) view.findViewById(R.id.paymentHistoryBtn);
			ImageButton printButton = (ImageButton) view.findViewById(R.id.printNow);
			
			//Add GiftCard
			TextView giftTotal = (TextView)view.findViewById(R.id.giftCardPaymentTotal);

			printButton.setTag(Integer.valueOf(position));
			orderHistoryBtn.setTag(Integer.valueOf(position));
			paymentHistoryBtn.setTag(Integer.valueOf(position));
			
			// getColumnIndexOrThrow throws IllegalArgumentException if the summary query lacks any
			// of these columns.
			int regularCount = r.getInt(r.getColumnIndexOrThrow("regularCount"));
			int regularSync = r.getInt(r.getColumnIndexOrThrow("regularSyncCount"));
			double regularTotalAmt = r.getDouble(r.getColumnIndexOrThrow("regularTotal"));

			int quoteCount = r.getInt(r.getColumnIndexOrThrow("quotesCount"));
			int quoteSync = r.getInt(r.getColumnIndexOrThrow("quotesSyncCount"));
			double quoteTotalAmt = r.getDouble(r.getColumnIndexOrThrow("quotesTotal"));

			int futureCount = r.getInt(r.getColumnIndexOrThrow("futureCount"));
			int futureSync = r.getInt(r.getColumnIndexOrThrow("futureSyncCount"));
			double futureTotalAmt = r.getDouble(r.getColumnIndexOrThrow("futureTotal"));

			int returnCount = r.getInt(r.getColumnIndexOrThrow("returnCount"));
			int returnSync = r.getInt(r.getColumnIndexOrThrow("returnSyncCount"));
			double returnTotalAmt = r.getDouble(r.getColumnIndexOrThrow("returnTotal"));

			
			double creditTotalAmt = r.getDouble(r.getColumnIndexOrThrow("orderCreditTotal"));
			double cashTotalAmt = r.getDouble(r.getColumnIndexOrThrow("orderCashTotal"));
			double checkTotalAmt = r.getDouble(r.getColumnIndexOrThrow("orderCheckTotal"));
			double offlinePaymentAmt = r.getDouble(r.getColumnIndexOrThrow("orderOfflinePaymentTotal"));
			String dateString = r.getString(r.getColumnIndexOrThrow("date"));
			//Add GiftCard
			double giftCardTotalAmt = r.getDouble(r.getColumnIndexOrThrow("orderGiftCardTotal"));
			
			DecimalFormat df = new DecimalFormat("0.00");
			// Counts read as (synced/total): 3 synced of 5 regular orders shows "(3/5)"; amounts
			// always get two decimals, so 12.5 shows "$ 12.50".
			regular.setText("(" + regularSync+ "/" + regularCount + ")");
			regularTotal.setText("$ " + df.format(regularTotalAmt));
			quote.setText("(" + quoteSync + "/" + quoteCount +")");
			quoteTotal.setText("$ " + df.format(quoteTotalAmt));
			future.setText("(" + futureSync + "/" + futureCount + ")");
			futureTotal.setText("$ " + df.format(futureTotalAmt));
			returnOrder.setText("(" + returnSync + "/" + returnCount +")");
			returnTotal.setText("$ " + df.format(returnTotalAmt));
			creditTotal.setText("$ " + df.format(creditTotalAmt));
			cashTotal.setText("$ " + df.format(cashTotalAmt));
			checkTotal.setText("$ " + df.format(checkTotalAmt));
			offlinePaymentTotal.setText("$ " + df.format(offlinePaymentAmt));
			//Add GiftCard
			giftTotal.setText("$ " + df.format(giftCardTotalAmt));
			// Overwrites the raw date bound by the base class with the converted form.
			date.setText(S2kUtility.convertDate(dateString));

			// Both branches set a colour because rows are recycled; setting only the shaded case
			// would let a reused view keep its old shade at an odd position.
			if(position%2 == 0){
				view.setBackgroundColor(Color.rgb(238, 233, 233));
			}else{
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			
			return view;
		}
		
	}
	
}
