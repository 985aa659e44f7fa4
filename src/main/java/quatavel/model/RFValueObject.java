package quatavel.model;

import quatavel.controller.RFMessage;

/**
 * A message that stands for a domain object with an id. Two value objects of one class with the
 * same id share their per-message subscriptions.
 */
@SuppressWarnings("serial")
public class RFValueObject extends RFMessage {

	/** Subclasses that stand for a stored or remote object answer its id. */
	public String getId() {
		return null;
	}

	@Override
	public String getMessageBusKey() {
		String currentId = getId();
		if (currentId == null) {
			return super.getMessageBusKey();
		}
		return getClass().getName() + ":" + currentId;
	}
}
