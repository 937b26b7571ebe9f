/*
 * Drives the order form OrdAddAct in three ways: from the home map, from a shortcut intent, and
 * through its payment buttons. Each test checks both the form's views and the order row the server
 * stores. save clicks the form's save button and polls until the status screen opens, failing with
 * CustRun.notice otherwise. CustRun.server reads the stored row back as one pipe-joined string. km
 * recomputes the route length so that the shown distance can be checked within a tolerance.
 */
package com.lanrolix.cust.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.cust.CustRun;
import com.lanrolix.cust.MainMapAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order form (start, destination, stop-overs, fare, payment kind) and Save. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

	@Before
	public void up() throws Exception {
		// Runs before every test, so each starts from the same customer setup.
		CustRun.returningCustomer();
	}

	@After
	public void down() {
		// Runs after every test, whether it passed or failed.
		CustRun.closeAll();
	}

	static String text(android.app.Activity a, int id) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Great-circle distance in km (the map services' route length). */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		// Haversine formula with 6371.0088 km as the earth's radius. Example: from (37.5663,
		// 126.9779) to (37.4979, 127.0276) the latitude changes by 0.0684° and the longitude by
		// 0.0497°, which gives about 8.8 km.
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * From the home map: the start is the map's place, the destination is picked on DestAct's map by search,
	 * the fare and route length follow; Save stores the order and opens the status screen.
	 */
	@Test
	public void orderIsPlacedFromTheHomeMap() throws Exception {
		MainMapAct home = CustRun.home();
		home.findViewById(R.id.BTN_ORD_ADD).performClick();
		OrdAddAct form = CustRun.next(OrdAddAct.class);
		assertEquals("중구 태평로1가 서울시청", text(form, R.id.TXT_START));

		form.findViewById(R.id.LINE_DEST).performClick();
		DestAct dest = CustRun.next(DestAct.class);
		// The destination map lives in DestAct's fragment, so the search and the pick go through
		// that fragment's view.
		View map = dest.fragment.getView();
		assertTrue(CustRun.search(map, "강남역"));
		CustRun.pick(((PullToRefreshListView) map.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView(), "강남역");
		map.findViewById(R.id.TXT_MAP_ADDRESS_OK).performClick();
		// CustRun.settle runs before the checks that DestAct has finished and that the form is on
		// top again.
		CustRun.settle();
		assertTrue(dest.isFinishing());
		assertEquals(form, CustRun.top());
		// The distance line becomes visible only once the route is known, so waiting for it also
		// waits for the fare.
		assertTrue(CustRun.runUntil(8000, () -> form.findViewById(R.id.TXT_DISTANCE_INFO).getVisibility() == View.VISIBLE));
		assertEquals("강남구 역삼동 강남역", text(form, R.id.TXT_DEST));
		// the branch's fare from the customer's area (11) to Gangnam (1168...)
		assertEquals("15,000원", text(form, R.id.TXT_PAY));
		double km = km(37.5663, 126.9779, 37.4979, 127.0276);
		String shown = text(form, R.id.TXT_DISTANCE_INFO).replace(" Km", "");
		// The text without " Km" must parse as a number within 0.15 km of the great-circle
		// distance, which is about 8.8 km here.
		assertEquals(km, Double.parseDouble(shown), 0.15);

		((EditText) form.findViewById(R.id.EDIT_MEMO)).setText("도착하시면 전화 주세요.");
		OrdAllocAct status = save(form);
		assertTrue(form.isFinishing());
		// The stored row holds the plain fare 15000, the distance exactly as shown, CARD_YN 0 with
		// no payment button pressed, the memo, ORD_SENDST 00 and the start's area code.
		assertEquals("중구 태평로1가 서울시청|강남구 역삼동 강남역|15000|" + shown + "|0|도착하시면 전화 주세요.|00|1114010300",
				CustRun.server("SELECT ORD_START || '|' || ORD_LOCAL || '|' || ORD_PAY || '|' || ORD_KMRANGE || '|' || CARD_YN"
						+ " || '|' || CUST_MEMO || '|' || ORD_SENDST || '|' || START_AREA_COD FROM ord WHERE CUST_HP = ?", "01012345678"));
	}

	/** Saves the form and returns the status screen the app opens. */
	static OrdAllocAct save(OrdAddAct form) throws Exception {
		form.findViewById(R.id.BTN_ORD_ADD).performClick();
		// Polls 50 times for 200 ms each, about 10 s, for the next started screen; the first one
		// found must be OrdAllocAct.
		for (int i = 0; i < 50; i++) {
			CustRun.run(200);
			if (CustRun.peekNext() != null) return CustRun.next(OrdAllocAct.class);
		}
		// The failure message carries the app's latest notice, such as a refusal from the server.
		throw new AssertionError("no status screen; " + CustRun.notice());
	}

	/**
	 * The home-screen shortcut that order history makes for an earlier ride: the app starts anew on the form,
	 * logs in, and fills its start and destination from the shortcut.
	 */
	@Test
	public void shortcutStartsTheFormWithItsPlaces() throws Exception {
		// An ACTION_MAIN intent aimed straight at OrdAddAct carries both places as extras: area
		// code, TM coordinates as longs, POI id, area name and place name. The START_ and MAP_SPOS
		// keys hold the start, and the DEST, LOCAL and MAP_EPOS keys hold the destination.
		Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), OrdAddAct.class).setAction(Intent.ACTION_MAIN)
				.putExtra("START_AREA_COD", "1168010100").putExtra("START_TM_X_POS", 202184L).putExtra("START_TM_Y_POS", 444277L)
				.putExtra("START_POI_ID", 1002L).putExtra("START_AREA_NM", "강남구 역삼동").putExtra("MAP_SPOS_LNM", "강남역")
				.putExtra("DEST_AREA_COD", "4113510900").putExtra("LOCAL_TM_X_POS", 209589L).putExtra("LOCAL_TM_Y_POS", 432841L)
				.putExtra("LOCAL_POI_ID", 1007L).putExtra("LOCAL_AREA_NM", "분당구 삼평동").putExtra("MAP_EPOS_LNM", "판교역");
		final OrdAddAct form = (OrdAddAct) CustRun.open(shortcut);
		// Polls up to 8 s for the distance line, which the form shows once it has filled in the
		// shortcut's places.
		assertTrue(CustRun.runUntil(8000, () -> form.findViewById(R.id.TXT_DISTANCE_INFO).getVisibility() == View.VISIBLE));
		assertEquals("강남구 역삼동 강남역", text(form, R.id.TXT_START));
		assertEquals("분당구 삼평동 판교역", text(form, R.id.TXT_DEST));
		// Seoul (11) to Bundang (41) in the branch's table
		assertEquals("25,000원", text(form, R.id.TXT_PAY));
		save(form);
		// Every extra comes back unchanged in the stored order, together with the 25000 fare.
		assertEquals("1168010100|1002|202184|444277|강남역|4113510900|1007|209589|432841|판교역|25000",
				CustRun.server("SELECT START_AREA_COD || '|' || START_POI_ID || '|' || START_TM_X_POS || '|' || START_TM_Y_POS"
						+ " || '|' || MAP_SPOS_LNM || '|' || DEST_AREA_COD || '|' || LOCAL_POI_ID || '|' || LOCAL_TM_X_POS || '|'"
						+ " || LOCAL_TM_Y_POS || '|' || MAP_EPOS_LNM || '|' || ORD_PAY FROM ord"));
	}

	/**
	 * Payment kinds: card needs a registered card and mileage at least 1,000 points; mileage pays whole
	 * thousands of the fare and the rest is cash.
	 */
	@Test
	public void paymentKindRules() throws Exception {
		CustRun.home().findViewById(R.id.BTN_ORD_ADD).performClick();
		final OrdAddAct form = CustRun.next(OrdAddAct.class);
		CustRun.run(500);
		form.findViewById(R.id.BTN_CARD).performClick();
		// Without a registered card, the card button is refused with a toast.
		assertEquals("내정보에서 카드를 등록해 주세요.", CustRun.toast());
		form.findViewById(R.id.BTN_MILEAGE).performClick();
		assertEquals("사용할 마일리지가 없습니다.", CustRun.toast());
		// With no points, the mileage button is refused and the mileage line stays hidden.
		assertEquals(View.GONE, form.findViewById(R.id.TXT_MILEAGE_INFO).getVisibility());

		// a ride reward of 7,500 points, seen when the form comes back to the front
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY)"
				+ " SELECT CUST_NO, JISA_CD, 'S', '운행 적립', 7500, '20240101' FROM cust");
		// Opening RouteAct and closing it sends the form to the back and then to the front again,
		// and the new balance is polled for after that.
		form.findViewById(R.id.LINE_ROUTE).performClick();
		CustRun.next(RouteAct.class).findViewById(R.id.BTN_CLOSE).performClick();
		CustRun.settle();
		assertTrue(CustRun.runUntil(5000, () -> text(form, R.id.TXT_MILEAGE).contains("7,500")));
		form.findViewById(R.id.BTN_MILEAGE).performClick();
		// the branch's basic fare 15,000 without a destination
		assertEquals("7,000점 사용", text(form, R.id.TXT_MILEAGE_INFO));
		// Points are used only in whole thousands, so 7,500 gives 7,000, and 15,000 - 7,000 =
		// 8,000 is left to pay.
		assertEquals("8,000원", text(form, R.id.TXT_PAY));
		save(form);
		// The stored order has CARD_YN 2, the fare 8000 after points and USE_MILEAGE 7000, and a
		// mileage row of KIND O holds -7000.
		assertEquals("2|8000|7000|-7000", CustRun.server("SELECT CARD_YN || '|' || ORD_PAY || '|' || USE_MILEAGE || '|'"
				+ " || (SELECT MILEAGE_VALUE FROM mileage WHERE KIND = 'O') FROM ord"));
	}

	/** A save the server refuses, or a server out of reach, keeps the form and says why. */
	@Test
	public void refusedSaveKeepsTheForm() throws Exception {
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY)"
				+ " VALUES ('00000001', '10001', 'S', '운행 적립', 3000, '20240101')");
		CustRun.home().findViewById(R.id.BTN_ORD_ADD).performClick();
		final OrdAddAct form = CustRun.next(OrdAddAct.class);
		assertTrue(CustRun.runUntil(5000, () -> text(form, R.id.TXT_MILEAGE).contains("3,000")));
		form.findViewById(R.id.BTN_MILEAGE).performClick();
		// the points are spent elsewhere before the save
		SMDB.database().execSQL("DELETE FROM mileage");
		// The save goes out with mileage chosen while the balance rows are gone.
		form.findViewById(R.id.BTN_ORD_ADD).performClick();
		// The save is refused with the insufficient-balance notice instead of moving on to the
		// status screen.
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("마일리지 잔액이 부족합니다.")));
		// With the smdb.down property set, the next save ends in the save-error notice.
		System.setProperty("smdb.down", "socketConnect");
		// Switching to cash takes mileage out of the order, so this second save fails on the
		// property alone.
		form.findViewById(R.id.BTN_CASH).performClick();
		form.findViewById(R.id.BTN_ORD_ADD).performClick();
		assertTrue(CustRun.runUntil(5000, () -> CustRun.notice().contains("오더 저장중 오류가 발생하였습니다.")));
		assertEquals(null, CustRun.peekNext());
		assertTrue(!form.isFinishing());
		// Neither save opened a screen, closed the form or stored an order on the server.
		assertEquals("0", CustRun.server("SELECT COUNT(*) FROM ord"));
	}
}
