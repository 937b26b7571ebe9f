/*
 * Drives push handling as a cold process would meet it. up() seeds a saved company and clears the
 * StaticObj statics. fcm() hands a pipe-separated message to FCMMessagingService, or a test
 * broadcasts a GCM intent instead. Each test then checks up to three places: the app's local
 * database through local(), the server tables in SMDB through server(), and Android side effects
 * such as the badge broadcast, the notifications and the sent SMS. In these tests a leading 1 is a
 * notice, 0 is a ping and 2 is a safety push. runStartedServices() must follow any push that hands
 * its work to another service.
 */
package com.lanrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.telephony.SmsManager;

import com.lanrolix.cust.Setting.NoticeAct;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Pushes as the host delivers them: FCM messages to FCMMessagingService, GCM ones through GcmBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void up() throws Exception {
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		app = RuntimeEnvironment.getApplication();
		// Every preference key below is PREF_NAME plus a suffix inside the file of the same name,
		// so the app reads them as its own settings.
		prefs = app.getSharedPreferences(StaticObj.PREF_NAME, 0);
		// A device where the app ran before: the company is saved; the process starts from the push.
		prefs.edit().putBoolean(StaticObj.PREF_NAME + "_CmpChoice", true).putString(StaticObj.PREF_NAME + "_JISACD", "10001").commit();
		// Statics outlive a single test in the same runner, so they are reset here. With db and
		// dbHelper null, the app must reopen its database, which is why the GCM test waits for
		// StaticObj.db to be non-null before querying.
		StaticObj.sDpNum = null;
		StaticObj.dbHelper = null;
		StaticObj.db = null;
		AppHost.forgetDialogs();
		StaticObj.g_Context = null;
		StaticObj.pingPongCount = 0;
	}

	/** Hands an FCM data message to the app's messaging service, as Play services do. */
	void fcm(String msg) throws Exception {
		// The action and the "msg" extra are what the service reads. setClass targets the service
		// directly, so no intent resolution is involved.
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FCMMessagingService.class).putExtra("msg", msg);
		// startCommand(0, 1) passes flags 0 and start id 1, the values the system uses for a first
		// start.
		Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
		// Gives work the service posted 300 ms to run before the caller starts asserting.
		AppHost.run(300);
	}

	/** Runs the services the app asked to start, as the system does. */
	void runStartedServices() throws Exception {
		Intent i;
		// getNextStartedService consumes the queue. A service started by one of these services is
		// picked up by the same loop, which ends only when the queue is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// asSubclass throws if the started component is not a Service, so a misrouted start
			// fails loudly here.
			Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, i).create().startCommand(0, 1);
		}
	}

	static String server(String sql, String... args) {
		// stringForQuery returns the first column of the first row. The callers use COUNT, MAX or
		// a single-row query, so a row always exists, and MAX over an empty table gives null.
		return DatabaseUtils.stringForQuery(SMDB.database(), sql, args);
	}

	static String local(String sql) {
		return DatabaseUtils.stringForQuery(StaticObj.db, sql, null);
	}

	/**
	 * Walks the broadcasts from newest to oldest, so the result is the latest badge value. It is
	 * -1 when no badge broadcast was sent or it lacked the extra.
	 */
	int lastBadge() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
		}
		return -1;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aNoticePushIsStoredAndItsNotificationOpensTheNotice() throws Exception {
		prefs.edit().putBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", true).commit();

		// Fields are kind|id|title|writer|contents|date. The <br> in the contents comes back as a
		// newline in the stored row.
		fcm("1|31|점검 안내|관리자|오늘 밤<br>점검합니다|20250101");

		// nRead 0 means the stored notice starts unread, and the badge of 1 is that one unread
		// notice.
		assertEquals("점검 안내|오늘 밤\n점검합니다|0", local("SELECT sTitle || '|' || sContents || '|' || nRead FROM noticeTbl WHERE sID = '31'"));
		assertEquals(1, lastBadge());
		// The receipt reaches the server asynchronously, so the test polls for up to 2 s. With the
		// alarm preference on, the log's KEY2 is '03'; the next test, without it, expects '04'.
		assertTrue(AppHost.runUntil(2000, () -> "1".equals(server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'SMART' AND KEY1 = '31' AND KEY2 = '03'"))));
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("점검 안내", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NoticeAct.class.getName(), open.getComponent().getClassName());
		assertEquals("31", open.getStringExtra("GCM_NOTICE_IDX"));

		// a second notice's notification opens that notice
		fcm("1|32|새 소식|관리자|내용|20250102");
		// Position 0 must now carry the second notice's id, so the newer notification, not the
		// first one, opens notice 32.
		n = notifications().get(0);
		assertEquals("32", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("GCM_NOTICE_IDX"));
	}

	@Test
	public void aNoticeIsStoredOnceAndWithoutTheAgreementRaisesNoNotification() throws Exception {
		// Notice 31 arrives twice. Only one row is stored and only one log entry is written, so
		// three pushes give two notices, a badge of 2 and two msg_log rows.
		fcm("1|31|점검 안내|관리자|내용|20250101");
		fcm("1|31|점검 안내|관리자|내용|20250101");
		fcm("1|32|새 소식|관리자|내용|20250102");

		assertEquals("2", local("SELECT COUNT(*) FROM noticeTbl"));
		assertEquals(2, lastBadge());
		assertTrue(AppHost.runUntil(2000, () -> "2".equals(server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'SMART' AND KEY2 = '04'"))));
		assertEquals("2", server("SELECT COUNT(*) FROM msg_log"));
		// Without _PUSH_ALARM_RECEIVE set, the notices are still stored and logged but nothing is
		// posted to the notification manager.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aPingIsAnsweredWithTheDevicesPlace() throws Exception {
		// Ping form: kind 0 and a key. The key, 777, comes back in KEY1 of the PING log row.
		fcm("0|777");

		assertTrue(AppHost.runUntil(3000, () -> "1".equals(server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'PING'"))));
		assertEquals(AppHost.PHONE + "|10001|777", server("SELECT DP_NUM || '|' || JISA_CD || '|' || KEY1 FROM msg_log WHERE KIND = 'PING'"));
		// KEY2 holds "x,y" in TM coordinates. Each axis must be within 300 of the expected point.
		String[] tm = server("SELECT KEY2 FROM msg_log WHERE KIND = 'PING'").split(",");
		// Seoul City Hall is near TM (197792, 451868) (the stand-in's POI 1001).
		assertTrue(tm[0], Math.abs(Long.parseLong(tm[0]) - 197792) < 300);
		assertTrue(tm[1], Math.abs(Long.parseLong(tm[1]) - 451868) < 300);
	}

	@Test
	public void aSafetyPushSendsTheSafeMessageAndTheSmsOncePerOrder() throws Exception {
		// The number the app texts automatically. The _AUTO_SMS_TEL1 and _AUTO_SMS_TEL2 keys each
		// hold one number.
		prefs.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", "01055556666").commit();
		// The order must exist on the server for this customer's phone and branch 10001, in send
		// state '03', so the push can be matched to it.
		SMDB.database().execSQL("INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, CUST_HP, ORD_SENDST) VALUES ('20250101', '0007', '00000001', '10001', ?, '03')",
				new Object[] { AppHost.PHONE });
		// Fields: kind 2, four empty fields, operating day, order number, start, destination and
		// dispatch time. The SMS is built from the start, the destination and the HH:mm of the
		// time, 22:30 here.
		String push = "2||||20250101|0007|서울시청|강남역|2025-01-01 22:30:00";

		fcm(push);
		runStartedServices();

		assertTrue(AppHost.runUntil(2000, () -> "1".equals(server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'SAFE' AND KEY1 = '20250101' AND KEY2 = '0007'"))));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("01055556666", sms.getDestinationAddress());
		assertEquals("대리를 이용하여 서울시청 에서 강남역 로 이동중 22:30배차", sms.getText());

		// The network reports the SMS sent: the order is marked, and the same push sends no second SMS.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		AppHost.run(200);
		assertEquals("0007", prefs.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", ""));
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The same push again still writes a SAFE log row, for a count of 2, but the saved order
		// number stops a second SMS.
		fcm(push);
		runStartedServices();
		assertTrue(AppHost.runUntil(2000, () -> "2".equals(server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'SAFE'"))));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void eachSavedNumberGetsItsOwnSms() throws Exception {
		prefs.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", "01055556666")
				.putString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL2", "01077778888").commit();
		SMDB.database().execSQL("INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, CUST_HP, ORD_SENDST) VALUES ('20250101', '0007', '00000001', '10001', ?, '03')",
				new Object[] { AppHost.PHONE });
		fcm("2||||20250101|0007|서울시청|강남역|2025-01-01 22:30:00");
		runStartedServices();

		// Waits only until an SMS exists. The last one sent must go to TEL2 alone, not to both
		// numbers in one message.
		assertTrue(AppHost.runUntil(2000, () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null));
		assertEquals("the second number, on its own", "01077778888",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void aGcmPushGoesThroughTheWakefulReceiverToTheIntentService() throws Exception {
		// Carries the package as its category, as a GCM delivery does. The msg extra is
		// percent-encoded, and the assertions below check the title and contents after the app
		// decodes it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("msg", "1%7C41%7C%EB%B0%94%EB%A5%B8%EB%8C%80%EB%A6%AC%7C%EC%9A%94%EA%B8%88+%EC%95%88%EB%82%B4%7C%EB%82%B4%EC%9A%A9%7C20250101"));
		AppHost.run(200);
		// peek leaves the start queued, so runStartedServices() below still runs GCMIntentService.
		Intent started = shadowOf(app).peekNextStartedService();
		assertNotNull(started);
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());

		runStartedServices();
		// db is checked first because up() cleared it, and local() needs an open database.
		assertTrue(AppHost.runUntil(3000, () -> StaticObj.db != null && "1".equals(local("SELECT COUNT(*) FROM noticeTbl"))));
		assertEquals("요금 안내|내용", local("SELECT sTitle || '|' || sContents FROM noticeTbl WHERE sID = '41'"));
		// the service sets the badge after it stored the notice
		assertTrue(AppHost.runUntil(2000, () -> lastBadge() == 1));
	}
}
