/*
 * Collects a custom channel: TX and RX frequencies typed into formatted fields, plus optional TX
 * and RX sub-audio values chosen through a popup and a picker dialog. Arrow taps open one shared
 * popup whose clear and set options route back to onClick. The set options open LoopPickerDialog,
 * and onInputConfirmed writes the confirmed value. Save checks both frequencies, turns an empty or
 * "none" sub-audio into "0", and inserts the channel on an IO thread. A positive row id adds the
 * channel to ChannelCache and closes the screen with RESULT_OK.
 */
package com.zaltarix.ui.device;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.channel.ChannelCache;
import app.dao.DataManager;
import app.dialog.LoopPickerDialog;
import app.input.ChannelTextWatcher;
import app.input.TextFormatCallback;
import app.listener.InputDialogListener;
import app.util3.AndroidUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import com.zaltarix.R;
import com.zaltarix.data.Channel;
import com.zaltarix.ui.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

public class CustomChannelActivity extends BaseActivity implements InputDialogListener, TextFormatCallback {

    private TextView saveButton;
    private EditText freqTxInput;
    private EditText freqRxInput;
    private TextView rxSubAudio;
    private TextView txSubAudio;
    private ImageView txArrow;
    private ImageView rxArrow;

    private TagLogger logger = new TagLogger("CustomChannelActivity");

    /**
     * Arrow states for the two sub-audio rows. Each arrow tap flips its state, and the popup's
     * dismiss listener resets it to collapsed.
     */
    private boolean expandedTx;
    private boolean expandedRx;
    /**
     * Built lazily on the first arrow tap and reused afterwards.
     */
    private PopupWindow popup;
    /**
     * Kept as fields so onDestroy can detach the watchers and clear their callbacks.
     */
    private ChannelTextWatcher freqTxWatcher;
    private ChannelTextWatcher freqRxWatcher;
    /**
     * Both start true and are toggled by taps on their rows. txLinked gates the mirroring of typed
     * frequencies between the two fields, and rxLinked makes a confirmed or cleared sub-audio
     * value apply to both TX and RX.
     */
    private boolean txLinked, rxLinked;
    private ImageView txSubCheck;
    private ImageView rxSubCheck;
    /**
     * 0 means TX and 1 means RX; it becomes -1 after a clear. Set by showPopup and read by
     * onInputConfirmed and the clear action.
     */
    private int pendingField;
    /**
     * True from the start of saveToDb until either subscriber callback runs, so repeated save taps
     * do not insert twice.
     */
    private boolean saving;

    /**
     * Requires exactly three digits, a dot and four digits: "433.0250" passes, while "433.25" and
     * "4330.0250" fail.
     */
    private boolean isValidFrequency(String frequency) {
        return !TextUtils.isEmpty(frequency) && frequency.matches("\\d{3}\\.\\d{4}");
    }

    private void dismissPopup() {
        if (null != popup) popup.dismiss();
    }

    private void setRxArrow(boolean isExpanded) {
        if (isExpanded)
            rxArrow.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
        else
            rxArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
    }

    private void setTxArrow(boolean isExpanded) {
        if (isExpanded)
            txArrow.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
        else
            txArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
    }

