/*
 * Checks the symptom checker's start screen as the app supplies it. Before each test, the library
 * is started with the app's configuration and with MediktorApp as its factory. One test builds the
 * start screen and checks three things: the library's auto-replace fragment sits in the content
 * frame, the how-do-you-feel box is visible, and the activity is registered as current. The other
 * checks that the library's registry hands back the app's own screen classes in place of the
 * library's.
 */
package com.zenrolia.mediktor.evaluatorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obrira.android.mediktor.ui.example_screens.CustomMediktorConfig;
import com.obrira.android.mediktor.ui.example_screens.ExampleMediktorNowActivity;
import com.obrira.android.mediktor.ui.example_screens.customSessionBriefActivity;
import com.obrira.android.mediktor.ui.example_screens.custommutlipleInputScreen;
import com.zenrolia.mediktor.evaluatorlib.view.activity.AutoReplaceActivity;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.AutoReplaceFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.data.external.RecordingPeerConnection;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.SessionBriefActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The symptom check as the app opens it: its own start screen, through the library's registry. */
@RunWith(RobolectricTestRunner.class)
public class ExampleMediktorNowActivityTest {

    @Before
    public void startLibrary() {
        // This runs before every test, so both tests read the registry that this call fills.
        RecordingPeerConnection.startLibrary(new CustomMediktorConfig(), MediktorApp::new);
    }

    @Test
    public void opensOnTheHowDoYouFeelBox() {
        ExampleMediktorNowActivity activity = Robolectric.buildActivity(ExampleMediktorNowActivity.class).setup().get();

        // The fragment sits in the library's content_frame, so that id comes from the library's R
        // class, while the box below uses this package's R.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.content_frame);
        assertTrue(shown instanceof AutoReplaceFragment);
        EditText box = activity.findViewById(R.id.frameEtHowDoYouFeel);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The library records the activity that was just set up as its current one.
        assertSame(activity, MediktorApp.getInstance().getCurrentActivity());
    }

    @Test
    public void libraryScreensResolveToTheAppsOwn() {
        // getExtendedClass maps a library class to the class used in its place. getNewInstance
        // builds an instance of that mapped class.
        assertSame(ExampleMediktorNowActivity.class, MediktorApp.getInstance().getExtendedClass(AutoReplaceActivity.class));
        assertTrue(MediktorApp.getInstance().getNewInstance(MultiAnswerStatementInputFragment.class) instanceof custommutlipleInputScreen);
        assertSame(customSessionBriefActivity.class, MediktorApp.getInstance().getExtendedClass(SessionBriefActivity.class));
    }
}
