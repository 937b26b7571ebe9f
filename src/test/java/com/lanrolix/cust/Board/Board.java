/*
 * Helpers for the board tests, in three groups. The first acts on the board server over HTTP as
 * another user's app would: sign-in, nickname, posts with JPEG photos, comments and reads. The
 * second makes picture files and gallery or camera results. The third serves a loopback web page
 * for link previews. The last group drives the app's own screens: openTimeline() follows the
 * splash screen into the timeline, and tap(), next() and settle() wait out loading dialogs and the
 * double-tap guard. fresh() must run first in each test so the board statics start empty.
 */
package com.lanrolix.cust.Board;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The board tests' side of a run: other users (and this device before it signs in) acting on the board server as
 * their apps would, the way to the timeline from the timeline button, taps that wait out the app's double-tap guard,
 * and picture files a gallery or camera would leave.
 */
final class Board {

	private Board() {}

	/** The stand-ins up, this device, and the board's statics as a fresh start leaves them. */
	static void fresh() throws Exception {
		AppHost.standInsUp();
		AppHost.device(AppHost.PHONE);
		StaticObj2.netHandler = null;
		CLoading.mLoadingDialog = null;
		TimelineFragment.lastScrollYn = true;
	}

	// ------------------------------------------------------------ the board server, as another app calls it

	/** Signs a device in; returns {token, user id}. */
	static String[] auth(String phone, String serial) throws Exception {
		// Form fields are sent unencoded, so the phone and serial must be URL-safe as given.
		JSONObject items = call("POST", "auth", null, "phone_number=" + phone + "&device_serial_no=" + serial).getJSONObject("items");
		return new String[]{items.getString("access_token"), items.getJSONObject("user_info").getString("user_id")};
	}

	/** This device signed in from outside the app: the app's own token goes stale. */
	static String[] me() throws Exception {
		// The serial comes from the same StaticObj2 call the app uses, so the server sees the
		// app's own device and issues a new token.
		return auth(AppHost.PHONE, StaticObj2.getDeviceSerialNo(RuntimeEnvironment.getApplication()));
	}

	/** The session the app holds now. */
	static String appToken() {
		return com.lanrolix.Util.PrefUtil.getAppSharedString(RuntimeEnvironment.getApplication(), "CNS_ACCESS_TOKEN", "");
	}

	static void nick(String token, String nick) throws Exception {
		call("PUT", "profile/me/nickname", token, "nick_name=" + enc(nick));
	}

