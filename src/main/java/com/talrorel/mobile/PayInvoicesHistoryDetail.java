/*
 * Shows the detail of one past payment. onCreate reads company, customer id and batch id from the
 * launching intent's extras and loads the matching Payment through a PaymentHeaderDb. That
 * database stays open for the activity's lifetime and is closed in onDestroy. The payment total
 * goes into a header view, and the payment's open AR rows fill a list through an inner
 * ArrayAdapter. Rows alternate background shades and show a transaction type label only for
 * entries that are not plain invoices.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayInvoicesHistoryDetail extends TrackedActivity {
	private static final String LOG_TAG = "PayInvoicesHistoryDetail";
	private String batchId;
	private Payment payment;
	private ListView openARList;
	private MyCustomAdapter dataAdapter;
	private PaymentHeaderDb paymentHeaderDb;
	private TextView summaryView;
	/**
	 * Formats every amount with two decimals. onCreate switches it to HALF_UP, so 1.125 shows as
	 * 1.13 instead of the default HALF_EVEN result 1.12.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show as a popup window for the POS app type
		String type = S2kUtility.getAppType(getBaseContext());
		if (type.equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}
		setContentView(R.layout.payment_history_detail);
		
		// enable the Up button for the Action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.payment_history_detail_title);
		
		// This is set before displayPayments builds the rows, so every formatted amount uses
		// HALF_UP.
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		//get UI object references
		openARList = (ListView) findViewById(R.id.openARList);
		
		// open database
		paymentHeaderDb = new PaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();
		
		// getExtras returns null when the activity is started without extras, and the getString
		// calls below would then throw.
		Bundle b = getIntent().getExtras();
		String company = b.getString("company");
		String customerId = b.getString("customerId");
		batchId = b.getString("batchId");
		// The rest of onCreate and displayPayments dereference payment, so this lookup must find a
		// payment for these three keys.
		payment = paymentHeaderDb.getPayment(company, customerId, batchId);
		
		summaryView = (TextView) findViewById(R.id.paymentTotal);
		summaryView.setText(payment.getPaymentTotal());
		// display the list
		displayPayments("");
	}


	//called when a check is clicked
	public void checkButtonClick(View v) {

	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the Up button is handled here; any other item defers to the superclass
        // result.
        boolean result = true;
 
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
 
        return result;
    }
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");

		super.onDestroy();
		
		// The null check covers the case where onCreate failed before the database was created.
		if(paymentHeaderDb != null) paymentHeaderDb.close();
	}
	
	/**
	 * Builds a new adapter over the payment's open AR list each time it is called and replaces the
	 * list's adapter.
	 */
	private void displayPayments(String inputText) {
		//create an ArrayAdaptar from the Item list
		dataAdapter = new MyCustomAdapter(this, R.layout.open_invoice_row, payment.getOpenARList());
		
		//display list
		openARList.setAdapter(dataAdapter);
		
	}
	
	//custom adapter
	private class MyCustomAdapter extends ArrayAdapter<OpenAR> {
		/**
		 * getView reads rows from this copy, which is filled once in the constructor, while
		 * ArrayAdapter's own count comes from the list passed to super.
		 */
		private ArrayList<OpenAR> openARList = new ArrayList<OpenAR>();
		
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<OpenAR> openARList) {
			super(context, textViewResourceId, openARList);
			this.openARList.addAll(openARList);
		}

		/**
		 * Caches the eight child views of a row and is stored as the row's tag, so recycled rows
		 * skip findViewById.
		 */
		private class ViewHolder {
			TextView invoiceNo;
			TextView invoiceDate;
			TextView invoiceAmount;
			TextView paidAmount;
			TextView dueAmount;
			TextView currentAmount;
			TextView dueDate;
			TextView transType;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// cached holder is reused.
			if(convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.open_invoice_row, null);

				holder = new ViewHolder();
				holder.invoiceNo = (TextView) convertView.findViewById(R.id.invoiceNo);
				holder.invoiceDate = (TextView) convertView.findViewById(R.id.invoiceDate);
				holder.invoiceAmount = (TextView) convertView.findViewById(R.id.invoiceAmount);
				holder.paidAmount = (TextView) convertView.findViewById(R.id.paidAmount);
				holder.dueAmount = (TextView) convertView.findViewById(R.id.dueAmount);
				holder.currentAmount = (TextView) convertView.findViewById(R.id.currentAmount);
				holder.dueDate = (TextView) convertView.findViewById(R.id.dueDate);
				holder.transType = (TextView) convertView.findViewById(R.id.transType);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			OpenAR rowData = openARList.get(position);
			holder.invoiceNo.setText(rowData.getInv());
			holder.invoiceDate.setText(rowData.getInvDateLong());
			holder.invoiceAmount.setText(df.format(rowData.getInvAmt()));
			holder.paidAmount.setText(df.format(rowData.getPaidAmt()));
			// The due column shows due minus current, so a due amount of 150.00 with a current
			// amount of 40.00 shows 110.00.
			holder.dueAmount.setText(df.format(rowData.getDueAmount().doubleValue() - rowData.getCurrentAmount().doubleValue()));
			holder.currentAmount.setText(df.format(rowData.getCurrentAmount()));
			holder.dueDate.setText(rowData.getDueDateLong());
			// Hidden first because a recycled row may still show the label from an earlier
			// non-invoice entry.
			holder.transType.setVisibility(View.GONE);

			String description = rowData.getTransType();
			// Trimming means "Invoice" with padding still counts as an invoice; any other
			// description is shown. A null transaction type would throw here.
			if(!description.trim().equals("Invoice")) {
				holder.transType.setVisibility(View.VISIBLE);
		        holder.transType.setText(description);
			}
			// Even positions get a light tint and odd positions white. The color is set on every
			// bind so recycled rows take the shade of their new position.
			if(position % 2 == 0)
				convertView.setBackgroundColor(Color.rgb(247, 248, 253));
			else
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			 
			
			return convertView;
		}
	}
}
