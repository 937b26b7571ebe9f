/*
 * Builds a new order, or edits an existing one, on one screen: customer phone, destination from an
 * address search, memo, start position from device location, and a fare paid in cash or partly
 * with mileage. Typing in the destination field starts a search after a 500 ms pause.
 * PoiSearchTask then fills mVecPoi and rebuilds the dropdown, and picking an entry runs
 * setDestination, which starts a route-distance lookup. Worker threads, timers and tasks reach the
 * UI by sending numeric codes to the Handler built in onCreate, which calls the matching method on
 * the main thread. Saving goes from code 7 to saveOrder, then to saveTask, then to code 4 and
 * showSaveResult. Most methods read or write the shared state held in orderInfo, payAmount,
 * useMileage, mVecPoi and selectedPoi.
 */
package com.lanrolix.store.Order;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.Daum.Search.Item;
import com.lanrolix.Daum.Search.OnFinishSearchListener;
import com.lanrolix.Daum.Search.Searcher;
import com.lanrolix.MEMOINFO;
import com.lanrolix.MESSAGEINFO;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.DisAniListener;
import com.lanrolix.Util.GeoTransPoint;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Order.ROUTEDATA;
import com.lanrolix.store.Setting.AddressListAdapter;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The Activity is its own OnClickListener, so a single onClick sorts all registered buttons and
 * text views by view id.
 */
public class OrdAddAct extends Activity implements OnClickListener {

	TextView mileageTopView;
	EditText mileagePayView;
	TextView mileageInfoView;
	/**
	 * A single slot shared by the location search and the mileage load. Starting either one
	 * cancels whatever is stored here, and closeActivity cancels it as well.
	 */
	AsyncTask<Void, Void, ?> asyncTask;
	/**
	 * Non-null only while an order save is running; its onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Boolean> saveTask;

	EditText phoneEdit, destEdit;
	EditText memoEdit;
	TextView destAreaView;
	TextView startAreaView;
	Button initButton, addButton;
	Button cashPlusButton, cashMinusButton;
	Button cashRadio, mileageRadio;
	LinearLayout downLine;
	TextView modDateView;
	TextView payTitleView;
	TextView distanceView;
	EditText payEdit;

	DroppyMenuPopup destMenu, memoMenu;
	DroppyMenuPopup.Builder destMenuBuilder, memoMenuBuilder;

	Dialog messageDialog, orderSaveDialog;
	AddressListAdapter addressAdapter;

	/**
	 * Created in onCreate on the main thread. The codes it handles are 1 and 2 (StaticObj
	 * notices), 12 (alert that closes the screen), 3 (fare), 4 (save result), 5 and 6 (fare step
	 * up and down), 7 (save), 10 (destination menu), 11 (mileage banner) and 16 (distance).
	 */
	public Handler handler;

	// 주소검색 목록
	public Vector<POIDATA> mVecPoi = new Vector<POIDATA>();
	/**
	 * The destination that will be saved. It stays null until a list entry is picked, or until
	 * saveOrder falls back to the first search result. showAddressMenu sets it back to null
	 * whenever new results are shown.
	 */
	POIDATA selectedPoi = null;
	/**
	 * Read from the intent extra in onCreate. When false, the screen edits the order taken from
	 * StaticObj.ordInfoMod.
	 */
	boolean isAddMode = true;
	/**
	 * "I" for a new order. saveOrder changes it to "U" in edit mode before sending.
	 */
	String saveType = "I";
	/**
	 * When true, the next onTextChanged of the destination field is swallowed and the flag is
	 * reset. This lets text set by code skip the search; only one change is skipped.
	 */
	boolean ignoreTextChange = false;
	boolean useMileage = false;
	/**
	 * True while the fare field has focus. adjustPay uses it to round a typed amount down to whole
	 * thousands once, before any step is applied.
	 */
	boolean payFocused = false;
	final int retryLimit = 3;
	/**
	 * The memoTbl limit. At five rows or more, saveMemo deletes the oldest row before it inserts a
	 * new one.
	 */
	final int maxMemoCount = 5;
	/**
	 * menuShowing and memoMenuShowing let onKeyDown close an open popup on back instead of leaving
	 * the screen.
	 */
	boolean menuShowing = false;
	boolean memoMenuShowing = false;

	Vector<MEMOINFO> memoList = new Vector<MEMOINFO>();
	/**
	 * Stays false until the start-position text is tapped. Until then, location fixes are only
	 * cached and no address lookup or settings dialog happens.
	 */
	Boolean startPosRequested = false;
	/**
	 * True from onPreExecute of the location search until it finishes or is cancelled. While true,
	 * taps on the start-position text are ignored.
	 */
	boolean searchingFlag = false;
	/**
	 * Keeps startLocationUpdates from registering the same provider twice. stopLocation clears
	 * both flags.
	 */
	boolean gpsRequesting = false, networkRequesting = false;

	// --- gps관련
	LocationManager locationManager;
	/**
	 * The fix last used for a reverse address search, or the newest cached fix before a search is
	 * requested. It is null when none is usable.
	 */
	Location lastLocation;
	/**
	 * A one-shot timer that adds network updates about one second after GPS is requested.
	 */
	Timer locationTimer;
	/**
	 * One listener serves both GPS and network providers.
	 */
	GpsLocationListener gpsListener;

	/**
	 * The full fare before any mileage is taken off. In cash mode it equals the fare shown; in
	 * mileage mode refreshPayView splits it between mileage and cash.
	 */
	long payAmount = 0;
	/**
	 * The order being built or edited. saveOrder replaces it with the object that
	 * StaticObj.saveOrder returns.
	 */
	ORDERINFO orderInfo;

	// ---------------- 주소 자동검색 -----------
	private OnTouchListener destTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// A touch-down on the destination field reopens the dropdown, but only if a search has
			// already left results in mVecPoi.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.EDIT_FNAME) {
					if (mVecPoi.size() > 0) {
						menuShowing = true;
						if (destMenu != null) {
							destMenu.show();
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			// Returns false so the EditText still handles the touch itself, for focus and cursor
			// placement.
			return false;
		}
	};

