/*
 * Static tracking entry points that each take a TrackerSink plus values. Every method body is
 * empty, so no call touches the sink, keeps state or needs a particular call order.
 */
package app.analytics;

/**
 * Declared final and made only of static methods, so callers use it without an instance and cannot
 * subclass it.
 */
public final class EventTracker {

    public static void setDebug(TrackerSink trackerSink, boolean debugEnable) {
    }

    public static void setTag(TrackerSink trackerSink, String tag) {
    }

    public static void setTagWithFlag(TrackerSink trackerSink, String tag, boolean userInteractive) {
    }

    public static void logSession(TrackerSink trackerSink, long value, int v1, int v2) {
    }

    public static void logEvent(TrackerSink trackerSink, boolean b, String s) {
    }

    public static void startTracking(TrackerSink trackerSink) {
    }

    public static void stopTracking(TrackerSink trackerSink) {
    }

    public static void logDelay(TrackerSink trackerSink, long value) {
    }

    public static void logCount(TrackerSink trackerSink, long value, int count) {
    }

    public static void logFlag(TrackerSink trackerSink, long abId, boolean userInteractive) {
    }
}
