/*
 * Robolectric tests of the account flows: registering, logging in and out, resuming a saved
 * session, the two recovery screens, changing the password, editing the profile, the app's own
 * field checks, and start-up without a network or with a broken server. The static helpers drive
 * Home's widgets, then follow each activity the app starts through AppHost.next. Each helper
 * returns the Home that ends up on top, and callers must keep using that instance. Login state is
 * read from AppManager's static user and its response preferences. Requests reach the server the
 * class inherits, whose log is checked through server.requests and waitForRequest.
 */
package com.draneno.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class AccountTest extends WithServer {

    /**
     * The address register() submits; tests compare AppManager.user.email with it and log in with
     * it again after changing the password.
     */
    static final String EMAIL = "alice@example.com";

    /** A member's menu has Setting where a guest's has Login. */
    static boolean loggedIn(Home home) {
        // Index 5 is the sixth row of the side menu; find returns the first TextView found depth
        // first in that row's view.
        TextView sixth = AppHost.find(home.MenuAdapter.getView(5, null, home.menu_listView), TextView.class);
        // Both checks must pass: the Setting label alone, or a non-empty user_info_id alone, still
        // counts as a guest.
        return sixth.getText().toString().equals(home.getString(R.string.Setting)) && !AppManager.user.user_info_id.equals("");
    }

    /** Home's login panel: types the email and password and taps Login; the app restarts at Loading. */
    static Home login(Home home, String email, String password) {
        StartTest.choose(home, home.getString(R.string.Login));
        home.email_edt.setText(email);
        home.password_edt.setText(password);
        home.login_text.performClick();
        // The tap makes the app start an activity, which then starts Home, so two next calls are
        // needed to reach the new Home.
        return (Home) AppHost.next(AppHost.next(home));
    }

    /** Opens Register from the login panel and fills it in; the caller taps Submit. */
    static Register registerForm(Home home, String email, String password, String retype) {
        StartTest.choose(home, home.getString(R.string.Login));
        home.register_text.performClick();
        // The Register screen is the activity Home asks for after the tap.
        Register register = (Register) AppHost.next(home);
        register.register_display_name_edt.setText("Alice");
        register.register_email_edt.setText(email);
        register.register_contact_edt.setText("61234567");
        register.register_password_edt.setText(password);
        register.register_retype_edt.setText(retype);
        register.register_home_country_choose_text.performClick();
        // Taps row 0 of the list dialog that the country chooser opened.
        AppHost.pickFromList(0);
        return register;
    }

    static Home register(Home home) {
        Register register = registerForm(home, EMAIL, "secret12", "secret12");
        register.register_submit.performClick();
        // As with login, the submit leads through one started activity to a new Home.
        return (Home) AppHost.next(AppHost.next(register));
    }

    /**
     * Starts the app again as a new process does: the application restores the saved reply. The
     * screens before it finish their requests first, as the app's error listener is the one of the
     * last screen that sent a request.
     */
    static Home restart() {
        // A second onCreate on the same application object plays the part of a new process
        // starting up.
        AppHost.idle(1000);
        ((AppManager) AppHost.app()).onCreate();
        return AppHost.launchToHome();
    }

    @Test
    public void registersFromTheLoginPanel() {
        // register returns the new Home, so the check reads the state after the app's restart, not
        // the form's.
        Home home = register(AppHost.launchToHome());
        assertTrue(loggedIn(home));
        assertEquals(EMAIL, AppManager.user.email);
        assertEquals("Alice", AppManager.user.display_name);
    }

    @Test
    public void logsInFromTheLoginPanelAndTheMenuGainsSetting() {
        // An account the server already holds, so login needs no earlier registration.
        Home home = login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        assertTrue(loggedIn(home));
        // The Setting row exists only for a member, so choosing it here would fail for a guest.
        StartTest.choose(home, home.getString(R.string.Setting));
        assertTrue(home.setting_rl.isShown());
    }

    @Test
    public void resumesTheSessionOnTheNextStart() {
        login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        // Saved before the restart, so an equal token afterwards shows the old session was
        // restored rather than a new one started.
        String token = AppManager.user.token;
        Home home = restart();
        assertTrue(loggedIn(home));
        assertEquals(token, AppManager.user.token);
    }

    @Test
    public void forgotPasswordSendsTheEmail() {
        Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.Login));
        home.forgot_password_text.performClick();
        ForgotPassword forgot = (ForgotPassword) AppHost.next(home);
        forgot.forgot_password_forgot_password_edt.setText("nobody@example.com");
        forgot.forgot_password_submit.performClick();
        assertEquals("This email is not registered", AppHost.waitForToast());
        // The dialog shown while the request runs must be closed again after an error reply.
        assertFalse(forgot.dialog.isShowing());
        // Without the reset, waitForToast would return at once with the previous toast, whose text
        // is still the latest.
        ShadowToast.reset();
        forgot.forgot_password_forgot_password_edt.setText("demo@example.com");
        forgot.forgot_password_submit.performClick();
        assertEquals(forgot.getString(R.string.An_email_is_sent_to_your_email_address), AppHost.waitForToast());
    }

    @Test
    public void forgotEmailShowsTheAddressOfTheMobileNumber() {
        Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.Login));
        home.forgot_email_text.performClick();
        final ForgotEmail forgot = (ForgotEmail) AppHost.next(home);
        forgot.forgot_email_mobile_edt.setText("99999999");
        forgot.forgot_email_submit.performClick();
        assertEquals("No account uses this mobile number", AppHost.waitForToast());
        assertFalse(forgot.dialog.isShowing());
        forgot.forgot_email_mobile_edt.setText("91234567");
        forgot.forgot_email_submit.performClick();
        // Here the dialog is awaited instead of a toast, so the earlier toast needs no reset.
        AppHost.waitFor(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("demo@example.com"));
    }

    @Test
    public void changesThePasswordFromSetting() {
        Home home = register(AppHost.launchToHome());
        home.back("Setting");
        home.SettingChangePasswordText.performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) AppHost.next(home);
        change.change_password_change_password1_edittext.setText("newsecret");
        change.change_password_change_password2_edittext.setText("newsecret");
        // The first two fields get the new password and the third the one register() used.
        change.change_password_change_password3_edittext.setText("secret12");
        change.change_password_submit.performClick();
        // Waits until the latest dialog's texts include the Success string.
        AppHost.waitFor(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(change.getString(R.string.Success)));
        // Logging out and back in with the new password proves the server stored the change, not
        // only the app.
        home = login(logout(home), EMAIL, "newsecret");
        assertTrue(loggedIn(home));
    }

    @Test
    public void editsTheProfileFromSetting() {
        Home home = register(AppHost.launchToHome());
        home.back("Setting");
        home.SettingProfileText.performClick();
        Register profile = (Register) AppHost.next(home);
        assertEquals(EMAIL, profile.register_email_edt.getText().toString());
        profile.register_display_name_edt.setText("Alice Smith");
        profile.register_submit.performClick();
        // Submitting the profile asks for the password in an AlertDialog; its first EditText is
        // filled and Confirm tapped.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.find(ask.getWindow().getDecorView(), EditText.class).setText("secret12");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving the profile also takes the app through one started activity back to a new Home.
        home = (Home) AppHost.next(AppHost.next(profile));
        assertEquals("Alice Smith", AppManager.user.display_name);
        assertTrue(loggedIn(home));
    }

    @Test
    public void theProfileKeepsADialCodeOutsideTheListAndItsDisableRowSendsCodeZero() {
        Home home = register(AppHost.launchToHome());
        // The server holds a region and dial code that no row of the list has.
        AppManager.user.region = "FR";
        AppManager.user.country_code = "33";
        home.back("Setting");
        home.SettingProfileText.performClick();
        Register profile = (Register) AppHost.next(home);
        // Shows the profile kept the user's own dial code instead of falling back to a row of the
        // list.
        assertEquals("+33", profile.register_contact_prefix_text.getText().toString());

        profile.register_contact_prefix_text.performClick();
        // The last index of CountryCodes is the row the test name calls the disable row; picking
        // it sets the prefix to +0.
        AppHost.pickFromList(profile.getResources().getStringArray(R.array.CountryCodes).length - 1);
        assertEquals("+0", profile.register_contact_prefix_text.getText().toString());
        profile.register_submit.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.find(ask.getWindow().getDecorView(), EditText.class).setText("secret12");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update request must carry region ZZ and code 0 together with the unchanged name.
        waitForRequest("updateUserInfo.php {region=ZZ, name=Alice, countryCode=0,");
    }

    /** Setting, Logout, Confirm: the app restarts at Loading as a guest. */
    static Home logout(Home home) {
        home.back("Setting");
        home.SettingLogoutText.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the logout takes the app through one started activity to a new Home.
        return (Home) AppHost.next(AppHost.next(home));
    }

    @Test
    public void logsOutAndTheServerEndsTheSession() {
        Home home = login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        // Copies the stored reply of the live session before logout clears it.
        String saved = AppManager.response.getString("response", "");
        home = logout(home);
        assertFalse(loggedIn(home));
        // Logout empties the stored reply, so a plain restart would start as a guest anyway.
        assertEquals("", AppManager.response.getString("response", ""));
        // A copy of the old session is refused at the next start, since doLogout ended its token.
        AppManager.response.edit().putString("response", saved).commit();
        // The restart restores the copied reply, so only the server's refusal of its token keeps
        // the app logged out.
        home = restart();
        assertFalse(loggedIn(home));
    }

    @Test
    public void aWrongPasswordOrATakenEmailShowsTheServersMessage() {
        Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.Login));
        home.email_edt.setText("demo@example.com");
        home.password_edt.setText("wrong");
        home.login_text.performClick();
        // The toast shows the server's own text, not one of the app's string resources.
        assertEquals("Wrong email or password", AppHost.waitForToast());

        // Clears the login toast so the next wait sees the registration reply.
        ShadowToast.reset();
        Register register = registerForm(home, "demo@example.com", "secret12", "secret12");
        register.register_submit.performClick();
        assertEquals("This email is already registered", AppHost.waitForToast());
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedByTheApp() {
        Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.Login));
        // Login tapped with both fields empty is refused before any request is sent.
        home.login_text.performClick();
        assertEquals(home.getString(R.string.Please_fill_in_the_necessary_information), AppHost.waitForToast());

        // The retype field differs from the password, which is the first check the submit hits.
        Register register = registerForm(home, EMAIL, "secret12", "other");
        register.register_submit.performClick();
        assertEquals(home.getString(R.string.Passwords_do_not_match), AppHost.waitForToast());
        register.register_retype_edt.setText("secret12");
        // The passwords now match, so only the malformed email remains to be refused.
        register.register_email_edt.setText("not-an-email");
        register.register_submit.performClick();
        assertEquals(home.getString(R.string.Please_fill_in_correct), AppHost.waitForToast());
        // No registration request reached the server, so both refusals came from the app itself.
        for (String request : server.requests) assertFalse(request.startsWith("memberRegistration.php"));
    }

    @Test
    public void withoutNetworkTheAppGoesOnToHome() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network known to the host, Loading must still go on to Home.
        shadowOf(cm).clearAllNetworks();
        assertTrue(AppHost.launchToHome().home_rl.isShown());
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOutAndTheAppGoesOnToHome() throws IOException {
        // Port 0 lets the system pick a free port; the socket accepts the connection but never
        // answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("konnect.host", "http://127.0.0.1:" + silent.getLocalPort());
            // Called after the property is set, so the app's paths take the new host.
            AppManager.setPath();
            Activity loading = AppHost.launch();
            // accept blocks until the app connects, which proves the request was really sent.
            Socket request = silent.accept();
            // Home appears while the connection is still open and silent, so the app ended the
            // call on its own within next's 20-second wait.
            assertTrue(AppHost.next(loading) instanceof Home);
            request.close();
        }
    }

    @Test
    public void aReplyThatIsNotHttpEndsTheCallOnceAndTheAppGoesOnToHome() throws IOException {
        try (ServerSocket garbled = new ServerSocket(0)) {
            System.setProperty("konnect.host", "http://127.0.0.1:" + garbled.getLocalPort());
            AppManager.setPath();
            Activity loading = AppHost.launch();
            Socket request = garbled.accept();
            // The status line has no numeric code, and shutting down output ends the reply there.
            request.getOutputStream().write("HTTP/1.1 abc\r\n\r\n".getBytes());
            request.shutdownOutput();
            assertTrue(AppHost.next(loading) instanceof Home);
            // Gives any second ending of the call time to show its toast before the count is
            // checked.
            AppHost.idle(500);
            // Ended as a timeout only: the error path's toast is not shown as well.
            assertEquals(0, ShadowToast.shownToastCount());
            request.close();
        }
    }
}
