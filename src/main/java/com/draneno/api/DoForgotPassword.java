/*
 * Submits the caller's parameters, with the common fields appended by the base constructor, to
 * doForgotPassword.php on AppManager.serverLink. The raw reply string goes to a
 * DoForgotPasswordCallBack, which must be set before execute to receive it.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoForgotPassword extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    /**
     * An instance field rather than a static constant, so other code cannot refer to it without an
     * object.
     */
    public final String API_NAME = "doForgotPassword.php";
    private DoForgotPasswordCallBack DoForgotPasswordCallBack = null;

    public DoForgotPassword(Context context,
            ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * The self-registration as listener comes first so that the reply is handled by this class.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * Forwards only matching replies, and only when a callback exists.
     */
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.DoForgotPasswordCallBack != null)
                DoForgotPasswordCallBack.onDoForgotPasswordCallBack(responseString);
        }
    }

    public void setDoForgotPasswordCallBack(DoForgotPasswordCallBack DoForgotPasswordCallBack) {
        this.DoForgotPasswordCallBack = DoForgotPasswordCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface DoForgotPasswordCallBack {
        void onDoForgotPasswordCallBack(String responseString);
    }
}
