/*
 * Shows a dialog with a single text row whose tap passes a stored string to the host context and
 * closes the dialog. newInstance stores the string under "PARAMS_KEY" in the arguments, and
 * onCreate reads it back. onAttach takes the host context as the ContentListener and throws if it
 * is not one. onCreateView inflates its own layout directly, so ConfirmDialog's bindViews and
 * button wiring are skipped.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltarix.R;

public class MessageDialog2 extends ConfirmDialog {

    private ContentListener listener3;
    private String content;

    public static MessageDialog2 newInstance(String value) {
        MessageDialog2 dialog = new MessageDialog2();
        // A null value leaves the arguments unset, so content stays null and null is what a tap
        // reports.
        if (value != null) {
            Bundle params = new Bundle();
            params.putString("PARAMS_KEY", value);
            dialog.setArguments(params);
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ContentListener) {
            listener3 = (ContentListener) context;
        } else {
            // Attaching to a context that does not implement ContentListener fails at once with
            // this RuntimeException.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Fragment arguments survive recreation, so content is restored along with the
            // fragment.
            content = bundle.getString("PARAMS_KEY");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558510, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a tap after detaching neither reports nor dismisses.
        listener3 = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.tv_content);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the tap does nothing at all. Dismissal happens only after a
                // successful report.
                if (listener3 != null){
                    listener3.onContentSelected(content);
                    dismiss();
                }
            }
        });
    }

    public interface ContentListener {
        void onContentSelected(String value);
    }
}
