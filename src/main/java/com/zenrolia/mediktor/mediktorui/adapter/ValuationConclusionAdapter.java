/*
 * Lists session conclusions as clickable rows that show a description, the first specialty and a
 * validate button, and reports the choice back to a ValuationSessionFragment. The adapter keeps
 * its own SessionConclusionVL, which setItems fills by copying, and it tracks the selected
 * conclusion id as a string that is empty when nothing is selected. Tapping a row's continue
 * button toggles that selection, which adds the conclusion to the fragment or clears it. The tap
 * then asks the fragment to open its feedback dialog, while the info button opens
 * ConclusionDetailActivity for conclusions that have an extended description.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.SessionConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.SessionConclusionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;
import com.zenrolia.mediktor.mediktorui.fragment.ValuationSessionFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

public class ValuationConclusionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int TYPE_ITEM = 1;
    private SessionConclusionVL items;
    private String conclusionselected ="";
    private ValuationSessionFragment fragment;

    public ValuationConclusionAdapter(GenericFragment fragment){
        items = new SessionConclusionVL();
        // The cast means any GenericFragment other than a ValuationSessionFragment fails here with
        // a ClassCastException; the list starts empty, not null.
        this.fragment =  (ValuationSessionFragment)fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.valuation_conclusion_item_click, viewGroup, false);
        RecyclerView.ViewHolder viewHolder =  MediktorApp.getInstance().getNewInstance(ValuationConclusionClickViewHolder.class,view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ValuationConclusionClickViewHolder){

            ValuationConclusionClickViewHolder viewHolder = (ValuationConclusionClickViewHolder) holder;

            if (items.get(position).getDescription()!=null) {
                viewHolder.tvconclusion.setText(items.get(position).getDescription());
            } else {
                viewHolder.tvconclusion.setText(items.get(position).getConclusionId());
            }
            viewHolder.tvconclusion.setVisibility(View.VISIBLE);
            // The button label is the localized text for key tmk106, fetched through
            // Utils.getText.
            viewHolder.tvBtnValidate.setText(Utils.getText("tmk106"));

            // Only the first specialty is shown; a null or empty specialty list hides the label
            // with GONE.
            if (items.get(position).getSpecialties()!=null && items.get(position).getSpecialties().size()>0) {
                viewHolder.tvspecialty.setVisibility(View.VISIBLE);
                viewHolder.tvspecialty.setText(items.get(position).getSpecialties().get(0));
                items.get(position).getPercentage();
            } else {
                viewHolder.tvspecialty.setVisibility(View.GONE);
            }

            viewHolder.infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen opens only when the conclusion has an extended description
                    // and a current activity is known; the whole conclusion object goes in the
                    // "conclusion" extra.
                    if (items.get(position).isHasDescriptionExtended()) {
                        Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();
                        if (currentActivity != null) {
                            if (items.get(position) != null) {
                                Intent intent = new Intent(currentActivity, MediktorApp.getInstance().getExtendedClass(ConclusionDetailActivity.class));
                                intent.putExtra("conclusion", items.get(position));
                                currentActivity.startActivity(intent);
                            }
                        }
                    }
                }
            });

            viewHolder.btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is toggled before the feedback dialog opens, so the fragment
                    // already holds the chosen conclusion, or null when the same one was tapped
                    // again, when the dialog appears.
                    toggleSelected(ValuationConclusionAdapter.this.items.get(position).getConclusionId(),position);
                    fragment.openDialogFeedback();



                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public void setItems(SessionConclusionVL conclusions) {
        // Copies the entries into the adapter's own list instead of keeping the caller's object; a
        // null argument leaves the list empty, and the RecyclerView is not notified here.
        if (items != null) {
            items.clear();
            if (conclusions != null) items.addAll(conclusions);
        }
    }

    /**
     * Selecting the id that is already selected clears the selection and passes null to the
     * fragment; any other id becomes selected and, for a non-negative position, its conclusion is
     * passed on. For example, tapping row 2 twice first adds that conclusion and then removes it.
     * toggleTestrb runs only for positions above 0, so a tap on row 0 skips it, and
     * notifyDataSetChanged rebinds every row afterwards.
     */
    public void toggleSelected(String pos, int position) {

        if  (conclusionselected.equals(pos)) {
            this.conclusionselected = "";
            fragment.addConclusion(null);
        } else {
            this.conclusionselected = pos;
            if (position >=0) {
                fragment.addConclusion(ValuationConclusionAdapter.this.items.get(position));
            }
        }
        if (position > 0) {
            fragment.toggleTestrb();
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

}
