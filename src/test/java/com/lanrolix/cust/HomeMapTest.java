/*
 * Drives the customer's home map screen, MainMapAct, through the CustRun helpers: each test starts
 * from CustRun.returningCustomer and ends with CustRun.closeAll. Tests open the home with
 * CustRun.home and click its views. They then either poll with CustRun.runUntil for a view or
 * toast to change, or take the next started screen with CustRun.next. Results are read from the
 * views, from StaticObj and from the intents the clicks start.
 */
package com.lanrolix.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.cust.Order.OrdAddAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The customer's home map (start address, side menu, search box). */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	@Before
	public void up() throws Exception {
		// Runs before every test, so each one starts from the same customer setup.
		CustRun.returningCustomer();
	}

	@After
	public void down() {
		// Runs after every test, whether it passed or failed.
		CustRun.closeAll();
	}

	/** The start address is the nearest place to the phone's position (Seoul City Hall, area 태평로1가). */
	@Test
	public void homeMapShowsTheStartAddressOfThePosition() throws Exception {
		MainMapAct home = CustRun.home();
		assertEquals("중구 태평로1가 서울시청", ((TextView) home.findViewById(R.id.TXT_MAP_ADDRESS)).getText().toString());
		// The order button hands that place on as the order's start.
		home.findViewById(R.id.BTN_ORD_ADD).performClick();
		OrdAddAct form = CustRun.next(OrdAddAct.class);
		// The order click has stored the home's place in StaticObj.startPOI, so both its area code
		// and the form's start text are checked.
		assertEquals("1114010300", StaticObj.startPOI.getsAreaCd());
		assertTrue(((TextView) form.findViewById(R.id.TXT_START)).getText().toString().contains("서울시청"));
	}

	/**
	 * The home asks the branch's check page when it comes to the front; once the branch runs an ad page, the page
	 * opens with the customer's phone and mileage balance, and not again until the customer went to another screen.
	 */
	@Test
	public void homeOpensTheBranchsAdPageOnce() throws Exception {
		// INSERT ... SELECT writes one 7,300-point row for each cust row, which is the balance
		// expected later as CustMile=7300.
		com.lanrolix.SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, OPER_DAY)"
				+ " SELECT CUST_NO, JISA_CD, 'S', '운행 적립', 7300, '20240101' FROM cust");
		MainMapAct home = CustRun.home();
		CustRun.run(1000);
		// The notice.adpage property is not set yet, so after a second of running no screen has
		// been started.
		assertEquals(null, CustRun.peekNext());
		// Setting the property to the branch code turns the ad page on; it takes effect only when
		// the home comes back to the front, which CustRun.away brings about.
		System.setProperty("notice.adpage", CustRun.BRANCH);
		CustRun.away();
		assertTrue(CustRun.runUntil(3000, () -> CustRun.peekNext() != null));
		com.lanrolix.AdPageAct ad = CustRun.next(com.lanrolix.AdPageAct.class);
		assertEquals(StaticObj.ADPAGE_URL, shadowOf((android.webkit.WebView) ad.findViewById(R.id.WEB_VIEW)).getLastLoadedUrl());
		// The page URL must carry the branch code, CateCd=2, the host's phone and the 7,300
		// balance; the URL itself is the failure message.
		assertTrue(StaticObj.ADPAGE_URL, StaticObj.ADPAGE_URL.contains("JisaCd=" + CustRun.BRANCH + "&CateCd=2&CustHP=" + com.lanrolix.AppHost.PHONE + "&CustMile=7300"));
		ad.findViewById(R.id.WEB_LINE_CLOSE).performClick();
		CustRun.run(1000);
		// After the close the home is on top again and no second ad page starts, because the
		// customer did not leave the home in between.
		assertEquals(home, CustRun.top());
		assertEquals(null, CustRun.peekNext());
	}

	/** Each side-menu row opens its screen (the rows come from StaticObj.arrMenu). */
	@Test
	public void sideMenuOpensEachScreen() throws Exception {
		MainMapAct home = CustRun.home();
		home.findViewById(R.id.MENU_LIST).performClick();
		TopMenuView menu = (TopMenuView) home.findViewById(R.id.topMenuView);
		assertEquals(View.VISIBLE, menu.getVisibility());
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			// The first row click closes the menu, so the menu is opened again before each later
			// row.
			if (menu.getVisibility() != View.VISIBLE) home.findViewById(R.id.MENU_LIST).performClick();
			menu.getChildAt(i).findViewById(R.id.baseRow).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own row started.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The greedy regex keeps only the text after the last dot, so ".Order.OrdAddAct"
			// becomes OrdAddAct; ISMENU is appended only when the intent carries it.
			opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "")
					+ (next.hasExtra("ISMENU") ? "(ISMENU=" + next.getBooleanExtra("ISMENU", false) + ")" : ""));
			// a row click closes the menu
			assertEquals(View.GONE, menu.getVisibility());
		}
		// The list fixes both which screen each row opens and the order of the rows.
		assertEquals("[SplashActivity, OrdAddAct, SettingAct, NoticeAct, CustChargeAct, RecommendAct, OrdHisCustAct,"
				+ " DestAct(ISMENU=true), VersionAct]", opened.toString());
	}

	/**
	 * A word in the search box lists the matching places (message 10); a picked row becomes the start
	 * address and the order's start.
	 */
	@Test
	public void searchBoxListsPlacesAndAPickIsTheStart() throws Exception {
		MainMapAct home = CustRun.home();
		((EditText) home.findViewById(R.id.EDIT_SEARCH)).setText("서울");
		home.findViewById(R.id.BTN_SEARCH).performClick();
		final View list = home.findViewById(R.id.LINE_SEARCH_LIST);
		// The result list shows only once results arrive, so the test polls for up to 8 s.
		assertTrue(CustRun.runUntil(8000, () -> list.getVisibility() == View.VISIBLE));
		ListView rows = (ListView) home.findViewById(R.id.LIST_SEARCH);
		// every place named or addressed 서울, nearest first: City Hall itself heads the list
		assertEquals("서울시청", ((com.lanrolix.POIDATA) rows.getAdapter().getItem(0)).getsFname());
		// pick keeps the last row named 서울역; -1 means there is none, and the next assertion then
		// fails.
		int pick = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if ("서울역".equals(((com.lanrolix.POIDATA) rows.getAdapter().getItem(i)).getsFname())) pick = i;
		}
		assertTrue(pick >= 0);
		// A null view and id 0 are enough, because only the position selects the POIDATA row.
		rows.performItemClick(null, pick, 0);
		assertEquals(View.GONE, list.getVisibility());
		// The picked place's name alone becomes the address text, and the list closes.
		assertEquals("서울역", ((TextView) home.findViewById(R.id.TXT_MAP_ADDRESS)).getText().toString());
	}

	/** An address asked whole is located: its one answer (message 20) is shown at once, with no list. */
	@Test
	public void anAddressIsShownWithoutAList() throws Exception {
		MainMapAct home = CustRun.home();
		((EditText) home.findViewById(R.id.EDIT_SEARCH)).setText("서울특별시 종로구 사직로 161");
		home.findViewById(R.id.BTN_SEARCH).performClick();
		final TextView address = (TextView) home.findViewById(R.id.TXT_MAP_ADDRESS);
		// The shown address drops the leading city part of what was typed, and no list is opened
		// at any point.
		assertTrue(CustRun.runUntil(8000, () -> "종로구 사직로 161".equals(address.getText().toString())));
		assertEquals(View.GONE, home.findViewById(R.id.LINE_SEARCH_LIST).getVisibility());
	}

	/**
	 * The search box's rules: one letter searches nothing, a word no place has says so, and the back key closes
	 * a shown list before it asks for a second press to leave the app.
	 */
	@Test
	public void searchBoxRules() throws Exception {
		MainMapAct home = CustRun.home();
		final View list = home.findViewById(R.id.LINE_SEARCH_LIST);
		((EditText) home.findViewById(R.id.EDIT_SEARCH)).setText("역");
		home.findViewById(R.id.BTN_SEARCH).performClick();
		CustRun.run(1500);
		// A one-letter word leaves the list hidden even after 1.5 s of running.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("", CustRun.toast());

		((EditText) home.findViewById(R.id.EDIT_SEARCH)).setText("없는장소");
		home.findViewById(R.id.BTN_SEARCH).performClick();
		// A word that no place matches shows the no-results toast and no list.
		assertTrue(CustRun.runUntil(8000, () -> "검색 결과가 없습니다.".equals(CustRun.toast())));
		assertEquals(View.GONE, list.getVisibility());

		((EditText) home.findViewById(R.id.EDIT_SEARCH)).setText("광화문");
		home.findViewById(R.id.BTN_SEARCH).performClick();
		assertTrue(CustRun.runUntil(8000, () -> list.getVisibility() == View.VISIBLE));
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, list.getVisibility());
		// The first back press only closed the list: the latest toast is still the earlier
		// no-results one, so this press showed none.
		assertEquals("검색 결과가 없습니다.", CustRun.toast());
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		// With no list open, the back key asks for a second press instead of leaving.
		assertEquals("종료를 원하시면 뒤로 버튼을 한번 더 눌러주세요.", CustRun.toast());
	}
}
