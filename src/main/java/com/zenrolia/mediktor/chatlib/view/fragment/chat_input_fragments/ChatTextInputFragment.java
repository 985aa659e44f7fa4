/*
 * Inflates a text box with send and attachment buttons and wires them to the inherited input
 * delegate. Two text watchers run on every edit: one hides the attachment button while the box
 * holds text, and the other calls startWriting whenever the text is non-empty. Sending trims the
 * text, hands it to the delegate, clears the box and calls stopWriting. forwardMessage puts a
 * message's body into the box instead.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.fragment.ChatInputFragment;

/**
 * A text box with a send button and an attachment button (camera, gallery or video); the
 * attachment button shows only while the box is empty. Typing tells the chat the user is
 * writing.
 */
public class ChatTextInputFragment extends ChatInputFragment {

    /** The chat this text input writes to. */
    public interface ChatTextInputFragmentDelegate {
    }

    public ChatTextInputFragmentDelegate textInputFragmentDelegate;

    protected View mainLayout;
    protected EditText etMessageText;
    protected View bSendMessage;
    protected ImageView ivAttachment;

    protected TextWatcher textWatcherIvAttachmentBehaviour = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ivAttachment != null) {
                // This is checked after every change, so clearing the box, including by send,
                // brings the button back.
                ivAttachment.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    protected TextWatcher textWatcherWriting = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every non-empty change, so startWriting can be called many times while
            // typing; deleting down to empty does not call it.
            if (inputFragmentDelegate != null && s.length() > 0) {
                inputFragmentDelegate.startWriting();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mainLayout because onViewCreated looks up the child views in it rather than in
        // the passed view.
        mainLayout = inflater.inflate(R.layout.fragment_chat_text_input, container, false);
        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etMessageText = mainLayout.findViewById(R.id.etMessageText);
        bSendMessage = mainLayout.findViewById(R.id.bSendMessage);
        ivAttachment = mainLayout.findViewById(R.id.ivAttachment);
        // The views must be found first, since both of these use the fields just set.
        initEditText();
        initIVAttachment();
        bSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocked UI reports the click and skips send entirely.
                if (uiBlocked) {
                    onBlockedClick();
                    return;
                }
                send();
            }
        });
    }

    protected void initEditText() {
        etMessageText.addTextChangedListener(textWatcherIvAttachmentBehaviour);
        etMessageText.addTextChangedListener(textWatcherWriting);
    }

    protected void initIVAttachment() {
        ivAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiBlocked) {
                    onBlockedClick();
                } else {
                    chooseAttachment();
                }
            }
        });
    }

    protected void chooseAttachment() {
        // Without a context or a delegate, the chooser is not shown at all.
        if (getContext() == null || inputFragmentDelegate == null) {
            return;
        }
        String[] options = {Utils.getText("camera"), Utils.getText("gallery"), Utils.getText("video")};
        // Item 0 is camera, 1 is gallery, and any other index is video, in the order of options.
        new AlertDialog.Builder(getContext()).setItems(options, (dialog, which) -> {
            if (which == 0) {
                inputFragmentDelegate.clickOnCamera();
            } else if (which == 1) {
                inputFragmentDelegate.clickOnGallery();
            } else {
                inputFragmentDelegate.clickOnVideo();
            }
        }).show();
    }

    protected void send() {
        String text = etMessageText.getText().toString().trim();
        // Whitespace-only text counts as empty: "  " trims to "", and nothing is sent or cleared.
        if (text.isEmpty() || inputFragmentDelegate == null) {
            return;
        }
        inputFragmentDelegate.sendTextMessage(text);
        // Clearing comes after sending and runs the watchers, which show the attachment button
        // again.
        etMessageText.setText("");
        inputFragmentDelegate.stopWriting();
    }

    @Override
    public void setUiBlocked(boolean blocked) {
        super.setUiBlocked(blocked);
        if (etMessageText != null) {
            // Only the text box is disabled; the buttons stay enabled and check uiBlocked on each
            // click.
            etMessageText.setEnabled(!blocked);
        }
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
    }

    @Override
    public int getFragmentNeededHeight() {
        return super.getFragmentNeededHeight();
    }

    @Override
    public void forwardMessage(MessageVO message) {
        if (etMessageText != null && message != null && message.getParsedBody() != null) {
            etMessageText.setText(message.getParsedBody());
            // Puts the cursor after the forwarded text; a null message or body leaves the box as
            // it was.
            etMessageText.setSelection(etMessageText.getText().length());
        }
    }
}
