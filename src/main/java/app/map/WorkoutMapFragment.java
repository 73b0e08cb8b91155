/*
 * Runs a ski workout screen: a map under a bottom sheet of live figures, start, stop and save
 * controls, helmet device status, GPS signal level, weather and team-room member counts. The
 * fragment owns a WorkoutPresenter and also serves as that presenter's WorkoutView, so the
 * presenter must exist (loadData) before any callback, and initObserver needs the views that
 * initListener binds. onEnterRoomResult lays out the screen for the current work state and then
 * sets isReady, which gates the buttons and the sheet callbacks. Work state is read from
 * workout3.WorkoutManager, while pause, continue and stop go to workout.WorkoutManager. Each
 * record update is cached in lastRecord and drawn either as the full panel (sheet expanded) or as
 * one selected figure (sheet collapsed); empty protected hooks let subclasses add track drawing,
 * member markers and sheet touch handling.
 */
package app.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;

import app.ble.BleManager;
import app.base.BaseMvpFragment;
import app.channel.DeviceManager;
import app.dialog.ConfirmDialog;
import app.dialog.SwitchDialog;
import app.prefs.AppSettings;
import app.util3.AndroidUtils;
import app.util3.ClickThrottle;
import app.util3.DialogUtils;
import app.util3.NumberFormatUtils;
import app.util3.PrivacySettings;
import app.util3.TagLogger;
import app.util3.TimeFormatUtils;
import app.weather.WeatherManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zaltarix.R;
import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.WeatherData;
import com.zaltarix.ui.device.DeviceActivity;
import com.zaltarix.ui.device.HelmetChannelActivity;
import com.zaltarix.ui.device.ScanDeviceActivity;
import com.zaltarix.ui.home.HomeActivity;
import com.zaltarix.ui.record.RecordActivity;
import com.zaltarix.ui.team.ChatRoomNewActivity;
import com.zaltarix.ui.team.TeamActivity;
import com.zaltarix.view.CustomFontTextView;
import com.netease.chatroom.ChatRoomUtils;

import recordlist.RecordPresenter;

import workout.WorkoutManager;

import workout2.WorkoutPresenter;
import workout2.WorkoutView;
import workout2.WorkoutViewAttacher;


import java.util.List;

public class WorkoutMapFragment extends BaseMvpFragment<WorkoutPresenter, WorkoutView> implements WorkoutView {
    /**
     * Picks which of two drawables refreshBottomButton puts on the bottom control button.
     */
    protected boolean isAltIcon = false;
    protected int sportMode = 0;
    /**
     * Stays false until the end of onEnterRoomResult. Until then, start, stop and save clicks
     * return at once and both bottom sheet callbacks do nothing.
     */
    private boolean isReady;
    /**
     * Built on the first showModePopup call and reused afterwards, together with the three item
     * views that are bound at the same time.
     */
    private PopupWindow itemPopup;
    private TagLogger log = new TagLogger("WorkoutMapFragment");
    /**
     * The three mode numbers offered in the popup. Together with selectedMode they start as 2, 3,
     * 5 and 1. Each popup click swaps one of them with selectedMode, so the four fields always
     * hold 1, 2, 3 and 5 in some order.
     */
    private int leftMode = 2;
    private int middleMode = 3;
    private int rightMode = 5;
    /**
     * Mode whose figure and label show in the collapsed view. 1, 2, 3 and 5 are labelled with the
     * down, max speed, altitude and angle strings.
     */
    private int selectedMode = 1;
    /**
     * True while the sheet is expanded and every figure is shown. False once it collapses to the
     * single selected figure, which is the only state where tapping the mode text opens the popup.
     */
    private boolean isMapMode = true;
    /**
     * Latest non-null record from onRecordMetaUpdated. It is used to repaint when the view or mode
     * changes, and endWorkout and onDestroy clear it so later repaints fall back to zero values.
     */
    private RecordMetaBean lastRecord;
    private ImageView controlButtonTop;
    private ImageView controlButtonBottom;
    private BottomSheetBehavior<RelativeLayout> sheetBehavior;
    private LinearLayout infoPanel;
    private LinearLayout controlPanel;
    private LinearLayout startButton;
    private TextView statusText;
    private ImageView statusIcon;
    private LinearLayout teamButton;
    private RelativeLayout chatLayout;
    private LinearLayout stopButton;
    private LinearLayout finishButton;
    private ImageView connectStateIcon;
    private TextView connectStateText;
    /**
     * -1 means no level is shown yet, so the next onGpsLevelChanged call always sets the icon.
     * Every place that hides the GPS icons resets it to -1.
     */
    private int lastSignalLevel = -1;
    /**
     * Set when the sheet reaches the expanded state and cleared by resetWorkoutState. Panels are
     * only translated during a slide after one expansion has happened.
     */
    private boolean sheetExpanded;
    private CustomFontTextView distanceText;
    private TextView labelTop;
    private CustomFontTextView timeText;
    private CustomFontTextView primaryValueText;
    private TextView labelMiddle;
    private CustomFontTextView secondaryValueText;
    private TextView labelBottom;
    private CustomFontTextView altitudeText;
    private TextView labelExtra;
    private CustomFontTextView degreeText;
    private TextView modeText;
    private TextView modeHintText;
    private ImageView sheetArrow;
    private TextView frequencyText;
    private TextView deviceNameText;
    private LinearLayout deviceConnectedPanel;
    private LinearLayout deviceDisconnectedPanel;
    private TextView popupItemLeft;
    private TextView popupItemMiddle;
    private TextView popupItemRight;
    private TextView weatherTempText;
    private ImageView weatherIcon;
    private TextView subCountText;
    private TextView mainCountText;

