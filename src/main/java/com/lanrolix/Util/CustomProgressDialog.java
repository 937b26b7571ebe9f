/*
 * A title-less dialog showing the custom_progress_dialog layout; the window feature must be
 * requested before setContentView.
 */
package com.lanrolix.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lanrolix.R;

public class CustomProgressDialog extends Dialog 
{
	public CustomProgressDialog(Context context) 
	{
			super(context);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.custom_progress_dialog);
	}

}
