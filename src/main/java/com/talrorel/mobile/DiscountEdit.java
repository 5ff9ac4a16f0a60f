/*
 * Lets the user enter an override discount percentage for one account, identified by the company,
 * customer and ship-to extras, and stores it as a fraction in the account database. The database
 * is opened in onCreate and closed in onDestroy. After a save it clears the stored tax amount and
 * asks S2kUtility to refresh the account and summary data.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

public class DiscountEdit extends Activity {
	private AccountDb accountDb;
	private String company, customer, shipto;
	private TextView overrideDiscountPct;
	private MyPreferences myPreferences;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_edit);
        
        Bundle b = getIntent().getExtras();
        company = b.getString("company");
        customer = b.getString("customer");
        shipto = b.getString("shipto");
        
        myPreferences = new MyPreferences(this);
        openDatabases();
        viewSetup();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		closeDatabases();
	}
	private void viewSetup(){
		overrideDiscountPct = (TextView)findViewById(R.id.discountPctInput);
	}

	private void openDatabases(){
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
	}
	private void closeDatabases(){
		accountDb.close();
	}
	public void checkButtonOnClick(View view){
		int id = view.getId();
		switch(id){
			case R.id.submit:
				// With an empty field nothing is saved, but control still falls through to the
				// cancel case and the screen closes.
				if(!overrideDiscountPct.getText().toString().isEmpty()){
					// The percent becomes a fraction, so 15 becomes 0.15. An entry of 100 or more
					// gives 1 or more and returns early, which leaves the screen open.
					double discountPct = Double.valueOf(overrideDiscountPct.getText().toString())/100;
					if(discountPct>=1){
						return;
					}
					accountDb.updateDiscountPct(company, customer, shipto, discountPct);
					myPreferences.setTaxAmount("");
					S2kUtility.setAccount(this);
					S2kUtility.setSummaryInfo(this);
				}				
			case R.id.cancel:
				finish();
		}
		
	}
}
