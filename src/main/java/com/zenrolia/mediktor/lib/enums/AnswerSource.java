package com.zenrolia.mediktor.lib.enums;

/** Who gave an answer, with the number the server takes for it. */
public enum AnswerSource {
	USER(0),
	SYSTEM(1);

	private final int value;

	AnswerSource(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
