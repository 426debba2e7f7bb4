/*
 * Sends the caller's parameters and the base class's common fields to doForgotEmail.php on
 * AppManager.serverLink, then relays the raw reply string to a DoForgotEmailCallBack. Set the
 * callback before execute, or the reply is dropped.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoForgotEmail extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    /**
     * Unlike most sibling request classes this name is not static, so it can be read only through
     * an instance.
     */
    public final String API_NAME = "doForgotEmail.php";
    private DoForgotEmailCallBack DoForgotEmailCallBack = null;

    public DoForgotEmail(Context context,
            ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * Reply tags other than this endpoint's name are ignored, as is any reply that arrives while
     * no callback is set.
     */
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.DoForgotEmailCallBack != null)
                DoForgotEmailCallBack.onDoForgotEmailCallBack(responseString);
        }
    }

    public void setDoForgotEmailCallBack(DoForgotEmailCallBack DoForgotEmailCallBack) {
        this.DoForgotEmailCallBack = DoForgotEmailCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface DoForgotEmailCallBack {
        void onDoForgotEmailCallBack(String responseString);
    }
}
