/*
 * Robolectric tests for package features: the My Package tabs, assigning a pending plan to a
 * device, the web store opened by serial, checkout with paid, failed, cancelled and free payments,
 * and the purchase history. Most tests run with a DeviceStandIn acting as device KNT0001 and start
 * from connectedHome. They check the app's calls through waitForRequest and the test server's
 * recorded requests. The host does not pass activity results back by itself, so returnResult
 * carries a called screen's result code and intent to its caller. Shared static state in
 * AppManager (activated_package, POAO, the host path) is what several tests assert on.
 */
package com.draneno.konnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draneno.api.AES;
import com.draneno.classfile.Device;
import com.draneno.classfile.PassOverActivityObject;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;

public class PackageTest extends WithServer {

    /** Logged in as the demo user, with device KNT0001 connected. */
    static Home connectedHome() {
        final Home home = AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        // Connecting to the device is asynchronous; both the device name and the connected flag
        // must be set before a test goes on.
        AppHost.waitFor(() -> "KNT0001".equals(home.deviceName) && AppManager.is_conneted);
        return home;
    }

    static ListView packageRows(Home home) {
        return AppHost.find(home.MyPackageListView, ListView.class);
    }

    /** Taps the text of the shown message dialog with the given message, which closes it. */
    static void tapMessage(String message) {
        // The dialog's text view holds the message with a line break on each side, so both the
        // dialog and its view are looked up by that padded text.
        final String text = "\n" + message + "\n";
        AppHost.waitFor(() -> AppHost.dialogWith(text) != null);
        AppHost.find(AppHost.dialogWith(text).getWindow().getDecorView(), text).performClick();
    }

