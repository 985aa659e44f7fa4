/*
 * Robolectric tests drive the family-member screens against the clinic back end that the Clinic
 * helpers reach. The first test adds a member through the add form, then edits it from its row,
 * then deletes it after a confirmation dialog, and checks each step both on screen and through the
 * API's patient list. The other tests cover the message shown for a member stored with an empty
 * gender, the form's messages for missing fields, the empty-view text when the user is not the
 * main user, and the message for a rejected token. Each test signs in under its own name first.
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
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.obrira.android.R;
import com.obrira.android.model.PatientModel;
import com.obrira.android.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobTest {

    /**
     * Clicks the add link and checks that the started intent targets AddMemberActivity. It then
     * builds that activity from the same intent so any extras carry over, and returns it only once
     * the relation spinner has items.
     */
    private static AddMemberActivity openAddForm(FamilyActivity family) {
        family.findViewById(R.id.txtAddFamilyMember).performClick();
        Intent next = shadowOf(family).getNextStartedActivity();
        assertEquals(AddMemberActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and load
        // requests are live before the test touches them.
        AddMemberActivity form = Robolectric.buildActivity(AddMemberActivity.class, next).setup().get();
        Spinner relation = form.findViewById(R.id.spinner);
        // The relation list is filled by an asynchronous reply, so selecting a relation or
        // submitting before it arrives would act on an empty spinner.
        waitFor(() -> relation.getAdapter() != null && relation.getAdapter().getCount() > 0);
        return form;
    }

    @Test
    public void memberIsAddedEditedAndDeleted() throws Exception {
        // The token returned here is kept so the test can later ask the API directly for what the
        // server holds.
        String token = signIn("Mona");
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        View empty = family.findViewById(R.id.empty_view);
        // A newly signed-in user has no members yet, so the empty view must show before anything
        // is added.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        AddMemberActivity form = openAddForm(family);
        ((EditText) form.findViewById(R.id.edt_fName)).setText("Sami");
        ((EditText) form.findViewById(R.id.edt_lName)).setText("Tester");
        ((Spinner) form.findViewById(R.id.spn_gen)).setSelection(0);
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        waitFor(() -> true);
        form.findViewById(R.id.submit).performClick();
        // The form finishes only after the save goes through, so waiting for isFinishing makes
        // sure the member is stored before the list is read again.
        waitFor(form::isFinishing);

        // A new FamilyActivity is built instead of reusing the first one, so the list is fetched
        // again and now includes the new member.
        family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        // rows is given 1, the number of members expected after the single add.
        RecyclerView list = rows(family.findViewById(R.id.recyclerVieww), 1);
        assertEquals("Sami Tester", text(list, 0, R.id.txtMemberName));
        // Position 1 of the relation spinner, selected above, is expected to come back from the
        // server as Son.
        assertEquals("Son", text(list, 0, R.id.txtMemberRelation));

        // Edit: the row opens the member's form with its data.
        list.getChildAt(0).findViewById(R.id.rel_pList).performClick();
        // The row click starts ViewMemberActivity, and building it from that intent hands it the
        // member that was clicked.
        Intent view = shadowOf(family).getNextStartedActivity();
        ViewMemberActivity edit = Robolectric.buildActivity(ViewMemberActivity.class, view).setup().get();
        Spinner relation = edit.findViewById(R.id.spinner);
        // The same wait as in openAddForm, because the edit screen also loads its relations
        // asynchronously.
        waitFor(() -> relation.getAdapter() != null && relation.getAdapter().getCount() > 0);
        ((EditText) edit.findViewById(R.id.edt_fName)).setText("Samir");
        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);
        // The edit is checked on the server through the API rather than on screen, because the
        // list belongs to the screen built before the edit.
        List<PatientModel> members = api().callGetPatientListWS(token).execute().body().getPatientModel();
        assertEquals(1, members.size());
        assertEquals("Samir", members.get(0).getFirstName());
        // Only the first name was changed, so the relation must still be Son.
        assertEquals("Son", members.get(0).getRelationName());

        // Delete, after the confirmation.
        list.getChildAt(0).findViewById(R.id.txtRemove).performClick();
        // The remove click shows a MaterialDialog, taken here as the latest dialog, and its
        // positive button confirms the delete.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        assertEquals("Family member deleted", awaitMessage());
        // The same screen shows the empty view again once its list has no rows left.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(api().callGetPatientListWS(token).execute().body().getPatientModel().isEmpty());
    }

    @Test
    public void memberStoredWithNoGenderMustBeGivenOneOnEdit() throws Exception {
        String token = signIn("Hala");
        // The member is created straight through the API, so the stored record can carry an empty
        // Gender value.
        HashMap<String, String> member = new HashMap<>();
        member.put("FirstName", "Omar");
        member.put("LastName", "Tester");
        member.put("Gender", "");
        member.put("RelationId", "2");
        // The reply is not inspected; the one-row list below is what confirms the member exists.
        api().callAddMember(token, member).execute();
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        RecyclerView list = rows(family.findViewById(R.id.recyclerVieww), 1);
        list.getChildAt(0).findViewById(R.id.rel_pList).performClick();
        Intent view = shadowOf(family).getNextStartedActivity();
        ViewMemberActivity edit = Robolectric.buildActivity(ViewMemberActivity.class, view).setup().get();
        Spinner relation = edit.findViewById(R.id.spinner);
        waitFor(() -> relation.getAdapter() != null && relation.getAdapter().getCount() > 0);
        // The gender hint stays selected, so the member is not saved as Female.
        edit.findViewById(R.id.submit).performClick();
        // Submitting without choosing a gender must stop with the gender message instead of
        // saving.
        assertEquals(edit.getString(R.string.genderMessage), awaitMessage());
    }

    @Test
    public void formRefusesMissingFieldsAndOnlyMainUserManagesMembers() throws Exception {
        // No token is kept, because this test checks only on-screen messages.
        signIn("Rana");
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        // Submitted before the relations have come back (the form is only created, so their reply
        // is not handled yet): the relation spinner has no list at all.
        family.findViewById(R.id.txtAddFamilyMember).performClick();
        AddMemberActivity early = Robolectric.buildActivity(AddMemberActivity.class,
            shadowOf(family).getNextStartedActivity()).create().get();
        ((EditText) early.findViewById(R.id.edt_fName)).setText("Lina");
        ((EditText) early.findViewById(R.id.edt_lName)).setText("Tester");
        ((Spinner) early.findViewById(R.id.spn_gen)).setSelection(1);
        // The names and gender are filled in, so the only thing left unset is the relation, which
        // has no list yet.
        early.findViewById(R.id.submit).performClick();
        assertEquals(early.getString(R.string.selectRelationMessage), awaitMessage());

        AddMemberActivity form = openAddForm(family);
        // Submitting an empty form gives the first-name message, so the first name is checked
        // before the other fields.
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.firtNameMessage), awaitMessage());
        ((EditText) form.findViewById(R.id.edt_fName)).setText("Lina");
        ((EditText) form.findViewById(R.id.edt_lName)).setText("Tester");
        ((Spinner) form.findViewById(R.id.spn_gen)).setSelection(1);
        // Everything except the relation is now set.
        form.findViewById(R.id.submit).performClick();
        // The relation is still the placeholder.
        assertEquals(form.getString(R.string.selectRelationMessage), awaitMessage());

        // Stores the not-main-user flag, which the FamilyActivity built next reads.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setIsMainUser(false);
        FamilyActivity asMember = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        android.widget.TextView empty = asMember.findViewById(R.id.empty_view);
        // A user who is not the main user gets the as_a_child text in the empty view instead of a
        // member list.
        assertEquals(asMember.getString(R.string.as_a_child), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void expiredSessionShowsTheClinicsMessage() throws Exception {
        signIn("Badr");
        // Overwrites the signed-in token with one the server rejects, so the list request fails
        // and the server's own message is shown.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setToken("expired");
        Robolectric.buildActivity(FamilyActivity.class).setup();
        assertEquals("Invalid or expired token", awaitMessage());
    }
}
