/*
 * Connects to the Play install referrer service in the constructor. When setup reports OK, it
 * reads the referrer string and passes it to the listener's onSuccess, or calls onFail if the read
 * fails. The connection is closed right after that read. FEATURE_NOT_SUPPORTED and
 * SERVICE_UNAVAILABLE end without any callback.
 */
package com.lanrolix.idriver;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class GetReferrer {
	Context mContext = null;
	InstallReferrerClient referrerClient = null;
	OnFinishGetReferrerListener onFinishListener = null;
	/**
	 * Set only in the OK branch of the setup callback; until then, a call to getRererrerURL goes
	 * straight to onFail.
	 */
	boolean isOK = false;
	
	public GetReferrer(Context mContext, OnFinishGetReferrerListener listener){
		this.mContext = mContext;
		this.onFinishListener = listener;
		referrerClient = InstallReferrerClient.newBuilder(mContext).build();
		referrerClient.startConnection(new InstallReferrerStateListener(){
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
				case InstallReferrerClient.InstallReferrerResponse.OK:
					isOK = true;
					getRererrerURL();
					// End connection
					referrerClient.endConnection();
					break;
				case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
					break;
				case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
					break;
				}
			}
			
			@Override
            public void onInstallReferrerServiceDisconnected() {
            }
		});
	}

	public void getRererrerURL(){
		if(referrerClient != null && isOK==true){
			ReferrerDetails response = null;
			try{
				// An exception from the service leaves response null, and the branch below then
				// reports onFail.
				response = referrerClient.getInstallReferrer();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			if(response != null){
				String strRtn = response.getInstallReferrer();
				if(onFinishListener!=null){
					onFinishListener.onSuccess(strRtn);
				}
			}else{
				if(onFinishListener!=null){
					onFinishListener.onFail();
				}
			}
		}else{
			if(onFinishListener!=null){
				onFinishListener.onFail();
			}
		}
	}
}
