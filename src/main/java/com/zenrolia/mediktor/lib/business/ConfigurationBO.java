/*
 * Handles configuration and account state: server info, localization and language lists, login,
 * logout and account deletion, user auth parameters, Google Play Services checks and a stored
 * registration id. Server info, localization and language syncs each keep a running and a queued
 * flag. A call made while a sync is running only sets the queued flag. When the matching response
 * arrives, processMessage clears the running flag even on error, saves the result on success, and
 * issues the request again if it was queued. Login, register and validation responses that switch
 * the user clear user data, restart the web socket and run a full sync. Network calls are handed
 * to the WebServiceDAO singleton, and results come back through processMessage.
 */
package com.zenrolia.mediktor.lib.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.GenericBusParams;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.AnalyticsVO;
import com.zenrolia.mediktor.lib.model.vo.LanguageListVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.ServiceCheckVO;
import com.zenrolia.mediktor.lib.model.ws.AcceptTermsResponse;
import com.zenrolia.mediktor.lib.utils.Utils;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class ConfigurationBO extends GenericBO {

	// ############## VAR ##############

	// Google APIs
	public final static String TAG = ConfigurationBO.class.getName();
	protected static final String EXTRA_MESSAGE = "message";
	/**
	 * SharedPreferences key for the stored registration id.
	 */
	protected static final String PROPERTY_REG_ID = "registration_id";
	protected static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code passed to the Play Services error dialog.
	 */
	protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Synchronization
	protected volatile boolean localizationRunning = false;
	/**
	 * Each running/queued pair works as in doSyncLocalization: running blocks a new request, and
	 * queued asks processMessage to repeat the request once.
	 */
	protected volatile boolean localizationQueued = false;
	protected volatile boolean languagesRunning = false;
	protected volatile boolean languagesQueued = false;
	protected volatile boolean serverInfoRunning = false;
	protected volatile boolean serverInfoQueued = false;

	// ############## CONSTRUCTOR ##############

	public ConfigurationBO() {
		ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, this);
		LocalizationVL.addSubscriberForClass(LocalizationVL.class, this);
		CategoryVL.addSubscriberForClass(CategoryVL.class, this);
		LanguageListVO.addSubscriberForClass(LanguageListVO.class, this);
	}

	// ############## LOCAL GETS ##############

	public LanguageListVO getLanguagesFromServer() {
		LanguageListVO result = null;
		try {
			// Read failures are printed and handled like a missing file.
			result = CategoryVL.readFromFile(LanguageListVO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null) {
			// Falls back to a new instance made by the app, so callers never get null.
			result = MediktorCoreApp.getInstance().getNewInstance(LanguageListVO.class);
		}
		return result;
	}

	// ############## GOOGLE GETS ##############

	public void doTrackAction(String trackAction) {
		AnalyticsVO wrapper = new AnalyticsVO();
		wrapper.setTrackAction(trackAction);
		// Sends the action name as an analytics request.
		WebServiceDAO.getInstance().doRequestAnalytics(wrapper);
	}

	// ############## SERVERINFO ##############

	public ServerInfoVO getLastServerInfoWithLocalData() {
		ServerInfoVO result = null;
		try {
			// Reads with the class the app returns for ServerInfoVO, so a subclass registered
			// there is the type read back.
			result = ServerInfoVO.readFromFile(MediktorCoreApp.getInstance().getExtendedClass(ServerInfoVO.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null) {
			result = MediktorCoreApp.getInstance().getNewInstance(ServerInfoVO.class);
		}
		return result;
	}

	public void doGetServerInfo() {
		// Resends the app's current server info through the guarded sync below.
		ServerInfoVO result = MediktorCoreApp.getInstance().getServerInfo();
		doGetServerInfo(result);
	}

	// ############## SYNCS ##############

	public void doSyncLocalization() {
		if (localizationRunning) {
			localizationQueued = true;
		} else {
			localizationRunning = true;
			localizationQueued = false;
			LocalizationVL wrapperCache = MediktorCoreApp.getInstance().getLocalization();
			// The cached localization is sent as the wrapper; the response is saved in
			// processMessage.
			WebServiceDAO.getInstance().doRequestLocalization(wrapperCache);
		}
	}

	public void doSyncLanguages() {
		if (languagesRunning) {
			languagesQueued = true;
		} else {
			languagesRunning = true;
			languagesQueued = false;
			LanguageListVO wrapperCache = MediktorCoreApp.getInstance().getLanguages();
			// Same pattern as doSyncLocalization, using the cached language list.
			WebServiceDAO.getInstance().doRequestLanguages(wrapperCache);
		}
	}

	public void stopSyncs() {
		// Clearing every flag lets the next call send at once; a late response then finds nothing
		// queued and does not repeat.
		serverInfoRunning = false;
		serverInfoQueued = false;
		localizationQueued = false;
		localizationRunning = false;
		languagesRunning = false;
		languagesQueued = false;
	}

	synchronized protected void doGetServerInfo(ServerInfoVO wrapper) {
		if (serverInfoRunning) {
			serverInfoQueued = true;
		} else {
			serverInfoRunning = true;
			serverInfoQueued = false;
			// The wrapper is saved before it is sent, so the file holds what was requested.
			wrapper.saveToFile();
			WebServiceDAO.getInstance().doRequestServerInfo(wrapper);
		}
	}

	// ############## AUTHENTICATION ##############

	public String getExternUserAuthHash() {
		String result = null;
		if (MediktorCoreApp.getInstance().isAuthenticatedUser()) {
			ServerInfoVO wrapper = MediktorCoreApp.getInstance().getServerInfo();
			// Joins lowercased username, extern user id and password with colons, then takes the
			// MD5 hash; for example "User", "42", "pw" gives the input "user:42:pw".
			String composeAuth = wrapper.getUsername().toLowerCase() + ":" + wrapper.getExternUserId() + ":" + wrapper.getPassword();
			result = Utils.MD5(composeAuth);
		}
		// Null when the user is not authenticated.
		return result;
	}

	public String getExternUserAuthParams() {
		String result;
		if (MediktorCoreApp.getInstance().isAuthenticatedUser()) {
			String externUserAuth = getExternUserAuthHash();
			// For example "externUserId=42&externUserAuth=" followed by the hash; unauthenticated
			// users send only the id part.
			result = "externUserId=" + MediktorCoreApp.getInstance().getExternUserId() + "&" + "externUserAuth=" + externUserAuth;
		} else {
			result = "externUserId=" + MediktorCoreApp.getInstance().getExternUserId();
		}
		return result;
	}

	public String getExternUserAuthToken() {
		// Read from the app's current server info on each call.
		return MediktorCoreApp.getInstance().getServerInfo().getAuthToken();
	}

	// ############## NOTIFICATIONS ##############

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage data) {
		super.processMessage(params, data);
		// The whole handler holds the object lock, the same lock doGetServerInfo takes, so flag
		// changes and re-issued requests don't interleave with it.
		synchronized (this) {
			if ((data instanceof LocalizationVL) && WebServiceType.WEBSERVICE_LOCALIZATION_LIST.equals(params.getNotificationType())) {
				// here it doesn't matter if there is an error, we always end
				// running
				localizationRunning = false;
			}

			if ((data instanceof ServerInfoVO) && WebServiceType.WEBSERVICE_SERVER_INFO.equals(params.getNotificationType())) {
				// here it doesn't matter if there is an error, we always end
				// running
				serverInfoRunning = false;
			}

			if ((data instanceof LanguageListVO) && WebServiceType.WEBSERVICE_LANGUAGE_LIST.toString().equals(params.getNotificationType())) {
				// here it doesn't matter if there is an error, we always end
				// running
				languagesRunning = false;
			}

			// On a failed login, register or validation, the pending new username and password are
			// cleared and saved; every error then returns before any saving or re-issuing.
			if (data.hasError()) {
				if (WebServiceType.WEBSERVICE_LOGIN.toString().equals(params.getNotificationType())
						|| WebServiceType.WEBSERVICE_REGISTER.toString().equals(params.getNotificationType())
						|| WebServiceType.WEBSERVICE_EXTERNUSER_VALIDATION.toString().equals(params.getNotificationType())) {
					// These notification types are expected to carry a ServerInfoVO; the cast
					// fails otherwise.
					ServerInfoVO wrapper = (ServerInfoVO) data;
					wrapper.setNewUsername(null);
					wrapper.setNewPassword(null);
					wrapper.saveToFile();
				}
				return;
			}

			if (WebServiceType.WEBSERVICE_LOGIN.toString().equals(params.getNotificationType())
					|| WebServiceType.WEBSERVICE_REGISTER.toString().equals(params.getNotificationType())
					|| WebServiceType.WEBSERVICE_EXTERNUSER_VALIDATION.toString().equals(params.getNotificationType())) {
				ServerInfoVO wrapper = (ServerInfoVO) data;
				// Only a change of user triggers the clear, socket restart and full sync; a plain
				// re-login keeps local data.
				if (wrapper.getDidJustChangeExternUser()) {
					removeUserData();
					WebServiceDAO.getInstance().doRestartWebSocket();
					MediktorCoreApp.getInstance().doFullSync();
				}
			} else {
				if (WebServiceType.WEBSERVICE_LOGOUT.toString().equals(params.getNotificationType()) || WebServiceType.WEBSERVICE_DELETE_ACCOUNT.equals(params.getNotificationType())) {
					ServerInfoVO wrapper = (ServerInfoVO) data;
					// Logout or account deletion clears local user data and the stored credentials
					// before resyncing.
					wipeout(wrapper);
					WebServiceDAO.getInstance().doRestartWebSocket();
					MediktorCoreApp.getInstance().doFullSync();
				} else if (WebServiceType.WEBSERVICE_SERVER_INFO.toString().equals(params.getNotificationType())) {
					ServerInfoVO wrapper = (ServerInfoVO) data;
					wrapper.saveToFile();
					// check queued
					if (serverInfoQueued) {
						MediktorCoreApp.getBO(ConfigurationBO.class).doGetServerInfo();
					}
				} else if (WebServiceType.WEBSERVICE_LOCALIZATION_LIST.toString().equals(params.getNotificationType())) {
					LocalizationVL wrapper = (LocalizationVL) data;
					wrapper.saveToFile();
					if (localizationQueued) {
						MediktorCoreApp.getBO(ConfigurationBO.class).doSyncLocalization();
					}
				} else if (WebServiceType.WEBSERVICE_LANGUAGE_LIST.toString().equals(params.getNotificationType())) {
					LanguageListVO wrapper = (LanguageListVO) data;
					wrapper.saveToFile();
					if (languagesQueued) {
						MediktorCoreApp.getBO(ConfigurationBO.class).doSyncLanguages();
					}
				}
			}
		}
	}

	// ############## WIPE - CLEAR - REMOVE ##############

	public void wipeout(ServerInfoVO wrapper) {
		// Clears synced data first, then the credentials held in the wrapper.
		removeUserData();
		removeUserInfo(wrapper);
	}

	public void removeUserInfo(ServerInfoVO wrapper) {
		wrapper.setExternUserId(null);
		wrapper.setUsername(null);
		wrapper.setPassword(null);
		wrapper.setNewUsername(null);
		wrapper.setNewPassword(null);
		// Persists the cleared identity so it no longer holds the old user's credentials.
		wrapper.saveToFile();
	}

	public void removeUserSyncDates() {
		// Clears the stored since dates for specialties and products.
		SpecialtyVL.removeSinceDate();
		ProductVL.removeSinceDate();
	}

	public void removeUserData() {
		removeUserSyncDates();
		ExternUserGroupVL.removeSinceDate();
		MessageVL.removeSinceDate();
		// Deletes locally stored sessions, messages, groups and group members through their
		// business objects.
		MediktorCoreApp.getBO(SessionBO.class).removeAllSessions();
		MediktorCoreApp.getBO(MessageBO.class).removeAllMessages();
		MediktorCoreApp.getBO(ExternUserGroupBO.class).removeAllGroups();
		MediktorCoreApp.getBO(ExternUserGroupMemberBO.class).removeAllGroupUsers();
	}

	// ############## GOOGLE GCM ROUTINES ##############

	public boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(MediktorCoreApp.getInstance().getAppContext());
		// On failure a notification is always shown; a dialog is added only for errors the user
		// can resolve and when an activity is current.
		if (resultCode != ConnectionResult.SUCCESS) {
			apiAvailability.showErrorNotification(MediktorCoreApp.getInstance().getAppContext(), resultCode);
			if (apiAvailability.isUserResolvableError(resultCode)) {
				if (MediktorCoreApp.getInstance().getCurrentActivity() != null) {
					apiAvailability.getErrorDialog(MediktorCoreApp.getInstance().getCurrentActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
			} else {
				Log.i(TAG, "This device is not supported.");

			}
			// Any result other than SUCCESS returns false, whichever branch ran.
			return false;
		}
		return true;
	}

	protected SharedPreferences getGCMPreferences(Context context) {
		// Uses the application context and a preferences file named after MediktorCoreApp's simple
		// class name.
		return MediktorCoreApp.getInstance().getAppContext().getSharedPreferences(MediktorCoreApp.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	public String getGCMRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, null);
		// An empty stored value is treated like a missing one and gives null.
		if (registrationId == null || registrationId.isEmpty()) {
			return null;
		}
		return registrationId;
	}

	public void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// commit writes to disk synchronously before returning.
		editor.commit();
	}

	// ############## API CALLS ##############

	public void doGetSpecialtyList(SpecialtyVL wrapperCache) {
		WebServiceDAO.getInstance().doRequestSpecialtyList(wrapperCache);
	}

	public void doGetServiceCheck(ServiceCheckVO wrapper) {
		WebServiceDAO.getInstance().doRequestServiceCheck(wrapper);
	}

	public void doLogin(ServerInfoVO wrapper) {
		WebServiceDAO.getInstance().doRequestLogin(wrapper);
	}

	public void doForgotPassword(ServerInfoVO wrapper) {
		WebServiceDAO.getInstance().doRequestForgotPassword(wrapper);
	}

	public GoogleApiClient initGoogleSignInAPI(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {

		MediktorCoreApp.getInstance().getCurrentActivity();

		String googleLoginId = GlobalConstants.getGoogleLoginId();

		if (googleLoginId == null) {
			// Without a configured Google login id no client is built, so callers must handle
			// null.
			return null;
		}

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(googleLoginId).requestEmail().build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by googleSignInOptions.
		return new GoogleApiClient.Builder(MediktorCoreApp.getInstance().getAppContext()).enableAutoManage(activity, onConnectionFailedListener).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();
	}

	public void doLogout() {
		ServerInfoVO wrapper = MediktorCoreApp.getInstance().getServerInfo();
		WebServiceDAO.getInstance().doRequestLogout(wrapper);
		// Local data is wiped right after the logout request is sent, without waiting for its
		// response.
		wipeout(wrapper);

		GenericBusParams response = new GenericBusParams();
		response.setOperationObject(null);
		response.setNotificationType(WebServiceType.WEBSERVICE_LOGOUT);
		// Tells server info subscribers about the logout with no operation object attached.
		MediktorCoreApp.getInstance().getServerInfo().notifySubscribers(response);

	}

	public void doRegister(ServerInfoVO wrapper) {
		WebServiceDAO.getInstance().doRequestRegister(wrapper);
	}

	public void doDeleteAccount() {
		ServerInfoVO wrapper = MediktorCoreApp.getInstance().getServerInfo();
		// No local wipe happens here; processMessage wipes data when the delete-account response
		// succeeds.
		WebServiceDAO.getInstance().doRequestDeleteAccount(wrapper);
	}

	public void doRequestAcceptTerms(AcceptTermsResponse wrapper) {
		WebServiceDAO.getInstance().doRequestAcceptTerms(wrapper);
	}

}
