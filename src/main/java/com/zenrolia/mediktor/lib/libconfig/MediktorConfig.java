/*
 * Field-driven implementation of the configuration contract: a host app fills the public fields
 * and this class serves them, falling back when a field is null. Device token, package, version
 * name and app name fall back to lookups through the running MediktorCoreApp instance. Screen
 * config is created lazily, and the environment falls back to a system property, then DEV. Class
 * substitutions are queued by extendClass and reach the core app only when registerExtendedClasses
 * walks the queue, so extendClass calls must come first; extern user updates and page tracking go
 * to optional callbacks and are dropped when those are unset.
 */
package com.zenrolia.mediktor.lib.libconfig;

import android.app.TaskStackBuilder;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MediktorConfig implements IAppConfigManager {
    /**
     * Pending class substitutions in the order extendClass added them; duplicates are kept and
     * each one is registered.
     */
    private List<ExtendedClassInfo> extendedClassInfoList = new ArrayList<>();
    /**
     * Receives updateExternUserInfo calls; while null, those updates are ignored.
     */
    public UpdatedExternUserInfoCallback updatedExternUserInfoCallback;
    /**
     * Returned as is by getProductSkus; setProductSkus replaces the whole map instead of merging
     * into it.
     */
    protected Hashtable<String, String> productSkus = new Hashtable<>();

    public String wsUsr;
    /**
     * Optional separate id; getWsUsrId falls back to wsUsr while this is null.
     */
    public String wsUsrId;
    public String wsPwd;
    public String predefinedLanguage;
    /**
     * Explicit token that takes priority over both the GCM registration id and the device id.
     */
    public String deviceToken;
    public String appName;
    public String appFileProviderAuthority;
    public String appVersionName;
    public String appPackage;
    public String googleLoginId;

    public CustomAnalytics customAnalytics;

    /**
     * Defaults to PLAY_STORE, so Play Store payments stay accepted unless the host sets NONE.
     */
    public PaymentOption paymentOptions = PaymentOption.PLAY_STORE;

    public EnvironmentEnum mediktorEnvironment;
    public Class homeClass = null;
    /**
     * Left null, it is replaced by a MediktorScreensConfigDefault on the first
     * getMediktorScreensConfig call.
     */
    public IMediktorScreensConfig mediktorScreensConfig = null;

    /**
     * Checks only that wsUsr and wsPwd are non-null, so empty strings pass. With throwError false
     * it returns false instead of throwing. Example: wsUsr set and wsPwd null gives false, or an
     * Exception when throwError is true.
     */
    public boolean assertConfigOk(boolean throwError) throws Exception {
        boolean ret = true;
        if (wsUsr == null || wsPwd == null) {
            ret = false;
            if (throwError)
                throw new Exception("Bad Ws Config, wsUsr and wsPwd must be set");
        }
        return ret;
    }

    /**
     * Resolution order is the explicit field, then the GCM registration id from ConfigurationBO
     * when the core app exists and that id is non-null, then Utils.getDeviceID.
     */
    @Override
    public String getDeviceToken() {
        if (deviceToken != null) {
            return deviceToken;
        }

        if (MediktorCoreApp.getInstance() != null &&
            MediktorCoreApp.getBO(ConfigurationBO.class).
                getGCMRegistrationId(MediktorCoreApp.getInstance().getAppContext()) != null) {
            return MediktorCoreApp.getBO(ConfigurationBO.class).
                    getGCMRegistrationId(MediktorCoreApp.getInstance().getAppContext());
        }


        // Reached when the core app is not yet created or no registration id is stored.
        return Utils.getDeviceID();
    }

    @Override
    public String getAppPackage() {
        if (appPackage != null) {
            return appPackage;
        }

        if (MediktorCoreApp.getInstance() != null) {
            // Only Errors are caught and printed, which leads to the null return below; Exceptions
            // from Utils propagate to the caller.
            try {
                return Utils.getAppPackage(MediktorCoreApp.getInstance().getAppContext());
            }catch (Error e) {
                e.printStackTrace();
            }
        }

        // Null means no explicit package and either no core app instance or a failed lookup.
        return null;
    }

    @Override
    public String getAppVersionName() {
        if (appVersionName != null) {
            return appVersionName;
        }
        if (MediktorCoreApp.getInstance() != null) {
            try {
                return Utils.getAppVersionName(MediktorCoreApp.getInstance().getAppContext());
            }catch (Error e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String getAppName() {
        if (appName != null) {
            return appName;
        }

        if (MediktorCoreApp.getInstance() != null) {
            try {
                return Utils.getAppName(MediktorCoreApp.getInstance().getAppContext());
            } catch (Error e){
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String getAppFileProviderAuthority() {
        return appFileProviderAuthority;
    }

    @Override
    public String getWsUsr() {
        return wsUsr;
    }

    @Override
    public String getWsUsrId() {
        // Example: wsUsr "a" with wsUsrId null returns "a"; once wsUsrId is set, it wins.
        return (wsUsrId != null) ? wsUsrId : wsUsr;
    }

    @Override
    public String getPredefinedLanguage() {
        return predefinedLanguage;
    }

    @Override
    public PaymentOption getAcceptedPayments() {
        return paymentOptions;
    }

    @Override
    public IMediktorScreensConfig getMediktorScreensConfig() {
        // The default is created once and stored in the field, so later calls return that same
        // instance.
        if (mediktorScreensConfig == null){
            mediktorScreensConfig = new MediktorScreensConfigDefault();
        }
        return mediktorScreensConfig;
    }

    @Override
    public String getWsPwd() {
        return wsPwd;
    }

    @Override
    public void updateExternUserInfo(ExternUserVO externUserVO) {
        if (updatedExternUserInfoCallback != null) {
            updatedExternUserInfoCallback.updateExternUserInfo(externUserVO);
        }
    }

    /**
     * Only records that newClass stands in for oldClass; nothing reaches the core app until
     * registerExtendedClasses runs.
     */
    public void extendClass(Class newClass, Class oldClass) {
        extendedClassInfoList.add(new ExtendedClassInfo().oldClass(oldClass).newClass(newClass));
    }


    @Override
    public void registerExtendedClasses() {
        // The loop variable shadows the list field. MediktorCoreApp.getInstance is dereferenced
        // without a null check, so the core app must already exist when this runs.
        for (ExtendedClassInfo extendedClassInfoList : extendedClassInfoList) {
            MediktorCoreApp.getInstance().registerExtendedClass(
                    extendedClassInfoList.newClass,
                    extendedClassInfoList.oldClass
            );
        }
    }

    @Override
    public Hashtable<String, String> getProductSkus() {
        return productSkus;
    }

    public void setProductSkus(Hashtable<String, String> productSkus) {
        this.productSkus = productSkus;
    }

    @Override
    public EnvironmentEnum getMediktorEnvironment() {
        // An unset environment means the one the system property mediktor.environment names
        // (LOCAL for a server on this machine), or DEV without it.
        if (mediktorEnvironment != null) {
            return mediktorEnvironment;
        }
        // valueOf needs the exact constant name, case included; any other value throws
        // IllegalArgumentException.
        String configured = System.getProperty("mediktor.environment");
        if (configured != null) {
            return EnvironmentEnum.valueOf(configured);
        }

        return EnvironmentEnum.DEV;
    }

    @Override
    public void trackPage(String route) {
        if (customAnalytics != null) {
            customAnalytics.trackPage(route);
        }
    }

    @Override
    public String getGoogleLoginId() {
        return googleLoginId;
    }

    @Override
    public Class getHomeClass() {
        return homeClass;
    }

    @Override
    public TaskStackBuilder getChatStackActivityForExternUserGroup(ExternUserGroupVO externUserGroup) {
        // Always null here, so no back stack is supplied for extern user group chats unless a
        // subclass overrides this.
        return null;
    }

    @Override
    public String getMediktorNotificationChannelName() {
        return "notifications";
    }

    @Override
    public boolean usesFacebookSdk() {
        return false;
    }

    /**
     * Pairs a replaced class with its replacement; each setter returns this so extendClass can
     * build the pair in one expression.
     */
    private class ExtendedClassInfo {
        Class oldClass;
        Class newClass;

        ExtendedClassInfo oldClass(Class oldClass) {
            this.oldClass = oldClass;
            return this;
        }

        ExtendedClassInfo newClass(Class newClass) {
            this.newClass = newClass;
            return this;
        }
    }

    /**
     * Implemented by the host to receive the extern user info passed to updateExternUserInfo.
     */
    public interface UpdatedExternUserInfoCallback{
        public void updateExternUserInfo(ExternUserVO externUserVO);
    }

    public interface CustomAnalytics {
        public void trackPage(String route);
    }
}
