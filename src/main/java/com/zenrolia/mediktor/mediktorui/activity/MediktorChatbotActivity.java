/*
 * Shows a loading screen that starts the chatbot flow each time it comes to the foreground. On
 * every resume it tracks the page and handles any deep link in the launch intent. It then
 * subscribes to the message bus for five model classes and either runs first-time onboarding or,
 * once the legal screen is no longer pending, refreshes the extern user and requests a chatbot
 * chat line. The bus subscription is added in onResume and removed in onPause, so processMessage
 * only runs while the activity is in the foreground, and each message triggers updateData.
 * onActivityResult sends symptom input on to SymptomAquisitionActivity and sends successful chat
 * results to the activity list.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.LanguageListVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.ws.ChatLineRequest;
import com.zenrolia.mediktor.lib.model.ws.ChatLineResponse;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * <p>
 *     Main SDK activity; on resume it handles onboarding and requests the chatbot chat line.
 * </p>
 */
public class MediktorChatbotActivity extends GenericActivity implements AppBarLayout.OnOffsetChangedListener {
    private static final int ACTIVITY_RESULT_CHAT = 2;
    private static String [] requiredPermissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static Integer [] requiredPermissionsId = new Integer[] {204, 205, 206};

    protected ExternUserVO externUser;
    /**
     * Read during construction and read again on every onResume, so the later read is the one the
     * legal and chat-line branch sees.
     */
    protected ServerInfoVO serverInfoVO = MediktorApp.getInstance().getServerInfo();
    protected SharedPreferences prefs;

    private ExternUserGroupVO group;
    private int REQUEST_CODE_INPUT = 3;
    private int RESULT_CODE_INPUT = 13;

    public MediktorChatbotActivity() {
        super();
        // The app's extern user is captured once, when the activity is built, and onResume saves
        // and refetches this same reference.
        externUser = MediktorApp.getInstance().getExternUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private preferences that hold the "firstrun" and "legal" flags read in onResume.
        prefs = getSharedPreferences("com.zenrolia.mediktor", MODE_PRIVATE);

        initView(savedInstanceState);
    }

    /**
     *  Stores the group data.
     * @param group
     */
    public void setData(ExternUserGroupVO group) {
        // Only stores the group; nothing else in this class reads it.
        this.group = group;
    }

    protected void initView(Bundle savedInstanceState) {
        // Only a loading layout is set, so the toolbar and the app bar are the only views bound
        // here.
        setContentView(R.layout.layout_loading);
        initToolbar();

        ablToolbarLayout = (AppBarLayout) findViewById(R.id.ablToolbarLayout);
    }

