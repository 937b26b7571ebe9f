/*
 * Holds one comment row that cannot be changed through its own methods. The constructor is
 * private, so the nested Builder is the only way to create one. A caller gives the Builder a row
 * type, chains setters for the values it has, then calls build. Build copies every Builder field
 * onto a new CommentItem, which offers getters only. Any field never set stays null.
 */
package com.lanrolix.cust.Board.item;

import java.util.ArrayList;

public class CommentItem {

    /**
     * Private so that build is the only way to get an instance, and build can assign the private
     * fields directly without public setters.
     */
    private CommentItem(){}

    /**
     * Row type values start at 1 (writing, picture, preview). Nothing here checks that the int
     * passed to the Builder is one of them.
     */
    public static final int ROW_TYPE_WRITING = 1, ROW_TYPE_PICTURE = 2, ROW_TYPE_PREVIEW = 3;

    private int viewType;

    private String boardUserId;

    private String commentSeq;

    private String comment;

    private String commentUserId;

    private String nickName;

    private String regDate;

    private String profileImgFullPath;

    /**
     * Kept as the same list reference passed to setPhotos, so later changes to that list show
     * through getPhotos.
     */
    private ArrayList<PhotosItem> photos;

    private String metaOgTitle;

    private String metaOgImage;

    private String metaOgUrl;

    private String metaOgDesc;

    /**
     * Collects values before the item exists. Each setter stores its argument, null included, and
     * returns the same Builder so calls can be chained. Calling a setter twice keeps the last
     * value. Setter order has no effect, because build reads every field at once.
     */
    public static class Builder {

        /**
         * Final and set only by the constructor, so every Builder, and every item it builds,
         * carries a view type even when no setter runs.
         */
        private final int viewType;

        private String boardUserId;

        private String commentSeq;

        private String comment;

        private String commentUserId;

        private String nickName;

        private String regDate;

        private String profileImgFullPath;

        private ArrayList<PhotosItem> photos;

        private String metaOgTitle;

        private String metaOgImage;

        private String metaOgUrl;

        private String metaOgDesc;

        public Builder(int viewType){
            this.viewType = viewType;
        }

        public Builder setBoardUserId(String userId){
            this.boardUserId = userId;
            return this;
        }

        public Builder setCommentSeq(String seq){
            this.commentSeq = seq;
            return this;
        }

        public Builder setComment(String comment){
            this.comment = comment;
            return this;
        }

        public Builder setCommentUserId(String userId){
            this.commentUserId = userId;
            return this;
        }

        public Builder setNickName(String nickName){
            this.nickName = nickName;
            return this;
        }

        public Builder setRegDate(String date){
            this.regDate = date;
            return this;
        }

        public Builder setProfileImgFullPath(String profileImgFullPath){
            this.profileImgFullPath = profileImgFullPath;
            return this;
        }

        public Builder setPhotos(ArrayList<PhotosItem> photos){
            this.photos = photos;
            return this;
        }

        public Builder setMetaOgTitle(String title){
            this.metaOgTitle = title;
            return this;
        }

        public Builder setMetaOgImage(String url){
            this.metaOgImage = url;
            return this;
        }

        public Builder setMetaOgUrl(String url){
            this.metaOgUrl = url;
            return this;
        }

        public Builder setMetaOgDesc(String desc){
            this.metaOgDesc = desc;
            return this;
        }

        /**
         * Makes a new item on each call, so one Builder can build several items, and later setter
         * calls affect only later builds. Items built from the same Builder share the photos list
         * reference. Example: new Builder(ROW_TYPE_PICTURE).setComment("hi").build() gives
         * viewType 2, comment "hi" and null for every other field.
         */
        public CommentItem build(){
            CommentItem commentItem = new CommentItem();
            commentItem.viewType = this.viewType;
            commentItem.commentSeq = this.commentSeq;
            commentItem.comment = this.comment;
            commentItem.boardUserId = this.boardUserId;
            commentItem.commentUserId = this.commentUserId;
            commentItem.nickName = this.nickName;
            commentItem.regDate = this.regDate;
            commentItem.profileImgFullPath = this.profileImgFullPath;
            commentItem.photos = this.photos;
            commentItem.metaOgTitle = this.metaOgTitle;
            commentItem.metaOgImage = this.metaOgImage;
            commentItem.metaOgUrl = this.metaOgUrl;
            commentItem.metaOgDesc = this.metaOgDesc;
            return commentItem;
        }

    }

    public String getBoardUserId() {
        return boardUserId;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentSeq() {
        return commentSeq;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public String getMetaOgDesc() {
        return metaOgDesc;
    }

    public String getMetaOgImage() {
        return metaOgImage;
    }

    public String getMetaOgTitle() {
        return metaOgTitle;
    }

    public String getMetaOgUrl() {
        return metaOgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public ArrayList<PhotosItem> getPhotos() {
        return photos;
    }

    public String getProfileImgFullPath() {
        return profileImgFullPath;
    }

    public String getRegDate() {
        return regDate;
    }

    /**
     * Returns the row type given to the Builder, unchanged; for example, 3 for ROW_TYPE_PREVIEW.
     */
    public int getViewType() {
        return viewType;
    }
}
