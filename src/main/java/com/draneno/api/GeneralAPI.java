/*
 * Sends a request under any server name the caller gives and relays the reply, with that name, to
 * one optional callback. The name is fixed at construction and serves as both the posted link and
 * the filter for replies.
 */
package com.draneno.api;

import android.content.Context;
import android.util.Log;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GeneralAPI extends HttpManager implements HttpServiceListener.OnHttpResponseListener{

	public String API_NAME = "";
	
	public GeneralAPI(Context context, ArrayList<BasicNameValuePair> postArrayList, String apiName){
		super(context, postArrayList);
		
		// Replaces the empty default; this same string is the link that execute posts and the
		// requesterId checked when the reply returns.
		API_NAME = apiName;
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
        	if(GeneralAPICallBack != null){
        		GeneralAPICallBack.onGeneralAPICallBack(result, requesterId);
        	}
        }
    }
	
	private GeneralAPICallBack GeneralAPICallBack = null;
	
	public interface GeneralAPICallBack{
		public void onGeneralAPICallBack(String result, String requesterId);
	}
	
	public void setGeneralAPICallBack(GeneralAPICallBack listener){
		GeneralAPICallBack = listener;
	}

}
