/*
 * Holds one timeline feed row: writing, photo, preview and review rows, with fields that include
 * order number, pay and area names. Instances come only from the nested Builder. It takes a view
 * type and a row type up front, collects optional fields through chained setters, and build copies
 * them all onto a new item that offers getters only. The view type constants pack a group and a
 * row kind into one int. Unset fields stay null, and counts, flags and dates are kept as the
 * strings given.
 */
package com.lanrolix.cust.Board.item;

import java.util.ArrayList;

public class TimelineItem {

    /**
     * Private so that Builder.build is the only way to create an item.
     */
    private TimelineItem(){}

    /**
     * The only group defined; every view type constant below multiplies it by 10.
     */
    public static final int VIEW_FEED = 1;

    /**
     * Row kinds run from 0 to 6. They stay below 10, which keeps them out of the tens digit of the
     * view type constants.
     */
    public static final int ROW_WRITING = 0, ROW_PICTURE1 = 1, ROW_PICTURE2 = 2,
                            ROW_PICTURE3 = 3, ROW_PICTURE4 = 4, ROW_PREVIEW = 5,
                            ROW_REVIEW = 6;

    /**
     * Each value is VIEW_FEED * 10 + a row kind, so the tens digit holds the group and the ones
     * digit holds the row kind. For example, VIEW_TYPE_FEED_PHOTO3 = 1 * 10 + 3 = 13, and the full
     * set runs from 10 to 16.
     */
    public static final int VIEW_TYPE_FEED_WRITING = VIEW_FEED * 10 + ROW_WRITING,
            VIEW_TYPE_FEED_PHOTO1 = VIEW_FEED * 10 + ROW_PICTURE1,
            VIEW_TYPE_FEED_PHOTO2 = VIEW_FEED * 10 + ROW_PICTURE2,
            VIEW_TYPE_FEED_PHOTO3 = VIEW_FEED * 10 + ROW_PICTURE3,
            VIEW_TYPE_FEED_PHOTO4 = VIEW_FEED * 10 + ROW_PICTURE4,
            VIEW_TYPE_FEED_PREVIEW = VIEW_FEED * 10 + ROW_PREVIEW,
            VIEW_TYPE_FEED_REVIEW = VIEW_FEED * 10 + ROW_REVIEW;

    /**
     * A packed value such as VIEW_TYPE_FEED_PREVIEW (15), taken unchanged from the Builder.
     */
    private int viewType;

    /**
     * The row kind, stored apart from viewType. Build does not check it against the ones digit of
     * viewType: Builder(VIEW_TYPE_FEED_PHOTO2, ROW_PICTURE4) yields viewType 12 and rowType 4.
     */
    private int rowType;

    private String timelineSeq;

    private String userId;

    private String categoryCd;

    private String contents;

    /**
     * Counts are kept as strings. Nothing here parses them, so whatever text the caller passes is
     * stored and returned as is.
     */
    private String likeCnt;

    private String commentCnt;

    private String nickName;

    /**
     * Kept as the same list reference passed to setPhotos, so later changes to that list show
     * through getPhotos.
     */
    private ArrayList<PhotosItem> photos;

    private String likeSelfYn;

    private String regDate;

    private String profileImgFullPath;

    private String metaOgTitle;

    private String metaOgImage;

    private String metaOgUrl;

    private String metaOgDesc;

    private String ordNo;

    private String ordEndDate;

    private String startAreaNm;

    private String destAreaNm;

    private String ordPay;

    /*
	 *  Builder Start
	 */
    public static class Builder {

        /**
         * Both int fields are final and required by the constructor, so every item has a view type
         * and a row type even when no setter is called. All other fields are optional.
         */
        private final int viewType;

        private final int rowType;

        private String timelineSeq;

        private String userId;

        private String categoryCd;

        private String contents;

        private String likeCnt;

        private String commentCnt;

        private String nickName;

        private ArrayList<PhotosItem> photos;

        private String likeSelfYn;

        private String regDate;

        private String profileImgFullPath;

        private String metaOgTitle;

        private String metaOgImage;

        private String metaOgUrl;

        private String metaOgDesc;

        private String ordNo;

        private String ordEndDate;

        private String startAreaNm;

        private String destAreaNm;

        private String ordPay;

        /**
         * Accepts any pair of ints, including values that match no constant.
         */
        public Builder(int viewType, int rowType){
            this.viewType = viewType;
            this.rowType = rowType;
        }

