/*
 * Shows one editable row per Inventory location, with a quantity field whose text is parsed back
 * into that item's order quantity. getView builds or reuses a row and fills it from the list.
 * MyTextWatcher writes each edit into the matching Inventory in the same list that the adapter
 * displays. The key listener asks SplitByLocation to submit when Enter is pressed in the row whose
 * location code matches lastLocationCode. That field is recorded only when getView binds the final
 * position.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobile.objects.Inventory;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyLocationAdapter extends ArrayAdapter<Inventory> { 

    /**
     * The same list object passed to super, so order quantities written here are the values the
     * adapter itself displays.
     */
    private ArrayList<Inventory> inventoryList;
    private Context mContext;
     
    private String lastLocationCode;
    /**
     * Keeps at most two decimals and drops trailing zeros: 3.0 formats as "3" and 1.456 as "1.46".
     */
    private DecimalFormat df  = new DecimalFormat("0.##");
    /**
     * View holder for the views we need access to
     */
    public static class ViewHolder {
    	public TextView locationName;
    	public TextView locationCode;
    	public TextView qty;
        public EditText splitQty;
        public TextView bracket1;
        public TextView bracket2;
    }
    
    public MyLocationAdapter(Context context, int viewResourceId, ArrayList<Inventory> locations) {
        super(context, viewResourceId, locations);
        this.inventoryList = locations;
        this.mContext = context;
        // Ties round upward in magnitude, so 0.125 formats as "0.13", not as the default half-even
        // "0.12".
        df.setRoundingMode(RoundingMode.HALF_UP);
    }    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Listeners are attached only when a row is inflated, so a recycled row keeps its watcher
        // and key listener.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)	   mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.location_row, null);

            holder = new ViewHolder();
            holder.locationName  = (TextView) v.findViewById(R.id.locName);
            holder.locationCode  = (TextView) v.findViewById(R.id.locCode);
            holder.qty  = (TextView) v.findViewById(R.id.qtyAvailable);
            holder.splitQty = (EditText) v.findViewById(R.id.updateQty);
            // The watcher holds the row view, not a position, and reads the holder from its tag on
            // every edit, so it follows whatever location the recycled row now shows.
            holder.splitQty.addTextChangedListener(new MyTextWatcher(v));
            holder.splitQty.setOnKeyListener(myListener);
            holder.bracket1 = (TextView) v.findViewById(R.id.textView3);
            holder.bracket2 = (TextView) v.findViewById(R.id.textView4);
            v.setTag(holder); 
        } else {
            holder = (ViewHolder) v.getTag();
        }   

        Inventory orderData = inventoryList.get(position);
        if (orderData != null) {
        	holder.locationName.setText(orderData.getLocationName());
        	// The location code must be set before splitQty's text, because setText fires the
        	// watcher, which looks up the Inventory by this code.
        	holder.locationCode.setText(orderData.getLocation());

            // This is set only when the last position is bound, so it holds the location of the
            // last row. The key listener treats that row as the last one.
            if(position == inventoryList.size() - 1)
                lastLocationCode = orderData.getLocation();
        	holder.qty.setText(df.format(orderData.getOnhand())); 
        	if(orderData.getOrderQty() > 0) {
        		// Zero or negative quantities show an empty field; the watcher then stores 0.0 for
        		// that location.
        		holder.splitQty.setText(df.format(orderData.getOrderQty()));
            	// Puts the cursor after the shown quantity so typing appends to it.
            	holder.splitQty.setSelection(holder.splitQty.getText().length());
            	
        	}else
            	holder.splitQty.setText("");
        }
        // The first row's quantity field takes focus each time position 0 is bound.
        if(position == 0)
           holder.splitQty.requestFocus();
      
        //set row colors
        if(position % 2 == 0)
        	v.setBackgroundColor(Color.rgb(238, 233, 233)); // GRAY
        else
        	v.setBackgroundColor(Color.rgb(255, 255, 255)); // WHITE
        
        // Both branches set colour and weight on all four views, because a recycled row may still
        // carry the other branch's styling.
        if(orderData.isDefaultLoc()){
        	 holder.locationName.setTextColor(getContext().getResources().getColor(R.color.blue));
             holder.locationCode.setTextColor(getContext().getResources().getColor(R.color.blue));
             holder.bracket1.setTextColor(getContext().getResources().getColor(R.color.blue));
             holder.bracket2.setTextColor(getContext().getResources().getColor(R.color.blue));
             holder.bracket1.setTypeface(null, Typeface.BOLD);
             holder.bracket2.setTypeface(null, Typeface.BOLD);
             holder.locationName.setTypeface(null, Typeface.BOLD);
             holder.locationCode.setTypeface(null, Typeface.BOLD);
             
        }
        else{
        	holder.locationName.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.locationCode.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.bracket1.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.bracket2.setTextColor(getContext().getResources().getColor(R.color.black));
            holder.bracket1.setTypeface(null, Typeface.NORMAL);
            holder.bracket2.setTypeface(null, Typeface.NORMAL);
        	holder.locationName.setTypeface(null, Typeface.NORMAL);
        	holder.locationCode.setTypeface(null, Typeface.NORMAL);
        }
        return v;
    }

    private View.OnKeyListener myListener= new View.OnKeyListener() {
    	  
	  @Override
	  public boolean onKey(View v, int keyCode, KeyEvent event) {
	    // Expects the EditText's direct parent to be the row view holding the ViewHolder tag.
	    ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
	      
	    // only the last location row submits the order
	    if(holder.locationCode.getText().toString().equals(lastLocationCode)){
	     // If the event is a key-down of the Enter button
	     if(( ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
	        )&& !event.isShiftPressed())
	     {
	    	 ((SplitByLocation) mContext).submitOrderConfirmMsg();
	      // Returning false leaves the key event unconsumed, so the EditText still receives it
	      // after the confirm message is requested.
	      return false;
	    }
	    }
	    return false;
	  }
	};
    
    /**
     * Each row view gets its own watcher instance, created once when the row is inflated.
     */
    private class MyTextWatcher implements TextWatcher {

		private View view;

		private MyTextWatcher(View view) {

			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {

			// Blank or unparsable text becomes 0.0, for example "abc" becomes 0.0, while " 2.5 "
			// becomes 2.5.
			String qtyString = s.toString().trim();
			double quantity;
			if(qtyString.equals(""))
				quantity = 0.0;
			else {
				try {
					quantity = Double.valueOf(qtyString);
				} catch (NumberFormatException e) {
					quantity = 0.0;
				}
			}
			
			ViewHolder holder = (ViewHolder) view.getTag();
			
			String locationCode = holder.locationCode.getText().toString().trim();
			
			Inventory inventory = new Inventory();
			int i = 0;
			
			// Linear search, matching location codes case-insensitively and stopping at the first
			// match.
			for(; i<inventoryList.size();i++){
				inventory = inventoryList.get(i);
				if(inventory.getLocation().equalsIgnoreCase(locationCode)){
					inventory.setOrderQty(quantity);
					break;
				}
			}
			
			// Writes back the element that was just updated in place at index i.
			inventoryList.set(i, inventory);
		}
	}
}
