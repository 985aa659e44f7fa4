/*
 * Reads the session and the moreInfo options from its arguments and nests a question view and an
 * input manager as child fragments. It then hands the input the statement to answer. The manager's
 * answerStatement message brings the answer back through processMessage. In normal mode the answer
 * is put into the session and sent through SessionBO, and the SessionVO notification that follows
 * for the same session picks the next screen. SessionVO subscription is renewed in each onResume,
 * and back asks the server to revert the last answer instead of leaving.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.ValidationActivity;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.AnswerStatementInputManagerFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.AnswerStatementQuestionViewFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The questions of a symptom check, one at a time: the question above, its input below and the
 * progress. Each answer goes to the server, whose next session brings the next question, the
 * validation again, the result, or home. Back takes back the last answer.
 *
 * Opened with "moreInfo" and a "statementResponse", it asks that one statement and returns the
 * answer to the screen that opened it (STATEMENT_RESULT).
 */
public class StatementFragment extends GenericFragment {

    /**
     * Replaced by each matching session notification; it stays null when the arguments carry no
     * session.
     */
    protected SessionVO currentSession;
    protected boolean moreInfo = false;
    /**
     * The statement asked in moreInfo mode, parsed from STATEMENT_RESPONSE_OPT.
     */
    protected StatementResponseVO moreInfoResponse;

