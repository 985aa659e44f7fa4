/*
 * Checks WebServiceRequestQueueDispatcher with a limit of two running operations. The callback
 * records each start, and later operations wait in arrival order. A finish, or a cancel by request
 * hash, lets the next waiting operation start.
 */
package com.zenrolia.mediktor.lib.data.external.requestQueue;

import static org.junit.Assert.assertEquals;

import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request queue: a bounded number of requests at once, in the order they came. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceRequestQueueDispatcherTest {

	private final List<WebSocketOperation> started = new ArrayList<WebSocketOperation>();
	/**
	 * started::add is the start callback, so started lists operations in the order the queue
	 * launched them; 2 is the limit.
	 */
	private final WebServiceRequestQueueDispatcher queue = new WebServiceRequestQueueDispatcher(started::add, 2);

	private WebSocketOperation operation(String method) {
		return new WebSocketOperation(method, new JSONObject(), null);
	}

	@Test
	public void requestsPastTheLimitWaitUntilOneFinishesOrIsCancelled() {
		WebSocketOperation first = operation("a");
		WebSocketOperation second = operation("b");
		WebSocketOperation third = operation("c");
		WebSocketOperation fourth = operation("d");
		queue.addNewOperationToQueue(first);
		queue.addNewOperationToQueue(second);
		queue.addNewOperationToQueue(third);
		queue.addNewOperationToQueue(fourth);
		assertEquals(2, started.size());

		first.operationDidFinish();
		assertEquals(3, started.size());
		assertEquals("c", started.get(2).getMethod());

		queue.cancelOperation(second.getRequestHash());
		assertEquals(4, started.size());
		assertEquals("d", started.get(3).getMethod());

		// Finishing twice frees one place only.
		first.operationDidFinish();
		queue.addNewOperationToQueue(operation("e"));
		queue.addNewOperationToQueue(operation("f"));
		// c and d are running at this point, so e and f both wait and started stays at four.
		assertEquals(4, started.size());
	}
}
