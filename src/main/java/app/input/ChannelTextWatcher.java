/*
 * Reformats the text of one EditText in place as it is edited, then passes the result to a
 * TextFormatCallback. afterTextChanged runs formatText on the Editable and then notifies the
 * callback. Each edit that formatText makes re-enters afterTextChanged, so one keystroke can
 * cascade through several passes before the outer call finishes. formatText acts only while the
 * field has focus, and lastPosition, the length recorded at the end of the previous pass, lets it
 * tell growing text from shrinking text.
 */
package app.input;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import app.util3.TagLogger;

public class ChannelTextWatcher implements TextWatcher {

    private EditText editText;
    private TextFormatCallback callback;

    private TagLogger logger = new TagLogger("ChannelEditTextWatcher");

    /**
     * Starts at -1 so that the first passes count as growing text.
     */
    private int lastPosition = -1;

    public ChannelTextWatcher(EditText editText, TextFormatCallback callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        logger.errorIfDebug("onTextChanged ==s==" + s + "; start=" + start + "; before=" + before + ";count= " + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        formatText(editText, s);
        notifyCallback(s);
    }

    private void formatText(EditText editText, Editable s) {
        if (!editText.isFocused()) {
            // 不是用户操作，不处理
            return;
        }
        int length = s.length();
        String string = s.toString();
        if (TextUtils.isEmpty(string)) {
            // 空串，不处理
            return;
        }

        int index = string.indexOf(".");
        logger.errorIfDebug("onTextChanged == length ==" + length + ": index==" + index);

        // A '.' anywhere but index 3 is removed and the pass ends; for example '4.1' becomes '41'.
        // Only the first '.' is checked.
        if (index >= 0 && index != 3) {
            // 非.位置都删掉
            s.delete(index, index + 1);
            return;
        }

        // The first character is forced to 4, and when it is 4 the second digit is capped at 7;
        // for example '58' becomes '48' on this pass and '47' on the re-entered pass.
        if (length >= 2) {
            String number_1 = s.subSequence(0, 1).toString();
            String number_2 = s.subSequence(1, 2).toString();
            int first = Integer.parseInt(number_1);
            switch (first) {
                case 4:
                    int number = Integer.parseInt(number_2);
                    if (number >= 8) {
                        s.replace(1, 2, String.valueOf(7));
                    }
                    break;
                default:
                    s.replace(0, 1, String.valueOf(4));
                    break;
            }
        }
        // Runs when the text has just grown to seven characters (three, the '.', three more); the
        // switch then either appends a digit or rewrites the sixth and seventh characters, and a
        // rewrite re-enters this method before lastPosition is updated, so it is adjusted again.
        // For example '412.527' hits case 2 with 7 > 5, becomes '412.550', and the re-entered pass
        // sees case 5 with 0 and appends '0', giving '412.5500'.
        if (lastPosition < 7 && length == 7) {
            int number_6 = Integer.valueOf(s.subSequence(5, 6).toString());
            int number_7 = Integer.valueOf(s.subSequence(6, 7).toString());
            logger.errorIfDebug("number_6 ==" + number_6 + "; number_7 ==" + number_7);

            switch (number_6) {
                case 0: {
                    if (number_6 != number_7) {
                        replaceDigits(s, 0, 0);
                    } else {
                        s.append(String.valueOf(0));
                    }
                    break;
                }
                case 1: {
                    if (number_7 == 2) {
                        s.append(String.valueOf(5));
                    } else if (number_7 == 1) {
                        logger.errorIfDebug("number_7 11111==" + number_7);
                        replaceDigits(s, 0, 0);
                    } else {
                        logger.errorIfDebug("number_7 22222==" + number_7);
                        replaceDigits(s, 2, 5);
                    }
                    break;
                }
                case 2: {
                    if (number_7 == 5) {
                        s.append(String.valueOf(0));
                    } else if (number_7 < 5) {
                        replaceDigits(s, 1, 2);
                    } else {
                        replaceDigits(s, 5, 0);
                    }
                    break;
                }
                case 3: {
                    if (number_7 == 7) {
                        s.append(String.valueOf(5));
                    } else if (number_7 < 7) {
                        replaceDigits(s, 2, 5);
                    } else {
                        replaceDigits(s, 7, 5);
                    }
                    break;
                }
                case 4:
                    replaceDigits(s, 3, 7);
                    break;
                case 5: {
                    if (number_7 == 0) {
                        s.append(String.valueOf(0));
                    } else {
                        s.replace(6, 7, String.valueOf(0));
                    }
                    break;
                }
                case 6: {
                    if (number_7 == 2) {
                        s.append(String.valueOf(5));
                    } else if (number_7 < 2) {
                        replaceDigits(s, 5, 0);
                    } else {
                        s.replace(6, 7, String.valueOf(2));
                    }
                    break;
                }
                case 7: {
                    if (number_7 == 5) {
                        s.append(String.valueOf(0));
                    } else if (number_7 < 5) {
                        replaceDigits(s, 6, 2);
                    } else {
                        replaceDigits(s, 5, 0);
                    }
                    break;
                }
                case 8: {
                    if (number_7 == 7) {
                        s.append(String.valueOf(5));
                    } else if (number_7 < 7) {
                        replaceDigits(s, 7, 5);
                    } else {
                        replaceDigits(s, 7, 5);
                    }
                    break;
                }
                case 9:
                    replaceDigits(s, 8, 7);
                    break;
            }
        } else {
            // Reaching seven characters without growing, as when deleting from eight, clears the
            // whole field; for example backspacing '412.5500' to '412.550' leaves it empty, and
            // lastPosition keeps its old value because of the early return.
            if (length == 7) {
                s.clear();
                return;
            } else if (length == 8) {
                logger.errorIfDebug("number_7 ===" + s.toString());
            }
        }
        int newLength = s.length();
        logger.errorIfDebug("onTextChanged == pos ==" + lastPosition + " s==" + s.toString());
        // A '.' is appended only when the text grows to three characters, so deleting back from
        // '412.' to '412' keeps the dot removed; longer text without a dot gets one inserted at
        // index 3, so pasting '4125' gives '412.5'.
        if (lastPosition < newLength && newLength == 3 && !s.toString().contains(".")) {
            s.append(".");
        } else if (newLength > 3 && !s.toString().contains(".")) {
            s.insert(3, ".");
        }
        lastPosition = newLength;
    }

    private void notifyCallback(Editable s) {
        if (callback != null) {
            callback.onTextFormatted(editText, s);
        }
    }

    /**
     * Overwrites indices 5 and 6 with the two given digits, keeping the length at seven; for
     * example (s, 2, 5) turns '412.513' into '412.525'.
     */
    private void replaceDigits(Editable s, int number_6, int number_7) {
        s.replace(5, 7, "" + number_6 + number_7);
    }


    public void clearCallback() {
        this.callback = null;
    }
}
