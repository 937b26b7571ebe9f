package com.lanrolix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolix.stub.BoardServer;
import com.lanrolix.stub.MapServer;
import com.lanrolix.stub.NoticeServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's side of a run or a test: brings the stand-ins up on this machine and points the app at them, sets up
 * the device (phone number, permissions, location), and follows the activities the app starts, as a device would.
 */
public final class AppHost {

	public static final String PHONE = "01012345678";
	/** Seoul City Hall: the device's last known position. */
	public static final double LAT = 37.5663, LON = 126.9779;

	private static int boardPort, mapPort, mapSocketPort, noticePort;

	private AppHost() {}

	/** Starts the board and map stand-ins once, points the settings at them, and starts both servers' data afresh. */
	public static void standInsUp() throws Exception {
		// Only the first call in a JVM starts servers, and later calls just re-point the
		// properties and reset the data.
		if (boardPort == 0) {
			boardPort = BoardServer.start(0);
			mapPort = MapServer.start(0);
			mapSocketPort = MapServer.startSocket(0);
			noticePort = NoticeServer.start(0);
		}
		System.setProperty("board.server", "http://127.0.0.1:" + boardPort + "/");
		System.setProperty("map.server", "http://127.0.0.1:" + mapPort + "/v1/");
		System.setProperty("map.socket", "127.0.0.1:" + mapSocketPort);
		System.setProperty("notice.server", "http://127.0.0.1:" + noticePort + "/");
		// Clearing this means a value set by an earlier test does not carry into the next one.
		System.clearProperty("smdb.down");
		SMDB.reset();
		BoardServer.reset();
	}

	/** A phone with this number, the app's permissions granted and a location fix. */
	public static void device(String phone) {
		Application app = RuntimeEnvironment.getApplication();
		// These are granted up front, so the app's runtime permission checks pass without a
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(phone);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(LAT);
		loc.setLongitude(LON);
		// Stamping the fix with the current time makes it look recent to any check on its age.
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Both providers are enabled before the fix is simulated, so it is delivered as the last
		// known GPS location.
		shadowOf(lm).simulateLocation(loc);
	}

	/** The intent the launcher sends for the manifest's MAIN/LAUNCHER activity. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * What a first run leaves on the phone (branch jisa chosen, terms agreed and, when settingsDone, the first
	 * settings saved), then the launcher's start: returns the intent of the screen the app opens after its intro
	 * and login, not yet opened.
	 */
	public static Intent returningStart(String jisa, boolean settingsDone) throws Exception {
		String p = StaticObj.PREF_NAME;
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the launched intro already reads these values.
		app.getSharedPreferences(p, 0).edit().putString(p + "_JISACD", jisa).putBoolean(p + "_CmpChoice", true)
				.putBoolean(p + "_Consent", true).putBoolean(p + "_FirstSetting", settingsDone).commit();
		open(launcherIntent());
		// This waits up to 15 s for the app to ask for its next screen; peek leaves the request
		// queued.
		runUntil(15000, () -> shadowOf(app).peekNextStartedActivity() != null);
		// Taking the request off the queue here means a later openNext() will not open the same
		// screen a second time.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Forgets the dialogs the app keeps in statics: one left showing by an earlier test of the class would be
	 * dismissed into the new test's looper.
	 */
	public static void forgetDialogs() {
		com.lanrolix.Util.CLoading.mLoadingDialog = null;
		StaticObj.dialog = null;
		StaticObj.mainDialog = null;
		StaticObj.noticeDialog = null;
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name an explicit component, or getComponent() is null and this throws.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() creates, starts and resumes the activity and makes it visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The next activity the app asked to start, opened; null when it asked for none. */
	public static Activity openNext() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Implicit intents such as a dialer or browser request name no class, so they yield null
		// instead of an activity.
		return next == null || next.getComponent() == null ? null : open(next);
	}

	/**
	 * Lets time pass: runs the main looper's due work in steps while the app's own threads (timers, tasks, sockets)
	 * run in real time.
	 */
	public static void run(long millis) throws InterruptedException {
		// Time moves in whole 100 ms steps, so any positive millis is rounded up, and run(250)
		// advances 300 ms.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// A final idle runs anything posted with no delay during the last step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs until the condition holds or the time is up; true when it holds. */
	public static boolean runUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each step, so one that already holds returns at once;
		// runUntil(5000, …) takes at most 50 steps and then checks one last time.
		for (long t = 0; t < millis; t += 100) {
			if (done.getAsBoolean()) return true;
			run(100);
		}
		return done.getAsBoolean();
	}

	/** The texts a view shows, its children's first. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is invisible or gone is skipped together with all its children.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// A TextView's own text goes in before any child's text; blank texts are dropped, and
			// line breaks become spaces so each text stays on one entry.
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** The dialog on top of the screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recently created dialog is looked at, and a dismissed one counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** All the texts on screen: the activity's and, on top, the showing dialog's. */
	public static String screenText(Activity a) {
		// Texts of the activity are joined with " | ", and the dialog's texts follow after " || ".
		StringBuilder sb = new StringBuilder(String.join(" | ", texts(a.getWindow().getDecorView())));
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) sb.append(" || ").append(String.join(" | ", texts(d.getWindow().getDecorView())));
		return sb.toString();
	}

	/** Draws the activity's window (and a showing dialog's over it) into a PNG. */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Each size is at least 1 px, because createBitmap rejects a zero width or height on a
		// window that has not been laid out.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			View dv = d.getWindow().getDecorView();
			// This lays a translucent black over the activity before the dialog, as the system
			// dims behind a dialog.
			canvas.drawColor(0x66000000);
			canvas.save();
			// The dialog is centred, so on a 360 px screen a 300 px dialog starts at x = 30; a
			// wider dialog is pinned to the left edge.
			canvas.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
			dv.draw(canvas);
			canvas.restore();
		}
		// The folder is created so the first screenshot of a run does not fail on a missing path.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
