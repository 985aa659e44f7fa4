/*
 * Holds the thread mode a subscription's messages are delivered in.
 */
package quatavel.controller;

public class RFMessageSubscriptionParams {

	public RFThreadExecutionMode notifyMode;

	public RFMessageSubscriptionParams(RFThreadExecutionMode notifyMode) {
		this.notifyMode = notifyMode;
	}
}
