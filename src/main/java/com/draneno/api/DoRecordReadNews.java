/*
 * Submits the caller's parameters, with the common device and session fields appended by the base
 * constructor, to doRecordReadNews.php on AppManager.serverLink. The raw reply string is handed to
 * a DoRecordReadNewsCallBack, with no parsing done here.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoRecordReadNews extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    public final static String API_NAME = "doRecordReadNews.php";
    private DoRecordReadNewsCallBack doRecordReadNewsCallBack = null;

    public DoRecordReadNews(Context context,
                            ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * This object is set as the listener before connecting, so the reply is routed to the
     * onHttpResponse method below.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * Relays a reply only when its tag matches this endpoint and a callback is registered.
     * Otherwise the reply is silently lost.
     */
    @Override
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.doRecordReadNewsCallBack != null)
                doRecordReadNewsCallBack.onDoRecordReadNewsCallBack(responseString);
        }
    }

    public void setDoRecordReadNewsCallBack(DoRecordReadNewsCallBack doRecordReadNewsCallBack) {
        this.doRecordReadNewsCallBack = doRecordReadNewsCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface DoRecordReadNewsCallBack {
        void onDoRecordReadNewsCallBack(String responseString);
    }
}
