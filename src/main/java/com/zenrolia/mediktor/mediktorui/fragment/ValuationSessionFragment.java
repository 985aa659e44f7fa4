/*
 * Lets the user pick a conclusion from a list or tick "no conclusion". A dialog then asks for a
 * whole-star rating and a comment. send builds a valuation from these and the "specialist_id" and
 * "groupId" arguments, hands it to ExternUserBO and closes the activity. The adapter is built with
 * this fragment, and the choice is held in selectedConclusion, which send reads.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.SessionConclusionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.adapter.ValuationConclusionAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * Rating a finished chat with a specialist (arguments "specialist_id" and "groupId"): which
 * condition the specialist concluded, or none, then stars and a comment, sent as the
 * specialist's valuation.
 */
public class ValuationSessionFragment extends GenericFragment {

    protected ValuationConclusionAdapter adapter;
    /**
     * Null means no conclusion, and the valuation's name is then sent as null.
     */
    protected SessionConclusionVO selectedConclusion;
    protected CheckBox cbNoConclusion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new ValuationConclusionAdapter(this);
        list.setAdapter(adapter);
        cbNoConclusion = new CheckBox(inflater.getContext());
        cbNoConclusion.setText(Utils.getText("no_conclusion"));
        cbNoConclusion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ticking acts; unticking does nothing. A tick clears any chosen conclusion
                // before the dialog opens, so the sent valuation names none.
                if (cbNoConclusion.isChecked()) {
                    selectedConclusion = null;
                    openDialogFeedback();
                }
            }
        });
        layout.addView(list);
        layout.addView(cbNoConclusion);
        return layout;
    }

    @Override
    public String getTitle() {
        return Utils.getText("valuation_title");
    }

    /** The condition the specialist concluded, or null for none. */
    public void addConclusion(SessionConclusionVO conclusion) {
        this.selectedConclusion = conclusion;
    }

    /** A chosen condition takes the tick off "no conclusion". */
    public void toggleTestrb() {
        if (cbNoConclusion != null) {
            // The box is ticked exactly when no conclusion is held. addConclusion with a
            // conclusion followed by this call takes the tick off, and addConclusion(null)
            // followed by it puts the tick back.
            cbNoConclusion.setChecked(selectedConclusion == null);
        }
    }

    /**
     * Asks for the stars and a comment, and sends them.
     */
    public void openDialogFeedback() {
        // Does nothing when the fragment is not attached to a context.
        if (getContext() == null) {
            return;
        }
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        final RatingBar rating = new RatingBar(getContext());
        rating.setNumStars(5);
        // A step of 1 keeps the value whole, from 0 to 5 stars.
        rating.setStepSize(1f);
        final EditText comment = new EditText(getContext());
        comment.setHint(Utils.getText("feedback_hint"));
        form.addView(rating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        form.addView(comment);
        // Cancel only closes the dialog, so the user can choose again. Only Send submits the
        // valuation.
        new AlertDialog.Builder(getContext())
                .setTitle(Utils.getText("valuation_title"))
                .setView(form)
                .setPositiveButton(Utils.getText("send"), (dialog, which) -> send(rating.getRating(), comment.getText().toString()))
                .setNegativeButton(Utils.getText("cancelar"), null)
                .show();
    }

    protected void send(float stars, String comment) {
        Bundle arguments = getArguments();
        ExternUserValuationVO valuation = new ExternUserValuationVO();
        if (arguments != null) {
            valuation.setExternUserId(arguments.getString("specialist_id"));
            valuation.setExternUserGroupId(arguments.getString("groupId"));
        }
        // The chosen conclusion's id goes into the name field.
        valuation.setName(selectedConclusion != null ? selectedConclusion.getConclusionId() : null);
        valuation.setDescription(comment);
        valuation.setValuation((double) stars);
        // The valuation is handed off and the screen closes at once, without waiting for an
        // outcome.
        MediktorApp.getBO(ExternUserBO.class).doValuation(valuation);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
