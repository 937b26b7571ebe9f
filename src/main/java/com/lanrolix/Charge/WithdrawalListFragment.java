/*
 * Shows a list of withdrawals for a chosen date range, fetched in the background through JNIHelper
 * and shown in a ListView, with a tap on a row opening a detail panel. The range lives in
 * StaticObj.sDtStart and StaticObj.sDtEnd as "yyyy-MM-dd" strings; onDateChosen writes them, and
 * syncDateFields reads them back into the six year/month/day fields. Picking a date or a period
 * from the menu posts message 9, which runs search. When the task finishes it posts message 0,
 * which runs refreshList. onStart wires the period menu, fills the date fields and runs an initial
 * search for today.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Calendar;
import java.util.Vector;

public class WithdrawalListFragment extends Fragment implements View.OnClickListener {
    Activity activity;
    Handler handler;
    AsyncTask<Void, Void, ?> asyncLoad;
    ListView listView;
    TextView beginDateView;
    TextView endDateView;
    Button optButton;
    DroppyMenuPopup menuPopup;
    DroppyMenuPopup.Builder menuBuilder;
    GestureDetector gestureDetector;

    LinearLayout detailLayout;

    /**
     * Values that pickerTarget and onDateChosen use to say which end of the range is meant;
     * onDateChosen can switch on them because they are constant.
     */
    final int startTarget = 0;
    final int endTarget = 1;

    /**
     * The start and end date parts are kept in Calendar style, with a zero-based month, so they
     * can go straight into DatePickerDialog.
     */
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;

    /**
     * Stays -1 until a date view is clicked, so onDateSet and showDatePicker act on the end date
     * in that case.
     */
    int pickerTarget = -1;

    /**
     * withdrawals holds the raw rows from the last search, and displayItems holds what the adapter
     * shows. Row positions from the list index into displayItems, not withdrawals.
     */
    Vector<WITHINFO> withdrawals = new Vector<>();
    Vector<WITHINFO> displayItems = new Vector<>();

    WithListAdapter adapter;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picked values are stored first so the next dialog opens on them; onDateChosen
            // then formats and publishes them, and message 9 repeats the search.
            if(pickerTarget == 0){
                startYear = year;
                startMonth = month;
                startDay = day;
            } else if(pickerTarget == 1){
                endYear = year;
                endMonth = month;
                endDay = day;
            }

            onDateChosen(pickerTarget, year, month, day);
            handler.sendEmptyMessage(9);

        }
    };

    /**
     * Rebuilds the adapter from scratch on each call, so rows from an earlier search never linger.
     */
    private void refreshList() {
        adapter = new WithListAdapter(activity);
        displayItems.clear();

        // An empty result still gets one row of type 2 carrying the notice text; showDetail
        // ignores type 2, so tapping this row does nothing.
        if (withdrawals.size() == 0) {
            WITHINFO item = new WITHINFO();
            item.setnType(2);
            item.setStrViewDate("");
            item.setStrBankNm("");
            item.setStrViewAmt("내역이 없습니다.");
            displayItems.add(item);
        } else {

            for (WITHINFO charge: withdrawals) {
                // Each row's display fields are computed here: the date cut to yy-MM-dd and the
                // amount prefixed with the won sign. showDetail later reuses strViewAmt, so it
                // depends on this pass having run.
                charge.setStrViewDate(Utility.getDateFormat(Utility.getDateString(charge.getStrAccDate()), "yy-MM-dd"));
                charge.setnType(0);
                charge.setStrViewAmt("￦ " + Utility.StrToComma(charge.getlAmt()));
                displayItems.add(charge);
            }
        }
        for(WITHINFO item : displayItems) {
            adapter.addItem(item);
        }

        // Touches on the list go through a GestureDetector so that only a single tap opens the
        // detail panel.
        gestureDetector = new GestureDetector(activity, new ItemTapListener());
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        listView.setAdapter(adapter);

    }

    /**
     * Maps a menu position to a range ending today. 0 is today only, 1 is from yesterday, 2 is the
     * last 7 days (offset -6), 3 is the last 14 days, and 4 starts one month back. Any other
     * position leaves the dates as they are but still searches.
     */
    private void applyPeriod(int position) {
        if (position == 0) {
            StaticObj.sDtStart = Utility.getDate(0);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if (position == 1) {
            StaticObj.sDtStart = Utility.getDate(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if (position == 2) {
            StaticObj.sDtStart = Utility.getDate(-6);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if (position == 3) {
            StaticObj.sDtStart = Utility.getDate(-13);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if (position == 4) {
            StaticObj.sDtStart = Utility.getMonth(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        }

        // The search message is queued on the main looper and runs only after this method returns,
        // so syncDateFields updates the fields and views before search reads StaticObj.
        handler.sendEmptyMessage(9);
        syncDateFields(true);
    }

    /**
     * Turns a zero-based month into a padded "yyyy-MM-dd" string. For example, month 2 and day 5
     * become "03" and "05", giving year + "-03-05". It writes that string to both StaticObj and
     * the matching view.
     */
    private void onDateChosen(int target, int year, int month, int day) {

        String mon = "";
        String sDay = "";

        int nMonth = month + 1;

        if (nMonth < 10) { mon = "0" + nMonth; } else { mon += nMonth; }
        if (day < 10) { sDay = "0" + day; } else { sDay += day; }

        // Before onCreateView has found the views, the call returns without touching StaticObj.
        if (beginDateView == null || endDateView == null) return;

        switch (target) {
            case startTarget:
                StaticObj.sDtStart = year + "-" + mon + "-" + sDay;
                beginDateView.setText(year + "-" + mon + "-" + sDay);
                // Passing false re-parses the stored strings into the fields without calling back
                // into this method, which would recurse.
                syncDateFields(false);
                break;
            case endTarget:
                StaticObj.sDtEnd = year + "-" + mon + "-" + sDay;
                endDateView.setText(year + "-" + mon + "-" + sDay);
                syncDateFields(false);
                break;
        }

    }

    /**
     * Replaces any open detail with a new panel for one row. Only type-0 rows get the bank,
     * account number and holder lines.
     */
    private void showDetail(WITHINFO info){
        if (info == null) return;
        if (info.getnType() == 2) return;

        if(detailLayout != null && detailLayout.getChildCount() > 0 ){
            detailLayout.removeAllViews();
        }

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.with_list_detail, null);

        StringBuilder content = new StringBuilder();

        String date = Utility.getDateString(info.getStrAccDate());

        // The full timestamp, down to seconds, is shown here, while the list shows only yy-MM-dd.
        content.append("일자 : " + Utility.getDateFormat(date, "yy-MM-dd HH:mm:ss") + "\n");
        if (info.getnType() == 0) {
            content.append("계좌 : " + info.getStrBankNm() + " " +info.getStrBankAcc() + "\n")
            .append("예금주 : " + info.getStrAccName() + "\n");
        }
        content.append("금액 : " + info.getStrViewAmt() + "\n");

        TextView txtMessage = (TextView) view.findViewById(R.id.TXT_P_MESSAGE);
        txtMessage.setText(content.toString());

        Button close = (Button)view.findViewById(R.id.BTN_P_CLOSE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailLayout.removeAllViews();
            }
        });
        detailLayout.addView(view);

    }

    class ItemTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tapped position is read from StaticObj.nTouchTmpIdx and used as the index into
            // displayItems.
            StaticObj.nTouchIdx = StaticObj.nTouchTmpIdx;
            showDetail(displayItems.get(StaticObj.nTouchIdx));
            return true;
        }
    }

    /**
     * Parses each stored "yyyy-MM-dd" string into the date fields, with one subtracted from the
     * month; "…-03-05" gives month 2 and day 5. An empty string, or a split or parse that throws,
     * falls back to the current date. When the flag is true, both dates are pushed back through
     * onDateChosen so the views and StaticObj match the fields.
     */
    private void syncDateFields(boolean dateChoiceUpdate) {

        if (TextUtils.isEmpty(StaticObj.sDtStart)) {
            Calendar now = Calendar.getInstance();
            startYear = now.get(Calendar.YEAR);
            startMonth = now.get(Calendar.MONTH);
            startDay = now.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] start = Utility.split(StaticObj.sDtStart, "-");

            try {
                startYear = Utility.StringToInt(start[0]);
                startMonth = Utility.StringToInt(start[1]) - 1;
                startDay = Utility.StringToInt(start[2]);
            } catch (Exception e) {
                Calendar now = Calendar.getInstance();
                startYear = now.get(Calendar.YEAR);
                startMonth = now.get(Calendar.MONTH);
                startDay = now.get(Calendar.DAY_OF_MONTH);
            }
        }

        if (TextUtils.isEmpty(StaticObj.sDtEnd)) {
            Calendar now = Calendar.getInstance();
            endYear = now.get(Calendar.YEAR);
            endMonth = now.get(Calendar.MONTH);
            endDay = now.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] end = Utility.split(StaticObj.sDtEnd, "-");

            try {
                endYear = Utility.StringToInt(end[0]);
                endMonth = Utility.StringToInt(end[1]) - 1;
                endDay = Utility.StringToInt(end[2]);
            } catch (Exception e) {
                Calendar now = Calendar.getInstance();
                endYear = now.get(Calendar.YEAR);
                endMonth = now.get(Calendar.MONTH);
                endDay = now.get(Calendar.DAY_OF_MONTH);
            }
        }

        if (dateChoiceUpdate) {
            onDateChosen(startTarget, startYear, startMonth, startDay);
            onDateChosen(endTarget, endYear, endMonth, endDay);
        }
    }

    private void search() {

        // A range that StaticObj.searchDateTermChk rejects is reported with message 2 and no query
        // runs.
        if(StaticObj.searchDateTermChk() == false) {
            handler.sendMessage(Message.obtain(handler, 2, "검색 기간은 한달을 넘지 못합니다."));
            return;
        }

        // A new vector for the new task; a cancelled task still filling the old one never reaches it.
        withdrawals = new Vector<>();

        // Cancelling the running task means its onPostExecute is not called, so only the newest
        // task posts message 0 and refreshes the list.
        if (asyncLoad != null) asyncLoad.cancel(true);

        asyncLoad = new AsyncTask<Void, Void, Void>() {
            // The task keeps its own reference to the vector, so its rows go only to the vector
            // that was current when it started.
            final Vector<WITHINFO> found = withdrawals;

            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Void doInBackground(Void... params) {

                // This retry notice is sent only when the connection fails, IsExcute returns
                // false, or the read throws. A successful read returns early without it.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "다시 시도해 주세요.";

                JNIHelper jni = new JNIHelper(activity,false);
                if (jni.bConnect()) {
                    jni.setCommandText("dbo.mbsp_s_cust_mileage_out_list_01");

                    Vector<JNIPARAMETER> Params = new Vector<>();
                    // The procedure takes five string inputs: "1", the start and end dates with
                    // dashes removed ("yyyyMMdd"), and two values from the login info.
                    Params.add(new JNIPARAMETER( StaticObj.enumVT.typeString.value(),	StaticObj.enumDIR.typeInput.value(),"1"));
                    Params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),StaticObj.enumDIR.typeInput.value(),Utility.removeChars(StaticObj.sDtStart, "-")));
                    Params.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),StaticObj.enumDIR.typeInput.value(),Utility.removeChars(StaticObj.sDtEnd , "-")));
                    Params.add(new JNIPARAMETER( StaticObj.enumVT.typeString.value(),	StaticObj.enumDIR.typeInput.value(),StaticObj.loginInfo.getsJisaCD() ));
                    Params.add(new JNIPARAMETER( StaticObj.enumVT.typeString.value(),	StaticObj.enumDIR.typeInput.value(),StaticObj.loginInfo.getsCustNo() ));



                    jni.setParameter(Params);


                    try {
                        if (jni.IsExcute(true)) {
                            // Reads rows until EOF, copying six columns into each WITHINFO;
                            // IsRecordsetNext advances the cursor, and without it the loop would
                            // not end.
                            while (!jni.IsEOF()) {
                                WITHINFO item = new WITHINFO();

                                item.setStrAccDate(jni.GetFieldString("ACC_DATE"));
                                item.setlAmt(jni.GetFieldLong("AMT"));
                                item.setlFee(jni.GetFieldLong("ACC_FEE"));
                                item.setStrBankNm(jni.GetFieldString("BANK_NM"));
                                item.setStrBankAcc(jni.GetFieldString("ACC_NO"));
                                item.setStrAccName(jni.GetFieldString("ACC_NM"));

                                found.add(item);

                                jni.IsRecordsetNext();
                            }
                            return null;
                        }
                    } catch (Exception e) {
                        // the rows read so far stay; the retry notice below follows
                    } finally {
                        // The connection is closed on every path once it has opened, including on
                        // an exception.
                        jni.ConnectClose();
                    }
                }
                handler.sendMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after any completed run, successful or not, so the list
                // is rebuilt either way; on failure it shows the rows read before the error.
                StaticObj.showStop("getWithList");
                asyncLoad = null;
                handler.sendEmptyMessage(0);
            }
        }.execute((Void) null, (Void) null, (Void) null);

    }

    private void showDatePicker() {
        DatePickerDialog dialog = null;
        int UIStyle = 5;
        // From API 23 the dialog uses the app's light dialog theme; older versions keep the
        // numeric style value.
        if(Build.VERSION.SDK_INT >= 23) UIStyle = R.style.Theme_AppCompat_Light_Dialog;
        // The dialog opens on the currently stored start or end date, and the choice is routed
        // back through dateSetListener.
        if (pickerTarget == startTarget) {
            dialog = new DatePickerDialog(StaticObj.g_Context, UIStyle, dateSetListener,  startYear, startMonth, startDay);
        } else {
            dialog = new DatePickerDialog(StaticObj.g_Context, UIStyle, dateSetListener, endYear, endMonth, endDay);
        }

        if (dialog != null) {
            // With cancelable off, the back key and outside touches do not dismiss the dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static WithdrawalListFragment newInstance() {
        WithdrawalListFragment fragment = new WithdrawalListFragment();
        fragment.setRetainInstance(true);       //화면전환에도 데이터 저장

        return fragment;
    }

    public WithdrawalListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for the adapter, the inflater service and JNIHelper, all of which
        // run after attach.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.TXT_BEGIN_DATE) {
            pickerTarget = startTarget;
            showDatePicker();
        } else if (id == R.id.TXT_END_DATE) {
            pickerTarget = endTarget;
            showDatePicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0: refresh list, 1/2: show notice, 9: run search
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    refreshList();
                } else if (msg.what == 1 || msg.what == 2) {
                    StaticObj.alertNotice(msg);
                } else if (msg.what == 9) {
                    search();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views found here must exist before onStart, because onStart's calls to onDateChosen
        // write into them.
        View view = inflater.inflate(R.layout.frame_withdrawal_list, container, false);

        listView = (ListView)view.findViewById(R.id.LIST_WITHDRAWAL);
        beginDateView = (TextView) view.findViewById(R.id.TXT_BEGIN_DATE);
        endDateView = (TextView) view.findViewById(R.id.TXT_END_DATE);
        optButton = (Button) view.findViewById(R.id.BTN_OPT);

        detailLayout = (LinearLayout)view.findViewById(R.id.LINEAR_DETAIL);

        beginDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The menu is rebuilt on each start and anchored to the option button; the id passed to
        // the click callback is taken as the period position.
        menuBuilder = new DroppyMenuPopup.Builder(activity, optButton);

        menuBuilder.addMenuItem(new DroppyMenuItem("오늘")).addSeparator()
                .addMenuItem(new DroppyMenuItem("어제~오늘")).addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 1주")).addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 2주")).addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 1달")).addSeparator();

        menuBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                applyPeriod(id);
            }

        });

        menuPopup = menuBuilder.build();


        // Fills the fields and views from whatever range StaticObj already holds. applyPeriod(0)
        // then resets the range to today and queues the first search.
        syncDateFields(true);

        applyPeriod(0);
    }
}
