/*
 * Shows a frameless loading dialog with an optional text message. setMessage must be called before
 * the view is created, because onViewCreated reads the field only once.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltarix.R;

public class LoadingDialog extends BaseDialogFragment {

    private String message;

    public static LoadingDialog newInstance(Bundle params) {
        LoadingDialog dialog = new LoadingDialog();
        if (params != null) dialog.setArguments(params);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 2131951971);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registers the fragment as the dialog's cancel listener, so a cancel reaches this
        // fragment's onCancel.
        getDialog().setOnCancelListener(this);
        return inflater.inflate(2131558487, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes a width fraction of 0.5 and a height fraction of 0.15 on every start.
        applyWindowSize(0.5f, 0.15f);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.tv_message);
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
