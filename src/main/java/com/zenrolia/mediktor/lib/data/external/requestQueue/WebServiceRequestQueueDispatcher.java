package com.zenrolia.mediktor.lib.data.external.requestQueue;

import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Hands queued operations to the connection in the order they came, with at most a given number
 * of them running at once; a finished or cancelled operation frees its place for the next.
 */
public class WebServiceRequestQueueDispatcher {

	public interface OperationStarter {
		void startOperation(WebSocketOperation operation);
	}

	private final OperationStarter starter;
	private final int maxRunning;
	private final LinkedHashMap<String, WebSocketOperation> waiting = new LinkedHashMap<String, WebSocketOperation>();
	private final LinkedHashMap<String, WebSocketOperation> running = new LinkedHashMap<String, WebSocketOperation>();

	public WebServiceRequestQueueDispatcher(OperationStarter starter, int maxRunning) {
		this.starter = starter;
		this.maxRunning = maxRunning;
	}

	public void addNewOperationToQueue(WebSocketOperation operation) {
		synchronized (this) {
			waiting.put(operation.getRequestHash(), operation);
		}
		dispatch();
	}

	public void cancelOperation(String requestHash) {
		synchronized (this) {
			waiting.remove(requestHash);
			running.remove(requestHash);
		}
		dispatch();
	}

	/** Starts waiting operations while there is room; the starter runs outside the lock. */
	protected void dispatch() {
		List<WebSocketOperation> toStart = new ArrayList<WebSocketOperation>();
		synchronized (this) {
			while (running.size() < maxRunning && !waiting.isEmpty()) {
				String hash = waiting.keySet().iterator().next();
				WebSocketOperation operation = waiting.remove(hash);
				running.put(hash, operation);
				operation.setFinishListener(new WebSocketOperation.FinishListener() {
					@Override
					public void operationFinished(WebSocketOperation finished) {
						cancelOperation(finished.getRequestHash());
					}
				});
				toStart.add(operation);
			}
		}
		for (WebSocketOperation operation : toStart) {
			starter.startOperation(operation);
		}
	}
}
