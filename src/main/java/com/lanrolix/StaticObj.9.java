package com.lanrolix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.SpeechToText;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Board.SplashActivity;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

// This file is one section of the StaticObj class. It covers login handling, toast and
// loading-dialog helpers, and speech-to-text setup. It uses these members declared elsewhere in the class:
//   private static boolean handleFirstLogin(boolean firstLogin)
//   public static void custOrderStatus()
//   public static void getRecommedInfo()
public class StaticObj {

    public static boolean isAdPageCall;
    public static Context g_Context;
    public static ShowLodingProgress showPro;
    public static String PREF_NAME;
    public static String VERSION;
    public static String sSerial, sModel, sOsVer, sDpNum;
    public static LOGININFO loginInfo = null;
    public static CUSTOPTION opt = null;

    static int flag1 = 0;
    static int errorCode = 0;
    public static NetWorkerEasy nweasy;
    public static SpeechToText mSTT;

    static Vector<ShowLodingProgress> loadingProgresses = null;
    static Dialog mainDialog;
    static Pattern numberPattern;
    static Timer routeTimer;

    /**
     * Type codes passed to JNIPARAMETER. Always send value(), not ordinal(): the declaration order
     * does not follow the numbers, so typeDate (7) comes after typeBool (11).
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

        private final int value;
        enumVT(int value) { this.value = value; }
        public int value() { return value; }
    }
    /**
     * Direction codes for JNIPARAMETER. typeOutput slots are filled by the call and read back by
     * index with OutPutString.
     */
    public enum enumDIR {
        typeInput(1),
        typeOutput(2),
        typeInputOutput(3),
        typeReturn(4);

        private final int value;
        enumDIR(int value) { this.value = value; }
        public int value() { return value; }
    }

