/*
 * Looks up and exposes the views of a three-photo feed row for the adapter's bind step. It
 * attaches a tick handler that turns the Chronometer's base into a relative age label. The handler
 * runs once per second while the Chronometer runs. It picks one of four localized strings by
 * elapsed milliseconds, and past a week it prints the base as a date and halts the Chronometer.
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

public class FeedPhoto3Holder extends RecyclerView.ViewHolder {

    public LinearLayout mRowFeed;
    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtContents;
    public TextViewTheme mTxtNickName;
    public TextSwitcherTheme mTxtLikeCnt;
    public TextSwitcherTheme mTxtCommentCnt;
    public ImageView mPhotos1;
    public ImageView mPhotos2;
    /**
     * Third image slot; ivPhotos3 must exist in this layout or later use of the field will meet
     * null.
     */
    public ImageView mPhotos3;
    public ShineButton mBtnLike;
    public ImageButton mBtnComment;
    public ImageButton mBtnMore;
    public Chronometer mTxtRegDate;

    /**
     * The casts run unguarded, so a layout whose views differ in type fails the holder's creation.
     */
    public FeedPhoto3Holder(View v) {
        super(v);
        mRowFeed = (LinearLayout) v.findViewById(R.id.row_feed);
        mIvProfileImgFullPath = (ImageView) v.findViewById(R.id.ivProfile_img_full_path);
        mTxtContents = (TextViewTheme) v.findViewById(R.id.txtContents);
        mTxtNickName = (TextViewTheme) v.findViewById(R.id.txtNick_name);
        mTxtLikeCnt = (TextSwitcherTheme) v.findViewById(R.id.txtLikeCnt);
        mTxtCommentCnt = (TextSwitcherTheme) v.findViewById(R.id.txtCommentCnt);
        mPhotos1 = (ImageView) v.findViewById(R.id.ivPhotos1);
        mPhotos2 = (ImageView) v.findViewById(R.id.ivPhotos2);
        mPhotos3 = (ImageView) v.findViewById(R.id.ivPhotos3);
        mBtnLike = (ShineButton) v.findViewById(R.id.btnLike);
        mBtnComment = (ImageButton) v.findViewById(R.id.btnComment);
        mBtnMore = (ImageButton) v.findViewById(R.id.btnMore);
        mTxtRegDate = (Chronometer) v.findViewById(R.id.txtRegDate);

        // Exceptions while installing the listener are printed and dropped, so the holder still
        // exists without live age text.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // v is the constructor parameter captured by the anonymous listener. It
                    // supplies the context for the localized strings on each tick.
                    long time = System.currentTimeMillis() - chronometer
                            .getBase();
                    int d = (int) (time / (24 * 60 * 60 * 1000));
                    // Whole hours since the base: 7200000 ms gives h of 2, which the hours branch
                    // shows as hh_ago with "2".
                    int h = (int) (time / (60 * 60 * 1000));
                    int m = (int) (time - 60 * 60 * 1000 * h) / (60 * 1000);
                    String day = String.valueOf(d);
                    String hour = String.valueOf(h);
                    String min = String.valueOf(m);

                    // The order matters, because each later test assumes the earlier, smaller
                    // limits have already failed.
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
                        long base = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(base)));
                        // Halting the Chronometer here means the fixed date is written once more
                        // at most and the listener then goes quiet.
                        chronometer.stop();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
