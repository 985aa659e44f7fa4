/*
 * Runs the chatbot conversation screen. It picks the input panel under the message list from the
 * newest message, animates that panel in and out, and turns user actions into messages added
 * through MessageBO. Refreshes come from updateData, from processMessage for incoming messages,
 * and after a statement answer is sent; each runs refreshInputMode, which maps the newest message
 * to an InputTypeEnum, then builds a new input fragment or updates the existing one, and ends in
 * showInputFragment. These calls share currentInputType, chatLayoutBottomMargin and the running
 * animation. The scroll listener sets hasScrolled, which, together with the latest own and chatbot
 * messages, decides whether the floating restart button shows.
 */
package com.zenrolia.mediktor.chatlib.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.chatlib.view.adapter.ChatMessageListAdapter;
import com.zenrolia.mediktor.chatlib.view.adapter.ChatbotChatMessageListAdapter;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatExternUserListInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatStatementInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatTextInputFragment;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatbotConsultationInputFragment;
import com.zenrolia.mediktor.chatlib.view.utils.ChatMessageLeaker;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupMemberBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupMemberVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupMemberVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.model.ws.ChatLineRequest;
import com.zenrolia.mediktor.lib.model.ws.ChatLineResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.RegOrLoginActivity;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;
import com.zenrolia.mediktor.mediktorui.fragment.ChatInputFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Acts as delegate for both the statement input and the extern-user list input, so answers, undo,
 * info taps and specialist choices from those panels come back to this fragment.
 */
