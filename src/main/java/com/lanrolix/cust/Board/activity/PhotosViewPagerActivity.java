/*
 * Shows all photos of one timeline entry in a swipeable pager of zoomable PhotoViews. The
 * "position" extra chooses the entry from TimelineFragment's static mTimelineData, and the "item"
 * extra selects the first photo shown. The top bar holds a close button, a switcher with the
 * 1-based current page and a subtitle with the photo count. Tapping on or outside any photo slides
 * that bar up and out, or back in, over 600 ms. The close button and the back key leave with the
 * same slide animation.
 */
package com.lanrolix.cust.Board.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.lanrolix.R;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.item.PhotosItem;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.TextSwitcherTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;

import java.util.ArrayList;

public class PhotosViewPagerActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Holds the zero-based index on arrival, but initViews increments it to the 1-based number
	 * shown in the title.
	 */
	int itemIndex;
	ImageButton closeButton;
	ArrayList<PhotosItem> photos;
	int position;
	TextViewTheme subtitleView;
	RelativeLayout topLayout;
	TextSwitcherTheme titleSwitcher;
	PhotosViewPager viewPager;

	/**
	 * The intent's position must still index an entry in the static timeline list, or get throws.
	 * photos is replaced by that entry's list and must be set before setAdapter because getCount
	 * reads it.
	 */
	private void initViews() {
		photos = new ArrayList();
		Intent getIntent = getIntent();
		position = getIntent.getIntExtra("position", 0);
		itemIndex = getIntent.getIntExtra("item", 0);
		photos = TimelineFragment.mTimelineData.get(position).getPhotos();
		viewPager.setAdapter(new SamplePagerAdapter(this));
		// The page listener is added after setCurrentItem, so it is not told about this first
		// page, and the title is set by hand below instead.
		viewPager.setCurrentItem(itemIndex);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageSelected(int pos) {
				titleSwitcher.setText(String.valueOf(pos + 1));
			}
		});
		// The pre-increment turns the 0-based index into the page number, so opening with item 2
		// shows page 3, matching the pos + 1 in onPageSelected.
		titleSwitcher.setText(String.valueOf(++itemIndex));
		subtitleView.setText(getString(R.string.img_per) + getString(R.string.img_cnt, new Object[]{Integer.valueOf(photos.size())}));
	}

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
		setContentView(R.layout.activity_photos_viewpager);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		// Sets the bar's shown state of no offset and full opacity, which is the state the tap
		// listeners toggle from.
		ViewCompat.animate(topLayout).translationY(0).alpha(1);
		viewPager = (PhotosViewPager) findViewById(R.id.view_pager);
		closeButton = (ImageButton) findViewById(R.id.ib_btn_close);
		closeButton.setOnClickListener(this);
		titleSwitcher = (TextSwitcherTheme) findViewById(R.id.ts_title);
		subtitleView = (TextViewTheme) findViewById(R.id.tv_title2);
		ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 0));
		// initViews runs last because it uses the viewPager, titleSwitcher and subtitleView looked
		// up above.
		initViews();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class OutsideTapListener implements OnOutsidePhotoTapListener {
		private OutsideTapListener() {
		}
		/**
		 * Visibility drives the toggle and becomes GONE only when the hide animation ends. Showing
		 * restores VISIBLE first and clears the listener, so the hide callback is not attached to
		 * the show animation.
		 */
		public void onOutsidePhotoTap(ImageView imageView) {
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

	private class PhotoTapListener implements OnPhotoTapListener {
		private PhotoTapListener() {
		}

		/**
		 * Runs the same toggle as OutsideTapListener, and every page gets its own instances of
		 * both listeners.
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

	/**
	 * Each page is a new PhotoView that also serves as the page key, which is why isViewFromObject
	 * compares by identity and destroyItem removes the object directly.
	 */
	public class SamplePagerAdapter extends PagerAdapter {
		Context context;

		public SamplePagerAdapter(Context context) {
			this.context = context;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public int getCount() {
			return photos.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnPhotoTapListener(new PhotoTapListener());
			photoView.setOnOutsidePhotoTapListener(new OutsideTapListener());
			photoView.setZoomable(true);
			// Loads the photo's full path with a 10% thumbnail first and a broken-image fallback
			// on error.
			Glide.with(context).load(photos.get(position).getTimelineFileFullPath()).error(R.mipmap.ic_broken_image_48).thumbnail(0.1f).crossFade().into(photoView);
			// The -1 for width and height is MATCH_PARENT, so each photo fills the pager.
			container.addView(photoView, -1, -1);
			return photoView;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
