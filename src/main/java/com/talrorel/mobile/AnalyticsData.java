/*
 * Lists analytics reports for the user to pick from. The list holds one entry, and tapping
 * position 0 opens the sales rep year-to-date sales inquiry with a slide transition.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class AnalyticsData extends Activity {
	private final static int YTD_SALESINQUIRY = 1;	
 	private ListView optionList;

    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.analytics_data);		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Analytics Data");
		
		displayOptionList();
	}			

	  /**
	   * The settings item is consumed without any action, home closes the screen, and every other
	   * item goes to the default handling.
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {
		    boolean results = true;
		    switch (item.getItemId()) {  	
		    case R.id.action_settings: 
		    	
		    	break;
		    case android.R.id.home:
		        	finish();
		    	break;             
		    default:
		    	results = super.onOptionsItemSelected(item);
		    }
		    return results;
		}
	  
	 private void displayOptionList() {
		optionList = (ListView) findViewById(R.id.analyticsList);		
		ArrayList<String> from = new ArrayList<String>();
		from.add("SalesRep YTD Sales Inquiry");
		// Each row is inflated from option_row, with the text placed in its selectOption view.
		final ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(this, R.layout.option_row, R.id.selectOption, from);
		optionList.setAdapter(optionAdapter);	
	
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions beyond 0 are ignored, so adding an entry to the list also needs a
				// branch here.
				if (position == 0){
					goToSalesRepYTDInquiry();
				}
			}
		});
	}

	 
	/**
	 * Starts the screen by a class name built from the package; this class never reads the request
	 * code back.
	 */
	private void goToSalesRepYTDInquiry() {
		Intent YTDSalesInquiry = new Intent();
		YTDSalesInquiry.setComponent(
				new ComponentName(getPackageName(), getPackageName() + ".SalesRepYTDSalesInquiry"));   
		startActivityForResult(YTDSalesInquiry, YTD_SALESINQUIRY);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}  	  
}
