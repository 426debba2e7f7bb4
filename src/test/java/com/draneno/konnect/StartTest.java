/*
 * Robolectric tests that launch the app to its Home screen and drive it by clicks, each against
 * the fresh StubServer and reset AppManager lists that WithServer prepares. menuIcon finds the
 * menu button, and choose uses it to open the side menu and tap one labelled entry. The tests then
 * check which panel is shown, which viewFlipper child is displayed, or which Intent the activity
 * asked to start.
 */
package com.draneno.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class StartTest extends WithServer {

    /**
     * Only BaseLayout's direct children are scanned; the first ImageView whose drawable
     * Robolectric records as made from R.drawable.menuicon wins, and a layout without one fails
     * the test.
     */
    private static ImageView menuIcon(Home home) {
        for (int i = 0; i < home.BaseLayout.getChildCount(); i++) {
            View v = home.BaseLayout.getChildAt(i);
            if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.menuicon) {
                return (ImageView) v;
            }
        }
        throw new AssertionError("no menu icon");
    }

    /** Opens the side menu and taps the entry with the given label. */
    static void choose(final Home home, String label) {
        menuIcon(home).performClick();
        // The menu's rows appear only after the click is handled, so the wait runs the app until
        // there are some; child 1 of the flipper is the open menu.
        AppHost.waitFor(() -> home.menu_listView.getChildCount() > 0);
        assertEquals(1, home.viewFlipper.getDisplayedChild());
        TextView entry = AppHost.find(home.menu_listView, label);
        assertNotNull(label, entry);
        entry.performClick();
        AppHost.waitFor(() -> true);
        // Tapping an entry must also close the menu, putting the flipper back on child 0.
        assertEquals(0, home.viewFlipper.getDisplayedChild());
    }

    @Test
    public void startsToHomeAsGuest() {
        final Home home = AppHost.launchToHome();
        assertTrue(home.home_rl.isShown());
        assertEquals(home.getString(R.string.Home), home.title_bar.getText().toString());
        menuIcon(home).performClick();
        AppHost.waitFor(() -> home.menu_listView.getChildCount() > 0);
        List<String> menu = AppHost.texts(home.menu_listView);
        // Eight matches the eight labels walked in sideMenuOpensClosesAndEachEntryShowsItsPanel; a
        // guest gets Login and no Setting.
        assertEquals(8, menu.size());
        assertFalse(menu.contains(home.getString(R.string.Setting)));
        assertTrue(menu.contains(home.getString(R.string.Login)));
        assertTrue(menu.contains(home.getString(R.string.Tutorial)));
    }

    @Test
    public void sideMenuOpensClosesAndEachEntryShowsItsPanel() {
        Home home = AppHost.launchToHome();
        menuIcon(home).performClick();
        assertEquals(1, home.viewFlipper.getDisplayedChild());
        home.onBackPressed();
        assertEquals(0, home.viewFlipper.getDisplayedChild());

        // Each row pairs a label's string id with the panel that tapping it must show; Home is
        // last, so the walk ends where it began, and isShown holds only if the panel and all its
        // ancestors are visible.
        Object[][] entries = {
                {R.string.News, home.news_rl}, {R.string.Subscription, home.subscription_rl},
                {R.string.My_Package, home.my_package_rl}, {R.string.My_Device, home.my_device_rl},
                {R.string.Contact_Us, home.contact_us_rl}, {R.string.Tutorial, home.tutorial_rl},
                {R.string.Login, home.login_rl}, {R.string.Home, home.home_rl}};
        for (Object[] entry : entries) {
            choose(home, home.getString((Integer) entry[0]));
            assertTrue(home.getString((Integer) entry[0]), ((View) entry[1]).isShown());
        }
    }

    @Test
    public void tutorialListsTheThreeClipsAndATapAsksToPlayOne() {
        final Home home = AppHost.launchToHome();
        choose(home, home.getString(R.string.Tutorial));
        // Exactly three rows, one per tutorial clip; WithServer first removes the repeats that
        // earlier tests left in the static videoName list.
        AppHost.waitFor(() -> home.tutorial_RV.getChildCount() == 3);
        RecyclerView.ViewHolder row = home.tutorial_RV.findViewHolderForAdapterPosition(1);
        assertEquals(AppManager.videoName.get(1), ((TextView) row.itemView.findViewById(R.id.video_title)).getText().toString());
        row.itemView.findViewById(R.id.video_play).performClick();
        // Robolectric records the Intent instead of opening a player, so the checks below inspect
        // the Intent alone.
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // A player can open the clip: a content URI of the app's provider, with read access.
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith("/connect_wifi.3gp"));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI shows the provider can serve the clip: it must return a row whose SIZE
        // column is above zero.
        try (Cursor clip = home.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(clip.moveToFirst());
            assertTrue(clip.getLong(clip.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void contactUsAsksToDialAndToOpenTheChatLink() {
        Home home = AppHost.launchToHome();
        choose(home, home.getString(R.string.Contact_Us));
        home.contact_us_rl.findViewById(R.id.tv_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        home.contact_us_rl.findViewById(R.id.tv_whatsapp).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("api.whatsapp.com", chat.getData().getHost());
    }
}
