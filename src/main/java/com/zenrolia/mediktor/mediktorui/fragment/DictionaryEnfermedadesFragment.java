/*
 * Shows an alphabetical dictionary of conclusions in a RecyclerView with a fast scroller and
 * letter headers. Data arrives in two ways: updateData asks ConclusionBO for a synced list, and
 * while subscribed, a ConclusionListResponse message makes the fragment reload the list stored on
 * file. Either way the list goes through loadEnfermedades, which drops entries without a
 * description, sorts them ignoring accents, inserts a header before each new first letter and
 * hands the result to the adapter. The last response is kept in conclusionListResponse so the
 * search menu item can pass its conclusions to GlosarySearchFragment.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.ConclusionBO;
import com.zenrolia.mediktor.lib.model.vl.ConclusionVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.ws.ConclusionListResponse;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.DictionaryEnfermedadesAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.DictionaryHeaderViewHolder;
import com.zenrolia.mediktor.mediktorui.adapter.FastScroller;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.text.Normalizer;
import java.util.Collections;
import java.util.Comparator;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class DictionaryEnfermedadesFragment extends GenericFragment {

    RecyclerView rvSummaryList;
    DictionaryEnfermedadesAdapter adapter;
    FastScroller fastScroller;
    GlosarySearchFragment fragment;

    /**
     * Last response loaded, from either updateData or the file; its conclusion list is what the
     * search screen receives.
     */
    private ConclusionListResponse conclusionListResponse;

    protected SessionVO currentSession;

    public DictionaryEnfermedadesAdapter getAdapter(){
        return adapter;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // GenericFragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        View currentView;
        currentView = inflater.inflate(R.layout.layout_dictionary_enfermedades, container, false);

        rvSummaryList = currentView.findViewById(R.id.rvGenericRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MediktorApp.getInstance().getCurrentActivity());
        rvSummaryList.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // RecyclerView.NO_POSITION (-1) means the view is not bound to an adapter
                // position, for example while it is being removed, so it gets no offsets.
                if(parent.getChildAdapterPosition(view) == -1)
                    return;

                // Every item gets 16dp of space below it, converted to pixels on each call with
                // the app context; on a screen with density 2 that is 32px.
                int spaceRadioButton = UIUtils.dpToPx(16, MediktorApp.getInstance().getAppContext());
                outRect.bottom = spaceRadioButton;

                // Letter headers keep the full width, while conclusion rows are inset 16dp on both
                // sides.
                if (!(parent.getChildViewHolder(view) instanceof DictionaryHeaderViewHolder)) {
                    outRect.right = spaceRadioButton;
                    outRect.left = spaceRadioButton;
                }
            }
        };
        rvSummaryList.addItemDecoration(itemDecoration);

        // Bound the adapter to the list and display it
        adapter = MediktorApp.getInstance().getNewInstance(DictionaryEnfermedadesAdapter.class);
        rvSummaryList.setAdapter(adapter);

        // FastScroller component
        fastScroller = currentView.findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(rvSummaryList);

        return currentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_glosary, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_search_glosary) {
            // navigateTo opens the search screen in the overlay frame, and the returned fragment
            // receives the whole current list to search in; when it returns null, no list is
            // passed.
            fragment = (GlosarySearchFragment) navigateToGlosarySearchFragment();
            if(fragment != null)
                fragment.setSearch(conclusionListResponse.getConclusions());
        }
        // Always defers to the superclass, so the selection is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    protected GenericFragment navigateToGlosarySearchFragment() {
        return this.navigateTo(MediktorApp.getInstance().getExtendedClass(GlosarySearchFragment.class), true, R.id.content_frame_overlay);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void updateData() {

        // Blocking sync call; a null response or a null list leaves the adapter's current items in
        // place.
        conclusionListResponse = MediktorApp.getBO(ConclusionBO.class).doSyncConclusionList();

        if(conclusionListResponse != null && conclusionListResponse.getConclusions()!=null)
            loadEnfermedades(conclusionListResponse.getConclusions());

        super.updateData();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Fragment methods

    @Override
    public void onResume(){
        // Subscribes to ConclusionListResponse messages on each resume; they are handled in
        // processMessage.
        SpecialtyVL.addSubscriberForClass(ConclusionListResponse.class, this);
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void processMessage(RFMessageNotifyParams parms, RFMessage message){
        super.processMessage(parms, message);

        // The message content itself is not used; the list is reloaded from the stored file
        // instead.
        if (message instanceof ConclusionListResponse)
            loadEnfermedades();
    }

    /**
     * Replaces the response's list with a new ConclusionVL that holds the same conclusions in the
     * same order; requires conclusionListResponse and its list to be non-null.
     */
    public void filterConclusions() {
        ConclusionVL conclusions = new ConclusionVL();

        for (ConclusionVO conclusion : conclusionListResponse.getConclusions()) {
                conclusions.add(conclusion);
        }

        conclusionListResponse.setConclusions(conclusions);
    }

    /**
     * Reattaches the existing adapter and fast scroller to the list, and does nothing until
     * onCreateView has created all three.
     */
    public void init(){
        if(adapter!=null && rvSummaryList!=null && fastScroller!=null){
            rvSummaryList.setAdapter(adapter);
            fastScroller.setRecyclerView(rvSummaryList);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Class methods

    private void loadEnfermedades(ConclusionVL enfermedades){

        // The steps must run in this order: sorting reads every description, so nulls are removed
        // first, and headers are only correct on a sorted list because a new header appears
        // whenever the first letter changes.
        if (enfermedades != null) {

            ConclusionVL enfermedadesOutput = filterEnfermedades(enfermedades);
            enfermedadesOutput = orderEnfermedades(enfermedadesOutput);
            enfermedadesOutput = addIndex(enfermedadesOutput);

            // Replaces all adapter items and redraws the whole list.
            adapter.setItems(enfermedadesOutput);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadEnfermedades(){
        // Reads the cached response from file; when nothing usable is read, the previous response
        // and the displayed list stay as they were.
        ConclusionListResponse response = ConclusionListResponse.readFromFile(ConclusionListResponse.class);

        if(response!=null && response.getConclusions()!=null){
            conclusionListResponse = response;
            filterConclusions();
            loadEnfermedades(conclusionListResponse.getConclusions());
        }
    }

    /**
     * Example: the sorted list Artritis, Asma, Úlcera becomes header A, Artritis, Asma, header U,
     * Úlcera, because the accent on Ú is stripped before it is compared with the previous letter.
     */
    private ConclusionVL addIndex(ConclusionVL enfermedadesOutput) {

        ConclusionVL enfermedadesWithIndex = new ConclusionVL();
        String firstLetter = "";

        for (ConclusionVO enfermedad : enfermedadesOutput) {

            // Requires each description to have at least one character. Case is kept, so "a" and
            // "A" give separate headers.
            String letter = enfermedad.getDescription().substring(0, 1);
            letter = Normalizer.normalize(letter, Normalizer.Form.NFKD).replaceAll("[\\p{M}]", "");

            if (!firstLetter.equals(letter)) {
                firstLetter = letter;
                // Synthetic header entry: only its description, the letter, and the error code
                // "index" are set.
                ConclusionVO header = new ConclusionVO();
                header.setDescription(letter);
                header.setErrorCode("index");
                enfermedadesWithIndex.add(header);
            }

            enfermedadesWithIndex.add(enfermedad);
        }

        return enfermedadesWithIndex;
    }

    private ConclusionVL orderEnfermedades(ConclusionVL enfermedadesOutput){

        if(enfermedadesOutput != null && enfermedadesOutput.size() > 0){

            // Sorts in place after NFKD normalization strips combining marks, so "Úlcera" compares
            // as "Ulcera". String.compareTo is case-sensitive, so every uppercase initial sorts
            // before any lowercase one.
            Collections.sort(enfermedadesOutput, new Comparator<ConclusionVO>() {
                @Override
                public int compare(final ConclusionVO object1, final ConclusionVO object2) {
                    String firstName = Normalizer.normalize(object1.getDescription(), Normalizer.Form.NFKD).replaceAll("[\\p{M}]", "");
                    String secondName = Normalizer.normalize(object2.getDescription(), Normalizer.Form.NFKD).replaceAll("[\\p{M}]", "");

                    return firstName.compareTo(secondName);
                }
            });
        }

        return enfermedadesOutput;
    }

    /**
     * Builds a new list holding only the conclusions whose description is non-null; the input list
     * is not modified.
     */
    private ConclusionVL filterEnfermedades(ConclusionVL enfermedades){
        ConclusionVL enfermedadesOutput = new ConclusionVL();

        for (ConclusionVO enfermedad : enfermedades) {
            if(enfermedad.getDescription() != null)
                enfermedadesOutput.add(enfermedad);
        }

        return enfermedadesOutput;
    }
}
