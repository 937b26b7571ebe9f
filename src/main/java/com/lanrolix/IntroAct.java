/*
 * Runs the splash screen and decides which screen opens next. onCreate loads the stored flags and
 * display values, starts the bar animation, and then reads the install-referrer parameters. If
 * parameters exist, it builds a REFERRINFO and logs in on a background task. If they don't, it
 * posts message 3. InnerHandler passes messages 3 and 33 to onRouteMessage, which picks the next
 * activity from the consent, CMP-choice, first-setting and recommend flags, often after a
 * one-second tick timer. Both timers share tickCount, errors travel as what 1 to
 * StaticObj.exitNotice, and each route ends by calling finish().
 */
package com.lanrolix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.Setting.RecommendInsAct;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Order.OrdAllocAct;
import com.lanrolix.cust.Order.OrdAllocListAct;
import com.lanrolix.store.MainAct;
import com.lanrolix.store.Setting.SettingAct;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IntroAct extends Activity {

	/**
	 * Filled from the default preferences in onCreate only when null; every other read and write
	 * here uses the StaticObj.PREF_NAME file instead.
	 */
	SharedPreferences prefs = null;
	/**
	 * Set in onCreate so the static refreshInstallReferrer can rerun the referrer check on the
	 * most recently created instance.
	 */
	private static IntroAct sInstance;

	/**
	 * The single pending login task: each new login cancels the previous one, onPostExecute clears
	 * it, and onDestroy cancels it.
	 */
	AsyncTask<Void, Void, ?> loginTask;

	Handler handler;
	/**
	 * Becomes true when the referrer map is non-empty or message 33 arrives; the delay timer stops
	 * itself once it sees true.
	 */
	boolean referrerFound = false;
	boolean consented = false;
	boolean cmpChoiceDone = false;
	boolean firstSetting = false;
	boolean recommendIns = false;
	boolean initialLaunch = true;
	
	int retryCount = 0;
	
	boolean canNavigate = true;
	/**
	 * Cleared on each path that leaves the splash for another screen.
	 */
	boolean splashPending = true;
	
	TextView introBar, introBarBg;
	TextView titleText, telText;
	LinearLayout lineLayout;
	Animation growAnim;

	public Timer delayTimer;
	public Timer introTimer;
	
	String introName, introTel;
	boolean canShow = true;
	
	/**
	 * Ticks the delay timer waits for a referrer: tickCount starts at 0, and ticks at 1 s, 2 s …
	 * reach 5 at about 5 s, which opens CmpChoiceAct.
	 */
	final int delayLimit = 5;
	/**
	 * The intro timer resets tickCount to 0, so the second tick, about 2 s after scheduling,
	 * launches the next screen.
	 */
	final int introLimit = 2;
	/**
	 * Shared by the delay and intro timers and incremented on their timer threads, so each intro
	 * timer resets it before starting.
	 */
	int tickCount = 0;

	@SuppressWarnings("deprecation")
	private void updateScreenWidth()
	{
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		// Android 3.2 업그레이드 지원
		if(Build.VERSION.SDK_INT > 12)
		{
			Point screenPoint = new Point();
			display.getSize(screenPoint);
			StaticObj.screen_width = screenPoint.x;
		}
		else
		{
			StaticObj.screen_width = display.getWidth();
		}
	}

	/**
	 * Runs on the main thread through InnerHandler for what 33 (login and recommend handling done)
	 * and what 3 (no referrer), and chooses the next activity.
	 */
	private void onRouteMessage( Message msg )
	{
		if(msg.what == 33)		// 리퍼러 처리 정상 완료
		{
			splashPending = false;
			referrerFound = true;
			
			// 고정된 앱 구분값 비교
			if("1".equals("0"))
			{
				// Without consent, the recommend screen opens first; once recommendIns is stored,
				// the consent screen opens instead.
				if(!consented)
				{
					if(!recommendIns)
					{
						startActivity(new Intent(this, RecommendInsAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));	
					}
					else
					{
						startActivity(new Intent(this, ConsentAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));	
					}
					finish();									
				}
				else
				{
					if(introTimer != null) {introTimer.cancel(); introTimer = null;}
					tickCount = 0;
		
					// A daemon timer; its task starts the next activity from the timer thread
					// through StaticObj.g_Context with FLAG_ACTIVITY_NEW_TASK.
					introTimer = new Timer(true);
					introTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							tickCount++;
							
							if(tickCount >= introLimit)
							{							
								if(firstSetting)
								{
									startActivity(new Intent(StaticObj.g_Context, MainAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));							
								}
								else
								{
									startActivity(new Intent(StaticObj.g_Context, SettingAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));					
								}
								introTimer.cancel();
								introTimer = null;
								finish();
							}
						}
					}, 1000, 1000);
				}
			}
			else if("1".equals("1"))
			{
				// Registers the address through StaticObj before any screen is chosen on this
				// path.
				StaticObj.addAddress(this);
				if(!consented)
				{
					if(!recommendIns)
					{
						startActivity(new Intent(this, RecommendInsAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
					}
					else
					{
						startActivity(new Intent(this, ConsentAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
					}
					finish();
				}
				else
				{
					if(firstSetting)
					{									
						if(introTimer != null) {introTimer.cancel(); introTimer = null;}
						tickCount = 0;
			
						introTimer = new Timer(true);
						introTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								tickCount++;
								
								if(tickCount >= introLimit)
								{									
									// A send state of "00", "01", "02" or "06" opens the
									// allocation screens (the list when isOneMoreOrd is set,
									// otherwise the single one); any other state, or no ordStatus,
									// opens MainMapAct.
									if(StaticObj.ordStatus!=null && (StaticObj.ordStatus.getStrSendSt().equals("00") || StaticObj.ordStatus.getStrSendSt().equals("01") || StaticObj.ordStatus.getStrSendSt().equals("02") || StaticObj.ordStatus.getStrSendSt().equals("06"))){
										if(StaticObj.isOneMoreOrd){
											startActivity(new Intent(StaticObj.g_Context, OrdAllocListAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
										}
										else {
											startActivity(new Intent(StaticObj.g_Context, OrdAllocAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
										}
									}
									else{
										startActivity(new Intent(StaticObj.g_Context, MainMapAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
									}
									introTimer.cancel();
									introTimer = null;
									finish();
								}
							}
						}, 1000, 1000);
					}
					else
					{
						// Without a completed first setting, the customer settings screen opens
						// immediately, with no intro delay.
						startActivity(new Intent(this, com.lanrolix.cust.Setting.SettingAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
						finish();					
					}							
				}
			}
			
			// The referrer path has finished, so the pending delay timer must not open
			// CmpChoiceAct later.
			if(delayTimer != null) 
			{
				delayTimer.cancel();
				delayTimer = null;
			}
		}
		else if(msg.what == 3)	// 리퍼러 정보가 없을 때
		{
			if(isNetworkAvailable())
			{
				if(!cmpChoiceDone)
				{
					// Only one delay timer runs, so a repeated message 3 does not start a second
					// countdown.
					if(delayTimer == null)
					{
						delayTimer = new Timer(true);
						
						delayTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								tickCount++;
								
								// If refreshInstallReferrer finds a referrer during the countdown,
								// referrerFound turns true and the timer stops itself instead of
								// leaving for CmpChoiceAct.
								if(!referrerFound)
								{
									if(tickCount >= delayLimit)
									{
										splashPending = false;
										delayTimer.cancel();

										startActivity(new Intent(IntroAct.this, CmpChoiceAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
										
										finish();
									}
								}
								else
								{
									delayTimer.cancel();
									delayTimer = null;									
								}
							}
						}, 1000, 1000);
					}					
				}
				else
				{
					// The CMP choice is already stored: an unconsented user goes to the consent
					// screen, and otherwise the saved login data is used.
					splashPending = false;
					
					if(!consented)
					{
						startActivity(new Intent(this, ConsentAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
						finish();
					}
					else
					{
						loginWithSavedInfo();						
					}
				}
			}
			else
			{				
				// Message 1 carries the network warning text to StaticObj.exitNotice.
				handler.sendMessage(Message.obtain(this.handler, 1, "네트워크 신호가 불안정 합니다.\n단말기 상태를 확인하세요."));
			}					
		}			
	}
	
	/**
	 * Cancels any earlier login, calls StaticObj.setLogin off the main thread, and handles the
	 * returned Message on the main thread in onPostExecute.
	 */
	private void requestLogin(final REFERRINFO referrinfo)
	{
		if(this.loginTask != null) {this.loginTask.cancel(true);}
		
		this.loginTask = new AsyncTask<Void, Void, Message>()
		{
			@Override
			protected void onPreExecute()
			{
			}
			
			@Override
			protected Message doInBackground(Void... unused)
			{
				return( StaticObj.setLogin(referrinfo) );
			}
			
			@Override
			protected void onPostExecute(final Message msg)
			{
				StaticObj.showStop("getLoginCustInfo");
			
				loginTask = null;
				
				// A what of 0 means the login succeeded: the saved order is cleared and isReffer
				// is marked before routing continues.
				if(msg.what == 0)
				{
					StaticObj.emptyOrderSave();
					StaticObj.isReffer = true;
					
					// 추천인 코드가 있으면 추천인을 검색해야 함
					if(!recommendIns && !TextUtils.isEmpty(referrinfo.getStrRecommendCode()))
					{
						searchRecommendCode(referrinfo.getStrRecommendCode());						
					}
					else
					{
						handler.sendEmptyMessage(33);
					}
				}							
				else
				{
					// 오류 코드 11이면 리퍼러 정보 초기화
					if(msg.what == 0x0b)
					{
						CampaignTrackingReceiver.setInstallReferrerParamsInit(IntroAct.this);
						msg.what = 1;
					}				
					
					handler.sendMessage(msg);
				}
				
			}
		};
		this.loginTask.execute(null, null, null);			
	}
	
	/**
	 * Looks up the recommend code off the main thread with "1" as the second argument, and posts
	 * 33 afterwards whatever the outcome.
	 */
	private void searchRecommendCode(final String recommendCode)
	{
		(new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
			}
			
			@Override
			protected Boolean doInBackground(Void... unused)
			{
				Boolean res = StaticObj.searchRecommend(recommendCode, "1");
				
				return res;
			}			
			
			@Override
			protected void onPostExecute(final Boolean result)
			{
				// On a true result the flag is kept in memory and in preferences, so later
				// launches skip the recommend screen.
				if(result)
				{
					recommendIns = true;
					getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putBoolean(StaticObj.PREF_NAME+"_RECOMMEND_INS", true).commit();
				}
				
				handler.sendEmptyMessage(33);
			}
		}).execute(null, null, null);				
	}		

	private void startIntroAnimation()
	{
		introBar.startAnimation(growAnim);
	}

	private void markReferrerSaved()
	{
		// Writes the referrer-saved flag; commit() writes synchronously on the calling thread.
		getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putBoolean(StaticObj.PREF_NAME+"_Referrer", true).commit();
	}

	@SuppressWarnings("deprecation")
	private void checkInstallReferrer()
	{
		// Reads the parameters the referrer receiver stored; an empty map means none were received
		// yet, and routing falls back to message 3.
		final Map<String, String> map = CampaignTrackingReceiver.getInstallReferrerParams(getApplicationContext());

		if(map.isEmpty())
		{
			referrerFound = false;
			
			handler.sendEmptyMessage(3);
		}
		else
		{
			// A referrer has now arrived, so the countdown toward CmpChoiceAct is stopped.
			if(delayTimer != null)
			{
				delayTimer.cancel();
				delayTimer = null;
			}				
			
			referrerFound = true;
			initialLaunch = false;

			markReferrerSaved();

			final StringBuilder builder = new StringBuilder();
			for(String key : map.keySet())
			{
			}
			
			final REFERRINFO referrinfo = new REFERRINFO();			
			if(map.containsKey("JISA_CD"))			{ referrinfo.setStrJisaCD( map.get("JISA_CD") ); }
			// An empty BIZ_CD becomes "0000", and an empty team or employee code becomes "000"; a
			// key that is absent leaves that field unset. For example, BIZ_CD="" gives "0000".
			if(map.containsKey("BIZ_CD"))	
			{ 
				final String bizCodeTemp = map.get("BIZ_CD");
				if(TextUtils.isEmpty(bizCodeTemp))
				{
					referrinfo.setStrBizCD( "0000" ); 					
				}
				else
				{
					referrinfo.setStrBizCD( bizCodeTemp ); 					
				}
			}

			if(map.containsKey("BIZ_TEAM_CD"))		
			{ 
				final String bizTeamCodeTemp = map.get("BIZ_TEAM_CD");
				if(TextUtils.isEmpty(bizTeamCodeTemp))
				{
					referrinfo.setStrBizTeamCD( "000" ); 					
				}
				else
				{
					referrinfo.setStrBizTeamCD( bizTeamCodeTemp ); 					
				}
			}
			
			if(map.containsKey("BIZ_EMPLOYEE_CD"))	
			{ 
				final String bizEmployeeCodeTemp = map.get("BIZ_EMPLOYEE_CD");
				if(TextUtils.isEmpty(bizEmployeeCodeTemp))
				{
					referrinfo.setStrBizEmployeeCD( "000" ); 					
				}
				else
				{
					referrinfo.setStrBizEmployeeCD( bizEmployeeCodeTemp ); 					
				}
			}
			
			if(map.containsKey("RECOMMEND_CODE"))	
			{
				final String recommendCodeTemp = map.get("RECOMMEND_CODE");
				if(TextUtils.isEmpty(recommendCodeTemp))
				{
					referrinfo.setStrRecommendCode( "" ); 					
				}
				else
				{
					referrinfo.setStrRecommendCode( recommendCodeTemp ); 					
				}
			}					
			
			// Logins from a referrer always send route "01" and area 17; a login from saved data
			// reads the stored route, which defaults to "00".
			referrinfo.setStrRouteCD( "01" );
			referrinfo.setnAreaCD( 17 );
			
			requestLogin(referrinfo);					
		}
	}
	
	/**
	 * Logs in again with the branch, route and area codes saved in preferences, when no referrer
	 * parameters exist and CMP choice and consent are already stored.
	 */
	private void loginWithSavedInfo()
	{
		if(isNetworkAvailable())
		{
			if(this.loginTask != null) {this.loginTask.cancel(true);}
			
			this.loginTask = new AsyncTask<Void, Void, Message>()
			{
				@Override
				protected void onPreExecute()
				{
				}
				
				@Override
				protected Message doInBackground(Void... unused)
				{
					final String strJisaCD = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME+"_JISACD", "");
					final String strRouteCD = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString(StaticObj.PREF_NAME+"_ROUTECD", "00");
					final long nAreaCD = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getLong(StaticObj.PREF_NAME+"_SELECTED_AREA", 17); 			

					final REFERRINFO tempInfo = new REFERRINFO();
					tempInfo.setStrJisaCD( strJisaCD );
					// These are the same fixed codes the referrer path uses for empty BIZ values.
					tempInfo.setStrBizCD( "0000" );
					tempInfo.setStrBizTeamCD( "000" );
					tempInfo.setStrBizEmployeeCD( "000" );
					tempInfo.setStrRouteCD( strRouteCD );
					// The area is stored as a long but REFERRINFO takes an int.
					tempInfo.setnAreaCD( (int)nAreaCD );
					
					return( StaticObj.setLogin(tempInfo) );
				}
				
				@Override
				protected void onPostExecute(final Message msg)
				{
					StaticObj.showStop("getLoginSelCustInfo");
				
					loginTask = null;
					
					if(msg.what == 0)
					{
						StaticObj.emptyOrderSave();
						
						// Restarts the intro countdown from zero. On the second tick it registers
						// the address, then routes just as the referrer path does for a completed
						// first setting, or to customer settings otherwise.
						if(introTimer != null) {introTimer.cancel(); introTimer = null;}
						tickCount = 0;
						
						introTimer = new Timer(true);
						introTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								tickCount++;
								
								if(tickCount >= introLimit)
								{									
									StaticObj.addAddress(IntroAct.this);
									
									if(firstSetting)
									{
										if(StaticObj.ordStatus!=null && (StaticObj.ordStatus.getStrSendSt().equals("00") || StaticObj.ordStatus.getStrSendSt().equals("01") || StaticObj.ordStatus.getStrSendSt().equals("02") || StaticObj.ordStatus.getStrSendSt().equals("06"))){
											if(StaticObj.isOneMoreOrd){
												startActivity(new Intent(IntroAct.this, OrdAllocListAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
											}
											else {
												startActivity(new Intent(IntroAct.this, OrdAllocAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
											}
										}
										else
										{
											startActivity(new Intent(IntroAct.this, MainMapAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
										}
									}
									else
									{
										startActivity(new Intent(IntroAct.this, com.lanrolix.cust.Setting.SettingAct.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));
									}
											
									finish();
									introTimer.cancel();
									introTimer = null;
								}
							}
						}, 1000, 1000);							
					}							
					else
					{
						// 오류 코드 11이면 리퍼러 정보 초기화
						if(msg.what == 0x0b)
						{
							CampaignTrackingReceiver.setInstallReferrerParamsInit(IntroAct.this);
							msg.what = 1;
						}
						
						handler.sendMessage(msg);
					}
					
				}
			};
			this.loginTask.execute(null, null, null);						
		}			
		else
		{				
			// When offline, the countdown is stopped so it cannot open CmpChoiceAct while the exit
			// notice is showing.
			if(delayTimer != null) {delayTimer.cancel(); delayTimer = null;}
			
			handler.sendMessage(Message.obtain(this.handler, 1, "네트워크 신호가 불안정 합니다.\n단말기 상태를 확인하세요."));
		}				
	}

	/**
	 * The result depends only on the active network, which counts if it is available or connected.
	 * With no active network, the exception is caught and the method returns false.
	 */
	private boolean isNetworkAvailable()
	{		
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();		
        NetworkInfo nWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
        NetworkInfo nCell = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);		

    	boolean bCell = false;
    	boolean bWifi = false;
        try		
        { 		
                bCell = activeNetwork.isAvailable() || activeNetwork.isConnected();
        } 		
        catch (Exception e) { }      		

        try		
        { 		
                nWifi.isAvailable();		
                nWifi.isConnected();		
        } 		
        catch (Exception e) { }		

        try		
        { 		
                nCell.isAvailable();		
                nCell.isConnected();
        } 		
        catch (Exception e) { }		
        
        return bWifi || bCell;
	}	
	
	private long getFirstLaunchTime(){
		// 0 means no first-launch time has been stored yet; onCreate writes the current time in
		// that case.
		return getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getLong(StaticObj.PREF_NAME+"_Time", 0);
	}
	
	/**
	 * Reruns the referrer check from outside; onCreate must have run first, or sInstance is null.
	 */
	public static void refreshInstallReferrer()
	{
		sInstance.checkInstallReferrer();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.act_intro);
	    
	    introBar = (TextView)findViewById(R.id.INTRO_BAR);
	    introBarBg = (TextView)findViewById(R.id.INTRO_BAR_BG);
	    titleText = (TextView)findViewById(R.id.TXT_TITLE);
	    telText = (TextView)findViewById(R.id.TXT_TEL);
	    
	    // Timer tasks start activities through this global context.
	    StaticObj.g_Context = this;
	    
	    sInstance = this;
	    
	    lineLayout = (LinearLayout)findViewById(R.id.LINE_INTRO);
	    DisplayMetrics metrics = this.getResources().getDisplayMetrics();		
		StaticObj.scale = metrics.density;
		
		growAnim = AnimationUtils.loadAnimation(this, R.anim.grow_from_left_to_right);
		
		if(prefs == null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}

		introName = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString("INTRO_NAME", "");
		introTel = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getString("INTRO_TEL", "");
		
	    consented = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME + "_Consent", false);
	    cmpChoiceDone = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME+"_CmpChoice", false);
		firstSetting = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME+"_FirstSetting", false);
		recommendIns = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).getBoolean(StaticObj.PREF_NAME+"_RECOMMEND_INS", false);
		
		// Must exist before checkInstallReferrer at the end of onCreate, because that call posts
		// to it right away.
		handler = new InnerHandler();
	    
	    int backColor = Color.argb(0xff, 78, 194, 102);
	    
	    // A package name ending in "cust_25445" swaps the default green background for blue.
	    if(getPackageName().endsWith("cust_25445"))
	    {
	    	backColor = Color.argb(0xff, 42, 148, 255);
	    }
	    
	    telText.setText("고객용");
	    introBar.setBackgroundColor(Color.argb(0xff, 255, 255, 255));
	    introBarBg.setBackgroundColor(Color.argb(0xff, 59, 169, 82));
	    lineLayout.setBackgroundColor(backColor);
	    
		// If either stored value is non-empty, both replace the default title and label, so an
		// empty name clears the title.
		if(!TextUtils.isEmpty(introName) || !TextUtils.isEmpty(introTel))
		{
			titleText.setText(introName);
			telText.setText(Utility.getTelNumber(introTel));
		}		
	    
		StaticObj.dbCreate();
		
		StaticObj.getAddressList();
		
 		updateScreenWidth();
		StaticObj.getDeviceInfo(this);
		
		startIntroAnimation();
		
		// Records the time of first launch only once, while the stored value is still 0.
		if(getFirstLaunchTime() == 0)
		{
			getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE).edit().putLong(StaticObj.PREF_NAME+"_Time", System.currentTimeMillis()).commit();
		}

		// Runs last, after the flags, handler and views are ready, because it may post messages or
		// start a login at once.
		checkInstallReferrer();						
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
	}	

	@Override
	protected void onDestroy()
	{
		// The tasks and timers hold references to this activity, so they are cancelled before it
		// is destroyed.
		if(loginTask != null) {loginTask.cancel(true);}
		if(delayTimer != null) {delayTimer.cancel();}
		if(introTimer != null) {introTimer.cancel();}
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread in onCreate, so messages are handled there. what 1 shows the exit
	 * notice, 3 and 33 go to onRouteMessage, and any other value is ignored.
	 */
	private class InnerHandler extends Handler
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch(msg.what)
			{
			case 0:
				break;
			case 1:
				StaticObj.exitNotice(msg);	
				break;
			case 2:
				break;
			case 3:
				onRouteMessage(msg);
				break;
			case 33:
				onRouteMessage(msg);
				break;
			default:
				break;
			}

		}
	}
}
