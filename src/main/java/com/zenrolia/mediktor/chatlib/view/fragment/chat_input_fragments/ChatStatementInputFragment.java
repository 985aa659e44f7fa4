/*
 * Hosts a child manager fragment that draws the answer controls for one chatbot statement, and
 * passes the answers it publishes to the statement delegate. In onViewCreated the manager is
 * created, this fragment subscribes to its answerStatement and dynamicAnswer messages, and the
 * manager is seeded with the statement before it is committed into frameLayout. setStatement
 * reseeds a manager that already exists; height and focus come from the manager when it can give
 * them.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.fragment.ChatInputFragment;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The chatbot's question as the chat's input: the answer buttons or lists of its kind, and the
 * answer handed to the chat to send.
 */
public class ChatStatementInputFragment extends ChatInputFragment {

    /** What the chat is told by a question input. */
    public interface ChatStatementInputFragmentDelegate {
        void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO product);

        void sendDynamicResponseMessage(StatementResponseVO response);

        void sendStatementResponseMessage(StatementResponseVO response);

        void showSpecialistInfo(ExternUserVO externUser);
    }

    public ChatStatementInputFragmentDelegate chatStatementInputFragmentDelegate;
    protected StatementVO statement;
    protected ChatbotAnswerStatementInputManagerFragment manager;
    /**
     * Kept apart from the inherited uiBlocked; either flag stops answers from being passed on.
     */
    protected boolean inputUiBlocked = false;

    public static ChatInputFragment newInstance(StatementVO statement, ChatInputFragmentDelegate inputDelegate,
                                                ChatStatementInputFragmentDelegate statementDelegate) {
        ChatStatementInputFragment fragment = MediktorApp.getInstance().getNewInstance(ChatStatementInputFragment.class);
        fragment.statement = statement;
        fragment.inputFragmentDelegate = inputDelegate;
        fragment.chatStatementInputFragmentDelegate = statementDelegate;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_statement_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new manager is made each time the view is created, so the subscriptions and the seeded
        // response are set up on that one.
        manager = MediktorApp.getInstance().getNewInstance(ChatbotAnswerStatementInputManagerFragment.class);
        manager.answerStatement.addSubscriber(this);
        manager.dynamicAnswer.addSubscriber(this);
        if (statement != null) {
            manager.setCurrentStatementResponse(new StatementResponseVO(statement, StatementResponseEnum.UNK));
        }
        // commitNow attaches the manager synchronously, so its view exists when this returns and
        // setInputUiBlocked can reach it.
        getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, manager).commitNow();
    }

    public void setStatement(StatementVO statement) {
        this.statement = statement;
        // Before the view exists, only the field changes; onViewCreated seeds the manager from it
        // later.
        if (manager != null) {
            manager.setCurrentStatementResponse(new StatementResponseVO(statement, StatementResponseEnum.UNK));
        }
    }

    /**
     * Blocks the answer controls alone; the input stays shown.
     */
    public void setInputUiBlocked(boolean blocked) {
        this.inputUiBlocked = blocked;
        if (manager != null && manager.getView() != null) {
            // Disabling and dimming to half opacity touch only the manager's root view. With no
            // view yet nothing visual happens, but the flag still stops answers in processMessage.
            manager.getView().setEnabled(!blocked);
            manager.getView().setAlpha(blocked ? 0.5f : 1f);
        }
    }

    @Override
    public int getFragmentNeededHeight() {
        // The manager's height is used only when positive; zero or less falls back to the
        // inherited height.
        if (manager != null && manager.getFragmentNeededHeight() > 0) {
            return manager.getFragmentNeededHeight();
        }
        return super.getFragmentNeededHeight();
    }

    @Override
    public void requestFocus() {
        if (manager != null && manager.inputFragment != null) {
            manager.requestFocus();
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);
        // Answers are dropped, not queued, while either block flag is set or no delegate is
        // attached.
        if (chatStatementInputFragmentDelegate == null || uiBlocked || inputUiBlocked) {
            return;
        }
        // Messages are matched by identity against the manager's two publishers; any other message
        // is left to the superclass call above.
        if (message == manager.answerStatement) {
            chatStatementInputFragmentDelegate.sendStatementResponseMessage(manager.answerStatement.answerToSend);
        } else if (message == manager.dynamicAnswer) {
            chatStatementInputFragmentDelegate.sendDynamicResponseMessage(manager.dynamicAnswer.answerToSend);
        }
    }
}
