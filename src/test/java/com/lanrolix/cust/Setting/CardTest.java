package com.lanrolix.cust.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;
import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CustRun;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.TopMenuView;
import com.lanrolix.cust.Order.OrdAddAct;
import com.lanrolix.cust.Order.OrdAllocAct;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card (CardInfoAct) and its lock (CardPassAct, CardPatternAct). */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	static final String P = "idriver.cust.preference";
	/** Two digits of a year that has not ended. */
	static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 2);

	@Before
	public void up() throws Exception {
		CustRun.returningCustomer();
	}

	@After
	public void down() {
		CustRun.closeAll();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The card screen as the settings open it from the home map's side menu (내정보). */
	static CardInfoAct cardScreen(MainMapAct home) throws Exception {
		home.findViewById(R.id.MENU_LIST).performClick();
		TopMenuView menu = (TopMenuView) home.findViewById(R.id.topMenuView);
		for (int i = 0; i < StaticObj.arrMenu.size(); i++) {
			if (StaticObj.arrMenu.get(i).getnIdx() == 1) menu.getChildAt(i).findViewById(R.id.baseRow).performClick();
		}
		SettingAct settings = CustRun.next(SettingAct.class);
		CustRun.run(300);
		settings.mySetFragment.getView().findViewById(R.id.BTN_CARD_SAVE).performClick();
		CustRun.run(100);
		return CustRun.next(CardInfoAct.class);
	}

	/** Types a card 1234-5678-9012-3456, month 12 of a coming year. */
	static void typeCard(CardInfoAct card) {
		type(card, R.id.EDIT_CARD_NO_1, "1234");
		type(card, R.id.EDIT_CARD_NO_2, "5678");
		type(card, R.id.EDIT_CARD_NO_3, "9012");
		type(card, R.id.EDIT_CARD_NO_4, "3456");
		type(card, R.id.EDIT_CARD_MONTH, "12");
		type(card, R.id.EDIT_CARD_YEAR, YEAR);
	}

	/** What the phone keeps of the card, decrypted with the key of its lock (zero-padded to whole blocks). */
	static String kept(String key) {
		String enc = RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getString(P + "_CARD_ENC", "");
		return StaticObj.getDecrypt(key, android.util.Base64.decode(enc, 0));
	}

	/** The order form from the home map, paid by card and saved: returns whether the status screen opened. */
	static OrdAddAct cardOrder(MainMapAct home) throws Exception {
		home.findViewById(R.id.BTN_ORD_ADD).performClick();
		OrdAddAct form = CustRun.next(OrdAddAct.class);
		CustRun.run(500);
		form.findViewById(R.id.BTN_CARD).performClick();
		form.findViewById(R.id.BTN_ORD_ADD).performClick();
		return form;
	}

	static boolean statusOpens() throws Exception {
		for (int i = 0; i < 30; i++) {
			CustRun.run(200);
			String next = CustRun.peekNext();
			if (next != null) return next.endsWith("OrdAllocAct") && CustRun.next(OrdAllocAct.class) != null;
		}
		return false;
	}

	/** Taps the digits on the password pad. */
	static void pass(CardPassAct pad, String digits) {
		int[] keys = { R.id.TXT_NUM0, R.id.TXT_NUM1, R.id.TXT_NUM2, R.id.TXT_NUM3, R.id.TXT_NUM4, R.id.TXT_NUM5, R.id.TXT_NUM6,
				R.id.TXT_NUM7, R.id.TXT_NUM8, R.id.TXT_NUM9 };
		for (char c : digits.toCharArray()) pad.findViewById(keys[c - '0']).performClick();
	}

	/** A finger draws through the dots (0..8, row by row) of the pattern view. */
	static void draw(CardPatternAct screen, int... dots) {
		View v = screen.findViewById(R.id.patternView);
		float cw = v.getWidth() / 3f, ch = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, (dots[i] % 3 + 0.5f) * cw, (dots[i] / 3 + 0.5f) * ch, 0));
		}
	}

	/** Picks the lock kind in the card screen's menu (비밀번호, 패턴, 미사용). */
	static void lockKind(CardInfoAct card, String kind) {
		card.findViewById(R.id.TXT_LOCK_TYPE).performClick();
		ListView list = (ListView) card.lockMenuPopup.getMenuView().findViewById(R.id.Droppy_List);
		for (int i = 0; i < card.bankList.size(); i++) {
			if (card.bankList.get(i).getsName().equals(kind)) list.performItemClick(null, i, 0);
		}
	}

	// ---------------------------------------------------------------- the card

	/** A card registered from the settings is kept encrypted on the phone, sent to the server, and pays an order. */
	@Test
	public void cardIsRegisteredAndPaysAnOrder() throws Exception {
		MainMapAct home = CustRun.home();
		CardInfoAct card = cardScreen(home);
		typeCard(card);
		type(card, R.id.EDIT_CARD_EMAIL, "kim@example.com");
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertTrue(CustRun.runUntil(5000, () -> card.isFinishing()));
		assertEquals("저장 되었습니다.", CustRun.toast());
		assertTrue(kept(Utility.fillZero(AppHost.PHONE, 1, 16)).startsWith("12345678|12|" + card.getPackageName()));
		assertEquals("90123456", CustRun.server("SELECT CARD_NO FROM cust_card WHERE DP_NUM = ?", AppHost.PHONE));
		// back on the home map: the settings screen is left
		CustRun.top().finish();
		CustRun.settle();

		cardOrder(home);
		assertTrue(statusOpens());
		assertEquals("1|12345678|12|kim@example.com|00", CustRun.server("SELECT CARD_YN || '|' || CARD_NO || '|' || CARD_MONTH"
				+ " || '|' || EMAIL || '|' || CV_STATE FROM ord"));
	}

	/** The card entry's checks: a short number, a past month, a month out of range, a bad e-mail. */
	@Test
	public void cardEntryChecks() throws Exception {
		CardInfoAct card = cardScreen(CustRun.home());
		typeCard(card);
		type(card, R.id.EDIT_CARD_NO_4, "3");
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertEquals("카드번호를 입력해 주세요.", CustRun.toast());
		typeCard(card);
		type(card, R.id.EDIT_CARD_YEAR, String.format("%02d", Calendar.getInstance().get(Calendar.YEAR) % 100 - 1));
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertEquals("이미 지난 유효기간입니다.", CustRun.toast());
		typeCard(card);
		type(card, R.id.EDIT_CARD_MONTH, "13");
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertEquals("유효기간 [월]이 잘못 입력 되었습니다.", CustRun.toast());
		typeCard(card);
		type(card, R.id.EDIT_CARD_EMAIL, "kim@");
		card.findViewById(R.id.BTN_SAVE).performClick();
		CustRun.run(100);
		assertTrue(CustRun.notice().contains("이메일 주소가 잘못 입력 되었습니다."));
		assertFalse(card.isFinishing());
		assertEquals("0", CustRun.server("SELECT COUNT(*) FROM cust_card"));
	}

	/** A registered card is shown masked after unlocking, its e-mail edited, and deleted (the server's refusal shown). */
	@Test
	public void registeredCardIsEditedAndDeleted() throws Exception {
		CustRun.cardOnPhone("12345678", "12", null);
		SMDB.database().execSQL("INSERT INTO cust_card VALUES (?, ?, '90123456', ?, datetime('now'))",
				new Object[] { AppHost.PHONE, CustRun.BRANCH, YEAR });
		MainMapAct home = CustRun.home();
		CardInfoAct card = cardScreen(home);
		assertEquals("1234|5678|****|****", text(card, R.id.EDIT_CARD_NO_1) + "|" + text(card, R.id.EDIT_CARD_NO_2) + "|"
				+ text(card, R.id.EDIT_CARD_NO_3) + "|" + text(card, R.id.EDIT_CARD_NO_4));
		type(card, R.id.EDIT_CARD_EMAIL, "lee@example.com");
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertTrue(CustRun.runUntil(3000, () -> card.isFinishing()));
		assertEquals("lee@example.com", RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getString(P + "_CARD_EMAIL", ""));
		CustRun.settle();

		SettingAct settings = (SettingAct) CustRun.top();
		settings.mySetFragment.getView().findViewById(R.id.BTN_CARD_SAVE).performClick();
		CardInfoAct again = CustRun.next(CardInfoAct.class);
		again.findViewById(R.id.TXT_CARD_DEL).performClick();
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("삭제 되었습니다.")));
		assertEquals("0", CustRun.server("SELECT COUNT(*) FROM cust_card"));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getString(P + "_CARD_ENC", "x"));

		// deleted again while the server holds no card: its reason is shown
		CustRun.cardOnPhone("12345678", "12", null);
		StaticObj.mySetLoad();
		again.findViewById(R.id.TXT_CARD_DEL).performClick();
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("등록된 카드가 없습니다.")));

		// and while the server can't be reached: not deleted
		System.setProperty("smdb.down", "socketConnect");
		again.findViewById(R.id.TXT_CARD_DEL).performClick();
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("삭제 실패 하였습니다.")));
		assertFalse("the card stays on the phone", RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getString(P + "_CARD_ENC", "").isEmpty());
	}

	// ---------------------------------------------------------------- the card's lock

	/**
	 * A password set on a new card locks it; a card order asks for it (after the settings screen was left) and is
	 * saved with the card once the right password is given.
	 */
	@Test
	public void passwordLockedCardPaysAnOrder() throws Exception {
		MainMapAct home = CustRun.home();
		CardInfoAct card = cardScreen(home);
		typeCard(card);
		lockKind(card, "비밀번호");
		CardPassAct setup = CustRun.next(CardPassAct.class);
		pass(setup, "2580");
		assertEquals("확인을 위해 다시 입력해 주세요", text(setup, R.id.TXT_PASS_INFO));
		pass(setup, "2580");
		assertTrue(setup.isFinishing());
		CustRun.settle();
		assertEquals("비밀번호", text(card, R.id.TXT_LOCK_TYPE));
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertTrue(CustRun.runUntil(5000, () -> card.isFinishing()));
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getInt(P + "_CARD_LOCK_TYPE", 0));
		assertTrue(kept("2580" + Utility.fillZero(AppHost.PHONE, 1, 12)).startsWith("12345678|12|" + card.getPackageName()));
		CustRun.settle();
		CustRun.top().finish();
		CustRun.settle();

		OrdAddAct form = cardOrder(home);
		CardPassAct ask = CustRun.next(CardPassAct.class);
		pass(ask, "1111");
		assertEquals("비밀번호가 일치하지 않습니다.", CustRun.toast());
		assertFalse(ask.isFinishing());
		pass(ask, "2580");
		assertTrue(ask.isFinishing());
		CustRun.settle();
		assertTrue(statusOpens());
		assertTrue(form.isFinishing());
		assertEquals("1|12345678", CustRun.server("SELECT CARD_YN || '|' || CARD_NO FROM ord"));
	}

	/**
	 * A pattern-locked card: a failed payment of a waiting order is retried once the pattern is drawn; changing
	 * the card from there keeps the pattern lock.
	 */
	@Test
	public void patternLockedCardRetriesAFailedPayment() throws Exception {
		MainMapAct home = CustRun.home();
		CardInfoAct card = cardScreen(home);
		typeCard(card);
		lockKind(card, "패턴");
		CardPatternAct setup = CustRun.next(CardPatternAct.class);
		CustRun.run(100);
		draw(setup, 0, 4, 8, 5);
		draw(setup, 0, 4, 8, 5);
		assertTrue(setup.isFinishing());
		CustRun.settle();
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertTrue(CustRun.runUntil(5000, () -> card.isFinishing()));
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getInt(P + "_CARD_LOCK_TYPE", 0));
		CustRun.closeAll();

		// a card order waits with a failed payment
		CustRun.orderOnServer("00001", "1", "05");
		StaticObj.loginInfo = null;
		StaticObj.cardInfoTmp = null;
		CustRun.launch(OrdAllocAct.class);
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("실패사유:결제 실패")));
		CustRun.clickInNotice(R.id.BTN_POP_RETRY);
		CardPatternAct ask = CustRun.next(CardPatternAct.class);
		CustRun.run(100);
		draw(ask, 0, 4, 8, 5);
		assertTrue(ask.isFinishing());
		CustRun.settle();
		assertTrue(CustRun.runUntil(5000, () -> "00".equals(CustRun.server("SELECT CV_STATE FROM ord"))));
		assertEquals("12345678", CustRun.server("SELECT CARD_NO FROM ord"));
		// waiting for the card company, the failure is gone
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().equals("고객님! 카드 결제중 입니다. 잠시만 기다려 주세요.")));

		// the card company refuses again; this time the card is changed
		SMDB.database().execSQL("UPDATE ord SET CV_STATE = '05'");
		assertTrue(CustRun.runUntil(6000, () -> CustRun.notice().contains("실패사유:결제 실패")));
		StaticObj.cardInfoTmp = null;
		CustRun.clickInNotice(R.id.BTN_POP_MODIFY);
		CardPatternAct unlock = CustRun.next(CardPatternAct.class);
		CustRun.run(100);
		draw(unlock, 0, 4, 8, 5);
		CustRun.settle();
		CardInfoAct change = CustRun.next(CardInfoAct.class);
		assertEquals("패턴", text(change, R.id.TXT_LOCK_TYPE));
		change.findViewById(R.id.BTN_SAVE).performClick();
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getInt(P + "_CARD_LOCK_TYPE", 0));
	}

	/** The lock kind is switched from password to pattern, then removed; each asks for the lock it replaces. */
	@Test
	public void lockKindIsSwitchedAndRemoved() throws Exception {
		CardInfoAct card = cardScreen(CustRun.home());
		typeCard(card);
		lockKind(card, "비밀번호");
		CardPassAct setup = CustRun.next(CardPassAct.class);
		pass(setup, "2580");
		pass(setup, "2580");
		CustRun.settle();

		lockKind(card, "패턴");
		CardPassAct verify = CustRun.next(CardPassAct.class);
		assertEquals("비밀번호 확인", text(verify, R.id.TXT_TITLE));
		pass(verify, "2580");
		CustRun.settle();
		CardPatternAct pattern = CustRun.next(CardPatternAct.class);
		CustRun.run(100);
		draw(pattern, 2, 4, 6);
		draw(pattern, 2, 4, 6);
		CustRun.settle();
		assertEquals("패턴", text(card, R.id.TXT_LOCK_TYPE));

		lockKind(card, "미사용");
		CardPatternAct remove = CustRun.next(CardPatternAct.class);
		CustRun.run(100);
		draw(remove, 2, 4, 6);
		CustRun.settle();
		assertEquals("미사용", text(card, R.id.TXT_LOCK_TYPE));
		card.findViewById(R.id.BTN_SAVE).performClick();
		assertTrue(CustRun.runUntil(5000, () -> card.isFinishing()));
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences(P, 0).getInt(P + "_CARD_LOCK_TYPE", 9));
		assertTrue(kept(Utility.fillZero(AppHost.PHONE, 1, 16)).startsWith("12345678|12|" + card.getPackageName()));
	}

	/** The lock screen switches between password and pattern only through a check of the lock in use. */
	@Test
	public void lockScreenChecksTheLockInUseBeforeSwitching() throws Exception {
		CustRun.home();
		Intent check = switchOnLockScreen(StaticObj.CARD_LOCK_PATTERN, "비밀번호");
		assertEquals(CardPatternAct.class.getName(), check.getComponent().getClassName());
		assertEquals(2, check.getIntExtra("nConfirmType", -1));
		check = switchOnLockScreen(StaticObj.CARD_LOCK_PASS, "패턴");
		assertEquals(CardPassAct.class.getName(), check.getComponent().getClassName());
		assertEquals(2, check.getIntExtra("nConfirmType", -1));
	}

	/** Picks a lock kind on the lock screen while the given kind is in use; returns the screen it asks for. */
	static Intent switchOnLockScreen(int inUse, String kind) throws Exception {
		StaticObj.CARD_LOCK_TYPE = inUse;
		CardLockAct lock = (CardLockAct) CustRun.open(new Intent(RuntimeEnvironment.getApplication(), CardLockAct.class));
		lock.findViewById(R.id.TXT_LOCK_TYPE).performClick();
		ListView list = (ListView) lock.lockTypeMenu.getMenuView().findViewById(R.id.Droppy_List);
		for (int i = 0; i < lock.bankList.size(); i++) {
			if (lock.bankList.get(i).getsName().equals(kind)) list.performItemClick(null, i, 0);
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
