/*
 * Shows the splash layout in a CEActivity subclass, passing null to super.onCreate so saved state
 * is not restored there.
 */
package com.obrira.android.mediktor.ui.example_screens;

import android.os.Bundle;
import android.util.Log;

import com.obrira.android.R;
import com.zenrolia.mediktor.mediktorui.activity.CEActivity;

public class CaActivity extends CEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_splash);
        Log.d("CaActivity","inside");

    }
}
