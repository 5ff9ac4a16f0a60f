/*
 * Takes a gift card number and tender amount and records a gift card payment as a Deposit for the
 * current account, adding the same amount to the daily order summary. A positive amount is first
 * checked with the server. A giftCardAuthorization intent starts the MyWebService component, and
 * the reply comes back as a broadcast to the inner receiver. The receiver compares the card amount
 * the server reports with what has already been paid on that card locally. A negative amount is
 * checked only against the local paid total. The three databases and the receiver live from
 * onCreate to onDestroy.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardPayment extends Activity implements TextWatcher, View.OnKeyListener{

	private AccountDb accountDb;
	private DepositDb depositDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private TextView balanceDue;
	private double balance;
	private EditText tenderAmt;
	private EditText giftCardNumber;
	private Account account;
	private Button doneBtn;
	private TextView validationMsg;
	private MyPreferences myPreferences;
	private MyRequestReceiver myWebRequestReceiver;
	private String serviceURL;
	private String sessionId;
	private TextView remainAmt, remainAmtText;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * This is the broadcast action the receiver listens for; onCreate reads it from a string
	 * resource.
	 */
	private String PROCESS_RESPONSE = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gift_card_payment);
        
        Bundle b = getIntent().getExtras();
        // The balance arrives as a string extra; in this activity it is only formatted for
        // display.
        balance = Double.parseDouble(b.getString("balance"));
        
        myPreferences = new MyPreferences(this);
        sessionId = myPreferences.getSessionId();
        serviceURL = myPreferences.getServiceUrl();
        
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myWebRequestReceiver = new MyRequestReceiver();
        // The receiver is registered here and unregistered in onDestroy, so responses are handled
        // only while this activity exists.
        S2kUtility.registerResponseReceiver(this, myWebRequestReceiver, filter);
  		viewSetup();
  		openDatabases();
        // Loading the account needs accountDb, so this comes after openDatabases.
        account = S2kUtility.getAccount(this,accountDb);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
		unregisterReceiver(myWebRequestReceiver);
	}
	private void viewSetup(){

		balanceDue = (TextView)findViewById(R.id.balanceDue);
		balanceDue.setText("$"+df.format(balance));
		tenderAmt = (EditText)findViewById(R.id.tenderAmt);
		giftCardNumber = (EditText)findViewById(R.id.giftCard);
		doneBtn = (Button)findViewById(R.id.submit);
		validationMsg = (TextView)findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);
		tenderAmt.addTextChangedListener(this);
		giftCardNumber.addTextChangedListener(this);
		
		remainAmtText = (TextView)findViewById(R.id.remainAmtText);
		remainAmt = (TextView)findViewById(R.id.remainAmt);
		remainAmt.setVisibility(View.INVISIBLE);
		remainAmtText.setVisibility(View.INVISIBLE);
		
		giftCardNumber.setOnKeyListener(this);
	}
	private void openDatabases(){
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}
	private void closeDatabases(){
		accountDb.close();
		depositDb.close();
		dailyOrderSummaryDb.close();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Any edit to either field hides the current validation message.
		validationMsg.setVisibility(View.INVISIBLE);
	}
	public void checkButtonOnClick(View view){
		int id = view.getId();
		switch(id){
		case R.id.submit:
			//validate
			if(tenderAmt.getText().toString().trim().isEmpty()){
				tenderAmt.requestFocus();
				validationMsg.setText("Tender amount is required");
				validationMsg.setVisibility(View.VISIBLE);
			}else if(giftCardNumber.getText().toString().trim().isEmpty()){
				giftCardNumber.requestFocus();
				validationMsg.setText("Gift card number is required");
				validationMsg.setVisibility(View.VISIBLE);
			}else{
				sendGiftCardAuthRequest();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
	private void sendGiftCardAuthRequest(){
		double actualTenderAmt;
		try {
			actualTenderAmt = Double.valueOf(tenderAmt.getText().toString().trim());
		} catch (NumberFormatException e) {
			tenderAmt.requestFocus();
			validationMsg.setText("Tender amount is invalid");
			validationMsg.setVisibility(View.VISIBLE);
			return;
		}
		// A zero amount returns with no message and no record.
		if(actualTenderAmt==0){
			return;
		}
		else if(actualTenderAmt<0){
			// Negative amounts skip the server: the amount already paid on this card locally must
			// cover them. With 30 paid, a tender of -20 leaves 10 and is recorded; a tender of -40
			// leaves -10 and shows the dialog.
			double paidAmt = depositDb.getGiftCardPaidAmount(account.getCompany(), account.getCustomer(), 
					account.getShipto(), giftCardNumber.getText().toString().trim());
			if(paidAmt+actualTenderAmt>=0){
				submitGiftCardPayment();
				finish();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Not enough balance")
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   //return back
				           }
				       });
				builder.create().show();
			}
			
		}else{
			// Positive amounts go to the server; the reply is handled later in MyRequestReceiver,
			// not here.
			Intent msgIntent = new Intent();
			msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MyWebService"));
			msgIntent.putExtra("requestType", "giftCardAuthorization");
			msgIntent.putExtra("requestURL", serviceURL);
			msgIntent.putExtra("sessionId", sessionId);
			msgIntent.putExtra("card", giftCardNumber.getText().toString().trim());
			startService(msgIntent);
		}
		
	}
	private class MyRequestReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String requestType = intent.getStringExtra("requestType");
    		String responseString = intent.getStringExtra("response");
    		AlertDialog.Builder builder = new AlertDialog.Builder(
    	            GiftCardPayment.this);
    		// Broadcasts of any other request type are ignored.
    		if(requestType.trim().equalsIgnoreCase("giftCardAuthorization")){
    			try {
					JSONObject responseObj = new JSONObject(responseString);
					boolean success = responseObj.getBoolean("success");
					if(success){
						double amount = responseObj.getDouble("Amount");
						double paidAmt = depositDb.getGiftCardPaidAmount(account.getCompany(), account.getCustomer(), 
								account.getShipto(), giftCardNumber.getText().toString().trim());
						// The remaining value is the server amount less what this app has recorded
						// against the card. With an amount of 50 and 20 paid, 30 remains: a tender
						// of 25 is accepted, and a tender of 40 is refused with $30.00 shown.
						double remainAmout = amount - paidAmt;
						// The tender is read from the field again when the response arrives, not
						// carried over from the request.
						double actualTenderAmt = Double.valueOf(tenderAmt.getText().toString().trim());
						if(remainAmout-actualTenderAmt>=0){
							submitGiftCardPayment();
							finish();
						}else{
							remainAmt.setText("$"+df.format(remainAmout));
							remainAmt.setVisibility(View.VISIBLE);
							remainAmtText.setVisibility(View.VISIBLE);
							
							builder.setMessage("Not enough balance")
						       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   //return back
						           }
						       });
							builder.create().show();
						}
					}else{
						//show remainAmt
						if(responseObj.has("Amount")){
							double amount = responseObj.getDouble("Amount");
							remainAmt.setText("$"+df.format(amount));
							remainAmt.setVisibility(View.VISIBLE);
							remainAmtText.setVisibility(View.VISIBLE);
						}
						
						builder.setMessage("Invalid gift card number")
						       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   //return back
						           }
						       });
						builder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					builder.setMessage("Unable to verify gift card")
					       .setPositiveButton("Ok", null);
					builder.create().show();
				}
    		}
	    }
	}
	/**
	 * Stores the tender as a deposit of type GiftCard, with the card number in the check-number
	 * field, then adds the same amount to today's summary. Negative amounts are stored as they
	 * are.
	 */
	private void submitGiftCardPayment(){
		Deposit deposit = new Deposit();
		deposit.setCompany(account.getCompany());
		deposit.setCustomer(account.getCustomer());
		deposit.setShipto(account.getShipto());
		deposit.setPaymentType("GiftCard");
		double actualTenderAmt = Double.valueOf(tenderAmt.getText().toString().trim());
		// The callers already reject zero; this check also keeps a zero deposit from being
		// written.
		if(actualTenderAmt==0){
			return;
		}
		
		deposit.setTenderAmt(actualTenderAmt);
		deposit.setCheckNumber(giftCardNumber.getText().toString().trim());
		depositDb.submitPayment(deposit);
		updateDailySalesSummary(actualTenderAmt);
		
	}
	private void updateDailySalesSummary(double amount) {
		// The date key comes from S2kUtility, and the summary passed to updateOrderSummary carries
		// only the payment type and this gift card total.
		String date = S2kUtility.generateDailySummaryDate();
		DailyOrderSummary dailySummary = new DailyOrderSummary();
		dailySummary.setDate(date);
		dailySummary.setPaymentType("GiftCard");
		dailySummary.setOrderGiftCardTotal(amount);					
		dailyOrderSummaryDb.updateOrderSummary(dailySummary);
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only a key-down Enter without Shift on the card field acts as a press of Done. Other
		// keys return false, so the field handles them normally.
		if((((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) && (!event.isShiftPressed())) {
			
			doneBtn.performClick();
			handled = true;
		}
		return handled;
	}

}
