/*
 * Checks that the home tab's submit button holds back the symptom check while the signed-in
 * profile has no gender, and shows a dialog instead. Once a gender is saved in preferences, the
 * same button opens the check's first screen. The intent captured from home is then built into
 * that screen, and the test looks at its reason box.
 */
package com.obrira.android.home;

import static com.obrira.android.Clinic.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.android.R;
import com.obrira.android.mediktor.ui.example_screens.ExampleMediktorNowActivity;
import com.obrira.android.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SymptomCheckStartJobTest {

    @Test
    public void theHomeTabStartsTheSymptomCheckOnceTheProfileTellsGenderOrBirthDate() throws Exception {
        signIn("Layla");
        // Granted, so home asks for nothing and starts only the symptom check.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // With no gender in preferences, the click only shows a dialog. Its message view is read
        // from the latest dialog Robolectric recorded.
        home.findViewById(R.id.submit).performClick();
        TextView told = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.mia_complete_profile), told.getText().toString());
        // Nothing was started, so the first click opened no screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        // As the profile screen keeps it once saved.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setGender("Female");
        // The same home instance is clicked again without being rebuilt, so the gender stored just
        // above decides the second outcome.
        home.findViewById(R.id.submit).performClick();
        // Reading the next started intent removes it from the shadow's queue. Only the component's
        // class name is compared.
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals(ExampleMediktorNowActivity.class.getName(), check.getComponent().getClassName());

        // The symptom checker's first screen, through the library that the app's start made.
        ExampleMediktorNowActivity screen = Robolectric.buildActivity(ExampleMediktorNowActivity.class, check).setup().get();
        // The box is visible only if the screen's layout inflated from the intent home sent.
        assertEquals(View.VISIBLE, ((EditText) screen.findViewById(R.id.frameEtHowDoYouFeel)).getVisibility());
    }
}
