/*
 * Checks the rating prompt that home shows when it is opened after a video call. Each test stores
 * an earlier-call count and then opens home with the "video_feedback" and "appointmentId" extras.
 * After four earlier calls, a dialog with a rating bar appears, and its send button stores the
 * rating and feedback on a booked appointment. After none, no dialog appears and the stored count
 * goes from 0 to 1.
 */
package com.obrira.android.home;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.obrira.android.R;
import com.obrira.android.activity.BookAppointmentJobTest;
import com.obrira.android.utils.PreferenceHelper;
import com.obrira.android.webservice.ApiClient;

import java.util.TimeZone;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedbackJobTest {

    /** Opens home as the video call does when it ends, after that many earlier calls. */
    private static HomeActivity afterCall(int earlierCalls, String appointmentId) {
        // The count is written before home is built, so home's setup sees it.
        PreferenceHelper pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        pref.setCallCount(earlierCalls);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
            .putExtra("video_feedback", 1).putExtra("appointmentId", appointmentId);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Returns the latest dialog only when it is showing and holds a rating bar, and null
     * otherwise. A different dialog, or none at all, therefore reads as no rating prompt.
     */
    private static Dialog ratingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ratingBar) != null ? dialog : null;
    }

    @Test
    public void fifthCallAsksForARatingThatTheClinicKeeps() throws Exception {
        String token = signIn("Mona");
        // Books one appointment for the signed-in user so that the list fetched next has a future
        // entry. The first entry's id is the one the rating is saved against.
        BookAppointmentJobTest.book(token, new PreferenceHelper(RuntimeEnvironment.getApplication()).getId(), 1, 10);
        String id = api().callAppointmentListWS(token, TimeZone.getDefault().getID(), 1).execute().body()
            .getAppointmentParentModel().getFutureAppointmentList().get(0).getAppointmentId();

        // Four earlier calls make this the fifth call, which is the one that asks for a rating.
        afterCall(4, id);
        Dialog dialog = ratingDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.rating_feedback)).setText("Clear advice");
        dialog.findViewById(R.id.send_btn).performClick();
        // The send is confirmed only when the message that follows it is "Saved".
        assertEquals("Saved", awaitMessage());

        // The app reads no rating back; the stand-in's list shows what it keeps.
        String list = ApiClient.getClient().callFactory().newCall(new Request.Builder().header("X-ApiKey", "YOUR_API_KEY")
            .url(ApiClient.BASE_URL + "Appointment/GetList?languageid=1&timeZone=UTC&token=" + token).build())
            .execute().body().string();
        // The raw JSON body is the failure message, so a mismatch shows what was stored. Rating
        // and feedback are matched as quoted string fields.
        assertTrue(list, list.contains("\"Rating\":\"4\"") && list.contains("\"Feedback\":\"Clear advice\""));
    }

    @Test
    public void otherCallsOnlyCountTowardsTheNextRating() throws Exception {
        signIn("Rami");
        // No appointment is booked here, so only the absence of a dialog and the count are
        // checked.
        afterCall(0, "1");
        assertNull(ratingDialog());
        // Starting from zero earlier calls, the stored count rises to one.
        assertEquals(1L, (long) new PreferenceHelper(RuntimeEnvironment.getApplication()).getCallCount());
    }
}
