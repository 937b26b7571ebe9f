/*
 * Holds one order record in package-visible fields read and written through getters and setters
 * and copied with clone. The fields cover times, customer and driver contacts, start and
 * destination with codes, POI and X/Y values, fares, flags and the server reply. Each accessor's
 * prefix follows its type: Str for String, l for long and n for int, with getsGearType as the one
 * String accessor using s. Apart from clone there is no logic, so the initial values decide what a
 * caller reads before any setter runs.
 */
package com.lanrolix.store.Order;

public class ORDERINFO implements Cloneable {
	/**
	 * These fields start as null, so reading date, ordNo, the customer fields or the reply fields
	 * before a setter runs gives null rather than "".
	 */
	String 	date = null;		//예약시간
	String  ordNo = null;		//예약번호
	String  ordType = null;		//콜분류
	String	ordSalesCD = null;	//예약접수번호
	String 	custNm = null;		//고객명
	String	custHp = null;		//고객 핸드폰
	String 	custTel = null;		//고객 전화번호
	String	start = null;		//출발지명
	String 	startAreaCod = null;//출발지코드
	/**
	 * startAreaNm and startDetail, like dest and the destination names below, start as "", so
	 * reading them before a setter runs gives an empty string, unlike start and startAreaCod
	 * above.
	 */
	String	startAreaNm = "";	//출발지설명트
	String	startDetail = "";	//출발지 상세
	/**
	 * The numeric fields start at 0, so a 0 read from a POI, X/Y or amount field looks the same as
	 * a value that was never set.
	 */
	long	startPOI = 0;		//출발지 POI
	long	startTmX = 0;		//출발지 출발지 X
	long 	startTmY = 0;		//출발지 출발지 Y
	String	dest = "";			//목적지
	String	destAreaCod = "";	//목적지코드
	long	destPOI = 0;		//목적지 POI
	long 	destTmX = 0;		//목적지 X
	long 	destTmY = 0;		//목적지 Y
	String  rtnMsg = null;		//응답 메세지
	String	rtn = null;			//응답 메세지 코드
	String  ordPayGB = null;
	String	ordKmRange = "";	//예상대기 km
	String  cardInfo = null;	//카드번호Tr2결제정보
	String	drivNm = null;		//배차기사 이름
	String	drivHp = null;		//배차기사 핸드폰
	String  boName = null;		//보험이름
	String  boInsurance = null;	//보험여부
	String  endDate = null;		//종료시간
	String  sendSt = null;		//송신상태
	long	pay = 0;			//청구금액(기본요금)
	String	destDetail = "";	//목적지 상세
	String	destAreaNm = "";	//목적지명
	String	memo = "";			//요청사항
	String  operDay = null;		//운행일
	String	mapSposLnm = null;	//출발지 경도
	String  mapEposLnm = null;	//도착지 경도
	String	jisaTel = null;		//지사 번호
	/**
	 * cardYn, reviewYn and gearType are flags kept as strings with "0" as the default, so compare
	 * them with equals, for example "0".equals(cardYn), rather than ==.
	 */
	String  cardYn = "0";		//카드유무
	int		takSong = 0;		//예약콜
	long    payTip = 0;			//할증금액
	String  gearType = "0";		//수배차량 기어타입
	long	drivTMX = 0;		//배차기사 x
	long	drivTMY = 0;		//배차기사 y
	/**
	 * drivSex starts at 1, not 0, so a record that never received driver data still reports 1.
	 */
	int  	drivSex = 1;		//대리기사 성별
	String  reviewYn = "0";		//리뷰여부 1=>리뷰있음.
	long    mileage = 0;		//기사 누적 콜수
	String	ludLocation = "";	//랜드마크 좌표.
	String  ludAreaNm = "";		//랜드마크 좌표명.
	
	/**
	 * super.clone copies each field into a new object. Because every field is a String or a
	 * primitive, a setter on the copy leaves the original unchanged; for example,
	 * copy.setlPay(5000) does not alter the original's pay.
	 */
	@Override
	public Object clone(){
		Object obj = null;
		try{
			obj = super.clone();
		}catch(Exception ex){}
		return obj;
	}
	
