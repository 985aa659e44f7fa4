/*
 * Binds one conversation group row of a chat list: setModel stores the group and at once redraws
 * its name, last-activity text, unread-message badge and avatar, and a tap on the row hands the
 * bound group to the delegate. The unread count is queried from the message business object on
 * every bind, so it matches the stored messages at that moment and is not kept in the holder.
 */
package com.zenrolia.mediktor.mediktorui.adapter.chats;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecentConsultationViewHolder  extends RecyclerView.ViewHolder{

    /** Delegate declaration */
    public interface RecentConsultationDelegate {
        /** Extern user group selected event */
        public void onExternUserGroupSelected(ExternUserGroupVO externUserGroup);
    }

    /** Delegate */
    RecentConsultationDelegate delegate = null;

    /**
     * Group currently bound; read both by updateView and by the click listener, so a tap reports
     * whatever was last passed to setModel, which may be null.
     */
    protected ExternUserGroupVO model;

    protected TextView tvGroupName;
    protected CircleImageView civGroupImage;
    protected TextView tvLastMessage;
    ImageView ivArrow;
    protected TextView tvUnreadMessage;

    public RecentConsultationViewHolder(final View itemView) {
        super(itemView);

        tvGroupName = (TextView) itemView.findViewById(R.id.tvGroupName);
        civGroupImage = (CircleImageView) itemView.findViewById(R.id.civGroupImage);
        tvLastMessage = (TextView) itemView.findViewById(R.id.tvLastMessage);
        ivArrow = (ImageView) itemView.findViewById(R.id.ivArrow);
        tvUnreadMessage = (TextView) itemView.findViewById(R.id.tvUnreadMessage);

        ivArrow.setImageResource(R.drawable.ic_mdk_arrowright);

        // The listener is installed once per holder and reads delegate and model only at tap time,
        // so later setDelegate or setModel calls take effect without registering it again; taps
        // are ignored while no delegate is set.
        itemView.setOnClickListener(v -> {
            if(delegate!=null) {
                delegate.onExternUserGroupSelected(model);
            }
        });
    }

    /** Set view holder delegate */
    public void setDelegate(RecentConsultationDelegate delegate) {this.delegate = delegate;}

    /** model setter */
    public void setModel(ExternUserGroupVO model) {
        this.model = model;
        this.updateView();
    }

    /** update view */
    protected void updateView() {
        // Cancels any image request still aimed at this recycled view, so a slower load started
        // for a previously bound group cannot land on the new row.
        Glide.with(civGroupImage).clear(civGroupImage);

        if (model != null) {

            MessageBO messageBO = MediktorApp.getBO(MessageBO.class);
            long unreadMessages = messageBO.countUnreadMessagesOfGroupId(model.getExternUserGroupId());

            String sUnreadMessage = null;
            // Only a positive count produces badge text, e.g. 3 unread messages give "3", while 0
            // leaves sUnreadMessage null and hides the badge.
            if (unreadMessages > 0) {
                sUnreadMessage = String.valueOf(unreadMessages);
            }

            tvGroupName.setText(model.getDescriptionForExternUserId(MediktorCoreApp.getInstance().getExternUserId()));
            tvLastMessage.setText(model.getLastActivityInfo());

            if (sUnreadMessage == null) {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift between groups with and without unread messages.
                tvUnreadMessage.setVisibility(View.INVISIBLE);
            } else {
                tvUnreadMessage.setVisibility(View.VISIBLE);
                tvUnreadMessage.setText(sUnreadMessage);
            }

            // Image
            civGroupImage.setImageResource(model.getPlaceholderImageForMe());

            String imageForMe = model.getImageForMe();
            if (imageForMe != null) {
                // The request is tied to the current activity's lifecycle rather than to the view,
                // as the clearing call above is.
                Glide.with(MediktorCoreApp.getInstance().getCurrentActivity()).load(imageForMe).into(civGroupImage);
            }
        }
        else {
            tvGroupName.setText("");
            tvLastMessage.setText("");
        }
    }
}
