/*
 * Hosts the timeline screen: a one-page view pager holding a single TimelineFragment, under an
 * action bar whose back button follows the same rule as the system back key. When the fragment's
 * static search type is "all", both leave the activity with a scale-out animation. Otherwise both
 * reset the fragment's static search state to "all" with user id "0", rerun the search and restore
 * the timeline title. The action bar sits in a static field, so code outside this activity can
 * reach it once initViews has run.
 */
package com.lanrolix.cust.Board;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.lanrolix.R;
import com.lanrolix.Util.BackPressClosedUtil;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.theme.app.ActionBarBtnListenerAdapter;
import com.lanrolix.cust.Board.theme.app.ActionBarNavigation;
import com.lanrolix.cust.Board.theme.app.CustomViewPager;
import com.lanrolix.cust.Board.theme.drawable.ThemeDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;

public class MainTimelineActivity extends AppCompatActivity {
	public static ActionBarNavigation mActionBarNavigation;
	BackPressClosedUtil backPressUtil;
	CoordinatorLayout rootLayout;
	CustomViewPager viewPager;

	/**
	 * Back from a filtered view first returns to the unfiltered timeline, and only a press made in
	 * the "all" state finishes. mSearchType must be non-null here because equals is called on it.
	 */
	private void handleLeftButton() {
		if (TimelineFragment.mSearchType.equals("all")) {
			finish();
			overridePendingTransition(R.anim.anim_act_hold, R.anim.anim_act_scale_out);
		} else {
			mActionBarNavigation.setTitle(getString(R.string.timeline));
			TimelineFragment.mSearchType = "all";
			TimelineFragment.mSearchUserId = "0";
			TimelineFragment.timelineSearch("0", TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);
		}
	}

	private void initViews() {
		rootLayout = (CoordinatorLayout) findViewById(R.id.root);
		backPressUtil = new BackPressClosedUtil(this, rootLayout);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new TimelinePagerAdapter(getSupportFragmentManager()));
		mActionBarNavigation = (ActionBarNavigation) findViewById(R.id.ab_top_navigation);
		// The title comes from the adapter's page 0, which is the timeline string, so the adapter
		// must be set before this line or getAdapter returns null.
		mActionBarNavigation.setTitle(viewPager.getAdapter().getPageTitle(0).toString());
		mActionBarNavigation.setLeftBtn(1, R.mipmap.ic_back_36);
		mActionBarNavigation.setRightBtn(0, 0, 0);
		mActionBarNavigation.setIconNew(false);
		mActionBarNavigation.setActionBarBtnListener(new ActionBarBtnListenerAdapter() {
			public void onLeftBtnEvent() {
				handleLeftButton();
			}
		});
	}

	/**
	 * Follows the same rule as handleLeftButton, except that the leaving path goes through
	 * super.onBackPressed instead of finish.
	 */
	public void onBackPressed() {
		if (TimelineFragment.mSearchType.equals("all")) {
			super.onBackPressed();
			overridePendingTransition(R.anim.anim_act_hold, R.anim.anim_act_scale_out);
		} else {
			mActionBarNavigation.setTitle(getString(R.string.timeline));
			TimelineFragment.mSearchType = "all";
			TimelineFragment.mSearchUserId = "0";
			TimelineFragment.timelineSearch("0", TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_timeline_main);
		ViewUtil.setBackground(findViewById(R.id.root), new ThemeDrawable(R.array.bg_window));
		initViews();
	}

	/**
	 * Holds exactly one page, and any position other than 0 throws IndexOutOfBoundsException from
	 * both getItem and getPageTitle.
	 */
	class TimelinePagerAdapter extends FragmentStatePagerAdapter {
		public TimelinePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return 1;
		}

		public Fragment getItem(int position) {
			switch (position) {
				case 0 :
					return new TimelineFragment();
				default :
					throw new IndexOutOfBoundsException();
			}
		}

		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0 :
					return getString(R.string.timeline);
				default :
					throw new IndexOutOfBoundsException();
			}
		}
	}
}
