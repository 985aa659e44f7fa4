package com.zenrolia.mediktor.lib.data.external;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
		MediktorConfig config = new MediktorConfig();
		config.wsUsr = "test";
		config.wsPwd = "test";
		config.mediktorEnvironment = EnvironmentEnum.LOCAL;
		config.extendClass(RecordingPeerConnection.class, PeerConnectionRunnable.class);
		new MediktorCoreApp(RuntimeEnvironment.getApplication(), config);
		return (RecordingPeerConnection) MediktorCoreApp.getInstance().getPeerConnection();
	}

	public static void stopLibrary() {
		MediktorCoreApp.getInstance().releaseHelper();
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
