/*
 * Holds app-wide state in static fields and fills it at start. onCreate opens the preference
 * stores, restores the saved uuid, builds server links from getHost, copies bundled assets out,
 * sets up the image loader and replays the cached server reply through getJSON. getJSON hands one
 * reply object to a chain of ManagerGet parsers, which overwrite the user, invoice, news, device,
 * subscription, product, package and purchase fields that screens read. Static builders place
 * views at percentages of the screen size, so screenSize must be set before any of them runs.
 * Other helpers rebuild a temp copy of the device configuration, format data amounts, drive
 * downloads, show a date-picking dialog and store the push registration id.
 */
package com.draneno.konnect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.draneno.adapter.GridViewAdapter;
import com.draneno.classfile.Config;
import com.draneno.classfile.Device;
import com.draneno.classfile.Image;
import com.draneno.classfile.Invoice;
import com.draneno.classfile.NewDeviceData;
import com.draneno.classfile.NewPackage;
import com.draneno.classfile.News;
import com.draneno.classfile.PassOverActivityObject;
import com.draneno.classfile.PurchaseRecord;
import com.draneno.classfile.ScreenSize;
import com.draneno.classfile.Sim;
import com.draneno.classfile.StartUpMessage;
import com.draneno.classfile.Subscription;
import com.draneno.classfile.Used_package;
import com.draneno.classfile.User;
import com.draneno.konnect.service.ForegroundCallbacks;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager extends Application implements Application.ActivityLifecycleCallbacks{
    public static String host = "";
    /**
     * Filled by getRegistrationId when a stored registration id exists, and stays empty otherwise.
     */
    public static String GCMtoken = "";
    /**
     * serverLink, fileLink and news_image_path start empty and get their values from setPath,
     * which onCreate calls once.
     */
    public static String serverLink = "";
    public static String fileLink = "";
    public static String news_image_path = "";
    static double textadjustration = .8;
    /**
     * Set to 128 in onCreate rather than here.
     */
    public static int lengthLimit;
    /**
     * Loaded from the "uuid" preference store at start, and replaced and persisted whenever a
     * reply carries app_user_info.
     */
    public static String uuid = "";
    public static String AppsVersion;
    /**
     * userinfo is the "USER" store that holds the token and that clearUser wipes. Both stores are
     * opened in onCreate.
     */
    static SharedPreferences userinfo, AppCheckingResponse;
    public static SharedPreferences spuuid;
    /**
     * Each ManagerGet parser replaces its list wholesale when the reply carries the matching key.
     * A reply without the key leaves the previous list in place.
     */
    public static ArrayList<News> news_list = new ArrayList<>();
    public static ArrayList<Device> device_list = new ArrayList<>();
    public static ArrayList<Subscription> subscription_list = new ArrayList<>();
    public static ArrayList<NewPackage> product_list = new ArrayList<>();
    public static ArrayList<Used_package> used_package = new ArrayList<>();
    public static ArrayList<com.draneno.classfile.Package> activated_package = new ArrayList<>();
    /**
     * The config parser appends to this list instead of replacing it, so entries from every parsed
     * reply accumulate here.
     */
    public static ArrayList<Config> config_files = new ArrayList<>();
    /**
     * ManagerGetNewDeviceData resets these three to fresh objects before it parses each device
     * status string.
     */
    public static NewDeviceData newDeviceData = new NewDeviceData();
    public static Sim sim1 = new Sim();
    public static Sim sim2 = new Sim();
    public static boolean isVideoEnd = false;
    public static String server_dt= "";
    public static String home_country_desc = "";
    public static String data_grand_total = "";
    /**
     * Holds pairs of string id and object, looked up with getPOAO and pruned with
     * RemoveIdFromPOAO.
     */
    public static ArrayList<PassOverActivityObject> POAO = new ArrayList<>();
    public static ArrayList<PurchaseRecord> purchase_record = new ArrayList<>();
    public static ArrayList<String> videoName = new ArrayList<>();
    public static ArrayList<String> videoList = new ArrayList<>();
    public static boolean is_conneted = false;
    /**
     * Evaluated once when the class loads, so a konnect.host property set later does not change
     * it. setPath's links, by contrast, are rebuilt on each call.
     */
    public static String tutorial_path = getHost()+"/tutorial.html";
    public static ImageLoader imageloader;
    public static SharedPreferences config_record;
    public static SharedPreferences date_info;
    public static SharedPreferences recentdevice;
    /**
     * Multiplies every text size the builders set. At 1.0, sizes pass through unchanged.
     */
    public static double textratio = 1.0;
    /**
     * Set in onCreate. Every scaling builder below reads it, so it must exist before any of them
     * runs.
     */
    public static ScreenSize screenSize;
    /**
     * clearUser replaces this object rather than clearing it. ManagerGetappuserinfo and
     * ManagerGetuserinfo write into whichever instance is current.
     */
    public static User user;
    public static String total_data = "";
    public static String used_data = "";
    public static String stall_id = "";
    public static StartUpMessage startUpMessage;
    public static Invoice invoice;
    public static String productid=",";
    /**
     * Fallback mcc values written into the temp conf when the user lacks an mcc pair.
     * ManagerGetMCC overwrites them from a reply.
     */
    public static String default_full_proxy_mcc = "460";
    public static String default_mcc_origin = "454";
    Context context;
    public static Context homecontext;
    /**
     * Shares its name with the nested interface. Inside expressions the name resolves to this
     * field, which setCalendarCallBack sets and the calendar dialog's ok button reads.
     */
    static CalendarCallBack CalendarCallBack;
    /**
     * Store named "response" whose "response" key holds the raw server reply that onCreate replays
     * through getJSON.
     */
    static SharedPreferences response;
    /**
     * Turns on both memory and disc caching for screens that load images through imageloader.
     */
    public static DisplayImageOptions options;
    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, although verifyStoragePermissions checks only the
     * write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so that the instance-level setup below reaches resources and preferences through
        // one reference.
        context = this;
        ForegroundCallbacks.init(this);
        // Only the background switch does anything here, writing a debug log line. The foreground
        // and killed events are empty.
        ForegroundCallbacks.get().addListener( new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
            }

            @Override
            public void onBecameBackground() {
                L.d("当前程序切换到后台");
            }

            @Override
            public void onKilled() {

            }
        });
        // Created before any view builder can run, since every one of them scales by it.
        screenSize = new ScreenSize(context);
        // Empty placeholders, so readers of startUpMessage and invoice find objects even before
        // any reply has been parsed.
        startUpMessage = new StartUpMessage("","","","");
        invoice = new Invoice("","","","","","","","","","","","","","","","","","","","","","","","","","");
        user = new User();
        // Every preference store is opened before getuuid and getJSON, which read and write them.
        // Moving these lines later would leave those static fields null when those calls run.
        response = getSharedPreferences("response",Context.MODE_PRIVATE);
        AppCheckingResponse = getSharedPreferences("AppCheckingResponse",Context.MODE_PRIVATE);
        lengthLimit = 128;
        userinfo = getSharedPreferences("USER", Context.MODE_PRIVATE);
        spuuid = getSharedPreferences("uuid", Context.MODE_PRIVATE);
        config_record = getSharedPreferences("config_record", Context.MODE_PRIVATE);
        date_info = getSharedPreferences("date_info",Context.MODE_PRIVATE);
        recentdevice = getSharedPreferences("recentdevice",Context.MODE_PRIVATE);
        home_country_desc = context.getResources().getString(R.string.home_country_desc);
        // videoName and videoList are parallel lists: entry i of one titles the asset file at
        // entry i of the other. Additions must keep both lists in the same order.
        videoName.add("NUU Konnect basic operation");
        videoName.add("How to connect NUU Konnect i1");
        videoName.add("How to buy package");
        videoList.add("on_off_reset.3gp");
        videoList.add("connect_wifi.3gp");
        videoList.add("buy_package.3gp");

        // getuuid needs spuuid, opened above. setPath must run before any request uses serverLink.
        // copyAssets writes the bundled files out again on every start.
        getuuid();
        setPath();
        copyAssets();
        //UniversalImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .memoryCacheSize(4 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(500)
                .build();

        // The configuration caps the memory cache at 4 * 1024 * 1024 bytes and the disc cache at
        // 50 MB or 500 files, using three loader threads below normal priority. init must run
        // before screens use the shared instance.
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        imageloader = ImageLoader.getInstance();
        // Replays the last saved reply so that state is filled before any network call. On a first
        // run the stored value is empty, the JSONObject constructor throws, and the catch keeps
        // the defaults set above.
        try {
            getJSON(response.getString("response", ""));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // If the package name is not found, the empty catch leaves AppsVersion null.
            AppsVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Hashes the bytes with MD5 and renders the 128-bit digest as lowercase hex. Signum 1 makes
     * BigInteger treat the digest as unsigned, and toString(16) drops leading zeros, which the
     * loop then restores. The result is null only if the platform lacks MD5.
     */
    public static String convertToMd5(byte[] bytes) {

        MessageDigest mdEnc = null;
        String hashtext = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(bytes, 0, bytes.length);
            hashtext = new BigInteger(1, mdEnc.digest()).toString(16);
            // pad to 32 hex digits
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashtext;
    }
    /**
     * Same hashing for text. getBytes uses the platform default charset, so hashes compared across
     * systems need the same charset.
     */
    public static String convertToMd5(String string) {
        String hashtext = null;
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            byte[] bytes = string.getBytes();
            mdEnc.update(bytes, 0, bytes.length);
            hashtext = new BigInteger(1, mdEnc.digest()).toString(16);
            // pad to 32 hex digits
            while ( hashtext.length() < 32 ) {
                hashtext = "0" + hashtext;
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return hashtext;
    }

    /**
     * Resets the startup message and logs the user out locally by wiping the stored user data.
     */
    public static void clearinfo(){
        startUpMessage = new StartUpMessage("","","","");
        clearUser();
    }

    /**
     * Rebuilds the three server links from getHost, so a konnect.host property set before this
     * call takes effect. The local variable shadows the static host field, which stays unchanged.
     */
    public static void setPath(){
        String host = getHost();
        serverLink = host + "/api/interface.php";
        fileLink = host +"/api/conf";
        news_image_path = host + "/news_image/";
    }

    /**
     * Unlike the other helpers, this does no screen scaling. x and y are pixels.
     */
    public static TextView setTextView(Context context, int x, int y, int lp_ww, int lp_wh, int marginLeft, int marginTop, int marginRight, int marginBottom, RelativeLayout relativeLayout) {
        TextView tv = new TextView(context);
        // lp_ww and lp_wh go straight into the layout params, so the platform's MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) work here as well as pixel sizes.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lp_ww, lp_wh);
        //LayoutParams: To wrap_content, you either need to write "layout_width = wrap_content" within the xml widget tag, or setLayoutParams(...) , which you can access by calling the method getLayoutParams() on your TextView/Button/etc.
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        tv.setLayoutParams(lp);
        tv.setX(x);
        tv.setY(y);
        relativeLayout.addView(tv);
        return tv;
    }

    /**
     * Scales a text size by textratio without placing anything. For example, 20 with a ratio of
     * 1.0 gives 20.0.
     */
    public static float textSize (int textsize){
        return (float)(textsize * textratio);
    }

    /**
     * x, y, lp_ww and lp_wh are percentages of the screen: on a 1080 by 1920 screen, x=50 gives
     * 540 px and lp_wh=10 gives 192 px. A width or height of -1 or -2 is a layout constant for
     * match parent or wrap content and passes through unscaled.
     */
    public static TextView setTextView(Context context, double x, double y, double lp_ww, double lp_wh, int textSize, int gravity, RelativeLayout relativeLayout) {
        x = x * screenSize.getScreenSizeX() * 0.01;
        // Truncates the position to whole pixels while keeping the double type. Width and height
        // are truncated only when cast for the layout params.
        x = (int) x;
        y = y * screenSize.getScreenSizeY() * 0.01;
        y = (int) y;
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = lp_ww * screenSize.getScreenSizeX() * 0.01;
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = lp_wh * screenSize.getScreenSizeY() * 0.01;

        double TextSize = textSize * textratio;
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) lp_ww, (int) lp_wh);
        //LayoutParams: To wrap_content, you either need to write "layout_width = wrap_content" within the xml widget tag, or setLayoutParams(...) , which you can access by calling the method getLayoutParams() on your TextView/Button/etc.
        tv.setLayoutParams(lp);
        tv.setX((float) x);
        tv.setY((float) y);
        // The scaled size is cut to an int before setTextSize, so 15 with a ratio of 0.9 gives
        // 13.5 and then 13.
        tv.setTextSize((int) (TextSize));
        tv.setGravity(gravity);
        // The view is attached before it is returned, so callers only style it and must not add it
        // again; adding a view that already has a parent throws.
        relativeLayout.addView(tv);
        return tv;
    }

    /**
     * Same percentage placement as the RelativeLayout overload, but the view is appended after the
     * LinearLayout's existing children.
     */
    public static TextView setTextView(Context context, double x, double y, double lp_ww, double lp_wh, int textSize, int gravity, LinearLayout linearLayout) {
        x = x * screenSize.getScreenSizeX() * 0.01;
        x = (int) x;
        y = y * screenSize.getScreenSizeY() * 0.01;
        y = (int) y;
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = lp_ww * screenSize.getScreenSizeX() * 0.01;
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = lp_wh * screenSize.getScreenSizeY() * 0.01;

        double TextSize = textSize * textratio;
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) lp_ww, (int) lp_wh);
        //LayoutParams: To wrap_content, you either need to write "layout_width = wrap_content" within the xml widget tag, or setLayoutParams(...) , which you can access by calling the method getLayoutParams() on your TextView/Button/etc.
        tv.setLayoutParams(lp);
        tv.setX((float) x);
        tv.setY((float) y);
        tv.setTextSize((int) (TextSize));
        tv.setGravity(gravity);
        linearLayout.addView(tv);
        return tv;
    }

    public static EditText setEditText(Context context, int x, int y, int lp_ww, int lp_wh, int textSize, int gravity, int inputForm, RelativeLayout relativeLayout) {
        // In this integer variant each scaled value is truncated at once, so 33 percent of a 1080
        // px width gives 356 rather than 356.4.
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = (int) (lp_ww * screenSize.getScreenSizeX() * 0.01);
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = (int) (lp_wh * screenSize.getScreenSizeY() * 0.01);

        double TextSize = textSize * textratio;
        EditText et = new EditText(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lp_ww, lp_wh);
        et.setLayoutParams(lp);
        et.setX(x);
        et.setY(y);
        et.setTextSize((int) TextSize);
        et.setGravity(gravity);
        // inputForm takes android.text.InputType flags, for example a password or number type.
        et.setInputType(inputForm);
        relativeLayout.addView(et);
        return et;
    }

    /**
     * Creates an empty child container placed by percent. Fractional pixels survive until the
     * layout params cast them to int, and setX and setY receive floats.
     */
    public static RelativeLayout setRelativeLayout(Context context, double x, double y, double lp_ww, double lp_wh, RelativeLayout relativeLayout) {

        x = x * screenSize.getScreenSizeX() * 0.01;
        y = y * screenSize.getScreenSizeY() * 0.01;
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = lp_ww * screenSize.getScreenSizeX() * 0.01;
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = lp_wh * screenSize.getScreenSizeY() * 0.01;

        RelativeLayout rl= new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) lp_ww, (int) lp_wh);
        rl.setLayoutParams(lp);
        rl.setX((float) x);
        rl.setY((float) y);

        relativeLayout.addView(rl);
        return rl;
    }

    /**
     * Placement works as in setRelativeLayout. The scale type decides how the image fits the
     * scaled box.
     */
    public static ImageView setImageView(Context context, double x, double y, double lp_ww, double lp_wh, ImageView.ScaleType scaleType, RelativeLayout relativeLayout) {

        x = x * screenSize.getScreenSizeX() * 0.01;
        y = y * screenSize.getScreenSizeY() * 0.01;
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = lp_ww * screenSize.getScreenSizeX() * 0.01;
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = lp_wh * screenSize.getScreenSizeY() * 0.01;

        ImageView imageView= new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) lp_ww, (int) lp_wh);
        imageView.setLayoutParams(lp);
        imageView.setX((float) x);
        imageView.setY((float) y);
        imageView.setScaleType(scaleType);

        relativeLayout.addView(imageView);
        return imageView;
    }

    /**
     * Integer percentages are truncated after scaling, as in setEditText.
     */
    public static Button setButton(Context context, int x, int y, int lp_ww, int lp_wh, int textSize, int gravity, RelativeLayout relativeLayout) {
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = (int) (lp_ww * screenSize.getScreenSizeX() * 0.01);
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = (int) (lp_wh * screenSize.getScreenSizeY() * 0.01);

        double TextSize = textSize * textratio;
        Button button = new Button(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lp_ww, lp_wh);
        button.setLayoutParams(lp);
        button.setX(x);
        button.setY(y);
        button.setTextSize((int) (TextSize));
        button.setGravity(gravity);

        relativeLayout.addView(button);
        return button;
    }
    /**
     * width and height follow the same rule as in the other builders: -1 and -2 pass through, and
     * any other value is a percentage.
     */
    public static Switch setSwitch(Context context, int x, int y, int width, int height, int textsize, int gravity, RelativeLayout relativeLayout) {
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (width!=-1&&width!=-2) width = (int) (width * screenSize.getScreenSizeX() * 0.01);
        if (height!=-1&&height!=-2) height = (int) (height * screenSize.getScreenSizeY() * 0.01);

        double TextSize = textsize * textratio;
        Switch button = new Switch(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        button.setLayoutParams(lp);
        button.setX(x);
        button.setY(y);
        button.setTextSize((int) (TextSize));
        button.setGravity(gravity);
        relativeLayout.addView(button);
        return button;
    }
    /**
     * A spinner gets no text size; only its gravity is set.
     */
    public static Spinner setSpinner(Context context, int x, int y, int width, int height, int gravity, RelativeLayout relativeLayout) {
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (width!=-1&&width!=-2) width = (int) (width * screenSize.getScreenSizeX() * 0.01);
        if (height!=-1&&height!=-2) height = (int) (height * screenSize.getScreenSizeY() * 0.01);

        Spinner spinner = new Spinner(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        spinner.setLayoutParams(lp);
        spinner.setX(x);
        spinner.setY(y);
        spinner.setGravity(gravity);
        relativeLayout.addView(spinner);
        return spinner;
    }

    /**
     * Placed by integer percent like the other builders. Callers add content through the returned
     * view.
     */
    public static ScrollView setScrollView(Context context, int x, int y, int width, int height, RelativeLayout relativeLayout) {
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (width!=-1&&width!=-2) width = (int) (width * screenSize.getScreenSizeX() * 0.01);
        if (height!=-1&&height!=-2) height = (int) (height * screenSize.getScreenSizeY() * 0.01);

        ScrollView scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        scrollView.setLayoutParams(lp);
        scrollView.setX(x);
        scrollView.setY(y);
        relativeLayout.addView(scrollView);
        return scrollView;
    }

    /**
     * Mixed types: the position is an integer percentage truncated at once, while width and height
     * stay doubles until the layout params cast them.
     */
    public static ListView setListView(Context context, int x, int y, double lp_ww, double lp_wh, RelativeLayout relativeLayout) {
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = lp_ww * screenSize.getScreenSizeX() * 0.01;
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = lp_wh * screenSize.getScreenSizeY() * 0.01;

        ListView listView = new ListView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) lp_ww, (int) lp_wh);
        listView.setLayoutParams(params);
        listView.setX(x);
        listView.setY(y);
        relativeLayout.addView(listView);
        return listView;
    }

    /**
     * Built and placed like setListView but with integer sizes. Refresh listeners are left to the
     * caller.
     */
    public static PullToRefreshListView setPullToRefreshListView(Context context, int x, int y, int lp_ww, int lp_wh, RelativeLayout relativeLayout) {
        x = (int) (x * screenSize.getScreenSizeX() * 0.01);
        y = (int) (y * screenSize.getScreenSizeY() * 0.01);
        if (lp_ww!=-1&&lp_ww!=-2) lp_ww = (int) (lp_ww * screenSize.getScreenSizeX() * 0.01);
        if (lp_wh!=-1&&lp_wh!=-2) lp_wh = (int) (lp_wh * screenSize.getScreenSizeY() * 0.01);

        PullToRefreshListView pullToRefreshListView = new PullToRefreshListView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lp_ww, lp_wh);
        pullToRefreshListView.setLayoutParams(params);
        pullToRefreshListView.setX(x);
        pullToRefreshListView.setY(y);
        relativeLayout.addView(pullToRefreshListView);
        return pullToRefreshListView;
    }

    /**
     * Wipes every key in the "USER" store, token included, with a synchronous commit. It then
     * installs a fresh User, so code that reads user fields never meets null.
     */
    static void clearUser() {
        SharedPreferences.Editor editor = userinfo.edit();
        editor.clear();
        editor.commit();//save
        user = null;
        user = new User();
    }

    /**
     * Reads the uuid saved by setuuid. A first run yields an empty string.
     */
    private void getuuid() {//get uuid from sharedpref
        uuid = spuuid.getString("uuid", "");
    }

    /**
     * commit writes synchronously, so the uuid survives even if the process ends right after.
     */
    private static void setuuid() {
        SharedPreferences.Editor editor = spuuid.edit();//get editor form pref
        editor.putString("uuid", uuid);
        editor.commit();//save
    }

    /**
     * Parses one server reply and hands it to every parser, and the order matters. ManagerGetMCC
     * runs first, so the defaults are current when ManagerGetuserinfo writes the temp conf.
     * ManagerGetuserinfo runs after ManagerGetappuserinfo, so user_info's token overwrites the
     * in-memory one, even with "" when that key is missing, while the stored token stays the
     * app_user_info one. Only the JSONObject constructor can throw out of here.
     */
    public static void getJSON(String string) throws Exception {
        JSONObject responseJSONObject = new JSONObject(string);
        ManagerGetMCC(responseJSONObject);
        ManagerGetstartUpMessage(responseJSONObject);
        Log.i("","ManagerGetappuserinfo0");
        ManagerGetConfigFiles(responseJSONObject);
        ManagerGetInvoice(responseJSONObject);
        ManagerGetappuserinfo(responseJSONObject);
        ManagerGetuserinfo(responseJSONObject);
        ManagerGetNewsList(responseJSONObject);
        ManagerGetDeviceList(responseJSONObject);
        ManagerGetSubscriptionList(responseJSONObject,"subscription_list");
        ManagerGetProductList(responseJSONObject, "product_list");
        ManagerGetPurchaseRecord(responseJSONObject,"purchase_record");
        ManagerGetUsedData(responseJSONObject);
        ManagerGetUsedPackage(responseJSONObject);
        ManagerGetActivatedPackage(responseJSONObject);
        ManagerGetGrandTotal(responseJSONObject);
    }

    /**
     * The server sends the origin value under default_mcc_origin_new. A key that is absent or
     * empty keeps the current default.
     */
    public static void ManagerGetMCC(JSONObject responseJSONObject) {
        if (!responseJSONObject.optString("default_mcc_origin_new", "").equals("")) {
            AppManager.default_mcc_origin = responseJSONObject.optString("default_mcc_origin_new", "");
        }
        if (!responseJSONObject.optString("default_full_proxy_mcc", "").equals("")) {
            AppManager.default_full_proxy_mcc = responseJSONObject.optString("default_full_proxy_mcc", "");
        }
    }

    /**
     * Builds a short label from used_data. For example, 1500 KB becomes 1500/1024 = 1.46484375,
     * rounded to "1.46", and the unit "MB used" is cut to its first two characters, giving "1.46
     * MB". Any failure keeps the old label.
     */
    private static void ManagerGetGrandTotal(JSONObject responseJSONObject) {
        try {
            String grand = responseJSONObject.optString("used_data","");
            if (!grand.equals("")) {
                data_grand_total = data_and_unit_conversion(grand)[0] + " " + data_and_unit_conversion(grand)[1].substring(0, 2);
            }
        }catch (Exception e){

        }
    }

    private static void ManagerGetHomeCountryDes(JSONObject responseJSONObject) {
        try {
            home_country_desc = responseJSONObject.optString("home_country_desc");
        }catch (Exception e){

        }
    }

    /**
     * Replaces activated_package only when the reply has the array. The new list is assigned
     * before the loop, so an element that fails the cast ends the loop and keeps the entries read
     * so far. begin_date and end_date feed the begin and expire fields, and every value defaults
     * to "".
     */
    private static void ManagerGetActivatedPackage(JSONObject responseJSONObject) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray("activated_package");
            if (jsonArray==null) return;
            AppManager.activated_package = new ArrayList<>();
            for (int i = 0; i<jsonArray.length();i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String package_id = jsonObject.optString("package_id","");
                String package_name = jsonObject.optString("package_name","");
                String device_package_id = jsonObject.optString("device_package_id","");
                String package_begin_date = jsonObject.optString("begin_date","");
                String package_expire_date = jsonObject.optString("end_date","");
                String order_time = jsonObject.optString("order_time", "");

                String data = jsonObject.optString("data", "");
                String used = jsonObject.optString("used_data", "");
                String status = jsonObject.optString("status", "");
                AppManager.activated_package.add(new com.draneno.classfile.Package(package_id,package_name,device_package_id,package_begin_date,package_expire_date,order_time,data,used, status));
            }

            Log.i("","ManagerGetActivatedPackage="+activated_package.size());
        }catch (Exception e){
        }
    }

    /**
     * used_data and data are read as ints, so missing or non-numeric values become 0; the other
     * fields default to "". The constructor arguments are positional and do not follow the JSON
     * order, so keep them aligned with Used_package.
     */
    private static void ManagerGetUsedPackage(JSONObject responseJSONObject) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray("used_package");
            if (jsonArray==null) return;
            AppManager.used_package = new ArrayList<>();
            for (int i = 0; i<jsonArray.length();i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String country = jsonObject.optString("country","");
                int usedData = jsonObject.optInt("used_data",0);
                int data = jsonObject.optInt("data",0);
                String end_date = jsonObject.optString("end_date","");
                String package_name = jsonObject.optString("package_name","");
                String begin_date = jsonObject.optString("begin_date","");
                String order_time = jsonObject.optString("order_time", "");
                AppManager.used_package.add(new Used_package(country,usedData,end_date,package_name,data,begin_date,order_time));
            }
        }catch (Exception e){
        }
    }

    /**
     * Needs no try, since optString cannot throw. Absent or empty values leave the previous
     * totals, so a reply without usage data never blanks them.
     */
    private static void ManagerGetUsedData(JSONObject responseJSONObject) {
        String getused_data = responseJSONObject.optString("used_data", "");
        String gettotal_data = responseJSONObject.optString("total_data","");
        if (!getused_data.equals("")) {
            used_data = getused_data;
        }
        if (!gettotal_data.equals("")) {
            total_data = gettotal_data;
        }
    }

    /**
     * Copies user_info into the current user. lang falls back to "eng", and region and home
     * country fall back to "HK", when missing. It then rewrites the temp conf, since the mcc pair
     * just read decides which lines saveTempNUUConf appends. A reply without user_info skips both
     * steps.
     */
    private static void ManagerGetuserinfo(JSONObject responseJSONObject) {
        try {//user info
            JSONObject getuserinfo
                    = responseJSONObject.optJSONObject("user_info");
            if (getuserinfo==null) return;
            Log.i("","user_info="+getuserinfo);
            user.token = getuserinfo.optString("token","");
            user.user_info_id = getuserinfo.optString("user_info_id","");
            user.display_name = getuserinfo.optString("display_name","");
            user.user_no = getuserinfo.optString("user_no","");
            user.first_name = getuserinfo.optString("first_name","");
            user.last_name = getuserinfo.optString("last_name","");
            user.is_mobile_verified = getuserinfo.optString("is_mobile_verified","");
            user.profile_pic = getuserinfo.optString("profile_pic","");
            user.status = getuserinfo.optString("status","");
            user.lang = getuserinfo.optString("lang","eng");
            user.region = getuserinfo.optString("region","HK");
            user.home_country = getuserinfo.optString("home_country","HK");
            user.country_code = getuserinfo.optString("country_code","");
            user.email = getuserinfo.optString("email","");
            user.mobile = getuserinfo.optString("mobile","");
            user.staff_id = getuserinfo.optString("staff_id","");
            user.is_working = getuserinfo.optString("is_working","");
            user.mcc = getuserinfo.optString("mcc","");
            user.full_proxy_mcc = getuserinfo.optString("full_proxy_mcc","");
            saveTempNUUConf();
        } catch (Exception e) {
        }
    }

    /**
     * Takes the token and uuid, persisting the token to the "USER" store and the uuid to the
     * "uuid" store, so getuuid restores it on the next start. optString without a fallback gives
     * "" for a missing key, and that value is stored too.
     */
    private static void ManagerGetappuserinfo(JSONObject responseJSONObject) {
        try {//app user info
            JSONObject getappuserinfo
                    = responseJSONObject.optJSONObject("app_user_info");
            if (getappuserinfo==null) return;
            Log.i("","ManagerGetappuserinfo1");
            user.token = getappuserinfo.optString("token");
            userinfo.edit().putString("token", user.token).commit();
            uuid = getappuserinfo.optString("uuid");
            Log.i("","ManagerGetappuserinfo2");
            setuuid();
        } catch (Exception e) {
            Log.i("","ManagerGetappuserinfo3");
        }
    }

    /**
     * Replaces startUpMessage only when the reply has startupMessage. must_update stays the string
     * as sent.
     */
    private static void ManagerGetstartUpMessage(JSONObject responseJSONObject) {
        try {
            JSONObject getstartupMessage
                    = responseJSONObject.optJSONObject("startupMessage");
            if (getstartupMessage==null) return;
            String title = getstartupMessage.optString("title", "");
            String message = getstartupMessage.optString("message", "");
            String mustUpdate = getstartupMessage.optString("must_update", "");
            String go_to_link = getstartupMessage.optString("go_to_link", "");
            startUpMessage = new StartUpMessage(title, message, mustUpdate, go_to_link);
        } catch (Exception e) {

        }
    }

    /**
     * Missing keys become "". The 26 values are positional, so their order must match the Invoice
     * constructor exactly.
     */
    private static void ManagerGetInvoice(JSONObject responseJSONObject) {
        try {
            JSONObject invoice_detail = responseJSONObject.optJSONObject("invoice_detail");
            if (invoice_detail==null) return;
            invoice = new Invoice(
                    invoice_detail.optString("invoice_id","")
                    ,invoice_detail.optString("invoice_no","")
                    ,invoice_detail.optString("user_info_id","")
                    ,invoice_detail.optString("region","")
                    ,invoice_detail.optString("receipent_name","")
                    ,invoice_detail.optString("receipent_contact","")
                    ,invoice_detail.optString("address","")
                    ,invoice_detail.optString("address_change_dt","")
                    ,invoice_detail.optString("delivery_date","")
                    ,invoice_detail.optString("discount_code","")
                    ,invoice_detail.optString("discount_code_id","")
                    ,invoice_detail.optString("discount_amount","")
                    ,invoice_detail.optString("currency","")
                    ,invoice_detail.optString("amount","")
                    ,invoice_detail.optString("payment_method","")
                    ,invoice_detail.optString("payment_installment_period","")
                    ,invoice_detail.optString("payment_status","")
                    ,invoice_detail.optString("payment_gateway_ref_no","")
                    ,invoice_detail.optString("payment_gateway_return","")
                    ,invoice_detail.optString("create_dt","")
                    ,invoice_detail.optString("payment_success_dt","")
                    ,invoice_detail.optString("payment_fail_dt","")
                    ,invoice_detail.optString("payment_cancel_dt","")
                    ,invoice_detail.optString("lastupdate_dt","")
                    ,invoice_detail.optString("lang","")
                    ,invoice_detail.optString("is_skip_paypal", ""));
        } catch (Exception e) {

        }
    }

    /**
     * Appends to config_files instead of replacing it, so repeated replies add entries next to the
     * earlier ones. Every field, including size, time and checksum, is kept as a string.
     */
    private static void ManagerGetConfigFiles(JSONObject responseJSONObject) {
        try {//"config_files"
        JSONArray jsonArray = responseJSONObject.optJSONArray("config_files");
            if (jsonArray==null) return;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String filename = jsonObject.optString("filename","");
                String filesize = jsonObject.optString("filesize","");
                String filemtime = jsonObject.optString("filemtime","");
                String filemd5 = jsonObject.optString("filemd5","");
                String filepath = jsonObject.optString("filepath","");
                String filechmod = jsonObject.optString("filechmod","");
                String fileversion = jsonObject.optString("fileversion","");

                config_files.add(new Config(filename,filesize,filemtime,filemd5,filepath,filechmod,fileversion));
            }
        } catch (Exception e) {
        }
    }

    /**
     * source_name lets a caller choose which array to read; getJSON passes "subscription_list".
     * Each record passes 22 string fields positionally to Subscription.
     */
    private static void ManagerGetSubscriptionList(JSONObject responseJSONObject,String source_name) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray(source_name);
            if (jsonArray == null) return;
            AppManager.subscription_list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String roaming_plan_subscribe_record_id = jsonObject.optString("roaming_plan_subscribe_record_id","");
                String roaming_plan_id = jsonObject.optString("roaming_plan_id","");
                String invoice_id = jsonObject.optString("invoice_id","");
                String effective_start_dt = jsonObject.optString("effective_start_dt","");
                String effective_end_dt = jsonObject.optString("effective_end_dt","");
                String activate_dt = jsonObject.optString("activate_dt","");
                String start_date = jsonObject.optString("start_date","");
                String end_date = jsonObject.optString("end_date","");
                String data_used = jsonObject.optString("data_used","");
                String data_total = jsonObject.optString("data_total","");
                String device_sn = jsonObject.optString("device_sn","");
                String create_dt = jsonObject.optString("create_dt","");

                String plan_name_eng = jsonObject.optString("plan_name_eng","");
                String plan_name_cht = jsonObject.optString("plan_name_cht","");
                String plan_detail_eng = jsonObject.optString("plan_detail_eng","");
                String plan_detail_cht = jsonObject.optString("plan_detail_cht","");
                String price = jsonObject.optString("price","");
                String currency = jsonObject.optString("currency","");
                String package_id = jsonObject.optString("package_id","");
                String effective_month = jsonObject.optString("effective_month","");

                String status = jsonObject.optString("status","");
                String lastupdate_dt = jsonObject.optString("lastupdate_dt","");
                AppManager.subscription_list.add(new Subscription(roaming_plan_subscribe_record_id,roaming_plan_id,invoice_id,effective_start_dt,effective_end_dt,activate_dt,start_date,end_date,data_used,data_total,device_sn,create_dt,plan_name_eng,plan_name_cht,plan_detail_eng,plan_detail_cht,price,currency,package_id,effective_month,status,lastupdate_dt));

            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps five fields per record, in the constructor's order: device serial, subscribe record
     * id, English plan name, end date and start date.
     */
    private static void ManagerGetPurchaseRecord(JSONObject responseJSONObject,String source_name) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray(source_name);
            if (jsonArray == null) return;
            Log.i("","ManagerGetPurchaseRecord="+jsonArray);
            AppManager.purchase_record = new ArrayList<>();
            JSONObject object;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = (JSONObject) jsonArray.get(i);
                purchase_record.add(new PurchaseRecord(object.optString("device_sn","")
                        ,object.optString("roaming_plan_subscribe_record_id","")
                        ,object.optString("plan_name_eng","")
                        ,object.optString("end_date","")
                        ,object.optString("start_date", "")));
            }
        } catch (Exception e) {
        }
    }

    /**
     * package_id becomes the NewPackage id. cost and data stay strings.
     */
    private static void ManagerGetProductList
            (JSONObject responseJSONObject,String source_name) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray(source_name);
            if (jsonArray == null) return;
            AppManager.product_list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String id = jsonObject.optString("package_id","");
                String currency = jsonObject.optString("currency","");
                String cost = jsonObject.optString("cost","");
                String cycle_time_type = jsonObject.optString("cycle_time_type","");
                String cycle_time = jsonObject.optString("cycle_time","");
                String data = jsonObject.optString("data","");
                String time_zone = jsonObject.optString("time_zone","");
                String package_name = jsonObject.optString("package_name","");
                String remark = jsonObject.optString("remark","");
                AppManager.product_list.add(new NewPackage(id,currency,cost,cycle_time_type,cycle_time,data,time_zone,package_name,remark));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each device keeps its id, serial, name and creation time. An empty array yields an empty
     * list, while a reply without the key keeps the old list.
     */
    private static void ManagerGetDeviceList(JSONObject responseJSONObject) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray("device_list");
            if (jsonArray == null) return;
            AppManager.device_list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String user_device_id = jsonObject.optString("user_device_id", "");
                String device_sn = jsonObject.optString("device_sn", "");
                String device_name = jsonObject.optString("device_name", "");
                String create_dt = jsonObject.optString("create_dt", "");

                AppManager.device_list.add(new Device(user_device_id, device_sn, device_name, create_dt));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each news item carries titles, contents and four answers in cht, chs and eng variants,
     * matching optlang's three arguments, plus its images. An image element that fails its cast
     * throws past ManagerGetImageList's JSONException catch and ends this loop too.
     */
    private static void ManagerGetNewsList(JSONObject responseJSONObject) {
        try {
            JSONArray jsonArray = responseJSONObject.optJSONArray("news_list");
            if (jsonArray==null) return;
            AppManager.news_list = new ArrayList<>();
            ArrayList<Image> imageList;
            for (int i = 0; i < jsonArray.length() ; i++) {
                JSONObject newsJSONObject = (JSONObject) jsonArray.get(i);
                String news_id =  newsJSONObject.optString("news_id","");
                String news_type =  newsJSONObject.optString("news_type","");
                String message_type =  newsJSONObject.optString("message_type","");
                String send_to =  newsJSONObject.optString("send_to","");
                String title_cht =  newsJSONObject.optString("title_cht","");
                String title_chs =  newsJSONObject.optString("title_chs","");
                String title_eng =  newsJSONObject.optString("title_eng","");
                String content_cht =  newsJSONObject.optString("content_cht","");
                String content_chs =  newsJSONObject.optString("content_chs","");
                String content_eng =  newsJSONObject.optString("content_eng","");
                String create_dt =  newsJSONObject.optString("create_dt","");
                String user_response =  newsJSONObject.optString("user_response","");
                String answer_1_cht =  newsJSONObject.optString("answer_1_cht","");
                String answer_1_chs =  newsJSONObject.optString("answer_1_chs","");
                String answer_1_eng =  newsJSONObject.optString("answer_1_eng","");
                String answer_2_cht =  newsJSONObject.optString("answer_2_cht","");
                String answer_2_chs =  newsJSONObject.optString("answer_2_chs","");
                String answer_2_eng =  newsJSONObject.optString("answer_2_eng","");
                String answer_3_cht =  newsJSONObject.optString("answer_3_cht","");
                String answer_3_chs =  newsJSONObject.optString("answer_3_chs","");
                String answer_3_eng =  newsJSONObject.optString("answer_3_eng","");
                String answer_4_cht =  newsJSONObject.optString("answer_4_cht","");
                String answer_4_chs =  newsJSONObject.optString("answer_4_chs","");
                String answer_4_eng =  newsJSONObject.optString("answer_4_eng","");
                String response_answer =  newsJSONObject.optString("response_answer","");
                String start_date =  newsJSONObject.optString("start_date","");
                String end_date =  newsJSONObject.optString("end_date","");

                imageList = ManagerGetImageList(newsJSONObject);
                AppManager.news_list.add(new News(news_id, news_type, message_type, send_to, title_cht, title_chs, title_eng, content_cht, content_chs, content_eng, create_dt, user_response, answer_1_cht, answer_1_chs, answer_1_eng, answer_2_cht, answer_2_chs, answer_2_eng, answer_3_cht, answer_3_chs, answer_3_eng, answer_4_cht, answer_4_chs, answer_4_eng, response_answer, start_date, end_date,imageList));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a list in every case, empty when the item has no images array, so News never
     * receives null. Each entry pairs the image value with its thumbnail value.
     */
    private static ArrayList<Image> ManagerGetImageList(JSONObject jsonObject) {
        ArrayList<Image> imageList = new ArrayList<>();
        JSONArray imagesJSONArray = jsonObject.optJSONArray("images");
        if (imagesJSONArray == null) return imageList;
        try {
            for (int i = 0; i < imagesJSONArray.length(); i++) {
                JSONObject tempJSONObject = (JSONObject) imagesJSONArray.get(i);
                imageList.add(new Image(tempJSONObject.optString("image", ""), tempJSONObject.optString("thumbnail", "")));
            }
        } catch (JSONException e) {

        }
        return imageList;
    }

    /**
     * Converts the int address from the Wi-Fi connection info into dotted form through Formatter.
     * It reflects only the Wi-Fi interface.
     */
    public static String getIP(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        String ip = Formatter.formatIpAddress(ipAddress);
        return ip;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, whatever its type. It returns false
     * when the manager or the list is missing or when none is connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(CONNECTIVITY_SERVICE);
        if (cm!=null){
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni!=null){
                for(int i=0;i<ni.length;i++){
                    if(ni[i].getState()==NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the dialing code for the SIM's country. Each resource entry is split on commas,
     * field 1 is compared with the upper-cased ISO code, and field 0 is returned. With no match
     * the code falls back to "852".
     */
    public static String GetCountryZipCode(Context context){
        String CountryID=((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        String[] countryCodes=context.getResources().getStringArray(R.array.CountryCodes);
        String countryZipCode = "852";
        for(int i=0;i<countryCodes.length;i++){
            String[] fields=countryCodes[i].split(",");
            if(fields[1].trim().equals(CountryID.trim())){
                countryZipCode=fields[0];
                break;
            }
        }
        return countryZipCode;
    }

    /**
     * Scales the total and used amounts together, choosing the unit from the total; each step
     * divides both by 1024 while the total exceeds 1000. A total of 2097152 with 524288 used
     * becomes 2048 and 512 MB, then 2 and 0.5 GB, giving {"2","GB","0.5"}. A total of 1010 still
     * steps, giving about 0.986 MB. Unparsable input returns {"0","MB","0"}.
     */
    public static String[] data_and_unit_conversion_used (String data_used,String data_total){
        double dataValue,data_usedValue;
        String unit = "",data_usedString = "",dataString = "";
        BigDecimal bigDecimal;
        try {
            dataValue = Double.valueOf(data_total);
            data_usedValue = Double.valueOf(data_used);
            unit = "KB";
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                data_usedValue = data_usedValue / 1024;
                unit = "MB";
            }
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                data_usedValue = data_usedValue / 1024;
                unit = "GB";
            }
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                data_usedValue = data_usedValue / 1024;
                unit = "TB";
            }
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                data_usedValue = data_usedValue / 1024;
                unit = "PB";
            }
            // new BigDecimal(double) keeps the binary value exactly, and rounding to three
            // significant digits trims it, so 1.46484375 becomes 1.46.
            bigDecimal = new BigDecimal(dataValue);
            dataString = bigDecimal.round(new MathContext(3)).toString();
            bigDecimal = new BigDecimal(data_usedValue);
            data_usedString = bigDecimal.round(new MathContext(3)).toString();
            Log.i("","data_and_unit_conversion="+dataString);
            return new String[]{dataString, unit,data_usedString};
        }catch (Exception e){
            return new String[]{"0","MB","0"};
        }
    }

    /**
     * Single-amount version whose unit carries the word "used". ManagerGetGrandTotal relies on the
     * unit's first two characters being the unit letters. Null or unparsable input returns
     * {"0","MB used"}.
     */
    public static String[] data_and_unit_conversion (String data){
        double dataValue;
        String unit = "KB used";
        BigDecimal bigDecimal;
        try {
            dataValue = Double.valueOf(data);
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                unit = "MB used";
            }
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                unit = "GB used";
            }
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                unit = "TB used";
            }
            if (dataValue>1000){
                dataValue = dataValue / 1024;
                unit = "PB used";
            }
            bigDecimal = new BigDecimal(dataValue);
            data = bigDecimal.round(new MathContext(3)).toString();
            Log.i("","data_and_unit_conversion="+data);
            return new String[]{data, unit};
        }catch (Exception e){
            return new String[]{"0","MB used"};
        }
    }

    /**
     * Matches the whole string against the platform email pattern; a partial match is not enough.
     */
    public static boolean checkEmail(String email) {      //邮箱
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            return false;
        }else{
            return true;
        }

    }

    /**
     * Folder on external storage that holds the downloads, the conf file and its temp copy.
     */
    public static String getLocalFilePath() {
        String path = Environment.getExternalStorageDirectory() +"/Konnect";
        return path;
    }

    /**
     * Reports whether the temp conf still matches what saveTempNUUConf would write now. Only the
     * conf file name is checked, and any other name returns true at once. The current conf is read
     * with its mcc lines dropped, the mcc pair is appended, and the MD5 of that text is compared
     * with the MD5 of the temp file read line by line. A missing file reads as empty.
     */
    public static boolean checkIsSameTempNUUConf(String filename){
        if (filename.equals("nuu.conf")){
            String path = getLocalFilePath();
            String conf_name = "/nuu.conf";
            File conf = new File(path + conf_name);
            File temp_conf = new File(path + "/temp" + conf_name);
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(conf));
                String line;

                while ((line = br.readLine()) != null) {
                    // Filtering on substrings drops any line that mentions either key, so the
                    // appended pair is the only one left in the rebuilt text.
                    if (!line.contains("mcc_origin") && !line.contains("full_proxy_mcc")) {
                        text.append(line);
                        text.append('\n');
                    }
                }
                br.close();
            } catch (IOException e) {
            }

            StringBuilder temp_text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(temp_conf));
                String line;

                // readLine strips line endings, and each line gets back a single newline. A temp
                // file written by saveTempNUUConf therefore reads back in the same form as the
                // rebuilt text.
                while ((line = br.readLine()) != null) {
                    temp_text.append(line);
                    temp_text.append('\n');
                }
                br.close();
            } catch (IOException e) {
            }
            byte[] additional;
            String additional_string;
            // The user's values are used only when both are non-empty; otherwise both defaults are
            // used together, never a mix. The leading newline leaves one blank line between the
            // kept text and the pair.
            if (!user.mcc.equals("") && !user.full_proxy_mcc.equals("")) {
                additional_string = "\nmcc_origin=\"" + user.mcc + "\"\nfull_proxy_mcc=\"" + user.full_proxy_mcc + "\"\n";
                Log.i("","additional_string="+additional_string);
                additional = additional_string.getBytes();
            }else{
                additional_string = "\nmcc_origin=\"" + AppManager.default_mcc_origin + "\"\nfull_proxy_mcc=\"" + AppManager.default_full_proxy_mcc + "\"\n";
                Log.i("","additional_string="+additional_string);
                additional = additional_string.getBytes();
            }
            ArrayList<byte[]> byteList = new ArrayList<>();
            byteList.add(text.toString().getBytes());
            byteList.add(additional);
            byte[] new_conf_bytes = joinByte(byteList);
            byte[] temp_conf_bytes = temp_text.toString().getBytes();

            Log.i("", "checkIsSameTempNUUConf.check.new=" + convertToMd5(new_conf_bytes).toUpperCase());
            Log.i("", "checkIsSameTempNUUConf.check.original=" + convertToMd5(temp_conf_bytes).toUpperCase());
            // Both hashes are already lowercase hex, so upper-casing both sides keeps the
            // comparison the same, and equal hashes mean equal content.
            if (convertToMd5(new_conf_bytes).toUpperCase().equals(convertToMd5(temp_conf_bytes).toUpperCase())) {
                return true;//same
            }
            return false;//!same
        }
        return true;
    }

    /**
     * Rebuilds the temp conf. It keeps every line of the conf that lacks the mcc keys, appends the
     * mcc pair chosen as in checkIsSameTempNUUConf, and writes the result to the temp folder,
     * replacing any earlier copy. Both methods must build the text identically, or the check
     * reports a change when nothing changed.
     */
    public static void saveTempNUUConf(){
        String path = getLocalFilePath();
        String conf_name = "/nuu.conf";
        File conf = new File(path + conf_name);
        int size = (int) conf.length();
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(conf));
            String line;

            while ((line = br.readLine()) != null) {
                if (!line.contains("mcc_origin") && !line.contains("full_proxy_mcc")) {
                    text.append(line);
                    text.append('\n');
                }
            }
            br.close();
        }
        catch (IOException e) {
        }
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(conf));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
//        after reading nuu.conf create new nuu.conf from this line
        File temp_path = new File(path + "/temp");
        // mkdirs creates the temp folder along with any missing parents.
        if (!temp_path.exists()) {
            temp_path.mkdirs();
        }
        // The leading slash is cut so that File joins the folder and the name with a single
        // separator.
        File save_conf = new File(path + "/temp", conf_name.substring(1, conf_name.length()));
        if (save_conf.exists()) {
            save_conf.delete();
        }
        String additional_string;
        byte[] additional;
        if (!user.mcc.equals("")&&!user.full_proxy_mcc.equals("")) {
            additional_string = "\nmcc_origin=\"" + user.mcc + "\"\nfull_proxy_mcc=\"" + user.full_proxy_mcc + "\"\n";
            Log.i("","additional_string="+additional_string);
            additional = additional_string.getBytes();
        }else{
            additional_string = "\nmcc_origin=\"" + AppManager.default_mcc_origin + "\"\nfull_proxy_mcc=\"" + AppManager.default_full_proxy_mcc + "\"\n";
            Log.i("","additional_string="+additional_string);
            additional = additional_string.getBytes();
        }
        ArrayList<byte[]> byteList = new ArrayList<>();
        byteList.add(text.toString().getBytes());
        byteList.add(additional);
        byte[] new_conf_bytes = joinByte(byteList);
        Log.i("", "checkIsSameTempNUUConf.beforesave=" + convertToMd5(new_conf_bytes).toUpperCase());
        try {
            // FileOutputStream creates the file afresh. Errors are only printed, so a failed write
            // after the delete above leaves no temp conf.
            FileOutputStream fop = new FileOutputStream(save_conf);
            fop.write(new_conf_bytes);
            fop.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reads back what was written and logs the hash of its non-mcc lines for tracing; nothing
        // depends on the result.
        File new_save_conf = new File(path + "/temp" + conf_name);
        StringBuilder saved_text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(new_save_conf));
            String line;

            while ((line = br.readLine()) != null) {
                if (!line.contains("mcc_origin") && !line.contains("full_proxy_mcc")) {
                    saved_text.append(line);
                    saved_text.append('\n');
                }
            }
            br.close();
        } catch (IOException e) {
        }
        Log.i("", "checkIsSameTempNUUConf.saved=" + convertToMd5(saved_text.toString().getBytes()).toUpperCase());
    }

    /**
     * Concatenates the arrays in list order into one array sized to their total length. For
     * example, [1,2] and [3] give [1,2,3], and an empty list gives an empty array.
     */
    private static byte[] joinByte(ArrayList<byte[]> byteList) {
        int length = 0;
        for (byte[] subByte : byteList) {
            length += subByte.length;
        }

        byte[] result = new byte[length];
        int index = 0;
        for (byte[] subByte : byteList) {
            for (byte aSubByte : subByte) {
                result[index++] = aSubByte;
            }
        }
        return result;
    }

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // requestPermissions returns at once. The user's answer arrives later in the activity's
        // onRequestPermissionsResult with request code 1, so callers cannot assume access right
        // after this call.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * The delete only removes the same file the download writes when dirType names the Konnect
     * folder. Returns the DownloadManager id used for later queries.
     */
    public static long downloadFile(Context context,String link,String dirType,String storedFileName,DownloadManager downloadManager){
        // The folder is created first, so the old file can be removed and the new download has a
        // place to land.
        File path = new File(getLocalFilePath());
        if (!path.exists()){
            path.mkdirs();
        }
        File save = new File(getLocalFilePath(),storedFileName);
        if (save.exists()){
            save.delete();
        }
        Uri uri = Uri.parse(link);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Both Wi-Fi and mobile networks are allowed, but roaming is not, so a download does not
        // proceed while the phone roams.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Konnect Downloading")
                .setDescription("").setDestinationInExternalPublicDir(dirType, storedFileName);
        // enqueue returns at once with an id. Progress is read later through checkBytesDownloaded
        // using that id.
        return   downloadManager.enqueue(request);
    }

    /**
     * Returns the sum of bytes downloaded so far across all ids. Unknown
     * ids add 0. The total is an int, so it cannot hold more than Integer.MAX_VALUE bytes.
     */
    public static int checkBytesDownloaded(DownloadManager manager, ArrayList<Long> DOWNLOAD_ID_INSTANCE){
        int bytes_downloaded;
        int total = 0;
        //bytes_downloaded is being initialized to zero each time
        DownloadManager.Query query = new DownloadManager.Query();

        for (long IdInstance : DOWNLOAD_ID_INSTANCE){
            // One query object is reused, and setting the filter replaces the previous id rather
            // than adding to it.
            query.setFilterById(IdInstance);
            Cursor c = manager.query(query);
            bytes_downloaded = 0;
            // An id the manager no longer knows gives an empty cursor, so moveToFirst fails and 0
            // is added.
            if (c.moveToFirst()) {
                bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }
            total += bytes_downloaded;
            c.close();
        }
        return total;
    }

    /**
     * Receives the date picked in show_calendar as a zero-padded year-month-day string.
     */
    public interface CalendarCallBack {
        void onCalendarCallBack(String date);
    }

    /**
     * Removes every entry with the id. Stepping i back after a removal re-checks the index that
     * the next entry shifted into, so for ids [a, a, b] both a entries go.
     */
    public static void RemoveIdFromPOAO(String id){
        for (int i=0;i<POAO.size();i++){
            if (POAO.get(i).id.equals(id)){
                POAO.remove(i--);
            }
        }
    }

    /**
     * Returns the object of the first entry with the id, or null when no entry has it. The entry
     * stays in the list.
     */
    public static Object getPOAO(String id){
        for (int i=0;i<POAO.size();i++){
            if (POAO.get(i).id.equals(id)){
                return POAO.get(i).object;
            }
        }
        return null;
    }

    /**
     * Shows a grid of dates running from daysBefore days before today to daysAfter days after,
     * shifted by a weekday offset. Pressing ok passes the tapped date to the registered callback.
     */
    public static void show_calendar(Context context,int daysBefore,int daysAfter){
        final LayoutInflater inflater = LayoutInflater.from(context);
        View calendar = inflater.inflate(R.layout.calendar_grid, null);
        GridView view = (GridView) calendar.findViewById(R.id.calendar_grid);
        // The number of days shown is today plus both ranges, so 2 and 3 give 6. The array has 7
        // extra slots because the first date can start up to six slots in.
        final int display_length = daysBefore + daysAfter + 1;
        // extra slots for the weekday offset of the first day
        final String[] date = new String[display_length + 7];

        // Get the Calendar instance
        Calendar calendar_ = Calendar.getInstance();
        calendar_.set(calendar_.get(Calendar.YEAR), calendar_.get(Calendar.MONTH), calendar_.get(Calendar.DAY_OF_MONTH));
        int offset;
        if (daysBefore >= 0){
            // Steps back to the first shown day. DAY_OF_WEEK runs from 1 for Sunday to 7, so a
            // first day on a Tuesday gives offset 2, and slots 0 and 1 stay null.
            calendar_.add(Calendar.DAY_OF_MONTH, 0 - daysBefore);
            offset = calendar_.get(Calendar.DAY_OF_WEEK) - 1;
            // Fills the past days plus today; with daysBefore 2 and offset 2, that is slots 2 to
            // 4.
            for (int i = offset; i <= offset + daysBefore; i++) {
                date[i] = calendar_.get(Calendar.YEAR) + "-" + (calendar_.get(Calendar.MONTH) + 1) + "-" + calendar_.get(Calendar.DAY_OF_MONTH);
                // Months and days under 10 gain a leading zero, so month 3 day 7 turns "-3-7" into
                // "-03-07". The fixed indexes 5 and 8 assume a four-digit year and that the month
                // is padded first.
                if (calendar_.get(Calendar.MONTH) + 1 < 10) date[i] = date[i].substring(0, 5) + "0" + date[i].substring(5);
                if (calendar_.get(Calendar.DAY_OF_MONTH) < 10)
                    date[i] = date[i].substring(0, 8) + "0" + date[i].substring(8);
                calendar_.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // With a negative daysBefore no past days are shown, and the grid starts at slot 0
            // with no weekday offset.
            offset = 0;
        }

        if (daysAfter>0){
            // Continues from the day after the last one filled; with offset 2, daysBefore 2 and
            // daysAfter 3, it fills slots 5 to 7.
            for (int i = offset + daysBefore + 1; i < offset + display_length; i++) {
                date[i] = calendar_.get(Calendar.YEAR) + "-" + (calendar_.get(Calendar.MONTH) + 1) + "-" + calendar_.get(Calendar.DAY_OF_MONTH);
                if (calendar_.get(Calendar.MONTH) + 1 < 10) date[i] = date[i].substring(0, 5) + "0" + date[i].substring(5);
                if (calendar_.get(Calendar.DAY_OF_MONTH) < 10)
                    date[i] = date[i].substring(0, 8) + "0" + date[i].substring(8);
                calendar_.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // The adapter gets the dates, the index of the first date, daysBefore, and the index just
        // past the last date, which is 8 in the example above.
        GridViewAdapter gridViewAdapter = new GridViewAdapter(context,R.layout.calendar_grid_item, date,offset,daysBefore,offset+1+daysBefore+daysAfter);
        view.setAdapter(gridViewAdapter);
        // A one-element array lets the anonymous listener update the choice. It holds slot 0 until
        // a cell is tapped.
        final int[] date_position = {0};
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                date_position[0] = position;
            }
        });

        //popup
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        // The dialog is not cancelable, so only ok closes it, and the callback is the only way a
        // date leaves the dialog.
        builder.setView(calendar).setCancelable(false);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The callback is optional; with none registered, ok only closes the dialog.
                if (CalendarCallBack!=null){
                    CalendarCallBack.onCalendarCallBack(date[date_position[0]]);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Only one callback is kept, and a later call replaces it for every future dialog.
     */
    public static void setCalendarCallBack(CalendarCallBack calendarCallBack){
        CalendarCallBack = calendarCallBack;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // The preference file is named after the Loading class, so renaming that class would leave
        // the stored id behind in the old file.
        return context.getSharedPreferences(Loading.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Persists the push registration id synchronously under the registration_id key.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.commit();
    }

    /**
     * Returns "" when nothing is stored, leaving GCMtoken unchanged. Otherwise the id is also
     * cached in GCMtoken.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        GCMtoken = registrationId;
        return registrationId;
    }

    /**
     * Parses a device status reply into sim1, sim2 and newDeviceData. All three are reset to fresh
     * objects first, so a reply that is not valid JSON leaves empty objects rather than the
     * previous device's data. Numeric fields default to 0 and strings to "".
     */
    public static void ManagerGetNewDeviceData(String string) {

        newDeviceData = new NewDeviceData();
        sim1 = new Sim();
        sim2 = new Sim();
        try {
            JSONObject newDeviceJSONObject = new JSONObject(string);
            JSONObject sim1JSONObject = newDeviceJSONObject.optJSONObject("sim1");
            JSONObject sim2JSONObject = newDeviceJSONObject.optJSONObject("sim2");
            sim1 = new Sim(
                    sim1JSONObject.optString("imsi","")
                    ,sim1JSONObject.optString("plmn","")
                    ,sim1JSONObject.optInt("signal",0)
                    ,sim1JSONObject.optInt("lac",0)
                    ,sim1JSONObject.optInt("ci",0)
                    ,sim1JSONObject.optInt("psc",0)
                    ,sim1JSONObject.optInt("netMode",0));
            sim2 = new Sim(
                    sim2JSONObject.optString("imsi","")
                    ,sim2JSONObject.optString("plmn","")
                    ,sim2JSONObject.optInt("signal",0)
                    ,sim2JSONObject.optInt("lac",0)
                    ,sim2JSONObject.optInt("ci",0)
                    ,sim2JSONObject.optInt("psc",0)
                    ,sim2JSONObject.optInt("netMode",0));
            // Built after both Sim objects, so it holds the same freshly parsed instances that
            // sim1 and sim2 hold.
            newDeviceData = new NewDeviceData(
                    newDeviceJSONObject.optString("deviceSN","")
                    ,newDeviceJSONObject.optString("deviceId","")
                    , newDeviceJSONObject.optInt("unixTime",0)
                    , newDeviceJSONObject.optString("ip","")
                    , newDeviceJSONObject.optString("mac","")
                    , sim1
                    , sim2
                    , newDeviceJSONObject.optInt("pow",0)
                    , newDeviceJSONObject.optInt("charge",0)
                    , newDeviceJSONObject.optInt("netStatus",0)
                    , newDeviceJSONObject.optInt("hotPoint",0)
                    , newDeviceJSONObject.optInt("adb",0)
                    , newDeviceJSONObject.optInt("hotAmount",0)
                    , newDeviceJSONObject.optInt("netBrock",0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level asset into the app's external files folder, overwriting earlier
     * copies. A failure on one file is logged, and the loop moves on to the next.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            // An empty path lists the root of the assets.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files!=null) for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                File outFile;
                outFile = new File(getExternalFilesDir(null), filename);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                // Closing each stream here and then nulling it keeps the finally block from
                // closing it a second time. The finally block handles only streams left open by an
                // exception.
                in.close();
                in = null;
                out.close();
                out = null;
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at the end of the stream, writing only the bytes
     * actually read. The caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * These lifecycle callbacks only log each event, and they run only while this object is
     * registered for activity lifecycle events.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.i("onActivityCreated","onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("onActivityStarted","onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("onActivityResumed","onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i("onActivityPaused","onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i("onActivityStopped","onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.i("ABC", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("onActivityDestroyed","onActivityDestroyed");
    }

    /**
     * Chooses a text by the user's language: "cht" and "chs" pick their own variant, and any other
     * value, "eng" included, gives the English one.
     */
    public static String optlang(String cht,String chs,String eng){
        if (AppManager.user.lang.equals("cht")) {
            return cht;
        } else if (AppManager.user.lang.equals("chs")) {
            return chs;
        } else {
            return eng;
        }
    }

    /**
     * The system property konnect.host points the app at another server, such as the stand-in.
     */
    public static String getHost(){
        // The property is read on every call, so setPath picks up a change made later, while
        // tutorial_path keeps the value from class load.
        return System.getProperty("konnect.host", "https://app.service.example/portal");
    }

    /**
     * The device's address on its own hotspot; the system property konnect.device points the app
     * at another one, such as the stand-in's.
     */
    public static String getDeviceIp(){
        // The property is read on every call, so a value set at run time reaches the next caller.
        return System.getProperty("konnect.device", "192.168.43.1");
    }
}
