/*
 * Posts the request parameters to the appchecking.php endpoint on AppManager.serverLink and hands
 * the raw response text to a caller-supplied AppCheckingCallBack. Set the callback before calling
 * execute, because a reply handled while no callback is set is discarded.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Appchecking extends HttpManager implements HttpServiceListener.OnHttpResponseListener {

    public final static String API_NAME = "appchecking.php";
    private AppCheckingCallBack appCheckingCallBack = null;

    public Appchecking(Context context,
                       ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * This object registers itself as the response listener first, so that its own onHttpResponse
     * is the handler in place when the connection starts.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    @Override
    public void onHttpResponse(String responseString, String apiName) {
        // A reply tagged with any other endpoint name is ignored.
        if (apiName.equals(API_NAME)) {
            if (this.appCheckingCallBack != null)
                appCheckingCallBack.onAppCheckingCallBack(responseString);
        }
    }

    public void setAppCheckingCallBack(AppCheckingCallBack appCheckingCallBack) {
        this.appCheckingCallBack = appCheckingCallBack;
    }


    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface AppCheckingCallBack {
        void onAppCheckingCallBack(String responseString);
    }
}
