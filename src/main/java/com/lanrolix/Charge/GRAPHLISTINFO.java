/*
 * Holds one graph row: a raw date, count and pay, plus three display strings that GraphListAdapter
 * puts into the row's text views. The display strings are set separately, so changing a raw value
 * never updates its string.
 */
package com.lanrolix.Charge;

public class GRAPHLISTINFO {

	String		strDate;

	int nCount;

	long lPay;

	String	strViewDate;
	String	strViewPay;
	String strViewCount;

	public GRAPHLISTINFO(){

	}

	public long getLpay() {
		return this.lPay;
	}
	public String getStrDate() {
		return this.strDate;
	}
	public String getStrViewCount() {
		return this.strViewCount;
	}
	public String getStrViewDate() {
		return this.strViewDate;
	}
	public String getStrViewPay() {
		return this.strViewPay;
	}
	public int getnCount() {
		return this.nCount;
	}

	public void setLpay(long lPay) {
		this.lPay = lPay;
	}
	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}
	public void setStrViewCount(String strViewCount) {
		this.strViewCount = strViewCount;
	}
	public void setStrViewDate(String strViewDate) {
		this.strViewDate = strViewDate;
	}
	public void setStrViewPay(String strViewPay) {
		this.strViewPay = strViewPay;
	}
	public void setnCount(int nCount) {
		this.nCount = nCount;
	}

}
