/*
 * Shows package rows in one of three modes fixed by type. "Scheduled" rows come from package_list,
 * with yyyyMMdd dates rewritten as yyyy-MM-dd and a data figure. "History" rows come from
 * used_packageArrayList, with usage and raw time limits. "Pending" rows come from
 * subscription_list, and tapping one opens AssignPackage. getCount picks the list that matches the
 * mode, and getView indexes that same list. For a Pending tap, the shared device and subscription
 * lists are handed over through AppManager.POAO under timestamp ids, and the result returns to the
 * host Activity under request code 3000.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draneno.classfile.Package;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.classfile.Subscription;
import com.draneno.classfile.Used_package;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.AssignPackage;
import com.draneno.konnect.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyPackageAdapter extends MyBaseAdapter {

	/**
	 * For a type other than the three handled ones, getCount falls back to package_list and
	 * getView fills in no fields.
	 */
	String type = "";
	ArrayList<Package> package_list = new ArrayList<Package>();
	ArrayList<Subscription> subscription_list = new ArrayList<Subscription>();
	/**
	 * Has no default, so it must be passed in non-null whenever type is "History".
	 */
	ArrayList<Used_package> used_packageArrayList;
	
	String sn = "";
	public MyPackageAdapter(Context context, String type,
			ArrayList<Package> package_list,
			ArrayList<Subscription> subscription_list,ArrayList<Used_package> used_packageArrayList,String sn) {
		this.context = context;
		this.type = type;
		this.package_list = package_list;
		this.subscription_list = subscription_list;
		this.used_packageArrayList = used_packageArrayList;
		if(type.equals("Scheduled") || type.equals("History")){
			count = package_list.size();
		}
		else if(type.equals("Pending")){
			count = subscription_list.size();
		}
		this.sn = sn;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view;
		// Reuses the recycled row when one is given. Because type is fixed for the adapter, every
		// row belongs to the same mode, and each mode sets the visibility of data_used and data
		// itself.
		if (v == null)
			view = LayoutInflater.from(context).inflate(
					R.layout.mypackage_items, parent, false);
		else
			view = v;
		TextView package_name = (TextView) view
				.findViewById(R.id.package_name);
		TextView data_used = (TextView) view
				.findViewById(R.id.package_data_used);
		TextView order_time = (TextView) view
				.findViewById(R.id.package_order_time);
		TextView expired_on = (TextView) view
				.findViewById(R.id.package_expired_on);
		TextView data = (TextView) view.findViewById(R.id.data_used);
		
		if (type.equals("Scheduled")) {

			// Parses the stored eight-digit yyyyMMdd strings and reprints them with dashes in the
			// yyyy-MM-dd shape.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdf_data = new SimpleDateFormat("yyyy-MM-dd");
			
			package_name.setText(package_list.get(position).package_name);
			
			try {
				String new_date = sdf_data.format(sdf.parse(package_list.get(position).order_time));				
				order_time.setText(context.getResources().getString(R.string.order_time) + new_date);
				String begin_date = sdf_data.format(sdf.parse(package_list.get(position).begin_date));
				String end_data = sdf_data.format(sdf.parse(package_list.get(position).end_date));
				expired_on.setText(begin_date + " to " + end_data);
				// The data figure replaces the data_used line in this mode.
				data_used.setVisibility(View.GONE);
				data.setVisibility(View.VISIBLE);
				// The conversion runs inside the try, so it is skipped when any of the three dates
				// fails to parse.
				String[] temp = AppManager.data_and_unit_conversion_used(package_list.get(position).data_used, package_list.get(position).data);
				data.setText(temp[2]+"/"+temp[0] +" "+temp[1]);
			} catch (ParseException e) {
				// If any one of the three dates fails to parse, the row falls back to the raw
				// strings for all of them and clears the data text.
				order_time.setText(context.getResources().getString(R.string.order_time) + package_list.get(position).order_time);
				expired_on.setText(package_list.get(position).begin_date + " to " + package_list.get(position).end_date);
				data.setText("");
			}			
			
		} 
		else if(type.equals("History")){
			package_name.setText(used_packageArrayList.get(position).getPackage_name());
			String[] temp = AppManager.data_and_unit_conversion(String.valueOf(used_packageArrayList.get(position).getUsed_data()));
			data_used.setVisibility(View.VISIBLE);
			data.setVisibility(View.GONE);
			
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
			
			String new_order_time = "";
			
			try {
				// Parsing and formatting use the same yyyyMMdd pattern, so valid text keeps its
				// shape. On a parse failure the raw order time is shown instead.
				new_order_time = sd.format(sd.parse(used_packageArrayList.get(position).getOrder_time()));
			} catch (ParseException e) {
				e.printStackTrace();
				new_order_time = used_packageArrayList.get(position).getOrder_time();
			}
			
			order_time.setText(context.getResources().getString(R.string.order_time) + new_order_time);
			
			data_used.setText(context.getResources().getString(R.string.Data_used) + ": " 
					+temp[0] +" "+temp[1]);
			// Begin and end dates are shown unformatted, joined by "/".
			expired_on.setText(context.getResources().getString(R.string.time_limit) + used_packageArrayList.get(position).getBegin_date() + "/" + used_packageArrayList.get(position).getEnd_date());
		}
		else if(type.equals("Pending")){
			final Subscription plan = subscription_list.get(position);
			final String name = AppManager.optlang(plan.plan_name_cht, plan.plan_name_cht, plan.plan_name_eng);
			package_name.setText(name);
			order_time.setText(context.getResources().getString(R.string.order_time) + plan.create_dt);
			expired_on.setText(plan.effective_start_dt + " to " + plan.effective_end_dt);
			data_used.setVisibility(View.GONE);
			data.setVisibility(View.GONE);
			// Only Pending rows get a click listener. The captured position indexes
			// subscription_list, and AssignPackage receives it as subscription_position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getToAssignPackage(name, position);
				}
			});
		}
		return view;
	}

	/**
	 * Row count comes from here rather than from count: "History" uses used_packageArrayList,
	 * "Pending" subscription_list, and "Scheduled" package_list.
	 */
	@Override
	public int getCount() {
		if(type.equals("History")){
			return used_packageArrayList.size();
		}
		if(type.equals("Pending")){
			return subscription_list.size();
		}
		return package_list.size();
	}
	
	public void getToAssignPackage(String name,int position){
		Intent intent = new Intent(context,AssignPackage.class);
		// Both ids share the same millisecond timestamp with a different last digit, so the two
		// POAO entries are distinct. For example, a timestamp of 1700 gives "17001" and "17002".
		String device_list_id = System.currentTimeMillis() +"1";
		String subscription_list_id = System.currentTimeMillis() +"2";
		AppManager.POAO.add(new PassOverActivityObject(device_list_id, AppManager.device_list));
		AppManager.POAO.add(new PassOverActivityObject(subscription_list_id, AppManager.subscription_list));
		intent.putExtra("device_list_id", device_list_id);
		intent.putExtra("subscription_list_id", subscription_list_id);
		// device_position is passed as -1 and subscription_position as the tapped row, under the
		// keys that AssignPackage reads.
		intent.putExtra("device_position", -1);
		intent.putExtra("subscription_position", position);
		// startActivityForResult needs an Activity context, and the host receives the result under
		// request code 3000.
		intent.putExtra("sn", sn);
		((Activity)context).startActivityForResult(intent, 3000);
	}

}
