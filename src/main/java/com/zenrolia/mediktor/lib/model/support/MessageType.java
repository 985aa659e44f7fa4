/*
 * Converts between message kinds and the numbers the server sends: getValue gives the number, and
 * valueOf(int) finds the constant for it.
 */
package com.zenrolia.mediktor.lib.model.support;

/** The kind of a chat message; the number is the one the server sends. */
public enum MessageType {
	CHAT(0),
	PHOTO(1),
	VIDEO(2),
	AUDIO(3),
	ATTACHMENT(4),
	URL(5),
	HTML_BODY(6),
	STATEMENT(7),
	STATEMENT_RESPONSE(8),
	STATEMENT_RESPONSE_HIDDEN(9),
	STATEMENT_HISTORY(10),
	EXTERNUSER_LIST(11),
	RELATION(12),
	RTC_SIGNAL(13),
	CHATBOT_COMMAND(14),
	PHOTO_ABSOLUTE_URL(15),
	VIDEO_ABSOLUTE_URL(16),
	AUDIO_ABSOLUTE_URL(17),
	ATTACHMENT_ABSOLUTE_URL(18),
	OTHER(99);

	private final int value;

	MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * A linear search over the constants; a number that none of them carries, such as 42, gives
	 * OTHER instead of failing.
	 */
	public static MessageType valueOf(int value) {
		for (MessageType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return OTHER;
	}
}
