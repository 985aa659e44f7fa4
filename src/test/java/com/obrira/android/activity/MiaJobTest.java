/*
 * Checks that the chat-bot screen loads its page for the signed-in patient. The web view's last
 * loaded URL must be the chat-bot base URL plus the ChatBot path, with the stored email appended
 * unencoded as the un parameter.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obrira.android.R;
import com.obrira.android.utils.PreferenceHelper;
import com.obrira.android.webservice.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiaJobTest {

    @Test
    public void theChatBotOpensForTheSignedInPatient() throws Exception {
        signIn("Salma");
        String email = new PreferenceHelper(RuntimeEnvironment.getApplication()).getEmail();
        MiaActivity mia = Robolectric.buildActivity(MiaActivity.class).setup().get();
        WebView page = mia.findViewById(R.id.webview);
        // The email is read from preferences after sign-in, so the expected URL follows whatever
        // the sign-in stored.
        assertEquals(ApiClient.BASE_URL_ChatBot + "MiA/ChatBot?un=" + email, shadowOf(page).getLastLoadedUrl());
    }
}
