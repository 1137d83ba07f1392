/*
 * Robolectric tests of the background refresh. Launching MainActivity must schedule job 1100 for
 * LoadDataJobService, and saving a new interval in settings must reschedule it. Both the job and
 * the LoadDataReciever broadcast must fetch the served item and delete stored articles older than
 * the keep time. Each test serves one item an hour old from a local TestFeed and shares one
 * SQLHelper over the Robolectric application. The refresh finishes off the test thread, so results
 * are polled with sleeps and main-looper idling.
 */
package com.symetra.valueresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.symetra.valueresearch.bean.FeedItem;
import com.symetra.valueresearch.util.AppPreferences;
import com.symetra.valueresearch.util.LoadDataJobService;
import com.symetra.valueresearch.util.LoadDataReciever;
import com.symetra.valueresearch.util.LoadDataService;
import com.symetra.valueresearch.util.SQLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {

    private TestFeed feed;
    private Application app;
    private SQLHelper store;

    @Before
    public void setUp() throws Exception {
        feed = new TestFeed();
        feed.serve(TestFeed.item("Fresh article", "Stocks", 1, "new"));
        app = RuntimeEnvironment.getApplication();
        store = new SQLHelper(app);
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private JobInfo pendingJob() {
        // JobScheduler returns null when nothing is pending under this id, so the asserts that
        // follow would fail with a NullPointerException rather than an assertion message.
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1100);
    }

    @Test
    public void launchSchedulesTheJobAndANewIntervalReschedulesIt() throws Exception {
        MainActivity main = TestFeed.launch().get();
        JobInfo job = pendingJob();
        assertEquals(LoadDataJobService.class.getName(), job.getService().getClassName());
        // The default interval is 30 minutes, that is 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());
        assertTrue(job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals("android.permission.BIND_JOB_SERVICE", app.getPackageManager()
                .getServiceInfo(job.getService(), 0).permission);

        SettingsActivity settings = TestFeed.openSettings(main);
        ((Spinner) settings.findViewById(R.id.spinnerFeedInterval)).setSelection(2);
        settings.findViewById(R.id.btSave).performClick();
        // Spinner position 2 is expected to give one hour, 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, pendingJob().getIntervalMillis());

        // A pending job is left as it is by the next start.
        AppPreferences.getSharedPreferences(app).edit()
                .putString(AppPreferences._Label_FeedLoadingInterval, "1 Day").commit();
        TestFeed.launch();
        assertEquals(60 * 60 * 1000L, pendingJob().getIntervalMillis());
    }

    /** Stores an article 3 days old and one 10 days old, and keeps articles for one week. */
    private void storeOldArticles() {
        AppPreferences.getSharedPreferences(app).edit()
                .putString(AppPreferences._Label_TimeToKeepNewsFeeds, "1 week").commit();
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. The two rows therefore sit 259,200,000
        // ms and 864,000,000 ms before now: one inside the one-week limit and one outside it.
        long day = 86400000L;
        store.insertArticle(new FeedItem(System.currentTimeMillis() - 3 * day, "ValueResearch",
                "Funds", "Three days old", "", "", null, null, false, false), SQLHelper._TABLE_MASTER);
        store.insertArticle(new FeedItem(System.currentTimeMillis() - 10 * day, "ValueResearch",
                "Funds", "Ten days old", "", "", null, null, false, false), SQLHelper._TABLE_MASTER);
    }

    /** Waits for the refresh to delete the old article, then gives the stored titles. */
    private List<String> titlesAfterRefresh() throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Polls up to 200 times at 25 ms, about five seconds, and stops once rows exist and the
        // ten-day article is gone. On timeout it returns whatever was read last, so the asserts
        // report what remains.
        for (int i = 0; i < 200 && (titles.isEmpty() || titles.contains("Ten days old")); i++) {
            Thread.sleep(25);
            // Runs any work the refresh posted back to the main thread before the store is read.
            shadowOf(Looper.getMainLooper()).idle();
            titles.clear();
            for (FeedItem item : store.getAllArticles(null, SQLHelper._TABLE_MASTER, -1L)) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void theJobFetchesNewArticlesAndDeletesThoseOlderThanTheTimeToKeep() throws Exception {
        storeOldArticles();

        LoadDataJobService job = Robolectric.buildService(LoadDataJobService.class).create().get();
        // A null JobParameters is passed. A true return means the work continues asynchronously,
        // which is why the results are polled afterwards.
        assertTrue(job.onStartJob(null));

        List<String> titles = titlesAfterRefresh();
        // Expects the fetched item first and then the three-day one: newest first, with the
        // ten-day row deleted.
        assertEquals(2, titles.size());
        assertEquals("Fresh article", titles.get(0));
        assertEquals("Three days old", titles.get(1));
        // jobFinished is only recorded once the refresh ends, so this waits up to the same five
        // seconds.
        for (int i = 0; i < 200 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(25);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void theAlarmReceiverStartsTheServiceThatRefreshes() throws Exception {
        storeOldArticles();

        // The explicit broadcast reaches LoadDataReciever. Robolectric records the service start
        // without running it, so the test builds LoadDataService from that intent and issues one
        // start command itself.
        app.sendBroadcast(new Intent(app, LoadDataReciever.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LoadDataService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LoadDataService.class, started).create().startCommand(0, 1);

        List<String> titles = titlesAfterRefresh();
        assertEquals(2, titles.size());
        assertEquals("Fresh article", titles.get(0));
    }
}
