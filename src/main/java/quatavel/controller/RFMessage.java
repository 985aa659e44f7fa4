package quatavel.controller;

import java.io.Serializable;

/**
 * A message of the bus. It carries its own error state and publishes itself to the receivers
 * subscribed globally, to its class (or a superclass) or to this very message.
 */
@SuppressWarnings("serial")
public class RFMessage implements Serializable {

	private transient volatile Object error;
	private transient volatile String errorCode;
	private transient volatile boolean errorShown = false;

	public static void addSubscriberForClass(Class messageClass, RFMessageReceiver receiver) {
		RFMessageBus.getInstance().addSubscriberToClass(messageClass, receiver);
	}

	/** The key under which subscriptions to this message are kept; one per message object. */
	public String getMessageBusKey() {
		return getClass().getName() + "@" + System.identityHashCode(this);
	}

	public void addSubscriber(RFMessageReceiver receiver) {
		RFMessageBus.getInstance().addSubscriber(this, receiver);
	}

	public void removeSubscriber(RFMessageReceiver receiver) {
		RFMessageBus.getInstance().removeSubscriber(this, receiver);
	}

	public void notifySubscribers() {
		RFMessageBus.getInstance().notifyMessage(this);
	}

	public void notifySubscribers(RFMessageNotifyParams params) {
		RFMessageBus.getInstance().notifyMessage(params != null ? params : new RFMessageNotifyParams(), this);
	}

	public boolean hasError() {
		return error != null;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		if (error == null) {
			return null;
		}
		return error instanceof Throwable ? ((Throwable) error).getLocalizedMessage() : error.toString();
	}

	public void clearError() {
		this.error = null;
		this.errorCode = null;
		this.errorShown = false;
	}

	public boolean isErrorShown() {
		return errorShown;
	}

	public void setErrorShown(boolean errorShown) {
		this.errorShown = errorShown;
	}
}
