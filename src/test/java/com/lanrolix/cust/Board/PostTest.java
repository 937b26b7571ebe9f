/*
 * Robolectric tests that drive the post screens (timeline, detail, write, edit, the photo pager)
 * and check each outcome both on the server and in the static TimelineFragment data the timeline
 * draws from. The server side is mostly read back as the other user. Every test starts from
 * Board.fresh() with two named users; me writes through the app. Write and edit screens finish
 * with a result code that save() hands to the timeline by hand before settling, which is what
 * brings the new or changed post into mTimelineData. The last tests go below the screens: link
 * previews whose pages point at each other, a very tall photo, and the encoding of form values
 * sent by NetHandler.
 */
package com.lanrolix.cust.Board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.cust.Board.activity.PhotosActivity;
import com.lanrolix.cust.Board.activity.PhotosViewPager;
import com.lanrolix.cust.Board.activity.PhotosViewPagerActivity;
import com.lanrolix.cust.Board.activity.TimelineAddActivity;
import com.lanrolix.cust.Board.activity.TimelineDetActivity;
import com.lanrolix.cust.Board.activity.TimelineModActivity;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetHandler;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Gallery.GalleryActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A post: its detail, writing, editing, deleting, likes in the detail, its photos, and the network rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PostTest {

	/**
	 * Index 0 serves as the credential in Board calls and index 1 matches user_id; me is the app's
	 * own user.
	 */
	private String[] me, other;

	@Before
	public void setUp() throws Exception {
		Board.fresh();
		me = Board.me();
		Board.nick(me[0], "Minho");
		other = Board.auth("01099990000", "other-device");
		Board.nick(other[0], "Bora");
	}

	/** The server's newest post as the other user sees it. */
	private JSONObject newest() throws Exception {
		// Reads as the other user with offset 0 and user_id 0 and takes the first list entry,
		// which these tests treat as the newest post.
		return Board.timeline(other[0], "offset=0&user_id=0").getJSONArray("list").getJSONObject(0);
	}

	private static View rowView(int position, int id) throws Exception {
		return Board.row(TimelineFragment.mRecyclerTimeline, position).findViewById(id);
	}

	/** The write screen from the timeline's write button. */
	private TimelineAddActivity write(MainTimelineActivity main) throws Exception {
		Board.tap(main.findViewById(R.id.btn_board_add));
		return Board.next(TimelineAddActivity.class);
	}

	/** Save, then the timeline gets the screen's result as the system hands it back. */
	private void save(MainTimelineActivity main, Activity screen, int saveId) throws Exception {
		// When a check refuses the save, the screen stays open and the assertion message shows the
		// screen text with the refusal.
		Board.tap(screen.findViewById(saveId));
		assertTrue(AppHost.screenText(screen), screen.isFinishing());
		// The finished screen's result code is passed to the timeline by hand with no data, so the
		// timeline acts on the code alone.
		Board.result(main, shadowOf(screen).getResultCode(), null);
		Board.settle();
	}

	/** The gallery from the screen's photo button, answering with these files. */
	private static Intent pickFromGallery(Activity screen, File... files) throws Exception {
		Board.tap(screen.findViewById(R.id.ib_btn_photo));
		Board.tap(Board.inDialog(R.id.sheet_bt_gallery));
		// Board.result answers with the files and returns the intent the screen sent, so callers
		// can check Action and MaxCnt.
		Intent asked = Board.result(screen, Activity.RESULT_OK, Board.galleryMulti(files));
		assertEquals(GalleryActivity.class.getName(), asked.getComponent().getClassName());
		return asked;
	}

	@Test
	public void theDetailShowsThePostItsFirstCommentsAndTheirCountAndLikes() throws Exception {
		String seq = Board.post(other[0], "a post with comments", 0);
		// 25 comments are more than the two the detail shows and more than one 20-row page of the
		// comment screen.
		for (int i = 1; i <= 25; i++) Board.comment(other[0], seq, "comment " + i);
		Board.openTimeline();

		Board.tap(rowView(0, R.id.row_feed));
		TimelineDetActivity detail = Board.next(TimelineDetActivity.class);
		assertEquals(seq, detail.getIntent().getStringExtra("timelineSeq"));
		// Waits up to 5 seconds until the newest comment appears before the screen text is read.
		AppHost.runUntil(5000, () -> AppHost.screenText(detail).contains("comment 25"));
		String screen = AppHost.screenText(detail);
		assertTrue(screen, screen.contains("a post with comments") && screen.contains("Bora"));
		// The count is drawn as comment_cnt_title followed by "[ 25 ]".
		assertTrue(screen, screen.contains(detail.getString(R.string.comment_cnt_title) + "[ 25 ]"));
		// Only the last two comments, 24 and 25, are shown, with the older one first.
		assertTrue(screen, screen.contains("comment 25") && screen.contains("comment 24") && !screen.contains("comment 23"));
		assertTrue(screen, screen.indexOf("comment 24") < screen.indexOf("comment 25"));

		// The comment screen (20 of 25 loaded) hands the total back.
		Board.tap(detail.findViewById(R.id.txtCommentCnt));
		com.lanrolix.cust.Board.activity.CommentActivity comments = Board.next(com.lanrolix.cust.Board.activity.CommentActivity.class);
		Board.tap(comments.findViewById(R.id.ib_btn_close));
		// The comment screen's result is delivered by hand. The counter then shows the total of
		// 25, not the 20 loaded, and the switcher text has no brackets.
		Board.result(detail, shadowOf(comments).getResultCode(), null);
		assertEquals(detail.getString(R.string.comment_cnt_title) + "25", Board.switcherText(detail.findViewById(R.id.txtCommentCnt)));

		Board.tap(detail.findViewById(R.id.btnLike));
		// One tap likes the post: the server count goes to 1, and the detail counter and the
		// shared timeline data follow.
		assertEquals(1, newest().getInt("like_cnt"));
		assertEquals(detail.getString(R.string.like_cnt_title) + "1", Board.switcherText(detail.findViewById(R.id.txtLikeCnt)));
		assertEquals("1", TimelineFragment.mTimelineData.get(0).getLikeCnt());
		// A second tap undoes the like, and the timeline data no longer marks the post as liked by
		// this user.
		Board.tap(detail.findViewById(R.id.btnLike));
		assertEquals(0, newest().getInt("like_cnt"));
		assertEquals(detail.getString(R.string.like_cnt_title) + "0", Board.switcherText(detail.findViewById(R.id.txtLikeCnt)));
		assertEquals("0", TimelineFragment.mTimelineData.get(0).getLikeSelfYn());
	}

	@Test
	public void aPostWithGalleryAndCameraPhotosAndALinkPreviewShowsAtTheTop() throws Exception {
		// A page served for the test with a plain title plus og:title, og:description and
		// og:image, but no og:url.
		String link = Board.page("og.html", "<title>plain title</title>"
				+ "<meta property=\"og:title\" content=\"Night drive\">"
				+ "<meta property=\"og:description\" content=\"Home safe, car too\">"
				+ "<meta property=\"og:image\" content=\"http://127.0.0.1/og.png\">");
		Board.post(other[0], "older post", 0);
		Board.camera();
		MainTimelineActivity main = Board.openTimeline();
		TimelineAddActivity add = write(main);

		((EditText) add.findViewById(R.id.et_board_contents_add)).setText("Good driver tonight " + link);
		Intent asked = pickFromGallery(add, Board.galleryFile("a.jpg"));
		// Posts ask the gallery for several photos, up to 20.
		assertEquals("MULTI", asked.getStringExtra("Action"));
		assertEquals(20, asked.getIntExtra("MaxCnt", 0));
		Board.tap(add.findViewById(R.id.ib_btn_photo));
		Board.tap(Board.inDialog(R.id.sheet_bt_camera));
		Board.shoot(add);
		// One gallery photo plus one camera shot give two photo rows.
		assertEquals(2, ((LinearLayout) add.findViewById(R.id.container)).getChildCount());
		save(main, add, R.id.btn_save);

		JSONObject post = newest();
		assertEquals("Good driver tonight " + link, post.getString("contents"));
		// The preview takes og:title over the page's plain title.
		assertEquals("Night drive", post.getString("meta_og_title"));
		assertEquals("Home safe, car too", post.getString("meta_og_desc"));
		// With no og:url on the page, the link as typed is stored as the url.
		assertEquals(link, post.getString("meta_og_url"));
		assertEquals(2, post.getJSONArray("photos").length());
		assertEquals(me[1], post.getString("user_id"));
		assertEquals("Good driver tonight " + link, TimelineFragment.mTimelineData.get(0).getContents());
		assertEquals(2, TimelineFragment.mTimelineData.get(0).getPhotos().size());
		// The new post sits at index 0, above the older one.
		assertEquals(2, TimelineFragment.mTimelineData.size());
	}

	@Test
	public void writingRefusesAnEmptyPostTooManyPhotosAndTooLongAText() throws Exception {
		MainTimelineActivity main = Board.openTimeline();
		TimelineAddActivity add = write(main);
		EditText text = add.findViewById(R.id.et_board_contents_add);

		// First refusal: no text and no photos give null_contents.
		Board.tap(add.findViewById(R.id.btn_save));
		assertTrue(AppHost.screenText(add), AppHost.screenText(add).contains(add.getString(R.string.null_contents)));
		Board.confirm();

		File[] many = new File[21];
		for (int i = 0; i < many.length; i++) many[i] = Board.galleryFile("m" + i + ".jpg");
		// 21 photos, one over the cap of 20, are taken by the picker but refused at save with
		// max_img 20.
		pickFromGallery(add, many);
		Board.tap(add.findViewById(R.id.btn_save));
		assertTrue(AppHost.screenText(add), AppHost.screenText(add).contains(add.getString(R.string.max_img, 20)));
		Board.confirm();
		// Removing one photo brings the count to 20, so the next save is refused only because of
		// the text.
		Board.tap(((LinearLayout) add.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.btn_clear));

		StringBuilder longText = new StringBuilder();
		// 2001 copies of a Hangul syllable, three bytes each in UTF-8, bring up the byte_check
		// message.
		for (int i = 0; i < 2001; i++) longText.append('가');
		text.setText(longText);
		Board.tap(add.findViewById(R.id.btn_save));
		assertTrue(AppHost.screenText(add), AppHost.screenText(add).contains(add.getString(R.string.byte_check)));
		Board.confirm();

		// After three refusals the screen is still open and the server holds no post.
		assertFalse(add.isFinishing());
		assertEquals(0, Board.timeline(other[0], "offset=0&user_id=0").getInt("total_count"));
	}

	@Test
	public void editingKeepsRemovesAndAddsPhotos() throws Exception {
		// A post of mine with two photos, whose file seqs are kept in before.
		String seq = Board.post(me[0], "before", 2);
		JSONArray before = newest().getJSONArray("photos");
		MainTimelineActivity main = Board.openTimeline();

		Board.tap(rowView(0, R.id.btnMore));
		Board.tap(Board.inDialog(R.id.sheet_bt_update));
		TimelineModActivity mod = Board.next(TimelineModActivity.class);
		EditText text = mod.findViewById(R.id.et_board_contents_add);
		assertEquals("before", text.getText().toString());
		LinearLayout photos = mod.findViewById(R.id.container);
		// The edit screen starts with the post's text and both photos.
		assertEquals(2, photos.getChildCount());

		// Removes the first photo and adds a new one, then changes the text.
		Board.tap(photos.getChildAt(0).findViewById(R.id.btn_clear));
		pickFromGallery(mod, Board.galleryFile("new.jpg"));
		text.setText("after");
		save(main, mod, R.id.btn_save);

		JSONObject post = newest();
		// The same post is changed; no new one is written.
		assertEquals(seq, post.getString("timeline_seq"));
		assertEquals("after", post.getString("contents"));
		JSONArray after = post.getJSONArray("photos");
		assertEquals(2, after.length());
		// The kept photo, formerly second, now comes first, and the added one has a file seq
		// unlike both old ones.
		assertEquals(before.getJSONObject(1).getString("timeline_file_seq"), after.getJSONObject(0).getString("timeline_file_seq"));
		String added = after.getJSONObject(1).getString("timeline_file_seq");
		assertFalse(added.equals(before.getJSONObject(0).getString("timeline_file_seq")) || added.equals(before.getJSONObject(1).getString("timeline_file_seq")));
		assertEquals("after", TimelineFragment.mTimelineData.get(0).getContents());
		// The timeline data carries the server's path for the added photo.
		assertEquals(after.getJSONObject(1).getString("timeline_file_full_path"),
				TimelineFragment.mTimelineData.get(0).getPhotos().get(1).getTimelineFileFullPath());
	}

	@Test
	public void deletingAsksFirst() throws Exception {
		Board.post(me[0], "mine to delete", 0);
		MainTimelineActivity main = Board.openTimeline();

		Board.tap(rowView(0, R.id.btnMore));
		Board.tap(Board.inDialog(R.id.sheet_bt_delete));
		// Delete first opens a dialog with timeline_del_msg, and the negative button leaves the
		// post on the server.
		assertTrue(AppHost.screenText(main).contains(main.getString(R.string.timeline_del_msg)));
		Board.tap(Board.inDialog(R.id.theme_dialog_negative));
		assertEquals(1, Board.timeline(other[0], "offset=0&user_id=0").getInt("total_count"));

		Board.tap(rowView(0, R.id.btnMore));
		Board.tap(Board.inDialog(R.id.sheet_bt_delete));
		Board.confirm();
		assertEquals(0, Board.timeline(other[0], "offset=0&user_id=0").getInt("total_count"));
		// Confirming removes the post from the server and from the timeline adapter.
		assertEquals(0, TimelineFragment.mTimelineAdapter.getItemCount());
	}

	@Test
	public void photosPageAndZoom() throws Exception {
		Board.post(other[0], "three photos", 3);
		Board.openTimeline();
		Board.tap(rowView(0, R.id.row_feed));
		TimelineDetActivity detail = Board.next(TimelineDetActivity.class);
		LinearLayout photos = detail.findViewById(R.id.container_photos);
		assertEquals(3, photos.getChildCount());

		// Tapping the second of three photos opens the pager at index 1, titled 2 and /3.
		Board.tap(photos.getChildAt(1).findViewById(R.id.iv_photos));
		PhotosViewPagerActivity pager = Board.next(PhotosViewPagerActivity.class);
		PhotosViewPager viewPager = pager.findViewById(R.id.view_pager);
		assertEquals(1, viewPager.getCurrentItem());
		assertEquals("2", Board.switcherText(pager.findViewById(R.id.ts_title)));
		assertEquals("/3", Board.text(pager, R.id.tv_title2));

		viewPager.beginFakeDrag();
		// A fake drag leftward by 80 percent of the width turns to the next page, index 2.
		viewPager.fakeDragBy(-viewPager.getWidth() * 0.8f);
		viewPager.endFakeDrag();
		AppHost.run(1000);
		assertEquals(2, viewPager.getCurrentItem());
		assertEquals("3", Board.switcherText(pager.findViewById(R.id.ts_title)));

		ImageView photo = (ImageView) viewPager.getChildAt(0);
		// The pager keeps neighbouring pages as children, and the one furthest right is the last
		// page.
		for (int i = 0; i < viewPager.getChildCount(); i++)
			if (viewPager.getChildAt(i).getLeft() > photo.getLeft()) photo = (ImageView) viewPager.getChildAt(i);
		final ImageView shown = photo;   // the last page's
		// Waits for a drawable wider than 1 pixel before reading the fitted scale.
		assertTrue("the photo loaded", AppHost.runUntil(5000, () -> shown.getDrawable() != null
				&& shown.getDrawable().getIntrinsicWidth() > 1));
		float fitted = scale(shown);
		doubleTap(shown);
		// A double tap zooms to 1.75 times the fitted scale, within 1 percent.
		assertEquals(1.75f, scale(shown) / fitted, 0.01f);

		// A profile picture opens alone in the single-photo screen.
		pager.finish();
		Board.tap(detail.findViewById(R.id.txtNick_name));
		Board.tap(Board.inDialog(R.id.iv_profile_img));
		PhotosActivity one = Board.next(PhotosActivity.class);
		// The single-photo screen gets the profile picture's server path and titles itself 1/1.
		assertEquals(newest().getString("profile_img_full_path"), one.getIntent().getStringExtra("imgUrl"));
		assertEquals("1/1", Board.text(one, R.id.tv_title));
	}

	private static float scale(ImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		// MSCALE_X of the image matrix is the horizontal scale applied to the drawable.
		return v[Matrix.MSCALE_X];
	}

	private static void doubleTap(View view) throws Exception {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Two 50 ms presses at the centre, the second starting 120 ms after the first, well inside
		// Android's default double-tap timeout.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 170, MotionEvent.ACTION_UP, x, y, 0));
		// Time then runs forward 400 ms so the zoom is applied before the matrix is read.
		AppHost.run(400);
	}

	@Test
	public void aLinkWhosePageNamesItselfOrLoopsStillPosts() throws Exception {
		// a.html names b.html as its url and b.html names a.html, forming a loop.
		String a = Board.page("a.html", "<meta property=\"og:title\" content=\"Page A\"><meta property=\"og:url\" content=\"/b.html\">");
		Board.page("b.html", "<meta property=\"og:title\" content=\"Page B\"><meta property=\"og:url\" content=\"/a.html\">");
		// self.html names itself as its url.
		String self = Board.page("self.html", "<meta property=\"og:title\" content=\"Self\"><meta property=\"og:url\" content=\"/self.html\">");
		MainTimelineActivity main = Board.openTimeline();

		TimelineAddActivity add = write(main);
		((EditText) add.findViewById(R.id.et_board_contents_add)).setText("loop " + a);
		save(main, add, R.id.btn_save);
		// The loop does not stop the post, and the title is Page A's.
		assertEquals("loop " + a, newest().getString("contents"));
		assertEquals("Page A", newest().getString("meta_og_title"));

		add = write(main);
		((EditText) add.findViewById(R.id.et_board_contents_add)).setText("self " + self);
		save(main, add, R.id.btn_save);
		assertEquals("Self", newest().getString("meta_og_title"));
		// The self-named page's link is stored as its url.
		assertEquals(self, newest().getString("meta_og_url"));
	}

	@Test
	public void aPhotoThatStaysLargeAtLowQualityIsStillSent() throws Exception {
		MainTimelineActivity main = Board.openTimeline();
		TimelineAddActivity add = write(main);
		// A tall picture of 760 by 6000 that the post must still carry.
		File noise = Board.picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/noise.jpg"), 760, 6000, -1);
		pickFromGallery(add, noise);
		save(main, add, R.id.btn_save);
		JSONArray photos = newest().getJSONArray("photos");
		// Exactly one photo arrives.
		assertEquals(1, photos.length());
	}

	@Test
	public void formValuesArriveAsTyped() throws Exception {
		MainTimelineActivity main = Board.openTimeline();
		HashMap<String, String> form = new HashMap<>();
		// Spaces, a plus, an ampersand and a literal %25 all have meaning in form encoding, and
		// the value must come back unchanged.
		form.put("nick_name", "1+1 = 100%25 & more");
		final boolean[] done = {false};
		// Sends the form through NetHandler's PUT to the nickname endpoint; only success sets the
		// done flag.
		new NetHandler().API_PutType(main.getSupportFragmentManager(), main, Constant.getServer("v1/") + "profile/me/nickname",
				null, form, false, new NetListener() {
					public void onSuccess(JSONObject json) { done[0] = true; }
					public void onFail(String title, String message) {}
				});
		// Waits up to 5 seconds for success.
		assertTrue(AppHost.runUntil(5000, () -> done[0]));
		// Signing in again with the app's phone and device serial returns user_info, where the
		// stored nickname is read.
		JSONObject items = Board.call("POST", "auth", null, "phone_number=" + AppHost.PHONE + "&device_serial_no="
				+ com.lanrolix.StaticObj2.getDeviceSerialNo(main)).getJSONObject("items");
		assertEquals("1+1 = 100%25 & more", items.getJSONObject("user_info").getString("nick_name"));
	}
}
