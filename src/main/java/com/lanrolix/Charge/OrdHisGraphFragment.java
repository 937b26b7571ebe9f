/*
 * Shows a customer's daily order totals for a chosen period as a combined chart, with an amount
 * column and a scaled order-count line for each day, and lists the returned days below it. A
 * period button or onStart calls setPeriod, which sets dayCount, the search range in StaticObj and
 * the date keys, then posts message 9 so the handler runs loadOrderSums. That method queries the
 * order-sum procedure on an AsyncTask into a fresh listItems vector. When the task finishes, it
 * posts message 0 so buildChart pads the result to one entry per date key and redraws the chart
 * and list. A tap on the list opens OrdHisListFragment for the tapped day, passing its date
 * through StaticObj.sDtTemp. The handler (onCreate) and the views (onCreateView) must exist before
 * setPeriod runs.
 */
package com.lanrolix.Charge;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.JNIHelper;
import com.lanrolix.JNIPARAMETER;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import lecho.lib.hellocharts.listener.ComboLineColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class OrdHisGraphFragment extends Fragment implements View.OnClickListener
{
    /**
     * Turns a single tap on the list into opening the detail for a row; buildChart attaches it
     * only when the query returned rows.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        GestureListener()
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent paramMotionEvent)
        {
            // Copies the pending row index into nTouchIdx, which openDetail reads; the temporary
            // index is written outside this class.
            StaticObj.nTouchIdx = StaticObj.nTouchTmpIdx;
            openDetail();
            return true;
        }
    }
    
    private class ChartValueListener implements ComboLineColumnChartOnValueSelectListener
    {
        private ChartValueListener()
        {
        }

        @Override
        public void onColumnValueSelected(int paramInt1, int paramInt2, SubcolumnValue paramSubcolumnValue)
        {
        }

        @Override
        public void onPointValueSelected(int paramInt1, int paramInt2, PointValue paramPointValue)
        {
        }

        @Override
        public void onValueDeselected()
        {
        }
    }
    
    final int modeDefault = 0;
    final int modeAlt = 1;
    
    /**
     * Set in onAttach; used as the context for the adapter and gesture detector, and to find the
     * sub-title views in openDetail.
     */
    Activity activity = null;

    /**
     * The running query, or null once it has finished; loadOrderSums cancels it before starting
     * another.
     */
    AsyncTask<Void, Void, Void> asyncTask;
    GestureDetector gestureDetector;
    GraphListAdapter adapter;
    Handler handler;
    
    TextView weekButton, twoWeekButton, monthButton;

    /**
     * Rows exactly as the procedure returned them, one per day that had orders; replaced with a
     * new vector on every load and shown in the list.
     */
    Vector<GRAPHLISTINFO> listItems;
    /**
     * One entry per date key, oldest first, with zero-filled entries for days missing from
     * listItems; the chart reads its columns and line points from here by day index.
     */
    Vector<GRAPHLISTINFO> filteredItems;
    ListView listView;
    
    private ComboLineColumnChartView chartView;
    private ComboLineColumnChartData chartData;
    /**
     * Row i holds line i's value for each day; resetFlags allocates it as rowCount by dayCount, so
     * lineCount must not exceed rowCount.
     */
    float[][] chartValues;
    private int lineCount;
    private int rowCount;
    /**
     * Number of days on the chart; setPeriod sets it, and it sizes the date keys, the width of
     * chartValues and the column count.
     */
    private int dayCount;
    private boolean showAxisNames = false;

    private boolean showAxes = true;
    private boolean showPoints = false;
    private boolean showLines = true;
    private boolean cubic = false;
    private boolean hasLabels = false;
    
    int selectedIndex = -1;
    
    /**
     * Filled by parseDateRange, with months zero-based as in Calendar.
     */
    int startYear, startMonth, startDay;
    int endYear, endMonth, endDay;

    /**
     * Days of the period as Utility.getDate returns them, oldest first; buildChart matches them
     * against rows after removing hyphens.
     */
    private ArrayList<String> dateKeys = new ArrayList<String>();

    /**
     * Starts as a one-line, one-row, one-day chart; setPeriod sets the real day count before any
     * chart is built.
     */
    public OrdHisGraphFragment()
    {
        this.listItems = new Vector<GRAPHLISTINFO>();
        this.filteredItems = new Vector<GRAPHLISTINFO>();

        this.lineCount = 1;
        this.rowCount = 1;
        this.dayCount = 1;

        this.showAxes = true;
        this.showAxisNames = false;
        this.showPoints = false;
        this.showLines = true;
        this.cubic = false;
        this.hasLabels = false;

    }
    /**
     * Runs on the main thread after each load (message 0). It builds filteredItems, fills
     * chartValues, creates the combo data and axes, then rebuilds the list adapter from listItems.
     */
    private void buildChart()
    {
        // Reallocates chartValues for the current dayCount, so it must come before the fill loop
        // below.
        this.resetFlags();

        this.filteredItems.clear();

        // For each key, takes the first listItems row with the same hyphen-free date, or a zero
        // entry if none matches; for example, seven keys with rows for only two of those days give
        // seven entries, five of them zero.
        for (String key : this.dateKeys)
        {
            String key_nohyphen = Utility.removeChars(key, "-");

            boolean found = false;

            for (GRAPHLISTINFO info : this.listItems) {
                if (key_nohyphen.equals(info.getStrDate()))
                {
                    this.filteredItems.add(info);
                    found = true;
                    break;
                }
            }

            if (found == false)
            {
                GRAPHLISTINFO info2 = new GRAPHLISTINFO();
                info2.setStrDate(key_nohyphen);
                info2.setLpay(0L);
                info2.setnCount(0);

                this.filteredItems.add(info2);
            }
        }

        // Row 0 = 1st line, values
        for (int i = 0; i < this.rowCount; ++i)
        {
            // Needs at least dayCount entries in filteredItems; buildDateKeys makes exactly
            // dayCount keys, and the loop above adds one entry per key.
            for (int j=0; j<dayCount; ++j)
            {
                // Line values are order counts, while createColumnData takes the column heights
                // from each entry's amount.
                this.chartValues[i][j] = this.filteredItems.get(j).getnCount();
            }
        }

        this.chartData = new ComboLineColumnChartData(this.createColumnData(), this.createLineData());

        // Axis
        if (this.showAxes)
        {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);

            ArrayList<AxisValue> axisvalues = new ArrayList<AxisValue>();
            for (int i=0; i<this.dateKeys.size(); ++i)
            {
                // The label is the part of the key that getCut takes between positions 5 and 10,
                // and setMaxLabelChars(5) reserves room for five characters.
                String axiskey = Utility.getCut(this.dateKeys.get(i),5,10);
                // Axis value i lines up with column i and with line point x = i, since all three
                // use the same day index.
                axisvalues.add(new AxisValue(i).setLabel(axiskey));
            }

            axisX.setTextColor(Color.BLACK);
            axisX.setMaxLabelChars(5);
            axisX.setValues(axisvalues);
            axisX.setHasLines(true);
            axisY.setInside(true);

            // resetFlags sets this flag to true, so the date and amount axis names are set on
            // every build.
            if (this.showAxisNames)
            {
                axisX.setName("일자");
                axisY.setName("금액");
            }

            this.chartData.setAxisXBottom(axisX);
            this.chartData.setAxisYLeft(axisY);
        }
        else
        {
            this.chartData.setAxisXBottom(null);
            this.chartData.setAxisYLeft(null);
        }

        chartView.setComboLineColumnChartData(this.chartData);

        // A new adapter on each build, so the list holds only the rows of the latest load.
        this.adapter = new GraphListAdapter(this.activity);

        // With no rows, one placeholder row saying there is no history is shown, and no tap
        // listener is attached, so the placeholder cannot open a detail.
        if (this.listItems.size() == 0) {
            GRAPHLISTINFO info = new GRAPHLISTINFO();
            info.setStrViewDate("");
            info.setStrViewPay("내역이 없습니다.");
            info.setStrViewCount("");

            adapter.addItem(info);
        } else {

            for (GRAPHLISTINFO info : this.listItems) {
                // Fills the display strings: a short date, the amount with comma grouping and the
                // won suffix, and the count with comma grouping and the count suffix.
                info.setStrViewDate(Utility.getDateFormat(info.getStrDate(), "yy-MM-dd"));
                info.setStrViewPay("금액 " + Utility.StrToComma(info.getLpay()) + "원");
                info.setStrViewCount(Utility.StrToComma(info.getnCount()) + "건");

                adapter.addItem(info);
            }

            // The detector is rebuilt on each build, and the touch listener forwards every list
            // touch to it; its return value tells the list whether the event was consumed.
            gestureDetector = new GestureDetector(this.activity, new GestureListener());
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                    return gestureDetector.onTouchEvent(paramAnonymousMotionEvent);
                }
            });

        }

        listView.setAdapter(adapter);
        
    }
    
    /**
     * Index 0 to 5 picks a period; this class calls only 2, 3 and 4 (from onStart and the
     * buttons), and those three also restyle the buttons so the chosen one is white on its
     * on-image. It sets StaticObj.sDtStart and sDtEnd, rebuilds the date keys, then posts message
     * 9 so the load runs after this call returns.
     */
    private void setPeriod(int idx)
    {
        // 2. 일주일
        // 3. 2주일
        // 4. 1개월

        dateKeys.clear();

        if (idx == 0)
        {
            dayCount = 1; // 하루 당일만 포함
            StaticObj.sDtStart = Utility.getDate(0);
            StaticObj.sDtEnd = Utility.getDate(0);
        }
        else if (idx == 1)
        {
            dayCount = 2; // 하루 전일 포함 2일
            StaticObj.sDtStart = Utility.getDate(-1);
            StaticObj.sDtEnd = Utility.getDate(0);
        }
        else if (idx == 2)
        {
            // Seven days ending yesterday: start is getDate(-7) and end is getDate(-1), the same
            // seven days buildDateKeys makes for dayCount 7.
            dayCount = 7; // 일주일
            StaticObj.sDtStart = Utility.getDate(-7);
            StaticObj.sDtEnd = Utility.getDate(-1);

            weekButton.setTextColor(Color.WHITE);
            twoWeekButton.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
            monthButton.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));

            weekButton.setBackgroundResource(R.mipmap.sub_menu_left_on);
            twoWeekButton.setBackgroundResource(R.mipmap.sub_menu_mid_off);
            monthButton.setBackgroundResource(R.mipmap.sub_menu_right_off);
        }
        else if (idx == 3)
        {
            dayCount = 14; // 2주일
            StaticObj.sDtStart = Utility.getDate(-14);
            StaticObj.sDtEnd = Utility.getDate(-1);

            weekButton.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
            twoWeekButton.setTextColor(Color.WHITE);
            monthButton.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));

            weekButton.setBackgroundResource(R.mipmap.sub_menu_left_off);
            twoWeekButton.setBackgroundResource(R.mipmap.sub_menu_mid_on);
            monthButton.setBackgroundResource(R.mipmap.sub_menu_right_off);
        }
        else if (idx == 4)
        {
            dayCount = 30;  // 1개월, 30일로 처리
            StaticObj.sDtStart = Utility.getMonth(-1);
            StaticObj.sDtEnd = Utility.getDate(-1);

            weekButton.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
            twoWeekButton.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
            monthButton.setTextColor(Color.WHITE);

            weekButton.setBackgroundResource(R.mipmap.sub_menu_left_off);
            twoWeekButton.setBackgroundResource(R.mipmap.sub_menu_mid_off);
            monthButton.setBackgroundResource(R.mipmap.sub_menu_right_on);
        }
        else if (idx == 5)
        {
            dayCount = 90;
            StaticObj.sDtStart = Utility.getMonth(-3); // 최근 3개월
            StaticObj.sDtEnd = Utility.getDate(0);
        }

        // The keys depend on the dayCount set above, so they are built after the branch; an idx
        // outside 0 to 5 keeps the old dayCount and range.
        this.buildDateKeys();
        this.parseDateRange(true);

        // Message 9 makes the handler call loadOrderSums on the main thread.
        handler.sendEmptyMessage(9);
    }

    /**
     * Splits sDtStart and sDtEnd on hyphens into year, zero-based month and day; a month part of
     * 03 becomes 2. An empty value, or one the try block fails on (for example, fewer than three
     * parts), falls back to today's date.
     */
    private void parseDateRange(boolean defaultToday)
    {
        // StaticObj.sDtStart, StaticObj.sDtEnd 는 yyyy-MM-dd 형식으로 들어와야 함

        if (TextUtils.isEmpty(StaticObj.sDtStart)) {
            Calendar toDay = Calendar.getInstance();
            startYear = toDay.get(Calendar.YEAR);
            startMonth = toDay.get(Calendar.MONTH);
            startDay = toDay.get(Calendar.DATE);
        } else {
            String[] temp = Utility.split(StaticObj.sDtStart, "-");
            try {
                startYear = Utility.StringToInt(temp[0]);
                startMonth = Utility.StringToInt(temp[1]) - 1;
                startDay = Utility.StringToInt(temp[2]);
            } catch (Exception e) {
                Calendar toDay = Calendar.getInstance();
                startYear = toDay.get(Calendar.YEAR);
                startMonth = toDay.get(Calendar.MONTH);
                startDay = toDay.get(Calendar.DATE);
            }
        }

        if (TextUtils.isEmpty(StaticObj.sDtEnd)) {
            Calendar toDay = Calendar.getInstance();
            endYear = toDay.get(Calendar.YEAR);
            endMonth = toDay.get(Calendar.MONTH);
            endDay = toDay.get(Calendar.DATE);
        } else {
            String[] temp = Utility.split(StaticObj.sDtEnd, "-");
            try {
                endYear = Utility.StringToInt(temp[0]);
                endMonth = Utility.StringToInt(temp[1]) - 1;
                endDay = Utility.StringToInt(temp[2]);
            } catch (Exception e) {
                Calendar toDay = Calendar.getInstance();
                endYear = toDay.get(Calendar.YEAR);
                endMonth = toDay.get(Calendar.MONTH);
                endDay = toDay.get(Calendar.DATE);
            }
        }
    }


    /**
     * Restores the default chart options and allocates a fresh zeroed chartValues for the current
     * rowCount and dayCount, so the array width matches the new period.
     */
    private void resetFlags()
    {
        this.lineCount = 1;
        this.showAxes = true;
        this.showAxisNames = true;
        this.showLines = true;
        this.showPoints = false;
        this.hasLabels = false;
        this.cubic = false;

        chartValues = new float[rowCount][dayCount];
    }
    /**
     * One column per day with a single subcolumn holding that day's amount; ChartUtils.nextColor
     * gives each column the next color of its palette.
     */
    private ColumnChartData createColumnData()
    {
        int numSubcolumns = 1;
        
        int numColumns = dayCount;

        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;

        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<SubcolumnValue>();

            for (int j = 0; j < numSubcolumns; ++j) {
                // Reads filteredItems by day index, so buildChart must have filled it before this
                // runs.
                values.add(new SubcolumnValue(this.filteredItems.get(i).getLpay(), ChartUtils.nextColor()));
            }

            columns.add(new Column(values));
        }

        return new ColumnChartData(columns);

    }

    /**
     * One line per row of chartValues up to lineCount, with each point's x equal to the day index
     * so the points sit over the matching columns.
     */
    private LineChartData createLineData()
    {
        List<Line> lines = new ArrayList<Line>();

        for (int i = 0; i < lineCount; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < dayCount; ++j) {
                // Counts are multiplied by 10000 so they plot on the same y axis as the amounts;
                // for example, 3 orders are drawn at 30000.
                values.add(new PointValue(j, chartValues[i][j] * 10000));
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLOR_RED);
            line.setCubic(cubic);
            line.setHasLabels(hasLabels);
            line.setHasLines(this.showLines);
            line.setHasPoints(this.showPoints);

            lines.add(line);
        }

        return new LineChartData(lines);
    }

    /**
     * Checks the range, then starts the query on a background thread; results go into a new
     * listItems, and message 0 triggers buildChart when the task finishes.
     */
    private void loadOrderSums()
    {
        if (StaticObj.searchDateTermChk() == false) {
            // When the range check fails, the notice that the search period cannot exceed one
            // month goes out as message 2 and nothing is loaded, so the chart keeps its previous
            // data.
            handler.sendMessage(Message.obtain(handler, 2, "검색 기간은 한달을 넘지 못합니다."));
        } else {

            // A new vector for the new task; a cancelled task still filling the old one never
            // reaches it.
            listItems = new Vector<GRAPHLISTINFO>();

            if (asyncTask != null) {
                // Once cancelled, the old task's onPostExecute does not run, so it neither clears
                // asyncTask nor posts a rebuild over the new load.
                asyncTask.cancel(true);
            }

            asyncTask = new AsyncTask<Void, Void, Void>() {
                // Captures the vector at creation, so this task's rows go only to the list it was
                // started with.
                final Vector<GRAPHLISTINFO> found = listItems;

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... paramAnonymousVarArgs) {

                    // The retry notice is prepared first and sent only when the query does not
                    // succeed; the success path returns before reaching it.
                    String wErrString = "다시 시도해 주세요.";

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = wErrString;


                    // If the connection fails, no rows are added, the retry notice is sent, and
                    // onPostExecute still builds a chart from the empty list.
                    JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context, false);
                    if (jniHelper.bConnect(1)) {
                        // The procedure gets five string inputs, added below in this order: a
                        // fixed "1", the start and end dates without hyphens, then two fields from
                        // the login info.
                        jniHelper.setCommandText("dbo.mbsp_s_cust_old_order_sum_01");

                        Vector<JNIPARAMETER> parameter = new Vector<JNIPARAMETER>();
                        parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                                StaticObj.enumDIR.typeInput.value(),
                                "1"));

                        parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                                StaticObj.enumDIR.typeInput.value(),
                                Utility.removeChars(StaticObj.sDtStart, "-")));

                        parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                                StaticObj.enumDIR.typeInput.value(),
                                Utility.removeChars(StaticObj.sDtEnd, "-")));

                        parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                                StaticObj.enumDIR.typeInput.value(),
                                StaticObj.loginInfo.getsJisaCD()));

                        parameter.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(),
                                StaticObj.enumDIR.typeInput.value(),
                                StaticObj.loginInfo.getsCustNo()));
                        jniHelper.setParameter(parameter);

                        try {
                            // When IsExcute returns true, the recordset is read until IsEOF; each
                            // row is copied into a new entry and the cursor moves on with
                            // IsRecordsetNext.
                            if (jniHelper.IsExcute(true)) {

                                while (jniHelper.IsEOF() == false) {

                                    GRAPHLISTINFO info = new GRAPHLISTINFO();

                                    // ORD_DAY is later compared with the hyphen-free date keys, so
                                    // it must be in that same form to fill a chart day.
                                    info.setStrDate(jniHelper.GetFieldString("ORD_DAY"));
                                    info.setLpay(jniHelper.GetFieldLong("TOTAL_ORD_PAY"));
                                    info.setnCount(jniHelper.GetFieldInt("TOTAL_ORD_CNT"));

                                    found.add(info);

                                    jniHelper.IsRecordsetNext();
                                }

                                // Returns without sending the notice; the finally block still
                                // closes the connection.
                                return null;
                            }

                        } catch (Exception e) {
                            // The rows read before the failure stay in listItems; the finally
                            // block still closes the connection, and the retry notice follows.
                        } finally {
                            jniHelper.ConnectClose();
                        }
                    }

                    // Sending from the worker thread queues the notice for the handler, which runs
                    // on the thread that created it in onCreate.
                    handler.sendMessage(msg);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // Runs on the main thread once doInBackground returns, whether or not the
                    // query succeeded.
                    StaticObj.showStop("getList");

                    // Cleared before the rebuild is posted, so the next load does not try to
                    // cancel a finished task.
                    asyncTask = null;
                    handler.sendEmptyMessage(0);
                }
            }.execute(null, null, null);
        }
    }
    
    /**
     * Adds getDate(-dayCount) through getDate(-1), oldest first; for example, dayCount 7 gives the
     * seven days before today, and today is never a key.
     */
    private void buildDateKeys()
    {

        dateKeys.clear();
        
        for (int i=this.dayCount; i>0; --i)
        {
             dateKeys.add(Utility.getDate(-i));
        }

    }
    
    /**
     * Opens the order list for the tapped day: it stores that day's date in StaticObj.sDtTemp,
     * marks the list as the current sub-fragment, switches the sub-title tabs and replaces
     * SubFragmentContainer.
     */
    private void openDetail()
    {
        GRAPHLISTINFO info = null;

        try {
            // The adapter's rows follow listItems order, so the index selects the same row; an
            // index out of range is caught and leaves info null, so nothing opens.
            info = listItems.get(StaticObj.nTouchIdx);
        } catch(Exception e) {}

        if (info != null) {

            StaticObj.sDtTemp = info.getStrDate();

            StaticObj.FRAGEMENT_SUB_CURRENT = StaticObj.FRAGEMENT__HIS_LIST;

            TextView SubTitle01 = (TextView) (this.activity.findViewById(R.id.TXT_SUB_TITLE_01));
            TextView SubTitle02 = (TextView) (this.activity.findViewById(R.id.TXT_SUB_TITLE_02));

            // The left tab is shown off and the right one on, to match the list fragment that
            // replaces this one.
            SubTitle01.setBackgroundResource(R.mipmap.sub_title_left_off);
            SubTitle02.setBackgroundResource(R.mipmap.sub_title_right_on);

            SubTitle01.setTextColor(this.getResources().getColor(R.color.s_font_frame_title_sel));
            SubTitle02.setTextColor(Color.WHITE);

            getFragmentManager().beginTransaction().replace(R.id.SubFragmentContainer,
                    OrdHisListFragment.newInstance()).commit();
        }

    }
    
    public static OrdHisGraphFragment newInstance()
    {
        OrdHisGraphFragment fr = new OrdHisGraphFragment();
        // Retained across configuration changes, so fields such as listItems survive while the
        // views are rebound in onCreateView.
        fr.setRetainInstance(true);
        return fr;
    }
    
    // Lifecycle Event Listeners
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept because the adapter, the gesture detector and openDetail need the host activity
        // outside the lifecycle callbacks.
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        // Maps the three period buttons to setPeriod indexes 2, 3 and 4; any other view is
        // ignored.
        if (v.getId() == R.id.BTN_OPT_WEEK)
        {
            setPeriod(2);
        }
        else if (v.getId() == R.id.BTN_OPT_WEEK_2)
        {
            setPeriod(3);
        }
        else if (v.getId() == R.id.BTN_OPT_MONTH)
        {
            setPeriod(4);
        }
    }
    
    @Override
    public void onCreate(Bundle paramBundle)
    {
    
        super.onCreate(paramBundle);

        // Created here so it exists before onStart calls setPeriod. Message 0 rebuilds the chart,
        // 1 and 2 go to StaticObj.alertNotice, 9 starts a load, and any other message is dropped.
        this.handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {

                if (msg.what == 0)
                {
                    buildChart();
                }
                else if (msg.what == 1 || msg.what == 2)
                {
                    StaticObj.alertNotice(msg);
                }
                else if(msg.what == 9)
                {
                    loadOrderSums();
                }
                
            }
        };

    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        // Binds the list, the three period buttons and the chart; they must exist before setPeriod
        // restyles the buttons or buildChart fills the chart and list.
        View rootView = paramLayoutInflater.inflate(R.layout.frame_ord_his_graph, paramViewGroup, false);

        listView = (ListView) rootView.findViewById(R.id.LIST_ORD_DAY);

        weekButton = (TextView) rootView.findViewById(R.id.BTN_OPT_WEEK);
        twoWeekButton = (TextView)rootView.findViewById(R.id.BTN_OPT_WEEK_2);
        monthButton = (TextView) rootView.findViewById(R.id.BTN_OPT_MONTH);

        chartView = (ComboLineColumnChartView)rootView.findViewById(R.id.chart);
        chartView.setOnValueTouchListener(new ChartValueListener());

        weekButton.setOnClickListener(this);
        twoWeekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Each start resets to the one-week period, reloads, and clears sDtTemp, which openDetail sets
     * to the tapped date.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Runs before setPeriod sets a new range, so this call parses the range left from the
        // previous period; setPeriod parses again after setting its own.
        this.parseDateRange(true);

        setPeriod(2); // 1주간

        StaticObj.sDtTemp = "";
    }
}
