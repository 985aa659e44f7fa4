/*
 * Feeds a RecyclerView of search results, with a header row at position 0 that shows the result
 * count and then one row per entry of the held list. Each entry's runtime class picks its row: a
 * ConclusionSearchResultVO gets a result row that opens ConclusionDetailActivity, and any other
 * entry is cast to SpecialtyVO and opens SingleSectionActivity. Because of the header, adapter
 * position p maps to list index p-1 in getItemViewType, onBindViewHolder and the click handlers.
 * setItems swaps the list without notifying, and clickFirst opens the detail screen for list index
 * 0 directly.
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
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionSearchResultVO;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;
import com.zenrolia.mediktor.mediktorui.activity.SingleSectionActivity;

public class GlosarySearchFragmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View-type ids returned by getItemViewType and branched on in onCreateViewHolder; any value
	 * other than header or conclusion falls through to the specialty layout.
	 */
	private static final int TYPE_CONCLUSION = 0;
	private static final int TYPE_SPECIALTY = 1;
	private static final int TYPE_HEADER = 2;
	/**
	 * Used only by Glide to load specialty images; layouts are inflated from the parent's context
	 * instead.
	 */
	Context context;
	/**
	 * Null until setItems; getItemCount still reports 1 then, so the header shows a count of 0.
	 */
	private GenericVL items;

	public GlosarySearchFragmentListAdapter(Context c) {
		context = c;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if (viewType == TYPE_HEADER) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_search, parent, false);
			return MediktorApp.getInstance().getNewInstance(SubHeaderViewHolder.class,v);
		} else if (viewType == TYPE_CONCLUSION) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_item, parent, false);
			return MediktorApp.getInstance().getNewInstance(SearchViewHolder.class,v);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_search_specialty_item, parent, false);
			return MediktorApp.getInstance().getNewInstance(DictionarySpecialtiesViewHolder.class,v);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof SubHeaderViewHolder){
			SubHeaderViewHolder currentHolder = (SubHeaderViewHolder)holder;
			// The count is the list size, or 0 when the list is null or empty; for example, 3
			// results gives "3" and picks tmk265 with %number% replaced by 3.
			int words=0;
			if(items!=null && items.size()>0){
				words=items.size();
			}
			String total=String.valueOf(words);

			String word;
			// Only a count of exactly one uses tmk264; 0 and any count of 2 or more use tmk265.
			if(total.equals("1")){
				word=Utils.getText("tmk264");
				word= Utils.replaceText(word,"%number%",String.valueOf(words));
			}else{
				word=Utils.getText("tmk265");
				word= Utils.replaceText(word,"%number%",String.valueOf(words));
			}
			currentHolder.tvSubHeader.setText(word);
		}
		if(holder instanceof SearchViewHolder){
			SearchViewHolder currentHolder = (SearchViewHolder)holder;
			// position-1 skips the header, and the cast relies on getItemViewType having sent only
			// ConclusionSearchResultVO entries to this holder type.
			final ConclusionSearchResultVO  csr = (ConclusionSearchResultVO) items.get(position-1);
			final ConclusionVO currentitem =  csr.getConclusion();

			// name
			if(csr.getWord()!=null && !csr.getWord().equals("")) {
				currentHolder.tvWord.setText(csr.getWord());
				currentHolder.tvWord.setVisibility(View.VISIBLE);
			}else{
				currentHolder.tvWord.setVisibility(View.GONE);
			}
			currentHolder.tvStatement.setText(currentitem.getDescription());
			// The cancel and check icons of the row layout are hidden in every search row.
			currentHolder.ivCancel.setVisibility(View.GONE);
			currentHolder.iv_search_check.setVisibility(View.GONE);

			// onclick
			currentHolder.rl_search_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// solo se dispara si tiene info extendida

					if (currentitem.isHasDescriptionExtended()) {
						Activity target = MediktorApp.getInstance().getCurrentActivity();
						if (target != null) {
							// This check reads the list at click time, so it sees whatever list
							// the adapter holds then, not the one from bind time.
							if (items.get(position-1) != null) {
								Intent intent = new Intent(target, MediktorApp.getInstance ().getExtendedClass(ConclusionDetailActivity.class));
								intent.putExtra("conclusion", currentitem);
								target.startActivity(intent);
							}
						}
					}
				}
			});
		}

		if (holder instanceof DictionarySpecialtiesViewHolder) {
			DictionarySpecialtiesViewHolder currentHolder = (DictionarySpecialtiesViewHolder)holder;
			// Every entry that is not a ConclusionSearchResultVO reaches this cast.
			final SpecialtyVO currentitem = (SpecialtyVO)items.get(position-1);

			// name
			currentHolder.tvname.setText(currentitem.getName());

			// imagen
			Glide.with(currentHolder.ivimage).clear(currentHolder.ivimage);
			if ((currentitem.getImage() != null)) {
				Glide.with(context).load(currentitem.getImage()).into(currentHolder.ivimage);
			}

			// onclick
			currentHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// abre la seccion de la especialidad

					Activity target = MediktorApp.getInstance().getCurrentActivity();
					if (target != null) {
						if (items.get(position-1) != null) {
							Intent intent = new Intent(target, MediktorApp.getInstance ().getExtendedClass(SingleSectionActivity.class));
							// The extra is the id read back from the SpecialtyBO lookup by this
							// item's specialty id, not the item's own field.
							intent.putExtra("sectionID", MediktorApp.getBO(SpecialtyBO.class).getSpecialtyById(currentitem.getSpecialtyId ()).getSpecialtyId ());
							target.startActivity(intent);
						}
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// One extra row is always counted for the header, so a null list yields just the header.
		if (items == null) {
			return 1;
		} else {
			return items.size()+1;
		}
	}

	@Override
	public int getItemViewType(int position) {

		if(position==0){
			return TYPE_HEADER;
		}
		if (items.get(position-1) instanceof ConclusionSearchResultVO) {
			return TYPE_CONCLUSION;
		} else {
			return TYPE_SPECIALTY;
		}
	}

	/**
	 * No notify call is made, so the RecyclerView shows the new list only after the caller
	 * notifies the adapter.
	 */
	public void setItems(GenericVL items) {
		this.items = items;
	}
	/**
	 * Empties the held list object in place, which affects any other holder of the same GenericVL,
	 * and also sends no notify.
	 */
	public void removeItems()
	{
		items.clear();
	}
	/**
	 * Uses list index 0, not adapter position 0 (the header): a search result passes its
	 * conclusion, and any other entry goes as is under "conclusion". It does nothing without a
	 * current activity or when that entry is null.
	 */
	public void clickFirst(){

		Activity target = MediktorApp.getInstance().getCurrentActivity();
		if (target != null) {
			if (items.get(0) != null) {
				Intent intent = new Intent(target, MediktorApp.getInstance ().getExtendedClass(ConclusionDetailActivity.class));
				if (items.get(0) instanceof ConclusionSearchResultVO) {
					intent.putExtra("conclusion", ((ConclusionSearchResultVO) items.get(0)).getConclusion());
				} else {
					intent.putExtra("conclusion", items.get(0));
				}
				target.startActivity(intent);
			}
		}

	}
}
