/*
 * Caches the views of a two-photo feed row so the adapter can bind text, counts, buttons and two
 * images without repeated lookups. The constructor also keeps the registration Chronometer
 * relabelled on each tick. The label is chosen from the time since its base: just now, minutes,
 * hours or days. From seven days on it becomes a short date and the Chronometer stops.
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

public class FeedPhoto2Holder extends RecyclerView.ViewHolder {

    public LinearLayout mRowFeed;
    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtContents;
    public TextViewTheme mTxtNickName;
    public TextSwitcherTheme mTxtLikeCnt;
    public TextSwitcherTheme mTxtCommentCnt;
    public ImageView mPhotos1;
    /**
     * Second image slot; the rest of the row matches the one-photo holder.
     */
    public ImageView mPhotos2;
    public ShineButton mBtnLike;
    public ImageButton mBtnComment;
    public ImageButton mBtnMore;
    public Chronometer mTxtRegDate;

    /**
     * A view of the wrong type under any of these ids makes the cast throw before the guarded
     * block is reached.
     */
    public FeedPhoto2Holder(View v) {
        super(v);
        mRowFeed = (LinearLayout) v.findViewById(R.id.row_feed);
        mIvProfileImgFullPath = (ImageView) v.findViewById(R.id.ivProfile_img_full_path);
        mTxtContents = (TextViewTheme) v.findViewById(R.id.txtContents);
        mTxtNickName = (TextViewTheme) v.findViewById(R.id.txtNick_name);
        mTxtLikeCnt = (TextSwitcherTheme) v.findViewById(R.id.txtLikeCnt);
        mTxtCommentCnt = (TextSwitcherTheme) v.findViewById(R.id.txtCommentCnt);
        mPhotos1 = (ImageView) v.findViewById(R.id.ivPhotos1);
        mPhotos2 = (ImageView) v.findViewById(R.id.ivPhotos2);
        mBtnLike = (ShineButton) v.findViewById(R.id.btnLike);
        mBtnComment = (ImageButton) v.findViewById(R.id.btnComment);
        mBtnMore = (ImageButton) v.findViewById(R.id.btnMore);
        mTxtRegDate = (Chronometer) v.findViewById(R.id.txtRegDate);

        // A missing txtRegDate only prints a stack trace here, and the holder is returned without
        // the tick listener.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // The base is compared with System.currentTimeMillis() and later formatted as
                    // a Date, so it has to hold the post time in epoch milliseconds.
                    long time = System.currentTimeMillis() - chronometer
                            .getBase();
                    // Integer division truncates: 259200000 ms is exactly 3 days, so a
                    // three-day-old post shows dd_ago with "3".
                    int d = (int) (time / (24 * 60 * 60 * 1000));
                    int h = (int) (time / (60 * 60 * 1000));
                    int m = (int) (time - 60 * 60 * 1000 * h) / (60 * 1000);
                    String day = String.valueOf(d);
                    String hour = String.valueOf(h);
                    String min = String.valueOf(m);

                    // The 604800000 ms limit for the days branch still fits in an int. At or above
                    // it, the date branch is used.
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
                        // The date comes from the base itself, not from the elapsed time. It is
                        // shown as a two-digit year, month and day joined by dots.
                        long base = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(base)));
                        // No later tick can change the text, so the Chronometer is stopped.
                        chronometer.stop();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
