/*
 * Reuses the registration screen but changes two things: the send button shows the localized login
 * label, and the request goes to ConfigurationBO.doLogin with the ServerInfoVO it is handed.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

/**
 * Sign-in by e-mail and password; closes with RESULT_OK once signed in.
 */
public class UserLoginActivity extends RegisterActivity {

    @Override
    protected String getSendText() {
        return Utils.getText("login");
    }

    @Override
    protected void request(ServerInfoVO serverInfo) {
        MediktorApp.getBO(ConfigurationBO.class).doLogin(serverInfo);
    }
}
