/*
 * Both constructors only call Button's, so it behaves exactly as a Button; the attrs form is the
 * one layout inflation uses.
 */
package com.lanrolix.cust.Board.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The board's Button: a plain Button styled by its layout and the app theme.
 */
public class ButtonTheme extends Button {

	public ButtonTheme(Context context) {
		super(context);
	}

	public ButtonTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
