/*
 * Hosts a three-tab screen that swaps a withdrawal form, a withdrawal list and a mileage fragment
 * in one container. onCreate binds the views, loads the four slide animations, shows the branch
 * name, the mileage banner and the timeline button, and then either adds the first fragment or
 * restores the saved tab. onClick routes tab, back and timeline taps. selectTab keeps the header
 * colours, the underline animation and currentTab in step, and onSaveInstanceState stores
 * currentTab so that recreation can return to it.
 */
package com.lanrolix.cust.Charge;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.Charge.MileageFragment;
import com.lanrolix.Charge.WithdrawalFragment;
import com.lanrolix.Charge.WithdrawalListFragment;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.DisAniListener;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;

public class CustChargeAct extends Activity implements View.OnClickListener {

	TextView blankView;
	TextView titleTab1;
	TextView titleTab2;
	TextView titleTab3;
	TextView titleLine1;
	TextView titleLine2;
	TextView titleLine3;
	
	/**
	 * Underline animations: the TwoStep variants run when the highlight jumps between the first
	 * and third tabs, and the plain ones run for a move to a neighbouring tab.
	 */
	Animation slideInFromRight;
	Animation slideInFromRightTwoStep;
	Animation slideInFromLeft;
	Animation slideInFromLeftTwoStep;
	/**
	 * Optional mileage banner; onCreate checks it for null, so a layout without it still works.
	 */
	TextView mileageTop;
	
