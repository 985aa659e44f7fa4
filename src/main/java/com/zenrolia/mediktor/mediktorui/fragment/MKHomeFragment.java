/*
 * Builds a centred column with a localized heading and a start button. The button runs the
 * callback set with setCtaCallback. The callback is read at click time, so it may be set before or
 * after the view is created.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * The library's home: a greeting and the button that starts a symptom check, which the home
 * screen hears through its call-to-action callback.
 */
public class MKHomeFragment extends GenericFragment {

    /**
     * Owned by the host screen. While it is null, a tap on the button does nothing.
     */
    protected Runnable ctaCallback;

    public void setCtaCallback(Runnable ctaCallback) {
        this.ctaCallback = ctaCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(inflater.getContext());
        title.setText(Utils.getText("tmk376"));
        title.setGravity(Gravity.CENTER);
        Button cta = new Button(inflater.getContext());
        cta.setText(Utils.getText("start_symptom_check"));
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctaCallback != null) {
                    ctaCallback.run();
                }
            }
        });
        layout.addView(title);
        layout.addView(cta);
        return layout;
    }
}
