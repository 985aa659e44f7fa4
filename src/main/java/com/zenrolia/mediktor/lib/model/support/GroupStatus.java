package com.zenrolia.mediktor.lib.model.support;

/** Whether a chat group is still open; the number is the one the server sends. */
public enum GroupStatus {
	OPEN(0),
	CLOSED(1);

	private final int value;

	GroupStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static GroupStatus valueOf(int value) {
		return value == CLOSED.value ? CLOSED : OPEN;
	}
}
