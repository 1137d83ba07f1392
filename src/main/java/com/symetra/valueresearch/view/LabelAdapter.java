/*
 * RecyclerView adapter that shows the feed items held in Util.listFeedItems as cards. Each bind
 * fills a card's text and wires two handlers: the link logs an analytics event and opens the story
 * in a Custom Tab with a share button, and the star toggles the item's favorite flag in memory and
 * through SQLHelper. Binding also marks the item read, both on the object and in the database.
 */
package com.symetra.valueresearch.view;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.symetra.valueresearch.MainActivity;
import com.symetra.valueresearch.R;
import com.symetra.valueresearch.bean.FeedItem;
import com.symetra.valueresearch.util.SQLHelper;
import com.symetra.valueresearch.util.Util;

import java.util.Date;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyViewHolder> {
    private Context context;
    /**
     * Created once per adapter and used for both favorite and read updates.
     */
    SQLHelper sqlHelper;

    /**
     * Looks up the card_view child views once per holder, so each bind only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle, textDesc, textLink, textCategory, textPubdate;
        FloatingActionButton fab;

        public MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textDesc = view.findViewById(R.id.textDescription);
            textLink = view.findViewById(R.id.textLink);
            textCategory = view.findViewById(R.id.textCategory);
            textPubdate = view.findViewById(R.id.textPubdate);
            fab = view.findViewById(R.id.fab);
        }
    }

    public LabelAdapter(Context context) {
        this.context = context;
        this.sqlHelper = new SQLHelper(context);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so a null list throws here and any replacement of the
        // list is seen on the next count.
        return Util.listFeedItems.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        System.out.println("Inside onViewRecycled: "+holder.textTitle.getText());
    }
    private FeedItem getFeedItem(int index) {
        return Util.listFeedItems.get(index);
    }
    /**
     * Treats pubDate as milliseconds since the epoch and formats it in the device's locale.
     */
    private String getDate(long timeStamp){
        Date objDate = new Date(timeStamp);
        return objDate.toLocaleString();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,
                                 int position) {
        // The item is final so the click listeners below capture this bind's item. Because
        // listeners are reassigned on every bind, a recycled holder acts on its new item.
        final FeedItem feedItem = getFeedItem(position);
        holder.textTitle.setText(feedItem.getTitle());
        holder.textPubdate.setText(getDate(feedItem.getPubDate()));
        holder.textCategory.setText(feedItem.getCategory());
        holder.textDesc.setText(feedItem.getDescription());
        // TODO remove the hardcoding?
        holder.textLink.setText(Html.fromHtml("<u>Full Story...</u>"));
        holder.textLink.setTextColor(context.getResources().getColor(R.color.colorLink));
        holder.textLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's category becomes the analytics source of a "Source" event logged
                // under MainActivity.
                String source = feedItem.getCategory();
                Util.shareAnalytics(context, MainActivity.class, "Source", source);
                openCustomTab(feedItem.getTargetURL());
            }
        });
        setFeedFavStarIcon(holder.fab, feedItem.isFavorite());
        holder.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the in-memory flag first, then redraws the star from it, then persists the
                // new state with addFavorite(item, true or false).
                boolean isFav = !feedItem.isFavorite();
                feedItem.setFavorite(isFav);
                setFeedFavStarIcon(holder.fab, feedItem.isFavorite());
                String msg;
                if (isFav){
                    sqlHelper.addFavorite(feedItem, true);
                    msg = context.getString(R.string.stFavAdded);
                    Util.shareAnalytics(context, MainActivity.class, "Favorites", "Favorite_Add");
                } else {
                    sqlHelper.addFavorite(feedItem, false);
                    msg = context.getString(R.string.stFavRemove);
                    Util.shareAnalytics(context, MainActivity.class, "Favorites", "Favorite_Remove");
                }
                Snackbar.make(v, msg, Snackbar.LENGTH_LONG).show();
            }
        }); // end of favClickListener
        // Binding alone counts as reading, so a card scrolled past is marked read. This runs again
        // on every re-bind of the same position.
        feedItem.setRead(true);
        sqlHelper.makeRead(feedItem);
    }
    private void setFeedFavStarIcon(FloatingActionButton favButton, boolean isFav) {
        if (isFav) {
            favButton.setImageResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setImageResource(android.R.drawable.btn_star_big_off);
        }
    }

    /**
     * Counts the open before launching. The tab's share button sends the story URL followed by the
     * app's sharing text.
     */
    private void openCustomTab(String storyURL) {
        Util.totalCardsRead++;
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(context.getResources().getColor(R.color.colorCustomToolBar));
        intentBuilder.setShowTitle(true);
        intentBuilder.enableUrlBarHiding();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.share);
        PendingIntent pendingIntent = Util.getSharingPendingIntent(context, storyURL);
        intentBuilder.setActionButton(icon, "Share", pendingIntent, true);
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.launchUrl(context, Uri.parse(storyURL));
    }
}
