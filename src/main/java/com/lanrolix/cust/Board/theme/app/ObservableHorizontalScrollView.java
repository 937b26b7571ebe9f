/*
 * Two triggers reschedule the same delayed mEndCheck: lifting or cancelling a touch, and every
 * scroll change. A new touch removes it. It therefore fires only after SCROLL_END_DELAY ms with no
 * finger down and no movement. mTouching keeps it silent if a finger has landed in the meantime.
 */
package com.lanrolix.cust.Board.theme.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener when a scroll has ended: the finger is up and
 * the scroll position has not moved for SCROLL_END_DELAY ms (so a fling counts once it stops).
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollListener {
		public void onEndScroll(ObservableHorizontalScrollView scrollView);
	}

	private static final long SCROLL_END_DELAY = 100;

	private OnScrollListener mListener;
	private boolean mTouching = false;

	private final Runnable mEndCheck = new Runnable() {
		@Override
		public void run() {
			if (!mTouching && mListener != null) {
				mListener.onEndScroll(ObservableHorizontalScrollView.this);
			}
		}
	};

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
			// A new touch drops any pending check, so a scroll that is grabbed again before it
			// settles reports no end.
			removeCallbacks(mEndCheck);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			removeCallbacks(mEndCheck);
			// Posted even when nothing scrolled, so a plain tap also reports an end 100 ms after
			// the finger lifts.
			postDelayed(mEndCheck, SCROLL_END_DELAY);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each frame of a fling reposts the check. A fling lasting 400 ms therefore reports once,
		// about 100 ms after its last frame.
		removeCallbacks(mEndCheck);
		postDelayed(mEndCheck, SCROLL_END_DELAY);
	}
}
