// Stand-in for PhotoView (com.github.chrisbanes:PhotoView is not served): an ImageView that fits its
// picture in the centre and, when zoomable, zooms it by pinching (1x to 3x) or double-tapping
// (1x -> 1.75x -> 3x -> 1x) and pans the zoomed picture by dragging, kept inside the view. A confirmed
// single tap goes to the photo-tap listener when on the picture, else to the outside-tap listener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomable = true;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructor sets MATRIX; this stub does not override setScaleType, so a later
        // call goes to ImageView and the zoom matrix stops being used, unlike PhotoView, which
        // stays in matrix mode and refits the picture with the new scale type.
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF shown = displayRect();
                float x = e.getX() - getPaddingLeft(), y = e.getY() - getPaddingTop();
                if (shown != null && shown.contains(x, y)) {
                    if (photoTapListener != null) {
                        photoTapListener.onPhotoTap(PhotoView.this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
                    }
                } else if (outsidePhotoTapListener != null) {
                    outsidePhotoTapListener.onOutsidePhotoTap(PhotoView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomable) {
                    float scale = getScale();
                    float next = scale < MID_SCALE - 0.01f ? MID_SCALE : (scale < MAX_SCALE - 0.01f ? MAX_SCALE : 1f);
                    // The jump to the next scale is immediate here, unlike PhotoView, which
                    // animates the double-tap zoom.
                    zoomMatrix.postScale(next / scale, next / scale, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
                    applyMatrix();
                }
                return true;
            }

            // There is no onFling in this stub, so a zoomed picture stops where the finger lifts,
            // unlike PhotoView, which keeps it moving after a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomable && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomMatrix.postScale(next / scale, next / scale, detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    /** Not zoomable: the picture goes back to its fitted size and stays there. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (gestureDetector != null) {
            fitPicture();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (gestureDetector != null) {
            fitPicture();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && zoomable && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** A zoomed picture pans before a parent (a ViewPager) takes the swipe. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF shown = displayRect();
        if (shown == null) {
            return false;
        }
        return direction < 0 ? shown.left < -0.5f : shown.right > getWidth() - getPaddingLeft() - getPaddingRight() + 0.5f;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture in the centre of the view, unzoomed. */
    private void fitPicture() {
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float scale = Math.min(vw / (float) d.getIntrinsicWidth(), vh / (float) d.getIntrinsicHeight());
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f, (vh - d.getIntrinsicHeight() * scale) / 2f);
        }
        applyMatrix();
    }

    /** Keeps the picture covering the view where it is larger than it, centred where it is smaller. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF shown = displayRect();
        if (shown != null) {
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            zoomMatrix.postTranslate(fix(shown.left, shown.right, vw), fix(shown.top, shown.bottom, vh));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
        }
        setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    /** Where the picture is drawn, in the view's content area; null with no picture. */
    private RectF displayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }
}
