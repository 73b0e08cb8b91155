/*
 * Bottom-positioned wheel picker whose items are chosen by the type passed to newInstance. The
 * host must implement InputDialogListener. Each wheel stop reports the type and index through
 * onItemSelected. The confirm button sends the current selectedValue through onInputConfirmed and
 * closes the dialog. Type 1 loads two string arrays, and the toggle view switches the wheel
 * between them; the scrolling flag, set on fling and cleared on selection, blocks confirm while
 * the wheel is still moving.
 */
package app.dialog;

import android.content.Context;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaltarix.R;
import com.zaltarix.view.loopview.LoopGestureDetector;
import com.zaltarix.view.loopview.LoopView;

import app.listener.InputDialogListener;
import app.listener.WheelListener;

import app.util3.AndroidUtils;

import java.util.Arrays;
import java.util.List;

public class LoopPickerDialog extends BaseDialogFragment {

    private InputDialogListener listener;
    private boolean useAlternate;
    private LoopView loopView;
    /**
     * True from a fling until the wheel reports its next selection.
     */
    private boolean scrolling;
    /**
     * Stays -1 when no arguments are set. Only 0 and 1 load items, so for other values the wheel
     * gets no list and selectedValue stays null.
     */
    private int pickerType = -1;
    private int selectedIndex = -1;
    private String[] defaultItems;
    private String[] alternateItems;
    private List<String> items;
    private String selectedValue;
    private TextView toggleView;

    /**
     * The type travels in the argument bundle, so it is still there when the fragment is
     * recreated.
     */
    public static LoopPickerDialog newInstance(int type) {
        LoopPickerDialog f = new LoopPickerDialog();
        Bundle args = new Bundle();
        args.putInt("KEY_PARAMS", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time when the host context lacks the listener, instead of later on a
        // click.
        if (context instanceof InputDialogListener) {
            listener = (InputDialogListener) context;
        } else {
            throw new IllegalArgumentException("not implements LoopPopListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 2131951895);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pickerType = bundle.getInt("KEY_PARAMS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558482, container, false);
    }

    @Override
    public void onStart() {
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
                // The changed x and y take effect only once passed to onWindowAttributesChanged.
                dialog.onWindowAttributesChanged(lp);
            }
        }
        // Full screen width, with the height wrapping its content.
        applyWindowSize(1, 0);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView cancel = view.findViewById(R.id.cancel_view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toggleView = view.findViewById(R.id.toggle_view);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 1 sets both arrays, so for other types the toggle does nothing.
                // The wheel keeps its position in the new list, and selectedValue follows the item shown.
                if (alternateItems != null && defaultItems != null) {
                    useAlternate = !useAlternate;
                    if (useAlternate) {
                        toggleView.setText(getString(2131886574));
                        items = Arrays.asList(alternateItems);
                    } else {
                        toggleView.setText(getString(2131886548));
                        items = Arrays.asList(defaultItems);
                    }
                    loopView.setArrayList(items);
                    selectedValue = items.get(loopView.getSelectedItem());
                }
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a fling is still settling, so the value sent is the one the wheel
                // stops on.
                if (!scrolling && listener != null) {
                    listener.onInputConfirmed(selectedValue);
                    dismiss();
                }
            }
        });

        switch (pickerType) {
            case 0:
                String[] values = getResources().getStringArray(2130903050);
                items = Arrays.asList(values);
                // Starts on the first item, matching setPosition(0) below, so confirming without
                // scrolling returns it.
                selectedValue = items.get(0);
                break;
            case 1:
                defaultItems = getResources().getStringArray(2130903046);
                alternateItems = getResources().getStringArray(2130903048);
                items = Arrays.asList(defaultItems);
                toggleView.setText(getString(2131886548));
                selectedValue = items.get(0);
                break;

        }
        // The wheel is set up after the switch, so items is already chosen when it is handed over
        // at the end.
        loopView = view.findViewById(R.id.loop_picker_view);
        loopView.initDefaults();
        loopView.setTextSize(20);
        loopView.setMinWidth(getResources().getDisplayMetrics().widthPixels);
        loopView.setGestureListenerCallBack(new LoopGestureDetector.GestureCallback() {
            @Override
            public void onDown(MotionEvent e) {

            }

            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrolling = true;
            }
        });
        loopView.setListener(new WheelListener() {
            @Override
            public void onSelected(int index) {
                scrolling = false;
                selectedIndex = index;
                switch (pickerType) {
                    case 0:
                        selectedValue = items.get(selectedIndex);
                        break;
                    case 1:
                        if (useAlternate) {
                            // The raw array for the active mode holds the same strings as items,
                            // so indexing either gives the value shown.
                            selectedValue = alternateItems[selectedIndex];
                        } else {
                            selectedValue = defaultItems[selectedIndex];
                        }
                        break;
                }

                if (listener != null) {
                    // Sent on every stop, not only on confirm, and with the index rather than the
                    // string.
                    listener.onItemSelected(pickerType, index);
                }
            }
        });
        // Null for types other than 0 and 1, leaving the wheel empty.
        if (items != null) {
            loopView.setArrayList(items);
            loopView.setPosition(0);
            loopView.setOffset(2);
        }
    }
}
