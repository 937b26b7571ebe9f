/*
 * Supplies the rows of the saved-destination list from MYPOIINFO entries appended through addItem.
 * getView builds a display name and an address line from the POIDATA fields, and the nJibun code
 * decides which fields go into each. It then sets the row background from the area type and wires
 * click listeners that pass the row position to DestListFragment's static handlers. Rows are never
 * removed here, because DestListFragment builds a fresh adapter on each refresh.
 */
package com.lanrolix.cust.Order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolix.POIDATA;
import com.lanrolix.R;

import java.util.ArrayList;
import java.util.List;

public class DestListAdapter extends BaseAdapter {
  private Context context;
  /**
   * Filled in the same order as DestListFragment.poiList, so a row position is also an index into
   * that list.
   */
  private List<MYPOIINFO> items = new ArrayList<MYPOIINFO>();
  
  public DestListAdapter(Context context) {
    this.context = context;
  }

  public void addItem(MYPOIINFO data) {
    items.add(data);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public MYPOIINFO getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }
  
  
  /**
   * Holds the position it was built with. It routes by view id: delete goes to setDestAreaDel, the
   * name or set text goes to onDestSelected, and the map text goes to sendMapArea.
   */
  private class AreaClickListener implements View.OnClickListener {
	int position = 0;
	AreaClickListener(int _position){
		position = _position;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.BTN_VALUE_01){
			DestListFragment.setDestAreaDel(position);
		}else if(v.getId() == R.id.TXT_DEST_SET){
			DestListFragment.onDestSelected(position);
		}else if(v.getId() == R.id.TXT_DEST_MAP){
			DestListFragment.sendMapArea(position);
		}else if(v.getId() == R.id.TXT_VALUE_01){
			DestListFragment.onDestSelected(position);
		}
	}
  };
  class ViewHolder {
    View areaView;
    ImageView iconView;
    TextView nameText;
    TextView addressText;
    Button deleteButton;
    TextView setText;
    TextView mapText;
    int position;
    
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    MYPOIINFO listViewItem = null;
    POIDATA poi = null;

    // An out-of-range position, or any exception from reading the item, makes the row view null.
    try {
    	listViewItem = items.get(position);
    	poi = listViewItem.getPoi();
    } catch (Exception e) {
    	return null;
    }
    if(listViewItem == null)
    	return null;
    ViewHolder holder = null;
    // ViewHolder pattern: the layout is inflated once per new view and its children are cached in
    // the tag, and recycled views reuse that holder.
    if (view == null) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.list_dest_cust, parent, false);

		holder = new ViewHolder();
		holder.areaView = (View) view.findViewById(R.id.VIEW_VALUE_01);
		holder.iconView = (ImageView) view.findViewById(R.id.IMG_DEST_ICON);
		holder.nameText = (TextView) view.findViewById(R.id.TXT_VALUE_01);
		holder.addressText = (TextView) view.findViewById(R.id.TXT_VALUE_02);
		holder.deleteButton = (Button) view.findViewById(R.id.BTN_VALUE_01);
		holder.setText = (TextView) view.findViewById(R.id.TXT_DEST_SET);
		holder.mapText = (TextView) view.findViewById(R.id.TXT_DEST_MAP);
		view.setTag(holder);
    } else {
    	holder = (ViewHolder) view.getTag();
    }
    holder.position = position;
    if(holder != null){
    	StringBuilder buffAddress = new StringBuilder();
    	StringBuilder buffName = new StringBuilder();
    	// Codes 0 and 2 share the region chain. Code 0 uses Fname as the name and prefixes the
    	// address with it in brackets plus two spaces; code 2 uses Dong as the name. For example,
    	// code 0 with Fname "A", Sido "S" and Dong "D" gives the name "A" and the address "[A]  S
    	// D".
    	if(poi.getnJibun() == 0 || poi.getnJibun() == 2){
    		if(poi.getnJibun() == 0){
    			if(!TextUtils.isEmpty(poi.getsFname())){
    				buffName.append(poi.getsFname());
    				buffAddress.append("[").append(poi.getsFname()).append("]");
    			}	    			
    			buffAddress.append("  ");	    			
    		}else if(!TextUtils.isEmpty(poi.getsDong()))
    			buffName.append(poi.getsDong());
    			    		
    		buffAddress.append(poi.getsSido());
    		if(!TextUtils.isEmpty(poi.getsSiGunGu()))
    			buffAddress.append(" ").append(poi.getsSiGunGu());
    		if(!TextUtils.isEmpty(poi.getsGu()))
    			buffAddress.append(" ").append(poi.getsGu());
    		if(!TextUtils.isEmpty(poi.getsDong()))
    			buffAddress.append(" ").append(poi.getsDong());
    		if(!TextUtils.isEmpty(poi.getsLi()))
    			buffAddress.append(" ").append(poi.getsLi());
    	}else if(poi.getnJibun() == 1){
    		buffAddress.append(poi.getsSido());
    		if(!TextUtils.isEmpty(poi.getsSiGunGu()))
    			buffAddress.append(" ").append(poi.getsSiGunGu());
    		if(!TextUtils.isEmpty(poi.getsGu()))
    			buffAddress.append(" ").append(poi.getsGu());
    		if(!TextUtils.isEmpty(poi.getsDong())){
    			buffName.append(poi.getsDong());
    			buffAddress.append(" ").append(poi.getsDong());
    		}
    		if(!TextUtils.isEmpty(poi.getsBunjiM())){
    			buffName.append(" ").append(poi.getsBunjiM());
    			buffAddress.append(" ").append(poi.getsBunjiM());
    		}
    		if(!TextUtils.isEmpty(poi.getsBunjiS())){
    			buffName.append("-").append(poi.getsBunjiS());
    			buffAddress.append("-").append(poi.getsBunjiS());	    			
    		}
    		
    	}else if(poi.getnJibun() == 4){
    		buffAddress.append(poi.getsSido());    		
    		if(!TextUtils.isEmpty(poi.getsSiGunGu()))
    			buffAddress.append(poi.getsSiGunGu());
    		if(!TextUtils.isEmpty(poi.getsGu()))
    			buffAddress.append(" ").append(poi.getsGu());
    		if(!TextUtils.isEmpty(poi.getsDong())){
    			buffAddress.append(" ").append(poi.getsDong());
    			buffName.append(poi.getsDong());
    		}
    		if(!TextUtils.isEmpty(poi.getsFname())){
    			buffAddress.append(" ").append(poi.getsFname());
    			buffName.append(" ").append(poi.getsFname());
    		}	    		
    	}else if(poi.getnJibun() == 5){
    		
    		buffAddress.append(poi.getsSido());
    		if(!TextUtils.isEmpty(poi.getsSiGunGu()))
    			buffAddress.append(poi.getsSiGunGu());
    		if(!TextUtils.isEmpty(poi.getsGu()))
    			buffAddress.append(" ").append(poi.getsGu());
    		if(!TextUtils.isEmpty(poi.getsDong())){
    			buffAddress.append(" ").append(poi.getsDong());
    			buffName.append(poi.getsDong());
    		}
    	}else if(poi.getnJibun() == 6){
    		buffAddress.append(poi.getsSido());
    		if(!TextUtils.isEmpty(poi.getsSiGunGu()))
    			buffAddress.append(poi.getsSiGunGu());
    		if(!TextUtils.isEmpty(poi.getsGu()))
    			buffAddress.append(" ").append(poi.getsGu());
    		if(!TextUtils.isEmpty(poi.getsDong()))
    			buffAddress.append(" ").append(poi.getsDong());
    		if(!TextUtils.isEmpty(poi.getsFname())){
    			buffAddress.append(" ").append(poi.getsFname());
    			buffName.append(poi.getsFname());
    		}
    	}else if(poi.getnJibun() == 7){
    		buffAddress.append(poi.getsSido());
    		if(!TextUtils.isEmpty(poi.getsSiGunGu()))
    			buffAddress.append(poi.getsSiGunGu());
    		if(!TextUtils.isEmpty(poi.getsGu()))
    			buffAddress.append(" ").append(poi.getsGu());
    		if(!TextUtils.isEmpty(poi.getsDong())){
    			buffAddress.append(" ").append(poi.getsDong());
    			buffName.append(poi.getsDong());
    		}
    		if(!TextUtils.isEmpty(poi.getsBunjiM())){
    			buffAddress.append(" ").append(poi.getsBunjiM());
    			buffName.append(" ").append(poi.getsBunjiM());
    		}
    	}
    	
    	// Area types 0 and 1 each have their own background, and every other value shares a third.
    	if(listViewItem.getnAreaType() == 0 )
    		holder.areaView.setBackgroundResource(R.mipmap.dest_home);	    	
    	else if(listViewItem.getnAreaType() == 1)
    		holder.areaView.setBackgroundResource(R.mipmap.dest_comp);
    	else
    		holder.areaView.setBackgroundResource(R.mipmap.dest_etc);
    	
    	// With an empty name the row shows placeholder text and drops its name click. The
    	// visibility calls in both branches are needed because a recycled view may arrive in the
    	// other state.
    	if(TextUtils.isEmpty(buffName.toString())){
    		holder.nameText.setText("등록된 도착지가 없음.");
    		holder.nameText.setOnClickListener(null);
    		holder.addressText.setText("");
    		holder.deleteButton.setVisibility(View.GONE);
    		holder.iconView.setVisibility(View.GONE);
    		holder.setText.setVisibility(View.GONE);
    	}else{
    		holder.deleteButton.setVisibility(View.VISIBLE);
    		holder.nameText.setText(buffName.toString());
    		holder.addressText.setText(buffAddress.toString());
    		
    		// A new listener is made on each bind, so a recycled view carries its current position
    		// rather than the old one.
    		holder.deleteButton.setOnClickListener(new AreaClickListener(holder.position));
    		holder.iconView.setVisibility(View.VISIBLE);
    		holder.setText.setVisibility(View.VISIBLE);
    		holder.nameText.setOnClickListener(new AreaClickListener(holder.position));
    		holder.setText.setOnClickListener(new AreaClickListener(holder.position));    
    	}
    	// Wired in both branches, so the map link works even on a placeholder row.
    	holder.mapText.setOnClickListener(new AreaClickListener(holder.position));
    }

    
    return view;
  }
}
