package quatavel.controller;

public interface RFMessageReceiver {

	void processMessage(RFMessageNotifyParams params, RFMessage message);

	void processMessageProgress(RFMessageNotifyParams params, RFMessage message);

	/** An inactive receiver stays subscribed but is skipped by deferred deliveries. */
	boolean isActive();

	/** Receivers with a higher priority are notified first. */
	int getPriority();

	RFMessageSubscriptionParams getDefaultSubscriptionParams();
}
