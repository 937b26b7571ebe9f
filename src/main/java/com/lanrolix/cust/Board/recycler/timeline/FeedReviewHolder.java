/*
 * Gathers the views of a review-style feed row, with fields for date, start, destination and pay.
 * It also holds the shared profile, content, counts, buttons and registration Chronometer, all
 * ready for an adapter to bind. A tick listener set in the constructor labels the post's age from
 * the Chronometer base. It uses just-now, minutes, hours or days, and after seven days it shows a
 * fixed date and stops.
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

public class FeedReviewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mRowFeed;
    /**
     * The four review text views are plain themed labels. Nothing in this holder writes to them.
     */
    public TextViewTheme mTxtReviewDate;
    public TextViewTheme mTxtReviewStart;
    public TextViewTheme mTxtReviewDest;
    public TextViewTheme mTxtReviewPay;
    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtContents;
    public TextViewTheme mTxtNickName;
    public TextSwitcherTheme mTxtLikeCnt;
    public TextSwitcherTheme mTxtCommentCnt;
    public ShineButton mBtnLike;
    public ImageButton mBtnComment;
    public ImageButton mBtnMore;
    public Chronometer mTxtRegDate;

    /**
     * Views must have the types cast to here, or the constructor throws before the guarded
     * listener setup.
     */
    public FeedReviewHolder(View v) {
        super(v);
        mRowFeed = (LinearLayout) v.findViewById(R.id.row_feed);
        mTxtReviewDate = (TextViewTheme) v.findViewById(R.id.tv_review_date);
        mTxtReviewStart = (TextViewTheme) v.findViewById(R.id.tv_review_start);
        mTxtReviewDest = (TextViewTheme) v.findViewById(R.id.tv_review_dest);
        mTxtReviewPay = (TextViewTheme) v.findViewById(R.id.tv_review_pay);
        mIvProfileImgFullPath = (ImageView) v.findViewById(R.id.ivProfile_img_full_path);
        mTxtContents = (TextViewTheme) v.findViewById(R.id.txtContents);
        mTxtNickName = (TextViewTheme) v.findViewById(R.id.txtNick_name);
        mTxtLikeCnt = (TextSwitcherTheme) v.findViewById(R.id.txtLikeCnt);
        mTxtCommentCnt = (TextSwitcherTheme) v.findViewById(R.id.txtCommentCnt);
        mBtnLike = (ShineButton) v.findViewById(R.id.btnLike);
        mBtnComment = (ImageButton) v.findViewById(R.id.btnComment);
        mBtnMore = (ImageButton) v.findViewById(R.id.btnMore);
        mTxtRegDate = (Chronometer) v.findViewById(R.id.txtRegDate);

        // Only setting the listener is inside the try. A null Chronometer leads to a printed stack
        // trace and no age label updates.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // The elapsed value subtracts the base from wall-clock milliseconds, so the
                    // base has to be the post time on that scale.
                    long time = System.currentTimeMillis() - chronometer
                            .getBase();
                    // Days are truncated: 172800000 ms yields d of 2, shown through dd_ago with
                    // "2".
                    int d = (int) (time / (24 * 60 * 60 * 1000));
                    int h = (int) (time / (60 * 60 * 1000));
                    int m = (int) (time - 60 * 60 * 1000 * h) / (60 * 1000);
                    String day = String.valueOf(d);
                    String hour = String.valueOf(h);
                    String min = String.valueOf(m);

                    // Each branch covers the range the earlier ones did not, so reordering them
                    // would change which label appears.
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
                        // The base itself, not the elapsed time, is formatted as the fixed date.
                        long base = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(base)));
                        // After the date is set the Chronometer is stopped, so no further ticks
                        // arrive.
                        chronometer.stop();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
