package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.dao.Dao;
import com.zenrolia.mediktor.lib.MediktorCoreApp;

import java.sql.SQLException;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;

/**
 * Base of the business objects. A BO lives as long as the library (MediktorCoreApp keeps one of
 * each) and hears the replies it asked for before the screens do, so that it can store them first.
 */
public class GenericBO implements RFMessageReceiver {

	public static final int BO_PRIORITY = 100;

	/** The ORMLite access to a stored type, through the library's database helper. */
	@SuppressWarnings("unchecked")
	protected static <D> Dao<D, Integer> daoOf(Class<D> dataClass) {
		try {
			return MediktorCoreApp.getInstance().getHelper().getEntityDao(dataClass);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
	}

	@Override
	public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getPriority() {
		return BO_PRIORITY;
	}

	@Override
	public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
		return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
	}
}
