/*
 * Holds one row of recommendation cash history as strings: count, date, friend count, index and
 * total. RecommendCashListAdapter shows every field except the index, and formats the total with
 * commas.
 */
package com.lanrolix.Setting;

public class RECOMMENDINFO
{
	String strCnt;
	String strDate;
	String strFriendCnt;
	String strIdx;
	String strTotal;



	public String getStrCnt()
	{
		return strCnt;
	}

	public String getStrDate()
	{
		return strDate;
	}

	public String getStrFriendCnt()
	{
		return strFriendCnt;
	}

	public String getStrIdx()
	{
		return strIdx;
	}

	public String getStrTotal()
	{
		return strTotal;
	}

	public void setStrCnt(String strCnt)
	{
		this.strCnt = strCnt;
	}

	public void setStrDate(String strDate)
	{
		this.strDate = strDate;
	}

	public void setStrFriendCnt(String strFriendCnt)
	{
		this.strFriendCnt = strFriendCnt;
	}

	public void setStrIdx(String strIdx)
	{
		this.strIdx = strIdx;
	}

	public void setStrTotal(String strTotal)
	{
		this.strTotal = strTotal;
	}

}
