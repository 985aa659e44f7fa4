/*
 * Robolectric test of the symptom-check history on the home screen. It uploads a small PDF report
 * through the API, opens the history from the side menu, taps the only row, and expects the report
 * viewer to be started with a URL that ends in the uploaded file name.
 */
package com.obrira.android.home;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.activity.ViewBlogActivity;
import com.obrira.android.fragment.ChatbotHistoryFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatbotHistoryJobTest {

    @Test
    public void pastSymptomCheckReportOpensFromTheHistory() throws Exception {
        String token = signIn("Aya");
        // The report that a finished symptom check uploads.
        RequestBody pdf = RequestBody.create(MediaType.parse("application/pdf"), "%PDF-1.4 report".getBytes());
        // The file goes in the multipart field ChatBotPDF. Success is checked before the history
        // is opened, so the list has one row to show.
        assertTrue(api().callPdfUpload(token, MultipartBody.Part.createFormData("ChatBotPDF", "report.pdf", pdf))
            .execute().body().isSuccess());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.obrira.android.ClinicScreens.chooseFromMenu(home, R.string.menu_chatbot_history);
        waitFor(() -> home.getFragmentManager().findFragmentById(R.id.fl_container) instanceof ChatbotHistoryFragment);
        RecyclerView list = (RecyclerView) home.getFragmentManager().findFragmentById(R.id.fl_container).getView();
        // Exactly one row is expected, and tapping it starts both the permission request and the
        // viewer.
        com.obrira.android.Clinic.rows(list, 1).getChildAt(0).performClick();
        // (Home asked for a permission first, by an intent with no component.)
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
            && shadowOf(home).peekNextStartedActivity().getComponent() != null);
        // The wait above guarantees that the front queued intent has a component; taking it
        // consumes it, and its URL must end with the uploaded file name.
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewBlogActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").endsWith("report.pdf"));
    }
}
