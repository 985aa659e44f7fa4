package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;

/** Video calls: the open video-call groups, during which a call may come in. */
public class RTCSignalBO extends GenericBO {

	public ExternUserGroupVL getOpenRTCGroups() {
		return MediktorCoreApp.getBO(ExternUserGroupBO.class).getRTCGroupsWithStatus(GroupStatus.OPEN);
	}

	/** While a video-call group is open, the app keeps listening for the call. */
	public boolean shouldWaitingCall() {
		return getOpenRTCGroups().size() > 0;
	}
}
