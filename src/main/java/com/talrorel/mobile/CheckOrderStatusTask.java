/*
 * Asks the order service in the background whether a sent order is known to the server, then hides
 * or shows a resend button based on the answer. doInBackground posts the session, company,
 * customer and order number from the header given to the constructor, then reduces the reply to a
 * string. onPostExecute acts only on "true" or "false" and leaves the button alone for any other
 * result. A reply with success false clears the stored session id.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.OrderStatusInfo;
import com.talrorel.mobile.util.MyPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderStatusTask extends AsyncTask<OrderHeader, Void, String> {
	public static final String LOG_TAG = "CheckOrderStatusTask";
	/**
	 * Connection timeout in milliseconds (5 seconds); WAIT_TIMEOUT allows 60 seconds for socket
	 * reads and for getting a pooled connection.
	 */
	private static final int REGISTRATION_TIMEOUT = 5 * 1000;
	private static final int WAIT_TIMEOUT = 60 * 1000;
	/**
	 * Held weakly so a running task does not keep the button and its screen in memory; it may
	 * already be cleared when onPostExecute runs.
	 */
	private final WeakReference<Button> resendBtnWeakRef;
	private Context myContext;
	private OrderHeader orderHeader;
	private MyPreferences myPreferences;

	public CheckOrderStatusTask(Button resendOrderBtn, OrderHeader header, Context context) {
		this.resendBtnWeakRef = new WeakReference<Button>(resendOrderBtn);
		orderHeader = header;
		myContext = context;
		myPreferences = new MyPreferences(context);
	}

	@Override
	protected String doInBackground(OrderHeader... params) {
		// The varargs are not read; the request uses the header passed to the constructor.
		String response = sendCheckOrderStatusRequest(orderHeader, myContext);
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!isCancelled() && resendBtnWeakRef != null) {
			Button resendOrderBtn = resendBtnWeakRef.get();
			if (resendOrderBtn != null) {
				// A matching order hides the resend button, and a missing or different one shows
				// it; any other result, such as "error" or an unconverted response body, changes
				// nothing.
				if(result.equalsIgnoreCase("true")){
					resendOrderBtn.setVisibility(View.GONE);
				}else if (result.equalsIgnoreCase("false")){
					resendOrderBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private String sendCheckOrderStatusRequest(OrderHeader orderHeader, Context context) {
		String responseString = "";
		boolean error = false;
		// The endpoint is the configured service URL with "/CheckOrderStatus" appended.
		String URL = myPreferences.getServiceUrl() + "/CheckOrderStatus";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			Log.v(LOG_TAG, "The request URL is " + URL);
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

			HttpPost httpPost = new HttpPost(URL);

			httpPost.setEntity(new UrlEncodedFormEntity(getNameValuePair(orderHeader), HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			Log.v(LOG_TAG, "HTTP Status: " + statusLine.getStatusCode());
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
				Log.v(LOG_TAG, responseString);
				try {
					Gson gson = new Gson();
					JSONObject responseObj = new JSONObject(responseString);
					boolean success =  responseObj.getBoolean("success");
					if(success) {
						String orderJson = responseObj.getString("order");
						if(orderJson != null){
							OrderStatusInfo orderStatusInfo = gson.fromJson(responseObj.getString("order"), OrderStatusInfo.class);
							// Compares integer values, so "00123" in the header equals order
							// number 123 from the server; a non-numeric header order number
							// throws, and the general handler below turns that into "error".
							int order = Integer.parseInt(orderHeader.getS2kOrderNo());
							if(order == orderStatusInfo.getOrderNo()){
								responseString = "true";
							}else{
								responseString = "false";
							}
							Log.v(LOG_TAG, "response " + responseString);
						}else{
							responseString = "false";
						}
					}else{
						// The session id is cleared, and the result stays as the raw response
						// body, which onPostExecute ignores.
						myPreferences.setSessionId("");
					}
				} catch (JSONException e) {
					// A malformed body leaves responseString as the raw text, which onPostExecute
					// ignores unless that text is exactly true or false.
					e.printStackTrace();
				}
			} else {
				//Closes the connection.
				Log.w("HTTP1:", statusLine.getReasonPhrase());
				// Closing the content stream frees the connection before the status reason is
				// thrown as an IOException, which the handler below turns into "error".
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			error = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP2:", e);
		} catch (IOException e) {
			error = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP3:", e);
		} catch (Exception e) {
			error = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP4:", e);
		} finally {
			// Runs on every path, including errors, so the client's connections are released each
			// time.
			httpclient.getConnectionManager().shutdown();
		}
		if(error){
			responseString = "error";
		}
		return responseString;
	}

	private ArrayList<NameValuePair> getNameValuePair(OrderHeader orderHeader) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionId", myPreferences.getSessionId()));
		nameValuePairs.add(new BasicNameValuePair("company", orderHeader.getCompany()));
		nameValuePairs.add(new BasicNameValuePair("customerId", orderHeader.getCustomer()));
		nameValuePairs.add(new BasicNameValuePair("orderNo", orderHeader.getS2kOrderNo()));
		// The back order code is sent as the fixed value "000".
		nameValuePairs.add(new BasicNameValuePair("backOrderCode", "000"));
		return nameValuePairs;
	}
}
