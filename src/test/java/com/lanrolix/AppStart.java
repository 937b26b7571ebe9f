package com.lanrolix;

import android.app.Activity;
import android.content.Intent;

import com.lanrolix.store.MainAct;
import com.lanrolix.store.StoreHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app in its host (README: the start command). Robolectric launches the manifest's MAIN/LAUNCHER activity
 * with the stand-ins up, runs the main looper and the app's timers until no new screen opens, prints each activity
 * that opened with the texts it shows, and writes a PNG of each screen under target/screens/.
 * -Dphone=NUMBER sets the device's phone number (none: -Dphone=); -Dsettle=MS how long a quiet screen counts as settled;
 * -Dstart=store starts the store flavour's home instead (none when the login is refused).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.standInsUp();
		// Frames come as the clock moves, so a screen that animates for ever (the order status' pulse) still settles.
		ShadowChoreographer.setPaused(true);
		AppHost.device(System.getProperty("phone", AppHost.PHONE));
		// The default is 6000 ms, which is twelve empty 500 ms rounds.
		long settle = Long.getLong("settle", 6000);
		File dir = new File(System.getProperty("screens", "target/screens"));

		List<Activity> opened = new ArrayList<>();
		Intent launch = AppHost.launcherIntent();
		// Without -Dstart=store the launcher intent from the manifest is used as it is.
		if ("store".equals(System.getProperty("start"))) {
			// The store flavour, which this build's intro never opens: the phone as a store's first run leaves it
			// (branch chosen, terms agreed), the intro's login, then the store home as the intro's store branch opens it.
			String p = StaticObj.PREF_NAME;
			RuntimeEnvironment.getApplication().getSharedPreferences(p, 0).edit().putBoolean(p + "_CmpChoice", true)
					.putBoolean(p + "_Consent", true).commit();
			android.os.Message login = StoreHost.login("10001");
			// A non-zero what is a refused login, and obj carries the message that is printed.
			if (login.what != 0) {
				// As the intro: a refused login shows the app's message (StaticObj.exitNotice) and opens no screen.
				System.out.println("login refused: " + login.obj);
				return;
			}
			// NEW_TASK matches starting the activity from a non-activity context.
			launch = new Intent(RuntimeEnvironment.getApplication(), MainAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Activity current = AppHost.open(launch);
		show(current, opened, dir);
		long quiet = 0;
		// The cap of twenty screens stops a loop where screens keep opening one another.
		while (quiet < settle && opened.size() < 20) {
			AppHost.run(500);
			Activity next = AppHost.openNext();
			if (next != null) {
				current = next;
				show(current, opened, dir);
				quiet = 0;
			} else {
				// A new screen resets quiet to zero, so the settle time counts only from the last
				// screen opened.
				quiet += 500;
			}
		}
		// The last screen as it settled, with any notice it shows.
		System.out.println("settled on " + current.getClass().getName() + ": " + AppHost.screenText(current));
		// The name reuses the last screen's number, so for example 05-X-settled.png sorts right
		// after 05-X.png.
		AppHost.screenshot(current, new File(dir, String.format("%02d-%s-settled.png", opened.size(), current.getClass().getSimpleName())));
	}

	private static void show(Activity a, List<Activity> opened, File dir) throws Exception {
		opened.add(a);
		// The 300 ms lets the screen load and draw its first data before its texts are read and
		// drawn.
		AppHost.run(300);
		System.out.println("opened " + a.getClass().getName() + ": " + AppHost.screenText(a));
		AppHost.screenshot(a, new File(dir, String.format("%02d-%s.png", opened.size(), a.getClass().getSimpleName())));
	}
}
