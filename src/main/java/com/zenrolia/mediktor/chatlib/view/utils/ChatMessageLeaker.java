package com.zenrolia.mediktor.chatlib.view.utils;

import android.os.Handler;
import android.os.Looper;

import com.zenrolia.mediktor.lib.model.vo.MessageVO;

import java.util.LinkedList;

import quatavel.controller.RFMessage;

/**
 * Lets incoming chat messages out one at a time, a short pause apart, as if typed; each one
 * let out is published through showMessage.
 */
public class ChatMessageLeaker {

    /** Pause between two messages let out, in milliseconds. */
    public static final long DELAY_MILLIS = 800;

    /** Published with each message let out. */
    public static class ShowMessageVO extends RFMessage {
        private MessageVO message;

        public MessageVO getMessage() {
            return message;
        }

        void show(MessageVO message) {
            this.message = message;
            notifySubscribers();
        }
    }

    public final ShowMessageVO showMessage = new ShowMessageVO();
    private final LinkedList<MessageVO> queue = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean leaking = false;

    private final Runnable leakNext = new Runnable() {
        @Override
        public void run() {
            MessageVO next;
            synchronized (queue) {
                next = queue.poll();
                leaking = next != null;
            }
            if (next != null) {
                showMessage.show(next);
                handler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    /**
     * Queues a message; the first one waiting goes out at once, the rest a pause apart.
     */
    public void addMessage(MessageVO message) {
        boolean start;
        synchronized (queue) {
            queue.add(message);
            start = !leaking;
            leaking = true;
        }
        if (start) {
            handler.post(leakNext);
        }
    }

    public boolean hasMessagesInQueue() {
        synchronized (queue) {
            return !queue.isEmpty();
        }
    }
}
