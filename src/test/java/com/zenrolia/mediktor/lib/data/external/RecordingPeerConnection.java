package com.zenrolia.mediktor.lib.data.external;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the library's connection with the socket left out. Requests go through the real
 * queue and pending-reply table and are recorded as the text that would be sent; replies are fed
 * in as the server's text.
 */
public class RecordingPeerConnection extends PeerConnectionRunnable {

	public final List<String> sent = new ArrayList<String>();

	/** Starts the library as the host app does, pointed at this machine, with this connection. */
	public static RecordingPeerConnection startLibrary() {
		return startLibrary(new MediktorConfig(), MediktorCoreApp::new);
	}

	/** The same with the host's own config and library class, which bring the host's screens. */
	public static <C extends MediktorConfig> RecordingPeerConnection startLibrary(C config, BiFunction<Application, C, ?> library) {
		config.wsUsr = "test";
		config.wsPwd = "test";
		config.mediktorEnvironment = EnvironmentEnum.LOCAL;
		config.extendClass(RecordingPeerConnection.class, PeerConnectionRunnable.class);
		takeOverFromTheApp();
		library.apply(RuntimeEnvironment.getApplication(), config);
		return (RecordingPeerConnection) MediktorCoreApp.getInstance().getPeerConnection();
	}

	/**
	 * The app's start (App) has made its own library already, and the business objects (one of each
	 * in the process) may still wait for its syncs, or those of an earlier test's: those end, and a
	 * library started in a test makes a new database, and with it its first sync.
	 */
	public static void takeOverFromTheApp() {
		MediktorCoreApp.getInstance().stopSyncs();
		OpenHelperManager.setHelper(null);
		RuntimeEnvironment.getApplication().deleteDatabase("ormliteDb.dat");
	}

	@Override
	public synchronized void checkMediktorPeerConnection() {
	}

	@Override
	public synchronized boolean isConnectionPrepared() {
		return true;
	}

	@Override
	protected synchronized void sendText(String text) {
		sent.add(text);
	}

	public void receive(String text) {
		onTextMessageReceived(text);
	}

	/** The last request sent with this method, as JSON. */
	public JSONObject lastSent(String method) throws Exception {
		for (int i = sent.size() - 1; i >= 0; i--) {
			JSONObject request = new JSONObject(sent.get(i));
			if (method.equals(request.getString("method"))) {
				return request;
			}
		}
		return null;
	}
}
