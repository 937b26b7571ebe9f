/*
 * Hosts the destination screen, which has two tabs: a list of saved places (a framework
 * DestListFragment) and a map (a support DestMapFragment reached through the support manager).
 * onCreate reads the ISMENU extra and binds the views. It then registers this activity in
 * StaticObj as g_Context and destAct, so the list fragment's static callbacks can reach it, and
 * picks the first tab. fragmentReplace is the single switch point and keeps currentMode in step
 * with the tab colours. Search calls are forwarded to the map fragment, and close or back finishes
 * the screen and calls StaticObj.mainActView.
 */
package com.lanrolix.cust.Order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.PrefUtil;

import java.util.Vector;

public class DestAct extends FragmentActivity implements OnClickListener{
	TextView listTabView;
	TextView mapTabView;
	TextView listTabLine;
	TextView mapTabLine;	
	LinearLayout searchLayoutTop;
	LinearLayout searchLayoutBottom;
	Button timeLineButton;
	
	/**
	 * currentMode starts at -1, which matches neither constant, so the first fragmentReplace call
	 * always switches.
	 */
	public final int FRAGEMENT_DEST_LIST = 0;
	public final int FRAGEMENT_DEST_MAP = 1;
	
	int currentMode = -1;
	/**
	 * Created on the first switch to the map and then kept, even while the list is shown, so later
	 * map visits reuse it; onStop and onKeyDown depend on it being non-null in map mode.
	 */
	public DestMapFragment fragment = null;
	
