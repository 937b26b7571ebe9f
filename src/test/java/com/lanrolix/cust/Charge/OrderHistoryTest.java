/*
 * Robolectric tests of the customer's ride history and what it links to: a review that becomes a
 * board post, and a route kept as a launcher shortcut. setUp opens the app as a returning
 * customer, signs in to the board and inserts two finished rides into the server's order table.
 * Each test opens the history from the side menu and works a row's buttons and dialogs. It then
 * checks the toasts, the board server's posts or the broadcast shortcut request.
 */
package com.lanrolix.cust.Charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Order.OrdAddAct;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Order history (side menu item 3, OrdHisCustAct): the finished rides, a review to the board, the route shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OrderHistoryTest {

	Application app;
	OrdHisCustAct screen;

	@Before
	public void setUp() throws Exception {
		AppHost.standInsUp();
		AppHost.forgetDialogs();
		AppHost.device(AppHost.PHONE);
		app = RuntimeEnvironment.getApplication();
		AppHost.open(AppHost.returningStart("10001", true));
		// signed in to the board earlier (its timeline screen does this through the same call)
		StaticObj2.cnsLoginInfo(app);
		// The board calls below need this token, so setup waits up to five seconds for it.
		assertTrue(AppHost.runUntil(5000, () -> !PrefUtil.getAppSharedString(app, "CNS_ACCESS_TOKEN", "").isEmpty()));
		// two finished rides, the older one yesterday, as the dispatch side books them
		ride("00001", "-1 day", "1114010300", 197792, 451868, 1001, "서울시청 정문", "1168010100", 202184, 444277, 1002, "강남역 2번 출구", 20000, "01077776666");
		// The two-hour-old ride is the newer one and lists first. Row 1 is the older ride 00001,
		// which has the driver's phone; row 0 is this one, without.
		ride("00002", "-2 hours", "1168010100", 202184, 444277, 1002, "강남역", "1165010800", 201035, 443777, 1003, "교대역", 12000, "");
	}

	static void ride(String ordNo, String when, String sArea, long sx, long sy, long sPoi, String sDetail, String dArea, long dx, long dy,
			long dPoi, String dDetail, long pay, String drivHp) {
		// OPER_DAY, ORD_DATE and END_DATE all shift now by the same modifier, so "-1 day" puts the
		// whole ride on the previous day, and it ends 40 minutes after it began. The start detail
		// fills both ORD_START and MAP_SPOS_LNM, and the destination detail fills ORD_LOCAL and
		// MAP_EPOS_LNM.
		SMDB.database().execSQL("INSERT INTO ord (OPER_DAY, ORD_NO, CUST_NO, JISA_CD, ORD_START, START_AREA_COD, START_TM_X_POS,"
				+ " START_TM_Y_POS, START_POI_ID, MAP_SPOS_LNM, ORD_LOCAL, DEST_AREA_COD, LOCAL_TM_X_POS, LOCAL_TM_Y_POS, LOCAL_POI_ID,"
				+ " MAP_EPOS_LNM, ORD_PAY, TIP_PAY, CARD_YN, DRIV_HP, ORD_SENDST, ORD_DATE, END_DATE) VALUES"
				+ " (strftime('%Y%m%d', 'now', 'localtime', ?), ?, ?, '10001', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, '0', ?, '05',"
				+ " datetime('now', 'localtime', ?), datetime('now', 'localtime', ?, '+40 minutes'))",
				new Object[] {when, ordNo, StaticObj.loginInfo.getsCustNo(), sDetail, sArea, sx, sy, sPoi, sDetail, dDetail, dArea, dx, dy,
						dPoi, dDetail, pay, drivHp, when, when});
	}

	OrdHisCustAct openHistory() throws Exception {
		// Opens the history from the side menu. The wait ends once the list has rows, and the 300
		// ms let them lay out.
		StaticObj.menuListClick(0, 3);
		OrdHisCustAct a = (OrdHisCustAct) AppHost.openNext();
		AppHost.runUntil(5000, () -> a.listView.getCount() > 0);
		AppHost.run(300);
		return a;
	}

	/** The board's posts, as the board server lists them to this customer. */
	static JSONArray boardPosts() throws Exception {
		// Offset 0 and timelineSeq 0 ask for the first page; the header carries the token the
		// board sign-in stored.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("board.server") + "v1/timeline?offset=0&user_id=0&timelineSeq=0").openConnection();
		c.setRequestProperty("access_token", PrefUtil.getAppSharedString(RuntimeEnvironment.getApplication(), "CNS_ACCESS_TOKEN", ""));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("items").getJSONArray("list");
		}
	}

	Dialog openReview(int row) throws Exception {
		// getChildAt counts the rows on screen, which for two rows are also their list positions.
		screen.listView.getChildAt(row).findViewById(R.id.BTN_REVIEW_ON).performClick();
		AppHost.run(500);
		return AppHost.dialog();
	}

	@Test
	public void aReviewOfARideIsPostedToTheBoard() throws Exception {
		screen = openHistory();
		assertEquals(2, screen.listView.getCount());
		String list = AppHost.screenText(screen);
		// The newer ride's destination comes before the older one's, and the older ride's 20000
		// fare shows formatted.
		assertTrue(list, list.indexOf("교대역") < list.indexOf("강남역 2번 출구") && list.contains("20,000원"));

		Dialog review = openReview(1);
		String shown = AppHost.texts(review.getWindow().getDecorView()).toString();
		// The older ride's review dialog shows its start and end as area names, and its fare
		// unformatted.
		assertTrue(shown, shown.contains("중구 태평로1가") && shown.contains("강남구 역삼동") && shown.contains("20000"));
		Spinner phrases = review.findViewById(R.id.sp_base_phrase);
		assertEquals(4, phrases.getCount());
		// Phrase 1 is sent as the post's contents, as checked below.
		phrases.setSelection(1);
		AppHost.run(300);
		review.findViewById(R.id.BTN_OK).performClick();
		assertTrue(AppHost.runUntil(10000, () -> "후기가 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast())));

		JSONObject post = boardPosts().getJSONObject(0);
		assertEquals("002", post.getString("category_cd"));
		assertEquals("00001", post.getString("ord_no"));
		assertEquals("약속 시간에 맞춰 와 주셨어요.", post.getString("contents"));
		assertEquals("강남구 역삼동", post.getString("dest_area_nm"));
		// The reloaded history shows the ride as reviewed.
		assertTrue(AppHost.runUntil(10000, () -> screen.listView.getChildAt(1) != null
				&& !screen.listView.getChildAt(1).findViewById(R.id.BTN_REVIEW_ON).isShown()));
	}

	@Test
	public void anEmptyOrTooLongReviewIsNotSent() throws Exception {
		screen = openHistory();
		Dialog review = openReview(0);
		Spinner phrases = review.findViewById(R.id.sp_base_phrase);
		// Phrase 3 opens the free text box. That box is still empty, so sending is refused with a
		// toast.
		phrases.setSelection(3);
		AppHost.run(300);
		assertEquals(View.VISIBLE, review.findViewById(R.id.ll_contents).getVisibility());
		review.findViewById(R.id.BTN_OK).performClick();
		AppHost.run(300);
		assertEquals("후기 내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());

		// With a ten-byte limit stored, the typed review is too long. A toast reports the limit,
		// and the board stays without posts.
		PrefUtil.putAppSharedInt(app, "CNS_MAX_TIMELINE_BYTE", 10);
		((EditText) review.findViewById(R.id.edit_contents)).setText("아주 친절했어요");
		review.findViewById(R.id.BTN_OK).performClick();
		AppHost.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("글은 최대 5바이트까지"));
		assertEquals(0, boardPosts().length());
	}

	@Test
	public void aRideSavedAsAShortcutReopensTheOrderFormWithItsRoute() throws Exception {
		screen = openHistory();
		// Tapping the older ride's route text opens a dialog. Its add entry opens the shortcut
		// form, prefilled with the ride's destination detail.
		screen.listView.getChildAt(1).findViewById(R.id.TXT_VALUE_03).performClick();
		AppHost.run(300);
		AppHost.dialog().findViewById(R.id.TXT_ORD_ADD).performClick();
		AppHost.run(300);
		Dialog add = AppHost.dialog();
		assertEquals("강남역 2번 출구", ((EditText) add.findViewById(R.id.EDIT_ROUTE_TITLE)).getText().toString());
		((EditText) add.findViewById(R.id.EDIT_ROUTE_TITLE)).setText("퇴근길");
		add.findViewById(R.id.BTN_ADD).performClick();

		// The latest broadcast the app sent is taken as the shortcut request.
		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("퇴근길", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// the launcher starts the shortcut's intent
		Activity form = AppHost.open((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertTrue(form instanceof OrdAddAct);
		AppHost.run(1000);
		String shown = AppHost.screenText(form);
		// The order form opened by the shortcut shows both ends of the ride it was made from.
		assertTrue(shown, shown.contains("서울시청 정문") && shown.contains("강남역 2번 출구"));
	}
}
