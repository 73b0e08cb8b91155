/*
 * Like ShareAuthCallback, except that success delivers a string map of result values.
 */
package app.share;

import java.util.Map;

public interface ShareAuthListener {

    void onFailure(final int errCode, final String errStr);

    void onSuccess(Map<String, String> result);

    void onCancel();

    void onStart();
}
