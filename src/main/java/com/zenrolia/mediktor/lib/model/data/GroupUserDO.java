/*
 * Maps one member of one chat group to a row of the group_users table. It points to its group by
 * the externUserGroupId string, not by a foreign key. Both id columns are indexed for lookups by
 * group, when members are deleted, and by user, when a user's groups are found. Nothing here keeps
 * a user from appearing twice in one group.
 */
package com.zenrolia.mediktor.lib.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.zenrolia.mediktor.lib.model.support.GroupMemberRole;

/** A member of a stored chat group. */
@DatabaseTable(tableName = "group_users")
public class GroupUserDO {

	/**
	 * Generated on insert; saveGroup creates a new row for each member every time.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(index = true)
	private String externUserGroupId;

	@DatabaseField(index = true)
	private String externUserId;

	@DatabaseField
	private GroupMemberRole role;

	public int getId() {
		return id;
	}

	public String getExternUserGroupId() {
		return externUserGroupId;
	}

	public void setExternUserGroupId(String externUserGroupId) {
		this.externUserGroupId = externUserGroupId;
	}

	public String getExternUserId() {
		return externUserId;
	}

	public void setExternUserId(String externUserId) {
		this.externUserId = externUserId;
	}

	public GroupMemberRole getRole() {
		return role;
	}

	public void setRole(GroupMemberRole role) {
		this.role = role;
	}
}
