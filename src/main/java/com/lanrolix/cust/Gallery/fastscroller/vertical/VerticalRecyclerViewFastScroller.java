/*
 * Draws a thin track with a rounded handle and turns touches on it into jumps of a RecyclerView.
 * The list's scroll listener, handed out by getOnScrollListener, sets progress from the list's own
 * offset, and onDraw places the handle from progress. A touch sets progress from the finger
 * instead and scrolls the list to the matching item. While dragging is set the listener leaves
 * progress alone, so the list's scroll events do not fight the finger. Until setRecyclerView is
 * called, a drag moves only the handle.
 */
package com.lanrolix.cust.Gallery.fastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A thin track beside the gallery's RecyclerView with a handle that shows where the list is and,
 * dragged, jumps the list to the same place. The list reports its scrolling through
 * getOnScrollListener().
 */
public class VerticalRecyclerViewFastScroller extends View {

    private RecyclerView recyclerView;
    /** 0 = top of the list, 1 = end. */
    private float progress = 0f;
    private boolean dragging = false;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                // Scrollable distance is the content height less the visible part. Range 3000 with
                // extent 1000 gives 2000, and offset 500 then gives progress 0.25. A list that
                // fits on screen has range 0 and keeps the handle at the top.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                progress = range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f;
                invalidate();
            }
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        handlePaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    private float handleHeight() {
        // A tenth of the view's height, but never shorter than twice its width: height 800 and
        // width 12 give max(80, 24) = 80.
        return Math.max(getHeight() / 10f, getWidth() * 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float trackW = w / 6f;
        canvas.drawRect((w - trackW) / 2f, 0, (w + trackW) / 2f, getHeight(), trackPaint);

        float handleH = handleHeight();
        // The top travels over the height less the handle, so at progress 1 the handle's bottom
        // meets the view's bottom.
        float top = progress * (getHeight() - handleH);
        float handleW = w / 2f;
        canvas.drawRoundRect(new RectF((w - handleW) / 2f, top, (w + handleW) / 2f, top + handleH), handleW / 2f, handleW / 2f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                handlePaint.setColor(Color.rgb(0x42, 0x42, 0x42));
                // Stops parent views from taking the gesture over in the middle of a drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                jumpTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                handlePaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the handle under the finger and the list to the item at the same fraction. */
    private void jumpTo(float y) {
        float handleH = handleHeight();
        float range = getHeight() - handleH;
        // Centres the handle on the finger and clamps to 0..1. Height 880 with a handle of 80
        // gives range 800, so y 440 maps to (440 - 40) / 800 = 0.5.
        progress = range > 0 ? Math.min(1f, Math.max(0f, (y - handleH / 2f) / range)) : 0f;
        invalidate();

        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                // Maps the fraction to an item index: 0.5 with 101 items scrolls to position 50.
                recyclerView.scrollToPosition(Math.round(progress * (count - 1)));
            }
        }
    }
}
