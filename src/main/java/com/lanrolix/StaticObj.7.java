package com.lanrolix;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.Setting.RecommendInsAct;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.store.Order.ORDERINFO;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class StaticObj {

static LatLng lastLatLng;
static public Context g_Context;
static public RecommendInsAct recAct;
static public String sDpNum;
static public String sDtEnd;
static public String sDtStart;
static public String PREF_NAME;
static public LOGININFO loginInfo;
static int stateValue;
static int modeValue;
static public CARDINFO cardInfo;
static public CARDINFO cardInfoTmp;
static public String SMS_FORMAT;
static Vector<ShowLodingProgress> loadingProgresses;
static Pattern firstPattern;
static Pattern secondPattern;
static String jisaCd;
static long tmX;
static long tmY;

	/**
	 * The codes reach the native helper through value(), so they must not be renumbered.
	 */
	public enum enumDIR {
		typeInput(1),
		typeOutput(2),
		typeInputOutput(3),
		typeReturn(4);

		private final int code;

		enumDIR(int code) {
			this.code = code;
		}

		public int value() {
			return code;
		}
	}

	/**
	 * Declaration order does not follow the codes: typeBool's 11 comes before typeDate's 7. Always
	 * pass value(), never ordinal().
	 */
	public enum enumVT {
		typeUnknown(0),
		typeInt(2),
		typeLong(3),
		typeBool(11),
		typeDate(7),
		typeString(202),
		typeWStr(203),
		typeUTF8(208),
		typeUTF8W(209);

		private final int code;

		enumVT(int code) {
			this.code = code;
		}

		public int value() {
			return code;
		}
	}

	/*
	 *	Function			: 주문내역 보관함에 저장한다.
	 */
	public static ORDERINFO saveOrder(String sCODE, String sGubun, ORDERINFO pORDERINFO, String sFunc){
		// Sends the order to the stored procedure and copies its two result strings into
		// pORDERINFO. When the connection fails, the object comes back unchanged.
		JNIHelper helper = new JNIHelper(g_Context, false);
		try {
			if (helper.bConnect()) {
				helper.setCommandText("dbo.mbsp_m_cust_order_save_01");

				Vector<JNIPARAMETER> param = new Vector<JNIPARAMETER>();
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sCODE));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sGubun));//콜유형
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrOperDay()));//운영일
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrOrdNo()));//주문번호
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsCustNo()));//고객번호
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrCustNm()));//고객명
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrCustHp()));//고객핸드폰
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrOrdSalesCD()));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrCustTel()));//고객유선번호
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrStart()));//출발지
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrStartAreaCod()));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlStartPOI()));//출발지POI
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlStartTmX()));//출발지TMX
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlStartTmY()));//출발지TMY
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrDest()));//목적지
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrDestAreaCod()));
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlDestPOI()));//목적지POI
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlDestTmX()));//목적지TMX
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlDestTmY()));//목적지TMY
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlPay()));//추정요금
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrOrdKmRange()));//추정KM
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));//결제방법
				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlPayTip()));//Tip

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsBizCD()));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsBizTeamCD()));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsBizEmployeeCD()));

				//결과
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrStartDetail()));//출발지상세
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrDestDetail()));//목적지상세

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrMemo()));

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "" + pORDERINFO.getnTakSong()));//탁송종류
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sFunc));//콜구분
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrCardYn()));//카드사용여부

				// Both branches add exactly four parameters. This keeps every later position
				// fixed, including the outputs read after execution.
				if (pORDERINFO.getStrCardYn().equals("1") && sGubun.equals("0") && cardInfoTmp != null) {
					param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), cardInfoTmp.getsCardNo()));
					param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), cardInfoTmp.getsCardMonth()));
					param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), 0));
					param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), cardInfo.getsEmail()));//이메일
				} else {
					param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
					param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
					param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), 0));
					param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
				}
				/*문자 자동 전송 여부*/
				int smsSend = StaticObj.g_Context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(PREF_NAME + "_AUTO_SMS", 1);
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), smsSend));

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));

				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), pORDERINFO.getlMileage()));

				param.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), 0));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));

				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrLudLocation()));
				param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), pORDERINFO.getStrLudAreaNm()));

				helper.setParameter(param);

				if (helper.IsExcute(false)) {
					// OutPutString takes the 0-based position of a parameter in the vector. The
					// two outputs added first sit at 27 and 28, so adding or removing any
					// parameter before them means changing these indexes.
					String sRtn = helper.OutPutString(27);
					String sRtnMsg = helper.OutPutString(28);

					pORDERINFO.setStrRtn(sRtn);
					pORDERINFO.setStrRtnMsg(sRtnMsg);
				}
			}
		} catch (Exception e) {
			// On any exception the order comes back without result fields set. The finally block
			// still closes the connection.
			return pORDERINFO;
		} finally {
			helper.ConnectClose();
		}

		return pORDERINFO;
	}

	/**
	 * Returns true when sDtEnd is at most 31 days after sDtStart, and also when it comes before
	 * it. Both must hold at least 8 characters in yyyyMMdd order once dashes are removed.
	 */
	static public boolean searchDateTermChk(){
		boolean bRet = false;

		String sStart = Utility.removeChars(sDtStart, "-");
		int iSTY = Utility.StringToInt(sStart.substring(0, 4));
		int iSTM = Utility.StringToInt(sStart.substring(4, 6)) - 1;//실제 달보다 1작으므로
		int iSTD = Utility.StringToInt(sStart.substring(6, 8));
		String sEnd = Utility.removeChars(sDtEnd, "-");
		int iEDY = Utility.StringToInt(sEnd.substring(0, 4));
		int iEDM = Utility.StringToInt(sEnd.substring(4, 6)) - 1;
		int iEDD = Utility.StringToInt(sEnd.substring(6, 8));
		java.util.Calendar stCal = java.util.Calendar.getInstance();
		java.util.Calendar edCal = java.util.Calendar.getInstance();
		stCal.set(iSTY, iSTM, iSTD);
		edCal.set(iEDY, iEDM, iEDD);
		// Both calendars keep the current time of day, so the difference is close to whole days.
		// The first of a 31-day month to the first of the next gives 31 and passes; one day more
		// gives 32 and fails.
		long termDay = (edCal.getTimeInMillis() - stCal.getTimeInMillis()) / (24 * 60 * 60 * 1000);
		if (termDay <= 31)
			bRet = true;

		return bRet;
	}

	static public Boolean searchRecommend(String telNum, String sCustNM){
		Boolean bRet = false;
		telNum = Utility.removeChars(telNum, "-");
		// 숫자가 아니거나 7~8자리면 16진수 값으로 보고 10진수로 변환
		if(!Utility.IsNumberChk(telNum) || telNum.length() == 8 || telNum.length() == 7){
			// A 7- or 8-digit number is still read as hex. For example, "1234567" becomes
			// 0x1234567 = 19088743 and is sent as "019088743". If parsing fails, the dash-free
			// input is sent as is.
			try {
				long iiii = Long.valueOf(telNum, 16);
				telNum = "0" + iiii;
			} catch (Exception e) {
			}
		}
		JNIHelper helper = new JNIHelper(g_Context, false);
		if (helper.bConnect()) {
			helper.setCommandText("dbo.mbsp_m_cust_recommend");

			Vector<JNIPARAMETER> param = new Vector<JNIPARAMETER>();
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sCustNM));
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsCustNo()));
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));

			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), telNum));
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));

			helper.setParameter(param);

			try {
				if (helper.IsExcute(false)) {
					bRet = true;
					// Indexes 6 and 7 are the two output parameters added last. The call counts as
					// a success only when the first one returns "00".
					String s1 = helper.OutPutString(6);
					String message = "";
					if (!s1.equals("00")){
						bRet = false;
						message = helper.OutPutString(7);
					}
					// saveMsg.what is 0 on success. On failure it is 2, with the server's message
					// as obj.
					if(recAct != null){
						recAct.saveMsg = new Message();
						if(bRet == true){
							recAct.saveMsg.what = 0;
						}else{
							recAct.saveMsg.what = 2;
							recAct.saveMsg.obj = message;
						}
					}
				}
			} catch (Exception e) {
				// Any exception during execution reports failure. Once connected, the connection
				// is closed either way.
				bRet = false;
			} finally {
				helper.ConnectClose();
			}
		}

		return bRet;
	}

	public static void sendCallCustInfo(final Context context, final String phoneNumber) {
		if(TextUtils.isEmpty(sDpNum)){
			PhoneNumberCheck((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		}

		jisaCd = "";
		Map<String, String> channelInfo = CampaignTrackingReceiver.getInstallReferrerParams(context);
		if(channelInfo.isEmpty()){
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			jisaCd = pref.getString(PREF_NAME + "_JISACD", "");
		}else{
			if(channelInfo.containsKey("JISA_CD")){
				jisaCd = channelInfo.get("JISA_CD");
			}
		}
		// When a referrer map exists but has no JISA_CD, jisaCd stays empty and nothing is sent,
		// even if the preference holds a value.
		if(TextUtils.isEmpty(sDpNum) || TextUtils.isEmpty(jisaCd)){
			return;
		}
		int GPSStatus = GpsStatus(context);

		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = null;
		Location networkLocation = null;

		// GpsStatus 3 reads both providers, 1 reads only GPS and 2 reads only network. Any other
		// value leaves both null.
		if (GPSStatus == 1 || GPSStatus == 3){
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (GPSStatus == 2 || GPSStatus == 3){
			networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// With only one fix available, both variables end up holding it. With none, gpsLocation
		// stays null and nothing further happens.
		if(gpsLocation == null || networkLocation == null){
			if(gpsLocation != null){
				networkLocation = gpsLocation;
			}
			if(networkLocation != null){
				gpsLocation = networkLocation;
			}else{
				gpsLocation = null;
			}
		}else{
			// 더 최근 위치를 사용
			if(networkLocation.getTime() > gpsLocation.getTime()){
				gpsLocation = networkLocation;
			}
		}
		if(gpsLocation != null){
			try {
				double[] dArr = Utility.LLToTM(gpsLocation.getLatitude(), gpsLocation.getLongitude());
				// If the conversion throws, tmX and tmY keep their previous values while
				// lastLatLng is still updated.
				tmX = (long) dArr[0];
				tmY = (long) dArr[1];
			}catch (Exception e){
				e.printStackTrace();
			}
			// Set before the task starts because doInBackground reads this field rather than a
			// captured local.
			lastLatLng = new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
			/** 고객정보 전송 */
			final Context c = context;
			AsyncTask<Void, Void, Message> sendCustInfo = new AsyncTask<Void, Void, Message>() {
				@Override
				protected Message doInBackground(Void... params) {
					// Takes the caller's context only when none is stored, so an existing
					// g_Context is kept.
					if(g_Context == null){
						g_Context = c;
					}
					Vector<POIDATA>  lpsPoi = (Vector<POIDATA>) StaticObj.getPoiSearch(null, lastLatLng).clone();

					Message msg = new Message();
					msg.what = 2;
					if (lpsPoi != null && lpsPoi.size() > 0) {
						POIDATA poi = lpsPoi.get(0);
						StringBuilder sb = new StringBuilder();
						// nJibun 6 uses dong and name; 7 uses the administrative parts down to the
						// lot number.
						if (poi.getnJibun() == 6) {
							if (!TextUtils.isEmpty(poi.getsDong()))
								sb.append(" " + poi.getsDong());
							if (!TextUtils.isEmpty(poi.getsFname()))
								sb.append(" " + poi.getsFname());
						} else if (poi.getnJibun() == 7) {
							if (!TextUtils.isEmpty(poi.getsSiGunGu()))
								sb.append(poi.getsSiGunGu());
							if (!TextUtils.isEmpty(poi.getsGu()))
								sb.append(" " + poi.getsGu());
							if (!TextUtils.isEmpty(poi.getsDong()))
								sb.append(" " + poi.getsDong());
							if (!TextUtils.isEmpty(poi.getsLi()))
								sb.append(" " + poi.getsLi());
							if (!TextUtils.isEmpty(poi.getsBunjiM()))
								sb.append(" " + poi.getsBunjiM());
						}

					}
					return msg;
				}

				@Override
				protected void onPostExecute(Message msg) {
					if (msg.what == 2) {
					}
				}
			}.execute(new Void[]{null, null, null});
		}
	}

	public static void sendCustSMS(Context c, ORDERINFO pORDERINFO){
		List<String> lst = new ArrayList<>();
		// The layout matches the String[] overload: indexes 4 to 8 carry operating day, order
		// number, start, destination and order time. The other slots are fillers so those indexes
		// line up.
		lst.add("2");
		lst.add("");
		lst.add("");
		lst.add("");
		lst.add(pORDERINFO.getStrOperDay());
		lst.add(pORDERINFO.getStrOrdNo());
		lst.add(pORDERINFO.getStrStart());
		lst.add(pORDERINFO.getStrDest());
		lst.add(pORDERINFO.getStrDate());
		lst.add("");

		sendCustSMS(c, lst.toArray(new String[lst.size()]), true);
	}

	/**
	 * 주문 정보를 저장된 자동 SMS 번호로 전송.
	 * */
	public static void sendCustSMS(Context c, String[] sArrRecvMsg, boolean startSOS) {

		// Nothing happens for a null array. An array with fewer than 9 entries returns silently
		// before anything is sent.
		String sSendedOperDay = "";
		String sSendedOrdNo = "";
		String sSOCall = "";
		String sSOReserv = "";

		SharedPreferences saveData = c.getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
		sSendedOperDay = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_OPER_DAY", "");
		sSendedOrdNo = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", "");
		// A missing setting counts as 1, meaning auto SMS is on. saveOrder reads the same key with
		// the same default.
		int autoSms = saveData.getInt(PREF_NAME + "_AUTO_SMS",1);
		sSOCall = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", "");
		sSOReserv = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL2", "");

		if(sArrRecvMsg != null){
			String sOperDay;
			String sOrdNo;
			String sOrdAddress1;
			String sOrdAddress2;
			String sOrdTime1;
			try{
				sOperDay = sArrRecvMsg[4];
				sOrdNo = sArrRecvMsg[5];
				sOrdAddress1 = sArrRecvMsg[6];
				sOrdAddress2 = sArrRecvMsg[7];
				sOrdTime1 = sArrRecvMsg[8];
			}catch (Exception e){
				return;
			}
			// Runs before the auto SMS checks, so it happens even when auto SMS is off or no
			// recipient number is stored.
			sendSafeMessage(c,sOperDay,sOrdNo);

			if(autoSms==0){
				//자동전송여부가 체크가 안되어있을 경우 return
				return;
			}

			if(TextUtils.isEmpty(sSOCall) && TextUtils.isEmpty(sSOReserv)){
				// 콜센터 전화번호 없으면 return
				return;
			}

			if(isSendedSMS(c, sSendedOperDay, sSendedOrdNo, sOperDay, sOrdNo)){
				// 오더넘버로 이미 전송했다면 안보내도 됨.
				return;
			}
			// Only the operating day is written here, and it is written before the message is
			// sent.
			saveData.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_OPER_DAY", sOperDay).commit();

			if(TextUtils.isEmpty(sSOCall)){
				sSOCall = "";
			}
			if(!TextUtils.isEmpty(sSOReserv)){
				if(!TextUtils.isEmpty(sSOCall)){
					// When both numbers are present the recipient becomes "first,second"; when
					// only one is present, that number is used alone.
					sSOCall = sSOCall + "," + sSOReserv;
				}else{
					sSOCall = sSOReserv;
				}
			}
			String sAutoMsg = SMS_FORMAT;

			String sOrdTime1sub = Utility.getDateFormat(sOrdTime1, "HH:mm");

			String sOrdAddress1sub = "";
			// When Utility.CharLength reports more than 18, only the first 8 characters are kept;
			// shorter addresses go in whole.
			if(Utility.CharLength(sOrdAddress1) > 18){
				sOrdAddress1sub = sOrdAddress1.substring(0, 8);
			}else{
				sOrdAddress1sub = sOrdAddress1;
			}
			String sOrdAddress2sub = "";
			if(Utility.CharLength(sOrdAddress2) > 18){
				sOrdAddress2sub = sOrdAddress2.substring(0, 8);
			}else{
				sOrdAddress2sub = sOrdAddress2;
			}

			// SMS_FORMAT must take three string arguments in this order: start address,
			// destination address, then time as HH:mm.
			sAutoMsg = String.format(sAutoMsg, sOrdAddress1sub, sOrdAddress2sub, sOrdTime1sub);
			sendSMSBackground(c, sOrdNo, sSOCall, sAutoMsg);
		}
	}
}
