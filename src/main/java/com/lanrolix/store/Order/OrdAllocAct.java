/*
 * Shows a store order that has a driver assigned, on a Google map with the order's text details.
 * In onCreate a clone of the shared order is bound to the views. The arrival estimate comes from
 * shared preferences when it was saved for the same order number; otherwise a route search from
 * the driver to the pickup point computes it. While the activity is resumed, a background timer
 * fetches the order status every two seconds and posts message 3 to the main-thread handler. The
 * handler then moves the pickup pin and driver marker and extends the driver's trail polyline.
 * Markers wait for onMapReady and setupMap, and polling stops in onPause and onDestroy.
 */
package com.lanrolix.store.Order;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanrolix.Daum.Search.Item;
import com.lanrolix.Daum.Search.OnFinishSearchListener;
import com.lanrolix.Daum.Search.Searcher;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.DisAniListener;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Order.ROUTEDATA;
import com.lanrolix.cust.TouchableWrapper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The two touch callbacks are no-ops, so touches on the wrapped map do nothing beyond the map's
 * own handling.
 */
public class OrdAllocAct extends FragmentActivity implements View.OnClickListener,OnMapReadyCallback,TouchableWrapper.TouchActionDown,TouchableWrapper.TouchActionUp
{
	private GoogleMap map;
	SupportMapFragment mapFragment;
	TextView titleText;
	Handler handler;
	TextView startAddressText;
	TextView destText;
	TextView payText;
	TextView statusInfoText;
	TextView driverNameText;
	TextView driverInsuranceText;
	TextView etcText;
	TextView mileageText;
	ImageView driverImage;
	long orderTimeMillis;
	String orderNoPref;
	Timer pollTimer;
	/**
	 * Replaced on every poll from the timer thread and read on the main thread; null means the
	 * last status lookup returned nothing.
	 */
	ORDERINFO orderInfo = null;
	/**
	 * Counts consecutive polls that returned no order; a successful poll resets it to zero.
	 */
	int retryCount = 0;
	String tmapRouteUrl = "https://apis.skplanetx.com/tmap/routes/pedestrian";
	String emptyText = "";
	Vector<ROUTEDATA> routeHistory = new Vector<ROUTEDATA>();
	/**
	 * Holds the route search result; its time is in seconds and showArrivalTime turns it into an
	 * absolute clock time.
	 */
	ROUTEDATA nearestRoute = null;
	Marker startMarker = null;
	Marker driverMarker = null;
	private final int mapPinRes = R.mipmap.map_pin;
	private final int manIconRes = R.mipmap.man_icon;
	private final int womanIconRes = R.mipmap.woman_icon;
	/**
	 * Driver positions collected across polls, in order; the drawn trail runs through all of them.
	 */
	Vector<ROUTEDATA> routePoints = new Vector<ROUTEDATA>();
	/**
	 * Polylines currently on the map; drawRoute removes and clears them before drawing the new
	 * one.
	 */
	Vector<Polyline> routePolylines = new Vector<Polyline>();
	/**
	 * Set by setupMap from the order's pickup coordinates; stays null while those are zero or not
	 * yet read, and then no pin is placed.
	 */
	LatLng startLatLng;
	AsyncTask<Void, Void, ?> mileageTask;
	/**
	 * Decodes the resource and stretches it to exactly width by height, ignoring aspect ratio,
	 * with filtering off.
	 */
	private Bitmap loadScaledBitmap(int resId, int width, int height)
	{
		Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
		return Bitmap.createScaledBitmap(src, width, height, false);
	}

	/**
	 * Requires a non-null orderInfo and runs once from onCreate. It either shows a saved arrival
	 * time or starts a route search, and it returns early when coordinates are missing.
	 */
	private void bindOrderInfo()
	{
		StringBuilder addressBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(orderInfo.getStrStartAreaNm()))
		{
			addressBuilder.append(orderInfo.getStrStartAreaNm());
		}
		if (!TextUtils.isEmpty(orderInfo.getStrStartDetail()))
		{
			// The detail goes on its own line in braces; the trim below removes the leading
			// newline when there is no area name, so an empty name plus detail "2F" shows "{2F}".
			addressBuilder.append("\n{").append(orderInfo.getStrStartDetail()).append("}");
		}
		
		startAddressText.setText(addressBuilder.toString().trim());
		destText.setText(orderInfo.getStrDest());
		payText.setText(Utility.StrToComma(orderInfo.getlPay()) + "원");
		
