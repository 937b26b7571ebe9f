/*
 * A ViewPager whose touch handling treats an IllegalArgumentException from the base class as an
 * unhandled event, returning false instead of letting it propagate. PhotosViewPagerActivity uses
 * it to host its zoomable photo pages.
 */
package com.lanrolix.cust.Board.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotosViewPager extends ViewPager {
	public PhotosViewPager(Context context) {
		super(context);
	}

	public PhotosViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
