/*
 * Binds one chat message to a RecyclerView row and keeps the row in step with that message.
 * setItem is the entry point: it moves the RFMessageReceiver subscription from the old message to
 * the new one and calls updateData. updateData fills in the date, the sender-specific bubble
 * style, the avatar and the name, then the content for the message type (text, HTML, file link,
 * image, video frame). Whenever the bound MessageVO notifies the holder, processMessage runs
 * updateData again. Two fields decide whether a rebind reloads media or replays animations:
 * showingNewMessage and loadingImageUrl.
 */
package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.transition.ChangeImageTransform;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.chatlib.view.fragment.ChatFragment;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupMemberVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.activity.MediaPreviewActivity;
import com.zenrolia.mediktor.mediktorui.utils.BitmapLruCache;
import com.zenrolia.mediktor.mediktorui.utils.MediktorLinkMovementMethod;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.io.File;
import java.util.HashMap;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;

/**
 * As an RFMessageReceiver, the holder receives notifications from the MessageVO it is bound to. It
 * is always active, has priority 50 and asks for main-thread blocking delivery, so updateData
 * touches views on the UI thread.
 */
public class ChatMessageListAdapterItem extends RecyclerView.ViewHolder implements RFMessageReceiver {
    /**
     * Optional. When it is null, getGroup falls back to the fragment's group.
     */
    protected ExternUserGroupVO group;
    /**
     * The heap limit in KiB, since Runtime.maxMemory is in bytes; cacheSize is one eighth of it.
     * For example, a 256 MiB heap gives 262144 and a cacheSize of 32768.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    /**
     * Decoded thumbnails, keyed by thumbnail filename, so rebinding the same attachment skips
     * decoding the file.
     */
    final BitmapLruCache mMemoryCache = new BitmapLruCache(cacheSize);
    private Drawable toReplace;
    /**
     * The bound message. It is null before the first setItem and after setItem(null); most methods
     * below dereference it without a check, so they need a bound message.
     */
    MessageVO item;
    /**
     * True when setItem binds a different message id than before, false when the same id is bound
     * again. When false, image reloads are skipped and the undo button animates instead of
     * switching at once.
     */
    private boolean showingNewMessage = true;
    /**
     * The URL last sent to ivChatImage. It lets a non-forced reload of the same URL return early.
     */
    private String loadingImageUrl = null;
    /**
     * Receives the user actions from this row: undo, forward, info, unreadable-message info and
     * member profile.
     */
    public ChatFragment ChatF;
    protected LinearLayout llContent = null;
    View mainView;
    ImageView ivChatAuxImage;
    ImageView ivChatImage;
    ImageView ivChatStatusImage;
    ImageView DoctorImage;
    ImageView btForward;
    ImageView btUndo;
    ImageView btInfo;
    TextView tvDate;
    TextView tvChatMessage;
    FrameLayout tvChatBackground;
    LinearLayout chatBubbleLayout;
    FrameLayout frameLayout;
    ProgressBar ivChatFileProgress;
    ImageView ivCheckFirst;
    ImageView ivCheckSecond;
    LinearLayout llChatMessageContainer;
    LinearLayout llChatMessageInfoContainer;
    LinearLayout llChatBubbleContainer;
    /**
     * Field initializers run before the constructor body, so both animations are loaded from the
     * app context at construction. The doctor animation's listener reads item only when the
     * animation ends.
     */
    Animation doctorAlphaAnimation = getDoctorAlphaAnimation();
    Animation bubbleFadeInAnimation = getBubbleFadeInAnimation();
    TextView tvUserName;

