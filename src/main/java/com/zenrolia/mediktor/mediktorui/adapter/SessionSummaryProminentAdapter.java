/*
 * Lists a session's prominent items, each row showing the description and an icon chosen from the
 * item's answer and the session's urgency level. setItems supplies the list and setSession the
 * session. The urgency is read at each bind and falls back to 1 when reading it throws. The
 * divider is hidden on the last row, and list changes are not notified.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.ProminentVL;
import com.zenrolia.mediktor.lib.model.vo.SessionUrgencyVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

public class SessionSummaryProminentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The only view type; every position returns it and onCreateViewHolder ignores viewType.
	 */
	private static final int TYPE_ITEM = 1;
	private ProminentVL items;
	/**
	 * Read at each bind for the urgency level; with no session set, the lookup throws and the
	 * level falls back to 1.
	 */
	private SessionVO currentSession;


	public SessionSummaryProminentAdapter() {
		this.items = new ProminentVL();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;

		v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_summary_prominent_item, parent, false);
		return MediktorApp.getInstance().getNewInstance(SessionSummaryProminentViewHolder.class,v);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof SessionSummaryProminentViewHolder) {
			SessionSummaryProminentViewHolder currentholder = (SessionSummaryProminentViewHolder) holder;
			// The cast assumes every entry of the ProminentVL is a SessionUrgencyVO.
			SessionUrgencyVO currentItem = (SessionUrgencyVO) items.get(position);
			int urgency = 1;
			// Any exception while reading the urgency, such as a null session or null conclusions,
			// falls back to level 1, which selects the u2 icons.
			try {
				urgency = currentSession.getSessionConclusions().getUrgencyEnum();
			} catch (Exception e) {
				urgency = 1;
			}

			currentholder.tvname.setText(currentItem.getDescription());


			// YES and P_YES share the yes icons and NO and P_NO share the no icons at the
			// urgency's level; UNK shows a transparent image, and any other answer gets u1_yes.
			switch (currentItem.getAnswer()) {
				case "YES":
					// With urgency outside 0 to 2 none of these branches sets an image, so the
					// view keeps the image it already had.
					if (urgency == 0) currentholder.check.setImageResource(R.drawable.u1_yes);
					if (urgency == 1) currentholder.check.setImageResource(R.drawable.u2_yes);
					if (urgency == 2) currentholder.check.setImageResource(R.drawable.u3_yes);
					break;
				case "UNK":
					// A transparent color resource is set as the image, so the row shows an empty
					// icon area.
					currentholder.check.setImageResource(R.color.transparent);
					break;
				case "P_YES":
					if (urgency == 0) currentholder.check.setImageResource(R.drawable.u1_yes);
					if (urgency == 1) currentholder.check.setImageResource(R.drawable.u2_yes);
					if (urgency == 2) currentholder.check.setImageResource(R.drawable.u3_yes);
					break;
				case "P_NO":
					if (urgency == 0) currentholder.check.setImageResource(R.drawable.u1_no);
					if (urgency == 1) currentholder.check.setImageResource(R.drawable.u2_no);
					if (urgency == 2) currentholder.check.setImageResource(R.drawable.u3_no);
					break;
				case "NO":
					if (urgency == 0) currentholder.check.setImageResource(R.drawable.u1_no);
					if (urgency == 1) currentholder.check.setImageResource(R.drawable.u2_no);
					if (urgency == 2) currentholder.check.setImageResource(R.drawable.u3_no);
					break;

				default:
					currentholder.check.setImageResource(R.drawable.u1_yes);
					break;
			}


			// Compared with the size at bind time, so the last bound row hides its divider.
			if (position == items.size() - 1) { //last
				currentholder.divider.setVisibility(View.GONE);
			} else {
				currentholder.divider.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}

	public void setItems(ProminentVL itemsp) {
		// No notify call is made; the RecyclerView reflects the new list only after the caller
		// notifies it.
		this.items = itemsp;
	}
	/**
	 * Should be set before binding, or every row uses urgency level 1.
	 */
	public void setSession(SessionVO sesion) {
		this.currentSession=sesion;
	}
	public void removeItems() {
		// Clears the held list in place, which affects any other holder of the same ProminentVL,
		// and sends no notify.
		items.clear();
	}
}
