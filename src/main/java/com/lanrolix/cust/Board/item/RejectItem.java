/*
 * Holds one user entry: id, nickname, profile image path and a block flag, all set by the
 * constructor and read through getters. There is no setter, so the flag changes only by writing
 * the public field.
 */
package com.lanrolix.cust.Board.item;

public class RejectItem {
    public String USER_ID;
    public String NICK_NAME;
    public String PROFILE_IMG_PATH;
    public boolean BLOCK;

    public RejectItem (String userId, String userNickName, String userImagePath, boolean block){
        this.USER_ID = userId;
        this.NICK_NAME = userNickName;
        this.PROFILE_IMG_PATH = userImagePath;
        this.BLOCK = block;
    }

    public boolean getBlock(){
        return BLOCK;
    }

    public String getNickName(){
        return NICK_NAME;
    }

    public String getProfileImgPath(){
        return PROFILE_IMG_PATH;
    }

    public String getUserId(){
        return USER_ID;
    }
}
