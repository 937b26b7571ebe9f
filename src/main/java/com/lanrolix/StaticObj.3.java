package com.lanrolix;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lanrolix.Util.CustomDialog;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.GeoTrans;
import com.lanrolix.Util.GeoTransPoint;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;
import com.lanrolix.store.Order.ORDERINFO;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

public class StaticObj 
{
	public static int INT_VERSION;
	public static boolean VERSION_NEW;

	static Dialog noticeDialog;
	public static Context g_Context;
	public static ORDERINFO ordStatus;
	static int nStatus;
	public static Vector<ORDERINFO> mVecOrd;
	static Vector<ShowLodingProgress> vecProgress;
	static Pattern pattern;
	public static boolean bOrdSearchIng;
	public static boolean isOneMoreOrd;

	/**
	 * value() is what JNIPARAMETER receives. The explicit codes carry the meaning, not the
	 * declaration order.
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
	 * The codes are not in ascending order. Reordering constants is harmless, but changing a code
	 * changes what is sent.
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
	 * The text is trimmed before the spans are set, so both spans cover exactly the trimmed text.
	 * Empty text gives zero-length spans, and null text throws at trim.
	 */
	static public void appendSizeColor( SpannableStringBuilder ssb , String text , int size, int color) {
		text = text.trim() ;
		SpannableString ss = new SpannableString(text) ;
		ss.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);		
		ssb.append(ss) ;
	}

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

	static public GeoTransPoint conv(double sx,double sy)
	{
		GeoTransPoint p = GeoTrans.convert(0, 2, new GeoTransPoint (sx,sy));
		return p;
	}

	public static LOGININFO loginInfo;



	static public void appendUnderLine( SpannableStringBuilder ssb , String text) {
		// trim runs outside the try, so a null text throws to the caller instead of being caught.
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
	 * The category code is fixed at "2". Values are inserted as given, without URL encoding.
	 */
	static public  String buildAddPageUrlString(String _jisaCode, String _phoneNum, String _mileage)
	{
		String surl = "http://notice.example/Common/BoardMobile.aspx?JisaCd=%s&CateCd=%s&CustHP=%s&CustMile=%s";
		surl = String.format(surl,_jisaCode,"2",_phoneNum,_mileage);


		return surl;
	}
	static public  String buildAddPageCheckUrlString(String _jisaCode,String _phoneNum)
	{
		String surl = "http://notice.example/Common/BoardMobileIF.aspx?JisaCd=%s&CateCd=%s&CustHP=%s";
		surl = String.format(surl,_jisaCode,"2",_phoneNum);
		return surl;
	}

	/**
	 * VERSION_NEW is set when the published version is above INT_VERSION. The forced update alert
	 * is shown only when the permitted version is also above it. With INT_VERSION 10, full 12 and
	 * perm 11, both happen; with perm 10, only the flag is set. The flag is never cleared here.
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
				// Only rows whose send state is 00, 01, 02 or 06 are collected. Every row still
				// advances the cursor at the IsRecordsetNext call, or the loop would never reach
				// EOF.
				if(helper.IsExcute(true) && helper.RecordCount() > 0)
				{
					while(!helper.IsEOF())
					{
						ORDERINFO orderinfo = new ORDERINFO();
						String sSendSt = helper.GetFieldString("ORD_SENDST");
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
						// This runs for skipped rows too, so a filtered-out row cannot stall the
						// loop.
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
				// The connection is closed and the search flag cleared on both success and
				// exception.
				helper.ConnectClose();
				bOrdSearchIng = false;
			}
		}

		// ordStatus holds a clone of the first open order rather than the list entry itself.
		// isOneMoreOrd turns true once a second one is seen, and the loop stops there. For
		// example, three open orders give ordStatus equal to the first and isOneMoreOrd true after
		// two steps.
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


	public static DatabaseHelper dbHelper = null;
	public static SQLiteDatabase db = null;

	/**
	 * Creates the helper at most once; later calls keep the first instance.
	 */
	public static void dbCreate() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(g_Context.getApplicationContext());
		}
	}

	/**
	 * Rows are not removed. Rows of the given type that are still nDelete 0 are marked 1. The
	 * result is false only when the update throws, and it stays true when no row matches.
	 */
	public static boolean delHistoryList(int nType)
	{
		boolean bResult = true;
		// The writable database is opened lazily on first use and then reused.
		if(db == null)
		{
			db = dbHelper.getWritableDatabase();
		}
		try
		{
			ContentValues value = new ContentValues();
			value.put("nDelete", 1);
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
		// The placeholder order is saved only while the first-order flag is unset and the customer
		// is new or has no customer number.
		boolean bFirstOrder = g_Context.getSharedPreferences(PREF_NAME, 0).getBoolean(PREF_NAME + "_FirstOrder", false);
		String sMessage = "신규고객입니다.";
		if(!bFirstOrder && (loginInfo.isCustNew() || TextUtils.isEmpty(loginInfo.getsCustNo())))
		{
			if(g_Context.getSharedPreferences(PREF_NAME, 0).getString(PREF_NAME + "_ROUTECD", "00").equals("02"))
			{
				sMessage = "예시사가 배정한 신규고객.";
			}
			// Customers without a number get a request to register appended to the message.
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
			// The flag is written only when saveOrder returns "00", so a failed save is tried
			// again on the next call. commit writes synchronously.
			if(saveOrder("I", "0", orderinfo, "1").getStrRtn().equals("00"))
			{
				g_Context.getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_NAME + "_FirstOrder", true).commit();
			}
		}
	}

	// Shows a notice dialog whose OK button exits the app
	public static void exitNotice(Message msg)
	{
		// Any dialog still showing is dismissed first, so only one notice is held in noticeDialog.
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
			// A non-MESSAGEINFO obj is cast to String, so any other type throws here.
			sMessage = (String) msg.obj;
			sTitle = "";
		}

		LayoutInflater inflater = (LayoutInflater) g_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// An empty title selects the layout without a title view.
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
				// The listener reads the static field at click time, so it dismisses whichever
				// notice is current.
				StaticObj.noticeDialog.dismiss();
				StaticObj.progExit();
			}
		});

		CustomDialog.Builder builder = new CustomDialog.Builder(g_Context, R.layout.popup_design_content_view);
		builder.setContentView(view);
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	public static String sDpNum;

	public static String PREF_NAME;


	/**
	 * Splits the address on spaces and drops empty pieces, so repeated spaces do not shift the
	 * positions. It then fills region fields and looks up an area code, retrying with a coarser
	 * split when the first lookup is empty.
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
		// With four or more words, "A B C D" is tried as sido A, siGunGu B, gu C, dong D. If no
		// code is found, it is retried as gu "" and dong C.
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
			// With fewer than four words, the dong comes from the first word of the name field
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

			// With three words, a failed lookup is retried with gu cleared. With two words there
			// is a single try. With zero or one word the area code stays "".
			if(vecAddress.size() >=3)
			{
				pData.setsSido((String)vecAddress.get(0));
				pData.setsSiGunGu((String)vecAddress.get(1));
				pData.setsGu((String)vecAddress.get(2));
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
				pData.setsSido((String)vecAddress.get(0));
				pData.setsSiGunGu((String)vecAddress.get(1));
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

					StaticObj.db = StaticObj.dbHelper.getWritableDatabase();

					Vector<TELINFO> vec = new Vector<TELINFO>();
					int nAddressCount= 0;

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
								// Only numbers that start with "01" are kept, one entry per
								// number, so a contact with several such numbers yields several
								// entries.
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
					// An empty table is filled with every collected number without comparison.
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
						// When the row count equals the number of collected entries, the table is
						// left unchanged. Otherwise stored rows with no exact name, number and
						// contact id match are deleted, then entries with no stored match are
						// inserted.
						if (nAddressCount != vec.size()) {

							Cursor mCr = Utility.selectTbl("addressTbl", "nID,sPhoneNum,sName,ContacdID", null, "nID");

							while (mCr.moveToNext()) {
								String name = mCr.getString(mCr.getColumnIndex("sName"));
								String phoneNum = mCr.getString(mCr.getColumnIndex("sPhoneNum"));
								String nID = mCr.getString(mCr.getColumnIndex("nID"));
								String cuntacdID = mCr.getString(mCr.getColumnIndex("ContacdID"));

								boolean bDelete = true;

								for (TELINFO item : vec) {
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
}
