/*
 * Adapts a list of NoticeListData into an expandable list where each notice is one group row with
 * exactly one child row. Group rows show the title, the date formatted through
 * Utility.getDateFormat, and either a new-notice label or an arrow whose direction follows the
 * expansion state. The child row shows the notice detail. Both views fetch the notice by group
 * position from noticeList, which the three-argument constructor supplies and which otherwise
 * starts empty.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolix.R;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter{

	private Context context;
	/**
	 * Starts empty, so the one-argument constructor yields zero groups instead of a null list.
	 */
	private ArrayList<NoticeListData> noticeList = new ArrayList<NoticeListData>();
	private LayoutInflater inflater;
	
	public ExpandListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public ExpandListAdapter(Context context, ArrayList<NoticeListData> noticeList,
			ArrayList<Object> arrayList) {
		
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Keeps the caller's list reference, which every position lookup below reads.
		this.noticeList = noticeList;
	}
	

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole notice at the group position and ignores childPosition, since each
		// group has a single child.
		return noticeList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		NoticeListData noticeData = noticeList.get(groupPosition);
		
		// 1. Check If You Have Any Inflated Views Available in The Parameter List
		if(null == convertView){
			
			LayoutInflater inflaterRow = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflaterRow.inflate(R.layout.expand_child_row, parent, false);
		}
		
		TextView txt = (TextView) convertView.findViewById(R.id.notice_child_txt);
		txt.setText(noticeList.get(groupPosition).getNoticeDetail());

		return convertView;
	}

	@Override
	public int getChildrenCount(int arg0) {
		// Every notice group has exactly one child, the detail row.
		return 1;
	}

	@Override
	public Object getGroup(int arg0) {
		return 0;
	}

	@Override
	public int getGroupCount() {
		return noticeList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		NoticeListData noticeData =  noticeList.get(groupPosition);
		
		// Inflates a fresh row on every call instead of reusing convertView, so the visibility and
		// image settings below always start from the layout defaults.
		convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expand_row, parent, false);
		
		TextView txt1 = (TextView) convertView.findViewById(R.id.notice_row_txt_01);
		TextView txt2 = (TextView) convertView.findViewById(R.id.notice_row_txt_02);
		TextView newView = (TextView) convertView.findViewById(R.id.notice_row_new);
		ImageView iv = (ImageView) convertView.findViewById(R.id.notice_row_image);
		
		// A new notice shows the label in place of the arrow image, and an older notice shows the
		// arrow.
		if(noticeData.isNoticeNew() == true){
			iv.setVisibility(View.GONE);
			newView.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.VISIBLE);
			newView.setVisibility(View.GONE);
		}
		
		txt1.setText(noticeData.getNoticeTitle());
		txt2.setText(Utility.getDateFormat(noticeData.getNoticeDate(), "yyyy-MM-dd"));
		
		// The arrow image is set even when it is hidden, pointing up when the group is expanded
		// and down when it is collapsed.
		if(isExpanded == true){
			iv.setImageResource(R.mipmap.img_arrow_up);
		} else {
			iv.setImageResource(R.mipmap.img_arrow_down);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Detail rows report themselves as not selectable.
		return false;
	}

}
