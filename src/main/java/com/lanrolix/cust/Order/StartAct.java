/*
 * Lets the user pick a trip start point on a Google map in three ways: pan the map so its centre
 * is looked up as an address, type a query whose results fill a pull-to-refresh list, or tap an
 * earlier pick from a locally stored history list. When the camera settles with the finger lifted,
 * a one-second loading timer starts a background lookup at the camera target and, if nothing has
 * come back by the fifth tick, reports that no place was found. Nearby lookups and result-list
 * picks go through showPoiAddress, which formats the address line, stores selectedPoi and may
 * write a history row. Text searches fill mVecPoi through PoiSearchTask, and showSearchResults
 * copies them with section headers into listItems, while paging and source flags kept in StaticObj
 * decide whether another query follows. Confirming copies selectedPoi into StaticObj.startPOI and
 * finishes with RESULT_OK; when StaticObj.ordCustAddAct is set and the point is 5 km or more from
 * the device position, the user is asked first.
 */
package com.lanrolix.cust.Order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.GeoTransPoint;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.HISTORYAREA;
import com.lanrolix.cust.HistoryListAdapter;
import com.lanrolix.cust.TouchableWrapper;
import com.lanrolix.store.Setting.AddressListAdapter;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Map readiness arrives through onMapReady. TouchableWrapper reports finger down and up, which
 * feed touchReleased so that camera-idle lookups wait until the finger is lifted. A Google API
 * connection failure is only logged and shown as a toast.
 */
public  class StartAct extends FragmentActivity  implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, TouchableWrapper.TouchActionDown, TouchableWrapper.TouchActionUp {

    /**
     * Holds whichever popup was created last, either the distance confirmation or the
     * location-settings notice; their cancel buttons dismiss through this field rather than
     * through their own instance.
     */
    Dialog dialog;

    private static final LatLngBounds SEOUL_BOUNDS = new LatLngBounds(new LatLng(37.477171,  126.888097), new LatLng(37.688300, 127.041906));

    final String logTag = "StartAct";

    private GoogleMap googleMap;
    /**
     * Read from the ISMIC extra in onCreate; when true, voice input is started once the map has
     * finished loading.
     */
    boolean isMicMode =false;
    /**
     * Zoom level used for every camera move that positions the map on a device or fallback
     * location.
     */
    float defaultZoom=16;

    Location lastLocation;
    LocationManager locationManager;
    /**
     * Device position from the last known fix, later fixes or the fallback TM point;
     * confirmLocation measures the 5 km distance from it and skips the check while it is null.
     */
    LatLng currentLatLng;
    /**
     * Camera target captured on each handled idle event; background tasks read it from worker
     * threads, and code-8 formatting takes its TM coordinates from here.
     */
    LatLng cameraLatLng;

    Animation loadingAnimation;
    ImageView loadingImage;
    AutoCompleteTextView searchEdit;
    TextView titleText;
    TextView addressText;
    TextView addressOkText;

    PullToRefreshListView pullListView;

    LinearLayout pullListLayout;
    LinearLayout historyListLayout;
    ListView historyListView;

    /**
     * One-shot delay timer that registers network location updates; a GPS fix arriving first
     * cancels it.
     */
    Timer locationTimer;
    /**
     * Periodic one-second timer driving a single nearby lookup and its timeout; it is cancelled
     * when a result arrives, after nine ticks, when a new idle event starts over, or in onStop.
     */
    Timer loadingTimer = null;
    SupportMapFragment mapFragment;

    AddressListAdapter addressAdapter;
    HistoryListAdapter historyAdapter;
    /**
     * Mirrors the rows of addressAdapter in order, header rows included, so a clicked list
     * position can be mapped back to its POIDATA.
     */
    Vector<POIDATA> listItems;
    /**
     * Latest raw search results; PoiSearchTask replaces the whole vector rather than refilling it.
     */
    public Vector<POIDATA> mVecPoi;
    Vector<HISTORYAREA> historyList;

    /**
     * Decides what the next camera-idle event does: true runs a nearby lookup, false skips exactly
     * one idle event and then sets the flag back to true.
     */
    boolean ignoreCameraIdle = false;
    /**
     * Set once the camera has been moved to a real fix, so later fixes update currentLatLng
     * without moving the map again.
     */
    boolean hasInitialLocation = false;
    /**
     * False while a finger is on the map wrapper; idle events during a touch are ignored and the
     * flag stays as it was.
     */
    boolean touchReleased =true;

    /**
     * The place that confirmLocation will hand back; it is set by showPoiAddress and by
     * history-list clicks.
     */
    POIDATA selectedPoi;
    DroppyMenuPopup menuPopup;
    public Handler handler;

    protected GoogleApiClient mGoogleApiClient;
    boolean addressPending = false;
    GpsLocationListener gpsListener;
    /**
     * These three flags keep each section header from being added twice while the pages of one
     * query are appended; resetSearchState clears them for a new query.
     */
    boolean relationWordAdded = false;
    boolean addressHeaderAdded = false;
    boolean nameSearchHeaderAdded = false;

    /**
     * Creates the three vectors up front so that listeners and handlers never see them null.
     */
    public StartAct(){
        mVecPoi = new Vector<POIDATA>();
        listItems = new Vector<POIDATA>();
        historyList = new Vector<HISTORYAREA>();
    }

    boolean autoSearchEnabled = true;

