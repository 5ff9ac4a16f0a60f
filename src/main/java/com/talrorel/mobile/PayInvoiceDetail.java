/*
 * Shows one open receivable, looked up from the invoice, fileSeq and invoiceDate extras, and
 * records how much of its due amount the user is paying now. onCreate must open the databases
 * first, because getPreferences reads the account through mDb and displayInformation needs both
 * that account and openReceivableDb before it can load openAR and fill the views. The Pay Now
 * button, the Enter key, the Done and Search editor actions, and the Pay Full menu item all lead
 * into checkButtonClick. That method checks the entry against the due amount, stores it through
 * openReceivableDb.payNow, and closes with RESULT_OK.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OpenReceivableDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PayInvoiceDetail extends TrackedActivity {
	private static final String LOG_TAG = "PayInvoiceDetail";
	
	private OpenReceivableDb openReceivableDb;
	private AccountDb mDb;
	
	private MyPreferences myPreferences;
	private Account account;
	
	private String invoice;
	private String fileSeq;
	private OpenAR openAR;
	private String invoiceDate;
	private Button payNow;
	private EditText currentPayment;
	/**
	 * Formats every amount with exactly two decimals. onCreate switches the rounding to HALF_UP,
	 * so amounts are not shown with the formatter's default HALF_EVEN rounding.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Read from a string resource after the screen is built; it is checked only when a payment is
	 * attempted, which happens after onCreate ends.
	 */
	private Boolean allowARPayment;
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

			// In the POS app type the activity is shown as a popup anchored to the right edge
			// instead of full screen.
			if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
				S2kUtility.showAsPopup(this, Gravity.RIGHT);

			setContentView(R.layout.open_invoice_detail);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		 
	        df.setRoundingMode(RoundingMode.HALF_UP);
	        Bundle extras = getIntent().getExtras();
	        invoice = extras.getString("invoice");
	        
	        getActionBar().setTitle("Invoice No "+ invoice);
	        
	        fileSeq = extras.getString("fileSeq");
	        invoiceDate = extras.getString("invoiceDate");
	        
			this.openDatabases();
			getPreferences(this);
			displayInformation();
			// Payments are allowed only when the arPayment resource reads "True" in any letter
			// case; any other value blocks payment with a message.
			allowARPayment = getResources().getString(R.string.arPayment).equalsIgnoreCase("True") ? true:false;
	 }
	 
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.open_invoice_detail, menu);
	        return true;
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 	boolean result = true;		 	
			Intent mIntent = new Intent();
			int id = item.getItemId();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 	switch(id){
			case android.R.id.home:
				// Going back with the Home arrow returns RESULT_CANCELED, so the caller can tell
				// it apart from a recorded payment.
				setResult(RESULT_CANCELED, mIntent);
        		finish(); 
				break;
		 	case R.id.payFull:
		 		if(!allowARPayment)
	        	{
					builder.setMessage("AR Payment module is not aviable, please contact your application provider.")
					.setPositiveButton("OK", null);
					AlertDialog alFacility = builder.create();
					alFacility.show();	
	        	}
	        	else
	        	{
	        		// Putting the due amount in the exact text the formatter produces lets
	        		// checkButtonClick see a match and pay the unrounded due amount.
	        		this.currentPayment.setText(df.format(this.openAR.getDueAmount()));
	        		this.currentPayment.setSelection(this.currentPayment.getText().length());
		 			// performClick sends this through the same validation and save path as a
		 			// manual tap.
		 			this.payNow.performClick();
	        	}
		 		break;
		 	default:
		 		result = super.onOptionsItemSelected(item);
		 		break;
		 	}
		 	return result;
	 }
	 
	/**
	 * Handles the Pay Now click named in the layout; only the payNow id is acted on.
	 */
	public void checkButtonClick(View v) {
		Double amountDue = 0.0;
		Double amountCurrent = 0.0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String myAmount = "";
		switch(v.getId()){
			case R.id.payNow:
				if(!allowARPayment)
	        	{
					builder.setMessage("A/R Payment Module is not available, please contact your application provider.")
					.setPositiveButton("OK", null);
					AlertDialog alFacility = builder.create();
					alFacility.show();
	        	}
				else
				{
					amountDue = this.openAR.getDueAmount();
		
					myAmount = currentPayment.getText().toString().trim();
			
					if(!myAmount.trim().equals(""))
					{
						// Example: a due amount of 10.125 is shown as "10.13". Parsed as a number
						// that would be 10.13 > 10.125 and be rejected, so the match maps it back
						// to 10.125.
						try {
							// Text equal to the due amount as shown pays exactly the due amount.
							amountCurrent = myAmount.equals(df.format(amountDue)) ? amountDue : Double.parseDouble(myAmount);
						} catch (NumberFormatException e) {
							builder.setMessage("Please enter a valid payment amount.")
							.setPositiveButton("OK", null);
							builder.create().show();
							// Leaves the switch, so the activity stays open for the user to
							// correct the entry.
							break;
						}
					}
			
					// A blank field leaves amountCurrent at 0.0, which passes this check and is
					// saved as a zero payment.
					if(amountCurrent > amountDue)
					{
						builder.setMessage("Current payment amount exceeds due amount!")
						.setPositiveButton("OK", null);

						AlertDialog alFacility = builder.create();
						alFacility.show();	
					}
					else
					{
						openAR.setCurrentAmount(amountCurrent);
						// The current amount is set on openAR first, so payNow stores the new
						// value.
						openReceivableDb.payNow(openAR);
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
	      				finish();	
					}
				}
				break;
		}
	}
	@Override
	   protected void onDestroy() {
 	  	Log.v(LOG_TAG, "onDestory");
	    super.onDestroy();
		closeDatabases();
	   }
	
	private void openDatabases(){
		// getBaseContext is used for both databases; each is opened here and closed in onDestroy.
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		openReceivableDb = new OpenReceivableDb(getBaseContext());
		openReceivableDb.open();
	}
	
	private void closeDatabases() {
		mDb.close();
		openReceivableDb.close();
	}
	
	

	private void getPreferences(Context ctx) {
		myPreferences = new MyPreferences(ctx);
		// Loads the active account through mDb, so openDatabases must already have run.
		this.account = S2kUtility.getAccount(ctx, mDb);
	}
	
	private void displayInformation(){
		
		// The same three keys given in the intent pick the receivable; all the views below read
		// from the returned openAR.
		openAR = openReceivableDb.getInfo(account, this.invoice, fileSeq, this.invoiceDate);
		
		payNow = (Button)findViewById(R.id.payNow);
		
		TextView invoiceDateTextView = (TextView)findViewById(R.id.invoiceDate);
    	TextView dueDateTextView = (TextView)findViewById(R.id.dueDate);
    	TextView poNumberTextView = (TextView)findViewById(R.id.poNumber);    	
    	TextView orderNumberTextView = (TextView)findViewById(R.id.orderNumber);
    	
    	TextView transType = (TextView)findViewById(R.id.transType);
    	transType.setText(openAR.getTransType());
    	
    	invoiceDateTextView.setText(openAR.getInvDateLong());
    	dueDateTextView.setText(openAR.getDueDateLong());
    	poNumberTextView.setText(openAR.getCuspo());
    	// Shows the order number and the back-order value joined by " - ".
    	orderNumberTextView.setText(openAR.getOrderNo() + " - " + openAR.getBckOrd());
    	
    	TextView invoiceAmountTextView = (TextView)findViewById(R.id.invoiceAmount);
    	TextView paidAmountTextView = (TextView)findViewById(R.id.paidAmount);
    	TextView dueAmountTextView = (TextView)findViewById(R.id.dueAmount);
  
    	
    	invoiceAmountTextView.setText(df.format(openAR.getInvAmt()));
    	paidAmountTextView.setText(df.format(openAR.getPaidAmt()));
    	dueAmountTextView.setText(df.format(openAR.getDueAmount()));
    	
    	currentPayment = (EditText)findViewById(R.id.currentPayment);
		currentPayment.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			  	// Only ACTION_DOWN is acted on, so one Enter press triggers one click and not a
			  	// second one on key-up.
			  	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			  		payNow.performClick();
			  	}
				// Returning false lets the EditText go on handling the key itself.
				return false;
			}
        });
		// Done or search on the soft keyboard also submits through the Pay Now button.
		currentPayment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					payNow.performClick();
					// Returning true consumes the action, so the keyboard does not run its own
					// default for Done or Search.
					return true;
				}
				return false;
			}
		});

    	// A nonzero current amount already saved for this invoice is put back in the field, with
    	// the cursor moved to its end.
    	if(openAR.getCurrentAmount() != 0.0) {
    		currentPayment.setText(df.format(openAR.getCurrentAmount()));
    		currentPayment.setSelection(currentPayment.getText().length());
    	}
	}
	
	
}
