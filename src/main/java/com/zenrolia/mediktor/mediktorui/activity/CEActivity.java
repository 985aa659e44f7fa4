/*
 * Shows the legal acceptance screen, where two checkboxes must both be ticked before continue is
 * enabled. Tapping either legal text opens LegalTermsActivity with a title key and a body text id.
 * Continue stores the acceptance locally, sends an accept-terms request and goes home without
 * waiting for the reply. Texts are filled from localization keys each time updateData runs,
 * including after any error-free bus message such as localization updates.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.ws.AcceptTermsRequest;
import com.zenrolia.mediktor.lib.model.ws.AcceptTermsResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class CEActivity extends GenericActivity {

    protected Button continueButton;

    protected TextView textViewPrivacity;
    protected TextView textViewTermsConditions;
    protected TextView tvTermsExplanation;
    protected CheckBox textBoxPrivacity;
    protected CheckBox textBoxTermsConditions;
    protected TextView textViewActualizacion;
    protected SharedPreferences prefs;
    /**
     * Overwritten in onCreate before initView reads it.
     */
    protected boolean isUpdating = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeStatusBarColor();
        // With no extras, or no "isUpdating" entry, the update notice stays hidden.
        isUpdating = getIntent().getExtras()!=null?getIntent().getExtras().getBoolean("isUpdating",false):false;
        // Runs after isUpdating is set because initView uses it to choose the notice's visibility.
        initView();
    }

    /**
     * Relies on the views assigned in initView, so it must not run before initView.
     */
    public void loadTexts() {

        continueButton.setText(Utils.getText("tmk357"));

        // The privacy and terms labels are run through Html.fromHtml so markup in those texts is
        // rendered.
        textViewPrivacity.setText(Html.fromHtml(Utils.getText("tmk1120")));
        textViewTermsConditions.setText(Html.fromHtml(Utils.getText("tmk1121")));
        tvTermsExplanation.setText(Utils.getText("tmk845"));
        textViewActualizacion.setText(Utils.getText("tmk896"));
    }

    /**
     * Continue is enabled only while both boxes are checked; unticking either disables it again.
     */
    protected void enableContinueButtonIfNeeded() {

        boolean enable = (textBoxTermsConditions.isChecked() && textBoxPrivacity.isChecked());
        continueButton.setEnabled(enable);
    }

    protected void initView() {

        setContentView(R.layout.layout_fragment_legal);

        prefs = getSharedPreferences("com.zenrolia.mediktor", MODE_PRIVATE);

        continueButton = (Button) findViewById(R.id.continueButton);
        // Starts disabled, since neither box is checked yet.
        continueButton.setEnabled(false);

        textBoxPrivacity = (CheckBox) findViewById(R.id.textBoxPrivacity);
        textBoxTermsConditions = (CheckBox) findViewById(R.id.textBoxTermsConditions);

        textViewActualizacion = (TextView) findViewById(R.id.tvActualizacion);

        // INVISIBLE keeps the notice's space in the layout, unlike GONE.
        int visibility = isUpdating?View.VISIBLE:View.INVISIBLE;
        textViewActualizacion.setVisibility(visibility);

        textBoxPrivacity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                enableContinueButtonIfNeeded();
            }
        });

        textBoxTermsConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                enableContinueButtonIfNeeded();
            }
        });

        textViewPrivacity = (TextView) findViewById(R.id.textViewPrivacity);
        textViewTermsConditions = (TextView) findViewById(R.id.textViewTermsConditions);
        tvTermsExplanation = (TextView) findViewById(R.id.tvTermsExplanation);
        tvTermsExplanation.setMovementMethod(new ScrollingMovementMethod());

        // Opens the privacy text with skipTerms set, the title key "tmk1122" and the body id from
        // the screens config; does nothing when the app context is null.
        textViewPrivacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = MediktorApp.getInstance().getAppContext();

                if (ctx != null) {
                    Intent myIntent = new Intent(ctx, MediktorApp.getInstance().getExtendedClass(LegalTermsActivity.class));
                    Bundle b = new Bundle();
                    b.putBoolean("skipTerms",true);
                    b.putString("nameTmk","tmk1122");
                    b.putString("bodyTmk",MediktorCoreApp.getInstance().getMediktorScreensConfig().getPrivacyPolicyTextId());
                    myIntent.putExtras(b);
                    ctx.startActivity(myIntent);
                }
            }
        });

        // Same as the privacy link, but uses the title key "tmk406" and the legal-terms body id.
        textViewTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = MediktorApp.getInstance().getAppContext();

                if (ctx != null) {
                    Intent myIntent = new Intent(ctx, MediktorApp.getInstance().getExtendedClass(LegalTermsActivity.class));
                    Bundle b = new Bundle();
                    b.putBoolean("skipTerms",true);
                    b.putString("nameTmk","tmk406");
                    b.putString("bodyTmk",MediktorCoreApp.getInstance().getMediktorScreensConfig().getLegalTermsTextId());
                    myIntent.putExtras(b);
                    ctx.startActivity(myIntent);
                }
            }
        });



        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "legal" flag is cleared before the request is sent, so it does not depend on
                // the server's reply.
                prefs.edit().putBoolean("legal", false).commit();
                acceptTerms();

                ServerInfoVO si = MediktorApp.getInstance().getServerInfo();
                ExternUserVO eu = MediktorApp.getInstance().getExternUser();
                // With a server legal-terms date and a known extern user, that date is copied to
                // the user. Otherwise, server info is marked "ACCEPTED". Server info is saved in
                // both cases.
                if(si.getLegalTermsDate() != null && eu != null){
                    eu.setlegalTermsDate(si.getLegalTermsDate());
                }else{
                    si.setConditionsLastAccepted("ACCEPTED");
                }
                si.saveToFile();

                MediktorApp.getInstance().goToHome();
            }
        });
    }

    /**
     * Holds the latest response so a repeated continue unsubscribes this activity from the
     * previous one before a new one is made.
     */
    AcceptTermsResponse acceptTermsResponse = null;

    private void acceptTerms(){

        if (acceptTermsResponse != null) {
            acceptTermsResponse.removeSubscriber(this);
        }

        acceptTermsResponse = new AcceptTermsResponse();
        acceptTermsResponse.addSubscriber(this);

        AcceptTermsRequest acceptTermsRequest = new AcceptTermsRequest();
        acceptTermsResponse.setRequest(acceptTermsRequest);
        MediktorApp.getBO(ConfigurationBO.class).doRequestAcceptTerms(acceptTermsResponse);
    }

    /**
     * Back does nothing, so the screen cannot be left without accepting.
     */
    @Override
    public void onBackPressed() {
        //SIN ACCION
    }

    @Override
    public void onResume() {
        // Subscribes to localization messages so processMessage can reload the texts.
        LocalizationVL.addSubscriberForClass(LocalizationVL.class, this);
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Only colours the status bar on API 21 and above; older devices keep the default.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.bg_screen1));
        }

    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);
        // Messages with an error do not refresh the texts.
        if (message.hasError()) {
            return;
        }
        updateData();
    }

    @Override
    public void updateData() {
        // Texts are loaded before the base refresh runs.
        loadTexts();
        super.updateData();
    }
}
