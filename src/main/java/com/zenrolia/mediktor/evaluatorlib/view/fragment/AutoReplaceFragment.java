/*
 * Lets the user type a consultation reason and shows server autocomplete suggestions, or a list of
 * recent consultations, while they type. Each text change runs a debounce: currentword records the
 * last text seen, and a request is sent at most once per 2000 ms, or 1500 ms after typing stops.
 * Each request goes to AutoCompleteBO as a subscribed TextAutoCompleteResponse. Replies reach
 * processMessage, which fills backupWords for the RecyclerView adapter. Pressing Enter or the
 * continue button stores the reason in a SessionVO and sends it through SessionBO, and the
 * session's reply picks the next activity from its phase and subphase. Views are bound in
 * onCreateView, and onResume must run before text can be restored.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.evaluatorlib.view.activity.ValidationActivity;
import com.zenrolia.mediktor.evaluatorlib.view.adapter.AutoCompleteAdapter;
import com.zenrolia.mediktor.lib.business.AutoCompleteBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.vl.RelatedSimilarityVariantVL;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vl.TextAutoCompleteVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.TextAutoCompleteVO;
import com.zenrolia.mediktor.lib.model.vo.helper.FragmentChangeVO;
import com.zenrolia.mediktor.lib.model.ws.TextAutoCompleteRequest;
import com.zenrolia.mediktor.lib.model.ws.TextAutoCompleteResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Stores its views and its debounce state in fields that the input listeners, the delayed
 * runnables and the message callbacks all share, so these must be handled on the thread that owns
 * the views.
 */
public class AutoReplaceFragment extends GenericFragment {

    /**
     * Hidden by hideLoader, which acts only while pbLoaderVisible is true.
     */
    protected ProgressBar pbLoader;

    protected View mainLayout;
    protected ImageView frameCancel;
    protected RecyclerView mRecyclerView;
    protected LinearLayout frameLinearLayout;
    protected FrameLayout frameDivider;
    protected TextView frameTitle;
    protected AutoCompleteAdapter lvAutoCompleteListAdapter;
    protected FrameLayout inputFrame;
    protected RelativeLayout frameRelativeLayout;
    protected FloatingActionButton btContinue;
    protected FloatingActionButton btMic;
    protected RelativeLayout mainRelativeLayout;

    /**
     * Set by init() so that onResume runs init and readData only on the first resume; start still
     * runs on every resume.
     */
    private boolean isInit = false;
    /**
     * When false, onPause broadcasts a FragmentChangeVO that shows the bar again and marks this
     * view not visible.
     */
    boolean accepted = false;
    protected boolean open = true;

    protected EditText frameEtHowDoYouFeel;
    /**
     * Threshold for isRefresh: fewer than 15 visible suggestions counts as needing a refresh.
     */
    private Integer minimumRefresh = 15;
    /**
     * filterResults trims backupWords to this many entries after sorting.
     */
    private Integer maxSize = 200;
    /**
     * Last text seen by startTimeout and startTimeoutWithDelay; a text change only counts if it
     * differs from this value. cleanPetition resets it to "$" and closeRecents sets it to null, so
     * the next check sees a change. An unforced send only goes out while the text still equals
     * this value.
     */
    private String currentword = "$";
    /**
     * Copy of currentword taken when a request is sent; cleanPetition clears it.
     */
    private String petitionword = "";
    /**
     * Length of the field's text after each change.
     */
    private Integer indexCarrier = 0;

    private boolean replaceBlank = false;
    private boolean replace = false;
    /**
     * Becomes true in init, startAnimation or startWithoutAnimation; until then checkCancel never
     * shows the cancel icon.
     */
    private boolean init = false;
    boolean withToolbar = false;
    /**
     * Filled from the latest response: index and indexBegin fall back to -1 and indexEnd falls
     * back to the current text length.
     */
    protected Integer index;
    protected Integer indexBegin;
    protected Integer indexEnd;
    private int originalTop, originalRight, originalLeft,originalHeight,boxHeight;

    /**
     * Not null only while a delayed autocomplete send is pending; stopTimeout cancels the pending
     * runnable and clears this field.
     */
    private Handler sendAutocompleteHandler;
    private Handler setTextInBlackHandler;

    private volatile boolean pbLoaderVisible = false;

    /**
     * Calls sendAutoCompleteInner unforced, so when it fires it sends only if the text still
     * equals currentword.
     */
    private Runnable sendAutocompleteRunnable = new Runnable() {
        @Override
        public void run() {
            sendAutoCompleteInner(false);
        }
    };

    /**
     * Posted by showWords one second later to replace the styled text with plain text.
     */
    private Runnable setTextInBlackRunnable = new Runnable() {
        @Override
        public void run() {
            setTextInBlack();
        }
    };

    /**
     * The session this fragment subscribes to; processMessage reacts only to notifications from
     * this same instance.
     */
    protected SessionVO currentSession;
    /**
     * Time in milliseconds of the last request sent; askForNewWords uses it to keep at least 2000
     * ms between sends. Its initial 0 makes the first check pass at once.
     */
    private volatile long lastTextAutocomplete = 0;

