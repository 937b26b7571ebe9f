/*
 * mContainer is the dialog's only content and holds the view passed to contentView. show and
 * dismiss animate its translationY between its own height and 0. mDismissing lets repeated dismiss
 * calls start only one slide-out. show clears that flag and any leftover animation, so the same
 * dialog can be shown again after it closes.
 */
package com.lanrolix.cust.Board.theme.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.drawable.ThemeDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;

/**
 * A sheet at the bottom of the screen over a dimmed window. It slides up when shown and slides
 * down before it closes (a tap outside, Back and dismiss all close it that way);
 * dismissImmediately closes it at once.
 */
public class BottomSheetDialog extends Dialog {

	private static final long DURATION = 250;

	private final FrameLayout mContainer;
	private boolean mDismissing = false;

	public BottomSheetDialog(Context context, int style) {
		super(context, style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContainer = new FrameLayout(getContext());
		ViewUtil.setBackground(mContainer, new ThemeDrawable(R.array.bg_window));
		setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Full width, content height and bottom gravity put the window on the screen's bottom
		// edge, so shifting the container down by its own height moves it out of view.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public BottomSheetDialog contentView(View view) {
		mContainer.removeAllViews();
		mContainer.addView(view);
		return this;
	}

	@Override
	public void show() {
		mDismissing = false;
		// Cancels a slide-out still running from an earlier dismiss. Its end action would
		// otherwise close the dialog that is just being shown.
		mContainer.animate().cancel();
		mContainer.setTranslationY(0);
		super.show();
		// Once laid out, the sheet starts one height below and slides up.
		mContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed first so the slide-up runs once per show, not on every later frame.
				mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				// The height is only known after layout, which is why this waits for pre-draw. For
				// a 600 px sheet it starts at 600 and animates to 0 in 250 ms.
				mContainer.setTranslationY(mContainer.getHeight());
				mContainer.animate().translationY(0).setDuration(DURATION).start();
				return true;
			}
		});
	}

	@Override
	public void dismiss() {
		// A dismiss during the slide-out, or on a dialog that is not showing, does nothing.
		if (mDismissing || !isShowing()) {
			return;
		}
		mDismissing = true;
		mContainer.animate().translationY(mContainer.getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				dismissImmediately();
			}
		}).start();
	}

	/**
	 * Cancelling first stops a running slide-out, so its end action does not reach super.dismiss a
	 * second time.
	 */
	public void dismissImmediately() {
		mContainer.animate().cancel();
		super.dismiss();
	}
}
