/*
 * Static helpers shared by screens. They cover device identity and phone number, a sign-in post
 * that saves the returned account settings to shared preferences, and a 400 ms double-tap guard.
 * They also do dp and byte-length arithmetic, network and vibrator checks, show and hide
 * animations for an image container, a nickname input filter, swipe-back settings and a media
 * rescan broadcast. The only mutable state is the lazily created NetHandler and the last click
 * time, both static.
 */
package com.lanrolix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetHandler;
import com.lanrolix.cust.Board.net.NetListener;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StaticObj2 {

	public static NetHandler netHandler = null;
	/**
	 * Starting at 0 means the first duplicateClickCheck call never counts as a duplicate.
	 */
	private static long lastClickTime=0;

	/**
	 * Children are removed first because a directory can only be deleted once empty. A path that
	 * is not a directory is left untouched.
	 */
	public static void DeleteDir(String path) {
		File root = new File(path);
		if (root.isDirectory()) {
			for (File file : root.listFiles()) {
				if (file.isDirectory()) {
					DeleteDir(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
			root.delete();
		}
	}
	/**
	 * Posts device and account identifiers to the auth endpoint. On success it stores the token,
	 * user fields and upload limits under CNS_ keys; onFail does nothing, so stored values keep
	 * their old contents.
	 */
	public static void cnsLoginInfo(final Context context){
		String token = PrefUtil.getAppSharedString(context, "CNS_REG_ID", "");
		String sJisaCD = context.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).getString(StaticObj.PREF_NAME + "_JISACD", "");
		// The jisa code from preferences wins, and the in-memory login info is used only when that
		// stored value is empty.
		if(TextUtils.isEmpty(sJisaCD))
			if( StaticObj.loginInfo != null) sJisaCD = StaticObj.loginInfo.getsJisaCD();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone_number", getPhoneNo(context));
		params.put("device_serial_no", getDeviceSerialNo(context));
		params.put("device_model", getDeviceModelNm());
		params.put("device_token", token);
		params.put("os_type", "001");
		params.put("jisa_cd", sJisaCD);
		params.put("app_type", "1");
		params.put("app_version", String.valueOf(StaticObj.INT_VERSION));
		params.put("package_nm",context.getPackageName());
		String URL = Constant.getServer("v1/") + "auth";
		new NetHandler().API_PostType(context, URL, null, params, null, null, null, false, new NetListener() {
			@Override
			public void onFail(String msgCode, String errorMessage) {

			}
			@Override
			public void onSuccess(JSONObject result) {

				try {
					// items, user_info and init_info must exist, or getJSONObject throws and none
					// of the values below are saved. Null leaf fields become empty strings or the
					// defaults 20 and 1.
					JSONObject jo = result.getJSONObject("items");
					String access_token = jo.isNull("access_token") ? "" : jo.get("access_token").toString();
					JSONObject userinfo = jo.getJSONObject("user_info");
					String user_id = userinfo.isNull("user_id") ? "" : userinfo.get("user_id").toString();
					String nick_name = userinfo.isNull("nick_name") ? "" : userinfo.get("nick_name").toString();
					String user_type = userinfo.isNull("user_type") ? "" : userinfo.get("user_type").toString();
					String profile_img_path = userinfo.isNull("profile_img_path") ? "" : userinfo.get("profile_img_path").toString();
					JSONObject init_info = jo.getJSONObject("init_info");
					int max_timeline_file_cnt = init_info.isNull("max_timeline_file_cnt") ? 20 : init_info.getInt("max_timeline_file_cnt");
					int max_comment_file_cnt = 1;
					int max_comment_byte = 1000;
					int timeline_new = init_info.isNull("timeline_new") ? 1 : init_info.getInt("timeline_new");

					PrefUtil.putAppSharedString(context, "CNS_ACCESS_TOKEN", access_token);
					PrefUtil.putAppSharedString(context, "CNS_USER_ID", user_id);
					PrefUtil.putAppSharedString(context, "CNS_NICK_NAME", nick_name);
					PrefUtil.putAppSharedString(context, "CNS_USER_TYPE", user_type);
					PrefUtil.putAppSharedString(context, "CNS_PROFILE_IMG_PATH", profile_img_path);
					PrefUtil.putAppSharedInt(context, "CNS_MAX_TIMELINE_FILE_CNT", max_timeline_file_cnt);
					PrefUtil.putAppSharedInt(context, "CNS_MAX_COMMENT_FILE_CNT", max_comment_file_cnt);
					PrefUtil.putAppSharedInt(context, "CNS_MAX_TIMELINE_BYTE", 4000);
					PrefUtil.putAppSharedInt(context, "CNS_MAX_COMMENT_BYTE", max_comment_byte);
					PrefUtil.putAppSharedInt(context, "CNS_TIMELINE_NEW", timeline_new);

				}catch (Exception e){e.printStackTrace();}
			}
		});
	}

	/**
	 * Every call updates the time, rejected ones included, so taps at 0, 300 and 600 ms return
	 * false, true, true.
	 */
	public static boolean duplicateClickCheck(){
		boolean duplicate = false;
		long t = System.currentTimeMillis(); //현재시간 구하기
		long compare = t - lastClickTime; //현재시간과 클릭한 시간 차이를 구한다.
		if(compare <= 400){ //클릭한 시간이 0.4초 이내면 중복클릭으로 본다.
			duplicate = true;
		}
		lastClickTime = t;
		return duplicate;
	}

	public static int dpToPx(Context context, float dp) {
		int val = 0;
		try{
			// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
			// gives 5. Any exception yields 0.
			val = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
		}catch (Exception e){}
		return val;
	}

	/**
	 * Chars above 127 count as two bytes and others as one, so "ab가" gives 4. Null, empty and the
	 * text "null" give 0.
	 */
	public static int getByte(String s) {
        if ((s == null) || (s.equals("")) || (s.equals("null"))) {
            s = "";
        }

        int retLength = 0;
        int tempSz = 0;
        int strLength = s.length();
        for (int i = 1; i <= strLength; i++) {
            tempSz = s.charAt(i - 1) > 127 ? 2 : 1;
            retLength += tempSz;
        }
        return retLength;
    }

	public static String getDeviceModelNm() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceSerialNo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial;
		tmDevice = tmSerial = null;
		try
		{
			tmDevice = "" + tm.getDeviceId();
			// 단말에 대한 고유 식별자(IMEI)
			tmSerial = "" + tm.getSimSerialNumber();
			// SIM카드의 고유한 일련 번호 (ICC-ID)
		}
		catch (Exception e) { }
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 안드로이드 OS가 생성한 64 비트 ANDROID_ID
		UUID deviceUuid = null;
		// The "" prefix turns a null read into "null", so these stay null only if a read threw. In
		// that case the UUID uses the ANDROID_ID hash alone, so equal inputs always give the same
		// string.
		if(tmDevice != null && tmSerial != null){
			deviceUuid = new UUID(androidId.hashCode(),  ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		} else {
			deviceUuid = new UUID(androidId.hashCode(), ((long)androidId.hashCode() << 32));
		}
		return deviceUuid.toString();
	}

	public static String getPhoneNo(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNo = telMgr.getLine1Number();
		if(phoneNo == null) phoneNo = "";
		// "+821012345678" becomes "01012345678": the country prefix turns into a leading 0 and
		// dashes are dropped.
		phoneNo = phoneNo.replace("+82", "0").replaceAll("-", "");
		return phoneNo;
	}

	/**
	 * Slides the view 110 dp down while fading it out over 600 ms, and sets it GONE when the
	 * animation ends.
	 */
	public static void hideImgContainer(View view){
		ViewCompat.animate(view).translationY(dpToPx(view.getContext(), 110)).alpha(0)
				.setInterpolator(new LinearInterpolator()).setDuration(600)
				.withLayer().setListener(new ViewPropertyAnimatorListener() {
			@Override
			public void onAnimationStart(View view) {}
			@Override
			public void onAnimationEnd(View view) {
				view.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(View view) {}
		})
				.start();
	}

	/**
	 * Same offset and fade as hideImgContainer but with no listener, so the view keeps its current
	 * visibility.
	 */
	public static void initImgContainer(View view){
		ViewCompat.animate(view).translationY(dpToPx(view.getContext(), 110)).alpha(0)
				.setInterpolator(new LinearInterpolator()).setDuration(600)
				.withLayer().setListener(null)
				.start();
	}

	/**
	 * Wi-Fi is checked first, then mobile. Connecting counts as online. A null NetworkInfo for a
	 * type ends in the catch and returns false.
	 */
	public static boolean isOnline(Context context) {
        try{
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                    == NetworkInfo.State.CONNECTED
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                    == NetworkInfo.State.CONNECTING) {
                return true;
            } else{
                return (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
                        == NetworkInfo.State.CONNECTED
                        || conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
                        == NetworkInfo.State.CONNECTING);
            }
        }catch(NullPointerException e) {
        }
        return false;
    }

	/**
	 * Rejects the whole inserted text if any character falls outside Latin letters, digits, Korean
	 * jamo or syllables, and space; null keeps the input. A deletion passes an empty src, which
	 * fails the + match, but returning "" still leaves the deletion as it was.
	 */
	public static InputFilter filterNickName = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
			Pattern nickPattern = Pattern.compile("[a-zA-Z0-9ㄱ-ㅎ가-힣 ]+");
			Matcher nickMatcher;
			nickMatcher = nickPattern.matcher(src);
			if (!nickMatcher.matches()) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Sensitivity, thresholds and edge-only dragging are fixed; only position, scrim colour and
	 * listener come from the caller.
	 */
	public static SlidrConfig makeSwipeBack(SlidrPosition position, int scrimColor, SlidrListener listener) {
		return new SlidrConfig.Builder()
                .position(position)
                .sensitivity(0.1f)
                .scrimStartAlpha(1f)
				.scrimColor(scrimColor)
                .touchSize(0.1f)
                .scrimEndAlpha(0f)
                .velocityThreshold(1200f)
                .distanceThreshold(.5f)
				.edge(true)
                .edgeSize(0.1f)
                .listener(listener)
                .build();
    }

	public static void makeVibrate(Context context, long msec){
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 0 ms, then vibrates for msec; repeat index -1 plays it once, and devices without a
		// vibrator are skipped.
		long[] pattern = {0, msec};
		if(vib.hasVibrator()) vib.vibrate(pattern, -1);
	}
	public static NetHandler onNetHandler(){
		if(netHandler == null)
			netHandler = new NetHandler();
		return netHandler;
	}
	/**
	 * Asks the system to rescan the public Pictures directory. It uses the scan-file broadcast
	 * from KitKat on and media-mounted before it, and returns false if sending throws an Exception
	 * or an Error.
	 */
	public static boolean resetExternalStorageMedia(Context c) {
        boolean result;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
                c.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setData(Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
                c.sendBroadcast(intent);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } catch (Error e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

	/**
	 * The view is set VISIBLE first so the animation can be seen. After 400 ms it returns to
	 * offset 0 and full opacity over 600 ms.
	 */
	public static void showImgContainer(View view){
		view.setVisibility(View.VISIBLE);
		ViewCompat.animate(view).translationY(0).alpha(1)
				.setInterpolator(new LinearInterpolator()).withLayer()
				.setDuration(600).setStartDelay(400)
				.setListener(null)
				.start();
	}
}