    protected ProgressBar pbFinalizationPercentage;
    protected AnswerStatementQuestionViewFragment questionFragment;
    protected AnswerStatementInputManagerFragment inputManagerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String session = arguments.getString(StatementActivity.CURRENT_SESSION_OPT);
            if (session != null) {
                currentSession = Utils.fromJson(session, SessionVO.class);
            }
            // Defaults to false when the option is absent, which gives the ordinary question flow.
            moreInfo = arguments.getBoolean(StatementActivity.MORE_INFO_OPT, false);
            String response = arguments.getString(StatementActivity.STATEMENT_RESPONSE_OPT);
            if (response != null) {
                moreInfoResponse = Utils.fromJson(response, StatementResponseVO.class);
            }
        }
        View view = inflater.inflate(R.layout.fragment_statement, container, false);
        pbFinalizationPercentage = view.findViewById(R.id.pbFinalizationPercentage);
        // The arrow goes through the activity's onBackPressed, the same path the system back key
        // takes.
        view.findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getNewInstance lets registered subclasses replace both children. Both children receive
        // this fragment's own arguments.
        questionFragment = MediktorApp.getInstance().getNewInstance(AnswerStatementQuestionViewFragment.class);
        inputManagerFragment = MediktorApp.getInstance().getNewInstance(AnswerStatementInputManagerFragment.class);
        questionFragment.setArguments(getArguments());
        inputManagerFragment.setArguments(getArguments());
        // commitNow attaches the children at once, so the subscriptions below and
        // showCurrentStatement find them in place.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.statementQuestionContainer, questionFragment)
                .replace(R.id.statementInputContainer, inputManagerFragment)
                .commitNow();
        // This fragment hears the manager's answer message, while the question view hears the
        // selected-answers messages.
        inputManagerFragment.answerStatement.addSubscriber(this);
        RFMessage.addSubscriberForClass(AnswerStatementInputManagerFragment.SelectedAnswersMessage.class, questionFragment);
        showCurrentStatement();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SessionVO notifications carry the server's replies to doAnswerStatement and
        // doRevertStatement.
        SessionVO.addSubscriberForClass(SessionVO.class, this);
    }

    /**
     * Hands the question to answer to the input: the one asked for, or the session's next.
     */
    protected void showCurrentStatement() {
        StatementResponseVO toAnswer = null;
        // In moreInfo mode the session is not consulted and the progress bar is left as it is.
        if (moreInfo) {
            toAnswer = moreInfoResponse;
        } else if (currentSession != null && currentSession.getNextStatement() != null) {
            // The new response starts as UNK, so setStatement treats it as having no earlier
            // answer and the input starts blank.
            toAnswer = new StatementResponseVO(currentSession.getNextStatement(), StatementResponseEnum.UNK);
            if (currentSession.hasNextAnswer()) {
                pbFinalizationPercentage.setProgress(currentSession.getFinalizationPercentage());
            }
        }
        // With no statement to answer, the input keeps showing what it already has.
        if (toAnswer != null) {
            inputManagerFragment.setCurrentStatementResponse(toAnswer);
        }
    }

    protected void sendAnswer(StatementResponseVO answer) {
        // In moreInfo mode the answer returns as JSON under STATEMENT_RESULT with RESULT_OK, the
        // screen closes, and nothing is sent to the server.
        if (moreInfo) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent result = new Intent();
                result.putExtra(StatementActivity.STATEMENT_RESULT, answer.toJsonString());
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
            return;
        }
        // The server's reply comes back later as a SessionVO message handled in processMessage.
        currentSession.setAnswer(answer);
        MediktorApp.getBO(SessionBO.class).doAnswerStatement(currentSession);
    }

    /**
     * An answer given on another screen for a statement of this session joins its answers.
     */
    public void checkAddNewStatementResponse(StatementResponseVO statementResponse) {
        // A null response or a missing session is ignored.
        if (statementResponse != null && currentSession != null) {
            currentSession.setAnswer(statementResponse);
        }
    }

    @Override
    public boolean allowBack() {
        // In normal mode, back never leaves directly: it asks for a revert and returns false. The
        // WEBSERVICE_REVERTSTATEMENT reply is then routed through processMessage.
        if (!moreInfo && currentSession != null) {
            MediktorApp.getBO(SessionBO.class).doRevertStatement(currentSession);
            return false;
        }
        return super.allowBack();
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);
        // A message with an error is dropped: no answer is sent and the screen stays as it is.
        if (message.hasError()) {
            return;
        }
        // Compared by identity with the manager's own message object.
        if (message == inputManagerFragment.answerStatement) {
            sendAnswer(inputManagerFragment.answerStatement.answerToSend);
            return;
        }
        if (!(message instanceof SessionVO) || currentSession == null || moreInfo) {
            return;
        }
        SessionVO session = (SessionVO) message;
        // Sessions other than this one are ignored, and a null id never matches.
        if (session.getSessionId() == null || !session.getSessionId().equals(currentSession.getSessionId())) {
            return;
        }
        // Only replies to an answer or to a revert move this screen on.
        if (!WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA.equals(params.getNotificationType())
                && !WebServiceType.WEBSERVICE_REVERTSTATEMENT.equals(params.getNotificationType())) {
            return;
        }
        currentSession = session;
        int phase = currentSession.getPhase().intValue();
        int subPhase = currentSession.getSubPhase().intValue();
        // Example routes: phase 0 with sub-phase 2 shows the next question here; 0 with 1 opens
        // validation; 0 with 0 or 254 goes home; anything else, such as phase 1, opens the summary
        // with feedback.
        if (phase == 0 && subPhase == 2) {
            showCurrentStatement();
        } else if (phase == 0 && subPhase == 1) {
            openScreen(ValidationActivity.class, false);
        } else if (phase == 0 && (subPhase == 0 || subPhase == 254)) {
            navigateToHome();
        } else {
            openScreen(SessionSummaryV2Activity.class, true);
        }
    }

    /**
     * Opens the registered extension of the screen with the current session as JSON, then finishes
     * this activity so the question screen leaves the back stack.
     */
    protected void openScreen(Class<? extends Activity> screen, boolean feedback) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MediktorApp.getInstance().getExtendedClass(screen));
        intent.putExtra(StatementActivity.CURRENT_SESSION_OPT, currentSession.toJsonString());
        if (feedback) {
            intent.putExtra("feedback", true);
        }
        startActivity(intent);
        activity.finish();
    }

    protected void navigateToHome() {
        Activity activity = getActivity();
        // When no home class is configured, the activity is only finished.
        Class home = MediktorCoreApp.getInstance().getAppConfigManager().getHomeClass();
        if (activity != null && home != null) {
            Intent intent = new Intent(activity, home);
            // NEW_TASK with CLEAR_TASK empties the task, so none of the check's screens remain
            // beneath home.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
