/*
 * Builds the side menu as eight localized labels, and renders each label as a white text row. Slot
 * six is Setting when AppManager.user.user_info_id is neither "0" nor empty, and Login otherwise.
 * A click compares the row's label with the resource strings and passes a fixed page key to the
 * registered back callback; with no callback set, clicks do nothing. setListViewItem runs in the
 * constructor and can be called again to rebuild the list for the current user, but it does not
 * notify the list view itself.
 */
package com.draneno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.konnect.AppManager;
import com.draneno.konnect.R;

import java.util.ArrayList;

public class MenuAdapter extends MyBaseAdapter {

	ArrayList<String> item;
	/**
	 * Null until setCallBack is called; every click branch checks for null before calling it.
	 */
	back back;
	String class_name = "";
	public MenuAdapter(Context context) {
		this.context = context;
		setListViewItem();
	}
	public void setCallBack(back back){
		this.back = back;
	}
	public void setListViewItem(){
		item = new ArrayList<String>();
		// logged-in users get the Setting entry where guests get Login
		if(!AppManager.user.user_info_id.equals("0") && !AppManager.user.user_info_id.equals("")){
			item.add(context.getResources().getString(R.string.Home));
			item.add(context.getResources().getString(R.string.News));
			item.add(context.getResources().getString(R.string.Subscription));
			item.add(context.getResources().getString(R.string.My_Package));
			item.add(context.getResources().getString(R.string.My_Device));
			item.add(context.getResources().getString(R.string.Setting));
			item.add(context.getResources().getString(R.string.Tutorial));
			item.add(context.getResources().getString(R.string.Contact_Us));
		}
		else{
			item.add(context.getResources().getString(R.string.Home));
			item.add(context.getResources().getString(R.string.News));
			item.add(context.getResources().getString(R.string.Subscription));
			item.add(context.getResources().getString(R.string.My_Package));
			item.add(context.getResources().getString(R.string.My_Device));
			item.add(context.getResources().getString(R.string.Login));
			item.add(context.getResources().getString(R.string.Tutorial));
			item.add(context.getResources().getString(R.string.Contact_Us));			
		}
		// count is the inherited field that getCount returns, so it must be refreshed whenever
		// item is rebuilt. Both branches give eight.
		count = item.size();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is built on each call and convertView is not reused.
		RelativeLayout layout = new RelativeLayout(context);
		
		TextView itemtext = AppManager.setTextView(context,0,0,-1,8,16,Gravity.CENTER_VERTICAL | Gravity.LEFT,layout);
		itemtext.setPadding(15, 0, 0, 0);
		itemtext.setText(item.get(position));
		itemtext.setTextColor(Color.WHITE);
		// The listener sits on the text view rather than the row. It matches the label by value,
		// so if two resources had the same text, the earliest branch in this chain would win.
		itemtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(item.get(position).equals(context.getResources().getString(R.string.My_Package))){
					if(MenuAdapter.this.back!=null){
						// The keys passed to back are fixed identifiers and do not depend on the
						// locale, unlike the labels they are matched from.
						MenuAdapter.this.back.back("My_Package");
					}					
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.Home))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("Home");
					}
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.Tutorial))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("Tutorial");
					}
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.Login))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("Login");	
					}
				}	
				else if(item.get(position).equals(context.getResources().getString(R.string.Setting))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("Setting");	
					}
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.Contact_Us))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("Contact_Us");
					}
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.My_Device))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("My_Device");
					}
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.News))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("News");
					}
				}
				else if(item.get(position).equals(context.getResources().getString(R.string.Subscription))){
					if(MenuAdapter.this.back!=null){
						MenuAdapter.this.back.back("Subscription");
					}
				}
			}
		});
		return layout;
	}
	
	/**
	 * Receives one page key per click, such as "Home" or "Login".
	 */
	public interface back{
		public void back(String page);
	}
}
