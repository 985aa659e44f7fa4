/*
 * Shows the question text for the statement being asked, plus a label counting the selected
 * answers for multi-answer questions. The session and a fallback statement response are parsed
 * from JSON arguments. onResume subscribes to SessionVO broadcasts. When a session with the same
 * id arrives, it replaces currentSession, and processLastResponse fades the text out, swaps in the
 * new description and fades it back in. It then records the statement and session ids in
 * lastShownStatement and notifies that message's subscribers. SelectedAnswersMessage notifications
 * from the input manager only refresh the count label, reading the count from currentSession.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class AnswerStatementQuestionViewFragment extends GenericFragment {
    /**
     * Argument key holding the session as JSON; the statement response uses the key
     * "statementResponse".
     */
    public static final String CURRENT_SESSION_OPT = "currentSession";
    protected SessionVO currentSession;
    /**
     * Fallback source for the question text when the session has no next answer.
     */
    protected StatementResponseVO currentStatement;

    protected TextView selText;
    protected TextView txtPregunta;
    protected View bgPreguntaTxt;
    protected View textAreaScroller;
    protected View contentView;

    /**
     * Public message that lets subscribers know which statement and session were last put on
     * screen.
     */
    public LastShownStatement lastShownStatement = new LastShownStatement();

    public AnswerStatementQuestionViewFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the question, which a statement revert in phase 0, subphase 1 makes invisible.
        txtPregunta.setVisibility(View.VISIBLE);
        // Subscribing here is what routes new SessionVO versions into processMessage.
        SessionVO.addSubscriberForClass(SessionVO.class, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statement_view, container, false);

        Bundle savedParams;
        savedParams = getArguments();
        if(savedParams != null) {
            // Arguments are parsed only into fields that are still null, so values assigned before
            // the view is created are kept.
            if(currentSession == null) {
                String jsonCurrentSession = savedParams.getString(CURRENT_SESSION_OPT);
                if(jsonCurrentSession != null) {
                    currentSession = Utils.fromJson(jsonCurrentSession, SessionVO.class);
                }
            }
            if(currentStatement == null) {
                String jsonCurrentStatement = savedParams.getString("statementResponse");
                if(jsonCurrentStatement != null) {
                    currentStatement = Utils.fromJson(jsonCurrentStatement, StatementResponseVO.class);
                }
            }
        }

        this.bgPreguntaTxt = view.findViewById(R.id.cuestionario_layout_pregunta);
        this.textAreaScroller = view.findViewById(R.id.textAreaScroller);
        this.txtPregunta = ((TextView)view.findViewById(R.id.etxtPregunta));
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        this.txtPregunta.setTypeface(tf);
        this.selText = ((TextView)view.findViewById(R.id.selText));
        this.contentView = view;

        return view;
    }

    /**
     * Chooses one of four label cases from the next statement's min and max counts. With no
     * limits, or with only a minimum, the label appears only once something is selected. With a
     * maximum other than 1, it also shows at zero. A maximum of exactly 1 matches no case, so the
     * label stays hidden. Example: max 3, no min, 2 selected gives the plural-form text with
     * %NUMBER_SELECTED% replaced by "2" and %NUMBER_MAX% by "3".
     */
    public void showSelected()
    {
        if(this.currentSession!=null && this.currentSession.getNextStatement()!=null) {
            if (getQuestionType().isMulti()) {
                // Hidden first so that only a matching case below shows it again.
                this.selText.setVisibility(View.GONE);

                Integer maxCount = this.currentSession.getNextStatement().getMultiAnswerMaxCount();
                //Case: 0,1,2,3, ... (without minimun or maximun)
                if(maxCount == null && this.currentSession.getNextStatement().getMultiAnswerMinCount() == null) {
                    int countSelected = this.currentSession.getCountSelected();
                    if ((this.selText != null) && (countSelected > 0)) {
                        this.selText.setVisibility(View.VISIBLE);
                        String txt = "";
                        // The count picks the singular key at exactly 1 and the plural key above
                        // 1; for the no-limit case the count comes before the looked-up word, e.g.
                        // "2 " plus the plural text.
                        if (countSelected == 1) {
                            txt = countSelected + " " + Utils.getText("selected");
                        } else if (countSelected > 1) {
                            txt = countSelected + " " + Utils.getText("selectedmore");
                        }
                        this.selText.setText(txt);
                    }
                }
                //Case: minimum count only
                if(this.currentSession.getNextStatement().getMultiAnswerMaxCount() == null
                        && this.currentSession.getNextStatement().getMultiAnswerMinCount() != null) {
                    int countSelected = this.currentSession.getCountSelected();
                    if ((this.selText != null)) {
                        if (countSelected > 0) {
                            this.selText.setVisibility(View.VISIBLE);
                            String txt = "";
                            if (countSelected == 1) {
                                txt = Utils.getText("tmk565").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MIN%", this.currentSession.getNextStatement().getMultiAnswerMinCount().toString());
                            } else if (countSelected > 1) {
                                txt = Utils.getText("tmk568").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MIN%", this.currentSession.getNextStatement().getMultiAnswerMinCount().toString());
                            }
                            this.selText.setText(txt);
                        } else {
                            this.selText.setVisibility(View.GONE);
                        }
                    }
                }

                //Case: maximum count only, other than 1 (_/2,_/3 etc)
                if(this.currentSession.getNextStatement().getMultiAnswerMaxCount() != null
                        && this.currentSession.getNextStatement().getMultiAnswerMinCount() == null
                        && this.currentSession.getNextStatement().getMultiAnswerMaxCount() != 1) {
                    int countSelected = this.currentSession.getCountSelected();
                    if ((this.selText != null)) {
                        if (countSelected > 0) {
                            this.selText.setVisibility(View.VISIBLE);
                            String txt = "";
                            if (countSelected == 1) {
                                txt = Utils.getText("tmk566").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MAX%", this.currentSession.getNextStatement().getMultiAnswerMaxCount().toString());
                            } else if (countSelected > 1) {
                                txt = Utils.getText("tmk569").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MAX%", this.currentSession.getNextStatement().getMultiAnswerMaxCount().toString());
                            }
                            this.selText.setText(txt);
                        } else {
                            // With nothing selected the plural-form text is still shown, e.g. "0"
                            // of max "4", so the user sees the limit before choosing.
                            this.selText.setVisibility(View.VISIBLE);
                            String txt = Utils.getText("tmk569").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MAX%", this.currentSession.getNextStatement().getMultiAnswerMaxCount().toString());
                            this.selText.setText(txt);
                        }
                    }
                }

                //Case: minimum and maximum counts, maximum other than 1
                if(this.currentSession.getNextStatement().getMultiAnswerMaxCount() != null
                        && this.currentSession.getNextStatement().getMultiAnswerMinCount() != null
                        && this.currentSession.getNextStatement().getMultiAnswerMaxCount() != 1) {
                    int countSelected = this.currentSession.getCountSelected();
                    if ((this.selText != null)) {
                        if (countSelected > 0) {
                            this.selText.setVisibility(View.VISIBLE);
                            String txt = "";
                            if (countSelected == 1) {
                                txt = Utils.getText("tmk567").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MAX%", this.currentSession.getNextStatement().getMultiAnswerMaxCount().toString()).replace("%NUMBER_MIN%", this.currentSession.getNextStatement().getMultiAnswerMinCount().toString());
                            } else if (countSelected > 1) {
                                txt = Utils.getText("tmk570").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MAX%", this.currentSession.getNextStatement().getMultiAnswerMaxCount().toString()).replace("%NUMBER_MIN%", this.currentSession.getNextStatement().getMultiAnswerMinCount().toString());
                            }
                            this.selText.setText(txt);
                        } else {
                            this.selText.setVisibility(View.VISIBLE);
                            String txt = Utils.getText("tmk570").replace("%NUMBER_SELECTED%", String.valueOf(countSelected)).replace("%NUMBER_MAX%", this.currentSession.getNextStatement().getMultiAnswerMaxCount().toString()).replace("%NUMBER_MIN%", this.currentSession.getNextStatement().getMultiAnswerMinCount().toString());
                            this.selText.setText(txt);
                        }
                    }
                }
            } else {
                // Questions that are not multi-answer never show the count label.
                this.selText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes the label through showSelected instead of hiding it outright, so for a
     * multi-answer question with a matching case it stays visible.
     */
    public void hideSelected() { showSelected(); }

    /**
     * Falls back to the yes/probably/unknown/no default when the session, its next statement or
     * that statement's question type is null.
     */
    public QuestionType getQuestionType() {
        if(this.currentSession!=null && this.currentSession.getNextStatement()!=null && this.currentSession.getNextStatement().getQuestionType()!=null) {
            return this.currentSession.getNextStatement().getQuestionTypeEnum();
        }

        return QuestionType.DEFAULT_YES_PYES_UNK_PNO_NO;
    }

    /**
     * Prefers the session's next statement when the session has a next answer, and records the
     * session id only in that branch. Otherwise the statement inside currentStatement is used and
     * the earlier session id is kept. Nothing happens if neither source yields a statement.
     */
    public void processLastResponse() {
        StatementVO lastStatement = null;
        if(this.currentSession != null && this.currentSession.hasNextAnswer()) {
            lastStatement = this.currentSession.getNextStatement();
            lastShownStatement.sessionId = currentSession.getSessionId();
        } else if(currentStatement != null) {
            lastStatement = currentStatement.getStatement();
        }
        if (lastStatement != null) {
            final StatementVO finalStatement = lastStatement;
            // A 200 ms fade to transparent; the text is swapped only when it ends, so the old
            // question never visibly changes mid-fade.
            this.txtPregunta.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Skips the whole update when the application context is gone, leaving the
                    // text faded out.
                    if(MediktorApp.getInstance().getAppContext() != null) {
                        txtPregunta.setText(finalStatement.getDescription());
                        // The listener is cleared on the fade-in so that this end callback does
                        // not run again when it finishes.
                        txtPregunta.animate().alpha(1).setDuration(200).setListener(null);
                        // The statement id is recorded only after the new text is set, so
                        // subscribers are notified of what is actually shown.
                        lastShownStatement.statementId = finalStatement.getStatementId();
                        lastShownStatement.notifySubscribers();
                        txtPregunta.setVisibility(View.VISIBLE);
                        if(currentSession != null) {
                            showSelected();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        if(message.hasError()) {
            return;
        }

        // A revert notification can arrive on the same call that carries a SessionVO and is
        // handled before it.
        if(WebServiceType.WEBSERVICE_REVERTSTATEMENT.equals(params.getNotificationType())) {
            //Hide the question when a statement is reverted in phase 0, subphase 1
            if (currentSession != null && currentSession.getPhase() == 0 && currentSession.getSubPhase() == 1) {
                txtPregunta.setVisibility(View.INVISIBLE);
            }
        }
        //A new version of the current session updates the shown question
        if(message instanceof SessionVO) {
            SessionVO session = ((SessionVO)message);
            // Only a session with the same id as the current one is adopted; when currentSession
            // is null, no incoming session is taken.
            if (currentSession != null && session.getSessionId().equals(currentSession.getSessionId())) {
                currentSession = session;
                processLastResponse();
                return;
            }
        }
        else if(message instanceof AnswerStatementInputManagerFragment.SelectedAnswersMessage) {
            AnswerStatementInputManagerFragment.SelectedAnswersMessage selectedAnswers = (AnswerStatementInputManagerFragment.SelectedAnswersMessage) message;
            // The label count is read from currentSession, not from the answers carried in the
            // message.
            showSelected();
        }
    }

    @Override
    public void updateData() {
        super.updateData();
        if(this.contentView != null) {
            // Posting runs processLastResponse on the UI queue after the view's pending work, so
            // txtPregunta is ready.
            this.contentView.post(new Runnable() {
                @Override
                public void run() {
                    processLastResponse();
                }
            });
        }
    }

    public class LastShownStatement extends RFMessage {
        /** Ids of the last statement shown and of its session */
        public String statementId;
        public String sessionId;

        /**
         * True only when both ids have been recorded and match this session's id and its next
         * statement's id. Example: after showing statement "A" for session "S", a session "S"
         * whose next statement is still "A" returns true, while next statement "B" returns false.
         */
        public boolean isLastSessionStatement(SessionVO session) {
            StatementVO nextStatement = session.getNextStatement();
            return statementId != null && sessionId != null && session != null
                    && nextStatement != null && nextStatement.getStatementId() != null
                    && sessionId != null
                    && statementId.equals(nextStatement.getStatementId())
                    && sessionId.equals(session.getSessionId());
        }
    }

}
