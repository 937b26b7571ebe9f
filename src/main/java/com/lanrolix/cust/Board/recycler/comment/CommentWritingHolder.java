/*
 * Holds the views of a plain text comment row and makes its Chronometer a self-updating
 * relative-age label. After the adapter sets the base to the registration time in epoch
 * milliseconds and starts the chronometer, each tick measures the elapsed time and picks the first
 * bucket that fits. The buckets are under a minute, under an hour, under a day and under seven
 * days, each with its own formatted resource string. Older comments get a yy.MM.dd date, and the
 * chronometer stops.
 */
package com.lanrolix.cust.Board.recycler.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.widget.ExpandableTextView;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentWritingHolder extends RecyclerView.ViewHolder {

    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtNickName;
    public Chronometer mTxtRegDate;
    public ExpandableTextView mTxtContents;
    public ImageButton mBtnMore;

    public CommentWritingHolder(View view) {
        super(view);
        this.mIvProfileImgFullPath = (ImageView) view.findViewById(R.id.ivProfileImgFullPath);
        this.mTxtContents = (ExpandableTextView) view.findViewById(R.id.txtContents);
        this.mTxtNickName = (TextViewTheme) view.findViewById(R.id.txtNickName);
        this.mTxtRegDate = (Chronometer) view.findViewById(R.id.txtRegDate);
        this.mBtnMore = (ImageButton) view.findViewById(R.id.btnMore);

        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // 현재 시각과 베이스 시간 차이를 구함
                    long time = System.currentTimeMillis() - chronometer.getBase();

                    // Example: 5,400,000 ms (90 minutes) gives h = 1. That is not under an hour,
                    // so the hours branch shows hh_ago with 1.
                    int h = (int) (time / 3600000);
                    int d = (int) (time / (3600000 * 24));
                    int m = (int) (time - h * 3600000) / 60000;

                    String dd = String.valueOf(d);
                    String hh = String.valueOf(h);
                    String mm = String.valueOf(m);

                    // The branches are tested in ascending order, so each one applies only after
                    // the shorter thresholds have failed. Exactly 60,000 ms already counts as
                    // minutes, with m = 1.
                    if (time < (1000 * 60)) {
                        // 1분 이내
                        chronometer.setText(itemView.getContext().getString(R.string.bb_ago));
                    } else if (time < (1000 * 60 * 60)) {
                        // 1시간 이내
                        chronometer.setText(itemView.getContext().getString(R.string.mm_ago, mm));
                    } else if (time < (1000 * 60 * 60 * 24)) {
                        // 하루 이내
                        chronometer.setText(itemView.getContext().getString(R.string.hh_ago, hh));
                    } else if (time < (1000 * 60 * 60 * 24 * 7)) {
                        // 하루 ~ 1주일
                        chronometer.setText(itemView.getContext().getString(R.string.dd_ago, dd));
                    } else {
                        long curTime = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(curTime)));
                        // Once the age reaches seven days the label is a fixed date, so ticking
                        // stops. A later start() from a rebind runs the listener again with the
                        // new base.
                        chronometer.stop();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
