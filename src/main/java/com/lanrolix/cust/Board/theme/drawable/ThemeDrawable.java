/*
 * The colour lookup is put off until draw, because only there is the host view known, through
 * getCallback; until then nothing is drawn. mResolved makes the lookup happen once, so later theme
 * reads do not reach a drawable that has already drawn.
 */
package com.lanrolix.cust.Board.theme.drawable;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanrolix.cust.Board.theme.app.ThemeManager;

/**
 * A solid background in the current theme's colour of a colour array (bg_window, bg_action). The
 * colour is read from the resources of the view that the drawable is set on, at its first draw.
 */
public class ThemeDrawable extends Drawable {

	private final int mArrayId;
	private final Paint mPaint = new Paint();
	private boolean mResolved = false;

	public ThemeDrawable(int arrayId) {
		mArrayId = arrayId;
	}

	@Override
	public void draw(Canvas canvas) {
		// A callback that is not a View, or no callback yet, leaves this frame blank; the lookup
		// is tried again on the next draw.
		if (!mResolved && getCallback() instanceof View) {
			TypedArray colors = ((View) getCallback()).getResources().obtainTypedArray(mArrayId);
			// theme % length picks entry 1 of a two-colour array in the dark theme. A missing
			// entry gives 0, which is fully transparent.
			mPaint.setColor(colors.getColor(ThemeManager.getInstance().getCurrentTheme() % colors.length(), 0));
			colors.recycle();
			mResolved = true;
		}
		if (mResolved) {
			canvas.drawRect(getBounds(), mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
