package quatavel.controller;

/**
 * Where and how a subscriber receives a message: on a background thread or on the main thread,
 * with the publisher waiting for it (blocking) or not.
 */
public enum RFThreadExecutionMode {
	BACKGROUND_BLOCKING,
	BACKGROUND_NONBLOCKING,
	MAINTHREAD_BLOCKING,
	MAINTHREAD_NONBLOCKING
}
