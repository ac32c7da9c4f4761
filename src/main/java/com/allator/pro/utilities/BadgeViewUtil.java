/*
 * A count badge built as a styled TextView that attaches itself beside a target view. show() finds
 * or builds a tagged FrameLayout around the target, removes any badges already in it, then adds
 * itself with a gravity chosen from badgePosition. The tag is the shared marker by which show,
 * hide and getContainer recognise a wrapper made here, so a second badge reuses it and does not
 * nest another. Callers set the count through the inherited setText.
 */
package com.allator.pro.utilities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge drawn over a target view. show() puts the target into a FrameLayout
 * (once; a later badge on the same target replaces the earlier one) and places the badge at the
 * chosen position.
 */
public class BadgeViewUtil extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    /**
     * Vertically centred at the end of the target.
     */
    public static final int POSITION_CENTER_END = 5;

    /**
     * Marks the wrappers made by getContainer. A FrameLayout without this tag is never treated as
     * a badge container, even when it is the target's parent.
     */
    private static final String CONTAINER_TAG = "BadgeViewUtil.container";

    private final View target;
    /**
     * In show(), any value other than the position constants falls back to top-right.
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeViewUtil(Activity context, TextView target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // dip converts density-independent pixels. On a 2x screen, the 5 becomes 10 px of side
        // padding and the 18 minimum becomes 36 px.
        int padding = dip(5);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dip(18));
        setMinHeight(dip(18));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius of half the minimum height makes a one-digit badge a circle and longer text a
        // pill.
        background.setCornerRadius(dip(9));
        setBackground(background);
        // Stays hidden until show() has placed it in the container.
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void show() {
        FrameLayout container = getContainer();
        // A target that has no parent yet cannot be wrapped, so nothing is shown.
        if (container == null) {
            return;
        }
        // Removes earlier badges, including this one if it was shown before. This also matters
        // because addView throws when the view already has a parent.
        hide(target);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER_END:
                params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            default:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        container.addView(this, params);
        setVisibility(View.VISIBLE);
    }

    /**
     * Takes every badge off the target, if it has any.
     */
    public static void hide(View target) {
        if (target.getParent() instanceof FrameLayout && CONTAINER_TAG.equals(((View) target.getParent()).getTag())) {
            FrameLayout container = (FrameLayout) target.getParent();
            // Walking down from the last index keeps each removal from shifting the children still
            // to be checked.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof BadgeViewUtil) {
                    container.removeViewAt(i);
                }
            }
        }
    }

    /**
     * The FrameLayout around the target, made the first time by putting it where the target was.
     */
    private FrameLayout getContainer() {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return null;
        }
        if (parent instanceof FrameLayout && CONTAINER_TAG.equals(parent.getTag())) {
            return (FrameLayout) parent;
        }
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(CONTAINER_TAG);
        // The wrapper takes the target's index and layout params, so the parent lays it out
        // exactly where the target was.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, targetParams);
        // The target fills the wrapper, while the wrapper sizes itself from the target's old
        // params.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    private int dip(int value) {
        // applyDimension returns a float, which is truncated here.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
