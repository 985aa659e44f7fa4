/*
 * Fetches the conclusion list from the web service and merges each successful result into a
 * ConclusionListResponse kept in a file. doSyncConclusionList starts a request, or returns the
 * wrapper already in flight when one is running. The constructor subscribes this object to
 * conclusion notifications, so processMessage receives the response. The response counts only when
 * it is the same object as currentSync. The running flag is cleared before any error check, and
 * the received conclusions are appended to the stored list only on success.
 */
package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.ConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.model.ws.ConclusionListRequest;
import com.zenrolia.mediktor.lib.model.ws.ConclusionListResponse;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class ConclusionBO extends GenericBO {

	// ############## VAR ##############

	// Synchronization
	protected volatile boolean syncRunning = false;
	/**
	 * Set when a sync is asked for while one is running; processMessage clears it after a
	 * successful response.
	 */
	protected volatile boolean syncQueued = false;
	/**
	 * The wrapper sent by the running sync; processMessage compares by identity, so only this
	 * exact object ends the run.
	 */
	protected volatile ConclusionListResponse currentSync = null;

	// ############## CONSTRUCTOR ##############

	public ConclusionBO() {
		ConclusionVO.addSubscriberForClass(ConclusionVO.class, this);
		ConclusionListResponse.addSubscriberForClass(ConclusionListResponse.class, this);
		ConclusionVL.addSubscriberForClass(ConclusionVL.class, this);
	}

	// ############## RUNNERS ##############

	private void doGetConclusionlist(ConclusionListResponse wrapper) {
		WebServiceDAO.getInstance().doRequestConclusionList(wrapper);
	}

	// ############## GET ##############

	// ### CONCLUSIONS ###

	public synchronized ConclusionListResponse doSyncConclusionList() {
		// A second caller gets the same in-flight wrapper instead of starting a parallel request.
		if (syncRunning) {
			syncQueued = true;
			return currentSync;
		} else {
			syncRunning = true;
			syncQueued = false;
			currentSync = new ConclusionListResponse();
			// Seeds the request with the conclusions already stored and a since date of 0.
			currentSync.setConclusions(this.getConclusions());
			currentSync.setSinceDate(0L);
			ConclusionListRequest request = new ConclusionListRequest();
			currentSync.setRequest(request);
			doGetConclusionlist(currentSync);
			return currentSync;
		}
	}

	public synchronized ConclusionVL getConclusions() {
		// A null read is replaced by an empty response that is written at once, so later reads
		// find a file.
		ConclusionListResponse wrapperCL = ConclusionListResponse.readFromFile(ConclusionListResponse.class);
		if (wrapperCL == null) {
			wrapperCL = new ConclusionListResponse();
			wrapperCL.saveToFile();
		}
		return wrapperCL.getConclusions();
	}

	public synchronized ConclusionListResponse getConclusionsResponse() {
		ConclusionListResponse wrapperCL = ConclusionListResponse.readFromFile(ConclusionListResponse.class);
		if (wrapperCL == null) {
			wrapperCL = new ConclusionListResponse();
			wrapperCL.saveToFile();
		}
		return wrapperCL;
	}

	// ############## SET & SAVE ##############

	// ### CONCLUSION ####

	private void saveConclusionList(ConclusionListResponse data) {
		ConclusionListResponse wrapperCL = getConclusionsResponse();
		// A stored response with no list gets a fresh wrapper holding an empty ConclusionVL before
		// the merge.
		if (wrapperCL.getConclusions() == null) {
			wrapperCL = new ConclusionListResponse();
			if (wrapperCL.getConclusions() == null) {
				wrapperCL.setConclusions(new ConclusionVL());
			}
		}
		// Adds the received conclusions to the stored ones and rewrites the file.
		wrapperCL.getConclusions().addAll(data.getConclusions());
		wrapperCL.saveToFile();
	}

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage data) {
		super.processMessage(params, data);
		if (WebServiceType.WEBSERVICE_CONCLUSION_LIST.equals(params.getNotificationType())) {
			// Runs before the error check, so a failed request still frees the sync for the next
			// call.
			if (currentSync == data) {
				syncRunning = false;
			}
		}
		if (data.hasError()) {
			return;
		}

		if (WebServiceType.WEBSERVICE_CONCLUSION_LIST.equals(params.getNotificationType())) {
			if (currentSync == data) {
				// Only the tracked sync is merged; other conclusion-list responses are ignored
				// here.
				saveConclusionList(currentSync);

				currentSync = null;
				if (syncQueued) {
					syncQueued = false;
				}
			}
		}
	}

}
