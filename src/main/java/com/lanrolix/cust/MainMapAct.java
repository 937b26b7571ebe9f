/*
 * Runs the customer's home map. The camera follows the first location fix, and each time it stops
 * with no finger on the map, NearbyPoiTask looks up the centre and showPoiAddress makes the found
 * place the start point. Typed or spoken searches go through StaticObj.getPoiSearch and come back
 * as handler messages 10 (a pick list built by showSearchList) or 20 (one place). Touch state
 * arrives through TouchableWrapper's callbacks into touchReleased, and ignoreCameraIdle lets a
 * move to a chosen place skip one lookup. StaticObj holds this activity as mainMapAct and holds
 * the shared results, the chosen start and the menu.
 */
package com.lanrolix.cust;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Order.DestAct;
import com.lanrolix.cust.Order.OrdAddAct;
import com.lanrolix.store.Setting.AddressListAdapter;

import java.util.Vector;

/**
 * The customer's home map: the start point is the map centre (or a search result), the side menu
 * opens the other screens, and the order form is started from here.
 */
public class MainMapAct extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, TouchableWrapper.TouchActionDown, TouchableWrapper.TouchActionUp {

	/**
	 * The zoom for both the start-up camera move and the first live fix.
	 */
	float defaultZoom = 16;

	GoogleMap googleMap;
	SupportMapFragment mapFragment;
	LocationManager locationManager;
	GpsLocationListener gpsListener;
	/**
	 * The device's last fix, or the fallback point; cameraLatLng below is the map centre at the
	 * last idle, and both lookups search around it.
	 */
	LatLng currentLatLng;
	LatLng cameraLatLng;
	boolean hasInitialLocation = false;
	/**
	 * False between TouchableWrapper's down and up callbacks, so pauses during a drag start no
	 * lookups.
	 */
	boolean touchReleased = true;
	/**
	 * false swallows the next camera idle (a move to a chosen POI), so its address is not
	 * overwritten by a reverse lookup of the map centre.
	 */
	boolean ignoreCameraIdle = true;

	TopMenuView topMenuView;
	TextView blankText;
	TextView menuListText;
	EditText searchEdit;
	TextView addressText;
	LinearLayout searchListLayout;
	ListView searchListView;
	boolean menuOpen = false;

	/** The start point shown on the map, handed to the order form. */
	POIDATA selectedPoi;
	Vector<POIDATA> listItems = new Vector<POIDATA>();
	public Vector<POIDATA> mVecPoi = new Vector<POIDATA>();
	public Handler handler;

