package com.obrira.android.mediktor.ui.example_screens;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrolia.mediktor.evaluatorlib.view.activity.AutoReplaceActivity;

public class ExampleMediktorNowActivity extends AutoReplaceActivity {
    /*Declare the Firebase Analytics variable*/
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Reports the screen name on every resume, so each return to the foreground is recorded.
     */
    @Override
    public void onResume() {
        super.onResume();

        /*Initialize the Analytics in your resume method*/
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "SymptomCheckerScreen", null);
    }

}
