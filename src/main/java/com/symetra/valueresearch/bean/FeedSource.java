package com.symetra.valueresearch.bean;

/**
 * A feed to load (Sources.listFeedSource) or a menu category (Sources.listMenuCategories):
 * its source name, category, RSS address and icon drawable id.
 */
public class FeedSource {

    private String source;
    private String category;
    private String url;
    private int icon;

    public FeedSource(String source, String category, String url, int icon) {
        this.source = source;
        this.category = category;
        this.url = url;
        this.icon = icon;
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }
}
