/*
 * Robolectric tests of the screen that fetches a video-call token for an appointment. One test
 * books an appointment, opens the screen with its id, and expects it to start the video room with
 * that id, the caller name and a token. The other test passes an unknown appointment id and
 * expects the screen to stay open and start nothing.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrira.android.utils.PreferenceHelper;
import com.obrira.android.videocall.VideoActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoTokenJobTest {

    /**
     * Builds the screen with the caller name and the appointment id under the extra key
     * "appoitmentid", spelled as the screen reads it.
     */
    private static GettingTokenVideoActivity open(String appointment) {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), GettingTokenVideoActivity.class)
            .putExtra("callerName", "Dr. Amal Haddad").putExtra("appoitmentid", appointment);
        return Robolectric.buildActivity(GettingTokenVideoActivity.class, call).setup().get();
    }

    @Test
    public void theClinicsTokenOpensTheVideoRoomForTheAppointment() throws Exception {
        String token = signIn("Yara");
        BookAppointmentJobTest.book(token, new PreferenceHelper(RuntimeEnvironment.getApplication()).getId(), 1, 9);
        // Takes the id of the first future appointment in the device's current time zone; the
        // appointment just booked is expected to be that one.
        String id = api().callAppointmentListWS(token, TimeZone.getDefault().getID(), 1).execute().body()
            .getAppointmentParentModel().getFutureAppointmentList().get(0).getAppointmentId();
        GettingTokenVideoActivity screen = open(id);
        // The screen is expected to finish once it has started the video room, so finishing is
        // what the test waits for.
        waitFor(screen::isFinishing);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(id, video.getStringExtra("roomId"));
        assertEquals("Dr. Amal Haddad", video.getStringExtra("gpname"));
        // The token is only checked for its "video-" prefix, not its full value.
        assertTrue(video.getStringExtra("token").startsWith("video-"));
    }

    @Test
    public void anUnknownAppointmentGetsNoRoom() throws Exception {
        signIn("Yara");
        GettingTokenVideoActivity screen = open("999999");
        // No event marks a refused request, so the test waits 1.5 s of wall-clock time and then
        // checks that the screen is still open and started nothing.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
