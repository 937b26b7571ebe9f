/*
 * Receives push messages from the messaging service on a background worker, decodes the "msg"
 * extra and routes it by its leading pipe-delimited type field. Type "1" goes to showNotice, which
 * stores the notice in the local noticeTbl once per id, updates the app badge with the unread
 * count, reports back through StaticObj.alarmResponse and, if the user enabled push alarms, posts
 * a notification that opens NoticeAct. Type "0" is answered through StaticObj.sendPingPong, and
 * type "2" passes the split fields to SMSRecvService through the static StaticObj.gcmArrData. The
 * database handle and the handoff fields are static members of StaticObj shared with the rest of
 * the app, and each intent that reaches the end of onHandleIntent releases the wake lock taken by
 * GcmBroadcastReceiver.
 */
package com.lanrolix;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Setting.NoticeAct;

import java.net.URLDecoder;
import java.util.Random;

/**
 * As an IntentService it handles one intent at a time on a single worker thread, so onHandleIntent
 * and showNotice never run concurrently inside this service.
 */
public class GCMIntentService extends IntentService {
	final String tag = "GCMIntentService";
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Set again on every showNotice call rather than once when the service is created.
	 */
	private NotificationManager notificationManager;

	/**
	 * These values match the literal case labels in onHandleIntent's switch, which compares the
	 * strings directly instead of using these fields.
	 */
	final String pingPongCode = "0";//Ping/Pong
	final String noticeCode = "1";  //사용자 고지 수신
	final String smsCode = "2";     //SMS 수신
	
	/**
	 * Holds the type field of the most recently parsed message and is read only by the switch in
	 * onHandleIntent.
	 */
	String currentType = "";
	
