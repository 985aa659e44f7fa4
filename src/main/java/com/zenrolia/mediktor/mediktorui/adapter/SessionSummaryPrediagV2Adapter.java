/*
 * Lists a session's conclusions, with one layout per row held by
 * SessionSummaryPrediagV2ViewHolder. Each row gets the description, the comma-joined specialties
 * or empty text, and a progress bar set to the truncated percentage and tinted by urgency on API
 * 21 and up. The divider is hidden on the last row. A click opens ConclusionDetailActivity with
 * that row's conclusion, started from the current activity. setItems and removeItems change the
 * list without notifying.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.SessionConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.SessionConclusionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;

public class SessionSummaryPrediagV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The only view type; getItemViewType returns it for every position and onCreateViewHolder
	 * ignores viewType.
	 */
	private static final int TYPE_ITEM = 1;
	private SessionConclusionVL items;

	public SessionSummaryPrediagV2Adapter() {
		// Starts with an empty list, so getItemCount is 0 until setItems supplies one.
		this.items=new SessionConclusionVL();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_summary_prediag_v2_item, parent, false);
			return MediktorApp.getInstance().getNewInstance(SessionSummaryPrediagV2ViewHolder.class,v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof  SessionSummaryPrediagV2ViewHolder) {
			SessionSummaryPrediagV2ViewHolder currentholder = (SessionSummaryPrediagV2ViewHolder) holder;
			SessionConclusionVO currentItem = items.get(position);


			currentholder.tvname.setText(currentItem.getDescription());
			if (currentItem.getSpecialties() != null && currentItem.getSpecialties().size() > 0) {
				String yearsJoined = TextUtils.join(", ", currentItem.getSpecialties());
				currentholder.tvSpecs.setText(yearsJoined);

			} else {
				// Cleared explicitly so a recycled holder does not keep the previous row's
				// specialties.
				currentholder.tvSpecs.setText("");

			}

			//comprobacion colores
			if (Build.VERSION.SDK_INT >= 21) {
				// Urgency 0, 1 and 2 map to UrgencyLevel_1, _2 and _3, and any other value falls
				// back to GR1.
				switch (currentItem.getUrgencyEnum()) {
					case 0:
						currentholder.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.UrgencyLevel_1)));
						break;
					case 1:
						currentholder.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.UrgencyLevel_2)));
						break;
					case 2:
						currentholder.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.UrgencyLevel_3)));
						break;
					default:
						currentholder.progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), R.color.GR1)));
						break;
				}
			}

			// The int cast drops any fraction; for example, 67.9 shows as 67.
			double valor = currentItem.getPercentage();
			currentholder.progressBar.setProgress((int)valor);




			// Compared with the size at bind time, so a row bound as last keeps its divider hidden
			// until it is bound again.
			if (position == items.size() - 1) { //last
				currentholder.divider.setVisibility(View.GONE);
			} else {
				currentholder.divider.setVisibility(View.VISIBLE);
			}

			currentholder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
								// Uses whichever activity MediktorApp reports as current at click
								// time, both for the intent and to start it.
								Intent intent = new Intent(MediktorApp.getInstance().getCurrentActivity(), MediktorApp.getInstance ().getExtendedClass(ConclusionDetailActivity.class));
								intent.putExtra("conclusion", currentItem);
								MediktorApp.getInstance().getCurrentActivity().startActivity(intent);

				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Null only when setItems was given null.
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

	public void setItems(SessionConclusionVL itemsp) {
		this.items = itemsp;
	}

	public void removeItems() {
		items.clear();
	}
}
