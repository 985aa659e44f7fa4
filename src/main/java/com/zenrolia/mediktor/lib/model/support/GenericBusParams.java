package com.zenrolia.mediktor.lib.model.support;

import quatavel.controller.RFMessageNotifyParams;

/** Bus parameters of a server reply: the request type and the operation that produced it. */
public class GenericBusParams extends RFMessageNotifyParams {

	private Object operationObject;

	public Object getOperationObject() {
		return operationObject;
	}

	public void setOperationObject(Object operationObject) {
		this.operationObject = operationObject;
	}
}
