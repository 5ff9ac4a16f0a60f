/*
 * Runs the login screen. onCreate wires the views, registers MyRequestReceiver for the broadcast
 * action named by R.string.serviceResponse, starts DatabaseUpgradeAsyncTask and, when Play
 * services are usable, GCM registration. Pressing login, or Enter in either field, sends the
 * credentials to the MyWebService service, whose "login" reply comes back to MyRequestReceiver. A
 * successful reply stores the session, profile and a salted MD5 of the password, then opens
 * StoreSelection; an "error" reply admits the previous user if the typed password hashes to the
 * stored value. StoreSelection's result closes this screen when a session exists and the user has
 * not logged out.
 */
package com.talrorel.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.talrorel.mobile.objects.UserProfile;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.EmptyDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TrackedActivity implements View.OnClickListener, View.OnKeyListener {
	private EditText userId;
	private EditText password;
	private Button login;
	private MyPreferences myPreferences;
	private boolean demoVersion;
	private MyRequestReceiver receiver;
	/**
	 * Broadcast action for service replies, loaded from resources in onCreate before the
	 * IntentFilter is built.
	 */
	private String PROCESS_RESPONSE = "";
	private String serviceUrl = "";
	/**
	 * Loaded from preferences in onCreate; a non-empty value lets DatabaseUpgradeAsyncTask skip
	 * the login form, and a successful server login replaces it.
	 */
	private String sessionId = "";
	private String androidId = "";
	/**
	 * Reread on each login reply; only this user id may log in against the stored password hash
	 * when the server replies "error".
	 */
	private String previousUserId ="";
	private ProgressBar mProgress;
	private LocationManager locationManager;
	private LocationListener locationListener;

	//GCM
	GoogleCloudMessaging gcm;
	/**
	 * Empty until a stored registration for the current app version is found or
	 * registerInBackground obtains one.
	 */
	String regid;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";	//Project Number

	private static final String LOG_TAG = "MainActivity";
	/**
	 * Request code for StoreSelection, checked in onActivityResult.
	 */
	private static final int STORE_SELECTION = 1;
	/**
	 * Prefixed to the trimmed password inside md5 before hashing.
	 */
	private static final String secretKey = "YOUR_SECRET_KEY";
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//Prepare my BroadcastReceiver
		PROCESS_RESPONSE = this.getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		// Registered before any login can be sent so the reply broadcast is not missed; onDestroy
		// unregisters it.
		S2kUtility.registerResponseReceiver(this, receiver, filter);

		//Hook up my ProgressBar (used for login)
		mProgress = (ProgressBar) findViewById(R.id.progressBar);
		mProgress.setVisibility(View.INVISIBLE);

		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);

		//Hook up my userId and password fields to the same on-key listener
		userId = (EditText)findViewById(R.id.userId);
		userId.setOnKeyListener(this);
		password = (EditText)findViewById(R.id.password);
		password.setOnKeyListener(this);

		//Initialize application preferences

		myPreferences = new MyPreferences(this); //Initialize from a reference to a Activity
		myPreferences.setServiceUrl(getResources().getString(R.string.serviceURL));
		// The resource URL is written into preferences first, so the value read back is always the
		// resource one.
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		previousUserId = myPreferences.getPreviousUserId().trim();

		//Collect my device ID
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		//Should I track my location?
		boolean GPSLocator = (getResources().getString(R.string.GPSLocator).equalsIgnoreCase("True")) ? true : false;
		if (GPSLocator) {
			trackDeviceLocation();
		}
		
		//Am I in demo mode?
		demoVersion = getResources().getString(R.string.demo).equalsIgnoreCase("True");
		if (demoVersion){
			userId.setText("demo");
			password.setText("YOUR_DEMO_PASSWORD");
		}

		//Initialize the database or upgrade
		DatabaseUpgradeAsyncTask myAsyncTask = new DatabaseUpgradeAsyncTask(this);
		// onPostExecute of this task may jump straight to StoreSelection, so an automatic login
		// waits until the database open has finished.
		myAsyncTask.execute();

		//Register for GCM messages once per app version
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(getApplicationContext());
			// An empty ID means nothing is stored or it was saved under another app version, so a
			// new registration is requested.
			if (regid.isEmpty()) {
				registerInBackground();
			}
		}
	}

	//onResume
	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume");
		super.onResume();
		// Outside demo mode the password is cleared whenever the screen comes back to the
		// foreground, so returning from StoreSelection requires typing it again.
		if (demoVersion){
			//do nothing
		} else{
			password.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == STORE_SELECTION) {
			myPreferences = new MyPreferences(this);
			// Preferences are reloaded because StoreSelection may have changed them; the screen
			// closes only with a non-blank session and no logout, otherwise it stays for a new
			// login.
			if(!myPreferences.getSessionId().trim().equals("") && myPreferences.isLoggedOut() == false){
				finish();
			}
		}

	}

	// If the Enter key is pressed while focus is on the userId or the password
	// field, should register as a login button click
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only an Enter key-down without Shift triggers login; returning false still lets the
		// field handle the key itself.
		if ((event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && !event.isShiftPressed()) {

			login.performClick();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			Log.v(LOG_TAG, "Start Login");
			Intent msgIntent = new Intent();
			// Targets the service by explicit class name within this package; its reply returns as
			// a broadcast handled by MyRequestReceiver.
			msgIntent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName()+".MyWebService"));
			msgIntent.putExtra("requestType", "login");
			msgIntent.putExtra("requestURL", serviceUrl);
			msgIntent.putExtra("userId", userId.getText().toString());
			msgIntent.putExtra("password", password.getText().toString());
			msgIntent.putExtra("androidId", androidId.trim());
			msgIntent.putExtra("appType", this.getResources().getString(R.string.app_type));
			startService(msgIntent);
			// Hidden again by MyRequestReceiver when the login reply arrives.
			mProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// Pairs with the registration in onCreate; location updates are removed only if
		// trackDeviceLocation created the manager and listener.
		unregisterReceiver(receiver);//Unregister BroadcastReceiver when app is destroyed
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	private void startOrderEntry() {
		// Marks the session active, which the checks in onActivityResult and
		// DatabaseUpgradeAsyncTask rely on.
		myPreferences.setLoggedOut(false);
		Intent storeSelection = new Intent();
		storeSelection.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".StoreSelection"));
		startActivityForResult(storeSelection,STORE_SELECTION);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	//MD5
	private String md5(String in) {
		MessageDigest digest;
		try {
			// Hashes secretKey followed by the trimmed input and returns lowercase hex; the same
			// routine builds the stored and the compared values, so they only match when both come
			// from here. Returns an empty string if MD5 is unavailable.
			digest = MessageDigest.getInstance("MD5");
			in = secretKey + in.trim();
			digest.update(in.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Used when a different user logs in: empties the account and product tables and resets every
	 * sync date to "NEVER" and server date to "0", so no data or sync markers of the previous user
	 * remain.
	 */
	private void clearDatabases() {
		AccountDb accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		accountDb.deleteAllItems();
		accountDb.close();

		ProductDb productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.deleteAllItems();
		productDb.close();

		myPreferences.setMasterSyncDate("NEVER");
		myPreferences.setProductSyncDate("NEVER");
		myPreferences.setPriceSyncDate("NEVER");
		myPreferences.setInventorySyncDate("NEVER");
		myPreferences.setOpenARSyncDate("NEVER");

		myPreferences.setInventoryServerDate("0");
		myPreferences.setProductServerDate("0");
		myPreferences.setPriceListServerDate("0");
		myPreferences.setSalesDetailServerSyncDate("0");
		myPreferences.setAccountServerDate("0");
	}

	private void failedLogin(){
		Log.v(LOG_TAG, "Failed Login");
		Toast toast = Toast.makeText(getBaseContext(), "Authentication Failed!", Toast.LENGTH_LONG);
		// Places the toast 650 pixels right and 380 down from the top-left corner.
		toast.setGravity(Gravity.TOP|Gravity.LEFT, 650, 380);
		toast.show();
	}


	/**
	 * Requests periodic location updates from the best available provider.
	 */
	private void trackDeviceLocation() {

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}
		};

		// Register the listener with the Location Manager to receive location updates
		Criteria criteria = new Criteria();
		// An empty Criteria with enabledOnly false lets any provider be chosen, including a
		// disabled one.
		String provider = locationManager.getBestProvider(criteria, false);
		// Asks for updates at most once per 60000 ms (one minute) and only after 15 meters of
		// movement; the listener above ignores them.
		locationManager.requestLocationUpdates(provider, 60000, 15, locationListener);
	}

	//Google Play Service
	private boolean checkPlayServices() {
		int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Recoverable errors show the Play services dialog, others show a toast and close the
		// screen; both return false so GCM registration is skipped.
		if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
			//google play services is not available
			/*
			 * Returns status code indicating whether there was an error. 
			 * Can be one of following in ConnectionResult: SUCCESS, SERVICE_MISSING, 
			 * SERVICE_VERSION_UPDATE_REQUIRED,SERVICE_DISABLED, SERVICE_INVALID.
			 */
			  if (GooglePlayServicesUtil.isUserRecoverableError(checkGooglePlayServices)) {
			    showErrorDialog(checkGooglePlayServices);
			  } else {
				  Toast.makeText(this, "S2k Mobile Proof of Delivery is not supported on this device.", Toast.LENGTH_LONG).show();
				  finish();
			  }
			
			return false;
		} 
		return true;
	}

	void showErrorDialog(int code) {
		  Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
		  // Cancelling the Play services dialog closes the login screen.
		  dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialogInterface) {
		      finish();
		    }
		  });
		  dialog.show();
		}


	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.i(LOG_TAG, "Registration not found.");
			return "";
		}
		//Check if app was updated, if so must clear the registration ID
		// since the existing reg ID is not guaranteed to work with the new app version
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = S2kUtility.getAppVersionCode(context);

		if (registeredVersion != currentVersion) {
			Log.i(LOG_TAG, "App version changed.");
			return "";
		}       
		return registrationId;
	}

	/**
	 * Registers the application with GCM service.
	 *
	 * <p>
	 * Stores the registration ID and app version code in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// Registration does network I/O, so it runs off the UI thread; on IOException nothing is
		// stored and the error text is returned but onPostExecute ignores it.
		new AsyncTask<Void, Void, String>() {
			
			
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	                }
	                //Register my app on GCM Server
	                regid = gcm.register(SENDER_ID);
	                sendRegistrationIdToBackend();
	                // Persist the regID - no need to register again.
	                setRegistrationIdChangeStatus(regid);
	                storeRegistrationId(getApplicationContext(), regid);
	            }catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }
			
			@Override
	        protected void onPostExecute(String msg) {
	        }
			
		}.execute(null, null, null);
	}
	//Intentionally empty
	private void sendRegistrationIdToBackend() {
	}
	
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = S2kUtility.getAppVersionCode(context);
		Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable here because it runs on the background
		// thread.
		editor.commit();
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// Reads and writes share this one file, so the stored ID and its app version stay
		// together.
		return getSharedPreferences("S2kSharedPrefs",
				Context.MODE_PRIVATE);
	}
	
	private void setRegistrationIdChangeStatus(String regid){
		// Flags a change only for a non-blank ID that differs from the saved one, e.g. saved ""
		// and new "abc" sets the flag, while saved "abc" and new "abc" does not.
		if(!regid.trim().equals("")){
			String registrationId = getGCMPreferences(this.getApplicationContext()).getString(PROPERTY_REG_ID, "");
			if(!regid.equals(registrationId)){
				myPreferences.setRegistrationIdChange(true);
			}
		}
	}

	
	/**
	 * Opens and closes EmptyDb off the UI thread while an indeterminate progress dialog covers the
	 * screen, then goes straight to StoreSelection when preferences held a session id and the user
	 * had not logged out.
	 */
	public class DatabaseUpgradeAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context myContext;
		private ProgressDialog progressDialog;
		
		public DatabaseUpgradeAsyncTask(Context context){
			myContext = context;
			progressDialog = new ProgressDialog(context);
		}
		
		 @Override
		 protected void onPreExecute() {
			 progressDialog.setTitle("Upgrading database, please wait...");
			 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		     progressDialog.setIndeterminate(true);
		     progressDialog.show();
		 }
		
		@Override
		protected Void doInBackground(Void... params) {
			EmptyDb emptyDb = new EmptyDb(myContext);
			emptyDb.open();
			// Only the open and close are done here; no rows are read or written.
			emptyDb.close();
			return null;
		}
		
		@Override
		 protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if(!sessionId.trim().equals("") && myPreferences.isLoggedOut() == false) {
				startOrderEntry();
			}
		 }

	} 
	

	/**
	 * Receives the service's reply broadcasts; only replies whose requestType is "login" are acted
	 * on.
	 */
	public class MyRequestReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String responseString = intent.getStringExtra("response");
			if (requestType.trim().equalsIgnoreCase("login")){
				mProgress.setVisibility(View.INVISIBLE);
				previousUserId = myPreferences.getPreviousUserId().trim();
				// An "error" reply triggers the local check: the typed user id must equal the
				// previous user id and md5 of the typed password must equal the stored hash; this
				// path logs the login event with value 0, the server path with 1.
				if (responseString.trim().equals("error")){
					if (userId.getText().toString().trim().equals(previousUserId)){
						String lastPassword = myPreferences.getPassword();
						if(md5(password.getText().toString()).trim().equals(lastPassword)){
							//Log successful login
							S2kUtility.logGoogleEvent(MainActivity.this,"ui_action", "login", previousUserId, 0L);
							startOrderEntry();
						}else{
							failedLogin();
						}
					}else{
						failedLogin();
					}
				} else {
					try {
						Gson gson = new Gson();
						JSONObject responseObj = new JSONObject(responseString);
						// getBoolean and getString throw JSONException when a key is missing,
						// which falls through to failedLogin below.
						boolean success = responseObj.getBoolean("success");
						if (success) {
							Log.v(LOG_TAG, "Successful Login");
							sessionId = responseObj.getString("sessionId");
							//Convert my userInfo JSON and put into Preferences
							UserProfile userProfile = gson.fromJson(responseObj.getString("userInfo"), UserProfile.class);
							myPreferences.setSessionId(sessionId);
							// setUserInfo's result decides whether the databases are cleared; the
							// hash is saved on every server login so a later "error" reply can be
							// checked against it.
							boolean changeProfile = myPreferences.setUserInfo(userProfile);
							myPreferences.setPassword(md5(password.getText().toString()));
							if (changeProfile){
								//Clear all local databases, user changed
								clearDatabases();
								//Registration Id Change Status = true
								myPreferences.setRegistrationIdChange(true);
							}
							//Log successful login
							S2kUtility.logGoogleEvent(MainActivity.this,"ui_action", "login", userProfile.getUserId(), 1L);
							startOrderEntry();
						} else {
							failedLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unparseable JSON is treated the same as a rejected login.
						failedLogin();
					}
				}
				
			}
		}
	}

}
