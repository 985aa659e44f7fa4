/*
 * Hosts the answer-input sub-fragment for the current statement and reports what the user picks or
 * answers to subscribers. The session is parsed from the "currentSession" JSON argument, while the
 * current statement comes from the inherited currentStatementResponse. Once both the layout and
 * currentStatementResponse exist, updateScreen shows the input and the statement's blurred
 * background image. Multi-answer selections arriving from child fragments are written into the
 * statement and republished through selectedAnswersChanged. Finished answers leave through
 * answerStatement.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.AgeAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.BotoneraFullAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.BotoneraYesNoAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.DateStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericMultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.Arrays;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Inside the subclasses, the current Statement can be obtained through the currentStatementResponse or the currentSession fields
 */
public class AnswerStatementInputManagerFragment extends GenericAnswerStatementInputManagerFragment {

    /**
     * Root of the inflated layout; while it is null, updateScreen and statementMustBeUpdatedWith
     * do nothing.
     */
    protected View answerStatementInputFragmentLayout;
    protected ImageView backgroundImage;
    /**
     * Defaults to false, so comprobarImagen clears the background unless a subclass turns this on.
     */
    protected boolean showBackgroundImage = false;

    /**
     * Parsed from the "currentSession" argument; it stays null when that argument is absent.
     */
    protected SessionVO currentSession;

    /**
     * Public message objects that other components subscribe to; each send sets its fields and
     * then notifies.
     */
    public SelectedAnswersMessage selectedAnswersChanged = new SelectedAnswersMessage();
    public AnswerStatementMessage answerStatement = new AnswerStatementMessage();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's returned view is ignored; only this fragment's own inflated layout is
        // used and returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_answer_statement_input, container, false);

        Bundle savedParams;
        savedParams = getArguments();
        if(savedParams != null) {
            // A session JSON that fails to parse finishes the whole host activity instead of
            // leaving the session null.
            try {
                String jsonCurrentSession = savedParams.getString("currentSession");
                if (jsonCurrentSession != null) {
                    currentSession = Utils.fromJson(jsonCurrentSession, SessionVO.class);
                }
            } catch (Exception e) {
                getActivity().finish();
            }
        }

        this.answerStatementInputFragmentLayout = view;
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundImage = (ImageView)view.findViewById(R.id.imageBackground);
        // Set again here so updateScreen below sees the layout even when onCreateView ran in a
        // subclass that does not store it.
        this.answerStatementInputFragmentLayout = view;
        // Does nothing if no statement response is set yet; statementFragmentHasChanged calls
        // updateScreen again later.
        updateScreen();
    }

    /**
     * A null statement or a null media list returns early and leaves the current image untouched.
     * An empty list, or showBackgroundImage false, clears the view through Glide. Otherwise only
     * the first media entry's URL is blurred into the background, so a list of three images shows
     * just the first.
     */
    public void comprobarImagen(StatementVO statement){
        if(statement == null) {
            return;
        }
        if(statement.getMediaFileVL() == null) {
            return;
        }
        if(this.backgroundImage != null) {
            if(statement.getMediaFileVL().isEmpty() || ! showBackgroundImage) {
                //Clear the background image
                Glide.with(backgroundImage).clear(backgroundImage);
            } else {
                UIUtils.blurRemoteImageInImageView(getContext(), GlobalConstants.MEDIA_URL(statement.getMediaFileVL().get(0).getMediaURL()), backgroundImage);
            }
        }
    }

    /**
     * The selection replaces the current statement's inner statement list before subscribers are
     * notified, so listeners reading the statement see the new answers.
     */
    protected void updateSelectedAnswers(StatementResponseVL selectedAnswers) {
        //The selected answers are stored as the inner statement list of the current statement
        currentStatementResponse.getStatement().setInnerStatementList(selectedAnswers);
        selectedAnswersChanged.selectedAnswersChanged(selectedAnswers);
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        // Errored messages still reach the base class above but are otherwise ignored.
        if(message.hasError()) {
            return;
        }

        if(message instanceof GenericMultiAnswerStatementInputFragment.SelectedAnswersNotification) {
            updateSelectedAnswers(((GenericMultiAnswerStatementInputFragment.SelectedAnswersNotification) message).responses);
        }
    }

    /**
     * Needs both the layout and a statement response; the input is rebuilt before the image so
     * both reflect the same statement.
     */
    public void updateScreen() {
        if(this.answerStatementInputFragmentLayout != null
                && currentStatementResponse != null
                && this.currentStatementResponse != null) {
            showNewInputForStatement();
            comprobarImagen(currentStatementResponse.getStatement());
        }
    }

    @Override
    protected List<Class<? extends GenericAnswerStatementInputFragment>> acceptedInputFragments() {
        // Seven input fragment types offered to the base class; the generic and generic-multi
        // input classes are not among them.
        return Arrays.asList(DateStatementInputFragment.class, AgeAnswerStatementInputFragment.class,
                BotoneraFullAnswerStatementInputFragment.class, BotoneraYesNoAnswerStatementInputFragment.class,
                MultiAnswerStatementInputFragment.class, MultiImageAnswerStatementInputFragment.class, MultiTextAnswerStatementInputFragment.class);
    }

    @Override
    protected void statementFragmentHasChanged() {
        updateScreen();
    }

    @Override
    protected void statementMustBeUpdatedWith(final StatementVO statement) {
        if(answerStatementInputFragmentLayout != null &&  currentStatementResponse != null) {
            // Posting defers the update to the view's UI queue. currentStatementResponse is
            // checked again inside run because it can change before the Runnable executes.
            answerStatementInputFragmentLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (currentStatementResponse != null) {
                        updateInputForStatement(statement);
                        comprobarImagen(currentStatementResponse.getStatement());
                    }
                }
            });
        }
    }

    @Override
    protected int getInputFragmentContainer() {
        return R.id.input_statement_view_container;
    }

    @Override
    protected void statementWasAnswered(StatementResponseVO statementResponse) {
        // Uses the one-argument overload, so any session left by an earlier send is cleared to
        // null.
        answerStatement.sendStatementResponse(statementResponse);
    }

    public void requestFocus() {
        inputFragment.requestFocus();
    }

    /**
     * Subscribers read selectedAnswers after notification; the field keeps the last value sent.
     */
    public class SelectedAnswersMessage extends RFMessage {
        public StatementResponseVL selectedAnswers;
        public void selectedAnswersChanged(StatementResponseVL selectedAnswers) {
            this.selectedAnswers = selectedAnswers;
            notifySubscribers();
        }
    }

    public class AnswerStatementMessage extends RFMessage {
        public StatementResponseVO answerToSend;
        public SessionVO sessionWithNewUserInfo;

        public void sendStatementResponse(StatementResponseVO answerToSend) {
            this.answerToSend = answerToSend;
            this.sessionWithNewUserInfo = null;
            notifySubscribers();
        }

        /**
         * Unlike the single-argument form, this also carries a session with updated user data
         * alongside the answer.
         */
        public void sendStatementResponse(StatementResponseVO answerToSend, SessionVO sessionWithNewUserInfo) {
            this.sessionWithNewUserInfo = sessionWithNewUserInfo;
            this.answerToSend = answerToSend;
            notifySubscribers();
        }
    }
}
