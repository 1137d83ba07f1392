/*
 * Static helpers shared across the app. They detect emulator builds, check connectivity, load
 * banner and interstitial ads, log analytics events, build share and store intents, and show
 * messages. isItDevice gates both ad methods, so emulator builds never request ads. The
 * interstitial ad, the analytics instance, the feed list and the read counters live in static
 * fields, so every screen and the adapter see the same objects. showInterstitialAd must be called
 * more than once: the first call only starts loading, and later calls show an ad once one is
 * ready.
 */
package com.symetra.valueresearch.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.symetra.valueresearch.R;
import com.symetra.valueresearch.bean.FeedItem;

import java.util.ArrayList;

public class Util  {
    private static long lastAdShownTime;
    // Counter for Back-press
    private static int backPressedCount = -7;

    /**
     * Returns false if the model contains any of the listed markers or the fingerprint starts with
     * "unknown"; otherwise it returns true. The checks are case-sensitive substring tests.
     */
    public static boolean isItDevice() {
        if(Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK") ||
                Build.MODEL.contains("unknown") ||
                Build.FINGERPRINT.startsWith("unknown")) {
            return false;
        }
        return true;
    }

    /**
     * Scans every network the manager reports and returns true at the first one in the CONNECTED
     * state. A null manager, a null array or no connected entry gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager == null ) {
            return false;
        }
        NetworkInfo[] netInfo = conectivtyManager.getAllNetworkInfo();
        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
                    {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // Banner advertisement
    public static void showBannerAdd(Activity act) {
        try {
            if (isItDevice() == false)
                return;

            AdView mAdView = act.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            return;
        } catch (Exception e) {}
    }
    /**
     * Creates the single shared interstitial. Its listener requests a new ad right after each
     * close or failed load, so a later showInterstitialAd call usually finds one ready.
     */
    private static void loadInterstitialAd(Activity act) {
        mInterstitial = new InterstitialAd(act);
        mInterstitial.setAdUnitId(act.getResources().getString(R.string.ad_unit_interstitial_id));
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
                // load new Ad for next time
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // if failed to load the Ad then try again
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitial.loadAd(adRequest);
            }
        });
        // prepare the first Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
    }
    public static boolean isTimeToShowAd = false;
    /**
     * With no interstitial yet, this only creates one and starts loading, and nothing is shown.
     * Afterwards an ad is shown only if one has finished loading; otherwise the call does nothing
     * while the listener's request is pending.
     */
    public static void showInterstitialAd(Activity act) {
        try {
            if (isItDevice() == false)
                return;
            if (mInterstitial == null)
                loadInterstitialAd(act);
            else if (mInterstitial.isLoaded()) {
                mInterstitial.show();
            }
        } catch (Exception e) {}
        return;
    }


    /**
     * Created on the first shareAnalytics call and reused afterwards.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null until the first showInterstitialAd call on a real device.
     */
    private static InterstitialAd mInterstitial;

    /**
     * The event name comes from the event argument. For example, ("MainActivity" class,
     * "Favorites", "Favorite_Add") logs the event "Favorites" with screenname "MainActivity" and
     * item_name "Favorite_Add". Any exception is swallowed, so analytics never interrupts the
     * caller.
     */
    public static void shareAnalytics(Context ctx, Class screen, String event, String source) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            }
            Bundle bundle = new Bundle();
            bundle.putString("screenname", screen.getSimpleName());
            bundle.putString("item_name", source);
            mFirebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {}
    }


    /**
     * On a device with no app for the URL, such as one without an app store, this does nothing.
     */
    public static void showOtherApps(Context ctx) {
        String url = ctx.getResources().getString(R.string.symetra);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * With a source URL the text has two lines: the URL, then the sharing text, a space and the
     * store path with this app's package name appended. With null, only the second line remains.
     */
    private static String getSharingText(Context ctx, String sourceUrl) {
        String shareLink = ctx.getResources().getString(R.string.appSharingPath)+ctx.getPackageName();
        String shareBody = sourceUrl == null ? "" : sourceUrl + "\n";
        shareBody = shareBody+ctx.getString(R.string.sharingText)+" "+shareLink;
        return shareBody;
    }
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same pending intent and
     * replace its extras. The share action therefore carries the most recently passed link.
     */
    public static PendingIntent getSharingPendingIntent(Context ctx, String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String subject = ctx.getString(R.string.app_name);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getSharingText(ctx, link));
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, sharingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }
    /**
     * Shares the app itself. The subject is the app name followed by ": ", the text has no story
     * URL, and the user picks the target from a chooser.
     */
    public static void shareThisApp(Context ctx) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String subject = ctx.getResources().getString(R.string.app_name)+": ";
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getSharingText(ctx, null));
        ctx.startActivity(Intent.createChooser(sharingIntent, ctx.getString(R.string.shareVia)));
    }

    /**
     * Shared feed data that LabelAdapter reads directly. It must be assigned before the adapter is
     * asked for its item count.
     */
    public static ArrayList<FeedItem> listFeedItems;
    /**
     * Incremented by LabelAdapter.openCustomTab each time a story is opened.
     */
    public static int totalCardsRead = 0;
    public static int TotalCardsCount = 0;
    /**
     * Parses the HTML markup and returns only its text content.
     */
    public static String fromHtmlToString(String msg) {
        return Html.fromHtml(msg).toString();
    }
    /**
     * The log tag is the caller's class name, for example the Activity's class. The Toast is
     * posted to the main thread, so that a loader's background thread can show it too.
     */
    public static void showMessage(final Context ctx, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
        // Runs on the caller's thread right away, before the posted Toast. Class.toString prefixes
        // the tag with "class ".
        Log.d(ctx.getClass().toString(), msg);
    }
}
