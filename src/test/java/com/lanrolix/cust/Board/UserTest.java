/*
 * Covers keeping other users out of the board and editing one's own profile, against a board
 * server that Board resets in setUp. Three users are authenticated there; each array holds a token
 * first and a user id second, as the block calls show. Tests act through the app's timeline and
 * its sheets, then query the server with the app's token or another user's token to prove each
 * change was stored remotely, not only hidden on screen. nextDay() rewinds the timeline fragment's
 * idea of today, so the once-a-day nickname prompt can be triggered again within one test.
 */
package com.lanrolix.cust.Board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ToggleButton;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.activity.ProfileSetting;
import com.lanrolix.cust.Board.activity.RejectUserActivity;
import com.lanrolix.cust.Board.activity.TimelineAddActivity;
import com.lanrolix.cust.Board.fragment.TimelineFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Keeping others out (hide, report, block, the blocked list) and one's own profile (nickname, photo, the daily prompt). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class UserTest {

	private String[] me, other, third;

	@Before
	public void setUp() throws Exception {
		Board.fresh();
		me = Board.me();
		other = Board.auth("01099990000", "other-device");
		Board.nick(other[0], "Bora");
		third = Board.auth("01088880000", "third-device");
		Board.nick(third[0], "Chul");
	}

	private static String pref(String key) {
		return PrefUtil.getAppSharedString(RuntimeEnvironment.getApplication(), key, "");
	}

	private static int rows() {
		// These helpers read the fragment's static adapter and list, so they see whichever
		// timeline was built last.
		return TimelineFragment.mTimelineAdapter.getItemCount();
	}

	private static String contents(int position) {
		return TimelineFragment.mTimelineData.get(position).getContents();
	}

	/** The row's more sheet, then one of its actions, confirmed. */
	private static void moreAction(int position, int action) throws Exception {
		// Opens the row's more button, picks the action from the sheet and confirms it; the
		// half-second run lets the list refresh before rows are counted.
		Board.tap(Board.row(TimelineFragment.mRecyclerTimeline, position).findViewById(R.id.btnMore));
		Board.tap(Board.inDialog(action));
		Board.confirm();
		AppHost.run(500);
	}

	/** The blocked-user screen from the own profile sheet. */
	private static RejectUserActivity blockedList() throws Exception {
		Board.tap(TimelineFragment.mTxtMyNickName);
		Board.tap(Board.inDialog(R.id.btn_reject_user));
		return Board.next(RejectUserActivity.class);
	}

	/** The profile screen from the own profile sheet's name. */
	private static ProfileSetting profile() throws Exception {
		Board.tap(TimelineFragment.mTxtMyNickName);
		Board.tap(Board.inDialog(R.id.tv_profile_name));
		return Board.next(ProfileSetting.class);
	}

	/** Types into the nickname dialog on top; returns the error it shows, "" when it passes. */
	private static String typeNick(String nick) throws Exception {
		((EditText) Board.inDialog(R.id.et_nicknname)).setText(nick);
		AppHost.run(200);
		return Board.switcherText((TextSwitcher) Board.inDialog(R.id.ts_error));
	}

	@Test
	public void hideReportAndBlockFromTheList() throws Exception {
		Board.nick(me[0], "Minho");
		Board.post(other[0], "Bora 1", 0);
		Board.post(other[0], "Bora 2", 0);
		Board.post(third[0], "Chul 1", 0);
		Board.post(other[0], "Bora 3", 0);
		Board.post(third[0], "Chul 2", 0);
		Board.openTimeline();
		assertEquals(5, rows());

		// Newest first, the list runs: third user's second post, other's third, third's first,
		// other's second, other's first. Hiding position 1 removes the other's third post,
		// reporting position 2 then removes its second, and blocking position 0 drops both of the
		// third user's posts, leaving one row.
		moreAction(1, R.id.sheet_bt_hide);   // Bora 3
		assertEquals(4, rows());
		moreAction(2, R.id.sheet_bt_report);  // Bora 2
		assertEquals(3, rows());
		assertEquals("[Chul 2, Chul 1, Bora 1]", "[" + contents(0) + ", " + contents(1) + ", " + contents(2) + "]");
		moreAction(0, R.id.sheet_bt_reject);  // Chul
		assertEquals(1, rows());
		assertEquals("Bora 1", contents(0));

		String token = Board.appToken();
		// The app's token now sees one post while the other user still sees all five, so hide,
		// report and block are kept per viewer on the server.
		assertEquals(1, Board.timeline(token, "offset=0&user_id=0").getInt("total_count"));
		assertEquals(5, Board.timeline(other[0], "offset=0&user_id=0").getInt("total_count"));
		JSONArray blocked = Board.call("GET", "block/user", token, null).getJSONArray("items");
		assertEquals(1, blocked.length());
		assertEquals(third[1], blocked.getJSONObject(0).getString("user_id"));
	}

	@Test
	public void theBlockedListUnblocks() throws Exception {
		Board.nick(me[0], "Minho");
		// The block is made through the server before the timeline opens, so the app must learn of
		// it from the server: no rows show.
		Board.call("POST", "block/user", me[0], "block_user_id=" + third[1]);
		Board.post(third[0], "Chul again", 0);
		Board.openTimeline();
		assertEquals(0, rows());

		RejectUserActivity screen = blockedList();
		LinearLayout list = screen.findViewById(R.id.container_reject);
		assertEquals(1, list.getChildCount());
		assertTrue(AppHost.texts(list).contains("Chul"));
		ToggleButton toggle = list.getChildAt(0).findViewById(R.id.tb_reject);
		assertTrue(toggle.isChecked());

		Board.tap(toggle);
		assertFalse(toggle.isChecked());
		// Each toggle change is sent at once: unchecked leaves no blocked user on the server, and
		// checked again restores one.
		assertEquals(0, Board.call("GET", "block/user", Board.appToken(), null).getJSONArray("items").length());
		Board.tap(toggle);
		assertTrue(toggle.isChecked());
		assertEquals(1, Board.call("GET", "block/user", Board.appToken(), null).getJSONArray("items").length());
	}

	@Test
	public void aFailedBlockChangeLeavesTheToggleAsItWas() throws Exception {
		Board.nick(me[0], "Minho");
		Board.call("POST", "block/user", me[0], "block_user_id=" + third[1]);
		Board.openTimeline();
		RejectUserActivity screen = blockedList();
		ToggleButton toggle = ((LinearLayout) screen.findViewById(R.id.container_reject)).getChildAt(0).findViewById(R.id.tb_reject);

		Board.me();   // the app's session goes stale
		Board.tap(toggle);
		// The refused call shows its HTTP status in the message. After the message is confirmed,
		// the toggle must stay checked to match the server.
		assertTrue(AppHost.screenText(screen), AppHost.screenText(screen).contains("[401]"));
		Board.confirm();
		assertTrue("still shown blocked", toggle.isChecked());
		assertEquals(1, Board.call("GET", "block/user", Board.appToken(), null).getJSONArray("items").length());
	}

	@Test
	public void theNicknameFollowsItsRulesAndChanges() throws Exception {
		Board.nick(me[0], "Minho");
		MainTimelineActivity main = Board.openTimeline();
		ProfileSetting screen = profile();
		android.widget.TextView nick = screen.findViewById(R.id.btnNickName);
		// shown as typed, not in the button's capitals
		assertEquals("Minho", String.valueOf(nick.getTransformationMethod() == null ? nick.getText()
				: nick.getTransformationMethod().getTransformation(nick.getText(), nick)));

		Board.tap(screen.findViewById(R.id.btnNickName));
		// rebuilt by the system with the prompt open (a turn of the phone), the screen comes back without it
		screen.recreate();
		// recreate() builds a new activity instance. Its controller, read through the shadow,
		// gives that instance, so the test keeps driving the live screen.
		screen = ((ActivityController<ProfileSetting>) ReflectionHelpers.getField(shadowOf(screen), "controller")).visible().get();
		Board.settle();
		assertNull(AppHost.dialog());
		Board.tap(screen.findViewById(R.id.btnNickName));
		// Three Latin letters fall below the lower limit and 21 go above the upper one, as do one
		// Hangul syllable and eleven; an empty name has its own message.
		assertEquals(main.getString(R.string.nickname_error_4byte), typeNick("abc"));
		assertEquals(main.getString(R.string.nickname_error_null), typeNick(""));
		assertEquals(main.getString(R.string.nickname_error_20byte), typeNick("가나다라마바사아자차카"));
		assertEquals(main.getString(R.string.nickname_error_4byte), typeNick("가"));
		assertEquals(main.getString(R.string.nickname_error_20byte), typeNick("abcdefghijklmnopqrstu"));
		Board.tap(Board.inDialog(R.id.theme_dialog_positive));
		// The positive button does nothing while the name is invalid.
		assertTrue("an invalid name keeps the dialog open", AppHost.dialog() != null && Board.inDialog(R.id.et_nicknname) != null);
		typeNick("민호 Kim");
		((EditText) Board.inDialog(R.id.et_nicknname)).getText().append("#!");   // refused letters are not taken
		assertEquals("민호 Kim", ((EditText) Board.inDialog(R.id.et_nicknname)).getText().toString());
		Board.confirm();
		// Saving is asynchronous, so the test waits until the preference holds the new name before
		// checking the server, the profile button and the timeline header.
		assertTrue(AppHost.runUntil(5000, () -> "민호 Kim".equals(pref("CNS_NICK_NAME"))));

		assertEquals("민호 Kim", nickOnServer());
		assertEquals("민호 Kim", ((android.widget.TextView) screen.findViewById(R.id.btnNickName)).getText().toString());
		assertEquals("민호 Kim", TimelineFragment.mTxtMyNickName.getText().toString());
		assertEquals("민호 Kim", pref("CNS_NICK_NAME"));
	}

	/** My nickname as another user sees it on my post. */
	private String nickOnServer() throws Exception {
		Board.post(Board.appToken(), "who am I", 0);
		// The third user's first timeline entry is the post just made, so its nick_name is what
		// the server stores for the app's user.
		return Board.timeline(third[0], "offset=0&user_id=0").getJSONArray("list").getJSONObject(0).getString("nick_name");
	}

	@Test
	public void theProfilePhotoComesFromTheCameraOrTheGalleryAndGoes() throws Exception {
		Board.nick(me[0], "Minho");
		Board.camera();
		Board.openTimeline();
		ProfileSetting screen = profile();

		Board.tap(screen.findViewById(R.id.ib_btn_photo));
		Board.tap(Board.inDialog(R.id.sheet_bt_camera));
		Board.shoot(screen);
		Board.settle();
		String fromCamera = pref("CNS_PROFILE_IMG_PATH");
		// Each stored photo path is a URL the server answers. Replacing the photo makes the old
		// URL return 404, and choosing no photo clears the preference and removes the gallery
		// image.
		assertEquals(200, status(fromCamera));

		Board.tap(screen.findViewById(R.id.ib_btn_photo));
		Board.tap(Board.inDialog(R.id.sheet_bt_gallery));
		Intent asked = Board.result(screen, Activity.RESULT_OK, Board.gallerySingle(Board.galleryFile("me.jpg")));
		// The gallery is asked for a single picture through the Action extra.
		assertEquals("SINGLE", asked.getStringExtra("Action"));
		Board.settle();
		String fromGallery = pref("CNS_PROFILE_IMG_PATH");
		assertNotEquals(fromCamera, fromGallery);
		assertEquals(200, status(fromGallery));
		assertEquals(404, status(fromCamera));

		Board.tap(screen.findViewById(R.id.ib_btn_photo));
		Board.tap(Board.inDialog(R.id.sheet_bt_nullprofile));
		assertEquals("", pref("CNS_PROFILE_IMG_PATH"));
		assertEquals(404, status(fromGallery));
	}

	private static int status(String url) throws Exception {
		// Returns only the HTTP status of a GET, without reading the body.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	/** The fragment's idea of today, as a new day leaves it. */
	private static void nextDay(MainTimelineActivity main) throws Exception {
		Fragment f = main.getSupportFragmentManager().getFragments().get(0);
		java.lang.reflect.Field today = TimelineFragment.class.getDeclaredField("today");
		today.setAccessible(true);
		// A string unlike today's date makes the fragment treat the next action as the first of a
		// new day.
		today.set(f, "00.01.01");
	}

	@Test
	public void aNewUserIsAskedForANicknameOnceADay() throws Exception {
		Board.post(other[0], "hello", 0);
		MainTimelineActivity main = Board.openTimeline();
		// A user without a nickname has type 000; setting one changes it to 001, which ends the
		// daily prompt.
		assertEquals("000", pref("CNS_USER_TYPE"));

		Board.tap(main.findViewById(R.id.btn_board_add));
		assertTrue("the prompt, not the write screen", Board.inDialog(R.id.et_nicknname) != null);
		// The first add tap of the day opens the prompt and starts nothing. Once the prompt is
		// cancelled, a second tap on the same day goes straight to the write screen.
		assertNull(AppHost.openNext());
		Board.tap(Board.inDialog(R.id.theme_dialog_negative));
		Board.tap(main.findViewById(R.id.btn_board_add));
		Board.next(TimelineAddActivity.class).finish();

		nextDay(main);
		Board.tap(Board.row(TimelineFragment.mRecyclerTimeline, 0).findViewById(R.id.btnLike));
		// A like tapped while the prompt is due is not sent: the post's count on the server stays
		// 0.
		assertEquals(0, Board.timeline(other[0], "offset=0&user_id=0").getJSONArray("list").getJSONObject(0).getInt("like_cnt"));
		typeNick("Minho");
		Board.confirm();
		assertTrue(AppHost.runUntil(5000, () -> "001".equals(pref("CNS_USER_TYPE"))));
		assertEquals("Minho", TimelineFragment.mTxtMyNickName.getText().toString());

		nextDay(main);
		Board.tap(main.findViewById(R.id.btn_board_add));
		Board.next(TimelineAddActivity.class);
	}

	@Test
	public void aNicknameSetInTheProfileEndsTheDailyPrompt() throws Exception {
		MainTimelineActivity main = Board.openTimeline();
		// Without a nickname, tapping one's own name first raises the prompt; it is cancelled so
		// that the profile sheet path below is used instead.
		Board.tap(TimelineFragment.mTxtMyNickName);
		Board.tap(Board.inDialog(R.id.theme_dialog_negative));
		ProfileSetting screen = profile();
		Board.tap(screen.findViewById(R.id.btnNickName));
		typeNick("Minho");
		Board.confirm();
		assertTrue(AppHost.runUntil(5000, () -> "001".equals(pref("CNS_USER_TYPE"))));
		Board.tap(screen.findViewById(R.id.ib_btn_close));

		// After a nickname is set in the profile and the profile is closed, a new day no longer
		// prompts: the add button opens the write screen directly.
		nextDay(main);
		Board.tap(main.findViewById(R.id.btn_board_add));
		Board.next(TimelineAddActivity.class);
	}
}
