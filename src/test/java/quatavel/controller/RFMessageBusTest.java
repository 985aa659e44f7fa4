/*
 * Tests how RFMessage and the RFMessageBus singleton deliver messages: to global subscribers, to
 * subscribers of a message class and its subclasses, and to subscribers of one message or
 * value-object id. Further tests cover priority order, a single delivery per receiver, chain
 * stopping, receivers that have been garbage-collected, and the thread each execution mode runs
 * on. The bus is shared process-wide, so every test clears it before and after running. Recorders
 * append "name:MessageClass" to one synchronized log that each test compares against.
 */
package quatavel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quatavel.model.RFValueObject;

@RunWith(RobolectricTestRunner.class)
public class RFMessageBusTest {

	static class Ping extends RFMessage {}

	/**
	 * A subclass of Ping, used to show that a subscription to Ping also receives it.
	 */
	static class LoudPing extends Ping {}

	/**
	 * Its per-message subscriptions follow getId, so separate instances with the same id share
	 * them.
	 */
	static class Item extends RFValueObject {
		private final String id;
		Item(String id) { this.id = id; }
		@Override public String getId() { return id; }
	}

	/** Records what it got into a shared log, as "name:MessageClass". */
	static class Recorder implements RFMessageReceiver {
		final String name;
		final int priority;
		final List<String> log;
		final RFThreadExecutionMode mode;
		/**
		 * Volatile because processMessage may run on a background or main-looper thread while the
		 * test thread reads it.
		 */
		volatile Thread lastThread;
		/**
		 * When set, the receiver sets continueNotification to false, so later, lower-priority
		 * receivers are skipped for that message.
		 */
		boolean stopChain;

		Recorder(String name, int priority, List<String> log) {
			this(name, priority, log, RFThreadExecutionMode.MAINTHREAD_BLOCKING);
		}

		Recorder(String name, int priority, List<String> log, RFThreadExecutionMode mode) {
			this.name = name;
			this.priority = priority;
			this.log = log;
			this.mode = mode;
		}

