/*
 * Plain holder for one contact. The three-argument constructor sets the name, phone number and
 * contact ID, while the telephone text, colour and numeric ID stay null or 0 until their setters
 * are called.
 */
package com.lanrolix;

public class TELINFO{
	
	String contacdID;
	String sPhoneNum;
	String sName;
	String sTel;
	int nColor;
	int nID;
	
	
	public TELINFO()
	{				
		
	}
	
	public TELINFO(String sName, String sPhoneNum, String contactId){
		this.sPhoneNum = sPhoneNum;
		this.sName = sName;
		this.contacdID = contactId;
	}
	
	public String getContacdID() {
		return contacdID;
	}

	public int getnColor() {
		return nColor;
	}

	public int getnID() {
		return nID;
	}
	
	public String getsName() {
		return sName;
	}

	public String getsPhoneNum() {
		return sPhoneNum;
	}

	public String getsTel() {
		return sTel;
	}

	public void setContacdID(String contacdID) {
		this.contacdID = contacdID;
	}

	public void setnColor(int nColor) {
		this.nColor = nColor;
	}

	public void setnID(int nID) {
		this.nID = nID;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public void setsPhoneNum(String sPhoneNum) {
		this.sPhoneNum = sPhoneNum;
	}

	public void setsTel(String sTel) {
		this.sTel = sTel;
	}	
	
}
