package com.obrira.android.activity;

import static com.obrira.android.Clinic.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccreditationsJobTest {

    @Test
    public void theMenuShowsTheAccreditationsPageAndItsLinksOpenOutside() throws Exception {
        signIn("Hala");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.setNavigation(R.id.nav_regulator);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.toolbar_accredition),
            ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView page = home.findViewById(R.id.webview);
        assertEquals("http://clinic.example/mobile/accreditation.html", shadowOf(page).getLastLoadedUrl());

        shadowOf(home).clearNextStartedActivities();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+15550100");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
    }
}