    /**
     * Set by underLine and cleared on the next text change, once refreshTextView has re-applied
     * the selection.
     */
    private boolean hasSomethingUnderlined = false;
    /**
     * Typed text and hint kept across pauses, and restored into the field by init.
     */
    private String input = null;
    private String hint = null;
    /**
     * Latest suggestion list from the server, sorted and capped by filterResults. The list shows
     * it whenever the text is not blank or there are no recent consultations.
     */
    private TextAutoCompleteVL backupWords = new TextAutoCompleteVL();
    private volatile String lastFilterText = null;
    /**
     * The single response object this fragment listens to; sendAutoCompleteInner unsubscribes the
     * previous one before it creates a new one.
     */
    private TextAutoCompleteResponse textAutocompleteResponse;

    /**
     * Request code for the speech recognizer. onActivityResult also treats 2 as a session result
     * when the result is RESULT_OK.
     */
    private int REQUEST_CODE_VOICE = 2;

    /**
     * openSymptomsAdquisitation returns RESULT_CODE_INPUT (13) with input and hint;
     * onActivityResult reads them when the request code is REQUEST_CODE_INPUT.
     */
    private int REQUEST_CODE_INPUT = 3;
    private int RESULT_CODE_INPUT = 13;

    /**
     * Inflates the layout, binds the views and wires the continue, mic, cancel, key, text and
     * scroll listeners. It then builds the adapter through the MediktorApp factory, with this
     * fragment passed in, and attaches it to the RecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainLayout = inflater.inflate(R.layout.layout_auto_replace_fragment, container, false);
        frameLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.frameLinearLayout);
        frameEtHowDoYouFeel = (EditText) mainLayout.findViewById(R.id.frameEtHowDoYouFeel);
        inputFrame = (FrameLayout) mainLayout.findViewById(R.id.inputFrame);
        frameDivider = (FrameLayout) mainLayout.findViewById(R.id.frameDivider);
        pbLoader = (ProgressBar) mainLayout.findViewById(R.id.pbLoader);
        frameTitle = (TextView) mainLayout.findViewById(R.id.frameTitle);
        frameCancel = (ImageView) mainLayout.findViewById(R.id.frameCancel);

        frameRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.frameRelativeLayout);
        mainRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.mainRelativeLayout);
        btContinue = (FloatingActionButton) mainLayout.findViewById(R.id.btContinue);
        btMic = (FloatingActionButton) mainLayout.findViewById(R.id.btMic);

        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterPress();
            }
        });

        btMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakButtonClicked(v);
            }
        });
        // A tap on the outer area behaves like Back. The activity is null-checked because the
        // fragment may already be detached.
        frameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if(activity!=null)
                    activity.onBackPressed();
            }
        });

        // Subscribes to FragmentChangeVO broadcasts, including the ones this fragment sends from
        // init and onPause.
        FragmentChangeVO.addSubscriberForClass(FragmentChangeVO.class, this);

        frameEtHowDoYouFeel.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    onEnterPress();
                    // Returning true consumes the key, so the EditText does not also apply its
                    // default Enter handling.
                    return true;
                }
                return false;
            }
        });

        frameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") already fires the text watcher, which stores "" in currentword.
                // cleanPetition then resets currentword to "$" so that its own sendAutoComplete
                // still sees a change and reloads the list for the empty field.
                frameEtHowDoYouFeel.setText("");
                frameEtHowDoYouFeel.requestFocus();
                frameEtHowDoYouFeel.performClick();
                checkCancel();
                cleanPetition();
                showWords();
            }
        });

        frameEtHowDoYouFeel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the full text length on every change, whatever part of the text was
                // edited.
                indexCarrier = frameEtHowDoYouFeel.getText().toString().length();
                checkCancel();
                checkContinue();
                if(count-before>1) {
                    String text = frameEtHowDoYouFeel.getText().toString();
                    String last = text.length()>0?text.substring(text.length()-1,text.length()):"";
                    if(last.equals(" ")) {
                        boolean replacing = replace;
                    }

                }
                // Re-sorts and redraws the current suggestions before sendAutoComplete decides
                // whether to ask the server for new ones.
                refreshState();
                sendAutoComplete();
                }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {


            }
        }); 

        lvAutoCompleteListAdapter = MediktorApp.getInstance().getNewInstance(AutoCompleteAdapter.class, this);
       
        frameEtHowDoYouFeel.requestFocus();
        frameEtHowDoYouFeel.performClick();

        mRecyclerView = (RecyclerView) mainLayout.findViewById(R.id.frameRecycler);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or fling on the list hides the keyboard, so more suggestions fit on
                // screen.
                if(newState!=RecyclerView.SCROLL_STATE_IDLE)
                    UIUtils.hideKeyboard(frameEtHowDoYouFeel);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(lvAutoCompleteListAdapter);

        // Runs once on the initial empty text so the continue button starts hidden.
        checkContinue();

        return mainLayout;
    }

    /**
     * Runs once, from the first onResume. It restores hint and text with the cursor at the end,
     * and setting the text fires the watcher and starts the autocomplete flow. It raises the
     * layout above its siblings with elevation on API 21+ or bringToFront on older versions, then
     * broadcasts hideBar=true and visible=true to subscribers.
     */
    private void init(){
        init = true;
        isInit = true;
        frameEtHowDoYouFeel.setHint(hint);
        frameEtHowDoYouFeel.setText(input);
        frameEtHowDoYouFeel.setSelection(frameEtHowDoYouFeel.getText().length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainLayout.setZ(10.0f);
        }else {
            mainLayout.bringToFront();
        }
        FragmentChangeVO fcvo = new FragmentChangeVO();
        fcvo.setHideBar(true);
        fcvo.setVisible(true);
        fcvo.setOpenNewActivity(false);
        fcvo.notifySubscribers();
    }

