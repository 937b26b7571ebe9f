/*
 * Holds the key string for the Daum Maps Android API as a shared constant.
 */
package com.lanrolix.Daum;

public class MapApiConst
{
    public static final String DAUM_MAPS_ANDROID_APP_API_KEY = "YOUR_DAUM_MAPS_API_KEY";

}
