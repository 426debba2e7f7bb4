/*
 * Posts the caller's parameters and the common fields added by the base constructor to
 * doLoginByToken.php on AppManager.serverLink. The raw response is passed to a
 * DoLoginByTokenCallBack. Any stored token is already in the list through the base constructor.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLoginByToken extends HttpManager implements
		HttpServiceListener.OnHttpResponseListener {

	public final static String API_NAME = "doLoginByToken.php";
	private DoLoginByTokenCallBack DoLoginByTokenCallBack = null;

	public DoLoginByToken(Context context,
			ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}

	/**
	 * Registers itself as the response listener before the connection starts.
	 */
	public void execute() {
		this.setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}

	/**
	 * Only a reply tagged doLoginByToken.php reaches the callback, and only when one is set.
	 */
	@Override
	public void onHttpResponse(String responseString, String apiName) {
		if (apiName.equals(API_NAME)) {
			if (this.DoLoginByTokenCallBack != null)
				DoLoginByTokenCallBack.onDoLoginByTokenCallBack(responseString);
		}
	}

	public void setDoLoginByTokenCallBack(DoLoginByTokenCallBack DoLoginByTokenCallBack) {
		this.DoLoginByTokenCallBack = DoLoginByTokenCallBack;
	}

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public interface DoLoginByTokenCallBack {
		void onDoLoginByTokenCallBack(String responseString);
	}
}
