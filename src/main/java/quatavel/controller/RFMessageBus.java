/*
 * Keeps a process-wide registry of receivers and delivers each message to the matching ones on the
 * thread each subscription asks for. Subscriptions are stored either in a global list or in a map
 * keyed by a message's bus key string, a hash wrapper of a message's hashCode, or a Class. Every
 * notification first prunes entries whose receiver has gone null, then gathers global, hash, key
 * and class matches, drops duplicates and sorts them by priority. notifyMessage then dispatches
 * each one in its notify mode, checking the notify params' continue flag before each receiver.
 */
package quatavel.controller;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RFMessageBus {
	
	/**
	 * Created when the class loads, so every caller of getInstance shares the same lists and map.
	 */
	protected static RFMessageBus instance = new RFMessageBus();
	
	public static RFMessageBus getInstance() {
		return RFMessageBus.instance;
	}
	
	protected RFMessageReceiverPriorityComparator ofReceiverComparator = new RFMessageReceiverPriorityComparator();

	private List<RFMessageSubscriptionInfo<RFMessageReceiver>> globalSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>();

	private ConcurrentHashMap<Object, List<RFMessageSubscriptionInfo<RFMessageReceiver>>> subscribers = new ConcurrentHashMap<Object, List<RFMessageSubscriptionInfo<RFMessageReceiver>>>();
	
	/**
	 * The Class is stored as a plain key, and addClassSubscribers matches it with
	 * isAssignableFrom, so subscribing to a supertype also receives messages of its subclasses.
	 */
	public synchronized void addSubscriberToClass(Class messageClass, RFMessageReceiver receiver) {
		addSubscriber(messageClass, receiver);
	}

	public synchronized void addSubscriberToClass(Class messageClass, RFMessageReceiver receiver, RFMessageSubscriptionParams params) {
		addSubscriber(messageClass, receiver, params);
	}

	public synchronized void addSubscriber(RFMessageReceiver receiver) {
		addSubscriber(receiver, receiver.getDefaultSubscriptionParams());
	}

	public synchronized void addSubscriber(RFMessage message, RFMessageReceiver receiver) {
		addSubscriber(message, receiver, receiver.getDefaultSubscriptionParams());
	}
	
	public synchronized void addSubscriber(Object object, RFMessageReceiver receiver) {
		addSubscriber(object, receiver, receiver.getDefaultSubscriptionParams());
	}
	

	public synchronized void addSubscriber(RFMessageReceiver receiver, RFMessageSubscriptionParams params) {
		RFMessageSubscriptionInfo<RFMessageReceiver> subscriber = new RFMessageSubscriptionInfo<RFMessageReceiver>(receiver, params);
		// The duplicate check relies on the subscription info's equals, so registering again with
		// an equal subscription leaves a single entry.
		if (!globalSubscribers.contains(subscriber)) 
			globalSubscribers.add(subscriber);
	}
	
	/**
	 * Registers under up to two keys: the message's bus key when it is non-null, and always a
	 * wrapper of its hashCode. Any later message with an equal hashCode therefore reaches these
	 * receivers too.
	 */
	public synchronized void addSubscriber(RFMessage message, RFMessageReceiver receiver, RFMessageSubscriptionParams params) {
		if (message.getMessageBusKey() != null)
			addSubscriber(message.getMessageBusKey(), receiver, params);
		addSubscriber(new RFHashWrapper(message.hashCode()), receiver, params);
	}

	public synchronized void addSubscriber(Object object, RFMessageReceiver receiver, RFMessageSubscriptionParams params) {
		RFMessageSubscriptionInfo<RFMessageReceiver> subscriber = new RFMessageSubscriptionInfo<RFMessageReceiver>(receiver, params);
		List<RFMessageSubscriptionInfo<RFMessageReceiver>> targetList = null;
		// A missing key gets a fresh list stored in the map, and the receiver is then added to it.
		if (subscribers.containsKey(object)) {
			targetList = subscribers.get(object);
		}
		if (targetList == null) {
			targetList = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>();
			this.subscribers.put(object, targetList);
		}		
		if (!targetList.contains(subscriber)) 
			targetList.add(subscriber);
	}

	/**
	 * Returns the first entry whose live receiver equals the given one, or null when none matches.
	 * Entries whose receiver is null are skipped, and the loop runs over a copy of the list.
	 */
	protected synchronized RFMessageSubscriptionInfo<RFMessageReceiver> getSubscriptionFromList(RFMessageReceiver receiver, List<RFMessageSubscriptionInfo<RFMessageReceiver>> subscribersList) {
		RFMessageSubscriptionInfo<RFMessageReceiver> target = null;
		List<RFMessageSubscriptionInfo<RFMessageReceiver>> cleanSubscribersList = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(subscribersList);
		for (RFMessageSubscriptionInfo<RFMessageReceiver> subscriber : cleanSubscribersList) {
			RFMessageReceiver subscriberReceiver = subscriber.get();
			if (subscriberReceiver != null && subscriberReceiver.equals(receiver)) {
				target = subscriber;
				break;
			}			
		}
		return target;
	}
	
	/**
	 * Removes only the first matching subscription for this key, and deletes the key once its list
	 * is empty so empty lists do not build up in the map.
	 */
	public synchronized void removeSubscriber(Object object, RFMessageReceiver receiver) {
		if (this.subscribers.containsKey(object)) {
			List<RFMessageSubscriptionInfo<RFMessageReceiver>> targetList = this.subscribers.get(object);
			if (targetList != null) {
				RFMessageSubscriptionInfo<RFMessageReceiver> targetSubscriber = getSubscriptionFromList(receiver, targetList);
				if (targetSubscriber != null) {
					targetList.remove(targetSubscriber);
				}
				if (targetList.size() == 0) {
					this.subscribers.remove(object);
				}
			}
		}
	}

	/**
	 * Mirrors the two-key registration in addSubscriber(RFMessage, ...), so both the bus key and
	 * the hash key are checked.
	 */
	public synchronized void removeSubscriber(RFMessage message, RFMessageReceiver receiver) {
		if (message.getMessageBusKey() != null)
			removeSubscriber(message.getMessageBusKey(), receiver);
		removeSubscriber(new RFHashWrapper(message.hashCode()), receiver);
	}

	public synchronized void removeSubscriber(RFMessageReceiver receiver) {
		RFMessageSubscriptionInfo<RFMessageReceiver> targetGlobal = getSubscriptionFromList(receiver, globalSubscribers);
		if (targetGlobal != null)
			globalSubscribers.remove(targetGlobal);
		// The keys are copied to an array first because removeSubscriber(key, ...) can delete map
		// entries while this loop is still running.
		Object[] keys = subscribers.keySet().toArray();
		for (Object key : keys) {
			removeSubscriber(key, receiver);
		}
	}
	
	public synchronized void removeAllSubscribers() {
		// Replaces both collections instead of clearing them, so callers still holding a list from
		// the old map no longer see new registrations.
		this.globalSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>();
		this.subscribers = new ConcurrentHashMap<Object, List<RFMessageSubscriptionInfo<RFMessageReceiver>>>();
	}

	protected synchronized void addGlobalSubscribers(List<RFMessageSubscriptionInfo<RFMessageReceiver>> result) {
		List<RFMessageSubscriptionInfo<RFMessageReceiver>> cleanGlobalSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(globalSubscribers);
		for (RFMessageSubscriptionInfo<RFMessageReceiver> subscriber : cleanGlobalSubscribers) {
			RFMessageReceiver receiver = subscriber.get();
			if (receiver != null) {
				result.add(subscriber);
			}
		}
		return;
	}

	protected synchronized void addObjectSubscribers(RFMessage message, List<RFMessageSubscriptionInfo<RFMessageReceiver>> result) {
		RFHashWrapper messageKeyObj = new RFHashWrapper(message.hashCode());
		// A subscription matches when its RFHashWrapper key equals a new wrapper of this message's
		// hashCode. The map is scanned key by key instead of looked up, and entries with null
		// receivers are left out of the result.
		Object[] keys = subscribers.keySet().toArray();
		for (Object key : keys) {
			if (key instanceof RFHashWrapper) {
				RFHashWrapper currKeyObj = (RFHashWrapper)key;
				if (messageKeyObj.equals(currKeyObj)) {
					List<RFMessageSubscriptionInfo<RFMessageReceiver>> currentSubscribers = subscribers.get(key);
					if (currentSubscribers != null) {
						List<RFMessageSubscriptionInfo<RFMessageReceiver>> cleanSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(currentSubscribers);
						for (RFMessageSubscriptionInfo<RFMessageReceiver> subscriber : cleanSubscribers) {
							RFMessageReceiver receiver = subscriber.get();
							if (receiver != null) {
								result.add(subscriber);
							}
						}
					}
				}
			}
		}
		return;		
	}

	protected synchronized void addObjectKeySubscribers(RFMessage message, List<RFMessageSubscriptionInfo<RFMessageReceiver>> result) {
		// With a null bus key nothing is added. Otherwise the key is compared by String equals
		// against every map key, so only keys registered through the bus key path can match.
		String messageKey = message.getMessageBusKey();
		if (messageKey == null) {
			return;
		}
		Object[] keys = subscribers.keySet().toArray();
		for (Object key : keys) {
			if (messageKey.equals(key)) {
				List<RFMessageSubscriptionInfo<RFMessageReceiver>> currentSubscribers = subscribers.get(key);
				if (currentSubscribers != null) {
					List<RFMessageSubscriptionInfo<RFMessageReceiver>> cleanSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(currentSubscribers);
					for (RFMessageSubscriptionInfo<RFMessageReceiver> subscriber : cleanSubscribers) {
						RFMessageReceiver receiver = subscriber.get();
						if (receiver != null) {
							result.add(subscriber);
						}
					}
				}
			}
		}
		return;
	}

	protected synchronized void addClassSubscribers(RFMessage message, List<RFMessageSubscriptionInfo<RFMessageReceiver>> result) {
		Class messageClass = message.getClass();
		if (messageClass == null) {
			return;
		}
		Object[] keys = subscribers.keySet().toArray();
		for (Object key : keys) {
			if (key instanceof Class) {
				Class keyClass = (Class)key;
				// isAssignableFrom matches the exact class and any superclass or interface of it.
				// For example, a receiver subscribed to RFMessage.class gets every message passed
				// here.
				if (keyClass.isAssignableFrom(messageClass)) {
					List<RFMessageSubscriptionInfo<RFMessageReceiver>> currentSubscribers = subscribers.get(key);
					if (currentSubscribers != null) {
						List<RFMessageSubscriptionInfo<RFMessageReceiver>> cleanSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(currentSubscribers);
						for (RFMessageSubscriptionInfo<RFMessageReceiver> subscriber : cleanSubscribers) {
							RFMessageReceiver receiver = subscriber.get();
							if (receiver != null) {
								result.add(subscriber);
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * Entries whose receiver reports null from get() are pruned here. For each key, the live list is
	 * filtered and the key is removed only when none of its entries remain.
	 */
	protected synchronized void clearGarbagedSubscriptors() {
		// Indexes are taken from the snapshot, but removals happen on the live list. For example,
		// with snapshot [A, dead, dead, B], i=1 removes live index 1, and i=2 removes 2-1=1,
		// leaving [A, B].
		List<RFMessageSubscriptionInfo<RFMessageReceiver>> globalSnapshot = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(globalSubscribers);
		// removedGlobal shifts the index by the number of entries already removed from the live list
		int removedGlobal = 0;
		for (int i=0; i < globalSnapshot.size(); i++) {
			RFMessageReceiver receiver = globalSnapshot.get(i).get();
			if (receiver == null) {
				globalSubscribers.remove(i - removedGlobal);
				removedGlobal++;
			}
		}
		Object[] keys = subscribers.keySet().toArray();
		for (int i=0; i < keys.length; i++) {
			Object key = keys[i];
			List<RFMessageSubscriptionInfo<RFMessageReceiver>> currentSubscribers = subscribers.get(key);
			if (currentSubscribers != null) {
				int removedForKey = 0;
				List<RFMessageSubscriptionInfo<RFMessageReceiver>> clonedSubscribers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>(currentSubscribers);
				for (int j=0; j < clonedSubscribers.size(); j++) {
					RFMessageReceiver receiver = null;
					RFMessageSubscriptionInfo<RFMessageReceiver> subscriberInfo = clonedSubscribers.get(j);
					try {
						receiver = subscriberInfo.get();
					}
					catch (Throwable e) {
						// A failing get() is only logged; receiver stays null, so that entry is
						// pruned below like any other dead entry.
						Log.e("RFMessageBusError", key.toString());
					}
					if (receiver == null) {
						// Uses the same index shift as the global list, based on the copy in
						// clonedSubscribers.
						currentSubscribers.remove(j - removedForKey);
						removedForKey++;						
					}
				}
				if (currentSubscribers.size() == 0) {
					this.subscribers.remove(key);
				}
			}
		}
		return;
	}

	public synchronized List<RFMessageSubscriptionInfo<RFMessageReceiver>> getSubscribersForMessage(RFMessage message) {
		// Pruning first means the collectors below see only lists that had live receivers at this
		// moment, and keys with no entries left are gone.
		clearGarbagedSubscriptors();
		List<RFMessageSubscriptionInfo<RFMessageReceiver>> receivers = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>();
		// A receiver can appear several times here, for example globally and under its class. The
		// loop below keeps the first copy of each by equals.
		addGlobalSubscribers(receivers);
		addObjectSubscribers(message, receivers);
		addObjectKeySubscribers(message, receivers);
		addClassSubscribers(message, receivers);

		List<RFMessageSubscriptionInfo<RFMessageReceiver>> result = new ArrayList<RFMessageSubscriptionInfo<RFMessageReceiver>>();
		for (RFMessageSubscriptionInfo<RFMessageReceiver> currInfo : receivers) {
			if (!result.contains(currInfo)) {
				result.add(currInfo);
			}
		}

		// Collections.sort is stable, so entries the comparator ranks equal keep their order:
		// global first, then hash, bus key and class matches.
		Collections.sort(result, ofReceiverComparator);
		return result;
	}

	/**
	 * Uses a fresh RFMessageNotifyParams, so the continue flag starts at whatever that constructor
	 * sets.
	 */
	public void notifyMessage(RFMessage message) {
		notifyMessage(new RFMessageNotifyParams(), message);
	}

	public void notifyMessage(final RFMessageNotifyParams parametersBack, final RFMessage msgBack) {
		// Not synchronized itself: subscribers are gathered under the lock, but delivery runs
		// outside it, so receivers may subscribe or unsubscribe while being notified.
		List<RFMessageSubscriptionInfo<RFMessageReceiver>> targetReceivers = this.getSubscribersForMessage(msgBack);
		for (final RFMessageSubscriptionInfo<RFMessageReceiver> currReceiverInfo : targetReceivers) {
			final RFMessageReceiver currReceiverBack = currReceiverInfo.get();
			// The continue flag is read before each receiver. A receiver handled synchronously can
			// therefore stop later ones, while in non-blocking modes the check may run before
			// earlier receivers have processed anything.
			if (currReceiverBack != null && parametersBack.isContinueNotification()) {
				try {
					RFMessageSubscriptionParams currSubscriptionParams = currReceiverInfo.getParams();
					switch (currSubscriptionParams.notifyMode) {
						case BACKGROUND_BLOCKING : {
							// Each delivery gets its own new HandlerThread. The caller polls
							// isDone every 5 ms until the receiver returns and then quits the
							// thread in finally, even if the wait is interrupted.
							final HandlerThread bgThread = new HandlerThread("QuataVelBackgroundBlocking");
							try {
								bgThread.start();
								final RFMessageThreadHandler bgHandler = new RFMessageThreadHandler(bgThread.getLooper());
								bgHandler.post(new Runnable() { 
									public void run() {
										try {
											// isActive is checked when the posted task runs, not
											// when it is posted, so a receiver that turns inactive
											// in between is skipped.
											if (currReceiverBack.isActive()) {
												currReceiverBack.processMessage(parametersBack, msgBack);
											}
										}
										finally {
											// Set in finally so the waiting loop ends even when
											// processMessage throws.
											bgHandler.isDone = true;
										}
									}
								});
								while (!bgHandler.isDone) {
									Thread.yield();
									Thread.sleep(5);
								}
							}
							finally {
								bgThread.quit();
							}
							break;
						}
						case BACKGROUND_NONBLOCKING : {
							final HandlerThread bgThreadNonBlock = new HandlerThread("QuataVelBackgroundNonBlocking");
							bgThreadNonBlock.start();
							final RFMessageThreadHandler bgHandler = new RFMessageThreadHandler(bgThreadNonBlock.getLooper());
							bgHandler.post(new Runnable() { 
								public void run() {
									try {
										if (currReceiverBack.isActive()) {
											currReceiverBack.processMessage(parametersBack, msgBack);
										}
									}
									finally {
										bgHandler.isDone = true;
										// The thread quits itself after the single task, because
										// the caller has already moved on to the next receiver.
										bgThreadNonBlock.quit();
									}									
								}
							});
							break;
						}
						case MAINTHREAD_BLOCKING : {
							// On the main thread the receiver is called directly. Posting and then
							// waiting here would block the main looper that has to run the task,
							// so isDone would never be set.
							if (Looper.myLooper() == Looper.getMainLooper()) {
								if (currReceiverBack.isActive()) {
									currReceiverBack.processMessage(parametersBack, msgBack);
								}
							}
							else {
								final RFMessageThreadHandler mainHandler = new RFMessageThreadHandler(Looper.getMainLooper());
								mainHandler.post(new Runnable() { 
									public void run() {
										try {
											if (currReceiverBack.isActive()) {
												currReceiverBack.processMessage(parametersBack, msgBack);
											}
										}
										finally {
											mainHandler.isDone = true;
										}
									}
								});    									
								// An InterruptedException from sleep leaves this loop and lands in
								// the catch below, which prints it and goes on with the next
								// receiver.
								while (!mainHandler.isDone) {
									Thread.yield();
									Thread.sleep(5);
								}
							}
							break;
						}
						case MAINTHREAD_NONBLOCKING : {
							// The task is queued on the main looper and this method returns right
							// away, without waiting and without reading isDone.
							final RFMessageThreadHandler mainHandler = new RFMessageThreadHandler(Looper.getMainLooper());
							mainHandler.post(new Runnable() { 
								public void run() {
									if (currReceiverBack.isActive()) {
										currReceiverBack.processMessage(parametersBack, msgBack);
									}
								}
							});    									
							break;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();				
				}
			}
		}
		return;
	}

}
