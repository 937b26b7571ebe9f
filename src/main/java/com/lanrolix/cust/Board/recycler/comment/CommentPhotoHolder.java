/*
 * Holds the views of a photo comment row and turns its Chronometer into a relative-age label. The
 * adapter sets the base to the comment's registration time in epoch milliseconds and starts the
 * chronometer. Each tick measures the age against System.currentTimeMillis() and writes an
 * under-a-minute, minutes, hours or days string from resources. Once the age reaches seven days it
 * writes the date as yy.MM.dd and stops. ivPhotos1 receives the comment's first photo.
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

public class CommentPhotoHolder extends RecyclerView.ViewHolder {

    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtNickName;
    public Chronometer mTxtRegDate;
    public ExpandableTextView mTxtContents;
    public ImageButton mBtnMore;

    public ImageView mPhotos1;

    /**
     * Each cast assumes row_photo_comment uses these widget types. A missing id gives null, and
     * registering the tick listener then throws inside the try below.
     */
    public CommentPhotoHolder(View view) {
        super(view);
        this.mIvProfileImgFullPath = (ImageView) view.findViewById(R.id.ivProfileImgFullPath);

        this.mPhotos1 = (ImageView) view.findViewById(R.id.ivPhotos1);

        this.mTxtContents = (ExpandableTextView) view.findViewById(R.id.txtContents);
        this.mTxtNickName = (TextViewTheme) view.findViewById(R.id.txtNickName);
        this.mTxtRegDate = (Chronometer) view.findViewById(R.id.txtRegDate);

        this.mBtnMore = (ImageButton) view.findViewById(R.id.btnMore);

        // The try guards only the registration of the listener; exceptions thrown later inside
        // onChronometerTick are not caught by it.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    long time = System.currentTimeMillis() - chronometer.getBase();

                    int h = (int) (time / 3600000);
                    int d = (int) (time / (3600000 * 24));
                    // The int cast applies before the division. m is shown only in the
                    // under-an-hour branch, where h is 0, so there it is whole minutes: 150,000 ms
                    // gives 2.
                    int m = (int) (time - h * 3600000) / 60000;

                    String dd = String.valueOf(d);
                    String hh = String.valueOf(h);
                    String mm = String.valueOf(m);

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
                        // Stopping ends the ticks for an old comment, so its date label is written
                        // once and not refreshed until the adapter calls start() again.
                        chronometer.stop();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
