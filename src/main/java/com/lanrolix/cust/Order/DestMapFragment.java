/*
 * Lets the user choose a destination on a map in three ways: leaving the map at a spot, typing a
 * search, or tapping a recent entry read from a local history table. When the camera stops, a
 * one-second timer starts PoiLoadTask at the camera centre, and its first result goes to showPoi,
 * which fills the address line and selectedPoi. A text search runs PoiSearchTask, whose results
 * showSearchResults lists, pages and hands to showPoi when tapped. The flags touchReleased and
 * skipCameraIdle decide whether a camera stop starts a lookup, and confirmDestination saves
 * selectedPoi and passes it on.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.GeoTransPoint;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.HISTORYAREA;
import com.lanrolix.cust.HistoryListAdapter;
import com.lanrolix.store.Setting.AddressListAdapter;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Most fields are read and written on the UI thread; the background parts of the tasks read
 * cameraCenter and write mVecPoi and historyList.
 */
public class DestMapFragment extends Fragment implements OnMapReadyCallback {
    Activity activity = null;
    View rootView;

    public Handler handler;
    /**
     * Latest batch of results from one PoiSearchTask; the task constructor clears it and
     * doInBackground replaces the reference.
     */
    public Vector<POIDATA> mVecPoi = new Vector<>();
    /**
     * Every row currently in the search list adapter, headers included, in the same order, so a
     * clicked list position can be mapped back to its POIDATA.
     */
    public Vector<POIDATA> mVecPoiAll = new Vector<>();

    TextView titleView;
    TextView addressText;
    TextView addressOkText;
    EditText searchInput;

    ImageView loadingImage;
    Animation loadingAnimation;

    PullToRefreshListView searchListView;
    LinearLayout pullListLayout;

    LinearLayout historyLayout;
    ListView historyListView;
    HistoryListAdapter historyAdapter;

    private GoogleMap map;
    SupportMapFragment mapFragment;

    LatLng initialLatLng;
    LatLng cameraCenter;

    /**
     * The destination confirmDestination saves; set by showPoi or by a history tap.
     */
    POIDATA selectedPoi = null;
    /**
     * Chooses the title and colour in onStart and is passed on when the destination is confirmed.
     */
    private int areaType = 0; // 0:집 1:회사 2:기타
    /**
     * Set on any finger move over the fragment and cleared by showPoi.
     */
    boolean mapTouched = false;
    /**
     * When false, the next camera-idle event only sets it back to true and runs no lookup; code
     * that moves the camera to an already chosen place clears it so that place is not replaced by
     * a centre lookup.
     */
    boolean skipCameraIdle = false;
    /**
     * True once setupMap positioned the camera from the stored destination, so onMapLoaded also
     * displays that destination.
     */
    boolean hasDestPoi = false;
    /**
     * False while a finger is down; camera-idle events during that time start no lookup.
     */
    boolean touchReleased = true;
    /**
     * One-second ticker for the current centre lookup; replaced on every qualifying camera stop
     * and cancelled by a result, the ninth tick or actStop.
     */
    Timer pollTimer = null;
    private POIDATA destPoi;

    /**
     * Recent destination searches read from the database plus a header row at index 0, in the same
     * order as the history adapter rows.
     */
    Vector<HISTORYAREA> historyList = new Vector<>();
    /**
     * Each search header is added at most once per search; resetSearch clears these so a new query
     * gets fresh headers.
     */
    boolean relationHeaderAdded = false;
    boolean addressHeaderAdded = false;
    boolean placeHeaderAdded = false;

    /**
     * Zoom applied on the first camera move after the map loads.
     */
    float zoomLevel = 16;