		if (driverImage != null)
		{
			// Sex code 1 picks the man icon and 2 the woman icon; any other value keeps the
			// layout's image.
			if (orderInfo.getnDrivSex() == 1)
			{
				driverImage.setImageResource(R.mipmap.man_icon);
			}
			else if (orderInfo.getnDrivSex() == 2)
			{
				driverImage.setImageResource(R.mipmap.woman_icon);
			}
		}
		if (driverNameText != null)
		{
			StringBuilder driverNameBuilder = new StringBuilder();
			SpannableStringBuilder spannedText = new SpannableStringBuilder();
			if (!TextUtils.isEmpty(orderInfo.getStrDrivNm()))
			{
				driverNameBuilder.append(orderInfo.getStrDrivNm()).append(" 기사님이");
				StaticObj.appendBold(spannedText, driverNameBuilder.toString());
			}else {
				StaticObj.appendBold(spannedText, "기사님이");
			}
			spannedText.append(" 배차되어 이동중입니다.");
			driverNameText.setText(spannedText);
		}
		
		if(driverInsuranceText != null)
		{
			StringBuilder insuranceBuilder = new StringBuilder();
			insuranceBuilder.append("보험정보 : ");
			
			if(!TextUtils.isEmpty(orderInfo.getStrBoName()))
			{
				insuranceBuilder.append(orderInfo.getStrBoName()).append(" ");
			}
			
			if(!TextUtils.isEmpty(orderInfo.getStrBoInsurance()))
			{
				insuranceBuilder.append(orderInfo.getStrBoInsurance());
			}
			
			driverInsuranceText.setText(insuranceBuilder.toString());
		}
		
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
		
		orderNoPref = sharedPreferences.getString(StaticObj.PREF_NAME + "_TMAP_ORD_NO", "");
		orderTimeMillis = sharedPreferences.getLong(StaticObj.PREF_NAME + "_TMAP_ORD_TIME", 0);
	
