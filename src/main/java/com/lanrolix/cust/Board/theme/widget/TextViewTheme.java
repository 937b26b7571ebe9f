/*
 * Only setText with NORMAL is changed, to SPANNABLE; SPANNABLE and EDITABLE pass through as given.
 */
package com.lanrolix.cust.Board.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The board's TextView. Its text is kept as a Spannable, so callers can add link spans to
 * getText() in place (TimelineDetActivity, LinkifyCustom.addLinks).
 */
public class TextViewTheme extends TextView {

	public TextViewTheme(Context context) {
		super(context);
	}

	public TextViewTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Applies a text appearance style (LightBodyText, DarkBodyText).
	 */
	@SuppressWarnings("deprecation")
	public void applyStyle(int style) {
		setTextAppearance(getContext(), style);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The plain setText(CharSequence) overloads come through here with NORMAL, so ordinary
		// text calls also end up spannable.
		super.setText(text, type == BufferType.NORMAL ? BufferType.SPANNABLE : type);
	}
}
