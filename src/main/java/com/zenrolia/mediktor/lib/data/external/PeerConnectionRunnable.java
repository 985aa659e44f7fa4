/*
 * Keeps one OkHttp WebSocket to the peer-connection server and runs request/response operations
 * and server pushes over it. Operations from the dispatcher get the shared device and user fields
 * written into their JSON and are stored in pushQueue under their request hash. They are sent at
 * once when the socket is open, or left unsent and flushed by checkPushQueue once onOpen fires.
 * Listener callbacks act only for the current connSession and hand their work to the single-thread
 * connectionOperationQueue, so replies, close handling and state notices run in order off the
 * socket thread. Replies are matched by hash and go through processar to the target bean; messages
 * without result and hash are pushes routed by method name. An unexpected close marks pending
 * operations unsent and starts a timer that retries until a connection object exists again.
 */
package com.zenrolia.mediktor.lib.data.external;

import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.data.external.requestQueue.WebServiceRequestQueueDispatcher;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.model.support.ExceptionIgnore;
import com.zenrolia.mediktor.lib.model.support.GenericBusParams;
import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.helper.ConnectionChangeVO;
import com.zenrolia.mediktor.lib.utils.IMediktorBean;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PeerConnectionRunnable {
	/**
	 * Operations awaiting a reply, keyed by request hash; an entry leaves when a reply with that
	 * hash arrives or the operation is stopped, and a second operation with the same hash replaces
	 * the first.
	 */
	private volatile Hashtable<String,WebSocketOperation> pushQueue = new Hashtable<String,WebSocketOperation>();
	/**
	 * Plain marker object: non-null means a connection has been created (isConnectionCreated); it
	 * is reset to null on close or failed creation, which is what the retry loop waits on.
	 */
	private volatile Object conn;
	private volatile WebSocket connSession;
	protected volatile MediaPlayer mPlayer;

	/**
	 * Zero core threads and a maximum of one, so queued tasks run one at a time in submission
	 * order; the idle worker ends after 600 seconds, and once 1000 tasks are waiting the default
	 * policy makes execute throw.
	 */
	private volatile ThreadPoolExecutor connectionOperationQueue = new ThreadPoolExecutor(
			0, 1, 600L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1000)
	);

	private static final Gson serializer = new GsonBuilder().create();

	/**
	 * Each operation the dispatcher releases is stamped and sent through startWebSocketOperation.
	 */
	WebServiceRequestQueueDispatcher requestQueueDispatcher = new WebServiceRequestQueueDispatcher((operation) -> {
		startWebSocketOperation(operation);
	}, 20);

	/**
	 * Set true only by onOpen for the current socket; cleared on creation, failure and close.
	 */
	boolean connectionIsOpen = false;

	/**
	 * Daemon timer, so a pending reconnect never keeps the process alive.
	 */
	Timer reconnectTimer = new Timer(true);
	TimerTask reconnectTimerTask = null;

	/**
	 * OkHttp pings every 20 seconds; a missing pong fails the socket, which reaches onFailure and
	 * starts a reconnect.
	 */
	OkHttpClient client = new OkHttpClient.Builder()
			.pingInterval(20, TimeUnit.SECONDS)
			.build();

	public void sendNewOperation(WebSocketOperation operation) {
		requestQueueDispatcher.addNewOperationToQueue(operation);
	}

	/**
	 * Every managed key is removed first so a value from an earlier send cannot survive when its
	 * source is now absent, for example coordinates after location is lost; a JSONException leaves
	 * the object partly updated.
	 */
	public void updateUserVars(JSONObject jsonObj_)
	{

		try {
			ServerInfoVO userInfo = MediktorCoreApp.getInstance().getServerInfo();
			jsonObj_.remove("latitude");
			jsonObj_.remove("longitude");
			jsonObj_.remove("locationAccuracy");
			jsonObj_.remove("altitude");
			jsonObj_.remove("altitudeAccuracy");
			jsonObj_.remove("appVersion");
			jsonObj_.remove("apiVersion");
			jsonObj_.remove("language");
			jsonObj_.remove("preferredLanguage");

			jsonObj_.remove("deviceId");
			jsonObj_.remove("deviceType");
			jsonObj_.remove("deviceToken");
			jsonObj_.remove("appId");
			jsonObj_.remove("timezone");
			jsonObj_.remove("timezoneRaw");
			jsonObj_.remove("platformVersion");

			jsonObj_.put("apiVersion", "4.0.4");
			jsonObj_.put("platformVersion", Build.VERSION.SDK_INT);

			// timezoneRaw ignores daylight saving and timezone includes it now: a UTC+1 zone in
			// summer gives 3600000 ms, so 60 minutes raw, and 7200000 ms, so 120 minutes current.
			jsonObj_.put("timezoneRaw",TimeUnit.MINUTES.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS));
			jsonObj_.put("timezone",TimeUnit.MINUTES.convert(TimeZone.getDefault().getOffset(new Date().getTime()), TimeUnit.MILLISECONDS));

			String locale = (Locale.getDefault()).toString();
			IAppConfigManager configManager = MediktorCoreApp.getInstance().getAppConfigManager();
			// A configured language wins; otherwise the device locale string such as "en_US" is
			// sent.
			jsonObj_.put("preferredLanguage",configManager.getPredefinedLanguage()!=null?configManager.getPredefinedLanguage():locale);

			jsonObj_.put("language",userInfo.getLanguage());

			// vars de usuario, comunes a todas las peticiones
			jsonObj_.put("deviceId", Utils.getDeviceID());
			if (configManager != null) {
				String token = configManager.getDeviceToken();
				String appId = configManager.getAppPackage();
				String appVersion = configManager.getAppVersionName();
				// Null or blank values are skipped, so after the removals above the key stays
				// absent.
				if ((token != null) && (!"".equals(token.trim())))
					jsonObj_.put("deviceToken", token);
				if ((appId != null) && (!"".equals(appId.trim())))
					jsonObj_.put("appId", appId);
				if ((appVersion != null) && (!"".equals(appVersion.trim())))
					jsonObj_.put("appVersion", appVersion);
			}
			jsonObj_.put("deviceType", "ANDROID");
			Location loc = MediktorCoreApp.getInstance().getLastLocation();
			// Without a known location no coordinate keys are written.
			if (loc != null) {
				jsonObj_.put("latitude", loc.getLatitude());
				jsonObj_.put("longitude", loc.getLongitude());
				if (loc.hasAccuracy())
					jsonObj_.put("locationAccuracy", loc.getAccuracy());
				if (loc.hasAltitude())
					jsonObj_.put("altitude", loc.getAltitude());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Order matters: fields are refreshed and the bean's error cleared before subscribers are
	 * told, so they see the cleared state, and only then is the text sent.
	 */
	protected void startWebSocketOperation(WebSocketOperation operation) {
		updateUserVars(operation.getValue());
		operation.getObject().clearError();;
		operation.notifySubscribers();

		sendOperation(operation);
	}

	/**
	 * The operation is stored before sending so a fast reply finds it by hash; a socket created
	 * here is not yet open, so the operation stays unsent until checkPushQueue runs from onOpen.
	 */
	protected synchronized void sendOperation(WebSocketOperation operation) {
		checkMediktorPeerConnection();

		operation.operationDidStart();
		pushQueue.put(operation.getRequestHash(), operation);
		if (isConnectionPrepared()) {
			operation.setSession(connSession);
			sendText(operation.getTextToSend());
			operation.setSent(true);
		} else {
			operation.setSent(false);
		}
	}

	/**
	 * With no session the text is dropped, while the debug log still records it as sent.
	 */
	protected synchronized void sendText(String txt) {
		try {
			if (connSession != null) {
				connSession.send(txt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (GlobalConstants.isDebugMode())
			Log.i("Mediktor-WS", "SENT --> " + txt);
	}

	/**
	 * A ServerInfoVO is swapped for the app's shared instance so the reply updates that object;
	 * the finally block notifies the bean's subscribers on every path, with op as notification
	 * type and errorObject as the operation object.
	 */
	protected void processar(IMediktorBean bean, String op, Object data, Object errorObject) {
		if (bean instanceof ServerInfoVO)
		{
			bean = MediktorCoreApp.getInstance().getServerInfo();
		}

		try {
			parseWebServiceResponse(bean, op, data);
		} catch (Exception e) {
			if (GlobalConstants.isDebugMode()) {
				Log.i("Mediktor-WS", "Error en doInBackGround: " + e.getClass() + " :: " + e.getMessage());
				e.printStackTrace();
			}
			// Generamos la error de forma programatica para que se muestre como el resto.
			try {
				// A failed parse is fed back as an exception wrapping the original, so the bean
				// records an error like any other service error; a second failure is swallowed.
				parseWebServiceResponse(bean, op, new Exception(Utils.getText("error_web_services"), e));
			} catch (Exception err) {
			}
		} finally {
			// An error code of "ME666" logs the user out, and an ExceptionIgnore is marked as
			// already shown.
			if (bean.hasError()) {
				// Si el error es ME666, cerramos la sesion del usuario
				if ((bean.getErrorCode() != null) && (bean.getErrorCode().equals("ME666"))) {
					MediktorCoreApp.getBO(ConfigurationBO.class).doLogout();
				}
				if (bean.getError() instanceof ExceptionIgnore) {
					bean.setErrorShown(true);
				}
			}
			GenericBusParams busData = new GenericBusParams();
			busData.setOperationObject(errorObject);
			busData.setNotificationType(op);
			bean.notifySubscribers(busData);
		}
	}

	/**
	 * A string that parses as JSON is passed on as a JSONObject; other strings, exceptions and
	 * objects reach loadDataFromService unchanged.
	 */
	protected void parseWebServiceResponse(IMediktorBean bean, String notificationType, Object response_) throws Exception {
		JSONObject jsonObj = null;
		if (response_ instanceof String) {
			try {
				jsonObj = new JSONObject((String) response_);
				response_ = jsonObj;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		bean.loadDataFromService(notificationType, response_);
	}

	/**
	 * Removes the operation from both the pending map and the dispatcher and detaches its session;
	 * a synchronous stop hands the result to the operation queue, an async one queues the
	 * operation again.
	 */
	public synchronized void stopWebsocketOperation(WebSocketOperation operation, boolean asyncOperation, Exception ex) {
		operation.operationDidFinish();
		operation.setSent(false);
		pushQueue.remove(operation.getRequestHash());
		requestQueueDispatcher.cancelOperation(operation.getRequestHash());


		WebSocket conn = operation.getSession();

		operation.setSession(null);

		// A synchronous stop delivers the given error, or an ExceptionIgnore when there is none,
		// to the bean, from the operation queue rather than under this lock (see notifyConnectionState).
		// An async stop queues the same operation again through the dispatcher.
		if (!asyncOperation) {
			connectionOperationQueue.execute(() -> processar(operation.getObject(), operation.getMethod(), (ex == null) ? new ExceptionIgnore() : ex,operation));
		} else {
			sendNewOperation(operation);
		}
	}

	/**
	 * Every stop passes a null error, so each bean receives an ExceptionIgnore through processar;
	 * a copy is iterated because each stop removes its entry from pushQueue.
	 */
	protected synchronized void clearPushQueueWithoutError() {
		// Stop all pending operations
		// Copied under the queue's own lock: the socket's thread removes the operations it answers.
		Hashtable<String,WebSocketOperation> tmpOperationQueue;
		synchronized (pushQueue) {
			tmpOperationQueue = new Hashtable<String,WebSocketOperation>(pushQueue);
		}

		for (String requestKey : tmpOperationQueue.keySet()) {
			WebSocketOperation operation = tmpOperationQueue.get(requestKey);
			stopWebsocketOperation(operation, false, null);
		}
	}

	/**
	 * Only unsent operations are written, each flagged sent just before its text goes out, so a
	 * second call sends nothing new.
	 */
	protected synchronized void checkPushQueue()
	{
		if (isConnectionPrepared())
		{
			if (pushQueue != null && pushQueue.size() > 0) {
				for (String key : pushQueue.keySet()) {
					WebSocketOperation operation = pushQueue.get(key);
					if (!operation.isSent()) {
						operation.setSent(true);
						sendText(operation.getTextToSend());
					}
				}
			}
		}
	}

	public synchronized boolean isConnectionCreated()
	{
		return (conn != null);
	}

	/**
	 * Needs the marker, a socket object and a completed onOpen; a socket still connecting reports
	 * false.
	 */
	public synchronized boolean isConnectionPrepared()
	{
		return isConnectionCreated() && (connSession != null) && connectionIsOpen;
	}

	/**
	 * Published from the operation queue, never under this object's lock: the delivery waits for
	 * the main thread, which may itself be waiting for the lock to send an operation (a timer
	 * thread stops or reopens the connection while the screens send requests).
	 */
	protected void notifyConnectionState() {
		connectionOperationQueue.execute(() -> {
			ConnectionChangeVO changeObject = new ConnectionChangeVO();
			changeObject.setConnectionOk(isConnectionPrepared());
			changeObject.notifySubscribers();
		});
	}

	/**
	 * Does nothing to an existing connection; otherwise builds a URI carrying the user's auth
	 * parameters, a Basic Authorization header from "user:password" encoded as Base64 without line
	 * breaks, and a userinfo header holding the JSON from updateUserVars.
	 */
	public synchronized void checkMediktorPeerConnection()
	{
		if (!isConnectionCreated()) {
			Log.d("Mediktor-CONNECTION", "CREATING CONNECTION");
			try {
				connectionIsOpen = false;
				// The marker is set before the socket is built, so calls made meanwhile and the
				// retry loop treat the connection as created; on an exception it is cleared and a
				// retry is scheduled.
				conn = new Object();

				final String uri = GlobalConstants.getWsPeerconnectionUrl() + "?" + MediktorCoreApp.getBO(ConfigurationBO.class).getExternUserAuthParams();

				String apiUser = GlobalConstants.getWsUsr();
				String apiPwd = GlobalConstants.getWsPwd();
				String credentials = apiUser + ":" + apiPwd;
				String base64EncodedCredentials = new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP),"UTF-8");

				JSONObject userinfo = new JSONObject();
				updateUserVars(userinfo);

				Request request = new Request.Builder()
						.addHeader("userinfo", userinfo.toString())
						.addHeader("Authorization", "Basic " + base64EncodedCredentials)
						.url(uri)
						.build();

				WebSocketListener listener = new WebSocketListener() {
					@Override
					public void onFailure(WebSocket webSocket, Throwable t, Response response) {
						super.onFailure(webSocket, t, response);
						// Identity with connSession filters callbacks from a socket that was
						// replaced, so a stale socket never changes the current state.
						if (connSession == webSocket) {
							connectionIsOpen = false;
							Log.d("Mediktor-CONNECTION", "CONNECTION ERROR");
							connectionOperationQueue.execute(new Runnable() {
								@Override
								public void run() {
									connectionClosed(webSocket, false);
								}
							});
						} else {
							Log.d("Mediktor-CONNECTION", "CONNECTION ERROR (NON MAIN CONNECTION)");
						}
					}

					@Override
					public void onMessage(WebSocket webSocket, final String text) {
						super.onMessage(webSocket, text);
						if (connSession == webSocket) {
							connectionOperationQueue.execute(new Runnable() {
								@Override
								public void run() {
									onTextMessageReceived(text);
								}
							});
						} else {
							// A message from a socket that is no longer current closes that socket
							// instead of being handled.
							closeSocketSilent(webSocket);
						}
					}

					@Override
					public void onOpen(WebSocket webSocket, Response response) {
						super.onOpen(webSocket, response);
						if (connSession == webSocket) {
							connectionIsOpen = true;
							Log.d("Mediktor-CONNECTION", "CONNECTION OPEN");
							// Waiting operations are flushed before the new state is published.
							connectionOperationQueue.execute(new Runnable() {
								@Override
								public void run() {
									checkPushQueue();
									notifyConnectionState();
								}
							});
						} else {
							Log.d("Mediktor-CONNECTION", "CONNECTION OPEN (NON MAIN CONNECTION)");
							closeSocketSilent(webSocket);
						}
					}

					@Override
					public void onClosing(WebSocket webSocket, int code, String reason) {
						super.onClosing(webSocket, code, reason);
						// Answer the peer's close so the handshake completes and onClosed is reached.
						closeSocketSilent(webSocket);
					}

					@Override
					public void onClosed(WebSocket webSocket, int code, String reason) {
						super.onClosed(webSocket, code, reason);
						if (connSession == webSocket) {
							connectionIsOpen = false;
							Log.d("Mediktor-CONNECTION", "CONNECTION CLOSED");
							// The socket is captured now because connSession may change before the
							// task runs; connectionClosed then ignores it if replaced, and close
							// code 4003 also wipes the stored server info.
							final WebSocket closedSession = connSession;
							connectionOperationQueue.execute(new Runnable() {
								@Override
								public void run() {
									connectionClosed(closedSession, false);
									if (code == 4003) {
										// logout force
										MediktorCoreApp.getBO(ConfigurationBO.class).wipeout(MediktorCoreApp.getInstance().getServerInfo());
									}
								}
							});
						} else {
							Log.d("Mediktor-CONNECTION", "CONNECTION CLOSED (NON MAIN CONNECTION)");
						}
					}
				};

				// newWebSocket returns at once and connects in the background; onOpen later sets
				// connectionIsOpen.
				connSession = client.newWebSocket(request, listener);
				notifyConnectionState();

			} catch (Exception e) {
				e.printStackTrace();
				conn = null;
				connSession = null;
				notifyConnectionState();
				startRetryConnectionTimeout();
			}
		}

		// si la configuracion nos ha ordenado cerrar el websocket, arrancamos el temporizador de segundo plano
		if (MediktorCoreApp.getInstance().shouldCloseWebSocket())
			MediktorCoreApp.getInstance().startBackgroundTimer();
	}

	/**
	 * Closes with status 1000; a null socket is ignored and exceptions are printed only.
	 */
	public void closeSocketSilent(WebSocket ws) {
		if (ws == null)
			return;

		try {
			ws.close(1000, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling and clearing the task first stops any retry; the running loop also ends because
	 * it checks the field. The true flag ends pending operations silently.
	 */
	public synchronized void stopMediktorPeerConnection() {
		if (reconnectTimerTask != null) {
			reconnectTimerTask.cancel();
			reconnectTimerTask = null;
		}
		connectionClosed(connSession, true);
	}

	/**
	 * Acts only for the current socket, so a late call for a replaced or already closed socket
	 * does nothing. With noReconnect the pending operations are ended silently; otherwise they stay
	 * queued, marked unsent, and are resent once the retry reconnects.
	 */
	public synchronized void connectionClosed(WebSocket webSocket, boolean noReconnect) {
		// All three must be non-null, so a second close after the first has cleared connSession
		// does nothing.
		if ((conn != null) && (webSocket != null) && (connSession != null)) {
			if (connSession != webSocket)
				return;

			conn = null;
			if (connSession != null) {
				WebSocket conn = connSession;
				connSession = null;
				closeSocketSilent(conn);
			}
			if (noReconnect) {
				clearPushQueueWithoutError();
			} else {
				notifyConnectionState();
				for (WebSocketOperation item : pushQueue.values()) {
					item.setSent(false);
					item.setSession(null);
				}
				// Ignored when a retry task is already pending.
				startRetryConnectionTimeout();
			}
		}
	}

	/**
	 * Skipped when a task is pending or the app says the socket should stay closed. Example:
	 * creation throws at 0 s; the first attempt runs at 3 s, and if it throws too the catch cannot
	 * schedule again, so the loop retries at 6 s, stopping once conn is set.
	 */
	protected void startRetryConnectionTimeout() {
		// si ya estaba creado no hacer nada
		if ((reconnectTimerTask != null) || (MediktorCoreApp.getInstance().shouldCloseWebSocket()))
			return;

		reconnectTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					while ((conn == null) && (reconnectTimerTask != null)) {
						checkMediktorPeerConnection();
						Thread.sleep(3000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Clearing the field lets a later close schedule a new task.
					reconnectTimerTask = null;
				}
			}
		};

		reconnectTimer.schedule(reconnectTimerTask, 3000);
	}

	/**
	 * Messages addressed to another extern user or device are dropped before anything else
	 * happens.
	 */
	protected void onTextMessageReceived(String txtReceived)
	{
		if (GlobalConstants.isDebugMode())
			Log.i("Mediktor-WS", "RECEIVED --> " + txtReceived);
		try
		{
			JSONObject jsonObject = new JSONObject(txtReceived);
			String method = (jsonObject.isNull("method"))?null:jsonObject.getString("method");
			String hash = (jsonObject.isNull("hash"))?null:jsonObject.getString("hash");
			String result = (jsonObject.isNull("result"))?null:jsonObject.getString("result");
			Object data = (jsonObject.isNull("value"))?null:jsonObject.get("value");
			String originId = (jsonObject.isNull("externUserId"))?null:jsonObject.getString("externUserId");
			String deviceId = (jsonObject.isNull("deviceId"))?null:jsonObject.getString("deviceId");
			// ignoramos mensajes dirigidos a otro usuario o dispositivo
			if ((originId != null) && (!originId.equals(MediktorCoreApp.getInstance().getExternUserId())))
				return;
			if ((deviceId != null) && (!deviceId.equals(Utils.getDeviceID())))
				return;

			String sound = (jsonObject.isNull("sound"))?null:jsonObject.getString("sound");
			String alertText = (jsonObject.isNull("text"))?null:jsonObject.getString("text");
// A sound name such as "alert" is looked up as raw resource "sound_alert"; getIdentifier returns 0
// when none exists, so nothing plays, otherwise the previous player is stopped and released first.
if (sound!=null){
 String soundNom = "sound_" + sound;
	try {


		 int resId =  MediktorCoreApp.getInstance().getAppContext().getResources().getIdentifier(soundNom, "raw", MediktorCoreApp.getInstance().getAppContext().getPackageName());

		if (resId>0){
			if (mPlayer!=null) {
				mPlayer.stop();
				mPlayer.release();

			}

			mPlayer = MediaPlayer.create(MediktorCoreApp.getInstance().getAppContext(),resId);
			mPlayer.start();
		}
	}catch (Exception e){e.printStackTrace();}
}


			// A reply needs both result and hash; an unknown hash is ignored, and a result other
			// than "ok" or "ko" removes the operation without calling processar.
			if ((result != null) && (hash != null)) {
				// es una respuesta a un mediktor action. La procesamos como si nos lo hiciera el parseWebServiceResponse de un action
				WebSocketOperation operation = pushQueue.get(hash);
				if (operation != null) {
					// Subscribers hear of the operation and it is finished and removed before its
					// bean is processed.
					operation.notifySubscribers();
					operation.operationDidFinish();
					pushQueue.remove(hash);
					if (result.equals("ok")) {
						processar(operation.getObject(), method, data, operation);
					} else if (result.equals("ko")) {
						processar(operation.getObject(), method, new Exception(Utils.getText("error_web_services")), operation);
					}
				}

			} else {
				// es PUSH. Actualmente, solo entregamos la info a los business objects correspondientes
				if (method != null) {
					// With a value the push is parsed into the matching bean; without one it
					// triggers a full refresh, so {"method":"message"} alone runs doSyncMessages.
					if (method.equals("serverInfo")) {
						if (data != null)
							processar(MediktorCoreApp.getInstance().getServerInfo(), method, data, null);
						else
							MediktorCoreApp.getBO(ConfigurationBO.class).doGetServerInfo();

					} else if (method.equals("message")) {
						if (data != null)
							processar(new MessageVO(), method, data, null);
						else
							MediktorCoreApp.getBO(MessageBO.class).doSyncMessages();

					} else if ((method.equals("relation")) || (method.equals("chatLine"))) {
						if (data != null)
							processar(new ExternUserGroupVO(), method, data, null);
						else
							MediktorCoreApp.getBO(ExternUserGroupBO.class).doSyncGroups();
					} else if (method.equals("externUserStatus")) {
						if (data != null) {
				// The value may arrive as a JSONObject or as JSON text; a user already known
				// locally is updated with the original value, and an unknown one is fetched by id.
				JSONObject jsonData = (data instanceof JSONObject)?(JSONObject)data:null;
							if (data instanceof String) {
				jsonData = new JSONObject((String)data);
							}
							String externUserId = jsonData.getString("externUserId");
							if (externUserId != null) {
				ExternUserVO user = MediktorCoreApp.getBO(ExternUserBO.class).getUserById(externUserId);
				if (user == null)
					MediktorCoreApp.getBO(ExternUserBO.class).doGetExternUserById(externUserId);
				else
					processar(user, method, data, null);
							}
						} else {
							MediktorCoreApp.getBO(ExternUserGroupBO.class).doSyncGroups();
						}
					} else if (method.equals("valuation")) {
						// A valuation push without a value is ignored.
						if (data != null)
							processar(new ExternUserValuationVO(), method, data, null);

					}
				}
			}

		}
		catch (Exception e)
		{
			// Malformed JSON or any failure while handling drops the message after printing the
			// trace.
			e.printStackTrace();
		}
	}
}
