/*
 * Posts the caller's parameters plus the base class's common fields to doResponseNewsAnswer.php on
 * AppManager.serverLink. The reply text is handed as is to a DoResponseNewsAnswerCallBack. The
 * callback should be set before execute, since a reply handled while it is null is dropped.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DoResponseNewsAnswer extends HttpManager implements
        HttpServiceListener.OnHttpResponseListener {

    public final static String API_NAME = "doResponseNewsAnswer.php";
    private DoResponseNewsAnswerCallBack doResponseNewsAnswerCallBack = null;

    public DoResponseNewsAnswer(Context context,
                                ArrayList<BasicNameValuePair> postArrayList) {
        super(context, postArrayList);
    }

    /**
     * Registering as listener must come before startConnection for the reply to reach this class.
     */
    public void execute() {
        this.setOnHttpResponseListener(this);
        startConnection(AppManager.serverLink, API_NAME, postArrayList);
    }

    /**
     * The tag check stops replies for other endpoints from reaching this callback.
     */
    @Override
    public void onHttpResponse(String responseString, String apiName) {
        if (apiName.equals(API_NAME)) {
            if (this.doResponseNewsAnswerCallBack != null)
                doResponseNewsAnswerCallBack.onDoResponseNewsAnswerCallBack(responseString);
        }
    }

    /**
     * The parameter is capitalised but is stored in the lower-case field that onHttpResponse
     * reads.
     */
    public void setDoResponseNewsAnswerCallBack(DoResponseNewsAnswerCallBack DoResponseNewsAnswerCallBack) {
        this.doResponseNewsAnswerCallBack = DoResponseNewsAnswerCallBack;
    }

    @Override
    protected String getTAG() {
        return API_NAME;
    }

    public interface DoResponseNewsAnswerCallBack {
        void onDoResponseNewsAnswerCallBack(String responseString);
    }
}
