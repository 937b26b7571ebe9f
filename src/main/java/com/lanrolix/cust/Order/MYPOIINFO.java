/*
 * Holds one saved place: its row id (nID, used to delete it), its area type (which picks the list
 * row background), a type code, and the POIDATA place. The two-argument constructor leaves id and
 * type at 0.
 */
package com.lanrolix.cust.Order;

import com.lanrolix.POIDATA;

public class MYPOIINFO{
    int id;
    int areaType;
    int type;
    POIDATA poi;
    // Empty constructor
    public MYPOIINFO(){
    	 
    }
    // constructor
    public MYPOIINFO(int areaType, POIDATA poi){
        this.areaType = areaType;
		this.poi = poi;
    }
    public POIDATA getPoi() {
		return poi;
	}
	public int getnAreaType() {
		return areaType;
	}
	public int getnID() {
		return id;
	}
	
	public int getnType() {
		return type;
	}
	public void setPoi(POIDATA poi) {
		this.poi = poi;
	}
	
    public void setnAreaType(int areaType) {
		this.areaType = areaType;
	}
	public void setnID(int id) {
		this.id = id;
	}
	public void setnType(int type) {
		this.type = type;
	}    
}
