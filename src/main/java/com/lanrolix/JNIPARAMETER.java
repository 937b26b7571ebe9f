/*
 * Holds one command parameter for JNIHelper.setParameter: a data type code and a direction code,
 * compared against StaticObj.enumVT and enumDIR values, plus the value kept as text. The int and
 * long constructors store the number's decimal form, e.g. 42 becomes "42", which JNIHelper parses
 * back.
 */
package com.lanrolix;

public class JNIPARAMETER {
	private int nDataType;
	private int nInOutType;
	private String sData;

	public JNIPARAMETER(int nDataType, int nInOutType, String sData) {
		this.nDataType = nDataType;
		this.nInOutType = nInOutType;
		this.sData = sData;
	}

	public JNIPARAMETER(int nDataType, int nInOutType, int nData) {
		this.nDataType = nDataType;
		this.nInOutType = nInOutType;
		this.sData = nData + "";
	}
	
	public JNIPARAMETER(int nDataType, int nInOutType, long lData) {
		this.nDataType = nDataType;
		this.nInOutType = nInOutType;
		this.sData = lData + "";
	}

	public int getnDataType() {
		return nDataType;
	}

	public void setnDataType(int nDataType) {
		this.nDataType = nDataType;
	}

	public int getnInOutType() {
		return nInOutType;
	}

	public void setnInOutType(int nInOutType) {
		this.nInOutType = nInOutType;
	}

	public String getsData() {
		return sData;
	}

	public void setsData(String sData) {
		this.sData = sData;
	}

}
