/*
 * ShareAuthTask whose constructor ignores the activity or fragment, the callback and the extras.
 * isAvailable always returns false, and handleResult and release do nothing.
 */
package app.share;

import java.util.Map;

public class ShareAuthTaskImpl implements ShareAuthTask {

    @Override
    public void handleResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void release() {

    }

    public ShareAuthTaskImpl(final Object activityOrFragment,
                             final ShareAuthCallback callback, final Map<String, String> extra) {
    }
}
