/*
 * Receives the refresh alarm broadcast and hands it to LoadDataService through
 * startWakefulService, which holds a wake lock until LoadDataService calls completeWakefulIntent.
 */
package com.symetra.valueresearch.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class LoadDataReciever extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {

		ComponentName loadDataSrvc = new ComponentName(ctx.getPackageName(),
				LoadDataService.class.getName());		
		
		// setComponent retargets the received intent in place and returns it, so that same intent
		// is what starts the service.
		Intent switchIntent = intent.setComponent(loadDataSrvc);
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(ctx, switchIntent);
        setResultCode(Activity.RESULT_OK);
	}
	

}
