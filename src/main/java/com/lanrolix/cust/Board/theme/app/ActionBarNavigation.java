/*
 * A themed action bar layout with a left button, two right buttons, a title and an animated "new"
 * badge. Every button sends its touches to onTouch, which starts a shrink-and-pulse animation on
 * down, restarts or clears it as the finger leaves and re-enters, and springs the button back on
 * up or cancel. The registered ActionBarBtnListener is called only for an up inside the accepted
 * area, and only when the release animation ends. setActionBarBtnListener must be called before
 * any such release, because the callback uses mListener without a null check.
 */
package com.lanrolix.cust.Board.theme.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanrolix.R;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.drawable.ThemeDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.TextSwitcherTheme;

public class ActionBarNavigation extends RelativeLayout implements View.OnTouchListener {
	
    /**
     * Codes passed to animateRelease to pick which listener method fires when the release
     * animation ends.
     */
    final int eventLeft = 0;
    final int eventMainRight = 1;
    final int eventSubRight = 2;

	ImageButton mBtnLeft;
	ImageButton mBtnMainRight;
	ImageButton mBtnSubRight;

	ActionBarBtnListener mListener;
	TextSwitcherTheme mTxtTitle;
	/**
	 * Starts false. A move outside the bounds sets it, and a move back inside clears it while
	 * restarting the press animation, so that animation restarts once per re-entry rather than on
	 * every move event.
	 */
	boolean mReady = false;
	
