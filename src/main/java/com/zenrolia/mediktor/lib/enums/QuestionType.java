package com.zenrolia.mediktor.lib.enums;

/** The kind of answer a question takes; the number is the one the server sends. */
public enum QuestionType {
	DEFAULT_YES_PYES_UNK_PNO_NO(0, false),
	DEFAULT_YES_NO(1, false),
	INPUT_NUMBER(2, false),
	MULTI(3, true),
	MULTI_IMAGE(4, true),
	MULTI_TEXT(5, true),
	DATE(6, false),
	SYMPTOM_VAL(7, false);

	private final int value;
	private final boolean multi;

	QuestionType(int value, boolean multi) {
		this.value = value;
		this.multi = multi;
	}

	public int getValue() {
		return value;
	}

	public boolean isMulti() {
		return multi;
	}

	public static QuestionType fromValue(Integer value) {
		if (value != null) {
			for (QuestionType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
		}
		return DEFAULT_YES_PYES_UNK_PNO_NO;
	}
}
