/*
 * Hosts a three-tab recommendation screen whose tabs swap RecommendFragment, RecommendListFragment
 * and RecommendExListFragment into one container. onCreate wires the views, loads options that
 * decide whether the third tab is shown, and plays the disappear animation on a mileage banner. It
 * then sets the timeline badge from a stored flag and finally opens the help tab. fragmentReplace
 * is the one place tabs change: it updates currentTab, the title and underline colours, and
 * StaticObj.bHelp together. The back button, the back bar and the hardware Back key all go through
 * actClose, which finishes this activity and asks StaticObj for the main screen.
 */
package com.lanrolix.cust.Recommend;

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

import com.lanrolix.R;
import com.lanrolix.Setting.RecommendExListFragment;
import com.lanrolix.Setting.RecommendFragment;
import com.lanrolix.Setting.RecommendListFragment;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.DisAniListener;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;

public class RecommendAct extends Activity implements View.OnClickListener
{

	TextView titleView;
	TextView titleTabView1;
	TextView titleTabView2;
	TextView titleTabView3;
	
	TextView titleLineView1;
	TextView titleLineView2;
	TextView titleLineView3;
	
	// 애니매이션
	Animation moveInLeftToRight;
	Animation moveInRightToLeft;
	
	Animation moveInRightToLeft2Step;
	Animation moveInLeftToRight2Step;
	
	// 마일리지
	TextView		mileageView;
	
	Button timeLineButton;
	
	/**
	 * These tab ids start at 1, so none of them equals the initial currentTab of 0.
	 */
	final int TAB_HELP = 1;
	final int TAB_LIST = 2;
	final int TAB_EXTRA_LIST = 3;
	
	private void loadOption()
	{
		// The options are looked up with loginInfo.getsJisaCD() and stored in the shared
		// StaticObj.opt, so loginInfo must already be set when this runs.
		StaticObj.opt = StaticObj.getOptionValue(this, StaticObj.loginInfo.getsJisaCD());
	}
	
	/**
	 * Because 0 matches no tab id, the first fragmentReplace call made from onCreate is never
	 * skipped.
	 */
	int currentTab = 0;
	
	/**
	 * 현재 액티비티 종료
	 */
	public void actClose()
	{
		finish();
		StaticObj.mainActView();
	}
	