    /**
     * An invalid frequency returns silently, with no message, leaving the user on the form.
     */
    private void saveChannel() {
        String freqTx = freqTxInput.getText().toString();
        if (!isValidFrequency(freqTx))
            return;
        String freqRx = freqRxInput.getText().toString();
        if (!isValidFrequency(freqRx))
            return;
        // The sub-audio views show the localized "none" text when unset, so it is compared against
        // that string and stored as "0".
        String none = getString(R.string.none);
        String subTx = txSubAudio.getText().toString();
        logger.errorIfDebug("sub_tx=========" + subTx);
        if (TextUtils.isEmpty(subTx) || subTx.equals(none)) {
            subTx = "0";
        }
        String subRx = rxSubAudio.getText().toString();
        logger.errorIfDebug("sub_rx=========" + subRx);
        if (TextUtils.isEmpty(subRx) || subRx.equals(none)) {
            subRx = "0";
        }
        logger.errorIfDebug("freq_tx ==" + freqTx + ": freq_rx==" + freqRx + ": sub_tx==" + subTx
                + "; sub_rx =" + subRx);
        final Channel channel = new Channel();
        channel.type = Channel.CUSTOM_TYPE;
        channel.channel_tx = freqTx;
        channel.channel_rx = freqRx;
        channel.sub_audio_tx = subTx;
        channel.sub_audio_rx = subRx;
        saveToDb(channel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_channel;
    }

    @Override
    public void initListeners() {
        // Each watcher formats its field and calls back onTextFormatted on this activity.
        freqTxWatcher = new ChannelTextWatcher(freqTxInput, this);
        freqRxWatcher = new ChannelTextWatcher(freqRxInput, this);
        freqTxInput.addTextChangedListener(freqTxWatcher);
        freqRxInput.addTextChangedListener(freqRxWatcher);
        // The arrows and the save button share this activity's onClick, which switches on the view
        // id.
        rxArrow.setOnClickListener(this);
        txArrow.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.custom_channel));
        TextView rangeView = findView(R.id.tv_freq_range);
        // Fixed display text; isValidFrequency checks only the format.
        rangeView.setText("400.0000 MHz - 480.0000 MHz");
        txArrow = findView(R.id.iv_arrow_tx_sub);
        rxArrow = findView(R.id.iv_arrow_rx_sub);
        saveButton = findView(R.id.btn_save_custom_channel);
        freqTxInput = findView(R.id.et_freq_tx);
        freqRxInput = findView(R.id.et_freq_rx);
        rxSubAudio = findView(R.id.tv_rx_sub_audio);
        txSubAudio = findView(R.id.tv_tx_sub_audio);
        LinearLayout txLayout = findView(R.id.ll_tx_sub);
        LinearLayout rxLayout = findView(R.id.ll_rx_sub);
        txSubCheck = findView(R.id.iv_tx_sub);
        rxSubCheck = findView(R.id.iv_rx_sub);

