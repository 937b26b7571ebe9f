/*
 * Robolectric tests that open the customer settings screen, either on a start with no saved
 * settings or from side menu item 1, act on the MySetFragment widgets, and then read the results
 * back. Results come from the SMDB tables through server(), from the shared preferences, and from
 * the next started activity. setUp resets AppHost, fixes the phone number and inserts a
 * recommender customer before each test. firstRun must run before a test touches screen or my.
 * saveAndFollow clicks save and waits for the next activity, so a test that expects a refusal
 * clicks save itself instead.
 */
package com.lanrolix.cust.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.view.View;

import com.lanrolix.AppHost;
import com.lanrolix.Charge.MileageFragment;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Order.DestAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My settings (cust SettingAct + MySetFragment): the first run's settings screen and side menu item 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MySettingsTest {

	/**
	 * Phone number of the customer row inserted in setUp; typing it into the recommend field
	 * should resolve to customer 00000077.
	 */
	static final String FRIEND = "01099998888";

	Application app;
	SharedPreferences prefs;
	SettingAct screen;
	MySetFragment my;

	@Before
	public void setUp() throws Exception {
		AppHost.standInsUp();
		AppHost.forgetDialogs();
		// The cust queries below select the row by AppHost.PHONE, so this must match the number
		// the app registers under.
		AppHost.device(AppHost.PHONE);
		app = RuntimeEnvironment.getApplication();
		// Same preference file the app writes, so tests can read the _FirstSetting flag and the
		// _CARD_ENC card directly.
		prefs = app.getSharedPreferences(StaticObj.PREF_NAME, 0);
		// another customer of the branch, who can recommend this one
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD) VALUES ('00000077', ?, '10001')", new Object[] {FRIEND});
	}

	/** The first run: after the login the app opens the settings screen. */
	void firstRun() throws Exception {
		// With false the start is routed to SettingAct, as the assertion checks; the first test
		// later passes true to reach the home map instead.
		Intent next = AppHost.returningStart("10001", false);
		assertEquals(SettingAct.class.getName(), next.getComponent().getClassName());
		screen = (SettingAct) AppHost.open(next);
		my = screen.mySetFragment;
		// Lets the fragment's loading run before a test reads or clicks its widgets.
		AppHost.run(500);
	}

	/**
	 * Returns the first column of the first row as text, so numeric columns are compared as
	 * strings, e.g. GEAR_TYPE 1 reads as "1".
	 */
	static String server(String sql) {
		return DatabaseUtils.stringForQuery(SMDB.database(), sql, null);
	}

	Intent saveAndFollow() throws Exception {
		screen.findViewById(R.id.BTN_SAVE).performClick();
		// Polls for up to 5000 ms; peek leaves the intent queued so the next line can take it.
		AppHost.runUntil(5000, () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstSettingsAreSavedAndReadBackOnTheNextStart() throws Exception {
		firstRun();
		my.stickButton.performClick();
		my.taksongCheck.performClick();
		my.smsCheck.performClick();
		my.phone1Edit.setText("010-2222-3333");
		my.recommendEdit.setText(FRIEND);
		// The recommender lookup is asynchronous; waiting for the found layout means the save
		// below has customer 00000077 to store.
		assertTrue(AppHost.runUntil(5000, () -> my.recommendFoundLayout.getVisibility() == View.VISIBLE));

		Intent next = saveAndFollow();
		assertEquals(DestAct.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("ISMENU", false));
		// One concatenated query checks four columns: gear 1 after the stick button, taksong 1 and
		// auto SMS 0 after one click on each checkbox, and the recommender's customer number.
		assertEquals("1|1|0|00000077", server("SELECT GEAR_TYPE || '|' || TAKSONG_FLAG || '|' || AUTO_SMS || '|' || RECOMMEND_CUST_NO"
				+ " FROM cust WHERE CUST_HP = '" + AppHost.PHONE + "'"));
		assertTrue(prefs.getBoolean(StaticObj.PREF_NAME + "_FirstSetting", false));

		// The next start goes to the home map; its side menu opens the settings again.
		AppHost.open(AppHost.returningStart("10001", true));
		// List 0, item 1 of the side menu opens SettingAct again.
		StaticObj.menuListClick(0, 1);
		screen = (SettingAct) AppHost.openNext();
		my = screen.mySetFragment;
		AppHost.run(500);
		assertEquals("1", my.gearType);
		assertEquals(1, my.taksong);
		assertEquals(0, my.smsAuto);
		assertEquals("010-2222-3333", my.phone1Edit.getText().toString());
		// Once a recommender is stored, the recommend line stays hidden.
		assertEquals(View.GONE, my.recommendLine.getVisibility());
	}

	@Test
	public void aMileageLookupThatKeepsFailingGivesWayToTheSave() throws Exception {
		Intent next = AppHost.returningStart("10001", false);
		// the server's mileage lookup fails on every try
		SMDB.database().execSQL("DROP TABLE mileage");
		screen = (SettingAct) AppHost.open(next);
		my = screen.mySetFragment;
		AppHost.run(1500);
		my.stickButton.performClick();
		assertEquals(DestAct.class.getName(), saveAndFollow().getComponent().getClassName());
		assertEquals("1", server("SELECT GEAR_TYPE FROM cust WHERE CUST_HP = '" + AppHost.PHONE + "'"));
	}

	@Test
	public void aWrongSafeSmsNumberIsRefusedAndNothingIsSaved() throws Exception {
		firstRun();
		my.stickButton.performClick();
		// "010-12" is refused on save: a toast appears, GEAR_TYPE stays 0 and the first-setting
		// flag stays unset.
		my.phone2Edit.setText("010-12");
		screen.findViewById(R.id.BTN_SAVE).performClick();
		AppHost.run(500);
		assertEquals("안심문자 번호가 잘못 되었습니다.\n다시 설정해 주세요", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server("SELECT GEAR_TYPE FROM cust WHERE CUST_HP = '" + AppHost.PHONE + "'"));
		assertFalse(prefs.getBoolean(StaticObj.PREF_NAME + "_FirstSetting", false));
	}

	@Test
	public void anUnknownRecommenderIsNotSaved() throws Exception {
		firstRun();
		my.recommendEdit.setText("01055554444");
		// No cust row has this number, so only the not-found layout shows.
		assertTrue(AppHost.runUntil(5000, () -> my.recommendNotFoundLayout.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, my.recommendFoundLayout.getVisibility());
		saveAndFollow();
		// The save still goes through, with an empty recommender column.
		assertEquals("", server("SELECT RECOMMEND_CUST_NO FROM cust WHERE CUST_HP = '" + AppHost.PHONE + "'"));
	}

	/** A card as the card screen stores it: encrypted with the device's key, and registered with the server. */
	void storedCard(String plain) {
		// Pads the text to the next multiple of 16 characters, e.g. a length of 40 gives
		// (40+15)/16*16 = 48.
		String text = Utility.fillZero(plain, 1, (plain.length() + 15) / 16 * 16);
		// The key is sDpNum padded to 16 characters, so the screen can decrypt with the same
		// device value.
		byte[] enc = StaticObj.getEncrypt(Utility.fillZero(StaticObj.sDpNum, 1, 16), text);
		// Flag 0 is Base64.DEFAULT; commit writes synchronously, so the reopened screen finds the
		// card.
		prefs.edit().putString(StaticObj.PREF_NAME + "_CARD_ENC", Base64.encodeToString(enc, 0)).commit();
	}

	@Test
	public void aStoredCardIsOpenedForEditingWithTheDeviceKey() throws Exception {
		firstRun();
		storedCard("4111111111111111|2812|" + app.getPackageName());
		// The card is read when the screen opens, so it is finished and opened again from the
		// menu.
		screen.finish();
		StaticObj.menuListClick(0, 1);
		screen = (SettingAct) AppHost.openNext();
		my = screen.mySetFragment;
		assertEquals("신용카드가 등록되었습니다.", my.cardStatusText.getText().toString());
		my.cardSaveButton.performClick();
		assertEquals(CardInfoAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After decryption the text is split on '|' into the card number and the month.
		assertEquals("4111111111111111", StaticObj.cardInfoTmp.getsCardNo());
		assertEquals("2812", StaticObj.cardInfoTmp.getsCardMonth());
	}

	@Test
	public void deletingTheCardRemovesItFromTheServerAndThePhone() throws Exception {
		firstRun();
		storedCard("4111111111111111|2812|" + app.getPackageName());
		screen.finish();
		StaticObj.menuListClick(0, 1);
		screen = (SettingAct) AppHost.openNext();
		my = screen.mySetFragment;
		AppHost.run(300);
		// The server holds no card for this phone yet: the delete fails and the phone keeps its card.
		my.cardDelText.performClick();
		// Confirms the delete in the popup.
		AppHost.dialog().findViewById(R.id.BTN_POP_OK).performClick();
		assertTrue(AppHost.runUntil(5000, () -> AppHost.screenText(screen).contains("삭제가 실패 하였습니다.")));
		assertFalse(prefs.getString(StaticObj.PREF_NAME + "_CARD_ENC", "").isEmpty());

		// A server row for this phone, branch and card lets the second delete succeed.
		SMDB.database().execSQL("INSERT INTO cust_card VALUES (?, '10001', '4111111111111111', '2812', '')", new Object[] {AppHost.PHONE});
		my.cardDelText.performClick();
		AppHost.dialog().findViewById(R.id.BTN_POP_OK).performClick();
		assertTrue(AppHost.runUntil(5000, () -> AppHost.screenText(screen).contains("삭제 되었습니다.")));
		assertEquals("0", server("SELECT COUNT(*) FROM cust_card"));
		// The expected value is "" while the default is null, so the key stays with an empty value
		// rather than being removed.
		assertEquals("", prefs.getString(StaticObj.PREF_NAME + "_CARD_ENC", null));
		assertEquals("등록된 신용카드가 없습니다.", my.cardStatusText.getText().toString());

		// and while the server can't be reached: not deleted
		storedCard("4111111111111111|2812|" + app.getPackageName());
		// Closes the previous result popup, so AppHost.dialog() returns the new confirmation.
		AppHost.dialog().dismiss();
		// This property makes the SMDB connection fail at socket connect, so the delete request
		// never reaches the tables.
		System.setProperty("smdb.down", "socketConnect");
		my.cardDelText.performClick();
		AppHost.dialog().findViewById(R.id.BTN_POP_OK).performClick();
		assertTrue(AppHost.runUntil(5000, () -> AppHost.screenText(screen).contains("삭제가 실패 하였습니다.")));
		assertFalse(prefs.getString(StaticObj.PREF_NAME + "_CARD_ENC", "").isEmpty());
	}

	@Test
	public void theMileageButtonShowsTheHistoryAndBackReturnsToMyInfo() throws Exception {
		Intent next = AppHost.returningStart("10001", false);
		// One entry of 12000 dated today, which the field shows formatted as "12,000점".
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY, REG_DATE)"
				+ " VALUES (?, '10001', 'S', '운행 적립', 12000, strftime('%Y%m%d', 'now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] {StaticObj.loginInfo.getsCustNo()});
		screen = (SettingAct) AppHost.open(next);
		AppHost.run(500);
		assertEquals("12,000점", screen.mySetFragment.mileageEdit.getText().toString());
		screen.findViewById(R.id.BTN_MILEAGE_SEARCH).performClick();
		AppHost.run(1000);
		assertTrue(AppHost.screenText(screen).contains("운행 적립"));
		// The mileage button replaces the container's fragment with MileageFragment and renames
		// the first tab.
		assertTrue(screen.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MileageFragment);
		assertEquals("마일리지", screen.tab1.getText().toString());
		// Back restores MySetFragment instead of finishing the activity, as the last three
		// assertions check.
		screen.findViewById(R.id.BTN_BACK).performClick();
		AppHost.run(300);
		assertTrue(screen.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MySetFragment);
		assertEquals("내정보", screen.tab1.getText().toString());
		assertFalse(screen.isFinishing());
	}
}
