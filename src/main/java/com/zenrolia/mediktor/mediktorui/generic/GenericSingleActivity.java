package com.zenrolia.mediktor.mediktorui.generic;

import com.zenrolia.mediktor.chatlib.view.fragment.ChatFragment;

/**
 * A screen that shows one fragment at a time, with the back arrow in its toolbar.
 */
public class GenericSingleActivity extends GenericActivity {

    /**
     * Shows the chat's title and, under it, the subtitle the chat gives (its state or members).
     */
    public void reloadTitleInfo(ChatFragment chatFragment) {
        if (chatFragment == null) {
            return;
        }
        setTitle(chatFragment.getTitle());
        setSubtitle(chatFragment.getSubtitle());
    }
}
