/*
 * Shows a settings screen for one device, identified by the serial number passed in the Intent. On
 * it the user can rename the device, change its Wi-Fi SSID and password, link it to the account or
 * unlink it. Intent extras fill the fields, and showAddDeviceLayout copies them into views built
 * by setAddDeviceLayout. Apply then takes one of three paths: a DoLinkupDevice server request, a
 * doUpdateDeviceInfo.php general API call, or CheckDeviceSN, which posts the new credentials
 * straight to the device over HTTP. When that post fails with an IOException, a UDP exchange asks
 * for the device serial, getData parses it into checkSN, and on a match the SSID and password are
 * sent over UDP. The fields sn, is_owner, is_linkup, is_connected and checkSN are shared between
 * UI callbacks and worker threads.
 */
package com.draneno.konnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.draneno.api.DoLinkupDevice;
import com.draneno.api.DoUnLinkDevice;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.classfile.MyTextWatcher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Receives the replies to link and unlink requests and any HTTP error; onGeneralAPICallBack below
 * receives the reply to the requestGeneralAPI call made for owners.
 */
public class AddDevice extends NoMenuBaseActivity implements DoLinkupDevice.DoLinkupDeviceCallBack , HttpServiceListener.OnHttpErrorListener
, DoUnLinkDevice.DoUnLinkDeviceCallBack
{

	RelativeLayout add_device_rl;
	Switch primary_switch;
	TextView primary_Text,add_device_sn_text,add_device_device_name_text,add_device_SSID_text,add_device_WIFI_Password_text;
	
	
	
	TextView add_device_Add_Device_text,add_device_romove_Device_text;
	EditText add_device_SSID_edt,add_device_WIFI_Password_edt,add_device_device_name_edt;
	/**
	 * These start as "" so that every equals check in showAddDeviceLayout compares against a
	 * non-null value, even when an extra was never supplied.
	 */
	String sn="",device_name="",SSID="",wifiPwd = ""; 
	/**
	 * Each flag is only ever compared with "yes", except is_linkup, which is also checked for ""
	 * and "no"; any other value counts as not-yes.
	 */
	String is_owner = "",is_linkup= "",is_connected = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.i("", "AddDevice.1");
		super.onCreate(savedInstanceState);
		
		// Each read sits in its own try, so an exception for one key leaves that field at "" and
		// the later reads still run.
		try {
			sn = getIntent().getExtras().getString("sn", "");
		} catch (Exception e) {}
		try {
			device_name = getIntent().getExtras().getString("device_name", "");
		} catch (Exception e) {}
		try {
			SSID = getIntent().getExtras().getString("SSID", "");
		} catch (Exception e) {}
		try {
			wifiPwd = getIntent().getExtras().getString("wifiPwd", "");
		} catch (Exception e) {}
		try {
			is_linkup = getIntent().getExtras().getString("is_linkup", "");
		} catch (Exception e) {}
		try {
			is_connected = getIntent().getExtras().getString("is_connected", "");
		} catch (Exception e) {}
		try {
			is_owner = getIntent().getExtras().getString("is_owner", "");
		} catch (Exception e) {}
		
		add_device_rl = new RelativeLayout(context);
		BaseLayout.addView(add_device_rl);
		// On a 1920 px tall screen the panel is (int)(1920*0.91)=1747 px high and is placed at
		// y=(int)(1920*0.08)=153.
		add_device_rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) (AppManager.screenSize.getScreenSizeY()*0.91)));
		add_device_rl.setY((int) (AppManager.screenSize.getScreenSizeY()*0.08));
		add_device_rl.setBackgroundColor(0xffD2D6D8);
		title_bar.setText(R.string.Device);
		
		// Has to run first, because showAddDeviceLayout sets text and listeners on the views
		// created here.
		setAddDeviceLayout();
		
		showAddDeviceLayout(sn,device_name,SSID,wifiPwd);
		
	}
	public void showAddDeviceLayout(String sn,String device_name,String SSID,String wifiPwd)
	{
		
		// Re-enables the fields, since the remove, apply and activity-result paths disable them
		// while a request is running.
		add_device_device_name_edt.setEnabled(true);
		add_device_SSID_edt.setEnabled(true);
		add_device_WIFI_Password_edt.setEnabled(true);

		add_device_rl.setVisibility(View.VISIBLE);
		title_bar.setText(R.string.Device_Setting);
		add_device_sn_text.setText("SN: "+sn);
		add_device_device_name_edt.setText(device_name);
		add_device_SSID_edt.setText(SSID);
		add_device_WIFI_Password_edt.setText(wifiPwd);
		
		primary_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// When user_info_id is empty, toggling the switch changes nothing.
				if(AppManager.user.user_info_id.equals(""))
				{
					
				}
				else
				{
					if(isChecked)
					{
						add_device_Add_Device_text.setText(getResources().getString(R.string.Apply_Change));
						add_device_device_name_edt.setEnabled(false);
					}
					else
					{
						add_device_Add_Device_text.setText(getResources().getString(R.string.Apply_Change));
						add_device_device_name_edt.setEnabled(false);
						
					}
				}
			}

		});
		
		// Remove sends only an unlink request; its reply arrives in onDoUnLinkDeviceCallBack,
		// which closes the screen.
		add_device_romove_Device_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressBar();
				add_device_device_name_edt.setEnabled(false);
				add_device_SSID_edt.setEnabled(false);
				add_device_WIFI_Password_edt.setEnabled(false);
				requestDoUnLinkDevice(sn,add_device_device_name_edt.getText().toString(),add_device_SSID_edt.getText().toString(),add_device_WIFI_Password_edt.getText().toString());
				
			}
		});
		
		add_device_Add_Device_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				// The password must be 8 to 16 characters inclusive: 7 characters shows the toast
				// and nothing is sent, while 8 or 16 go on to the branches below.
				if(add_device_WIFI_Password_edt.getText().toString().length()<8
						||add_device_WIFI_Password_edt.getText().toString().length()>16)
				{
					toast(getResources().getString(R.string.Password_should_be_eight_to_sixteen_character));
				}
				else
				{
					// A checked switch links the device on the server first;
					// onDoLinkupDeviceCallBack then pushes the Wi-Fi settings to the device.
					if(primary_switch.isChecked())
					{
						showProgressBar();
						add_device_device_name_edt.setEnabled(false);
						add_device_SSID_edt.setEnabled(false);
						add_device_WIFI_Password_edt.setEnabled(false);
						requestDoLinkupDevice(sn,add_device_device_name_edt.getText().toString(),add_device_SSID_edt.getText().toString(),add_device_WIFI_Password_edt.getText().toString());
					}
					else
					{
						if(is_owner.equals("yes"))
						{
							// Owners send only the serial and the new name; the SSID and password
							// fields are not part of this request.
							ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("device_sn", sn));
							params.add(new BasicNameValuePair("device_name", add_device_device_name_edt.getText().toString()));
							showProgressBar();
							requestGeneralAPI(context, params, "doUpdateDeviceInfo.php");
						}
						else
						{
							Log.i("", "checkDeviceSNThenRun.0");
							// Non-owners skip the server and post the Wi-Fi settings straight to
							// the device on a background task.
							new CheckDeviceSN().execute();
						}
					}
				}
			}
		});
		
		// With no linkup flag the switch is hidden. An owner whose device is not connected also
		// loses the Wi-Fi fields, and a non-owner loses Remove and, when connected, cannot edit
		// the name.
		if(is_linkup.equals(""))
		{
			primary_switch.setVisibility(View.GONE);
			primary_Text.setVisibility(View.GONE);
			if(is_owner.equals("yes"))
			{
				if(!is_connected.equals("yes"))
				{
					add_device_SSID_text.setVisibility(View.GONE);
					add_device_SSID_edt.setVisibility(View.GONE);
					add_device_WIFI_Password_text.setVisibility(View.GONE);
					add_device_WIFI_Password_edt.setVisibility(View.GONE);
				}
			}
			else
			{
				add_device_romove_Device_text.setVisibility(View.GONE);
				
				if(is_connected.equals("yes"))
				{
					add_device_device_name_edt.setEnabled(false);
				}
			}
		}
		else
		{
			Log.i("", "is_owner="+is_owner);
			// When a linkup flag is present, owners lose the switch. Non-owners lose Remove, and
			// if already linked they also lose the switch and name editing.
			if(is_owner.equals("yes"))
			{
				primary_switch.setVisibility(View.GONE);
				primary_Text.setVisibility(View.GONE);
				
			}
			else
			{
				//not owner
				
				if(is_linkup.equals("yes"))
				{
					primary_switch.setVisibility(View.GONE);
					primary_Text.setVisibility(View.GONE);
					add_device_device_name_edt.setEnabled(false);
				}
				
				add_device_romove_Device_text.setVisibility(View.GONE);
				
				if(AppManager.user.user_info_id.equals(""))
				{
					// A user with an empty user_info_id sees Next instead of Apply_Change on the
					// apply button.
					add_device_Add_Device_text.setText(getResources().getString(R.string.Next));
				}
			}
		}
		if(is_linkup.equals("no"))
		{
			// The tips dialog's click listener adds no action of its own.
			MessagedialogForLongDescription(getResources().getString(R.string.tips), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
				}
			});

		}
	}
	/**
	 * Sends outbuf to the device IP on port and waits for one reply, which getData parses. With
	 * position 0 the reply is treated as a serial check, and on success a credential packet
	 * starting with code is sent.
	 */
	void udpconnection(final byte[] outbuf, final int position, final int port ,final byte code)
	{
		new Thread(new Runnable() 
		{
			public void run()   
			{
				try 
				{
					
					// The address lookup runs on this worker thread, because resolving a host may
					// block on the network.
					InetAddress add = InetAddress.getByName(AppManager.getDeviceIp());
					final DatagramPacket dpsend = new DatagramPacket(outbuf, outbuf.length, add,port);		
					 
					DatagramSocket ds = null;
					try 
					{
						// The local socket binds the same port number it sends to, so replies
						// addressed to that port are received here.
						ds = new DatagramSocket(port);
						try 
						{
							ds.send(dpsend);
							byte[] inbuf = new byte[256];
							DatagramPacket  dp = new DatagramPacket(inbuf, inbuf.length );
							
							final DatagramSocket finalds = ds;
							
							// closes the socket after 15 seconds so a missing reply does not block forever
							new Thread(new Runnable() 
							{
								public void run() 
								{
									try {
										Thread.sleep(15000);
										if(finalds != null)
										{
											finalds.close();
										}
										
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
							
							try 
							{
								// If the 15-second watchdog closes the socket first, receive
								// throws and the empty catch below ends the thread with nothing
								// shown.
								ds.receive(dp);
								Log.i("", "udp.receieve.position="+position);
								Log.i("", "checkDeviceSNThenRun.1");
								// getData runs on this worker thread and sets checkSN from any
								// 0xA1 entry before the comparison below.
								getData(dp.getData());
								ds.close();
								
								if(position==0)
								{
									if(checkSN.equals(sn))
									{
										// String.getBytes() uses the platform default charset, so
										// the lengths below count bytes, not characters.
										byte[] b_ssid  = add_device_SSID_edt.getText().toString().getBytes();
										byte[] b_pwd  = add_device_WIFI_Password_edt.getText().toString().getBytes();
										
										// code, total length, then 0xAA/length/SSID and 0xAC/length/password
										byte[] outbuf2 = new byte[1+1+ b_ssid.length+2+ b_pwd.length+2];
										// For SSID "ab" and password "12345678": length 16,
										// [0]=code, [1]=14, [2]=0xAA, [3]=2, [4..5]=SSID,
										// [6]=0xAC, [7]=8, [8..15]=password. Each cast to byte
										// keeps only the low 8 bits of a length.
										outbuf2[0]=code ;
										outbuf2[1]= (byte) (b_ssid.length+2+ b_pwd.length+2);

										outbuf2[2]=(byte) 0xAA;
										outbuf2[3]=(byte) b_ssid.length;
										for ( int i=4; i<b_ssid.length+4; i++ )
										{
											outbuf2[i]=b_ssid[i-4];
										} 

										outbuf2[b_ssid.length+2+2] = (byte) 0xAC;
										outbuf2[b_ssid.length+2+3] = (byte) b_pwd.length;

										for ( int i=b_ssid.length+2+4; i<b_ssid.length+2+4+ b_pwd.length; i++ )
										{
											outbuf2[i] = b_pwd[i-4-2-b_ssid.length];
										} 

										// The two-argument overload sends on port 55551 and passes
										// the reply to getData on the UI thread; it does not read
										// position.
										udpconnection(outbuf2,-1);
									}
									else
									{
										// A serial mismatch offers Retry, which reruns the whole
										// CheckDeviceSN flow, or Abort, which only shows a toast.
										// The dialog builds itself on the UI thread, so this
										// worker thread can call it.
										MessageDialogWithRetryAbort(context, getResources().getString(R.string.Please_connect_the_device_and_press_Retry), new DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick(DialogInterface dialog, int which) 
											{
												new CheckDeviceSN().execute();
											}
										}, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) 
											{
												toast(getResources().getString(R.string.The_new_SSID_and_password_are_not_yet_effective));
											}
										});
									}
									
								}
							} 
							catch (Exception e)
							{
							}
						} 
						catch (Exception e) 
						{
							ds.close();
						}
					} 
					catch (SocketException e)
					{
						Log.i("", "position="+position+",click4="+e);
						
					}
				} 
				catch (UnknownHostException e1)
				{
					Log.i("", "click7");
				}
		}
		}).start();
	}
	public String checkSN = "";
	/**
	 * The dialog is created inside runOnUiThread, so when this is called off the UI thread, the
	 * returned array's only element may still be null on return.
	 */
	public AlertDialog[] MessageDialogWithRetryAbort(final Context context,final String Description,final DialogInterface.OnClickListener Retry_OnClickListener,final DialogInterface.OnClickListener Abort_OnClickListener)
	{
		final AlertDialog[] dialog = new AlertDialog[1];
		((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				LinearLayout layout = new LinearLayout(AppManager.homecontext);
				layout.setOrientation(LinearLayout.VERTICAL);
				int fill_Parent = LinearLayout.LayoutParams.MATCH_PARENT;
				int wrap_content = LinearLayout.LayoutParams.WRAP_CONTENT;
				
				TextView Code = new TextView(AppManager.homecontext);
				Code.setLayoutParams(new LinearLayout.LayoutParams(fill_Parent,wrap_content));
				layout.addView(Code);

				Code.setText(Description);
				Code.setGravity(Gravity.CENTER);
				Code.setTextColor(0xff000000);
				Code.setBackgroundColor(0xffffffff);
				Code.setTextSize(AppManager.textSize(22));
				Code.setPadding(10, 10, 10, 10);
				AlertDialog.Builder d = new AlertDialog.Builder(AppManager.homecontext,AlertDialog.THEME_HOLO_LIGHT);
				d.setView(layout);

				d.setPositiveButton(R.string.Retry, Retry_OnClickListener);
				d.setNegativeButton(R.string.Abort, Abort_OnClickListener);
				d.setCancelable(false);
				dialog[0] = d.create();
				dialog[0].show();
				// The buttons are resized only after show(), because AlertDialog sets up its
				// buttons while it is being shown.
				dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
				dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
			}
		});

		return dialog;
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 returning RESULT_OK starts a linkup with the current field values, the
		// same as the checked-switch branch of Apply.
		if(requestCode == 100)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() {
						showProgressBar();
						add_device_device_name_edt.setEnabled(false);
						add_device_SSID_edt.setEnabled(false);
						add_device_WIFI_Password_edt.setEnabled(false);
						requestDoLinkupDevice(sn,add_device_device_name_edt.getText().toString(),add_device_SSID_edt.getText().toString(),add_device_WIFI_Password_edt.getText().toString());
					}
				});
			}
		}
	}
	/**
	 * Creates every view inside add_device_rl. These fields are assigned only here, so every other
	 * method that touches them needs this to have run first.
	 */
	private void setAddDeviceLayout()
	{
		add_device_rl.setBackgroundColor(0xffD2D6D8);
		
		add_device_sn_text = AppManager.setTextView(context, 9, 2,82,6,18, Gravity.LEFT, add_device_rl);
		add_device_sn_text.setText("SN:");
		add_device_sn_text.setTextColor(Color.BLACK);
		
		add_device_device_name_text = AppManager.setTextView(context, 9, 10,82,6,14, Gravity.BOTTOM, add_device_rl);
		add_device_device_name_text.setText(getResources().getString(R.string.Device_Name));
		add_device_device_name_text.setTextColor(Color.BLACK);
		
		add_device_device_name_edt = AppManager.setEditText(context, 9,18, 82,6, 18,Gravity.CENTER_VERTICAL|Gravity.LEFT,InputType.TYPE_CLASS_TEXT, add_device_rl);
		add_device_device_name_edt.setBackgroundResource(R.drawable.cornered_black_border);
		
		add_device_SSID_text = AppManager.setTextView(context, 9, 26,82,6,14, Gravity.BOTTOM, add_device_rl);
		add_device_SSID_text.setText("SSID");
		add_device_SSID_text.setTextColor(Color.BLACK);
		
		add_device_SSID_edt = AppManager.setEditText(context, 9,34, 82,6, 18,Gravity.CENTER_VERTICAL|Gravity.LEFT,InputType.TYPE_CLASS_TEXT, add_device_rl);
		// Only the SSID field gets a MyTextWatcher; the name and password fields have none.
		add_device_SSID_edt.addTextChangedListener(new MyTextWatcher(context,add_device_SSID_edt));
		add_device_SSID_edt.setBackgroundResource(R.drawable.cornered_black_border);
		
		add_device_WIFI_Password_text = AppManager.setTextView(context, 9, 42,82,6,14, Gravity.BOTTOM, add_device_rl);
		add_device_WIFI_Password_text.setText(getResources().getString(R.string.WIFI_Password));
		add_device_WIFI_Password_text.setTextColor(Color.BLACK);
		
		add_device_WIFI_Password_edt = AppManager.setEditText(context, 9,50, 82,6, 18,Gravity.CENTER_VERTICAL|Gravity.LEFT,InputType.TYPE_CLASS_TEXT, add_device_rl);
		add_device_WIFI_Password_edt.setBackgroundResource(R.drawable.cornered_black_border);
		
		primary_Text = AppManager.setTextView(context, 9, 60,50,6,18, Gravity.LEFT, add_device_rl);
		primary_Text.setText(R.string.Primary_user);
		primary_switch = AppManager.setSwitch(context, 70, 60,21,6, 18,Gravity.CENTER, add_device_rl);
		
		add_device_Add_Device_text = AppManager.setTextView(context, 46, 70,45,5.4,18, Gravity.CENTER, add_device_rl);
		add_device_Add_Device_text.setText(getResources().getString(R.string.Apply_Change));
		add_device_Add_Device_text.setTextColor(Color.WHITE);
		add_device_Add_Device_text.setBackgroundColor(getResources().getColor(R.color.title_bar));

		add_device_romove_Device_text = AppManager.setTextView(context, 46, 78,45,5.4,18, Gravity.CENTER, add_device_rl);
		add_device_romove_Device_text.setTextColor(Color.WHITE);
		add_device_romove_Device_text.setBackgroundColor(0xffff0000);
		add_device_romove_Device_text.setText(R.string.Remove_Device);
		
	}
	
	
	
	/**
	 * After the server's linkup reply, the Wi-Fi settings are pushed to the device no matter how
	 * getJSON fared, because its exception is ignored.
	 */
	@Override
	public void onDoLinkupDeviceCallBack(String response)
	{
		hideProgressBar();
		try {
			AppManager.getJSON(response);
			
		} catch (Exception e) {}
		
		new CheckDeviceSN().execute();
	
	}
	
	
	
	
	
	
	/**
	 * Always uses port 55551 for both the local bind and the destination. It bounds the wait with
	 * a 15-second setSoTimeout instead of a watchdog thread and posts getData to the UI thread.
	 */
	public void udpconnection(final byte[] outbuf,final int position)
	{
		new Thread(new Runnable() 
		{
			public void run()   
			{
				Log.i("", "click3");
				try 
				{
					
					InetAddress add = InetAddress.getByName(AppManager.getDeviceIp());
					DatagramPacket dpsend = new DatagramPacket(outbuf, outbuf.length, add,55551);		
					 
					DatagramSocket ds = null;
					try 
					{
						 ds = new DatagramSocket(55551);
						 ds.setSoTimeout(15000);
					} 
					catch (SocketException e)
					{
						Log.i("", "click4="+e);
						
					}				
					try 
					{
						ds.send(dpsend);
						
						byte[] inbuf = new byte[256];
						final DatagramPacket  dp = new DatagramPacket(inbuf, inbuf.length );

							ds.receive(dp);
							runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									getData(dp.getData());
								}
							});

							

							ds.close();
					} 
					catch (Exception e) 
					{
						if (ds != null) ds.close();
					}
					


				} 
				catch (UnknownHostException e1)
				{
					Log.i("", "click7");
				}
		}
		}).start();
	}
	
	/**
	 * Lookup table indexed by a 4-bit value to get its hex digit in bytesToHex.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Walks type/length/value entries starting at index 2. For {0x72,5,0xA1,3,'A','B','C',0,...}:
	 * at i=2 the type is rawdata[2]=0xA1, the length is rawdata[3]=3 and the value is bytes 4..6,
	 * so checkSN becomes "ABC" and i becomes 7. Zero padding after that is walked in 2-byte steps
	 * until the loop runs out of bytes.
	 */
	private void getData(byte[] rawdata) 
	{
		
		int i = 2;
		Log.i("", "getData.rawdata="+bytesToHex(rawdata)); 
		int result_len = 0;
		
		if(rawdata.length>=1+1)
		{
			result_len = rawdata[1];
		}
		// each entry is a type byte, a length byte and the value
		while(rawdata.length > 1+i)
		{
			int entry_len = rawdata[1+i];
			byte[] p_se = getByteArray(rawdata, 1+1+i, 1+1+i+entry_len);
			// Round-tripping through hex turns each byte into one char with code 0 to 255.
			String p_ch = hexToString(bytesToHex(p_se));
			
			
			if(rawdata[1+i-1] == (byte) 0xA0)
			{
				Log.i("", "getData.resultCode=success");
				Log.i("", "getData.resultCode=fail");
			}
			else if(rawdata[1+i-1] == (byte) 0xA1)
			{
				checkSN = p_ch;
			}
			i = 1+1+i+entry_len;
		}
		
		// The first reply byte decides whether to start the restart wait. After 30 seconds the
		// base-class dialog is dismissed, and the app goes to Loading if the phone's IP contains
		// the given prefix; otherwise a Device_not_found dialog appears whose Retry also goes to
		// Loading.
		if(rawdata[0]==0x63 ||rawdata[0]==0x65)//reset
		{
			showProgressBar(getResources().getString(R.string.Restarting_device),false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
			        try {
						Thread.sleep(30000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if(AppManager.getIP(context).contains("192.168.43."))
								{
									Intent intent = new Intent(context,Loading.class);
									// NEW_TASK together with CLEAR_TASK drops the existing back
									// stack, so Loading becomes the only activity left.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
									startActivity(intent);
								}
								else
								{
									MessageDialogWithYes(getResources().getString(R.string.Device_not_found),getResources().getString(R.string.Please_make_sure_the_deivce_is_on_and_your_handset),getResources().getString(R.string.Retry),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											Intent intent = new Intent(context,Loading.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
											startActivity(intent);
										}
									}, false);
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		}
		
	}
	/**
	 * Copies the half-open range [startposition, endposition); an end below the start throws
	 * NegativeArraySizeException.
	 */
	private byte[] getByteArray(byte[] byte1,int startposition ,int endposition)
	{
		byte[] byte2 = new byte[endposition-startposition];
		for (int i=0; i<byte2.length; ++i)
		{
			byte2[i] = byte1[startposition+i];
		}
		return byte2;
	}
	
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking with 0xFF stops negative bytes from sign-extending; for example {0x0A,
			// (byte)0xFF} gives "0AFF".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}

		if(hexChars.length == 0)
		{
			return "";
		}
		else
		{
			return new String(hexChars);
		}
	}
	
	/**
	 * Expects an even-length hex string, reading two digits per char; "4142" gives "AB", and an
	 * odd length makes substring throw.
	 */
	public String hexToString(String txtInHex)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < txtInHex.length(); i+=2)
		{
			String output = txtInHex.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char)decimal);
		}
		return sb.toString();
	}
	
	/**
	 * Sends the account identity, serial, name and Wi-Fi credentials. Posting through a Handler
	 * runs makeRequest on the calling thread's looper after the current callback returns, and the
	 * reply reaches onDoLinkupDeviceCallBack or onError.
	 */
	private void requestDoLinkupDevice(String device_sn,String device_name,String WIFI_Name,String WIFI_Password)
    {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		try {
			params.add(new BasicNameValuePair("username",AppManager.user.email));
			params.add(new BasicNameValuePair("regoin",AppManager.user.region));
			
			params.add(new BasicNameValuePair("device_sn",device_sn));
			params.add(new BasicNameValuePair("device_name",device_name));
			params.add(new BasicNameValuePair("ssid",WIFI_Name));
			params.add(new BasicNameValuePair("wifipassword",WIFI_Password));
			
		} catch (Exception e) {}
		
		
		final DoLinkupDevice doLinkupDevice = new DoLinkupDevice(context,params);
		doLinkupDevice.setDoLinkupDeviceCallBack(this);
		doLinkupDevice.setOnHttpErrorListener(this);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				HttpRequests.Requests.makeRequest(doLinkupDevice);
			}
		});
     }
	
	/**
	 * Posts the new SSID and password straight to the device and hands the response to
	 * AppManager.ManagerGetNewDeviceData. Returning "udp" marks the fallback path; null means the
	 * HTTP path finished.
	 */
	private class CheckDeviceSN extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
	        String result2 = "";
			try 
			{
				HttpParams para = new DefaultHttpClient().getParams();

		        // URLEncoder encodes the values as UTF-8, so a space in the SSID is sent as "+".
		        HttpPost post = new HttpPost("http://"+AppManager.getDeviceIp()+":8088/setWifiAp"+"?"+ "ssid=" +URLEncoder.encode(add_device_SSID_edt.getText().toString(), "UTF-8")+ "&&"+"password=" +URLEncoder.encode(add_device_WIFI_Password_edt.getText().toString(), "UTF-8"));
	            HttpResponse response = new DefaultHttpClient(para).execute(post);
	            result2 = EntityUtils.toString(response.getEntity(), "UTF-8");
	            System.out.println(result2);
	            AppManager.ManagerGetNewDeviceData(result2);
	        } 
			catch (MalformedURLException e) {
	            e.printStackTrace();
	        } 
			catch (IOException e)
			{
	            e.printStackTrace();
	            // An IOException switches to UDP: position 0 makes udpconnection check the device
	            // serial first and, on a match, send the credentials tagged with code 0x64.
	            udpconnection(new byte[]{0x72,0x00},0,55551,(byte) 0x64);
	            return "udp";
	        }
	        // Reached after a successful post and also after a MalformedURLException; both cases
	        // start the restart wait in onPostExecute.
	        return null;
			
		}
		
		@Override
		protected void onPostExecute(String result2) {
			super.onPostExecute(result2);
			// Over UDP the device's reply leads on (getData), so nothing more is done here.
			if (result2 != null) return;
			// Shows the restart progress, waits 30 seconds on a plain thread, then relaunches at
			// Loading with a cleared task.
			showProgressBar(getResources().getString(R.string.Restarting_device),false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
			        try {
						Thread.sleep(30000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Intent intent = new Intent(context,Loading.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
								startActivity(intent);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			// Cleared right away rather than after the 30-second wait, so a later UDP check cannot
			// match a stale serial.
			checkSN ="";
			
		}
	}

	/**
	 * Only the username, region and serial are added to the request; the other parameters are not
	 * read.
	 */
	private void requestDoUnLinkDevice(String device_sn,String device_name,String WIFI_Name,String WIFI_Password)
    {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		try {
			params.add(new BasicNameValuePair("username",AppManager.user.email));
			params.add(new BasicNameValuePair("regoin",AppManager.user.region));
			
			params.add(new BasicNameValuePair("device_sn",device_sn));
			
		} catch (Exception e) {}
		
		
		final DoUnLinkDevice doUnLinkDevice = new DoUnLinkDevice(context,params);
		doUnLinkDevice.setDoUnLinkDeviceCallBack(this);
		doUnLinkDevice.setOnHttpErrorListener(this);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				HttpRequests.Requests.makeRequest(doUnLinkDevice);
			}
		});
     }

	@Override
	public boolean onError(String url, int error_type, String detail) {
		
		// Any HTTP error from the linkup or unlink request only hides the progress bar; the fields
		// disabled before the request stay disabled.
		hideProgressBar();
		return false;
	}

	@Override
	public void onDoUnLinkDeviceCallBack(String response) {
		// The parsed JSON is not checked, so every unlink reply closes the screen; finish is
		// posted to the UI thread.
		hideProgressBar();
		try {
			AppManager.getJSON(response);
			
		} catch (Exception e) {}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	@Override
     public void onGeneralAPICallBack(String response, String method_name) 
     {
		// The reply to doUpdateDeviceInfo.php hides the progress bar and closes the screen
		// whatever the JSON contains.
		hideProgressBar();
		
		try {
			AppManager.getJSON(response);
		} catch (Exception e) {
			
		}
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				finish();
			}
		});
     }



}