	/**
	 * Each String getter returns the stored reference unchanged, with no default substituted, so a
	 * field that started as null comes back null until its setter runs.
	 */
	public String getStrBoInsurance() {
		return boInsurance;
	}
	public String getStrBoName() {
		return boName;
	}
	public String getStrCardInfo() {
		return cardInfo;
	}
	public String getStrCardYn() {
		return cardYn;
	}
	public String getStrCustHp() {
		return custHp;
	}
	public String getStrCustNm() {
		return custNm;
	}
	public String getStrCustTel() {
		return custTel;
	}
	public String getStrDate() {
		return date;
	}
	public String getStrDest() {
		return dest;
	}
	public String getStrDestAreaCod() {
		return destAreaCod;
	}
	public String getStrDestAreaNm() {
		return destAreaNm;
	}
	public String getStrDestDetail() {
		return destDetail;
	}
	public String getStrDrivHp() {
		return drivHp;
	}
	public String getStrDrivNm() {
		return drivNm;
	}
	public String getStrEndDate() {
		return endDate;
	}
	public String getStrJisaTel() {
		return jisaTel;
	}
	public String getStrLudAreaNm() {
		return ludAreaNm;
	}
	public String getStrLudLocation() {
		return ludLocation;
	}
	public String getStrMapEposLnm() {
		return mapEposLnm;
	}
	public String getStrMapSposLnm() {
		return mapSposLnm;
	}
	public String getStrMemo() {
		return memo;
	}
	public String getStrOperDay() {
		return operDay;
	}
	public String getStrOrdKmRange() {
		return ordKmRange;
	}
	public String getStrOrdNo() {
		return ordNo;
	}
	public String getStrOrdPayGB() {
		return ordPayGB;
	}
	public String getStrOrdSalesCD() {
		return ordSalesCD;
	}
	public String getStrOrdType() {
		return ordType;
	}
	public String getStrReviewYn() {
		return reviewYn;
	}
	public String getStrRtn() {
		return rtn;
	}
	public String getStrRtnMsg() {
		return rtnMsg;
	}
	public String getStrSendSt() {
		return sendSt;
	}
	public String getStrStart() {
		return start;
	}
	public String getStrStartAreaCod() {
		return startAreaCod;
	}
	public String getStrStartAreaNm() {
		return startAreaNm;
	}
	public String getStrStartDetail() {
		return startDetail;
	}
	/**
	 * The l-prefixed getters return the long fields as stored; coordinates, POI values, fares and
	 * mileage stay 0 until set.
	 */
	public long getlDestPOI() {
		return destPOI;
	}
	public long getlDestTmX() {
		return destTmX;
	}
	public long getlDestTmY() {
		return destTmY;
	}
	public long getlDrivTMX() {
		return drivTMX;
	}
	public long getlDrivTMY() {
		return drivTMY;
	}
	public long getlMileage() {
		return mileage;
	}
	public long getlPay() {
		return pay;
	}
	public long getlPayTip() {
		return payTip;
	}
	public long getlStartPOI() {
		return startPOI;
	}
	public long getlStartTmX() {
		return startTmX;
	}
	public long getlStartTmY() {
		return startTmY;
	}
	/**
	 * Returns 1 for a record whose driver sex was never set, following the field's initial value.
	 */
	public int getnDrivSex() {
		return drivSex;
	}
	/**
	 * Returns takSong as stored; it is 0 until setnTakSong runs.
	 */
	public int getnTakSong() {
		return takSong;
	}
	/**
	 * Returns gearType, which stays "0" unless setsGearType has replaced it.
	 */
	public String getsGearType() {
		return gearType;
	}
	/**
	 * The setters store the argument exactly as given, with no check; passing null to a field that
	 * started as "" makes its getter return null afterwards.
	 */
	public void setStrBoInsurance(String boInsurance) {
		this.boInsurance = boInsurance;
	}
	public void setStrBoName(String boName) {
		this.boName = boName;
	}
	public void setStrCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}
	public void setStrCardYn(String cardYn) {
		this.cardYn = cardYn;
	}
	public void setStrCustHp(String custHp) {
		this.custHp = custHp;
	}
	public void setStrCustNm(String custNm) {
		this.custNm = custNm;
	}
	public void setStrCustTel(String custTel) {
		this.custTel = custTel;
	}
	public void setStrDate(String date) {
		this.date = date;
	}
	public void setStrDest(String dest) {
		this.dest = dest;
	}
	public void setStrDestAreaCod(String destAreaCod) {
		this.destAreaCod = destAreaCod;
	}
	public void setStrDestAreaNm(String destAreaNm) {
		this.destAreaNm = destAreaNm;
	}
	public void setStrDestDetail(String destDetail) {
		this.destDetail = destDetail;
	}
	public void setStrDrivHp(String drivHp) {
		this.drivHp = drivHp;
	}
	public void setStrDrivNm(String drivNm) {
		this.drivNm = drivNm;
	}
	public void setStrEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setStrJisaTel(String jisaTel) {
		this.jisaTel = jisaTel;
	}
	public void setStrLudAreaNm(String ludAreaNm) {
		this.ludAreaNm = ludAreaNm;
	}
	public void setStrLudLocation(String ludLocation) {
		this.ludLocation = ludLocation;
	}
	public void setStrMapEposLnm(String mapEposLnm) {
		this.mapEposLnm = mapEposLnm;
	}
	public void setStrMapSposLnm(String mapSposLnm) {
		this.mapSposLnm = mapSposLnm;
	}
	public void setStrMemo(String memo) {
		this.memo = memo;
	}
	public void setStrOperDay(String operDay) {
		this.operDay = operDay;
	}
	public void setStrOrdKmRange(String ordKmRange) {
		this.ordKmRange = ordKmRange;
	}
	public void setStrOrdNo(String ordNo) {
		this.ordNo = ordNo;
	}
	public void setStrOrdPayGB(String ordPayGB) {
		this.ordPayGB = ordPayGB;
	}
	public void setStrOrdSalesCD(String ordSalesCD) {
		this.ordSalesCD = ordSalesCD;
	}
	public void setStrOrdType(String ordType) {
		this.ordType = ordType;
	}
	public void setStrReviewYn(String reviewYn) {
		this.reviewYn = reviewYn;
	}
	public void setStrRtn(String rtn) {
		this.rtn = rtn;
	}
	public void setStrRtnMsg(String rtnMsg) {
		this.rtnMsg = rtnMsg;
	}
	public void setStrSendSt(String sendSt) {
		this.sendSt = sendSt;
	}
	public void setStrStart(String start) {
		this.start = start;
	}
	public void setStrStartAreaCod(String startAreaCod) {
		this.startAreaCod = startAreaCod;
	}
	public void setStrStartAreaNm(String startAreaNm) {
		this.startAreaNm = startAreaNm;
	}
	public void setStrStartDetail(String startDetail) {
		this.startDetail = startDetail;
	}
	/**
	 * The long setters accept any value, negatives included; nothing in this class validates
	 * coordinates, POI values or amounts.
	 */
	public void setlDestPOI(long destPOI) {
		this.destPOI = destPOI;
	}
	public void setlDestTmX(long destTmX) {
		this.destTmX = destTmX;
	}
	public void setlDestTmY(long destTmY) {
		this.destTmY = destTmY;
	}
	public void setlDrivTMX(long drivTMX) {
		this.drivTMX = drivTMX;
	}
	public void setlDrivTMY(long drivTMY) {
		this.drivTMY = drivTMY;
	}
	public void setlMileage(long mileage) {
		this.mileage = mileage;
	}
	public void setlPay(long pay) {
		this.pay = pay;
	}
	public void setlPayTip(long payTip) {
		this.payTip = payTip;
	}
	public void setlStartPOI(long startPOI) {
		this.startPOI = startPOI;
	}
	public void setlStartTmX(long startTmX) {
		this.startTmX = startTmX;
	}
	public void setlStartTmY(long startTmY) {
		this.startTmY = startTmY;
	}
	/**
	 * No range check is made, so any int is stored as drivSex.
	 */
	public void setnDrivSex(int drivSex) {
		this.drivSex = drivSex;
	}
	public void setnTakSong(int takSong) {
		this.takSong = takSong;
	}
	/**
	 * Replaces the "0" default with whatever is passed, null included.
	 */
	public void setsGearType(String gearType) {
		this.gearType = gearType;
	}
}
