/*
 * Robolectric tests of fetching and showing the feed. A local TestFeed serves RSS, and
 * MainActivity's loader stores the items in SQLHelper's master table and shows them in the
 * RecyclerView. The tests check ordering, deduplication, the progress dialog on destroy,
 * notifications, the custom tab behind Full Story, favourites, and the no-network path. setUp
 * serves three items: two built by TestFeed.item one and two hours old, and one with an empty
 * title and description. A test may call serve again before launching to replace that content.
 */
package com.symetra.valueresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.symetra.valueresearch.bean.FeedItem;
import com.symetra.valueresearch.util.AppPreferences;
import com.symetra.valueresearch.util.SQLHelper;
import com.symetra.valueresearch.util.Sources;
import com.symetra.valueresearch.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    private TestFeed feed;

    @Before
    public void setUp() throws Exception {
        feed = new TestFeed();
        // The escaped paragraph tag in this description is cut away on the card, which shows only
        // "Fund text".
        feed.serve(TestFeed.item("Newest fund pick", "Funds", 1, "Fund text&lt;p&gt;more"),
                TestFeed.item("Stock of the week", "Stocks", 2, "Stock text"),
                "<item><title></title><link>http://127.0.0.1/news/interview-with-a-manager</link>"
                        + "<description></description><category>Interviews</category><pubDate>"
                        + "Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item>");
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    @Test
    public void launchFetchesTheFeedAndListsItNewestFirst() throws Exception {
        RecyclerView list = TestFeed.list(TestFeed.launch().get());

        // All three items appear, newest first: one hour old, two hours old, then the raw item.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Newest fund pick", TestFeed.cardText(list, 0, R.id.textTitle));
        assertEquals("Fund text", TestFeed.cardText(list, 0, R.id.textDescription));
        assertEquals("Funds", TestFeed.cardText(list, 0, R.id.textCategory));
        assertEquals("Full Story...", TestFeed.cardText(list, 0, R.id.textLink));
        assertEquals("Stock of the week", TestFeed.cardText(list, 1, R.id.textTitle));
        // With an empty title tag, the title is rebuilt from the link's last segment
        // "interview-with-a-manager", with hyphens turned into spaces.
        assertEquals("interview with a manager", TestFeed.cardText(list, 2, R.id.textTitle));
        List<FeedItem> stored = new SQLHelper(list.getContext())
                .getAllArticles(null, SQLHelper._TABLE_MASTER, -1L);
        // Showing the list marks the newest stored row as read.
        assertTrue(stored.get(0).isRead());

        // A second fetch stores only the new items and nothing twice. An item with no title or
        // description tag takes its title from the link.
        feed.serve(TestFeed.item("Market today", "Stocks", 0, "New"), TestFeed.item("Fund flows",
                "Interviews", 3, "").replaceAll("<title>.*</title>|<description></description>", ""),
                TestFeed.item("Newest fund pick", "Funds", 1, "Fund text"));
        // The asserts read the store right after this call, so they rely on Sources.load having
        // stored the items when it returns.
        Sources.load(list.getContext());
        stored = new SQLHelper(list.getContext()).getAllArticles(null, SQLHelper._TABLE_MASTER, -1L);
        // The 3 earlier rows plus "Market today" and "Fund flows" make 5. The repeated "Newest
        // fund pick" is not stored again.
        assertEquals(5, stored.size());
        assertEquals("Market today", stored.get(0).getTitle());
        // Ages 0, 1, 2 and 3 hours put "Fund flows" at index 3. Its title and description tags
        // were stripped, so its title comes from the link segment "Fund-flows".
        assertEquals("Fund flows", stored.get(3).getTitle());
    }

    @Test
    public void closingTheScreenDuringALoadClosesItsDialogAndLeavesTheScreenAlone() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // The loader's background work is queued in loads instead of running, so the screen can be
        // destroyed mid-load.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Destroying the activity while the load is pending must dismiss the progress dialog.
        main.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Running the queued load after destroy and delivering its result must not attach an
        // adapter to the destroyed screen.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) main.get().findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void theFirstThreeNewItemsPostANotificationThatOpensTheApp() throws Exception {
        feed.serve(TestFeed.item("One", "Funds", 0, "a"), TestFeed.item("Two", "Funds", 1, "b"),
                TestFeed.item("Three", "Funds", 2, "c"), TestFeed.item("Four", "Funds", 3, "d"));
        MainActivity activity = TestFeed.launch().get();

        List<Notification> posted = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Titles are collected into a set, so only which titles appear is checked, not how many
        // notifications were posted.
        Set<String> texts = new HashSet<>();
        for (Notification notification : posted) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("ValueResearch", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                    .getSavedIntent().getComponent().getClassName());
        }
        // Of four new items, only "One", "Two" and "Three" may appear as notification text.
        assertEquals(new HashSet<>(Arrays.asList("One", "Two", "Three")), texts);
    }

    @Test
    public void noNotificationWhenTheyAreOff() throws Exception {
        // This is saved before launch so that the loader reads it.
        AppPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppPreferences._Label_IsShowNotifications, false).commit();
        MainActivity activity = TestFeed.launch().get();

        // The loader still lists all three items, yet no notification is posted.
        assertEquals(3, Util.listFeedItems.size());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void fullStoryOpensTheLinkInACustomTabWithShare() throws Exception {
        MainActivity activity = TestFeed.launch().get();
        RecyclerView list = TestFeed.list(activity);
        // Util.totalCardsRead is static and carries over between tests, so the check is relative
        // to its current value.
        int read = Util.totalCardsRead;

        // Card 1 is "Stock of the week". TestFeed.item built its link from the category and the
        // hyphenated title.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textLink).performClick();

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://127.0.0.1/news/Stocks/Stock-of-the-week", tab.getDataString());
        // The custom tab carries a Share action button that holds a pending intent.
        Bundle share = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        assertEquals("Share", share.getString(CustomTabsIntent.KEY_DESCRIPTION));
        assertNotNull(share.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT));
        assertEquals(read + 1, Util.totalCardsRead);
    }

    @Test
    public void theStarAddsAndRemovesAFavourite() throws Exception {
        MainActivity activity = TestFeed.launch().get();
        View star = TestFeed.list(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.fab);
        SQLHelper store = new SQLHelper(activity);

        star.performClick();
        // Idling the main looper lets the store write, the confirmation text and the icon change
        // finish before the checks.
        shadowOf(activity.getMainLooper()).idle();
        // The "Favorites" category returns only starred rows, and the first click stars the top
        // card.
        assertEquals("Newest fund pick", store.getAllArticles("Favorites",
                SQLHelper._TABLE_MASTER, -1L).get(0).getTitle());
        assertNotNull(TestFeed.find(activity.getWindow().getDecorView(), activity.getString(R.string.stFavAdded)));
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(
                ((ImageView) star).getDrawable()).getCreatedFromResId());

        // A second click toggles the star back: the row leaves Favorites and the icon returns to
        // the off star.
        star.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, store.getAllArticles("Favorites", SQLHelper._TABLE_MASTER, -1L).size());
        assertNotNull(TestFeed.find(activity.getWindow().getDecorView(), activity.getString(R.string.stFavRemove)));
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(
                ((ImageView) star).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoNetworkTheUserIsToldAndNothingIsLoaded() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are marked disconnected, so neither reports a connection.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        MainActivity activity = TestFeed.launch().get();

        assertEquals("No internet! Please check your internet connection.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestFeed.list(activity).getAdapter().getItemCount());
        // The server counted no requests, so the loader never tried to fetch.
        assertEquals(0, feed.requests);
    }
}
