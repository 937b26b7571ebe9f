/*
 * All the work runs in onStartCommand on the main thread. The service is not sticky, so after a
 * kill the system doesn't restart it with a null intent.
 */
package com.lanrolix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by FCMMessagingService and GCMIntentService when a type-2 push arrives: sends the safe
 * message and the auto SMS of the order that StaticObj.gcmArrData holds. The SMS sent-receiver
 * in StaticObj stops this service; when nothing was sent, it stops at once.
 */
public class SMSRecvService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't supported; the service is used only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The push handlers clear sendPI first; sendSMSBackground sets it only when an SMS goes out.
		StaticObj.sendCustSMS(this, StaticObj.gcmArrData, true);
		if (StaticObj.sendPI == null) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}
}
