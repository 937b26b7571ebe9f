/*
 * Animation listener that hides the given TextView with View.GONE when the animation ends; start
 * and repeat do nothing, and a null view is ignored.
 */
package com.lanrolix.Util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

public class DisAniListener implements Animation.AnimationListener {
	TextView textView;
	public DisAniListener(TextView v){
		textView = v;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		if(textView != null)
			textView.setVisibility(View.GONE);
	}


	@Override
	public void onAnimationRepeat(Animation arg0) {
	
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	
	}

}
