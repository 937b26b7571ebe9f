package com.lanrolix;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.Rijndael;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;
import com.lanrolix.cust.MainMapAct;
import com.lanrolix.cust.Order.DestAct;
import com.lanrolix.cust.Order.MYPOIINFO;
import com.lanrolix.cust.Order.RouteAct;
import com.lanrolix.cust.Order.StartAct;
import com.lanrolix.store.Order.OrdAddAct;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

public class StaticObj {

	/**
	 * Caller codes 1 to 6 as handled in getAreaSearch; any other value drops the results.
	 */
	public static int SEARCH_DAUM;
	
	public static MainMapAct mainMapAct;
	public static StartAct  startAct;
	public static DestAct   destAct;
	public static RouteAct routeAct;
	public static com.lanrolix.store.Setting.SettingAct setStoreAct;
	public static OrdAddAct ordAddAct;
	
	public static long lMyMileage;
	
	public static String	sSerial;
	public static String	sModel;
	public static String	sOsVer;
	
	public static Context g_Context;
	public static SQLiteDatabase db;
	public static Vector<MEMOINFO> mVecMemoS;
	
	public static DatabaseHelper dbHelper;
	public static LOGININFO    loginInfo;
	
	public static Rijndael rin;
	
	static Vector<ShowLodingProgress> loadingProgresses;
	      
    static int errorCode;
    static Pattern jibunBeonjiOnlyPattern;
    static Pattern dongSpaceNumberPattern;

	// parameter direction codes passed to the stored procedure call
	public enum enumDIR {
		typeInput(1),
		typeOutput(2),
		typeInputOutput(3),
		typeReturn(4);

		private final int nValue;

		enumDIR(int nValue) {
			this.nValue = nValue;
		}

		public int value() {
			return nValue;
		}
	}

	// parameter value type codes passed to the stored procedure call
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

		private final int nValue;

		enumVT(int nValue) {
			this.nValue = nValue;
		}