@SuppressWarnings("unused")
public class ChatbotChatFragment extends ChatFragment
                                    implements ChatStatementInputFragment.ChatStatementInputFragmentDelegate,
                                    ChatExternUserListInputFragment.ChatExternUserListInputFragmentDelegate
{
    /**
     * Delay in milliseconds before the show animation starts; showInputFragment applies it only
     * when the target height is above zero, so hiding starts at once.
     */
    protected final int kInputHeightChangeOffsetMillis = 600;

    //UI---------------------------------------------
    protected LinearLayout llChatLayout;
    /**
     * Floating restart button, shown or hidden by showRestartIfNeeded on scroll events and data
     * refreshes.
     */
    protected FloatingActionButton btRestart;

    /**
     * Container of the input panel; showInputFragment pulls it up by giving it a negative top
     * margin equal to the current panel height.
     */
    protected FrameLayout flChatTextInput;
    //END: UI--------------------------------------------

    protected enum InputTypeEnum {
        /**
         * The pairs TEXT/TEXT_BLOCKED, STATEMENT/STATEMENT_BLOCKED and EXTERNUSER_LIST/RELATION
         * share one fragment class, so switching within a pair updates the panel instead of
         * replacing it; NONE and TEXT_BLOCKED keep the panel hidden.
         */
        TEXT,
        TEXT_BLOCKED,
        STATEMENT,
        NONE,
        STATEMENT_BLOCKED,
        EXTERNUSER_LIST,
        RELATION
    }

    /**
     * Mode of the panel now shown; it starts at NONE, so the first refresh that finds a text mode
     * builds a new fragment.
     */
    protected InputTypeEnum currentInputType = InputTypeEnum.NONE;
    /**
     * True when the first visible list position is above 1, meaning the user has moved away from
     * the newest items; read by showRestartIfNeeded.
     */
    protected boolean hasScrolled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_chatbot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        llChatLayout = (LinearLayout) view.findViewById(R.id.chat_layout);
        flChatTextInput = (FrameLayout) view.findViewById(R.id.chat_text_input);
        btRestart = (FloatingActionButton) view.findViewById(R.id.btRestart);
        btRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog adds a RESTART chatbot command to the current group and
                // hands it to checkAddMessage; the negative button only closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MediktorApp.getInstance().getAppContext());
                // set dialog message
                alertDialogBuilder.setMessage(Utils.getText("tmk699"));
                alertDialogBuilder.setPositiveButton(Utils.getText("si"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        MessageVO msg = MediktorApp.getBO(MessageBO.class).addMessage(MessageType.CHATBOT_COMMAND, "RESTART", group.getExternUserGroupId());
                        checkAddMessage(msg);
                    }
                });
                alertDialogBuilder.setNegativeButton(Utils.getText("no"),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        super.onViewCreated(view, savedInstanceState);

        lvChatMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) lvChatMessages.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // With the newest items at position 0, positions 0 and 1 count as not scrolled;
                // for example, a first visible position of 3 sets hasScrolled, and the button is
                // re-evaluated on every scroll event.
                if (firstVisibleItemPosition <= 1) {
                    hasScrolled = false;
                } else {
                    hasScrolled = true;
                }

                showRestartIfNeeded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected ChatMessageListAdapter getNewAdapter() {
        // Supplies the chatbot list adapter, built with this fragment.
        return new ChatbotChatMessageListAdapter(this);
    }

    /**
     * Takes the item at index 0 as the newest message, or returns null when the adapter list is
     * null or empty.
     */
    public MessageVO getChatsLastMessage() {
        MessageVO lastMsg = null;

        MessageVL items = adapter.getItems();
        if (items != null && items.size() > 0) {
            lastMsg = items.get(0);
        }

        return lastMsg;
    }

    /**
     * Hook for the message that decides the input panel; here it is simply the newest message, and
     * the mode, fragment and update logic read it through this method.
     */
    public MessageVO getChatsLastRelevantForInputMessage() {
        return getChatsLastMessage();
    }

    /**
     * Scans from index 0 and returns the first message for which isOthers() is true, so the newest
     * message not sent by this user, or null if there is none. The blocked statement and relation
     * panels are built from it.
     */
    public MessageVO getChatsOthersLastRelevantForInputMessage() {
        MessageVO lastMsg = null;

        MessageVL items = adapter.getItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isOthers()) {
                    lastMsg = items.get(i);
                    break;
                }
            }
        }

        return lastMsg;
    }

    /**
     * Tells whether two modes can share one input fragment: equal modes, or either order of
     * STATEMENT/STATEMENT_BLOCKED, RELATION/EXTERNUSER_LIST and TEXT/TEXT_BLOCKED. Anything else,
     * including NONE against TEXT, returns false and forces a new fragment.
     */
    protected boolean inputTypesAreSymilar(InputTypeEnum prevMode, InputTypeEnum newMode)
    {
        boolean resp = true;

        if (prevMode == newMode) {
            resp = true;
        } else if (prevMode == InputTypeEnum.STATEMENT && newMode == InputTypeEnum.STATEMENT_BLOCKED) {
            resp = true;
        } else if (newMode == InputTypeEnum.STATEMENT && prevMode == InputTypeEnum.STATEMENT_BLOCKED) {
            resp = true;

        } else if (prevMode == InputTypeEnum.RELATION && newMode == InputTypeEnum.EXTERNUSER_LIST) {
            resp = true;
        } else if (newMode == InputTypeEnum.RELATION && prevMode == InputTypeEnum.EXTERNUSER_LIST) {
            resp = true;

        } else if (prevMode == InputTypeEnum.TEXT && newMode == InputTypeEnum.TEXT_BLOCKED) {
            resp = true;
        } else if (newMode == InputTypeEnum.TEXT && prevMode == InputTypeEnum.TEXT_BLOCKED) {
            resp = true;
        } else {
            resp = false;
        }

        return resp;
    }

    /**
     * A change of family, for example TEXT to STATEMENT, creates, wires and adds a new fragment
     * and hides the show-more row. A move within a family, for example STATEMENT to
     * STATEMENT_BLOCKED, keeps the fragment and only feeds it new data, leaving the show-more row
     * GONE when blocked and INVISIBLE otherwise.
     */
    protected void refreshInputMode() {
        InputTypeEnum newMode = getNewInputFragmentType();

        if (!inputTypesAreSymilar(newMode, currentInputType)) {
            // Assigned before getNewInputFragment, because that method chooses the fragment from
            // currentInputType.
            currentInputType = newMode;
            inputFragment = getNewInputFragment();
            // When no fragment comes back, nothing is added, and the showInputFragment call below
            // does nothing because inputFragment is null.
            if (inputFragment != null) {
                setInputFragmentDelegates(inputFragment);
                addCurrentInputFragmentToView(mainLayout);
                rlStatementShowMore.setVisibility(View.GONE);
            }
        } else {
            // Also assigned here, so a move within a family is recorded before updateInputFragment
            // reads it.
            currentInputType = newMode;
            updateInputFragment();
            if (InputTypeEnum.STATEMENT_BLOCKED == currentInputType) {
                rlStatementShowMore.setVisibility(View.GONE);
            } else {
                rlStatementShowMore.setVisibility(View.INVISIBLE);
            }
        }
        // The panel is hidden for NONE and for TEXT_BLOCKED, the state after the user's own chat
        // message in a chatbot group.
        final boolean show = (currentInputType != InputTypeEnum.NONE && currentInputType != InputTypeEnum.TEXT_BLOCKED);
        showInputFragment(show);
    }

    /**
     * Maps the newest message to a mode. No message gives TEXT. A CHAT gives TEXT_BLOCKED if the
     * user sent it in a chatbot group, otherwise TEXT. A partner's STATEMENT gives STATEMENT, the
     * user's own STATEMENT_RESPONSE gives STATEMENT_BLOCKED, a partner's EXTERNUSER_LIST gives
     * EXTERNUSER_LIST, and a RELATION from anyone gives RELATION. Every other case, such as a
     * chatbot command, gives NONE.
     */
    protected InputTypeEnum getNewInputFragmentType()
    {
        InputTypeEnum resp;
        MessageVO lastMessage = getChatsLastRelevantForInputMessage();
        if (lastMessage == null) {
            //Aun no hay mensajes, mostrar el input de texto.
            resp = InputTypeEnum.TEXT;
        } else if (lastMessage != null && lastMessage.getType() == MessageType.CHAT) {
            if (lastMessage.isMine() && getGroup().isChatbot()) {
                resp = InputTypeEnum.TEXT_BLOCKED;
            } else {
                resp = InputTypeEnum.TEXT;
            }
        } else if (lastMessage != null && !lastMessage.isMine() && lastMessage.isPartner() && lastMessage.getType() == MessageType.STATEMENT) {
            resp = InputTypeEnum.STATEMENT;
        } else if (lastMessage != null && lastMessage.isMine() && lastMessage.getType() == MessageType.STATEMENT_RESPONSE) {
            resp = InputTypeEnum.STATEMENT_BLOCKED;
        } else if (lastMessage != null && !lastMessage.isMine() && lastMessage.isPartner() && lastMessage.getType() == MessageType.EXTERNUSER_LIST) {
            resp = InputTypeEnum.EXTERNUSER_LIST;
        } else if (lastMessage != null && lastMessage.getType() == MessageType.RELATION) {
            resp = InputTypeEnum.RELATION;
        } else {
            resp = InputTypeEnum.NONE;
        }

        return resp;
    }

    /**
     * Shows the panel right after the base setup, unless the message leaker still has queued
     * messages, which showInputFragment checks.
     */
    @Override
    protected void initInputFragment(View view)
    {
        super.initInputFragment(view);
        boolean show = true;
        showInputFragment(show);
    }

    /**
     * Text modes need no data. Statement modes push the newest message's statement, block the
     * answer controls only in STATEMENT_BLOCKED and unblock the panel itself. List modes push the
     * newest message's user list and block the whole panel in RELATION. A fragment of another
     * class is left untouched.
     */
    protected void updateInputFragment()
    {
        // Actualizar el fragment actual con los datos del último mensaje relevante.
        if (this.currentInputType == InputTypeEnum.TEXT ||
                this.currentInputType == InputTypeEnum.TEXT_BLOCKED) {
            // Input type for text is always the same, no stuff to add here...
        } else if ((this.currentInputType == InputTypeEnum.STATEMENT ||
                this.currentInputType == InputTypeEnum.STATEMENT_BLOCKED)) {
            // In STATEMENT_BLOCKED the newest message is the user's own response, and a statement
            // is set only if that message returns one, so otherwise the question already shown
            // stays.
            MessageVO lastMessage = getChatsLastRelevantForInputMessage();

            if (lastMessage != null && this.inputFragment instanceof ChatStatementInputFragment) {
                ChatStatementInputFragment statementInput = (ChatStatementInputFragment) this.inputFragment;
                StatementVO statement = lastMessage.getStatementVO();
                if (statement != null && this.inputFragment instanceof ChatStatementInputFragment) {
                    statementInput.setStatement(statement);
                }
                statementInput.setInputUiBlocked(this.currentInputType == InputTypeEnum.STATEMENT_BLOCKED);
                statementInput.setUiBlocked(false);
            }
        } else if ((this.currentInputType == InputTypeEnum.EXTERNUSER_LIST ||
                    this.currentInputType == InputTypeEnum.RELATION)) {
            if (this.inputFragment instanceof ChatExternUserListInputFragment) {
                MessageVO lastMessage = getChatsLastRelevantForInputMessage();
                ChatExternUserListInputFragment externUserListInput = (ChatExternUserListInputFragment) this.inputFragment;
                ExternUserVL externUsers = lastMessage.getExternUserVL();
                if (externUsers != null) {
                    externUserListInput.setExternUserVL(externUsers);
                }
                externUserListInput.setUiBlocked(this.currentInputType == InputTypeEnum.RELATION);
            }
        }
    }

    /**
     * Animation currently moving the panel, kept so that a newer show or hide can cancel it before
     * starting its own.
     */
    protected Animation inputFragmentAnimation = null;
    /**
     * Panel height in pixels that the layout is moving to or already sits at; 0 means hidden. It
     * is updated as soon as an animation starts, so a repeated call with the same target does
     * nothing.
     */
    protected int chatLayoutBottomMargin = 0;

    /**
     * Target height is the fragment's needed height when shown and 0 when hidden. An animation
     * starts only when this differs from chatLayoutBottomMargin, and it moves the list's bottom
     * margin and the panel's negative top margin together.
     */
    protected void showInputFragment(boolean show)
    {
        // While the leaker still has messages to reveal, the panel is forced hidden and blocked,
        // whatever the caller asked.
        if (messageLeaker != null && messageLeaker.hasMessagesInQueue()) {
            show = false;
        }

        if (inputFragment != null) {
            final int finalFromY = chatLayoutBottomMargin;
            final int finalToY;
            if (show) {
                finalToY = inputFragment.getFragmentNeededHeight();
                inputFragment.setUiBlocked(false);
            } else {
                finalToY = 0;
                inputFragment.setUiBlocked(true);Log.d("MediktorSdk", "hide input");
            }

            boolean changed = finalToY != chatLayoutBottomMargin;
            if (changed) {
                chatLayoutBottomMargin = finalToY;

                Animation a = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Worked example: moving from 0 to 240 px with interpolatedTime 0.5 gives
                        // diff 240, changeY 120 and y 120, so the list gets a 120 px bottom margin
                        // and the panel a -120 px top margin. Hiding runs the same arithmetic with
                        // a negative diff.
                        int diff = (int)(finalToY - finalFromY);
                        int changeY = (int)(diff * interpolatedTime);
                        int y = finalFromY + changeY;

                        if (flChatTextInput != null) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flChatTextInput.getLayoutParams();
                            params.topMargin = -y;
                            flChatTextInput.setLayoutParams(params);

                            RelativeLayout.LayoutParams paramsLl = (RelativeLayout.LayoutParams) llChatLayout.getLayoutParams();
                            paramsLl.bottomMargin = y;
                            llChatLayout.setLayoutParams(paramsLl);
                        }

                        // On the final frame, a shown panel takes focus and the list jumps to
                        // position 0, the newest message.
                        if (interpolatedTime >= 1) {
                            if (finalToY > 0) {
                                inputFragment.requestFocus();
                            }

                            lvChatMessages.scrollToPosition(0);
                        }
                    }
                };
                // Decelerates over 400 ms. Showing waits the extra 600 ms offset, while hiding
                // starts at once and first closes the soft keyboard.
                a.setInterpolator(new DecelerateInterpolator());
                a.setDuration(400);

                if (finalToY > 0) {
                    a.setStartOffset(kInputHeightChangeOffsetMillis);
                } else {
                    View inputView = inputFragment.getView();
                    if (inputView != null) {
                        UIUtils.hideKeyboard(inputView);
                    }
                }

                // Cancelling the previous animation keeps two animations from writing the margins
                // at the same time.
                if (inputFragmentAnimation != null) {
                    inputFragmentAnimation.cancel();
                }

                inputFragmentAnimation = a;
                llChatLayout.startAnimation(a);
            }
        }
    }

    /**
     * Starts from the base class result, which stays when the needed message is missing. Text
     * modes and NONE get a consultation input in chatbot groups and a plain text input otherwise.
     * Statement and list modes get fragments built from a message; the blocked variants use the
     * other side's newest message and start blocked.
     */
    @Override
    protected ChatInputFragment getNewInputFragment()
    {
        ChatInputFragment inputFragment;

        inputFragment = super.getNewInputFragment();

        if (currentInputType == InputTypeEnum.TEXT || currentInputType == InputTypeEnum.NONE ||
                currentInputType == InputTypeEnum.TEXT_BLOCKED) {

            if (getGroup() != null && getGroup().isChatbot()) {
                inputFragment = new ChatbotConsultationInputFragment();
            } else {
                inputFragment = new ChatTextInputFragment();
            }
        } else if (currentInputType == InputTypeEnum.STATEMENT) {
            Log.d("get new input fragment", "statement");
            MessageVO lastMessage = getChatsLastRelevantForInputMessage();
            if (lastMessage != null) {
                inputFragment = ChatStatementInputFragment.newInstance(lastMessage.getStatementVO(), this, this);
            }
        } else if (currentInputType == InputTypeEnum.STATEMENT_BLOCKED) {
            // The newest message here is the user's own answer, so the statement comes from the
            // other side's latest message.
            MessageVO lastMessage = getChatsOthersLastRelevantForInputMessage();
            if (lastMessage != null) {
                inputFragment = ChatStatementInputFragment.newInstance(lastMessage.getStatementVO(), this, this);
                inputFragment.setUiBlocked(true);
            }
        } else if (currentInputType == InputTypeEnum.EXTERNUSER_LIST) {
            MessageVO lastMessage = getChatsLastRelevantForInputMessage();
            if (lastMessage != null) {
                inputFragment = ChatExternUserListInputFragment.newInstance(lastMessage.getExternUserVL(), this, this);
            }
        } else if (currentInputType == InputTypeEnum.RELATION) {
            MessageVO lastMessage = getChatsOthersLastRelevantForInputMessage();
            if (lastMessage != null) {
                inputFragment = ChatExternUserListInputFragment.newInstance(lastMessage.getExternUserVL(), this, this);
                inputFragment.setUiBlocked(true);
            }
        }

        return inputFragment;
    }

    /**
     * Besides the base delegates, registers this fragment as the general input delegate and, for
     * statement inputs, also as the statement delegate.
     */
    @Override
    protected void setInputFragmentDelegates(ChatInputFragment inputFragment)
    {
        super.setInputFragmentDelegates(inputFragment);

        inputFragment.inputFragmentDelegate = this;
        if (inputFragment instanceof ChatStatementInputFragment) {
            ((ChatStatementInputFragment)inputFragment).chatStatementInputFragmentDelegate = this;
        }
    }

    /**
     * After the base data refresh, the input panel and the restart button are brought in line with
     * the newest message.
     */
    @Override
    public void updateData()
    {
        super.updateData();

        refreshInputMode();
        showRestartIfNeeded();
    }

    /**
     * Wraps the answer's API JSON in a one-item responseList array, shaped as
     * {"responseList":[{...}]}, adds it as a STATEMENT_RESPONSE message to this group, scrolls to
     * the newest item and refreshes the input. The refresh maps to STATEMENT_BLOCKED when that
     * response is the newest item. An exception anywhere in the block ends the method with no
     * further steps.
     */
    @SuppressWarnings("unused")
    @Override
    public void sendStatementResponseMessage(StatementResponseVO statementResponse)
    {
        try {
            JSONObject jobj1 = statementResponse.toChatbotMdkApiJson();
            JSONArray responseList = new JSONArray();
            responseList.put(jobj1);
            JSONObject json = new JSONObject();
            json.put("responseList", responseList);

            //INFO: El JSON resultante se añade como mensaje de tipo STATEMENT_RESPONSE.
            MessageVO msg = MediktorApp.getBO(MessageBO.class).addMessage(MessageType.STATEMENT_RESPONSE, json.toString(), group.getExternUserGroupId());
            checkAddMessage(msg);
            lvChatMessages.smoothScrollToPosition(0);

            refreshInputMode();
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same payload as sendStatementResponseMessage, but typed STATEMENT_RESPONSE_HIDDEN,
     * and does not call refreshInputMode, so the current panel stays until another refresh.
     */
    @Override
    public void sendDynamicResponseMessage(StatementResponseVO statementResponse) {
        try {
            JSONObject jobj1 = statementResponse.toChatbotMdkApiJson();
            JSONArray responseList = new JSONArray();
            responseList.put(jobj1);
            JSONObject json = new JSONObject();
            json.put("responseList", responseList);

            //INFO: Ver la diferencia con sendStatementResponseMessage,
            MessageVO msg = MediktorApp.getBO(MessageBO.class).addMessage(MessageType.STATEMENT_RESPONSE_HIDDEN, json.toString(), group.getExternUserGroupId());
            checkAddMessage(msg);
            lvChatMessages.smoothScrollToPosition(0);
        } catch (Exception e) {
        }
    }

    /**
     * Remembered relevant message used by checkLastRelevantMessageAndUpdateInputIfNeeded; while it
     * is null that check always passes.
     */
    protected MessageVO lastRelevantMessage = null;

    /**
     * Refreshes the input and the restart button when either test passes, and returns whether it
     * did. okLast1 holds when nothing is remembered, no newest message exists, or the newest id is
     * null or differs from the remembered id. okLast2 holds when there is no newest message, its
     * id is null, or it equals the incoming id. Example: remembered A, newest B, incoming C passes
     * okLast1; remembered B, newest B, incoming C fails both, so nothing happens.
     */
    protected boolean checkLastRelevantMessageAndUpdateInputIfNeeded(MessageVO msg)
    {
        boolean processed = false;

        MessageVO relevantMsg = getChatsLastRelevantForInputMessage();
        boolean okLast1 = (lastRelevantMessage == null || (relevantMsg == null) ||
                !(relevantMsg.getId() != null && relevantMsg.getId().equals(lastRelevantMessage.getId())));

        boolean okLast2 = ((relevantMsg == null) || (relevantMsg.getId() == null) ||
                           (relevantMsg.getId().equals(msg.getId())));

        if (okLast1 || okLast2) {
            refreshInputMode();
            showRestartIfNeeded();

            processed = true;
        }

        return processed;
    }

    /**
     * After the base handling, a message shown by the leaker, a single message, or each message of
     * a list is checked against the newest relevant message; other notification types get only the
     * base handling.
     */
    @Override
    public void processMessage(RFMessageNotifyParams notification, RFMessage msg)
    {
        super.processMessage(notification, msg);

        if (msg instanceof ChatMessageLeaker.ShowMessageVO) {
            checkLastRelevantMessageAndUpdateInputIfNeeded(((ChatMessageLeaker.ShowMessageVO) msg).getMessage());
        } else if (msg instanceof MessageVO) {
            checkLastRelevantMessageAndUpdateInputIfNeeded((MessageVO) msg);
        } else if (msg instanceof MessageVL) {
            for (MessageVO loopMsg : ((MessageVL) msg)) {
                checkLastRelevantMessageAndUpdateInputIfNeeded(loopMsg);
            }
        }
    }

    /**
     * Scans from index 0 for the first message where isMine() is true, which is the user's newest
     * one; returns null if there is none.
     */
    protected MessageVO getMyLastMessage() {
        MessageVO lastMsg = null;

        MessageVL items = adapter.getItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isMine()) {
                    lastMsg = items.get(i);
                    break;
                }
            }
        }

        return lastMsg;
    }

    /**
     * Same scan for the first isPartner() message, the chatbot side's newest one; returns null if
     * there is none.
     */
    protected MessageVO getChatbotLastMessage() {
        MessageVO lastMsg = null;

        MessageVL items = adapter.getItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isPartner()) {
                    lastMsg = items.get(i);
                    break;
                }
            }
        }

        return lastMsg;
    }

    /**
     * The button is hidden unless the list is scrolled. If the user's newest message is CHAT, it
     * is hidden; otherwise the partner's newest message decides: STATEMENT shows it, while CHAT or
     * no message hides it. Any other type leaves the button as it was. Example: the list is
     * scrolled, the user's newest message is a STATEMENT_RESPONSE and the partner's is a
     * STATEMENT, so the button shows.
     */
    public void showRestartIfNeeded()
    {
        if (!hasScrolled) {
            btRestart.hide();
            return;
        }

        MessageVO lastMsg = getMyLastMessage();
        if (lastMsg != null && lastMsg.getType() == MessageType.CHAT) {
            btRestart.hide();
            return;
        } else {
            lastMsg = getChatbotLastMessage();
            if (lastMsg != null) {
                if (lastMsg.getType() == MessageType.STATEMENT) {
                    btRestart.show();
                } else if (lastMsg.getType() == MessageType.CHAT) {
                    btRestart.hide();
                }
            } else {
                btRestart.hide();
            }
        }
    }

    /**
     * Sends a REVERT chatbot command to the current group through MessageBO and hands the result
     * to checkAddMessage.
     */
    @Override
    public void undoWasClicked()
    {
        MessageVO msg = MediktorApp.getBO(MessageBO.class).addMessage(MessageType.CHATBOT_COMMAND, "REVERT", group.getExternUserGroupId());
        checkAddMessage(msg);
    }

    /**
     * Opens the statement description screen, with the short description as title and the extended
     * one as body, using the class from getExtendedClass; nothing happens when there is no current
     * activity.
     */
    @SuppressWarnings("NewApi")
    @Override
    public void messageInfoWasClicked(StatementVO sender)
    {
        Activity curActivity = MediktorApp.getInstance().getCurrentActivity();

        if (curActivity == null) {
            return;
        }

        //Open in WebView
        Intent intent = new Intent(curActivity, MediktorApp.getInstance().getExtendedClass(StatementDescriptionWebViewActivity.class));
        intent.putExtra("title", sender.getDescriptionShort());
        intent.putExtra("body", sender.getDescriptionExtended());
        MediktorApp.getInstance().getAppContext().startActivity(intent);
    }


    /**
     * Builds a group and sends it as a RELATION message. A specialist becomes the ADMIN member and
     * a product sets the product id. With both present, the description is text tmk1377 with
     * %FULLNAME% replaced. For a signed-in user, the message is added from the chat-line-created
     * callback of a chat line request; other users are sent to the login or register screen. With
     * either one missing, the description is text tmk1376 and the message is added at once.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void buySpecialistChatline(ExternUserVO mdkPro, ExternUserProductVO exProduct)
    {
        String jsonStr = null;
        ExternUserGroupVO exGroup = new ExternUserGroupVO();

        if (exProduct != null) {
            exGroup.setProductId(exProduct.getProductId());
        }

        if (mdkPro != null) {
            ExternUserGroupMemberVL exUserMemberVL = new ExternUserGroupMemberVL();
            ExternUserGroupMemberVO exUserMemberVO = new ExternUserGroupMemberVO(MediktorCoreApp.getBO(ExternUserGroupMemberBO.class).getNewGroupUserData());
            exUserMemberVO.setRole(GroupMemberRole.ADMIN);
            exUserMemberVO.setExternUser(mdkPro);
            exUserMemberVO.setExternUserId(mdkPro.getExternUserId());

            exUserMemberVL.add(exUserMemberVO);
            exGroup.setMembers(exUserMemberVL);
        }

        if (mdkPro != null && exProduct != null) {
            String str = Utils.replaceText(Utils.getText("tmk1377"), "%FULLNAME%", mdkPro.getFullName());
            exGroup.setMyDescription(str);
        } else {
            exGroup.setMyDescription(Utils.getText("tmk1376"));
        }

        JSONObject jsonObj = exGroup.toChatbotChatlineMdkApiJson();
        JSONObject finalJsonObj = new JSONObject();
        try {
            // The group JSON goes under the key relation; a JSONException here is only printed,
            // and the string is built from whatever the object then holds.
            finalJsonObj.put("relation", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonStr = finalJsonObj.toString();

        if (mdkPro != null && exProduct != null) {

            if (MediktorApp.getInstance().isAuthenticatedUser()) {
                ChatLineRequest req = new ChatLineRequest();
                // The request carries the specialist and product ids with createChatLine set to
                // false; the RELATION message is added only when the response runs its
                // chat-line-created callback.
                req.setCreateChatLine(false);
                req.setExternUserId(mdkPro.getExternUserId());
                req.setProductId(exProduct.getProductId());
                final ChatLineResponse respHandler = new ChatLineResponse();
                respHandler.setRequest(req);
                // String concatenation gives the lambda final values; the group id is read now,
                // not when the callback fires.
                final String fJsonStr = "" + jsonStr;
                final String fGroupId = "" + getGroup().getExternUserGroupId();
                respHandler.setOnChatLineCreatedCallback(() -> MediktorApp.getBO(MessageBO.class).addMessage(MessageType.RELATION, fJsonStr, fGroupId));
                MediktorApp.getBO(ExternUserGroupBO.class).doRequestChatLine(respHandler);
            } else {
                // Llamar a activity para hacer login/register
                if (MediktorApp.getInstance().getCurrentActivity() != null) {
                    // Nothing opens when there is no current activity; the extras pass a warning
                    // flag and the class of the activity that opened the screen.
                    Context context = MediktorApp.getInstance().getAppContext();
                    Intent intent = new Intent(context, MediktorApp.getInstance().getExtendedClass(RegOrLoginActivity.class));
                    intent.putExtra("showWarning", 1);
                    intent.putExtra("openedFrom", MediktorApp.getInstance().getCurrentActivity().getClass());
                    context.startActivity(intent);
                }
            }

        } else {
            // With a specialist or product missing, the relation is added straight away, without a
            // chat-line request or sign-in check.
            MediktorApp.getBO(MessageBO.class).addMessage(MessageType.RELATION, jsonStr, getGroup().getExternUserGroupId());
        }
    }

    @Override
    public void showSpecialistInfo(ExternUserVO mdkPro)
    {
    }
}
