/*
 * Mutable record of one history entry, read by HistoryListAdapter to build a list row: the adapter
 * picks the row layout from jibunType, joins address and detail according to isAddress, and turns
 * date into a relative day label. The other fields are only stored and returned, through getters
 * that mix type prefixes and upper-case names unlike the fields.
 */
package com.lanrolix.cust;

public class HISTORYAREA {
	int id;
	int type;
	int delete;
	String search;
	String address;
	String detail;
	String dongCode;
	long curTmx;
	long curTmy;
	/**
	 * HistoryListAdapter shows the address alone for 1 and -1, with -1 also switching to the title
	 * line, and address plus detail for 4; any other value leaves the row text empty.
	 */
	int jibunType;
	/**
	 * Subtracted from System.currentTimeMillis in HistoryListAdapter, so it is read there as epoch
	 * milliseconds.
	 */
	long date;
	
	long selTmx;
	long selTmy;
	
    String sido;
    String sigungu;
    String gu;
    String dong;
    String bunjim;
    String bunjis;
    
    /**
     * Consulted only when jibunType is 4: true shows address and detail as one line, false shows
     * detail above address. Its setter is named setIsAddress.
     */
    boolean isAddress;
	
	public String getBUNJIM() {
		return bunjim;
	}
	public String getBUNJIS() {
		return bunjis;
	}
	public long getCUR_TMX() {
		return curTmx;
	}
	public long getCUR_TMY() {
		return curTmy;
	}
	public String getDONG() {
		return dong;
	}
	public String getDONGCODE() {
		return dongCode;
	}
	public String getGU() {
		return gu;
	}
	public long getSEL_TMX() {
		return selTmx;
	}
	public long getSEL_TMY() {
		return selTmy;
	}
	public String getSIDO() {
		return sido;
	}
	public String getSIGUNGU() {
		return sigungu;
	}
	
	public long getlDate() {
		return date;
	}
	public int getnDelete() {
		return delete;
	}
	public int getnID() {
		return id;
	}
	public int getnJibunType() {
		return jibunType;
	}
	public int getnType() {
		return type;
	}
	public String getsAddress() {
		return address;
	}
	public String getsDetail() {
		return detail;
	}
	public String getsSearch() {
		return search;
	}
	public boolean isAddress() {
		return isAddress;
	}
	public void setBUNJIM(String bunjim) {
		this.bunjim = bunjim;
	}
	public void setBUNJIS(String bunjis) {
		this.bunjis = bunjis;
	}
	public void setCUR_TMX(long curTmx) {
		this.curTmx = curTmx;
	}
	public void setCUR_TMY(long curTmy) {
		this.curTmy = curTmy;
	}
	public void setDONG(String dong) {
		this.dong = dong;
	}
	public void setDONGCODE(String dongCode) {
		this.dongCode = dongCode;
	}
	public void setGU(String gu) {
		this.gu = gu;
	}
	public void setIsAddress(boolean isAddress) {
		this.isAddress = isAddress;
	}
	public void setSEL_TMX(long selTmx) {
		this.selTmx = selTmx;
	}
	public void setSEL_TMY(long selTmy) {
		this.selTmy = selTmy;
	}
	public void setSIDO(String sido) {
		this.sido = sido;
	}
	public void setSIGUNGU(String sigungu) {
		this.sigungu = sigungu;
	}
	public void setlDate(long date) {
		this.date = date;
	}
	public void setnDelete(int delete) {
		this.delete = delete;
	}
	public void setnID(int id) {
		this.id = id;
	}
	public void setnJibunType(int jibunType) {
		this.jibunType = jibunType;
	}
	public void setnType(int type) {
		this.type = type;
	}
	public void setsAddress(String address) {
		this.address = address;
	}
	public void setsDetail(String detail) {
		this.detail = detail;
	}
	public void setsSearch(String search) {
		this.search = search;
	}
}