		public int value() {
			return nValue;
		}
	}

	/**
	 * Looks up the area code for the POI's sido/sigungu/gu/dong names. Returns "" when the
	 * connection fails, the call does not succeed, or it throws. The connection is closed in every
	 * path that opened it.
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
					// Index 4 is the single output parameter added last above.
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
	 * Fills the POI's area fields from its TM coordinates. Output indices 3 to 5 match the last
	 * three parameters. If no area code comes back, the address search result is used instead. On
	 * connection failure, unsuccessful execution or an exception, the POI is returned with
	 * whatever fields were already set.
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
				
				jniHelper.OutPutString(2);
				String sAreaCd	= jniHelper.OutPutString(3);
				String sAreaNm	= jniHelper.OutPutString(4);
				long lPoiId		= jniHelper.OutPutLong(5);
				
				if(!TextUtils.isEmpty(sAreaCd)) {
					// area name comes back as "sido/sigungu/gu/dong"
					String[] sAreaParts = Utility.split(sAreaNm, "/");
					// Indexing past the split result throws if the name has fewer than four parts;
					// the catch below then returns the POI with only the fields set before that.
					poidata.setsSido(sAreaParts[0]);
					poidata.setsSiGunGu(sAreaParts[1]);
					poidata.setsGu(sAreaParts[2]);
					poidata.setsDong(sAreaParts[3]);
					poidata.setsAreaCd(sAreaCd);
					poidata.setlPoiId(lPoiId);
					return poidata;
				}
				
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
	 * Hands search results to whichever screen SEARCH_DAUM names. The screen's static reference
	 * must be set for that case. With bSingle, the first result goes out as message 20, which
	 * throws on an empty list. Otherwise the list is stored on the screen and message 10 is sent.
	 * Cases 4 and 5 ignore bSingle.
	 */
	public static void getAreaSearch(String sSearch, boolean bSingle, Vector<POIDATA> mVecResult) {
		new Vector<>();
		new Vector<>();
		// Copy so the screen gets a list separate from the caller's vector.
		Vector<POIDATA> mVecPoi = new Vector<POIDATA>();
		for (POIDATA poidata : mVecResult) {
			mVecPoi.add(poidata);
		}
		
		// SEARCH_DAUM tells which screen started the search
		switch (SEARCH_DAUM) {
			case 1:		// main map
				if(bSingle) {
					mainMapAct.handler.sendMessage(Message.obtain(mainMapAct.handler, 20, mVecPoi.get(0)));
					break;
				}
				mainMapAct.mVecPoi = (Vector) mVecPoi.clone();
				mainMapAct.handler.sendEmptyMessage(10);
				break;
			case 2:		// start point
				if(bSingle) {
					startAct.handler.sendMessage(Message.obtain(startAct.handler, 20, mVecPoi.get(0)));
					break;
				}
				startAct.mVecPoi = (Vector) mVecPoi.clone();
				startAct.handler.sendEmptyMessage(10);
				break;
			case 3:		// destination
				if(bSingle) {
					destAct.fragment.handler.sendMessage(Message.obtain(destAct.fragment.handler, 20, mVecPoi.get(0)));
					break;
				}
				destAct.fragment.mVecPoi = (Vector) mVecPoi.clone();
				destAct.fragment.handler.sendEmptyMessage(10);
				break;
			case 4:		// store settings
				setStoreAct.mySetFragment.mVecPoi = (Vector) mVecPoi.clone();
				setStoreAct.mySetFragment.handler.sendEmptyMessage(10);
				break;
			case 5:		// store order
				ordAddAct.mVecPoi = (Vector) mVecPoi.clone();
				ordAddAct.handler.sendEmptyMessage(10);
				break;
			case 6:		// route map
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

	public static void getDeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneNumberCheck(tm);
		String tmDevice, tmSerial, androidId;
        tmDevice = null;
        tmSerial = null;

        try {
        	// Concatenating with "" turns a null id into the text "null", so after this block
        	// tmDevice is null only if getDeviceId threw, and tmSerial is null whenever either
        	// call threw.
        	tmDevice = "" + tm.getDeviceId();
        	tmSerial = "" + tm.getSimSerialNumber();
        } catch(Exception e) {
        	tmSerial = null;
        }

        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (tmDevice == null || tmSerial == null) {

            // Without telephony ids both halves come from the android id hash, e.g. hash
            // 0x12345678 gives the UUID 00000000-1234-5678-1234-567800000000; a negative hash
            // sign-extends and fills the upper half with ones.
            UUID DeviceUuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32));

            sSerial = DeviceUuid.toString();
        } else {

            // The high half is the android id hash; the low half puts the device id hash in the
            // top 32 bits and ORs in the SIM serial hash.
            UUID DeviceUuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());

            sSerial = DeviceUuid.toString();
        }
		
		sModel  = Build.MODEL;
		sOsVer  = Build.VERSION.RELEASE;    
 	}

	/**
	 * Reads saved places of the given type, ordered by AREATYPE and then newest nID first. For
	 * type 1 it first makes sure rows with AREATYPE 0, 1 and 2 exist, so that list always has
	 * those three slots. Other types are never seeded.
	 */
	public static Vector<MYPOIINFO> getLocalList(int nType) {
	    Vector<MYPOIINFO> mVecMyPoi	= new Vector<MYPOIINFO>();
		Cursor cursor = null;

		
		db = dbHelper.getWritableDatabase();

		// All four counts are taken before any insert, so the checks below see the table as it was
		// on entry.
		int nChk = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType);
		int nChk1 = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType + " And AREATYPE = 0");
		int nChk2 = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType + " And AREATYPE = 1");
		int nChk3 = Utility.nTblWhereCount("myAreaTbl", "TYPE = " + nType + " And AREATYPE = 2");
	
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
	 * Encrypts block by block with the block size taken from the key length. The message is
	 * zero-padded up to a whole number of blocks: a 16-char key and a 20-byte message give 2
	 * blocks and 32 bytes, the last 12 zero. An empty message gives an empty array; an empty key
	 * or any failure gives null.
	 */
	public static byte [] getEncrypt (String key, String message) {
		byte resultByte[] = null;
		try {
			
			int nBlockSize=key.length();
			byte msgByte[] = message.getBytes();//Message
			
			// the length of msgByte need be equal to (nBlockSize*nBlockNo)
			int nBlockNo = msgByte.length / nBlockSize;
			
			// Rounds up so a partial last block is still encrypted; dataByte is already
			// zero-filled past the message.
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
	 * Reverses getEncrypt with the same key. The returned string keeps the zero padding as
	 * trailing '\0' characters, so callers must strip them before comparing. Returns null on any
	 * failure, including an empty key.
	 */
	public static String getDecrypt(String key, byte [] resultByte) {
		String message = 	null;
		try 
		{
			
			int nBlockSize=key.length();
			int nBlockNo = resultByte.length / nBlockSize;
			// Input that is not a whole number of blocks is zero-padded before decryption.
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
	 * Returns "" when the key is absent or the value is not a String, but null when the key maps
	 * to null.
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
	 * Only output index 3 is read into lMyMileage; it keeps its previous value if the connection
	 * fails or the call does not succeed.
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
	 * The list is cleared before connecting, so a failed connection leaves it empty. Every memo
	 * read is tagged with type 1, matching the "1" input.
	 */
	public static void getMemoList() {
		MEMOINFO mInfo;
		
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

}
