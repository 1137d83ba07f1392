package com.symetra.valueresearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.symetra.valueresearch.bean.FeedSource;
import com.symetra.valueresearch.util.AppPreferences;
import com.symetra.valueresearch.util.Sources;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Serves an RSS file on 127.0.0.1, points Sources.listFeedSource at it and starts the app. */
public class TestFeed {

    private final HttpServer server;
    public String rss = "";
    public int requests;

    public TestFeed() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rss", exchange -> {
            requests++;
            byte[] body = rss.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Sources.listFeedSource.set(0, new FeedSource(Sources._VALUERESEARCH, Sources._FEATURE,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/rss", -1));
        AppPreferences.IsCategoryChanged = false;
    }

    public void stop() {
        server.stop(0);
    }

    /** An RSS item; dated hours before now. */
    public static String item(String title, String category, int hoursAgo, String description) {
        String date = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                java.util.Locale.US).format(new java.util.Date(
                System.currentTimeMillis() - hoursAgo * 3600000L));
        return "<item><title>" + title + "</title><link>http://127.0.0.1/news/" + category + "/"
                + title.replace(' ', '-') + "</link><description>" + description
                + "</description><category>" + category + "</category><pubDate>" + date
                + "</pubDate></item>";
    }

    public void serve(String... items) {
        rss = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Test</title>"
                + String.join("", items) + "</channel></rss>";
    }

    /** Starts MainActivity as the launcher does and waits for its loader to attach the list. */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        awaitLoad(controller.get(), null);
        return controller;
    }

    /** Waits until the loader replaces the adapter that the list had before. */
    public static void awaitLoad(MainActivity activity, RecyclerView.Adapter<?> before)
            throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list, laid out so that its cards are bound. */
    public static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps MainActivity's settings button and starts the screen that it asks for. */
    public static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.btSettings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The text of a view in the card at that position. */
    public static String cardText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(id)).getText().toString();
    }

    /** The first text view (a button too) under root that shows the text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
