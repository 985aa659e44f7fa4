/*
 * Lets the user review the symptoms an evaluation session recognised and the ones it recommends
 * before the evaluation continues. The session arrives as JSON, taken from saved state first and
 * from the fragment arguments otherwise. Two lists of the same adapter type show the recognised
 * and the recommended answers. The start button answers the next statement with YES and sends the
 * session through SessionBO; the back arrow and the back key ask SessionBO to revert instead.
 * While resumed, the fragment listens for session and web-socket messages. Replies to answer or
 * revert requests for this session move the user to the statement screen, home or the summary, or
 * refresh the lists, depending on the session's phase and sub-phase.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.evaluatorlib.view.adapter.ValidationRecommendedAdapter;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.GenericBusParams;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

public class ValidationFragment extends GenericFragment {
    protected View mainLayout;
    protected ImageView backArrow;
    protected ImageView cancelNou;
    protected RecyclerView lvRecommendedSymptom;
    protected RecyclerView lvRecognizedSymptoms;
    protected ValidationRecommendedAdapter validationRecommendedAdapter;
    protected ValidationRecommendedAdapter validationRecognizedAdapter;
    protected StatementResponseVL symptomRecognized = new StatementResponseVL();
    protected StatementResponseVL symptomRecommended = new StatementResponseVL();

    /**
     * Drawable of the animated image. It is stopped at view creation and by refreshData, and
     * processMessage toggles it.
     */
    protected Drawable drawable;
    /**
     * Stays true until the first message arrives while the drawable is Animatable. That message
     * stops the animation; every later message starts it.
     */
    protected boolean start = true;
    /**
     * Holds the server text-to-speech flag taken in onResume, so openStatementActivity can set it
     * back before the statement screen opens.
     */
    protected boolean tts = false;

    protected ProgressBar pbFinalizationPercentage;

    protected SessionVO currentSession;

    protected View recognizedCard;

    /**
     * Last web-socket operation whose object equals the current session; replies tagged with any
     * other operation are ignored.
     */
    protected Object lastOperation;

    protected FloatingActionButton vStartEvaluation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.layout_validation, container, false);
        vStartEvaluation = (FloatingActionButton) mainLayout.findViewById(R.id.vStartEvaluation);
        vStartEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation is switched off and the next statement is answered YES before the
                // session is sent, so the request carries both changes.
                currentSession.setInputValidation(false);
                currentSession.setStatementAnswer(currentSession.getNextStatement(),StatementResponseEnum.YES);
                MediktorApp.getBO(SessionBO.class).doAnswerStatement(currentSession);
            }
        });
        // Saved state wins over arguments, so a recreated fragment resumes with the session it
        // saved rather than the one it was first given.
        if (savedInstanceState != null) {
            String sSession = savedInstanceState.getString(StatementActivity.CURRENT_SESSION_OPT);

            if (sSession != null) {
                currentSession = Utils.fromJson(sSession, SessionVO.class);
            }
        }

        if (currentSession == null) {
            Bundle arguments = getArguments();

            if (arguments != null) {
                String sSession = arguments.getString(StatementActivity.CURRENT_SESSION_OPT);

                if (sSession != null) {
                    currentSession = Utils.fromJson(sSession, SessionVO.class);
                }
            }
        }

        recognizedCard = mainLayout.findViewById(R.id.card_recognized);
        pbFinalizationPercentage = (ProgressBar) mainLayout.findViewById(R.id.pbFinalizationPercentage);
        // The session must be set by now, since it is used without a check from here on. Progress
        // is set here only when a next answer exists; refreshData sets it every time.
        if (currentSession.hasNextAnswer()){
            pbFinalizationPercentage.setProgress(currentSession.getFinalizationPercentage());
        }
        currentSession.getInputRecognition().size();
        lvRecognizedSymptoms = recognizedCard.findViewById(R.id.lvCardSymptomContent1);
        lvRecommendedSymptom = recognizedCard.findViewById(R.id.lvCardSymptomContent2);

        TextView tvHeadquestion = recognizedCard.findViewById(R.id.tvHeadquestion);
        TextView tvTrue= (TextView) recognizedCard.findViewById(R.id.textView3);
        TextView tvFalse= (TextView) recognizedCard.findViewById(R.id.textView4);

        tvTrue.setText(Utils.getText("si"));
        tvFalse.setText(Utils.getText("no"));
        tvHeadquestion.setText(Utils.getText("tmk259"));

        TextView tvInfoQuestion = recognizedCard.findViewById(R.id.tvInfoQuestion);
        tvInfoQuestion.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        tvInfoQuestion.setText(Utils.getText("tmk595"));



        lvRecognizedSymptoms.setLayoutManager(new LinearLayoutManager(getActivity()));

        lvRecognizedSymptoms.setHasFixedSize(false);
        lvRecognizedSymptoms.setNestedScrollingEnabled(false);
        // Two separate instances of the same adapter class, one per list, both bound to the same
        // session below.
        validationRecognizedAdapter = MediktorApp.getInstance().getNewInstance(ValidationRecommendedAdapter.class);

        lvRecognizedSymptoms.setAdapter(validationRecognizedAdapter);

        lvRecommendedSymptom.setLayoutManager(new LinearLayoutManager(getActivity()));

        lvRecommendedSymptom.setHasFixedSize(false);
        lvRecommendedSymptom.setNestedScrollingEnabled(false);
        validationRecommendedAdapter = MediktorApp.getInstance().getNewInstance(ValidationRecommendedAdapter.class);

        lvRecommendedSymptom.setAdapter(validationRecommendedAdapter);

        validationRecommendedAdapter.setSession(this.currentSession);
        validationRecognizedAdapter.setSession(this.currentSession);
        // These replace the field initializers, so every view creation starts from the session's
        // recognised symptoms and its recommended ones (unanswered).
        symptomRecognized = new StatementResponseVL();
        symptomRecommended = new StatementResponseVL();
        // Fills both lists only after the adapters exist and have the session, because
        // initializeSymptoms pushes items straight into them.
        initializeSymptoms();


        backArrow = mainLayout.findViewById(R.id.backArrow);
        try {
            cancelNou = mainLayout.findViewById(R.id.cancelNou);
        }catch (Exception e){
        }
        backArrow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Back arrow and back key both end in a revert request to SessionBO.
                atrasPregunta();
            }
        });


        try{
            cancelNou.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The positive button leaves for home; the negative button only dismisses.
                    Context context = MediktorApp.getInstance().getAppContext();
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setMessage(Utils.getText("sessionquit"));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getText("si"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateToHome();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Utils.getText("no"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alertDialog.show();
                }
            });
        }catch(Exception e){

        }
        try {
            ImageView anim = mainLayout.findViewById(R.id.animatedGif);
            // The drawable is kept so later messages and refreshes can start or stop the same
            // animation.
            drawable = anim.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }catch (Exception e){

        }

        return mainLayout;
    }

    protected void navigateToHome() {
        FragmentActivity activity = this.getActivity();

        // Only runs when hosted by a GenericSingleActivity. NEW_TASK with CLEAR_TASK empties the
        // task, so home becomes its only activity.
        if (activity != null && activity instanceof GenericSingleActivity) {
            Intent intent = new Intent(activity, MediktorCoreApp.getInstance().getAppConfigManager().getHomeClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        }
    }

    protected void openEvaluatorSummaryActivity(){
        Intent intent = new Intent(getContext(), MediktorApp.getInstance().getExtendedClass(SessionSummaryV2Activity.class));
        // The key is the literal value of CURRENT_SESSION_OPT; the summary also gets feedback set
        // to true.
        intent.putExtra("currentSession", currentSession.toJsonString());
        intent.putExtra("feedback", true);
        startActivity(intent);
    }

    protected void openStatementActivity(){
        // Puts back the text-to-speech flag that onResume cleared, so the statement screen sees it
        // on.
        if(tts){
            MediktorApp.getInstance().getServerInfo().setTexttospeech(true);
        }
        Intent intent = new Intent(getContext(), MediktorApp.getInstance().getExtendedClass(StatementActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(StatementActivity.CURRENT_SESSION_OPT, currentSession.toJsonString());
        startActivity(intent);
    }

    protected void shouldShowDialog(){
        if(currentSession.getHtmlTitle() != null){
            MediktorApp.getInstance().checkAndOpenServerHtmlMessage(currentSession);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.currentSession != null){
            // Stored under the key onCreateView reads first when the view is rebuilt.
            outState.putString(StatementActivity.CURRENT_SESSION_OPT, Utils.toJson(this.currentSession));
        }
    }

    public void onResume() {
        // Moves the server flag into tts and clears it for as long as this screen is shown.
        if(MediktorApp.getInstance().getServerInfo().isTexttospeech()){
            MediktorApp.getInstance().getServerInfo().setTexttospeech(false);
            tts = true;
        }
        // Both subscriptions end in onPause, which removes this fragment from the bus.
        SessionVO.addSubscriberForClass(SessionVO.class,this);
        WebSocketOperation.addSubscriberForClass(WebSocketOperation.class, this);
        MediktorApp.getInstance().TrackPage("/ValidationAdquisition");
        // Marks the session as in validation each time the screen resumes; the start button clears
        // the mark.
        if(currentSession!=null)currentSession.setInputValidation(true);
        shouldShowDialog();
        super.onResume();
    }

    public void updateData(){
        super.updateData();

        refreshData();

        // After the lists are refreshed, any statements the session has not yet sent are sent now.
        if(currentSession.hasNonSentStatements()){
            MediktorApp.getBO(SessionBO.class).doAnswerStatement(currentSession);
        }
    }

    public void onPause() {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    public String getTitle() {
        return Utils.getText("titulo_motivo_consulta");
    }

    protected void initializeSymptoms(){
        if(currentSession!=null) {
            // Every recommendation starts unanswered. For example, three recommended statements
            // give three UNK entries.
            for (StatementVO recomendado : currentSession.getInputRecommendation()) {
                symptomRecommended.add(new StatementResponseVO(recomendado, StatementResponseEnum.UNK));
            }
           symptomRecognized = currentSession.getInputRecognition();
            validationRecommendedAdapter.setItems(symptomRecommended);
            validationRecommendedAdapter.notifyDataSetChanged();
            validationRecognizedAdapter.setItems(symptomRecognized);
            validationRecognizedAdapter.notifyDataSetChanged();
        }
        checkRecommended();
    }
    public void refreshData(){
        refreshData(false);
    }

    /**
     * With force false, each recognition entry whose answer source is not 3 overwrites its copy in
     * the recognised list when it is already there. Otherwise it goes into the recommended list.
     * Each recommendation then takes the session's answer if one exists, or resets to UNK. With
     * force true, existing entries and answered recommendations are left as they are, and only
     * unanswered recommendations reset to UNK.
     */
    public void refreshData(boolean force){
        if(currentSession!=null) {
            for (StatementResponseVO recomendado : currentSession.getInputRecognition()) {
                if(recomendado.getAnswerSource().intValue() != 3){
                    if(!symptomRecognized.containsStatement(recomendado)){
                        // An entry that is not in the recognised list is skipped under force only
                        // when the recommended list already holds it.
                        if(!(force && symptomRecommended.containsStatement(recomendado))){
                            symptomRecommended.setStatement(recomendado);
                        }
                    }else{
                        // This branch is reached only when the recognised list holds the entry, so
                        // with force it is always skipped and the existing entry is kept.
                        if(!(force && symptomRecognized.containsStatement(recomendado))){
                            symptomRecognized.setStatement(recomendado);
                        }
                    }
                }
            }
            for (StatementVO recommended : currentSession.getInputRecommendation()) {
                // Gives the index of the session's answer for this statement, or a negative value
                // when there is none.
                int updatedAnswerIndex = currentSession.getAnswers().containsStatementItem(recommended);
                if(updatedAnswerIndex >= 0){
                    if(!force){
                        symptomRecommended.setStatement(currentSession.getAnswers().get(updatedAnswerIndex));
                    }
                }else {
                    symptomRecommended.setStatement(new StatementResponseVO(recommended, StatementResponseEnum.UNK));
                }
            }
            validationRecommendedAdapter.setItems(symptomRecommended);
            validationRecommendedAdapter.notifyDataSetChanged();
            checkRecommended();
        }else {
            // With no session, it is reloaded from the arguments; the progress bar below needs it
            // to be non-null.
            Bundle arguments = getArguments();

            if (arguments != null) {
                String sSession = arguments.getString(StatementActivity.CURRENT_SESSION_OPT);

                if (sSession != null) {
                    currentSession = Utils.fromJson(sSession, SessionVO.class);
                }
            }
        }

        pbFinalizationPercentage.setProgress(currentSession.getFinalizationPercentage());

        // Each refresh leaves the animation stopped.
        if (this.drawable instanceof Animatable) {
            ((Animatable) this.drawable).stop();
        }

    }
    public void checkRecommended(){
    }

    public void checkAddNewStatementResponse(StatementResponseVO responseStatement)
    {
        // A null response is ignored; otherwise it is stored as an answer in the session.
        if (responseStatement!=null) currentSession.setAnswer(responseStatement);
    }

    @Override
    public boolean allowBack(){
        // With a session, back is turned into a revert request and returns false, so the host
        // activity stays open.
        if(this.currentSession != null){
            this.atrasPregunta();
            return false;
        } else {
            return super.allowBack();
        }
    }

    public void atrasPregunta() {
        if(this.currentSession != null){
            MediktorApp.getBO(SessionBO.class).doRevertStatement(this.currentSession);
        }
    }

    protected void setCurrentSession(SessionVO currentSession) {
        this.currentSession = currentSession;
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        // The animation toggles before the error check, so failed messages also change it.
        if (this.start) {
            if (this.drawable instanceof Animatable) {
                ((Animatable) this.drawable).stop();
                this.start = false;
            }
        } else {
            if (this.drawable instanceof Animatable) {
                ((Animatable) this.drawable).start();
            }
        }

        if (message.hasError()) {
            return;
        }

        if (message instanceof WebSocketOperation) {
            WebSocketOperation notification = (WebSocketOperation) message;

            // Records an operation only when it targets this session, giving the reference for the
            // stale-reply check below.
            if ((notification.getObject() != null) && (notification.getObject().equals(this.currentSession))) {
                this.lastOperation = notification;
            }
        }

        // Only next-question and revert replies about this session go on to navigation.
        if ((WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA.equals(params.getNotificationType()) || WebServiceType.WEBSERVICE_REVERTSTATEMENT.equals(params.getNotificationType())) && (message.equals(this.currentSession))) {

            if ((this.lastOperation != null) && (params instanceof GenericBusParams)) {

                GenericBusParams genericParams = (GenericBusParams) params;

                // When a reply names an operation other than the last one recorded, it is stale
                // and dropped. A reply with no operation object passes.
                if ((genericParams.getOperationObject() != null) && (!genericParams.getOperationObject().equals(this.lastOperation))) {
                    return;
                }
            }

            // Routing by phase and sub-phase: 0/2 opens the statement screen and finishes. 0/0 and
            // 0/254 go home. 0/255 or any non-zero phase opens the summary and finishes. Any other
            // sub-phase in phase 0, for example 0/1, refreshes the lists with force.
            if(this.currentSession.getPhase().intValue() == 0 && this.currentSession.getSubPhase().intValue() == 2) {
                openStatementActivity();
                this.getActivity().finish();
            }else if (this.currentSession.getPhase().intValue() == 0 && this.currentSession.getSubPhase().intValue() == 0){
                navigateToHome();
            }else if (this.currentSession.getPhase().intValue() == 0 && this.currentSession.getSubPhase().intValue() == 254){
                navigateToHome();
            } else if ((this.currentSession.getPhase().intValue() == 0 && this.currentSession.getSubPhase().intValue() == 255) || this.currentSession.getPhase().intValue() != 0) {
                openEvaluatorSummaryActivity();
                this.getActivity().finish();
            }else {
                refreshData(true);
            }
        }


    }
}
