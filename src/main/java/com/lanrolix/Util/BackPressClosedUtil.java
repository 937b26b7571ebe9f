/*
 * Implements press-back-twice-to-exit: a back press shows a short snackbar whose action also
 * exits, and a second press within 2000 ms finishes the activity and calls StaticObj.mainActView.
 */
package com.lanrolix.Util;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.lanrolix.R;
import com.lanrolix.StaticObj;

/***
 * Back 버튼 클릭시 종료하기 위한 Util Class
 */
public class BackPressClosedUtil {

	/**
	 * Time of the last press that showed the snackbar; starting at 0 makes the first press always
	 * show it.
	 */
	long 				lastBackPressTime = 0;
	Snackbar            snackbar;
	CoordinatorLayout   coordinatorLayout;
	Activity            activity;
	public BackPressClosedUtil(Activity activity, CoordinatorLayout coordinatorLayout) {
		this.activity = activity;
		this.coordinatorLayout = coordinatorLayout;

	}

	private void showExitSnackbar() {
		snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(R.string.exit_msg), Snackbar.LENGTH_SHORT);
		snackbar.setAction(activity.getResources().getString(R.string.exit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				StaticObj.mainActView();
			}
		});
		snackbar.show();
	}

	public void onBackPressed() {
		// Example: a press at t=10000 shows the snackbar and stores 10000; a press at 11500 is
		// within 12000 and exits, while one at 12500 shows the snackbar again.
		if(System.currentTimeMillis() > lastBackPressTime + 2000) {
			showExitSnackbar();
			lastBackPressTime = System.currentTimeMillis();
			return;
		}

		if(System.currentTimeMillis() <= lastBackPressTime + 2000) {
			activity.finish();
			StaticObj.mainActView();
			return;
		}
	}
}
