/*
 * Robolectric tests that log a store phone in through StoreHost, open the store home and drive its
 * settings tabs, notice list and push settings by clicks, then check what reached the server's
 * cust table, StaticObj.loginInfo, the shared preferences and the badge broadcasts. A screen that
 * a click starts is never built directly: StoreHost.click runs the looper and then takes the
 * started activity from AppHost.openNext. Work that lands later, such as search results, saves and
 * dialogs, is waited for with AppHost.run or polled with AppHost.runUntil before anything is
 * asserted. Most tests begin with StoreHost.loginStore, which clears the StaticObj statics and
 * inserts the store's cust row before logging in.
 */
package com.lanrolix.store.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lanrolix.AppHost;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.MainAct;
import com.lanrolix.store.Order.OrdAddAct;
import com.lanrolix.store.Order.OrdListAct;
import com.lanrolix.store.StoreHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The store home, the store settings (SettingAct and its tabs) and the push settings (AppSetFragment). */
@RunWith(RobolectricTestRunner.class)
public class StoreSettingTest {

	@Test
	public void homeOpensTheFourScreens() throws Exception {
		// Branch 10001 gets the cust row CUST_NO 00000101 named STORE, which the home's title must
		// then show.
		StoreHost.loginStore("10001");
		MainAct home = StoreHost.home();
		assertEquals(StoreHost.STORE, ((TextView) home.findViewById(R.id.TXT_TITLE)).getText().toString());
		Activity form = StoreHost.click(home, R.id.BTN_ORD_ADD);
		assertTrue(form instanceof OrdAddAct);
		// The order form opens in add mode; the false default makes a missing extra fail the check
		// rather than pass it.
		assertTrue(form.getIntent().getBooleanExtra(StaticObj.PREF_NAME + "_ADD", false));
		assertTrue(StoreHost.click(home, R.id.BTN_ORD_LIST) instanceof OrdListAct);
		assertTrue(StoreHost.click(home, R.id.BTN_SETTING) instanceof SettingAct);
		Activity push = StoreHost.click(home, R.id.BTN_PUSH_SET);
		// The push button does not open a screen of its own: it starts a second MainAct whose
		// fragment container holds AppSetFragment.
		assertTrue(push instanceof MainAct);
		assertTrue(((MainAct) push).getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AppSetFragment);
		// Starting the second MainAct leaves StaticObj.mainAct on the first home, so code that
		// reaches the home through that static still finds the original one.
		assertEquals(home, StaticObj.mainAct);
	}

	/**
	 * An id that is not in the layout gives a NullPointerException here rather than a failed
	 * assertion; EditTexts are read the same way.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsSaveTheStoreWithTheAddressPicked() throws Exception {
		StoreHost.loginStore("10001");
		// The home is built with a controller instead of StoreHost.home so the test can stop it
		// now and restart it at the end, which is when it rereads the store name.
		ActivityController<MainAct> home = Robolectric.buildActivity(MainAct.class).setup();
		SettingAct settings = (SettingAct) StoreHost.click(home.get(), R.id.BTN_SETTING);
		home.pause().stop();
		// Gives the settings screen time to fill its fields from the store's saved row.
		AppHost.run(500);
		// The name and location are the ones loginStore inserted into cust.
		assertEquals(StoreHost.STORE, text(settings, R.id.EDIT_NAME));
		assertEquals("강남역", text(settings, R.id.EDIT_DNAME));
		assertEquals("강남구 역삼동", text(settings, R.id.EDIT_FNAME));

		((EditText) settings.findViewById(R.id.EDIT_NAME)).setText("한강포차 2호점");
		((EditText) settings.findViewById(R.id.EDIT_DNAME)).setText("판교역");
		// Typing a new location opens the address popup; popupList polls up to 6 s for a shown
		// list that has at least one row.
		ListView places = StoreHost.popupList(settings);
		assertNotNull(places);
		StoreHost.pick(places, 0);
		// Picking a result writes the place name in brackets followed by its full address into the
		// address field.
		assertEquals("[판교역] 경기도 성남시 분당구 판교역로 지하 160", text(settings, R.id.EDIT_FNAME));
		((EditText) settings.findViewById(R.id.EDIT_PHONE)).setText("0317771234");
		// Clicking TXT_TAKSONG is what makes the saved row's TAKSONG_FLAG read 1 below.
		settings.findViewById(R.id.TXT_TAKSONG).performClick();
		settings.findViewById(R.id.BTN_PHONE_OK).performClick();
		settings.findViewById(R.id.BTN_SAVE).performClick();
		// The settings screen finishing within 3 s is taken as the sign that the save came back.
		assertTrue(AppHost.runUntil(3000, settings::isFinishing));

		// The expected TM_X and TM_Y come from the same Utility.LLToTM on the picked place's
		// latitude and longitude, truncated with a long cast, so no projected number is
		// hard-coded; the columns are joined by "|" as StoreHost.row builds them.
		double[] tm = Utility.LLToTM(37.3948, 127.1112);
		assertEquals("한강포차 2호점|0317771234|판교역|4113510900|1007|" + (long) tm[0] + "|" + (long) tm[1] + "|판교역|1",
				StoreHost.row("SELECT CUST_NM, CUST_TEL1, CUST_LOCATION, CUST_AREA_COD, POI_ID, TM_X, TM_Y, AREA_POS_NM,"
						+ " TAKSONG_FLAG FROM cust WHERE CUST_NO = '00000101'"));
		// The save updates the in-memory login as well as the server row.
		assertEquals("한강포차 2호점", StaticObj.loginInfo.getsStoreName());
		assertEquals("4113510900", StaticObj.loginInfo.getsAreaCod());
		// The true default means a preference that was never written fails the check, so the save
		// has to store _ORD_TEL_USE as false.
		assertFalse(settings.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_ORD_TEL_USE", true));
		// Finishing the settings screen starts nothing new, because the home is still below it.
		assertNull("the home is there: none started", AppHost.openNext());
		// back on the home: its title is the new name
		home.restart().resume();
		assertEquals("한강포차 2호점", text(home.get(), R.id.TXT_TITLE));
	}

	/** The recommend tab of the store's settings opens the recommend list; back returns to the tab. */
	@Test
	public void theRecommendTabOpensTheRecommendList() throws Exception {
		StoreHost.loginStore("10001");
		SettingAct settings = (SettingAct) StoreHost.click(StoreHost.home(), R.id.BTN_SETTING);
		// TXT_TITLE_02 switches to the second tab, which holds the recommend entry.
		settings.findViewById(R.id.TXT_TITLE_02).performClick();
		AppHost.run(300);
		settings.findViewById(R.id.TXT_RECO_LIST).performClick();
		AppHost.run(300);
		// The recommend fragments live in com.lanrolix.Setting, not in this test's store package.
		assertTrue(settings.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof com.lanrolix.Setting.RecommendListFragment);
		// Back goes straight to SettingAct.onKeyDown, not through the window, so this checks the
		// activity's own handling, which pops the list back to RecommendFragment.
		settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		assertTrue(settings.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof com.lanrolix.Setting.RecommendFragment);
	}

