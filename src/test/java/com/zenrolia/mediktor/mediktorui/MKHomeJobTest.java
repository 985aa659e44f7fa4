/*
 * Drives the library's screens under Robolectric against a local server that
 * MediktorServer.start() runs once for the class, before the app's start builds the library.
 * Screens are opened through the side menu or built directly, and next() follows each activity a
 * screen starts. Replies arrive asynchronously, so steps wait with waitFor until the views or the
 * bus show them. Some tests reach a state through library calls instead of screens: registered()
 * signs up a fresh user, and finishedCheck() answers a symptom check to its end, with Replies
 * counting the bus notifications that come back.
 */
package com.zenrolia.mediktor.mediktorui;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obrira.android.ClinicScreens;
import com.zenrolia.mediktor.chatlib.view.activity.ChatActivity;
import com.zenrolia.mediktor.chatlib.view.fragment.ChatbotChatFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatExternUserListInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.lib.data.external.RecordingPeerConnection;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.lib.model.support.GenericBusParams;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.activity.ActivityListActivity;
import com.zenrolia.mediktor.mediktorui.activity.CEActivity;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;
import com.zenrolia.mediktor.mediktorui.activity.GlosaryActivity;
import com.zenrolia.mediktor.mediktorui.activity.MKHomeActivity;
import com.zenrolia.mediktor.mediktorui.activity.MediktorChatbotActivity;
import com.zenrolia.mediktor.mediktorui.activity.NewEditProfileActivity;
import com.zenrolia.mediktor.mediktorui.activity.ProfileActivity;
import com.zenrolia.mediktor.mediktorui.activity.RegOrLoginActivity;
import com.zenrolia.mediktor.mediktorui.activity.RegisterActivity;
import com.zenrolia.mediktor.mediktorui.activity.UserLoginActivity;
import com.zenrolia.mediktor.mediktorui.activity.SpecActivity;
import com.zenrolia.mediktor.mediktorui.adapter.SearchViewHolder;
import com.zenrolia.mediktor.mediktorui.fragment.ChatInputFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;
import stubserver.mediktor.MediktorServer;

