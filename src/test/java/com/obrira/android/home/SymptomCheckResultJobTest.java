/*
 * Robolectric tests that run a full symptom check from the app's home through the symptom-checker
 * library to its result screen. The toResult helper signs in, grants permissions and enters the
 * reason. It confirms the symptoms and answers No to every question until the summary screen
 * appears. The first two tests then follow the result to a booking with the same reason and to the
 * specialists list. The third checks that the library's screens show real texts, not text keys, in
 * English and then in Arabic after a language change in settings.
 */
package com.obrira.android.home;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static com.obrira.android.ClinicScreens.describe;
import static com.obrira.android.ClinicScreens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.obrira.android.R;
import com.obrira.android.activity.NewAppointmentActivity;
import com.obrira.android.activity.SettingsActivity;
import com.obrira.android.utils.PreferenceHelper;
import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.MKHomeActivity;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistItemAdapter;

import java.io.IOException;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.mediktor.MediktorServer;

/** A symptom check from the app's home against the symptom checker's stand-in, to its result. */
@RunWith(RobolectricTestRunner.class)
public class SymptomCheckResultJobTest {

    /**
     * The reason typed into the check; the booking screen's comment field is expected to hold the
     * same text.
     */
    private static final String REASON = "I have a sore throat";

    /** Before App starts, so the library it makes finds its server. */
    @BeforeClass
    public static void standIn() throws IOException {
        // Run once for the class, before any test's sign-in creates the application.
        MediktorServer.start();
    }

