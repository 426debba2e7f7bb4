/*
 * Shows a form asking for an email address and, once AppManager.checkEmail accepts it, posts it as
 * a DoForgotPassword request. The submit listener validates, shows the progress bar and calls
 * requestDoForgotPassword. That method registers this activity for both success and HTTP error
 * callbacks before queuing the request on a Handler. On success a toast says an email was sent and
 * the activity finishes. On error only the progress bar is hidden.
 */
package com.draneno.konnect;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.api.DoForgotPassword;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ForgotPassword extends NoMenuBaseActivity implements DoForgotPassword.DoForgotPasswordCallBack, HttpServiceListener.OnHttpErrorListener {

	TextView forgot_password_forgot_password_text;
	RelativeLayout forgot_password_rl;
	EditText forgot_password_forgot_password_edt;
	TextView forgot_password_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forgot_password_rl = new RelativeLayout(context);
		BaseLayout.addView(forgot_password_rl);
		forgot_password_rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize
						.getScreenSizeY() * 0.91)));
		forgot_password_rl.setY((int)(AppManager.screenSize
						.getScreenSizeY() * 0.08));
		forgot_password_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		title_bar.setText(R.string.Forgot_password);
		setForgotPasswordLayout();
	}

	private void setForgotPasswordLayout() {
		forgot_password_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		
		this.forgot_password_forgot_password_text = AppManager.setTextView(context, 9.0, 2.0, 82.0, 6.0, 14, Gravity.LEFT | Gravity.BOTTOM, forgot_password_rl);
        this.forgot_password_forgot_password_text.setText(getResources().getString(R.string.Your_email));
        
        // The input uses the email-address variation, and its text is checked only when submit is
        // pressed.
        this.forgot_password_forgot_password_edt = AppManager.setEditText(context, 9,10,82,6,18,Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS  , forgot_password_rl);
        this.forgot_password_forgot_password_edt.setBackgroundResource(R.drawable.cornered_black_border);
        
        this.forgot_password_submit = AppManager.setTextView(context, 52.7, 22, 37.2, 5.4, 18, Gravity.CENTER, forgot_password_rl);
        this.forgot_password_submit.setText(R.string.Submit);
        this.forgot_password_submit.setTextColor(Color.WHITE);
        this.forgot_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
        this.forgot_password_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input that AppManager.checkEmail rejects gets a toast and no request. The
				// progress bar is shown only on the accepted path, so a callback later hides it.
				if (!AppManager.checkEmail(forgot_password_forgot_password_edt.getText().toString())) {
					toast(getResources().getString(R.string.Please_fill_in_correct));
				}else{
					ForgotPassword.this.showProgressBar();
	                // The field is read again for the request, so the value sent is the one
	                // validated a moment earlier in the same click.
	                ForgotPassword.this.requestDoForgotPassword(forgot_password_forgot_password_edt.getText().toString());
				}
			}
		});
        
	}

/**
 * Posts the address under the key email through a DoForgotPassword that reports back to this
 * activity.
 */
private void requestDoForgotPassword(String regEmail) {
	        ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
	        try {
	            postData.add(new BasicNameValuePair("email", regEmail));
	        } catch (Exception e) {
	        }
	        final DoForgotPassword doForgotPassword = new DoForgotPassword(this.context, postData);
	        doForgotPassword.setDoForgotPasswordCallBack(this);
	        doForgotPassword.setOnHttpErrorListener(this);
	        // The request is queued on this thread's looper, so it starts after the click handler
	        // returns.
	        new Handler().post(new Runnable() {
	            public void run() {
	                HttpRequests.Requests.makeRequest(doForgotPassword);
	            }
	        });
	    }

	    /**
	     * The progress bar is hidden first, then the toast and finish run together on the UI
	     * thread. A toast outlives its activity, so the message stays visible after the screen
	     * closes.
	     */
	    public void onDoForgotPasswordCallBack(String result) {
	        this.hideProgressBar();
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	toast(getResources().getString(R.string.An_email_is_sent_to_your_email_address));
	            	ForgotPassword.this.finish();
	            }
	        });
	    }

	    /**
	     * Hides the progress bar and returns false to the error listener, leaving the typed
	     * address in place.
	     */
	    public boolean onError(String url, int statusCode, String errorMsg) {
	        this.hideProgressBar();
	        return false;
	    }
}
