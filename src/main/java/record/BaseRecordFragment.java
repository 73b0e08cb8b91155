/*
 * Shows one saved ride for a record id read from the fragment arguments, using a RecordPresenter
 * created in loadData and attached to this view. The setup hooks find the views (initListener),
 * attach click handlers (initObserver) and style the charts (onViewReady), so the views must be
 * found before the later two run. A TrackEvent passed to showRecordData fills the summary, asks
 * the subclass to draw the GPS track and feeds the two line charts. Sharing runs on a background
 * thread, stacking a subclass-provided track bitmap with captures of the panels into one saved
 * file, whose path is cached in shareFilePath and reused by onShareClick.
 */
package record;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zaltarix.R;
import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;
import com.zaltarix.data.UserInfo;
import com.zaltarix.view.CircleImageView;

import app.util3.AndroidUtils;
import app.util3.TimeFormatUtils;
import app.util3.ToastUtils;
import app.util3.FileUtils;
import app.util3.ImageUtils;
import app.util3.TagLogger;
import app.util3.NumberFormatUtils;

import app.dialog.LoadingDialog;
import app.dialog.ShareDialog3;
import app.dialog.BaseDialogFragment;
import app.dialog.InputDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import app.account.UserProfileManager;
import app.prefs.AppSettings;
import app.base.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import recordlist.RecordPresenter;
import recordlist.RecordView;

/**
 * Record detail screen: summary values, a speed chart and an elevation chart, a bottom sheet and a
 * share image. Subclasses supply the map view, the track drawing, the panel expansion and the
 * screen capture. Imperial units are used whenever AppSettings reports the mile unit.
 */
public abstract class BaseRecordFragment extends BaseMvpFragment<RecordPresenter, RecordView> implements RecordView {
    /**
     * Multiplier from kilometres (and km/h) to miles (and mph); for example 10 km becomes 6.213712
     * mi.
     */
    private static final double KM_TO_MILE = 0.6213712D;
    /**
     * Multiplier from metres to feet, applied to elevation values only; for example 100 m becomes
     * about 328.08 ft.
     */
    private static final double METER_TO_FEET = 3.2808399D;

    /**
     * Summary views, assigned in initTextViews; unit and label texts depend on the mile setting
     * read at that time.
     */
    private TextView labelMileage;
    private TextView valueDistance;
    private TextView unitDistance;
    private TextView labelDistance;
    private TextView labelDuration;
    private TextView valueTime;
    private TextView unitDuration;
    private TextView unitTime;
    private TextView labelAverage;
    private TextView valueMaxSpeed;
    private TextView unitMaxSpeed;
    private TextView labelMaxSpeed;

    /**
     * 海拔高度
     */
    private TextView valueMaxDrop;
    private TextView unitMaxDrop;

    /**
     * 坡度
     */
    private TextView labelSlope;
    private TextView valueMaxSlope;
    private TextView unitMaxSlope;

    /**
     * 活跃天数
     */
    private TextView valueActiveNums;

    private View speedCard;
    private View elevationCard;
    private LineChart speedChart;
    private LineChart elevationChart;

    /**
     * Path of the last composed share image; once set, onShareClick opens the share dialog
     * directly instead of capturing again.
     */
    protected String shareFilePath;

    /**
     * Non-null only while a loading dialog is showing, so showLoading never stacks a second dialog
     * and dismissLoading can tell whether one is open.
     */
    private LoadingDialog loadingDialog;

    /**
     * Handle to the background share-image job, disposed in onDestroyView so its callbacks do not
     * reach views that are gone.
     */
    private Disposable shareDisposable;

    /**
     * 滑动面板相关
     */
    private ImageView toggleIcon;
    private CircleImageView avatarView;
    private RelativeLayout bottomPanel;
    private LinearLayout headerLayout;
    private LinearLayout chartContainer;
    private TextView nicknameView;
    private TextView skateboardTypeView;
    private TextView feelingsView;
    private TextView cityView;

    /**
     * Tag-based logger; generateShareBitmap uses it to report errors from the share job.
     */
    private TagLogger logger = new TagLogger("RecordFragment");

