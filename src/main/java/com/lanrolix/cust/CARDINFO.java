/*
 * Plain mutable holder for card-related strings, an email address, a byte array and an integer
 * lock type, with one getter and setter per field and no checks on any value.
 */
package com.lanrolix.cust;

/**
 * Card information class
 *
 */
public class CARDINFO {
    /**
     * The four string fields start as empty strings, while cardNoSvr and enc start as null, so a
     * read before any set gives different defaults.
     */
    String cardNo = "";
    String cardYear = "";
    String cardMonth = "";
    String email = "";
    byte[] enc;
    int lockType = 0;
    String cardNoSvr;

    public byte[] getEnc() {
        return enc;
    }

    public int getnLockType() {
        return lockType;
    }

    public String getsCardMonth() {
        return cardMonth;
    }

    public String getsCardNo() {
        return cardNo;
    }

    public String getsCardNoSvr() {
        return cardNoSvr;
    }

    public String getsCardYear() {
        return cardYear;
    }

    public String getsEmail() {
        return email;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes to that array show
     * through getEnc.
     */
    public void setEnc(byte[] enc) {
        this.enc = enc;
    }

    public void setnLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setsCardMonth(String cardMonth) {
        this.cardMonth = cardMonth;
    }

    public void setsCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setsCardNoSvr(String cardNoSvr) {
        this.cardNoSvr = cardNoSvr;
    }

    public void setsCardYear(String cardYear) {
        this.cardYear = cardYear;
    }

    public void setsEmail(String email) {
        this.email = email;
    }
}
