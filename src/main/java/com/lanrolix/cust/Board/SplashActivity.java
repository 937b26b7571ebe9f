/*
 * Authenticates the device at startup and then opens the timeline. onCreate gathers the stored
 * device token and the JISACD value, read from private prefs or, if that is empty, from
 * StaticObj.loginInfo. It adds phone, serial, model, version and package data and posts them all
 * to the v1/auth endpoint. On success the listener copies the access token, user profile fields
 * and posting limits into app preferences, starts MainTimelineActivity and finishes. On failure a
 * message dialog is shown and the splash stays open.
 */
package com.lanrolix.cust.Board;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetHandler;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.theme.app.ThemeManager;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_splash);
		ThemeManager.init(this, 2, 0, null);

		String appDeviceToken = PrefUtil.getAppSharedString(this, "CNS_REG_ID", "");
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, getApplicationContext().MODE_PRIVATE);
		String appJisaCd = prefs.getString(StaticObj.PREF_NAME + "_JISACD", "");
		// If neither the preference nor loginInfo supplies a value, jisa_cd is sent as an empty
		// string.
		if(TextUtils.isEmpty(appJisaCd)) {
			if(StaticObj.loginInfo != null) {
				appJisaCd = StaticObj.loginInfo.getsJisaCD();
			}
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("phone_number", StaticObj2.getPhoneNo(SplashActivity.this).toString());
		params.put("device_serial_no", StaticObj2.getDeviceSerialNo(SplashActivity.this));
		params.put("device_model", StaticObj2.getDeviceModelNm().toString());
		params.put("device_token", appDeviceToken);
		params.put("os_type", "001");
		params.put("jisa_cd", appJisaCd);
		params.put("app_type", "1");
		params.put("app_version", String.valueOf(StaticObj.INT_VERSION));
		params.put("package_nm", getPackageName());
		
		String serverUrl = Constant.getServer("v1/") + "auth";

		NetHandler netHandler = new NetHandler();
		netHandler.API_PostType(getSupportFragmentManager(), SplashActivity.this, serverUrl, null, params , null, null, null, true, new NetListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// getJSONObject throws if items, user_info or init_info is absent, and the catch
				// below only prints the trace, so the user then stays on the splash screen with no
				// message.
				try {
					JSONObject itemsObj = jsonObject.getJSONObject("items");
					// Each string field becomes an empty string when it is null in the JSON, and
					// get().toString() also turns a numeric value such as user_id into its text
					// form.
					String accessToken = (itemsObj.isNull("access_token")) ? "" : itemsObj.get("access_token").toString();

					JSONObject userInfoObj = itemsObj.getJSONObject("user_info");
					String userId = (userInfoObj.isNull("user_id")) ? "" : userInfoObj.get("user_id").toString();
					String nickName = (userInfoObj.isNull("nick_name")) ? "" : userInfoObj.get("nick_name").toString();
					String userType = (userInfoObj.isNull("user_type")) ? "" : userInfoObj.get("user_type").toString();
					String profileImgPath = (userInfoObj.isNull("profile_img_path")) ? "" : userInfoObj.get("profile_img_path").toString();
					
					JSONObject initInfoObj = itemsObj.getJSONObject("init_info");
					// Only the timeline file count and the new-timeline value come from the
					// server, defaulting to 20 and 1 when null. The byte limits and the comment
					// file count are fixed here at 4000, 1000 and 1.
					int maxTimelineFileCnt = (initInfoObj.isNull("max_timeline_file_cnt")) ? 20 : initInfoObj.getInt("max_timeline_file_cnt");
					int maxTimelineByte = 4000;
					int maxCommentFileCnt = 1;
					int maxCommentByte = 1000;
					int timelineNew = (initInfoObj.isNull("timeline_new")) ? 1 : initInfoObj.getInt("timeline_new");

					PrefUtil.putAppSharedString(SplashActivity.this, "CNS_ACCESS_TOKEN", accessToken);
					PrefUtil.putAppSharedString(SplashActivity.this, "CNS_USER_ID", userId);
					PrefUtil.putAppSharedString(SplashActivity.this, "CNS_NICK_NAME", nickName);
					PrefUtil.putAppSharedString(SplashActivity.this, "CNS_USER_TYPE", userType);
					PrefUtil.putAppSharedString(SplashActivity.this, "CNS_PROFILE_IMG_PATH", profileImgPath);
					PrefUtil.putAppSharedInt(SplashActivity.this, "CNS_MAX_TIMELINE_FILE_CNT", maxTimelineFileCnt);
					PrefUtil.putAppSharedInt(SplashActivity.this, "CNS_MAX_COMMENT_FILE_CNT", maxCommentFileCnt);
					PrefUtil.putAppSharedInt(SplashActivity.this, "CNS_MAX_TIMELINE_BYTE", maxTimelineByte);
					PrefUtil.putAppSharedInt(SplashActivity.this, "CNS_MAX_COMMENT_BYTE", maxCommentByte);
					PrefUtil.putAppSharedInt(SplashActivity.this, "CNS_TIMELINE_NEW", timelineNew);

					// Navigation happens only after every preference is written, so the values are
					// in place before the timeline activity starts.
					Intent intent = new Intent(SplashActivity.this, MainTimelineActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.anim_act_scale_in, R.anim.anim_act_hold);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String code, String message) {
				// A server or network failure shows the code and message in a dialog, and nothing
				// is stored and no activity is started.
				CLoading.showMessageDialog(getSupportFragmentManager(), SplashActivity.this, code, message);
			}
		});
    }
}
