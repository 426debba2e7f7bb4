/*
 * Builds the rows of a sectioned device list and handles taps on them. The constructor splits the
 * given devices into the one whose serial equals SN, the other owned devices, and serials from a
 * comma-separated recent-device preference that appear in neither. It then sizes each section with
 * one extra slot for its header. getView maps a flat position onto those sections and gives each
 * row a choice dialog. Choices go out through MyDeviceAdapterCallBack or a browser view, or, for
 * recent devices, through a serial-check request whose reply arrives in onGeneralAPICallBack and
 * opens AddDevice.
 */
package com.draneno.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draneno.api.GeneralAPI;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.classfile.Device;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.konnect.AddDevice;
import com.draneno.konnect.AppManager;
import com.draneno.konnect.AssignPackage;
import com.draneno.konnect.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own listener for the serial-check request, so success, HTTP-error, timeout
 * and no-network callbacks all arrive here.
 */
public class MyDeviceAdapter extends MyBaseAdapter  implements GeneralAPI.GeneralAPICallBack, HttpServiceListener.OnHttpErrorListener, HttpServiceListener.OnNetworkFailListener{
    /**
     * Receiver for the Setting and Subscription choices on connected and owned rows; while it is
     * null those choices only close the dialog.
     */
    MyDeviceAdapterCallBack MyDeviceAdapterCallBack;
    boolean is_owned_connected_device=false;
    /**
     * Devices from all_list whose serial differs from SN; their rows form the My Device section.
     */
    ArrayList<Device> device_list=new ArrayList<Device>();
    /**
     * Serials from the recent-device preference that are neither in all_list nor equal to SN, each
     * wrapped in a Device.
     */
    ArrayList<Device> recent_list=new ArrayList<Device>();
    /**
     * Holds every all_list entry whose serial equals SN, or one placeholder Device built from SN
     * when none matched, so it is not empty once the constructor has run.
     */
    ArrayList<Device> connected_device=new ArrayList<Device>();
    /**
     * The full list passed in, kept so it can be handed to the package-assignment screen.
     */
    ArrayList<Device> all_list= new ArrayList<Device>();
    /**
     * Set to "yes" when some all_list entry matches SN; it is passed as is_owner when the
     * connected row is tapped.
     */
    String is_connected_device_owner="no";
    /**
     * True when SN matched an all_list entry, false when the connected section holds the
     * placeholder.
     */
    boolean is_connected_device_in_device_list=false;
    String SN;
    public interface MyDeviceAdapterCallBack {
        public void MyDeviceAdapterCallBack(String SN, String device_name, String is_owner, String is_connected_device,String api_type);
    }
    /**
     * Each section count is its list size plus one header slot, or 0 for an empty list; getView
     * uses them as offsets into the flat position range.
     */
    int device_list_count;
    int connected_device_count;
    int recent_device_count;

