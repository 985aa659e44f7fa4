/*
 * Links billing to the server. Google billing starts only when the app configuration accepts Play
 * Store payments, purchases are sent to the server for checking, and a payment reply without an
 * error is passed to GoogleInAppBillingBO to be consumed.
 */
package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.model.vo.PaymentVO;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Payments: starts and stops the store the app accepts, and has the server verify each purchase;
 * a verified one is consumed, so it can be bought again.
 */
public class PaymentBO extends GenericBO {

	public PaymentBO() {
		PaymentVO.addSubscriberForClass(PaymentVO.class, this);
	}

	public void initAndCheckAll() {
		IAppConfigManager config = MediktorCoreApp.getInstance().getAppConfigManager();
		// A missing configuration, or any other accepted option, starts nothing.
		if (config != null && config.getAcceptedPayments() == IAppConfigManager.PaymentOption.PLAY_STORE) {
			MediktorCoreApp.getBO(GoogleInAppBillingBO.class).initAndCheck();
		}
	}

	public void stopAll() {
		// This stops Google billing unconditionally, whether or not initAndCheckAll started it.
		MediktorCoreApp.getBO(GoogleInAppBillingBO.class).stopGooglePayments();
	}

	public void verifyPayment(PaymentVO payment) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_PAYMENT, payment);
	}

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
		// Only replies of the payment request type without an error get through. The message is
		// then cast to PaymentVO.
		if (WebServiceType.WEBSERVICE_PAYMENT.equals(params.getNotificationType()) && !message.hasError()) {
			MediktorCoreApp.getBO(GoogleInAppBillingBO.class).consumePurchase((PaymentVO) message);
		}
	}
}
