/*
 * Activity that manages route waypoints by switching one container between a waypoint list and a
 * map. fragmentReplace is the only switch point: it records which view is current, recolors the
 * two title tabs and their underlines, and removes the fragment held by the other fragment manager
 * before installing its own. Waypoints live in the shared StaticObj.mVecRoute. The slot the map
 * edits is passed through StaticObj.routePoi, which is set before each switch to the map. Closing
 * sets RESULT_OK, finishes, and asks StaticObj to show the main view.
 */
package com.lanrolix.cust.Order;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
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

public class RouteAct extends FragmentActivity implements View.OnClickListener
{
    LinearLayout topLine, topLine2;			// 상단 라인(탭 타이틀 )
    Button timeLineBtn;
    TextView titleTab1, titleTab2;				// 탭 타이틀
    TextView titleLine1, titleLine2;			// 타이틀 하단 라인
	/**
	 * Compared against currentFragment and passed to fragmentReplace; any value other than the
	 * list value selects the map branch.
	 */
	public final int FRAGEMENT_ROUTE_LIST = 0;	// 고정 경유지 기능 리스트 구분
	public final int FRAGEMENT_ROUTE_MAP = 1;	// 고정 경유지 기능 지도 구분
	/**
	 * Starts at -1, which matches neither tab, so the first fragmentReplace call from onCreate is
	 * never skipped.
	 */
	int currentFragment = -1;					// 현재 프레임먼트 구분

	/**
	 * Created on the first switch to the map and reused after that, so later switches bring back
	 * the same map instance.
	 */
	public RouteMapFragment mapFragment = null;

