/*
 * Adapter for a list of POIDATA entries, filled through addItem, that renders each entry into a
 * row inflated from list_style_bank. getView builds the row text according to getnJibun: codes 0
 * and 5 join region parts with spaces, code 1 adds bunji numbers joined by a hyphen, and code 4
 * uses sAddress with sFname. Rows coded -1 show only the title line. Rows coded -2 show
 * StaticObj.strRelationWords with a touch listener that extracts the tapped word and hands it to
 * whichever StaticObj activity matches mapType. Text set through setStrSearch is bolded in the
 * shown strings by StaticObj.appendMatchBold.
 */
package com.lanrolix.store.Setting;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.POIDATA;
import com.lanrolix.R;
import com.lanrolix.StaticObj;
import com.lanrolix.Util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	
	/**
	 * Values for mapType. The touch listener uses them to pick the activity that receives a tapped
	 * word. Any value other than START_MAP, DEST_MAP or ROUTE_MAP falls through to mainMapAct.
	 */
	public final static int MAIN_MAP = 0;
	public final static int START_MAP = 1;
	public final static int DEST_MAP = 2;
	public final static int ROUTE_MAP = 3;
	
    private Context context;
    /**
     * Rows in insertion order; nothing in this class removes entries, and getCount and getItem
     * read this list directly.
     */
    private List<POIDATA> items = new ArrayList<POIDATA>();  
    
    /**
     * Passed to StaticObj.appendMatchBold for every displayed string; it is null until
     * setStrSearch is called.
     */
    private String strSearch;
    
    int mapType = MAIN_MAP;
	
    /**
     * Appends without any notification, so a bound ListView redraws only after the caller invokes
     * notifyDataSetChanged.
     */
    public void addItem(POIDATA it) {
		items.add(it);
	}
    
	public AddressListAdapter(Context context) {
        super();
        this.context = context;
        
        mapType = MAIN_MAP;
    }
	
	/**
	 * type is expected to be one of the four map constants above.
	 */
	public AddressListAdapter(Context context, int type) {
        super();
        this.context = context;
        
        mapType = type;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public POIDATA getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    public String getStrSearch() {
        return strSearch;
    }
    
    public void setStrSearch(String strSearch) {
        this.strSearch = strSearch;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final POIDATA address;
		try {
			
			// A position outside the list makes get throw, and the catch below turns that into a
			// null return, as does a null entry.
			address = items.get(position);
		      
		    if (address == null) {
		        return null;
		    }
			
		} catch (Exception e) {
			return null;
		}
			
		// A new row is inflated on every call instead of reusing convertView, so each visibility
		// and text change below starts from the layout defaults.
		convertView = (View)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_style_bank,parent,false);
		ItemViewHolder holder = new ItemViewHolder();
		
		holder.titleLine = (LinearLayout)convertView.findViewById(R.id.LINE_TITLE);
		holder.contentsLine = (LinearLayout)convertView.findViewById(R.id.LINE_CONTENTS);
		
		holder.value01Text = (TextView)convertView.findViewById(R.id.TXT_VALUE_01);
		holder.value02Text = (TextView)convertView.findViewById(R.id.TXT_VALUE_02);
		holder.value03Text = (TextView)convertView.findViewById(R.id.TXT_VALUE_03);
		holder.value04Text = (TextView)convertView.findViewById(R.id.TXT_VALUE_04);
		holder.value05Text = (TextView)convertView.findViewById(R.id.TXT_VALUE_05);
		
		convertView.setTag(holder);
		
		holder.position = position;
		
		if (holder != null) {
		    // sBuilderStation feeds the first line and sBuilderAddress the second; for codes other
		    // than 0, 1, 4 and 5 both stay empty.
		    StringBuilder sBuilderStation = new StringBuilder();
            StringBuilder sBuilderAddress = new StringBuilder();
            
            // For code 0, sSido is appended as is and each later part only when non-empty; with
            // sSido "A", sSiGunGu "B", an empty sGu and sDong "C" the address becomes "A B C".
            if (address.getnJibun() == 0) {
                
                if(!TextUtils.isEmpty(address.getsFname())){
                    
                    sBuilderStation.append(address.getsFname());
                }
                
                sBuilderAddress.append(address.getsSido());
                
                if(!TextUtils.isEmpty(address.getsSiGunGu())) {
                    sBuilderAddress.append(" ").append(address.getsSiGunGu());
                }
                
                if(!TextUtils.isEmpty(address.getsGu())) {
                    sBuilderAddress.append(" ").append(address.getsGu());
                }
                
                if(!TextUtils.isEmpty(address.getsDong())) {
                    sBuilderAddress.append(" ").append(address.getsDong());
                }
                
                if(!TextUtils.isEmpty(address.getsLi())) {
                    sBuilderAddress.append(" ").append(address.getsLi());
                }
                
            } else if (address.getnJibun() == 1) {
                
                sBuilderAddress.append(address.getsSido());
                
                if(!TextUtils.isEmpty(address.getsSiGunGu())) {
                    sBuilderAddress.append(" ").append(address.getsSiGunGu());
                }
                
                if(!TextUtils.isEmpty(address.getsGu())) {
                    sBuilderAddress.append(" ").append(address.getsGu());
                }
                
                if(!TextUtils.isEmpty(address.getsDong())) {
                    sBuilderAddress.append(" ").append(address.getsDong());
                }
                
                if(!TextUtils.isEmpty(address.getsBunjiM())) {
                    sBuilderAddress.append(" ").append(address.getsBunjiM());
                }
                
                // The sub-number is joined to the main number with a hyphen, so sBunjiM "12" and
                // sBunjiS "3" give "... 12-3".
                if(!TextUtils.isEmpty(address.getsBunjiS())) {
                    sBuilderAddress.append("-").append(address.getsBunjiS());
                }
                
            } else if (address.getnJibun() == 4) {
                
                // When isAddress is true the name goes onto the address line and the station stays
                // empty, which sends the row into the single-line branch below.
                if(address.isAddress()){
                    sBuilderAddress.append(address.getsAddress()).append(" ").append(address.getsFname());
                } else {
                    sBuilderStation.append(address.getsFname());
                    sBuilderAddress.append(address.getsAddress());
                }
                
            } else if (address.getnJibun() == 5) {
                
                sBuilderAddress.append(address.getsSido());
                
                if(!TextUtils.isEmpty(address.getsSiGunGu())) {
                    sBuilderAddress.append(" ").append(address.getsSiGunGu());
                }
                
                if(!TextUtils.isEmpty(address.getsGu())) {
                    sBuilderAddress.append(" ").append(address.getsGu());
                }
                
                if(!TextUtils.isEmpty(address.getsDong())) {
                    sBuilderAddress.append(" ").append(address.getsDong());
                }
                
                if(!TextUtils.isEmpty(address.getsLi())) {
                    sBuilderAddress.append(" ").append(address.getsLi());
                }
                
            }
            
            // The -1 and -2 codes build no text above and use their own layouts; every other code
            // goes through the station/address branch.
            if (address.getnJibun() == -1) {
                holder.titleLine.setVisibility(View.VISIBLE);
                holder.contentsLine.setVisibility(View.GONE);
                
                holder.value05Text.setText(address.getsAddress());
                
            } else if (address.getnJibun() == -2) {
	
                holder.titleLine.setVisibility(View.GONE);
                holder.contentsLine.setVisibility(View.VISIBLE);
                
                holder.value01Text.setVisibility(View.GONE);
                holder.value02Text.setVisibility(View.GONE);
                holder.value04Text.setVisibility(View.GONE);
                
                holder.value03Text.setVisibility(View.VISIBLE);
                holder.value03Text.setText(StaticObj.strRelationWords);
                // The same listener instance is attached to every -2 row, so its fields are shared
                // among them.
                holder.value03Text.setOnTouchListener(touchListener);
                
            } else {
                SpannableStringBuilder builder01 = new SpannableStringBuilder();
                SpannableStringBuilder builder02 = new SpannableStringBuilder();
                
                // Whether the trimmed station text is empty decides the layout: two lines plus
                // distance, or the address alone in value03Text.
                String sStaion = sBuilderStation.toString().trim();
                
                if (!TextUtils.isEmpty(sStaion)){
                    
                    holder.value01Text.setVisibility(View.VISIBLE);
                    holder.value02Text.setVisibility(View.VISIBLE);
                    holder.value04Text.setVisibility(View.VISIBLE);
                    
                    holder.value03Text.setVisibility(View.GONE);
                    
                    builder01.append(sStaion);
                    
                    StaticObj.appendMatchBold(builder01, getStrSearch());
                    
                    holder.value01Text.setText(builder01);
                    
                    /** Address */
                    
                    builder02.append(sBuilderAddress.toString().trim());
                    
                    StaticObj.appendMatchBold(builder02, getStrSearch());
                    
                    holder.value02Text.setText(builder02);
                    
                    /** Distance */
                    
                    if(!address.isAddress()){
                        
                        if(address.getdDistance() >= 1000.0d){
                            
                            String dMath = Utility.calcMath("ROUND", address.getdDistance()/1000.0d, 1);
                            
                            holder.value04Text.setText(dMath+"km");
                        } else if(address.getdDistance() > 0){
                            
                            int nDistance = (int) address.getdDistance();
                            
                            holder.value04Text.setText(nDistance+"m");
                        }
                        
                    }
                    
                } else {
                    
                    holder.value01Text.setVisibility(View.GONE);
                    holder.value02Text.setVisibility(View.GONE);
                    holder.value04Text.setVisibility(View.GONE);
                    
                    holder.value03Text.setVisibility(View.VISIBLE);
                    
                    /** Address */
                    
                    builder02.append(sBuilderAddress.toString().trim());
                    StaticObj.appendMatchBold(builder02, getStrSearch());
                    
                    holder.value03Text.setText(builder02);
                }
                
            }
            
		}
		
		return convertView;
	}
	
	/**
	 * ACTION_DOWN turns the touch point into a character offset, extracts the word around it and
	 * bolds it. ACTION_UP forwards that word. textView, selectedWord and selectedIndex carry state
	 * from the down event to the up event.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
	    
	    TextView textView;
	    String selectedWord;
	    int selectedIndex = 0;
        
	    /**
	     * selectedIndex에서 특정 단어 할당
	     * 
	     * @param selectedIndex 사용자가 선택한 단어의 위치
	     * @return 특정 단어
	     */
        public String chooseWord(int selectedIndex) {
            String res = "";
            
            // The text is trimmed before indexing, while the offset comes from the layout of the
            // untrimmed text, so leading whitespace would shift the match.
            String text = textView.getText().toString().trim();
            int start = selectedIndex;
            while (true) {
                if (start - 1 < 0) {
                    break;
                }

                String c = String.valueOf(text.charAt(start - 1));

                if (c.equals(",") || c.equals("[") || c.equals("(") || c.equals("`")
                        || c.equals("?") || c.equals(".") || c.equals("/") || c.equals(";") || c.equals(":")) {
                    break;
                }

                res = c + res;
                start--;
            }
            int end = selectedIndex;
            while (true) {
                if (end >= text.length()) {
                    break;
                }
                String c = String.valueOf(text.charAt(end));
                if (c.equals(",") || c.equals("]") || c.equals(")") || c.equals("`")
                        || c.equals("?") || c.equals(".") || c.equals("/") || c.equals(";") || c.equals(":")) {
                    break;
                }
                res = res + c;
                end++;
            }
            return res;
        }

        // Subtracts the total padding and adds the scroll offset so that x and y are in layout
        // coordinates, then finds the line and the character offset. It also stores textView for
        // chooseWord and onTouch, and returns -1 when v is not a TextView.
        public int getIndex(View v, MotionEvent event) {
            int off = -1;

            if (v instanceof TextView) {
                textView = (TextView) v;

                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                // getLayout is only available once the view has been laid out; a touch implies
                // that has happened.
                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                off = layout.getOffsetForHorizontal(line, x);
            }

            return off;
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            boolean touched = true;
            
            // Returning true for ACTION_DOWN makes Android deliver the rest of the gesture,
            // including ACTION_UP, to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                
                selectedIndex = getIndex(v, event);
                selectedWord = chooseWord(selectedIndex);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The builder is rebuilt from the plain string, so the bold from an earlier tap is
                // dropped before the new word is bolded.
                builder.append(textView.getText().toString());
                StaticObj.appendMatchBold(builder, selectedWord);

                textView.setText(builder);
                
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                
                // Only positive offsets dispatch a search. ACTION_UP then returns false, while
                // other actions such as moves return true.
                if (selectedIndex > 0) {
                    
                    if(mapType == START_MAP) {
                        StaticObj.startAct.RelationWordSearch(selectedWord);
                    } else if(mapType == DEST_MAP) {
                        StaticObj.destAct.RelationWordSearch(selectedWord);
                    } else if(mapType == ROUTE_MAP) {
                        StaticObj.routeAct.RelationWordSearch(selectedWord);
                    } else {
                        StaticObj.mainMapAct.RelationWordSearch(selectedWord);
                    }
                }
                
                touched = false;
            }
            return touched;
        }
    };
    
	/**
	 * Stored as the row's tag; position records which list entry the row was built for.
	 */
	class ItemViewHolder {
		int position;
		
		LinearLayout titleLine;
		LinearLayout contentsLine;
		
		TextView value01Text;
		TextView value02Text;
		TextView value03Text;
		TextView value04Text;
		TextView value05Text;
	}
}
