/*
 * Application-wide singleton that subscribes to the message bus, listens for location fixes and
 * activity lifecycle events, and builds business objects through a class-substitution map so
 * subclasses can replace any class. Foreground and background are derived from the current
 * activity: gaining one runs a full sync, and losing one starts a 10-second timer that decides
 * whether to keep the web socket open for a call. processMessage dispatches bus results by
 * notification type, updating cached server info, the cached user and message receipt state. Call
 * flags drive wake locks and a 5-second poll that rechecks RTC signal messages in open groups.
 */
package com.zenrolia.mediktor.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupMemberBO;
import com.zenrolia.mediktor.lib.business.ExternUserProductBO;
import com.zenrolia.mediktor.lib.business.ExternUserSpecialtyBO;
import com.zenrolia.mediktor.lib.business.GenericBO;
import com.zenrolia.mediktor.lib.business.GoogleInAppBillingBO;
import com.zenrolia.mediktor.lib.business.GroupedStatementsBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.business.PaymentBO;
import com.zenrolia.mediktor.lib.business.ProductBO;
import com.zenrolia.mediktor.lib.business.RTCSignalBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.lib.data.external.PeerConnectionRunnable;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.libconfig.IMediktorScreensConfig;
import com.zenrolia.mediktor.lib.libconfig.MediktorScreensConfigDefault;
import com.zenrolia.mediktor.lib.model.data.helper.DatabaseHelper;
import com.zenrolia.mediktor.lib.model.support.GenericBusParams;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.DialogVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.LanguageListVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.helper.ActivityChangeVO;
import com.zenrolia.mediktor.lib.model.vo.helper.ConnectionChangeVO;
import com.zenrolia.mediktor.lib.model.ws.ChatLineResponse;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;

/**
 * One object serves as bus subscriber, location listener and lifecycle callback target, so all
 * three event sources share the state fields below.
 */
public class MediktorCoreApp implements RFMessageReceiver, LocationListener, Application.ActivityLifecycleCallbacks
{

	public static final String TAG = MediktorCoreApp.class.getName();
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object has
	 * to be constructed on a thread that has one, normally the main thread.
	 */
	protected Handler		uiHandler	= new Handler();

	protected Context context;
	/**
	 * Assigned first thing in the constructor; getInstance returns null before that.
	 */
	protected static MediktorCoreApp instance;

	/**
	 * Starts true so that the first non-null activity passed to setCurrentActivity gets past the
	 * guard in onEnterForeground.
	 */
	public boolean			isInBackground	= true;
	private IAppConfigManager appConfigManager;

	protected DatabaseHelper databaseHelper = null;

	/**
	 * Acquires the ORMLite helper only when the field is empty. OpenHelperManager counts
	 * acquisitions, and releaseHelper hands back this object's single acquisition and clears the
	 * field, so the next call acquires again.
	 */
	public DatabaseHelper getHelper()
	{
		if (databaseHelper == null)
		{
			databaseHelper = OpenHelperManager.getHelper(getInstance().getAppContext(), DatabaseHelper.class);
		}
		return databaseHelper;
	}

