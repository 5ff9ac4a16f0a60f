/*
 * Shows an item's image, item number and two description lines in a popup anchored bottom-right,
 * using the URL and texts passed as extras. The image is loaded with Universal Image Loader into a
 * ZoomableImageView, and the action bar's up button closes the screen.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.talrorel.mobile.util.S2kUtility;

public class ItemImage extends Activity {

	private String imageURL;
	private String itemNo;
	private String desc1;
	private String desc2;
	private ZoomableImageView itemImageView;
	private TextView itemNumberTextView;
	private TextView desc1TextView, desc2TextView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        S2kUtility.showAsPopup(this,Gravity.BOTTOM | Gravity.RIGHT);
        
        setContentView(R.layout.item_image);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b =getIntent().getExtras();
        imageURL = b.getString("url");
        itemNo  = b.getString("itemNumber");
        desc1 = b.getString("desc1");
        desc2 = b.getString("desc2");
        
        viewSetup();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean handled = true;
	    switch (item.getItemId()) {
	        case R.id.action_settings:
	            break;
	        case android.R.id.home:
	            finish();
	            break;
	        default:
	        	// Settings is consumed with no action, and any other item goes to the default
	        	// handling.
	        	handled = super.onOptionsItemSelected(item); 
	    }
	    return handled;
	}
	private void viewSetup(){
		itemImageView = (ZoomableImageView)findViewById(R.id.imageView);
		itemNumberTextView = (TextView)findViewById(R.id.itemNo);
		desc1TextView = (TextView)findViewById(R.id.desc1);
		desc2TextView = (TextView)findViewById(R.id.desc2);
		itemNumberTextView.setText(itemNo);
		desc1TextView.setText(desc1);
		desc2TextView.setText(desc2);
		
		ImageLoader.getInstance().displayImage(imageURL, itemImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// With no bitmap, this listener leaves the view untouched.
				if (loadedImage == null) {
					return;
				}
				// Set the Drawable displayed
				Bitmap b = Bitmap.createScaledBitmap(loadedImage, 600, 600, true);
				itemImageView.setImageBitmap(b);
			}
		});
	}

}