    /**
     * Reacts only to the address OK view; any other view using this listener is ignored.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.TXT_MAP_ADDRESS_OK) {
                confirmLocation();
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener= new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard search action starts a new query; returning false lets the editor
            // still apply its default handling.
            switch (actionId){
                case EditorInfo.IME_ACTION_SEARCH:
                    resetSearchState();
                    searchAddress();
                    setKeyboardVisible(false);
                    return false;
            }
            return false;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting a finger on the search field offers the history list, which showHistoryList
            // opens only while the field is blank; returning false keeps normal focus and cursor
            // handling.
            if(event.getAction()==MotionEvent.ACTION_UP){
                showHistoryList(false);
            }
            return false;
        }
    };

    /**
     * Formats a place into the address line and records it as selectedPoi. The nJibun code picks
     * how coordinates and text are read. With syncCamera the map animates to the place and the
     * idle event that follows is skipped; without it, the next idle triggers a fresh lookup.
     */
    private void showPoiAddress(POIDATA poi, boolean syncCamera){
        // Code -1 marks header rows, which carry no place and are ignored.
        if(poi.getnJibun()==-1){
            return;
        }
        // Hiding the keyboard and closing the menu are best effort; a failure is swallowed so that
        // formatting still runs.
        try {
            setKeyboardVisible(false);
        } catch (Exception e) {

        }
        try {
            if(menuPopup!=null){
                menuPopup.dismiss(false);
            }
        } catch (Exception e) {
        }

        if(poi!=null){
            LatLng latLng = null;
            StringBuilder sb=new StringBuilder();
            // Codes 0 and 2 take TM coordinates from the place and build the text from city,
            // district and dong, then house numbers for code 2 or li and name for code 0.
            if(poi.getnJibun()==0 || poi.getnJibun()==2){
                double[] points = Utility.TMToLL(poi.getlTmX(), poi.getlTmY());
                latLng = new LatLng(points[0],points[1]);
                if(!TextUtils.isEmpty(poi.getsSiGunGu())){
                    sb.append(poi.getsSiGunGu());
                }
                if(!TextUtils.isEmpty(poi.getsGu())){
                    sb.append(" "+poi.getsGu());
                }
                if(poi.getnJibun()==0){
                    // For code 0 the dong is dropped when the name already contains it, so a dong
                    // "X" with the name "X Tower" shows "X Tower" only once.
                    if(!TextUtils.isEmpty(poi.getsDong()) && !(poi.getsFname().indexOf(poi.getsDong())>-1)){
                        sb.append(" "+poi.getsDong());
                    }
                }else{
                    sb.append(" "+poi.getsDong());
                }
                if(poi.getnJibun()==2){
                    if(!TextUtils.isEmpty(poi.getsBunjiM())){
                        sb.append(" "+poi.getsBunjiM());
                    }
                    if(!TextUtils.isEmpty(poi.getsBunjiS())){
                        sb.append("-"+poi.getsBunjiS());
                    }
                }else{
                    if(!TextUtils.isEmpty(poi.getsLi())){
                        sb.append(" "+poi.getsLi());
                    }
                    if(!TextUtils.isEmpty(poi.getsFname())){
                        sb.append(" "+poi.getsFname());
                    }
                }
            }else if(poi.getnJibun()==4){
                latLng = new LatLng(Utility.StringToDouble(poi.getsLat()), Utility.StringToDouble(poi.getsLon()));
                double[] points = Utility.LLToTM(Utility.StringToDouble(poi.getsLat()), Utility.StringToDouble(poi.getsLon()));
                poi.setlTmX((long)points[0]);
                poi.setlTmY((long)points[1]);
                if(TextUtils.isEmpty(poi.getsFname())){
                    sb.append(poi.getsAddress());
                }else{
                    sb.append(poi.getsFname());
                }
            }else if(poi.getnJibun()==5){
                double[] points = Utility.TMToLL(poi.getlTmX(), poi.getlTmY());
                latLng = new LatLng(points[0],points[1]);
                if(!TextUtils.isEmpty(poi.getsSiGunGu())){
                    sb.append(poi.getsSiGunGu());
                }
                if(!TextUtils.isEmpty(poi.getsGu())){
                    sb.append(" "+poi.getsGu());
                }
                if(!TextUtils.isEmpty(poi.getsDong())){
                    sb.append(" "+poi.getsDong());
                }

            }else if(poi.getnJibun()==6){
                if(!TextUtils.isEmpty(poi.getsDong())){
                    sb.append(" "+poi.getsDong());
                }
                if(!TextUtils.isEmpty(poi.getsFname())){
                    sb.append(" "+poi.getsFname());
                }
            }else if(poi.getnJibun()==7){
                if(!TextUtils.isEmpty(poi.getsSiGunGu())){
                    sb.append(poi.getsSiGunGu());
                }
                if(!TextUtils.isEmpty(poi.getsGu())){
                    sb.append(" "+poi.getsGu());
                }
                if(!TextUtils.isEmpty(poi.getsDong())){
                    sb.append(" "+poi.getsDong());
                }
                if(!TextUtils.isEmpty(poi.getsBunjiM())){
                    sb.append(" "+poi.getsBunjiM());
                }

            }else if(poi.getnJibun()==8){
                // sb1 repeats the text with the province in front; whatever getReplaceString
                // leaves of sAddress after removing it is shown as a suffix and stored as the main
                // house number.
                StringBuffer sb1 =new StringBuffer();
                if(!TextUtils.isEmpty(poi.getsSido())){
                    sb1.append(poi.getsSido());
                }

                if(!TextUtils.isEmpty(poi.getsSiGunGu())){
                    sb.append(poi.getsSiGunGu());
                    sb1.append(" "+poi.getsSiGunGu());
                }
                if(!TextUtils.isEmpty(poi.getsGu())){
                    sb.append(" "+poi.getsGu());
                    sb1.append(" "+poi.getsGu());
                }
                if(!TextUtils.isEmpty(poi.getsDong())){
                    sb.append(" "+poi.getsDong());
                    sb1.append(" "+poi.getsDong());
                }

                String suf = Utility.getReplaceString(poi.getsAddress(), sb1.toString(), "");
                if(!TextUtils.isEmpty(suf)){
                    sb.append(" "+suf);
                    poi.setsBunjiM(suf);
                }
                // The TM position for code 8 comes from the camera target, not from the place
                // itself, so it is wherever the map centre stood at lookup time.
                double[] points=Utility.LLToTM(cameraLatLng.latitude, cameraLatLng.longitude);
                poi.setlTmX((long)points[0]);
                poi.setlTmY((long)points[1]);
            }else{
                // The remaining codes store both coordinates as strings scaled by 360000, so a
                // value of 45360000 becomes 126.0 here; latitude still comes from sLat despite the
                // local names.
                double _lt= Utility.StringToDouble(poi.getsLon())/360000.0;
                double _ln=Utility.StringToDouble(poi.getsLat())/360000.0;
                latLng = new LatLng(_ln, _lt);
                if(!TextUtils.isEmpty(poi.getsSiGunGu())){
                    sb.append(poi.getsSiGunGu());
                }
                if(!TextUtils.isEmpty(poi.getsGu())){
                    sb.append(" "+poi.getsGu());
                }
                if(!TextUtils.isEmpty(poi.getsDong())){
                    sb.append(" "+poi.getsDong());
                }
                if(!TextUtils.isEmpty(poi.getsBunjiM())){
                    sb.append(" "+poi.getsBunjiM());
                }
                if(!TextUtils.isEmpty(poi.getsBunjiS())){
                    sb.append("-"+poi.getsBunjiS());
                }
            }

            if(addressText!=null){
                addressText.setText(sb.toString());
            }
            // A finished lookup stops the loading spinner, whatever the code was.
            addressPending = false;
            if(loadingImage!=null){
                loadingImage.clearAnimation();
                if(loadingImage.getVisibility()==View.VISIBLE){
                    loadingImage.setVisibility(View.GONE);
                }
            }
            // Setting the flag false before animating makes the idle event caused by this
            // animation be skipped, so the text just shown is not overwritten by a lookup at the
            // new centre.
            if (syncCamera && latLng != null) {
                ignoreCameraIdle = false;
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                ignoreCameraIdle = true;
            }
            // Code 4 goes through StaticObj.getAreaName; every other code keeps a clone() of the
            // given place.
            if(poi.getnJibun()==4){
                selectedPoi = StaticObj.getAreaName(poi);
            }else{
                selectedPoi = (POIDATA)poi.clone();
            }
            // For code 1 the stored address is rebuilt from province down to house numbers, the
            // name is cleared, and a history row is written with the current query text and TM
            // position; other codes are written only when picked from the list.
            if(selectedPoi.getnJibun()==1){
                selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
                long tmx = selectedPoi.getlTmX();
                long tmy = selectedPoi.getlTmY();
                StringBuilder sd = new StringBuilder();
                sd.append(poi.getsSido());

                if(!TextUtils.isEmpty(poi.getsSiGunGu())){
                    sd.append(" "+poi.getsSiGunGu());
                }
                if(!TextUtils.isEmpty(poi.getsGu())){
                    sd.append(" "+poi.getsGu());
                }
                if(!TextUtils.isEmpty(poi.getsDong())){
                    sd.append(" "+poi.getsDong());
                }
                if(!TextUtils.isEmpty(poi.getsBunjiM())){
                    sd.append(" "+poi.getsBunjiM());
                }
                if(!TextUtils.isEmpty(poi.getsBunjiS())){
                    sd.append("-"+poi.getsBunjiS());
                }
                selectedPoi.setsAddress(sd.toString());
                selectedPoi.setsFname("");
                StaticObj.insertHistory(selectedPoi, searchEdit.getText().toString().trim(),0,tmx, tmy);
            }else if(syncCamera){
                // a place picked from the result list
                StaticObj.insertHistory(selectedPoi, searchEdit.getText().toString().trim(),0,selectedPoi.getlTmX(), selectedPoi.getlTmY());
            }
        }
    }