	/** The start command's store switch (README: -Dstart=store) opens the store's home, logged in at its branch. */
	@Test
	public void theStartCommandsStoreSwitchOpensTheStoreHome() throws Exception {
		java.io.File dir = new java.io.File("target/store-start");
		// The screenshot is deleted first so that its existence afterwards shows this run wrote
		// it.
		new java.io.File(dir, "01-MainAct.png").delete();
		// These system properties are what AppStart.start reads to pick the store start, its wait
		// and the folder the screenshots go to.
		System.setProperty("start", "store");
		System.setProperty("settle", "1000");
		System.setProperty("screens", dir.getPath());
		new com.lanrolix.AppStart().start();
		assertTrue(new java.io.File(dir, "01-MainAct.png").exists());
		// The branch logged in is 10001, the same one the other tests pass to loginStore.
		assertEquals("10001", StaticObj.loginInfo.getsJisaCD());
	}

	@Test
	public void addressSearchRunsOnTheButtonAndNotOnRestart() throws Exception {
		StoreHost.loginStore("10001");
		// The settings screen is built on its own, without the home, so the test can drive its
		// stop and restart.
		ActivityController<SettingAct> c = Robolectric.buildActivity(SettingAct.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup();
		SettingAct settings = c.get();
		c.pause().stop();
		// Coming back from a stop refills the fields from the saved row; that refill must not
		// start an address search.
		c.restart().start().resume();
		AppHost.run(2000);
		// Null here comes only after popupList has waited its full 6 s, so a search set off by the
		// restart would have had time to show.
		assertNull("coming back fills the fields and searches nothing", StoreHost.popupList(settings));
		settings.findViewById(R.id.BTN_SEARCH).performClick();
		ListView places = StoreHost.popupList(settings);
		assertNotNull(places);
		// Searching the saved location 강남역 gives exactly one place, and that place's first text is
		// the station's name.
		assertEquals(1, places.getAdapter().getCount());
		assertEquals("강남역", AppHost.texts(places.getAdapter().getView(0, null, places)).get(0));
	}

	@Test
	public void refusedLoginOfTheSettingsShowsTheServersNotice() throws Exception {
		// No loginStore here: branch 99999 is saved but no cust row exists for it, and the statics
		// are cleared by hand because login is not called.
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		RuntimeEnvironment.getApplication().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(StaticObj.PREF_NAME + "_JISACD", "99999").commit();
		StaticObj.loginInfo = null;
		StaticObj.mainAct = null;
		// a notice push opens the settings of a process that has not logged in
		Activity settings = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)
				.putExtra("GCM_NOTICE_IDX", "7").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// dialogWith polls up to 5 s for the dialog that has TXT_P_MESSAGE, which passes over the
		// loading dialog.
		TextView notice = StoreHost.dialogWith(R.id.TXT_P_MESSAGE).findViewById(R.id.TXT_P_MESSAGE);
		assertEquals("등록되지 않은 업체입니다. 업체를 다시 선택해 주세요.", notice.getText().toString());
		// The refusal leaves the settings screen open under the notice instead of closing it.
		assertFalse(settings.isFinishing());
	}

