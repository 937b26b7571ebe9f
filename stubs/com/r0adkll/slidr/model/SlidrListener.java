// Stand-in for Slidr's SlidrListener (com.r0adkll:slidr is not served): told of a swipe-to-close.
package com.r0adkll.slidr.model;

/**
 * Receives the drag state and slide progress of a swipe-to-close.
 */
public interface SlidrListener {
    /** state is ViewDragHelper's: STATE_IDLE, STATE_DRAGGING or STATE_SETTLING. */
    void onSlideStateChanged(int state);

    /** percent: 0 with the screen in place, 1 when it has slid all the way off. */
    void onSlideChange(float percent);
}
