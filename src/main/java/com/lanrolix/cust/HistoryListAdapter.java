/*
 * Adapts an in-memory list of HISTORYAREA entries to a list widget, inflating one
 * list_style_area_history row per position. Entries are appended with addItem and not removed
 * here. getView shows either a title line with the address (jibunType -1) or a contents line with
 * detail and address text plus a relative date label.
 */
package com.lanrolix.cust;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept in insertion order; getItem and getView index straight into it, so getItem throws for
     * an out-of-range position.
     */
    private List<HISTORYAREA> items = new ArrayList<HISTORYAREA>();

    private String strSearch;

    public HistoryListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(HISTORYAREA item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HISTORYAREA getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String getStrSearch() {
        return strSearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        HISTORYAREA data;

        // An out-of-range position or a null entry makes getView return null instead of a row.
        try {
            data = items.get(position);
            if (data == null)
                return null;
        } catch (Exception e) {
            return v;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and tags it with a fresh ViewHolder; convertView is not
        // reused.
        v = inflater.inflate(R.layout.list_style_area_history, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.lineTitle = (LinearLayout) v.findViewById(R.id.LINE_TITLE);
        viewHolder.lineContents = (LinearLayout) v.findViewById(R.id.LINE_CONTENTS);

        viewHolder.txtValue01 = (TextView) v.findViewById(R.id.TXT_VALUE_01);
        viewHolder.txtValue02 = (TextView) v.findViewById(R.id.TXT_VALUE_02);
        viewHolder.txtValue03 = (TextView) v.findViewById(R.id.TXT_VALUE_03);
        viewHolder.txtValue04 = (TextView) v.findViewById(R.id.TXT_VALUE_04);
        viewHolder.txtValue05 = (TextView) v.findViewById(R.id.TXT_VALUE_05);

        v.setTag(viewHolder);

        viewHolder.position = position;

        if (viewHolder != null) {
            // For jibunType 4 with isAddress true, address A and detail B become the single sb2
            // text "A B" and sb1 stays empty.
            StringBuilder sb1 = new StringBuilder(); // detail
            StringBuilder sb2 = new StringBuilder(); // address

            if (data.getnJibunType() == 1 ||
                    data.getnJibunType() == -1) {
                sb2.append(data.getsAddress());

            } else if (data.getnJibunType() == 4) {
                if (data.isAddress()) {
                    sb2.append(data.getsAddress() + " " + data.getsDetail());

                } else {
                    sb1.append(data.getsDetail());
                    sb2.append(data.getsAddress());
                }

            }

            // jibunType -1 hides the contents line and puts only the address in TXT_VALUE_05; no
            // date is set for it.
            if (data.getnJibunType() == -1) {
                viewHolder.lineContents.setVisibility(View.GONE);
                viewHolder.txtValue05.setText(sb2.toString());

            } else {
                viewHolder.lineTitle.setVisibility(View.GONE);

                SpannableStringBuilder span01 = new SpannableStringBuilder();
                SpannableStringBuilder span02 = new SpannableStringBuilder();

                // A non-blank detail shows detail over address in TXT_VALUE_01 and 02; otherwise
                // the address alone goes to TXT_VALUE_03, which is empty text for jibunType values
                // other than 1, -1 and 4.
                String detail = sb1.toString().trim();
                if (!TextUtils.isEmpty(detail)) {
                    viewHolder.txtValue01.setVisibility(View.VISIBLE);
                    viewHolder.txtValue02.setVisibility(View.VISIBLE);
                    viewHolder.txtValue03.setVisibility(View.GONE);

                    span01.append(detail);
                    viewHolder.txtValue01.setText(span01);

                    span02.append(sb2.toString().trim());
                    viewHolder.txtValue02.setText(span02);

                } else {
                    viewHolder.txtValue01.setVisibility(View.GONE);
                    viewHolder.txtValue02.setVisibility(View.GONE);
                    viewHolder.txtValue03.setVisibility(View.VISIBLE);

                    span02.append(sb2.toString().trim());
                    viewHolder.txtValue03.setText(span02);

                }

                long curTime = System.currentTimeMillis();
                long diffTime = curTime - data.getlDate();
                // Counts whole 24-hour periods of 86,400,000 ms, not calendar days: 30 hours ago
                // gives 108,000,000 / 86,400,000 = 1, while 23 hours ago gives 0 even if that was
                // the previous evening, and a date less than a day ahead also truncates to 0.
                int diffDays = (int) (diffTime / (24 * 60 * 60 * 1000));

                String date = "";
                //Date Format 적용
                if (diffDays == 0) {
                    // 0 gives the today label and 1 the yesterday label; any other count,
                    // including negative ones, goes to Utility.getDateFormat with pattern MM.dd.
                    date = "오늘";

                } else if (diffDays == 1) {
                    date = "어제";

                } else {
                    date = Utility.getDateFormat(data.getlDate(), "MM.dd");
                }
                viewHolder.txtValue04.setText(date);

            }


        }

        return v;
    }

    public void setStrSearch(String strSearch) {
        this.strSearch = strSearch;
    }

    /**
     * References to a row's views, looked up once per inflated row and stored as its tag.
     */
    class ViewHolder {
        LinearLayout lineTitle, lineContents;
        TextView txtValue01;
        TextView txtValue02;
        TextView txtValue03;
        TextView txtValue04;
        TextView txtValue05;
        int position;

    }
}
