/*
 * Shows a confirmation dialog with an optional icon, a message and two buttons, and reports taps
 * to a ConfirmListener. Callers use the setters before the view is built. onCreateView inflates
 * the layout from getLayoutId and hands it to bindViews, which reads those fields once, so setter
 * calls made after the view exists do not change what is shown. Subclasses override getLayoutId
 * and bindViews to reuse this lifecycle with another layout. The listener is cleared on dismiss
 * and on destroy, so taps after either do nothing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zaltarix.R;

public class ConfirmDialog extends BaseDialogFragment {

    private int iconRes;
    private boolean showIcon;

    /**
     * -1 means keep the layout's color. Any other value is passed to ContextCompat.getColor as a
     * color resource id, not as a raw color value.
     */
    private int cancelColor = -1;
    private String cancelText;

    private int okColor = -1;
    private String okText;

    /**
     * Protected so that subclasses can read it in their own bindViews.
     */
    protected CharSequence message;


    private ConfirmListener listener;

    protected void applyStyle() {
        setStyle(STYLE_NO_FRAME, 2131951899);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * With null params the arguments stay unset.
     */
    public static ConfirmDialog newInstance(@Nullable Bundle params) {
        ConfirmDialog dialog = new ConfirmDialog();
        if (params != null) dialog.setArguments(params);
        return dialog;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkColor(int okColor) {
        this.okColor = okColor;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    protected void setWindowSize(float widthPercent, float heightPercent) {
        applyWindowSize(widthPercent, heightPercent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after super.dismiss, so no later tap reaches the old owner. A reused instance
        // needs setListener again.
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        applyStyle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. Subclasses pass other sizes by overriding onStart after calling
        // super.
        setWindowSize(0.75f, 0f);
    }

    protected int getLayoutId() {
        return 2131558484;
    }

    protected void bindViews(View rootView) {
        ImageView iconImageView = rootView.findViewById(R.id.iv_dialog_icon);
        iconImageView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        // An iconRes of 0 keeps whatever image the layout declares.
        if (iconRes != 0) iconImageView.setImageResource(iconRes);

        TextView cancelView = rootView.findViewById(R.id.tv_dialog_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });

        // The color is resolved against getContext() while binding, so the fragment must already
        // be attached.
        if (cancelColor != -1) {
            cancelView.setTextColor(ContextCompat.getColor(getContext(), cancelColor));
        }
        TextView okView = rootView.findViewById(R.id.tv_dialog_ok);
        rootView.findViewById(2131362538).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });

        TextView messageView = rootView.findViewById(R.id.tv_dialog_message);
        if (message != null) messageView.setText(message);

        if (okColor != -1) {
            okView.setTextColor(ContextCompat.getColor(getContext(), okColor));
        }

        // Only null falls back to the platform's cancel string. An empty string is not null, so it
        // leaves the button blank.
        if (cancelText != null) {
            cancelView.setText(cancelText);
        } else {
            cancelView.setText(getString(android.R.string.cancel));
        }
        // Same rule for the ok button: null shows the platform's ok string.
        if (okText != null) {
            okView.setText(okText);
        } else {
            okView.setText(getString(android.R.string.ok));
        }
    }

    /**
     * Does nothing when no listener is set or it was cleared by dismiss or onDestroy.
     */
    public void onCancelClick() {
        if (listener != null) listener.onCancel();
    }

    public void onOkClick() {
        if (listener != null) listener.onOk();
    }

    public interface ConfirmListener {

        void onCancel();

        void onOk();
    }
}
