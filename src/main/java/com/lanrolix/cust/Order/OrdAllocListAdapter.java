/*
 * Binds a list of order records to the rows of an Android list view. Callers fill it with addItem,
 * and the list view reads rows back through getCount, getItem and getView. getView recycles row
 * views by keeping a holder in each view's tag, and maps each order's send-status code to a
 * background image and a status label.
 */
package com.lanrolix.cust.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.Order.ORDERINFO;

import java.util.ArrayList;
import java.util.List;

public class OrdAllocListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Backing store in insertion order; a row's position is its index here, so getItem and getView
	 * read the same entry.
	 */
	private List<ORDERINFO> orderList = new ArrayList<ORDERINFO>();
	
	public OrdAllocListAdapter(final Context context) 
	{
		this.context = context;
	}
	
	/**
	 * Only appends; the list view shows new rows after its next refresh, such as a
	 * notifyDataSetChanged call.
	 */
	public void addItem(final ORDERINFO mData)
	{
		orderList.add(mData);
	}
	
	@Override
	public int getCount() 
	{
		return orderList.size();
	}

	@Override
	public ORDERINFO getItem(int position) 
	{
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	/**
	 * One listener is shared by every row; returning false leaves the touch unconsumed, so the
	 * list view still handles scrolling and item clicks.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			OrdAllocListViewHolder holder = (OrdAllocListViewHolder) v.getTag();
			return false;
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ORDERINFO data = null;
		
		// An index outside the list makes get throw, and the row is then returned as null.
		try {
			data = orderList.get(position);
		} catch (Exception e) {
			return null;
		}
		
		if(data == null)
			return null;
		
		OrdAllocListViewHolder holder = null;
		
		// First use of a row view: inflate it, look up its child views once and keep them in the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.alloc_list_style, parent, false);

			holder = new OrdAllocListViewHolder();
			holder.position = position;
			holder.bgView		= convertView.findViewById(R.id.VIEW_VALUE_01);
			holder.statusText	= (TextView) convertView.findViewById(R.id.TXT_VALUE_01);
			holder.startText	= (TextView) convertView.findViewById(R.id.TXT_VALUE_02);
			holder.destText		= (TextView) convertView.findViewById(R.id.TXT_VALUE_03);
			holder.dateText		= (TextView) convertView.findViewById(R.id.TXT_VALUE_04);
			holder.payText		= (TextView) convertView.findViewById(R.id.TXT_VALUE_05);

			convertView.setTag(holder);
		}
		else
		{
			holder = (OrdAllocListViewHolder)convertView.getTag();
		}
		
		// Set on every bind because a recycled holder still carries the position of the row it
		// showed before.
		holder.position = position;

		// Codes 00 and 06 share one image and label; 01 and 02 each get their own.
		if(data.getStrSendSt().equals("00"))
		{
			holder.bgView.setBackgroundResource(R.mipmap.ord_type_1_on);
			holder.statusText.setText("접수대기");
		}
		else if(data.getStrSendSt().equals("01"))
		{
			holder.bgView.setBackgroundResource(R.mipmap.ord_type_2_on);
			holder.statusText.setText("배차중");
		}
		else if(data.getStrSendSt().equals("02"))
		{
			holder.bgView.setBackgroundResource(R.mipmap.ord_type_3_on);
			holder.statusText.setText("배차완료");
		}
		else if(data.getStrSendSt().equals("06"))
		{
			holder.bgView.setBackgroundResource(R.mipmap.ord_type_1_on);
			holder.statusText.setText("접수대기");
		}

		holder.startText.setText(data.getStrStart());
		holder.destText.setText(data.getStrDest());
		holder.dateText.setText(Utility.getDateFormat(data.getStrDate(), "yy-MM-dd HH:mm"));
		holder.payText.setText(Utility.StrToComma(data.getlPay()) + "원");

		convertView.setOnTouchListener(touchListener);

		return convertView;
	}
}
