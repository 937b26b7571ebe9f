/*
 * Feeds a list of BANKINFO entries to an Android list widget, one row per entry in insertion
 * order, showing only each bank's name. addItem appends to the backing list. The widget learns of
 * new items only through the usual BaseAdapter refresh, since nothing here calls
 * notifyDataSetChanged.
 */
package com.lanrolix.Charge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.R;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {
    private List<BANKINFO> items = new ArrayList<>();
    private Context context;

    /**
     * Caches a row's three TextViews in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView value1;
        TextView value2;
        TextView value3;
        int position;
    }

    public BankListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(BANKINFO item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public BANKINFO getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0, so ids can't tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose tag already holds the ViewHolder set in
        // the inflate branch.
        View returnView = convertView;
        ViewHolder holder;

        BANKINFO tmpItem = null;
        // An out-of-range position makes items.get throw, and the adapter then returns null
        // instead of a row.
        try {
            tmpItem = items.get(position);
        } catch (Exception e) {
            return null;
        }

        if (tmpItem == null) {
            returnView = null;
        } else {
            if (returnView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                returnView = inflater.inflate(R.layout.list_style_bank, parent, false);
                holder = new ViewHolder();
                holder.value1 = (TextView) returnView.findViewById(R.id.TXT_VALUE_01);
                holder.value2 = (TextView) returnView.findViewById(R.id.TXT_VALUE_02);
                holder.value3 = (TextView) returnView.findViewById(R.id.TXT_VALUE_03);

                returnView.setTag(holder);
            } else {
                holder = (ViewHolder) returnView.getTag();
            }
            // Visibility is reset on every call, for recycled and new rows alike, so the row shows
            // only value3, which receives the bank name.
            holder.value1.setVisibility(View.GONE);
            holder.value2.setVisibility(View.GONE);
            holder.value3.setVisibility(View.VISIBLE);
            holder.position = position;

            if (holder != null) {
                holder.value3.setText(tmpItem.getsName());
            }
        }
        return returnView;
    }
}
