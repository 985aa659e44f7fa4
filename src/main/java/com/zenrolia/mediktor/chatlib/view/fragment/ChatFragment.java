/*
 * Drives a chat screen for one group of users. Messages appear in a RecyclerView fed by
 * ChatMessageListAdapter, and a child input fragment reports typing, text sends and media picks
 * back through the delegate methods. The options menu is rebuilt from the group's RTC flag, my
 * role and the group status. Startup order matters: onCreate restores ids from saved state,
 * onViewCreated binds views, merges arguments with saved state, creates the adapter and then calls
 * updateData. From onResume until onPause, updates from the message bus arrive in processMessage
 * and refresh the shared group, otherUser and relation fields.
 */
package com.zenrolia.mediktor.chatlib.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.chatlib.view.activity.ChatActivity;
import com.zenrolia.mediktor.chatlib.view.activity.ChatbotSpecialistDetailActivity;
import com.zenrolia.mediktor.chatlib.view.adapter.ChatMessageListAdapter;
import com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.ChatTextInputFragment;
import com.zenrolia.mediktor.chatlib.view.utils.ChatMessageLeaker;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupMemberVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserProductVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.model.vo.helper.InternalEventType;
import com.zenrolia.mediktor.lib.model.vo.helper.InternalEventVO;
import com.zenrolia.mediktor.lib.model.ws.ChatLineRequest;
import com.zenrolia.mediktor.lib.model.ws.ChatLineResponse;
import com.zenrolia.mediktor.lib.model.ws.ExternUserListRequest;
import com.zenrolia.mediktor.lib.model.ws.ExternUserListResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.ProfileActivity;
import com.zenrolia.mediktor.mediktorui.activity.SpecialistDetailActivity;
import com.zenrolia.mediktor.mediktorui.activity.ValuationActivity;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistDetailProductViewHolder;
import com.zenrolia.mediktor.mediktorui.firebase.MediktorFcmListenerService;
import com.zenrolia.mediktor.mediktorui.fragment.ChatInputFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Serves as delegate for both the generic and the text input child fragments;
 * setInputFragmentDelegates assigns it on whatever fragment getNewInputFragment returns.
 */
