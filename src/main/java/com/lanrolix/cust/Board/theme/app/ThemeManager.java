/*
 * A lazily made singleton holding one int. init replaces the instance with one at defaultTheme,
 * and getInstance makes a light one if none exists yet. Code that reads the theme before init gets
 * 0, and drawables that resolve their colour once keep it.
 */
package com.lanrolix.cust.Board.theme.app;

import android.content.Context;

/**
 * Holds the board's current theme: 0 is the light theme, 1 the dark one. The themed widgets and
 * drawables read it to pick their entry from the per-theme arrays (values/board_theme.xml).
 */
public class ThemeManager {

	/**
	 * Told when the current theme changes. Nothing in the app changes it after init.
	 */
	public interface OnThemeChangedListener {
		public void onThemeChanged(int theme);
	}

	private static ThemeManager mInstance;

	private int mCurrentTheme;

	private ThemeManager(int currentTheme) {
		mCurrentTheme = currentTheme;
	}

	/**
	 * Sets up the manager with count themes, starting at defaultTheme.
	 */
	public static void init(Context context, int count, int defaultTheme, OnThemeChangedListener listener) {
		// Each call replaces the instance, so the last init wins.
		mInstance = new ThemeManager(defaultTheme);
	}

	/**
	 * Before init, the light theme.
	 */
	public static ThemeManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThemeManager(0);
		}
		return mInstance;
	}

	public int getCurrentTheme() {
		return mCurrentTheme;
	}
}
