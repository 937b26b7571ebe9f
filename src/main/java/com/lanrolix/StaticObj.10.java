package com.lanrolix;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.Order.ORDERINFO;
import java.util.Vector;

public class StaticObj {
    public static Context g_Context;
    public static String sDpNum;
    public static DatabaseHelper dbHelper;
    public static SQLiteDatabase db;

    public static LOGININFO loginInfo;	// 로그인정보의 구조체를 선업한다.

    /**
     * Looks up one order by scanning today's orders for the logged-in customer. Returns null if
     * the connection fails, no rows come back, no row's ORD_NO equals sOrdnum, or an exception is
     * thrown. loginInfo must be set before calling.
     */
    public static ORDERINFO storeOrderStatus(String sOrdnum) {
        ORDERINFO info = null;
        JNIHelper dbHelp = new JNIHelper(g_Context, false);

        // 상세주문정보
        if (dbHelp.bConnect()) {
            dbHelp.setCommandText("dbo.mbsp_s_cust_today_order_01");

            // The four inputs are bound by position, with no names, so their order must match the
            // procedure's parameter list. sOrdnum is not sent; the match is made here on the
            // client.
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
                        // On the first match the row is copied and the loop ends. Later rows with
                        // the same ORD_NO are ignored.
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
                            break;
                        }
                        // The cursor only advances on a mismatch. The break above leaves without
                        // moving it, and the connection is closed right after.
                        dbHelp.IsRecordsetNext();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path once connected, including a match, an empty result and an
                // exception.
                dbHelp.ConnectClose();
            }

        }

        return info;
    }

    public static void txtTitleBg(TextView txtTitle) {
        // This string comparison always holds, so a background color is always applied.
        if("1".equals("1")) {
            // A title color of -1 falls back to MAINCOLOR. Any other value, including the default
            // 0, is used as it is.
            if (nTitleColor != -1) {
                txtTitle.setBackgroundColor(nTitleColor);
            } else {
                txtTitle.setBackgroundColor(MAINCOLOR);
            }
        }
    }

    static Dialog dialog;
    /**
     * Shows a non-cancelable update prompt, so the user must press one of the two buttons. Cancel
     * exits the program only when isProgExit is true. OK opens the app's store page.
     */
    public static void updateAlert(final boolean isProgExit){
        // A previous prompt is dismissed only if it is still showing. Otherwise the old reference
        // is simply replaced below.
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
                // Both listeners read the static field at click time, so they act on whichever
                // dialog was assigned last.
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

        // The dialog must be assigned before show so the button handlers never see this prompt's
        // field as null.
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    static int flag1;
    static int errorCode;

    /**
     * Stamps the row whose nID matches with the current time in milliseconds. If no row matches,
     * nothing changes.
     */
    public static void updateHistory(int nID){
        // The writable database is opened once on first use and then reused through the static
        // field.
        if(db == null){
            db = dbHelper.getWritableDatabase();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("REG_DT", System.currentTimeMillis());
        db.update("areaSearchTbl", contentValues, "nID = ? ", new String[]{nID + ""});
        contentValues.clear();
    }

    public static int MAINCOLOR;
    public static int nTitleColor;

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

    /**
     * The codes are not sequential, so lookups must use value(), not the declaration position.
     */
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

    // parameters data type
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
        private enumVT(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }

    public enum enumDIR {
        typeInput(1),
        typeOutput(2),
        typeInputOutput(3),
        typeReturn(4);

        private final int code;
        private enumDIR(int code) {
            this.code = code;
        }
        public int value() {
            return this.code;
        }
    }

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
     * The codes equal the declaration order 0 to 6. A new state inserted in the middle would break
     * that match.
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
