/*
 * Serves as the base for the adapters here. getCount returns the count field that subclasses set,
 * getItem returns null, getItemId returns 0 and getView returns null. The toast and dialog helpers
 * post their work to the UI thread by casting context to Activity, so they can be called from any
 * thread but need an Activity context. Every dialog helper stores its dialog in one shared field,
 * and hideProgressBar dismisses whichever dialog was stored last.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;

import java.util.ArrayList;

public class MyBaseAdapter extends BaseAdapter {

	/**
	 * Set by each subclass constructor. It must be an Activity for the helper methods, because
	 * they cast it.
	 */
	Context context;
	int count = 0;
	/**
	 * Overwritten by each dialog helper. After a newer dialog is stored, an older one that is
	 * still open can no longer be dismissed through hideProgressBar.
	 */
	AlertDialog dialog;
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	public void toast(final String msg) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Checks isShowing inside the runnable, so the test reflects the dialog's state when the UI
	 * thread runs it rather than when the call was made.
	 */
	public void hideProgressBar() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {				
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}
	/**
	 * The positive button runs doWhatThenDismiss. The negative button has a null listener, so it
	 * only closes the dialog. With setCancelable(false), back and outside taps do not close it,
	 * which leaves the two buttons as the only ways out.
	 */
	public void MessageDialogWithYesNo(final String title,final String info, final DialogInterface.OnClickListener doWhatThenDismiss) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				final TextView titletxt = new TextView(context);
				final TextView msg = new TextView(context);
				titletxt.setTextSize(AppManager.textSize(25));
				msg.setLayoutParams(params);

				layout.addView(titletxt);
				layout.addView(msg);

				msg.setText(info);
				msg.setGravity(Gravity.CENTER);
				msg.setTextColor(Color.BLACK);
				msg.setBackgroundColor(Color.WHITE);
				msg.setTextSize(AppManager.textSize(25));
				
				titletxt.setText(title);
				titletxt.setGravity(Gravity.LEFT);
				titletxt.setTextColor(Color.WHITE);
				
				msg.setPadding(10,10,10,10);
				titletxt.setPadding(10,10,10,10);
				titletxt.setLayoutParams(params);
				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						ProgressDialog.THEME_HOLO_LIGHT).setView(layout)

						.setPositiveButton(R.string.confirm,
								doWhatThenDismiss)
						.setNegativeButton(R.string.cancel, null)
						.setCancelable(false);
				dialog = builder.create();
				// AlertDialog.getButton returns the buttons only once the dialog has been created
				// and shown, so the button text sizes are set after show().
				dialog.show();
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize((float) (25*AppManager.textratio));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize((float) (25*AppManager.textratio));
			}
		});
	}
	/**
	 * Clicking an item runs listener but does not close the dialog by itself; hideProgressBar can
	 * close it. The dialog has no buttons and stays cancellable.
	 */
	public void MessageDialogListView(final String title,final AdapterView.OnItemClickListener listener,final ArrayList<String> content) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout layout = new RelativeLayout(context);
				final ListView list = new ListView(context);
				list.setAdapter(new MessageDialogListViewAdapter(context,content));
				list.setOnItemClickListener(listener);
				layout.addView(list);
				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						ProgressDialog.THEME_HOLO_LIGHT).setView(layout)
						.setTitle(title);
				dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Same as MessageDialogListView but without a title bar.
	 */
	public void MessageDialogListViewWithNoTitle(final AdapterView.OnItemClickListener listener,final ArrayList<String> content) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout layout = new RelativeLayout(context);
				final ListView list = new ListView(context);
				list.setAdapter(new MessageDialogListViewAdapter(context,content));
				list.setOnItemClickListener(listener);
				layout.addView(list);
				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						ProgressDialog.THEME_HOLO_LIGHT).setView(layout);
				dialog = builder.create();
				dialog.show();
			}
		});
	}
}
