/*
 * Drives a symptom check through its screens, with the server's replies written by the test. The
 * recording connection captures each request the library sends. The test answers each one with a
 * session JSON carrying the same method and hash, then idles the main looper so the library
 * reacts. Each screen is built from the intent the previous screen started, so the chain of start,
 * validation, questions and summary follows the app's own order. Every screen built through open
 * is remembered, and after each test it and its fragments leave the message bus.
 */
package com.zenrolia.mediktor.evaluatorlib;

import static com.obrira.android.Clinic.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.ClinicScreens;
import com.obrira.android.mediktor.ui.example_screens.CustomMediktorConfig;
import com.obrira.android.mediktor.ui.example_screens.CustomSummaryFragment;
import com.obrira.android.mediktor.ui.example_screens.ExampleMediktorNowActivity;
import com.obrira.android.mediktor.ui.example_screens.customInputScreen;
import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.ValidationActivity;
import com.zenrolia.mediktor.lib.data.external.RecordingPeerConnection;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageReceiver;

/**
 * A symptom check on the app's screens, the server's replies fed in: what the user feels, the
 * symptoms confirmed, a question answered with the app's buttons, and the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SymptomCheckFlowTest {

    /**
     * Returned by startLibrary before each test. Requests are read from it with lastSent, and
     * replies are fed into it with receive.
     */
    private RecordingPeerConnection connection;
    /**
     * Filled only by open. JUnit makes a new test instance per test method, so the list starts
     * empty in each test.
     */
    private final List<FragmentActivity> opened = new ArrayList<>();

    @Before
    public void startLibrary() {
        connection = RecordingPeerConnection.startLibrary(new CustomMediktorConfig(), MediktorApp::new);
    }

    @After
    public void forgetScreens() {
        // Each activity's fragments are unsubscribed before the activity itself. The cast expects
        // every screen opened here to be an RFMessageReceiver and throws otherwise.
        for (FragmentActivity activity : opened) {
            forget(activity.getSupportFragmentManager());
            RFMessageBus.getInstance().removeSubscriber((RFMessageReceiver) activity);
        }
    }

    /** The screens opened here stop hearing the bus, so later tests' messages don't reach them. */
    private static void forget(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            // Recursing into child managers reaches nested fragments, such as the statement input
            // inside the question screen.
            forget(fragment.getChildFragmentManager());
            if (fragment instanceof RFMessageReceiver) {
                RFMessageBus.getInstance().removeSubscriber((RFMessageReceiver) fragment);
            }
        }
    }

    /** Answers the last request of that method with the session given. */
    private JSONObject reply(String method, String session) throws Exception {
        // The reply copies the request's hash, and the session JSON is inserted unquoted as the
        // value.
        JSONObject request = connection.lastSent(method);
        assertNotNull(method + " is sent", request);
        connection.receive("{\"method\":\"" + method + "\",\"hash\":\"" + request.getString("hash")
                + "\",\"result\":\"ok\",\"value\":" + session + "}");
        // Idling the main looper runs what the library posted on receiving the reply, such as
        // starting the next screen, before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        // The request is returned so that callers can check what the library sent.
        return request;
    }

    private static Intent nextScreen(Activity activity, Class<? extends Activity> expected) {
        // Reading the next started intent consumes it, so each screen change is checked once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " opens", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private <A extends FragmentActivity> A open(Class<A> screen, Intent intent) {
        // setup takes the activity through create, start and resume before it is recorded for
        // cleanup.
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    @Test
    public void aReasonLeadsThroughValidationAndAQuestionToTheResult() throws Exception {
        ExampleMediktorNowActivity start = open(ExampleMediktorNowActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExampleMediktorNowActivity.class));
        EditText reason = start.findViewById(R.id.frameEtHowDoYouFeel);
        reason.setText("I have a fever");
        start.findViewById(R.id.btContinue).performClick();
        // The reply recognises one statement, fever, and makes confirm_symptoms the next
        // statement, with phase 0.
        JSONObject created = reply(WebServiceType.WEBSERVICE_NEW_SESSION, "{\"sessionId\":\"s1\",\"phase\":0,\"subPhase\":1,"
                + "\"inputRecognition\":[{\"statement\":{\"statementId\":\"fever\",\"description\":\"Fever\",\"questionType\":0},\"response\":1,\"answerSource\":0}],"
                + "\"nextStatement\":{\"statementId\":\"confirm_symptoms\",\"description\":\"Are these your symptoms?\",\"questionType\":1}}");
        // The reason typed into the box travels in the request as value.reason.
        assertEquals("I have a fever", created.getJSONObject("value").getString("reason"));

        ValidationActivity validation = open(ValidationActivity.class, nextScreen(start, ValidationActivity.class));
        // The recognised symptom's row must show the description "Fever" taken from the reply.
        RecyclerView recognised = rows(validation.findViewById(R.id.lvCardSymptomContent1), 1);
        assertTrue("the recognised symptom is listed", ClinicScreens.texts(recognised.getChildAt(0)).contains("Fever"));
        // Starting the evaluation sends a next-question request. The reply makes cough, a
        // questionType 0 statement, the next question.
        validation.findViewById(R.id.vStartEvaluation).performClick();
        reply(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, "{\"sessionId\":\"s1\",\"phase\":0,\"subPhase\":2,"
                + "\"nextStatement\":{\"statementId\":\"cough\",\"description\":\"Do you have a cough?\",\"questionType\":0}}");

        StatementActivity questions = open(StatementActivity.class, nextScreen(validation, StatementActivity.class));
        // The input fragment is three managers deep: the activity's content_frame, then
        // statementInputContainer, then input_statement_view_container. A change to any of these
        // layers breaks this lookup.
        customInputScreen input = (customInputScreen) questions.getSupportFragmentManager()
                .findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.content_frame).getChildFragmentManager()
                .findFragmentById(R.id.statementInputContainer).getChildFragmentManager()
                .findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.input_statement_view_container);
        // Tapping No answers cough, and the answer is sent as a next-question request.
        input.getView().findViewById(R.id.btnNewNo).performClick();
        // The result has phase 1, subPhase 255 and one conclusion, flu at 70 percent. It is reused
        // below to answer the summary's session-info request.
        String result = "{\"sessionId\":\"s1\",\"phase\":1,\"subPhase\":255,"
                + "\"sessionConclusions\":{\"conclusions\":[{\"conclusionId\":\"flu\",\"description\":\"Flu\",\"percentage\":70,"
                + "\"urgencyEnum\":1,\"specialties\":[\"General medicine\"]}],\"recommendation\":\"Rest and drink fluids\",\"urgency\":1,"
                + "\"summarySize\":3,\"externUsers\":[],\"externUsersBySpecialty\":{}}}";
        JSONObject answered = reply(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, result);
        // The sent answer is the first entry of value.answers and carries cough's id and the
        // numeric value of NO.
        JSONObject answer = answered.getJSONObject("value").getJSONArray("answers").getJSONObject(0);
        assertEquals("cough", answer.getString("statementId"));
        assertEquals(StatementResponseEnum.NO.getValue(), answer.getInt("response"));

        SessionSummaryV2Activity summary = open(SessionSummaryV2Activity.class, nextScreen(questions, SessionSummaryV2Activity.class));
        assertTrue(summary.getSupportFragmentManager().findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.content_frame)
                instanceof CustomSummaryFragment);
        // The summary sends a session-info request once it opens. After the same result answers
        // it, the list must hold at least two items.
        reply(WebServiceType.WEBSERVICE_SESSION_INFO, result);
        RecyclerView banners = summary.findViewById(com.zenrolia.mediktor.mediktorui.R.id.rv_main);
        assertTrue("the result shows its banners", banners.getAdapter().getItemCount() >= 2);
    }

    /** Opens the questions as the validation does, on a session whose next question is that statement. */
    private StatementActivity ask(String nextStatement) throws Exception {
        // The session is parsed from a next-question payload holding the given statement. It is
        // then serialised into the extra that StatementActivity reads, so no request and reply are
        // needed to reach the question.
        SessionVO session = new SessionVO();
        session.loadDataFromService(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA,
                new JSONObject("{\"sessionId\":\"s3\",\"phase\":0,\"subPhase\":2,\"nextStatement\":" + nextStatement + "}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatementActivity.class);
        intent.putExtra(StatementActivity.CURRENT_SESSION_OPT, session.toJsonString());
        return open(StatementActivity.class, intent);
    }

    @Test
    public void questionsWithAMinimumAndNoMaximumCountTheChoicesAndTakeANumber() throws Exception {
        // A questionType 3 statement with a minimum of two answers and two offered answers, each
        // with response 1.
        StatementActivity where = ask("{\"statementId\":\"where\",\"description\":\"Where does it hurt?\",\"questionType\":3,\"multiAnswerMinCount\":2,"
                + "\"innerStatementList\":[{\"statement\":{\"statementId\":\"head\",\"description\":\"Head\"},\"response\":1,\"responseType\":\"answer\"},"
                + "{\"statement\":{\"statementId\":\"belly\",\"description\":\"Belly\"},\"response\":1,\"responseType\":\"answer\"}]}");
        // The main looper is advanced by one second so that delayed work runs before the count
        // label is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the count of chosen answers shows", View.VISIBLE, where.findViewById(R.id.selText).getVisibility());

        // A questionType 2 statement with step 0.1 and a minimum of 35. The entered 37 lies above
        // that minimum, and no maximum is given.
        StatementActivity temperature = ask("{\"statementId\":\"temp\",\"description\":\"Your temperature?\",\"questionType\":2,\"step\":\"0.1\",\"multiAnswerMinCount\":35}");
        ((EditText) temperature.findViewById(R.id.glAgeEdit)).setText("37");
        assertTrue("37 can be sent", temperature.findViewById(R.id.btContinue).isEnabled());
    }

    @Test
    public void aResultWithNoConclusionsOpensItsSummary() throws Exception {
        SessionVO session = new SessionVO();
        // The conclusions array is empty and urgency is 0, yet the summary must still open.
        session.loadDataFromService(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, new JSONObject("{\"sessionId\":\"s2\",\"phase\":1,\"subPhase\":255,"
                + "\"sessionConclusions\":{\"conclusions\":[],\"recommendation\":\"Rest and drink fluids\",\"urgency\":0,"
                + "\"summarySize\":3,\"externUsers\":[],\"externUsersBySpecialty\":{}}}"));
        // As the last question's screen opens the result.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), SessionSummaryV2Activity.class);
        result.putExtra(StatementActivity.CURRENT_SESSION_OPT, session.toJsonString());
        // The feedback extra is set to true.
        result.putExtra("feedback", true);
        SessionSummaryV2Activity summary = open(SessionSummaryV2Activity.class, result);
        assertTrue(summary.getSupportFragmentManager().findFragmentById(com.zenrolia.mediktor.mediktorui.R.id.content_frame)
                instanceof CustomSummaryFragment);
        // Only the list's presence is checked, since there are no conclusions to count.
        assertNotNull(summary.findViewById(com.zenrolia.mediktor.mediktorui.R.id.rv_main));
    }
}
