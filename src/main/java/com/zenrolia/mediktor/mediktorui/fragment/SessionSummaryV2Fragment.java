/*
 * Shows the conclusions of one diagnosis session in a fragment. onCreateView first reads the
 * serialized session, session id, feedback flag and nav-bar flag from the fragment arguments and
 * asks SessionBO for session info, and only then inflates and binds the views. onResume subscribes
 * the fragment to SessionVO messages, so the reply arrives in processMessage, which stores the
 * session and redraws the main list through refreshData. The header toolbar and options menu both
 * open the session brief screen for the same session id, and the feedback buttons send a rating or
 * open a feedback screen.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vl.SessionConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.AllSpecialistsSummaryActivity;
import com.zenrolia.mediktor.mediktorui.activity.FeedbackActivity;
import com.zenrolia.mediktor.mediktorui.activity.SessionBriefActivity;
import com.zenrolia.mediktor.mediktorui.activity.SingleSectionActivity;
import com.zenrolia.mediktor.mediktorui.adapter.NewSessionSummaryAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SessionSummaryPrediagV2Adapter;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistsSummaryAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.Map;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class SessionSummaryV2Fragment extends GenericFragment {

    protected NewSessionSummaryAdapter sessionAdapter;
    protected SessionSummaryPrediagV2Adapter adapter;
    protected SpecialistsSummaryAdapter specialistAdapter;
    protected RecyclerView rvSpecialists;
    protected RecyclerView rvDiseases;
    protected RecyclerView rvMain;
    protected TextView tvUrgency;
    protected TextView feedbackText;
    protected ImageView btspeaker;
    protected Button btnFeedbackYes;
    protected Button btnFeedbackNo;
    protected ImageView  menu_conclusion_sessionbrief;
    /**
     * Holds the session being shown. loadSession fills it from the arguments only while it is
     * null, and processMessage replaces it with each SessionVO reply that has no error.
     */
    protected SessionVO currentSession;
    protected String sessionId;
    protected RelativeLayout rlHeader;
    protected TextView recomendationTitle;
    protected TextView recomendationText;
    protected TextView diseaseTitle;
    protected TextView chatsTitle;
    protected TextView viewmoreDiseaseText;
    protected RelativeLayout rlFeedback;
    protected RelativeLayout rlUrgency;
    protected RelativeLayout rlDiseases;
    protected RelativeLayout rlSpecialists;
    protected TextView viewmoreChatsText;
    protected TextView urgencyTitle;
    protected ImageView backArrow;
    /**
     * True unless the arguments explicitly pass false under "showNavBar"; it controls whether
     * rlHeader is VISIBLE or GONE.
     */
    protected boolean showNavBar;
    /**
     * The initial true never survives init, because loadFeedback always overwrites it and defaults
     * to false.
     */
    protected boolean feedback = true;
    /**
     * Toggled by clicks on the disease section: false shows the summary conclusion list and true
     * shows the full list.
     */
    protected boolean viewmoreDisease = false;
    protected ImageView urgencyIcon1;
    protected ImageView urgencyIcon2;
    protected ImageView urgencyIcon3;


 
    @Override
    public void onResume() {
        // Subscribing to the SessionVO class lets the session-info replies started by requestData
        // reach processMessage.
        MediktorApp.getInstance().TrackPage("/PreDiagnostico");
        SessionVO.addSubscriberForClass(SessionVO.class, this);
        super.onResume();
    }


    @Override
    public void onPause() {
        // Stops any speech that comprobarSpeaker started, so reading does not go on after the
        // fragment leaves the screen.
        Utils.endTTS();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // State is written only once a session is loaded, under the same keys the arguments use.
        // The header visibility is also applied again here.
        if (currentSession != null){
            savedInstanceState.putString("currentSession", Utils.toJson(currentSession));
            savedInstanceState.putString("sessionId", this.sessionId);
            savedInstanceState.putBoolean("showNavBar", showNavBar);
            if (rlHeader != null){
                rlHeader.setVisibility(showNavBar ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run first so that loadSession and loadFeedback set showNavBar and feedback
        // before initView reads them.
        init();
        return this.loadView(inflater, container, savedInstanceState);
    }

    private View loadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_resultado_evaluacion_v2, container, false);

        this.initView(view);
        return view;
    }


    private void init(){
        loadSession();
        loadFeedback();

    }

    private void loadFeedback() {
        Bundle bundle = getArguments();
        // feedback is true only when arguments exist, contain the key, and hold true; for example,
        // with no bundle or no "feedback" key it becomes false.
        feedback = bundle != null && bundle.get("feedback")!=null? bundle.getBoolean("feedback"):false;
    }


    private void loadSession() {
        Bundle bundle = getArguments();
        // The argument copy is used only when no session is held yet, so a session already
        // received through processMessage is kept when the view is created again.
        if (currentSession == null && bundle != null){
            String sessionSerialized = bundle.getString("currentSession");
            if (sessionSerialized != null){
                currentSession = Utils.fromJson((sessionSerialized), SessionVO.class);
            }
        }
        if (sessionId == null && bundle != null){
            sessionId = bundle.getString("sessionId");
        }
        if (bundle != null){
            // Defaults to true both when the key is absent and when there are no arguments.
            showNavBar = bundle.getBoolean("showNavBar", true);
        }
        else{
            showNavBar = true;
        }

        // Runs on every view creation, so the session info is fetched again each time the fragment
        // builds its view.
        requestData();
    }

    /**
     * This helper and those below read currentSession.getSessionConclusions() without null checks,
     * so they need a loaded session that has conclusions.
     */
    private Spanned getRecomendation(){
        return Utils.fromHtml(currentSession.getSessionConclusions().getSummarySessionRecommendation());
    }

    /**
     * "Summary" lists are the short versions shown first; the full lists are used when the user
     * expands a section.
     */
    private SessionConclusionVL getSummaryListConclusions(){ return currentSession.getSessionConclusions().getSummarySessionConclusionList();}
    private SessionConclusionVL getFullListConclusions(){ return this.currentSession.getSessionConclusions().getSessionConclusions();}
    private ExternUserVL getSpecialists(){ return currentSession.getSessionConclusions().getSummarySessionExternUserList();}
    private ExternUserVL getFullSpecialists(){ return currentSession.getSessionConclusions().getExternUserList();}
    private Map<String, ExternUserVL> getMapSpecialists() {return currentSession.getSessionConclusions().getSessionCategorySessionExternUserListMap(); }
    /**
     * setUrgency maps this value: 0, 1 and 2 each light one icon, and any other value hides the
     * urgency section.
     */
    private int getUrgencyLevel() {return currentSession.getSessionConclusions().getUrgencyEnum(); }

    @Override
    public String getTitle() {
        // The title is a localized text looked up by key.
        return Utils.getText("tmk250");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_conclusion, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This menu item does the same thing as the header icon bound in initView.
        if (item.getItemId() == R.id.menu_conclusion_sessionbrief) {
            openMenuConclusion();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void  openMenuConclusion(){
        // Uses the application context. If it is null, nothing is started.
        Context context = MediktorApp.getInstance().getAppContext();
        if (context != null) {
            Intent i = new Intent(context, MediktorApp.getInstance().getExtendedClass(SessionBriefActivity.class));
            // The loaded session's own id wins over the id from the arguments, which may still be
            // null when only a session was passed.
            String myText = sessionId;
            if(this.currentSession != null)
                myText = this.currentSession.getSessionId();
            i.putExtra("sessionId", myText);
            context.startActivity(i);
        }
    }

    /**
     * With no session loaded, it sends a bare SessionVO that carries only sessionId. Either way
     * the result comes back asynchronously as a SessionVO message handled in processMessage.
     */
    public void requestData() {
        if (this.currentSession != null) {
            SessionBO sessionBO = MediktorApp.getBO(SessionBO.class);
            sessionBO.doSessionInfo(this.currentSession);
        } else {
            SessionVO sessionVO = new SessionVO();
            sessionVO.setSessionId(sessionId);
            SessionBO sessionBO = MediktorApp.getBO(SessionBO.class);
            sessionBO.doSessionInfo(sessionVO);
        }
    }

    /**
     * Binds the views, sets up the main list with its adapter and wires the header buttons. It
     * must run before refreshData, which uses sessionAdapter, rvMain and rlHeader.
     */
    protected void initView(View view) {
        //init views
        recomendationTitle = (TextView) view.findViewById(R.id.recomendation_title);
        recomendationText = (TextView) view.findViewById(R.id.recomendation_text);
        diseaseTitle = (TextView) view.findViewById(R.id.diseases_title);
        chatsTitle = (TextView) view.findViewById(R.id.chats_title);
        urgencyTitle = view.findViewById(R.id.urgencyTitle);
        feedbackText = (TextView) view.findViewById(R.id.feedbackText);
        btnFeedbackYes= (Button) view.findViewById(R.id.btnFeedbackYes);
        btnFeedbackNo = (Button) view.findViewById(R.id.btnFeedbackNo);
        rlFeedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        rvDiseases = view.findViewById(R.id.rv_diseases);
        rvMain = (RecyclerView) view.findViewById(R.id.rv_main);
        rlDiseases = view.findViewById(R.id.rl_diseases);
        viewmoreDiseaseText= view.findViewById(R.id.diseases_view_more);
        tvUrgency = view.findViewById(R.id.urgency_text);
        urgencyIcon1 = view.findViewById(R.id.urgency_1_icon);
        urgencyIcon2 = view.findViewById(R.id.urgency_2_icon);
        urgencyIcon3 = view.findViewById(R.id.urgency_3_icon);
        rlUrgency = view.findViewById(R.id.rl_urgency);
        rlSpecialists = view.findViewById(R.id.rl_chats);
        rvSpecialists = view.findViewById(R.id.rv_chats);
        viewmoreChatsText = view.findViewById(R.id.chats_view_more);




        //init session adapter
        sessionAdapter = MediktorApp.getInstance().getNewInstance(NewSessionSummaryAdapter.class, new Class[]{Context.class}, new Object[]{getContext()});
        // The adapter is built through getNewInstance with a Context constructor argument, then
        // given a vertical linear layout.
        rvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMain.setAdapter(sessionAdapter);

        menu_conclusion_sessionbrief = (ImageView) view.findViewById(R.id.menu_conclusion_sessionbrief);

        backArrow = view.findViewById(R.id.backArrow);

        menu_conclusion_sessionbrief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuConclusion();
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity();
                // The back arrow hands off to the host activity's back handling instead of popping
                // the fragment itself.
                getActivity().onBackPressed();
            }
        });



        rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
        // GONE, not INVISIBLE, so a hidden header takes no space in the layout.
        rlHeader.setVisibility(showNavBar?View.VISIBLE:View.GONE);
    }

    /**
     * Gives the adapter both the session and the feedback flag, also requests server info, and
     * scrolls the list back to the top so a new session is shown from its start.
     */
    private void refreshData() {

        sessionAdapter.setSession(currentSession, feedback);
        sessionAdapter.notifyDataSetChanged();
        MediktorApp.getBO(ConfigurationBO.class).doGetServerInfo();
        rvMain.smoothScrollToPosition(0);
        rlHeader.setVisibility(showNavBar?View.VISIBLE:View.GONE);
    }



    /**
     * Stops any current speech first, so repeated calls do not overlap. It reads the
     * recommendation text aloud only when server info enables text-to-speech, and updates the
     * speaker icon either way.
     */
    public void comprobarSpeaker(){
        Utils.endTTS();
        if( MediktorApp.getInstance().getServerInfo().isTexttospeech() ){
            btspeaker.setImageDrawable(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(),R.drawable.speaker_on));
            Utils.textToSpeech(recomendationText.getText().toString());
        }
        else
            btspeaker.setImageDrawable(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(), R.drawable.speaker_off));
    }

    private void setDiseaseAdapter() {
        SessionConclusionVL conclusionsVL = getSummaryListConclusions();
        // An empty summary list hides the whole disease section instead of showing an empty list.
        if (conclusionsVL.size() <= 0) {
            rlDiseases.setVisibility(View.GONE);
        }
        else {
            rlDiseases.setVisibility(View.VISIBLE);
            adapter = MediktorApp.getInstance().getNewInstance(SessionSummaryPrediagV2Adapter.class);
            rvDiseases.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvDiseases.setAdapter(adapter);
            adapter.setItems(conclusionsVL);
            adapter.notifyDataSetChanged();

            // The listener keeps the summary list it captured here. For example, the first click
            // sets viewmoreDisease to true, shows the full list and switches the label to tmk164,
            // and the second click restores the summary list and tmk163.
            rlDiseases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewmoreDisease = !viewmoreDisease;
                    if (viewmoreDisease) {
                        adapter.setItems(getFullListConclusions());
                        viewmoreDiseaseText.setText(Utils.getText("tmk164"));
                    }
                    else {
                        adapter.setItems(conclusionsVL);
                        viewmoreDiseaseText.setText(Utils.getText("tmk163"));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setUrgency() {
        rlUrgency.setVisibility(View.VISIBLE);

        // Case 0 lights the first icon, case 1 the second and case 2 the third, each with its own
        // text. A value such as 3 or -1 falls to default and hides the section.
        switch (getUrgencyLevel()) {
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
                rlUrgency.setVisibility(View.GONE);
        }


    }

    private void setSpecialists() {

        ExternUserVL specialitsVL = getSpecialists();

        // An empty summary specialist list hides the section, as is done for the diseases.
        if (specialitsVL.size() <= 0) {
            rlSpecialists.setVisibility(View.GONE);
        }
        else {
            rlSpecialists.setVisibility(View.VISIBLE);
            specialistAdapter = MediktorApp.getInstance().getNewInstance(SpecialistsSummaryAdapter.class, new Object[]{getContext()});
            rvSpecialists.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvSpecialists.setAdapter(specialistAdapter);
            specialistAdapter.setItems(specialitsVL);
            specialistAdapter.notifyDataSetChanged();
        }

        // This listener is set even when the section is hidden, and it opens the filtered
        // single-section screen rather than the full specialist list.
        viewmoreChatsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openAllSpecialistsFiltered();
            }
        });

    }

    /**
     * The section is shown only when feedback is true. The null checks let layouts without these
     * views still work.
     */
    private void setFeedback() {
       if (!feedback && rlFeedback != null)
           rlFeedback.setVisibility(View.GONE);
       else if (rlFeedback != null)
           rlFeedback.setVisibility(View.VISIBLE);


        if (btnFeedbackNo != null)
        btnFeedbackNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each answer hides the section right away, so only one choice is sent per
                // display.
                rlFeedback.setVisibility(View.GONE);
                sendFeedback("no");
            }
        });

        if (btnFeedbackYes != null)
        btnFeedbackYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlFeedback.setVisibility(View.GONE);
                sendFeedback("yes");
            }
        });
    }

    private void openAllSpecialistsFiltered() {
        Intent i = new Intent(MediktorApp.getInstance().getAppContext(), MediktorApp.getInstance().getExtendedClass(SingleSectionActivity.class));
        // The whole session goes to the next screen as JSON, so currentSession must not be null
        // here.
        i.putExtra("currentSession", currentSession.toJsonString());
        MediktorApp.getInstance().getCurrentActivity().startActivity(i);

    }

    /**
     * Sends the session JSON to the all-specialists screen under the "currentSections" key,
     * started from the current activity.
     */
    private void openAllSpecialists() {
        Intent i = new Intent(MediktorApp.getInstance().getAppContext(), MediktorApp.getInstance().getExtendedClass(AllSpecialistsSummaryActivity.class));
        i.putExtra("currentSections", currentSession.toJsonString());
        MediktorApp.getInstance().getCurrentActivity().startActivity(i);

    }

    /**
     * "yes" sends a 5.0 valuation titled "sessionValuation" with no user, group, name or
     * description, then shows a thanks dialog. Any other value opens FeedbackActivity instead.
     */
    private void sendFeedback(String feedback) {
        if (feedback.equals("yes")) {
            ExternUserValuationVO externUserValuationVO = new ExternUserValuationVO();
            externUserValuationVO.setExternUserGroupId(null);
            externUserValuationVO.setExternUserId(null);
            externUserValuationVO.setName(null);
            externUserValuationVO.setDescription(null);
            externUserValuationVO.setTitle("sessionValuation");
            externUserValuationVO.setValuation(5.0);
            ExternUserBO bo = MediktorApp.getBO(ExternUserBO.class);
            bo.doValuation(externUserValuationVO);

            openDialogFeedback();
        }
        else openFeedbackActivity();

    }

    private void openFeedbackActivity() {
        Intent i = new Intent(MediktorApp.getInstance().getAppContext(), MediktorApp.getInstance().getExtendedClass(FeedbackActivity.class));
        MediktorApp.getInstance().getCurrentActivity().startActivity(i);
    }

    private void openDialogFeedback() {
        // The dialog is built on the current activity, because a dialog needs an activity window
        // rather than the application context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MediktorApp.getInstance().getCurrentActivity());
        alertDialogBuilder.setTitle(Utils.getText("feedback_thanks"));
        // The OK handler does nothing; pressing the button closes the dialog by the builder's
        // default behaviour.
        alertDialogBuilder.setPositiveButton(Utils.getText("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {}
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage msg) {
        super.processMessage(notifyParams, msg);
        // A reply with an error is ignored, so the session already on screen stays unchanged.
        if (msg.hasError()){
            return;
        }

        // Only SessionVO messages update the screen; other message types pass through after the
        // superclass handling.
        if (msg instanceof SessionVO){
            this.currentSession = (SessionVO) msg;
            refreshData();
        }

    }


}