    /**
     * Looks up every child view once and wires the click listeners that don't depend on the bound
     * message. Per-message listeners are set in the update methods.
     */
    public ChatMessageListAdapterItem(View v, ChatFragment chatFragment) {
        super(v);
        ChatF = chatFragment;
        mainView = v;
        ivChatAuxImage = (ImageView) v.findViewById(R.id.ivChatAuxImage);
        ivChatImage = (ImageView) v.findViewById(R.id.ivChatImage);
        ivChatStatusImage = (ImageView) v.findViewById(R.id.ivChatStatusImage);
        DoctorImage = (ImageView) v.findViewById(R.id.DoctorImage);
        btForward = (ImageView) v.findViewById(R.id.btForward);
        btUndo = (ImageView) v.findViewById(R.id.btUndo);
        btUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatF.undoWasClicked();
            }
        });
        btInfo = (ImageView) v.findViewById(R.id.btInfo);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        tvChatMessage = (TextView) v.findViewById(R.id.tvChatMessage);
        tvChatBackground = (FrameLayout) v.findViewById(R.id.tvChatBackground);
        chatBubbleLayout = (LinearLayout) v.findViewById(R.id.chatBubbleLayout);
        frameLayout = (FrameLayout) v.findViewById(R.id.frameLayout);
        ivChatFileProgress = (ProgressBar) v.findViewById(R.id.ivChatFileProgress);
        ivCheckFirst = (ImageView) v.findViewById(R.id.ivCheckFirst);
        ivCheckSecond = (ImageView) v.findViewById(R.id.ivCheckSecond);
        llChatMessageContainer = (LinearLayout) v.findViewById(R.id.llChatMessageContainer);
        llChatMessageInfoContainer = (LinearLayout) v.findViewById(R.id.llChatMessageInfoContainer);
        llChatBubbleContainer = (LinearLayout) v.findViewById(R.id.llChatBubbleContainer);
        llContent = (LinearLayout) v.findViewById(R.id.llContent);
        // Reads item when the click happens, so after a rebind the row click acts on the current
        // message.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedStatusImage(item);
            }
        });
        tvUserName = (TextView) v.findViewById(R.id.tvUserName);
    }

    /**
     * Prefers an explicitly set group. Otherwise it asks the fragment, and returns null when
     * neither exists.
     */
    public ExternUserGroupVO getGroup() {
        if ((group == null) && (ChatF != null))
            return ChatF.getGroup();
        return group;
    }

    /**
     * Stores the bitmap only if the key is absent, so an entry already cached for the key is kept.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Handles a tap on the row or on a file span, depending on the type. CHAT does nothing. OTHER
     * opens the unreadable-message info. ATTACHMENT opens the local file in another app when a
     * FileProvider authority is configured. Media types open the preview screen. An unsent file is
     * retried first.
     */
    public void onClickedStatusImage(MessageVO item) {
        if (item == null) {
            return;
        }
        if (item.getType() == MessageType.CHAT) {
            return;
        }
        if (item.getType() == MessageType.OTHER) {
            ChatF.unreadableMessageInfoWasClicked();
            return;
        }
        if ((item.getType() == MessageType.ATTACHMENT)) {
            if (MediktorApp.getInstance().getAppConfigManager().getAppFileProviderAuthority() != null) {
                // The attachment is read from the app's internal files directory, under the system
                // filename of the message.
                File f = new File(MediktorApp.getInstance().getAppContext().getFilesDir(), item.getFilenameForSystem());
                Log.i("filename", item.getFilenameForSystem().toString());
                String body = item.getParsedBody();
                //we get the extension from mediktor file
                String extension = body.substring(body.lastIndexOf('.') + 1, body.length());
                openFileWithExternSoftware(f, extension);
            }
        }
        // This check also runs after the ATTACHMENT branch, which does not return. An attachment
        // whose file is NotSent is therefore also retried, and the row redrawn.
        if ((item.getFilename() != null) && (item.getFileStatus() == SyncStatus.NotSent)) {
            MediktorApp.getBO(MessageBO.class).doRetryMessageAttachment(item);
            updateData();
        } else if ((item.getType() == MessageType.VIDEO) || (item.getType() == MessageType.PHOTO) || (item.getType() == MessageType.AUDIO) || (item.getType() == MessageType.PHOTO_ABSOLUTE_URL) || (item.getType() == MessageType.VIDEO_ABSOLUTE_URL) || (item.getType() == MessageType.STATEMENT && item.getFilename() != null) || (item.getType() == MessageType.STATEMENT_HISTORY && item.getFilename() != null)) {
            Activity activity = MediktorApp.getInstance().getCurrentActivity();
            if (activity != null) {
                // getExtendedClass lets the app replace the preview activity with a subclass. Only
                // the message and source ids are passed.
                Intent intent = new Intent(activity, MediktorApp.getInstance().getExtendedClass(MediaPreviewActivity.class));
                intent.putExtra("messageId", item.getMessageId());
                intent.putExtra("sourceId", item.getSourceId());
                // From API 21, ivChatImage is the shared element under the name "chatImage". The
                // preview screen must use the same transition name for the image to animate
                // across, otherwise only the fades play.
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.setExitTransition(new Fade());
                        window.setEnterTransition(new Fade());
                        window.setSharedElementExitTransition(new ChangeImageTransform());
                        window.setSharedElementEnterTransition(new ChangeImageTransform());
                    }
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, this.ivChatImage, "chatImage");
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        }
    }

    protected boolean isIndividualChat() {
        return ChatF.isIndividualChat();
    }

    /**
     * Builds a content URI through FileProvider with the configured authority and grants read
     * access to it. It sends it with MIME type "application/" plus the extension, such as
     * "application/pdf", through a chooser. The file's directory must be declared in the provider
     * configuration, or getUriForFile throws IllegalArgumentException.
     */
    protected void openFileWithExternSoftware(File fileUri, String extension) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any flags on the intent, leaving only the read grant.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri = FileProvider.getUriForFile(MediktorApp.getInstance().getCurrentActivity(), MediktorApp.getInstance().getAppConfigManager().getAppFileProviderAuthority(), fileUri);
        intent.setDataAndType(contentUri, "application/" + extension);
        try {
            if (MediktorApp.getInstance().getCurrentActivity() != null) {
                MediktorApp.getInstance().getCurrentActivity().startActivity(Intent.createChooser(intent, Utils.getText("send_to")));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MediktorApp.getInstance().getCurrentActivity(), (int) R.string.no_app_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the pending Picasso request for ivChatImage, so a late result for the previous
     * message cannot paint this row, and empties the view.
     */
    protected void clearLoadingImageUrl() {
        this.loadingImageUrl = null;
        Picasso.get().cancelRequest(ivChatImage);
        ivChatImage.setImageDrawable(null);
    }

    /**
     * Rebinds the holder. If the new message has the same id as the bound one, it is treated as an
     * update. The new object takes the avatar flags of the old one, so the avatar animation is not
     * replayed, and showingNewMessage becomes false. Any other message stops the animations and
     * the image load first. Passing null unbinds.
     */
    public void setItem(MessageVO itemVO) {//Every message has set here

        this.showingNewMessage = true;
        if (this.item != null) {
            // Ids are compared, not references, so a fresh MessageVO for the same message still
            // counts as the same message.
            if ((itemVO != null) && (this.item.getId().equals(itemVO.getId()))) {
                itemVO.setHasShownUserImage(this.item.getHasShownUserImage());
                itemVO.setShouldShowUserImage(this.item.getShouldShowUserImage());
                this.showingNewMessage = false;
            } else {
                stopAnimations();
                clearLoadingImageUrl();
            }
            // Unsubscribes from the old message before binding the new one, so it no longer drives
            // updates here.
            this.item.removeSubscriber((RFMessageReceiver) this);
        }
        this.item = itemVO;
        if (this.item == null) {
            return;
        }
        // The holder subscribes before the first updateData, so changes made to the message from
        // then on trigger a redraw.
        this.item.addSubscriber((RFMessageReceiver) this);
        updateData();

    }

    /**
     * Loads the avatar into DoctorImage, or the "unknown" drawable when the URL is null or empty.
     */
    public void getImage(String photo) {
        if (!TextUtils.isEmpty(photo) && photo != null) {
            Picasso.get().load(photo).into(DoctorImage);
        } else {
            Picasso.get().load(R.drawable.unknown).into(DoctorImage);
        }
    }

    /**
     * Changes only when the visibility differs. For a newly bound message it switches at once.
     * When the same message is shown again, becoming visible sets visibility first and then plays
     * the show animation. Hiding plays the hide animation and applies the visibility in
     * onAnimationEnd, so the button stays drawn while it slides out.
     */
    protected void showUndoMessage(int visibility) {
        if (this.btUndo.getVisibility() != visibility) {
            if (this.showingNewMessage) {
                this.btUndo.setVisibility(visibility);
                return;
            }
            Animation slide;
            if (visibility == View.VISIBLE) {
                this.btUndo.setVisibility(visibility);
                Animation fade = AnimationUtils.loadAnimation(MediktorCoreApp.getInstance().getAppContext(), R.anim.message_show_undo_animation);
                this.btUndo.startAnimation(fade);
                return;
            }
            slide = AnimationUtils.loadAnimation(MediktorCoreApp.getInstance().getAppContext(), R.anim.message_hide_undo_animation);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btUndo.setVisibility(visibility);
                }
            });
            btUndo.startAnimation(slide);
        }
    }

    /**
     * Methods that sets the TextDirection for Rtl languages
     */

    protected void setMessageDirection() {
        // The text direction follows the locale flag from isRtl. It does not depend on the sender.
        int direction = View.TEXT_DIRECTION_LTR;
        if (isRtl()) {
            direction = View.TEXT_DIRECTION_RTL;
        }

        this.tvChatMessage.setTextDirection(direction);
    }

    protected void setMessageGravity(int gravity) {
        this.llChatBubbleContainer.setGravity(gravity);
        this.chatBubbleLayout.setGravity(gravity);

        // The MarginLayoutParams copy constructor keeps the current width, height and margins.
        // Only gravity is added.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) this.tvChatMessage.getLayoutParams());
        p.gravity = gravity;

        this.tvChatMessage.setGravity(gravity);
        this.tvChatMessage.setLayoutParams(p);
    }

    /**
     * Clears both alignment rules first, because a recycled row may still hold either of them. It
     * then aligns the timestamp block with the right edge of the message container, or its left
     * edge in RTL.
     */
    protected void setTimestampPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.llChatMessageInfoContainer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);

        //Use variable since we need to return correct layout if RTL
        int position = RelativeLayout.ALIGN_RIGHT;
        if (this.isRtl()) {
            position = RelativeLayout.ALIGN_LEFT;
        }

        layoutParams.addRule(position, R.id.llChatMessageContainer);
        this.llChatMessageInfoContainer.setLayoutParams(layoutParams);
    }

    protected boolean isRtl() {
        // A resource boolean, so the answer comes from the resource qualifiers of the current
        // locale.
        return MediktorApp.getInstance().getAppContext().getResources().getBoolean(R.bool.is_right_to_left);
    }

    /**
     * Own messages follow the locale direction. Server messages also follow it. Messages from
     * others take the opposite direction, which mirrors their row against one's own. For example,
     * in an LTR locale another user's bubble row is RTL. forceLtrBubbles pins own rows to LTR and
     * others' rows to RTL.
     */
    protected int getItemDirection() {
        if (this.item.isMine()) {
            if (this.forceLtrBubbles()) {
                return View.LAYOUT_DIRECTION_LTR;
            } else {
                return this.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            }
        } else if (this.item.isServer()) {
            return this.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        } else {
            if (this.forceLtrBubbles()) {
                return View.LAYOUT_DIRECTION_RTL;
            } else {
                return this.isRtl() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL;
            }
        }
    }

    /**
     * Own messages go right (left in RTL), server messages are centred, and others' messages go
     * left (right in RTL). forceLtrBubbles ignores the locale: own right, others left.
     */
    protected int getMessageGravity() {
        if (this.item.isMine()) {
            if (this.forceLtrBubbles()) {
                return Gravity.RIGHT;
            } else {
                return (this.isRtl() ? Gravity.LEFT : Gravity.RIGHT);
            }
        } else if (this.item.isServer()) {
            return Gravity.CENTER;
        } else {
            if (this.forceLtrBubbles()) {
                return Gravity.LEFT;
            } else {
                return this.isRtl() ? Gravity.RIGHT : Gravity.LEFT;
            }
        }
    }

    /**
     * Always false here. A subclass can override it to keep LTR bubble placement in an RTL locale.
     */
    protected boolean forceLtrBubbles() {
        return false;
    }
    /**
     * Styles the row for the sender: own, server or someone else. It sets the bubble background,
     * the buttons, the read checks, and then the direction, gravity and timestamp position. Every
     * view touched in one branch is set in the others, because recycled rows carry the previous
     * message's state.
     */
    protected void updateLayoutsAccordingToSender() {

        // A recycled holder may still carry the partner's text margin; only partner messages set one.
        ((ViewGroup.MarginLayoutParams) this.tvChatMessage.getLayoutParams()).setMargins(0, 0, 0, 0);
        if (this.item.isMine()) {
            //Messages send me
            this.llChatBubbleContainer.setVisibility(View.VISIBLE);
            this.tvChatBackground.setBackgroundResource(R.drawable.bubble_second_own);
            this.btForward.setVisibility(View.GONE);
            if (item.isChatReversible()) {
                this.showUndoMessage(View.VISIBLE);
            } else {
                this.showUndoMessage(View.GONE);
            }
            this.btInfo.setVisibility(View.GONE);

            // Only the alpha chosen here survives, 1 when synchronized and 0.1 otherwise. The
            // image is set again just below from readBy.
            if (this.item.getStatus() == SyncStatus.Synchronized) {
                this.ivCheckFirst.setImageResource(R.drawable.check2);
                this.ivCheckFirst.animate().alpha(1f);
            } else {
                this.ivCheckFirst.setImageResource(R.drawable.check2);
                this.ivCheckFirst.animate().alpha(0.1f);
            }

            // A readBy above zero shows the read check; zero shows the sent check.
            if(this.item.getReadBy() > 0) {
                //It's READED
                this.ivCheckFirst.setImageResource(R.drawable.check4);
                this.ivCheckSecond.setVisibility(View.GONE);
            } else {
                //It's SENT
                this.ivCheckFirst.setImageResource(R.drawable.check3);
                this.ivCheckSecond.setVisibility(View.GONE);
            }

            this.ivCheckFirst.setVisibility(View.VISIBLE);
            this.ivCheckSecond.setVisibility(View.GONE);
        } else if (this.item.isServer()) {
            this.llChatBubbleContainer.setVisibility(View.VISIBLE);
            this.btForward.setVisibility(View.GONE);
            this.showUndoMessage(View.INVISIBLE);
            this.btInfo.setVisibility(View.GONE);
            this.tvChatBackground.setBackgroundResource(0);
            this.ivCheckFirst.setVisibility(View.GONE);
            this.ivCheckSecond.setVisibility(View.GONE);
        } else {
            //Messages from others
            this.llChatBubbleContainer.setVisibility(View.VISIBLE);
            this.showUndoMessage(View.INVISIBLE);
            // Partner bubbles get their background tinted with the GR6 colour and fresh layout
            // params. The text gets a 6 dp left margin; at density 2.0 that is 12 px. These params
            // stay on the recycled view, which is why the margin is reset at the start of this
            // method.
            if (this.item.isPartner()) {
                Drawable d = DrawableCompat.wrap(MediktorApp.getInstance().getAppContext().getResources().getDrawable(R.drawable.bubble_second_other));
                DrawableCompat.setTintList(d, ColorStateList.valueOf(MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.GR6)));
                tvChatBackground.setBackground(d);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                llp.setMargins((int) (0 * MediktorApp.getInstance().getAppContext().getResources().getDisplayMetrics().density), 0, 0, 0);
                tvChatBackground.setLayoutParams(llp);
                LinearLayout.LayoutParams llpMessage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                llpMessage.setMargins((int) (6 * MediktorApp.getInstance().getAppContext().getResources().getDisplayMetrics().density), 0, 0, 0);
                tvChatMessage.setLayoutParams(llpMessage);
                LinearLayout.LayoutParams llpDate = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                int padding = (int) (0 * MediktorApp.getInstance().getAppContext().getResources().getDisplayMetrics().density);
                llpDate.setMargins(padding, padding, padding, padding);
                tvDate.setLayoutParams(llpDate);
            } else {
                this.tvChatBackground.setBackgroundResource(R.drawable.bubble_other_patient);
            }
            this.ivCheckFirst.setVisibility(View.GONE);
            this.ivCheckSecond.setVisibility(View.GONE);

            // The forward button appears only for interactive messages, and its listener reads
            // item when clicked.
            if (this.item.isChatInteractive()) {
                this.btForward.setVisibility(View.VISIBLE);
                //we should add click listener for forward button
                this.btForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatF.forwardMessage(item);
                    }
                });
            } else {
                this.btForward.setVisibility(View.GONE);
            }
        }

        // Runs after the sender branch because direction, gravity and timestamp position all
        // depend on the sender and on isRtl.
        this.chatBubbleLayout.setLayoutDirection(this.getItemDirection());
        this.setMessageGravity(this.getMessageGravity());
        this.setMessageDirection();
        this.setTimestampPosition();

        // When forceLtrBubbles is false, llContent's direction is not changed here.
        if (this.forceLtrBubbles()) {
            this.llContent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Sizes ivChatImage from the drawable that was just loaded, so a drawable must already be set.
     * The available width is 75% of the screen width minus 100 dp, and the height is capped at 400
     * dp. For example, a 360 dp screen gives (360-100)*0.75 = 195 dp.
     */
    protected void setImageWithLoadedBitmap() {
        int imageWidth = this.ivChatImage.getDrawable().getIntrinsicWidth();
        int imageHeight = this.ivChatImage.getDrawable().getIntrinsicHeight();

        int correctWidth = UIUtils.dpToPx((int) ((UIUtils.getScreenWidthInDP() - 100) * 0.75), MediktorApp.getInstance().getAppContext());
        int maxImageHeightInChatDP = 400;
        int maxImageHeight = UIUtils.dpToPx(maxImageHeightInChatDP, MediktorApp.getInstance().getAppContext());

        // Fit the image inside the available width and the maximum height
        int fittedWidth;
        int fittedHeight = maxImageHeight;
        // Whichever ratio is larger limits the size. Example: a 1000x500 image with a width of 390
        // px and a height cap of 800 px gives 2.56 > 0.625, so the height becomes 500*390/1000 =
        // 195 and the width 390.
        if (((float) imageWidth / (float) correctWidth) > ((float) imageHeight / (float) maxImageHeight)) {
            fittedHeight = imageHeight * correctWidth / imageWidth;
            fittedWidth = correctWidth;
        } else {
            fittedWidth = imageWidth * maxImageHeight / imageHeight;
        }

        // Photos are shown as a square of the available width
        if (this.item.getType() == MessageType.PHOTO) {
            imageWidth = correctWidth;
            imageHeight = correctWidth;
        } else {
            imageWidth = fittedWidth;
            imageHeight = fittedHeight;
        }
        this.ivChatImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.setIvChatImageSize(imageWidth, imageHeight);
    }

    /**
     * Hides the auxiliary image for a null URL. Otherwise it shows the image and loads it;
     * failures are only logged.
     */
    protected void updateMessageAuxImageWithImageUrl(final String url) {
        if (url == null) {
            ivChatAuxImage.setVisibility(View.GONE);
            return;
        }
        ivChatAuxImage.setVisibility(View.VISIBLE);
        Picasso.get().load(url).into(ivChatAuxImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Log.d("mediktor", "error loading image " + url);
            }
        });
    }

    protected void updateMessageImageWithImageUrl(final String url, final boolean loadAnyway) {
        this.updateMessageImageWithImageUrl(url, loadAnyway, false);
    }
    /**
     * With loadAnyway, it first loads the URL from GlobalConstants.MEDIA_URL. When that succeeds
     * or fails, it calls itself again with force and without loadAnyway, which loads the plain
     * URL. A forced call skips the duplicate check and leaves loadingImageUrl as it was.
     */
    protected void updateMessageImageWithImageUrl(final String url, final boolean loadAnyway, boolean force) {


        if (url == null) {
            ivChatImage.setVisibility(View.GONE);
            return;
        }
        // A non-forced call for the URL already loading returns at once. This also ends the
        // re-entry when updateData is called from inside this method.
        if ((!force) && url.equals(loadingImageUrl)) {
            return;
        }
        if (!force) {
            clearLoadingImageUrl();
            loadingImageUrl = url;
        }
        // Empties the view before loading, so the previous message's picture is not shown while
        // the new one loads.
        ivChatImage.setImageBitmap(null);
        ivChatImage.setVisibility(View.VISIBLE);
        if (loadAnyway) {
            Picasso.get().load(GlobalConstants.MEDIA_URL(url, 0, 10)).into(ivChatImage, new Callback() {

                @Override
                public void onSuccess() {
                    setImageWithLoadedBitmap();
                    updateMessageImageWithImageUrl(url, false, true);
                }

                @Override
                public void onError(Exception e) {
                    updateMessageImageWithImageUrl(url, false, true);
                }
            });
        } else {
            Picasso.get().load(url).into(ivChatImage, new Callback() {
                @Override
                public void onSuccess() {
                    setImageWithLoadedBitmap();
                }

                @Override
                public void onError(Exception e) {
                    Log.d("mediktor", "error loading image " + url);
                }
            });
        }

        // When the attachment file exists locally, the status views follow the file status.
        // NotSent retries the upload and redraws. Sent hides both indicators. Any other status
        // shows the video icon for VIDEO rows only.
        if (this.item.fileExists()) {
            if (item.getFileStatus() == SyncStatus.NotSent) {
                this.ivChatFileProgress.setVisibility(View.GONE);
                this.ivChatStatusImage.setVisibility(View.GONE);
                MediktorApp.getBO(MessageBO.class).doRetryMessageAttachment(this.item);
                // updateData comes back into this method, and the loadingImageUrl check returns
                // early for the same URL.
                updateData();
                Picasso.get().load(url).into(ivChatImage);
            } else if (item.getFileStatus() == SyncStatus.Sent) {
                this.ivChatFileProgress.setVisibility(View.GONE);
                this.ivChatStatusImage.setVisibility(View.GONE);
            } else {
                if (this.item.getType() == MessageType.VIDEO) {
                    //If it's a video we show video icon
                    this.ivChatStatusImage.setImageResource(R.drawable.videoicon);
                    this.ivChatStatusImage.setVisibility(View.VISIBLE);
                } else {
                    this.ivChatStatusImage.setVisibility(View.GONE);
                }
                this.ivChatFileProgress.setVisibility(View.GONE);
            }
            // Generates the thumbnail when it is missing. It then reads it from the memory cache,
            // or decodes it from internal storage and caches it, and shows it sized like a loaded
            // image.
            if (!this.item.thumbnailExists()) {
                this.item.generateThumbnailForType();
            }
            if (this.item.thumbnailExists()) {
                Bitmap bmp = getBitmapFromMemCache(this.item.getThumbnailFilenameForSystem());
                if (bmp == null) {
                    File file = MediktorApp.getInstance().getAppContext().getFileStreamPath(this.item.getThumbnailFilenameForSystem());
                    if (file.exists()) {
                        bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
                if (bmp != null) {
                    this.addBitmapToMemoryCache(this.item.getThumbnailFilenameForSystem(), bmp);
                    ivChatImage.setImageBitmap(bmp);
                    setImageWithLoadedBitmap();
                }
            }
        } else {
            if (item.getFileStatus() == SyncStatus.NotSent) {
                this.ivChatFileProgress.setVisibility(View.GONE);
                MediktorApp.getBO(MessageBO.class).doRetryMessageAttachment(this.item);
                updateData();
                Picasso.get().load(url).into(ivChatImage);
                this.ivChatStatusImage.setVisibility(View.GONE);
                this.ivChatStatusImage.setVisibility(View.GONE);
            } else if (item.getFileStatus() == SyncStatus.Sent) {
                this.ivChatFileProgress.setVisibility(View.GONE);
                this.ivChatStatusImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Expects ivChatImage to sit in a LinearLayout, since its params are cast to
     * LinearLayout.LayoutParams.
     */
    protected void setIvChatImageSize(int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivChatImage.getLayoutParams();
        params.width = width;
        params.height = height;
        ivChatImage.setLayoutParams(params);
    }

    /**
     * Sets the width to three quarters of the screen width minus 62 dp and keeps the height.
     * Example: 1080 px at density 3 gives 810 - 186 = 624 px. Nothing changes when there is no
     * current activity.
     */
    protected void setIvChatImageCorrectWidth() {
        Activity activity = MediktorApp.getInstance().getCurrentActivity();
        if (activity != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivChatImage.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();

            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            setIvChatImageSize((3 * (dm.widthPixels) / 4) - UIUtils.dpToPx(62, MediktorApp.getInstance().getAppContext()), params.height);
        }
    }

    /**
     * Fills the content for the message type. First it resets every view a previous message may
     * have changed. OTHER shows a fixed text and the info button. Text-like types render their
     * body, with extras per type. Every other type shows media from the body URL. Finally it
     * builds the text from str or sp, adding padding for the timestamp.
     */
    protected void updateMessageLayoutsAccordingToMessageType() {

        this.setIvChatImageCorrectWidth();
        this.ivChatAuxImage.setVisibility(View.GONE);
        this.ivChatFileProgress.setVisibility(View.GONE);
        this.ivChatStatusImage.setVisibility(View.GONE);
        this.ivChatStatusImage.setOnClickListener(null);
        this.btInfo.setOnClickListener(null);
        SpannableString sp = null;
        String str = null;
        if (this.item.getType() == MessageType.OTHER) {
            this.ivChatImage.setVisibility(View.GONE);
            this.ivChatStatusImage.setVisibility(View.GONE);
            this.ivChatFileProgress.setVisibility(View.GONE);
            this.btInfo.setVisibility(View.VISIBLE);
            this.tvChatMessage.setVisibility(View.VISIBLE);
            // The text comes from Utils.getText by key. The body is not shown.
            str = Utils.getText("tmk1426");
        } else if (this.item.getType() == MessageType.STATEMENT || this.item.getType() == MessageType.STATEMENT_RESPONSE || this.item.getType() == MessageType.STATEMENT_HISTORY || this.item.getType() == MessageType.CHAT || this.item.getType() == MessageType.URL || this.item.getType() == MessageType.ATTACHMENT_ABSOLUTE_URL || this.item.getType() == MessageType.AUDIO_ABSOLUTE_URL || this.item.getType() == MessageType.HTML_BODY || this.item.getType() == MessageType.ATTACHMENT || this.item.getType() == MessageType.EXTERNUSER_LIST || this.item.getType() == MessageType.RELATION) {
            this.ivChatImage.setVisibility(View.GONE);
            this.ivChatStatusImage.setVisibility(View.GONE);
            this.ivChatFileProgress.setVisibility(View.GONE);
            this.btInfo.setVisibility(View.GONE);
            this.tvChatMessage.setVisibility(View.VISIBLE);

            str = this.item.getParsedBody();
            this.tvChatMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Statements with an extended description get the info button, which passes that
            // statement to the fragment. All three statement types show their filename as media
            // when showMedia allows it. The image loads only for a newly bound message.
            if (this.item.getType() == MessageType.STATEMENT_RESPONSE || this.item.getType() == MessageType.STATEMENT_HISTORY || this.item.getType() == MessageType.STATEMENT) {
                if (this.item.getType() == MessageType.STATEMENT) {
                    StatementVO statement = this.item.getStatementVO();
                    if ((statement != null) && (statement.getHasDescriptionExtended() != null) && (statement.getHasDescriptionExtended())) {
                        this.btInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatF.messageInfoWasClicked(statement);
                            }
                        });
                        this.btInfo.setVisibility(View.VISIBLE);
                    }
                }
                String url = this.item.getFilename();
                if (!this.item.getMessageDetails().showMedia) {
                    this.ivChatImage.setVisibility(View.GONE);
                } else if (url != null) {
                    this.ivChatImage.setVisibility(View.VISIBLE);
                    this.ivChatStatusImage.setVisibility(View.GONE);
                    if (showingNewMessage) {
                        this.updateMessageImageWithImageUrl(url, true);
                    }
                }
            } else if (this.item.getType() == MessageType.HTML_BODY) {
                str = this.item.getParsedBody();
                // The body is parsed as HTML below; this movement method makes its links respond
                // to taps.
                this.tvChatMessage.setMovementMethod(MediktorLinkMovementMethod.getInstance());
            } else if (this.item.getType() == MessageType.ATTACHMENT_ABSOLUTE_URL || this.item.getType() == MessageType.AUDIO_ABSOLUTE_URL) {
                //This is a file unlike images and videos
                String parsedBody = this.item.getParsedBody();
                // Despite its name, extension holds the last path segment, so "a/b/report.pdf"
                // gives "report.pdf". Both the URL and the name are HTML-escaped before they go
                // into the anchor markup.
                String extension = parsedBody.substring(parsedBody.lastIndexOf('/') + 1, parsedBody.length());
                String shortenFile = "  " + extension;
                str = "<a href=\"" + TextUtils.htmlEncode(parsedBody) + "\">&nbsp" + TextUtils.htmlEncode(shortenFile) + "</a> ";
                tvChatMessage.setMovementMethod(MediktorLinkMovementMethod.getInstance());
            } else if (this.item.getType() == MessageType.EXTERNUSER_LIST) {
                str = this.item.getParsedBody();
            } else if (this.item.getType() == MessageType.RELATION) {
                str = this.item.getParsedBody();
                String pict = null;
                // The aux image shows the face of the first group member other than me. Without
                // one, the URL stays null and the aux image is hidden.
                if((item.getExternUserGroupVO() != null) && (item.getExternUserGroupVO().getMembersOtherThanMe() != null) && (item.getExternUserGroupVO().getMembersOtherThanMe().size()>0)) {
                    ExternUserGroupMemberVO uservo = item.getExternUserGroupVO().getMembersOtherThanMe().get(0);
                    if(uservo.getExternUser() != null) {
                        pict = uservo.getExternUser().getImageFace();
                    }
                }
                this.updateMessageAuxImageWithImageUrl(pict);
            }
            // Attachment text becomes a span rather than HTML. Setting str to null makes the text
            // step below use sp.
            if (this.item.getType() == MessageType.ATTACHMENT) {
                // Clickable file name that opens the attachment
                String parsedBody = this.item.getParsedBody();
                String shortenFile = "  " + parsedBody.substring(parsedBody.lastIndexOf('/') + 1, parsedBody.length());
                sp = new SpannableString(shortenFile);
                // The span starts at index 2 to skip the two leading spaces. For "  report.pdf" it
                // covers 2 to 12, and a tap calls onClickedStatusImage.
                sp.setSpan(new CustomClickableSpan(), 2, shortenFile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvChatMessage.setMovementMethod(MediktorLinkMovementMethod.getInstance());
                str = null;
            }
        } else {
            //Set the media depending on the URL
            String url = this.item.getParsedBody();
            if (this.item.isMine()) {
                // An own unsent file shows a status image; tapping it retries the upload through
                // the extended MessageBO class. Sent shows the progress bar. The image load below
                // sets these views again from the file status.
                if (this.item.getFileStatus() == SyncStatus.NotSent) {
                    this.ivChatStatusImage.setVisibility(View.VISIBLE);
                    this.ivChatStatusImage.setOnClickListener(view -> {
                        ((MessageBO) MediktorApp.getBO(MediktorApp.getInstance().getExtendedClass(MessageBO.class))).doRetryMessageAttachment(this.item);
                    });
                } else if (item.getFileStatus() == SyncStatus.Sent) {
                    this.ivChatFileProgress.setVisibility(View.VISIBLE);
                }
            }
            if (this.item.getType().equals(MessageType.PHOTO)) {
                // For PHOTO the body is appended to the attachment download URL with inline mode.
                // The other media types use the body as the URL as it is.
                url = GlobalConstants.WS_DOWNLOAD_CHAT_ATTACHMENT_URL() + url + "&mode=inline";
            }
            this.tvChatMessage.setVisibility(View.GONE);
            if (!this.item.getMessageDetails().showMedia) {
                this.ivChatImage.setVisibility(View.GONE);
            } else {
                this.ivChatImage.setVisibility(View.VISIBLE);
            }
            if (this.item.getMessageDetails().showMedia && this.showingNewMessage) {
                this.updateMessageImageWithImageUrl(url, false);
            }

        }
        // A VIDEO_ABSOLUTE_URL row always shows the video icon. When media is allowed, the image
        // is kept INVISIBLE so it holds its space while a background thread decodes a preview
        // frame.
        if (this.item.getType() == MessageType.VIDEO_ABSOLUTE_URL) {
            if (!this.item.getMessageDetails().showMedia) {
                this.ivChatImage.setVisibility(View.GONE);
            } else {
                // Extract a preview frame of the remote video off the main thread
                final MessageVO videoItem = this.item;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
                            try {
                                // Opens the remote URL with an empty header map.
                                mMMR.setDataSource(videoItem.getParsedBody(), new HashMap<String, String>());
                                // The time is in microseconds, so this is the frame at 2 seconds.
                                final Bitmap bmFrame = mMMR.getFrameAtTime(2000000);
                                ivChatImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs later on the UI thread. By then the holder may
                                        // have been rebound, so the bound message is checked again
                                        // before showing the frame.
                                        if (bmFrame != null && (item == videoItem)) {
                                            ivChatImage.setImageBitmap(bmFrame);
                                            ivChatImage.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } finally {
                                // Releases the retriever on success or failure.
                                mMMR.release();
                            }
                        } catch (Exception e) {
                            Log.d("mediktor", "error loading video frame " + videoItem.getParsedBody(), e);
                        }
                    }
                }).start();


                this.ivChatImage.setVisibility(View.INVISIBLE);
            }
            this.ivChatStatusImage.setImageResource(R.drawable.videoicon);
            this.ivChatStatusImage.setVisibility(View.VISIBLE);
        }

        boolean hasStr = str != null && (str.trim() != "");
        boolean hasSp = sp != null && (sp.toString().trim() != "");
        if (hasStr || hasSp) {
            // Trailing spaces leave room for the timestamp
            String html = " &#160;";
            if (this.item.isMine()) {
                html += "&#160;&#160;&#160;&#160;";
            }

            int len = this.tvDate.getText().length();
            // Two spaces are added per iteration while i < 0.6 times the date length. For example,
            // a 10-character date gives 6 iterations and 12 spaces.
            for (int i = 0; i < (len * 0.6); i++) {
                html += "&#160;&#160;";
            }

            // sp takes precedence and is joined to the parsed padding, which keeps its clickable
            // span. Otherwise str and the padding are parsed together as HTML, in compact mode
            // from Android N.
            if(hasSp) {
                this.tvChatMessage.setText(TextUtils.concat(sp, Html.fromHtml(html)));
            } else if(hasStr){
                html = str + html;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.tvChatMessage.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    this.tvChatMessage.setText(Html.fromHtml(html));
                }
            }
        }
    }

    /**
     * Redraws the whole row from item, which must be set. Steps: date, sender layout, avatar,
     * name, then type content. It runs from setItem, after retries and on every notification from
     * the message.
     */
    public void updateData() {

        // A relative time such as "5 minutes ago", measured from the message's order date.
        this.tvDate.setText(DateUtils.getRelativeTimeSpanString(MediktorApp.getInstance().getAppContext(), this.item.getOrderDate().getTime(), false));
        this.tvDate.setVisibility(View.VISIBLE);
        this.updateLayoutsAccordingToSender();
        boolean show = this.item.isOthers();
        //Attach event
        this.DoctorImage.setOnClickListener(null);
        if (show) {
            DoctorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doctorImageClicked();
                }
            });
            // When the avatar should show and has already been animated, stopDoctorAnimations
            // snaps it to its final state. When it should not show, it is hidden but keeps its
            // space.
            if (this.item.getShouldShowUserImage()) {
                this.DoctorImage.setVisibility(View.VISIBLE);
                if (this.item.getHasShownUserImage()) {
                    this.stopDoctorAnimations();
                }
            } else {
                this.animateDoctorFadeOut();
            }
        } else {
            DoctorImage.setVisibility(View.GONE);
        }

        boolean showName = this.item.getShouldShowName();
        // In an individual chat the name is hidden unless my role in the group is OBSERVER.
        if (showName && this.isIndividualChat() && (this.getGroup() != null) && (this.getGroup().getMyRole() != GroupMemberRole.OBSERVER)) {
            showName = false;
        }
        this.tvUserName.setVisibility((showName) ? View.VISIBLE : View.GONE);
        // A null user name leaves the previous text in the view.
        if (this.item.getUserName() != null) {
            this.tvUserName.setText(this.item.getUserName());
        }
        this.tvUserName.setTextColor(this.item.getNameColor());

        this.updateMessageLayoutsAccordingToMessageType();
    }

    protected void doctorImageClicked() {
        ChatF.openMemberProfile(this.item.getSourceId());
    }

    /**
     * When the animation ends, the message is marked as having shown the avatar, so later rebinds
     * don't replay it. The listener reads item at that moment, not when the animation is built.
     */
    protected Animation getDoctorAlphaAnimation() {
        Animation animation = AnimationUtils.loadAnimation(MediktorCoreApp.getInstance().getAppContext(), R.anim.doctor_message_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                item.setHasShownUserImage(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    /**
     * Plays the entry animations once per message. The isNewMessage flag is cleared first, so
     * later calls do nothing. Running animations are cancelled and reset before starting again.
     * The avatar fades in only for others' messages that should show it and haven't yet.
     */
    public void continueAnimations() {

        if (this.item != null && this.item.getIsNewMessage()) {

            this.item.setIsNewMessage(false);

            if (this.doctorAlphaAnimation.hasStarted() && !this.doctorAlphaAnimation.hasEnded()) {
                this.doctorAlphaAnimation.cancel();
                this.doctorAlphaAnimation.reset();
            }

            if (this.item.isOthers() && this.item.getShouldShowUserImage()) {
                this.DoctorImage.setVisibility(View.VISIBLE);

                if (!this.item.getHasShownUserImage()) {
                    this.animateDoctorFadeIn();
                }
            }


            if (this.bubbleFadeInAnimation.hasStarted() && !this.bubbleFadeInAnimation.hasEnded()) {
                this.bubbleFadeInAnimation.cancel();
                this.bubbleFadeInAnimation.reset();
            }

            this.animateBubbleFadeIn();
        }
    }

    public void stopAnimations() {
        this.stopDoctorAnimations();
        this.stopBubbleAnimations();
    }

    /**
     * Cancels the animation if it is running, then always replaces it. A started or ended
     * Animation would block animateBubbleFadeIn's hasStarted check.
     */
    public void stopBubbleAnimations() {
        if (this.bubbleFadeInAnimation.hasStarted() && !this.bubbleFadeInAnimation.hasEnded()) {
            this.bubbleFadeInAnimation.cancel();
        }

        this.bubbleFadeInAnimation = this.getBubbleFadeInAnimation();
    }

    /**
     * When an avatar animation is cut short, the message is still marked as shown. The avatar
     * snaps to full alpha and visible, or to zero alpha and invisible, from shouldShowUserImage. A
     * fresh animation instance replaces the old one in either case.
     */
    public void stopDoctorAnimations() {
        boolean didCancel = false;

        if (this.doctorAlphaAnimation.hasStarted() && !this.doctorAlphaAnimation.hasEnded()) {
            this.doctorAlphaAnimation.cancel();
            didCancel = true;
        }

        if (didCancel) {
            this.item.setHasShownUserImage(true);
            this.DoctorImage.setAlpha(this.item.getShouldShowUserImage() ? 1 : 0);
            this.DoctorImage.setVisibility(this.item.getShouldShowUserImage() ? View.VISIBLE : View.INVISIBLE);
        }

        this.doctorAlphaAnimation = this.getDoctorAlphaAnimation();
    }

    /**
     * Starts only a fresh animation and replaces one that has ended. The view alpha is reset to 1
     * first, because stopDoctorAnimations may have set it to 0.
     */
    protected void startDoctorAlphaAnimation(boolean increase) {
        if (this.doctorAlphaAnimation.hasEnded()) {
            this.doctorAlphaAnimation = this.getDoctorAlphaAnimation();
        }

        if (!this.doctorAlphaAnimation.hasStarted()) {
            this.DoctorImage.setAlpha(1);
            this.DoctorImage.setVisibility(View.VISIBLE);
            this.DoctorImage.clearAnimation();
            this.DoctorImage.startAnimation(this.doctorAlphaAnimation);
        }
    }

    /**
     * Stops any running avatar animation and hides the avatar while keeping its space.
     */
    protected void animateDoctorFadeOut() {
        this.stopDoctorAnimations();
        this.DoctorImage.setVisibility(View.INVISIBLE);
    }

    protected void animateDoctorFadeIn() {
        this.DoctorImage.setVisibility(View.VISIBLE);
        this.startDoctorAlphaAnimation(true);
    }

    protected Animation getBubbleFadeInAnimation() {
        return AnimationUtils.loadAnimation(MediktorCoreApp.getInstance().getAppContext(), R.anim.bubble_fade_in);
    }

    /**
     * The bubble is made visible and any leftover animation cleared before the fade starts.
     */
    protected void startBubbleFadeInAnimation() {
        this.chatBubbleLayout.clearAnimation();
        this.chatBubbleLayout.setVisibility(View.VISIBLE);
        this.chatBubbleLayout.startAnimation(this.bubbleFadeInAnimation);
    }

    /**
     * Same pattern as the avatar animation: replace the animation if it has ended, start it only
     * if it hasn't started.
     */
    protected void animateBubbleFadeIn() {
        if (this.bubbleFadeInAnimation.hasEnded()) {
            this.bubbleFadeInAnimation = this.getBubbleFadeInAnimation();
        }

        if (!this.bubbleFadeInAnimation.hasStarted()) {
            this.startBubbleFadeInAnimation();
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        // Only the bound message object redraws the row. Notifications for other objects are
        // ignored.
        if (message != null && message instanceof MessageVO && message == this.item) {
            this.updateData();
        }
    }

    @Override
    public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
        // Delivery blocks on the main thread, so updateData can modify views directly.
        return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
    }

    /**
     * Makes the attachment filename tappable. It reads item at click time and opens the attachment
     * the same way a row tap does.
     */
    private class CustomClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            onClickedStatusImage(item);
        }
    }

}
