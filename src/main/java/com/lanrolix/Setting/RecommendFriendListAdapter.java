/*
 * Reuses the cash list's items and getItem but builds its own rows: the first, second and fourth
 * columns show index, friend and total, and the third is hidden when the row is inflated. A
 * FriendViewHolder in the view's tag caches the three visible views.
 */
package com.lanrolix.Setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.Util.Utility;

/**
 * The friends the customer recommended (RecommendSubFriendFragment): number, friend (last digits
 * of the phone) and the mileage earned. The cash list's rows and items, with the third column hidden.
 */
public class RecommendFriendListAdapter extends RecommendCashListAdapter
{
	public RecommendFriendListAdapter(Context context)
	{
		super(context);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RECOMMENDINFO rowItem = getItem(position);
		FriendViewHolder holder;

		// A recycled view must come from this adapter, since its tag is cast to FriendViewHolder.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_recommend_cash, parent, false);
			holder = new FriendViewHolder();
			holder.idxView = (TextView)convertView.findViewById(R.id.TXT_VALUE_01);
			holder.friendView = (TextView)convertView.findViewById(R.id.TXT_VALUE_02);
			// Hidden once at inflation; binding never shows it again.
			convertView.findViewById(R.id.TXT_VALUE_03).setVisibility(View.GONE);
			holder.totalView = (TextView)convertView.findViewById(R.id.TXT_VALUE_04);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FriendViewHolder) convertView.getTag();
		}

		// Index and friend are shown as stored, with no formatting.
		holder.idxView.setText(rowItem.getStrIdx());
		holder.friendView.setText(rowItem.getStrFriendCnt());
		// The "no history" row has an empty total and shows none.
		holder.totalView.setText(TextUtils.isEmpty(rowItem.getStrTotal()) ? "" : Utility.StrToComma(rowItem.getStrTotal()));

		return convertView;
	}

	class FriendViewHolder
	{
		TextView idxView;
		TextView friendView;
		TextView totalView;
	}
}
