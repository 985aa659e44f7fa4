/*
 * Five-button answer card for the chat. It inflates its own layout and rebinds the button fields
 * after the superclass view setup, so its own views, texts, tags and one shared click listener are
 * the ones in use. Its needed height is fixed at 300 dp.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.BotoneraFullAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class ChatbotBotoneraFullAnswerStatementInputFragment extends BotoneraFullAnswerStatementInputFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super is not called; the five-button chatbot layout is the whole view.
        return inflater.inflate(R.layout.layout_card_botonera_5_buttons_chatbot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated, so this listener, which forwards every click to
        // buttonReleased, replaces any listener assigned there.
        touchButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonReleased(v);
            }
        };
        btnYes = (Button) view.findViewById(R.id.btnNewSi);
        btnNo = (Button) view.findViewById(R.id.btnNewNo);
        btnMYes = (Button) view.findViewById(R.id.btnNewQuizasSi);
        btnMNo = (Button) view.findViewById(R.id.btnNewQuizasNo);
        btnUnk = (Button) view.findViewById(R.id.btnNewNolose);

        // Each button gets a distinct tag from 1 to 5; since all five share one listener,
        // buttonReleased receives only the clicked view.
        btnYes.setTag(1);
        btnNo.setTag(2);
        btnMYes.setTag(3);
        btnMNo.setTag(4);
        btnUnk.setTag(5);

        // Labels come from text keys rather than literals.
        btnYes.setText(Utils.getText("si"));
        btnNo.setText(Utils.getText("no"));
        btnMYes.setText(Utils.getText("quiza_si"));
        btnMNo.setText(Utils.getText("quiza_no"));
        btnUnk.setText(Utils.getText("no_lo_se"));

        btnYes.setOnClickListener(touchButtonListener);
        btnNo.setOnClickListener(touchButtonListener);
        btnMYes.setOnClickListener(touchButtonListener);
        btnMNo.setOnClickListener(touchButtonListener);
        btnUnk.setOnClickListener(touchButtonListener);
    }

    @Override
    public int getFragmentNeededHeight() {
        return UIUtils.dpToPx(300, MediktorCoreApp.getInstance().getAppContext());
    }
}