	public void releaseHelper()
	{
		if (databaseHelper != null)
		{
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	/**
	 * Starts the intent built for the link, preferring the current activity as launcher. Without
	 * one it uses the application context, which needs FLAG_ACTIVITY_NEW_TASK to start an
	 * activity. Returns true only when an intent was started.
	 */
	public boolean checkDeepLinking(String link)
	{
		Intent otherIntent = getIntentFromDeeplinkUrl(link);
		if (otherIntent != null)
			{
			Context context = getCurrentActivity();
			if (context == null)
			{
				context = getAppContext();
				otherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(otherIntent);
			return true;
		}
		return false;
	}

	/**
	 * Returns null here, so checkDeepLinking reports false unless a subclass builds the intent.
	 */
	public Intent getIntentFromDeeplinkUrl(String url)
	{
		return null;
	}

	/**
	 * Order matters: the singleton is set before anything calls getInstance(), and class
	 * substitutions are registered before onCreate so that initBOs creates and caches the
	 * substituted BO classes.
	 */
	public MediktorCoreApp(Application application, IAppConfigManager appConfigManager)
	{
		super();
		// getBO and getHelper go through getInstance(), which would return null if this came
		// later.
		instance = this;

		RFMessage.addSubscriberForClass(RFMessage.class, this);
		this.context = application;
		setAppConfigManager(appConfigManager);

		instance.getAppConfigManager().registerExtendedClasses();

		this.onCreate();

		application.registerActivityLifecycleCallbacks(this);

		// Runs after onCreate because it uses BOs created there; group last messages are refreshed
		// after the message removal so they are computed from what remains.
		MessageVL.removeSinceDate();
		getBO(MessageBO.class).removeAllMessages();
		getBO(ExternUserGroupBO.class).updateAllGroupsLastMessages();
	}

	@Override
	public RFMessageSubscriptionParams getDefaultSubscriptionParams()
	{
		// Bus deliveries to this object run on the main thread, and the sender blocks until they
		// finish.
		return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
	}

	/**
	 * Keyed by the resolved class, so a request for a base class and one for its registered
	 * substitute share one object.
	 */
	private static volatile Hashtable<Class, GenericBO> instances = new Hashtable<Class, GenericBO>();

	/**
	 * Uses the registered substitute only when it is a subtype of the requested class, then
	 * returns the cached object or creates one through the public no-argument constructor.
	 * Example: after registerExtendedClass(SubBO, MessageBO), getBO(MessageBO.class) returns a
	 * SubBO cached under SubBO. If construction fails the trace is printed, nothing is cached,
	 * null is returned and the next call tries again. Synchronized so two threads cannot create
	 * two instances.
	 */
	public static synchronized <T extends GenericBO> T getBO(Class<T> clazz)
	{
		Class otherClazz = getInstance().getExtendedClass(clazz);
		if (clazz.isAssignableFrom(otherClazz))
			{
			clazz = otherClazz;
		}
		GenericBO retValue = instances.get(clazz);

		if (retValue == null)
		{
			try
			{
				retValue = (GenericBO) clazz.newInstance();
				instances.put(clazz, retValue);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return (T) retValue;
	}

	/**
	 * createWakeLocks has to run before any setWaitingCall call, since that method dereferences
	 * both wake locks.
	 */
	public void onCreate()
	{

		initBOs();


		initializeLocation();
		createWakeLocks();

	}

	/**
	 * Compares only the first two letters of the system and server language codes; if they differ,
	 * the resource configuration and the JVM default locale switch to the server language.
	 * Example: system "en_US" gives "en", server "es" gives "es", so resources switch to "es". A
	 * code shorter than two letters or missing server info throws, and the exception is caught and
	 * printed.
	 */
	public void initLanguage()
	{
		ServerInfoVO serverinfo = getServerInfo();
		try
		{
			@SuppressWarnings("deprecation")
			Resources res = getAppContext().getResources();
			Configuration conf = res.getConfiguration();
			String systemLocaleCode = conf.locale.getLanguage().toLowerCase().substring(0, 2);
			String serverLocaleCode = serverinfo.getLanguage().toLowerCase().substring(0, 2);
			if (!serverLocaleCode.equals(systemLocaleCode))
			{
				Locale locale = new Locale(serverLocaleCode);
				DisplayMetrics dm = res.getDisplayMetrics();
				conf.locale = locale;
				res.updateConfiguration(conf, dm);
				Locale.setDefault(locale);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates each BO up front so they exist before bus traffic or syncs reach them.
	 */
	public void initBOs()
	{
		// Initialize BO
		// GenericBO are automatically inserted in the list
		getBO(ConfigurationBO.class);
		getBO(ExternUserGroupBO.class);
		getBO(ExternUserGroupMemberBO.class);
		getBO(ExternUserBO.class);
		getBO(ExternUserProductBO.class);
		getBO(ExternUserSpecialtyBO.class);
		getBO(ProductBO.class);
		getBO(SpecialtyBO.class);
		getBO(GoogleInAppBillingBO.class);
		getBO(MessageBO.class);
		getBO(PaymentBO.class);
		getBO(SessionBO.class);
		getBO(GroupedStatementsBO.class);
	}

	public void onTerminate()
	{
		getBO(PaymentBO.class).stopAll();
		releaseHelper();
	}

	/**
	 * Prefers the current activity, which AlertDialog.Builder in showDialogEntity needs; falls
	 * back to the application context when no activity is set.
	 */
	public Context getAppContext()
	{
		if (currentActivity != null)
		{
			return currentActivity;
		}
		return context;
	}

	protected Object		externUser;
	protected PowerManager.WakeLock fullWakeLock;
	protected PowerManager.WakeLock partialWakeLock;
	protected KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * volatile so a value created on one thread is seen by others; creation itself is guarded by
	 * the synchronized getter.
	 */
	protected volatile PeerConnectionRunnable peerConnection;
	protected NotificationManager notificationManager;
	private Ringtone lastRingtone;
	private boolean resetApp;

	/**
	 * new Class[0] is an Object[], so this calls the overload that searches for a public
	 * constructor taking no arguments. If none matches, null is returned, the field stays null and
	 * the next call tries again.
	 */
	public synchronized PeerConnectionRunnable getPeerConnection()
	{
		if (peerConnection == null)
			{
			peerConnection = getNewInstance(getExtendedClass(PeerConnectionRunnable.class), new Class[0]);
		}
		return peerConnection;
	}


	/**
	 * The socket may close only in background and only when no call is being awaited.
	 */
	public boolean shouldCloseWebSocket()
	{
		return isInBackground && !isWaitingCall;
	}

	/**
	 * The guard makes repeated foreground signals no-ops. Clearing the waiting-call state releases
	 * any wake locks taken when the app went to background.
	 */
	protected void onEnterForeground()
	{
		if (!isInBackground)
		{
			return;
		}
		isInBackground = false;
		getBO(PaymentBO.class).initAndCheckAll();
		doFullSync();
		setWaitingCall(false);
		checkAppBadgeNumber();
	}

	protected static String deviceId = null;
	/**
	 * Cached in a static field and persisted in its own preferences file, named the package plus
	 * ".DeviceId", so clearSharedPreferences, which clears the file named by the package alone,
	 * does not reset it. A random UUID is generated and committed only when none is stored.
	 */
	public String getDeviceId()
	{
		if (deviceId == null)
		{
			Context context = getInstance().getAppContext();
			SharedPreferences prefs = context.getSharedPreferences(Utils.getAppPackage(context) + ".DeviceId", Context.MODE_PRIVATE);
			String id = prefs.getString("deviceId", null);

			if (id == null)
			{
				id = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("deviceId", id);
				editor.commit();
			}
			deviceId = id;
		}
		return deviceId;
	}

	/**
	 * Replaces only the in-memory value; the stored preference stays as it was.
	 */
	public void setDeviceId(String deviceId) {
		MediktorCoreApp.deviceId = deviceId;
	}

	/**
	 * Runs on the background timer thread 10 seconds after the last activity went away. If the RTC
	 * BO reports that a call may arrive, the socket stays open and the wake locks are held;
	 * otherwise the socket is stopped.
	 */
	protected void onEnterBackgroundDelayed()
	{
		isInBackground = true;
		boolean shouldWaitingCall = getBO(RTCSignalBO.class).shouldWaitingCall();
		setWaitingCall(shouldWaitingCall);
		if (!shouldWaitingCall)
			WebServiceDAO.getInstance().doStopWebSocket();
		checkAppBadgeNumber();
	}

	/**
	 * Hook called at once when the activity becomes null, before the delayed handling is
	 * scheduled.
	 */
	protected void onEnterBackgroundInstant()
	{
	}

	/**
	 * Returns false for a null array, true for an empty one, and false at the first permission not
	 * granted. Context.checkSelfPermission needs API level 23.
	 */
	protected boolean hasPermissions(String[] permissions)
	{
		boolean result = false;
		if (permissions != null)
			{

			result = true;
			for (String permission : permissions)
			{
				if (getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				{
					result = false;
					break;
				}
			}
		}
		return result;
	}

	protected volatile Activity			currentActivity;

	/**
	 * Setting the same activity does nothing. null to non-null cancels a pending background timer
	 * and enters foreground; non-null to null starts the timer. Switching directly between two
	 * activities triggers neither, but subscribers are still notified of the change.
	 */
	public void setCurrentActivity(Activity currentActivity)
	{
		if (this.currentActivity != currentActivity)
			{
			Activity oldActivity = this.currentActivity;

			this.currentActivity = currentActivity;
			if (this.currentActivity != null && oldActivity == null)
				{
				stopBackgroundTimer();
				onEnterForeground();
			}
			else if (this.currentActivity == null && oldActivity != null)
			{
				onEnterBackgroundInstant();
				startBackgroundTimer();
			}
			ActivityChangeVO activityChangeVO = new ActivityChangeVO();
			activityChangeVO.setOldActivity(oldActivity);
			activityChangeVO.setNewActivity(this.currentActivity);
			activityChangeVO.notifySubscribers();
		}
	}

	public Activity getCurrentActivity() {
		return this.currentActivity;
	}

	/**
	 * Records the page both through the configuration BO and through the config manager, which
	 * must be non-null here.
	 */
	public void TrackPage(String pageName)
	{
		getBO(ConfigurationBO.class).doTrackAction(pageName);
		appConfigManager.trackPage(pageName);
	}

	// Subscriber

	@Override
	public void processMessageProgress(RFMessageNotifyParams params,
			RFMessage message)
	{
	}

	/**
	 * Marks the message so its error is handled once; a message already marked returns at once.
	 */
	protected void processMessageError(RFMessageNotifyParams params, RFMessage message)
	{
		if (message instanceof RFMessage)
		{
			if (!(message.isErrorShown()))
			{
				message.setErrorShown(true); // disable multiple error shown
			}
			else
			{
				return;
			}
		}
		if (params instanceof GenericBusParams)
			{
				if (((GenericBusParams) params).getOperationObject() != null)
				{
					boolean isSocketOperation = ((GenericBusParams) params).getOperationObject() instanceof WebSocketOperation;
				}
			}
	}

	Notification n = new Notification();

	/**
	 * Dismiss failures are swallowed, and the finally block clears the reference in every case, so
	 * getMessageDialog returns null afterwards.
	 */
	public void dismissMessageDialog()
	{
		try
		{
			if (messageDialog != null && messageDialog.isShowing())
			{
				messageDialog.dismiss();
			}
		} catch (Exception e)
		{
		}
		finally
		{
			messageDialog = null;
		}
	}

	/**
	 * -1 means no theme wrapper, since only positive theme ids are applied.
	 */
	public void showDialogEntity(final DialogVO dialogEntity)
	{
		showDialogEntity(dialogEntity, -1);
	}

	/**
	 * A positive theme id wraps the context in a ContextThemeWrapper. A modal dialog gets a
	 * positive button labelled with the localized "reintentar" text and cannot be cancelled.
	 * Nothing is shown unless both title and content are present. If show throws, messageDialog
	 * keeps its previous value.
	 */
	public void showDialogEntity(final DialogVO dialogEntity, int dialogTheme)
	{
		boolean modal = dialogEntity.isModal();
		AlertDialog.Builder builder;
		if (dialogTheme > 0)
			{
			ContextThemeWrapper context = new ContextThemeWrapper(getAppContext(), dialogTheme);
			builder = new AlertDialog.Builder(context);
		}
		else
		{
			builder = new AlertDialog.Builder(getAppContext());
		}

		if (modal)
		{
			String reintentar = Utils.getText("reintentar");
			builder.setPositiveButton(reintentar, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
		}

		if (dialogEntity.getTitle() != null && dialogEntity.getContentData() != null)
		{
			builder.setTitle(dialogEntity.getTitle());
			builder.setMessage(dialogEntity.getContentData());
			builder.setCancelable(modal ? false : true);

			builder.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{

				}
			});

			try
			{
				messageDialog = builder.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	protected Dialog		messageDialog;

	public Dialog getMessageDialog()
	{
		return messageDialog;
	}


	/**
	 * Maps a base class to its substitute; lookups resolve one step only, with no chaining through
	 * further mappings.
	 */
	private Map<Class, Class> classMap = new HashMap<Class, Class>();

	public void removeExtendedClass(Class baseClass)
	{
		classMap.remove(baseClass);

	}

	public void registerExtendedClass(Class extendedClass, Class baseClass)
	{
		classMap.put(baseClass, extendedClass);
	}

	/**
	 * Returns the base class itself when nothing is registered for it.
	 */
	public <J> Class<J> getExtendedClass(Class<J> baseClass)
	{
		Class<J> result = baseClass;
		Class extendedClass = classMap.get(baseClass);
		if (extendedClass != null)
			{
			result = extendedClass;
		}
		return result;
	}

	/**
	 * Needs a public no-argument constructor on the resolved class; any failure prints and returns
	 * null.
	 */
	public <J> J getNewInstance(Class<J> baseClass)
	{
		J result = null;
		baseClass = getExtendedClass(baseClass);
		try
		{
			Constructor<J> c1 = baseClass.getConstructor();
			result = c1.newInstance();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Matches the constructor by exact parameter types in cc and passes ai; failures print and
	 * return null.
	 */
	public <J> J getNewInstance(Class<J> baseClass, Class[] cc, Object[] ai)
	{
		J result = null;
		baseClass = getExtendedClass(baseClass);
		try
		{
			Constructor<J> c1 = baseClass.getConstructor(cc);
			result = c1.newInstance(ai);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes the first public constructor whose parameter count equals ai.length and whose every
	 * parameter type isInstance of the matching argument. A null argument never matches, nor does
	 * a primitive parameter, because isInstance is false for both. Constructor order from
	 * getConstructors is not specified, so arguments that fit several constructors may pick any of
	 * them. With no match, c1 stays null and the resulting exception is caught, giving null.
	 */
	public <J> J getNewInstance(Class<J> baseClass, Object[] ai)
	{
		J result = null;
		baseClass = getExtendedClass(baseClass);

		try
		{
			Constructor<J>[] constructors = (Constructor<J>[]) baseClass.getConstructors();
			Constructor<J> c1 = null;
			for (Constructor<J> constructor : constructors)
			{
				Class[] parameters = constructor.getParameterTypes();
				if (parameters.length == ai.length)
					{
					boolean candidate = true;
					for (int i = 0; i < parameters.length; i++)
					{
						if (!parameters[i].isInstance(ai[i]))
						{
							candidate = false;
							break;
						}
					}
					if (candidate)
					{
						c1 = constructor;
						break;
					}
				}
			}
			result = c1.newInstance(ai);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public int getPriority()
	{
		// Priority this subscriber reports to the bus.
		return 75;
	}

	public void initConnectionDialog()
	{
	}

	/**
	 * Connection changes and web socket operations return early, and errors stop after
	 * processMessageError. A ServerInfoVO replaces the cached server info and drops the cached
	 * user so getExternUser reloads it. The notification type then picks one branch; call-state,
	 * dialog and generic-content checks follow for every message that gets that far.
	 */
	public void processMessage(RFMessageNotifyParams params, RFMessage message)
	{
		if (message instanceof ConnectionChangeVO)
			{
			try {
				if (((ConnectionChangeVO)message).isConnectionOk()) {
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		if (message instanceof WebSocketOperation)
		{
			return;
		}


		if (params instanceof GenericBusParams)
			{
			Object operation = ((GenericBusParams) params).getOperationObject();
			boolean isSocketOperation = operation instanceof WebSocketOperation;
		}

		if (message.hasError())
		{
			processMessageError(params, message);
			return;
		}
		else if (message instanceof ServerInfoVO)
		{
			preloadedServerInfo = (ServerInfoVO) message;
			preloadedExternUser = null;
		}
		if (WebServiceType.WEBSERVICE_DELETE_ACCOUNT.equals(params.getNotificationType()))
		{
			ServerInfoVO serverInfoVO = getServerInfo();
			// Clears the just-changed flag once, marks the general info as shown and persists the
			// result.
			if (serverInfoVO.getDidJustChangeExternUser())
				{
				serverInfoVO.setShownGeneralInfo(true);
				serverInfoVO.setDidJustChangeExternUser(false);
				serverInfoVO.saveToFile();
			}
		} else if (WebServiceType.WEBSERVICE_EXTERNUSER.equals(params.getNotificationType()))
		{
			ExternUserVO externUserVO = (ExternUserVO) message;

			// A new password is hashed into the server info, the plain values are cleared from the
			// user before it is saved, and the web socket is restarted after the stored
			// credentials change.
			if (externUserVO.getNewPassword() != null)
			{
				ServerInfoVO serverInfoVO = getServerInfo();
				serverInfoVO.setPasswordAndHashIt(externUserVO.getNewPassword());
				externUserVO.setNewPassword(null);
				externUserVO.setOldPassword(null);
				externUserVO.save();
				serverInfoVO.saveToFile();
				WebServiceDAO.getInstance().doRestartWebSocket();

			}
			// Only an update for the current id replaces the cached user; when not authenticated
			// that id is the value of Utils.getDeviceID().
			if (externUserVO.getExternUserId().equals(getExternUserId()))
			{
				this.preloadedExternUser = externUserVO;
			}
		} else if (WebServiceType.WEBSERVICE_LOGIN.equals(params.getNotificationType()) ||
				WebServiceType.WEBSERVICE_LOGOUT.equals(params.getNotificationType()) ||
				WebServiceType.WEBSERVICE_REGISTER.toString().equals(params.getNotificationType()) ||
				WebServiceType.WEBSERVICE_EXTERNUSER_VALIDATION.toString().equals(params.getNotificationType()))
		{
			// These types are cast to ServerInfoVO, so they must deliver one; a wrong type throws
			// out of this method.
			ServerInfoVO serverInfoVO = (ServerInfoVO) message;
			if (serverInfoVO.getDidJustChangeExternUser())
				{
				serverInfoVO.setShownGeneralInfo(true);
				serverInfoVO.setDidJustChangeExternUser(false);
				serverInfoVO.saveToFile();
			}
		}
		else if (WebServiceType.WEBSERVICE_NEW_SESSION.equals(params.getNotificationType()) || WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA.equals(params.getNotificationType()))
		{
			try
			{
				// Builds a map from a fixed code string to each non-null reading, then merges it
				// into ticSalutMap: new or changed values are stored and unchanged ones are
				// dropped from the local map. Example: fc 80 first time is stored; 80 again is
				// removed locally and ticSalutMap stays the same; 85 overwrites. Any exception
				// here is ignored.
				SessionVO sessionVO = (SessionVO) message;
				Map<String, String> newValuesMap = new HashMap<String, String>();
				if (sessionVO.getFc() != null) {
					String code = "364075005";
					String valueStr = sessionVO.getFc().toString();
					newValuesMap.put(code, valueStr);
				}
				if (sessionVO.getTemperature() != null) {
					String code = "386725007";
					String valueStr = sessionVO.getTemperature().toString();
					newValuesMap.put(code, valueStr);
				}
				if (sessionVO.getTas() != null) {
					String code = "72313002";
					String valueStr = sessionVO.getTas().toString();
					newValuesMap.put(code, valueStr);
				}
				if (sessionVO.getTad() != null) {
					String code = "271650006";
					String valueStr = sessionVO.getTad().toString();
					newValuesMap.put(code, valueStr);
				}
				if (sessionVO.getFr() != null) {
					String code = "86290005";
					String valueStr = sessionVO.getFr().toString();
					newValuesMap.put(code, valueStr);
				}
				if (sessionVO.getSat() != null) {
					String code = "431314004";
					String valueStr = sessionVO.getSat().toString();
					newValuesMap.put(code, valueStr);
				}
				if (sessionVO.getGl() != null) {
					String code = "41653-7";
					String valueStr = sessionVO.getGl().toString();
					newValuesMap.put(code, valueStr);
				}
				// Iterates over a copy of the keys because entries are removed from newValuesMap
				// inside the loop, which would otherwise throw ConcurrentModificationException.
				List<String> listKeys = new ArrayList<String>(newValuesMap.keySet());
				for (String code : listKeys) {
					String savedValue = ticSalutMap.get(code);
					if (savedValue == null) {
						ticSalutMap.put(code, newValuesMap.get(code));
					} else if (savedValue.equals(newValuesMap.get(code))) {
						newValuesMap.remove(code);
					} else {
						ticSalutMap.put(code, newValuesMap.get(code));
					}
				}
			} catch(Exception e)
			{

			}
		}
		else if (WebServiceType.WEBSERVICE_RELATION.equals(params.getNotificationType()))
		{
		}
		else if (WebServiceType.WEBSERVICE_MESSAGES.equals(params.getNotificationType()))
		{
			// Each listed message goes through the same receipt marking as a single message.
			MessageVL messageVL = (MessageVL) message;
			for (MessageVO m: messageVL)
			{
				getSoundToPlayFromMessage(m);
			}
		}
		else if (WebServiceType.WEBSERVICE_MESSAGE.equals(params.getNotificationType()))
		{
			MessageVO messageVO = (MessageVO) message;
			getSoundToPlayFromMessage(messageVO);
		}
		else if (WebServiceType.WEBSERVICE_CHAT_LINE.equals(params.getNotificationType()) || WebServiceType.WEBSERVICE_CHAT_BOT.equals(params.getNotificationType()))
		{
			// With a group id, the chat activity class is looked up by name, passed through class
			// substitution and started in a new task; ClassNotFoundException is ignored. Without
			// one, an authenticated user keeps the first response in chatLine.
			ChatLineResponse chatLineResponse = (ChatLineResponse) message;
			if (chatLineResponse.getExternUserGroupVO().getExternUserGroupId() != null) {
				// The group's chat opens, when the chat library is part of the build.
				try {
					Intent chat = new Intent(getAppContext(), getExtendedClass(Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity")));
					chat.putExtra("externUserGroupId", chatLineResponse.getExternUserGroupVO().getExternUserGroupId());
					chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getAppContext().startActivity(chat);
				} catch (ClassNotFoundException e) {
				}
            } else if (isAuthenticatedUser()) {
				if (chatLine != null)
				{
					// Returning here also skips the call-status, dialog and generic-content
					// handling below.
					return;
				}
				chatLine = chatLineResponse;
            }
		}
		// Runs for every non-error message that was not returned from earlier.
		checkPosibleCallStatusChanges(message);
		if (message instanceof ExternUserValuationVO)
			{
			ExternUserValuationVO externUserValuationVO = (ExternUserValuationVO) message;

			externUserValuationVO.getValuationId();

		}
		if (message instanceof DialogVO)
			{
			showDialogEntity((DialogVO) message);
		}
		// A list is unwrapped to its inner object; when a title is present but no message body,
		// the page content is requested.
		if (message instanceof GenericVO || message instanceof GenericVL)
			{
			GenericVO gVO = null;
			if (message instanceof GenericVL) {
				gVO = ((GenericVL) message).getInnerObject();
			}
			else
			{
				 gVO = (GenericVO) message;
			}
			if (gVO.getHtmlTitle() != null && gVO.getHtmlMessage() == null)
				{
				gVO.getHtmlPage();
			}
		}
	}

	public static String getText(String textKey)
	{
		return MediktorCoreApp.getInstance().getLocalization().getText(textKey);
	}

	/**
	 * A single message is checked directly; a list stops at the first message whose check returns
	 * true; a group or list of groups rechecks all open RTC groups.
	 */
	public void checkPosibleCallStatusChanges(RFMessage message)
	{
		if (message instanceof MessageVO)
			{
			checkMessageRTCStatus((MessageVO) message);
		}
		else if (message instanceof MessageVL)
			{
			MessageVL messageList = (MessageVL) message;
			if (messageList.size() >= 0)
			{
				for (MessageVO m : messageList)
				{
					if (checkMessageRTCStatus(m))
					{
						break;
					}
				}
			}
		}
		else if (message instanceof ExternUserGroupVO)
		{
			checkCurrentCallStatus();
		}
		else if (message instanceof ExternUserGroupVL)
		{
			ExternUserGroupVL egrpVL = (ExternUserGroupVL) message;
			if (egrpVL.size() >= 0)
			{
				checkCurrentCallStatus();
			}
		}
	}

	/**
	 * The badge count is the number of unread messages; badge failures are printed and ignored.
	 */
	public void checkAppBadgeNumber()
	{
		try
		{
			int applicationBadgeNumber = getBO(MessageBO.class).countUnreadMessages();
			ShortcutBadger.applyCount(getAppContext(), applicationBadgeNumber);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only an incoming message not yet received is marked received now, flagged NotSent so the
	 * sync sends the change, saved and synced; own or already received messages are left alone.
	 */
	public void getSoundToPlayFromMessage(MessageVO messageVO)
	{
		if (!messageVO.isReceived() && !messageVO.isMine())
		{
			messageVO.setIsReceived(true);
			messageVO.setReceivedDate(new Date());
			messageVO.setStatus(SyncStatus.NotSent);
			messageVO.save();
			getBO(MessageBO.class).doSyncMessage(messageVO);
		}
	}

	/**
	 * Uses a file named by the package; clearSharedPreferences wipes every key in it but leaves
	 * the device id file.
	 */
	public SharedPreferences getSharedPreferences() {
		Context context = MediktorCoreApp.getInstance().getAppContext();
		return context.getSharedPreferences(Utils.getAppPackage(context), Context.MODE_PRIVATE);
	}
	public void clearSharedPreferences(){
		SharedPreferences settings = getSharedPreferences();
		settings.edit().clear().commit();
	}

	public static MediktorCoreApp getInstance()
	{
		return instance;
	}

	protected volatile ServerInfoVO preloadedServerInfo = null;

	/**
	 * Loaded once from local data and replaced whenever processMessage receives a ServerInfoVO.
	 */
	public ServerInfoVO getServerInfo()
	{
		if (preloadedServerInfo == null)
			{
			preloadedServerInfo = getBO(ConfigurationBO.class).getLastServerInfoWithLocalData();
		}
		return preloadedServerInfo;
	}

	/**
	 * Authenticated only when user id, username and password are all non-null.
	 */
	public boolean isAuthenticatedUser()
	{
		ServerInfoVO serverinfo = getServerInfo();
		return (serverinfo.getExternUserId() != null && serverinfo.getUsername() != null && serverinfo.getPassword() != null);
	}

	public String getExternUserId()
	{
		if (isAuthenticatedUser())
		{
			return getServerInfo().getExternUserId();
		}
		else
		{
			return Utils.getDeviceID();
		}
	}

	public void notifyExternUserUpdated(ExternUserVO externUserVO)
	{
		externUserVO.notifySubscribers();
	}

	protected volatile ExternUserVO preloadedExternUser = null;

	/**
	 * Reloads when nothing is cached or the cached user's id differs from the current one, for
	 * example after login changes it; a null result is retried on the next call.
	 */
	public ExternUserVO getExternUser()
	{
		if (preloadedExternUser == null || !(preloadedExternUser.getExternUserId().equals(getExternUserId())))
			{
			preloadedExternUser = getBO(ExternUserBO.class).getUserById(getExternUserId());
		}
		return preloadedExternUser;
	}

	private volatile LocalizationVL localization;

	/**
	 * Read from its file on first use; when none exists a new, possibly substituted, instance is
	 * created and saved so the next start reads it back.
	 */
	public synchronized LocalizationVL getLocalization()
	{
		if (localization == null)
			{
			localization = LocalizationVL.readFromFile(LocalizationVL.class);
			if (localization == null)
			{
				localization = getNewInstance(LocalizationVL.class, new Class[0], new Object[0]);
				localization.saveToFile();
			}
		}
		return this.localization;
	}


	private volatile LanguageListVO languages;

	/**
	 * Same lazy load as localization, but always the base class, with no substitution.
	 */
	public synchronized LanguageListVO getLanguages()
	{
		if (languages == null)
			{
			languages = LanguageListVO.readFromFile(LanguageListVO.class);
			if (languages == null)
			{
				languages = new LanguageListVO();
				languages.saveToFile();
			}
		}
		return this.languages;
	}

	/**
	 * Called on each entry to foreground; each call starts one sync through the BOs.
	 */
	public void doFullSync()
	{
		getBO(ConfigurationBO.class).doSyncLanguages();
		getBO(ConfigurationBO.class).doGetServerInfo();
		getBO(ConfigurationBO.class).doSyncLocalization();
		getBO(ExternUserGroupBO.class).doSyncGroups();
		getBO(SpecialtyBO.class).doSyncCategories();
		getBO(ProductBO.class).doSyncProducts();
		getBO(ExternUserBO.class).doSyncRelations();
		getBO(SessionBO.class).doFullSyncHistory();
		getBO(GroupedStatementsBO.class).doGetGroupedStatements();
		getBO(SessionBO.class).doSyncSessionList();
	}

	public void stopSyncs()
	{
		getBO(ConfigurationBO.class).stopSyncs();
		getBO(ExternUserGroupBO.class).stopSyncs();
		getBO(MessageBO.class).stopSyncs();
		getBO(SpecialtyBO.class).stopSyncs();
		getBO(ProductBO.class).stopSyncs();
	}

	private Location lastLocation;

	public Location getLastLocation()
	{
		return lastLocation;
	}

	/**
	 * Only with coarse location permission: the last network fix seeds lastLocation, then updates
	 * are requested with 0 ms and 0 m minimums so every fix reaches onLocationChanged. Any
	 * exception, such as calling from a thread without a Looper, is caught and printed.
	 */
	protected void initializeLocation()
	{
		try
		{
			LocationManager locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null)
				{
				if (context.getPackageManager().checkPermission(
						Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
				{
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0, this);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
			{
			boolean changedLocation = false;
			if (lastLocation == null)
			{
				changedLocation = true;
			} else
			{
				if (Utils.isBetterLocation(location, lastLocation))
				{
					// Check if the distance between location and lastLocation is more than
					// 5 km
					if (lastLocation.distanceTo(location) / 1000.0 > 5.0)
					{
						changedLocation = true;
					}
				}
			}
			if (changedLocation)
			{
				lastLocation = location;
				getBO(ConfigurationBO.class).doGetServerInfo();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	/**
	 * A daemon timer, so it never keeps the process alive; its tasks run on the timer's thread,
	 * not the main thread.
	 */
	private Timer backgroundTimer = new Timer(true);
	private TimerTask backgroundTimerTask = null;

	/**
	 * Cancels any pending task first so only one is scheduled; if an activity returns within 10000
	 * ms, setCurrentActivity cancels it and the background handling never runs.
	 */
	public void startBackgroundTimer()
	{
		stopBackgroundTimer();
		backgroundTimerTask = new TimerTask() {
			public void run() {
				onEnterBackgroundDelayed();
			}

		};
		backgroundTimer.schedule(backgroundTimerTask, 10 * 1000l);
	}

	public void stopBackgroundTimer()
	{
		if (backgroundTimerTask != null)
			{
			backgroundTimerTask.cancel();
			backgroundTimerTask = null;
		}
	}

	private int activeTasks = 0;

	@Override
	public void onActivityResumed(Activity activity)
	{
		activeTasks++;
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		activeTasks--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	/**
	 * Only RTC_SIGNAL messages count, and only when their group is open or they carry no group id.
	 * The result is whatever checkCurrentCallStatus returns.
	 */
	public boolean checkMessageRTCStatus(MessageVO m)
	{
		if (m.getType() == MessageType.RTC_SIGNAL)
			{
			boolean close = false;
			if (m.getGroupId() != null)
			{
				ExternUserGroupVO grp = getBO(ExternUserGroupBO.class).getGroupById(m.getGroupId());
				if (grp != null && grp.getStatus() != null && grp.getStatus() == GroupStatus.OPEN)
				{
					close = true;
				}
			}
			else
			{
				close = true;
			}
			if (close)
			{
				return checkCurrentCallStatus();
			}
		}
		return false;
	}

	private boolean isWaitingCall = false;

	/**
	 * No-op when unchanged. The isHeld checks keep each lock acquired at most once and avoid
	 * releasing a lock that is not held, which throws.
	 */
	public void setWaitingCall(boolean waiting)
	{
		if (isWaitingCall == waiting)
			return;
		isWaitingCall = waiting;
		if (isWaitingCall)
			{
			if (!fullWakeLock.isHeld())
			{
				fullWakeLock.acquire();
			}
			if (!partialWakeLock.isHeld())
			{
				partialWakeLock.acquire();
			}
		}
		else
		{
			if (fullWakeLock.isHeld())
			{
				fullWakeLock.release();
			}
			if (partialWakeLock.isHeld())
			{
				partialWakeLock.release();
			}
		}
	}
	protected boolean isInCall = false;
	/**
	 * The ...andProcces setters also start the 5-second poll when the flag turns true and stop it
	 * when it turns false; the plain setters below change only the flag.
	 */
	public void setInCallandProcces(boolean inCall)
	{
		if (isInCall == inCall)
			return;
		isInCall = inCall;
		if (isInCall)
			startTimeout();
		else stopTimeout();
	}

	public void setInCall(boolean inCall)
	{
		if (isInCall == inCall)
			return;
		isInCall = inCall;
	}

	protected boolean isInAskCall = false;
	public void setInAskCallandProcces(boolean inCall)
	{
		if (isInAskCall == inCall)
			return;
		isInAskCall = inCall;
		if (isInAskCall)
			startTimeout();
		else stopTimeout();
	}

	public void setInAskCall(boolean inCall)
	{
		if (isInAskCall == inCall)
			return;
		isInAskCall = inCall;
	}

	protected boolean HasCall = false;
	private boolean  AskCall = false;
	protected boolean caller = false;
	protected boolean receiver = false;
	/**
	 * Same pattern for HasCall: start polling on true, stop on false.
	 */
	public void setHasCallandProcces(boolean inCall)
	{
		if (HasCall == inCall)
			return;
		HasCall = inCall;
		if (HasCall)
			startTimeout();
		else stopTimeout();
	}

	public void setAskCallandProcces(boolean inCall)
	{
		if (HasCall == inCall)
			return;
		HasCall = inCall;
		if (HasCall)
			startTimeout();
		else stopTimeout();
	}

	public void setHasCall(boolean inCall)
	{
		if (HasCall == inCall)
			return;
		HasCall = inCall;
	}

	public void setAskCall(boolean inCall){
		if (AskCall == inCall)
			return;
		AskCall= inCall;
	}


	/**
	 * Runs from bus messages and every 5 seconds from the poll timer. For each open RTC group it
	 * fetches RTC signal messages with arguments 0 and 1 and passes the list to
	 * checkCurrentMessageCalls, which acts on its first element. closeAllRTC runs first unless a
	 * call screen is showing.
	 */
	public boolean checkCurrentCallStatus(){
			ExternUserGroupVL activeGroups = getBO(RTCSignalBO.class).getOpenRTCGroups();
			if (activeGroups != null && activeGroups.size() != 0) {
				if (!isInVideoConfOrDialerActivity()) {
					closeAllRTC();
				}
				for (ExternUserGroupVO g : activeGroups) {
					MessageVL lastRTC = getBO(MessageBO.class).getLastMessagesOfType(g.getExternUserGroupId(), MessageType.RTC_SIGNAL, 0L, 1L);
					checkCurrentMessageCalls(lastRTC);
				}
			}
		return false;
	}

	protected void closeAllRTC(){

	}

	protected boolean isInVideoConfOrDialerActivity(){
		return false;
	}

	/**
	 * Reads "operation" from the message body JSON, marks the message read and syncs it. "dial":
	 * true if already in a call; an admin sets has-call only when "device_caller" is this device,
	 * others always. "pick_up" in the group's call screen: in-call if this device is caller or
	 * receiver, else the screen is finished. Any other operation clears both flags and finishes
	 * the screen. Malformed JSON or missing keys are printed and give false.
	 */
	public boolean checkCurrentMessageCalls(MessageVL lastRTC)
	{
		try {
			if ((lastRTC != null) && (lastRTC.size() != 0)) {
				MessageVO lastMessage = lastRTC.get(0);
				notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				String data = lastMessage.getBody();
				JSONObject jsonObject = new JSONObject(data);
				String action = jsonObject.getString("operation");


				readMessages(lastMessage.getGroupId());
				if (!lastMessage.isRead())
				{
					lastMessage.setIsRead(true);
					lastMessage.setReadDate(new Date());
					lastMessage.setStatus(SyncStatus.NotSent);
					lastMessage.save(); // Read message
					getBO(MessageBO.class).doSyncMessage(lastMessage);
				}

				if (action.equals("dial")) {
					if (isInCall) {
						return true;
					} else if (getBO(ExternUserGroupBO.class).getGroupById(lastMessage.getGroupId()).getMyRole() == GroupMemberRole.ADMIN) {
						if (jsonObject.getString("device_caller").equals(Utils.getDeviceID())) {
							setHasCallandProcces(true);
						}
					} else {
						setHasCallandProcces(true);
					}
				} else if (action.equals("pick_up")) {
					if (!currentActivityIsRtcForExternUserGroupId(lastMessage.getGroupId())) {

					} else {
						String receiver = jsonObject.getString("device_receiver");
						String caller = jsonObject.getString("device_caller");

						if (receiver.equals(Utils.getDeviceID()) || caller.equals(Utils.getDeviceID())) {
							setInCallandProcces(true);
						}
						else {
							currentActivity.finish();
						}
					}
				}
				else {
					notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
					if (!currentActivityIsRtcForExternUserGroupId(lastMessage.getGroupId())) {

					} else {
						setHasCallandProcces(false);
						setInCallandProcces(false);
						currentActivity.finish();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Variant for ask-call state: marks the message read and saves it without syncing, and only
	 * "dial" from another user acts, starting the ask-call flag and the poll.
	 */
	public boolean checkCurrentMessageCallsNull(MessageVL lastRTC)
	{
		try {
			if ((lastRTC != null) && (lastRTC.size() != 0)) {
				MessageVO lastMessage = lastRTC.get(0);
				notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				String data = lastMessage.getBody();
				JSONObject jsonObject = new JSONObject(data);
				String action = jsonObject.getString("operation");

				if (!lastMessage.isRead())
				{
					lastMessage.setIsRead(true);
					lastMessage.setReadDate(new Date());
					lastMessage.setStatus(SyncStatus.NotSent);
					lastMessage.save(); // Read message

				}

				if (action.equals("dial")) {
					if (isInAskCall) {
						return true;
					} else if (!lastMessage.isMine() ){
						setAskCallandProcces(true);
					}
				} else if (action.equals("pick_up")) {
				}
				else {
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	protected ChatLineResponse chatLine = null;
	/**
	 * Code string to the last value seen for it, merged in processMessage.
	 */
	public Map<String, String> ticSalutMap = new HashMap<String, String>();

	private void readMessages(String orEmpty) {
	}
	private void closeProcess() {
	}

	protected void notification_call(String action)
	{
	}

	/**
	 * Returns true here, so the pick_up and other-operation branches always act unless a subclass
	 * overrides this.
	 */
	protected boolean currentActivityIsRtcForExternUserGroupId(String string) {
		return true;
	}

	protected void validationChat(String externalUserId, String validationCode)
	{
	}

	private Timer timeout;
	/**
	 * Replaces any running poll with a new daemon timer that first checks after 5 s, then every 5
	 * s. Synchronized with stopTimeout so two timers cannot overlap.
	 */
	protected synchronized void startTimeout()
	{
		stopTimeout();
		timeout = new Timer(true);
		TimerTask checkTask = new TimerTask()
		{
			@Override
			public void run()
			{
				checkCurrentCallStatus();
			}
		};
		timeout.scheduleAtFixedRate(checkTask, 5 * 1000l, 5 * 1000l);
	}

	protected synchronized void stopTimeout()
	{
		if (timeout != null)
			{
			timeout.cancel();
			timeout = null;
		}
	}

	/**
	 * Uses the keyguard lock created in createWakeLocks.
	 */
	public void disableKeyguardLock()
	{
		keyguardLock.disableKeyguard();
	}

	public void reenableKeyguardLock()
	{
		keyguardLock.reenableKeyguard();
	}

	/**
	 * The full lock turns the screen on when acquired (ACQUIRE_CAUSES_WAKEUP); the partial lock
	 * keeps the CPU running, and ON_AFTER_RELEASE keeps the screen on briefly after release.
	 */
	protected void createWakeLocks()
	{
		PowerManager powerManager = (PowerManager) getAppContext().getSystemService(Context.POWER_SERVICE);
		fullWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MediktorCore:Loneworker - FULL WAKE LOCK");
		partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MediktorCore:Loneworker - PARTIAL WAKE LOCK");
		KeyguardManager keyguardManager = (KeyguardManager) getAppContext().getSystemService(Activity.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("TAG");
	}

	public IAppConfigManager getAppConfigManager() {
		return appConfigManager;
	}
	IMediktorScreensConfig mediktorScreensConfig = null;
	/**
	 * Uses the config manager's screens config when it supplies one, else the default. Cached
	 * after the first call, so a later setAppConfigManager does not change it.
	 */
	public IMediktorScreensConfig getMediktorScreensConfig()
	{
		if (mediktorScreensConfig == null)
		{
			if (appConfigManager != null && appConfigManager.getMediktorScreensConfig() != null)
			{
				mediktorScreensConfig = appConfigManager.getMediktorScreensConfig();
			}
			else
			{
				mediktorScreensConfig = new MediktorScreensConfigDefault();
			}
		}
		return mediktorScreensConfig;
	}

	public void setAppConfigManager(IAppConfigManager appConfigManager) {
		this.appConfigManager = appConfigManager;
	}
}
