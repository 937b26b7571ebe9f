/*
 * Static helpers for the customer-side order tests. returningCustomer sets up the phone and resets
 * the app's statics. launch, open, next and settle then run screens through Robolectric activity
 * controllers on a stack kept here, following the order the system uses. The stack and stopped
 * lists are state shared across calls; returningCustomer and closeAll both clear them, so each
 * test starts from an empty stack. The remaining helpers tap lists and dialogs, drag the map, and
 * read single values from the phone's database and from the server's.
 */
package com.lanrolix.cust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.AppHost;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The customer's side of the order tests: the phone as a returning customer left it, and the screens the app
 * opens, one over the other as the system stacks them (the one below pauses and stops, a finished one is
 * destroyed and hands its result to the one below, which resumes).
 */
public final class CustRun {

	/** The branch the customer chose on the first run (Gangnam). */
	public static final String BRANCH = "10001";
	/** The customer's number on the server. */
	public static final String CUST_NO = "00000001";
	/** Today's operating day. */
	public static final String TODAY = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());

	/**
	 * Controllers of the open screens, bottom first; the last one is the top.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Controllers that open paused and stopped because a screen opened over them. settle resumes a
	 * stopped top, and closeAll does not stop them again.
	 */
	private static final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();

	private CustRun() {}

	/**
	 * Stand-ins up, this phone, and what the first run left (branch chosen, terms agreed, first settings
	 * saved); the app's statics as a new process has them.
	 */
	public static void returningCustomer() throws Exception {
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		// Frames run as the clock passes, not all at once: the status screens' pulsing icons repeat forever.
		ShadowChoreographer.setPaused(true);
		// Keys are this preference file's name plus a suffix. commit writes them synchronously,
		// before any screen reads them.
		String p = "idriver.cust.preference";
		RuntimeEnvironment.getApplication().getSharedPreferences(p, Context.MODE_PRIVATE).edit().putString(p + "_JISACD", BRANCH)
				.putBoolean(p + "_CmpChoice", true).putBoolean(p + "_Consent", true).putBoolean(p + "_FirstSetting", true)
				.putBoolean(p + "_FirstOrder", true).commit();
		// the server's row of this customer from the first run
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD, BIZ_CD, BIZ_TEAM_CD, BIZ_EMPLOYEE_CD, ROUTE_CD,"
				+ " AREA_CD, LOGIN_CNT, REG_DATE) VALUES (?, ?, ?, '0000', '000', '000', '00', 17, 1, datetime('now', 'localtime'))",
				new Object[] { CUST_NO, AppHost.PHONE, BRANCH });
		// Statics survive between tests in one JVM, so everything a running app sets is put back
		// to what a fresh process starts with.
		stack.clear();
		stopped.clear();
		StaticObj.loginInfo = null;
		StaticObj.dbHelper = null;
		StaticObj.db = null;
		StaticObj.opt = null;
		StaticObj.mainMapAct = null;
		StaticObj.ordCustAddAct = null;
		StaticObj.ordAllocAct = null;
		StaticObj.ordAllocListAct = null;
		StaticObj.startAct = null;
		StaticObj.destAct = null;
		StaticObj.routeAct = null;
		StaticObj.setCustAct = null;
		StaticObj.ordStatus = null;
		StaticObj.mVecOrd.clear();
		StaticObj.isOneMoreOrd = false;
		StaticObj.startPOI = null;
		StaticObj.myPoi = null;
		StaticObj.destPoi = null;
		StaticObj.mVecRoute.clear();
		StaticObj.cardInfoTmp = null;
		StaticObj.CARD_LOCK_TYPE = 0;
	}

	/** Ends the test's run: closes the dialogs and destroys the screens, which stops their timers. */
	public static void closeAll() {
		// Closes dialogs first, then screens from the top down. Failures are swallowed so that one
		// broken screen does not keep the rest open.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			try {
				if (d.isShowing()) d.dismiss();
			} catch (RuntimeException e) {
				// its window is gone already
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			try {
				// A screen in stopped was already paused and stopped by open, so only destroy is
				// left for it.
				if (!stopped.contains(c)) c.pause().stop();
				c.destroy();
			} catch (RuntimeException e) {
				// a screen that fails to close leaves nothing the next test uses
			}
		}
		stack.clear();
		stopped.clear();
		com.lanrolix.Util.CLoading.mLoadingDialog = null;
		// Clears these system properties so a value one test set does not reach the next.
		System.clearProperty("smdb.down");
		System.clearProperty("notice.adpage");
	}

	/** The launcher's start: follows the screens the app opens until the given one shows, and returns it. */
	public static <T extends Activity> T launch(Class<T> until) throws Exception {
		open(AppHost.launcherIntent());
		// Polls for up to 20 seconds in 200 ms steps (100 rounds). Each round opens the screen the
		// app asked for and closes finished ones, until a screen of the wanted class appears.
		for (long t = 0; t < 20000; t += 200) {
			AppHost.run(200);
			Activity a = next();
			settle();
			if (until.isInstance(a)) return until.cast(a);
		}
		throw new AssertionError(until.getSimpleName() + " never opened; on top: " + top());
	}

	/** The home map as the app opens it for a returning customer, once it shows the start address. */
	public static MainMapAct home() throws Exception {
		final MainMapAct home = launch(MainMapAct.class);
		final TextView address = (TextView) home.findViewById(com.lanrolix.R.id.TXT_MAP_ADDRESS);
		// The address view first shows a searching text. The home map counts as ready once it
		// holds a real address within eight seconds.
		if (!AppHost.runUntil(8000, () -> address.getText().length() > 0 && !address.getText().toString().contains("찾는 중"))) {
			throw new AssertionError("no start address on the home map");
		}
		return home;
	}

	/** Opens the activity over the current top one, as the system does. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name its component, since the class is loaded from it; an intent without
		// one throws here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// Follows the system's order: the screen below pauses, setup creates, starts and resumes
		// the new one, and only then does the one below stop. A finishing screen below is left for
		// settle to destroy.
		if (below != null && !below.get().isFinishing()) below.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		if (below != null && !below.get().isFinishing()) {
			below.stop();
			stopped.add(below);
		}
		stack.add(c);
		return c.get();
	}

	/** The next activity the app asked for, opened; null when it asked for none. */
	public static Activity next() throws Exception {
		// Takes the next start request off Robolectric's queue; a request without a component is
		// dropped and null returned.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : open(next);
	}

	/** The next activity the app asked for, which must be of this class. */
	public static <T extends Activity> T next(Class<T> cls) throws Exception {
		Activity a = next();
		if (!cls.isInstance(a)) throw new AssertionError("expected " + cls.getSimpleName() + ", opened " + a);
		return cls.cast(a);
	}

	/** The class of the next activity the app asked for, without opening it; null when none. */
	public static String peekNext() {
		// Peeking leaves the request queued, so a later next still opens it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
	}

	/** Drops the activities the app asked for and nobody opened. */
	public static void forgetStarted() {
		// Each call removes one queued request; the loop ends when the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Destroys the finished activities (a result goes to the one below when it asked for it) and resumes the top
	 * one if it was stopped.
	 */
	public static void settle() {
		// Works from the top down, so a finished screen hands its result to the one directly below
		// before that one is looked at.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (!a.isFinishing()) continue;
			stack.remove(i);
			// A stopped screen only needs destroying; one still running goes through pause and
			// stop first.
			if (stopped.remove(c)) c.destroy();
			else c.pause().stop().destroy();
			if (i > 0) {
				// After the removal at i, the screen below is still at i - 1.
				Activity below = stack.get(i - 1).get();
				try {
					// Robolectric throws when the screen below did not start this one for a
					// result, and then nothing is delivered.
					shadowOf(below).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				} catch (RuntimeException notAsked) {
					// started without asking for a result
				}
			}
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
			// Only a top that open had stopped is restarted and resumed.
			if (stopped.remove(c)) c.restart().resume();
		}
	}

	/** The user leaves the top screen (home button) and comes back to it. */
	public static void away() throws Exception {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		// Pauses and stops the top without finishing it and lets 100 ms pass, then restarts and
		// resumes it.
		c.pause().stop();
		AppHost.run(100);
		c.restart().resume();
		AppHost.run(100);
	}

	/** The activity on top. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets time pass (the app's timers and threads run), then closes what finished meanwhile. */
	public static void run(long ms) throws Exception {
		AppHost.run(ms);
		settle();
	}

	/** Runs until the condition holds (true) or the time is up (false), closing what finishes meanwhile. */
	public static boolean runUntil(long ms, java.util.function.BooleanSupplier done) throws Exception {
		// Checks before each 100 ms step and once more at the end, so a condition met during the
		// last step still counts; 8000 ms allows up to 80 steps.
		for (long t = 0; t < ms; t += 100) {
			if (done.getAsBoolean()) return true;
			run(100);
		}
		return done.getAsBoolean();
	}

	/** Taps the row of the list whose place (POIDATA) or history entry (HISTORYAREA) has this name or address. */
	public static void pick(android.widget.AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// A place row matches on its name or its address, a history row on its address or its
			// detail; rows of other types never match.
			String n = o instanceof com.lanrolix.POIDATA ? ((com.lanrolix.POIDATA) o).getsFname() + "|" + ((com.lanrolix.POIDATA) o).getsAddress()
					: o instanceof HISTORYAREA ? ((HISTORYAREA) o).getsAddress() + "|" + ((HISTORYAREA) o).getsDetail() : null;
			// Splitting at "|" and requiring one whole part to equal the name means a prefix alone
			// does not match.
			if (n != null && java.util.Arrays.asList(n.split("\\|")).contains(name)) {
				// performItemClick with a null view still calls the list's item click listener for
				// that position.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Types the word into the search box and presses its search button; true once the result list shows. */
	public static boolean search(View screen, String word) throws Exception {
		((android.widget.EditText) screen.findViewById(com.lanrolix.R.id.EDIT_SEARCH)).setText(word);
		screen.findViewById(com.lanrolix.R.id.BTN_SEARCH).performClick();
		final View list = screen.findViewById(com.lanrolix.R.id.LINE_PULL_LIST);
		// The result list becoming visible within eight seconds counts as a finished search.
		return runUntil(8000, () -> list.getVisibility() == View.VISIBLE);
	}

	/** The map the fragment hands out. */
	public static GoogleMap map(SupportMapFragment f) {
		// The callback writes into this one-element array, which stays null if no map arrives
		// within the 50 ms frame.
		final GoogleMap[] m = new GoogleMap[1];
		f.getMapAsync(map -> m[0] = map);
		// a frame passes, so layout runs and the messages behind it
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		return m[0];
	}

	/** A finger drags the map (through the view that holds it on screen) until its centre is at lat/lon. */
	public static void dragMap(SupportMapFragment f, double lat, double lon) {
		LatLng c = map(f).getCameraPosition().target;
		// size is the world's width in pixels at this zoom: 256 px tiles times density times
		// 2^zoom. At density 1 and zoom 10 it is 262,144 px, so 0.01 degree of longitude is about
		// 7.3 px.
		double size = 256.0 * f.getResources().getDisplayMetrics().density * Math.pow(2, map(f).getCameraPosition().zoom);
		// dy is the difference in Mercator y, which runs from 0 at the world's top edge to 1 at
		// the bottom, times the same size.
		float dx = (float) ((lon - c.longitude) / 360.0 * size), dy = (float) ((mercatorY(lat) - mercatorY(c.latitude)) * size);
		// The touch goes to the TouchableWrapper when it holds the fragment's view, so the wrapper
		// sees the drag.
		View v = f.getView().getParent() instanceof TouchableWrapper ? (View) f.getView().getParent() : f.getView();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger moves against the wanted shift, because dragging content left brings points
		// to the east into the centre. It covers half the way at 50 ms and all of it at 100 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - dx / 2, y - dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
	}

	private static double mercatorY(double lat) {
		// Mercator y as a fraction of the world's height: at latitude 0, s is 0, the log is 0 and
		// y is 0.5; northern latitudes give less.
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/** The texts of the dialogs showing, the latest last ("" when none shows). */
	public static String notice() {
		StringBuilder sb = new StringBuilder();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// Texts within one dialog are joined by " | " and dialogs by " || ", in the order
			// Robolectric recorded them.
			if (d.isShowing()) sb.append(sb.length() > 0 ? " || " : "").append(String.join(" | ", AppHost.texts(d.getWindow().getDecorView())));
		}
		return sb.toString();
	}

	/** Taps the button of the latest showing dialog that has it. */
	public static void clickInNotice(int id) {
		noticeView(id).performClick();
	}

	/** The view with this id of the latest showing dialog that has one. */
	public static View noticeView(int id) {
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		// Searches newest first, so a dialog on top wins over the same id in one below; dismissed
		// dialogs are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
			if (v != null) return v;
		}
		throw new AssertionError("no dialog shows " + id);
	}

	/** The text of the latest toast ("" when none). */
	public static String toast() {
		CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return t == null ? "" : t.toString();
	}

	/** One value the phone's own database holds (first column of the first row), as text; null when no row. */
	public static String local(String sql, String... args) {
		// Reads through StaticObj.dbHelper, which returningCustomer sets to null, so the app must
		// have set it again. The cursor is closed even when reading fails.
		android.database.Cursor c = StaticObj.dbHelper.getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * An order this customer placed earlier today from City Hall to Gangnam station (15,000 won, cash when
	 * cardYn is "0", card when "1" with the card state given), waiting for a driver ("00").
	 */
	public static void orderOnServer(String ordNo, String cardYn, String cardState) {
		// ORD_DATE is now minus ordNo minutes, so ordNo must be digits: "00005" gives an order
		// placed 5 minutes ago. CARD_YN and CV_STATE come from the arguments.
		SMDB.database().execSQL("INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, CUST_NM, CUST_HP, CUST_TEL1, ORD_START,"
				+ " START_AREA_COD, START_POI_ID, START_TM_X_POS, START_TM_Y_POS, ORD_LOCAL, DEST_AREA_COD, LOCAL_POI_ID,"
				+ " LOCAL_TM_X_POS, LOCAL_TM_Y_POS, ORD_PAY, ORD_KMRANGE, PAY_WAY, TIP_PAY, MAP_SPOS_LNM, MAP_EPOS_LNM, CARD_YN,"
				+ " ORD_SENDST, ORD_DATE, CV_STATE) VALUES (?, ?, ?, ?, '', ?, ?, '중구 태평로1가 서울시청', '1114010300', 1001,"
				+ " 197792, 451868, '강남구 역삼동 강남역', '1168010100', 1002, 202184, 444277, 15000, '8.8', '1', 0, '서울시청', '강남역',"
				+ " ?, '00', datetime('now', 'localtime', '-' || ? || ' minutes'), ?)",
				new Object[] { TODAY, ordNo, CUST_NO, BRANCH, AppHost.PHONE, AppHost.PHONE, cardYn, Integer.parseInt(ordNo), cardState });
	}

	/**
	 * A card registered on this phone, as the card screen saves it (the number's first 8 digits, month): without
	 * a lock when password is null, else locked with that 4-digit password.
	 */
	public static void cardOnPhone(String cardNo, String month, String password) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		String plain = cardNo + "|" + month + "|" + app.getPackageName();
		// Rounds the length up to a multiple of 16: a 30-character text gives 32, and a
		// 32-character one stays 32.
		int len = (plain.length() + 15) / 16 * 16;
		// When a password is given, it leads the key, ahead of text built from the phone number.
		String key = password == null ? com.lanrolix.Util.Utility.fillZero(AppHost.PHONE, 1, 16)
				: password + com.lanrolix.Util.Utility.fillZero(AppHost.PHONE, 1, 12);
		byte[] enc = StaticObj.getEncrypt(key, com.lanrolix.Util.Utility.fillZero(plain, 1, len));
		String p = "idriver.cust.preference";
		// Lock type is 0 without a password and 1 with one; the encrypted bytes are stored as
		// Base64.
		app.getSharedPreferences(p, Context.MODE_PRIVATE).edit().putInt(p + "_CARD_LOCK_TYPE", password == null ? 0 : 1)
				.putString(p + "_CARD_ENC", android.util.Base64.encodeToString(enc, 0)).commit();
	}

	/** One value the stand-in server holds (first column of the first row), as text; null when no row. */
	public static String server(String sql, Object... args) {
		String[] s = new String[args.length];
		// rawQuery only takes strings, so each argument goes through String.valueOf, and a null
		// argument becomes the text "null".
		for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
		android.database.Cursor c = SMDB.database().rawQuery(sql, s);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
