/*
 * Shows the state of one order on three status tabs, each hosting a fragment, with a slide-in top
 * menu and a list for switching between orders. onCreate binds the views, registers this activity
 * and context in StaticObj, builds the fragments and the message handler, then calls
 * ordSendStReplace, which maps the send-status code of StaticObj.ordStatus to fragmentReplace. On
 * resume the menu is refreshed either directly or after a background mileage load, whose
 * completion posts message 3 so that refreshMenu runs on the UI thread. Menu entries live in the
 * shared StaticObj.arrMenu list, and the selected order in StaticObj.ordStatus.
 */
package com.lanrolix.cust.Order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.InterfaceSet;
import com.lanrolix.cust.MENUINFO;
import com.lanrolix.cust.TopMenuView;
import com.lanrolix.store.Order.ORDERINFO;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Iterator;
import java.util.Vector;

public class OrdAllocAct extends FragmentActivity implements View.OnClickListener {
	/**
	 * Built again each time the order list is opened, so it never keeps items from an earlier
	 * opening.
	 */
	OrdAllocAdapter adapter;

	Button backButton, orderMenuButton, timeLineButton;
	ImageView ordIcon1, ordIcon2, ordIcon3, runIcon;

	TextView ordTab1, ordTab2, ordTab3, blankText, menuListText, badgeText;
	LinearLayout backLine, top3Line, listViewLine;
	AnimationSet pulseAnimation, blankAnimation, menuAnimSet;
	AlphaAnimation fadeAnimation;

	/**
	 * First argument of fragmentReplace: which fragment goes into the container.
	 */
	public final int FRAGEMENT_READY = 0;
	public final int FRAGEMENT_COMPLETE = 1;

	/**
	 * Second argument of fragmentReplace: which tab is highlighted. _SENDST_CHG makes the complete
	 * fragment be created anew.
	 */
	public final int _SENDST_0 = 0;
	public final int _SENDST_1 = 1;
	public final int _SENDST_2 = 2;
	public final int _SENDST_CHG = 3;

	/**
	 * Both stay -1 until the first fragmentReplace call; onResume reads FRAGEMENT_CURRENT to
	 * choose how to refresh.
	 */
	public int FRAGEMENT_CURRENT = -1;
	public int SENDST_CURRENT = -1;

	TopMenuView topMenuView;

	OrdStatusEmpty emptyFragment;
	OrdStatusComplete completeFragment;
	public OrdStatusReady fragReday;
	TranslateAnimation menuSlideAnimation;
	ListView listView;
	BadgeView badgeView;
	final int defaultSendSt = 0;
	/**
	 * Set only by setMenuVisibility; the back key and taps on the blank area read it to close an
	 * open menu first.
	 */
	boolean menuOpen = false;

	/**
	 * At most one load is kept; a new load cancels the previous one.
	 */
	AsyncTask<Void, Void, ?> mileageTask;

	/**
	 * A copy of StaticObj.mVecOrd. List taps index into it, so it must keep the same order as the
	 * items given to the adapter.
	 */
	Vector<ORDERINFO> orderList = new Vector<ORDERINFO>();

	int listIndex = 0;

	/**
	 * Shows progress, fetches the mileage off the UI thread, then stops progress and posts message
	 * 3 so the handler runs refreshMenu with the new value. It does nothing before login.
	 */
	private void loadMileage() {
		if (StaticObj.loginInfo == null)
			return;
		if (mileageTask != null) {
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the latest
			// task stops the progress and refreshes the menu.
			mileageTask.cancel(true);
		}

		mileageTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				StaticObj.showPro(OrdAllocAct.this);
			}

