/*
 * Adds nothing to CustomProgressDialog; it only passes the context to its constructor.
 */
package com.lanrolix.Util;

import android.content.Context;

/**
 * The loading dialog CLoading shows: the same untitled progress dialog as CustomProgressDialog.
 */
public class LoadingDialog extends CustomProgressDialog
{
	public LoadingDialog(Context context)
	{
		super(context);
	}
}
