/*
 * Exercises the store's order list, the popup for each order, and the driver map OrdAllocAct under
 * Robolectric, with orders written through StaticObj.saveOrder as the store form sends them. A
 * test logs a store in, places orders, opens the list from the store home and taps rows with real
 * touch events, so the list's own tap handling runs; popup then waits for the list's dialog field.
 * allocate edits the ord row directly as the dispatch side would, and openMap builds OrdAllocAct
 * from the intent the popup started. mapScreen is a field so leaveMap can pause the map after each
 * test and end its polling.
 */
package com.lanrolix.store.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.StoreHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Today's orders (store Order/OrdListAct), their popup, the edit, and driver tracking (OrdAllocAct). */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderListTest {

	/** An order as the store's form sends it (from the store to the destination POI). */
	private static void placeOrder(String dest, String area, long poi, long tmX, long tmY, long pay, boolean withStart) {
		ORDERINFO o = new ORDERINFO();
		// An empty day and order number let saveOrder assign them; the tests expect numbers 00001,
		// 00002 in placement order.
		o.setStrOperDay("");
		o.setStrOrdNo("");
		o.setStrCustNm(StaticObj.loginInfo.getsStoreName());
		o.setStrOrdSalesCD(StaticObj.loginInfo.getsJisaCD());
		// The store's device number serves as both the customer mobile and phone of the order.
		o.setStrCustHp(StaticObj.sDpNum);
		o.setStrCustTel(StaticObj.sDpNum);
		// Without a start, the start fields keep their defaults; the last test relies on this to
		// get no start pin.
		if (withStart) {
			o.setStrStart("강남역");
			o.setStrStartAreaCod("1168010100");
			o.setlStartPOI(1002);
			o.setlStartTmX(StoreHost.STORE_TMX);
			o.setlStartTmY(StoreHost.STORE_TMY);
		}
		o.setStrDest(dest);
		o.setStrDestAreaCod(area);
		o.setlDestPOI(poi);
		o.setlDestTmX(tmX);
		o.setlDestTmY(tmY);
		o.setlPay(pay);
		o.setStrMemo("");
		// A return code other than "00" stops the test here instead of later in the list.
		assertEquals("00", StaticObj.saveOrder("I", "0", o, "0").getStrRtn());
	}

	private static void twoOrders() {
		// 판교역 becomes 00001 and 서울시청 00002; the list shows the newest first, so row 0 is 서울시청 and
		// row 1 is 판교역.
		placeOrder("판교역", "4113510900", 1007, 209589, 432841, 25000, true);
		placeOrder("서울시청", "1114010300", 1001, 197792, 451868, 15000, true);
	}

	private static OrdListAct openList() throws Exception {
		OrdListAct list = (OrdListAct) StoreHost.click(StoreHost.home(), R.id.BTN_ORD_LIST);
		// The list fills in asynchronously, so the adapter is null until the orders arrive.
		AppHost.runUntil(4000, () -> list.listView.getAdapter() != null);
		return list;
	}

	/** A finger's tap on a row of the list. */
	private static void tap(ListView lv, int position) throws Exception {
		AppHost.run(400); // apart from the last tap: not a double tap
		// Child views exist only for visible rows, so the position is made relative to the first
		// visible one.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// The centre of the row in the ListView's own coordinates, which is where
		// dispatchTouchEvent expects the touch.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and UP at the same point 50 ms apart count as a tap, well short of a long press.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the row and returns the popup that opens for it, or null. */
	private static Dialog popup(OrdListAct list, int position) throws Exception {
		tap(list.listView, position);
		AppHost.runUntil(3000, () -> list.dialog != null && list.dialog.isShowing());
		// The field can still hold a dialog from an earlier tap, so only a showing dialog counts;
		// otherwise null after 3000 ms.
		return list.dialog != null && list.dialog.isShowing() ? list.dialog : null;
	}

	private static Intent nextStarted() {
		// Removes the start from the queue and returns null when nothing was started, which the
		// rights test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listShowsTodaysOrdersAndThePopupCallsAndCancels() throws Exception {
		StoreHost.loginStore("10001");
		twoOrders();
		OrdListAct list = openList();
		assertEquals(2, list.listView.getAdapter().getCount());
		// Text index 0 of a row is the destination and index 2 the formatted fare.
		assertEquals("서울시청", AppHost.texts(list.listView.getChildAt(0)).get(0));
		assertEquals("15,000원", AppHost.texts(list.listView.getChildAt(0)).get(2));
		assertEquals("판교역", AppHost.texts(list.listView.getChildAt(1)).get(0));

		Dialog menu = popup(list, 1);
		assertNotNull(menu);
		// Tapping row 1 loads its order, 00001, into StaticObj.ordInfoMod for the popup's actions.
		assertEquals("00001", StaticObj.ordInfoMod.getStrOrdNo());
		assertEquals("no map before a driver is allocated", View.GONE, menu.findViewById(R.id.LINE_MAP_VIEW).getVisibility());
		menu.findViewById(R.id.TXT_CALL_CMP).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call action dials the store's number with ACTION_CALL.
		assertEquals("tel:025550101", call.getDataString());

		// The earlier popup closed after the call, so the row is tapped again for a new one.
		popup(list, 1).findViewById(R.id.TXT_ORD_CANCEL).performClick();
		assertTrue(AppHost.runUntil(3000, () -> "오더가 취소되었습니다.".equals(ShadowToast.getTextOfLatestToast())));
		// Cancel sets only the tapped order to status 04; 00002 keeps 00.
		assertEquals("04", StoreHost.row("SELECT ORD_SENDST FROM ord WHERE ORD_NO = '00001'"));
		assertEquals("00", StoreHost.row("SELECT ORD_SENDST FROM ord WHERE ORD_NO = '00002'"));
	}

	@Test
	public void modifyOpensTheOrderInTheFormAndSavesTheChange() throws Exception {
		StoreHost.loginStore("10001");
		twoOrders();
		OrdListAct list = openList();
		popup(list, 1).findViewById(R.id.TXT_ORD_MOD).performClick();
		OrdAddAct form = (OrdAddAct) AppHost.openNext();
		// The extra is false, so the form opens in edit mode, shown by its title.
		assertEquals(false, form.getIntent().getBooleanExtra(StaticObj.PREF_NAME + "_ADD", true));
		AppHost.run(500);
		View v = form.getWindow().getDecorView();
		assertEquals("대리요청(수정중입니다)", ((TextView) v.findViewById(R.id.TXT_ADD_TITLE)).getText().toString());
		assertEquals("판교역", ((TextView) v.findViewById(R.id.EDIT_FNAME)).getText().toString());
		assertEquals("25,000원", ((TextView) v.findViewById(R.id.TXT_PAY)).getText().toString());

		// One plus step raises the fare by 1,000, so 25,000 is saved as 26000.
		v.findViewById(R.id.BTN_CASH_PLUS).performClick();
		((TextView) v.findViewById(R.id.EDIT_MEMO)).setText("차 키는 카운터에");
		v.findViewById(R.id.BTN_ORD_ADD).performClick();
		assertEquals("오더가 수정되었습니다.", ((TextView) StoreHost.dialogWith(R.id.TXT_P_PAY).findViewById(R.id.TXT_P_TITLE))
				.getText().toString());
		assertEquals("26000|차 키는 카운터에|판교역", StoreHost.row("SELECT ORD_PAY, CUST_MEMO, ORD_LOCAL FROM ord WHERE ORD_NO = '00001'"));
		// The edit updates the existing row; a count above one would mean it was saved as a new
		// order.
		assertEquals("1", StoreHost.row("SELECT COUNT(*) FROM ord WHERE ORD_NO = '00001'"));
	}

	@Test
	public void cardOrderIsNotEditedInTheForm() throws Exception {
		StoreHost.loginStore("10001");
		twoOrders();
		// Card-paid orders are to open the form only to show the refusal and finish on OK.
		SMDB.database().execSQL("UPDATE ord SET CARD_YN = '1' WHERE ORD_NO = '00001'");
		OrdListAct list = openList();
		popup(list, 1).findViewById(R.id.TXT_ORD_MOD).performClick();
		Activity form = AppHost.openNext();
		Dialog alert = StoreHost.dialogWith(R.id.TXT_P_MESSAGE);
		assertNotNull(alert);
		assertEquals("카드결제 오더는 수정 할수 없습니다.\n콜센터로 문의 하시기 바랍니다.",
				((TextView) alert.findViewById(R.id.TXT_P_MESSAGE)).getText().toString());
		alert.findViewById(R.id.BTN_POP_OK).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void rightsOfTheLoginGateModifyAndCancel() throws Exception {
		StoreHost.loginStore("20001");
		SMDB.database().execSQL("UPDATE jisa SET ORD_UPDATE_YN = 0, ORD_CANCEL_YN = 0 WHERE JISA_CD = '20001'");
		// Logs in again after the update so the branch's rights flags are read with both turned
		// off.
		StoreHost.login("20001");
		twoOrders();
		OrdListAct list = openList();
		popup(list, 1).findViewById(R.id.TXT_ORD_MOD).performClick();
		assertEquals("오더에 대한 수정 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
		// A refused edit starts no activity.
		assertNull(nextStarted());
		popup(list, 1).findViewById(R.id.TXT_ORD_CANCEL).performClick();
		AppHost.run(500);
		assertEquals("오더에 대한 취소 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("00", StoreHost.row("SELECT ORD_SENDST FROM ord WHERE ORD_NO = '00001'"));
	}

	@Test
	public void anOrderGoneFromTheServerOpensNoPopup() throws Exception {
		StoreHost.loginStore("10001");
		twoOrders();
		OrdListAct list = openList();
		// Dismissed so the next check cannot see this dialog still showing.
		popup(list, 1).dismiss();
		SMDB.database().execSQL("DELETE FROM ord WHERE ORD_NO = '00002'");
		// Row 0 is 00002, now deleted on the server: no popup opens, neither for it nor, by
		// mistake, for 00001.
		assertNull("no popup, and none for the order tapped before", popup(list, 0));
	}

	/** Puts the order in the hands of a driver at this point, as the dispatch side does. */
	private static void allocate(String ordNo, long tmX, long tmY) {
		// Status 02 with driver details and start position; the popup is expected to show the map
		// line only for such orders.
		SMDB.database().execSQL("UPDATE ord SET ORD_SENDST = '02', DRIV_NM = '김기사', DRIV_HP = '01098765432', SEX_TYPE = 1,"
				+ " DRIV_START_TM_X_POS = ?, DRIV_START_TM_Y_POS = ? WHERE ORD_NO = ?", new Object[] { tmX, tmY, ordNo });
	}

	/** The map screen the popup opens for the row; the test leaves it at its end (polling stops). */
	private ActivityController<OrdAllocAct> openMap(OrdListAct list, int position) throws Exception {
		Dialog menu = popup(list, position);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.LINE_MAP_VIEW).getVisibility());
		menu.findViewById(R.id.TXT_MAP_VIEW).performClick();
		// setup runs create, start and resume on the activity built from the popup's intent.
		mapScreen = Robolectric.buildActivity(OrdAllocAct.class, nextStarted()).setup();
		return mapScreen;
	}

	private ActivityController<OrdAllocAct> mapScreen;

	@After
	public void leaveMap() {
		// Pausing the map ends its polling so it does not run into the next test.
		if (mapScreen != null) mapScreen.pause();
	}

	private static void assertAt(long tmX, long tmY, LatLng at) {
		// TMToLL returns latitude then longitude; a tolerance of 1e-9 only allows floating-point
		// error.
		double[] ll = Utility.TMToLL(tmX, tmY);
		assertEquals(ll[0], at.latitude, 1e-9);
		assertEquals(ll[1], at.longitude, 1e-9);
	}

	@Test
	public void allocatedOrderTracksTheDriverOnTheMap() throws Exception {
		StoreHost.loginStore("10001");
		twoOrders();
		allocate("00001", 201035, 443777);
		OrdListAct list = openList();
		popup(list, 1).findViewById(R.id.TXT_CALL_DRIV).performClick();
		assertEquals("tel:01098765432", nextStarted().getDataString());

		// Taken before the map opens so it can bound the arrival time from below.
		long before = System.currentTimeMillis();
		OrdAllocAct map = openMap(list, 1).get();
		// The driver marker and the route come from asynchronous work, so the test waits for both.
		assertTrue(AppHost.runUntil(5000, () -> map.driverMarker != null && map.nearestRoute != null));
		View v = map.getWindow().getDecorView();
		assertEquals("강남구 역삼동", ((TextView) v.findViewById(R.id.TXT_ORD_START)).getText().toString());
		assertEquals("김기사 기사님이 배차되어 이동중입니다.", ((TextView) v.findViewById(R.id.TXT_DRIV_NAME)).getText().toString());
		assertAt(StoreHost.STORE_TMX, StoreHost.STORE_TMY, map.startMarker.getPosition());
		assertAt(201035, 443777, map.driverMarker.getPosition());

		// arrival: now plus the route's time from the driver to the store
		long eta = map.getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).getLong(StaticObj.PREF_NAME + "_TMAP_ORD_TIME", 0);
		long seconds = map.nearestRoute.getnTime();
		assertTrue(seconds > 60 && seconds < 600);
		// The stored arrival must lie between before and now, each plus the route time; for a
		// route of 300 s that is 300,000 ms after the map opened.
		assertTrue(eta >= before + seconds * 1000 && eta <= System.currentTimeMillis() + seconds * 1000);
		assertTrue(((TextView) v.findViewById(R.id.TXT_ORD_STATUS_INFO)).getText().toString()
				.startsWith("도착 예정시간은 약 " + Utility.getDateFormat(eta, "a hh시 mm분") + " 입니다."));

		// Moving the driver in the database should reach the map through its polling, adding a
		// second track point and one polyline.
		allocate("00001", 201500, 444000);
		assertTrue("the track follows the driver", AppHost.runUntil(5000, () -> map.routePoints.size() == 2));
		assertAt(201500, 444000, map.driverMarker.getPosition());
		assertEquals(1, map.routePolylines.size());
	}

	@Test
	public void allocatedOrderWithoutStartPointHasNoStartPin() throws Exception {
		StoreHost.loginStore("10001");
		placeOrder("판교역", "4113510900", 1007, 209589, 432841, 25000, false);
		allocate("00001", 201035, 443777);
		OrdAllocAct map = openMap(openList(), 0).get();
		assertTrue(AppHost.runUntil(5000, () -> map.driverMarker != null));
		// Without a start point the status is a fixed message instead of an arrival time, and
		// there is no start pin.
		assertEquals("기사님이 곧 도착 예정입니다.",
				((TextView) map.findViewById(R.id.TXT_ORD_STATUS_INFO)).getText().toString());
		assertNull(map.startMarker);
	}
}
