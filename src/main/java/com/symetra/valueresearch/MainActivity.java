/*
 * Shows the main list of feed articles and an exit menu. onCreate sets up ads and the SQLHelper,
 * loads AppPreferences and starts an InitFeedLoader. The loader reads the selected category's
 * articles into the shared Util.listFeedItems off the main thread, then builds the RecyclerView
 * back on the main thread. onResume starts a fresh load when SettingsActivity has set
 * AppPreferences.IsCategoryChanged, and then clears the flag. Back does not close the screen; it
 * opens a dialog whose Exit button finishes the activity.
 */
package com.symetra.valueresearch;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.symetra.valueresearch.util.AppPreferences;
import com.symetra.valueresearch.util.SQLHelper;
import com.symetra.valueresearch.util.Sources;
import com.symetra.valueresearch.util.Util;
import com.symetra.valueresearch.view.LabelAdapter;

public class MainActivity extends AppCompatActivity {
    /**
     * Created anew, with recyclerView, by each finished load in onPostExecute; both stay null
     * until the first load completes.
     */
    LabelAdapter adapter;
    RecyclerView recyclerView;
    SQLHelper sqlHelper;
    private Context context;
    /**
     * Holds only the most recently started loader, which is the one onDestroy cancels.
     */
    private InitFeedLoader initFeedLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept so that the loader and the dialog listeners, being inner classes, can use this
        // activity as their Context.
        context = this;
        Util.showBannerAdd(this);
        sqlHelper = new SQLHelper(this);

