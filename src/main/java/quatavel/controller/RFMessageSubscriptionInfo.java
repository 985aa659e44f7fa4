package quatavel.controller;

import java.lang.ref.WeakReference;

/**
 * One subscription: the receiver, held weakly so that a subscription never keeps a screen alive,
 * and the parameters it was made with. Two subscriptions are equal when they hold the same live
 * receiver.
 */
public class RFMessageSubscriptionInfo<T extends RFMessageReceiver> extends WeakReference<T> {

	private final RFMessageSubscriptionParams params;
	private final int receiverHash;

	public RFMessageSubscriptionInfo(T receiver, RFMessageSubscriptionParams params) {
		super(receiver);
		this.params = params != null ? params : new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
		this.receiverHash = System.identityHashCode(receiver);
	}

	public RFMessageSubscriptionParams getParams() {
		return params;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof RFMessageSubscriptionInfo)) {
			return false;
		}
		Object mine = get();
		return mine != null && mine == ((RFMessageSubscriptionInfo<?>) other).get();
	}

	@Override
	public int hashCode() {
		return receiverHash;
	}
}
