/*
 * Renders a list of strings as centred text rows for the list dialogs in MyBaseAdapter. count is
 * taken from content's size at construction, so items added to the list later do not become rows.
 */
package com.draneno.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.konnect.AppManager;

import java.util.ArrayList;

public class MessageDialogListViewAdapter extends MyBaseAdapter{
	
	ArrayList<String> content;
	public MessageDialogListViewAdapter(Context context,ArrayList<String> content){
		this.context = context;
		this.content = content;
		count = content.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = new RelativeLayout(context);
		TextView txt = AppManager.setTextView(context, 0, 0, -1, -2, 25, Gravity.CENTER, layout);
		txt.setText(content.get(position));
		
		// Replacing the layout params makes the text full width and wrap height, with 8-unit top
		// and bottom margins.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.setMargins(0, 8, 0, 8);
		txt.setLayoutParams(rllp);
		return layout;
	}

}
