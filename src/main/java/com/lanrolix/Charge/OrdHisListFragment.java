/*
 * Shows a customer's past orders for a date range that lives in the shared StaticObj.sDtStart and
 * StaticObj.sDtEnd strings. The start-up preset, the preset menu and the date picker each end by
 * posting message 9 to the handler, which runs searchOrders. searchOrders fetches rows through
 * JNIHelper on a background AsyncTask, then posts message 0 so updateList rebuilds the list on the
 * main thread. Notices travel as message 1 or 2, with their text in obj. The handler is created in
 * onCreate, which runs before onStart, so the preset onStart applies can post to it.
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
import com.lanrolix.store.Order.ORDERINFO;
import com.lanrolix.store.Order.OrdListAdapter;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.Calendar;
import java.util.Vector;

public class OrdHisListFragment extends Fragment implements View.OnClickListener {
    /**
     * Created only when a search returns rows; the list's touch listener then passes every event
     * to it.
     */
    GestureDetector gestureDetector;

    /**
     * Picker target codes; they are final with constant values so they can serve as case labels in
     * setDate's switch.
     */
    final int beginTarget = 0x00;
    final int endTarget = 0x01;
    // 페이지에서 공용되는 컨트롤들
    ListView listView;
    TextView beginDateText;
    TextView endDateText;
    Button optButton;
    OrdListAdapter adapter;
    Handler handler;
    /**
     * Date parts for the two ends of the range. Months are zero-based (0 = January), as Calendar
     * and DatePickerDialog expect, while the text form uses 1-12.
     */
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;
    DroppyMenuPopup menuPopup;
    DroppyMenuPopup.Builder menuBuilder;
    /**
     * Which date the next picker edits: beginTarget, endTarget, or -1 before either date text has
     * been tapped.
     */
    int pickerTarget = -1;

    /**
     * The running search, kept so a new search can cancel it; set back to null when it finishes.
     */
    AsyncTask<Void, Void, Void> listTask;
    /**
     * Rows of the latest search; searchOrders swaps in a new vector each time, and updateList
     * reads whatever this field holds.
     */
    Vector<ORDERINFO> orders = new Vector<ORDERINFO>();

    /**
     * Builds a fresh adapter on each call rather than clearing the old one. With no rows it shows
     * one placeholder row with send state "-1", a no-records message, an empty date and pay 0.
     * Must run on the main thread, which is why searchOrders reaches it through handler message 0.
     */
    private void updateList() {
        adapter = new OrdListAdapter(activity);

        if (orders.size() == 0) {
            ORDERINFO info = new ORDERINFO();
            info.setStrSendSt("-1");
            info.setStrDest("내역이 없습니다.");
            info.setStrDate("");
            info.setlPay(0);

            adapter.addItem(info);
        } else {
            for (ORDERINFO order : orders) {
                adapter.addItem(order);
            }
            // A single tap copies StaticObj.nTouchTmpIdx into StaticObj.nTouchIdx; the placeholder
            // branch installs no listener.
            gestureDetector = new GestureDetector(activity, new SingleTapListener());
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        listView.setAdapter(adapter);
    }

    /**
     * Sets the shared range from a preset code, then refreshDateFields(true) parses it back,
     * writes both text fields and posts a search. Codes 0-4 pass offsets to Utility.getDate, and
     * code 4 takes its start from Utility.getMonth(-1). Code 9 uses StaticObj.sDtTemp, reformatted
     * to yyyy-MM-dd, as both start and end. Any other code leaves the range unchanged but still
     * refreshes and searches.
     */
    private void applyPreset(int nPreset) {
        if (nPreset == 0) {
            StaticObj.sDtStart = Utility.getDate(0);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if (nPreset == 1) {
            StaticObj.sDtStart = Utility.getDate(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if (nPreset == 2) {
            StaticObj.sDtStart = Utility.getDate(-7);
            StaticObj.sDtEnd = Utility.getDate(-1);
        } else if (nPreset == 3) {
            StaticObj.sDtStart = Utility.getDate(-14);
            StaticObj.sDtEnd = Utility.getDate(-1);
        } else if (nPreset == 4) {
            StaticObj.sDtStart = Utility.getMonth(-1);
            StaticObj.sDtEnd = Utility.getDate(-1);
        } else if (nPreset == 9) {
            StaticObj.sDtStart = StaticObj.sDtEnd = Utility.getDateFormat(StaticObj.sDtTemp, "yyyy-MM-dd");
        }
        refreshDateFields(true);
    }

    /**
     * Zero-pads the 1-based month and the day: nMonth 2 and nDay 5 become "03" and "05", giving
     * year-03-05 in StaticObj and the matching text view. Does nothing until both text views
     * exist, and ignores other target codes. It calls refreshDateFields(false), which only
     * reparses, so no loop forms with refreshDateFields(true).
     */
    private void setDate(int nTarget, int nYear, int nMonth, int nDay) {
        String sMonth = nMonth + 1 < 10 ? "0" + String.valueOf(nMonth + 1) : String.valueOf(nMonth + 1);
        String sDay = nDay < 10 ? "0" + String.valueOf(nDay) : String.valueOf(nDay);

        if (beginDateText != null && endDateText != null) {
            switch (nTarget) {
                case beginTarget:
                    StaticObj.sDtStart = nYear + "-" + sMonth + "-" + sDay;
                    beginDateText.setText(nYear + "-" + sMonth + "-" + sDay);
                    refreshDateFields(false);
                    break;
                case endTarget:
                    StaticObj.sDtEnd = nYear + "-" + sMonth + "-" + sDay;
                    endDateText.setText(nYear + "-" + sMonth + "-" + sDay);
                    refreshDateFields(false);
                    break;
            }
        }
    }

    /**
     * Splits sDtStart and sDtEnd on "-" into the six date fields, subtracting 1 from the month. An
     * empty string, or any exception while reading the parts (such as indexing past a split with
     * fewer than three parts), falls back to today's date. With bSearched true it also writes both
     * dates back through setDate and posts message 9 to start a search.
     */
    private void refreshDateFields(boolean bSearched) {
        if (TextUtils.isEmpty(StaticObj.sDtStart)) {
            Calendar c = Calendar.getInstance();
            startYear = c.get(Calendar.YEAR);
            startMonth = c.get(Calendar.MONTH);
            startDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] sDay = Utility.split(StaticObj.sDtStart, "-");
            try {
                startYear = Utility.StringToInt(sDay[0]);
                startMonth = Utility.StringToInt(sDay[1]) - 1;
                startDay = Utility.StringToInt(sDay[2]);
            } catch (Exception ex) {
                Calendar c = Calendar.getInstance();
                startYear = c.get(Calendar.YEAR);
                startMonth = c.get(Calendar.MONTH);
                startDay = c.get(Calendar.DAY_OF_MONTH);
            }
        }

        if (TextUtils.isEmpty(StaticObj.sDtEnd)) {
            Calendar c = Calendar.getInstance();
            endYear = c.get(Calendar.YEAR);
            endMonth = c.get(Calendar.MONTH);
            endDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] sDay = Utility.split(StaticObj.sDtEnd, "-");
            try {
                endYear = Utility.StringToInt(sDay[0]);
                endMonth = Utility.StringToInt(sDay[1]) - 1;
                endDay = Utility.StringToInt(sDay[2]);
            } catch (Exception ex) {
                Calendar c = Calendar.getInstance();
                endYear = c.get(Calendar.YEAR);
                endMonth = c.get(Calendar.MONTH);
                endDay = c.get(Calendar.DAY_OF_MONTH);
            }
        }
        if (bSearched) {
            setDate(beginTarget, startYear, startMonth, startDay);
            setDate(endTarget, endYear, endMonth, endDay);
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * When StaticObj.searchDateTermChk fails, posts message 2 with a notice that the period may
     * not exceed one month and starts nothing. Otherwise it cancels any running task and starts a
     * new AsyncTask that adds rows to the vector captured when the task was built.
     */
    private void searchOrders() {
        if (!StaticObj.searchDateTermChk()) {
            handler.sendMessage(Message.obtain(handler, 2, "검색 기간은 한달을 넘지 못합니다."));
            return;
        }
        // A new vector for the new task; a cancelled task still filling the old one never reaches it.
        orders = new Vector<ORDERINFO>();
        if (listTask != null) {
            listTask.cancel(true);
        }
        listTask = new AsyncTask<Void, Void, Void>() {
            final Vector<ORDERINFO> found = orders;
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Prepared up front as the retry notice (message 2); it is sent only when the read
                // loop below does not run to completion.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "다시 시도해 주세요.";

                JNIHelper helper = new JNIHelper(StaticObj.g_Context, false);
                if (helper.bConnect(1)) {
                    helper.setCommandText("dbo.mbsp_s_cust_old_order_detail_01");
                    // Stored procedure inputs in order: the literal "1", the start and end dates
                    // passed through Utility.removeChars with "-", then the login's getsJisaCD and
                    // getsCustNo values.
                    Vector<JNIPARAMETER> param = new Vector<JNIPARAMETER>();
                    param.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(),
                            "1"));
                    param.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(),
                            Utility.removeChars(StaticObj.sDtStart, "-")));
                    param.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(),
                            Utility.removeChars(StaticObj.sDtEnd, "-")));
                    param.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(),
                            StaticObj.loginInfo.getsJisaCD()));
                    param.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                            StaticObj.enumDIR.typeInput.value(),
                            StaticObj.loginInfo.getsCustNo()));
                    helper.setParameter(param);
                    // Rows are read until EOF. On an exception the rows read so far stay in
                    // orders. The connection is closed either way. A failed connect leaves orders
                    // empty, so the placeholder row shows; a failed read or connect also sends the
                    // retry notice.
                    try {
                        // When IsExcute returns false, control leaves the try, the connection is
                        // closed, and the retry notice is sent.
                        if (helper.IsExcute(true)) {
                            while (!helper.IsEOF()) {
                                ORDERINFO order = new ORDERINFO();
                                order.setStrSendSt(helper.GetFieldString("ORD_SENDST"));
                                order.setStrDest(helper.GetFieldString("ORD_LOCAL"));
                                order.setlPay(helper.GetFieldLong("ORD_PAY"));
                                order.setStrDate(helper.GetFieldString("ORD_DATE"));
                                found.add(order);
                                helper.IsRecordsetNext();
                            }
                            return null;
                        }
                    } catch (Exception ex) {
                        // the retry notice below follows
                    } finally {
                        helper.ConnectClose();
                    }
                }

                handler.sendMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                StaticObj.showStop("getList");
                listTask = null;
                handler.sendEmptyMessage(0);
            }
        }.execute(null, null, null);
    }

    /**
     * Opens a non-cancelable picker seeded with the zero-based fields of the current target; any
     * target other than beginTarget opens on the end date. Below API level 23 the theme argument
     * is the raw value 5; from 23 on it is the AppCompat light dialog style.
     */
    private void showDatePicker() {
        int nTheme;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            nTheme = 5;
        else
            nTheme = R.style.Theme_AppCompat_Light_Dialog;
        DatePickerDialog datepickerDialog = null;
        if (pickerTarget == beginTarget)
            datepickerDialog = new DatePickerDialog(StaticObj.g_Context, nTheme, dateSetListener, startYear, startMonth, startDay);
        else
            datepickerDialog = new DatePickerDialog(StaticObj.g_Context, nTheme, dateSetListener, endYear, endMonth, endDay);
        if (datepickerDialog != null) {
            datepickerDialog.setCancelable(false);
            datepickerDialog.show();
        }
    }

    /**
     * Copies the picked date into the start or end fields, writes it to StaticObj and the text
     * view through setDate, then posts message 9 so the list reloads. monthOfYear arrives
     * zero-based, matching the fields.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (pickerTarget == beginTarget) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
            } else if (pickerTarget == endTarget) {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
            }
            setDate(pickerTarget, year, monthOfYear, dayOfMonth);
            handler.sendEmptyMessage(9);
        }
    };

    /**
     * setRetainInstance(true) keeps this instance, its handler and any running task when the
     * activity is re-created, so onCreate does not run again for it.
     */
    public static OrdHisListFragment newInstance() {
        OrdHisListFragment fragment = new OrdHisListFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as the context for the adapter and gesture detector that updateList builds;
        // onAttach replaces it when a retained fragment joins a new activity.
        this.activity = activity;
    }

    Activity activity = null;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.TXT_BEGIN_DATE) {
            pickerTarget = beginTarget;
            showDatePicker();
        } else if (v.getId() == R.id.TXT_END_DATE) {
            pickerTarget = endTarget;
            showDatePicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message codes: 0 rebuilds the list, 1 and 2 show obj through StaticObj.alertNotice, and
        // 9 starts a search. Posting here moves work from the background task and from listeners
        // onto the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    updateList();
                } else if (msg.what == 1) {
                    StaticObj.alertNotice(msg);
                } else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);
                } else if (msg.what == 9) {
                    searchOrders();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (View) inflater.inflate(R.layout.frame_ord_his_list, container, false);
        listView = (ListView) view.findViewById(R.id.LIST_ORDHIS);
        beginDateText = (TextView) view.findViewById(R.id.TXT_BEGIN_DATE);
        endDateText = (TextView) view.findViewById(R.id.TXT_END_DATE);
        optButton = (Button) view.findViewById(R.id.BTN_OPT);
        beginDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start, with labels meaning recent 1 week, 2 weeks and 1 month. The
        // callback adds 2 to the menu id, so ids 0, 1 and 2 select presets 2, 3 and 4.
        menuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, optButton);
        menuBuilder.addMenuItem(new DroppyMenuItem("최근 1주"))
                .addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 2주"))
                .addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 1달"))
                .addSeparator();
        menuBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                applyPreset(id + 2);
            }
        });
        menuPopup = menuBuilder.build();

        // A non-empty StaticObj.sDtTemp selects that single day, and any other value selects
        // preset 2. Either path posts a search, so every start reloads the list.
        if (!TextUtils.isEmpty(StaticObj.sDtTemp)) {
            applyPreset(9);
        } else {
            applyPreset(2);
        }
    }

    /**
     * Consumes single taps so that the index last stored in StaticObj.nTouchTmpIdx becomes
     * StaticObj.nTouchIdx.
     */
    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            StaticObj.nTouchIdx = StaticObj.nTouchTmpIdx;
            return true;
        }
    }
}
