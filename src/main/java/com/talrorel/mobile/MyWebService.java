/*
 * Runs the app's server calls and local sync bookkeeping as an IntentService, so intents are
 * handled one after another on the service's worker thread. The "requestType" extra chooses the
 * path. Most types go to processWebRequest, which builds the endpoint with getRequestURL and the
 * form fields with getNameValuePair, then posts them with Apache HttpClient. On HTTP 200 it hands
 * the response to loadDatabase, which either returns the body or writes it into local tables and
 * returns a status string. Order, payment and sync-history uploads are skipped when their local
 * table has no rows, and "logSyncHistory" only writes a row through writeDataSyncRecord. After the
 * chosen step, a broadcast carries the request type and the reply, which is "error" when the
 * exchange failed.
 */
package com.talrorel.mobile;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.OpenARInfo;
import com.talrorel.mobile.objects.Order;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.objects.SyncHistory;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.CustomerDivPriceListDb;
import com.talrorel.mobile.util.CustomerPriceListDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepartmentDb;
import com.talrorel.mobile.util.DivPromoPriceDb;
import com.talrorel.mobile.util.InventoryDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OpenReceivableDb;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderGuideDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.OrderInquiryDb;
import com.talrorel.mobile.util.OrderMessageDb;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.PriceListDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.PromoPriceListDb;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.ShoppingListDb;
import com.talrorel.mobile.util.SyncHistoryDb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current request's URL and broadcast action in instance fields. IntentService hands it
 * one intent at a time, so a request's values are only replaced once that request has finished.
 */
public class MyWebService extends IntentService {

	/**
	 * Extra key naming the request. Every dispatch method matches it trimmed and
	 * case-insensitively, and it is copied into the reply broadcast so receivers can tell replies
	 * apart.
	 */
	public static final  String REQUEST_TYPE = "requestType";
	/**
	 * Holds the same text as the "requestURL" extra, which getRequestURL reads as the base of
	 * every endpoint.
	 */
	public static final  String URL_STRING = "requestURL";
	/**
	 * Extra key of the reply in the broadcast. The reply is "" when nothing was sent or nothing
	 * matched, "error" after a failed exchange, and otherwise whatever loadDatabase returned.
	 */
	public static final  String RESPONSE_STRING = "response";
	public static final String LOG_TAG = "MyWebService";

    /**
     * Upper bound for opening the connection: 5 * 1000 = 5000 ms, or 5 seconds.
     */
    private final static int REGISTRATION_TIMEOUT = 5 * 1000; //  ms
    /**
     * 60 * 1000 = 60000 ms, used both as the socket read timeout and as the wait for a connection
     * from the client's connection manager.
     */
    private final static int WAIT_TIMEOUT = 60 * 1000; //  ms

    /**
     * Set from getRequestURL at the start of processWebRequest so each catch block can log which
     * endpoint failed. Until then it still holds the previous request's URL.
     */
    private String URL = null;
    /**
     * Filled from the serviceResponse string resource just before each broadcast and used as that
     * broadcast's action.
     */
    private String PROCESS_RESPONSE="";

	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public MyWebService() {
		super("MyWebService");
	}

