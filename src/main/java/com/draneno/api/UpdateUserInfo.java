/*
 * Sends user-info update pairs through HttpManager and hands the decrypted reply text to one
 * optional callback. Timeouts, a missing network and server error codes never reach this callback,
 * because HttpManager routes them to its own listeners or a toast.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UpdateUserInfo extends HttpManager implements HttpServiceListener.OnHttpResponseListener{

	public static final String API_NAME = "updateUserInfo.php";
	
	public UpdateUserInfo(Context context, ArrayList<BasicNameValuePair> postArrayList){
		super(context, postArrayList);
	}
		
	@Override
	protected String getTAG() {
		return API_NAME;
	}
	
	@Override
	public void execute(){
        // The listener must be set first, because startConnection delivers the reply before
        // execute returns.
        setOnHttpResponseListener(this);
		startConnection(AppManager.serverLink, API_NAME, postArrayList);
	}
    
    @Override
    public void onHttpResponse(String result, String requesterId) {
    	if(requesterId.equals(API_NAME)){
        	if(UpdateUserInfoCallBack != null){
        		UpdateUserInfoCallBack.onUpdateUserInfoCallBack(result);
        	}
        }
    }
	
	private UpdateUserInfoCallBack UpdateUserInfoCallBack = null;
	
	public interface UpdateUserInfoCallBack{
		public void onUpdateUserInfoCallBack(String result);
	}
	
	public void setUpdateUserInfoCallBack(UpdateUserInfoCallBack listener){
		UpdateUserInfoCallBack = listener;
	}

}
