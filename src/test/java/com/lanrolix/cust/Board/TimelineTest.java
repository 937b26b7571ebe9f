/*
 * Robolectric tests that drive the board's timeline screen against the board server. Each test
 * starts from Board.fresh, seeds users and posts through server calls, opens the timeline, and
 * then checks two things: the fragment's static list state (adapter count, data, empty view) and
 * what the server reports back. The helpers act as a finger would. Scrolling to the end makes the
 * list ask for its next page, and pull drags the refresh layout and waits until the reload has
 * stopped its spinner.
 */
package com.lanrolix.cust.Board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.theme.shine.ShineButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign-in and the timeline list: paging, pull-to-refresh, the top button, the empty state, the filters, likes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TimelineTest {

	/**
	 * Runs Board.fresh before every test, so each test seeds its own users and posts and counts
	 * rows from zero.
	 */
	@Before
	public void setUp() throws Exception {
		Board.fresh();
	}

	/**
	 * Reads a string the app stored in its shared preferences, defaulting to "" when the key is
	 * absent.
	 */
	private static String pref(String key) {
		return PrefUtil.getAppSharedString(RuntimeEnvironment.getApplication(), key, "");
	}

	/**
	 * The number of rows the timeline adapter holds, which the paging test compares against pages
	 * of 20.
	 */
	private static int rows() {
		return TimelineFragment.mTimelineAdapter.getItemCount();
	}

	/** Scrolls the list down to its end, as a finger would. */
	private static void scrollToEnd() throws Exception {
		// A scroll far past any list length lands on the last row, which makes the list ask for
		// its next page; settle lets that load finish.
		TimelineFragment.mRecyclerTimeline.scrollBy(0, 1000000);
		Board.settle();
	}

	/** Flicks the list back to its top, pulls it down by 300dp and lets go. */
	private static void pull(SwipeRefreshLayout layout) throws Exception {
		// Starting at the top matters: SwipeRefreshLayout only takes a downward drag as a refresh
		// when its list cannot scroll further up.
		TimelineFragment.mRecyclerTimeline.scrollToPosition(0);
		AppHost.run(200);
		// All events share one down time. The ten moves are 30 px apart every 20 ms, so y goes
		// from 50 to 350, and the finger lifts 300 px lower (300dp at mdpi) at 220 ms.
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, y = 50;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 300, 0));
		// Fails here when the drag was too short to start a refresh, rather than later in the
		// wait.
		assertTrue("pulled far enough", layout.isRefreshing());
		// The spinner's move to its place ends in View.onAnimationEnd, which Robolectric's animation runner never
		// calls: delivered here, as a drawn frame would.
		java.lang.reflect.Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
		circle.setAccessible(true);
		java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(circle.get(layout));
		// Waits up to five seconds for the reload, failed or not, to stop the spinner.
		AppHost.runUntil(5000, () -> !layout.isRefreshing());
		Board.settle();
	}

	@Test
	public void signInOpensTheTimelineWithTheServersPosts() throws Exception {
		// Board.auth returns the token at index 0; another account posts before the app signs in,
		// so the app's first page is that one post.
		String[] other = Board.auth("01099990000", "other-device");
		Board.nick(other[0], "Bora");
		Board.post(other[0], "hello from Bora", 0);

		MainTimelineActivity main = Board.openTimeline();

		// The session the server handed out is stored and works.
		String token = pref("CNS_ACCESS_TOKEN");
		// The stored token is checked by using it: the server must answer with the one post.
		assertEquals(1, Board.timeline(token, "offset=0&user_id=0").getInt("total_count"));
		assertEquals("000", pref("CNS_USER_TYPE"));
		assertEquals(20, PrefUtil.getAppSharedInt(main, "CNS_MAX_TIMELINE_FILE_CNT", 0));
		// The stored user id must be the id the server gave the test's own account.
		assertEquals(Board.me()[1], pref("CNS_USER_ID"));
		String screen = AppHost.screenText(main);
		assertTrue(screen, screen.contains("hello from Bora") && screen.contains("Bora"));
		assertEquals(View.GONE, TimelineFragment.mLinearEmpty.getVisibility());
	}

	@Test
	public void pagesByScrollAndTheTopButtonReloadsFromTheTop() throws Exception {
		String[] other = Board.auth("01099990000", "other-device");
		// 45 posts make three pages of up to 20, newest first: the list grows 20, 40, then 45,
		// with the oldest post last.
		for (int i = 1; i <= 45; i++) Board.post(other[0], "post " + i, 0);

		MainTimelineActivity main = Board.openTimeline();
		assertEquals(20, rows());
		assertEquals("post 45", TimelineFragment.mTimelineData.get(0).getContents());
		scrollToEnd();
		assertEquals(40, rows());
		scrollToEnd();
		assertEquals(45, rows());
		assertEquals("post 1", TimelineFragment.mTimelineData.get(44).getContents());
		// After the short last page the list stops asking for more, so a further scroll to the end
		// loads nothing.
		assertFalse("all loaded: no more pages asked for", TimelineFragment.lastScrollYn);

		// A post made after the last page. The top button must reload from offset 0, so the list
		// shrinks back to one page of 20, shows the new post first and is scrolled to row 0.
		Board.post(other[0], "post 46", 0);
		Board.tap(main.findViewById(R.id.fbtn_list_top));
		assertEquals(20, rows());
		assertEquals("post 46", TimelineFragment.mTimelineData.get(0).getContents());
		assertEquals(0, ((android.support.v7.widget.LinearLayoutManager) TimelineFragment.mRecyclerTimeline.getLayoutManager())
				.findFirstVisibleItemPosition());
	}

	@Test
	public void anExpiredSessionIsRenewedAndAFailedLoadCanBeRetried() throws Exception {
		String[] other = Board.auth("01099990000", "other-device");
		for (int i = 1; i <= 25; i++) Board.post(other[0], "post " + i, 0);
		MainTimelineActivity main = Board.openTimeline();
		SwipeRefreshLayout refresh = main.findViewById(R.id.sr_timeline);
		assertEquals(20, rows());

		// Signed in elsewhere: the app's token is refused, the app signs in again once.
		String stale = pref("CNS_ACCESS_TOKEN");
		Board.me();
		scrollToEnd();
		// The error message carries the status. Confirming it makes the app sign in again, and the
		// 20 rows loaded before stay.
		assertTrue(AppHost.screenText(main), AppHost.screenText(main).contains("[401]"));
		Board.confirm();
		assertEquals(20, rows());
		String renewed = pref("CNS_ACCESS_TOKEN");
		assertNotEquals(stale, renewed);
		assertEquals(25, Board.timeline(renewed, "offset=0&user_id=0").getInt("total_count"));
		// The failed page is asked for again on the next scroll to the end.
		TimelineFragment.mRecyclerTimeline.scrollBy(0, -300);
		scrollToEnd();
		// The 20 rows kept plus the 5 of the page that failed before.
		assertEquals(25, rows());

		// A failed pull-to-refresh stops its spinner; the next pull shows what was posted meanwhile.
		Board.post(other[0], "post 26", 0);
		// Signing the account in again makes the app's token stale a second time, this time before
		// a pull.
		Board.me();
		pull(refresh);
		assertTrue(AppHost.screenText(main), AppHost.screenText(main).contains("[401]"));
		assertFalse("spinner stopped after the failure", refresh.isRefreshing());
		Board.confirm();
		pull(refresh);
		assertFalse(refresh.isRefreshing());
		// The second pull, on the renewed session, puts the post made meanwhile first.
		assertEquals("post 26", TimelineFragment.mTimelineData.get(0).getContents());
	}

	@Test
	public void filtersShowMyPostsAndThePostsILiked() throws Exception {
		String[] me = Board.me();
		Board.nick(me[0], "Minho");
		String[] other = Board.auth("01099990000", "other-device");
		Board.post(other[0], "first by Bora", 0);
		String liked = Board.post(other[0], "liked by Minho", 0);
		Board.post(me[0], "written by Minho", 0);
		// The test's account likes one of the other account's posts on the server, so the like
		// filter has exactly one row.
		Board.call("POST", "timeline/" + liked + "/like", me[0], null);

		MainTimelineActivity main = Board.openTimeline();
		assertEquals(3, rows());
		assertEquals("Minho", TimelineFragment.mTxtMyNickName.getText().toString());

		// Tapping the own nickname opens the sheet with the filters; tapping the profile photo
		// opens the same sheet, as the second half shows.
		Board.tap(TimelineFragment.mTxtMyNickName);
		Board.tap(Board.inDialog(R.id.btn_filter_like));
		assertEquals(1, rows());
		assertEquals("liked by Minho", TimelineFragment.mTimelineData.get(0).getContents());
		assertEquals(main.getString(R.string.like_board_title), Board.switcherText(main.findViewById(R.id.ts_title)));

		// Back with a filter on returns to the whole list instead of closing the screen.
		main.onBackPressed();
		Board.settle();
		assertEquals(3, rows());
		assertFalse(main.isFinishing());

		Board.tap(TimelineFragment.mImgMyProfile);
		Board.tap(Board.inDialog(R.id.btn_filter_writing));
		assertEquals(1, rows());
		assertEquals("written by Minho", TimelineFragment.mTimelineData.get(0).getContents());
		assertEquals(main.getString(R.string.writing_board_title), Board.switcherText(main.findViewById(R.id.ts_title)));
	}

	@Test
	public void anEmptyListSaysSoForTheFilterShown() throws Exception {
		// Only a nickname is set and no posts exist, so every filter shows the empty view, each
		// with its own message.
		Board.nick(Board.me()[0], "Minho");
		MainTimelineActivity main = Board.openTimeline();
		assertEquals(View.VISIBLE, TimelineFragment.mLinearEmpty.getVisibility());
		assertEquals(main.getString(R.string.empty_timeline_all), TimelineFragment.mTxtEmpty.getText().toString());

		Board.tap(TimelineFragment.mTxtMyNickName);
		Board.tap(Board.inDialog(R.id.btn_filter_like));
		assertEquals(View.VISIBLE, TimelineFragment.mLinearEmpty.getVisibility());
		assertEquals(main.getString(R.string.empty_timeline_like), TimelineFragment.mTxtEmpty.getText().toString());
	}

	@Test
	public void likeAndUnlikeFromTheList() throws Exception {
		Board.nick(Board.me()[0], "Minho");
		String[] other = Board.auth("01099990000", "other-device");
		String seq = Board.post(other[0], "like me", 0);
		Board.openTimeline();

		// The tap must reach the server: the count is read back through the other account's token.
		Board.tap(Board.row(TimelineFragment.mRecyclerTimeline, 0).findViewById(R.id.btnLike));
		JSONObject post = Board.timeline(other[0], "offset=0&user_id=0").getJSONArray("list").getJSONObject(0);
		assertEquals(1, post.getInt("like_cnt"));
		assertEquals("1", TimelineFragment.mTimelineData.get(0).getLikeCnt());
		View row = Board.row(TimelineFragment.mRecyclerTimeline, 0);
		assertTrue(((ShineButton) row.findViewById(R.id.btnLike)).isChecked());
		// The counter shows the like_cnt_title text followed by the count, here 1.
		assertEquals(row.getContext().getString(R.string.like_cnt_title) + "1", Board.switcherText(row.findViewById(R.id.txtLikeCnt)));

		Board.tap(row.findViewById(R.id.btnLike));
		post = Board.timeline(other[0], "offset=0&user_id=0").getJSONArray("list").getJSONObject(0);
		// The same timeline_seq confirms that the unlike hit the post liked before.
		assertEquals(seq, post.getString("timeline_seq"));
		assertEquals(0, post.getInt("like_cnt"));
		assertEquals("0", TimelineFragment.mTimelineData.get(0).getLikeCnt());
		assertFalse(((ShineButton) Board.row(TimelineFragment.mRecyclerTimeline, 0).findViewById(R.id.btnLike)).isChecked());
	}
}