    /**
     * setRetainInstance(true) keeps this instance, with its selection and search state, across
     * activity re-creation such as rotation.
     */
    public static DestMapFragment newInstance() {
        DestMapFragment fragment = new DestMapFragment();

        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; the rest of the class uses this reference for system
        // services, the UI thread and finishing the screen.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is bound to the UI thread's looper. Codes 1 and 2 go to
        // StaticObj notices, 10 rebuilds the result list, 20 shows the POIDATA carried in obj, 99
        // ends the pull-to-refresh spinner; 3 and any other code are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                }
                else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);
                }
                else if (msg.what == 3) {
                }
                else if (msg.what == 10) {
                    refreshList();
                }
                else if (msg.what == 20) {
                    showPoi((POIDATA)msg.obj, false);
                }
                else if (msg.what == 99) {
                    if (searchListView != null)
                        searchListView.onRefreshComplete();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.act_dest_map_cust, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingImage = (ImageView)rootView.findViewById(R.id.IMG_LODING);
        searchInput = (EditText) rootView.findViewById(R.id.EDIT_SEARCH);
        titleView = (TextView) rootView.findViewById(R.id.TXT_MAP_TITLE);
        addressText = (TextView) rootView.findViewById(R.id.TXT_MAP_ADDRESS);
        addressOkText = (TextView) rootView.findViewById(R.id.TXT_MAP_ADDRESS_OK);
        pullListLayout = (LinearLayout) rootView.findViewById(R.id.LINE_PULL_LIST);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.LINE_HISTORY_LIST);
        searchListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        historyListView = (ListView) rootView.findViewById(R.id.LISTVIEW_HIS);

        // Rotating animation shown on loadingImage while a centre lookup is pending; showPoi and
        // the timeout clear it.
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_circle);

        // All four clickable controls share clickListener, which dispatches on view id.
        Button buttonSearch = (Button) rootView.findViewById(R.id.BTN_SEARCH);
        buttonSearch.setOnClickListener(clickListener);
        Button buttonMic = (Button) rootView.findViewById(R.id.BTN_MIC);
        buttonMic.setOnClickListener(clickListener);
        Button buttonDel = (Button) rootView.findViewById(R.id.BTN_HISTORY_DEL);
        buttonDel.setOnClickListener(clickListener);

        addressOkText.setOnClickListener(clickListener);

        // The map lives in a child fragment declared in the layout; getMapAsync calls onMapReady
        // once the GoogleMap is available, and only then is the camera logic installed.
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.fragment);
        mapFragment.getMapAsync(this);

        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.requestFocus();
        // Tapping the field asks the host to show its search view and opens the recent-history
        // panel when the field is empty.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSearchMode(false);
            }
        });

        // The inflated layout is returned inside a TouchInterceptLayout so every touch on the
        // screen, map included, updates the touch flags before reaching the views.
        this.container = new TouchInterceptLayout(activity);
        this.container.addView(rootView);
        return this.container;
    }

    @Override
    public void onStart() {
        // Reloads the destination and its area type from StaticObj.destPoi each time the fragment
        // starts; without a stored destination the type falls back to 2, which keeps the default
        // title and colour below.
        super.onStart();
        if (StaticObj.destPoi != null) {
            destPoi = StaticObj.destPoi.getPoi();
            areaType = StaticObj.destPoi.getnAreaType();
        } else {
            destPoi = null;
            areaType = 2;//집:0 회사:1 기타:2
        }

        // Type 2 and any value other than 0 or 1 keep this default label and blue colour.
        String title = "기타";
        int colorInt = Color.argb(255, 60, 127, 188);

        if(areaType == 0) {     //집
            title = "집";
            colorInt = Color.argb(255, 255, 120, 0);
        }
        else if(areaType == 1) {//회사
            title = "회사";
            colorInt = Color.argb(255, 97, 168, 234);
        }

        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(colorInt);
        }
    }

    TouchInterceptLayout container;

    /**
     * Watches touches without consuming them: it only records down, move and up, then lets
     * FrameLayout dispatch normally, so map gestures still work.
     */
    class TouchInterceptLayout extends FrameLayout {
        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchReleased = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mapTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                    touchReleased = true;
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Closes whichever search panel is open and returns true, or returns false when neither was
     * open or the views are not yet available, letting a caller tell whether anything was
     * dismissed.
     */
    public boolean searchVisible() {
        boolean ret = false;
        try {
            if (pullListLayout.getVisibility() == View.VISIBLE ||
                    historyLayout.getVisibility() == View.VISIBLE) {
                setSearchMode(true);
                ret = true;
            }
        }
        catch(Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * hide true closes the result list and the history panel and tells the host activity to hide
     * its search view; hide false asks the host to show it and opens history when the search text
     * is empty.
     */
    private void setSearchMode(boolean hide) {
        if (pullListLayout != null && hide && pullListLayout.getVisibility() == View.VISIBLE) {
            pullListLayout.setVisibility(View.GONE);
            // Dropping the adapter makes the next showSearchResults build a new list rather than
            // append.
            addressAdapter = null;
            // Clearing the text can fire textWatcher, which may open history; toggleHistory(hide)
            // below runs afterwards and closes it again.
            searchInput.setText("");
        }
        StaticObj.destAct.setSearchView(hide);
        toggleHistory(hide);
    }

    private int getGpsStatus() {
        return StaticObj.GpsStatus(activity);
    }

    /**
     * Hiding only hides the history panel. Showing works only when the trimmed search text is
     * empty: it hides the result list and, if history is not already visible, shows it and reloads
     * the entries in the background, so repeated calls while it is visible start no extra load.
     */
    private void toggleHistory(boolean hide) {
        if (hide) {
            historyLayout.setVisibility(View.GONE);
        }
        else {
            if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                pullListLayout.setVisibility(View.GONE);
                if (historyLayout.getVisibility() == View.GONE) {
                    historyLayout.setVisibility(View.VISIBLE);
                    new AsyncTask<Void, Void, String>()

                    {
                        @Override
                        protected void onPreExecute() {
                            // Cleared on the UI thread before the background read, so a reload
                            // never adds to the old entries.
                            historyList.clear();
                        }

                        @Override
                        protected String doInBackground(Void... unused) {
                            try {
                                // Opens the shared database lazily the first time history is
                                // needed.
                                if (StaticObj.db == null) StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
                                // The arguments select undeleted rows (nDelete 0) of history type
                                // 1, newest REG_DT first; the same type value 1 is passed to
                                // insertHistory and delHistoryList in this class.
                                Cursor cursor = Utility.selectTbl("areaSearchTbl", null, "nDelete = ? And nType = ?", new String[]{"0", "1"}, null, null, "REG_DT DESC", null);
                                if (cursor != null) {
                                    try {
                                        while (cursor.moveToNext()) {
                                            HISTORYAREA his = new HISTORYAREA();
                                            his.setnID(cursor.getInt(cursor.getColumnIndex("nID")));
                                            his.setnType(cursor.getInt(cursor.getColumnIndex("nType")));
                                            his.setCUR_TMX(cursor.getLong(cursor.getColumnIndex("CUR_TMX")));
                                            his.setCUR_TMY(cursor.getLong(cursor.getColumnIndex("CUR_TMY")));
                                            his.setnJibunType(cursor.getInt(cursor.getColumnIndex("nJibunType")));
                                            // nSite 0 marks an address entry; any other value
                                            // marks a named place.
                                            his.setIsAddress(cursor.getInt(cursor.getColumnIndex("nSite")) == 0);
                                            his.setsAddress(cursor.getString(cursor.getColumnIndex("sAddress")));
                                            his.setsDetail(cursor.getString(cursor.getColumnIndex("sDetail")));
                                            his.setSEL_TMX(cursor.getLong(cursor.getColumnIndex("SEL_TMX")));
                                            his.setSEL_TMY(cursor.getLong(cursor.getColumnIndex("SEL_TMY")));
                                            his.setDONGCODE(cursor.getString(cursor.getColumnIndex("DONGCODE")));
                                            his.setSIDO(cursor.getString(cursor.getColumnIndex("SIDO")));
                                            his.setSIGUNGU(cursor.getString(cursor.getColumnIndex("SIGUNGU")));
                                            his.setGU(cursor.getString(cursor.getColumnIndex("GU")));
                                            his.setDONG(cursor.getString(cursor.getColumnIndex("DONG")));
                                            his.setBUNJIM(cursor.getString(cursor.getColumnIndex("BUNJIM")));
                                            his.setBUNJIS(cursor.getString(cursor.getColumnIndex("BUNJIS")));
                                            his.setlDate(cursor.getLong(cursor.getColumnIndex("REG_DT")));
                                            historyList.add(his);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // The cursor is closed after the loop even when a row fails to
                                // read; such a failure ends the loop but keeps the rows read so
                                // far.
                                if (cursor != null) cursor.close();
                            } catch (Exception e) {
                            }

                            return "";
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Runs on the UI thread after the background read, so historyList is
                            // complete when the adapter is built.
                            showHistory();
                        }
                    }
                            .

                                    execute(null, null, null);

                }
            }
        }
    }

    /**
     * Builds a new adapter from historyList, first inserting a header row (nJibunType -1) at index
     * 0 so list positions and historyList indexes match; with no stored entries nothing is shown
     * or replaced.
     */
    private void showHistory() {
        if (historyList.size() > 0) {
            historyAdapter = new HistoryListAdapter(activity);
            HISTORYAREA his = new HISTORYAREA();
            his.setnJibunType(-1);
            his.setsAddress("최근 도착지 검색 목록");
            historyList.add(0, his);

            for(HISTORYAREA hi : historyList)
                historyAdapter.addItem(hi);

            historyListView.setAdapter(historyAdapter);

            // ListView 아이템 터치 시 이벤트를 처리하는 Listener 설정
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        // Header rows (-1) are ignored; any other row becomes the selected
                        // destination directly, without a lookup.
                        if (position < historyList.size()) {
                            HISTORYAREA m = historyList.get(position);

                            if(m.getnJibunType() != -1) {
                                selectedPoi = new POIDATA(m);
                                setSearchMode(true);
                                setKeyboardVisible(false);

                                // History stores TM coordinates, which are converted to latitude
                                // and longitude for the camera.
                                double[] newGeo = Utility.TMToLL(selectedPoi.getlTmX(), selectedPoi.getlTmY());
                                LatLng latLng = new LatLng(newGeo[0], newGeo[1]);

                                // Swallows the idle event after this animation so the centre
                                // lookup does not replace the chosen entry.
                                skipCameraIdle = false;
                                map.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                                StringBuilder address = new StringBuilder();
                                // A stored place name is preferred over the address for the
                                // address line.
                                if(TextUtils.isEmpty(selectedPoi.getsFname()))
                                    address.append(selectedPoi.getsAddress());
                                else
                                    address.append(selectedPoi.getsFname());

                                if (addressText != null)
                                    addressText.setText(address.toString());

                                // Passes the entry's row id to StaticObj.updateHistory after the
                                // selection is shown.
                                StaticObj.updateHistory(m.getnID());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        setupMap();
    }

    /**
     * Decides whether a camera stop starts a lookup of the place at the map centre. Before a new
     * lookup, any pending lookup and its timer are cancelled, so only the latest stop can report a
     * result or a timeout.
     */
    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        long lastIdleTime = 0;
        @Override
        public void onCameraIdle() {
            // A false flag consumes this one event: after a history tap sets it false and animates
            // the camera, the idle at the end of that animation only sets it back to true, and the
            // next user drag triggers a lookup.
            if (!skipCameraIdle) {
                skipCameraIdle = true;
            } else {
                // While a finger is still down the map may move again, so no lookup starts.
                if (!touchReleased)
                    return;

                if (loadingImage!= null) {
                    if(loadingImage.getVisibility() == View.GONE) loadingImage.setVisibility(View.VISIBLE);
                    loadingImage.startAnimation(loadingAnimation);
                }
                // The centre is captured on the UI thread before the timer starts; both
                // PoiLoadTask and PoiSearchTask read it.
                cameraCenter = map.getCameraPosition().target;

                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }

                if (poiLoadTask != null) {
                    poiLoadTask.cancel(true);
                    poiLoadTask = null;
                }

                // Ticks every second: starts the lookup on the first tick, reports failure after 4 and stops after 8
                TimerTask mTask = new TimerTask() {
                    boolean firstRun = true;
                    boolean timeoutShown = true;
                    int tickCount = 0;
                    @Override
                    public void run() {
                        // Timer ticks run on a background thread; the body is posted to the UI
                        // thread so tickCount, the views and poiLoadTask are only touched there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With ticks every 1000 ms from time 0: tick 1 at 0 ms starts the
                                // lookup, tick 5 at about 4000 ms shows the not-found message,
                                // tick 9 at about 8000 ms stops timer and task. A result arriving
                                // earlier cancels the timer, so the later steps never run.
                                tickCount++;
                                if (firstRun) {
                                    firstRun = false;
                                    try {
                                        poiLoadTask = new PoiLoadTask();
                                        poiLoadTask.execute(null, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(tickCount > 8) {
                                    if (pollTimer != null) {
                                        pollTimer.cancel();
                                        pollTimer = null;
                                    }
                                    if (poiLoadTask != null) {
                                        poiLoadTask.cancel(true);
                                        poiLoadTask = null;
                                    }
                                }
                                else if (tickCount > 4) {
                                        // timeoutShown starts true and means the message has not
                                        // yet been shown; clearing it keeps ticks 6 to 8 from
                                        // repeating the message.
                                        if (timeoutShown) {
                                            timeoutShown = false;

                                            if (loadingImage != null) {
                                                loadingImage.clearAnimation();
                                                if (loadingImage.getVisibility() == View.VISIBLE)
                                                    loadingImage.setVisibility(View.GONE);
                                            }
                                            addressText.setText("위치를 찾을수 없습니다.");
                                            StaticObj.showToast("지도를 움직여 원하는 위치를 지정하세요.");
                                            StaticObj.showStop("");
                                        }
                                }
                            }
                        });
                    }
                };

                // A daemon timer, so its thread does not keep the process alive; a delay of 0 runs
                // the first tick at once.
                pollTimer = new Timer(true);
                pollTimer.schedule(mTask, 0, 1000);
            }
        }
    };

    /**
     * Chooses the first camera position, then configures the map and its listeners. Returns false
     * only when configuring the map throws.
     */
    private boolean setupMap() {
        initialLatLng = null;

        // A stored destination is used only when both TM coordinates are non-zero.
        if (destPoi != null && destPoi.getlTmX() != 0 && destPoi.getlTmY() != 0) {
            double[] newGeo = Utility.TMToLL(destPoi.getlTmX(), destPoi.getlTmY());
            try {
                initialLatLng = new LatLng(newGeo[0], newGeo[1]);
                hasDestPoi = true;
            }catch(Exception e) {
                initialLatLng = null;
            }
        } else {
            // Otherwise the last known device location is used: status 1 reads the GPS provider, 2
            // the network provider, 3 both.
            int gpsStatus = getGpsStatus();
            Location gpsLocation = null;
            Location netLocation = null;
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (gpsStatus == 1 || gpsStatus == 3) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (gpsStatus == 2 || gpsStatus == 3) {
                netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // With one fix it is used; with both, the newer one wins. Example: network time 5000
            // and GPS time 4000 pick the network fix; equal times pick GPS because the comparison
            // is strict. With no fix initialLatLng stays null.
            if (netLocation == null || gpsLocation == null) {
                Location loc = null;
                if (netLocation != null) {
                    loc = netLocation;
                }
                if (gpsLocation != null) {
                    loc = gpsLocation;
                }
                if (loc != null) {
                    initialLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                }
            } else {
                netLocation = (netLocation.getTime() > gpsLocation.getTime() ? netLocation : gpsLocation);
                initialLatLng = new LatLng(netLocation.getLatitude(), netLocation.getLongitude());
            }
        }

        // With no destination and no fix, the camera starts at a fixed TM coordinate pair
        // converted to latitude and longitude.
        if (initialLatLng == null) {
            double[] newGeo = Utility.TMToLL(197817, 451896);
            try {
                initialLatLng = new LatLng(newGeo[0], newGeo[1]);
            }catch(Exception e) {
                initialLatLng = null;
            }
        }

        try {
            if (map != null) {
                // setMyLocationEnabled needs location permission; if it throws, the catch returns
                // false and none of the listeners below are installed, so camera stops never start
                // lookups.
                map.setMyLocationEnabled(true);
                UiSettings settings = map.getUiSettings();
                settings.setMyLocationButtonEnabled(false);
                settings.setCompassEnabled(false);
                settings.setZoomControlsEnabled(false);
                settings.setTiltGesturesEnabled(true);

                // Returning true consumes marker taps, so the map shows no info window and does
                // not move the camera for them.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    boolean consumeClick = true;
                    public boolean onMarkerClick(Marker marker) {
                        if (!TextUtils.isEmpty(marker.getSnippet())) {
                        }
                        return consumeClick;
                    }
                });
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    public void onInfoWindowClick(Marker marker) {
                    }
                });

                // Returning null from both methods leaves the map's default info window in use.
                map.setInfoWindowAdapter (new GoogleMap.InfoWindowAdapter() {
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // Installed before the map finishes loading; onMapLoaded then sets skipCameraIdle
                // true before the first camera move, so the idle after that move runs a centre
                // lookup.
                map.setOnCameraIdleListener(cameraIdleListener);
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    public void onMapLoaded() {
                        skipCameraIdle = true;
                        if (initialLatLng != null) {
                            // The stored destination fills the address line and selectedPoi before
                            // the camera moves; a non-order call leaves skipCameraIdle true.
                            if (hasDestPoi) {
                                showPoi(destPoi, false);
                            }
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLatLng, zoomLevel));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Only the keyboard's search action runs a fresh search; returning false leaves the event to
     * the default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    resetSearch();
                    startPoiSearch();
                    setKeyboardVisible(false);
                    break;
            }
            return false;
        }
    };

    /**
     * Opens history whenever the text becomes blank after an edit. ignoreTextChange starts true,
     * so the first change after creation is skipped and only resets the flag; editTextSet clears
     * it so its own text change is handled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ignoreTextChange) {
                ignoreTextChange = false;
            } else {
                if (TextUtils.isEmpty(s.toString().trim()) && !ignoreTextChange) {
                    toggleHistory(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Dismisses the dropdown menu if one exists and returns true; returns false when there is none
     * or dismissing throws.
     */
    public boolean droppyHidden() {
        boolean ret = false;
        try {
            if (droppyMenu != null) {
                droppyMenu.dismiss(false);
                ret = true;
            }
        }
        catch(Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Puts a keyword into the field and searches for it at once. The flag is cleared first so the
     * text change goes through textWatcher.
     */
    public void editTextSet(String keyword) {
        ignoreTextChange = false;
        searchInput.setText(keyword);

        resetSearch();
        startPoiSearch();
        setKeyboardVisible(false);
    }

    /**
     * See textWatcher: true means the next text change is not acted on.
     */
    boolean ignoreTextChange = true;
    DroppyMenuPopup droppyMenu;
    /**
     * Adapter of the visible result list; null means the next results start a new list.
     */
    AddressListAdapter addressAdapter;

    /**
     * Dispatches by view id: confirm, voice input, search, and delete history.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.TXT_MAP_ADDRESS_OK) {
                confirmDestination();
            }
            else if(v.getId() == R.id.BTN_MIC) {
                // Calls StaticObj.setSTT_ with the destination search code.
                StaticObj.setSTT_(true, StaticObj.SEARCH_DAUM_DEST);
            }
            else if(v.getId() == R.id.BTN_SEARCH) {
                resetSearch();
                startPoiSearch();
                setKeyboardVisible(false);
            }
            else if(v.getId() == R.id.BTN_HISTORY_DEL) {
                 // Deletes history of type 1, the same type the history query reads; on success
                 // the panels close and the history list loses its adapter.
                 if(StaticObj.delHistoryList(1)) {
                     setSearchMode(true);
                     StaticObj.showToast("삭제 되었습니다.");
                     historyListView.setAdapter(null);
                 }
                 else
                     StaticObj.showToast("삭제 실패 하였습니다.");
            }
        }
    };

    /**
     * Shows or hides the soft keyboard for the search field; failures, such as a missing activity,
     * are ignored.
     */
    private void setKeyboardVisible(boolean visible) {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (visible) {
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resets the shared search paging state to page 1 and rank 1 with the address pass pending,
     * clears the header flags, and closes the list with its adapter so the next results build a
     * new list.
     */
    private void resetSearch() {
        StaticObj.isNaverAddress = true;
        StaticObj.isNaverSearch = false;
        StaticObj.nNaverPage = 1;
        StaticObj.nQueryRank = 1;

        relationHeaderAdded = false;
        addressHeaderAdded = false;
        placeHeaderAdded = false;

        pullListLayout.setVisibility(View.GONE);
        addressAdapter = null;
    }

    /**
     * Searches only when the trimmed text has at least two characters: "a " trims to one character
     * and is ignored, "ab" starts a PoiSearchTask.
     */
    private void startPoiSearch() {
        if (!TextUtils.isEmpty(searchInput.getText().toString()) && searchInput.getText().toString().trim().length() >= 2) {
            try {
                // The query is trimmed; the task constructor clears mVecPoi right away on the UI
                // thread.
                new PoiSearchTask(searchInput.getText().toString().trim()).execute((Void) null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshList() {
        showSearchResults();
    }

    /**
     * Turns mVecPoi into list rows. With the list closed it builds a new list with headers and may
     * start a follow-up search; with an adapter already present it appends a page. With no new
     * results, or with the list open but no adapter, nothing changes.
     */
    private void showSearchResults()
    {
        if(searchListView != null)
        {
            if (pullListLayout.getVisibility() == View.GONE && mVecPoi.size() > 0) {
                // mVecPoiAll is rebuilt from scratch together with the new adapter so both keep
                // the same rows in the same order.
                mVecPoiAll.clear();
                pullListLayout.setVisibility(View.VISIBLE);
                toggleHistory(true);

                // Pull-to-refresh is turned off whichever way the isNaverSearch flag is set.
                if (StaticObj.isNaverSearch) {
                    searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                // ListView 아이템 터치 시 이벤트를 처리하는 Listener 설정
                searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try
                        {
                            // The list positions run one ahead of mVecPoiAll, so position - 1
                            // picks the row; rows of type -1 are skipped, others are shown and
                            // recorded as a list choice.
                            if(mVecPoiAll.size() > 0) {
                                POIDATA m = mVecPoiAll.get(position - 1);
                                if(m.getnJibun() != -1) {
                                    setSearchMode(true);
                                    showPoi(m, true);
								}
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                // Adapter mode 2 and the trimmed search text are passed to the row adapter.
                addressAdapter = new AddressListAdapter(activity, 2);
                addressAdapter.setStrSearch(searchInput.getText().toString().trim());

                // A related-words header (-1) and one row (-2) holding the related words go first,
                // once per search.
                if(!relationHeaderAdded && StaticObj.isNaverSearch && !TextUtils.isEmpty(StaticObj.strRelationWords)) {
                    relationHeaderAdded = true;
                    POIDATA m = new POIDATA();
                    m.setnJibun(-1);
                    m.setsAddress("연관 검색어");
                    mVecPoiAll.add(m);
                    addressAdapter.addItem(m);

                    POIDATA mWord = new POIDATA();
                    mWord.setnJibun(-2);
                    mWord.setsAddress(StaticObj.strRelationWords);
                    mVecPoiAll.add(mWord);
                    addressAdapter.addItem(mWord);
                }

                boolean isNaverPlace = false;
                for (POIDATA m : mVecPoi) {
                    // Type 9 results are turned into type 4 before display, and their presence
                    // stops the follow-up search and paging below.
                    if(m.getnJibun() == 9) {
                        m.setnJibun(4);
                        isNaverPlace = true;
                    }

                    // Example with the isNaverSearch flag set: rows of type 1 then a non-address
                    // type 4 give address header, the type 1 row, place header, the type 4 row. A
                    // non-address type 4 row that comes before any address row gets no header.
                    if((m.getnJibun() == 4 || m.getnJibun() == 1) && !addressHeaderAdded) {
                        if (m.isAddress() || m.getnJibun() == 1) {
                            addressHeaderAdded = true;
                            POIDATA head = new POIDATA();
                            head.setnJibun(-1);
                            head.setsAddress("주소검색");
                            mVecPoiAll.add(head);
                            addressAdapter.addItem(head);
                        }
                    }
                    else if (StaticObj.isNaverSearch && !m.isAddress() && !placeHeaderAdded) {
                        placeHeaderAdded = true;
                        POIDATA head = new POIDATA();
                        head.setnJibun(-1);
                        head.setsAddress("명칭검색");
                        mVecPoiAll.add(head);
                        addressAdapter.addItem(head);
                    }

                    mVecPoiAll.add(m);
                    addressAdapter.addItem(m);
                }

                searchListView.setAdapter(addressAdapter);

                // For a first page with both flags set and no type 9 rows, the address pass is
                // marked done and the same query runs again; its results arrive while the list is
                // open and are appended by the branch below. Otherwise, with the isNaverSearch
                // flag set and no type 9 rows, more pages may be fetched.
                if (StaticObj.isNaverAddress && StaticObj.isNaverSearch && !isNaverPlace) {
                    StaticObj.isNaverAddress = false;

                    startPoiSearch();
                }
                else if(StaticObj.isNaverSearch && !isNaverPlace) {
                    loadNextPage();
                }
            }
            else if (addressAdapter != null && mVecPoi.size() > 0) {
                for(POIDATA m : mVecPoi) {
                    if (StaticObj.isNaverSearch && !placeHeaderAdded) {
                        placeHeaderAdded = true;
                        POIDATA head = new POIDATA();
                        head.setnJibun(-1);
                        head.setsAddress("명칭검색");
                        mVecPoiAll.add(head);
                        addressAdapter.addItem(head);
                    }

                    addressAdapter.addItem(m);
                    mVecPoiAll.add(m);
                }

                handler.sendEmptyMessage(99);
                addressAdapter.notifyDataSetChanged();

                loadNextPage();
            }
        }
    }

    /**
     * Keeps fetching while the list has fewer than 10 rows, headers included, and pages remain;
     * each fetched page returns through showSearchResults and calls this again. Example: total 3
     * and page 1 fetch page 2; at page 3 the counter becomes 4, which exceeds the total, so
     * nothing is fetched. A total of zero or less stops at once without changing the page.
     */
    private void loadNextPage() {
        if (mVecPoiAll.size() < 10) {
            if (StaticObj.nNaverTotalPage <= 0) return;
            StaticObj.nNaverPage++;
            if (StaticObj.nNaverPage <= StaticObj.nNaverTotalPage) {
                startPoiSearch();
            }
        }
    }

    /**
     * Runs a fresh search for the given related words; blank input is ignored.
     */
    public void RelationWordSearch(String words) {
        if (!TextUtils.isEmpty(words)) {
            searchInput.setText(words);
            resetSearch();
            startPoiSearch();
            setKeyboardVisible(false);
        }
    }

    /**
     * Runs one text search off the UI thread behind a progress indicator, then lists its results.
     */
    class PoiSearchTask extends AsyncTask<Void, Void, Void> {
        String query = "";

        public PoiSearchTask(String query) {
            this.query = query;
            mVecPoi.clear();
        }

        @Override
        protected void onPreExecute() {
            StaticObj.showPro(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Sets the shared search code field to the destination value before each search;
            // PoiLoadTask does the same.
            StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_DEST;
            // A clone of the returned collection replaces the field rather than refilling it;
            // cameraCenter is passed along with the query.
            mVecPoi = (Vector<POIDATA>)StaticObj.getPoiSearch(query, cameraCenter).clone();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress indicator is stopped before the list is built.
            StaticObj.showStop("");

            showSearchResults();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private PoiLoadTask poiLoadTask = null;

    /**
     * Looks up the place at the current camera centre, passing a null query with cameraCenter, and
     * shows the first result.
     */
    class PoiLoadTask extends AsyncTask<Void, Void, Vector<POIDATA>> {
        protected Vector<POIDATA> doInBackground(Void... unused) {
            StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_DEST;

            return (Vector<POIDATA>) StaticObj.getPoiSearch(null, cameraCenter).clone();
        }

        /**
         * A lookup with a result stops the timeout timer before it can report failure. It also
         * clears poiLoadTask, so later code sees no lookup running.
         */
        protected void onPostExecute(Vector<POIDATA> pois) {
            // An empty or missing result leaves the timer running, so tick 5 reports that nothing
            // was found.
            if (pois == null || pois.size() == 0) return;
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            if (poiLoadTask != null) {
                poiLoadTask.cancel(true);
                poiLoadTask = null;
            }
            if (pois!= null && pois.size() > 0) {
                POIDATA topPoi = pois.get(0);
                // The top result keeps its other fields but takes the TM coordinates of the camera
                // centre, so the chosen point is where the map was left.
                double[] newGeo = Utility.LLToTM(cameraCenter.latitude, cameraCenter.longitude);
                if(topPoi != null) {
                    topPoi.setlTmX((long) newGeo[0]);
                    topPoi.setlTmY((long) newGeo[1]);

                    showPoi(topPoi, false);
                }
            }
        }

        protected void onPreExecute() {
        }

        protected void onCancelled(Vector<POIDATA> pois) {
        }
    }

    /**
     * Picks the coordinate source and address parts by nJibun type. isOrder true marks a choice
     * from the result list, which is saved to history and then either confirmed at once or flown
     * to; isOrder false comes from the centre lookup or a stored destination and leaves the camera
     * where it is.
     */
    private void showPoi(POIDATA topPoi, boolean isOrder) {
        try {
            setKeyboardVisible(false);
        } catch (Exception e) {

        }

        try {
            if (droppyMenu != null) {
                droppyMenu.dismiss(false);
            }
        } catch (Exception e) {
        }

        if(topPoi != null) {
            LatLng latLng = null;
            StringBuilder address = new StringBuilder();

            // Types 0 and 2 carry TM coordinates and start with the SiGunGu, Gu and Dong fields;
            // type 0 adds Li and the name, type 2 adds the lot numbers joined by a dash, so main
            // 12 and sub 3 end the text with "12-3".
            if(topPoi.getnJibun() == 0 || topPoi.getnJibun() == 2) {
                double[] newGeo = Utility.TMToLL(topPoi.getlTmX(), topPoi.getlTmY());
                latLng = new LatLng(newGeo[0], newGeo[1]);
                if (!TextUtils.isEmpty(topPoi.getsSiGunGu())) address.append(topPoi.getsSiGunGu());
                if (!TextUtils.isEmpty(topPoi.getsGu())) address.append(" ").append(topPoi.getsGu());
                if (!TextUtils.isEmpty(topPoi.getsDong())) address.append(" ").append(topPoi.getsDong());
                if(topPoi.getnJibun() == 0) {
                    if (!TextUtils.isEmpty(topPoi.getsLi())) address.append(" ").append(topPoi.getsLi());
                    if (!TextUtils.isEmpty(topPoi.getsFname())) address.append(" ").append(topPoi.getsFname());
                }
                else {
                    if (!TextUtils.isEmpty(topPoi.getsBunjiM())) address.append(" ").append(topPoi.getsBunjiM());
                    if (!TextUtils.isEmpty(topPoi.getsBunjiS())) address.append("-").append(topPoi.getsBunjiS());
                }
            }
            else if(topPoi.getnJibun() == 4) {
                // Type 4 carries latitude and longitude strings; its TM coordinates are computed
                // from them and written back onto topPoi, so the caller's object changes too.
                latLng = new LatLng(Utility.StringToDouble(topPoi.getsLat()), Utility.StringToDouble(topPoi.getsLon()));
                double[] newGeo = Utility.LLToTM(Utility.StringToDouble(topPoi.getsLat()), Utility.StringToDouble(topPoi.getsLon()));
                topPoi.setlTmX((long) newGeo[0]);
                topPoi.setlTmY((long) newGeo[1]);

                if(TextUtils.isEmpty(topPoi.getsFname()))
                    address.append(topPoi.getsAddress());
                else
                    address.append(topPoi.getsFname());
            }
            else if(topPoi.getnJibun() == 5) {
                // Type 5 uses TM coordinates and only the area fields.
                double[] newGeo = Utility.TMToLL(topPoi.getlTmX(), topPoi.getlTmY());
                latLng = new LatLng(newGeo[0], newGeo[1]);
                if (!TextUtils.isEmpty(topPoi.getsSiGunGu())) address.append(topPoi.getsSiGunGu());
                if (!TextUtils.isEmpty(topPoi.getsGu())) address.append(" ").append(topPoi.getsGu());
                if (!TextUtils.isEmpty(topPoi.getsDong())) address.append(" ").append(topPoi.getsDong());
            }
            else if(topPoi.getnJibun() == 6) {
                // Type 6 sets no position; its address text starts with a space because even the
                // first part is prefixed.
                if (!TextUtils.isEmpty(topPoi.getsDong())) address.append(" ").append(topPoi.getsDong());
                if (!TextUtils.isEmpty(topPoi.getsFname())) address.append(" ").append(topPoi.getsFname());
            }
            else if(topPoi.getnJibun() == 7) {
                // Type 7 also sets no position and shows the area fields with the main lot number.
                latLng = null;
                if (!TextUtils.isEmpty(topPoi.getsSiGunGu())) address.append(topPoi.getsSiGunGu());
                if (!TextUtils.isEmpty(topPoi.getsGu())) address.append(" ").append(topPoi.getsGu());
                if (!TextUtils.isEmpty(topPoi.getsDong())) address.append(" ").append(topPoi.getsDong());
                if (!TextUtils.isEmpty(topPoi.getsBunjiM())) address.append(" ").append(topPoi.getsBunjiM());
            }
            else if(topPoi.getnJibun() == 8) {
                // Type 8 text is built twice: sbAddress with Sido as a prefix to strip from
                // sAddress, and address without Sido for display. What getReplaceString leaves of
                // sAddress after removing that prefix is shown and stored as BunjiM. Its TM
                // coordinates come from the camera centre, not from the result.
                double[] newGeo;
                StringBuffer sbAddress = new StringBuffer();

                if (!TextUtils.isEmpty(topPoi.getsSido())) sbAddress.append(topPoi.getsSido());

                if (!TextUtils.isEmpty(topPoi.getsSiGunGu())) {
                    address.append(topPoi.getsSiGunGu());
                    sbAddress.append(" ").append(topPoi.getsSiGunGu());
                }
                if (!TextUtils.isEmpty(topPoi.getsGu())) {
                    address.append(" ").append(topPoi.getsGu());
                    sbAddress.append(" ").append(topPoi.getsGu());
                }
                if (!TextUtils.isEmpty(topPoi.getsDong())) {
                    address.append(" ").append(topPoi.getsDong());
                    sbAddress.append(" ").append(topPoi.getsDong());
                }

                String sBunji = Utility.getReplaceString(topPoi.getsAddress(), sbAddress.toString(), "");
                if(!TextUtils.isEmpty(sBunji)) {
                    address.append(" ").append(sBunji);
                    topPoi.setsBunjiM(sBunji);
                }
                newGeo = Utility.LLToTM(cameraCenter.latitude, cameraCenter.longitude);
                topPoi.setlTmX((long) newGeo[0]);
                topPoi.setlTmY((long) newGeo[1]);
            }
            else {
                // Other types hold raw latitude and longitude values that are divided by 360000;
                // despite the local names, latitude comes from getsLat and longitude from getsLon.
                double lan = Utility.StringToDouble(topPoi.getsLon()) / 360000;
                double lon = Utility.StringToDouble(topPoi.getsLat()) / 360000;
                latLng = new LatLng(lon, lan);

                if (!TextUtils.isEmpty(topPoi.getsSiGunGu())) address.append(topPoi.getsSiGunGu());
                if (!TextUtils.isEmpty(topPoi.getsGu())) address.append(" ").append(topPoi.getsGu());
                if (!TextUtils.isEmpty(topPoi.getsDong())) address.append(" ").append(topPoi.getsDong());
                if (!TextUtils.isEmpty(topPoi.getsBunjiM())) address.append(" ").append(topPoi.getsBunjiM());
                if (!TextUtils.isEmpty(topPoi.getsBunjiS())) address.append("-").append(topPoi.getsBunjiS());
            }

            if (addressText != null) addressText.setText(address.toString());

            mapTouched = false;

            // A shown result ends the loading animation started by the camera-idle listener.
            if (loadingImage!= null) {
                loadingImage.clearAnimation();
                if(loadingImage.getVisibility() == View.VISIBLE) loadingImage.setVisibility(View.GONE);
            }

            POIDATA newPoi;
            // Type 4 results are replaced by what StaticObj.getAreaName returns for them; others
            // use POIDATA.clone.
            if(topPoi.getnJibun() == 4)
                newPoi = StaticObj.getAreaName(topPoi);
            else
                newPoi = (POIDATA)topPoi.clone();
            selectedPoi = newPoi;

            // Type 1 results get their area code and a full address from Sido through the lot
            // numbers, the name is cleared, and the entry is saved to history with the TM
            // coordinates read before those changes. This happens for centre lookups too, not only
            // list choices.
            if(selectedPoi.getnJibun() == 1) {
                selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
                long lCurX = selectedPoi.getlTmX();
                long lCurY = selectedPoi.getlTmY();

                StringBuilder sb = new StringBuilder();
                sb.append(topPoi.getsSido());
                if(!TextUtils.isEmpty(topPoi.getsSiGunGu())) sb.append(" ").append(topPoi.getsSiGunGu());
                if(!TextUtils.isEmpty(topPoi.getsGu())) sb.append(" ").append(topPoi.getsGu());
                if(!TextUtils.isEmpty(topPoi.getsDong())) sb.append(" ").append(topPoi.getsDong());
                if(!TextUtils.isEmpty(topPoi.getsBunjiM())) sb.append(" ").append(topPoi.getsBunjiM());
                if(!TextUtils.isEmpty(topPoi.getsBunjiS())) sb.append("-").append(topPoi.getsBunjiS());
                selectedPoi.setsAddress(sb.toString());
                selectedPoi.setsFname("");

                StaticObj.insertHistory(selectedPoi, searchInput.getText().toString().trim(), 1, lCurX, lCurY);
            } else if(isOrder) {
                // a place picked from the result list
                StaticObj.insertHistory(selectedPoi, searchInput.getText().toString().trim(), 1, selectedPoi.getlTmX(), selectedPoi.getlTmY());
            }

            if (isOrder) {
                // When StaticObj.opt has getnDestMapVisibile 0, a list choice is confirmed
                // immediately; otherwise, including when opt is null, the camera flies to it and
                // skipCameraIdle false keeps the idle after that flight from replacing the choice.
                if (StaticObj.opt != null && StaticObj.opt.getnDestMapVisibile() == 0) {
                    confirmDestination();
                } else {
                    skipCameraIdle = false;
                    map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            } else {
                // Lets the next camera stop run a lookup.
                skipCameraIdle = true;
            }
        }
    }

    /**
     * Type 1 gets TM coordinates if it has none and a fresh area code; other types are saved
     * unchanged. After StaticObj.isLocalSave succeeds, the destination and areaType go to
     * StaticObj.ordCustAddAct.destChange and this activity finishes, or without that object the
     * host switches to its fragment 0. Nothing happens without a selection.
     */
    private void confirmDestination() {
        if (selectedPoi != null) {
            if(selectedPoi.getnJibun() == 0 || selectedPoi.getnJibun() == 2) {
            }
            else if(selectedPoi.getnJibun() == 1) {
                // Only when both TM values are zero: the raw strings are divided by 360000 and
                // converted through StaticObj.conv, which receives the getsLon value first.
                if (selectedPoi.getlTmX() == 0 && selectedPoi.getlTmY() == 0) {
                    double lan = Utility.StringToDouble(selectedPoi.getsLon()) / 360000;
                    double lon = Utility.StringToDouble(selectedPoi.getsLat()) / 360000;

                    GeoTransPoint tm = StaticObj.conv(lan, lon);
                    selectedPoi.setlTmX((long) tm.getX());
                    selectedPoi.setlTmY((long) tm.getY());
                }
                selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
            }
            else if(selectedPoi.getnJibun() == 4) {
            }
            else if(selectedPoi.getnJibun() == 5) {
            }
            else if(selectedPoi.getnJibun() == 6) {
            }
            else if(selectedPoi.getnJibun() == 7) {
            }
            else if(selectedPoi.getnJibun() == 8) {
            }

            if (StaticObj.isLocalSave(selectedPoi, 1)) {
                if (StaticObj.ordCustAddAct != null) {
                    StaticObj.ordCustAddAct.destChange(selectedPoi, areaType);
                    activity.finish();
                } else {
                    StaticObj.destAct.fragmentReplace(0);
                }
            } else {
                // Message code 2 shows the text through StaticObj.alertNotice on the UI thread.
                handler.sendMessage(Message.obtain(handler, 2, "저장 실패!"));
            }
        }
    }

    /**
     * Stops the timer and any centre lookup so no further tick or lookup result reaches the views;
     * a second call finds both fields null and does nothing.
     */
    public void actStop() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        if (poiLoadTask != null) {
            poiLoadTask.cancel(true);
            poiLoadTask = null;
        }
    }
}
