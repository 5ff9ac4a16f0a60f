/*
 * Shows a year-by-month table of net sales for one sales rep chosen from a spinner. onCreate works
 * out pixel sizes, registers a broadcast receiver for service responses, lays out year column
 * headers and month row labels, and only then asks a background service for the data. When the
 * response broadcast arrives, every sales record is folded into the shared map under
 * company/rep/year/month keys plus a per-year Total key, and the rep list fills the spinner. Each
 * spinner selection rebuilds the data rows from that map, so the map must be filled before any
 * selection can show figures.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobile.objects.RepSalesData;
import com.talrorel.mobile.objects.SalesRep;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesRepYTDSalesInquiry extends Activity {
	public static final String LOG_TAG = "SalesRepYTDSales";
	private MyRequestReceiver receiver;
	/**
	 * Broadcast action name read from a string resource; the receiver only gets intents with this
	 * action in the default category.
	 */
	private String  PROCESS_RESPONSE = "";
	private MyPreferences myPre;
	/**
	 * Pixel sizes derived from dp values once in onCreate and reused for every cell built later.
	 */
	private int padding_40dp,padding_35dp,padding_125dp,padding_100dp,padding_60dp,padding_10dp;
	private float scale;
	private int yearsToDisplay,currentYear;
	private DecimalFormat df = new DecimalFormat("0.00");
	
	/**
	 * Data rows row1 to row13 in order, so index i-1 holds month i for i from 1 to 12 and index 12
	 * holds the yearly total; row0 is kept out because it carries the year headers.
	 */
	private ArrayList<TableRow> rowList = new ArrayList<TableRow>();
	private ArrayList<RepSalesData> salesDataList = new ArrayList<RepSalesData>();
	/**
	 * Fourteen row labels: a blank entry aligned with the year header row, the twelve months, then
	 * Total.
	 */
	private ArrayList<String> monthArray = new ArrayList<String>();
	
	/**
	 * Filled by mappingSalesData and read by paintingDataTable; keys look like
	 * company/rep/year/month or company/rep/year/Total, and entries are never removed.
	 */
	private HashMap<String, Double> map = new HashMap<String, Double>();
	
	private String sessionId,serviceURL;
	private TableRow row0,row1,row2,row3,row4,row5,row6,row7,row8,row9,row10,row11,row12,row13;
	private Spinner salesRepSpinner;
	private TableLayout monthTableLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_rep_ytdsales_inquiry);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Sales YTD Inquiry");

		myPre = new MyPreferences(SalesRepYTDSalesInquiry.this);
		serviceURL = myPre.getServiceUrl();
		sessionId = myPre.getSessionId();
		
		// Converts dp to pixels and rounds to the nearest pixel: at density 2.0, 40 * 2.0 + 0.5 =
		// 80.5, which the int cast truncates to 80.
		scale = this.getResources().getDisplayMetrics().density;
		padding_40dp = (int) (40 * scale + 0.5f);
		padding_35dp = (int) (35 * scale + 0.5f);
		padding_125dp = (int) (125 * scale + 0.5f);
		padding_100dp = (int) (100 * scale + 0.5f);
		padding_60dp = (int) (60 * scale + 0.5f);
		padding_10dp = (int) (10 * scale + 0.5f);
		
		// Number of year columns; the resource must hold a plain integer or parseInt throws
		// NumberFormatException.
		yearsToDisplay = Integer.parseInt(getResources().getString(R.string.YearToDisplay));
		
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		// Registered before the request is sent so the response broadcast cannot arrive before a
		// receiver exists.
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, receiver, filter); // register for BCAST messages

		// The year is needed by displayTableHeader, and viewSetup must run first because both
		// header methods use the views it looks up; the request goes last so every view exists
		// when the response comes back.
		currentYear = getCurrentYear();
		viewSetup();
		displayTableHeader();
		displayRowHeader();
		sendRepSalesRequest();
		
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// The receiver registered in onCreate is released here so it does not outlive the
		// activity.
		super.onDestroy();
		
		// unregister receivers
		unregisterReceiver(receiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		// Handle item selection
		switch (item.getItemId()) {
		// The settings item is consumed without any action.
		case R.id.action_settings:
			value = true;
			break;
		case android.R.id.home:
			finish();
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
		}
		return value;
	}
	
	private void viewSetup(){
		row0 = (TableRow) findViewById(R.id.tableRow0);
		row1 = (TableRow) findViewById(R.id.tableRow1);
		row2 = (TableRow) findViewById(R.id.tableRow2);
		row3 = (TableRow) findViewById(R.id.tableRow3);
		row4 = (TableRow) findViewById(R.id.tableRow4);
		row5 = (TableRow) findViewById(R.id.tableRow5);
		row6 = (TableRow) findViewById(R.id.tableRow6);
		row7 = (TableRow) findViewById(R.id.tableRow7);
		row8 = (TableRow) findViewById(R.id.tableRow8);
		row9 = (TableRow) findViewById(R.id.tableRow9);
		row10 = (TableRow) findViewById(R.id.tableRow10);
		row11 = (TableRow) findViewById(R.id.tableRow11);
		row12 = (TableRow) findViewById(R.id.tableRow12);
		row13 = (TableRow) findViewById(R.id.tableRow13);
		
		// Only the data rows are listed here, which lets paintingDataTable address month i as
		// rowList.get(i-1).
		rowList.add(row1);
		rowList.add(row2);
		rowList.add(row3);
		rowList.add(row4);
		rowList.add(row5);
		rowList.add(row6);
		rowList.add(row7);
		rowList.add(row8);
		rowList.add(row9);
		rowList.add(row10);
		rowList.add(row11);
		rowList.add(row12);
		rowList.add(row13);
		
		monthArray.add("");
		monthArray.add("Jan");
		monthArray.add("Feb");
		monthArray.add("Mar");
		monthArray.add("Apr");
		monthArray.add("May");
		monthArray.add("Jun");
		monthArray.add("Jul");
		monthArray.add("Aug");
		monthArray.add("Sep");
		monthArray.add("Oct");
		monthArray.add("Nov");
		monthArray.add("Dec");
		monthArray.add("Total");
		
		// Looked up here because displaySalesRepList and displayRowHeader use them later.
		salesRepSpinner = (Spinner) findViewById(R.id.salesRepSpinner);
		monthTableLayout = (TableLayout) findViewById(R.id.monthTable);
	}
	
	
	/**
	 * Adds one label row per monthArray entry to the separate month table, beside the data rows,
	 * all built with the same 35dp height so labels and figures stay aligned.
	 */
	private void displayRowHeader(){
		for(int i=0; i<monthArray.size(); i++){
			
			TableRow tr = new TableRow(this);
			android.widget.TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
		            TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(tableRowParams);
			
			TextView t = new TextView(this);
			t.setLayoutParams(new LayoutParams(padding_60dp, padding_35dp));
			t.setPadding(0, 0, padding_10dp, 0);
			// The two gravity flags occupy separate bits, so adding them works like a bitwise OR:
			// right-aligned and vertically centred.
			t.setGravity(Gravity.RIGHT+Gravity.CENTER_VERTICAL);
			t.setTextSize(20);
			t.setText(monthArray.get(i));
			t.setTypeface(null, Typeface.BOLD);
			
			tr.addView(t);
			// Odd indexes (Jan, Mar, May and so on) are shaded, matching the shading
			// paintingDataTable gives the data rows of the same months.
			if(i%2 == 1){
				tr.setBackgroundColor(Color.rgb(238, 233, 233));
			}
			monthTableLayout.addView(tr);
		}
	}
	
	/**
	 * Adds one bold header cell per displayed year to row0, newest year first.
	 */
	private void displayTableHeader(){
		for (int i = 0; i < yearsToDisplay; i++) {
			TextView t = new TextView(this);
			t.setLayoutParams(new LayoutParams(padding_125dp, padding_35dp));
			t.setGravity(Gravity.RIGHT);
			t.setTextSize(20);
			t.setTypeface(null, Typeface.BOLD);
			// With yearsToDisplay 3 and current year Y, the headers read Y, Y-1, Y-2;
			// paintingDataTable uses the same currentYear - j rule, so column j always shows year
			// currentYear - j.
			int displayYear = currentYear - i;
			t.setText(displayYear+"");			    
			row0.addView(t);
		}
	}
	
	/*
	 * Message passing 
	 * A request is sent via an intent
	 */
	private void sendRepSalesRequest() {
		// Starts the background service by explicit component name; the answer does not come back
		// here but through the broadcast handled by MyRequestReceiver.
		Log.v(LOG_TAG, "Start Rep Sales Request");
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".AnalyticsWebService"));
		msgIntent.putExtra("requestType", "getRepSales");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId",sessionId);
		Log.v(LOG_TAG, "serviceUrl "+ serviceURL);
		startService(msgIntent);
	}
	
	/*
	 * Broadcast receiver
	 * Response is receive via a broadcast receiver
	 */
	private class MyRequestReceiver extends BroadcastReceiver {
		/**
		 * Handles the service's broadcast: a login reply clears the stored session id and closes
		 * the screen, and a getRepSales reply with success true is parsed into rep and sales lists
		 * with Gson.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String responseString = intent.getStringExtra("response");
			// A login reply means the session is no longer accepted, so the saved session id is
			// blanked before the activity finishes.
			if (responseString.trim().equalsIgnoreCase("login")) {
				myPre.setSessionId("");
				finish();
			}

			if (requestType.trim().equalsIgnoreCase("getRepSales")) {
				Gson gson = new Gson();
				try {
					JSONObject responseObj = new JSONObject(responseString);
					boolean success = responseObj.getBoolean("success");
					// When success is false nothing is parsed and the table keeps its current
					// contents.
					if (success) {
						Type repListType = new TypeToken<ArrayList<SalesRep>>() {
						}.getType();
						ArrayList<SalesRep> repList = gson.fromJson(responseObj.getString("repList"), repListType);
						
						Type salesDataType = new TypeToken<ArrayList<RepSalesData>>() {
						}.getType();
						salesDataList = gson.fromJson(responseObj.getString("salesData"),salesDataType);
						// The map is filled before the spinner gets its adapter, so any selection
						// already finds the data.
						mappingSalesData(salesDataList);
						displaySalesRepList(repList);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the spinner and table remain as they were.
					e.printStackTrace();
				}
			}
		}
		
	}/* End of MyRequestReceiver */
	
	/**
	 * Fills the spinner with one label per rep and repaints the table on each selection; labels
	 * are built in list order, so spinner position p always refers to repList entry p.
	 */
	private void displaySalesRepList(ArrayList<SalesRep> repList) {
		/*
		 * Populate the spinner with all sales reps so one can be selected
		 * to view their data
		 */
		final ArrayList<SalesRep> displayRepList = repList;
		ArrayList<String> repNameList = new ArrayList<String>();
		for (SalesRep rep : repList) {
		    // Label example: rep number 12 named Smith gives "SalesRep #12 - Smith".
		    String repName ="SalesRep #"+rep.getSalesrep() + " - "+rep.getName();
		    repNameList.add(repName);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.category_spinner_item,
				repNameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		salesRepSpinner.setAdapter(adapter);
		salesRepSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A Spinner also reports its first selection after the adapter is set, so with a
				// non-empty list the first rep's figures appear without a tap.
				SalesRep selectedRep = displayRepList.get(position);
				paintingDataTable(map, selectedRep);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Example: two records for company C, rep 7, year Y with months 1 and 2 and amounts 100.0 and
	 * 50.0 store C/7/Y/1 = 100.0, C/7/Y/2 = 50.0 and C/7/Y/Total = 150.0.
	 */
	private void mappingSalesData(ArrayList<RepSalesData> salesDataList) {
		// Keys have the form company/salesRep/year/month
		for (RepSalesData iterateRep : salesDataList) {
			// Construct a key combined by company/salesRep/year/month and
			// detect whether there is the existing key data can be retrieved
			String key = iterateRep.getCompany() + "/" + iterateRep.getSalesrep() + "/" + iterateRep.getYear() + "/" + iterateRep.getMonth();
			Double value = iterateRep.getNetAmount();
			// put replaces any earlier value, so if two records share the same month key the cell
			// shows the later amount while the Total below adds both.
			map.put(key, value);

			// Construct a key combined by company/salesRep/year/total and  calculate the sum of each salesRep in each year then we can get total result
			String totalKey = iterateRep.getCompany() + "/" + iterateRep.getSalesrep() + "/" + iterateRep.getYear() + "/" + "Total";
			Double totalValue = map.get(totalKey);
			
			// The first record for a company/rep/year starts its total; later records add to it.
			if (totalValue != null) {
				totalValue += iterateRep.getNetAmount();
			} else {
				totalValue = iterateRep.getNetAmount();
			}
			map.put(totalKey, totalValue);
		}

	}
	
	/*
	 * Dynamically fill the rows of the table layout with the monthly and
	 * total sales of the selected sales rep for each displayed year
	 */
	private void paintingDataTable(HashMap<String, Double> map,SalesRep selectedRep) {
		// Rows are rebuilt from scratch on every selection: clearing each row first keeps a second
		// selection from appending another set of columns after the first.
		for (int i = 1; i < 14; i++) {
			// Remove all the cells of the row
			rowList.get(i-1).removeAllViews();
			for (int j = 0; j < yearsToDisplay; j++) {
				TextView t = new TextView(this);
				t.setLayoutParams(new LayoutParams(padding_125dp, padding_35dp));
				t.setGravity(Gravity.RIGHT+Gravity.CENTER_VERTICAL);
				t.setTextSize(18);
				t.setPadding(padding_10dp, 0, 0, 0);
				String cellKey = "";
				// i == 13 is the last data row and reads the yearly Total key; other rows use the
				// month number itself, so a record's month must render as the plain number 1 to 12
				// to be found.
				if (i == 13) {
					cellKey = selectedRep.getCompany() + "/" + selectedRep.getSalesrep() + "/" + (currentYear - j) + "/" + "Total";
				} else {
					cellKey = selectedRep.getCompany() + "/" + selectedRep.getSalesrep() + "/" + (currentYear - j) + "/" + i;
				}

				Double value = map.get(cellKey);
				// A month or year with no record shows 0.00 instead of being left blank.
				if (value == null) {
					t.setText("0.00");
				} else {
					t.setText(df.format(value)+"");
				}
				// set color for Data
				if (j % 2 == 0) {
					// Colours alternate by year column: even j (the current year, Y-2 and so on)
					// dark green, odd j saddle brown.
					t.setTextColor(getResources().getColor(R.color.darkGreen));
				} else {
					t.setTextColor(getResources().getColor(R.color.saddleBrown));
				}
				rowList.get(i-1).addView(t);
			}

			// rowList index 0 is January, so January, March and the other odd months get the same
			// shade as their labels in displayRowHeader.
			if ((i - 1) % 2 == 0) {
				rowList.get(i - 1).setBackgroundColor(Color.rgb(238, 233, 233));
			}
		}
	}
	
	/**
	 * Determine current year
	 * 
	 * @return The current year integer
	 */
	private int getCurrentYear() {
		// The US locale keeps the year in ASCII digits so parseInt can read it; the year follows
		// the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.US);
		String todaysDate = dateFormat.format(System.currentTimeMillis());
		int currentYear = Integer.parseInt(todaysDate);
		return currentYear;
	}
	
}
