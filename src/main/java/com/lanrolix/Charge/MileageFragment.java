/*
 * Shows a customer's mileage history for a date range and reloads it whenever the range changes.
 * The range lives in the shared strings StaticObj.sDtStart and sDtEnd. loadDateFields parses them
 * into the six int fields, and applyPickedDate writes them back in year-month-day form. The preset
 * menu, the date pickers and onStart can all change the range. Every reload goes through handler
 * message 9 to requestMileageList, which starts an AsyncTask whose loadMileage fills mileageList
 * off the main thread; onLoaded then posts message 0 so refreshList rebuilds a MileageListAdapter
 * from that list. Row taps are tracked in two steps through StaticObj.nTouchTmpIdx and nTouchIdx.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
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

public class MileageFragment extends Fragment implements View.OnClickListener {

    Handler handler;
    ListView listView;
    TextView beginDateView;
    TextView endDateView;
    Button optButton;
    /**
     * The shown range with Calendar-style zero-based months, filled by loadDateFields and the date
     * picker and used as the picker's starting date.
     */
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;

    DroppyMenuPopup menuPopup;
    DroppyMenuPopup.Builder menuBuilder;
    GestureDetector gestureDetector;

    /**
     * Constant values, so they can serve as case labels in applyPickedDate's switch as well as
     * values of pickerTarget.
     */
    final int beginIndex = 0;
    final int endIndex = 1;

    /**
     * Stays -1 until the first tap on a date view; showDatePicker treats anything other than
     * beginIndex as the end date.
     */
    int pickerTarget = -1;  // 0: begin, 1: end

    /**
     * Replaced on the main thread by requestMileageList and read by loadMileage on a worker
     * thread, hence volatile; refreshList draws whichever list is current when message 0 arrives.
     */
    volatile Vector<MILEAGEINFO> mileageList;
    /**
     * The in-flight load, or null once onLoaded has run; a new request cancels it first.
     */
    AsyncTask<Void, Void, Void> mileageTask;
    MileageListAdapter adapter;
    /**
     * Set in onAttach and used as the context for the adapter and the gesture detector.
     */
    Activity activity = null;

    public MileageFragment() {
        mileageList = new Vector<MILEAGEINFO>();
    }

    public static MileageFragment newInstance() {
        MileageFragment fragment = new MileageFragment();
        // Retained across configuration changes, so the loaded list and range fields survive while
        // onCreateView rebuilds the views.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so every message handled here runs there: what 0
        // rebuilds the list, 1 and 2 show msg through StaticObj.alertNotice, and 9 starts a
        // reload.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    refreshList();
                } else if(msg.what == 1 || msg.what == 2) {
                    StaticObj.alertNotice(msg);
                } else if(msg.what == 9) {
                    requestMileageList();
                }
            }
        };
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        activity = _activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_mileage_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.LIST_MILEAGE);
        beginDateView = (TextView)rootView.findViewById(R.id.TXT_BEGIN_DATE);
        endDateView = (TextView)rootView.findViewById(R.id.TXT_END_DATE);
        optButton = (Button)rootView.findViewById(R.id.BTN_OPT);

        beginDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The popup is rebuilt on every start; setPeriod handles ids 0 to 4, one per item added
        // here in order, and any other id leaves the range unchanged but still reloads.
        menuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, optButton);
        menuBuilder.addMenuItem(new DroppyMenuItem("오늘")).addSeparator()
                   .addMenuItem(new DroppyMenuItem("어제~오늘")).addSeparator()
                   .addMenuItem(new DroppyMenuItem("최근 1주")).addSeparator()
                   .addMenuItem(new DroppyMenuItem("최근 2주")).addSeparator()
                   .addMenuItem(new DroppyMenuItem("최근 1달")).addSeparator();
        menuBuilder.setOnClick(new DroppyClickCallbackInterface() {
            public void call(View v, int id) {
                setPeriod(id);
            }
        });
        menuPopup = menuBuilder.build();

        // Parses the shared range, defaulting to today, and writes it back normalized before the
        // queued request reads it.
        loadDateFields(true);
        handler.sendEmptyMessage(9);
    }

    private void refreshList() {
        // A fresh adapter per refresh, so rows from a previous range never linger.
        adapter = new MileageListAdapter(activity);

        // A placeholder row of type 2, which the adapter paints black, stands in for an empty
        // result.
        if(mileageList.size() == 0) {
            MILEAGEINFO tmp = new MILEAGEINFO();
            tmp.setnType(2);
            tmp.setStrViewPay("내역이 없습니다.");
            tmp.setStrContent("");
            tmp.setStrViewDate("");
            tmp.setStrViewJanack("");
            adapter.addItem(tmp);
        } else {
            for(MILEAGEINFO info : mileageList) {
                // The type drives the pay colour in the adapter: positive amounts get 0, while
                // zero and negative amounts get 1; both show the won sign before
                // Utility.StrToComma's text.
                if(info.getlPay() > 0) {
                    info.setnType(0);   //blue
                    info.setStrViewPay("￦ " + Utility.StrToComma(info.getlPay()));
                }
                else  {
                    info.setnType(1);   //red
                    info.setStrViewPay("￦ " + Utility.StrToComma(info.getlPay()));
                }

                // REG_DATE goes through Utility.getDateString and is reformatted as yy-MM-dd
                // HH:mm:ss for display.
                info.setStrViewDate(Utility.getDateFormat(Utility.getDateString(info.getStrDate()), "yy-MM-dd HH:mm:ss"));
                info.setStrViewJanack("잔액 : " + Utility.StrToComma(info.getlJanack()));
                adapter.addItem(info);
            }

            // Taps are committed only here: the adapter's row listener stores the touched row in
            // StaticObj.nTouchTmpIdx, and SingleTapListener copies it into nTouchIdx once a single
            // tap completes; the empty-list branch installs no listener.
            gestureDetector = new GestureDetector(activity, new SingleTapListener());
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    return gestureDetector.onTouchEvent(ev);
                }
            });
        }

        listView.setAdapter(adapter);
    }

    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            StaticObj.nTouchIdx = StaticObj.nTouchTmpIdx;
            return true;
        }
    }

    /**
     * Each preset sets the end to Utility.getDate(0) and the start through getDate with offset 0,
     * -1, -6 or -13, or through getMonth(-1) for id 4.
     */
    private void setPeriod(int id) {
        if(id == 0) {
            StaticObj.sDtStart = Utility.getDate(0);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(id == 1) {
            StaticObj.sDtStart = Utility.getDate(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(id == 2) {
            StaticObj.sDtStart = Utility.getDate(-6);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(id == 3) {
            StaticObj.sDtStart = Utility.getDate(-13);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(id == 4) {
            StaticObj.sDtStart = Utility.getMonth(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        }

        // Message 9 is only queued here, so loadDateFields below runs first and the request later
        // reads the padded strings it writes back.
        handler.sendEmptyMessage(9);
        loadDateFields(true);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.TXT_BEGIN_DATE) {
            pickerTarget = beginIndex;
            showDatePicker();
        } else if(v.getId() == R.id.TXT_END_DATE) {
            pickerTarget = endIndex;
            showDatePicker();
        }
    }

    /**
     * pickerTarget tells which end the dialog was opened for; a value other than 0 or 1 changes no
     * field and is ignored by applyPickedDate, yet a reload is still queued.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker _view, int year, int monthOfYear, int dayOfMonth) {
            if(pickerTarget == beginIndex) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
            } else if(pickerTarget == endIndex) {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
            }

            applyPickedDate(pickerTarget, year, monthOfYear, dayOfMonth);
            handler.sendEmptyMessage(9);    //update data
        }
    };

    /**
     * Formats the pick as the year, a one-based zero-padded month and a zero-padded day joined by
     * '-', for example monthOfYear 2 and dayOfMonth 5 give -03-05 after the year, and stores it as
     * the shared start or end string.
     */
    private void applyPickedDate(int target, int year, int monthOfYear, int dayOfMonth) {
        String month;
        String day;

        if(monthOfYear + 1 < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }

        if(dayOfMonth < 10) {
            day = "0" + (dayOfMonth);
        } else {
            day = "" + (dayOfMonth);
        }

        // Before onCreateView there are no text views, and returning here also leaves the shared
        // strings unchanged.
        if(beginDateView == null || endDateView == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        switch(target) {
            case beginIndex:
                StaticObj.sDtStart = stringBuilder.append("" + year).append("-").append(month).append("-").append(day).toString();
                beginDateView.setText(stringBuilder.toString());
                // Re-parses both shared strings into the int fields; passing false keeps
                // loadDateFields from calling back into this method.
                loadDateFields(false);
                break;
            case endIndex:
                StaticObj.sDtEnd = stringBuilder.append("" + year).append("-").append(month).append("-").append(day).toString();
                endDateView.setText(stringBuilder.toString());
                loadDateFields(false);
                break;
            default:
                break;
        }
    }

    /**
     * Splits StaticObj.sDtStart and sDtEnd on '-' into year, month and day, subtracting 1 from the
     * month for Calendar's zero-based form. An empty string or any exception while parsing, such
     * as fewer than three parts, falls back to today's date from Calendar.
     */
    private void loadDateFields(boolean fromEntry) {
        String [] tmp = null;

        if(TextUtils.isEmpty(StaticObj.sDtStart)) {
            Calendar cal = Calendar.getInstance();
            startYear = cal.get(Calendar.YEAR);
            startMonth = cal.get(Calendar.MONTH);
            startDay = cal.get(Calendar.DATE);
        } else {
            tmp = Utility.split(StaticObj.sDtStart, "-");
            try {
                startYear = Utility.StringToInt(tmp[0]);
                startMonth = Utility.StringToInt(tmp[1]) - 1;
                startDay = Utility.StringToInt(tmp[2]);
            } catch(Exception e) {
                Calendar cal = Calendar.getInstance();
                startYear = cal.get(Calendar.YEAR);
                startMonth = cal.get(Calendar.MONTH);
                startDay = cal.get(Calendar.DATE);
            }
        }

        if(TextUtils.isEmpty(StaticObj.sDtEnd)) {
            Calendar cal = Calendar.getInstance();
            endYear = cal.get(Calendar.YEAR);
            endMonth = cal.get(Calendar.MONTH);
            endDay = cal.get(Calendar.DATE);
        } else {
            tmp = Utility.split(StaticObj.sDtEnd, "-");
            try {
                endYear = Utility.StringToInt(tmp[0]);
                endMonth = Utility.StringToInt(tmp[1]) - 1;
                endDay = Utility.StringToInt(tmp[2]);
            } catch(Exception e) {
                Calendar cal = Calendar.getInstance();
                endYear = cal.get(Calendar.YEAR);
                endMonth = cal.get(Calendar.MONTH);
                endDay = cal.get(Calendar.DATE);
            }
        }

        // On entry the parsed or defaulted values are written back, so an empty or malformed
        // shared string becomes a padded date and both text views show it.
        if(fromEntry) {
            applyPickedDate(beginIndex, startYear, startMonth, startDay);
            applyPickedDate(endIndex, endYear, endMonth, endDay);
        }
    }

    /**
     * Runs on the handler's thread. A failed StaticObj.searchDateTermChk posts notice 2 and loads
     * nothing, leaving the current list on screen.
     */
    private void requestMileageList() {
        if(!StaticObj.searchDateTermChk()) {
            Message tmp = Message.obtain(handler, 2, "검색 기간은 한달을 넘지 못합니다.");
            handler.sendMessage(tmp);
            return;
        }

        // A cancelled AsyncTask skips onPostExecute, so only the newest load triggers a redraw.
        if(mileageTask != null) {
            mileageTask.cancel(true);
        }

        // Replaced with an empty list before the new task starts, so a failed or unconnected load
        // ends with the placeholder row.
        mileageList = new Vector<MILEAGEINFO>();

        mileageTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {}

            @Override
            protected Void doInBackground(Void... arg0) {
                return loadMileage(arg0);
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded(result);
            }
        };
        // doInBackground runs on a worker thread and onPostExecute, hence onLoaded, back on the
        // main thread.
        mileageTask.execute(null, null, null);
    }

    /**
     * Opens a connection through JNIHelper, runs the named command with six string inputs, and
     * appends one MILEAGEINFO per returned record to the list that was current when it started. If
     * bConnect fails, nothing is added.
     */
    protected Void loadMileage(Void... arg0) {
        Vector<MILEAGEINFO> list = mileageList;
        Message okmsg = new Message();
        okmsg.what = 2;
        okmsg.obj = "다시 시도해 주세요.";

        JNIHelper _Helper = new JNIHelper(StaticObj.g_Context, false);

        if(_Helper.bConnect()) {
            _Helper.setCommandText("dbo.mbsp_s_cust_mileage_list_02");

            Vector<JNIPARAMETER> vecParam = new Vector<JNIPARAMETER>();
            vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
            vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), Utility.removeChars(StaticObj.sDtStart, "-")));
            vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), Utility.removeChars(StaticObj.sDtEnd, "-")));
            vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
            vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
            vecParam.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));

            _Helper.setParameter(vecParam);

            try {
                if(_Helper.IsExcute(true)) {
                    // IsEOF is checked before each read and IsRecordsetNext advances, so an empty
                    // result adds no rows.
                    while(!_Helper.IsEOF()) {
                        MILEAGEINFO tmp = new MILEAGEINFO();
                        tmp.setStrContent(_Helper.GetFieldString("MILEAGE_SERVICE_NM"));
                        tmp.setlPay(_Helper.GetFieldLong("MILEAGE_VALUE"));
                        tmp.setlJanack(_Helper.GetFieldLong("MILEAGE_TOTAL"));
                        tmp.setStrDate(_Helper.GetFieldString("REG_DATE"));

                        list.add(tmp);
                        _Helper.IsRecordsetNext();
                    }
                }
            } catch(Exception e) {
                // An exception stops reading but keeps the rows already added, and finally still
                // closes the connection.
                return null;
            } finally {
                _Helper.ConnectClose();
            }
        }

        return null;
    }

    /**
     * Clears mileageTask so the next request has nothing left to cancel, then redraws through
     * message 0.
     */
    protected void onLoaded(Void result) {
        StaticObj.showStop("getMileageList");
        mileageTask = null;

        handler.sendEmptyMessage(0);
    }

    private void showDatePicker() {
        DatePickerDialog dialog = null;
        int theme = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 5 : R.style.Theme_AppCompat_Light_Dialog;

        // The dialog opens on the current start or end fields, and any pickerTarget other than
        // beginIndex opens the end date.
        if(pickerTarget == beginIndex) {
            dialog = new DatePickerDialog(StaticObj.g_Context, theme, dateSetListener, startYear, startMonth, startDay);
        } else {
            dialog = new DatePickerDialog(StaticObj.g_Context, theme, dateSetListener, endYear, endMonth, endDay);
        }

        if(dialog != null) {
            // The back key and touches outside won't dismiss the dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
