/*
 * Keeps the member's id and role in a GroupUserDO, so the setters write straight into that row.
 * The member's user either comes embedded in the reply or is fetched from ExternUserBO the first
 * time getExternUser needs it.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.model.data.GroupUserDO;
import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;

import org.json.JSONObject;

/** A member of a chat group: the user and the role they have in it. */
@SuppressWarnings("serial")
public class ExternUserGroupMemberVO extends GenericVO {

	private GroupUserDO dbData;
	private ExternUserVO externUser;

	public ExternUserGroupMemberVO() {
		// Starts with an empty row for the id and role accessors to use.
		this(new GroupUserDO());
	}

	public ExternUserGroupMemberVO(GroupUserDO dbData) {
		this.dbData = dbData;
	}

	public String getExternUserId() {
		return dbData.getExternUserId();
	}

	public void setExternUserId(String externUserId) {
		dbData.setExternUserId(externUserId);
	}

	public GroupMemberRole getRole() {
		return dbData.getRole();
	}

	public void setRole(GroupMemberRole role) {
		dbData.setRole(role);
	}

	/** The member's user, from the stored users when it was not given. */
	public ExternUserVO getExternUser() {
		// The user is cached once found. If ExternUserBO has no such user, the lookup runs again
		// on the next call.
		if (externUser == null && getExternUserId() != null) {
			externUser = MediktorCoreApp.getBO(ExternUserBO.class).getUserById(getExternUserId());
		}
		return externUser;
	}

	public void setExternUser(ExternUserVO externUser) {
		this.externUser = externUser;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		setExternUserId(json.isNull("externUserId") ? null : json.getString("externUserId"));
		// A missing role reads as MEMBER; otherwise the number goes through
		// GroupMemberRole.valueOf.
		setRole(json.isNull("role") ? GroupMemberRole.MEMBER : GroupMemberRole.valueOf(json.getInt("role")));
		if (!json.isNull("externUser")) {
			ExternUserVO user = new ExternUserVO();
			// Loading an ExternUserVO also saves it through ExternUserBO, so the embedded user can
			// then be found by its id.
			user.loadDataFromService(webServiceType, json.getJSONObject("externUser"));
			externUser = user;
		}
	}
}
