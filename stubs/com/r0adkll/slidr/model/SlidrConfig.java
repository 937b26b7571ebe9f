// Stand-in for Slidr's SlidrConfig (com.r0adkll:slidr is not served): how a swipe-to-close behaves.
// Fractions are of the screen's height; velocity is in pixels per second. touchSize is taken for the
// builder's sake: with edge on, edgeSize alone bounds where a swipe may start.
package com.r0adkll.slidr.model;

/**
 * Builder writes straight into one config it owns, so build() returns that same object every time.
 * The position and touchSize arguments are dropped and have no getters, unlike Slidr's builder,
 * which stores both.
 */
public final class SlidrConfig {
    private float sensitivity = 1f;
    private int scrimColor = 0xff000000;
    private float scrimStartAlpha = 0.8f;
    private float scrimEndAlpha = 0f;
    private float velocityThreshold = 5f;
    private float distanceThreshold = 0.25f;
    private boolean edge;
    private float edgeSize = 0.18f;
    private SlidrListener listener;

    public float getSensitivity() {
        return sensitivity;
    }

    public int getScrimColor() {
        return scrimColor;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public boolean isEdgeOnly() {
        return edge;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public SlidrListener getListener() {
        return listener;
    }

    public static class Builder {
        private final SlidrConfig config = new SlidrConfig();

        /** TOP is the only position there is. */
        public Builder position(SlidrPosition position) {
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            config.sensitivity = sensitivity;
            return this;
        }

        public Builder scrimColor(int color) {
            config.scrimColor = color;
            return this;
        }

        public Builder scrimStartAlpha(float alpha) {
            config.scrimStartAlpha = alpha;
            return this;
        }

        public Builder scrimEndAlpha(float alpha) {
            config.scrimEndAlpha = alpha;
            return this;
        }

        public Builder touchSize(float size) {
            return this;
        }

        public Builder velocityThreshold(float threshold) {
            config.velocityThreshold = threshold;
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = threshold;
            return this;
        }

        public Builder edge(boolean edgeOnly) {
            config.edge = edgeOnly;
            return this;
        }

        public Builder edgeSize(float size) {
            config.edgeSize = size;
            return this;
        }

        public Builder listener(SlidrListener listener) {
            config.listener = listener;
            return this;
        }

        public SlidrConfig build() {
            return config;
        }
    }
}
