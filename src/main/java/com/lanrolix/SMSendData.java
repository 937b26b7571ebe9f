/*
 * Connects to the server through SMGlobal.smDb and, on a negative result, can turn known error
 * codes into a notice. ConnectSvr returns its flag at once, while the dialog is posted to the main
 * looper and built later on the stored context.
 */
package com.lanrolix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SMSendData 
{
	private Context 	mContext;
	
	Dialog				m_dialog;
	
	AlertDialog.Builder build;
	
	SMSendData(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Keeps the builder and dialog in fields, so each call replaces the references from the
	 * previous call.
	 */
	protected void AlertDialog(String sMsg)
	{
		build = new AlertDialog.Builder(mContext);

		build.setTitle("알림!").setMessage(sMsg).setPositiveButton("확인", null);

		m_dialog = build.create();
		m_dialog.show();
	}
	
	/**
	 * 서버에 Connect한다. 실패하면 오류 코드별 메시지를 만들고 false를 리턴한다.
	 */
	public boolean ConnectSvr(int nSMDb, String sAddress, int nPort, int nTimeOut, boolean bAlert)
	{
		if(mContext == null) return false;
		
		String strMsg = null;
		boolean bReturn = true;
		
		int nConnect = SMGlobal.smDb.Connect(nSMDb, sAddress, nPort, nTimeOut, "00756", "테스트2");
		
		// Any negative code counts as failure. A code that none of the branches below matches
		// leaves strMsg null, so it returns false with no dialog.
		if(nConnect < 0)
		{
			int nTemp = nConnect;

			bReturn = false;
			
			if(bAlert)
			{
				if(nTemp == StaticObj.enumError.socketCreate.value())
				{
					strMsg = "연결 상태가 양호하지 않습니다.["+nTemp+"]";
				}
				else if(nTemp == StaticObj.enumError.socketConnect.value())
				{
					strMsg = "연결 상태가 양호하지 않습니다. ["+nTemp+"]";
				}
				else if(nTemp == StaticObj.enumError.socketPT_CONNTEST.value())
				{
					strMsg = "연결 상태가 양호하지 않습니다. 잠시후 재실행 바랍니다.["+nTemp+"]";
				}
				else if(nTemp == StaticObj.enumError.socketConnectServer.value())
				{
					strMsg = "연결 상태가 양호하지 않습니다. 잠시후 재실행 바랍니다.["+nTemp+"]";
				}
				
				// ConnectSvr runs on worker threads, so the notice is shown from the main thread.
				if(strMsg != null) {
					final String sMsg = strMsg;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								AlertDialog(sMsg);
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}
		
		return bReturn;
	}
}
