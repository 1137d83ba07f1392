/*
 * Defines the fixed list of feeds to fetch and the categories offered as menu entries, both built
 * once in a static initializer, and runs the fetch for every feed. load checks connectivity first
 * and then gives each entry in listFeedSource its own FeedLoader. Only that list is fetched;
 * listMenuCategories carries icons and no feed address.
 */
package com.symetra.valueresearch.util;

import android.content.Context;

import com.symetra.valueresearch.R;
import com.symetra.valueresearch.bean.FeedSource;

import java.util.ArrayList;

public class Sources {
	
	public static final String _VALUERESEARCH = "ValueResearch";
	
	public static final String _FEATURE = "Top Stories";
	public static final String _WORLD = "World";
	public static final String _ALL = "ALL";	
	public static final String _INDIA = "India";	
	public static final String _BUSINESS = "Business";
	public static final String _TECHNOLOGY = "Technology";
	public static final String _SPORTS = "Sports";
	public static final String _SCIENCE = "Science";
	public static final String _MOVIES = "Movies";
	public static final String _HEALTH = "Health";
	/**
	 * Pseudo-category matched against the ISFAV flag rather than a CATEGORY value, which is why
	 * SQLHelper filters it separately and AppPreferences never persists it.
	 */
	public static final String Label_Favorites = "Favorites";
	
	public static final ArrayList<FeedSource> listFeedSource = new ArrayList<FeedSource>();
	public static final ArrayList<FeedSource> listMenuCategories = new ArrayList<FeedSource>();
	
	static  {
		
		listFeedSource.clear();
		listMenuCategories.clear();
		
		// ALL has a null address while the rest use an empty string; load never passes any of
		// these entries to FeedLoader.
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _ALL, null, R.drawable.newspaper));		
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _FEATURE, "", R.drawable.newspaper1));		
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _WORLD, "", R.drawable.internet));
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _BUSINESS, "", R.drawable.newspaper2));
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _INDIA, "", R.drawable.india));	
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _MOVIES, "", R.drawable.videocamera));		
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _TECHNOLOGY, "", R.drawable.technology));		
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _SPORTS, "", R.drawable.trophy));
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _SCIENCE, "", R.drawable.microscope));		
		
		listMenuCategories.add(new FeedSource(_VALUERESEARCH, _HEALTH, "", R.drawable.health));		
		
		// The only entry load fetches; a further feed needs its own entry in this list.
		listFeedSource.add(new FeedSource(_VALUERESEARCH, _FEATURE, "https://www.valueresearchonline.com/rss",-1));
	}
	
	/**
	 * Loads the feeds of all feed sources.
	 * @param context
	 */
	public static void load(Context context) {		
		
		try{
		// Returns before any loader is created, so an offline run stores nothing new, though
		// LoadDataService still prunes old items afterwards.
		if(!Util.isNetworkAvailable(context)) {
			Util.showMessage(context, "No internet! Please check your internet connection.");
			return;
		}
		
		for(int i=0; i < Sources.listFeedSource.size(); i++) {
			
			FeedSource feedSource = Sources.listFeedSource.get(i);			
			FeedLoader rssFeedLoader = new FeedLoader(context, 
			                                                                   feedSource.getSource(),
			                                                                   feedSource.getCategory(),
					                                                           feedSource.getUrl());
			
			rssFeedLoader.loadFeeds();		
						                                                       
		}
		} catch (Exception e) {
			// Any exception ends the loop, so sources later in the list are skipped for this run.
			System.out.println("Error load: "+e.getMessage());
		}
	}	

}
