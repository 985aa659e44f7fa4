/*
 * Builds a page from a title and an html body that a subclass supplies. onCreate adds a
 * GenericWebView to the generic layout's content frame, sets the title and loads the body into the
 * web view. Both strings are read once, at creation.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.control.GenericWebView;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * A screen that shows a title and an html text, which its subclass gives.
 */
public abstract class TextPageActivity extends GenericSingleActivity {

    protected GenericWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        webView = new GenericWebView(this);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(webView);
        setTitle(getPageTitle());
        String body = getPageBody();
        // A null body is loaded as an empty string. With a null base URL, any relative links in
        // the html have no page origin to resolve against.
        webView.loadDataWithBaseURL(null, body != null ? body : "", "text/html", "utf-8", null);
    }

    /**
     * Called from onCreate after the web view is added, so an implementation can read the intent
     * but not views that the subclass creates later.
     */
    protected abstract String getPageTitle();

    protected abstract String getPageBody();
}
