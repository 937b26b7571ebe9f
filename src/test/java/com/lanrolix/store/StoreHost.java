/*
 * Test helpers for the store screens. loginStore writes the store's cust row into the server
 * database through SMDB and then logs in as the intro does; home and click open screens through
 * AppHost. popupList, dialogWith, pick and row then wait on, tap and read what those screens did.
 * The helpers that wait poll through AppHost.runUntil and then check the view once more, so a
 * timeout gives null rather than an exception. login has to run before any screen opens, because
 * it resets the StaticObj statics and recreates the database.
 */
package com.lanrolix.store;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;

import org.robolectric.RuntimeEnvironment;

/**
 * The store flavour's side of the host. This build's APPTYPE is the customer's, so nothing starts the store screens:
 * a test leaves what a store's earlier runs leave (its row on the server, as its saved settings make it) and logs in
 * through StaticObj.setLogin as the intro screen does, then starts store.MainAct as the intro's store branch does.
 */
public final class StoreHost {

	/**
	 * The name inserted into cust, which tests expect as the home's title.
	 */
	public static final String STORE = "한강포차";
	/** POI 1002, Gangnam station: the store's place. */
	public static final long STORE_TMX = 202184, STORE_TMY = 444277;

	private StoreHost() {}

	/** Stand-ins up, this phone a store of the branch at Gangnam station (area 1168010100), logged in. */
	public static void loginStore(String branch) throws Exception {
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		// CUST_NO 00000101 is the row the tests query afterwards; JISA_CD takes the branch passed
		// in, and the location, POI 1002 and TM values are what the settings fields show first.
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD, CUST_NM, CUST_LOCATION, CUST_AREA_COD, POI_ID,"
				+ " TM_X, TM_Y, AREA_POS_NM, LOGIN_CNT) VALUES ('00000101', ?, ?, ?, '강남역', '1168010100', 1002, ?, ?,"
				+ " '역삼동 강남역', 3)", new Object[] { AppHost.PHONE, branch, STORE, STORE_TMX, STORE_TMY });
		login(branch);
	}

	/** The intro's login with this branch chosen (the statics of an earlier test cleared first). */
	public static android.os.Message login(String branch) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the chosen branch and _FirstOrder at once, before setLogin runs.
		app.getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(StaticObj.PREF_NAME + "_JISACD", branch).putBoolean(StaticObj.PREF_NAME + "_FirstOrder", true).commit();
		// Nulling the statics makes dbCreate and setLogin build them anew instead of reusing those
		// of an earlier test in the same process.
		StaticObj.dbHelper = null;
		StaticObj.db = null;
		StaticObj.mainAct = null;
		StaticObj.loginInfo = null;
		StaticObj.g_Context = app;
		StaticObj.dbCreate();
		StaticObj.getDeviceInfo(app);
		// Only the branch varies; the other referral codes are fixed at zeros, with area 17.
		REFERRINFO r = new REFERRINFO();
		r.setStrJisaCD(branch);
		r.setStrBizCD("0000");
		r.setStrBizTeamCD("000");
		r.setStrBizEmployeeCD("000");
		r.setStrRouteCD("00");
		r.setnAreaCD(17);
		return StaticObj.setLogin(r);
	}

	/** The store home, as the intro opens it once the store's settings are saved. */
	public static MainAct home() throws Exception {
		return (MainAct) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MainAct.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Clicks the view and opens the screen the app then asks for. */
	public static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// 300 ms lets the click's start request reach the looper before openNext looks for it;
		// openNext gives null when nothing was started.
		AppHost.run(300);
		return AppHost.openNext();
	}

	/** The list of the address popup (a Droppy menu) once it shows results, or null. */
	public static ListView popupList(Activity a) throws InterruptedException {
		AppHost.runUntil(6000, () -> {
			ListView lv = a.getWindow().getDecorView().findViewById(R.id.Droppy_List);
			return lv != null && lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
		});
		ListView lv = a.getWindow().getDecorView().findViewById(R.id.Droppy_List);
		// Checked again after the wait, so a list that never filled or is hidden gives null.
		return lv != null && lv.isShown() ? lv : null;
	}

	/** The dialog on top once it shows the view with this id (not the loading one), or null. */
	public static Dialog dialogWith(int id) throws InterruptedException {
		AppHost.runUntil(5000, () -> AppHost.dialog() != null && AppHost.dialog().findViewById(id) != null);
		Dialog d = AppHost.dialog();
		return d != null && d.findViewById(id) != null ? d : null;
	}

	/** Picks a row of a list as a tap does. */
	public static void pick(ListView lv, int position) {
		// The row view comes fresh from the adapter, with no convertView, and the item id passed
		// is always 0.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	/** The first row of a query on the server's database, its columns as text ("" for no row). */
	public static String row(String sql, Object... args) {
		String[] a = new String[args.length];
		// Arguments become text through String.valueOf, so a null argument binds as the string
		// "null".
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		// try-with-resources closes the cursor on every path, including the early return.
		try (Cursor c = SMDB.database().rawQuery(sql, a)) {
			// A query that matches nothing gives "" rather than null.
			if (!c.moveToFirst()) return "";
			StringBuilder sb = new StringBuilder();
			// Columns are joined by "|" with none before the first; a NULL column appends as
			// "null", e.g. "a|null|1".
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : "|").append(c.getString(i));
			return sb.toString();
		}
	}
}
