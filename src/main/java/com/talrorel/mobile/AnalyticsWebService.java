/*
 * Runs analytics requests on a background worker and reports each outcome as a broadcast.
 * onHandleIntent handles one intent at a time. For requestType getRepSales it builds the URL and
 * form body from the intent extras, posts them and reads the body; any other type skips the
 * network. The broadcast carries the request type and a response string, which is the body,
 * "error" on any failure, or empty when nothing was sent. It is sent under the action string from
 * R.string.serviceResponse that the app's activities listen for.
 */
package com.talrorel.mobile;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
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

public class AnalyticsWebService extends IntentService {
    public  static final String LOG_TAG = "AnalyticsWebService";
	public static final String REQUEST_TYPE = "requestType";
	public static final String URL_STRING = "requestURL";	
    public static final String RESPONSE_STRING = "response";         
	private static final int WAIT_TIMEOUT = 60000;
	private static final int REGISTRATION_TIMEOUT = 5000;
	private String PROCESS_RESPONSE = "";
	private String URL = null;					   
    
    
    public AnalyticsWebService() {
        super("AnalyticsWebService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {    	
    	// This check is case-sensitive after trimming, while the URL and form builders compare
    	// ignoring case, so only exactly getRepSales reaches the network.
    	String requestType = intent.getStringExtra(REQUEST_TYPE);
    	String responseString = "";
    	
    	if (requestType.trim().equals("getRepSales")){
    		 responseString = processWebRequest(intent, responseString);
    	} 
    
    	// Send the response back to the requesting activity   	            	
        Intent broadcastIntent = new Intent();	        
		// The action is looked up for every intent; receivers match on it together with the
		// default category added below.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        broadcastIntent.setAction(PROCESS_RESPONSE);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(REQUEST_TYPE, requestType);
        broadcastIntent.putExtra(RESPONSE_STRING, responseString);
        sendBroadcast(broadcastIntent);  	            	    
    }
    
	/**
	 * Returns the body of a 200 reply. A non-200 status, a protocol or I/O failure, or any other
	 * exception sets error and yields "error". Each call creates its own client, and its
	 * connection manager is shut down in the finally block whatever the outcome.
	 */
	private String processWebRequest(Intent intent, String timeStamp) {
		// Make the request to get the data
        String responseString ="";
        String requestType = intent.getStringExtra(REQUEST_TYPE);
        boolean error=false;
        HttpClient httpclient = null;

        try {                    
			URL = getRequestURL(intent);
			httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			// Connecting may take up to 5 seconds, and each read and the wait for a pooled
			// connection may take up to 60 seconds.
			HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);                 

			HttpPost httpPost = new HttpPost(URL);
			httpPost.setEntity(new UrlEncodedFormEntity(getNameValuePair(intent, timeStamp)));
			HttpResponse response = httpclient.execute(httpPost);

			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == 200){                
				responseString = loadDatabase(requestType, response);
			}else{
				Log.w("HTTP1:", statusLine.getReasonPhrase());
				// The reply body is closed before throwing so the connection is released; the
				// thrown IOException is caught below and becomes "error".
				response.getEntity().getContent().close();		
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			error=true;
			Log.w(LOG_TAG,URL);
			Log.w("HTTP2:", e);
		} catch (IOException e) {
			error=true;
			Log.w(LOG_TAG,URL);
			Log.w("HTTP3:", e);
		} catch (Exception e) {
			error=true;
			Log.w(LOG_TAG,URL);
			Log.w("HTTP4:", e);
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		if (error){responseString = "error";}
		return responseString;
	}
	
	/**
	 * Appends the endpoint for the request type to the base URL extra; a type other than
	 * getRepSales yields an empty string.
	 */
	private String getRequestURL(Intent intent) {
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String myURL = "";

		if (requestType.trim().equalsIgnoreCase("getRepSales"))           
			myURL = intent.getStringExtra(URL_STRING)+"/GetRepSales";	

		return myURL;
	}
	
	/**
	 * The form body holds only the trimmed session id for getRepSales; other types send an empty
	 * form.
	 */
	private ArrayList<NameValuePair> getNameValuePair(Intent intent, String timeStamp) {
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		
		if (requestType.trim().equalsIgnoreCase("getRepSales")){                
			nameValuePairs.add(new BasicNameValuePair("sessionId",intent.getStringExtra("sessionId").trim()));			               
		}

		return nameValuePairs;			
	}
	
	/**
	 * Returns the raw response body; nothing is written to a database here. An IOException while
	 * reading yields "error".
	 */
	public String loadDatabase(String requestType, HttpResponse response) {
		String responseString = "";

		try {
			if (requestType.trim().equalsIgnoreCase("getRepSales")) {
				// The whole entity is buffered in memory, and toString decodes it with the
				// platform default charset.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();			       			
				responseString = out.toString();				               
				Log.v(LOG_TAG, "Get Rep Sales response "+responseString);	            
			}
		} catch (IOException e) {
			e.printStackTrace();
			responseString = "error";
		}				            	

		return responseString;	  		
	}		
	
}
