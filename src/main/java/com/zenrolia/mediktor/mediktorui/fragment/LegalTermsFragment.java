/*
 * Reads the two argument keys when the view is built and loads the looked-up text as html, with no
 * base URL. getTitle reads the arguments again on its own, so it works before the view exists.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.control.GenericWebView;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * A legal text: its title and html body are the localized texts named by the arguments
 * "nameTmk" and "bodyTmk".
 */
public class LegalTermsFragment extends GenericFragment {

    protected String nameKey;
    protected String bodyKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            nameKey = arguments.getString("nameTmk");
            bodyKey = arguments.getString("bodyTmk");
        }
        GenericWebView webView = new GenericWebView(inflater.getContext());
        // A missing "bodyTmk" argument and a key with no text both give an empty page rather than
        // a failed load.
        String body = bodyKey != null ? Utils.getText(bodyKey) : "";
        webView.loadDataWithBaseURL(null, body != null ? body : "", "text/html", "utf-8", null);
        return webView;
    }

    @Override
    public String getTitle() {
        Bundle arguments = getArguments();
        String key = arguments != null ? arguments.getString("nameTmk") : null;
        // Without a "nameTmk" argument the title is null.
        return key != null ? Utils.getText(key) : null;
    }
}
