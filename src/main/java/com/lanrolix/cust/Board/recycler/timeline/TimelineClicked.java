/*
 * Callbacks for row interactions in the timeline list, each identified by adapter position and
 * feed number where one applies.
 */
package com.lanrolix.cust.Board.recycler.timeline;

import android.view.View;

public interface TimelineClicked {
    void setTimelineUserDetail(String mSeq, String Id, String mImageUrl);
    void setTimelineDetail(View mItemView, int mPosition, String mBbsField, String mFeed_no);
    void setTimelineLike(int mHoldePos, String mFeed_no);
    void setTimelineComment(int mHoldePos, int mItemCount, String mFeed_no);
    void setTimelineMore(int mHoldePos, String mFeed_no, String mUserID);
    void setUrlPreview(String linkUrl);
}