	/**
	 * Reads every routing extra up front, but tableName, transType, count and partialSync are used
	 * only by the "logSyncHistory" branch. A missing requestType extra makes trim() throw, because
	 * it is dereferenced without a null check.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Stays "" for skipped uploads and for "logSyncHistory", so those broadcasts carry an
		// empty reply.
		String response = "";

		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String transactionType,tableName;

        tableName = intent.getStringExtra("tableName");
        transactionType = intent.getStringExtra("transType");
		// Defaults to 0. writeDataSyncRecord treats 0 as a failed sync for transaction types other
		// than "Start" and "End".
		int count = intent.getIntExtra("count", 0);
		boolean partialSync = intent.getBooleanExtra("partialSync", false);

		// Matching is trimmed and case-insensitive, so " SYNCORDERS" also takes this branch.
		if (requestType.trim().equalsIgnoreCase("syncOrders")) {
			// check if there are records in Orders file
        	if (ordersExist()) {
        		response = processWebRequest(intent, response);
        	}
        } else if(requestType.trim().equalsIgnoreCase("syncSingleOrder")){

            // There is no emptiness check here. Which order gets packed is decided later by
            // getSingleOrder, from the company, customer, ship-to, cart and user extras.
            response = processWebRequest(intent, response);

        } else if (requestType.trim().equalsIgnoreCase("syncPayments")) {
			// check if there are records in Payment File
        	if (paymentsExist()) {
        		response = processWebRequest(intent, response);
        	}
        } else if (requestType.trim().equalsIgnoreCase("syncHistoryData")) {
		// check if any records in Sync History file
			if (syncHistoryExist()) {
				response = processWebRequest(intent, response);
        	}
		}
		else if (requestType.trim().equalsIgnoreCase("logSyncHistory")) {
			// Writes locally with no HTTP call, so response keeps its initial "".
			writeDataSyncRecord(transactionType, partialSync, count, tableName, getBaseContext());
        } else {
        	// Every other request type goes straight to the server, including the bulk downloads,
        	// login and card calls.
        	response = processWebRequest(intent, response);
        }

		// Create a new Intent to respond to the request
		Intent broadcastIntent = new Intent();
		// broadcast this to all broadcast receivers
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);

		broadcastIntent.setAction(PROCESS_RESPONSE);
		// Android matches an intent only if all of its categories appear in the receiver's filter,
		// so receivers' filters need CATEGORY_DEFAULT.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(REQUEST_TYPE, requestType);
		broadcastIntent.putExtra(RESPONSE_STRING, response);

		// sendBroadcast delivers to every registered receiver whose filter matches, not only to
		// the component that started the service.
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Builds the form fields for processWebRequest, one branch per request type. Each value read
	 * with trim() must be present: a missing extra throws NullPointerException, which
	 * processWebRequest catches and turns into "error". Request types with no branch here get an
	 * empty list and are posted with an empty body.
	 */
	private ArrayList<NameValuePair> getNameValuePair(Intent intent, String data) {

		String requestType = intent.getStringExtra(REQUEST_TYPE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

		if (requestType.trim().equalsIgnoreCase("login")) {

			// Login sends the trimmed user id, password and device id. The device id is read from
			// the "androidId" extra but sent under "deviceId".
			nameValuePairs.add(new BasicNameValuePair("userId", intent.getStringExtra("userId").trim()));
			nameValuePairs.add(new BasicNameValuePair("password", intent.getStringExtra("password").trim()));
			nameValuePairs.add(new BasicNameValuePair("deviceId", intent.getStringExtra("androidId").trim()));
			// The appType value is sent as given, without trimming.
			nameValuePairs.add(new BasicNameValuePair("appType", intent.getStringExtra("appType".trim())));

		} else if (requestType.trim().equalsIgnoreCase("syncAccounts")
				|| requestType.trim().equalsIgnoreCase("syncDepartments")
				|| requestType.trim().equalsIgnoreCase("syncProducts")
				|| requestType.trim().equalsIgnoreCase("syncOrderGuide")
				|| requestType.trim().equalsIgnoreCase("syncInventory")
				|| requestType.trim().equalsIgnoreCase("syncOpenAR")
				|| requestType.trim().equalsIgnoreCase("syncPromoPrice")
				|| requestType.trim().equalsIgnoreCase("syncShoppingList")
				|| requestType.trim().equalsIgnoreCase("syncCustPrice")
				|| requestType.trim().equalsIgnoreCase("syncCustDivPrice")
				|| requestType.trim().equalsIgnoreCase("syncDivPromoPrice")
				|| requestType.trim().equalsIgnoreCase("syncListPrice")
						) {

			// The twelve bulk downloads send only the session and the last sync date. syncDate is
			// not trimmed, so it goes out exactly as it is in the extra. These same twelve types
			// make a sync-start call in getRequestURL and are streamed into their tables in
			// loadDatabase.
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("syncDate", intent.getStringExtra("syncDate")));

		} else if (requestType.trim().equalsIgnoreCase("syncOrders")) {
			
			// Packs every order returned by OrderHeaderDb.getOrders into one JSON array before any
			// field is added.
			String orderData = getOrders();

			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderData", orderData.trim()));
			
		}else if (requestType.trim().equalsIgnoreCase("syncSingleOrder")) {

            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));

            // The single-order branch reads the "customerId" and "shiptoId" extras here, while
            // syncSingleAccount reads "customer" and "shipTo".
            String company = intent.getStringExtra("company").trim();
            String customer = intent.getStringExtra("customerId").trim();
            String shipTo = intent.getStringExtra("shiptoId").trim();
            String cartId = intent.getStringExtra("cartId").trim();
            String userId = intent.getStringExtra("userId").trim();

            // The packed JSON holds whatever getSingleOrder returns for these five keys.
            String orderData = getSingleOrder(company, customer, shipTo, cartId, userId);

