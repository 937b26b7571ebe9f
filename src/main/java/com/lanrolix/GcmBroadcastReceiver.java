/*
 * Forwards each incoming GCM broadcast to GCMIntentService under a wake lock, so the work isn't
 * cut short by the device going to sleep.
 */
package com.lanrolix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push and hands it to GCMIntentService while holding a wake lock, so the
 * device stays awake until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component in this app's package, so the intent starts exactly that service.
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
