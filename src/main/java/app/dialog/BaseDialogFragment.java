/*
 * Base DialogFragment that adds cancel and dismiss callbacks and applies the saved app language in
 * onCreate. It ignores show calls that fail with IllegalStateException, and offers a helper that
 * sizes the dialog window as a fraction of the screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util3.LocaleUtils;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Set once the fragment is destroyed, letting subclasses tell a destroyed dialog apart.
     */
    protected boolean dismissed;

    private CancelListener cancelListener;
    private DismissListener dismissListener;

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        // Cleared first, so a cancel arriving during teardown no longer reaches the listener.
        cancelListener = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // Dropped right after its call, so the dismiss listener fires at most once per listener
        // set.
        dismissListener = null;
        // When not resumed, dismissAllowingStateLoss is used, because a plain dismiss after the
        // host saved its state throws.
        if (isResumed()) {
            super.dismiss();
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied in onCreate, before onCreateView inflates any view.
        applyLocale(LocaleUtils.getLanguage(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissed = true;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // If the fragment manager has already saved its state, the exception is swallowed and
            // the dialog simply does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            //忽略状态保存后显示引发的异常
        }
    }

    /**
     * wp and hp are fractions of the screen width and height, and 0 means wrap content. Example:
     * on a 1080 px wide screen, applyWindowSize(1, 0) gives width 1080 and a wrap-content height.
     * Does nothing until the dialog and its window exist, which is why callers use it from
     * onStart.
     */
    protected void applyWindowSize(float wp, float hp) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = window.getContext().getResources().getDisplayMetrics().widthPixels;
                int height = window.getContext().getResources().getDisplayMetrics().heightPixels;
                int w = wp == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (width * wp);
                int h = hp == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (height * hp);
                window.setLayout(w, h);
            }
        }
    }

    protected void applyLocale(String language) {
        LocaleUtils.setLanguage(language, getResources(), getContext());
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
