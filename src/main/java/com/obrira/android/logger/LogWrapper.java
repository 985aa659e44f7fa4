/*
 * Writes each message to logcat, then forwards it, with any stack trace appended, to an optional
 * next node.
 */
package com.obrira.android.logger;

import android.util.Log;

public class LogWrapper implements LogNode {
    private LogNode mNext;

    public LogNode getNext() {
        return this.mNext;
    }

    public void setNext(LogNode logNode) {
        this.mNext = logNode;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // Logcat gets the plain message; the next node gets it with the stack trace
        String logMessage = msg;
        // A null message becomes empty only for logcat; with a throwable, the next node receives
        // "null" followed by the trace.
        if (logMessage == null) {
            logMessage = "";
        }
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, logMessage);
        if (this.mNext != null) {
            this.mNext.println(priority, tag, msg, tr);
        }
    }
}