            nameValuePairs.add(new BasicNameValuePair("orderData", orderData.trim()));

        } else if (requestType.trim().equalsIgnoreCase("syncPayments")) {

            // Payments are packed from PaymentHeaderDb the same way as orders, as one Gson JSON
            // array.
            String paymentData = getPayments();

            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
            nameValuePairs.add(new BasicNameValuePair("paymentData", paymentData.trim()));

        } else if (requestType.trim().equalsIgnoreCase("syncHistoryData")) {
            // GSON call
            String syncHistoryData = getSyncHistoryData();

            // Sync-history rows go up as a JSON array under "syncHistoryData".
            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
            nameValuePairs.add(new BasicNameValuePair("syncHistoryData", syncHistoryData.trim()));

        } else if (requestType.trim().equalsIgnoreCase("checkAppVersion")) {

            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			// The app-version check sends the "myApp" extra alongside the session.
			nameValuePairs.add(new BasicNameValuePair("myApp", intent.getStringExtra("myApp").trim()));

		} else if (requestType.trim().equalsIgnoreCase("getPrice") || 
					requestType.trim().equalsIgnoreCase("addToCart") ||
					requestType.trim().equalsIgnoreCase("getProductInfo")) {

            // getPrice, addToCart and getProductInfo share these nine fields, so all nine extras
            // must be set even for a product lookup.
            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
            nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
            nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));
            nameValuePairs.add(new BasicNameValuePair("shiptoId", intent.getStringExtra("shiptoId").trim()));
            nameValuePairs.add(new BasicNameValuePair("department", intent.getStringExtra("department").trim()));
            nameValuePairs.add(new BasicNameValuePair("itemNumber", intent.getStringExtra("itemNumber").trim()));
            nameValuePairs.add(new BasicNameValuePair("quantity", intent.getStringExtra("quantity").trim()));
            nameValuePairs.add(new BasicNameValuePair("location", intent.getStringExtra("location").trim()));
            nameValuePairs.add(new BasicNameValuePair("uom", intent.getStringExtra("uom").trim()));

			// Only getPrice and addToCart add "docid", so getProductInfo posts nine fields and the
			// other two post ten.
			if (requestType.trim().equalsIgnoreCase("addToCart") || requestType.trim().equalsIgnoreCase("getPrice")) {
				nameValuePairs.add(new BasicNameValuePair("docid", intent.getStringExtra("docid").trim()));
			}
        } else if (requestType.trim().equalsIgnoreCase("cartReprice")) {
			// cart reprice using GSON

			String orderData = getShoppingCart(intent.getStringExtra("company").trim()
					, intent.getStringExtra("customerId").trim()
					, intent.getStringExtra("shiptoId").trim());
            // The cart JSON is built first, from the same company, customer and ship-to extras
            // that are then also sent as separate fields. Discount, location and ship-to address
            // are added as well.
            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
            nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
            nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));
            nameValuePairs.add(new BasicNameValuePair("shiptoId", intent.getStringExtra("shiptoId").trim()));
            nameValuePairs.add(new BasicNameValuePair("discountPct", intent.getStringExtra("discountPct").trim()));
            nameValuePairs.add(new BasicNameValuePair("location", intent.getStringExtra("location").trim()));
            nameValuePairs.add(new BasicNameValuePair("shiptoAddress", intent.getStringExtra("shiptoAddress").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderData", orderData.trim()));
			
        } else if (requestType.trim().equalsIgnoreCase("cardAuthorization")) {

			// Card authorization posts fourteen fields and trims every one. Each extra, swipeData
			// and cvv2 included, must be present even when empty, or the request ends as "error".
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
            nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
            nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));
            nameValuePairs.add(new BasicNameValuePair("name", intent.getStringExtra("name").trim()));
            nameValuePairs.add(new BasicNameValuePair("address", intent.getStringExtra("address").trim()));
            nameValuePairs.add(new BasicNameValuePair("zip", intent.getStringExtra("zip").trim()));
            nameValuePairs.add(new BasicNameValuePair("sale", intent.getStringExtra("sale").trim()));
            nameValuePairs.add(new BasicNameValuePair("paymentType", intent.getStringExtra("paymentType").trim()));
            nameValuePairs.add(new BasicNameValuePair("cardNumber", intent.getStringExtra("cardNumber").trim()));
            nameValuePairs.add(new BasicNameValuePair("expiryDate", intent.getStringExtra("expiryDate").trim()));
            nameValuePairs.add(new BasicNameValuePair("cvv2", intent.getStringExtra("cvv2").trim()));
            nameValuePairs.add(new BasicNameValuePair("swipeData", intent.getStringExtra("swipeData").trim()));
			nameValuePairs.add(new BasicNameValuePair("amount", intent.getStringExtra("amount").trim()));
            nameValuePairs.add(new BasicNameValuePair("cartId", intent.getStringExtra("cartId").trim()));

        } else if (requestType.trim().equalsIgnoreCase("giftCardAuthorization")) {

            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			// A gift card check sends only the session and the card value.
			nameValuePairs.add(new BasicNameValuePair("card", intent.getStringExtra("card").trim()));

        } else if (requestType.trim().equalsIgnoreCase("getMessage")) {

            // getMessage, like getNextCustomerOrder below, sends only the session id.
            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));

        } else if (requestType.trim().equalsIgnoreCase("setDeviceToken")) {

            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
            // The device token and the OS name are sent with the session.
            nameValuePairs.add(new BasicNameValuePair("token", intent.getStringExtra("token").trim()));
            nameValuePairs.add(new BasicNameValuePair("os", intent.getStringExtra("os").trim()));

        } else if (requestType.trim().equalsIgnoreCase("getNextCustomerOrder")) {

            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));

        }else if (requestType.trim().equalsIgnoreCase("syncSingleAccount")) {

            // The single-account refresh reads the "customer" and "shipTo" extras, not the
            // "customerId" and "shiptoId" keys used elsewhere.
            nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customer", intent.getStringExtra("customer").trim()));
			nameValuePairs.add(new BasicNameValuePair("shipTo", intent.getStringExtra("shipTo").trim()));

		}else if (requestType.trim().equalsIgnoreCase("syncCustOpenAR")) {

			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			// The customer open-AR refresh sends only the session and the customer id, with no
			// sync date.
			nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));

		}

		// Empty for request types not listed above.
		return nameValuePairs;
	}

	/**
	 * Maps the request type to an endpoint by appending a path to the "requestURL" extra. If that
	 * extra is absent, string concatenation yields a URL such as "null/Login". For the twelve bulk
	 * downloads it also calls S2kUtility.startWriteSyncHistoryService with a table name, "Start",
	 * count 0 and a partial flag. That call happens before the post is sent, so it runs even when
	 * the request later fails. Unknown types return "".
	 */
	private String getRequestURL(Intent intent) {

		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String myURL = "";

    	if (requestType.trim().equalsIgnoreCase("syncAccounts")) {
    	
    		myURL = intent.getStringExtra("requestURL") + "/SyncAccounts";

			S2kUtility.startWriteSyncHistoryService("Account", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncDepartments")) {
    	
        	myURL = intent.getStringExtra("requestURL") + "/SyncDepartments";
			
			S2kUtility.startWriteSyncHistoryService("Department", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncProducts")) {
    	
        	myURL = intent.getStringExtra("requestURL") + "/SyncProducts";

			// Products mark the start as partial when the partialProductSync resource, trimmed,
			// equals "true" ignoring case. For example, " TRUE " counts, but "yes" does not.
			S2kUtility.startWriteSyncHistoryService("Product", "Start", 0, (getBaseContext().getResources().getString(R.string.partialProductSync).trim().equalsIgnoreCase("true")), getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncOrderGuide")) {
    	
        	myURL = intent.getStringExtra("requestURL") + "/SyncOrderGuide";

			S2kUtility.startWriteSyncHistoryService("OrderGuide", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncListPrice")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncListPrice";

			// List prices take their partial flag from the partialPriceListSync resource in the
			// same way.
			S2kUtility.startWriteSyncHistoryService("ListPrice", "Start", 0, (getBaseContext().getResources().getString(R.string.partialPriceListSync).trim().equalsIgnoreCase("true")), getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncPromoPrice")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncPromoPrice";

			S2kUtility.startWriteSyncHistoryService("PromoPrice", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncShoppingList")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncShoppingList";

			S2kUtility.startWriteSyncHistoryService("ShoppingList", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncCustPrice")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncCustPrice";

			S2kUtility.startWriteSyncHistoryService("CustPrice", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncCustDivPrice")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncCustDivPrice";

			S2kUtility.startWriteSyncHistoryService("CustDivPrice", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncDivPromoPrice")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncDivPromoPrice";

			S2kUtility.startWriteSyncHistoryService("DivPromoPrice", "Start", 0, false, getBaseContext());

    	} else if (requestType.trim().equalsIgnoreCase("syncInventory")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncInventory";

			// Inventory takes its partial flag from partialInventorySync. Only products, list
			// prices and inventory pass a flag that can be true.
			S2kUtility.startWriteSyncHistoryService("Inventroy", "Start", 0, (getBaseContext().getResources().getString(R.string.partialInventorySync).trim().equalsIgnoreCase("true")), getBaseContext());

		} else if (requestType.trim().equalsIgnoreCase("syncOpenAR")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncOpenAR";

			S2kUtility.startWriteSyncHistoryService("OpenAR", "Start", 0, false, getBaseContext());

        } else if (requestType.trim().equalsIgnoreCase("login")) {
        	
        	// The types from here down get an endpoint but make no sync-history call.
        	myURL = intent.getStringExtra("requestURL") + "/Login";

        } else if (requestType.trim().equalsIgnoreCase("syncOrders")
				|| requestType.trim().equalsIgnoreCase("syncSingleOrder")) {
        	
        	// Batch and single order uploads post to the same endpoint. They differ only in which
        	// orders getNameValuePair packs.
        	myURL = intent.getStringExtra("requestURL") + "/SyncOrders";

        } else if (requestType.trim().equalsIgnoreCase("syncPayments")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncPayments";

        } else if (requestType.trim().equalsIgnoreCase("checkAppVersion")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/CheckAppVersion";

        } else if (requestType.trim().equalsIgnoreCase("getPrice") || requestType.trim().equalsIgnoreCase("addToCart")) {
        	
        	// getPrice and addToCart also share an endpoint. loadDatabase returns the getPrice
        	// body as it is, but passes the addToCart body to OrderDetailDb.updatePrice.
        	myURL = intent.getStringExtra("requestURL") + "/GetPrice";

		} else if (requestType.trim().equalsIgnoreCase("getProductInfo")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/GetProductInfo";
        	
		} else if (requestType.trim().equalsIgnoreCase("cartReprice")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/CartReprice";

        } else if (requestType.trim().equalsIgnoreCase("cardAuthorization")) {

            myURL = intent.getStringExtra("requestURL") + "/CreditCardAuthorization";

		} else if (requestType.trim().equalsIgnoreCase("getMessage")) {

        	myURL = intent.getStringExtra("requestURL") + "/GetMessage";

        } else if (requestType.trim().equalsIgnoreCase("setDeviceToken")) {

            myURL = intent.getStringExtra("requestURL") + "/SetDeviceToken";

        } else if (requestType.trim().equalsIgnoreCase("getNextCustomerOrder")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/GetNextCustomerOrder";

        } else if (requestType.trim().equalsIgnoreCase("syncHistoryData")) {
			myURL = intent.getStringExtra("requestURL") + "/SyncHistoryData";

        } else if (requestType.trim().equalsIgnoreCase("giftCardAuthorization")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/GiftCardAuthorization";

		} else if (requestType.trim().equalsIgnoreCase("syncSingleAccount")) {
        	
        	myURL = intent.getStringExtra("requestURL") + "/SyncSingleAccount";

		}else if (requestType.trim().equalsIgnoreCase("syncCustOpenAR")) {

			// Shares the "/SyncOpenAR" path with the bulk open-AR download. It sends a customer id
			// instead of a sync date, and loadDatabase parses its reply field by field.
			myURL = intent.getStringExtra("requestURL") + "/SyncOpenAR";

		}

		// "" when the type matched no branch.
		return myURL;
	}

	
	/**
	 * Opens the order header table only long enough to ask dataExists, and closes it before the
	 * result is returned.
	 */
	private boolean ordersExist() {
		// check if there are any records in Orders file

        OrderHeaderDb mDb1;
        boolean dataExists;

        mDb1 = new OrderHeaderDb(getBaseContext());
        mDb1.open();
        dataExists = mDb1.dataExists();
        mDb1.close();

        return dataExists;

	}

	/**
	 * The same open, check and close sequence, on the payment header table.
	 */
	private boolean paymentsExist() {
		// check if there are any records in Payment file

        PaymentHeaderDb mDb1;
        boolean dataExists;

        mDb1 = new PaymentHeaderDb(getBaseContext());
        mDb1.open();
        dataExists = mDb1.dataExists();
        mDb1.close();

        return dataExists;

	}
	/**
	 * The same check on the sync-history table. onHandleIntent uploads history only when this
	 * returns true.
	 */
	public boolean syncHistoryExist() {
		// check if there are any records in Sync History file

		SyncHistoryDb mDb1;
		boolean dataExists;

		mDb1 = new SyncHistoryDb(getBaseContext());
		mDb1.open();
		dataExists = mDb1.dataExists();
		mDb1.close();

		return dataExists;

	}

	/**
	 * Reads all orders through OrderHeaderDb.getOrders, closes the table, then serializes the list
	 * with Gson. The full JSON payload is written to the verbose log.
	 */
	public String getOrders() {
		// Create a Gson object
		// pack up Orders and send it to cloud for web service

        ArrayList<Order> orderList = new ArrayList<Order>();
        OrderHeaderDb mDb1;

        mDb1 = new OrderHeaderDb(getBaseContext());
        mDb1.open();

        orderList = mDb1.getOrders();

        mDb1.close();

        // convert db to json
        Gson gson = new Gson();

       	String orderData = gson.toJson(orderList);
        Log.v(LOG_TAG, orderData);

        return orderData;

	}

    /**
     * Works like getOrders but asks OrderHeaderDb.getSingleOrder for the orders matching the five
     * keys. Its JSON is also logged at verbose level.
     */
    public String getSingleOrder(String company, String customerId, String shipto, String cartId, String userId) {
        // Create a Gson object
        // pack up Orders and send it to cloud for web service

        ArrayList<Order> orderList = new ArrayList<Order>();
        OrderHeaderDb mDb1;

        mDb1 = new OrderHeaderDb(getBaseContext());
        mDb1.open();

        orderList = mDb1.getSingleOrder(company, customerId, shipto, cartId, userId);

        mDb1.close();

        // convert db to json
        Gson gson = new Gson();

        String orderData = gson.toJson(orderList);
        Log.v(LOG_TAG, orderData);

        return orderData;

    }
	
	/**
	 * Unlike the order methods, this returns the payment JSON without logging it.
	 */
	private String getPayments() { 

        ArrayList<Payment> paymentList = new ArrayList<Payment>();
        PaymentHeaderDb mDb1;

        mDb1 = new PaymentHeaderDb(getBaseContext());
        mDb1.open();

        paymentList = mDb1.getPayments();

        mDb1.close();

        // convert db to json
        Gson gson = new Gson();

       	return gson.toJson(paymentList);

	}
	/**
	 * Serializes the rows from SyncHistoryDb.getDataSyncHistory as a JSON array and logs it.
	 */
	private String getSyncHistoryData() {

		ArrayList<SyncHistory> syncHistory = new ArrayList<SyncHistory>();
		SyncHistoryDb mDb1;

		mDb1 = new SyncHistoryDb(getBaseContext());
		mDb1.open();

		syncHistory = mDb1.getDataSyncHistory();

		mDb1.close();

		// convert db to json
		Gson gson = new Gson();

		String syncHistoryData = gson.toJson(syncHistory);
		Log.v(LOG_TAG, syncHistoryData);

		return syncHistoryData;

	}

	/**
	 * Reads the order detail lines for one company, customer and ship-to, passing two empty
	 * strings as the last arguments of getOrderDetails. They are returned as a Gson JSON array for
	 * the cart reprice call.
	 */
	private String getShoppingCart(String company, String customer, String shipTo) {
		// Create a Gson object
		// pack up OrderDetails and send it to cloud for price

		OrderHeaderDb mDb1;

		ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
		mDb1 = new OrderHeaderDb(getBaseContext());
		mDb1.open();
		orderDetailList = mDb1.getOrderDetails(company, customer, shipTo, "", "");
		mDb1.close();

		// convert db to json
		Gson gson = new Gson();

		return gson.toJson(orderDetailList);
	}
	
	/**
	 * Runs one POST and returns its interpreted reply. On HTTP 200 the reply is loadDatabase's
	 * result. A non-200 status is turned into an IOException. Any exception sets the error flag so
	 * the method returns "error", including a missing extra in getNameValuePair or a failure
	 * inside loadDatabase. A new client is created per call, and its connection manager is shut
	 * down in finally.
	 */
	private String processWebRequest(Intent intent, String response) {

		String requestType = intent.getStringExtra(REQUEST_TYPE);
	    String processResponse = "";
	    boolean	error;

        error = false;
		// A fresh DefaultHttpClient for each request, so no connections or cookies carry over
		// between intents.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Assigned first so the catch blocks can log it. For bulk downloads this call also
			// makes the sync-start call before any connection is opened.
			URL = getRequestURL(intent);

			Log.v(LOG_TAG, "The request URL is " + URL);


			// Set the timeout in milliseconds until a connection is established.
			HttpParams httpParams = httpclient.getParams();

			// Connection setup gives up after REGISTRATION_TIMEOUT, which is 5 s.
			HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
			// Caps the wait for a connection from the connection manager at WAIT_TIMEOUT, which is
			// 60 s.
			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

			// Prepare a request object
			HttpPost httpPost = new HttpPost(URL);
			// The fields are form-encoded into the body. A missing extra that throws inside
			// getNameValuePair lands in the generic catch below.
			httpPost.setEntity(new UrlEncodedFormEntity(getNameValuePair(intent, response)));

			// Execute the request
			HttpResponse httpResponse;
			// Blocks the worker thread for up to the connection and read timeouts.
			httpResponse = httpclient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();

			Log.v(LOG_TAG, "HTTP Status: " + status.getStatusCode());
			// Only 200 counts as success, so a 201 or 204 also takes the error path.
			if ( status.getStatusCode() == HttpStatus.SC_OK ) {
				processResponse = loadDatabase(requestType, httpResponse);
			} else {
				Log.w("HTTP1:", status.getReasonPhrase());
				// Close the connection.
				HttpEntity entity = httpResponse.getEntity();
				// Closing the content stream releases the connection before the exception is
				// thrown.
				entity.getContent().close();

				// Caught by the IOException handler below, so a non-200 status ends as "error"
				// with its reason phrase logged.
				throw new IOException(status.getReasonPhrase());
			}
		}
	    catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it must be caught first. All three
			// handlers log the URL and set the same flag.
			error  = true;
			Log.w(LOG_TAG, URL);
	        Log.w("HTTP2:", e);
	    } catch (IOException e) {
			error  = true;
			Log.w(LOG_TAG, URL);
	        Log.w("HTTP3:", e);
	    } catch (Exception e) {
			error  = true;
			Log.w(LOG_TAG, URL);
	        Log.w("HTTP4:", e);
	    } finally {
			httpclient.getConnectionManager().shutdown();
		}

		// Replaces whatever processResponse held with "error".
		if (error) {
			processResponse = "error";
		}
		
	    return processResponse;	
	}

	/**
	 * Interprets a 200 response according to the request type. Login, version, card, gift card,
	 * price and product-info bodies are returned as text. Order, history, device-token and
	 * single-account replies are parsed as a JSON object with a "success" flag, and their lists
	 * are written through Gson. The bulk types stream the body through JsonReader into their table
	 * loaders. Payments, cart reprice and addToCart hand the body to a table class, whose result
	 * becomes the reply. Types that match no branch return "".
	 */
	public String loadDatabase(String requestType, HttpResponse httpResponse) {

		Log.v(LOG_TAG, "Load database: "+requestType);

		String response = "";

		// Only IOException is caught for the whole method. A read failure here returns "error",
		// the same reply that processWebRequest sets.
		// Other runtime exceptions still reach the caller's catch.
		try {

        	if (requestType.trim().equalsIgnoreCase("login")
        			|| requestType.trim().equalsIgnoreCase("checkAppVersion")
                    || requestType.trim().equalsIgnoreCase("cardAuthorization")
        			|| requestType.trim().equalsIgnoreCase("getPrice")
        			|| requestType.trim().equalsIgnoreCase("getProductInfo")
            || requestType.trim().equalsIgnoreCase("giftCardAuthorization")		
        			) {

    			ByteArrayOutputStream out = new ByteArrayOutputStream();
    			httpResponse.getEntity().writeTo(out);
    			// writeTo fills the buffer with the whole body, and ByteArrayOutputStream.toString
    			// then decodes it with the platform default charset.
    			out.close();

    	    	response = out.toString();
				Log.v(LOG_TAG, response);

			} else if (requestType.trim().equalsIgnoreCase("syncOrders")
					|| requestType.trim().equalsIgnoreCase("syncSingleOrder")) {

    			ByteArrayOutputStream out = new ByteArrayOutputStream();
    			httpResponse.getEntity().writeTo(out);
    			out.close();

    	    	// The body is buffered whole because JSONObject needs the complete text.
    	    	String content = out.toString();
        		Log.v(LOG_TAG, content);

    	        Gson gson = new Gson();
                String myMessage = "";

                try {

        	        JSONObject myObject = new JSONObject(content);
        	        // A missing "success" key makes getBoolean throw JSONException, which is
        	        // caught below, so response stays "".
        	        if(myObject.getBoolean("success") == true) {
        	        	// load data;
        	        	Type headerToken = new TypeToken<ArrayList<OrderHeader>>(){}.getType();

        	            // getString returns the "headerList" value as JSON text, which Gson then
        	            // parses into OrderHeader objects.
        	            ArrayList<OrderHeader> headerList = gson.fromJson(myObject.getString("headerList"), headerToken);
        	            OrderHeaderDb mDb1;

        	            mDb1 = new OrderHeaderDb(getBaseContext());
        	            mDb1.open();

        	            // The parsed headers are handed to OrderHeaderDb.theEnd while the table is
        	            // open.
        	            mDb1.theEnd(headerList);

		            mDb1.close();
// once we get response, update order count
		DailyOrderSummaryDb mDb2 = new DailyOrderSummaryDb(getBaseContext());
		mDb2.open();
		// The same header list feeds DailyOrderSummaryDb after the order table is closed.
		mDb2.updateOrderSyncCount(headerList);
		mDb2.close();	
	
        	            // optString gives "" when "message" is absent, so a successful sync can
        	            // still return an empty reply. A single order answers "true", which OrderHistory waits for.
        	            myMessage = myObject.optString("message");
        	            response = requestType.trim().equalsIgnoreCase("syncSingleOrder") ? "true" : myMessage;

        	        }
                } catch ( JsonSyntaxException e) {
    	            // An exception here leaves response at "". Nothing in these handlers reverses
    	            // table writes made before the exception.
    	            e.printStackTrace();
    	        } catch (SQLException e) {
    	            e.printStackTrace();
    	        } catch (JSONException e) {
                    e.printStackTrace();
                }

        	} else if (requestType.trim().equalsIgnoreCase("syncPayments")) {
    			ByteArrayOutputStream out = new ByteArrayOutputStream();
    			httpResponse.getEntity().writeTo(out);
    			out.close();

            	PaymentHeaderDb mDb1;

    			mDb1 = new PaymentHeaderDb(getBaseContext());
				mDb1.open();

				// The raw body is passed to PaymentHeaderDb.theEnd, and its return value is the
				// reply.
				response = mDb1.theEnd(out.toString());

				mDb1.close();

			} else if (requestType.trim().equalsIgnoreCase("syncHistoryData")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(out);
				out.close();

				String content = out.toString();
				Log.v(LOG_TAG,"here get response"+content);

				Gson gson = new Gson();

				try {

					JSONObject myObject = new JSONObject(content);
					if(myObject.getBoolean("success") == true) {
						// Set before the history list is parsed, so a Gson or table error below
						// still returns "true".
						response = "true";
						// load data;
						Type headerToken = new TypeToken<ArrayList<SyncHistory>>(){}.getType();

						// The history rows are read from the "syncHistoryList" field, which
						// getString yields as JSON text.
						ArrayList<SyncHistory> headerList = gson.fromJson(myObject.getString("syncHistoryList"), headerToken);
						SyncHistoryDb mDb1;

						mDb1 = new SyncHistoryDb(getBaseContext());
						mDb1.open();

						// The parsed rows go to SyncHistoryDb.theEnd.
						mDb1.theEnd(headerList);

						mDb1.close();

					}
				} catch ( JsonSyntaxException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (requestType.trim().equalsIgnoreCase("cartReprice")) {
        		// cart reprice

            	ByteArrayOutputStream out = new ByteArrayOutputStream();
            	httpResponse.getEntity().writeTo(out);
            	out.close();

            	response = out.toString();
        		// The body is logged, then replaced by the string onlineCartReprice returns.
        		Log.v(LOG_TAG, response);

            	OrderDetailDb mDb1;

				mDb1 = new OrderDetailDb(getBaseContext());
				mDb1.open();
    			
				response = mDb1.onlineCartReprice(response);
				
				mDb1.close();

			} else if (requestType.trim().equalsIgnoreCase("addToCart")) {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
    			httpResponse.getEntity().writeTo(out);
    			out.close();

    	    	// addToCart does not return the body itself but the result of
    	    	// OrderDetailDb.updatePrice applied to it.
    	    	response = out.toString();

    	    	OrderDetailDb mDb1;

    			mDb1 = new OrderDetailDb(getBaseContext());
				mDb1.open();
				response = mDb1.updatePrice(response);
				mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncAccounts")) {

    			// The bulk branches read the body as UTF-8 through a JsonReader and let the table
    			// class consume it, so the body is never held as one string. The reply is whatever
    			// loadBulkData returns. The branches that follow repeat this pattern, each with
    			// its own table class.
    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			AccountDb mDb1;
    			
    			mDb1 = new AccountDb(getBaseContext());
    			mDb1.open();
    			
				response = mDb1.loadBulkData(reader);
    			
				mDb1.close();
    	    	
        	} else if (requestType.trim().equalsIgnoreCase("syncDepartments")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			DepartmentDb mDb1;
    			
    			mDb1 = new DepartmentDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
				mDb1.close();
    	    	
        	} else if (requestType.trim().equalsIgnoreCase("syncProducts")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			ProductDb mDb1;
    			
    			mDb1 = new ProductDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);

    			mDb1.close();
			} else if (requestType.trim().equalsIgnoreCase("syncOrderGuide")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			OrderGuideDb mDb1;
    			
    			mDb1 = new OrderGuideDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
				mDb1.close();
        	} else if (requestType.trim().equalsIgnoreCase("syncListPrice")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			PriceListDb mDb1;
    			
    			mDb1 = new PriceListDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
				mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncCustPrice")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			CustomerPriceListDb mDb1;
    			
    			mDb1 = new CustomerPriceListDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
				mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncCustDivPrice")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			CustomerDivPriceListDb mDb1;
    			
    			mDb1 = new CustomerDivPriceListDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
				mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncDivPromoPrice")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			DivPromoPriceDb mDb1;
    			
    			mDb1 = new DivPromoPriceDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
				mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncPromoPrice")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			PromoPriceListDb mDb1;
    			
    			mDb1 = new PromoPriceListDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
                mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncShoppingList")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			ShoppingListDb mDb1;
    			
    			mDb1 = new ShoppingListDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
                mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncInventory")) {

    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			InventoryDb mDb1;
    			
    			mDb1 = new InventoryDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
                mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("syncOpenAR")) {

    			// The bulk open-AR download streams into OpenReceivableDb. The customer open-AR
    			// refresh further down parses the same endpoint's reply itself.
    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			OpenReceivableDb mDb1;
    			
    			mDb1 = new OpenReceivableDb(getBaseContext());
    			mDb1.open();
    			
    			response = mDb1.loadBulkData(reader);
    			
                mDb1.close();

        	} else if (requestType.trim().equalsIgnoreCase("getMessage")) {

    			// Messages use the same streaming loader, although getMessage posts no sync date.
    			JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
    			OrderMessageDb mDb1;
    			
    			mDb1 = new OrderMessageDb(getBaseContext());
    			mDb1.open();
     			response = mDb1.loadBulkData(reader);
    			
                mDb1.close();

            } else if (requestType.trim().equalsIgnoreCase("setDeviceToken")) {

            	ByteArrayOutputStream out = new ByteArrayOutputStream();
            	httpResponse.getEntity().writeTo(out);
            	out.close();

            	// Only a JSON object whose "success" is true yields "true". A false flag, a
            	// missing key or invalid JSON leaves "".
            	String content = out.toString();    			
            	Log.v(LOG_TAG, "set DeviceToken "+content);

                try {

        	        JSONObject myObject = new JSONObject(content);
        	        if(myObject.getBoolean("success") == true) {
        	            response = "true";
        	        }
                } catch ( JsonSyntaxException e) {
    	            e.printStackTrace();
    	        } catch (SQLException e) {
    	            e.printStackTrace();
    	        } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (requestType.trim().equalsIgnoreCase("getNextCustomerOrder")) {

            	ByteArrayOutputStream out = new ByteArrayOutputStream();
            	httpResponse.getEntity().writeTo(out);
            	out.close();

            	// The next-order body is returned as it is, unparsed and unlogged.
            	response = out.toString();

            	
			} else if (requestType.trim().equalsIgnoreCase("syncSingleAccount")) {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(out);
				out.close();

				String content = out.toString();
				Log.v(LOG_TAG,content);

				Gson gson = new Gson();

				try {

					JSONObject myObject = new JSONObject(content);
					if(myObject.getBoolean("success") == true) {
						// Unlike sync history, "true" is set only after the account list is parsed
						// and written, so later failures here do not return "true".
	        	        	// load data;
						Type headerToken = new TypeToken<ArrayList<Account>>(){}.getType();

						// Accounts are read from the "accountsList" field, which getString yields
						// as JSON text, as in the order branch.
						ArrayList<Account> accountList = gson.fromJson(myObject.getString("accountsList"), headerToken);
						AccountDb mDb1;

						mDb1 = new AccountDb(getBaseContext());
						mDb1.open();

						mDb1.updateAccountInfoFromSyncAccountSync(accountList);

						mDb1.close();

						// Runs only after the account update and close have finished without an
						// exception.
						S2kUtility.setAccount(getBaseContext());
						response = "true";
	        	        }
				} catch ( JsonSyntaxException e) {
		            e.printStackTrace();
	        	} catch (SQLException e) {
	        		e.printStackTrace();
	        	} catch (JSONException e) {
					e.printStackTrace();
				}


			} else if (requestType.trim().equalsIgnoreCase("syncCustOpenAR")) {

				// Parses the reply as it streams: "success", "openARInfo" and the "openARList"
				// array are read, and other keys are skipped. Unlike the JSONObject branches, this
				// branch sets its own result to "true" or "false" rather than leaving "".
				JsonReader reader = new JsonReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
				String name;

				boolean success = false;

				OpenARInfo openARInfo = new OpenARInfo();
				ArrayList<OpenAR> openARList = new ArrayList<OpenAR>();

				Gson gson = new Gson();

				try {
					reader.beginObject();

					while (reader.hasNext()) {
						name = reader.nextName();

						if (name.equals("success")) {
							// A false flag stops reading at once, and the remaining keys are left
							// unread.
							success = reader.nextBoolean();

							if (success == false) {
								response = "false";
								break;
							}

						} else if (name.equals("openARInfo")) {

							// Gson reads exactly one value from the reader, leaving it positioned
							// on the next key.
							openARInfo = gson.fromJson(reader, OpenARInfo.class);

						} else if (name.equals("openARList")) {
							reader.beginArray();
							while (reader.hasNext()) {
								// Each array element is read as one OpenAR.
								OpenAR openAR = gson.fromJson(reader, OpenAR.class);
								openARList.add(openAR);
							}

							reader.endArray();

						} else {

							// Skipping unknown values keeps the reader aligned for the next
							// nextName call.
							reader.skipValue();
						}

					}

					reader.endObject();
					reader.close();

				} catch (Exception e) {
					// If "success" had already been read as true when the error occurred, the
					// steps below still run with the info and list entries read up to that point.
					// An error before the flag is read leaves success false.
					Log.w(LOG_TAG, e);

				}

				// Three writes run in order, each only if the previous one returned true:
				// AccountDb takes the summary, OpenReceivableDb takes the list, and OrderInquiryDb
				// records the sync.
				if (success == true) {
					AccountDb mDb1 = new AccountDb(getBaseContext());
					mDb1.open();
					success = mDb1.updateOpenARInfo(openARInfo);
					mDb1.close();
				}

				if (success == true) {
					OpenReceivableDb mDb1 = new OpenReceivableDb(getBaseContext());
					mDb1.open();
					success = mDb1.syncCustOpenARUpdateData(openARList, openARInfo);
					mDb1.close();
				}

				if (success == true) {
					// The key joins the trimmed company and customer. For example, company "01 "
					// and customer " 12345" give "01/12345".
					String syncKey = openARInfo.getCompany().trim() +"/"+openARInfo.getCustomer().trim();
					String	orderType = "openAR";

					OrderInquiryDb mDb1 = new OrderInquiryDb(getBaseContext());
					mDb1.open();
					// The customer is passed here untrimmed, while the key uses trimmed values.
					mDb1.updateUserSync(openARInfo.getCustomer(), syncKey,  orderType);
					mDb1.close();
				}

				// Collapses the chain into "true" or "false".
				if (success == true) {
					response="true";
				} else {
					response="false";
				}
			}

    	} catch (IOException e) {
			e.printStackTrace();
			response = "error";
		}

		return response;
	}
	/**
	 * Builds and stores one sync-history row for the current user. The notes depend on
	 * transactionType. "Start" gives "PartialSync" or "FullSync" depending on partialSync, and
	 * "End" gives the count as text, so count 42 becomes "42". Any other type gives "Data sync
	 * failed" when count is 0 and "Data sync was successful" otherwise. transactionType must not
	 * be null, since equalsIgnoreCase is called on it.
	 */
	public static void writeDataSyncRecord(String transactionType, boolean partialSync, int count, String tableName, Context mCtx) {

    	SyncHistory syncHistory = new SyncHistory();
		SyncHistoryDb syncHistoryDb;

		MyPreferences myPreferences = new MyPreferences(mCtx);

		// The user id comes from MyPreferences, not from the caller.
		syncHistory.setUserId(myPreferences.getUserId());

		syncHistory.setFilename(tableName);
		syncHistory.setTransactionType(transactionType);
		// The timestamp is taken from S2kUtility.generateCartId().
		syncHistory.setTimeStamp(S2kUtility.generateCartId());
		if (transactionType.equalsIgnoreCase("Start")) {
			if (partialSync) {
				syncHistory.setNotes("PartialSync");

			} else {
				syncHistory.setNotes("FullSync");
			}

		} else if (transactionType.equalsIgnoreCase("End")) {
			syncHistory.setNotes(String.valueOf(count));
		}
		else if (count == 0) {
			syncHistory.setNotes("Data sync failed");
		} else {
        		syncHistory.setNotes("Data sync was successful");
        }

        // The table is opened and closed on each call, so each record costs one open.
        syncHistoryDb = new SyncHistoryDb(mCtx);
        syncHistoryDb.open();
        syncHistoryDb.writeDataSyncHistory(syncHistory);
        syncHistoryDb.close();


	}

}