	public void fragmentReplace(int nIndex)
	{
		// Selecting the tab already shown returns early, so repeated taps do not recreate its
		// fragment. An id other than 1 to 3 still updates currentTab but changes nothing on
		// screen.
		if(nIndex == currentTab)
			return;
		else
			currentTab = nIndex;
		
		if(nIndex == TAB_HELP) //도움말창
		{
			// Each branch paints the selected title black and the others grey, and gives the
			// selected underline MAINCOLOR and the others white. It then replaces the container
			// with a new fragment instance. bHelp is true only on the help tab.
			StaticObj.bHelp = true;
			titleTabView1.setTextColor(0xff000000);
			titleTabView2.setTextColor(0xff888888);
			titleTabView3.setTextColor(0xff888888);
			
			titleLineView1.setBackgroundColor(StaticObj.MAINCOLOR);
			titleLineView2.setBackgroundColor(0xffffffff);
			titleLineView3.setBackgroundColor(0xffffffff);
			
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, RecommendFragment.newInstance()).commit();
		}
		else if(nIndex == TAB_LIST) //추천목록
		{
			StaticObj.bHelp = false;
			
			titleTabView1.setTextColor(0xff888888);
			titleTabView2.setTextColor(0xff000000);
			titleTabView3.setTextColor(0xff888888);
			
			titleLineView1.setBackgroundColor(0xffffffff);
			titleLineView2.setBackgroundColor(StaticObj.MAINCOLOR);
			titleLineView3.setBackgroundColor(0xffffffff);

			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, RecommendListFragment.newInstance()).commit();
		}
		else if(nIndex == TAB_EXTRA_LIST) //특화 코드
		{
			StaticObj.bHelp = false;
			
			titleTabView1.setTextColor(0xff888888);
			titleTabView2.setTextColor(0xff888888);
			titleTabView3.setTextColor(0xff000000);
			
			titleLineView1.setBackgroundColor(0xffffffff);
			titleLineView2.setBackgroundColor(0xffffffff);
			titleLineView3.setBackgroundColor(StaticObj.MAINCOLOR);
			
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, RecommendExListFragment.newInstance()).commit();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.BTN_BACK || v.getId() == R.id.LINE_BACK )
		{
			actClose();
		}
		else if(v.getId() == R.id.TXT_TITLE_01)
		{
			fragmentReplace(TAB_HELP);
		}
		else if(v.getId() == R.id.TXT_TITLE_02)
		{
			fragmentReplace(TAB_LIST);
		}
		else if(v.getId() == R.id.TXT_TITLE_03)
		{
			fragmentReplace(TAB_EXTRA_LIST);
		}
		else if(v.getId() == R.id.TIME_LINE_BTN)
		{
			StaticObj.startTimeLine(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cust_recommend);

		// Animation
		moveInLeftToRight = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right);
		moveInLeftToRight2Step = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right_2step);
		
		moveInRightToLeft = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left);
		moveInRightToLeft2Step = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left_2step);
				
						
		titleView = (TextView)findViewById(R.id.TXT_TITLE);
		
		titleTabView1 = (TextView)findViewById(R.id.TXT_TITLE_01);
		titleTabView2 = (TextView)findViewById(R.id.TXT_TITLE_02);
		titleTabView3 = (TextView)findViewById(R.id.TXT_TITLE_03);
		
		titleLineView1 = (TextView)findViewById(R.id.TXT_TITLE_LINE_01);
		titleLineView2 = (TextView)findViewById(R.id.TXT_TITLE_LINE_02);
		titleLineView3 = (TextView)findViewById(R.id.TXT_TITLE_LINE_03);
		
		// 마일리지
		mileageView = (TextView) findViewById(R.id.TXT_MILEAGE_TOP);
		
		LinearLayout lineButton = (LinearLayout)findViewById(R.id.LINE_BACK);
		lineButton.setOnClickListener(this);
		
		Button btnBack = (Button)findViewById(R.id.BTN_BACK);
		btnBack.setOnClickListener(this);
		
		titleTabView1.setOnClickListener(this);
		titleTabView2.setOnClickListener(this);
		titleTabView3.setOnClickListener(this);
		
		// The shared context is pointed at this activity before the options are loaded and before
		// the first fragment is created below.
		StaticObj.g_Context = this;
		StaticObj.txtTitleBg(titleView);
		titleView.setText(StaticObj.loginInfo.getsJisaNm());
		
		loadOption();
		
		// With no options loaded, all three tabs stay visible. Only an explicit getnRecommandShow
		// of 0 hides the third tab together with its underline.
		if(StaticObj.opt != null)
		{
			// 1. 추천목록
			if(StaticObj.opt.getnRecommandShow() == 0)
			{
				titleTabView3.setVisibility(View.GONE);
				titleLineView3.setVisibility(View.GONE);
			}
		}
		
		// 마일리지
		if(mileageView != null)
		{
			mileageView.setVisibility(View.VISIBLE);
			
			// The animation is stored in StaticObj.aniMileage, and its DisAniListener is given the
			// banner view. The balance text is formatted by Utility.StrToComma.
			StaticObj.aniMileage = AnimationUtils.loadAnimation(this, R.anim.disappear);
			StaticObj.aniMileage.setAnimationListener(new DisAniListener(mileageView));
			mileageView.setText("마일리지\n"+Utility.StrToComma(StaticObj.lMyMileage)+"점");
			mileageView.startAnimation(StaticObj.aniMileage);
		}
		StaticObj.bHelp = true;  // 도움말로 시작
		
		ImageView imgNew = (ImageView)findViewById(R.id.ic_new);
		timeLineButton = (Button)findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		
		// A stored CNS_TIMELINE_NEW of 0 hides the new badge. A missing value defaults to 1, so
		// the badge shows until the flag is written as 0.
		if(PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW",1) == 0)
		{
			imgNew.setVisibility(View.GONE);
		} 
		else
		{
			imgNew.setVisibility(View.VISIBLE);
			// SRC_ATOP tints the badge red only where the image is drawn, keeping its transparent
			// areas.
			imgNew.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_ATOP);
			Animation alpha = AnimationUtils.loadAnimation(this, R.anim.anim_new);
			imgNew.setAnimation(alpha);
		}
		
		// The help tab is opened last, after every tab and underline view it recolours has been
		// looked up.
		fragmentReplace(TAB_HELP);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only Back is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			actClose();
		}
		// The || short-circuits, so super.onKeyDown runs only for keys other than Back, and its
		// result is returned unchanged.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
