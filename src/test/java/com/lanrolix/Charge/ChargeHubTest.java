/*
 * Drives the charge hub on a Robolectric phone screen, starting from a logged-in returning
 * customer and reaching the hub through the side menu's recommendation screen. Rides are written
 * straight into the local ord table before the hub opens, so every load the hub makes already sees
 * them. graph() switches to the chart tab and waits for its day list to get an adapter; tapping a
 * day then swaps in that day's ride list, which dayList() waits for in the same way. sub() reads
 * the tab's nested fragment, so the assertions look at whatever the open tab currently shows.
 */
package com.lanrolix.Charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The charge hub (ChargeAct, opened by the recommend list's "go" link): tabs, the order-history chart and a day's list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ChargeHubTest {

	ChargeAct hub;

	@Before
	public void setUp() throws Exception {
		AppHost.standInsUp();
		AppHost.forgetDialogs();
		AppHost.device(AppHost.PHONE);
		AppHost.open(AppHost.returningStart("10001", true));
	}

	/** A finished ride, days ago, as the dispatch side books it. */
	static void ride(int daysAgo, String ordNo, String dest, long pay) {
		// The same "-N days" modifier is bound twice, once for the operating day (yyyymmdd) and
		// once for the order time, so both columns fall on the same local day. The customer number
		// comes from the login that setUp performed, so ride() must run after it.
		SMDB.database().execSQL("INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, ORD_START, ORD_LOCAL, ORD_PAY, ORD_SENDST, ORD_DATE)"
				+ " VALUES (strftime('%Y%m%d', 'now', 'localtime', ?), ?, ?, '10001', '서울시청', ?, ?, '05', datetime('now', 'localtime', ?))",
				new Object[] {"-" + daysAgo + " days", ordNo, StaticObj.loginInfo.getsCustNo(), dest, pay, "-" + daysAgo + " days"});
	}

	/** From the side menu's recommendations, the friends list's "go" link. */
	void openHub() throws Exception {
		StaticObj.menuListClick(0, 7);
		Activity recommend = AppHost.openNext();
		recommend.findViewById(R.id.TXT_TITLE_02).performClick();
		AppHost.run(500);
		// The link sits on the recommendation screen's second tab; the 500 ms run lets that tab's
		// fragment attach before the link is looked up.
		recommend.findViewById(R.id.TXT_GO_WITH).performClick();
		hub = (ChargeAct) AppHost.openNext();
		AppHost.run(500);
	}

	/** What the open tab shows in its own sub-container. */
	Fragment sub() {
		// Two fragment managers deep: the tab fragment sits in fragmentContainer and shows its
		// current sub-screen in its own child SubFragmentContainer.
		return hub.getFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager().findFragmentById(R.id.SubFragmentContainer);
	}

	OrdHisGraphFragment graph() throws Exception {
		hub.findViewById(R.id.TXT_TITLE_03).performClick();
		// The wait also requires the adapter, not only the fragment type, so the chart's data has
		// arrived before chart() reads it.
		assertTrue(AppHost.runUntil(5000, () -> sub() instanceof OrdHisGraphFragment
				&& ((OrdHisGraphFragment) sub()).listView.getAdapter() != null));
		return (OrdHisGraphFragment) sub();
	}

	/** The day's list that a tapped day opens, once it has loaded. */
	OrdHisListFragment dayList() throws Exception {
		assertTrue(AppHost.runUntil(5000, () -> sub() instanceof OrdHisListFragment
				&& ((OrdHisListFragment) sub()).listView.getAdapter() != null));
		return (OrdHisListFragment) sub();
	}

	/** What the chart view draws. */
	ComboLineColumnChartData chart() {
		return ((ComboLineColumnChartView) hub.findViewById(R.id.chart)).getComboLineColumnChartData();
	}

	@Test
	public void theChartShowsEachDaysAmountAndCountAndADayOpensItsRides() throws Exception {
		ride(1, "00001", "강남역", 15000);
		ride(1, "00002", "교대역", 20000);
		ride(3, "00001", "잠실역", 12000);
		ride(10, "00001", "판교역", 30000);
		openHub();
		assertTrue(sub() instanceof WithdrawalFragment);

		OrdHisGraphFragment g = graph();
		ComboLineColumnChartData data = chart();
		// The default period is seven columns ending at yesterday. Index 6 sums yesterday's two
		// rides (15000 + 20000 = 35000), and index 4 holds the single ride of three days ago,
		// whose date label from the fifth character on is checked too.
		assertEquals(7, data.getColumnChartData().getColumns().size());
		assertEquals(35000f, data.getColumnChartData().getColumns().get(6).getValues().get(0).getValue(), 0);
		assertEquals(12000f, data.getColumnChartData().getColumns().get(4).getValues().get(0).getValue(), 0);
		assertEquals(20000f, data.getLineChartData().getLines().get(0).getValues().get(6).getY(), 0);
		assertEquals(Utility.getDate(-3).substring(5), new String(data.getAxisXBottom().getValues().get(4).getLabelAsChars()));
		// Only days with rides are listed: yesterday and three days ago give 2 rows. Two weeks
		// adds the ride ten days ago (3 rows, 14 columns), and a month gives 30 columns.
		assertEquals(2, g.listView.getCount());

		g.twoWeekButton.performClick();
		assertTrue(AppHost.runUntil(5000, () -> g.listView.getCount() == 3));
		assertEquals(14, chart().getColumnChartData().getColumns().size());
		g.monthButton.performClick();
		assertTrue(AppHost.runUntil(5000, () -> chart().getColumnChartData().getColumns().size() == 30));

		// yesterday is the last of the days listed
		WithdrawalTest.tap(g.listView, 2);
		OrdHisListFragment day = dayList();
		// Begin and end date are both the tapped day, so only its two rides show and the ride of
		// three days ago is absent.
		assertEquals(Utility.getDate(-1), day.beginDateText.getText().toString());
		assertEquals(Utility.getDate(-1), day.endDateText.getText().toString());
		assertEquals(2, day.listView.getCount());
		String shown = AppHost.screenText(hub);
		assertTrue(shown, shown.contains("강남역") && shown.contains("교대역") && !shown.contains("잠실역"));
	}

	@Test
	public void aDayOrAChartTheServerCantAnswerSaysSo() throws Exception {
		ride(1, "00001", "강남역", 15000);
		openHub();
		OrdHisGraphFragment g = graph();
		// From here on the server calls fail on connect. Both the day list and the chart, reopened
		// through the sub-title tab, must show the retry message.
		System.setProperty("smdb.down", "socketConnect");
		WithdrawalTest.tap(g.listView, 0);
		assertTrue(AppHost.runUntil(10000, () -> sub() instanceof OrdHisListFragment && AppHost.screenText(hub).contains("다시 시도해 주세요.")));
		AppHost.dialog().dismiss();
		// back to the chart
		hub.findViewById(R.id.TXT_SUB_TITLE_01).performClick();
		assertTrue(AppHost.runUntil(10000, () -> sub() instanceof OrdHisGraphFragment && AppHost.screenText(hub).contains("다시 시도해 주세요.")));
	}

	@Test
	public void aDayTappedAfterScrollingOpensThatDay() throws Exception {
		// Twenty days with one ride each, paid 10001 to 10020, fill the month list with 20 rows,
		// more than fit on the 640dp screen.
		for (int d = 1; d <= 20; d++) ride(d, "00001", "강남역", 10000 + d);
		openHub();
		OrdHisGraphFragment g = graph();
		g.monthButton.performClick();
		ListView list = g.listView;
		assertTrue(AppHost.runUntil(5000, () -> list.getCount() == 20));
		AppHost.run(300);
		// the finger scrolls down to the end of the list
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(100);
			AppHost.run(100);
		}
		// After scrolling, row 19 is no longer child 19. tap() maps it through the first visible
		// position, and the assert proves the last row, yesterday, is the one that opens.
		WithdrawalTest.tap(list, 19);
		OrdHisListFragment day = dayList();
		assertEquals(Utility.getDate(-1), day.beginDateText.getText().toString());
	}
}
