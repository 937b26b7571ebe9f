/*
 * Offers two static helpers over the private SharedPreferences file named StaticObj.REFERRER_NAME:
 * one returns every stored entry, the other deletes every key in that file. Both take a Context.
 */
package com.lanrolix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CampaignTrackingReceiver {

	
	/**
	 * Cached from the last call to getInstallReferrerParams and overwritten on every call.
	 */
	private static SharedPreferences prefs = null;

	public static Map<String, String> getInstallReferrerParams(Context context) {

		prefs = context.getSharedPreferences(StaticObj.REFERRER_NAME, Context.MODE_PRIVATE);
		
		// The cast is unchecked, so a non-String value stored in this file only fails when a
		// caller reads it as a String.
		return (HashMap<String, String>) prefs.getAll();

	}
	
	/**
	 * Removes every key in the REFERRER_NAME file. The final commit writes synchronously after the
	 * per-key asynchronous applies.
	 */
	public static void setInstallReferrerParamsInit(Context context) {
		
		Map prefMap = (HashMap<String, String>) context.getApplicationContext().getSharedPreferences(StaticObj.REFERRER_NAME, Context.MODE_PRIVATE).getAll();
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(StaticObj.REFERRER_NAME, Context.MODE_PRIVATE).edit();
		 
		Iterator iterator = prefMap.keySet().iterator();
		String key = "";
		
		// With an empty file the loop does not run and the commit writes no changes.
		while (iterator.hasNext()) {
			
			key = (String) iterator.next();
			
			editor.remove(key).apply();
			
		}

		editor.commit();

	}
	
	
}
