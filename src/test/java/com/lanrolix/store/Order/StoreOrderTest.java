/*
 * Exercises the store's order form OrdAddAct under Robolectric: destination search and fare, the
 * summary dialog and saved ord row, the local memo history, mileage payment and a save while the
 * server is down. Every test logs store 10001 in first, then opens the form from the store home
 * through openForm. save clicks the form's save button and returns the dialog that holds
 * TXT_P_PAY. Assertions read the server through StoreHost.row and SMDB, and the memo history
 * through StaticObj.dbHelper.
 */
package com.lanrolix.store.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.StoreHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store's order form (store Order/OrdAddAct), opened from the store home. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {

	@Before
	public void store() throws Exception {
		StoreHost.loginStore("10001");
	}

	private OrdAddAct openForm() throws Exception {
		OrdAddAct form = (OrdAddAct) StoreHost.click(StoreHost.home(), R.id.BTN_ORD_ADD);
		// Gives the form time to load its defaults, such as the start and fare, before the test
		// reads them.
		AppHost.run(500);
		return form;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Saves the form and returns the summary dialog, or null when none shows. */
	private static Dialog save(OrdAddAct form) throws Exception {
		form.findViewById(R.id.BTN_ORD_ADD).performClick();
		// The summary is identified by its TXT_P_PAY view, so an error dialog is never taken for
		// it.
		return StoreHost.dialogWith(R.id.TXT_P_PAY);
	}

	@Test
	public void orderWithSearchedDestinationGetsRouteFareAndIsSaved() throws Exception {
		OrdAddAct form = openForm();
		((EditText) form.findViewById(R.id.EDIT_FNAME)).setText("판교역");
		// Typing a destination is expected to open a popup list of search results.
		ListView places = StoreHost.popupList(form);
		assertNotNull("the address search shows its results", places);
		StoreHost.pick(places, 0);
		// The fare follows the route's areas and arrives asynchronously, so the test waits for it.
		assertTrue("the fare of the route's areas", AppHost.runUntil(5000, () -> text(form.getWindow().getDecorView(), R.id.TXT_PAY).equals("25,000원")));

		// distance: the route from the store to the place, in km
		double[] s = Utility.TMToLL(StoreHost.STORE_TMX, StoreHost.STORE_TMY);
		double[] tm = Utility.LLToTM(37.3948, 127.1112);
		// Round-trips the place through TM coordinates truncated to long, so the expected point
		// carries the same loss as integer TM values.
		double[] d = Utility.TMToLL((long) tm[0], (long) tm[1]);
		// The haversine distance in metres is divided by 1000 and rounded to one decimal by
		// calcMath, which must match the form's text exactly.
		String km = Utility.calcMath("ROUND", haversine(s[0], s[1], d[0], d[1]) / 1000.0, 1);
		assertEquals(km + " Km", text(form.getWindow().getDecorView(), R.id.TXT_DISTANCE_INFO));

		((EditText) form.findViewById(R.id.EDIT_MEMO)).setText("후문에서 기다립니다");
		Dialog summary = save(form);
		assertNotNull(summary);
		View v = summary.getWindow().getDecorView();
		assertEquals("오더가 등록되었습니다.", text(v, R.id.TXT_P_TITLE));
		assertEquals("판교역", text(v, R.id.TXT_P_DEST));
		assertEquals("25,000원", text(v, R.id.TXT_P_PAY));
		assertEquals("후문에서 기다립니다", text(v, R.id.TXT_P_MEMO));
		// StoreHost.row joins the columns with '|'; CARD_YN 0 is the cash payment left unchanged.
		assertEquals(StoreHost.STORE + "|01012345678|강남역|1168010100|판교역|4113510900|1007|25000|" + km + "|후문에서 기다립니다|0",
				StoreHost.row("SELECT CUST_NM, CUST_TEL1, ORD_START, START_AREA_COD, ORD_LOCAL, DEST_AREA_COD, LOCAL_POI_ID,"
						+ " ORD_PAY, ORD_KMRANGE, CUST_MEMO, CARD_YN FROM ord"));
		v.findViewById(R.id.BTN_POP_OK).performClick();
		// OK on the summary closes the form.
		assertTrue(form.isFinishing());
	}

	private static double haversine(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		// Great-circle distance in metres on a sphere of radius 6371008.8 m, the mean Earth
		// radius.
		return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
	}

	private static List<String> memos() {
		List<String> out = new ArrayList<>();
		// Newest first, the same order in which the form's list is checked.
		try (android.database.Cursor c = StaticObj.dbHelper.getReadableDatabase()
				.rawQuery("SELECT sMemo FROM memoTbl ORDER BY regDate DESC", null)) {
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	private void saveWithMemo(String memo) throws Exception {
		OrdAddAct form = openForm();
		((EditText) form.findViewById(R.id.EDIT_MEMO)).setText(memo);
		Dialog summary = save(form);
		assertNotNull(summary);
		summary.getWindow().getDecorView().findViewById(R.id.BTN_POP_OK).performClick();
	}

	@Test
	public void memoListKeepsTheFiveNewestAndNoBlankOrRepeatedMemo() throws Exception {
		// five memos of earlier orders, oldest first
		SQLiteDatabase db = StaticObj.dbHelper.getWritableDatabase();
		for (int i = 1; i <= 5; i++) {
			ContentValues cv = new ContentValues();
			cv.put("sMemo", "memo " + i);
			// regDate runs from 1001 to 1005, so "memo 5" is the newest of the five.
			cv.put("regDate", 1000L + i);
			db.insert("memoTbl", null, cv);
		}
		OrdAddAct form = openForm();
		form.findViewById(R.id.LINE_DOWN).performClick();
		ListView list = StoreHost.popupList(form);
		assertNotNull(list);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(AppHost.texts(list.getAdapter().getView(i, null, list)).get(0));
		// the store's own, newest first, then the branch's
		assertEquals("[memo 5, memo 4, memo 3, memo 2, memo 1, 도착하시면 전화 주세요., 수동 차량입니다., 주차장 입구에서 기다립니다., 경유지가 있습니다.]",
				shown.toString());
		// Index 5 is the first branch memo, just after the five stored ones.
		StoreHost.pick(list, 5);
		assertEquals("도착하시면 전화 주세요.", text(form.getWindow().getDecorView(), R.id.EDIT_MEMO));
		form.finish();

		saveWithMemo("Call me");
		// Saving adds "Call me" in front and the list keeps five, so "memo 1" drops out.
		assertEquals("[Call me, memo 5, memo 4, memo 3, memo 2]", memos().toString());
		saveWithMemo("");
		saveWithMemo("CALL ME");
		// A blank memo is not stored, and "CALL ME" counts as a repeat of "Call me" despite the
		// case; all three orders are still saved.
		assertEquals("no blank row, no repeat", "[Call me, memo 5, memo 4, memo 3, memo 2]", memos().toString());
		assertEquals("3", StoreHost.row("SELECT COUNT(*) FROM ord"));
	}

	@Test
	public void mileagePaysWholeThousandsUpToTheBalance() throws Exception {
		OrdAddAct form = openForm();
		form.findViewById(R.id.BTN_MILEAGE).performClick();
		// With no points, the toast is shown and the cash fare stays visible.
		assertEquals("사용할 마일리지가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("cash stays", View.VISIBLE, form.findViewById(R.id.TXT_PAY).getVisibility());
		form.finish();

		// A balance of 7500; mileage is used in whole thousands up to it, so 7,000 of the 15,000
		// fare is used and 8,000 is left to pay.
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_VALUE) VALUES ('00000101', '10001', 'R', 7500)");
		form = openForm();
		form.findViewById(R.id.BTN_MILEAGE).performClick();
		assertEquals("요금 : 8,000원", text(form.getWindow().getDecorView(), R.id.EDIT_MILEAGE_PAY));
		assertEquals("7,000점 사용", text(form.getWindow().getDecorView(), R.id.TXT_MILEAGE_INFO));
		form.findViewById(R.id.BTN_CASH_PLUS).performClick();
		// Plus would use 8,000, more than the 7500 balance, so the use stays at 7,000.
		assertEquals("no more than the balance", "7,000점 사용", text(form.getWindow().getDecorView(), R.id.TXT_MILEAGE_INFO));
		form.findViewById(R.id.BTN_CASH_MINUS).performClick();
		assertEquals("요금 : 9,000원", text(form.getWindow().getDecorView(), R.id.EDIT_MILEAGE_PAY));
		// Minus uses 1,000 less: 6,000 used and 9,000 to pay.
		assertEquals("6,000점 사용", text(form.getWindow().getDecorView(), R.id.TXT_MILEAGE_INFO));

		Dialog summary = save(form);
		assertNotNull(summary);
		assertEquals("9,000원", text(summary.getWindow().getDecorView(), R.id.TXT_P_PAY));
		assertEquals("9000|2|6000", StoreHost.row("SELECT ORD_PAY, CARD_YN, USE_MILEAGE FROM ord"));
		// Saving spends the 6,000 points used, leaving 7500 - 6000 = 1500.
		assertEquals("1500", StoreHost.row("SELECT SUM(MILEAGE_VALUE) FROM mileage"));
	}

	@Test
	public void cashChosenAfterMileageSpendsNoPoints() throws Exception {
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_VALUE) VALUES ('00000101', '10001', 'R', 7500)");
		OrdAddAct form = openForm();
		form.findViewById(R.id.BTN_MILEAGE).performClick();
		// Switching back to cash undoes the mileage: the full 15000 is saved and no points are
		// spent.
		form.findViewById(R.id.BTN_CASH).performClick();

		assertNotNull(save(form));
		assertEquals("15000|0|0", StoreHost.row("SELECT ORD_PAY, CARD_YN, USE_MILEAGE FROM ord"));
		assertEquals("7500", StoreHost.row("SELECT SUM(MILEAGE_VALUE) FROM mileage"));
	}

	@Test
	public void saveWhileTheServerIsDownKeepsTheForm() throws Exception {
		OrdAddAct form = openForm();
		// The test relies on this property to make the save fail, and clears it before asserting
		// so a failing assert cannot leave it set for later tests.
		System.setProperty("smdb.down", "socketConnect");
		form.findViewById(R.id.BTN_ORD_ADD).performClick();
		AppHost.run(1500);
		System.clearProperty("smdb.down");
		assertFalse(form.isFinishing());
		// Another dialog, such as an error, may show, as long as it is not the summary.
		assertTrue("no summary", AppHost.dialog() == null || AppHost.dialog().findViewById(R.id.TXT_P_PAY) == null);
		assertEquals("0", StoreHost.row("SELECT COUNT(*) FROM ord"));
	}
}
