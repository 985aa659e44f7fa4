/*
 * Shows specialists as the chat's input, one sub-header row per specialist showing their full
 * name. The factory sets the list and both delegates before the fragment is attached. The adapter
 * reads externUserVL on every call, so setExternUserVL only swaps the list and refreshes the rows.
 * A tap either reports a blocked click or asks the list delegate to buy a chat line with that
 * specialist.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.adapter.SubHeaderViewHolder;
import com.zenrolia.mediktor.mediktorui.fragment.ChatInputFragment;

/**
 * The specialists the chatbot proposes, as the chat's input; a tap on one asks for a chat with
 * them (for their first product).
 */
public class ChatExternUserListInputFragment extends ChatInputFragment {

    /** What the chat is told by the specialists input. */
    public interface ChatExternUserListInputFragmentDelegate {
        void showSpecialistInfo(ExternUserVO externUser);

        /**
         * The product is the specialist's first product, or null when they have none.
         */
        void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO product);
    }

    public ChatExternUserListInputFragmentDelegate externUserListDelegate;
    /**
     * Never null: the factory and setExternUserVL both replace a null list with an empty one, so
     * the adapter's size and get calls need no check.
     */
    protected ExternUserVL externUserVL = new ExternUserVL();
    protected RecyclerView rvExternUsers;

    public static ChatInputFragment newInstance(ExternUserVL externUsers, ChatInputFragmentDelegate inputDelegate,
                                                ChatExternUserListInputFragmentDelegate listDelegate) {
        // Created through the app, so an extended subclass can be returned; the fields are then
        // set directly on it.
        ChatExternUserListInputFragment fragment = MediktorApp.getInstance().getNewInstance(ChatExternUserListInputFragment.class);
        fragment.externUserVL = externUsers != null ? externUsers : new ExternUserVL();
        fragment.inputFragmentDelegate = inputDelegate;
        fragment.externUserListDelegate = listDelegate;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rvExternUsers = new RecyclerView(inflater.getContext());
        rvExternUsers.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        rvExternUsers.setAdapter(new RecyclerView.Adapter<SubHeaderViewHolder>() {
            @Override
            public SubHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SubHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.zenrolia.mediktor.mediktorui.R.layout.item_listview_subheader_separator, parent, false));
            }

            @Override
            public void onBindViewHolder(SubHeaderViewHolder holder, int position) {
                final ExternUserVO externUser = externUserVL.get(position);
                holder.tvSubHeader.setText(externUser.getFullName());
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the UI is blocked, a tap only goes to onBlockedClick; with no list
                        // delegate, it does nothing.
                        if (uiBlocked) {
                            onBlockedClick();
                        } else if (externUserListDelegate != null) {
                            // A specialist with products [A, B] sends A; one with no products
                            // sends null.
                            externUserListDelegate.buySpecialistChatline(externUser, externUser.getExternUserProducts().isEmpty() ? null : externUser.getExternUserProducts().get(0));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return externUserVL.size();
            }
        });
        return rvExternUsers;
    }

    public void setExternUserVL(ExternUserVL externUsers) {
        this.externUserVL = externUsers != null ? externUsers : new ExternUserVL();
        // Before onCreateView runs there is no list view; the new list is picked up once the
        // adapter is created.
        if (rvExternUsers != null && rvExternUsers.getAdapter() != null) {
            rvExternUsers.getAdapter().notifyDataSetChanged();
        }
    }
}
