/*
 * Posts the caller's parameters plus the common device and session fields to doGetDeviceList.php
 * on AppManager.serverLink. The response text is handed as is to a DoGetDeviceListCallBack, with
 * no parsing done here.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoGetDeviceList extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    public final static String API_NAME = "doGetDeviceList.php";
    private DoGetDeviceListCallBack DoGetDeviceListCallBack = null;

    public DoGetDeviceList(Context context,
                                      ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * This object becomes the response listener before the connection begins, so the reply reaches
     * its own onHttpResponse.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * The tag check keeps replies meant for other endpoints out. With no callback set, a matching
     * reply is discarded.
     */
    @Override
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.DoGetDeviceListCallBack != null)
                DoGetDeviceListCallBack.onDoGetDeviceListCallBack(responseString);
        }
    }

    public void setDoGetDeviceListCallBack(DoGetDeviceListCallBack DoGetDeviceListCallBack) {
        this.DoGetDeviceListCallBack = DoGetDeviceListCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface DoGetDeviceListCallBack {
        void onDoGetDeviceListCallBack(String responseString);
    }
}
