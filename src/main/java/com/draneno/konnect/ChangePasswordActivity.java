/*
 * Builds a change-password form in code on a grey panel below the title bar, checks the three
 * fields on submit, and sends the current and new password to the server as a ChangePassword
 * request. The submit listener validates, shows the progress bar and calls requestChangePassword,
 * which registers this activity as both success callback and HTTP error listener before queuing
 * the request on a Handler. Either callback hides the progress bar. Success then opens a dialog
 * whose button closes the activity, while an error leaves the form as typed.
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

import com.draneno.api.ChangePassword;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends NoMenuBaseActivity implements ChangePassword.ChangePasswordCallBack, HttpServiceListener.OnHttpErrorListener {

	/**
	 * Inputs in screen order: 1 holds the new password, 2 the retyped copy and 3 the current
	 * password. All three use the password variation, so their text is masked.
	 */
	EditText change_password_change_password1_edittext;
	EditText change_password_change_password2_edittext;
	EditText change_password_change_password3_edittext;

	TextView change_password_change_password1_text;
	TextView change_password_change_password2_text;
	TextView change_password_change_password3_text;

	RelativeLayout change_password_rl;
	EditText change_password_change_password_edt;
	TextView change_password_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		change_password_rl = new RelativeLayout(context);
		BaseLayout.addView(change_password_rl);
		// Height is 91% of the screen size Y and the top offset is 8%, so a screen size Y of 1000
		// gives a panel 910 tall starting at 80 and ending at 990.
		change_password_rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize
						.getScreenSizeY() * 0.91)));
		change_password_rl.setY((int)(AppManager.screenSize.getScreenSizeY() * 0.08));
		change_password_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		title_bar.setText(R.string.Change_Password);
		setChangePasswordLayout();
	}

	/**
	 * Creates each label and input through AppManager helpers from top to bottom, then attaches
	 * the submit listener. It needs change_password_rl to have been created in onCreate first.
	 */
	private void setChangePasswordLayout() {
		change_password_rl.setBackgroundColor(Color.rgb(210, 214, 216));
		
		this.change_password_change_password1_text = AppManager.setTextView(context, 9.0, 2.0, 82.0, 6.0, 14, Gravity.LEFT | Gravity.CENTER_VERTICAL, change_password_rl);
        this.change_password_change_password1_text.setText(getResources().getString(R.string.New_Password));
        
        this.change_password_change_password1_edittext = AppManager.setEditText(context, 9,9,82,6,18,Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD  , change_password_rl);
        this.change_password_change_password1_edittext.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        
        this.change_password_change_password2_text = AppManager.setTextView(context, 9.0, 18, 82.0, 6.0, 14, Gravity.LEFT | Gravity.CENTER_VERTICAL, change_password_rl);
        this.change_password_change_password2_text.setText(getResources().getString(R.string.Re_type));
        
        this.change_password_change_password2_edittext = AppManager.setEditText(context, 9,25,82,6,18,Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD , change_password_rl);
        this.change_password_change_password2_edittext.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
        
        this.change_password_change_password3_text = AppManager.setTextView(context, 9.0, 34, 82.0, 6.0, 14, Gravity.LEFT | Gravity.CENTER_VERTICAL, change_password_rl);
        this.change_password_change_password3_text.setText(getResources().getString(R.string.Current_Password));
        
        this.change_password_change_password3_edittext = AppManager.setEditText(context, 9,41,82,6,18,Gravity.LEFT | Gravity.CENTER_VERTICAL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD  , change_password_rl);
        this.change_password_change_password3_edittext.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));

        this.change_password_submit = AppManager.setTextView(context, 52.7, 53, 37.2, 5.4, 18, Gravity.CENTER, change_password_rl);
        this.change_password_submit.setText(R.string.Submit);
        this.change_password_submit.setTextColor(Color.WHITE);
        this.change_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
        this.change_password_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order. Any empty field stops with the fill-in toast before the
				// match test, so a blank entry never reaches the mismatch message.
				if (change_password_change_password1_edittext.getText().toString().equals("")||change_password_change_password2_edittext.getText().toString().equals("")||change_password_change_password3_edittext.getText().toString().equals("")) {
					toast(getResources().getString(R.string.please_fill_in_necessary_information));
				}else if(!change_password_change_password1_edittext.getText().toString().equals(change_password_change_password2_edittext.getText().toString())){
					 toast(getResources().getString(R.string.re_type_password_not_match));
				}else{
					// The progress bar shown here is hidden only by onChangePasswordCallBack or
					// onError.
					ChangePasswordActivity.this.showProgressBar();
	                // Field 2 is passed as the new password; it equals field 1 once the match
	                // check has passed.
	                ChangePasswordActivity.this.requestChangePassword(ChangePasswordActivity.this.change_password_change_password2_edittext.getText().toString(),ChangePasswordActivity.this.change_password_change_password3_edittext.getText().toString());
				}
			}
		});
       
	}

    /**
     * Parameters come in as new then old, but the body posts the old value under password and the
     * new one under newpassword.
     */
    private void requestChangePassword(String newchangepassword, String oldchangepassword) {
        ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        try {
            postData.add(new BasicNameValuePair("password", oldchangepassword));
            postData.add(new BasicNameValuePair("newpassword", newchangepassword));
        } catch (Exception e) {
        }
        final ChangePassword changePassword = new ChangePassword(this.context, postData);
        changePassword.setChangePasswordCallBack(this);
        changePassword.setOnHttpErrorListener(this);
        // Posting to a Handler made here runs makeRequest on this thread's looper after the click
        // handler returns, not inline.
        new Handler().post(new Runnable() {
            public void run() {
                HttpRequests.Requests.makeRequest(changePassword);
            }
        });
    }

    /**
     * Hides the progress bar, then builds the success dialog inside runOnUiThread.
     */
    public void onChangePasswordCallBack(String result) {
        this.hideProgressBar();
        runOnUiThread(new Runnable() {
            public void run() {
	           // The dialog's button listener finishes this activity.
	           ChangePasswordActivity.this.MessageDialogWithTitle(getResources().getString(R.string.Change_Password), getResources().getString(R.string.Success),false, new OnClickListener() {

					@Override
					public void onClick(View v) {
        		   ChangePasswordActivity.this.finish();		
					}
				});
            }
        });
    }

    /**
     * Hides the progress bar and returns false to the error listener. The fields keep their text,
     * so submitting again resends the same values.
     */
    public boolean onError(String url, int statusCode, String errorMsg) {
        this.hideProgressBar();
        return false;
    }
}
