package com.zenrolia.mediktor.lib.model.support;

/** An answer to a yes/no question, with the number the server takes for it. */
public enum StatementResponseEnum {
	YES(1),
	P_YES(2),
	UNK(0),
	P_NO(-2),
	NO(-1);

	private final int value;

	StatementResponseEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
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
