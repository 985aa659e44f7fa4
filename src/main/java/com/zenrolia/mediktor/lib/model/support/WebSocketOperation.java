package com.zenrolia.mediktor.lib.model.support;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import okhttp3.WebSocket;
import quatavel.controller.RFMessage;

/**
 * One request over the WebSocket: its method, its parameters and the bean its reply is loaded
 * into. On the wire it is {"method", "hash", "value"}; the reply carries the same hash. It is a bus
 * message of its own, published when it starts and when its reply arrives.
 */
@SuppressWarnings("serial")
public class WebSocketOperation extends RFMessage {

	/** Told when an operation has finished, so the request queue can start the next one. */
	public interface FinishListener {
		void operationFinished(WebSocketOperation operation);
	}

	private final String method;
	private final JSONObject value;
	private final GenericVO object;
	private final String requestHash = UUID.randomUUID().toString();
	private transient volatile WebSocket session;
	private volatile boolean sent = false;
	private transient volatile FinishListener finishListener;

	public WebSocketOperation(String method, JSONObject value, GenericVO object) {
		this.method = method;
		this.value = value != null ? value : new JSONObject();
		this.object = object;
	}

	public String getMethod() {
		return method;
	}

	/** The request parameters; the connection adds the device and user fields to them. */
	public JSONObject getValue() {
		return value;
	}

	public GenericVO getObject() {
		return object;
	}

	public String getRequestHash() {
		return requestHash;
	}

	public String getTextToSend() {
		try {
			JSONObject text = new JSONObject();
			text.put("method", method);
			text.put("hash", requestHash);
			text.put("value", value);
			return text.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public WebSocket getSession() {
		return session;
	}

	public void setSession(WebSocket session) {
		this.session = session;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/** The connection calls this as it sends the operation; only its end frees its place. */
	public void operationDidStart() {
	}

	public void operationDidFinish() {
		FinishListener listener = finishListener;
		finishListener = null;
		if (listener != null) {
			listener.operationFinished(this);
		}
	}
}
