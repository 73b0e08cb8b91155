/*
 * Lets the user pick one of two skiing modes and turn an alert setting on or off, and saves both
 * to AppSettings only on confirm. onViewCreated reads the stored mode to set modeFlag and show the
 * matching check icon. Mode rows swap the icons, and toggleIcon flips the enabled flag. Confirm
 * saves mode 2 when modeFlag is true and 1 otherwise, together with enabled, then closes the
 * dialog and calls the optional listener; cancel closes without saving.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.prefs.AppSettings;

import com.zaltarix.R;

/**
 * 状态切换dialog
 */
public class SwitchDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView modeIconOne;
    private ImageView modeIconTwo;
    private boolean modeFlag;//性能模式标志
    /**
     * Starts false each time the view is created, whatever is stored, and is flipped by
     * toggleIcon.
     */
    private boolean enabled;
    private ImageView toggleIcon;
    private SwitchListener listener;

    public interface SwitchListener {
        void onConfirm();
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    public static SwitchDialog newInstance(Bundle bundle) {
        SwitchDialog dialog = new SwitchDialog();

        if (bundle != null) {
            dialog.setArguments(bundle);
        }

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modeOne:
                // Only acts when the mode actually changes; tapping the row already chosen does
                // nothing.
                if (modeFlag) {//省电模式
                    modeFlag = false;
                    modeIconOne.setVisibility(View.VISIBLE);
                    modeIconTwo.setVisibility(View.GONE);
                }
                break;
            case R.id.modeTwo:
                if (!modeFlag) {//性能模式
                    modeFlag = true;
                    modeIconOne.setVisibility(View.GONE);
                    modeIconTwo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.confirm_txt:
                //确定，并关闭对话框
                AppSettings settings =  AppSettings.getInstance();
                settings.setSkiingMode(getContext(), modeFlag ? 2 : 1);
                settings.setShowAlert(getContext(), enabled);
                // Closes the dialog before calling the listener, so the listener runs after the
                // settings are saved.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.toggleIcon:
                enabled = !enabled;
                // The selected state is the inverse of enabled, so the icon starts selected while
                // enabled is false.
                toggleIcon.setSelected(!enabled);
                break;
            case R.id.cancel_txt:
                dismiss();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppCaptionDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_switch, container, false);
    }

    public void onStart() {
        super.onStart();
        applyWindowSize(0.75F, 0.0F);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RelativeLayout modeOne = view.findViewById(R.id.modeOne);
        RelativeLayout modeTwo = view.findViewById(R.id.modeTwo);
        modeIconOne = view.findViewById(R.id.iconOne);
        modeIconTwo = view.findViewById(R.id.iconTwo);
        // Both icons start hidden, so a stored mode other than 1 or 2 shows neither and modeFlag
        // stays false.
        modeIconTwo.setVisibility(View.GONE);
        modeIconOne.setVisibility(View.GONE);
        toggleIcon = view.findViewById(R.id.toggleIcon);
        TextView cancelTxt = view.findViewById(R.id.cancel_txt);
        TextView txtConfirm = view.findViewById(R.id.confirm_txt);
        modeOne.setOnClickListener(this);
        modeTwo.setOnClickListener(this);
        toggleIcon.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
        txtConfirm.setOnClickListener(this);

        // Cases 1 and 2 match the two values that confirm saves.
        int skiingMode = AppSettings.getInstance().getSkiingMode(getContext().getApplicationContext(), 2);
        switch (skiingMode) {
            case 1:
                modeFlag = false;//省电模式
                modeIconOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                modeFlag = true;//性能模式
                modeIconTwo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        enabled = AppSettings.getInstance().isShowAlert(getContext());
        // Whatever value is stored, enabled ends false here, which matches the icon being set to
        // selected just below.
        if (enabled) {
            enabled = false;
        }
        toggleIcon.setSelected(true);

    }
}
