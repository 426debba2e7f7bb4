/*
 * Sends the caller's parameters, together with the base class's common fields, to doLogin.php on
 * AppManager.serverLink. The reply text goes unchanged to a DoLoginCallBack.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLogin extends HttpManager implements
		HttpServiceListener.OnHttpResponseListener {

	public final static String API_NAME = "doLogin.php";
	private DoLoginCallBack DoLoginCallBack = null;

	public DoLogin(Context context,
			ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}

	/**
	 * The listener is set before connecting, so this class handles its own reply.
	 */
	public void execute() {
		this.setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}

	/**
	 * Forwards only a matching, non-orphaned reply. If no callback is set, the reply is discarded.
	 */
	@Override
	public void onHttpResponse(String responseString, String apiName) {
		if (apiName.equals(API_NAME)) {
			if (this.DoLoginCallBack != null)
				DoLoginCallBack.onDoLoginCallBack(responseString);
		}
	}

	public void setDoLoginCallBack(DoLoginCallBack DoLoginCallBack) {
		this.DoLoginCallBack = DoLoginCallBack;
	}

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public interface DoLoginCallBack {
		void onDoLoginCallBack(String responseString);
	}
}
