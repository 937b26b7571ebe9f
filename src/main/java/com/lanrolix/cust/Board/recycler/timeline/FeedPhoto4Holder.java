/*
 * Holds the views of a feed row with three image slots and a photo-count label for the adapter to
 * populate. The constructor wires a Chronometer tick listener that labels the post's age. It
 * subtracts the base from the current wall-clock time and chooses just-now, minute, hour or day
 * wording. When the age reaches seven days it writes the base as a date and stops the Chronometer.
 */
package com.lanrolix.cust.Board.recycler.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.shine.ShineButton;
import com.lanrolix.cust.Board.theme.widget.TextSwitcherTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedPhoto4Holder extends RecyclerView.ViewHolder {

    public LinearLayout mRowFeed;
    /**
     * Text view for a photo count, found under tvPhotosCnt. It is the one field the three-photo
     * holder lacks.
     */
    public TextView mTxtPhotosCnt;
    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtContents;
    public TextViewTheme mTxtNickName;
    public TextSwitcherTheme mTxtLikeCnt;
    public TextSwitcherTheme mTxtCommentCnt;
    public ImageView mPhotos1;
    public ImageView mPhotos2;
    public ImageView mPhotos3;
    public ShineButton mBtnLike;
    public ImageButton mBtnComment;
    public ImageButton mBtnMore;
    public Chronometer mTxtRegDate;

    /**
     * Every cast must match the layout's view types; a wrong type throws here, before the try
     * block.
     */
    public FeedPhoto4Holder(View v) {
        super(v);
        mRowFeed = (LinearLayout) v.findViewById(R.id.row_feed);
        mTxtPhotosCnt = (TextView) v.findViewById(R.id.tvPhotosCnt);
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

        // If the Chronometer lookup returned null, the listener call throws, and the catch only
        // prints the trace.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // The age is the current wall-clock time minus the base, so the base must be
                    // an epoch-millisecond post time.
                    long time = System.currentTimeMillis() - chronometer
                            .getBase();
                    int d = (int) (time / (24 * 60 * 60 * 1000));
                    int h = (int) (time / (60 * 60 * 1000));
                    // Subtracting h whole hours leaves only minutes past the hour. At 3000000 ms,
                    // h is 0 and m is 50, giving mm_ago with "50".
                    int m = (int) (time - 60 * 60 * 1000 * h) / (60 * 1000);
                    String day = String.valueOf(d);
                    String hour = String.valueOf(h);
                    String min = String.valueOf(m);

                    // Under one minute no number is shown, only bb_ago. Later branches each cover
                    // up to their own limit.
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
                        // The fixed date uses the base, as a two-digit year, month and day.
                        long base = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(base)));
                        // Once the date is shown there is nothing left to update, so ticking ends.
                        chronometer.stop();
                    }
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
