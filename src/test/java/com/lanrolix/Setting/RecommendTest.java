/*
 * Tests the recommendation screen reached from side menu item 7, with a referral graph built in
 * setUp. That graph has one customer who recommended the logged-in customer, two direct friends,
 * and friends of friends below them. Customers are inserted directly into the cust table and
 * rewards into mileage, so the friends list, the reward totals and the referral tree all read this
 * fixed data. share() clicks a share button and takes the next started activity's intent, which
 * the tests inspect instead of launching another app.
 */
package com.lanrolix.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolix.AppHost;
import com.lanrolix.R;
import com.lanrolix.SMDB;
import com.lanrolix.StaticObj;
import com.lanrolix.Charge.WithdrawalTest;
import com.lanrolix.cust.Recommend.RecommendAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Recommendations (side menu item 7, RecommendAct): sharing, the share texts, friends, rewards and the referral tree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RecommendTest {

	static final String SMS_TEXT = "믿을 수 있는 대리운전 앱을 추천합니다.";

	Application app;
	RecommendAct screen;

	@Before
	public void setUp() throws Exception {
		AppHost.standInsUp();
		AppHost.forgetDialogs();
		AppHost.device(AppHost.PHONE);
		app = RuntimeEnvironment.getApplication();
		// the branch shows the referral tree tab
		SMDB.database().execSQL("UPDATE jisa_option SET RECOMMAND_SHOW = 1");
		AppHost.open(AppHost.returningStart("10001", true));
		String me = StaticObj.loginInfo.getsCustNo();
		// who recommended this customer, whom this customer recommended, and whom they did in turn
		cust("00000090", "01011110000", "");
		// The logged-in customer's own row gets the recommender, which puts 00000090 above it in
		// the tree.
		SMDB.database().execSQL("UPDATE cust SET RECOMMEND_CUST_NO = '00000090' WHERE CUST_NO = ?", new Object[] {me});
		cust("00000091", "01022221111", me);
		cust("00000092", "01033332222", me);
		cust("00000093", "01044443333", "00000091");
		cust("00000094", "01055554444", "00000093");
		cust("00000095", "01066665555", "00000092");
		reward(me, "00000091", 2000, 0);
		reward(me, "00000092", 1000, 10);
	}

	static void cust(String no, String hp, String recommender) {
		SMDB.database().execSQL("INSERT INTO cust (CUST_NO, CUST_HP, JISA_CD, RECOMMEND_CUST_NO, RECOMMEND_DATE) VALUES (?, ?, '10001', ?,"
				+ " datetime('now', 'localtime', '-' || CAST(? AS TEXT) || ' minutes'))", new Object[] {no, hp, recommender, 100 - Integer.parseInt(no)});
	}

	/** The reward the dispatch side books when a recommended friend rides. */
	static void reward(String custNo, String friend, long value, int daysAgo) {
		SMDB.database().execSQL("INSERT INTO mileage (CUST_NO, JISA_CD, KIND, MILEAGE_SERVICE_NM, MILEAGE_VALUE, FROM_CUST_NO, OPER_DAY, REG_DATE)"
				+ " VALUES (?, '10001', 'R', '추천 적립', ?, ?, strftime('%Y%m%d', 'now', 'localtime', ?), datetime('now', 'localtime', ?))",
				new Object[] {custNo, value, friend, "-" + daysAgo + " days", "-" + daysAgo + " days"});
	}

	RecommendAct openRecommend() throws Exception {
		StaticObj.menuListClick(0, 7);
		RecommendAct a = (RecommendAct) AppHost.openNext();
		AppHost.run(300);
		return a;
	}

	Intent share(int button) throws Exception {
		screen.findViewById(button).performClick();
		// get rather than peek removes the intent, so each call sees only the activity its own
		// click started, or null when none started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theRecommendTextIsSharedBySms() throws Exception {
		screen = openRecommend();
		((EditText) screen.findViewById(R.id.EDIT_RECO_TEL)).setText("01098765432");
		Intent sms = share(R.id.BTN_RECO_SMS);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// SMS sharing addresses the typed number. The body puts the share text first, then the
		// representative-number line, the recommender code, and a link whose referrer carries the
		// branch code percent-encoded.
		assertEquals("smsto:01098765432", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith(SMS_TEXT + "\n대표번호:") && body.contains("추천인코드:3c572b4e")
				&& body.contains("referrer=JISA_CD%3D10001%26"));
	}

	@Test
	public void otherChannelsNeedTheirAppAndCarryTheirOwnText() throws Exception {
		screen = openRecommend();
		share(R.id.BTN_RECO_TALK);
		assertEquals("카카오톡 앱이 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		PackageInfo talk = new PackageInfo();
		talk.packageName = "com.kakao.talk";
		// Until a package with that name is installed, the button only shows a toast. Afterwards
		// it sends an ACTION_SEND aimed at that package, with a text of its own rather than the
		// SMS text.
		shadowOf(app.getPackageManager()).installPackage(talk);
		Intent send = share(R.id.BTN_RECO_TALK);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.kakao.talk", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("대리운전 부를 때 이 앱 써 보세요.\n"));
	}

	@Test
	public void anEditedShareTextIsSharedAndTheBranchTextsCanBeRestored() throws Exception {
		screen = openRecommend();
		screen.findViewById(R.id.TXT_RECO_MSG_SET).performClick();
		RecommendMsgAct editor = (RecommendMsgAct) AppHost.openNext();
		assertEquals(SMS_TEXT, editor.smsText.getText().toString());
		assertEquals("대리운전 앱을 추천합니다. 설치하고 추천인 코드를 넣어 주세요.", editor.faceText.getText().toString());

		// Tapped before editing, this restores the branch texts. When the editor is reopened
		// later, it must bring back the SMS text after the edit was saved.
		editor.findViewById(R.id.TXT_GO_RECO_MSG).performClick();
		edit(editor, R.id.IMG_PEN_01, "우리 동네 대리운전은 여기!");
		assertEquals("우리 동네 대리운전은 여기!", editor.smsText.getText().toString());
		editor.finish();
		Intent sms = share(R.id.BTN_RECO_SMS);
		assertTrue(sms.getStringExtra("sms_body").startsWith("우리 동네 대리운전은 여기!\n"));
		// The edited text is kept in preferences under the _TYPE_SMS key, which is where the next
		// share reads it.
		assertEquals("우리 동네 대리운전은 여기!", app.getSharedPreferences(StaticObj.PREF_NAME, 0).getString(StaticObj.PREF_NAME + "_TYPE_SMS", ""));

		screen.findViewById(R.id.TXT_RECO_MSG_SET).performClick();
		editor = (RecommendMsgAct) AppHost.openNext();
		editor.findViewById(R.id.TXT_GO_RECO_MSG).performClick();
		assertEquals(SMS_TEXT, editor.smsText.getText().toString());
	}

	static void edit(RecommendMsgAct editor, int pen, String text) throws Exception {
		editor.findViewById(pen).performClick();
		Dialog d = AppHost.dialog();
		((EditText) d.findViewById(R.id.EDIT_P_MSG)).setText(text);
		d.findViewById(R.id.BTN_POP_OK).performClick();
		AppHost.run(100);
	}

	@Test
	public void theListShowsTheFriendsAndTheRewardsOfAPeriod() throws Exception {
		screen = openRecommend();
		screen.findViewById(R.id.TXT_TITLE_02).performClick();
		AppHost.run(1000);
		String friends = AppHost.screenText(screen);
		// Two friends with 2,000 and 1,000 in rewards give the 3,000 total. Each row shows its
		// order, the friend's phone tail and the reward.
		assertTrue(friends, friends.contains("2명") && friends.contains("3,000원") && friends.contains("1 | 1111 | 2,000")
				&& friends.contains("2 | 2222 | 1,000"));

		screen.findViewById(R.id.TXT_SUB_TITLE_02).performClick();
		AppHost.run(1000);
		RecommendSubCashFragment cash = (RecommendSubCashFragment) screen.getFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager()
				.findFragmentById(R.id.SubFragmentContainer);
		WithdrawalTest.choose(cash.optButton, "오늘");
		assertEquals(1, cash.listView.getCount());
		// Today holds only the 2,000 reward; two weeks also reaches the 1,000 booked ten days ago.
		assertEquals("총계:2,000원", cash.totalText.getText().toString());
		WithdrawalTest.choose(cash.optButton, "최근 2주");
		assertEquals(2, cash.listView.getCount());
		assertEquals("총계:3,000원", cash.totalText.getText().toString());

		// a load the server can't answer says so
		System.setProperty("smdb.down", "socketConnect");
		WithdrawalTest.choose(cash.optButton, "오늘");
		assertTrue(AppHost.runUntil(5000, () -> AppHost.screenText(screen).contains("다시 시도해 주세요.")));
	}

	@Test
	public void theReferralTreeShowsFourLevelsInOrder() throws Exception {
		screen = openRecommend();
		screen.findViewById(R.id.TXT_TITLE_03).performClick();
		AppHost.run(1500);
		RecyclerView tree = screen.findViewById(R.id.RecyclerExView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < tree.getAdapter().getItemCount(); i++) {
			// The tree is a RecyclerView, so each row is scrolled into view and laid out before
			// its holder is read.
			tree.scrollToPosition(i);
			AppHost.run(100);
			rows.add(((TextView) tree.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.TXT_VALUE_03)).getText().toString());
		}
		// Rows come depth-first, shown by phone tail: the recommender, the customer, then each
		// friend followed by its own descendants. Deeper rows carry the same single prefix at any
		// depth, and 00000091 precedes 00000092 because it was recommended earlier.
		assertEquals("[0000, 5678, 1111, └ 3333, └ 4444, 2222, └ 5555]", rows.toString());
	}
}
