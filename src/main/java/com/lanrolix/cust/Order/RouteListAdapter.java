/*
 * Shows the route's waypoints as list rows, each with a title, an address line and a delete
 * button. getView builds both texts from the entry's POI and uses the POI's jibun code to choose
 * which address parts go into the title. When no title results, the row becomes a prompt row
 * instead. Clicks go through static RouteListFragment calls with the row position: the button
 * deletes, and either text opens the map.
 */
package com.lanrolix.cust.Order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolix.POIDATA;
import com.lanrolix.R;

import java.util.ArrayList;
import java.util.List;

public class RouteListAdapter extends BaseAdapter
{	
	/**
	 * Filled by addItem in display order; a row's position is also the index passed to
	 * RouteListFragment on click.
	 */
	private List<MYPOIINFO> poiItems =  new ArrayList<MYPOIINFO>();
	private Context context;
	
	public RouteListAdapter(Context context)
	{
		this.context = context;
	}
	
	public void addItem(final MYPOIINFO poiInfo) 
	{
		this.poiItems.add(poiInfo);
	}
	
	@Override
	public int getCount() 
	{
		return poiItems.size();
	}

	@Override
	public MYPOIINFO getItem(int position) 
	{
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	/**
	 * AdapterView의 항목 뷰를 반환하는 함수
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MYPOIINFO mData = null;
		POIDATA poi		= null;
		
		// An out-of-range index makes get throw, and a null entry returns early too; in both cases
		// the row is null. A null POI still produces a prompt row.
		try 
		{
			mData = poiItems.get(position);
			poi = mData.getPoi();
		}
		catch (Exception e)
		{
			return null;
		}
		
		if(mData == null)
			return null;
		
		RouteListViewHolder holder = null;
		
		// First use of a row view: inflate it and keep its child views in the tag; recycled views
		// reuse them.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_route_cust, parent, false);
			
			holder = new RouteListViewHolder();
			holder.titleText 	= (TextView)convertView.findViewById(R.id.TXT_VALUE_01);
			holder.addrText	= (TextView)convertView.findViewById(R.id.TXT_VALUE_02);
			holder.deleteBtn 	= (Button)convertView.findViewById(R.id.BTN_VALUE_01);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (RouteListViewHolder)convertView.getTag();
		}
		
		holder.position = position;
		
		if(holder != null)
		{
			StringBuilder addressBuild = new StringBuilder();
			StringBuilder titleBuild = new StringBuilder();
			
			if(poi != null)
			{
				final int jibun = poi.getnJibun();
				
				// Codes 0 and 2 share the region parts. Code 0 uses the facility name as the title
				// and also shows it in brackets, followed by two spaces, before the region; code 2
				// uses the dong as the title.
				if(jibun == 0 || jibun == 2)
				{
					if(poi.getnJibun() == 0)
					{
						if(!TextUtils.isEmpty(poi.getsFname()))
						{
							titleBuild.append(poi.getsFname());
							addressBuild.append("[" + poi.getsFname() + "]");
						}
						
						addressBuild.append("  ");
					}
					else 
					{
						if(!TextUtils.isEmpty(poi.getsDong()))
						{
							titleBuild.append(poi.getsDong());
						}
					}
					
					addressBuild.append(poi.getsSido());
					
					if(!TextUtils.isEmpty(poi.getsSiGunGu()))
					{
						addressBuild.append(" " + poi.getsSiGunGu());
					}
					if(!TextUtils.isEmpty(poi.getsGu()))
					{
						addressBuild.append(" " + poi.getsGu());
					}
					if(!TextUtils.isEmpty(poi.getsDong()))
					{
						addressBuild.append(" " + poi.getsDong());
					}
					if(!TextUtils.isEmpty(poi.getsLi()))
					{
						addressBuild.append(" " + poi.getsLi());
					}
				}
				else if(jibun == 1)
				{
					// Code 1: the title is the dong plus BunjiM and BunjiS joined by a hyphen; for
					// example, dong B, BunjiM 12 and BunjiS 3 give the title "B 12-3" and an
					// address ending " B 12-3".
					addressBuild.append(poi.getsSido());
					
					if(!TextUtils.isEmpty(poi.getsSiGunGu()))
					{
						addressBuild.append(" " + poi.getsSiGunGu());
					}
					if(!TextUtils.isEmpty(poi.getsGu()))
					{
						addressBuild.append(" " + poi.getsGu());
					}
					if(!TextUtils.isEmpty(poi.getsDong()))
					{
						titleBuild.append(poi.getsDong());
						addressBuild.append(" " + poi.getsDong());
					}
					if(!TextUtils.isEmpty(poi.getsBunjiM()))
					{
						titleBuild.append(" " + poi.getsBunjiM());
						addressBuild.append(" " + poi.getsBunjiM());
					}
					if(!TextUtils.isEmpty(poi.getsBunjiS()))
					{
						titleBuild.append("-" + poi.getsBunjiS());
						addressBuild.append("-" + poi.getsBunjiS());
					}
				}
				else if(jibun == 4)
				{
					// Codes 4 to 7 differ mainly in the title: 4 uses dong and facility name, 5
					// the dong alone, 6 the facility name alone, and 7 the dong and BunjiM.
					addressBuild.append(poi.getsSido());
					
					if(!TextUtils.isEmpty(poi.getsSiGunGu()))
					{
						addressBuild.append(poi.getsSiGunGu());
					}
					if(!TextUtils.isEmpty(poi.getsGu()))
					{
						addressBuild.append(" " + poi.getsGu());
					}
					if(!TextUtils.isEmpty(poi.getsDong()))
					{
						addressBuild.append(" " + poi.getsDong());
						titleBuild.append(poi.getsDong());
					}
					if(!TextUtils.isEmpty(poi.getsFname()))
					{
						addressBuild.append(" " + poi.getsFname());
						titleBuild.append(" " + poi.getsFname());
					}
				}
				else if(jibun == 5) 
				{
					addressBuild.append(poi.getsSido());
					
					if(!TextUtils.isEmpty(poi.getsSiGunGu()))
					{
						addressBuild.append(poi.getsSiGunGu());
					}
					if(!TextUtils.isEmpty(poi.getsGu()))
					{
						addressBuild.append(" " + poi.getsGu());
					}
					if(!TextUtils.isEmpty(poi.getsDong()))
					{
						addressBuild.append(" " + poi.getsDong());
						titleBuild.append(poi.getsDong());
					}
				}
				else if(jibun == 6) 
				{
					addressBuild.append(poi.getsSido());
					
					if(!TextUtils.isEmpty(poi.getsSiGunGu()))
					{
						addressBuild.append(poi.getsSiGunGu());
					}
					if(!TextUtils.isEmpty(poi.getsGu()))
					{
						addressBuild.append(" " + poi.getsGu());
					}
					if(!TextUtils.isEmpty(poi.getsDong()))
					{
						addressBuild.append(" " + poi.getsDong());
					}
					if(!TextUtils.isEmpty(poi.getsFname()))
					{
						addressBuild.append(" " + poi.getsFname());
						titleBuild.append(poi.getsFname());
					}
				}
				else if(jibun == 7)
				{
					addressBuild.append(poi.getsSido());
					
					if(!TextUtils.isEmpty(poi.getsSiGunGu()))
					{
						addressBuild.append(poi.getsSiGunGu());
					}
					if(!TextUtils.isEmpty(poi.getsGu()))
					{
						addressBuild.append(" " + poi.getsGu());
					}
					if(!TextUtils.isEmpty(poi.getsDong()))
					{
						addressBuild.append(" " + poi.getsDong());
						titleBuild.append(poi.getsDong());
					}
					if(!TextUtils.isEmpty(poi.getsBunjiM()))
					{
						addressBuild.append(" " + poi.getsBunjiM());
						titleBuild.append(" " + poi.getsBunjiM());
					}
				}
			}
						
			// An empty title turns the row into a prompt and hides the delete button; this covers
			// a null POI and any code not handled above.
			if(TextUtils.isEmpty(titleBuild.toString()))
			{
				holder.titleText.setText("등록된 경유지가 없음.");
				holder.addrText.setText("여기를 눌러서 등록해 주세요.");
				holder.deleteBtn.setVisibility(View.GONE);
			}
			else
			{	
				holder.deleteBtn.setVisibility(View.VISIBLE);
				holder.titleText.setText(titleBuild.toString());
				holder.addrText.setText(addressBuild.toString());
				// A new listener is made on every bind with the current position, so a recycled
				// row does not click with its old index.
				holder.deleteBtn.setOnClickListener(new ItemClickListener(holder.position));
			}
			
			// Both texts are clickable on every row, including the prompt row, and open the map
			// for that position.
			holder.titleText.setOnClickListener(new ItemClickListener(holder.position));
			holder.addrText.setOnClickListener(new ItemClickListener(holder.position));
		}
		
		return convertView;
	}
	
	/**
	 * Captures the row position when bound and acts on the id of the clicked view.
	 */
	private class ItemClickListener implements View.OnClickListener
	{
		int areaIndex = 0;

		ItemClickListener(final int position)
		{
			areaIndex = position;
		}

		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.BTN_VALUE_01)
			{
				// Deletion is passed to RouteListFragment by position; this adapter's own list is
				// not changed here.
				RouteListFragment.setDestAreaDel(areaIndex);
			}
			else if(v.getId() == R.id.TXT_VALUE_01 || v.getId() == R.id.TXT_VALUE_02)
			{
				// 경유지 표시하는 지도 모드로 뷰를 전환 메시지 전송
				RouteListFragment.sendMapArea(areaIndex);
			}
		}
	}
	
	/**
	 * Per-row cache of child views, kept in the row view's tag.
	 */
	class RouteListViewHolder
	{
		int position;
		TextView titleText;
		TextView addrText;
		Button deleteBtn;
	}
}
