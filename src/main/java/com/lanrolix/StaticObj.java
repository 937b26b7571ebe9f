package com.lanrolix;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.Charge.BANKINFO;
import com.lanrolix.Charge.ChargeAct;
import com.lanrolix.Charge.WithdrawalAct;
import com.lanrolix.Setting.RecommendInsAct;
import com.lanrolix.Util.AreaDbAdapter;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.Rijndael;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.SpeechToText;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.cust.Charge.OrdHisCustAct;
import com.lanrolix.cust.LIQUORINFO;
import com.lanrolix.cust.MENUINFO;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Order.DestAct;
import com.lanrolix.cust.Order.MYPOIINFO;
import com.lanrolix.cust.Order.OrdAllocAct;
import com.lanrolix.cust.Order.OrdAllocListAct;
import com.lanrolix.cust.Order.RouteAct;
import com.lanrolix.cust.Order.StartAct;
import com.lanrolix.cust.Setting.SettingAct;
import com.lanrolix.store.MainAct;
import com.lanrolix.store.Order.ORDERINFO;
import com.lanrolix.store.Order.OrdAddAct;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StaticObj {

	public static final boolean TIMELINE_OPEN = true;

	// 앱 구분 값
	public static final String APP_STORE = "0";
	public static final String APP_CUST = "1";
	public static final String APPTYPE = APP_CUST;
	
	public static final String RECOMMEND_SEARCH = "0";
	public static final String RECOMMEND_SAVE = "1";

	public static final String tblAddress = "addressTbl";
	public static final String tblAreaSearch = "areaSearchTbl";

	public static final String TYPE_SMS = "01";
	public static final String TYPE_TALK = "02";
	public static final String TYPE_LINE = "03";
	public static final String TYPE_STORY = "04";
	public static final String TYPE_BAND = "05";
	public static final String TYPE_FACE = "06";

	/**
	 * Char code 27 (ESC) is a control character, not printable text.
	 */
	public static final char MAP_DELIMITER = 27;

	public static final String tblMyArea = "myAreaTbl";
	public static final String tblNotice = "noticeTbl";
	
	public static final String tblMemo = "memoTbl";

	// 광고페이지 URL String.
	public static final String ADPAGE_URL_FORMAT = "http://notice.example/Common/BoardMobile.aspx?JisaCd=%s&CateCd=%s&CustHP=%s&CustMile=%s";
	/**
	 * It has three slots (JisaCd, CateCd, CustHP) and, unlike ADPAGE_URL_FORMAT, no mileage.
	 */
	public static final String ADPAGE_URL_FORMAT_CHECK = "http://notice.example/Common/BoardMobileIF.aspx?JisaCd=%s&CateCd=%s&CustHP=%s";

	public static final String mapIP = "mapsvc.example";
	public static final int mapPort = 47001;
	public static String XNaverClientId = "YOUR_NAVER_CLIENT_ID";
	public static String XNaverClientSecret = "YOUR_NAVER_CLIENT_SECRET";
	public static String mApiKey = "YOUR_API_KEY";

	public static String HELP_URL = "";
	public static String VERSION = "";
	public static int INT_VERSION = 0;
	public static boolean VERSION_NEW = false;
	public static String VERSION_VIEW = "";
	public static int DB_VERSION = 0;
	public static final boolean bDebug = false;
	
	public static String PREF_NAME = "";
	public static String REFERRER_NAME = "";
	public static String PROG_ENG_NAME = "";
	public static String PROG_KOR_NAME = "";
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String ADPAGE_URL = "";
	public static String sSerial = null;
	public static String sDpNum = null;
	public static String sDpNumHex = null;
	public static String sMacAddress = null;
	public static String sHddSerial = null;
	public static String sModel = null;
	public static String sOsVer = null;
	public static Context g_Context = null;

	public static DatabaseHelper dbHelper = null;
	public static SQLiteDatabase db = null;
	public static AreaDbAdapter aDb = null;

	public static String sMyDb = "IDriverStore.DB";

	/**
	 * Starts at 0, the value of FRAGEMENT_HIS_GRAPH.
	 */
	public static int FRAGEMENT_SUB_CURRENT = 0;
	public static final int FRAGEMENT_HIS_GRAPH = 0;
	public static final int FRAGEMENT__HIS_LIST = 1;

	public static final int nPopUpLayout = R.layout.popup_design;

	public static String[] gcmArrData;

	public static POIDATA startPOI;
	public static MYPOIINFO myPoi;
	public static LOGININFO loginInfo = null;
	public static String sCorpName;
	public static String sCorpNameSub;
	public static String sCorpNo;
	public static String sCorpTel;
	public static String sCustNo;
	public static String sDtStart;
	public static String sDtEnd;
	public static String sDtTemp;
	public static String sStoreName = "";
	public static boolean bLogin;
	public static boolean bAuth;
	public static BANKINFO bankInfoTmp = new BANKINFO();
	public static BANKINFO bankInfo = null; //출금 계좌
	public static int BANK_COMI = 500;
	public static Vector<MEMOINFO> mVecMemo = new Vector<MEMOINFO>();
	public static Vector<MEMOINFO> mVecMemoS = new Vector<MEMOINFO>();
	public static Animation aniMileage = null;
	public static SoundPool sound_pool = null;
	public static float scale = 0.0f;
	public static ChargeAct chargeAct;
	public static WithdrawalAct withAct;
	public static RecommendInsAct recAct;
	public static CmpChoiceAct cmpAct;
	public static StartAct startAct;
	public static DestAct destAct;
	public static RouteAct routeAct;
	public static OrdAddAct ordAddAct;
	public static com.lanrolix.cust.Order.OrdAddAct ordCustAddAct;
	public static OrdAllocAct ordAllocAct;
	public static OrdAllocListAct ordAllocListAct;
	public static OrdHisCustAct ordHisAct;
	public static MainAct mainAct;
	public static MainMapAct mainMapAct;
	public static String strRecommend;
	public static int MAINCOLOR;

	static int flag1 = 1, flag2 = 1, flag3 = 2, flag4 = 4;
	static int errorCode = 8;
	public static int nTitleColor = -1;
	public static String strCardPay = "";
	public static ShowLodingProgress showPro = null;
	static Dialog dialog;
	static Dialog mainDialog;
	public static MYPOIINFO destPoi = null;
	public static MYPOIINFO routePoi = null;
	public static CARDINFO cardInfo = new CARDINFO();
	public static CARDINFO cardInfoTmp = new CARDINFO();
	public static com.lanrolix.store.Setting.SettingAct setStoreAct;
	public static SettingAct setCustAct;
	public static ORDERINFO ordStatus;
	static LatLng lastLatLng;
	public static long lMyMileage = 0; // 마일리지는 long 값
	public static ArrayList<MENUINFO> arrMenu = new ArrayList<MENUINFO>();

	public static Vibrator vibrator = null;
	public static int screen_width = 0;

	public static Rijndael rin = new Rijndael();

	public static NetWorkerEasy nweasy = null;
	public static boolean isLoginEasy = false;

	public static int nTouchIdx = 0;
	public static int nTouchTmpIdx = 0;

	public static ORDERINFO ordInfoMod = null;

	public static Vector<ORDERINFO> mVecOrd = new Vector<ORDERINFO>();
	public static Vector<MYPOIINFO> mVecRoute = new Vector<MYPOIINFO>();
										  
	public static Map<String, String> recMap = new HashMap<String, String>();
	public static Map<String, String> recMapSave = new HashMap<String, String>();
	public static final int CARD_LOCK_NO = 0;
	public static final int CARD_LOCK_PASS = 1;
	public static final int CARD_LOCK_PATTERN = 2;
	/**
	 * Starts at 0, the value of CARD_LOCK_NO.
	 */
	public static int CARD_LOCK_TYPE = 0;

	public static boolean isOpenRec = true;
	public static boolean bHelp = true;
	public static boolean isReffer = false;
	//음성인식
	public static SpeechToText mSTT = null;

	public static String JSESSIONID = "";
	public static String _naver_usersession_ = "";
	public static String page_uid = "";
	public static String cookieName = "";
	public static String cookieValue = "";
	/**
	 * Two %s slots, filled in order: JSESSIONID first, then _naver_usersession_.
	 */
	public static String strCookie = "JSESSIONID=%s; _naver_usersession_=%s;";
	public static String strPushID = "";

	public static CUSTOPTION opt = null;

	// 주소 첫페이지 = 1, 총페이지 = 0
	public static int nNaverPage = 1;
	public static int nNaverTotalPage = 0;

	public static String strRelationWords = "";

	public static final int m_pSMDb = 0;
	public static final int m_pSMDbOld = 1;
	public static final int m_pSMDbSms = 2;
	public static final int m_pSMDbFile = 3;

	public static boolean isNaverAddress = true;
	public static boolean isNaverSearch = false;

	// Toast Message
	public static Handler commHandler = new Handler() {
		// This handler is created when StaticObj first initializes, and the no-arg Handler
		// constructor throws on a thread without a Looper. The class must therefore first load on
		// such a thread, and messages run there.
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 is handled, and obj must then be a String. All other codes are
			// dropped silently.
			switch (msg.what) {
			case 2:
				showToast((String) msg.obj);
				break;
			}

		}
	};
	
	/**
	 * Asks the check page whether the ad page may be shown and returns the full ad URL only when
	 * its <result> text is Y. Any network or parse failure, or any other result, gives null.
	 */
	public static String AddPageUrlCheck(String JisaCd, String CateCd, String CustHP){
		String url;
		String resBody;
	    String strResult = "";
	    
	    try {
	    	// The check request uses only JisaCd and CateCd, while CustHP goes into the final URL
	    	// alone. The body is trimmed because an XML declaration after leading whitespace makes
	    	// the pull parser fail.
	    	resBody = httpGetText(buildAddPageCheckUrlString(JisaCd, CateCd)).trim();
	    	
	    	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
	    	XmlPullParser parser = parserFactory.newPullParser();
	    	parser.setInput(new StringReader(resBody));
	    	
	    	String tag = "";
	    	
	    	
	    	while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
	    		switch (parser.getEventType()){
	    		case XmlPullParser.START_TAG:
	    			tag = parser.getName();
	    			break;
	    		case XmlPullParser.TEXT:
	    			// The text is upper-cased, so a result of "y" is accepted as well.
	    			if(tag.equalsIgnoreCase("result")) 			strResult = parser.getText().toUpperCase();
	    			break;
	    		default:
	    			break;
	    		}
	    		
	    		// Stops at the first non-empty result text, and later result tags are never read.
	    		if(!TextUtils.isEmpty(strResult)) break;
	    		
	    		parser.next();
	    	}
	    	
	    } catch (Exception e) {
	        // On any exception strResult stays empty, so the check below returns null.
	        e.printStackTrace();
	    }

	    // The two negations reduce to strResult.equals("Y").
	    if (!(TextUtils.isEmpty(strResult) || !strResult.equals("Y"))) {
	    	url = buildAddPageUrlString(JisaCd, CateCd, CustHP);
	    } else url = null;
	    
	    return url;
	}

	public static boolean isAdPageCall = true;
	/**
	 * Three %s slots, filled in order.
	 */
	public static String SMS_FORMAT = "대리를 이용하여 %s 에서 %s 로 이동중 %s배차";

	public static Vector<LIQUORINFO> vecLiquor = new Vector<LIQUORINFO>();

	
	
	static {
		// These three must agree: "010175" is INT_VERSION 10175 and is shown as "1.01.75".
		VERSION = "010175";
		INT_VERSION = 10175;
		VERSION_VIEW = "1.01.75";
		DB_VERSION = 4;
		
		PREF_NAME = "idriver.cust.preference";
		
		REFERRER_NAME = "idriver.cust.referrer";
		PROG_ENG_NAME = "Idriver.Cust";
		PROG_KOR_NAME = "대리요(고객용)";

		// Static initializers run in textual order, so values set here replace field initializers
		// declared above. arrMenu and vecLiquor must stay declared above this block, because
		// reading them here before their declaration does not compile.
		sMyDb = "IDriverStore.DB";
		HELP_URL = "http://help.example/idriver_store_use.html";
		MAINCOLOR = Color.argb(255, 78, 194, 102);
		
		arrMenu.add(new MENUINFO(-1, "", "Time Line", "", true, 1, 9));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon1, "", "대리요청", "", true, 1, 0));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon2, "", "내정보", "", true, 1, 1));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon9, "", "알림함", "", true, 1, 8));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon3, "", "출금하기", "", true, 1, 2));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon8, "", "추천하기", "", true, 1, 7));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon4, "", "이용내역", "", true, 1, 3));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon5, "", "자주가는 도착지", "", true, 1, 4));
		arrMenu.add(new MENUINFO(R.mipmap.cust_icon10, "", "버전정보", "", true, 1, 5));

		// 음주기준
		vecLiquor.add(new LIQUORINFO(1, "맥주", 0.05, "반잔", 150, 5.99));
		// Within each first value (1, 2, 3), the name and fraction stay the same. The last value
		// is about volume × fraction × 0.799 in every row, e.g. 300 × 0.05 × 0.799 ≈ 11.98.
		vecLiquor.add(new LIQUORINFO(1, "맥주", 0.05, "1잔", 300, 11.98));
		vecLiquor.add(new LIQUORINFO(1, "맥주", 0.05, "2잔", 600, 23.95));
		vecLiquor.add(new LIQUORINFO(1, "맥주", 0.05, "3잔", 900, 35.93));
		vecLiquor.add(new LIQUORINFO(1, "맥주", 0.05, "4잔", 1200, 47.90));
		vecLiquor.add(new LIQUORINFO(1, "맥주", 0.05, "5잔", 1500, 59.88));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "반잔", 24, 3.83));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "1잔", 48, 7.66));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "2잔", 96, 15.33));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "3잔", 144, 22.99));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "반병", 180, 28.74));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "한병", 360, 57.48));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "2병", 720, 114.97));
		vecLiquor.add(new LIQUORINFO(2, "소주", 0.20, "3병", 1080, 172.45));
		vecLiquor.add(new LIQUORINFO(3, "양주", 0.40, "반잔", 18, 5.75));
		vecLiquor.add(new LIQUORINFO(3, "양주", 0.40, "1잔", 35, 11.18));
		vecLiquor.add(new LIQUORINFO(3, "양주", 0.40, "2잔", 70, 22.36));
		vecLiquor.add(new LIQUORINFO(3, "양주", 0.40, "3잔", 105, 33.53));
		vecLiquor.add(new LIQUORINFO(3, "양주", 0.40, "4잔", 140, 44.71));
		vecLiquor.add(new LIQUORINFO(3, "양주", 0.40, "5잔", 175, 55.89));
	}

	static int progCloseCount = 0;
	static Timer progTimer = null;
	static Vector<ShowLodingProgress> loadingProgresses = new Vector<ShowLodingProgress>();

	/**
	 * The group holds the digits after the dash, and it may be empty, as in "6-".
	 */
	static Pattern jibunDashPattern = Pattern.compile(".*\\d{1,4}-(\\d{0,4})");
	/**
	 * The "." is any single character before 번지, so "123번지" and "12 번지" match but "1번지" does not.
	 */
	static Pattern jibunBeonjiPattern = Pattern.compile(".*\\d{1,4}-(\\d{0,4}.번지)");
	// 주소 뒤에 번지가 붙는 경우
	static Pattern jibunBeonjiOnlyPattern = Pattern.compile(".*\\d{1,4}.번지");
	// 지번주소 마지막이 '6-'처럼 끝나는 경우
	static Pattern jibunDashOnlyPattern = Pattern.compile(".*\\d{1,4}-");
	/**
	 * Brackets form a character class: one of 동, 로, 가 or a literal '|', directly followed by 1-4
	 * digits.
	 */
	static Pattern dongNumberPattern = Pattern.compile(".*[동|로|가]\\d{1,4}");
	/**
	 * Same class as above, but with one space before the number.
	 */
	static Pattern dongSpaceNumberPattern = Pattern.compile(".*[동|로|가] \\d{1,4}");
	static Pattern gilDashPattern = Pattern.compile(".*길\\d{1,5}-\\d{1,5}");
	static Pattern gilSpaceDashPattern = Pattern.compile(".*길\\s\\d{1,5}-\\d{1,5}");
	static Pattern gilSpaceNumberPattern = Pattern.compile(".*길\\d{1,5}\\s\\d{1,5}");
	/**
	 * Matches 길, space, digits, space, digits, e.g. "...길 12 3".
	 */
	static Pattern roSpaceNumberPattern = Pattern.compile(".*길\\s\\d{1,5}\\s\\d{1,5}");
	static Pattern recommendPattern = Pattern.compile(".*길\\d{1,5}");
	static Pattern gilSpaceNumberOnlyPattern = Pattern.compile(".*길\\s\\d{1,5}");
	static Pattern roNumberDashPattern = Pattern.compile(".*로\\d{1,5}-\\d{1,5}");
	static Pattern roSpaceNumberDashPattern = Pattern.compile(".*로\\s\\d{1,5}-\\d{1,5}");
	static Pattern roNumberSpaceNumberPattern = Pattern.compile(".*로\\d{1,5}\\s\\d{1,5}");
	static Pattern roSpaceNumberSpaceNumberPattern = Pattern.compile(".*로\\s\\d{1,5}\\s\\d{1,5}");
	/**
	 * Matches 로 followed directly by 1-5 digits.
	 */
	static Pattern numberPattern = Pattern.compile(".*로\\d{1,5}");
	/**
	 * Matches 로, one space, then 1-5 digits.
	 */
	static Pattern gilNumberPattern = Pattern.compile(".*로\\s\\d{1,5}");

	static String cachedText = "";
	static LatLng cachedLatLng = null;

	public static int nQueryRank = 0;

	/**
	 * Starts at 0, which matches none of the SEARCH_DAUM_* constants (1-6).
	 */
	public static int SEARCH_DAUM = 0;
	public static final int SEARCH_DAUM_MAINACT = 1;
	public static final int SEARCH_DAUM_START = 2;
	public static final int SEARCH_DAUM_DEST = 3;
	public static final int SEARCH_DAUM_SETTING = 4;
	public static final int SEARCH_DAUM_ORDADD = 5; //예약
	public static final int SEARCH_DAUM_ROUTE = 6; //경유지

	public static boolean bOrdSearchIng = false;

	public static boolean isOneMoreOrd = false;

	static Timer routeTimer = null;

	static Rijndael cipher = new Rijndael();
	
	// 문자전송
	public static BroadcastReceiver SmsSendBroadcastReceiver = null;
	public static PendingIntent sendPI = null;
	public static PendingIntent deliverPI = null;
	
	static String jisaCd = "";
	static int pingPongCount = 0;
	static long tmX = 0;
	static long tmY = 0;
}
