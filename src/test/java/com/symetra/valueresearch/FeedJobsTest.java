package com.symetra.valueresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symetra.valueresearch.util.SQLHelper;
import com.symetra.valueresearch.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    private TestFeed feed;

    @Before
    public void setUp() throws Exception {
        feed = new TestFeed();
        feed.serve(TestFeed.item("Newest fund pick", "Funds", 0, "Fund text<p>more</p>"),
                TestFeed.item("Stock of the week", "Stocks", 1, "Stock text"),
                "<item><title></title><link>http://127.0.0.1/news/interview-with-a-manager</link>"
                        + "<description></description><category>Interviews</category><pubDate>"
                        + "Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item>");
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(id)).getText().toString();
    }

    @Test
    public void launchFetchesTheFeedAndListsItNewestFirst() throws Exception {
        RecyclerView list = TestFeed.list(TestFeed.launch().get());

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Newest fund pick", text(list, 0, R.id.textTitle));
        assertEquals("Fund text", text(list, 0, R.id.textDescription));
        assertEquals("Funds", text(list, 0, R.id.textCategory));
        assertEquals("Full Story...", text(list, 0, R.id.textLink));
        assertEquals("Stock of the week", text(list, 1, R.id.textTitle));
        assertEquals("interview with a manager", text(list, 2, R.id.textTitle));
        assertTrue(Util.listFeedItems.get(0).isRead());
    }
}
