/*
 * Lets the user edit their own settings. onCreate loads stored values from MyPreferences into
 * switches, a history-days field and a scan-mode radio group. The price-override and gross-profit
 * switches are hidden when the stored settings don't allow them, and the auto-print switch is
 * locked off when a resource flag forbids printing. Radio clicks keep the chosen scan mode in
 * scanProduct. Pressing the action bar Up button gathers every widget's state into a Preference,
 * saves it through MyPreferences and finishes the screen.
 */
package com.talrorel.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobile.objects.Preference;
import com.talrorel.mobile.util.MyPreferences;

public class UserPreferences extends TrackedActivity {

	private Switch priceOverride, displayGP, askSignature; 
	private Switch askCRSignature, groupItems, categoryDrill;
	private Switch autoPrintReceipt;
	private Switch scanAutoUpdate;
	private TextView priceOverrideText, displayGPText;
	private EditText historyDays;
	private MyPreferences myPreferences;
	/**
	 * Holds the scan mode as "Item", "UPC" or "Both". It is first set from the stored value in
	 * onCreate, changed by onRadioButtonClicked, and saved when Up is pressed.
	 */
	private String scanProduct;
	private RadioGroup radioGroup;
	/**
	 * Read once from a string resource in onCreate; when false, the auto-print switch is forced
	 * off and made unclickable.
	 */
	private boolean allowPrint;

	private static final String LOG_TAG = "UserPreferences";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_preferences);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.user_preferences_title);

		// The resource text is trimmed and compared ignoring case, so " TRUE " counts as true and
		// any other text counts as false.
		allowPrint=this.getResources().getString(R.string.allowPrint).trim().equalsIgnoreCase("True");
		
		priceOverrideText=(TextView) findViewById(R.id.priceOverrideText);
       	displayGPText=(TextView) findViewById(R.id.displayGPText);
		
		priceOverride=(Switch) findViewById(R.id.priceOverride);
		displayGP=(Switch) findViewById(R.id.displayGP);
		askSignature=(Switch) findViewById(R.id.askSignature);
		askCRSignature=(Switch) findViewById(R.id.askCRSignature);
		groupItems=(Switch) findViewById(R.id.groupItems);
		historyDays=(EditText) findViewById(R.id.historyDays);
		categoryDrill=(Switch) findViewById(R.id.drillCategory);
		scanAutoUpdate=(Switch) findViewById(R.id.scanAutoUpdate);
		autoPrintReceipt=(Switch) findViewById(R.id.askForReceipt);
		radioGroup=(RadioGroup) findViewById(R.id.productScan);

		myPreferences=new MyPreferences(this);
		
		historyDays.setText(String.valueOf(myPreferences.getDaysKeepHistory()));
		
		// When override is not allowed, both the label and the switch are hidden, yet the switch's
		// current state is still read and saved on Up.
		if (!myPreferences.isAllowPriceOverride()) {
			priceOverrideText.setVisibility(View.GONE);
			priceOverride.setVisibility(View.GONE);
		} else {
			priceOverride.setChecked(	myPreferences.isUserPriceOverride());
		}

		if (!myPreferences.isDisplayGrossProfit()) {
			displayGPText.setVisibility(View.GONE);
			displayGP.setVisibility(View.GONE);
		} else {
			displayGP.setChecked(myPreferences.isUserDisplayGP());	
		}
		
		askSignature.setChecked(myPreferences.isAskSignature());
		askCRSignature.setChecked(myPreferences.isAskCRSignature());
		groupItems.setChecked(myPreferences.isGroupItems());
		
		boolean drillDown=myPreferences.isDrillCategory();
		categoryDrill.setChecked(drillDown);
		
		// Matching ignores case; if the stored value is none of the three, no radio button is
		// checked and scanProduct keeps its initial value until one is clicked.
		if (myPreferences.getScanProduct().equalsIgnoreCase("Item")) {
			radioGroup.check(R.id.radio1);
			scanProduct="Item";
		}  else if (myPreferences.getScanProduct().equalsIgnoreCase("UPC")) {
			radioGroup.check(R.id.radio2);
			scanProduct="UPC";
		} else if (myPreferences.getScanProduct().equalsIgnoreCase("Both")) {
			radioGroup.check(R.id.radio3);
			scanProduct="Both";
		}
		
		scanAutoUpdate.setChecked(myPreferences.isScanAutoUpdate());
				
		// When printing is not allowed, the switch is unchecked and unclickable, so the saved
		// auto-print setting is false.
		if (allowPrint) {
			autoPrintReceipt.setChecked(myPreferences.isAutoPrintReceipt());
		} else {
			autoPrintReceipt.setChecked(false);
			autoPrintReceipt.setClickable(false);
			
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv=false;
        Intent intent= new Intent();
        
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
        	case android.R.id.home:
        		// An empty or whitespace-only history field saves 0 days; otherwise the field's
        		// text is parsed as an integer.
        		int daysToSave=0;
        		
        		if (!historyDays.getText().toString().trim().equals(""))
        			daysToSave=Integer.parseInt(historyDays.getText().toString());
        		
        		// Every widget's state, including hidden or unclickable switches, goes into one
        		// Preference that is written with a single setUserSetting call.
        		Preference preference= new Preference()	;
        		preference.setDaysKeepHistory(daysToSave);
        		preference.setUserPriceOverride(priceOverride.isChecked());
        		preference.setUserDisplayGP(displayGP.isChecked());
        		preference.setAskSignature(askSignature.isChecked());
        		preference.setAskCRSignature(askCRSignature.isChecked());
        		preference.setGroupItems(groupItems.isChecked());
        		preference.setDrillCategory(categoryDrill.isChecked());
         		preference.setScanProduct(scanProduct);
         		preference.setScanAutoUpdate(scanAutoUpdate.isChecked());
         		preference.setAutoPrintReceipt(autoPrintReceipt.isChecked());
         		
         		myPreferences.setUserSetting(preference);
        		
        		this.setResult(android.app.Activity.RESULT_OK, intent); 
        		this.setResult(android.app.Activity.RESULT_CANCELED, intent); 
        		finish();
	             rv=true;

            break;
        	default:
        		// Any other menu item is handed to the superclass, and its return value is passed
        		// back.
        		rv= super.onOptionsItemSelected(item);
        } 
        return rv;
    
    }
    
    /**
     * Only a button that is now checked changes scanProduct, so it follows the last checked
     * button; views with any other id leave it unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        if (view.getId()==R.id.radio1) {
            if (checked) scanProduct="Item";
        }
        else if (view.getId()==R.id.radio2) {
            if (checked) scanProduct="UPC" ;
        } else if (view.getId()==R.id.radio3) {
            if (checked) scanProduct="Both" ;
        }
    }

    /**
     * Only writes a verbose log entry before the normal teardown.
     */
    @Override
    protected void onDestroy() {
    	Log.v(LOG_TAG, "onDestory");
    
    	super.onDestroy();
    }

}
