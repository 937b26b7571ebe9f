/*
 * Builder.build makes the dialog through onBuild, fills the title and action labels, inflates the
 * optional content layout into mContent, then calls onBuildDone. Subclasses change the dialog type
 * by overriding onBuild, as SimpleDialogTheme does. The views are looked up once in the
 * constructor from theme_dialog, so every subclass shares that layout and its ids. The Builder and
 * DialogThemeFragment reach into the protected view fields after the dialog is built.
 */
package com.lanrolix.cust.Board.theme.app;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrolix.R;

/**
 * A dialog with a title, an optional content layout and a positive and a negative action, in the
 * style its Builder names (SimpleDialogThemeLight/Dark). A DialogThemeFragment shows it and sends
 * the action clicks to the Builder.
 */
public class DialogTheme extends Dialog {

	protected TextView mTitle;
	protected TextView mMessage;
	protected FrameLayout mContent;
	protected Button mPositiveAction;
	protected Button mNegativeAction;

	public DialogTheme(Context context, int style) {
		super(context, style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_dialog);
		mTitle = (TextView) findViewById(R.id.theme_dialog_title);
		mMessage = (TextView) findViewById(R.id.theme_dialog_message);
		mContent = (FrameLayout) findViewById(R.id.theme_dialog_content);
		mPositiveAction = (Button) findViewById(R.id.theme_dialog_positive);
		mNegativeAction = (Button) findViewById(R.id.theme_dialog_negative);
	}

	/**
	 * Sets the dialog window's width and height (ViewGroup.LayoutParams values or pixels).
	 */
	public DialogTheme layoutParams(int width, int height) {
		getWindow().setLayout(width, height);
		return this;
	}

	/**
	 * Shows text in view, or hides view when text is empty.
	 */
	protected static void setTextOrHide(TextView view, CharSequence text) {
		// TextUtils.isEmpty covers null as well as "", so an unset Builder field hides its view.
		// For example, a null negative action leaves only the positive button visible.
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Holds what the dialog shows and gets its action clicks. Callers subclass it to override the
	 * click methods, and onBuildDone to reach the views of their content layout.
	 */
	public static class Builder {

		protected int mStyleId;
		protected CharSequence mTitle;
		protected CharSequence mPositiveAction;
		protected CharSequence mNegativeAction;
		/**
		 * 0 means no content layout, and build then skips inflation.
		 */
		protected int mContentViewId = 0;

		public Builder(int styleId) {
			mStyleId = styleId;
		}

		public Builder title(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder positiveAction(CharSequence action) {
			mPositiveAction = action;
			return this;
		}

		public Builder negativeAction(CharSequence action) {
			mNegativeAction = action;
			return this;
		}

		public Builder contentView(int layoutId) {
			mContentViewId = layoutId;
			return this;
		}

		/**
		 * Makes the dialog; the fragment sets the action buttons' clicks on it.
		 */
		public DialogTheme build(Context context) {
			// onBuild runs first so the labels go onto whatever dialog type the subclass makes.
			DialogTheme dialog = onBuild(context, mStyleId);
			setTextOrHide(dialog.mTitle, mTitle);
			setTextOrHide(dialog.mPositiveAction, mPositiveAction);
			setTextOrHide(dialog.mNegativeAction, mNegativeAction);
			if (mContentViewId != 0) {
				// Inflated with attachToRoot true, so the layout's root is added to mContent and
				// keeps the layout params from its XML.
				LayoutInflater.from(dialog.getContext()).inflate(mContentViewId, dialog.mContent, true);
			}
			// Runs after inflation, so overrides can find the content layout's views through
			// dialog.findViewById.
			onBuildDone(dialog);
			return dialog;
		}

		protected DialogTheme onBuild(Context context, int styleId) {
			return new DialogTheme(context, styleId);
		}

		/**
		 * Called once the dialog and its content view exist.
		 */
		protected void onBuildDone(DialogTheme dialog) {
		}

		/**
		 * By default both actions just close the dialog. An override that does more must call
		 * fragment.dismiss itself if the dialog should close.
		 */
		public void onPositiveActionClicked(DialogThemeFragment fragment) {
			fragment.dismiss();
		}

		public void onNegativeActionClicked(DialogThemeFragment fragment) {
			fragment.dismiss();
		}
	}
}
