/*
 * Holds the views of one possible-condition row, found once by id, for an adapter to fill; it sets
 * no values itself.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A possible condition of the result: its name, its specialties and how likely it is.
 */
public class SessionSummaryPrediagV2ViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvname;
    public TextView tvSpecs;
    public ProgressBar progressBar;
    public View divider;

    public SessionSummaryPrediagV2ViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // The layout ids are txtPrediagnostico, txtEspecialidad, progressBar1 and
        // divider_prediagnostico, which differ from the field names; an id missing from the layout
        // leaves its field null.
        tvname = itemView.findViewById(R.id.txtPrediagnostico);
        tvSpecs = itemView.findViewById(R.id.txtEspecialidad);
        progressBar = itemView.findViewById(R.id.progressBar1);
        divider = itemView.findViewById(R.id.divider_prediagnostico);
    }
}
