package com.lanrolix.idriver.cust;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrolix.idriver.cust_01134";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cust_01134";
  public static final int VERSION_CODE = 10175;
  public static final String VERSION_NAME = "1.175";
}
