/*
 * Robolectric test of switching between a main account and a family member. It adds a member
 * through the API, switches to that member from the switch screen, then switches back. After each
 * switch it checks the stored session in the preference helper: the main-user flag, the id and the
 * first name. The switchTo helper holds the shared steps and waits on the stored token as its
 * signal that a switch finished.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.PreferenceHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchUserJobTest {

    /**
     * Precondition: the switch screen lists exactly one other account, with the given full name.
     * The helper taps that account, blocks until the stored token changes, and returns the
     * activity that the screen started.
     */
    private static Intent switchTo(PreferenceHelper pref, String name) {
        SwitchUserActivtiy screen = Robolectric.buildActivity(SwitchUserActivtiy.class).setup().get();
        RecyclerView list = rows(screen.findViewById(R.id.list_view), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(name, text(list, 0, R.id.txtMemberName));
        // The token is read before the tap. The request completes asynchronously, so a changed
        // token is the sign that the switch was saved.
        String before = pref.getToken();
        list.getChildAt(0).findViewById(R.id.rel_pList).performClick();
        waitFor(() -> !before.equals(pref.getToken()));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void mainUserSwitchesToMemberAndBack() throws Exception {
        String token = signIn("Huda");
        HashMap<String, String> member = new HashMap<>();
        member.put("FirstName", "Yara");
        member.put("LastName", "Tester");
        member.put("Gender", "Female");
        member.put("DOB", "2015-03-04");
        member.put("RelationId", "3");
        // Adds the member under the main account so that the switch list has an entry; the
        // response is not checked.
        api().callAddMember(token, member).execute();
        PreferenceHelper pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // The main account's id is kept so that switching back can be checked against it.
        int mainId = pref.getId();

        Intent home = switchTo(pref, "Yara Tester");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(pref.getIsMainUser());
        // After the first switch the stored id must differ from the main one; after switching back
        // it must equal it again.
        assertNotEquals(mainId, pref.getId());
        assertEquals("Yara", pref.getFirstName());

        // As the member, the list offers only the main account.
        switchTo(pref, "Huda Tester");
        assertTrue(pref.getIsMainUser());
        assertEquals(mainId, pref.getId());
        assertEquals("Huda", pref.getFirstName());
    }
}
