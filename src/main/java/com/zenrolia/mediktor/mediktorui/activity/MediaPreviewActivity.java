/*
 * Looks up a chat message through MessageBO by the "messageId" extra. When the message has a file
 * name, Glide loads the attachment from the chat download URL into a full-screen ImageView added
 * in code.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The picture a chat message carries (the "messageId" extra), full screen.
 */
public class MediaPreviewActivity extends GenericSingleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        ImageView image = new ImageView(this);
        // FIT_CENTER scales the whole picture to fit the view while keeping its proportions, so
        // nothing is cropped.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(image);
        MessageVO message = MediktorApp.getBO(MessageBO.class).getMessageById(getIntent().getStringExtra("messageId"));
        // An unknown message, or one without a file, leaves the image blank. The URL is the
        // download base with the file name appended directly, for example base + "photo.jpg".
        if (message != null && message.getFilename() != null) {
            // Glide.with(this) ties the load to this activity's lifecycle.
            Glide.with(this).load(GlobalConstants.WS_DOWNLOAD_CHAT_ATTACHMENT_URL() + message.getFilename()).into(image);
        }
    }
}
