/*
 * Carries one login's settings and customer details as mutable fields with getters and setters,
 * and no logic beyond storage. Any field the constructor does not touch keeps Java's default: null
 * for strings, 0 for numbers and false for booleans. Several accessor names differ from their
 * fields, so trace a value by its field rather than by its accessor name.
 */
package com.lanrolix;

/**
 * A plain holder of login values. Its fields are package-private, so classes in com.lanrolix can
 * set them without going through the setters.
 */
public class LOGININFO {

	String version;
	String versionPerm;
	String aresPosNm;

	String jisaCd;
	String jisaNm;
	
	String storeName;
	
	String jisaTel;

	String areaCod;
	String areaCodDetail;

	String custAreaNm;
	String custAreaDetailNm;
	
	String custLocation;
	String custHideTel;
	String strAreaSeq;
	
	/**
	 * The constructor sets these three to 0; they are read and written through getlPoiID, getlTmX
	 * and getlTmY and their setters.
	 */
	long poiId;
	long tmX;
	long tmY;
	
	boolean update;
	
    /**
     * The constructor zeroes only taksong and tipMax; push, becahPush and ordChangPush rely on the
     * int default of 0.
     */
    int taksong, tipMax, push, becahPush, ordChangPush;
    long ordPayMin, ordPayBasic;
    
    String custNm, bizCd, bizTeamCd, bizEmployeeCd, custNo, gearType;
    
    boolean custNew, cancel, recommendOpen;
    
    /**
     * Starts as an existing customer with no position, limits or pay amounts. update and cancel
     * stay false.
     */
    public LOGININFO(){
    	custNew = false;
    	// custNo starts as "", so getsCustNo returns null only after a caller sets null.
    	custNo = "";
    	poiId = 0;
    	tmX = tmY = 0;
    	taksong = tipMax = 0;
    	// gearType starts as the string "0", not null, so it has a value before any setter runs.
    	gearType = "0";
    	// recommendOpen is the only boolean that defaults to true.
    	recommendOpen = true;
    }
    
    /**
     * The getter and setter for ordPayBasic use the spelling LordPayBasic, e.g. setLordPayBasic
     * writes ordPayBasic.
     */
    public long getLordPayBasic() {
		return ordPayBasic;
	}

	public String getStrAreaSeq() {
		return strAreaSeq;
	}

	public long getlOrdPayMin() {
		return ordPayMin;
	}

	public long getlPoiID() {
		return poiId;
	}

	public long getlTmX() {
		return tmX;
	}

	public long getlTmY() {
		return tmY;
	}

	public int getnBecahPush() {
		return becahPush;
	}

	public int getnOrdChangPush() {
		return ordChangPush;
	}

	public int getnPush() {
		return push;
	}

	public int getnTaksong() {
		return taksong;
	}

	public int getnTipMax() {
		return tipMax;
	}

	public String getsAreaCod() {
		return areaCod;
	}

	public String getsAreaCodDetail() {
		return areaCodDetail;
	}
	
	/**
	 * aresPosNm is read and written as AresPosNM.
	 */
	public String getsAresPosNM() {
		return aresPosNm;
	}

	public String getsBizCD() {
		return bizCd;
	}

	public String getsBizEmployeeCD() {
		return bizEmployeeCd;
	}

	public String getsBizTeamCD() {
		return bizTeamCd;
	}
	public String getsCustAreaDetailNm() {
		return custAreaDetailNm;
	}
	public String getsCustAreaNm() {
		return custAreaNm;
	}
	public String getsCustHideTel() {
		return custHideTel;
	}
	
	/**
	 * Spelled Loaction in both this getter and its setter, but both use the custLocation field.
	 */
	public String getsCustLoaction() {
		return custLocation;
	}
	
	public String getsCustNm() {
		return custNm;
	}
	
	public String getsCustNo() {
		return custNo;
	}

	public String getsGearType() {
		return gearType;
	}

	public String getsJisaCD() {
		return jisaCd;
	}

	public String getsJisaNm() {
		return jisaNm;
	}

	public String getsJisaTel() {
		return jisaTel;
	}
	
	public String getsStoreName(){
		return storeName;
	}

	public String getsVersion() {
		return version;
	}
	
	public String getsVersionPerm() {
		return versionPerm;
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isCustNew() {
		return custNew;
	}

	public boolean isRecommendOpen() {
		return recommendOpen;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * setIsCustNew and setIsRecommendOpen pair with isCustNew and isRecommendOpen.
	 */
	public void setIsCustNew(boolean custNew) {
		this.custNew = custNew;
	}
	
	public void setIsRecommendOpen(boolean open) {
		this.recommendOpen = open;
	}

	public void setLordPayBasic(long lordPayBasic) {
		this.ordPayBasic = lordPayBasic;
	}

	public void setStrAreaSeq(String strAreaSeq) {
		this.strAreaSeq = strAreaSeq;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
	
	public void setlOrdPayMin(long ordPayMin) {
		this.ordPayMin = ordPayMin;
	}

	public void setlPoiID(long poiID) {
		this.poiId = poiID;
	}

	public void setlTmX(long tmX) {
		this.tmX = tmX;
	}

	public void setlTmY(long tmY) {
		this.tmY = tmY;
	}

	public void setnBecahPush(int becahPush) {
		this.becahPush = becahPush;
	}

	public void setnOrdChangPush(int ordChangPush) {
		this.ordChangPush = ordChangPush;
	}

	public void setnPush(int push) {
		this.push = push;
	}

	public void setnTaksong(int taksong) {
		this.taksong = taksong;
	}

	public void setnTipMax(int tipMax) {
		this.tipMax = tipMax;
	}

	public void setsAreaCod(String areaCod) {
		this.areaCod = areaCod;
	}

	public void setsAreaCodDetail(String areaCodDetail) {
		this.areaCodDetail = areaCodDetail;
	}
	
	public void setsAresPosNM(String apn){
		aresPosNm = apn;
	}

	public void setsBizCD(String bizCD) {
		this.bizCd = bizCD;
	}

	public void setsBizEmployeeCD(String bizEmployeeCD) {
		this.bizEmployeeCd = bizEmployeeCD;
	}

	public void setsBizTeamCD(String bizTeamCD) {
		this.bizTeamCd = bizTeamCD;
	}

	public void setsCustAreaDetailNm(String custAreaDetailNm) {
		this.custAreaDetailNm = custAreaDetailNm;
	}

	public void setsCustAreaNm(String custAreaNm) {
		this.custAreaNm = custAreaNm;
	}

	public void setsCustHideTel(String custHideTel) {
		this.custHideTel = custHideTel;
	}
	
	public void setsCustLoaction(String custLocation) {
		this.custLocation = custLocation;
	}

	public void setsCustNm(String custNm) {
		this.custNm = custNm;
	}

	public void setsCustNo(String custNo) {
		this.custNo = custNo;
	}

	public void setsGearType(String gearType) {
		this.gearType = gearType;
	}

	public void setsJisaCD(String jisaCD) {
		this.jisaCd = jisaCD;
	}

	public void setsJisaNm(String jisaNm) {
		this.jisaNm = jisaNm;
	}

	public void setsJisaTel(String jisaTel) {
		this.jisaTel = jisaTel;
	}
	
	public void setsStoreName(String storeName){
		this.storeName = storeName;
	}

	public void setsVersion(String version) {
		this.version = version;
	}
	
	public void setsVersionPerm(String versionPerm) {
		this.versionPerm = versionPerm;
	}
}
