/*
 * Acts as the customer app's shared toolbox. Static fields hold process-wide state: the context,
 * login record, device phone number, current orders, open screens, dialogs and the local SQLite
 * handle. Static methods read and change that state from any screen. Server work follows one
 * pattern: build a Vector of JNIPARAMETER slots typed by enumVT and enumDIR, connect a JNIHelper,
 * run a named stored procedure, read outputs by zero-based slot position or walk the recordset,
 * and close the connection in finally. Callers set g_Context first, run getDeviceInfo so sDpNum
 * exists, call dbCreate before the table helpers, and finish setLogin before helpers that
 * dereference loginInfo.
 */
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
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.Utility;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimerTask;
import java.util.regex.Matcher;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import com.lanrolix.Util.GeoTrans;
import com.lanrolix.Util.GeoTransPoint;
import android.provider.Settings;
import java.util.UUID;
import android.database.DatabaseUtils;
import com.lanrolix.Daum.Search.OnFinishSearchListener;
import com.lanrolix.Daum.Search.Searcher;
import java.net.URLEncoder;
import java.util.List;
import android.content.SharedPreferences;
import android.util.Base64;
import com.lanrolix.Setting.VersionAct;
import com.lanrolix.cust.Board.SplashActivity;
import com.lanrolix.cust.Charge.CustChargeAct;
import com.lanrolix.cust.Recommend.RecommendAct;
import com.lanrolix.cust.Setting.NoticeAct;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.widget.Toast;
import com.lanrolix.Util.CLoading;

/**
 * Every member is static, so anything one screen stores here (orders, search results, dialogs,
 * activity references) is seen by all other screens until it is overwritten or until progExit
 * kills the process.
 */
public class StaticObj {

	public static final boolean TIMELINE_OPEN = true;

	// 앱 구분 값
	public static final String APP_STORE = "0";
	public static final String APP_CUST = "1";
	/**
	 * Fixed to APP_CUST; the static block below loads the matching customer settings, including
	 * the preference file name and the menu built with customer icons.
	 */
	public static final String APPTYPE = APP_CUST;
	
	public static final String RECOMMEND_SEARCH = "0";
	public static final String RECOMMEND_SAVE = "1";

	public static final String tblAddress = "addressTbl";
	public static final String tblAreaSearch = "areaSearchTbl";

	/**
	 * These are the same strings sendRecommend branches on: 01 opens an SMS compose screen, 02,
	 * 03, 04 and 06 each share plain text with one specific installed app, and 05 opens a posting
	 * URI.
	 */
	public static final String TYPE_SMS = "01";
	public static final String TYPE_TALK = "02";
	public static final String TYPE_LINE = "03";
	public static final String TYPE_STORY = "04";
	public static final String TYPE_BAND = "05";
	public static final String TYPE_FACE = "06";

	/**
	 * Character code 27, the ASCII escape control character.
	 */
	public static final char MAP_DELIMITER = 27;

	public static final String tblMyArea = "myAreaTbl";
	public static final String tblNotice = "noticeTbl";
	
	public static final String tblMemo = "memoTbl";

	// 광고페이지 URL String.
	public static final String ADPAGE_URL_FORMAT = "http://notice.example/Common/BoardMobile.aspx?JisaCd=%s&CateCd=%s&CustHP=%s&CustMile=%s";
	/**
	 * buildAddPageUrlString and buildAddPageCheckUrlString rebuild these same query layouts, but
	 * take the host from the notice.server system property and fall back to a fixed default.
	 */
	public static final String ADPAGE_URL_FORMAT_CHECK = "http://notice.example/Common/BoardMobileIF.aspx?JisaCd=%s&CateCd=%s&CustHP=%s";

	public static final String mapIP = "mapsvc.example";
	public static final int mapPort = 47001;
	public static String XNaverClientId = "YOUR_NAVER_CLIENT_ID";
	public static String XNaverClientSecret = "YOUR_NAVER_CLIENT_SECRET";
	public static String mApiKey = "YOUR_API_KEY";

	public static String HELP_URL = "";
	/**
	 * Set in the static block. VERSION is sent to the login procedure, while INT_VERSION is the
	 * number chkVersion compares server version strings against, so both must describe the same
	 * release.
	 */
	public static String VERSION = "";
	public static int INT_VERSION = 0;
	/**
	 * Raised by chkVersion when the server reports a newer full version than INT_VERSION; nothing
	 * in this class lowers it again.
	 */
	public static boolean VERSION_NEW = false;
	public static String VERSION_VIEW = "";
	public static int DB_VERSION = 0;
	public static final boolean bDebug = false;
	
	/**
	 * Name of the SharedPreferences file and also the prefix of most keys in it, such as PREF_NAME
	 * + "_FirstLogin". It is empty until the static block runs, so every key built from it depends
	 * on that block having set it.
	 */
	public static String PREF_NAME = "";
	public static String REFERRER_NAME = "";
	public static String PROG_ENG_NAME = "";
	public static String PROG_KOR_NAME = "";
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String ADPAGE_URL = "";
	/**
	 * Device identifier text built by getDeviceInfo from hashes of the Android ID and, when
	 * readable, the device ID and SIM serial; setLogin sends it as the serial parameter.
	 */
	public static String sSerial = null;
	/**
	 * Normalised line number set by PhoneNumberCheck. setLogin refuses to log in while it is
	 * empty, and sendCallCustInfo and sendPingPong return early without it.
	 */
	public static String sDpNum = null;
	/**
	 * Hexadecimal form of sDpNum, set by PhoneNumberCheck only for 10- or 11-digit numbers.
	 * sendRecommend sends it as the recommend code, and searchRecommend turns such hex text back
	 * into a phone number.
	 */
	public static String sDpNumHex = null;
	public static String sMacAddress = null;
	public static String sHddSerial = null;
	public static String sModel = null;
	public static String sOsVer = null;
	/**
	 * Context used by nearly every method here for system services, preferences, dialogs and
	 * toasts; it has to be assigned before those methods run.
	 */
	public static Context g_Context = null;

	/**
	 * Created once by dbCreate from the application context. The table helpers call
	 * getWritableDatabase on it, so dbCreate must come first.
	 */
	public static DatabaseHelper dbHelper = null;
	/**
	 * Opened lazily by the history helpers when null. isLocalSave closes it and sets it back to
	 * null, which is why the other helpers check for null before each use.
	 */
	public static SQLiteDatabase db = null;
	public static AreaDbAdapter aDb = null;

	public static String sMyDb = "IDriverStore.DB";

	public static int FRAGEMENT_SUB_CURRENT = 0;
	public static final int FRAGEMENT_HIS_GRAPH = 0;
	public static final int FRAGEMENT__HIS_LIST = 1;

	public static final int nPopUpLayout = R.layout.popup_design;

	public static String[] gcmArrData;

	public static POIDATA startPOI;
	public static MYPOIINFO myPoi;
	/**
	 * Null until setLogin finishes; most server helpers read the branch code or customer number
	 * from it without a null check.
	 */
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
	/**
	 * Scratch copy used while editing account details; bankInfo below is rebuilt from preferences
	 * by mySetLoad and mySetLoadStore.
	 */
	public static BANKINFO bankInfoTmp = new BANKINFO();
	public static BANKINFO bankInfo = null; //출금 계좌
	public static int BANK_COMI = 500;
	/**
	 * mVecMemoS is cleared and refilled from the server by getMemoList.
	 */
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
	/**
	 * Shared by alertNotice, ProgClose2 and updateAlert. Each of them dismisses this dialog if it
	 * is still showing before building a new one, so those popups replace one another instead of
	 * stacking.
	 */
	static Dialog dialog;
	/**
	 * Shared by pushCheck and showToastAlert; pushCheck treats a showing mainDialog as a popup
	 * already on screen.
	 */
	static Dialog mainDialog;
	/**
	 * When non-null, isLocalSave updates this saved row by its nID and area type instead of
	 * inserting a new favourite.
	 */
	public static MYPOIINFO destPoi = null;
	public static MYPOIINFO routePoi = null;
	public static CARDINFO cardInfo = new CARDINFO();
	public static CARDINFO cardInfoTmp = new CARDINFO();
	public static com.lanrolix.store.Setting.SettingAct setStoreAct;
	public static SettingAct setCustAct;
	public static ORDERINFO ordStatus;
	/**
	 * Last location computed by sendCallCustInfo, read by its background task for the reverse
	 * address lookup.
	 */
	static LatLng lastLatLng;
	/**
	 * Filled by getMileage from its first long output; checkAdPage sends it as the mileage text of
	 * the ad page URL.
	 */
	public static long lMyMileage = 0; // 마일리지는 long 값
	/**
	 * Side-menu entries, filled once in the static block.
	 */
	public static ArrayList<MENUINFO> arrMenu = new ArrayList<MENUINFO>();

	public static Vibrator vibrator = null;
	public static int screen_width = 0;

	/**
	 * Cipher instance used by getEncrypt and getDecrypt for every block.
	 */
	public static Rijndael rin = new Rijndael();

	public static NetWorkerEasy nweasy = null;
	public static boolean isLoginEasy = false;

	public static int nTouchIdx = 0;
	public static int nTouchTmpIdx = 0;

	public static ORDERINFO ordInfoMod = null;

	/**
	 * Today's open orders, rebuilt by custOrderStatus.
	 */
	public static Vector<ORDERINFO> mVecOrd = new Vector<ORDERINFO>();
	public static Vector<MYPOIINFO> mVecRoute = new Vector<MYPOIINFO>();
										  
	/**
	 * recMap is keyed by the CONTENT_TYPE column and refilled by getRecommedInfo. sendRecommend
	 * reads recMapSave by send type code to start the text it shares.
	 */
	public static Map<String, String> recMap = new HashMap<String, String>();
	public static Map<String, String> recMapSave = new HashMap<String, String>();
	public static final int CARD_LOCK_NO = 0;
	public static final int CARD_LOCK_PASS = 1;
	public static final int CARD_LOCK_PATTERN = 2;
	/**
	 * Starts at CARD_LOCK_NO.
	 */
	public static int CARD_LOCK_TYPE = CARD_LOCK_NO;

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
	public static String strCookie = "JSESSIONID=%s; _naver_usersession_=%s;";
	public static String strPushID = "";

	/**
	 * Option set built by setLogin only while this is null, so the first successful login's values
	 * stay until something assigns a new object.
	 */
	public static CUSTOPTION opt = null;

	// 주소 첫페이지 = 1, 총페이지 = 0
	public static int nNaverPage = 1;
	public static int nNaverTotalPage = 0;

	public static String strRelationWords = "";

	public static final int m_pSMDb = 0;
	public static final int m_pSMDbOld = 1;
	public static final int m_pSMDbSms = 2;
	public static final int m_pSMDbFile = 3;

	/**
	 * getPoiSearch sets isNaverSearch. The failure handler in getPoiSearchNaver retries only when
	 * isNaverSearch is true and isNaverAddress is false. With isNaverAddress at its initial true,
	 * a failed search goes straight to getAreaSearch with the list collected so far.
	 */
	public static boolean isNaverAddress = true;
	public static boolean isNaverSearch = false;

