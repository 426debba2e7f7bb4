/*
 * Submits the caller's parameters, with the common device and session fields appended by the base
 * constructor, to completePaymentForRetailCustomer.php on AppManager.serverLink. The raw reply is
 * relayed to a CompletePaymentForRetailCustomerCallBack. No parsing or status checking happens
 * here, so the callback receives exactly the text that came back.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CompletePaymentForRetailCustomer extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    public final static String API_NAME = "completePaymentForRetailCustomer.php";
    private CompletePaymentForRetailCustomerCallBack CompletePaymentForRetailCustomerCallBack = null;

    public CompletePaymentForRetailCustomer(Context context,
            ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * Registering this object as listener must come before startConnection for the reply to reach
     * the handler below.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * Passes the reply on only when the tag matches this endpoint and a callback has been set. A
     * reply that arrives before setCompletePaymentForRetailCustomerCallBack is called is lost.
     */
    @Override
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.CompletePaymentForRetailCustomerCallBack != null)
                CompletePaymentForRetailCustomerCallBack.onCompletePaymentForRetailCustomerCallBack(responseString);
        }
    }

    public void setCompletePaymentForRetailCustomerCallBack(CompletePaymentForRetailCustomerCallBack CompletePaymentForRetailCustomerCallBack) {
        this.CompletePaymentForRetailCustomerCallBack = CompletePaymentForRetailCustomerCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface CompletePaymentForRetailCustomerCallBack {
        void onCompletePaymentForRetailCustomerCallBack(String responseString);
    }
}
