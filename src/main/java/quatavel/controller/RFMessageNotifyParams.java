package quatavel.controller;

/**
 * Shared by all receivers of one delivery. A receiver that sets continueNotification to false
 * stops the delivery to the receivers after it.
 */
public class RFMessageNotifyParams {

	private volatile boolean continueNotification = true;
	private String notificationType;

	public boolean isContinueNotification() {
		return continueNotification;
	}

	public void setContinueNotification(boolean continueNotification) {
		this.continueNotification = continueNotification;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}
}
