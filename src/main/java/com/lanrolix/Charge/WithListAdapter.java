/*
 * Supplies ListView rows from a list of WITHINFO entries, inflating a row only when no recycled
 * one is given and finding a recycled row's views through the WithListViewHolder stored as its
 * tag. Each row's color bar and amount color follow the entry's nType. A touch on a row records
 * its position in StaticObj.nTouchTmpIdx for other code to read.
 */
package com.lanrolix.Charge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class WithListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Filled only through addItem, which appends without notifying observers.
     */
    private List<WITHINFO> items = new ArrayList();

    public WithListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(WITHINFO it) {
        items.add(it);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WITHINFO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _convertView = null;
        WITHINFO item = null;
        try {
            item = items.get(position);
        } catch (Exception ex) {
            return _convertView;
        }
        if (item == null) return _convertView;

        WithListViewHolder viewHolder;
        // First use of a row: inflate it and keep the bar's original background in the bar's own
        // tag. A type 2 row can then restore that background even after the recycled row was given
        // a mipmap image.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _convertView = inflater.inflate(R.layout.list_style_with, parent, false);

            viewHolder = new WithListViewHolder();
            viewHolder.position = position;
            viewHolder.colorBar = _convertView.findViewById(R.id.VIEW_VALUE_01);
            viewHolder.colorBar.setTag(viewHolder.colorBar.getBackground());
            viewHolder.bankText = (TextView) _convertView.findViewById(R.id.TXT_VALUE_01);
            viewHolder.dateText = (TextView) _convertView.findViewById(R.id.TXT_VALUE_02);
            viewHolder.amountText = (TextView) _convertView.findViewById(R.id.TXT_VALUE_03);
            viewHolder.actionButton = (Button) _convertView.findViewById(R.id.BTN_VALUE_01);

            _convertView.setTag(viewHolder);
        } else {
            _convertView = convertView;
            viewHolder = (WithListViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            // a recycled row must report the position it now shows
            viewHolder.position = position;
            // Type 2 shows the color bar background from the layout.
            if (item.getnType() == 2) {
                viewHolder.colorBar.setBackgroundDrawable((Drawable) viewHolder.colorBar.getTag());
                viewHolder.amountText.setTextColor(Color.BLACK);
                viewHolder.amountText.setText(item.getStrViewAmt());
            } else if (item.getnType() == 0) {
                viewHolder.colorBar.setBackgroundResource(R.mipmap.with_01);
                viewHolder.amountText.setTextColor(Color.BLUE);
            } else {
                viewHolder.colorBar.setBackgroundResource(R.mipmap.with_02);
                viewHolder.amountText.setTextColor(Color.RED);
            }
            viewHolder.bankText.setText(item.getStrBankNm());
            viewHolder.dateText.setText(item.getStrViewDate());
            viewHolder.amountText.setText(item.getStrViewAmt());
        }
        // Set on every call, recycled rows included.
        _convertView.setOnTouchListener(touchListener);
        return _convertView;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the touch still reaches the list's own handling; this only records
            // which position was touched.
            WithListViewHolder viewHolder = (WithListViewHolder) v.getTag();
            if (viewHolder != null)
                StaticObj.nTouchTmpIdx = viewHolder.position;
            return false;
        }
    };
}
