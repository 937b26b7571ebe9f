/*
 * Phone state listener holding a context, an intent and a class-wide last call state that starts
 * as idle.
 */
package com.lanrolix;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class myPhoneStateListener extends PhoneStateListener
{
	private Context context;
	private Intent intent;
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	
	public myPhoneStateListener(Context context, Intent intent)
	{
		this.context = context;
		this.intent = intent;
	}
	
	@Override 
	public void onCallStateChanged(int state, String incomingNumber) 
	{
	}
}
