/*
 * Lets the user pick a place for one route slot on a Google map and stores it in
 * StaticObj.mVecRoute at index areaType. A place arrives three ways: dragging the map, which
 * triggers a reverse lookup of the camera center; a typed or spoken text search, whose results
 * fill a paged list; or a row from the saved search history. onCreateView wraps the layout in
 * TouchFrameLayout and requests the map, and onMapReady runs initMap to place the camera and hook
 * the listeners. The camera-idle listener then drives a one-second Timer that starts CenterPoiTask
 * and feeds showPoi, while search runs TextSearchTask and then updateSearchList, whose item clicks
 * call showPoi and confirmSelection. The callbacks share cameraCenter, selectedPoi,
 * mVecPoi/mVecPoiAll and the flags cameraInitialized and cameraIdleEnabled, and most of them touch
 * these on the main thread.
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
import android.view.View.OnClickListener;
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
import android.widget.TextView.OnEditorActionListener;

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
 * Implements OnMapReadyCallback because onCreateView passes this fragment to getMapAsync, which
 * later delivers the map to onMapReady.
 */
public class RouteMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs; the history click and the camera-idle listener dereference
     * it directly.
     */
    private GoogleMap googleMap;
    /**
     * Reloaded from StaticObj.routePoi on every onStart; when both of its TM coordinates are
     * nonzero, initMap starts the camera there and onMapLoaded shows it.
     */
    private POIDATA routePoi;
    LatLng initialLatLng;
    /**
     * Set from the camera target on each accepted camera idle; CenterPoiTask, TextSearchTask and
     * the nJibun 8 branch of showPoi read it.
     */
    LatLng cameraCenter;
    SupportMapFragment mapFragment;
    EditText searchInput;
    DroppyMenuPopup droppyMenu;
    AddressListAdapter addressAdapter;
    public Handler handler;
    /**
     * The place last passed through showPoi or picked from history; confirmSelection stores it
     * into the route slot.
     */
    POIDATA selectedPoi = null;
    TextView titleText;
    TextView addressText;
    TextView addressOkText;
    View rootView;
    ImageView loadingImage;
    Animation loadingAnim;
    PullToRefreshListView pullListView;
    LinearLayout pullListLayout;
    LinearLayout historyLayout;
    ListView historyListView;
    HistoryListAdapter historyAdapter;
    /**
     * mVecPoi holds only the latest page of search results and TextSearchTask replaces it each
     * time. mVecPoiAll holds every row the result list shows, header rows included, so list clicks
     * can map back to it.
     */
    public Vector<POIDATA> mVecPoi = new Vector();
    public Vector<POIDATA> mVecPoiAll = new Vector();
    /**
     * Starts true so the first onTextChanged call is swallowed and the flag cleared; after that,
     * each change that leaves the box blank shows the history list.
     */
    boolean ignoreTextChange = true;
    /**
     * Set true while a finger drags over the map and reset to false by showPoi.
     */
    boolean mapTouched = false;
    /**
     * While false, the next camera idle is consumed without a lookup and only sets the flag back
     * to true. Code clears it before a programmatic camera move so that move does not start a
     * center lookup.
     */
    boolean cameraInitialized = false;
    boolean hasRoutePoi = false;
    /**
     * False between finger down and finger up, so a camera idle that fires while the map is still
     * pressed starts no lookup.
     */
    boolean cameraIdleEnabled = true;
    /**
     * At most one timer runs; every path that starts a new one cancels and clears the old one
     * first.
     */
    Timer cameraTimer = null;
    float zoomLevel = 16f;
    /**
     * Rows loaded from areaSearchTbl, plus one header row that showHistory inserts at index 0.
     */
    Vector<HISTORYAREA> historyList = new Vector();
    /**
     * Each flag makes its section header appear once per search; resetSearch clears all three.
     */
    boolean relationHeaderAdded = false;
    boolean addressHeaderAdded = false;
    boolean nameHeaderAdded = false;
    Activity activity = null;
    /**
     * Route slot index read from StaticObj.routePoi. Values 0 and 1 pick the first two titles and
     * colours and any other value the third; confirmSelection uses it as the mVecRoute index.
     */
    private int areaType = 0;

    /**
     * Wraps the inflated layout so every touch on the fragment, including the map, is seen before
     * the children get it. The event is always passed on, so map gestures work as usual.
     */
    class TouchFrameLayout extends FrameLayout {
        public TouchFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    cameraIdleEnabled = false;
                    break;
                case MotionEvent.ACTION_UP:
                    cameraIdleEnabled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mapTouched = true;
                    break;
            }
            // Passing the event to super keeps normal dispatch; these cases only record state.
            return super.dispatchTouchEvent(event);
        }
    }
    TouchFrameLayout container;

    /**
     * Shared by the confirm text and the search, mic and history-delete buttons; each is told
     * apart by view id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.TXT_MAP_ADDRESS_OK) {
                confirmSelection();
            } else if(v.getId() == R.id.BTN_MIC) {
                // Only sets a speech-input flag in StaticObj, tagged with the route search kind.
                StaticObj.setSTT_(true,StaticObj.SEARCH_DAUM_ROUTE);
            } else if(v.getId() == R.id.BTN_SEARCH) {
                // resetSearch runs first so updateSearchList sees a hidden list and a null adapter
                // and builds a fresh list, instead of appending to the previous search's rows.
                resetSearch();
                startTextSearch();
                toggleKeyboard(false);
            } else if(v.getId() == R.id.BTN_HISTORY_DEL) {
                // History type 2 is the same nType that updateHistoryView loads and showPoi passes
                // to insertHistory, so only this screen's history rows are removed.
                if(StaticObj.delHistoryList(2)) {
                    // Hides the history list and then drops its adapter, so the deleted rows are
                    // not shown again.
                    setSearchMode(true);
                    StaticObj.showToast("삭제 되었습니다.");
                    historyListView.setAdapter(null);
                }else{
                    StaticObj.showToast("삭제 실패 하였습니다.");
                }
            }
        }
    };

    private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
        // The keyboard's search action runs the same sequence as the search button. Returning
        // false lets the editor keep its default handling.
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            switch(i){
                case EditorInfo.IME_ACTION_SEARCH:
                    resetSearch();
                    startTextSearch();
                    toggleKeyboard(false);
                    break;
            }
            return false;
        }
    };

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Reacts only to changes that leave the box blank after trimming: for example, deleting
        // the last letter of "ab" calls updateHistoryView(false), which shows the history list.
        // Non-empty text does nothing here.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(ignoreTextChange){
                ignoreTextChange = false;
            }else{
                if(TextUtils.isEmpty(s.toString().trim()) && !ignoreTextChange){
                    updateHistoryView(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Builds a new adapter from historyList with a header row (nJibunType -1) placed first, so
     * adapter row i is historyList.get(i). With no stored rows, nothing is added and the list
     * keeps its adapter.
     */
    private void showHistory() {
        if(historyList.size() > 0){
            historyAdapter= new HistoryListAdapter(activity);
            HISTORYAREA ha = new HISTORYAREA();
            ha.setnJibunType(-1);
            ha.setsAddress("최근 경유지 검색 목록");
            historyList.add(0, ha);

            for(HISTORYAREA item : historyList){
                historyAdapter.addItem(item);
            }

            historyListView.setAdapter(historyAdapter);
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        // Clicks on the header row fail the nJibunType check and do nothing. Any
                        // exception in the handler is swallowed and the click has no effect.
                        if(i < historyList.size()){
                            HISTORYAREA ha = historyList.get(i);
                            if(ha.getnJibunType() != -1){
                                selectedPoi = new POIDATA(ha);
                                setSearchMode(true);
                                toggleKeyboard(false);
                                // The first element returned by TMToLL is used as latitude and the
                                // second as longitude.
                                double [] lonLat = Utility.TMToLL(selectedPoi.getlTmX(), selectedPoi.getlTmY());
                                LatLng latLng = new LatLng(lonLat[0], lonLat[1]);
                                // Clearing the flag makes the idle after this animation a no-op,
                                // so a center lookup does not overwrite the history place just
                                // chosen.
                                cameraInitialized = false;
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                                StringBuilder sb = new StringBuilder();
                                if(TextUtils.isEmpty(selectedPoi.getsFname())){
                                    sb.append(selectedPoi.getsAddress());
                                }else{
                                    sb.append(selectedPoi.getsFname());
                                }
                                if(addressText != null){
                                    addressText.setText(sb.toString());
                                }

                                // Passes the chosen record's id to StaticObj.updateHistory.
                                StaticObj.updateHistory(ha.getnID());
                            }
                        }
                    }catch(Exception e){}
                }
            });
        }
    }

    /**
     * Builds one line of address text according to data.getnJibun(), stores the place in
     * selectedPoi and may record it in history. When isCallBack is true, as for a result-list
     * pick, it confirms at once; otherwise it re-arms cameraInitialized so the user's next drag
     * starts a lookup. A null argument does nothing beyond hiding the keyboard and menu.
     */
    private void showPoi(POIDATA data, boolean isCallBack) {
        try{toggleKeyboard(false);}catch(Exception e){}
        try{
            if(droppyMenu != null)droppyMenu.dismiss(false);
        }catch(Exception e){ }
        if(data != null){
            StringBuilder sb = new StringBuilder();
            // Kinds 0 and 2 join the region names with spaces. Kind 2 adds main and sub lot
            // numbers, so SiGunGu "A", Gu "B", Dong "C", BunjiM "12" and BunjiS "3" give "A B C
            // 12-3"; kind 0 adds Li and the place name.
            if(data.getnJibun() == 0 || data.getnJibun() == 2) {
                double[] lonLat = Utility.TMToLL(data.getlTmX(), data.getlTmY());
                LatLng latLng = new LatLng(lonLat[0], lonLat[1]);
                if(!TextUtils.isEmpty(data.getsSiGunGu())){
                    sb.append(data.getsSiGunGu());
                }

                if(!TextUtils.isEmpty(data.getsGu())){
                    sb.append(" ").append(data.getsGu());
                }

                if(!TextUtils.isEmpty(data.getsDong())){
                    sb.append(" ").append(data.getsDong());
                }

                if(data.getnJibun() == 2){
                    if(!TextUtils.isEmpty(data.getsBunjiM())){
                        sb.append(" ").append(data.getsBunjiM());
                    }
                    if(!TextUtils.isEmpty(data.getsBunjiS())){
                        sb.append("-").append(data.getsBunjiS());
                    }
                }else{
                    if(!TextUtils.isEmpty(data.getsLi())){
                        sb.append(" ").append(data.getsLi());
                    }
                    if(!TextUtils.isEmpty(data.getsFname())){
                        sb.append(" ").append(data.getsFname());
                    }
                }
            }else if(data.getnJibun() == 4){
                LatLng latLng = new LatLng(Utility.StringToDouble(data.getsLat()), Utility.StringToDouble(data.getsLon()));
                double[] xy = Utility.LLToTM(Utility.StringToDouble(data.getsLat()), Utility.StringToDouble(data.getsLon()));

                data.setlTmX((long) xy[0]);
                data.setlTmY((long) xy[1]);
                if(TextUtils.isEmpty(data.getsFname())){
                    sb.append(data.getsAddress());
                }else{
                    sb.append(data.getsFname());
                }
            }else if(data.getnJibun() == 5){
                double[] lonLat = Utility.TMToLL(data.getlTmX(), data.getlTmY());
                LatLng latLng = new LatLng(lonLat[0], lonLat[1]);

                if(!TextUtils.isEmpty(data.getsSiGunGu())){
                    sb.append(data.getsSiGunGu());
                }

                if(!TextUtils.isEmpty(data.getsGu())){
                    sb.append(" ").append(data.getsGu());
                }

                if(!TextUtils.isEmpty(data.getsDong())){
                    sb.append(" ").append(data.getsDong());
                }

            }else if(data.getnJibun() == 6){
                if(!TextUtils.isEmpty(data.getsDong())){
                    sb.append(" ").append(data.getsDong());
                }
                if(!TextUtils.isEmpty(data.getsFname())){
                    sb.append(" ").append(data.getsFname());
                }
            }else if(data.getnJibun() == 7){
                if(!TextUtils.isEmpty(data.getsSiGunGu())){
                    sb.append(data.getsSiGunGu());
                }

                if(!TextUtils.isEmpty(data.getsGu())){
                    sb.append(" ").append(data.getsGu());
                }

                if(!TextUtils.isEmpty(data.getsDong())){
                    sb.append(" ").append(data.getsDong());
                }
                if(!TextUtils.isEmpty(data.getsBunjiM())){
                    sb.append(" ").append(data.getsBunjiM());
                }
            }else if(data.getnJibun() == 8){
                StringBuffer sbNoBunji = new StringBuffer();

                if(!TextUtils.isEmpty(data.getsSido())){
                    sbNoBunji.append(data.getsSido());
                }

                if(!TextUtils.isEmpty(data.getsSiGunGu())){
                    sb.append(data.getsSiGunGu());
                    sbNoBunji.append(" ").append(data.getsSiGunGu());
                }

                if(!TextUtils.isEmpty(data.getsGu())){
                    sb.append(" ").append(data.getsGu());
                    sbNoBunji.append(" ").append(data.getsGu());
                }

                if(!TextUtils.isEmpty(data.getsDong())){
                    sb.append(" ").append(data.getsDong());
                    sbNoBunji.append(" ").append(data.getsDong());
                }

                String bunji = Utility.getReplaceString(data.getsAddress(), sbNoBunji.toString(),"");
                if(!TextUtils.isEmpty(bunji)){
                    sb.append(" ").append(bunji);
                    data.setsBunjiM(bunji);
                }

                // Kind 8 takes its TM coordinates from the current camera center, not from the
                // data, so cameraCenter must already be set.
                double [] xy = Utility.LLToTM(cameraCenter.latitude, cameraCenter.longitude);
                data.setlTmX((long) xy[0]);
                data.setlTmY((long) xy[1]);

            }else{
                double lon = Utility.StringToDouble(data.getsLon()) / 360000;
                double lat = Utility.StringToDouble(data.getsLat()) / 360000;
                LatLng latLng = new LatLng(lat, lon);

                if(!TextUtils.isEmpty(data.getsSiGunGu())){
                    sb.append(data.getsSiGunGu());
                }

                if(!TextUtils.isEmpty(data.getsGu())){
                    sb.append(" ").append(data.getsGu());
                }

                if(!TextUtils.isEmpty(data.getsDong())){
                    sb.append(" ").append(data.getsDong());
                }
                if(!TextUtils.isEmpty(data.getsBunjiM())){
                    sb.append(" ").append(data.getsBunjiM());
                }

                if(!TextUtils.isEmpty(data.getsBunjiS())){
                    sb.append("-").append(data.getsBunjiS());
                }
            }

            if(addressText != null){
                addressText.setText(sb.toString());
            }
            mapTouched = false;

            // Stops the spinner that the camera-idle listener started, since a place has now been
            // shown.
            if(loadingImage != null){
                loadingImage.clearAnimation();
                if(loadingImage.getVisibility() == View.VISIBLE)loadingImage.setVisibility(View.GONE);
            }
            // Kind 4 goes through StaticObj.getAreaName and the returned object becomes the
            // selection; every other kind stores data.clone().
            if(data.getnJibun() == 4) {
                selectedPoi = StaticObj.getAreaName(data);
            } else {
                selectedPoi = (POIDATA)data.clone();
            }
            // Kind 1 gets an area code and a full address rebuilt from Sido through the lot
            // numbers. Its name is cleared, and it is written to history with the search text
            // whether it came from the list or from a center lookup.
            if(selectedPoi.getnJibun() == 1){
                selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
                long tempX = selectedPoi.getlTmX();
                long tempY = selectedPoi.getlTmY();
                StringBuilder sbAddress = new StringBuilder();
                sbAddress.append(data.getsSido());

                if (!TextUtils.isEmpty(data.getsSiGunGu())) {
                    sbAddress.append(" ").append(data.getsSiGunGu());
                }

                if (!TextUtils.isEmpty(data.getsGu())) {
                    sbAddress.append(" ").append(data.getsGu());
                }

                if (!TextUtils.isEmpty(data.getsDong())) {
                    sbAddress.append(" ").append(data.getsDong());
                }

                if (!TextUtils.isEmpty(data.getsBunjiM())) {
                    sbAddress.append(" ").append(data.getsBunjiM());
                }

                if (!TextUtils.isEmpty(data.getsBunjiS())) {
                    sbAddress.append("-").append(data.getsBunjiS());
                }

                selectedPoi.setsAddress(sbAddress.toString());
                selectedPoi.setsFname("");

                StaticObj.insertHistory(selectedPoi, searchInput.getText().toString().trim(), 2, tempX, tempY);

            }else if(isCallBack){
                // a place picked from the result list
                StaticObj.insertHistory(selectedPoi, searchInput.getText().toString().trim(), 2, selectedPoi.getlTmX(), selectedPoi.getlTmY());
            }
            // A list pick commits at once through confirmSelection. A center lookup only re-arms
            // cameraInitialized, so a later drag of the map starts a new lookup.
            if(isCallBack){
                confirmSelection();
            }else{
                cameraInitialized = true;
            }

        }
    }

    /**
     * On an accepted idle, meaning the camera is initialized and no finger is down, it shows the
     * spinner and records the center. It then cancels any earlier timer and lookup and starts a
     * new timer that fires at once and then every second.
     */
    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        long lastIdleTime = 0;
        @Override
        public void onCameraIdle() {
            if(!cameraInitialized){
                cameraInitialized = true;
            }else{
                if(cameraIdleEnabled){
                    if(loadingImage != null){
                        if(loadingImage.getVisibility() == View.GONE){
                            loadingImage.setVisibility(View.VISIBLE);
                        }
                        loadingImage.startAnimation(loadingAnim);
                    }
                    cameraCenter = googleMap.getCameraPosition().target;
                    if(cameraTimer != null){
                        cameraTimer.cancel();
                        cameraTimer = null;
                    }
                    if(poiSearchTask != null){
                        poiSearchTask.cancel(true);
                        poiSearchTask = null;
                    }

                    // ticks once a second: starts the lookup, warns after 4 ticks, gives up after 8
                    TimerTask tTask = new TimerTask() {
                        boolean first = true;
                        boolean delayed = true;
                        int tick = 0;
                        @Override
                        public void run() {
                            // Each tick hops to the UI thread, so the task fields and views below
                            // are touched only on the main thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tick 1 starts CenterPoiTask. Tick 5 shows the not-found text
                                    // once, tick 9 cancels everything, and an earlier lookup
                                    // result stops the timer itself.
                                    tick++;
                                    if(first){
                                        first = false;
                                        try {
                                            poiSearchTask = new CenterPoiTask();
                                            poiSearchTask.execute(null, null, null);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // From tick 9 the timer and any lookup still running are
                                    // cancelled, so a slow result never arrives after the warning.
                                    if(tick > 8){
                                        if(cameraTimer != null){
                                            cameraTimer.cancel();
                                            cameraTimer = null;
                                        }
                                        if(poiSearchTask != null){
                                            poiSearchTask.cancel(true);
                                            poiSearchTask = null;
                                        }
                                    }else if(tick > 4 && delayed){
                                        delayed = false;
                                        if(loadingImage != null){
                                            loadingImage.clearAnimation();
                                            if(loadingImage.getVisibility() == View.VISIBLE)loadingImage.setVisibility(View.GONE);
                                        }
                                        addressText.setText("위치를 찾을수 없습니다.");
                                        StaticObj.showToast("지도를 움직여 원하는 위치를 지정하세요.");
                                        StaticObj.showStop("");
                                    }
                                }
                            });
                        }
                    };
                    // A daemon timer thread does not keep the process alive once the app's other
                    // threads end.
                    cameraTimer = new Timer(true);
                    cameraTimer.schedule(tTask, 0, 1000);
                }
            }
        }
    };

    /**
     * The only lookup the fragment tracks; the idle listener, the timer, the task's own
     * onPostExecute and actStop each cancel and clear it.
     */
    CenterPoiTask poiSearchTask = null;

    /**
     * Reverse lookup of cameraCenter: the background step queries StaticObj and the main-thread
     * step shows the first place found.
     */
    class CenterPoiTask extends AsyncTask<Void, Void, Vector<POIDATA>>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Vector<POIDATA> doInBackground(Void... params) {
            // The search kind is a shared static in StaticObj, so it is set before every query;
            // TextSearchTask sets it the same way.
            StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_ROUTE;
            // Vector.clone makes a shallow copy, so this task holds its own vector, while the
            // POIDATA items in it are shared with the source.
            return (Vector<POIDATA>) StaticObj.getPoiSearch(null, cameraCenter).clone();
        }

        @Override
        protected void onPostExecute(Vector<POIDATA> tvAddr) {
            // An empty result leaves the timer running, so the tick-5 warning and the tick-9
            // teardown still happen.
            if(tvAddr == null || tvAddr.size() == 0) return;
            // A found place stops the timeout ticks, so the warning on tick 5 never shows after a
            // lookup has found one.
            if(cameraTimer != null){
                cameraTimer.cancel();
                cameraTimer = null;
            }
            if(poiSearchTask != null){
                poiSearchTask.cancel(true);
                poiSearchTask = null;
            }

            // Only the first place is used, and its TM coordinates are replaced with those of the
            // camera center, so the selection sits where the map points rather than at the found
            // place.
            if(tvAddr != null && tvAddr.size() > 0){
                POIDATA p = tvAddr.get(0);
                double [] xy = Utility.LLToTM(cameraCenter.latitude, cameraCenter.longitude);
                if(p != null) {
                    p.setlTmX((long) xy[0]);
                    p.setlTmY((long) xy[1]);

                    showPoi(p, false);
                }
            }
        }

        /**
         * A cancelled AsyncTask calls this instead of onPostExecute, so a cancelled lookup changes
         * nothing on screen.
         */
        @Override
        protected void onCancelled(Vector<POIDATA> s) {
        }
    }

    /**
     * Text search: the constructor clears mVecPoi on the calling thread, the background step
     * replaces it with a fresh result vector, and onPostExecute hides the progress dialog and
     * hands off to showSearchResults.
     */
    class TextSearchTask extends AsyncTask<Void, Void, Void> {
        String query = "";

        public TextSearchTask(String q){
            query = q;
            mVecPoi.clear();
        }

        @Override
        protected void onPreExecute() {
            StaticObj.showPro(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_ROUTE;
            mVecPoi = (Vector<POIDATA>) StaticObj.getPoiSearch(query, cameraCenter).clone();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            StaticObj.showStop("");
            showSearchResults();
        }
    }

    /**
     * With mode true and the result list open, it closes the list and clears the box. Clearing the
     * box can fire textWatcher, which asks for the history list, but the updateHistoryView(true)
     * call below hides it again.
     */
    private void setSearchMode(boolean mode){
        if(pullListLayout != null && mode && pullListLayout.getVisibility() == View.VISIBLE){
            pullListLayout.setVisibility(View.GONE);
            addressAdapter = null;
            searchInput.setText("");
        }

        StaticObj.routeAct.setSearchView(mode);
        updateHistoryView(mode);
    }

    private int getGpsStatus(){return StaticObj.GpsStatus(activity);}

    /**
     * mode true hides the history list. mode false with a blank box hides the results and, only if
     * history is not already showing, shows it and reloads the rows in the background before
     * calling showHistory. Non-empty text with mode false does nothing.
     */
    private void updateHistoryView(boolean mode){
        if(mode){
            historyLayout.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(searchInput.getText().toString().trim())){
            pullListLayout.setVisibility(View.GONE);
            if(historyLayout.getVisibility() == View.GONE){
                historyLayout.setVisibility(View.VISIBLE);
                new AsyncTask<Void, Void, String>() {
                    protected void onPreExecute() {
                        // Cleared on the UI thread before the background fill; without this, each
                        // reopening would add the rows again after the previous header row.
                        historyList.clear();
                    }

                    protected String doInBackground(Void... docs) {
                        try {
                            if(StaticObj.db == null){
                                StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
                            }
                            // Loads rows that are not deleted and have type 2, newest REG_DT
                            // first.
                            Cursor sc = Utility.selectTbl("areaSearchTbl", null, "nDelete = ? And nType = ?", new String[]{"0", "2"}, null, null, "REG_DT DESC", null);
                            if(sc != null) {
                                try {
                                    while (sc.moveToNext()) {
                                        HISTORYAREA item = new HISTORYAREA();
                                        item.setnID(sc.getInt(sc.getColumnIndex("nID")));
                                        item.setnType(sc.getInt(sc.getColumnIndex("nType")));
                                        item.setCUR_TMX(sc.getLong(sc.getColumnIndex("CUR_TMX")));
                                        item.setCUR_TMY(sc.getLong(sc.getColumnIndex("CUR_TMY")));
                                        item.setnJibunType(sc.getInt(sc.getColumnIndex("nJibunType")));
                                        // A row counts as an address when its nSite column is 0.
                                        item.setIsAddress(sc.getInt(sc.getColumnIndex("nSite")) == 0);
                                        item.setsAddress(sc.getString(sc.getColumnIndex("sAddress")));
                                        item.setsDetail(sc.getString(sc.getColumnIndex("sDetail")));
                                        item.setSEL_TMX(sc.getLong(sc.getColumnIndex("SEL_TMX")));
                                        item.setSEL_TMY(sc.getLong(sc.getColumnIndex("SEL_TMY")));
                                        item.setDONGCODE(sc.getString(sc.getColumnIndex("DONGCODE")));
                                        item.setSIDO(sc.getString(sc.getColumnIndex("SIDO")));
                                        item.setSIGUNGU(sc.getString(sc.getColumnIndex("SIGUNGU")));
                                        item.setGU(sc.getString(sc.getColumnIndex("GU")));
                                        item.setDONG(sc.getString(sc.getColumnIndex("DONG")));
                                        item.setBUNJIM(sc.getString(sc.getColumnIndex("BUNJIM")));
                                        item.setBUNJIS(sc.getString(sc.getColumnIndex("BUNJIS")));
                                        item.setlDate(sc.getLong(sc.getColumnIndex("REG_DT")));

                                        historyList.add(item);
                                    }
                                }catch(Exception e){}
                            }
                            if(sc != null)sc.close();
                        }catch(Exception e){}

                        return "";
                    }

                    protected void onPostExecute(String str) {
                        showHistory();
                    }
                }.execute(null, null, null);
            }
        }
    }

    /**
     * Errors, for example a null activity, are swallowed, so the keyboard simply stays as it is.
     */
    private void toggleKeyboard(boolean isShow){
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow)
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            else
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }catch(Exception se){;}

    }

    /**
     * Picks the start point: routePoi's TM position when both coordinates are nonzero, otherwise
     * the newer last-known fix from the providers getGpsStatus allows, otherwise a fixed TM point.
     * It then configures the map and its listeners, and returns false only if that configuration
     * throws.
     */
    private boolean initMap(){
        initialLatLng = null;
        if(routePoi != null && routePoi.getlTmX() != 0 && routePoi.getlTmY() != 0){
            double [] lonLat = Utility.TMToLL(routePoi.getlTmX(), routePoi.getlTmY());
            try{
                initialLatLng = new LatLng(lonLat[0], lonLat[1]);
                hasRoutePoi = true;
            }catch(Exception e){
                initialLatLng = null;
            }
        }else {

            // Status 1 reads only the GPS provider, 2 only the network provider, 3 both, and any
            // other value reads neither.
            int nLocationMethod = getGpsStatus();
            LocationManager lmGPS = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            Location gps;
            if( nLocationMethod == 1 || nLocationMethod == 3 ) {
                gps = lmGPS.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else {
                gps = null;
            }

            Location nwk;
            if( nLocationMethod == 2 || nLocationMethod == 3 ) {
                nwk = lmGPS.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else {
                nwk = null;
            }
            Location location = null;
            // With both fixes present, the one with the later time wins; on equal times GPS is
            // kept.
            if( nwk != null && gps != null ) {
                if( nwk.getTime() > gps.getTime() ) {
                    location = nwk;
                } else {
                    location = gps;
                }
            } else  {
                if( nwk != null ) {
                    location = nwk;
                } else {
                    if( gps != null ) {
                        location = gps;
                    } else {
                        location = null;
                    }
                }
            }
            if( location != null ) {
                initialLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        if(initialLatLng == null){
            double [] xy = Utility.TMToLL(197817.0, 451896.0);
            try{
                initialLatLng = new LatLng(xy[0], xy[1]);
            }catch(Exception e){
                initialLatLng = null;
            }
        }

        try{
            if(googleMap != null){
                // setMyLocationEnabled throws SecurityException without location permission. It is
                // caught here, so only the my-location layer is skipped and the rest of the setup
                // still runs.
                try{
                    googleMap.setMyLocationEnabled(true);
                }catch(SecurityException se){
                    se.printStackTrace();
                }
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setCompassEnabled(false);
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setTiltGesturesEnabled(true);
                // Returning true consumes marker taps, so the map's default marker handling, such
                // as opening an info window, does not run.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    boolean consumeClick = true;
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if(!TextUtils.isEmpty(marker.getSnippet())) {
                        }
                        return consumeClick;
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                    }
                });
                // Returning null from both methods leaves the map's default info window in use.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                googleMap.setOnCameraIdleListener(cameraIdleListener);
                // cameraInitialized is set before moveCamera, so the idle after that move already
                // runs a center lookup, and its result can replace the routePoi selection that
                // showPoi set just before.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        cameraInitialized = true;
                        if(initialLatLng != null) {
                            if(hasRoutePoi){
                                showPoi(routePoi, false);
                            }
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLatLng, zoomLevel));
                        }
                    }
                });
            }

        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RouteMapFragment() {
        super();
    }

    /**
     * Retained instances survive configuration changes, so fields such as selectedPoi and the
     * search vectors are kept when the activity is recreated.
     */
    public static RouteMapFragment newInstance() {
        RouteMapFragment fragment = new RouteMapFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the context is not an Activity, and the many calls made through
        // it would then fail.
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a slot changed elsewhere is picked up before the map callbacks
        // use routePoi and areaType.
        routePoi = StaticObj.routePoi.getPoi();
        areaType = StaticObj.routePoi.getnAreaType();
        int routeColor = 0;
        String routeName = "";
        if(areaType == 0){
            routeName = "경유지 1";
            routeColor = Color.argb(255,255,120,0);
        }else if(areaType == 1){
            routeName = "경유지 2";
            routeColor = Color.argb(255,97,168,234);
        }else{
            routeName = "경유지 3";
            routeColor = Color.argb(255,60,127,188);
        }

        if(titleText != null){
            titleText.setText(routeName);
            titleText.setTextColor(routeColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Message codes: 1 and 2 pass the message to StaticObj notices, 3 does nothing, 10 shows
        // search results, 20 shows the POIDATA in msg.obj without committing, and 99 ends the pull
        // list's refresh state.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    StaticObj.exitNotice(msg);
                }else if(msg.what == 2) {
                    StaticObj.alertNotice(msg);
                }else if(msg.what == 3){

                } else if(msg.what == 10){
                    showSearchResults();
                }else if(msg.what == 20){
                    POIDATA data = (POIDATA) msg.obj;
                    showPoi(data, false);
                }else if(msg.what == 99){
                    if(pullListView != null)pullListView.onRefreshComplete();
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try{
            rootView = inflater.inflate(R.layout.act_route_map_cust, container, false);
        }catch(Exception e){
            e.printStackTrace();
        }
        loadingImage = (ImageView) rootView.findViewById(R.id.IMG_LODING);
        searchInput = (EditText) rootView.findViewById(R.id.EDIT_SEARCH);

        titleText = (TextView) rootView.findViewById(R.id.TXT_MAP_TITLE);
        addressText = (TextView) rootView.findViewById(R.id.TXT_MAP_ADDRESS);
        addressOkText = (TextView) rootView.findViewById(R.id.TXT_MAP_ADDRESS_OK);
        pullListLayout = (LinearLayout) rootView.findViewById(R.id.LINE_PULL_LIST);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.LINE_HISTORY_LIST);            // 최근 검색 리스트

        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        historyListView = (ListView) rootView.findViewById(R.id.LISTVIEW_HIS);

        loadingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_circle);

        Button b = (Button)rootView.findViewById(R.id.BTN_SEARCH);
        b.setOnClickListener(clickListener);

        b = (Button)rootView.findViewById(R.id.BTN_MIC);        b.setOnClickListener(clickListener);
        b = (Button)rootView.findViewById(R.id.BTN_HISTORY_DEL);        b.setOnClickListener(clickListener);

        addressOkText.setOnClickListener(clickListener);

        // The map is a child fragment declared in the layout; getMapAsync(this) leads to
        // onMapReady once the map is ready.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment);

        mapFragment.getMapAsync(this);

        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.requestFocus();
        // Tapping the box calls setSearchMode(false), which shows the history list when the box is
        // blank.
        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchMode(false);
            }
        });
        // The wrapper, not rootView, is returned as the fragment's view, so TouchFrameLayout sees
        // every touch on the map.
        this.container = new TouchFrameLayout(activity);
        this.container.addView(rootView);
        return this.container;
    }

    public void onMapReady(GoogleMap map) {
        googleMap = map;
        initMap();
    }

    /**
     * Cancels the same timer and lookup pair the idle listener manages; no new ticks are
     * scheduled, and a cancelled lookup does not reach onPostExecute.
     */
    public void actStop(){
        if(cameraTimer != null){
            cameraTimer.cancel();
            cameraTimer = null;
        }
        if(poiSearchTask != null){
            poiSearchTask.cancel(true);
            poiSearchTask = null;
        }
    }

    /**
     * Returns true whenever droppyMenu is set and dismiss does not throw; otherwise returns false.
     */
    public boolean droppyHidden(){
        boolean isBack = false;
        try{
            if(droppyMenu != null){
                droppyMenu.dismiss(false);
                isBack = true;
            }
        }catch(Exception e){ }
        return isBack;
    }

    public void editTextSet(String str){
        // The flag is cleared first so this setText is not swallowed by textWatcher; with
        // non-empty text the watcher then does nothing, and the search below runs.
        ignoreTextChange = false;
        searchInput.setText(str);
        resetSearch();
        startTextSearch();
        toggleKeyboard(false);
    }

    /**
     * Kind 1 without TM coordinates gets them from its lat/lon strings (each divided by 360000)
     * through StaticObj.conv, and its area code is refreshed; the other kinds are stored as they
     * are. The place then goes into slot areaType and the host switches to fragment 0. A null
     * selection does nothing.
     */
    private void confirmSelection() {
        if(selectedPoi != null){
            if(selectedPoi.getnJibun() == 0 || selectedPoi.getnJibun() == 2) {
            }else if(selectedPoi.getnJibun() == 1) {
                if(selectedPoi.getlTmX() == 0 && selectedPoi.getlTmY() == 0){
                    GeoTransPoint geoPoint = StaticObj.conv(Utility.StringToDouble(selectedPoi.getsLon()) / 360000, Utility.StringToDouble(selectedPoi.getsLat())  / 360000);
                    selectedPoi.setlTmX((long) geoPoint.getX());
                    selectedPoi.setlTmY((long) geoPoint.getY());
                }
                selectedPoi.setsAreaCd(StaticObj.getAreaCod(selectedPoi));
            }else if(selectedPoi.getnJibun() == 4) {

            }else if(selectedPoi.getnJibun() == 5) {

            }else if(selectedPoi.getnJibun() == 6) {

            }else if(selectedPoi.getnJibun() == 7) {

            }

            // A size other than 3 resets all three slots to empty entries, which drops any other
            // slots already chosen; at size 3, the other two slots are kept.
            if(StaticObj.mVecRoute.size() != 3){
                StaticObj.mVecRoute.clear();
                StaticObj.mVecRoute.add(new MYPOIINFO(0, null));
                StaticObj.mVecRoute.add(new MYPOIINFO(1, null));
                StaticObj.mVecRoute.add(new MYPOIINFO(2, null));
            }

            StaticObj.mVecRoute.set(areaType, new MYPOIINFO(areaType, selectedPoi));

            StaticObj.routeAct.fragmentReplace(0);
        }
    }

    /**
     * Puts StaticObj's paging state back at page 1 and rank 1 with the address pass first, clears
     * the section flags and hides the old list, so the next result builds a new list.
     */
    private void resetSearch() {
        StaticObj.isNaverAddress = true;
        StaticObj.isNaverSearch = false;
        StaticObj.nNaverPage = 1;
        StaticObj.nQueryRank = 1;

        relationHeaderAdded = false;
        addressHeaderAdded = false;
        nameHeaderAdded = false;
        pullListLayout.setVisibility(View.GONE);
        addressAdapter = null;
    }

    private void startTextSearch() {
        // Needs at least two characters after trimming: " a " trims to "a", so no search starts.
        if(TextUtils.isEmpty(searchInput.getText().toString())
                || searchInput.getText().toString().trim().length() < 2)
            return;

        try {
            // Each call starts its own task; paging and the second pass can start another before
            // the list has been updated.
            TextSearchTask task = new TextSearchTask(searchInput.getText().toString().trim());
            task.execute(null, null, null);
        } catch (Exception eq) {
            eq.printStackTrace();
        }
    }

    private void showSearchResults() {
        updateSearchList();
    }

    /**
     * With the list hidden and new results, it builds a fresh list: section headers (nJibun -1),
     * an optional related-words row (-2), then the results. With the list already showing, it
     * appends the new page. An empty result page changes nothing, so a first search with no hits
     * leaves the list hidden.
     */
    private void updateSearchList() {
        if(pullListView != null){
            if(pullListLayout.getVisibility() == View.GONE && mVecPoi.size() > 0){
                mVecPoiAll.clear();
                pullListLayout.setVisibility(View.VISIBLE);
                updateHistoryView(true);
                // Pulling is disabled either way, so more results arrive only through loadNextPage
                // and the second search pass below.
                if(StaticObj.isNaverSearch){
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }else{
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try{
                            if(mVecPoiAll.size() > 0){
                                // List positions start one past mVecPoiAll indexes, so position 1
                                // is mVecPoiAll[0]. Header rows are skipped by the -1 check, and
                                // an out-of-range position throws and is ignored.
                                POIDATA data = mVecPoiAll.get(i-1);
                                if(data.getnJibun() != -1){
                                    setSearchMode(true);
                                    showPoi(data, true);
                                }
                            }
                        }catch(Exception e){}
                    }
                });
                addressAdapter = new AddressListAdapter(activity, 3);
                addressAdapter.setStrSearch(searchInput.getText().toString().trim());
                boolean isName = false;
                if(!relationHeaderAdded) {
                    if(StaticObj.isNaverSearch){
                        if(!TextUtils.isEmpty(StaticObj.strRelationWords)) {
                            relationHeaderAdded = true;
                            POIDATA data = new POIDATA();
                            data.setnJibun(-1);
                            data.setsAddress("연관 검색어");
                            mVecPoiAll.add(data);
                            addressAdapter.addItem(data);

                            data = new POIDATA();
                            data.setnJibun(-2);
                            data.setsAddress(StaticObj.strRelationWords);
                            mVecPoiAll.add(data);
                            addressAdapter.addItem(data);
                        }
                    }
                }
                for(POIDATA p : mVecPoi){
                    // Kind 9 results are shown as kind 4, which uses the lat/lon-string branch in
                    // showPoi; isName records that name results came back.
                    if(p.getnJibun() == 9){
                        p.setnJibun(4);
                        isName = true;
                    }
                    // The address header is added once, before the first kind-1 item or the first
                    // kind-4 item marked as an address.
                    if((p.getnJibun() == 4 || p.getnJibun() == 1) && !addressHeaderAdded){
                        if(p.isAddress() || p.getnJibun() == 1){
                            addressHeaderAdded = true;
                            POIDATA data = new POIDATA();
                            data.setnJibun(-1);
                            data.setsAddress("주소검색");
                            mVecPoiAll.add(data);
                            addressAdapter.addItem(data);
                        }
                    }else if(StaticObj.isNaverSearch && !p.isAddress() && !nameHeaderAdded){
                        nameHeaderAdded = true;
                        POIDATA data = new POIDATA();
                        data.setnJibun(-1);
                        data.setsAddress("명칭검색");
                        mVecPoiAll.add(data);
                        addressAdapter.addItem(data);
                    }
                    mVecPoiAll.add(p);
                    addressAdapter.addItem(p);
                }
                pullListView.setAdapter(addressAdapter);
                // When the address pass of the Naver search found no names, it switches to the
                // name pass and searches again, and that page is appended by the branch below.
                // Otherwise, without names, it tries the next page.
                if(StaticObj.isNaverAddress && StaticObj.isNaverSearch && !isName){
                    StaticObj.isNaverAddress = false;
                    startTextSearch();
                }else if(StaticObj.isNaverSearch && !isName){
                    loadNextPage();
                }
            }else if(addressAdapter != null && mVecPoi.size() > 0){
                for(POIDATA p : mVecPoi){
                    if(StaticObj.isNaverSearch && !nameHeaderAdded){
                        nameHeaderAdded = true;
                        POIDATA data = new POIDATA();
                        data.setnJibun(-1);
                        data.setsAddress("명칭검색");
                        mVecPoiAll.add(data);
                        addressAdapter.addItem(data);
                    }
                    addressAdapter.addItem(p);
                    mVecPoiAll.add(p);
                }
                // Code 99 is handled by the handler, which ends the pull list's refresh state.
                handler.sendEmptyMessage(99);
                addressAdapter.notifyDataSetChanged();

                loadNextPage();

            }
        }
    }

    /**
     * Fetches another page only while fewer than ten rows are shown (headers count) and a page
     * total is known. The page number goes up before the check, so with total 3 and page 3 it
     * becomes 4 and no search starts.
     */
    private void loadNextPage(){
        if(mVecPoiAll.size() < 10 && StaticObj.nNaverTotalPage > 0){
            StaticObj.nNaverPage++;
            if(StaticObj.nNaverPage <= StaticObj.nNaverTotalPage){
                startTextSearch();
            }
        }
    }

    /**
     * Same sequence as editTextSet, but blank input is ignored and ignoreTextChange is left as it
     * is.
     */
    public void RelationWordSearch(String w){
        if(!TextUtils.isEmpty(w)){
            searchInput.setText(w);
            resetSearch();
            startTextSearch();
            toggleKeyboard(false);
        }
    }

    /**
     * When the result list or the history list is showing, it closes search mode and returns true;
     * otherwise, or if closing throws, it returns false.
     */
    public boolean searchVisible(){
        boolean isVisible = false;
        try{
            if(pullListLayout.getVisibility() == View.VISIBLE || historyLayout.getVisibility() == View.VISIBLE){
                setSearchMode(true);
                isVisible = true;
            }
        }catch(Exception e){}

        return isVisible;
    }
}