    /**
     * Shows or hides the soft keyboard for the search field; any failure from the input service is
     * swallowed.
     */
    private void setKeyboardVisible(boolean isVisible) {
        try {
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(isVisible){
                manager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }else{
                manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Configures the map once it is ready and returns false when setup throws, for example the
     * SecurityException that enabling the my-location layer raises without location permission.
     */
    private boolean initMap() {
        boolean isvalid=true;
        try {
            if(googleMap!=null) {
                googleMap.setMyLocationEnabled(true);
                UiSettings settings=googleMap.getUiSettings();
                settings.setMyLocationButtonEnabled(false);
                settings.setCompassEnabled(false);
                settings.setZoomControlsEnabled(false);
                settings.setTiltGesturesEnabled(true);
                // All address lookups start from this listener; the map is not queried anywhere
                // else.
                googleMap.setOnCameraIdleListener(cameraIdleListener);
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // After loading, the first idle event must run a lookup, so the flag is
                        // set before location startup moves the camera.
                        ignoreCameraIdle =true;
                        reloadLocation();
                        if(isMicMode){
                            StaticObj.setSTT_(true, StaticObj.SEARCH_DAUM_START);
                        }
                    }
                });
            }
        } catch (Exception e) {
            isvalid=false;
        }
        return isvalid;
    }

    /**
     * Entry point used once the map has loaded; it only starts location tracking.
     */
    private void reloadLocation() {
        startLocationUpdates();
    }


