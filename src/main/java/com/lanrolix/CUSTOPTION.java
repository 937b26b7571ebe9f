/*
 * Holds per-customer display options: a bottom title and tip message as text, and integer switches
 * for the recommendation, destination-map and mileage parts. A fresh instance starts with the
 * three visibility switches at 1, nRecommandShow at 0 and sCustTipShow as the string "0". clone
 * gives an independent copy that can be edited without changing the source.
 */
package com.lanrolix;

public class CUSTOPTION implements Cloneable
{
	String strBottomTitle = "";
	int nRecommandVisible = 1;
	int nDestMapVisibile = 1;
	String strTipMessage = "";
	int nMileageVisible = 1;
	int nRecommandShow = 0;
	/**
	 * This switch is a String, unlike the int switches above, so callers must compare it as text.
	 */
	String sCustTipShow = "0";

	/**
	 * Shallow copy through Object.clone; all fields are primitives or immutable strings. Any
	 * exception is caught and null is returned instead.
	 */
	@Override
	public Object clone() {

		Object o = null;

		try {
			o = super.clone();
		} catch (Exception e) {
			o = null;
		}

		return o;

	}

	public String getStrBottomTitle()
	{
		return strBottomTitle;
	}

	public String getStrTipMessage()
	{
		return strTipMessage;
	}

	public int getnDestMapVisibile()
	{
		return nDestMapVisibile;
	}

	public int getnMileageVisible()
	{
		return nMileageVisible;
	}

	public int getnRecommandShow()
	{
		return nRecommandShow;
	}

	public int getnRecommandVisible()
	{
		return nRecommandVisible;
	}

	public String getsCustTipShow()
	{
		return sCustTipShow;
	}

	public void setStrBottomTitle(String strBottomTitle)
	{
		this.strBottomTitle = strBottomTitle;
	}

	public void setStrTipMessage(String strTipMessage)
	{
		this.strTipMessage = strTipMessage;
	}

	public void setnDestMapVisibile(int nDestMapVisibile)
	{
		this.nDestMapVisibile = nDestMapVisibile;
	}

	public void setnMileageVisible(int nMileageVisible)
	{
		this.nMileageVisible = nMileageVisible;
	}

	public void setnRecommandShow(int nRecommandShow)
	{
		this.nRecommandShow = nRecommandShow;
	}

	public void setnRecommandVisible(int nRecommandVisible)
	{
		this.nRecommandVisible = nRecommandVisible;
	}

	public void setsCustTipShow(String sCustTipShow)
	{
		this.sCustTipShow = sCustTipShow;
	}

}
