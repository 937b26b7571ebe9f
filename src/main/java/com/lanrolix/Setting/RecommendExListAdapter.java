/*
 * Shows MYFRIEND items in a RecyclerView, one list_style_bank row each, with only the third text
 * view visible. The indent is computed at bind time from the friend's type. Items stay in the
 * order addItem receives them, with no sorting.
 */
package com.lanrolix.Setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation tree of RecommendExListFragment, already in display order: each friend's
 * text, indented by its level (MYFRIEND type 0 and 1 at the left, 2 and 3 one and two steps in).
 */
public class RecommendExListAdapter extends RecyclerView.Adapter<RecommendExListAdapter.FriendHolder> {

    private List<MYFRIEND> items = new ArrayList<>();

    static class FriendHolder extends RecyclerView.ViewHolder {
        TextView textView;

        FriendHolder(View itemView) {
            super(itemView);
            // Hiding the two unused views once at creation is enough, since binding never changes
            // their visibility.
            itemView.findViewById(R.id.TXT_VALUE_01).setVisibility(View.GONE);
            itemView.findViewById(R.id.TXT_VALUE_02).setVisibility(View.GONE);
            textView = (TextView) itemView.findViewById(R.id.TXT_VALUE_03);
        }
    }

    /**
     * No change is signalled here; the owner must notify the adapter itself.
     */
    public void addItem(MYFRIEND item) {
        items.add(item);
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_bank, parent, false);
        return new FriendHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        MYFRIEND friend = items.get(position);
        // Type minus one, floored at 0: types 0 and 1 give level 0, type 2 gives 1 and type 3
        // gives 2.
        int level = Math.max(0, friend.getType() - 1);
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        // 24 dp per level in pixels: level 2 at density 2.0 gives 96 px. Padding is set on every
        // bind, so a recycled row doesn't keep an old indent.
        holder.textView.setPadding((int) (level * 24 * density), 0, 0, 0);
        holder.textView.setText(level > 0 ? "└ " + friend.getText() : friend.getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
