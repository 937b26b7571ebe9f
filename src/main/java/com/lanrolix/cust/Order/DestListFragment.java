/*
 * Shows the saved destinations and handles selecting or deleting one. Its adapter, list view,
 * handler, list data and dialog are static, so adapter listeners and DestAct can call in without
 * an instance. onStart loads the places through StaticObj.getLocalList(1) and rebuilds the
 * adapter. Selecting a place passes it to whichever order screen is registered in StaticObj and
 * finishes DestAct. Deleting asks for confirmation, removes the row from myAreaTbl by nID, and
 * reloads.
 */
package com.lanrolix.cust.Order;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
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

import java.util.Vector;

public class DestListFragment extends  Fragment{
	static DestListAdapter adapter;
    static ListView destListView;
    static Handler messageHandler;
    static Vector<MYPOIINFO> poiList = new Vector<MYPOIINFO>();

    Activity activity = null;    
    static Dialog dialog = null;
    
    public static DestListFragment newInstance() {    	
    	DestListFragment dlf = new DestListFragment();
        // Retained across configuration changes, so onCreate and its handler setup run once per
        // instance.
        dlf.setRetainInstance(true);
    	return dlf;
    }
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Message what 1 shows an exit notice, 2 an alert, and 3 rebuilds the list; any other
        // value is ignored. Each new instance replaces the static handler.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if(msg.what == 1){
        			StaticObj.exitNotice(msg);
            	}else if (msg.what == 2) {
        			StaticObj.alertNotice(msg);
        		} else if (msg.what == 3) {
        			refreshList();
        		}
            	
            }
		};	
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

    	 View rootView = inflater.inflate(R.layout.act_dest_list_cust, container, false);
    	 // Stored statically so refreshList, which is static, can attach a new adapter.
    	 destListView = (ListView) rootView.findViewById(R.id.DEST_LIST);


        return rootView;
    }
    
	/**
	 * Uses the shared StaticObj.db. It deletes rows whose nID matches, prints any exception
	 * instead of throwing it, and always closes and clears the handle in finally.
	 */
	static void deleteAreaRecord(int nID){
		StaticObj.db = StaticObj.dbHelper.getWritableDatabase();
	    try {
	    	String deleteQuery = "nID = "+nID;
	        StaticObj.db.delete("myAreaTbl", deleteQuery, null);
	        
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	
	    } finally {
	    	if(StaticObj.db != null){
		    	StaticObj.db.close();
	    		StaticObj.db = null;
	    	}
	    }
	}
	/**
	 * Does nothing before the view exists. It copies poiList in order into a fresh adapter so row
	 * positions keep matching poiList indices.
	 */
	static private void refreshList(){

        if(destListView != null){

    	    adapter = new DestListAdapter(StaticObj.g_Context);
    	    for (MYPOIINFO data : poiList) {
    	      adapter.addItem(data);
    	    }
    	    destListView.setAdapter(adapter);
    	}
	}
    
    /**
     * ordCustAddAct takes precedence: myPoi is cleared and the poi and area type are handed over
     * directly. Otherwise mainMapAct receives the item through myPoi, set before finish and
     * sendOrdAdd. If neither is registered, nothing happens.
     */
    static void onDestSelected(int position){
    	MYPOIINFO info = poiList.get(position);
    	if(StaticObj.ordCustAddAct != null){
    		StaticObj.myPoi = null;
    		StaticObj.ordCustAddAct.destChange(info.getPoi(), info.getnAreaType());
    		StaticObj.destAct.finish();
    	}else if(StaticObj.mainMapAct != null){
    		StaticObj.myPoi = info;
    		StaticObj.destAct.finish();
    		StaticObj.mainMapAct.sendOrdAdd();        			
    	}   	
    }
    public static void getLocalList(){
    	poiList = StaticObj.getLocalList(1);
    	refreshList();
    }
    public static void sendMapArea(int position){
    	// Set before the switch, so the map fragment finds the chosen place when it attaches.
    	StaticObj.destPoi = poiList.get(position);
    	StaticObj.destAct.fragmentReplace(StaticObj.destAct.FRAGEMENT_DEST_MAP);
    }
    public static void setDestAreaDel(int position){
    	
    	
		final MYPOIINFO info = poiList.get(position);
		    	
    	if(info != null){
    		// Dismisses any open dialog first, so only one dialog is ever held in the static
    		// field.
    		if(dialog != null){
    			dialog.dismiss();
    			dialog = null;    				
    		}
    		LayoutInflater inflater = (LayoutInflater) StaticObj.g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.alert_prog_exit, null);
            
    		CustomDialog.Builder builder = new CustomDialog.Builder(StaticObj.g_Context,R.layout.popup_design_content_view);
            
            TextView text = (TextView)dialogView.findViewById(R.id.TXT_P_MESSAGE);
            text.setText("삭제 하시겠습니까?");
            Button ok = (Button)dialogView.findViewById(R.id.BTN_POP_OK);
            ok.setBackgroundResource(R.drawable.i_button_black);
            builder.setContentView(dialogView);            
            ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK dismisses, deletes the record, then reloads poiList and rebuilds the
					// adapter so positions stay aligned.
					dialog.dismiss();
					deleteAreaRecord(info.getnID());
					getLocalList();
				}
			});
            Button cancel = (Button)dialogView.findViewById(R.id.BTN_POP_CANCEL);
            cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
            dialog = builder.create();

            dialog.show();
    		
    	}    		
    }
    @Override
    public void onStart() {
    	super.onStart();
    	// Reloads from storage on every start, which picks up places changed elsewhere.
    	getLocalList();
	}
}
