/*
 * Robolectric tests for the News panel of Home, run against the server that WithServer provides.
 * Static helpers build touch input from raw MotionEvents: drag and pull for the list and pager,
 * and pinch for zooming. newsPanel, rows and open reach a filled list and a message's InboxDetail
 * screen. The tests rely on static state that outlives a screen: AppManager.news_list, which a
 * pull replaces, and ViewPagerActivity's static viewpager and context. push drives
 * MyFirebaseMessagingService and returns the intent behind the notification it posts, and
 * detailOverHome starts the two screens that intent leads to.
 */
package com.draneno.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.polites.android.GestureImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NewsTest extends WithServer {

    /**
     * Sends one single-pointer event with down time 0 and the given event time. Recycling returns
     * it to the MotionEvent pool, so it must not be touched after dispatch.
     */
    static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drags from one point to another over half a second. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x1, y1, t);
        // Ten moves, each at i/10 of the way, 50 ms apart. From y 10 to 490 the finger steps by 48
        // px, reaching the end at t+500, and lifts 50 ms later.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, t + 50 * i);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2, t + 550);
    }

    static void pull(View list) {
        // Drags straight down the list's centre line, from 10 px below its top to 10 px above its
        // bottom: the gesture that makes the panel fetch the news.
        drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() - 10);
    }

    /** Home's News panel after a pull has fetched the list. */
    static Home newsPanel() {
        final Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.News));
        pull(home.NewsListView);
        // The fetch is asynchronous, so this blocks until the list built from the server's answer
        // holds its two rows.
        AppHost.waitFor(() -> rows(home).getChildCount() == 2);
        return home;
    }

    static ListView rows(Home home) {
        // The panel view wraps the real ListView. Row indices below are child indices of that
        // ListView, so they count only rows that are laid out.
        return AppHost.find(home.NewsListView, ListView.class);
    }

    static InboxDetail open(Home home, int row) {
        rows(home).getChildAt(row).performClick();
        // Clicking a row starts a new screen, which the host hands back as the next activity
        // started from home.
        return (InboxDetail) AppHost.next(home);
    }

    @Test
    public void theNewsPanelIsFilledAndRefreshedByPullingTheList() {
        final Home home = AppHost.launchToHome();
        StartTest.choose(home, home.getString(R.string.News));
        assertTrue(home.NewsNoNewsText.isShown());
        pull(home.NewsListView);
        AppHost.waitFor(() -> rows(home).getChildCount() == 2);
        assertFalse(home.NewsNoNewsText.isShown());
        // A row's texts come in layout order: title, time, then content.
        List<String> first = AppHost.texts(rows(home).getChildAt(0));
        assertEquals("Where do you travel next?", first.get(0));
        assertEquals("2024-05-02 09:30:00", first.get(1));
        assertEquals("Tell us and we will plan new packages.", first.get(2));
        final ImageView image = AppHost.find(AppHost.find(rows(home).getChildAt(0), Gallery.class), ImageView.class);
        // Gallery images load in the background, so the first image's drawable is polled rather
        // than checked at once.
        AppHost.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void aMessageIsReadAndAnsweredAndTheNextListShowsTheResponse() {
        final Home home = newsPanel();
        // The message starts unread on the server's side; opening it sends the read state, which
        // shows up as "yes".
        assertEquals("no", AppManager.news_list.get(0).user_response);
        final InboxDetail detail = open(home, 0);
        List<String> texts = AppHost.texts(detail.detail_ll);
        assertTrue(texts.contains("Tell us and we will plan new packages."));
        assertEquals(2, AppHost.find(detail.detail_ll, Gallery.class).getAdapter().getCount());
        AppHost.waitFor(() -> AppManager.news_list.get(0).user_response.equals("yes"));
        assertEquals(3, detail.answers.size());
        // The second of three answers is stored as "2", so answers are numbered from 1.
        detail.answers.get(1).performClick();
        AppHost.waitFor(() -> detail.news.response_answer.equals("2"));

        detail.finish();
        // The pull installs a new list object. The wait compares references, which works even
        // though the new list is equal in size.
        final Object answered = AppManager.news_list;
        pull(home.NewsListView);
        AppHost.waitFor(() -> AppManager.news_list != answered);
        assertEquals("2", AppManager.news_list.get(0).response_answer);
    }

    @Test
    public void aMessageWithoutAQuestionOffersNoAnswer() {
        InboxDetail detail = open(newsPanel(), 1);
        assertTrue(AppHost.texts(detail.detail_ll).contains("Maintenance on Sunday 02:00-04:00."));
        assertTrue(detail.answers.isEmpty());
    }

    @Test
    public void anImageOpensThePagerWhichStopsPagingWhileTheImageIsZoomed() {
        Home home = newsPanel();
        Gallery gallery = AppHost.find(rows(home).getChildAt(0), Gallery.class);
        // Clicking the second image opens the pager at page 1, not page 0.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        final ViewPagerActivity pager = (ViewPagerActivity) AppHost.next(home);
        assertEquals(1, ViewPagerActivity.viewpager.getCurrentItem());
        AppHost.waitFor(() -> AppHost.find(ViewPagerActivity.viewpager, GestureImageView.class) != null);
        int width = ViewPagerActivity.viewpager.getWidth();

        // A rightward swipe across 70% of the width goes back one page.
        drag(ViewPagerActivity.viewpager, width * 0.2f, 200, width * 0.9f, 200);
        settle(ViewPagerActivity.viewpager);
        assertEquals(0, ViewPagerActivity.viewpager.getCurrentItem());

        // Asks the adapter for the fragment at page 0 so the zoom is applied to the image actually
        // on screen.
        Fragment shown = (Fragment) ViewPagerActivity.viewpager.getAdapter().instantiateItem(ViewPagerActivity.viewpager, 0);
        GestureImageView image = AppHost.find(shown.getView(), GestureImageView.class);
        pinch(image);
        assertTrue(image.getScale() > 1.3f);
        // This leftward swipe would go forward a page when unzoomed; while zoomed it must leave
        // the pager on page 0.
        drag(ViewPagerActivity.viewpager, width * 0.9f, 200, width * 0.1f, 200);
        settle(ViewPagerActivity.viewpager);
        assertEquals(0, ViewPagerActivity.viewpager.getCurrentItem());

        // Closing the pager lets its screen and pages go.
        AppHost.stop();
        assertNull(ViewPagerActivity.viewpager);
        assertNull(ViewPagerActivity.context);
    }

    /** Lets the pager's scroll run to its end, as drawing the frames does on a device. */
    static void settle(final ViewPager pager) {
        // The pager's scroller only advances when computeScroll runs. The loop calls it until the
        // scroll lands on a page edge, e.g. scrollX 0 or 480 for a 480 px wide pager.
        AppHost.waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() % pager.getWidth() == 0;
        });
    }

    /** Two fingers move apart over the view. */
    static void pinch(View view) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id; the first keeps the default id 0.
        props[1].id = 1;
        for (int i = 0; i <= 10; i++) {
            // Each finger sits d px from the centre, with d going 40, 60, … 240, so the fingers
            // spread from 80 px to 480 px apart.
            float d = 40 + 20 * i;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - d; coords[0].y = cy;
            coords[1].x = cx + d; coords[1].y = cy;
            // The first step adds finger two with POINTER_DOWN, carrying its pointer index 1 in
            // the action's index bits. Later steps are moves of both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                // A gesture must begin with ACTION_DOWN for finger one alone; a pointer count of 1
                // uses only the first entry of each array.
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
                view.dispatchTouchEvent(down);
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    static Intent push(String id, String content) {
        // Builds the intent a Firebase data message arrives as, with the message id and text in
        // its extras, and runs the service on it once.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("from", "123456");
        message.putExtra("message_id", id);
        message.putExtra("type", "notice");
        message.putExtra("message", content);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Takes the newest notification and unwraps the intent its PendingIntent would launch when
        // tapped.
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    /** Loading starts Home with the message on top of it; the host starts them in that order. */
    static InboxDetail detailOverHome(Activity loading) {
        Intent top = AppHost.nextIntent(loading);
        Intent below = AppHost.nextIntent(loading);
        assertEquals(Home.class.getName(), below.getComponent().getClassName());
        // Home is started first so the detail screen sits above it.
        AppHost.start(below);
        return (InboxDetail) AppHost.start(top);
    }

    @Test
    public void aPushedMessageOpensAtThatMessageAfterTheStart() {
        AccountTest.login(AppHost.launchToHome(), "demo@example.com", "demo1234");
        Intent tap = push("2", "Maintenance on Sunday");
        // The tap intent names its source in the "Class" extra; Loading uses it to route to the
        // message.
        assertEquals("GcmIntentService", tap.getStringExtra("Class"));
        Activity loading = AppHost.start(tap);
        InboxDetail detail = detailOverHome(loading);
        assertEquals("2", detail.news.news_id);
    }

    @Test
    public void aPushForAMessageNotInTheListStillShowsItsContent() {
        InboxDetail detail = detailOverHome(AppHost.start(push("99", "Your package starts tomorrow")));
        // The message is not in the list, so the detail shows only one child, built from the
        // pushed text.
        assertEquals(1, detail.detail_ll.getChildCount());
        assertTrue(AppHost.texts(detail.detail_ll).contains("Your package starts tomorrow"));
    }
}
