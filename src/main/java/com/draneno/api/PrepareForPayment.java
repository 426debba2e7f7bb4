/*
 * Posts payment-preparation pairs under the name prepareForPaymentV2.php and relays the decrypted
 * reply to one optional callback. execute uses HttpManager's plain overload, so only the caller's
 * pairs are sent, with no product, box-action or vas list added.
 */
package com.draneno.api;

import android.content.Context;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PrepareForPayment extends HttpManager implements HttpServiceListener.OnHttpResponseListener{

	public static final String API_NAME = "prepareForPaymentV2.php";
	
	public PrepareForPayment(Context context, ArrayList<BasicNameValuePair> postArrayList){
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
        	if(PrepareForPaymentCallBack != null){
        		PrepareForPaymentCallBack.onPrepareForPaymentCallBack(result);
        	}
        }
    }
	
	private PrepareForPaymentCallBack PrepareForPaymentCallBack = null;
	
	public interface PrepareForPaymentCallBack{
		public void onPrepareForPaymentCallBack(String result);
	}
	
	/**
	 * With no callback set, onHttpResponse drops the reply silently; errors still go to the shared
	 * error listener or a toast.
	 */
	public void setPrepareForPaymentCallBack(PrepareForPaymentCallBack listener){
		PrepareForPaymentCallBack = listener;
	}

}
