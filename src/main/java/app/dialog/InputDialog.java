/*
 * Reuses ConfirmDialog's lifecycle with its own layout to collect one line of text and hand it to
 * a CompleteListener. bindViews replaces the parent's binding without calling super. It applies
 * the optional length limit and hint, shows the inherited message as the title, wires cancel to
 * dismiss, and registers this object as click handler and text watcher. Because the parent's
 * bindViews never runs, ConfirmDialog's ConfirmListener is not called from here. The clear button
 * shows only while the field holds text.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltarix.R;

public class InputDialog extends ConfirmDialog implements View.OnClickListener, TextWatcher {

    private TextView titleView;
    private String hint;
    private int maxLength = -1;
    /**
     * Set in onViewCreated and used in onDestroyView to detach the view.
     */
    private View rootView;
    /**
     * Kept apart from ConfirmDialog's private listener and cleared in dismiss.
     */
    private CompleteListener listener2;

    private TextView confirmButton;

    private ImageView clearButton;

    private EditText inputField;

    public static InputDialog newInstance2(Bundle params) {
        InputDialog dialog = new InputDialog();
        if (params != null) dialog.setArguments(params);
        return dialog;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public interface CompleteListener {
        void onComplete(String value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected int getLayoutId() {
        return 2131558485;
    }

    @Override
    protected void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
        inputField = rootView.findViewById(R.id.et_content);
        clearButton = rootView.findViewById(R.id.iv_clear);
        // Starts hidden, and afterTextChanged toggles it from then on.
        clearButton.setVisibility(View.GONE);
        confirmButton = rootView.findViewById(R.id.tv_confirm);

        // -1 means no limit. Any other value installs a LengthFilter, replacing filters from the
        // layout, so with 10 the eleventh character is rejected.
        if (maxLength != -1) {
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (!TextUtils.isEmpty(hint)) {
            inputField.setHint(hint);
        }
        // TextUtils.isEmpty treats both null and "" as no message, keeping the layout's title.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }

        rootView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling listener2.
                InputDialog.this.dismiss();
            }
        });

        bindListeners();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart first applies 0.75, then this call replaces it with 0.85.
        setWindowSize(0.85f, 0f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener2 != null) {
                    // The text is reported as is, including when it is empty.
                    listener2.onComplete(inputField.getText().toString());
                }
                dismiss();
                break;
            case R.id.iv_clear:
                inputField.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing "a" shows the clear button, and clearing back to "" hides it again.
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inputField != null) {
            // The null check covers a destroy before bindViews ever ran.
            inputField.removeTextChangedListener(this);
        }
    }

    public void setListener(CompleteListener listener) {
        this.listener2 = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After this, a later confirm tap reports nothing.
        listener2 = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every child of the root's parent, which detaches the root view together with any
        // siblings.
        ViewParent parent = rootView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
    }
}
