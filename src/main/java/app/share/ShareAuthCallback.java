/*
 * Start, success, cancel and error notifications; an error carries a code and a message.
 */
package app.share;

public interface ShareAuthCallback {

    void onError(final int errCode, final String errMsg);

    void onSuccess();

    void onCancel();

    void onStart();
}
