/*
 * Shows a fixed three-slot route list held in StaticObj.mVecRoute and lets the user clear a slot
 * or send one to the map view. getRouteList first normalises the shared vector to exactly three
 * entries. It then calls updateListAdapter, which rebuilds a fresh RouteListAdapter into the
 * static routeListView that onCreateView sets; until that view exists, refreshes are skipped. All
 * state is held in static fields, so the static helpers can be called from other screens, but they
 * only ever act on the most recently created list view and dialog.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.CustomDialog;

public class RouteListFragment extends Fragment implements android.view.View.OnClickListener
{
	static RouteListAdapter routeListAdapter;
	static ListView routeListView;

  	Activity activity = null;
  	@Override  
  	public void onAttach(Activity activity) 
  	{  
  	    super.onAttach(activity);
        this.activity = activity;
     }
  	
  	@Override
	public void onCreate(Bundle savedInstanceState)
  	{
  	     super.onCreate(savedInstanceState);

  	     // Message codes: 1 and 2 are handed to the StaticObj exit and alert notices, 3 rebuilds
  	     // the list, and any other code is ignored. The handler is kept in the static
  	     // messageHandler field.
  	     messageHandler = new Handler()
  	     {
	  		 @Override
			 public void handleMessage ( Message msg )
	  		 {
	  			if(msg.what == 1)
	  			{
	  				StaticObj.exitNotice(msg);
	  			}
	  			else if(msg.what == 2)
	  			{
	  				StaticObj.alertNotice(msg);
	  			}
	  			else if(msg.what == 3) 
	  			{
	  				updateListAdapter();
	  			}
	     	}
		 };
  	}
  	
	@Override
	public void onStart()
	{
		super.onStart();
		// onCreateView has already run by onStart, so routeListView is set and this refresh shows
		// any change made to mVecRoute while the fragment was hidden.
		getRouteList();
	}

	static void resetRoutePoi(int nIndex)
	{
		// Replaces the slot with an empty entry instead of removing it, so the vector keeps its
		// three positions. An nIndex outside 0..size-1 throws IndexOutOfBoundsException.
		StaticObj.mVecRoute.set(nIndex, new MYPOIINFO(nIndex, null));
	}
	
	private static void updateListAdapter()
	{
		if(routeListView != null) 
		{
			// A new adapter is built on every refresh instead of updating the old one, so the rows
			// always follow the current vector order.
			routeListAdapter = new RouteListAdapter(StaticObj.g_Context);
			
			for(MYPOIINFO poi : StaticObj.mVecRoute)
			{
				routeListAdapter.addItem(poi);
			}
			
			routeListView.setAdapter(routeListAdapter);
		}
	}
	
	public static void getRouteList()
	{
		// Any size other than three, such as an empty vector or one with four entries, discards
		// every entry and refills slots 0, 1 and 2 with empty placeholders. A vector of exactly
		// three is kept as it is.
		if(StaticObj.mVecRoute.size() != 3)
		{
			StaticObj.mVecRoute.clear();
			StaticObj.mVecRoute.add(new MYPOIINFO(0,null));
			StaticObj.mVecRoute.add(new MYPOIINFO(1,null));
			StaticObj.mVecRoute.add(new MYPOIINFO(2,null));
		}
		
		updateListAdapter();
	}

	public static RouteListFragment newInstance()
	{
		RouteListFragment fragment = new RouteListFragment();
		// Retaining the instance keeps this fragment object across configuration changes.
		fragment.setRetainInstance(true);
	
		return fragment;
	}
	
	public static void sendMapArea( int nCurIndex )
	{
		// 목적지 주변보기 선택한 결과로 지도보기 보이기
		StaticObj.routePoi = StaticObj.mVecRoute.get(nCurIndex);
		// The chosen entry is published through StaticObj.routePoi before the hosting activity is
		// asked to switch to fragment 1.
		StaticObj.routeAct.fragmentReplace(1);

	}
	public static void setDestAreaDel(int nCurIndex)
	{
		// get throws for an index outside the vector, while a null entry simply returns without
		// showing a dialog.
		final MYPOIINFO poiInfo = StaticObj.mVecRoute.get(nCurIndex);

		if(poiInfo == null)
		{
			return;
		}
		
		
		// Closing any earlier dialog first keeps at most one confirmation open through the shared
		// static field.
		if(popupDialog != null)
		{
			popupDialog.dismiss();
			popupDialog = null;
		}
		
		// 확인/취소창 Cancel 
		LayoutInflater inflater = (LayoutInflater)StaticObj.g_Context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.alert_prog_exit, null);
		
		TextView msgView = (TextView)dialogView.findViewById(R.id.TXT_P_MESSAGE);
		msgView.setText("삭제 하시겠습니까?");
		
		Button BTN_POP_OK = (Button)dialogView.findViewById(R.id.BTN_POP_OK);
		BTN_POP_OK.setBackgroundResource(R.drawable.i_button_black);
		BTN_POP_OK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDialog.dismiss();
				
				// The entry's getnAreaType value is used as the slot index to clear, and
				// getRouteList then redraws the list.
				resetRoutePoi(poiInfo.getnAreaType());
		    	getRouteList();
			}
		});
		
		// NO
		Button BTN_POP_NO = (Button)dialogView.findViewById(R.id.BTN_POP_CANCEL);
		
		BTN_POP_NO.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				popupDialog.dismiss();
			}
		});
		
		
		CustomDialog.Builder builder = new CustomDialog.Builder(StaticObj.g_Context,R.layout.popup_design_content_view);
		builder.setContentView(dialogView);    
		popupDialog = builder.create();
		popupDialog.show();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View contentView;
		contentView = inflater.inflate(R.layout.act_route_list_cust, container, false);
		
		contentView.findViewById(R.id.BTN_ORD_ROUTE).setOnClickListener(this);
		
		routeListView = (ListView)contentView.findViewById(R.id.ROUTE_LIST);

		return contentView;
	}

	static Handler messageHandler;
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.BTN_ORD_ROUTE:
			// The route button closes the hosting route activity through StaticObj.routeAct.
			StaticObj.routeAct.actClose();
			break;
		}
	}
	
	static Dialog popupDialog;	
}
