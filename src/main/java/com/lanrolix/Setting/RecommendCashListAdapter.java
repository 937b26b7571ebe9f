/*
 * List adapter that shows RECOMMENDINFO rows in the list_style_recommend_cash layout. Rows are
 * appended through addItem into an internal list that getCount and getItem read. getView inflates
 * a row once, caches its four TextViews in a tag holder, and reuses that holder when a view is
 * recycled.
 */
package com.lanrolix.Setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecommendCashListAdapter extends BaseAdapter
{
	// Declare Variables
	private Context context;
	private List<RECOMMENDINFO> items = new ArrayList<RECOMMENDINFO>();


	public RecommendCashListAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Appends without notifying observers, so a visible list redraws only after
	 * notifyDataSetChanged.
	 */
	public void addItem(RECOMMENDINFO it) {
		items.add(it);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public RECOMMENDINFO getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RECOMMENDINFO rowItem = null;
		try
		{
			rowItem = getItem(position);
		}
		catch (Exception e1)
		{ }

		// An out-of-range position makes getItem throw. The exception is swallowed and the method
		// returns null.
		if( rowItem == null ){
			return null;
		}

		RecommendViewHolder holder;

		// Only a new row view is inflated and given a holder; recycled views keep the holder
		// already stored in their tag.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new RecommendViewHolder();

			convertView = inflater.inflate(R.layout.list_style_recommend_cash, parent, false);

			holder.dateView = (TextView)convertView.findViewById(R.id.TXT_VALUE_01);
			holder.friendCountView = (TextView)convertView.findViewById(R.id.TXT_VALUE_02);
			holder.countView = (TextView)convertView.findViewById(R.id.TXT_VALUE_03);
			holder.totalView = (TextView)convertView.findViewById(R.id.TXT_VALUE_04);

			convertView.setTag(holder);
		}
		else
		{
			holder = (RecommendViewHolder) convertView.getTag();
		}

		holder.position = position;

		if( holder != null ){

			holder.dateView.setText(rowItem.getStrDate());
			holder.friendCountView.setText(rowItem.getStrFriendCnt());
			holder.countView.setText(rowItem.getStrCnt());
			// Only the total passes through StrToComma; the other fields are shown as stored.
			holder.totalView.setText(Utility.StrToComma(rowItem.getStrTotal()));
		}

		return convertView;

	}

	class RecommendViewHolder
	{
		int position;
		TextView dateView;
		TextView friendCountView;
		TextView countView;
		TextView totalView;
	}
}
