/*
 * Backs a list view with POIDATA rows appended by addItem. It inflates list_style_bank only when
 * there is no recycled view and caches the three text views in a ViewHolder tag. Only the third
 * view is shown, holding the item's sSido. addItem doesn't notify the list, so items added after
 * it is shown need notifyDataSetChanged from the owner.
 */
package com.lanrolix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend areas of CmpChoiceAct's popup: one row per area, showing its name (sSido).
 */
public class RecommendListAdapter extends BaseAdapter {
    private List<POIDATA> items = new ArrayList<>();
    private Context context;

    class ViewHolder {
        TextView value1;
        TextView value2;
        TextView value3;
    }

    public RecommendListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(POIDATA item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public POIDATA getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        ViewHolder holder;

        // A row is inflated only without a recycled view; otherwise the holder in its tag is
        // reused, so every recycled row must come from this adapter.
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
        // Visibility is set on every bind, not only on inflation, so a recycled row never keeps an
        // earlier state.
        holder.value1.setVisibility(View.GONE);
        holder.value2.setVisibility(View.GONE);
        holder.value3.setVisibility(View.VISIBLE);
        holder.value3.setText(items.get(position).getsSido());

        return returnView;
    }
}
