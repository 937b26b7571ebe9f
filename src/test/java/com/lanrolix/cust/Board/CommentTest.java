/*
 * Robolectric tests that drive the comment screen of a timeline post as a user would, then check
 * both the screen and the server's records. Each test starts from Board.fresh() with two named
 * users. Posts and comments are built on the server as the other user, the timeline is opened, and
 * CommentActivity is reached through the first row's comment button. The helpers share the static
 * TimelineFragment state, so close() reads the count the row shows once the screen finishes.
 * Server checks pass a user's first array entry where a request needs credentials and compare the
 * second with the user_id field.
 */
package com.lanrolix.cust.Board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.cust.Board.activity.CommentActivity;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Gallery.GalleryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Comments on a post: paging, sending with a photo, deleting, reporting, and the count the timeline shows after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CommentTest {

	/**
	 * Index 0 is passed to Board calls as the user's credential and index 1 matches the server's
	 * user_id; both are set anew before each test.
	 */
	private String[] me, other;

	@Before
	public void setUp() throws Exception {
		Board.fresh();
		me = Board.me();
		Board.nick(me[0], "Minho");
		// A second user on another device writes most posts and comments, so the rules for own and
		// others' comments can be told apart.
		other = Board.auth("01099990000", "other-device");
		Board.nick(other[0], "Bora");
	}

	/** The comment screen from the comment button of the timeline's first row. */
	private static CommentActivity openComments() throws Exception {
		// Row 0 is the newest post, so with several posts this reaches the one written last.
		Board.tap(Board.row(TimelineFragment.mRecyclerTimeline, 0).findViewById(R.id.btnComment));
		return Board.next(CommentActivity.class);
	}

	private static RecyclerView list(CommentActivity screen) {
		return screen.findViewById(R.id.rv_comment);
	}

	/** Scrolls to the oldest comment held (the list grows upwards), as a finger would. */
	private static void scrollToOldest(CommentActivity screen) throws Exception {
		// In the first test each call adds one page: 20 rows become 40, then 45.
		list(screen).scrollBy(0, 300);
		list(screen).scrollBy(0, -1000000);
		Board.settle();
	}

	/** Closes the comment screen; returns the comment count the timeline row shows after. */
	private static String close(CommentActivity screen) throws Exception {
		Board.tap(screen.findViewById(R.id.ib_btn_close));
		// Tapping close must finish the screen; the count is then read from the shared timeline
		// data, not from the row view.
		assertTrue(screen.isFinishing());
		return TimelineFragment.mTimelineData.get(0).getCommentCnt();
	}

	/** The comment menu of a row; true where it offers delete and report. */
	private static boolean[] menu(CommentActivity screen, int position) throws Exception {
		Board.tap(Board.row(list(screen), position).findViewById(R.id.btnMore));
		// Index 0 tells whether delete is shown and index 1 whether report is; the sheet stays
		// open so the caller can tap one.
		return new boolean[]{Board.inDialog(R.id.sheet_bt_delete).isShown(), Board.inDialog(R.id.sheet_bt_report).isShown()};
	}

	@Test
	public void commentsPageAndTheTimelineShowsTheirTotal() throws Exception {
		String seq = Board.post(other[0], "many comments", 0);
		for (int i = 1; i <= 45; i++) Board.comment(other[0], seq, "comment " + i);
		Board.openTimeline();

		CommentActivity screen = openComments();
		assertEquals(seq, screen.getIntent().getStringExtra("timelineSeq"));
		// One page holds 20 comments, though the post has 45.
		assertEquals(20, list(screen).getAdapter().getItemCount());
		// The row shows the server's total of 45, not the 20 loaded rows.
		assertEquals("45", close(screen));

		screen = openComments();
		assertEquals(20, list(screen).getAdapter().getItemCount());
		scrollToOldest(screen);
		assertEquals(40, list(screen).getAdapter().getItemCount());
		scrollToOldest(screen);
		assertEquals(45, list(screen).getAdapter().getItemCount());
		// Position 44, the last of 45, holds the first comment written, so the oldest sits at the
		// end of the adapter.
		assertTrue(AppHost.texts(Board.row(list(screen), 44)).contains("comment 1"));
	}

	@Test
	public void aCommentGoesWithOnePhoto() throws Exception {
		String seq = Board.post(other[0], "say something", 0);
		Board.openTimeline();
		CommentActivity screen = openComments();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());

		((EditText) screen.findViewById(R.id.et_comment_add)).setText("nice ride");
		Board.tap(screen.findViewById(R.id.ib_btn_photo));
		Board.tap(Board.inDialog(R.id.sheet_bt_gallery));
		// Board.result answers the gallery with one file and returns the intent the screen sent to
		// ask for it.
		Intent asked = Board.result(screen, Activity.RESULT_OK, Board.gallerySingle(Board.galleryFile("c.jpg")));
		assertEquals(GalleryActivity.class.getName(), asked.getComponent().getClassName());
		// A comment asks the gallery for a single photo, capped at 1.
		assertEquals("SINGLE", asked.getStringExtra("Action"));
		assertEquals(1, asked.getIntExtra("MaxCnt", 0));
		Board.tap(screen.findViewById(R.id.ib_btn_send));

		JSONObject sent = Board.comments(other[0], seq).getJSONObject(0);
		assertEquals("nice ride", sent.getString("comment"));
		// The comment is stored under the app's own user, even though other[0] is used to read it
		// back.
		assertEquals(me[1], sent.getString("user_id"));
		assertEquals(1, sent.getJSONArray("photos").length());
		assertEquals(1, list(screen).getAdapter().getItemCount());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_empty).getVisibility());
		assertEquals(View.VISIBLE, Board.row(list(screen), 0).findViewById(R.id.ivPhotos1).getVisibility());
		// Sending clears the input.
		assertEquals("", ((EditText) screen.findViewById(R.id.et_comment_add)).getText().toString());
		assertEquals("1", close(screen));
	}

	@Test
	public void sendingRefusesNothingAndASecondPhoto() throws Exception {
		String seq = Board.post(other[0], "say something", 0);
		Board.openTimeline();
		CommentActivity screen = openComments();

		Board.tap(screen.findViewById(R.id.ib_btn_send));
		// An empty send is refused with the null_contents message; the screen text doubles as the
		// assertion's failure message.
		assertTrue(AppHost.screenText(screen), AppHost.screenText(screen).contains(screen.getString(R.string.null_contents)));
		Board.confirm();

		for (String name : new String[]{"c1.jpg", "c2.jpg"}) {
			Board.tap(screen.findViewById(R.id.ib_btn_photo));
			Board.tap(Board.inDialog(R.id.sheet_bt_gallery));
			Board.result(screen, Activity.RESULT_OK, Board.gallerySingle(Board.galleryFile(name)));
		}
		Board.tap(screen.findViewById(R.id.ib_btn_send));
		// Two picked photos break the limit of one, which max_img reports with 1.
		assertTrue(AppHost.screenText(screen), AppHost.screenText(screen).contains(screen.getString(R.string.max_img, 1)));
		Board.confirm();
		// Neither refusal reached the server.
		assertEquals(0, Board.comments(other[0], seq).length());
	}

	@Test
	public void deleteOwnOrOnOwnPostReportOthers() throws Exception {
		String mine = Board.post(me[0], "my post", 0);
		Board.comment(other[0], mine, "rude");
		Board.comment(me[0], mine, "my own");
		String theirs = Board.post(other[0], "their post", 0);
		Board.comment(other[0], theirs, "spam");
		Board.openTimeline();

		// On another's post: another's comment can only be reported.
		CommentActivity screen = openComments();
		// Row 0 of their post holds the other user's comment: no delete, only report.
		boolean[] offers = menu(screen, 0);
		assertFalse(offers[0]);
		assertTrue(offers[1]);
		Board.tap(Board.inDialog(R.id.sheet_bt_report));
		Board.confirm();
		// After the report the app's user no longer gets the comment from the server while its
		// author still does, and the screen shows the empty view.
		assertEquals(0, Board.comments(Board.appToken(), theirs).length());
		assertEquals(1, Board.comments(other[0], theirs).length());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());
		assertEquals("0", close(screen));

		// On my post: my comment can be deleted; another's deleted or reported.
		TimelineFragment.mRecyclerTimeline.scrollToPosition(1);
		// Row 1 is my post, written before theirs; the scroll above makes sure that row is laid
		// out.
		Board.tap(Board.row(TimelineFragment.mRecyclerTimeline, 1).findViewById(R.id.btnComment));
		screen = Board.next(CommentActivity.class);
		// Position 0 is the newest comment, my own: delete without report.
		offers = menu(screen, 0);
		assertTrue(offers[0]);
		assertFalse(offers[1]);
		Board.tap(Board.inDialog(R.id.sheet_bt_delete));
		Board.confirm();
		// Once mine is gone, the other user's comment moves to position 0, and on my post it can
		// be both deleted and reported.
		offers = menu(screen, 0);
		assertTrue(offers[0] && offers[1]);
		Board.tap(Board.inDialog(R.id.sheet_bt_delete));
		Board.confirm();
		// Both deletions reached the server and the list is empty.
		assertEquals(0, Board.comments(other[0], mine).length());
		assertEquals(0, list(screen).getAdapter().getItemCount());
	}

	@Test
	public void aFailedPageIsAskedForAgainAndALaterEmptyPageKeepsTheComments() throws Exception {
		String seq = Board.post(other[0], "busy post", 0);
		for (int i = 1; i <= 23; i++) Board.comment(other[0], seq, "comment " + i);
		Board.openTimeline();
		CommentActivity screen = openComments();
		// 23 comments make one full page of 20 and a second page of 3.
		assertEquals(20, list(screen).getAdapter().getItemCount());

		Board.me();   // the app's session goes stale
		scrollToOldest(screen);
		// Loading the next page fails with a 401, shown in a dialog.
		assertTrue(AppHost.screenText(screen), AppHost.screenText(screen).contains("[401]"));
		Board.confirm();
		// Meanwhile the three oldest comments go: the next page is empty.
		JSONArray oldest = Board.call("GET", "timeline/" + seq + "/reply?offset=20", other[0], null)
				.getJSONObject("items").getJSONArray("list");
		// The three comments from offset 20 are deleted directly on the server by their author.
		for (int i = 0; i < oldest.length(); i++)
			Board.call("DELETE", "timeline/" + seq + "/reply", other[0], "comment_seq=" + oldest.getJSONObject(i).getString("comment_seq"));

		// The failed page is asked for again and comes back empty; the 20 rows stay and the empty
		// view stays hidden.
		scrollToOldest(screen);
		assertEquals(20, list(screen).getAdapter().getItemCount());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_empty).getVisibility());
		// The row now shows the server's new total of 20.
		assertEquals("20", close(screen));

		// A second expiry: the comments fail to load, closing keeps the row's count, the session is renewed again.
		String stale = Board.appToken();
		Board.me();
		screen = openComments();
		assertTrue(AppHost.screenText(screen), AppHost.screenText(screen).contains("[401]"));
		Board.confirm();
		// A failed load leaves the row's count at the last known 20.
		assertEquals("20", close(screen));
		assertFalse(stale.equals(Board.appToken()));
		// With the renewed session the first page loads again.
		assertEquals(20, list(openComments()).getAdapter().getItemCount());
	}
}
