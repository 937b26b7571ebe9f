/*
 * Robolectric tests drive the order form (OrdAddAct) through the screens it opens for the start,
 * the destination and the stop-overs, and the home map's own destination list. Each test starts
 * from the same returning customer and closes every activity afterwards, so screens opened by one
 * test never reach the next through CustRun.top or CustRun.next. The helpers form, openStart and
 * results build the common path: home map, then form, then a place screen whose address has been
 * looked up, then search results in the pull-to-refresh list. Outcomes are read from three places:
 * the form's views and orderInfo, the phone's tables through CustRun.local, and the server's
 * tables through CustRun.server.
 */
package com.lanrolix.cust.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrolix.R;
import com.lanrolix.cust.CustRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The order's start (StartAct), destination (DestAct) and stop-overs (RouteAct). */
@RunWith(RobolectricTestRunner.class)
public class OrderPlacesTest {

	@Before
	public void up() throws Exception {
		// Runs before every test, so each one sees the same customer and the same default start
		// place that openStart waits for.
		CustRun.returningCustomer();
	}

	@After
	public void down() {
		// Without this, activities left open by a failed or finished test would still be on the
		// stack when the next test asks for the top or next activity.
		CustRun.closeAll();
	}

	static String text(View v, int id) {
		// Casts to TextView, so the id must name a TextView or a subclass such as EditText;
		// another view type throws ClassCastException, and a missing id throws
		// NullPointerException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static OrdAddAct form() throws Exception {
		CustRun.home().findViewById(R.id.BTN_ORD_ADD).performClick();
		// CustRun.next returns the activity started by the click above, typed as OrdAddAct; it
		// must be read right after the click.
		OrdAddAct form = CustRun.next(OrdAddAct.class);
		// Gives the scheduler 300 ms so that work the form posts while opening has run before
		// callers read its views or orderInfo.
		CustRun.run(300);
		return form;
	}

