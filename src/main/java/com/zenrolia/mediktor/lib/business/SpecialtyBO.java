/*
 * Keeps the device's copy of the specialty list in step with the server. doSyncCategories sends
 * one list request and keeps its message object in currentSync. processMessage accepts only that
 * object as the reply, stores each specialty as a JSON row and then saves the list's since date.
 * stopSyncs drops the pending request, so a late reply is ignored. Reads parse the stored JSON
 * back into SpecialtyVO objects.
 */
package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.SpecialtyDO;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.sql.SQLException;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/** The medical specialties, stored on the device, and the sections that group them. */
public class SpecialtyBO extends GenericBO {

	/**
	 * Non-null while a list request is out; the synchronized methods check and set it, and
	 * volatile makes each write seen by other threads.
	 */
	protected volatile SpecialtyVL currentSync;

	public SpecialtyBO() {
		SpecialtyVL.addSubscriberForClass(SpecialtyVL.class, this);
	}

	public synchronized void doSyncCategories() {
		// A call made while a request is pending does nothing, so at most one list request is out
		// at a time.
		if (currentSync != null) {
			return;
		}
		currentSync = new SpecialtyVL();
		WebServiceDAO.getInstance().doRequestSpecialtyList(currentSync);
	}

	/** Asks for one section: its specialties and products come with the reply. */
	public void doGetSectionList(SpecialtyVL section) {
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_SECTION_LIST, section);
	}

	public synchronized void stopSyncs() {
		currentSync = null;
	}

	public SpecialtyVL getAllSpecialtys() {
		SpecialtyVL result = new SpecialtyVL();
		try {
			for (SpecialtyDO data : daoOf(SpecialtyDO.class).queryForAll()) {
				result.add(Utils.fromJson(data.getJson(), SpecialtyVO.class));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	public SpecialtyVO getSpecialtyById(String specialtyId) {
		// A null id returns null without querying.
		if (specialtyId == null) {
			return null;
		}
		try {
			SpecialtyDO data = daoOf(SpecialtyDO.class).queryBuilder().where().eq("specialtyId", new SelectArg(specialtyId)).queryForFirst();
			return data == null ? null : Utils.fromJson(data.getJson(), SpecialtyVO.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void saveSpecialty(SpecialtyVO specialty) {
		try {
			// Looking the row up first makes a repeat save update that row instead of adding a
			// second one; specialty must not be null.
			SpecialtyDO data = daoOf(SpecialtyDO.class).queryBuilder().where().eq("specialtyId", new SelectArg(specialty.getSpecialtyId())).queryForFirst();
			if (data == null) {
				data = new SpecialtyDO();
				data.setSpecialtyId(specialty.getSpecialtyId());
			}
			data.setJson(Utils.toJson(specialty));
			daoOf(SpecialtyDO.class).createOrUpdate(data);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
		synchronized (this) {
			// Compares by identity, so only the object sent by doSyncCategories counts. Clearing
			// it before the error check lets a failed sync be started again.
			if (message != currentSync) {
				return;
			}
			currentSync = null;
		}
		if (message.hasError()) {
			return;
		}
		SpecialtyVL specialties = (SpecialtyVL) message;
		for (SpecialtyVO specialty : specialties) {
			saveSpecialty(specialty);
		}
		// Runs after every specialty is saved, so a save that throws leaves the since date
		// unchanged.
		specialties.saveSinceDate();
	}
}
