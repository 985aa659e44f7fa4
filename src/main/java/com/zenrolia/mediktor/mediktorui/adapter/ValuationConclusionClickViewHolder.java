/*
 * Holds the views of one conclusion row for rating, found once by id, for an adapter to fill.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A conclusion to rate: its name and specialty, an info button and a validate button.
 */
public class ValuationConclusionClickViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvconclusion;
    public TextView tvspecialty;
    public ImageView infoBtn;
    public View btnContinuar;
    public TextView tvBtnValidate;

    public ValuationConclusionClickViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvconclusion = itemView.findViewById(R.id.txtPrediagnostico);
        tvspecialty = itemView.findViewById(R.id.txtEspecialidad);
        // The info button is the view with id ivArrow, the validate control is continueButton and
        // its label is tvExtended; btnContinuar is typed as a plain View, so any view type fits
        // there.
        infoBtn = itemView.findViewById(R.id.ivArrow);
        btnContinuar = itemView.findViewById(R.id.continueButton);
        tvBtnValidate = itemView.findViewById(R.id.tvExtended);
    }
}
