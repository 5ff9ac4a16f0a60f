/*
 * Shows cached order messages from a local database in a list, filtered by a segmented radio group
 * and a search box. onCreate registers a broadcast receiver for service responses and opens the
 * database. If the network is up, it asks a background service for fresh messages, and the
 * receiver redraws the list when the service reports success. If not, it shows the cached rows or
 * warns that none exist. The selected message type is shared state, reused by every search, close
 * and segment change. The receiver and database opened in onCreate are released in onDestroy.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderMessageDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.SegmentedRadioGroup;

public class Message extends Activity implements RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	
	private static final String LOG_TAG = "Message";
	
	private SearchView searchView;
	private OrderMessageDb mDb;
	/**
	 * Broadcast action the receiver listens for, loaded from resources in onCreate before the
	 * filter is built.
	 */
	private String PROCESS_RESPONSE = "";
	private MyPreferences myPreferences;
	private String sessionId;
	private String serviceURL;
	private MyRequestReceiver receiver;
	private MyCursorAdapter messageAdapter;
	private String selectedMsgType;
	
	private ListView messageList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Message");
		
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);

        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // Registered before any request is started, so a quick service response is not broadcast
        // with no receiver in place.
        S2kUtility.registerResponseReceiver(this, receiver, filter);
        
        myPreferences = new MyPreferences(this);
        sessionId = myPreferences.getSessionId();
        serviceURL = myPreferences.getServiceUrl();
        
        selectedMsgType = "";
        
		// viewSetup checks a radio button, which can run onCheckedChanged and so displayList
		// against mDb, so the database is opened first.
		openDatabases();
		
		viewSetup();
		//request for message
		
		if (S2kUtility.isNetworkAvailable(this)) {
			// The list is not filled here; it is drawn when MyRequestReceiver gets a "true"
			// getMessage response.
			requestForMessageInfo();
		} else {
			// Check the database, if no data just display the warning Alert
			boolean dataExist = mDb.checkMessageExist();
			if (dataExist) {
				// Same arguments the Message segment uses: search text "*" and no type filter.
				displayList("*",""); 
			} else {
				showNoNetworkForMessageAlert();
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the home and refresh items this method handles; other items defer to the
        // superclass result.
        boolean retVal = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.refresh) {

            if (S2kUtility.isNetworkAvailable(this)) {
                requestForMessageInfo();
            } else {
                this.showNoNetworkConnectionAlert();
            }
        } else
            retVal = super.onOptionsItemSelected(item);

        return retVal;
    }
	
	@Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
        closeDatabases();
        // Pairs with the registration in onCreate; the receiver is registered once per activity,
        // so it is unregistered once here.
        unregisterReceiver(receiver);
        
    }
	
	private void openDatabases() {
        mDb = new OrderMessageDb(getBaseContext());
        mDb.open();
    }

    private void closeDatabases() {
        if (mDb != null)
            mDb.close();
    }
    
    private void viewSetup() {
    	messageList = (ListView) findViewById(R.id.messageList);
    	
    	searchView = (SearchView)findViewById(R.id.messageSearch);
    	SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    	searchView.setIconifiedByDefault(true);
    	searchView.setOnQueryTextListener(this);
    	searchView.setOnCloseListener(this);
    	
    	//radio group
    	SegmentedRadioGroup radioGroup = (SegmentedRadioGroup) findViewById(R.id.Segment);
    	radioGroup.setOnCheckedChangeListener(this);
    	RadioButton allMsgRadioButton = (RadioButton)findViewById(R.id.Message);
    	radioGroup.check(allMsgRadioButton.getId());
    }
    
    /**
     * Start the API Background Service - getMessage for getting the message
     */
    private void requestForMessageInfo() {
		Log.v(LOG_TAG, "start message request...");
		Intent msgIntent = new Intent();
		msgIntent.setComponent(new ComponentName(
				getPackageName(), getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType", "getMessage");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		startService(msgIntent);
	}
    
    private void displayList(String inputText, String type) {
    	// A null search text is replaced with a fixed string before the query.
    	Cursor cursor = mDb.getMessageInfo((inputText != null ? inputText.toString() : "@@@@"), type);
    	
    	 // Setup columns to display
        String[] from = new String[] { "msgDate", "msgTitle", "msgMessage" };

        // Setup view to which columns will be bound
        int[] to = new int[] { R.id.messageDate, R.id.messageTitle, R.id.messageContent};

        // The old cursor is taken before the adapter is replaced and closed only after the list
        // has the new adapter, so the list never holds a closed cursor.
        Cursor oldCursor = (messageAdapter != null) ? messageAdapter.getCursor() : null;
        messageAdapter = new MyCursorAdapter(this, R.layout.message_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    	messageList.setAdapter(messageAdapter);
    	// Skips closing when the query handed back the same cursor object, which is still in use.
    	if (oldCursor != null && oldCursor != cursor) {
    		oldCursor.close();
    	}
    	messageAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each segment sets the type filter and resets the search text to "*".
		if (checkedId == R.id.Message) {
			selectedMsgType = "";
			displayList("*",selectedMsgType);
		} else if (checkedId == R.id.Alert) {
			selectedMsgType = "MESG";
			displayList("*",selectedMsgType);
		} else if (checkedId == R.id.ToDo) {
			selectedMsgType = "TODO";
			displayList("*",selectedMsgType);
		} 
	}
    
    @Override
	public boolean onQueryTextChange(String query) {
		// The text gets a trailing "*", so typing "ord" queries "ord*" within the selected type.
		// Returning false leaves SearchView's default handling in place.
		displayList(query+"*", selectedMsgType);
        return false;
	}
    
    @Override
	public boolean onQueryTextSubmit(String query) {
		displayList(query+"*", selectedMsgType);
        return false;
	}
    
    @Override
	public boolean onClose() {
		// Closing the search restores the unfiltered text but keeps the selected type.
		displayList("*", selectedMsgType);
		return false;
	}

    private class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Get the request type
            String requestType = intent.getStringExtra("requestType");
            String responseString = intent.getStringExtra("response");
            // A "login" response means the session is no longer valid: the stored session id is
            // cleared and the activity finishes. The getMessage check below still runs.
            if (responseString.trim().equalsIgnoreCase("login")) {
	        	//invalid sessionID
                myPreferences.setSessionId("");
                finish();
        	}
            // On a successful getMessage response, reloads with "*" and an empty type.
            if (requestType.trim().equalsIgnoreCase("getMessage")) {
            	if (responseString.trim().equalsIgnoreCase("true")) {
               	 displayList("*", "");
               	}
           }
        }
    }
    
    /**
     * Nested adapter used by this activity; it is separate from the top-level MyCursorAdapter
     * class.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Even rows get a light gray background and odd rows white. Rows are recycled, so both
            // cases must set a color.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.rgb(238, 233, 233));
            } else {
                view.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return view;
        }
    }
    
    private void showNoNetworkConnectionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please check your internet connection.").setPositiveButton("OK", null);
        AlertDialog alert = builder.create();alert.show();
    }
    
    private void showNoNetworkForMessageAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The first sentence is bold and the second goes on a new line. OK only dismisses the
        // dialog.
        builder.setMessage(Html.fromHtml("<b>" + "Please check your internet connection." + "</b>" + " <br> " + "We don't have any cached message to display."))
                .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }
    
}
