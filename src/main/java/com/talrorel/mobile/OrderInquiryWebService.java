/*
 * Runs each request on the IntentService worker thread: it posts form fields to one of four
 * endpoints under the base URL from the intent, handles the reply, and broadcasts a result.
 * onHandleIntent sends the four known request types to processWebRequest, which builds the URL
 * with getRequestURL and the body with getNameValuePair, posts with timeouts, and passes a 200
 * reply to loadDatabase. Any exception or non-200 status becomes "error", and unknown types send
 * "". The broadcast uses the R.string.serviceResponse action and default category, carrying the
 * request type and response that OrderInquiry's receiver reads.
 */
package com.talrorel.mobile;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.util.OrderInquiryDb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class OrderInquiryWebService extends IntentService {
	
	public static final String LOG_TAG = "OrderInquiryService";
	
	/**
	 * Extra keys for the incoming intent and the outgoing broadcast; OrderInquiry reads the
	 * broadcast with the same literal strings "requestType" and "response".
	 */
	public static final String REQUEST_TYPE = "requestType";
	public static final String URL_STRING = "requestURL";
	public static final String RESPONSE_STRING = "response";

	private String PROCESS_RESPONSE = "";
	/**
	 * Socket read timeout and connection-manager wait, 60 seconds each.
	 */
	private static final int WAIT_TIMEOUT = 60000; // milliseconds
	/**
	 * Connect timeout of 5 seconds.
	 */
	private static final int REGISTRATION_TIMEOUT = 5000;
	/**
	 * Holds the last built URL so the catch blocks can log it.
	 */
	private String URL = null;

	// Service Name "name" is used to name the worker thread
	public OrderInquiryWebService() {
		super("OrderInquiryService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Callers must set REQUEST_TYPE; trim() on a missing extra throws.
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String responseString = "";
		// Only these four exact, case-sensitive values reach the network; any other type is
		// broadcast with an empty response.
		if(requestType.trim().equals("getOrders") 
		   || requestType.trim().equals("getOrderDetails")
		   || requestType.trim().equals("sendS2kEmail") 
		   || requestType.trim().equals("cancelOrder")){
			responseString = processWebRequest(intent, responseString);
		}

		Intent broadcastIntent = new Intent();
		// Same string resource as OrderInquiry's filter, so its receiver matches this broadcast.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		broadcastIntent.setAction(PROCESS_RESPONSE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(REQUEST_TYPE, requestType);
		broadcastIntent.putExtra(RESPONSE_STRING, responseString);
		sendBroadcast(broadcastIntent);

	}

	// Prepare URL Request
	private String processWebRequest(Intent intent, String timeStamp) {
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String responseString = ""; 
		boolean error = false;

		// A new client per request; the finally block shuts its connection manager down whether or
		// not the post succeeds.
		HttpClient httpclient = new DefaultHttpClient(); // create new
															// connection
		try { // Process HttpPost Request
			URL = getRequestURL(intent);


			HttpParams params = httpclient.getParams(); // timeout
			// Connect, read and pool-wait limits are set before the request is built.
			HttpConnectionParams.setConnectionTimeout(params,
					REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

			HttpPost httpPost = new HttpPost(URL); // create & post request
			// param in arraylist to encode
			httpPost.setEntity(new UrlEncodedFormEntity(getNameValuePair(intent,
					timeStamp)));

			// Execute HTTP Post Request to server
			HttpResponse response = httpclient.execute(httpPost);

			// Check Response from Web Service
			StatusLine status = response.getStatusLine();

			// A non-200 status closes the body stream and throws, so the catch below turns it into
			// "error".
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				Log.w("HTTP1:", status.getReasonPhrase());
				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			} else {
				// Parse Response Json string and Load into database
				responseString = loadDatabase(requestType, response);
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it must be caught first; every
			// branch sets the flag and logs the URL and exception.
			error = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP2:", e);
		} catch (IOException e1) {
			error = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP3:", e1);
		}  catch (Exception e2){
			error = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP4:", e2);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// A flagged failure replaces any response with "error", including a missing extra that
		// made getNameValuePair throw.
		if(error){
			responseString = "error";
		} 
		return responseString;
	}

	private String getRequestURL(Intent intent) {
		String requestType = intent.getStringExtra(REQUEST_TYPE);

		String myURL = "";
		if (requestType.trim().equalsIgnoreCase("getOrders")) {
			// The base URL gets a fixed path per type, for example base + "/GetOrders"; an unknown
			// type returns "".
			myURL = intent.getStringExtra(URL_STRING) + "/GetOrders";
		} else if (requestType.trim().equalsIgnoreCase("getOrderDetails")) {
			myURL = intent.getStringExtra(URL_STRING) + "/GetOrderDetails";
		} else if (requestType.trim().equalsIgnoreCase("sendS2kEmail")) {
			myURL = intent.getStringExtra(URL_STRING) + "/SendS2kEmail";
		} else if (requestType.trim().equalsIgnoreCase("cancelOrder")) {
			myURL = intent.getStringExtra(URL_STRING) + "/CancelOrder";
		} 
		return myURL;

	}

	private ArrayList<NameValuePair> getNameValuePair(Intent intent,
			String timeStamp) {

		String requestType = intent.getStringExtra(REQUEST_TYPE);
		// Fields depend on the type; every extra is trimmed, so a missing one throws and
		// processWebRequest reports "error".
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if (requestType.trim().equalsIgnoreCase("getOrders")) {
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent
					.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent
					.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customerId", intent
					.getStringExtra("customerId").trim()));
			nameValuePairs.add(new BasicNameValuePair("shiptoId", intent
					.getStringExtra("shiptoId").trim()));
		} else if (requestType.trim().equalsIgnoreCase("getOrderDetails")) {
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent
					.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent
					.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customerId", intent
					.getStringExtra("customerId").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderNo",intent.getStringExtra("orderNo").trim()));
			nameValuePairs.add(new BasicNameValuePair("backOrderCode", intent.getStringExtra("backOrderCode").trim()));
		} else if (requestType.trim().equalsIgnoreCase("sendS2kEmail")) {
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent
					.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent
					.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customerId", intent
					.getStringExtra("customerId").trim()));
			nameValuePairs.add(new BasicNameValuePair("shiptoId", intent
					.getStringExtra("shiptoId").trim()));
			nameValuePairs.add(new BasicNameValuePair("order", intent
					.getStringExtra("order").trim()));
			nameValuePairs.add(new BasicNameValuePair("backOrder",intent.getStringExtra("backOrder").trim()));
			nameValuePairs.add(new BasicNameValuePair("updMail", intent.getStringExtra("updMail").trim()));
			nameValuePairs.add(new BasicNameValuePair("docType", intent.getStringExtra("docType").trim()));
			nameValuePairs.add(new BasicNameValuePair("emailId", intent.getStringExtra("emailId").trim()));
		} else if (requestType.trim().equalsIgnoreCase("cancelOrder")) {
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent	.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderNo", intent.getStringExtra("orderNo").trim()));
			nameValuePairs.add(new BasicNameValuePair("backOrderCode", intent.getStringExtra("backOrderCode").trim()));
			nameValuePairs.add(new BasicNameValuePair("reason", intent.getStringExtra("reason").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderType", intent.getStringExtra("orderType").trim()));
		}
		return nameValuePairs;
	}

	/**
	 * Returns the text broadcast back to the caller. That is whatever loadBulkData reports for
	 * "getOrders", the raw body for "getOrderDetails" and "cancelOrder", and "" for
	 * "sendS2kEmail". An IOException here is caught, and the result is "error".
	 */
	public String loadDatabase(String requestType, HttpResponse response) {
		String responseString = "";
		
		try {
		if (requestType.trim().equalsIgnoreCase("getOrders")) {
			
			// The body is parsed as UTF-8 JSON and stored by loadBulkData; its return value is
			// broadcast, and OrderInquiry treats "true" as success.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8")); 
			// A separate database instance is opened here on the worker thread and closed after
			// loading.
			OrderInquiryDb mDb = new OrderInquiryDb(getBaseContext());
			mDb.open();
			responseString = mDb.loadBulkData(jsonReader);
			mDb.close(); 

		} else if (requestType.trim().equalsIgnoreCase("getOrderDetails")) {
					
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is buffered, and toString() decodes it with the platform default
			// charset.
			response.getEntity().writeTo(out);
			out.close();
			responseString = out.toString();
		} else if (requestType.trim().equalsIgnoreCase("sendS2kEmail")) {
			// convert response to String
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			String responseStr = out.toString();
			// The email reply is only logged, so the broadcast response stays "".
			Log.v(LOG_TAG, "send email response "+ responseStr);			
		} else if (requestType.trim().equalsIgnoreCase("cancelOrder")) {
			// convert response to String
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			responseString = out.toString();
		} 
		} catch (IOException e) {
			e.printStackTrace();
			responseString = "error";
		}	
		return responseString;
	}
}
