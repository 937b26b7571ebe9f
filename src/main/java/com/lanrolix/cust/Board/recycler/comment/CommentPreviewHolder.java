/*
 * Holds the views of a link-preview comment row. It has the usual author, text, time and
 * more-button views, plus an Open Graph block with an image, title, url and description. The
 * adapter makes that block's container, mLinearMeta, clickable. The Chronometer tick listener
 * takes the base the adapter sets, in epoch milliseconds, and shows the comment's age as an
 * under-a-minute, minutes, hours or days string. Past seven days it writes the date as yy.MM.dd
 * and stops.
 */
package com.lanrolix.cust.Board.recycler.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.widget.ExpandableTextView;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentPreviewHolder extends RecyclerView.ViewHolder {

    /**
     * Container around the Open Graph views; the adapter attaches the link click to it rather than
     * to each child view.
     */
    public LinearLayout mLinearMeta;
    public ImageView mIvProfileImgFullPath;
    public TextViewTheme mTxtNickName;
    public Chronometer mTxtRegDate;
    public ExpandableTextView mTxtContents;
    public ImageButton mBtnMore;

    public ImageView mIvMetaImage;
    public TextViewTheme mTxtMetaTitle;
    public TextViewTheme mTxtMetaUrl;
    public TextViewTheme mTxtMetaDesc;

    public CommentPreviewHolder(View view) {
        super(view);

        this.mLinearMeta = (LinearLayout) view.findViewById(R.id.ll_meta_og);
        this.mIvProfileImgFullPath = (ImageView) view.findViewById(R.id.ivProfileImgFullPath);

        this.mIvMetaImage = (ImageView) view.findViewById(R.id.iv_meta_og_image);
        this.mTxtContents = (ExpandableTextView) view.findViewById(R.id.txtContents);
        this.mTxtNickName = (TextViewTheme) view.findViewById(R.id.txtNickName);

        // meta data 표시
        this.mTxtMetaTitle= (TextViewTheme) view.findViewById(R.id.tv_meta_og_title);
        this.mTxtMetaUrl = (TextViewTheme) view.findViewById(R.id.tv_meta_og_url);
        this.mTxtMetaDesc = (TextViewTheme) view.findViewById(R.id.tv_meta_og_desc);

        this.mTxtRegDate = (Chronometer) view.findViewById(R.id.txtRegDate);

        this.mBtnMore = (ImageButton) view.findViewById(R.id.btnMore);

        // Covers only the registration of the listener, for example a null chronometer when the
        // layout lacks txtRegDate; errors raised during ticks are not caught here.
        try {
            mTxtRegDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // A registration time in the future gives a negative value, which falls into
                    // the under-a-minute branch.
                    long time = System.currentTimeMillis() - chronometer.getBase();

                    int h = (int) (time / 3600000);
                    // Whole days: 200,000,000 ms gives d = 2, which the one-to-seven-day branch
                    // shows through dd_ago.
                    int d = (int) (time / (3600000 * 24));
                    int m = (int) (time - h * 3600000) / 60000;

                    String dd = String.valueOf(d);
                    String hh = String.valueOf(h);
                    String mm = String.valueOf(m);

                    // The thresholds of 60,000, 3,600,000, 86,400,000 and 604,800,000 ms all fit
                    // in int and are compared against the long difference.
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
                        // The date label is built from the base itself, so it shows the
                        // registration day in the device's default time zone and locale.
                        long curTime = chronometer.getBase();
                        chronometer.setText(new SimpleDateFormat("yy.MM.dd").format(new Date(curTime)));
                        chronometer.stop();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
