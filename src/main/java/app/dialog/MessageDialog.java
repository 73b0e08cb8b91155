/*
 * Bottom-positioned dialog with a positive button, a negative button and a close view, all routed
 * through one onClick. Subclasses override onPositiveClick and onNegativeClick, which do nothing
 * here and do not dismiss; only the close view closes the dialog. setTitle and setContent replace
 * the labels of the positive and negative buttons.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaltarix.R;

import app.util3.AndroidUtils;

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Shown as the positive button's label, not as a heading.
     */
    private String title;
    /**
     * Shown as the negative button's label.
     */
    private String content;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.neg_btn:
                // The click hooks do not dismiss; a subclass that wants the dialog closed calls
                // dismiss itself.
                onNegativeClick();
                break;
            case R.id.close_view:
                dismiss();
                break;
            case R.id.pos_btn:
                onPositiveClick();
                break;
        }

    }

    protected void onPositiveClick() {

    }

    protected void onNegativeClick() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 2131951895);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558483, container, false);
    }

    @Override
    public void onStart() {
        // Same placement as LoopPickerDialog: canceled by a touch outside, full width, wrapped
        // height.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(2131951986);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.x = 0;
                lp.y = AndroidUtils.getScreenHeight(getContext());
                dialog.onWindowAttributesChanged(lp);
            }
        }
        applyWindowSize(1, 0);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView posView = view.findViewById(R.id.pos_btn);
        posView.setOnClickListener(this);

        TextView negView = view.findViewById(R.id.neg_btn);
        negView.setOnClickListener(this);

        view.findViewById(R.id.close_view).setOnClickListener(this);

        // Null or empty values keep the layout's own button text. These fields are read only here,
        // so setTitle and setContent must be called before the view is created.
        if (!TextUtils.isEmpty(title)) {
            posView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            negView.setText(content);
        }
    }

    /**
     * Calls made after the view exists do not change the shown text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
