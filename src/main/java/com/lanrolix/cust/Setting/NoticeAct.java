/*
 * Shows a notice screen opened from a push extra, with the notice fragment and the user's mileage
 * on it. If StaticObj already holds login info, the fragment is shown at once. Otherwise the
 * activity may first create the database, device info and settings, then logs in on a background
 * task and shows the fragment only when login succeeds. Showing the fragment starts a mileage
 * fetch whose completion posts message 3 to the handler, which writes the total into the top text
 * view. Back and the back views leave through StaticObj.mainActView, and onDestroy cancels both
 * pending tasks.
 */
package com.lanrolix.cust.Setting;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.Setting.NoticeSubFragment;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;

public class NoticeAct extends Activity implements View.OnClickListener {

	TextView titleView;
	TextView mileageView;
	Handler handler;
	Button timeLineButton;
	NoticeSubFragment noticeFragment;
	/**
	 * Declared with a wildcard result because refreshMileage stores an AsyncTask<Void, Void,
	 * Void>; it is kept so a new fetch or onDestroy can cancel it.
	 */
	AsyncTask<Void, Void, ?> mileageTask;
	AsyncTask<Void, Void, Message> loginTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras(); 
		// If there are no extras, the call on a null bundle throws and the push ID falls back to
		// an empty string; a missing key leaves it null instead.
		try{ StaticObj.strPushID = bundle.getString("GCM_NOTICE_IDX"); }
		catch(Exception ex){ StaticObj.strPushID = ""; }
		
		setContentView(R.layout.frame_notice);
		StaticObj.g_Context = this;

		titleView = (TextView)findViewById(R.id.TXT_TITLE);
		StaticObj.txtTitleBg(titleView); 

		mileageView = (TextView)findViewById(R.id.TXT_MILEAGE_TOP); 
		
        ((LinearLayout)findViewById(R.id.LINE_BACK)).setOnClickListener(this);
        ((Button)findViewById(R.id.BTN_BACK)).setOnClickListener(this);
		
		// Created in onCreate, so messages are handled on the main thread: what 1 passes the login
		// result to StaticObj.exitNotice, what 3 redraws the mileage, and every other code is
		// dropped.
		handler = new Handler() { 
			public void handleMessage(Message msg) 
			{ 
				if( msg.what == 1 ){  StaticObj.exitNotice(msg); }
				else if( msg.what == 3 ){ viewMilease();  }
			} 
		};
		
		if( StaticObj.loginInfo!= null ){ showNoticeFragment(); }
		else
		{
			// No main activity is alive, so the app state has to be initialized here
			if (StaticObj.mainMapAct == null && StaticObj.ordAllocListAct == null
		    	&& StaticObj.ordAllocAct == null ){
				StaticObj.dbCreate();
				StaticObj.getDeviceInfo( this );
				StaticObj.mySetLoad();
		    }
			login();
		}
		
		ImageView icNew = (ImageView)findViewById(R.id.ic_new);
		
