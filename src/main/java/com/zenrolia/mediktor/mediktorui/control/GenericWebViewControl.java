/*
 * Wraps a GenericWebView in a RelativeLayout with a full-size overlay view and a centred
 * indeterminate ProgressBar, and shows both while a page loads. The web view's state listener sets
 * the loading flag and calls checkLoaderOverlay. A touch listener consumes touches while loading
 * is true, so the page cannot be used until onPageFinished reports false.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class GenericWebViewControl extends RelativeLayout implements View.OnClickListener {

    private View loadingOverlay;
    private GenericWebView webView;
    private ProgressBar pbLoader;
    /**
     * Written from the web view callbacks and read by the touch listener; it starts false, so the
     * overlay begins hidden after initBase.
     */
    private volatile boolean loading = false;

    public GenericWebView getWebView() {
        return webView;
    }

    /**
     * Only replaces the field; the web view added as a child in initBase stays in the layout.
     */
    public void setWebView(GenericWebView webView) {
        this.webView = webView;
    }

    protected void checkLoaderOverlay() {
        if (loading) {
            pbLoader.setVisibility(VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            pbLoader.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    public GenericWebViewControl(Context context) {
        super(context);
        initBase();
    }

    public GenericWebViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase();
    }

    public GenericWebViewControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase();
    }

    private void initBase() {
        // LayoutTransition, available from Honeycomb, animates the overlay and loader as their
        // visibility changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition transition = new LayoutTransition();
            this.setLayoutTransition(transition);
        }
        loadingOverlay = new View(this.getContext());
        webView = new GenericWebView(this.getContext());
        webView.setOnWebViewStateChangedListener(new GenericWebView.OnWebViewStateChangedListener() {
            @Override
            public void onPageStateChanged(boolean loading) {
                GenericWebViewControl.this.loading = loading;
                GenericWebViewControl.this.checkLoaderOverlay();
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so taps and scrolls do not reach the page
                // while it loads.
                return GenericWebViewControl.this.loading;
            }
        });
        pbLoader = new ProgressBar(this.getContext());
        pbLoader.setIndeterminate(true);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Children added later draw on top, so the order web view, overlay, loader keeps the
        // overlay over the page and the spinner above both.
        this.addView(webView, lp);
        this.addView(loadingOverlay, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(pbLoader, lp);
        checkLoaderOverlay();
    }

    @Override
    public void onClick(View v) {
        Log.i("test", "Test");
    }
}