        /**
         * Each setter stores its argument, null included, and returns this so calls can be
         * chained. Calling one twice keeps the last value.
         */
        public Builder setTimelineSeq(String seq){
            this.timelineSeq = seq;
            return this;
        }

        public Builder setUserId(String userId){
            this.userId = userId;
            return this;
        }

        public Builder setCategoryCd(String categoryCd){
            this.categoryCd = categoryCd;
            return this;
        }

        public Builder setContents(String contents){
            this.contents = contents;
            return this;
        }

        public Builder setLikeCnt(String likeCnt){
            this.likeCnt = likeCnt;
            return this;
        }

        public Builder setCommentCnt(String commentCnt){
            this.commentCnt = commentCnt;
            return this;
        }

        public Builder setNickName(String nickName){
            this.nickName = nickName;
            return this;
        }

        public Builder setPhotos(ArrayList<PhotosItem> photos){
            this.photos = photos;
            return this;
        }

        public Builder setLikeSelfYn(String likeYn){
            this.likeSelfYn = likeYn;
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

        /**
         * Setter order has no effect, because build reads every field at the end.
         */
        public Builder setOrdEndDate(String ordEndDate){
            this.ordEndDate = ordEndDate;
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

        public Builder setOrdNo(String ordNo){
            this.ordNo = ordNo;
            return this;
        }

        public Builder setStartAreaNm(String startAreaNm){
            this.startAreaNm = startAreaNm;
            return this;
        }

        public Builder setDestAreaNm(String destAreaNm){
            this.destAreaNm = destAreaNm;
            return this;
        }

        public Builder setOrdPay(String ordPay){
            this.ordPay = ordPay;
            return this;
        }

        /**
         * Makes a new item on each call, so a Builder can be reused, and later setter calls affect
         * only later builds. Items built from the same Builder share the photos list reference.
         * Example: new Builder(VIEW_TYPE_FEED_PHOTO1, ROW_PICTURE1).setContents("x").build() gives
         * viewType 11, rowType 1, contents "x" and null for every other field.
         */
        public TimelineItem build(){
            TimelineItem timelineItem = new TimelineItem();
            timelineItem.viewType = this.viewType;
            timelineItem.rowType = this.rowType;
            timelineItem.timelineSeq = this.timelineSeq;
            timelineItem.userId = this.userId;
            timelineItem.categoryCd = this.categoryCd;
            timelineItem.contents = this.contents;
            timelineItem.likeCnt = this.likeCnt;
            timelineItem.commentCnt = this.commentCnt;
            timelineItem.nickName = this.nickName;
            timelineItem.photos = this.photos;
            timelineItem.likeSelfYn = this.likeSelfYn;
            timelineItem.regDate = this.regDate;
            timelineItem.profileImgFullPath = this.profileImgFullPath;
            timelineItem.metaOgTitle = this.metaOgTitle;
            timelineItem.metaOgImage = this.metaOgImage;
            timelineItem.metaOgUrl = this.metaOgUrl;
            timelineItem.metaOgDesc = this.metaOgDesc;
            timelineItem.ordNo = this.ordNo;
            timelineItem.ordEndDate = this.ordEndDate;
            timelineItem.startAreaNm = this.startAreaNm;
            timelineItem.destAreaNm = this.destAreaNm;
            timelineItem.ordPay = this.ordPay;
            return timelineItem;
        }
    }

    public String getCategoryCd() {
        return categoryCd;
    }

    public String getCommentCnt() {
        return commentCnt;
    }

    public String getContents() {
        return contents;
    }

    public String getDestAreaNm() {
        return destAreaNm;
    }

    public String getLikeCnt() {
        return likeCnt;
    }

    /**
     * Returns the string passed to setLikeSelfYn as is; it is not converted to a boolean here.
     */
    public String getLikeSelfYn() {
        return likeSelfYn;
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

    public String getOrdEndDate() {
        return ordEndDate;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public String getOrdPay() {
        return ordPay;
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
     * Returns the row kind given to the Builder, for example 4 for ROW_PICTURE4, whatever
     * getViewType returns.
     */
    public int getRowType() {
        return rowType;
    }

    public String getStartAreaNm() {
        return startAreaNm;
    }

    public String getTimelineSeq() {
        return timelineSeq;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the packed value, for example 16 for VIEW_TYPE_FEED_REVIEW. Its ones digit matches
     * getRowType only if the caller passed a matching pair.
     */
    public int getViewType() {
        return viewType;
    }
}
