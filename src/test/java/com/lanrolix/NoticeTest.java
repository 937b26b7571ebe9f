/*
 * Covers the side menu's version screen and notice list, and a notice opened from a push intent.
 * up() saves the preferences a finished first run leaves and, as the start does, sets
 * StaticObj.g_Context, creates the local database and reads the device. Most tests then log in
 * with loggedIn() before opening a menu item. Notices are kept in the local noticeTbl, while read
 * logs, the push agreement and login counts are checked in the server's database. The badge count
 * is taken from the last badge broadcast.
 */
package com.lanrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lanrolix.Setting.VersionAct;
import com.lanrolix.cust.Setting.NoticeAct;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The side menu's version screen (item 5) and notices (item 8, and a push's notice). */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	Application app;

	@Before
	public void up() throws Exception {
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		app = RuntimeEnvironment.getApplication();
		StaticObj.loginInfo = null;
		StaticObj.dbHelper = null;
		StaticObj.db = null;
		AppHost.forgetDialogs();
		// Marks the company as chosen, consent as given and the first setting as done, so the
		// screens do not send the user back into the first run.
		app.getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME + "_CmpChoice", true)
				.putString(StaticObj.PREF_NAME + "_JISACD", "10001").putBoolean(StaticObj.PREF_NAME + "_Consent", true)
				.putBoolean(StaticObj.PREF_NAME + "_FirstSetting", true).commit();
		// The start (IntroAct) opens the local database and reads the device before anything else.
		StaticObj.g_Context = app;
		// dbCreate sets up the helper that notices() writes through, after up() cleared it.
		StaticObj.dbCreate();
		StaticObj.getDeviceInfo(app);
	}

	/** Logs in as the start does with the company saved. */
	void loggedIn() {
		REFERRINFO info = new REFERRINFO();
		info.setStrJisaCD("10001");
		info.setStrRouteCD("00");
		info.setnAreaCD(17);
		// setLogin reports success with what 0; otherwise the test fails here.
		assertEquals(0, StaticObj.setLogin(info).what);
	}

	/** Notices 1..n as pushes left them, notice n the newest, all unread. */
	static void notices(int n) {
		SQLiteDatabase db = StaticObj.dbHelper.getWritableDatabase();
		for (int i = 1; i <= n; i++) {
			ContentValues v = new ContentValues();
			v.put("sID", "" + i);
			v.put("sTitle", "공지 " + i);
			v.put("sContents", "내용 " + i);
			// sDate grows with i, so notice n is the newest.
			v.put("sDate", String.format("202501%02d120000", i));
			v.put("nRead", 0);
			db.insert("noticeTbl", null, v);
		}
	}

	/** Opens the screen the side menu starts for this item. */
	Activity menu(int item) throws Exception {
		// menuListClick returns whether the item started a screen.
		assertTrue(StaticObj.menuListClick(0, item));
		Activity a = AppHost.openNext();
		AppHost.run(500);
		return a;
	}

	static String server(String sql, String... args) {
		return DatabaseUtils.stringForQuery(SMDB.database(), sql, args);
	}

	int lastBadge() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans from the last broadcast backwards so the latest badge update wins; returns -1 when
		// none was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
		}
		return -1;
	}

	/** Drags the list down from its top and lets go, as a finger pulls to refresh. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// A press at y 10, then twenty moves of 20 px up to y 410 over about 0.4 s, then a release
		// there: a 400 px pull from the top.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y <= 410; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	static ExpandableListView list(Activity a) {
		PullToRefreshExpandableListView v = (PullToRefreshExpandableListView) a.findViewById(R.id.pull_refresh_expandable_list);
		// Returns null until the view is inflated, so callers can poll on it.
		return v == null ? null : v.getRefreshableView();
	}

	// Version screen

	@Test
	public void theVersionScreenShowsANewerServerVersionAndOpensTheStore() throws Exception {
		// The server's version 010203 is shown as 1.02.03, against the app's own 1.01.75.
		SMDB.database().execSQL("UPDATE app_version SET VERSION = '010203'");
		loggedIn();

		Activity a = menu(5);
		assertTrue(a instanceof VersionAct);
		assertEquals("1.01.75", ((TextView) a.findViewById(R.id.TXT_VER_NOW)).getText().toString());
		assertEquals("1.02.03", ((TextView) a.findViewById(R.id.TXT_VER_NEW)).getText().toString());

		a.findViewById(R.id.BTN_UPDATE).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Update opens this package's page in the market.
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
	}

	@Test
	public void theSameVersionNeedsNoUpdate() throws Exception {
		loggedIn();

		Activity a = menu(5);
		// Equal versions hide the update line and show the app's own version as the newest.
		assertEquals(View.GONE, a.findViewById(R.id.LINE_UPDATE).getVisibility());
		assertEquals("1.01.75", ((TextView) a.findViewById(R.id.TXT_VER_NEW)).getText().toString());
		assertTrue(AppHost.screenText(a).contains("*현재 버전은 최신버전입니다."));
	}

	// Notices

	@Test
	public void noticesPageInAndOpeningOneMarksItRead() throws Exception {
		notices(20);
		loggedIn();

		Activity a = menu(8);
		ExpandableListView list = list(a);
		// Twenty notices load 15 at first, while the badge counts all 20 unread.
		assertEquals(15, list.getExpandableListAdapter().getGroupCount());
		assertEquals(20, lastBadge());
		assertTrue(AppHost.screenText(a).contains("공지 20"));

		// The pull loads the remaining five.
		pull(a.findViewById(R.id.pull_refresh_expandable_list));
		AppHost.runUntil(2000, () -> list.getExpandableListAdapter().getGroupCount() == 20);
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());

		// Group 1 is notice 19, since the newest comes first. Expanding it marks only that notice
		// read, lowers the badge to 19 and logs one SMART row for key 19 on the server.
		list.expandGroup(1);
		AppHost.run(500);
		assertEquals("0", DatabaseUtils.stringForQuery(StaticObj.db, "SELECT nRead FROM noticeTbl WHERE sID = '20'", null));
		assertEquals("1", DatabaseUtils.stringForQuery(StaticObj.db, "SELECT nRead FROM noticeTbl WHERE sID = '19'", null));
		assertEquals(19, lastBadge());
		assertTrue(AppHost.runUntil(2000, () -> "1".equals(server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'SMART' AND KEY1 = '19' AND KEY2 = '05'"))));
		assertTrue(AppHost.screenText(a).contains("내용 19"));

		// Opening it again answers nothing more.
		list.collapseGroup(1);
		list.expandGroup(1);
		AppHost.run(500);
		assertEquals("1", server("SELECT COUNT(*) FROM msg_log WHERE KIND = 'SMART'"));
	}

	@Test
	public void thePushAgreementIsSavedThroughTheServer() throws Exception {
		// PUSH_ALARM_YN starts at 0 for this phone's customer.
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD, PUSH_ALARM_YN) VALUES ('00000042', ?, '10001', 0)",
				new Object[] { AppHost.PHONE });
		loggedIn();
		Activity a = menu(8);

		// Each tap flips the agreement on the server and in the _PUSH_ALARM_RECEIVE preference: 0
		// to 1, then back to 0.
		a.findViewById(R.id.TXT_CHK_MESSAGE).performClick();
		AppHost.runUntil(2000, () -> app.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", false));
		assertEquals("1", server("SELECT PUSH_ALARM_YN FROM cust WHERE CUST_HP = ?", AppHost.PHONE));
		assertTrue(app.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", false));

		a.findViewById(R.id.TXT_CHK_MESSAGE).performClick();
		AppHost.runUntil(2000, () -> !app.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", true));
		assertEquals("0", server("SELECT PUSH_ALARM_YN FROM cust WHERE CUST_HP = ?", AppHost.PHONE));
		assertFalse(app.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_PUSH_ALARM_RECEIVE", true));
	}

	@Test
	public void aPushedNoticeOpensLoggedInAndExpanded() throws Exception {
		notices(3);

		// loggedIn() is not called here; the notice screen logs in by itself, which raises
		// LOGIN_CNT to 1.
		Activity a = AppHost.open(new Intent(app, NoticeAct.class).putExtra("GCM_NOTICE_IDX", "2").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		AppHost.runUntil(4000, () -> list(a) != null && list(a).getExpandableListAdapter() != null);
		AppHost.run(300);

		ExpandableListView list = list(a);
		// With notices 3, 2, 1 listed newest first, notice 2 is group 1; only that group is
		// expanded and marked read.
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
		assertEquals("1", DatabaseUtils.stringForQuery(StaticObj.db, "SELECT nRead FROM noticeTbl WHERE sID = '2'", null));
		assertEquals("1", server("SELECT LOGIN_CNT FROM cust WHERE CUST_HP = ?", AppHost.PHONE));
	}
}
