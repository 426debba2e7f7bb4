/*
 * Shows a form asking for a mobile number, posts it to the server as a DoForgotEmail request, then
 * displays the email address the reply carries. The submit listener shows the progress bar and
 * calls requestDoForgotEmail, which registers this activity as success callback and HTTP error
 * listener before queuing the request on a Handler. Both callbacks hide the progress bar. Only a
 * reply that parses as JSON produces the message dialog.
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

import com.draneno.api.DoForgotEmail;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotEmail extends NoMenuBaseActivity implements DoForgotEmail.DoForgotEmailCallBack, HttpServiceListener.OnHttpErrorListener {

	TextView forgot_email_mobile_text;
	TextView forgot_email_mobile_hint_text;
	RelativeLayout forgot_email_rl;
	EditText forgot_email_mobile_edt;
	TextView forgot_email_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forgot_email_rl = new RelativeLayout(context);
		BaseLayout.addView(forgot_email_rl);
		forgot_email_rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize
						.getScreenSizeY() * 0.91)));
		// The panel is 91% of screen size Y tall and sits 8% down, the same geometry as the other
		// forms.
		forgot_email_rl.setY((int)(AppManager.screenSize
						.getScreenSizeY() * 0.08));
		forgot_email_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		title_bar.setText(R.string.Forgot_email);
		setForgotEmailLayout();
	}

	private void setForgotEmailLayout() {
		forgot_email_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		
		this.forgot_email_mobile_text = AppManager.setTextView(context, 9.0, 2.0, 82.0, 6.0, 14, Gravity.LEFT | Gravity.BOTTOM, forgot_email_rl);
        this.forgot_email_mobile_text.setText(getResources().getString(R.string.Your_Mobile));
        // This text view holds only a hint, so it shows the sample number format between the label
        // and the input without being editable.
        this.forgot_email_mobile_hint_text = AppManager.setTextView(context, 9.0, 6.0, 82.0, 6.0, 13, Gravity.LEFT | Gravity.BOTTOM, forgot_email_rl);
        this.forgot_email_mobile_hint_text.setHint("e.g. +85212345678");
        
        // The phone input class brings up a phone keypad, and the text is sent exactly as typed.
        this.forgot_email_mobile_edt = AppManager.setEditText(context, 9,14,82,6,18,Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_CLASS_PHONE  , forgot_email_rl);
        this.forgot_email_mobile_edt.setBackgroundResource(R.drawable.cornered_black_border);
        
        this.forgot_email_submit = AppManager.setTextView(context, 52.7, 22, 37.2, 5.4, 18, Gravity.CENTER, forgot_email_rl);
        this.forgot_email_submit.setText(R.string.Submit);
        this.forgot_email_submit.setTextColor(Color.WHITE);
        this.forgot_email_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
        this.forgot_email_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Nothing is checked here, so an empty field still shows the progress bar and
					// sends an empty mobile value.
					ForgotEmail.this.showProgressBar();
	                ForgotEmail.this.requestDoForgotEmail(forgot_email_mobile_edt.getText().toString());
			}
		});
	}

private void requestDoForgotEmail(String mobile) {
	        ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
	        try {
	            postData.add(new BasicNameValuePair("mobile", mobile));
	        } catch (Exception e) {
	        }
	        final DoForgotEmail doForgotEmail = new DoForgotEmail(this.context, postData);
	        doForgotEmail.setDoForgotEmailCallBack(this);
	        doForgotEmail.setOnHttpErrorListener(this);
	        // The request is queued on this thread's looper, so it starts after the click handler
	        // returns.
	        new Handler().post(new Runnable() {
	            public void run() {
	                HttpRequests.Requests.makeRequest(doForgotEmail);
	            }
	        });
	    }

	    public void onDoForgotEmailCallBack(String result) {
	        this.hideProgressBar();
	        try {
				// A missing receiver_email key gives an empty string, so {} yields the message
				// Your email is followed by two line breaks. Text that is not JSON throws here;
				// then only the stack trace is printed and no dialog appears.
				JSONObject resultJson = new JSONObject(result);
				final String email = resultJson.optString("receiver_email", "");
				Messagedialog("Your email is\n"+email+"\n");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }

	    /**
	     * Hides the progress bar and returns false to the error listener. The typed number stays
	     * for another try.
	     */
	    public boolean onError(String url, int statusCode, String errorMsg) {
	        this.hideProgressBar();
	        return false;
	    }
}
