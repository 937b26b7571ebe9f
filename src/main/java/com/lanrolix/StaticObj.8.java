package com.lanrolix;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Shared static state for the whole app. tmX and tmY keep the last converted position between
 * calls, so a ping with no fresh location resends the previous coordinates (0 before the first
 * fix).
 */
public class StaticObj {
    static Pattern dongSpaceNumberPattern;
    static Pattern numberPattern;
    public static Context g_Context;
    public static String PREF_NAME;
    public static String sDpNum;

    public static LOGININFO loginInfo;


    public static String sDpNumHex;

    public static String strRecommend;
    public static Map<String, String> recMapSave;

    public static String PROG_KOR_NAME;//한글명칭 ex)한국은행
    static Vector<ShowLodingProgress> loadingProgresses;

    static String jisaCd;
    static long tmX;
    static long tmY;

    static int pingPongCount;

    /**
     * Parameter direction codes for JNIPARAMETER. The fixed code, not ordinal(), is what gets
     * passed, so reordering the constants is harmless but changing a code is not.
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
     * Value type codes for JNIPARAMETER. The codes are not in declaration order (typeDate 7
     * follows typeBool 11), so always use value() rather than ordinal().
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
     * Reports this device's number, branch code, msg and position until the call succeeds,
     * retrying for about a minute. Each retry is a new AsyncTask started from onPostExecute, so
     * the stack does not grow.
     */
    public static void sendPingPong(final Context context, final String msg){
        if(TextUtils.isEmpty(sDpNum))
            PhoneNumberCheck((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Reset on every call so a code from an earlier call is never reused.
        jisaCd = "";
        Map<String, String> referrerMap = CampaignTrackingReceiver.getInstallReferrerParams(context);
        // The saved preference is read only when there is no install referrer at all. A referrer
        // without JISA_CD leaves jisaCd empty, and the method returns below.
        if(referrerMap.isEmpty()) {
            jisaCd = context.getSharedPreferences(
                    StaticObj.PREF_NAME, 0).getString(StaticObj.PREF_NAME + "_JISACD", "");

        }else{
            if(referrerMap.containsKey("JISA_CD")) {
                jisaCd = referrerMap.get("JISA_CD");
            }
        }

        // PhoneNumberCheck above may still leave sDpNum empty; without a number or a branch code
        // nothing is sent and the retry loop never starts.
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
        // When both providers have a fix, the more recent one wins; on equal times GPS is kept.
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
                // The cast truncates toward zero, so fractional TM metres are dropped. If the
                // conversion throws, tmX and tmY keep their old values.
                tmX = (long) geoAnswer[0];
                tmY = (long) geoAnswer[1];
            }catch(Exception e){};
        }

        AsyncTask<Void,Void,Message> mt = new AsyncTask<Void,Void,Message>(){
            @Override
            protected Message doInBackground(Void... params) {
                // The first round runs at once; each later round waits about 1 s, which spaces out
                // the loop.
                if(pingPongCount > 0) {
                    try {
                        Thread.sleep(1000L);
                    }catch (Exception e){}
                }
                Message message = new Message();
                // 2 means "not done, go again"; only a successful execute sets 0 and stops the
                // loop.
                message.what = 2;
                // Only every tenth round contacts the server: counts 0, 10, 20, 30, 40 and 50, so
                // at most six attempts about 10 s apart. Rounds in between only sleep.
                if(pingPongCount % 10 == 0) {
                    JNIHelper JniH = new JNIHelper(context, false);
                    if (JniH.bConnect()) {
                        JniH.setCommandText("dbo.mbsp_m_cust_response");
                        Vector<JNIPARAMETER> vPathParam = new Vector<JNIPARAMETER>();
                        // Six inputs followed by two output slots. Entries carry no names, so this
                        // order is what matches each value to its place in the command.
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
                            // Any exception here leaves what at 2, so the round is retried; the
                            // connection is closed either way.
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

            protected void applyPushResult(Message message){
                final int nResult = message.what;
                try {
                    if (nResult == 2) {
                        pingPongCount++;//반복회수 증가
                        // The count goes to 60, then resets to 0 so a later call starts a fresh
                        // loop. After a success it is left as it is.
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
     * Shares an install link with the recommender code through the channel picked by sendtype: 01
     * SMS, 02 KakaoTalk, 03 LINE, 04 KakaoStory, 06 Facebook, 05 Band. Any other value sends
     * nothing.
     */
    public static void sendRecommend(String sendtype, String mobile){
        String strPackageName = g_Context.getPackageName();
        PackageManager pmManager;

        String strFind ="";
        String strMarketUrl = "";

        // %3D and %26 are the escaped "=" and "&", so the whole referrer string stays one value of
        // the store URL's referrer parameter instead of splitting into extra store parameters.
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


        // If sendtype has no entry in recMapSave, string concatenation puts the text "null" at the
        // start of the message.
        tel = recMapSave.get(sendtype)+"\n"+"대표번호:"+Utility.getTelNumber(loginInfo.getsJisaTel())+"\n"+"추천인코드:"+sDpNumHex;
        pmManager = g_Context.getPackageManager();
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
                // Matching is by substring, so any installed package whose name contains this one
                // counts as present.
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
                    // The text is placed in a URI query, so it has to be URL-encoded. The checked
                    // encoding exception is only logged.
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

    static int errorCode;

    public static BroadcastReceiver SmsSendBroadcastReceiver;
    public static PendingIntent sendPI;
    public static PendingIntent deliverPI;


    /**
     * Sends an SMS silently. The receiver and both PendingIntents are built only while sendPI is
     * null; later calls reuse the cached ones. Both PendingIntents use request code 0 with
     * different actions, so they stay distinct.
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
                // Drops a receiver left from an earlier setup before the new one replaces it.
                // unregisterReceiver throws if it is not registered, so the exception is only
                // logged.
                if (SmsSendBroadcastReceiver != null) {
                    appContext.unregisterReceiver(SmsSendBroadcastReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SmsSendBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    if (intent.getAction().equals("SENT_SMS_ACTION")) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_NAME, 0);
                                // Sent order numbers are kept as one "|"-separated string, for
                                // example "A1" then "A1|B2". The first entry has no leading
                                // separator.
                                String orderNos = sharedPreferences.getString(PREF_NAME + "_AUTO_SMS_ORD_NO", "");
                                if (!TextUtils.isEmpty(orderNos))
                                    orderNos += "|" + ordNo;
                                else
                                    orderNos = ordNo;
                                // commit() writes synchronously, so the list is saved before the
                                // receiver unregisters below.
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
     * Asks the launcher to show count on the app icon. Negative counts are sent as 0, a null
     * context does nothing, and any failure is ignored.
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
}
