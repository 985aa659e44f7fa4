/*
 * valueOf maps the server's number as follows: null stays null, 1 gives FEMALE and any other
 * number gives MALE.
 */
package com.zenrolia.mediktor.lib.model.support;

public enum Sex {
	MALE(0),
	FEMALE(1);

	private final int value;

	Sex(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static Sex valueOf(Integer value) {
		if (value == null) {
			return null;
		}
		return value == FEMALE.value ? FEMALE : MALE;
	}
}
