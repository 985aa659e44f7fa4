package quatavel.controller;

import android.os.Handler;
import android.os.Looper;

/** A Handler that carries the completion flag the bus polls for blocking deliveries. */
public class RFMessageThreadHandler extends Handler {

	public volatile boolean isDone = false;

	public RFMessageThreadHandler(Looper looper) {
		super(looper);
	}
}
