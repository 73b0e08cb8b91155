package app.listener;

/**
 * Implemented by the activity that hosts a picker dialog: the confirmed value, and each wheel's
 * selected index as it settles.
 */
public interface InputDialogListener {
    void onInputConfirmed(String value);

    void onItemSelected(int wheel, int index);
}
