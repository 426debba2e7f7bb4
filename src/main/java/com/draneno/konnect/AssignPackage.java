/*
 * Lets the user assign one bought package to one device from a chosen start date. The device and
 * subscription lists arrive as ids of entries in the shared AppManager.POAO list; onCreate reads
 * them and onDestroy removes them. Device and package pickers open list dialogs that store the
 * chosen index, and the date picker opens AppManager's calendar, which answers through
 * onCalendarCallBack. Apply posts the chosen values to assignPackageToDevice.php, and
 * onGeneralAPICallBack shows a success dialog and finishes.
 */
package com.draneno.konnect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draneno.classfile.Device;
import com.draneno.classfile.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class AssignPackage extends NoMenuBaseActivity implements AppManager.CalendarCallBack{
	TextView Device_spinner;
	TextView Date_spinner;
	TextView Package_spinner;
	ArrayList<Subscription> subscription_list;
	
	String device_list_id="";
	String subscription_list_id="";
	String sn="";
	
	/**
	 * -1 marks no device passed in; move_device_list_to_connected_device turns it into a valid
	 * index into device_list.
	 */
	int device_position=-1;
	int subscription_position=0;
	/**
	 * Range handed to AppManager.show_calendar: from today up to 90 days ahead.
	 */
	int numberofdaybeforetoday=0;
	int numberofdayaftertoday=90;
	
	ArrayList<Device> device_list=new ArrayList<Device>();
	ArrayList<Device> original_device_list=new ArrayList<Device>();
	
	/**
	 * Drops the shared list entries this screen was given, so they do not stay in AppManager.POAO
	 * after it closes.
	 */
	protected void onDestroy(){
		super.onDestroy();
		AppManager.RemoveIdFromPOAO(subscription_list_id);
		AppManager.RemoveIdFromPOAO(device_list_id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle=getIntent().getExtras();
		device_list_id=bundle.getString("device_list_id");
		subscription_list_id=bundle.getString("subscription_list_id");		
		device_position=bundle.getInt("device_position");
		subscription_position=bundle.getInt("subscription_position");		
		
		sn=bundle.getString("sn");
		
		
		// If several entries share the id, the last one wins; with no match, original_device_list
		// keeps its empty list.
		for (int i=0;i<AppManager.POAO.size();i++)
			if (AppManager.POAO.get(i).id.equals(device_list_id))
				original_device_list=(ArrayList<Device>) AppManager.POAO.get(i).object;
		
		for (int i=0;i<AppManager.POAO.size();i++)
			if (AppManager.POAO.get(i).id.equals(subscription_list_id))
				subscription_list=(ArrayList<Subscription>) AppManager.POAO.get(i).object;
		
		title_bar.setText(R.string.Assign_Package);
		
		TextView title=AppManager.setTextView(context,5,10,90+6,8,20,Gravity.LEFT,BaseLayout); 
		title.setText(R.string.Assign_Package_to_Device_c);
		
		Device_spinner=AppManager.setTextView(context,5,18,90+6,8,16,Gravity.LEFT,BaseLayout); 
		Device_spinner.setTextColor(getResources().getColor(R.color.title_bar));
		
		TextView Date_title=AppManager.setTextView(context,5,26,90+6,8,20,Gravity.LEFT,BaseLayout); 
		Date_title.setText(R.string.Date_c);
		
		Date_spinner=AppManager.setTextView(context,5,34,90+6,8,16,Gravity.LEFT,BaseLayout); 
		Date_spinner.setTextColor(getResources().getColor(R.color.title_bar));
		
		TextView Package_title=AppManager.setTextView(context,5,42,90+6,8,20,Gravity.LEFT,BaseLayout); 
		Package_title.setText(R.string.Package_c);
		
		Package_spinner=AppManager.setTextView(context,5,50,90+6,8,16,Gravity.LEFT,BaseLayout); 
		Package_spinner.setTextColor(getResources().getColor(R.color.title_bar));
		
		TextView apply= AppManager.setTextView(context, 53-0.3, 58, 38-0.8 ,6-0.6,18,Gravity.CENTER,BaseLayout);
		apply.setText(R.string.Apply_now);
		apply.setTextColor(Color.WHITE);
		apply.setBackgroundColor(getResources().getColor(R.color.title_bar));
		
		// Must run before setDevice and before device_choice is built, since it fills device_list
		// and remaps device_position into it.
		move_device_list_to_connected_device(original_device_list);
		
		// setPackage also resets the date text to today, so the start date shown before any pick
		// is the current day.
		setPackage();
		setDevice();
		
		AppManager.setCalendarCallBack(this);
		
		// Rows follow device_list order, so the position a dialog reports is used directly as
		// device_position.
		final ArrayList<String> device_choice = new ArrayList<String>();
		for (Device device:device_list)
			device_choice.add(device.device_name+"("+device.device_sn+")");
		
		Device_spinner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MessageDialogListView(getResources().getString(R.string.Please_Select_Device),new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						device_position=position;
						setDevice();
						dialog.dismiss();
					}
					
				},device_choice);
			}
		});
		
		final ArrayList<String> package_choice = new ArrayList<String>();
		for (Subscription subscription:subscription_list)
			package_choice.add(AppManager.optlang(subscription.plan_name_cht, subscription.plan_name_cht, subscription.plan_name_eng));
		
		Package_spinner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				MessageDialogListView(getResources().getString(R.string.Please_Select_Package),new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						subscription_position=position;
						setPackage();
						dialog.dismiss();
					}
					
				},package_choice);
			}
		});
		
		Date_spinner.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Date date=null,today=null;
				long day;
				
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");					
				// The calendar opens only when at least one subscription exists; otherwise the tap
				// does nothing.
				if (subscription_list.size()>0){
					try {
						date = formatter.parse(subscription_list.get(subscription_position).effective_end_dt);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					today= new Date(System.currentTimeMillis());						
					day=(date.getTime()-today.getTime())/(1000*60*60*24);
					AppManager.show_calendar(context,numberofdaybeforetoday,numberofdayaftertoday);
				}
			}
		});
		
		apply.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				// Checks run in order, devices first, then packages; the request is sent only when
				// both lists are non-empty.
				if (device_list.size()==0)
					toast(getResources().getString(R.string.You_have_no_device));
				else 
				if (subscription_list.size()==0)
					toast(getResources().getString(R.string.You_have_no_package));
				else{
				
					ArrayList<BasicNameValuePair> postdata = new ArrayList<BasicNameValuePair>();
					postdata.add(new BasicNameValuePair("roaming_plan_subscribe_record_id",subscription_list.get(subscription_position).roaming_plan_subscribe_record_id));
					postdata.add(new BasicNameValuePair("device_sn",device_list.get(device_position).device_sn));
					// begin_date is whatever the date text shows: today's yyyy-MM-dd from
					// setPackage, or a value set by onCalendarCallBack.
					postdata.add(new BasicNameValuePair("begin_date",Date_spinner.getText().toString()));

					showProgressBar();
					requestGeneralAPI(context, postdata, "assignPackageToDevice.php");
				}
			}
		});
	}
	
	/**
	 * Every package pick comes through here, so choosing a package also puts the date back to
	 * today.
	 */
	private void setPackage(){
		if (subscription_list.size()>0)
			Package_spinner.setText(AppManager.optlang(subscription_list.get(subscription_position).plan_name_cht, subscription_list.get(subscription_position).plan_name_cht, subscription_list.get(subscription_position).plan_name_eng));
		else
			Package_spinner.setText(R.string.You_have_no_package);
		
		Calendar cal_now=Calendar.getInstance();
		cal_now.set(cal_now.get(Calendar.YEAR), cal_now.get(Calendar.MONTH), cal_now.get(Calendar.DAY_OF_MONTH));
		
		// Today's date as yyyy-MM-dd, zero-padding month and day
		String date_text=(cal_now.get(Calendar.YEAR))+"-"+(cal_now.get(Calendar.MONTH)+1)+"-"+cal_now.get(Calendar.DAY_OF_MONTH);
		// Padding the month first keeps the day's offset fixed at 8. YYYY-3-5 becomes YYYY-03-5
		// after the insert at 5, then YYYY-03-05 after the insert at 8. Both offsets assume a
		// four-digit year.
		if (cal_now.get(Calendar.MONTH)+1<10)	
			date_text=date_text.substring(0, 5)+"0"+date_text.substring(5);
		if (cal_now.get(Calendar.DAY_OF_MONTH)<10)	
			date_text=date_text.substring(0, 8)+"0"+date_text.substring(8);

		Date_spinner.setText(date_text);
	}
	
	/**
	 * Shows the device at device_position as name(serial), or a no-device message when the list is
	 * empty.
	 */
	private void setDevice(){
		if (device_list.size()>0)
			Device_spinner.setText(device_list.get(device_position).device_name+"("+device_list.get(device_position).device_sn+")");
		else
			Device_spinner.setText(R.string.You_have_no_device);
	}
	
	/**
	 * Puts a Device built from sn first and shifts a set device_position by one to allow for it.
	 * The original entry with the same sn is skipped so it is not listed twice; a set position
	 * after it moves back by one, and one on it moves to the first row. A position still at -1
	 * becomes 0.
	 */
	public void move_device_list_to_connected_device(ArrayList<Device> original_device_list){
		if (!sn.equals("")){
			device_list.add(new Device("",sn,sn,""));
			if (device_position!=-1)
				device_position++;
		}
		// Example: original list [A, B, C], sn equal to B's serial, device_position 2 (C). The
		// first step raises it to 3. At i=1, B is skipped and 3 > 2 lowers it to 2, which is C's
		// index in [sn, A, C].
		for (int i=0;i<original_device_list.size();i++){
			if (!original_device_list.get(i).device_sn.equals(sn))
				device_list.add(original_device_list.get(i));
			else if (device_position>i+1)
				device_position--;
			else if (device_position==i+1)
				device_position=0;
		}
		if (device_position==-1)
			device_position=0;

	}

	@Override
	public void onCalendarCallBack(final String date) {
		// The text is set inside runOnUiThread, so this works from whichever thread calls it.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Null and empty values leave the current date text unchanged.
				if (date==null) return;
				if (date.equals("")) return;
				Date_spinner.setText(date);
			}
		});		
	}

	@Override
	public void onGeneralAPICallBack(String response, String apiName) {
		// Any exception from AppManager.getJSON is only printed; the progress bar is hidden and
		// the Success dialog shown in every case.
		try{
			AppManager.getJSON(response);	
		}catch(Exception e){e.printStackTrace();}

		hideProgressBar();
		runOnUiThread(new Runnable(){
			@Override
			public void run() {			
				Messagedialog(getResources().getString(R.string.Success),new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The starting activity receives result code 2000 when this dialog is
						// dismissed.
						setResult(2000);
						finish();
					}	
				});
			}	
		});	
	}

	@Override
	public boolean onError(String url, int errorcode, String data) {
		// Only hides the progress bar; no message is shown here.
		hideProgressBar();		
		return false;
	}
}
