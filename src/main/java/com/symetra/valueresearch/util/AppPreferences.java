/*
 * Holds the app's settings in static fields that mirror a private SharedPreferences file, and
 * schedules the periodic background feed refresh. setContext stores the context and opens the
 * preferences. loadSettings then copies stored values into the fields and makes sure a refresh is
 * scheduled. saveSettings writes new values back and reschedules only when the refresh interval
 * changed. Scheduling uses JobScheduler on Android N and newer and a repeating AlarmManager
 * broadcast otherwise, and because all state is static, every caller shares one copy.
 */
package com.symetra.valueresearch.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

public class AppPreferences {
	
	 //----------- Context --------------------------------------
	
	private static Context context;	
	
	
	//****************  DB table names ********************************	
	  public static String SelectedDBTable = SQLHelper._TABLE_MASTER;
	
	// ************************* Scheduled Job timers ********************
	
	private static final String timer15 = "15 mins";
	private static final String timer30 = "30 mins";
	private static final String timer1hr = "1 hour";
	private static final String timerHalfDay = "Half Day";
	private static final String timerDay = "1 Day";

	// ----------- News Feeds to keep for these durations -----------------

	private static final String timer1week = "1 week";
	private static final String timer2week = "2 weeks";
	private static final String timer3week = "3 weeks";
	private static final String timer1month = "1 month";
	private static final String timer2months = "2 months"; 

	//---------------Settings datalables --------------------
	
	
	public static final String _Label_SelectedCategory = "SelectedCategory";	
	public static final String _Label_FeedLoadingInterval = "FeedLoadingInterval";
	public static final String _Label_TimeToKeepNewsFeeds = "TimeToKeepNewsFeeds";
	public static final String _Label_IsShowNotifications = "IsShowNotifications";
	public static final String _Label_IsTopicSubscribed = "IsTopicSubscribed";
	
	public static String SelectedCategory;
	/**
	 * These in-memory defaults apply until loadSettings reads stored values, and they match the
	 * defaults it passes to the getters.
	 */
	public static String FeedLoadingInterval = timer30;
	public static String TimeToKeepNewsFeeds = timer2months;
	public static boolean IsShowNotifications = true;
	public static boolean IsCategoryChanged = false;		
	
	private static final String SHARED_PREF_NAME  = "DailyNews";
	public static SharedPreferences Preferences;
	/**
	 * Every caller opening this name in private mode gets the same file, which is how FeedLoader
	 * and LoadDataService see what saveSettings wrote.
	 */
	public static SharedPreferences getSharedPreferences(Context context) { 
		return context.getSharedPreferences(SHARED_PREF_NAME, 
                Context.MODE_PRIVATE ); 
	}


	public static void setContext(Context ctx){
		context = ctx;
		Preferences = getSharedPreferences(context);
	}
	
  /**
   * Maps a retention label to days, e.g. "3 weeks" gives 21 and "1 month" gives 30; any label not
   * listed here gives 0.
   */
  public static int getDaysOfTimeIntervalFor(String interval){		
		if(timer1week.equals(interval)){
			return 7;
		}else if((interval == null) || (timer2week.equals(interval))){
			// no stored value falls back to two weeks
			return 14;
		}else if(timer3week.equals(interval)){
			return 21;
		}else if(timer1month.equals(interval)){
			return 30;
		}else if(timer2months.equals(interval)){
			return 60;
		}
		return 0;
	}
	
	/**
	 * Builds a new array on each call, ordered shortest to longest, so a caller changing it does
	 * not affect later calls.
	 */
	public static String[] getFeedLoadingIntervals(){
		String[] intervals = {timer15,
				                       timer30 ,
				                       timer1hr,
				                       timerHalfDay ,
				                       timerDay
		                                 };		
		return intervals;
	}
	
	public static String[] getTimersToKeepNewsFeeds(){
		String[] intervals = {timer1week,timer2week,timer3week,timer1month,timer2months};		
		return intervals;
	}
	
	
	/**
	 * If no preferences are open and no context was set, the fields keep their current values. The
	 * alarm call runs either way with false, so an existing job or alarm is kept rather than
	 * restarted on every load.
	 */
	public static void loadSettings(){
		
		if((Preferences == null) && (context != null)){
			Preferences = getSharedPreferences(context);
		}
		
		if(Preferences != null){		
			IsShowNotifications = Preferences.getBoolean(_Label_IsShowNotifications, true);
			FeedLoadingInterval = Preferences.getString(_Label_FeedLoadingInterval, timer30);
			TimeToKeepNewsFeeds = Preferences.getString(_Label_TimeToKeepNewsFeeds, timer2months);	
			// No default category: null means nothing was ever stored, which includes the case
			// where only Favorites was chosen, because saveSettings never writes Favorites.
			SelectedCategory = Preferences.getString(_Label_SelectedCategory, null);
			
		}
		setFeedLoadingAlarm(context, FeedLoadingInterval, false);
	}
	