        MobileAds.initialize(this, getString(R.string.ad_app_id));
        // The SQLHelper and the settings are ready before the loader starts, because
        // doInBackground queries sqlHelper with AppPreferences.SelectedCategory and
        // SelectedDBTable.
        AppPreferences.setContext(this);
        AppPreferences.loadSettings();
        initFeedLoader = new InitFeedLoader();
        initFeedLoader.execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after SettingsActivity saved a different category; clearing the flag keeps
        // later resumes from reloading the same category again.
        if (AppPreferences.IsCategoryChanged) {
            initFeedLoader = new InitFeedLoader();
            initFeedLoader.execute();
            AppPreferences.IsCategoryChanged = false;
        }
        Util.showInterstitialAd(this);
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes (rotation, finish) is cancelled, so its
        // onPostExecute never touches this activity, and its progress dialog is closed here.
        if (initFeedLoader != null) {
            initFeedLoader.cancel(false);
            initFeedLoader.progress.dismiss();
        }
        super.onDestroy();
    }

    public void doAction(View v) {

        // Only the settings and share buttons are handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.btSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btShare:
                Util.shareThisApp(this);
                break;

        }
    }

    @Override
    public void onBackPressed() {

        try {
            // The read count is sent as text. Any exception from logging or from building the
            // dialog is printed and swallowed, and super is not called, so the activity stays open
            // until the dialog's Exit button finishes it.
            Util.shareAnalytics(this, this.getClass(), "ArticlesCount", Util.totalCardsRead + "");
            showRateDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the exit dialog in code: a grey serif message above four buttons styled alike, each
     * logging an "ExitMenu" analytics event with this class before it acts. setPadding and
     * setMargins take pixels, while the 18 text size is in sp and follows the user's font scale.
     */
    private void showRateDialog() {

        int color = getResources().getColor(R.color.colorExitMenuButtonText);
        String appName = context.getString(R.string.app_name);
        final String APP_PNAME = getPackageName();
        final Dialog dialog = new Dialog(context);

        dialog.setTitle(appName);
        final Class className = this.getClass();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(30, 10, 30, 70);
        TextView textView = new TextView(context, null, android.R.attr.textAppearanceMedium);
        textView.setText(context.getString(R.string.exitText));
        textView.setTextColor(Color.GRAY);
        textView.setTypeface(Typeface.create("serif", Typeface.NORMAL));


        linearLayout.addView(textView);

        Button button1 = new Button(context);
        button1.setTextColor(color);
        button1.setPadding(0, 30, 0, 30);
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button1.setTypeface(null, Typeface.BOLD);

        button1.setBackgroundResource(R.drawable.buttonoption);
        button1.setText("Rate this app");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(context, className, "ExitMenu", "Rating the app");
                // The market: scheme opens the store page for this app's own package name. With
                // no app store on the device nothing handles it, and the tap does nothing.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Button button2 = new Button(context);
        button2.setTextColor(color);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button2.setTypeface(null, Typeface.BOLD);
        button2.setPadding(0, 30, 0, 30);
        button2.setBackgroundResource(R.drawable.buttonoption);
        button2.setText("Share this app");
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(context, className, "ExitMenu", "SharingApp");
                Util.shareThisApp(context);
            }
        });

        Button button3 = new Button(context);
        button3.setTextColor(color);
        button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button3.setTypeface(null, Typeface.BOLD);
        button3.setPadding(0, 30, 0, 30);
        button3.setBackgroundResource(R.drawable.buttonoption);
        button3.setText("Other Apps");
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareAnalytics(context, className, "ExitMenu", "Visiting Other Apps");
                Util.showOtherApps(context);
            }
        });
        Button button4 = new Button(context);
        button4.setTextColor(color);
        button4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button4.setTypeface(null, Typeface.BOLD);
        button4.setBackgroundResource(R.drawable.buttonoption);
        button4.setPadding(0, 30, 0, 30);
        button4.setText("Exit");
        button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Util.shareAnalytics(context, className, "ExitMenu", "Exit");
                    // The dialog is dismissed before finish so its window is not left attached to
                    // a finishing activity; the settings are reloaded before leaving.
                    dialog.dismiss();
                    AppPreferences.loadSettings();
                    ((Activity) context).finish();

                } catch (Exception e) {
                    System.out.println("Error in exit: ");
                    e.printStackTrace();
                }
            }
        });
        // One LayoutParams instance serves all four buttons: full width, wrapped height and a 10
        // pixel margin on every side but the bottom.
        LinearLayout.LayoutParams parms = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parms.setMargins(10, 10, 10, 0);
        linearLayout.addView(button1, parms);
        linearLayout.addView(button2, parms);
        linearLayout.addView(button3, parms);
        linearLayout.addView(button4, parms);
        dialog.setContentView(linearLayout);


        dialog.show();
    }

    /**
     * Loads the article list for the current category. onPreExecute and onPostExecute run on the
     * main thread around doInBackground, which runs on a worker thread, so the progress dialog
     * covers the whole load.
     */
    private class InitFeedLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Set in onPreExecute, which execute() runs at once on the main thread, so it is already
         * set when onDestroy dismisses it.
         */
        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... voids) {

            Util.listFeedItems = sqlHelper.getAllArticles(AppPreferences.SelectedCategory, AppPreferences.SelectedDBTable, -1L);
            // An empty Favorites list is a normal state, so only other categories trigger
            // Sources.load; the query is then repeated to pick up what it stored. For example, a
            // fresh install reads zero rows for its category, loads the sources and reads again.
            if (!Sources.Label_Favorites.equals(AppPreferences.SelectedCategory) && Util.listFeedItems.size() == 0) {
                System.out.println("Loading for the first time.");
                Sources.load(context);
                Util.listFeedItems = sqlHelper.getAllArticles(AppPreferences.SelectedCategory, AppPreferences.SelectedDBTable, -1L);

            }
            // These four settings events are logged under SettingsActivity on every load.
            Util.shareAnalytics(context, SettingsActivity.class, "Category", AppPreferences.SelectedCategory);
            Util.shareAnalytics(context, SettingsActivity.class, "FeedLoadInterval", AppPreferences.FeedLoadingInterval);
            Util.shareAnalytics(context, SettingsActivity.class, "TimeToKeepFeeds", "TimeToKeepFeeds_" + AppPreferences.TimeToKeepNewsFeeds);
            Util.shareAnalytics(context, SettingsActivity.class, "Notications", "IsShowNotications_" + AppPreferences.IsShowNotifications);

            return null;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(context, null, "Loading feeds...");

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The view setup and a new adapter are rebuilt on each load, so a category change
            // replaces the previous list; the progress dialog is closed only after the adapter is
            // attached.
            Util.TotalCardsCount = Util.listFeedItems.size();
            recyclerView = findViewById(R.id.recycler_view);
            adapter = new LabelAdapter(context);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            progress.dismiss();
            super.onPostExecute(aVoid);
        }
    }
}
