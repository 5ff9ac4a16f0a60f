/*
 * Collects payment for the amounts already marked on the current account's open invoices. It shows
 * the bill-to address and the payment total, and lets the user pick a payment type from a
 * segmented radio group, which controls which input panel is visible. Submitting checks the type's
 * required field and asks for confirmation. It then either captures a signature in a separate
 * activity, whose result comes back through onActivityResult, or submits straight away.
 * submitPayment saves a payment header with the invoice details serialized as JSON, updates the
 * invoices, sends the payments, adds the amount to the daily summary, and returns the batch id to
 * the caller. selectedPayment and signatureData are the state shared between these steps.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OpenReceivableDb;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.SegmentedRadioGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PayInvoiceSummary extends TrackedActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String LOG_TAG = "PayInvoiceSummary";
	/**
	 * Request code that onActivityResult uses to recognise the return from the signature screen.
	 */
	private static final int SIGNATURE_CAPTURE = 3;
	
	private OpenReceivableDb openReceivableDb;
	private AccountDb mDb;
	private MyPreferences myPreferences;
	private Account account;
	
	/**
	 * Stays empty unless a signature is captured; submitPayment sends it trimmed either way.
	 */
	private String signatureData = "";
	/**
	 * Replaced in displayPaymentInfo by the total from openReceivableDb, and sent as text in the
	 * Payment.
	 */
	private String paymentAmount = "0.00";
	private RadioButton offlineRadioButton;
	
	private PaymentHeaderDb paymentHeaderDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private SegmentedRadioGroup paymentSegment;
	
	private RelativeLayout creditCardLayout;
	private RelativeLayout checkLayout;
	private TextView checkNumberText;
	private RelativeLayout cashLayout;
	private RelativeLayout onAccountLayout;
	
	private Spinner cardTypeSpinner;
	private EditText cardNumber;
	private Spinner expireMonth;
	private Spinner expireYear;
	private EditText cvv2;
	private EditText checkNumber;
	

	private String serviceUrl = "";
	private String sessionId = "";
	/**
	 * Set by viewSetup and onCheckedChanged to one of "Cash", "Check", "Credit Card", "On Account"
	 * or "Offline"; validation, the signature decision and the daily totals all branch on this
	 * value.
	 */
	private String selectedPayment="";
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
	    		S2kUtility.showAsPopup(this, Gravity.RIGHT);
	    
	    setContentView(R.layout.open_invoice_summary);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setTitle(R.string.open_invoice_summary_title);
			
		// The order matters: getPreferences reads the account through mDb, displayBillto needs
		// that account, and displayPaymentInfo uses the paymentSegment found in viewSetup.
		this.openDatabases();
		getPreferences(this);
		this.viewSetup();
		this.displayBillto();
		this.displayPaymentInfo();
	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.open_invoice_summary, menu);
	        return true;
	 }

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 	boolean result = false;
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int id = item.getItemId();
		 	switch(id){
		 	case R.id.submitPayment:
		 		// Check and Offline both use the checkNumber field, as a check number or a
		 		// reference number, so that field is required before confirming.
		 		if(selectedPayment.trim().equalsIgnoreCase("Check") || selectedPayment.trim().equalsIgnoreCase("Offline"))
		 		{
		 			if(checkNumber.getText().toString().trim().equals(""))
		 			{	 				
		 				if(selectedPayment.trim().equalsIgnoreCase("Check"))
		 					builder.setMessage("Check number is required").setPositiveButton("OK", null);
		 				else
		 					builder.setMessage("Reference number is required").setPositiveButton("OK", null);
		 				AlertDialog alFacility = builder.create();
		 				alFacility.show();			 				
		 				checkNumber.requestFocus();
		 			}
		 			else
		 			{
		 				paymentConfirmMessage();
		 		 		// Returning true only when the confirmation dialog opens; a failed check
		 		 		// returns false.
		 		 		result = true;
		 			}
		 		}
		 		else if(selectedPayment.trim().equalsIgnoreCase(""))
		 		{
		 			builder.setMessage("Please select a payment type.")
		 			.setPositiveButton("OK", null);
					AlertDialog alPayment = builder.create();
					alPayment.show();			
		 		}
		 		else
		 		{
		 			paymentConfirmMessage();
		 			result = true;
		 		}
		 			
		 		
		 		break;
		 	case android.R.id.home:
		 		finish();
		 		result = true;
		 		break;
		 	default:
		 		result = super.onOptionsItemSelected(item);
		 		break;
		 	}
		 	return result;
	 }
	 
	 public void checkButtonClick(View v) {
		}
	 
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch(requestCode)
			{
			case SIGNATURE_CAPTURE:
				// A cancelled signature leaves the payment unsubmitted and the screen open, so the
				// user can try again.
				if(resultCode == RESULT_OK)
				{
					// The signature has to be stored before submitPayment reads it into the
					// Payment.
					this.signatureData = data.getExtras().getString("signatureData");	
					this.submitPayment();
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
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		openReceivableDb = new OpenReceivableDb(getBaseContext());
		openReceivableDb.open();
		
		paymentHeaderDb = new PaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();
		
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}
	
	private void closeDatabases() {
		mDb.close();
		openReceivableDb.close();
		paymentHeaderDb.close();
		dailyOrderSummaryDb.close();
	}
	
	private void getPreferences(Context ctx){
		myPreferences = new MyPreferences(ctx);
		// The service URL and session id are kept here for sendPaymentsNow after submission.
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		this.account = S2kUtility.getAccount(ctx, mDb);
	}
	
	private void displayBillto() {
		TextView bid = (TextView) findViewById(R.id.account);
		TextView bname = (TextView) findViewById(R.id.bname);
		TextView baddr1 = (TextView) findViewById(R.id.baddr1);
		TextView baddr2 = (TextView) findViewById(R.id.baddr2);
		TextView baddr3 = (TextView) findViewById(R.id.baddr3);
		TextView bcity = (TextView) findViewById(R.id.bcity);
		TextView bstate = (TextView) findViewById(R.id.bstate);
		TextView bzip = (TextView) findViewById(R.id.bzip);
		TextView bcountry = (TextView) findViewById(R.id.bcountry);
		
		bid.setText(account.getCustomer());
		bname.setText(account.getCname());
		baddr1.setText(account.getCaddress1());
		baddr2.setText(account.getCaddress2());
		baddr3.setText(account.getCaddress3());
		bcity.setText(account.getCcity());
		bstate.setText(account.getCstate());
		bzip.setText(account.getCzip());
		bcountry.setText(account.getCcountry());	
	}
	
	private void viewSetup()
	{
		this.paymentSegment = (SegmentedRadioGroup)findViewById(R.id.paymentSegment);
		this.creditCardLayout = (RelativeLayout)findViewById(R.id.creditCardView);
		this.checkLayout = (RelativeLayout)findViewById(R.id.checkView);
		this.cashLayout = (RelativeLayout)findViewById(R.id.cashView);
		this.onAccountLayout = (RelativeLayout)findViewById(R.id.onAccountView);
		
		cardTypeSpinner = (Spinner)findViewById(R.id.cardType);
		cardNumber = (EditText)findViewById(R.id.cardNumber);
		expireMonth = (Spinner)findViewById(R.id.expiryMonth);
		expireYear = (Spinner)findViewById(R.id.expiryYear);
		cvv2 = (EditText)findViewById(R.id.securityCode);
		checkNumber = (EditText)findViewById(R.id.checkNumber);		
		checkNumberText = (TextView)findViewById(R.id.checkNumberTextView);
		
		((RadioButton)this.findViewById(R.id.Cash)).setChecked(true);
		// The change listener is registered only at the end of displayPaymentInfo, so checking
		// Cash here does not call onCheckedChanged; the type and panel are set by hand instead.
		this.selectedPayment = "Cash";
		hidePaymentLayout(this.cashLayout);
	}
	
	private void displayPaymentInfo(){
		// The total comes back as a string, which is shown as it is and sent unchanged in the
		// Payment.
		this.paymentAmount = this.openReceivableDb.getPaymentTotal(this.account);
		TextView paymentTotal = (TextView) findViewById(R.id.paymentTotal);
		paymentTotal.setText(this.paymentAmount);
		
		// The on-account and credit card options are always hidden
		boolean onAccountShow = true;
		boolean allowCreditCard = true;
		// The offline option follows the OfflinePayment resource, compared with "True" in any
		// letter case.
		boolean offlineEnable = getResources().getString(R.string.OfflinePayment).equalsIgnoreCase("True");
		
		
		if(onAccountShow)
			paymentSegment.findViewById(R.id.onAccount).setVisibility(View.GONE);
	
		if(allowCreditCard)
			paymentSegment.findViewById(R.id.CreditCard).setVisibility(View.GONE);
		


		if(!offlineEnable)
		{	
			offlineRadioButton = (RadioButton)findViewById(R.id.offlinePayment);
			// INVISIBLE keeps the button's space in the segmented group, unlike the GONE used
			// above.
			offlineRadioButton.setVisibility(View.INVISIBLE);
		}
		// Registered last, after the default selection and visibility changes, so those setup
		// steps do not trigger it.
		this.paymentSegment.setOnCheckedChangeListener(this);
	}

	private void paymentConfirmMessage()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Payment will be submitted for processing. Please confirm?")
		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {				
    		public void onClick(DialogInterface dialog, int id) {
    			// A signature is taken for every Credit Card payment, and for the other types only
    			// when the preference asks for one; its result path leads to submitPayment as
    			// well.
    			if(selectedPayment.equals("Credit Card") || myPreferences.isAskCRSignature())
				{
	    			Intent signature = new Intent();
	    			// The signature screen is found by class name inside this app's own package.
	    			signature.setComponent(new ComponentName(getPackageName(),getPackageName()+".SignatureCapture"));
	    			startActivityForResult(signature, SIGNATURE_CAPTURE);
				}
				else
				{
					submitPayment();
				}						
					
    				
    		}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {    				
    		public void onClick(DialogInterface dialog, int id) {
    		}
		});
    	AlertDialog alFacility = builder.create();
		alFacility.show();
	}
		
	
	private void submitPayment()
	{
		Payment payment = new Payment();
		payment.setCompany(account.getCompany());
		payment.setCustomer(account.getCustomer());
		payment.setUserId(myPreferences.getUserId());
		payment.setPaymentTotal(this.paymentAmount);
		payment.setSignature(this.signatureData.trim());		
		payment.setPaymentType(selectedPayment);
		payment.setCheckNumber(this.checkNumber.getText().toString().trim());
		
		Gson gson = new Gson();
		// The same list is serialized into the payment and then passed to updateInvoices, so both
		// use one snapshot of the details.
		ArrayList<OpenAR> openARList = openReceivableDb.getDetails(account);
		String detailInformation = gson.toJson(openARList);
	  	Log.v(LOG_TAG, detailInformation);
		payment.setDetailInformation(detailInformation.trim());
		
		// The header is saved first, because its batch id is needed for the receipt data returned
		// below.
		String batchId = paymentHeaderDb.submitPayment(payment);
		openReceivableDb.updateInvoices(openARList);
		
		// Sends the stored payments right after saving, using the URL and session read in
		// getPreferences.
		S2kUtility.sendPaymentsNow(PayInvoiceSummary.this, serviceUrl, sessionId);
		
		this.updateDailySalesSummary(payment);
		
		Bundle mBundle = new Bundle();
		mBundle.putString("statusCode", "PaymentComplete");
		mBundle.putString("jobType", "paymentReceipt");
		mBundle.putString("company", payment.getCompany());
		mBundle.putString("customerId", payment.getCustomer());
		// The caller receives the status, a receipt job type, and the company, customer and batch
		// id that identify the saved payment.
		mBundle.putString("batchId", batchId);
		
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {		
		// Each branch sets selectedPayment before calling hidePaymentLayout, because the check
		// panel's label and length limit depend on it.
		if(checkedId==R.id.Cash)
		{			
			selectedPayment = "Cash";
			this.resetRequirement();
			hidePaymentLayout(this.cashLayout);
		}
		else if(checkedId==R.id.Check)
		{	
			selectedPayment = "Check";
			this.resetRequirement();
			checkNumber.requestFocus();
			hidePaymentLayout(this.checkLayout);			
		}
		else if(checkedId==R.id.CreditCard)
		{
			selectedPayment = "Credit Card";
			this.resetRequirement();
			cardNumber.requestFocus();
			hidePaymentLayout(this.creditCardLayout);			
		}
		else if(checkedId==R.id.onAccount)
		{
			// On Account only shows its panel; no field on it is cleared or focused beyond the
			// shared reset.
			Log.v("PayInvoiceSummary", "on account no mcr");
			selectedPayment = "On Account";			
			this.resetRequirement();
			hidePaymentLayout(this.onAccountLayout);		
		}
		else if(checkedId==R.id.offlinePayment)
		{
			selectedPayment = "Offline";
			this.resetRequirement();
			checkNumber.requestFocus();
			hidePaymentLayout(this.checkLayout);
		}
	}
	/**
	 * Clears every card and check input and moves the spinners to their first entry, so values
	 * typed for one payment type do not carry over to another.
	 */
	private void resetRequirement()
	{
		cardNumber.setText("");		
		checkNumber.setText("");
		cvv2.setText("");	
		cardTypeSpinner.setSelection(0);
		expireMonth.setSelection(0);
		expireYear.setSelection(0);
	}
	
	/**
	 * Shows the given panel and hides the other three; passing the cash panel hides all four,
	 * because Cash needs no input.
	 */
	private void hidePaymentLayout(RelativeLayout layout)
	{
		
		if(layout.equals(this.cashLayout))
		{			
			this.cashLayout.setVisibility(View.INVISIBLE);
			this.checkLayout.setVisibility(View.INVISIBLE);
			this.creditCardLayout.setVisibility(View.INVISIBLE);
			this.onAccountLayout.setVisibility(View.INVISIBLE);
		}
		else if(layout.equals(this.checkLayout))
		{			
			this.checkLayout.setVisibility(View.VISIBLE);
			this.cashLayout.setVisibility(View.INVISIBLE);
			this.creditCardLayout.setVisibility(View.INVISIBLE);
			this.onAccountLayout.setVisibility(View.INVISIBLE);
			
			if(selectedPayment.trim().equalsIgnoreCase("Offline"))
			{
				// Offline references may be up to 20 characters, while check numbers are limited
				// to 10; setFilters replaces any filters set before.
				InputFilter EDITTEXT_FILTER = new InputFilter.LengthFilter(20);
				checkNumber.setFilters(new InputFilter[] { EDITTEXT_FILTER });
				checkNumberText.setText("Reference No");
			}
			else
			{
				InputFilter EDITTEXT_FILTER = new InputFilter.LengthFilter(10);
				checkNumber.setFilters(new InputFilter[] { EDITTEXT_FILTER });
				checkNumberText.setText("Check Number");
			}
			
		}
		else if(layout.equals(this.creditCardLayout))
		{			
			this.creditCardLayout.setVisibility(View.VISIBLE);
			this.cashLayout.setVisibility(View.INVISIBLE);
			this.checkLayout.setVisibility(View.INVISIBLE);
			this.onAccountLayout.setVisibility(View.INVISIBLE);
		}
		else if(layout.equals(this.onAccountLayout))
		{			
			this.onAccountLayout.setVisibility(View.VISIBLE);
			this.cashLayout.setVisibility(View.INVISIBLE);
			this.checkLayout.setVisibility(View.INVISIBLE);
			this.creditCardLayout.setVisibility(View.INVISIBLE);
		}
	
	}
	
	/**
	 * Records this payment's total under today's date and its type. "On Account" matches no
	 * branch, so no amount is set for it, though the summary is still updated.
	 */
	private void updateDailySalesSummary(Payment payment){
		String date = this.getCurrentDate("yyyyMMdd");
		DailyOrderSummary dailySummary = new DailyOrderSummary();
		dailySummary.setDate(date);
		dailySummary.setPaymentType(payment.getPaymentType());
		if(dailySummary.getPaymentType().equalsIgnoreCase("Cash"))
		{
			// The payment total is stored as text and is turned into a Double here, for example
			// "125.50" gives 125.5.
			dailySummary.setOrderCashTotal(Double.valueOf(payment.getPaymentTotal()));
		}
		else if(dailySummary.getPaymentType().equalsIgnoreCase("Check")){
			dailySummary.setOrderCheckTotal(Double.valueOf(payment.getPaymentTotal()));
		}		
		else if(dailySummary.getPaymentType().equalsIgnoreCase("Offline")){
			dailySummary.setOrderOfflinePaymentTotal(Double.valueOf(payment.getPaymentTotal()));
		}
		else if(dailySummary.getPaymentType().equalsIgnoreCase("Credit Card")){
			dailySummary.setOrderCreditTotal(Double.valueOf(payment.getPaymentTotal()));
		}
		dailyOrderSummaryDb.updateOrderSummary(dailySummary);			
	}
	

	private String getCurrentDate(String format) {
		 // Locale.US keeps the digits of the yyyyMMdd key the same whatever the device language;
		 // the time comes from the device clock and default time zone.
		 DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		 String todaysDate =  dateFormat.format(System.currentTimeMillis());
		return todaysDate;
	}	
}