   /**
    * The lists must be filled before the counts are taken. Example: 1 matching device, 2 other
    * owned devices and 1 unknown recent serial give counts 2, 3 and 2, so count is 7.
    */
   public MyDeviceAdapter(Context context, ArrayList<Device> all_list, String SN) {
        this.context=context;
        this.SN=SN;
        this.all_list=all_list;
        // An empty preference splits into a single empty string, which the recent-list loop skips.
        String recentdevice= AppManager.recentdevice.getString("recentdevice","");
        String[] temp=recentdevice.split(",");
        move_device_list_to_connected_device(all_list,temp);
        if(device_list.size()>0)device_list_count=device_list.size()+1;else device_list_count=0;
        if(connected_device.size()>0)connected_device_count=connected_device.size()+1;else connected_device_count=0;
        if(recent_list.size()>0)recent_device_count=recent_list.size()+1;else recent_device_count=0;
        // count comes from MyBaseAdapter and is the total of all rows plus headers.
        count=device_list_count+connected_device_count+recent_device_count;

    }
    @Override
    public void onGeneralAPICallBack(String response, final String apiType) {
        // The progress dialog is closed before parsing, so it goes away for valid and unparseable
        // replies alike.
        hideProgressBar();
        Log.i("","onGeneralAPICallBack2");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("","onGeneralAPICallBack3");
                if (apiType.equals("doCheckDeviceSN.php")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Missing keys read as empty strings, so a reply without is_active leads
                        // to the Incorrect_SN toast.
                        String is_linkup = json.optString("is_linkup", "");
                        String is_active=json.optString("is_active","");
                        String device_sn=json.optString("device_sn", "");
                        Log.i("","onGeneralAPICallBack.is_active="+is_active);
                        if(is_active.equals("yes")){
                            Intent intent = new Intent(context, AddDevice.class);
                            String type="linkup";
                            String is_owned="no";
                            // A serial already in device_list counts as owned and AddDevice opens
                            // in setting mode; otherwise it opens in linkup mode.
                            for(int i=0;i<device_list.size();i++){
                                if(device_list.get(i).device_sn.equals(device_sn)){
                                    is_owned="yes";
                                    type="setting";
                                    break;
                                }
                            }
                            intent.putExtra("type",type);
                            intent.putExtra("is_linkup", is_linkup);
                            // The serial is sent as both device_name and sn.
                            intent.putExtra("device_name",device_sn);
                            intent.putExtra("sn",device_sn);
                            // is_owned is reset and found again by the same device_list scan, so
                            // is_owner matches type: "yes" goes with "setting" and "no" with
                            // "linkup".
                            is_owned="no";
                            for(int i=0;i<device_list.size();i++){
                                if(device_list.get(i).device_sn.equals(device_sn)){
                                    is_owned="yes";
                                    break;
                                }
                            }
                            Log.i("","is_owner="+is_owned);
                            intent.putExtra("is_owner", is_owned);
                            context.startActivity(intent);
                        }else{
                            toast(context.getResources().getString(R.string.Incorrect_SN));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON is reported to the user as a connection
                        // problem.
                        toast(context.getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });
    }
        public void setMyDeviceAdapterCallBack ( MyDeviceAdapterCallBack MyDeviceAdapterCallBack){
            this.MyDeviceAdapterCallBack = MyDeviceAdapterCallBack;
        }
    /**
     * Walks all_list once, so every entry whose serial equals SN goes to connected_device. This
     * must run before the recent loop, because all_list_contain_SSID reads connected_device.
     */
    public void move_device_list_to_connected_device(ArrayList<Device> all_list,String [] recentdevice){
        for(int i=0;i<all_list.size();i++){
            if(all_list.get(i).device_sn.equals(SN)){
                connected_device.add(all_list.get(i));
                is_connected_device_owner="yes";
            }else{
                device_list.add(all_list.get(i));
            }
        }
        // With no match, a placeholder Device built from SN gives the connected section a row.
        if(connected_device.size()==0){
            connected_device.add(new Device("",SN,SN,""));
            is_connected_device_in_device_list=false;
        }else{
            is_connected_device_in_device_list=true;
        }
        // A recent serial is kept only if it is non-empty and not shown elsewhere. Example:
        // preference "A,B,X" with B in all_list and X equal to SN yields only A. A serial repeated
        // in the preference is added once per occurrence.
        for(int i=0;i<recentdevice.length;i++){
            if(!all_list_contain_SSID(all_list,recentdevice[i])&&!recentdevice[i].equals("")){
                recent_list.add(new Device("",recentdevice[i],recentdevice[i],""));
            }
        }

    }
    /**
     * Returns true when device_sn equals SN (checked once connected_device has entries) or equals
     * the serial of any device in the given list.
     */
    private boolean all_list_contain_SSID(ArrayList<Device> all_list,String device_sn){
       if(connected_device.size()>0){
           Log.i("","all_list_contain_SSID.1");
           // A null SN returns false at once, without scanning the list.
           if(this.SN==null){
               return false;
           }
           if(this.SN.equals(device_sn)){
               Log.i("","all_list_contain_SSID.device_sn="+device_sn);
               Log.i("","all_list_contain_SSID.SN="+SN);
               return true;
           }
       }
        for(Device device:all_list){
            if(device.device_sn.equals(device_sn)){
                return true;
            }
        }
        Log.i("", "all_list_contain_SSID.false");
        return false;
    }
    /**
     * Reports whether any device in the given list has serial SN; the parameter shadows the SN
     * field.
     */
    private boolean not_in_device_list_recent_deivce_contain(ArrayList<Device> device_list,String SN){
        for(Device device:device_list){
            if(device.device_sn.equals(SN)){
                return true;
            }
        }
        return false;
    }
    /**
     * Reports whether the array holds SN exactly; the comparison is case-sensitive.
     */
    private boolean recent_list_contain_SSID(String [] recentdevice,String SN){

        for(String ssid:recentdevice){
            if(ssid.equals(SN)){
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(context);
        Log.i("connected_device_count",String.valueOf(connected_device_count));
        Log.i("position",String.valueOf(position));
        Log.i("is_connected",String.valueOf(AppManager.is_conneted));
        // The connected section spans positions 0 to connected_device_count - 1; position 0 is its
        // header, so position p reads connected_device[p - 1].
        if(position<connected_device_count){
            // check if a device is connected
            if(AppManager.is_conneted){
                // Reached only when AppManager.is_conneted is true; otherwise positions in this
                // range return the empty layout.
                if(position==0){
                    TextView textView = AppManager.setTextView(context,5,0,90,8,20,Gravity.LEFT | Gravity.CENTER_VERTICAL,layout);
                    textView.setText(R.string.Connected_Devices);
                    textView.setTypeface(null, Typeface.BOLD);
                }else{
                    // The row is an empty layout 15% of the screen height tall. It sets the item
                    // height and receives the taps, while the texts and images are added beside it
                    // to layout.
                    RelativeLayout row = new RelativeLayout(context);
                    row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.15 * AppManager.screenSize.getScreenSizeY())));
                    layout.addView(row);
                    TextView textView = AppManager.setTextView(context,35,0,50,5,20,Gravity.LEFT | Gravity.CENTER_VERTICAL,layout);
                    textView.setText(connected_device.get(position-1).device_name );
                    textView.setTypeface(null, Typeface.BOLD);
                    TextView textView2 = AppManager.setTextView(context, 35, 5, 50, 5, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL, layout);
                    textView2.setText(connected_device.get(position-1).device_sn);
                    TextView textView3=AppManager.setTextView(context, 35, 10, 50, 5, 15, Gravity.LEFT | Gravity.CENTER_VERTICAL, layout);
                    // create_dt is reparsed from date-time form into its yyyy-MM-dd part; if it
                    // does not parse, the Owned at line stays empty.
                    SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        String date = dateformat.format(dateformat1.parse(connected_device.get(position-1).create_dt));
                        textView3.setText(context.getResources().getString(R.string.Owned_at)+" " +date);
                    } catch (ParseException e) {
                    }
                    ImageView image=AppManager.setImageView(context,2,0,6,15, ImageView.ScaleType.FIT_CENTER,layout);
                    // A green spot marks the connected device; the other sections use a red spot.
                    image.setImageResource(R.drawable.green_spot);
                    ImageView image1=AppManager.setImageView(context,10,0,25,15, ImageView.ScaleType.FIT_CENTER,layout);
                    image1.setImageResource(R.drawable.nuu_front);
                    ImageView image2=AppManager.setImageView(context,86,0,13,15, ImageView.ScaleType.FIT_CENTER,layout);
                    image2.setImageResource(R.drawable.btn_more);
                    // The more icon is laid out but kept invisible, so it holds its space without
                    // showing.
                    image2.setVisibility(View.INVISIBLE);


                    // A tap opens a list dialog with Setting, Subscription and Cancel. The chosen
                    // item is identified by comparing its text with the resource strings.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ArrayList<String> content = new ArrayList<String>();
                            content.add(context.getResources().getString(R.string.Setting));
                            content.add(context.getResources().getString(R.string.Subscription));
                            content.add(context.getResources().getString(R.string.Cancel));
                            // position is captured from getView, so the dialog acts on the device
                            // this view was built for.
                            MessageDialogListView(context.getResources().getString(R.string.Please_select_for_device)+" "+connected_device.get(position-1).device_name, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                                    if (content.get(position1).equals(context.getResources().getString(R.string.Cancel))) {
                                        dialog.dismiss();
                                    } else if (content.get(position1).equals(context.getResources().getString(R.string.Setting))) {
                                        dialog.dismiss();
                                        // Setting reports is_connected_device_owner,
                                        // is_connected_device "yes" and api_type "device".
                                        if (MyDeviceAdapterCallBack != null) {
                                            MyDeviceAdapterCallBack.MyDeviceAdapterCallBack(connected_device.get(position-1).device_sn, connected_device.get(position-1).device_name, is_connected_device_owner, "yes", "device");
                                        }
                                    } else if (content.get(position1).equals(context.getResources().getString(R.string.Subscription))) {
                                        dialog.dismiss();
                                        // The connected device's packages are bought in the app.
                                        if (MyDeviceAdapterCallBack != null) {
                                            // Same arguments as Setting except api_type
                                            // "subscription".
                                            MyDeviceAdapterCallBack.MyDeviceAdapterCallBack(connected_device.get(position-1).device_sn, connected_device.get(position-1).device_name, is_connected_device_owner, "yes", "subscription");
                                        }
                                    } else if (content.get(position1).equals(context.getResources().getString(R.string.Linkup_device))) {
                                        // These branches only close the dialog.
                                        dialog.dismiss();
                                    } else if (content.get(position1).equals(context.getResources().getString(R.string.Assign_Package))) {
                                        dialog.dismiss();
                                    }


                                }
                            }, content);
                        }
                    });
                }
            }
        }else if (position==connected_device_count){
            // Header for the owned-device section, placed right after the connected section.
            TextView textView = AppManager.setTextView(context,5,0,90,8,20,Gravity.LEFT | Gravity.CENTER_VERTICAL,layout);
            textView.setText(R.string.My_Device);
            textView.setTypeface(null, Typeface.BOLD);
        }else if(position==connected_device_count+device_list_count){
            // Header for recent devices, placed after the connected and owned sections.
            TextView textView = AppManager.setTextView(context,5,0,90,8,20,Gravity.LEFT | Gravity.CENTER_VERTICAL,layout);
            textView.setText(R.string.Recently_Connected);
            textView.setTypeface(null, Typeface.BOLD);
        }else if(position<connected_device_count+device_list_count){
            // Owned-device rows: the index skips the connected section and this section's header;
            // with connected_device_count 2, position 3 reads device_list[0].
            RelativeLayout row = new RelativeLayout(context);
            row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.15 * AppManager.screenSize.getScreenSizeY())));
            layout.addView(row);
            TextView textView = AppManager.setTextView(context,35,0,50,5,20,Gravity.LEFT | Gravity.CENTER_VERTICAL,layout);
            textView.setText(device_list.get(position-connected_device_count-1).device_name );
            textView.setTypeface(null, Typeface.BOLD);
            TextView textView2 = AppManager.setTextView(context, 35, 5, 50, 5, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL, layout);
            textView2.setText(device_list.get(position-connected_device_count-1).device_sn);
            TextView textView3=AppManager.setTextView(context, 35, 10, 50, 5, 15, Gravity.LEFT | Gravity.CENTER_VERTICAL, layout);
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String date = dateformat.format(dateformat1.parse(device_list.get(position - connected_device_count - 1).create_dt));
                textView3.setText(context.getResources().getString(R.string.Owned_at) + " " + date);
            } catch (ParseException e) {
            }
            ImageView image=AppManager.setImageView(context,2,0,6,15, ImageView.ScaleType.FIT_CENTER,layout);
            // A red spot marks devices other than the connected one.
            image.setImageResource(R.drawable.red_spot);
            ImageView image1=AppManager.setImageView(context,10,0,25,15, ImageView.ScaleType.FIT_CENTER,layout);
            image1.setImageResource(R.drawable.nuu_front);
            ImageView image2=AppManager.setImageView(context,86,0,13,15, ImageView.ScaleType.FIT_CENTER,layout);
            image2.setImageResource(R.drawable.btn_more);
            image2.setVisibility(View.INVISIBLE);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<String> content = new ArrayList<String>();
                    content.add(context.getResources().getString(R.string.Setting));
                    content.add(context.getResources().getString(R.string.Subscription));
                    content.add(context.getResources().getString(R.string.Cancel));
                    MessageDialogListView(context.getResources().getString(R.string.Please_select_for_device)+" "+device_list.get(position-connected_device_count-1).device_name, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            if (content.get(position1).equals(context.getResources().getString(R.string.Cancel))) {
                                dialog.dismiss();
                            } else if (content.get(position1).equals(context.getResources().getString(R.string.Setting))) {
                                dialog.dismiss();
                                Log.i("","AddDevice.0");
                                if (MyDeviceAdapterCallBack != null) {
                                    // Rows in device_list come from all_list, so they are reported
                                    // as owned ("yes") but not connected ("no").
                                    MyDeviceAdapterCallBack.MyDeviceAdapterCallBack(device_list.get(position - connected_device_count - 1).device_sn, device_list.get(position - connected_device_count - 1).device_name,"yes", "no", "device");
                                }
                            } else if (content.get(position1).equals(context.getResources().getString(R.string.Assign_Package))) {
                                dialog.dismiss();
                            }else if (content.get(position1).equals(context.getResources().getString(R.string.Subscription))) {
                                dialog.dismiss();
                                // Subscription for an owned device opens the store page in a
                                // browser, with the serial and the default locale as query values.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://buy.store.example/app/view?devsn="+device_list.get(position-connected_device_count-1).device_sn+"&lang="+ Locale.getDefault().toString()));
                                context.startActivity(browserIntent);
                            }


                        }
                    }, content);
                }
            });
        }else{
            // The remaining positions are recent devices; with counts 2 and 3, position 6 reads
            // recent_list[6 - 2 - 3 - 1], which is recent_list[0].
            RelativeLayout row = new RelativeLayout(context);
            row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.15 * AppManager.screenSize.getScreenSizeY())));
            layout.addView(row);
            TextView textView = AppManager.setTextView(context,35,0,50,5,20,Gravity.LEFT | Gravity.CENTER_VERTICAL,layout);
            textView.setText(recent_list.get(position-connected_device_count-device_list_count-1).device_name );
            textView.setTypeface(null, Typeface.BOLD);
            TextView textView2 = AppManager.setTextView(context, 35, 5, 50, 5, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL, layout);
            textView2.setText(recent_list.get(position-connected_device_count-device_list_count-1).device_sn);
            TextView textView3=AppManager.setTextView(context, 35, 10, 50, 5, 15, Gravity.LEFT | Gravity.CENTER_VERTICAL, layout);
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String date = dateformat.format(dateformat1.parse(recent_list.get(position - connected_device_count - device_list_count - 1).create_dt));
                textView3.setText(context.getResources().getString(R.string.Owned_at)+" " +date);
            } catch (ParseException e) {
            }
            ImageView image=AppManager.setImageView(context,2,0,6,15, ImageView.ScaleType.FIT_CENTER,layout);
            image.setImageResource(R.drawable.red_spot);
            ImageView image1=AppManager.setImageView(context,10,0,25,15, ImageView.ScaleType.FIT_CENTER,layout);
            image1.setImageResource(R.drawable.nuu_front);
            ImageView image2=AppManager.setImageView(context,86,0,13,15, ImageView.ScaleType.FIT_CENTER,layout);
            image2.setImageResource(R.drawable.btn_more);
            image2.setVisibility(View.INVISIBLE);


            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<String> content = new ArrayList<String>();
                    content.add(context.getResources().getString(R.string.Setting));
                    content.add(context.getResources().getString(R.string.Subscription));
                    content.add(context.getResources().getString(R.string.Cancel));
                    MessageDialogListView(context.getResources().getString(R.string.Please_select_for_device)+" "+recent_list.get(position-connected_device_count-device_list_count-1).device_name, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            if (content.get(position1).equals(context.getResources().getString(R.string.Cancel))) {
                                dialog.dismiss();
                            } else if (content.get(position1).equals(context.getResources().getString(R.string.Setting))) {
                                // dismiss runs before showProgressBar because both use the dialog
                                // field, and the progress dialog replaces what it holds.
                                dialog.dismiss();
                                showProgressBar();
                                ArrayList<BasicNameValuePair> arr = new ArrayList<>();
                                // Recent devices are not in all_list, so their serial is first
                                // checked with the server; the reply is handled in
                                // onGeneralAPICallBack.
                                arr.add(new BasicNameValuePair("device_sn", recent_list.get(position - connected_device_count - device_list_count - 1).device_sn));
                                requestGeneralAPI(context, arr, "doCheckDeviceSN.php");
                            } else if (content.get(position1).equals( context.getResources().getString(R.string.Assign_Package))) {
                            dialog.dismiss();
                        }else if (content.get(position1).equals(context.getResources().getString(R.string.Subscription))) {
                            dialog.dismiss();
                            // Same store page as for owned devices, keyed by the recent serial.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://buy.store.example/app/view?devsn="+recent_list.get(position-connected_device_count-device_list_count-1).device_sn+"&lang="+ Locale.getDefault().toString()));
                            context.startActivity(browserIntent);
                        }
                        }
                    }, content);

                }
            });
        }

        return layout;
    }

    public void requestGeneralAPI(Context context, ArrayList<BasicNameValuePair> arr, String apiType){
        // The adapter is registered as success, HTTP-error and network-failure listener before the
        // request is posted.
        final GeneralAPI api=new GeneralAPI(context,arr,apiType);
        api.setGeneralAPICallBack(MyDeviceAdapter.this);
        api.setOnHttpErrorListener(this);
        api.setOnNetworkFailListener(MyDeviceAdapter.this);
        // new Handler() binds to the calling thread's Looper, so makeRequest runs on a later pass
        // of that thread's message loop rather than inside the tap handler.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                HttpRequests.Requests.makeRequest(api);
            }
        });
    }

    @Override
    public boolean onError(String responseBody, int responseCode, String apiType) {
        return false;
    }

    @Override
    public void onHttpTimeout(String responseBody) {
    }

    @Override
    public void onNoNetwork(String responseBody) {
    }
    /**
     * Builds a cancelable white dialog with a spinner and Loading text, and stores it in dialog so
     * it can be dismissed later.
     */
    public void showProgressBar(){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is built with AppManager.homecontext, while the inflater and the
                // strings come from context.
                LinearLayout linearLayout=new LinearLayout(AppManager.homecontext);
                LayoutInflater  layoutInflater = ((Activity) context).getLayoutInflater();
                layoutInflater.inflate(R.layout.progressbar, linearLayout);
                linearLayout.setBackgroundColor(Color.WHITE);
                TextView textView = (TextView) linearLayout.findViewById(R.id.textView1);
                textView.setText(context.getResources().getString(R.string.Loading));
                textView.setTextSize(AppManager.textSize(30));
                textView.setTextColor(Color.BLACK);
                ProgressBar progressBar=(ProgressBar) linearLayout.findViewById(R.id.progressBar1);
                // The spinner is square, with a side of 35 times textratio times the screen
                // density.
                progressBar.setLayoutParams(new LinearLayout.LayoutParams((int) (35*AppManager.textratio*AppManager.screenSize.getdensity()), (int) (35*AppManager.textratio*AppManager.screenSize.getdensity())));
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
                alertDialogBuilder.setView(linearLayout)
                        .setCancelable(true);
                dialog = alertDialogBuilder.create();
                dialog.show();
            }
        });

    }

    // Assign_Package returns data, so it is started for a result
    private void getToAssignPackage(int position){
        // The two lists travel through AppManager.POAO under ids made from the current time plus a
        // "1" or "2" suffix, so the two ids differ even within one millisecond; only the ids go in
        // the Intent.
        Intent intent = new Intent( context, AssignPackage.class);
        String device_list_id=System.currentTimeMillis()+"1";
        String subscription_list_id=System.currentTimeMillis()+"2";
        AppManager.POAO.add(new PassOverActivityObject(device_list_id,all_list));
        AppManager.POAO.add(new PassOverActivityObject(subscription_list_id,AppManager.subscription_list));
        intent.putExtra("device_list_id",device_list_id);
        intent.putExtra("subscription_list_id",subscription_list_id);
        // device_position is the caller's index; subscription_position starts at 0.
        intent.putExtra("device_position",position);
        intent.putExtra("subscription_position",0);
        intent.putExtra("sn",SN);
        ((Activity)  context).startActivityForResult(intent, 3000);

    }
}