	/**
	 * Debounces destination typing, so a search starts only after the text has been unchanged for
	 * 500 ms.
	 */
	private TextWatcher destTextWatcher = new TextWatcher() {

		// Each text change cancels the pending timer and schedules a new one. For example, three
		// keystrokes 200 ms apart cause a single search, 500 ms after the third keystroke.
		Timer timer = null;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text set by code in edit mode does not start a search. The flag is cleared here, so
			// the next change made by the user does.
			if (ignoreTextChange == true) {
				ignoreTextChange = false;
				return;
			}
			if (timer != null)
				timer.cancel();

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread. Reading the EditText and
					// calling AsyncTask.execute must happen on the UI thread, so the work is
					// posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							// Empty text starts no search. Otherwise the trimmed text is the
							// query.
							if (!TextUtils.isEmpty(destEdit.getText().toString()))
								new PoiSearchTask(destEdit.getText().toString().trim())
										.execute(null, null, null);
							// Stops the Timer thread once its single task has run.
							timer.cancel();
						}
					});
				}
			};

			timer = new Timer();
			timer.schedule(task, 500);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// -------------------- 금액버튼 반복동작 -----------
	private class CashRepeatTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// On release or cancel, the repeat timer stops. Any other touch event starts it, if
			// none is running. After 150 ms, and then every 150 ms, it sends code 6 for minus or
			// code 5 for plus, each step being 1000 won. Holding for 1 s gives about six steps.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				longPressing = false;
				if (repeatTimer != null) {
					repeatTimer.cancel();
					repeatTimer = null;
				}
			} else {
				if (repeatTimer == null) {
					// A daemon timer, so a repeat left running does not keep the process alive.
					repeatTimer = new Timer(true);
					repeatTimer.schedule(new TimerTask() { // 시간 주기로 반복
								@Override
								public void run() {
									if (view.getId() == R.id.BTN_CASH_MINUS) {
										handler.sendEmptyMessage(6);
									} else if (view.getId() == R.id.BTN_CASH_PLUS) {
										handler.sendEmptyMessage(5);
									}
								}
							}, 150, 150);// 시간주기(period) ms
				}
			}

			// Returns false so the long-click and click listeners still receive the gesture.
			return false;
		}
	}

	private class CashLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			boolean result = false;
			if (v.getId() == R.id.BTN_CASH_PLUS
					|| v.getId() == R.id.BTN_CASH_MINUS) {
				result = true;
				longPressing = true;
			}
			return result;
		}
	}

	boolean longPressing = false;
	/**
	 * One repeat timer shared by both fare buttons. adjustPay also cancels it when the fare
	 * reaches a limit, so holding a button stops at the bound.
	 */
	Timer repeatTimer = null;

	// ---------------- 금액 직접입력 -------------------
	private OnFocusChangeListener payFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// On gaining focus, the field switches to numeric input and selects its whole text, so
			// typing replaces a value such as "12,000원". On losing focus, it switches back to
			// text, and adjustPay(false, false) rounds, clamps and adds the 원 suffix again.
			if (view.getId() == R.id.TXT_PAY) {
				if (hasFocus) {
					payFocused = true;
					payEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					payEdit.setSelection(0, payEdit.getText().toString()
							.trim().length());
					// If the keyboard cannot be shown, the error is ignored and the field stays
					// focused.
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(payEdit, InputMethodManager.SHOW_IMPLICIT);
					} catch (Exception e) {
					}
				} else {
					payFocused = false;
					payEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					adjustPay(false, false);
				}
			}
		}
	};

	// -------------- gps관련 ----------------

	long lastGpsTime = 0;
	/**
	 * Receives fixes from both providers. A GPS fix cancels the pending timer, so if GPS answers
	 * within about a second, network updates are never added.
	 */
	private class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) { // gps
				if (locationTimer != null) {
					locationTimer.cancel();
					locationTimer = null;
				}
				lastGpsTime = location.getTime();
			} else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) { // 네트워크
																							
			}

			// Before the user asks for the start position, fixes are only cached, so
			// requestLocation can use the newest one later.
			if (!startPosRequested) {
				lastLocation = location;
				return;
			}

			// A new reverse search runs only when there is no previous fix, or when the device has
			// moved at least 5 m. A 3 m jitter is ignored; a 7 m move searches again.
			boolean searchImmediately = false;
			if (lastLocation == null || (lastLocation != null
					&& lastLocation.distanceTo(location) >= 5.0f)) {
				searchImmediately = true;
			}

			if (searchImmediately) {
				lastLocation = location;
				searchPoiByLocation();
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
	} // end of class GpsLocationListener

	// ==========================================================//

	private void animateMileage(){
		// Shows the mileage balance StaticObj.lMyMileage, formatted by Utility.StrToComma, in the
		// top banner. Outside add mode it also plays the disappear animation, with DisAniListener
		// given the view.
		if (!(mileageTopView==null)){
			if (isAddMode){
				mileageTopView.setText("마일:"+Utility.StrToComma(StaticObj.lMyMileage)+"점");
			}else{
				mileageTopView.setVisibility(View.VISIBLE);
				StaticObj.aniMileage = AnimationUtils.loadAnimation(OrdAddAct.this,R.anim.disappear);
				StaticObj.aniMileage.setAnimationListener(new DisAniListener(mileageTopView));
				mileageTopView.setText("마일:"+Utility.StrToComma(StaticObj.lMyMileage)+"점");
				mileageTopView.startAnimation(StaticObj.aniMileage);
			}
		}
	}
	
	/**
	 * Moves 1000 between mileage and cash fare, so their sum stays the same. For example, pay
	 * 15000 with mileage 5000 becomes pay 14000 with mileage 6000 on up, or pay 16000 with mileage
	 * 4000 on down.
	 */
	private void adjustMileage(boolean up) {
		long mileage = orderInfo.getlMileage();
		long pay = orderInfo.getlPay();
		long amount;

		if (up) {
			mileage = mileage + 1000;
			pay = pay - 1000;
		} else {
			mileage = mileage - 1000;
			pay = pay + 1000;
		}

		// A step is undone if either value would go negative or if mileage would exceed the
		// balance. With a balance of 5500 and mileage at 5000, up leaves both values unchanged.
		if (mileage < 0 || pay < 0) {
			mileage = orderInfo.getlMileage();
			pay = orderInfo.getlPay();
		} else if (mileage > StaticObj.lMyMileage) {
			mileage = orderInfo.getlMileage();
			pay = orderInfo.getlPay();
		}

		orderInfo.setlMileage(mileage);
		orderInfo.setlPay(pay);

		amount = orderInfo.getlPay();
		mileagePayView.setText("요금 : " + Utility.StrToComma(amount) + "원");
		mileageInfoView.setText(Utility.StrToComma(orderInfo.getlMileage())
				+ "점 사용");
	}

	/**
	 * With orgPay true, steps the displayed fare by 1000. With orgPay false, it only rounds the
	 * fare down to whole thousands. Either way the result is clamped between the login's minimum
	 * fare and 500000, then written to payAmount, orderInfo and the field.
	 */
	private void adjustPay(boolean up, boolean orgPay) {
		// In mileage mode the fare field is hidden and adjustMileage handles the buttons. Repeat
		// codes 5 and 6 therefore do nothing here.
		if (useMileage == true) {
			return;
		}
		// The current fare is parsed back from the displayed text, such as "12,000원", by
		// Utility.getNumberLong.
		long pay = Utility.getNumberLong(payEdit.getText().toString());

		// A typed amount is rounded down once before the step, so typing 12345 and then pressing
		// plus gives 13000.
		if (payFocused) {
			payFocused = false;
			pay = (int) (pay / 1000) * 1000; // 천원단위로 내림
		}

		if (orgPay) {
			if (up)
				pay = pay + 1000;
			else
				pay = pay - 1000;
		} else {
			pay = (int) (pay / 1000) * 1000; // 천원단위로 내림
		}

		Boolean bResult = true;
		// If a step would pass the cap, the fare is held at the cap. For example, 499000 plus 1000
		// gives 500000, and one more press is clamped back to 500000 and stops the repeat.
		if (pay > 500000) {
			pay = 500000;
			bResult = false;
		}
		// The minimum is checked after the cap, so it wins if it is ever larger than 500000.
		if (pay < StaticObj.loginInfo.getlOrdPayMin()) {
			pay = StaticObj.loginInfo.getlOrdPayMin();
			bResult = false;
		}

		// 반복종료
		if (!bResult && repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}
		payAmount = pay;
		orderInfo.setlPay(payAmount);
		payEdit.setText(Utility.StrToComma(payAmount) + "원");
	}

	/**
	 * Background tasks and location updates are stopped before finish, so no callback reaches
	 * views of a finished screen.
	 */
	private void closeActivity() {
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
		stopLocation();
		finish();
	}

	private void callJisa() {
		StaticObj.Calling(StaticObj.loginInfo.getsJisaTel());
	}

	/**
	 * Clears the start position and destination, and restores the login's basic fare. With an
	 * empty start area code, setDestination will not start a distance lookup until a new start
	 * position is set. Setting destEdit to empty triggers the watcher, but empty text starts no
	 * search.
	 */
	private void resetForm() {
		orderInfo.setlStartPOI(0L);
		orderInfo.setStrStartDetail("");
		orderInfo.setStrDestDetail("");
		orderInfo.setlStartTmX(0);
		orderInfo.setlStartTmY(0);
		orderInfo.setStrStartAreaCod("");
		memoEdit.setText("");
		destEdit.setText("");
		destAreaView.setText("");
		startAreaView.setText("");
		payEdit.setText(Utility.StrToComma(StaticObj.loginInfo.getLordPayBasic())+"원");
		payAmount = StaticObj.loginInfo.getLordPayBasic();
		selectedPoi = null;
		mVecPoi = new Vector<POIDATA>();
		stopLocation();
	}

	/**
	 * locationManager is only assigned in requestLocation before any listener is created, so it is
	 * set whenever gpsListener is non-null.
	 */
	private void stopLocation() {
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
			gpsListener = null;
		}
		gpsRequesting = false;
		networkRequesting = false;
		lastLocation = null;
	}

	private void showDestMenu() {
		buildDestMenu();
	}

	/**
	 * Replaces the popup each time. The old one is dismissed first, and the new one is anchored to
	 * destEdit with one custom item that holds the list layout and does not open when the anchor
	 * is clicked.
	 */
	private void buildDestMenu() {
		try {
			if (destMenu != null) {
				destMenu.dismiss(false);
				menuShowing = false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		destMenuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context,
				destEdit);
		DroppyMenuCustomItem item = new DroppyMenuCustomItem(
				R.layout.droppy_list);
		destMenuBuilder.addMenuItem(item);
		destMenuBuilder.triggerOnAnchorClick(false);
		destMenu = destMenuBuilder.build();
		showAddressMenu();
	}

	/**
	 * Fills the memo popup's list from memoList. Tapping an entry copies its text into the memo
	 * field and closes the popup. onClick calls show() first and then this method.
	 */
	private void buildMemoMenu() {
		memoMenuShowing = true;
		ListView list = null;
		try {
			// If the popup's view cannot be reached, the error is logged and the list stays empty.
			list = (ListView) memoMenu.getMenuView().findViewById(
					R.id.Droppy_List);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			MemoListAdapter adt = new MemoListAdapter(OrdAddAct.this);
			for (MEMOINFO infoMemo : memoList) {
				adt.addItem(infoMemo);
			}
			list.setAdapter(adt);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MEMOINFO info = null;
					try {
						info = memoList.get(position);
					} catch (Exception e) {
					}
					if (info != null) {
						memoEdit.setText(info.getsMemo());
					}
					try {
						memoMenuShowing = false;
						if (memoMenu != null) {
							memoMenu.dismiss(false);
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Shows the destination popup and fills its list from the current search results.
	 */
	private void showAddressMenu() {
		if (destMenu != null) {
			destMenu.show();
			menuShowing = true;
		}

		ListView list = null;
		try {
			list = (ListView) destMenu.getMenuView().findViewById(
					R.id.Droppy_List);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			addressAdapter = new AddressListAdapter(OrdAddAct.this);
			// A new result list makes any earlier pick invalid.
			selectedPoi = null;
			// Counts building-name results (nJibun 4) and stops at the fourth one, so at most
			// three are listed; other kinds are listed until then. For kinds [0,4,4,5,4,4,0], the
			// first five are shown and the loop stops at the sixth.
			int nCount = 0;
			// Kept as a final local, so tapped positions refer to this list even after a new
			// search replaces mVecPoi.
			final Vector<POIDATA> vecShown = mVecPoi;
			for (POIDATA poi : vecShown) {
				if (poi.getnJibun() == 4)
					nCount++;
				if (nCount > 3)
					break;
				addressAdapter.addItem(poi);
			}
			list.setAdapter(addressAdapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					setDestination(vecShown.get(position));
				}
			});
		}
	}

	/**
	 * Clears the skip flag before setting the text, so text set through this public method does
	 * start a search.
	 */
	public void editTextSet(String str) {
		ignoreTextChange = false;
		destEdit.setText(str);
	}

	/**
	 * Treats its argument as meters. It divides by 1000, rounds to one decimal with
	 * Utility.calcMath, and stores the result as the order's km range. For example, 12345 is shown
	 * as "12.3 Km". Zero or a negative value stores "0" and hides the view.
	 */
	private void showDistance(double distance) {
		if (distance > 0) {
			String str = Utility.calcMath("ROUND", distance / 1000.0, 1);
			orderInfo.setStrOrdKmRange(str);
			distanceView.setText(str + " Km");
			distanceView.setVisibility(View.VISIBLE);
		} else {
			orderInfo.setStrOrdKmRange("0");
			distanceView.setText("0 Km");
			distanceView.setVisibility(View.GONE);
		}
	}

	// /------------------------ job 스레드 ----------------------------

	class PoiSearchTask extends AsyncTask<Void, Void, Void> {
		String query = "";

		/**
		 * Empties mVecPoi at once, so while the search runs, neither the touch handler nor
		 * saveOrder uses the previous query's results.
		 */
		public PoiSearchTask(String strKeyword) {
			query = strKeyword;
			mVecPoi = new Vector<POIDATA>();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			
			// The shared StaticObj.SEARCH_DAUM is set before getPoiSearch runs on this background
			// thread.
			StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_ORDADD;
			
			// Keeps a shallow clone, so this screen holds its own Vector object rather than the
			// one getPoiSearch returned.
			mVecPoi = (Vector<POIDATA>) StaticObj.getPoiSearch(query).clone();
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// Runs on the UI thread, so the popup can be rebuilt and shown here.
			buildDestMenu();
		}
	}

	/**
	 * providerType comes from checkLocationMode: 1 is GPS only, 2 is network only, 3 is both. GPS
	 * is registered at once for 1 and 3. Network is registered by a timer about one second later
	 * for 2 and 3, unless a GPS fix cancels that timer first.
	 */
	private void startLocationUpdates(int providerType) {
		// Both providers are already registered, so nothing more is needed.
		if(gpsRequesting && networkRequesting)
			return;
		if (!networkRequesting) {
			if (locationTimer != null) {
				locationTimer.cancel();
				locationTimer = null;
			}
			locationTimer = new Timer(true);
			locationTimer.schedule(new TimerTask() {
				// The counter is at least 1 on the first tick, so registration happens about one
				// second in and the timer then cancels itself.
				int counter = 0;
				public void run() {
					// requestLocationUpdates without a Looper argument delivers callbacks on the
					// calling thread's Looper. The Timer thread has none, so the call is posted to
					// the main-thread handler.
					handler.post(new Runnable() {
						public void run() {
							counter++;
							if (counter >= 1) {
								if (providerType == 2 || providerType == 3) {
									if (gpsListener == null)
										gpsListener = new GpsLocationListener();
									locationManager.requestLocationUpdates(
											LocationManager.NETWORK_PROVIDER, 0, 0,
											gpsListener);
									networkRequesting = true;
								}
								if (locationTimer != null) {
									locationTimer.cancel();
									locationTimer = null;
								}
							}
						}
					});
				}
			}, 1000, 1000);
		}
		if (!gpsRequesting){
			if(gpsListener==null){
				gpsListener = new GpsLocationListener();
			}
			switch (providerType) {
			case 1:
			case 3:
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setPowerRequirement(Criteria.POWER_HIGH);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setSpeedRequired(false);
				criteria.setCostAllowed(true);
				// A minimum time and distance of zero deliver every fix; the 5 m check in
				// GpsLocationListener decides whether to search again.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
				gpsRequesting = true;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles code 3. The fare string from StaticObj.getPay becomes payAmount, or the basic fare
	 * if it is not positive. refreshPayView(true) then splits it again in mileage mode. For
	 * example, a balance of 7500 and a fare of 20000 gives mileage 7000 and pay 13000.
	 */
	private void onPayMessage(Message msg) {
		if (payEdit != null) {
			long pay = Utility.StringToLong((String) msg.obj);
			if(pay > 0){
				orderInfo.setlPay(pay);
				payAmount = pay;
			}else{
				orderInfo.setlPay(StaticObj.loginInfo.getLordPayBasic());
				payAmount = StaticObj.loginInfo.getLordPayBasic();
			}
			refreshPayView(true);
		}
	}

	/**
	 * Writes the address text for poi into destAreaView, with the format chosen by nJibun. It also
	 * fills the TM coordinates and, for unmatched kinds, a missing area code. Unlike
	 * setDestination, it leaves selectedPoi alone and starts no distance lookup.
	 */
	private void showPoiAddress(POIDATA poi) {
		if (poi == null)
			return;
		StringBuilder sbAddr = new StringBuilder();
		// Kinds 0 and 2 share the region part. Kind 2 adds main and sub lot numbers as "M-S". Kind
		// 0 adds the village and the name instead.
		if (poi.getnJibun() == 0 || poi.getnJibun() == 2) { // 지번주소,여의도동
			sbAddr.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddr.append(" " + poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddr.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddr.append(" " + poi.getsDong());
			}
			if (poi.getnJibun() == 2) {
				if (!TextUtils.isEmpty(poi.getsBunjiM())) {
					sbAddr.append(" " + poi.getsBunjiM());
				}

				if (!TextUtils.isEmpty(poi.getsBunjiS())) {
					sbAddr.append("-" + poi.getsBunjiS());
				}
			} else {
				if (!TextUtils.isEmpty(poi.getsLi())) {
					sbAddr.append(" " + poi.getsLi());
				}
				if (!TextUtils.isEmpty(poi.getsFname())) {
					sbAddr.append(" " + poi.getsFname());
				}
			}
		} else if (poi.getnJibun() == 4) { // 건물명(서울대 치과병원)
			// Building-name results get TM coordinates converted from their lat/lon strings by
			// Utility.LLToTM.
			double[] tmPoint = Utility.LLToTM(
					Utility.StringToDouble(poi.getsLat()),
					Utility.StringToDouble(poi.getsLon()));
			poi.setlTmX((long) tmPoint[0]);
			poi.setlTmY((long) tmPoint[1]);
			sbAddr.append("[" + poi.getsFname() + "]");
			sbAddr.append(" " + poi.getsAddress());
		} else if (poi.getnJibun() == 5) { // 도로명주소[역삼로]
			sbAddr.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddr.append(poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddr.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
					sbAddr.append(" " + poi.getsDong());
			}
		} else if (poi.getnJibun() == 6) { // 도로명주소[역삼1동강남구]
			sbAddr.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddr.append(poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddr.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddr.append(" " + poi.getsDong());
			}

			if (!TextUtils.isEmpty(poi.getsFname())) {
					sbAddr.append(" " + poi.getsFname());
			}
		} else if (poi.getnJibun() == 7) { // 도로명주소[역삼동653-2]
			sbAddr.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddr.append(poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddr.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddr.append(" " + poi.getsDong());
			}
			if (!TextUtils.isEmpty(poi.getsBunjiM())) {
				sbAddr.append(" " + poi.getsBunjiM());
			}
		} else {
			sbAddr.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddr.append(" " + poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddr.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddr.append(" " + poi.getsDong());
			}
			if (!TextUtils.isEmpty(poi.getsBunjiM())) {
				sbAddr.append(" " + poi.getsBunjiM());
			}
			if (!TextUtils.isEmpty(poi.getsBunjiS())) {
				sbAddr.append("-" + poi.getsBunjiS());
			}
			GeoTransPoint trPt = StaticObj.conv(
					(Utility.StringToDouble(poi.getsLon()) / 360000),
					(Utility.StringToDouble(poi.getsLat()) / 360000));
			poi.setlTmX((long) trPt.getX());
			poi.setlTmY((long) trPt.getY());
			// A missing area code is computed here. setDestination instead always recomputes it
			// for this kind.
			if (TextUtils.isEmpty(poi.getsAreaCd())) {
				poi.setsAreaCd(StaticObj.getAreaCod(poi));
			}
		}
		destAreaView.setText(sbAddr.toString().trim());
	}

	/**
	 * Reads saved memos newest first into StaticObj.mVecMemo. memoList becomes those memos
	 * followed by StaticObj.mVecMemoS. The memo popup is then built on memoEdit. saveMemo relies
	 * on this order to find the oldest row at the end of mVecMemo.
	 */
	private void loadMemos() {
		StaticObj.mVecMemo.clear();
		StaticObj.db = StaticObj.dbHelper.getReadableDatabase();
		int nCount = Utility.nTblCount("memoTbl");
		String sColumns = "sMemo" + "," + "nID";
		// With an empty table, no query runs and memoList holds only the mVecMemoS entries.
		if (nCount > 0) {
			Cursor cur = Utility.selectTbl("memoTbl", sColumns, null,
					"regDate Desc");

			if (cur != null) {
				try {
					// If reading a row fails, the loop ends quietly and the rows read so far are
					// kept.
					while (cur.moveToNext()) {
						MEMOINFO memo = new MEMOINFO();
						memo.setnType(0);
						memo.setnID(cur.getInt(cur.getColumnIndex("nID")));
						memo.setsMemo(cur.getString(cur
								.getColumnIndex("sMemo")));
						StaticObj.mVecMemo.add(memo);
					}
				} catch (Exception e) {
				}
			}
			if (cur != null)
				cur.close();
		}
		memoList.clear();
		for (MEMOINFO memo : StaticObj.mVecMemo) {
			memoList.add(memo);
		}
		for (MEMOINFO memo : StaticObj.mVecMemoS) {
			memoList.add(memo);
		}

		memoMenuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context,
				memoEdit);
		DroppyMenuCustomItem item = new DroppyMenuCustomItem(
				R.layout.droppy_list);
		memoMenuBuilder.addMenuItem(item);
		memoMenuBuilder.triggerOnAnchorClick(false);
		memoMenu = memoMenuBuilder.build();
	}

	/**
	 * Stores a memo unless it is empty or already in memoList, compared ignoring case. Both saved
	 * memos and the mVecMemoS entries count as duplicates.
	 */
	private void saveMemo(String sMemo) {
		if (memoEdit == null || TextUtils.isEmpty(sMemo))
			return;
		boolean isInsert = true;

		for (MEMOINFO memo : memoList) {
			if (memo.getsMemo().equalsIgnoreCase(sMemo)) {
				isInsert = false;
				break;
			}
		}

		if (isInsert == true) {
			try {
				ContentValues cv = null;
				StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
				int nCount = Utility.nTblCount("memoTbl");
				// mVecMemo is sorted by regDate descending, so its last entry is the oldest. With
				// five rows stored, that row is deleted and the new one inserted, leaving five.
				if (nCount >= maxMemoCount) { // 기존메모가 제한을 초과
					String sWhere = "nID=" + StaticObj.mVecMemo.get(
							StaticObj.mVecMemo.size() - 1).getnID();
					Utility.DeleteTbl("memoTbl", sWhere);
				}

				cv = new ContentValues();
				cv.put("sMemo", sMemo);
				cv.put("regDate", System.currentTimeMillis());
				StaticObj.db.insert("memoTbl", null, cv);
				cv.clear();
				
				// The writable database is closed and the shared reference cleared after the
				// insert.
				if (StaticObj.db != null) {
					StaticObj.db.close();
					StaticObj.db = null;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Switches between cash and mileage display. checkMileage is true for user toggles: then a
	 * balance under 1000 forces cash mode with a toast, and the split is recalculated. fillForm
	 * passes false to keep the split stored in the order.
	 */
	private void setMileageMode(boolean checkMileage) {
		if (useMileage) {// 마일리지 체크
			if (checkMileage && StaticObj.lMyMileage < 1000) {
				useMileage = false;
				// Calls itself with useMileage false, which runs the cash branch and refreshes the
				// fare.
				setMileageMode(true);
				StaticObj.showToast("사용할 마일리지가 없습니다.");
				return;
			} else {
				payEdit.setEnabled(false);
				payEdit.setClickable(false);
				
				mileagePayView.setVisibility(View.VISIBLE);
				mileageInfoView.setVisibility(View.VISIBLE);
				payEdit.setVisibility(View.GONE);
				cashRadio.setBackgroundResource(R.mipmap.radio_off);
				mileageRadio.setBackgroundResource(R.mipmap.radio_on);
				payTitleView.setText("마일\n리지");	
				payFocused = false;
			}
		} else { // 현금 체크
			payEdit.setEnabled(true);
			payEdit.setClickable(true);
			
			mileagePayView.setVisibility(View.GONE);
			mileageInfoView.setVisibility(View.GONE);
			payEdit.setVisibility(View.VISIBLE);
			payTitleView.setText("요금");	
			cashRadio.setBackgroundResource(R.mipmap.radio_on);
			mileageRadio.setBackgroundResource(R.mipmap.radio_off);
		}
		refreshPayView(checkMileage);
	}
	/**
	 * With updateMileage true in mileage mode, the balance is rounded down to thousands and
	 * applied to payAmount. A balance of 12345 and a fare of 8000 gives pay 0 and mileage 8000; a
	 * balance of 5500 and a fare of 20000 gives pay 15000 and mileage 5000. In cash mode,
	 * payAmount is copied to the order and the field.
	 */
	private void refreshPayView( boolean updateMileage){
		if (useMileage) {
			if(updateMileage){
				long nMileage = StaticObj.lMyMileage;
				long nPay = payAmount;
				if (nMileage > 0) {
					nMileage = (int) (nMileage / 1000) * 1000;
				}
				if (nMileage >= nPay) {
					orderInfo.setlPay(0L);
					orderInfo.setlMileage(nPay);
				} else {
					orderInfo.setlPay(nPay - nMileage);
					orderInfo.setlMileage(nMileage);
				}
			}
			mileagePayView.setText("요금 : "+Utility.StrToComma(orderInfo.getlPay())+"원");
			mileageInfoView.setText(Utility.StrToComma(orderInfo.getlMileage())
					+ "점 사용");
		} else {
			orderInfo.setlPay(payAmount);
			payEdit.setText(Utility.StrToComma(payAmount)+"원");
		}
	}
	
	/**
	 * Handles code 12. It shows the message in a dialog whose OK button also closes the screen. In
	 * this file, only fillForm sends it, for card-paid orders.
	 */
	private void showAlert(Message msg){
		String str = (String)msg.obj;
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = mInflater.inflate(R.layout.alert_notice_none_title, null);
        TextView txt = (TextView)dialogLayout.findViewById(R.id.TXT_P_MESSAGE);
        txt.setText(str);
        Button btnOK = (Button)dialogLayout.findViewById(R.id.BTN_POP_OK);
        btnOK.setBackgroundResource(R.drawable.i_button_black);
        btnOK.setText("확인");
        btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
				closeActivity();
			}
		});
        CustomDialog.Builder builder = new CustomDialog.Builder(OrdAddAct.this, R.layout.popup_design_content_view);
	    builder.setContentView(dialogLayout);
	    messageDialog = builder.create();
	    messageDialog.show();
	}
	
	/**
	 * Runs when a dropdown entry is tapped. It writes the address text like showPoiAddress and
	 * fixes selectedPoi. It then starts the distance lookup, hides the keyboard and closes the
	 * dropdown.
	 */
	private void setDestination(POIDATA poi) {
		if (poi == null)
			return;
		StringBuilder sbAddress = new StringBuilder();
		StringBuilder sbDetail = new StringBuilder();

		if (poi.getnJibun() == 0 || poi.getnJibun() == 2) { // 지번주소,여의도동
			sbAddress.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddress.append(" " + poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddress.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
					sbAddress.append(" " + poi.getsDong());
					sbDetail.append(poi.getsDong());
			}
			if (poi.getnJibun() == 2) {
				if (!TextUtils.isEmpty(poi.getsBunjiM())) {
					sbAddress.append(" " + poi.getsBunjiM());
					sbDetail.append(" " + poi.getsBunjiM());
				}

				if (!TextUtils.isEmpty(poi.getsBunjiS())) {
					sbAddress.append("-" + poi.getsBunjiS());
					sbDetail.append("-" + poi.getsBunjiS());
				}
			} else {
				if (!TextUtils.isEmpty(poi.getsLi())) {
					sbAddress.append(" " + poi.getsLi());
				}
				if (!TextUtils.isEmpty(poi.getsFname())) {
					sbAddress.append(" " + poi.getsFname());
					sbDetail.append(" " + poi.getsFname());
				}
			}
		} else if (poi.getnJibun() == 4) { // 건물명(서울대 치과병원)
			double[] tmPoint = Utility.LLToTM(
					Utility.StringToDouble(poi.getsLat()),
					Utility.StringToDouble(poi.getsLon()));
			poi.setlTmX((long) tmPoint[0]);
			poi.setlTmY((long) tmPoint[1]);
			sbAddress.append("[" + poi.getsFname() + "]");
			sbAddress.append(" " + poi.getsAddress());
		} else if (poi.getnJibun() == 5) { // 도로명주소[역삼로]
			sbAddress.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddress.append(poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddress.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
					sbAddress.append(" " + poi.getsDong());
					sbDetail.append(poi.getsDong());
			}
		} else if (poi.getnJibun() == 6) { // 도로명주소[역삼1동강남구]
			sbAddress.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddress.append(poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddress.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddress.append(" " + poi.getsDong());
			}

			if (!TextUtils.isEmpty(poi.getsFname())) {
					sbAddress.append(" " + poi.getsFname());
			}
		} else if (poi.getnJibun() == 7) { // 도로명주소[역삼동653-2]
			sbAddress.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddress.append(poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddress.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddress.append(" " + poi.getsDong());
			}
			if (!TextUtils.isEmpty(poi.getsBunjiM())) {
				sbAddress.append(" " + poi.getsBunjiM());
			}
		} else {
			sbAddress.append(poi.getsSido());
			if (!TextUtils.isEmpty(poi.getsSiGunGu())) {
				sbAddress.append(" " + poi.getsSiGunGu());
			}
			if (!TextUtils.isEmpty(poi.getsGu())) {
				sbAddress.append(" " + poi.getsGu());
			}
			if (!TextUtils.isEmpty(poi.getsDong())) {
				sbAddress.append(" " + poi.getsDong());
			}
			if (!TextUtils.isEmpty(poi.getsBunjiM())) {
				sbAddress.append(" " + poi.getsBunjiM());
			}
			if (!TextUtils.isEmpty(poi.getsBunjiS())) {
				sbAddress.append("-" + poi.getsBunjiS());
			}
			GeoTransPoint trPt = StaticObj.conv(
					(Utility.StringToDouble(poi.getsLon()) / 360000),
					(Utility.StringToDouble(poi.getsLat()) / 360000));
			poi.setlTmX((long) trPt.getX());
			poi.setlTmY((long) trPt.getY());
			// Unlike showPoiAddress, this path always recomputes the area code from the converted
			// coordinates.
			poi.setsAreaCd(StaticObj.getAreaCod(poi));
		}
		destAreaView.setText(sbAddress.toString().trim());

		// nJibun 4 results are resolved through getAreaName. For the others a copy is kept. The
		// distance is looked up on a worker thread, but only when both start and destination
		// area codes are present.
		if (poi.getnJibun() == 4) {
			selectedPoi = StaticObj.getAreaName(poi);
		} else {
			selectedPoi = (POIDATA)poi.clone();
		}
		new Thread(){
			public void run(){
				// The range is reset to "0" first, so a lookup that is skipped or fails does not
				// leave the previous destination's range in the order.
				orderInfo.setStrOrdKmRange("0");
				StringBuilder sb = new StringBuilder();
				if (!(TextUtils.isEmpty(orderInfo.getStrStartAreaCod()) || TextUtils.isEmpty(selectedPoi.getsAreaCd()))) {
					sb.append(orderInfo.getlStartTmX()).append((char)0x1b).append(orderInfo.getlStartTmY()).append((char)0x1b)
					.append(selectedPoi.getlTmX()).append((char)0x1b).append(selectedPoi.getlTmY()).append((char)0x1b);
					// getRangeNaver reports back through handler codes 3 and 16, so the fare and
					// distance views are updated on the main thread.
					getRangeNaver(orderInfo.getlStartTmX(),orderInfo.getlStartTmY(),selectedPoi,selectedPoi.getsAreaCd());
				}
			}
		}.start();

		InputMethodManager imm;
		try {
			 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			 // getCurrentFocus() can return null; the exception that follows is caught and the
			 // keyboard is left as it is.
			 imm.hideSoftInputFromWindow((getCurrentFocus()).getWindowToken(), 0);
		} catch (Exception e) {
		}
		
		try {
			if (destMenu != null) {
				destMenu.dismiss(false);
				menuShowing = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reverse-searches lastLocation and fills the order's start fields from the first result. Any
	 * earlier search still in the shared slot is cancelled first.
	 */
	private void searchPoiByLocation() {
		if (lastLocation == null)
			return;
		
		final LatLng latLng = new LatLng(lastLocation.getLatitude(),
				lastLocation.getLongitude());

		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}

		asyncTask = new AsyncTask<Void, Void, Vector<POIDATA>>() {
			@Override
			protected Vector<POIDATA> doInBackground(Void... params) {
				return (Vector<POIDATA>) StaticObj.getPoiSearch(null, latLng).clone();
			}

			@Override
			protected void onPostExecute(Vector<POIDATA> vecPoi) {
				if (vecPoi != null && vecPoi.size() > 0) {
					POIDATA poi = vecPoi.get(0);
					// The TM coordinates come from the device position, not from the result. Kinds
					// 6, 7 and 2 use them as the start point; kind 1 converts the result's own
					// lat/lon instead.
					double[] arrTm = Utility.LLToTM(latLng.latitude,
							latLng.longitude);

					if (poi != null) {
						poi.setlTmX((long) arrTm[0]);
						poi.setlTmY((long) arrTm[1]);
						StringBuilder sbAddr = new StringBuilder();
						// Kind 6 builds the start text as dong plus building name, and is the only
						// kind that records the result's POI id.
						if (poi.getnJibun() == 6) { // 도로명주소[역삼1동]
							if (!TextUtils.isEmpty(poi.getsSiGunGu()))
								sbAddr.append(poi.getsSiGunGu());
							if (!TextUtils.isEmpty(poi.getsGu()))
								sbAddr.append(" " + poi.getsGu());
							if (!TextUtils.isEmpty(poi.getsDong())) {
									orderInfo.setStrStart(poi.getsDong());
									orderInfo.setStrStartDetail(poi.getsDong());
									sbAddr.append(" " + poi.getsDong());
							}

							if (!TextUtils.isEmpty(poi.getsFname())) {
								orderInfo.setStrStart(poi.getsDong() + " "
										+ poi.getsFname());
								orderInfo.setStrStartDetail(poi.getsDong()
										+ " " + poi.getsFname());
								sbAddr.append(" " + poi.getsFname());
							}
							orderInfo.setlStartTmX(poi.getlTmX());
							orderInfo.setlStartTmY(poi.getlTmY());
							orderInfo.setStrStartAreaCod(poi.getsAreaCd());
							orderInfo.setlStartPOI(poi.getlPoiId());
						} else if (poi.getnJibun() == 7) { // 도로명주소[역삼동653-2]
							if (!TextUtils.isEmpty(poi.getsSiGunGu()))
								sbAddr.append(poi.getsSiGunGu());
							if (!TextUtils.isEmpty(poi.getsGu()))
								sbAddr.append(" " + poi.getsGu());
							if (!TextUtils.isEmpty(poi.getsDong())) {
									orderInfo.setStrStart(poi.getsDong());
									orderInfo.setStrStartDetail(poi.getsDong());
									sbAddr.append(" " + poi.getsDong());
							}

							if (!TextUtils.isEmpty(poi.getsBunjiM())) {
								orderInfo.setStrStart(poi.getsDong() + " "
										+ poi.getsBunjiM());
								orderInfo.setStrStartDetail(poi.getsDong() + " "
										+ poi.getsBunjiM());
								sbAddr.append(" " + poi.getsBunjiM());
							}
							orderInfo.setlStartTmX(poi.getlTmX());
							orderInfo.setlStartTmY(poi.getlTmY());
							orderInfo.setStrStartAreaCod(poi.getsAreaCd());
						} else {
							sbAddr.append(poi.getsSido());
							if (!TextUtils.isEmpty(poi.getsSiGunGu()))
								sbAddr.append(" " + poi.getsSiGunGu());
							if (!TextUtils.isEmpty(poi.getsGu()))
								sbAddr.append(" " + poi.getsGu());
							if (!TextUtils.isEmpty(poi.getsDong())) {
									orderInfo.setStrStart(poi.getsDong());
									sbAddr.append(" " + poi.getsDong());
							}
							if (!TextUtils.isEmpty(poi.getsBunjiM())) {
								orderInfo.setStrStartDetail(poi.getsDong() + " "
										+ poi.getsBunjiM());
								orderInfo.setStrStart(poi.getsDong() + " "
										+ poi.getsBunjiM());
								sbAddr.append(" " + poi.getsBunjiM());
							}
							if (!TextUtils.isEmpty(poi.getsBunjiS())) {
								orderInfo.setStrStartDetail(poi.getsDong() + " "
										+ poi.getsBunjiM() + "-"
										+ poi.getsBunjiS());
								orderInfo.setStrStart(poi.getsDong() + " "
										+ poi.getsBunjiM() + "-"
										+ poi.getsBunjiS());		
								sbAddr.append("-" + poi.getsBunjiS());
							}
							// -1 marks a start found by lot-number search. saveOrder leaves it in
							// place rather than replacing it with the store's POI.
							orderInfo.setlStartPOI(-1);
							if (poi.getnJibun() == 1) { // 지번주소
								GeoTransPoint trPt = StaticObj.conv(
										(Utility.StringToDouble(poi.getsLon()) / 360000),
										(Utility.StringToDouble(poi.getsLat()) / 360000));
								orderInfo.setlStartTmX((long) trPt.getX());
								orderInfo.setlStartTmY((long) trPt.getY());
								orderInfo.setStrStartAreaCod(StaticObj
										.getAreaCod(poi));
							} else if (poi.getnJibun() == 2) { // 여의도동
								orderInfo.setlStartTmX(poi.getlTmX());
								orderInfo.setlStartTmY(poi.getlTmY());
								orderInfo.setStrStartAreaCod(poi.getsAreaCd());
							}
						}
						startAreaView.setText(sbAddr.toString());
					}
				} else {
					// With no result, lastLocation is cleared, so the next fix counts as new and
					// searches again.
					startAreaView.setText("현재 위치를 가져오지 못했습니다.");
					lastLocation = null;
				}
				// Clearing the flag lets the start-position text be tapped again.
				searchingFlag = false;
				asyncTask.cancel(true);
				asyncTask = null;
			}

			@Override
			protected void onPreExecute() {
				searchingFlag = true;
			}
			
			@Override
			protected void onCancelled(Vector<POIDATA> result) {
				searchingFlag = false;
			}
		};
		asyncTask.execute(null, null, null);
	}

	/**
	 * Handles code 7. It fills the order from the form, checks the phone number, settles the
	 * payment fields, and sends the order on saveTask. The reply arrives as code 4.
	 */
	private void saveOrder() {
		// If the user typed but never picked an entry, the first result is used, or the second if
		// the first has nJibun -1. It is shown as the destination, and a building-name result is
		// resolved through getAreaName.
		if (selectedPoi == null && mVecPoi.size() > 0) {
			selectedPoi = mVecPoi.get(0);
			if (selectedPoi.getnJibun() == -1) {
				selectedPoi = mVecPoi.get(1);
			}
			showPoiAddress(selectedPoi);
			if (selectedPoi.getnJibun() == 4) {
				selectedPoi = StaticObj.getAreaName(selectedPoi);
			}
		}
		
		String sCustTel = phoneEdit.getText().toString().trim();
		// An invalid phone number stops the save with a toast, before any field is changed or
		// anything is sent.
		if(!Utility.IsTelNumber(sCustTel)){
			StaticObj.showToast("고객전화번호가 정상적이지 않습니다.");
			return;
		}

		if (!isAddMode) {
			saveType = "U";
			orderInfo.setStrCustTel(Utility.removeChars(sCustTel, "-"));
		} else {
			orderInfo.setStrOperDay("");
			orderInfo.setStrOrdNo("");
			orderInfo.setStrCustNm(StaticObj.loginInfo.getsStoreName());
			orderInfo.setStrOrdSalesCD(StaticObj.loginInfo.getsJisaCD());
			orderInfo.setStrCustHp(StaticObj.sDpNum);
			orderInfo.setStrCustTel(Utility.removeChars(sCustTel, "-"));
			// A start found by lot-number search keeps its -1. Any other start gets the store's
			// POI id.
			if (orderInfo.getlStartPOI() != -1) {
				orderInfo.setlStartPOI(StaticObj.loginInfo.getlPoiID());
			}
		}
		orderInfo.setStrDest(destEdit.getText().toString().trim());
		if (selectedPoi != null) {
			orderInfo.setStrDestAreaCod(selectedPoi.getsAreaCd());
			orderInfo.setlDestPOI(selectedPoi.getlPoiId());
			orderInfo.setlDestTmX(selectedPoi.getlTmX());
			orderInfo.setlDestTmY(selectedPoi.getlTmY());
			orderInfo.setStrDestDetail(selectedPoi.getsFname());
		}
		String sMemo = memoEdit.getText().toString().trim();
		
		saveMemo(sMemo);
		orderInfo.setStrMemo(sMemo);

		// A card flag of "2" means mileage was applied. If mileage mode ends with zero mileage,
		// the order is saved as cash.
		if (useMileage) {
			if (orderInfo.getlMileage() > 0) {
				orderInfo.setStrCardYn("2");
			} else { // 마일리지사용안할경우
				useMileage = false;
				orderInfo.setStrCardYn("0");
			}
		}

		if (!useMileage) {
			orderInfo.setStrCardYn("0");
			orderInfo.setlMileage(0L);
			// The cash path normalizes the displayed fare (rounded down and clamped) and writes it
			// to orderInfo before sending.
			adjustPay(false, false);
		}

		// Cancelling the location search keeps its onPostExecute from changing the start fields
		// while the save runs.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}

		saveTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				// The order is replaced by the reply object, and the task always reports true.
				// showSaveResult decides success from its return code.
				orderInfo = StaticObj.saveOrder(saveType, "0", orderInfo, "0");
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				StaticObj.showStop("OrderSave");
				saveTask = null;

				handler.sendEmptyMessage(4);
			}
			@Override
			protected void onPreExecute() {
				StaticObj.showPro("OrderSave");
			}
		};
		saveTask.execute(null, null, null);
	}
	
	/**
	 * Handles code 4. A return code of "00" shows a summary dialog whose OK button closes the
	 * screen. Any other code shows only a toast of the server message, if there is one, and the
	 * form stays open so the user can try again.
	 */
	private void showSaveResult() {
		if (orderInfo != null) {
			if ("00".equals(orderInfo.getStrRtn())) { // 정상처리인가?
				LayoutInflater mInflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dialogLayout = mInflater.inflate(
						R.layout.ord_save_info, null);

				String strRtnMsg = orderInfo.getStrRtnMsg();
				String strTag = "";
				String[] strArr = new String[] { "출발지 미지정", "등록", "수정" };
				// The first of the three tags found in the message is wrapped in a colored font
				// tag for Html.fromHtml. For example, "등록되었습니다" becomes "<font
				// color='#5471B3'>등록</font>되었습니다". The list order decides which tag wins when
				// several appear.
				for (String s : strArr) {
					if (strRtnMsg.indexOf(s) != -1) {
						strTag = s;
						int nIdx = strRtnMsg.indexOf(strTag);
						StringBuilder sb = new StringBuilder();
						sb.append(strRtnMsg.substring(0, nIdx));
						sb.append("<font color=\'#5471B3\'>").append(strTag)
								.append("</font>");
						sb.append(strRtnMsg.substring(nIdx + strTag.length()));
						strRtnMsg = sb.toString();
						break;
					}
				}

				TextView txtTitle = (TextView) dialogLayout
						.findViewById(R.id.TXT_P_TITLE); // 출발지미지정..등록되었습니다
				txtTitle.setText(Html.fromHtml(strRtnMsg));

				// The landline is shown if present, otherwise the mobile number.
				String str1 = "";
				if (!TextUtils.isEmpty(orderInfo.getStrCustTel()))
					str1 = Utility.getTelNumber(orderInfo.getStrCustTel());
				else
					str1 = Utility.getTelNumber(orderInfo.getStrCustHp());

				String str2 = orderInfo.getStrDest();
				if (TextUtils.isEmpty(str2))
					str2 = "미정";

				StringBuilder sb = new StringBuilder();
				if (!TextUtils.isEmpty(orderInfo.getStrStartAreaNm())) {
					sb.append(orderInfo.getStrStartAreaNm());
				}
				if (!TextUtils.isEmpty(orderInfo.getStrStartDetail()))
					sb.append(String.format("\n{%s}", orderInfo
							.getStrStartDetail()));

				((TextView) dialogLayout.findViewById(R.id.TXT_P_TEL))
						.setText(str1);
				((TextView) dialogLayout.findViewById(R.id.TXT_P_START)).setText(sb.toString());
				((TextView) dialogLayout.findViewById(R.id.TXT_P_DEST))
						.setText(str2);
				if (!TextUtils.isEmpty(orderInfo.getStrMemo())) {
					((LinearLayout) dialogLayout.findViewById(R.id.LINE_P_MEMO)).setVisibility(View.VISIBLE);
					((TextView) dialogLayout.findViewById(R.id.TXT_P_MEMO))
							.setText(orderInfo.getStrMemo());
				}
				((TextView) dialogLayout.findViewById(R.id.TXT_P_PAY))
						.setText(Utility.StrToComma(orderInfo.getlPay())	+ "원");

				Button okButton = (Button) dialogLayout
						.findViewById(R.id.BTN_POP_OK);
				okButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (orderSaveDialog != null)
							orderSaveDialog.dismiss();
						closeActivity();
					}
				});
				CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
				builder.setContentView(dialogLayout);
				orderSaveDialog = builder.create();
				// Not cancelable, so the only way out is OK, which also finishes the screen.
				orderSaveDialog.setCancelable(false);
				orderSaveDialog.show();
			} else {
				MESSAGEINFO info = new MESSAGEINFO();
				if (isAddMode)
					info.setsTitle("저장 실패");
				else
					info.setsTitle("수정 실패");
				info.setsMessage(orderInfo.getStrRtnMsg());
				if (!TextUtils.isEmpty(orderInfo.getStrRtnMsg())) {
					StaticObj.showToast(orderInfo.getStrRtnMsg());
				}
			}
		}
	}
	
	/**
	 * Runs on each resume in add mode. It fetches the mileage balance on a worker thread, then
	 * sends code 11 to refresh the banner. It uses the same task slot as the location search and
	 * cancels whatever is there.
	 */
	private void loadMileage(){
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				StaticObj.getMileage();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				StaticObj.showStop("");
				asyncTask = null;
				handler.sendEmptyMessage(11);
			}

			@Override
			protected void onPreExecute() {
				StaticObj.showPro("");
			}
		};
		asyncTask.execute(null, null, null);
	}
	
	/**
	 * Returns 0 when location is off, 1 for GPS only, 2 for network only and 3 for both. On API 19
	 * and later, the standard LOCATION_MODE values already follow this numbering. Older versions
	 * parse the allowed-providers string instead. After a user request, modes 0 and 1 offer to
	 * open the location settings.
	 */
	private int checkLocationMode(){
		int result = 0;
		if(Build.VERSION.SDK_INT >= 19) {
			int mode;
			try {
				// A failed read counts as location off.
				mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Exception e) {
				mode = 0;
			}
			result = mode;
		}else{
			String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (TextUtils.isEmpty(locationProviders)) {
				result = 0;
			}else{
				boolean gpsEnabled = locationProviders.toLowerCase().indexOf("gps") >= 0;
				boolean networkEnabled = locationProviders.toLowerCase().indexOf("network") >= 0;
				if(gpsEnabled && networkEnabled){
					result = 3;
				}else if(gpsEnabled){
					result = 1;
				}else if(networkEnabled){
					result = 2;
				}
			}
		}
		if(startPosRequested){
			String message = "";
			if(result == 0){
				message = "현재 위치를 가져올 수 없습니다.\n사용자 위치 설정 화면으로 이동하시겠습니까?";
			}else if(result == 1){
				message = "위성 GPS만 사용 가능합니다.\n내 위치를 파악하기 위해 GPS, Wi-Fi, 모바일 네트워크 사용이 필요합니다.\n사용자 위치 설정 화면으로 이동하시겠습니까?";
			}else if(result == 2){
				message = "";
			}else if(result == 3){
				message = "";
			}
			if(!TextUtils.isEmpty(message)){
				LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        final View dialogLayout = mInflater.inflate(R.layout.alert_notice_gps, null);
		        TextView txt = (TextView)dialogLayout.findViewById(R.id.TXT_P_MESSAGE);
		        txt.setText(message);
		        Button btnCancel = (Button)dialogLayout.findViewById(R.id.BTN_POP_CANCEL);
		        btnCancel.setOnClickListener(new OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				messageDialog.dismiss();
		 			}
		 		});
		        Button btnOK = (Button)dialogLayout.findViewById(R.id.BTN_POP_OK);
		        btnOK.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = null;
						// On API 15 and later, the location-source settings screen opens; earlier
						// versions open the security settings.
						if(Build.VERSION.SDK_INT >= 15){
							intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						}else{
							intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
						}
						startActivity(intent);
						messageDialog.dismiss();
					}
				});
		        CustomDialog.Builder builder = new CustomDialog.Builder(OrdAddAct.this, R.layout.popup_design_content_view);
			    builder.setContentView(dialogLayout);
			    messageDialog = builder.create();
			    messageDialog.show();
			}
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void requestLocation() {
		int provider = checkLocationMode();
		
		// With location off, nothing is registered and locationManager stays unset.
		if(provider == 0)	return;
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location gpsLocation = null;
		Location networkLocation = null;
		
		if (provider == 1 || provider == 3) {
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (provider == 2 || provider == 3) {
			networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (startPosRequested) {
			if(networkLocation != null && gpsLocation != null){
				if(networkLocation.getTime() > gpsLocation.getTime()){
					lastLocation = networkLocation;
				}else{
					lastLocation = gpsLocation;
				}
			}else{
				// If only one provider has a cached fix, that one is used.
				if(networkLocation == null) networkLocation = gpsLocation;
				if(networkLocation != null) lastLocation = networkLocation;
			}
			
			startAreaView.setText("현재 위치 가져 오는 중..");
			if (lastLocation != null) {
				long gap = (System.currentTimeMillis()-lastLocation.getTime()) / 1000; //gap time in second 
				if(gap <= 60){
					searchPoiByLocation();
				}else{
					lastLocation = null;
				}
			}
		}

		//gps, network provider 둘다 사용
		startLocationUpdates(provider);
	}
	
	/**
	 * Fills the views from orderInfo. In edit mode it also sets the title and the stored start
	 * text; in add mode the start text is the store's area name. The payment part depends on the
	 * order's card flag.
	 */
	private void fillForm(){
		if(!isAddMode){
			TextView txt = (TextView)findViewById(R.id.TXT_ADD_TITLE);
			txt.setText("대리요청(수정중입니다)");
			
			StringBuilder sb = new StringBuilder();
			if(!TextUtils.isEmpty(orderInfo.getStrStartAreaNm())){
				sb.append(orderInfo.getStrStartAreaNm());
			}
			if(!TextUtils.isEmpty(orderInfo.getStrStartDetail())) {
				sb.append("[").append(orderInfo.getStrStartDetail()).append("]");
			}
			startAreaView.setText(sb.toString());
		}else{
			startAreaView.setText(StaticObj.loginInfo.getsCustAreaNm());
		}
		
		TextView txt = (TextView)findViewById(R.id.TXT_TITLE);
		txt.setText(StaticObj.loginInfo.getsStoreName());
		
		if(TextUtils.isEmpty(orderInfo.getStrCustTel())){
			phoneEdit.setText(orderInfo.getStrCustHp());
		}else{
			phoneEdit.setText(orderInfo.getStrCustTel());
		}
		
		// In edit mode this setText is swallowed by the skip flag set in onCreate, so loading the
		// order starts no search.
		if(!TextUtils.isEmpty(orderInfo.getStrDest()))
			destEdit.setText(orderInfo.getStrDest());
	
		StringBuilder sb = new StringBuilder();
		sb.append(orderInfo.getStrDestAreaNm());
		if (!TextUtils.isEmpty(orderInfo.getStrDestDetail()))
			sb.append(" [").append(orderInfo.getStrDestDetail()).append("]");

		if(!TextUtils.isEmpty(sb.toString())){
			destAreaView.setText(sb.toString());
		}
		
		if (!TextUtils.isEmpty(orderInfo.getStrMemo())) {
			memoEdit.setText(orderInfo.getStrMemo().trim());	
		}
		
		// For a mileage order, the full fare is rebuilt and the used mileage is added back to the
		// balance, so the split can be edited again. For example, pay 10000, mileage 5000 and
		// balance 2000 give payAmount 15000 and balance 7000.
		if (orderInfo.getStrCardYn().equals("2")) {
			useMileage = true;
			payAmount = orderInfo.getlPay()+orderInfo.getlMileage();
			StaticObj.lMyMileage = StaticObj.lMyMileage + orderInfo.getlMileage();
			setMileageMode(false);
		}else if(orderInfo.getStrCardYn().equals("1")){
			// Card-paid orders cannot be edited here: code 12 shows the notice and then closes the
			// screen.
			handler.sendMessage(Message.obtain(handler, 12,"카드결제 오더는 수정 할수 없습니다.\n콜센터로 문의 하시기 바랍니다."));
		}else{
			payAmount = orderInfo.getlPay();
			payEdit.setText(Utility.StrToComma(orderInfo.getlPay())+"원");
			payEdit.setText(Utility.StrToComma(payAmount)+"원");
		}
	}

	/**
	 * Sends the request over StaticObj.nweasy on a worker thread and returns 0.0 at once. The real
	 * distance and fare arrive later as handler codes 16 and 3.
	 */
	protected double getRange(String strReq, POIDATA poiData, String sArea) {

		new AsyncTask<Void, Void, Double>() {
			@Override
			protected Double doInBackground(Void... params) {
				Double result = 0.0;
				if (StaticObj.isLoginEasy) {
					// The reply is parsed only if its header has type 150 and subtype 1050.
					// Otherwise the result stays 0.0.
					StaticObj.nweasy.SendData(230, 1050, strReq.getBytes());

					byte[] buf = new byte[8];
					byte[] hbuf = StaticObj.nweasy.recvHeader(buf);
					int nLen = StaticObj.nweasy.getDataLength(hbuf);

					if (hbuf != null
							&& StaticObj.nweasy.getnType(hbuf) == 150
							&& StaticObj.nweasy.getnSubType(hbuf) == 1050) {

						try {
							// 받은 길이에서 헤더 8바이트를 뺀 만큼 수신
							byte[] sData = StaticObj.nweasy.recvData(hbuf, nLen - 8);

							String sData2 = new String(sData, "EUC-KR");

							// Fields in the reply are separated by the ESC character (0x1b); the
							// distance is read from the fourth field.
							String[] sArr = Utility.split(sData2,
									String.valueOf((char) 0x1b));
							double range = (1 < Utility.StringToInt(sArr[0]) * 4) ? Utility.StringToDouble(sArr[3]) : 0;

							result = range;
						} catch (IOException e) {
							StaticObj.nweasy.close();
							return 0.0;
						}
					}
				}
				// The connection is closed after each request, and also on read errors.
				StaticObj.nweasy.close();
				return result;
			}

			@Override
			protected void onPostExecute(Double result) {
				// The distance is cut to whole units before it is passed to StaticObj.getPay.
				String sRange = String.valueOf(result.intValue());
				int nPay = StaticObj.getPay(poiData, sArea, sRange);
				handler.sendMessage(Message.obtain(handler, 3, "" + nPay));
				handler.sendMessage(Message.obtain(handler, 16, result));
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				StaticObj.startNetworkEasy();
			}

		}.execute(null, null, null);

		return 0.0;
	}
	
	/**
	 * Converts both TM points to lat/lon and asks Searcher for a route. On success, the distance
	 * of the last returned item sets the fare through getPay, and codes 3 and 16 are sent. On
	 * failure nothing is sent, so the fare and distance stay as they were.
	 */
	protected void getRangeNaver(final long sX, final long sY, POIDATA poiData, String sArea){
		double[] dStart = Utility.TMToLL(sX, sY);
		double[] dDest = Utility.TMToLL(poiData.getlTmX(), poiData.getlTmY());
		
		ROUTEDATA start = new ROUTEDATA();
		ROUTEDATA end = new ROUTEDATA();
		
		start.setdTmx(dStart[0]);
		start.setdTmy(dStart[1]);
		start.setsName("출발지");
			
		end.setdTmx(dDest[0]);
		end.setdTmy(dDest[1]);
		end.setsName("도착지");
		
		new Searcher().searchKeyword(start,end, new OnFinishSearchListener() {
			@Override
			public void onSuccess(List<Item> itemList) {
				double result = 0;
				// Each item overwrites result, so only the last item's distance counts; an empty
				// list gives 0, which showDistance hides.
				for(Item item : itemList){
					result = Utility.StringToDouble(item.sDistance);
				}
				
				int nPay = StaticObj.getPay(poiData, sArea, ""+result);
				handler.sendMessage(Message.obtain(handler,3,""+nPay));
				handler.sendMessage(Message.obtain(handler,16,result));
				
			}
			
			@Override
			public void onFail() {
			}
		});
	}
	
	// /------------------------ job 스레드 ----------------------------

	@Override
	public void onClick(View view) {
		// In mileage mode the minus and plus buttons move mileage; otherwise they step the cash
		// fare by 1000.
		if (view.getId() == R.id.BTN_CASH_MINUS) {
			if (useMileage)
				adjustMileage(false);
			else
				adjustPay(false, true);
		} else if (view.getId() == R.id.BTN_CASH_PLUS) { // 요금 올림/내림
			if (useMileage)
				adjustMileage(true);
			else
				adjustPay(true, true);
		} else if (view.getId() == R.id.BTN_ORD_INIT) {
			// In add mode this clears the form; in edit mode the same button closes the screen.
			if (isAddMode)
				resetForm();
			else
				closeActivity();
		} else if (view.getId() == R.id.BTN_ORD_ADD) {
			// The save goes through the handler, so it runs as a separate message after this click
			// has been handled.
			handler.sendEmptyMessage(7);
		} else if (view.getId() == R.id.BTN_CALL) {
			callJisa();
		} else if (view.getId() == R.id.BTN_BACK
				|| view.getId() == R.id.LINE_BACK) {
			closeActivity();
		} else if (view.getId() == R.id.TXT_PAY) {

		} else if (view.getId() == R.id.LINE_DOWN) {
			// The popup is shown first and its list filled afterwards by buildMemoMenu.
			if (memoMenu != null) {
				memoMenu.show();
			}
			buildMemoMenu();
		}  else if (view.getId() == R.id.TXT_POS_START) {
			// Ignored while a reverse search is already running.
			if(!searchingFlag){
				startPosRequested = true;
				requestLocation();
			}
		} else if (view.getId() == R.id.BTN_MIC || view.getId() == R.id.LINE_MIC) {
			StaticObj.setSTT_(true, StaticObj.SEARCH_DAUM_ORDADD);
		} else if (view.getId() == R.id.BTN_CASH || view.getId() == R.id.TXT_CASH) {
			// The radio images and the text labels beside them share these branches; both paths go
			// through setMileageMode with the balance check.
			useMileage = false;
			setMileageMode(true);			
		} else if (view.getId() == R.id.BTN_MILEAGE || view.getId() == R.id.TXT_MILEAGE) {
			useMileage = true;
			setMileageMode(true);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle extras = getIntent().getExtras();
		// Expects the launching intent to carry extras. A missing flag means add mode.
		isAddMode = extras.getBoolean(StaticObj.PREF_NAME+"_ADD", true);
		// Registers this screen in StaticObj's shared references; onResume sets g_Context again.
		StaticObj.g_Context = this;
		StaticObj.ordAddAct = this;
		setContentView(R.layout.act_ord_add);

		mileageTopView = (TextView)findViewById(R.id.TXT_MILEAGE_TOP);
		distanceView = (TextView)findViewById(R.id.TXT_DISTANCE_INFO);
		
		phoneEdit = (EditText) findViewById(R.id.EDIT_PHONE);
		startAreaView = (TextView)findViewById(R.id.TXT_SNAME_DETAIL);
		destEdit = (EditText) findViewById(R.id.EDIT_FNAME);
		destAreaView = (TextView) findViewById(R.id.TXT_DNAME);
		memoEdit = (EditText) findViewById(R.id.EDIT_MEMO);
		downLine = (LinearLayout) findViewById(R.id.LINE_DOWN);
		payEdit = (EditText) findViewById(R.id.TXT_PAY);
		modDateView = (TextView) findViewById(R.id.TXT_MOD_DATE);
		payTitleView = (TextView)findViewById(R.id.TXT_PAY_TITLE);
		cashRadio = (Button)findViewById(R.id.BTN_CASH);
		mileageRadio = (Button)findViewById(R.id.BTN_MILEAGE);
		mileagePayView = (EditText)findViewById(R.id.EDIT_MILEAGE_PAY);
		mileageInfoView = (TextView)findViewById(R.id.TXT_MILEAGE_INFO);
		TextView txtCash = (TextView)findViewById(R.id.TXT_CASH);
		TextView txtMileage = (TextView)findViewById(R.id.TXT_MILEAGE);
		
		cashRadio.setOnClickListener(this);
		mileageRadio.setOnClickListener(this);
		txtCash.setOnClickListener(this);
		txtMileage.setOnClickListener(this);
		
		((Button)findViewById(R.id.BTN_MIC)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.LINE_MIC)).setOnClickListener(this);
		((TextView) findViewById(R.id.TXT_POS_START)).setOnClickListener(this);
		downLine.setOnClickListener(this);
		payEdit.setOnClickListener(this);
		payEdit.setOnFocusChangeListener(payFocusListener);

		((Button) findViewById(R.id.BTN_BACK)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.LINE_BACK)).setOnClickListener(this);

		cashPlusButton = (Button) findViewById(R.id.BTN_CASH_PLUS);
		cashMinusButton = (Button) findViewById(R.id.BTN_CASH_MINUS);
		cashMinusButton.setOnTouchListener(new CashRepeatTouchListener());
		cashMinusButton.setOnLongClickListener(new CashLongClickListener());
		cashMinusButton.setOnClickListener(this);
		cashPlusButton.setOnTouchListener(new CashRepeatTouchListener());
		cashPlusButton.setOnLongClickListener(new CashLongClickListener());
		cashPlusButton.setOnClickListener(this);
		initButton = (Button) findViewById(R.id.BTN_ORD_INIT);
		initButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.BTN_ORD_ADD);
		addButton.setOnClickListener(this);
		((Button) findViewById(R.id.BTN_CALL)).setOnClickListener(this);

		phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		destEdit.setOnTouchListener(destTouchListener);
		destEdit.addTextChangedListener(destTextWatcher);

		if (isAddMode) {
			orderInfo = new ORDERINFO();
			SharedPreferences pref = getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, Activity.MODE_PRIVATE);
			// The hidden number stored with the login is used if that preference is on and the
			// number is set. Otherwise the order uses StaticObj.sDpNum.
			boolean useTel = pref.getBoolean(StaticObj.PREF_NAME+"_ORD_TEL_USE", true); //대표번호 사용
			String hideTel = StaticObj.loginInfo.getsCustHideTel();
			if(useTel&&!TextUtils.isEmpty(hideTel)) orderInfo.setStrCustTel(hideTel);
			else orderInfo.setStrCustTel(StaticObj.sDpNum);
			
			orderInfo.setlPay(StaticObj.loginInfo.getLordPayBasic());
			// nTakSong is 1 only when the login's value is exactly 1; any other value gives 0.
			if(StaticObj.loginInfo.getnTaksong()!=1)	orderInfo.setnTakSong(0);
			else orderInfo.setnTakSong(1);
			
			orderInfo.setStrStart(StaticObj.loginInfo.getsCustLoaction());
			orderInfo.setStrStartAreaCod(StaticObj.loginInfo.getsAreaCod());
			orderInfo.setlStartTmX(StaticObj.loginInfo.getlTmX());
			orderInfo.setlStartTmY(StaticObj.loginInfo.getlTmY());
			orderInfo.setStrStartDetail(StaticObj.loginInfo.getsAresPosNM());
		} else {
			// The flag is set before fillForm writes the stored destination, so that write starts
			// no search.
			ignoreTextChange = true;
			orderInfo = (ORDERINFO) StaticObj.ordInfoMod.clone();
			modDateView.setVisibility(View.VISIBLE);
			String sModDate = Utility.getDateFormat(orderInfo.getStrDate(),"HH:mm");
			if (!TextUtils.isEmpty(sModDate))
				modDateView.setText(Html.fromHtml("<font color='#8FC31F'>접수:</font>"+ "<font color='#000000'>"+ sModDate + "</font>"));
			else
				modDateView.setVisibility(View.GONE);

			initButton.setBackgroundResource(R.mipmap.ord_close);
			addButton.setBackgroundResource(R.drawable.i_ord_mod);
		}

		// Built on the main thread, so every code sent here by timers, threads or tasks is handled
		// on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					StaticObj.exitNotice(msg);
				else if (msg.what == 2)
					StaticObj.alertNotice(msg);
				else if(msg.what == 12){
					showAlert(msg);
				}else if (msg.what == 3){
					onPayMessage(msg);
				}else if (msg.what == 4){
					showSaveResult();
				}else if (msg.what == 5){
					adjustPay(true, true);
				}else if (msg.what == 6){
					adjustPay(false, true);
				}else if (msg.what == 7){
					saveOrder();
				}else if (msg.what == 10 ){
					showDestMenu();
				}else if (msg.what == 11){
					animateMileage();
				}else if (msg.what == 16){
					showDistance((Double)msg.obj);
				}
			}
		};

		// Runs after the handler exists: a card order's alert, the location timer and the tasks post through it.
		fillForm();
		// Memos load before the screen is used, so saveMemo's duplicate check and oldest-row
		// eviction see the current table.
		loadMemos();
		// startPosRequested is still false here, so this only registers providers and caches
		// fixes, with no search and no settings dialog.
		requestLocation();
		StaticObj.isAdPageCall = true;
	}

	/**
	 * Back first closes an open address popup, then an open memo popup, and only then the screen.
	 * true is returned for back; other keys reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menuShowing){
				try {
					if (destMenu != null) {
						destMenu.dismiss(false);
						menuShowing = false;
					}
				} catch (Exception e) {
					// If dismissing the popup throws, back closes the screen instead.
					closeActivity();
				}
			}else if(memoMenuShowing){
				try {
					if (memoMenu != null) {
						memoMenu.dismiss(false);
						memoMenuShowing = false;
					}
				} catch (Exception e) {
					closeActivity();
				}
			}else{
				closeActivity();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * g_Context is set again because other screens may replace it while this one is paused. In add
	 * mode the mileage balance is reloaded on every resume; in edit mode the banner is hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StaticObj.g_Context = this;
		if(!isAddMode){
		}
		if (isAddMode)
			loadMileage();
		else {
			mileageTopView.setVisibility(View.GONE);
		}
	}
	
	public void wmRemove() {
	}
}
