/*
 * Exercises the mileage withdrawal flow end to end against the local database. setUp books a
 * 35,000 point reward, opens the charge screen from side menu item 2 and waits until the form's
 * bank menu exists. fillForm() completes the form, requestChecked() submits it and follows the
 * opened WithdrawalAct, and sendCode() asks for the SMS code; the tests then read that code back
 * from the mileage_out row rather than from the screen. Balances are checked by summing mileage
 * rows, so a withdrawal or a refusal shows as a booked row or its absence. choose(), find() and
 * tap() are shared with other screen tests to pick period menu entries and tap list rows as a
 * finger would.
 */
package com.lanrolix.Charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Mileage withdrawal (side menu item 2: CustChargeAct -> WithdrawalFragment -> WithdrawalAct). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WithdrawalTest {

	static final String ACCOUNT = "110-222-333444";

	Activity charge;
	WithdrawalFragment form;

	@Before
	public void setUp() throws Exception {
		AppHost.standInsUp();
		AppHost.forgetDialogs();
		AppHost.device(AppHost.PHONE);
		AppHost.open(AppHost.returningStart("10001", true));
		// The rides' rewards, booked by the dispatch side.
		book(35000);
		StaticObj.menuListClick(0, 2);
		charge = AppHost.openNext();
		form = (WithdrawalFragment) charge.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		// fillForm() and the bank list test use bankMenu directly, so the form must have finished
		// building it; waiting up to 5 s avoids a null menu.
		assertTrue(AppHost.runUntil(5000, () -> form.bankMenu != null));
	}

	static void book(long value) {
		// KIND 'S' rows make up the balance the form reads. A negative value books a deduction,
		// which several tests use to change the balance behind the screen.
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY, REG_DATE)"
				+ " VALUES (?, '10001', 'S', '운행 적립', ?, strftime('%Y%m%d', 'now', 'localtime'), datetime('now', 'localtime'))",
				new Object[] {StaticObj.loginInfo.getsCustNo(), value});
	}

	static String one(String sql) {
		try (Cursor c = SMDB.database().rawQuery(sql, null)) {
			// Returns the first column of the first row as text, or null when the query has no
			// rows; the try block closes the cursor either way.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Picks the bank at that row of the bank list, types the account and steps the amount up. */
	void fillForm(int bankRow, String account, String owner, int plus) throws Exception {
		form.bankTypeText.performClick();
		ListView banks = (ListView) form.bankMenu.getMenuView().findViewById(R.id.Droppy_List);
		// performItemClick needs a row view, so one is built from the adapter for that position
		// rather than taken from the screen.
		banks.performItemClick(banks.getAdapter().getView(bankRow, null, banks), bankRow, 0);
		form.bankNumEdit.requestFocus();
		form.bankNumEdit.setText(account);
		form.bankNameEdit.requestFocus();
		form.bankNameEdit.setText(owner);
		form.withdrawalButton.requestFocus();
		// Each click adds one 10,000 step to the starting 10,000, capped at the balance: plus = 2
		// gives 30,000 of the 35,000.
		for (int i = 0; i < plus; i++) form.plusButton.performClick();
	}

	@Test
	public void withdrawsToTheAccountAfterTheSmsCode() throws Exception {
		// the notice is loaded off the main thread
		assertTrue(AppHost.runUntil(5000, () -> AppHost.screenText(charge).contains("출금 신청은 영업일 기준 3일 안에 입금됩니다.")));
		String opened = AppHost.screenText(charge);
		assertTrue(opened, opened.contains("35,000점") && opened.contains("출금 신청은 영업일 기준 3일 안에 입금됩니다."));
		// With two steps the request is for 30,000. The confirm screen repeats that amount along
		// with the chosen bank, the whole account and the owner.
		WithdrawalAct w = requestChecked(2);
		assertEquals("30,000원", form.payText.getText().toString());
		String shown = AppHost.screenText(w);
		assertTrue(shown, shown.contains("국민은행 : " + ACCOUNT) && shown.contains("예금주 : 홍길동") && shown.contains("30,000"));

		sendCode(w);
		// the code the server texted to the customer
		w.smsAuthEdit.setText(one("SELECT AUTH_CODE FROM mileage_out"));
		w.withdrawButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("확인")));
		assertTrue(AppHost.screenText(w), AppHost.screenText(w).contains("출금 신청이 끝났습니다."));

		// 35,000 minus the 30,000 withdrawn leaves 5,000, and the request row is now in state R
		// with bank code 004 and the full account.
		assertEquals("5000", one("SELECT SUM(MILEAGE_VALUE) FROM mileage"));
		assertEquals("R|004|110-222-333444|홍길동|30000",
				one("SELECT STATE || '|' || BANK_CD || '|' || ACC_NO || '|' || ACC_NM || '|' || AMT FROM mileage_out"));
		// The account is kept only encrypted.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(StaticObj.PREF_NAME, 0);
		assertFalse(prefs.getString(StaticObj.PREF_NAME + "_BANK_ENC", "").isEmpty());
		// No stored preference value contains the account's tail, so the number is not kept in
		// plain text in any form.
		assertFalse(prefs.getAll().toString().contains("333444"));
	}

	/** Fills the form and asks; the server's check opens the withdrawal screen. */
	WithdrawalAct requestChecked(int plus) throws Exception {
		fillForm(1, ACCOUNT, "홍길동", plus);
		form.withdrawalButton.performClick();
		// peek rather than get leaves the started intent for openNext() to consume.
		assertTrue(AppHost.runUntil(10000, () -> shadowOf(charge.getApplication()).peekNextStartedActivity() != null));
		return (WithdrawalAct) AppHost.openNext();
	}

	@Test
	public void aFailedCodeRequestShowsTheServersMessageAndCanBeRetried() throws Exception {
		WithdrawalAct w = requestChecked(0);
		// The server has dropped the checked request meanwhile.
		SMDB.database().execSQL("DELETE FROM mileage_out");
		w.smsSendButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("확인")));
		String shown = AppHost.screenText(w);
		assertTrue(shown, shown.contains("출금 요청 정보가 없습니다. 처음부터 다시 해 주세요.") && !shown.contains("요.다."));
		assertTrue(w.smsSendButton.isEnabled());
	}

	/** Asks the SMS code: the server texts it, and the screen's notice of it is closed. */
	static void sendCode(WithdrawalAct w) throws Exception {
		w.smsSendButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("인증번호를 문자로 보냈습니다.")));
		AppHost.dialog().dismiss();
	}

	@Test
	public void aWrongCodeIsRefusedAndNothingIsBooked() throws Exception {
		WithdrawalAct w = requestChecked(0);
		sendCode(w);
		String code = one("SELECT AUTH_CODE FROM mileage_out");
		// the code reaches the customer by SMS alone; the server checks it
		for (java.lang.reflect.Field f : WithdrawalAct.class.getDeclaredFields()) {
			f.setAccessible(true);
			assertFalse(f.getName(), code.equals(String.valueOf(f.get(w))));
		}
		w.smsAuthEdit.setText(code + "9");
		w.withdrawButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("SMS 인증번호가 맞지 않습니다.")));
		// A refused code books nothing: the sum stays 35,000 and the request stays in state A,
		// which still accepts the correct code afterwards.
		assertEquals("35000", one("SELECT SUM(MILEAGE_VALUE) FROM mileage"));
		assertEquals("A", one("SELECT STATE FROM mileage_out"));
		// a mistyped code may be typed again
		AppHost.dialog().dismiss();
		w.smsAuthEdit.setText(code);
		w.withdrawButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("출금 신청이 끝났습니다.")));
	}

	@Test
	public void aWithdrawalTheServerRefusesCanAskANewCodeAndBeRetried() throws Exception {
		WithdrawalAct w = requestChecked(0);
		sendCode(w);
		// the balance drops below the amount after the code was sent
		book(-30000);
		w.smsAuthEdit.setText(one("SELECT AUTH_CODE FROM mileage_out"));
		w.withdrawButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("마일리지 잔액이 부족합니다.")));
		AppHost.dialog().dismiss();
		book(30000);
		assertTrue(w.smsSendButton.isEnabled());
		sendCode(w);
		// The second code request adds a new row, so the latest row by SEQ holds the code that is
		// now valid.
		w.smsAuthEdit.setText(one("SELECT AUTH_CODE FROM mileage_out ORDER BY SEQ DESC"));
		w.withdrawButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(w).contains("출금 신청이 끝났습니다.")));
		// 35,000 − 30,000 + 30,000 − 10,000 = 25,000 after the retried withdrawal.
		assertEquals("25000", one("SELECT SUM(MILEAGE_VALUE) FROM mileage"));
	}

	@Test
	public void anAmountAboveTheBalanceIsRefusedByTheServer() throws Exception {
		fillForm(1, ACCOUNT, "홍길동", 2);
		// the balance drops after the screen loaded it
		book(-20000);
		form.withdrawalButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> AppHost.screenText(charge).contains("확인")));
		String shown = AppHost.screenText(charge);
		assertTrue(shown, shown.contains("출금실패") && shown.contains("출금할 금액이 마일리지 잔액(15000점)보다 많습니다."));
		assertNull(shadowOf(charge.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theBankListShowsItsRows() throws Exception {
		form.bankTypeText.performClick();
		AppHost.run(300);
		ListView banks = (ListView) form.bankMenu.getMenuView().findViewById(R.id.Droppy_List);
		// More than one child row means the dropdown lays out several banks, not only the first.
		assertTrue(banks.getChildCount() + " rows show", banks.getChildCount() > 1);
	}

	@Test
	public void theAmountStepsByTheUnitWithinZeroAndTheBalance() throws Exception {
		// The amount starts at 10,000. Two minus clicks stop at 0 rather than going negative, and
		// five plus clicks reach 10,000, 20,000 and 30,000, then cap at the 35,000 balance.
		assertEquals("10,000원", form.payText.getText().toString());
		form.minusButton.performClick();
		form.minusButton.performClick();
		assertEquals("0원", form.payText.getText().toString());
		for (int i = 0; i < 5; i++) form.plusButton.performClick();
		assertEquals("35,000원", form.payText.getText().toString());
	}

	@Test
	public void theFormAsksForBankAccountAndOwner() throws Exception {
		form.withdrawalButton.performClick();
		// The checks come in the order bank, account, owner, each reported by a toast, and none of
		// them lets a withdrawal screen start.
		assertEquals("입금 받을 은행을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
		fillForm(1, "", "", 0);
		form.withdrawalButton.performClick();
		assertEquals("입금 받을 계좌번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		fillForm(1, ACCOUNT, "", 0);
		form.withdrawalButton.performClick();
		assertEquals("예금주를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(charge.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theSavedAccountComesBackMaskedAndIsSentWhole() throws Exception {
		fillForm(1, ACCOUNT, "홍길동", 0);
		charge.finish();
		StaticObj.menuListClick(0, 2);
		charge = AppHost.openNext();
		form = (WithdrawalFragment) charge.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		AppHost.run(500);
		assertEquals("국민은행", form.bankTypeText.getText().toString());
		// Reopened, the account shows all but its last four characters and the owner all but the
		// last letter. The confirm screen still shows both in full, so the full values are kept
		// apart from what the fields display.
		assertEquals("110-222-33****", form.bankNumEdit.getText().toString());
		assertEquals("홍길*", form.bankNameEdit.getText().toString());
		form.withdrawalButton.performClick();
		assertTrue(AppHost.runUntil(10000, () -> shadowOf(charge.getApplication()).peekNextStartedActivity() != null));
		String shown = AppHost.screenText(AppHost.openNext());
		assertTrue(shown, shown.contains("국민은행 : " + ACCOUNT) && shown.contains("예금주 : 홍길동"));
	}

	/** Picks an entry of the period menu that the button drops down. */
	public static void choose(View button, String entry) throws Exception {
		button.performClick();
		// The menu is searched from the button's root view, so entries are found wherever the
		// dropdown placed them in that hierarchy.
		View item = find(button.getRootView(), entry);
		assertTrue(entry, item != null);
		item.performClick();
		AppHost.run(300);
	}

	static View find(View v, String text) {
		// Depth-first over the tree: returns the first menu item view whose texts include the
		// entry, or null when none does.
		if (v instanceof com.shehabic.droppy.views.DroppyMenuItemView && AppHost.texts(v).contains(text)) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** A finger's tap on a row of the list. */
	public static void tap(ListView list, int row) throws Exception {
		// Adapter positions become child indexes by subtracting the first visible position. A row
		// scrolled out of view has no child, and getChildAt gives null.
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the row centre, 50 ms apart, go through the list's own touch
		// handling as a finger would, rather than through performItemClick.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppHost.run(300);
	}

	static void booked(int daysAgo, long amount, String bank, String account) {
		// Withdrawal history rows, already in state R with a 500 fee, dated the given number of
		// days back.
		SMDB.database().execSQL("INSERT INTO mileage_out (CUST_NO, JISA_CD, AMT, ACC_FEE, BANK_NM, ACC_NO, ACC_NM, STATE, ACC_DATE)"
				+ " VALUES (?, '10001', ?, 500, ?, ?, '홍길동', 'R', datetime('now', 'localtime', ?))",
				new Object[] {StaticObj.loginInfo.getsCustNo(), amount, bank, account, "-" + daysAgo + " days"});
	}

	@Test
	public void theWithdrawalHistoryListsTheChosenPeriodAndARowsDetail() throws Exception {
		booked(10, 20000, "신한은행", "555-66-7777");
		booked(0, 30000, "국민은행", ACCOUNT);
		charge.findViewById(R.id.TXT_TITLE_02).performClick();
		AppHost.run(1000);
		WithdrawalListFragment list = (WithdrawalListFragment) charge.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		// The default period shows only today's row. Two weeks adds the row from ten days ago, and
		// row 1 being that older row means the list is newest first.
		assertEquals(1, list.listView.getCount());
		choose(list.optButton, "최근 2주");
		AppHost.run(1000);
		assertEquals(2, list.listView.getCount());
		tap(list.listView, 1);
		String detail = AppHost.texts(list.detailLayout).toString();
		assertTrue(detail, detail.contains("계좌 : 신한은행 555-66-7777") && detail.contains("금액 : ￦ 20,000"));

		// a search the server can't answer says so
		System.setProperty("smdb.down", "socketConnect");
		choose(list.optButton, "오늘");
		assertTrue(AppHost.runUntil(5000, () -> AppHost.screenText(charge).contains("다시 시도해 주세요.")));
	}

	@Test
	public void theMileageHistoryListsTheChosenPeriodWithTheBalance() throws Exception {
		// Moves the 35,000 reward from setUp to twenty days ago, so only the new −5,000 row falls
		// on today.
		SMDB.database().execSQL("UPDATE mileage SET OPER_DAY = strftime('%Y%m%d', 'now', 'localtime', '-20 days'),"
				+ " REG_DATE = datetime('now', 'localtime', '-20 days')");
		book(-5000);
		charge.findViewById(R.id.TXT_TITLE_03).performClick();
		AppHost.run(1000);
		MileageFragment list = (MileageFragment) charge.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		choose(list.optButton, "오늘");
		AppHost.run(1000);
		assertEquals(1, list.listView.getCount());
		choose(list.optButton, "최근 1달");
		AppHost.run(1000);
		String shown = AppHost.screenText(charge);
		assertEquals(2, list.listView.getCount());
		// Each row shows the running balance after it: the older reward leaves 35,000, and today's
		// deduction leaves 30,000.
		assertTrue(shown, shown.contains("￦ -5,000 | 잔액 : 30,000") && shown.contains("￦ 35,000 | 잔액 : 35,000"));
	}
}
