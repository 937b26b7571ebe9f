/*
 * A plain holder of referral codes, filled through its setters and read through its getters. The
 * empty-string defaults let a reader use a field that was never set without a null check. A setter
 * stores whatever it is given, null included. nAreaCD is 0 until it is set.
 */
package com.lanrolix;

/**
 * Where the install came from (branch, company, team, route, area, recommender and the ad links),
 * handed to StaticObj.setLogin. Every text starts empty, never null.
 */
public class REFERRINFO
{
	/**
	 * Package-private, so classes in com.lanrolix can read these fields directly as well as
	 * through the getters.
	 */
	String strJisaCD = "";
	String strJisaTel = "";
	String strBizCD = "";
	String strBizTeamCD = "";
	String strBizEmployeeCD = "";
	String strRouteCD = "";
	String strRecommendCode = "";
	/**
	 * Five fixed link slots rather than a list, each with its own getter and setter.
	 */
	String strAddLink1 = "";
	String strAddLink2 = "";
	String strAddLink3 = "";
	String strAddLink4 = "";
	String strAddLink5 = "";
	/**
	 * The only numeric field.
	 */
	int nAreaCD;

	public String getStrJisaCD() {
		return strJisaCD;
	}
	public void setStrJisaCD(String strJisaCD) {
		this.strJisaCD = strJisaCD;
	}
	public String getStrJisaTel() {
		return strJisaTel;
	}
	public void setStrJisaTel(String strJisaTel) {
		this.strJisaTel = strJisaTel;
	}
	public String getStrBizCD() {
		return strBizCD;
	}
	public void setStrBizCD(String strBizCD) {
		this.strBizCD = strBizCD;
	}
	public String getStrBizTeamCD() {
		return strBizTeamCD;
	}
	public void setStrBizTeamCD(String strBizTeamCD) {
		this.strBizTeamCD = strBizTeamCD;
	}
	public String getStrBizEmployeeCD() {
		return strBizEmployeeCD;
	}
	public void setStrBizEmployeeCD(String strBizEmployeeCD) {
		this.strBizEmployeeCD = strBizEmployeeCD;
	}
	public String getStrRouteCD() {
		return strRouteCD;
	}
	public void setStrRouteCD(String strRouteCD) {
		this.strRouteCD = strRouteCD;
	}
	public String getStrRecommendCode() {
		return strRecommendCode;
	}
	public void setStrRecommendCode(String strRecommendCode) {
		this.strRecommendCode = strRecommendCode;
	}
	public String getStrAddLink1() {
		return strAddLink1;
	}
	public void setStrAddLink1(String strAddLink1) {
		this.strAddLink1 = strAddLink1;
	}
	public String getStrAddLink2() {
		return strAddLink2;
	}
	public void setStrAddLink2(String strAddLink2) {
		this.strAddLink2 = strAddLink2;
	}
	public String getStrAddLink3() {
		return strAddLink3;
	}
	public void setStrAddLink3(String strAddLink3) {
		this.strAddLink3 = strAddLink3;
	}
	public String getStrAddLink4() {
		return strAddLink4;
	}
	public void setStrAddLink4(String strAddLink4) {
		this.strAddLink4 = strAddLink4;
	}
	public String getStrAddLink5() {
		return strAddLink5;
	}
	public void setStrAddLink5(String strAddLink5) {
		this.strAddLink5 = strAddLink5;
	}
	public int getnAreaCD() {
		return nAreaCD;
	}
	public void setnAreaCD(int nAreaCD) {
		this.nAreaCD = nAreaCD;
	}
}
