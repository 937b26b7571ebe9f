/*
 * Hosts the settings screen: a title bar with up to three tabs over one fragment container,
 * starting on the my-info fragment. fragmentReplace is the single switch point: it tracks
 * currentFragment, recolours tabs and underlines, picks a slide animation by how far the underline
 * moves, and commits the matching fragment. A mileage mode reuses the first tab's label and is
 * left through actClose, which steps back to my info before any real exit. A real exit finishes
 * the activity, records that settings were visited and calls StaticObj.mainActView. While alive,
 * the activity registers itself in StaticObj.setCustAct.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.Charge.MileageFragment;
import com.lanrolix.R;
import com.lanrolix.Setting.RecommendFragment;
import com.lanrolix.Setting.RecommendListFragment;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;

public class SettingAct extends Activity implements View.OnClickListener  {

	TextView titleView,tab1, tab2, tab3;

	Button timeLineButton;
	TextView tabLine1, tabLine2, tabLine3, mileageTopView;
	LinearLayout subTitleLine;
	FrameLayout subTitleFrame;
	
	/**
	 * Tab positions run 0 to 2 from left to right; mileage mode, 3, has no tab of its own and
	 * reuses the first tab.
	 */
	final int FRAGMENT_MY_SET = 0;
	final int FRAGMENT_RECOMMEND = 1;
	final int FRAGMENT_RECOMMEND_LIST = 2;
	public final int FRAGEMENT_MILEAGE = 3;

	/**
	 * Starts at MY_SET to match the fragment committed in onCreate, so tapping the first tab right
	 * away does nothing.
	 */
	int currentFragment = FRAGMENT_MY_SET; 
	Animation slideInFromLeft, slideInFromLeft2Step, slideInFromRight, slideInFromRight2Step;
	public MySetFragment mySetFragment;
	MileageFragment mileageFragment;
	
	public void actClose(){
		// In mileage mode, back returns only to my info, which also restores the first tab's
		// label; a second back then really leaves.
		if(currentFragment == FRAGEMENT_MILEAGE){
			fragmentReplace(FRAGMENT_MY_SET);
			return;
		}
		
		finish();
		// finish() only schedules the close, so this preference write and the main-screen call
		// below still run.
		getSharedPreferences( StaticObj.PREF_NAME, 0 ).edit().putBoolean( StaticObj.PREF_NAME + "_FirstSetting", true ).commit();
    	
		StaticObj.mainActView();
	}

	public void fragmentReplace(int type){
		// Requests for the fragment already shown are ignored, so repeated taps neither replay
		// animations nor recreate fragments.
		if (type != currentFragment){
			if (type == FRAGMENT_MY_SET){
				tab1.setText("내정보");
				
				tab1.setTextColor(Color.argb(255, 78, 194, 102));
				tab2.setTextColor(Color.GRAY);
				tab3.setTextColor(Color.GRAY);
				
				tabLine1.setBackgroundColor(StaticObj.MAINCOLOR);
				tabLine2.setBackgroundColor(Color.WHITE);
				tabLine3.setBackgroundColor(Color.WHITE);
				
				// The underline slides one step from the tab next to it and two steps otherwise;
				// coming from mileage (3) also takes the two-step slide.
				if (currentFragment == FRAGMENT_RECOMMEND){
					tabLine1.startAnimation(slideInFromRight);
				}
				else{
					tabLine1.startAnimation(slideInFromRight2Step);
				}
				// The same mySetFragment instance is reused, while both recommend fragments are
				// newly created on each switch.
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mySetFragment).commit();				
			}
			else if (type == FRAGMENT_RECOMMEND){
				tab1.setTextColor(Color.GRAY);
				tab2.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
				tab3.setTextColor(Color.GRAY);
				
				tabLine1.setBackgroundColor(Color.WHITE);
				tabLine2.setBackgroundColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
				tabLine3.setBackgroundColor(Color.WHITE);
				
				if (currentFragment == FRAGMENT_MY_SET){
					tabLine2.startAnimation(slideInFromLeft);
				}
				else{
					tabLine2.startAnimation(slideInFromRight);
				}
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, RecommendFragment.newInstance()).commit();
			}
			else if (type == FRAGMENT_RECOMMEND_LIST){
				tab2.setTextColor(Color.GRAY);
				tab1.setTextColor(Color.GRAY);
				tab3.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
				
				tabLine2.setBackgroundColor(Color.WHITE);
				tabLine1.setBackgroundColor(Color.WHITE);
				tabLine3.setBackgroundColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
				
				// Same distance rule: from the first tab the underline moves two positions, from
				// the second tab one.
				if (currentFragment == FRAGMENT_MY_SET){
					tabLine3.startAnimation(slideInFromLeft2Step);
				}
				else{
					tabLine3.startAnimation(slideInFromLeft);
				}
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, RecommendListFragment.newInstance()).commit();
			}else if( type == FRAGEMENT_MILEAGE  ) {
				tab1.setText("마일리지");
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mileageFragment).commit();
			}
			currentFragment = type;
		}
	}
    
    @Override
    public void onClick(View v) {
    	// Only tab1 gets this listener in onCreate, and tabs 2 and 3 start invisible.
    	if (v.getId() == R.id.TXT_TITLE_01){
    		fragmentReplace(FRAGMENT_MY_SET);
    	}
    	else if (v.getId() == R.id.TXT_TITLE_02){
    		fragmentReplace(FRAGMENT_RECOMMEND);
    	}
    	else if (v.getId() == R.id.TXT_TITLE_03){
    		fragmentReplace(FRAGMENT_RECOMMEND_LIST);
    	}
    	else if( v.getId() == R.id.BTN_BACK || v.getId() == R.id.LINE_BACK )
        { 
    		actClose();
        }
		else if( v.getId() == R.id.TIME_LINE_BTN ){
			StaticObj.startTimeLine(this);
		}

    } 
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.frame_setting); 
		 
		slideInFromLeft = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right);
    	slideInFromLeft2Step = AnimationUtils.loadAnimation(this, R.anim.move_from_left_to_right_2step);
    	slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left);
    	slideInFromRight2Step = AnimationUtils.loadAnimation(this, R.anim.move_from_right_to_left_2step);
    	  
		titleView = (TextView)findViewById(R.id.TXT_TITLE);
		StaticObj.txtTitleBg(titleView); 
        
        subTitleFrame = (FrameLayout)findViewById(R.id.LINE_TITLE_SUB);
        subTitleLine = (LinearLayout)findViewById(R.id.LINE_TITLE_SUB_LINE);
        tab1 = (TextView)findViewById(R.id.TXT_TITLE_01);
        tab2 = (TextView)findViewById(R.id.TXT_TITLE_02);
        tab3 = (TextView)findViewById(R.id.TXT_TITLE_03);
        
        tabLine1 = (TextView)findViewById(R.id.TXT_TITLE_LINE_01);
        tabLine2 = (TextView)findViewById(R.id.TXT_TITLE_LINE_02);
        tabLine3 = (TextView)findViewById(R.id.TXT_TITLE_LINE_03);
        mileageTopView = (TextView)findViewById(R.id.TXT_MILEAGE_TOP);
        
        // The sub-title strip is hidden and only the first tab stays visible, with its underline
        // coloured as selected.
        subTitleFrame.setVisibility(View.GONE);
        subTitleLine.setVisibility(View.GONE);
        
        tabLine1.setBackgroundColor(Color.argb(255, 78, 194, 102));
        tab2.setVisibility(View.INVISIBLE);
        tab3.setVisibility(View.INVISIBLE);
		
		((LinearLayout)findViewById(R.id.LINE_BACK)).setOnClickListener(this);
        ((Button)findViewById(R.id.BTN_BACK)).setOnClickListener(this);
        
        tab1.setOnClickListener(this);
		
		StaticObj.g_Context = this;
		StaticObj.setCustAct = this;
		
		if("1".equals("1")) { tab1.setTextColor(Color.BLACK);; }

		// Both fragments are created once and reused by fragmentReplace, so their state survives
		// switches between my info and mileage.
		mySetFragment = MySetFragment.newInstance();
		mileageFragment = MileageFragment.newInstance();
		getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mySetFragment).commit();
		
		
		
		ImageView icNew = (ImageView)findViewById(R.id.ic_new);
		
		timeLineButton = (Button)findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		
		// Same rule as on the notice screen: the badge shows unless the stored value is 0, which
		// includes a missing preference.
		boolean first = PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0;
		if(first){
			icNew.setVisibility(View.GONE);
		}else{
			icNew.setVisibility(View.VISIBLE);	
			icNew.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			icNew.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_new));
		}
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer SettingAct that has already
		// registered itself keeps its reference.
		if (StaticObj.setCustAct == this) StaticObj.setCustAct = null;
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if(keyCode==KeyEvent.KEYCODE_BACK ) { 
			// Back is routed through actClose in both modes, so mileage mode steps back to my info
			// before the screen closes.
			actClose();
		} 
		
		// Back is consumed here and goes through actClose, which may only switch back to my info.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	} 
 
	public void viewMilease() { 
    	mileageTopView.setText("마일리지\n"+ Utility.StrToComma(StaticObj.lMyMileage) + "점");
    }
}