    /** The host hands the result of an activity started for a result back to its caller. */
    static void returnResult(Activity caller, Intent request, Activity called) {
        // Delivers the called screen's result to the caller's onActivityResult for the same
        // request intent, as a device would on return.
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    @Test
    public void myPackageShowsTheScheduledHistoryAndPendingTabs() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = connectedHome();
            StartTest.choose(home, home.getString(R.string.My_Package));
            AppHost.waitFor(() -> packageRows(home).getChildCount() == 1);
            List<String> scheduled = AppHost.texts(packageRows(home).getChildAt(0));
            assertEquals("Asia 1 GB / 7 days", scheduled.get(0));
            assertTrue(scheduled.contains("Order time: 2023-12-31"));
            assertTrue(scheduled.contains("2024-01-01 to 2099-12-31"));
            // Usage is shown as used/total, here half of a 1 GB plan.
            assertTrue(scheduled.contains("0.5/1 GB"));

            home.History.performClick();
            AppHost.waitFor(() -> packageRows(home).getChildCount() == 1);
            List<String> history = AppHost.texts(packageRows(home).getChildAt(0));
            assertTrue(history.contains("Valid: 20240301/20240307"));

            home.Pending.performClick();
            // The Pending tab shows its empty text until a pull fetches the list.
            assertTrue(home.my_package_no_record_text.isShown());
            NewsTest.pull(home.MyPackageListView);
            // Confirms the pull really reached getSubscriptionList.php rather than showing rows
            // left from before.
            waitForRequest("getSubscriptionList.php");
            AppHost.waitFor(() -> packageRows(home).getChildCount() == 1);
            assertFalse(home.my_package_no_record_text.isShown());
            assertEquals("World 5 GB / 1 month", AppHost.texts(packageRows(home).getChildAt(0)).get(0));
        }
    }

    @Test
    public void aPendingPlanIsAssignedToTheDeviceFromAChosenDate() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = connectedHome();
            StartTest.choose(home, home.getString(R.string.My_Package));
            home.Pending.performClick();
            NewsTest.pull(home.MyPackageListView);
            AppHost.waitFor(() -> packageRows(home).getChildCount() == 1);
            packageRows(home).getChildAt(0).performClick();
            // The intent is kept, since returnResult later needs the same request to hand
            // AssignPackage's result to home.
            Intent request = AppHost.nextIntent(home);
            final AssignPackage assign = (AssignPackage) AppHost.start(request);
            // The device is shown as name(serial); both are KNT0001 here.
            assertEquals("KNT0001(KNT0001)", assign.Device_spinner.getText().toString());
            assertEquals("World 5 GB / 1 month", assign.Package_spinner.getText().toString());

            // The calendar starts today, in Sunday-first weeks; the user taps tomorrow and OK.
            assign.Date_spinner.performClick();
            AlertDialog calendarDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            GridView calendar = AppHost.find(calendarDialog.getWindow().getDecorView(), GridView.class);
            Calendar day = Calendar.getInstance();
            // In a Sunday-first grid that starts with the current week, today sits at index
            // DAY_OF_WEEK−1 (Sunday is 1), so tomorrow sits at index DAY_OF_WEEK. For a Wednesday
            // (4), today is cell 3 and tomorrow cell 4; for a Saturday (7), tomorrow is cell 7,
            // the first cell of the second row.
            int tomorrow = day.get(Calendar.DAY_OF_WEEK);
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Calendar.add carries over month and year ends, so the expected text is right on the
            // last day of a month too.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            calendar.performItemClick(null, tomorrow, tomorrow);
            calendarDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.waitFor(() -> assign.Date_spinner.getText().toString().equals(date));

            AppHost.find(assign.BaseLayout, assign.getString(R.string.Apply_now)).performClick();
            // Only the start of the request is matched; the record id and the other parameters
            // follow it.
            waitForRequest("assignPackageToDevice.php {roaming_plan_subscribe_record_id=");
            tapMessage(assign.getString(R.string.Success));
            // AssignPackage reports success with result code 2000. Passing that back to home is
            // what makes home reload its scheduled list.
            assertEquals(2000, shadowOf(assign).getResultCode());
            returnResult(home, request, assign);

            home.Scheduled.performClick();
            AppHost.waitFor(() -> packageRows(home).getChildCount() == 2);
            List<String> rows = AppHost.texts(packageRows(home));
            assertTrue(rows.contains("World 5 GB / 1 month"));
            // The new plan starts on the chosen date.
            assertTrue(rows.toString().contains(date + " to "));

            // The lists handed to the screen are let go when it ends.
            AppHost.stop();
            for (PassOverActivityObject handed : AppManager.POAO) {
                // Each handed object is matched by the id that the intent carried in its
                // device_list_id extra.
                assertFalse(handed.id.equals(request.getStringExtra("device_list_id")));
            }
        }
    }

    @Test
    public void aChosenDeviceKeepsItsRowWhenTheConnectedDeviceIsPutFirst() {
        // The screen is created without its lifecycle, only to call the reordering method on plain
        // fields.
        AssignPackage assign = new AssignPackage();
        assign.sn = "KNT0001";
        ArrayList<Device> owned = new ArrayList<>();
        for (String sn : new String[]{"KNT0002", "KNT0001", "KNT0003"}) owned.add(new Device("", sn, sn, ""));
        // The user had chosen row 2, KNT0003. However the list is reordered to put KNT0001 first,
        // device_position must still name KNT0003.
        assign.device_position = 2;
        assign.move_device_list_to_connected_device(owned);
        assertEquals("KNT0003", assign.device_list.get(assign.device_position).device_sn);
    }

    @Test
    public void aPackageWithoutUsageFiguresShowsNoneUsed() {
        // An empty used figure is read as zero instead of failing the conversion of the total.
        assertArrayEquals(new String[]{"0", "MB", "0"}, AppManager.data_and_unit_conversion_used("", "1048576"));
    }

    @Test
    public void aTypedOrScannedSerialOnTheSubscriptionPanelOpensTheWebStore() throws Exception {
        Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.Subscription));
        home.subscription_input_your_device_sn_edt.setText("KNT0003");
        home.subscription_input_your_device_sn_imv.performClick();
        // Tapping the icon beside the field opens a browser view whose devsn query parameter holds
        // the typed serial.
        Intent store = AppHost.nextIntent(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("KNT0003", store.getData().getQueryParameter("devsn"));

        // The camera feature and permission are granted first, before the scan button is tapped.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        imageOf(home.subscription_rl, R.drawable.btn_scan_sn).performClick();
        Intent scan = AppHost.nextIntent(home);
        CameraActivity camera = (CameraActivity) AppHost.start(scan);
        // The camera screen is shown a frame carrying serial KNT0002; returning its result makes
        // home open the store for that serial.
        DeviceTest.showFrame(camera, "KNT0002");
        returnResult(home, scan, camera);
        assertEquals("KNT0002", AppHost.nextIntent(home).getData().getQueryParameter("devsn"));
    }

    static ImageView imageOf(ViewGroup parent, int drawable) {
        // Searches only the direct children of parent and matches each image by the resource its
        // drawable was made from. A miss throws AssertionError, so the test fails with a plain
        // message.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) return (ImageView) v;
        }
        throw new AssertionError("no image");
    }

    /** My Device, the connected device's Subscription choice, then the package of the given row. */
    static SubscriptionCheckOut checkout(Home home, int row) {
        StartTest.choose(home, home.getString(R.string.My_Device));
        final ListView devices = AppHost.find(home.MyDeviceListView, ListView.class);
        // More than one child means the device rows are laid out, not just the first child. The
        // first child of row 1 is the connected device's menu button, and list item 1 is its
        // Subscription choice.
        AppHost.waitFor(() -> devices.getChildCount() > 1);
        ((ViewGroup) devices.getChildAt(1)).getChildAt(0).performClick();
        AppHost.pickFromList(1);
        final SubscriptionActivity packages = (SubscriptionActivity) AppHost.next(home);
        final ListView list = AppHost.find(packages.BaseLayout, ListView.class);
        // Four packages are offered: row 0 is the free trial and row 1 the paid Asia plan.
        AppHost.waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(row).performClick();
        return (SubscriptionCheckOut) AppHost.next(packages);
    }

    static void agreeAndPay(SubscriptionCheckOut checkout) {
        // The agreement box must be checked before Pay is tapped.
        AppHost.find(checkout.BaseLayout, CheckBox.class).setChecked(true);
        AppHost.find(checkout.BaseLayout, checkout.getString(R.string.Pay)).performClick();
    }

    /** A confirmation as the payment service hands it back for an approved payment. */
    static PaymentConfirmation approved() {
        Parcel parcel = Parcel.obtain();
        // The JSON holds the fields the payment SDK reads from a confirmation: environment,
        // payment id, intent and the approved state.
        parcel.writeString("{\"client\":{\"environment\":\"live\"},\"response\":{\"id\":\"PAY-1\",\"intent\":\"sale\","
                + "\"state\":\"approved\"},\"response_type\":\"payment\"}");
        // Rewinds the parcel so createFromParcel reads from the string just written.
        parcel.setDataPosition(0);
        return PaymentConfirmation.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void aPaidInAppPurchaseCompletesAndActivatesThePackage() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = connectedHome();
            final SubscriptionCheckOut checkout = checkout(home, 1);
            assertTrue(AppHost.texts(checkout.BaseLayout).contains("$12.00"));
            AppHost.find(checkout.BaseLayout, checkout.getString(R.string.View)).performClick();
            WebviewActivity terms = (WebviewActivity) AppHost.next(checkout);
            WebView page = AppHost.find(terms.BaseLayout, WebView.class);
            // The terms page comes from the app's own host.
            assertEquals(AppManager.getHost() + "/terms/service.html", shadowOf(page).getLastLoadedUrl());

            agreeAndPay(checkout);
            Intent payment = AppHost.nextIntent(checkout);
            assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
            // The payment service's part, played by the test: the payment was approved.
            shadowOf(checkout).receiveResult(payment, Activity.RESULT_OK,
                    new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, approved()));
            // Approval leads to a completePaymentV2.php call carrying the payment service's reply.
            waitForRequest("completePaymentV2.php {paypal_return=");
            tapMessage(checkout.getString(R.string.Success));
            assertTrue(checkout.isFinishing());
            // The account starts with one active package, so the new one is second, at index 1.
            assertEquals(2, AppManager.activated_package.size());
            assertEquals("Asia 1 GB / 7 days", AppManager.activated_package.get(1).package_name);
        }
    }

    @Test
    public void anUnreadableReplyToThePaymentIsNotShownAsSuccess() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final SubscriptionCheckOut checkout = checkout(connectedHome(), 1);
            agreeAndPay(checkout);
            Intent payment = AppHost.nextIntent(checkout);
            // From here the server answers with a page that is not JSON.
            HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            broken.createContext("/", exchange -> {
                try {
                    // The body is encrypted with the app's AES, so the app can decrypt it but does
                    // not find JSON inside.
                    byte[] page = new AES().encrypt("Internal Server Error".getBytes()).getBytes();
                    exchange.sendResponseHeaders(200, page.length);
                    exchange.getResponseBody().write(page);
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            });
            broken.start();
            System.setProperty("konnect.host", "http://127.0.0.1:" + broken.getAddress().getPort());
            // setPath is called after the property is set so the app's requests go to the broken
            // server.
            AppManager.setPath();
            try {
                shadowOf(checkout).receiveResult(payment, Activity.RESULT_OK,
                        new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, approved()));
                // An unreadable reply is reported with the no-connection toast, no success dialog
                // appears, and the checkout stays open.
                assertEquals(checkout.getString(R.string.no_internet_connection), AppHost.waitForToast());
                assertNull(AppHost.dialogWith("\n" + checkout.getString(R.string.Success) + "\n"));
                assertFalse(checkout.isFinishing());
            } finally {
                // The broken server is stopped even when an assertion fails.
                broken.stop(0);
            }
        }
    }

    @Test
    public void aCancelledPaymentLeavesNothingActivated() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = connectedHome();
            SubscriptionCheckOut checkout = checkout(home, 1);
            agreeAndPay(checkout);
            Intent payment = AppHost.nextIntent(checkout);
            // Run under the host, the payment screen finishes at once without setting a result,
            // which reaches the checkout as a cancel.
            Activity service = AppHost.start(payment);
            assertTrue(service.isFinishing());
            returnResult(checkout, payment, service);
            // Lets any pending background work run before checking that nothing changed.
            AppHost.idle(1000);
            assertFalse(checkout.isFinishing());
            assertEquals(1, AppManager.activated_package.size());
            // No completion call of any kind reached the server.
            for (String request : server.requests) assertFalse(request.startsWith("complete"));
        }
    }

    @Test
    public void aFreePackageSkipsThePaymentAndIsActivated() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn("--sn", "KNT0001")) {
            final Home home = connectedHome();
            final SubscriptionCheckOut checkout = checkout(home, 0);
            assertTrue(AppHost.texts(checkout.BaseLayout).contains(checkout.getString(R.string.Free)));
            agreeAndPay(checkout);
            // A free package is completed through completePaymentForRetailCustomer.php with no
            // payment step.
            waitForRequest("completePaymentForRetailCustomer.php");
            tapMessage(checkout.getString(R.string.Success));
            assertEquals("Trial 100 MB / 1 day", AppManager.activated_package.get(1).package_name);
            // The payment screen was never started from the checkout.
            assertFalse(AppHost.started(checkout).contains(PaymentActivity.class.getName()));
        }
    }

    @Test
    public void thePaymentHistoryListsThePurchaseRecords() {
        Home home = AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        StartTest.choose(home, home.getString(R.string.Subscription));
        // The history row is only shown here after the login.
        assertTrue(home.history_rl.isShown());
        home.history_rl.performClick();
        PurchaseRecordActivity records = (PurchaseRecordActivity) AppHost.next(home);
        final ListView list = AppHost.find(records.BaseLayout, ListView.class);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("World 5 GB / 1 month", AppHost.texts(list.getChildAt(0)).get(0));
    }
}
