/*
 * Manages chat groups. Local reads and writes go through an ExternUserGroupDAO, and server
 * requests go through WebServiceDAO. doSyncGroups requests all relations with a full-sync mark,
 * guarded by running and queued flags. processMessage clears that flag when the marked response
 * comes back and repeats the sync if one was queued. On a successful relations response it
 * requests member users not yet known locally, and it syncs messages for groups that have none
 * stored. A single-relation response requests every partner of that group.
 */
package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.ExternUserGroupDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.GroupDO;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupMemberVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.ws.ChatLineResponse;

import java.util.ArrayList;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

public class ExternUserGroupBO extends GenericBO {

	// ############## VAR ##############

	private ExternUserGroupDAO dao = new ExternUserGroupDAO();
	protected volatile boolean syncRunning = false;
	/**
	 * Same running/queued guard as in the other business objects; cleared only by a full-sync
	 * response or stopSyncs.
	 */
	protected volatile boolean syncQueued = false;

	// ############## CONSTRUCTOR ##############

	public ExternUserGroupBO() {
		ExternUserGroupVO.addSubscriberForClass(ExternUserGroupVO.class, this);
		ExternUserGroupVL.addSubscriberForClass(ExternUserGroupVL.class, this);
	}

	// ############## BUSINESS GET ##############

	// RELATIONS-VL

	public ExternUserGroupVO getGroupById(String externUserGroupId) {
		return dao.getGroupById(externUserGroupId);
	}

	public ExternUserGroupVL getAllGroups() {
		return dao.getAllGroups();
	}

	public int countPendantValorationGroups() {
		int groupsWithPendantValorations = 0;
		ExternUserGroupVL esGroups = dao.getAllGroups();
		for (ExternUserGroupVO esGroup : esGroups) {
			if (esGroup.getMyRole() == GroupMemberRole.OWNER && !esGroup.getHasMyReview() && (esGroup.getStatus() == null || esGroup.getStatus().equals(GroupStatus.CLOSED))) {
				groupsWithPendantValorations++;
			}
		}
		return groupsWithPendantValorations;
	}

	public void saveGroup(ExternUserGroupVO group) {
		dao.saveGroup(group);
	}
	
	public void removeGroup(ExternUserGroupVO group) {
		dao.removeGroup(group);
	}

	public GroupDO getNewGroupData() {
		return dao.getNewGroupData();
	}

	// ############## NOTIFICATIONS ##############

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage data) {
		super.processMessage(params, data);
		synchronized (this) {
			if ((data instanceof ExternUserGroupVL) && WebServiceType.WEBSERVICE_RELATIONS.equals(params.getNotificationType())) {
				// Only the response sent by doSyncGroups carries the full-sync mark. Clearing it
				// means a repeated notification of the same object does not reset the flags again.
				if (((ExternUserGroupVL) data).isFullSync()) {
					((ExternUserGroupVL) data).setFullSync(false);
					syncRunning = false;
					if (syncQueued) {
						// doSyncGroups is synchronized on this same object, so calling it while
						// holding the lock re-enters the lock.
						doSyncGroups();
					}
				}
			}
		}

		// The flag handling above runs even on error, so a failed sync does not block later ones.
		if (data.hasError()) {
			return;
		}

		if (WebServiceType.WEBSERVICE_RELATIONS.equals(params.getNotificationType())) {
			ExternUserGroupVL data2 = (ExternUserGroupVL) data;
			// capture all user ids for full sync
			List<String> userIds = new ArrayList<String>();
			for (ExternUserGroupVO group : data2) {
				for (ExternUserGroupMemberVO partner : group.getMembersOtherThanMe()) {
					if (!userIds.contains(partner.getExternUserId())) {
						userIds.add(partner.getExternUserId());
					}
				}
			}
			for (String userId : userIds) {
				// Users already stored locally are not requested again.
				if (MediktorCoreApp.getBO(ExternUserBO.class).getUserById(userId) == null) {
					MediktorCoreApp.getBO(ExternUserBO.class).doGetExternUserById(userId);
				}
			}

			for (ExternUserGroupVO group : data2) {
				this.updateLastMessage(group);
			}
		} else if (WebServiceType.WEBSERVICE_RELATION.equals(params.getNotificationType())) {
			ExternUserGroupVO relation = (ExternUserGroupVO) data;
			for (ExternUserGroupMemberVO partner : relation.getMembersOtherThanMe()) {
				// Unlike the full list, a single relation requests every partner, even users
				// already stored.
				MediktorCoreApp.getBO(ExternUserBO.class).doGetExternUserById(partner.getExternUserId());
			}
		}
	}

	public void updateLastMessage(ExternUserGroupVO group) {
		long msgCount = MediktorCoreApp.getBO(MessageBO.class).countMessagesOfGroupId(group.getExternUserGroupId());
		// Only groups with no locally stored messages trigger a message sync for that group.
		if (msgCount <= 0) {
			MediktorCoreApp.getBO(MessageBO.class).doSyncMessagesOfGroup(group.getExternUserGroupId(), 0, 1, true);
		}
	}

	public void updateAllGroupsLastMessages() {
		ExternUserGroupVL data2 = this.getAllGroups();
		for (ExternUserGroupVO group : data2) {
			this.updateLastMessage(group);
		}
	}

	// ############## RUNNERS ##############

	public void stopSyncs() {
		// Clears both flags so the next doSyncGroups sends at once.
		syncRunning = false;
		syncQueued = false;
	}

	public synchronized void doSyncGroups() {
		if (syncRunning) {
			syncQueued = true;
		} else {
			syncRunning = true;
			syncQueued = false;
			// get relations (groups)
			ExternUserGroupVL response = new ExternUserGroupVL();
			// The mark lets processMessage tell this response apart from other relations
			// notifications.
			response.setFullSync(true);
			WebServiceDAO.getInstance().doRequestRelations(response);
		}
	}

	public void doRequestChatLine(ChatLineResponse data) {
		WebServiceDAO.getInstance().doRequestChatLine(data);
	}

	public void doRequestChatBot(ChatLineResponse data) {
		WebServiceDAO.getInstance().doRequestChatBot(data);
	}

	public ExternUserGroupVL getGroupsWithStatus(GroupStatus status){
		return dao.getGroupsWithStatus(status);
	}

	public ExternUserGroupVL getClosedGroupsOrderedByCloseDate(Long limit, Long minCloseDate){
		return dao.getClosedGroupsOrderedByCloseDate(limit,minCloseDate);
	}

	public void removeAllGroups() {
		dao.removeAllGroups();
	}

	public void doSyncGroup(ExternUserGroupVO wrapper) {
		WebServiceDAO.getInstance().doRequestRelation(wrapper);
	}

	public ExternUserGroupVL getGroupsWithMember(String externUserId) {
		return dao.getGroupsWithMember(externUserId);
	}

	public ExternUserGroupVL getRTCGroupsWithStatus(GroupStatus status) {
		return dao.getRTCGroupsWithStatus(status);
	}

	public void changeProductGroup(ExternUserVO destinatary, ExternUserProductVO product, GroupMemberRole role) {
		// Builds an unsaved relation marked for chat-line creation with the destination user and
		// product, then sends it with the role.
		ExternUserGroupVO relation = new ExternUserGroupVO();
		relation.setChatLineExternUser(destinatary);
		relation.setChatLineProduct(product);
		relation.setChatLineCreate(true);
		WebServiceDAO.getInstance().doRequestChangeProductGroup(relation, role);
	}

}
