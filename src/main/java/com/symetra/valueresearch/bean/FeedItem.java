/*
 * Holds one feed article as a plain value. The constructor fixes the date, source, category,
 * title, description and three links, and only the read and favourite flags can change afterwards,
 * through their setters.
 */
package com.symetra.valueresearch.bean;

/**
 * One article of a feed, as FeedLoader parses it and as SQLHelper stores it in NEWSMASTER
 * (columns PUBDATE to ISFAV, in the constructor's order).
 */
public class FeedItem {

    /**
     * Publication time in epoch milliseconds, as the tests build it from
     * System.currentTimeMillis().
     */
    private long pubDate;
    private String feedSource;
    private String category;
    private String title;
    private String description;
    private String targetURL;
    /**
     * The tests pass null for both image links, so callers of these getters must allow null.
     */
    private String imageURL;
    private String thumbnailURL;
    /**
     * These two flags are the item's only mutable state.
     */
    private boolean isRead;
    private boolean isFavorite;

    /**
     * Arguments follow the field order, and all ten are stored as given with no checks, so null
     * strings pass straight through.
     */
    public FeedItem(long pubDate, String feedSource, String category, String title,
                    String description, String targetURL, String imageURL, String thumbnailURL,
                    boolean isRead, boolean isFavorite) {
        this.pubDate = pubDate;
        this.feedSource = feedSource;
        this.category = category;
        this.title = title;
        this.description = description;
        this.targetURL = targetURL;
        this.imageURL = imageURL;
        this.thumbnailURL = thumbnailURL;
        this.isRead = isRead;
        this.isFavorite = isFavorite;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getFeedSource() {
        return feedSource;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
