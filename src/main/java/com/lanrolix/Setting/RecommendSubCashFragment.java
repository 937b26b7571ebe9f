/*
 * Shows recommendation mileage entries for a chosen date range, with their summed total. The range
 * lives in the shared StaticObj.sDtStart and StaticObj.sDtEnd strings as year, month and day
 * joined by dashes. The preset menu and the date picker change those strings, and refreshDates
 * copies them into the begin and end fields. Loading runs through the handler: message 9 starts
 * loadCashList, whose background task fills items and then posts message 3 so updateList rebuilds
 * the list on the main thread. Message 2 shows a failure alert, and onStop cancels any load still
 * running.
 */
package com.lanrolix.Setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class RecommendSubCashFragment extends Fragment implements View.OnClickListener{

    /**
     * The load in flight, or null; kept so a new load or onStop can cancel it.
     */
    AsyncTask<Void, Void, ?> task;

    Handler handler;
    RecommendCashListAdapter adapter;
    ListView listView;
    TextView totalText;

    DroppyMenuPopup menuPopup;
    DroppyMenuPopup.Builder menuBuilder;

    TextView beginDateText;
    TextView endDateText;
    Button optButton;

    /**
     * These fields hold months zero-based, as Calendar and DatePickerDialog use them, while the
     * shared date strings hold them one-based.
     */
    int beginYear;
    int beginMonth;
    int beginDay;

    int endYear;
    int endMonth;
    int endDay;

    /**
     * Rows of the latest load; loadCashList replaces the vector instead of clearing it.
     */
    Vector<RECOMMENDINFO> items = new Vector<>();

    final int BEGIN_TYPE = 0;
    final int END_TYPE = 1;
    /**
     * Which date the picker edits: BEGIN_TYPE, END_TYPE, or -1 before either date text has been
     * tapped.
     */
    int dateTarget = -1;

    Activity activity = null;

    /**
     * Cancels any running load before starting a new one, so only the latest request reaches
     * updateList. Each load fills its own new items vector on the background thread, so a
     * cancelled load never adds to a later one.
     */
    private void loadCashList() {

        if (task != null) {
            task.cancel(true);
            task = null;
        }

        items = new Vector<>();
        task = new AsyncTask<Void, Void, Void>() {
            final Vector<RECOMMENDINFO> found = items;

            protected void onPreExecute() {
                StaticObj.showPro("getRecommedFriendInfo");
            }

            protected Void loadData(Void... params) {
                // Prepared as a failure alert up front; it is sent only when connecting, executing
                // or reading rows fails, because a successful read returns before reaching it.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "다시 시도해 주세요.";
                JNIHelper helper = new JNIHelper(StaticObj.g_Context, false);
                if (helper.bConnect()) {
                    helper.setCommandText("dbo.mbsp_s_cust_recommend_mileage_list");

                    Vector<JNIPARAMETER> vec = new Vector<>();
                    // Six input parameters in a fixed order: a constant flag, the start and end
                    // dates with dashes stripped (yyyy-MM-dd becomes yyyyMMdd), the customer
                    // number, the branch code from the login info, and StaticObj.sDpNum.
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), Utility.removeChars(StaticObj.sDtStart , "-")));
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), Utility.removeChars(StaticObj.sDtEnd , "-")));
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsCustNo()));
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.loginInfo.getsJisaCD()));
                    vec.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), StaticObj.sDpNum));

                    helper.setParameter(vec);
                    try {
                        if (helper.IsExcute(true)) {
                            // Reads the result set row by row. Each row's date is reformatted to
                            // yy-MM-dd, and the count and sum longs become strings, which
                            // updateList later parses back to add up the total.
                            while (!helper.IsEOF()) {
                                RECOMMENDINFO item = new RECOMMENDINFO();
                                item.setStrDate(Utility.getDateFormat(helper.GetFieldString("OPER_DAY"), "yy-MM-dd"));
                                item.setStrFriendCnt(helper.GetFieldString("MILEAGE_MEMO"));
                                item.setStrCnt(helper.GetFieldLong("MILEAGE_CNT") + "");
                                item.setStrTotal(helper.GetFieldLong("MILEAGE_SUM") + "");
                                found.add(item);
                                helper.IsRecordsetNext();
                            }
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every exit from the try, including the early success return, so
                        // the connection is closed whether or not rows were read.
                        helper.ConnectClose();
                    }
                }
                handler.sendMessage(msg);
                return null;
            }

            // Runs on the main thread only when the task was not cancelled. It posts message 3
            // even after a failure, so the list is rebuilt from whatever rows were read, possibly
            // none.
            protected void onLoaded(Void value) {
                StaticObj.showStop("getRecommedFriendInfo");
                task = null;
                handler.sendEmptyMessage(3);
            }

            // Called instead of onLoaded after cancel, so a cancelled load only stops the progress
            // indicator and never refreshes the list.
            protected void onLoadCancelled(Void value) {
                StaticObj.showStop("getRecommedFriendInfo onCancelled");
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadData(params);
            }

            @Override
            protected void onCancelled(Void aVoid) {
                super.onCancelled(aVoid);
                onLoadCancelled(aVoid);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onLoaded(aVoid);
            }
        }.execute(null , null , null);
    }

    /**
     * type is the id passed back by the preset menu. Values 0 to 4 set the start through
     * Utility.getDate with offsets 0, -1, -6 and -13, or through Utility.getMonth(-1), and each
     * sets the end to Utility.getDate(0). Any other value leaves the dates as they are, but
     * refreshDates(true) still redisplays them and reloads.
     */
    private void setPresetPeriod(int type) {
        if(type == 0) {
            StaticObj.sDtStart = Utility.getDate(0);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(type == 1) {
            StaticObj.sDtStart = Utility.getDate(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(type == 2) {
            StaticObj.sDtStart = Utility.getDate(-6);
            StaticObj.sDtEnd = Utility.getDate(0);
        } else if(type == 3) {
            StaticObj.sDtStart = Utility.getDate(-13);
            StaticObj.sDtEnd = Utility.getDate(0);
        }else if(type == 4) {
            StaticObj.sDtStart = Utility.getMonth(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        }
        refreshDates(true);
    }

    /**
     * month arrives zero-based and is stored one-based with zero padding, so month 2 and day 5
     * become 03 and 05. Before onCreateView has found the date texts, this returns without storing
     * anything.
     */
    private void updateDate(int type, int year, int month, int dayOfMonth) {

        final String m = (month + 1) < 10 ? ("0" + (month + 1))
                : ("" + (month + 1));
        final String d = dayOfMonth < 10 ? ("0" + dayOfMonth)
                : ("" + dayOfMonth);

        if(beginDateText == null || endDateText == null)
            return;

        StringBuilder builder;
        switch (type) {
            case BEGIN_TYPE:
                builder = new StringBuilder().append(year).append("-").append(m).append("-").append(d);
                StaticObj.sDtStart = builder.toString();
                beginDateText.setText(builder.toString());
                // Re-parses the new string into the fields without reloading; callers that want a
                // reload request it themselves.
                refreshDates(false);
                break;
            case END_TYPE:
                builder = new StringBuilder().append(year).append("-").append(m).append("-").append(d);
                StaticObj.sDtEnd = builder.toString();
                endDateText.setText(builder.toString());
                refreshDates(false);
                break;
            // An unset dateTarget of -1 lands here and changes nothing.
            default:
                break;
        }
    }

    /**
     * An empty or unparsable shared date falls back to today, for example when the string has
     * fewer than three dash-separated parts and the array index throws. The month read from the
     * string is lowered by one to match Calendar.
     */
    private void refreshDates(boolean isUpdate) {
        if(TextUtils.isEmpty(StaticObj.sDtStart) == true) {
            Calendar cal = Calendar.getInstance();
            beginYear = cal.get(Calendar.YEAR);
            beginMonth = cal.get(Calendar.MONTH);
            beginDay = cal.get(Calendar.DAY_OF_MONTH);
        }else {
            String arrayOfString[] = Utility.split(StaticObj.sDtStart, "-");
            try {
                beginYear = Utility.StringToInt(arrayOfString[0]);
                beginMonth = Utility.StringToInt(arrayOfString[1]) - 1;
                beginDay = Utility.StringToInt(arrayOfString[2]);
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                beginYear = cal.get(Calendar.YEAR);
                beginMonth = cal.get(Calendar.MONTH);
                beginDay = cal.get(Calendar.DAY_OF_MONTH);
            }
        }

        if(TextUtils.isEmpty(StaticObj.sDtEnd) == true) {
            Calendar cal = Calendar.getInstance();
            endYear = cal.get(Calendar.YEAR);
            endMonth = cal.get(Calendar.MONTH);
            endDay = cal.get(Calendar.DAY_OF_MONTH);
        }else {
            String arrayOfString[] = Utility.split(StaticObj.sDtEnd, "-");
            try {
                endYear = Utility.StringToInt(arrayOfString[0]);
                endMonth = Utility.StringToInt(arrayOfString[1]) - 1;
                endDay = Utility.StringToInt(arrayOfString[2]);
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                endYear = cal.get(Calendar.YEAR);
                endMonth = cal.get(Calendar.MONTH);
                endDay = cal.get(Calendar.DAY_OF_MONTH);
            }
        }

        // With isUpdate true, the parsed dates are written back through updateDate, which pads and
        // shows them, and message 9 then starts a new load. updateDate calls back here with false,
        // so this does not loop.
        if(isUpdate) {
            updateDate(BEGIN_TYPE, beginYear, beginMonth, beginDay);
            updateDate(END_TYPE, endYear, endMonth, endDay);
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * Builds a fresh adapter on each load instead of updating the old one, so rows from earlier
     * loads never remain.
     */
    private void updateList() {
        adapter = new RecommendCashListAdapter(activity);
        long total = 0;
        for(RECOMMENDINFO item : items) {
            adapter.addItem(item);
            total += Utility.StringToLong(item.getStrTotal());
        }

        // An empty result shows one placeholder row reading 'no history' so the list is not blank;
        // the total then stays 0.
        if(items.size() == 0) {
            RECOMMENDINFO dummyItem = new RECOMMENDINFO();
            dummyItem.setStrIdx("");
            dummyItem.setStrFriendCnt("내역 없음.");
            dummyItem.setStrTotal("");
            dummyItem.setStrDate("");
            dummyItem.setStrCnt("");
            adapter.addItem(dummyItem);
        }

        listView.setAdapter(adapter);
        StringBuilder builder = new StringBuilder();
        // The total, comma-formatted by Utility.StrToComma, is wrapped in an orange font tag and
        // rendered through Html.fromHtml between the total label and the won suffix.
        builder.append("총계:").append("<font color='#FF6000'>").append(Utility.StrToComma(total)).append("</font>").append("원");
        totalText.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * Stores the picked date in the fields for whichever date dateTarget names, saves and shows it
     * through updateDate, and reloads with message 9.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if(dateTarget == BEGIN_TYPE) {
                beginYear = year;
                beginMonth = monthOfYear;
                beginDay = dayOfMonth;
            } else if(dateTarget == END_TYPE) {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
            }

            updateDate(dateTarget , year , monthOfYear , dayOfMonth);
            handler.sendEmptyMessage(9);
        }
    };

    private void showDatePicker() {
        final int theme;
        // Below Android M the platform light theme constant is used; from M on, the AppCompat
        // light dialog style is passed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            theme = DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT;
        } else {
            theme = R.style.Theme_AppCompat_Light_Dialog;
        }
        DatePickerDialog pickerDialog = null;
        if(dateTarget == BEGIN_TYPE)
            pickerDialog = new DatePickerDialog(StaticObj.g_Context , theme , dateListener , beginYear, beginMonth , beginDay);
        else
            pickerDialog = new DatePickerDialog(StaticObj.g_Context , theme , dateListener , endYear, endMonth , endDay);

        if(pickerDialog != null) {
            // Not cancelable, so the back key and touches outside the dialog do not close it.
            pickerDialog.setCancelable(false);
            pickerDialog.show();
        }
    }

    /**
     * Retaining the instance keeps its fields, including the handler, dates and loaded rows,
     * across a configuration change of the activity.
     */
    public static RecommendSubCashFragment newInstance() {
        RecommendSubCashFragment instance = new RecommendSubCashFragment();
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for updateList, which builds its adapter with this activity.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // dateTarget is set first because showDatePicker and the date listener both read it.
        if (v.getId() == R.id.TXT_BEGIN_DATE) {
            dateTarget = BEGIN_TYPE;
            showDatePicker();
        } else if(v.getId() == R.id.TXT_END_DATE) {
            dateTarget = END_TYPE;
            showDatePicker();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so messages posted by the background task are
        // handled there. It must exist before onCreateView calls refreshDates(true), which posts
        // message 9.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    StaticObj.exitNotice(msg);
                } else if (msg.what == 2) {
                    StaticObj.alertNotice(msg);
                } else if (msg.what == 3) {
                    updateList();
                } else if(msg.what == 9) {
                    loadCashList();
                }
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_recommend_cash, container, false);

        listView = (ListView) view.findViewById(R.id.LIST_VIEW);
        totalText = (TextView) view.findViewById(R.id.TXT_TOTAL_CASH);
        beginDateText = (TextView) view.findViewById(R.id.TXT_BEGIN_DATE);
        endDateText = (TextView) view.findViewById(R.id.TXT_END_DATE);
        optButton = (Button) view.findViewById(R.id.BTN_OPT);
        beginDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        menuBuilder = new DroppyMenuPopup.Builder(StaticObj.g_Context, optButton);
        // Five presets separated by dividers: today, yesterday to today, last week, last two weeks
        // and last month. The callback passes the chosen id to setPresetPeriod.
        menuBuilder.addMenuItem(new DroppyMenuItem("오늘"))
                .addSeparator()
                .addMenuItem(new DroppyMenuItem("어제~오늘"))
                .addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 1주"))
                .addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 2주"))
                .addSeparator()
                .addMenuItem(new DroppyMenuItem("최근 1달"))
                .addSeparator();
        menuBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                setPresetPeriod(id);
            }
        });
        menuPopup = menuBuilder.build();
        // Fills the date texts from the shared strings and triggers the first load.
        refreshDates(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps a load started before the stop from updating the list afterwards;
        // the next date change starts a new one.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
