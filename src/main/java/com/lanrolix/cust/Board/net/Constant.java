/*
 * Server base address plus the relative path pieces that request URLs are built from.
 */
package com.lanrolix.cust.Board.net;

public class Constant {

    public static final boolean USE_REAL_SERVER = true;
    /**
     * Reads the board.server system property on every call and falls back to the built-in base,
     * which ends in a slash; re is appended as given, with no separator added.
     */
    public static String getServer(String re){
        return System.getProperty("board.server", "https://api.board.example/") + re;
    }


    public static final String V1 = "v1/";
    public static final String V2 = "v2/";


    public static final String AUTH = "auth";

    public static final String PROFILE_NICKNAME = "profile/me/nickname";
    public static final String PROFILE_PHOTO = "profile/me/photo";

    public static final String TIMELINE = "timeline";
    public static final String LIKE = "/like";
    public static final String REPLY = "/reply";

    public static final String BLOCK_USER = "block/user";
    public static final String BLOCK_TIMELINE = "block/timeline";

    public static final String REPORT = "report";
}
