/*
 * A bus message carrying the activity left and the one shown.
 */
package com.zenrolia.mediktor.lib.model.vo.helper;

import android.app.Activity;

import quatavel.controller.RFMessage;

/** Published when the activity on screen changes. */
@SuppressWarnings("serial")
public class ActivityChangeVO extends RFMessage {

	/**
	 * Transient, so the activities are left out when the message is serialized.
	 */
	private transient Activity oldActivity;
	private transient Activity newActivity;

	public void setOldActivity(Activity oldActivity) {
		this.oldActivity = oldActivity;
	}

	public void setNewActivity(Activity newActivity) {
		this.newActivity = newActivity;
	}
}
