// Stand-in for Google Maps' SupportMapFragment (the served play-services-maps is an androidx
// Fragment and never calls back without Play services): a support-library Fragment whose view is a
// blank light map surface. A finger drags the camera and a tap clicks a marker or the map.
// getMapAsync hands over its GoogleMap on the main looper, once the view exists, as the real one
// does after loading.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        map = surface.map;
        for (OnMapReadyCallback callback : waiting) {
            postReady(callback);
        }
        waiting.clear();
        return surface;
    }

    /**
     * The real getMapAsync must be called on the main thread; this stub does not check which
     * thread calls it.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            postReady(callback);
        }
    }

    private void postReady(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }

    /** The map's view: a plain light surface that turns touches into camera drags and taps. */
    static class MapSurface extends FrameLayout {
        final GoogleMap map = new GoogleMap(this);
        private final int touchSlop;
        private float lastX, lastY, downX, downY;
        private boolean dragging;

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(0xffeae6df);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (right > left && bottom > top) {
                map.onViewLaidOut();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags and taps are handled: no pinch or double-tap zoom, rotation or
            // tilt, all of which the real map supports.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) {
                        map.dragBy(event.getX() - lastX, event.getY() - lastY);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.dragBy(event.getX() - lastX, event.getY() - lastY);
                        map.dragEnded();
                    } else {
                        map.tap(event.getX(), event.getY());
                    }
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        map.dragEnded();
                    }
                    dragging = false;
                    break;
            }
            return true;
        }
    }
}
