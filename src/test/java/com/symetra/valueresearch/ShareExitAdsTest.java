/*
 * Robolectric tests of the share chooser, the exit dialog, the ads and analytics logging.
 * LoggedEvents is installed through @Config as a shadow of FirebaseAnalytics. Each logEvent call
 * becomes one "name screenname item_name" string in a static list that setUp clears. The analytics
 * test matches whole strings against that list. Each test serves one Stocks item so that
 * MainActivity's load has data.
 */
package com.symetra.valueresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.symetra.valueresearch.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareExitAdsTest.LoggedEvents.class)
public class ShareExitAdsTest {

    /** Records what reaches FirebaseAnalytics.logEvent. */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static because Robolectric creates the shadow instances itself. Synchronized so that
         * calls from any thread each add one whole entry.
         */
        static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        public void logEvent(String name, Bundle params) {
            // A missing key concatenates as "null", as the expected Category event shows.
            events.add(name + " " + params.getString("screenname") + " " + params.getString("item_name"));
        }
    }

    private TestFeed feed;

    @Before
    public void setUp() throws Exception {
        feed = new TestFeed();
        feed.serve(TestFeed.item("Stock of the week", "Stocks", 1, "a"));
        LoggedEvents.events.clear();
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private static void assertShareChooser(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The SEND intent is nested inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("ValueResearch: ", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins the sharing line, the store path and the package name.
        assertEquals(activity.getString(R.string.sharingText) + " "
                + activity.getString(R.string.appSharingPath) + "com.symetra.valueresearch",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theShareButtonsOfBothScreensOpenTheChooser() throws Exception {
        MainActivity main = TestFeed.launch().get();
        main.findViewById(R.id.btShare).performClick();
        assertShareChooser(main);

        SettingsActivity settings = TestFeed.openSettings(main);
        settings.findViewById(R.id.btShare).performClick();
        assertShareChooser(settings);
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonsWork() throws Exception {
        MainActivity main = TestFeed.launch().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        View content = dialog.getWindow().getDecorView();

        TestFeed.find(content, "Rate this app").performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.symetra.valueresearch", rate.getDataString());

        TestFeed.find(content, "Share this app").performClick();
        assertShareChooser(main);

        TestFeed.find(content, "Other Apps").performClick();
        assertEquals(main.getString(R.string.symetra),
                shadowOf(main).getNextStartedActivity().getDataString());

        // With no app store on the device the store buttons do nothing.
        shadowOf(main.getApplication()).checkActivities(true);
        TestFeed.find(content, "Rate this app").performClick();
        TestFeed.find(content, "Other Apps").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        TestFeed.find(content, "Exit").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theBannerIsInTheLayoutAndTheInterstitialShowsFromTheSecondResume()
            throws Exception {
        // mInterstitial is a private static in Util. Clearing it makes this launch create and load
        // a fresh ad, which the test then reads back by reflection.
        Field field = Util.class.getDeclaredField("mInterstitial");
        field.setAccessible(true);
        field.set(null, null);

        ActivityController<MainActivity> main = TestFeed.launch();
        assertTrue(main.get().findViewById(R.id.adView) instanceof AdView);
        InterstitialAd interstitial = (InterstitialAd) field.get(null);
        assertTrue(interstitial.isLoaded());

        // The second resume shows the interstitial, after which it no longer reports itself as
        // loaded.
        main.pause().resume();
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void launchingLogsTheSettingsToAnalytics() throws Exception {
        TestFeed.launch();

        // No category is saved, so item_name is null. The other events carry the defaults: 30
        // mins, 2 months and notifications on.
        assertTrue(LoggedEvents.events.contains("Category SettingsActivity null"));
        assertTrue(LoggedEvents.events.contains("FeedLoadInterval SettingsActivity 30 mins"));
        assertTrue(LoggedEvents.events.contains("TimeToKeepFeeds SettingsActivity TimeToKeepFeeds_2 months"));
        assertTrue(LoggedEvents.events.contains("Notications SettingsActivity IsShowNotications_true"));
    }
}
