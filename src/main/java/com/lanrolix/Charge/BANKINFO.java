/*
 * Holds one bank account's details as plain fields with getters and setters, and can copy itself.
 * The getter and setter names carry prefixes (s, n, l) that the fields lack. Each pair still reads
 * and writes one field directly, with no checks or conversion.
 */
package com.lanrolix.Charge;

public class BANKINFO implements Cloneable{
	String code;
	String name;
	int type;
	String accountName;
	String accountNumber;
	String accCode;
	String authDate;
	String authTime;
	byte[] bankEnc;
	long withdrawalPay;

	public BANKINFO(){

	}

	/**
	 * Sets only name and type; every other field keeps its default of null or 0.
	 */
	public BANKINFO(String n, int t){
		name = n;
		type = t;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same bankEnc array and changing
	 * its bytes affects both objects. Returns null only if super.clone throws an Exception, which
	 * implementing Cloneable keeps it from doing for the not-cloneable case.
	 */
	public Object clone() {
		Object obj=null;
		try {
			obj = super.clone();
		} catch(Exception ignored) {
		}

		return obj;
	}

	public byte[] getBankEnc() {
		return this.bankEnc;
	}
	public long getlWithdrawalPay() {
		return this.withdrawalPay;
	}
	public int getnType() {
		return this.type;
	}
	public String getsAccCode() {
		return this.accCode;
	}
	public String getsAccountName() {
		return this.accountName;
	}
	public String getsAccountNumber() {
		return this.accountNumber;
	}
	public String getsAuthDate() {
		return this.authDate;
	}
	public String getsAuthTime() {
		return this.authTime;
	}
	public String getsCode() {
		return this.code;
	}
	public String getsName() {
		return this.name;
	}

	public void setBankEnc(byte[] bankEnc) {
		this.bankEnc = bankEnc;
	}
	public void setlWithdrawalPay(long lWithdrawalPay) {
		this.withdrawalPay = lWithdrawalPay;
	}
	public void setnType(int nType) {
		this.type = nType;
	}
	public void setsAccCode(String sAccCode) {
		this.accCode = sAccCode;
	}
	public void setsAccountName(String sAccountName) {
		this.accountName = sAccountName;
	}
	public void setsAccountNumber(String sAccountNumber) {
		this.accountNumber = sAccountNumber;
	}
	public void setsAuthDate(String sAuthDate) {
		this.authDate = sAuthDate;
	}
	public void setsAuthTime(String sAuthTime) {
		this.authTime = sAuthTime;
	}
	public void setsCode(String sCode) {
		this.code = sCode;
	}
	public void setsName(String sName) {
		this.name = sName;
	}
}
