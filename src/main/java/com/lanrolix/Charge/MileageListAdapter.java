/*
 * Supplies mileage rows to a ListView from a list filled through addItem, binding each
 * MILEAGEINFO's display strings into a recycled row and colouring the pay by its type. Every bound
 * row carries a touch listener that records its position in StaticObj.nTouchTmpIdx for the
 * fragment's tap handler to commit.
 */
package com.lanrolix.Charge;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

import java.util.ArrayList;
import java.util.List;

public class MileageListAdapter extends BaseAdapter {
    private List<MILEAGEINFO> items = new ArrayList<MILEAGEINFO>();
	private Context context;

    /**
     * Shared by all rows; it reads the holder's current index and returns false so the touch isn't
     * consumed and still reaches the list's own touch handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MileageListViewHolder holder = (MileageListViewHolder)v.getTag();
            
            if(holder != null) { 
                StaticObj.nTouchTmpIdx = holder.index;
            }
    
            return false;
        }
    };
    
    public MileageListAdapter(Context _context) {
    	context = _context;
    }

    public void addItem(MILEAGEINFO item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public MILEAGEINFO getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so ids can't tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	MILEAGEINFO entry = null;
    	
        // Out-of-range positions and null entries yield null instead of a view.
        try {
            entry = items.get(position);
        } catch (Exception e) {
            return null;
        }

        if(entry == null) {
            return null;
        }
        
        View view = null;
        MileageListViewHolder holder = null;
        
        // A new row inflates the layout and caches its four text views once; a recycled row reuses
        // the holder stored in its tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_style_mileage, parent, false);

            holder = new MileageListViewHolder();
            holder.index = position;
            holder.contentView = (TextView)view.findViewById(R.id.TXT_VALUE_01);
            holder.dateView = (TextView)view.findViewById(R.id.TXT_VALUE_02);
            holder.payView = (TextView)view.findViewById(R.id.TXT_VALUE_03);
            holder.janackView = (TextView)view.findViewById(R.id.TXT_VALUE_04);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MileageListViewHolder)view.getTag();
        }
        
        if(holder != null) {
        	// Type 2 is the placeholder row in black and 0 a positive amount in blue; any other
        	// type, including 1 for zero or negative amounts, is red.
        	if(entry.getnType() == 2) {
                holder.payView.setTextColor(Color.BLACK);
            } else if(entry.getnType() == 0) {
                holder.payView.setTextColor(Color.rgb(86, 134, 231));
            } else {
                holder.payView.setTextColor(Color.RED);
            }

            // Reset on every bind because a recycled row may now show a different position.
            holder.index = position;
            holder.contentView.setText(entry.getStrContent());
            holder.dateView.setText(entry.getStrViewDate());
            holder.payView.setText(entry.getStrViewPay());
            holder.janackView.setText(entry.getStrViewJanack());
        }
        
        view.setOnTouchListener(touchListener);

        return view;
    }
}
