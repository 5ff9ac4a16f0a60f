/*
 * Shows a read-only list of order details handed over by the launching screen, and closes when the
 * close button is pressed. onCreate takes the list from the Intent and gives it to an inner
 * ArrayAdapter. For each position, the adapter fills a row layout with the item number and two
 * descriptions. Rows alternate between two background shades.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobile.objects.OrderDetail;

import java.util.ArrayList;

public class UnavailableItem extends Activity {
	   
    private ListView itemList; 
    private MyArrayAdapter arrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unavailable_item);
		
        // The list must be put into the launching Intent's extras as a parcelable array list under
        // the key "unavailableArray" before this activity starts.
        ArrayList<OrderDetail> unavailableItemList = this.getIntent().getExtras().getParcelableArrayList("unavailableArray"); 
		
		this.itemList = (ListView) findViewById(R.id.itemList); 
		this.arrayAdapter = new MyArrayAdapter(this,R.layout.unavailableitem_row, unavailableItemList);
		this.itemList.setAdapter(this.arrayAdapter);
		
	}
	
	/**
	 * Keeps its own reference to the list it passes to the superclass, so getView reads each row's
	 * OrderDetail by position.
	 */
	public class MyArrayAdapter extends ArrayAdapter<OrderDetail> {
		private ArrayList<OrderDetail> data;

		public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<OrderDetail> objects) {
			super(context, textViewResourceId, objects);
			this.data=objects; 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused when the ListView offers one, and a new row is inflated
			// only otherwise. Because of this, the texts and background are set again on every
			// call.
			View row = convertView; 

			if (row == null) 
			{ 
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				row = inflater.inflate(R.layout.unavailableitem_row, parent, false); 
			} 

			OrderDetail detailObject=data.get(position); 

			if (row != null)
			{ 
				TextView itemNumber = (TextView) row.findViewById(R.id.itemNumber);
				TextView desc1 = (TextView) row.findViewById(R.id.desc1); 
				TextView desc2 = (TextView) row.findViewById(R.id.desc2); 

				itemNumber.setText(detailObject.getItemNumber());
				desc1.setText(detailObject.getDesc1()); 
				desc2.setText(detailObject.getDesc2());

				
				// Even positions get light grey and odd positions get white, so position 0 is
				// grey, 1 is white and 2 is grey.
				if (position % 2 == 0) {
					row.setBackgroundColor(Color.rgb(238, 233, 233));
				} else {
					row.setBackgroundColor(Color.rgb(255, 255, 255));
				}
			}
			return row; 
		}	
	}

	/**
	 * Only the close button is handled; clicks from any other view id fall through the switch and
	 * do nothing.
	 */
	public void checkButtonClick(View v) { 
		switch (v.getId()) { 
		case R.id.closeBtn:
			finish();

			break;
		}
	}

}
