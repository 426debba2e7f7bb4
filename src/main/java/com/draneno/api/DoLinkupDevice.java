/*
 * Posts the caller's parameters plus the common device and session fields to doLinkupDevice.php on
 * AppManager.serverLink. The raw reply string goes to a DoLinkupDeviceCallBack, which should be
 * set before execute is called.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoLinkupDevice extends HttpManager implements
		HttpServiceListener.OnHttpResponseListener {

	public final static String API_NAME = "doLinkupDevice.php";
	private DoLinkupDeviceCallBack DoLinkupDeviceCallBack = null;

	public DoLinkupDevice(Context context,
			ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}

	/**
	 * Setting this object as the listener before startConnection is what routes the reply to
	 * onHttpResponse.
	 */
	public void execute() {
		this.setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}

	/**
	 * Replies for other endpoints, and any reply arriving with no callback set, are ignored.
	 */
	@Override
	public void onHttpResponse(String responseString, String apiName) {
		if (apiName.equals(API_NAME)) {
			if (this.DoLinkupDeviceCallBack != null)
				DoLinkupDeviceCallBack.onDoLinkupDeviceCallBack(responseString);
		}
	}

	public void setDoLinkupDeviceCallBack(DoLinkupDeviceCallBack DoLinkupDeviceCallBack) {
		this.DoLinkupDeviceCallBack = DoLinkupDeviceCallBack;
	}

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public interface DoLinkupDeviceCallBack {
		void onDoLinkupDeviceCallBack(String responseString);
	}
}
