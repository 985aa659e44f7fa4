/*
 * A RecyclerView holder for one server chat message: setItem stores the message and renders its
 * parsed body as HTML into the message text view.
 */
package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;

public class  ChatServerMessageListAdapterItem extends RecyclerView.ViewHolder {

    MessageVO item;
    TextView tvChatMessage;

    public ChatServerMessageListAdapterItem(View itemView) {
        super(itemView);
        tvChatMessage = itemView.findViewById(R.id.tvChatMessage);

    }

    public void updateData() {

        String parsedBody = item.getParsedBody();

        // API 24 and later use the flagged fromHtml with compact mode; older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvChatMessage.setText(Html.fromHtml(parsedBody, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvChatMessage.setText(Html.fromHtml(parsedBody));
        }
    }

    public void setItem(MessageVO item) {
        this.item = item;
        // With a null item, nothing is rendered, so a recycled view keeps the text it last showed.
        if(item == null){
            return;
        }

        updateData();
    }
}
