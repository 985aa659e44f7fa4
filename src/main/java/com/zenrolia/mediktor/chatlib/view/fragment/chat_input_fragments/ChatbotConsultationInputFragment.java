/*
 * Text input for the consultation chat. It provides a multi-line message box, hides the attachment
 * icon and removes its text watcher, and enables the send button on each resume. It falls back to
 * a height of 60 dp and, on a focus request, also raises the soft keyboard.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class ChatbotConsultationInputFragment extends ChatTextInputFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super is not called, so only this layout is inflated, and it is kept in mainLayout.
        mainLayout = inflater.inflate(R.layout.fragment_chatbot_consultation, container, false);
        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etMessageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etMessageText.setHint(MediktorCoreApp.getText("tmk854"));
    }

    @Override
    public void onResume() {
        super.onResume();
        bSendMessage.setEnabled(true);
    }

    @Override
    protected void initIVAttachment(){
        super.initIVAttachment();
        ivAttachment.setVisibility(View.GONE);
    }

    @Override
    protected void initEditText(){
        super.initEditText();
        // Detaches the attachment text watcher after the superclass setup, matching the hidden
        // attachment icon.
        etMessageText.removeTextChangedListener(textWatcherIvAttachmentBehaviour);
    }

    @Override
    public int getFragmentNeededHeight() {
        // Uses the superclass height when it is non-zero; otherwise 60 dp converted to pixels.
        if (super.getFragmentNeededHeight() != 0){
            return super.getFragmentNeededHeight();
        }
        return UIUtils.dpToPx(60, MediktorCoreApp.getInstance().getAppContext());
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        etMessageText.requestFocus();
        InputMethodManager imm = (InputMethodManager) MediktorCoreApp.getInstance().getAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks the input method to show the keyboard for the focused edit text; the
        // service is taken from the application context.
        imm.showSoftInput(etMessageText, InputMethodManager.SHOW_IMPLICIT);
    }
}
