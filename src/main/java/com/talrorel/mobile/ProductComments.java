/*
 * Edits the general and internal comments of one order line, passed in as the parcelable
 * "orderDetail" extra and shown as a half-screen popup. OK trims both fields into the object,
 * saves it through OrderDetailDb when it has a docid, and returns it to the caller. Cancel
 * finishes without setting a result. The database is opened in onCreate and closed in onDestroy.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.S2kUtility;

public class ProductComments extends Activity {
	private EditText generalNote;
	private EditText internalNote;
	private OrderDetailDb orderDetailDb;
	private OrderDetail orderDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		S2kUtility.showHalfPopup(this, Gravity.TOP | Gravity.RIGHT);
		
		setContentView(R.layout.product_comments);
		Bundle b = this.getIntent().getExtras();
		orderDetail = b.getParcelable("orderDetail");
		
		//open databases
		openDatabases();
		
		generalNote = (EditText) findViewById(R.id.generalNote);
		internalNote = (EditText) findViewById(R.id.internalNote);
		generalNote.setText(orderDetail.getGeneralComments());
		internalNote.setText(orderDetail.getInternalComments());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// close database
		closeDatabases();
	}
	
	private void openDatabases() {
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
	}
	
	private void closeDatabases() {
		orderDetailDb.close();
	}

	// called when a button is clicked
	public void checkButtonClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.cancel:
				// No setResult is called here, so the caller receives RESULT_CANCELED with no
				// data.
				finish();
				break;
			case R.id.ok:
				// setResult gets this Intent before its extras are added. The extras still reach
				// the caller because the same Intent object is delivered when finish runs.
				Intent intent = new Intent();
			    	// pass back to calling activity
				setResult(RESULT_OK, intent);
				
				//update values
				orderDetail.setInternalComments(internalNote.getText().toString().trim());
				// Both notes are trimmed before saving, so text that is only spaces is stored as
				// an empty comment.
				orderDetail.setGeneralComments(generalNote.getText().toString().trim());
				
				// update db
				if(!orderDetail.getDocid().isEmpty()) 
					orderDetailDb.updateProductComment(orderDetail);
				
				// send back object
				Bundle bundle = new Bundle();
				// The edited object is returned whether or not it was saved, so a line with an
				// empty docid carries its new comments back only in memory.
				bundle.putParcelable("orderDetail", orderDetail);
				intent.putExtras(bundle);
				// go back to calling activity
				finish();
				
				break;
		}
	}
}
