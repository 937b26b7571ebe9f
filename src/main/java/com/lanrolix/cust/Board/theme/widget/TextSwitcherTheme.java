/*
 * The layout attributes are read once in the constructor into finals that the factory captures, so
 * both TextViews get the same size, colour and gravity. setFactory creates both child views
 * straight away. That is why the factory is set here, before any setText can run.
 */
package com.lanrolix.cust.Board.theme.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.app.ThemeManager;

/**
 * A TextSwitcher that makes its own two TextViews, so setText works without a factory; the new
 * text fades in over the old one. The TextViews take android:textSize, android:textColor and
 * android:gravity from the layout, else the current theme's body text. They are single-line and
 * scroll (marquee) while the switcher is selected.
 */
public class TextSwitcherTheme extends TextSwitcher {

	// obtainStyledAttributes needs the attribute ids in ascending order.
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity };

	public TextSwitcherTheme(Context context) {
		this(context, null);
	}

	public TextSwitcherTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// 0 means the layout gave no textSize, so the style's size is kept.
		final float textSize = a.getDimension(0, 0);
		// Null when the layout has no textColor; the style's colour then stays.
		final ColorStateList textColor = a.getColorStateList(1);
		// Without android:gravity the text sits centred vertically and on the left.
		final int gravity = a.getInt(2, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		a.recycle();

		setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tv = new TextView(getContext());
				// The style is applied first, so the layout's size and colour set below override
				// it.
				tv.setTextAppearance(getContext(), ThemeManager.getInstance().getCurrentTheme() == 0 ? R.style.LightBodyText : R.style.DarkBodyText);
				if (textSize > 0) {
					// getDimension already returns pixels, so the size is set in PX to avoid
					// scaling it a second time.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				if (textColor != null) {
					tv.setTextColor(textColor);
				}
				tv.setGravity(gravity);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return tv;
			}
		});
		// These fades run on every setText: the new text fades in while the old one fades out.
		setInAnimation(context, android.R.anim.fade_in);
		setOutAnimation(context, android.R.anim.fade_out);
	}
}
