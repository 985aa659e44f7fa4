package com.zenrolia.mediktor.mediktorui.fragment;

import android.view.View;

import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * The input area under a chat. While blocked it takes no input, and a tap on it is reported to
 * the chat instead.
 */
public class ChatInputFragment extends GenericFragment {

    /** What the chat is told by its input area. */
    public interface ChatInputFragmentDelegate {
        void chatInputViewWasClickedWhileBlocked();

        void clickOnCamera();

        void clickOnGallery();

        void clickOnVideo();

        String getSubtitle();

        void sendTextMessage(String textMessage);

        void startWriting();

        void stopWriting();
    }

    public ChatInputFragmentDelegate inputFragmentDelegate;
    protected boolean uiBlocked = false;

    public void setUiBlocked(boolean blocked) {
        this.uiBlocked = blocked;
        View view = getView();
        if (view != null) {
            view.setAlpha(blocked ? 0.5f : 1f);
        }
    }

    public boolean isUiBlocked() {
        return uiBlocked;
    }

    /**
     * The height the chat leaves for this input: its measured height.
     */
    public int getFragmentNeededHeight() {
        View view = getView();
        if (view == null) {
            return 0;
        }
        if (view.getHeight() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }

    public void requestFocus() {
        View view = getView();
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Puts a message's text in the input, to send it on; an input without text ignores it.
     */
    public void forwardMessage(MessageVO message) {
    }

    protected void onBlockedClick() {
        if (inputFragmentDelegate != null) {
            inputFragmentDelegate.chatInputViewWasClickedWhileBlocked();
        }
    }
}
