package com.zenrolia.mediktor.chatlib.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.chatlib.view.fragment.ChatFragment;
import com.zenrolia.mediktor.chatlib.view.utils.MKChatColorAssigner;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatEmptyFooterViewHolder;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatLoadingMessagesViewHolder;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatMessageListAdapterItem;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatNextConsultationViewHolder;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatNextPageViewHolder;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatPreviousConsultationViewHolder;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatPreviousPageViewHolder;
import com.zenrolia.mediktor.chatlib.view.viewholder.ChatServerMessageListAdapterItem;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the chat messages
 */
public class ChatMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; each value
     * must stay distinct.
     */
    public static final int VIEWHOLDER_MESSAGE = 0;
    public static final int VIEWHOLDER_PREVIOUSPAGE = 1;
    public static final int VIEWHOLDER_NEXTPAGE = 2;
    public static final int VIEWHOLDER_PREVIOUSCONSULT = 3;
    public static final int VIEWHOLDER_NEXTCONSULT = 4;
    public static final int VIEWHOLDER_INVISIBLEFOOTER = 5;
    public static final int VIEWHOLDER_LOADINGMESSAGES = 6;
    public static final int VIEWHOLDER_SERVERMESSAGE = 7;


    /**
     * The 20dp default can be changed later through setEmptyFooterHeight.
     */
    protected int footerInvisibleElementHeight = UIUtils.dpToPx(20, MediktorCoreApp.getInstance().getAppContext());
    public String toReplace;

    public ChatFragment fragment;
    protected boolean disablePartnerActions = false;
    protected ExternUserGroupVO group;
    protected MessageVL items;
    /**
     * Upper date bound for every local page query. It is fixed in refreshMessages, so offsets of
     * later pages count against the same set of messages.
     */
    protected Date lastLoadedData;
    protected ExternUserVO otherUser;

    /**
     * Null means no server page has arrived yet. Zero means the server had nothing more, which
     * stops all further server loading.
     */
    protected Integer lastLoadedMessagesFromServerCount = null;
    /**
     * Offset and page size for local queries. Extra rows are appended at the end of items, so
     * items.size() is the next offset.
     */
    protected long lastOffset = 0;
    protected long msgCount = 30;
    /**
     * Raw size of the last local query, counted before filtering.
     */
    protected long lastLoadedCount = 0;
    protected boolean askingPagination = false;
    protected boolean hasNewPaginatedMessagesFromServer = false;

    /**
     * Standard constructor
     */
    public ChatMessageListAdapter(ChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Whether we should disable options of view and buttons (For chat details)
     *
     * @return True if they should be disabled, false otherwise
     */
    public boolean isDisablePartnerActions() {
        return disablePartnerActions;
    }

    /**
     * Set whether we should disable options of view and buttons (For chat details)
     *
     * @param disablePartnerActions True if they should be disabled, false otherwise
     */
    public void setDisablePartnerActions(boolean disablePartnerActions) {
        this.disablePartnerActions = disablePartnerActions;
    }

    public ExternUserGroupVO getGroup() {
        return group;
    }

    public void setGroup(ExternUserGroupVO group) {
        this.group = group;
    }

    @Override
    public int getItemCount() {
        //Messages plus the consultation cells and the loading cell
        int itemCount = (items != null ? items.size() : 0) + (hasNextConsult() ? 1 : 0) + (hasPreviousConsult() ? 1 : 0) + (isLoadingNewMessages() ? 1 : 0);

        //One more for the invisible footer
        return itemCount > 0 ? itemCount + 1 : itemCount;

    }

    /**
     * Filter the items that were introduced previously
     *
     * @param items the items to filter
     * @return the list resulting of the filter
     */
    protected List<MessageVO> filterRepeatedPreviousItems(List<MessageVO> items) {
        List<MessageVO> toReturn = new ArrayList<MessageVO>();
        for (int m = 0; m < items.size(); m++) {
            if (checkAddMessage(items.get(m))) {
                toReturn.add(items.get(m));
            }
        }
        return toReturn;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView;
        RecyclerView.ViewHolder holder = null;
        if (i == VIEWHOLDER_MESSAGE) {
            // Get views for a specific item layout and create a holder
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            rootView = inflater.inflate(R.layout.list_item_chat, viewGroup, false);
            holder = MediktorApp.getInstance().getNewInstance(ChatMessageListAdapterItem.class, new Object[]{rootView, fragment});
        } else if (i == VIEWHOLDER_PREVIOUSPAGE) {
            // Get views for a specific item layout and create a holder
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            rootView = inflater.inflate(R.layout.list_item_chat_previous, viewGroup, false);

            TextView tvPrevious = (TextView) rootView.findViewById(R.id.tvPrevious);
            tvPrevious.setText(Utils.getText("chat_oldermsg"));

            holder = MediktorApp.getInstance().getNewInstance(ChatPreviousPageViewHolder.class, new Object[]{rootView});
            //Event when the whole cell is clicked
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousPage();
                }
            });
        } else if (i == VIEWHOLDER_NEXTPAGE) {
            // Get views for a specific item layout and create a holder
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // This reuses the previous-page layout but fills tvNext.
            rootView = inflater.inflate(R.layout.list_item_chat_previous, viewGroup, false);

            TextView tvNext = (TextView) rootView.findViewById(R.id.tvNext);
            tvNext.setText(Utils.getText("chat_newermsg"));

            holder = MediktorApp.getInstance().getNewInstance(ChatNextPageViewHolder.class, new Object[]{rootView});
        } else if (i == VIEWHOLDER_PREVIOUSCONSULT) {
            // Get views for a specific item layout and create a holder
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            rootView = inflater.inflate(R.layout.list_item_chat_previous_consultation, viewGroup, false);

            TextView tvConsult = (TextView) rootView.findViewById(R.id.tvPreviousConsultation);
            tvConsult.setText(Utils.getText("chat_olderconsult"));

            holder = MediktorApp.getInstance().getNewInstance(ChatPreviousConsultationViewHolder.class, new Object[]{rootView});
        } else if (i == VIEWHOLDER_LOADINGMESSAGES) {
            // Get views for a specific item layout and create a holder
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            rootView = inflater.inflate(R.layout.chat_loading_messages_cell, viewGroup, false);
            holder = MediktorApp.getInstance().getNewInstance(ChatLoadingMessagesViewHolder.class, new Object[]{rootView});
        } else if (i == VIEWHOLDER_NEXTCONSULT) {
            // Get views for a specific item layout and create a holder
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            rootView = inflater.inflate(R.layout.list_item_chat_next_consultation, viewGroup, false);

            TextView tvConsult = (TextView) rootView.findViewById(R.id.tvNextConsultation);
            tvConsult.setText(Utils.getText("chat_newerconsult"));

            holder = MediktorApp.getInstance().getNewInstance(ChatNextConsultationViewHolder.class, new Object[]{rootView});
        } else if (i == VIEWHOLDER_INVISIBLEFOOTER) {
            // Get views for a specific item layout and create a holder
            rootView = new View(MediktorCoreApp.getInstance().getAppContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerInvisibleElementHeight);
            rootView.setLayoutParams(params);
            holder = MediktorApp.getInstance().getNewInstance(ChatEmptyFooterViewHolder.class, new Object[]{rootView});
        } else if (i == VIEWHOLDER_SERVERMESSAGE) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            rootView = inflater.inflate(R.layout.list_server_item_chat, viewGroup, false);
            holder = MediktorApp.getInstance().getNewInstance(ChatServerMessageListAdapterItem.class, new Object[]{rootView});
        }
        return holder;
    }

    public void getImage(String toReplace) {
        this.toReplace = toReplace;
    }

    /**
     * @param listPosition the current position of the list
     * @return the message associated to this position, or null if there was no message
     */
    public MessageVO getMessageFromListPosition(int listPosition) {
        //Skip the invisible footer at position 0
        int pos = listPosition - 1;

        //if next page is active or the consultation button, we should subtract one to find the real position of the message
        if (hasNextPage() || hasNextConsult()) {
            pos -= 1;
        }

        return pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Retrieve the data for that position
        if (viewHolder instanceof ChatEmptyFooterViewHolder) {
            ChatEmptyFooterViewHolder holder = (ChatEmptyFooterViewHolder) viewHolder;
            // The params are set again on bind so a recycled footer picks up a height changed by
            // setEmptyFooterHeight.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerInvisibleElementHeight);
            holder.rootView.setLayoutParams(params);
        } else if (viewHolder instanceof ChatMessageListAdapterItem) {
            ChatMessageListAdapterItem holder = (ChatMessageListAdapterItem) viewHolder;

            //Get the current message and the previous message
            MessageVO item = getMessageFromListPosition(i);
            // New messages are inserted at index 0, so position i-1 holds the newer neighbour and
            // i+1 the older one.
            MessageVO previousMessage = getMessageFromListPosition(i - 1);
            MessageVO nextMessage = getMessageFromListPosition(i + 1);

            if (item != null) {
                boolean shouldUpdateUI = false;

                //Read the message if it is unread
                if (!item.isRead() && !item.isMine()) {
                    item.setIsRead(true);
                    item.setReadDate(new Date());
                    item.setStatus(SyncStatus.NotSent);
                    item.save();
                    MediktorApp.getBO(MessageBO.class).doSyncMessage(item);

                    //The message has just been read
                    shouldUpdateUI = true;
                }

                boolean isOtherPerson = !item.isMine();
                boolean hasDifferentUserAsPrevious = (previousMessage == null || !previousMessage.getSourceId().equals(item.getSourceId()));
                boolean hasDifferentUserAsNext = (nextMessage == null || !nextMessage.getSourceId().equals(item.getSourceId()));

                //Do we have to show the user information about the external person that is writing?
                ExternUserVO externUserVO = group.getMemberWithExternUserId(item.getSourceId());

                //If the message is from someone else and the previous one is from a different user, show the image of this extern user
                if (isOtherPerson && hasDifferentUserAsPrevious) {
                    item.setShouldShowUserImage(true);
                    // False only for a message that became read during this bind.
                    item.setHasShownUserImage(!shouldUpdateUI);

                    String image = null;
                    if (externUserVO != null) {
                        image = externUserVO.getImageFace() != null ? externUserVO.getImageFace() : externUserVO.getImage();
                    }
                    holder.getImage(image != null ? GlobalConstants.MEDIA_URL(image) : null);
                } else {
                    item.setShouldShowUserImage(false);
                }

                //If the message is from someone else, there should be a name if next user is different than this one
                if (isOtherPerson && hasDifferentUserAsNext && externUserVO != null) {
                    item.setShouldShowName(true);
                    int color = MKChatColorAssigner.getInstance().getColorForExternUserGroupAndExternUser(group.getExternUserGroupId(), item.getSourceId());
                    item.setUserName(externUserVO.getName());
                    item.setNameColor(color);
                } else {
                    item.setShouldShowName(false);
                }

                //Set the item
                holder.setItem(item);
            }


        } else if (viewHolder instanceof ChatServerMessageListAdapterItem) {
            ChatServerMessageListAdapterItem holder = (ChatServerMessageListAdapterItem) viewHolder;

            //Get the current message
            MessageVO item = getMessageFromListPosition(i);

            //Set the item
            holder.setItem(item);

            //Read the message if it is unread
            if (!item.isRead()) {
                item.setIsRead(true);
                item.setReadDate(new Date());
                item.setStatus(SyncStatus.NotSent);
                item.save();
                MediktorApp.getBO(MessageBO.class).doSyncMessage(item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        //If it is the last item
        if (position == getItemCount() - 1) {

            //If we have previous consult
            if (hasPreviousConsult()) {
                return VIEWHOLDER_PREVIOUSCONSULT;
            }

            //If we are asking for pagination, we should show the cell that is loading
            if (isLoadingNewMessages()) {
                return VIEWHOLDER_LOADINGMESSAGES;
            }

            //If it the items is empty
            if (items == null || items.size() == 0) {
                if (hasNextPage()) {
                    return VIEWHOLDER_NEXTPAGE;
                } else if (hasNextConsult()) {
                    return VIEWHOLDER_NEXTCONSULT;
                }
            }
            //else if it is the second item and we have a new page
        } else if (position == 1) {
            if (hasNextPage()) {
                return VIEWHOLDER_NEXTPAGE;
            } else if (hasNextConsult()) {
                return VIEWHOLDER_NEXTCONSULT;
            }
            //else if it is the first item
        } else if (position == 0) {
            return VIEWHOLDER_INVISIBLEFOOTER;
        }

        //Return the type of the appropriate message
        MessageVO mess = getMessageFromListPosition(position);
        if (mess != null && mess.isServer()) {
            return VIEWHOLDER_SERVERMESSAGE;
        }

        //Else its a normal message
        return VIEWHOLDER_MESSAGE;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports the same id.
        return -1;
    }

    /**
     * Shows a new message that just arrived to this adapter
     *
     * @param item The Message to show
     */
    public void showNewMessage(MessageVO item) {
        //Set this item as a new message item
        item.setIsNewMessage(true);

        // Index 0 is the newest message and sits just after the footer and any next-consult row.
        items.add(0, item);

        // Example: with a next-consult row the message lands at adapter position 2, otherwise at
        // 1.
        int positionOfMessage = (hasNextConsult() ? 1 : 0) + 1;

        //If this user is a partner
        if (items.get(0).isOthers()) {
            //Force a redraw of all the user icons to hide them
            for (int m = 1; m < items.size(); ++m) {
                if (items.get(m).isMine() || items.get(m).isServer()) {
                    break;
                }
                items.get(m).setShouldShowUserImage(false);
            }

            //Add the position of the first item that has to be moved
            notifyItemInserted(positionOfMessage);

            //Draw again truly
            notifyItemRangeChanged(positionOfMessage, items.size());
        }
        //If it is from me or another user, just add
        else {
            notifyItemInserted(positionOfMessage);
        }
    }

    /**
     * Finds the given message in the list
     *
     * @param item The message to look for
     * @return the position of the message of the list, or -1 if there is no such an item
     */
    protected int checkUpdateMessage(MessageVO item) {
        if (item == null) {
            return -1;
        }

        if (group == null) {
            return -1;
        }

        //Check if the message is from the chat we have
        if (item.getGroupId() != null && !item.getGroupId().equals(group.getExternUserGroupId())) {
            return -1;
        }

        //Check if the message is in the list
        int positionOfMessage = -1;
        for (int mi = 0; mi < items.size(); mi++) {
            if (items.get(mi).getId().equals(item.getId())) {
                positionOfMessage = mi;
            }
        }

        return positionOfMessage;
    }

    /**
     * Check if there is an opened chat that has an older version of the given message
     *
     * @param item The message to check for changes
     * @return whether the message has been successfully updated or not
     */
    public boolean checkAndUpdateMessage(MessageVO item) {

        int positionOfMessage = checkUpdateMessage(item);

        if (positionOfMessage < 0) {
            return false;
        }

        //Update the item because if was found and it should update
        items.remove(positionOfMessage);
        // An index in items maps to that index plus 1 for the footer, plus 1 more when the
        // next-consult row is present.
        int pos = (hasNextConsult() ? 1 : 0) + 1;
        if (item.isChatVisible(item)) {
            // The message goes back at its old index only if it is still visible. Otherwise it
            // stays removed.
            items.add(positionOfMessage, item);
            notifyItemChanged(positionOfMessage + pos);
        } else {
            notifyItemRemoved(positionOfMessage + pos);
        }

        return true;

    }

    /**
     * Check if the message could be added to this chat
     *
     * @param item The desired {@link com.zenrolia.mediktor.lib.model.vo.MessageVO} to add
     * @return True if it could be added, false otherwise
     */
    public boolean checkAddMessage(MessageVO item) {
        if (item == null) {
            return false;
        }

        if (group == null) {
            return false;
        }

        //Check if the message is from the chat we have
        if (item.getGroupId() == null || !item.getGroupId().equals(group.getExternUserGroupId())) {
            return false;
        }

        //Check if the message is in the list
        if (checkUpdateMessage(item) >= 0) {
            return false;
        }

        return item.isChatVisible(item);
    }

    public ExternUserVO getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(ExternUserVO otherUser) {
        this.otherUser = otherUser;
    }

    public void setEmptyFooterHeight(int emptyFooterHeight) {
        this.footerInvisibleElementHeight = emptyFooterHeight;
        notifyItemChanged(0);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof ChatMessageListAdapterItem) {
            ((ChatMessageListAdapterItem) holder).continueAnimations();
        }

    }

    public MessageVL getItems() {
        return items;
    }

    public void setItems(MessageVL items) {
        this.items = items;
    }

    protected boolean shouldLoadNewMessages() {
        // Server loading continues until a server page comes back empty.
        return lastLoadedMessagesFromServerCount == null || lastLoadedMessagesFromServerCount > 0;
    }

    protected boolean isLoadingNewMessages() {
        return shouldLoadNewMessages() && askingPagination;
    }

    /**
     * Ask the model to load new messages
     */
    protected void loadNewMessages() {

        // Only one server request runs at a time. askingPagination is set before notifying, so the
        // new count already includes the loading row at its end.
        if (!askingPagination && shouldLoadNewMessages()) {
            askingPagination = true;
            MessageBO messageBO = MediktorApp.getBO(MessageBO.class);
            // The server request always asks for 30, not msgCount, starting at the current number
            // of loaded messages.
            messageBO.doSyncMessagesOfGroup(group.getId(), items.size(), 30, true);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    protected void newMessagesWereLoaded() {
        if (askingPagination && shouldLoadNewMessages()) {
            // Once the flag is cleared the count excludes the loading row, so getItemCount()
            // equals that row's former index.
            askingPagination = false;
            notifyItemRemoved(getItemCount());
        }
    }


    public boolean hasPreviousConsult(){
        //If it is chat details or has more pages it should return false
        if (disablePartnerActions || hasPreviousPage()) {
            return false;
        }

        //If there is no user return false
        //If there are no user groups return false
        if (otherUser == null || otherUser.getExternUserGroups() == null) {
            return false;
        }

        //Sort the consultations shared with the current user by date
        ExternUserGroupVL userGroups = otherUser.getExternUserGroupsWithExternUser(MediktorCoreApp.getInstance().getExternUserId());
        userGroups.sortByDate();

        //If this consult is not first one
        if (userGroups.indexOf(group) <= 0) {
            return false;
        }

        //Only for consultations with fewer than three members
        if (group.getMembers().size() < 3) {
            return true;
        }

        //Else return false
        return false;
    }

    public boolean hasNextConsult(){
        //If it is chat details or has more pages it should return false
        if (disablePartnerActions || hasPreviousPage()) {
            return false;
        }

        //If there is no user return false
        //If there are no user groups return false
        if (otherUser == null || otherUser.getExternUserGroups() == null) {
            return false;
        }

        //Sort the consultations shared with the current user by date
        ExternUserGroupVL userGroups = otherUser.getExternUserGroupsWithExternUser(MediktorCoreApp.getInstance().getExternUserId());
        userGroups.sortByDate();

        //If this consult is last
        if (userGroups.indexOf(group) >=  (userGroups.size() - 1)) {
            return false;
        }

        //Only for consultations with fewer than three members
        if (group.getMembers().size() < 3) {
            return true;
        }

        //Else return false
        return false;
    }

    public boolean hasNextPage() {
        return false;
    }

    /**
     * Whether there are enough messages to show the previous page or any message from the server is enough
     *
     * @return True if we can show the previous page, false otherwise
     */
    public boolean hasPreviousPage() {
        // Example: after refreshMessages loads 30 with msgCount 30 and offset 0, 0 + 30 == 30 is
        // true. A local page that comes back empty makes this false unless a server page just
        // arrived.
        return lastLoadedCount > 0 || lastOffset + msgCount == items.size() || hasNewPaginatedMessagesFromServer;
    }

    /**
     * Show the previous page if the amount of messages allow us
     */
    public void previousPage() {
        if (hasPreviousPage()) {

            lastOffset = items.size();

            //Get the messages and filter them
            List<MessageVO> msg = MediktorApp.getBO(MessageBO.class).getLastMessagesOfGroupTillDate(group.getExternUserGroupId(), lastLoadedData, lastOffset, msgCount);
            // An empty result sets this to 0, which lets the next call fall through to the server.
            lastLoadedCount = msg.size();

            if (msg.size() > 0) {
                items.addAll(items.size(), filterRepeatedPreviousItems(msg));
                notifyItemRangeChanged(0, getItemCount());
            } else if (msg.size() == 0) {
                this.notifyDataSetChanged();
            }
            // The server flag allows only one extra local page read per server arrival.
            hasNewPaginatedMessagesFromServer = false;
        } else if (shouldLoadNewMessages() && !isLoadingNewMessages()) {
            loadNewMessages();
        }
    }

    /**
     * Load the messages of the current consultation from the beginning and draw the lists
     */
    public void initPage() {
        List<MessageVO> msg = MediktorApp.getBO(MessageBO.class).getLastMessagesOfGroupTillDate(group.getExternUserGroupId(), lastLoadedData, lastOffset, msgCount);
        lastLoadedCount = msg.size();
        // A result of zero or one message goes through previousPage instead.
        if (msg.size() > 1) {
            items.addAll(items.size(), filterRepeatedPreviousItems(msg));
            notifyItemRangeChanged(0, getItemCount());
            // Example: 30 loaded with msgCount 30 gives 0, which stops server loading; 12 loaded
            // gives 12.
            lastLoadedMessagesFromServerCount = (int) (lastLoadedCount % msgCount);
        } else {
            previousPage();
        }
    }

    /**
     * Reloads the newest page and returns how many of those messages were unread before any row is
     * bound and marked read.
     */
    public int refreshMessages() {
        Date now = new Date();
        lastLoadedData = MediktorApp.getBO(MessageBO.class).getMaxMessageOrderDateOfGroup(group.getExternUserGroupId());
        // The bound becomes whichever is later of the newest stored message and now.
        if (lastLoadedData.before(now)) {
            lastLoadedData = now;
        }
        lastOffset = 0;
        items = MediktorApp.getBO(MessageBO.class).getLastMessagesOfGroupTillDate(group.getExternUserGroupId(), lastLoadedData, lastOffset, msgCount);
        lastLoadedCount = items.size();

        int unreadmessages = 0;

        if (items != null) {
            for (MessageVO m : items) {
                if (!m.isRead()) {
                    unreadmessages++;
                }
            }
        }

        notifyDataSetChanged();

        return unreadmessages;
    }

    public void newPaginatedMessagesHaveArrived(MessageVL messages) {
        // The loading row must be removed while askingPagination is still true. The flag and the
        // count then let previousPage read the synced messages from the local store. An empty
        // server page also stops further server requests.
        newMessagesWereLoaded();
        hasNewPaginatedMessagesFromServer = true;
        lastLoadedMessagesFromServerCount = Integer.valueOf(messages.size());
        previousPage();
    }
}
