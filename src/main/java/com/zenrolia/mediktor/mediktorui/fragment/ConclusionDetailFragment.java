/*
 * Shows the detail screen for one ConclusionVO passed in the fragment arguments under
 * "conclusion". On creation it asks SessionBO for the full detail and keeps the main layout
 * hidden. When the message bus later delivers that same object to processMessage, the fragment
 * reveals the layout and refreshData fills every section: description preview, image pager,
 * urgency, severity and frequency, specialties, symptoms, triggering factors and epidemiology.
 * Each section hides its container when the conclusion has nothing for it. The fragment subscribes
 * in onResume and unsubscribes in onPause, so detail messages reach it only while it is resumed.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vl.SymptomTriggeringVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.vo.SymptomTriggeringVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDescriptionActivity;
import com.zenrolia.mediktor.mediktorui.adapter.ImagesPagerAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialtiesAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SymptomsTriggeringAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.Collections;
import java.util.Comparator;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Views are bound once in onCreateView and then refilled from the conclusion on every refreshData
 * call, so the section setters assume loadView and initData have already run.
 */
public class ConclusionDetailFragment extends GenericFragment {

    /**
     * Set from the arguments; it is also the exact instance processMessage compares incoming
     * messages against. When null, no detail is requested and getTitle returns an empty string.
     */
    protected ConclusionVO conclusion;

    protected RelativeLayout rlMain, rvUrgency, rvSevFreq, rlViewPager, rlSpecialties, rlSymptoms, rlTriggering,
            rlEpidemology;
    protected TextView descriptionTitle, tvSpecialties, tvUrgency, tvEpidemologyDesc, tvEpidemology,
            descriptionText, tvSeverity, tvFrequency, tvSymptoms, tvSymptomsMore, tvTriggering, tvTriggeringMore, tvExtended;
    protected RecyclerView rvSpecialties, rvSymptoms, rvTriggering;
    protected SpecialtiesAdapter specialtiesAdapter;
    protected SymptomsTriggeringAdapter symptomsAdapter, triggeringAdapter;

    protected ImageView urgencyIcon1, urgencyIcon2, urgencyIcon3;
    protected ViewPager vpImages;
    protected ImagesPagerAdapter ipaAdapter;

    /**
     * Media file count from the last updatePageData that found images; the page listener uses it
     * to detect the last page. It keeps its previous value when a conclusion has no images.
     */
    int numImages = 0;

