// Stand-in for GlideSlider (com.github.firdausmaulan:GlideSlider), which no registry here serves: the row of dots that shows which slide is showing.
package com.glide.slider.library.indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows {@code count} dots with the one at {@code selected} filled. */
    public void show(int count, int selected) {
        if (getChildCount() != count) {
            removeAllViews();
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(size / 2, size / 2, size / 2, size / 2);
                addView(new View(getContext()), params);
            }
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : Color.argb(119, 255, 255, 255));
            dot.setStroke(1, Color.GRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