		timeLineButton = (Button)findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		
		// The preference defaults to 1 when absent, so the blinking red badge shows until the
		// stored value is exactly 0.
		boolean first = PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0;
		if(first){
			icNew.setVisibility(View.GONE);
		}else{
			icNew.setVisibility(View.VISIBLE);	
			icNew.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			icNew.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_new));
		}
	}
	
	private void login()
	{
		loginTask = new AsyncTask<Void, Void, Message>()
		{
			@Override
            protected void onPreExecute()
            {
                StaticObj.showPro("");
            }

            @Override
            protected Message doInBackground(Void... params)
            {
            	// All four values come from the same preferences file, and defaults apply when
            	// nothing is stored; the area code is read as a long and narrowed to int at the
            	// setter below.
            	String strJisaCd = NoticeAct.this.getApplicationContext().getSharedPreferences( StaticObj.PREF_NAME, 0 ).getString( StaticObj.PREF_NAME + "_JISACD", "" );
			    String strJisaTel = NoticeAct.this.getApplicationContext().getSharedPreferences( StaticObj.PREF_NAME, 0 ).getString( StaticObj.PREF_NAME + "_JISATEL", "" );
			    String strRouteCd = NoticeAct.this.getApplicationContext().getSharedPreferences( StaticObj.PREF_NAME, 0 ).getString( StaticObj.PREF_NAME + "_ROUTECD", "00" );
			    long lAreaCd = NoticeAct.this.getApplicationContext().getSharedPreferences( StaticObj.PREF_NAME, 0 ).getLong(StaticObj.PREF_NAME + "_SELECTED_AREA", 17 );


			    REFERRINFO referrInfo = new REFERRINFO();
			    referrInfo.setStrJisaCD( strJisaCd );
			    referrInfo.setStrJisaTel( strJisaTel );
			    // The business, team and employee codes are fixed zero-filled strings; only the
			    // branch code, phone, route and area come from preferences.
			    referrInfo.setStrBizCD( "0000" );
			    referrInfo.setStrBizTeamCD("000");
			    referrInfo.setStrBizEmployeeCD("000");
			    referrInfo.setStrRouteCD( strRouteCd );
			    referrInfo.setnAreaCD( (int)lAreaCd);


            	return StaticObj.setLogin(referrInfo);
            }

            protected void onPostExecute(Message msg)
            {
            	StaticObj.showStop("");

            	// Code 0 is success: the empty order is saved before the fragment is shown, and
            	// that in turn starts the mileage fetch.
            	if( msg.what == 0 )
            	{
            		StaticObj.emptyOrderSave();

            		showNoticeFragment();
            	}
            	else
            	{
                    // Code 11 triggers StaticObj.setReferrInit and is rewritten to 1 so the
                    // handler passes it to exitNotice; other failure codes are forwarded unchanged
                    // and have an effect only if they are 1.
                    if( msg.what == 11 )
                    {
                        StaticObj.setReferrInit( NoticeAct.this );
                        msg.what = 1;
                    }
            		handler.sendMessage(msg);
            	}
            }

        }.execute(null, null, null);
	}
	
	private void showNoticeFragment()
	{
		noticeFragment = NoticeSubFragment.newInstance();
		getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, noticeFragment).commit();
		refreshMileage();
	} 
	
	private void exitToMain()
	{
		StaticObj.mainActView();
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// cancel(true) makes AsyncTask skip onPostExecute, so no fragment commit or handler
		// message reaches the destroyed activity.
		if (mileageTask != null) {
			mileageTask.cancel(true);
		}
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK ) { 
			exitToMain();
		}
		// Back is consumed and leaves through exitToMain.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);                                                                                                                                                                                
	}
 
	public void viewMilease() { 
    	// Uses the value StaticObj.getMileage left in lMyMileage, formatted with
    	// Utility.StrToComma into a two-line label.
    	mileageView.setText("마일리지\n"+ Utility.StrToComma(StaticObj.lMyMileage) + "점");
    }
	
	private void refreshMileage()
	{
		// Cancelling the earlier fetch leaves only the newest one to post message 3.
		if (mileageTask != null) {
			mileageTask.cancel(true);
		}

		mileageTask = new AsyncTask<Void, Void, Void>()
        {
            @Override protected void onPreExecute() { StaticObj.showPro(""); }

            @Override protected Void doInBackground(Void... params)
            {
            	StaticObj.getMileage();
            	return null; 
            }

            protected void onPostExecute( Void v )
            {
            	StaticObj.showStop("");
            	// Cleared before posting so a later refresh or onDestroy does not try to cancel a
            	// task that has already finished.
            	mileageTask = null;
            	handler.sendEmptyMessage(3);
            }
        }.execute(null, null, null);
	}

    @Override
    public void onClick(View v)
    {
        if( v.getId() == R.id.LINE_BACK || v.getId() == R.id.BTN_BACK ) { exitToMain(); }
		else if( v.getId() == R.id.TIME_LINE_BTN ){
			StaticObj.startTimeLine(this);
		}
    } 
}
