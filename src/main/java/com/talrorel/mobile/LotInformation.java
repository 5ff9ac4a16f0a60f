/*
 * Shows a list of inventory lots that arrive as a JSON string in the "lotInfo" extra. onCreate
 * reads the extras, then displayLotList parses the JSON with Gson into InventoryLots objects and
 * binds them to a ListView through MyArrayAdapter. The boolean "orderInquiryDetail" extra picks
 * the row layout mode for the whole screen: available quantity with expiry date, or committed
 * quantity with the expiry fields hidden.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobile.objects.InventoryLots;
import com.talrorel.mobile.util.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LotInformation extends Activity {
	private String lotInfoString;
	private ListView lotList;
	private ArrayList<InventoryLots> displaylist;
	private MyArrayAdapter lotAdapter;
	/**
	 * Set once in onCreate from the "orderInquiryDetail" extra, false when the extra is absent,
	 * and read by every getView call.
	 */
	private boolean fromOrderInquiryDetail;
	
	
	 /**
	  * Formats quantities with exactly two decimals, e.g. 3 becomes "3.00" and 12.5 becomes
	  * "12.50".
	  */
	 private DecimalFormat df = new DecimalFormat("0.00");
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        S2kUtility.showHalfPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
        setContentView(R.layout.lot_information);
        
        Bundle bundle = getIntent().getExtras();
		lotInfoString = bundle.getString("lotInfo");
		fromOrderInquiryDetail = bundle.getBoolean("orderInquiryDetail", false);
		
		displayLotList();
	}
	private void displayLotList() {
		lotList = (ListView) findViewById(R.id.lotInfoList);
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type so Gson builds
		// InventoryLots objects rather than generic maps; the resulting list is shared with the
		// adapter.
		displaylist = gson.fromJson(lotInfoString,new TypeToken<List<InventoryLots>>(){}.getType());
		
		lotAdapter = new MyArrayAdapter(this, R.layout.lot_information_row, displaylist);
		lotList.setAdapter(lotAdapter);
	}
	
	
	
	public class MyArrayAdapter extends ArrayAdapter<InventoryLots> {
        /**
         * Holds the same list instance handed to the superclass, so data.get(position) matches the
         * items the ListView counts.
         */
        private ArrayList<InventoryLots> data;
        public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<InventoryLots> objects) {
            super(context, textViewResourceId, objects);
            this.data = objects;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Inflates a new row only when the ListView has no recycled row to offer.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.lot_information_row, parent, false);
            }

            if (row != null) {
                TextView lot = (TextView) row.findViewById(R.id.lot);
                TextView lotDesc = (TextView) row.findViewById(R.id.lotDesc);
                TextView qty = (TextView) row.findViewById(R.id.qty);
                TextView expDate = (TextView) row.findViewById(R.id.exp);
                TextView expDateText = (TextView) row.findViewById(R.id.expText);

                InventoryLots inventoryLots = data.get(position);
                
                lot.setText(inventoryLots.getLot());
                lotDesc.setText(inventoryLots.getDescription());
                // Order inquiry detail rows show committed quantity and hide both the expiry date
                // and its label; otherwise the converted expiry date and available quantity are
                // shown.
                if(!fromOrderInquiryDetail){
                	expDate.setText(S2kUtility.convertInvReceiptDate(inventoryLots.getExpDate()));
                    qty.setText(df.format(inventoryLots.getAvailQty()));
                }else{
                	expDate.setVisibility(View.INVISIBLE);
                    expDateText.setVisibility(View.INVISIBLE);
                    qty.setText(df.format(inventoryLots.getCommittedQty()));
                }
            }
                     
            // Even positions (0, 2, 4…) get a light blue-grey background and odd positions white;
            // the color is set on every call because a recycled row keeps its old background.
            if(position%2 == 0)
                row.setBackgroundColor(Color.rgb(247, 248, 253));
            else
                row.setBackgroundColor(Color.rgb(255,255,255));
         
            return row;
        }   
   
    }
	
}
