/*
 * Feeds a list view with MEMOINFO rows, each drawn in the list_style_bank layout with only the
 * third text view visible, showing the item's memo text. Items are appended with addItem and never
 * removed. Inflated rows are reused through a ViewHolder stored as the view's tag.
 */
package com.lanrolix.store.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.MEMOINFO;
import com.lanrolix.R;

import java.util.ArrayList;
import java.util.List;

public class MemoListAdapter extends BaseAdapter {
	private Context context = null;

	private List<MEMOINFO> items = new ArrayList<>();

	class ViewHolder {
		TextView txtValue01;
		TextView txtValue02;
		TextView txtValue03;
		int position;
	}

	public MemoListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * No notifyDataSetChanged is called here, so the caller has to call it after adding for an
	 * attached list to redraw.
	 */
	public void addItem(MEMOINFO item) {
		this.items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MEMOINFO getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MEMOINFO data = null;
		try{
			data = items.get(position);
		}catch(Exception ex){
			return null;
		}

		if(data==null) return null;

		View v = convertView;
		ViewHolder holder = null;

		// The layout is inflated and its text views looked up only when there is no recycled view;
		// a recycled view already carries its holder in the tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_style_bank, parent, false);

			holder = new ViewHolder();
			holder.txtValue01 = (TextView) v.findViewById(R.id.TXT_VALUE_01);
			holder.txtValue02 = (TextView) v.findViewById(R.id.TXT_VALUE_02);
			holder.txtValue03 = (TextView) v.findViewById(R.id.TXT_VALUE_03);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Visibility is set on every bind because a recycled row may come from any earlier
		// position.
		holder.txtValue01.setVisibility(View.GONE);
		holder.txtValue02.setVisibility(View.GONE);
		holder.txtValue03.setVisibility(View.VISIBLE);
		holder.position = position;

		if (holder != null) {
			holder.txtValue03.setText(data.getsMemo());
		}

		return v;
	}
}
