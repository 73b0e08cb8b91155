/*
 * Wraps android.util.Log so every message carries the caller's thread id, file and line. The
 * public verbose, error and info calls check the static enabled switch and delegate to debug,
 * logError and logInfo. Those check the static level and then locate the caller from the stack
 * trace. Both switches are static, so they affect every instance at once.
 */
package app.ble3;

import android.util.Log;

/**
 * 标签log
 */
public class TaggedLogger {
    public static boolean enabled = true;
    /**
     * A message is logged only when level is at or below its priority; the default VERBOSE lets
     * all messages through.
     */
    public static int level = Log.VERBOSE;

    private String prefix = "";
    private String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Builds "[thread id: file:line]" from the first stack frame that is not native, not Thread
     * and not this class or its subclass, which is the logger's caller. Returns null if no such frame exists.
     */
    private String buildCallerLocation() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        if (stackTraceElements == null)
            return null;

        for (StackTraceElement ste : stackTraceElements) {
            if (ste.isNativeMethod())
                continue;

            if (ste.getClassName().equals(Thread.class.getName()))
                continue;

            // this.getClass() covers frames of a subclass instance; the next check covers frames
            // of methods declared in this class.
            if (ste.getClassName().equals(this.getClass().getName()))
                continue;

            // a subclass (app.util3.TagLogger) calls through this class's own methods
            if (ste.getClassName().equals(TaggedLogger.class.getName()))
                continue;


            return "[" + Thread.currentThread().getId() + ": " + ste.getFileName() + ":" + ste.getLineNumber() + "]";
        }

        return null;
    }

    public void verbose(Object msg) {
        if (enabled) {
            // Verbose messages go through debug, so they are written with Log.d and need level at
            // or below DEBUG.
            debug(msg);
        }
    }

    public void debug(Object msg) {
        if (level <= Log.DEBUG) {
            String caller = buildCallerLocation();
            // With no caller found, msg.toString() is called directly, so a null msg throws here;
            // otherwise concatenation prints it as "null".
            String text = caller == null ? msg.toString() : caller + " - " + msg;

            // prefix is private and never reassigned, so each line starts with ": ".
            Log.d(tag, prefix + ": " + text);
        }
    }

    public void error(Object msg) {
        if (enabled) {
            logError(msg);
        }
    }

    public void logError(Object msg) {
        if (level <= Log.ERROR) {
            String caller = buildCallerLocation();
            String text = caller == null ? msg.toString() : caller + " - " + msg;

            Log.e(tag, prefix + ": " + text);

        }
    }

    public void info(Object msg) {
        if (enabled) {
            logInfo(msg);
        }
    }

    public void logInfo(Object msg) {
        if (level <= Log.INFO) {
            String caller = buildCallerLocation();
            String text = caller == null ? msg.toString() : caller + " - " + msg;

            Log.i(tag, prefix + ": " + text);
        }
    }
}
