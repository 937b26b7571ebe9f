// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark pulltorefresh is not served):
// a list with a pull header as its first row (so the list's own rows start at position 1). With the
// list scrolled to the top, dragging down opens the header; let go once it is fully open and it
// stays open ("불러오는 중...") and the refresh listener is called, until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends ListView> extends LinearLayout {
    /**
     * Only two of the library's modes; the library also has PULL_FROM_END, BOTH and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down from the top of the list (the default). */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends ListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final int touchSlop;
    private final int openHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private boolean pulling;
    private boolean refreshing;
    private float downY;

    protected PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        openHeight = (int) (56 * getResources().getDisplayMetrics().density);
        headerLabel = new TextView(context);
        headerLabel.setGravity(Gravity.CENTER);
        headerLabel.setVisibility(View.GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, openHeight));
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.addHeaderView(header, null, false);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** Closes the header after a refresh. */
    public void onRefreshComplete() {
        // The header is hidden at once, while the library scrolls it closed with an animation.
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - downY > touchSlop && isAtTop()) {
                    pulling = true;
                    downY += touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = isAtTop();
                return pulling;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    int height = (int) Math.max(0, (event.getY() - downY) / 2);
                    setHeaderHeight(height);
                    // The labels are fixed strings rather than the library's string resources.
                    headerLabel.setText(height >= openHeight ? "놓으면 새로고침" : "당겨서 새로고침");
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && (event.getY() - downY) / 2 >= openHeight) {
                    refreshing = true;
                    setHeaderHeight(openHeight);
                    headerLabel.setText("불러오는 중...");
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return pulling;
    }

    /** The list shows its first row (the header) from its top edge. */
    private boolean isAtTop() {
        return refreshableView.getChildCount() == 0
                || (refreshableView.getFirstVisiblePosition() == 0 && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        if (height <= 0) {
            headerLabel.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams lp = headerLabel.getLayoutParams();
        lp.height = height;
        headerLabel.setLayoutParams(lp);
        headerLabel.setVisibility(View.VISIBLE);
    }
}
