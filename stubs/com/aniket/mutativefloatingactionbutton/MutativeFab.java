// Stand-in for com.aniket.mutativefloatingactionbutton.MutativeFab (the mutative floating action
// button library, not served by any registry): a rounded floating button with an icon and a text
// label that setFabTextVisibility shows or hides. Built in code, as stubs have no resources; in a
// layout it reads the standard android:src (icon) and android:text (label) attributes. The label
// starts hidden.
package com.aniket.mutativefloatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MutativeFab extends LinearLayout {
    // Sorted by attribute id, as obtainStyledAttributes requires (src < text).
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private TextView fabTextView;

    public MutativeFab(Context context) {
        this(context, null);
    }

    public MutativeFab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutativeFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        setFocusable(true);
        setElevation(6 * density);

        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        GradientDrawable background = new GradientDrawable();
        background.setColor(theme.getColor(0, Color.DKGRAY));
        background.setCornerRadius(28 * density);
        theme.recycle();
        setBackground(background);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        Drawable icon = a.getDrawable(0);
        CharSequence text = a.getText(1);
        a.recycle();

        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            addView(iconView, new LayoutParams(Math.round(24 * density), Math.round(24 * density)));
        }

        fabTextView = new TextView(context);
        fabTextView.setText(text);
        fabTextView.setTextColor(Color.WHITE);
        fabTextView.setPadding(icon != null ? Math.round(8 * density) : 0, 0, 0, 0);
        fabTextView.setVisibility(View.GONE);
        addView(fabTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * View.VISIBLE shows the label beside the icon; View.GONE or View.INVISIBLE hides it.
     */
    public void setFabTextVisibility(int visibility) {
        fabTextView.setVisibility(visibility);
    }
}
