/*
 * Reads and clears the GroupUserDO rows of chat-group members. It writes none itself;
 * getNewGroupUserData only hands out empty rows.
 */
package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.model.data.GroupUserDO;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupMemberVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupMemberVO;

import java.sql.SQLException;

/** The stored members of the chat groups (written with their group, see ExternUserGroupDAO). */
public class ExternUserGroupMemberBO extends GenericBO {

	/**
	 * A null group id gives an empty list without a query. Otherwise each row of the group becomes
	 * one ExternUserGroupMemberVO, in query order.
	 */
	public ExternUserGroupMemberVL getGroupUsersByGroupId(String externUserGroupId) {
		ExternUserGroupMemberVL members = new ExternUserGroupMemberVL();
		if (externUserGroupId == null) {
			return members;
		}
		try {
			for (GroupUserDO data : daoOf(GroupUserDO.class).queryBuilder().where()
					.eq("externUserGroupId", new SelectArg(externUserGroupId)).query()) {
				members.add(new ExternUserGroupMemberVO(data));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return members;
	}

	public GroupUserDO getNewGroupUserData() {
		return new GroupUserDO();
	}

	public void removeAllGroupUsers() {
		try {
			// This delete builder has no where clause, so it removes the member rows of every
			// group.
			daoOf(GroupUserDO.class).deleteBuilder().delete();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
