package com.lanrolix;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class StaticObj {

	public static int screen_width;
	public static String PREF_NAME;

	static int stateFlag, errorCode;
	static int progCloseCount;

	static Timer progTimer;
	public static Context g_Context;
	static Dialog dialog;

	public static String sDpNum, sDpNumHex;
	public static LOGININFO loginInfo;

	static Vector<ShowLodingProgress> loadingProgressList;
	static Pattern filterPattern;
	static Pattern searchPattern;

	static long tmX;
	static long tmY;

	/**
	 * value() is passed to JNIPARAMETER as the parameter direction.
	 */
	public enum enumDIR {
		typeInput(1),
		typeOutput(2),
		typeInputOutput(3),
		typeReturn(4);

		private final int code;

		enumDIR(int code) {
			this.code = code;
		}

		public int value() {
			return code;
		}
	}

	/**
	 * The codes, not the ordinals, are passed to JNIPARAMETER, so the numbers must stay as they
	 * are. The declaration order carries no meaning.
	 */
	public enum enumVT {
		typeUnknown(0),
		typeInt(2),
		typeLong(3),
		typeBool(11),
		typeDate(7),
		typeString(202),
		typeWStr(203),
		typeUTF8(208),
		typeUTF8W(209);

		private final int code;

		enumVT(int code) {
			this.code = code;
		}

		public int value() {
			return code;
		}
	}

	public static void Calling(String sTelNo) {

		// An empty number shows a notice instead of dialing. ACTION_CALL needs the CALL_PHONE
		// permission.
		if (!TextUtils.isEmpty(sTelNo)) {

			Uri u = Uri.parse("tel:" + sTelNo);
			Intent it = new Intent(Intent.ACTION_CALL, u);
			g_Context.startActivity(it);

		} else {
			Message message = new Message();
			message.what = 2;
			message.obj = "연결할 전화번호가 없습니다.";
			alertNotice(message);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void CallingAddTM(final String sTelNo) {

		if (g_Context != null) {
			int nGPSStatus = GpsStatus(g_Context);
			LocationManager lm = (LocationManager) g_Context.getSystemService(Context.LOCATION_SERVICE);
			Location loc_gps = null;
			Location loc_net = null;
			Location loc = null;
			if (nGPSStatus == 1 || nGPSStatus == 3) {
				loc_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (nGPSStatus == 2 || nGPSStatus == 3) {
				loc_net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc_net != null && loc_gps != null) {
				long sec = (System.currentTimeMillis() - loc_gps.getTime()) / 1000;

				// prefer the network fix only when the GPS fix is older than two minutes
				if (sec > 120) {
					if (loc_net.getTime() > loc_gps.getTime()) {
						loc = loc_net;
					} else {
						loc = loc_gps;
					}
				} else {
					loc = loc_gps;
				}

			} else {
				// With only one fix available, the GPS fix wins because it is assigned last. Both
				// null leaves loc null.
				if (loc_net != null) {
					loc = loc_net;
				}
				if (loc_gps != null) {
					loc = loc_gps;
				}
			}
			// The call is placed in onPostExecute whatever the upload result, so the phone call
			// always follows the update attempt, even when the connection or the procedure fails.
			// If g_Context is null, nothing runs and no call is placed.
			new AsyncTask<Location, Integer, Message>() {
				@Override
				protected Message doInBackground(Location... params) {
					Message msg = null;
					int nAreaGubun = 1;
					String sUpdateDate = "";
					msg = new Message();
					msg.what = 2;
					if (params[0] != null) {
						if (params[0].getProvider().equals(LocationManager.GPS_PROVIDER)) {
							nAreaGubun = 0;
						}

						sUpdateDate = Utility.getDateFormat(params[0].getTime(), "yyyy-MM-dd HH:mm:ss");
						try {
							double[] dfTemp = Utility.LLToTM(params[0].getLatitude(), params[0].getLongitude());
							// tmX and tmY are static, so if LLToTM throws, the values from the
							// previous call or the defaults are sent again.
							tmX  = (long) dfTemp[0];
							tmY  = (long) dfTemp[1];
						} catch (Exception e) {
						}
					} else {
						// default TM coordinates when no location is known
						tmX = 197817;
						tmY = 451896;
						nAreaGubun = 2;
						sUpdateDate = "";
					}


					JNIHelper jni = new JNIHelper(g_Context,false);
					if (jni.bConnect()) {
						jni.setCommandText("dbo.mbsp_m_cust_tm_location_update");
						Vector<JNIPARAMETER> Params = new Vector<JNIPARAMETER>();
						// The parameter order is positional and must match the stored procedure's
						// argument list.
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
						Params.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), tmX));
						Params.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), tmY));
						// nAreaGubun is 0 for a GPS fix, 1 for any other provider and 2 when no
						// location is known.
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "" + nAreaGubun));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sUpdateDate));
						jni.setParameter(Params);

						try {
							if (jni.IsExcute(false)) {
								msg.what = 0;
							}
						} catch (Exception e) {

						} finally {
							jni.ConnectClose(); 
						}
					}

					return msg;
				}

				@Override
				protected void onPostExecute(Message msg) {
					if (msg.what == 2) {
						
					}
					StaticObj.Calling(sTelNo);
				}

			}.execute(loc, null, null);

		}
	}

	/**
	 * Returns 0 for off, 1 for GPS only, 2 for network only or 3 for both. On KitKat and later
	 * this relies on LOCATION_MODE using the same numbers; any exception leaves 0.
	 */
	public static int GpsStatus(Context context) {
		int status = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				status = android.provider.Settings.Secure.getInt(context.getContentResolver(),
						android.provider.Settings.Secure.LOCATION_MODE);
			} catch (Exception e) {

			}
		} else {
			String locationProviders = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (!TextUtils.isEmpty(locationProviders)) {
				if (locationProviders.toLowerCase().indexOf("gps") >= 0
						&& locationProviders.toLowerCase().indexOf("network") >= 0) {
					status = 3;
				} else if (locationProviders.toLowerCase().indexOf("gps") >= 0) {
					status = 1;
				} else if (locationProviders.toLowerCase().indexOf("network") >= 0) {
					status = 2;
				}
			}
		}

		return status;
	}

	static void noOp() {
	}

	public static void PhoneNumberCheck(TelephonyManager telephonyManager) {
		try {
			sDpNum = telephonyManager.getLine1Number();
		} catch (Exception e) {
			sDpNum = null;
		}

		try {
			if (sDpNum != null) {
				// Only the international form is rewritten, e.g. "+821012345678" (13 chars)
				// becomes "01012345678".
				if (sDpNum.length() > 11) {
					if (sDpNum.substring(0, 3).compareTo("+82") == 0) {
						sDpNum = "0" + sDpNum.substring(3);
					}
				}
				sDpNum = Utility.getNumber(sDpNum).trim();
				if (sDpNum.length() >= 10 && sDpNum.length() <= 11) {
					// Long.parseLong drops the leading zero, so the hex form encodes "1012345678"
					// for "01012345678". sDpNumHex is left unchanged when the length is outside
					// 10..11.
					sDpNumHex = Long.toHexString(Long.parseLong(sDpNum));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void ProgClose(String strMsg) {

		// a second press while the timer runs (about 3 seconds) exits
		if (progTimer != null) {
			progExit();
		} else {
			showToast("종료를 원하시면 뒤로 버튼을 한번 더 눌러주세요.");
			progTimer = new Timer(true);
			// The task runs at 0, 1 and 2 seconds. The third run resets the count and clears
			// progTimer, so the second press must come within about 2 seconds.
			progTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					progCloseCount++;
					if (progCloseCount >= 3) {
						progCloseCount = 0;
						progTimer.cancel();
						progTimer = null;
					}
				}
			}, 0, 1000);
		}
	}

	public static void ProgClose2(String strMsg) {
		// The previous dialog is nulled only if it was showing.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View Layout = inflater.inflate(R.layout.alert_prog_exit, null);

		TextView tvMessage = (TextView) Layout.findViewById(R.id.TXT_P_MESSAGE);
		tvMessage.setText(strMsg);
		Button btn_Cancel = (Button) Layout.findViewById(R.id.BTN_POP_CANCEL);
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The handler dismisses whatever dialog the static field holds when clicked.
				dialog.dismiss();
			}
		});

		Button btn_Ok = (Button) Layout.findViewById(R.id.BTN_POP_OK);
		btn_Ok.setBackgroundResource(R.drawable.i_button_black);
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				progExit();
			}
		});


		CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
		builder.setContentView(Layout);
		dialog = builder.create();
		dialog.show();
	}

	private static String httpGetText(String url) {
		String rtnText = "";
		String texturl = url;
		try {
			HttpClient client = new DefaultHttpClient();
			// The request is sent as a POST.
			HttpPost post = new HttpPost(texturl);
			HttpResponse response = client.execute(post);
			InputStream is = response.getEntity().getContent();
			// readLine drops line terminators, so the returned text has all lines joined without
			// newlines. Any failure returns "".
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			rtnText = sb.toString();
		} catch (Exception e) {
		}
		return rtnText;
	}

	static void sendSafeMessage(final Context parent, final String messages, final String strHp) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				JNIHelper jni = new JNIHelper(parent,false);
				if (jni.bConnect()) {
					jni.setCommandText("dbo.mbsp_m_cust_safe_msg_send ");
					Vector<JNIPARAMETER> Params = new Vector<JNIPARAMETER>();
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), messages));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), strHp));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					jni.setParameter(Params);
					
					try {
						if (jni.IsExcute(false)) {
							// Output indices are zero-based positions in Params, so 2 and 3 are
							// the two output slots; the values are read and discarded.
							jni.OutPutString(2);
							jni.OutPutString(3);
						}
					} catch (Exception e) {
					} finally {
						jni.ConnectClose();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute(null, null, null);
	}
	/**
	 * On a first login it clears the first-login flag, stores the intro name and phone, and
	 * returns true. Otherwise it returns the stored flag, which defaults to true.
	 */
	private static boolean handleFirstLogin(boolean bFirstLogin) {
		boolean rec = true;
		if (bFirstLogin) {
			g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME + "_FirstLogin", false).commit();
			g_Context.getSharedPreferences(PREF_NAME, 0).edit().putString("INTRO_NAME", loginInfo.getsJisaNm()).commit();
			g_Context.getSharedPreferences(PREF_NAME, 0).edit().putString("INTRO_TEL", loginInfo.getsJisaTel()).commit();

		} else {
			rec = g_Context.getSharedPreferences(PREF_NAME, 0).getBoolean(PREF_NAME + "_FirstLogin", true);
		}
		return rec;
	}

	public static void addAddress(Context parent) {
		if (loginInfo != null) {
			if (!parent.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_ADDRESS_ADD", false)) {
				String sPhone = loginInfo.getsJisaTel();
				String sName = loginInfo.getsJisaNm();

				if (!TextUtils.isEmpty(sName)) {
					// The name is wrapped in dashes, e.g. "Seoul" becomes "-Seoul-".
					sName = "-" + sName + "-";

					try {
						ContentValues values = new ContentValues();
						values.put(ContactsContract.RawContacts.CONTACT_ID, 0);
						values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, sName);
						// Disabling aggregation keeps this raw contact from merging with an
						// existing contact.
						values.put(ContactsContract.RawContacts.AGGREGATION_MODE,
								ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

						Uri insertUri = parent.getContentResolver()
								.insert(ContactsContract.RawContacts.CONTENT_URI, values);
						// The raw contact must be inserted first; its id links the phone, name and
						// photo rows below.
						long raw_id = ContentUris.parseId(insertUri);

						values.clear();
						values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_id);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, sPhone);
						parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

						values.clear();
						values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, raw_id);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sName);
						parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

						ByteArrayOutputStream os = new ByteArrayOutputStream();
						BitmapFactory.decodeResource(parent.getResources(), R.mipmap.ic_launcher_cust)
								.compress(Bitmap.CompressFormat.PNG, 100, os);

						values.clear();
						values.put(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, raw_id);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
						values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, os.toByteArray());
						parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
						values.clear();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					// The flag is written only after every insert succeeds. After an exception the
					// next call runs the inserts again.
					parent.getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME + "_ADDRESS_ADD", true)
							.commit();
				}
			}
		}
	}

	public static void addShortcut(Context context, Intent intent, String sTitle) {
		if (TextUtils.isEmpty(sTitle)) {
			// An empty or null title falls back to the app name.
			sTitle = context.getResources().getString(R.string.app_name);
		}

		Intent iShortcut = new Intent();
		iShortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
		iShortcut.putExtra("android.intent.extra.shortcut.NAME", sTitle);
		iShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher_cust));
		// The "duplicate" extra set to false asks the launcher not to add a second identical
		// shortcut.
		iShortcut.putExtra("duplicate", false);

		iShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(iShortcut);
	}

	public static void alarmResponse(final Context context, final String sSeqid, final String sContent) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				JNIHelper jni = new JNIHelper(context,false);
				if (jni.bConnect()) {
					jni.setCommandText("dbo.ssp_m_biz_cust_smart_msg_response");
					Vector<JNIPARAMETER> Params = new Vector<JNIPARAMETER>();
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sSeqid));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sContent));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					jni.setParameter(Params);
					
					try {
						if (jni.IsExcute(false)) {
							// Indices 4 and 5 are the two output parameters added last.
							jni.OutPutString(4);
							jni.OutPutString(5);
						}
					} catch (Exception e) {
					} finally {
						jni.ConnectClose();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute(null, null, null);
	}

	public static void alertNotice(Message msg) {
		
		String strTitle = "", strMessage = "";
		// Only one dialog is tracked, shared with ProgClose2. A new notice replaces a showing one.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		MESSAGEINFO msgInfo;
		// msg.obj must be a MESSAGEINFO or a String; any other type throws ClassCastException.
		if(msg.obj instanceof MESSAGEINFO){
			msgInfo = (MESSAGEINFO) msg.obj;
		}else{
			msgInfo = null;
		}
		if(msgInfo!=null){
			strTitle = msgInfo.getsTitle();			
			strMessage = msgInfo.getsMessage();
		}else{
			strMessage =(String) msg.obj;
		}

		

		LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View Layout;
		// An empty title selects the layout without a title view.
		if (!TextUtils.isEmpty(strTitle)) {
			Layout = inflater.inflate(R.layout.alert_notice, null);
			TextView tvTitle = (TextView) Layout.findViewById(R.id.TXT_P_TITLE);
			tvTitle.setText(strTitle);
		} else {
			Layout = inflater.inflate(R.layout.alert_notice_none_title, null);
		}

		TextView tvMessage = (TextView) Layout.findViewById(R.id.TXT_P_MESSAGE);
		TextPaint tp = tvMessage.getPaint();
		String[] arrMSG = Utility.split(strMessage, "\n");
		StringBuilder sbMSG = new StringBuilder();
		for (String msg1 : arrMSG) {
			// Each line is cut to 80% of the screen width, e.g. 864 px on a 1080 px screen. Every
			// line, including the last, gets a trailing newline.
			msg1 = Utility.TextCut(tp, msg1, (int) (screen_width * 0.8));
			sbMSG.append(msg1).append("\n");
		}
		tvMessage.setText(sbMSG.toString());
		Button btn_Ok = (Button) Layout.findViewById(R.id.BTN_POP_OK);
		btn_Ok.setBackgroundResource(R.drawable.i_button_black);
		btn_Ok.setText("확인");
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});


		CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);

		builder.setContentView(Layout);
		dialog = builder.create();
		dialog.show();
	}


	public static void appendColored(SpannableStringBuilder ssb, String strContent, int nColor) {
		strContent = strContent.trim();
		try {
			ssb.append(strContent);
			// The span is computed after appending. E.g. builder "ab" plus "cd" gives span 2..4.
			// Trimming first keeps the range equal to the appended text. strContent must not be
			// null because trim runs before the try.
			ssb.setSpan(new ForegroundColorSpan(nColor), ssb.length() - strContent.length(), ssb.length(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void appendBold(SpannableStringBuilder ssb, String strContent) {
		strContent = strContent.trim();
		try {
			ssb.append(strContent);
			// Same range rule as appendColored: start is length minus the trimmed length.
			ssb.setSpan(new StyleSpan(Typeface.BOLD), ssb.length() - strContent.length(), ssb.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void appendBoldColored(SpannableStringBuilder ssb, String strContent, int nColor) {
		strContent = strContent.trim();
		try {
			SpannableString ss = new SpannableString(strContent);
			// Spans are set on a separate string before appending, so they cover only this
			// content.
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, strContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(nColor), 0, strContent.length(), 0);
			ssb.append(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void appendMatchBold(SpannableStringBuilder ssb, String strContent) {
		if (TextUtils.isEmpty(strContent))
			return;
		try {
			String strValue = ssb.toString();
			// strContent is compiled as a regular expression. An invalid pattern is caught and
			// nothing is bolded. Matches are searched in the whole builder, including text
			// appended earlier.
			Pattern mPattern = Pattern.compile(strContent.trim());
			Matcher mMatcher = mPattern.matcher(strValue);
			while (mMatcher.find()) {
				ssb.setSpan(new StyleSpan(Typeface.BOLD), mMatcher.start(), mMatcher.end(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void appendSize(SpannableStringBuilder ssb, String strContent, int nSize) {
		strContent = strContent.trim();
		try {
			ssb.append(strContent);
			// Same range rule as appendColored. nSize is passed to AbsoluteSizeSpan as pixels.
			ssb.setSpan(new AbsoluteSizeSpan(nSize), ssb.length() - strContent.length(), ssb.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