    /**
     * When GPS is off, opens the system location settings with request code 0 and returns false,
     * so the caller must stop. onActivityResult does nothing for code 0, so the user has to tap
     * again after turning GPS on.
     */
    private boolean ensureLocationEnabled() {
        if (!AndroidUtils.isGpsEnabled(getContext().getApplicationContext())) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            return false;
        }
        return true;
    }

    /**
     * Hook called from onRecordMetaUpdated with each record's position and accuracy. It does
     * nothing here.
     */
    protected void onLocationUpdate(double lat, double lon, float accuracy) {
    }

    /**
     * Stop button handler. Once location is on, it calls continueWorkout on workout.WorkoutManager
     * and shows the info panel again, undoing the switch to the control panel that startWorkout
     * makes in work state 1.
     */
    private void stopWorkout() {
        if (!ensureLocationEnabled()) {
            return;
        }
        WorkoutManager.getInstance().continueWorkout();
        setPanelVisibility(true);
    }

    /**
     * Sets all four unit labels for the chosen system.
     */
    private void updateLabels(boolean isImperial) {
        if (isImperial) {
            this.labelTop.setText(getString(R.string.unit_mile));
            this.labelMiddle.setText(getString(R.string.unit_ft));
            this.labelBottom.setText(getString(R.string.unit_mph));
            this.labelExtra.setText(getString(R.string.unit_ft));
        } else {
            this.labelTop.setText(getString(R.string.unit_km));
            this.labelMiddle.setText(getString(R.string.unit_m));
            this.labelBottom.setText(getString(R.string.unit_km_h));
            this.labelExtra.setText(getString(R.string.unit_m));
        }
        // In the collapsed view labelMiddle belongs to the selected mode (mph or km/h for mode 2,
        // for example), so the generic unit written above is overwritten.
        if (!this.isMapMode) {
            updateModeLabelByUnit(isImperial);
        }
    }

    /**
     * Opens the record screen for one session. The session id goes in the extra that
     * RecordActivity reads under this key.
     */
    private void openHistoryRecord(long sid) {
        Intent intent = new Intent(getContext().getApplicationContext(), RecordActivity.class);
        intent.putExtra("KEY_HISTORY_TRACK_RECORD_ID", sid);
        startActivity(intent);
    }

    /**
     * Hides the GPS icon and its text together. Callers also reset lastSignalLevel so that the
     * next level redraws the icon.
     */
    private void hideConnectIcons() {
        this.connectStateIcon.setVisibility(View.GONE);
        this.connectStateText.setVisibility(View.GONE);
    }

    /**
     * Blanks the selected figure when no record exists: 0.0 for modes 1, 2 and 5, and "--" for
     * mode 3 (altitude). Any other number leaves the text as it is.
     */
    private void resetPrimaryValue() {
        switch (this.selectedMode) {
            case 1:
                this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
                break;
            case 2:
                this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
                break;
            case 3:
                this.primaryValueText.setText("--");
                break;
            case 5:
                this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
                break;
        }
    }

    /**
     * Writes the selected mode's name into modeText. Mode 5 also shows the hint and hides
     * labelMiddle, since the angle has no unit label here; refreshModeDisplay makes both visible
     * again first, so this reverts when another mode is picked.
     */
    private void updateModeLabel() {
        switch (this.selectedMode) {
            case 1:
                this.modeText.setText(getString(R.string.work_skiing_type_down));
                return;
            case 2:
                this.modeText.setText(getString(R.string.work_skiing_type_max_speed));
                return;
            case 3:
                this.modeText.setText(getString(R.string.work_skiing_type_altitude));
                return;
            case 5:
                this.modeText.setText(getString(R.string.work_skiing_type_angle2));
                this.modeHintText.setVisibility(View.VISIBLE);
                this.labelMiddle.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Zeroes every figure in the full panel. Altitude shows "--" instead of a zero.
     */
    private void resetValues() {
        this.distanceText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
        this.timeText.setText(TimeFormatUtils.formatDuration(0L));
        this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
        this.secondaryValueText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
        this.altitudeText.setText("--");
        this.degreeText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
    }

    /**
     * Starts only after the base permissions pass. On API 29 and later, background location is
     * asked for in a separate request after foreground location is granted, and the workout starts
     * on a later tap once it is held. If the base permissions are missing, the stored set is
     * requested and nothing starts.
     */
    private void checkPermissionsAndStart() {
        if (checkPermissions()) {
            if (Build.VERSION.SDK_INT < 29 || hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                startWorkout(true);
                return;
            } else {
                requestPermissionsIfNeeded(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                return;
            }
        }
        requestStoredPermissions();
    }

    /**
     * Presenter callback after a start succeeds. It shows the ready status, opens the sheet as for
     * work state 1 (103dp peek, buttons raised) and registers the GPS and record callbacks that
     * feed onGpsLevelChanged and onRecordMetaUpdated.
     */
    @Override
    public void onStartSuccess() {
        showStatusReady();
        setSheetState(1);
        presenter.registerGpsCallback();
        presenter.registerRecordCallback();
    }

    /**
     * Passes the touch interceptor to the overridable setupSheet hook. initListener calls this
     * before bindViews.
     */
    private void setupSheet2() {
        setupSheet((FrameLayout) findView(R.id.touch_interceptor_view));
    }

    protected void setupSheet(FrameLayout touchInterceptorView) {
    }

    /**
     * API 31 and later need BLUETOOTH_CONNECT at runtime for the helmet link, so it is added in
     * front of the two location permissions.
     */
    @Override
    protected String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            return new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        }
        return new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    }

    /**
     * Looks up every view and installs the overlay touch handler and both bottom sheet callbacks.
     * Most click listeners are set later in initObserver.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        ((FrameLayout) findView(R.id.map_overlay_layout)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While the sheet is expanded, any touch on the overlay collapses it and consumes
                // the event. In every other state the touch passes through to the map below.
                if (WorkoutMapFragment.this.sheetBehavior == null || BottomSheetBehavior.STATE_EXPANDED != WorkoutMapFragment.this.sheetBehavior.getState()) {
                    return false;
                }
                WorkoutMapFragment.this.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        });
        this.controlButtonTop = (ImageView) findView(R.id.control_top_button);
        this.controlButtonBottom = (ImageView) findView(R.id.control_bottom_button);
        this.infoPanel = (LinearLayout) findView(R.id.info_panel);
        this.controlPanel = (LinearLayout) findView(R.id.control_panel);
        this.startButton = (LinearLayout) findView(R.id.start_button);
        this.statusText = (TextView) findView(R.id.status_text);
        this.statusIcon = (ImageView) findView(R.id.status_icon);
        this.teamButton = (LinearLayout) findView(R.id.team_button_with_count);
        this.chatLayout = (RelativeLayout) findView(R.id.chat_layout);
        this.mainCountText = (TextView) findView(R.id.main_count_text);
        this.subCountText = (TextView) findView(R.id.subCountText);
        this.stopButton = (LinearLayout) findView(R.id.stop_button);
        this.finishButton = (LinearLayout) findView(R.id.save_button);
        this.sheetBehavior = BottomSheetBehavior.from((RelativeLayout) findView(R.id.bottom_sheet));
        // 58dp is converted to pixels once here and captured by the callback, so onSlide does no
        // unit conversion per frame.
        final int dp2px = AndroidUtils.dpIntToPx(getContext(), 58);
        this.sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Panels follow the sheet: translation = 58dp × (1 − offset). If 58dp is 174px, an
                // offset of 1 gives 0px, 0.5 gives 87px and 0 gives 174px. This is skipped in work
                // state 2, before isReady and before the first expansion.
                if (WorkoutMapFragment.this.isReady && 2 != workout3.WorkoutManager.getInstance().getWorkState()) {
                    if (WorkoutMapFragment.this.sheetExpanded) {
                        WorkoutMapFragment.this.infoPanel.setTranslationY(((float) dp2px) * (1.0f - slideOffset));
                        WorkoutMapFragment.this.controlPanel.setTranslationY(((float) dp2px) * (1.0f - slideOffset));
                    }
                }
            }

            // Only the settled expanded and collapsed states switch views; dragging and settling
            // are ignored. Expanded switches to the full panel with the arrow at 0°, and collapsed
            // switches to the single figure with the arrow at 180°. In work state 2, setSheetState
            // forces the sheet down, so these switches are skipped.
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (WorkoutMapFragment.this.isReady) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (2 != workout3.WorkoutManager.getInstance().getWorkState()) {
                            WorkoutMapFragment.this.sheetExpanded = true;
                            WorkoutMapFragment.this.isMapMode = true;
                            WorkoutMapFragment.this.refreshModeView();
                            WorkoutMapFragment.this.sheetArrow.setRotation(0.0f);
                        }
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED && 2 != workout3.WorkoutManager.getInstance().getWorkState()) {
                        WorkoutMapFragment.this.isMapMode = false;
                        WorkoutMapFragment.this.refreshModeView();
                        WorkoutMapFragment.this.sheetArrow.setRotation(180.0f);
                    }
                }
            }
        });
        // The sheet callback above uses sheetArrow, which is only assigned here. That is only safe
        // because the callback does nothing until isReady is set, much later.
        this.sheetArrow = (ImageView) findView(R.id.sheet_arrow);
        this.connectStateIcon = (ImageView) findView(R.id.connect_status_icon);
        // Stays hidden until the first GPS level arrives through onGpsLevelChanged.
        this.connectStateIcon.setVisibility(View.GONE);
        this.connectStateText = (TextView) findView(R.id.connect_status_text);
        this.connectStateText.setVisibility(View.GONE);
        this.weatherTempText = (TextView) findView(R.id.weather_status_temperature);
        this.weatherIcon = (ImageView) findView(R.id.weather_status_icon);
        this.deviceDisconnectedPanel = (LinearLayout) findView(R.id.device_status_false_layout);
        // Both device panels send their clicks to onClick, which picks the action by view id.
        this.deviceDisconnectedPanel.setOnClickListener(this);
        this.deviceConnectedPanel = (LinearLayout) findView(R.id.device_status_true_layout);
        this.deviceNameText = (TextView) findView(R.id.device_status_true_name);
        this.frequencyText = (TextView) findView(R.id.device_status_true_frequency);
        this.deviceNameText.setOnClickListener(this);
        this.frequencyText.setOnClickListener(this);
        this.distanceText = (CustomFontTextView) findView(R.id.distance_text);
        this.labelTop = (TextView) findView(R.id.label_top);
        this.timeText = (CustomFontTextView) findView(R.id.time_text);
        this.primaryValueText = (CustomFontTextView) findView(R.id.primary_value_text);
        this.labelMiddle = (TextView) findView(R.id.label_middle);
        this.secondaryValueText = (CustomFontTextView) findView(R.id.secondary_value_text);
        this.labelBottom = (TextView) findView(R.id.label_bottom);
        this.altitudeText = (CustomFontTextView) findView(R.id.altitude_text);
        this.labelExtra = (TextView) findView(R.id.label_extra);
        this.degreeText = (CustomFontTextView) findView(R.id.degree_text);
        this.modeText = (TextView) findView(R.id.modeText);
        this.modeHintText = (TextView) findView(R.id.modeHintText);
        // Only mode 5 shows the hint; updateModeLabel turns it on.
        this.modeHintText.setVisibility(View.GONE);
        this.modeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is only offered in the collapsed single-figure view. In the full
                // panel, taps on the mode text are ignored.
                if (!WorkoutMapFragment.this.isMapMode) {
                    WorkoutMapFragment.this.showModePopup();
                }
            }
        });
    }

    /**
     * Work state 2 sets the peek height to 0 and collapses the sheet, which takes it off screen.
     * Any other state gives a 103dp peek and expands it. The control buttons are then animated to
     * match.
     */
    private void setSheetState(int workState) {
        if (workState == 2) {
            this.sheetBehavior.setPeekHeight(0);
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            this.sheetBehavior.setPeekHeight(AndroidUtils.dpIntToPx(getContext(), 103));
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        animateButtons(workState);
    }

    /**
     * Uses the connected panel's visibility as the last known state. The name and frequency are
     * only written when it goes from hidden to shown, so a later change while already shown is not
     * redrawn. A null freq leaves the old frequency text.
     */
    private void refreshDeviceStatus() {
        DeviceModel model = DeviceManager.getInstance().getHelmetDevice();
        int visibility = this.deviceConnectedPanel.getVisibility();
        log.debug("WorkoutPresenter  11111111111111 = " + model);
        if (model != null && BleManager.getInstance().isConnected()) {
            if (visibility != View.VISIBLE) {
                log.debug("WorkoutPresenter  11111111111111");
                this.deviceConnectedPanel.setVisibility(View.VISIBLE);
                this.deviceDisconnectedPanel.setVisibility(View.GONE);
                this.deviceNameText.setText(model.deviceName);
                if (model.freq != null) {
                    this.frequencyText.setText(model.freq.channel_tx + " MHz");
                }
            }
            log.debug("WorkoutPresenter  11111111111111");
        } else {
            if (View.GONE != visibility) {
                this.deviceConnectedPanel.setVisibility(View.GONE);
                this.deviceDisconnectedPanel.setVisibility(View.VISIBLE);
                log.debug("WorkoutPresenter  11111111111111");
            }
            log.debug("WorkoutPresenter  11111111111111");
        }
    }

    /**
     * Builds the popup on first use: three mode items in one row, 40dp high, focusable and closed
     * by an outside touch. The items' first texts come from the layout; after that, each click
     * rewrites the clicked item with the mode it now holds.
     */
    @SuppressLint({"InflateParams"})
    private void showModePopup() {
        if (this.itemPopup == null) {
            this.itemPopup = new PopupWindow(getContext());
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_work_popup_window, null);
            this.popupItemLeft = (TextView) popupView.findViewById(R.id.mode_item_left);
            this.popupItemMiddle = (TextView) popupView.findViewById(R.id.mode_item_middle);
            this.popupItemRight = (TextView) popupView.findViewById(R.id.mode_item_right);
            this.itemPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.itemPopup.setClippingEnabled(true);
            this.itemPopup.setHeight(AndroidUtils.dpIntToPx(getContext(), 40));
            this.itemPopup.setContentView(popupView);
            this.itemPopup.setFocusable(true);
            this.itemPopup.setOutsideTouchable(true);
            this.itemPopup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.work_popup_background));
            this.itemPopup.setElevation(10.0f);
            // Without overlap the popup does not cover the mode text it belongs to.
            PopupWindowCompat.setOverlapAnchor(this.itemPopup, false);
            this.popupItemLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WorkoutMapFragment.this.itemPopup.dismiss();
                    // The clicked item is relabelled with the old selected mode before the swap.
                    // For example, with selected 1 and left 2, a left click labels the item with
                    // the down string, sets selectedMode to 2 and leftMode to 1.
                    WorkoutMapFragment.this.setModeLabel(WorkoutMapFragment.this.popupItemLeft, WorkoutMapFragment.this.selectedMode);
                    int oldSelected = WorkoutMapFragment.this.selectedMode;
                    WorkoutMapFragment.this.selectedMode = WorkoutMapFragment.this.leftMode;
                    WorkoutMapFragment.this.leftMode = oldSelected;
                    WorkoutMapFragment.this.refreshModeDisplay();
                    WorkoutMapFragment.this.log.debug("switch=itemLeft=" + WorkoutMapFragment.this.leftMode + ";selectedItem =" + WorkoutMapFragment.this.selectedMode);
                }
            });
            this.popupItemMiddle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WorkoutMapFragment.this.itemPopup.dismiss();
                    WorkoutMapFragment.this.setModeLabel(WorkoutMapFragment.this.popupItemMiddle, WorkoutMapFragment.this.selectedMode);
                    int oldSelected = WorkoutMapFragment.this.selectedMode;
                    WorkoutMapFragment.this.selectedMode = WorkoutMapFragment.this.middleMode;
                    WorkoutMapFragment.this.middleMode = oldSelected;
                    WorkoutMapFragment.this.refreshModeDisplay();
                    WorkoutMapFragment.this.log.debug("switch=itemMiddle=" + WorkoutMapFragment.this.middleMode + ";selectedItem =" + WorkoutMapFragment.this.selectedMode);
                }
            });
            this.popupItemRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WorkoutMapFragment.this.itemPopup.dismiss();
                    WorkoutMapFragment.this.setModeLabel(WorkoutMapFragment.this.popupItemRight, WorkoutMapFragment.this.selectedMode);
                    int oldSelected = WorkoutMapFragment.this.selectedMode;
                    WorkoutMapFragment.this.selectedMode = WorkoutMapFragment.this.rightMode;
                    WorkoutMapFragment.this.rightMode = oldSelected;
                    WorkoutMapFragment.this.refreshModeDisplay();
                    WorkoutMapFragment.this.log.debug("switch=itemRight=" + WorkoutMapFragment.this.rightMode + ";selectedItem =" + WorkoutMapFragment.this.selectedMode);
                }
            });
        }
        int[] location = new int[2];
        this.modeText.getLocationOnScreen(location);
        // Measuring with two zero specs (UNSPECIFIED) gives the content's natural width before the
        // popup has ever been shown.
        this.itemPopup.getContentView().measure(0, 0);
        int popupWidth = this.itemPopup.getContentView().getMeasuredWidth();
        // Right-aligned with a 5dp margin, sitting just above the mode text. On a 1080px screen
        // with a 600px popup and 5dp = 15px, x = 1080 − 600 − 15 = 465, and y is the mode text's
        // top minus the popup height.
        this.itemPopup.showAtLocation(this.modeText, Gravity.NO_GRAVITY, (AndroidUtils.getScreenWidth(getContext()) - popupWidth) - AndroidUtils.dpIntToPx(getContext(), 5), location[1] - this.itemPopup.getHeight());
    }

    /**
     * A dialog that cannot be cancelled and appears before recording starts. Only its confirm
     * callback starts recording.
     */
    private void showSkiPrompt() {
        SwitchDialog dialog = SwitchDialog.newInstance((Bundle) null);
        dialog.setCancelable(false);
        dialog.setListener(new SwitchDialog.SwitchListener() {
            public void onConfirm() {
                WorkoutMapFragment.this.startRecording();
            }
        });
        dialog.show(getChildFragmentManager(), "SkiPromptDialog");
    }

    /**
     * Collapsed-view render: distance, time and only the figure for selectedMode. For example, 10
     * km becomes about 6.2 mi, and an altitude of 1000 m becomes 3280.8 ft, which is shown as a
     * whole number.
     */
    private void updateRecordValues(RecordMetaBean meta) {
        double distance = meta.distance;
        double verticalSpeed = meta.ver_drop;
        double horizontalSpeed = meta.speed;
        double altitude = meta.altitude;
        double gradient = meta.degree;
        // convert kilometres to miles and metres to feet
        if (presenter.isImperialUnit()) {
            distance *= 0.6213712096214294d;
            verticalSpeed *= 3.2808399200439453d;
            horizontalSpeed *= 0.6213712096214294d;
            altitude *= 3.2808399200439453d;
        }
        this.distanceText.setText(NumberFormatUtils.formatOneDecimal(distance));
        this.timeText.setText(TimeFormatUtils.formatDuration(meta.second));
        // Modes other than 1, 2, 3 and 5 leave the primary figure as it is.
        switch (this.selectedMode) {
            case 1:
                this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(verticalSpeed));
                return;
            case 2:
                this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(horizontalSpeed));
                return;
            case 3:
                this.primaryValueText.setText(NumberFormatUtils.formatToInteger(altitude));
                return;
            case 5:
                this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(gradient));
                return;
            default:
                return;
        }
    }

    /**
     * Taps that ClickThrottle reports as too fast are dropped before any action.
     */
    @Override
    public void onClick(final View v) {
        if (ClickThrottle.isFastClick()) {
            log.debug("isFastClick======");
            return;
        }
        switch (v.getId()) {
            default:
                return;
            case R.id.chat_layout:
            case R.id.team_button_with_count:
                // If a chat room has already been entered, the chat room opens; otherwise the team
                // page opens. A RESULT_OK for request 1111 makes onActivityResult reconnect the
                // device.
                Intent intent = new Intent(getContext(), ChatRoomUtils.getInstance().isEnterRoom() ? ChatRoomNewActivity.class : TeamActivity.class);
                startActivityForResult(intent, 1111);
                return;
            case R.id.control_bottom_button:
                onBottomButtonClick();
                return;
            case R.id.control_top_button:
                onTopButtonClick();
                return;
            case R.id.device_status_false_layout:
                // Permissions come first. Then a headset model value of 2 opens the device page;
                // otherwise, with Bluetooth off, the system enable request opens (or
                // AndroidUtils.enableBluetooth is called if no activity handles it), and with
                // Bluetooth on, device scanning opens.
                if (!checkPermissions()) {
                    requestStoredPermissions();
                    return;
                }
                int tState = BleManager.getInstance().getHeadsetModel();
                log.debug("getHelmetConnectState ==" + tState);
                if (tState == 2) {
                    startActivity(new Intent(getContext(), DeviceActivity.class));
                    return;
                } else if (!AndroidUtils.isBluetoothEnabled(getContext())) {
                    Intent btIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    if (btIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivityForResult(btIntent, 856);
                        return;
                    } else {
                        AndroidUtils.enableBluetooth(getContext());
                        return;
                    }
                } else {
                    startActivity(new Intent(getContext(), ScanDeviceActivity.class));
                    return;
                }
            case R.id.device_status_true_frequency:
                // Uses request 1111 as well, so a successful channel change also triggers the
                // reconnect in onActivityResult.
                startActivityForResult(new Intent(getContext(), HelmetChannelActivity.class), 1111);
                return;
            case R.id.device_status_true_name:
                startActivity(new Intent(getContext(), DeviceActivity.class));
                return;
            case R.id.save_button:
                if (!this.isReady) {
                    return;
                }
                // Reads the live metadata from workout.WorkoutManager, not lastRecord. With no
                // data or under 0.2 distance (0.15, for example), the workout ends without saving
                // a record view. From 0.2 up, the finish dialog ends it and opens the saved
                // session.
                RecordMetaBean meta = WorkoutManager.getInstance().getMetaData();
                if (meta == null) {
                    showStopConfirm();
                    return;
                } else if (meta.distance < 0.2d) {
                    showStopConfirm();
                    return;
                } else {
                    showFinishConfirm();
                    return;
                }
            case R.id.sheet_arrow:
                // Toggles between the two settled states. A tap while dragging or settling does
                // nothing.
                int state = this.sheetBehavior.getState();
                if (BottomSheetBehavior.STATE_EXPANDED == state) {
                    this.log.debug("close==============");
                    this.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                } else if (BottomSheetBehavior.STATE_COLLAPSED == state) {
                    this.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    return;
                } else {
                    return;
                }
            case R.id.start_button:
                if (!this.isReady) {
                    return;
                }
                // The flag is cleared before the agreement dialog is shown, so the dialog appears
                // at most once. The permission check and start only run from its confirm button.
                if (PrivacySettings.getInstance().isShowStartTip()) {
                    PrivacySettings.getInstance().setShowStartTip(false);
                    DialogUtils.showConfirmDialog(requireActivity(), getString(R.string.permission_need_accept_agreement), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WorkoutMapFragment.this.checkPermissionsAndStart();
                        }
                    });
                    return;
                }
                checkPermissionsAndStart();
                return;
            case R.id.stop_button:
                if (!this.isReady) {
                    return;
                }
                stopWorkout();
                return;
        }
    }

    /**
     * OK ends the workout without opening any record; cancel only closes the dialog.
     */
    private void showStopConfirm() {
        final ConfirmDialog dialog = ConfirmDialog.newInstance((Bundle) null);
        dialog.setMessage(getString(R.string.stop_confirmation));
        dialog.setCancelColor(R.color.color_primary);
        dialog.setOkColor(R.color.caption_text_color);
        dialog.setOkText(getString(android.R.string.ok));
        dialog.setCancelText(getString(android.R.string.cancel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            public void onOk() {
                dialog.dismiss();
                WorkoutMapFragment.this.endWorkout();
            }

            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "CommAlertDialog");
    }

    private void showFinishConfirm() {
        final ConfirmDialog dialog = ConfirmDialog.newInstance((Bundle) null);
        dialog.setMessage(getString(R.string.save_confirmation));
        dialog.setCancelColor(R.color.color_primary);
        dialog.setOkColor(R.color.caption_text_color);
        dialog.setOkText(getString(android.R.string.ok));
        dialog.setCancelText(getString(android.R.string.cancel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            public void onOk() {
                dialog.dismiss();
                // The session id is read before endWorkout, which resets workout3.WorkoutManager. A value
                // of -1 means there is no session to open, so only the workout is ended.
                long sid = workout3.WorkoutManager.getInstance().getSessionId();
                WorkoutMapFragment.this.endWorkout();
                if (sid != -1) {
                    WorkoutMapFragment.this.openHistoryRecord(sid);
                }
            }

            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "CommAlertDialog");
    }

    @Override
    protected void loadData() {
        // Every presenter call in this class depends on this having run first.
        this.presenter = new WorkoutPresenter(getActivity());
        this.presenter.attachView(this);
    }

    private void updateTemperature(WeatherData weatherData) {
        String temperatureText;
        // Only whole degrees, with an optional minus sign, are shown. A decimal point or an empty value
        // leaves the previous text in place. For example, 20 °C becomes round(20 × 1.8 + 32) = 68 °F.
        if (!TextUtils.isEmpty(weatherData.getNow_tmp()) && weatherData.getNow_tmp().matches("-?[0-9]+")) {
            if (this.presenter.isFahrenheitUnit()) {
                // Float maths rounded to the nearest int. For example, −5 °C gives −9 + 32 = 23
                // °F.
                temperatureText = Math.round(Integer.valueOf(weatherData.getNow_tmp()).intValue() * 1.8f + 32.0f) + "°F";
            } else {
                temperatureText = weatherData.getNow_tmp() + "°C";
            }
            this.weatherTempText.setText(temperatureText);
        }
    }

    /**
     * Hook for the top control button. It does nothing here.
     */
    protected void onTopButtonClick() {
    }

    /**
     * Shown when entering the room fails and the work state is not 2, and it cannot be dismissed
     * by back or outside taps. The resume button restarts recording. The other button hands the
     * session to processRecord with 0 and ends the workout.
     */
    private void showConnectConfirm() {
        final ConfirmDialog confirmDialog = ConfirmDialog.newInstance((Bundle) null);
        confirmDialog.setMessage(getString(R.string.cannel_connection_confirmation));
        confirmDialog.setCancelColor(R.color.caption_text_color);
        confirmDialog.setOkColor(R.color.color_primary);
        confirmDialog.setCancelable(false);
        confirmDialog.setOkText(getString(R.string.resume_connection));
        confirmDialog.setCancelText(getString(R.string.complete));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            public void onOk() {
                // Setting the state to 2 first makes startWorkout take its recording branch.
                // Passing false skips the ski prompt.
                workout3.WorkoutManager.getInstance().setWorkState(2);
                WorkoutMapFragment.this.startWorkout(false);
                confirmDialog.dismiss();
            }

            public void onCancel() {
                // The session id is read before endWorkout resets workout3.WorkoutManager.
                WorkoutMapFragment.this.presenter.processRecord(workout3.WorkoutManager.getInstance().getSessionId(), 0);
                WorkoutMapFragment.this.endWorkout();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getChildFragmentManager(), "CommAlertDialog");
    }

    /**
     * Null data, or a call before the views are bound, changes nothing. The icon is looked up by
     * name from the weather code; if no drawable matches, the placeholder is shown and the
     * temperature is hidden, even though it was just set.
     */
    private void updateWeather(WeatherData weatherData) {
        if (weatherData != null && this.weatherTempText != null) {
            updateTemperature(weatherData);
            this.weatherTempText.setVisibility(View.VISIBLE);
            int resId = getResources().getIdentifier("weather_" + weatherData.getNow_code(), "drawable", getContext().getPackageName());
            if (resId != 0) {
                this.weatherIcon.setImageResource(resId);
                return;
            }
            this.weatherIcon.setImageResource(R.drawable.weather_null);
            this.weatherTempText.setVisibility(View.GONE);
        }
    }

    /**
     * Full-panel render of all six figures after unit conversion. Fields the caller left unset
     * show as zero.
     */
    private void showRecordValues(RecordMetaBean meta) {
        double distance = meta.distance;
        double verticalSpeed = meta.ver_drop;
        double horizontalSpeed = meta.speed;
        double altitude = meta.altitude;
        double gradient = meta.degree;
        // convert kilometres to miles and metres to feet
        if (presenter.isImperialUnit()) {
            distance *= 0.6213712096214294d;
            verticalSpeed *= 3.2808399200439453d;
            horizontalSpeed *= 0.6213712096214294d;
            altitude *= 3.2808399200439453d;
        }
        this.distanceText.setText(NumberFormatUtils.formatOneDecimal(distance));
        this.timeText.setText(TimeFormatUtils.formatDuration(meta.second));
        this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(verticalSpeed));
        this.secondaryValueText.setText(NumberFormatUtils.formatOneDecimal(horizontalSpeed));
        this.altitudeText.setText(NumberFormatUtils.formatToInteger(altitude));
        this.degreeText.setText(NumberFormatUtils.formatOneDecimal(gradient));
    }

    protected void onBottomButtonClick() {
    }

    /**
     * Sets the status text and icon used while a workout is set up or running.
     */
    private void showStatusReady() {
        this.statusText.setText(getString(R.string.workout_status_ready));
        this.statusIcon.setImageResource(R.drawable.workout_tracking_icon);
    }

    /**
     * Does nothing unless location is on, and acts on workout3's state. State 1 pauses through
     * workout.WorkoutManager, hides the GPS icons and swaps to the control panel. State 2 starts
     * recording, first showing the ski prompt when isShowAlert is true and the app setting asks
     * for it. Any other state does nothing.
     */
    private void startWorkout(boolean isShowAlert) {
        if (ensureLocationEnabled()) {
            switch (workout3.WorkoutManager.getInstance().getWorkState()) {
                case 1:
                    WorkoutManager.getInstance().pauseWorkout();
                    hideConnectIcons();
                    setPanelVisibility(false);
                    // The GPS icons were hidden above, so the next level must be redrawn even if
                    // it matches the old one.
                    lastSignalLevel = -1;
                    return;
                case 2:
                    if (!isShowAlert) {
                        startRecording();
                        return;
                    }
                    boolean isShowAlert2 = AppSettings.getInstance().isShowAlert(getContext());
                    log.debug("startWorkout ==" + isShowAlert2);
                    if (isShowAlert2) {
                        showSkiPrompt();
                        return;
                    } else {
                        startRecording();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * isAltIcon picks between the two action drawables. The old drawable is cleared first, so the
     * button never keeps the previous image.
     */
    protected void refreshBottomButton() {
        this.controlButtonBottom.setImageDrawable(null);
        if (this.isAltIcon) {
            this.controlButtonBottom.setImageResource(R.drawable.work_map_btn_action2);
        } else {
            this.controlButtonBottom.setImageResource(R.drawable.work_map_btn_action);
        }
    }

    /**
     * Hook that asks the presenter to check the room state.
     */
    protected void startSensors() {
        presenter.checkRoomState();
    }

    /**
     * Returns the sheet and status to their stopped look and shows the info panel. It also
     * unregisters the GPS and record callbacks, so no further figures or signal levels arrive
     * until the next start.
     */
    private void resetWorkoutState() {
        this.sheetExpanded = false;
        this.statusText.setText(getString(R.string.stop_reminder));
        this.statusIcon.setImageResource(R.drawable.workout_stop_icon);
        setPanelVisibility(true);
        presenter.unregisterGpsCallback();
        presenter.unregisterRecordCallback();
        this.lastSignalLevel = -1;
        this.connectStateIcon.setVisibility(View.GONE);
        this.connectStateText.setVisibility(View.GONE);
    }

    /**
     * Hook that registers the presenter's location listeners again.
     */
    protected void resumeSession() {
        presenter.registerLocationListeners();
    }

    /**
     * The full panel always shows the down mode's icon and label with no switch arrow, whatever
     * selectedMode is. The primary figure is zeroed and then redrawn from lastRecord if one
     * exists. In the collapsed view, icons and figures come from selectedMode.
     */
    private void refreshModeView() {
        if (this.isMapMode) {
            this.modeHintText.setVisibility(View.GONE);
            this.labelMiddle.setVisibility(View.VISIBLE);
            this.primaryValueText.setText(NumberFormatUtils.formatOneDecimal(0.0d));
            Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.ski_icon);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            this.modeText.setCompoundDrawablesRelative(drawableLeft, null, null, null);
            this.modeText.setText(getString(R.string.work_skiing_type_down));
            if (this.presenter.isImperialUnit()) {
                this.labelMiddle.setText(getString(R.string.unit_ft));
            } else {
                this.labelMiddle.setText(getString(R.string.unit_m));
            }
            if (this.lastRecord != null) {
                showRecordValues(this.lastRecord);
                return;
            }
            return;
        }
        updateModeIcons();
        refreshModeDisplay();
    }

    /**
     * The info and control panels are never visible together. The hidden one uses INVISIBLE, so it
     * keeps its layout space, and a view is only touched when its visibility actually changes.
     */
    private void setPanelVisibility(boolean showInfo) {
        if (showInfo) {
            if (this.infoPanel.getVisibility() != View.VISIBLE) {
                this.infoPanel.setVisibility(View.VISIBLE);
            }
            if (this.controlPanel.getVisibility() != View.INVISIBLE) {
                this.controlPanel.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        if (this.infoPanel.getVisibility() != View.INVISIBLE) {
            this.infoPanel.setVisibility(View.INVISIBLE);
        }
        if (this.controlPanel.getVisibility() != View.VISIBLE) {
            this.controlPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored after the fragment is destroyed, and a repeated level does nothing. Levels 0 to 2
     * each have their own icon, 3 and 4 share one, and the "no location" text only shows at 0. Any
     * other value leaves the icon unchanged but is still stored as the last level.
     */
    @Override
    public void onGpsLevelChanged(int status) {
        if (!this.destroyed) {
            if (this.connectStateIcon.getVisibility() == View.GONE) {
                this.connectStateIcon.setVisibility(View.VISIBLE);
            }
            if (this.lastSignalLevel != status) {
                switch (status) {
                    case 0:
                        this.connectStateIcon.setImageResource(R.drawable.star_no_loc);
                        this.connectStateText.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        this.connectStateIcon.setImageResource(R.drawable.star_no_enough);
                        this.connectStateText.setVisibility(View.GONE);
                        break;
                    case 2:
                        this.connectStateIcon.setImageResource(R.drawable.star_enough);
                        this.connectStateText.setVisibility(View.GONE);
                        break;
                    case 3:
                    case 4:
                        this.connectStateText.setVisibility(View.GONE);
                        this.connectStateIcon.setImageResource(R.drawable.star_excellent);
                        break;
                }
                this.lastSignalLevel = status;
            }
        }
    }

    /**
     * Hook that receives the track sessions from onTrackLoaded. It does nothing here.
     */
    protected void onTrackSessions(List<GpsSession> trackSessions) {
    }

    /**
     * Hook called with the account of a member who left the room. It does nothing here.
     */
    protected void removeMemberMarker(String account) {
    }

    @Override
    public void onHeadsetConnectFailed() {
        // Only a HomeActivity host can show the Bluetooth snackbar; any other host ignores the
        // failure.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showBluetoothSnackbarIfResumed();
        }
    }

    /**
     * States 1 and 3 raise both control buttons by 35dp, and state 2 brings them back to rest;
     * each move lasts 500 ms. Any other state leaves them where they are.
     */
    private void animateButtons(int workState) {
        switch (workState) {
            case 1:
            case 3:
                int dp2px = AndroidUtils.dpIntToPx(getContext(), 35);
                this.controlButtonTop.animate().translationY((float) (-dp2px)).setDuration(500).start();
                this.controlButtonBottom.animate().translationY((float) (-dp2px)).setDuration(500).start();
                return;
            case 2:
                this.controlButtonTop.animate().translationY(0.0f).setDuration(500).start();
                this.controlButtonBottom.animate().translationY(0.0f).setDuration(500).start();
                return;
            default:
                return;
        }
    }

    /**
     * Clears the old image before setting the given drawable id.
     */
    protected void setTopButtonIcon(int imgId) {
        this.controlButtonTop.setImageDrawable(null);
        this.controlButtonTop.setImageResource(imgId);
    }

    /**
     * Same number-to-name mapping as updateModeLabel, but written to any TextView and without the
     * mode 5 visibility changes. Used to relabel popup items.
     */
    private void setModeLabel(TextView itemText, int mode) {
        switch (mode) {
            case 1:
                itemText.setText(getString(R.string.work_skiing_type_down));
                return;
            case 2:
                itemText.setText(getString(R.string.work_skiing_type_max_speed));
                return;
            case 3:
                itemText.setText(getString(R.string.work_skiing_type_altitude));
                return;
            case 5:
                itemText.setText(getString(R.string.work_skiing_type_angle2));
                return;
            default:
                return;
        }
    }

    /**
     * Start icon matches selectedMode, and the end icon is always the switch arrow that shows the
     * popup is available. An unknown mode leaves the start icon empty. Bounds must be set by hand
     * because setCompoundDrawablesRelative does not size drawables.
     */
    private void updateModeIcons() {
        Drawable iconArrow = ContextCompat.getDrawable(getContext(), R.drawable.switch_icon);
        iconArrow.setBounds(0, 0, iconArrow.getMinimumWidth(), iconArrow.getMinimumHeight());
        Drawable iconLeft = null;
        switch (this.selectedMode) {
            case 1:
                iconLeft = ContextCompat.getDrawable(getContext(), R.drawable.ski_icon);
                iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(), iconLeft.getMinimumHeight());
                break;
            case 2:
                iconLeft = ContextCompat.getDrawable(getContext(), R.drawable.work_map_speed_icon);
                iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(), iconLeft.getMinimumHeight());
                break;
            case 3:
                iconLeft = ContextCompat.getDrawable(getContext(), R.drawable.work_map_altitude_icon);
                iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(), iconLeft.getMinimumHeight());
                break;
            case 5:
                iconLeft = ContextCompat.getDrawable(getContext(), R.drawable.work_map_angle_icon);
                iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(), iconLeft.getMinimumHeight());
                break;
        }
        this.modeText.setCompoundDrawablesRelative(iconLeft, null, iconArrow, null);
    }

    /**
     * Order matters: visibility is reset before updateModeLabel so mode 5 can hide labelMiddle
     * again, and the unit comes next. The figure is drawn from lastRecord when one exists, or
     * blanked by resetPrimaryValue.
     */
    private void refreshModeDisplay() {
        this.modeHintText.setVisibility(View.GONE);
        this.labelMiddle.setVisibility(View.VISIBLE);
        updateModeLabel();
        updateModeIcons();
        updateModeLabelByUnit(presenter.isImperialUnit());
        if (this.lastRecord != null) {
            updateRecordValues(this.lastRecord);
        } else {
            resetPrimaryValue();
        }
    }

    /**
     * Modes 1 and 3 use ft or m, and mode 2 uses mph or km/h. Mode 5 and any other number leave
     * labelMiddle as it is, which does not matter for mode 5 because it is hidden.
     */
    private void updateModeLabelByUnit(boolean isImperial) {
        switch (this.selectedMode) {
            case 1:
                if (isImperial) {
                    this.labelMiddle.setText(getString(R.string.unit_ft));
                    return;
                } else {
                    this.labelMiddle.setText(getString(R.string.unit_m));
                    return;
                }
            case 2:
                if (isImperial) {
                    this.labelMiddle.setText(getString(R.string.unit_mph));
                    return;
                } else {
                    this.labelMiddle.setText(getString(R.string.unit_km_h));
                    return;
                }
            case 3:
                if (isImperial) {
                    this.labelMiddle.setText(getString(R.string.unit_ft));
                    return;
                } else {
                    this.labelMiddle.setText(getString(R.string.unit_m));
                    this.labelMiddle.setText(getString(R.string.unit_m));
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Asks the presenter to start tracking. Success comes back through onStartSuccess.
     */
    private void startRecording() {
        presenter.startTracking();
    }

    /**
     * Loads the active session's record with flag 1. The result comes back through onTrackLoaded.
     */
    protected void loadCurrentRecord() {
        presenter.processRecord(workout3.WorkoutManager.getInstance().getSessionId(), 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workout_map;
    }

    /**
     * Outside work state 2, the workout3 observer is registered and the current record is loaded.
     * On success, state 1 shows the info panel and state 3 shows the control panel, both with
     * callbacks registered. On failure outside state 2, the resume or finish dialog appears.
     * isReady is set in every case, including failure.
     */
    @Override
    public void onEnterRoomResult(boolean res) {
        int workState = workout3.WorkoutManager.getInstance().getWorkState();
        if (workState != 2) {
            workout3.WorkoutManager.getInstance().registerObserver();
            loadCurrentRecord();
        }
        if (res) {
            if (workState == 1) {
                showStatusReady();
                setPanelVisibility(true);
                presenter.registerGpsCallback();
                presenter.registerRecordCallback();
                setSheetState(workState);
            } else if (workState == 3) {
                showStatusReady();
                setSheetState(workState);
                setPanelVisibility(false);
                hideConnectIcons();
                presenter.registerGpsCallback();
                presenter.registerRecordCallback();
            }
        } else if (workState != 2) {
            showConnectConfirm();
        }
        this.isReady = true;
    }

    @Override
    public void onRoomEntered(boolean isImperial) {
        // Only refreshes the unit labels; the figures already shown are not converted again here.
        updateLabels(isImperial);
    }

    @Override
    public void onRecordMetaUpdated(RecordMetaBean meta) {
        // Null updates are ignored and lastRecord keeps its last value. The record is cached
        // before rendering, so a later view or mode switch can redraw it.
        if (meta != null) {
            this.lastRecord = meta;
            if (this.isMapMode) {
                showRecordValues(meta);
            } else {
                updateRecordValues(meta);
            }
            onLocationUpdate(meta.lat, meta.lon, meta.accuracy);
        }
    }

    @Override
    public void onTrackLoaded(RecordPresenter.TrackEvent event) {
        onTrackSessions(event.gpsSessions);
        // Builds a partial record holding only distance and active time. Every other figure shows
        // as zero. It goes into the full panel even in the collapsed view and is not stored in
        // lastRecord.
        Record record = event.record;
        if (record != null) {
            RecordMetaBean meta = new RecordMetaBean();
            meta.distance = record.getDistance();
            meta.second = record.getTime_active();
            showRecordValues(meta);
        }
    }

    @Override
    public void onMemberLocationStart() {
    }

    @Override
    public void onMemberLocationEnd() {
    }

    /**
     * INVISIBLE keeps the button's layout space. The visibility is only set when it differs from
     * the current value.
     */
    void setTopButtonVisible(boolean isVisible) {
        int visibility = this.controlButtonTop.getVisibility();
        if (isVisible) {
            if (visibility != View.VISIBLE) {
                this.controlButtonTop.setVisibility(View.VISIBLE);
            }
        } else if (visibility != View.INVISIBLE) {
            this.controlButtonTop.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewReady() {
        // Units must be loaded before isImperialUnit is read on the next line.
        this.presenter.loadUnitSettings();
        updateLabels(this.presenter.isImperialUnit());
        this.presenter.registerRoomObservers();
    }

    @Override
    public void initView() {
        // Registers this fragment with WorkoutViewAttacher as a WorkoutView.
        WorkoutViewAttacher.attachView(this);
    }

    @Override
    public void initObserver() {
        // Every view used here is assigned in bindViews, so this must run after initListener.
        this.sheetArrow.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        this.teamButton.setOnClickListener(this);
        this.chatLayout.setOnClickListener(this);
        this.controlButtonTop.setOnClickListener(this);
        this.controlButtonBottom.setOnClickListener(this);
    }

    @Override
    public void onExitRoomStatus(Boolean states) {
        // Only the temperature text is refreshed from cached weather; the icon and the states
        // argument are not used.
        WeatherData weatherData = WeatherManager.getInstance().getWeatherData();
        if (weatherData != null) {
            updateTemperature(weatherData);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful 1111 request (team, chat or channel screens) reconnects the device.
        // Codes 0 and 856 go straight to the base class.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            presenter.reconnectDevice();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChannelChanged(final String channelText) {
        // Posts to the UI thread, so the view is only touched there whatever thread delivers the
        // callback.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                WorkoutMapFragment.this.frequencyText.setText(channelText);
            }
        });
    }

    @Override
    public void onDeviceConnected(DeviceModel model) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // refreshDeviceStatus reads the device and link state itself, so the model passed
                // in is not used.
                WorkoutMapFragment.this.refreshDeviceStatus();
            }
        });
    }

    @Override
    public void onDeviceDisconnected(int reason) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Switches to the disconnected panel whatever the reason code. The next
                // refreshDeviceStatus then sees it hidden and rewrites the name and frequency.
                WorkoutMapFragment.this.deviceConnectedPanel.setVisibility(View.GONE);
                WorkoutMapFragment.this.deviceDisconnectedPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWeatherUpdated(WeatherData weatherData) {
        updateWeather(weatherData);
    }

    /**
     * lastRecord is cleared first, so later redraws fall back to zero values. The workout is
     * stopped, and workout3's observer is removed before its reset. setSheetState(2) then hides
     * the sheet and lowers the buttons. In the collapsed view, resetPrimaryValue runs last so mode
     * 3 shows "--" instead of the 0.0 that resetValues wrote.
     */
    protected void endWorkout() {
        this.lastRecord = null;
        WorkoutManager.getInstance().stopWorkout();
        workout3.WorkoutManager.getInstance().unregisterObserver();
        workout3.WorkoutManager.getInstance().reset();
        resetWorkoutState();
        setSheetState(2);
        resetValues();
        if (!this.isMapMode) {
            resetPrimaryValue();
        }
    }

    @Override
    public void onLoadingChanged(final boolean loadingState) {
        // Skipped once destroyed or detached. true shows both count texts; false clears and hides
        // them.
        if (!this.destroyed) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingState) {
                            WorkoutMapFragment.this.mainCountText.setVisibility(View.VISIBLE);
                            WorkoutMapFragment.this.subCountText.setVisibility(View.VISIBLE);
                            return;
                        }
                        WorkoutMapFragment.this.mainCountText.setText("");
                        WorkoutMapFragment.this.subCountText.setText("");
                        WorkoutMapFragment.this.mainCountText.setVisibility(View.GONE);
                        WorkoutMapFragment.this.subCountText.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onRoomMembersChanged(final int number, final boolean isExit, final String account) {
        if (!this.destroyed) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Both count texts show the same member number. A departure also removes
                        // that member's marker through the hook.
                        WorkoutMapFragment.this.subCountText.setText(String.valueOf(number));
                        WorkoutMapFragment.this.mainCountText.setText(String.valueOf(number));
                        if (isExit) {
                            WorkoutMapFragment.this.removeMemberMarker(account);
                        }
                    }
                });
            }
        }
    }

    /**
     * Location updates from the presenter are ignored here. Positions reach onLocationUpdate
     * through record updates instead.
     */
    @Override
    public void onLocationUpdated(double lat, double lon) {
    }

    @Override
    public void onDestroy() {
        // Clears the cached record and removes the workout3 observer that onEnterRoomResult may
        // have registered.
        super.onDestroy();
        this.lastRecord = null;
        workout3.WorkoutManager.getInstance().unregisterObserver();
    }

    @Override
    public void initListener() {
        // setupSheet2 runs before bindViews, so the setupSheet hook runs before any field is
        // assigned by bindViews.
        setupSheet2();
        bindViews();
    }
}