    /**
     * Expanded state for the symptom list and the triggering list; false means collapsed to the
     * first three items. Flipped by a tap on the section or by toggle, and kept across refreshes.
     */
    boolean viewmoreSympt = false;
    boolean viewmoreTrigger = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_conclusion_detail, container, false);
        // A missing argument or a failed cast leaves conclusion unchanged, possibly still null
        // from earlier.
        Bundle args = this.getArguments();
        try {
            if (args != null) {
                ConclusionVO conclusion = (ConclusionVO) args.get("conclusion");
                if (conclusion != null) {
                    this.conclusion = conclusion;
                }
            }
        } catch (Exception e) {
            // Ignored: the fragment keeps its current conclusion
        }

        loadView(rootView, container, inflater);
        // Stays hidden until processMessage receives the detailed conclusion, so partially filled
        // sections are never shown.
        rlMain.setVisibility(View.GONE);
        // Must follow loadView, because initData writes titles and attaches adapters to the views
        // it bound.
        initData();

        // Creating the adapter here means checkData's null branch only matters if this assignment
        // yields null.
        ipaAdapter = MediktorApp.getInstance().getNewInstance(ImagesPagerAdapter.class, new Object[]{getFragmentManager()});
        vpImages.setAdapter(ipaAdapter);

        if (conclusion != null) {
            SessionBO sessionBO = MediktorApp.getBO(SessionBO.class);
            // The reply arrives over the message bus as this same object, which is why
            // processMessage matches it by reference.
            sessionBO.doGetConclusionDetail(conclusion);
        }

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToOldWebView();
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        MediktorApp.getInstance().TrackPage("/PreDiagnostico");
        super.onResume();
        // Registers for ConclusionVO notifications so processMessage runs; paired with the removal
        // in onPause.
        ConclusionVO.addSubscriberForClass(ConclusionVO.class, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RFMessageBus.getInstance().removeSubscriber(this);
    }

    @Override
    public void updateData() {
        super.updateData();
        refreshData();
    }

    @Override
    public String getTitle() {
        if (conclusion != null) {
            return conclusion.getDescription();
        } else {
            return "";
        }
    }



    /**
     * Only looks up child views of rootView; every field bound here is used unchecked by initData
     * and the section setters.
     */
    private void loadView(View rootView, ViewGroup container, LayoutInflater inflater) {
        rlMain = rootView.findViewById(R.id.rl_main);
        descriptionTitle = rootView.findViewById(R.id.description_title);
        descriptionText = rootView.findViewById(R.id.description_text);
        tvExtended = rootView.findViewById(R.id.tvExtended);

        vpImages = rootView.findViewById(R.id.vpImages);
        rlViewPager = rootView.findViewById(R.id.rl_vp);

        rvUrgency = rootView.findViewById(R.id.urgency);
        tvUrgency = rootView.findViewById(R.id.urgency_text);
        urgencyIcon1 = rootView.findViewById(R.id.urgency_1_icon);
        urgencyIcon2 = rootView.findViewById(R.id.urgency_2_icon);
        urgencyIcon3 = rootView.findViewById(R.id.urgency_3_icon);

        rvSevFreq = rootView.findViewById(R.id.severity_frequency);
        tvSeverity = rootView.findViewById(R.id.severity_text);
        tvFrequency = rootView.findViewById(R.id.frequency_text);

        rlSpecialties = rootView.findViewById(R.id.rl_specialties);
        tvSpecialties = rootView.findViewById(R.id.specialties_title);
        rvSpecialties = rootView.findViewById(R.id.rv_specialties);

        rlSymptoms = rootView.findViewById(R.id.rl_symptoms);
        tvSymptoms = rootView.findViewById(R.id.symptoms_title);
        rvSymptoms = rootView.findViewById(R.id.rv_symptoms);
        tvSymptomsMore = rootView.findViewById(R.id.symptoms_view_more);

        rlTriggering = rootView.findViewById(R.id.rl_triggering);
        tvTriggering = rootView.findViewById(R.id.triggering_title);
        rvTriggering = rootView.findViewById(R.id.rv_triggering);
        tvTriggeringMore = rootView.findViewById(R.id.triggering_view_more);

        rlEpidemology = rootView.findViewById(R.id.rl_epidemology);
        tvEpidemology = rootView.findViewById(R.id.epidemology_title);
        tvEpidemologyDesc = rootView.findViewById(R.id.epidemology_text_1);

    }

    /**
     * Rebuilds the whole screen from conclusion and is reached from processMessage and updateData.
     * The description preview is cut from the extended HTML, shortened by Utils.getWordsTo, and
     * followed by the text for key tmk163 in colour CCMain.
     */
    private void refreshData() {

        // Without an extended description only the title is shown and the preview text is cleared.
        if (!conclusion.isHasDescriptionExtended()) {
            descriptionTitle.setText(conclusion.getDescription());
            descriptionText.setText("");
        } else {
            if (conclusion != null) {
                descriptionTitle.setText(conclusion.getDescription());
                if (conclusion.getDescriptionExtended() != null) {
                    SpannableString span3 = new SpannableString(Utils.getText("tmk163"));

                    String desc = Html.fromHtml(conclusion.getDescriptionExtended()).toString();
                    String descToDelete = conclusion.getDescription();
                    String finalDesc = null;
                    // Keep only the text from the last "}" on
                    if (desc != null && desc.length() > 0) {
                        int idx = desc.lastIndexOf("}");
                        if (idx != -1) {
                            finalDesc = desc.substring(idx, desc.length());
                        }
                    }
                    if (finalDesc == null) {
                        // No "}" in the text: the whole description is the preview.
                        finalDesc = desc;
                    } else {
                        finalDesc = Html.fromHtml(finalDesc).toString();
                        // Worked example: decoded text "Intro {tag} Body text" gives "} Body text"
                        // from the last brace; dropping two characters leaves "Body text".
                        // Math.min keeps substring in range when fewer than two characters remain.
                        finalDesc = finalDesc.substring(Math.min(2, finalDesc.length()));
                    }
                    Spannable span1 = new SpannableString(Utils.getWordsTo(28, finalDesc));
                    SpannedString ss = (SpannedString) TextUtils.concat(span1, span3);
                    // The colour range starts at the preview length and ends at the combined
                    // length, so only the appended suffix is recoloured.
                    span1 = UIUtils.changeColor(R.color.CCMain, ss, span1.length(), ss.length());
                    descriptionText.setText(span1);
                }
            }
        }

        // Images are refreshed first, then each section in turn; the sections read conclusion
        // independently of each other.
        checkData();
        // Uses the same text key as the preview suffix above and as the collapsed label of the
        // lists.
        tvExtended.setText(Utils.getText("tmk163"));
        setUrgency();
        setSeverityFrequency();
        setSpecialties();
        setSymptoms();
        setTriggering();
        setEpidemology();
    }

    @Override
    public void processMessage(RFMessageNotifyParams notify, RFMessage message) {
        super.processMessage(notify, message);
        // Errored messages are dropped, so after a failed detail request the main layout stays
        // hidden.
        if (message.hasError())
            return;

        // Reference comparison: only the instance passed to doGetConclusionDetail qualifies, and a
        // different ConclusionVO with equal content is ignored.
        if (message == conclusion) {
            if (rlMain != null) rlMain.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    /**
     * Opens the class registered for ConclusionDescriptionActivity, passing the conclusion under
     * the same "conclusion" key the fragment reads. Nothing happens if there is no current
     * activity or no conclusion.
     */
    private void goToOldWebView() {
        MediktorApp app = MediktorApp.getInstance();
        Activity activity = app.getCurrentActivity();
        if (activity != null && conclusion != null) {
            Intent intent = new Intent(activity, MediktorApp.getInstance().getExtendedClass(ConclusionDescriptionActivity.class));
            intent.putExtra("conclusion", conclusion);
            activity.startActivity(intent);
        }
    }


    /**
     * Sets the static section titles, creates the list adapters and wires the expand taps; runs
     * once per view creation.
     */
    private void initData() {

        //region specialties
        tvSpecialties.setText(Utils.getText("tmk159"));
        specialtiesAdapter = MediktorApp.getInstance().getNewInstance(SpecialtiesAdapter.class, new Object[]{getContext()});
        rvSpecialties.setAdapter(specialtiesAdapter);
        //endregion

        //region epidemology description
        tvEpidemology.setText(Utils.getText("tmk162"));
        //endregion

        //region symptoms

        //General symptoms
        tvSymptoms.setText(Utils.getText("tmk160"));
        // The adapter is built through the constructor taking (ConclusionDetailFragment, int);
        // index 0 matches case 0 in toggle, so the adapter can expand this list.
        symptomsAdapter = MediktorApp.getInstance().getNewInstance(SymptomsTriggeringAdapter.class, new Class[]{ConclusionDetailFragment.class, int.class}, new Object[]{ConclusionDetailFragment.this, 0});
        rvSymptoms.setAdapter(symptomsAdapter);
        rvSymptoms.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A tap anywhere on the section flips the flag and redraws only the symptom list.
        rlSymptoms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewmoreSympt = !viewmoreSympt;
                setSymptoms();
            }
        });
        //endregion

        //region triggering symptoms

        tvTriggering.setText(Utils.getText("tmk161"));
        // Index 1 matches case 1 in toggle for the triggering list.
        triggeringAdapter = MediktorApp.getInstance().getNewInstance(SymptomsTriggeringAdapter.class, new Class[]{ConclusionDetailFragment.class, int.class}, new Object[]{ConclusionDetailFragment.this, 1});
        rvTriggering.setAdapter(triggeringAdapter);
        rvTriggering.setLayoutManager(new LinearLayoutManager(getActivity()));

        rlTriggering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewmoreTrigger = !viewmoreTrigger;
                setTriggering();
            }
        });
        //endregion
    }

    //region images
    private void checkData() {
        // Creates the pager adapter if none exists, so the pager calls below always have an
        // adapter.
        if (ipaAdapter == null) {
            ipaAdapter = MediktorApp.getInstance().getNewInstance(ImagesPagerAdapter.class, new Object[]{getFragmentManager()});
            vpImages.setAdapter(ipaAdapter);
        }
        updatePageData();
        setPreviewImages();
    }

    /**
     * The pager is shown only when the conclusion has at least one media file. An exception from
     * the adapter refresh is printed and ignored, leaving the screen as it was.
     */
    private void updatePageData() {

        setImagesHeight();

        if (conclusion.getMediaFileVL() != null && conclusion.getMediaFileVL().size() > 0) {
            if (rlViewPager != null) {
                rlViewPager.setVisibility(View.VISIBLE);
            }
            ipaAdapter.setMediaFiles(conclusion.getMediaFileVL());
            numImages = conclusion.getMediaFileVL().size();
            try {
                ipaAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (rlViewPager != null) {
                rlViewPager.setVisibility(View.GONE);
            }
        }
    }

    private void setImagesHeight() {
        // Three quarters of the screen height, with a floor of 180dp. For example, an 800dp screen
        // gives 600dp, and a 200dp screen gives 150dp, which is raised to 180dp.
        float screenHeightDp = UIUtils.getScreenHeightInDP() * 3.0f / 4.0f;
        Utils.getScreenOrientation();
        if (screenHeightDp < 180) {
            screenHeightDp = 180;
        }

        ViewGroup.LayoutParams lp = vpImages.getLayoutParams();
        lp.height = UIUtils.dpToPx((int) screenHeightDp, MediktorApp.getInstance().getAppContext());
        vpImages.setLayoutParams(lp);
    }

    /**
     * Right or left padding with clipToPadding off lets 16dp of the neighbouring page show at the
     * pager edges.
     */
    private void setPreviewImages() {
        //region preview in start and end of viewpager
        vpImages.setClipToPadding(false);
        int previewWidth = 16;
        final int pPreviewWidth = UIUtils.dpToPx(previewWidth, MediktorApp.getInstance().getAppContext());
        vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                int pPreviewVar = UIUtils.dpToPx(16, MediktorApp.getInstance().getAppContext());
                // With three images: page 0 gets right padding only, page 2 (numImages - 1) left
                // only, and page 1 both sides, so a neighbour peeks in on each side that has one.
                if (i == 0) {
                    vpImages.setPadding(0, 0, pPreviewVar, 0);
                } else if (i == (numImages - 1)) {
                    vpImages.setPadding(pPreviewVar, 0, 0, 0);
                } else {
                    vpImages.setPadding(pPreviewVar, 0, pPreviewVar, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Sets the starting padding before any page is selected: a right-side peek only when more
        // than one page exists, otherwise none.
        if (vpImages.getAdapter().getCount() > 1) {
            vpImages.setPadding(0, 0, pPreviewWidth, 0);
        } else {
            vpImages.setPadding(0, 0, 0, 0);
        }
        vpImages.computeScroll();
        // Adds a 6dp gap between adjacent pages.
        vpImages.setPageMargin(UIUtils.dpToPx(6, MediktorApp.getInstance().getAppContext()));
        //endregion
    }
    //endregion

    //region urgency
    private void setUrgency() {
        rvUrgency.setVisibility(View.VISIBLE);
        // Values 0 to 2 each light one of the three icons with its own drawable and show matching
        // text; any other value hides the whole urgency block.
        switch (conclusion.getUrgencyEnum()) {
            case 0:
                tvUrgency.setText(Utils.getText("tmk142"));
                urgencyIcon1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_1));
                urgencyIcon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_0));
                urgencyIcon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_0));
                break;
            case 1:
                tvUrgency.setText(Utils.getText("tmk144"));
                urgencyIcon1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_0));
                urgencyIcon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_2));
                urgencyIcon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_0));
                break;
            case 2:
                tvUrgency.setText(Utils.getText("tmk145"));
                urgencyIcon1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_0));
                urgencyIcon2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_0));
                urgencyIcon3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.urgency_circle_3));
                break;
            default:
                rvUrgency.setVisibility(View.GONE);
                break;
        }
    }
    //endregion

    //region severity and frequency
    private void setSeverityFrequency() {
        // The block is shown first, and an unknown value in either switch hides it; the second
        // switch never shows it again, so both values must be known for the block to appear.
        rvSevFreq.setVisibility(View.VISIBLE);
        switch (conclusion.getFrequencyEnum()) {
            case 0:
                tvFrequency.setText(Utils.getText("tmk147"));
                break;
            case 1:
                tvFrequency.setText(Utils.getText("tmk148"));
                break;
            case 2:
                tvFrequency.setText(Utils.getText("tmk149"));
                break;
            default:
                rvSevFreq.setVisibility(View.GONE);
                break;
        }
        switch (conclusion.getSeverityEnum()) {
            case 0:
                tvSeverity.setText(Utils.getText("tmk156"));
                break;
            case 1:
                tvSeverity.setText(Utils.getText("tmk157"));
                break;
            case 2:
                tvSeverity.setText(Utils.getText("tmk158"));
                break;
            default:
                rvSevFreq.setVisibility(View.GONE);
                break;
        }
    }
    //endregion

    //region specialties
    private void setSpecialties() {
        // A null or empty list hides the section; otherwise the adapter receives the list as is.
        SpecialtyVL specialtyVL = conclusion.getSpecialtiesList();
        if (specialtyVL != null && specialtyVL.size() > 0) {
            rlSpecialties.setVisibility(View.VISIBLE);
            specialtiesAdapter.setItems(specialtyVL);
            specialtiesAdapter.notifyDataSetChanged();
        } else {
            rlSpecialties.setVisibility(View.GONE);
        }
    }
    //endregion

    //region epidemology description
    private void setEpidemology() {
        String epiDesc1 = "";
        String epiDesc2 = "";
        String epiDesc3 = "";

        if (conclusion.getAgeEpidemiologyDescription() != null) {
            epiDesc1 = conclusion.getAgeEpidemiologyDescription();
        }
        if (conclusion.getGenderEpidemiologyDescription() != null) {
            epiDesc2 = conclusion.getGenderEpidemiologyDescription();
        }
        // Age and gender texts are joined with two line separators; missing parts become "". If
        // both are missing, only whitespace remains, trim makes it "", and the section is hidden.
        epiDesc3 = epiDesc1 + System.getProperty("line.separator") + System.getProperty("line.separator") + epiDesc2;
        if (epiDesc3.trim().equals("")) {
            rlEpidemology.setVisibility(View.GONE);
        } else {
            rlEpidemology.setVisibility(View.VISIBLE);
            tvEpidemologyDesc.setText(epiDesc3);
        }
    }
    //endregion

    //region symptoms
    private void setSymptoms() {
        // More than three items: sorted, label shown, and either all items (expanded, key tmk164)
        // or the first three (collapsed, key tmk163). Three or fewer: all sorted items and the
        // label hidden. Null or empty hides the section.
        SymptomTriggeringVL symptomTriggeringVL = conclusion.getSymptomsVL();
        if (symptomTriggeringVL != null && symptomTriggeringVL.size() > 0) {
            if (symptomTriggeringVL.size() > 3) {
                // The sort reorders the conclusion's own list, because the method returns the list
                // it was given.
                SymptomTriggeringVL ordThing = orderSymptomsTriggering(symptomTriggeringVL);
                rlSymptoms.setVisibility(View.VISIBLE);
                tvSymptomsMore.setVisibility(View.VISIBLE);
                if (viewmoreSympt) {
                    tvSymptomsMore.setText(Utils.getText("tmk164"));
                    symptomsAdapter.setItems(ordThing);
                } else {
                    tvSymptomsMore.setText(Utils.getText("tmk163"));

                    SymptomTriggeringVL items = new SymptomTriggeringVL();
                    // Safe to index 0 to 2 here because this branch only runs when the list holds
                    // more than three items.
                    for (int i = 0; i < 3; i++) {
                        items.add(ordThing.get(i));
                    }
                    symptomsAdapter.setItems(items);
                }
                symptomsAdapter.notifyDataSetChanged();
            } else {
                SymptomTriggeringVL ordThing = orderSymptomsTriggering(symptomTriggeringVL);

                rlSymptoms.setVisibility(View.VISIBLE);
                tvSymptomsMore.setVisibility(View.GONE);
                symptomsAdapter.setItems(ordThing);
                symptomsAdapter.notifyDataSetChanged();
            }
        } else {
            rlSymptoms.setVisibility(View.GONE);
        }
    }
    //endregion

    //region triggering
    private void setTriggering() {
        // Same rules as setSymptoms, applied to the triggering list with viewmoreTrigger and the
        // triggering views.
        SymptomTriggeringVL symptomTriggeringVL = conclusion.getTriggeringVL();
        if (symptomTriggeringVL != null && symptomTriggeringVL.size() > 0) {
            if (symptomTriggeringVL.size() > 3) {
                SymptomTriggeringVL ordThing = orderSymptomsTriggering(symptomTriggeringVL);
                rlTriggering.setVisibility(View.VISIBLE);
                tvTriggeringMore.setVisibility(View.VISIBLE);
                if (viewmoreTrigger) {
                    tvTriggeringMore.setText(Utils.getText("tmk164"));
                    triggeringAdapter.setItems(ordThing);
                } else {
                    SymptomTriggeringVL items = new SymptomTriggeringVL();
                    for (int i = 0; i < 3; i++) {
                        items.add(ordThing.get(i));
                    }
                    triggeringAdapter.setItems(items);
                    tvTriggeringMore.setText(Utils.getText("tmk163"));
                }

                triggeringAdapter.notifyDataSetChanged();
            } else {
                SymptomTriggeringVL ordThing = orderSymptomsTriggering(symptomTriggeringVL);
                rlTriggering.setVisibility(View.VISIBLE);
                tvTriggeringMore.setVisibility(View.GONE);
                triggeringAdapter.setItems(ordThing);
                triggeringAdapter.notifyDataSetChanged();
            }
        } else {
            rlTriggering.setVisibility(View.GONE);
        }
    }
    //endregion

    // Sorts in place by descending positive probability
    private SymptomTriggeringVL orderSymptomsTriggering(SymptomTriggeringVL symptomTriggeringVL) {
        SymptomTriggeringVL orderedSymptoms = new SymptomTriggeringVL();

        Collections.sort(symptomTriggeringVL, new Comparator<SymptomTriggeringVO>() {
            @Override
            public int compare(SymptomTriggeringVO o1, SymptomTriggeringVO o2) {
                // Arguments are swapped to give descending order: probabilities 0.2, 0.8, 0.5
                // become 0.8, 0.5, 0.2. Collections.sort is stable, so equal probabilities keep
                // their previous relative order.
                return Float.compare(o2.getPositiveProbability(), o1.getPositiveProbability());
            }
        });

        return symptomTriggeringVL;
    }


    /**
     * Called with the index an adapter received at construction: 0 flips and redraws the symptom
     * list, 1 the triggering list, and any other value does nothing.
     */
    public void toggle(int which) {
        switch (which) {
            case 0:
                viewmoreSympt = !viewmoreSympt;
                setSymptoms();
                break;
            case 1:
                viewmoreTrigger = !viewmoreTrigger;
                setTriggering();
                break;
        }
    }
}
