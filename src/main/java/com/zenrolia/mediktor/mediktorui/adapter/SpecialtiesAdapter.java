/*
 * Binds a list of specialties to RecyclerView rows inflated from specialty_item, each showing a
 * name, an optional image loaded with Glide, an arrow and a divider. For each row the specialty is
 * looked up again through SpecialtyBO by its id. That record's extended description decides
 * whether the arrow shows and whether a tap opens SingleSectionActivity with the specialty id as
 * the "sectionID" extra. The list comes from setItems, and getItemCount reports zero until it is
 * called.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.SingleSectionActivity;

public class SpecialtiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    protected Context context;

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;
    protected SpecialtyVL items;

    public SpecialtiesAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.specialty_item, viewGroup, false);
        // The holder is built through MediktorApp.getNewInstance with the inflated view, and every
        // row uses this one holder type whatever the view type argument is.
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) MediktorApp.getInstance().getNewInstance(SpecialtiesViewHolder.class,view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof SpecialtiesViewHolder){

            final SpecialtiesViewHolder viewHolder = (SpecialtiesViewHolder) holder;

            // The arrow is only shown for specialties that have an extended description
            if (MediktorApp.getBO(SpecialtyBO.class).getSpecialtyById(items.get(position).getSpecialtyId()).getDescriptionExtended()==null) {
                viewHolder.arrow.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }

            viewHolder.tvname.setText(items.get(position).getName());
            // Holders are recycled, so any earlier Glide request is cleared first; otherwise a row
            // whose item has no image could keep the picture of an item it showed before.
            Glide.with(viewHolder.ivimage).clear(viewHolder.ivimage);
            if (items.get(position).getImage()!=null) {
               Glide.with(context)
                    .load(items.get(position).getImage())
                    .into(viewHolder.ivimage);
            }

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity currentActivity = MediktorApp.getInstance().getCurrentActivity();

                    // Taps do nothing while no current activity is known, and the activity is
                    // started only when the looked-up specialty has an extended description,
                    // matching the rows that show the arrow.
                    if (currentActivity != null) {

                        if (items.get(position) != null) {
                            Intent intent = new Intent(currentActivity, MediktorApp.getInstance().getExtendedClass(SingleSectionActivity.class));

                            intent.putExtra("sectionID", MediktorApp.getBO(SpecialtyBO.class).getSpecialtyById(items.get(position).getSpecialtyId()).getSpecialtyId());

                            if (MediktorApp.getBO(SpecialtyBO.class).getSpecialtyById(items.get(position).getSpecialtyId()).getDescriptionExtended()!=null) {
                                currentActivity.startActivity(intent);
                            }
                        }
                    }
                }
            });


            // Only the last row hides its divider; with 4 items, position 3 gets GONE and
            // positions 0 to 2 are set back to VISIBLE, which recycled holders need.
            if(position == items.size()-1){
                viewHolder.divider.setVisibility(View.GONE);
            }
            else{
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before setItems is called, counts as empty.
        if(items == null) return 0;
        return items.size();
    }

    public void setItems(SpecialtyVL items) {
        this.items = items;
    }

    /**
     * Empties in place the list object last passed to setItems and does not notify the
     * RecyclerView, so callers must refresh it themselves.
     */
    public void removeItems(){ items.clear();
    }

    /**
     * Always returns TYPE_ITEM; TYPE_HEADER is never produced, so every row is the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

}
