/*
 * Forwards debug, error, info, verbose and warn calls to android.util.Log, passing each tag
 * through withTag and returning whatever Log returns.
 */
package app.logutil;

import android.util.Log;

/**
 * A wrapper for frequently-used API in {@link Log} that adds '_V_' prefix to tags
 */
public class TaggedLog {
    /**
     * Example: tag "Net" becomes "_V_Net"; a null tag becomes "_V_null" through string
     * concatenation.
     */
    public static String withTag(String tag) {
        return "_V_" + tag;
    }

    public static int debug(String tag, String msg) {
        return Log.d(withTag(tag), msg);
    }

    /**
     * The variants that take a Throwable pass it to Log, which appends its stack trace to the
     * message.
     */
    public static int debugWithThrowable(String tag, String msg, Throwable tr) {
        return Log.d(withTag(tag), msg, tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(withTag(tag), msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(withTag(tag), msg, tr);
    }

    public static int infoWithThrowable(String tag, String msg, Throwable tr) {
        return Log.i(withTag(tag), msg, tr);
    }

    public static int info(String tag, String msg) {
        return Log.i(withTag(tag), msg);
    }

    public static int verbose(String tag, String msg) {
        return Log.v(withTag(tag), msg);
    }

    public static int verboseWithThrowable(String tag, String msg, Throwable tr) {
        return Log.v(withTag(tag), msg, tr);
    }

    public static int warn(String tag, String msg) {
        return Log.w(withTag(tag), msg);
    }

    public static int warnWithThrowable(String tag, String msg, Throwable tr) {
        return Log.w(withTag(tag), msg, tr);
    }
}
