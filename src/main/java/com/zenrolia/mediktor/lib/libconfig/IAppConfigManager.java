/*
 * Declares the settings and hooks a host app supplies to the library: web-service credentials and
 * identity, app metadata, payment options and product SKUs, the target environment, screen
 * configuration and home class, plus callbacks for extern user updates, page tracking and chat
 * back stacks. registerExtendedClasses is the step that hands class substitutions to the core app.
 */
package com.zenrolia.mediktor.lib.libconfig;

import android.app.TaskStackBuilder;

import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;

import java.util.Hashtable;

public interface IAppConfigManager {


    /**
     * Payment channels an app accepts; each constant carries a fixed integer code returned by
     * getValue, 0 for NONE and 1 for PLAY_STORE.
     */
    enum PaymentOption {
        NONE(0),
        PLAY_STORE(1);

        private int value;

        PaymentOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void registerExtendedClasses();

    public String getDeviceToken();

    public String getAppPackage();

    public String getAppVersionName();

    public String getAppName();

    public String getAppFileProviderAuthority();

    public String getWsUsr();

    public String getWsUsrId();

    public String getPredefinedLanguage();

    public String getWsPwd();

    public PaymentOption getAcceptedPayments();

    public IMediktorScreensConfig getMediktorScreensConfig();

    public void updateExternUserInfo(ExternUserVO externUserVO);

    public Hashtable<String, String> getProductSkus();

    public EnvironmentEnum getMediktorEnvironment();

    public void trackPage(String route);

    public Class getHomeClass();

    public String getGoogleLoginId();
    /**
     * Gives the back stack to build when opening a chat for the given extern user group;
     * MediktorConfig returns null here.
     */
    public TaskStackBuilder getChatStackActivityForExternUserGroup(ExternUserGroupVO externUserGroup);
    public String getMediktorNotificationChannelName();
    public boolean usesFacebookSdk();
}
