/*
 * The kinds of InternalEventVO: moving to the next or previous consultation.
 */
package com.zenrolia.mediktor.lib.model.vo.helper;

public enum InternalEventType {
	NEXT_CONSULTATION,
	PREVIOUS_CONSULTATION
}
