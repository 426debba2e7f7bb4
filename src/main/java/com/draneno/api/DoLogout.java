/*
 * Sends the caller's parameters plus the base class's common fields to doLogout.php on
 * AppManager.serverLink. The unparsed reply goes to a DoLogoutCallBack, which must be set before
 * execute to receive it.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLogout extends HttpManager implements
		HttpServiceListener.OnHttpResponseListener {

	public final static String API_NAME = "doLogout.php";
	private DoLogoutCallBack DoLogoutCallBack = null;

	public DoLogout(Context context,
			ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}

	/**
	 * The self-registration as listener precedes the connection so that the reply comes to this
	 * class.
	 */
	public void execute() {
		this.setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}

	/**
	 * Drops any reply whose tag differs from API_NAME, or that arrives with no callback set.
	 */
	@Override
	public void onHttpResponse(String responseString, String apiName) {
		if (apiName.equals(API_NAME)) {
			if (this.DoLogoutCallBack != null)
				DoLogoutCallBack.onDoLogoutCallBack(responseString);
		}
	}

	public void setDoLogoutCallBack(DoLogoutCallBack DoLogoutCallBack) {
		this.DoLogoutCallBack = DoLogoutCallBack;
	}

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public interface DoLogoutCallBack {
		void onDoLogoutCallBack(String responseString);
	}
}
