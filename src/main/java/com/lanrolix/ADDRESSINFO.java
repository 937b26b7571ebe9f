/*
 * Holds one address as plain strings: a top level, four sub levels, a locality, a premise, and
 * latitude and longitude kept as text, plus an add flag. Fields are package-private, so code in
 * this package can read or write them directly as well as through the accessors, and clone gives a
 * copy that can be changed without touching the original.
 */
package com.lanrolix;

public class ADDRESSINFO implements Cloneable
{
	String level_1;
	String sub_level_1;
	String sub_level_2;
	String sub_level_3;
	String sub_level_4;
	String locality;
	String premise;
	/**
	 * Coordinates are stored as strings and never parsed or range-checked here, so a setter
	 * accepts any text, including null.
	 */
	String lat;
	String lon;
	boolean add;

	/**
	 * Returns a shallow field-by-field copy from Object.clone; the String fields are immutable, so
	 * changing the copy through its setters leaves this instance alone. Any exception is swallowed
	 * and null is returned, so callers must check for null before casting.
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

	public String getLat()
	{
		return lat;
	}

	public String getLevel_1()
	{
		return level_1;
	}

	public String getLocality()
	{
		return locality;
	}

	public String getLon()
	{
		return lon;
	}

	public String getPremise()
	{
		return premise;
	}

	public String getSub_level_1()
	{
		return sub_level_1;
	}

	public String getSub_level_2()
	{
		return sub_level_2;
	}

	public String getSub_level_3()
	{
		return sub_level_3;
	}

	public String getSub_level_4()
	{
		return sub_level_4;
	}

	public boolean isAdd() {
		return add;
	}

	public void setIsAdd(boolean isAdd) {
		this.add = isAdd;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public void setLevel_1(String level_1)
	{
		this.level_1 = level_1;
	}

	public void setLocality(String locality)
	{
		this.locality = locality;
	}

	public void setLon(String lon)
	{
		this.lon = lon;
	}

	public void setPremise(String premise)
	{
		this.premise = premise;
	}

	public void setSub_level_1(String sub_level_1)
	{
		this.sub_level_1 = sub_level_1;
	}

	public void setSub_level_2(String sub_level_2)
	{
		this.sub_level_2 = sub_level_2;
	}

	public void setSub_level_3(String sub_level_3)
	{
		this.sub_level_3 = sub_level_3;
	}

	public void setSub_level_4(String sub_level_4)
	{
		this.sub_level_4 = sub_level_4;
	}

}
