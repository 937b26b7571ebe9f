package com.lanrolix;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.lanrolix.Daum.Search.OnFinishSearchListener;
import com.lanrolix.Daum.Search.Searcher;
import com.lanrolix.Util.DatabaseHelper;
import com.lanrolix.Util.ShowLodingProgress;
import com.lanrolix.Util.Utility;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class StaticObj {
	public static LOGININFO loginInfo;
	public static Map<String, String> recMap;
	
	public static SQLiteDatabase db;
	public static DatabaseHelper dbHelper;
	
	public static Handler commHandler;
	public static Context g_Context;

	static int nState;
	static int nMode;
	static Vector<ShowLodingProgress> progressList;
	static Pattern matchPattern;
	static Pattern checkPattern;
	static Pattern filterPattern;
	
	/**
	 * These codes are what JNIPARAMETER receives as the direction of each parameter; changing a
	 * value changes what every call sends.
	 */
	public enum enumDIR {
		typeInput(1), typeOutput(2), typeInputOutput(3), typeReturn(4);

		private final int code;
		private enumDIR(int i) { code = i; }

		public int value() { return code; }
	}

	/**
	 * These codes are what JNIPARAMETER receives as the value type of each parameter; changing a
	 * value changes what every call sends.
	 */
	public enum enumVT {
		typeUnknown(0), 
		
		typeInt(2), typeLong(3), 
		typeBool(11), 
		typeDate(7),

		typeString(202), typeWStr(203), 
		typeUTF8(208), typeUTF8W(209) 
		;

		private final int code;
		private enumVT(int i) { code = i; }

		public int value() { return code; }
	}
	
	/**
	 * CUSTOPTION 에 값을 설정해 반환
	 * @param context 각 클래스의 컨텍스트
	 * @param strCustOption 설정 여부 확인할 옵션 값
	 * @return CUSTOPTION(클래스)
	 */
	public static CUSTOPTION getOptionValue(Context context, String strCustOption) {
		CUSTOPTION custoption = new CUSTOPTION();
		JNIHelper jniHelper = new JNIHelper(context, false);
		
		if(jniHelper.bConnect()){
			jniHelper.setCommandText("dbo.mbsp_s_mobile_daeriyo_option");
			
			Vector<JNIPARAMETER> parameters = new Vector<JNIPARAMETER>();
			parameters.add(new JNIPARAMETER(enumVT.typeString.value(), enumDIR.typeInput.value(),strCustOption));
			jniHelper.setParameter(parameters);
			
			try {
				if(jniHelper.IsExcute(true)){
					if(jniHelper.RecordCount() > 0 && jniHelper.IsEOF() == false ){
						custoption.setStrBottomTitle(jniHelper.GetFieldString("cust_bottom_title"));
						custoption.setnRecommandVisible(jniHelper.GetFieldInt("cust_recommand_Visible"));
						custoption.setnDestMapVisibile(jniHelper.GetFieldInt("cust_destMap_Visible"));
						custoption.setStrTipMessage(jniHelper.GetFieldString("cust_tip_Message"));
						
						custoption.setnMileageVisible(jniHelper.GetFieldInt("cust_mileage_Visible"));
						custoption.setnRecommandShow(jniHelper.GetFieldInt("cust_recommand_show"));
						// cust_tip_yn is read only when the result has that column; otherwise the
						// default value stays.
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
	 * Returns 0 when poiData is null, strTxn or the area code is empty, the connection fails, or
	 * execution fails or throws; callers cannot tell these apart from a real fare of 0.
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
				
				parameters.add(new JNIPARAMETER(StaticObj.enumVT.typeLong.value(), StaticObj.enumDIR.typeInput.value(), strSurcharge));
				jniHelper.setParameter(parameters);
				
				try {
					if(jniHelper.IsExcute(false)){
						// Index 5 is the sixth parameter, the long output slot; parameters count
						// from zero in the order added, so inserting or reordering any parameter
						// above it changes which value is read as the fare.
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
	
	/**
	 * Same as the two-argument form with the full address text.
	 */
	public static String getPoiAddress(POIDATA poidata) {
		return getPoiAddress(poidata, false);
	}
	
	/**
	 * With bWithDong the result leaves out the SiGunGu and Gu parts. Types 0 and 2 share one path:
	 * type 2 ends with bunji main-sub, type 0 with li and name. Any type not listed uses the bunji
	 * form.
	 */
	public static String getPoiAddress(POIDATA poidata, boolean bWithDong) {
		String sResultAddress = "";
		
		StringBuilder sbAll = new StringBuilder();		
		StringBuilder sbDong = new StringBuilder();		
		
		if(poidata.getnJibun() == 0 || poidata.getnJibun() == 2){
			if(!TextUtils.isEmpty(poidata.getsSiGunGu())){
				sbAll.append(poidata.getsSiGunGu());
			}
			if(!TextUtils.isEmpty(poidata.getsGu())){
				sbAll.append((" ")).append(poidata.getsGu());
			}
			if(!TextUtils.isEmpty(poidata.getsDong())){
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
			if(!poidata.isAddress()) {
				if(!TextUtils.isEmpty(poidata.getsFname())){
					sbDong.append((" ")).append(poidata.getsFname());
					sbAll.append((" ")).append(poidata.getsFname());
				}
			} else {
				try {
                    sbDong = new StringBuilder();
					sbAll = new StringBuilder();

					// Address and name are joined with no separator, then split on spaces. For "A
					// B C D" the full text is "B C D " and the dong text is "C D "; the trailing
					// space is trimmed at the end. Under three parts the whole string is used for
					// both.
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
	 * Falls back to the dong-only address text when the dong field is empty.
	 */
	public static String getPoiDong(POIDATA poidata)
	{
		String strDong = poidata.getsDong(); 
		if(TextUtils.isEmpty(strDong)) {
			strDong = getPoiAddress(poidata, true);
		}
		
		return strDong;
	}	
	
	/**
	 * A null location makes this always start the keyword search.
	 */
	public static Vector<POIDATA> getPoiSearch(String search) {
		return getPoiSearch(search, null);
	}
	
	static String cachedText;
	static LatLng destLatLng;
	public static int nQueryRank;
	public static boolean isNaverAddress;
	public static boolean isNaverSearch;
	
	/**
	 * Only a null search with a location takes the nearby lookup. Every other path starts the
	 * asynchronous keyword search and returns an empty vector, because its results go to
	 * getAreaSearch through the listener and never reach listData.
	 */
	public static Vector<POIDATA> getPoiSearch(String search, LatLng latLng) {
		final Vector<POIDATA> listData = new Vector<POIDATA>();
		int nGoogle = 0;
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
									// Output indexes 2 to 5 match the four output parameters added
									// above in the same order; keep the two lists in step.
									String sAddress = jniHelper.OutPutString(2);
									String sAreaCd = jniHelper.OutPutString(3);
									String sPointList = jniHelper.OutPutString(4);
									long lPoiID = jniHelper.OutPutLong(5);
									if(!TextUtils.isEmpty(sAreaCd)) {
										POIDATA item = new POIDATA();
										item.setnJibun(6);
										// The point list must split into at least four parts. With
										// fewer, indexing throws, the catch below skips the item,
										// and the search falls back to the keyword search.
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
					if(listData.size() > 0)
						return listData;
				}
	   		} catch (Exception ex) {
				ex.printStackTrace();
	   		}
			// Nearby lookup found nothing, so the keyword search runs with no text around the same
			// location.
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
	
	public static void getPoiSearchNaver(String strSource, LatLng latLng) {
		final int MAX = 5;

		final Vector<POIDATA> listItem = new Vector<POIDATA>();
		// The text and location are kept in statics because onFail reads them back to repeat the
		// same search.
		cachedText = strSource;
		destLatLng = latLng;
		listItem.clear();
		double dLatitude = 0;
		double dLongitude = 0;
		// Without a location the search is sent with 0, 0 as its coordinates.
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
				// Location-search items are turned into a full POI through getAddressSearch, and
				// bGeo tells getAreaSearch that at least one such item was added.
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
			getAreaSearch(cachedText, bGeo, listItem);
			}

			@Override
			public void onFail() {
				// isNaverSearch is set by getPoiSearch before each search; only that path retries,
				// the other goes straight to the area search.
				if (isNaverSearch && !isNaverAddress) {
					// nQueryRank is incremented before the check and nothing in this method resets
					// it. MAX/2 is 2 in integer division, so from 0 the search is repeated twice,
					// and the third failure sends message 2 to commHandler.
					nQueryRank++;

					if (nQueryRank <= MAX/2) {
						getPoiSearchNaver(cachedText, destLatLng);
					} else {
						commHandler.sendMessage(Message.obtain(commHandler, 2, "검색 결과가 없습니다."));
					}
				} else {
					getAreaSearch(cachedText, false, listItem);
				}
			}
		});
	}
	
	public static void getRecommedInfo() {
		// The map is emptied first, so after a failed call it holds no entries. A CONTENT_TYPE
		// that comes back twice keeps the later CONTENT.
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
		// The database is opened on first use, so dbHelper must already be set.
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
}
