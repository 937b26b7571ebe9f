/*
 * Holds the views of one grid cell. It turns the cell's Chronometer into a relative-age label. On
 * each tick it subtracts the chronometer base, which the adapter sets to the photo's epoch
 * milliseconds, from the current wall-clock time. It then replaces the text with a "just now",
 * seconds, minutes, hours or days phrase, or with a yy.MM.dd date once the photo is a week old.
 */
package com.lanrolix.cust.Gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GalleryHolder extends RecyclerView.ViewHolder {

    public ImageView imgBack, imgCheck, imgQueue;
    public RelativeLayout rlRoot;
    public Chronometer tvDate;
    public TextView tvSize;

    public GalleryHolder(View itemView) {
        super(itemView);

        imgBack = itemView.findViewById(R.id.imgBack);
        imgCheck = itemView.findViewById(R.id.imgCheck);
        rlRoot = itemView.findViewById(R.id.rlRoot);
        imgQueue = itemView.findViewById(R.id.imgQueue);
        tvSize = itemView.findViewById(R.id.tvSize);
        tvDate = itemView.findViewById(R.id.tvDate);

        try {
            tvDate.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The base holds epoch milliseconds, so it is compared with currentTimeMillis
                    // rather than the chronometer's own clock.
                    long timeElapsed = System.currentTimeMillis() - chronometer.getBase();
                    int day = (int) (timeElapsed / 86400000);
                    // hour is total hours, not hours within a day. min and sec are the remainders
                    // within the hour and the minute. For example, 90,000 ms gives hour 0, min 1,
                    // sec 30.
                    int hour = (int) (timeElapsed / 3600000);
                    int min = (int) (timeElapsed - (hour * 3600000)) / 60000;
                    int sec = (int) (timeElapsed - (hour * 3600000) - (min * 60000)) / 1000;

                    String dd = String.valueOf(day);
                    String hh = String.valueOf(hour);
                    String mm = String.valueOf(min);
                    String ss = String.valueOf(sec);
                    // Anything under 30 seconds, including a base in the future that makes the
                    // difference negative, shows the bb_ago text.
                    if (timeElapsed < 30000) { // 30초 미만
                        chronometer.setText(itemView.getContext().getString(R.string.bb_ago));
                    } else if (timeElapsed >= 30000 && timeElapsed < 60000) {
                        chronometer.setText(itemView.getContext().getString(R.string.ss_ago, ss));
                    } else if (timeElapsed >= 60000 && timeElapsed < 3600000) { //1분 이상 1시간 미만
                        chronometer.setText(itemView.getContext().getString(R.string.mm_ago, mm));
                    } else if (timeElapsed >= 3600000 && timeElapsed < 86400000) { //1시간 이상 24시간 미만
                        // This branch covers elapsed times under 24 hours, so the total-hours
                        // value is at most 23.
                        chronometer.setText(itemView.getContext().getString(R.string.hh_ago, hh));
                    } else if (timeElapsed >= 86400000 && timeElapsed < 604800000) { // 24시간 이상 1주일 미만
                        // Whole days. For example, 259,200,000 ms gives 3.
                        chronometer.setText(itemView.getContext().getString(R.string.dd_ago, dd));
                    } else { // 1주일 이상
                        // At seven days or more the label becomes a fixed date, e.g. "20.01.02".
                        // Stopping the chronometer ends the ticks, because the text will no longer
                        // change.
                        long date = chronometer.getBase();
                        SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd");
                        chronometer.setText(formatter.format(new Date(date)));
                        chronometer.stop();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
