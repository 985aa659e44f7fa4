package com.zenrolia.mediktor.lib.model.support;

/** An answer to a yes/no question, with the number the server takes for it and the key of its text. */
public enum StatementResponseEnum {
	YES(1, "si"),
	P_YES(2, "quiza_si"),
	UNK(0, "no_lo_se"),
	P_NO(-2, "quiza_no"),
	NO(-1, "no");

	private final int value;
	private final String textKey;

	StatementResponseEnum(int value, String textKey) {
		this.value = value;
		this.textKey = textKey;
	}

	public int getValue() {
		return value;
	}

	/** The key of the answer's text, as its button shows it. */
	public String getTextKey() {
		return textKey;
	}

	/** True when the response (this enum, its number or its name) stands for this answer. */
	public boolean equivalent(Object response) {
		if (response == null) {
			return false;
		}
		if (response instanceof StatementResponseEnum) {
			return response == this;
		}
		if (response instanceof Number) {
			return ((Number) response).intValue() == value
					&& ((Number) response).doubleValue() == value;
		}
		return name().equals(response.toString()) || String.valueOf(value).equals(response.toString());
	}

	public static StatementResponseEnum fromValue(Object response) {
		for (StatementResponseEnum item : values()) {
			if (item.equivalent(response)) {
				return item;
			}
		}
		return null;
	}
}
