/*
 * Holds one mileage entry: a raw date, lJanack and lPay, each paired with a display string, plus
 * content text and an integer type. There is no constructor or logic, so every field starts null
 * or 0 and each display string is set on its own. Changing lJanack or lPay never updates
 * strViewJanack or strViewPay.
 */
package com.lanrolix.Charge;

public class MILEAGEINFO {

	String		strDate;
	String		strViewDate;
	
	long lJanack;
	String strViewJanack;
	
	long lPay;
	String strViewPay;

	String strContent;
	
	int nType;

	public String getStrContent() {
		return this.strContent;
	}
	public String getStrDate() {
		return this.strDate;
	}
	public String getStrViewDate() {
		return this.strViewDate;
	}
	public String getStrViewJanack() {
		return this.strViewJanack;
	}
	public String getStrViewPay() {
		return this.strViewPay;
	}
	public long getlJanack() {
		return this.lJanack;
	}
	public long getlPay() {
		return this.lPay;
	}
	public int getnType() {
		return this.nType;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}
	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}
	public void setStrViewDate(String strViewDate) {
		this.strViewDate = strViewDate;
	}
	public void setStrViewJanack(String strViewJanack) {
		this.strViewJanack = strViewJanack;
	}
	public void setStrViewPay(String strViewPay) {
		this.strViewPay = strViewPay;
	}
	public void setlJanack(long lJanack) {
		this.lJanack = lJanack;
	}
	public void setlPay(long lPay) {
		this.lPay = lPay;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
}
