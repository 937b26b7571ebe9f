/*
 * Shows one image, named by the "imgUrl" intent extra, full-screen in a zoomable PhotoView loaded
 * through Glide with a 10% thumbnail and a broken-image fallback. A top bar holds a close button
 * and a fixed label built from the number 1 and the image-count string. Tapping on or outside the
 * photo toggles that bar. A visible bar slides up by its own height while fading out over 600 ms
 * and is set GONE at the end, while a gone bar is made visible and slides back. The close button
 * and the back key leave with the same slide animation.
 */
package com.lanrolix.cust.Board.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

public class PhotosActivity extends AppCompatActivity implements View.OnClickListener {
	RelativeLayout topLayout;
	PhotoView photoView;
	ImageButton closeButton;
	TextViewTheme titleView;

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_btn_close :
				closeActivity();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_photos);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		// Puts the bar in its shown position, with no offset and full opacity, which is the state
		// the tap listeners toggle from.
		ViewCompat.animate(topLayout).translationY(0).alpha(1);
		photoView = (PhotoView) findViewById(R.id.iv_photo);
		photoView.setOnPhotoTapListener(new PhotoTapListener());
		photoView.setOnOutsidePhotoTapListener(new OutsideTapListener());
		photoView.setZoomable(true);
		String imagePath = getIntent().getStringExtra("imgUrl");
		Glide.with(this).load(imagePath).error(R.mipmap.ic_broken_image_48).thumbnail(0.1f).crossFade().into(photoView);

		closeButton = (ImageButton) findViewById(R.id.ib_btn_close);
		closeButton.setOnClickListener(this);
		titleView = (TextViewTheme) findViewById(R.id.tv_title);
		// The label shows 1 both as the position and inside the img_cnt format, since this screen
		// holds a single image.
		titleView.setText(String.valueOf(1) + getString(R.string.img_per) + getString(R.string.img_cnt, new Object[]{Integer.valueOf(1)}));
		ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 0));
	}

	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class OutsideTapListener implements OnOutsidePhotoTapListener {
		private OutsideTapListener() {
		}

		/**
		 * Visibility, not alpha, decides the direction, and it only changes to GONE in
		 * onAnimationEnd, so a tap during the hide animation starts another hide.
		 */
		public void onOutsidePhotoTap(ImageView imageView) {
			if (topLayout.getVisibility() == View.VISIBLE) {
				ViewCompat.animate(topLayout).translationY((float) (-topLayout.getHeight())).alpha(0).setInterpolator(new LinearInterpolator()).setDuration(600).withLayer().setListener(new ViewPropertyAnimatorListenerAdapter() {
					public void onAnimationEnd(View view) {
						view.setVisibility(View.GONE);
					}
				}).start();
			} else {
				// Visibility must be restored before animating because a GONE view is not drawn,
				// and setListener(null) keeps the hide callback from being attached to this show
				// animation.
				topLayout.setVisibility(View.VISIBLE);
				ViewCompat.animate(topLayout).translationY(0).alpha(1).setInterpolator(new LinearInterpolator()).withLayer().setDuration(600).setListener(null).start();
			}
		}
	}

	private class PhotoTapListener implements OnPhotoTapListener {
		private PhotoTapListener() {
		}

		/**
		 * Runs the same toggle as OutsideTapListener, so a tap anywhere on the screen shows or
		 * hides the bar.
		 */
		public void onPhotoTap(ImageView view, float x, float y) {
			if (topLayout.getVisibility() == View.VISIBLE) {
				ViewCompat.animate(topLayout).translationY((float) (-topLayout.getHeight())).alpha(0).setInterpolator(new LinearInterpolator()).setDuration(600).withLayer().setListener(new ViewPropertyAnimatorListenerAdapter() {
					public void onAnimationEnd(View view) {
						view.setVisibility(View.GONE);
					}
				}).start();
			} else {
				topLayout.setVisibility(View.VISIBLE);
				ViewCompat.animate(topLayout).translationY(0).alpha(1).setInterpolator(new LinearInterpolator()).withLayer().setDuration(600).setListener(null).start();
			}
		}
	}
}
