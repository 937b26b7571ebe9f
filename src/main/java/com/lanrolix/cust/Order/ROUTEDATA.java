/*
 * Plain value object for one route point: map position, name, a second coordinate pair, distance
 * and time, with getters, setters and a copy through clone.
 */
package com.lanrolix.cust.Order;

import com.google.android.gms.maps.model.LatLng;

public class ROUTEDATA implements Cloneable
{
	LatLng latLng;
	String name;
	double tmxCoord;
	double tmyCoord;
	int distance;
	int time;
	
	@Override
	public Object clone()
	{
		Object obj = null;
		try 
		{
			obj = super.clone();
		} 
		catch (Exception e) 
		{
		}
		
		return obj;
	}

	public LatLng getLatLng()
	{
		return latLng;
	}

	public double getdTmx() {
		return tmxCoord;
	}

	public double getdTmy() {
		return tmyCoord;
	}

	public int getnDist() {
		return distance;
	}

	public int getnTime() {
		return time;
	}

	public String getsName() {
		return name;
	}

	public void setLatLng(LatLng latLng)
	{
		this.latLng = latLng;
	}


	public void setdTmx(double tmxCoord) {
		this.tmxCoord = tmxCoord;
	}


	public void setdTmy(double tmyCoord) {
		this.tmyCoord = tmyCoord;
	}


	public void setnDist(int distance) {
		this.distance = distance;
	}


	public void setnTime(int time) {
		this.time = time;
	}


	public void setsName(String name) {
		this.name = name;
	}
}
