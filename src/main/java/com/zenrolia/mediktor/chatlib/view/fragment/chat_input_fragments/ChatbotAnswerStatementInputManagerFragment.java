/*
 * Manages the chat's answer input for a statement, using chatbot layouts and chatbot input
 * fragment classes on top of the evaluator's manager. When an incoming statement has the same id
 * as the one already shown, the two are merged so that earlier inner responses are kept. Answers
 * leave by two routes. Ordinary answers go through answerStatement. Selection changes on
 * symptom-type statements go through the public dynamicAnswer message, which stores the response
 * and then notifies subscribers. Messages that carry an error are dropped before any routing.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotAgeAnswerStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotBotoneraFullAnswerStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotBotoneraYesNoAnswerStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotDateStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotMultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotMultiDynamicAnswerStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotMultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input.ChatbotMultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.AnswerStatementInputManagerFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericMultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

import java.util.Arrays;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class ChatbotAnswerStatementInputManagerFragment extends AnswerStatementInputManagerFragment {

    /**
     * Public message that publishes a single changed response of a symptom-type multi-answer;
     * subscribers read its answerToSend field when notified.
     */
    public ChatbotAnswerMultiDynamicConcreteStatementMessage dynamicAnswer = new ChatbotAnswerMultiDynamicConcreteStatementMessage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is built and then discarded; the chatbot layout inflated below
        // becomes the root and is kept in answerStatementInputFragmentLayout.
        super.onCreateView(inflater, container, savedInstanceState);
        answerStatementInputFragmentLayout = inflater.inflate(R.layout.fragment_chatbot_answer_statement_input, container, false);
        return answerStatementInputFragmentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated; the background image is hidden and the field cleared, so
        // any later code that reads backgroundImage sees null.
        backgroundImage.setVisibility(View.GONE);
        backgroundImage = null;
    }

    /**
     * Returns newStatement except when current has an id and the new one is null or has no id;
     * then current is kept. With equal ids, newStatement is changed in place: its inner list
     * becomes all of current's responses first, then the new ones whose statement is not already
     * present. Example: current id 7 with inner A, B and new id 7 with B, C gives id 7 with A, B,
     * C. With differing ids, newStatement is returned untouched.
     */
    protected StatementVO mergeStatements(StatementVO currentStatement, StatementVO newStatement){
        if (currentStatement != null && currentStatement.getId() != null){
            if (newStatement != null && newStatement.getId() != null){
                if (currentStatement.getId().equals(newStatement.getId())){
                    StatementResponseVL combinedInnerStatements = new StatementResponseVL();
                    for (StatementResponseVO r : currentStatement.getInnerStatementList()){
                        combinedInnerStatements.add(r);
                    }
                    for (StatementResponseVO r : newStatement.getInnerStatementList()){
                        if (!combinedInnerStatements.containsStatement(r.getStatement())){
                            combinedInnerStatements.add(r);
                        }
                    }
                    newStatement.setInnerStatementList(combinedInnerStatements);
                }
            } else {
                return currentStatement;
            }
        }
        return newStatement;
    }

    @Override
    protected void updateInputForStatement(StatementVO newStatement) {
        // Merging against the statement already shown keeps its earlier inner responses when the
        // same statement arrives again.
        StatementVO mergedStatement = mergeStatements(currentStatementResponse.getStatement(), newStatement);
        super.updateInputForStatement(mergedStatement);
    }

    @Override
    protected void statementFragmentHasChanged(){
        super.statementFragmentHasChanged();
    }

    @Override
    protected void statementWasAnswered(StatementResponseVO responseToNotify) {
        // Sends through answerStatement instead of calling super, so the subscribers of that
        // message receive the response.
        answerStatement.sendStatementResponse(responseToNotify);
    }

    protected void dynamicMultiSingleStatementWasAnswered(StatementResponseVO responseToNotify) {
        dynamicAnswer.sendStatementResponse(responseToNotify);
    }

    @Override
    protected List<Class<? extends GenericAnswerStatementInputFragment>> acceptedInputFragments() {
        // Replaces the superclass list with these eight chatbot classes; any new input type added
        // here must extend GenericAnswerStatementInputFragment.
        return Arrays.<Class<? extends GenericAnswerStatementInputFragment>>asList(
                ChatbotDateStatementInputFragment.class,
                ChatbotAgeAnswerStatementInputFragment.class,
                ChatbotBotoneraFullAnswerStatementInputFragment.class,
                ChatbotBotoneraYesNoAnswerStatementInputFragment.class,
                ChatbotMultiAnswerStatementInputFragment.class,
                ChatbotMultiImageAnswerStatementInputFragment.class,
                ChatbotMultiTextAnswerStatementInputFragment.class,
                ChatbotMultiDynamicAnswerStatementInputFragment.class
        );
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        // Messages with an error stop here and never reach the superclass.
        if (message.hasError()) return;
        // Selection changes on a symptom-type statement are handled only here; one without a
        // concreteChangedResponse is dropped rather than passed to super.
        if ((message instanceof GenericMultiAnswerStatementInputFragment.SelectedAnswersNotification) &&
                currentStatementResponse.getStatement().getQuestionType().intValue() == QuestionType.SYMPTOM_VAL.getValue()){
            GenericMultiAnswerStatementInputFragment.SelectedAnswersNotification message2 = (GenericMultiAnswerStatementInputFragment.SelectedAnswersNotification) message;

            //Notify dynamic
            if (message2.concreteChangedResponse != null){
                // The full selection is applied before the single changed response is published
                // through dynamicAnswer.
                updateSelectedAnswers(message2.responses);
                dynamicMultiSingleStatementWasAnswered(message2.concreteChangedResponse);
            }
        } else {
            super.processMessage(params, message);
        }
    }

    public int getFragmentNeededHeight(){
        // Returns 0 while no input fragment exists.
        if (inputFragment != null){
            return inputFragment.getFragmentNeededHeight();
        }
        return 0;
    }


    @Override
    protected void showNewInputForStatement() {
        // Always calls the overload with argument 0.
        showNewInputForStatement(0);
    }

    public class ChatbotAnswerMultiDynamicConcreteStatementMessage extends RFMessage {
        public StatementResponseVO answerToSend;

        /**
         * answerToSend is set before notifySubscribers, so subscribers that read it during
         * notification get this response; it keeps that value until the next send.
         */
        public void sendStatementResponse(StatementResponseVO response){
            answerToSend = response;
            notifySubscribers();
        }
    }
}
