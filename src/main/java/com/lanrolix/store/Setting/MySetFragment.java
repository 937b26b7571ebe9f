/*
 * Lets a store user edit the store name, address, contact phone and two checkbox options, then
 * saves them through a stored procedure. Current values come from StaticObj.loginInfo; when that
 * is absent, they are fetched first through StaticObj.setLogin. Typing in the address field starts
 * a debounced POI search whose results fill mVecPoi and appear in a drop-down anchored to the
 * field. Picking a result copies it into poi and writes a display address into editFname; saving
 * sends poi with the edited fields and, on success, mirrors them into SharedPreferences and
 * loginInfo before finishing the host activity. The shared flag setChange decides whether a text
 * change in the address field starts a search.
 */
package com.lanrolix.store.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.REFERRINFO;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomAutoTextView;
import com.lanrolix.Util.GeoTransPoint;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.MainAct;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Store settings screen.
 * Shows store name, address search (droppy), phone, taksong toggle.
 */
public class MySetFragment extends Fragment implements View.OnClickListener {

    /**
     * Whether the extra-phone checkbox is on. It is reloaded from preferences in every onStart and
     * written back only after a successful save, so a toggle left unsaved is lost on restart.
     */
    Boolean ordTelUse = true;

    /**
     * Message code 1 shows an exit notice through StaticObj and code 10 rebuilds the address
     * drop-down from mVecPoi; other codes are ignored. loadLoginInfo posts its failures here.
     */
    public Handler handler;
    Activity activity = null;

    /**
     * Latest search results. PoiSearchTask clears this vector when it is built and replaces it
     * with a clone of the search result in the background.
     */
    public Vector<POIDATA> mVecPoi = new Vector<>();
    boolean bSearch = false;
    String skey = "";
    /**
     * Address chosen from the drop-down, or null until one is picked; saveSettings then falls back
     * to the location already held in loginInfo.
     */
    POIDATA poi = null;
    /**
     * Pending save task; a new save cancels it, so only the latest save reaches onPostExecute.
     */
    AsyncTask<Void, Void, ?> mAsync;

    EditText editName;
    CustomAutoTextView editDname;
    TextView editFname;
    EditText editPhone;
    Button buttonPhoneCheck;
    TextView checkTaksong;
    TextView textTempat;

    DroppyMenuPopup.Builder menuBuilder;
    DroppyMenuPopup menuPopup;
    AddressListAdapter myAdapter;

    /**
     * Values captured by the save task in the background and read back in onPostExecute to update
     * preferences and loginInfo; each save overwrites them.
     */
    String tmpName;
    String tmpStart;
    String tmpStartDetail;
    String tmpStartCod;
    long tmpStartPoi;
    long tmpStartTmX;
    long tmpStartTmY;

    /**
     * When true, the next text change in the address field is swallowed instead of starting a
     * search. onStart arms it, and editTextSet clears it so that its own setText does search.
     */
    boolean setChange = true;

    /**
     * Pickup option: 1 means on and 2 off. A 0 from loginInfo is shown as off and normalised to 2
     * by toggleTaksong(false).
     */
    int nTaksong = 0;
    boolean bSet = false;
    boolean bFirst = false;