/**
 * The library's home (MKHomeActivity) as the README opens it, once App has made the symptom
 * checker, against the symptom-checker stand-in: each job from its side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MKHomeJobTest {

    /** Before App starts, so the library it makes finds its server. */
    @BeforeClass
    public static void standIn() throws IOException {
        MediktorServer.start();
    }

    /** The start's sync has brought the specialties, as it has by the time a user opens the menu. */
    @Before
    public void synced() {
        // waitFor polls until the condition holds. The tests read data from this sync, so none of
        // them starts before specialties are stored.
        waitFor(() -> MediktorApp.getBO(SpecialtyBO.class).getAllSpecialtys().size() > 0);
    }

    private MKHomeActivity home() {
        // setup() takes the activity through create, start and resume, so its views and side menu
        // exist on return.
        return Robolectric.buildActivity(MKHomeActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), MKHomeActivity.class)).setup().get();
    }

    /** Opens the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    private <A extends Activity> A next(Activity from, Class<A> expected) {
        Activity next = ClinicScreens.openNext(from);
        // Fails with a clear message when a different screen was started, before the unchecked
        // cast is relied on.
        assertEquals(expected, next.getClass());
        return (A) next;
    }

    /** Picks the side menu's item and opens the screen it starts. */
    private <A extends Activity> A sideMenu(MKHomeActivity home, int item, Class<A> expected) {
        NavigationView menu = home.findViewById(R.id.nvView);
        // performIdentifierAction returns true when the menu handled the item, so an unhandled
        // item fails here rather than later in next().
        assertTrue(menu.getMenu().performIdentifierAction(item, 0));
        return next(home, expected);
    }

    private static String shown(Activity screen) {
        return ClinicScreens.describe(screen);
    }

    /** The server's replies that a bus message brought, by method, in order. */
    private static final class Replies extends ArrayList<String> implements RFMessageReceiver {
        @Override
        public void processMessage(RFMessageNotifyParams params, RFMessage message) {
            // Only notifications whose GenericBusParams carry an operation object are recorded,
            // and the cast assumes every notification received here uses GenericBusParams. The
            // list's size then counts replies, which finishedCheck waits on.
            if (((GenericBusParams) params).getOperationObject() != null) {
                add(params.getNotificationType());
            }
        }

        @Override
        public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public int getPriority() {
            return 1;
        }

        @Override
        public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
            return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
        }
    }

    @Test
    public void theDictionaryListsTheConditionsFindsOneAndOpensItsDetail() {
        GlosaryActivity glossary = sideMenu(home(), R.id.nav_glossary_fragment, GlosaryActivity.class);
        RecyclerView list = glossary.findViewById(R.id.rvGenericRecyclerView);
        // shown(list, text) gives the row index or -1, so this waits until some laid-out row reads
        // Influenza.
        waitFor(() -> shown(rows(list, 1), "Influenza") >= 0);

        Toolbar bar = glossary.findViewById(R.id.tbDrawerMenuBar);
        // The search item exists only once the toolbar's menu is built, so the test waits for it
        // before acting on it.
        waitFor(() -> bar.getMenu().findItem(R.id.menu_search_glosary) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_search_glosary, 0);
        waitFor(() -> glossary.getSupportFragmentManager().findFragmentById(R.id.content_frame_overlay) != null);
        // The overlay's root holds the search box at child 0 and the results list at child 1.
        LinearLayout search = (LinearLayout) glossary.getSupportFragmentManager().findFragmentById(R.id.content_frame_overlay).getView();
        ((EditText) search.getChildAt(0)).setText("flu");
        RecyclerView found = rows((RecyclerView) search.getChildAt(1), 2);
        // The adapter holds two items for the one condition found, and the condition sits at
        // position 1, which is tapped next.
        assertEquals("one condition is found", 2, found.getAdapter().getItemCount());
        ((SearchViewHolder) found.findViewHolderForAdapterPosition(1)).rl_search_item.performClick();

        ConclusionDetailActivity detail = next(glossary, ConclusionDetailActivity.class);
        // rl_main becomes visible once the detail is filled, so the title read afterwards is the
        // loaded one.
        waitFor(() -> detail.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        assertEquals("Influenza", ((TextView) detail.findViewById(R.id.description_title)).getText().toString());
        assertTrue(((RecyclerView) detail.findViewById(R.id.rv_symptoms)).getAdapter().getItemCount() > 0);

        // A description with no "}" is previewed whole.
        GenericFragment page = (GenericFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ConclusionVO) page.getArguments().get("conclusion")).setDescriptionExtended("<p>Fever and cough.</p>");
        // updateData redraws the page from the changed argument, so the preview read next reflects
        // the new description.
        page.updateData();
        String preview = ((TextView) detail.findViewById(R.id.description_text)).getText().toString();
        // The <p> markup is not shown: the preview begins with the text itself.
        assertTrue(preview, preview.startsWith("Fever and cough."));
    }

    @Test
    public void theSpecialtiesAreListed() {
        SpecActivity specialties = sideMenu(home(), R.id.nav_specialists_fragment, SpecActivity.class);
        // The specialties list is the first child of content_frame.
        RecyclerView list = (RecyclerView) ((FrameLayout) specialties.findViewById(R.id.content_frame)).getChildAt(0);
        rows(list, 5);
        assertTrue(shown(specialties), shown(specialties).contains("General practice"));
        assertTrue(shown(specialties).contains("Pulmonology"));
    }

    /** Types into the e-mail form of the register or login screen and sends it. */
    private static void send(Activity form, String email, String password) {
        // The form puts the e-mail field, the password field and the send button at children 0, 1
        // and 2 of content_frame's first child. Both the register and the login screens are driven
        // through this layout.
        LinearLayout fields = (LinearLayout) ((FrameLayout) form.findViewById(R.id.content_frame)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText(password);
        fields.getChildAt(2).performClick();
    }

    /** The profile item, for a user not signed in: the warning screen, then register or log in. */
    private RegOrLoginActivity signInFirst(MKHomeActivity home) {
        RegOrLoginActivity warning = sideMenu(home, R.id.nav_profile_fragment, RegOrLoginActivity.class);
        // The sign-in warning is visible because no user is signed in.
        assertEquals(View.VISIBLE, warning.findViewById(R.id.lySignWarningProfile).getVisibility());
        return warning;
    }

    /** The form closed with RESULT_OK; its result goes back up to home, which opens the profile. */
    private ProfileActivity profileAfter(Activity form, RegOrLoginActivity warning, MKHomeActivity home) {
        // Robolectric does not pass results between activities by itself. So once the form
        // finishes, its RESULT_OK is handed to the warning screen by receiveResult, and the
        // warning's result is then handed to home, chaining them as a device would.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(warning).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        assertTrue(warning.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(warning).getResultCode());
        // Home reacts to the warning's result by starting NewEditProfileActivity, which next()
        // opens. It is returned as a ProfileActivity, so it must be a subtype of it.
        shadowOf(home).receiveResult(warning.getIntent(), Activity.RESULT_OK, null);
        return next(home, NewEditProfileActivity.class);
    }

    @Test
    public void theLegalTermsAskForBothBoxesWithoutTheUpdateNotice() {
        MKHomeActivity home = home();
        // The legal screen is opened through the app object, not from a control on a screen.
        MediktorApp.getInstance().openLegalScreen();
        CEActivity legal = next(home, CEActivity.class);
        // The update notice is INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, legal.findViewById(R.id.tvActualizacion).getVisibility());
        legal.findViewById(R.id.textBoxPrivacity).performClick();
        // With only the privacy box ticked, continue stays disabled; ticking the terms box as well
        // enables it.
        assertFalse(legal.findViewById(R.id.continueButton).isEnabled());
        legal.findViewById(R.id.textBoxTermsConditions).performClick();
        assertTrue(legal.findViewById(R.id.continueButton).isEnabled());
    }

    @Test
    public void theProfileRegistersAUserWhoLaterLogsIn() {
        // A random eight-character part gives each run an unused user name on the server, which
        // lives for the whole class.
        String email = "patient." + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        MKHomeActivity home = home();
        RegOrLoginActivity warning = signInFirst(home);
        warning.findViewById(R.id.btSignEmailLogin).performClick();
        RegisterActivity register = next(warning, RegisterActivity.class);
        send(register, email, "Secret-1");
        ProfileActivity profile = profileAfter(register, warning, home);
        assertTrue(MediktorApp.getInstance().isAuthenticatedUser());
        assertEquals(email, MediktorApp.getInstance().getServerInfo().getUsername());
        assertTrue(shown(profile), shown(profile).contains(email));

        Replies server = new Replies();
        // Subscribed before the logout, so both the logout reply and the later login reply are
        // recorded.
        ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, server);
        MediktorApp.getBO(ConfigurationBO.class).doLogout();
        // Waits for the logout reply before checking that the user is signed out.
        waitFor(() -> server.contains(WebServiceType.WEBSERVICE_LOGOUT));
        assertFalse(MediktorApp.getInstance().isAuthenticatedUser());
        warning = signInFirst(home);
        warning.findViewById(R.id.btSignLogin).performClick();
        UserLoginActivity login = next(warning, UserLoginActivity.class);
        send(login, email, "wrong");
        waitFor(() -> server.contains(WebServiceType.WEBSERVICE_LOGIN));
        // Unsubscribed once the refused login's reply is seen, so this receiver stays out of the
        // rest of the test.
        RFMessageBus.getInstance().removeSubscriber(server);
        // The refusal is reported by a toast with this text, and the login screen stays open for
        // another try.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse("a refused login leaves the user signed out", MediktorApp.getInstance().isAuthenticatedUser());
        assertFalse(login.isFinishing());
        // The right password then closes the form with RESULT_OK, as registration did.
        send(login, email, "Secret-1");
        profile = profileAfter(login, warning, home);
        assertTrue(MediktorApp.getInstance().isAuthenticatedUser());
        assertTrue(shown(profile), shown(profile).contains(email));
    }

    /** A symptom check through the library's calls, each question answered no, to its result. */
    private static SessionVO finishedCheck(String reason) {
        // Each answer waits for one more reply than had arrived before it was sent, so no answer
        // is sent ahead of the reply that brings the next statement.
        SessionVO check = new SessionVO();
        check.setReason(reason);
        Replies answered = new Replies();
        check.addSubscriber(answered);
        MediktorApp.getBO(SessionBO.class).doNewSession(check);
        // The first reply, to the new session, sets the phase and the first statement.
        waitFor(() -> answered.size() > 0);
        // The loop treats phase 0 as the questioning stage and stops once a reply moves it on.
        // getPhase is unboxed here, so the loop relies on the first reply having set it.
        while (check.getPhase() == 0) {
            // Copied into a local because the lambda needs an effectively final value.
            int replies = answered.size();
            check.setStatementAnswer(check.getNextStatement(), StatementResponseEnum.NO);
            MediktorApp.getBO(SessionBO.class).doAnswerStatement(check);
            waitFor(() -> answered.size() > replies);
        }
        // Removed from the bus so that later checks' replies do not reach this receiver.
        RFMessageBus.getInstance().removeSubscriber(answered);
        return check;
    }

    /** Registers a new user through the library's call. */
    private static void registered() {
        ServerInfoVO account = MediktorApp.getInstance().getServerInfo();
        // Sets the new user name and the hashed password on the app's own ServerInfoVO, which
        // doRegister then sends.
        account.setNewUsername("patient." + UUID.randomUUID().toString().substring(0, 8) + "@example.org");
        account.setNewPasswordAndHashIt("Secret-1");
        MediktorApp.getBO(ConfigurationBO.class).doRegister(account);
        // Registration counts as done once the app reports an authenticated user.
        waitFor(() -> MediktorApp.getInstance().isAuthenticatedUser());
    }

    @Test
    public void theActivityListOpensAPastConsultation() {
        // From the home screen: with no screen showing, the library closes its connection after
        // 10 s, and a slow start left too little of them for the check.
        MKHomeActivity home = home();
        // Registered before the check, so the check is made while a user is signed in.
        registered();
        finishedCheck("I have a bad headache");

        ActivityListActivity activities = sideMenu(home, R.id.nav_activity_fragment, ActivityListActivity.class);
        RecyclerView list = activities.findViewById(R.id.rv_activities);
        // The activity list loads asynchronously, so the test waits for a row with this check's
        // reason.
        waitFor(() -> shown(rows(list, 2), "I have a bad headache") >= 0);
        list.getChildAt(shown(list, "I have a bad headache")).performClick();

        SessionSummaryV2Activity summary = next(activities, SessionSummaryV2Activity.class);
        RecyclerView banners = summary.findViewById(R.id.rv_main);
        // The summary shows at least two banners once the session is loaded.
        waitFor(() -> banners.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void theActivityListShowsTheNewestChecksWhenTheUserComesBackWhileAPageLoads() {
        registered();
        // The user checks from the home screen: with no screen showing, the library closes its
        // connection after 10 s, before the sixteen checks are done.
        home();
        // Each check waits for its own replies, so the sixteen checks run one after another.
        for (int i = 1; i <= 16; i++) {
            finishedCheck("My head aches, check " + i + ".");
        }

        // Built with no intent extras, as opened from nowhere in particular.
        ActivityController<ActivityListActivity> screen = Robolectric.buildActivity(ActivityListActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_activities);
        // The first page (15 checks) is shown, and laying out its end asks for the second page.
        waitFor(() -> shown(rows(list, 2), "check 16.") >= 0);
        // Paused and resumed while the second page may still be loading; the newest check must
        // still be shown afterwards.
        screen.pause().resume();
        waitFor(() -> shown(rows(list, 2), "check 16.") >= 0);
    }

    /** The row of the list that shows the text, or -1. */
    private static int shown(RecyclerView list, String text) {
        // Looks only at the list's child views, which are the laid-out rows rather than every
        // adapter item, so the index returned is a child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ClinicScreens.texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The chat bot's chat (its own screen opens it), where the user has written the complaint. */
    private ChatActivity chatBotHeard(String complaint) {
        // The chatbot screen starts the chat by itself, so the test waits until it has started an
        // activity.
        MediktorChatbotActivity chatbot = Robolectric.buildActivity(MediktorChatbotActivity.class).setup().get();
        waitFor(() -> shadowOf(chatbot).peekNextStartedActivity() != null);
        ChatActivity chat = next(chatbot, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.etMessageText)).setText(complaint);
        // Sending the complaint is what starts the bot's questions.
        chat.findViewById(R.id.bSendMessage).performClick();
        return chat;
    }

    /** The bot's newest message, once it is a question or the specialists. */
    private static MessageVO botSaid(ChatActivity chat) {
        ChatbotChatFragment conversation = (ChatbotChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits until the bot's newest message is interactive; the caller then reads its type or
        // statement.
        waitFor(() -> conversation.getChatsLastMessage() != null && conversation.getChatsLastMessage().isChatInteractive());
        return conversation.getChatsLastMessage();
    }

    /** Answers "no" on the statement input that the chat shows. */
    private static void answerNo(ChatActivity chat) {
        // Waits until the input area shows the statement input and it is not blocked, so that the
        // tap on No is handled.
        waitFor(() -> chat.getSupportFragmentManager().findFragmentById(R.id.chat_text_input) instanceof ChatStatementInputFragment
            && !((ChatInputFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_text_input)).isUiBlocked());
        chat.getSupportFragmentManager().findFragmentById(R.id.chat_text_input).getView().findViewById(R.id.btnNewNo).performClick();
    }

    @Test
    public void theChatBotAsksAboutTheComplaintAndItsSpecialistsListOpensAChat() {
        registered();
        ChatActivity chat = chatBotHeard("I have had a headache and nausea since this morning");
        int answered = 0;
        // Each pass answers the current question and waits for a message with a different id. The
        // loop ends when the bot's newest interactive message is no longer a statement.
        while (botSaid(chat).getType() == MessageType.STATEMENT) {
            String asked = botSaid(chat).getId();
            answerNo(chat);
            answered++;
            waitFor(() -> !botSaid(chat).getId().equals(asked));
        }
        // The complaint must draw at least two questions before the specialists are offered.
        assertTrue("questions answered: " + answered, answered >= 2);

        // After the questions, the input area turns into the specialists list.
        waitFor(() -> chat.getSupportFragmentManager().findFragmentById(R.id.chat_text_input) instanceof ChatExternUserListInputFragment
            && !((ChatInputFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_text_input)).isUiBlocked());
        RecyclerView specialists = rows((RecyclerView) chat.getSupportFragmentManager().findFragmentById(R.id.chat_text_input).getView(), 1);
        // Row 0, tapped below, should be the message's first specialist; the new group's other
        // member is checked against this id.
        String picked = botSaid(chat).getExternUserVL().get(0).getExternUserId();
        String name = botSaid(chat).getExternUserVL().get(0).getFullName();
        specialists.getChildAt(0).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        ChatActivity withSpecialist = next(chat, ChatActivity.class);
        // The new chat names its group in the externUserGroupId extra. The group read from the
        // library must not be a chatbot group, and its other member must be the picked specialist.
        ExternUserGroupVO line = MediktorApp.getBO(ExternUserGroupBO.class).getGroupById(withSpecialist.getIntent().getStringExtra("externUserGroupId"));
        assertFalse(line.isChatbot());
        assertEquals(picked, line.getUsersOtherThanMe().get(0).getExternUserId());
        // The bot's conversation shows the specialists and the pick as text.
        RecyclerView messages = chat.findViewById(R.id.lvChatMessages);
        // The expected text is the localized template with %FULLNAME% replaced by the specialist's
        // name.
        String consultation = Utils.replaceText(Utils.getText("tmk1377"), "%FULLNAME%", name);
        waitFor(() -> ClinicScreens.texts(rows(messages, 1)).contains(consultation));
        String shown = ClinicScreens.texts(messages);
        // The shown text holds no "{", so the messages are rendered as text and not as raw JSON.
        assertTrue(shown, shown.contains(name) && !shown.contains("{"));
    }

    @Test
    public void theChatBotAsksAgainAQuestionWhoseAnswerIsTakenBack() {
        ChatActivity chat = chatBotHeard("I have a sore throat");
        String first = botSaid(chat).getStatementVO().getStatementId();
        answerNo(chat);
        // The bot moves to another statement once the no is taken.
        waitFor(() -> !botSaid(chat).getStatementVO().getStatementId().equals(first));
        RecyclerView messages = chat.findViewById(R.id.lvChatMessages);
        // Waits until an undo button is visible on the user's answer.
        waitFor(() -> undo(rows(messages, 2)) != null);
        // The answer's bubble shows the button's text.
        String shown = ClinicScreens.texts(messages);
        // The bubble shows the localized no text, and no raw responseList field.
        assertTrue(shown, shown.contains(Utils.getText("no")) && !shown.contains("responseList"));
        undo(messages).performClick();
        // After the undo, the bot asks the first statement again.
        waitFor(() -> botSaid(chat).getStatementVO().getStatementId().equals(first));
    }

    /** The undo button shown on the user's answer, or null. */
    private static View undo(RecyclerView messages) {
        // Returns the first visible undo among the laid-out rows.
        for (int i = 0; i < messages.getChildCount(); i++) {
            View undo = messages.getChildAt(i).findViewById(R.id.btUndo);
            if (undo != null && undo.getVisibility() == View.VISIBLE) {
                return undo;
            }
        }
        return null;
    }

    /**
     * A finished check's result opens a condition's detail: on the library's own result screen
     * (the app's result rows, cusomtSessionSummaryPrediagV2Adapter, only log their tap).
     */
    @Test
    public void aFinishedChecksResultOpensAConditionsDetail() {
        // Drops the app's library and database, then builds the app's own library class,
        // MediktorApp, with a fresh config. There is no extendClass call as in startLibrary, so
        // the recording connection is not installed and the check runs against the server.
        RecordingPeerConnection.takeOverFromTheApp();
        MediktorConfig config = new MediktorConfig();
        config.wsUsr = "app";
        config.wsPwd = "secret";
        config.mediktorEnvironment = EnvironmentEnum.LOCAL;
        new MediktorApp(RuntimeEnvironment.getApplication(), config);
        // The finished check provides the session whose result is shown.
        SessionVO check = finishedCheck("I have a fever and a bad cough");

        // As the last question's screen opens the result.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), SessionSummaryV2Activity.class);
        // The session travels to the result screen as JSON, through the same round trip
        // SessionVOTest checks.
        result.putExtra("currentSession", check.toJsonString());
        SessionSummaryV2Activity summary = Robolectric.buildActivity(SessionSummaryV2Activity.class, result).setup().get();
        RecyclerView banners = summary.findViewById(R.id.rv_main);
        waitFor(() -> diseases(rows(banners, 2)) != null);
        RecyclerView diseases = rows(diseases(banners), 1);
        // The first row of the diseases list is expected to show the first summary conclusion.
        String first = check.getSessionConclusions().getSummarySessionConclusionList().get(0).getDescription();
        assertTrue(ClinicScreens.texts(diseases.getChildAt(0)).contains(first));
        // Tapping that row opens the detail of the same condition, titled with its description.
        diseases.getChildAt(0).performClick();

        ConclusionDetailActivity detail = next(summary, ConclusionDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        assertEquals(first, ((TextView) detail.findViewById(R.id.description_title)).getText().toString());
        assertTrue(((RecyclerView) detail.findViewById(R.id.rv_symptoms)).getAdapter().getItemCount() > 0);
    }

    /** The list of the result's diseases banner, once shown. */
    private static RecyclerView diseases(RecyclerView banners) {
        // Returns the diseases list inside whichever banner row holds rv_diseases, or null until
        // that banner is laid out.
        for (int i = 0; i < banners.getChildCount(); i++) {
            View list = banners.getChildAt(i).findViewById(R.id.rv_diseases);
            if (list != null) {
                return (RecyclerView) list;
            }
        }
        return null;
    }
}
