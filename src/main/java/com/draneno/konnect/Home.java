package com.draneno.konnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.adapter.MyDeviceAdapter;
import com.draneno.adapter.MyPackageAdapter;
import com.draneno.adapter.NewsAdapter;
import com.draneno.adapter.SubscriptionAdapter;
import com.draneno.adapter.TutorialVideoAdapter;
import com.draneno.api.DoCheckDataUsage;
import com.draneno.api.DoForgotPassword;
import com.draneno.api.DoGetDeviceList;
import com.draneno.api.DoGetUserPackageDetail;
import com.draneno.api.DoLinkupDevice;
import com.draneno.api.DoLogin;
import com.draneno.api.DoLogout;
import com.draneno.api.DoUnLinkDevice;
import com.draneno.api.GetNewsList;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.api.MemberRegistration;
import com.draneno.classfile.Config;
import com.draneno.classfile.PassOverActivityObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements one callback interface per server request, so each response comes back here, plus the
 * two update callbacks of the TCP server thread started in onCreate. Most callbacks first hide the
 * progress dialog, then parse the response into AppManager and wrap view changes in runOnUiThread.
 * That call runs at once when already on the UI thread and posts the work otherwise.
 */
public class Home extends MenuBaseActivity  implements DoCheckDataUsage.DoCheckDataUsageCallBack, HttpServiceListener.OnHttpErrorListener, DoGetUserPackageDetail.DoGetUserPackageDetailCallBack , MemberRegistration.MemberRegistrationCallBack, DoLogin.DoLoginCallBack, DoForgotPassword.DoForgotPasswordCallBack, MyDeviceAdapter.MyDeviceAdapterCallBack, DoLinkupDevice.DoLinkupDeviceCallBack, DoUnLinkDevice.DoUnLinkDeviceCallBack, DoGetDeviceList.DoGetDeviceListCallBack, GetNewsList.GetNewsListCallBack, NewsAdapter.NewsAdapterCallBack ,MyTCPServer.TCPServerThread.updateAlertCallBack,MyTCPServer.TCPServerThread.updateFinishCallBack {

   /**
    * Storage permissions are requested together by verifyStoragePermissions with request code
    * REQUEST_EXTERNAL_STORAGE. onRequestPermissionsResult acts only on the two scanner codes, so
    * the answer to this request is not handled there; havePermissionToUpdate checks the grant
    * again itself the next time it runs.
    */
   private static String PERMISSIONS_STORAGE[] = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
   private static final int REQUEST_EXTERNAL_STORAGE = 1;
   ListView subscription_ListView;
   /**
    * Pixel bounds of the two ring views, set once in setHomeLayout from the screen size. top and
    * bottom are shared by both rings and only the left and right edges differ, so the power ring
    * and the usage ring sit at the same height.
    */
   int left_canvas_left;
   int right_canvas_left;
   int top;
   int bottom;
   int left_canvas_right;
   int right_canvas_right;

   EditText email_edt;
   EditText password_edt;
   TextView email_text;
   TextView password_text;
   TextView login_text;
   TextView forgot_password_text;
   TextView forgot_email_text;
   TextView register_text;


   EditText forgot_password_forgot_password_edt;
   TextView forgot_password_forgot_password_text;
   TextView forgot_password_submit;


   TextView my_package_no_record_text;


   /**
    * Update listener thread created in onCreate. checkForUpdate2 sets its request flag before each
    * device version query, and the thread reports back through onUpdateAlertCallBack and
    * onUpdateFinishCallBack.
    */
   MyTCPServer.TCPServerThread tcpServerThread;
   TextView SettingLogoutText;
   TextView SettingProfileText;
   TextView SettingChangePasswordText;
   TextView SoftWareUpdateText;
   TextView SoftWareUpdateTimeText;


   TextView connection;
   TextView data;
   TextView data_used;
   SampleView SampleView_left;
   SampleView SampleView_right;

   TextView percentage;


   TextView register_display_name_text;
   EditText register_display_name_edt;
   TextView register_email_text;
   EditText register_email_edt;
   TextView register_contact_text;
   TextView register_contact_prefix_text;
   EditText register_contact_edt;
   TextView register_home_country_text;
   TextView register_home_country_choose_text;
   TextView register_password_text;
   EditText register_password_edt;
   TextView register_retype_text;
   EditText register_retype_edt;
   TextView register_submit;
   ImageView wifi;
   ImageView home_refresh;
   TextView MyDeviceNoDeviceText;
   ImageView my_device_plus;
   RelativeLayout my_device_plus_rl;
   NewsAdapter NewsAdapter;
   TextView NewsNoNewsText;

   EditText add_device_SSID_edt;
   EditText add_device_device_name_edt;
   TextView add_device_SSID_text;
   TextView add_device_WIFI_Password_text;
   TextView add_device_Add_Device_text;
   TextView add_device_sn_text;
   TextView add_device_device_name_text;

   EditText add_device_WIFI_Password_edt;
   RelativeLayout buy_package_rl;
   /**
    * Request codes for the camera permission and for CameraActivity. onActivityResult matches them
    * against the result code, not the request code, so the scanner must finish with the same code
    * it was started with for the scanned text to be used.
    */
   final int subscription_scanner_code = 1234;
   final int my_device_scanner_code = 1235;
   ImageView subscription_input_your_device_sn_imv;
   EditText subscription_input_your_device_sn_edt;

   MyDeviceAdapter MyDeviceAdapter;
   TextView add_device_romove_Device_text;
   RecyclerView tutorial_RV;
   WebView tutorial_wb;

   SubscriptionAdapter SubscriptionAdapter;


   /**
    * Device status strings, filled either by getData from the HTTP reply or record by record by
    * getUdpData. dumpEnergy is parsed with Integer.valueOf in setHomeVariableData, so it must hold
    * a whole number; its default of 0 draws an empty power ring. dataSignal defaults to 5, which
    * selects the no-signal icon. deviceName stays empty until a device answers, and several flows
    * wait on it or check it.
    */
   String resultCode = "";
   String deviceName = "";
   String dumpEnergy = "0";
   String Connection = "false";
   String dataSignal = "5";
   String network = "";
   String connectionNum = "0";
   String phoneNbr = "";
   String NetworkSubtype = "";
   String dataflow = "";
   String location = "";
   String sys_ssid = "";
   String sys_pwd = "";
   String frameware_version = "";
   String SSID = "";
   String wifiPwd = "";


   /**
    * Set when a user with no user_info_id presses add on the add-device page.
    * onMemberRegistrationCallBack reads it to return to that page after sign-up. hideAllLayout
    * clears it, so any page change ends that flow.
    */
   boolean is_non_member_add_device = false;

   /**
    * The pending device request used by connectionThread's UDP fallback. resultByte is the packet,
    * and null makes udpconnection build the name request itself. position selects how the reply
    * chain continues. port is both the destination port and the local port that is bound. These
    * fields keep their last values, so a later refresh resends whatever was set last. The starting
    * values send the name request and run the full chain from step 0.
    */
   private byte[] resultByte;
   private int position;
   private int port = 55552;

   PullToRefreshListView MyDeviceListView;
   PullToRefreshListView MyPackageListView;

   PullToRefreshListView NewsListView;


   DatagramSocket[] sockets = new DatagramSocket[4];

   /**
    * Add-device form values saved while a non-member goes through registration;
    * onMemberRegistrationCallBack restores them.
    */
   String temp_sn = "";
   String temp_device_name = "";
   String temp_SSID = "";
   String temp_wifiPwd = "";
   /**
    * Filled only from replies whose first byte is 0x61. They are sent with SSID and wifiPwd to
    * doSubmitDeviceInfo.php once that reply is fully parsed.
    */
   String uploadwifiPwd = "";
   String uploadSSID = "";
   /**
    * Index into R.array.CountryCodes chosen in the home country dialog. The value -1 means nothing
    * has been chosen yet, and the register submit refuses to send while it stays -1.
    */
   int country_position = -1;
   String konnect_email_address = "";