    /**
     * Load Data from Intent with deep linking.
     */
    private void loadIntent() {
        if (getIntent() != null) {
            Intent intent = getIntent();

            String action = intent.getAction();
            String data = intent.getDataString();

            //Check for url param on intent.
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // Clearing the intent means the next resume finds getIntent() null, so the same
                // deep link is handled once, not on every resume.
                setIntent(null);
                MediktorApp.getInstance().checkDeepLinking(data);
            }
        }
    }

    @Override
    public void updateData() {
        super.updateData();
    }

    @Override
    public void onResume() {
        super.onResume();

        MediktorApp.getInstance().TrackPage("/SectionsHome");

        loadIntent();

        // Subscriptions are re-added on every resume because onPause removes them all.
        LanguageListVO.addSubscriberForClass(LanguageListVO.class, this);
        SpecialtyVL.addSubscriberForClass(SpecialtyVL.class, this);
        MessageVO.addSubscriberForClass(MessageVO.class, this);
        MessageVL.addSubscriberForClass(MessageVL.class, this);
        ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, this);

        serverInfoVO = MediktorApp.getInstance().getServerInfo();

        boolean useOnBoarding = MediktorApp.getInstance().getAppConfigManager().getMediktorScreensConfig().useMediktorOnBoarding();

        // Onboarding runs only while "firstrun" is still unset or true and the screens config
        // enables it.
        if (prefs.getBoolean("firstrun", true) && useOnBoarding) {
            Log.i("sdk", String.valueOf(Build.VERSION.SDK_INT));
            // On SDK levels below LOLLIPOP_MR1, or with no app context, the intro is skipped, yet
            // the flag below is still cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Context context = MediktorApp.getInstance().getAppContext();
                if (context != null) {
                    MediktorApp.getInstance().goToRegister();
                    Intent intent = new Intent(context, IntroActivity.class);
                    context.startActivity(intent);
                }
            }

            // commit() writes synchronously, so onboarding is tried at most once even if the app
            // is killed right after.
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        else {
            // Example: useOnBoarding false makes isFirstRunLegal and showLegal false, so the user
            // is refreshed. If checkUserLegalScreen() is also false, a chat line is requested. If
            // checkUserLegalScreen() is true while isFirstRunLegal is true, showLegal is true and
            // nothing is requested.
            boolean isFirstRunLegal = prefs.getBoolean("legal", true) && useOnBoarding;
            boolean legalPending =  isFirstRunLegal && !MediktorApp.getInstance().checkUserLegalScreen();
            boolean showLegal =  isFirstRunLegal && !legalPending;

            if (!showLegal) {
                MediktorApp.getInstance().getServerInfo();

                if (this.externUser != null) {
                    this.externUser.save();
                    // The user is saved first and then requested from the business layer, so the
                    // result arrives later as a bus message.
                    MediktorCoreApp.getBO(ExternUserBO.class).doGetExternUser(this.externUser);
                }

                if (!(MediktorApp.getInstance().checkUserLegalScreen())) {
                    MediktorCoreApp.getBO(ConfigurationBO.class).doGetServerInfo();

                    ChatLineRequest request = new ChatLineRequest();
                    // The chat line is requested under a fixed extern user id, with creation of a
                    // new chat line allowed.
                    request.setExternUserId("mediktorChatbotId");
                    request.setCreateChatLine(true);

                    ChatLineResponse resp = new ChatLineResponse();
                    // The request goes to doRequestChatBot wrapped inside a response object rather
                    // than on its own.
                    resp.setRequest(request);

                    MediktorCoreApp.getBO(ExternUserGroupBO.class).doRequestChatBot(resp);
                }
            }
        }

        // Clear the fragment back stack
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the activity returns
            // to its root state. Any error is only logged, so updateData still runs.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        updateData();
    }

    @Override
    public void onPause() {
        // This drops every subscription added in onResume before the activity leaves the
        // foreground.
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        // Every bus message, whatever its type, leads to a full updateData.
        updateData();
    }

    private void openSymptomsAdquisitation(String inputString, String hint) {
        Intent symptom = new Intent(this, SymptomAquisitionActivity.class);
        symptom.putExtra("input", inputString);
        symptom.putExtra("hint", hint);
        startActivity(symptom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Symptom input is matched on its own request and result codes, 3 and 13, before the
        // RESULT_OK branch. The input and hint extras are passed on unchanged.
        if(requestCode == REQUEST_CODE_INPUT && resultCode == RESULT_CODE_INPUT){
            String inputString = data.getStringExtra("input");
            String hint = data.getStringExtra("hint");

            openSymptomsAdquisitation(inputString, hint);
        }
        else if (resultCode == Activity.RESULT_OK) {
            // A chat result leads to the activity list only when it comes back with RESULT_OK.
            if (requestCode == ACTIVITY_RESULT_CHAT) {
                openActivityListActivity();
            }
        }
    }

    private void openActivityListActivity() {
        // Unauthenticated users stay on this screen and the chat result is dropped.
        if (MediktorApp.getInstance().isAuthenticatedUser()) {
            Intent intent = new Intent(this, ActivityListActivity.class);
            startActivity(intent);
        }
    }

}
