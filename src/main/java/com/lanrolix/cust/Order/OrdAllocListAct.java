/*
 * Shows the customer's current orders and, when the first order is paid by card, polls its payment
 * state and drives the wait and retry dialogs. Background AsyncTasks post numbered messages to a
 * main-thread handler, so all screen changes happen on the main thread. Each return to the screen
 * reloads mileage and, when orders exist, rebuilds the list, which can start the card check. A
 * pending state opens a wait dialog whose timer repeats the check every two seconds until a final
 * state stops it. Orders, the selected order, the menu list and the current context are shared
 * through StaticObj.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.cust.InterfaceSet;
import com.lanrolix.cust.MENUINFO;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Setting.CardInfoAct;
import com.lanrolix.cust.Setting.CardPassAct;
import com.lanrolix.cust.Setting.CardPatternAct;
import com.lanrolix.cust.TopMenuView;
import com.lanrolix.store.Order.ORDERINFO;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class OrdAllocListAct extends Activity implements View.OnClickListener {

	/**
	 * Dispatches by what: 1 exit notice, 2 toast of the String in obj, 3 menu refresh, 4 list
	 * rebuild, 5 order reload, 6 card state handling; any other code, such as 0, is ignored.
	 */
	Handler handler;
	/**
	 * One slot is shared by the order search, card state, cancel and payment retry. Starting any of
	 * them cancels the one in flight, and a cancelled AsyncTask gets onCancelled instead of
	 * onPostExecute, so the replaced job posts no handler message. The mileage load, which every
	 * return to this screen starts, has its own slot, so it cancels none of them.
	 */
	AsyncTask<Void, Void, ?> mileageTask; 
	/**
	 * Owned by loadMileage, which cancels the previous load before starting the next, so repeated
	 * resumes keep at most one load running.
	 */
	AsyncTask<Void, Void, Void> mileageLoadTask;
	
	final int nInitState=0;
	
	ListView orderListView;
	OrdAllocListAdapter adapter;

	
	TopMenuView topMenuView; 
	Button timeLineButton;
	Button orderMenuButton;
	TextView blankView;
	TextView menuListButton;
	TextView badgeTextView;
	BadgeView badgeView;
	
	/**
	 * Mirrors whether topMenuView is shown, so Back and the blank overlay know whether to close
	 * the menu instead of acting.
	 */
	boolean menuVisible=false;
	TranslateAnimation menuTranslateAnim;
	AnimationSet menuAnimSet;

	/**
	 * Set by ordDetailView to the tapped order before OrdAllocAct opens.
	 */
	public ORDERINFO ordSelData=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads the AsyncTask class from the main thread before any task in this screen is
		// created.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException ignored) {
			ignored.printStackTrace();
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ord_alloc_list); 
		
		// Other screens and the card dialogs reach this activity through these static references;
		// onResume sets the context again after returning.
		StaticObj.g_Context=this;
		StaticObj.ordAllocListAct = this;
		
		LinearLayout TopLine = (LinearLayout) findViewById(R.id.LINE_TOP);
		if(StaticObj.nTitleColor !=  -1) {
			TopLine.setBackgroundColor(StaticObj.nTitleColor);
		}
		
		topMenuView=(TopMenuView)findViewById(R.id.topMenuView);
		orderListView=(ListView)findViewById(R.id.LIST_ORD);
		blankView=(TextView)findViewById(R.id.TXT_BLANK); 
		menuListButton=(TextView)findViewById(R.id.MENU_LIST);
		badgeTextView=(TextView)findViewById(R.id.TXT_BADGE);
		badgeView=new BadgeView(this, badgeTextView);
		badgeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMenuVisibility() ;
			}
		});
		
		menuListButton.setOnClickListener(this);
		badgeTextView.setOnClickListener(this);
		blankView.setOnClickListener(this);
        ((TextView)findViewById(R.id.LINE_SEARCH)).setOnClickListener(this);
		
        orderMenuButton = (Button) findViewById(R.id.BTN_ORD_MENU);
        orderMenuButton.setOnClickListener(this);
		// Only the package suffix picks the button label, so builds with that suffix get the
		// call-request wording and all others the driver-request wording.
		if(getPackageName().endsWith("cust_28294")) {
			orderMenuButton.setText("콜\n추가요청");
		} else {
			orderMenuButton.setText("대리\n추가요청");
		}
		
		
		StaticObj.dbCreate();
		StaticObj.mySetLoad();
		
		StaticObj.chkVersion();
		
		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1) {
					StaticObj.exitNotice(msg);
				} else if (msg.what==2) {
					StaticObj.showToast((String)msg.obj);
				} else if(msg.what==3) {
					refreshMenuItems();
				} else if(msg.what==4) {
					allocOrdListView();
				} else if(msg.what==5) {
					searchOrders();
				} else if(msg.what==6) {
					handleCardState();
				}
			}
		};

		ImageView newIc = (ImageView) findViewById(R.id.ic_new);
		timeLineButton=(Button)findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		// The preference defaults to 1, so the red animated "new" icon shows until something
		// stores 0 under that key.
		if(PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0) {
			newIc.setVisibility(View.GONE);
		} else {
			newIc.setVisibility(View.VISIBLE);
			newIc.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			newIc.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_new));		
		}
	}
	
	private void loadMileage() {

		// Without a login nothing is loaded and the menu keeps the last known mileage.
		if(StaticObj.loginInfo!= null) {
			if(mileageLoadTask != null){
				mileageLoadTask.cancel(true);
				mileageLoadTask = null;
			}		
			mileageLoadTask = new AsyncTask<Void, Void, Void>() {  
				@Override
				protected void onPreExecute() {

				}
	 
				@Override
				protected Void doInBackground(Void... param) { 
					StaticObj.getMileage();
					return null;
				}

				 
				@Override
				protected void onPostExecute(Void result) {
					// Message 3 rebuilds the menu, so the withdraw entry picks up the fresh
					// StaticObj.lMyMileage.
					handler.sendEmptyMessage(3);
				}
			}; 
			mileageLoadTask.execute(null, null, null);			
		}
	}
	
	//확장 메뉴 설정 
	private void refreshMenuItems() {
		// Each entry is changed by cloning it, removing it and inserting the clone at the same
		// index, so menu order is kept; findPosition only counts entries before the match and is
		// used only when a match was found.
		if(topMenuView == null)
			return;
		MENUINFO selMenu = null; 
		
		if(true) {
			int findPosition = 0;
			for(MENUINFO temp : StaticObj.arrMenu) {
				if(temp.getnIdx() == 2) {
					selMenu = (MENUINFO)temp.clone(); 
					break;
				}
				findPosition++;
			}
			 
			if(selMenu != null) { 
				StaticObj.arrMenu.remove(findPosition);
				
				//출금하기(2,060점)
				selMenu.setsName(String.format("%s\n(%s점)", "출금하기",  Utility.StrToComma(StaticObj.lMyMileage)));
				// With lMyMileage 2060, StrToComma gives the amount with a thousands separator
				// inside the label's second line.
				StaticObj.arrMenu.add(findPosition, selMenu);
			}
		}
		
		//회원명 변경 
		selMenu = null; 
		int findPosition = 0;
		for(MENUINFO temp : StaticObj.arrMenu) {
			if(temp.getnIdx() == 9) {
				selMenu = (MENUINFO)temp.clone(); 
				break;
			}
			findPosition++;
		}
		if(selMenu != null) {
			// Nickname defaults to an empty string when none is stored, which blanks the entry's
			// second name.
			String sName = PrefUtil.getAppSharedString(this, "CNS_NICK_NAME", "");
			StaticObj.arrMenu.remove(findPosition);
			selMenu.setsName2(sName);
			StaticObj.arrMenu.add(findPosition, selMenu);
		}
		

		//새소식 
		int nRefresh = 0; //화면표시 
		
		// The unread-notice count needs an open database; a missing or read-only handle is
		// replaced with a writable one first.
		if(StaticObj.db == null || StaticObj.db.isReadOnly()) {
			StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
		}			
		int nCount = 0;
		// Any failure in the count leaves nCount at 0, so the notice entry falls back to the plain
		// label and the app badge is cleared to zero.
		try {
			nCount = Utility.nTblWhereCount("noticeTbl", "nRead=0");
		}catch(Exception ex) {}
		StaticObj.setBadgeCount(this, nCount);
		
		if(true) {
			selMenu = null;
			findPosition = 0;
			//기사님 새소식 메뉴

			for(MENUINFO temp : StaticObj.arrMenu) {
				if(temp.getnIdx() == 8) {
					selMenu = (MENUINFO)temp.clone(); 
					break;
				}
				findPosition++;
			}
			
			// nRefresh turns 1 only when unread notices exist and entry 8 is present; with notices
			// but no entry 8 the badge shows only if a new version is flagged.
			if(nCount > 0) {
				//새소식 있음
				
				if(selMenu != null) {
					
					StaticObj.arrMenu.remove(findPosition);
					
					SpannableStringBuilder spannable = new SpannableStringBuilder();
					spannable.append("알림함");
					StaticObj.appendColored(spannable, " NEW!", Color.rgb(255, 0, 0)); 
					
					selMenu.setSpanStr(spannable);
					selMenu.setsName("");
					StaticObj.arrMenu.add(findPosition, selMenu);
					nRefresh = 1;
				}
			} else {
				

				if(selMenu != null) {
					StaticObj.arrMenu.remove(findPosition);
					
					selMenu.setSpanStr(null);
					selMenu.setsName("알림함");
					StaticObj.arrMenu.add(findPosition, selMenu);
					nRefresh = 0;
				}
			}
			
			// A new app version forces the badge on and marks entry 5 with the red NEW suffix,
			// whatever the notice count.
			if(StaticObj.VERSION_NEW) {
				nRefresh = 1;

				selMenu = null; 
				findPosition = 0;
				for(MENUINFO temp : StaticObj.arrMenu) {
					if(temp.getnIdx() == 5) {
						selMenu = (MENUINFO)temp.clone(); 
						break;
					}
					findPosition++;
				}
				
				if(selMenu !=null) {

					StaticObj.arrMenu.remove(findPosition);
					
					SpannableStringBuilder spannable = new SpannableStringBuilder();
					spannable.append("버전정보");
					StaticObj.appendColored(spannable, " NEW!", Color.rgb(255, 0, 0)); 
					
					selMenu.setSpanStr(spannable);
					selMenu.setsName("");					
					StaticObj.arrMenu.add(findPosition, selMenu);	

				}
			}
			
			// The badge text is set and shown only when it is hidden, and hidden only when shown,
			// so repeated refreshes do not restart it.
			if(badgeView != null) {
				if(nRefresh != 0) {
					if(badgeView.isShown() == false) {
						badgeView.setText("N");
						badgeView.setBadgePosition(5);
						badgeView.show();
					}
				}else {
					if(badgeView.isShown()) {
						badgeView.hide();
					}
				}
			}
			
		}
		
		
		
		// The menu view is rebuilt from the list each time and the click listener reattached.
		topMenuView.makeView(StaticObj.arrMenu);
		topMenuView.setOnMenuListener(new InterfaceSet.MenuClickListener() {
			@Override
			public void onClick(View v, int position) {
				menuListClick(position);
			}
		});
	}	
	 
	/**
	 * Reloads the order status in the background and then rebuilds the list through message 4; it
	 * replaces whatever task holds the shared slot.
	 */
	private void searchOrders(){
		
		if(mileageTask != null){
			mileageTask.cancel(true);
			mileageTask = null;
		}		
		mileageTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				StaticObj.showPro(OrdAllocListAct.this);
			} 

			@Override
			protected Void doInBackground(Void... arg0) { 
				StaticObj.custOrderStatus();
				return null;
			}
 

			@Override
			protected void onPostExecute(Void result) {
				// The tag passed to showStop differs per task; this one closes the spinner that
				// onPreExecute opened.
				StaticObj.showStop("getAllocOrdList");
				handler.sendEmptyMessage(4);
			}
		};
		mileageTask.execute(null, null, null);
	}
	
	/**
	 * Cleared by final card states (complete, cancelled, not a card order) so later list rebuilds
	 * and timer ticks stop querying; set again by pending and failure states.
	 */
	boolean pollEnabled = true; //폴링 수행 여부 
	String cardState = "";
	String cardStateMsg = "";
	/**
	 * Created only by the wait dialog and cancelled by hideCardDialogs; it ticks on a daemon
	 * thread.
	 */
	Timer pollTimer;
	/**
	 * A clone of the first order taken in allocOrdListView; the state query, retry payment and
	 * cancel all use it.
	 */
	ORDERINFO retryOrder=null; //카드결제 진행중이거나 다시시도할 경우 보관할 오더 
	
	private void checkCardPayState() {
		
		// Nothing runs unless polling is on and an order to check is held.
		if(pollEnabled) {
			if(retryOrder == null) {
				return;
			}
		}else {
			return; //폴링 사용 안함 
		}
		if(mileageTask != null){
			mileageTask.cancel(true);
			mileageTask = null;
		}		
		mileageTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected void onPreExecute() {
				// While the wait dialog is up, timer ticks skip the spinner so it does not flash
				// every two seconds.
				if(cardProgressDialog == null )
					StaticObj.showPro(OrdAllocListAct.this);
			} 

			@Override
			protected Message doInBackground(Void... arg0) { 
				
				// Starts as an error toast; only a query that runs and returns at least one row
				// changes it to 6, so a failed connect, an exception or an empty result each show
				// the error text.
				Message msg = new Message(); 
				msg.what = 2;
				msg.obj = "정보 조회중 오류가 발생하였습니다."; 
				
				JNIHelper jni = new JNIHelper(StaticObj.g_Context, false);
				// A failed query does not stop the timer, so the next tick queries again while the
				// wait dialog stays up.
				if(jni.bConnect()){

					jni.setCommandText("dbo.mbsp_s_cust_card_state");
					Vector<JNIPARAMETER> params =new Vector<JNIPARAMETER>(); 
					 
					//운행일, 호출번호
					params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), retryOrder.getStrOperDay()) );
					params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), retryOrder.getStrOrdNo()));
					jni.setParameter(params); 				


			    	try{
			    		if(jni.IsExcute(true)){
			    			if(jni.RecordCount() > 0){
	
			    				msg.what = 6;
			    				cardState = jni.GetFieldString("CV_STATE");
			    				cardStateMsg = jni.GetFieldString("CV_STATE_NM");

			    			}
			    		}  
			    	}
			    	catch (Exception e){

			    	}
			    	finally {  
			    		// The connection is closed in finally, so it is released whether the query
			    		// succeeds, throws or returns nothing.
			    		jni.ConnectClose();
			    	}
					
				}
				return msg;
			}

 
			@Override
			protected void onPostExecute(Message result) {
				StaticObj.showStop("_CardPayState");
				handler.sendMessage(result);
			}
		};
		mileageTask.execute(null, null, null); 
	}

	/**
	 * cardProgressDialog is non-null only while the wait state is shown, and the query and
	 * showCardPayWait use that as their check; cardRetryDialog likewise blocks a second retry
	 * dialog.
	 */
	Dialog cardProgressDialog;
	Dialog cardRetryDialog;
	
	//완료 메시지 등이 나타나면 진행중 팝업 취소 
	private void hideCardDialogs() {
		// Leaves cardRetryDialog alone; callers that need it gone dismiss it themselves.
		if(cardProgressDialog != null) {
			cardProgressDialog.dismiss();
			cardProgressDialog = null;
		}
		
		if(pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null; 
		}
		
		
	}
	
	private void showCardPayWait() {
		// Repeated pending states on each tick reach here, but the dialog and timer are built only
		// once until hideCardDialogs clears them.
		if(cardProgressDialog == null) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_circle);
			
			
			StringBuilder sb = new StringBuilder();
			sb.append("고객님!").append("\n")
			.append("카드 결제중 입니다.").append("\n")
			.append("잠시만 기다려 주세요.");
			
			LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=factory.inflate(R.layout.alert_card_state, null);
			
			TextView txtMessage=(TextView)view.findViewById(R.id.TXT_P_MESSAGE);
			ImageView ivLoading=(ImageView)view.findViewById(R.id.IMG_LOADING); 
			ivLoading.startAnimation(animation);  
			
			
			// Each message line is cut by TextCut to 80 percent of the screen width, for example
			// 864 pixels on a 1080-pixel screen, then rejoined with newlines.
			TextPaint paint = txtMessage.getPaint();			

			String[] msg = Utility.split(sb.toString(), "\n");
			StringBuilder resultStr = new StringBuilder();
			for(String item : msg){
				resultStr.append(Utility.TextCut(paint, item, (int)(StaticObj.screen_width * 0.8)));
				resultStr.append("\n");
			}
			txtMessage.setText(resultStr.toString());
			
			CustomDialog.Builder builder=new CustomDialog.Builder(this, R.layout.popup_design_content_view);
			builder.setContentView(view);
			cardProgressDialog =builder.create();
			// Not cancelable, so only a later card state closes it through hideCardDialogs.
			cardProgressDialog.setCancelable(false);
			cardProgressDialog.show();
			
			if(pollTimer == null) {
				// First check after 2 seconds, then every 2 seconds; it is created only if none
				// exists, so a second wait dialog cannot add another timer.
				pollTimer = new Timer(true);
				pollTimer.schedule(new TimerTask() {
					
					@Override
					public void run() { 
						// Posted to the main thread, where the shared task slot is replaced and
						// the spinner shown; cardState and cardStateMsg are still written in the
						// background and only read on the main thread after message 6.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkCardPayState();
							}
						});
					}
				}, 2*1000, 2*1000);
				
			}
		}
	}
	
	/**
	 * Acts on cardState and cardStateMsg as set by the last query, on the main thread after
	 * message 6.
	 */
	private void handleCardState() {
		//00:결제대기, 03: 카드오류 재결제, 04:결제완료, 05: 결제실패 재결제, 11: 결제취소
		if(cardState.equals("00")) {
			pollEnabled = true; 
			// A retry sent from the lock screen: the card state check started on return cancels its
			// dismissal.
			if(cardRetryDialog != null) {
				cardRetryDialog.dismiss();
				cardRetryDialog = null;
			}
			showCardPayWait();
		} else if(cardState.equals("04")) {
			pollEnabled = false;
			hideCardDialogs();
			handler.sendMessage(Message.obtain(handler, 2, "카드승인이 완료 되었습니다."));
		} else if(cardState.equals("11")) {
			pollEnabled = false;
			hideCardDialogs();
			handler.sendMessage(Message.obtain(handler, 2, "카드승인이 취소 되었습니다."));
		}  else if(cardState.equals("03") || cardState.equals("05")) {
			pollEnabled = true;
			hideCardDialogs();
			showCardRetryDialog();
		} else if(cardState.equals("-1")) {
			pollEnabled = false;
			hideCardDialogs();
			handler.sendMessage(Message.obtain(handler, 2, "신용카드 오더가 아닙니다.\n현금으로 결제해야 합니다."));
		}
		else {
			// Any other value, including the initial empty string, is treated like a failure and
			// offers a retry.
			pollEnabled = true;
			hideCardDialogs();
			//기타 상태도 다시 재결제하도록 
			showCardRetryDialog();
		}
	}
	
	private void showCardRetryDialog() {
		// The failure reason from the last query is shown in the body; the dialog is built once
		// and kept until a button or a pending state clears it.
		if(cardRetryDialog==null) {
			StringBuilder sb = new StringBuilder();
			sb.append("고객님!").append("\n")
			.append("카드 결제가 실패하였습니다.").append("\n")
			.append("실패사유:").append(cardStateMsg)
			;
			LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=factory.inflate(R.layout.alert_card_retry, null);
			
			TextView txtMessage=(TextView)view.findViewById(R.id.TXT_P_MESSAGE);
			
			Button btnClose=(Button)view.findViewById(R.id.BTN_P_CLOSE);
			Button btnCardSave = (Button)view.findViewById(R.id.BTN_POP_RETRY);
			Button btnCardModify = (Button)view.findViewById(R.id.BTN_POP_MODIFY); 
			
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancelOrder starts in the background while the dialog closes at once; its
					// result arrives later as a reload or a toast.
					cancelOrder();
					cardRetryDialog.dismiss();
					cardRetryDialog = null;
				}
			});
			
			btnCardSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					retryCardPayment();					
				}
			});
			
			btnCardModify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) { 
										
					// Without a held card number, a temporary card is built from the stored
					// encrypted value before the card edit screen opens.
					if(StaticObj.cardInfoTmp == null || TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo())) {
						StaticObj.cardInfoTmp = new CARDINFO();
						StaticObj.cardInfoTmp.setEnc(StaticObj.cardInfo.getEnc());
						if(StaticObj.CARD_LOCK_TYPE==StaticObj.CARD_LOCK_NO) {
							// The key is built from StaticObj.sDpNum via fillZero; the decrypted
							// text is accepted only if it contains the package name after its
							// first character.
							String strSave = StaticObj.getDecrypt(""+Utility.fillZero(StaticObj.sDpNum, 1, 16), StaticObj.cardInfoTmp.getEnc());
								
						if(strSave.indexOf(getPackageName())>0){
							// The first two fields of the pipe-separated text are the card number
							// and expiry.
							String[] each=Utility.split(strSave, "|");
							StaticObj.cardInfoTmp.setsCardNo(each[0]);
							StaticObj.cardInfoTmp.setsCardMonth(each[1]);
							StaticObj.cardInfoTmp.setnLockType(StaticObj.CARD_LOCK_NO);
						}else{
							// When the check fails the temporary card is dropped, yet CardInfoAct
							// still opens below.
							StaticObj.cardInfoTmp = null;
							
						}					

							Intent intent= new Intent(getApplicationContext(), CardInfoAct.class);
							startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));		
						} else if(StaticObj.CARD_LOCK_TYPE==StaticObj.CARD_LOCK_PASS) { 

							
							// Password and pattern locks go through their unlock screen with
							// confirm type 4, where the retry path uses 3.
							Intent intent= new Intent(StaticObj.g_Context, CardPassAct.class);
							intent.putExtra("nConfirmType", 4);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);		
						} else if(StaticObj.CARD_LOCK_TYPE==StaticObj.CARD_LOCK_PATTERN) { 

							Intent intent= new Intent(StaticObj.g_Context, CardPatternAct.class);
							intent.putExtra("nConfirmType", 4);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);		
						}					
					} else {
						
						// A card number held from an earlier unlock goes straight to the card edit
						// screen.
						Intent intent= new Intent(StaticObj.g_Context, CardInfoAct.class);
						startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}				
				}
			});
			
	
			
			TextPaint paint = txtMessage.getPaint();			
	
			String[] msg = Utility.split(sb.toString(), "\n");
			StringBuilder resultStr = new StringBuilder();
			for(String item : msg){
				resultStr.append(Utility.TextCut(paint, item, (int)(StaticObj.screen_width * 0.8)));
				resultStr.append("\n");
			}
			txtMessage.setText(resultStr.toString());
			
			// Built on StaticObj.g_Context, the activity most recently registered there.
			CustomDialog.Builder builder=new CustomDialog.Builder(StaticObj.g_Context, R.layout.popup_design_content_view);
			builder.setContentView(view);
			cardRetryDialog =builder.create();
			cardRetryDialog.setCancelable(false);
			cardRetryDialog.show();						
		}
	}
	
	
	 
	private void retryCardPayment() {
		// No stored encrypted card means nothing to pay with, so the user is told to register one.
		if(StaticObj.cardInfo.getEnc() == null) {
			handler.sendMessage(Message.obtain(handler, 2, "내정보에서 카드를 등록해 주세요."));
			
		}
		else {
			//카드번호가 없다면 재인증
			if(StaticObj.cardInfoTmp == null || TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo())) {
				// cardInfoTmp caches the decrypted card, so later retries skip decryption and
				// unlocking once it holds a number.
				StaticObj.cardInfoTmp = new CARDINFO();
				StaticObj.cardInfoTmp.setEnc(StaticObj.cardInfo.getEnc());
				if(StaticObj.CARD_LOCK_TYPE==StaticObj.CARD_LOCK_NO) {
					String strSave = StaticObj.getDecrypt(""+Utility.fillZero(StaticObj.sDpNum, 1, 16), StaticObj.cardInfo.getEnc());
					// Same package-name check as the edit button; when it fails no payment is
					// sent, no message is shown and cardInfoTmp keeps no card number.
					if(strSave.indexOf(getPackageName()) > 0) {
						String[] each=Utility.split(strSave, "|"); 
						StaticObj.cardInfoTmp.setsCardNo(each[0]);
						StaticObj.cardInfoTmp.setsCardMonth(each[1]);
						ordSaveRetry();
					}
				} else if(StaticObj.CARD_LOCK_TYPE==StaticObj.CARD_LOCK_PASS) {

					// Locked cards open the unlock screen with confirm type 3 instead of paying
					// here.
					Intent intent= new Intent(this, CardPassAct.class);
					intent.putExtra("nConfirmType", 3);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);						
				} else if(StaticObj.CARD_LOCK_TYPE==StaticObj.CARD_LOCK_PATTERN) {

					Intent intent= new Intent(this, CardPatternAct.class);
					intent.putExtra("nConfirmType", 3);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);						
				}

				
			} else {
				ordSaveRetry(); 
			}
		}
	}
	
	private void cancelOrder() {
		// Needs the order held from the card check; without one the close button only dismisses
		// the dialog.
		if(retryOrder != null ) {
			if(mileageTask != null){
				mileageTask.cancel(true);
				mileageTask = null;
			}		
			mileageTask = new AsyncTask<Void, Void, Message>() {

				@Override
				protected void onPreExecute() {
					StaticObj.showPro(OrdAllocListAct.this);
				} 

				@Override
				protected Message doInBackground(Void... arg0) { 	
					Message msg = new Message(); 
					msg.what = 2;
					msg.obj = "정보 수정중 오류가 발생하였습니다."; 
					// retryOrder is replaced by the returned order, whose return code decides the
					// message.
					retryOrder = StaticObj.saveOrder("U", "1", retryOrder, "0");
					// A return code of 00 sends message 5 so the order list reloads; anything else
					// toasts the server's message.
					if(retryOrder.getStrRtn().equals("00")) {
						msg.what = 5;
					} else {
						msg.obj = retryOrder.getStrRtnMsg();
					}
					return msg;
				}
 
				@Override
				protected void onPostExecute(Message result) {
					StaticObj.showStop("custOrderCancel");
					handler.sendMessage(result);
				}
			};
			mileageTask.execute(null, null, null);
			
		}
	}
	
	public void ordSaveRetry() {
		// Needs a decrypted card number in cardInfoTmp; without it nothing is sent.
		if(StaticObj.cardInfoTmp != null && !TextUtils.isEmpty(StaticObj.cardInfoTmp.getsCardNo())) {
			if(mileageTask != null){
				mileageTask.cancel(true);
				mileageTask = null;
			}		
			mileageTask = new AsyncTask<Void, Void, Message>() {

				@Override
				protected void onPreExecute() {
					StaticObj.showPro(OrdAllocListAct.this);
				} 

				@Override
				protected Message doInBackground(Void... arg0) { 
					
					Message msg = new Message(); 
					msg.what = 2;
					msg.obj = "정보 조회중 오류가 발생하였습니다."; 
					
					JNIHelper jni = new JNIHelper(StaticObj.g_Context, false);
					if(jni.bConnect()){
						jni.setCommandText("dbo.mbsp_m_cust_card_payment");
						Vector<JNIPARAMETER> params =new Vector<JNIPARAMETER>();
						
						// Parameters are positional, ten inputs then two outputs, so the outputs
						// sit at indexes 10 and 11.
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum)); 
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD())); 
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), retryOrder.getStrOperDay())); //운영일
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), retryOrder.getStrOrdNo())); //호출번호
						
						//원금
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), retryOrder.getlPay())); 
						//카드번호 
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfoTmp.getsCardNo())); 
						//카드유효기간
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfoTmp.getsCardMonth())); 

						params.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), 0));
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.cardInfo.getsEmail()));

						//응답코드, 응답메시지
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
						// Second output carries the response message, read as OutPutString(11)
						// after execution.
						params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
						jni.setParameter(params); 				
	
						try{			    		
							if(jni.IsExcute(false)){
								String str = jni.OutPutString(10);
								String str2 = jni.OutPutString(11);
								
								// Code 00 becomes what 0, which the handler would ignore, so
								// onPostExecute handles it directly; other codes toast the
								// returned message.
								if(str.equals("00")) {
									msg.what = 0;
								} else {
									msg.what = 2;
									msg.obj = str2;
								}
							}  
						}
						catch (Exception e){
						}
						finally {
							jni.ConnectClose();
						}
					}

					return msg;
				}
 
				@Override
				protected void onPostExecute(Message result) {
					StaticObj.showStop("ordSaveRetry");
					// On success the retry dialog closes and the state is queried at once;
					// pollEnabled is still on from the failure state, so a pending answer reopens
					// the wait dialog and timer.
					if(result.what == 0) {
						cardRetryDialog.dismiss();
						cardRetryDialog = null;
						checkCardPayState();
					} else {
						handler.sendMessage(result);
					}
					
				}
			};
			mileageTask.execute(null, null, null);			
		}
	}
	
	protected void allocOrdListView() {		
		// A current order without the multi-order flag goes to the single order screen and closes
		// this list.
		if(StaticObj.ordStatus != null && !StaticObj.isOneMoreOrd) {
			startActivity(new Intent(this, OrdAllocAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		} else if(StaticObj.ordStatus != null && StaticObj.isOneMoreOrd) {
				if(adapter != null)
					adapter = null;
				// A fresh adapter is built from StaticObj.mVecOrd on every rebuild.
				adapter = new OrdAllocListAdapter(this);
				
				Vector<ORDERINFO> mVecOrd = (Vector<ORDERINFO>) StaticObj.mVecOrd.clone(); //호출목록 저장 
				for(ORDERINFO item : StaticObj.mVecOrd) {
					
					adapter.addItem(item);
				}
				orderListView.setAdapter(adapter);
				// The tapped index is stored in StaticObj.nTouchTmpIdx and read back by
				// ordDetailView.
				orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						StaticObj.nTouchTmpIdx = position;
						ordDetailView();
					}
				});

				//첫 오더가 신용카드결제인 경우, 결제 상태 조회 
				Iterator<ORDERINFO> iterator = StaticObj.mVecOrd.iterator();
				// Only the first order is checked; since onResume sends message 4, the check
				// repeats on each return while pollEnabled stays on.
				if(iterator.hasNext()) {
					ORDERINFO item = iterator.next();
					if(item.getStrCardYn().equals("1") && pollEnabled) {
						retryOrder = (ORDERINFO) item.clone();
						checkCardPayState();
					}
				}

		} else if(StaticObj.ordStatus == null && StaticObj.mVecOrd.size() == 0) {	
			
			// With no orders the map screen is started only if none is registered, then this list
			// closes.
			if(StaticObj.mainMapAct == null) {
				startActivity(new Intent(this, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			finish();

			
		} else {  	handler.sendMessage(Message.obtain(handler, 2, "다시 시도해 주세요.")); 
			
		}
	}
		
	/**
	 * 사이드 메뉴 클릭 처리 
	 * @param position
	 */
	protected void menuListClick(int position) {
		MENUINFO item = StaticObj.arrMenu.get(position);
		// The shared handler receives screen code 0 and the entry index; a true result closes the
		// menu.
		if(StaticObj.menuListClick(0, item.getnIdx()) ) { 
			setMenuVisibility();
		}
	}
	
	protected void setMenuVisibility() {
		if(topMenuView!=null) {
			// An empty menu view is filled before it is first shown.
			if(topMenuView.getChildCount() == 0) {
				refreshMenuItems();
			}
			// Only GONE and VISIBLE are handled; an INVISIBLE menu is left as it is.
			switch(topMenuView.getVisibility()) {
				case View.GONE:
					if(menuAnimSet!=null) {
						menuAnimSet.cancel();
						menuAnimSet=null;
					}
					
					//애니매이션 설정 
					menuAnimSet = new AnimationSet(true);
					// Slides in from 100 pixels left over one second with a bounce; fillAfter
					// keeps the final position.
					menuTranslateAnim = new TranslateAnimation(-100f, 0f, 0f, 0f);
					menuTranslateAnim.setFillAfter(true);
					menuTranslateAnim.setDuration(1000);
					menuAnimSet.setInterpolator(new BounceInterpolator());
					menuAnimSet.addAnimation(menuTranslateAnim);
					
					menuVisible=true;
					topMenuView.setVisibility(View.VISIBLE);
					blankView.setVisibility(View.VISIBLE);
					topMenuView.startAnimation(menuAnimSet);
					
					menuListButton.setBackgroundResource(R.mipmap.btn_black_off);
					menuListButton.setTextColor(Color.BLACK);
					break;
				// Hiding also removes the blank overlay, so taps reach the list again.
				case View.VISIBLE:
					menuVisible=false;
					topMenuView.setVisibility(View.GONE);
					blankView.setVisibility(View.GONE);
					
					menuListButton.setBackgroundResource(R.mipmap.btn_black_on);
					menuListButton.setTextColor(Color.WHITE);
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if(menuVisible) {
				setMenuVisibility();
			} else {
				StaticObj.ProgClose("종료 하시겠습니까?");	
			}
		}
		
		// Only Back is consumed. It closes the menu if open, otherwise asks to exit.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) { 
		// The menu button and badge text toggle the menu; the blank overlay only closes it.
		if (v.getId() == R.id.MENU_LIST  || v.getId() == R.id.TXT_BADGE) {
			setMenuVisibility();
		} else if (v.getId() == R.id.TXT_BLANK) {
			if(menuVisible) setMenuVisibility();
		} else if (v.getId() == R.id.TIME_LINE_BTN) {
			StaticObj.startTimeLine(this);
		} else if (v.getId() == R.id.LINE_SEARCH) {
			// The search line reloads orders, replacing any card task in the shared slot.
			searchOrders();
		} else if (v.getId() == R.id.BTN_ORD_MENU) {
			startActivity(new Intent(this, OrdAddAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both slots are cancelled so no finished task posts to this handler after destroy.
		if(mileageTask != null) {
			mileageTask.cancel(true);
		}
		if(mileageLoadTask != null) {
			mileageLoadTask.cancel(true);
		}
		// stops the card state polling with its wait dialog
		hideCardDialogs();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity again as the shared context, since dialogs and server calls run
		// against StaticObj.g_Context.
		StaticObj.g_Context =this;
		StaticObj.mySetLoad();

		loadMileage();
		// The list is rebuilt only when orders are held; an empty vector leaves the screen as it
		// was.
		if(StaticObj.mVecOrd.size() > 0) {
			handler.sendEmptyMessage(4);
		}
	}

	public void ordDetailView() { 
		// Reads the order at the stored index and makes it the current order before OrdAllocAct
		// opens.
		ordSelData = StaticObj.mVecOrd.get(StaticObj.nTouchTmpIdx);
		StaticObj.ordStatus = ordSelData;
		
		startActivity(new Intent(this, OrdAllocAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); 	
	}
	
}
