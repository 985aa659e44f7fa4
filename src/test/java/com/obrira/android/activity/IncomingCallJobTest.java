package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.DeclineCallService;
import com.obrira.android.utils.PreferenceHelper;
import com.obrira.android.videocall.VideoActivity;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallJobTest {

    /** The ringing screen for the patient's booked video consultation, as the call's push opens it. */
    private static CallNotificationActivity ringing(int hour) throws Exception {
        String token = signIn("Lina");
        // The phone's ringtone, which the screen plays while it rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_RINGTONE_URI),
            new ShadowMediaPlayer.MediaInfo(30000, 0));
        BookAppointmentJobTest.book(token, new PreferenceHelper(RuntimeEnvironment.getApplication()).getId(), 1, hour);
        String id = api().callAppointmentListWS(token, TimeZone.getDefault().getID(), 1).execute().body()
            .getAppointmentParentModel().getFutureAppointmentList().get(0).getAppointmentId();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CallNotificationActivity.class)
            .putExtra("callerName", "Dr. Amal Haddad").putExtra("appoitmentid", id).putExtra("token", "from-push");
        return Robolectric.buildActivity(CallNotificationActivity.class, push).setup().get();
    }

    /** Whether the screen has started the decline service since last asked (other services may start too). */
    private static boolean declined(CallNotificationActivity call) {
        boolean declined = false;
        for (Intent started; (started = shadowOf(call).getNextStartedService()) != null; ) {
            declined |= started.getComponent() != null
                && DeclineCallService.class.getName().equals(started.getComponent().getClassName());
        }
        return declined;
    }

    @Test
    public void acceptedCallOpensTheVideoRoomWithTheClinicsToken() throws Exception {
        CallNotificationActivity call = ringing(12);
        waitFor(() -> call.findViewById(R.id.imgAccept).isEnabled());
        call.findViewById(R.id.imgAccept).performClick();
        Intent video = shadowOf(call).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Dr. Amal Haddad", video.getStringExtra("gpname"));
        assertTrue(video.getStringExtra("token").startsWith("video-"));
        assertNotEquals("from-push", video.getStringExtra("token"));
    }

    @Test
    public void unansweredCallIsDeclinedAfterTenSeconds() throws Exception {
        CallNotificationActivity call = ringing(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(declined(call));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(declined(call));
        assertEquals(HomeActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }
}