	/**
	 * The running reverse lookup, kept so a newer camera stop or onStop can cancel it; it clears
	 * itself on completion.
	 */
	NearbyPoiTask nearbyTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_map);

		// Registers this activity as StaticObj's current context and home screen before the
		// StaticObj calls below, which work against it.
		StaticObj.g_Context = this;
		StaticObj.mainMapAct = this;
		StaticObj.dbCreate();
		StaticObj.mySetLoad();
		StaticObj.chkVersion();

		// 1 and 2 hand notices to StaticObj, 10 shows mVecPoi as a pick list and 20 shows the POI
		// in obj (both sent by StaticObj.getAreaSearch for SEARCH_DAUM_MAINACT).
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					StaticObj.exitNotice(msg);
				} else if (msg.what == 2) {
					StaticObj.alertNotice(msg);
				} else if (msg.what == 10) {
					showSearchList();
				} else if (msg.what == 20) {
					showPoiAddress((POIDATA) msg.obj, true);
				}
			}
		};

		topMenuView = (TopMenuView) findViewById(R.id.topMenuView);
		blankText = (TextView) findViewById(R.id.TXT_BLANK);
		menuListText = (TextView) findViewById(R.id.MENU_LIST);
		searchEdit = (EditText) findViewById(R.id.EDIT_SEARCH);
		addressText = (TextView) findViewById(R.id.TXT_MAP_ADDRESS);
		searchListLayout = (LinearLayout) findViewById(R.id.LINE_SEARCH_LIST);
		searchListView = (ListView) findViewById(R.id.LIST_SEARCH);

		menuListText.setOnClickListener(this);
		blankText.setOnClickListener(this);
		((Button) findViewById(R.id.BTN_MIC)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_SEARCH)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_DEST)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_ORD_ADD)).setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchAddress();
				}
				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows of listItems match the adapter's rows one to one, header rows included,
				// because showSearchList fills the adapter from listItems.
				POIDATA poi = listItems.get(position);
				// Header (-1) and related-word (-2) rows are not places.
				if (poi.getnJibun() >= 0) {
					searchListLayout.setVisibility(View.GONE);
					showPoiAddress(poi, true);
				}
			}
		});

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		// onMapReady runs once the map exists; location starts only after the map has loaded, so
		// googleMap is set before any camera move.
		mapFragment.getMapAsync(this);

		Button timeLineButton = (Button) findViewById(R.id.TIME_LINE_BTN);
		timeLineButton.setOnClickListener(this);
		timeLineButton.setVisibility(View.VISIBLE);
		ImageView imgNew = (ImageView) findViewById(R.id.ic_new);
		// Only a stored 0 hides the marker.
		if (PrefUtil.getAppSharedInt(this, "CNS_TIMELINE_NEW", 1) == 0) {
			imgNew.setVisibility(View.GONE);
		} else {
			imgNew.setVisibility(View.VISIBLE);
			imgNew.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			Animation sampleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_new);
			imgNew.setAnimation(sampleAnimation);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StaticObj.g_Context = this;
		StaticObj.mainMapAct = this;
		StaticObj.checkAdPage(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start both are still null, because startLocationUpdates creates them after
		// the map loads; later starts resume the updates removed in onStop.
		if (locationManager != null && gpsListener != null) {
			requestGpsUpdates();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationManager != null && gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a stopped screen is
		// not updated.
		if (nearbyTask != null) {
			nearbyTask.cancel(true);
			nearbyTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (locationManager != null && gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
		// Clears the reference only while it still points here, so a newer instance that
		// registered in its onCreate is not wiped.
		if (StaticObj.mainMapAct == this) {
			StaticObj.mainMapAct = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.MENU_LIST) {
			setMenuVisibility();
		} else if (v.getId() == R.id.TXT_BLANK) {
			if (menuOpen) {
				setMenuVisibility();
			}
		} else if (v.getId() == R.id.BTN_MIC) {
			// Tagged with SEARCH_DAUM_MAINACT so the spoken query's results come back to this
			// handler.
			StaticObj.setSTT_(true, StaticObj.SEARCH_DAUM_MAINACT);
		} else if (v.getId() == R.id.BTN_SEARCH) {
			searchAddress();
		} else if (v.getId() == R.id.BTN_DEST) {
			// The list tab, as the menu opens it: a chosen row comes back through sendOrdAdd.
			Intent intent = new Intent(this, DestAct.class);
			intent.putExtra("ISMENU", true);
			startActivity(intent);
		} else if (v.getId() == R.id.BTN_ORD_ADD) {
			sendOrdAdd();
		} else if (v.getId() == R.id.TIME_LINE_BTN) {
			StaticObj.startTimeLine(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOpen) {
				setMenuVisibility();
			} else if (searchListLayout.getVisibility() == View.VISIBLE) {
				searchListLayout.setVisibility(View.GONE);
			} else {
				StaticObj.ProgClose("종료 하시겠습니까?");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the order form. It takes the map's start point from StaticObj.startPOI and a
	 * destination chosen from the saved list from StaticObj.myPoi (set by DestListFragment).
	 */
	public void sendOrdAdd() {
		if (selectedPoi != null) {
			// A clone, so later picks on the map do not change the order form's start; with
			// nothing picked, any earlier startPOI stays.
			StaticObj.startPOI = (POIDATA) selectedPoi.clone();
		}
		startActivity(new Intent(this, OrdAddAct.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Searches the word as if typed into the search box. An empty word is ignored.
	 */
	public void RelationWordSearch(String relStr) {
		if (!TextUtils.isEmpty(relStr)) {
			searchEdit.setText(relStr);
			searchAddress();
		}
	}

	/**
	 * Queries shorter than 2 characters are ignored. The results come back through handler
	 * message 10 or 20 (StaticObj.getAreaSearch).
	 */
	private void searchAddress() {
		String query = searchEdit.getText().toString().trim();
		// A one-character query such as "a" stops here without touching the keyboard or the search
		// state.
		if (query.length() < 2) {
			return;
		}
		setKeyboardVisible(false);
		// Resets StaticObj's search paging to the first page before a new query.
		StaticObj.isNaverAddress = true;
		StaticObj.nNaverPage = 1;
		StaticObj.nQueryRank = 1;
		// Runs off the UI thread; its results arrive only through the handler.
		new PoiSearchTask(query).execute(new Void[]{null, null, null});
	}

	private void showSearchList() {
		// Rebuilt from scratch on each result: two optional header rows, then every result in
		// mVecPoi.
		listItems.clear();
		AddressListAdapter adapter = new AddressListAdapter(this, AddressListAdapter.MAIN_MAP);
		adapter.setStrSearch(searchEdit.getText().toString().trim());
		// Header rows are added only when the last search brought related words.
		if (StaticObj.isNaverSearch && !TextUtils.isEmpty(StaticObj.strRelationWords)) {
			POIDATA h = new POIDATA();
			h.setnJibun(-1);
			h.setsAddress("연관 검색어");
			listItems.add(h);
			POIDATA h1 = new POIDATA();
			h1.setnJibun(-2);
			h1.setsAddress(StaticObj.strRelationWords);
			listItems.add(h1);
		}
		for (POIDATA poi : mVecPoi) {
			// 9 marks the last result of a page and is shown as 4.
			if (poi.getnJibun() == 9) {
				poi.setnJibun(4);
			}
			listItems.add(poi);
		}
		for (POIDATA poi : listItems) {
			adapter.addItem(poi);
		}
		searchListView.setAdapter(adapter);
		// Header rows alone do not open the list; only real results do.
		if (mVecPoi.size() > 0) {
			searchListLayout.setVisibility(View.VISIBLE);
		} else {
			StaticObj.showToast("검색 결과가 없습니다.");
		}
	}

	/**
	 * The map position of a POI by its type: 4 holds degrees, 1 holds 1/360000 degrees, the rest
	 * TM coordinates. null when it has none.
	 */
	private LatLng poiLatLng(POIDATA poi) {
		// Type 4 also gets TM coordinates worked out from its degrees, so the start carries both.
		if (poi.getnJibun() == 4) {
			double lat = Utility.StringToDouble(poi.getsLat());
			double lon = Utility.StringToDouble(poi.getsLon());
			double[] points = Utility.LLToTM(lat, lon);
			poi.setlTmX((long) points[0]);
			poi.setlTmY((long) points[1]);
			return new LatLng(lat, lon);
		} else if (poi.getnJibun() == 1) {
			// For example, 13500000 / 360000 = 37.5 degrees.
			return new LatLng(Utility.StringToDouble(poi.getsLat()) / 360000.0, Utility.StringToDouble(poi.getsLon()) / 360000.0);
		} else if (poi.getlTmX() != 0 || poi.getlTmY() != 0) {
			double[] points = Utility.TMToLL(poi.getlTmX(), poi.getlTmY());
			return new LatLng(points[0], points[1]);
		}
		return null;
	}

	/**
	 * Makes the POI the start point and shows its address. With moveMap the camera goes there
	 * (when the POI has a position); a POI without one takes the map centre.
	 */
	private void showPoiAddress(POIDATA poi, boolean moveMap) {
		if (poi == null || poi.getnJibun() < 0) {
			return;
		}
		LatLng latLng = poiLatLng(poi);
		// Without a position the place takes the map centre's TM point. Before the first camera
		// idle cameraLatLng is null, and the place stays without one.
		if (latLng == null && cameraLatLng != null) {
			double[] points = Utility.LLToTM(cameraLatLng.latitude, cameraLatLng.longitude);
			poi.setlTmX((long) points[0]);
			poi.setlTmY((long) points[1]);
		}
		if (poi.getnJibun() == 8 && TextUtils.isEmpty(poi.getsBunjiM())) {
			// As StartAct does: what a located address has beyond its area names is its number.
			StringBuilder area = new StringBuilder();
			for (String part : new String[]{poi.getsSido(), poi.getsSiGunGu(), poi.getsGu(), poi.getsDong()}) {
				if (!TextUtils.isEmpty(part)) {
					area.append(area.length() > 0 ? " " : "").append(part);
				}
			}
			// With sido "A", gu "B", dong "C" and address "A B C 45-6", area becomes "A B C" and
			// the number kept is "45-6".
			poi.setsBunjiM(Utility.getReplaceString(poi.getsAddress(), area.toString(), "").trim());
		}
		// When StaticObj gives no text, the name is shown, or else the address.
		String address = StaticObj.getPoiAddress(poi);
		if (TextUtils.isEmpty(address)) {
			address = TextUtils.isEmpty(poi.getsFname()) ? poi.getsAddress() : poi.getsFname();
		}
		addressText.setText(address);

		if (poi.getnJibun() == 4) {
			// For type 4 the start is whatever StaticObj.getAreaName returns for the place.
			selectedPoi = StaticObj.getAreaName(poi);
		} else {
			selectedPoi = (POIDATA) poi.clone();
			if (selectedPoi.getnJibun() == 1) {
				// Type 1 also needs its area code, and its TM point worked out from the degrees
				// found above.
				selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
				if (latLng != null) {
					double[] points = Utility.LLToTM(latLng.latitude, latLng.longitude);
					selectedPoi.setlTmX((long) points[0]);
					selectedPoi.setlTmY((long) points[1]);
				}
			}
		}
		// The start always carries some address text, at worst the one just shown.
		if (TextUtils.isEmpty(selectedPoi.getsAddress())) {
			selectedPoi.setsAddress(address);
		}

		if (moveMap && latLng != null && googleMap != null) {
			// Set before animating, so the idle at the end of this move is skipped once and the
			// chosen place's address is kept.
			ignoreCameraIdle = false;
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		}
	}

	private void setKeyboardVisible(boolean isVisible) {
		// If the input service fails, the keyboard is simply left as it is.
		try {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (isVisible) {
				manager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
			} else {
				manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		// setMyLocationEnabled throws without location permission; the settings made before it
		// stay in place.
		try {
			UiSettings settings = googleMap.getUiSettings();
			settings.setMyLocationButtonEnabled(false);
			settings.setCompassEnabled(false);
			settings.setZoomControlsEnabled(false);
			googleMap.setOnCameraIdleListener(cameraIdleListener);
			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					startLocationUpdates();
				}
			});
			googleMap.setMyLocationEnabled(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Reverse lookup of the map centre after each move, unless a finger is still on the map or
	 * the move was to a chosen POI.
	 */
	private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
		@Override
		public void onCameraIdle() {
			// A skipped idle resets the flag, so the next move does a lookup again.
			if (!ignoreCameraIdle) {
				ignoreCameraIdle = true;
				return;
			}
			if (!touchReleased) {
				return;
			}
			// Stored before the task starts, because the task reads it both in the background and
			// in onPostExecute.
			cameraLatLng = googleMap.getCameraPosition().target;
			if (nearbyTask != null) {
				nearbyTask.cancel(true);
			}
			// Placeholder text while the lookup runs.
			addressText.setText("주소를 찾는 중입니다.");
			nearbyTask = new NearbyPoiTask();
			nearbyTask.execute(new Void[]{null, null, null});
		}
	};

	/**
	 * Reverse lookup of cameraLatLng. When the nearby lookup finds nothing, StaticObj goes on with
	 * a keyword search whose result comes back as handler message 20 or 10.
	 */
	class NearbyPoiTask extends AsyncTask<Void, Integer, Vector<POIDATA>> {
		@Override
		protected Vector<POIDATA> doInBackground(Void... params) {
			// Tags the search as coming from this screen, so StaticObj's follow-up search reports
			// to this handler.
			StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_MAINACT;
			return (Vector<POIDATA>) StaticObj.getPoiSearch(null, cameraLatLng).clone();
		}

		@Override
		protected void onPostExecute(Vector<POIDATA> result) {
			// Cleared first, so the next camera idle starts a fresh task.
			nearbyTask = null;
			if (result != null && result.size() > 0) {
				// The start is the map centre, not the found POI's own position.
				POIDATA poi = result.get(0);
				double[] points = Utility.LLToTM(cameraLatLng.latitude, cameraLatLng.longitude);
				poi.setlTmX((long) points[0]);
				poi.setlTmY((long) points[1]);
				showPoiAddress(poi, false);
			}
		}
	}

	class PoiSearchTask extends AsyncTask<Void, Integer, Void> {
		String query;

		PoiSearchTask(String query) {
			this.query = query;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Searches around the current map centre; results arrive as handler message 10 or 20.
			StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_MAINACT;
			StaticObj.getPoiSearch(query, cameraLatLng);
			return null;
		}
	}

	private class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Every fix updates currentLatLng, even when it does not move the map.
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			// Only the first fix moves the map, so later ones do not pull it from where the user
			// dragged it.
			if (!hasInitialLocation) {
				hasInitialLocation = true;
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Centres the map on the newest last known fix of the allowed providers (StaticObj.GpsStatus:
	 * 1 or 3 GPS, 2 or 3 network), else on the fallback position, and listens for fixes.
	 */
	private void startLocationUpdates() {
		// Values other than 1, 2 or 3 read and request no provider, so the fallback point applies.
		int gpsStatus = StaticObj.GpsStatus(this);
		Location lastLocation = null;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsListener = new GpsLocationListener();
		try {
			if (gpsStatus == 1 || gpsStatus == 3) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (gpsStatus == 2 || gpsStatus == 3) {
				Location netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// The newer of the two last fixes wins: a network fix at time 2000 beats a GPS fix
				// at 1500.
				if (netLoc != null && (lastLocation == null || netLoc.getTime() > lastLocation.getTime())) {
					lastLocation = netLoc;
				}
			}
		} catch (SecurityException e) {
		}
		// The listener is registered before the camera move; its first fix moves the map only if
		// no last fix was found here.
		requestGpsUpdates();

		if (lastLocation != null) {
			// A known last fix counts as the first one, so later live fixes do not move the map.
			hasInitialLocation = true;
			currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		} else {
			// fallback position in TM coordinates when no fix is known
			double[] points = Utility.TMToLL(197817, 451896);
			currentLatLng = new LatLng(points[0], points[1]);
		}
		// This move ends in a camera idle, so it also starts the first lookup of the start point.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
	}

	private void requestGpsUpdates() {
		// The provider choice is read again on each call, so onStart follows changed settings.
		int gpsStatus = StaticObj.GpsStatus(this);
		try {
			if (gpsStatus == 1 || gpsStatus == 3) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
			}
			if (gpsStatus == 2 || gpsStatus == 3) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsListener);
			}
		} catch (SecurityException e) {
		}
	}

	/**
	 * Rebuilds the menu from StaticObj.arrMenu. This screen is none of the menu's entries, so
	 * every entry opens (0, the order, comes back to sendOrdAdd).
	 */
	protected void setMenuVisibility() {
		// Opens or closes by the view's visibility; menuOpen mirrors it for the back key and the
		// blank area.
		if (topMenuView.getVisibility() == View.VISIBLE) {
			menuOpen = false;
			topMenuView.setVisibility(View.GONE);
			blankText.setVisibility(View.GONE);
			menuListText.setBackgroundResource(R.mipmap.btn_black_on);
			menuListText.setTextColor(Color.WHITE);
		} else {
			// Built again on each opening from the current StaticObj.arrMenu.
			topMenuView.makeView(StaticObj.arrMenu);
			topMenuView.setOnMenuListener(new InterfaceSet.MenuClickListener() {
				@Override
				public void onClick(View v, int position) {
					// The menu closes only when StaticObj.menuListClick returns true.
					if (StaticObj.menuListClick(-1, StaticObj.arrMenu.get(position).getnIdx())) {
						setMenuVisibility();
					}
				}
			});
			menuOpen = true;
			topMenuView.setVisibility(View.VISIBLE);
			blankText.setVisibility(View.VISIBLE);
			menuListText.setBackgroundResource(R.mipmap.btn_black_off);
			menuListText.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onTouchDown(MotionEvent event) {
		// TouchableWrapper reports touches on the map here; the flag gates cameraIdleListener.
		touchReleased = false;
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		touchReleased = true;
	}
}
