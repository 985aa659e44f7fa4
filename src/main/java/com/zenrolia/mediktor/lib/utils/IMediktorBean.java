package com.zenrolia.mediktor.lib.utils;

import quatavel.controller.RFMessageNotifyParams;

/** An object a server reply is loaded into and then published on the message bus. */
public interface IMediktorBean {

	void loadDataFromService(String webServiceType, Object root) throws Exception;

	boolean hasError();

	Object getError();

	String getErrorCode();

	void setErrorShown(boolean errorShown);

	void notifySubscribers(RFMessageNotifyParams params);
}
