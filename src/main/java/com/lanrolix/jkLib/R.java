package com.lanrolix.jkLib;

/** Automatically generated file. DO NOT MODIFY
 *
 */
public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f0200c2;
	}
	public static final class string {
		public static final int app_name=0x7f08004c;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0a00b2;
public static final int AppTheme=0x7f0a00b3;
	}
}
