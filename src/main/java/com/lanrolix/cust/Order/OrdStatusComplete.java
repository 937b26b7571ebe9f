/*
 * Shows a customer's order once a driver has been allocated. It binds the order details from
 * StaticObj.ordStatus, shows an arrival estimate and keeps a map with the pickup pin and the
 * driver's trail up to date. onStart binds the order and shows either a stored arrival time or the
 * result of a route search. It then starts a 2-second poll: each tick fetches status on the timer
 * thread and posts message 3, so checkOrderStatus runs on the main thread. That method switches
 * fragments, draws the driver or closes the screen depending on the send status. The map arrives
 * on its own through onMapReady, so drawing waits until map is set. Sent safety-SMS order numbers
 * and the last arrival estimate are kept in shared preferences so they survive a restart.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.lanrolix.Daum.Search.Item;
import com.lanrolix.Daum.Search.OnFinishSearchListener;
import com.lanrolix.Daum.Search.Searcher;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.store.Order.ORDERINFO;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Retained fragment (see newInstance) that is its own click listener for the SMS and call buttons
 * and the map-ready callback for the child map fragment.
 */
public class OrdStatusComplete extends Fragment implements View.OnClickListener,
		OnMapReadyCallback
{
	int								sendCount			= 0;
	/**
	 * Created in onCreate on the main thread; timer and search callbacks post "what" codes here so
	 * UI work runs on the main looper.
	 */
	Handler							handler				= null;
	View							rootView			= null;									// 기본 뷰 : ContainerLayout에 담겨 반환됨

	/**
	 * stopTimers cancels and clears this together with pollTimer.
	 */
	Timer							retryTimer			= null;
	/**
	 * Null until onMapReady; checkOrderStatus returns before drawing markers while it is still
	 * null.
	 */
	private GoogleMap				map					= null;								// 맵 객체
	SupportMapFragment				mapFragment			= null;								// 맵 프래그먼트

	Vector<ROUTEDATA>				cachedRoutes		= new Vector<ROUTEDATA>();
	String							lastMessage			= "";

	/** 경로 호출 URL */
	String							routeUrl			= "https://apis.skplanetx.com/tmap/routes/pedestrian";
	public String					mApiKey				= "YOUR_TMAP_API_KEY";
	/** 플래그 */
	int								autoSmsFlag			= 0;
	String							sentOrderNos		= "";									// 보내진 문자의 오더번호 |구분
	String							tmapOrderNo			= "";									// 경로 조회 오더번호
	long							tmapOrderTime		= 0;									// 경로 조회 시간
	int								retryCounter		= 0;									// 상태값을 못 가져온 횟수, 3번마다 강제 종료(MainMapAct로 이동)
	String							tel1				="";
	String							tel2				="";
	// 경로 포인트 좌표
	Vector<ROUTEDATA>				routePoints			= new Vector<ROUTEDATA>();

	private final int				blueRiderIcon		= R.mipmap.rider_blue_icon;
	private final int				skyRiderIcon		= R.mipmap.rider_sky_icon;
	private final int				redRiderIcon		= R.mipmap.rider_red_icon;
	private final int				manIconG48			= R.mipmap.man_icon_g48;
	private final int				mapPinIcon			= R.mipmap.map_pin;					// 핀
	private final int				manIcon				= R.mipmap.man_icon;
	private final int				womanIcon			= R.mipmap.woman_icon;

	IconGenerator					iconGenerator		= null;
	/**
	 * Null means no poll is running; startPolling only schedules a new timer when it is null.
	 */
	Timer							pollTimer;													// 오더 상태 확인 폴링

	/**
	 * Created once on the first "02" poll after the map and start position exist, and kept for the
	 * fragment's life.
	 */
	Marker							startMarker			= null;
	/**
	 * Removed and re-added on each "02" poll that carries nonzero driver coordinates, so only one
	 * driver marker exists at a time.
	 */
	Marker							driverMarker		= null;								// 기사님 마커

	/**
	 * Set in onAttach; preferences, bitmap decoding and finish() all go through it, so those calls
	 * need the fragment attached to an Activity.
	 */
	Activity						activity			= null;

	/**
	 * Holds at most one polyline, because drawRoute removes every line before adding the redrawn
	 * trail.
	 */
	Vector<Polyline>				polylines			= new Vector<Polyline>();
	/**
	 * Set by initMap from the order's start TM coordinates; stays null if either coordinate is
	 * zero or the conversion throws, which suppresses the pin and the camera move.
	 */
	LatLng							startLatLng;

	/** background 세로, 가로 길이를 지정해서 bitmap decoding */
	private Bitmap loadScaledBitmap(int resId, int reqWidth, int reqHeight)
	{
		Resources res = activity.getResources();
		// Decodes the resource at full size, then stretches it to exactly reqWidth x reqHeight
		// without keeping the aspect ratio and without filtering.
		final Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
	}

	/**
	 * Needs orderInfo set and the views inflated; called from onStart and on each "02" poll so the
	 * text follows the latest snapshot.
	 */
	private void bindOrderInfo()
	{
		StringBuilder strBuf = new StringBuilder();
		if (!TextUtils.isEmpty(orderInfo.getStrStartAreaNm()))
			strBuf.append(orderInfo.getStrStartAreaNm());

		// The detail goes on a second line in braces, e.g. area "A" with detail "B" shows
		// "A\n{B}"; trim drops the newline when only the detail exists.
		if (!TextUtils.isEmpty(orderInfo.getStrStartDetail())) strBuf.append("\n{").append(orderInfo.getStrStartDetail()).append("}");
		startAddressView.setText(strBuf.toString().trim());

		strBuf = new StringBuilder();
		if (!TextUtils.isEmpty(orderInfo.getStrDestAreaNm())) strBuf.append(orderInfo.getStrDestAreaNm());

		if (!TextUtils.isEmpty(orderInfo.getStrDestDetail())) strBuf.append("\n{").append(orderInfo.getStrDestDetail()).append("}");

		String strStopInfo = strBuf.toString().trim();
		// When both destination parts are empty, the placeholder text "미정" is shown instead of a
		// blank view.
		if (TextUtils.isEmpty(strStopInfo)) destAddressView.setText("미정");
		else destAddressView.setText(strStopInfo);

		// Pay and tip are shown with thousands separators through Utility.StrToComma.
		payView.setText(Utility.StrToComma(orderInfo.getlPay()));
		tipView.setText(Utility.StrToComma(orderInfo.getlPayTip()));
	}

	/** 경로 표시 */
	private void drawRoute(ROUTEDATA routeData)
	{
		// 기존 라인 삭제
		if (polylines.size() > 0)
		{
			// Each line has to be removed from the map itself; clearing only the vector would
			// leave stale lines drawn.
			for (Polyline pLine : polylines)
			{
				pLine.remove();
			}
		}
		polylines.clear();

		// 현재 위치 추가
		if (routePoints.size() > 0)
		{
			// 이전 값과 다른 경우만 추가
			ROUTEDATA last = routePoints.get(routePoints.size() - 1);
			// Exact double comparison: a position equal to the last point is skipped, so a driver
			// who has not moved does not add duplicate points to the trail.
			if (last.getLatLng().longitude == routeData.getLatLng().longitude && last.getLatLng().latitude == routeData.getLatLng().latitude) ;
			else
				routePoints.add(routeData);
		}
		else
		{
			routePoints.add(routeData);
		}

		// 경로 그음 (최소 2개 이상)
		if (routePoints.size() > 1)
		{
			// The whole trail, from the first recorded point to the newest, is redrawn as a single
			// polyline on every call.
			PolylineOptions rectOptions = new PolylineOptions();
			rectOptions.color(Color.argb(255, 78, 255, 61));
			for (ROUTEDATA item : routePoints)
				rectOptions.add(item.getLatLng());

			Polyline polyline = map.addPolyline(rectOptions);
			polylines.add(polyline);
		}
	}

	/** Timer 객체 시작 */
	private void startPolling(String strError)
	{
		// Timer 중지
		stopTimers("getOrderCheck");

		// Timer 생성
		// ORDERCHK(오더체크)
		if (pollTimer == null)
		{
			// Because stopTimers has just nulled pollTimer, this branch always runs and replaces
			// any running poll; the daemon timer first fires after 2000 ms and then every 2000 ms.
			pollTimer = new Timer(true);
			pollTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the timer thread; only the status fetch happens here, and the view
					// work is posted to the handler as message 3.
					StaticObj.custOrderStatus();
					handler.sendEmptyMessage(3);
				}
			}, 2000, 2000);
		}
	}

	/**
	 * 안심문자 전송 버튼
	 * 
	 * @param strButton : 텍스트
	 * @param clickable : clickable 설정
	 */
	private void setSmsButton(String strButton, boolean clickable)
	{
		// smsButton is null before onCreateView, so calls made earlier only skip the label change.
		if (smsButton != null)
		{
			smsButton.setText(strButton);
			smsButton.setClickable(clickable);
		}
	}

	/**
	 * 안심문자 전송시 보내졌는지 안보내졌는지에 따른 버튼 세팅
	 * 
	 * @param isSend
	 */
	private void handleSmsResult(boolean isSend)
	{
		StaticObj.showStop("sendSMS 안심문자 전송 결과");

		if (isSend)
		{
			// 보내진 주문내역을 기록한다
			SharedPreferences pref = activity.getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
			String prev_sms_order = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", "");
			// Pipe-joined history: an empty store becomes "A", and a later order B turns "A" into
			// "A|B".
			String cur_sms_order = (TextUtils.isEmpty(prev_sms_order)) ? orderInfo.getStrOrdNo() : (prev_sms_order + "|" + orderInfo.getStrOrdNo());
			pref.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", cur_sms_order).commit();

			// After a success the button is disabled; after a failure it stays clickable so the
			// user can retry.
			setSmsButton("안심문자 전송완료", false);
		}
		else
			setSmsButton("안심문자 전송실패", true);
	}

	/** Timer 객체 중지 */
	private void stopTimers(String strError)
	{
		// Cancel and then null, so that startPolling's null check will create a fresh timer next
		// time.
		if (pollTimer != null)
		{
			pollTimer.cancel();
			pollTimer = null;
		}

		if (retryTimer != null)
		{
			retryTimer.cancel();
			retryTimer = null;
		}
	}

	/** 보내진 안심문자 주문번호 인지 검사 */
	private boolean isSmsAlreadySent()
	{
		// Passes the stored oper day and pipe-joined order list, together with this order's day
		// and number, to StaticObj.isSendedSMS.
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
		String operDay = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_OPER_DAY", "");
		String sendedOrderNo = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", "");
		return StaticObj.isSendedSMS(activity, operDay, sendedOrderNo, orderInfo.getStrOperDay(), orderInfo.getStrOrdNo());
	}

	/**
	 * FrameLayout that wraps rootView and is what onCreateView returns; its touch dispatch simply
	 * defers to FrameLayout.
	 */
	class ContainerLayout extends FrameLayout
	{
		long	timestamp	= 0;

		public ContainerLayout(Context context)
		{
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev)
		{
			return super.dispatchTouchEvent(ev);
		}
	}

	// 맵 관련 경로 및 맵 생성
	private boolean initMap()
	{
		boolean result = true;

		startLatLng = null;

		// 출발지 좌표 셋팅
		if (orderInfo.getlStartTmX() != 0 && orderInfo.getlStartTmY() != 0)
		{
			// The order's TM coordinates are converted first; index 0 becomes latitude and index 1
			// longitude in the LatLng constructor.
			double[] startLL = Utility.TMToLL(orderInfo.getlStartTmX(), orderInfo.getlStartTmY());
			try
			{
				// Any exception here, such as a short result array, leaves startLatLng null rather
				// than failing map setup.
				startLatLng = new LatLng(startLL[0], startLL[1]);
			}
			catch (Exception e)
			{
				startLatLng = null;
			}
		}

		try
		{

			// initMap is called from onMapReady right after map is assigned; the null check covers
			// any other caller.
			if (map != null)
			{
				// 설정 : 현위치 표시 OFF
				map.setMyLocationEnabled(false);

				// 현위치 표시 버튼 OFF
				UiSettings uiSettings = map.getUiSettings();
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setCompassEnabled(false);
				uiSettings.setZoomControlsEnabled(false);
				uiSettings.setTiltGesturesEnabled(false);

				// 마커 클릭시에 아무 이벤트 안생기도록 : Consume
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
					// Returning true consumes marker taps, so the map neither centres on the
					// marker nor opens its info window.
					boolean consume = true;

					@Override
					public boolean onMarkerClick(Marker marker)
					{
						return consume;
					}
				});

				// 정보창 클릭시 반응 없음
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
				{
					@Override
					public void onInfoWindowClick(Marker arg0)
					{

					}
				});

				// Info 윈도우 변경
				map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
				{

					@Override
					public View getInfoWindow(Marker arg0)
					{
						// Returning null from both adapter methods makes the map fall back to its
						// default info window.
						return null;
					}

					@Override
					public View getInfoContents(Marker arg0)
					{
						return null;
					}
				});

				// 맵 로드 콜백 이벤트 : 카메라 이동
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
				{
					@Override
					public void onMapLoaded()
					{
						// The camera moves only once the map has loaded, zoom 15 on the pickup
						// point, and only if a start position was found.
						if (startLatLng != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 15));
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/** 데이터 출력 */
	private TextView statusInfoView = null;

	/** 오더 상태 확인 후 화면 갱신 */
	private void checkOrderStatus()
	{
		// 상태값을 못가져 왔으면 3번마다 강제 종료
		if (StaticObj.ordStatus == null)
		{
			// Counts consecutive polls with no status; on the third miss, about 6 s at the
			// 2-second interval, polling stops and the screen closes.
			retryCounter++;
			if (retryCounter % 3 == 0)
			{
				stopTimers("onDataCheck");
				// MainMapAct가 없으면 강제 시작
				if (StaticObj.mainMapAct == null)
					activity.startActivity(new Intent(activity, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				activity.finish();
			}
		}
		else
		{
			// 성공했으면 카운터 초기화
			retryCounter = 0;
			// 상태값 가져옴
			Vector<ORDERINFO> tmpOrderList = (Vector<ORDERINFO>) StaticObj.mVecOrd.clone();
			// In multi-order mode the matching order is found by oper day and order number; if
			// none matches, orderInfo keeps its previous value.
			if (StaticObj.isOneMoreOrd)
			{
				// 선택된 오더 정보가 없으면 진행 불가
				if (StaticObj.ordAllocListAct == null || StaticObj.ordAllocListAct.ordSelData == null) return;

				// 갖고 있는 오더인포와 ordercheck로 갖고 온 값 비교
				for (ORDERINFO item : tmpOrderList)
				{
					if (item.getStrOperDay().equals(StaticObj.ordAllocListAct.ordSelData.getStrOperDay()) && item.getStrOrdNo().equals(StaticObj.ordAllocListAct.ordSelData.getStrOrdNo()))
					{
						orderInfo = (ORDERINFO) item.clone();
						break;
					}
				}
			}
			else
			{
				// 기사님 매칭 정보 가져 옴
				orderInfo = (ORDERINFO) StaticObj.ordStatus.clone();
			}

			// Dispatch on send status: "00"/"06" show page (0,0), "01" page (0,1), and "02" page
			// (1,2) unless the current page is already 2 or 3. Polling stops only when the page
			// actually changes.
			if (orderInfo.getStrSendSt().equals("00") || orderInfo.getStrSendSt().equals("06"))
			{
				if (StaticObj.ordAllocAct.SENDST_CURRENT != 0)
				{
					StaticObj.ordAllocAct.fragmentReplace(0, 0);
					stopTimers("_SENDST_0");
				}
				return;
			}
			else if (orderInfo.getStrSendSt().equals("01"))
			{
				if (StaticObj.ordAllocAct.SENDST_CURRENT != 1)
				{
					StaticObj.ordAllocAct.fragmentReplace(0, 1);
					stopTimers("_SENDST_01");
				}
				return;
			}
			// 기사님 위치 출력
			else if (orderInfo.getStrSendSt().equals("02"))
			{
				// Pages 2 and 3 both count as the live-tracking state, so only other pages switch
				// away.
				if (StaticObj.ordAllocAct.SENDST_CURRENT != 2 && StaticObj.ordAllocAct.SENDST_CURRENT != 3)
				{
					StaticObj.ordAllocAct.fragmentReplace(1, 2);
					stopTimers("_SENDST_02");
					return;
				}

				bindOrderInfo();
				if (map == null) return;
				// The start pin is created once and reuses startLatLng from initMap. Polls that
				// arrive before onMapReady has set map only refresh the order info.
				if (startMarker == null && startLatLng != null)
				{
					// The pickup pin is scaled to 142x207 px before being turned into a marker
					// icon.
					Bitmap bmPin = loadScaledBitmap(mapPinIcon, 142, 207);
					MarkerOptions marker = new MarkerOptions();
					marker.position(startLatLng);
					marker.icon(BitmapDescriptorFactory.fromBitmap(bmPin));
					startMarker = map.addMarker(marker);
				}

				// 이전에 받았던 아이콘 삭제 후 기사님 위치 표시
				if (orderInfo.getlDrivTMX() != 0 && orderInfo.getlDrivTMY() != 0)
				{
					if (driverMarker != null)
					{
						driverMarker.remove();
						driverMarker = null;
					}

					// 기사님 위치
					double[] driverLL = Utility.TMToLL(orderInfo.getlDrivTMX(), orderInfo.getlDrivTMY());
					LatLng driverLatLng = null;
					try
					{
						driverLatLng = new LatLng(driverLL[0], driverLL[1]);
					}
					catch (Exception e)
					{
					}
					if (driverLatLng != null)
					{
						// 마커 추가
						MarkerOptions driverOption = new MarkerOptions();
						driverOption.position(driverLatLng);
						// nDrivSex 1 gets the man icon and every other value the woman icon, at
						// 64x64 px.
						if (orderInfo.getnDrivSex() == 1)
							driverOption.icon(BitmapDescriptorFactory.fromBitmap(loadScaledBitmap(manIcon, 64, 64)));
						else
							driverOption.icon(BitmapDescriptorFactory.fromBitmap(loadScaledBitmap(womanIcon, 64, 64)));
						driverMarker = map.addMarker(driverOption);

						// Polyline 그리기
						ROUTEDATA rData = new ROUTEDATA();
						rData.setLatLng(driverLatLng);
						// Each new driver position extends the trail drawn by drawRoute.
						drawRoute(rData);
					}
				}
			}
			else // 그 외 상태
			{
				// Any other send status ends tracking: stop polling, start MainMapAct if it is not
				// running, and close this activity.
				stopTimers("");
				// MainMapAct가 없으면 강제 시작
				if (StaticObj.mainMapAct == null)
					activity.startActivity(new Intent(activity, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				activity.finish();
			}
		}
	}

	/** 도착예정시간 표기 */
	private void showRouteEstimate()
	{
		// nextRouteData is set by searchRoute's success callback, which posts message 15 to reach
		// here.
		if (nextRouteData != null)
		{
			if (statusInfoView != null)
			{
				// 도착예정 시간 계산
				long addTime = nextRouteData.getnTime() * 1000;
				long expTime = System.currentTimeMillis() + addTime;

				// 도착시간 일시 저장
				activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).edit()
						.putString(StaticObj.PREF_NAME + "_TMAP_ORD_NO", orderInfo.getStrOrdNo()).commit();
				activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE).edit()
						.putLong(StaticObj.PREF_NAME + "_TMAP_ORD_TIME", expTime).commit();

				// Formatted as an AM/PM marker with a 12-hour clock, hours and minutes.
				String displayTime = Utility.getDateFormat(expTime, "a hh시 mm분");
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append("도착 예정시간은 ");
				StaticObj.appendUnderLine(builder, "약 " + displayTime);
				builder.append(" 입니다.\n");
				StaticObj.appendSize(builder, "실제 도착시간은 상황에 따라 달라 질 수있습니다.", 40);
				statusInfoView.setText(builder);
			}
		}
		else
		{
			// With no route data the screen shows only a generic "arriving soon" text.
			if (statusInfoView != null) statusInfoView.setText("곧 도착 예정입니다.");
		}
	}

	/**
	 * Holds the distance and time of the last item from the most recent successful search; null
	 * until one succeeds.
	 */
	ROUTEDATA	nextRouteData	= null;

	private void searchRoute()
	{
		ROUTEDATA departureRoute = new ROUTEDATA();
		ROUTEDATA destinationRoute = new ROUTEDATA();

		// 기사님 위치
		double[] driverTm = Utility.TMToLL(orderInfo.getlDrivTMX(), orderInfo.getlDrivTMY());
		// 출발지
		double[] startlTm = Utility.TMToLL(orderInfo.getlStartTmX(), orderInfo.getlStartTmY());

		// Despite the setter names, both routes receive the TMToLL outputs: the driver's position
		// as departure and the pickup as destination.
		departureRoute.setdTmx(driverTm[0]);
		departureRoute.setdTmy(driverTm[1]);
		departureRoute.setsName("현위치");

		destinationRoute.setdTmx(startlTm[0]);
		destinationRoute.setdTmy(startlTm[1]);
		destinationRoute.setsName(orderInfo.getStrStartAreaNm());

		Searcher searcher = new Searcher();
		searcher.searchKeyword(departureRoute, destinationRoute, new OnFinishSearchListener()
		{
			@Override
			public void onFail()
			{
				// The handler has no branch for what 0, so a failed search leaves the status text
				// as it was.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(List<Item> itemList)
			{
				// nextRouteData에 셋팅 후
				for (Item item : itemList)
				{
					// Each item overwrites the previous value, so the last item wins; an empty
					// list leaves nextRouteData unchanged before message 15 is posted.
					nextRouteData = new ROUTEDATA();
					int dist = Utility.StringToInt(item.sDistance);
					int time = Utility.StringToInt(item.sDuration);
					nextRouteData.setnDist(dist);
					nextRouteData.setnTime(time);
				}

				handler.sendEmptyMessage(15);
			}
		});
	}

	/** 페이지 생성 */
	public static OrdStatusComplete newInstance()
	{
		OrdStatusComplete fragment = new OrdStatusComplete();
		// Retaining the instance keeps fields such as routePoints and the markers across
		// configuration changes instead of rebuilding them.
		fragment.setRetainInstance(true);
		return fragment;
	}

	public OrdStatusComplete()
	{
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	/** 최초 onAttach */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// activity is assigned only when the context is an Activity; other contexts leave it null.
		if (context instanceof Activity) activity = (Activity) context;
	}

	/** 클릭 이벤트 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.TXT_PHONE_SMS)
		{
			sendSms();
		}
		else if (v.getId() == R.id.TXT_PHONE_CALL) //고객센터 전화걸기
		{
			// The call-center number comes from the logged-in user's info.
			StaticObj.Calling(StaticObj.loginInfo.getsJisaTel());
		}
		else if (v.getId() == R.id.TXT_PHONE_CALL_DRIV) // 기사님 전화걸기
		{
			// An empty driver phone number shows a toast instead of dialing.
			if (TextUtils.isEmpty(orderInfo.getStrDrivHp())) StaticObj.showToast("연결할 전화번호가 없습니다.");
			else
				StaticObj.Calling(orderInfo.getStrDrivHp());
		}
	}

	/** 데이터 페이지 생성 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new Handler()
		{
			@SuppressWarnings("static-access")
			public void handleMessage(android.os.Message msg)
			{
				// Codes: 1 shows an alert, 2 a toast with a String in obj, 3 polls status, 4 sends
				// the SMS, 15 shows the estimate, and 16/17 record the SMS result.
				if (msg.what == 1) StaticObj.alertNotice(msg);
				else if (msg.what == 2) StaticObj.showToast((String) msg.obj);
				else if (msg.what == 3) checkOrderStatus();
				else if (msg.what == 4) sendSms();
				else if (msg.what == 15) showRouteEstimate();
				else if (msg.what == 16) handleSmsResult(true);
				else if (msg.what == 17) handleSmsResult(false);
			}
		};
	}

	/** Fragment가 화면과 연결되고 뷰를 생성 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			rootView = inflater.inflate(R.layout.frame_ord_complete2, container, false);
		}
		catch (Exception e)
		{
		}

		driverImage = (ImageView) rootView.findViewById(R.id.IMG_HUMAN); //기사님 성별 이미지
		statusInfoView = (TextView) rootView.findViewById(R.id.TXT_ORD_STATUS_INFO); // 상태 정보
		driverNameView = (TextView) rootView.findViewById(R.id.TXT_DRIV_NAME); //드라이버 이름
		insuranceView = (TextView) rootView.findViewById(R.id.TXT_DRIV_BO); // 보험 정보
		startAddressView = (TextView) rootView.findViewById(R.id.TXT_ORD_START);
		destAddressView = (TextView) rootView.findViewById(R.id.TXT_ORD_DEST);
		payView = (TextView) rootView.findViewById(R.id.TXT_ORD_PAY);
		tipView = (TextView) rootView.findViewById(R.id.TXT_ORD_TIP);

		smsButton = (TextView) rootView.findViewById(R.id.TXT_PHONE_SMS);
		smsButton.setOnClickListener(this);
		callButton = (TextView) rootView.findViewById(R.id.TXT_PHONE_CALL);
		callButton.setOnClickListener(this);

		// 패키지에 따라 전화걸기 버튼 문구 변경
		if(getActivity().getPackageName().endsWith("cust_28294")){
			callButton.setText("상담원 전화걸기");
		}else{
			callButton.setText("대리업체 전화걸기");
		}

		((TextView) rootView.findViewById(R.id.TXT_PHONE_CALL_DRIV)).setOnClickListener(this);

		// 맵 프래그먼트
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
		mapFragment.getMapAsync(this);

		iconGenerator = new IconGenerator(activity);

		// The returned view is the wrapper, with the inflated layout as its only child.
		this.container = new ContainerLayout(activity);
		this.container.addView(rootView);

		return this.container;
	}

	/** 데이터 페이지 receiver 해제 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering a receiver that was never registered throws; that exception is swallowed
		// here.
		stopTimers("onDestroy");

		try
		{
			if (StaticObj.SmsSendBroadcastReceiver != null) activity.unregisterReceiver(StaticObj.SmsSendBroadcastReceiver);
		}
		catch (Exception e)
		{
		}
	}

	/** 맵 초기화(맵 화면 펼침) */
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		// map is assigned before initMap, which configures it and computes startLatLng.
		map = googleMap;
		initMap();
	}

	/** 화면이 보여질 때 */
	@Override
	public void onStart()
	{
		// Startup order: bind the order, show or search for the estimate, start polling, then send
		// the automatic SMS if needed.
		super.onStart();

		// 폴링은 여기서 부터 시작한다
		// 오더상태 값을 못 얻어 온 경우
		if (StaticObj.ordStatus == null)
		{
			if (StaticObj.mainMapAct == null)
				activity.startActivity(new Intent(activity, MainMapAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// Without an order status there is nothing to show, so the screen closes and
			// MainMapAct is started if it is not running.
			activity.finish();
		}
		// 오더 상태값이 있으면
		else
		{
			// A clone is taken so later changes to the shared status object do not alter this
			// snapshot.
			orderInfo = (ORDERINFO) StaticObj.ordStatus.clone();
			// 화면 컨트롤 초기화
			bindOrderInfo();
			if (driverImage != null)
			{
				// The header image is set only for nDrivSex 1 or 2; other values keep the layout's
				// default image.
				if (orderInfo.getnDrivSex() == 1) driverImage.setImageResource(manIcon);
				else if (orderInfo.getnDrivSex() == 2) driverImage.setImageResource(womanIcon);
			}

			if (driverNameView != null)
			{
				StringBuilder strBuf = new StringBuilder();
				SpannableStringBuilder builder = new SpannableStringBuilder();
				if (!TextUtils.isEmpty(orderInfo.getStrDrivNm()))
				{
					// With a driver name the bold part reads "<name> 기사님이"; without one it is just
					// "기사님이".
					strBuf.append(orderInfo.getStrDrivNm()).append(" 기사님이");
					StaticObj.appendBold(builder, strBuf.toString());
				}
				else StaticObj.appendBold(builder, "기사님이");
				builder.append(" 배차되어 이동중입니다.");
				driverNameView.setText(builder);
			}

			if (insuranceView != null)
			{
				StringBuilder strBuf = new StringBuilder();
				strBuf.append("보험정보 : ");
				// Each insurance part is added only if present, so with neither part the text is
				// just the "보험정보 : " label.
				if (!TextUtils.isEmpty(orderInfo.getStrBoName()))
					strBuf.append(orderInfo.getStrBoName()).append(" ");
				if(!TextUtils.isEmpty(orderInfo.getStrBoInsurance()))
					strBuf.append(orderInfo.getStrBoInsurance());
				insuranceView.setText(strBuf.toString());
			}


			SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
			tmapOrderNo = pref.getString(StaticObj.PREF_NAME + "_TMAP_ORD_NO", "");
			tmapOrderTime = pref.getLong(StaticObj.PREF_NAME + "_TMAP_ORD_TIME", 0);
			sentOrderNos = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", "");
			// Automatic SMS defaults to on (1) when no setting has been stored.
			autoSmsFlag = pref.getInt(StaticObj.PREF_NAME + "_AUTO_SMS", 1);
			tel1 = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", "");
			tel2 = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL2", "");

			// 이전에 조회 오더번호와 동일할 경우
			// tmapOrderTime : 예정 시간, tmapOrderNo : 오더번호
			if (!TextUtils.isEmpty(tmapOrderNo) && tmapOrderNo.equals(orderInfo.getStrOrdNo()))
			{
				String displayTime = Utility.getDateFormat(tmapOrderTime, "a hh시 mm분");
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append("도착 예정시간은 ");
				StaticObj.appendUnderLine(builder, "약 " + displayTime);
				builder.append(" 입니다.\n");
				StaticObj.appendSize(builder, "실제 도착시간은 상황에 따라 달라 질 수있습니다.", 40);
				statusInfoView.setText(builder);
			}
			else
			{
				// 좌표에 대한 숫자값이 없으면 검색하지 않는다
				if (orderInfo.getlStartTmX() == 0 || orderInfo.getlStartTmY() == 0 || orderInfo.getlDrivTMX() == 0 || orderInfo.getlDrivTMY() == 0)
					statusInfoView.setText("기사님이 곧 도착 예정입니다.");
				else
					searchRoute();
			}

			startPolling("ordComplete");

			// 아직 보내지 않은 오더이고 자동 전송 설정과 번호가 있으면 안심문자 전송
				if(!isSmsAlreadySent() && autoSmsFlag == 1 && (!TextUtils.isEmpty(tel1) || !TextUtils.isEmpty(tel2))){
					sendSms();
				}
		}
	}

	/** sms 전송 */
	private void sendSms()
	{
		// 실패하더라도 폴링은 시작
		stopTimers("");
		// With no number configured, polling still restarts before returning, because stopTimers
		// has just halted it.
		if (TextUtils.isEmpty(tel1) && TextUtils.isEmpty(tel2))
		{
			startPolling("sendSMS none Tel");
			StaticObj.showToast("내정보에서 안심문자 번호를 설정해 주세요");
			return;
		}

		// 보낸 오더 정보를 저장
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
		// The order is recorded as sent before the composer opens, whether or not the user finally
		// sends the message.
		pref.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_OPER_DAY", orderInfo.getStrOperDay()).commit();
		String prev_sms_order = pref.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", "");
		String cur_sms_order = (TextUtils.isEmpty(prev_sms_order)) ? orderInfo.getStrOrdNo() : (prev_sms_order + "|" + orderInfo.getStrOrdNo());
		pref.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", cur_sms_order).commit();

		String strTime = Utility.getDateFormat(orderInfo.getStrDate(), "HH:mm");
		String sendSms = String.format(StaticObj.SMS_FORMAT, orderInfo.getStrStart(), orderInfo.getStrDest(), strTime);

		// Both numbers are joined with a comma, e.g. tel1 "A" and tel2 "B" give "smsto:A,B"; an
		// empty tel2 gives "smsto:A,".
		Uri smsTo = Uri.parse("smsto:" + String.format("%s,%s", tel1, tel2));
		Intent sendSmsIntent = new Intent(Intent.ACTION_SENDTO);
		sendSmsIntent.setData(smsTo);
		sendSmsIntent.putExtra("sms_body", sendSms);
		// Without an app that can handle SMSTO nothing is launched, but polling still restarts
		// below.
		if (sendSmsIntent.resolveActivity(activity.getPackageManager()) != null)
		{
			startActivity(sendSmsIntent);
		}

		// SMS 전송결과를 확인하지 않고 여기서 시작
		startPolling("sendSMS");
	}

	/** 서비스 페이지를 완전히 종료할 때 */
	@Override
	public void onStop()
	{
		super.onStop();
		// Polling runs only while the fragment is started, since onStart restarts it.
		stopTimers("Stop");
	}

	// 화면에 표시되는 오더 정보들
	TextView	startAddressView	= null;											// 출발지
	TextView	destAddressView		= null;											// 도착지
	TextView	payView				= null;											// 요금
	TextView	tipView				= null;											// 팁
	/**
	 * Stays null until onCreateView runs; setSmsButton checks for this.
	 */
	TextView	smsButton			= null;											// 안심문자 전송 버튼
	TextView	callButton			= null;
	TextView	driverNameView		= null;											// 기사님 이름 기사님이 배차 되어 이동 중입니다.
	TextView	insuranceView		= null;											// 보험정보 : 보험사 name 보험명
	ImageView	driverImage			= null;											// 기사님 남녀 이미지
	/**
	 * The wrapper returned from onCreateView.
	 */
	ContainerLayout container;
	/**
	 * The current order snapshot, replaced by a clone in onStart and on each poll that returns a
	 * status.
	 */
	ORDERINFO	orderInfo;

}
