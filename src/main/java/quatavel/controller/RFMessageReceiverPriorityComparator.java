/*
 * Orders subscriptions by their receiver's priority, highest first, with subscriptions whose
 * receiver has been collected placed after all live ones.
 */
package quatavel.controller;

import java.util.Comparator;

/** Higher priority first; subscriptions whose receiver is gone go last. */
public class RFMessageReceiverPriorityComparator implements Comparator<RFMessageSubscriptionInfo<RFMessageReceiver>> {

	@Override
	public int compare(RFMessageSubscriptionInfo<RFMessageReceiver> first, RFMessageSubscriptionInfo<RFMessageReceiver> second) {
		RFMessageReceiver a = first.get();
		RFMessageReceiver b = second.get();
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		// Arguments swapped so a higher priority sorts earlier.
		return Integer.compare(b.getPriority(), a.getPriority());
	}
}
