package com.lanrolix.cust.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.cust.CustRun;
import com.lanrolix.cust.MainMapAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Waiting for a driver, the allocated driver, and several live orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusTest {

	@Before
	public void up() throws Exception {
		CustRun.returningCustomer();
	}

	@After
	public void down() {
		CustRun.closeAll();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String order(String column, String ordNo) {
		return CustRun.server("SELECT " + column + " FROM ord WHERE ORD_NO = ?", ordNo);
	}

	/** The host's part: the order gets a driver at the given place (TM). */
	static void allocate(String ordNo, long drivX, long drivY) {
		SMDB.database().execSQL("UPDATE ord SET ORD_SENDST = '02', DRIV_NM = '김기사', DRIV_HP = '01098765432', SEX_TYPE = 1,"
				+ " BO_NAME = '한길보험', BO_INSURANCE = '대리운전자보험', DRIV_START_TM_X_POS = ?, DRIV_START_TM_Y_POS = ? WHERE ORD_NO = ?",
				new Object[] { drivX, drivY, ordNo });
	}

	/** The launcher's start with a waiting order: the status screen, once its ready page shows. */
	static OrdAllocAct waiting() throws Exception {
		final OrdAllocAct status = CustRun.launch(OrdAllocAct.class);
		assertTrue(CustRun.runUntil(5000, () -> status.fragReday.getView() != null
				&& text(status.fragReday.getView(), R.id.TXT_ORD_PAY).length() > 0));
		return status;
	}

	// ---------------------------------------------------------------- waiting for a driver

	/** The waiting order: a tip added, the cash fare raised, then the order cancelled back to the home map. */
	@Test
	public void waitingOrderTakesATipAFareAndIsCancelled() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		OrdAllocAct status = waiting();
		View ready = status.fragReday.getView();
		assertEquals("중구 태평로1가\n{서울시청}", text(ready, R.id.TXT_ORD_START));
		assertEquals("강남구 역삼동\n{강남역}", text(ready, R.id.TXT_ORD_DEST));
		assertEquals("15,000원", text(ready, R.id.TXT_ORD_PAY));

		ready.findViewById(R.id.BTN_TIP_PLUS).performClick();
		assertTrue(CustRun.runUntil(5000, () -> "1000".equals(order("TIP_PAY", "00001"))));
		assertEquals("￦1,000", text(ready, R.id.TXT_TIP));

		ready.findViewById(R.id.TXT_ORD_PAY).performClick();
		CustRun.clickInNotice(R.id.POP_BTN_CASH_PLUS);
		CustRun.run(100);
		CustRun.clickInNotice(R.id.BTN_OK);
		assertTrue(CustRun.runUntil(5000, () -> "16000".equals(order("ORD_PAY", "00001"))));
		assertTrue(CustRun.runUntil(3000, () -> "16,000원".equals(text(ready, R.id.TXT_ORD_PAY))));

		ready.findViewById(R.id.BTN_ORD_CANCEL).performClick();
		assertTrue(CustRun.notice().contains("취소 하시겠습니까?"));
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		assertTrue(CustRun.runUntil(5000, () -> "04".equals(order("ORD_SENDST", "00001"))));
		assertTrue(CustRun.runUntil(3000, () -> status.isFinishing()));
		assertNotNull(CustRun.next(MainMapAct.class));
	}

	/** A fare typed below the branch's minimum is raised to it; a tip the server refuses says why. */
	@Test
	public void fareMinimumAndRefusedTip() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		OrdAllocAct status = waiting();
		View ready = status.fragReday.getView();
		ready.findViewById(R.id.TXT_ORD_PAY).performClick();
		EditText pay = (EditText) CustRun.noticeView(R.id.POP_EDIT_PAY);
		pay.requestFocus();
		pay.setText("8500");
		CustRun.clickInNotice(R.id.BTN_OK);
		// the branch's minimum is 10,000
		assertTrue(CustRun.runUntil(5000, () -> "10000".equals(order("ORD_PAY", "00001"))));

		// a driver takes the order just before the tip goes out
		allocate("00001", 197000, 452500);
		ready.findViewById(R.id.BTN_TIP_PLUS).performClick();
		assertTrue(CustRun.runUntil(3000, () -> CustRun.notice().contains("배차가 끝나 팁을 바꿀 수 없습니다.")));
		assertEquals("0", order("TIP_PAY", "00001"));
	}

	/** A card order whose payment failed shows why; a retry with the registered card is sent and approved. */
	@Test
	public void failedCardPaymentIsRetried() throws Exception {
		CustRun.orderOnServer("00001", "1", "05");
		CustRun.cardOnPhone("12345678", "12", null);
		waiting();
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("실패사유:결제 실패")));
		CustRun.clickInNotice(R.id.BTN_POP_RETRY);
		assertTrue(CustRun.runUntil(5000, () -> "00".equals(order("CV_STATE", "00001"))));
		assertEquals("12345678", order("CARD_NO", "00001"));
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("카드 결제중 입니다.")));
		// the card company approves
		SMDB.database().execSQL("UPDATE ord SET CV_STATE = '04'");
		assertTrue(CustRun.runUntil(6000, () -> CustRun.notice().contains("카드승인이 완료 되었습니다.")));
	}

	// ---------------------------------------------------------------- the allocated driver

	/**
	 * The server moves the order to "02": the driver's page replaces the waiting one, with the driver and the
	 * arrival time from the route length (seconds at the map services' speed).
	 */
	@Test
	public void allocatedDriverIsShownWithArrivalTime() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		final OrdAllocAct status = waiting();
		// the driver is at Seoul station
		allocate("00001", 197140, 450520);
		assertTrue(CustRun.runUntil(6000, () -> status.FRAGEMENT_CURRENT == status.FRAGEMENT_COMPLETE));
		CustRun.run(300);
		assertFalse(status.fragReday.isAdded());
		assertEquals(null, status.fragReday.statusTimer);
		final View page = status.completeFragment.getView();
		assertEquals("김기사 기사님이 배차되어 이동중입니다.", text(page, R.id.TXT_DRIV_NAME));
		assertEquals("보험정보 : 한길보험 대리운전자보험", text(page, R.id.TXT_DRIV_BO));
		assertTrue(CustRun.runUntil(5000, () -> text(page, R.id.TXT_ORD_STATUS_INFO).startsWith("도착 예정시간은")));
		long now = System.currentTimeMillis();
		double[] driver = com.lanrolix.Util.Utility.TMToLL(197140, 450520), start = com.lanrolix.Util.Utility.TMToLL(197792, 451868);
		double seconds = OrderFormTest.km(driver[0], driver[1], start[0], start[1]) * 1000 / (30 / 3.6);
		long expected = now + (long) (seconds * 1000);
		long shown = RuntimeEnvironment.getApplication().getSharedPreferences("idriver.cust.preference", 0)
				.getLong("idriver.cust.preference_TMAP_ORD_TIME", 0);
		assertEquals(expected, shown, 10000);
	}

	/** The app started while the order already has its driver opens the driver's page at once. */
	@Test
	public void startWithAnAllocatedOrderShowsTheDriver() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		allocate("00001", 197140, 450520);
		final OrdAllocAct status = CustRun.launch(OrdAllocAct.class);
		assertTrue(CustRun.runUntil(5000, () -> status.completeFragment != null && status.completeFragment.getView() != null));
		assertFalse(status.fragReday.isAdded());
		assertEquals("김기사 기사님이 배차되어 이동중입니다.", text(status.completeFragment.getView(), R.id.TXT_DRIV_NAME));
	}

	/** Each new driver position extends the track, also one that differs in one coordinate only. */
	@Test
	public void driverTrackGrowsWithEachNewPosition() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		final OrdAllocAct status = waiting();
		// on the TM grid's central meridian (x 200000): moving north keeps the longitude exactly
		allocate("00001", 200000, 450520);
		assertTrue(CustRun.runUntil(6000, () -> status.completeFragment != null && status.completeFragment.routePoints.size() == 1));
		SMDB.database().execSQL("UPDATE ord SET DRIV_START_TM_Y_POS = 450900");
		assertTrue(CustRun.runUntil(5000, () -> status.completeFragment.routePoints.size() == 2));
		assertEquals(status.completeFragment.routePoints.get(0).getLatLng().longitude,
				status.completeFragment.routePoints.get(1).getLatLng().longitude, 0);
		assertEquals(1, status.completeFragment.polylines.size());
		// the same position again adds nothing
		CustRun.run(2500);
		assertEquals(2, status.completeFragment.routePoints.size());
	}

	/**
	 * The safe SMS goes to the numbers saved in the settings; the driver and the call centre are called; the
	 * finished ride returns to the home map.
	 */
	@Test
	public void safeSmsCallsAndCompletion() throws Exception {
		String p = "idriver.cust.preference";
		RuntimeEnvironment.getApplication().getSharedPreferences(p, 0).edit().putString(p + "_AUTO_SMS_TEL1", "01011112222")
				.putString(p + "_AUTO_SMS_TEL2", "01033334444").commit();
		// a messaging app that takes SMS
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:01011112222,01033334444")), sms);
		CustRun.orderOnServer("00001", "0", null);
		final OrdAllocAct status = waiting();
		CustRun.forgetStarted();
		allocate("00001", 197140, 450520);
		assertTrue(CustRun.runUntil(6000, () -> status.completeFragment != null && status.completeFragment.isResumed()));
		Intent smsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, smsIntent.getAction());
		assertEquals("smsto:01011112222,01033334444", smsIntent.getDataString());
		String body = smsIntent.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("대리를 이용하여 중구 태평로1가 서울시청 에서 강남구 역삼동 강남역 로 이동중"));
		// sent once per order
		assertTrue(status.getSharedPreferences(p, 0).getString(p + "_AUTO_SMS_ORD_NO", "").contains("00001"));

		View page = status.completeFragment.getView();
		page.findViewById(R.id.TXT_PHONE_CALL_DRIV).performClick();
		assertEquals("tel:01098765432", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		page.findViewById(R.id.TXT_PHONE_CALL).performClick();
		assertEquals("tel:025550101", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// the ride ends
		SMDB.database().execSQL("UPDATE ord SET ORD_SENDST = '05'");
		assertTrue(CustRun.runUntil(10000, () -> status.isFinishing()));
		assertNotNull(CustRun.next(MainMapAct.class));
	}

	// ---------------------------------------------------------------- several orders

	/** Two live orders open the list; a row opens the status of that order. */
	@Test
	public void severalOrdersAreListedAndOneIsOpened() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		CustRun.orderOnServer("00002", "0", null);
		SMDB.database().execSQL("UPDATE ord SET ORD_LOCAL = '송파구 잠실동 잠실역', MAP_EPOS_LNM = '잠실역', ORD_PAY = 20000"
				+ " WHERE ORD_NO = '00002'");
		final OrdAllocListAct list = CustRun.launch(OrdAllocListAct.class);
		final ListView rows = (ListView) list.findViewById(R.id.LIST_ORD);
		assertTrue(CustRun.runUntil(5000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		rows.performItemClick(null, 1, 0);
		assertEquals("00002", list.ordSelData.getStrOrdNo());
		final OrdAllocAct status = CustRun.next(OrdAllocAct.class);
		assertTrue(CustRun.runUntil(5000, () -> status.fragReday.getView() != null
				&& "20,000원".equals(text(status.fragReday.getView(), R.id.TXT_ORD_PAY))));
		// polling keeps to the chosen order
		CustRun.run(2500);
		assertEquals("20,000원", text(status.fragReday.getView(), R.id.TXT_ORD_PAY));
	}

	/** A search still running when the customer comes back to the list ends as usual: its spinner closes. */
	@Test
	public void aSearchRunningOnReturnToTheListEnds() throws Exception {
		CustRun.orderOnServer("00001", "0", null);
		CustRun.orderOnServer("00002", "0", null);
		final OrdAllocListAct list = CustRun.launch(OrdAllocListAct.class);
		CustRun.run(1000);
		// the server is slow to answer the search
		synchronized (com.lanrolix.SMGlobal.smDb) {
			list.findViewById(R.id.LINE_SEARCH).performClick();
			CustRun.away();
		}
		assertTrue(CustRun.runUntil(5000, () -> com.lanrolix.Util.CLoading.mLoadingDialog == null));
	}

	/**
	 * With several orders, the first one paid by card shows its failed payment; a retry with the password-locked
	 * card is sent once the password is given, and the failure gives way to the wait for the card company.
	 */
	@Test
	public void listRetriesTheFirstCardOrder() throws Exception {
		CustRun.orderOnServer("00001", "1", "03");
		CustRun.orderOnServer("00002", "0", null);
		CustRun.cardOnPhone("12345678", "12", "2580");
		CustRun.launch(OrdAllocListAct.class);
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("실패사유:카드 오류")));
		CustRun.clickInNotice(R.id.BTN_POP_RETRY);
		com.lanrolix.cust.Setting.CardPassAct pad = CustRun.next(com.lanrolix.cust.Setting.CardPassAct.class);
		for (int key : new int[] { R.id.TXT_NUM2, R.id.TXT_NUM5, R.id.TXT_NUM8, R.id.TXT_NUM0 }) pad.findViewById(key).performClick();
		CustRun.settle();
		assertTrue(CustRun.runUntil(5000, () -> "00".equals(order("CV_STATE", "00001"))));
		assertEquals("12345678", order("CARD_NO", "00001"));
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().equals("고객님! 카드 결제중 입니다. 잠시만 기다려 주세요.")));
		// the list closes while the card company is awaited: its polling ends with it
		CustRun.top().finish();
		CustRun.settle();
		SMDB.database().execSQL("UPDATE ord SET CV_STATE = '04'");
		CustRun.run(3000);
		assertFalse("카드승인이 완료 되었습니다.".equals(CustRun.toast()));
	}

	/**
	 * A second order arrives while the single-order screen shows: its own list button appears, and a row of
	 * that list picks its order (no list screen was ever opened).
	 */
	@Test
	public void singleOrderScreenListsASecondOrder() throws Exception {
		CustRun.orderOnServer("00002", "0", null);
		final OrdAllocAct status = waiting();
		// a second order placed by phone through the call centre
		CustRun.orderOnServer("00001", "0", null);
		assertTrue(CustRun.runUntil(5000, () -> StaticObj.isOneMoreOrd));
		CustRun.away();
		assertEquals(View.VISIBLE, status.findViewById(R.id.LINE_TOP3).getVisibility());
		status.findViewById(R.id.TXT_LIST_OPEN).performClick();
		ListView rows = (ListView) status.findViewById(R.id.LIST_VIEW);
		rows.performItemClick(null, 0, 0);
		assertEquals("00002", StaticObj.ordStatus.getStrOrdNo());
		assertEquals(status.FRAGEMENT_READY, status.FRAGEMENT_CURRENT);
	}
}
