/*
 * Holds the views of one feed row so an adapter can fill them through the public fields. It also
 * installs a tick listener on the registration-date Chronometer that rewrites the chronometer's
 * text as a relative age: just now, minutes, hours, days, or a fixed date once a week has passed.
 * The age is measured as System.currentTimeMillis() minus the chronometer base, so whoever binds
 * the row must set the base to the post's wall-clock time in epoch milliseconds.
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

public class FeedWritingHolder extends RecyclerView.ViewHolder {

    public LinearLayout mRowFeed;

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
     * Looks up every child view once per holder, so binding a recycled row never searches the view
     * tree again.
     */
    public FeedWritingHolder(View itemview) {
        super(itemview);

        mRowFeed = (LinearLayout) itemview.findViewById(R.id.row_feed);

        mIvProfileImgFullPath = (ImageView) itemview.findViewById(R.id.ivProfile_img_full_path);
        mTxtContents = (TextViewTheme) itemview.findViewById(R.id.txtContents);
        mTxtNickName = (TextViewTheme) itemview.findViewById(R.id.txtNick_name);
        mTxtLikeCnt = (TextSwitcherTheme) itemview.findViewById(R.id.txtLikeCnt);
        mTxtCommentCnt = (TextSwitcherTheme) itemview.findViewById(R.id.txtCommentCnt);

        mBtnLike = (ShineButton) itemview.findViewById(R.id.btnLike);
        mBtnComment = (ImageButton)itemview.findViewById(R.id.btnComment);
        mBtnMore = (ImageButton) itemview.findViewById(R.id.btnMore);
        mTxtRegDate = (Chronometer) itemview.findViewById(R.id.txtRegDate);

        // The listener is installed here but only runs once the chronometer has been started
        // elsewhere.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // Elapsed wall-clock milliseconds since the post time held in the base.
                    long time = System.currentTimeMillis() - cArg.getBase();

                    // Whole hours and whole days, truncated; for example 90 minutes (5,400,000 ms)
                    // gives h = 1 and d = 0.
                    int h   = (int)(time /3600000);
                    int d   = (int)(time /86400000);

                    // Minutes left after whole hours are removed. It is only shown in the
                    // under-an-hour branch, where h is 0, so there it equals total minutes; 45
                    // minutes (2,700,000 ms) gives 45.
                    int m = (int)(time - h*3600000)/60000;

                    String m_d = String.valueOf(d);
                    String m_h = String.valueOf(h);
                    String m_m = String.valueOf(m);

                    // Thresholds are 60,000 ms, 3,600,000 ms (one hour), 86,400,000 ms (one day)
                    // and 604,800,000 ms (seven days); anything older falls to the absolute date.
                    if (time < 1000 * 60) {
                        //before 1 min
                        cArg.setText(itemView.getContext().getString(R.string.bb_ago));
                    } else if (time < 3600000) {
                        //before 1hour
                        cArg.setText(itemView.getContext().getString(R.string.mm_ago, m_m));
                    } else if (time < 86400000) {
                        //before 1day
                        cArg.setText(itemView.getContext().getString(R.string.hh_ago, m_h));
                    } else if (time < 604800000) {
                        //before 7day
                        cArg.setText(itemView.getContext().getString(R.string.dd_ago, m_d));
                    } else {
                        //after 1week
                        long hours = cArg.getBase();
                        // Formats the base itself as year.month.day with two-digit fields, in the
                        // device's default time zone.
                        String date = new SimpleDateFormat("yy.MM.dd").format(new Date(hours));
                        cArg.setText(date);
                        // Stopping ends the ticks, because the absolute date no longer changes.
                        cArg.stop();
                    }
                }
            });
        } catch(Exception e) {
            // If txtRegDate is absent from the layout the field is null, and the resulting
            // exception is printed here instead of failing construction.
            e.printStackTrace();
        }
    }
}
