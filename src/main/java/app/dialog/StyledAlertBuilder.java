/*
 * Extends the AlertDialog builder so that, once the dialog is shown, its negative and positive
 * buttons get a 16dp right margin and fixed text colours.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import app.util3.AndroidUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * 自定义alert样式
 */
public class StyledAlertBuilder extends AlertDialog.Builder {

    public StyledAlertBuilder(Context context) {
        super(context);
    }

    /**
     * Each button is styled only if the dialog has one. The cast relies on the buttons' parent
     * layout giving them LinearLayout parameters.
     */
    private void styleButtons(AlertDialog dialog) {
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            ((LinearLayout.LayoutParams) negativeButton.getLayoutParams()).setMargins(0, 0, AndroidUtils.dpIntToPx(getContext(), 16), 0);
            negativeButton.setTextColor(Color.parseColor("#919191"));
        }

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).setMargins(0, 0, AndroidUtils.dpIntToPx(getContext(), 16), 0);
            positiveButton.setTextColor(Color.parseColor("#f43711"));
        }
    }

    @Override
    public AlertDialog show() {
        // Styling must come after super.show(), because the buttons do not exist until the dialog
        // is shown.
        AlertDialog dialog = super.show();
        styleButtons(dialog);
        return dialog;
    }
}