	/** A post with the given number of photos; returns its timeline_seq. */
	static String post(String token, String contents, int photos) throws Exception {
		// The fixed boundary must not occur in the contents or the photo bytes, or the server
		// would split the body there.
		String boundary = "b0undary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		part(body, boundary, "contents", null, contents.getBytes(StandardCharsets.UTF_8));
		// Each photo uses its index as seed, so photos within one post differ in colour.
		for (int i = 0; i < photos; i++) part(body, boundary, "photos", "p" + i + ".jpg", jpegBytes(40, 30, i));
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		JSONObject r = send("POST", "timeline", token, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		// The server answers with the new post as the first item in the list.
		return r.getJSONObject("items").getJSONArray("list").getJSONObject(0).getString("timeline_seq");
	}

	static void comment(String token, String seq, String text) throws Exception {
		call("POST", "timeline/" + seq + "/reply", token, "comment=" + enc(text));
	}

	/** The timeline as that user sees it, newest first. */
	static JSONObject timeline(String token, String query) throws Exception {
		return call("GET", "timeline?" + query, token, null).getJSONObject("items");
	}

	static JSONArray comments(String token, String seq) throws Exception {
		return call("GET", "timeline/" + seq + "/reply?offset=0", token, null).getJSONObject("items").getJSONArray("list");
	}

	static JSONObject call(String method, String path, String token, String form) throws Exception {
		return send(method, path, token, "application/x-www-form-urlencoded",
				form == null ? null : form.getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject send(String method, String path, String token, String type, byte[] body) throws Exception {
		// board.server must end with '/', since "v1/" is appended directly.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("board.server") + "v1/" + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) c.setRequestProperty("access_token", token);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) { out.write(body); }
		}
		// Error responses are read from the error stream, so the server's text reaches the
		// assertion message below.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(method + " " + path + ": " + text, c.getResponseCode() < 400);
		return new JSONObject(text);
	}

	private static void part(ByteArrayOutputStream body, String boundary, String name, String file, byte[] data) throws Exception {
		// A file part adds a filename and an image/jpeg type. Plain fields have neither.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (file == null ? "" : "; filename=\"" + file + "\"\r\nContent-Type: image/jpeg") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	// ------------------------------------------------------------ pictures

	/** JPEG bytes of a w x h picture: a colour field, or noise when seed < 0. */
	static byte[] jpegBytes(int w, int h, int seed) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(seed);
		// Seed 0 gives 0x204060 and seed 1 gives 0x536271. The Random is only read when seed < 0,
		// where every pixel gets its own noise.
		int colour = 0x204060 + seed * 0x332211;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, seed < 0 ? r.nextInt() : colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** A picture file as the gallery lists it (or as the camera leaves it at path). */
	static File picture(File file, int w, int h, int seed) throws Exception {
		// The camera and gallery paths may not exist yet.
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), jpegBytes(w, h, seed));
		return file;
	}

	static File galleryFile(String name) throws Exception {
		// The seed is the name's length, so two names of equal length give identical picture
		// bytes.
		return picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + name), 64, 48, name.length());
	}

	/** The result GalleryActivity returns in MULTI mode for these files. */
	static Intent galleryMulti(File... files) {
		// The three arrays are parallel: index i of each describes files[i].
		String[] path = new String[files.length], name = new String[files.length], mime = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			path[i] = files[i].getAbsolutePath();
			name[i] = files[i].getName();
			mime[i] = "image/jpeg";
		}
		return new Intent().putExtra("filePath", path).putExtra("fileName", name).putExtra("fileMime", mime);
	}

	/** The result GalleryActivity returns in SINGLE mode. */
	static Intent gallerySingle(File file) {
		return new Intent().putExtra("filePath", file.getAbsolutePath()).putExtra("fileName", file.getName())
				.putExtra("fileMime", "image/jpeg");
	}

	/** The device's media provider as far as the app's camera intents use it: a scanned file keeps its URI. */
	public static class MediaProvider extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Answers any call by wrapping arg, taken as a file path, in a file URI under
			// EXTRA_STREAM.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** A camera app on the device, so ACTION_IMAGE_CAPTURE resolves. */
	static void camera() {
		// Registers the provider under MediaStore's authority, and a capture resolver, so both the
		// app's resolveActivity check and its media calls succeed.
		org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.camera";
		info.activityInfo.name = "com.example.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), info);
	}

	/** The camera writes its picture where the app asked and returns RESULT_OK to the activity. */
	static void shoot(Activity activity) throws Exception {
		// Peeks, leaving the request queued for result() to consume.
		Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertTrue(capture.toString(), android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Writes an 80x60 picture, seed 7, to the EXTRA_OUTPUT path. The RESULT_OK carries no
		// data, as with a camera given an output URI.
		picture(new File(out.getPath()), 80, 60, 7);
		result(activity, Activity.RESULT_OK, null);
	}

	/** Hands the activity's last request for a result the given answer, as the system does. */
	static Intent result(Activity activity, int code, Intent data) throws Exception {
		// Consumes the request, so the same request cannot be answered twice. receiveResult
		// delivers it to onActivityResult.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, code, data);
		AppHost.run(300);
		return request;
	}

	// ------------------------------------------------------------ a local web page for link previews

	private static HttpServer web;

	/** Serves the page at /name with the given head, on this machine; returns its URL. */
	static String page(String name, String head) throws Exception {
		// One server on an ephemeral loopback port serves all pages. Each name may be registered
		// only once, since createContext rejects a path it already has.
		if (web == null) {
			web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			web.start();
		}
		final byte[] html = ("<html><head>" + head + "</head><body><p>body text</p></body></html>").getBytes(StandardCharsets.UTF_8);
		web.createContext("/" + name, ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, html.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(html); }
		});
		return "http://127.0.0.1:" + web.getAddress().getPort() + "/" + name;
	}

	// ------------------------------------------------------------ the app's screens

	/** The timeline button: SplashActivity signs in and opens MainTimelineActivity with the first page. */
	static MainTimelineActivity openTimeline() throws Exception {
		// The same entry the timeline button uses. It starts SplashActivity, which signs in before
		// opening the timeline.
		StaticObj.startTimeLine(RuntimeEnvironment.getApplication());
		Activity splash = AppHost.openNext();
		assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
		// The splash finishing is the sign that sign-in succeeded and the timeline was started.
		assertTrue("the splash screen opens the timeline", AppHost.runUntil(8000, () -> splash.isFinishing()));
		MainTimelineActivity main = (MainTimelineActivity) AppHost.openNext();
		settle();
		return main;
	}

	/** Runs until no request is pending (the loading dialog is gone) and a little longer. */
	static void settle() throws Exception {
		// The first run lets a request begin and show its dialog, and the last run lets the
		// response's UI work finish.
		AppHost.run(300);
		AppHost.runUntil(8000, () -> CLoading.mLoadingDialog == null);
		AppHost.run(300);
	}

	/** A tap, then time for the app's 0.4 s double-tap guard and sheet delays to pass. */
	static void tap(View view) throws Exception {
		assertNotNull(view);
		// A hidden view would accept performClick, so the check keeps taps to what a user could
		// reach.
		assertTrue("tappable: " + view, view.isShown());
		view.performClick();
		// 500 ms passes the 0.4 s guard, so a following tap is not swallowed.
		AppHost.run(500);
		settle();
	}

	/** The view with this id in the dialog or sheet on top. */
	static View inDialog(int id) {
		Dialog d = AppHost.dialog();
		assertNotNull("a dialog shows", d);
		return d.findViewById(id);
	}

	/** OK on the confirmation (or message) dialog on top. */
	static void confirm() throws Exception {
		tap(inDialog(R.id.theme_dialog_positive));
	}

	/** The row at this adapter position, scrolled into view. */
	static View row(RecyclerView list, int position) throws Exception {
		list.scrollToPosition(position);
		AppHost.run(200);
		RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
		// Null means the row was not laid out even after scrolling, as when the position is past
		// the end.
		assertNotNull("row " + position, h);
		return h.itemView;
	}

	/** The next activity the app started, opened; fails when it started none or another. */
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		Activity a = AppHost.openNext();
		assertTrue("opened " + a + ", wanted " + cls.getSimpleName(), cls.isInstance(a));
		settle();
		return cls.cast(a);
	}

	/**
	 * The text a TextSwitcher was last given. Robolectric's ViewAnimator shadow flips the shown child without moving
	 * the real one, so setText always fills the same child and it is not always the one shown.
	 */
	static String switcherText(android.widget.TextSwitcher switcher) {
		// The view reported as next is the child setText fills in this shadow, so it holds the
		// latest text whichever child is shown.
		return String.valueOf(((android.widget.TextView) switcher.getNextView()).getText());
	}

	static String text(Activity a, int id) {
		// Joins every text under the view with spaces, so one contains() can check a whole row or
		// area.
		return String.join(" ", AppHost.texts(a.findViewById(id)));
	}
}