	Vector<MYPOIINFO> poiList = new Vector<MYPOIINFO>();

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_route_cust);

		StaticObj.txtTitleBg((TextView) findViewById(R.id.TXT_TITLE));

		// 타이틀 영역 바인딩
		this.titleTab1	= (TextView) findViewById(R.id.TXT_TITLE_01);
		this.titleTab2	= (TextView) findViewById(R.id.TXT_TITLE_02);
		this.topLine = (LinearLayout) findViewById(R.id.LINE_TOP);
		this.topLine2 = (LinearLayout) findViewById(R.id.LINE_TOP2);
		this.titleLine1 = (TextView) findViewById(R.id.TXT_TITLE_LINE_01);
		this.titleLine2 = (TextView) findViewById(R.id.TXT_TITLE_LINE_02);
		this.titleTab2.setTextColor(Color.GRAY);

		// 닫기 버튼 바인딩
		Button closeBtn = (Button) findViewById(R.id.BTN_CLOSE);
		closeBtn.setOnClickListener(this);

		LinearLayout closeLine = (LinearLayout) findViewById(R.id.LINE_CLOSE);
		closeLine.setOnClickListener(this);

		this.titleTab1.setOnClickListener(this);
		this.titleTab2.setOnClickListener(this);
		
		// Published globally so other code can call back into this activity; both are set before
		// the first fragment is installed.
		StaticObj.g_Context = this;
		StaticObj.routeAct = this;
		showInitialFragment();


		// 타임라인
		ImageView icon = (ImageView) findViewById(R.id.ic_new);
		this.timeLineBtn = (Button) findViewById(R.id.TIME_LINE_BTN);
		this.timeLineBtn.setOnClickListener(this);
		this.timeLineBtn.setVisibility(View.VISIBLE);

		// 버튼 new 마크
		if (PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0)
			icon.setVisibility(View.GONE);
		else {
			icon.setVisibility(View.VISIBLE);
			icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_new);
			icon.setAnimation(anim);
		}
    }

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only the map needs stopping, and this check also avoids touching mapFragment before it
		// exists.
		if(this.currentFragment == FRAGEMENT_ROUTE_MAP)
		{
			mapFragment.actStop();
		}
	}
	boolean active = false;
	// 결과를 설정하고 화면을 닫은 뒤 메인 화면을 표시하는 함수
	public void actClose()
	{
		setResult(RESULT_OK);
		finish();
        StaticObj.mainActView();
	}

	public void fragmentReplace(final int position)
	{
		// 현재 프레임먼트와 대체할 프레임먼트가 같으면 패스

		if (position == currentFragment)
			return;

		// 대체할 프레임먼트 설정(리스트 or 지도)
		this.currentFragment = position;

		if(position == FRAGEMENT_ROUTE_LIST)
		{
			this.titleTab1.setTextColor(Color.BLACK);
			this.titleTab2.setTextColor(Color.GRAY);

			this.titleLine1.setBackgroundColor(StaticObj.MAINCOLOR);
			this.titleLine2.setBackgroundColor(-1);

			// The list and the map sit in different fragment managers but share one container, so
			// the map is removed explicitly before the list replaces the container.
			if(this.mapFragment != null)
			{
				getSupportFragmentManager().beginTransaction().remove(this.mapFragment).commit();
			}

			getFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
					RouteListFragment.newInstance()).commit();
		}
		else
		{
			this.titleTab1.setTextColor(Color.GRAY);
			this.titleTab2.setTextColor(Color.BLACK);

			this.titleLine1.setBackgroundColor(-1);
			this.titleLine2.setBackgroundColor(StaticObj.MAINCOLOR);

			// Clears the list fragment held by the framework manager, which the support manager's
			// replace below would not remove.
			android.app.Fragment listFragment = getFragmentManager().findFragmentById(R.id.fragmentContainer);
			if(listFragment != null)
			{
				getFragmentManager().beginTransaction().remove(listFragment).commit();
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if(this.mapFragment == null)
				this.mapFragment = new RouteMapFragment();

			// Set on every switch to the map, whether the fragment is new or reused.
			this.mapFragment.ignoreTextChange = true;
			transaction.replace(R.id.fragmentContainer, this.mapFragment);
			transaction.commit();
		}
	}

	private void showInitialFragment()
	{
		// 등록된 경유지가 없으면 등록하는 화면 호출
		if(StaticObj.mVecRoute.size() == 0)
		{
			StaticObj.routePoi = new MYPOIINFO(0, null);
			this.fragmentReplace(FRAGEMENT_ROUTE_MAP);
		}
		else
		{
			this.fragmentReplace(FRAGEMENT_ROUTE_LIST);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	        // mapFragment is set whenever the map is current. While the map's search is visible,
	        // any key, not only back, restores the top lines. Only back is consumed here.
	        if(this.currentFragment == FRAGEMENT_ROUTE_MAP && this.mapFragment.searchVisible())
	        {
				this.setSearchView(true);
	        }
	        else if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				this.actClose();
			}
		// Back always reports handled, even when it only restored the top lines; other keys fall
		// through to default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * true shows both top lines and false hides them; onKeyDown calls it with true to bring them
	 * back.
	 */
	public void setSearchView(final boolean isShow)
	{
		if(isShow)
		{
			this.topLine.setVisibility(View.VISIBLE);
			this.topLine2.setVisibility(View.VISIBLE);
		}
		else
		{
			this.topLine.setVisibility(View.GONE);
			this.topLine2.setVisibility(View.GONE);
		}
	}

	public void editTextSet(final String data)
	{
		if(this.mapFragment != null)
		{
			this.mapFragment.editTextSet(data);
		}
	}

	public void RelationWordSearch(final String relationWord)
	{
		if(this.currentFragment == FRAGEMENT_ROUTE_MAP && this.mapFragment != null)
		{
			this.mapFragment.RelationWordSearch(relationWord);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.TXT_TITLE_01)
		{
			// The map is stopped here even when the list was already current and the switch
			// returned early.
			fragmentReplace(FRAGEMENT_ROUTE_LIST);
			// 지도 프레임먼트에 멈출 동작을 수행시키는 명령
			if(this.mapFragment != null)
			{
				this.mapFragment.actStop();
			}
		}
		else if(v.getId() == R.id.TXT_TITLE_02)
		{
			// Chooses the slot the map will edit: area type 0 for an empty route, otherwise the
			// type of the first entry with no POI. If every entry already has a POI, a toast
			// reports the limit and the tab does not switch.
			boolean firstPinSet = false;

			StaticObj.routePoi = null;
			if (StaticObj.mVecRoute.size() == 0)
			{
				StaticObj.routePoi = new MYPOIINFO(0, null);
				firstPinSet = true;
			}
			for (MYPOIINFO data : StaticObj.mVecRoute)
			{
				if (data.getPoi() == null)
				{
					StaticObj.routePoi = new MYPOIINFO(data.getnAreaType(), null);
					firstPinSet = true;
					break;
				}
			}

			if (!firstPinSet)
			{
				StaticObj.showToast("경유지는 최대 3개만 가능합니다.");
				return;
			}

			fragmentReplace(FRAGEMENT_ROUTE_MAP);
		}
		else if(v.getId() == R.id.BTN_CLOSE || v.getId() == R.id.LINE_CLOSE)
		{
			actClose();
		}
		else if(v.getId() == R.id.TIME_LINE_BTN)
		{
			StaticObj.startTimeLine(this);
		}
	}
}
