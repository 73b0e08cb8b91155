/*
 * Receiver for tracking output: implementers must supply enabling, user id, flush, page, count,
 * time and stop handling, while start, event and duration default to doing nothing.
 */
package app.analytics;

public interface TrackerSink {
  default void trackStart(long time, boolean debug) {
  }

  default void trackEvent(boolean userInteractive, String context) {
  }

  void setEnabled(boolean enable);

  void setUserId(String userId);

  void flush();

  default void trackDuration(long durationValue, int unifyValue, int gamePath) {
  }

  void trackPage(String pageId, boolean onlyOnCreate);

  void trackCount(long value, int unifyValue);

  void trackTime(long time);

  void trackStop();
}
