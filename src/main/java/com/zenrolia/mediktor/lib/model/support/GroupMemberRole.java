package com.zenrolia.mediktor.lib.model.support;

/** A member's role in a chat group; the number is the one the server sends. */
public enum GroupMemberRole {
	OWNER(0),
	ADMIN(1),
	MEMBER(2),
	OBSERVER(3);

	private final int value;

	GroupMemberRole(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static GroupMemberRole valueOf(int value) {
		for (GroupMemberRole role : values()) {
			if (role.value == value) {
				return role;
			}
		}
		return MEMBER;
	}
}
