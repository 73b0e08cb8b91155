package app.util3;

import altitude.config.AppConfig;
import app.ble3.TaggedLogger;

/**
 * Per-tag logger: TaggedLogger plus the "IfDebug" calls, which log only while AppConfig.debugMode is on.
 */
public class TagLogger extends TaggedLogger {

    public TagLogger(String tag) {
        super(tag);
    }

    public void errorIfDebug(Object msg) {
        if (AppConfig.debugMode) {
            error(msg);
        }
    }

    public void infoIfDebug(Object msg) {
        if (AppConfig.debugMode) {
            info(msg);
        }
    }

    public void log(Object msg) {
        debug(msg);
    }

    public void verbose2(Object msg) {
        verbose(msg);
    }
}
