package com.lanrolix;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lanrolix.Charge.BANKINFO;
import com.lanrolix.Setting.VersionAct;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.Board.SplashActivity;
import com.lanrolix.cust.CARDINFO;
import com.lanrolix.cust.Charge.CustChargeAct;
import com.lanrolix.cust.Charge.OrdHisCustAct;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Order.DestAct;
import com.lanrolix.cust.Order.MYPOIINFO;
import com.lanrolix.cust.Order.OrdAllocAct;
import com.lanrolix.cust.Order.OrdAllocListAct;
import com.lanrolix.cust.Recommend.RecommendAct;
import com.lanrolix.cust.Setting.NoticeAct;
import com.lanrolix.cust.Setting.SettingAct;
import com.lanrolix.store.Order.ORDERINFO;
import java.util.Vector;
import java.util.regex.Pattern;

public class StaticObj {
	public static Context g_Context;
	public static DatabaseHelper dbHelper;
	public static SQLiteDatabase db;	
	public static int CARD_LOCK_TYPE = 0;
	public static boolean isAdPageCall = false;
	public static boolean isOneMoreOrd = false;
	public static String sDpNum;	
	
	public static MainMapAct mainMapAct;
	public static OrdAllocAct ordAllocAct;
	public static OrdAllocListAct ordAllocListAct;
	public static com.lanrolix.cust.Order.OrdAddAct ordCustAddAct;
	
