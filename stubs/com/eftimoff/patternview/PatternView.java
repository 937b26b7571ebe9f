// Stand-in for PatternView (com.eftimoff:android-patternview is not served): a 3 x 3 grid of dots the
// user draws a pattern on with one finger. Passing over a dot marks it (a dot jumped over in a
// straight line is marked too); lifting the finger reports the pattern. getPatternString() gives the
// marked cells in order as "row-column", 0-based, joined by "&" (e.g. "0-0&1-1&2-2").
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch events feed markAt, which appends each newly hit cell (and a jumped middle cell) to the
 * cells list that getPatternString, isMarked and onDraw all read; ACTION_DOWN and ACTION_CANCEL
 * empty that list, and only ACTION_UP with at least one cell calls the listener.
 */
public class PatternView extends View {
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private static final int SIZE = 3;

    private final List<int[]> cells = new ArrayList<int[]>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean drawing;
    private float fingerX, fingerY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xff9e9e9e);
        markPaint.setColor(0xffff7800);
        markPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int[] cell : cells) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(cell[0]).append('-').append(cell[1]);
        }
        return sb.toString();
    }

    public void clearPattern() {
        cells.clear();
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                markAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    markAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                markAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                markAt(event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        return true;
    }

    /** Marks the cell whose dot is under x, y, and the one between it and the last if it jumped one. */
    private void markAt(float x, float y) {
        fingerX = x;
        fingerY = y;
        float cw = getWidth() / (float) SIZE, ch = getHeight() / (float) SIZE;
        int row = (int) (y / ch), col = (int) (x / cw);
        if (row >= 0 && row < SIZE && col >= 0 && col < SIZE
                && Math.hypot(x - (col + 0.5f) * cw, y - (row + 0.5f) * ch) <= 0.35f * Math.min(cw, ch) && !isMarked(row, col)) {
            if (!cells.isEmpty()) {
                int[] last = cells.get(cells.size() - 1);
                int dr = row - last[0], dc = col - last[1];
                if (dr % 2 == 0 && dc % 2 == 0 && !isMarked(last[0] + dr / 2, last[1] + dc / 2)) {
                    cells.add(new int[]{last[0] + dr / 2, last[1] + dc / 2});
                }
            }
            cells.add(new int[]{row, col});
        }
        invalidate();
    }

    private boolean isMarked(int row, int col) {
        for (int[] cell : cells) {
            if (cell[0] == row && cell[1] == col) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / (float) SIZE, ch = getHeight() / (float) SIZE;
        float radius = 0.08f * Math.min(cw, ch);
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                canvas.drawCircle((col + 0.5f) * cw, (row + 0.5f) * ch, isMarked(row, col) ? radius * 2 : radius,
                        isMarked(row, col) ? markPaint : dotPaint);
            }
        }
        for (int i = 1; i < cells.size(); i++) {
            int[] a = cells.get(i - 1), b = cells.get(i);
            canvas.drawLine((a[1] + 0.5f) * cw, (a[0] + 0.5f) * ch, (b[1] + 0.5f) * cw, (b[0] + 0.5f) * ch, markPaint);
        }
        if (drawing && !cells.isEmpty()) {
            int[] last = cells.get(cells.size() - 1);
            canvas.drawLine((last[1] + 0.5f) * cw, (last[0] + 0.5f) * ch, fingerX, fingerY, markPaint);
        }
    }
}
