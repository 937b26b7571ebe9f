/*
 * No setters; only code in com.lanrolix.Util can change x and y directly.
 */
package com.lanrolix.Util;

/**
 * One point for GeoTrans: x is the longitude (or TM easting), y the latitude (or TM northing).
 */
public class GeoTransPoint {

	double x;
	double y;

	public GeoTransPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