        // The linked flags and their check icons start in step, and the row listeners keep them in
        // step.
        txLinked = true;
        rxLinked = true;
        txSubCheck.setSelected(true);
        rxSubCheck.setSelected(true);
        txLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txLinked = !txLinked;
                txSubCheck.setSelected(txLinked);
            }
        });
        rxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rxLinked = !rxLinked;
                rxSubCheck.setSelected(rxLinked);
            }
        });
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onTextFormatted(EditText editText, Editable editable) {
        // Copies the formatted text only when the source field has focus. The setText into the
        // other field triggers that field's watcher too, but the target field is not focused, so
        // the copy does not bounce back. Both directions are gated by txLinked.
        if (editText == freqTxInput) {
            if (txLinked && freqTxInput.isFocused())
                freqRxInput.setText(editable);
        } else if (editText == freqRxInput) {
            if (txLinked && freqRxInput.isFocused())
                freqTxInput.setText(editable.toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each new touch outside the focused EditText, the soft keyboard is hidden; the event
        // is still passed to super on every path.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AndroidUtils.isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onInputConfirmed(String value) {
        // An empty confirmation changes nothing.
        if (TextUtils.isEmpty(value))
            return;
        logger.errorIfDebug("OnClickOk========" + value);
        // With rxLinked, one confirmed value fills both sides whichever field opened the dialog.
        if (rxLinked) {
            txSubAudio.setText(value);
            rxSubAudio.setText(value);
        } else {
            // After a clear, pendingField is -1, so an unlinked confirmation that arrives then
            // sets neither field.
            if (pendingField == 0) {
                txSubAudio.setText(value);
            } else if (pendingField == 1) {
                rxSubAudio.setText(value);
            }
        }
    }

    @Override
    public void onItemSelected(int field, int selectedIndex) {
        // Picker selections are only logged; the value takes effect through onInputConfirmed.
        logger.errorIfDebug("OnItemSelect========type ==" + field + "; item==" + selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow_tx_sub:
                // Flips the arrow and opens the popup anchored below it, recording field 0 for TX
                // or 1 for RX.
                setTxArrow(expandedTx = !expandedTx);
                showPopup(v, 0);
                break;
            case R.id.iv_arrow_rx_sub:
                setRxArrow(expandedRx = !expandedRx);
                showPopup(v, 1);
                break;
            case R.id.btn_save_custom_channel:
                if (!saving)
                    saveChannel();
                break;
            // The clear option follows the same linking rule as onInputConfirmed, and then resets
            // pendingField.
            case R.id.tv_clear:
                dismissPopup();
                if (rxLinked) {
                    rxSubAudio.setText("");
                    txSubAudio.setText("");
                } else {
                    if (pendingField == 0) {
                        txSubAudio.setText("");
                    } else if (pendingField == 1)
                        rxSubAudio.setText("");
                }
                pendingField = -1;
                break;
            // The set options pass their own field to the dialog, independent of which arrow
            // opened the popup.
            case R.id.tv_set_tx_sub:
                dismissPopup();
                showSettingDialog(0);
                break;
            case R.id.tv_set_rx_sub:
                dismissPopup();
                showSettingDialog(1);
                break;
            default:
                break;
        }
    }

    private void saveToDb(final Channel channel) {
        // Raised before subscribing so that the save guard in onClick holds while the insert runs
        // off the main thread.
        saving = true;
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                // Runs on the IO scheduler; the result is delivered back on the main thread to
                // touch views and finish.
                long id = DataManager.getInstance().insertChannel(channel);
                emitter.onNext(id);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long channelId) throws Exception {
                        saving = false;
                        // Only a positive row id counts as stored; otherwise a toast reports the
                        // failure and the form stays open.
                        if (channelId > 0) {
                            ChannelCache.getInstance().addChannel(channel);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(getApplicationContext(), R.string.save_to_db_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is only logged and the flag cleared, so the user can tap save
                        // again.
                        logger.errorIfDebug("saveToDb ===" + throwable.getMessage());
                        saving = false;
                    }
                });
    }

    private void showSettingDialog(int field) {
        // The dialog receives the field, 0 for TX or 1 for RX, and reports back through the
        // InputDialogListener methods on this activity.
        LoopPickerDialog settingDialog = LoopPickerDialog.newInstance(field);
        settingDialog.show(getSupportFragmentManager(), "ChannelSettingDialogFragment");
    }

    @SuppressLint("InflateParams")
    private void showPopup(View anchor, final int field) {
        // Recorded on every show, because the popup is shared by both rows and its clear action
        // reads this value.
        pendingField = field;
        // Built once; its options route clicks to this activity, and an outside touch dismisses
        // it.
        if (null == popup) {
            popup = new PopupWindow(this);
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View view = layoutInflater.inflate(R.layout.layout_sub_audio_options, null);
            TextView setRxSub = view.findViewById(R.id.tv_set_rx_sub);
            TextView setTxSub = view.findViewById(R.id.tv_set_tx_sub);
            TextView clear = view.findViewById(R.id.tv_clear);
            clear.setOnClickListener(this);
            setTxSub.setOnClickListener(this);
            setRxSub.setOnClickListener(this);
            popup.setContentView(view);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
        }
        // Replaced on every show so that closing the popup collapses the arrow of the row that
        // opened it.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (field) {
                    case 0:
                        setTxArrow(false);
                        expandedTx = false;
                        break;
                    case 1:
                        setRxArrow(false);
                        expandedRx = false;
                        break;
                }
            }
        });
        popup.showAsDropDown(anchor);
    }

    @Override
    protected void onDestroy() {
        // Detaches the watchers and clears their callbacks after the base teardown, so late text
        // changes cannot call back into a destroyed screen.
        super.onDestroy();
        freqRxInput.removeTextChangedListener(freqRxWatcher);
        freqRxWatcher.clearCallback();
        freqTxInput.removeTextChangedListener(freqTxWatcher);
        freqTxWatcher.clearCallback();
    }
}
