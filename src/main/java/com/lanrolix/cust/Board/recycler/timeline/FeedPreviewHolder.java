/*
 * Keeps references to a feed row's views for a post with a preview block of image, title, URL and
 * description. It has the usual nickname, content, counts, buttons and registration Chronometer.
 * The tick listener recomputes the post's age from the Chronometer base on every tick while it
 * runs. It writes a relative label up to seven days, then a fixed date, and stops the Chronometer.
 */
package com.lanrolix.cust.Board.recycler.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.shine.ShineButton;
import com.lanrolix.cust.Board.theme.widget.TextSwitcherTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedPreviewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mRowFeed;
    /**
     * Container for the preview block, found under ll_meta_og. The four views after the profile
     * image live in it.
     */
    public LinearLayout mLinearMeta;
    public ImageView mIvProfileImgFullPath;
    public ImageView mIvMetaImage;
    public TextViewTheme mTxtMetaTitle;
    public TextViewTheme mTxtMetaUrl;
    public TextViewTheme mTxtMetaDesc;
    public TextViewTheme mTxtContents;
    public TextViewTheme mTxtNickName;
    public TextSwitcherTheme mTxtLikeCnt;
    public TextSwitcherTheme mTxtCommentCnt;
    public ShineButton mBtnLike;
    public ImageButton mBtnComment;
    public ImageButton mBtnMore;
    public Chronometer mTxtRegDate;

    /**
     * The casts run outside the try, so any type mismatch between the layout and these fields
     * throws from the constructor.
     */
    public FeedPreviewHolder(View v) {
        super(v);
        mRowFeed = (LinearLayout) v.findViewById(R.id.row_feed);
        mLinearMeta = (LinearLayout) v.findViewById(R.id.ll_meta_og);
        mIvProfileImgFullPath = (ImageView) v.findViewById(R.id.ivProfile_img_full_path);
        mIvMetaImage = (ImageView) v.findViewById(R.id.iv_meta_og_image);
        mTxtMetaTitle = (TextViewTheme) v.findViewById(R.id.tv_meta_og_title);
        mTxtMetaUrl = (TextViewTheme) v.findViewById(R.id.tv_meta_og_url);
        mTxtMetaDesc = (TextViewTheme) v.findViewById(R.id.tv_meta_og_desc);
        mTxtContents = (TextViewTheme) v.findViewById(R.id.txtContents);
        mTxtNickName = (TextViewTheme) v.findViewById(R.id.txtNick_name);
        mTxtLikeCnt = (TextSwitcherTheme) v.findViewById(R.id.txtLikeCnt);
        mTxtCommentCnt = (TextSwitcherTheme) v.findViewById(R.id.txtCommentCnt);
        mBtnLike = (ShineButton) v.findViewById(R.id.btnLike);
        mBtnComment = (ImageButton) v.findViewById(R.id.btnComment);
        mBtnMore = (ImageButton) v.findViewById(R.id.btnMore);
        mTxtRegDate = (Chronometer) v.findViewById(R.id.txtRegDate);

        // A missing registration Chronometer makes the listener call throw. The catch prints the
        // trace and leaves the row without age updates.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // The base stands for the post time in epoch milliseconds, because it is set
                    // against System.currentTimeMillis().
                    long time = System.currentTimeMillis() - chronometer
                            .getBase();
                    int d = (int) (time / (24 * 60 * 60 * 1000));
                    // Hours are truncated: 5400000 ms (an hour and a half) gives h of 1, shown as
                    // hh_ago with "1".
                    int h = (int) (time / (60 * 60 * 1000));
                    int m = (int) (time - 60 * 60 * 1000 * h) / (60 * 1000);
                    String day = String.valueOf(d);
                    String hour = String.valueOf(h);
                    String min = String.valueOf(m);

                    // The tests run in ascending order: under a minute, under an hour, under a
                    // day, under seven days.
                    if (time < 60 * 1000) {
                        chronometer.setText(v.getContext().getString(R.string.bb_ago));
                    } else if (time < 60 * 60 * 1000) {
                        // 1 hour
                        chronometer.setText(v.getContext().getString(R.string.mm_ago,min));
                    } else if (time < 60 * 60 * 1000 * 24) {
                        // 1 day
                        chronometer.setText(v.getContext().getString(R.string.hh_ago,hour));
                    } else if (time < 7 * 24 * 60 * 60 * 1000) {
                        // 7 day
                        chronometer.setText(v.getContext().getString(R.string.dd_ago,day));
                    } else {
                        // Past seven days the label is the base formatted as a two-digit year,
                        // month and day.
                        long base = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(base)));
                        // Stopping the Chronometer ends the per-tick work once the label can no
                        // longer change.
                        chronometer.stop();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
