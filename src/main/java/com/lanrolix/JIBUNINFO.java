/*
 * Holds one address record as plain strings: four region fields, two numeric-part fields, and
 * longitude and latitude. It has getters and setters with no checks.
 */
package com.lanrolix;

public class JIBUNINFO
{
String large;
String middle1;
String middle2;
String small;

String jibunM;
String jibunS;

/**
 * Coordinates are kept as text, so callers parse them; any field never set stays null.
 */
String lon;
String lat;

public String getsJibunS()
{
return jibunS;
}
/**
 * This getter and setsJinbunM read and write the field jibunM.
 */
public String getsJinbunM()
{
return jibunM;
}
public String getsLarge()
{
return large;
}
public String getsLat() {
	return lat;
}
public String getsLon() {
	return lon;
}
public String getsMiddle1()
{
return middle1;
}
public String getsMiddle2()
{
return middle2;
}
public String getsSmall()
{
return small;
}

public void setsJibunS(String jibunS)
{
this.jibunS = jibunS;
}
public void setsJinbunM(String jibunM)
{
this.jibunM = jibunM;
}
public void setsLarge(String large)
{
	this.large = large;
}
public void setsLat(String lat) {
	this.lat = lat;
}
public void setsLon(String lon) {
	this.lon = lon;
}
public void setsMiddle1(String middle1)
{
	this.middle1 =middle1;
}
public void setsMiddle2(String middle2)
{
	this.middle2 =middle2;
}
public void setsSmall(String small)
{
	this.small =small;
}
}
