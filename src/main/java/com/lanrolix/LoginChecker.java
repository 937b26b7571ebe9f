/*
 * Brings the shared worker to a logged-in state. When it is not connected, it clears the login
 * flag and reconnects, posting a notice for connect codes -1 to -3. It then handshakes whenever
 * the flag is false and stores the result in StaticObj.isLoginEasy.
 */
package com.lanrolix;

import android.os.Message;

class LoginChecker
{
	NetWorkerEasy worker;
	
	LoginChecker(NetWorkerEasy _worker)
	{		
		worker = _worker;
	}
				
	void tryLogin()
	{
		try
		{
			int nResult;
			
			if(!worker.IsConnected())
			{
				StaticObj.isLoginEasy = false;
				
				nResult = worker.connectServer();
								
				if(nResult == -1 || nResult == -2 || nResult == -3)
				{
					Message msg = new Message();
					msg.what	= 2;
					msg.obj		= "서버에 접속하지 못했습니다. 다시 시도해 주세요.["+ nResult + "]";
					
					StaticObj.alertNotice(msg);	
					
					StaticObj.isLoginEasy = false;
					
					return;
				}
			}

			if(!StaticObj.isLoginEasy)
			{
				StaticObj.isLoginEasy = worker.handshake();
				
				if(!StaticObj.isLoginEasy)
				{
					
				}
			}	
			
		}
		catch(Exception e)
		{
			// Any exception in the connect or handshake is passed to the worker with the code N01.
			worker.handleError(e, "N01");
		}
	}
	
		
}
