/*
 * Reports a finger going down and the last finger coming up to the hosting activity, if it
 * implements the matching interface, then hands every event on to the wrapped children unchanged.
 */
package com.lanrolix.cust;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view of TouchableSupportMapFragment and tells its activity when a finger goes
 * down on the map and when it comes up, if the activity implements TouchActionDown/TouchActionUp.
 */
public class TouchableWrapper extends FrameLayout {

    public interface TouchActionDown {
        void onTouchDown(MotionEvent event);
    }

    public interface TouchActionUp {
        void onTouchUp(MotionEvent event);
    }

    Activity activity;

    public TouchableWrapper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction() also carries a pointer index for further fingers, so their down and up
        // events match neither case and are not reported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (activity instanceof TouchActionDown)
                    ((TouchActionDown) activity).onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                if (activity instanceof TouchActionUp)
                    ((TouchActionUp) activity).onTouchUp(event);
                break;
        }
        // The superclass's result is returned, so the wrapped view still receives and handles
        // every touch; the wrapper only listens.
        return super.dispatchTouchEvent(event);
    }
}
