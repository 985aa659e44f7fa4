/*
 * Draws a bitmap in centre-crop fashion. onDraw picks the scale that makes the bitmap cover the
 * whole view, takes the centred part of the bitmap that fits at that scale, and stretches it to
 * the view's bounds. setBackgroundBitmap only stores the bitmap, so it appears at the next draw.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws a picture over its background colour, scaled to cover it and centred.
 */
public class BackgroundView extends View {

    private Bitmap backgroundBitmap;
    /**
     * Reused on every draw, so onDraw allocates no rectangles.
     */
    private final Rect source = new Rect();
    private final Rect target = new Rect();

    public BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized view would give a scale of 0, and the source size below divides by it.
        if (backgroundBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The larger of the two ratios makes the bitmap cover both axes. For a 1000x500 view and a
        // 400x400 bitmap the scale is 2.5, and the source is 400x200 starting 100 from the top,
        // stretched to fill the view.
        float scale = Math.max((float) getWidth() / backgroundBitmap.getWidth(), (float) getHeight() / backgroundBitmap.getHeight());
        int width = Math.round(getWidth() / scale);
        int height = Math.round(getHeight() / scale);
        int left = (backgroundBitmap.getWidth() - width) / 2;
        int top = (backgroundBitmap.getHeight() - height) / 2;
        source.set(left, top, left + width, top + height);
        target.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(backgroundBitmap, source, target, null);
    }
}
