/*
 * Holds the views of one prediagnosis row and fills them from a SessionConclusionVO given through
 * setConclusion, which stores it and then calls refreshData. The row shows the description, the
 * percentage as progress and the specialties joined by commas, and it hides the specialty line
 * when there are none. A click listener, wired once in the constructor, opens
 * ConclusionDetailActivity with the stored conclusion when a current activity exists and the
 * conclusion has an extended description.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.SessionConclusionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;

public class PrediagnosticViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Set by setConclusion and read by refreshData and onClickedItem, so setConclusion must run
	 * before either.
	 */
	protected SessionConclusionVO item;
	public View rootView;
	public TextView nombre;
	public ProgressBar prgBar;
	public TextView especialidad;
	public FrameLayout dividerprediagnostico;

	public PrediagnosticViewHolder(View itemView) {
		super(itemView);

		rootView = itemView;
		nombre = (TextView) itemView.findViewById(R.id.txtPrediagnostico);
		prgBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		especialidad = (TextView) rootView.findViewById(R.id.txtEspecialidad);
		dividerprediagnostico=(FrameLayout)rootView.findViewById(R.id.divider_prediagnostico);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickedItem();
			}
		});
	}

	protected void onClickedItem() {
		Activity target = MediktorApp.getInstance().getCurrentActivity();
		if(target!=null) {
			if (item.isHasDescriptionExtended()) {
				Intent intent = new Intent(target, MediktorApp.getInstance ().getExtendedClass(ConclusionDetailActivity.class));
				intent.putExtra("conclusion", item);
				target.startActivity(intent);
			}
		}
	}

	/**
	 * Returns true when the stored item has either an extended description text or an extended
	 * description URL.
	 */
	protected boolean isClonclusionClickable(ConclusionVO ci) {
		return (item.getDescriptionExtended() != null || item.getDescriptionExtendedUrl() != null);
	}


	public void refreshData(){
		nombre.setText(item.getDescription());
		prgBar.setProgress(item.getPercentage());
		//comprobacion especialidades
		if(item.getSpecialties()!=null && item.getSpecialties().size()>0){
			// Each specialty's string form is joined; for example, two specialties A and B become
			// "A, B".
			String yearsJoined = TextUtils.join(", ", item.getSpecialties());
			especialidad.setText(yearsJoined);
			especialidad.setVisibility(View.VISIBLE);
		}else{
			especialidad.setVisibility(View.GONE);
		}
	}

	public void setConclusion(SessionConclusionVO item) {
		this.item=item;
		refreshData();
	}
}
