package com.zenrolia.mediktor.lib.model.support;

/** How far a local message or file has got on its way to the server. */
public enum SyncStatus {
	NotSent,
	Sent,
	Synchronized
}
