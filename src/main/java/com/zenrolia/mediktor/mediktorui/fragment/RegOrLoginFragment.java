/*
 * A sign-in screen that lets the user skip registration, sign in with Google, register by email,
 * log in as an existing user or open the legal terms. The integer argument showWarning selects the
 * mode: 0 shows the full welcome layout and moves on to home, while 1 and 2 show a chat or profile
 * warning with a toolbar and hand a RESULT_OK back to the calling activity. Login and register
 * outcomes arrive as bus messages in processMessage, which the fragment receives between
 * subscribing in onResume and unsubscribing in onPause. The fields showWarning, prefs and
 * mGoogleApiClient are shared state between the view setup, the click handlers and the result
 * callbacks.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.ws.AcceptTermsRequest;
import com.zenrolia.mediktor.lib.model.ws.AcceptTermsResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.RegisterActivity;
import com.zenrolia.mediktor.mediktorui.activity.UserLoginActivity;
import com.zenrolia.mediktor.mediktorui.control.MediktorRoundedButton;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The layout fields below are bound in onCreateView and are null before it runs, so
 * setWarningVisible and onResume, which use them, must not be called earlier.
 */
public class RegOrLoginFragment extends GenericFragment {

    // ****************************** LAYOUT *******************************//

    protected ImageView ivSignMediktorLogo;
    protected ScrollView scrollView5;
    protected LinearLayout tvSignTopBar;
    protected ImageView ivSignBackgrounImage;
    protected LinearLayout lySignLogo;
    protected TextView tvLogoTitle;
    protected LinearLayout lySignWarningChat;
    protected LinearLayout lySignWarningProfile;
    protected TextView textView10;
    protected TextView textView11;
    protected TextView yvSignWarningProfileTitle;
    protected TextView yvSignWarningProfileContent;
    protected MediktorRoundedButton btSignGoogleLogin;
    protected TextView tvSignLoginText;
    protected MediktorRoundedButton btSignLogin;
    protected LinearLayout lySignLegal;
    protected TextView ltvSignLegalLink;
    protected LinearLayout lySign;
    protected TextView tvSignSkipSign;
    protected MediktorRoundedButton btSignEmailLogin;
    protected LinearLayout lySignLogin;

    private View layoutMain;
    /**
     * Mode flag. 0 is the normal screen, 1 is the chat warning and 2 is the profile warning; a
     * value such as 3 hides the normal elements and shows lySignWarningChat, but sets no variant
     * texts.
     */
    private int showWarning = 0;


    /**
     * Email registration and user login both use this request code, so onActivityResult treats a
     * RESULT_OK from either activity the same way.
     */
    protected static final int ACTIVITY_RESULT_USERLOGIN_REGISTER = 1;
    /**
     * Private preferences holding the "firstrun" and "legal" flags, assigned in onCreateView and
     * read by the skip handler and openMediktorNow.
     */
    protected SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        layoutMain = inflater.inflate(R.layout.layout_regorlogin, container,
                false);
        ivSignMediktorLogo = (ImageView) layoutMain
                .findViewById(R.id.ivSignMediktorLogo);
        scrollView5 = (ScrollView) layoutMain.findViewById(R.id.scrollView5);
        tvSignTopBar = (LinearLayout) layoutMain.findViewById(R.id.tvSignTopBar);
        lySign = (LinearLayout) layoutMain.findViewById(R.id.lySign);
        ivSignBackgrounImage = (ImageView) layoutMain.findViewById(R.id.ivSignBackgrounImage);
        lySignLogo = (LinearLayout) layoutMain.findViewById(R.id.lySignLogo);
        tvLogoTitle = (TextView) layoutMain.findViewById(R.id.tvLogoTitle);
        lySignWarningChat = (LinearLayout) layoutMain.findViewById(R.id.lySignWarningChat);
        lySignWarningProfile = (LinearLayout) layoutMain.findViewById(R.id.lySignWarningProfile);
        textView10 = (TextView) layoutMain.findViewById(R.id.textView10);
        textView11 = (TextView) layoutMain.findViewById(R.id.textView11);
        yvSignWarningProfileTitle = (TextView) layoutMain.findViewById(R.id.yvSignWarningProfileTitle);
        yvSignWarningProfileContent = (TextView) layoutMain.findViewById(R.id.yvSignWarningProfileContent);
        btSignGoogleLogin = (MediktorRoundedButton) layoutMain.findViewById(R.id.btSignGoogleLogin);
        tvSignLoginText = (TextView) layoutMain.findViewById(R.id.tvSignLoginText);
        tvSignSkipSign = (TextView) layoutMain.findViewById(R.id.tvSignSkipSign);
        btSignEmailLogin = (MediktorRoundedButton)layoutMain.findViewById(R.id.btSignEmailLogin);
        lySignLogin = (LinearLayout) layoutMain.findViewById(R.id.lySignLogin);
        btSignLogin = (MediktorRoundedButton) layoutMain.findViewById(R.id.btSignLogin);
        lySignLegal = (LinearLayout) layoutMain.findViewById(R.id.lySignLegal);
        ltvSignLegalLink = (TextView) layoutMain.findViewById(R.id.ltvSignLegalLink);

