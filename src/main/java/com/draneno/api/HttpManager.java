/*
 * Base for the request classes: it turns a list of name-value pairs into one query string,
 * encrypts that string and the target name with AES, posts both as the form fields php and vars to
 * a server link, and then decrypts the reply. The reply is checked for a JSON result code.
 * Failures go to the network-fail listener, to the error listener shared by all instances, or to a
 * toast on the Activity passed as context; good replies go to the response listener. Subclasses
 * set that listener in execute and then call one of the three startConnection overloads, which run
 * the request synchronously on the calling thread.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.draneno.konnect.R;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpManager extends BaseHttpService {

	/**
	 * Replaced by each startConnection call, so abort and close act only on the most recent
	 * request.
	 */
	private HttpPost httpPost;
	private HttpResponse httpResponse;
	/**
	 * Only the parameters of this throwaway client are kept; the constructor sets the timeouts on
	 * them and builds the real client from them.
	 */
	private HttpParams httpParameters = new DefaultHttpClient().getParams();
	private DefaultHttpClient httpClient;

	public HttpManager(Context context,
			ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
		// HttpConnectionParams reads both values as milliseconds. The client is built here, so a
		// later setTimeoutMillis does not change the timeouts of this instance's client.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);
		// Both timeouts take the same value, so a connect or a read that stalls longer than
		// timeoutMillis ends in onHttpTimeout.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);
		httpClient = new DefaultHttpClient(httpParameters);

		// An AES instance that is already set is reused; a new one is made only when none exists
		// yet.
		if (aes == null) {
			aes = new AES();
		}
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeoutMillis(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	
	
	/**
	 * Sends the plain parameters plus product_list and vas_list as URL-encoded JSON text. For the exact
	 * name "prepareForPayment.php" it instead sends an empty product_list and passes p as
	 * box_action_list.
	 */
	protected void startConnection(String postLink, String link, ArrayList<BasicNameValuePair> postArrayList, JSONArray p, JSONArray v, String vasList){
		if (com.draneno.konnect.AppManager.checkNetwork(context)) {
			String poststring = "";
			// Names are sent as given and only values are URL-encoded: for the pairs ("id","7")
			// and ("q","a b") this builds id=7&q=a+b&, and the trailing & is cut below. A pair
			// whose encoding fails is left out.
			for (int i = 0; i < postArrayList.size(); i++) {
				try {
				poststring += postArrayList.get(i).getName() + "="
						+ URLEncoder.encode(postArrayList.get(i).getValue(), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Guards the empty list, where there is no trailing & to remove; the list fields added
			// below then make the string start with &.
			if (poststring.length() >= 1) {
				poststring = poststring.substring(0, poststring.length() - 1);
			}
			// Sent as product_list only in the prepareForPayment.php branch.
			JSONArray emptyProductList = new JSONArray();
			
			if(link.equals("prepareForPayment.php")){
				poststring += "&product_list=" + URLEncoder.encode(emptyProductList.toString()) + "&box_action_list=" + URLEncoder.encode(p.toString()) + "&vas_list=" + URLEncoder.encode(v.toString());
			}else{
				poststring += "&product_list=" + URLEncoder.encode(p.toString()) + "&vas_list=" + URLEncoder.encode(v.toString());
			}

			// A new HttpPost is made for each call, while the same client serves every call on
			// this instance.
			httpPost = new HttpPost(postLink);
			ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
			String response;

			try {
				// The whole query string is URL-encoded a second time before encryption, so
				// id=7&q=a+b becomes id%3D7%26q%3Da%2Bb.
				String encodedPostString = URLEncoder.encode(poststring,"UTF-8");
				
				// The target name travels only inside the encrypted php field; the HTTP request
				// itself always goes to postLink.
				formParams.add(new BasicNameValuePair("php", aes.encrypt(link.getBytes("UTF-8"))));
				formParams.add(new BasicNameValuePair("vars", aes.encrypt(encodedPostString.getBytes("UTF-8")))); 
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");

				httpPost.setEntity(entity);
				// Timeouts go to onHttpTimeout and end the call, and so do other failures to get
				// a reply when a network listener is set; without one they go to the error
				// listener below. A SocketException is only logged, with no listener call and no
				// toast.
				try {
					httpResponse = httpClient.execute(httpPost);
				}catch (ConnectTimeoutException e) {
					if (onNetworkFailListener != null) {
						onNetworkFailListener.onHttpTimeout(link);
					}
					return;
				}catch (SocketTimeoutException e) {
					if (onNetworkFailListener != null) {
						onNetworkFailListener.onHttpTimeout(link);
					}
					return;
				} catch (SocketException e) {
					Log.i(link, e.getMessage());
					return;
				}catch (Exception e) {
					Log.i("","HttpManager.5.1.e="+e);
					if (onNetworkFailListener != null) {
						Log.i("","HttpManager.2.6");
						Log.i("postArrayList", "GetNewsList.startConnection.4"
				                  );
						onNetworkFailListener.onHttpTimeout(link);
						return;
					}
					throw e;
				}
				// The body is read as UTF-8 and decrypted whole; a failure here or in decryption
				// lands in the catch below, not in onHttpTimeout.
				response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				Log.i(link, "Before decrypt : "+ response);
				response = aes.decrypt(response);
			} catch (Exception e) {
				String tempString = e.getMessage() + " : " + e.getCause();
				Log.i("Exception " + link, tempString);
				// Every failure that reaches this catch shows the same no-internet text, whatever
				// its cause.
				String displayMsg = context.getResources().getString(R.string.no_internet_connection);
				
				// A listener that returns true has handled the error; a null listener or a false
				// return shows the default toast.
				if(onHttpErrorListener == null || onHttpErrorListener.onError(link, -1, displayMsg) == false){
					defaultDisplayErrorMessage(displayMsg);					
				}
				return;
			}
				
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);  
				// A missing or non-numeric result reads as -1 and so counts as an error; for
				// example, 0 and 1000 pass, while 5 and -1 are reported.
				int errorCode = jsonObject.optInt("result", -1);
				String displayMsg = "";
				if(errorCode < 1000 && errorCode != 0){
					// display_message is preferred, result_message is the fallback, and the
					// literal error_json is used when both are empty.
					if(jsonObject.optString("display_message") == null || jsonObject.optString("display_message").length() == 0){
						displayMsg= jsonObject.optString("result_message");
					}else{
						displayMsg = jsonObject.optString("display_message");
					}
					
					if(displayMsg == null || displayMsg.length() == 0){
						displayMsg = "error_json";
					}
					
					// The code passed on is always -1, not the server's result value.
					if(onHttpErrorListener == null || onHttpErrorListener.onError(link, -1, displayMsg) == false){
						defaultDisplayErrorMessage(displayMsg);
					}
					
					return;
				}
			} catch (JSONException e) {
			} 

			// A reply that is not a JSON object skips the code check and still reaches the
			// response listener as a success. The decrypted text is passed with link as the
			// requester id, which subclasses compare with their own name.
			if(myListener != null){
				myListener.onHttpResponse(response, link);
			}

		} else {
			// Without a network no request is built, no toast is shown, and only onNoNetwork is
			// called.
			if (onNetworkFailListener != null) {
				onNetworkFailListener.onNoNetwork(link);
			}
		}
	}
	
	/**
	 * Same flow as the overload above, but it attaches one JSON array under a parameter name the
	 * caller chooses: with listName items and p [1,2], it adds &items=%5B1%2C2%5D before the whole
	 * string is encoded and encrypted.
	 */
	protected void startConnection(String postLink, String link, ArrayList<BasicNameValuePair> postArrayList, JSONArray p, String listName){
		if (com.draneno.konnect.AppManager.checkNetwork(context)) {
			String poststring = "";
			for (int i = 0; i < postArrayList.size(); i++) {
				try {
				poststring += postArrayList.get(i).getName() + "="
						+ URLEncoder.encode(postArrayList.get(i).getValue(), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (poststring.length() >= 1) {
				poststring = poststring.substring(0, poststring.length() - 1);
			}
			
			// the array is sent URL-encoded under the given parameter name
			poststring += "&" + listName + "=" + URLEncoder.encode(p.toString());

			httpPost = new HttpPost(postLink);
			ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
			String response;

			try {
				String encodedPostString = URLEncoder.encode(poststring,"UTF-8");
				
				formParams.add(new BasicNameValuePair("php", aes.encrypt(link.getBytes("UTF-8"))));
				formParams.add(new BasicNameValuePair("vars", aes.encrypt(encodedPostString.getBytes("UTF-8")))); 
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");

				httpPost.setEntity(entity);
				
				try {
					httpResponse = httpClient.execute(httpPost);
				}catch (ConnectTimeoutException e) {
					if (onNetworkFailListener != null) {
						onNetworkFailListener.onHttpTimeout(link);
					}
					return;
				}catch (SocketTimeoutException e) {
					if (onNetworkFailListener != null) {
						onNetworkFailListener.onHttpTimeout(link);
					}
					return;
				} catch (SocketException e) {
					Log.i(link, e.getMessage());
					return;
				}catch (Exception e) {
					Log.i("","HttpManager.5.1.e="+e);
					if (onNetworkFailListener != null) {
						Log.i("","HttpManager.2.6");
						Log.i("postArrayList", "GetNewsList.startConnection.4"
				                  );
						onNetworkFailListener.onHttpTimeout(link);
						return;
					}
					throw e;
				}
				response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				Log.i(link, "Before decrypt : "+ response);
				response = aes.decrypt(response);
			} catch (Exception e) {
				String tempString = e.getMessage() + " : " + e.getCause();
				Log.i("Exception " + link, tempString);
				String displayMsg = context.getResources().getString(R.string.no_internet_connection);
				
				if(onHttpErrorListener == null || onHttpErrorListener.onError(link, -1, displayMsg) == false){
					defaultDisplayErrorMessage(displayMsg);					
				}
				return;
			}
				
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);  
				int errorCode = jsonObject.optInt("result", -1);
				String displayMsg = "";
				if(errorCode < 1000 && errorCode != 0){
					if(jsonObject.optString("display_message") == null || jsonObject.optString("display_message").length() == 0){
						displayMsg= jsonObject.optString("result_message");
					}else{
						displayMsg = jsonObject.optString("display_message");
					}
					
					if(displayMsg == null || displayMsg.length() == 0){
						displayMsg = "error_json";
					}
					
					if(onHttpErrorListener == null || onHttpErrorListener.onError(link, -1, displayMsg) == false){
						defaultDisplayErrorMessage(displayMsg);
					}
					
					return;
				}
			} catch (JSONException e) {
			} 

			if(myListener != null){
				myListener.onHttpResponse(response, link);
			}

		} else {
			if (onNetworkFailListener != null) {
				onNetworkFailListener.onNoNetwork(link);
			}
		}
	}
	
	/**
	 * Plain form used by the subclasses' execute: only the caller's pairs are sent, with the same
	 * encryption, timeout and result-code handling as the overloads above.
	 */
	protected void startConnection(String postLink, String link, ArrayList<BasicNameValuePair> postArrayList) {
		
        Log.i("postArrayList", "GetNewsList.startConnection.1"
                  );
		if (com.draneno.konnect.AppManager.checkNetwork(context)) {
            Log.i("postArrayList", "GetNewsList.startConnection.3"
                  );
			String poststring = "";
			for (int i = 0; i < postArrayList.size(); i++) {
				try {
				poststring += postArrayList.get(i).getName() + "="
						+ URLEncoder.encode(postArrayList.get(i).getValue(), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (poststring.length() >= 1) {
				poststring = poststring.substring(0, poststring.length() - 1);
			}

			Log.i(link, "HttpManager.postLink=" + postLink);

			httpPost = new HttpPost(postLink);
			ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
			String response;

			try {
				Log.i("","HttpManager.1");
				String encodedPostString = URLEncoder.encode(poststring,"UTF-8");
				
				formParams.add(new BasicNameValuePair("php", aes.encrypt(link.getBytes("UTF-8"))));
				formParams.add(new BasicNameValuePair("vars", aes.encrypt(encodedPostString.getBytes("UTF-8")))); 
				
				Log.v("httpdebug", "url:"+postLink);
				Log.v("httpdebug", "php:"+aes.encrypt(link.getBytes("UTF-8")));
				Log.v("httpdebug", "vars:"+aes.encrypt(encodedPostString.getBytes("UTF-8")));
				Log.i("","HttpManager.2");
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");

				httpPost.setEntity(entity);
				
				Log.i("","HttpManager.2.1");
				try {
					httpResponse = httpClient.execute(httpPost);
					Log.i("","HttpManager.2.2");
				}catch (ConnectTimeoutException e) {
					Log.i("","HttpManager.2.3");
					if (onNetworkFailListener != null) {
						Log.i("","HttpManager.2.4");
						onNetworkFailListener.onHttpTimeout(link);
					}
					Log.i("","HttpManager.3");
					return;
				}catch (SocketTimeoutException e) {
					Log.i("","HttpManager.2.5");
					if (onNetworkFailListener != null) {
						Log.i("","HttpManager.2.6");
                        Log.i("postArrayList", "GetNewsList.startConnection.4"
                              );
						onNetworkFailListener.onHttpTimeout(link);
					}
					Log.i("","HttpManager.4");
					return;
				} catch (SocketException e) {
					Log.i("","HttpManager.5");
					Log.i(link, e.getMessage());
					return;
				}catch (Exception e) {
					Log.i("","HttpManager.5.1.e="+e);
					if (onNetworkFailListener != null) {
						Log.i("","HttpManager.2.6");
                        Log.i("postArrayList", "GetNewsList.startConnection.4"
                              );
						onNetworkFailListener.onHttpTimeout(link);
						return;
					}
					throw e;
				}
				Log.i("","HttpManager.6");
                Log.i("postArrayList", "GetNewsList.startConnection.5"
                      );
				response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				Log.i(link, "Before decrypt : "+ response);
				response = aes.decrypt(response);
                
			} catch (Exception e) {
                Log.v("httpdebug", "" + e.getMessage());
				Log.i("","HttpManager.7");
                Log.i("postArrayList", "GetNewsList.startConnection.6"
                      );
				String tempString = e.getMessage() + " : " + e.getCause();
				Log.i("Exception " + link, tempString);
				String displayMsg = context.getResources().getString(R.string.no_internet_connection);
				
				if(onHttpErrorListener == null || onHttpErrorListener.onError(link, -1, displayMsg) == false){
					defaultDisplayErrorMessage(displayMsg);					
				}
				return;
			}
            Log.i("postArrayList", "GetNewsList.startConnection.7"
                  );
				
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);  
				int errorCode = jsonObject.optInt("result", -1);
				String displayMsg = "";
				if(errorCode < 1000 && errorCode != 0){
					if(jsonObject.optString("display_message") == null || jsonObject.optString("display_message").length() == 0){
						displayMsg= jsonObject.optString("result_message");
					}else{
						displayMsg = jsonObject.optString("display_message");
					}
					
					if(displayMsg == null || displayMsg.length() == 0){
						displayMsg = "error_json";
					}
					
					if(onHttpErrorListener == null || onHttpErrorListener.onError(link, -1, displayMsg) == false){
						defaultDisplayErrorMessage(displayMsg);
					}
					
					return;
				}
			} catch (JSONException e) {
			} 

			if(myListener != null){
				myListener.onHttpResponse(response, link);
			}
		} else {
            Log.i("postArrayList", "GetNewsList.startConnection.2"
                  );
			if(onNetworkFailListener != null){
				onNetworkFailListener.onNoNetwork(link);
			}
		}
	}

	/**
	 * context must be an Activity, or the cast throws.
	 */
	private void defaultDisplayErrorMessage(final String errorMsg) {
		((android.app.Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Receives successful replies; each subclass sets itself here in execute.
	 */
	private HttpServiceListener.OnHttpResponseListener myListener;
	private HttpServiceListener.OnHttpProgressListener onHttpProgressListener;
	/**
	 * Static, so one error listener serves every HttpManager instance, and the last call to
	 * setOnHttpErrorListener wins for all of them.
	 */
	private static HttpServiceListener.OnHttpErrorListener onHttpErrorListener;

	@Override
	public void setOnHttpResponseListener(HttpServiceListener.OnHttpResponseListener l) {
		this.myListener = l;
	}

	public void setOnHttpProgressListener(HttpServiceListener.OnHttpProgressListener l) {
		this.onHttpProgressListener = l;
	}
	
	public void setOnHttpErrorListener(HttpServiceListener.OnHttpErrorListener l) {
		onHttpErrorListener = l;
	}

	/**
	 * Drops the request, reply, context and response listener; a later startConnection on this
	 * instance would pass a null context to the network check.
	 */
	public void close() {
		if (httpPost != null) {
			httpPost = null;
		}
		httpResponse = null;
		context = null;
		myListener = null;
	}

	/**
	 * Aborts only the most recent request; before any startConnection call it does nothing.
	 */
	public void abort() {
		if (httpPost != null) {
			httpPost.abort();
		}
	}
	
	/**
	 * mContext must be an Activity because of the cast; the toast is posted to that Activity's UI
	 * thread, so this can be called from a background thread.
	 */
	public void showToast(Context mContext, String mText){
		((android.app.Activity) mContext)
			.runOnUiThread(new DisplayToast(mText, mContext));		
	}
	
	/**
	 * A Runnable that shows one short toast, built by showToast so that Toast.makeText runs on the
	 * UI thread.
	 */
	private class DisplayToast implements Runnable{
		String mText;
		Context mContext;

		public DisplayToast(String text, Context context){
			mText = text;
			mContext = context;
		}

		@Override
		public void run(){
			Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
		}
	}

}
