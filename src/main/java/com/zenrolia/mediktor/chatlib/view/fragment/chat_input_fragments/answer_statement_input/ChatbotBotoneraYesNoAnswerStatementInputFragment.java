/*
 * Yes/no answer card for the chat. It inflates a two-button layout and rebinds both button fields
 * to it after the superclass view setup. It labels and tags both buttons and routes them through
 * one listener to buttonReleased; its needed height is fixed at 300 dp.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.BotoneraYesNoAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class ChatbotBotoneraYesNoAnswerStatementInputFragment extends BotoneraYesNoAnswerStatementInputFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_card_botonera_2_buttons_chatbot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Assigned after super.onViewCreated, so this listener is the one attached to both buttons
        // below.
        touchButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonReleased(v);
            }
        };
        btnYesAlone = (Button) view.findViewById(R.id.btnNewSiAlone);
        btnNoAlone = (Button) view.findViewById(R.id.btnNewNoAlone);

        // Tags 1 and 2 are the only per-button values set besides the text, since the clicked view
        // is all that buttonReleased receives.
        btnYesAlone.setTag(1);
        btnNoAlone.setTag(2);
        btnYesAlone.setText(Utils.getText("si"));
        btnNoAlone.setText(Utils.getText("no"));
        btnYesAlone.setOnClickListener(touchButtonListener);
        btnNoAlone.setOnClickListener(touchButtonListener);
    }

    @Override
    public int getFragmentNeededHeight() {
        // Fixed 300 dp in pixels, regardless of content.
        return UIUtils.dpToPx(300, MediktorCoreApp.getInstance().getAppContext());
    }
}
