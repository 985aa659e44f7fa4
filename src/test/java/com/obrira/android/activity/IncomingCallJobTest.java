package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.DeclineCallService;
import com.obrira.android.utils.PreferenceHelper;
import com.obrira.android.utils.RingtoneService;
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

    /** A newly signed-in patient's video consultation booked at that hour; returns its id. */
    private static String booked(int hour) throws Exception {
        String token = signIn("Lina");
        BookAppointmentJobTest.book(token, new PreferenceHelper(RuntimeEnvironment.getApplication()).getId(), 1, hour);
        return api().callAppointmentListWS(token, TimeZone.getDefault().getID(), 1).execute().body()
            .getAppointmentParentModel().getFutureAppointmentList().get(0).getAppointmentId();
    }

    /** The ringing screen (before Android 10) for the patient's booked video consultation. */
    private static CallNotificationActivity ringing(int hour) throws Exception {
        return ringing(booked(hour));
    }

    /** The ringing screen (before Android 10) for the call of the appointment with that id. */
    private static CallNotificationActivity ringing(String id) {
        // The phone's ringtone, which the screen plays while it rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_RINGTONE_URI),
            new ShadowMediaPlayer.MediaInfo(30000, 0));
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
    public void callPushRingsAndAcceptOpensTheVideoRoomWithTheClinicsToken() throws Exception {
        String id = booked(12);
        // The platform finds the app's messaging service by its intent filter.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(
            new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
        FirebaseMessagingService service =
            Robolectric.setupService(Class.forName(found.serviceInfo.name).asSubclass(FirebaseMessagingService.class));
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", new PreferenceHelper(service).getFCM_TOKEN());

        // The push as the platform hands it over: its data fields.
        Bundle data = new Bundle();
        data.putString("callerName", "Dr. Amal Haddad");
        data.putString("appoitmentid", id);
        data.putString("token", "from-push");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(RingtoneService.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
        Intent screen = shadowOf(service).getNextStartedActivity();
        assertEquals(CallNotificationActivityAndroid10.class.getName(), screen.getComponent().getClassName());
        CallNotificationActivityAndroid10 call = Robolectric.buildActivity(CallNotificationActivityAndroid10.class, screen).setup().get();
        assertEquals("Dr. Amal Haddad", ((TextView) call.findViewById(R.id.txtCallerName)).getText().toString());

        // Accept once the clinic has given the call's token.
        waitFor(() -> call.findViewById(R.id.imgAccept).isEnabled());
        call.findViewById(R.id.imgCall).performClick();
        Intent video = shadowOf(call).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(id, video.getStringExtra("roomId"));
        assertEquals("Dr. Amal Haddad", video.getStringExtra("gpname"));
        assertTrue(video.getStringExtra("token").startsWith("video-"));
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

    @Test
    public void callDeclinedByHandIsNotDeclinedAgainAfterTenSeconds() throws Exception {
        // The job tests already take the first GP's whole hours, and a decline needs only the
        // push's token, so this push names an appointment that the clinic does not hold.
        signIn("Lina");
        CallNotificationActivity call = ringing("0");
        call.findViewById(R.id.imgDecline).performClick();
        assertTrue(declined(call));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(declined(call));
    }
}
