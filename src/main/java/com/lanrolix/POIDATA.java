/*
 * Holds one place record with plain getters and setters, a constructor from a saved HISTORYAREA
 * and a shallow clone. Every field is a primitive or a String, so a clone shares no changeable
 * state with its source.
 */
package com.lanrolix;

import com.lanrolix.cust.HISTORYAREA;

/**
 * One searched place or address: an area code and its parts, TM coordinates, and for POIs
 * (nJibun 4) the latitude and longitude in degrees as text.
 */
public class POIDATA implements Cloneable
{
	long poiId;
	/**
	 * TM coordinates as whole numbers, unlike lon and lat below.
	 */
	long tmX;
	long tmY;
	int jibun;
	String areaCd;
	String sido;
	String siGunGu;
	String gu;
	String dong;
	String li;
	String fname;
	String sname;
	String telNo;
	String bunjiM;
	String bunjiS;
	String lon;
	String lat;
	String address;
	boolean isAddress;
	/**
	 * Stays 0 unless set; neither constructor fills it.
	 */
	double distance;

	/**
	 * Every field keeps its default: 0, false or null.
	 */
	public POIDATA()
	{
	}

	/** A saved history row back as a place: its selected position, parts and texts. */
	public POIDATA(HISTORYAREA h)
	{
		// Only the row's selected position, type, texts and address parts are copied; poiId, li,
		// sname, telNo, lon, lat and distance keep their defaults.
		jibun = h.getnJibunType();
		isAddress = h.isAddress();
		address = h.getsAddress();
		// The history's detail text becomes fname.
		fname = h.getsDetail();
		tmX = h.getSEL_TMX();
		tmY = h.getSEL_TMY();
		areaCd = h.getDONGCODE();
		sido = h.getSIDO();
		siGunGu = h.getSIGUNGU();
		gu = h.getGU();
		dong = h.getDONG();
		bunjiM = h.getBUNJIM();
		bunjiS = h.getBUNJIS();
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			// A shallow field-by-field copy; a failure gives null instead of an exception, so
			// callers must check the result.
			o = super.clone();
		} catch (Exception e) {
			o = null;
		}
		return o;
	}

	public long getlPoiId() {
		return poiId;
	}
	public void setlPoiId(long poiId) {
		this.poiId = poiId;
	}
	public long getlTmX() {
		return tmX;
	}
	public void setlTmX(long tmX) {
		this.tmX = tmX;
	}
	public long getlTmY() {
		return tmY;
	}
	public void setlTmY(long tmY) {
		this.tmY = tmY;
	}
	public int getnJibun() {
		return jibun;
	}
	public void setnJibun(int jibun) {
		this.jibun = jibun;
	}
	public String getsAreaCd() {
		return areaCd;
	}
	public void setsAreaCd(String areaCd) {
		this.areaCd = areaCd;
	}
	public String getsSido() {
		return sido;
	}
	public void setsSido(String sido) {
		this.sido = sido;
	}
	public String getsSiGunGu() {
		return siGunGu;
	}
	public void setsSiGunGu(String siGunGu) {
		this.siGunGu = siGunGu;
	}
	public String getsGu() {
		return gu;
	}
	public void setsGu(String gu) {
		this.gu = gu;
	}
	public String getsDong() {
		return dong;
	}
	public void setsDong(String dong) {
		this.dong = dong;
	}
	public String getsLi() {
		return li;
	}
	public void setsLi(String li) {
		this.li = li;
	}
	public String getsFname() {
		return fname;
	}
	public void setsFname(String fname) {
		this.fname = fname;
	}
	public String getsSname() {
		return sname;
	}
	public void setsSname(String sname) {
		this.sname = sname;
	}
	public String getsTelNo() {
		return telNo;
	}
	public void setsTelNo(String telNo) {
		this.telNo = telNo;
	}
	public String getsBunjiM() {
		return bunjiM;
	}
	public void setsBunjiM(String bunjiM) {
		this.bunjiM = bunjiM;
	}
	public String getsBunjiS() {
		return bunjiS;
	}
	public void setsBunjiS(String bunjiS) {
		this.bunjiS = bunjiS;
	}
	public String getsLon() {
		return lon;
	}
	public void setsLon(String lon) {
		this.lon = lon;
	}
	public String getsLat() {
		return lat;
	}
	public void setsLat(String lat) {
		this.lat = lat;
	}
	public String getsAddress() {
		return address;
	}
	public void setsAddress(String address) {
		this.address = address;
	}
	public boolean isAddress() {
		return isAddress;
	}
	public void setIsAddress(boolean isAddress) {
		this.isAddress = isAddress;
	}
	public double getdDistance() {
		return distance;
	}
	public void setdDistance(double distance) {
		this.distance = distance;
	}
}