	static ListView results(View screen) {
		// The adapter and rows live on the inner ListView, not on the pull-to-refresh wrapper, so
		// CustRun.pick is given the inner list.
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	static StartAct openStart(OrdAddAct form) throws Exception {
		form.findViewById(R.id.LINE_START).performClick();
		final StartAct start = CustRun.next(StartAct.class);
		// The start screen fills its address after opening, so the text is polled for up to 8000
		// ms until it shows the default place; a timeout fails the assertion instead of returning
		// a half-ready screen.
		assertTrue(CustRun.runUntil(8000, () -> text(start.getWindow().getDecorView(), R.id.TXT_MAP_ADDRESS).contains("서울시청")));
		return start;
	}

	// ---------------------------------------------------------------- start point

	/** Dragging the map looks up the place nearest to its centre; OK makes it the order's start. */
	@Test
	public void startIsPickedByDraggingTheMap() throws Exception {
		OrdAddAct form = form();
		final StartAct start = openStart(form);
		// to Hongik University station, 4.8 km west
		CustRun.dragMap(start.mapFragment, 37.5572, 126.9245);
		// The address is looked up again after the drag, so it is polled until it names the place
		// at the new centre.
		assertTrue(CustRun.runUntil(8000, () -> text(start.getWindow().getDecorView(), R.id.TXT_MAP_ADDRESS).contains("홍대입구역")));
		start.findViewById(R.id.TXT_MAP_ADDRESS_OK).performClick();
		CustRun.settle();
		// The form being on top again proves that the OK button finished the start screen.
		assertEquals(form, CustRun.top());
		// The shown text is passed as the failure message, so a mismatch reports what the form
		// actually displayed.
		assertTrue(text(form.getWindow().getDecorView(), R.id.TXT_START), text(form.getWindow().getDecorView(), R.id.TXT_START).contains("홍대입구역"));
		// Besides the label, the chosen place's area code is written into the form's orderInfo.
		assertEquals("1144012000", form.orderInfo.getStrStartAreaCod());
	}

	/** A start 5 km or more from the phone is asked about; the close button leaves the start as it was. */
	@Test
	public void farStartIsConfirmedAndCloseKeepsTheStart() throws Exception {
		OrdAddAct form = form();
		StartAct start = openStart(form);
		start.findViewById(R.id.BTN_CLOSE).performClick();
		assertTrue(start.isFinishing());
		CustRun.settle();
		// Closing brings back the default start text unchanged, which shows that the close button
		// does not apply the place under the map.
		assertEquals("중구 태평로1가 서울시청", text(form.getWindow().getDecorView(), R.id.TXT_START));

		start = openStart(form);
		// Yeouido park is 6.5 km away
		assertTrue(CustRun.search(start.getWindow().getDecorView(), "여의도공원"));
		CustRun.pick(results(start.getWindow().getDecorView()), "여의도공원");
		start.findViewById(R.id.TXT_MAP_ADDRESS_OK).performClick();
		// For a far start, OK only raises a notice, and the screen must stay open until the notice
		// is answered.
		assertTrue(CustRun.notice(), CustRun.notice().contains("5Km 이상"));
		assertFalse(start.isFinishing());
		// Only the notice's own OK applies the far place to the form.
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		CustRun.settle();
		assertTrue(text(form.getWindow().getDecorView(), R.id.TXT_START).contains("여의도공원"));
	}

	/** A start picked from the results is in the start history on the next visit; a row is picked, the list deleted. */
	@Test
	public void startHistoryRowsArePickedAndDeleted() throws Exception {
		OrdAddAct form = form();
		StartAct first = openStart(form);
		assertTrue(CustRun.search(first.getWindow().getDecorView(), "광화문"));
		CustRun.pick(results(first.getWindow().getDecorView()), "광화문");
		first.findViewById(R.id.TXT_MAP_ADDRESS_OK).performClick();
		CustRun.settle();
		// The picked place's X coordinate is remembered so that picking the same place from the
		// history later can be shown to restore the same position, not only the same name.
		long picked = form.orderInfo.getlStartTmX();

		final StartAct start = openStart(form);
		View screen = start.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A raw ACTION_UP at (5, 5) is sent to the search field. It reaches the field's touch
		// handling, which performClick would skip, and this is what opens the history list. The
		// timestamp t is reused further down because event times are not checked.
		start.findViewById(R.id.EDIT_SEARCH).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		final ListView history = (ListView) start.findViewById(R.id.LISTVIEW_HIS);
		// The history adapter is set after the touch, so the list is polled until it exists and
		// holds two rows; a null adapter counts as not ready yet.
		assertTrue(CustRun.runUntil(5000, () -> history.getAdapter() != null && history.getAdapter().getCount() == 2));
		CustRun.pick(history, "광화문");
		// Picking a history row puts its short name straight into the map address without a new
		// search.
		assertEquals("광화문", text(screen, R.id.TXT_MAP_ADDRESS));
		start.findViewById(R.id.TXT_MAP_ADDRESS_OK).performClick();
		CustRun.settle();
		assertEquals(picked, form.orderInfo.getlStartTmX());

		final StartAct again = openStart(form);
		again.findViewById(R.id.EDIT_SEARCH).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		final ListView rows = (ListView) again.findViewById(R.id.LISTVIEW_HIS);
		assertTrue(CustRun.runUntil(5000, () -> rows.getAdapter() != null));
		again.findViewById(R.id.BTN_HISTORY_DEL).performClick();
		// Deleting the history answers with a toast and hides the history block, instead of
		// leaving an empty list on screen.
		assertEquals("삭제 되었습니다.", CustRun.toast());
		assertEquals(View.GONE, again.findViewById(R.id.LINE_HISTORY_LIST).getVisibility());
		// The check counts only rows of type 0 (start) with nDelete 0, so the history is empty
		// when none of them is left undeleted.
		assertEquals("0", CustRun.local("SELECT COUNT(*) FROM areaSearchTbl WHERE nDelete = 0 AND nType = 0"));
	}

	// ---------------------------------------------------------------- destination

	/**
	 * From the home map's place list: a saved slot (home) is set on the map by search, kept on the phone, and
	 * picking it starts an order to it; a deleted slot is empty again.
	 */
	@Test
	public void savedDestinationStartsAnOrderFromTheHomeMap() throws Exception {
		CustRun.home().findViewById(R.id.BTN_DEST).performClick();
		DestAct dest = CustRun.next(DestAct.class);
		CustRun.run(300);
		final ListView slots = (ListView) dest.findViewById(R.id.DEST_LIST);
		// The destination list always has three slots, with the home slot at row 0, and an unset
		// slot shows the placeholder text.
		assertEquals(3, slots.getAdapter().getCount());
		View home = row(slots, 0);
		assertEquals("등록된 도착지가 없음.", text(home, R.id.TXT_VALUE_01));
		// Each slot row has its own map button, which opens the map fragment titled with that
		// slot's name.
		home.findViewById(R.id.TXT_DEST_MAP).performClick();
		CustRun.run(300);
		// The map is a fragment inside DestAct, so its views are read from the fragment's view
		// rather than from the activity.
		View map = dest.fragment.getView();
		assertEquals("집", text(map, R.id.TXT_MAP_TITLE));
		assertTrue(CustRun.search(map, "강남역"));
		CustRun.pick(results(map), "강남역");
		map.findViewById(R.id.TXT_MAP_ADDRESS_OK).performClick();
		CustRun.run(300);
		// back on the list: the home slot holds the place
		final ListView saved = (ListView) dest.findViewById(R.id.DEST_LIST);
		assertEquals("역삼동 강남역", text(row(saved, 0), R.id.TXT_VALUE_01));
		// The slot is kept in the phone's myAreaTbl (TYPE 1, AREATYPE 0 for home) with the area
		// code of the picked place.
		assertEquals("1168010100", CustRun.local("SELECT AREACD FROM myAreaTbl WHERE TYPE = 1 AND AREATYPE = 0"));
		// and the destination history
		assertEquals("강남역", CustRun.local("SELECT sDetail FROM areaSearchTbl WHERE nDelete = 0 AND nType = 1"));

		// TXT_DEST_SET finishes the destination list and starts a new order form with that
		// destination, so the form is read through CustRun.next, not CustRun.top.
		row(saved, 0).findViewById(R.id.TXT_DEST_SET).performClick();
		CustRun.settle();
		assertTrue(dest.isFinishing());
		OrdAddAct form = CustRun.next(OrdAddAct.class);
		// The form shows the district as well as the place name, which the slot row leaves out.
		assertEquals("강남구 역삼동 강남역", text(form.getWindow().getDecorView(), R.id.TXT_DEST));
		assertEquals("1168010100", form.orderInfo.getStrDestAreaCod());

		// the list again: delete the home slot
		form.findViewById(R.id.LINE_DEST).performClick();
		DestAct again = CustRun.next(DestAct.class);
		again.findViewById(R.id.TXT_TITLE_01).performClick();
		CustRun.run(300);
		ListView list = (ListView) again.findViewById(R.id.DEST_LIST);
		row(list, 0).findViewById(R.id.BTN_VALUE_01).performClick();
		// A slot is deleted only after its confirmation notice is answered with OK.
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		CustRun.run(300);
		list = (ListView) again.findViewById(R.id.DEST_LIST);
		// A fresh row built after the delete shows the placeholder again.
		assertEquals("등록된 도착지가 없음.", text(row(list, 0), R.id.TXT_VALUE_01));
	}

	static View row(ListView list, int position) {
		// getView with a null convertView builds a new row from the adapter's current data on
		// every call. Clicks on that row reach the listeners getView sets, but a row built before
		// a change keeps its old text, so callers build a new one after each change.
		return list.getAdapter().getView(position, null, list);
	}

	// ---------------------------------------------------------------- stop-overs

	/**
	 * Stop-overs are added by search into their slots, one is removed, and the form gets the rest in slot
	 * order; the saved order carries them.
	 */
	@Test
	public void stopOversReturnInOrder() throws Exception {
		OrdAddAct form = form();
		form.findViewById(R.id.LINE_ROUTE).performClick();
		RouteAct route = CustRun.next(RouteAct.class);
		CustRun.run(300);
		View map = route.mapFragment.getView();
		// The stop-over map opens on slot 1, and the first addStop call fills that slot.
		assertEquals("경유지 1", text(map, R.id.TXT_MAP_TITLE));
		addStop(route, "광화문");
		final ListView slots = (ListView) route.findViewById(R.id.ROUTE_LIST);
		// slot 2 and 3 by their rows
		for (int slot = 1; slot <= 2; slot++) {
			row(slots, slot).findViewById(R.id.TXT_VALUE_01).performClick();
			CustRun.run(300);
			// Slot 2 gets one place and slot 3 the other, which fixes the order checked on the
			// form.
			addStop(route, slot == 1 ? "명동성당" : "서울역");
		}
		// each is in the stop-over history
		assertEquals("3", CustRun.local("SELECT COUNT(*) FROM areaSearchTbl WHERE nDelete = 0 AND nType = 2"));
		// all three are set: no more
		route.findViewById(R.id.TXT_TITLE_02).performClick();
		// With all three slots filled, the add button answers with a toast and opens no fourth
		// slot.
		assertEquals("경유지는 최대 3개만 가능합니다.", CustRun.toast());
		// the first is removed
		ListView list = (ListView) route.findViewById(R.id.ROUTE_LIST);
		// Removing slot 1 also needs the confirmation notice.
		row(list, 0).findViewById(R.id.BTN_VALUE_01).performClick();
		CustRun.clickInNotice(R.id.BTN_POP_OK);
		// BTN_ORD_ROUTE sends the remaining stop-overs back to the form and finishes the route
		// screen.
		route.findViewById(R.id.BTN_ORD_ROUTE).performClick();
		CustRun.settle();
		assertEquals(form, CustRun.top());
		String shown = text(form.getWindow().getDecorView(), R.id.TXT_ROUTE);
		// The remaining stops are numbered again from 1, one per line and in slot order, so
		// removing the first turns the second slot into entry 1.
		assertTrue(shown, shown.matches("1\\. .*명동성당\\n2\\. .*서울역"));
		// The form keeps the locations as one string with the entries separated by '|', and two
		// entries remain.
		assertEquals(2, form.orderInfo.getStrLudLocation().split("\\|").length);
		OrderFormTest.save(form);
		// Saving the order copies the form's joined stop-over names unchanged into the server's
		// LUD_AREA_NM.
		assertEquals(form.orderInfo.getStrLudAreaNm(), CustRun.server("SELECT LUD_AREA_NM FROM ord"));
		// On the server the names keep the slot order and stay joined by '|'.
		assertTrue(CustRun.server("SELECT LUD_AREA_NM FROM ord").matches(".*명동성당\\|.*서울역"));
	}

	/** The stop-over map's microphone searches what was said on that map (call type 6, route). */
	@Test
	public void spokenWordSearchesTheStopOverMap() throws Exception {
		OrdAddAct form = form();
		form.findViewById(R.id.LINE_ROUTE).performClick();
		RouteAct route = CustRun.next(RouteAct.class);
		CustRun.run(300);
		final View map = route.mapFragment.getView();
		// The mic click creates the speech recognizer, so getLatestSpeechRecognizer on the next
		// lines only finds it after this click.
		map.findViewById(R.id.BTN_MIC).performClick();
		Bundle said = new Bundle();
		// The results go under SpeechRecognizer.RESULTS_RECOGNITION as a list with a single spoken
		// word.
		said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("명동성당")));
		org.robolectric.Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
		// The recognized word starts a search, and the result list becoming visible is the sign
		// that the search ran on this map.
		assertTrue(CustRun.runUntil(8000, () -> map.findViewById(R.id.LINE_PULL_LIST).getVisibility() == View.VISIBLE));
		assertEquals("명동성당", text(map, R.id.EDIT_SEARCH));
	}

	/** Searches the word on the stop-over map and picks the place of that name (which fills the slot). */
	static void addStop(RouteAct route, String place) throws Exception {
		// The map fragment's view is read again on every call instead of being kept, so each
		// search runs on the view shown for the current slot.
		View map = route.mapFragment.getView();
		assertTrue(CustRun.search(map, place));
		CustRun.pick(results(map), place);
		// After the pick, 300 ms of the scheduler lets the picked place fill the slot before the
		// caller reads the list.
		CustRun.run(300);
	}
}
