/*
 * Sends the caller's parameters, with the base class's common fields appended, to
 * doGetUserPackageDetailV2.php on AppManager.serverLink. The unparsed reply is passed to a
 * DoGetUserPackageDetailCallBack.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoGetUserPackageDetail extends HttpManager implements
		HttpServiceListener.OnHttpResponseListener {

	/**
	 * Includes a V2 suffix absent from the class name. Replies are matched against this exact
	 * string.
	 */
	public final static String API_NAME = "doGetUserPackageDetailV2.php";
	private DoGetUserPackageDetailCallBack DoGetUserPackageDetailCallBack = null;

	public DoGetUserPackageDetail(Context context,
			ArrayList<BasicNameValuePair> postArrayList) {
		super(context, postArrayList);
	}

	/**
	 * Registers itself as the listener before connecting, so the reply is delivered to the handler
	 * below.
	 */
	public void execute() {
		this.setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}

	/**
	 * Delivers the reply only when the tag matches and a callback is set. Otherwise it is dropped.
	 */
	@Override
	public void onHttpResponse(String responseString, String apiName) {
		if (apiName.equals(API_NAME)) {
			if (this.DoGetUserPackageDetailCallBack != null)
				DoGetUserPackageDetailCallBack.onDoGetUserPackageDetailCallBack(responseString);
		}
	}

	public void setDoGetUserPackageDetailCallBack(DoGetUserPackageDetailCallBack DoGetUserPackageDetailCallBack) {
		this.DoGetUserPackageDetailCallBack = DoGetUserPackageDetailCallBack;
	}

	@Override
	protected String getTAG() {
		return API_NAME;
	}

	public interface DoGetUserPackageDetailCallBack {
		void onDoGetUserPackageDetailCallBack(String responseString);
	}
}