	Vector<MYPOIINFO> poiList = new Vector<MYPOIINFO>();
	boolean isMenu = false;	
	/**
	 * ISMENU true opens the list. Otherwise the map opens with StaticObj.destPoi cleared, the same
	 * step the map tab click takes, whereas sendMapArea sets destPoi before switching.
	 */
	private void initFragement(){		
		if(isMenu)
			fragmentReplace(FRAGEMENT_DEST_LIST);
		else{			
			StaticObj.destPoi = null;
			fragmentReplace(FRAGEMENT_DEST_MAP);
			
		}
	}
	public void RelationWordSearch(String _poiName){
		// 1 is FRAGEMENT_DEST_MAP, so related-word search only reaches the map while its tab is
		// shown.
		if(currentMode == 1){
			if(fragment!= null)			
				fragment.RelationWordSearch(_poiName);
		}
	}
	public void editTextSet(String _poiName){		
		// Unlike RelationWordSearch, this forwards in any mode once the map fragment exists.
		if(fragment!= null)			
			fragment.editTextSet(_poiName);
	}
	/**
	 * Does nothing when mode is already current. The map fragment is held by the support fragment
	 * manager and the list fragment by the framework one. A replace on one manager does not remove
	 * the other's fragment, so each switch removes the other manager's fragment explicitly.
	 */
	public void fragmentReplace(int mode){
		if(mode != currentMode){
			currentMode = mode;
			if(mode == FRAGEMENT_DEST_LIST){
				listTabView.setTextColor(Color.BLACK);
				mapTabView.setTextColor(Color.GRAY);
				listTabLine.setBackgroundColor(StaticObj.MAINCOLOR);
				mapTabLine.setBackgroundColor(Color.WHITE);
				if(fragment != null){
					getSupportFragmentManager().beginTransaction().remove(fragment).commit();
					
				}
				getFragmentManager().beginTransaction()
		        .replace(R.id.fragmentContainer, DestListFragment.newInstance())
		        .commit();
			}else{
				listTabView.setTextColor(Color.GRAY);
				mapTabView.setTextColor(Color.BLACK);
				listTabLine.setBackgroundColor(Color.WHITE);
				mapTabLine.setBackgroundColor(StaticObj.MAINCOLOR);		
				android.app.Fragment listFragment = getFragmentManager().findFragmentById(R.id.fragmentContainer);
				if(listFragment != null)
					getFragmentManager().beginTransaction().remove(listFragment).commit();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if(fragment == null)
					fragment = new DestMapFragment();				
				// Set on every attach to the map, whether the fragment is new or reused.
				fragment.ignoreTextChange = true;
		        transaction.replace(R.id.fragmentContainer, fragment);
		        transaction.commit();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.TXT_TITLE_01){
			fragmentReplace(FRAGEMENT_DEST_LIST);
			// Runs after the switch and whenever a map fragment was ever created, which stops the
			// map that was just removed.
			if(fragment!= null)
				fragment.actStop();
		}else if(v.getId() == R.id.TXT_TITLE_02){
			StaticObj.destPoi = null;
			fragmentReplace(FRAGEMENT_DEST_MAP);	
		}else if(v.getId() == R.id.BTN_CLOSE || v.getId() == R.id.LINE_CLOSE){			
			finish();
			StaticObj.mainActView();
		}else if(v.getId() == R.id.TIME_LINE_BTN){
			StaticObj.startTimeLine(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The starting intent must carry extras. A missing ISMENU key reads as false and opens the
		// map tab.
		Bundle extras = getIntent().getExtras();
		isMenu = extras.getBoolean("ISMENU");
		setContentView(R.layout.frame_dest_cust);
		StaticObj.txtTitleBg((TextView)findViewById(R.id.TXT_TITLE));
		listTabView = (TextView)findViewById(R.id.TXT_TITLE_01);
		mapTabView = (TextView)findViewById(R.id.TXT_TITLE_02);
		searchLayoutTop = (LinearLayout)findViewById(R.id.LINE_TOP);
		searchLayoutBottom = (LinearLayout)findViewById(R.id.LINE_TOP2);
		listTabLine = (TextView)findViewById(R.id.TXT_TITLE_LINE_01);
		mapTabLine = (TextView)findViewById(R.id.TXT_TITLE_LINE_02);
		mapTabView.setTextColor(Color.GRAY);
		((Button)findViewById(R.id.BTN_CLOSE)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.LINE_CLOSE)).setOnClickListener(this);
		listTabView.setOnClickListener(this);
		mapTabView.setOnClickListener(this);
		
		// Static registration lets DestListFragment's static methods call finish and
		// fragmentReplace on this activity.
		StaticObj.g_Context = this;
		StaticObj.destAct = this;
		
		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean(StaticObj.PREF_NAME + "_HOME_SET", true)
        .commit();
		
		// Must follow the tab view lookups, because fragmentReplace recolours those views.
		initFragement();
		ImageView new_view = (ImageView)findViewById(R.id.ic_new);
		timeLineButton = (Button)findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		// The default is 1, so the badge shows unless the preference was stored as 0.
		int timeLineCnt = PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1);
		if(timeLineCnt == 0)
			new_view.setVisibility(View.GONE);
		else{
			new_view.setVisibility(View.VISIBLE);
			new_view.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_new);
			new_view.setAnimation(shake);
		}
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the map tab with its search open, any key restores the search bars instead of
		// leaving. fragment is non-null here because map mode always sets it. Only back is
		// reported as handled.
		if(currentMode == FRAGEMENT_DEST_MAP && fragment.searchVisible()){
			setSearchView(true);
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			StaticObj.mainActView();
		}
		// Back is always consumed. Other keys go to super, even after they restored the search
		// bars.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		// In map mode the fragment was assigned by fragmentReplace, so it is non-null here.
		if(currentMode == FRAGEMENT_DEST_MAP)		
			fragment.actStop();		
    }
	/**
	 * true shows both search layouts and false hides them with GONE, which also removes them from
	 * the layout.
	 */
	public void setSearchView(boolean _isWhere){
		if(_isWhere){
			searchLayoutTop.setVisibility(View.VISIBLE);
			searchLayoutBottom.setVisibility(View.VISIBLE);
		}else{
			searchLayoutTop.setVisibility(View.GONE);
			searchLayoutBottom.setVisibility(View.GONE);
		}
	}
}
