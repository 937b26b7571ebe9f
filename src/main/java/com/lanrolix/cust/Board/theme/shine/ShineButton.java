/*
 * The whole state is one boolean. setChecked only invalidates on a real change, and toggle adds
 * the scale pop on top of it. performClick toggles before calling super, so the click listener
 * already sees the new state. The heart path is rebuilt on every draw from the padded content box,
 * so it follows whatever size the view is given.
 */
package com.lanrolix.cust.Board.theme.shine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * The like button: a heart, outlined grey when unchecked and filled red when checked. A click
 * toggles the checked state (with a short pop when it becomes checked) before the click listener
 * runs.
 */
public class ShineButton extends View implements Checkable {

	private static final int COLOR_CHECKED = 0xFFE53935;
	private static final int COLOR_UNCHECKED = 0xFF9E9E9E;

	private boolean mChecked = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mHeart = new Path();

	public ShineButton(Context context) {
		this(context, null);
	}

	public ShineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// A stroke width of 2 dp, which shows only in the outlined, unchecked style.
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
		// The pop plays only on becoming checked: the view jumps to 130 % and eases back to 100 %
		// over 300 ms. Unchecking has no animation.
		if (mChecked) {
			setScaleX(1.3f);
			setScaleY(1.3f);
			animate().scaleX(1f).scaleY(1f).setDuration(300).start();
		}
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 24 dp plus padding, for example 72 px at density 3, before resolveSize fits it
		// to the parent's spec.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The heart takes 85 % of the shorter side and is centred. In a 72 x 72 content box, s is
		// 61.2 and the box starts 5.4 px in on each axis.
		float s = Math.min(w, h) * 0.85f;
		float x = getPaddingLeft() + (w - s) / 2;
		float y = getPaddingTop() + (h - s) / 2;

		mHeart.reset();
		// Starts at the bottom point and draws each lobe as one cubic curve that meets the other
		// at the top notch, a quarter of s down.
		mHeart.moveTo(x + s / 2, y + s * 0.95f);
		mHeart.cubicTo(x - s * 0.1f, y + s * 0.5f, x + s * 0.05f, y - s * 0.05f, x + s / 2, y + s * 0.25f);
		mHeart.cubicTo(x + s * 0.95f, y - s * 0.05f, x + s * 1.1f, y + s * 0.5f, x + s / 2, y + s * 0.95f);
		mHeart.close();

		mPaint.setColor(mChecked ? COLOR_CHECKED : COLOR_UNCHECKED);
		mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
		canvas.drawPath(mHeart, mPaint);
	}
}
