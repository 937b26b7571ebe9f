/*
 * The colour is resolved once in the constructor, and later theme reads do not change it.
 * onStateChange tracks only whether state_pressed is in the view's state set and redraws when that
 * flips. draw fills the largest circle centred in the bounds.
 */
package com.lanrolix.cust.Board.theme.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanrolix.cust.Board.theme.app.ThemeManager;

/**
 * Background of an icon button: a disc in a colour of a per-theme colour array (image_icon,
 * image_alphaicon, action_icon), drawn at half its alpha at rest and at full alpha while the view
 * is pressed. The entry is (current theme + index) % array length, so index 0 takes the current
 * theme's own entry and 1 the next one.
 */
public class ColorFilterDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mColor;
	private boolean mPressed = false;

	public ColorFilterDrawable(Context context, View view, int arrayId, int index) {
		TypedArray colors = context.getResources().obtainTypedArray(arrayId);
		// Worked example: with theme 1, index 1 and a two-entry array, (1 + 1) % 2 = 0 picks the
		// first entry. A missing colour gives TRANSPARENT, which draws nothing.
		mColor = colors.getColor((ThemeManager.getInstance().getCurrentTheme() + index) % colors.length(), Color.TRANSPARENT);
		colors.recycle();
	}

	@Override
	public boolean isStateful() {
		// Returning true makes the view pass its state set, which is what lets onStateChange run.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		// Returning false when nothing changed tells the caller that no redraw is needed.
		if (pressed == mPressed) {
			return false;
		}
		mPressed = pressed;
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		int alpha = Color.alpha(mColor);
		mPaint.setColor(mColor);
		// For a colour alpha of 200, the disc draws at 100 at rest and at 200 while pressed.
		mPaint.setAlpha(mPressed ? alpha : alpha / 2);
		Rect b = getBounds();
		// The radius is half the shorter side, so in 48 x 32 bounds the circle has radius 16 and
		// fits the height.
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent because the disc never covers the corners of its bounds and is drawn at half
		// alpha at rest.
		return PixelFormat.TRANSLUCENT;
	}
}
