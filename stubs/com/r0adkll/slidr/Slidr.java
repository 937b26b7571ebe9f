// Stand-in for Slidr (com.r0adkll:slidr is not served): swipe-to-close for an activity. attach()
// puts the activity's screen into a panel that lets a finger drag it down from the top (from the top
// edgeSize of the screen when edge is on); let go past distanceThreshold or faster than
// velocityThreshold and it slides off and the activity finishes, else it settles back. A scrim in
// scrimColor fades from scrimStartAlpha to scrimEndAlpha over the uncovered part. The listener hears
// ViewDragHelper's states and the slide fraction.
package com.r0adkll.slidr;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

public final class Slidr {
    private Slidr() {
    }

    /**
     * attach returns nothing here, while the library's attach returns a SlidrInterface whose
     * lock() and unlock() turn sliding off and on; this stub has no locking and no status bar
     * colour fade between the config's primary and secondary colours.
     */
    public static void attach(Activity activity, SlidrConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View screen = decor.getChildAt(0);
        // The screen takes the window's background so that it shows while it moves.
        Drawable background = decor.getBackground();
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (screen.getBackground() == null) {
            screen.setBackground(background);
        }
        decor.removeViewAt(0);
        decor.addView(new SliderPanel(activity, screen, config), 0);
    }

    static class SliderPanel extends FrameLayout {
        private final Activity activity;
        private final View screen;
        private final SlidrConfig config;
        private final ViewDragHelper dragHelper;
        private boolean fromEdge;

        SliderPanel(Activity activity, View screen, SlidrConfig config) {
            super(activity);
            this.activity = activity;
            this.screen = screen;
            this.config = config;
            addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Only a downward slide from the top is handled here, whatever position is configured,
            // while the library slides the screen in the configured direction, from the left edge
            // by default.
            dragHelper = ViewDragHelper.create(this, config.getSensitivity(), new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return child == SliderPanel.this.screen && fromEdge;
                }

                @Override
                public int getViewVerticalDragRange(View child) {
                    return getHeight();
                }

                @Override
                public int clampViewPositionVertical(View child, int top, int dy) {
                    return Math.max(0, Math.min(top, getHeight()));
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    if (SliderPanel.this.config.getListener() != null) {
                        SliderPanel.this.config.getListener().onSlideChange(slidePercent());
                    }
                    invalidate();
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    float velocity = SliderPanel.this.config.getVelocityThreshold();
                    boolean close = yvel > velocity
                            || (yvel > -velocity && slidePercent() > SliderPanel.this.config.getDistanceThreshold());
                    dragHelper.settleCapturedViewAt(0, close ? getHeight() : 0);
                    ViewCompat.postOnAnimation(SliderPanel.this, settle);
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    if (SliderPanel.this.config.getListener() != null) {
                        SliderPanel.this.config.getListener().onSlideStateChanged(state);
                    }
                    // Reaching the bottom finishes the activity without calling the listener's
                    // onSlideClosed, and settling back calls no onSlideOpened, though the library
                    // calls both.
                    if (state == ViewDragHelper.STATE_IDLE && getHeight() > 0 && SliderPanel.this.screen.getTop() >= getHeight()) {
                        SliderPanel.this.activity.finish();
                        SliderPanel.this.activity.overridePendingTransition(0, 0);
                    }
                }
            });
            setWillNotDraw(false);
        }

        private final Runnable settle = new Runnable() {
            @Override
            public void run() {
                if (dragHelper.continueSettling(true)) {
                    ViewCompat.postOnAnimation(SliderPanel.this, this);
                }
            }
        };

        private float slidePercent() {
            return getHeight() == 0 ? 0f : screen.getTop() / (float) getHeight();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                fromEdge = !config.isEdgeOnly() || ev.getY() < config.getEdgeSize() * getHeight();
            }
            return fromEdge && dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!fromEdge) {
                return false;
            }
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int top = screen.getTop();
            if (top > 0) {
                float alpha = config.getScrimStartAlpha() + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * slidePercent();
                int color = config.getScrimColor();
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), top);
                canvas.drawColor(Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));
                canvas.restore();
            }
            super.dispatchDraw(canvas);
        }
    }
}