			@Override
			protected Void doInBackground(Void... params) {
				StaticObj.getMileage();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				StaticObj.showStop("getMileage");
				mileageTask = null;
				handler.sendEmptyMessage(3);
			}
		};
		mileageTask.execute(new Void[]{null, null, null});
	}

	/**
	 * Rewrites the menu entries whose getnIdx is 2, 9, 8 and 5, then rebuilds topMenuView. Each
	 * entry is found by a linear scan, cloned, changed and put back at the same position, so menu
	 * order is kept and the original object is left unchanged. The layout is updated even when
	 * topMenuView is null.
	 */
	private void refreshMenu() {
		updateOrdLayout();
		if (topMenuView != null) {
			Iterator<MENUINFO> it = StaticObj.arrMenu.iterator();
			MENUINFO miMycar = null;
			// nIdx counts the scanned entries, so on a match it is that entry's position in
			// arrMenu.
			int nIdx = 0;
			while (it.hasNext()) {
				MENUINFO mi = it.next();
				if (mi.getnIdx() == 2) {
					miMycar = (MENUINFO) (mi.clone());
					break;
				}
				nIdx++;
			}

			if (miMycar != null) {
				StaticObj.arrMenu.remove(nIdx);
				miMycar.setsName(String.format("\uCD9C\uAE08\uD558\uAE30\n(%s\uC810)",
						Utility.StrToComma(StaticObj.lMyMileage)));
				StaticObj.arrMenu.add(nIdx, miMycar);
			}

			it = StaticObj.arrMenu.iterator();
			MENUINFO miChgN = null;
			nIdx = 0;
			while (it.hasNext()) {
				MENUINFO mi = it.next();
				if (mi.getnIdx() == 9) {
					miChgN = (MENUINFO) (mi.clone());
					break;
				}
				nIdx++;
			}

			if (miChgN != null) {
				// An empty string is used when no nickname has been saved.
				String nickNm = PrefUtil.getAppSharedString(this, "CNS_NICK_NAME", "");
				StaticObj.arrMenu.remove(nIdx);
				miChgN.setsName2(nickNm);
				StaticObj.arrMenu.add(nIdx, miChgN);
			}

			// The unread count below reads StaticObj.db, so a writable database is opened first if
			// needed.
			if (StaticObj.db == null || StaticObj.db.isReadOnly()) {
				StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
			}
			int nNEW = 0;
			try {
				// Any failure while counting is swallowed and treated as zero unread notices.
				nNEW = Utility.nTblWhereCount("noticeTbl", "nRead=0");
			} catch (Exception e) {
			}

			StaticObj.setBadgeCount(this, nNEW);

			it = StaticObj.arrMenu.iterator();
			MENUINFO miNotice = null;
			nIdx = 0;
			while (it.hasNext()) {
				MENUINFO mi = it.next();
				if (mi.getnIdx() == 8) {
					miNotice = (MENUINFO) (mi.clone());
					break;
				}
				nIdx++;
			}

			// From here nNEW is only a flag for the badge. For example, 3 unread with entry 8
			// present gives 1, and 3 unread with no entry 8 gives 0.
			if (nNEW > 0) {
				if (miNotice != null) {
					StaticObj.arrMenu.remove(nIdx);

					SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
					mSpannableStringBuilder.append("알림함");
					StaticObj.appendColored(mSpannableStringBuilder, " NEW!", Color.rgb(255, 0, 0));
					miNotice.setSpanStr(mSpannableStringBuilder);
					miNotice.setsName("");

					StaticObj.arrMenu.add(nIdx, miNotice);
					nNEW = 1;
				} else {
					nNEW = 0;
				}
			} else {
				// With no unread notices the entry loses its coloured span and gets its plain name
				// back.
				if (miNotice != null) {
					StaticObj.arrMenu.remove(nIdx);
					miNotice.setSpanStr(null);
					miNotice.setsName("알림함");
					StaticObj.arrMenu.add(nIdx, miNotice);
				}

				nNEW = 0;
			}

			if (StaticObj.VERSION_NEW == true) {
				it = StaticObj.arrMenu.iterator();
				MENUINFO miNewVer = null;
				nIdx = 0;
				while (it.hasNext()) {
					MENUINFO mi = it.next();
					if (mi.getnIdx() == 5) {
						miNewVer = (MENUINFO) (mi.clone());
						break;
					}
					nIdx++;
				}
				if (miNewVer != null) {
					StaticObj.arrMenu.remove(nIdx);

					SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
					mSpannableStringBuilder.append("버전정보");
					StaticObj.appendColored(mSpannableStringBuilder, " NEW!", Color.rgb(255, 0, 0));
					miNewVer.setSpanStr(mSpannableStringBuilder);
					miNewVer.setsName("");

					StaticObj.arrMenu.add(nIdx, miNewVer);
				}
				// A new version sets the flag even when entry 5 is missing, and it overrides a 0
				// from the notice check.
				nNEW = 1;
			}
			if (badgeView != null) {

				// The "N" badge appears only outside one-more-order mode. show and hide are called
				// only when the state changes.
				if (nNEW == 1 && !StaticObj.isOneMoreOrd) {
					if (!badgeView.isShown()) {
						badgeView.setText("N");
						badgeView.setBadgePosition(5);
						badgeView.show();
					}
				} else {
					if (badgeView.isShown()) {
						badgeView.hide();
					}
				}
			}

			topMenuView.makeView(StaticObj.arrMenu);
			// The listener gets a position in arrMenu, which menuListClick turns back into the
			// entry's getnIdx.
			topMenuView.setOnMenuListener(new InterfaceSet.MenuClickListener() {
				@Override
				public void onClick(View v, int Idx) {
					menuListClick(Idx);
				}
			});
		}
	}

	/**
	 * In one-more-order mode the header shows the back controls and the tab row and hides the menu
	 * button. Otherwise it does the reverse.
	 */
	private void updateOrdLayout()
	{
		if(StaticObj.isOneMoreOrd)
		{
			menuListText.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			backLine.setVisibility(View.VISIBLE);
			top3Line.setVisibility(View.VISIBLE);
		}
		else
		{
			menuListText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			backLine.setVisibility(View.GONE);
			top3Line.setVisibility(View.GONE);

		}
	}
	/**
	 * Swaps the tab row for the order list. orderList is copied again from StaticObj.mVecOrd only
	 * when it is empty, so later changes to the global list are not seen while it has items.
	 */
	private void openOrderList()
	{
		top3Line.setVisibility(View.GONE);
		listViewLine.setVisibility(View.VISIBLE);
		if(listView == null)
		{
			listView = (ListView)findViewById(R.id.LIST_VIEW);
		}

		if(adapter != null)
		{
			adapter = null;
		}
		adapter = new OrdAllocAdapter(this);
		if(orderList.size() == 0)
		{
			orderList = (Vector<ORDERINFO>)StaticObj.mVecOrd.clone();
		}
		for(ORDERINFO oi:orderList)
		{
			adapter.addItem(oi);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i is both the adapter position and the orderList index, because the adapter was
				// filled from orderList in order. The selection is stored globally so the adapter
				// can grey out the chosen row, then the fragments are switched with force so that
				// status 02 gets a new complete fragment.
				StaticObj.nTouchTmpIdx = i;
				StaticObj.ordStatus = orderList.get(StaticObj.nTouchTmpIdx);
				if (StaticObj.ordAllocListAct != null)
					StaticObj.ordAllocListAct.ordSelData = StaticObj.ordStatus;
				adapter.notifyDataSetChanged();
				ordSendStReplace(true);

			}
		});
	}
	/**
	 * Builds the pulse shared by whichever tab icon is active: a fade from opaque to clear and a
	 * scale from 1x to 1.5x, both lasting 1500 ms and repeating forever.
	 */
	private void initAnimations() {
		if (pulseAnimation != null) {
			pulseAnimation.cancel();
			pulseAnimation = null;
		}

		if (blankAnimation != null) {
			blankAnimation.cancel();
			blankAnimation = null;
		}

		pulseAnimation = new AnimationSet(true);
		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(1500);
		fadeAnimation.setRepeatCount(Animation.INFINITE);
		// Pivot values of 0.5 relative to self scale the icon about its centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1500);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.addAnimation(fadeAnimation);
		pulseAnimation.addAnimation(scaleAnimation);
	}

	/**
	 * Resets all three tabs to grey, not bold, off icon and no animation, then highlights one.
	 * READY with _SENDST_0 highlights tab 1, READY with _SENDST_1 highlights tab 2, and COMPLETE
	 * with any s highlights tab 3. READY with any other s leaves every tab off and changes no
	 * fragment.
	 */
	public void fragmentReplace(int t, int s) {
		FRAGEMENT_CURRENT = t;
		SENDST_CURRENT = s;

		ordTab1.setPaintFlags(ordTab1.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
		ordTab2.setPaintFlags(ordTab2.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
		ordTab3.setPaintFlags(ordTab3.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));

		ordTab1.setTextColor(Color.argb(255, 119, 119, 119));
		ordTab2.setTextColor(Color.argb(255, 119, 119, 119));
		ordTab3.setTextColor(Color.argb(255, 119, 119, 119));

		ordIcon1.setBackgroundResource(R.mipmap.ord_type_1_off);
		ordIcon2.setBackgroundResource(R.mipmap.ord_type_2_off);
		ordIcon3.setBackgroundResource(R.mipmap.ord_type_3_off);

		ordIcon1.clearAnimation();
		ordIcon2.clearAnimation();
		ordIcon3.clearAnimation();
		runIcon.clearAnimation();
		runIcon.setVisibility(View.GONE);

		if (t == FRAGEMENT_READY && s == _SENDST_0) {
			ordTab1.setPaintFlags(ordTab1.getPaintFlags() | (Paint.FAKE_BOLD_TEXT_FLAG));
			ordTab1.setTextColor(Color.WHITE);
			ordIcon1.setBackgroundResource(R.mipmap.ord_type_1_on);
			if (pulseAnimation != null) {
				ordIcon1.startAnimation(pulseAnimation);
			}
			if (completeFragment != null) {
				// The complete fragment sits in the support manager while the ready fragment uses
				// the framework manager, so it is removed explicitly before the ready fragment is
				// shown.
				getSupportFragmentManager().beginTransaction().remove(completeFragment).commit();
			}
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragReday).commitAllowingStateLoss();
		} else if (t == FRAGEMENT_READY && s == _SENDST_1) {
			ordTab2.setPaintFlags(ordTab2.getPaintFlags() | (Paint.FAKE_BOLD_TEXT_FLAG));
			ordTab2.setTextColor(Color.WHITE);
			ordIcon2.setBackgroundResource(R.mipmap.ord_type_2_on);
			if (pulseAnimation != null) {
				ordIcon2.startAnimation(pulseAnimation);
			}
			if (completeFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(completeFragment).commit();
			}
			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragReday).commitAllowingStateLoss();
		} else if (t == FRAGEMENT_COMPLETE) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			// The reference is dropped and the empty fragment shown, so the null check below
			// creates a new OrdStatusComplete instead of reusing the old one.
			if (s == _SENDST_CHG) {
				if (completeFragment != null) {
					completeFragment = null;
				}
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, emptyFragment).commitAllowingStateLoss();
			}

			ordTab3.setPaintFlags(ordTab3.getPaintFlags() | (Paint.FAKE_BOLD_TEXT_FLAG));
			ordTab3.setTextColor(Color.WHITE);
			ordIcon3.setBackgroundResource(R.mipmap.ord_type_3_on);
			if (pulseAnimation != null) {
				ordIcon3.startAnimation(pulseAnimation);
			}

			runIcon.setVisibility(View.GONE);

			if (completeFragment == null) {
				completeFragment = OrdStatusComplete.newInstance();
			}
			// The ready fragment is held by the framework manager: the support replace below leaves it.
			getFragmentManager().beginTransaction().remove(fragReday).commitAllowingStateLoss();

			trans.replace(R.id.fragmentContainer, completeFragment);
			trans.commit();
		}
	}

	/**
	 * lIdx is a position in arrMenu. The menu is toggled only when StaticObj.menuListClick returns
	 * true.
	 */
	protected void menuListClick(int lIdx) {
		if (StaticObj.menuListClick(0, StaticObj.arrMenu.get(lIdx).getnIdx())) {
			setMenuVisibility();
		}
	}

	@Override
	public void onClick(View v) {
		// The menu button and the badge both toggle the menu.
		if (v.getId() == R.id.MENU_LIST || v.getId() == R.id.TXT_BADGE) {
			setMenuVisibility();
		} else if (v.getId() == R.id.TXT_BLANK) {
			// 빈공간 터치시 메뉴 열려있을때 메뉴 닫기
			if (menuOpen) {
				setMenuVisibility();
			}
		} else if (v.getId() == R.id.LINE_BACK) {
			// In one-more-order mode this row is visible and closes the screen.
			finish();
		} else if (v.getId() == R.id.BTN_ORD_MENU) {
			startActivity(new Intent(this, OrdAddAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (v.getId() == R.id.TXT_LIST_OPEN) {
			openOrderList();
		} else if(v.getId() == R.id.LINE_LIST_VIEW)
		{
			// Tapping the list area closes the list and shows the tab row again.
			top3Line.setVisibility(View.VISIBLE);
			listViewLine.setVisibility(View.GONE);
		}
		else if (v.getId() == R.id.TIME_LINE_BTN)
			StaticObj.startTimeLine(this);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment container and every view looked up below come from this layout.
		setContentView(R.layout.frame_ord_alloc);

		LinearLayout lineTop = (LinearLayout) findViewById(R.id.LINE_TOP);
		lineTop.setBackgroundColor(StaticObj.MAINCOLOR);

		topMenuView = (TopMenuView) findViewById(R.id.topMenuView);
		ordTab1 = (TextView) findViewById(R.id.TXT_ORD_01);
		ordTab2 = (TextView) findViewById(R.id.TXT_ORD_02);
		ordTab3 = (TextView) findViewById(R.id.TXT_ORD_03);
		ordIcon1 = (ImageView) findViewById(R.id.IMG_ORD_01);
		ordIcon2 = (ImageView) findViewById(R.id.IMG_ORD_02);
		ordIcon3 = (ImageView) findViewById(R.id.IMG_ORD_03);
		runIcon = (ImageView) findViewById(R.id.IMG_RUN);

		blankText = (TextView) findViewById(R.id.TXT_BLANK);
		menuListText = (TextView) findViewById(R.id.MENU_LIST);
		badgeText = (TextView) findViewById(R.id.TXT_BADGE);
		badgeView = new BadgeView(OrdAllocAct.this, badgeText);
		badgeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMenuVisibility();

			}
		});
		backButton = (Button)findViewById(R.id.BTN_BACK);
		backLine = (LinearLayout) findViewById(R.id.LINE_BACK);
		top3Line = (LinearLayout) findViewById(R.id.LINE_TOP3);
		listViewLine= (LinearLayout) findViewById(R.id.LINE_LIST_VIEW);
		ordTab1.setOnClickListener(this);
		ordTab2.setOnClickListener(this);
		ordTab3.setOnClickListener(this);
		ordIcon1.setOnClickListener(this);
		ordIcon2.setOnClickListener(this);
		ordIcon3.setOnClickListener(this);
		menuListText.setOnClickListener(this);
		badgeText.setOnClickListener(this);
		blankText.setOnClickListener(this);
		backLine.setOnClickListener(this);

		orderMenuButton = (Button)findViewById(R.id.BTN_ORD_MENU);
		orderMenuButton.setOnClickListener(this);
		// The button label depends on the package name suffix.
		if(getPackageName().endsWith("cust_28294")) {
			orderMenuButton.setText("콜\n추가요청");
		}
		else
			orderMenuButton.setText("대리\n추가요청");

		((TextView)findViewById(R.id.TXT_LIST_OPEN)).setOnClickListener(this);
		listViewLine.setOnClickListener(this);

		// The globals are set before the StaticObj loading calls that follow.
		StaticObj.g_Context = this;
		StaticObj.ordAllocAct = this;
		StaticObj.dbCreate();
		StaticObj.mySetLoad();
		StaticObj.chkVersion();

		initAnimations();

		// The fragments must exist before ordSendStReplace below, because fragmentReplace shows
		// them.
		emptyFragment = OrdStatusEmpty.newInstance();
		fragReday = OrdStatusReady.newInstance();
		// Messages 1 and 2 pass notices to StaticObj. Message 3 comes from loadMileage and
		// refreshes the menu.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					StaticObj.exitNotice(msg);
				} else if (msg.what == 2) {
					StaticObj.alertNotice(msg);
				} else if (msg.what == 3) {
					refreshMenu();
				}
			}
		};

		ordSendStReplace(false);
		String headText = "";
		// A null branch name leaves the title empty.
		headText += (StaticObj.loginInfo.getsJisaNm() == null ? "" : StaticObj.loginInfo.getsJisaNm().trim());
		((TextView) findViewById(R.id.TXT_TITLE)).setText(headText);
		orderList = (Vector<ORDERINFO>)StaticObj.mVecOrd.clone();

		ImageView imgNew = (ImageView)findViewById(R.id.ic_new);

		timeLineButton = (Button)findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		// The default is 1, so the new-mark shows until the preference is stored as 0. It is then
		// tinted red and animated.
		if(PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0)
		{
			imgNew.setVisibility(View.GONE);
		}
		else
		{
			imgNew.setVisibility(View.VISIBLE);
			imgNew.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			Animation sampleAnimation =  AnimationUtils.loadAnimation(this, R.anim.anim_new);
			imgNew.setAnimation(sampleAnimation);
		}



	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first. Otherwise it finishes in one-more-order mode, or asks
		// StaticObj.ProgClose to confirm leaving. The key is consumed in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOpen) {
				setMenuVisibility();
			} else {
				if(StaticObj.isOneMoreOrd)
				{
					this.finish();
				}
				else
				{
					StaticObj.ProgClose("종료 하시겠습니까?");
				}
			}
			return true;
		}

		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the complete tab the menu is rebuilt at once. On the other tabs it is rebuilt after the
	 * mileage load through the handler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StaticObj.g_Context = this;

		if(FRAGEMENT_CURRENT == FRAGEMENT_COMPLETE)
		{
			refreshMenu();
		}
		else
		{
			loadMileage();
		}
	}

	Handler handler;

	/**
	 * Maps the send-status code to fragments: "00", "06" and any unknown code give ready with tab
	 * 1, "01" gives ready with tab 2, and "02" gives complete. With force, "02" gives _SENDST_CHG,
	 * so a new complete fragment is built. StaticObj.ordStatus and its code must not be null.
	 */
	public void ordSendStReplace(boolean force) {
		if (StaticObj.ordStatus.getStrSendSt().equals("00")
				|| StaticObj.ordStatus.getStrSendSt().equals("06")) {
			fragmentReplace(FRAGEMENT_READY, _SENDST_0);
		} else if (StaticObj.ordStatus.getStrSendSt().equals("01")) {
			fragmentReplace(FRAGEMENT_READY, _SENDST_1);
		} else if (StaticObj.ordStatus.getStrSendSt().equals("02")) {
			if(force) {
				fragmentReplace(FRAGEMENT_COMPLETE, _SENDST_CHG);
			}
			else
			{
				fragmentReplace(FRAGEMENT_COMPLETE, _SENDST_2);
			}
		} else {
			fragmentReplace(FRAGEMENT_READY, _SENDST_0);
		}
	}

	/**
	 * Toggles the top menu and fills it first if it has no children. Opening slides it in from 100
	 * px to the left over 1000 ms with a bounce and shows blankText as a tap area that closes it.
	 * Any visibility other than VISIBLE or GONE is left alone.
	 */
	protected void setMenuVisibility() {
		if (topMenuView != null) {
			if (topMenuView.getChildCount() == 0) {
				refreshMenu();
			}

			int visibility = topMenuView.getVisibility();
			switch (visibility) {
				case View.VISIBLE:
					menuOpen = false;
					topMenuView.setVisibility(View.GONE);
					blankText.setVisibility(View.GONE);
					menuListText.setBackgroundResource(R.mipmap.btn_black_on);
					menuListText.setTextColor(Color.WHITE);
					break;
				case View.GONE:
					if (menuAnimSet != null) {
						menuAnimSet.cancel();
						menuAnimSet = null;
					}
					menuAnimSet = new AnimationSet(true);
					menuSlideAnimation = new TranslateAnimation(-100, 0, 0, 0);
					menuSlideAnimation.setFillAfter(true);
					menuSlideAnimation.setDuration(1000);
					menuAnimSet.setInterpolator(new BounceInterpolator());
					menuAnimSet.addAnimation(menuSlideAnimation);
					menuOpen = true;
					topMenuView.setVisibility(View.VISIBLE);
					blankText.setVisibility(View.VISIBLE);
					topMenuView.startAnimation(menuAnimSet);
					menuListText.setBackgroundResource(R.mipmap.btn_black_off);
					menuListText.setTextColor(Color.BLACK);
					break;
			}
		}
	}
}
