package com.draneno.konnect;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.draneno.api.Appchecking;
import com.draneno.api.DoLoginByToken;
import com.draneno.api.HttpRequests;

/**
 * Start screen. It asks the server for the start-up check (appchecking.php), shows the start-up
 * message when there is one, resumes a saved session with doLoginByToken.php and then opens Home.
 * Opened from a push notification (Class=GcmIntentService), it goes on to that message.
 */
public class Loading extends BaseActivity implements Appchecking.AppCheckingCallBack, DoLoginByToken.DoLoginByTokenCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressBar();
		Appchecking appchecking = new Appchecking(context, null);
		appchecking.setAppCheckingCallBack(this);
		appchecking.setOnHttpErrorListener(this);
		appchecking.setOnNetworkFailListener(this);
		HttpRequests.Requests.makeRequest(appchecking);
	}

	@Override
	public void onAppCheckingCallBack(String response) {
		try {
			AppManager.getJSON(response);
		} catch (Exception e) {
		}
		if (AppManager.startUpMessage.message.equals("")) {
			resumeSession();
			return;
		}
		final boolean must_update = AppManager.startUpMessage.must_update.equals("yes");
		MessageDialogWithYes(AppManager.startUpMessage.title, AppManager.startUpMessage.message,
				getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (must_update) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppManager.startUpMessage.go_to_link)));
					finish();
				} else {
					resumeSession();
				}
			}
		}, false);
	}

	/**
	 * A user restored from the saved reply logs in again with the token; a guest goes on at once.
	 */
	private void resumeSession() {
		if (AppManager.user.user_info_id.equals("") || AppManager.user.token.equals("")) {
			openHome();
			return;
		}
		DoLoginByToken doLoginByToken = new DoLoginByToken(context, null);
		doLoginByToken.setDoLoginByTokenCallBack(this);
		doLoginByToken.setOnHttpErrorListener(this);
		doLoginByToken.setOnNetworkFailListener(this);
		HttpRequests.Requests.makeRequest(doLoginByToken);
	}

	@Override
	public void onDoLoginByTokenCallBack(String response) {
		try {
			SharedPreferences.Editor editor = AppManager.response.edit();
			editor.putString("response", response);
			editor.commit();
			AppManager.getJSON(response);
		} catch (Exception e) {
		}
		openHome();
	}

	/**
	 * A refused token ends the saved session; the server's message is still shown.
	 */
	@Override
	public boolean onError(String tag, int error_code, String msg) {
		if (tag.equals(DoLoginByToken.API_NAME)) {
			AppManager.clearUser();
			AppManager.response.edit().putString("response", "").commit();
		}
		openHome();
		return false;
	}

	@Override
	public void onHttpTimeout(String tag) {
		openHome();
	}

	@Override
	public void onNoNetwork(String tag) {
		openHome();
	}

	private void openHome() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				Intent home = new Intent(context, Home.class);
				Bundle b = getIntent().getExtras();
				if (b != null && "GcmIntentService".equals(b.getString("Class"))) {
					Intent detail = new Intent(context, InboxDetail.class);
					detail.putExtra("position", newsPosition(b.getString("id", "")));
					detail.putExtra("content", b.getString("content", ""));
					startActivities(new Intent[]{home, detail});
				} else {
					startActivity(home);
				}
				finish();
			}
		});
	}

	private int newsPosition(String news_id) {
		for (int i = 0; i < AppManager.news_list.size(); i++) {
			if (AppManager.news_list.get(i).news_id.equals(news_id)) return i;
		}
		return -1;
	}
}
