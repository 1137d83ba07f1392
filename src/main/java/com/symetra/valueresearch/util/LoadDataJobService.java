/*
 * Runs a feed refresh for JobScheduler on a new thread, because onStartJob is called on the main
 * thread, and then reports completion with jobFinished without asking for a retry.
 */
package com.symetra.valueresearch.util;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class LoadDataJobService extends JobService {
	
	private Context context = this;		    

	@Override
	public boolean onStartJob(final JobParameters params) {
		
		System.out.println("onStartJob: "+ params);
		
		
        new Thread(new Runnable() { 
	        public void run() { 
	        	LoadDataService.loadFeeds(getApplicationContext()); 
	        	jobFinished(params, false);
	        }
	    }).start();
        
		// The job runs on until the thread above calls jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {		
		
		jobFinished(params, true);
		
		// Returning false asks the scheduler not to reschedule the interrupted run.
		return false;
	}

}