    /**
     * The instance is retained across configuration changes, so field state such as poi, mVecPoi
     * and nTaksong survives while onCreateView runs again to bind fresh views; onCreate, and so
     * the handler, runs only once.
     */
    public static MySetFragment newInstance() {
        MySetFragment f = new MySetFragment();
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for preferences, system services, UI-thread posting and finishing; it is also used
        // from background threads.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                }
                else if (msg.what == 10) {
                    showAddressMenu();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_my_setting, container, false);

        textTempat = (TextView) v.findViewById(R.id.TXT_TEMP_TARGET);

        checkTaksong = (TextView) v.findViewById(R.id.TXT_TAKSONG);
        checkTaksong.setOnClickListener(this);

        TextView txtTaksongInfo = (TextView) v.findViewById(R.id.TXT_TAKSONG_INFO);
        txtTaksongInfo.setOnClickListener(this);

        Button btnHelp = (Button) v.findViewById(R.id.BTN_HELP);
        btnHelp.setOnClickListener(this);

        Button btnSearch = (Button) v.findViewById(R.id.BTN_SEARCH);
        btnSearch.setOnClickListener(this);

        Button btnMic = (Button) v.findViewById(R.id.BTN_MIC);
        btnMic.setOnClickListener(this);

        LinearLayout layoutMic = (LinearLayout) v.findViewById(R.id.LINE_MIC);
        layoutMic.setOnClickListener(this);

        buttonPhoneCheck = (Button) v.findViewById(R.id.BTN_PHONE_OK);

        TextView txtPhoneOkInfo = (TextView) v.findViewById(R.id.TXT_PHONE_OK_INFO);
        txtPhoneOkInfo.setOnClickListener(this);
        buttonPhoneCheck.setOnClickListener(this);

        Button btnCancel = (Button) v.findViewById(R.id.BTN_CANCEL);
        btnCancel.setOnClickListener(this);

        Button btnSave = (Button) v.findViewById(R.id.BTN_SAVE);
        btnSave.setOnClickListener(this);

        editName = (EditText) v.findViewById(R.id.EDIT_NAME);
        editDname = (CustomAutoTextView) v.findViewById(R.id.EDIT_DNAME);
        // The watcher drives the debounced search; it is attached to each newly inflated view.
        editDname.addTextChangedListener(mTextWatcher);
        editFname = (TextView) v.findViewById(R.id.EDIT_FNAME);
        editPhone = (EditText) v.findViewById(R.id.EDIT_PHONE);
        // Formats the number as it is typed, which is why saveSettings removes "-" before checking
        // it.
        editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        bFirst = activity.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME+"_FirstOrder", false);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Armed before showLoginInfo so that its setText passes through the watcher (added once,
        // with the view), where setChange swallows it: a restart starts no search.
        setChange = true;

        ordTelUse = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME+"_ORD_TEL_USE", true);

        // Without cached login data, the fields stay empty until loadLoginInfo's background call
        // returns and calls showLoginInfo.
        if (StaticObj.loginInfo != null) {
            showLoginInfo();
        }
        else {
            loadLoginInfo();
        }