    /**
     * True hides the history list. False shows it, but only while the search text is blank, and
     * then it also hides the result list.
     */
    private void showHistoryList(boolean isHide) {
        if (isHide) {
            historyListLayout.setVisibility(View.GONE);
        } else {
            if(TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                pullListLayout.setVisibility(View.GONE);
                // Loading starts only when the list was hidden, so repeated taps while it is open
                // do not start another query.
                if (historyListLayout.getVisibility() == View.GONE) {
                    historyListLayout.setVisibility(View.VISIBLE);
                    new AsyncTask<Void, Integer, String>() {
                        @Override
                        protected void onPreExecute() {
                            // Runs on the UI thread before the background query, so the adapter
                            // never sees old and new rows mixed.
                            historyList.clear();
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                // Opens the shared database lazily in case no other code has
                                // opened it yet.
                                if(StaticObj.db == null){
                                    StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
                                }
                                // Reads live rows of type 0 (nDelete 0, nType 0), newest first by
                                // REG_DT.
                                Cursor cursor = Utility.selectTbl("areaSearchTbl", null, "nDelete = ? And nType = ?", new String[]{"0", "0"}, null, null, "REG_DT DESC", null);
                                if (cursor != null) {
                                    try {
                                        while (cursor.moveToNext()) {
                                            HISTORYAREA h = new HISTORYAREA();
                                            h.setnID(cursor.getInt(cursor.getColumnIndex("nID")));
                                            h.setnType(cursor.getInt(cursor.getColumnIndex("nType")));
                                            h.setCUR_TMX(cursor.getLong(cursor.getColumnIndex("CUR_TMX")));
                                            h.setCUR_TMY(cursor.getLong(cursor.getColumnIndex("CUR_TMY")));
                                            h.setnJibunType(cursor.getInt(cursor.getColumnIndex("nJibunType")));
                                            // An nSite value of 0 marks the entry as an address
                                            // rather than a named place.
                                            h.setIsAddress(cursor.getInt(cursor.getColumnIndex("nSite"))==0);
                                            h.setsAddress(cursor.getString(cursor.getColumnIndex("sAddress")));
                                            h.setsDetail(cursor.getString(cursor.getColumnIndex("sDetail")));
                                            h.setSEL_TMX(cursor.getLong(cursor.getColumnIndex("SEL_TMX")));
                                            h.setSEL_TMY(cursor.getLong(cursor.getColumnIndex("SEL_TMY")));
                                            h.setDONGCODE(cursor.getString(cursor.getColumnIndex("DONGCODE")));
                                            h.setSIDO(cursor.getString(cursor.getColumnIndex("SIDO")));
                                            h.setSIGUNGU(cursor.getString(cursor.getColumnIndex("SIGUNGU")));
                                            h.setGU(cursor.getString(cursor.getColumnIndex("GU")));
                                            h.setDONG(cursor.getString(cursor.getColumnIndex("DONG")));
                                            h.setBUNJIM(cursor.getString(cursor.getColumnIndex("BUNJIM")));
                                            h.setBUNJIS(cursor.getString(cursor.getColumnIndex("BUNJIS")));
                                            h.setlDate(cursor.getLong(cursor.getColumnIndex("REG_DT")));
                                            historyList.add(h);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // A failure while reading rows stops the loop but still reaches
                                // this close.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {

                            }
                            // The result is unused; onPostExecute only builds the adapter from
                            // historyList.
                            return "";
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            showHistoryItems();
                        }
                    }.execute(new Void[]{null, null, null});
                }
            }
        }
    }

    /**
     * Both close controls finish the activity without a result; mic starts voice input; search
     * resets paging before querying.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BTN_CLOSE || v.getId() == R.id.LINE_CLOSE) {
            finish();
        }else if(v.getId()==R.id.BTN_MIC) {
            StaticObj.setSTT_(true, StaticObj.SEARCH_DAUM_START);
        } else if(v.getId()==R.id.BTN_SEARCH) {
            resetSearchState();
            searchAddress();
            setKeyboardVisible(false);
        }else if(v.getId()==R.id.BTN_HISTORY_DEL) {
            // Deletes history of type 0 through StaticObj; on success the list is hidden and its
            // adapter detached so old rows vanish at once.
            if(StaticObj.delHistoryList(0)){
                showHistoryList(true);
                StaticObj.showToast("삭제 되었습니다.");
                historyListView.setAdapter(null);
            }else{
                StaticObj.showToast("삭제 실패 하였습니다.");
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only reported; no retry or resolution is attempted.
        Log.e(logTag, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle throws here and is treated as no mic mode.
        try {
            isMicMode =getIntent().getExtras().getBoolean("ISMIC");
        } catch (Exception e) {
            isMicMode =false;
        }
        setContentView(R.layout.act_start_map);
        // Publishes this activity in StaticObj so other code can reach it and post to its handler.
        StaticObj.g_Context = this;
        StaticObj.startAct = this;
        // Dispatches messages posted from other code: 1 and 2 show notices, 10 refreshes results,
        // 20 shows a place without moving the camera, 99 ends the pull-to-refresh animation.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1) {
                    StaticObj.exitNotice(msg);
                } else if(msg.what==2) {
                    StaticObj.alertNotice(msg);
                }else if(msg.what==10) {
                    refreshSearchList();
                } else if(msg.what==20) {
                    showPoiAddress((POIDATA)msg.obj, false);
                }else if(msg.what==99) {
                    if (pullListView != null) {
                        pullListView.onRefreshComplete();
                    }
                }
            }
        };
        loadingImage = (ImageView)findViewById(R.id.IMG_LODING);
        searchEdit = (AutoCompleteTextView)findViewById(R.id.EDIT_SEARCH);
        titleText = (TextView)findViewById(R.id.TXT_MAP_TITLE);
        addressText = (TextView)findViewById(R.id.TXT_MAP_ADDRESS);
        addressOkText = (TextView)findViewById(R.id.TXT_MAP_ADDRESS_OK);
        pullListLayout = (LinearLayout)findViewById(R.id.LINE_PULL_LIST);
        historyListLayout = (LinearLayout)findViewById(R.id.LINE_HISTORY_LIST);
        pullListView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
        historyListView= (ListView)findViewById(R.id.LISTVIEW_HIS);
        loadingAnimation = AnimationUtils.loadAnimation(this,R.anim.loading_circle);

        addressOkText.setOnClickListener(okClickListener);
        ((Button)findViewById(R.id.BTN_CLOSE)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.LINE_CLOSE)).setOnClickListener(this);
        ((Button)findViewById(R.id.BTN_MIC)).setOnClickListener(this);
        ((Button)findViewById(R.id.BTN_SEARCH)).setOnClickListener(this);
        ((Button)findViewById(R.id.BTN_HISTORY_DEL)).setOnClickListener(this);

        // The map arrives asynchronously in onMapReady; until then googleMap is null.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        mapFragment.getMapAsync(this);

        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.setOnTouchListener(touchListener);


        int color= Color.argb(0xff, 0xff, 0x78 , 0x00);

        if(titleText!=null){
            titleText.setText("출발지");
            titleText.setTextColor(color);
        }
    }

    /**
     * Only back is consumed. It first closes an open result or history list, and finishes only
     * when neither is shown. If checking them fails, the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if(pullListLayout.getVisibility()==View.VISIBLE || historyListLayout.getVisibility()==View.VISIBLE) {
                    hideSearchList();
                }else{
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field, by typing or by code, brings the history list back.
            if (TextUtils.isEmpty(s.toString().trim())) {
                showHistoryList(false);
            }
        }
    };

    /**
     * Starts a background search for the trimmed query, using the camera target as context;
     * queries shorter than two characters after trimming are ignored, so "a " does nothing.
     */
    private void searchAddress() {
        if((TextUtils.isEmpty(searchEdit.getText().toString()) || searchEdit.getText().toString().trim().length()<2)){
            return;
        }
        try {
            // The task constructor clears mVecPoi right away on this thread, before the background
            // query runs.
            PoiSearchTask task = new PoiSearchTask(searchEdit.getText().toString().trim());
            task.execute(new Void[]{null, null, null});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through handler message 10.
     */
    private void refreshSearchList() {
        showSearchResults();
    }

    /**
     * Builds the result list on the first page of a query and appends to it on later pages. The
     * first-page path runs only while the list is hidden and results exist; resetSearchState hides
     * it and drops the adapter so that a new query takes this path.
     */
    private void showSearchResults() {
        if (pullListView!=null) {
            if ( (pullListLayout.getVisibility() == View.GONE) && mVecPoi.size() > 0) {
                listItems.clear();
                pullListLayout.setVisibility(View.VISIBLE);
                showHistoryList(true);
                // Both branches disable pulling, so further pages load only through the calls at
                // the end of this method.
                if(StaticObj.isNaverSearch==true){
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }else{
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (listItems.size() > 0) {
                                // The list places one row of its own before the adapter rows, so
                                // position 1 maps to listItems index 0; header rows with code -1
                                // are ignored.
                                POIDATA poi = listItems.get(position - 1);
                                if (poi.getnJibun()!=-1) {
                                    hideSearchList();
                                    showPoiAddress(poi, true);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                });

                addressAdapter = new AddressListAdapter(StartAct.this, 1);
                addressAdapter.setStrSearch(searchEdit.getText().toString().trim());
                boolean isEnd=false;
                // The related-words block adds a code -1 header and a code -2 row holding the
                // words, once per query.
                if(relationWordAdded==false && StaticObj.isNaverSearch && !TextUtils.isEmpty(StaticObj.strRelationWords)) {
                    relationWordAdded = true;
                    POIDATA h = new POIDATA();
                    h.setnJibun(-1);
                    h.setsAddress("연관 검색어");
                    listItems.add(h);
                    addressAdapter.addItem(h);

                    POIDATA h1 = new POIDATA();
                    h1.setnJibun(-2);
                    h1.setsAddress(StaticObj.strRelationWords);
                    listItems.add(h1);
                    addressAdapter.addItem(h1);
                }
                for (POIDATA poi : mVecPoi) {
                    // Code 9 marks the last result; it is shown as code 4 and stops further page
                    // requests.
                    if(poi.getnJibun()==9) {
                        poi.setnJibun(4);
                        isEnd=true;
                    }
                    // The address header is inserted before the first address-type result of code
                    // 1 or 4; otherwise a name-search header precedes the first non-address result
                    // when the name-search flag is set.
                    if(addressHeaderAdded==false && (poi.getnJibun()==1 || poi.getnJibun()==4)) {
                        if(poi.isAddress()==true || poi.getnJibun()==1){
                            addressHeaderAdded = true;
                            POIDATA h = new POIDATA();
                            h.setnJibun(-1);
                            h.setsAddress("주소검색");
                            listItems.add(h);
                            addressAdapter.addItem(h);
                        }
                    }else if(StaticObj.isNaverSearch == true && poi.isAddress()==false && nameSearchHeaderAdded==false){
                        nameSearchHeaderAdded=true;
                        POIDATA h = new POIDATA();
                        h.setnJibun(-1);
                        h.setsAddress("명칭검색");
                        listItems.add(h);
                        addressAdapter.addItem(h);
                    }
                    listItems.add(poi);
                    addressAdapter.addItem(poi);
                }
                pullListView.setAdapter(addressAdapter);
                // After the first page, the name-search flags either start one more query while
                // clearing StaticObj.isNaverAddress, or ask loadNextPage for the next page, unless
                // the last result was seen.
                if(StaticObj.isNaverAddress == true && StaticObj.isNaverSearch==true && isEnd==false) {
                    StaticObj.isNaverAddress = false;
                    searchAddress();
                }
                else if(StaticObj.isNaverSearch==true && isEnd==false){
                    loadNextPage();
                }
            } else {
                // Later pages are appended to the existing adapter, adding the name-search header
                // if it has not appeared yet.
                if(addressAdapter!=null && mVecPoi.size() > 0) {
                    for (POIDATA poi : mVecPoi) {
                        if(StaticObj.isNaverSearch == true && nameSearchHeaderAdded==false){
                            nameSearchHeaderAdded=true;
                            POIDATA h = new POIDATA();
                            h.setnJibun(-1);
                            h.setsAddress("명칭검색");
                            listItems.add(h);
                            addressAdapter.addItem(h);
                        }
                        addressAdapter.addItem(poi);
                        listItems.add(poi);
                    }
                    addressAdapter.notifyDataSetChanged();
                    // Ends any running refresh animation before possibly asking for yet another
                    // page.
                    handler.sendEmptyMessage(99);
                    loadNextPage();
                }
            }
        }
    }

    /**
     * Requests another page only while fewer than 10 rows are shown, headers included. With 6 rows
     * on page 1 of 3, the page becomes 2 and a search runs; at page 3 of 3 the page becomes 4 and
     * nothing runs.
     */
    private void loadNextPage() {
        if(listItems.size()<10 && StaticObj.nNaverTotalPage>0) {
            StaticObj.nNaverPage++;
            if(StaticObj.nNaverPage<=StaticObj.nNaverTotalPage) {
                searchAddress();
            }
        }
    }

    /**
     * Clearing the text fires textWatcher, which may show the history list and start loading it;
     * the call at the end hides it again.
     */
    private void hideSearchList() {
        if (pullListLayout != null && pullListLayout.getVisibility() == View.VISIBLE) {
            pullListLayout.setVisibility(View.GONE);
            addressAdapter = null;
            searchEdit.setText("");
        }
        showHistoryList(true);
    }

    /**
     * Builds the history adapter from historyList after the background load, doing nothing when no
     * rows were found.
     */
    private void showHistoryItems() {
        if(historyList.size()>0){
            historyAdapter = new HistoryListAdapter(this);
            HISTORYAREA h = new HISTORYAREA();
            h.setnJibunType(-1);
            h.setsAddress("최근 출발지 검색 목록");
            // The header goes in at index 0 of historyList itself, so list positions equal indexes
            // and the header is recognised by its type -1.
            historyList.add(0,h);
            for (HISTORYAREA areaListAdapter:historyList){
                historyAdapter.addItem(areaListAdapter);
            }
            historyListView.setAdapter(historyAdapter);
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if(position<historyList.size()){
                            HISTORYAREA area = historyList.get(position);
                            if(area.getnJibunType()!=-1){
                                selectedPoi = new POIDATA(area);
                                hideSearchList();
                                setKeyboardVisible(false);
                                double[] points = Utility.TMToLL(selectedPoi.getlTmX(), selectedPoi.getlTmY());
                                LatLng latLng = new LatLng(points[0], points[1]);
                                // The flag is cleared before animating so the idle event that
                                // follows is skipped and the history text stays on screen instead
                                // of being replaced by a lookup.
                                ignoreCameraIdle = false;
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                StringBuilder sd = new StringBuilder();
                                if(TextUtils.isEmpty(selectedPoi.getsFname())){
                                    sd.append(selectedPoi.getsAddress());
                                }else{
                                    sd.append(selectedPoi.getsFname());
                                }
                                if(addressText!=null){
                                    addressText.setText(sd.toString());
                                }
                                // Lets StaticObj update the clicked history row by its nID.
                                StaticObj.updateHistory(area.getnID());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Hands selectedPoi back as the start point. Nothing happens when no place is selected or
     * StaticObj.ordCustAddAct is null.
     */
    private void confirmLocation() {
        if(selectedPoi!=null){
            if(selectedPoi.getnJibun()==0 || selectedPoi.getnJibun()==2){
            }else if(selectedPoi.getnJibun()==1){
                // A code-1 place without TM coordinates gets them from its scaled longitude and
                // latitude strings through StaticObj.conv, and then an area code.
                if(selectedPoi.getlTmX()==0 && selectedPoi.getlTmY()==0){
                    GeoTransPoint geoTransPoint= StaticObj.conv(Utility.StringToDouble(selectedPoi.getsLon())/360000.0,Utility.StringToDouble(selectedPoi.getsLat())/360000.0);
                    selectedPoi.setlTmX((long)geoTransPoint.getX());
                    selectedPoi.setlTmY((long)geoTransPoint.getY());
                }
                selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
            }else if(selectedPoi.getnJibun()==4){
            }else if(selectedPoi.getnJibun()==5){
            }else if(selectedPoi.getnJibun()==6){
            }else if(selectedPoi.getnJibun()==7){

            }
            if(StaticObj.ordCustAddAct!=null){
                // a start point 5 km or more from the current position needs confirmation
                boolean isValid=true;
                // With no device position, or when the distance computation throws, the place is
                // accepted without asking.
                if(currentLatLng!=null){
                    try {
                        double[] g1=new double[2];
                        g1[0]=currentLatLng.latitude;
                        g1[1]=currentLatLng.longitude;
                        double[] g2= Utility.TMToLL(selectedPoi.getlTmX(), selectedPoi.getlTmY());
                        // The distance is compared against 5000, so a point 7200 away opens the
                        // question dialog while one 4999 away is returned at once.
                        double dis=Utility.GpsDistance(g1,g2);
                        if(dis>=5000){
                            isValid=false;
                        }else{
                            isValid =true;
                        }
                    } catch (Exception e) {
                        isValid=true;
                    }
                }
                if(isValid){
                    StaticObj.startPOI = (POIDATA)(selectedPoi.clone());
                    setResult(RESULT_OK);
                    finish();
                }else{
                    // A dialog still showing is dismissed so only one confirmation is open at a
                    // time.
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    final LayoutInflater layoutInflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = layoutInflater.inflate(R.layout.alert_prog_exit, null);
                    ((TextView)dialogView.findViewById(R.id.TXT_P_MESSAGE)).setText("출발지가 현재 위치로부터 5Km 이상 떨어져 있습니다. 출발지로 설정할까요?");
                    Button cancel=(Button)dialogView.findViewById(R.id.BTN_POP_CANCEL);
                    Button ok=(Button)dialogView.findViewById(R.id.BTN_POP_OK);
                    ok.setText("예");
                    ok.setBackgroundResource(R.drawable.i_button_black);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StaticObj.startPOI = (POIDATA)(selectedPoi.clone());
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // Cancelling by back or by the cancel button keeps the activity open with the
                    // current selection.
                    final CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
                    builder.setContentView(dialogView);
                    dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
    }

    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // Programmatic moves that cleared the flag are skipped once; everything else runs a
            // lookup, provided no finger is on the map.
            if (ignoreCameraIdle) {
                if (touchReleased==true) {
                    if(loadingImage!=null){
                        if(loadingImage.getVisibility()==View.GONE) {
                            loadingImage.setVisibility(View.VISIBLE);
                        }
                        loadingImage.startAnimation(loadingAnimation);
                    }
                    // The target is saved before the timer starts, because the background lookup
                    // reads this field.
                    cameraLatLng = googleMap.getCameraPosition().target;
                    // Any earlier timer and lookup are stopped so that only the latest camera
                    // position can produce a result.
                    if(loadingTimer!=null){
                        loadingTimer.cancel();
                        loadingTimer = null;
                    }
                    if(nearbyTask!=null){
                        nearbyTask.cancel(true);
                        nearbyTask = null;
                    }

                    // Each tick runs on the UI thread, so the counters and views are touched from
                    // one thread.
                    TimerTask loadingTimerTask = new TimerTask() {
                        boolean isStart =true;
                        boolean isAlert =true;
                        int i_count = 0;
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tick 1 starts the lookup. Tick 5, about four seconds later,
                                    // shows the not-found message once. Tick 9 stops the timer and
                                    // the lookup.
                                    i_count++;
                                    if(isStart){
                                        isStart =false;
                                        try {
                                            nearbyTask = new NearbyPoiTask();
                                            nearbyTask.execute(new Void[]{null, null, null});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(i_count>8){
                                        if(loadingTimer!=null){
                                            loadingTimer.cancel();
                                            loadingTimer = null;
                                        }
                                        if(nearbyTask!=null){
                                            nearbyTask.cancel(true);
                                            nearbyTask = null;
                                        }
                                    }else if(i_count>4 && isAlert){
                                        isAlert= false;
                                        if(loadingImage!=null){
                                            loadingImage.clearAnimation();
                                            if(loadingImage.getVisibility()==View.VISIBLE){
                                                loadingImage.setVisibility(View.GONE);
                                            }
                                        }
                                        addressText.setText("위치를 찾을수 없습니다.");
                                        StaticObj.showToast("지도를 움직여 원하는 위치를 지정하세요.");
                                        StaticObj.showStop("");
                                    }
                                }
                            });
                        }
                    };
                    // A daemon timer whose first tick runs at once and then every 1000 ms.
                    loadingTimer = new Timer(true);
                    loadingTimer.schedule(loadingTimerTask, 0, 1000);
                }
            } else {
                ignoreCameraIdle = true;
            }
        }
    };


    NearbyPoiTask nearbyTask = null;
    /**
     * Looks up places at the camera target with no query text and shows the first hit without
     * moving the camera.
     */
    class NearbyPoiTask extends AsyncTask<Void, Integer, Vector<POIDATA>> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Vector<POIDATA> doInBackground(Void... params) {
            // Puts the shared search mode in StaticObj back to its start value before querying.
            StaticObj.SEARCH_DAUM=StaticObj.SEARCH_DAUM_START;
            return (Vector<POIDATA>) StaticObj.getPoiSearch(null, cameraLatLng).clone();
        }

        @Override
        protected void onCancelled (Vector<POIDATA> result){

        }
        @Override
        protected void onPostExecute(Vector<POIDATA> result) {
            // An empty answer leaves the loading timer to report that no place was found.
            if(result==null || result.size()==0) return;
            // A usable answer stops the timeout timer before it can report a failure.
            if(loadingTimer!=null){
                loadingTimer.cancel();
                loadingTimer = null;
            }
            if(nearbyTask!=null){
                nearbyTask.cancel(true);
                nearbyTask = null;
            }
            if(result!=null && result.size()>0) {
                // Only the first place is used, and its TM coordinates are replaced by the camera
                // centre, so the selection matches the map pin rather than the place's own point.
                POIDATA poi=result.get(0);
                double[] points=Utility.LLToTM(cameraLatLng.latitude, cameraLatLng.longitude);
                if(poi!=null){
                    poi.setlTmX((long)points[0]);
                    poi.setlTmY((long)points[1]);
                    showPoiAddress(poi, false);
                }
            }
        }
    }
    /**
     * Runs a text search and hands the results to showSearchResults on the UI thread.
     */
    class PoiSearchTask extends AsyncTask<Void, Integer, Void> {
        String query="";
        public PoiSearchTask(String query) {
            this.query = query;
            mVecPoi.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            StaticObj.SEARCH_DAUM=StaticObj.SEARCH_DAUM_START;
            // The field is replaced from the worker thread; showSearchResults reads it only after
            // this returns.
            mVecPoi = (Vector<POIDATA>) StaticObj.getPoiSearch(query, cameraLatLng).clone();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showSearchResults();
        }
    }
    /**
     * Receives both GPS and network fixes through one instance.
     */
    private class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The first GPS fix cancels the pending network registration if the one-second delay
            // has not yet run out.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                if(locationTimer!=null){
                    locationTimer.cancel();
                    locationTimer = null;
                }
            }
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Only the first real fix moves the camera; later fixes just update currentLatLng for
            // the distance check.
            if(!hasInitialLocation) {
                hasInitialLocation = true;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
            }
        }
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Seeds the map from the freshest last-known fix, then asks for live GPS updates at once and
     * for network updates after one second. The status from checkGpsStatus selects which providers
     * are read: 1 GPS, 2 network, 3 both.
     */
    private void startLocationUpdates(){
        int gpsStatus=checkGpsStatus();
        Location gpsLoc=null;
        Location netLoc=null;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(gpsStatus ==1 || gpsStatus ==3){
            gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if(gpsStatus ==2 || gpsStatus ==3){
            netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // When both providers have a fix, the newer one wins.
        if(netLoc!=null && gpsLoc!=null) {
            if(netLoc.getTime()>gpsLoc.getTime()){
                lastLocation=netLoc;
            }else{
                lastLocation=gpsLoc;
            }
        } else if(netLoc!=null) {
            lastLocation=netLoc;
        } else if(gpsLoc!=null) {
            lastLocation=gpsLoc;
        }

        if(lastLocation!=null){
            // The age is in seconds, so a fix taken 90000 ms ago gives 90 and is dropped as older
            // than 60.
            long diffmin=(System.currentTimeMillis()-lastLocation.getTime())/1000L;
            if(diffmin>60) {
                lastLocation = null;
            }
        }

        // The fallback fixed TM point moves the map without setting hasInitialLocation, so the
        // first real fix still recentres it.
        if(lastLocation==null){
            // fallback position in TM coordinates when no recent fix is available
            double tx = 197817;
            double ty = 451896;
            double d_points[] = Utility.TMToLL(tx, ty);
            try {
                currentLatLng=new LatLng(d_points[0],d_points[1]);
            } catch (Exception e) {
                currentLatLng=null;
            }

            if(currentLatLng!=null && !hasInitialLocation) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
            }
        }else if(!hasInitialLocation){
            hasInitialLocation = true;
            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
        }

        locationTimer = new Timer(true);
        locationTimer.schedule(new TimerTask() {
                int i_count=0;
                @Override
                public void run() {
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            i_count++;
                            // The counter is already 1 on the first tick, so network updates are
                            // registered exactly once and the timer stops.
                            if(i_count>=1){
                                if(gpsListener==null) {
                                    gpsListener = new GpsLocationListener();
                                }
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsListener);
                                if(locationTimer!=null){
                                    locationTimer.cancel();
                                    locationTimer = null;
                                }
                            }
                        }
                    });
                }
            }, 1000L, 1000L);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        if(gpsListener==null) {
            gpsListener = new GpsLocationListener();
        }
        // Live GPS updates with no minimum time or distance; they stay registered until onDestroy.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the pending lookup and its timeout so no result or message arrives
        // after the screen is gone.
        if(loadingTimer!=null){
            loadingTimer.cancel();
            loadingTimer = null;
        }
        if(nearbyTask!=null){
            nearbyTask.cancel(true);
            nearbyTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the network delay timer and the location listener shared by both providers.
        if(locationTimer!=null){
            locationTimer.cancel();
            locationTimer = null;
        }
        if(locationManager!=null && gpsListener!=null){
            locationManager.removeUpdates(gpsListener);
        }
    }

    /**
     * Returns StaticObj.GpsStatus unchanged, first showing a settings prompt when the status is 0
     * or 1; statuses 2 and 3 show nothing.
     */
    private int checkGpsStatus() {
        int status=StaticObj.GpsStatus(this);
        String text="";
        if(status==0){
            text="현재 위치를 가져올 수 없습니다.\n사용자 위치 설정 화면으로 이동하시겠습니까?";
        }else if(status==1){
            text="위성 GPS만 사용 가능합니다.\n내 위치를 파악하기 위해 GPS, Wi-Fi, 모바일 네트워크 사용이 필요합니다.\n사용자 위치 설정 화면으로 이동하시겠습니까?";
        }else if(status==2){
        }else if(status==3){
        }else{
        }

        if(!TextUtils.isEmpty(text)) {
            final LayoutInflater layoutInflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = layoutInflater.inflate(R.layout.alert_notice_gps, null);
            ((TextView)dialogView.findViewById(R.id.TXT_P_MESSAGE)).setText(text);
            ((Button) dialogView.findViewById(R.id.BTN_POP_CANCEL)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button ok = ((Button) dialogView.findViewById(R.id.BTN_POP_OK));
            ok.setBackgroundResource(R.drawable.i_button_black);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Location settings are opened on API 15 or newer, otherwise security
                    // settings.
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    }
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            final CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.popup_design_content_view);
            builder.setContentView(dialogView);
            dialog = builder.create();
            dialog.show();
        }
        return status;
    }

    /**
     * Resets paging to page 1 and the rank to 1, and clears the header flags; hiding the list and
     * dropping the adapter make the next showSearchResults build a fresh first page.
     */
    private void resetSearchState(){
        StaticObj.isNaverAddress = true;
        StaticObj.isNaverSearch = false;
        StaticObj.nNaverPage = 1;
        StaticObj.nQueryRank = 1;
        relationWordAdded = false;
        addressHeaderAdded = false;
        nameSearchHeaderAdded = false;
        pullListLayout.setVisibility(View.GONE);
        addressAdapter = null;
    }

    /**
     * Fills the search field with a related word and runs a new search for it; an empty string
     * does nothing.
     */
    public void RelationWordSearch(String relStr){
        if(!TextUtils.isEmpty(relStr)){
            searchEdit.setText(relStr);
            resetSearchState();
            searchAddress();
            setKeyboardVisible(false);
        }
    }
    /**
     * Replaces the search text and starts a new query with the keyboard hidden, as the search
     * button does.
     */
    public void editTextSet(String s) {
        autoSearchEnabled = false;
        searchEdit.setText(s);
        resetSearchState();
        searchAddress();
        setKeyboardVisible(false);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before setup because initMap and all later camera calls go through
        // googleMap.
        googleMap=map;
        initMap();
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Together with onTouchUp this keeps touchReleased in step with the finger, so no lookup
        // starts in the middle of a drag.
        touchReleased =false;
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        touchReleased =true;
    }
}
