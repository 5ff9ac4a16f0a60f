/*
 * Shows a list of deposit rows in one of two modes, chosen by the "infoType" extra. With no
 * infoType it takes company, customer, shipto and cartId from the extras, opens DepositDb, loads
 * the rows and closes the database in onDestroy. With "json" it parses an OrderInquiryInfo with
 * Gson and copies its deposit summary instead. Both modes feed the same adapter, which picks each
 * row's reference text by mode. Any other infoType value leaves the list without an adapter.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.objects.OrderInquiryInfo;
import com.talrorel.mobile.util.DepositDb;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DepositInformation extends Activity {
	private String company;
	private String customer;
	private String shipto;
	private String cartId;
	private ListView depositList;
	private DepositDb depositDb;
	private String infoType;
	private OrderInquiryInfo orderInquiryInfo;
	private ArrayList<Deposit> depositSummary;
	private String orderInquiryInfoStr;
	/**
	 * Always two decimals, e.g. 12.5 formats as "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deposit_information);
		
		Bundle bundle = getIntent().getExtras();
		infoType = bundle.getString("infoType");
		// A null infoType selects database mode; onDestroy uses the same test so it closes only
		// the database opened here.
		if ( infoType == null ) {
			company = bundle.getString("company", "");
			customer = bundle.getString("customer", "");
			shipto = bundle.getString("shipto", "");
			cartId = bundle.getString("cartId", "");
			viewSetup();
			openDatabases();
			displayDepositList();
		} else if ( infoType.trim().equals("json") ) {
			orderInquiryInfoStr = bundle.getString("orderInquiryInfoStr");  
			Gson gson = new Gson();
			// A null JSON string gives a null object, which getDepositSummary turns into an empty
			// list.
			orderInquiryInfo = gson.fromJson(orderInquiryInfoStr, OrderInquiryInfo.class);
			viewSetup();
			depositSummary = new ArrayList<Deposit>();
			depositSummary = getDepositSummary(orderInquiryInfo);
			MyArrayAdapter arrayAdapter = new MyArrayAdapter(this, R.layout.deposit_row, depositSummary);
			depositList.setAdapter(arrayAdapter);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( infoType == null ) closeDatabases();
	}
	
	private void viewSetup() {
		depositList = (ListView)findViewById(R.id.depositListView);
	}
	
	private void openDatabases() {
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();
	}

	private void closeDatabases() {
		depositDb.close();
	}

	private void displayDepositList() {
		ArrayList<Deposit> depositSummary = new ArrayList<Deposit>();
		depositSummary = depositDb.getDepositList(company, customer, shipto, cartId);
		MyArrayAdapter arrayAdapter = new MyArrayAdapter(this, R.layout.deposit_row, depositSummary);
		depositList.setAdapter(arrayAdapter);
	}
	
	/**
	 * Copies only the payment type, tender amount and card of each deposit; null info or a null
	 * summary gives an empty list.
	 */
	private ArrayList<Deposit> getDepositSummary(OrderInquiryInfo orderInquiryInfo) {
		ArrayList<Deposit> list = new ArrayList<Deposit>();
		Deposit deposit;
		if ( orderInquiryInfo == null || orderInquiryInfo.getDepositSummary() == null) {
			return list;
		} else {		
			ArrayList<Deposit> tmpList = orderInquiryInfo.getDepositSummary();
			for (Deposit d : tmpList) {
				deposit = new Deposit();
				deposit.setPaymentType(d.getPaymentType());
				deposit.setTenderAmt(d.getTenderAmt());
				deposit.setCard(d.getCard());
				list.add(deposit);
			}
			return list;
		}
	}
	

	public class MyArrayAdapter extends ArrayAdapter<Deposit> {
		/**
		 * Holds the list passed in so getView can look rows up by position.
		 */
		private ArrayList<Deposit> data;
		public MyArrayAdapter(Context context, int resource, ArrayList<Deposit> objects) {
			super(context, resource, objects);
			data = objects;
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			 View row = convertView;
			 // A new row is inflated only when no recycled view is supplied.
			 if (row == null) {
				 LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 row = inflater.inflate(R.layout.deposit_row, parent, false);
			 }
			 Deposit depositObj = (Deposit)data.get(position);
			 
			 if (row != null) {
				 TextView paymentType = (TextView)row.findViewById(R.id.paymentType);
				 String type = depositObj.getPaymentType();
				 paymentType.setText(type);
				 TextView amount = (TextView)row.findViewById(R.id.depositAmt);
				 // E.g. a tender of 40 shows as "$40.00".
				 amount.setText("$" + df.format(depositObj.getTenderAmt()));
				 TextView refNo = (TextView)row.findViewById(R.id.refNo);
				 // Color and typeface are reset on every call because a recycled row may still
				 // carry the bold brown style of a "Total" row.
				 paymentType.setTextColor(getResources().getColor(R.color.black));
				 paymentType.setTypeface(null, Typeface.NORMAL);
				 // In database mode, the reference column depends on the payment type, and the
				 // "Total" row is shown bold in brown. Unknown types show an empty reference
				 // text.
				 if ( infoType == null ) {
					 if ( type.equalsIgnoreCase("Check")) {
						 refNo.setText(depositObj.getCheckNumber());
					 } else if ( type.equalsIgnoreCase("Offline")) {
						 refNo.setText(depositObj.getCheckNumber());
					 } else if ( type.equalsIgnoreCase("Credit Card")) {
						 refNo.setText(depositObj.getLast4Digits());
					 } else if ( type.equalsIgnoreCase("Cash")) {
						 refNo.setText("");
					 } else if ( type.equalsIgnoreCase("Total")) {
						 refNo.setText("");
						 paymentType.setTextColor(getResources().getColor(R.color.saddleBrown));
						 paymentType.setTypeface(null, Typeface.BOLD);
					 } else {
						 refNo.setText("");
					 }
				 } else {
					 // In JSON mode every non-cash type shows the card value as its reference.
					 if ( type.equalsIgnoreCase("Cash") ) {
						 refNo.setText("");
					 } else {
						 refNo.setText(depositObj.getCard());
					 }
				 }
			}
			// Alternates a light tint on even rows with white on odd rows.
			if (position%2 == 0) 
				row.setBackgroundColor(Color.rgb(238,233,233));
			else 
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			return row;
		}		
	}
}
