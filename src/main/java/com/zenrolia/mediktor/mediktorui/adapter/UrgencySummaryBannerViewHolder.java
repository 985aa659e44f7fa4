/*
 * Turns the session's urgency level into a banner. refreshData reads the level from the session's
 * conclusions and hides the whole row when the level is outside 0..2. Otherwise it shows the row,
 * fills the title and level text from the app's text lookup, and lights the one circle at that
 * index while the others get the unlit drawable. setAdapter must come first, because refreshData
 * reads the stored session.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.R;

/**
 * How urgent the result is: three circles, the one of the session's level lit (0 low, 1 medium,
 * 2 high), with its text; another level hides the banner.
 */
public class UrgencySummaryBannerViewHolder extends RecyclerView.ViewHolder {

    protected SessionVO currentSession;
    protected TextView urgencyTitle;
    protected TextView tvUrgency;
    protected ImageView[] icons;

    public UrgencySummaryBannerViewHolder(View itemView) {
        super(itemView);
        urgencyTitle = itemView.findViewById(R.id.urgencyTitle);
        tvUrgency = itemView.findViewById(R.id.urgency_text);
        // Index i of this array is the circle for level i; a circle absent from the layout stays
        // null and is skipped when drawing.
        icons = new ImageView[]{itemView.findViewById(R.id.urgency_1_icon), itemView.findViewById(R.id.urgency_2_icon),
                itemView.findViewById(R.id.urgency_3_icon)};
    }

    public void setAdapter(SessionVO session) {
        currentSession = session;
        refreshData();
    }

    public void refreshData() {
        int level = currentSession.getSessionConclusions().getUrgencyEnum();
        // Checking the range first keeps the array indexing below in bounds; a level of 3 or -1
        // hides the banner instead of failing.
        if (level < 0 || level > 2) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        if (urgencyTitle != null) {
            urgencyTitle.setText(Utils.getText("urgency_title"));
        }
        // texts, lit and icons line up by level: for level 1 the key at index 1 is shown, and only
        // the second circle takes urgency_circle_2.
        String[] texts = {"tmk142", "tmk144", "tmk145"};
        int[] lit = {R.drawable.urgency_circle_1, R.drawable.urgency_circle_2, R.drawable.urgency_circle_3};
        tvUrgency.setText(Utils.getText(texts[level]));
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                icons[i].setImageResource(i == level ? lit[i] : R.drawable.urgency_circle_0);
            }
        }
    }
}
