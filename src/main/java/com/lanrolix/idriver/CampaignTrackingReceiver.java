/*
 * Reacts to the INSTALL_REFERRER broadcast by URL-decoding its referrer extra, splitting it with
 * Utility.keyValueStringToMap, and writing the pairs plus a save time under REFERRER_NAME +
 * "_TIME" into the REFERRER_NAME preferences in place of whatever they held. The other static
 * methods work on that same file: getInstallReferrerParams returns all of its entries,
 * getInstallReferrerTimestamp returns the save time, and setInstallReferrerParamsInit removes
 * every key.
 */
package com.lanrolix.idriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the key/value pairs of the Play Store INSTALL_REFERRER broadcast in the REFERRER_NAME
 * preferences file, then tells IntroAct to reload them.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver{

	/**
	 * Holds the preferences object most recently fetched by getInstallReferrerParams; no other
	 * method here reads it.
	 */
	private static android.content.SharedPreferences installReferrerStorage = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			Bundle extras = intent.getExtras();
			if(extras != null){
				String action = intent.getAction();
				if(action.equals("com.android.vending.INSTALL_REFERRER")){
					String referrer = intent.getStringExtra("referrer");

					// A referrer that is empty or has no '=' carries no key/value pair, so the
					// method returns before it touches the stored values.
					if (TextUtils.isEmpty(referrer) ) {
						return;
					}

					if(!referrer.contains("=")){
						return;
					}

					String referrerSt = URLDecoder.decode(referrer, "UTF-8");
					storeInstallReferrerParams(context, Utility.keyValueStringToMap(referrerSt));

					// Runs after storeInstallReferrerParams has committed, so a reload triggered
					// here sees the new pairs.
					com.lanrolix.IntroAct.refreshInstallReferrer();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	static void storeInstallReferrerParams(Context mContext, Map<String,String> mParams){
		android.content.SharedPreferences.Editor editor = mContext.getSharedPreferences(StaticObj.REFERRER_NAME, 0).edit();
		// clear() on the same editor drops every earlier key, the old time included, so only this
		// broadcast's pairs remain once the edit is committed.
		editor.clear();

		for( String key: mParams.keySet() ){
			String value = mParams.get(key);
			editor.putString(key, value);
		}

		// The time entry shares the file with the referrer pairs, so the map from
		// getInstallReferrerParams contains it as well.
		editor.putLong(StaticObj.REFERRER_NAME+"_TIME", System.currentTimeMillis());
		editor.commit();
	}

	public static Map<String, String> getInstallReferrerParams(Context mContext){
		installReferrerStorage = mContext.getSharedPreferences(StaticObj.REFERRER_NAME, 0);
		return (HashMap<String, String>)installReferrerStorage.getAll();
	}

	/**
	 * Empties the REFERRER_NAME file. Every remove is made on the same editor.
	 */
	public static void setInstallReferrerParamsInit(Context mContext){
		Map<String, String> preferences = (HashMap<String, String>)mContext.getApplicationContext().getSharedPreferences(StaticObj.REFERRER_NAME, 0).getAll();

		android.content.SharedPreferences.Editor serverPrefs = mContext.getApplicationContext().getSharedPreferences(StaticObj.REFERRER_NAME, 0).edit();
		for (String key : preferences.keySet()) {
			serverPrefs.remove(key).apply();
		}

		serverPrefs.commit();
	}

	/**
	 * Returns 0 when no referrer has been stored or after setInstallReferrerParamsInit has removed
	 * the key.
	 */
	static long getInstallReferrerTimestamp(Context mContext) {
        return mContext.getSharedPreferences(StaticObj.REFERRER_NAME, 0).getLong(StaticObj.REFERRER_NAME + "_TIME", 0);
    }

}
