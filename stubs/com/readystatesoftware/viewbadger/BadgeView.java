// Stand-in for ViewBadger's BadgeView (com.readystatesoftware viewbadger is not served): a small
// round-cornered red label with white text over a target view. It puts the target into a FrameLayout
// in the target's place and sits on top of it, hidden until show(). Positions: 1 top left, 2 top
// right, 3 bottom left, 4 bottom right, 5 centre.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Styles itself as a hidden label at the top right, inside margins. If the target has a parent,
 * the badge takes the target's slot and layout params for a new FrameLayout that holds the target
 * and then the badge, so the badge is drawn on top. A target without a parent leaves the badge
 * unattached. setBadgePosition, show and hide then change only the badge's gravity and visibility.
 */
public class BadgeView extends TextView {
    private static final int[] GRAVITY = {
            Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
            Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END, Gravity.CENTER};

    public BadgeView(Context context, View target) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        float[] radii = new float[8];
        Arrays.fill(radii, 8 * dp);
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(Color.rgb(0xd3, 0x2f, 0x2f));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
        setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY[1]);
        lp.setMargins((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
        setLayoutParams(lp);
        ViewGroup parent = target != null ? (ViewGroup) target.getParent() : null;
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, targetParams);
            // The target fills the container, unless the container wraps it.
            container.addView(target, new FrameLayout.LayoutParams(
                    targetParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    targetParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }

    /** position 1..5 as above; any other keeps the current one. */
    public void setBadgePosition(int position) {
        if (position >= 1 && position <= GRAVITY.length) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.gravity = GRAVITY[position - 1];
            setLayoutParams(lp);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Whether show() rather than hide() was called last, whether or not the screen is up. */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }
}