	// Toast Message
	public static Handler commHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 is handled, and its obj must be a String. getPoiSearchNaver posts its
			// no-result text here, so the toast is raised from this handler instead of directly in
			// the search callback.
			switch (msg.what) {
			case 2:
				showToast((String) msg.obj);
				break;
			}

		}
	};
	
	/**
	 * Asks the check page whether the ad page should be shown. It returns the full ad page URL
	 * only when the reply's result element says Y in any letter case. A failed request gives an
	 * empty body, which yields no result text and so null.
	 */
	public static String AddPageUrlCheck(String JisaCd, String CustHP, String CustMile){
		String url;
		String resBody;
	    String strResult = "";
	    
	    try {
	    	// The check request uses only JisaCd and CustHP, while CustMile goes into the final URL
	    	// alone (the builders fix the category). The body is trimmed because an XML declaration
	    	// after leading whitespace makes the pull parser fail.
	    	resBody = httpGetText(buildAddPageCheckUrlString(JisaCd, CustHP)).trim();
	    	
	    	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
	    	XmlPullParser parser = parserFactory.newPullParser();
	    	parser.setInput(new StringReader(resBody));
	    	
	    	String tag = "";
	    	
	    	
	    	// tag keeps the name of the most recent start tag, so each TEXT event is credited to
	    	// the element opened last. For <reply><result>y</result></reply>, the text y is read
	    	// under result and stored as Y.
	    	while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
	    		switch (parser.getEventType()){
	    		case XmlPullParser.START_TAG:
	    			tag = parser.getName();
	    			break;
	    		case XmlPullParser.TEXT:
	    			if(tag.equalsIgnoreCase("result")) 			strResult = parser.getText().toUpperCase();
	    			break;
	    		default:
	    			break;
	    		}
	    		
	    		// Stops at the first non-empty result text so later elements cannot overwrite it.
	    		if(!TextUtils.isEmpty(strResult)) break;
	    		
	    		parser.next();
	    	}
	    	
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    // The double negative reads: build the URL only if strResult is non-empty and equals Y. N,
	    // an empty result or any other text returns null.
	    if (!(TextUtils.isEmpty(strResult) || !strResult.equals("Y"))) {
	    	url = buildAddPageUrlString(JisaCd, CustHP, CustMile);
	    } else url = null;
	    
	    return url;
	}

	/**
	 * Guard for checkAdPage; menuListClick and startTimeLine set it to true before opening their
	 * screens.
	 */
	public static boolean isAdPageCall = true;

	/**
	 * The home screens call this when they come to the front: while isAdPageCall is set, the check page is asked
	 * off the main thread with the login's branch and phone (and the mileage the ad page shows, loaded first), and
	 * the ad page opens when it gives its URL.
	 */
	public static void checkAdPage(final Context context) {
		if (!isAdPageCall) return;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on the same background thread just before the check, so lMyMileage carries
				// the freshest value; if getMileage fails, the previous mileage is sent.
				getMileage();
				return AddPageUrlCheck(loginInfo.getsJisaCD(), sDpNum, String.valueOf(lMyMileage));
			}

			@Override
			protected void onPostExecute(String url) {
				// A null URL opens nothing; otherwise the URL goes into the shared ADPAGE_URL
				// field before AdPageAct starts.
				if (url != null) {
					ADPAGE_URL = url;
					context.startActivity(new Intent(context, AdPageAct.class));
				}
			}
		}.execute();
	}
	/**
	 * sendCustSMS fills the three %s slots with the start text, the destination text and the order
	 * time as HH:mm. Each address is cut to 8 characters when Utility.CharLength reports more than
	 * 18.
	 */
	public static String SMS_FORMAT = "대리를 이용하여 %s 에서 %s 로 이동중 %s배차";

	/**
	 * Drink table filled in the static block.
	 */
	public static Vector<LIQUORINFO> vecLiquor = new Vector<LIQUORINFO>();

	
	
	static {
		// VERSION, INT_VERSION and VERSION_VIEW are three spellings of one release: six-digit
		// text, its integer value and a dotted display form.
		VERSION = "010175";
		INT_VERSION = 10175;
		VERSION_VIEW = "1.01.75";
		DB_VERSION = 4;
		
		// Preference file name; every PREF_NAME-prefixed key in this class lives in this file.
		PREF_NAME = "idriver.cust.preference";
		
		REFERRER_NAME = "idriver.cust.referrer";
		PROG_ENG_NAME = "Idriver.Cust";
		PROG_KOR_NAME = "대리요(고객용)";

		sMyDb = "IDriverStore.DB";
		HELP_URL = "http://help.example/idriver_store_use.html";
		// Fully opaque green used by txtTitleBg whenever nTitleColor is still -1.
		MAINCOLOR = Color.argb(255, 78, 194, 102);
		
		// Each entry's last argument matches one menuListClick case: 9 with Time Line, 0 with the
		// request entry, 8 with the notice box, 7 with recommend, and so on.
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

	/**
	 * State for the two-press exit in ProgClose: progTimer is non-null while a second press would
	 * exit, and progCloseCount counts the timer's one-second runs.
	 */
	static int progCloseCount = 0;
	static Timer progTimer = null;
	static Vector<ShowLodingProgress> loadingProgresses = new Vector<ShowLodingProgress>();

	/**
	 * Matches text ending in 1 to 4 digits, a dash and up to 4 more digits; group 1 is the part
	 * after the dash. For example, "12-3" gives "3" and "12-" gives an empty group.
	 */
	static Pattern jibunDashPattern = Pattern.compile(".*\\d{1,4}-(\\d{0,4})");
	static Pattern jibunBeonjiPattern = Pattern.compile(".*\\d{1,4}-(\\d{0,4}.번지)");
	// 주소 뒤에 번지가 붙는 경우
	static Pattern jibunBeonjiOnlyPattern = Pattern.compile(".*\\d{1,4}.번지");
	// 지번주소 마지막이 '6-'처럼 끝나는 경우
	static Pattern jibunDashOnlyPattern = Pattern.compile(".*\\d{1,4}-");
	/**
	 * Matches text whose last 1 to 4 digits follow the listed syllable directly, with no space;
	 * the space variant below needs exactly one space in between.
	 */
	static Pattern dongNumberPattern = Pattern.compile(".*[동|로|가]\\d{1,4}");
	static Pattern dongSpaceNumberPattern = Pattern.compile(".*[동|로|가] \\d{1,4}");
	/**
	 * The gil and ro patterns come in groups that differ only in spacing: digits glued to the
	 * word, digits after a space, and a dash or a space between the main and sub number.
	 */
	static Pattern gilDashPattern = Pattern.compile(".*길\\d{1,5}-\\d{1,5}");
	static Pattern gilSpaceDashPattern = Pattern.compile(".*길\\s\\d{1,5}-\\d{1,5}");
	static Pattern gilSpaceNumberPattern = Pattern.compile(".*길\\d{1,5}\\s\\d{1,5}");
	static Pattern roSpaceNumberPattern = Pattern.compile(".*길\\s\\d{1,5}\\s\\d{1,5}");
	static Pattern recommendPattern = Pattern.compile(".*길\\d{1,5}");
	static Pattern gilSpaceNumberOnlyPattern = Pattern.compile(".*길\\s\\d{1,5}");
	static Pattern roNumberDashPattern = Pattern.compile(".*로\\d{1,5}-\\d{1,5}");
	static Pattern roSpaceNumberDashPattern = Pattern.compile(".*로\\s\\d{1,5}-\\d{1,5}");
	static Pattern roNumberSpaceNumberPattern = Pattern.compile(".*로\\d{1,5}\\s\\d{1,5}");
	static Pattern roSpaceNumberSpaceNumberPattern = Pattern.compile(".*로\\s\\d{1,5}\\s\\d{1,5}");
	static Pattern numberPattern = Pattern.compile(".*로\\d{1,5}");
	static Pattern gilNumberPattern = Pattern.compile(".*로\\s\\d{1,5}");

	/**
	 * getPoiSearchNaver stores the query text here so its failure handler can retry or report with
	 * the same text.
	 */
	static String cachedText = "";
	static LatLng cachedLatLng = null;

	/**
	 * Count of failed keyword-search retries, compared against MAX / 2 in getPoiSearchNaver.
	 */
	public static int nQueryRank = 0;

	/**
	 * Set by the screen that starts a search; getAreaSearch switches on it to decide which
	 * screen's handler receives the results.
	 */
	public static int SEARCH_DAUM = 0;
	public static final int SEARCH_DAUM_MAINACT = 1;
	public static final int SEARCH_DAUM_START = 2;
	public static final int SEARCH_DAUM_DEST = 3;
	public static final int SEARCH_DAUM_SETTING = 4;
	public static final int SEARCH_DAUM_ORDADD = 5; //예약
	public static final int SEARCH_DAUM_ROUTE = 6; //경유지

	/**
	 * True while custOrderStatus is reading orders.
	 */
	public static boolean bOrdSearchIng = false;

	/**
	 * Set by custOrderStatus when at least two open orders exist; mainActView then opens the order
	 * list instead of the single-order screen.
	 */
	public static boolean isOneMoreOrd = false;

	/**
	 * Timer that closes showToastAlert's dialog.
	 */
	static Timer routeTimer = null;

	static Rijndael cipher = new Rijndael();
	
	// 문자전송
	public static BroadcastReceiver SmsSendBroadcastReceiver = null;
	/**
	 * sendPI is non-null while a send-result receiver is registered. sendSMSBackground creates the
	 * receiver only when sendPI is null, and the receiver resets it after its first broadcast.
	 */
	public static PendingIntent sendPI = null;
	public static PendingIntent deliverPI = null;
	
	/**
	 * Branch code chosen by sendCallCustInfo and sendPingPong, taken from the install referrer or
	 * the stored preference.
	 */
	static String jisaCd = "";
	/**
	 * Retry counter for sendPingPong; it drives both the one-second pause and which passes
	 * actually contact the server.
	 */
	static int pingPongCount = 0;
	/**
	 * TM coordinates shared by CallingAddTM, sendCallCustInfo and sendPingPong; a failed
	 * conversion leaves the previous values in place.
	 */
	static long tmX = 0;
	static long tmY = 0;

	static int stateFlag;

	static Vector<ShowLodingProgress> loadingProgressList;
	static Pattern filterPattern;
	static Pattern searchPattern;

	/**
	 * Direction code placed in each JNIPARAMETER. Output slots are read back with OutPutString,
	 * OutPutLong or OutPutInt at their zero-based position in the parameter vector, as in
	 * getAreaCod, where the fifth slot is read with index 4.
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
	 * Type code placed in each JNIPARAMETER; value() supplies the integer the helper receives.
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

	/**
	 * Dials the number directly with ACTION_CALL through g_Context; an empty or null number shows
	 * the no-number notice instead.
	 */
	public static void Calling(String sTelNo) {

		if (!TextUtils.isEmpty(sTelNo)) {

			Uri u = Uri.parse("tel:" + sTelNo);
			Intent it = new Intent(Intent.ACTION_CALL, u);
			g_Context.startActivity(it);

		} else {
			Message message = new Message();
			message.what = 2;
			message.obj = "연결할 전화번호가 없습니다.";
			alertNotice(message);
		}
	}
	
	/**
	 * Reports the caller's last known position to the server, then dials. It picks a location,
	 * converts it to TM coordinates and sends it in the background; onPostExecute then calls
	 * Calling whatever the update returned. With g_Context null nothing happens, not even the
	 * call.
	 */
	@SuppressWarnings("deprecation")
	public static void CallingAddTM(final String sTelNo) {

		if (g_Context != null) {
			int nGPSStatus = GpsStatus(g_Context);
			LocationManager lm = (LocationManager) g_Context.getSystemService(Context.LOCATION_SERVICE);
			Location loc_gps = null;
			Location loc_net = null;
			Location loc = null;
			// GpsStatus codes: 1 means GPS only, 2 network only and 3 both, so each provider is
			// asked only when it is enabled.
			if (nGPSStatus == 1 || nGPSStatus == 3) {
				loc_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (nGPSStatus == 2 || nGPSStatus == 3) {
				loc_net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// Example: a GPS reading 200 s old and a network reading 10 s old picks the network
			// one, while a GPS reading 60 s old wins whatever the network time is.
			if (loc_net != null && loc_gps != null) {
				long sec = (System.currentTimeMillis() - loc_gps.getTime()) / 1000;

				// prefer the network fix only when the GPS fix is older than two minutes
				if (sec > 120) {
					if (loc_net.getTime() > loc_gps.getTime()) {
						loc = loc_net;
					} else {
						loc = loc_gps;
					}
				} else {
					loc = loc_gps;
				}

			} else {
				// With one reading present, it is used; with none, loc stays null and the
				// background task falls back to default coordinates.
				if (loc_net != null) {
					loc = loc_net;
				}
				if (loc_gps != null) {
					loc = loc_gps;
				}
			}
			new AsyncTask<Location, Integer, Message>() {
				@Override
				protected Message doInBackground(Location... params) {
					Message msg = null;
					// nAreaGubun tells the server the source: 0 for a GPS location, 1 for any
					// other provider and 2 when no location was known.
					int nAreaGubun = 1;
					String sUpdateDate = "";
					msg = new Message();
					msg.what = 2;
					if (params[0] != null) {
						if (params[0].getProvider().equals(LocationManager.GPS_PROVIDER)) {
							nAreaGubun = 0;
						}

						// If the conversion throws, tmX and tmY keep the values left by the
						// previous user of these shared fields.
						sUpdateDate = Utility.getDateFormat(params[0].getTime(), "yyyy-MM-dd HH:mm:ss");
						try {
							double[] dfTemp = Utility.LLToTM(params[0].getLatitude(), params[0].getLongitude());
							tmX  = (long) dfTemp[0];
							tmY  = (long) dfTemp[1];
						} catch (Exception e) {
						}
					} else {
						// default TM coordinates when no location is known
						tmX = 197817;
						tmY = 451896;
						nAreaGubun = 2;
						sUpdateDate = "";
					}


					// The procedure receives seven inputs: the code 1, phone number, branch code,
					// TM X and Y, the source code and the location time. A successful run only
					// switches msg.what to 0.
					JNIHelper jni = new JNIHelper(g_Context,false);
					if (jni.bConnect()) {
						jni.setCommandText("dbo.mbsp_m_cust_tm_location_update");
						Vector<JNIPARAMETER> Params = new Vector<JNIPARAMETER>();
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
						Params.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), tmX));
						Params.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), tmY));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "" + nAreaGubun));
						Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sUpdateDate));
						jni.setParameter(Params);

						try {
							if (jni.IsExcute(false)) {
								msg.what = 0;
							}
						} catch (Exception e) {

						} finally {
							jni.ConnectClose(); 
						}
					}

					return msg;
				}

				@Override
				protected void onPostExecute(Message msg) {
					if (msg.what == 2) {
						
					}
					// The call is placed after the update finishes, even if the connection or
					// procedure failed, so reporting never prevents dialling.
					StaticObj.Calling(sTelNo);
				}

			}.execute(loc, null, null);

		}
	}

	/**
	 * Returns 0 to 3 as used by the location helpers. On API 19 and later, the LOCATION_MODE
	 * setting (off, sensors only, battery saving, high accuracy) maps directly onto 0, 1, 2 and 3.
	 * Earlier versions derive the same code from the allowed-provider list.
	 */
	public static int GpsStatus(Context context) {
		int status = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				status = android.provider.Settings.Secure.getInt(context.getContentResolver(),
						android.provider.Settings.Secure.LOCATION_MODE);
			} catch (Exception e) {

			}
		} else {
			// Example: the provider list "network,gps" contains both names and gives 3, "network"
			// alone gives 2, and an empty list leaves 0.
			String locationProviders = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (!TextUtils.isEmpty(locationProviders)) {
				if (locationProviders.toLowerCase().indexOf("gps") >= 0
						&& locationProviders.toLowerCase().indexOf("network") >= 0) {
					status = 3;
				} else if (locationProviders.toLowerCase().indexOf("gps") >= 0) {
					status = 1;
				} else if (locationProviders.toLowerCase().indexOf("network") >= 0) {
					status = 2;
				}
			}
		}

		return status;
	}

	static void noOp() {
	}

	/**
	 * Reads the SIM line number into sDpNum and rewrites a leading +82 country code as 0. It then
	 * keeps the text Utility.getNumber returns and stores a hex copy in sDpNumHex.
	 */
	public static void PhoneNumberCheck(TelephonyManager telephonyManager) {
		try {
			sDpNum = telephonyManager.getLine1Number();
		} catch (Exception e) {
			sDpNum = null;
		}

		try {
			if (sDpNum != null) {
				// Worked example: +821012345678 has 13 characters and starts with +82, so it
				// becomes 01012345678. Parsed as a long, that is 1012345678, whose hex text is
				// 3c572b4e.
				if (sDpNum.length() > 11) {
					if (sDpNum.substring(0, 3).compareTo("+82") == 0) {
						sDpNum = "0" + sDpNum.substring(3);
					}
				}
				sDpNum = Utility.getNumber(sDpNum).trim();
				// Numbers outside 10 to 11 characters leave sDpNumHex at its previous value. The
				// leading 0 is lost in the hex form, and searchRecommend restores it by prefixing
				// 0.
				if (sDpNum.length() >= 10 && sDpNum.length() <= 11) {
					sDpNumHex = Long.toHexString(Long.parseLong(sDpNum));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The first press shows a hint and starts a daemon timer; a press while progTimer is set calls
	 * progExit.
	 */
	public static void ProgClose(String strMsg) {

		// a second press while the timer runs (about 3 seconds) exits
		if (progTimer != null) {
			progExit();
		} else {
			showToast("종료를 원하시면 뒤로 버튼을 한번 더 눌러주세요.");
			// The task runs at once and then every second, so it clears progTimer on its third
			// run, about two seconds after the first press.
			progTimer = new Timer(true);
			progTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					progCloseCount++;
					if (progCloseCount >= 3) {
						progCloseCount = 0;
						progTimer.cancel();
						progTimer = null;
					}
				}
			}, 0, 1000);
		}
	}

	/**
	 * Confirmation popup with the given message; OK ends the process through progExit, and Cancel
	 * only closes the popup.
	 */
	public static void ProgClose2(String strMsg) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View Layout = inflater.inflate(R.layout.alert_prog_exit, null);

		TextView tvMessage = (TextView) Layout.findViewById(R.id.TXT_P_MESSAGE);
		tvMessage.setText(strMsg);
		Button btn_Cancel = (Button) Layout.findViewById(R.id.BTN_POP_CANCEL);
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});

		Button btn_Ok = (Button) Layout.findViewById(R.id.BTN_POP_OK);
		btn_Ok.setBackgroundResource(R.drawable.i_button_black);
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				progExit();
			}
		});


		CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
		builder.setContentView(Layout);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends a POST with no body to the URL and returns the response decoded as UTF-8. Any failure,
	 * including a missing entity, returns an empty string.
	 */
	private static String httpGetText(String url) {
		String rtnText = "";
		String texturl = url;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(texturl);
			HttpResponse response = client.execute(post);
			InputStream is = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops the line terminators, so a multi-line reply arrives as one joined
			// string.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			rtnText = sb.toString();
		} catch (Exception e) {
		}
		return rtnText;
	}

	/**
	 * Fire-and-forget call of the safe-message procedure with two inputs and two outputs.
	 * sendCustSMS passes the operating day and the order number, and no result reaches the caller.
	 */
	static void sendSafeMessage(final Context parent, final String messages, final String strHp) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				JNIHelper jni = new JNIHelper(parent,false);
				if (jni.bConnect()) {
					jni.setCommandText("dbo.mbsp_m_cust_safe_msg_send ");
					Vector<JNIPARAMETER> Params = new Vector<JNIPARAMETER>();
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), messages));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), strHp));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					jni.setParameter(Params);
					
					try {
						if (jni.IsExcute(false)) {
							jni.OutPutString(2);
							jni.OutPutString(3);
						}
					} catch (Exception e) {
					} finally {
						jni.ConnectClose();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute(null, null, null);
	}
	/**
	 * With true, it records that first login is done, saves the branch name and phone from
	 * loginInfo as intro values, and returns true. With false, it only reads the flag, which
	 * defaults to true, so a device that never logged in counts as a first login.
	 */
	private static boolean handleFirstLogin(boolean bFirstLogin) {
		boolean rec = true;
		if (bFirstLogin) {
			g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME + "_FirstLogin", false).commit();
			g_Context.getSharedPreferences(PREF_NAME, 0).edit().putString("INTRO_NAME", loginInfo.getsJisaNm()).commit();
			g_Context.getSharedPreferences(PREF_NAME, 0).edit().putString("INTRO_TEL", loginInfo.getsJisaTel()).commit();

		} else {
			rec = g_Context.getSharedPreferences(PREF_NAME, 0).getBoolean(PREF_NAME + "_FirstLogin", true);
		}
		return rec;
	}

	/**
	 * Adds the branch phone as a device contact once: one raw contact, then phone, name and photo
	 * rows attached to its id. The done flag is written only after every insert succeeds, so an
	 * exception returns early and the next call tries again.
	 */
	public static void addAddress(Context parent) {
		if (loginInfo != null) {
			if (!parent.getSharedPreferences(StaticObj.PREF_NAME, 0).getBoolean(StaticObj.PREF_NAME + "_ADDRESS_ADD", false)) {
				String sPhone = loginInfo.getsJisaTel();
				String sName = loginInfo.getsJisaNm();

				if (!TextUtils.isEmpty(sName)) {
					// The name is wrapped in dashes; a branch name X is stored as -X-.
					sName = "-" + sName + "-";

					try {
						ContentValues values = new ContentValues();
						values.put(ContactsContract.RawContacts.CONTACT_ID, 0);
						values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, sName);
						values.put(ContactsContract.RawContacts.AGGREGATION_MODE,
								ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

						Uri insertUri = parent.getContentResolver()
								.insert(ContactsContract.RawContacts.CONTENT_URI, values);
						// parseId takes the row id from the returned content URI; each following
						// data row points at it through RAW_CONTACT_ID.
						long raw_id = ContentUris.parseId(insertUri);

						values.clear();
						values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_id);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, sPhone);
						parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

						values.clear();
						values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, raw_id);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sName);
						parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

						// The launcher icon is encoded as PNG for the photo row; PNG is lossless,
						// so the quality argument has no effect.
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						BitmapFactory.decodeResource(parent.getResources(), R.mipmap.ic_launcher_cust)
								.compress(Bitmap.CompressFormat.PNG, 100, os);

						values.clear();
						values.put(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, raw_id);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
						values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, os.toByteArray());
						parent.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
						values.clear();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					parent.getSharedPreferences(StaticObj.PREF_NAME, 0).edit().putBoolean(StaticObj.PREF_NAME + "_ADDRESS_ADD", true)
							.commit();
				}
			}
		}
	}

	/**
	 * Asks the launcher for a home-screen shortcut to intent through the install-shortcut
	 * broadcast. An empty title falls back to the app name, and the duplicate extra asks for no
	 * second copy.
	 */
	public static void addShortcut(Context context, Intent intent, String sTitle) {
		if (TextUtils.isEmpty(sTitle)) {
			sTitle = context.getResources().getString(R.string.app_name);
		}

		Intent iShortcut = new Intent();
		iShortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
		iShortcut.putExtra("android.intent.extra.shortcut.NAME", sTitle);
		iShortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher_cust));
		iShortcut.putExtra("duplicate", false);

		iShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(iShortcut);
	}

	/**
	 * Sends the answer to a pushed message on a background thread: the code 1, the message
	 * sequence id, the answer text and an empty fourth input, followed by two output slots.
	 */
	public static void alarmResponse(final Context context, final String sSeqid, final String sContent) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				JNIHelper jni = new JNIHelper(context,false);
				if (jni.bConnect()) {
					jni.setCommandText("dbo.ssp_m_biz_cust_smart_msg_response");
					Vector<JNIPARAMETER> Params = new Vector<JNIPARAMETER>();
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sSeqid));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sContent));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), ""));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					Params.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					jni.setParameter(Params);
					
					try {
						if (jni.IsExcute(false)) {
							jni.OutPutString(4);
							jni.OutPutString(5);
						}
					} catch (Exception e) {
					} finally {
						jni.ConnectClose();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Shows a one-button notice. A non-empty title selects the layout with a title bar.
	 */
	public static void alertNotice(Message msg) {
		
		String strTitle = "", strMessage = "";
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		MESSAGEINFO msgInfo;
		// obj must be a MESSAGEINFO or a String; anything else fails the String cast below.
		if(msg.obj instanceof MESSAGEINFO){
			msgInfo = (MESSAGEINFO) msg.obj;
		}else{
			msgInfo = null;
		}
		if(msgInfo!=null){
			strTitle = msgInfo.getsTitle();			
			strMessage = msgInfo.getsMessage();
		}else{
			strMessage =(String) msg.obj;
		}

		

		LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View Layout;
		if (!TextUtils.isEmpty(strTitle)) {
			Layout = inflater.inflate(R.layout.alert_notice, null);
			TextView tvTitle = (TextView) Layout.findViewById(R.id.TXT_P_TITLE);
			tvTitle.setText(strTitle);
		} else {
			Layout = inflater.inflate(R.layout.alert_notice_none_title, null);
		}

		TextView tvMessage = (TextView) Layout.findViewById(R.id.TXT_P_MESSAGE);
		TextPaint tp = tvMessage.getPaint();
		// Each line is cut by Utility.TextCut to 80 percent of screen_width, and a newline follows
		// each one; on a 1080-pixel-wide screen, each line gets 864 pixels.
		String[] arrMSG = Utility.split(strMessage, "\n");
		StringBuilder sbMSG = new StringBuilder();
		for (String msg1 : arrMSG) {
			msg1 = Utility.TextCut(tp, msg1, (int) (screen_width * 0.8));
			sbMSG.append(msg1).append("\n");
		}
		tvMessage.setText(sbMSG.toString());
		Button btn_Ok = (Button) Layout.findViewById(R.id.BTN_POP_OK);
		btn_Ok.setBackgroundResource(R.drawable.i_button_black);
		btn_Ok.setText("확인");
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});


		CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);

		builder.setContentView(Layout);
		dialog = builder.create();
		dialog.show();
	}


	/**
	 * Trims the text, appends it and colours exactly the appended range, found by counting back
	 * from the new end. For example, ssb "Hi" plus " red " adds "red" and colours positions 2 to
	 * 5.
	 */
	public static void appendColored(SpannableStringBuilder ssb, String strContent, int nColor) {
		strContent = strContent.trim();
		try {
			ssb.append(strContent);
			ssb.setSpan(new ForegroundColorSpan(nColor), ssb.length() - strContent.length(), ssb.length(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same range rule as appendColored, with a bold span. INCLUSIVE_EXCLUSIVE makes text later
	 * inserted at the start of the range bold too.
	 */
	public static void appendBold(SpannableStringBuilder ssb, String strContent) {
		strContent = strContent.trim();
		try {
			ssb.append(strContent);
			ssb.setSpan(new StyleSpan(Typeface.BOLD), ssb.length() - strContent.length(), ssb.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both spans are set on a separate SpannableString before appending, so they cover only the
	 * new text wherever ssb ends.
	 */
	public static void appendBoldColored(SpannableStringBuilder ssb, String strContent, int nColor) {
		strContent = strContent.trim();
		try {
			SpannableString ss = new SpannableString(strContent);
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, strContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(nColor), 0, strContent.length(), 0);
			ssb.append(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The trimmed text is used as a regular expression over the whole builder, and every match is
	 * made bold. Characters such as ( or + follow regex rules, and an invalid pattern is only
	 * logged.
	 */
	public static void appendMatchBold(SpannableStringBuilder ssb, String strContent) {
		if (TextUtils.isEmpty(strContent))
			return;
		try {
			String strValue = ssb.toString();
			Pattern mPattern = Pattern.compile(strContent.trim());
			Matcher mMatcher = mPattern.matcher(strValue);
			while (mMatcher.find()) {
				ssb.setSpan(new StyleSpan(Typeface.BOLD), mMatcher.start(), mMatcher.end(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * AbsoluteSizeSpan with one argument takes the size in pixels, not dp.
	 */
	public static void appendSize(SpannableStringBuilder ssb, String strContent, int nSize) {
		strContent = strContent.trim();
		try {
			ssb.append(strContent);
			ssb.setSpan(new AbsoluteSizeSpan(nSize), ssb.length() - strContent.length(), ssb.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Dialog noticeDialog;
	static int nStatus;
	static Vector<ShowLodingProgress> vecProgress;
	static Pattern pattern;

	/**
	 * Unlike the other append helpers, this one has no try/catch, so a null text throws to the
	 * caller.
	 */
	static public void appendSizeColor( SpannableStringBuilder ssb , String text , int size, int color) {
		text = text.trim() ;
		SpannableString ss = new SpannableString(text) ;
		ss.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);		
		ssb.append(ss) ;
	}

	/**
	 * The "1".equals("1") test is always true, so the dark button background is always applied;
	 * chkSetBg and txtTitleBg use the same test.
	 */
	static public void btnSetBg(Button btn)	
	{
		if("1".equals("1"))
		{
			btn.setBackgroundResource(R.drawable.i_button_black);
		}
	}

	static public void chkSetBg(Button btn)
	{
		if("1".equals("1"))
		{
			btn.setBackgroundResource(R.mipmap.check_green_on);
		}
	}

	/**
	 * 0 and 2 equal GeoSystem.kGeographic and GeoSystem.kTmMid, declared at the end of this class.
	 */
	static public GeoTransPoint conv(double sx,double sy)
	{
		return GeoTrans.convert(0, 2, new GeoTransPoint (sx,sy));
	}



	/**
	 * Appends the trimmed text with underline and bold over its whole length.
	 */
	static public void appendUnderLine( SpannableStringBuilder ssb , String text) {
		text = text.trim() ;
		try
		{
			SpannableString ss = new SpannableString(text) ;
			ss.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.append(ss) ;
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}



	/**
	 * Builds the ad page URL with CateCd fixed to 2. For example, branch A1, phone 01012345678 and
	 * mileage 1500 give the query JisaCd=A1&CateCd=2&CustHP=01012345678&CustMile=1500. Values are
	 * inserted as given.
	 */
	static public  String buildAddPageUrlString(String _jisaCode, String _phoneNum, String _mileage)
	{
		String surl = System.getProperty("notice.server", "http://notice.example/") + "Common/BoardMobile.aspx?JisaCd=%s&CateCd=%s&CustHP=%s&CustMile=%s";
		surl = String.format(surl,_jisaCode,"2",_phoneNum,_mileage);


		return surl;
	}
	/**
	 * Check-page variant of the builder above, without the mileage parameter.
	 */
	static public  String buildAddPageCheckUrlString(String _jisaCode,String _phoneNum)
	{
		String surl = System.getProperty("notice.server", "http://notice.example/") + "Common/BoardMobileIF.aspx?JisaCd=%s&CateCd=%s&CustHP=%s";
		surl = String.format(surl,_jisaCode,"2",_phoneNum);
		return surl;
	}

	/**
	 * Compares server versions with INT_VERSION. A newer full version only sets VERSION_NEW, while
	 * a newer required version also opens updateAlert(true), whose cancel exits. With INT_VERSION
	 * 10175: full 10180 and required 10175 flag the update, while required 10176 forces the popup.
	 */
	public static void chkVersion()
	{
		if(loginInfo==null)
		{
			return;
		}
		int fullVersion = Utility.StringToInt(loginInfo.getsVersion());
		int permVersion = Utility.StringToInt(loginInfo.getsVersionPerm());
		if(fullVersion > INT_VERSION)
		{
			VERSION_NEW = true;
			if(permVersion > INT_VERSION)
			{
				updateAlert(true);
			}
		}
	}

	/**
	 * str is the clip label and data is the copied text.
	 */
	static public void copyClipboard(String str, String data)
	{
		ClipboardManager clipboardManager = (ClipboardManager)g_Context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipboardData = ClipData.newPlainText(str, data);
		clipboardManager.setPrimaryClip(clipboardData);
		showToast("복사 되었습니다.");
	}

	// Loads today's open orders (send states 00, 01, 02, 06) of the logged-in customer into mVecOrd
	public static void custOrderStatus()
	{
		// Clearing ordStatus and mVecOrd first means a failed query leaves no stale order behind.
		bOrdSearchIng = true;
		ordStatus = null;
		mVecOrd.clear();

		JNIHelper helper = new JNIHelper(g_Context, false);
		if(helper.bConnect())
		{
			helper.setCommandText("dbo.mbsp_s_cust_today_order_01");
			Vector<JNIPARAMETER> vecParam = new Vector<JNIPARAMETER>();
			vecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
			vecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
			vecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsCustNo()));
			vecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));
			helper.setParameter(vecParam);
			try
			{
				// IsExcute(true) is used here and elsewhere when a recordset is read, and
				// IsExcute(false) when only output slots are needed.
				if(helper.IsExcute(true) && helper.RecordCount() > 0)
				{
					while(!helper.IsEOF())
					{
						ORDERINFO orderinfo = new ORDERINFO();
						String sSendSt = helper.GetFieldString("ORD_SENDST");
						// Only send states 00, 01, 02 and 06 are copied; other rows are skipped,
						// but the cursor still advances below.
						if(sSendSt.equals("00") || sSendSt.equals("01") || sSendSt.equals("02") || sSendSt.equals("06"))
						{
							orderinfo.setStrOperDay(helper.GetFieldString("OPER_DAY"));
							orderinfo.setStrOrdNo(helper.GetFieldString("ORD_NO"));
							orderinfo.setStrSendSt(sSendSt);
							orderinfo.setStrOrdType(helper.GetFieldString("ORD_SENDSTNM"));
							orderinfo.setStrStart(helper.GetFieldString("ORD_START"));
							orderinfo.setStrStartAreaCod(helper.GetFieldString("START_AREA_COD"));
							orderinfo.setlStartPOI(helper.GetFieldLong("START_POI_ID"));
							orderinfo.setlStartTmX(helper.GetFieldLong("START_TM_X_POS"));
							orderinfo.setlStartTmY(helper.GetFieldLong("START_TM_Y_POS"));
							orderinfo.setStrDest(helper.GetFieldString("ORD_LOCAL"));
							orderinfo.setStrDestAreaCod(helper.GetFieldString("DEST_AREA_COD"));
							orderinfo.setlDestPOI(helper.GetFieldLong("LOCAL_POI_ID"));
							orderinfo.setlDestTmX(helper.GetFieldLong("LOCAL_TM_X_POS"));
							orderinfo.setlDestTmY(helper.GetFieldLong("LOCAL_TM_Y_POS"));
							orderinfo.setlPay(helper.GetFieldLong("ORD_PAY"));
							orderinfo.setStrDestDetail(helper.GetFieldString("MAP_EPOS_LNM"));
							orderinfo.setStrDestAreaNm(helper.GetFieldString("LOCAL_AREA_NM"));
							orderinfo.setStrStartDetail(helper.GetFieldString("MAP_SPOS_LNM"));
							orderinfo.setStrStartAreaNm(helper.GetFieldString("START_AREA_NM"));
							orderinfo.setlPayTip(helper.GetFieldLong("TIP_PAY"));
							orderinfo.setStrDrivNm(helper.GetFieldString("DRIV_NM"));
							orderinfo.setStrBoName(helper.GetFieldString("BO_NAME"));
							orderinfo.setStrBoInsurance(helper.GetFieldString("BO_INSURANCE"));
							orderinfo.setlDrivTMX(helper.GetFieldLong("DRIV_START_TM_X_POS"));
							orderinfo.setlDrivTMY(helper.GetFieldLong("DRIV_START_TM_Y_POS"));
							orderinfo.setnDrivSex(helper.GetFieldInt("SEX_TYPE"));
							orderinfo.setStrCardYn(helper.GetFieldString("CARD_YN"));
							orderinfo.setStrCustNm(helper.GetFieldString("CUST_NM"));
							orderinfo.setStrCustHp(helper.GetFieldString("CUST_HP"));
							orderinfo.setStrOrdSalesCD(helper.GetFieldString("ORD_SALESCD"));
							orderinfo.setStrCustTel(helper.GetFieldString("CUST_TEL1"));
							orderinfo.setStrOrdKmRange(helper.GetFieldString("ORD_KMRANGE"));
							orderinfo.setStrJisaTel(helper.FieldValue("ORDJISA_TEL"));
							orderinfo.setStrDate(helper.GetFieldString("ORD_DATE"));
							orderinfo.setStrDrivHp(helper.GetFieldString("DRIV_HP"));
							orderinfo.setStrMemo(helper.GetFieldString("CUST_MEMO"));
							orderinfo.setnTakSong(Utility.StringToInt(helper.GetFieldString("TAKSONG_FLAG")));
							orderinfo.setlMileage(helper.GetFieldLong("REMAIN_PAY"));
							mVecOrd.add(orderinfo);
						}
						helper.IsRecordsetNext();
					}
				}
			}
			catch (Exception e)
			{
				ordStatus = null;
				e.printStackTrace();
				bOrdSearchIng = false;
			}
			finally
			{
				helper.ConnectClose();
				bOrdSearchIng = false;
			}
		}

		// ordStatus becomes a clone of the first open order, and isOneMoreOrd turns true at the
		// second. For example, rows in states 01 and 02 give ordStatus from the 01 row and
		// isOneMoreOrd true.
		isOneMoreOrd = false;
		int nCount = 0;
		for(ORDERINFO orderinfo : mVecOrd)
		{
			if(orderinfo.getStrSendSt().equals("00") || orderinfo.getStrSendSt().equals("01")
					|| orderinfo.getStrSendSt().equals("02") || orderinfo.getStrSendSt().equals("06"))
			{
				if(nCount == 0)
				{
					ordStatus = (ORDERINFO) orderinfo.clone();
				}
				nCount++;
			}
			if(nCount > 1)
			{
				isOneMoreOrd = true;
				break;
			}
		}
	}

	/**
	 * Creates the helper only once; later calls keep the existing one.
	 */
	public static void dbCreate() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(g_Context.getApplicationContext());
		}
	}

	/**
	 * Soft-deletes the search history of one type by setting nDelete to 1 on rows still at 0, so
	 * insertHistory no longer matches them. Returns false only when the update throws.
	 */
	public static boolean delHistoryList(int nType)
	{
		boolean bResult = true;
		if(db == null)
		{
			db = dbHelper.getWritableDatabase();
		}
		try
		{
			ContentValues value = new ContentValues();
			value.put("nDelete", 1);
			// Only rows still at 0 are touched, so a repeated call changes nothing further.
			db.update("areaSearchTbl", value, "nDelete = ? And nType = ?", new String[] { "0", "" + nType });
		}
		catch (Exception e)
		{
			bResult = false;
		}
		return bResult;
	}

	// Registers a placeholder order once for a new customer
	public static void emptyOrderSave()
	{
		// The _FirstOrder flag makes this a one-time step per install once the save succeeds.
		boolean bFirstOrder = g_Context.getSharedPreferences(PREF_NAME, 0).getBoolean(PREF_NAME + "_FirstOrder", false);
		String sMessage = "신규고객입니다.";
		// Runs only for a customer the server marks as new or one with no customer number yet.
		if(!bFirstOrder && (loginInfo.isCustNew() || TextUtils.isEmpty(loginInfo.getsCustNo())))
		{
			// A stored route code 02 switches the message text; without a stored code, the default
			// 00 keeps the plain new-customer text.
			if(g_Context.getSharedPreferences(PREF_NAME, 0).getString(PREF_NAME + "_ROUTECD", "00").equals("02"))
			{
				sMessage = "예시사가 배정한 신규고객.";
			}
			String sDest = TextUtils.isEmpty(loginInfo.getsCustNo()) ? sMessage + " 등록해주세요." : sMessage;

			ORDERINFO orderinfo = new ORDERINFO();
			orderinfo.setStrOperDay("");
			orderinfo.setStrOrdNo("");
			orderinfo.setStrCustNm("");
			orderinfo.setStrOrdSalesCD(loginInfo.getsJisaCD());
			orderinfo.setStrCustHp(sDpNum);
			orderinfo.setStrCustTel(sDpNum);
			orderinfo.setStrStartAreaCod("");
			orderinfo.setlStartPOI(0L);
			orderinfo.setlStartTmX(0L);
			orderinfo.setlStartTmY(0L);
			orderinfo.setStrStartDetail("");
			orderinfo.setStrStart("");
			orderinfo.setlPay(loginInfo.getlOrdPayMin());
			orderinfo.setStrDest(sDest);
			if(saveOrder("I", "0", orderinfo, "1").getStrRtn().equals("00"))
			{
				g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME + "_FirstOrder", true).commit();
			}
		}
	}

	// Shows a notice dialog whose OK button exits the app
	public static void exitNotice(Message msg)
	{
		// Uses its own noticeDialog field, so it does not close dialogs opened by alertNotice or
		// updateAlert; the OK button ends the process.
		if(noticeDialog != null && noticeDialog.isShowing())
		{
			noticeDialog.dismiss();
			noticeDialog = null;
		}

		MESSAGEINFO msgInfo;
		if(msg.obj instanceof MESSAGEINFO)
		{
			msgInfo = (MESSAGEINFO) msg.obj;
		}
		else
		{
			msgInfo = null;
		}

		String sTitle;
		String sMessage;
		if(msgInfo != null)
		{
			sTitle = msgInfo.getsTitle();
			sMessage = msgInfo.getsMessage();
		}
		else
		{
			sMessage = (String) msg.obj;
			sTitle = "";
		}

		LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if(!TextUtils.isEmpty(sTitle))
		{
			view = inflater.inflate(R.layout.alert_notice, null);
			((TextView) view.findViewById(R.id.TXT_P_TITLE)).setText(sTitle);
		}
		else
		{
			view = inflater.inflate(R.layout.alert_notice_none_title, null);
		}
		((TextView) view.findViewById(R.id.TXT_P_MESSAGE)).setText(sMessage);

		Button btnOk = (Button) view.findViewById(R.id.BTN_POP_OK);
		btnOk.setBackgroundResource(R.drawable.i_button_black);
		btnOk.setText("확인");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticObj.noticeDialog.dismiss();
				StaticObj.progExit();
			}
		});

		CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
		builder.setContentView(view);
		noticeDialog = builder.create();
		noticeDialog.show();
	}


	/**
	 * Fills sido, si-gun-gu, gu and dong from the space-separated address and asks getAreaCod for
	 * the area code, retrying with a shorter split when the first try finds nothing. The code,
	 * possibly empty, is stored on the same object that is returned.
	 */
	public static POIDATA getAddressSearch(POIDATA pData)
	{
		String Address = pData.getsAddress();
		String [] strAddArray = Utility.split(Address, " ");
		ArrayList<String> vecAddress = new ArrayList<String>();

		for(int i=0;i<strAddArray.length;i++)
		{
			if(strAddArray[i] != null && strAddArray[i].equals("") == false)
			{
				vecAddress.add(strAddArray[i]);
			}
		}

		String strAreaCod = "";
		// Example with four or more words: for 'A시 B구 C동 12', the first try uses gu C동 and dong
		// 12. When that finds no code, gu is cleared and dong becomes C동.
		if(vecAddress.size() >= 4)
		{
			pData.setsSido(vecAddress.get(0));
			pData.setsSiGunGu(vecAddress.get(1));
			pData.setsGu(vecAddress.get(2));
			pData.setsDong(vecAddress.get(3));
			strAreaCod = StaticObj.getAreaCod(pData);
			if(TextUtils.isEmpty(strAreaCod))
			{
				pData.setsGu("");
				pData.setsDong(vecAddress.get(2));
				strAreaCod = StaticObj.getAreaCod(pData);	
			}

		}
		else
		{
			// With fewer than four words, the dong comes from the first word of the place name
			// instead of the address.
			String sDong = pData.getsFname();
			try
			{
				String [] strDongArray = Utility.split(sDong, " ");
				if(strDongArray.length > 0)
					sDong = strDongArray[0];
			}
			catch (Exception e)
			{

			}

			// With three words: sido, si-gun-gu and gu come from the address, then a retry runs
			// without gu. Two words skip gu from the start. One word or none leaves the area code
			// empty.
			if(vecAddress.size() >=3)
			{
				pData.setsSido(vecAddress.get(0));
				pData.setsSiGunGu(vecAddress.get(1));
				pData.setsGu(vecAddress.get(2));
				pData.setsDong(sDong);
				strAreaCod = StaticObj.getAreaCod(pData);
				
				if(TextUtils.isEmpty(strAreaCod))
				{
					pData.setsGu("");
					strAreaCod = StaticObj.getAreaCod(pData);
				}
			}
			else if(vecAddress.size() >=2)
			{
				pData.setsSido(vecAddress.get(0));
				pData.setsSiGunGu(vecAddress.get(1));
				pData.setsGu("");
				pData.setsDong(sDong);
				strAreaCod = StaticObj.getAreaCod(pData);
			}

		}

		pData.setsAreaCd(strAreaCod);

		return pData;
	}


	// Syncs the device's mobile contacts into addressTbl on a background thread
	public static void getAddressList() {
		new Thread() {
			@Override
			public void run() {
				try {

					// Runs on its own thread and replaces the shared db handle with a writable
					// one.
					StaticObj.db = StaticObj.dbHelper.getWritableDatabase();

					Vector<TELINFO> vec = new Vector<TELINFO>();
					int nAddressCount= 0;

					// The number of rows already stored decides between a full first insert and an
					// incremental sync.
					nAddressCount = Utility.nTblCount("addressTbl");

					ContentResolver cr = StaticObj.g_Context.getContentResolver();

					long before = System.currentTimeMillis();
					Cursor cu = cr.query(
							ContactsContract.Contacts.CONTENT_URI,
							null,
							null,
							null,
							null);

					try {
						if (cu != null) {

							while (cu.moveToNext())
							{
								String contacdID = cu.getString(cu.getColumnIndex(ContactsContract.Contacts._ID));
								String Name = cu.getString(cu.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								Cursor phones = cr.query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[] { contacdID }, null);

								if (phones != null) {
									try {
										while (phones.moveToNext()) {
											String PhoneNum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
											if (!TextUtils.isEmpty(PhoneNum)) {
												// Only numbers whose text begins with 01 are kept;
												// 010-1234-5678 is kept, while 02-123-4567 is
												// skipped.
												if (PhoneNum.indexOf("01") == 0) {
													vec.add(new TELINFO(Name, PhoneNum, contacdID));
												}
											}
										}
									} catch (Exception e) {
									}
								}

								if (phones != null) {
									phones.close();
								}
							}

						}
					} catch (Exception e) {
					}

					if (cu != null) {
						cu.close();
					}

					ContentValues value;
					// An empty table receives every collected entry with nView 2 and nViewCount 1.
					if (nAddressCount == 0) {

						for (TELINFO tel : vec) {

							value = new ContentValues();
							value.put("sPhoneNum", tel.getsPhoneNum());
							value.put("sName", tel.getsName());
							value.put("nView", 2);
							value.put("nViewCount", 1);
							value.put("ContacdID", tel.getContacdID());
							StaticObj.db.insert("addressTbl", null, value);
							value.clear();
							value = null;
						}
					} else {
						// When the stored count equals the number collected, nothing changes.
						// Otherwise, stored rows absent from the device are deleted and device
						// entries absent from the table are inserted.
						if (nAddressCount != vec.size()) {

							Cursor mCr = Utility.selectTbl("addressTbl", "nID,sPhoneNum,sName,ContacdID", null, "nID");

							while (mCr.moveToNext()) {
								String name = mCr.getString(mCr.getColumnIndex("sName"));
								String phoneNum = mCr.getString(mCr.getColumnIndex("sPhoneNum"));
								String nID = mCr.getString(mCr.getColumnIndex("nID"));
								String cuntacdID = mCr.getString(mCr.getColumnIndex("ContacdID"));

								boolean bDelete = true;

								for (TELINFO item : vec) {
									// A stored row is kept only when its name, number and contact
									// id all match one device entry.
									if (name.equals(item.getsName()) && phoneNum.equals(item.getsPhoneNum()) && cuntacdID.equals(item.getContacdID())) {
										bDelete = false;
										break;
									}
								}
								if (bDelete) {
									StaticObj.db.delete("addressTbl", "nID = ? And ContacdID = ? ", new String[] { nID, cuntacdID });
								}
							}

							for (TELINFO tInfo : vec) {
								// single quotes are doubled so they stay inside the SQL literals
								int nPhone = Utility.nTblWhereCount("addressTbl", "sPhoneNum = '" + tInfo.getsPhoneNum().replace("'", "''") + "' And sName ='" + (tInfo.getsName() == null ? null : tInfo.getsName().replace("'", "''")) + "' And ContacdID = '" + (tInfo.getContacdID() == null ? null : tInfo.getContacdID().replace("'", "''")) + "'");
								if (nPhone == 0) {

									value = new ContentValues();
									value.put("sPhoneNum", tInfo.getsPhoneNum());
									value.put("sName", tInfo.getsName());
									value.put("nView", 2);
									value.put("nViewCount", 1);
									value.put("ContacdID", tInfo.getContacdID());
									StaticObj.db.insert("addressTbl", null, value);
									value.clear();
									value = null;
								}
							}

						}

					}
					long after = System.currentTimeMillis();
					long ms = after - before;
				} catch (Exception e) {
				}
			};
		}.start();
	}

	/**
	 * Looks up the area code for the four name parts; any failure returns an empty string.
	 */
	public static String getAreaCod(POIDATA poidata) {
		JNIHelper jniHelper = new JNIHelper(g_Context, false);

		if(jniHelper.bConnect()) {
			jniHelper.setCommandText("dbo.mbsp_s_area_cod_from_area_nm");
			
			Vector<JNIPARAMETER>				mVecParam	= new Vector<JNIPARAMETER>();
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), poidata.getsSido()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), poidata.getsSiGunGu()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), poidata.getsGu()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), poidata.getsDong()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			
			jniHelper.setParameter(mVecParam);
			
			try {
				if(jniHelper.IsExcute(false)) {
					// Slot 4, the fifth parameter after sido, si-gun-gu, gu and dong, is the only
					// output.
					return jniHelper.OutPutString(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				jniHelper.ConnectClose();
			}
		}
		
		return "";
	}

	/**
	 * Resolves the area for the point's TM coordinates. When the server returns an area code, the
	 * four name parts, code and POI id are filled from its outputs; otherwise it falls back to
	 * getAddressSearch on the point's address text.
	 */
	public static POIDATA getAreaName(POIDATA poidata) {
		JNIHelper jniHelper = new JNIHelper(g_Context, false);

		if(jniHelper.bConnect()) {
			jniHelper.setCommandText("dbo.mbsp_s_cust_near_poi");
			
			Vector<JNIPARAMETER>				mVecParam	= new Vector<JNIPARAMETER>();
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), poidata.getlTmX()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), poidata.getlTmY()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(), ""));
			
			jniHelper.setParameter(mVecParam);
			
			try {
				if(!jniHelper.IsExcute(true)) {
					return poidata;
				}
				
				// getPoiSearch calls the same procedure and uses slot 2 as the place text; here
				// only slots 3 to 5 are kept.
				jniHelper.OutPutString(2);
				String sAreaCd	= jniHelper.OutPutString(3);
				String sAreaNm	= jniHelper.OutPutString(4);
				long lPoiId		= jniHelper.OutPutLong(5);
				
				if(!TextUtils.isEmpty(sAreaCd)) {
					// area name comes back as "sido/sigungu/gu/dong"
					String[] sAreaParts = Utility.split(sAreaNm, "/");
					poidata.setsSido(sAreaParts[0]);
					poidata.setsSiGunGu(sAreaParts[1]);
					poidata.setsGu(sAreaParts[2]);
					poidata.setsDong(sAreaParts[3]);
					poidata.setsAreaCd(sAreaCd);
					poidata.setlPoiId(lPoiId);
					return poidata;
				}
				
				// This fallback runs while the near-POI connection is still open; getAddressSearch
				// opens its own connections for each getAreaCod call.
				poidata = getAddressSearch(poidata);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				jniHelper.ConnectClose();
			}
		}
		
		return poidata;
	}

	/**
	 * Hands search results to the screen named by SEARCH_DAUM. With bSingle, the first result goes
	 * in a what-20 message; otherwise the screen's mVecPoi is replaced by a copy and a what-10
	 * message tells it to refresh. The settings and store-order screens always get the list form.
	 */
	public static void getAreaSearch(String sSearch, boolean bSingle, Vector<POIDATA> mVecResult) {
		new Vector<>();
		new Vector<>();
		Vector<POIDATA> mVecPoi = new Vector<POIDATA>();
		for (POIDATA poidata : mVecResult) {
			mVecPoi.add(poidata);
		}
		
		// SEARCH_DAUM tells which screen started the search
		switch (SEARCH_DAUM) {
			case SEARCH_DAUM_MAINACT:		// main map
				// bSingle is true only when getPoiSearchNaver added at least one location result,
				// so get(0) has an element.
				if(bSingle) {
					mainMapAct.handler.sendMessage(Message.obtain(mainMapAct.handler, 20, mVecPoi.get(0)));
					break;
				}
				mainMapAct.mVecPoi = (Vector) mVecPoi.clone();
				mainMapAct.handler.sendEmptyMessage(10);
				break;
			case SEARCH_DAUM_START:		// start point
				if(bSingle) {
					startAct.handler.sendMessage(Message.obtain(startAct.handler, 20, mVecPoi.get(0)));
					break;
				}
				startAct.mVecPoi = (Vector) mVecPoi.clone();
				startAct.handler.sendEmptyMessage(10);
				break;
			case SEARCH_DAUM_DEST:		// destination
				if(bSingle) {
					destAct.fragment.handler.sendMessage(Message.obtain(destAct.fragment.handler, 20, mVecPoi.get(0)));
					break;
				}
				destAct.fragment.mVecPoi = (Vector) mVecPoi.clone();
				destAct.fragment.handler.sendEmptyMessage(10);
				break;
			case SEARCH_DAUM_SETTING:		// store settings
				setStoreAct.mySetFragment.mVecPoi = (Vector) mVecPoi.clone();
				setStoreAct.mySetFragment.handler.sendEmptyMessage(10);
				break;
			case SEARCH_DAUM_ORDADD:		// store order
				ordAddAct.mVecPoi = (Vector) mVecPoi.clone();
				ordAddAct.handler.sendEmptyMessage(10);
				break;
			case SEARCH_DAUM_ROUTE:		// route map
				if(bSingle) {
					routeAct.mapFragment.handler.sendMessage(Message.obtain(routeAct.mapFragment.handler, 20, mVecPoi.get(0)));
					break;
				}
				routeAct.mapFragment.mVecPoi = (Vector) mVecPoi.clone();
				routeAct.mapFragment.handler.sendEmptyMessage(10);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets sDpNum through PhoneNumberCheck, then builds sSerial as a UUID from the Android ID hash
	 * and, when both telephony reads succeed, the device ID and SIM serial hashes; model and OS
	 * release are stored too.
	 */
	public static void getDeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneNumberCheck(tm);
		String tmDevice, tmSerial, androidId;
        tmDevice = null;
        tmSerial = null;

        try {
        	// Concatenating with "" turns a null return into the text null, so the fallback below
        	// is taken only when one of these reads throws.
        	tmDevice = "" + tm.getDeviceId();
        	tmSerial = "" + tm.getSimSerialNumber();
        } catch(Exception e) {
        	tmSerial = null;
        }

        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (tmDevice == null || tmSerial == null) {

            // Fallback: the Android ID hash fills the high half, and the same hash shifted left 32
            // bits fills the low half.
            UUID DeviceUuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32));

            sSerial = DeviceUuid.toString();
        } else {

            UUID DeviceUuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());

            sSerial = DeviceUuid.toString();
        }
		
		sModel  = Build.MODEL;
		sOsVer  = Build.VERSION.RELEASE;    
 	}

	/**
	 * Returns the saved places of one type, ordered by area type with the newest id first. For
	 * type 1, it first makes sure rows with area types 0, 1 and 2 exist, inserting empty ones as
	 * needed.
	 */
	public static Vector<MYPOIINFO> getLocalList(int nType) {
	    Vector<MYPOIINFO> mVecMyPoi	= new Vector<MYPOIINFO>();
		Cursor cursor = null;

		
		db = dbHelper.getWritableDatabase();

		int nChk = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType);
		int nChk1 = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType + " And AREATYPE = 0");
		int nChk2 = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType + " And AREATYPE = 1");
		int nChk3 = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType + " And AREATYPE = 2");
	
		// When there are no rows of the type at all, type 1 gets its three slots at once and other
		// types get nothing.
		if(nChk == 0) {
			if(nType == 1) {
				ContentValues insertValues = null;
				insertValues = new ContentValues();
				insertValues.put("TYPE", "1");
				insertValues.put("AREATYPE", 0);
				insertValues.put("REG_DT", System.currentTimeMillis());
				db.insert("myAreaTbl", null, insertValues);
				insertValues.clear();

				insertValues = new ContentValues();
				insertValues.put("TYPE", "1");
				insertValues.put("AREATYPE", 1);
				insertValues.put("REG_DT", System.currentTimeMillis());
				db.insert("myAreaTbl", null, insertValues);
				insertValues.clear();

				insertValues = new ContentValues();
				insertValues.put("TYPE", "1");
				insertValues.put("AREATYPE", 2);
				insertValues.put("REG_DT", System.currentTimeMillis());
				db.insert("myAreaTbl", null, insertValues);
				insertValues.clear();
			}
		} else {
			// With existing rows, each absent type-1 slot is added on its own, so a deleted slot
			// comes back on the next call.
			if(nChk1 == 0 && nType == 1) {
				ContentValues insertValues = null;
				insertValues = new ContentValues();
				insertValues.put("TYPE", "1");
				insertValues.put("AREATYPE", 0);
				insertValues.put("REG_DT", System.currentTimeMillis());
				db.insert("myAreaTbl", null, insertValues);
				insertValues.clear();
			} 
			if(nChk2 == 0 && nType == 1) {
				ContentValues insertValues = null;
				insertValues = new ContentValues();
				insertValues.put("TYPE", "1");
				insertValues.put("AREATYPE", 1);
				insertValues.put("REG_DT", System.currentTimeMillis());
				db.insert("myAreaTbl", null, insertValues);
				insertValues.clear();
			}
			if(nChk3 == 0 && nType == 1) {
				ContentValues insertValues = null;
				insertValues = new ContentValues();
				insertValues.put("TYPE", "1");
				insertValues.put("AREATYPE", 2);
				insertValues.put("REG_DT", System.currentTimeMillis());
				db.insert("myAreaTbl", null, insertValues);
				insertValues.clear();
			}
		}
			
		try {
	   	 	StringBuilder sb = new StringBuilder();
	     	sb.append("nID");   
	     	sb.append(",TYPE");
	     	sb.append(",AREATYPE");
	     	sb.append(",JIBUNTYPE");
	     	sb.append(",POI_ID");
	     	sb.append(",AREACD");
	     	sb.append(",SIDO");
	     	sb.append(",SIGUNGU");
	     	sb.append(",GU");
	     	sb.append(",DONG");
	     	sb.append(",LI");
	     	sb.append(",FNAME");
	     	sb.append(",SNAME");
	     	sb.append(",TELNO");
	     	sb.append(",TMX");
	     	sb.append(",TMY");
	     	sb.append(",BunjiM");
	     	sb.append(",BunjiS");
	     	sb.append(",LON"); 
	     	sb.append(",LAT");  
	     	
	     	// Ordered by AREATYPE, then nID descending, so fixed slots 0 and 1 come before the
	     	// area-type 2 entries, newest first.
	     	cursor = Utility.selectTbl("myAreaTbl", sb.toString(), "TYPE = "+nType, "AREATYPE, nID DESC");
			
			if(cursor != null) {
				try {
					while (cursor.moveToNext()) {
						MYPOIINFO poiinfo = new MYPOIINFO();
						
						poiinfo.setnType(cursor.getInt(cursor.getColumnIndex("TYPE")));
						poiinfo.setnID(cursor.getInt(cursor.getColumnIndex("nID")));
						poiinfo.setnType(cursor.getInt(cursor.getColumnIndex("TYPE")));
						poiinfo.setnAreaType(cursor.getInt(cursor.getColumnIndex("AREATYPE")));
						
						 POIDATA poiData = new POIDATA();
						 poiData.setnJibun		(cursor.getInt		(cursor.getColumnIndex("JIBUNTYPE")));
						 poiData.setlPoiId		(cursor.getLong	(cursor.getColumnIndex("POI_ID")));
						 poiData.setsAreaCd		(cursor.getString	(cursor.getColumnIndex("AREACD")));
						 poiData.setsSido		(cursor.getString	(cursor.getColumnIndex("SIDO")));
						 poiData.setsSiGunGu	(cursor.getString	(cursor.getColumnIndex("SIGUNGU")));
						 poiData.setsGu			(cursor.getString	(cursor.getColumnIndex("GU")));
						 poiData.setsDong		(cursor.getString	(cursor.getColumnIndex("DONG")));
						 poiData.setsLi			(cursor.getString	(cursor.getColumnIndex("LI")));
						 poiData.setsFname		(cursor.getString	(cursor.getColumnIndex("FNAME")));
						 poiData.setsSname		(cursor.getString	(cursor.getColumnIndex("SNAME")));
						 poiData.setsTelNo		(cursor.getString	(cursor.getColumnIndex("TELNO")));
						 poiData.setlTmX		(cursor.getLong	(cursor.getColumnIndex("TMX")));
						 poiData.setlTmY		(cursor.getLong	(cursor.getColumnIndex("TMY")));
						 poiData.setsBunjiM	(cursor.getString	(cursor.getColumnIndex("BunjiM")));
						 poiData.setsBunjiS	(cursor.getString	(cursor.getColumnIndex("BunjiS")));
						 poiData.setsLon		(cursor.getString	(cursor.getColumnIndex("LON")));
						 poiData.setsLat		(cursor.getString	(cursor.getColumnIndex("LAT")));
						 
						 poiinfo.setPoi(poiData);
						 mVecMyPoi.add(poiinfo);			
					}
				} catch(Exception  e) {
					
				}
			}
		   
			if(cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mVecMyPoi;
 	}
	
	/**
	 * Encrypts message block by block with the Rijndael helper, using the key's length in
	 * characters as the block size and zero-padding the message bytes to whole blocks. For
	 * example, a 16-character key and a 20-byte message give 2 blocks and a 32-byte result. Any
	 * exception returns null.
	 */
	public static byte [] getEncrypt (String key, String message) {
		byte resultByte[] = null;
		try {
			
			int nBlockSize=key.length();
			byte msgByte[] = message.getBytes();//Message
			
			// the length of msgByte need be equal to (nBlockSize*nBlockNo)
			int nBlockNo = msgByte.length / nBlockSize;
			
			if (msgByte.length % nBlockSize != 0) nBlockNo++;
			
			byte dataByte[] =new byte[nBlockSize * nBlockNo];
			byte midByte[] =new byte[nBlockSize * nBlockNo];
			
			// initialize midByte
			for (int i=0; i<midByte.length; i++) 
				midByte[i] = 0;
				
			System.arraycopy(msgByte, 0, dataByte, 0, msgByte.length);
			Object myShare_key = rin.makeKey(key.getBytes(), nBlockSize);

			for (int i=0; i<nBlockNo; i++)
				rin.encrypt(	dataByte, i * nBlockSize,
								midByte, i * nBlockSize,
								myShare_key, nBlockSize);
			
			resultByte=new byte[nBlockSize * nBlockNo];
			System.arraycopy(midByte, 0, resultByte, 0, resultByte.length);
		} catch (Exception e) {
			resultByte = null;
			e.printStackTrace();
		}
		
		return resultByte;
	}
	
	/**
	 * Reverses getEncrypt with the same key. The zero padding is not removed here, so the string
	 * ends with NUL characters when the original did not fill whole blocks; errors return null.
	 */
	public static String getDecrypt(String key, byte [] resultByte) {
		String message = 	null;
		try 
		{
			
			int nBlockSize=key.length();
			int nBlockNo = resultByte.length / nBlockSize;
			if (resultByte.length % nBlockSize != 0) nBlockNo++;
			
			// initialize midByte
			byte msgByte[] =new byte[nBlockSize * nBlockNo];
			byte midByte[] =new byte[nBlockSize * nBlockNo];
			for (int i=0; i<midByte.length; i++) 
				midByte[i] = 0;
			

			System.arraycopy(resultByte, 0, msgByte, 0, resultByte.length);
			
			Object myShare_key= rin.makeKey(key.getBytes(), nBlockSize);       
			
			for (int i=0; i<nBlockNo; i++)
				rin.decrypt(	msgByte, i * nBlockSize,
								midByte, i * nBlockSize,
								myShare_key, nBlockSize);
				
			byte finalByte[] =new byte[nBlockSize * nBlockNo];
			System.arraycopy(midByte, 0, finalByte, 0, finalByte.length);
			// new String uses the platform default charset, as getBytes does in getEncrypt.
			message = new String(finalByte);
		} 
		catch (Exception e) 
		{
			message = null;
			e.printStackTrace();
		}
		
	return message;
	}
	
	/**
	 * Returns the value for key as a String; returns "" when the key is absent or the value is not
	 * a String, and null when the key maps to null.
	 */
	public static String getMapKeyValue(HashMap map, String key) {
		String value = "";

		try {
			if(map.containsKey(key)) {
				value = (String) map.get(key);
			}
		} catch(Exception e) {
		}
		
		return value;
	} 
	
	/**
	 * Reads the customer's mileage. The procedure takes the code 1, branch code and customer
	 * number, followed by four long and two string outputs; only the first long output, slot 3, is
	 * kept in lMyMileage.
	 */
	public static void getMileage() {
		JNIHelper jniHelper = new JNIHelper(g_Context, false);

		if(jniHelper.bConnect()) {
			jniHelper.setCommandText("dbo.mbsp_s_cust_mileage_01");
			
			Vector<JNIPARAMETER>				mVecParam	= new Vector<JNIPARAMETER>();
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsCustNo()));
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(), ""));	
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
			

			jniHelper.setParameter(mVecParam); 

			try {
				if(jniHelper.IsExcute(false)) {
					lMyMileage	 	= jniHelper.OutPutLong(3);

				}
			} catch (Exception e) {
				// mileage keeps its previous value on failure
			} finally {
				jniHelper.ConnectClose();
			}
		}
	}
	
	/**
	 * Reloads the memo presets from the server into mVecMemoS, each tagged type 1.
	 */
	public static void getMemoList() {
		MEMOINFO mInfo;
		
		// Cleared first, so a failed connection leaves the list empty.
		mVecMemoS.clear();

		JNIHelper jniHelper = new JNIHelper(g_Context, false);

		if(jniHelper.bConnect()) {
			jniHelper.setCommandText("dbo.mbsp_s_cust_memo ");
			
			Vector<JNIPARAMETER>				mVecParam	= new Vector<JNIPARAMETER>();
			mVecParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
			

			jniHelper.setParameter(mVecParam); 

			try {
				if(jniHelper.IsExcute(true)) {
				    if(jniHelper.RecordCount() > 0) {
						while (!jniHelper.IsEOF()) {
							mInfo = new MEMOINFO();
							mInfo.setnType(1);
							mInfo.setsMemoCD(jniHelper.GetFieldString("BIZ_MEMO_CD"));						
							mInfo.setsMemo(jniHelper.GetFieldString("BIZ_MEMO"));
							mVecMemoS.add(mInfo);
							jniHelper.IsRecordsetNext();
						}
				    }
				}
			} catch (Exception e){
				// keep whatever memos were read before the failure
			}finally {
				jniHelper.ConnectClose();
			}
		}
	}

	static int nState;
	static int nMode;
	static Vector<ShowLodingProgress> progressList;
	static Pattern matchPattern;
	static Pattern checkPattern;
	
	/**
	 * CUSTOPTION 에 값을 설정해 반환
	 * @param context 각 클래스의 컨텍스트
	 * @param strCustOption 설정 여부 확인할 옵션 값
	 * @return CUSTOPTION(클래스)
	 */
	public static CUSTOPTION getOptionValue(Context context, String strCustOption) {
		// A fresh CUSTOPTION is returned even when the connection or query fails, so callers get
		// default values rather than null.
		CUSTOPTION custoption = new CUSTOPTION();
		JNIHelper jniHelper = new JNIHelper(context, false);
		
		if(jniHelper.bConnect()){
			jniHelper.setCommandText("dbo.mbsp_s_mobile_daeriyo_option");
			
			Vector<JNIPARAMETER> parameters = new Vector<JNIPARAMETER>();
			parameters.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(),strCustOption));
			jniHelper.setParameter(parameters);
			
			try {
				if(jniHelper.IsExcute(true)){
					// Only the first row is read.
					if(jniHelper.RecordCount() > 0 && jniHelper.IsEOF() == false ){
						custoption.setStrBottomTitle(jniHelper.GetFieldString("cust_bottom_title"));
						custoption.setnRecommandVisible(jniHelper.GetFieldInt("cust_recommand_Visible"));
						custoption.setnDestMapVisibile(jniHelper.GetFieldInt("cust_destMap_Visible"));
						custoption.setStrTipMessage(jniHelper.GetFieldString("cust_tip_Message"));
						
						custoption.setnMileageVisible(jniHelper.GetFieldInt("cust_mileage_Visible"));
						custoption.setnRecommandShow(jniHelper.GetFieldInt("cust_recommand_show"));
						// cust_tip_yn is read only when the column exists, so a reply without it
						// still fills the other options.
						if(jniHelper.IsExistField("cust_tip_yn"))
						{
							custoption.setsCustTipShow(jniHelper.GetFieldString("cust_tip_yn"));
						}
					}
				}
			}
			
			catch (Exception e) { }
			finally { jniHelper.ConnectClose(); }
		}
		return custoption;
	}
	
	/**
	 * Asks the server for a trip fare. Returns 0 without a call when poiData is null, strTxn is
	 * empty or the area code is empty, and also 0 when the call fails.
	 */
	public static int getPay(POIDATA poiData, String strTxn, String strSurcharge) {
		int nCallPay = 0;
		if(poiData != null && !TextUtils.isEmpty(strTxn) && !TextUtils.isEmpty(poiData.getsAreaCd()))
		{
			JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context, false);
			if(jniHelper.bConnect()){
				jniHelper.setCommandText("dbo.mbsp_s_ord_pay");
				Vector<JNIPARAMETER> parameters = new Vector<JNIPARAMETER>();
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), "1"));
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), loginInfo.getsCustNo()));
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), strTxn));
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), poiData.getsAreaCd()));
				//result
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeOutput.value(), ""));
				
				// The output slot sits at position 5, before this last input, so the result is
				// read with OutPutInt(5) and the surcharge has to stay after it.
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), strSurcharge));
				jniHelper.setParameter(parameters);
				
				try {
					if(jniHelper.IsExcute(false)){
						nCallPay = jniHelper.OutPutInt(5);
					}
				} catch (Exception e) {
				} finally {
					jniHelper.ConnectClose();
				}
			}
		} 
		return nCallPay;
	}
	
	public static String getPoiAddress(POIDATA poidata) {
		return getPoiAddress(poidata, false);
	}
	
	/**
	 * Builds a display address from a point's parts according to its nJibun type. The full form
	 * starts at si-gun-gu and never includes sido; bWithDong returns the shorter form that starts
	 * at the dong.
	 */
	public static String getPoiAddress(POIDATA poidata, boolean bWithDong) {
		String sResultAddress = "";
		
		StringBuilder sbAll = new StringBuilder();		
		StringBuilder sbDong = new StringBuilder();		
		
		// Types 0 and 2 share the area prefix; type 2 then adds lot numbers, and type 0 adds li
		// and the place name. For type 2 with si-gun-gu A시, dong B동, main 12 and sub 3, the full
		// text is A시 B동 12-3 and the dong form is B동 12-3.
		if(poidata.getnJibun() == 0 || poidata.getnJibun() == 2){
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
				// For type 0, the dong is left out when the place name already contains it, so a
				// name such as C동 센터 does not repeat C동.
				if(poidata.getnJibun() == 0) {
					// 이름에 동이 이미 들어 있으면 동을 붙이지 않음
					if(poidata.getsFname().indexOf(poidata.getsDong()) <= -1) {
						sbAll.append((" ")).append(poidata.getsDong());
						sbDong.append(poidata.getsDong());
					}
				} else {
					sbAll.append((" ")).append(poidata.getsDong());
					sbDong.append(poidata.getsDong());
				}
			}
			if(poidata.getnJibun() == 2) {
				if(!TextUtils.isEmpty(poidata.getsBunjiM())){
					sbDong.append((" ")).append(poidata.getsBunjiM());
					sbAll.append((" ")).append(poidata.getsBunjiM());
				}
				if(!TextUtils.isEmpty(poidata.getsBunjiS())){
					sbDong.append("-").append(poidata.getsBunjiS());
					sbAll.append("-").append(poidata.getsBunjiS());
				}
			} else {
				if(!TextUtils.isEmpty(poidata.getsLi())){
					sbDong.append((" ")).append(poidata.getsLi());
					sbAll.append((" ")).append(poidata.getsLi());
				}	
				if(!TextUtils.isEmpty(poidata.getsFname())){
					sbDong.append(" ").append(poidata.getsFname());
					sbAll.append((" ")).append(poidata.getsFname());
				}
			}
		} else if(poidata.getnJibun() == 4){
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
				sbAll.append((" ")).append(poidata.getsDong());
				sbDong.append(poidata.getsDong());
			}
			// A type 4 item that is an address rebuilds both forms from the address text with the
			// place name glued on, dropping the first word. Address 'A시 B구 C동 12' with an empty
			// name gives 'B구 C동 12' and 'C동 12'. Fewer than three words are used whole.
			if(!poidata.isAddress()) {
				if(!TextUtils.isEmpty(poidata.getsFname())){
					sbDong.append((" ")).append(poidata.getsFname());
					sbAll.append((" ")).append(poidata.getsFname());
				}
			} else {
				try {
                    sbDong = new StringBuilder();
					sbAll = new StringBuilder();

					String sAddress = poidata.getsAddress() + poidata.getsFname();
					String[] sArray = Utility.split(sAddress.trim(), " ");

					if (sArray.length >= 3) {
						sbAll.append(sArray[1]).append(" ");
						for (int i = 2; i < sArray.length; i++) {
							sbAll.append(sArray[i]).append(" ");
							sbDong.append(sArray[i]).append(" ");
						}
					} else {
						sbAll.append(sAddress);
						sbDong.append(sAddress);
					}
				}
				catch (Exception ignored) { }
			}
		} else  if (poidata.getnJibun() == 5){
			// Type 5 stops at the dong. Type 6 below adds the place name, type 7 adds li and the
			// main lot number, and any other type adds the main and sub lot numbers.
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
				sbAll.append((" ")).append(poidata.getsDong());
				sbDong.append(poidata.getsDong());
			}
		} else  if (poidata.getnJibun() == 6){
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
				sbAll.append((" ")).append(poidata.getsDong());
				sbDong.append(poidata.getsDong());
			}
			if(!TextUtils.isEmpty(poidata.getsFname())){
				sbAll.append((" ")).append(poidata.getsFname());
				sbDong.append((" ")).append(poidata.getsFname());
			}
		} else  if (poidata.getnJibun() == 7){
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
				sbAll.append((" ")).append(poidata.getsDong());
				sbDong.append(poidata.getsDong());
			}
			if(!TextUtils.isEmpty(poidata.getsLi())){
				sbAll.append((" ")).append(poidata.getsLi());
				sbDong.append((" ")).append(poidata.getsLi());
			}	
			if(!TextUtils.isEmpty(poidata.getsBunjiM())){
				sbAll.append((" ")).append(poidata.getsBunjiM());
				sbDong.append((" ")).append(poidata.getsBunjiM());
			}
		} else {
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
				sbDong.append(poidata.getsDong());
				sbAll.append((" ")).append(poidata.getsDong());
			}
			if(!TextUtils.isEmpty(poidata.getsBunjiM())){
				sbDong.append((" ")).append(poidata.getsBunjiM());
				sbAll.append((" ")).append(poidata.getsBunjiM());
			}
			if(!TextUtils.isEmpty(poidata.getsBunjiS())){
				sbDong.append("-").append(poidata.getsBunjiS());
				sbAll.append("-").append(poidata.getsBunjiS());
			}
		}
		
		// Trimming removes the trailing space the word loop leaves, and the leading space when the
		// first part was empty.
		if(bWithDong){
			sResultAddress = sbDong.toString();
			sResultAddress = sResultAddress.trim();
		} else {
			sResultAddress = sbAll.toString();
			sResultAddress = sResultAddress.trim();
		}
		
		if(TextUtils.isEmpty(sResultAddress)){
			sResultAddress = "";
		}
		
		return sResultAddress;
	}	
	
	/**
	 * Returns the stored dong, or the dong form of getPoiAddress when it is empty.
	 */
	public static String getPoiDong(POIDATA poidata)
	{
		String strDong = poidata.getsDong(); 
		if(TextUtils.isEmpty(strDong)) {
			strDong = getPoiAddress(poidata, true);
		}
		
		return strDong;
	}	
	
	public static Vector<POIDATA> getPoiSearch(String search) {
		return getPoiSearch(search, null);
	}

	static LatLng destLatLng;
	
	/**
	 * With no text and a coordinate, the server's nearest-point procedure answers synchronously,
	 * and its single result is returned. In every other case, and when that lookup finds nothing,
	 * a keyword search starts and this method returns an empty list; results reach the screens
	 * later through getAreaSearch.
	 */
	public static Vector<POIDATA> getPoiSearch(String search, LatLng latLng) {
		final Vector<POIDATA> listData = new Vector<POIDATA>();
		int nGoogle = 0;
		// nGoogle is only 0 or 3 here; 3 selects the reverse lookup for a bare coordinate.
		if(search == null && latLng != null) {
			nGoogle = 3;
		}

		if (nGoogle > 0) {
			isNaverSearch = false;
			try {
				String strURL;
				if(nGoogle == 3)
					strURL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&sensor=true&region=ko&language=ko";
				else
					strURL = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(search,"utf-8") + "&sensor=true&region=ko&language=ko";

				if(nGoogle == 3) {
					double[] dTmxTmy = Utility.LLToTM(latLng.latitude, latLng.longitude);
					if(dTmxTmy.length >= 2) {
						JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context, false);
						if(jniHelper.bConnect()){
							jniHelper.setCommandText("dbo.mbsp_s_cust_near_poi");
							Vector<JNIPARAMETER> parameters = new Vector<JNIPARAMETER>();
							parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), (long)dTmxTmy[0]));
							parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), (long)dTmxTmy[1]));
							parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
							parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
							parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeOutput.value(), ""));
							parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeOutput.value(), ""));
							jniHelper.setParameter(parameters);
							
							try {
								if(jniHelper.IsExcute(true)){
									String sAddress = jniHelper.OutPutString(2);
									String sAreaCd = jniHelper.OutPutString(3);
									String sPointList = jniHelper.OutPutString(4);
									long lPoiID = jniHelper.OutPutLong(5);
									if(!TextUtils.isEmpty(sAreaCd)) {
										POIDATA item = new POIDATA();
										// Type 6 marks a reverse-lookup result: the place text
										// goes in the name, and the area path splits into sido,
										// si-gun-gu, gu and dong.
										item.setnJibun(6);
										String[] arr = Utility.split(sPointList, "/");
										item.setsSido(arr[0]);
										item.setsSiGunGu(arr[1]);
										item.setsGu(arr[2]);
										item.setsDong(arr[3]);
										item.setsFname(sAddress);
										item.setsAreaCd(sAreaCd);
										item.setlPoiId(lPoiID);
										listData.add(item);
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								jniHelper.ConnectClose();
							}
						}
					}
					// Returning here skips the keyword fallback whenever the reverse lookup
					// produced its item.
					if(listData.size() > 0)
						return listData;
				}
	   		} catch (Exception ex) {
				ex.printStackTrace();
	   		}
			// The fallback search passes a null query together with the coordinate.
			if(listData.size() == 0) {
				isNaverSearch = true;
	   			getPoiSearchNaver(null, latLng);
			}
		} else {
			isNaverSearch = true;
			getPoiSearchNaver(search, latLng);
		}
		return listData;
	}
	
	/**
	 * Starts an asynchronous keyword search around latLng (0, 0 when null) and turns each item
	 * into a POIDATA. Location items get type 8 and an area code from getAddressSearch; other
	 * items get type 9 or 4 with coordinates, name and distance. Results go to getAreaSearch.
	 */
	public static void getPoiSearchNaver(String strSource, LatLng latLng) {
		final int MAX = 5;

		final Vector<POIDATA> listItem = new Vector<POIDATA>();
		cachedText = strSource;
		destLatLng = latLng;
		listItem.clear();
		double dLatitude = 0;
		double dLongitude = 0;
		if(destLatLng != null) {
			dLatitude = destLatLng.latitude;
			dLongitude = destLatLng.longitude;
		}

		Searcher searcher = new Searcher();
		searcher.searchKeyword(g_Context, cachedText, dLatitude, dLongitude, 10000, 1, "YOUR_DAUM_API_KEY",
		new OnFinishSearchListener() {
			@Override
			public void onSuccess(List<com.lanrolix.Daum.Search.Item> itemList) {
			boolean bGeo = false;
			for(int i=0;i<itemList.size();i++)
			{
				// getAddressSearch runs server lookups inside this callback; bGeo records that at
				// least one location item was added.
				if(itemList.get(i).isLocSearch) {
					POIDATA poiObj = new POIDATA();
					poiObj.setnJibun(8);
					poiObj.setsAddress(itemList.get(i).address);
					listItem.add(getAddressSearch(poiObj));
					bGeo = true;
				}
				else
				{
					POIDATA poiObj = new POIDATA();
	            	if(itemList.get(i).isDaum)
						poiObj.setnJibun(9);
					else
						poiObj.setnJibun(4);
	                poiObj.setsAddress(itemList.get(i).address);
	                poiObj.setsFname(itemList.get(i).title== null ? "" : itemList.get(i).title);
	                poiObj.setsLat("" + itemList.get(i).latitude);
	                poiObj.setsLon("" + itemList.get(i).longitude);
	                poiObj.setIsAddress(itemList.get(i).isAddress);
	                poiObj.setdDistance(itemList.get(i).distance);
					listItem.add(poiObj);
				}
			}
			// bGeo switches getAreaSearch to the single-result form.
			getAreaSearch(cachedText, bGeo, listItem);
			}

			@Override
			public void onFail() {
				// Retry rule: MAX / 2 is 2 in integer division, so the first and second failures
				// retry with the cached text and the third shows the no-result toast. nQueryRank
				// is not reset in this method.
				if (isNaverSearch && !isNaverAddress) {
					nQueryRank++;

					if (nQueryRank <= MAX/2) {
						getPoiSearchNaver(cachedText, destLatLng);
					} else {
						commHandler.sendMessage(Message.obtain(commHandler, 2, "검색 결과가 없습니다."));
					}
				} else {
					// Outside the retry mode, a failure delivers the list collected so far,
					// possibly empty, in list form.
					getAreaSearch(cachedText, false, listItem);
				}
			}
		});
	}
	
	/**
	 * Rebuilds recMap from the branch's recommendation texts, one entry per CONTENT_TYPE; a
	 * repeated type keeps the later row.
	 */
	public static void getRecommedInfo() {
		recMap.clear();
		JNIHelper jniHelper = new JNIHelper(StaticObj.g_Context, false);
		if(jniHelper.bConnect()){
			jniHelper.setCommandText("dbo.casp_s_biz_jisa_recomment_content");
		
			Vector<JNIPARAMETER> parameters = new Vector<JNIPARAMETER>();
			parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeString.value(), StaticObj.enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
		
			jniHelper.setParameter(parameters);
		
			try {
				if (jniHelper.IsExcute(true)) {
					if (jniHelper.RecordCount() > 0) {
						while (jniHelper.IsEOF() == false) {
							String strKey = jniHelper.GetFieldString("CONTENT_TYPE");
							String strValue = jniHelper.GetFieldString("CONTENT");
							recMap.put(strKey, strValue);
							jniHelper.IsRecordsetNext();
						}
					}
				}
			} catch (Exception ex) {
			} finally {
				jniHelper.ConnectClose();
			}
		}
		noOp();
	}

	// 같은 위치의 검색 기록이 있으면 등록 시각만 갱신하고, 없으면 새로 저장
	public static void insertHistory(POIDATA poidata, String strSearch, int nType, long lCurTmX, long lCurTmY) {
		// Opens the shared handle when a previous isLocalSave closed it.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		if (DatabaseUtils.queryNumEntries(db, "areaSearchTbl",
				"nDelete = ? And nType = ? And SEL_TMX = ? And SEL_TMY = ? And DONGCODE = ?",
				new String[]{"0", "" + nType, "" + poidata.getlTmX(), "" + poidata.getlTmY(), poidata.getsAreaCd()}) > 0) {
			ContentValues values = new ContentValues();
			values.put("REG_DT", Long.valueOf(System.currentTimeMillis()));
			db.update("areaSearchTbl", values,
					"nDelete = ? And nType = ? And SEL_TMX = ? And SEL_TMY = ? And DONGCODE = ?",
					new String[]{"0", "" + nType, "" + poidata.getlTmX(), "" + poidata.getlTmY(), poidata.getsAreaCd()});
			values.clear();
		} else {
			// A new entry stores the query, the position at search time in CUR_TMX/CUR_TMY, and
			// the chosen point. nSite is 0 for address results and 1 otherwise, and REG_DT orders
			// the history by recency.
			ContentValues values = new ContentValues();
			values.put("nType", Integer.valueOf(nType));
			values.put("nDelete", Integer.valueOf(0));
			values.put("sSearch", strSearch);
			values.put("CUR_TMX", Long.valueOf(lCurTmX));
			values.put("CUR_TMY", Long.valueOf(lCurTmY));
			values.put("nJibunType", Integer.valueOf(poidata.getnJibun()));
			values.put("nSite", Integer.valueOf(poidata.isAddress() ? 0 : 1));
			values.put("sAddress", poidata.getsAddress());
			values.put("sDetail", poidata.getsFname());
			values.put("SEL_TMX", Long.valueOf(poidata.getlTmX()));
			values.put("SEL_TMY", Long.valueOf(poidata.getlTmY()));
			values.put("DONGCODE", poidata.getsAreaCd());
			values.put("SIDO", poidata.getsSido());
			values.put("SIGUNGU", poidata.getsSiGunGu());
			values.put("GU", poidata.getsGu());
			values.put("DONG", poidata.getsDong());
			values.put("BUNJIM", poidata.getsBunjiM());
			values.put("BUNJIS", poidata.getsBunjiS());
			values.put("REG_DT", Long.valueOf(System.currentTimeMillis()));
			db.insert("areaSearchTbl", null, values);
		}
	}

	
	/**
	 * sendCustSMS passes, in order, the stored operating day, the stored sent-order list, the
	 * current operating day and the current order number. A different stored day clears the sent
	 * list and returns false; otherwise the result is true only when the order number appears in
	 * the "|"-separated list, such as 1001|1002 with 1002.
	 */
	public static boolean isSendedSMS(Context mainActContext, String recordOrdNo, String dbList, String currenstOrdNo, String newOrdNo) {		
		// An empty stored day with a non-empty current day also returns false, without clearing
		// anything.
		if(!TextUtils.isEmpty(recordOrdNo) || TextUtils.isEmpty(currenstOrdNo)) {
			try {
				if(!recordOrdNo.equals(currenstOrdNo)) {
					mainActContext
					.getSharedPreferences(PREF_NAME, 0)
					.edit()
					.putString(PREF_NAME+"_AUTO_SMS_ORD_NO", "")
					.commit();		
					return false;
				}
			} catch(Exception e) {				
			}
		} else {
			return false;
		}
		
		if(!TextUtils.isEmpty(dbList) || TextUtils.isEmpty(newOrdNo)) {
			String smsArray[] = Utility.split(dbList, "|");
			for(String s : smsArray) {
				if(!TextUtils.isEmpty(s)) {
					if(s.equals(newOrdNo)) {
						return true;
					}
				}
			}
			
		} else {
			return false;
		}
		
		return false;
	}

	
	/**
	 * Saves a chosen destination as a favourite: with destPoi set, that row is updated; otherwise
	 * a new area-type 2 row is inserted. Only type 1 writes; other types return true without
	 * writing, and a null point or an exception returns false.
	 */
	public static boolean isLocalSave(POIDATA pDest, int nType) {
		boolean rBool = false;
		if(pDest != null) {
			if(nType == 1) {
				try {
					db = dbHelper.getWritableDatabase();
					ContentValues insertVal = new ContentValues();
					insertVal.put("JIBUNTYPE",	 pDest.getnJibun());
					insertVal.put("POI_ID", 	 pDest.getlPoiId());
					insertVal.put("AREACD", 	 pDest.getsAreaCd());
					insertVal.put("SIDO", 		 pDest.getsSido());
					insertVal.put("SIGUNGU", 	 pDest.getsSiGunGu());
					insertVal.put("GU", 		 pDest.getsGu());
					insertVal.put("DONG", 		 pDest.getsDong());
					insertVal.put("LI", 		 pDest.getsLi());
					insertVal.put("FNAME", 		 pDest.getsFname());
					insertVal.put("SNAME", 		 pDest.getsSname());
					insertVal.put("TELNO", 		 pDest.getsTelNo());
					insertVal.put("TMX", 		 pDest.getlTmX());
					insertVal.put("TMY", 		 pDest.getlTmY());
					insertVal.put("BunjiM", 	 pDest.getsBunjiM());
					insertVal.put("BunjiS", 	 pDest.getsBunjiS());

					
					insertVal.put("LON", 	 pDest.getsLon());
					insertVal.put("LAT", 		 pDest.getsLat());
					
					if(destPoi != null) {
						insertVal.put("TYPE", 		 "1");
						insertVal.put("AREATYPE",	 destPoi.getnAreaType());
						insertVal.put("REG_DT", 	 System.currentTimeMillis());
						db.update("myAreaTbl", insertVal, "nID = "+destPoi.getnID(), null);
					} else {
						insertVal.put("TYPE", 		 "1");
						insertVal.put("AREATYPE",	 2);
						insertVal.put("REG_DT", 	 System.currentTimeMillis());
						db.insert("myAreaTbl", null, insertVal);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					return rBool;
				}
				finally {
					// The shared db is closed and nulled after the write, so the other table
					// helpers reopen it on their next use.
					if (db != null) {
						db.close();
						db = null;
					}				
				}
			}
			rBool = true;
		}
		return rBool;
	}


	/**
	 * Opens the right home screen. It loads today's orders if none are cached, then shows the
	 * order list for several open orders, the single-order screen for one, or the map when there
	 * is none; each screen is skipped when its static reference is already set.
	 */
	public static void mainActView() {
		if(ordStatus == null) {
			custOrderStatus();
		}
		if(ordStatus != null && (ordStatus.getStrSendSt().equals("00") | 
				ordStatus.getStrSendSt().equals("01") || 
				ordStatus.getStrSendSt().equals("02") || 
				ordStatus.getStrSendSt().equals("06"))) {
			if(isOneMoreOrd) {
				if(ordAllocListAct == null) {
					g_Context.startActivity(new Intent(g_Context, OrdAllocListAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));						
				}
			} else {
				if(ordAllocAct == null) {
					g_Context.startActivity(new Intent(g_Context, OrdAllocAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				
			}
		} else {
			if(mainMapAct == null && ordCustAddAct == null) {
				g_Context.startActivity(new Intent(g_Context, MainMapAct.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
		
	}
	
	/**
	 * Opens the screen for a menu position and returns true; choosing the current item returns
	 * false and opens nothing. Unknown positions also return true.
	 */
	public static boolean menuListClick(int curItem, int position) {
		 boolean bChk = false;
		 if(curItem == position) {
			 // 동일 페이지로 이동할 경우 막기
			 bChk = false;
		 } else {
			 switch (position) {
			 	// Position 0 shows the open order if one exists; otherwise it asks the map screen,
			 	// when open, to start a new order.
			 	case 0: // 항상 주문화면으로
					if(ordStatus != null && (ordStatus.getStrSendSt().equals("00") || 
							ordStatus.getStrSendSt().equals("01") || 
							ordStatus.getStrSendSt().equals("02") || 
							ordStatus.getStrSendSt().equals("06"))) {
						g_Context.startActivity(new Intent(g_Context, OrdAllocAct.class).setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						if(mainMapAct != null) {
							mainMapAct.sendOrdAdd();
						}
					}
			 		break;
				case 1: // 설정 화면으로
					isAdPageCall = true;
					g_Context.startActivity(new Intent(g_Context, SettingAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 2: // 결제 화면으로					
					isAdPageCall = true;
					g_Context.startActivity(new Intent(g_Context, CustChargeAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 3: // 이용내역 화면으로
					isAdPageCall = true;
					g_Context.startActivity(new Intent(g_Context, OrdHisCustAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
			 	case 4: // 자동등록			 			
		 			isAdPageCall = true;
		 			Intent intent = new Intent(g_Context, DestAct.class);
		 			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 			intent.putExtra("ISMENU", true);
		 			g_Context.startActivity(intent);
		 			break;
				case 5: 
					g_Context.startActivity(new Intent(g_Context, VersionAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 6: // 주문 내역으로
					g_Context.startActivity(new Intent(g_Context, OrdAllocAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 7: // 추천리스트 화면으로
					isAdPageCall = true;
					g_Context.startActivity(new Intent(g_Context, RecommendAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 8: 
					isAdPageCall = true;
					g_Context.startActivity(new Intent(g_Context, NoticeAct.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 9:
					isAdPageCall = true;
					g_Context.startActivity(new Intent(g_Context, SplashActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				default:
					 break;
			}
			 bChk = true;
		 }
		 return bChk;
	 }
	 
	/**
	 * Loads the card lock type, bank account, card blob and e-mail from preferences into the
	 * shared objects, then calls getMemoList, which makes a server call.
	 */
	public static void mySetLoad() {
		 SharedPreferences loginpref = g_Context.getSharedPreferences(PREF_NAME, 0);
		 CARD_LOCK_TYPE = loginpref.getInt(PREF_NAME+"_CARD_LOCK_TYPE", CARD_LOCK_NO);
		 
		 bankInfo = new BANKINFO();						
		 bankInfo.setsCode(loginpref.getString(PREF_NAME+"_BANKCD", ""));
		 bankInfo.setsName(loginpref.getString(PREF_NAME+"_BANKTYPE", "선택하세요."));
		 
		 // When an encrypted blob is stored, it is Base64-decoded and the plain account number and
		 // name stay empty; without it, the plain values are read.
		 String sEnc = loginpref.getString(PREF_NAME+"_BANK_ENC", null);
		 if(sEnc == null) {
			 bankInfo.setBankEnc(null);
			 bankInfo.setsAccountNumber(loginpref.getString(PREF_NAME+"_BANKNUM", ""));
			 bankInfo.setsAccountName(loginpref.getString(PREF_NAME+"_BANKNAME", ""));
		 } else {
			 bankInfo.setBankEnc(Base64.decode(sEnc, Base64.DEFAULT));
			 bankInfo.setsAccountNumber("");
			 bankInfo.setsAccountName("");
		 }				 
		 
		 sEnc = loginpref.getString(PREF_NAME+"_CARD_ENC", null);
		 if(TextUtils.isEmpty(sEnc)) {
			 cardInfo.setEnc(null);
		 } else {
			 cardInfo.setEnc(Base64.decode(sEnc, Base64.DEFAULT));
		 }		
		 
		 cardInfo.setsEmail(loginpref.getString(PREF_NAME+"_CARD_EMAIL", ""));				
		 
		 getMemoList();
	}
	
	/**
	 * Store-side variant: same bank loading, then loginInfo's start-address fields are filled from
	 * the _TMP_ preferences. With no customer number, every field is overwritten; otherwise only
	 * empty or zero fields are filled, and taksong defaults to 2.
	 */
	public static void mySetLoadStore() {
		 SharedPreferences loginpref = g_Context.getSharedPreferences(PREF_NAME, 0);
		
		 bankInfo = new BANKINFO();						
		 bankInfo.setsCode(loginpref.getString(PREF_NAME+"_BANKCD", ""));
		 bankInfo.setsName(loginpref.getString(PREF_NAME+"_BANKTYPE", "선택하세요."));			 
		 
		 String sEnc = loginpref.getString(PREF_NAME+"_BANK_ENC", null);
		 
		 if(sEnc == null) {
			 bankInfo.setBankEnc(null);
			 bankInfo.setsAccountNumber(loginpref.getString(PREF_NAME+"_BANKNUM", ""));
			 bankInfo.setsAccountName(loginpref.getString(PREF_NAME+"_BANKNAME", ""));
		 } else {
			 bankInfo.setBankEnc(Base64.decode(sEnc, Base64.DEFAULT));
			 bankInfo.setsAccountNumber("");
			 bankInfo.setsAccountName("");
		 }
		
		 if(TextUtils.isEmpty(loginInfo.getsCustNo())) {
				// 시작 주소 세팅 
				 loginInfo.setsStoreName(loginpref.getString(PREF_NAME+"_TMP_NAME", ""));
				 loginInfo.setsCustLoaction(loginpref.getString(PREF_NAME+"_TMP_START", ""));
				 loginInfo.setsCustAreaNm(loginpref.getString(PREF_NAME+"_TMP_START_DETAIL", ""));
				 loginInfo.setsAreaCod(loginpref.getString(PREF_NAME+"_TMP_START_COD", ""));
				 loginInfo.setlPoiID(loginpref.getLong(PREF_NAME+"_TMP_START_POI", 0));
				 loginInfo.setlTmX(loginpref.getLong(PREF_NAME+"_TMP_START_TMX", 0));
				 loginInfo.setlTmY(loginpref.getLong(PREF_NAME+"_TMP_START_TMY", 0));
				 loginInfo.setsAresPosNM(loginpref.getString(PREF_NAME+"_TMP_ARED_POSTNM", ""));
				 loginInfo.setnTaksong(loginpref.getInt(PREF_NAME+"_TMP_TAKSONG", 2));
			} else {
				if(TextUtils.isEmpty(loginInfo.getsStoreName())) {
					loginInfo.setsStoreName(loginpref.getString(PREF_NAME+"_TMP_NAME", ""));
				}
				if(TextUtils.isEmpty(loginInfo.getsCustLoaction())) {
					loginInfo.setsCustLoaction(loginpref.getString(PREF_NAME+"_TMP_START", ""));
				}
				if(TextUtils.isEmpty(loginInfo.getsCustAreaNm())) {
				 loginInfo.setsCustAreaNm(loginpref.getString(PREF_NAME+"_TMP_START_DETAIL", ""));
				}
				if(TextUtils.isEmpty(loginInfo.getsAreaCod())) {						
					loginInfo.setsAreaCod(loginpref.getString(PREF_NAME+"_TMP_START_COD", ""));
					loginInfo.setsAresPosNM(loginpref.getString(PREF_NAME+"_TMP_ARED_POSTNM", ""));
				}				
				if(loginInfo.getlPoiID() == 0) {
					loginInfo.setlPoiID(loginpref.getLong(PREF_NAME+"_TMP_START_POI", 0));
				}
				if(loginInfo.getlTmX() == 0){
					loginInfo.setlTmX(loginpref.getLong(PREF_NAME+"_TMP_START_TMX", 0));
				}
				if(loginInfo.getlTmY() == 0) {
					loginInfo.setlTmY(loginpref.getLong(PREF_NAME+"_TMP_START_TMY", 0));
				}
				if(loginInfo.getnTaksong() == 0) {
					loginInfo.setnTaksong(loginpref.getInt(PREF_NAME+"_TMP_TAKSONG", 2));
				}
			}
		 getMemoList();
	}
	
	
	 /**
	  * Closes the map and order screens if open, tears down the connection through JNIHelper, then
	  * kills the process, so a call never returns to its caller.
	  */
	 public static void progExit() {
		 if(mainMapAct != null) {
			 mainMapAct.finish();
		 }
		 
		 if(ordAllocAct != null) {
			 ordAllocAct.finish();
		 }
		 
		 JNIHelper jniHelper = new JNIHelper(g_Context, false);
		 jniHelper.ConnectDestory();
		 
		 android.os.Process.killProcess(android.os.Process.myPid());
		 System.exit(0);
	 }
	 
	/**
	 * Sends a push-consent change to the server in the background, behind the loading overlay.
	 * Slot 4 is the return code and slot 5 the message; a code other than 00 sets what to 2.
	 */
	public static void pucshAgree(final boolean bAgree, final CharSequence toastMsg) {
		AsyncTask<Void ,Integer ,Message> MsgAgreeTask = new AsyncTask<Void, Integer, Message>() {		
			@Override
			protected void onPreExecute() {
				showPro("");
			}
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				JNIHelper jniHelper = new JNIHelper(g_Context, false);
				if(jniHelper.bConnect()) {
					jniHelper.setCommandText("dbo.mbsp_m_cust_smart_msg");					
					
					Vector<JNIPARAMETER> vParam = new Vector<JNIPARAMETER>();
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));	// 1 은 푸시용
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
					vParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), bAgree ? 1 : 0));
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));			
					jniHelper.setParameter(vParam);

					try {
						if(jniHelper.IsExcute(false)) {
							String sErr = jniHelper.OutPutString(4);
							msg.obj = jniHelper.OutPutString(5);
							if(sErr.equals("00")) {
								msg.what = 0;
							}
							else {
								msg.what = 2;
							}
						}
					}
					catch(Exception e) {				
					} 
					finally {
						jniHelper.ConnectClose();
					}
				}
				return msg;
			};

			
			@Override
			protected void onPostExecute(Message result) {
				showStop("");
				// what 0 stores the consent and marks the question as answered; otherwise
				// loginInfo's push flag flips between 0 and 1 and the server message is shown.
				if(result.what == 0) {
					g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME+"_PUSH_ALARM_RECEIVE", bAgree).commit();
					g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME+"_PUSH_ALARM_CHK", true).commit();					
					if(!TextUtils.isEmpty(toastMsg)) {
						showToast(toastMsg);
					} else {
						// Without a caller message, agreeing shows a timed popup with the branch
						// name, the date and a confirmation, while declining shows nothing.
						final SpannableStringBuilder ssTempMsg = new SpannableStringBuilder();
						ssTempMsg.append(loginInfo.getsJisaNm()).append("\n");
						appendColored(ssTempMsg, Utility.getDateFormat(System.currentTimeMillis(), "yyyy년 MM월 dd일"), Color.rgb(255, 0, 0));
						ssTempMsg.append("\n");
						if(bAgree) {
							appendColored(ssTempMsg, "알림 수신에 동의하셨습니다.", Color.rgb(255, 0, 0));
							showToastAlert(ssTempMsg);
						}
					}
				}
				else {
					if(loginInfo.getnPush() == 1)
						loginInfo.setnPush(0);
					else
						loginInfo.setnPush(1);
					
					showToast((String) result.obj);					
				}
			};
		};
		MsgAgreeTask.execute(null, null, null);
	}
	
	/**
	 * Shows the push-consent question once. Returns false when it was already answered, and true
	 * when a mainDialog is showing or the question was just opened.
	 */
	public static boolean pushCheck() {
		boolean bIsPopUp = false;
		SharedPreferences loginpref = g_Context.getSharedPreferences(PREF_NAME, 0);
		boolean bRadioBool = loginpref.getBoolean(PREF_NAME+"_PUSH_ALARM_CHK", false);
		if(!bRadioBool) {
			if (mainDialog != null && mainDialog.isShowing() ) { 
			bIsPopUp = true;
			} else {
				LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.alert_notice_gps, null);
								
				TextView mTxtPMessage = (TextView)layout.findViewById(R.id.TXT_P_MESSAGE);
				mTxtPMessage.setText(g_Context.getResources().getString(R.string.push_agree_msg));				
				
				Button mBtnCancel = (Button)layout.findViewById(R.id.BTN_POP_CANCEL);
				mBtnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pucshAgree(false, null);						
						mainDialog.dismiss();					
					}
				});
				
				Button mBtnOk = (Button)layout.findViewById(R.id.BTN_POP_OK);
				mBtnOk.setBackgroundResource(R.drawable.i_button_black);
				mBtnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pucshAgree(true, null);					
						mainDialog.dismiss();					
					}
				});									
				
				CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
				builder.setContentView(layout);
	
				mainDialog = builder.create();
				mainDialog.show();
				bIsPopUp = true;					
			}
			
		}
		
		return bIsPopUp;
	}

static int stateValue;
static int modeValue;
static Pattern firstPattern;
static Pattern secondPattern;

	/*
	 *	Function			: 주문내역 보관함에 저장한다.
	 */
	public static ORDERINFO saveOrder(String sCODE, String sGubun, ORDERINFO pORDERINFO, String sFunc){
		// Saves or changes an order through one long positional parameter list. The return code
		// and message come from slots 27 and 28, the first two output slots after 27 inputs, so
		// inserting or removing any earlier parameter shifts those indexes. The object passed in
		// comes back with its return fields set when the call ran.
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

				// Card number, expiry and e-mail are sent only for a card order (card flag 1) of
				// call type 0; otherwise four empty placeholders keep the later positions fixed.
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
					String sRtn = helper.OutPutString(27);
					String sRtnMsg = helper.OutPutString(28);

					pORDERINFO.setStrRtn(sRtn);
					pORDERINFO.setStrRtnMsg(sRtnMsg);
				}
			}
		} catch (Exception e) {
			// On an exception, the order comes back without new return fields; finally still
			// closes the connection.
			return pORDERINFO;
		} finally {
			helper.ConnectClose();
		}

		return pORDERINFO;
	}

	/**
	 * Returns true when the span from sDtStart to sDtEnd is at most 31 days. Both are yyyy-MM-dd
	 * text with the dashes stripped, and each needs at least 8 characters left.
	 */
	static public boolean searchDateTermChk(){
		boolean bRet = false;

		String sStart = Utility.removeChars(sDtStart, "-");
		int iSTY = Utility.StringToInt(sStart.substring(0, 4));
		// Calendar months are zero-based, hence the minus one. A 1st-to-1st span across a 31-day
		// month gives 31 and passes; one more day gives 32 and fails.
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
		// The millisecond difference divided by one day in milliseconds, truncated toward zero.
		long termDay = (edCal.getTimeInMillis() - stCal.getTimeInMillis()) / (24 * 60 * 60 * 1000);
		if (termDay <= 31)
			bRet = true;

		return bRet;
	}

	/**
	 * Registers telNum as someone this customer recommends. Output slot 6 is the return code; 00
	 * means success, and anything else makes slot 7 the message handed to recAct.
	 */
	static public Boolean searchRecommend(String telNum, String sCustNM){
		Boolean bRet = false;
		telNum = Utility.removeChars(telNum, "-");
		// 숫자가 아니거나 7~8자리면 16진수 값으로 보고 10진수로 변환
		if(!Utility.IsNumberChk(telNum) || telNum.length() == 8 || telNum.length() == 7){
			// Text that is not all digits, or is 7 or 8 characters long, is read as a hex
			// recommend code. For example, 3c572b4e is 1012345678, and the prefixed 0 gives
			// 01012345678, reversing PhoneNumberCheck; invalid hex is left as it was.
			try {
				telNum = "0" + Long.valueOf(telNum, 16);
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
					String s1 = helper.OutPutString(6);
					String message = "";
					if (!s1.equals("00")){
						bRet = false;
						message = helper.OutPutString(7);
					}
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
				bRet = false;
			} finally {
				helper.ConnectClose();
			}
		}

		return bRet;
	}

	/**
	 * Prepares a customer-info report. It needs a phone number and a branch code from the install
	 * referrer or stored preference, picks the newer last-known location, converts it to TM, and
	 * looks up the nearest address in the background.
	 */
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
		if(TextUtils.isEmpty(sDpNum) || TextUtils.isEmpty(jisaCd)){
			return;
		}
		int GPSStatus = GpsStatus(context);

		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = null;
		Location networkLocation = null;

		if (GPSStatus == 1 || GPSStatus == 3){
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (GPSStatus == 2 || GPSStatus == 3){
			networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// With only one location, both variables end up pointing at it; with none, gpsLocation
		// stays null and no lookup happens.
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
				tmX = (long) dArr[0];
				tmY = (long) dArr[1];
			}catch (Exception e){
				e.printStackTrace();
			}
			lastLatLng = new LatLng(gpsLocation.getLatitude(),gpsLocation.getLongitude());
			/** 고객정보 전송 */
			final Context c = context;
			AsyncTask<Void, Void, Message> sendCustInfo = new AsyncTask<Void, Void, Message>() {
				@Override
				protected Message doInBackground(Void... params) {
					// getPoiSearch and the helpers under it read g_Context, so it is filled from
					// the given context when still null.
					if(g_Context == null){
						g_Context = c;
					}
					Vector<POIDATA>  lpsPoi = (Vector<POIDATA>) StaticObj.getPoiSearch(null, lastLatLng).clone();

					Message msg = new Message();
					msg.what = 2;
					if (lpsPoi != null && lpsPoi.size() > 0) {
						POIDATA poi = lpsPoi.get(0);
						StringBuilder sb = new StringBuilder();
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

	/**
	 * Packs an order into the array layout the other overload reads: indexes 4 to 8 hold operating
	 * day, order number, start, destination and order time, and the rest are placeholders.
	 */
	public static void sendCustSMS(Context c, ORDERINFO pORDERINFO){
		List<String> lst = new ArrayList<>();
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

		String sSendedOperDay = "";
		String sSendedOrdNo = "";
		String sSOCall = "";
		String sSOReserv = "";

		SharedPreferences saveData = c.getSharedPreferences(StaticObj.PREF_NAME, Context.MODE_PRIVATE);
		sSendedOperDay = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_OPER_DAY", "");
		sSendedOrdNo = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_ORD_NO", "");
		int autoSms = saveData.getInt(PREF_NAME + "_AUTO_SMS",1);
		sSOCall = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL1", "");
		sSOReserv = saveData.getString(StaticObj.PREF_NAME + "_AUTO_SMS_TEL2", "");

		// A null array sends nothing, and an array shorter than 9 entries returns at the index
		// read.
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
			// The safe message goes out before any auto-SMS check, so it is sent even when
			// auto-SMS is off or no numbers are stored.
			sendSafeMessage(c,sOperDay,sOrdNo);

			if(autoSms==0){
				//자동전송여부가 체크가 안되어있을 경우 return
				return;
			}

			if(TextUtils.isEmpty(sSOCall) && TextUtils.isEmpty(sSOReserv)){
				// 콜센터 전화번호 없으면 return
				return;
			}

			// Skips orders already recorded as sent for the current operating day.
			if(isSendedSMS(c, sSendedOperDay, sSendedOrdNo, sOperDay, sOrdNo)){
				// 오더넘버로 이미 전송했다면 안보내도 됨.
				return;
			}
			// Storing the day after the check means the next call compares against this day, and a
			// new day clears the sent list.
			saveData.edit().putString(StaticObj.PREF_NAME + "_AUTO_SMS_OPER_DAY", sOperDay).commit();

			if(TextUtils.isEmpty(sSOCall)){
				sSOCall = "";
			}
			if(!TextUtils.isEmpty(sSOReserv)){
				if(!TextUtils.isEmpty(sSOCall)){
					// When both numbers are present they are joined as "first,second" and each
					// gets its own message below; when only one is present, that number is used alone.
					sSOCall = sSOCall + "," + sSOReserv;
				}else{
					sSOCall = sSOReserv;
				}
			}
			String sAutoMsg = SMS_FORMAT;

			// Order time reduced to HH:mm for the message.
			String sOrdTime1sub = Utility.getDateFormat(sOrdTime1, "HH:mm");

			String sOrdAddress1sub = "";
			// Example: a start text for which Utility.CharLength reports 24 is cut to its first 8
			// characters; one reported at 18 or less is used whole.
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

			sAutoMsg = String.format(sAutoMsg, sOrdAddress1sub, sOrdAddress2sub, sOrdTime1sub);
			// One SMS per non-empty number, so two stored numbers mean two messages.
			for (String sTel : Utility.split(sSOCall, ",")) {
				if (!TextUtils.isEmpty(sTel)) {
					sendSMSBackground(c, sOrdNo, sTel, sAutoMsg);
				}
			}
		}
	}

    /**
     * Reports a response to the server with the current TM position, retrying through recursion.
     * Each call after the first waits one second, and only passes whose pingPongCount is a
     * multiple of 10 contact the server. A server that keeps failing is tried at counts 0, 10, 20,
     * 30, 40 and 50 before the counter resets at 60.
     */
    public static void sendPingPong(final Context context, final String msg){
        if(TextUtils.isEmpty(sDpNum))
            PhoneNumberCheck((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        jisaCd = "";
        Map<String, String> referrerMap = CampaignTrackingReceiver.getInstallReferrerParams(context);
        if(referrerMap.isEmpty()) {
            jisaCd = context.getSharedPreferences(
                    StaticObj.PREF_NAME, 0).getString(StaticObj.PREF_NAME + "_JISACD", "");

        }else{
            if(referrerMap.containsKey("JISA_CD")) {
                jisaCd = referrerMap.get("JISA_CD");
            }
        }

        // Without a phone number or branch code, nothing is sent and no retry starts.
        if(TextUtils.isEmpty(sDpNum))
            return;
        if(TextUtils.isEmpty(jisaCd))
            return;

        int gpsStatus = GpsStatus(context);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location locationGps = null;
        Location locationNetwork = null;
        // 1: GPS only, 2: network only, 3: both
        if (gpsStatus == 1 || gpsStatus == 3)
            locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (gpsStatus == 2 || gpsStatus == 3)
            locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location location = null;
        // With both locations, the newer one is used; with one, that one; with none, the TM fields
        // keep their previous values.
        if(locationNetwork != null && locationGps != null){
            location = locationGps;
            if(locationNetwork.getTime() > locationGps.getTime()){
                location = locationNetwork;
            }
        }else if(locationNetwork != null){
            location = locationNetwork;
        }else{
            location = locationGps;
        }
        if(location != null){
            try {
                double geoAnswer[] = Utility.LLToTM(location.getLatitude(), location.getLongitude());
                tmX = (long) geoAnswer[0];
                tmY = (long) geoAnswer[1];
            }catch(Exception e){};
        }

        AsyncTask<Void,Void,Message> mt = new AsyncTask<Void,Void,Message>(){
            @Override
            protected Message doInBackground(Void... params) {
                if(pingPongCount > 0) {
                    try {
                        Thread.sleep(1000L);
                    }catch (Exception e){}
                }
                Message message = new Message();
                message.what = 2;
                // Counts 0, 10, 20 and so on reach the server; other counts return what 2 at once,
                // which keeps the chain going.
                if(pingPongCount % 10 == 0) {
                    JNIHelper JniH = new JNIHelper(context, false);
                    if (JniH.bConnect()) {
                        JniH.setCommandText("dbo.mbsp_m_cust_response");
                        Vector<JNIPARAMETER> vPathParam = new Vector<JNIPARAMETER>();
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), jisaCd));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), msg));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "" + tmX));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "" + tmY));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
                        vPathParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
                        JniH.setParameter(vPathParam);

                        try {
                            if (JniH.IsExcute(false)) {
                                message.what = 0;
                                String userid = JniH.OutPutString(3);
                                String mbsphpno = JniH.OutPutString(4);
                            }
                        } catch (Exception e) {

                        } finally {
                            JniH.ConnectClose();
                        }
                    }
                }
                return message;
            }

            // A result of what 2 raises the counter and calls sendPingPong again, re-reading the
            // location, until the count reaches 60. Success ends the chain with the counter left
            // as it is.
            protected void applyPushResult(Message message){
                final int nResult = message.what;
                try {
                    if (nResult == 2) {
                        pingPongCount++;//반복회수 증가
                        if(pingPongCount < 60) {
                            sendPingPong(context, msg);//반복호출
                        }else{
                            pingPongCount = 0;
                        }
                    }
                }catch (Exception e){
                }
            }

            @Override
            protected void onPostExecute(Message message){
                applyPushResult(message);
            }
        };
        mt.execute(null,null,null);
    }

    /**
     * Shares an invitation built from the recMapSave text for the send type, the branch's main
     * number and the recommend code, plus a store link whose referrer carries the branch, business
     * and recommend codes.
     */
    public static void sendRecommend(String sendtype, String mobile){
        String strPackageName = g_Context.getPackageName();
        PackageManager pmManager;

        String strFind ="";
        String strMarketUrl = "";

        // %3D and %26 are the URL escapes of = and &, so the whole referrer travels as one
        // parameter value.
        strMarketUrl = "https://play.google.com/store/apps/details?id="+
                strPackageName+"&referrer="+
                "JISA_CD"+"%3D"+loginInfo.getsJisaCD() +"%26"+
                "BIZ_CD"+"%3D"+loginInfo.getsBizCD() +"%26"+
                "BIZ_TEAM_CD"+"%3D"+loginInfo.getsBizTeamCD() +"%26"+
                "BIZ_EMPLOYEE_CD"+"%3D"+loginInfo.getsBizEmployeeCD() +"%26"+
                "RECOMMEND_CODE"+"%3D"+sDpNumHex;
                String strPostText=	"referrer="+
                "JISA_CD"+"%3D"+loginInfo.getsJisaCD() +"%26"+
                "BIZ_CD"+"%3D"+loginInfo.getsBizCD() +"%26"+
                "BIZ_TEAM_CD"+"%3D"+loginInfo.getsBizTeamCD() +"%26"+
                "BIZ_EMPLOYEE_CD"+"%3D"+loginInfo.getsBizEmployeeCD() +"%26"+
                "RECOMMEND_CODE"+"%3D"+sDpNumHex;

        String tel = "";


        tel = recMapSave.get(sendtype)+"\n"+"대표번호:"+Utility.getTelNumber(loginInfo.getsJisaTel())+"\n"+"추천인코드:"+sDpNumHex;
        pmManager = g_Context.getPackageManager();
        // Before sending, the installed package list is scanned for a name containing the target
        // app's package id; if the app is not installed, a toast is shown instead.
        List<PackageInfo> packages = pmManager.getInstalledPackages(0);
        if(sendtype.equals("01")){
            String smsText = tel+"\n"+"아래의 링크를 이용해서 설치해주세요."+"\n"+strMarketUrl;

            Uri smsURI = Uri.parse("smsto:"+mobile);
            Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsURI);
            smsIntent.putExtra("sms_body", smsText);
            g_Context.startActivity(smsIntent);
        }else if(sendtype.equals("02")){
            boolean bKaKaoTok = false;
            for (int i = 0; i < packages.size(); i++) {
                strFind =packages.get(i).packageName;
                if(strFind.indexOf("com.kakao.talk")>-1){
                    bKaKaoTok = true;
                    break;
                }
            }
            if(bKaKaoTok){
                String pakeName = "com.kakao.talk";
                String smsText = tel+"\n"+"아래의 링크를 이용해서 설치해주세요."+"\n"+strMarketUrl;
                Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
                smsIntent.setPackage(pakeName);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TITLE, PROG_KOR_NAME);
                smsIntent.putExtra(Intent.EXTRA_TEXT, smsText);
                g_Context.startActivity(smsIntent);
            }else{
                showToast("카카오톡 앱이 설치되지 않았습니다.");
            }
        }else if(sendtype.equals("03")){
            boolean bKaKaoTok = false;
            for (int i = 0; i < packages.size(); i++) {
                strFind =packages.get(i).packageName;
                if(strFind.indexOf("jp.naver.line.android")>-1){
                    bKaKaoTok = true;
                    break;
                }
            }
            if(bKaKaoTok){
                String pakeName = "jp.naver.line.android";
                String smsText = tel+"\n"+"아래의 링크를 이용해서 설치해주세요."+"\n"+strMarketUrl;
                Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
                smsIntent.setPackage(pakeName);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TITLE, PROG_KOR_NAME);
                smsIntent.putExtra(Intent.EXTRA_TEXT, smsText);
                g_Context.startActivity(smsIntent);
            }else{
                showToast("라인 앱이 설치되지 않았습니다.");
            }
        }else if(sendtype.equals("04")){
            boolean bKaKaoTok = false;
            for (int i = 0; i < packages.size(); i++) {
                strFind =packages.get(i).packageName;
                if(strFind.indexOf("com.kakao.story")>-1){
                    bKaKaoTok = true;
                    break;
                }
            }
            if(bKaKaoTok){
                String pakeName = "com.kakao.story";
                String smsText = tel+"\n"+"아래의 링크를 이용해서 설치해주세요."+"\n"+strMarketUrl;
                Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
                smsIntent.setPackage(pakeName);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TITLE, PROG_KOR_NAME);
                smsIntent.putExtra(Intent.EXTRA_TEXT, smsText);
                g_Context.startActivity(smsIntent);
            }else{
                showToast("카카오스토리 앱이 설치되지 않았습니다.");
            }
        }else if(sendtype.equals("06")){
            boolean bKaKaoTok = false;
            for (int i = 0; i < packages.size(); i++) {
                strFind =packages.get(i).packageName;
                if(strFind.indexOf("com.facebook.katana")>-1){
                    bKaKaoTok = true;
                    break;
                }
            }
            if(bKaKaoTok){
                String pakeName = "com.facebook.katana";
                String smsText = tel+"\n"+"아래의 링크를 이용해서 설치해주세요."+"\n"+strMarketUrl;
                Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
                smsIntent.setPackage(pakeName);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TITLE, PROG_KOR_NAME);
                smsIntent.putExtra(Intent.EXTRA_TEXT, smsText);
                g_Context.startActivity(smsIntent);
            }else{
                showToast("페이스북 앱이 설치되지 않았습니다.");
            }
        }else if(sendtype.equals("05")){
            boolean bKaKaoTok = false;
            // For send type 05, the recommend code is also kept in strRecommend, and the text is
            // URL-encoded into a custom-scheme URI opened with ACTION_VIEW.
            strRecommend = sDpNumHex;
            for (int i = 0; i < packages.size(); i++) {
                strFind =packages.get(i).packageName;
                if(strFind.indexOf("com.nhn.android.band")>-1){
                    bKaKaoTok = true;
                    break;
                }
            }
            if(bKaKaoTok){
                String smsText = tel+"\n"+"아래의 링크를 이용해서 설치해주세요."+"\n"+strMarketUrl;
                try {
                    Uri smsURI = Uri.parse("bandapp://create/post?text="+URLEncoder.encode(smsText, "utf-8")+"&route=www.bloter.net");
                    Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, smsURI);
                    g_Context.startActivity(smsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showToast("밴드 앱이 설치되지 않았습니다.");
            }
        }
    }


    /**
     * Sends one SMS through SmsManager. The pending intents and a send-result receiver are set up
     * only while sendPI is null; on its first broadcast, the receiver records a successful send
     * and unregisters itself.
     */
    public static void sendSMSBackground(final Context appContext, final String ordNo, final String mdn, String smsContent) {

        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
        if (sendPI == null) {
            sendPI = PendingIntent.getBroadcast(appContext, 0, sentIntent, 0);
            if (deliverPI == null) {
                deliverPI = PendingIntent.getBroadcast(appContext, 0, deliverIntent, 0);
            }
            try {
                if (SmsSendBroadcastReceiver != null) {
                    appContext.unregisterReceiver(SmsSendBroadcastReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SmsSendBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    // On RESULT_OK, the order number is appended to the "|"-separated
                    // _AUTO_SMS_ORD_NO list: empty becomes 1001, then 1001|1002. isSendedSMS reads
                    // that list.
                    if (intent.getAction().equals("SENT_SMS_ACTION")) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_NAME, 0);
                                String orderNos = sharedPreferences.getString(PREF_NAME + "_AUTO_SMS_ORD_NO", "");
                                if (!TextUtils.isEmpty(orderNos))
                                    orderNos += "|" + ordNo;
                                else
                                    orderNos = ordNo;
                                sharedPreferences.edit().putString(PREF_NAME + "_AUTO_SMS_ORD_NO", orderNos).commit();
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                break;
                            case SmsManager.RESULT_ERROR_NONE:
                                break;
                        }
                    }
                    //Unregister the Broadcast Receiver
                    appContext.unregisterReceiver(SmsSendBroadcastReceiver);
                    // Nulling sendPI makes the next send register a fresh receiver.
                    sendPI = null;
                    appContext.stopService(new Intent(arg0, SMSRecvService.class));
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SENT_SMS_ACTION");
            intentFilter.addAction("DELIVERED_SMS_ACTION");
            appContext.registerReceiver(SmsSendBroadcastReceiver, intentFilter);
        }
        SmsManager.getDefault().sendTextMessage(mdn, null, smsContent, sendPI, deliverPI);
    }

    /**
     * Broadcasts a badge-count update, raising negative counts to 0; a null context does nothing.
     */
    public static void setBadgeCount (Context context, int count) {
        if (context == null) {
            return;
        }

        try {
            int tempCount = count;
            if (count < 0)
                tempCount = 0;
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", tempCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", "com.lanrolix.idriver.MainActivity");
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Logs in with the device phone number and referrer data, looping until loginInfo is set; each
     * failed connection or exception waits one second and tries again, blocking the calling
     * thread. The returned message has what 0 on success, 1 for a Z-prefixed code or no phone
     * number, and 11 for any other non-00 code.
     */
    public static Message setLogin(REFERRINFO adbill) {

        // Reads the stored first-login flag; true is sent to the server as 1 in slot 14.
        boolean bLogin = handleFirstLogin(false); // bLogin = true 면 첫로그인입니다.
        Message fstMessage = new Message();

        String errMsg = "";
        fstMessage.what = 1;
        if (TextUtils.isEmpty(sDpNum)) {
            errMsg = "전화번호가 없습니다.";
            fstMessage.obj = errMsg;
        } else {
            loginInfo = null;
            while (loginInfo == null) {
                // Referrer extras ADD_LINK1 to ADD_LINK5 are copied into adbill on every pass,
                // with an empty value stored as an empty string.
                Map<String, String> referrerParams = CampaignTrackingReceiver.getInstallReferrerParams(g_Context);
                if (!referrerParams.isEmpty()) {
                    if (referrerParams.containsKey("ADD_LINK1")) {
                        String ADD_LINK1 = referrerParams.get("ADD_LINK1");
                        if (TextUtils.isEmpty(ADD_LINK1)) {
                            adbill.setStrAddLink1("");
                        } else {
                            adbill.setStrAddLink1(ADD_LINK1);
                        }
                    }

                    if (referrerParams.containsKey("ADD_LINK2")) {
                        String ADD_LINK2 = referrerParams.get("ADD_LINK2");
                        if (TextUtils.isEmpty(ADD_LINK2)) {
                            adbill.setStrAddLink2("");
                        } else {
                            adbill.setStrAddLink2(ADD_LINK2);
                        }
                    }

                    if (referrerParams.containsKey("ADD_LINK3")) {
                        String ADD_LINK3 = referrerParams.get("ADD_LINK3");
                        if (TextUtils.isEmpty(ADD_LINK3)) {
                            adbill.setStrAddLink3("");
                        } else {
                            adbill.setStrAddLink3(ADD_LINK3);
                        }
                    }

                    if (referrerParams.containsKey("ADD_LINK4")) {
                        String ADD_LINK4 = referrerParams.get("ADD_LINK4");
                        if (TextUtils.isEmpty(ADD_LINK4)) {
                            adbill.setStrAddLink4("");
                        } else {
                            adbill.setStrAddLink4(ADD_LINK4);
                        }
                    }

                    if (referrerParams.containsKey("ADD_LINK5")) {
                        String ADD_LINK5 = referrerParams.get("ADD_LINK5");
                        if (TextUtils.isEmpty(ADD_LINK5)) {
                            adbill.setStrAddLink5("");
                        } else {
                            adbill.setStrAddLink5(ADD_LINK5);
                        }
                    }
                }
                String packagename = g_Context.getPackageName();
                JNIHelper jni = new JNIHelper(g_Context, false);
                if (jni.bConnect()) {
                    jni.setCommandText("dbo.mbsp_m_cust_login");
                    Vector<JNIPARAMETER> vecJP = new Vector<JNIPARAMETER>();

                    // 0 - 로그인 쿼리 구분
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
                    // 1 - 전화번호
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));
                    // 2 - JISA_CD
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrJisaCD()));
                    // 3 - BIZ_CD (회사코드)
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrBizCD()));
                    // 4 - BIZ_TEAM_CD (팀코드)
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrBizTeamCD()));
                    // 5 - BIZ_EMPLOYEE_CD (차량번호 or 차량아이디)
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrBizEmployeeCD()));

                    // 6 - 시리얼넘버
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sSerial));
                    // 7 - 버전명
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), VERSION));
                    // 8 - OS
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sOsVer));
                    // 9 - MODEL 모델명
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sModel));

                    // 10 - 리턴코드
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
                    // 11 - 리턴메세지
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
                    // 12 - 최신버전
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
                    // 13 - 권한
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
                    // 14 - custom_gb boolean -> string
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), bLogin ? "1" : "0"));
                    // 15 - route_cd
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrRouteCD()));
                    // 16 - area_cd
                    vecJP.add(new JNIPARAMETER(enumVT.typeInt.value(), enumDIR.typeInput.value(), adbill.getnAreaCD()));

                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), packagename));// 패키지명
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrAddLink1()));// ADD_LINK1
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrAddLink2()));// ADD_LINK2
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrAddLink3()));// ADD_LINK3
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrAddLink4()));// ADD_LINK4
                    vecJP.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), adbill.getStrAddLink5()));// ADD_LINK5

                    jni.setParameter(vecJP);
                    try {
                        if (jni.IsExcute(true)) {
                            String strReturnCD = jni.OutPutString(10);
                            String strVersion = jni.OutPutString(12);
                            String strVersionPerm = jni.OutPutString(13);
                            // A code beginning with Z gives what 1 with the server message for a
                            // popup, and any other non-00 code gives what 11. Both set an empty
                            // LOGININFO, so the loop ends.
                            if (strReturnCD.indexOf("Z") == 0) { // 팝업오픈조건
                                loginInfo = new LOGININFO();
                                errMsg = jni.OutPutString(11);
                                fstMessage.what = 1;
                                fstMessage.obj = errMsg;
                            }  else if  (!strReturnCD.equals("00")) {
                                loginInfo = new LOGININFO();
                                errMsg = jni.OutPutString(11);
                                fstMessage.what = 11;
                                fstMessage.obj = errMsg;
                            }  else {
                                // 로그인
                                fstMessage.what = 0;
                                // On success, loginInfo starts with the referrer's branch phone
                                // and the server's version strings, which chkVersion compares
                                // later.
                                loginInfo = new LOGININFO();
                                loginInfo.setsJisaTel(adbill.getStrJisaTel());
                                loginInfo.setsVersion(strVersion);
                                loginInfo.setsVersionPerm(strVersionPerm);

                                // The customer fields are read only when a row came back;
                                // otherwise loginInfo keeps just the phone and version data set
                                // above.
                                if (jni.RecordCount() > 0 && (!jni.IsEOF())) {
                                    loginInfo.setsCustNo(jni.GetFieldString("CUST_NO").trim());
                                    loginInfo.setsStoreName(jni.GetFieldString("CUST_NM"));
                                    loginInfo.setsCustAreaNm(jni.GetFieldString("CUST_AREA_NM"));
                                    loginInfo.setsCustLoaction(jni.GetFieldString("CUST_LOCATION"));
                                    loginInfo.setsCustHideTel(jni.GetFieldString("CUST_TEL1"));
                                    loginInfo.setsAreaCod(jni.GetFieldString("CUST_AREA_COD"));
                                    loginInfo.setsAreaCodDetail(jni.GetFieldString("CUST_AREA_COD_DETAIL"));

                                    loginInfo.setlPoiID(jni.GetFieldLong("POI_ID"));
                                    loginInfo.setsJisaNm(jni.GetFieldString("APP_JISA_NM"));
                                    loginInfo.setsJisaTel(jni.GetFieldString("APP_TEL_NO"));
                                    loginInfo.setlTmX(jni.GetFieldLong("TM_X"));
                                    loginInfo.setlTmY(jni.GetFieldLong("TM_Y"));
                                    loginInfo.setlOrdPayMin(jni.GetFieldLong("ORD_PAY_MIN"));
                                    loginInfo.setLordPayBasic(jni.GetFieldLong("ORD_PAY_BASIC"));
                                    loginInfo.setnPush(jni.GetFieldInt("PUSH_ALARM_YN"));
                                    loginInfo.setnBecahPush(jni.GetFieldInt("BECHA_PUSH_ALARM_YN"));
                                    loginInfo.setnOrdChangPush(jni.GetFieldInt("ORDER_CHANGE_PUSH_ALARM_YN"));
                                    loginInfo.setsAresPosNM(jni.GetFieldString("AREA_POS_NM")); // 영업소내 순번
                                    loginInfo.setsBizCD(adbill.getStrBizCD());  // BIZ_CD : 소속사코드
                                    loginInfo.setsBizTeamCD(adbill.getStrBizTeamCD()); // BIZ_TEAM_CD : 배차그룹코드
                                    loginInfo.setsBizEmployeeCD(adbill.getStrBizEmployeeCD()); // BIZ_EMPLOYEE_CD : 차량번호
                                    loginInfo.setnTaksong(Utility.StringToInt(jni.GetFieldString("TAKSONG_FLAG")));
                                    loginInfo.setsGearType(jni.GetFieldString("GEAR_TYPE"));// GEAR_TYPE : MT/AT
                                    loginInfo.setnTipMax(jni.GetFieldInt("TIP_MAX")); // TIP_MAX : 등록 가능한 최대 TIP
                                    loginInfo.setsJisaCD(jni.GetFieldString("CUST_SALESCD")); // 사업장코드

                                    // On a first login with one of the two listed package names, a
                                    // server branch code that differs from the referrer's replaces
                                    // the stored _JISACD. sendCallCustInfo and sendPingPong use
                                    // that stored value when the referrer is empty.
                                    if ((packagename.equals("com.lanrolix.idriver.cust") || packagename.equals("com.lanrolix.idriver.store"))) {
                                        if (bLogin) {
                                            // 첫로그인 정보가 들어온다.
                                            if (!adbill.getStrJisaCD().equals((loginInfo.getsJisaCD()))) {
                                                // set 시켜버린다.
                                                SharedPreferences pref = g_Context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor edit = pref.edit();
                                                edit.putString(PREF_NAME + "_JISACD", loginInfo.getsJisaCD());
                                                edit.commit();

                                            }
                                        }
                                    }

                                    // The integer flags become booleans: 1 is true and anything
                                    // else false.
                                    loginInfo.setUpdate(jni.GetFieldInt("BIZ_ORD_UPDATE_USE_YN") == 1);
                                    loginInfo.setCancel(jni.GetFieldInt("BIZ_ORD_CANCEL_USE_YN") == 1);
                                    loginInfo.setStrAreaSeq(jni.GetFieldString("AREA_SEQ"));
                                    loginInfo.setIsRecommendOpen(jni.GetFieldInt("recommend_cust_show_yn") == 1);
                                    loginInfo.setIsCustNew(jni.GetFieldInt("new_yn") == 1);
                                    if (opt == null) {
                                        opt = new CUSTOPTION();
                                        opt.setStrBottomTitle(jni.GetFieldString("cust_bottom_title"));
                                        opt.setStrTipMessage(jni.GetFieldString("cust_tip_message"));
                                        opt.setnRecommandVisible(jni.GetFieldInt("cust_recommand_visible"));
                                        opt.setnDestMapVisibile(jni.GetFieldInt("cust_destmap_visible"));
                                        opt.setnMileageVisible(jni.GetFieldInt("cust_mileage_visible"));
                                        if (jni.IsExistField("cust_tip_yn"))
                                            opt.setsCustTipShow(jni.GetFieldString("cust_tip_yn"));
                                    }

                                    // Marks first login as done and saves the intro name and phone
                                    // just read.
                                    handleFirstLogin(true);

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        jni.ConnectClose();
                    }
                }
                // loginInfo stays null only after a failed connection or an exception, and those
                // paths pause one second before retrying.
                if (loginInfo == null) { // 에러처리 잘못될경우 재접속 유도
                    try {
                        Thread.sleep(1000); // 1초씩 쉬자
                    }  catch (Exception e) {
                    }
                }
            }
            // After a successful login, today's orders are loaded when a customer number exists,
            // and recommendation texts when a branch code exists.
            if (fstMessage.what == 0) {
                if (!TextUtils.isEmpty(loginInfo.getsCustNo())) {
                    StaticObj.custOrderStatus();
                }
                if (!TextUtils.isEmpty(loginInfo.getsJisaCD())) {
                    getRecommedInfo();
                }
            } else if (fstMessage.what == 0) {
                getRecommedInfo();
            }
        }
        return fstMessage;
    }

    /**
     * Resets the stored install-referrer parameters through CampaignTrackingReceiver.
     */
    public static void setReferrInit(Context context) {
        CampaignTrackingReceiver.setInstallReferrerParamsInit(context);
    }


    /**
     * Stops and drops any running recognizer on every call; with bSet, a new one is created after
     * a 10 ms pause on the calling thread.
     */
    public static void setSTT_(boolean bSet, int nCalltype) {
        if (mSTT != null) {
            mSTT.stopRecongnizer();
            mSTT = null;
        } // 탈때마다 지워준다.
        if (bSet) {
            try {
                Thread.sleep(10); // 다시 시작하기 전에 잠시 쉬자
            }  catch (Exception e) {
            }
            mSTT = new SpeechToText(g_Context, nCalltype);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public static void showPro(Context context) {
        CLoading.showLoading(context);
    }

    /**
     * Both overloads show the same loading overlay, and showStop hides it.
     */
    public static void showPro(String text) {
        CLoading.showLoading(g_Context);
    }

    public static void showStop(String text) {
        CLoading.hideLoading();
    }

    /**
     * Short toast through g_Context; the String overload behaves the same.
     */
    public static void showToast(CharSequence text) {
        Toast.makeText(g_Context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(g_Context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a message popup with both buttons hidden that the user cannot cancel. It replaces
     * mainDialog, so pushCheck sees it as showing, and a timer closes it.
     */
    public static void showToastAlert(CharSequence text) {
        LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _v = inflater.inflate(R.layout.alert_notice_gps, null);
        TextView _tmassage = (TextView) _v.findViewById(R.id.TXT_P_MESSAGE);
        _tmassage.setText(text);
        Button _btncancel = (Button) _v.findViewById(R.id.BTN_POP_CANCEL);
        _btncancel.setVisibility(View.GONE);
        Button _btnok = (Button) _v.findViewById(R.id.BTN_POP_OK);
        _btnok.setVisibility(View.GONE);

        CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
        builder.setContentView(_v);
        mainDialog = builder.create();
        mainDialog.setCancelable(false);
        mainDialog.show();
        // The timer task runs at once and then every second, so its fourth run, about three
        // seconds after showing, cancels the timer and dismisses the popup.
        routeTimer = new Timer(true);
        // 1초마다 세어 4초째에 닫는다.
        routeTimer.schedule(new TimerTask() {
            int counter = 0;
            @Override
            public void run() {
                counter++;
                if (counter >= 4) {
                    counter = 0;
                    routeTimer.cancel();
                    routeTimer = null;
                    mainDialog.dismiss();
                }
            }
        }, 0, 1000);
    }

    public static void showToastLong(String text) {
        Toast.makeText(g_Context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the NetWorkerEasy instance once and starts its connection on every call.
     */
    public static void startNetworkEasy() {
        if (nweasy == null) {
            nweasy = new NetWorkerEasy();
        }
        nweasy.startConnection();
    }

    /**
     * Opens the timeline splash in a new task and re-arms the ad-page check.
     */
    public static void startTimeLine(Context context) {
        isAdPageCall = true;
        Intent i = new Intent(context, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Returns today's order whose number equals sOrdnum, whatever its send state, or null when
     * none matches or the call fails; unlike custOrderStatus, it changes no shared fields.
     */
    public static ORDERINFO storeOrderStatus(String sOrdnum) {
        ORDERINFO info = null;
        JNIHelper dbHelp = new JNIHelper(g_Context, false);

        // 상세주문정보
        if (dbHelp.bConnect()) {
            dbHelp.setCommandText("dbo.mbsp_s_cust_today_order_01");

            Vector<JNIPARAMETER> param = new Vector<JNIPARAMETER>();
            param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), "1"));
            param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsJisaCD()));
            param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), loginInfo.getsCustNo()));
            param.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(), sDpNum));

            dbHelp.setParameter(param);
            try {
                if (dbHelp.IsExcute(true) && dbHelp.RecordCount() > 0) {
                    while (!dbHelp.IsEOF()) {
                        String strOrdNo = dbHelp.GetFieldString("ORD_NO");
                        if (strOrdNo.equals(sOrdnum)) {
                            info = new ORDERINFO();
                            info.setStrOperDay(dbHelp.GetFieldString("OPER_DAY"));                                        // 운영일자
                            info.setStrOrdNo(strOrdNo);                                        // 주문번호
                            info.setStrCustNm(dbHelp.GetFieldString("CUST_NM"));                                        // 주문자명
                            info.setStrCustHp(dbHelp.GetFieldString("CUST_HP"));                                        // 주문자 핸드폰번호
                            info.setStrOrdSalesCD(dbHelp.GetFieldString("ORD_SALESCD"));                                // 주문채널코드
                            info.setStrCustTel(dbHelp.GetFieldString("CUST_TEL1"));                                        // 주문자 전화번호
                            info.setStrSendSt(dbHelp.GetFieldString("ORD_SENDST"));                                        // 배차상태
                            info.setStrOrdType(dbHelp.GetFieldString("ORD_SENDSTNM"));                                    // 배차상태명
                            info.setStrStart(dbHelp.GetFieldString("ORD_START"));                                        // 출발지
                            info.setStrStartAreaCod(dbHelp.GetFieldString("START_AREA_COD"));                            // 출발지 지약코드
                            info.setlStartPOI(dbHelp.GetFieldLong("START_POI_ID"));                                        // 출발지 POI ID
                            info.setlStartTmX(dbHelp.GetFieldLong("START_TM_X_POS"));                                    // 출발지 GEO X좌표
                            info.setlStartTmY(dbHelp.GetFieldLong("START_TM_Y_POS"));                                    // 출발지 GEO Y좌표
                            info.setStrDest(dbHelp.GetFieldString("ORD_LOCAL"));                                        // 목적지
                            info.setStrDestDetail(dbHelp.GetFieldString("MAP_EPOS_LNM"));                                // 목적지 상세주소
                            info.setStrDestAreaNm(dbHelp.GetFieldString("LOCAL_AREA_NM"));                                // 목적지 지약명
                            info.setStrDestAreaCod(dbHelp.GetFieldString("DEST_AREA_COD"));                                // 목적지 지약코드
                            info.setlDestPOI(dbHelp.GetFieldLong("LOCAL_POI_ID"));                                        // 목적지 POI ID
                            info.setlDestTmX(dbHelp.GetFieldLong("LOCAL_TM_X_POS"));                                    // 목적지 GEO X좌표
                            info.setlDestTmY(dbHelp.GetFieldLong("LOCAL_TM_Y_POS"));                                    // 목적지 GEO Y좌표
                            info.setlPay(dbHelp.GetFieldLong("ORD_PAY"));                                                // 출동료
                            info.setStrOrdKmRange(dbHelp.FieldValue("ORD_KMRANGE"));                                // 배차거리
                            info.setStrJisaTel(dbHelp.FieldValue("ORDJISA_TEL"));                                        // 지사 전화번호
                            info.setStrDrivHp(dbHelp.FieldValue("DRIV_HP"));                                            // 기사 휴대폰번호
                            info.setStrDate(dbHelp.GetFieldString("ORD_DATE"));                                            // 주문 요청 시간
                            info.setStrMemo(dbHelp.GetFieldString("CUST_MEMO"));                                        // 요청메모
                            info.setnTakSong(Utility.StringToInt(dbHelp.GetFieldString("TAKSONG_FLAG")));                // 콜발송
                            info.setStrStartAreaNm(dbHelp.GetFieldString("START_AREA_NM"));                                // 출발지 지약명
                            info.setnDrivSex(dbHelp.GetFieldInt("SEX_TYPE")); // 기사성별
                            info.setStrDrivNm(dbHelp.GetFieldString("DRIV_NM")); // 기사이름
                            info.setStrBoName(dbHelp.GetFieldString("BO_NAME")); // 가맹점명
                            info.setStrBoInsurance(dbHelp.GetFieldString("BO_INSURANCE")); // 적재물보험
                            info.setlDrivTMX(dbHelp.GetFieldLong("DRIV_START_TM_X_POS"));
                            info.setlDrivTMY(dbHelp.GetFieldLong("DRIV_START_TM_Y_POS"));
                            info.setStrCardYn(dbHelp.GetFieldString("CARD_YN"));
                            info.setlMileage(dbHelp.GetFieldLong("REMAIN_PAY")); // 개인마일리지
                            // Stops at the first matching row.
                            break;
                        }
                        dbHelp.IsRecordsetNext();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelp.ConnectClose();
            }

        }

        return info;
    }

    /**
     * nTitleColor -1 means no custom colour, so MAINCOLOR is used.
     */
    public static void txtTitleBg(TextView txtTitle) {
        if("1".equals("1")) {
            if (nTitleColor != -1) {
                txtTitle.setBackgroundColor(nTitleColor);
            } else {
                txtTitle.setBackgroundColor(MAINCOLOR);
            }
        }
    }

    /**
     * Shows the update popup, which cannot be cancelled by back. OK opens the app's store page
     * through the market scheme; Cancel closes it and, when isProgExit is true, ends the process.
     */
    public static void updateAlert(final boolean isProgExit){
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
        }
        LayoutInflater inflater = (LayoutInflater)g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View comfirmAlertView =    inflater.inflate(R.layout.alert_prog_exit, null);
        TextView txtMessage = (TextView)comfirmAlertView.findViewById(R.id.TXT_P_MESSAGE);
        txtMessage.setText("프로그램이 업데이트 되었습니다.\n확인을 누르시면 업데이트 페이지로 이동합니다.");
        Button btnCanecl = (Button)comfirmAlertView.findViewById(R.id.BTN_POP_CANCEL);
        btnCanecl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(isProgExit) progExit();
            }
        });
        Button btnOk = (Button)comfirmAlertView.findViewById(R.id.BTN_POP_OK);
        btnOk.setBackgroundResource(R.drawable.i_button_black);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri uri = Uri.parse("market://details?id=" + g_Context.getPackageName());
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                g_Context.startActivity(storeIntent);
            }
        });

        CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
        builder.setContentView(comfirmAlertView);

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Moves one history row to the top of the recency order by stamping REG_DT with the current
     * time.
     */
    public static void updateHistory(int nID){
        if(db == null){
            db = dbHelper.getWritableDatabase();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("REG_DT", System.currentTimeMillis());
        db.update("areaSearchTbl", contentValues, "nID = ? ", new String[]{nID + ""});
        contentValues.clear();
    }

    /**
     * Negative codes for connection setup failures.
     */
    public enum enumError {
        socketCreate(-1),
        socketConnect(-2),
        socketPT_CONNTEST(-3),
        socketConnectServer(-4);

        private final int code;
        private enumError(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }

    public enum enumQT {
        typeQuery(0),
        typeParameter(1),
        typeRecordset(2),
        typeStoredProc(4),
        typeCommandInfo(8),
        typeError(180);

        private final int code;
        private enumQT(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }

    /**
     * Coordinate system codes; conv passes the values of kGeographic and kTmMid.
     */
    public enum GeoSystem {
        kGeographic(0),
        kTmWest(1),
        kTmMid(2),
        kTmEast(3),
        kKatec(4),
        kUtm52(5),
        kUtm51(6);

        private final int code;
        private GeoSystem(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }

    public enum GeoEllips {
        kBessel1984(0),
        kWgs84(1);

        private final int code;
        private GeoEllips(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }

    /**
     * Numeric order states, labelled in the comments beside them.
     */
    public enum ORDER_ORD_SENDST {
        OST_WAITING(0),			// 접수대기
        OST_RECEIPT(1),			// 접수완료
        OST_ALLOCATED(2),		// 배차중
        OST_PICKUP(3),			// 픽업완료
        OST_CANCELED(4),		// 취소
        OST_COMPLETED(5),		// 업무완료
        OST_QNA(6);				// Q&A

        private final int code;
        private ORDER_ORD_SENDST(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }
}
