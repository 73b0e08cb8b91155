/*
 * Shows a wheel-picker dialog: one wheel of numbers or labels, or, for type 3, three wheels of
 * years, zero-padded months and zero-padded days. onCreate reads the type and the starting value
 * from the arguments. onViewCreated fills the lists for that type, wires the wheels through
 * setupPickers and moves each wheel to the starting value. Each wheel's onSelected stores its
 * value and forwards the wheel number and index to the hosting context's InputDialogListener. A
 * fling sets the shared scrolling flag, which makes OK ignore taps until a wheel reports a
 * selection; OK sends one value, or the three formatted by a string resource.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.listener.InputDialogListener;
import app.listener.WheelListener;
import app.util3.AndroidUtils;

import com.zaltarix.R;
import com.zaltarix.view.loopview.LoopGestureDetector;
import com.zaltarix.view.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoopPickerDialog2 extends BaseDialogFragment {
    private LoopView firstPicker;
    private LoopView secondPicker;
    private LoopView thirdPicker;
    private List<String> primaryItems;
    private List<String> secondItems;
    private List<String> thirdItems;
    /**
     * Stays -1 when no arguments are given. Types 0 to 2 use one wheel and type 3 uses three. Any
     * other type leaves primaryItems empty, so the wheel shows nothing.
     */
    private int pickerType = -1;
    /**
     * Holds the starting value for types other than 3; findSelectedIndex turns it into a wheel
     * position.
     */
    private int pickerIntValue = -1;
    private String selectedValue;
    private String secondValue;
    private String thirdValue;
    /**
     * Holds the starting value for type 3, a string that onViewCreated splits on "-" into year,
     * month and day parts.
     */
    private String initialValue;
    private InputDialogListener listener;
    /**
     * Set by a fling on any wheel and cleared by the next onSelected from any wheel.
     */
    private boolean scrolling;
    /**
     * One callback instance is shared by all three wheels, so a fling on any of them blocks the OK
     * button.
     */
    private LoopGestureDetector.GestureCallback gestureListener = new LoopGestureDetector.GestureCallback() {
        @Override
        public void onDown(MotionEvent e) {
        }

        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LoopPickerDialog2.this.scrolling = true;
        }
    };

    /**
     * For type 2, a value of 1 maps to the "female" label and anything else to the "male" label.
     * Other types look up the decimal string, so type 0 with value 70 finds "70". A value not in
     * the list falls back to index 0.
     */
    private int findSelectedIndex() {
        String tmp = pickerType == 2? getString(pickerIntValue == 1 ? R.string.female : R.string.male):String.valueOf(pickerIntValue);
        for (int i = 0; i < primaryItems.size(); i++) {
            if (tmp.equals(primaryItems.get(i))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Matches exact strings with the same fallback as findSelectedIndex. A month given as "3" does
     * not match "03", so the wheel falls back to index 0, which is "01".
     */
    private int indexOfValue(List<String> items, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (value.equals(items.get(i))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Builds the years from 1900 through the current year, then months 01 to 12 and days 01 to 31.
     * The day list always has 31 entries, whatever month is chosen.
     */
    private void populateDateLists() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        // The year + 1 bound makes the current year the last entry.
        for (int i = 1900; i < year + 1; i++) {
            primaryItems.add(i + "");
        }

        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                // Single digits get a leading zero, so 5 becomes "05", matching the parts of a
                // type 3 starting value.
                secondItems.add("0" + i);
            } else {
                secondItems.add(i + "");
            }
        }

        for (int i = 1; i < 32; i++) {
            if (i < 10) {
                thirdItems.add("0" + i);
            } else {
                thirdItems.add(i + "");
            }
        }
    }

    /**
     * Type 3 runs after the lists are built: it shows the second and third wheels and gives each
     * wheel a third of the screen width. Every other type keeps one full-width wheel, and
     * secondPicker and thirdPicker stay null.
     */
    private void setupPickers(View parentView) {
        firstPicker = parentView.findViewById(R.id.picker_one);
        firstPicker.initDefaults();
        firstPicker.setTextSize(20);
        firstPicker.setMinWidth(getResources().getDisplayMetrics().widthPixels);
        firstPicker.setGestureListenerCallBack(gestureListener);
        firstPicker.setListener(new WheelListener() {
            @Override
            public void onSelected(int index) {
                LoopPickerDialog2.this.scrolling = false;
                // Stores the item text, not the index, because OK sends text to the listener.
                LoopPickerDialog2.this.selectedValue = primaryItems.get(index);
                if (listener != null) {
                    listener.onItemSelected(0, index);
                }
            }
        });

        if (pickerType == 3) {
            firstPicker.setMinWidth(getResources().getDisplayMetrics().widthPixels / 3);

            secondPicker = parentView.findViewById(R.id.picker_two);
            secondPicker.setVisibility(View.VISIBLE);
            secondPicker.setGestureListenerCallBack(gestureListener);
            secondPicker.initDefaults();
            secondPicker.setTextSize(20);
            secondPicker.setMinWidth(getResources().getDisplayMetrics().widthPixels / 3);
            secondPicker.setListener(new WheelListener() {
                @Override
                public void onSelected(int index) {
                    LoopPickerDialog2.this.scrolling = false;
                    LoopPickerDialog2.this.secondValue = secondItems.get(index);
                    if (listener != null) {
                        listener.onItemSelected(1, index);
                    }
                }
            });

            thirdPicker = parentView.findViewById(R.id.picker_three);
            thirdPicker.setVisibility(View.VISIBLE);
            thirdPicker.setGestureListenerCallBack(gestureListener);
            thirdPicker.initDefaults();
            thirdPicker.setTextSize(20);
            thirdPicker.setMinWidth(getResources().getDisplayMetrics().widthPixels / 3);
            thirdPicker.setListener(new WheelListener() {
                @Override
                public void onSelected(int index) {
                    LoopPickerDialog2.this.scrolling = false;
                    LoopPickerDialog2.this.thirdValue = thirdItems.get(index);
                    if (listener != null) {
                        listener.onItemSelected(2, index);
                    }
                }
            });
        }
    }

    /**
     * Factory for types 0 to 2, which keep the starting value as an int.
     */
    public static LoopPickerDialog2 newInstance(int type, int v) {
        LoopPickerDialog2 dialog = new LoopPickerDialog2();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TYPE_PARAMS", type);
        bundle.putInt("KEY_VALUE_PARAMS", v);

        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Factory for type 3, which keeps the starting value as a dash-separated string. onCreate
     * chooses getInt or getString by type, so the other factory's value is not read as given.
     */
    public static LoopPickerDialog2 newInstance(int type, String v) {
        LoopPickerDialog2 dialog = new LoopPickerDialog2();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TYPE_PARAMS", type);
        bundle.putString("KEY_VALUE_PARAMS", v);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement InputDialogListener or attaching fails at once.
        if (!(context instanceof InputDialogListener)) {
            throw new IllegalArgumentException("not implements LoopPopListener");
        }

        listener = (InputDialogListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppAlertsDialog);

        Bundle bundle = getArguments();

        if (bundle != null) {
            pickerType = bundle.getInt("KEY_TYPE_PARAMS");

            if (pickerType == 3) {
                initialValue = bundle.getString("KEY_VALUE_PARAMS");
            } else {
                int num = bundle.getInt("KEY_VALUE_PARAMS");
                pickerIntValue = num;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_prompt, container, false);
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
                wlp.y = AndroidUtils.getScreenHeight(getContext());
                dialog.onWindowAttributesChanged(wlp);
            }
        }
        applyWindowSize(1.0F, 0.0F);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.imgOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a fling is in progress, a tap is ignored, so the value sent is never one
                // the wheel has not yet settled on.
                if (scrolling) {
                    return;
                }

                if (listener != null) {
                    if (pickerType == 3) {
                        // The string resource formats the three parts into one string.
                        listener.onInputConfirmed(getString(R.string.data_format_with_three_int, selectedValue, secondValue, thirdValue));
                    } else {
                        listener.onInputConfirmed(selectedValue);
                    }
                    dismiss();
                }
            }
        });

        primaryItems = new ArrayList<>();

        switch (pickerType) {
            case 0:
                // Type 0 offers 6 through 230 (225 entries), and type 1 offers 60 through 230 (171
                // entries).
                for (int i = 6; i <= 230; i++) {
                    primaryItems.add(String.valueOf(i));
                }
                break;
            case 1:
                for (int i = 60; i <= 230; i++) {
                    primaryItems.add(String.valueOf(i));
                }
                break;
            case 2:
                // findSelectedIndex compares against these same two strings, so index 0 is
                // "female" and index 1 is "male".
                primaryItems.add(getString(R.string.female));
                primaryItems.add(getString(R.string.male));
                break;
            case 3:
                secondItems = new ArrayList<>();
                thirdItems = new ArrayList<>();
                populateDateLists();
                break;
            default:
                break;
        }

        // Runs after the lists are filled and before their contents are handed to the wheels
        // below.
        setupPickers(view);

        if (pickerType == 3) {
            // Expects three parts, as in "1990-05-17", which gives year, month and day in that
            // order.
            String[] values = initialValue.split("-");

            if (primaryItems != null) {
                firstPicker.setArrayList(primaryItems);
                // A part not in the list puts the wheel at index 0. selectedValue still takes the
                // raw part, not the item at that index.
                int index = indexOfValue(primaryItems, values[0]);
                firstPicker.setPosition(index);
                selectedValue = values[0];
                firstPicker.setOffset(2);
            }

            if (secondItems != null) {
                secondPicker.setArrayList(secondItems);
                int index = indexOfValue(secondItems, values[1]);
                secondPicker.setPosition(index);
                secondValue = values[1];
                secondPicker.setOffset(2);
            }

            if (thirdItems != null) {
                thirdPicker.setArrayList(thirdItems);
                int index = indexOfValue(thirdItems, values[2]);
                thirdPicker.setPosition(index);
                thirdValue = values[2];
                thirdPicker.setOffset(2);
            }
        } else {
            if (primaryItems != null) {
                firstPicker.setArrayList(primaryItems);
                // For type 1 with a value of 70, the search reaches "70" at index 10, because the
                // list starts at "60".
                int index = findSelectedIndex();
                firstPicker.setPosition(index);
                // For an unknown type, the list is empty, so get(0) would throw. selectedValue
                // then stays null.
                if (!primaryItems.isEmpty()) {
                    selectedValue = primaryItems.get(index);
                }
                firstPicker.setOffset(2);
            }
        }

        if (primaryItems == null) {
            dismiss();
        }
    }
}
