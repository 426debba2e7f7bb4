/*
 * Robolectric tests of the device features: the dashboard, the UDP path for a device without its
 * info page, the My Device list, adding a device by typed or scanned serial, linking, unlinking
 * and renaming, sending Wi-Fi settings, and config file updates. Tests that need a device open
 * DeviceStandIn in try-with-resources, which points the konnect.device property at it and resets
 * the property on close. plusDialog and typeSerial drive My Device's add dialog, confirm taps a
 * titled dialog, and download and showFrame act as the host for DownloadManager and the camera.
 * One test swaps in the two nested shadows for DownloadManager's request and query.
 */
package com.draneno.konnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DeviceTest extends WithServer {

    static int signalIcon(Home home) {
        // Compares resource ids instead of images: the shadow reports the drawable resource the
        // signal icon was created from.
        return shadowOf(home.wifi.getDrawable()).getCreatedFromResId();
    }

    /** My Device's "+": the serial dialog, where a serial is typed or the scanner is chosen. */
    static View plusDialog(Home home, String choice) {
        StartTest.choose(home, home.getString(R.string.My_Device));
        // The plus button is shown only once the My Device panel is open.
        assertTrue(home.my_device_plus_rl.isShown());
        home.my_device_plus_rl.performClick();
        // Returns the dialog's TextView whose text equals the choice, or null if none is shown.
        return AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
    }

    static AddDevice typeSerial(Home home, String serial) {
        TextView add = (TextView) plusDialog(home, home.getString(R.string.Add_Device));
        // The dialog's first EditText takes the serial before the Add Device choice is tapped.
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(serial);
        add.performClick();
        // Returns the AddDevice screen that Home starts after the serial check.
        return (AddDevice) AppHost.next(home);
    }

    @Test
    public void theDashboardShowsTheDeviceAndItsUsageAndRefreshesOnTap() throws Exception {
        // try-with-resources ends the device process and resets the device address even when an
        // assertion fails.
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = AppHost.launchToHome();
            AppHost.waitFor(() -> home.percentage.getText().toString().equals("85%"));
            // The device's starting signal must map to the third icon; after signal -105 it maps
            // to the first.
            assertEquals(R.drawable.signal_3, signalIcon(home));
            assertEquals("Devices: 2 connected", home.connection.getText().toString());
            AppHost.waitFor(() -> home.data.getText().toString().equals("512"));
            assertEquals("MB used", home.data_used.getText().toString());

            // set returns only after the device logs the change, so the refresh below reads the
            // new values.
            device.set("pow 40");
            device.set("signal -105");
            home.home_refresh.performClick();
            AppHost.waitFor(() -> home.percentage.getText().toString().equals("40%"));
            assertEquals(R.drawable.signal_1, signalIcon(home));
        }
    }

    @Test
    public void aDeviceWithoutInfoFallsBackToUdp() throws Exception {
        // The percentage comes from --pow 64 although the device serves no info over HTTP.
        try (DeviceStandIn device = new DeviceStandIn("--no-info", "--sn", "KNT0001", "--pow", "64")) {
            final Home home = AppHost.launchToHome();
            AppHost.waitFor(() -> home.percentage.getText().toString().equals("64%"));
            // The device logged the UDP request with this code, which shows the fallback was used.
            assertTrue(device.saw("udp 0x52"));
            assertEquals("KNT0001", home.deviceName);
            device.waitFor("udp empty");
        }
    }

    @Test
    public void myDeviceListsTheConnectedOwnedAndRecentDevicesAndRefreshes() throws Exception {
        try (DeviceStandIn earlier = new DeviceStandIn("--sn", "KNT0003")) {
            // This first device leaves KNT0003 behind as a recent device before the second one
            // starts.
            final Home home = AppHost.launchToHome();
            AppHost.waitFor(() -> "KNT0003".equals(home.deviceName));
        }
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
            // Both the name and the connected flag must hold before the list is opened.
            AppHost.waitFor(() -> "KNT0001".equals(home.deviceName) && AppManager.is_conneted);
            StartTest.choose(home, home.getString(R.string.My_Device));
            final ListView list = AppHost.find(home.MyDeviceListView, ListView.class);
            // Six child views are awaited; texts then lists every shown TextView, so its indexes
            // are not row positions.
            AppHost.waitFor(() -> list.getChildCount() == 6);
            List<String> rows = AppHost.texts(list);
            assertEquals(home.getString(R.string.Connected_Devices), rows.get(0));
            assertEquals("KNT0001", rows.get(2));
            assertEquals(home.getString(R.string.My_Device), rows.get(3));
            assertEquals("Travel hotspot", rows.get(4));
            // The recent device is the second-to-last text of the list.
            assertEquals("KNT0003", rows.get(rows.size() - 2));

            // Emptying the list means a size of 1 afterwards can only come from the refresh's
            // reply.
            AppManager.device_list = new ArrayList<>();
            // NewsTest.pull on the list must lead to a doGetDeviceList request, which
            // waitForRequest then checks.
            NewsTest.pull(home.MyDeviceListView);
            waitForRequest("doGetDeviceList.php");
            AppHost.waitFor(() -> AppManager.device_list.size() == 1);
            // The server's list for this account holds KNT0002 alone.
            assertEquals("KNT0002", AppManager.device_list.get(0).device_sn);
        }
    }

    @Test
    public void aTypedOrScannedSerialIsCheckedAndOpensAddDevice() throws Exception {
        Home home = AppHost.launchToHome();
        AddDevice add = typeSerial(home, "KNT0003");
        // The typed serial is checked with the server before AddDevice shows it.
        waitForRequest("doCheckDeviceSN.php {device_sn=KNT0003");
        assertEquals("KNT0003", add.sn);
        // AddDevice is ended so the scan path starts again from Home.
        add.finish();

        // The host reports a camera and grants its permission before the scan choice is tapped.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        plusDialog(home, home.getString(R.string.Scan_your_QR_code)).performClick();
        // The intent is kept so the camera's result can be delivered back as the answer to it.
        Intent scan = AppHost.nextIntent(home);
        CameraActivity camera = (CameraActivity) AppHost.start(scan);
        showFrame(camera, "KNT0002");
        // Decoding a code makes the camera activity finish with its result.
        assertTrue(camera.isFinishing());
        // Plays the host returning the camera's result code and intent to Home for the same
        // request.
        shadowOf(home).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Home then opens AddDevice with the serial read from the QR code.
        add = (AddDevice) AppHost.next(home);
        assertEquals("KNT0002", add.sn);
    }

    @Test
    public void aWrongSerialShowsIncorrectSN() {
        typeSerialExpectingNoDevice(AppHost.launchToHome(), "XYZ999");
        // An unknown serial ends in the Incorrect_SN toast instead of an AddDevice screen.
        assertEquals(AppHost.app().getString(R.string.Incorrect_SN), AppHost.waitForToast());
    }

    /**
     * Like typeSerial, but waits for no AddDevice, since none is started for an unknown serial.
     */
    static void typeSerialExpectingNoDevice(Home home, String serial) {
        TextView add = (TextView) plusDialog(home, home.getString(R.string.Add_Device));
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(serial);
        add.performClick();
    }

    /** After the device was told its new Wi-Fi, the app waits 30 seconds for its restart and starts again. */
    static void waitForRestart(final Activity activity) {
        AppHost.waitFor(() -> AppHost.dialogWith(activity.getString(R.string.Restarting_device)) != null);
        // 40 seconds covers the app's 30-second wait, which the default 20-second limit would not.
        assertEquals(Loading.class.getName(), AppHost.nextIntent(activity, 40000).getComponent().getClassName());
    }

    @Test
    public void linkingSendsTheWifiSettingsToTheDeviceAndUnlinkingRemovesTheLink() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            Home home = AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
            AddDevice add = typeSerial(home, "KNT0001");
            // The primary switch is offered for this serial before it is linked.
            assertTrue(add.primary_switch.isShown());
            add.add_device_device_name_edt.setText("Office hotspot");
            add.add_device_SSID_edt.setText("Office");
            add.add_device_WIFI_Password_edt.setText("office123");
            add.primary_switch.setChecked(true);
            add.add_device_Add_Device_text.performClick();
            waitForRequest("doLinkupDevice.php");
            // The device logged the SSID and password the form sent it.
            device.waitFor("setWifiAp ssid=Office password=office123");
            assertEquals("KNT0001", AppManager.device_list.get(0).device_sn);
            assertEquals("Office hotspot", AppManager.device_list.get(0).device_name);
            // The link ends with the restart dialog and a new Loading.
            waitForRestart(add);

            // The same serial now opens the owner's view, where the remove action is shown.
            final AddDevice owner = typeSerial(home, "KNT0001");
            assertTrue(owner.add_device_romove_Device_text.isShown());
            owner.add_device_romove_Device_text.performClick();
            // Removing ends AddDevice; the list then keeps only the other linked device.
            AppHost.waitFor(owner::isFinishing);
            assertEquals(1, AppManager.device_list.size());
            assertEquals("KNT0002", AppManager.device_list.get(0).device_sn);
        }
    }

    @Test
    public void anOwnerRenamesTheDeviceOnTheServer() {
        Home home = AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        final AddDevice add = typeSerial(home, "KNT0002");
        // For this serial the primary switch is hidden.
        assertFalse(add.primary_switch.isShown());
        add.add_device_device_name_edt.setText("Family hotspot");
        // Five characters are refused by the app's rule of eight to sixteen; family123, with nine,
        // passes.
        add.add_device_WIFI_Password_edt.setText("short");
        add.add_device_Add_Device_text.performClick();
        assertEquals(add.getString(R.string.Password_should_be_eight_to_sixteen_character), AppHost.waitForToast());
        add.add_device_WIFI_Password_edt.setText("family123");
        add.add_device_Add_Device_text.performClick();
        // The rename is saved and AddDevice finishes before the request is checked.
        AppHost.waitFor(add::isFinishing);
        waitForRequest("doUpdateDeviceInfo.php {device_sn=KNT0002, device_name=Family hotspot");
        assertEquals("Family hotspot", AppManager.device_list.get(0).device_name);
    }

    @Test
    public void withoutHttpTheWifiSettingsGoOverUdpAndAPhoneOffTheDeviceNetworkIsToldItIsNotFound() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--no-info", "--sn", "KNT0001")) {
            final Home home = AppHost.launchToHome();
            AppHost.waitFor(() -> "KNT0001".equals(home.deviceName));
            // Waits for the device's empty UDP log line before AddDevice is opened.
            device.waitFor("udp empty");
            final AddDevice add = typeSerial(home, "KNT0001");
            add.add_device_SSID_edt.setText("NewNet");
            add.add_device_WIFI_Password_edt.setText("newpass123");
            add.add_device_Add_Device_text.performClick();
            // The Wi-Fi settings arrive through the UDP request with this code, since the device
            // has no HTTP info page.
            device.waitFor("udp 0x72");
            device.waitFor("setWifi ssid=NewNet password=newpass123");
            // 45 seconds, past the default 20-second limit, for the app to give up looking for the
            // device and show its dialog.
            AppHost.waitFor(45000, () -> AppHost.dialogWith(add.getString(R.string.Device_not_found)) != null);
            AlertDialog notFound = AppHost.dialogWith(add.getString(R.string.Device_not_found));
            assertTrue(AppHost.texts(notFound.getWindow().getDecorView()).contains(add.getString(R.string.Please_make_sure_the_deivce_is_on_and_your_handset)));
            // Only the user's Retry starts the app again; the failed HTTP call did not.
            assertTrue(AppHost.started(add).isEmpty());

            // The device reports its new Wi-Fi on the next status request, and the app passes it to the server.
            notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Retry asks for Loading, which is started by hand and then followed on to Home.
            Activity loading = AppHost.start(AppHost.nextIntent(add));
            AppHost.next(loading);
            // The new SSID and password reach the server in the device info the app submits.
            waitForRequest("doSubmitDeviceInfo.php {master_ssid=NewNet, master_pw=newpass123");
        }
    }

    /** Taps Confirm on the shown dialog whose texts include the given one. */
    static void confirm(String title) {
        AppHost.waitFor(() -> AppHost.dialogWith(title) != null);
        // The dialog is looked up again after the wait, as the wait only tests for it.
        AppHost.dialogWith(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The host's part of a download: fetch each file the app asked DownloadManager for. */
    static void download() throws Exception {
        DownloadManager manager = (DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits until the app has queued at least one download.
        AppHost.waitFor(() -> shadowOf(manager).getRequestCount() > 0);
        // Request ids are read from 0 upward; the loop stops at the first id with no request.
        for (long id = 0; shadowOf(manager).getRequest(id) != null; id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            byte[] bytes;
            // Fetches the file from the URI the app queued, over the network, as the host would.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                bytes = in.readAllBytes();
            }
            // Writes the bytes where the app asked for them, creating the folder first.
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            // Marks the request done with its full byte count, which HostDownloadManager's query
            // then reports to the app.
            request.setBytesSoFar(bytes.length);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
    }

    /**
     * The device's part for this app: one targeting SDK 28 keeps legacy storage, so it may download
     * into any public folder of external storage; Robolectric's request refuses all but the standard
     * ones above SDK 28 and keeps them elsewhere.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request, returned so calls on it can be chained as with the platform's own
         * method.
         */
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Places the file under the named folder of external storage, creating that folder
            // first.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /** The device's download queue as the app reads it: its cursor gives the bytes as an int too. */
    @Implements(DownloadManager.class)
    public static class HostDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // A cursor with the single column the app reads, holding the byte count as a plain
            // number.
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            // One row for each id in the query, in the query's order.
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                cursor.addRow(new Object[]{shadowOf(getRequest(id)).getBytesSoFar()});
            }
            return cursor;
        }
    }

    @Test
    @Config(shadows = {LegacyStorageRequest.class, HostDownloadManager.class})
    public void configFilesAreDownloadedAndTheDeviceIsUpdated() throws Exception {
        // A temporary folder for the device's files, where its nuu.conf is read after the update.
        File dir = Files.createTempDirectory("device").toFile();
        try (DeviceStandIn device = new DeviceStandIn("--no-info", "--sn", "KNT0001", "--dir", dir.getPath())) {
            // Storage permission is granted before login, ahead of the download offered later.
            shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final Home home = AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
            // The device's config differs from the phone's: the app offers the update.
            confirm(home.getString(R.string.update_found));
            // The device logs receipt of the file before the app's success toast is awaited.
            device.waitFor("update received nuu.conf");
            assertEquals(home.getString(R.string.update_success), AppHost.waitForToast());
            File conf = new File(dir, "nuu.conf");
            // The device's file must hold a line of the config the phone sent.
            assertTrue(new String(Files.readAllBytes(conf.toPath())).contains("mcc_origin=\"454\""));

            // The phone lacks the server's config file: it is downloaded from /api/conf.
            ShadowToast.reset();
            // Clears the first toast so the second success toast is awaited anew.
            confirm(home.getString(R.string.download_new_updates));
            // The app's download waits until the host completes the queued request here.
            download();
            assertEquals(home.getString(R.string.update_success), AppHost.waitForToast());
            byte[] served = Files.readAllBytes(new File("stubs/server/data/conf/nuu.conf").toPath());
            // The downloaded file must match the served one byte for byte.
            assertArrayEquals(served, Files.readAllBytes(new File(AppManager.getLocalFilePath(), "nuu.conf").toPath()));
        }
    }

    /** The host's part: the preview surface appears and the camera delivers frames showing a QR code. */
    static void showFrame(CameraActivity activity, String text) throws Exception {
        SurfaceView surface = AppHost.find(activity.getWindow().getDecorView(), SurfaceView.class);
        // Calls each registered surface callback as the host would, at 640 by 480, so the activity
        // starts its preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        // Reads the activity's private mCamera field.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters parameters = camera.getParameters();
        // The preview size set here matches the 320 by 240 frame built below.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // A 200 by 200 QR code of the given text.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // A YUV 4:2:0 frame: 320×240 = 76800 luminance bytes plus half that for colour, 115200 in
        // all; only the luminance part is filled.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // The code is centred: columns 60 to 259 and rows 20 to 219, so pixel (60, 20)
                // reads the code's cell (0, 0).
                boolean dark = x >= 60 && x < 260 && y >= 20 && y < 220 && code.get(x - 60, y - 20);
                // Dark cells get luminance 0 and everything else 255, the white background around
                // the code.
                frame[y * 320 + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
