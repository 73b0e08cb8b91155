/*
 * Every method ends in one of two Toast.makeText calls with LENGTH_SHORT; each resource-id form,
 * whatever its name or argument order, delegates to showToast(Context, int).
 */
package app.util3;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a text or a string resource; the other names are the forms callers use.
 */
public class ToastUtils {

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId must name a string resource; Toast.makeText resolves it through the context's
     * resources and throws Resources.NotFoundException for an unknown id.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same toast as showToast(context, resId), with the arguments in the other order.
     */
    public static void showToast(int resId, Context context) {
        showToast(context, resId);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastResId(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastResource(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * Looks like every other toast; nothing marks it as an error.
     */
    public static void showErrorToast(Context context, int resId) {
        showToast(context, resId);
    }
}
