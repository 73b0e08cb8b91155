/*
 * Contract for a task that handles an activity result, reports whether it can run and frees its
 * resources.
 */
package app.share;

public interface ShareAuthTask {
    void handleResult(int requestCode, int resultCode, Object data);

    boolean isAvailable();

    void release();
}