	public static MYPOIINFO destPoi;
	public static CARDINFO cardInfo = new CARDINFO();
	public static LOGININFO loginInfo = new LOGININFO();
	public static ORDERINFO ordStatus;
	public static BANKINFO bankInfo;
	public static ShowLodingProgress showPro;
	static Dialog mainDialog;

	
	/**
	 * Returns true only when the stored order number matches the current order and newOrdNo
	 * appears in dbList. If they differ, the stored auto-SMS order number is cleared first so a
	 * later order starts from an empty record.
	 */
	public static boolean isSendedSMS(Context mainActContext, String recordOrdNo, String dbList, String currenstOrdNo, String newOrdNo) {		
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
		
		// dbList is split on "|" and empty entries are skipped. For example, "A1||B2" with
		// newOrdNo "B2" returns true, and with "C3" it returns false.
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
	
	static int errorCode;
	public static String PREF_NAME;

	static Pattern dongSpaceNumberPattern;
	static Pattern numberPattern;
	static Vector<ShowLodingProgress> loadingProgresses;
	
	/**
	 * Numeric direction codes passed to JNIPARAMETER. value() is sent as-is, so the numbers must
	 * not change.
	 */
	public enum enumDIR {
		typeInput(1),
		typeOutput(2),
		typeInputOutput(3),
		typeReturn(4);

		private final int value;

		enumDIR(int value) {
			this.value = value;
		}
		
		public int value() {
			return this.value;
		}		
	};
	
	/**
	 * Numeric type codes passed to JNIPARAMETER alongside a direction. The declaration order does
	 * not follow the numbers; only value() is sent.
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

		enumVT(int value) {
			this.value = value;
		}
		
		public int value() {
			return this.value;
		}
	}

	
	/**
	 * Returns true for any non-null pDest, but only nType 1 writes to the database. Returns false
	 * when pDest is null or the write throws.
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
					
					// With destPoi set, the existing row with that nID is overwritten and keeps
					// its area type. Otherwise a new row is inserted with AREATYPE 2. REG_DT is
					// refreshed in both cases.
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
					// db is a shared static, so it is closed and reset here on every path,
					// including after an exception.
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


	public static void mainActView() {
		if(ordStatus == null) {
			custOrderStatus();
		}
		// Statuses 00, 01, 02 and 06 route to the allocation screens. Every other status, and a
		// null ordStatus, goes to the map.
		if(ordStatus != null && (ordStatus.getStrSendSt().equals("00") | 
				ordStatus.getStrSendSt().equals("01") || 
				ordStatus.getStrSendSt().equals("02") || 
				ordStatus.getStrSendSt().equals("06"))) {
			if(isOneMoreOrd) {
				// A screen is started only while its static reference is null, so an instance that
				// is already open is not launched again.
				if(ordAllocListAct == null) {
					// FLAG_ACTIVITY_NEW_TASK is required by Android when g_Context is not an
					// Activity context.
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
	 * Returns false only when the same position is tapped again. Any other position returns true,
	 * including unknown ones that open nothing.
	 */
	public static boolean menuListClick(int curItem, int position) {
		 boolean bChk = false;
		 if(curItem == position) {
			 // 동일 페이지로 이동할 경우 막기
			 bChk = false;
		 } else {
			 switch (position) {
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
	 
	public static void mySetLoad() {
		 SharedPreferences loginpref = g_Context.getSharedPreferences(PREF_NAME, 0);
		 CARD_LOCK_TYPE = loginpref.getInt(PREF_NAME+"_CARD_LOCK_TYPE", 0);
		 
		 bankInfo = new BANKINFO();						
		 bankInfo.setsCode(loginpref.getString(PREF_NAME+"_BANKCD", ""));
		 bankInfo.setsName(loginpref.getString(PREF_NAME+"_BANKTYPE", "선택하세요."));
		 
		 // A stored encrypted value replaces the plain account number and name, which are then
		 // blanked. Only a missing key (null) falls back to the plain fields. An empty stored
		 // string is still decoded.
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
		 // Unlike the bank value, an empty card string is treated the same as a missing one.
		 if(TextUtils.isEmpty(sEnc)) {
			 cardInfo.setEnc(null);
		 } else {
			 cardInfo.setEnc(Base64.decode(sEnc, Base64.DEFAULT));
		 }		
		 
		 cardInfo.setsEmail(loginpref.getString(PREF_NAME+"_CARD_EMAIL", ""));				
		 
		 getMemoList();
	}
	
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
		
		 // With no customer number, every start field is taken from the temporary preferences.
		 // Otherwise only blank strings and zero numbers are filled. The taksong default is 2 in
		 // both cases.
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
				// The area code and its post name are filled together, keyed only on the area code
				// being empty.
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
	
	
	 public static void progExit() {
		 if(mainMapAct != null) {
			 mainMapAct.finish();
		 }
		 
		 if(ordAllocAct != null) {
			 ordAllocAct.finish();
		 }
		 
		 // The connection is torn down before the process is killed, because nothing runs after
		 // killProcess takes effect.
		 JNIHelper jniHelper = new JNIHelper(g_Context, false);
		 jniHelper.ConnectDestory();
		 
		 android.os.Process.killProcess(android.os.Process.myPid());
		 System.exit(0);
	 }
	 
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
					// Parameter indexes start at 0, so the two output strings added below sit at
					// positions 4 and 5. These are the indexes read back by OutPutString after
					// execution. Adding or reordering parameters shifts them.
					vParam.add(new JNIPARAMETER(enumVT.typeLong.value(), enumDIR.typeInput.value(), bAgree ? 1 : 0));
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));
					vParam.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeOutput.value(), ""));			
					jniHelper.setParameter(vParam);

					try {
						if(jniHelper.IsExcute(false)) {
							String sErr = jniHelper.OutPutString(4);
							msg.obj = jniHelper.OutPutString(5);
							// "00" from the first output is the only code mapped to what = 0. Any
							// other code maps to 2, and the second output is then shown as the
							// toast text.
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
				if(result.what == 0) {
					// Both flags are written only on what = 0. PUSH_ALARM_CHK = true is what makes
					// pushCheck stop showing the consent dialog.
					g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME+"_PUSH_ALARM_RECEIVE", bAgree).commit();
					g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME+"_PUSH_ALARM_CHK", true).commit();					
					// A non-empty toastMsg takes priority. Otherwise a colored summary is built,
					// but it is only shown when consent was given.
					if(!TextUtils.isEmpty(toastMsg)) {
						showToast(toastMsg);
					} else {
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
					// On a non-zero result, nPush flips: 1 becomes 0, and any other value becomes
					// 1.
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
	 * Returns true when the consent dialog is shown or already showing. Returns false once
	 * PUSH_ALARM_CHK is stored. The already-showing check keeps repeated calls from stacking
	 * dialogs.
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
						// Declining still sends a request, with bAgree false, so a refusal is
						// recorded the same way as consent.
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
}
