/*
 * Receives the EditText and its Editable after ChannelTextWatcher has reformatted the text.
 */
package app.input;

import android.text.Editable;
import android.widget.EditText;

public interface TextFormatCallback {

    void onTextFormatted(EditText editText, Editable editable);
}