    /**
     * Makes the input, divider and list visible on a white background. The keyboard is shown from
     * a posted runnable so the field is laid out first, and getActivity is checked because the
     * runnable may run after detach.
     */
    private void start(){
        frameEtHowDoYouFeel.setVisibility(View.VISIBLE);
        frameDivider.setVisibility(View.VISIBLE);
        frameRelativeLayout.setBackgroundColor(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(),R.color.Blanco));
        mainRelativeLayout.setBackgroundColor(ContextCompat.getColor(MediktorApp.getInstance().getAppContext(),R.color.Blanco));
        mRecyclerView.setVisibility(View.VISIBLE);
        frameEtHowDoYouFeel.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null){
                    UIUtils.showKeyboard(frameEtHowDoYouFeel);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hint is applied on every resume, because readData or setHint may have changed it
        // while paused.
        frameEtHowDoYouFeel.setHint(hint);
        if(!isInit) {
            init();
            frameEtHowDoYouFeel.post(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null){
                        UIUtils.showKeyboard(frameEtHowDoYouFeel);
                    }
                }
            });
            readData();
        }
        start();
    }

    /**
     * Scrolls the list back to the top, cancels any pending autocomplete send, saves the typed
     * text into input and hides the keyboard. Unless accepted is set, it broadcasts that the bar
     * should show again.
     */
    @Override
    public void onPause() {
        mRecyclerView.scrollToPosition(0);
        stopTimeout();
        input = frameEtHowDoYouFeel.getText().toString();
        UIUtils.hideKeyboard(frameEtHowDoYouFeel);

        if(!accepted) {
            FragmentChangeVO fcvo = new FragmentChangeVO();
            fcvo.setVisible(false);
            fcvo.setHideBar(false);
            fcvo.notifySubscribers();
        }
        super.onPause();
    }

    /**
     * Saves the session's new data only for users who are not authenticated.
     */
    protected void saveNewSessionData()
    {
        if(!MediktorApp.getInstance().isAuthenticatedUser()){
            currentSession.saveNewSessionData();
        }
    }

    /**
     * Ignores an empty field; the length check runs before trim, so a field of only spaces passes
     * and gives an empty reason. It stores the trimmed text as the session reason, adds it to
     * recent consultations and subscribes to the session. It then starts a new session if there is
     * no session id, or answers the current statement if there is.
     */
    private void onEnterPress()
    {
        UIUtils.hideKeyboard(MediktorApp.getInstance().getCurrentActivity());
        if (frameEtHowDoYouFeel.getText().toString().length() > 0) {
            String input = frameEtHowDoYouFeel.getText().toString().trim();
            if (currentSession != null) {
                // Removes the subscription before adding it again below, so the session notifies
                // this fragment for the request about to be sent.
                currentSession.removeSubscriber(this);
            }
            if(currentSession == null) {
                currentSession = new SessionVO();
            }
            currentSession.setReason(input);
            currentSession.setInputValidation(true);
            MediktorApp.getInstance().getServerInfo().addRecentConsult(input);
            currentSession.addSubscriber(this);

            if (currentSession.getSessionId() == null) {
                MediktorApp.getBO(SessionBO.class).doNewSession(currentSession);
            } else {
                MediktorApp.getBO(SessionBO.class).doAnswerStatement(currentSession);
            }
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage genericMessage) {
        super.processMessage(notifyParams, genericMessage);

        if(genericMessage.hasError()){
            return;
        }
        String text = null;
        if (frameEtHowDoYouFeel != null && frameEtHowDoYouFeel.getText() != null) {
            text = frameEtHowDoYouFeel.getText().toString();
        }

                // Hides the loader only when the response's requested word matches the text now in
                // the field. If text is null, equals returns false and the loader stays as it is.
                if (genericMessage instanceof TextAutoCompleteResponse && ((TextAutoCompleteRequest)((TextAutoCompleteResponse)genericMessage).getRequest()).getWord().equals(text)) {
            hideLoader();
        }

        if(genericMessage.hasError()){
            return;
        }
        /**
         * Receive TextAutoCompleteResponse from server
         */
        if (genericMessage instanceof TextAutoCompleteResponse) {
            TextAutoCompleteResponse response = (TextAutoCompleteResponse)genericMessage;
            // A response for older text is dropped, so a slow reply cannot overwrite suggestions
            // for newer text.
            if (((TextAutoCompleteRequest)response.getRequest()).getWord().equals(text)) {
                if(response.getTitle()!=null) {
                    frameTitle.setVisibility(View.VISIBLE);
                    frameTitle.setText(response.getTitle());
                }else {
                    frameTitle.setVisibility(View.GONE);
                    frameTitle.setText("");
                }
                updateAutoText(response);
            }
        }
        else if(genericMessage instanceof SessionVO && genericMessage == currentSession){
            // Phase 0 with subphase 1 opens the validation screen, carrying the session as JSON.
            // Any exception while building or starting the intent is swallowed.
            if(currentSession.getPhase().intValue() == 0 && currentSession.getSubPhase().intValue() == 1) {
                if(getActivity() != null)
                    getActivity().finish();
                Intent intent;
                try {
                    intent = new Intent(getContext(), MediktorApp.getInstance().getExtendedClass(ValidationActivity.class));
                    intent.putExtra("currentSession", currentSession.toJsonString());
                    startActivity(intent);
                } catch (Exception e) {
                    //do nothing
                }
            }
            else if(currentSession.getPhase().intValue() == 0 && currentSession.getSubPhase().intValue() == 2) {
                if(getActivity() != null)
                    getActivity().finish();
                Intent intent;
                try {
                    // The statement activity is loaded by class name and passed through
                    // getExtendedClass, which may swap in a subclass.
                    intent = new Intent(MediktorApp.getInstance().getAppContext(), MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity")));

                    intent.putExtra("currentSession", currentSession.toJsonString());
                    startActivity(intent);
                } catch (Exception e) {
                    //do nothing
                }
            }
            else if(currentSession.getPhase().intValue() == 0 && currentSession.getSubPhase().intValue() == 255 || currentSession.getPhase().intValue() != 0) {
                if (getActivity() == null) return;
                Intent intent = new Intent(getContext(), MediktorApp.getInstance().getExtendedClass(SessionSummaryV2Activity.class));
                intent.putExtra("currentSession", currentSession.toJsonString());
                intent.putExtra("feedback",true);
                getActivity().finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Runs both debounce steps on the same text. startTimeout stores the text in currentword, so
     * for non-null text startTimeoutWithDelay sees no change. What it adds is rebuilding the
     * recent-consultations list when the field is empty and recents exist.
     */
    public void sendAutoComplete()
    {
        startTimeout();
        startTimeoutWithDelay();
    }

    /**
     * Cancels any pending delayed send first, so one text change cannot produce two requests.
     */
    public void sendAutoCompleteInner(boolean forced)
    {

        stopTimeout();

        if (frameEtHowDoYouFeel != null && frameEtHowDoYouFeel.getText() != null) {
            String text = frameEtHowDoYouFeel.getText().toString();

            // An unforced call comes from a delayed runnable. If the text has changed since it was
            // scheduled, that change has started its own schedule, so this call gives up.
            if(!forced) {
                if (currentword != null && !text.equals(currentword)) {
                    return;
                }
            }

            // Each send records its time for the 2000 ms throttle and subscribes a fresh response
            // object. The request carries the whole field text, and processMessage compares its
            // word against the current text when the reply arrives.
            lastTextAutocomplete = System.currentTimeMillis();
            petitionword = currentword;

            if(textAutocompleteResponse != null){
                textAutocompleteResponse.removeSubscriber(this);
            }
            textAutocompleteResponse = new TextAutoCompleteResponse();
            textAutocompleteResponse.addSubscriber(this);
            TextAutoCompleteRequest request = new TextAutoCompleteRequest();
            request.setWord(text);
            textAutocompleteResponse.setRequest(request);
            MediktorApp.getBO(AutoCompleteBO.class).doSendAutoCompleteWord(textAutocompleteResponse);
            showLoader();
        }
    }


    /**
     * Stores the server's begin and end indices with fallbacks. Both index and indexBegin come
     * from getIndexBegin, and a null end falls back to the current text length; for example, with
     * "chest" and no end, indexEnd is 5. It then loads the suggestions.
     */
    private synchronized void updateAutoText(TextAutoCompleteResponse response)
    {

        Activity activity = getActivity();
        checkCancel();
        index = response.getIndexBegin();
        if(index==null){
            index = -1;
        }
        indexBegin = response.getIndexBegin();
        if(indexBegin==null){
            indexBegin = -1;
        }
        indexEnd = response.getIndexEnd();
        if(indexEnd==null){
            indexEnd = frameEtHowDoYouFeel.getText().length();
        }
        frameEtHowDoYouFeel.requestFocus();

        loadWords(response);

    }

    /**
     * Replaces the whole text with the chosen recent consultation plus a space, and colors only
     * the consultation. For "back pain" the field becomes "back pain " with characters 0 to 9 in
     * CCMain and the cursor at 10. Each setText fires the text watcher.
     */
    public void replaceRecent(TextAutoCompleteVO word){
        this.frameEtHowDoYouFeel.setText(word.getWord());
        String textToPut = word.getWord()+" ";
        SpannedString textReplace = SpannedString.valueOf(textToPut);

        CharSequence textColored = UIUtils.changeColor(R.color.CCMain,textReplace,0, word.getWord().length());

        this.frameEtHowDoYouFeel.setText(textColored);
        this.frameEtHowDoYouFeel.requestFocus();
        this.frameEtHowDoYouFeel.setSelection(frameEtHowDoYouFeel.getText().length());
    }

    /**
     * Wraps characters init..end in <u> tags and parses the markup back into the field. For "my
     * head hurts" with 3 and 7 this gives "my <u>head</u> hurts". If either index is negative,
     * word stays empty and the whole text follows an empty underline. Indices past the text length
     * leave the field unchanged.
     */
    private  void underLine(int init, int end) {
        String input = frameEtHowDoYouFeel.getText().toString();
        if (init <= input.length() && end <= input.length()) {
            String word = "";
            String aux1 = "";
            String aux2 = input;
            if (init >= 0 && end >= 0) {
                word = input.substring(init, end);

                if (init > 0) {
                    aux1 = input.substring(0, init);
                }
                if (end < input.length()) {
                    aux2 = input.substring(end, input.length());
                } else {
                    aux2 = "";
                }
            }


            hasSomethingUnderlined = true;
            int topSelection = frameEtHowDoYouFeel.getSelectionStart();
            int bottomSelection = frameEtHowDoYouFeel.getSelectionEnd();

            frameEtHowDoYouFeel.setText(Html.fromHtml(aux1 + "<u>" + word + "</u>" + aux2));
            // When the original text ended in a space, the markup is set again with a space
            // appended, which keeps the trailing space the user typed.
            String last = input.length()>0?input.substring(input.length()-1,input.length()):"";
            if(last.equals(" "))
                frameEtHowDoYouFeel.setText(Html.fromHtml(aux1 + "<u>" + word + "</u>" + aux2+" "));

            // The parsed text may be shorter than before, so the old selection is clamped to the
            // new length before it is applied.
            topSelection = Math.min(topSelection,frameEtHowDoYouFeel.getText().length());
            bottomSelection = Math.min(bottomSelection,frameEtHowDoYouFeel.getText().length());

            frameEtHowDoYouFeel.setSelection(topSelection, bottomSelection);
        }
    }

    public void replaceData(TextAutoCompleteVO word){
        String currentText = this.frameEtHowDoYouFeel.getText().toString();
        String wordToReplace = "";
        try {
           wordToReplace = word.getWord().substring(word.getInnerIndexBegin(), word.getWord().length());
        }catch (Exception e){
            wordToReplace = "";
        }
        String textToPut = currentText+wordToReplace+" ";
        SpannedString textReplace = SpannedString.valueOf(textToPut);

        CharSequence textColored = UIUtils.changeColor(R.color.CCMain,textReplace, currentText.length(),currentText.length()+wordToReplace.length());

        this.frameEtHowDoYouFeel.setText(textColored);
        this.frameEtHowDoYouFeel.requestFocus();
        this.frameEtHowDoYouFeel.setSelection(frameEtHowDoYouFeel.getText().length());
    }

    /**
     * Bolds the part after innerIndexBegin: "headache" with index 3 becomes "hea" + bold "dache".
     * The index must lie between 0 and the word length, because no exception is caught here.
     */
    public Spanned boldText(TextAutoCompleteVO word){
        String lastWord =  word.getWord().substring(word.getInnerIndexBegin(), word.getWord().length());
        String firststWord =  word.getWord().substring(0, word.getInnerIndexBegin());
        String text = firststWord+"<b>"+lastWord+"</b>";
        return  Html.fromHtml(text);
    }


    /**
     * Empty text always hides the cancel icon. Non-empty text shows it only after init is true,
     * and before that its visibility is left as it is.
     */
    private void checkCancel(){
        if(frameEtHowDoYouFeel.getText().toString().equals("")){
            frameCancel.setVisibility(View.GONE);
        }else if(init){
            frameCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses trimmed text, so a field of only spaces keeps the continue button hidden.
     */
    private void checkContinue(){
        if(frameEtHowDoYouFeel.getText().toString().trim().length()>0){
            btContinue.setVisibility(View.VISIBLE);
        }else {
            btContinue.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the recent consultations and clears currentword, so startTimeout treats the current
     * text as changed. With no recents left, even an empty field then asks the server for
     * suggestions.
     */
    public void closeRecents(){
        MediktorApp.getInstance().getServerInfo().setRecentConsults(new ArrayList<>());
        currentword = null;
        startTimeout();
    }

    public synchronized void showLoader()
    {
    }

    /**
     * Does nothing unless pbLoaderVisible is true; when it is, the list is shown, the progress bar
     * hidden and the flag cleared.
     */
    public synchronized void hideLoader()
    {
        if (!pbLoaderVisible) {
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        pbLoader.setVisibility(View.GONE);
        pbLoaderVisible = false;
    }

    /**
     * Setting the plain string drops spans such as the color from replaceData or the underline
     * from underLine. This fires the text watcher, but the text is unchanged, so startTimeout
     * finds no change.
     */
    private void setTextInBlack(){
        frameEtHowDoYouFeel.setText(frameEtHowDoYouFeel.getText().toString());
        frameEtHowDoYouFeel.setSelection(frameEtHowDoYouFeel.getText().toString().length());
    }

    /**
     * Re-applies the current selection without changing the text.
     */
    public void refreshTextView(){
        if (frameEtHowDoYouFeel != null && frameEtHowDoYouFeel.getText() != null) {
            int topSelection = frameEtHowDoYouFeel.getSelectionStart();
            int bottomSelection = frameEtHowDoYouFeel.getSelectionEnd();
            frameEtHowDoYouFeel.setSelection(topSelection, bottomSelection);
        }
    }

    /**
     * Keeps at least 2000 ms between requests. For example, a request 500 ms ago gives diff 500,
     * so a send is posted for 1500 ms later, and it goes out only if the text still equals
     * currentword. With no earlier request the difference is large and it sends at once, forced.
     */
    protected synchronized void askForNewWords()
    {
        long now = System.currentTimeMillis();
        long diff = now - lastTextAutocomplete;
        stopTimeout();
        if (diff >= 2000) {
            sendAutoCompleteInner(true);
        } else {
            sendAutocompleteHandler = new Handler();
            sendAutocompleteHandler.postDelayed(sendAutocompleteRunnable, 2000 - diff);
        }
    }

    /**
     * Shows recent consultations only when the text is null or blank after trim and at least one
     * exists. It then builds a header row (innerIndex -2, localized "recent_consultations") and
     * one row per consultation (-3); two consultations give three rows. Otherwise it shows
     * backupWords.
     */
    public void refreshListItems() {
        String text = null;
        if (frameEtHowDoYouFeel != null && frameEtHowDoYouFeel.getText() != null) {
            text = frameEtHowDoYouFeel.getText().toString();
        }

        ArrayList<String> recentConsults = MediktorApp.getInstance().getServerInfo().getRecentConsults();            //lista de Recent Consultations

        if ((text == null || "".equals(text.trim())) && recentConsults.size() > 0) {
            hideLoader();
            stopTimeout();

            TextAutoCompleteVL words = new TextAutoCompleteVL();

            for (int i=0; i <= recentConsults.size(); i++) {
                TextAutoCompleteVO data = new TextAutoCompleteVO();
                if(i==0){
                    data.setWord(Utils.getText("recent_consultations"));
                    data.setInnerIndex(-2);
                }else{
                    data.setWord(recentConsults.get(i - 1));
                    data.setInnerIndex(-3);
                }
                words.add(data);
            }
            lvAutoCompleteListAdapter.refreshItems(words);
            lvAutoCompleteListAdapter.notifyDataSetChanged();
        }
        else {
            lvAutoCompleteListAdapter.refreshItems(backupWords);
            lvAutoCompleteListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the text with currentword and stores it. If only spaces were typed, trim makes this
     * list show recents while the exact "" check below still counts the text as non-empty and may
     * request suggestions.
     */
    protected synchronized void startTimeout()
    {
        String text = null;
        if (frameEtHowDoYouFeel != null && frameEtHowDoYouFeel.getText() != null) {
            text = frameEtHowDoYouFeel.getText().toString();
        }
        boolean changed = false;
        if (currentword == null || !currentword.equals(text)) {
            changed = true;
            currentword = text;
            if (hasSomethingUnderlined) {
                refreshTextView();
                hasSomethingUnderlined = false;
            }
        }
        ArrayList<String> recentConsults = MediktorApp.getInstance().getServerInfo().getRecentConsults();

        // An empty field with recent consultations sends no request, because the recents list
        // replaces suggestions. An empty field with no recents still asks the server.
        if (text == null || "".equals(text)) {
            if(recentConsults.size()>0){
                changed = false;
            }
            if (changed) {
                askForNewWords();
            }
        } else if (changed) {
            askForNewWords();
        }
        refreshListItems();
    }

    /**
     * Same change check as startTimeout, but a non-empty change is sent after a fixed 1500 ms
     * pause. An empty field with no recents sends at once; an empty field with recents cancels any
     * pending send and shows the recents list.
     */
    protected synchronized void startTimeoutWithDelay()
    {
        String text = null;
        if (frameEtHowDoYouFeel != null && frameEtHowDoYouFeel.getText() != null) {
            text = frameEtHowDoYouFeel.getText().toString();
        }
        boolean changed = false;
        if (currentword == null || !currentword.equals(text)) {
            changed = true;
            currentword = text;
            if (hasSomethingUnderlined) {
                refreshTextView();
                hasSomethingUnderlined = false;
            }
        }
        ArrayList<String> recentConsults = MediktorApp.getInstance().getServerInfo().getRecentConsults();

        if (text == null || "".equals(text)) {
            if(recentConsults.size()==0) {
                if (changed) {
                    showLoader();
                    stopTimeout();
                    sendAutoCompleteInner(true);
                }
            }else{
                hideLoader();
                stopTimeout();

                TextAutoCompleteVL words = new TextAutoCompleteVL();

                for (int i=0; i <= recentConsults.size(); i++) {
                    TextAutoCompleteVO data = new TextAutoCompleteVO();
                    if(i==0){
                        data.setWord(Utils.getText("recent_consultations"));
                        data.setInnerIndex(-2);
                    }else{
                        data.setWord(recentConsults.get(i - 1));
                        data.setInnerIndex(-3);
                    }
                    words.add(data);
                }
                lvAutoCompleteListAdapter.refreshItems(words);
                lvAutoCompleteListAdapter.notifyDataSetChanged();
            }
        } else if (changed) {
            showLoader();
            stopTimeout();

            // A new Handler replaces any earlier one, which stopTimeout has just cancelled, so
            // only the latest text change stays scheduled.
            sendAutocompleteHandler = new Handler();
            sendAutocompleteHandler.postDelayed(sendAutocompleteRunnable,1500);
        }
    }

    /**
     * Cancels the pending delayed send and clears the handler, so a later call does nothing.
     */
    protected synchronized void stopTimeout()
    {
        if (sendAutocompleteHandler != null) {
            sendAutocompleteHandler.removeCallbacks(sendAutocompleteRunnable);
            sendAutocompleteHandler = null;
        }
    }

    /**
     * Needs the views bound. It adds a space and puts the cursor after it: "pain" becomes "pain "
     * with the cursor at 5.
     */
    public void setInput(String input){
        this.input = input;
        frameEtHowDoYouFeel.setText(input+" ");
        frameEtHowDoYouFeel.setSelection(input.length()+1);
    }
    public void setHint(String hint){
        this.hint = hint;
        frameEtHowDoYouFeel.setHint(hint);
    }

    /**
     * Places the input over the given reason field, at its top plus the toolbar height with 16 dp
     * side margins. It then slides the input up by that margin in 150 ms: a top of 40 and a
     * toolbar of 56 give a margin of 96 and a move from 0 to -96.
     */
    public void startAnimation(EditText reason){
        withToolbar = true;
        AnimationSet animSet = new AnimationSet(true);

        RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams)frameEtHowDoYouFeel.getLayoutParams();

        originalTop = reason.getTop()+getToolbar().getHeight();
        originalLeft = reason.getLeft();
        originalRight = reason.getRight();
        recyclerViewParams.topMargin = reason.getTop()+getToolbar().getHeight();
        recyclerViewParams.leftMargin = UIUtils.dpToPx(16,getContext());
        recyclerViewParams.rightMargin = UIUtils.dpToPx(16,getContext());
        frameEtHowDoYouFeel.setLayoutParams(recyclerViewParams);

        int[] positions = {0, 0};
        frameEtHowDoYouFeel.getLocationOnScreen(positions);
        int top =  positions[1];
        TranslateAnimation trasladate = new TranslateAnimation(0,0,0,-recyclerViewParams.topMargin);
        trasladate.setDuration(150);
        trasladate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frameEtHowDoYouFeel.setVisibility(View.VISIBLE);
                frameLinearLayout.setBackground(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // When the slide ends, the margins go back to 0 so the field sits where the slide
                // left it. Then init is set, checkCancel runs and start reveals the rest.
                frameRelativeLayout.setBackgroundColor(MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.Blanco));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)frameEtHowDoYouFeel.getLayoutParams();
                params.topMargin = 0;
                params.leftMargin = 0;
                params.rightMargin = 0;
                frameEtHowDoYouFeel.setLayoutParams(params);
                init = true;
                checkCancel();
                start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if(frameEtHowDoYouFeel != null){
            animSet.addAnimation(trasladate);
            frameEtHowDoYouFeel.startAnimation(animSet);
        }
    }

    /**
     * Same end state as the animated entry, without moving the field.
     */
    public void startWithoutAnimation(){
        init = true;
        checkCancel();
        start();
    }

    /**
     * Re-sorts and caps the suggestions, then redraws the list from them or from recent
     * consultations.
     */
    private void refreshState()
    {
        filterResults();
        refreshListItems();
    }

    /**
     * Counts suggestions marked visible and returns true below minimumRefresh; for example, 10
     * visible suggestions with the threshold of 15 returns true.
     */
    private boolean isRefresh()
    {
        int visibleCount = 0;
        boolean ret = false;

        for (TextAutoCompleteVO word : backupWords) {
            if (word.isVisible()) {
                visibleCount++;
            }
        }

        if (visibleCount < minimumRefresh) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Replaces the stored suggestions with the server's list and redraws.
     */
    private void loadWords(TextAutoCompleteResponse response)
    {
        backupWords = response.getWords();

        showWords();
    }

    /**
     * Each call creates a new handler and posts setTextInBlack one second later; an earlier post
     * is not cancelled, so quick calls each run it. lastFilterText is reset, then the list is
     * sorted, capped and redrawn.
     */
    private void showWords()
    {
        setTextInBlackHandler = new Handler();
        setTextInBlackHandler.postDelayed(setTextInBlackRunnable, 1000);

        lastFilterText = null;

        filterResults();

        refreshListItems();
    }

    /**
     * Resetting currentword to "$" makes the next comparison see a change, so sendAutoComplete
     * reloads suggestions or recents for the current text.
     */
    private void cleanPetition(){
        petitionword = "";
        currentword = "$";

        sendAutoComplete();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Orders suggestions by COMPARATOR_BEST_INTERSECTION and removes entries from the end; for
     * example, 250 entries become the first 200.
     */
    private synchronized void filterResults()
    {
        Collections.sort(backupWords, TextAutoCompleteVO.COMPARATOR_BEST_INTERSECTION);

        while (backupWords.size() > maxSize) {
            backupWords.remove(backupWords.size() - 1);
        }
    }

    private void setCarriers(int index, CharSequence text) {
        TextAutoCompleteVL words = new TextAutoCompleteVL();

        for (TextAutoCompleteVO word : backupWords) {
            words.add(word);
        }

        backupWords = words;
    }

    /**
     * Does nothing when there is no current activity. With RECORD_AUDIO granted it starts
     * recognition. Otherwise a GenericActivity is asked for the permissions with 205, 205, and any
     * other activity gets the mic button hidden.
     */
    public void speakButtonClicked(View v)
    {
        if(MediktorApp.getInstance().getCurrentActivity()!=null) {
            int permissionCheck = ContextCompat.checkSelfPermission(MediktorApp.getInstance().getCurrentActivity(),
                   Manifest.permission.RECORD_AUDIO);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED)
            {
                startVoiceRecognitionActivity();
            }else {
                if(MediktorApp.getInstance().getCurrentActivity() instanceof GenericActivity) {
                    ((GenericActivity) MediktorApp.getInstance().getCurrentActivity()).checkListOfPermisions(205, 205);
                }else {
                    btMic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**

     * Fire an intent to start the voice recognition activity.

     */

     public void startVoiceRecognitionActivity()
     {
     try

     {
           // Asks for free-form speech in the device's default locale; the result comes back to
           // onActivityResult under REQUEST_CODE_VOICE.
           Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

           intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

           intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

           startActivityForResult(intent, REQUEST_CODE_VOICE);

     }

     catch (ActivityNotFoundException e)

     {
            // Raised when no activity on the device handles speech recognition.
            Toast.makeText(MediktorApp.getInstance().getAppContext(),"Not Found Exception", Toast.LENGTH_SHORT).show();
     }

}

    /**

     * Handle the results from the voice recognition activity.

     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only the first recognized phrase is used, and it is appended to the current text.
        if (requestCode == REQUEST_CODE_VOICE && resultCode == Activity.RESULT_OK)

        {
            // Use the first text the recognition engine returned

            ArrayList<String> matches =  data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);



            matches.toString();

            setTextFromSST(matches.get(0));

        }

        // Reads the result sent by openSymptomsAdquisitation; only the fields are updated here,
        // and the EditText takes them on the next init or setInput.
        if(requestCode == REQUEST_CODE_INPUT && resultCode == RESULT_CODE_INPUT) {
            String feel = data.getStringExtra("input");
            hint = data.getStringExtra("hint");
            input = feel;

        }else if (resultCode == Activity.RESULT_OK) {
            // Rebuilds the session from its JSON extra, then saves it for users who are not
            // authenticated.
            if(requestCode == 2)
            {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String jsonSession = bundle.getString("currentSession");
                    if (jsonSession != null) {
                        currentSession = Utils.fromJson(jsonSession, SessionVO.class);
                        saveNewSessionData();
                    }
                }
            }
            else if (requestCode == 1)

            {
                // Copies answers and related variants from their JSON extras into the current
                // session, then saves it for users who are not authenticated.
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String jsonAnwers = bundle.getString("responses");
                    if (jsonAnwers != null) {
                        StatementResponseVL answers;
                        answers = Utils.fromJson(jsonAnwers, StatementResponseVL.class);
                        currentSession.setAnswers(answers);
                    }

                    String jsonRelatedVariants = bundle.getString("variants");
                    if (jsonRelatedVariants != null) {
                        RelatedSimilarityVariantVL relatedVariants;
                        relatedVariants = Utils.fromJson(jsonRelatedVariants, RelatedSimilarityVariantVL.class);
                        currentSession.setSimilarityVariantList(relatedVariants);
                    }
                    saveNewSessionData();

                }
            }
        }

    }

    /**
     * Appends the recognized text followed by a space: "pain " plus "in chest" gives "pain in
     * chest ". The trailing space keeps the next recognized phrase separate.
     */
    public void setTextFromSST(String text){
        this.frameEtHowDoYouFeel.setText(this.frameEtHowDoYouFeel.getText().append(text)+" ");
        this.frameEtHowDoYouFeel.setSelection(frameEtHowDoYouFeel.getText().length());
    }

    /**
     * Hands input and hint back to the activity that started the current activity, with
     * RESULT_CODE_INPUT, and finishes it; onActivityResult reads them on the REQUEST_CODE_INPUT
     * path.
     */
    public void openSymptomsAdquisitation(String input){
        Intent mIntent = new Intent();
        mIntent.putExtra("input", input);
        mIntent.putExtra("hint", hint);
        MediktorApp.getInstance().getCurrentActivity().setResult(RESULT_CODE_INPUT, mIntent);
        MediktorApp.getInstance().getCurrentActivity().finish();

    }

    /**
     * Reads the current activity's extras: a session JSON, the input and the hint. It runs after
     * init on the first resume, so values from the intent replace the ones init restored, and
     * setInput adds its trailing space.
     */
    public void readData(){
        Bundle bundle = MediktorApp.getInstance().getCurrentActivity().getIntent().getExtras();
        if(bundle != null){
            if (bundle != null) {
                String jsonSession = bundle.getString("currentSession");
                if (jsonSession != null) {
                    currentSession = Utils.fromJson(jsonSession, SessionVO.class);
                }
                String res = bundle.getString("input");
                if(res!=null) {
                    input = res;
                    setInput(input);
                }
                String hintS = bundle.getString("hint");
                if(hintS!=null) {
                    hint = hintS;
                    setHint(hint);
                }
            }
        }
    }

}
