/*
 * Reuses ConfirmDialog2's layout as a two-choice picker. optionType 1 chooses the map type and
 * optionType 2 chooses the skiing mode. Either button saves its choice to AppSettings, reports a
 * code to the optional SelectListener and closes the dialog. The type comes from the "type"
 * argument set by the two factories, and the default is 1.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.prefs.AppSettings;

import com.zaltarix.R;

public class OptionDialog extends ConfirmDialog2 {
    private int optionType;
    private SelectListener listener4;

    public static OptionDialog newTypeOne(){
        OptionDialog dialog = new OptionDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static OptionDialog newTypeTwo(){
        OptionDialog dialog = new OptionDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        dialog.setArguments(bundle);

        return dialog;
    }

    public void setListener2(SelectListener listener){
        listener4 = listener;
    }

    /**
     * txtCancel shows the first label and txtConfirm the second. Their stored values are swapped
     * between types: in type 1, txtCancel saves map type 2, and in type 2 it saves skiing mode 1.
     * txtCancel2 falls to the parent, which only closes the dialog.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.txtCancel:
                // The reported code equals the value just saved, and stays 0 when optionType is
                // neither 1 nor 2.
                int action = 0;
                switch (optionType){
                    case 1:
                        AppSettings.getInstance().setMapType(getContext(), 2);
                        action = 2;
                        break;
                    case 2:
                        AppSettings.getInstance().setSkiingMode(getContext(), 1);
                        action = 1;
                        break;
                }

                if(listener4 != null){
                    listener4.onSelected(action);
                }

                dismiss();
                break;
            case R.id.txtConfirm:
                // This reuses the variable declared in the case above, because all cases of a
                // switch share one scope.
                action = 0;
                switch (optionType) {
                    case 1:
                        AppSettings.getInstance().setMapType(getContext(), 1);
                        action = 1;
                        break;
                    case 2:
                        AppSettings.getInstance().setSkiingMode(getContext(), 2);
                        action = 2;
                        break;
                }

                if(listener4 != null){
                    listener4.onSelected(action);
                }

                dismiss();

                break;
            default:
                super.onClick(view);
        }

    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set before the arguments are read, so a missing bundle still gives type 1.
        optionType = 1;
        Bundle bundle = this.getArguments();
        if (bundle != null){
            optionType = bundle.getInt("type", 1);
        }

    }

    public void onDestroy(){
        super.onDestroy();
        listener4 = null;
    }

    /**
     * Does not call the parent version, so txtCancel and its divider stay visible and both buttons
     * get new labels.
     */
    protected void bindViews(View view1){
        TextView v1 = view1.findViewById(R.id.txtCancel);
        v1.setOnClickListener(this);
        TextView v2 = view1.findViewById(R.id.txtConfirm);
        v2.setOnClickListener(this);
        view1.findViewById(R.id.txtCancel2).setOnClickListener(this);

        switch (optionType){
            case 1:
                //地图
                v1.setText(getString(R.string.label_map_satellite));
                v2.setText(getString(R.string.label_map_normal));
                break;

            case 2:
                //滑雪模式
                v1.setText(getString(R.string.label_skiing_performance));
                v2.setText(getString(R.string.label_skiing_saving));
                break;
        }
    }

    public interface SelectListener {
        void onSelected(int index);
    }
}
