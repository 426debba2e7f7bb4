/*
 * Posts the caller's parameters plus the base class's common fields to doCheckDataUsageV2.php on
 * AppManager.serverLink. The reply text is handed unchanged to a DoCheckDataUsageCallBack.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoCheckDataUsage extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    /**
     * The endpoint carries a V2 suffix that the class name lacks. getTAG returns this same string.
     */
    public final static String API_NAME = "doCheckDataUsageV2.php";
    private DoCheckDataUsageCallBack DoCheckDataUsageCallBack = null;

    public DoCheckDataUsage(Context context,
            ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * Sets itself as the listener before connecting, so replies land in onHttpResponse below.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * Only a reply tagged with the V2 endpoint name reaches the callback, and only if one is set.
     */
    @Override
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.DoCheckDataUsageCallBack != null)
                DoCheckDataUsageCallBack.onDoCheckDataUsageCallBack(responseString);
        }
    }

    public void setDoCheckDataUsageCallBack(DoCheckDataUsageCallBack DoCheckDataUsageCallBack) {
        this.DoCheckDataUsageCallBack = DoCheckDataUsageCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface DoCheckDataUsageCallBack {
        void onDoCheckDataUsageCallBack(String responseString);
    }
}
