/*
 * Draws a drawable as a divider below each visible row of a list except the last, and reserves
 * that much space under every row. The orientation is fixed to vertical. Thickness comes from the
 * drawable's intrinsic size, at least one pixel.
 */
package com.zenrolia.mediktor.mediktorui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable as the line between the rows of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation = LinearLayoutManager.VERTICAL;

    public DividerItemDecoration(Context context, int dividerDrawable) {
        this.divider = ContextCompat.getDrawable(context, dividerDrawable);
    }

    /**
     * Intrinsic height for vertical lists; a drawable without an intrinsic size reports -1, and
     * that or 0 is raised to 1 pixel.
     */
    private int thickness() {
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(1, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stops one child short, so no line follows the last visible child; with zero or one child
        // nothing is drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // Spans the list's width inside its padding, starting at the child's bottom edge;
                // for example bottom 120 and thickness 2 give a line from 120 to 122.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + thickness(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every row, the last included, gets space below it equal to the drawn line's
            // thickness.
            outRect.set(0, 0, 0, thickness());
        } else {
            outRect.set(0, 0, thickness(), 0);
        }
    }
}
