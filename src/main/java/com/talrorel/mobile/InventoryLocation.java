/*
 * Shows, in a half-screen popup, the stock locations for one item, parsed from a JSON string
 * passed as the inventoryData extra. When the response's success flag is true, Gson turns its
 * productInfo string into an ItemInfoAdditional, and that object's inventory list backs a custom
 * adapter. Each row shows the location code, the location name and the on-hand quantity.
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
import com.talrorel.mobile.objects.Inventory;
import com.talrorel.mobile.objects.ItemInfoAdditional;
import com.talrorel.mobile.util.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryLocation extends Activity{
	private ListView locationList;
	private MyArrayAdapter locationAdapter;
	private DecimalFormat df = new DecimalFormat("0.00");
	private String inventoryData;
	private ArrayList<Inventory> displaylist;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        S2kUtility.showHalfPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
        setContentView(R.layout.inventory_location);
        Bundle b = getIntent().getExtras();
        inventoryData = b.getString("inventoryData");
        displayInventoryLocationList();
	}
	private void displayInventoryLocationList(){
		locationList = (ListView)findViewById(R.id.locationList);
		Gson gson = new Gson();
		try {
			JSONObject responseObj = new JSONObject(inventoryData);
			boolean success =responseObj.getBoolean("success");
			// If success is false or the JSON cannot be parsed, no adapter is set and the list
			// stays empty.
			if(success){
				ItemInfoAdditional itemInfoAdditional = gson.fromJson(responseObj.getString("productInfo"), ItemInfoAdditional.class);
				//get inv list
				displaylist = itemInfoAdditional.getInventoryList();
				
				// Rows do not use the layout id given here: getView is overridden and inflates
				// inventory_loc_row itself.
				locationAdapter = new MyArrayAdapter(this,R.layout.location_row,displaylist);
				locationList.setAdapter(locationAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public class MyArrayAdapter extends ArrayAdapter<Inventory> {
	    private ArrayList<Inventory> data;
	    public MyArrayAdapter(Context context, int resource, ArrayList<Inventory> objects) {
	        super(context, resource, objects);
	        data = objects;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        // Check if an existing view is being reused, otherwise inflate the view
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(R.layout.inventory_loc_row, parent, false);
	        }
	        if(row!= null){
	        	// Lookup view for data population
	        	TextView location = (TextView) row.findViewById(R.id.loc);
	        	TextView locationDesc = (TextView) row.findViewById(R.id.locDesc);
	        	TextView availQty = (TextView) row.findViewById(R.id.qtyAvail);
	        	Inventory inv = data.get(position);
	        	location.setText(inv.getLocation());
	        	locationDesc.setText(inv.getLocationName());
	        	// On-hand is formatted with two decimals, so 12 shows as 12.00 and 3.456 as 3.46.
	        	availQty.setText(df.format(inv.getOnhand()));
	        }
	        /*********alternate color for table rows **********/
			if((position%2)==0){
				row.setBackgroundColor(Color.rgb(247,248,253));
			}else{
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}
	        // Return the completed view to render on screen
	        return row;
	    }
	}

}
