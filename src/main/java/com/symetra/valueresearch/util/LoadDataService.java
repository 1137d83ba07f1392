/*
 * Fetches every configured feed and then deletes stored items older than the retention period. The
 * static loadFeeds is shared by this IntentService, which the alarm receiver starts, and by
 * LoadDataJobService.
 */
package com.symetra.valueresearch.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class LoadDataService extends IntentService {
	
	private Context context =	this;

	public LoadDataService() {
		super("LoadDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		System.out.println("Inside LoadDataService.onHandleItent()...");
		loadFeeds(context);
		// Releases the wake lock taken by LoadDataReciever, so it must run only after loading
		// finishes.
		LoadDataReciever.completeWakefulIntent(intent);
	}   
	
    public static void loadFeeds(Context cxt){
		
    	Sources.load(cxt);
		
    	int daysTokeep = AppPreferences.getDaysOfTimeIntervalFor(
		     AppPreferences.getSharedPreferences(cxt).
		     			 getString(AppPreferences._Label_TimeToKeepNewsFeeds, null));
		
		
		Calendar currentDate = Calendar.getInstance();				
		
		// For example, with "3 weeks" stored the cutoff is 21 days before now, in epoch
		// milliseconds.
		currentDate.add(Calendar.DATE, -daysTokeep );
		
        long time = currentDate.getTime().getTime(); 
		SQLHelper dbHelper = new SQLHelper(cxt);
		dbHelper.deleteDataOlderThan(time);		
    }
	
}
