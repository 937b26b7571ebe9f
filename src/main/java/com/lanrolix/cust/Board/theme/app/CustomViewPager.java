/*
 * Adds no behaviour of its own; both constructors pass straight to PhotosViewPager, so all its
 * handling comes from that class.
 */
package com.lanrolix.cust.Board.theme.app;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrolix.cust.Board.activity.PhotosViewPager;

/**
 * The board's tab pager: a ViewPager that, like PhotosViewPager, ignores the touch errors a
 * zoomed child can cause.
 */
public class CustomViewPager extends PhotosViewPager {
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
