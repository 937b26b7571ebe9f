/*
 * Turns a list of orders into rows showing start and destination, and greys out the row whose
 * operating day and order number match StaticObj.ordAllocListAct.ordSelData. Items are appended
 * with addItem, so a row position is its insertion index.
 */
package com.lanrolix.cust.Order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.store.Order.ORDERINFO;

import java.util.ArrayList;
import java.util.List;

public class OrdAllocAdapter extends BaseAdapter   {

    /**
     * Filled only through addItem and never cleared, so each fresh list needs a new adapter.
     */
    private List<ORDERINFO> orderItems = new ArrayList<ORDERINFO>();

    private Context context;
    // 생성자
    public OrdAllocAdapter(Context _context) {
        super();
        context = _context;

    }


    // 외부에서 아이템 추가 요청 시 사용
    public void addItem(final ORDERINFO _msg) {
        orderItems.add(_msg);
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public ORDERINFO getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * It always returns false, so touches go on to the ListView's own item-click handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null)
                return false;

            return false;
        }
    };

    // 화면에 보여지는 View(아이템)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ORDERINFO ai = null;
        try {
            // A position outside the list gives a null view.
            ai = orderItems.get(position);
        } catch (Exception e) {
            return null;
        }
        if (ai == null)
            return null;

        ViewHolder holder = null;
        // Rows are inflated once and then recycled, with their views found through the ViewHolder
        // kept in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alloc_top_list_style, parent, false);

            holder = new ViewHolder();
            holder.position = position;

            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.LINE_ROW);
            holder.value1Text = (TextView) convertView.findViewById(R.id.TXT_VALUE_01);
            holder.value2Text = (TextView) convertView.findViewById(R.id.TXT_VALUE_02);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;



        // Rows are recycled, so every branch sets a background, and a reused grey row goes back to
        // white when it no longer matches.
        if(StaticObj.ordAllocListAct.ordSelData != null) {
            if ((StaticObj.ordAllocListAct.ordSelData.getStrOperDay().equals(ai.getStrOperDay())) && (StaticObj.ordAllocListAct.ordSelData.getStrOrdNo().equals(ai.getStrOrdNo()))) {
                holder.rowLayout.setBackgroundColor(Color.GRAY);
            } else {
                holder.rowLayout.setBackgroundColor(Color.WHITE);
            }
        }
        else
        {
            holder.rowLayout.setBackgroundColor(Color.WHITE);
        }

        holder.value1Text.setText(ai.getStrStart());
        holder.value2Text.setText(ai.getStrDest());
        convertView.setOnTouchListener(touchListener);

        return convertView;
    }

    private class ViewHolder {
        int position;
        LinearLayout rowLayout;
        TextView value1Text, value2Text;
    }
}
