/*
 * Static helpers shared across screens: an app-wide cache of the current Account and SummaryInfo
 * held on the S2kApp application object, intents that start the package's MyWebService or
 * MyWebService2 with a requestType extra, US-locale date formatting, search query builders, and
 * window sizing for activities shown as popups. getAccount and getSummaryInfo fill the cache from
 * the given database helper on first use, and setAccount and setSummaryInfo clear it so the next
 * get reloads. Each date parser here returns an empty string when parsing fails rather than
 * throwing.
 */
package com.talrorel.mobile.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.talrorel.mobile.R;
import com.talrorel.mobile.S2kApp;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ShipToAddress;
import com.talrorel.mobile.objects.SummaryInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class S2kUtility {
	public static final String LOG_TAG = "S2kUtility";
	/**
	 * Measured in hours: isUserSyncDue multiplies it by 60*60*1000, so 1 gives 3,600,000 ms.
	 */
	public static final int TIMESTAMP_UPDATE_DURATION = 1;
	/** Signature permission the app holds, so other apps cannot send to its response receivers. */
	public static final String RESPONSE_PERMISSION = "com.talrorel.orderEntry.colonialGrocers.permission.MESSAGE_PROCESSED";

    /**
     * Returns the account cached on the application object. On a miss it loads the row whose id is
     * the docid saved in MyPreferences and caches it. The result is null when nothing is cached
     * and no docid is saved.
     */
    public static Account getAccount(Context context,AccountDb mDb) {
        Account mAccount = null;
        mAccount = ((S2kApp)context.getApplicationContext()).getAccount();
        if (mAccount == null) {
			MyPreferences myPre = new MyPreferences(context);
			if (myPre.getAccountDocid() != null) {
				mAccount = mDb.getInfoById(myPre.getAccountDocid());
				((S2kApp)context.getApplicationContext()).setAccount(mAccount);
			}
        }
        return mAccount;
    }

    /**
     * Only clears the cached account, so the next getAccount call reloads it from preferences and
     * the database.
     */
    public static void setAccount(Context context) {
    	((S2kApp)context.getApplicationContext()).setAccount(null);
    }
    
    /**
     * A cached summary is returned as is. Otherwise the order summary for the account is computed
     * with an empty second argument and cached, so later callers get the same object until
     * setSummaryInfo clears it.
     */
    public static SummaryInfo getSummaryInfo(Context context,Account account,OrderDetailDb mDb) {
    	SummaryInfo summaryInfo = ((S2kApp)context.getApplicationContext()).getSummaryInfo();
    	if (summaryInfo == null) {
    		summaryInfo = mDb.getOrderSummary(account,"");
    		((S2kApp)context.getApplicationContext()).setSummaryInfo(summaryInfo);
    	}
    	return summaryInfo;
    }
    /**
     * Clears both the cached summary and the tax amount saved in preferences.
     */
    public static void setSummaryInfo(Context context) {
    	((S2kApp)context.getApplicationContext()).setSummaryInfo(null);
    	MyPreferences myPre = new MyPreferences(context);
    	myPre.setTaxAmount("");
    }
    
    public static boolean isNetworkAvailable(Context context) {
    	
    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivity != null) {
    		// getAllNetworkInfo lists each network the manager knows. The first one in CONNECTED
    		// state makes the result true, and a missing service or a null list gives false.
    		NetworkInfo[] info = connectivity.getAllNetworkInfo();
    		if (info != null)
    			for (int i = 0; i < info.length; i++)
    				if (info[i].getState() == NetworkInfo.State.CONNECTED)
    				{
    					return true;
    				}
    	}
    	return false;
    }
    
    /**
     * Starts the package's MyWebService by explicit component name. requestType selects the job,
     * here order sync, and the URL and session travel as extras.
     */
    public static void sendOrdersNow(Context context, String serviceURL, String sessionId) {
    	Log.v(LOG_TAG, "Start Order Data Sync");
		Intent msgIntent = new Intent();
		
		msgIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
		        context.getApplicationContext().getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType","syncOrders");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		
		context.startService(msgIntent);
	}

	/**
	 * Registers a receiver of the app's own service responses. From Android 13 it is not exported;
	 * before that only senders holding RESPONSE_PERMISSION reach it.
	 */
	public static void registerResponseReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, RESPONSE_PERMISSION, null);
		}
	}

	/**
	 * Same service call as sendOrdersNow, but with requestType syncPayments.
	 */
	public static void sendPaymentsNow(Context context, String serviceURL, String sessionId) {
		Log.v(LOG_TAG, "Start Payment Data Sync");
		Intent msgIntent = new Intent();
		
		msgIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
		        context.getApplicationContext().getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType","syncPayments");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		
		context.startService(msgIntent);
	}

	/**
	 * Same service call with requestType setDeviceToken, which also carries the token and a fixed
	 * os value of android.
	 */
	public static void sendRegistrationIdNow(Context context, String serviceURL, String sessionId, String token) {
		Log.v(LOG_TAG, "Start registration id sending");
		Intent msgIntent = new Intent();
		
		msgIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
		        context.getApplicationContext().getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType","setDeviceToken");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		msgIntent.putExtra("token", token);
		msgIntent.putExtra("os", "android");
		Log.v(LOG_TAG, "Sending session id and token");
		context.startService(msgIntent);
	}

	/**
	 * Builds one event hit from the four fields and hands it to the EasyTracker instance for this
	 * context.
	 */
	public static void logGoogleEvent(Context context, String category, String action, String label, Long value) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}

	public static String getCurrentTime() {
		// Gives the full weekday name, short month, 12-hour clock and an AM/PM marker, always in
		// US English whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa",Locale.US);
		String todaysDate = sdf.format(System.currentTimeMillis());
		return todaysDate;
	}

	/**
	 * Copies both the account's ship-to fields and its override fields into a new ShipToAddress;
	 * the account itself is left unchanged.
	 */
	public static ShipToAddress getShipToAddress(Account account) {
		ShipToAddress address = new ShipToAddress();
		address.setSname(account.getSname());
		address.setSaddress1(account.getSaddress1());
		address.setSaddress2(account.getSaddress2());
		address.setSaddress3(account.getSaddress3());
		address.setScity(account.getScity());
		address.setSstate(account.getSstate());
		address.setSzip(account.getSzip());
		address.setScountry(account.getScountry());
		address.setOverrideName(account.getOverrideName());
		address.setOverrideAddr1(account.getOverrideAddr1());
		address.setOverrideAddr2(account.getOverrideAddr2());
		address.setOverrideAddr3(account.getOverrideAddr3());
		address.setOverrideCity(account.getOverrideCity());
		address.setOverrideState(account.getOverrideState());
		address.setOverrideZipcode(account.getOverrideZipcode());
		address.setOverrideCountry(account.getOverrideCountry());
		return address;
	}

	/**
	 * Builds space-separated field:value terms and skips any argument that is blank after trim;
	 * every argument must be non-null. For item number and cart id, hyphens and double quotes
	 * become spaces, so cart id abc-1 gives "cartId:abc 1 ". The result keeps a trailing space, or
	 * is empty when all inputs are blank.
	 */
	public static String getCartQueryString(String company, String customer, String shipto,
			String globalSearchItem, String cartId, String department) {
		String queryString = "";
		if (!company.trim().equals("")){
			queryString = queryString + "company:"+company.trim()+" ";
		}
		if (!customer.trim().equals("")){
			queryString = queryString + "customer:"+customer.trim()+" ";
		}
		if (!shipto.trim().equals("")){
			queryString = queryString + "shipto:"+shipto.trim()+" ";
		}
		if (!globalSearchItem.trim().equals("")){
			String formattedString = globalSearchItem.trim().replaceAll("-", " ").trim().replaceAll("\"", " ");
	        queryString = queryString + "itemNumber:"+formattedString.trim()+" ";
		}
		if (!cartId.trim().equals("")){
			String formattedString = cartId.trim().replaceAll("-", " ").trim().replaceAll("\"", " ");
	        queryString = queryString + "cartId:"+formattedString.trim()+" ";
		}
		if (!department.trim().equals("")){
			queryString = queryString + "department:"+department.trim()+" ";
		}
		return queryString;
	}

	/**
	 * Returns an SQL fragment that limits shipto to the empty string only when the given shipto is
	 * blank. Otherwise it returns an empty string, which adds no filter.
	 */
	public static String getShiptoQueryString(String shipto) {
		String shiptoQuery = "";
		if (shipto.trim().equals("")){
			shiptoQuery=" and shipto='' ";
		}
		return shiptoQuery;
	}

	/**
	 * Zero-pads to at least three digits: 7 gives 007, while 1234 stays 1234. Non-numeric input
	 * throws NumberFormatException.
	 */
	public static String convertBackOrderNumber(String originNumber) {
		return String.format("%03d", Integer.parseInt(originNumber));
	}

	/**
	 * The caller's pattern is applied to the current time with the US locale.
	 */
	public static String generateTimeWithInputFormat(String inputFormat) {
			SimpleDateFormat sdf = new SimpleDateFormat(inputFormat,Locale.US);
			String todaysDate = sdf.format(System.currentTimeMillis());
			return todaysDate;
	}

	/**
	 * Its pattern is the one convertDateWithFormat parses, so ids made here can later be
	 * reformatted for display.
	 */
	public static String generateCartId() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ",Locale.US);
		String todaysDate = sdf.format(System.currentTimeMillis());
		return todaysDate;
	}

	/**
	 * Today's date as yyyyMMdd, the form that convertDate and convertInvReceiptDate read.
	 */
	public static String generateDailySummaryDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);
		String todaysDate = sdf.format(System.currentTimeMillis());
		return todaysDate;
	}

	/**
	 * Parses a timestamp in the generateCartId pattern and re-formats it with formatString.
	 */
	public static String convertDateWithFormat(String dateString,
			String formatString) {
		String convertedDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ",Locale.US);
	        Date date = sdf.parse(dateString);
	        SimpleDateFormat sdf2 = new SimpleDateFormat(formatString,Locale.US);
	        convertedDate = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertedDate;
	}

	/**
	 * Turns yyyyMMdd into weekday, short month, day and year.
	 */
	public static String convertDate(String dateString) {
		String date = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);
	        Date p_date = sdf.parse(dateString);
	        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM d, yyyy",Locale.US);
	        date = sdf2.format(p_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Same as convertDate, but without the weekday.
	 */
	public static String convertInvReceiptDate (String dateString) {
		String date = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);
	        Date p_date = sdf.parse(dateString);
	        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy",Locale.US);
	        date = sdf2.format(p_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * last_check is in epoch milliseconds; SimpleDateFormat.format accepts the boxed Long as a
	 * Number.
	 */
	public static String getDisplayableTime(Long last_check) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"MMM d, yyyy hh:mm aaa",Locale.US);
		String todaysDate = sdf.format(last_check);
		return todaysDate;
	}

	/**
	 * True when the request should be sent: no entry exists, or the stored timeStamp is at least
	 * one hour old.
	 */
	public static boolean isUserSyncDue(String orderId, OrderInquiryDb mDb, String transName) {
		boolean isExist = false;
        Cursor c = mDb.checkUserSyncEntryExist(orderId,transName);
		if (c != null) {
		    if (c.getCount() > 0) {
		    	isExist = true;
		    }
		}
		boolean shouldSendRequest = false;
		if (isExist) {
			// Reads timeStamp from the cursor's current row and compares it with now, both in
			// milliseconds.
			Long time_stamp = c.getLong(c.getColumnIndexOrThrow("timeStamp"));
			Long current_time = System.currentTimeMillis();
			// With a duration of 1 this is 3,600,000 ms, so an entry stored 59 minutes ago gives
			// false and one stored 61 minutes ago gives true.
			Long one_hour = (long)(TIMESTAMP_UPDATE_DURATION * 60 * 60 * 1000);
			if ((current_time - time_stamp) >= one_hour) {
				shouldSendRequest = true;
			} else {
				 shouldSendRequest = false;
			}
		} else {
			shouldSendRequest = true;
		}
		// The cursor is closed on every path once the decision is made.
		if (c != null) {
			c.close();
		}
		return shouldSendRequest;
	}

	/**
	 * Same output form as convertDate, but the input is read as yyyy-MM-dd with hyphens.
	 */
	public static String convertMessageDate(String dateString) {
			String date = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		        Date p_date = sdf.parse(dateString);
		        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM d, yyyy",Locale.US);
		        date = sdf2.format(p_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
	}
	/**
	 * Asks MyWebService to run syncHistoryData with the given URL and session.
	 */
	public static void sendDataSyncHistory(Context context, String serviceURL, String sessionId) {
		Intent msgIntent = new Intent();

		msgIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
		        context.getApplicationContext().getPackageName() + ".MyWebService"));
		msgIntent.putExtra("requestType","syncHistoryData");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);

		context.startService(msgIntent);
	}
	/**
	 * Goes to the separate MyWebService2 component. The table name, a transaction type such as End
	 * or Error, the record count and the partial-sync flag travel as extras.
	 */
	public static void startWriteSyncHistoryService(String table,
			String type, int transCount, boolean setUpdated, Context context) {
		Intent logIntent = new Intent();
		logIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
		        context.getApplicationContext().getPackageName() + ".MyWebService2"));
		logIntent.putExtra("requestType","logSyncHistory");
		logIntent.putExtra("tableName", table);
		logIntent.putExtra("transType", type);
		logIntent.putExtra("count", transCount);
		logIntent.putExtra("partialSync", setUpdated);
		context.startService(logIntent);
	}

	/**
	 * A missing package for the app itself is rethrown unchecked, so callers need no handler.
	 */
	public static String getAppVersionName(Context context) {
		try {
			  PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			  return packageInfo.versionName; 
			} catch (PackageManager.NameNotFoundException e) {
			  throw new RuntimeException("Could not get package name: " + e);
			}
	}
	public static int getAppVersionCode(Context context) {
		try {
			  PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			  return packageInfo.versionCode; 
			} catch (PackageManager.NameNotFoundException e) {
			  throw new RuntimeException("Could not get package name: " + e);
			}
	}

	/**
	 * Read from the app_type string resource.
	 */
	public static String getAppType(Context context) {
		String appType = context.getResources().getString(R.string.app_type);
		return appType;
	}
	/**
	 * Only landscape is changed. requestWindowFeature has to run before the activity sets its
	 * content view. The given gravity is OR-ed into Gravity.BOTTOM.
	 */
	public static void showAsPopup(Activity activity, int gravity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
		            WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int width = size.x;
		    int height = size.y;

			// Example: a 1920x1080 landscape display gives a window 960 wide and 1042 high,
			// because 1080*0.965 = 1042.2 is truncated.
			params.gravity = Gravity.BOTTOM | gravity;
		    params.height = (int)(height * 0.965);
		    params.width = width/2;

		    // The window stays fully opaque while FLAG_DIM_BEHIND darkens the content behind it by
		    // half.
		    params.alpha = 1.0f;
		    params.dimAmount = 0.5f;

		    activity.getWindow().setAttributes(params);
		}
	} 
	
	/**
	 * Unlike showAsPopup, this applies in every orientation and removes the title. As there,
	 * requestWindowFeature must run before the activity sets its content view.
	 */
	public static void showHalfPopup(Activity activity, int gravity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
		            WindowManager.LayoutParams.FLAG_DIM_BEHIND);


		    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int width = size.x;
		    int height = size.y;

		    // Portrait keeps the current width and halves the height. Landscape halves both, so
		    // 1920x1080 gives 960x540. Any other orientation value leaves the size as it was.
		    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				    params.height = height/2;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				    params.width = width/2;
				    params.height = height/2;
			}
			// The given gravity replaces the value outright, instead of being combined with BOTTOM
			// as in showAsPopup.
			params.gravity = gravity;
		    params.alpha = 1.0f;
		    params.dimAmount = 0.5f;

		    activity.getWindow().setAttributes(params);
	} 
	/**
	 * Only accounts whose trimmed status is P, ignoring case, can be blocked. For them, checkout
	 * is disabled while the AR payments recorded for this user, company and customer total less
	 * than the past-due amount. Example: past due 100.0 and payments 60.0 gives true, while
	 * payments of 100.0 gives false.
	 */
	public static boolean accountOnPastDueCheck(Account currentAccount, PaymentHeaderDb mPaymentHeaderDb, MyPreferences myPre) {
		boolean disableCheckout = false;
		if (currentAccount.getStatus().trim().equalsIgnoreCase("P")) {
			Double arpayments = mPaymentHeaderDb.getARPaymentTotal(myPre.getUserId(),myPre.getCompany(),currentAccount.getCustomer());
			Double past_due_amount =  currentAccount.getPastDueAmount() ;
			if (arpayments >= past_due_amount) {
				disableCheckout = false;
			} else {
				disableCheckout = true;
			}
		} 
		return disableCheckout;
	}
}
