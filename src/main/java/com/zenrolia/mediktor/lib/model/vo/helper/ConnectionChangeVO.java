package com.zenrolia.mediktor.lib.model.vo.helper;

import quatavel.controller.RFMessage;

/** Published when the connection to the server opens or drops. */
@SuppressWarnings("serial")
public class ConnectionChangeVO extends RFMessage {

	private boolean connectionOk;

	public boolean isConnectionOk() {
		return connectionOk;
	}

	public void setConnectionOk(boolean connectionOk) {
		this.connectionOk = connectionOk;
	}
}