		// A saved estimate is reused only for the same order number, so reopening this screen
		// keeps the time first computed. The stored time is absolute epoch milliseconds written by
		// showArrivalTime.
		if(!TextUtils.isEmpty(orderNoPref) && orderNoPref.equals(orderInfo.getStrOrdNo()))
		{
			String arrivalTimeText = Utility.getDateFormat(orderTimeMillis, "a hh시 mm분");
			
			SpannableStringBuilder arrivalMessage = new SpannableStringBuilder();
			
			arrivalMessage.append("도착 예정시간은 ");
			
			StaticObj.appendUnderLine(arrivalMessage, "약 " + arrivalTimeText);
			
			arrivalMessage.append(" 입니다.\n");
			
			StaticObj.appendSize(arrivalMessage, "실제 도착시간은 상황에 따라 달라 질 수있습니다.", 40);
			
			statusInfoText.setText(arrivalMessage);
		}else {
			
			// A zero TM coordinate counts as missing; the route search needs both pickup and
			// driver positions.
			if (orderInfo.getlStartTmX() == 0 || orderInfo.getlStartTmY() == 0)
			{
				statusInfoText.setText("기사님이 곧 도착 예정입니다.");
				return;
			}
			
			if (orderInfo.getlDrivTMX() == 0 || orderInfo.getlDrivTMY() == 0)
			{
				statusInfoText.setText("기사님이 곧 도착 예정입니다.");
				return;
			}
			
			searchRoute();
		}
	}

	/**
	 * Rebuilds the trail as one polyline through every stored point. A new point is appended only
	 * when both its latitude and its longitude differ from the last point's. For example, last
	 * (37.5, 127.0) and next (37.5, 127.1) share a latitude, so nothing is added. Nothing is drawn
	 * until two points exist.
	 */
	private void drawRoute(ROUTEDATA nextPoint)
	{
		if (routePolylines.size() > 0)
		{
			for (Polyline line : routePolylines)
			{
				line.remove();
			}
		}
		
		routePolylines.clear();

		if (routePoints.size() > 0)
		{
			ROUTEDATA lastPoint = routePoints.get(routePoints.size() - 1);

			if (lastPoint.getLatLng().longitude != nextPoint.getLatLng().longitude
					&& lastPoint.getLatLng().latitude != nextPoint.getLatLng().latitude)
			{
				routePoints.add(nextPoint);
			}
		}
		else
		{
			routePoints.add(nextPoint);
		}

		if (routePoints.size() > 1)
		{
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(Color.argb(255, 78, 255, 61));

			for (ROUTEDATA routeData : routePoints)
			{
				polylineOptions.add(routeData.getLatLng());
			}

			routePolylines.add(map.addPolyline(polylineOptions));
		}
	}

	/**
	 * Nulls the timer after cancelling so a later startPolling can create a new one.
	 */
	private void cancelPolling(String message)
	{
		if (pollTimer != null)
		{
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/**
	 * Runs on the main thread via message 15. With no search result it shows a generic "arriving
	 * soon" text. Otherwise it adds the route time to the current time, e.g. 300 seconds gives now
	 * plus 300000 ms. It saves that time with the order number for bindOrderInfo to reuse, then
	 * formats it as an hour and minute message.
	 */
	private void showArrivalTime()
	{
		if (nearestRoute == null)
		{
			if (statusInfoText != null)
			{
				statusInfoText.setText("곧 도착 예정입니다.");
			}
			return;
		}
		
		if(statusInfoText != null)
		{
			long millis = System.currentTimeMillis() + (nearestRoute.getnTime() * 1000);
			
			ORDERINFO currentInfo = orderInfo;
			if (currentInfo != null)
			{
				// The order number and time are written in two separate commits, each a
				// synchronous write on the main thread.
				getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString(StaticObj.PREF_NAME + "_TMAP_ORD_NO", currentInfo.getStrOrdNo()).commit();
				
				getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE)
				.edit()
				.putLong(StaticObj.PREF_NAME + "_TMAP_ORD_TIME", millis).commit();
			}
			
			String arrivalTimeText = Utility.getDateFormat(millis, "a hh시 mm분");
			
			SpannableStringBuilder arrivalMessage = new SpannableStringBuilder();
			
			arrivalMessage.append("도착 예정시간은 ");
			
			StaticObj.appendUnderLine(arrivalMessage, "약 " + arrivalTimeText);
			
			arrivalMessage.append(" 입니다.\n");
			
			StaticObj.appendSize(arrivalMessage, "실제 도착시간은 상황에 따라 달라 질 수있습니다.", 40);
			
			statusInfoText.setText(arrivalMessage);
		}
	}

	/**
	 * Routes from the driver's current position to the order's pickup point. Both points are
	 * converted from TM coordinates to latitude/longitude first. The result comes back in a
	 * listener and reaches the UI only through handler messages.
	 */
	private void searchRoute()
	{
		ROUTEDATA startPoint = new ROUTEDATA();
		ROUTEDATA destPoint = new ROUTEDATA();
		
		long startTMX = orderInfo.getlDrivTMX();
		long startTMY = orderInfo.getlDrivTMY();
		
		long destTMX = orderInfo.getlStartTmX();
		long destTMY = orderInfo.getlStartTmY();
		
		double[] startArr = Utility.TMToLL(startTMX, startTMY);
		double[] destArr = Utility.TMToLL(destTMX, destTMY);
		
		startPoint.setdTmx(startArr[0]);
		startPoint.setdTmy(startArr[1]);
		startPoint.setsName("현위치");
		
		destPoint.setdTmx(destArr[0]);
		destPoint.setdTmy(destArr[1]);
		destPoint.setsName(orderInfo.getStrStartAreaNm());
		
		Searcher searcher = new Searcher();
		
		searcher.searchKeyword(startPoint, destPoint, new OnFinishSearchListener()
		{
			@Override
			public void onSuccess(List<Item> itemList)
			{
				// Each item overwrites nearestRoute, so the last item's distance and duration win.
				// An empty list leaves the previous value and still posts message 15.
				for (Item item : itemList)
				{
					nearestRoute = new ROUTEDATA();
					int dist = Utility.StringToInt(item.sDistance);
					int time = Utility.StringToInt(item.sDuration);
					
					nearestRoute.setnDist(dist);
					nearestRoute.setnTime(time);
				}
				handler.sendEmptyMessage(15);
			}
			
			@Override
			public void onFail()
			{
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * The null check keeps a single timer. It is a daemon timer that first fires after two seconds
	 * and then every two seconds. The status request runs on the timer thread, and message 3 hands
	 * the result to the main thread.
	 */
	private void startPolling()
	{
		if (pollTimer == null)
		{
			pollTimer = new Timer(true);
			pollTimer.schedule(new TimerTask()
			{
				public void run()
				{
					orderInfo = StaticObj.storeOrderStatus(StaticObj.ordInfoMod.getStrOrdNo());
					
					handler.sendEmptyMessage(3);
				}
			}, 2000L, 2000L);
		}
	}

	/**
	 * Runs on the main thread after each poll. Every third consecutive null result stops polling
	 * and finishes the activity: nulls on polls 1 and 2 only count, and the third closes. A
	 * non-null result resets the count.
	 */
	private void checkOrderStatus()
	{
		if (orderInfo == null)
		{
			retryCount++;

			if (retryCount % 3 == 0)
			{
				cancelPolling("onDataCheck");
				closeActivity();
			}
			return;
		}
		
		retryCount = 0;
		// Works on a clone so the timer thread replacing orderInfo cannot change values partway
		// through this pass.
		ORDERINFO copiedInfo = (ORDERINFO) orderInfo.clone();

		// Markers wait for the map, and the start pin for a start point.
		if(map == null)
		{
			return;
		}
		if(startMarker == null && startLatLng != null)
		{
			Bitmap startPinBitmap = loadScaledBitmap(mapPinRes, 142, 207);
			
			MarkerOptions startMarkerOptions = new MarkerOptions();
			startMarkerOptions.position(startLatLng);
			startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(startPinBitmap));
			startMarker = map.addMarker(startMarkerOptions);
		}
		
		// Without a driver position, the previous driver marker and trail stay as they are.
		if(copiedInfo.getlDrivTMX() == 0 || copiedInfo.getlDrivTMY() == 0)
		{
			return;
		}
		
		// The driver marker is removed and re-added at the new position on every poll rather than
		// moved.
		if(driverMarker != null)
		{
			driverMarker.remove();
			driverMarker = null;
		}
		
		double[] driverLatLngArr = Utility.TMToLL(copiedInfo.getlDrivTMX(), copiedInfo.getlDrivTMY());
		
		LatLng driverLatLng = null;
		
		try
		{
			driverLatLng = new LatLng(driverLatLngArr[0], driverLatLngArr[1]);
		}
		catch (Exception e)
		{
		}
		
		if(driverLatLng != null)
		{
			MarkerOptions destMarkerOptions = new MarkerOptions();
			destMarkerOptions.position(driverLatLng);
			
			// Any sex code other than 1, including unknown values, gets the woman icon here,
			// unlike bindOrderInfo.
			if(copiedInfo.getnDrivSex() == 1)
			{
				Bitmap driverIconBitmap = loadScaledBitmap(manIconRes, 64, 64);
				destMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(driverIconBitmap));
			}else {
				Bitmap driverIconBitmap = loadScaledBitmap(womanIconRes, 64, 64);
				destMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(driverIconBitmap));
			}
			
			driverMarker = map.addMarker(destMarkerOptions);
			ROUTEDATA nextRoute = new ROUTEDATA();
			nextRoute.setLatLng(driverLatLng);
			drawRoute(nextRoute);
		}
		
	}
	
	/**
	 * Triggered by message 4 once the mileage fetch ends. It shows the value and plays the
	 * disappear animation, whose listener receives the view. The animation is kept in a static
	 * field.
	 */
	private void showMileage()
	{
		if(mileageText != null)
		{
			mileageText.setVisibility(View.VISIBLE);
			
			StaticObj.aniMileage = AnimationUtils.loadAnimation(this, R.anim.disappear);
			StaticObj.aniMileage.setAnimationListener(new DisAniListener(mileageText));
			
			mileageText.setText("마일:" + Utility.StrToComma(StaticObj.lMyMileage) + "점");
			mileageText.startAnimation(StaticObj.aniMileage);
		}
	}
	
	/**
	 * Cancels any pending fetch so only one runs. A progress indicator is shown before the fetch
	 * and stopped after it. Message 4 then displays the fetched mileage.
	 */
	private void startMileageTask()
	{
		if(mileageTask != null)
		{
			mileageTask.cancel(true);
		}
		
		mileageTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				StaticObj.showPro("");
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				StaticObj.getMileage();
				return null;
			}
			
			protected void onPostExecute(Void result)
			{
				StaticObj.showStop("");
				mileageTask = null;
				handler.sendEmptyMessage(4);
			}
		};
		
		mileageTask.execute(null, null, null);
	}
	
	private void closeActivity()
	{
		finish();
	}

	/**
	 * Derives startLatLng from the pickup coordinates and, if the map exists, disables location
	 * and control widgets. Returns false only when map configuration throws.
	 */
	private boolean setupMap()
	{
		if (orderInfo != null && orderInfo.getlStartTmX() != 0 && orderInfo.getlStartTmY() != 0)
		{
			double[] latLngArr = Utility.TMToLL(orderInfo.getlStartTmX(), orderInfo.getlStartTmY());
			
			try
			{
				startLatLng = new LatLng(latLngArr[0], latLngArr[1]);
			}
			catch (Exception e)
			{
				startLatLng = null;
			}
		}
		try
		{
			if (map != null)
			{
				map.setMyLocationEnabled(false);
				final UiSettings settings = map.getUiSettings();
				settings.setMyLocationButtonEnabled(false);
				settings.setCompassEnabled(false);
				settings.setZoomControlsEnabled(false);
				settings.setTiltGesturesEnabled(true);
				// Returning true marks every marker click as consumed, so the map's default marker
				// behaviour does not run.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
				{
					boolean clickable = true;

					@Override
					public boolean onMarkerClick(Marker arg0)
					{
						return clickable;
					}
				});
				map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
				{
					@Override
					public void onMapClick(LatLng arg0)
					{
					}
				});

				// The camera moves to the pickup point at zoom 15 only after the map has loaded;
				// nothing moves when startLatLng is null.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
				{
					@Override
					public void onMapLoaded()
					{
						if(startLatLng != null)
						{
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 15));	
						}
					}
				});
			}
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// The driver call uses the latest polled order; the company call uses the logged-in
		// branch's phone number.
		if(v.getId() == R.id.LINE_BACK)
		{
			closeActivity();
		}else if(v.getId() == R.id.TXT_DRIV_CALL)
		{
			if(orderInfo != null)
			{
				StaticObj.Calling(orderInfo.getStrDrivHp());
			}
		}else if(v.getId() == R.id.TXT_CMP_CALL)
		{
			StaticObj.Calling(StaticObj.loginInfo.getsJisaTel());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ord_alloc_store);

		// Registers this activity as the shared context, which StaticObj helpers such as the
		// notices and progress indicator presumably use.
		StaticObj.g_Context = this;
		mileageText = (TextView)findViewById(R.id.TXT_MILEAGE_TOP);
		LinearLayout backLine = (LinearLayout)findViewById(R.id.LINE_BACK);
		backLine.setOnClickListener(this);
		TextView driverCallBtn = (TextView)findViewById(R.id.TXT_DRIV_CALL);
		driverCallBtn.setOnClickListener(this);
		
		TextView companyCallBtn = (TextView)findViewById(R.id.TXT_CMP_CALL);
		companyCallBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.TXT_TITLE);

		StaticObj.txtTitleBg(titleText);

		startAddressText = (TextView) findViewById(R.id.TXT_ORD_START);
		destText = (TextView) findViewById(R.id.TXT_ORD_DEST);
		payText = (TextView) findViewById(R.id.TXT_ORD_PAY);
		statusInfoText = (TextView) findViewById(R.id.TXT_ORD_STATUS_INFO);
		driverNameText = (TextView) findViewById(R.id.TXT_DRIV_NAME);
		driverImage = (ImageView) findViewById(R.id.IMG_HUMAN);
		driverInsuranceText = (TextView) findViewById(R.id.TXT_DRIV_BO);
		etcText = (TextView) findViewById(R.id.TXT_ORD_ETC);
		
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);		
		mapFragment.getMapAsync(this);
		
		// Dispatches by message code: 1 and 2 show notices, 3 processes a poll result, 4 shows
		// mileage and 15 shows the arrival time. Other codes are ignored.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					StaticObj.exitNotice(msg);
				}
				else if (msg.what == 2)
				{
					StaticObj.alertNotice(msg);
				}
				else if (msg.what == 3)
				{
					checkOrderStatus();
				}
				else if(msg.what == 4)
				{
					showMileage();
				}else if(msg.what == 15)
				{
					showArrivalTime();
				}
			}
		};

		titleText.setText(StaticObj.loginInfo.getsJisaNm() == null ? "" : StaticObj.loginInfo.getsJisaNm().trim());

		// Works on a clone of the shared order; bindOrderInfo runs before the map is ready, so
		// markers appear only on later polls.
		orderInfo = (ORDERINFO) StaticObj.ordInfoMod.clone();

		if (orderInfo != null)
		{
			bindOrderInfo();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cancelPolling("");
	}

	@Override
	public void onMapReady(GoogleMap mapReady)
	{
		// Once the map is stored, the next poll can place markers; before this checkOrderStatus
		// returns early.
		map = mapReady;
		setupMap();
	}

	@Override
	protected void onPause()
	{
		// Polling stops while the activity is not in the foreground and restarts in onResume.
		super.onPause();
		cancelPolling("");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume restarts status polling and fetches the mileage again.
		startPolling();
		startMileageTask();
	}

	@Override
	public void onTouchDown(MotionEvent ev)
	{
		
	}

	@Override
	public void onTouchUp(MotionEvent ev)
	{
		
	}
}
