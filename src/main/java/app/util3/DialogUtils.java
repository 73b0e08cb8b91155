/*
 * Thin wrappers that build and show a StyledAlertBuilder dialog with a title, message and one or
 * two buttons. A null context shows nothing. Where a listener is passed, the dialog is cancelable
 * only when the positive listener is null.
 */
package app.util3;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.StyledAlertBuilder;

public class DialogUtils {

    /**
     * Cancelability is the caller's choice here, and OK only dismisses.
     */
    public static void showMessageDialog(final Context ctx, final CharSequence msg, final String title, boolean cancelable) {

        if (ctx == null) {
            return;
        }

        final StyledAlertBuilder builder = new StyledAlertBuilder(ctx);
        builder.setTitle(title);
        builder.setCancelable(cancelable);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showSimpleDialog(final Context ctx, final String msg) {

        if (ctx == null) {
            return;
        }

        final StyledAlertBuilder builder = new StyledAlertBuilder(ctx);
        // Empty title, with cancelability left at the builder's default.
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showConfirmDialog(final Context ctx, final String msg, final String title, final DialogInterface.OnClickListener listener) {

        if (ctx == null) {
            return;
        }

        final StyledAlertBuilder builder = new StyledAlertBuilder(ctx);
        builder.setTitle(title);
        // With a listener, the dialog is not cancelable, so the user answers through the OK button
        // and the listener runs.
        builder.setCancelable(listener == null);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.show();
    }

    public static void showTwoButtonDialog(final Context ctx, final String msg, final String negativeBtn, final DialogInterface.OnClickListener negativeListener, final String positiveBtn, final DialogInterface.OnClickListener positiveListener) {

        // Delegates with an empty title; note the negative button comes first in this argument
        // list.
        DialogUtils.showDialogWithButtons(ctx, "", msg, negativeBtn, negativeListener, positiveBtn, positiveListener);
    }

    public static void showCustomButtonDialog(final Context ctx, final String msg, final String title, final String btnMsg, final DialogInterface.OnClickListener listener) {

        if (ctx == null) {
            return;
        }

        final StyledAlertBuilder builder = new StyledAlertBuilder(ctx);
        builder.setTitle(title);
        builder.setCancelable(listener == null);
        builder.setMessage(msg);
        // The button text comes from the caller instead of the platform OK string.
        builder.setPositiveButton(btnMsg, listener);
        builder.show();
    }

    public static void showDialogWithButtons(final Context ctx, final String title, final String msg, final String negativeBtn, final DialogInterface.OnClickListener negativeListener, final String positiveBtn, final DialogInterface.OnClickListener positiveListener) {

        if (ctx == null) {
            return;
        }

        final StyledAlertBuilder builder = new StyledAlertBuilder(ctx);
        builder.setTitle(title);
        // Only the positive listener decides cancelability; a negative listener alone leaves the
        // dialog cancelable.
        builder.setCancelable(positiveListener == null);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveBtn, positiveListener).setNegativeButton(negativeBtn, negativeListener);
        builder.show();
    }
}
