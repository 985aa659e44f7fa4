/*
 * Turns vertical touches on this bar into scroll positions of an attached RecyclerView: a touch at
 * height y on a bar of height h jumps to the item at the fraction y/h of the adapter's count. A
 * TextView bubble, added as the bar's child, shows the initial of that item when the adapter is
 * the disease dictionary. The bubble is cleared on any action other than down or move.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A bar beside a list: dragging along it jumps the list to the same share of its length and
 * shows the letter reached.
 */
public class FastScroller extends LinearLayout {

    private RecyclerView recyclerView;
    private final TextView bubble;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        bubble = new TextView(context);
        addView(bubble);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no list, no adapter or no measured height, the touch goes to the default handling,
        // which also avoids dividing by zero.
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                float share = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                // For 40 items on a 400 px bar, a touch at y 150 gives a share of 0.375 and
                // position 15. A touch at or below the bottom clamps the share to 1, and min keeps
                // the position at 39.
                int position = Math.min(count - 1, (int) (share * count));
                recyclerView.scrollToPosition(position);
                if (recyclerView.getAdapter() instanceof DictionaryEnfermedadesAdapter) {
                    bubble.setText(((DictionaryEnfermedadesAdapter) recyclerView.getAdapter()).getSectionText(position));
                }
            }
            // Down and move are consumed even when the adapter is empty, so the bar keeps
            // receiving the rest of the gesture.
            return true;
        }
        bubble.setText("");
        return super.onTouchEvent(event);
    }
}
