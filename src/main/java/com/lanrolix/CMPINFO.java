/*
 * Holds one company record as strings: name, sub name, phone, area code, route, company number and
 * branch code. Most fields start as empty strings, so their getters return "" rather than null
 * until set.
 */
package com.lanrolix;

public class CMPINFO
{
	String strName = "";
	String strNameSub = "";
	String strTel = "";
	/**
	 * These two fields have no initializer, so their getters return null until a setter is called.
	 */
	String strAreaCd;
	String strRoute;
	String strCmpNo = "";
	String strJisa_cd = "";

	public String getStrAreaCd()
	{
		return strAreaCd;
	}

	public String getStrCmpNo()
	{
		return strCmpNo;
	}

	public String getStrJisa_cd()
	{
		return strJisa_cd;
	}

	public String getStrName()
	{
		return strName;
	}

	public String getStrNameSub()
	{
		return strNameSub;
	}

	public String getStrRoute()
	{
		return strRoute;
	}

	public String getStrTel()
	{
		return strTel;
	}

	public void setStrAreaCd(String strAreaCd)
	{
		this.strAreaCd = strAreaCd;
	}

	public void setStrCmpNo(String strCmpNo)
	{
		this.strCmpNo = strCmpNo;
	}

	public void setStrJisa_cd(String strJisa_cd)
	{
		this.strJisa_cd = strJisa_cd;
	}

	public void setStrName(String strName)
	{
		this.strName = strName;
	}

	public void setStrNameSub(String strNameSub)
	{
		this.strNameSub = strNameSub;
	}

	public void setStrRoute(String strRoute)
	{
		this.strRoute = strRoute;
	}

	public void setStrTel(String strTel)
	{
		this.strTel = strTel;
	}
}
