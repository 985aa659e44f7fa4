package com.zenrolia.mediktor.lib.model.vo.helper;

import quatavel.controller.RFMessage;

/** An event inside the app that screens pass to each other over the bus. */
@SuppressWarnings("serial")
public class InternalEventVO extends RFMessage {

	private InternalEventType eventType;

	public InternalEventVO(InternalEventType eventType) {
		this.eventType = eventType;
	}

	public InternalEventType getEventType() {
		return eventType;
	}
}