    /** Home, the reason, the symptoms confirmed and every question answered no: the result. */
    private static Activity toResult() throws Exception {
        signIn("Hana");
        // Location and storage are granted up front, so the check does not stop at permission
        // dialogs.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // As the profile screen keeps it once saved.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setGender("Female");
        // The gender is saved after home is built but before the check starts, so the check's
        // start sees it.
        home.findViewById(R.id.submit).performClick();
        Activity start = openNext(home);
        ((EditText) start.findViewById(R.id.frameEtHowDoYouFeel)).setText(REASON);
        start.findViewById(R.id.btContinue).performClick();
        // Continue triggers an asynchronous step, so the test waits until a next activity is
        // queued before opening it.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Activity validation = openNext(start);
        validation.findViewById(R.id.vStartEvaluation).performClick();
        waitFor(() -> shadowOf(validation).peekNextStartedActivity() != null);
        Activity questions = openNext(validation);
        // Each pass answers No to the current statement and then waits either for a new screen or
        // for the question text to change. The loop ends on the summary screen; any screen other
        // than a statement or the summary fails the assertion.
        while (!(questions instanceof SessionSummaryV2Activity)) {
            assertTrue(questions instanceof StatementActivity);
            TextView asked = questions.findViewById(R.id.etxtPregunta);
            String question = asked.getText().toString();
            // The No button sits three fragment levels deep. Each findFragmentById assumes that
            // the level is already attached, or the chain throws.
            View no = ((FragmentActivity) questions).getSupportFragmentManager()
                .findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.content_frame).getChildFragmentManager()
                .findFragmentById(R.id.statementInputContainer).getChildFragmentManager()
                .findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.input_statement_view_container)
                .getView().findViewById(R.id.btnNewNo);
            no.performClick();
            // A copy of questions that the lambda can capture, since questions itself is
            // reassigned inside the loop.
            Activity asking = questions;
            waitFor(() -> shadowOf(asking).peekNextStartedActivity() != null || !question.equals(asked.getText().toString()));
            // A queued activity means the library moved to a new screen; otherwise the same screen
            // now shows the next question.
            if (shadowOf(asking).peekNextStartedActivity() != null) {
                questions = openNext(asking);
            }
        }
        return questions;
    }

    @Test
    public void aMediumUrgencyResultOffersBookingWithTheSessionsReason() throws Exception {
        Activity result = toResult();
        result.findViewById(R.id.button4).performClick();
        Activity brief = openNext(result);
        TextView told = brief.findViewById(R.id.textView12);
        // The advice text arrives asynchronously, so the test waits for it to be non-empty before
        // comparing.
        waitFor(() -> told.getText().length() > 0);
        assertEquals("Please schedule an appointment with a healthcare professional", told.getText().toString());
        assertEquals(View.VISIBLE, brief.findViewById(R.id.book_btn).getVisibility());

        // The report goes to the mail app as a content URI, which it may read.
        shadowOf(brief).clickMenuItem(R.id.send_email_pdf);
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(brief).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The attachment must use the content scheme, not a file path.
        assertEquals("content", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        shadowOf(brief).clickMenuItem(R.id.book_appointment_pdf);
        Intent booking = shadowOf(brief).getNextStartedActivity();
        assertEquals(NewAppointmentActivity.class.getName(), booking.getComponent().getClassName());
        // The booking data extra must carry the result's urgency label.
        assertTrue(booking.getStringExtra("data").contains("Medium urgency"));
        NewAppointmentActivity screen = Robolectric.buildActivity(NewAppointmentActivity.class, booking).setup().get();
        // The reason typed at the start of the check must come through as the appointment's
        // comment.
        assertEquals(REASON, ((TextView) screen.findViewById(R.id.edtComment)).getText().toString());
    }

    @Test
    public void theResultsSpecialistsViewMoreListsThem() throws Exception {
        Activity result = toResult();
        RecyclerView banners = result.findViewById(com.zenrolia.mediktor.mediktorui.R.id.rv_main);
        // The banner list fills asynchronously; the view-more control appears only once the first
        // row is laid out.
        waitFor(() -> rows(banners, 1).findViewById(R.id.chats_view_more) != null);
        banners.findViewById(R.id.chats_view_more).performClick();
        Activity specialists = openNext(result);
        // describe is expected to include the result's specialty name.
        assertTrue(describe(specialists).contains("Ear, nose and throat"));
        // The throat's specialist, for the result's specialty.
        SpecialistItemAdapter list = (SpecialistItemAdapter) ((RecyclerView) specialists
            .findViewById(com.zenrolia.mediktor.mediktorui.R.id.lvSpecialists)).getAdapter();
        // The specialist adapter loads its items later, so the test waits for a non-empty list
        // before requiring exactly one entry.
        waitFor(() -> list.getItems() != null && !list.getItems().isEmpty());
        assertEquals(1, list.getItems().size());
        assertEquals("Dr. Omar Saleh", list.getItems().get(0).getFullName());
    }

    /** A line that shows a text key (tmk376, start_symptom_check, chat.mensajesAnteriores) instead of its text. */
    private static final Pattern KEY = Pattern.compile("(?m)^\\s*(tmk\\d+|[a-z]+(_+[a-z0-9]+)+|[a-z]+\\.[a-zA-Z]+)\\s*$");

    /** The library's home (as the README opens it): its texts and its side menu's. */
    private static String libraryHome() {
        // The activity class comes from the library's getExtendedClass, so the same class is used
        // for the intent and for building.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediktorApp.getInstance().getExtendedClass(MKHomeActivity.class));
        MKHomeActivity home = (MKHomeActivity) Robolectric.buildActivity(MediktorApp.getInstance().getExtendedClass(MKHomeActivity.class), intent).setup().get();
        StringBuilder shown = new StringBuilder(describe(home));
        NavigationView menu = home.findViewById(R.id.nvView);
        // Each menu title goes on its own line, so KEY's line anchors test every title separately.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            shown.append("  ").append(menu.getMenu().getItem(i).getTitle()).append('\n');
        }
        return shown.toString();
    }

    private static void showsTextsNoKey(String shown, String... texts) {
        // Fails if any line is a bare key, then if any expected text is missing; the whole shown
        // text is the failure message.
        assertTrue(shown, !KEY.matcher(shown).find());
        for (String text : texts) {
            assertTrue(shown, shown.contains(text));
        }
    }

    @Test
    public void theSymptomCheckersScreensShowTheServedTextsInEnglishThenInArabic() throws Exception {
        Activity result = toResult();
        RecyclerView banners = result.findViewById(com.zenrolia.mediktor.mediktorui.R.id.rv_main);
        waitFor(() -> rows(banners, 1).findViewById(R.id.chats_view_more) != null);
        // The English check runs only after the result's banners have loaded, so their texts are
        // included.
        showsTextsNoKey(describe(result), "Urgency", "Possible conditions", "Recommended specialists");
        showsTextsNoKey(libraryHome(), "How are you feeling?", "Start a symptom check", "My activity", "Dictionary of conditions");

        // The app's settings: Arabic; the app's home that it reopens hands the language on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.change_language_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.button3).performClick();
        // Home is built from the intent that settings started, so it receives the language-change
        // extra and passes the language on to the library.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Waits until the library's lookup for start_symptom_check returns the Arabic text that
        // the home check below expects, which shows that the language change has reached the
        // library.
        waitFor(() -> "ابدأ فحص الأعراض".equals(Utils.getText("start_symptom_check")));
        showsTextsNoKey(libraryHome(), "كيف تشعر؟", "ابدأ فحص الأعراض", "نشاطي", "قاموس الحالات");
    }
}
