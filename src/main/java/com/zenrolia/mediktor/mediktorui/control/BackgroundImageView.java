package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A header image that fills its frame (cropped to its centre), over a background colour.
 */
public class BackgroundImageView extends AppCompatImageView {

    public BackgroundImageView(Context context) {
        this(context, null);
    }

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
