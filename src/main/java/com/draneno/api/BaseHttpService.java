/*
 * Base for the endpoint request classes. The constructor builds the POST parameter list by
 * appending device, user and session fields to whatever the caller passed, and subclasses supply
 * execute and a tag. Listeners are only stored here for subclasses to use.
 */
package com.draneno.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseHttpService {

    protected Context context;
    protected ArrayList<BasicNameValuePair> postArrayList;
    /**
     * Default of 10000 ms, that is 10 seconds.
     */
    protected int timeoutMillis = 10000;
    protected HttpServiceListener.OnHttpResponseListener onHttpResponseListener;
    protected HttpServiceListener.OnNetworkFailListener onNetworkFailListener;
    /**
     * Created on the first construction and then shared by every instance of every subclass.
     */
    protected static AES aes = null;
    protected static String regId = "";

    protected BaseHttpService(Context context, ArrayList<BasicNameValuePair> postArrayList) {
        this.context = context;

        // create AES for encryption
        if (aes == null)
            aes = new AES();

        // Overwritten on every construction, so the most recently built request sets the shared
        // value.
        regId = AppManager.GCMtoken;

        // A non-null list is used as is, so the caller's own list receives the entries below. They
        // are appended without checking for keys it already holds.
        if (postArrayList == null)
            this.postArrayList = new ArrayList<BasicNameValuePair>();
        else
            this.postArrayList = postArrayList;

        // A missing stored uuid reads as the empty default, and in that case no uuid entry is
        // sent.
        SharedPreferences sharedPreferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);

        if (sharedPreferences.getString("uuid", "").equals("") == false) {
            this.postArrayList.add(new BasicNameValuePair("uuid", sharedPreferences.getString("uuid", "")));
        }

        // send push key
        if(AppManager.GCMtoken != null) {
            this.postArrayList.add(new BasicNameValuePair("push_key", regId));
        }

        if(!(AppManager.user.email == null || AppManager.user.email.equals("")))
            this.postArrayList.add(new BasicNameValuePair("username", AppManager.user.email));

        if(!AppManager.user.lang.equals(""))
            this.postArrayList.add(new BasicNameValuePair("lang", AppManager.user.lang));


        if(!AppManager.user.token.equals("")) {
            this.postArrayList.add(new BasicNameValuePair("token", AppManager.user.token));
        }

        this.postArrayList.add(new BasicNameValuePair("platform", "android"));
        this.postArrayList.add(new BasicNameValuePair("device", getDeviceName()));
        this.postArrayList.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        this.postArrayList.add(new BasicNameValuePair("version", AppManager.AppsVersion));
    }

    abstract protected void execute();
    abstract protected String getTAG();

    /**
     * Replaces the list wholesale, so the common fields added by the constructor are lost unless
     * the new list carries them.
     */
    public void setPostArrayList(ArrayList<BasicNameValuePair> postArrayList) {
        this.postArrayList = postArrayList;
    }

    public void setOnHttpResponseListener(
            HttpServiceListener.OnHttpResponseListener onHttpResponseListener) {
        this.onHttpResponseListener = onHttpResponseListener;
    }

    public void setOnNetworkFailListener(
            HttpServiceListener.OnNetworkFailListener onNetworkFailListener) {
        this.onNetworkFailListener = onNetworkFailListener;
    }

    /**
     * With manufacturer "acme" and model "X100" this gives "Acme X100". With model "acme X1" it
     * gives "Acme X1", because the brand is already there. The check is case-sensitive, so model
     * "Acme X1" would become "Acme Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives "". Only the first character is changed: "x100" becomes "X100".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
