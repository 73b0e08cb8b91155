/*
 * ShareAuthAction whose constructor ignores the activity and listener. isAvailable always returns
 * false, and the other methods do nothing.
 */
package app.share;

public class ShareAuthSession implements ShareAuthAction {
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
    public ShareAuthSession(final Object activity, final ShareAuthListener listener) {
    }
}