        // ****************************** ARGUMENTS *******************************//

        Bundle args = getArguments();
        // Without the key the field keeps its current value, which is 0 for a new instance, so the
        // normal screen is shown.
        if (args != null && args.containsKey("showWarning")) {
            showWarning = args.getInt("showWarning");
        }

        // ****************************** INITIALIZE AND SHOW/HIDE COMPONENTS *******************************//

        prefs = getActivity().getSharedPreferences("com.zenrolia.mediktor", Context.MODE_PRIVATE);

        // Skipping marks the general info as shown, persists it and clears "firstrun" before
        // asking ConfigurationBO to log in with the current server info.
        tvSignSkipSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServerInfoVO serverInfoVO = MediktorApp.getInstance()
                        .getServerInfo();
                serverInfoVO.setShownGeneralInfo(true);
                serverInfoVO.saveToFile();

                // commit() writes synchronously, so the flag is stored before doLogin starts.
                prefs.edit().putBoolean("firstrun", false).commit();
                ConfigurationBO configurationBO = MediktorApp.getBO(ConfigurationBO.class);
                configurationBO.doLogin(serverInfoVO);
            }
        });

        // Google sign-in is wired only when a non-null, non-empty Google login id is configured;
        // otherwise mGoogleApiClient stays null and the button is made INVISIBLE, so it still
        // takes up its space in the layout.
        if (MediktorCoreApp.getInstance().getAppConfigManager().getGoogleLoginId() != null &&
                !MediktorCoreApp.getInstance().getAppConfigManager().getGoogleLoginId().equals("")) {
            mGoogleApiClient = MediktorApp.getBO(ConfigurationBO.class).initGoogleSignInAPI(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // A failed Google API connection shows only a dialog; the button stays
                    // clickable.
                    UIUtils.showDialog(getActivity(), Utils.getText("sign_google_conn_error"));

                }
            });

            btSignGoogleLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    // The result comes back to this fragment's onActivityResult under RC_SIGN_IN.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
        else {
            btSignGoogleLogin.setVisibility(View.INVISIBLE);
        }


        btSignEmailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmailRegister();
            }
        });

        btSignLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserLogin();
            }
        });

        ltvSignLegalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLegals();
            }
        });

        // Applies the mode to the freshly inflated views; onResume and processMessage apply it
        // again.
        setWarningVisible(showWarning);

        return layoutMain;
    }

    @Override
    public void onResume() {


        // In warning mode the toolbar is shown and the scroll view is pushed down by the toolbar's
        // minimum height so the content starts below it. The normal branch sets the margin back to
        // 0 because the same layout params object is reused across resumes.
        if (showWarning > 0) {
            // Set the topmargin dynamically
            setToolbarVisible(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView5.getLayoutParams();
            params.topMargin= getToolbar().getMinimumHeight();
            scrollView5.setLayoutParams(params);
        }
        else {
            setToolbarVisible(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView5.getLayoutParams();
            params.topMargin = 0;
            scrollView5.setLayoutParams(params);

        }

        MediktorApp.getInstance().TrackPage("/RegOrLogin");
        // Subscribes for ServerInfoVO messages, which reach processMessage; this is undone in
        // onPause, so no callbacks are handled while the fragment is paused.
        ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, this);

        setWarningVisible(showWarning);
        super.onResume();
    }

    @Override
    public void onPause() {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    /**
     * Only delegates to the base class; processMessage calls it before every update of the screen.
     */
    @Override
    public void updateData() {
        super.updateData();

    }

    GoogleApiClient mGoogleApiClient;

    /**
     * Request code for the Google sign-in intent, kept distinct from
     * ACTIVITY_RESULT_USERLOGIN_REGISTER (1).
     */
    protected static final int RC_SIGN_IN = 9001;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // On success the Google ID token is stored in the server info, persisted, and used to
            // register. A failure other than a user cancel shows the connection error dialog,
            // while a cancel is silent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                ServerInfoVO serverInfo = MediktorApp.getInstance().getServerInfo();
                serverInfo.setGoogleIdToken(result.getSignInAccount().getIdToken());
                serverInfo.saveToFile();
                MediktorApp.getBO(ConfigurationBO.class).doRegister(serverInfo);
            } else if (result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                UIUtils.showDialog(getActivity(), Utils.getText("sign_google_conn_error"));
            }
            // Runs after every Google sign-in result, whether it succeeded or failed; on success
            // the ID token has already been saved by this point. It relies on mGoogleApiClient,
            // which is set whenever the Google button could have been used.
            signOut();
        } else if (requestCode == ACTIVITY_RESULT_USERLOGIN_REGISTER) {
            // Any result code other than RESULT_OK from the login or register activity is ignored.
            if (resultCode == Activity.RESULT_OK) {
                openMediktorNow();
            }
        }
    }

    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }


    @Override
    public void processMessage(RFMessageNotifyParams params,
                               RFMessage rfmessage) {
        // Refreshes the data and the warning layout first, then branches on the message. Errors
        // are shown as a long toast only for login or register notifications, and other errors are
        // dropped. A ServerInfoVO from login or register is persisted and continues the flow. An
        // AcceptTermsResponse triggers a new server info request.
        super.processMessage(params, rfmessage);
        updateData();
        setWarningVisible(showWarning);
        // The error check comes before the type checks, so a ServerInfoVO that carries an error
        // never reaches openMediktorNow.
        if (rfmessage.hasError()) {
            if (WebServiceType.WEBSERVICE_LOGIN.equals(params
                    .getNotificationType())) {
                Toast.makeText(getActivity(), rfmessage.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            } else if (WebServiceType.WEBSERVICE_REGISTER.equals(params
                    .getNotificationType())) {
                Toast.makeText(getActivity(), rfmessage.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else if (rfmessage instanceof ServerInfoVO) {
            if (WebServiceType.WEBSERVICE_LOGIN.equals(params.getNotificationType())
                    || WebServiceType.WEBSERVICE_REGISTER.equals(params.getNotificationType())) {
                ServerInfoVO serverInfoVO = (ServerInfoVO) rfmessage;
                serverInfoVO.saveToFile();

                openMediktorNow();
            }
        }
        else if (rfmessage instanceof AcceptTermsResponse) {
            // Once the terms are accepted, obtain the server info again.
            ConfigurationBO configurationBO = MediktorApp.getBO(ConfigurationBO.class);
            // Refreshing the server info picks up the terms state that has just been accepted.
            configurationBO.doGetServerInfo();
        }
    }

    /**
     * Continues after a successful sign-in. In warning mode the host activity finishes with
     * RESULT_OK so the caller can proceed. Otherwise the general info is marked shown, home is
     * opened unless the legal screen is still required, and the app's current activity is
     * finished.
     */
    private void openMediktorNow() {
        if (showWarning > 0) {
            // Opened as a warning: return the result to the caller
            Activity activity = getActivity();
            // getActivity() is null once the fragment is detached, and in that case nothing
            // happens.
            if (activity != null) {
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else {
            Context context = MediktorApp.getInstance().getAppContext();
            if (context != null) {
                ServerInfoVO serverInfoVO = MediktorApp.getInstance()
                        .getServerInfo();
                serverInfoVO.setShownGeneralInfo(true);
                serverInfoVO.saveToFile();

                boolean openHome = true;
                // Home is skipped only when "legal" is true and checkUserLegalScreen() returns
                // true. For example, on a fresh install the key is absent and defaults to true, so
                // the outcome depends entirely on checkUserLegalScreen().
                if (prefs.getBoolean("legal", true) && (MediktorApp.getInstance().checkUserLegalScreen())) {
                    openHome = false;
                }
                if (openHome) {
                    MediktorApp.getInstance().goToHome();
                }

                // Uses the activity the app reports as current, which may not be the one hosting
                // this fragment.
                Activity activity = MediktorApp.getInstance().getCurrentActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }



    protected void openEmailRegister() {
        Context context = MediktorApp.getInstance().getAppContext();
        if (context != null) {
            // The activity class is resolved through getExtendedClass and started from the
            // fragment, so RESULT_OK comes back here and leads to openMediktorNow.
            Intent intent = new Intent(context, MediktorApp.getInstance().getExtendedClass(RegisterActivity.class));
            startActivityForResult(intent, ACTIVITY_RESULT_USERLOGIN_REGISTER);
        }
    }

    protected void openUserLogin() {
        Context context = MediktorApp.getInstance().getAppContext();
        if (context != null) {
            // Same flow as registration, with the same request code.
            Intent intent = new Intent(context, MediktorApp.getInstance().getExtendedClass(UserLoginActivity.class));
            startActivityForResult(intent, ACTIVITY_RESULT_USERLOGIN_REGISTER);
        }
    }

    private void openLegals() {
        Context context = MediktorApp.getInstance().getAppContext();

        if (context != null) {
            // The app context is used only as a null check; the legal screen itself is opened by
            // the app instance.
            MediktorApp.getInstance().openLegalScreen();
        }
    }

    AcceptTermsResponse acceptTermsResponse = null;

    /**
     * Drops the subscription on any previous response before creating a new one, so only the
     * latest request delivers an AcceptTermsResponse to processMessage. That message then triggers
     * doGetServerInfo.
     */
    protected void acceptTerms() {
        if (acceptTermsResponse != null) {
            acceptTermsResponse.removeSubscriber(this);
        }
        acceptTermsResponse = new AcceptTermsResponse();
        acceptTermsResponse.addSubscriber(this);

        AcceptTermsRequest request = new AcceptTermsRequest();
        acceptTermsResponse.setRequest(request);

        // Make the request to the server, with the message of reply
        ConfigurationBO configurationBO = MediktorApp.getBO(ConfigurationBO.class);
        configurationBO.doRequestAcceptTerms(acceptTermsResponse);
    }

    /**
     * Records acceptance locally by copying the conditions' last-modified value into
     * last-accepted. When the server sent no value, the literal "ACCEPTED" is stored instead, and
     * the result is persisted either way.
     */
    protected void acceptConditions() {
        ServerInfoVO serverInfoVO = MediktorApp.getInstance().getServerInfo();
        if (serverInfoVO.getConditionsLastModified() != null) {
            serverInfoVO.setConditionsLastAccepted(serverInfoVO.getConditionsLastModified());
        }
        else {
            serverInfoVO.setConditionsLastAccepted("ACCEPTED");
        }
        serverInfoVO.saveToFile();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The parameter shadows the field; callers pass the field, so both always agree.
     */
    protected void setWarningVisible(int showWarning) {
        if (showWarning > 0) {
            lySignWarningChat.setVisibility(LinearLayout.VISIBLE);
            tvSignTopBar.setVisibility(LinearLayout.GONE);
            ivSignMediktorLogo.setVisibility(LinearLayout.GONE);
            //Show only the logo
            lySignLogo.setVisibility(LinearLayout.VISIBLE);
            lySignLegal.setVisibility(LinearLayout.GONE);
            // Chat variant: shows the chat warning texts and hides the profile block; the button
            // labels are the same as in the profile variant.
            if (showWarning == 1) {
                lySignWarningChat.setVisibility(LinearLayout.VISIBLE);
                lySignWarningProfile.setVisibility(LinearLayout.GONE);
                textView10.setText(Utils.getText("sign_warning_chat_text1"));
                textView11.setText(Utils.getText("sign_warning__chat_text2"));
                btSignEmailLogin.setText(Utils.getText("tmk295"));  // Register by email
                btSignGoogleLogin.setText(Utils.getText("sign_login_google"));

                btSignLogin.setText(Utils.getText("init_session")); // Login for already registered users
                tvSignLoginText.setText(Utils.getText("already_registered_ask"));
            } else if (showWarning == 2) {
                lySignWarningChat.setVisibility(LinearLayout.GONE);
                lySignWarningProfile.setVisibility(LinearLayout.VISIBLE);
                yvSignWarningProfileTitle.setText(Utils.getText("sign_warning_profile_text1"));
                yvSignWarningProfileContent.setText(Utils.getText("sign_warning_profile_text2"));
                btSignEmailLogin.setText(Utils.getText("tmk295"));  // Register by email
                btSignGoogleLogin.setText(Utils.getText("sign_login_google"));

                btSignLogin.setText(Utils.getText("init_session")); // Login for already registered users
                tvSignLoginText.setText(Utils.getText("already_registered_ask"));
            }

            // Sets an 8dp top margin, converted to pixels for this context; requestLayout makes
            // the new margin take effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lySign.getLayoutParams();
            layoutParams.setMargins(0, UIUtils.dpToPx(8, getContext()), 0, 0);
            lySign.setLayoutParams(layoutParams);

            lySign.requestLayout();
        } else {
            // Normal mode brings back the top bar, the logo image and the legal link, and sets the
            // skip and legal texts, which the warning modes leave untouched.
            lySignWarningChat.setVisibility(LinearLayout.GONE);
            tvSignTopBar.setVisibility(LinearLayout.VISIBLE);
            ivSignMediktorLogo.setVisibility(LinearLayout.VISIBLE);
            lySignLegal.setVisibility(LinearLayout.VISIBLE);
            tvSignLoginText.setText(Utils.getText("already_registered_ask"));
            btSignLogin.setText(Utils.getText("init_session"));
            // The legal text is parsed as HTML so its markup renders as styled text.
            ltvSignLegalLink.setText(Html.fromHtml(Utils.getText("accept_terms_and_legal_conditions_html")));
            tvSignSkipSign.setText(Utils.getText("skip_register"));
            btSignGoogleLogin.setText(Utils.getText("sign_login_google"));
            btSignEmailLogin.setText(Utils.getText("tmk295"));  // Register by email

        }
    }

    /**
     * The title is empty for every mode.
     */
    @Override
    public String getTitle() {
        return "";
    }
}
