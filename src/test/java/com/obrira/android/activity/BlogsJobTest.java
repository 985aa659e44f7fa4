/*
 * Robolectric tests of the blog screens, run as a user signed in before each test. The first test
 * taps the first blog row and checks that the recorded intent targets ViewBlogActivity. It then
 * builds that activity from the same intent and checks that its WebView loaded the intent's "url"
 * extra. The second test taps the first topic card, waits for the success toast, and reads the
 * user's choices back from the server with the sign-in token.
 */
package com.obrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.Clinic;
import com.obrira.android.R;
import com.obrira.android.utils.ApiService;
import com.obrira.android.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlogsJobTest {

    /**
     * Kept from sign-in so the choice test can ask the server what was stored for this user.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = Clinic.signIn("Lina");
    }

    @Test
    public void aBlogTappedInTheListOpensItsPage() {
        BlogsActivity blogs = Robolectric.buildActivity(BlogsActivity.class).setup().get();
        RecyclerView list = Clinic.rows(blogs.findViewById(R.id.rv), 1);
        list.getChildAt(0).performClick();
        // The shadow only records the intent and launches nothing, so the test builds the target
        // activity itself from this intent.
        Intent open = shadowOf(blogs).getNextStartedActivity();
        assertEquals(ViewBlogActivity.class.getName(), open.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(ViewBlogActivity.class, open).setup().get().findViewById(R.id.webview);
        assertEquals(open.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theFirstTopicPickedIsSavedAsTheUsersChoice() throws Exception {
        MyChoiceActivity choice = Robolectric.buildActivity(MyChoiceActivity.class).setup().get();
        RecyclerView topics = Clinic.rows(choice.findViewById(R.id.rv), 4);
        topics.getChildAt(0).findViewById(R.id.card).performClick();
        // The save answers asynchronously, so the test waits for the success toast before reading
        // the choice back.
        Clinic.waitFor(() -> "Choices Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Expects the first topic row to carry id 1 and to be the first entry of the saved list.
        assertEquals(1, ApiService.getInstance().callGetUserChoiceList(token).execute().body()
            .getMessagesModel().get(0).getId());
    }
}
