/*
 * Adds one large indeterminate spinner, centred, to the activity's root content frame when
 * constructed, and it starts hidden. show raises it above its siblings and makes it visible; hide
 * takes it out of layout with GONE. The context must be an Activity, because the constructor casts
 * it to find the content view.
 */
package com.obrira.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar laid over the centre of the activity's content, shown while a request
 * runs.
 */
public class ProgressBarHandler {

    private final ProgressBar mProgressBar;

    public ProgressBarHandler(Context context) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        content.addView(mProgressBar, params);
        hide();
    }

    public void show(Context context) {
        // Raising it first keeps it over views added to the content after the handler was built.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mProgressBar.setVisibility(View.GONE);
    }
}
