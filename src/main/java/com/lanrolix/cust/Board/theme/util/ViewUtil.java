/*
 * One static helper that sets a view's background through whichever method the running Android
 * version offers, so callers need no version check.
 */
package com.lanrolix.cust.Board.theme.util;

import android.os.Build;
import android.view.View;
import android.graphics.drawable.Drawable;

public class ViewUtil {

	/**
	 * View.setBackground exists from Jelly Bean; older versions take setBackgroundDrawable.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
