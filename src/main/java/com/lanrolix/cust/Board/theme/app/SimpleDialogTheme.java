/*
 * The Builder keeps the message and hands it to the new dialog inside onBuild, so it is set before
 * DialogTheme.Builder.build fills the title and actions. A null or empty message hides the message
 * view.
 */
package com.lanrolix.cust.Board.theme.app;

import android.content.Context;

/**
 * A DialogTheme with a message under its title.
 */
public class SimpleDialogTheme extends DialogTheme {

	public SimpleDialogTheme(Context context, int style) {
		super(context, style);
	}

	public SimpleDialogTheme message(CharSequence message) {
		setTextOrHide(mMessage, message);
		return this;
	}

	public static class Builder extends DialogTheme.Builder {

		protected CharSequence mMessage;

		public Builder(int styleId) {
			super(styleId);
		}

		public Builder message(CharSequence message) {
			mMessage = message;
			return this;
		}

		@Override
		protected DialogTheme onBuild(Context context, int styleId) {
			return new SimpleDialogTheme(context, styleId).message(mMessage);
		}
	}
}
