/*
 * Forwards only the message text to the next node, dropping priority, tag and throwable; with no
 * next node, messages are discarded.
 */
package com.obrira.android.logger;

public class MessageOnlyLogFilter implements LogNode {
    LogNode mNext;

    public MessageOnlyLogFilter(LogNode logNode) {
        this.mNext = logNode;
    }

    public MessageOnlyLogFilter() {
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (this.mNext != null) {
            getNext().println(-1, null, msg, null);
        }
    }

    public LogNode getNext() {
        return this.mNext;
    }

    public void setNext(LogNode logNode) {
        this.mNext = logNode;
    }
}
