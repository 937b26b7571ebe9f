/*
 * Holds the values for one list row: a type code, a fee and an amount as longs, a bank name, bank
 * account and account name, two date strings and a display amount, each with a getter and setter.
 */
package com.lanrolix.Charge;

public class WITHINFO implements Cloneable {
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (Exception e) {
        }

        return clone;
    }

    public String getStrAccDate() {
        return strAccDate;
    }

    public String getStrAccName() {
        return strAccName;
    }

    public String getStrBankAcc() {
        return strBankAcc;
    }

    public String getStrBankNm() {
        return strBankNm;
    }

    public String getStrViewAmt() {
        return strViewAmt;
    }

    public String getStrViewDate() {
        return strViewDate;
    }

    public long getlAmt() {
        return lAmt;
    }

    public long getlFee() {
        return lFee;
    }

    public int getnType() {
        return nType;
    }

    public void setStrAccDate(String strAccDate) {
        this.strAccDate = strAccDate;
    }

    public void setStrAccName(String strAccName) {
        this.strAccName = strAccName;
    }

    public void setStrBankAcc(String strBankAcc) {
        this.strBankAcc = strBankAcc;
    }

    public void setStrBankNm(String strBankNm) {
        this.strBankNm = strBankNm;
    }

    public void setStrViewAmt(String strViewAmt) {
        this.strViewAmt = strViewAmt;
    }

    public void setStrViewDate(String strViewDate) {
        this.strViewDate = strViewDate;
    }

    public void setlAmt(long lAmt) {
        this.lAmt = lAmt;
    }

    public void setlFee(long lFee) {
        this.lFee = lFee;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    /**
     * WithListAdapter styles rows by this value: 2 keeps the layout's bar, 0 gets the blue style,
     * and any other value gets the red one.
     */
    int nType;
    long lFee;
    long lAmt;
    String strBankNm;
    String strBankAcc;
    String strAccName;
    String strAccDate;
    String strViewDate;
    String strViewAmt;
}
