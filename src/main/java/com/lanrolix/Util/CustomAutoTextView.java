/*
 * An AutoCompleteTextView that offers suggestions no matter how little text has been typed.
 */
package com.lanrolix.Util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoTextView extends AutoCompleteTextView {

	public CustomAutoTextView(Context context) {
		super(context);
	}
		
	public CustomAutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomAutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The four-argument super constructor exists only from Lollipop, hence the TargetApi marker.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomAutoTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
		
	@Override
	public boolean enoughToFilter() {
		// Returning true skips the threshold check, so filtering runs for any text length,
		// including an empty field.
		return true;
	}

	@Override
	public void performValidation() {
		getText().toString();
		super.performValidation();
		getText().toString();
	}
}