    /**
     * Blocks until the server gives any answer, sleeping on the calling thread between attempts,
     * so call it off the UI thread. Result codes: what=0 is a successful login, what=1 is a
     * missing phone number or a return code starting with "Z" (the popup case), and what=11 is any
     * other return code that is not "00". obj holds the message text.
     */
    public static Message setLogin(REFERRINFO adbill) {

        // Called with false to read the first-login state. The call with true runs only after a
        // successful login record has been read.
        boolean bLogin = handleFirstLogin(false); // bLogin = true 면 첫로그인입니다.
        Message fstMessage = new Message();

        String errMsg = "";
        // Defaults to 1 so an empty phone number returns at once with what=1 and no server call.
        fstMessage.what = 1;
        if (TextUtils.isEmpty(sDpNum)) {
            errMsg = "전화번호가 없습니다.";
            fstMessage.obj = errMsg;
        } else {
            // A null loginInfo keeps the loop running. Every server answer, even an error code,
            // creates a LOGININFO and ends it.
            loginInfo = null;
            while (loginInfo == null) {
                Map<String, String> referrerParams = CampaignTrackingReceiver.getInstallReferrerParams(g_Context);
                // Referrer values overwrite adbill only for keys that are present. A present key
                // with a null or empty value becomes "", and a missing key keeps adbill's value.
                // They are read again on every retry.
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
                    // Parameters are positional and must match the procedure's order. Outputs are
                    // read back as 10 to 13, so inserting anything before index 13 moves those
                    // reads.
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

                    // Positions 17 to 22 follow area_cd: the package name, then ADD_LINK1 to
                    // ADD_LINK5.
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
                            // Starts with "Z". This is tested before the "00" check, so these
                            // codes give what=1 rather than 11.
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
                                loginInfo = new LOGININFO();
                                loginInfo.setsJisaTel(adbill.getStrJisaTel());
                                loginInfo.setsVersion(strVersion);
                                loginInfo.setsVersionPerm(strVersionPerm);

                                // With no row, the login still counts as successful (what=0), but
                                // only the version fields and the branch phone are set. The cust
                                // number stays empty, so custOrderStatus is skipped later.
                                if (jni.RecordCount() > 0 && (!jni.IsEOF())) {
                                    // Trimmed because the cust number is tested for emptiness
                                    // after the loop.
                                    loginInfo.setsCustNo(jni.GetFieldString("CUST_NO").trim());
                                    loginInfo.setsStoreName(jni.GetFieldString("CUST_NM"));
                                    loginInfo.setsCustAreaNm(jni.GetFieldString("CUST_AREA_NM"));
                                    loginInfo.setsCustLoaction(jni.GetFieldString("CUST_LOCATION"));
                                    loginInfo.setsCustHideTel(jni.GetFieldString("CUST_TEL1"));
                                    loginInfo.setsAreaCod(jni.GetFieldString("CUST_AREA_COD"));
                                    loginInfo.setsAreaCodDetail(jni.GetFieldString("CUST_AREA_COD_DETAIL"));

                                    loginInfo.setlPoiID(jni.GetFieldLong("POI_ID"));
                                    loginInfo.setsJisaNm(jni.GetFieldString("APP_JISA_NM"));
                                    // Replaces the branch phone taken from adbill above with the
                                    // server's value.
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
                                    int taksongUse = Utility.StringToInt(jni.GetFieldString("TAKSONG_FLAG"));
                                    loginInfo.setnTaksong(taksongUse);
                                    loginInfo.setsGearType(jni.GetFieldString("GEAR_TYPE"));// GEAR_TYPE : MT/AT
                                    loginInfo.setnTipMax(jni.GetFieldInt("TIP_MAX")); // TIP_MAX : 등록 가능한 최대 TIP
                                    loginInfo.setsJisaCD(jni.GetFieldString("CUST_SALESCD")); // 사업장코드

                                    // Only these two package names persist the code, and only on
                                    // first login when the server's CUST_SALESCD differs from the
                                    // code sent. The key is PREF_NAME + "_JISACD".
                                    if ((packagename.equals("com.lanrolix.idriver.cust") || packagename.equals("com.lanrolix.idriver.store"))) {
                                        if (bLogin) {
                                            // 첫로그인 정보가 들어온다.
                                            if (!adbill.getStrJisaCD().equals((loginInfo.getsJisaCD()))) {
                                                // set 시켜버린다.
                                                SharedPreferences pref = g_Context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor edit = pref.edit();
                                                edit.putString(PREF_NAME + "_JISACD", loginInfo.getsJisaCD());
                                                // commit() writes synchronously. That is acceptable
                                                // on this worker thread.
                                                edit.commit();

                                            }
                                        }
                                    }

                                    boolean sUpdate = (jni.GetFieldInt("BIZ_ORD_UPDATE_USE_YN") == 1) ? true : false;
                                    loginInfo.setUpdate(sUpdate);
                                    boolean sCancel = (jni.GetFieldInt("BIZ_ORD_CANCEL_USE_YN") == 1) ? true : false;
                                    loginInfo.setCancel(sCancel);
                                    loginInfo.setStrAreaSeq(jni.GetFieldString("AREA_SEQ"));
                                    loginInfo.setIsRecommendOpen(jni.GetFieldInt("recommend_cust_show_yn") == 1);
                                    loginInfo.setIsCustNew(jni.GetFieldInt("new_yn") == 1);
                                    // Options are built once per process. Later logins keep the
                                    // first values while opt stays non-null.
                                    if (opt == null) {
                                        opt = new CUSTOPTION();
                                        opt.setStrBottomTitle(jni.GetFieldString("cust_bottom_title"));
                                        opt.setStrTipMessage(jni.GetFieldString("cust_tip_message"));
                                        opt.setnRecommandVisible(jni.GetFieldInt("cust_recommand_visible"));
                                        opt.setnDestMapVisibile(jni.GetFieldInt("cust_destmap_visible"));
                                        opt.setnMileageVisible(jni.GetFieldInt("cust_mileage_visible"));
                                        // cust_tip_yn is optional in the result set. When it is
                                        // absent, the tip setting is left untouched.
                                        if (jni.IsExistField("cust_tip_yn"))
                                            opt.setsCustTipShow(jni.GetFieldString("cust_tip_yn"));
                                    }

                                    handleFirstLogin(true);

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Before any LOGININFO exists, an exception leaves loginInfo null, so the
                        // loop retries.
                        e.printStackTrace();
                    } finally {
                        // Closed on every attempt. Each retry opens a new JNIHelper.
                        jni.ConnectClose();
                    }
                }
                // Reached after a failed connect or an exception. This waits 1 second before
                // trying again.
                if (loginInfo == null) { // 에러처리 잘못될경우 재접속 유도
                    try {
                        Thread.sleep(1000); // 1초씩 쉬자
                    }  catch (Exception e) {
                    }
                }
            }
            // Follow-up calls run only on success. The order status needs a cust number, and the
            // recommendation info needs a branch code.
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

    public static void setReferrInit(Context context) {
        CampaignTrackingReceiver.setInstallReferrerParamsInit(context);
    }


    /**
     * Any running recognizer is always stopped and dropped first. bSet=false only tears it down,
     * and bSet=true starts a fresh one after a 10 ms pause.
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
     * Shows the loader on the shared g_Context rather than a caller's context.
     */
    public static void showPro(String text) {
        CLoading.showLoading(g_Context);
    }

    public static void showStop(String text) {
        CLoading.hideLoading();
    }

    public static void showToast(CharSequence text) {
        Toast.makeText(g_Context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(g_Context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be cancelled and both buttons are hidden, so only the timer closes it.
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
        // Daemon timer, so it does not keep the process alive.
        routeTimer = new Timer(true);
        // 1초마다 세어 4초째에 닫는다.
        routeTimer.schedule(new TimerTask() {
            int counter = 0;
            @Override
            public void run() {
                counter++;
                // The first tick runs at 0 ms and then every 1000 ms. Ticks 1 to 4 fall at 0, 1, 2
                // and 3 s, so the dialog closes about 3 s after it appears.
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
     * One shared NetWorkerEasy is reused, but startConnection runs on every call.
     */
    public static void startNetworkEasy() {
        if (nweasy == null) {
            nweasy = new NetWorkerEasy();
        }
        nweasy.startConnection();
    }

    public static void startTimeLine(Context context) {
        // Set before the activity starts so the flag is already true when it runs.
        isAdPageCall = true;
        Intent i = new Intent(context, SplashActivity.class);
        // Required when the context is not an Activity, such as an application context. Without
        // it, startActivity throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
