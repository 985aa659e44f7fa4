/*
 * Drives two parts of a signed-in home screen. The first is the accreditations page from the side
 * menu. The second is the profile tab's About, Privacy policy and Terms pages. Each web view must
 * load an address on the local server whose page carries the expected title. A tel: link is handed
 * to the accreditation web view's client, and the screen must start a view intent for that number.
 * ClinicScreens opens the menu and builds each started screen, and assertServed fetches every
 * loaded address over HTTP.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrira.android.ClinicScreens;
import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccreditationsJobTest {

    @Test
    public void accreditationsFromTheMenuAndTheProfilesPagesLoadFromTheClinic() throws Exception {
        signIn("Hala");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the drawer by the toolbar icon and clicks the entry showing this string; the test
        // fails if no entry shows it.
        ClinicScreens.chooseFromMenu(home, R.string.toolbar_accredition);
        // Runs the menu choice's posted work, so the title and the web view are in place before
        // they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.toolbar_accredition),
            ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView page = home.findViewById(R.id.webview);
        assertServed("Accreditations", shadowOf(page).getLastLoadedUrl());

        // Drops intents started earlier, so the next read returns only what the tel: link starts.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+15550100");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());

        // The profile tab's About, Privacy policy and Terms and conditions.
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        // The profile tab's buttons appear only after the tab switch, so the loop waits for the
        // About button first.
        waitFor(() -> home.findViewById(R.id.about_btn) != null);
        int[] buttons = {R.id.about_btn, R.id.privacy_btn, R.id.terms_btn};
        String[] titles = {"About the clinic", "Privacy policy", "Terms and conditions"};
        // The buttons and titles arrays are matched by index; each click starts a new web screen
        // whose page must carry the title at that index.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            WebView shown = ClinicScreens.openNext(home).findViewById(R.id.webview);
            assertServed(titles[i], shadowOf(shown).getLastLoadedUrl());
        }
    }

    /** The address is the clinic stand-in's on this machine, and it answers with the page of that title. */
    private static void assertServed(String title, String url) throws Exception {
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // A real HTTP GET against the local server; try-with-resources closes the stream even when
        // the title check fails.
        try (InputStream in = new URL(url).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("<title>" + title + "</title>"));
        }
    }
}
