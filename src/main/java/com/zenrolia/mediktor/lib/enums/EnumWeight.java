package com.zenrolia.mediktor.lib.enums;

/** Unit system of a user's measurements. */
public enum EnumWeight {
	METRIC,
	IMPERIAL
}