	Button timeLineButton;	// 타임라인 버튼
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TXT_TITLE_01) {
			selectTab(TAB_WITHDRAWAL);
		} else if (v.getId() == R.id.TXT_TITLE_02) {
			selectTab(TAB_WITHDRAWAL_LIST);
		} else if (v.getId() == R.id.TXT_TITLE_03) {
			selectTab(TAB_MILEAGE);
		} else if (v.getId() == R.id.BTN_BACK || v.getId() == R.id.LINE_BACK) {
			finish();
		} else if (v.getId() == R.id.TIME_LINE_BTN) {
			StaticObj.startTimeLine(this);
		}
	}
	
	final int TAB_WITHDRAWAL			= 0;
	final int TAB_WITHDRAWAL_LIST		= 1;
	final int TAB_MILEAGE				= 2;
	
	/**
	 * Starts at TAB_WITHDRAWAL to match the fragment that onCreate adds on a fresh start.
	 */
	int currentTab	= TAB_WITHDRAWAL;
	
	/**
	 * Does nothing when the tab is already current, so a repeated tap neither replays the
	 * animation nor replaces the fragment. Otherwise it darkens the chosen title, colours only its
	 * underline, slides that underline in from the old tab's side, and replaces the container with
	 * a new fragment instance. Example: going from TAB_MILEAGE (2) to TAB_WITHDRAWAL (0) skips a
	 * tab, so slideInFromRightTwoStep runs; from TAB_WITHDRAWAL_LIST (1) it is slideInFromRight.
	 */
	private void selectTab(int which) {
		if (which == currentTab) return;
		if (which == TAB_WITHDRAWAL) {
			blankView.setVisibility(View.INVISIBLE);
			titleTab1.setTextColor(Color.BLACK);
			titleTab2.setTextColor(Color.GRAY);
			titleTab3.setTextColor(Color.GRAY);
			titleLine1.setBackgroundColor(StaticObj.MAINCOLOR);
			titleLine2.setBackgroundColor(Color.WHITE);
			titleLine3.setBackgroundColor(Color.WHITE);
			if (currentTab != TAB_WITHDRAWAL_LIST) {
				titleLine1.startAnimation(slideInFromRightTwoStep);
			} else {
				titleLine1.startAnimation(slideInFromRight);
			}
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, WithdrawalFragment.newInstance()).commit();
		} else if (which == TAB_WITHDRAWAL_LIST) {
			blankView.setVisibility(View.INVISIBLE);
			titleTab1.setTextColor(Color.GRAY);
			titleTab2.setTextColor(Color.BLACK);
			titleTab3.setTextColor(Color.GRAY);
			titleLine1.setBackgroundColor(Color.WHITE);
			titleLine2.setBackgroundColor(StaticObj.MAINCOLOR);
			titleLine3.setBackgroundColor(Color.WHITE);
			if (currentTab == TAB_WITHDRAWAL) {
				titleLine2.startAnimation(slideInFromLeft);
			} else {
				titleLine2.startAnimation(slideInFromRight);
			}
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, WithdrawalListFragment.newInstance()).commit();
		} else if (which == TAB_MILEAGE) {
			// Only the mileage tab removes the blank view from the layout; the other two tabs keep
			// its space as INVISIBLE.
			blankView.setVisibility(View.GONE);
			titleTab1.setTextColor(Color.GRAY);
			titleTab2.setTextColor(Color.GRAY);
			titleTab3.setTextColor(Color.BLACK);
			titleLine1.setBackgroundColor(Color.WHITE);
			titleLine2.setBackgroundColor(Color.WHITE);
			titleLine3.setBackgroundColor(StaticObj.MAINCOLOR);
			if (currentTab == TAB_WITHDRAWAL) {
				titleLine3.startAnimation(slideInFromLeftTwoStep);
			} else {
				titleLine3.startAnimation(slideInFromLeft);
			}
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, MileageFragment.newInstance()).commit();
		}
		// Assigned last because each branch reads the old value to pick its animation.
		currentTab	= which;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_cust_charge);
		StaticObj.g_Context = this;
		
		// Loaded before any selectTab call, because selectTab starts these animations on the
		// underline views bound just below.
		slideInFromLeft = AnimationUtils.loadAnimation ( this, R.anim.move_from_left_to_right);
		slideInFromLeftTwoStep = AnimationUtils.loadAnimation ( this, R.anim.move_from_left_to_right_2step);
		slideInFromRight = AnimationUtils.loadAnimation ( this, R.anim.move_from_right_to_left );
		slideInFromRightTwoStep = AnimationUtils.loadAnimation ( this, R.anim.move_from_right_to_left_2step);

		blankView = (TextView)findViewById(R.id.TXT_BLANK);
		titleTab1 = (TextView)findViewById(R.id.TXT_TITLE_01);
		titleTab2 = (TextView)findViewById(R.id.TXT_TITLE_02);
		titleTab3 = (TextView)findViewById(R.id.TXT_TITLE_03);
		titleLine1 = (TextView)findViewById(R.id.TXT_TITLE_LINE_01);
		titleLine2 = (TextView)findViewById(R.id.TXT_TITLE_LINE_02);
		titleLine3 = (TextView)findViewById(R.id.TXT_TITLE_LINE_03);
		mileageTop = (TextView)findViewById(R.id.TXT_MILEAGE_TOP);
		
		Button button	= (Button)findViewById(R.id.BTN_BACK);
		button.setOnClickListener(this);
		LinearLayout line_back	= (LinearLayout)findViewById(R.id.LINE_BACK);
		line_back.setOnClickListener(this);
		
		titleTab1.setOnClickListener(this);
		titleTab2.setOnClickListener(this);
		titleTab3.setOnClickListener(this);
		
		
        if (mileageTop != null) {
            mileageTop.setVisibility(View.VISIBLE);
            // The banner animation is stored in the shared StaticObj.aniMileage field and given a
            // DisAniListener bound to the banner.
            StaticObj.aniMileage = AnimationUtils.loadAnimation(this, R.anim.disappear);
            StaticObj.aniMileage.setAnimationListener(new DisAniListener(mileageTop));
            mileageTop.setText("마일리지\n" + Utility.StrToComma(StaticObj.lMyMileage) + "점");
            mileageTop.startAnimation(StaticObj.aniMileage);
        }
		
		// The title shows the trimmed branch name from the login info, or nothing when that name
		// is null.
		String txt	= "";
		String strJisaNm	= StaticObj.loginInfo.getsJisaNm();
		txt	+= (strJisaNm == null) ? "" : strJisaNm.trim();
		
		com.lanrolix.StaticObj.txtTitleBg((TextView)findViewById(R.id.TXT_TITLE));
		((TextView)findViewById(R.id.TXT_TITLE)).setText(txt);
		
		
		// The first fragment is added, and later tab changes replace it. This matches the initial
		// currentTab. On recreation the saved tab is selected again instead.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.fragmentContainer, WithdrawalFragment.newInstance()).commit();
		} else {
			// With a saved tab of TAB_WITHDRAWAL, the early return in selectTab leaves the
			// container as the fragment manager restored it.
			selectTab(savedInstanceState.getInt("currentTab", TAB_WITHDRAWAL));
		}
		
		
		// 타임라인 버튼.
		ImageView newIcon = (ImageView) findViewById(R.id.ic_new);
		timeLineButton = (Button) findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		// The new-badge shows unless the stored CNS_TIMELINE_NEW value is 0; a missing value
		// defaults to 1, so the badge shows, tinted red and animated.
		if (PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0) {
			newIcon.setVisibility(View.GONE);
		} else {
			newIcon.setVisibility(View.VISIBLE);
			newIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			newIcon.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_new));
		}	
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back under the same key to reselect the tab.
		outState.putInt("currentTab", currentTab);
	}

	/**
	 * Returns true for back, which closes the screen; other keys reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, e);
	}

}