	/**
	 * Updates the in-memory settings first and then persists them; a null selCategory keeps the
	 * current category both in memory and on disk.
	 */
	public static void saveSettings(String selCategory,
			                                                          String feedInterval, 
			                                                          String newsfeedsIntv,
			                                                          boolean isShowNotification){

		if(selCategory != null){
			System.out.println(selCategory);
		}
		System.out.println(feedInterval);
		System.out.println(newsfeedsIntv);
		System.out.println(isShowNotification);

		// Compares against the value before the assignments below overwrite it, so this must stay
		// ahead of them; e.g. going from "30 mins" to "1 hour" reschedules with the cancel flag
		// set, while saving "30 mins" again leaves the running schedule alone.
		boolean isChangeFeedInterval = FeedLoadingInterval.equals(feedInterval) ? false : true;
		
		if(isChangeFeedInterval){
			setFeedLoadingAlarm(context, feedInterval, true);
		}
		
		if(selCategory != null)
		SelectedCategory = selCategory;
		
		FeedLoadingInterval = feedInterval;
		TimeToKeepNewsFeeds = newsfeedsIntv;
		IsShowNotifications = isShowNotification;

		if((Preferences == null) && (context != null)){
			Preferences = getSharedPreferences(context);
		}
		
		if(Preferences != null){
			
			SharedPreferences.Editor editor = Preferences.edit() ;			
			// Favorites is kept in memory but not written, so the next loadSettings restores the
			// last stored real category.
			if((selCategory != null) && !Sources.Label_Favorites.equals(selCategory))
				editor.putString(_Label_SelectedCategory, selCategory);					
			editor.putString(_Label_TimeToKeepNewsFeeds, TimeToKeepNewsFeeds);							
			editor.putString(_Label_FeedLoadingInterval, FeedLoadingInterval);
			editor.putBoolean(_Label_IsShowNotifications, IsShowNotifications);
						
			// commit writes synchronously and returns whether it succeeded; the result is not
			// checked.
			editor.commit();
		}
	}
	

	 /**
	  * Picks the period from the label, and null or any unknown label falls back to one day. With
	  * isCancelExistingAlarm false an existing schedule is left as it is; with true it is replaced
	  * using the new period.
	  */
	 public static void setFeedLoadingAlarm(Context cxt, String recurringJobTime, boolean isCancelExistingAlarm){
					
		    	 long alarmInterval = 0L;
		    	 int jobId = 1100;
		    	    	
					if(timer15.equals(recurringJobTime)){
						alarmInterval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
					}else if(timer30.equals(recurringJobTime)){
						alarmInterval = AlarmManager.INTERVAL_HALF_HOUR;
						
					}else if(timer1hr.equals(recurringJobTime)){
						alarmInterval = AlarmManager.INTERVAL_HOUR;
						
					}else if(timerHalfDay.equals(recurringJobTime)){
						alarmInterval = AlarmManager.INTERVAL_HALF_DAY;
						
					}else{
						alarmInterval = AlarmManager.INTERVAL_DAY;
						
					}
				
					    
					    // On N and newer, a persisted periodic job with the fixed id 1100 runs
					    // LoadDataJobService whenever any network is available; older versions
					    // take the alarm branch below.
					    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){		    		
					    	
					    	JobScheduler jobScheduler = (JobScheduler) cxt.getSystemService(Context.JOB_SCHEDULER_SERVICE);
					    	
					    	ComponentName serviceName = new ComponentName(cxt, LoadDataJobService.class.getName());
					    	// The lookup by fixed id tells whether a job already exists;
					    	// cancelling and clearing the local copy forces the new period to be
					    	// scheduled.
					    	JobInfo pendingJob = jobScheduler.getPendingJob(jobId);
					    	
					    	if(isCancelExistingAlarm) {
					    		jobScheduler.cancel(jobId);
					    		pendingJob = null;
					    	}
					    	
					    	if(pendingJob == null){
					    	    		JobInfo schedulerJob = new JobInfo.Builder(jobId, serviceName)
					    	        		.setPeriodic(alarmInterval)
					    	        		.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					    	        		.setPersisted(true)
					    	        		.build();
					    	        //Start JobScheduler
					    	        jobScheduler.schedule(schedulerJob);				    
					    	}
					    	
					    } else{
					    	
					    	    
					    	      // The first run comes one full period from now, e.g. 30 minutes
					    	      // after this call for "30 mins".
					    	      long firstWakeupTime = SystemClock.elapsedRealtime() + alarmInterval;

					    	      // Create an Intent to broadcast to the LoadDataReciever
					    	      Intent recurringJob = new Intent(cxt, LoadDataReciever.class);
					    	      // FLAG_NO_CREATE only probes: it returns null when no matching
					    	      // broadcast PendingIntent exists, which is taken to mean no
					    	      // alarm is registered yet.
					    	      PendingIntent alarmIntent = PendingIntent.getBroadcast(cxt, 0, recurringJob, PendingIntent.FLAG_NO_CREATE);
					    	      
					    	      if(alarmIntent == null){
				    	      
					    	    	  System.out.println("Alarm is not existed....");
					    	    	  
					    	    	  alarmIntent = PendingIntent.getBroadcast(cxt, 0, recurringJob, PendingIntent.FLAG_UPDATE_CURRENT);
					    	      
					    	    	  AlarmManager am =
					    	    			  (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
					    	    	  am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
									                                      firstWakeupTime , alarmInterval, alarmIntent);				    		
					    	    	      
				    	    	  
					    	      } else if(isCancelExistingAlarm){
					    	    	  
					    	      // Setting a repeating alarm again with a matching PendingIntent
					    	      // replaces the old alarm, so this swaps in the new period
					    	      // without an explicit cancel.
					    	      PendingIntent pendingIntent =
					    	          PendingIntent.getBroadcast(cxt, 0, recurringJob, PendingIntent.FLAG_UPDATE_CURRENT);
					    	      
					    	      AlarmManager am =
					    	          (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
					    	      am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					    	    		  firstWakeupTime , alarmInterval, pendingIntent);					    	    	  
				    	    	  
					    	      } else {
					    	    	  System.out.println("Alarm is already existed.");
					    	      }
					    
					    }
	}	
}
