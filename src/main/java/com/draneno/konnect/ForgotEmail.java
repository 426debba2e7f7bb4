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

	TextView forgot_password_forgot_password_text;
	TextView forgot_password_forgot_password_text2;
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
		title_bar.setText(R.string.Forgot_email);
		setForgotPasswordLayout();
	}

	private void setForgotPasswordLayout() {
		forgot_password_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		
		this.forgot_password_forgot_password_text = AppManager.setTextView(context, 9.0, 2.0, 82.0, 6.0, 14, Gravity.LEFT | Gravity.BOTTOM, forgot_password_rl);
        this.forgot_password_forgot_password_text.setText(getResources().getString(R.string.Your_Mobile));
        this.forgot_password_forgot_password_text2 = AppManager.setTextView(context, 9.0, 6.0, 82.0, 6.0, 13, Gravity.LEFT | Gravity.BOTTOM, forgot_password_rl);
        this.forgot_password_forgot_password_text2.setHint("e.g. +85212345678");
        
        this.forgot_password_forgot_password_edt = AppManager.setEditText(context, 9,14,82,6,18,Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_CLASS_PHONE  , forgot_password_rl);
        this.forgot_password_forgot_password_edt.setBackgroundResource(R.drawable.cornered_black_border);
        
        this.forgot_password_submit = AppManager.setTextView(context, 52.7, 22, 37.2, 5.4, 18, Gravity.CENTER, forgot_password_rl);
        this.forgot_password_submit.setText(R.string.Submit);
        this.forgot_password_submit.setTextColor(Color.WHITE);
        this.forgot_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
        this.forgot_password_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ForgotEmail.this.showProgressBar();
	                ForgotEmail.this.requestDoForgotEmail(forgot_password_forgot_password_edt.getText().toString());
			}
		});
	}

private void requestDoForgotEmail(String mobile) {
	        ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
	        try {
	            postData.add(new BasicNameValuePair("mobile", mobile));
	        } catch (Exception e) {
	        }
	        final DoForgotEmail DoForgotEmail = new DoForgotEmail(this.context, postData);
	        DoForgotEmail.setDoForgotEmailCallBack(this);
	        DoForgotEmail.setOnHttpErrorListener(this);
	        new Handler().post(new Runnable() {
	            public void run() {
	                HttpRequests.Requests.makeRequest(DoForgotEmail);
	            }
	        });
	    }

	    public void onDoForgotEmailCallBack(String result) {
	        this.hideProgressBar();
	        try {
				JSONObject resultJson = new JSONObject(result);
				final String email = resultJson.optString("receiver_email", "");
				Messagedialog("Your email is\n"+email+"\n");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }

	    public boolean onError(String url, int statusCode, String errorMsg) {
	        this.hideProgressBar();
	        return false;
	    }
}