		@Override public void processMessage(RFMessageNotifyParams params, RFMessage message) {
			lastThread = Thread.currentThread();
			log.add(name + ":" + message.getClass().getSimpleName());
			if (stopChain) {
				params.setContinueNotification(false);
			}
		}
		@Override public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {}
		@Override public boolean isActive() { return true; }
		@Override public int getPriority() { return priority; }
		/**
		 * The mode given at construction decides which thread the bus runs processMessage on.
		 */
		@Override public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
			return new RFMessageSubscriptionParams(mode);
		}
	}

	/**
	 * Synchronized because receivers may append from the publisher thread or a background thread.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final RFMessageBus bus = RFMessageBus.getInstance();

	@Before
	public void clearBus() {
		// Removes subscribers that earlier tests left on the singleton; the same call after each
		// test keeps this class's receivers from reaching later tests.
		bus.removeAllSubscribers();
	}

	@After
	public void clearBusAfter() {
		bus.removeAllSubscribers();
	}

	@Test
	public void publishedMessageReachesItsSubscribers() {
		Recorder global = new Recorder("global", 1, log);
		Recorder byClass = new Recorder("class", 1, log);
		bus.addSubscriber(global);
		RFMessage.addSubscriberForClass(Ping.class, byClass);

		new Ping().notifySubscribers();

		// One global and one class subscription: exactly two deliveries, one to each.
		assertEquals(2, log.size());
		assertTrue(log.contains("global:Ping"));
		assertTrue(log.contains("class:Ping"));
	}

	@Test
	public void receiversAreCalledByDescendingPriorityAndOnlyOnceEach() {
		Recorder low = new Recorder("low", 10, log);
		Recorder high = new Recorder("high", 90, log);
		Recorder mid = new Recorder("mid", 50, log);
		RFMessage.addSubscriberForClass(Ping.class, low);
		bus.addSubscriber(high);
		Ping ping = new Ping();
		ping.addSubscriber(mid);
		// Matching globally, by message and by class at once still means one delivery.
		ping.addSubscriber(high);
		// RFMessage is Ping's superclass, so this gives high a third route to the same message.
		RFMessage.addSubscriberForClass(RFMessage.class, high);

		ping.notifySubscribers();

		// Order follows priority 90, 50, 10, and high appears once although it matches globally,
		// by message and by class.
		assertEquals(java.util.Arrays.asList("high:Ping", "mid:Ping", "low:Ping"), log);
	}

	@Test
	public void classSubscriptionTakesSubclassesAndMessageSubscriptionOnlyThatMessage() {
		Recorder byClass = new Recorder("class", 1, log);
		Recorder byMessage = new Recorder("message", 1, log);
		RFMessage.addSubscriberForClass(Ping.class, byClass);
		Ping subscribed = new Ping();
		subscribed.addSubscriber(byMessage);

		// Only the class route fires, because neither of these instances is the one subscribed by
		// message.
		new LoudPing().notifySubscribers();
		new Ping().notifySubscribers();
		assertEquals(java.util.Arrays.asList("class:LoudPing", "class:Ping"), log);

		log.clear();
		subscribed.notifySubscribers();
		// The subscribed instance matches both by class and by message, giving two entries.
		assertEquals(2, log.size());
		assertTrue(log.contains("message:Ping"));

		log.clear();
		// After removal only the Ping class route is left, so only "class:Ping" is logged.
		subscribed.removeSubscriber(byMessage);
		subscribed.notifySubscribers();
		assertEquals(Collections.singletonList("class:Ping"), log);
	}

	@Test
	public void valueObjectsWithTheSameIdShareTheirSubscription() {
		Recorder byMessage = new Recorder("message", 1, log);
		new Item("42").addSubscriber(byMessage);

		// Id "7" differs from "42", so the subscription made on the other instance does not apply.
		new Item("7").notifySubscribers();
		assertTrue(log.isEmpty());

		// A new instance with id "42" reaches the receiver subscribed through a different
		// instance.
		new Item("42").notifySubscribers();
		assertEquals(Collections.singletonList("message:Item"), log);
	}

	@Test
	public void aReceiverThatStopsTheChainKeepsTheMessageFromTheRest() {
		Recorder first = new Recorder("first", 90, log);
		Recorder stopper = new Recorder("stopper", 50, log);
		Recorder last = new Recorder("last", 10, log);
		stopper.stopChain = true;
		bus.addSubscriber(first);
		bus.addSubscriber(stopper);
		bus.addSubscriber(last);

		new Ping().notifySubscribers();
		// First (90) and stopper (50) run; last (10) never sees the message.
		assertEquals(java.util.Arrays.asList("first:Ping", "stopper:Ping"), log);

		// The next message starts with fresh params, so the chain runs again up to the stopper.
		log.clear();
		stopper.stopChain = false;
		new Ping().notifySubscribers();
		// With stopping turned off, all three receivers run.
		assertEquals(3, log.size());
	}

	@Test
	public void aReleasedReceiverIsNoLongerCalled() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		Recorder kept = new Recorder("kept", 1, log);
		WeakReference<RFMessageReceiver> released = subscribeCountingReceiver(calls);
		RFMessage.addSubscriberForClass(Ping.class, kept);

		// System.gc is only a request, so it is retried up to 50 times with 10 ms pauses, about
		// half a second at most.
		for (int i = 0; i < 50 && released.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull("the receiver should have been collected", released.get());

		new Ping().notifySubscribers();
		// The collected receiver's counter stays at 0 while the kept subscriber still gets the
		// message.
		assertEquals(0, calls.get());
		assertEquals(Collections.singletonList("kept:Ping"), log);
	}

	/**
	 * Creating the receiver in its own method means no local variable in the test keeps it
	 * reachable once this method returns.
	 */
	private WeakReference<RFMessageReceiver> subscribeCountingReceiver(final AtomicInteger calls) {
		// Overrides processMessage to count calls instead of logging, so the shared log shows only
		// the kept receiver.
		RFMessageReceiver receiver = new Recorder("gone", 1, new ArrayList<String>()) {
			@Override public void processMessage(RFMessageNotifyParams params, RFMessage message) {
				calls.incrementAndGet();
			}
		};
		// By class only: a global receiver also gets the app's messages from threads that earlier tests
		// left running, and a delivery waiting for the main looper would hold it strongly.
		RFMessage.addSubscriberForClass(Ping.class, receiver);
		return new WeakReference<RFMessageReceiver>(receiver);
	}

	@Test
	public void mainThreadReceiverRunsOnTheMainLooperWhenPublishedFromAnotherThread() throws Exception {
		final Recorder onMain = new Recorder("main", 1, log, RFThreadExecutionMode.MAINTHREAD_BLOCKING);
		RFMessage.addSubscriberForClass(Ping.class, onMain);

		Thread publisher = new Thread(new Runnable() {
			public void run() {
				new Ping().notifySubscribers();
				log.add("publisher returned");
			}
		});
		publisher.start();
		// The publisher blocks until the main looper has run the delivery.
		while (publisher.isAlive()) {
			// Runs the main looper's pending tasks, including the delivery the publisher is
			// waiting on, until the publisher thread ends.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}

		// The receiver ran on the main looper's thread, not on the publisher's.
		assertSame(Looper.getMainLooper().getThread(), onMain.lastThread);
		// The order shows notifySubscribers returned only after the main-thread delivery.
		assertEquals(java.util.Arrays.asList("main:Ping", "publisher returned"), log);
	}

	@Test
	public void blockingBackgroundReceiverRunsOnItsOwnThreadBeforeNotifyReturns() {
		Recorder background = new Recorder("bg", 1, log, RFThreadExecutionMode.BACKGROUND_BLOCKING);
		RFMessage.addSubscriberForClass(Ping.class, background);

		new Ping().notifySubscribers();

		// The entry is already there when notifySubscribers returns, so delivery in this mode
		// completes before the call returns.
		assertEquals(Collections.singletonList("bg:Ping"), log);
		// The receiver ran on a thread other than the test's.
		assertNotSame(Thread.currentThread(), background.lastThread);
	}
}
