/*
 * Wraps the shared native SMDB object kept in SMGlobal so callers can run server-side commands and
 * read their results, converting Java strings to and from EUC-KR bytes at each call. The
 * constructors create SMGlobal.smDb once for all instances. Connect opens a handle and stores it
 * in nSMDb, and every later call passes that handle back to SMDB, so Connect must run before
 * commands, parameters or results are used. Parameters are queued from a Vector of JNIPARAMETER by
 * setParameter, IsExcute runs the command, and the Field and OutPut methods read the result set
 * and output parameters. Many of the readers swallow exceptions and fall back to "", 0 or -1.
 */
package com.lanrolix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class JNIHelper {

	/**
	 * Handle returned by SMDB.Open in Connect. It stays -1 until then, and each Connect replaces
	 * it with a new one.
	 */
	private int nSMDb = -1;
	/**
	 * Last text given to setCommandText, kept so IsExcute can name the command in its failure
	 * message.
	 */
	private String sCommand;
	private String sHexCommand;

	private SMSendData jkSend;
	private Context mContext;

	/**
	 * Creates the shared SMDB only when none exists, so later instances reuse it. This overload
	 * also turns debug logging on for the whole app through SMGlobal.
	 */
	public JNIHelper(Context context) {
		if (SMGlobal.smDb == null) {
			SMGlobal.smDb = new SMDB();
			SMGlobal.smDb.Create();
		}
		jkSend = new SMSendData(context);
		mContext = context;
		SMGlobal.setbDebug(true);
	}

	/**
	 * The debug flag is global, so the value from the most recently constructed instance applies
	 * to every instance.
	 */
	public JNIHelper(Context context, boolean bDBG) {
		if (SMGlobal.smDb == null) {
			SMGlobal.smDb = new SMDB();
			SMGlobal.smDb.Create();
		}
		jkSend = new SMSendData(context);
		mContext = context;
		SMGlobal.setbDebug(bDBG);
	}

	public boolean bConnect() {
		// bConnect(int) case 0 uses the same endpoint and timeout, but with alerts off.
		return Connect("dbserver.example", 36001, 10, true);
	}
	
	public boolean bConnect(boolean bAlert) {
		return Connect("dbserver.example", 36001, 10, bAlert);
	}

	public boolean bConnect(int nDbType) {
		boolean bRslt = false;
		// nDbType picks one of four fixed endpoints: 0 to 2 share one host with different ports,
		// and 3 uses another host. Any other value skips connecting and returns false.
		switch (nDbType) {
		case 0:
			bRslt = Connect("dbserver.example", 36001, 10, false);
			break;
		case 1:
			bRslt = Connect("dbserver.example", 36101, 10, false);
			break;
		case 2:
			bRslt = Connect("dbserver.example", 36201, 10, false);
			break;
		case 3:
			bRslt = Connect("transfer.example", 46601, 10, false);
			break;
		}
		return bRslt;
	}

	public boolean Connect(String sAddress, int nPort, int nTimeOut,
			boolean bAlert) {
		boolean bRslt = false;
		// Without the shared SMDB no handle can be opened, so this returns false and leaves nSMDb
		// unchanged.
		if (SMGlobal.smDb == null)
			return bRslt;

		// A new handle is opened on every call and overwrites nSMDb, even when ConnectSvr then
		// fails.
		nSMDb = SMGlobal.smDb.Open();
		/* 서버 접속 설정 */
		bRslt = jkSend.ConnectSvr(nSMDb, sAddress, nPort, nTimeOut, bAlert);

		return bRslt;
	}

	public int getnSMDb() {
		return this.nSMDb;
	}

	public void ConnectClose() {
		// Needs SMGlobal.smDb to be non-null; after ConnectDestory this call throws
		// NullPointerException.
		SMGlobal.smDb.Close(nSMDb);
	}

	/**
	 * This destroys the shared object and clears SMGlobal.smDb, so a later constructor will call
	 * Create again.
	 */
	public void ConnectDestory() {
		if (SMGlobal.smDb != null) {
			// Destroy releases the object shared by every JNIHelper instance, not just this one.
			SMGlobal.smDb.Destroy();
			SMGlobal.smDb = null;
		}
	}

	public int SendFile(String sFilePath, String sName, String sJisa,
			String sDpnum) {
		// Sends through the handle from Connect and returns SMDB's int result unchanged.
		return SMGlobal.smDb.SMSendFile(nSMDb, sFilePath, sName, sJisa, sDpnum);
	}

	/**
	 * Private copy of the last Vector given to setParameter, read by setParameterInit; it is null
	 * until setParameter runs.
	 */
	private Vector<?> v_vec;

	public void setCommandText(String Str) {
		sCommand = Str;
		try {
			if (SMGlobal.bDebug)
				Log.d("setCommandText", "sp : " + sCommand);
			// Any failure here is swallowed, including a null Str or a missing SMDB, so the
			// command is then silently not set.
			SMGlobal.smDb.SetCommandText(nSMDb, Str.getBytes("EUC-KR"));
		} catch (Exception e) {
		}
	}

	public void setCommandTextEncode(byte[] Byte) {
		try {
			// Passes the caller's bytes unchanged with their full length; a null array or missing
			// SMDB fails silently.
			SMGlobal.smDb.SetCommandText_Encode(nSMDb, Byte, Byte.length);
		} catch (Exception e) {
		}
	}

	public void setAddParameter_int(int DataType, int InOutType, int nData) {
		SMGlobal.smDb.AddParameter_Int(nSMDb, DataType, InOutType, nData);
	}

	/**
	 * Sends each queued parameter to SMDB in Vector order, picking the native call by data type
	 * and, for strings, by direction. Requires v_vec to be set by setParameter, and lets encoding
	 * errors propagate so setParameter can report failure.
	 */
	public void setParameterInit() throws Exception {
		for (int i = 0; i < v_vec.size(); i++) {
			JNIPARAMETER info = (JNIPARAMETER) v_vec.get(i);
			byte[] sByte = {};
			// Null or empty data becomes "", and this write reaches the caller's JNIPARAMETER
			// because Vector.clone copies only references.
			if (TextUtils.isEmpty(info.getsData()))
				info.setsData("");
			if (info.getnDataType() == StaticObj.enumVT.typeString.value()) {
				if (info.getnInOutType() == StaticObj.enumDIR.typeInput.value()
						|| info.getnInOutType() == StaticObj.enumDIR.typeInputOutput
								.value()) {
					// Input and input-output strings are sized by their EUC-KR byte count, e.g.
					// "가나" gives 4 bytes.
					sByte = info.getsData().getBytes("EUC-KR");
					SMGlobal.smDb.AddParameter_String(nSMDb,
							StaticObj.enumVT.typeString.value(),
							info.getnInOutType(), sByte.length, sByte);
				} else if (info.getnInOutType() == StaticObj.enumDIR.typeOutput
						.value()) {
					// Output strings pass the character count of sData as the length, e.g. "abc"
					// gives 3 and "" gives 0.
					SMGlobal.smDb.AddParameter_String(nSMDb,
							StaticObj.enumVT.typeString.value(),
							StaticObj.enumDIR.typeOutput.value(), info
									.getsData().length(),
							info.getsData().getBytes("EUC-KR"));
				}
			} else if (info.getnDataType() == StaticObj.enumVT.typeInt.value()) {
				// Text that cannot be parsed is sent as 0; see StringToInt.
				SMGlobal.smDb.AddParameter_Int(nSMDb, info.getnDataType(),
						info.getnInOutType(), StringToInt(info.getsData()));
			} else if (info.getnDataType() == StaticObj.enumVT.typeLong.value()) {
				SMGlobal.smDb.AddParameter_Long(nSMDb, info.getnDataType(),
						info.getnInOutType(), StringToLong(info.getsData()));
			} else if (info.getnDataType() == StaticObj.enumVT.typeDate.value()) {
				// Date values are sent as the raw EUC-KR bytes of sData, without parsing.
				sByte = info.getsData().getBytes("EUC-KR");
				SMGlobal.smDb.AddParameter_TimeStamp(nSMDb,
						info.getnDataType(), info.getnInOutType(), sByte);
			}

			// A parameter whose type or string direction matches no branch adds nothing to SMDB,
			// but it is still logged.
			if (SMGlobal.bDebug)
				Log.d("setParameterInit", String.format("%d : %s", i, info.getsData()));
		}
	}

	/**
	 * Returns 0 for null, empty or unparseable text, so "12a" and "2147483648" (past int range)
	 * both give 0, while "-7" gives -7.
	 */
	public int StringToInt(String sStr) {
		int nRtn = 0;
		if (!TextUtils.isEmpty(sStr))
			try {
				nRtn = Integer.parseInt(sStr);
			} catch (Exception e) {
			}
		return nRtn;
	}

	/**
	 * Same rules as StringToInt over the long range, e.g. "2147483648" parses but
	 * "9223372036854775808" gives 0.
	 */
	public long StringToLong(String sStr) {
		long lRtn = 0;
		if (!TextUtils.isEmpty(sStr))
			try {
				lRtn = Long.parseLong(sStr);
			} catch (Exception e) {
			}
		return lRtn;
	}

	/**
	 * Reads two hex digits per byte, upper or lower case, e.g. "0aFF" gives {10, -1}. An odd final
	 * digit is dropped ("abc" gives one byte), null or "" gives null, and a non-hex pair throws
	 * NumberFormatException.
	 */
	public byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}

		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}

	@SuppressWarnings("unchecked")
	public boolean setParameter(Vector<?> vec) {
		// Clearing only empties the previous clone, never the caller's Vector.
		if (v_vec != null)
			v_vec.clear();

		// The cast is unchecked, so a non-JNIPARAMETER element fails later in setParameterInit
		// with ClassCastException, which makes this method return false.
		v_vec = (Vector<JNIPARAMETER>) vec.clone();
		boolean bRtn = true;
		try {
			setParameterInit();
		} catch (Exception e) {
			e.printStackTrace();
			bRtn = false;
		}

		return bRtn;
	}

	/* 스토어드 프로시저 실행 */
	public boolean IsExcute(boolean bRs) {
		boolean bRslt;
		// bRs selects ExecuteRS when a result set is expected and ExecuteCmd otherwise.
		if (bRs)
			bRslt = SMGlobal.smDb.ExecuteRS(nSMDb);
		else
			bRslt = SMGlobal.smDb.ExecuteCmd(nSMDb);
		if(SMGlobal.bDebug)Log.d("IsExcute", "IsExcute Rslt >> "+bRslt);
		if (!bRslt) {
			// The message names sHexCommand when it is set, else the text from setCommandText. It
			// is built on every failure but logged only in debug mode.
			StringBuilder strBuild = new StringBuilder();
			strBuild.append("개체 ");
			if (sHexCommand != null)
				strBuild.append(sHexCommand);
			else
				strBuild.append(sCommand);
			strBuild.append(" 를 실행중에 오류가 발생했습니다.\n\n");
			if(SMGlobal.bDebug)Log.d("IsExcute", strBuild.toString());
		}

		return bRslt;
	}

	public void viewAlert(String sMsg) {
	}

	/**
	 * Reads SMDB's error text for this handle; "" comes back only if the EUC-KR charset is
	 * unsupported.
	 */
	public String getErrorMsg() {
		byte[] rslt = SMGlobal.smDb.GetError(nSMDb);
		String sRslt = "";
		try {
			sRslt = new String(rslt, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		return sRslt;
	}

	/********************* 결과 어셋이 끝났는지 검사 **********************/
	public boolean IsEOF() {
		return SMGlobal.smDb.IsEOF(nSMDb);
	}

	/********************* 결과 어셋의 처음인지 검사 **********************/
	public boolean IsBOF() {
		return SMGlobal.smDb.IsBOF(nSMDb);
	}

	/********************* 결과 어셋의 다음 거를 가리킴 **********************/
	public long IsRecordsetNext() {
		return SMGlobal.smDb.MoveNext(nSMDb);
	}

	/********************* 결과 어셋의 이전 거를 가리킴 **********************/
	public long IsRecordsetPrev() {
		return SMGlobal.smDb.MovePrev(nSMDb);
	}

	public int RecordCount() {
		return SMGlobal.smDb.GetRecordCount(nSMDb);
	}

	public String OutPutTime(int nOrder) {
		byte[] rslt = SMGlobal.smDb.GetParameter_TimeStamp(nSMDb, nOrder);
		String sRslt = "";
		try {
			sRslt = new String(rslt, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		return sRslt;
	}

	/* 결과 파라메터 얻기 */
	public String OutPutString(int nOrder) {
		byte[] rslt = SMGlobal.smDb.GetParameter_String(nSMDb, nOrder);
		String sRslt = "";
		try {
			sRslt = new String(rslt, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		return sRslt;
	}

	public int OutPutInt(int nOrder) {
		return SMGlobal.smDb.GetParameter_Int(nSMDb, nOrder);
	}

	public long OutPutLong(int nOrder) {
		return OutPutInt(nOrder);
	}

	/********************* 요청한 Field가 Recordset에 존재하는지 검사 **********************/
	public boolean IsExistField(String sField) {
		boolean bRslt = false;
		try {
			bRslt = SMGlobal.smDb.IsExistField(nSMDb,
					sField.getBytes("EUC-KR"));
		} catch (UnsupportedEncodingException e) {
		}

		return bRslt;
	}

	/********************* 요청한 Field의 Length값을 리턴 **********************/
	public long GetFieldLength(String sField) {
		// -1 comes back only when the name cannot be encoded; otherwise this is SMDB's length for
		// the index found by name.
		long nRtn = -1;
		try {
			int nIdx = SMGlobal.smDb.GetFieldIndex(nSMDb,
					sField.getBytes("EUC-KR"));
			nRtn = SMGlobal.smDb.GetFieldLength(nSMDb, nIdx);
		} catch (UnsupportedEncodingException e) {
		}

		return nRtn;
	}

	/********************* 요청한 Field의 Length값을 리턴 **********************/
	public long GetFieldLength(int nIndex) {
		long nRtn = -1;
		try {
			nRtn = SMGlobal.smDb.GetFieldLength(nSMDb, nIndex);
		} catch (Exception e) {

		}

		return nRtn;
	}

	/********************* 요청한 Field의 int값을 리턴 **********************/
	public int GetFieldInt(String sField) {
		// -1 is returned only when the name cannot be encoded; otherwise SMDB's value is returned
		// as is.
		int nRtn = -1;
		try {
			nRtn = SMGlobal.smDb
					.GetFieldValueInt(nSMDb, sField.getBytes("EUC-KR"));
		} catch (UnsupportedEncodingException e) {
		}

		return nRtn;
	}

	/********************* 요청한 Field의 Long값을 리턴 **********************/
	public long GetFieldLong(String sField) {
		long nRtn = -1;
		try {
			nRtn = SMGlobal.smDb.GetFieldValueLong(nSMDb,
					sField.getBytes("EUC-KR"));
		} catch (UnsupportedEncodingException e) {
		}

		return nRtn;
	}

	/********************* 요청한 Field의 String값을 리턴 **********************/
	public String GetFieldString(String sField) {
		// Falls back to "" when the name cannot be encoded.
		String sRslt = "";
		try {
			byte[] rslt = SMGlobal.smDb.GetFieldValueString(nSMDb,
					sField.getBytes("EUC-KR"));
			sRslt = new String(rslt, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		return sRslt;
	}

	public String GetFieldTime(String sField) {
		String sRslt = "";
		try {
			byte[] rslt = SMGlobal.smDb.GetFieldValueDate(nSMDb,
					sField.getBytes("EUC-KR"));
			sRslt = new String(rslt, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		return sRslt;
	}

	/********************* 요청한 Field의 Value값을 리턴 **********************/
	public String FieldValue(String sField) {
		String strValue = null;
		try {
			// Set before any call, so the result is never null: it is "" when the field is missing
			// or any exception occurs.
			strValue = "";
			if (IsExistField(sField)) {
				int nIdx = SMGlobal.smDb.GetFieldIndex(nSMDb,
						sField.getBytes("EUC-KR"));
				int nRslt = SMGlobal.smDb.GetFieldType(nSMDb, nIdx);
				// Ints and longs come back as decimal text, dates through GetFieldTime and every
				// other type as a string, e.g. an int field holding 42 yields "42".
				if (nRslt == StaticObj.enumVT.typeInt.value()) {
					strValue = GetFieldInt(sField) + "";
				} else if (nRslt == StaticObj.enumVT.typeLong.value()) {
					strValue = GetFieldLong(sField) + "";
				} else if (nRslt == StaticObj.enumVT.typeDate.value()) {
					strValue = GetFieldTime(sField);
				} else {
					strValue = GetFieldString(sField);
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

		return strValue;
	}

	/********************* 요청한 Field의 Value값을 리턴 **********************/
	public String FieldValue(int nIndex) {
		String strValue = "";

		try {
			// Looks the field up by index for its type and name, then reads the value by that name
			// through the same typed getters as FieldValue(String); any failure yields "".
			int nType = SMGlobal.smDb.GetFieldType(nSMDb, nIndex);
			byte[] rslt = SMGlobal.smDb.GetFieldName(nSMDb, nIndex);
			String sField = new String(rslt, "EUC-KR");

			if (nType == StaticObj.enumVT.typeInt.value()) {
				strValue = GetFieldInt(sField) + "";
			} else if (nType == StaticObj.enumVT.typeLong.value()) {
				strValue = GetFieldLong(sField) + "";
			} else if (nType == StaticObj.enumVT.typeDate.value()) {
				strValue = GetFieldTime(sField);
			} else {
				strValue = GetFieldString(sField);
			}
		} catch (Exception e) {
		}

		return strValue;
	}

	/********************* 문자열의 한글포함 여부 검사 **********************/
	public boolean IsKorea(String strText) {
		boolean bRtn = false;
		if (TextUtils.isEmpty(strText))
			return bRtn;

		for (int i = 0; i < strText.length(); i++) {
			// OTHER_LETTER covers Hangul and also other scripts such as CJK ideographs and kana,
			// e.g. "abc가" and "漢" are both true while "abc123" is false. Null or "" gives false.
			if (Character.getType(strText.charAt(i)) == Character.OTHER_LETTER) {
				bRtn = true;
				break;
			}
		}

		return bRtn;
	}

	public String FieldName(int nIndex) {
		String sRslt = "";
		try {
			byte[] rslt = SMGlobal.smDb.GetFieldName(nSMDb, nIndex);
			sRslt = new String(rslt, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		return sRslt;
	}

	public long FieldLength(int nIndex) {
		// Unlike GetFieldLength(int), exceptions from SMDB are not caught here.
		return SMGlobal.smDb.GetFieldLength(nSMDb, nIndex);
	}
}
