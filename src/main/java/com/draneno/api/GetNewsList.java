/*
 * Requests the news list from the server through HttpManager and passes the decrypted reply text
 * to one optional callback. execute first makes this object the response listener, so
 * startConnection delivers the reply to onHttpResponse.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetNewsList extends HttpManager implements HttpServiceListener.OnHttpResponseListener{

	public static final String API_NAME = "getNewsList.php";
	
	public GetNewsList(Context context, ArrayList<BasicNameValuePair> postArrayList){
		super(context, postArrayList);
	}
		
	@Override
	protected String getTAG() {
		return API_NAME;
	}
	
	@Override
	public void execute(){
        setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}
    
    @Override
    public void onHttpResponse(String result, String requesterId) {
    	if(requesterId.equals(API_NAME)){
        	if(getNewsListCallBack != null){
        		getNewsListCallBack.onGetNewsListCallBack(result);
        	}
        }
    }
	
	private GetNewsListCallBack getNewsListCallBack = null;
	
	public interface GetNewsListCallBack{
		public void onGetNewsListCallBack(String result);
	}
	
	/**
	 * Set this before execute: the request runs synchronously, so a callback set afterwards misses
	 * the reply.
	 */
	public void setGetNewsListCallBack(GetNewsListCallBack listener){
		getNewsListCallBack = listener;
	}

}
