package com.obrira.android.logger;

/**
 * Static front of the log chain: hands each message to the first LogNode, which writes it to
 * logcat and passes it on.
 */
public class Log {
    public static final int DEBUG = android.util.Log.DEBUG;

    private static LogNode mLogNode = new LogWrapper();

    public static void d(String tag, String msg) {
        if (mLogNode != null) {
            mLogNode.println(DEBUG, tag, msg, null);
        }
    }
}
