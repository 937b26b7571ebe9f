/*
 * Callbacks from GetReferrer: the referrer string on success, otherwise a failure with no detail.
 */
package com.lanrolix.idriver;

public interface OnFinishGetReferrerListener {
	void onSuccess(String strRtn);
	void onFail();
}
