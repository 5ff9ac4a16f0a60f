/*
 * Shared base for screens that adds an options menu of navigation and account actions.
 * onCreateOptionsMenu builds the menu unless the app type is POS, hides the printer and analytics
 * entries according to string resources, and creates the preferences object. onOptionsItemSelected
 * then sends each menu id to one of four things: an activity launched by class name, a logout
 * confirmation dialog, a network-checked data sync, or a copy of the local database to external
 * storage. The preferences object is created only in onCreateOptionsMenu, so the logout handler
 * relies on the menu having been built first.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BaseActivity extends TrackedActivity {
    private static final String LOG_TAG="BaseActivity";
    
	/**
	 * Request codes passed to startActivityForResult, one per launched screen, so a returned
	 * result can be matched to the screen that produced it; each value is distinct.
	 */
	private static final int DATA_SYNC=1;
	private static final int USER_PREF=2;
	private static final int ABOUT_ME=3;
	private static final int ORDER_HISTORY=4;
	private static final int PAYMENT_HISTORY=5;
	private static final int BLUETOOTH_PRINTER=6;
	private static final int MESSAGE=7;
	private static final int SALES_SUMMARY=8;
	private static final int ANALYTICS_DATA=9;
	/**
	 * Set only in onCreateOptionsMenu when the app type is not POS; it stays null otherwise.
	 */
	private MyPreferences myPreferences;
	private boolean allowPrint; 
	private boolean allowAnalytics;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (!S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			getMenuInflater().inflate(R.menu.main, menu);
			
			// The flag strings are trimmed and compared case-insensitively, so " TRUE " enables
			// the entry and any value other than "true" in some casing hides it.
			String allow = getResources().getString(R.string.allowPrint);
			allow = allow.trim();
			allowPrint =  (allow.equalsIgnoreCase("True") ?  true : false);
			
			allow = getResources().getString(R.string.AllowAnalytics);
			allow = allow.trim();
			allowAnalytics =  (allow.equalsIgnoreCase("True") ?  true : false);
			
			if (!allowPrint) {
				MenuItem menuItem = menu.findItem(R.id.printerStatus);
				menuItem.setVisible(false);
			}
			
			if (!allowAnalytics) {
				MenuItem menuItem = menu.findItem(R.id.analyticsData);
				menuItem.setVisible(false);
			}
			
			myPreferences = new MyPreferences(this);
		}
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = true;
	    Intent intent=null;
	    Bundle bundle=null;
	    // One builder is made on every call, but only the logout and no-network branches use it.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    int id = item.getItemId();
	    if (id == R.id.userPrefs) {
	       	intent=new Intent();
	    	// Target activities are named by package name plus a class-name string rather than by
	    	// class reference, so a renamed activity class must also be renamed in these strings.
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".UserPreferences"));
	        startActivityForResult(intent, USER_PREF);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    } else if (id == R.id.aboutme) {
	       	intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".AboutMe"));
	        startActivityForResult(intent, ABOUT_ME);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    }  else if (id == R.id.orderHistory) {
	       	bundle=new Bundle();
	        // Order and payment history receive singleCustomer set to false; the other launches
	        // pass no extras.
	        bundle.putBoolean("singleCustomer", false);
			intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".OrderHistory"));
	    	intent.putExtras(bundle);
	        startActivityForResult(intent, ORDER_HISTORY);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    }  else if (id == R.id.paymentHistory) {
	       	bundle=new Bundle();
	        bundle.putBoolean("singleCustomer", false);
			intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".PayInvoicesHistory"));
	    	intent.putExtras(bundle);
	        startActivityForResult(intent, PAYMENT_HISTORY);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.salesSummary) {
	       	intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".SalesSummary"));
	        startActivityForResult(intent, SALES_SUMMARY);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    } else if (id == R.id.message) {
	       	intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".Message"));
	        startActivityForResult(intent, MESSAGE);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    } else if (id == R.id.printerStatus) {
			intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".ZebraPrinterSetup"));
	        startActivityForResult(intent, BLUETOOTH_PRINTER);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    }   else if (id == R.id.export) {
	        exportDatabse("S2kMobileDatabase");
	    }  else if (id == R.id.logout) {
	        // Logout is confirmed first: Yes marks the user logged out in preferences, records a
	        // ui_action/logout event with the user id through S2kUtility, and finishes this
	        // activity, while Cancel only dismisses the dialog.
	        builder.setMessage("Ready for logout, are you sure?")
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                   	myPreferences.setLoggedOut(true);
	                   	S2kUtility.logGoogleEvent(BaseActivity.this, "ui_action", "logout", myPreferences.getUserId(), null);
		                finish();
	                }
	            })
	            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                }
	            });
	        AlertDialog alertDialog = builder.create();
	        alertDialog.show();
	    } else if (id == R.id.syncData) {
    		// Check network connectivity first
			if (!S2kUtility.isNetworkAvailable(this)) {
        		builder.setMessage("You have no internet connectivity at this time, please try later!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
    			AlertDialog alertDialog = builder.create();
    			alertDialog.show();
    		} else {
    			startDataSync();
    		}
		} else if (id == R.id.analyticsData) {
	       	intent=new Intent();
	    	intent.setComponent(new ComponentName(getPackageName(), 
	       			getPackageName()+".AnalyticsData"));
	        startActivityForResult(intent, ANALYTICS_DATA);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    } else {
	        // Ids not handled here go to the superclass, and its return value is passed back.
	        retVal = super.onOptionsItemSelected(item);
	    }
	    return retVal;
	}
	
	/**
	 * Opens the DataSync screen with request code DATA_SYNC and the same slide transition as the
	 * other menu launches.
	 */
	private void startDataSync() {
       	Intent intent=new Intent();
    	intent.setComponent(new ComponentName(getPackageName(), 
       			getPackageName()+".DataSync"));
        startActivityForResult(intent, DATA_SYNC);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void exportDatabse(String databaseName) {
	    try {
	        // The copy runs only when the external storage directory is writable; otherwise the
	        // method does nothing.
	        File sd = Environment.getExternalStorageDirectory();

	        if (sd.canWrite()) {
	            File currentDB = getDatabasePath(databaseName);
	            String backupDBPath = "/S2kMobile/";
	            File backupDB = new File(sd, backupDBPath);
	            // mkdirs creates the S2kMobile folder if it is absent; Export.db inside it is
	            // overwritten on each export.
	            backupDB.mkdirs();
	            backupDBPath = "/S2kMobile/Export.db";
	            File exportDB = new File(sd, backupDBPath);
	            // If the named database file does not exist nothing is copied, but the completion
	            // message below is still logged.
	            if (currentDB.exists()) {
	                @SuppressWarnings("resource")
					FileChannel src = new FileInputStream(currentDB).getChannel();
	                @SuppressWarnings("resource")
					FileChannel dst = null;
	                try {
	                    dst = new FileOutputStream(exportDB).getChannel();
	                    // transferFrom copies src.size() bytes into the destination starting at
	                    // its position 0.
	                    dst.transferFrom(src, 0, src.size());
	                } finally {
	                    src.close();
	                    if (dst != null) {
	                        dst.close();
	                    }
	                }
	            }
	            Log.v(LOG_TAG, "Database copy Done...");
	        }
	    } catch (Exception e) {

	        e.printStackTrace();

	    }
	}
}
