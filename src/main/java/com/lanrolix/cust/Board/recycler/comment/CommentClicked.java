/*
 * Callbacks that CommentAdapter uses to report profile, report-menu, link-preview and photo taps
 * from comment rows.
 */
package com.lanrolix.cust.Board.recycler.comment;

public interface CommentClicked {

    void setProfile(String nickName, String profileImgFullPath);

    void setCommentReport(int position, String commentSeq, String commentUserId, String comment);

    void setUrlPreview(String url);

    void setPhotoDetail(String url);
}
