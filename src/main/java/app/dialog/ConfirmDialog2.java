/*
 * Shows a confirmation dialog with one OK button and a separate close control, and sets its
 * window's y offset to the screen height. Tapping OK first calls the optional ActionListener and
 * then falls through to close the dialog; the close control only closes it. The listener is set
 * from outside through setListener and released in onDestroy. bindViews runs from onViewCreated
 * and is the hook that OptionDialog replaces to relabel and rewire the same layout.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.util3.AndroidUtils;

import com.zaltarix.R;

public class ConfirmDialog2 extends BaseDialogFragment implements View.OnClickListener {
    private ActionListener listener;

    /**
     * A null bundle leaves the fragment without arguments, and nothing in this class reads them.
     */
    public static ConfirmDialog2 newInstance(Bundle bundle) {
        ConfirmDialog2 dialog = new ConfirmDialog2();

        if (bundle != null) {
            dialog.setArguments(bundle);
        }

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtConfirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                // fall through: confirming also closes the dialog
            case R.id.txtCancel2:
                dismiss();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the framework builds the dialog, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppAlertsDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the caller's listener so the destroyed fragment no longer holds a reference to
        // it.
        listener = null;
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();

            if (window != null) {
                window.setWindowAnimations(R.style.dialogWindowAnim);
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.x = 0;
                // The y offset takes the screen height, and onWindowAttributesChanged pushes the
                // edited attributes back to the window.
                wlp.y = AndroidUtils.getScreenHeight(getContext());
                dialog.onWindowAttributesChanged(wlp);
            }
        }
        applyWindowSize(1.0F, 0.0F);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Hides txtCancel and its divider, so only the OK text and txtCancel2 respond, and both route
     * to onClick. A subclass that overrides this without calling super keeps every view in the
     * layout visible.
     */
    protected void bindViews(View view1) {
        view1.findViewById(R.id.txtCancel).setVisibility(View.GONE);
        view1.findViewById(R.id.view_line).setVisibility(View.GONE);

        TextView v2 = view1.findViewById(R.id.txtConfirm);
        v2.setText(R.string.label_ok);
        v2.setOnClickListener(this);

        view1.findViewById(R.id.txtCancel2).setOnClickListener(this);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onConfirm();
    }
}
