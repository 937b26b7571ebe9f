/*
 * Tests IntroAct's start-up routing. up() clears the login and database statics. earlierRun()
 * seeds the preferences a previous run would leave. launch() opens the launcher activity and
 * returns the first activity IntroAct starts within the time given, or null. Tests check which
 * screen comes next, what the login wrote to the server's cust table, and, when nothing starts,
 * the message left on the intro screen. The signed-in path itself goes through
 * AppHost.returningStart.
 */
package com.lanrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Order.OrdAllocAct;
import com.lanrolix.cust.Order.OrdAllocListAct;
import com.lanrolix.cust.Setting.SettingAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (IntroAct): login, routing to the next screen, refusals, and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void up() throws Exception {
		AppHost.standInsUp();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(StaticObj.PREF_NAME, 0);
		StaticObj.loginInfo = null;
		StaticObj.dbHelper = null;
		StaticObj.db = null;
		AppHost.forgetDialogs();
	}

	/** What an earlier run left: a company chosen, and consent and first settings done when asked. */
	void earlierRun(String jisaCd, boolean consent, boolean firstSetting) {
		// commit() is synchronous, so the values are on disk before IntroAct reads them.
		prefs.edit().putBoolean(StaticObj.PREF_NAME + "_CmpChoice", true).putString(StaticObj.PREF_NAME + "_JISACD", jisaCd)
				.putBoolean(StaticObj.PREF_NAME + "_Consent", consent)
				.putBoolean(StaticObj.PREF_NAME + "_FirstSetting", firstSetting).commit();
	}

	/** Launches the app and waits for the screen IntroAct opens next; the intro itself is returned in intro[0]. */
	Intent launch(long millis, Activity[] intro) throws Exception {
		Activity a = AppHost.open(AppHost.launcherIntent());
		if (intro != null) intro[0] = a;
		// The runUntil result is ignored on purpose. If nothing started in time,
		// getNextStartedActivity returns null, and the refusal tests assert exactly that.
		AppHost.runUntil(millis, () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	static String server(String sql, String... args) {
		return DatabaseUtils.stringForQuery(SMDB.database(), sql, args);
	}

	static void order(String custNo, String ordNo, String sendSt) {
		// The order is dated today, from the Seoul city hall stop to Gangnam station, with fare
		// 15000. Only the send state varies between calls.
		SMDB.database().execSQL("INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, ORD_START, ORD_LOCAL, ORD_PAY, ORD_SENDST, ORD_DATE)"
				+ " VALUES (strftime('%Y%m%d', 'now', 'localtime'), ?, ?, '10001', '서울시청', '강남역', 15000, ?, datetime('now', 'localtime'))",
				new Object[] { ordNo, custNo, sendSt });
	}

	@Test
	public void returningCustomerLogsInAndOpensTheMap() throws Exception {
		AppHost.device(AppHost.PHONE);

		Intent next = AppHost.returningStart("10001", true);

		assertEquals(MainMapAct.class.getName(), next.getComponent().getClassName());
		// The first login on this device creates the cust row with LOGIN_CNT 1 and records the app
		// version the login sent.
		assertEquals("1", server("SELECT LOGIN_CNT FROM cust WHERE CUST_HP = ? AND JISA_CD = '10001'", AppHost.PHONE));
		assertEquals("010175", server("SELECT VERSION FROM cust WHERE CUST_HP = ?", AppHost.PHONE));
		assertEquals("바른대리 강남지사", StaticObj.loginInfo.getsJisaNm());
		assertEquals("바른대리 강남지사", prefs.getString("INTRO_NAME", ""));
		// The login also fills recMap with the branch's share texts, keyed by code.
		assertEquals("대리운전 앱을 추천합니다.", StaticObj.recMap.get("03"));
	}

	@Test
	public void aLiveOrderOpensItsAllocationScreen() throws Exception {
		AppHost.device(AppHost.PHONE);
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD) VALUES ('00000042', ?, '10001')", new Object[] { AppHost.PHONE });
		order("00000042", "0001", "05");
		order("00000042", "0002", "02");

		assertEquals(OrdAllocAct.class.getName(), AppHost.returningStart("10001", true).getComponent().getClassName());
		// Order 0001 in state '05' does not count as live, so only 0002 is left. A single live
		// order opens its allocation screen, and isOneMoreOrd stays false.
		assertEquals("0002", StaticObj.ordStatus.getStrOrdNo());
		assertFalse(StaticObj.isOneMoreOrd);
	}

	@Test
	public void twoLiveOrdersOpenTheOrderList() throws Exception {
		AppHost.device(AppHost.PHONE);
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD) VALUES ('00000042', ?, '10001')", new Object[] { AppHost.PHONE });
		// States '00' and '01' both count as live. Two live orders open the list instead of one
		// order's screen.
		order("00000042", "0001", "00");
		order("00000042", "0002", "01");

		assertEquals(OrdAllocListAct.class.getName(), AppHost.returningStart("10001", true).getComponent().getClassName());
	}

	@Test
	public void beforeTheFirstSettingsTheSettingsOpen() throws Exception {
		AppHost.device(AppHost.PHONE);

		assertEquals(SettingAct.class.getName(), AppHost.returningStart("10001", false).getComponent().getClassName());
	}

	@Test
	public void aChosenCompanyWithoutConsentGoesToConsent() throws Exception {
		AppHost.device(AppHost.PHONE);
		earlierRun("10001", false, false);

		assertEquals(ConsentAct.class.getName(), launch(3000, null).getComponent().getClassName());
	}

	@Test
	public void aNewDeviceWaitsForTheReferrerThenChoosesACompany() throws Exception {
		AppHost.device(AppHost.PHONE);

		// The long wait covers the time IntroAct gives the install referrer before falling back to
		// the company choice.
		Intent next = launch(9000, null);

		assertEquals(CmpChoiceAct.class.getName(), next.getComponent().getClassName());
		assertNull("no login before a company is chosen", server("SELECT MAX(CUST_NO) FROM cust"));
	}

	@Test
	public void refusedLoginsShowTheServersMessage() throws Exception {
		AppHost.device(AppHost.PHONE);
		earlierRun("10001", true, true);
		// Disabling the branch makes the server refuse the login. IntroAct shows the server's text
		// and starts nothing.
		SMDB.database().execSQL("UPDATE jisa SET USE_YN = 0 WHERE JISA_CD = '10001'");
		Activity[] intro = new Activity[1];

		assertNull(launch(4000, intro));
		assertTrue(AppHost.screenText(intro[0]), AppHost.screenText(intro[0]).contains("업체의 서비스가 중지되었습니다. 업체로 문의해 주세요."));
	}

	@Test
	public void anUnknownCompanyDropsTheReferrerAndKeepsTheChoices() throws Exception {
		AppHost.device(AppHost.PHONE);
		earlierRun("10001", true, true);
		app.getSharedPreferences(StaticObj.REFERRER_NAME, 0).edit().putString("JISA_CD", "99999").commit();
		Activity[] intro = new Activity[1];

		assertNull(launch(4000, intro));
		assertTrue(AppHost.screenText(intro[0]).contains("등록되지 않은 업체입니다. 업체를 다시 선택해 주세요."));
		// An unknown branch code clears the whole referrer file. The saved consent and company
		// stay as they were.
		assertTrue(app.getSharedPreferences(StaticObj.REFERRER_NAME, 0).getAll().isEmpty());
		assertTrue(prefs.getBoolean(StaticObj.PREF_NAME + "_Consent", false));
		assertEquals("10001", prefs.getString(StaticObj.PREF_NAME + "_JISACD", ""));
	}

	@Test
	public void noPhoneNumberShowsTheAppsOwnMessage() throws Exception {
		AppHost.device("");
		earlierRun("10001", true, true);
		Activity[] intro = new Activity[1];

		assertNull(launch(4000, intro));
		assertTrue(AppHost.screenText(intro[0]).contains("전화번호가 없습니다."));
		assertNull(server("SELECT MAX(CUST_NO) FROM cust"));
	}

	@Test
	public void noNetworkShowsTheAppsNotice() throws Exception {
		AppHost.device(AppHost.PHONE);
		earlierRun("10001", true, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity[] intro = new Activity[1];

		assertNull(launch(2000, intro));
		assertTrue(AppHost.screenText(intro[0]).contains("네트워크 신호가 불안정 합니다."));
		assertNull(server("SELECT MAX(CUST_NO) FROM cust"));
	}

	/** The referrer's recommend code is the recommender's number in hex (01099998888 -> 4190a6a8). */
	@Test
	public void theInstallReferrerIsStoredAndSentWithTheLogin() throws Exception {
		AppHost.device(AppHost.PHONE);
		// The recommender must exist, so the code in the referrer can be resolved to customer
		// 00000042.
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD) VALUES ('00000042', '01099998888', '10001')");
		Activity intro = AppHost.open(AppHost.launcherIntent());
		AppHost.run(1500);
		// With no referrer yet, IntroAct holds back any next screen.
		assertNull("still waiting for the referrer", shadowOf(app).peekNextStartedActivity());

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "JISA_CD=10001&BIZ_CD=100&ADD_LINK1=blog&RECOMMEND_CODE=4190a6a8"));
		AppHost.runUntil(6000, () -> shadowOf(app).peekNextStartedActivity() != null);

		assertEquals("10001", app.getSharedPreferences(StaticObj.REFERRER_NAME, 0).getString("JISA_CD", ""));
		// BIZ_CD and ADD_LINK1 come from the referrer, and RECOMMEND_CUST_NO is the recommender
		// the code resolved to.
		assertEquals("100|01|17|blog|00000042", server("SELECT BIZ_CD || '|' || ROUTE_CD || '|' || AREA_CD"
				+ " || '|' || ADD_LINK1 || '|' || RECOMMEND_CUST_NO FROM cust WHERE CUST_HP = ?", AppHost.PHONE));
		assertEquals(ConsentAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// Running past the referrer timeout shows that the delivered referrer cancelled the
		// fallback to the company choice.
		AppHost.run(4000);
		assertNull("the company choice no longer opens", shadowOf(app).getNextStartedActivity());
	}
}