    /**
     * Stays -1 when the arguments carry no id; the same value is sent to fetchRecord and
     * updateRecordName.
     */
    private long recordId = -1;//当前骑行ID

    /**
     * Flipped by the toggle icon; setExpanded and updateToggleIcon both read the new value.
     */
    private boolean expanded = false;//面板是否伸缩状态

    @Override
    protected void loadData() {
        // Uses the application context so the presenter does not hold on to this fragment's
        // context.
        presenter = new RecordPresenter(getContext().getApplicationContext());
        presenter.attachView(this);
    }

    /**
     * Sets the field back to null after dismissing so a later showLoading creates a new dialog
     * instead of finding a stale one.
     */
    protected void dismissLoading() {
        BaseDialogFragment dialog = loadingDialog;
        if (null != dialog) {
            dialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_record;
    }

    /// -------------------------------------------------行驶数据View-----------------------------------------------------------------///

    //折线图
    private LineData createChartData(List<SpeedSession> speedSessions, List<ElevationSession> elevationSessions) {
        // Entries from both lists go into one data set, so callers pass one list and null for the
        // other to get a single speed or elevation curve.
        List<Entry> entries = new ArrayList<>();
        if (speedSessions != null && speedSessions.size() > 0) {
            for (int i = 0; i < speedSessions.size(); i++) {
                SpeedSession speedSession = speedSessions.get(i);
                // Each point uses distance as x and speed as y; both are converted to miles when
                // the mile unit is on, then rounded to two decimals through a formatted string, so
                // 10 km/h becomes 6.213712 and then 6.21.
                double speedPerHour = speedSession.speed;
                double distance = speedSession.distance;
                if (AppSettings.getInstance().getMileUnit()) {//如果是英里，则要转化为二位小数的英里
                    speedPerHour = (float) (speedPerHour * KM_TO_MILE);//km/h to Mil/h
                    distance = distance * KM_TO_MILE;
                }
                //距离两位小数
                float floatDistance = Float.valueOf(NumberFormatUtils.formatTwoDecimals(distance));
                //速度两位小数
                float speed = Float.valueOf(NumberFormatUtils.formatTwoDecimals(speedPerHour));
                entries.add(new Entry(floatDistance, speed));
            }
        }
        if (elevationSessions != null && elevationSessions.size() > 0) {
            for (int i = 0; i < elevationSessions.size(); i++) {
                ElevationSession elevationSession = elevationSessions.get(i);
                // Elevation is converted to feet before it is rounded to a whole number; 100 m
                // becomes about 328.08 ft before rounding.
                float elevation = elevationSession.elevation;
                double distance = elevationSession.distance;
                if (AppSettings.getInstance().getMileUnit()) {
                    elevation = (float) (elevation * METER_TO_FEET);
                    distance = distance * KM_TO_MILE;
                }
                //距离两位小数
                float floatDistance = Float.valueOf(NumberFormatUtils.formatTwoDecimals(distance));
                //高度取整数m
                float elevationValue = Float.valueOf(NumberFormatUtils.formatToInteger(elevation));
                entries.add(new Entry(floatDistance, elevationValue));
            }
        }
        // When both inputs are null or empty there is nothing to plot, and null is returned;
        // bindChartData checks for this before setting chart data.
        if (entries.size() > 0) {
            // The data set's label is empty because setupChart hides the legend.
            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineDataSet.setGradientColor(getResources().getColor(R.color.transparent),
                    getResources().getColor(R.color.speed_start));
            lineDataSet.setLineWidth(1.5f);
            lineDataSet.setFillAlpha(65);
            lineDataSet.setColor(ColorTemplate.getHoloBlue());
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            lineDataSet.setDrawValues(false);
            LineData lineData = new LineData();
            lineData.addDataSet(lineDataSet);
            return lineData;
        }
        return null;
    }

    /**
     * Both cards inflate the same item layout with attachToRoot false and are then added
     * explicitly, so each chart_view lookup is scoped to its own card; speed is added first, so it
     * appears above elevation.
     */
    private void initChartViews() {
        chartContainer = findView(R.id.history_record_chart_view);
        speedCard = LayoutInflater.from(getContext()).inflate(R.layout.v_record_chart_item, chartContainer, false);
        // The card's unit text and axis title switch between the imperial and metric strings
        // according to the mile setting.
        setLabelText(speedCard.findViewById(R.id.tv_item_unit), getString(R.string.mile_item_speed_unit), getString(R.string.item_speed_unit));
        setLabelText(speedCard.findViewById(R.id.tv_item_title), getString(R.string.mile_distance), getString(R.string.distance));
        speedChart = speedCard.findViewById(R.id.chart_view);
        chartContainer.addView(speedCard);

        elevationCard = LayoutInflater.from(getContext()).inflate(R.layout.v_record_chart_item, chartContainer, false);
        setLabelText(elevationCard.findViewById(R.id.tv_item_unit), getString(R.string.mile_elevation_unit), getString(R.string.elevation_unit));
        setLabelText(elevationCard.findViewById(R.id.tv_item_title), getString(R.string.mile_distance), getString(R.string.distance));
        elevationChart = elevationCard.findViewById(R.id.chart_view);
        chartContainer.addView(elevationCard);
    }

    /**
     * Applies the shared styling to a chart: no description, legend or grid background, x labels
     * along the bottom, horizontal grid lines from the left axis only, the right axis off, and
     * touch on with zoom off in both directions.
     */
    private void setupChart(LineChart chartView) {
        chartView.getDescription().setEnabled(false);
        chartView.getLegend().setEnabled(false);
        //背景色
        chartView.setDrawGridBackground(false);
        chartView.setBorderWidth(1.5f);
        //X轴
        XAxis xAxis = chartView.getXAxis();
        //X轴显示在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chartView.setDrawMarkers(false);
        //字体
        xAxis.setTextSize(10f);
        // Axis line colour 0 is fully transparent, so the axis lines are drawn invisibly even
        // though drawing is enabled below.
        xAxis.setAxisLineColor(0);
        xAxis.setAxisLineWidth(2);
        xAxis.setTextColor(getResources().getColor(R.color.divide_line_color));
        xAxis.setDrawGridLines(false);
        //是否绘制轴线
        xAxis.setDrawAxisLine(true);
        //左边的Y轴
        YAxis left = chartView.getAxisLeft();
        left.setDrawGridLines(true);
        left.setAxisLineColor(0);
        left.setTextColor(getResources().getColor(R.color.divide_line_color));
        //右边的Y轴
        YAxis right = chartView.getAxisRight();
        right.setEnabled(false);
        right.setDrawGridLines(false);
        right.setDrawZeroLine(false);
        right.setAxisLineColor(0);
        right.setDrawTopYLabelEntry(false);
        //启用touch
        chartView.setTouchEnabled(true);
        //禁止X方向缩放
        chartView.setScaleXEnabled(false);
        //禁止Y方向缩放
        chartView.setScaleYEnabled(false);

    }

    /**
     * The subclass decides what map view goes into this frame.
     */
    private void initMapContainer() {
        FrameLayout mapContainer = findView(R.id.nativeAdContainer);
        addMapView(mapContainer);
    }

    protected abstract void addMapView(ViewGroup mapContainer);
    /// -------------------------------------------------行驶数据 End-----------------------------------------------------------------///


    private void initTextViews() {
        labelMileage = findView(R.id.tv_mileage);
        valueDistance = findView(R.id.tv_value_distance);
        unitDistance = findView(R.id.tv_unit_distance);

        labelDuration = findView(R.id.tv_duration);
        valueTime = findView(R.id.tv_value_time);
        unitDuration = findView(R.id.tv_unit_duration);

        labelDistance = findView(R.id.tv_distance);
        valueActiveNums = findView(R.id.tv_value_active_nums);
        unitTime = findView(R.id.tv_unit_time);
        // This unit view is hidden, so the mph text written to it below is never shown.
        unitTime.setVisibility(View.GONE);

        labelAverage = findView(R.id.tv_average);
        valueMaxSpeed = findView(R.id.tv_value_max_speed);
        unitMaxSpeed = findView(R.id.tv_unit_max_speed);
        labelMaxSpeed = findView(R.id.tv_max_speed);

        valueMaxDrop = findView(R.id.tv_value_max_elevation);
        unitMaxDrop = findView(R.id.tv_unit_max_elevation);
        labelSlope = findView(R.id.tv_max_slope);
        valueMaxSlope = findView(R.id.tv_value_max_slope);
        unitMaxSlope = findView(R.id.tv_unit_max_slope);

        //单位
        if (AppSettings.getInstance().getMileUnit()) {
            unitDistance.setText(getString(R.string.mile));
            unitTime.setText(getString(R.string.mil_per_hour));
            unitMaxSpeed.setText(getString(R.string.mil_per_hour));
            unitMaxDrop.setText(getString(R.string.unit_ft));
        }

        labelAverage.setText(getString(R.string.average_speed));
        labelMaxSpeed.setText(getString(R.string.max_speed));
        labelSlope.setText(getString(R.string.max_slope));
        labelDistance.setText(getString(R.string.distance_title));
        // This title text is later replaced by the active-day count in bindRecord.
        valueActiveNums.setText(getString(R.string.active_days_title));

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.v_ic_distance);
        // Bounds must be set by hand because setCompoundDrawablesRelative draws with the
        // drawable's current bounds and does not size it itself.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        labelDistance.setCompoundDrawablesRelative(drawable, null, null, null);

        Drawable altitudeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.v_ic_altitude);
        altitudeDrawable.setBounds(0, 0, altitudeDrawable.getMinimumWidth(), altitudeDrawable.getMinimumHeight());
        labelMaxSpeed.setCompoundDrawablesRelative(altitudeDrawable, null, null, null);

    }

    /**
     * Fills the bottom-panel texts and the summary values from one record; distance, max speed and
     * max elevation are converted when the mile unit is on, while slope, active days and duration
     * are shown as stored.
     */
    private void bindRecord(Record record) {
        // A type of 2 picks the pro label; every other value picks the safe label.
        skateboardTypeView.setText(getString(record.getSkateboard_type() == 2 ? R.string.v_skate_pro
                : R.string.v_skate_safe));
        String city = record.getCity();
        // The city view is only made visible here, never hidden, so an empty city leaves it as the
        // layout had it.
        if (!TextUtils.isEmpty(city)) {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(city);
        }
        String feeling = record.getFeelings();
        if (!TextUtils.isEmpty(feeling)) {
            // Clearing the hint keeps it from being shown alongside a stored feeling; the text is
            // trimmed for display.
            feelingsView.setHint("");
            feelingsView.setText(feeling.trim());
        }

        double distance = record.getDistance();
        double maxSpeed = record.getMax_speed();
        double maxElevation = record.getMax_drop();
        String maxSlope = NumberFormatUtils.formatOneDecimal(record.getMax_slope());
        int activeDays = record.getActive_nums();
        String formatDuration = TimeFormatUtils.formatDuration(record.getTime_active());

        // For example a record of 10 km is shown as 6.2 after formatOneDecimal, given that helper
        // rounds to one decimal.
        if (AppSettings.getInstance().getMileUnit()) {//英制单位换算
            distance = distance * KM_TO_MILE;
            maxSpeed = maxSpeed * KM_TO_MILE;
            maxElevation = maxElevation * METER_TO_FEET;
        }

        valueDistance.setText(NumberFormatUtils.formatOneDecimal(distance));
        valueTime.setText(formatDuration);
        valueActiveNums.setText(String.valueOf(activeDays));
        valueMaxSpeed.setText(NumberFormatUtils.formatOneDecimal(maxSpeed));
        valueMaxDrop.setText(NumberFormatUtils.formatOneDecimal(maxElevation));
        valueMaxSlope.setText(maxSlope);

    }

    /**
     * A null or empty session list hides that chart's whole card; a non-empty list replaces the
     * chart data and calls notifyDataSetChanged before invalidate so the new values are recomputed
     * and then redrawn.
     */
    private void bindChartData(RecordPresenter.TrackEvent trackData) {
        List<ElevationSession> elevationSessions = trackData.elevationSessions;
        if (elevationSessions != null && elevationSessions.size() > 0) {
            LineData data = createChartData(null, elevationSessions);
            if (data != null) {
                elevationChart.setData(data);
                elevationChart.notifyDataSetChanged();
                elevationChart.invalidate();
            }
        } else {
            elevationCard.setVisibility(View.GONE);
        }
        List<SpeedSession> speedSessions = trackData.speedSessions;
        if (speedSessions != null && speedSessions.size() > 0) {
            LineData data = createChartData(speedSessions, null);
            if (data != null) {
                speedChart.setData(data);
                // Speed starts at zero on the left axis; the elevation chart leaves its minimum to
                // the chart library.
                speedChart.getAxisLeft().setAxisMinimum(0);
                speedChart.notifyDataSetChanged();
                speedChart.invalidate();
            }
        } else {
            speedCard.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for new feelings text; an empty entry is ignored, and a non-empty one goes to the
     * presenter with the current recordId, whose outcome is shown by showNameUpdate.
     */
    private void showEditNameDialog(String title, String hint) {
        InputDialog inputDialog = InputDialog.newInstance2(null);
        inputDialog.setMessage(title);
        inputDialog.setHint(hint);
        inputDialog.setListener(new InputDialog.CompleteListener() {
            @Override
            public void onComplete(String feeling) {
                if (!TextUtils.isEmpty(feeling)) {
                    try {
                        // updateRecordName declares NameNotFoundException; it is only printed, so
                        // the user gets no message in that case.
                        presenter.updateRecordName(feeling, recordId);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        inputDialog.show(getFragmentManager(), "EditNameDialogFragment");
    }

    /**
     * The dialog receives the saved image path under the key KEY_SHARE_FILE_PATH; with no path
     * yet, it receives null.
     */
    private void showShareDialog() {
        Bundle arg = new Bundle();
        arg.putString("KEY_SHARE_FILE_PATH", shareFilePath);
        ShareDialog3 dialogFragment = ShareDialog3.newInstance(arg);
        dialogFragment.show(getFragmentManager(), "ShareDialogFragment");
    }

    /**
     * Keeps the default nickname and avatar when there is no user id, when the id equals "00000",
     * or when no UserInfo is cached.
     */
    private void loadUserInfo() {

        String userId = UserProfileManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)
                || "00000".equals(userId)) {
            return;
        }

        UserInfo userInfo = UserProfileManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        nicknameView.setText(userInfo.nickName);
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            // The stored avatar value is joined with a base URL before loading; a failed load
            // shows the default avatar drawable.
            String avatarPath = AndroidUtils.withBaseUrl(userInfo.avatar);
            Glide.with(getContext().getApplicationContext())
                    .load(avatarPath)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            avatarView.setImageDrawable(resource);
                            return false;
                        }
                    })
                    .error(R.drawable.v_default_avatar_ic)
                    .into(avatarView);
        }
    }

    /**
     * Picks the first text under the mile unit and the second otherwise.
     */
    private void setLabelText(TextView view, String labelTextImp, String labelTextMetric) {
        //根据单位设置显示英制或公制文案
        boolean mileUnit = AppSettings.getInstance().getMileUnit();
        if (mileUnit) {
            view.setText(labelTextImp);
        } else {
            view.setText(labelTextMetric);
        }
    }

    @Override
    public void initData() {
        // The base class's setup runs first; then the record id is read from the arguments, with
        // -1 when the key is missing.
        super.initData();
        Bundle arg = getArguments();
        if (arg != null) {
            recordId = arg.getLong("KEY_HISTORY_TRACK_RECORD_ID", -1);
        }
    }

    /**
     * Sends the current recordId, which is -1 if initData found none, to the presenter.
     */
    protected void loadRecord() {
        presenter.fetchRecord(recordId);
    }

    @Override
    public void onViewReady() {
        // A default nickname is set first and then replaced by loadUserInfo when a signed-in
        // user's info is available.
        nicknameView.setText(getString(R.string.default_nickname));
        //请求用户信息
        loadUserInfo();
        //图表样式
        setupChart(speedChart);
        setupChart(elevationChart);
    }

    @Override
    public void initObserver() {
        // Both views come from initListener, so this depends on it having run first; clicks go to
        // onClick.
        toggleIcon.setOnClickListener(this);
        feelingsView.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        initTextViews();
        initMapContainer();

        bottomPanel = findView(R.id.history_record_info_layout);
        LinearLayout sheetView = findView(R.id.ll_bottom_sheet_layout);
        RelativeLayout button = findView(R.id.rl_bottom_layout);

        // The offset is minus the pixel size of 45 + 24 = 69 dp; at a density of 2 that is -138
        // px.
        final int offset = -AndroidUtils.dpIntToPx(getContext().getApplicationContext(), 45 + 24);

        BottomSheetBehavior.from(sheetView).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The fragment's destroyed flag guards against slide callbacks arriving after the
                // views are torn down.
                if (destroyed) {
                    return;
                }
                // slideOffset goes from 0 (collapsed) to 1 (expanded), so the button moves up in
                // step with the sheet; at 0.5 on a density-2 screen it sits 69 px higher.
                button.setTranslationY(offset * slideOffset);
            }
        });
        toggleIcon = findView(R.id.toggle_icon);
        avatarView = findView(R.id.avatar_view);
        nicknameView = findView(R.id.tv_nickname);
        skateboardTypeView = findView(R.id.tv_desc_one);
        feelingsView = findView(R.id.tv_desc_two);
        cityView = findView(R.id.tv_desc_three);
        headerLayout = findView(R.id.history_record_header_content);

        initChartViews();
    }

    protected abstract void drawTrackPath(List<GpsSession> gpsSessions);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toggle_icon:
                // The flag is flipped before the call, so setExpanded receives the new state and
                // updateToggleIcon reads the same value.
                setExpanded(expanded = !expanded);
                updateToggleIcon();
                break;
            case R.id.tv_desc_two:
                // The feelings text view opens the edit dialog with a fixed title and hint.
                String desc = getString(R.string.edit_label_descript);
                String hint = getString(R.string.edit_label_hint);
                showEditNameDialog(desc, hint);
                break;
        }
    }

    /**
     * Shows the back icon while expanded and the up arrow while collapsed; the drawable is cleared
     * first and then set from the resource.
     */
    protected void updateToggleIcon() {
        toggleIcon.setImageDrawable(null);
        if (expanded) {
            toggleIcon.setImageResource(R.drawable.login_ic_back_normal);
        } else {
            toggleIcon.setImageResource(R.drawable.up_arrow_ic);
        }
    }

    /**
     * 设置面板是否伸展
     */
    protected abstract void setExpanded(boolean expanded);

    @Override
    public void showRecordData(RecordPresenter.TrackEvent trackData) {
        Record record = trackData.record;
        if (record != null) {
            bindRecord(record);
        }
        List<GpsSession> gpsSessions = trackData.gpsSessions;
        if (gpsSessions != null && gpsSessions.size() > 0) {
            //轨迹点
            drawTrackPath(gpsSessions);
        }
        //行驶数据
        bindChartData(trackData);
    }


    //截屏图片，分享
    protected abstract void captureShareBitmap();

    /**
     * Shows at most one loading dialog; a second call while one is open does nothing.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(null);
            loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
        }
    }

    /**
     * Builds the share image from a captured track bitmap; composeShareImage recycles that bitmap,
     * so the caller must not use it after this call.
     */
    protected void generateShareBitmap(Bitmap bitmap) {
        shareDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                // A path is emitted only when saving gave a non-empty one; otherwise the stream
                // just completes and the success callback never runs.
                String path = composeShareImage(bitmap);
                if (!TextUtils.isEmpty(path)) {
                    emitter.onNext(path);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String drawableUri) throws Exception {
                        dismissLoading();
                        if (!TextUtils.isEmpty(drawableUri)) {
                            showShareDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the loading dialog is closed and only a debug log is written;
                        // the user sees no message.
                        dismissLoading();
                        logger.errorIfDebug("generateShareBitmap ==" + throwable.getMessage());
                    }
                });
    }


    // 合成图片
    private String composeShareImage(Bitmap backBitmap) {
        // The input is copied and then recycled, so only the copy is used from here on.
        Bitmap trackBitmap = Bitmap.createBitmap(backBitmap, 0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        backBitmap.recycle();

        int height = 0;
        height += trackBitmap.getHeight();
        Bitmap bitmapHeader = ImageUtils.captureView(headerLayout);
        if (bitmapHeader != null) {
            height += bitmapHeader.getHeight();
        }
        Bitmap bitmapCard1 = null;
        if (speedCard != null) {
            bitmapCard1 = ImageUtils.captureView(speedCard);
            if (bitmapCard1 != null) {
                height += bitmapCard1.getHeight();
            }
        }
        Bitmap bitmapCard2 = null;
        if (elevationCard != null) {
            bitmapCard2 = ImageUtils.captureView(elevationCard);
            if (bitmapCard2 != null) {
                height += bitmapCard2.getHeight();
            }
        }
        Bitmap bitmapBottom = ImageUtils.captureView(bottomPanel);
        if (bitmapBottom != null) {
            height += bitmapBottom.getHeight();
        }
        // For example a 800 px track, 200 px bottom panel, 150 px header and two 300 px cards give
        // a height of 1750 px, with the parts starting at y 0, 800, 1000, 1150 and 1450.
        Bitmap bitmap = Bitmap.createBitmap(AndroidUtils.getScreenWidth(getContext()), height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap); //new一个画布
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); //初始化画笔
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(trackBitmap, 0, 0, paint);
        Bitmap logo = ImageUtils.loadBitmapFromRes(R.drawable.v_logo, getContext());
        // The logo is drawn over the track's top-left corner, 20 dp in from each edge.
        canvas.drawBitmap(logo, AndroidUtils.dpIntToPx(getContext(), 20), AndroidUtils.dpIntToPx(getContext(), 20), paint);

        int offsetY = 0;
        offsetY += trackBitmap.getHeight();

        // The drawing order (bottom panel before header) differs from the order the captures were
        // taken in, and each part is skipped when its capture was null.
        if (bitmapBottom != null) {
            canvas.drawBitmap(bitmapBottom, 0, offsetY, paint);
            offsetY += bitmapBottom.getHeight();
        }
        if (bitmapHeader != null) {
            canvas.drawBitmap(bitmapHeader, 0, offsetY, paint);
            offsetY += bitmapHeader.getHeight();
        }
        if (bitmapCard1 != null) {
            canvas.drawBitmap(bitmapCard1, 0, offsetY, paint);
            offsetY += bitmapCard1.getHeight();
        }
        if (bitmapCard2 != null) {
            canvas.drawBitmap(bitmapCard2, 0, offsetY, paint);
        }
        canvas.save();
        canvas.restore();
        // The saved path is also kept in shareFilePath, so later shares reuse this file without
        // composing it again.
        shareFilePath = FileUtils.saveBitmap(bitmap);
        return shareFilePath;
    }

    /**
     * Opens the share dialog when an image was already saved; otherwise it asks the subclass to
     * capture the screen, and generateShareBitmap is the step that turns a captured bitmap into
     * the saved image.
     */
    public void onShareClick() {
        if (!TextUtils.isEmpty(shareFilePath)) {
            showShareDialog();
        } else {
            captureShareBitmap();
        }
    }

    @Override
    public void showNameUpdate(boolean success, String feelings) {
        if (success) {
            feelingsView.setText(feelings);
        } else {
            ToastUtils.showToast(getContext(), R.string.upload_info_fail);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing before the base teardown stops a running share job from dismissing dialogs or
        // opening the share dialog after the view is gone.
        if (shareDisposable != null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }
        super.onDestroyView();
    }

}
