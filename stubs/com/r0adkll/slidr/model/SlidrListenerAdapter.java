// Stand-in for Slidr's SlidrListenerAdapter (com.r0adkll:slidr is not served): a SlidrListener that
// does nothing, for callers that override only what they need.
package com.r0adkll.slidr.model;

/**
 * Both callbacks have empty bodies.
 */
public class SlidrListenerAdapter implements SlidrListener {
    @Override
    public void onSlideStateChanged(int state) {
    }

    @Override
    public void onSlideChange(float percent) {
    }
}