   /**
    * Order matters here. context must be taken from AppManager.homecontext before any layout
    * helper runs. Every page is built before setHomeVariableData, which writes into the home
    * views, and before setHomeClickListener, which needs the three package tabs made in
    * setMyPackageLayout.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      context = AppManager.homecontext;
      // Started with false. The update request flag is switched later by checkForUpdate2, and both
      // callbacks are set on the returned thread object straight after start.
      tcpServerThread = new MyTCPServer(context).start(false);
      tcpServerThread.setUpdateAlertCallBack(this);
      tcpServerThread.setUpdateFinishCallBack(this);
      title_bar.setText(context.getResources().getString(R.string.Home));
      setHomeLayout();
      setMyPackageLayout();
      setLoginLayout();
      setContactUsLayout();
      setMyDeviceLayout();
      setNewsLayout();
      setSubscriptionLayout();
      setTutorialLayout();
      setSettingLayout();
      setHomeVariableData();
      setHomeClickListener();
      // With a stored uuid, the device status is read and the config files are probed without
      // downloading; askForUpdate is offered only when that probe finds a missing or changed file.
      // Without a uuid, only the connected flag is set, based on whether the last device data
      // carries an id.
      if(haveUUID()) {
         checkAndStartConnection();
         if(checkForUpdate(false)) {
            askForUpdate();
         }
      }else{
         if(AppManager.newDeviceData.getDeviceId()!=null){
            AppManager.is_conneted = true;
         }else {
            AppManager.is_conneted = false;
         }
      }
   }

   /**
    * Builds a message dialog with a single Retry button on the home activity's UI thread. The
    * dialog is returned in a one-element array because it is created inside the Runnable. On the
    * UI thread runOnUiThread runs at once, so dialog[0] is set by the time this returns; from
    * another thread it is filled only later.
    */
   public AlertDialog[] MessageDialogWithRetry(final Context context, final String message, final DialogInterface.OnClickListener al) {
      final AlertDialog[] dialog = new AlertDialog[1];
      ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            LinearLayout mLinearLayout = new LinearLayout(AppManager.homecontext);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams_LinearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final TextView mTextView = new TextView(AppManager.homecontext);
            mTextView.setLayoutParams(layoutParams_LinearLayout);
            mLinearLayout.addView(mTextView);
            mTextView.setText(message);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextColor(Color.BLACK);
            mTextView.setBackgroundColor(Color.WHITE);
            mTextView.setTextSize(AppManager.textSize(22));
            mTextView.setPadding(10, 10, 10, 10);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT).setView(
                    mLinearLayout
            ).setPositiveButton(R.string.Retry, al).setCancelable(false);
            dialog[0] = builder.create();
            dialog[0].show();
            dialog[0].getButton(Dialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
            dialog[0].getButton(Dialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
         }
      });
      return dialog;
   }
   /**
    * True when AppManager.uuid holds any text. onCreate uses it to choose between reading the
    * device and only setting the connected flag.
    */
   private boolean haveUUID() {
      return !AppManager.uuid.equals("");
   }


   /**
    * Checks if the app has permission to write to device storage
    * If the app does not has permission then the user will be prompted to grant permissions
    */
   public void verifyStoragePermissions(final Activity activity) {
      // Check if we have write permission
      int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

      // When the permission is not yet granted, the request is raised from a background thread
      // after a 500 ms pause and posted back to the UI thread, so it is asked shortly after the
      // caller returns rather than inside it. Nothing happens when the grant already exists.
      if (permission != PackageManager.PERMISSION_GRANTED) {
         new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                  Thread.sleep(500);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // We don't have permission so prompt the user
                     ActivityCompat.requestPermissions(
                           activity,
                           PERMISSIONS_STORAGE,
                           REQUEST_EXTERNAL_STORAGE
                     );
                  }
               });
            }
         }).start();

      }
   }



   /**
    * Compares each entry of AppManager.config_files with the file of the same name in the local
    * path. With need_update false it is only a probe and returns true at the first missing or
    * changed file. With need_update true it first passes the permission gate, then queues a
    * download for each such file and adds its filesize to the expected total. In both cases, once
    * past the loop it shows a percent dialog, polls the downloads, waits for deviceName and calls
    * checkForUpdate2. It returns whether any download was queued.
    */
   public boolean checkForUpdate(boolean need_update){
      if(need_update) {
         if (!havePermissionToUpdate()) {
            return false;
         }
      }
      // sizes[0] holds the bytes downloaded so far and sizes[1] the bytes expected. Both sit in
      // arrays so the polling thread can update them.
      DownloadManager mgr = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
      int sizes[] = new int[]{0,0};
      final boolean is_nuuconf_download[]=new boolean[]{false};
      ArrayList<Long> download_id=new ArrayList<>();
      boolean updated = false;
      for(Config config : AppManager.config_files){
         File file = new File(AppManager.getLocalFilePath()+"/"+config.filename);
         File temp_file = new File(AppManager.getLocalFilePath()+"/temp/"+config.filename);
         // A missing file counts as changed. The probe stops here, while a real update queues the
         // file for download into the folder passed to downloadFile.
         if(!file.exists()){
            Log.i("","file not exist:"+config.filename);
            if(!need_update){
               return true;
            }
            download_id.add(AppManager.downloadFile(context,AppManager.fileLink+"/"+config.filename,"/Konnect",config.filename,mgr));
            if(config.filename.equals("")){
               is_nuuconf_download[0]=true;
            }
            // filesize is parsed with Integer.valueOf, so a non-numeric size in the config list
            // throws here. Example: two changed files of 300 and 700 bytes make sizes[1] equal to
            // 1000.
            sizes[1]+=Integer.valueOf(config.filesize);
            updated = true;
            continue;
         }
         byte[] bytes = new byte[(int) file.length()];
         try{
            BufferedInputStream s = new BufferedInputStream(new FileInputStream(file));
            s.read( bytes, 0, bytes.length );
            s.close();
         }catch (IOException e){

         }
         // A present file is downloaded again when its upper-cased MD5 differs from
         // config.filemd5, or when AppManager.checkIsSameTempNUUConf reports a difference for it.
         // Both checks must pass for the file to be left alone.
         if (!config.filemd5.equals(AppManager.convertToMd5(bytes).toUpperCase())
               || !AppManager.checkIsSameTempNUUConf(config.filename)
               ) {
            Log.i("", "" + config.filename +""+ AppManager.convertToMd5(bytes).toUpperCase());
            if(!need_update){
               return true;
            }
            download_id.add(AppManager.downloadFile(context, AppManager.fileLink+"/"+config.filename,"/Konnect",config.filename,mgr));
            if(config.filename.equals("")){
               is_nuuconf_download[0]=true;
            }
            sizes[1]+=Integer.valueOf(config.filesize);
            updated = true;
            continue;
         }
      }
      // This point is also reached when nothing needs downloading. In that case sizes[1] stays 0,
      // the poll loop is skipped, the dialog is dismissed right away, and the percent line never
      // divides by zero.
      final TextView progesss=showProgressBarWithTextView();
      progesss.setText("");
      new Thread(new Runnable() {
         @Override
         public void run() {
            // Polls DownloadManager once a second until the downloaded byte count reaches the
            // expected total. Example: with 1000 bytes expected and 250 reported after the first
            // second, the label reads 25%. While the reported count stays below the sum of
            // config.filesize, the loop keeps polling.
            while(sizes[0]<sizes[1]) {
               try {
                  Thread.sleep(1000);
                  sizes[0]=AppManager.checkBytesDownloaded(mgr,download_id);
               } catch (InterruptedException e) {
               }
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     progesss.setText(sizes[0]*100/sizes[1]+"%");
                  }
               });

            }
            // AppManager.saveTempNUUConf runs only after the poll loop ends, and only if the flag
            // was set while the downloads were being queued.
            if(is_nuuconf_download[0]){
               AppManager.saveTempNUUConf();
            }
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if(sizes.length>0){
                     dialog.dismiss();
                  }
                  // Wait until the device name is known before asking the device for its version
                  new Thread(new Runnable() {
                     @Override
                     public void run() {
                        // Checks deviceName every 500 ms. Once it is non-empty, the thread posts
                        // one checkForUpdate2 call with the same need_update and leaves the loop,
                        // so the device query waits until a device has answered with its name. If
                        // no device ever answers, this thread keeps polling.
                        while(true) {
                           Log.i("", "no need download." + "deviceName=" + deviceName);
                           try {
                              Thread.sleep(500);
                              if(!deviceName.equals("")){
                                 runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       checkForUpdate2(need_update);
                                    }
                                 });

                              }
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
                           if(!deviceName.equals("")) {
                              break;
                           }
                        }
                     }
                  }).start();
               }
            });

         }
      }).start();
      return updated;
   }

   /**
    * Asks the device for its version. It sets the TCP thread's request flag and shows the update
    * progress only for a real update. It then stores the request as the pending resultByte with
    * position -2 and port 55552 and starts connectionThread. That thread tries HTTP first; only
    * when HTTP fails does udpconnection send these bytes, and the negative position ends the reply
    * chain after one answer.
    */
   public void checkForUpdate2(boolean need_update){
      tcpServerThread.setRequestUpdate(need_update);
      if(need_update) {
         showUpdateProgressBar();
      }
      // 0x52 request: length, command bytes, then the device name as a 0xa1 record
      byte[] temp=deviceName.getBytes();
      // Worked example of the packet: the name AB gives 9 bytes, 52 07 F4 01 00 A1 02 41 42. Byte
      // 1 counts the bytes after it, 5 plus the name length. Both lengths are cast to a byte, so a
      // name of more than 250 bytes makes byte 1 wrap.
      byte[] temp2=new byte[7+temp.length];
      temp2[0]=(byte)0x52;
      temp2[1]=(byte)(5+temp.length);
      temp2[2]=(byte)0xf4;
      temp2[3]=(byte)0x01;
      temp2[4]=(byte)0x00;
      temp2[5]=(byte)0xa1;
      temp2[6]=(byte)temp.length;
      for (int i=7;i<(temp.length+7);i++) {
         temp2[i] = temp[i-7];
      }
      Log.i("","checkForUpdate2"+".call 0x52");
      resultByte=temp2;
      position=-2;
      port=55552;
      new connectionThread().execute();
   }

   /**
    * Permission gate used before any download. The first call, with the counter at 0, only raises
    * the storage request and returns true without checking the grant. From the second call on, it
    * returns false while write access is missing, after showing a toast and asking again. Every
    * call that returns true adds one to noOfAskForUpdate.
    */
   public boolean havePermissionToUpdate() {
      if(noOfAskForUpdate>0) {
         int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
         Log.i("","before.permission");
         if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i("","not.permission");
            toast(getResources().getString(R.string.permission_is_not_granted));
            verifyStoragePermissions(this);
            return false;
         }
      }else{
         verifyStoragePermissions(this);
      }
      noOfAskForUpdate++;
      return true;
   }

   int noOfAskForUpdate = 0;

   /**
    * Offers the update. havePermissionToUpdate and this method each add one, so the counter is 2
    * after the first offer. The checkForUpdate(true) run from the dialog therefore checks the
    * grant for real and stops if it was refused.
    */
   public void askForUpdate(){
      Log.i("","askForUpdate.before.havePermissionToUpdate");
      if(!havePermissionToUpdate())
      {
         Log.i("","askForUpdate.havePermissionToUpdate");
         return;
      }
      noOfAskForUpdate++;
      MessageDialogWithTitleYesNo(
                  context,
                  getResources().getString(R.string.download_new_updates),
                  getResources().getString(R.string.Do_you_want_to_download),
                  new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  checkForUpdate(true);
               }
            },
                  false
      );
   }

   /**
    * Resets the refresh icon to its active image and returns true in every case.
    */
   public boolean checkConnection(){
      home_refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
      return true;
   }

   public void checkAndStartConnection(){
      if(checkConnection()) {
         new connectionThread().execute();
      }
   }

   /**
    * Wires the refresh button and the three package tabs. A refresh press dims the icon and posts
    * checkConnection from a helper thread, so the icon is restored on a later UI pass. It then
    * starts connectionThread with whatever request resultByte, position and port hold at that
    * moment.
    */
   public void setHomeClickListener(){
      home_refresh.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Log.i("","home_refresh.clicking");
            if(checkConnection()) {
               home_refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_off));
               new Thread(new Runnable() {
                  @Override
                  public void run() {
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           checkConnection();
                        }
                     });
                  }
               }).start();
               new connectionThread().execute();
            }else{
               home_refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_off));
            }
         }
      });
      // Scheduled tab: highlights itself, outlines the other two, and records the division for
      // resetMyPackageLayout and the pull-to-refresh. It lists activated_package for the current
      // device, and the empty text shows when that list has no items.
      Scheduled.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            History.setTextColor(Color.WHITE);
            Scheduled.setTextColor(getResources().getColor(R.color.title_bar));

            History.setBackground(getResources().getDrawable(  R.drawable.rounded_border));
            Scheduled.setBackgroundColor(Color.WHITE);
            Pending.setTextColor(Color.WHITE);
            Pending.setBackground(getResources().getDrawable(R.drawable.rounded_border));

            my_package_division = "Scheduled";
            MyPackageListView.setAdapter(new MyPackageAdapter(context,
                  "Scheduled",
                  AppManager.activated_package,
                  null,
                  AppManager.used_package,
                  deviceName
            ));
            if(AppManager.activated_package.size()==0){
               my_package_no_record_text.setVisibility(View.VISIBLE);
            }else{
               my_package_no_record_text.setVisibility(View.GONE);
            }
         }
      });
      // History tab: same styling swap as Scheduled, but the empty text follows used_package,
      // which is the list this tab shows.
      History.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            History.setTextColor(getResources().getColor(R.color.title_bar));
            Scheduled.setTextColor(Color.WHITE);

            History.setBackgroundColor(Color.WHITE);
            Scheduled.setBackground(getResources().getDrawable(  R.drawable.rounded_border));
            Pending.setTextColor(Color.WHITE);
            Pending.setBackground(getResources().getDrawable(R.drawable.rounded_border));


            my_package_division = "History";

            MyPackageListView.setAdapter(new MyPackageAdapter(context,
                  "History",
                  AppManager.activated_package,
                  null,
                  AppManager.used_package,
                  deviceName
            ));
            if(AppManager.used_package.size()==0){
               my_package_no_record_text.setVisibility(View.VISIBLE);
            }else{
               my_package_no_record_text.setVisibility(View.GONE);
            }
         }
      });
      // Pending shows the user's plans (getSubscriptionList.php on a pull); a row assigns its plan.
      Pending.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Pending.setTextColor(getResources().getColor(R.color.title_bar));
            Pending.setBackgroundColor(Color.WHITE);
            Scheduled.setTextColor(Color.WHITE);
            History.setTextColor(Color.WHITE);
            Scheduled.setBackground(getResources().getDrawable(R.drawable.rounded_border));
            History.setBackground(getResources().getDrawable(R.drawable.rounded_border));
            my_package_division = "Pending";
            resetMyPackageLayout();
         }
      });
   }
   /**
    * Which package tab is current. It stays empty until a tab is pressed, and both
    * resetMyPackageLayout and the pull-to-refresh do nothing while it is empty.
    */
   String my_package_division = "";
   TextView Pending;

   /**
    * Rebuilds the package list for the current tab from AppManager's cached lists without sending
    * any request. It runs after the subscription list arrives and when another activity finishes
    * with result 2000. Only the Pending adapter gets subscription_list; the other two pass null
    * for it.
    */
   public void resetMyPackageLayout(){
      Log.i("","MyPackageAdapter.resetMyPackageLayout");
      if(my_package_division.equals("Scheduled")){
         MyPackageListView.setAdapter(new MyPackageAdapter(context,
               "Scheduled",
               AppManager.activated_package,
               null,
               AppManager.used_package,
               deviceName
         ));
         if(AppManager.activated_package.size()==0){
            my_package_no_record_text.setVisibility(View.VISIBLE);
         }else{
            my_package_no_record_text.setVisibility(View.GONE);
         }
      }else if(my_package_division.equals("History")){


         MyPackageListView.setAdapter(new MyPackageAdapter(context,
               "History",
               AppManager.activated_package,
               null,
               AppManager.used_package,
               deviceName
         ));
         if(AppManager.used_package.size()==0){
            my_package_no_record_text.setVisibility(View.VISIBLE);
         }else{
            my_package_no_record_text.setVisibility(View.GONE);
         }
      }else if(my_package_division.equals("Pending")){
         Log.i("","MyPackageAdapter.Pending.AppManager.subscription_list.size()="+AppManager.subscription_list.size());
         MyPackageListView.setAdapter(new MyPackageAdapter(context,
               "Pending",
               AppManager.activated_package,
               AppManager.subscription_list,
               AppManager.used_package,
               deviceName
         ));
         if(AppManager.subscription_list.size()==0){
            my_package_no_record_text.setVisibility(View.VISIBLE);
         }else{
            my_package_no_record_text.setVisibility(View.GONE);
         }
      }
   }



   /**
    * Sends one UDP request to the device address and waits for one reply. A null buffer makes it
    * build, from the current deviceName, the same name request that checkForUpdate2 builds. It
    * binds a local socket to the same port number it sends to, sends, and blocks in receive. A
    * watchdog thread closes the socket after 15 seconds, so a silent device ends the receive with
    * an exception that is caught without logging. Replies are parsed on the UI thread and may
    * start the next step of the chain.
    */
   void udpconnection(final byte[] outbuf, final int position, final int port){
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               byte[] temp2 = outbuf;
               if (outbuf == null) {
                  Log.v("","udp connect device name:"+deviceName);
                  byte[] temp=deviceName.getBytes();
                  temp2=new byte[7+temp.length];
                  temp2[0]=(byte)0x52;
                  temp2[1]=(byte)(5+temp.length);
                  temp2[2]=(byte)0xf4;
                  temp2[3]=(byte)0x01;
                  temp2[4]=(byte)0x00;
                  temp2[5]=(byte)0xa1;
                  temp2[6]=(byte)temp.length;
                  for (int i=7;i<(temp.length+7);i++) {
                     temp2[i] = temp[i-7];
                  }
                  Log.i("","checkForUpdate2"+".call 0x52");
               }
               // If the device address cannot be resolved, the whole exchange is skipped and only
               // a log line is written.
               InetAddress serverAddr = InetAddress.getByName(AppManager.getDeviceIp());
               DatagramPacket dp;
               dp = new DatagramPacket(temp2, temp2.length, serverAddr, port);
               DatagramSocket s;
               try {
                  // Binding throws if the port is already in use, for example while an earlier
                  // exchange on the same port is still waiting. That case is logged and nothing is
                  // sent.
                  s = new DatagramSocket(port);
                  try {
                     s.send(dp);

                     // Replies longer than 256 bytes are cut off. The whole buffer, not just the
                     // received length, goes to getUdpData. After a short reply the remaining
                     // bytes are zeros, which the parser reads as tag 0 with length 0 and steps
                     // over two at a time.
                     byte[] message = new byte[256];
                     final DatagramPacket p = new DatagramPacket(message, message.length);
                     // Closing the socket after 15 seconds ends a receive that gets no answer
                     new Thread(new Runnable() {
                        @Override
                        public void run() {
                           try {
                              Thread.sleep(15000);
                              if (s != null) {
                                 s.close();
                              }
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
                        }
                     }).start();
                     // Blocks until a reply arrives or the watchdog closes the socket.
                     s.receive(p);
                     Log.i("","udp.receieve.position="+position);
                     // Parsing and the status redraw run on the UI thread; the chain below carries
                     // on from this worker thread without waiting for them.
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           getUdpData(p.getData());
                           setHomeVariableData();
                        }
                     });
                     s.close();

                     // The chain by step. Step 0 sends an empty datagram to port 55551 as step 1.
                     // A step 1 reply refreshes the device list and fires the data usage and
                     // package detail requests, then moves on to step 2. Step 2 leads to 3, and 3
                     // to 4, where the chain stops. Steps below 0, used by the update and link-up
                     // requests, stop after one reply. A missed reply at any step ends the chain.
                     if(position==0){
                        udpconnection(new byte[]{},1,55551);
                     }else if(position==1){
                        runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              refreshMyDeviceLayout();
                              requestDoCheckDataUsage();
                              requestDoGetUserPackageDetail();
                           }
                        });
                        udpconnection(new byte[]{},2,55551);
                     }else if(position==2){
                        udpconnection(new byte[]{},3,55551);
                     }else if(position==3){
                        udpconnection(new byte[]{},4,55551);
                     }
                  } catch (Exception e) {
                  }
               } catch (SocketException e) {
                  Log.i("","position="+position+",click4="+e);
               }

            } catch (UnknownHostException e1) {
               Log.i("","click7");
            }

         }
      }).start();
   }







   /**
    * Builds the package page: a no-records text and a pull-to-refresh list covering the same area
    * under the tabs, plus three outlined tabs.
    */
   private void setMyPackageLayout(){
      my_package_no_record_text = AppManager.setTextView(
            context,
            0,
            8.0,
            100,
            90,
            20,
            Gravity.CENTER
            ,  my_package_rl
      );
      my_package_no_record_text.setText(R.string.No_records_found);
      MyPackageListView = AppManager.setPullToRefreshListView(
            context,
            0,
            8,
            100,
            90,
            my_package_rl
      );
      // Each tab is 25 wide, with History at 45. Scheduled starts at 20 plus 200.1 divided by the
      // screen width, and Pending at 70 minus the same amount, so the outer tabs mirror each other
      // about History. Example: on a 1080-pixel screen the offset is about 0.185, so Scheduled
      // starts at 20.185 and Pending at 69.815.
      Scheduled = AppManager.setTextView(
            context,
            200.1/AppManager.screenSize.getScreenSizeX()+20.0,
            1,
            25,
            7,
            16,
            Gravity.CENTER
            ,  my_package_rl
      );
      History = AppManager.setTextView(
            context,
            45.0,
            1,
            25,
            7,
            16,
            Gravity.CENTER
            ,  my_package_rl
      );
      Scheduled.setBackground(getResources().getDrawable(  R.drawable.rounded_border));
      History.setBackground(getResources().getDrawable(  R.drawable.rounded_border));
      Pending = AppManager.setTextView(context, 70.0-200.1/AppManager.screenSize.getScreenSizeX(), 1, 25, 7, 16, Gravity.CENTER, my_package_rl);
      Pending.setBackground(getResources().getDrawable(R.drawable.rounded_border));
      Scheduled.setText(R.string.Scheduled);
      History.setText(R.string.History);
      Pending.setText(R.string.Pending);

      // Pull-to-refresh needs a known device; with no deviceName it shows a toast and ends the
      // refresh at once. Scheduled and History both fetch package detail for the device again, and
      // that callback ends the refresh. Pending fetches the subscription list again through
      // requestGeneralAPI with no parameters, and onGeneralAPICallBack ends that refresh.
      MyPackageListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
         @Override
         public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if(deviceName.equals("")){
               toast(getResources().getString(R.string.Please_connect_to_a_device));
               MyPackageListView.onRefreshComplete();
            }else {
               if(my_package_division.equals("Scheduled")){
                  requestDoGetUserPackageDetail();
               }else if(my_package_division.equals("Pending")){
                  requestGeneralAPI(context, new ArrayList<>(), "getSubscriptionList.php");
               }else if(my_package_division.equals("History")){
                  requestDoGetUserPackageDetail();
               }
            }
         }
      });
   }




   /**
    * Builds the registration form in code: a scroll view holding a vertical column of label and
    * input rows, each 8% of the screen height. The contact row is split into a prefix 25% of the
    * screen width wide and a number field 65% wide.
    */
   private void setRegisterLayout(){

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT );


   ScrollView layout = new ScrollView( context);
   register_rl.addView(layout);
   layout.setLayoutParams( params );
      LinearLayout mLinearLayout = new LinearLayout( context);

      FrameLayout.LayoutParams layoutParams_LinearLayout= new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT );
      layout.addView(mLinearLayout);
      mLinearLayout.setLayoutParams(layoutParams_LinearLayout);
      mLinearLayout.setOrientation(LinearLayout.VERTICAL);


      LinearLayout.LayoutParams layoutParams_height= new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,(int)(AppManager.screenSize.getScreenSizeY()*0.08));
      LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
            (int)(AppManager.screenSize.getScreenSizeX()*0.25),
            (int)(AppManager.screenSize.getScreenSizeY()*0.08));
      LinearLayout.LayoutParams layoutParams2= new LinearLayout.LayoutParams(
            (int)(AppManager.screenSize.getScreenSizeX()*0.65),
            (int)(AppManager.screenSize.getScreenSizeY()*0.08));

      // These margins are set on the params object after it has already been given to the column.
      // It is the same object, so the margins apply when the column is first laid out.
      layoutParams_LinearLayout.setMargins((int)(AppManager.screenSize.getScreenSizeX()*0.05),0,(int)(AppManager.screenSize.getScreenSizeX()*0.05),0);

      register_display_name_text = new TextView(context);
      mLinearLayout.addView(register_display_name_text);
      register_display_name_text.setLayoutParams(layoutParams_height);
      register_display_name_text.setText(R.string.Display_Name_star);
      register_display_name_text.setTextColor(Color.BLACK);
      register_display_name_text.setTextSize(AppManager.textSize(25));

      register_display_name_edt = new EditText( context );
      mLinearLayout.addView(register_display_name_edt);
      register_display_name_edt.setLayoutParams(layoutParams_height);
      register_display_name_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
      register_display_name_edt.setTextSize(AppManager.textSize(25));

      register_email_text = new TextView(context);
      mLinearLayout.addView(register_email_text);
      register_email_text.setLayoutParams(layoutParams_height);
      register_email_text.setText(R.string.Email_star);
      register_email_text.setTextColor(Color.BLACK);
      register_email_text.setTextSize(AppManager.textSize(25));

      register_email_edt = new EditText( context );
      mLinearLayout.addView(register_email_edt);
      register_email_edt.setLayoutParams(layoutParams_height);
      register_email_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
      register_email_edt.setTextSize(AppManager.textSize(25));
      register_email_edt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

      register_contact_text = new TextView(context);
      mLinearLayout.addView(register_contact_text);
      register_contact_text.setLayoutParams(layoutParams_height);
      register_contact_text.setText(R.string.Contact);
      register_contact_text.setTextColor(Color.BLACK);
      register_contact_text.setTextSize(AppManager.textSize(25));

      LinearLayout contact_Layout = new LinearLayout(context);
      mLinearLayout.addView(contact_Layout);

      register_contact_prefix_text= new TextView(context);
      contact_Layout.addView(register_contact_prefix_text);
      register_contact_prefix_text.setLayoutParams(layoutParams);
      // Dial prefix taken from the phone's country. When the lookup yields nothing the text would
      // be a lone plus sign, so +1 is used instead.
      register_contact_prefix_text.setText("+"+AppManager.GetCountryZipCode(context));
      if(register_contact_prefix_text.getText().toString().equals("+")){
         register_contact_prefix_text.setText("+1");
      }
      register_contact_prefix_text.setTextColor(Color.WHITE);
      register_contact_prefix_text.setTextSize(AppManager.textSize(25));
      // Each R.array.CountryCodes entry is split on a comma into a dial code and a region code for
      // Locale. Example: an entry 44,GB is shown as (+44)United Kingdom. On selection the closing
      // bracket becomes a comma, giving (+44,United Kingdom, and its first part without the
      // opening bracket is +44.
      register_contact_prefix_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ArrayList<String> arraylist =new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));
            for(int x=0;x<arraylist.size();x++){
               String[] temp_split=arraylist.get(x).split(",");
               Locale l = new Locale("",temp_split[1]);
               arraylist.set(x,"(+"+temp_split[0]+")"+l.getDisplayCountry());
            }
            MessageDialogListView(
                  getResources().getString(R.string.Please_Select),
                  new AdapterView.OnItemClickListener(){
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        dialog.dismiss();
                        // The list copy is changed in place. It is rebuilt from resources every
                        // time the dialog opens, so the change does not carry over.
                        arraylist.set(position,arraylist.get(position).replace(")",","));
                        register_contact_prefix_text.setText(arraylist.get(position).split(",")[0].substring(1));
                     }
                  },
                  arraylist
            );
         }
      });

      register_contact_edt = new EditText( context );
      contact_Layout.addView(register_contact_edt);
      register_contact_edt.setLayoutParams(layoutParams2);
      register_contact_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
      register_contact_edt.setTextSize(AppManager.textSize(25));
      register_contact_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE);

      register_home_country_text = new TextView(context);
      mLinearLayout.addView(register_home_country_text);
      register_home_country_text.setLayoutParams(layoutParams_height);
      register_home_country_text.setText(R.string.Home_Country_star);
      register_home_country_text.setTextColor(Color.BLACK);
      register_home_country_text.setTextSize(AppManager.textSize(25));

      register_home_country_choose_text = new TextView(context);
      mLinearLayout.addView(register_home_country_choose_text);
      register_home_country_choose_text.setLayoutParams(layoutParams_height);
      register_home_country_choose_text.setText(R.string.Choose_star);
      register_home_country_choose_text.setTextColor(Color.WHITE);
      register_home_country_choose_text.setTextSize(AppManager.textSize(25));
      register_home_country_choose_text.setGravity(Gravity.CENTER);
      // The home country picker lists only display names, in resource order, and keeps the chosen
      // index. The submit button reads the same resource array at that index to get the region
      // code, so both depend on the same array order.
      register_home_country_choose_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ArrayList<String> arraylist =new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));
            for(int x=0;x<arraylist.size();x++){
               String[] temp_split=arraylist.get(x).split(",");
               Locale l = new Locale("",temp_split[1]);
               arraylist.set(x,(l.getDisplayCountry()));
            }
            MessageDialogListView(
                  getResources().getString(R.string.Please_Select),
                  new AdapterView.OnItemClickListener(){
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        register_home_country_choose_text.setText(arraylist.get(position));
                        country_position = position;
                     }
                  },
                  arraylist
            );
         }
      });

      register_password_text = new TextView(context);
      mLinearLayout.addView(register_password_text);
      register_password_text.setLayoutParams(layoutParams_height);
      register_password_text.setText(R.string.Password_star);
      register_password_text.setTextColor(Color.BLACK);
      register_password_text.setTextSize(AppManager.textSize(25));

      register_password_edt = new EditText( context );
      mLinearLayout.addView(register_password_edt);
      register_password_edt.setLayoutParams(layoutParams_height);
      register_password_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
      register_password_edt.setTextSize(AppManager.textSize(25));
      register_password_edt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

      register_retype_text = new TextView(context);
      mLinearLayout.addView(register_retype_text);
      register_retype_text.setLayoutParams(layoutParams_height);
      register_retype_text.setText(R.string.Re_H_type_star);
      register_retype_text.setTextColor(Color.BLACK);
      register_retype_text.setTextSize(AppManager.textSize(25));

      register_retype_edt = new EditText( context );
      mLinearLayout.addView(register_retype_edt);
      register_retype_edt.setLayoutParams(layoutParams_height);
      register_retype_edt.setBackground(getResources().getDrawable(R.drawable.cornered_black_border));
      register_retype_edt.setTextSize(AppManager.textSize(25));
      register_retype_edt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);



      TextView temp = new TextView(context);
      mLinearLayout.addView(temp);
      temp.setLayoutParams(layoutParams_height);
      temp.setTextSize(AppManager.textSize(25));

      register_submit = new TextView(context);
      mLinearLayout.addView(register_submit);
      register_submit.setLayoutParams(layoutParams_height);
      register_submit.setText(R.string.Submit);
      register_submit.setTextColor(Color.WHITE);
      register_submit.setGravity(Gravity.CENTER);
      register_submit.setTextSize(AppManager.textSize(25));
      register_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
      // Submit requires the display name, email, both passwords and a country; the contact number
      // is optional. The checks run in order: passwords equal, then email format, then the request
      // is sent. The prefix text loses its first character, the plus sign, so +44 is sent as 44.
      // The region sent is the second field of the chosen country entry.
      register_submit.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(!(register_display_name_edt.getText().toString().equals(""))
                  &&!(register_email_edt.getText().toString().equals(""))
                  &&!(register_password_edt.getText().toString().equals(""))
                  &&!(register_retype_edt.getText().toString().equals(""))
                      && country_position!=-1){
               if(!(register_password_edt.getText().toString().equals(register_retype_edt.getText().toString()))){
                  toast(getResources().getString(R.string.Passwords_do_not_match));
               }else if(!AppManager.checkEmail(register_email_edt.getText().toString())){
                  Toast.makeText(context,getResources().getString(R.string.Please_fill_in_correct),Toast.LENGTH_LONG).show();
               }else{
                  ArrayList<String> arraylist =new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes)));
                  String[] temp_split=arraylist.get(country_position).split(",");
                  showProgressBar();
                  requestMemberRegistration(
                        register_display_name_edt.getText().toString(),
                        temp_split[1],
                        register_contact_prefix_text.getText().toString().substring(1),
                        register_contact_edt.getText().toString(),
                        register_password_edt.getText().toString(),
                        register_email_edt.getText().toString()
                  );
               }
            }else{
               toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
            }
         }
      });
      temp = new TextView(context);
      mLinearLayout.addView(temp);
      temp.setLayoutParams(layoutParams_height);
      temp.setTextSize(AppManager.textSize(25));

      register_rl.setBackgroundColor(0xffd2d6d8);
   }



   /**
    * Pattern shared by the request methods. They build name-value pairs from AppManager.user,
    * create the API object, set this activity as its callback and error listeners, and post
    * makeRequest to a Handler on the current looper, so it runs after the current call returns.
    * Any exception while adding the user fields is caught, and the request goes out with the pairs
    * added so far.
    */
   private void requestGetNewsList(){
      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      try {
         nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
         nameValuePairs.add(new BasicNameValuePair("lang", AppManager.user.lang));
         nameValuePairs.add(new BasicNameValuePair("region", AppManager.user.region));
      }catch (Exception e){

      }
      final GetNewsList getNewsList = new GetNewsList(this, nameValuePairs);
      getNewsList.setGetNewsListCallBack(this);
      getNewsList.setOnHttpErrorListener(this);
      getNewsList.setOnNetworkFailListener(this);

      new Handler().post(new Runnable() {
         @Override
         public void run() {
            HttpRequests.Requests.makeRequest(getNewsList);
         }
      });
   }



   /**
    * Same pattern. The answer rebuilds the device list in onDoGetDeviceListCallBack, which also
    * ends the pull-to-refresh.
    */
   private void requestDoGetDeviceList(){

      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      try {
         nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
         nameValuePairs.add(new BasicNameValuePair("region", AppManager.user.region));
         nameValuePairs.add(new BasicNameValuePair("lang", AppManager.user.lang));
      }catch (Exception e){

      }
      final DoGetDeviceList doGetDeviceList = new DoGetDeviceList(context, nameValuePairs);
      doGetDeviceList.setDoGetDeviceListCallBack(this);
      doGetDeviceList.setOnHttpErrorListener(this);
      doGetDeviceList.setOnNetworkFailListener(this);

      new Handler().post(new Runnable() {
         @Override
         public void run() {
            HttpRequests.Requests.makeRequest(doGetDeviceList);
         }
      });
   }

   /**
    * Sends the sign-up fields. Unlike the news and device list requests, only the HTTP error
    * listener is set here, not a network-fail listener.
    */
   private void requestMemberRegistration(
         String name,
         String region,
         String countryCode,
   String mobile,
   String password,
   String email
   ){
      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      try {
         nameValuePairs.add(new BasicNameValuePair("region", region));
         nameValuePairs.add(new BasicNameValuePair("name", name));
         nameValuePairs.add(new BasicNameValuePair("countryCode", countryCode));
         nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
         nameValuePairs.add(new BasicNameValuePair("password", password));
         nameValuePairs.add(new BasicNameValuePair("email", email));
      }catch (Exception e){

      }
      final MemberRegistration memberRegistration = new MemberRegistration(context, nameValuePairs);
      memberRegistration.setMemberRegistrationCallBack(this);
      memberRegistration.setOnHttpErrorListener(this);
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            Log.i("","requestAppChecking3");
            HttpRequests.Requests.makeRequest(memberRegistration);
         }
      });
   }
   private void setContactUsLayout(){
      loadContactLayout();
   }

   /**
    * Inflates the contact page straight into contact_us_rl, since that view is passed as the
    * parent. The phone row opens the dialer and the chat row opens a web link with ACTION_VIEW.
    * With a parent given, the returned root is contact_us_rl itself.
    */
   public View loadContactLayout() {
      View myView = LayoutInflater.from(this).inflate(R.layout.page_contact_us, contact_us_rl);
      TextView phone = (TextView) myView.findViewById(R.id.tv_phone);
      TextView whatsapp = (TextView) myView.findViewById(R.id.tv_whatsapp);
      phone.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(""));
            startActivity(intent);
         }
      });
      whatsapp.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=15550100000"));
            startActivity(openUrl);
         }
      });
      return myView;
   }
   /**
    * Every return to this screen presses the refresh button, so device status is read again
    * through connectionThread using the pending request fields.
    */
   @Override
   public void onResume() {
      super.onResume();
      home_refresh.performClick();
   }
   @Override
   public void onDestroy(){
      super.onDestroy();
   }

   /**
    * Used by the UDP chain after step 1 to rebuild the device adapter with the current deviceName.
    * It can only hide the no-device text, never show it; setMyDeviceAdapter handles both cases.
    */
   private void refreshMyDeviceLayout(){
      MyDeviceAdapter = new MyDeviceAdapter(
            context,
            AppManager.device_list,
            deviceName
      );
      MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
      MyDeviceListView.setAdapter(MyDeviceAdapter);
      if(AppManager.device_list.size()!=0||AppManager.getIP(context).contains("")){
         MyDeviceNoDeviceText.setVisibility(View.GONE);
      }
   }
   /**
    * Builds the top-up page: a serial number field with a search button, an Or label and a scan
    * button. The purchase history button passes AppManager.purchase_record to
    * PurchaseRecordActivity through AppManager.POAO, under a key made from the current time in
    * milliseconds; the intent carries only that key.
    */
   private void setSubscriptionLayout(){

      subscription_rl.setBackgroundColor(0xffd2d6d8);
      history_rl.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            String temp = System.currentTimeMillis()+"";
            AppManager.POAO.add(new PassOverActivityObject(
                  temp,
                  AppManager.purchase_record
            ));
            Intent intent = new Intent(context,PurchaseRecordActivity.class);
            intent.putExtra("id",temp);
            startActivity(intent);
         }
      });

      TextView activate_a_device = AppManager.setTextView(
            context,
            9,
            4,
            82,
            15,
            18,
            Gravity.CENTER
            ,  subscription_rl
      );
      activate_a_device.setText(R.string.To_top_up);
      TextView subscription_input_your_device_sn_text = AppManager.setTextView(
            context,
            9,
            24,
            82,
            4,
            18,
            Gravity.CENTER
            ,  subscription_rl
      );
      subscription_input_your_device_sn_text.setText(R.string.Input_Your_Device_SN);

      subscription_input_your_device_sn_edt = AppManager.setEditText(
            context,
            9,
            30,
            72,
            5,
            18,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,InputType.TYPE_CLASS_TEXT
            ,  subscription_rl
      );
      subscription_input_your_device_sn_edt.setBackgroundResource(R.drawable.cornered_black_border);
      subscription_input_your_device_sn_imv = AppManager.setImageView(
            context,
            9+73,
            30,
            9,
            5,ImageView.ScaleType.FIT_CENTER
            ,  subscription_rl
      );
      subscription_input_your_device_sn_imv.setImageResource(R.drawable.btn_search_sn);
      TextView space = AppManager.setTextView(
            context,
            9,
            38,
            82,
            5,
            24,
            Gravity.CENTER
            ,subscription_rl
      );
      space.setTypeface(null, Typeface.BOLD);
      space.setText(R.string.Or);
      TextView subscription_scan_sn_text = AppManager.setTextView(
            context,
            9,
            46,
            82,
            5,
            18,
            Gravity.CENTER
            ,  subscription_rl
      );
      subscription_scan_sn_text.setText(R.string.Scan_your_QR_code);
      ImageView subscription_scan_sn_btn = AppManager.setImageView(
            context,
            9,
            54,
            82,
            16,ImageView.ScaleType.FIT_CENTER
            ,  subscription_rl
      );
      subscription_scan_sn_btn.setImageResource(R.drawable.btn_scan_sn);
      Log.i("Lang",Locale.getDefault().toString());
      // Search opens the store page in a browser, with the typed serial and the default locale as
      // query values, and does nothing while the field is empty. showSubscriptionLayout and a
      // subscription scan result press this button from code.
      subscription_input_your_device_sn_imv.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(subscription_input_your_device_sn_edt.getText().toString().equals("")){
               return;
            }
            Intent intent = new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("https://buy.store.example/app/view?devsn="+subscription_input_your_device_sn_edt.getText().toString()+"&lang="+Locale.getDefault().toString())
            );
            startActivity(intent);

         }
      });


      // Scanning needs the camera. Without the grant, the app asks for it and
      // onRequestPermissionsResult opens the scanner; with the grant, the scanner opens directly
      // and is told which code to return.
      subscription_scan_sn_btn.setOnClickListener(new OnClickListener() {
     @Override
     public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(context,
              Manifest.permission.CAMERA)
              != PackageManager.PERMISSION_GRANTED) {
           // The scanner is opened from onRequestPermissionsResult
           ActivityCompat.requestPermissions((Activity) context,
                 new String[]{Manifest.permission.CAMERA},
                 subscription_scanner_code);
        } else {

           // Permission has already been granted
           Intent intent = new Intent(context,CameraActivity.class);
           intent.putExtra("scanner_code",subscription_scanner_code);
           startActivityForResult(intent, subscription_scanner_code);
        }
     }
  });
   }

   /**
    * Opens CameraActivity only for the two scanner codes, and only when the first result is a
    * grant. The request code goes both into the scanner_code extra and into the activity request,
    * so the scanner can return it as its result code.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode,
         String permissions[], int[] grantResults) {
      if((requestCode==subscription_scanner_code||requestCode==my_device_scanner_code)
            && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Intent intent = new Intent(context,CameraActivity.class);
               intent.putExtra("scanner_code",requestCode);
               startActivityForResult(intent, requestCode);
            }
         });
      }
   }
   /**
    * Dispatches on the result code rather than the request code, except for request code 1000.
    * Result 1000 for that request sends the user to the login page, and result 2000 rebuilds the
    * package list. A result equal to a scanner code reads the code extra. A subscription scan
    * fills the serial field and presses search; a device scan asks doCheckDeviceSN.php, whose
    * answer is handled in onGeneralAPICallBack.
    */
   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
      Log.i("","onActivityResult.resultCode="+resultCode);
      super.onActivityResult(requestCode, resultCode, data);
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if(requestCode==1000) {
               if(resultCode==1000){
                  hideAllLayout();
                  showLoginLayout();
                  closesidemenu();
                  toast(getResources().getString(R.string.Please_login_first));
               }
            }else{
               if(resultCode==2000){
                  resetMyPackageLayout();
               }else if(resultCode==subscription_scanner_code){
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        String code = data.getExtras().getString("code");
                        subscription_input_your_device_sn_edt.setText(code);
                        subscription_input_your_device_sn_imv.performClick();
                     }
                  });
               }
               else if(resultCode==my_device_scanner_code){
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        final String code = data.getExtras().getString("code");
                        runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              Log.i("","my_device_scanner_code.code="+code);
                              showProgressBar();
                              ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
                              nameValuePairs.add(new BasicNameValuePair("device_sn", code));
                              requestGeneralAPI(context,nameValuePairs,"doCheckDeviceSN.php");
                           }
                        });
                     }
                  });
               }
            }
         }
      });
   }
   /**
    * News page: a no-news text under a pull-to-refresh list, with NewsAdapter sharing
    * AppManager.news_list. A pull calls requestGetNewsList, and onGetNewsListCallBack updates the
    * same adapter and the empty text.
    */
   private void setNewsLayout(){

      NewsNoNewsText = AppManager.setTextView(
            context,
            0,
            0,
            100,
            92,
            20,
            Gravity.CENTER
            ,  news_rl
      );
      NewsNoNewsText.setText(R.string.No_news_found);
      NewsListView = AppManager.setPullToRefreshListView(
            context,
            0,
            0,
            100,
            92,
            news_rl
      );

      NewsAdapter = new NewsAdapter(context,
            AppManager.news_list);
      NewsAdapter.setNewsAdapterCallBack(this);
      NewsListView.setAdapter(NewsAdapter);

      if(AppManager.news_list.size()==0){
         NewsNoNewsText.setVisibility(View.VISIBLE);
      }else{
         NewsNoNewsText.setVisibility(View.GONE);
      }
      NewsListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
         @Override
         public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            requestGetNewsList();
         }
      });
   }
   /**
    * Rebuilds the device adapter with the current deviceName and sets the pull-to-refresh listener
    * again. It is called whenever a device name arrives, from getData and getUdpData, so the
    * adapter always gets the newest name.
    */
   private void setMyDeviceAdapter(){
      MyDeviceAdapter = new MyDeviceAdapter(
            context,
            AppManager.device_list,
            deviceName
      );
      MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
      MyDeviceListView.setAdapter(MyDeviceAdapter);

      if(AppManager.device_list.size()==0&&AppManager.getIP(context).contains("")){
         MyDeviceNoDeviceText.setVisibility(View.VISIBLE);
      }else{
         MyDeviceNoDeviceText.setVisibility(View.GONE);
      }
      MyDeviceListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
         @Override
         public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            requestDoGetDeviceList();
         }

      });
   }
   /**
    * Builds the device page and a plus button placed in BaseLayout at the top right. The button
    * stays hidden until showMyDeviceLayout shows it, and hideAllLayout hides it again. It opens a
    * dialog with a serial field and three text buttons: Add checks the typed serial with
    * doCheckDeviceSN.php, Scan opens the camera scanner, and Cancel closes the dialog.
    */
   public void setMyDeviceLayout(){
      MyDeviceNoDeviceText = AppManager.setTextView(
            context,
            0,
            0,
            100,
            91,
            20,
            Gravity.CENTER
            ,  my_device_rl
      );
      MyDeviceNoDeviceText.setText(R.string.No_devices_found);
      MyDeviceNoDeviceText.setVisibility(View.GONE);

      MyDeviceListView = AppManager.setPullToRefreshListView(
            context,
            0,
            0,
            100,
            91,
            my_device_rl
      );
      my_device_plus_rl = AppManager.setRelativeLayout(
            context,
            100-15,
            1,
            100*0.15,
            7,
            BaseLayout
      );
      my_device_plus = AppManager.setImageView(
            context,
            1,
            0.5,
            9,
            5,
            ImageView.ScaleType.FIT_CENTER
            ,  my_device_plus_rl
      );
      my_device_plus.setImageResource(R.drawable.btn_plus);
      my_device_plus_rl.setVisibility(View.GONE);

      my_device_plus_rl.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            final EditText temp = new EditText(context);
            ArrayList<TextView> temp2=new ArrayList<TextView>();
            TextView Add_Device = new TextView(context);
            TextView Scan_your_QR_code = new TextView(context);
            TextView Cancel = new TextView(context);
            temp2.add(Add_Device);
            temp2.add(Scan_your_QR_code);
            temp2.add(Cancel);
            temp.setHint(R.string.Device_SN);
            Add_Device.setText(R.string.Add_Device);
            Scan_your_QR_code.setText(R.string.Scan_your_QR_code);
            Cancel.setText(R.string.Cancel);
            Add_Device.setGravity(Gravity.CENTER);
            Scan_your_QR_code.setGravity(Gravity.CENTER);
            Cancel.setGravity(Gravity.CENTER);
            Add_Device.setTextSize(AppManager.textSize(25));
            Scan_your_QR_code.setTextSize(AppManager.textSize(25));
            Cancel.setTextSize(AppManager.textSize(25));
            Add_Device.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(temp.getText().toString().equals("")){
               toast(getResources().getString(R.string.please_fill_in_necessary_information));
               return;
            }
            dialog.dismiss();
            showProgressBar();
            ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("device_sn", temp.getText().toString()));
            requestGeneralAPI(context,nameValuePairs,"doCheckDeviceSN.php");
         }
      });
            Cancel.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
            Scan_your_QR_code.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.dismiss();
            if (ContextCompat.checkSelfPermission(context,
                  Manifest.permission.CAMERA)
                  != PackageManager.PERMISSION_GRANTED) {
               // The scanner is opened from onRequestPermissionsResult
               ActivityCompat.requestPermissions((Activity) context,
                     new String[]{Manifest.permission.CAMERA},
                     my_device_scanner_code);
            } else {

               // Permission has already been granted
               Intent intent = new Intent(context,CameraActivity.class);
               intent.putExtra("scanner_code",my_device_scanner_code);
               startActivityForResult(intent, my_device_scanner_code);
            }
         }
      });
            // The dialog is stored in the shared dialog field after the buttons are wired. Their
            // listeners read that field when clicked, so they dismiss this dialog as long as
            // nothing has replaced the field in the meantime.
            dialog = MessageDialogWithEditTextTextViewList(
                  getResources().getString(R.string.Please_enter_your_Device_SN_c),
                  temp,
                  temp2
            );
         }
      });
      setMyDeviceAdapter();
   }


   /**
    * Builds the add-device form: serial label, device name, SSID and Wi-Fi password fields, an add
    * button and a red remove button. Their click actions are set each time showAddDeviceLayout
    * opens the page. Users without a user_info_id see Next on the add button, because for them it
    * leads to registration first.
    */
   private void setAddDeviceLayout(){
      add_device_rl.setBackgroundColor(0xffd2d6d8);

      add_device_sn_text = AppManager.setTextView(
            context,
            5,
            2,
            90,
            8,
            25,
            Gravity.LEFT
            ,  add_device_rl
      );
      add_device_sn_text.setText("");
      add_device_sn_text.setTextColor(Color.BLACK);
      add_device_device_name_text = AppManager.setTextView(
            context,
            5,
            10,
            90,
            8,
            25,
            Gravity.LEFT
            ,  add_device_rl
      );
      add_device_device_name_text.setText(getResources().getString(R.string.Device_Name));
      add_device_device_name_text.setTextColor(Color.BLACK);
      add_device_device_name_edt = AppManager.setEditText(
            context,
            5,
            18,
            90,
            8,
            25,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,InputType.TYPE_CLASS_TEXT
            ,  add_device_rl
      );
      add_device_device_name_edt.setBackgroundResource(R.drawable.cornered_black_border);
      add_device_SSID_text = AppManager.setTextView(
            context,
            5,
            26,
            90,
            8,
            25,
            Gravity.LEFT
            ,  add_device_rl
      );
      add_device_SSID_text.setText("SSID");
      add_device_SSID_text.setTextColor(Color.BLACK);
      add_device_SSID_edt = AppManager.setEditText(
            context,
            5,
            34,
            90,
            8,
            25,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,InputType.TYPE_CLASS_TEXT
            ,  add_device_rl
      );
      add_device_SSID_edt.setBackgroundResource(R.drawable.cornered_black_border);
      add_device_WIFI_Password_text = AppManager.setTextView(
            context,
            5,
            42,
            90,
            8,
            25,
            Gravity.LEFT
            ,  add_device_rl
      );
      add_device_WIFI_Password_text.setText(getResources().getString(R.string.WIFI_Password));
      add_device_WIFI_Password_text.setTextColor(Color.BLACK);
      add_device_WIFI_Password_edt = AppManager.setEditText(
            context,
            5,
            50,
            90,
            8,
            25,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,InputType.TYPE_CLASS_TEXT
            ,  add_device_rl
      );
      add_device_WIFI_Password_edt.setBackgroundResource(R.drawable.cornered_black_border);
      add_device_Add_Device_text = AppManager.setTextView(
            context,
            5,
            62,
            90,
            8,
            25,Gravity.CENTER
            ,  add_device_rl
      );
      if(AppManager.user.user_info_id.equals("")){
         add_device_Add_Device_text.setText(getResources().getString(R.string.Next));
      }else{
         add_device_Add_Device_text.setText(getResources().getString(R.string.Add_Device));
      }
      add_device_Add_Device_text.setTextColor(Color.WHITE);
      add_device_Add_Device_text.setBackgroundColor(getResources().getColor(R.color.title_bar));
      add_device_romove_Device_text = AppManager.setTextView(
            context,
            5,
            70,
            90,
            8,
            25,Gravity.CENTER
            ,  add_device_rl
      );
      add_device_romove_Device_text.setTextColor(Color.WHITE);
      add_device_romove_Device_text.setBackgroundColor(Color.RED);
      add_device_romove_Device_text.setText(R.string.Remove_Device);
   }

   /**
    * Settings rows are 9 tall and start every 9.1, at 6.3, 15.4 and 24.5. Each arrow icon is 5.4
    * tall and sits 1.8 below its row's top, at 8.1, 17.2 and 26.3, so it is centred in the row.
    * Profile opens Register with from set to Profile.
    */
   private void setSettingLayout(){
      setting_rl.setBackgroundColor(0xffdddddd);
      SettingProfileText = AppManager.setTextView(
            context,
            0,
            6.3,
            100,
            9,
            18,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,  setting_rl
      );
      SettingChangePasswordText = AppManager.setTextView(
            context,
            0,
            15.4,
            100,
            9,
            18,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,  setting_rl
      );

      SettingLogoutText = AppManager.setTextView(
            context,
            0,
            24.5,
            100,
            9,
            18,
            Gravity.CENTER_VERTICAL|Gravity.LEFT
            ,  setting_rl
      );


      ImageView settings_arrow = AppManager.setImageView(
            context,
            88,
            8.1,
            7.6,
            5.4,
            ImageView.ScaleType.FIT_CENTER
            ,  setting_rl
      );
      ImageView settings_arrow2 = AppManager.setImageView(
            context,
            88,
            17.2,
            7.6,
            5.4,
            ImageView.ScaleType.FIT_CENTER
            ,  setting_rl
      );
      ImageView settings_arrow3 = AppManager.setImageView(
            context,
            88,
            26.3,
            7.6,
            5.4,
            ImageView.ScaleType.FIT_CENTER
            ,  setting_rl
      );
      settings_arrow.setImageResource(R.drawable.arrow);
      settings_arrow2.setImageResource(R.drawable.arrow);
      settings_arrow3.setImageResource(R.drawable.arrow);
      SettingLogoutText.setTextColor(Color.BLACK);
      SettingProfileText.setTextColor(Color.BLACK);
      SettingChangePasswordText.setTextColor(Color.BLACK);

      SettingLogoutText.setBackgroundColor(Color.WHITE);
      SettingProfileText.setBackgroundColor(Color.WHITE);
      SettingChangePasswordText.setBackgroundColor(Color.WHITE);

      SettingLogoutText.setPadding((int)(AppManager.screenSize.getScreenSizeX()*0.06),0,0,0);
      SettingProfileText.setPadding((int)(AppManager.screenSize.getScreenSizeX()*0.06),0,0,0);
      SettingChangePasswordText.setPadding((int)(AppManager.screenSize.getScreenSizeX()*0.06),0,0,0);

      SettingLogoutText.setText(R.string.Logout);
      SettingProfileText.setText(R.string.Profile);
      SettingChangePasswordText.setText(R.string.Change_Password);

      SettingLogoutText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            logout();
         }
      });
      SettingChangePasswordText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(context,ChangePasswordActivity.class);
            startActivity(intent);
         }
      });
      SettingProfileText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(context,Register.class);
            intent.putExtra("from","Profile");
            startActivity(intent);
         }
      });
   }

   /**
    * The tutorial page is a full-size vertical RecyclerView using TutorialVideoAdapter; it sends
    * no request.
    */
   private void setTutorialLayout(){
      tutorial_rl.setBackgroundColor(0xffd2d6d8);
      tutorial_RV = new RecyclerView(context);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
      );
      tutorial_RV.setLayoutParams(lp);
      RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
      tutorial_RV.setLayoutManager(mLayoutManager);
      TutorialVideoAdapter adapter = new TutorialVideoAdapter(context);

      tutorial_RV.setAdapter(adapter);
      tutorial_rl.addView(tutorial_RV);
   }

   /**
    * Applies WebView settings with deprecated calls allowed. Both version checks use a strict
    * greater-than, so each setting is applied only above the named release.
    */
   @SuppressWarnings("deprecation")
   private void setUpWebViewDefaults(WebView webView) {
      WebSettings settings = webView.getSettings();

      // Enable Javascript
      settings.setJavaScriptEnabled(true);

      // Use WideViewport and Zoom out if there is no viewport defined
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);

      // Enable plugins
      settings.setPluginState(WebSettings.PluginState.ON);

      // Allow use of Local Storage
      settings.setDomStorageEnabled(true);

      // Enable Database
      settings.setDatabaseEnabled(true);
      settings.setAppCacheEnabled(true);

      // AllowFileSchemes (load from system)
      settings.setAllowFileAccess(true);


      // Location of the database
      settings.setDatabasePath(webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());


      // LayoutAlgorithm
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
         // Allow Loading Remote Resources in local files
         settings.setAllowUniversalAccessFromFileURLs(true);
      }

      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
         settings.setDisplayZoomControls(true);
      }

   }

   /**
    * Forgot-password page. Submit sends the address only when AppManager.checkEmail accepts it,
    * and the answer shows a toast and moves to the login page.
    */
   private void setForgotPasswordLayout(){
      forgot_password_rl.setBackgroundColor(0xffd2d6d8);
      forgot_password_forgot_password_text = AppManager.setTextView(
            context,
            5,
            2,
            90,
            8,
            25,
            Gravity.LEFT
            ,  forgot_password_rl
      );
      forgot_password_forgot_password_text.setText(getResources().getString(R.string.Your_email));
      forgot_password_forgot_password_edt = AppManager.setEditText(
            context,
            5,
            10,
            90,
            8,
            25,
            Gravity.LEFT
            ,InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ,  forgot_password_rl
      );
      forgot_password_forgot_password_edt.setBackgroundResource(R.drawable.cornered_black_border);
      forgot_password_submit = AppManager.setTextView(
            context,
            5,
            22,
            90,
            8,
            25,Gravity.CENTER
            ,  forgot_password_rl
      );
      forgot_password_submit.setText(R.string.Submit);
      forgot_password_submit.setTextColor(Color.WHITE);
      forgot_password_submit.setBackgroundColor(getResources().getColor(R.color.title_bar));
      forgot_password_submit.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(AppManager.checkEmail(forgot_password_forgot_password_edt.getText().toString())){
               showProgressBar();
               requestDoForgotPassword(forgot_password_forgot_password_edt.getText().toString());
            }else{
               toast(getResources().getString(R.string.Please_fill_in_correct));
            }
         }
      });
   }

   /**
    * Login page with email and password fields, a login button, and links to the ForgotPassword,
    * ForgotEmail and Register activities. Login needs both fields filled and is answered through
    * onDoLoginCallBack.
    */
   private void setLoginLayout(){
      email_text = AppManager.setTextView(
            context,
            9,
            8,
            82,
            4,
            14,
            Gravity.LEFT
            ,  login_rl
      );
      email_text.setText(R.string.Email_address_or_Username);
      email_edt = AppManager.setEditText(
            context,
            9,
            12,
            82,
            6,
            18,
            Gravity.LEFT
            ,InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ,  login_rl
      );
      password_text = AppManager.setTextView(
            context,
            9,
            22,
            82,
            4,
            14,
            Gravity.LEFT
            ,  login_rl
      );
      password_text.setText(R.string.Password);
      password_edt = AppManager.setEditText(
            context,
            9,
            26,
            82,
            6,
            20,
            Gravity.LEFT
            ,InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD
            ,  login_rl
      );
      login_text = AppManager.setTextView(
            context,
            52.7,
            39.3,
            37.2,
            5.4,
            18,
            Gravity.CENTER
            ,  login_rl
      );
      login_text.setText(R.string.Login);
      forgot_password_text = AppManager.setTextView(
            context,
            9,
            46,
            82,
            5.4,
            18,
            Gravity.LEFT
            ,  login_rl
      );
      forgot_password_text.setText(R.string.Lost_your_password_q);
      forgot_email_text= AppManager.setTextView(
            context,
            9,
            52,
            82,
            5.4,
            18,
            Gravity.LEFT
            ,  login_rl
      );
      forgot_email_text.setText(R.string.Lost_your_email_q);
      // The register button is a text view drawn over this gradient border view. The border spans
      // 14 to 86 across and 62.3 to 71.3 down, and the text spans 15.5 to 84.5 and 63.2 to 70.4,
      // which leaves a frame 1.5 wide and 0.9 tall on each side.
      TextView register_border = AppManager.setTextView(
            context,
            14,
            62.3,
            72,
            9,
            18,
            Gravity.CENTER
            ,  login_rl
      );
      register_text = AppManager.setTextView(
            context,
            15.5,
            63.2,
            69,
            7.2,
            18,
            Gravity.CENTER
            ,  login_rl
      );
      register_text.setText(R.string.Register);

      email_edt.setBackgroundResource(R.drawable.cornered_black_border);
      password_edt.setBackgroundResource(R.drawable.cornered_black_border);
      register_border.setBackgroundResource(R.drawable.rounded_gradient);
      register_text.setBackgroundResource(R.drawable.register_rounded_corner);
      login_rl.setBackgroundColor(0xffd2d6d8);
      forgot_password_text.setTextColor(getResources().getColor(R.color.meun_bar));
      forgot_email_text.setTextColor(getResources().getColor(R.color.meun_bar));
      login_text.setTextColor(Color.WHITE);
      register_text.setTextColor(Color.BLACK);
      login_text.setBackgroundColor(getResources().getColor(R.color.meun_bar));

      register_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(context,Register.class);
            startActivity(intent);
         }
      });
      forgot_password_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(context,ForgotPassword.class);
            startActivity(intent);
         }
      });
      forgot_email_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(context,ForgotEmail.class);
            startActivity(intent);
         }
      });
      login_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if( !email_edt.getText().toString().equals("")     &&
                  !password_edt.getText().toString().equals("")
                  ){
               showProgressBar();
               requestDoLogin(  email_edt.getText().toString(),   password_edt.getText().toString());
            }else{
               toast(getResources().getString(R.string.Please_fill_in_the_necessary_information));
            }
         }
      });
   }

   /**
    * Redraws the home status from the current fields. The power ring is removed and replaced by a
    * new view with the dumpEnergy percent. Integer.valueOf throws on a non-numeric dumpEnergy,
    * which stops the rest of this method, including the connection text and the signal icon.
    */
   private void setHomeVariableData(){
      percentage.setText(dumpEnergy + "%");
      home_rl.removeView(SampleView_left);
      SampleView_left = new SampleView(context);
      home_rl.addView(SampleView_left);
      SampleView_left.setParams(left_canvas_left, top, left_canvas_right, bottom, Integer.valueOf(dumpEnergy));
      Canvas canvas = new Canvas();
      SampleView_left.draw(canvas);

      connection.setText(getResources().getString(R.string.Device_c)+connectionNum+getResources().getString(R.string.Connected));

      // The icon follows dataSignal: 4 down to 1 choose that many bars, and 5 chooses the
      // no-signal icon. Any other value leaves the icon as it was.
      if (dataSignal.equals("4")) {
         wifi.setImageResource(R.drawable.signal_4);
      } else if (dataSignal.equals("3")) {
         wifi.setImageResource(R.drawable.signal_3);
      } else if (dataSignal.equals("2")){
         wifi.setImageResource(R.drawable.signal_2);
      } else if (dataSignal.equals("1")){
         wifi.setImageResource(R.drawable.signal_1);
      } else if (dataSignal.equals("5")) {
         wifi.setImageResource(R.drawable.signal_0);
      }

      if(connection.equals("false")) {
         wifi.setImageResource(R.drawable.signal_0);
      }
   }





   /**
    * Fills the status fields from the HTTP reply already parsed into AppManager.newDeviceData. The
    * serial becomes deviceName, which is added to the recent device list and given to a new device
    * adapter; then power, signal and the connected count are set.
    */
   private void getData(){
      deviceName = AppManager.newDeviceData.getDeviceSN();
      Log.i("","getData.deviceName="+deviceName);
      record_to_recentdevice();
      setMyDeviceAdapter();
      dumpEnergy = String.valueOf(AppManager.newDeviceData.getPow());
      // Examples: -70 gives 4, -85 gives 3, -95 gives 2, -105 gives 1, and -110 or lower gives 5,
      // the no-signal value. The bands use whole numbers, so every int falls into exactly one of
      // them.
      int dBm = AppManager.newDeviceData.getSim1().getSignal();
      // Signal strength in dBm mapped to 1-4 bars; 5 means no usable signal
      if(dBm>=-79){
         dataSignal = "4";
      }else
      if(dBm>=-89&&dBm<=-80){
         dataSignal = "3";
      }else
      if(dBm>=-99&&dBm<=-90){
         dataSignal = "2";
      }else
      if(dBm>=-109&&dBm<=-100){
         dataSignal = "1";
      }else{
         dataSignal="5";
      }

      connectionNum = String.valueOf(AppManager.newDeviceData.getHotAmount());

   }

   /**
    * Parses a UDP reply. Bytes 0 and 1 are a header, and records of tag, length and value follow
    * from index 2. Each value becomes a string by turning every byte into the char of the same
    * number, 0 to 255, so multi-byte text is not decoded as UTF-8. The tag decides which field is
    * set, and unknown tags are skipped using their length. After the loop, byte 0 decides a
    * follow-up action.
    */
   private void getUdpData(byte[] rawdata){
      Log.i("","getData.rawdata="+bytesToHex(rawdata));
      Log.i("","getData.rawdata.udptime="+System.currentTimeMillis());
      int i=2;
      // Records after the two header bytes: tag byte, length byte, value
      while(rawdata.length>i+1){
         // Example: the bytes AA 03 61 62 63 at index 2 give tag AA, length 3 and value abc, and
         // the next record starts at index 7. The length is read unsigned, so it can be up to 255.
         int length2=rawdata[i+1] & 0xFF;
         // A record whose declared length runs past the buffer ends parsing; the fields already
         // set are kept.
         if(i+2+length2>rawdata.length){
            break;
         }
         String temp=hexToString(bytesToHex(getByteArray(rawdata,i+2,i+2+length2)));
         if(rawdata[i]== (byte) 0xa0){
            resultCode = temp;
            if(resultCode.equals(hexToString(bytesToHex(new byte[]{0x00})))){
               Log.i("","getData.resultCode=success");
            }else if(resultCode.equals(hexToString(bytesToHex(new byte[]{0x02})))){
               Log.i("","getData.resultCode=fail");
            }
         }else if(rawdata[i]== (byte) 0xa1){
            // A name record triggers the same steps as getData: it is added to the recent device
            // list and given to a new device adapter.
            deviceName = temp;
            Log.i("","getData.deviceName="+deviceName);
            record_to_recentdevice();
            setMyDeviceAdapter();
         }else if(rawdata[i]== (byte) 0xa2){
            dumpEnergy = temp;

            Log.i("","getData.dumpEnergy="+dumpEnergy);
         }else if(rawdata[i]== (byte) 0xa3){
            Connection = temp;

            Log.i("","getData.Connection="+Connection);
         }else if(rawdata[i]== (byte) 0xa4){
            dataSignal = temp;

            Log.i("","getData.dataSignal="+dataSignal);
         }else if(rawdata[i]== (byte) 0xa5){
            network = temp;

            Log.i("","getData.network="+network);
         }else if(rawdata[i]== (byte) 0xa6){
            connectionNum = temp;

            Log.i("","getData.connectionNum="+connectionNum);
         }else if(rawdata[i]== (byte) 0xa7){
            phoneNbr = temp;

            Log.i("","getData.phoneNbr="+phoneNbr);
         }else if(rawdata[i]== (byte) 0xaa){
            // The same tags fill different fields depending on the command. In a 0x61 reply they
            // become the upload SSID and password, which are sent on to the server below.
            // Otherwise they become SSID and wifiPwd, which MyDeviceAdapterCallBack passes to
            // AddDevice.
            if(rawdata[0]==(byte)0x61){
               uploadSSID = temp;
               Log.i("","getData.uploadSSID="+uploadSSID);
            }else {
               SSID = temp;
               Log.i("", "getData.SSID=" + SSID);
            }
         }else if(rawdata[i]== (byte) 0xac){
            if(rawdata[0]==(byte)0x61) {
               uploadwifiPwd = temp;
               Log.i("", "getData.uploadwifiPwd received");
            }else{
               wifiPwd = temp;
               Log.i("", "getData.wifiPwd received");
            }
         }else if(rawdata[i]== (byte) 0xc4){
            NetworkSubtype = temp;

            Log.i("","getData.NetworkSubtype="+NetworkSubtype);
         }else if(rawdata[i]== (byte) 0xc5){
            dataflow = temp;
            Log.i("","getData.dataflow="+dataflow);
         }else if(rawdata[i]== (byte) 0xc6){
            location = temp;
            Log.i("","getData.location="+location);
         }
         else if(rawdata[i]== (byte) 0xaa){
            sys_ssid = temp;
            Log.i("","getData.sys_ssid="+sys_ssid);
         }else if(rawdata[i]== (byte) 0xac){
            sys_pwd = temp;
            Log.i("","getData.sys_pwd received");
         }else if(rawdata[i]== (byte) 0xb0){
            frameware_version = temp;
            Log.i("","getData.frameware_version="+frameware_version);
         }
         // Moves past the tag, the length and the value.
         i=i+2+length2;
      }

      // A reply with command 0x65 shows a non-cancelable restarting dialog for 30 seconds. It then
      // starts Loading in a new cleared task, either directly or from a retry dialog, depending on
      // AppManager.getIP.
      if(rawdata[0]==(byte)0x65) {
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
                        if(AppManager.getIP(context).contains("")){
                           Intent intent = new Intent(context,Loading.class);
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                           startActivity(intent);
                        }else {
                           MessageDialogWithYes(
                                 getResources().getString(R.string.Device_not_found),
                                 getResources().getString(R.string.Please_make_sure_the_deivce_is_on_and_your_handset),
                                 getResources().getString(R.string.Retry),
                                 new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                       Intent intent = new Intent(context,Loading.class);
                                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                       startActivity(intent);
                                    }
                                 },
                                 false
                           );
                        }
                     }
                  });
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
         }).start();
      }else if(rawdata[0]==(byte)0x61) {
         // A 0x61 reply is forwarded only after all its records are read. doSubmitDeviceInfo.php
         // gets the upload values from this reply, the SSID and wifiPwd kept from earlier replies,
         // and the device name as device_sn.
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
               nameValuePairs.add(new BasicNameValuePair("master_ssid", uploadSSID));
               nameValuePairs.add(new BasicNameValuePair("master_pw", uploadwifiPwd));
               nameValuePairs.add(new BasicNameValuePair("ssid", SSID));
               nameValuePairs.add(new BasicNameValuePair("wifipassword", wifiPwd));
               nameValuePairs.add(new BasicNameValuePair("device_sn", deviceName));
               requestGeneralAPI(context, nameValuePairs, "doSubmitDeviceInfo.php");
            }
         });
      }
   }
   /**
    * Adds deviceName to the comma-separated recentdevice preference unless it is already there.
    * Example: a stored A,B plus C gives A,B,C, while A,B plus B stays A,B. The comma appended
    * before split keeps the last name a normal element. The list is written back on every call,
    * even when it is unchanged.
    */
   private void record_to_recentdevice(){
      if(deviceName==null){
         return;
      }
      String list = AppManager.recentdevice.getString("recentdevice","");
      Log.i("","recentdevice.list="+list);
      if(list.length()!=0){
         String[] temp=(list+",").split(",");
         boolean duplicate = false;
         for (String deviceName2:temp) {
            if(deviceName2.equals(deviceName)){
               duplicate = true;
               break;
            }
         }
         if(!duplicate) {
            list += ("," + deviceName);
         }
      }else{
         list = deviceName;
      }
      SharedPreferences.Editor editor = AppManager.recentdevice.edit();
      editor.putString("recentdevice",list);
      editor.commit();
   }
   /**
    * Copies the half-open range from startposition up to endposition; the caller checks the end
    * against the buffer length first.
    */
   private byte[] getByteArray(byte[] temp, int startposition, int endposition) {
      byte[] payload = new byte[endposition-startposition];
      for(int i=0;i<payload.length;i++){
         payload[i]=temp[startposition+i];
      }
      return payload;

   }
   final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
   /**
    * Two upper-case hex digits per byte, high nibble first. Example: the bytes 0A FF give 0AFF,
    * and an empty array gives an empty string.
    */
   public static String bytesToHex(byte[] bytes) {
      char[] hexChars = new char[bytes.length * 2];
      for ( int j = 0; j < bytes.length; j++ ) {
         // Masking with 0xFF turns a negative byte into 0 to 255, so 0xFF gives index 15 twice
         // rather than a negative index.
         int v = bytes[j] & 0xFF;
         hexChars[j * 2] = hexArray[v >>> 4];
         hexChars[j * 2 + 1] = hexArray[v & 0x0F];
      }
      if(hexChars.length==0){
         return "";
      }else {
         return new String(hexChars);
      }
   }
   /**
    * Turns each pair of hex digits into one char of that number. Example: 4142 gives AB. Input
    * from bytesToHex always has even length; an odd length makes the last substring run past the
    * end and throw.
    */
   public static String hexToString(String hex) {
      StringBuilder sb = new StringBuilder();
      for( int i=0; i<hex.length(); i+=2 ){
         String output = hex.substring(i, (i + 2));
         int decimal = Integer.parseInt(output, 16);
         sb.append((char)decimal);
      }
      return sb.toString();
   }

   /**
    * The show methods only make their page visible and set the title. Callers run hideAllLayout
    * first, as back does, so one page shows at a time.
    */
   public void showTutorialLayout(){

      title_bar.setText(R.string.Tutorial);
      tutorial_rl.setVisibility(View.VISIBLE);

   }
   /**
    * Also fills the serial field with the connected deviceName and presses search, which opens the
    * store page at once unless no device name is known.
    */
   public void showSubscriptionLayout(){

      title_bar.setText(R.string.SN_Login);
      subscription_rl.setVisibility(View.VISIBLE);
      history_rl.setVisibility(View.VISIBLE);
      subscription_input_your_device_sn_edt.setText(deviceName);
      subscription_input_your_device_sn_imv.performClick();
   }
   public void showSettingLayout(){

      title_bar.setText(R.string.Setting);
      setting_rl.setVisibility(View.VISIBLE);
   }
   public void showNewsLayout(){

      title_bar.setText(R.string.News);
      news_rl.setVisibility(View.VISIBLE);
   }

   /**
    * Hides every page and both title-bar buttons, clears the title and the serial field, and ends
    * the non-member add-device flow.
    */
   public void hideAllLayout(){
      is_non_member_add_device = false;
      home_rl.setVisibility(View.GONE);
      my_package_rl.setVisibility(View.GONE);
      login_rl.setVisibility(View.GONE);
      register_rl.setVisibility(View.GONE);
      contact_us_rl.setVisibility(View.GONE);
      my_device_rl.setVisibility(View.GONE);
      forgot_password_rl.setVisibility(View.GONE);
      add_device_rl.setVisibility(View.GONE);
      tutorial_rl.setVisibility(View.GONE);
      news_rl.setVisibility(View.GONE);
      setting_rl.setVisibility(View.GONE);
      subscription_rl.setVisibility(View.GONE);
      history_rl.setVisibility(View.GONE);
      subscription_input_your_device_sn_edt.setText("");
      my_device_plus_rl.setVisibility(View.GONE);
      title_bar.setText("");
      buy_package_rl.setVisibility(View.GONE);
   }
   public void showForgotPasswordLayout(){
      forgot_password_rl.setVisibility(View.VISIBLE);
      title_bar.setText(R.string.Forgot_password);
   }
   /**
    * Opens the add-device page filled in and enabled again. Mode linkup shows only the add button,
    * and mode setting only the remove button; any other mode keeps the previous visibility. Both
    * click actions are set again on every call so they capture this sn. The fields are disabled
    * while a request runs and enabled again only by the next call.
    */
   public void showAddDeviceLayout(final String sn, final String deviceName, final String ssid, final String wifiPassword, final String mode){
      add_device_device_name_edt.setEnabled(true);
      add_device_SSID_edt.setEnabled(true);
      add_device_WIFI_Password_edt.setEnabled(true);
      add_device_rl.setVisibility(View.VISIBLE);
      title_bar.setText(R.string.My_Device_Add_device);
      add_device_sn_text.setText(""+sn);
      add_device_device_name_edt.setText(deviceName);
      add_device_SSID_edt.setText(ssid);
      add_device_WIFI_Password_edt.setText(wifiPassword);
      if(mode.equals("linkup")){
         add_device_romove_Device_text.setVisibility(View.GONE);
         add_device_Add_Device_text.setVisibility(View.VISIBLE);
      }else if(mode.equals("setting")){
         add_device_Add_Device_text.setVisibility(View.GONE);
         add_device_romove_Device_text.setVisibility(View.VISIBLE);
      }
      add_device_romove_Device_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            showProgressBar();
            add_device_device_name_edt.setEnabled(false);
            add_device_SSID_edt.setEnabled(false);
            add_device_WIFI_Password_edt.setEnabled(false);
            requestDoUnLinkDevice(sn,add_device_device_name_edt.getText().toString(),add_device_SSID_edt.getText().toString(),add_device_WIFI_Password_edt.getText().toString());
         }
      });
      // Without a user_info_id, the form values are saved and registration opens.
      // onMemberRegistrationCallBack reopens this page with them and presses add again, which
      // takes the member branch once user_info_id is non-empty. Members send the link-up request,
      // and its callback sends the Wi-Fi settings to the device.
      add_device_Add_Device_text.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(AppManager.user.user_info_id.equals("")){
               hideAllLayout();
               is_non_member_add_device=true;
               temp_sn = sn;
               temp_device_name=add_device_device_name_edt.getText().toString();
               temp_SSID=add_device_SSID_edt.getText().toString();
               temp_wifiPwd=add_device_WIFI_Password_edt.getText().toString();
               showRegisterLayout();
            }else{
               showProgressBar();
               add_device_device_name_edt.setEnabled(false);
               add_device_SSID_edt.setEnabled(false);
               add_device_WIFI_Password_edt.setEnabled(false);
               requestDoLinkupDevice(sn,add_device_device_name_edt.getText().toString(),add_device_SSID_edt.getText().toString(),add_device_WIFI_Password_edt.getText().toString());
            }
         }
      });
   }
   public void showHomeLayout(){
      home_rl.setVisibility(View.VISIBLE);
      buy_package_rl.setVisibility(View.VISIBLE);
      title_bar.setText(R.string.Home);
   }
   public void showContactUsLayout(){
      contact_us_rl.setVisibility(View.VISIBLE);
      title_bar.setText(R.string.Contact_Us);
   }

   /**
    * Rebuilds the device adapter with the current deviceName every time the page opens, and shows
    * the plus button. Like refreshMyDeviceLayout, it can only hide the no-device text.
    */
   public void showMyDeviceLayout(){
      my_device_rl.setVisibility(View.VISIBLE);
      MyDeviceAdapter = new MyDeviceAdapter(
            context,
            AppManager.device_list,
            deviceName
      );
      MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
      if(AppManager.device_list.size()!=0||AppManager.getIP(context).contains("")){
         MyDeviceNoDeviceText.setVisibility(View.GONE);
      }
      MyDeviceListView.setAdapter(MyDeviceAdapter);
      title_bar.setText(R.string.My_Device);
      my_device_plus_rl.setVisibility(View.VISIBLE);
   }
   public void showLoginLayout(){
      login_rl.setVisibility(View.VISIBLE);
      title_bar.setText(R.string.Login);
   }
   public void showRegisterLayout(){
      register_rl.setVisibility(View.VISIBLE);
      title_bar.setText(R.string.Register);
   }
   /**
    * Pressing Scheduled selects that tab and rebuilds its list from the cached lists, so the page
    * opens on the Scheduled tab.
    */
   public void showMyPackageLayout(){
      my_package_rl.setVisibility(View.VISIBLE);
      Scheduled.performClick();
   }
   /**
    * Builds the home page: a buy button in the title bar that opens the top-up page, two grey
    * panels in each half, the refresh button, the signal and connection icons, the power and usage
    * labels, and two ring views. Some layout values are given as shares of the screen and others
    * are computed from pixel sizes.
    */
   public void setHomeLayout(){

      buy_package_rl = AppManager.setRelativeLayout(
            context,
            100-15,
            1,
            100*0.15,
            7,
            BaseLayout
      );
      final ImageView buy_package_imv = AppManager.setImageView(
            context,
            1,
            0.5,
            9,
            5,
            ImageView.ScaleType.FIT_CENTER
            ,  buy_package_rl
      );
      buy_package_imv.setImageResource(R.drawable.btn_buy_org);

      buy_package_imv.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            hideAllLayout();
            showSubscriptionLayout();
            closesidemenu();
         }
      });

      TextView total_bg =  AppManager.setTextView(
            context,
            0,
            0,
            49.5,
            45.25,
            0,Gravity.CENTER
            ,  home_rl
      );
      total_bg.setBackgroundColor(0xffd2d6d8);
      TextView current_bg =  AppManager.setTextView(
            context,
            50.5,
            0,
            49.5,
            45.25,
            0,Gravity.CENTER
            ,  home_rl
      );
      current_bg.setBackgroundColor(0xffd2d6d8);
      TextView total_bg2 =  AppManager.setTextView(
            context,
            0,
            45.75,
            49.5,
            46,
            0,Gravity.CENTER
            ,  home_rl
      );
      total_bg2.setBackgroundColor(0xffe6e6e6);
      TextView current_bg2 =  AppManager.setTextView(
            context,
            50.5,
            45.75,
            49.5,
            46,
            0,Gravity.CENTER
            ,  home_rl
      );
      current_bg2.setBackgroundColor(0xffe6e6e6);
      AppManager.setImageView(
            context,
            88,
            38.5,
            8,
            7,
            ImageView.ScaleType.CENTER_INSIDE
            ,  home_rl
      );
      // The refresh button is a square with sides 0.2 times the screen height, converted to shares
      // of width and height and centred across the screen. Example: on 1080 by 1920 the side is
      // 384 pixels, the left edge is (540 - 192) * 100 / 1080 = 32.2, and the width is 35.6. It
      // therefore spans pixels 348 to 732 around the centre at 540.
      home_refresh = AppManager.setImageView(
            context,
            (AppManager.screenSize.getScreenSizeX()*0.5-AppManager.screenSize.getScreenSizeY()*0.1)*100.0/AppManager.screenSize.getScreenSizeX(),
            AppManager.screenSize.getScreenSizeY()*0.355*100.0/AppManager.screenSize.getScreenSizeY(),
            AppManager.screenSize.getScreenSizeY()*0.2*100.0/AppManager.screenSize.getScreenSizeX(),
            AppManager.screenSize.getScreenSizeY()*0.2*100.0/AppManager.screenSize.getScreenSizeY(),
            ImageView.ScaleType.FIT_CENTER
            ,  home_rl
      );

      // The signal icon is 0.12 times the screen height wide and centred in the left half.
      // Example: on 1080 by 1920 it is 230.4 pixels wide with its left edge at (540 - 230.4) * 50
      // / 1080 = 14.33, so its centre is at 154.8 + 115.2 = 270, a quarter of the width. The
      // connection icon uses 1.5 times the width in the same formula and is centred at three
      // quarters, 810.
      wifi = AppManager.setImageView(
            context,
            (AppManager.screenSize.getScreenSizeX()*0.5-AppManager.screenSize.getScreenSizeY()*0.12)*50.0/AppManager.screenSize.getScreenSizeX(),
            58.25,
            AppManager.screenSize.getScreenSizeY()*0.12*100.0/AppManager.screenSize.getScreenSizeX(),
            12,
            ImageView.ScaleType.FIT_CENTER
            ,  home_rl
      );

      TextView connection_status = AppManager.setTextView(
            context,
            0,
            72,
            49.5,
            5,
            23,
            Gravity.CENTER
            ,  home_rl
      );
      connection_status.setText(R.string.Network_Status);
      connection_status.setTypeface(null, Typeface.BOLD);
      ImageView connection_imv = AppManager.setImageView(
            context,
            (AppManager.screenSize.getScreenSizeX()*1.5-AppManager.screenSize.getScreenSizeY()*0.12)*50.0/AppManager.screenSize.getScreenSizeX(),
            58.25,
            AppManager.screenSize.getScreenSizeY()*0.12*100.0/AppManager.screenSize.getScreenSizeX(),
            12,
            ImageView.ScaleType.FIT_CENTER
            ,  home_rl
      );
      connection_imv.setImageDrawable(getResources().getDrawable(R.drawable.connection_icon));
      connection = AppManager.setTextView(
            context,
            50.5,
            72,
            49.5,
            10,
            23,
            Gravity.CENTER
            ,  home_rl
      );
      connection.setTypeface(null, Typeface.BOLD);
      percentage = AppManager.setTextView(
            context,
            0,
            0,
            49.5,
            45.75,
            48,
            Gravity.CENTER
            ,  home_rl
      );
      percentage.setTypeface(null, Typeface.BOLD);
      TextView level = AppManager.setTextView(
            context,
            0,
            3.33,
            49.5,
            5,
            23,
            Gravity.CENTER
            ,  home_rl
      );
      level.setText(R.string.Power_level);
      level.setTypeface(null, Typeface.BOLD);


        SampleView_left = new SampleView(context);
        home_rl.addView(SampleView_left);

      // Ring bounds in pixels. The left ring is centred at 0.2475 of the width, the middle of the
      // left panel, which spans 0 to 49.5. It is 0.22 of the height both wide and tall, so the
      // oval is a circle. The right ring uses 0.7525, the middle of the panel from 50.5 to 100.
      left_canvas_left = (int) (AppManager.screenSize.getScreenSizeX()*0.2475 - AppManager.screenSize.getScreenSizeY()*0.11);
      top = (int) (AppManager.screenSize.getScreenSizeY()*0.11875);
      left_canvas_right = (int) (AppManager.screenSize.getScreenSizeX()*0.2475 + AppManager.screenSize.getScreenSizeY()*0.11);
      bottom = (int) (AppManager.screenSize.getScreenSizeY()*0.33875);

        SampleView_left.setParams(left_canvas_left, top, left_canvas_right, bottom, 0);

        Canvas canvas = new Canvas();
        SampleView_left.draw(canvas);


      TextView usage = AppManager.setTextView(
            context,
            50.5,
            3.33,
            49.5,
            5,
            23,
            Gravity.CENTER
            ,  home_rl
      );
      usage.setText(R.string.Usage);
      usage.setTypeface(null, Typeface.BOLD);


        SampleView_right = new SampleView(context);
        home_rl.addView(SampleView_right);

        right_canvas_left = (int) (AppManager.screenSize.getScreenSizeX()*0.7525 - AppManager.screenSize.getScreenSizeY()*0.11);
        right_canvas_right = (int) (AppManager.screenSize.getScreenSizeX()*0.7525 + AppManager.screenSize.getScreenSizeY()*0.11);

        SampleView_right.setParams(right_canvas_left, top, right_canvas_right, bottom, 0);

        Canvas canvas2 = new Canvas();
        SampleView_right.draw(canvas2);


      // The usage value and its unit line lie over the right panel; setDataUsedView replaces both
      // texts using AppManager.used_data.
      data = AppManager.setTextView(
            context,
            50.5,
            0,
            49.5,
            42,
            45,
            Gravity.CENTER
            ,  home_rl
      );
      data.setTypeface(null, Typeface.BOLD);

      data_used = AppManager.setTextView(
            context,
            50.5,
            0,
            49.5,
            55,
            20,
            Gravity.CENTER
            ,  home_rl
      );
      data_used.setTypeface(null, Typeface.BOLD);
      data.setText("0");
      data_used.setText("MB" +
            " used");
      data.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if(AppManager.data_grand_total.equals("")&&
                  data_detail.equals("")){
               return;
            }
            String temp= "";
            if(!data_detail.equals("")){
               temp = data_detail;
            }
            if(!AppManager.data_grand_total.equals("")) {
               temp += getResources().getString(R.string.Grand_total_c)+" " + AppManager.data_grand_total;
            }
         }
      });

   }

   /**
    * Stores the raw response under the response preference before parsing it, as login does. It
    * then either resumes the non-member add-device flow or restarts at Loading with a cleared
    * task. Any exception while storing or parsing is caught, and the page change still happens.
    */
   @Override
   public void onMemberRegistrationCallBack(String response) {
      hideProgressBar();

      try{
         SharedPreferences.Editor editor = AppManager.response.edit();
         editor.putString("response",response);
         editor.commit();
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if(is_non_member_add_device){
               hideAllLayout();
               showAddDeviceLayout(temp_sn,temp_device_name,temp_SSID,temp_wifiPwd,"linkup");
               add_device_Add_Device_text.performClick();
            }else {


               Intent intent = new Intent(context, Loading.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(intent);



            }
         }
      });
   }

   /**
    * Stores and parses the response the same way as registration; any answer then restarts at
    * Loading with a cleared task.
    */
   @Override
   public void onDoLoginCallBack(String response) {
      hideProgressBar();
      try{
         SharedPreferences.Editor editor = AppManager.response.edit();
         editor.putString("response",response);
         editor.commit();
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      runOnUiThread(new Runnable() {
         @Override
         public void run() {

            Intent intent = new Intent(context, Loading.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

         }
      });
   }

   /**
    * The toast and the move to the login page happen for any response, since the response is not
    * read.
    */
   @Override
   public void onDoForgotPasswordCallBack(String response) {
      hideProgressBar();
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            toast(getResources().getString(R.string.An_email_is_sent_to_your_email_address));
            hideAllLayout();
            showLoginLayout();
         }
      });
   }

   /**
    * Row action from the device list. For device rows, AddDevice opens with the row's serial and
    * name but with the SSID and password last read from the connected device, not the row's. For
    * subscription rows, the available packages are requested, and onGeneralAPICallBack opens
    * SubscriptionActivity with the serial from the answer.
    */
   @Override
   public void MyDeviceAdapterCallBack(String SN, String device_name, String is_owner, String is_connected_device, String api_type) {
      if(api_type.equals("device")){
         Intent intent = new Intent(context,AddDevice.class);
         intent.putExtra("sn",SN);
         intent.putExtra("device_name",device_name);
         intent.putExtra("SSID",SSID);
         intent.putExtra("wifiPwd",wifiPwd);
         intent.putExtra("is_owner",is_owner);
         intent.putExtra("is_connected",is_connected_device);
         startActivity(intent);
   }else if(api_type.equals("subscription")){
      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      nameValuePairs.add(new BasicNameValuePair("device_sn", SN));
      runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        showProgressBar();

         requestGeneralAPI(context,nameValuePairs,"doGetAvailablePackageForDevice.php");
                     }
                  });
      }
   }

   /**
    * After the server link-up, builds the Wi-Fi settings packet from the form and sets it as the
    * pending request for port 55551 with step -1. Example: SSID ab and password xyz give 11 bytes:
    * 64, 09, AA, 02, a, b, AC, 03, x, y, z. Byte 1 counts the bytes after it. A field longer than
    * 255 bytes wraps when its length is cast to a byte.
    */
   @Override
   public void onDoLinkupDeviceCallBack(String response) {
      hideProgressBar();
      try{
         AppManager.getJSON(response);
      }catch (Exception e){
      }

      byte[] ssid = add_device_SSID_edt.getText().toString().getBytes();
      byte[] password = add_device_WIFI_Password_edt.getText().toString().getBytes();
      byte[] temp = new byte[2+ssid.length+2+password.length+2];
      temp[0]=(byte)0x64;
      temp[1]=(byte)(2+ssid.length+2+password.length);
      temp[2]=(byte)0xaa;
      temp[3]=(byte)(ssid.length);
      for(int k=4;k<(ssid.length+4);k++){
         temp[k]=ssid[k-4];
      }
      temp[2+ssid.length+2]=(byte)0xac;
      temp[2+ssid.length+3]=(byte)(password.length);
      for(int k=2+ssid.length+4;k<(2+ssid.length+4+password.length);k++){
         temp[k]=password[k-(2+ssid.length+4)];
      }
      // Sent over UDP, as the 0x52 of checkForUpdate2 is, when the device's HTTP fails
      resultByte=temp;
      position=-1;
      port=55551;
      new connectionThread().execute();

   }

   /**
    * After unlinking, any response reopens the device page, which rebuilds its adapter from
    * AppManager.device_list.
    */
   @Override
   public void onDoUnLinkDeviceCallBack(String response) {
      hideProgressBar();
      try{
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      runOnUiThread(new Runnable() {

         @Override
         public void run() {
            hideAllLayout();
            showMyDeviceLayout();
         }
      });
   }

   /**
    * The adapter is built on the calling thread; setting it on the list and ending the
    * pull-to-refresh happen on the UI thread.
    */
   @Override
   public void onDoGetDeviceListCallBack(String response) {
      hideProgressBar();
      try{
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      MyDeviceAdapter = new MyDeviceAdapter(
            context,
            AppManager.device_list,
            deviceName
      );
      MyDeviceAdapter.setMyDeviceAdapterCallBack(this);
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            MyDeviceListView.onRefreshComplete();
            MyDeviceListView.setAdapter(MyDeviceAdapter);


            if(AppManager.device_list.size()!=0||AppManager.getIP(context).contains("")){
               MyDeviceNoDeviceText.setVisibility(View.GONE);
            }

         }
      });
   }

   /**
    * Updates the existing news adapter in place rather than replacing it, then shows or hides the
    * empty text based on the list size.
    */
   @Override
   public void onGetNewsListCallBack(String response) {
      hideProgressBar();
      try{
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            NewsListView.onRefreshComplete();
            NewsAdapter.update(AppManager.news_list);
            if(AppManager.news_list.size()==0){
               NewsNoNewsText.setVisibility(View.VISIBLE);
            }else{
               NewsNoNewsText.setVisibility(View.GONE);
            }

         }
      });
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }
   /**
    * A view that draws one progress ring inside the bounds set by setParams, with a whole-number
    * percentage from 0 to 100. Home creates a new one to change the value.
    */
   private static class SampleView extends View {
      public SampleView(Context context) {
         super(context);
         setFocusable(true);
      }
      int bottom ;
      int left ;
      int right ;
      int top ;
      int percentage;

      /**
       * Stores the pixel bounds and the percent; nothing is redrawn here.
       */
      public void setParams(int left,int  top,int  right,int  bottom,int percentage){
         this.left = left;
         this.right = right;
         this.top = top;
         this.bottom = bottom;
         this.percentage = percentage;
      }
      public void setPercentage(int per){

            percentage = per;

      }

      /**
       * Angles follow Canvas: 0 is three o'clock and positive sweeps go clockwise. The white pass
       * covers a full circle. The green pass starts at -90, twelve o'clock, and sweeps 3.6 degrees
       * per percent. Example: 25 percent sweeps 90 degrees, from twelve to three o'clock, and 100
       * closes the ring.
       */
      @Override protected void onDraw(Canvas canvas) {
         Log.i("","onDraw");
         RectF oval = new RectF (
               left,
               top,
               right,
               bottom
         );


         Paint paint = new Paint () ;

         paint.setAntiAlias(true);
         paint.setStyle(Paint.Style.STROKE);

         paint.setStrokeWidth((float) (35 * AppManager.textratio));
         paint.setColor(Color.WHITE);

         // White full ring, then the filled part in green starting at the top
         canvas. drawArc(
               oval,
               (int)(3.6*percentage),
               360 ,
               false,
               paint
         );


         paint.setColor(getResources().getColor(R.color.dark_green));

         canvas. drawArc(
               oval,
               -90,
               (int)(3.6*percentage) ,
               false,
               paint
         );

      }
   }
   /**
    * Confirm and cancel dialog built on the given context's UI thread and returned through a
    * one-element array, as in MessageDialogWithRetry. outside_touchable is passed to
    * setCancelable, which also controls the back key.
    */
   public AlertDialog[] HomeMessageDialogWithTitleYesNo(final Context context, final String title, final String message, final DialogInterface.OnClickListener al, final boolean outside_touchable) {
      final AlertDialog[] dialog = new AlertDialog[1];
      ((Activity) context).runOnUiThread(new Runnable() {
         @Override
         public void run() {

            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(message).setPositiveButton(R.string.confirm, al).setNegativeButton(R.string.cancel, null).setCancelable(outside_touchable);
            dialog[0] = builder.create();
            dialog[0].show();
            dialog[0].getButton(Dialog.BUTTON_POSITIVE).setTextSize((float) (22 * AppManager.textratio));
            dialog[0].getButton(Dialog.BUTTON_NEGATIVE).setTextSize((float) (22 * AppManager.textratio));

         }
      });
      return dialog;
   }

   AlertDialog dialog2;
   /**
    * Called by the TCP server thread when an update is found. It shows the offer on the UI thread,
    * first closing dialog2 if one is set. Confirming calls checkForUpdate2(true), which marks the
    * request as a real update and shows the update progress.
    */
   @Override
   public void onUpdateAlertCallBack() {
      Log.i("","onUpdateAlertCallBack.onUpdateAlertCallBack");
      runOnUiThread(new Runnable() {
         @Override
         public void run() {

            if(dialog2!=null){
               dialog2.dismiss();
            }

               MessageDialogWithTitleYesNo(
                     AppManager.homecontext,
                     getResources().getString(R.string.update_found),
                     getResources().getString(R.string.update_content),
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           checkForUpdate2(true);
                        }
                     },
                     false
               );


         }
      });
   }

   /**
    * Ends the update progress in every case; only success gets a toast.
    */
   @Override
   public void onUpdateFinishCallBack(boolean is_success) {

      hideProgressBar();
      if(is_success){
         toast(getResources().getString(R.string.update_success));
      }
   }

   /**
    * Sends only the email; the result is handled in onDoForgotPasswordCallBack.
    */
   private void requestDoForgotPassword(String email){

      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      try {
         nameValuePairs.add(new BasicNameValuePair("email", email));
      }catch (Exception e){

      }
      final DoForgotPassword doForgotPassword = new DoForgotPassword(context, nameValuePairs);
      doForgotPassword.setDoForgotPasswordCallBack(this);
      doForgotPassword.setOnHttpErrorListener(this);
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            HttpRequests.Requests.makeRequest(doForgotPassword);
         }
      });
   }


   /**
    * Unlink request keyed by the account email, region and device serial; the answer reopens the
    * device page.
    */
   private void requestDoUnLinkDevice(String device_sn,
       String device_name,
       String SSID,
       String password){

      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      try {
         nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
         nameValuePairs.add(new BasicNameValuePair("regoin", AppManager.user.region));
         nameValuePairs.add(new BasicNameValuePair("device_sn",device_sn));
      }catch (Exception e){

      }
      final DoUnLinkDevice doUnLinkDevice = new DoUnLinkDevice(context, nameValuePairs);
      doUnLinkDevice.setDoUnLinkDeviceCallBack(this);
      doUnLinkDevice.setOnHttpErrorListener(this);
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            HttpRequests.Requests.makeRequest(doUnLinkDevice);
         }
      });
   }


   /**
    * Link-up request with the account, serial, device name and Wi-Fi settings.
    * onDoLinkupDeviceCallBack then sends the same Wi-Fi settings to the device.
    */
   private void requestDoLinkupDevice(String device_sn,
       String device_name,
       String SSID,
       String password){

        ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
      try {


         nameValuePairs.add(new BasicNameValuePair("username", AppManager.user.email));
         nameValuePairs.add(new BasicNameValuePair("regoin", AppManager.user.region));
         nameValuePairs.add(new BasicNameValuePair("device_sn",device_sn));
         nameValuePairs.add(new BasicNameValuePair("device_name",device_name));
         nameValuePairs.add(new BasicNameValuePair("ssid",SSID));
         nameValuePairs.add(new BasicNameValuePair("wifipassword",password));
      }catch (Exception e){

      }
        final DoLinkupDevice doLinkupDevice = new DoLinkupDevice(context, nameValuePairs);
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
    * Login request with the typed username and password; lang and region are sent as fixed values.
    */
   private void requestDoLogin(String email, String password){
      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();

            try {
               nameValuePairs.add(new BasicNameValuePair("username", email));
               nameValuePairs.add(new BasicNameValuePair("password", password));
               nameValuePairs.add(new BasicNameValuePair("lang", ""));
               nameValuePairs.add(new BasicNameValuePair("region", ""));
            }catch (Exception e){

            }


      final DoLogin doLogin = new DoLogin(context, nameValuePairs);
      doLogin.setDoLoginCallBack(this);
      doLogin.setOnHttpErrorListener(this);
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            HttpRequests.Requests.makeRequest(doLogin);
         }
      });
   }
   /**
    * Package detail for the current deviceName. It sets the network-fail listener as well as the
    * HTTP error listener.
    */
   private void requestDoGetUserPackageDetail(){
      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();

            try {
               nameValuePairs.add(new BasicNameValuePair("device_sn", deviceName));
            }catch (Exception e){

            }

      final DoGetUserPackageDetail doGetUserPackageDetail = new DoGetUserPackageDetail(context, nameValuePairs);
      doGetUserPackageDetail.setDoGetUserPackageDetailCallBack(this);
      doGetUserPackageDetail.setOnHttpErrorListener(this);
      doGetUserPackageDetail.setOnNetworkFailListener(this);
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            Log.i("","requestAppChecking3");
            HttpRequests.Requests.makeRequest(doGetUserPackageDetail);
         }
      });
   }
   /**
    * Data usage for the current deviceName; the answer redraws the usage ring through
    * setDataUsedView.
    */
   private void requestDoCheckDataUsage(){
      ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<>();
            try {
               nameValuePairs.add(new BasicNameValuePair("device_sn", deviceName));
            }catch (Exception e){

            }
      final DoCheckDataUsage doCheckDataUsage = new DoCheckDataUsage(context, nameValuePairs);
      doCheckDataUsage.setDoCheckDataUsageCallBack(this);
      doCheckDataUsage.setOnHttpErrorListener(this);
      new Handler().post(new Runnable() {
         @Override
         public void run() {
            Log.i("","requestAppChecking3");
            HttpRequests.Requests.makeRequest(doCheckDataUsage);
         }
      });
   }

   /**
    * Rebuilds only the Scheduled and History lists; Pending is refreshed by its own request. The
    * null check skips the UI work if the package page was never built.
    */
   @Override
   public void onDoGetUserPackageDetailCallBack(String response) {
      hideProgressBar();
      try{
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      if(MyPackageListView!=null) {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               MyPackageListView.onRefreshComplete();


               if(my_package_division.equals("Scheduled")){
                  MyPackageListView.setAdapter(new MyPackageAdapter(context,
                        "Scheduled",
                        AppManager.activated_package,
                        null,
                        AppManager.used_package,
                        deviceName
                  ));
                  if(AppManager.activated_package.size()==0){
                     my_package_no_record_text.setVisibility(View.VISIBLE);
                  }else{
                     my_package_no_record_text.setVisibility(View.GONE);
                  }
               }else if(my_package_division.equals("History")){
                  MyPackageListView.setAdapter(new MyPackageAdapter(context,
                        "History",
                        AppManager.activated_package,
                        null,
                        AppManager.used_package,
                        deviceName
                  ));
                  if(AppManager.used_package.size()==0){
                     my_package_no_record_text.setVisibility(View.VISIBLE);
                  }else{
                     my_package_no_record_text.setVisibility(View.GONE);
                  }
               }

            }
         });
      }
   }

   String data_detail ="";
   /**
    * Parses the response twice: once into AppManager, and once here for data_detail, which falls
    * back to empty. setDataUsedView then redraws from AppManager.used_data and total_data.
    */
   @Override
   public void onDoCheckDataUsageCallBack(String response) {
      hideProgressBar();
      try{
         AppManager.getJSON(response);
      }catch (Exception e){
      }
      try {
         JSONObject jObj;
         jObj = new JSONObject(response);
         Log.i("","onDoCheckDataUsageCallBack="+response);
         data_detail = jObj.optString("data_detail","");
      } catch (JSONException e) {
         e.printStackTrace();
      }
      setDataUsedView();
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
         }
      });

   }
   /**
    * Replaces the usage ring with a new view and writes the value and unit returned by
    * AppManager.data_and_unit_conversion.
    */
   public void setDataUsedView(){
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            home_rl.removeView(SampleView_right);
            int percent = 0;
            try{
               if((!AppManager.used_data.equals("")&&(!AppManager.total_data.equals("")))){
                  // Whole-number percent: 350 used of 1000 gives 35. An empty or non-numeric
                  // value, or a total of 0, throws into the catch and leaves the percent at 0. The
                  // product 100 * used is an int, so a used value above 21474836 overflows before
                  // the division.
                  percent = 100*Integer.valueOf(AppManager.used_data)/Integer.valueOf(AppManager.total_data);
               }
            }catch(Exception e){

            }
            SampleView_right = new SampleView(context);
            home_rl.addView(SampleView_right);

            SampleView_right.setParams(right_canvas_left, top, right_canvas_right, bottom, percent);

            Canvas canvas2 = new Canvas();
            SampleView_right.draw(canvas2);
            String [] showdata= AppManager.data_and_unit_conversion(AppManager.used_data);
            data.setText(showdata[0]);
            data_used.setText(showdata[1]);
         }
      });
   }

   /**
    * Shared HTTP error handler. It hides the progress, restores the refresh icon and ends the
    * device list refresh; the news and package lists are ended only in onHttpTimeout. It returns
    * false.
    */
   @Override
   public boolean onError(String requestPath, int error, String response) {

      try{hideProgressBar();}catch (Exception e){}
      Log.i("home", "onError");

      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            checkConnection();
         }
      });


      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if(MyDeviceListView!=null) {
               MyDeviceListView.onRefreshComplete();
            }
         }
      });
      return false;
   }
   /**
    * Routes a page name from the side menu; each known page hides all pages, shows itself and
    * closes the menu. Logout here asks for confirmation, then clears the user and the stored
    * response without sending DoLogout, unlike logout below. Unknown names do nothing beyond the
    * base method.
    */
   @Override
   public void back(String current_page) {
      super.back(current_page);
      if(current_page.equals("My_Package")){
         hideAllLayout();
         showMyPackageLayout();
         closesidemenu();
      }else if(current_page.equals("Home")){
         hideAllLayout();
         showHomeLayout();
         closesidemenu();
      }else if(current_page.equals("Login")){
         hideAllLayout();
         showLoginLayout();
         closesidemenu();
      }else if(current_page.equals("Tutorial")){
         hideAllLayout();
         showTutorialLayout();
         closesidemenu();
      }else if(current_page.equals("News")){
         hideAllLayout();
         showNewsLayout();
         closesidemenu();
      }else if(current_page.equals("Setting")){
         hideAllLayout();
         showSettingLayout();
         closesidemenu();
      }else if(current_page.equals("Logout")){
         MessageDialogWithYesNo(
               getResources().getString(R.string.Do_you_want_to_logout),
               new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               AppManager.clearUser();
               try{
                  SharedPreferences.Editor editor = AppManager.response.edit();
                  editor.putString("response","");
                  editor.commit();
                  AppManager.device_list=new ArrayList<>();
               }catch (Exception e){
               }
               Intent intent = new Intent(context, Loading.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(intent);
            }
         }
         );
      }else if(current_page.equals("Contact_Us")){
         hideAllLayout();
         showContactUsLayout();
         closesidemenu();
      }else if(current_page.equals("My_Device")){
         hideAllLayout();
         showMyDeviceLayout();
         closesidemenu();
      }else if(current_page.equals("Subscription")){
         hideAllLayout();
         showSubscriptionLayout();
         closesidemenu();
      }
   }

   /**
    * Logout from settings. After confirmation it sends DoLogout, clears the user, the stored
    * response and both cached lists, and restarts at Loading with a cleared task.
    */
   public void logout(){
      MessageDialogWithYesNo(
            getResources().getString(R.string.Do_you_want_to_logout),
            new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // makeRequest is called directly here, not posted, and the app moves on without
            // waiting for the answer.
            HttpRequests.Requests.makeRequest(new DoLogout(context, null));
            AppManager.clearUser();
            try{
               SharedPreferences.Editor editor = AppManager.response.edit();
               editor.putString("response","");
               editor.commit();
               AppManager.device_list=new ArrayList<>();
               AppManager.subscription_list=new ArrayList<>();
            }catch (Exception e){
            }
            Intent intent = new Intent(context, Loading.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
         }
      }
      );
   }

   boolean doubleBackToExitPressedOnce = false;

   /**
    * With the side menu open, back closes it. Otherwise the first press starts a two-second window
    * and shows a toast, and a second press inside that window ends the process with System.exit.
    */
   @Override
   public void onBackPressed() {
      if(show){
         closesidemenu();
      }else{
         if (doubleBackToExitPressedOnce) {
            System.exit(1);
            super.onBackPressed();
            return;
         }

         this.doubleBackToExitPressedOnce = true;
         Toast.makeText(this, getResources().getString(R.string.please_click_back), Toast.LENGTH_LONG).show();

         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               doubleBackToExitPressedOnce=false;
            }
         }, 2000);
      }
   }

   /**
    * Shared callback for requestGeneralAPI, split by endpoint name. doCheckDeviceSN.php opens
    * AddDevice for an active serial: mode setting with is_owner yes when the serial is already in
    * AppManager.device_list, otherwise mode linkup with an empty owner; an inactive serial gets an
    * error toast. getSubscriptionList.php ends the package refresh and rebuilds the tab.
    * doGetAvailablePackageForDevice.php opens SubscriptionActivity with the serial from the
    * answer.
    */
   @Override
   public void onGeneralAPICallBack(final String response, final String type) {
      Log.i("","onGeneralAPICallBack1");
      hideProgressBar();
      Log.i("","onGeneralAPICallBack2");
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Log.i("","onGeneralAPICallBack3");
            if(type.equals("doCheckDeviceSN.php")){
               try {
                  JSONObject jObj = new JSONObject(response);
                  final String is_linkup = jObj.optString("is_linkup","");
                  final String is_active = jObj.optString("is_active","");
                  final String device_sn = jObj.optString("device_sn","");
                  Log.i("","onGeneralAPICallBack.is_active="+is_active);
                  if(is_active.equals("yes")) {
                     Intent intent = new Intent(context, AddDevice.class);
                     String mode="linkup";
                     // Both loops test the same condition, whether the serial is already in the
                     // user's device list, so the mode and the owner value always agree.
                     for(int i2=0;i2<AppManager.device_list.size();i2++){
                        if(AppManager.device_list.get(i2).device_sn.equals(device_sn)){
                           mode="setting";
                           break;
                        }
                     }
                     intent.putExtra("type",mode);
                     intent.putExtra("is_linkup",is_linkup);
                     intent.putExtra("device_name",device_sn);
                     intent.putExtra("sn",device_sn);
                     String owner = "";
                     for(int i2=0;i2<AppManager.device_list.size();i2++){
                        if(AppManager.device_list.get(i2).device_sn.equals(device_sn)){
                           owner = "yes";
                           break;
                        }
                     }
                     Log.i("","is_owner="+owner);
                     intent.putExtra("is_owner",owner);
                     startActivity(intent);
                  }else{
                     toast(getResources().getString(R.string.Incorrect_SN));
                  }


               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }else if(type.equals("getSubscriptionList.php")){
               MyPackageListView.onRefreshComplete();
               try{
                  AppManager.getJSON(response);
               }catch (Exception e){
                  e.printStackTrace();
               }
               setMyPackageAdapter();
            }else if(type.equals("doGetAvailablePackageForDevice.php")){
               try{
                  AppManager.getJSON(response);
               }catch (Exception e){
                  e.printStackTrace();
               }
               Log.i("","onGeneralAPICallBack5");
               // The activity opens even when the answer is not JSON; in that case no device_sn
               // extra is set.
               Intent intent = new Intent(context,SubscriptionActivity.class);
               try {
                  JSONObject jObj = new JSONObject(response);

                  final String device_sn = jObj.optString("device_sn","");
                  intent.putExtra("device_sn",device_sn);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
               Log.i("","onGeneralAPICallBack6");
               startActivity(intent);
            }

         }
      });
   }
   public void setMyPackageAdapter(){
      resetMyPackageLayout();
   }

   /**
    * A timeout ends each of the three pull-to-refresh lists that has been built.
    */
   @Override
   public void onHttpTimeout(String requestPath) {
      Log.i("","onHttpTimeout(String apiType)="+requestPath);
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if(MyPackageListView!=null) {
               MyPackageListView.onRefreshComplete();
            }
            if(NewsListView!=null) {
               NewsListView.onRefreshComplete();
            }
            if(MyDeviceListView!=null) {
               MyDeviceListView.onRefreshComplete();
            }

         }
      });
   }

   @Override
   public void NewsAdapterCallBack(String value1, String value2, String value3) {

   }



   // Reads the device info over HTTP; on failure onPostExecute falls back to UDP
   private class connectionThread extends AsyncTask<String, String, String> {
      /**
       * Runs on a background thread. It fetches the device's info page on port 8088 and hands the
       * text to AppManager.ManagerGetNewDeviceData. Only an IOException returns error, which leads
       * to the UDP fallback.
       */
      @Override
      protected String doInBackground(String... params) {
         try {
               Log.v("","connectionThread");
               HttpParams httpParams = new DefaultHttpClient().getParams();
               HttpClient client = new DefaultHttpClient(httpParams);
               HttpGet get = new HttpGet("http://"+AppManager.getDeviceIp()+":8088/info");
               HttpResponse responsehttp = client.execute(get);
               HttpEntity entity = responsehttp.getEntity();
               String responseString = EntityUtils.toString(entity, HTTP.UTF_8);
               System.out.println("responseString : " + responseString);
               Log.v("","response:"+responseString);
               AppManager.ManagerGetNewDeviceData(responseString);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
            return "error";
         }
         return "http connect";
      }

      /**
       * Runs on the UI thread after the fetch. On error it sends the pending UDP request. On
       * success it fills in and redraws the home status, requests data usage and package detail,
       * and sets the connected flag from whether the device data has an id. On success the pending
       * request bytes are not sent.
       */
      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         if (result.equals("error")) {
            Log.v("","error: use udp connection");
            udpconnection(resultByte,position,port);
         } else {
            getData();
            setHomeVariableData();
            requestDoCheckDataUsage();
            requestDoGetUserPackageDetail();
            if(AppManager.newDeviceData.getDeviceId()!=null) {
               AppManager.is_conneted = true;
            }else{
               AppManager.is_conneted = false;
            }
         }
      }
   }
}
