/*
 * Checks the first-run screens that follow the start: choosing a company by phone digits, by area
 * or by a known phone number, entering a recommender, and agreeing to the terms. Before each test,
 * StaticObj's login, recommender flag and database handles are cleared and the device is read, so
 * each screen starts as the start screen leaves it. Screens are opened directly by intent. Results
 * are read from three places: the next started activity, the preferences under PREF_NAME-prefixed
 * keys, and the rows the server database holds.
 */
package com.lanrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.Setting.RecommendInsAct;
import com.lanrolix.cust.Setting.SettingAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first run's screens after the start: company choice, recommender and consent. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void up() throws Exception {
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(StaticObj.PREF_NAME, 0);
		// Clearing the static state that all screens share keeps one test's login or database from
		// leaking into the next.
		StaticObj.loginInfo = null;
		StaticObj.isReffer = false;
		StaticObj.dbHelper = null;
		StaticObj.db = null;
		AppHost.forgetDialogs();
		StaticObj.getDeviceInfo(app); // as the start (IntroAct) leaves it
	}

	/** Opens a screen as the screen before it starts it. */
	Activity open(Class<? extends Activity> cls) throws Exception {
		// The intent is built on the application context, so it carries FLAG_ACTIVITY_NEW_TASK, as
		// a start from outside an activity needs; the 500 ms run lets the screen's first loads
		// finish.
		Activity a = AppHost.open(new Intent(app, cls).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		AppHost.run(500);
		return a;
	}

	/** The next screen the app asked for, waiting for it. */
	String next(long millis) throws Exception {
		// Waits up to millis for a queued start. getNextStartedActivity then removes it, so each
		// start is read only once, and null means no screen was requested.
		AppHost.runUntil(millis, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static String server(String sql, String... args) {
		// Returns the first column of the first row from the server's database.
		return DatabaseUtils.stringForQuery(SMDB.database(), sql, args);
	}

	/** Taps the entry of a drop-down menu that shows this text. */
	static boolean tap(View v, String text) {
		// Matches the exact text and clicks the TextView's parent, the menu row; it stops at the
		// first match found depth first.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return ((View) v.getParent()).performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** The row of the area list that shows this area. */
	static int areaRow(ListView list, String sido) {
		int pos = 0;
		while (!((POIDATA) list.getAdapter().getItem(pos)).getsSido().equals(sido)) pos++;
		return pos;
	}

	String pref(String key) {
		// Keys are prefixed with PREF_NAME. A missing key becomes the text "null", which the tests
		// compare against for values that were never saved.
		Object v = prefs.getAll().get(StaticObj.PREF_NAME + key);
		return String.valueOf(v);
	}

	// Company choice

	@Test
	public void aCompanyFoundByItsNumberIsSavedAndTheFlowGoesOn() throws Exception {
		CmpChoiceAct a = (CmpChoiceAct) open(CmpChoiceAct.class);
		((EditText) a.findViewById(R.id.EDIT_TEL)).setText("0255");
		AppHost.runUntil(3000, () -> a.telPopup != null);

		// Choosing the found number saves the company and moves on to the recommender screen.
		assertTrue(tap(a.telPopup.getMenuView(), "02-555-0101"));
		assertEquals(RecommendInsAct.class.getName(), next(2000));
		// The company phone is saved as digits only: 02-555-0101 becomes 025550101.
		assertEquals("10001 025550101 00 17 true", pref("_JISACD") + " " + pref("_JISATEL") + " " + pref("_ROUTECD") + " "
				+ pref("_SELECTED_AREA") + " " + pref("_CmpChoice"));
	}

	@Test
	public void anAreaChoiceTakesTheCompanyOfThatArea() throws Exception {
		CmpChoiceAct a = (CmpChoiceAct) open(CmpChoiceAct.class);
		a.findViewById(R.id.TXT_RECOMMEND).performClick();
		ListView list = (ListView) a.recommendPopup.getMenuView().findViewById(R.id.Droppy_List);
		int pos = areaRow(list, "경기 분당");
		// No row view is needed, so null is passed, with the position used as both row and id.
		list.performItemClick(null, pos, pos);

		assertEquals(RecommendInsAct.class.getName(), next(3000));
		assertEquals("10002 02 1007 true", pref("_JISACD") + " " + pref("_ROUTECD") + " " + pref("_SELECTED_AREA") + " " + pref("_CmpChoice"));
	}

	@Test
	public void anAreaWithoutACompanySaysSoOnce() throws Exception {
		CmpChoiceAct a = (CmpChoiceAct) open(CmpChoiceAct.class);
		a.findViewById(R.id.TXT_RECOMMEND).performClick();
		ListView list = (ListView) a.recommendPopup.getMenuView().findViewById(R.id.Droppy_List);
		int pos = areaRow(list, "경기 분당");
		// the server drops the area's company after the list was shown
		SMDB.database().execSQL("DELETE FROM recommend_area WHERE SIDO = '경기 분당'");
		list.performItemClick(null, pos, pos);

		assertTrue(AppHost.runUntil(3000, () -> AppHost.screenText(a).contains("조회한 업체가 없습니다.")));
		// recommendTask is cleared after the empty answer, and no screen is started.
		assertNull(a.recommendTask);
		assertNull(next(500));
	}

	@Test
	public void aKnownPhoneIsOfferedItsCompany() throws Exception {
		// A customer row with this device's phone makes the company screen offer that row's
		// company when it opens.
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD, ROUTE_CD, AREA_CD) VALUES ('00000042', ?, '20001', '01', 17)",
				new Object[] { AppHost.PHONE });
		Activity a = open(CmpChoiceAct.class);
		AppHost.runUntil(3000, () -> AppHost.dialog() != null);
		assertTrue(AppHost.screenText(a), AppHost.screenText(a).contains("한길대리 부평지사에 등록된 번호입니다. 이 업체로 설정하시겠습니까?"));

		// Accepting skips the recommender screen: the flow goes straight to consent and
		// _RECOMMEND_INS is saved as true.
		AppHost.dialog().findViewById(R.id.BTN_POP_OK).performClick();
		assertEquals(ConsentAct.class.getName(), next(2000));
		assertEquals("20001 0325550303 01 17 true true", pref("_JISACD") + " " + pref("_JISATEL") + " " + pref("_ROUTECD") + " "
				+ pref("_SELECTED_AREA") + " " + pref("_CmpChoice") + " " + pref("_RECOMMEND_INS"));
	}

	@Test
	public void theSearchNeedsFourDigitsAndNextNeedsAChoice() throws Exception {
		CmpChoiceAct a = (CmpChoiceAct) open(CmpChoiceAct.class);
		EditText tel = (EditText) a.findViewById(R.id.EDIT_TEL);
		tel.setText("025");
		AppHost.run(1500);
		// Three digits give no popup, even after 1.5 s.
		assertNull("no search under four digits", a.telPopup);

		tel.setText("0999");
		AppHost.runUntil(3000, () -> a.telPopup != null);
		// The not-found entry can be tapped but chooses nothing, so Next shows the error, starts
		// no screen and leaves _CmpChoice unsaved.
		assertTrue(tap(a.telPopup.getMenuView(), "조회하신 업체가 검색되지 않습니다."));

		a.findViewById(R.id.BTN_NEXT).performClick();
		AppHost.run(300);
		assertTrue(AppHost.screenText(a).contains("조회한 업체가 없습니다."));
		assertNull(next(500));
		assertEquals("null", pref("_CmpChoice"));
	}

	// Recommender

	void companyChosen() {
		// Saves the preferences that a company choice leaves, and adds customer 00000042, whose
		// phone number the recommender tests type.
		prefs.edit().putBoolean(StaticObj.PREF_NAME + "_CmpChoice", true).putString(StaticObj.PREF_NAME + "_JISACD", "10001")
				.putString(StaticObj.PREF_NAME + "_JISATEL", "025550101").commit();
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD) VALUES ('00000042', '01099998888', '10001')");
	}

	@Test
	public void aRecommenderFoundIsSavedAndConsentFollows() throws Exception {
		companyChosen();
		Activity a = open(RecommendInsAct.class);
		// The recommender screen logs in when it opens, and its lookup needs that login.
		AppHost.runUntil(3000, () -> StaticObj.loginInfo != null);
		((EditText) a.findViewById(R.id.EDIT_RECOMMEND)).setText("010-9999-8888");
		// SCALE_LINE becomes visible when the typed number is found.
		AppHost.runUntil(3000, () -> a.findViewById(R.id.SCALE_LINE).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.BTN_NEXT2).performClick();
		assertEquals(ConsentAct.class.getName(), next(3000));
		// The save links this device's customer row to the found customer.
		assertEquals("00000042", server("SELECT RECOMMEND_CUST_NO FROM cust WHERE CUST_HP = ?", AppHost.PHONE));
		assertEquals("true", pref("_RECOMMEND_INS"));
	}

	@Test
	public void anUnknownRecommenderIsNotSavedAndARefusalShowsTheServersMessage() throws Exception {
		companyChosen();
		Activity a = open(RecommendInsAct.class);
		AppHost.runUntil(3000, () -> StaticObj.loginInfo != null);
		EditText edit = (EditText) a.findViewById(R.id.EDIT_RECOMMEND);
		edit.setText("010-7777-6666");
		// An unknown number shows SCALE_LINE2 and keeps SCALE_LINE hidden.
		AppHost.runUntil(3000, () -> a.findViewById(R.id.SCALE_LINE2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.SCALE_LINE).getVisibility());

		// A customer who has a recommender already: the lookup finds the number, the save is refused.
		SMDB.database().execSQL("UPDATE cust SET RECOMMEND_CUST_NO = '00000042' WHERE CUST_HP = ?", new Object[] { AppHost.PHONE });
		edit.setText("010-9999-8888");
		AppHost.runUntil(3000, () -> a.findViewById(R.id.SCALE_LINE).getVisibility() == View.VISIBLE);
		// The lookup succeeds, but the server refuses the save; its message is shown and no screen
		// starts.
		a.findViewById(R.id.BTN_NEXT2).performClick();
		AppHost.runUntil(3000, () -> AppHost.dialog() != null);
		assertTrue(AppHost.screenText(a).contains("이미 추천인을 등록하셨습니다."));
		assertNull(next(300));
	}

	@Test
	public void prevGoesBackToTheCompanyChoiceAndClearsIt() throws Exception {
		companyChosen();
		Activity a = open(RecommendInsAct.class);
		AppHost.runUntil(3000, () -> StaticObj.loginInfo != null);

		// Prev starts the company screen, resets both first-run flags, logs out and finishes this
		// screen.
		a.findViewById(R.id.BTN_PREV2).performClick();
		assertEquals(CmpChoiceAct.class.getName(), next(1000));
		assertEquals("false false", pref("_CmpChoice") + " " + pref("_RECOMMEND_INS"));
		assertNull(StaticObj.loginInfo);
		assertTrue(a.isFinishing());
	}

	// Consent

	@Test
	public void theTermsAreShownAndAgreeingSavesTheAgreement() throws Exception {
		Activity a = open(ConsentAct.class);
		// The terms arrive asynchronously, so this waits for their first article.
		AppHost.runUntil(3000, () -> AppHost.screenText(a).contains("제1조(목적)"));
		assertTrue(AppHost.screenText(a).contains("1. 수집 항목: 휴대폰 번호"));

		a.findViewById(R.id.BTN_CONSENT_OK).performClick();
		assertEquals(SettingAct.class.getName(), next(3000));
		// Both terms are stored as 1 in this phone's cust_agree row.
		assertEquals("1 1", server("SELECT TERMS1 || ' ' || TERMS2 FROM cust_agree WHERE DP_NUM = ?", AppHost.PHONE));
		assertEquals("true", pref("_Consent"));
	}

	@Test
	public void anUntickedTermIsRefusedAndCancelAsks() throws Exception {
		Activity a = open(ConsentAct.class);
		// Unticking CHK_CONSENT_02 leaves a required term unagreed.
		a.findViewById(R.id.CHK_CONSENT_02).performClick();
		a.findViewById(R.id.TXT_CONSENT_01).performClick();
		a.findViewById(R.id.TXT_CONSENT_01).performClick();
		a.findViewById(R.id.BTN_CONSENT_OK).performClick();
		AppHost.runUntil(3000, () -> AppHost.dialog() != null);
		assertTrue(AppHost.screenText(a).contains("필수 약관에 모두 동의해 주세요."));
		assertNull(next(300));
		// A refusal writes neither a cust_agree row nor the _Consent preference.
		assertEquals("0", server("SELECT COUNT(*) FROM cust_agree"));
		assertEquals("null", pref("_Consent"));

		// Cancel asks for confirmation; cancelling that dialog closes it and keeps the consent
		// screen open.
		a.findViewById(R.id.BTN_CONSENT_CANCEL).performClick();
		AppHost.run(300);
		assertTrue(AppHost.screenText(a).contains("동의하지 않으시면 이용이 불가합니다."));
		AppHost.dialog().findViewById(R.id.BTN_POP_CANCEL).performClick();
		assertNull(AppHost.dialog());
		assertFalse(a.isFinishing());
	}
}
