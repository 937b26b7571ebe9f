/*
 * Supplies GRAPHLISTINFO rows to an Android list, each showing the item's display date, pay and
 * count strings. Every row view carries a GraphListViewHolder in its tag. The shared touchListener
 * reads that tag to store the touched row's position in StaticObj.nTouchTmpIdx, so other code can
 * learn which row was pressed. Items are added only by appending through addItem.
 */
package com.lanrolix.Charge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

import java.util.ArrayList;
import java.util.List;

public class GraphListAdapter extends BaseAdapter {
    private List<GRAPHLISTINFO> items = new ArrayList<GRAPHLISTINFO>();
    private Context context;

    public GraphListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(GRAPHLISTINFO it) {
        items.add(it);
    }

    public int getCount() {
        return items.size();
    }

    public GRAPHLISTINFO getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int position) {
        // Always 0, so row ids don't identify items.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = null;
        GraphListViewHolder holder;
        GRAPHLISTINFO tmpItem = null;
        // A bad position makes items.get throw, and the method then returns null.
        try {
            tmpItem = items.get(position);
        } catch (Exception e) {
            return returnView;
        }

        if (tmpItem == null) {
            returnView = null;
        } else {
            // Only freshly inflated rows get a new holder; recycled rows reuse the one stored in
            // their tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_style_graph, parent, false);
                returnView = convertView;

                holder = new GraphListViewHolder();
                holder.position = position;
                holder.date = (TextView) returnView.findViewById(R.id.TXT_VALUE_01);
                holder.pay = (TextView) returnView.findViewById(R.id.TXT_VALUE_02);
                holder.count = (TextView) returnView.findViewById(R.id.TXT_VALUE_03);
                holder.button1 = (Button) returnView.findViewById(R.id.BTN_VALUE_01);

                returnView.setTag(holder);
            } else {
                returnView = convertView;
                holder = (GraphListViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // a recycled row must report the position it now shows
                holder.position = position;
                holder.date.setText(tmpItem.getStrViewDate());
                holder.pay.setText(tmpItem.getStrViewPay());
                holder.count.setText(tmpItem.getStrViewCount());
            }

            // Set on every bind, for recycled rows too. touchListener is one shared instance,
            // created by its field initializer at construction, before any getView runs.
            returnView.setOnTouchListener(touchListener);
        }


        return returnView;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent ev) {
            GraphListViewHolder holder;
            holder = (GraphListViewHolder) v.getTag();

            if (holder != null) {
                StaticObj.nTouchTmpIdx = holder.position;
            }
            // Returning false leaves the touch unconsumed, so the row's normal press and click
            // handling still runs after the index is recorded.
            return false;

        }
    };

}
