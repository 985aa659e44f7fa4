/*
 * Follows a patient from the conversation list to a reply. Two appointments are booked through the
 * API so that two threads exist. The list is then filtered by the second row's message text until
 * one row is left, and a touch tap opens that thread. Its single message must name the second
 * row's sender. Replying through the send screen must add the reply as the thread's second message
 * on the server. A second test checks that a blank reply is refused.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.model.MessagesModel;
import com.obrira.android.utils.PreferenceHelper;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    /** A finger's tap on the middle of the row: the list reads taps from its touch events. */
    private static void tap(RecyclerView list, View row) {
        // The row's centre in the list's own coordinates, since a child's left and top are
        // relative to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up land on one point 50 ms apart, so the list sees a short tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void patientReadsTheClinicsMessageAndReplies() throws Exception {
        String token = signIn("Dana");
        // The patient id kept in preferences after sign-in is used both for booking and for
        // reading the thread.
        int me = new PreferenceHelper(RuntimeEnvironment.getApplication()).getId();
        // Two bookings through the booking test's helper, each expected to create its own
        // conversation.
        BookAppointmentJobTest.book(token, me, 1, 11);
        BookAppointmentJobTest.book(token, me, 3, 12);

        ConversationsActivity conversations = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView threads = rows(conversations.findViewById(R.id.conversations_rv), 2);
        // Newest first; the search leaves the second row's conversation alone on top.
        String second = text(threads, 1, R.id.txtUserName);
        ((EditText) conversations.findViewById(R.id.searchText)).setText(text(threads, 1, R.id.txtUserMsg));
        // The filter runs after the text changes, so the test waits for the adapter count to drop
        // to one.
        waitFor(() -> threads.getAdapter().getItemCount() == 1);
        // The one remaining row is laid out again before it is tapped.
        rows(threads, 1);
        tap(threads, threads.getChildAt(0));
        // The tap starts the thread screen, and the thread id later read with getIntExtra("id", 0)
        // travels in this intent.
        Intent open = shadowOf(conversations).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());

        MessagesActivity thread = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
        RecyclerView messages = rows(thread.findViewById(R.id.messages_rv), 1);
        // The message naming the second row's sender shows that the filter kept the intended
        // conversation.
        assertTrue(text(messages, 0, R.id.txtUserMsg).startsWith("Your appointment with " + second));
        messages.getChildAt(0).findViewById(R.id.reply_btn).performClick();
        Intent reply = shadowOf(thread).getNextStartedActivity();

        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, reply).setup().get();
        ((EditText) send.findViewById(R.id.message)).setText("Can I come earlier?");
        send.findViewById(R.id.btn_send_msg).performClick();
        waitFor(send::isFinishing);
        // Reads the thread through the API with the id from the opening intent, "p", the device's
        // time-zone id and the patient id. The thread must hold the original message plus the
        // reply, with the reply last.
        List<MessagesModel> now = api().callMessageDetails(open.getIntExtra("id", 0), "p", TimeZone.getDefault().getID(), me)
            .execute().body().getMessagesModel();
        assertEquals(2, now.size());
        assertEquals("Can I come earlier?", now.get(1).getMessage());
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Exception {
        signIn("Yara");
        // These extras stand in for what a reply intent carries, so the send screen opens without
        // a real thread.
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class)
            .putExtra("parentId", 1).putExtra("messageTo", 1).putExtra("title", "Appointment");
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, reply).setup().get();
        ((EditText) send.findViewById(R.id.message)).setText("   ");
        send.findViewById(R.id.btn_send_msg).performClick();
        assertEquals(send.getString(R.string.pleaseEnterMessage), awaitMessage());
    }
}
