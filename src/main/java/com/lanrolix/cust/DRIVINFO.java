/*
 * Plain mutable holder for driver-related strings, two long values and an integer, with getter and
 * setter pairs whose names carry a type prefix (getlTmx, getnDrivSex) that the fields lack.
 */
package com.lanrolix.cust;

/**
 * Driver Information Class
 *
 */
public class DRIVINFO {
	/**
	 * Fields are package-private and start as null or zero until set.
	 */
	String drivSabun;
	String drivNm;
	String walkTime;
	long tmx;
	long tmy;
	int drivSex;
	
	public String getDrivNm() {
		return drivNm;
	}
	public String getDrivSabun() {
		return drivSabun;
	}
	public String getWalkTime() {
		return walkTime;
	}
	public long getlTmx() {
		return tmx;
	}
	public long getlTmy() {
		return tmy;
	}
	public int getnDrivSex() {
		return drivSex;
	}
	public void setDrivNm(String drivNm) {
		this.drivNm = drivNm;
	}
	public void setDrivSabun(String drivSabun) {
		this.drivSabun = drivSabun;
	}
	public void setWalkTime(String walkTime) {
		this.walkTime = walkTime;
	}
	public void setlTmx(long tmx) {
		this.tmx = tmx;
	}
	public void setlTmy(long tmy) {
		this.tmy = tmy;
	}
	public void setnDrivSex(int drivSex) {
		this.drivSex = drivSex;
	}
}
