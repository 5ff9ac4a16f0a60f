/*
 * Asks for an email address and sends a request to email the invoice for the order and back-order
 * numbers passed in the extras. The current account is loaded through AccountDb; its email
 * prefills the field, and it supplies the company, customer and ship-to. The request goes to the
 * OrderInquiryWebService component as an intent, along with the session id and service URL read
 * from preferences. When the switch is on, the address is also written to the local account record
 * and the request carries "Y" in updMail.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

public class EmailInvoice extends Activity  {
	private AccountDb myAccountDb;
	private EditText emailInput;
	private Switch updEmailSwitch;
	private TextView errMsgText;
	private String orderNo, backOrd;
	private String company, customerId, shipTo;
	private String serviceURL;
	private String sessionId;
	private Account myAccount;
	private MyPreferences myPreferences;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_invoice);
        Bundle b = getIntent().getExtras();
        orderNo = b.getString("order");
        backOrd = b.getString("backOrd");
        // The database must be open before setPreferences, which reads the account through it. The
        // account must be loaded before viewSetup reads its email.
        openDatabases();
        setPreferences(this);
        viewSetup();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		closeDatabases();
	}
	private void viewSetup(){
		emailInput = (EditText)findViewById(R.id.email);
		updEmailSwitch = (Switch)findViewById(R.id.updateSwitch);
		errMsgText = (TextView)findViewById(R.id.warningMsg);
		// The warning starts hidden and shows only when no network is available; submit repeats
		// the same check and shows it again.
		errMsgText.setVisibility(View.INVISIBLE);
		if(!S2kUtility.isNetworkAvailable(this)){
			errMsgText.setVisibility(View.VISIBLE);
		}
		if(!myAccount.getEmail().trim().isEmpty()){
			emailInput.setText(myAccount.getEmail());
		}
	}
	private void setPreferences(Context c){
		myPreferences = new MyPreferences(c);
		serviceURL = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		myAccount = S2kUtility.getAccount(this, myAccountDb);
		company = myAccount.getCompany();
		customerId = myAccount.getCustomer();
		shipTo = myAccount.getShipto();
	}
	private void openDatabases(){
		myAccountDb = new AccountDb(getBaseContext());
		myAccountDb.open();
	}
	private void closeDatabases(){
		if(myAccountDb!=null){
			myAccountDb.close();
		}
	}
	public void checkButtonClick(View view){
		int id = view.getId();
		switch(id){
			case R.id.submit:
				String updEmail;
				if(S2kUtility.isNetworkAvailable(this)){
					String emailId = emailInput.getText().toString().trim();
					if(updEmailSwitch.isChecked()){
						updEmail = "Y";
						myAccountDb.updateEmail(emailId, company,customerId,shipTo);
					}else{
						updEmail = "N";
					}
		   			// The activity finishes right after starting the service, so the result of the
		   			// request is never shown on this screen.
		   			sendEmailInvoiceWebRequest(emailId,updEmail);
		   			finish();
				}else{
					errMsgText.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}
	private void sendEmailInvoiceWebRequest(String emailId, String updEmail) {
		Intent msgIntent = new Intent();
        msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".OrderInquiryWebService"));
        msgIntent.putExtra("requestType", "sendS2kEmail");
  		msgIntent.putExtra("requestURL", serviceURL);
  		msgIntent.putExtra("sessionId", sessionId);
  		msgIntent.putExtra("company", company);
  		msgIntent.putExtra("customerId", customerId);
  		// The ship-to sent here is trimmed, while the local email update passes the stored value
  		// unchanged.
  		msgIntent.putExtra("shiptoId", myAccount.getShipto().trim());
  		msgIntent.putExtra("order", orderNo);
  		msgIntent.putExtra("backOrder", backOrd);
  		msgIntent.putExtra("updMail", updEmail);
  		msgIntent.putExtra("docType", "INV");
  		msgIntent.putExtra("emailId", emailId);
  		startService(msgIntent);
	}

}