public class ChatFragment
        extends GenericFragment implements ChatInputFragment.ChatInputFragmentDelegate, ChatTextInputFragment.ChatTextInputFragmentDelegate
{

    public boolean isDisablePartnerActions() {
        return disablePartnerActions;
    }

    /**
     * The adapter only sees a new value at the next refreshMessages, and the menu only at the next
     * refreshMenu. The bundle key disablePartnerActions also sets this flag.
     */
    public void setDisablePartnerActions(boolean disablePartnerActions) {
        this.disablePartnerActions = disablePartnerActions;
    }

    public ExternUserVO getOtherUser()
    {
        return otherUser;
    }

    /**
     * Replaces the field only; the adapter receives the new user at the next refreshMessages.
     */
    public void setOtherUser(ExternUserVO otherUser)
    {
        this.otherUser = otherUser;
    }

    public ExternUserGroupVO getGroup()
    {
        return group;
    }

    /**
     * Also called by processMessage when a synced copy of the same group arrives; callers must
     * then refresh the title, status and validation themselves.
     */
    public void setGroup(ExternUserGroupVO group)
    {
        this.group = group;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        super.onCreateOptionsMenu(menu, inflater);

        // RTC groups get menu_video and all others get menu_chat. innerMenu is kept so that
        // refreshMenu and updateMenuTexts can edit the items later.
        if (group.isRTCGroup()) {
            inflater.inflate(R.menu.menu_video, menu);
        } else {
            inflater.inflate(R.menu.menu_chat, menu);
        }
        this.innerMenu = menu;

        if (group.isRTCGroup()) {
            // In RTC groups the video call item is hidden unless my role's value is 2; a null role
            // leaves the item as inflated.
            if (group.getMyRole() != null && group.getMyRole().getValue() != 2) {
                this.innerMenu.findItem(R.id.menu_chat_videocall).setVisible(false);
            }

        } else  if (group.getMyRole() != null && group.getMyRole().getValue() == 2) {

            // Upgrade items are handled here only for non-RTC groups where my role's value is 2.
            MenuItem menuUpgradeVideo = this.innerMenu.findItem(R.id.menu_upgrade_video);
            MenuItem menuUpgradeCall = this.innerMenu.findItem(R.id.menu_upgrade_call);
            // Walks the visible products of the first user who holds my role, so at least one such
            // user must exist. Product id "5" reveals the video upgrade item and "6" the call
            // upgrade item. Both titles come from text key "94" with %PRODUCT_NAME% replaced by
            // the product description.
            if (group.getStatus().equals(GroupStatus.OPEN)) {
                for (ExternUserProductVO externUserProductVO: group.getUsersWithRole(group.getMyRole()).get(0).getExternUserProducts().filterByVisible()){
                    if (externUserProductVO.getProduct().getProductId().equals("5")){
                        menuUpgradeVideo.setVisible(true);
                        menuUpgradeVideo.setTitle(Utils.replaceText(Utils.getText("94"), "%PRODUCT_NAME%",externUserProductVO.getProduct().getDescription()));
                    }
                    if (externUserProductVO.getProduct().getProductId().equals("6")) {
                        menuUpgradeCall.setTitle(Utils.replaceText(Utils.getText("94"), "%PRODUCT_NAME%", externUserProductVO.getProduct().getDescription()));
                        menuUpgradeCall.setVisible(true);
                    }
                }
            } else {
                // A group that is not OPEN never offers upgrades from this method.
                menuUpgradeCall.setVisible(false);
                menuUpgradeVideo.setVisible(false);
            }

        }



        // refreshMenu runs last and may change visibility or titles set above, so it has the final
        // word on the menu.
        refreshMenu();
    }

    public void openMemberProfile(String externUserId) {

        // The current activity comes from the app singleton rather than getActivity(), and it is
        // the one that starts the profile screen.
        Activity act = MediktorApp.getInstance().getCurrentActivity();
        // An ADMIN member opens a specialist detail screen; the fixed id "mediktorChatbotId"
        // selects the chatbot variant. Any other member opens the plain profile screen. All three
        // activity classes are resolved through getExtendedClass.
        if (getGroup().getRoleOfExternUserId(externUserId) == GroupMemberRole.ADMIN) {
            Intent i;
            if (externUserId.equals("mediktorChatbotId")) {
                i = new Intent(act, MediktorApp.getInstance().getExtendedClass(ChatbotSpecialistDetailActivity.class));
            } else {
                i = new Intent(act, MediktorApp.getInstance().getExtendedClass(SpecialistDetailActivity.class));
            }
            i.putExtra("externUserId", externUserId);
            act.startActivity(i);
        } else {
            if (act != null) {
                Intent i = new Intent(act, MediktorApp.getInstance().getExtendedClass(ProfileActivity.class));
                i.putExtra("externUserId", externUserId);
                act.startActivity(i);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is about to show. Clearing and re-inflating discards
        // visibility left by earlier calls, so refreshMenu below rebuilds the menu from the
        // current group state. With no current activity, the existing items are kept.
        this.innerMenu = menu;

        if (MediktorApp.getInstance().getCurrentActivity() != null) {
            menu.clear();

            if (group.isRTCGroup()) {
                MediktorApp.getInstance().getCurrentActivity().getMenuInflater().inflate(R.menu.menu_video, menu);
            } else {
                MediktorApp.getInstance().getCurrentActivity().getMenuInflater().inflate(R.menu.menu_chat, menu);
            }
        }

        super.onPrepareOptionsMenu(menu);

        refreshMenu();
    }

    /**
     * Sets the titles of the reopen, history and close items from localized text keys.
     */
    protected void updateMenuTexts() {

        if (innerMenu != null) {


            MenuItem menuItemClose = innerMenu.findItem(R.id.menu_chat_close);
            MenuItem menuItemReopen = innerMenu.findItem(R.id.menu_chat_reopen);
            MenuItem menuItemHistory = innerMenu.findItem(R.id.menu_chat_history);

            // Each item is null-checked because findItem returns null for ids missing from the
            // inflated menu resource.
            if (menuItemReopen != null) {
                menuItemReopen.setTitle(Utils.getText("partner_options_open"));
            }
            if (menuItemHistory != null) {
                menuItemHistory.setTitle(Utils.getText("partner_options_history"));
            }
            if (menuItemClose != null) {
                menuItemClose.setTitle(Utils.getText("partner_options_close"));
            }
        }
    }

    /**
     * Handles three cases: an RTC group where my role's value is 2, an RTC group with any other
     * role, and a non-RTC group. Every case edits innerMenu and changes nothing while it is still
     * null.
     */
    public void refreshMenu() {

        updateMenuTexts();

        if (group.isRTCGroup()) {

            if (group.getMyRole() != null && group.getMyRole().getValue() == 2) {
                if (innerMenu != null) {
                    MenuItem menuItemVideoCall = innerMenu.findItem(R.id.menu_chat_videocall);
                    MenuItem menuItemClose = innerMenu.findItem(R.id.menu_chat_close);

                    if (menuItemVideoCall != null) {
                        menuItemVideoCall.setVisible(true);
                    }
                    // Stays empty when no matching product is found, which leaves the video call
                    // item with a blank title.
                    String productName = "";

                    // For group product "6" the title is the name of my own visible product with
                    // id "6"; if several match, the last one wins. getProductId must be non-null
                    // here.
                    if (group.getProductId().equals("6")) {
                        for (ExternUserProductVO externUserProductVO : group.getUsersWithRole(group.getMyRole()).get(0).getExternUserProducts().filterByVisible()) {
                            if (externUserProductVO.getProduct().getProductId().equals("6")) {
                                productName = externUserProductVO.getProductName();
                            }
                        }
                    } else if (group.getProductId().equals("5")) {
                        // For group product "5" the title is a fixed localized text rather than a
                        // product name.
                        productName = Utils.getText("accept_videoconf");
                    } else {
                        // Any other product hides both video call and close. The partner check
                        // below can still make close visible again.
                        if(menuItemVideoCall != null) {
                            menuItemVideoCall.setVisible(false);
                        }

                        if(menuItemClose != null) {
                            menuItemClose.setVisible(false);
                        }
                    }


                    if (menuItemVideoCall != null) {
                        menuItemVideoCall.setTitle(productName);
                    }

                    MenuItem menuItemReopen = innerMenu.findItem(R.id.menu_chat_reopen);
                    MenuItem menuItemHistory = innerMenu.findItem(R.id.menu_chat_history);

                    // Close, reopen and history are only managed when all three items exist in the
                    // inflated menu.
                    if (menuItemClose != null && menuItemHistory != null && menuItemReopen != null) {
                        // Partner actions appear only for a partner user whose role is ADMIN, and
                        // only while disablePartnerActions is false. An OPEN group shows close.
                        // Any other status shows reopen and hides video call. History stays hidden
                        // either way.
                        if (MediktorApp.getInstance().getExternUser() != null && MediktorApp.getInstance().getExternUser().isPartner() && getGroup()
                                .getMyRole() == GroupMemberRole.ADMIN && !disablePartnerActions) {
                            if (getGroup().getStatus() == GroupStatus.OPEN) {
                                menuItemClose.setVisible(true);
                                menuItemReopen.setVisible(false);
                            } else {
                                if (menuItemVideoCall != null) {
                                    menuItemVideoCall.setVisible(false);
                                }
                                menuItemClose.setVisible(false);
                                menuItemReopen.setVisible(true);
                            }
                            menuItemHistory.setVisible(false);
                        } else {
                            menuItemReopen.setVisible(false);
                            menuItemClose.setVisible(false);
                            menuItemHistory.setVisible(false);
                        }
                    }

                }
            } else {
                // RTC groups with any other role lose the video call and close items; reopen and
                // history keep their inflated state.
                if (innerMenu != null) {
                    MenuItem menuItemVideoCall = innerMenu.findItem(R.id.menu_chat_videocall);
                    MenuItem menuItemClose = innerMenu.findItem(R.id.menu_chat_close);
                    if (menuItemVideoCall != null) {
                        menuItemVideoCall.setVisible(false);
                    }
                    if(menuItemClose != null) {
                        menuItemClose.setVisible(false);
                    }
                }

            }
        } else {
            if (innerMenu == null) {
                return;
            }

            MenuItem menuItemClose = innerMenu.findItem(R.id.menu_chat_close);
            MenuItem menuItemReopen = innerMenu.findItem(R.id.menu_chat_reopen);
            MenuItem menuItemHistory = innerMenu.findItem(R.id.menu_chat_history);
            MenuItem menuItemVideoCall = innerMenu.findItem(R.id.menu_chat_videocall);
            MenuItem menuItemUpgradeCall = innerMenu.findItem(R.id.menu_upgrade_call);
            MenuItem menuItemUpgradeVideo = innerMenu.findItem(R.id.menu_upgrade_video);

            // The non-RTC upgrade handling below sits inside this check, so a menu lacking close,
            // history or reopen never shows upgrade items from here.
            if (menuItemClose != null && menuItemHistory != null && menuItemReopen != null) {
                if (MediktorApp.getInstance().getExternUser() != null && MediktorApp.getInstance().getExternUser().isPartner() && getGroup()
                        .getMyRole() == GroupMemberRole.ADMIN && !disablePartnerActions) {
                    if (getGroup().getStatus() == GroupStatus.OPEN) {
                        menuItemClose.setVisible(true);
                        menuItemReopen.setVisible(false);
                    } else {
                        menuItemClose.setVisible(false);
                        menuItemReopen.setVisible(true);
                    }
                    menuItemHistory.setVisible(false);
                } else {
                    menuItemReopen.setVisible(false);
                    menuItemClose.setVisible(false);
                    menuItemHistory.setVisible(false);
                }


                // Upgrade items are titled from text key "tmk35" with %PRODUCTO% replaced by the
                // product name, id "5" for video and "6" for call. A group that is not OPEN hides
                // both.
                if (group.getMyRole() != null && group.getMyRole() == GroupMemberRole.ADMIN) {

                    if (group.getStatus().equals(GroupStatus.OPEN)) {
                        for (ExternUserProductVO externUserProductVO : group.getUsersWithRole(group.getMyRole()).get(0).getExternUserProducts().filterByVisible()) {
                            if (externUserProductVO.getProduct().getProductId().equals("5")) {
                                String product = Utils.replaceText(Utils.getText("tmk35"), "%PRODUCTO%", externUserProductVO.getProductName());
                                if (menuItemUpgradeVideo != null) {
                                    menuItemUpgradeVideo.setVisible(true);
                                    menuItemUpgradeVideo.setTitle(product);
                                }
                            }
                            if (externUserProductVO.getProduct().getProductId().equals("6")) {
                                String product = Utils.replaceText(Utils.getText("tmk35"), "%PRODUCTO%", externUserProductVO.getProductName());
                                if (menuItemUpgradeCall != null) {
                                    menuItemUpgradeCall.setVisible(true);
                                    menuItemUpgradeCall.setTitle(product);
                                }
                            }
                        }

                    } else {
                        if (menuItemUpgradeCall != null) {
                            menuItemUpgradeCall.setVisible(false);
                        }
                        if (menuItemUpgradeVideo != null) {
                            menuItemUpgradeVideo.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {


        // The upgrade branches do not return true, so execution continues and ends in
        // super.onOptionsItemSelected for these items.
        if (item.getItemId() == R.id.menu_upgrade_call) {
            // The number passed here is the product id that showDialogUpgradeConfirm matches as a
            // string and maps to upgradeAudio.
            showDialogUpgradeConfirm(6);
        }

        if (item.getItemId() == R.id.menu_upgrade_video) {
            showDialogUpgradeConfirm(5);

        }

        if (item.getItemId() == R.id.menu_chat_videocall)
        {
            // Sends the dial signal only when my role's value is 2; otherwise the item is consumed
            // with no effect.
            videocallDial();
            return true;
        }


        // After confirmation the status is set to OPEN locally and the group is synced. The screen
        // itself refreshes when processMessage receives an ExternUserGroupVO with the same id.
        if (item.getItemId() == R.id.menu_chat_reopen)
        {

            Activity detail = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(detail);
            builder.setTitle(Utils.getText("alert_title"));
            builder.setMessage(Utils.getText("chat_reopen_alert"));
            builder.setPositiveButton(Utils.getText("ok"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    ChatFragment.this.getGroup().setStatus(GroupStatus.OPEN);
                    MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroup(ChatFragment.this.getGroup());
                }
            });
            // Cancel only dismisses the dialog; the group is left untouched.
            builder.setNegativeButton(Utils.getText("cancelar"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.show();
            return true;
        }

        if (item.getItemId() == R.id.menu_chat_close)
        {

            Activity detail = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(detail);
            builder.setTitle(Utils.getText("alert_title"));
            builder.setMessage(Utils.getText("chat_close_alert"));
            builder.setPositiveButton(Utils.getText("ok"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Same flow as reopen but with CLOSED. checkGroupStatus then blocks input once
                    // the synced group comes back through processMessage.
                    ChatFragment.this.getGroup().setStatus(GroupStatus.CLOSED);
                    MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroup(ChatFragment.this.getGroup());
                }
            });
            builder.setNegativeButton(Utils.getText("cancelar"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.show();
            return true;
        }

        if (item.getItemId() == R.id.menu_chat_history)
        {

            String externUserId = null;

            // The profile opens only when exactly one OWNER other than me exists. With zero or
            // several owners nothing opens, but the item is still reported as handled.
            ExternUserGroupMemberVL filteredMembers = group.getMembersOtherThanMeWithRole(GroupMemberRole.OWNER);
            if (filteredMembers != null && filteredMembers.size() == 1)
            {
                externUserId = filteredMembers.get(0).getExternUserId();
            }

            if (externUserId != null)
            {
                Activity detail = getActivity();

                if (detail != null)
                {
                    Intent i = new Intent(detail, ProfileActivity.class);
                    i.putExtra("externUserId", externUserId);
                    detail.startActivity(i);
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // PROTECTED ATTRIBUTES
    protected ExternUserExternUserVO relation;

    protected ChatMessageListAdapter adapter;

    /**
     * Position 0 holds the newest message. Sending scrolls to 0, the scroll button targets 0, and
     * older pages load as the first visible position nears the end of the list.
     */
    protected ChatListView lvChatMessages;
    protected FloatingActionButton btScroll;

    protected ChatInputFragment inputFragment;

    /**
     * onViewCreated points both mainLayout and backgroundImage at the fragment's root view.
     */
    protected View mainLayout;
    public View backgroundImage;
    protected ImageView blurBackground;

    protected ExternUserVO otherUser;
    protected ExternUserGroupVO group;
    /**
     * The last menu handed to onCreateOptionsMenu or onPrepareOptionsMenu; it stays null until
     * then, and the menu methods check for that.
     */
    protected Menu innerMenu;

    protected View vProductUpgrade;
    protected SpecialistDetailProductViewHolder vhProductUpgrade;
    protected TextView tvProductName;
    protected TextView tvProductDescription;
    protected TextView tvPrice;
    protected TextView tvPriceFooter;

    protected TextView tvStatementShowMore;
    protected LinearLayout rlStatementShowMore;


    protected TextView tvValidation;
    protected TextView ivMainImageNotification;

    /**
     * Set to the adapter's item count while the user is scrolled away from the newest messages or
     * when a page arrives, and reset to 0 near the newest message.
     */
    protected int numMsg;
    protected int numMsg2;


    /**
     * Starts as CLOSED; getCurrentStatus compares it with the group's status to detect a
     * transition.
     */
    protected GroupStatus status = GroupStatus.CLOSED;
    protected boolean disablePartnerActions = false;


    protected TextView tvBtnText;
    protected CardView btValidation;
    protected RelativeLayout rvValidation;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Overwrite is true so that a recreated fragment replaces any state with the ids saved in
        // onSaveInstanceState. Arguments are only read later, in onViewCreated.
        loadParametersFromBundle(savedInstanceState, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated root later also serves as the background target in setBackground.
        View view = inflater.inflate(R.layout.layout_chat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mainLayout = view;
        backgroundImage = view;
        lvChatMessages = view.findViewById(R.id.lvChatMessages);

        // Runs before the other view lookups. It places the input child fragment into container
        // chat_text_input through a committed transaction.
        initInputFragment(mainLayout);


        btScroll = mainLayout.findViewById(R.id.btScroll);

        vProductUpgrade = mainLayout.findViewById(R.id.vProductUpgrade);
        vhProductUpgrade =  new SpecialistDetailProductViewHolder(vProductUpgrade);

        tvStatementShowMore = mainLayout.findViewById(R.id.statement_show_more);
        rlStatementShowMore = (LinearLayout) mainLayout.findViewById(R.id.rl_statement_show_more);
        tvStatementShowMore.setText(Utils.getText("tmk1073"));
        tvValidation = mainLayout.findViewById(R.id.tvValidation);
        ivMainImageNotification = mainLayout.findViewById(R.id.ivMainImageNotification);
        tvBtnText = mainLayout.findViewById(R.id.tvBtnText);
        btValidation = mainLayout.findViewById(R.id.btValidation);
        rvValidation =mainLayout.findViewById(R.id.rvValidation);
        tvValidation = mainLayout.findViewById(R.id.tvValidation);
        // Left empty until updateValidation fills it from a text key.
        tvValidation.setText("");
        btValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openValidate();
            }
        });


        // A first visible position of 0 or 1 counts as being at the newest messages. In that case
        // the scroll button and the notification badge are hidden and numMsg is reset. Otherwise
        // the button shows and numMsg takes the item count.
        lvChatMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pos = ((LinearLayoutManager) lvChatMessages.getLayoutManager()).findFirstVisibleItemPosition();
                if (pos <= 1) {
                    btScroll.hide();
                    ivMainImageNotification.setVisibility(View.INVISIBLE);
                    numMsg = 0;
                }
                else
                {
                    btScroll.show();
                    numMsg=adapter.getItemCount();
                }
            }
        });
        // Loads the previous page when scrolling near the oldest loaded messages
        lvChatMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int pos = ((LinearLayoutManager) lvChatMessages.getLayoutManager()).findFirstVisibleItemPosition();
                // Example: with 50 items the threshold is 30, so once the first visible position
                // passes 30 a page load is posted on every scroll event. Posting moves the adapter
                // change out of the scroll callback, where RecyclerView does not allow adapter
                // updates.
                if (pos > adapter.getItemCount() - 20) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            adapter.previousPage();
                        }
                    });
                }
            }
        });

        btScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the newest message, so this returns to the bottom of the
                // conversation.
                lvChatMessages.smoothScrollToPosition(0);
            }
        });

        // Arguments are read without overwrite and only fill fields that are still null. Saved
        // state is read after them with overwrite. For example, if both carry externUserGroupId,
        // the saved id wins.
        loadParametersFromBundle(getArguments(), false);
        loadParametersFromBundle(savedInstanceState, true);


        // Created after the parameters are loaded. getNewInstance builds the adapter with this
        // fragment as its constructor argument, and refreshMessages inside updateData then hands
        // it the group.
        adapter = getNewAdapter();
        lvChatMessages.setAdapter(adapter);

        lvChatMessages.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Views that are being removed report NO_POSITION and get no offset.
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Every item gets a 4 dp margin on the left, right and bottom. Only position 0
                // also gets a top margin, so adjacent items are separated by a single margin.
                int margin = UIUtils.dpToPx(4, MediktorApp.getInstance().getAppContext());

                outRect.bottom = margin;
                outRect.right = margin;
                outRect.left = margin;
                if (itemPosition == 0) {
                    outRect.top = margin;
                }
            }

        });


        // Must exist before onResume, which subscribes this fragment to messageLeaker.showMessage.
        // Since onResume follows onViewCreated, it does.
        messageLeaker = new ChatMessageLeaker();

        // Runs the first full load: messages, background, sync, title, status, relation and
        // upgrade card.
        updateData();
    }

    /**
     * Request codes that onActivityResult uses to tell results apart; REQUEST_APP_SETTINGS belongs
     * to openAppSettings.
     */
    protected static final int REQUEST_APP_SETTINGS = 1;
    public static final int   MEDIA_GALLERY = 100;
    public static final int   MEDIA_PHOTO = 101;
    public static final int   MEDIA_VIDEO = 102;

    public void openGallery() {
        // Picks from external images. Below API 23 the type is also set, and Intent.setType clears
        // the data URI set in the constructor, so there the pick goes by type alone.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= 23) {
            startActivityForResult(intent, MEDIA_GALLERY);
        }  else {
            intent.setType("image/*,video");
            startActivityForResult(intent, MEDIA_GALLERY);
        }
    }

    /**
     * Set by openCamera before launching the capture. onActivityResult falls back to it when the
     * camera returns no uri or bitmap, then clears it so a stale uri is not reused.
     */
    Uri mPhotoUri = null;

    public void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only when some activity can handle the capture. getActivity() must be non-null
        // here.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            ContentValues values = new ContentValues();
            // An empty MediaStore row is inserted to obtain a content uri, and EXTRA_OUTPUT tells
            // the camera app to write the full image there.
            mPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(intent, MEDIA_PHOTO);
        }
    }

    public void openVideo() {
        // No EXTRA_OUTPUT is given, so the recorded video's uri comes back in the result intent,
        // which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, MEDIA_VIDEO);
        }
    }

    /**
     * With overwrite false, only a group or user that is still null is filled; with true both are
     * replaced. An unknown group id still yields a placeholder group carrying just that id, so
     * later syncs have something to send. A user id not found locally leaves otherUser unchanged.
     * disablePartnerActions is applied whenever its key is present, regardless of overwrite.
     */
    protected void loadParametersFromBundle(Bundle bundle, boolean overwrite)
    {
        if (bundle != null)
        {
            if (bundle.containsKey("externUserGroupId") && (group == null || overwrite))
            {
                String externUserGroupId = bundle.getString("externUserGroupId");

                if (externUserGroupId != null)
                {
                    ExternUserGroupVO externUserGroup = MediktorApp.getBO(ExternUserGroupBO.class).getGroupById(externUserGroupId);

                    if (externUserGroup != null)
                    {
                        group = externUserGroup;
                    }
                    else
                    {
                        group = new ExternUserGroupVO();
                        group.setExternUserGroupId(externUserGroupId);
                    }
                }
            }

            if (bundle.containsKey("externUserId") && (otherUser == null || overwrite))
            {
                String externUserId = bundle.getString("externUserId");

                ExternUserVO externUser = null;

                if (externUserId != null)
                {
                    externUser = MediktorApp.getBO(ExternUserBO.class).getUserById(externUserId);
                }

                if (externUser != null)
                {
                    otherUser = externUser;
                }
            }

            if (bundle.containsKey("disablePartnerActions")) {
                disablePartnerActions = bundle.getBoolean("disablePartnerActions", false);
            }
        }
    }

    /**
     * Requests a chat line for the group's product from the first other member offering it, if that product is active.
     */
    protected void chatClosed() {

        // The label lets every inner exit leave both loops. Only the first product equal to the
        // group's product, across all other users, is considered; if it is inactive, the loop
        // stops without sending a request.
        outerloop:
        for (ExternUserVO externUserVO : group.getUsersOtherThanMe()) {
            for (ExternUserProductVO externUserProductVO : externUserVO.getExternUserProducts()) {
                if (externUserProductVO.getProduct().equals(group.getProduct())) {
                    if (externUserProductVO.isActive()) {
                        group.setChatLineProduct(externUserProductVO);
                        // Reads the product back from the group and gives up when it, or its user,
                        // is null.
                        ExternUserProductVO externUserProductVO1 = group.getChatLineProduct();

                        if (externUserProductVO1 == null) break outerloop;

                        ExternUserVO externUserVO1 = externUserProductVO1.getExternUser();

                        if (externUserVO1 == null) break outerloop;

                        ChatLineRequest request = new ChatLineRequest();
                        request.setProductId(externUserProductVO1.getProductId());
                        request.setExternUserId(externUserVO1.getExternUserId());
                        // createChatLine is false. The request travels wrapped in a response
                        // object handed to doRequestChatLine, and nothing here reads its result.
                        request.setCreateChatLine(false);
                        ChatLineResponse response = new ChatLineResponse();
                        response.setRequest(request);
                        MediktorApp.getBO(ExternUserGroupBO.class).doRequestChatLine(response);
                        break outerloop;

                    } else {
                        break outerloop;
                    }
                }
            }
        }
    }

    public void forceCheck()
    {
        // Resets the adapter's paging before asking for a group sync, so pages that arrive
        // afterwards start from the first page again.
        adapter.initPage();
        MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroup(group);
    }

    @Override
    public void updateData()
    {
        // Order matters here. refreshMessages pushes the current group into the adapter before
        // forceCheck resets paging and syncs. checkGroupStatus then sets the input state and menu
        // from the group's status.
        super.updateData();

        refreshMessages();
        setBackground();
        forceCheck();
        reloadTitleInfo();
        checkGroupStatus();
        // The relation is fetched while none is known yet. The result arrives as an
        // ExternUserListResponse in processMessage.
        if(relation == null && group.getUsersOtherThanMe().size() > 0 && MediktorApp.getInstance().getExternUser() != null) {
            getExternUserRelation();
        }
        // Runs last so the upgrade card reflects the otherUser and relation known at this point.
        checkUpgradeProduct();
    }

    TimerTask taskWriting;
    /**
     * The Timer fires on its own thread, so the task posts to handlerWriting, bound to the thread
     * that constructed the fragment, and stopWriting runs there.
     */
    Timer timerWriting = new Timer();
    Handler handlerWriting = new Handler();
    Runnable runnableStopWriting = new Runnable() {
        @Override
        public void run() {
            stopWriting();
        }
    };

    @Override
    public void startWriting() {

        // Each call cancels the pending stop and schedules a new one, so the indicator ends 3000
        // ms after the last call. For example, calls at 0 s and 2 s produce a stop at 5 s.
        if (taskWriting != null) {
            taskWriting.cancel();
            taskWriting = null;
        }

        taskWriting = new TimerTask() {
            @Override
            public void run() {
                handlerWriting.post(runnableStopWriting);
            }
        };

        timerWriting.schedule(taskWriting, 3000);

        if (MediktorApp.getInstance().getExternUser() != null) {
            // Announces typing with this group's id. stopWriting sends the same call with a null
            // group id.
            MediktorApp.getBO(ExternUserBO.class).doNotifyExternUserWriting(MediktorApp.getInstance().getExternUser(), getGroup().getExternUserGroupId());
        }
    }

    @Override
    public void stopWriting() {
        // Also reached from the timer, so it clears the task before announcing that typing has
        // stopped.
        if (taskWriting != null) {
            taskWriting.cancel();
            taskWriting = null;
        }
        if (MediktorApp.getInstance().getExternUser() != null) {
            MediktorApp.getBO(ExternUserBO.class).doNotifyExternUserWriting(MediktorApp.getInstance().getExternUser(), null);
        }
    }

    @Override
    public void onDestroy() {
        // A stop is announced only if one was still pending. Cancelling the timer ends its thread,
        // and removing callbacks drops a stop that was already posted but had not yet run.
        if (taskWriting != null) stopWriting();
        timerWriting.cancel();
        handlerWriting.removeCallbacks(runnableStopWriting);
        super.onDestroy();
    }



    // PROTECTED METHODS (INITIALIZE VIEWS)
    protected void initInputFragment(final View view)
    {
        // A subclass may return null from getNewInputFragment, in which case the screen has no
        // input area and no delegates are set.
        inputFragment = getNewInputFragment();
        if (inputFragment != null)
        {
            setInputFragmentDelegates(inputFragment);
            addCurrentInputFragmentToView(view);
        }
    }

    protected ChatMessageListAdapter getNewAdapter()
    {
        // Overridable factory; the adapter receives this fragment as its single constructor
        // argument.
        return MediktorCoreApp.getInstance().getNewInstance(ChatMessageListAdapter.class, new Object[]{this});
    }
    protected ChatInputFragment getNewInputFragment()
    {
        // The default input is the text input fragment; setInputFragmentDelegates then gives it
        // the extra text delegate as well.
        return new ChatTextInputFragment();
    }
    protected void addCurrentInputFragmentToView(View view)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace swaps out whatever fragment already sits in chat_text_input.
        transaction.replace(R.id.chat_text_input, inputFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    protected void setInputFragmentDelegates(ChatInputFragment fragment)
    {
        // Both delegate fields point at this fragment, so typing, text sends and media clicks all
        // land here.
        fragment.inputFragmentDelegate = this;
        if(fragment instanceof ChatTextInputFragment) {
            ((ChatTextInputFragment) fragment).textInputFragmentDelegate = this;
        }
    }


    // FRAGMENT METHODS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery result's uri comes from the returned intent. The local mPhotoUri only
        // shadows the field inside this branch.
        if (requestCode == MEDIA_GALLERY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri mPhotoUri = data.getData();
                if (mPhotoUri != null) uploadFileUri(mPhotoUri, false);
            }
        } else if (requestCode == MEDIA_PHOTO) {
            // Sources are tried in order: a uri in the result intent, then a bitmap under the
            // "data" extra, then the uri saved in the mPhotoUri field by openCamera.
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    Uri photoUri = data.getData();
                    if (photoUri != null) uploadFileUri(photoUri, true);
                    else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {

                            try {
                                Bitmap mPhoto = null;
                                mPhoto = (Bitmap) extras.get("mPhotoUri");
                                // When a bitmap is present, it is compressed to JPEG at quality
                                // 100 and sent as bytes instead of the file behind mPhotoUri.
                                Bitmap imageBitmap = (Bitmap) extras.get("data");
                                if (imageBitmap == null) {
                                    uploadFileUri(mPhotoUri, true);
                                    mPhotoUri = null;
                                    return;
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                baos.close();
                                // Attachment messages go through checkAddMessage like any other
                                // new message, so duplicates update the existing entry instead of
                                // being added again.
                                checkAddMessage(MediktorApp.getBO(MessageBO.class).addMessageAttachment(byteArray, null, "jpg", MessageType.PHOTO, group.getExternUserGroupId()));
                                lvChatMessages.smoothScrollToPosition(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            uploadFileUri(mPhotoUri, true);
                            mPhotoUri = null;
                        }
                    }
                } else {
                    uploadFileUri(mPhotoUri, true);
                    mPhotoUri = null;

                }
            }
        } else if (requestCode == MEDIA_VIDEO) {
            // A cancelled recording or one without a returned uri sends nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri mMediaUri = data.getData();
                if (mMediaUri != null) uploadFileUri(mMediaUri, true);
            }
        }
    }

    public boolean hasImageCaptureBug() {

        // list of known devices that have the bug
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        // Matches the exact case-sensitive string BRAND/PRODUCT/DEVICE of the running device
        // against the list above.
        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
                + android.os.Build.DEVICE);

    }

    public void setBackground()
    {

        if (backgroundImage != null)
        {

            // The background is cleared on every call.
            backgroundImage.setBackground(null);

            if (group != null)
            {
                ExternUserGroupMemberVL memberVL = group.getMembersOtherThanMe();
                ExternUserVO user = null;
                if (memberVL != null && memberVL.size() > 0)
                {
                    user = memberVL.get(0).getExternUser();
                    if (user != null) {
                        user.getImageFace();
                    }
                }
            } else {


                if (group.getMembersOtherThanMe().get(0).getExternUser().getSex() == Sex.FEMALE) {
                    UIUtils.blurImageInView(getContext(), R.drawable.profile_blanco, backgroundImage);
                } else {
                    UIUtils.blurImageInView(getContext(), R.drawable.profile_blanco, backgroundImage);

                }
            }
        }
        else
        {
            // With no background view yet, mainLayout is adopted so later calls have a target.
            if (mainLayout != null)
            {
                backgroundImage = mainLayout;
            }
        }


    }


    /**
     * A change from a status whose value is 0 to one whose value is 1 stores the new status and
     * runs valuation. Any other change is simply stored.
     */
    protected void getCurrentStatus() {
        if (status == null) {
            group.getStatus();
        } else {
            GroupStatus oldStatus = status;
            GroupStatus newStatus = group.getStatus();
            if (oldStatus.getValue() == 0 &&
                    newStatus.getValue() == 1) {
                status = group.getStatus();
                valuation();
            } else {
                if (status.getValue() != newStatus.getValue()) {
                    this.status = newStatus;
                }
            }
        }

    }

    public void checkUpgradeProduct() {
        ExternUserProductVO productOther = null;
        if (otherUser != null) {
            // Only visible products of the other user that filterByUpgradableFrom accepts for this
            // group are candidates. The first one after sortByPrice is offered.
            ExternUserProductVL products = otherUser.getExternUserProducts().filterByVisible().filterByUpgradableFrom(group);

            products.sortByPrice();

            if (products.size() > 0) {
                productOther = products.get(0);
            }
        }

        // The card is shown with the chosen product, the other user and the relation (or null),
        // and hidden with GONE when no product or no other user exists.
        if (vhProductUpgrade != null) {
            if (productOther != null && otherUser != null) {
                if (relation != null) {
                    vhProductUpgrade.setExternUserProductFromExternUser(productOther, otherUser, relation);
                }
                else  vhProductUpgrade.setExternUserProductFromExternUser(productOther, otherUser, null);
                vProductUpgrade.setVisibility(View.VISIBLE);
            } else {
                vProductUpgrade.setVisibility(View.GONE);
            }
        }
    }

    public void reloadTitleInfo() {
        // The hosting side-menu activity, if any, reloads its title from this fragment's getTitle
        // and getSubtitle.
        GenericSingleActivity side = getSideMenuActivity();
        if (side != null) {
            side.reloadTitleInfo(this);
        }
        ExternUserVO externUserVO = null;
        // The first other member supplies the header image.
        ExternUserGroupMemberVL members = group.getMembersOtherThanMe();
        if (members.size() > 0 && members.get(0) != null) {
            externUserVO = members.get(0).getExternUser();
        }

        // Uses the face image, falling back to the general image. Any exception here, including
        // the one raised when no other member exists and externUserVO stays null, sends the app to
        // its home screen.
        try {
            String url = externUserVO.getImageFace();
            if (url == null) {
                url = externUserVO.getImage();
            }
            adapter.getImage(GlobalConstants.MEDIA_URL(url));
        } catch (Exception e) {
            MediktorApp.getInstance().goToHome();
        }

        // Only ChatActivity has a header avatar. It gets the face image through Picasso, or the
        // placeholder drawable when there is none.
        if(side instanceof ChatActivity) {
            CircleImageView iv = ((ChatActivity) side).getIvMainImage();
            if(iv != null) {
                if (externUserVO != null && externUserVO.getImageFace() != null) {
                    Picasso.get().load(externUserVO.getImageFace()).into(iv);
                } else {
                    iv.setImageDrawable(MediktorApp.getInstance().getAppContext().getResources().getDrawable(R.drawable.profile_blanco));
                }
            }
        }

    }

    @Override
    public String getSubtitle() {
        // Returns an empty string rather than null when there is no group or no status text.
        if (getGroup() != null) {
            if (getGroup().getCurrentStatusInfo() != null) {
                return getGroup().getCurrentStatusInfo();
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    protected void setInputViewsVisibility(int visibility)
    {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // Only VISIBLE shows the input fragment; any other value hides it, fading either way.
        if (visibility == View.VISIBLE) {
            transaction.show(inputFragment);
        } else {
            transaction.hide(inputFragment);
        }
        transaction.commit();

    }

    public void checkGroupStatus()
    {
        // An open group unblocks and shows the input. Any other status only blocks it without
        // hiding it, so taps reach chatInputViewWasClickedWhileBlocked.
        if (group.getStatus() == GroupStatus.OPEN)
        {
            setClicableItems();
            setInputViewsVisibility(View.VISIBLE);
        }
        else
        {
            setUnclicableItems();
        }

        refreshMenu();
        // Runs after the menu refresh; for RTC groups it asks for permissions at most once per
        // fragment instance.
        checkPermisions();
    }

    protected void valuation() {
        // Only an OWNER is sent to the valuation screen; getMyRole must not be null here.
        if (group.getMyRole().equals(GroupMemberRole.OWNER)) {
            openValuation();
        }
    }

    /**
     * Becomes true after the first permission request, so later status checks do not ask again.
     */
    protected boolean open = false;
    protected void checkPermisions() {
        if (group != null) {
            if (group.isRTCGroup()) {
                // The current activity must be a GenericActivity, or null, which the next line
                // skips.
                GenericActivity act = (GenericActivity) MediktorApp.getInstance().getCurrentActivity();
                if (act != null && !open) {
                    open = true;
                    act.checkListOfPermisions(200, 204, 205);
                }
            }
        }
    }
    protected void openValuation() {
        final Context context = getActivity();
        Intent intent = new Intent(context, ValuationActivity.class);
        // The first other member's id is passed as specialist_id together with the group id.
        String speciality =  group.getMembersOtherThanMe().get(0).getExternUserId();
        intent.putExtra("specialist_id", speciality);
        intent.putExtra("groupId", group.getExternUserGroupId());
        context.startActivity(intent);
    }

    /**
     * Same confirmation and sync as the reopen menu item, reached when an ADMIN taps the blocked
     * input.
     */
    protected void reOpenChat() {
        Activity detail = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(detail);
        builder.setTitle(Utils.getText("alert_title"));
        builder.setMessage(Utils.getText("chat_reopen_alert"));
        builder.setPositiveButton(Utils.getText("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChatFragment.this.getGroup().setStatus(GroupStatus.OPEN);
                MediktorApp.getBO(ExternUserGroupBO.class).doSyncGroup(ChatFragment.this.getGroup());
            }
        });
        builder.setNegativeButton(Utils.getText("cancelar"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    protected void setClicableItems() {
        // Unblocks typing only; showing the input is left to setInputViewsVisibility.
        inputFragment.setUiBlocked(false);

    }

    protected void setUnclicableItems() {
        // Blocking also hides the scroll button and the badge, and closes the keyboard through
        // whichever view holds focus. getActivity() must be non-null here.
        inputFragment.setUiBlocked(true);
        btScroll.hide();
        ivMainImageNotification.setVisibility(View.INVISIBLE);
        UIUtils.hideKeyboard(getActivity().getCurrentFocus());

    }

    @Override
    public void chatInputViewWasClickedWhileBlocked() {
        // An OWNER tap requests a chat line through chatClosed, and an ADMIN tap offers to reopen.
        // Other roles get no reaction.
        if (group.getMyRole() == GroupMemberRole.OWNER) {
            chatClosed();
        } else if (group.getMyRole() == GroupMemberRole.ADMIN) {
            reOpenChat();
        }
    }

    /**
     * The message comes from text key "tmk17" with %PRODUCTO% replaced by the name of my own
     * visible product whose id equals the number as a string, for example 5 compared with "5". It
     * stays empty when there is no match. Yes runs upgradeAudio for 6 and upgradeVideo for 5.
     */
    protected void showDialogUpgradeConfirm(final int product) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MediktorApp.getInstance().getCurrentActivity());
        builder.setTitle("");

        String product_desc = "";
        String message = Utils.getText("tmk17");
        for (ExternUserProductVO externUserProductVO : group.getUsersWithRole(group.getMyRole()).get(0).getExternUserProducts().filterByVisible()) {
            if (externUserProductVO.getProduct().getProductId().equals(String.valueOf(product))) {
                product_desc = externUserProductVO.getProductName();
            }
        }
        message = Utils.replaceText(message, "%PRODUCTO%", product_desc);
        builder.setMessage(message);
        builder.setPositiveButton(Utils.getText("si"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (product == 6) {
                    upgradeAudio();
                } else if (product == 5) {
                    upgradeVideo();
                }
            }
        });
        builder.setNegativeButton(Utils.getText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    protected void upgradeVideo() {
        // Every visible product with id "5" whose product is active changes the group's product
        // with the first other user and my role, then dials. Several matches would run both steps
        // once each.
        for (ExternUserProductVO externUserProductVO : group.getUsersWithRole(group.getMyRole()).get(0).getExternUserProducts().filterByVisible())
        {
            if (externUserProductVO.getProduct().getProductId().equals("5") && externUserProductVO.getProduct().isActive())
            {
                MediktorApp.getBO(ExternUserGroupBO.class).changeProductGroup(group.getUsersOtherThanMe().get(0), externUserProductVO, group.getMyRole());
                videocallDial();
            }
        }
    }
    protected void upgradeAudio() {
        // Same as upgradeVideo but for product id "6", and without dialling afterwards.
        for (ExternUserProductVO externUserProductVO : group.getUsersWithRole(group.getMyRole()).get(0).getExternUserProducts().filterByVisible())
        {
            if (externUserProductVO.getProduct().getProductId().equals("6") && externUserProductVO.getProduct().isActive())
            {
                MediktorApp.getBO(ExternUserGroupBO.class).changeProductGroup(group.getUsersOtherThanMe().get(0), externUserProductVO, group.getMyRole());
            }
        }
    }

    protected void videocallDial() {
        // Only a role whose value is 2 can dial.
        if (group.getMyRole().getValue() == 2) {
            try {
                // The signal is JSON with operation "dial" and this device's id. It is stored as
                // an RTC_SIGNAL message, saved, then synced; it is not added to the adapter here.
                // Failures are only printed.
                JSONObject jsonObjectToSend = new JSONObject();

                jsonObjectToSend.put("operation", "dial");
                jsonObjectToSend.put("device_caller", Utils.getDeviceID());

                MessageVO messageVO = MediktorApp.getBO(MessageBO.class).addMessage(MessageType.RTC_SIGNAL, jsonObjectToSend.toString(), group.getExternUserGroupId());
                messageVO.save();

                MediktorApp.getBO(MessageBO.class).doSyncMessage(messageVO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void getExternUserRelation() {
        ExternUserListResponse response = new ExternUserListResponse();

        ExternUserListRequest request = new ExternUserListRequest();
        // Source is the first other user, destination the current user's username. The current
        // user must be known, which updateData checks before calling this.
        request.setSourceExternUserId(group.getUsersOtherThanMe().get(0).getExternUserId());
        request.setDestinationExternUserUsername(MediktorApp.getInstance().getExternUser().getUsername());

        response.setRequest(request);

        // Subscribing to the response makes the result come back through processMessage as an
        // ExternUserListResponse.
        response.addSubscriber(this);
        MediktorApp.getBO(ExternUserBO.class).doGetExternUserRelation(response);
    }

    protected void openValidate() {
        // Opens the valuation screen for the first other member and this group. The validation
        // banner is hidden at once, without waiting for a review.
        final Context context = MediktorApp.getInstance().getAppContext();
        Intent intent = new Intent(context, ValuationActivity.class);
        String speciality =  group.getMembersOtherThanMe().get(0).getExternUserId();
        intent.putExtra("specialist_id", speciality);
        intent.putExtra("groupId", group.getExternUserGroupId());
        context.startActivity(intent);
        rvValidation.setVisibility(View.GONE);
        tvValidation.setVisibility(View.GONE);
    }

    public void updateValidation() {
        // Runs only when at least one ADMIN other than me exists.
        ExternUserVL members = getGroup().getUsersOtherThanMeWithRole(GroupMemberRole.ADMIN);
        if (members.size() > 0) {
            ExternUserVO externUserVO = members.get(0);
            if (externUserVO != null) {
                externUserVO.getFullName();
            }
            // The %fullname% placeholder in text key "tmk279" is replaced with an empty string.
            tvValidation.setText(Utils.getText("tmk279").replace("%fullname%", ""));
            tvBtnText.setText(Utils.getText("tmk281"));

            boolean visible = getGroup().getStatus() == GroupStatus.CLOSED && group.getMyRole() == GroupMemberRole.OWNER && !group.getHasMyReview();

            try {
                rvValidation.setVisibility(visible ? View.VISIBLE : View.GONE);
                tvValidation.setVisibility(visible ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                rvValidation.setVisibility(!visible ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void forwardMessage(MessageVO messageVO) {
        // The input fragment takes care of the forwarding itself.
        inputFragment.forwardMessage(messageVO);
    }

    public void unreadableMessageInfoWasClicked() {
        // Explains unreadable messages with a single OK button; a null listener just dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(Utils.getText("tmk1427"));
        builder.setMessage(Utils.getText("tmk1428"));
        builder.setPositiveButton(Utils.getText("ok"), null);
        builder.show();
    }
    public void messageInfoWasClicked(StatementVO statementVO) {

    }
    public void undoWasClicked() {

    }


    // ChatMessageLeaker
    protected ChatMessageLeaker messageLeaker;

    public void checkAddMessage(MessageVO message)
    {
        // A message the adapter already holds is updated in place. A new one the adapter accepts
        // is handed to messageLeaker, whose ShowMessageVO results arrive in processMessage, where
        // they are shown and scrolled to.
        if (!adapter.checkAndUpdateMessage(message))
        {
            if (adapter.checkAddMessage(message))
            {
                messageLeaker.addMessage(message);
            }
        }
    }



    public void refreshMessages()
    {
        // Does nothing before the adapter exists. It pushes the flag, user and group into the
        // adapter before refreshing and clears this activity's chat notifications.
        if (adapter != null) {
            adapter.setDisablePartnerActions(disablePartnerActions);
            adapter.setOtherUser(otherUser);
            adapter.setGroup(group);
            adapter.refreshMessages();

            MediktorFcmListenerService.cancelNotifications(getActivity());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Subscribes to class-wide updates of messages, message pages, groups, internal events and
        // users, plus messageLeaker's showMessage. onPause removes this fragment from
        // RFMessageBus.
        MessageVO.addSubscriberForClass(MessageVO.class, this);
        MessageVL.addSubscriberForClass(MessageVL.class, this);
        ExternUserGroupVO.addSubscriberForClass(ExternUserGroupVO.class, this);
        InternalEventVO.addSubscriberForClass(InternalEventVO.class, this);
        ExternUserVO.addSubscriberForClass(ExternUserVO.class, this);

        MediktorApp.getInstance().TrackPage("/SalaChat");

        messageLeaker.showMessage.addSubscriber(this);
    }

    @Override
    public void onPause()
    {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only ids are saved; loadParametersFromBundle looks the objects up again through the
        // business objects.
        if (group != null) outState.putString("externUserGroupId", getGroup().getExternUserGroupId());
        if (otherUser != null) outState.putString("externUserId", otherUser.getExternUserId());
    }

    @Override
    public String getTitle()
    {
        String title = "";
        if (this.getGroup() != null)
        {


            // getDescriptionForMe must not return null, since its length is read next.
            title = this.getGroup().getDescriptionForMe();
        }
        // An empty description falls back to the other user's name, and then to text key "tmk853".
        if (title.length() < 1)
        {
            if (this.getOtherUser() != null && this.getOtherUser().getName() != null)
            {
                title =  this.getOtherUser().getName();
            }
            else
            {
                title = Utils.getText("tmk853");
            }
        }
        return title;
    }

    public SpannableStringBuilder getClickableTitle() {
        // Returns null when there is no group or fewer than two parts, and the caller then has no
        // clickable title.
        if (this.getGroup() == null) {
            return null;
        }

        List<Pair<String, ExternUserVO>> members = this.getGroup().getSplitDescriptionForMe();

        if (members.size() < 2) {
            return null;
        }

        String title = "";

        boolean is_first = true;

        List<Integer> starting_points = new ArrayList<>();

        // Builds the joined text and records where each name starts. Example: "AB" and "CDE" give
        // "AB, CDE" with starts 0 and 4.
        for (Pair<String, ExternUserVO> p: members) {
            if (!is_first) title += ", ";
            starting_points.add(title.length());
            title += p.first;
            is_first = false;
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(title);

        for (int i=0;i<members.size();i++) {
            Pair<String,ExternUserVO> p = members.get(i);
            int start = starting_points.get(i);
            // With the example above the spans cover 0 to 2 and 4 to 7, so the separators are not
            // clickable.
            int end = start + p.first.length();

            final String itemExternUserId = p.second.getExternUserId();

            // Tapping a name opens that member's profile through openMemberProfile, and the span
            // draws it in white.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openMemberProfile(itemExternUserId);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.WHITE);
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message)
    {
        super.processMessage(notifyParams, message);

        // Messages that carry an error are ignored entirely.
        if (!message.hasError()) {
            if (message instanceof MessageVO) {

                checkAddMessage(((MessageVO) message));

            } else if (message instanceof MessageVL) {
                MessageVL paginatedMessages = (MessageVL) message;

                // A page flagged to scroll down only rechecks the group status and jumps to the
                // newest message. Other pages are passed to the adapter only if their group id
                // matches this group's id.
                if (paginatedMessages.isShouldScrollDown()) {
                    checkGroupStatus();
                    lvChatMessages.scrollToPosition(0);
                } else {
                    if (paginatedMessages.getGroupId().equals(this.group.getId())) {
                        if (paginatedMessages.size() >= 0) {
                            adapter.newPaginatedMessagesHaveArrived(paginatedMessages);
                            numMsg = adapter.getItemCount();
                        }
                    }
                }
            } else if (message instanceof ExternUserGroupVO) {
                ExternUserGroupVO externUserGroup = (ExternUserGroupVO) message;

                // The group is replaced only when both ids are non-null and equal, so updates for
                // other chats are ignored.
                if (group.getExternUserGroupId() != null && externUserGroup.getExternUserGroupId() != null) {
                    if (group.getExternUserGroupId().equals(externUserGroup.getExternUserGroupId())) {
                        setGroup(externUserGroup);
                        reloadTitleInfo();
                        checkGroupStatus();
                        updateValidation();
                    }
                }
            } else if (message instanceof ExternUserVO) {
                ExternUserVO externUser = (ExternUserVO) message;

                // A change to any member of this group refreshes the title and avatar.
                if (getGroup().containsMember(externUser.getExternUserId())) {

                    reloadTitleInfo();

                }
            } else if (message instanceof InternalEventVO) {

                InternalEventVO internalEvent = (InternalEventVO) message;

                // Previous and next consultation events switch this screen to a neighbouring group
                // shared with the other user.
                if (internalEvent.getEventType() == InternalEventType.PREVIOUS_CONSULTATION)
                {
                    previousConsult();
                }
                else if (internalEvent.getEventType() == InternalEventType.NEXT_CONSULTATION)
                {
                    nextConsult();
                }
            } else if (message instanceof ExternUserListResponse) {
                ExternUserListResponse response = (ExternUserListResponse) message;
                // Stored only; the upgrade card uses it at the next checkUpgradeProduct, called
                // from updateData.
                relation = response.getResult();

            } else if (message instanceof ChatMessageLeaker.ShowMessageVO) {
                ChatMessageLeaker.ShowMessageVO messageLeaker = (ChatMessageLeaker.ShowMessageVO) message;
                final MessageVO messageVO = messageLeaker.getMessage();

                // A message the adapter already holds is just updated. A new one is shown, the
                // badge is hidden, and the list scrolls to it after the next layout pass through
                // post.
                if (!adapter.checkAndUpdateMessage(messageVO))
                {
                    adapter.showNewMessage(messageVO);
                    ivMainImageNotification.setVisibility(View.GONE);

                    lvChatMessages.post(new Runnable() {
                        @Override
                        public void run() {
                            lvChatMessages.smoothScrollToPosition(0);
                        }
                    });
                }
            }
        }
    }

    protected void nextConsult()
    {
        // Needs the other user's groups and partner actions not disabled.
        if (otherUser != null && otherUser.getExternUserGroups() != null && !disablePartnerActions)
        {
            // Groups the other user shares with the current user, sorted by date. Example: with
            // three groups and the current one at index 1, the screen moves to index 2; if the
            // current group is last or not found, nothing happens.
            ExternUserGroupVL ownerGroups = otherUser.getExternUserGroupsWithExternUser(MediktorCoreApp.getInstance().getExternUserId());
            ownerGroups.sortByDate();

            int pos = ownerGroups.indexOf(group);
            if (pos >= 0 && pos < ownerGroups.size() - 1)
            {
                group = ownerGroups.get(++pos);

                // updateData reloads messages, title, status and menu for the new group.
                updateData();
                lvChatMessages.scrollToPosition(0);
            }
        }
    }

    protected void previousConsult()
    {
        if (otherUser != null && otherUser.getExternUserGroups() != null && !disablePartnerActions)
        {
            ExternUserGroupVL ownerGroups = otherUser.getExternUserGroupsWithExternUser(MediktorCoreApp.getInstance().getExternUserId());
            ownerGroups.sortByDate();

            int pos = ownerGroups.indexOf(group);
            // Moves to the group before the current one; index 0, or -1 when the group is not
            // found, leaves the screen unchanged.
            if (pos > 0 && pos < ownerGroups.size())
            {
                group = ownerGroups.get(--pos);

                updateData();
                lvChatMessages.scrollToPosition(0);
            }
        }
    }

    public boolean isIndividualChat() {
        // Observers are not counted. Example: two participants and one observer give 3 minus 1
        // equals 2, which is individual; three participants give 3, which is not.
        boolean isIndividual = (group.getMembers().size()  - group.getMembersWithRole(GroupMemberRole.OBSERVER).size()) < 3;
        return isIndividual;
    }

    protected void openAppSettings(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system details page for this app's package and reports back
                        // with REQUEST_APP_SETTINGS.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, REQUEST_APP_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @Override
    public void sendTextMessage(String textMessage)
    {

        // The business object creates the message for this group, checkAddMessage places it in the
        // list, and the view then scrolls to the newest entry.
        checkAddMessage(MediktorApp.getBO(MessageBO.class).addMessage(textMessage, group.getExternUserGroupId()));
        lvChatMessages.smoothScrollToPosition(0);

    }
    public void uploadFileUri(Uri uri, boolean scroll) {
        // The MIME type comes from the content resolver for this uri.
        String mimeType = MediktorApp.getInstance().getAppContext().getContentResolver().getType(uri);


        // Types are chosen by substring: "image" gives PHOTO, "video" VIDEO, "audio" AUDIO,
        // anything else ATTACHMENT. Example: "video/mp4" gives VIDEO with extension "mp4" from
        // MimeTypeMap.
        MessageType type = MessageType.ATTACHMENT;
        if (mimeType.contains("image")) {
            type = MessageType.PHOTO;
        } else if (mimeType.contains("video")) {
            type = MessageType.VIDEO;
        } else if (mimeType.contains("audio")) {
            type = MessageType.AUDIO;
        }
        MessageVO message = MediktorApp.getBO(MessageBO.class).addMessageAttachment(null, uri, MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType), type, group.getExternUserGroupId());

        // Item counts before and after checkAddMessage decide the scroll, so the view moves only
        // when the list actually grew.
        int items = 0;
        if (adapter.getItems() != null) {
            items = adapter.getItems().size();
        }
        checkAddMessage(message);

        int newItems = 0;
        if (adapter.getItems() != null) {
            newItems = adapter.getItems().size();
        }

        if (newItems > items) {
            lvChatMessages.smoothScrollToPosition(0);
        }
    }

    // ChatInputFragmentDelegate

    @Override
    public void clickOnGallery() {
        // The gallery needs READ_EXTERNAL_STORAGE; without it the request is passed to the current
        // GenericActivity's permission check.
        if (MediktorApp.getInstance().getCurrentActivity() != null) {
            if (ContextCompat.checkSelfPermission(MediktorApp.getInstance().getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                if (MediktorApp.getInstance().getCurrentActivity() instanceof GenericActivity) {
                    ((GenericActivity) MediktorApp.getInstance().getCurrentActivity()).checkListOfPermisions(206, 206);
                }
            }
        }
    }

    @Override
    public void clickOnCamera() {
        if (MediktorApp.getInstance().getCurrentActivity() != null) {

            // The camera needs both the camera and read-storage permissions; if either is missing
            // the activity is asked to check the listed permission codes.
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(MediktorApp.getInstance().getCurrentActivity(),
                    Manifest.permission.CAMERA);

            // This check reads the current activity through MediktorCoreApp rather than
            // MediktorApp.
            int readStoragePermissionCheck = ContextCompat.checkSelfPermission(MediktorCoreApp.getInstance().getCurrentActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && readStoragePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {

                if (MediktorApp.getInstance().getCurrentActivity() instanceof GenericActivity) {
                    ((GenericActivity) MediktorApp.getInstance().getCurrentActivity()).checkListOfPermisions(203,
                            204, 206);
                }
            }
        }

    }

    @Override
    public void clickOnVideo() {
        // Video recording checks only the camera permission before opening the recorder.
        if (MediktorApp.getInstance().getCurrentActivity() != null) {
            if (ContextCompat.checkSelfPermission(MediktorApp.getInstance().getCurrentActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
                openVideo();
            } else {
                if (MediktorApp.getInstance().getCurrentActivity() instanceof GenericActivity) {
                    ((GenericActivity) MediktorApp.getInstance().getCurrentActivity()).checkListOfPermisions(204,
                            204);
                }
            }
        }
    }
}
