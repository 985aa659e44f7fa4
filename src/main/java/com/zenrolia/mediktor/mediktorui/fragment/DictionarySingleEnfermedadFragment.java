/*
 * Shows the detail of one conclusion: its extended description, a strip of images with a large
 * preview, and a list of sections. onCreateView takes the conclusion from the "conclusion"
 * argument and asks SessionBO for its detail. While resumed, the fragment is subscribed to
 * ConclusionVO messages, and processMessage stores a received conclusion and writes its extended
 * description into tvDescription. The image and section lists are filled with fixed local content,
 * and setClicked switches the selected image and the large preview together.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vl.ConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.SingleEnfermedadImageAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SingleEnfermedadSectionAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistBasicDataAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialtyItemAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.ArrayList;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * @title Single conclusion fragment Class
 *
 */
public class DictionarySingleEnfermedadFragment extends GenericFragment {

    protected View mainLayout;

    private RecyclerView rvImages;
    private RecyclerView rvSections;
    private RecyclerView rvSpecialties;
    private RecyclerView rvChats;

    private ImageView largeImage;
    private TextView tvDescription;


    private SingleEnfermedadImageAdapter rvImagesAdapter;
    private SpecialtyItemAdapter rvSpecialtiesAdapter;
    private SpecialistBasicDataAdapter rvSpecialistAdapter;
    private SingleEnfermedadSectionAdapter rvSectionsAdapter;

    /**
     * Conclusion on screen; replaced whenever a ConclusionVO message arrives without error, and
     * read by getTitle and refreshData.
     */
    protected ConclusionVO conclusion;

    /**
     * Drawables shown in the image strip; setClicked indexes into this list, so valid positions
     * are 0 to 2.
     */
    protected List<Drawable> images;
    protected int selected = 0;

    // -----------------------------------------------------------------------------------------------------------------
    // GenericFragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.layout_single_enfermedad, container, false);

        largeImage = mainLayout.findViewById(R.id.large_image);

        rvImages = mainLayout.findViewById(R.id.rv_images);
        rvSections = mainLayout.findViewById(R.id.rv_sections);
        rvSpecialties = mainLayout.findViewById(R.id.rv_specialties);
        rvChats = mainLayout.findViewById(R.id.rv_chats);

        tvDescription = mainLayout.findViewById(R.id.tv_description);

        Bundle args = this.getArguments();

        // With arguments but no "conclusion" entry, an empty ConclusionVO is used; without
        // arguments the field is left unchanged.
        if (args != null) {
            ConclusionVO conclusionVO  = (ConclusionVO) args.get("conclusion");
            if (conclusionVO != null) {
                this.conclusion = conclusionVO;
            } else {
                this.conclusion = new ConclusionVO();
            }
        }

        // Requests the full detail for the conclusion; ConclusionVO messages are applied in
        // processMessage only while the fragment is subscribed, between onResume and onPause.
        MediktorApp.getBO(SessionBO.class).doGetConclusionDetail(this.conclusion);

        images = new ArrayList<>();

        // Placeholder images
        for(int i = 0; i < 1; i++) {
            images.add(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(), R.drawable.mdk_ico_search_error));
            images.add(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(), R.drawable.nocontent_doct));
            images.add(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(), R.drawable.mediktor_icon_call));
        }

        // Section titles are "Section 0" to "Section 2".
        List<String> sections = new ArrayList<>();

        for(int i = 0; i < 3; i++)
            sections.add("Section " + i);

        List<String> specialties = new ArrayList<>();

        for(int i = 0; i < 3; i++)
            specialties.add("Specialty " + i);

        List<String> medics = new ArrayList<>();

        for(int i = 0; i < 3; i++)
            medics.add("Medico " + i);

        // The image adapter is constructed with this fragment as its argument, and item 0 starts
        // selected.
        rvImagesAdapter = MediktorApp.getInstance().getNewInstance(SingleEnfermedadImageAdapter.class, new Object[]{this});
        rvImages.setAdapter(rvImagesAdapter);
        rvImagesAdapter.setItems(images);
        rvImagesAdapter.setSelected(0);
        rvImagesAdapter.notifyDataSetChanged();

        rvSectionsAdapter = MediktorApp.getInstance().getNewInstance(SingleEnfermedadSectionAdapter.class);
        rvSections.setAdapter(rvSectionsAdapter);
        rvSections.setNestedScrollingEnabled(false);
        rvSectionsAdapter.setItems(sections);
        rvSectionsAdapter.notifyDataSetChanged();

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        MediktorApp.getInstance().TrackPage("/ConclusionDescription");

        ConclusionVO.addSubscriberForClass(ConclusionVO.class, this);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Removes this fragment from the bus for every message type, so no messages are handled
        // until onResume subscribes again.
        RFMessageBus.getInstance().removeSubscriber(this);
    }

    @Override
    public String getTitle(){
        // The title is empty when there is no conclusion.
        String title = "";
        if(conclusion != null)
            title = conclusion.getDescription();

        return title;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // GenericFragment methods

    @Override
    public void processMessage(RFMessageNotifyParams parms, RFMessage message) {
        super.processMessage(parms, message);

        // Messages carrying an error leave the current conclusion and text untouched.
        if (message.hasError()) {
            return;
        }

        if (message instanceof ConclusionVO) {
            // Stores the new conclusion first, so the no-argument refreshData shows that
            // conclusion's text.
            refreshData((ConclusionVO) message);
            refreshData();
        }
    }

    @Override
    public void updateData() {
        super.updateData();

        refreshData();
    }

    public void refreshData(){
        try{
            // Text is only set when an extended description exists; otherwise the previous text
            // stays. Any exception is printed and swallowed.
            if(conclusion != null){
                if(conclusion.getDescriptionExtended() != null)
                    tvDescription.setText(conclusion.getDescriptionExtended());
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void refreshData(ConclusionVO data){
        try{
            conclusion = data;
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the adapter's highlight and the large preview to the same position; clicked must be a
     * valid index into images.
     */
    public void setClicked(int clicked) {
        rvImagesAdapter.setSelected(clicked);
        rvImagesAdapter.notifyDataSetChanged();
        largeImage.setImageDrawable(this.images.get(clicked));
    }
}
