/*
 * Builds a chat screen on the generic single-fragment layout. Once the toolbar is set up, a round
 * image view is appended to it if the toolbar exists. The chat group named in the intent then
 * decides which chat fragment is shown, and back presses go through that fragment, which can
 * refuse them.
 */
package com.zenrolia.mediktor.chatlib.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.zenrolia.mediktor.chatlib.view.fragment.ChatFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.ChatbotChatFragment;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A chat with a specialist (extras "externUserGroupId" or "externUserId"), the other person's
 * picture in the toolbar; a chat bot group's chat is the chat bot's conversation.
 */
public class ChatActivity extends GenericSingleActivity {

    protected ChatFragment fragment;
    protected CircleImageView ivMainImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        // When there is no toolbar, ivMainImage stays null, so callers of getIvMainImage must
        // handle null.
        if (tbDrawerMenuBar != null) {
            ivMainImage = new CircleImageView(this);
            int size = getResources().getDimensionPixelSize(R.dimen.mdk_toolbar_image_size);
            tbDrawerMenuBar.addView(ivMainImage, new Toolbar.LayoutParams(size, size));
        }
        ExternUserGroupVO group = MediktorApp.getBO(ExternUserGroupBO.class).getGroupById(getIntent().getStringExtra("externUserGroupId"));
        // A null group, or one that is not a chat bot, gets the plain ChatFragment.
        Class<? extends ChatFragment> type = group != null && group.isChatbot() ? ChatbotChatFragment.class : ChatFragment.class;
        // The app may hand back an extended subclass of the chosen type; the returned fragment is
        // kept for the back check.
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(type), false);
    }

    public CircleImageView getIvMainImage() {
        return ivMainImage;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
