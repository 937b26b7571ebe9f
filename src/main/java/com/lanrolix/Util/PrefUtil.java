/*
 * Thin static wrappers over the default SharedPreferences of the context's app. Each get returns
 * the stored value or the given default, and each put writes one key and commits it before
 * returning.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.preference.PreferenceManager;

/***
 * 앱 전체에서 쓰는 값(게시판 토큰, 사용자, 한도)을 기본 SharedPreferences 에 읽고 쓰는 Util Class
 */
public class PrefUtil {

	public static String getAppSharedString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void putAppSharedString(Context context, String key, String value) {
		// commit() writes before returning, so a get right after it sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static int getAppSharedInt(Context context, String key, int defValue) {
		// Throws ClassCastException if key holds a non-int value, for example one stored by
		// putAppSharedString.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void putAppSharedInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
}
