/*
 * Chooses Utility.LLToTM or TMToLL from the source and destination codes and reorders the values
 * around the call. GeoTransPoint keeps x as longitude, while LLToTM takes latitude first and
 * TMToLL returns latitude first.
 */
package com.lanrolix.Util;

import com.lanrolix.StaticObj;

/**
 * Converts points between the systems of StaticObj.GeoSystem. The app works in geographic
 * degrees and the central TM zone, the system Utility.LLToTM/TMToLL compute.
 */
public class GeoTrans {

	/**
	 * Geographic (x longitude, y latitude, degrees) to TM mid (x easting, y northing, metres) and
	 * back. Any other pair of systems throws IllegalArgumentException.
	 */
	public static GeoTransPoint convert(int srcType, int dstType, GeoTransPoint in) {
		int geo = StaticObj.GeoSystem.kGeographic.value();
		int tmMid = StaticObj.GeoSystem.kTmMid.value();

		if (srcType == geo && dstType == tmMid) {
			double[] tm = Utility.LLToTM(in.getY(), in.getX());
			return new GeoTransPoint(tm[0], tm[1]);
		} else if (srcType == tmMid && dstType == geo) {
			double[] ll = Utility.TMToLL(in.getX(), in.getY());
			return new GeoTransPoint(ll[1], ll[0]);
		}
		// A pair of the same system throws as well; no point is ever returned unchanged.
		throw new IllegalArgumentException("GeoTrans: " + srcType + " -> " + dstType);
	}
}