	public ActionBarNavigation(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Used when the bar is inflated from XML; both constructors build the same views.
	 */
	public ActionBarNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		final LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflater returns this layout, so the background below is
		// applied to the bar itself.
		View v = inflater.inflate(R.layout.actionbar_navigation, this, true);

		ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_action));

		mBtnLeft = (ImageButton) findViewById(R.id.ib_btn_left);
		// All three buttons share this object as touch listener; onTouch tells them apart by view
		// id.
		mBtnLeft.setOnTouchListener(this);

		mBtnMainRight = (ImageButton) findViewById(R.id.ib_btn_main_right);
		mBtnMainRight.setOnTouchListener(this);

		mBtnSubRight = (ImageButton) findViewById(R.id.ib_btn_sub_right);
		mBtnSubRight.setOnTouchListener(this);

		// Each button gets its own background drawable built from the action_icon array.
		ViewUtil.setBackground(mBtnLeft, new ColorFilterDrawable(getContext(), mBtnLeft, R.array.action_icon, 0));
		ViewUtil.setBackground(mBtnMainRight, new ColorFilterDrawable(getContext(), mBtnMainRight, R.array.action_icon, 0));
		ViewUtil.setBackground(mBtnSubRight, new ColorFilterDrawable(getContext(), mBtnSubRight, R.array.action_icon, 0));

		mTxtTitle = (TextSwitcherTheme)findViewById(R.id.ts_title);
	}
	
	/**
	 * Shrinks the button to 60% over 300 ms and holds it there, then from 300 ms onward loops a
	 * scale and an alpha pulse forever. The loop runs until animateRelease replaces it or
	 * animateHover clears it.
	 */
	private void animatePress(View arg) {
		arg.setPressed(true);
        // The argument true makes all three animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // 줄이기 애니메이션
        ScaleAnimation listen1 = new ScaleAnimation(
        		1.0f, 0.6f,
        		1.0f, 0.6f, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        listen1.setDuration(300);
        listen1.setFillAfter(true);
        animationSet.addAnimation(listen1);
 
        // 스케일 애니메이션
        ScaleAnimation firstExpand = new ScaleAnimation(
        		1.0f, 1.5f,
        		1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        firstExpand.setDuration(300);
        firstExpand.setFillAfter(false);
        firstExpand.setRepeatMode(Animation.REVERSE);
        // Composed with the held 0.6 shrink, this reversing 1.0-to-1.5 scale swings the button
        // between about 60% and 90% of its size.
        firstExpand.setRepeatCount(Animation.INFINITE);
        firstExpand.setStartOffset(300);

        animationSet.addAnimation(firstExpand);

        // 알파 애니메이션
        AlphaAnimation firstDissapear = new AlphaAnimation(0.5f, 1.0f);
        // Alpha pulses between half and full opacity on the same 300 ms rhythm and offset as the
        // scale pulse.
        firstDissapear.setDuration(300);
        firstDissapear.setFillAfter(false);
        firstDissapear.setRepeatMode(Animation.REVERSE);
        firstDissapear.setRepeatCount(Animation.INFINITE);
        firstDissapear.setStartOffset(300);
        animationSet.addAnimation(firstDissapear);
        animationSet.setFillAfter(true);

        arg.startAnimation(animationSet);
	}

	/**
	 * Scales the button from 60% back to full size in 300 ms. Starting it replaces any running
	 * press or hover set, which ends the pulsing. The listener call waits until onAnimationEnd, so
	 * the caller only acts after the spring-back is visible.
	 */
	private void animateRelease(View arg, final int position, boolean sFireListener) {
		arg.setPressed(false);

        ScaleAnimation firstExpand = new ScaleAnimation(
        		0.6f, 1.0f,
        		0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        firstExpand.setDuration(300);
        firstExpand.setFillAfter(true);       
        if (sFireListener) {
            firstExpand.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// A position other than the three codes fires nothing.
    				if (position == eventLeft) {
    					mListener.onLeftBtnEvent();
    				} else if (position == eventMainRight) {
    					mListener.onRightBtnMainEvent();
    				} else if (position == eventSubRight) {
    					mListener.onRightBtnSubEvent();
    				}
    			}
    		});
        }
        arg.startAnimation(firstExpand);
	}
	
	/**
	 * On entry (sIn true) this replays the press animation, but only when mReady shows the finger
	 * left the bounds earlier. On exit it clears the animation at once, leaving the button at full
	 * size, and arms mReady.
	 */
	private void animateHover(View arg, boolean sIn) {
		if (sIn) {
			if (mReady) {
				arg.setPressed(true);
				mReady = false;
		        AnimationSet animationSet = new AnimationSet(true);

		        // 줄이기 애니메이션
		        ScaleAnimation listen1 = new ScaleAnimation(
		        		1.0f, 0.6f,
		        		1.0f, 0.6f, 
		                Animation.RELATIVE_TO_SELF, 0.5f, 
		                Animation.RELATIVE_TO_SELF, 0.5f
		        );
		        listen1.setDuration(300);
		        listen1.setFillAfter(true);
		        animationSet.addAnimation(listen1);
		 
		        // 스케일 애니메이션
		        ScaleAnimation firstExpand = new ScaleAnimation(
		        		1.0f, 1.5f,
		        		1.0f, 1.5f,
		                Animation.RELATIVE_TO_SELF, 0.5f, 
		                Animation.RELATIVE_TO_SELF, 0.5f
		        );
		        firstExpand.setDuration(300);
		        firstExpand.setFillAfter(false);
		        firstExpand.setRepeatMode(Animation.REVERSE);
		        firstExpand.setRepeatCount(Animation.INFINITE);
		        firstExpand.setStartOffset(300);

		        animationSet.addAnimation(firstExpand);

		        // 알파 애니메이션
		        AlphaAnimation firstDissapear = new AlphaAnimation(0.5f, 1.0f);
		        firstDissapear.setDuration(300);
		        firstDissapear.setFillAfter(false);
		        firstDissapear.setRepeatMode(Animation.REVERSE);
		        firstDissapear.setRepeatCount(Animation.INFINITE);
		        firstDissapear.setStartOffset(300);
		        animationSet.addAnimation(firstDissapear);
		        animationSet.setFillAfter(true);

		        arg.startAnimation(animationSet);
			}
		} else {
			arg.setPressed(false);
			mReady = true;
			arg.clearAnimation();
		}
	}

	/**
	 * Returns the theme's action bar height in pixels, used as the side of the square touch area.
	 */
	@SuppressLint("NewApi")
	public int actionBarSize() {
		// This 168 is returned only if resolving the attribute throws.
		int result = 168;
		
		try {
			int[] device;

			// Uses the platform attribute on API 11 and later, and the app's own actionBarSize
			// attribute on older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				device = new int[] { android.R.attr.actionBarSize };
			} else {
				device = new int[] { R.attr.actionBarSize };
			}
			
			TypedArray tArray = getContext().obtainStyledAttributes(device);
			// If the theme lacks the attribute this yields -1, and then no coordinate passes the x
			// >= 0 && x <= -1 test, so releases never fire the listener.
			result = tArray.getDimensionPixelSize(0, -1);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * The three branches differ only in the event code they pass. Returning false lets the
	 * button's own onTouchEvent run too, and as a clickable view it keeps receiving the rest of
	 * the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int id = v.getId();
		
		if (id == R.id.ib_btn_left) {
			if (action == MotionEvent.ACTION_DOWN) {
				animatePress(v);
			} else if (action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				// Coordinates are relative to the button, and the accepted area is a square from
				// its top-left corner with the bar height as its side. With a height of 168 px, an
				// up at (100, 50) fires the listener, while an up at (200, 50) only animates back.
				if ( (x >= 0 && x <= actionBarSize()) && (y >= 0 && y <= actionBarSize()) ) {
					animateRelease(v, eventLeft, true);
				} else {
					animateRelease(v, eventLeft, false);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				animateRelease(v, eventLeft, false);
			} else if (action == MotionEvent.ACTION_MOVE) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				// Dragging in or out of the same square drives the hover state.
				if ( (x >= 0 && x <= actionBarSize()) && (y >= 0 && y <= actionBarSize()) ) {
					animateHover(v, true);
				} else {
					animateHover(v, false);
				}
			}		
		} else if (id == R.id.ib_btn_main_right) {
			if (action == MotionEvent.ACTION_DOWN) {
				animatePress(v);
			} else if (action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				if ( (x >= 0 && x <= actionBarSize()) && (y >= 0 && y <= actionBarSize()) ) {
					animateRelease(v, eventMainRight, true);
				} else {
					animateRelease(v, eventMainRight, false);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				animateRelease(v, eventMainRight, false);
			} else if (action == MotionEvent.ACTION_MOVE) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				if ( (x >= 0 && x <= actionBarSize()) && (y >= 0 && y <= actionBarSize()) ) {
					animateHover(v, true);
				} else {
					animateHover(v, false);
				}
			} 
		} else if (id == R.id.ib_btn_sub_right) {
			if (action == MotionEvent.ACTION_DOWN) {
				animatePress(v);
			} else if (action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				if ( (x >= 0 && x <= actionBarSize()) && (y >= 0 && y <= actionBarSize()) ) {
					animateRelease(v, eventSubRight, true);
				} else {
					animateRelease(v, eventSubRight, false);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				animateRelease(v, eventSubRight, false);
			} else if (action == MotionEvent.ACTION_MOVE) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				if ( (x >= 0 && x <= actionBarSize()) && (y >= 0 && y <= actionBarSize()) ) {
					animateHover(v, true);
				} else {
					animateHover(v, false);
				}
			} 		
			
		} 
		
		// The event is not consumed here; see the note on this method.
		return false;
	}
	
	public void setActionBarBtnListener(ActionBarBtnListener listener) {
		mListener = listener;
	}                       
	
	/**
	 * With true, the badge becomes visible and fades and grows from nothing to full size,
	 * reversing every 400 ms forever. With false, the loop stops and the badge is removed from
	 * layout.
	 */
	public void setIconNew(boolean sect) {
		View v = findViewById(R.id.ic_new);

		if (sect) {
	        AnimationSet animationSet = new AnimationSet(true);

	        v.setVisibility(View.VISIBLE);
	        
	        AlphaAnimation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
	        aniAlpha.setDuration(400);
	        aniAlpha.setRepeatMode(Animation.REVERSE);
	        aniAlpha.setRepeatCount(Animation.INFINITE);
	        animationSet.addAnimation(aniAlpha);
	        
	        // 스케일 애니메이션
	        ScaleAnimation aniScale = new ScaleAnimation(
	        		0.0f, 1.0f,
	        		0.0f, 1.0f,
	                Animation.RELATIVE_TO_SELF, 0.5f, 
	                Animation.RELATIVE_TO_SELF, 0.5f
	        );
	        aniScale.setDuration(400);
	        aniScale.setRepeatMode(Animation.REVERSE);
	        aniScale.setRepeatCount(Animation.INFINITE);
	        animationSet.addAnimation(aniScale);

	        v.startAnimation(animationSet);
		} else {
			v.clearAnimation();
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param visibleMode
	 * 			0 : 보이지 않게 {@linkplain ImageButton#GONE}
	 * 			1 : 보이게 {@linkplain ImageButton#VISIBLE}
	 * @param nomalImgId
	 */
	public void setLeftBtn(int visibleMode, int nomalImgId) {
		// Modes 0 and 1 also set the image, so a hidden button already has its icon when it is
		// shown again.
		switch (visibleMode) {
		case 0:
			mBtnLeft.setVisibility(View.GONE);
			mBtnLeft.setImageResource(nomalImgId);
			break;
		case 1:
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnLeft.setImageResource(nomalImgId);
			break;
		// Any other mode hides the button and leaves its current image unchanged.
		default :
			mBtnLeft.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 
	 * @param visibleMode
	 * 			0 : 둘다 보이지 않게 {@linkplain ImageButton#GONE}
	 * 			1 : 메인버튼 보이게 {@linkplain ImageButton#VISIBLE}
	 * 			2 : 둘다 보이게 {@linkplain ImageButton#VISIBLE}
	 * @param mainNomalId
	 * @param subNomalId
	 */
	public void setRightBtn(int visibleMode, int mainNomalId, int subNomalId) {
		// Modes 0, 1 and 2 always load both images before visibility is set; mode 1 shows only the
		// main button.
		switch (visibleMode) {
		case 0:
			mBtnMainRight.setImageResource(mainNomalId);
			mBtnSubRight.setImageResource(subNomalId);
			mBtnMainRight.setVisibility(View.GONE);
			mBtnSubRight.setVisibility(View.GONE);
			break;
		case 1:
			mBtnMainRight.setImageResource(mainNomalId);
			mBtnSubRight.setImageResource(subNomalId);
			mBtnMainRight.setVisibility(View.VISIBLE);
			mBtnSubRight.setVisibility(View.GONE);
			break;
		case 2:
			mBtnMainRight.setImageResource(mainNomalId);
			mBtnSubRight.setImageResource(subNomalId);
			mBtnMainRight.setVisibility(View.VISIBLE);
			mBtnSubRight.setVisibility(View.VISIBLE);
			break;
		// Any other mode hides both buttons without touching their images.
		default :
			mBtnMainRight.setVisibility(View.GONE);
			mBtnSubRight.setVisibility(View.GONE);
			break;
		}
	}

	public void setTitle(String str) {
		mTxtTitle.setText(str);
		mTxtTitle.setSelected(true);
	}
}
