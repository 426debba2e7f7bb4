/*
 * Sends the caller's parameters, together with the common fields added by the base constructor, to
 * changePassword.php on AppManager.serverLink. The unparsed reply string goes to a
 * ChangePasswordCallBack, which is left to interpret it.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ChangePassword extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    public final static String API_NAME = "changePassword.php";
    private ChangePasswordCallBack ChangePasswordCallBack = null;

    public ChangePassword(Context context,
            ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * The listener is set to this object before the connection starts, so replies are routed to
     * the onHttpResponse method below.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * Forwards the reply only when its tag equals API_NAME and a callback is set. Otherwise it is
     * dropped without notice.
     */
    @Override
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.ChangePasswordCallBack != null)
                ChangePasswordCallBack.onChangePasswordCallBack(responseString);
        }
    }

    public void setChangePasswordCallBack(ChangePasswordCallBack ChangePasswordCallBack) {
        this.ChangePasswordCallBack = ChangePasswordCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface ChangePasswordCallBack {
        void onChangePasswordCallBack(String responseString);
    }
}