        updatePhoneCheckbox();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BTN_HELP) {
            showHelp();
        }
        else if (v.getId() == R.id.BTN_SEARCH) {
            // Searches at once, skipping the 500 ms debounce that the text watcher applies.
            if (!TextUtils.isEmpty(editDname.getText().toString()))
                new PoiSearchTask(editDname.getText().toString().trim()).execute(null, null, null);
        }
        else if (v.getId() == R.id.BTN_PHONE_OK || v.getId() == R.id.TXT_PHONE_OK_INFO) {
            if (ordTelUse) {
                ordTelUse = false;
            }
            else {
                ordTelUse = true;
            }

            updatePhoneCheckbox();
        }
        else if (v.getId() == R.id.BTN_CANCEL) {
            finishFragment();
        }
        else if (v.getId() == R.id.BTN_SAVE) {
            saveSettings();
        }
        else if (v.getId() == R.id.TXT_TAKSONG || v.getId() == R.id.TXT_TAKSONG_INFO) {
            toggleTaksong(true);
        }
        else if (v.getId() == R.id.BTN_MIC || v.getId() == R.id.LINE_MIC) {
            StaticObj.setSTT_(true, StaticObj.SEARCH_DAUM_SETTING);
        }
    }

    private void loadLoginInfo() {
        // Runs StaticObj.setLogin off the UI thread with a REFERRINFO built from saved preferences
        // and fixed zero business codes, bracketed by a progress indicator shown and stopped under
        // the same tag.
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected void onPreExecute() {
                StaticObj.showPro("getCustLogin mySetFrag");
            }

            @Override
            protected Message doInBackground(Void... voids) {
                String sJisaCd = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).getString(StaticObj.PREF_NAME+"_JISACD", "");
                String sRouteCd = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).getString(StaticObj.PREF_NAME+"_ROUTECD", "00");
                long nAreaCD = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).getLong(StaticObj.PREF_NAME+"_SELECTED_AREA", 17);

                REFERRINFO tReferr = new REFERRINFO();

                tReferr.setStrJisaCD(sJisaCd);
                tReferr.setStrBizCD("0000");
                tReferr.setStrBizTeamCD("000");
                tReferr.setStrBizEmployeeCD("000");
                tReferr.setStrRouteCD(sRouteCd);
                tReferr.setnAreaCD((int)nAreaCD);

                return StaticObj.setLogin(tReferr);
            }

            @Override
            protected void onPostExecute(Message result) {
                StaticObj.showStop("getCustLogin mySetFrag");

                // Code 0 is success: pending order state is cleared and the login data is shown.
                // Any other code goes to the handler; 11 first resets the stored referral data and
                // is turned into 1 so the handler shows the exit notice, while a code such as 5
                // reaches the handler and is ignored there.
                if (result.what == 0) {
                    StaticObj.emptyOrderSave();

                    showLoginInfo();
                }
                else {
                    if (result.what == 11) {
                        StaticObj.setReferrInit(activity);
                        result.what = 1;
                    }

                    handler.sendMessage(result);
                }
            }
        }.execute(null, null, null);
    }

    private void showLoginInfo() {
        // Requires StaticObj.loginInfo to be set. Setting editDname's text here fires the watcher,
        // so setChange must be armed first or a search starts.
        if (editName != null) {
            editName.setText(StaticObj.loginInfo.getsStoreName());
        }
        if (editDname != null) {
            editDname.setText(StaticObj.loginInfo.getsCustLoaction());
        }
        if (editFname != null) {
            StringBuilder sb = new StringBuilder();
            // The area name alone fills the detail line; an empty or null name leaves the line
            // blank rather than showing the word null.
            if (!TextUtils.isEmpty(StaticObj.loginInfo.getsCustAreaNm())) {
                sb.append(StaticObj.loginInfo.getsCustAreaNm());
            }

            editFname.setText(sb.toString());
        }
        if (editPhone != null) {
            // Falls back to StaticObj.sDpNum when no hidden phone is stored, which is the same
            // fallback saveSettings uses.
            if (!TextUtils.isEmpty(StaticObj.loginInfo.getsCustHideTel())) {
                editPhone.setText(StaticObj.loginInfo.getsCustHideTel());
            }
            else {
                editPhone.setText(StaticObj.sDpNum);
            }
        }

        nTaksong = StaticObj.loginInfo.getnTaksong();

        // Normalises nTaksong and paints the checkbox without flipping it.
        toggleTaksong(false);
    }

    private void updatePhoneCheckbox() {
        if (ordTelUse) {
            buttonPhoneCheck.setBackgroundResource(R.mipmap.chkbox_on);
        }
        else {
            buttonPhoneCheck.setBackgroundResource(R.mipmap.chkbox_off);
        }
    }

    /**
     * A true bBysetting means a user tap and flips the state: 2 becomes 1 (on), while 1 or 0
     * becomes 2 (off). False only renders the loaded value: 0 or 2 shows off as 2, and any other
     * value shows on as 1. For example, a loaded 0 becomes 2, and a later tap turns it into 1.
     */
    private void toggleTaksong(boolean bBysetting) {
        if (bBysetting) {
            if (nTaksong == 2) {
                nTaksong = 1;
                checkTaksong.setBackgroundResource(R.mipmap.chkbox_on);
            }
            else {
                nTaksong = 2;
                checkTaksong.setBackgroundResource(R.mipmap.chkbox_off);
            }
        }
        else {
            if (nTaksong == 0 || nTaksong == 2) {
                nTaksong = 2;
                checkTaksong.setBackgroundResource(R.mipmap.chkbox_off);
            }
            else {
                nTaksong = 1;
                checkTaksong.setBackgroundResource(R.mipmap.chkbox_on);
            }
        }
    }

    private void showHelp() {
        String szBufferContent = "";
        StringBuilder sb = new StringBuilder();
        sb.append("* 업소주소 : 대리요청시 \"출발지\"로 설정됩니다. 업소의 위치를 입력\n");
        sb.append("* 추가 전화번호 : 대리요청시 기사에게 전화연락을 받을 수 있는 연락처를 입력");
        szBufferContent = sb.toString();

        // Code 2 with the text in obj is passed to alertNotice, just as saveSettings passes a
        // server error message.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = szBufferContent;

        StaticObj.alertNotice(msg);
    }

    private void saveSettings() {
        // With no address picked yet, the stored location from loginInfo is resent, so saving only
        // the name or phone keeps the current address coordinates.
        if (poi == null) {
            poi = new POIDATA();

            poi.setlPoiId(StaticObj.loginInfo.getlPoiID());
            poi.setlTmX(StaticObj.loginInfo.getlTmX());
            poi.setlTmY(StaticObj.loginInfo.getlTmY());
            poi.setsAreaCd(StaticObj.loginInfo.getsAreaCod());
        }

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the new task
        // can finish the screen.
        if (mAsync != null) {
            mAsync.cancel(true);
            mAsync = null;
        }

        mAsync = new AsyncTask<Void, Void, Message>() {
            @Override
            protected void onPreExecute() {
                StaticObj.showPro("mySetSave");
            }

            @Override
            protected Message doInBackground(Void... voids) {
                Message msg = new Message();
                Vector vecParam;
                String sCustHideTel;

                // Snapshots the form and the chosen poi into the tmp fields that onPostExecute
                // stores after success.
                tmpName = editName.getText().toString().trim();
                tmpStart = editDname.getText().toString().trim();
                tmpStartDetail = editFname.getText().toString().trim();
                tmpStartCod = poi.getsAreaCd();
                tmpStartPoi = poi.getlPoiId();
                tmpStartTmX = poi.getlTmX();
                tmpStartTmY = poi.getlTmY();

                // An empty or invalid number falls back to StaticObj.sDpNum.
                sCustHideTel = Utility.removeChars(editPhone.getText().toString().trim(), "-");
                if (TextUtils.isEmpty(sCustHideTel)) {
                    sCustHideTel = StaticObj.sDpNum;
                } else {
                    boolean bTel = Utility.IsTelNumber(sCustHideTel);

                    if (!bTel) {
                        sCustHideTel = StaticObj.sDpNum;
                    }
                }

                // loginInfo takes the phone value before the server call, so it keeps the new
                // value even when the save fails.
                StaticObj.loginInfo.setsCustHideTel(sCustHideTel);

                JNIHelper dbHelper = new JNIHelper(activity,false);
                if(dbHelper.bConnect())
                {
                    dbHelper.setCommandText("dbo.mbsp_m_cust_save_02");
                    // Parameters are positional, so their order in vecParam must match the
                    // procedure. The two outputs sit at positions 11 and 12, counting from 0,
                    // which is why OutPutString reads 11 and 12 below.
                    vecParam = new Vector();

                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));											        //01.구분자
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));					//02.고객번호
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));					// 03.지사코드
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), tmpName));											//04.업소명
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), sCustHideTel));											//05 휴대폰번호
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), tmpStart));											//06.업소주소
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), poi.getsAreaCd()));														// 07.지역코드
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), ""));														// 08.주소변경구분
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), poi.getlPoiId()));											//09.POI_ID
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), poi.getlTmX()));
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), poi.getlTmY()));
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsAresPosNM()));			// 지역을 위한 Field
                    // Only an active option (1) is sent as "1"; both 2 and an unnormalised 0 go as
                    // "0".
                    if (nTaksong != 1) {
                        vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "0"));
                    } else {
                        vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                    }
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsGearType()));
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));
                    vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "0"));
                    dbHelper.setParameter( vecParam );
                    try{

                        if( dbHelper.IsExcute(false) )
                        {
                            // Output 11 is a result code where "00" means success; otherwise
                            // output 12 carries the message that alertNotice shows under code 2.
                            String sRet = dbHelper.OutPutString(11);
                            msg.what = 0;
                            msg.obj = "";

                            if( !sRet.equals("00") )
                            {
                                msg.what = 2;
                                msg.obj = dbHelper.OutPutString(12);
                            }

                            return msg;
                        }
                    }catch(Exception e){ return null;}finally{dbHelper.ConnectClose();}
                }

                // Null covers a failed connection, an unexecuted command and an exception;
                // onPostExecute then only stops the progress indicator and shows nothing. The
                // finally block closes the connection on every path through the try.
                return null;
            }

            @Override
            protected void onPostExecute(Message result) {
                StaticObj.showStop("mySetSave");

                if (result != null) {
                    if (result.what == 0) {
                        // Preferences are written only on success, so a failed save leaves the
                        // stored values and loginInfo unchanged, apart from the phone.
                        activity.getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME+"_ORD_TEL_USE", ordTelUse).commit();
                        activity.getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME+"_FirstSetting", true).commit();

                        // These tmp keys mirror the saved store profile, including the coordinates
                        // and the area position name set when an address was picked.
                        SharedPreferences.Editor edtTmp = activity.getApplicationContext().getSharedPreferences(StaticObj.PREF_NAME, 0).edit();
                        edtTmp.putString(StaticObj.PREF_NAME+"_TMP_NAME", tmpName);
                        edtTmp.putString(StaticObj.PREF_NAME+"_TMP_START", tmpStart);
                        edtTmp.putString(StaticObj.PREF_NAME+"_TMP_START_DETAIL", tmpStartDetail);
                        edtTmp.putString(StaticObj.PREF_NAME+"_TMP_START_COD", tmpStartCod);
                        edtTmp.putLong(StaticObj.PREF_NAME+"_TMP_START_POI", tmpStartPoi);
                        edtTmp.putLong(StaticObj.PREF_NAME+"_TMP_START_TMX", tmpStartTmX);
                        edtTmp.putLong(StaticObj.PREF_NAME+"_TMP_START_TMY", tmpStartTmY);
                        edtTmp.putString(StaticObj.PREF_NAME+"_TMP_ARED_POSTNM", StaticObj.loginInfo.getsAresPosNM());
                        edtTmp.putInt(StaticObj.PREF_NAME+"_TMP_TAKSONG", nTaksong);
                        edtTmp.commit();

                        // Updates the shared login data in place, so a later showLoginInfo renders
                        // the saved values without reloading.
                        StaticObj.loginInfo.setsStoreName(tmpName);
                        StaticObj.loginInfo.setsCustLoaction(tmpStart);
                        StaticObj.loginInfo.setsCustAreaNm(tmpStartDetail);
                        StaticObj.loginInfo.setlPoiID(tmpStartPoi);
                        StaticObj.loginInfo.setlTmX(tmpStartTmX);
                        StaticObj.loginInfo.setlTmY(tmpStartTmY);
                        StaticObj.loginInfo.setsAreaCod(tmpStartCod);
                        StaticObj.loginInfo.setnTaksong(nTaksong);

                        finishFragment();
                    } else {
                        StaticObj.alertNotice(result);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                // Stops the progress indicator started in onPreExecute, since onPostExecute does
                // not run for a cancelled task.
                StaticObj.showStop("mySetSave onCancelled");
            }
        };

        mAsync.execute(null, null, null);
    }

    private void showAddressMenu() {
        buildAddressMenu();
    }

    /**
     * Replaces any open drop-down with one built from mVecPoi; with no results, the old one is
     * only dismissed and nothing new is shown.
     */
    private void buildAddressMenu() {
        try {
            if (menuPopup != null) {
                menuPopup.dismiss(false);
            }
        } catch (Exception e) {
        }

        if (mVecPoi.size() > 0) {
            menuBuilder = new DroppyMenuPopup.Builder(activity, editDname);

            DroppyMenuCustomItem customItem = new DroppyMenuCustomItem(R.layout.droppy_list);
            menuBuilder.addMenuItem(customItem);

            // Tapping the address field does not reopen the popup; it is opened from code after a
            // search.
            menuBuilder.triggerOnAnchorClick(false);

            menuPopup = menuBuilder.build();
            showAddressList();
        }
    }

    /**
     * Shows the popup, then fills the ListView inside its custom item layout. If the list view
     * can't be found, the popup stays open with no entries.
     */
    private void showAddressList() {
        if (menuPopup != null) {
            menuPopup.show();
        }

        ListView lstView = null;

        try {
            lstView = (ListView) menuPopup.getMenuView().findViewById(R.id.Droppy_List);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lstView != null) {
            myAdapter = new AddressListAdapter(activity);

            // The copy is taken because a new search clears mVecPoi in its constructor while this
            // popup may still be open.
            final Vector<POIDATA> vecShown = new Vector<>(mVecPoi);
            for (POIDATA ddata : vecShown) {
                myAdapter.addItem(ddata);
            }

            lstView.setAdapter(myAdapter);

            lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // position indexes vecShown directly. This matches the adapter because the
                    // adapter was filled from the same copy in the same order.
                    setSelectedAddress(vecShown.get(position));
                }
            });
        }
    }

    /**
     * Turns a picked result into the display text for editFname and the area position name in
     * loginInfo, branching on nJibun. It derives TM coordinates where needed, stores the result in
     * poi, hides the keyboard and closes the popup. loginInfo changes here at once, before any
     * save.
     */
    private void setSelectedAddress(POIDATA _data) {
        if (_data != null) {
            StringBuilder sbAddrText = new StringBuilder();
            StringBuilder sbAddrDetail = new StringBuilder();

            // For 0 and 2, the text joins sido, si-gun-gu, gu and dong with spaces; 2 adds the
            // main and sub lot numbers, and 0 adds li and the place name. For example, sido A,
            // si-gun-gu B, empty gu, dong D and lots 12 and 3 under type 2 give the text "A B D
            // 12-3" and the detail "D 12-3".
            if (_data.getnJibun() == 0 || _data.getnJibun() == 2) {
                sbAddrText.append(_data.getsSido());

                if (!TextUtils.isEmpty(_data.getsSiGunGu())) {
                    sbAddrText.append(" ").append(_data.getsSiGunGu());
                }

                if (!TextUtils.isEmpty(_data.getsGu())) {
                    sbAddrText.append(" ").append(_data.getsGu());
                }

                if (!TextUtils.isEmpty(_data.getsDong())) {
                    sbAddrText.append(" ").append(_data.getsDong());
                    sbAddrDetail.append(_data.getsDong());
                }

                if (_data.getnJibun() == 2) {
                    if (!TextUtils.isEmpty(_data.getsBunjiM())) {
                        sbAddrText.append(" ").append(_data.getsBunjiM());
                        sbAddrDetail.append(" ").append(_data.getsBunjiM());
                    }

                    if (!TextUtils.isEmpty(_data.getsBunjiS())) {
                        sbAddrText.append("-").append(_data.getsBunjiS());
                        sbAddrDetail.append("-").append(_data.getsBunjiS());
                    }
                } else {
                    // li reaches only the display text, not the detail name.
                    if (!TextUtils.isEmpty(_data.getsLi())) {
                        sbAddrText.append(" ").append(_data.getsLi());
                    }

                    if (!TextUtils.isEmpty(_data.getsFname())) {
                        sbAddrText.append(" ").append(_data.getsFname());
                        sbAddrDetail.append(" ").append(_data.getsFname());
                    }
                }

                StaticObj.loginInfo.setsAresPosNM(sbAddrDetail.toString());
            } else if (_data.getnJibun() == 4) {
                // Type 4 carries latitude and longitude as strings, converted here to TM
                // coordinates truncated to long.
                double[] dArm = Utility.LLToTM(Utility.StringToDouble(_data.getsLat()), Utility.StringToDouble(_data.getsLon()));
                _data.setlTmX((long) dArm[0]);
                _data.setlTmY((long) dArm[1]);

                sbAddrText.append("[").append(_data.getsFname()).append("]");
                sbAddrText.append(" ").append(_data.getsAddress());

                StaticObj.loginInfo.setsAresPosNM(_data.getsFname());
            } else if (_data.getnJibun() == 5) {
                sbAddrText.append(_data.getsSido());

                if (!TextUtils.isEmpty(_data.getsSiGunGu())) {
                    sbAddrText.append(_data.getsSiGunGu());
                }

                if (!TextUtils.isEmpty(_data.getsGu())) {
                    sbAddrText.append(" ").append(_data.getsGu());
                }

                if (!TextUtils.isEmpty(_data.getsDong())) {
                    sbAddrText.append(" ").append(_data.getsDong());
                    sbAddrDetail.append(_data.getsDong());
                }

                StaticObj.loginInfo.setsAresPosNM(sbAddrDetail.toString());
            } else {
                // For any other type, the detail name is set only when a main lot number exists
                // and is replaced when a sub number exists too. For example, dong D with lots 7
                // and 2 gives "D 7" and then "D 7-2"; with no main lot, the previous name in
                // loginInfo stays.
                sbAddrText.append(_data.getsSido());

                if (!TextUtils.isEmpty(_data.getsSiGunGu())) {
                    sbAddrText.append(" ").append(_data.getsSiGunGu());
                }

                if (!TextUtils.isEmpty(_data.getsGu())) {
                    sbAddrText.append(" ").append(_data.getsGu());
                }

                if (!TextUtils.isEmpty(_data.getsDong())) {
                    sbAddrText.append(" ").append(_data.getsDong());
                }

                if (!TextUtils.isEmpty(_data.getsBunjiM())) {
                    StaticObj.loginInfo.setsAresPosNM(_data.getsDong()+" "+_data.getsBunjiM());
                    sbAddrText.append(" ").append(_data.getsBunjiM());
                }

                if (!TextUtils.isEmpty(_data.getsBunjiS())) {
                    StaticObj.loginInfo.setsAresPosNM(_data.getsDong()+" "+_data.getsBunjiM()+"-"+_data.getsBunjiS());
                    sbAddrText.append("-").append(_data.getsBunjiS());
                }

                // Longitude and latitude are each divided by 360000 and passed to StaticObj.conv
                // longitude first.
                GeoTransPoint pntWgs = StaticObj.conv(Utility.StringToDouble(_data.getsLon()) / 360000, Utility.StringToDouble(_data.getsLat()) / 360000);

                _data.setlTmX((long) pntWgs.getX());
                _data.setlTmY((long) pntWgs.getY());

                // The area code is computed after the TM coordinates are stored on _data, so
                // getAreaCod receives them.
                _data.setsAreaCd(StaticObj.getAreaCod(_data));
            }

            // Type 4 gets its poi from StaticObj.getAreaName; every other type stores
            // _data.clone().
            if (_data.getnJibun() == 4) {
                poi = StaticObj.getAreaName(_data);
            }
            else {
                poi = (POIDATA) _data.clone();
            }

            // The address field keeps what the user typed; only the detail line shows the resolved
            // address.
            editFname.setText(sbAddrText.toString().trim());

            // Failures while hiding the keyboard or dismissing the popup are ignored, because the
            // selection has already been applied.
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editDname.getWindowToken(), 0); //강제로 키보드 숨기기
            } catch (Exception e) {
            }

            try {
                if (menuPopup != null) {
                    menuPopup.dismiss(false);
                }
            } catch (Exception e) {

            }
        }
    }

    /* POI SEARCH PART */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Pending debounce timer, shared by all text changes.
        Timer timer = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // skip the first change after the text was set programmatically
            if (setChange) {
                setChange = false;
                return;
            }

            if (timer != null) {
                timer.cancel();
            }

            // Each change cancels the pending timer and schedules a new one, so typing "a", "ab"
            // and "abc" within 500 ms starts one search, for "abc", 500 ms after the last key.
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread and re-reads the field, so it searches the
                            // text as it is now, not the text of the change that scheduled it;
                            // empty text starts nothing.
                            if (!TextUtils.isEmpty(editDname.getText().toString())) {
                                try {
                                    PoiSearchTask task = new PoiSearchTask(editDname.getText().toString().trim());
                                    task.execute(null, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Stops the timer's background thread after the one-shot task has run.
                            timer.cancel();
                        }
                    });
                }
            };

            timer = new Timer();
            timer.schedule(task, 500);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Each task clears mVecPoi on the UI thread when created, swaps in a clone of the search
     * result in the background, and then rebuilds the drop-down. Overlapping tasks each rebuild it
     * with whatever mVecPoi holds when they finish.
     */
    class PoiSearchTask extends AsyncTask<Void, Void, Void> {
        String keyword = "";

        public PoiSearchTask(String _text) {
            keyword = _text;
            skey = _text;
            mVecPoi.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Switches StaticObj's global search mode to the settings value before the search
            // runs.
            StaticObj.SEARCH_DAUM = StaticObj.SEARCH_DAUM_SETTING;
            mVecPoi = (Vector<POIDATA>) StaticObj.getPoiSearch(keyword).clone();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            buildAddressMenu();
        }
    }

    /**
     * Writes a word into the address field; clearing setChange lets this setText start the
     * debounced search.
     */
    public void editTextSet(String _sWord) {
        setChange = false;
        editDname.setText(_sWord);
    }

    /**
     * Finishes the host activity in every case; it is called both after a successful save and on
     * cancel.
     */
    public void finishFragment() {
        activity.finish();
        // Start MainAct when no instance of it exists
        if (StaticObj.mainAct == null) {
            Intent intent = new Intent(activity, MainAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
