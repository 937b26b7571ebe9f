/*
 * Turns a list of ORDERINFO into ListView rows, recycling row views through an OrdListViewHolder
 * stored as the view's tag. Each real order row gets a shared touch listener that records its
 * position in StaticObj.nTouchTmpIdx, and OrdListAct's gesture listener reads that index on a
 * single tap. A row whose send status is "-1" is treated as a placeholder: it shows only its
 * destination text and gets no touch listener.
 */
package com.lanrolix.store.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;
import java.util.List;

public class OrdListAdapter extends BaseAdapter {
    private Context context;
    private List<ORDERINFO> items = new ArrayList<ORDERINFO>();

    /**
     * Returns false so the touch is not consumed and still reaches the list's own touch handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            OrdListViewHolder holder = (OrdListViewHolder)view.getTag();
            if(holder != null) {
                StaticObj.nTouchTmpIdx = holder.position;
            }

            return false;
        }
    };

    public OrdListAdapter(Context c) {
        context = c;
    }

    public void addItem(ORDERINFO it) {
        items.add(it);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ORDERINFO getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0; selection is by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        OrdListViewHolder holder;
        ORDERINFO orderItem;

        try {
            orderItem = items.get(position);
        } catch (Exception e) {
            // A position outside items yields a null view rather than an exception.
            return null;
        }

        if(orderItem != null) {
            if(v == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.list_style, parent, false);

                holder = new OrdListViewHolder();
                holder.position = position;
                holder.valueView = (View) v.findViewById(R.id.VIEW_VALUE_01);
                holder.value1View = (TextView)v.findViewById(R.id.TXT_VALUE_01);
                holder.value2View = (TextView)v.findViewById(R.id.TXT_VALUE_02);
                holder.value3View = (TextView)v.findViewById(R.id.TXT_VALUE_03);

                v.setTag(holder);
            }
            else {
                holder = (OrdListViewHolder)v.getTag();
            }

            // Recycled views move between positions, so the position is refreshed on every bind,
            // not only when the holder is created.
            holder.position = position;

            // Each known status code picks its own background image; other codes, including the
            // placeholder's "-1", set no background here.
            if(orderItem.getStrSendSt().equals("00")) {
                holder.valueView.setBackgroundResource(R.mipmap.ord_sendst_00);
            }
            else if(orderItem.getStrSendSt().equals("01")) {
                holder.valueView.setBackgroundResource(R.mipmap.ord_sendst_01);
            }
            else if(orderItem.getStrSendSt().equals("02")) {
                holder.valueView.setBackgroundResource(R.mipmap.ord_sendst_02);
            }
            else if(orderItem.getStrSendSt().equals("04")) {
                holder.valueView.setBackgroundResource(R.mipmap.ord_sendst_04);
            }
            else if(orderItem.getStrSendSt().equals("05")) {
                holder.valueView.setBackgroundResource(R.mipmap.ord_sendst_05);
            }
            else if(orderItem.getStrSendSt().equals("06")) {
                holder.valueView.setBackgroundResource(R.mipmap.ord_sendst_06);
            }

            holder.value1View.setText(orderItem.getStrDest());

            if(orderItem.getStrSendSt().equals("-1")) {
                holder.value2View.setText("");
                holder.value3View.setText("");
            }
            else {
                // The date is formatted as yy-MM-dd HH:mm, and the pay gets comma grouping plus
                // the suffix 원.
                holder.value2View.setText(Utility.getDateFormat(orderItem.getStrDate(),"yy-MM-dd HH:mm"));
                holder.value3View.setText(Utility.StrToComma(orderItem.getlPay()) + "원");

                // Only real order rows report their position on touch.
                v.setOnTouchListener(touchListener);
            }
        }
        else {
            v = null;
        }

        return v;
    }

}
