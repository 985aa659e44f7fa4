/*
 * Builds an e-mail and password form in code. On send it writes the credentials into the
 * ServerInfoVO returned by MediktorApp.getServerInfo, subscribes this activity to ServerInfoVO
 * messages and asks ConfigurationBO to register. The reply comes back through processMessage,
 * which handles only a ServerInfoVO notified as a register or login reply. Such a reply
 * unsubscribes, re-enables the button, and then either shows the error or finishes. Subclasses can
 * change the button label and the request through getSendText and request.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Registration by e-mail and password. The screen closes with RESULT_OK once the server accepts
 * the user; a refusal shows the server's message.
 */
public class RegisterActivity extends GenericSingleActivity {

    protected EditText etEmail;
    protected EditText etPassword;
    /**
     * Disabled while a request is pending so that a second tap cannot send again; it is re-enabled
     * only when a matching reply arrives.
     */
    protected Button btSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.mdk_form_padding);
        form.setPadding(padding, padding, padding, padding);
        etEmail = new EditText(this);
        etEmail.setHint(Utils.getText("email"));
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etPassword = new EditText(this);
        etPassword.setHint(Utils.getText("password"));
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btSend = new Button(this);
        btSend.setText(getSendText());
        form.addView(etEmail);
        form.addView(etPassword);
        form.addView(btSend);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(form);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Overridable label hook; the default is the localized "register" text.
     */
    protected String getSendText() {
        return Utils.getText("register");
    }

    protected void send() {
        // The e-mail is trimmed but the password is taken as typed. If either is empty, nothing is
        // sent and no message is shown.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            return;
        }
        ServerInfoVO serverInfo = MediktorApp.getInstance().getServerInfo();
        // The credentials are set on the app's own server info object, and the password is stored
        // through setNewPasswordAndHashIt rather than by a plain setter.
        serverInfo.setNewUsername(email);
        serverInfo.setNewPasswordAndHashIt(password);
        // Subscribing before the request means a reply delivered during or right after the call
        // still reaches this screen.
        ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, this);
        btSend.setEnabled(false);
        request(serverInfo);
    }

    /**
     * Overridable; the default sends a registration through ConfigurationBO. A replacement request
     * is still handled when its reply is a ServerInfoVO notified as register or login.
     */
    protected void request(ServerInfoVO serverInfo) {
        MediktorApp.getBO(ConfigurationBO.class).doRegister(serverInfo);
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);
        // Only the reply to a register or login: the server info's other replies don't close it.
        if (!(message instanceof ServerInfoVO) || !(WebServiceType.WEBSERVICE_REGISTER.equals(params.getNotificationType())
                || WebServiceType.WEBSERVICE_LOGIN.equals(params.getNotificationType()))) {
            return;
        }
        // After this, later ServerInfoVO notifications no longer reach the screen; a retry
        // subscribes again in send.
        RFMessageBus.getInstance().removeSubscriber(this);
        btSend.setEnabled(true);
        // On error the screen stays open, showing the server's error message as a long toast, so
        // the user can correct the fields and send again.
        if (message.hasError()) {
            Toast.makeText(this, message.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            // RESULT_OK carries no data; the caller only learns that the request succeeded.
            setResult(RESULT_OK);
            finish();
        }
    }
}