	private static int lastBadge() {
		// The scan runs from newest to oldest, so the latest BADGE_COUNT_UPDATE wins; -1 comes
		// back when none was sent or when it has no badge_count, so a test expecting a count
		// fails.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
		return -1;
	}

	@Test
	public void noticesShowNewUntilRead() throws Exception {
		StoreHost.loginStore("10001");
		// two notices a push delivered
		for (int i = 1; i <= 2; i++) {
			ContentValues cv = new ContentValues();
			cv.put("sID", "" + i);
			cv.put("sTitle", "공지 " + i);
			cv.put("sContents", "내용 " + i);
			cv.put("sDate", "2024-05-0" + i);
			cv.put("nRead", 0);
			StaticObj.dbHelper.getWritableDatabase().insert("noticeTbl", null, cv);
		}
		SettingAct settings = (SettingAct) StoreHost.click(StoreHost.home(), R.id.BTN_SETTING);
		// Two unread notices put NEW! on the notice tab's title and send a badge count of 2.
		assertEquals("NEW!", text(settings, R.id.TXT_TITLE_NEW));
		assertEquals(2, lastBadge());

		// TXT_TITLE_03 opens the notice tab, whose list loads after the tab is shown, hence the
		// poll for both groups.
		settings.findViewById(R.id.TXT_TITLE_03).performClick();
		AppHost.run(500);
		ExpandableListView list = ((PullToRefreshExpandableListView) settings.findViewById(R.id.pull_refresh_expandable_list))
				.getRefreshableView();
		assertTrue(AppHost.runUntil(3000, () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 2));
		// The first group is notice 2, the one with the higher sID and the later sDate.
		assertEquals("공지 2", AppHost.texts(list.getExpandableListAdapter().getGroupView(0, false, null, list)).get(0));
		list.expandGroup(0);
		AppHost.run(300);
		// Expanding notice 2 marks it read: the badge drops from 2 to 1, and only sID 1 stays
		// unread.
		assertEquals(1, lastBadge());
		assertEquals(1, Utility.nTblWhereCount("noticeTbl", "nRead=0 AND sID='1'"));
	}

	@Test
	public void pushSettingsSaveTheSwitchesThePushSwitchAllows() throws Exception {
		StoreHost.loginStore("10001");
		MainAct push = (MainAct) StoreHost.click(StoreHost.home(), R.id.BTN_PUSH_SET);
		// The order of clicks matters: the rider switch is changed while push is still on, and the
		// order switch only after push is off.
		push.findViewById(R.id.CHK_RIDER).performClick();
		push.findViewById(R.id.BTN_PUSH).performClick();
		push.findViewById(R.id.TXT_ORD).performClick(); // push is off: no change
		assertFalse(push.findViewById(R.id.CHK_ORD).isEnabled());
		push.findViewById(R.id.BTN_SAVE).performClick();
		assertTrue(AppHost.runUntil(3000, push::isFinishing));
		// The row reads 0 for PUSH_ALARM_YN after BTN_PUSH, 0 for BECHA_PUSH_ALARM_YN after the
		// CHK_RIDER click, and 1 for ORDER_CHANGE_PUSH_ALARM_YN, because the TXT_ORD click came
		// after push was off.
		assertEquals("0|0|1", StoreHost.row("SELECT PUSH_ALARM_YN, BECHA_PUSH_ALARM_YN, ORDER_CHANGE_PUSH_ALARM_YN FROM cust"
				+ " WHERE CUST_NO = '00000101'"));
		assertEquals(0, StaticObj.loginInfo.getnPush());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured: a touch falls on a character
	public void relatedWordTappedInBracketsIsTheWordAlone() throws Exception {
		StaticObj.strRelationWords = "강남역(2호선),역삼역";
		AddressListAdapter adapter = new AddressListAdapter(RuntimeEnvironment.getApplication());
		POIDATA related = new POIDATA();
		// nJibun -2 is how the test marks this item as the related-words row, whose text comes
		// from StaticObj.strRelationWords.
		related.setnJibun(-2);
		adapter.addItem(related);
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		TextView words = row.findViewById(R.id.TXT_VALUE_03);
		words.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		words.layout(0, 0, 2000, words.getMeasuredHeight());
		Layout layout = words.getLayout();
		int at = StaticObj.strRelationWords.indexOf("호");
		float x = words.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
		float y = words.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, so the bolding has to happen on touch-down.
		words.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));

		Spanned shown = (Spanned) words.getText();
		StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
		// Exactly one bold span, covering 2호선 alone: neither the station before the bracket nor
		// the brackets themselves.
		assertEquals(1, bold.length);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals("2호선", shown.subSequence(shown.getSpanStart(bold[0]), shown.getSpanEnd(bold[0])).toString());
	}
}
