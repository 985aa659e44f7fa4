/*
 * Declares one link in a chain of log handlers that pass messages on.
 */
package com.obrira.android.logger;

public interface LogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