	/** Initializes the {@link IntentService} instance with the NAME of the IntentService.*/
	public GCMIntentService() {
		// The name given to the superclass labels the IntentService's worker thread.
		super("GcmIntentService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	String messageFormat = "대리를 이용하여 %s 에서 %s 로 이동중 %s배차";
	
	/**
	 * Stores a notice and may show it. A notice whose id is already in noticeTbl changes nothing:
	 * no insert, no badge update, no response and no notification. NewApi is suppressed because
	 * TaskStackBuilder is used only behind the SDK check below.
	 */
	@SuppressLint("NewApi")
	private void showNotice(String noticeIdx, String customerName, String title, String body, String sendedDate){
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Turns the server's <br> markers into newlines, so both the stored contents and the
		// expanded notification text keep their line breaks.
		body = Utility.getReplaceString(body, "<br>", "\n");
		
		// Creates the shared helper on first use, because this service can run before any activity
		// has set it up.
		if(StaticObj.dbHelper == null) {
			StaticObj.dbHelper = new DatabaseHelper(getApplicationContext());
		}
		
		// The insert below needs a writable handle, so a missing or read-only handle is replaced.
		if(StaticObj.db == null || StaticObj.db.isReadOnly()) {
			StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
		}
		
		// If the count query throws, this stays 0 and the notice is treated as new, so it is
		// inserted.
		int dbNoticeCount = 0;
		try {
			// quotes escaped so the id stays inside the SQL literal
			String escapedIdx = noticeIdx == null ? null : noticeIdx.replace("'", "''");
			// Doubling single quotes keeps the id inside the literal, for example a'b becomes
			// sID='a''b'. A null id is concatenated as the text null.
			dbNoticeCount = Utility.nTblWhereCount("noticeTbl", "sID='" + escapedIdx + "'");
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// This check is the de-duplication step: a repeated push with the same notice id returns
		// without showing anything.
		if(dbNoticeCount <= 0) {
			
			try{
				ContentValues values = new ContentValues();
				values.put("sID", noticeIdx);
				values.put("sTitle", title);
				values.put("sContents", body);
				// sDate records when the device received the notice, not sendedDate from the
				// message, which is used only as the notification text.
				values.put("sDate", Utility.getDateFormat(System.currentTimeMillis(), "yyyyMMddHHmmss"));
				// nRead 0 marks the row unread, so the count below includes this notice.
				values.put("nRead", 0);
				
				StaticObj.db.insert("noticeTbl", null, values);
				// The values are cleared after the insert because the same ContentValues object is
				// not used again.
				values.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int unReadNoticeCount = 0;
			try {
				unReadNoticeCount = Utility.nTblWhereCount("noticeTbl", "nRead=0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A negative or failed count is clamped to 0 before it is passed to the badge.
			unReadNoticeCount = unReadNoticeCount < 0 ? 0 : unReadNoticeCount;
			StaticObj.setBadgeCount(getApplicationContext(), unReadNoticeCount);
			
			// The preference key is PREF_NAME followed by "_PUSH_ALARM_RECEIVE". It defaults to
			// false, so until true is stored, no notification is posted.
			boolean alarmReceive = getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", false);
			if(!alarmReceive) {
				// By this point the notice is already stored and the badge updated. Only the
				// response code and the missing notification differ from the enabled path.
				StaticObj.alarmResponse(this, noticeIdx, "04");
				return;
			}
			StaticObj.alarmResponse(this, noticeIdx, "03");
			
			Random randGen = new Random();
			// nextInt(10000) gives 0 to 9999, so pushId is 1 to 10000. It is both the
			// PendingIntent request code and the notification id, so different notices usually get
			// separate notifications whose extras do not overwrite each other under
			// FLAG_UPDATE_CURRENT.
			int pushId = randGen.nextInt(10000) + 1;
			
			PendingIntent pIntent;
			// On API 16 and later, the parent stack declared for NoticeAct is placed under it, so
			// Back from the notice goes to its parent screen. Older versions open NoticeAct alone.
			if(Build.VERSION.SDK_INT >= 16){
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this); 
				Intent i= new Intent(this, NoticeAct.class); 
				i.putExtra("GCM_NOTICE_IDX", noticeIdx);
				stackBuilder.addParentStack(NoticeAct.class); 
				stackBuilder.addNextIntent(i); 
				pIntent = stackBuilder.getPendingIntent(pushId, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Intent i = new Intent(this, NoticeAct.class); 
				i.putExtra("GCM_NOTICE_IDX", noticeIdx);
				// Uses StaticObj.g_Context when it is set, otherwise the service itself, to create
				// the activity PendingIntent.
				if(StaticObj.g_Context != null)
					pIntent = PendingIntent.getActivity(StaticObj.g_Context, pushId, i, PendingIntent.FLAG_UPDATE_CURRENT);
				else
					pIntent = PendingIntent.getActivity(this, pushId, i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			//large 비트맵 이미지
			Bitmap bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_cust);
			// The launcher icon is decoded first as the default. If the package name ends with one
			// of the listed suffixes, the first match replaces it with that variant's 144 icon,
			// and a package with no match keeps the default.
			if(getPackageName().endsWith("cust_01134"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_01134_144);
			else if(getPackageName().endsWith("cust_01820"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_01820_144);
			else if(getPackageName().endsWith("cust_02774"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_02774_144);
			else if(getPackageName().endsWith("cust_04787"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_04787_144);
			else if(getPackageName().endsWith("cust_07679"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_07679_144);
			else if(getPackageName().endsWith("cust_14388"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_14388_144);
			else if(getPackageName().endsWith("cust_18499"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_18499_144);
			else if(getPackageName().endsWith("cust_20454"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_20454_144);
			else if(getPackageName().endsWith("cust_21638"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_21638_144);
			else if(getPackageName().endsWith("cust_22087"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_22087_144);
			else if(getPackageName().endsWith("cust_25010"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25010_144);
			else if(getPackageName().endsWith("cust_25011"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25011_144);
			else if(getPackageName().endsWith("cust_25026"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25026_144);
			else if(getPackageName().endsWith("cust_25235"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25235_144);
			else if(getPackageName().endsWith("cust_25445"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25445_144);
			else if(getPackageName().endsWith("cust_25475"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25475_144);
			else if(getPackageName().endsWith("cust_25968"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25968_144);
			else if(getPackageName().endsWith("cust_26313"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_26313_144);
			else if(getPackageName().endsWith("cust_26855"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_26855_144);
			else if(getPackageName().endsWith("cust_26879"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_26879_144);
			else if(getPackageName().endsWith("cust_26881"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_26881_144);
			else if(getPackageName().endsWith("cust_27070"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_27070_144);
			else if(getPackageName().endsWith("cust_27928"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_27928_144);
			else if(getPackageName().endsWith("cust_28294"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28294_144);
			else if(getPackageName().endsWith("cust_28400"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28400_144);
			else if(getPackageName().endsWith("cust_28574"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28574_144);
			else if(getPackageName().endsWith("cust_28881"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28881_144);
			else if(getPackageName().endsWith("cust_28943"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28943_144);
			else if(getPackageName().endsWith("cust_29536"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_29536_144);
			else if(getPackageName().endsWith("cust_29687"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_29687_144);
			else if(getPackageName().endsWith("cust_22521"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_22521_144);
			else if(getPackageName().endsWith("cust_13305"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_13305_144);
			else if(getPackageName().endsWith("cust_29024"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_29024_144);
			else if(getPackageName().endsWith("cust_19510"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_19510_144);
			else if(getPackageName().endsWith("cust_28635"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28635_144);
			else if(getPackageName().endsWith("cust_28008"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28008_144);
			else if(getPackageName().endsWith("cust_29566"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_29566_144);
			else if(getPackageName().endsWith("cust_28421"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_28421_144);
			else if(getPackageName().endsWith("cust_30542"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_30542_144);
			else if(getPackageName().endsWith("cust_23462"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_23462_144);
			else if(getPackageName().endsWith("cust_31310"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_31310_144);
			else if(getPackageName().endsWith("cust_32556"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_32556_144);
			else if(getPackageName().endsWith("cust_31187"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_31187_144);
			else if(getPackageName().endsWith("cust_19125"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_19125_144);
			else if(getPackageName().endsWith("cust_25809"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_25809_144);
			else if(getPackageName().endsWith("cust_31880"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_31880_144);
			else if(getPackageName().endsWith("cust_30354"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_30354_144);
			else if(getPackageName().endsWith("cust_22119"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_22119_144);
			else if(getPackageName().endsWith("cust_34321"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_34321_144);
			else if(getPackageName().endsWith("cust_34647"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_34647_144);
			else if(getPackageName().endsWith("cust_20923"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_20923_144);
			else if(getPackageName().endsWith("cust_08401"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_08401_144);
			else if(getPackageName().endsWith("cust_35317"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_35317_144);
			else if(getPackageName().endsWith("cust_33889"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_33889_144);
			else if(getPackageName().endsWith("cust_10983"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_10983_144);
			else if(getPackageName().endsWith("cust_31377"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_31377_144);
			else if(getPackageName().endsWith("cust_20581"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_20581_144);
			else if(getPackageName().endsWith("cust_35265"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_35265_144);
			else if(getPackageName().endsWith("cust_33811"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_33811_144);
			else if(getPackageName().endsWith("cust_21515"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_21515_144);
			else if(getPackageName().endsWith("cust_31598"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_31598_144);
			else if(getPackageName().endsWith("cust_35285"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_35285_144);
			else if(getPackageName().endsWith("cust_31601"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_31601_144);
			else if(getPackageName().endsWith("cust_03067"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_03067_144);
			else if(getPackageName().endsWith("cust_35955"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_35955_144);
			else if(getPackageName().endsWith("cust_34718"))
				bmpIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_34718_144);
			
			// Collapsed, the notification shows the title with sendedDate as text. Expanded,
			// BigTextStyle shows the full body with customerName as the summary. DEFAULT_ALL turns
			// on the default sound, vibration and lights, and auto-cancel removes the notification
			// once it is tapped.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setAutoCancel(true).setSmallIcon(R.mipmap.cust_icon1).setLargeIcon(bmpIcon)
				.setPriority(Notification.PRIORITY_MAX).setStyle(new NotificationCompat.BigTextStyle()
				.setSummaryText(customerName).setBigContentTitle(title).bigText(body))
				.setDefaults(Notification.DEFAULT_ALL).setTicker(title).setContentTitle(title).setContentText(sendedDate).setContentIntent(pIntent).build();
			
			// This is the Notification object that is actually posted.
			Notification notice = builder.build();
			
			// Posting with pushId instead of a fixed id keeps earlier notices on screen rather
			// than replacing them.
			notificationManager.notify(pushId, notice);
			
		}
		
	}
	
	/**
	 * Runs once for each intent passed on by GcmBroadcastReceiver. Failures while parsing or
	 * dispatching are caught and printed, so one bad message does not stop later ones.
	 */
	@Override
	@SuppressLint("InflateParams") 
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras(); 
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Intents without extras skip all processing and go straight to releasing the wake lock.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just ignore
			 * any message types you're not interested in, or that you don't
			 * recognize.
			 */
			String tempMsg = "";
			// Send-error and deleted messages are ignored on purpose. Only regular messages are
			// parsed.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				//푸시메세지 받아주기
				//고지사항 형식: 1|고지일련번호|AppTitle(고객사명)|Title(고지제목)|Contents(고지내용)|Date(발송일시)
				if(!TextUtils.isEmpty(extras.toString())){
					try {
						// The payload is URL-encoded UTF-8, so %7C becomes | and + becomes a
						// space. If decoding throws, including when "msg" is missing, the raw
						// extra is used instead, and a missing value ends up null and is skipped
						// below.
						tempMsg = URLDecoder.decode(extras.getString("msg"), "UTF-8");
					} catch (Exception e) {
						///UnsupportedEncodingException 인 경우
						tempMsg = extras.getString("msg");
					}
				}
				// An empty or null message is dropped without any response.
				if(!TextUtils.isEmpty(tempMsg)){
					try {
						String message = tempMsg;
						// The fields are split on "|". For the notice format, "1|7|A|B|C|D" gives
						// a six-element array whose first element is the type "1".
						String arrData[] = Utility.split(message, "|");
						
						if(arrData.length > 0){
							currentType = arrData[0];
						}
						
						if(!TextUtils.isEmpty(currentType)){
							switch(currentType){
							// A ping carries the value to echo in field 1. If that field is
							// missing, the array access throws and is caught below.
							case "0":
								//PingPong
								StaticObj.sendPingPong(this, arrData[1]);
								break;
							// A notice needs at least six fields. With fewer, reading arrData[5]
							// or an earlier index throws, so nothing is stored or shown.
							case "1":
								String noticeIdx = arrData[1]; 
								String cusName = arrData[2];
								String title = arrData[3];
								String contents = arrData[4];
								String sendedDate = arrData[5];

								showNotice(noticeIdx, cusName, title, contents, sendedDate);
								
								break;
							case "2":
								//SMS
								StaticObj.sendPI = null;
								// The SMS service receives the whole split array through this
								// static field. sendPI is reset first, so a value left from an
								// earlier message is not reused. Any unknown type falls through
								// the switch and does nothing.
								StaticObj.gcmArrData = arrData;
								Intent intent2 = new Intent();
								intent2.setClass(this, SMSRecvService.class);
								// The service is started with no extras because all of its input
								// travels through StaticObj.
								startService(intent2);
								break;
							}
						}
						
					}catch (Exception e) {
						// Exceptions are only printed, so a malformed message fails quietly and
						// processing still reaches the wake-lock release.
						e.printStackTrace();
					}
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
