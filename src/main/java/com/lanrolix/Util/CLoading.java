/*
 * Static helpers for one shared loading dialog and for a themed one-button message dialog.
 * showLoading and hideLoading share mLoadingDialog, so a second showLoading while one exists does
 * nothing, and hideLoading clears the field so the next show builds a fresh dialog.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.app.DialogThemeFragment;
import com.lanrolix.cust.Board.theme.app.SimpleDialogTheme;
import com.lanrolix.cust.Board.theme.app.ThemeManager;

public class CLoading {

	public static LoadingDialog            mLoadingDialog = null;
	
	/**
	 * 로딩 dialog 감추기
	 */
	public static void hideLoading()
	{
		if(mLoadingDialog != null) {
			if(mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}
	
	/**
	 * 로딩 dialog 보여주기
	 * @param context
	 */
	public static void showLoading(Context context)
	{
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(context);
			mLoadingDialog.show();	
		}
	}
	
	/**
	 * 메세지 Dialog 보여주기
	 * @param supportFragmentManager
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showMessageDialog(FragmentManager supportFragmentManager, Context context
        , String title, String message)
	{
		try {
			// Theme 0 selects the light dialog style; any other value selects the dark one.
			int theme = ThemeManager.getInstance().getCurrentTheme();
			boolean lightTheme = (theme == 0);

			SimpleDialogTheme.Builder builder = new SimpleDialogTheme.Builder(
					lightTheme ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {
				@Override
				public void onPositiveActionClicked(DialogThemeFragment fragment) {
					super.onPositiveActionClicked(fragment);
				}
			};
			builder.message(message).title(title)
					.positiveAction(context.getString(R.string.alert_OK));

			DialogThemeFragment.newInstance(builder).show(supportFragmentManager, null);
		}
		catch (Exception e) {
			// Any failure while building or showing the dialog is logged and no dialog appears.
			e.printStackTrace();
		}
	}
	
}
