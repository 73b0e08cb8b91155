/*
 * Runs the ride list and ride detail screens from start to finish under Robolectric. Each test
 * logs a rider into a fresh server, then makes rides in one of two ways: it uploads them through
 * the REST builder, or it records one with RecordDataCalculator. It then opens RecordListActivity
 * and RecordActivity and checks their views against the server's answers and the local database.
 * Setup has to store the rider's id and token before the profile loads. The helpers lay out
 * RecyclerViews by hand so that view holders exist, and they idle the main looper after each click
 * so that queued answers arrive before the asserts run.
 */
package com.zaltarix.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.TextureMapView;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.StandInServers;
import com.zaltarix.data.UserData;
import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.ui.base.BasePresentActivity;
import com.zaltarix.view.CustomSwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import api.ApiClient;
import api.ApiConfig;
import api.ApiHost;
import app.account.ExerciseStatisticsManager;
import app.account.UserProfileManager;
import app.dao.DataManager;
import app.prefs.AppSettings;
import app.prefs.PrefsHelper;
import app.user.api.UserApi;
import io.reactivex.plugins.RxJavaPlugins;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import io.reactivex.schedulers.Schedulers;
import recording.RecordDataCalculator;
import recordlist.RecordListPresenter;
import recordrequest.RecordUploadBuilder;
import standin.server.StandInServer;
import t4.RecordRestFactory;
import workout3.RecordUploader;

/** The ride list and a ride's detail against the stand-in server; requests run in line, answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * Gives each test an empty folder, which the server is started with.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * The token and id of the rider that setup logs in; request builders and database queries use
     * them.
     */
    private String token;
    private String userId;

    @Before
    public void start() throws Exception {
        // Sets the application's static context fields to Robolectric's application before
        // anything reads them.
        SkiApplication.instance = app;
        SkiApplication.appContext = app;
        server = StandInServers.start(folder.getRoot());
        // Replaces DataManager's helper with a new instance of the helper's own type, built
        // through its no-argument constructor, so the singleton does not carry the last test's
        // helper into this one.
        Field helper = DataManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Constructor<?> fresh = helper.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        helper.set(DataManager.getInstance(), fresh.newInstance());
        Field statistics = ExerciseStatisticsManager.class.getDeclaredField("statisticsApi"); // on an earlier server
        statistics.setAccessible(true);
        statistics.set(ExerciseStatisticsManager.getInstance(), null);
        // Every scheduler the IO handler is asked for becomes the trampoline, so a blockingFirst
        // call completes on the test thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Logs in through the user API at the configured base URL; getData holds the token and
        // numeric user id used below.
        LoginResult rider = new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login().setLoginType("4")
                .setUuid("rider-records").setNick("Rider").setVersion("1.0.0").setLang("en").login().blockingFirst().getData();
        token = rider.getToken();
        userId = String.valueOf(rider.getUser_id());
        // Puts the rider into the local database and into the preferences under the id and token
        // keys, all before the profile is loaded.
        UserData user = new UserData();
        user.setUser_id(rider.getUser_id());
        DataManager.getInstance().insertUser(user);
        PrefsHelper.putStringPref(app, "app_user_id", String.valueOf(rider.getUser_id()));
        PrefsHelper.putStringPref(app, "app_net_token", token);
        // clearSession is private, so it is called by reflection; loadUserInfo then runs for the
        // rider just stored.
        java.lang.reflect.Method clearSession = UserProfileManager.class.getDeclaredMethod("clearSession"); // an earlier login's
        clearSession.setAccessible(true);
        clearSession.invoke(UserProfileManager.getInstance());
        UserProfileManager.getInstance().loadUserInfo();
        // Map type 1 and kilometre units are set on every run, so a test that switches to miles
        // does not leak into the next one.
        AppSettings.getInstance().setMapType(app, 1);
        AppSettings.getInstance().setMileUnit(app, false);
    }

    @After
    public void stop() {
        // ACCOUNTS is static, and the share test adds an entry to it, so it is emptied here along
        // with the RxJava hooks.
        com.umeng.socialize.UMShareAPI.ACCOUNTS.clear();
        RxJavaPlugins.reset();
        StandInServers.stop(server);
    }

    /**
     * Runs every task queued on the main looper, where the answers to requests are delivered.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A ride recorded by the app: twelve fixes at 18 km/h going north, then stopped. */
    private long record() {
        // Resets the calculator before starting so that no fixes from an earlier session enter
        // this one.
        RecordDataCalculator calculator = new RecordDataCalculator();
        calculator.init(app);
        calculator.reset();
        long sessionId = calculator.startSession();
        for (int i = 0; i < 12; i++) {
            Location location = new Location("gps");
            // Each step adds 0.00027 degrees of latitude, about 30 m, and six seconds pass between
            // fixes, so the track moves at 5 m/s, the same 18 km/h as setSpeed. Over 11 intervals
            // that comes to roughly 330 m, while the altitude falls 1 m per fix.
            location.setLatitude(40.95 + i * 0.00027);
            location.setLongitude(115.4);
            location.setAltitude(1500 - i);
            location.setSpeed(5);
            location.setAccuracy(5);
            location.setTime(i * 6000L);
            calculator.processLocation(location, 8);
        }
        calculator.stopSession();
        return sessionId;
    }

    /**
     * Builds a JSON array holding one string, and that string is itself a JSON array. For example,
     * chunks("10", "20") gives ["[\"10\",\"20\"]"].
     */
    private static String chunks(String... values) {
        return new Gson().toJson(Collections.singletonList(new Gson().toJson(Arrays.asList(values))));
    }

    /** A ride uploaded earlier from elsewhere: three fixes with their speeds, elevations and distances. */
    private String upload(long start) {
        // The end date is 600 seconds after the start, matching the active time of 600. The three
        // speeds, elevations and distances line up with the three coordinates, and the activity id
        // the server returns is handed back.
        return request().setActivityName("").setFeelings("")
                .setStartDate("" + start).setEndDate("" + (start + 600)).setDistance("0.3").setTimeActive("600")
                .setActiveNums("1").setMaxSpeed("30").setMaxDrop("20").setMaxSlope("5").setSkateboardType("1")
                .setLatitude("40.95").setLongitude("115.4").setCoords(chunks("40.95,115.4", "40.951,115.4", "40.952,115.401"))
                .setSpeeds(chunks("10", "20", "30")).setElevations(chunks("1500", "1490", "1480"))
                .setDistances(chunks("0.1", "0.2", "0.3")).uploadRecord().blockingFirst().getData().getActivity_id();
    }

    private RecordUploadBuilder request() {
        // Each call makes a new builder carrying the rider's token, app version and channel, so
        // one request's fields never carry over to the next.
        RecordUploadBuilder request = new RecordRestFactory(ApiClient.getInstance()).createRequest();
        request.setToken(token).setAppVersion("1.0.0").setChannel("test");
        return request;
    }

    /**
     * Counts the rides on the server's first page.
     */
    private int serverRides() {
        return request().setPageIndex("1").fetchRecordList().blockingFirst().getData().getLists().size();
    }

    private RecordListActivity openList() {
        RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        // The first load starts when the refresh spinner's entry animation ends, which needs drawing.
        ((CustomSwipeRefreshLayout) list.findViewById(R.id.refreshLayout)).onRefresh();
        idle();
        return list;
    }

    private static RecyclerView rows(RecordListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // RecyclerView creates view holders only after it has been laid out. The height of 4000
        // leaves room for the first row, which findViewHolderForAdapterPosition(0) needs.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        return rows;
    }

    /** Opens the detail of the list's first row the way a tap does. */
    private RecordActivity openDetail(RecordListActivity list) {
        // Reads the intent the click started and builds the detail activity from it, rather than
        // letting Robolectric start it.
        rows(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), detail.getComponent().getClassName());
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, detail).setup().get();
        idle();
        return activity;
    }

    /**
     * The presenter is a private field of BasePresentActivity, so it is read by reflection.
     */
    private static RecordListPresenter presenter(RecordListActivity list) throws Exception {
        Field presenter = BasePresentActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (RecordListPresenter) presenter.get(list);
    }

    /**
     * The detail's views belong to the fragment tagged RecordFragment, not to the activity's own
     * layout.
     */
    private static View fragmentView(RecordActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag("RecordFragment").getView().findViewById(id);
    }

    @Test
    public void listPagesThroughLocalAndUploadedRides() throws Exception {
        // One local ride and 21 uploaded ones. The list counts one adapter item beyond the rides,
        // hence the minus one.
        record();
        for (int i = 0; i < 21; i++) {
            upload(1_700_000_000L + i * 3600);
        }
        RecordListActivity list = openList();
        assertEquals(21, rows(list).getAdapter().getItemCount() - 1);
        // Scrolling to the end loads the next page, which brings the count to the 22 rides there
        // are in all.
        presenter(list).onScrolledToEnd();
        idle();
        assertEquals(22, rows(list).getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void detailLoadsTheUploadedRideWithItsTrack() {
        upload(1_700_000_000L);
        RecordActivity detail = openDetail(openList());
        // The distance shows as the uploaded "0.3" string.
        assertEquals("0.3", ((TextView) fragmentView(detail, R.id.tv_value_distance)).getText().toString());
        TextureMapView map = (TextureMapView) ((android.view.ViewGroup) fragmentView(detail, R.id.nativeAdContainer)).getChildAt(0);
        // The track is drawn as one polyline, with two screen markers.
        assertEquals(1, map.getMap().getPolylines().size());
        assertEquals(2, map.getMap().getMapScreenMarkers().size());
    }

    @Test
    public void chartsDrawTheSpeedAndElevationSeries() {
        upload(1_700_000_000L);
        RecordActivity detail = openDetail(openList());
        android.view.ViewGroup cards = (android.view.ViewGroup) fragmentView(detail, R.id.history_record_chart_view);
        LineChart speed = cards.getChildAt(0).findViewById(R.id.chart_view);
        LineChart elevation = cards.getChildAt(1).findViewById(R.id.chart_view);
        // The speed series is the three uploaded speeds, so its maximum is 30. The elevation
        // series bottoms out at the last elevation, 1480, and its x axis runs along the uploaded
        // distances up to 0.3.
        assertEquals(30f, speed.getData().getDataSets().get(0).getYMax(), 0.001);
        assertEquals(3, speed.getData().getDataSets().get(0).getEntryCount());
        assertEquals(1480f, elevation.getData().getDataSets().get(0).getYMin(), 0.001);
        assertEquals(0.3f, elevation.getData().getDataSets().get(0).getXMax(), 0.001);
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String name(RecordActivity detail) {
        return ((TextView) fragmentView(detail, R.id.tv_desc_two)).getText().toString();
    }

    private static void rename(RecordActivity detail, String name) {
        fragmentView(detail, R.id.tv_desc_two).performClick();
        idle();
        // Tapping the name opens EditNameDialogFragment; confirm saves whatever text is in its
        // field.
        View input = dialog(detail, "EditNameDialogFragment").getView();
        ((EditText) input.findViewById(R.id.et_content)).setText(name);
        input.findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    private RecordActivity openDetail(long sessionId) {
        // Opens the detail of a ride kept only in the database, using the session id in place of a
        // list row.
        Intent intent = new Intent(app, RecordActivity.class).putExtra("KEY_HISTORY_TRACK_RECORD_ID", sessionId);
        RecordActivity detail = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    @Test
    public void renameShowsTheNewNameOnTheServerAndInTheList() {
        String id = upload(1_700_000_000L);
        rename(openDetail(openList()), "Powder day");
        // The name is stored in the ride's feelings field on the server, and the reopened list
        // shows it too.
        assertEquals("Powder day", request().setActivityId(id).fetchRecordDetail().blockingFirst().getData().getFeelings());
        assertEquals("Powder day", name(openDetail(openList())));
    }

    @Test
    public void deleteRemovesTheRideOnBothSidesAndFromTheStatistics() throws Exception {
        upload(1_700_000_000L);
        upload(1_700_003_600L);
        RecordListActivity list = openList();
        // A long press on the first row opens the delete dialog, and its OK button removes that
        // ride.
        rows(list).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        dialog(list, "DeleteRecordDialog").getView().findViewById(R.id.ll_dialog_ok).performClick();
        idle();
        // The presenter must tolerate a tap on a row that is no longer in the list.
        presenter(list).onItemClick(null, RecyclerView.NO_POSITION); // a tap on a row being removed
        assertEquals(1, rows(list).getAdapter().getItemCount() - 1);
        assertEquals(1, serverRides());
        // After the delete, the server, the list and the local database each hold one ride, and
        // the statistics line shows the remaining ride's 0.3.
        assertEquals(1, DataManager.getInstance().queryRecords(0, 20, -1, userId).size());
        TextView statistics = list.findViewById(R.id.tv_statistics);
        assertEquals(View.VISIBLE, statistics.getVisibility());
        assertTrue(statistics.getText().toString().contains("0.3"));
    }

    /** Opens the listed ride's share dialog and taps the item at the position given. */
    private RecordActivity pickShareItem(int position) {
        RecordActivity detail = openDetail(openList());
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        idle();
        // The share items must be laid out before their holders exist; the position picks the
        // share target.
        RecyclerView items = dialog(detail, "ShareDialogFragment").getView().findViewById(R.id.share_items);
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return detail;
    }

    @Test
    public void saveWritesTheRideImageToThePicturesFolder() {
        // on a device the public folders lie in the external storage directory; Robolectric keeps them apart
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear(); // an earlier test's roots
        // The saved image lands in DCIM/Camera as one non-empty file, and a toast reports it.
        upload(1_700_000_000L);
        pickShareItem(0);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(app.getString(R.string.picture_saved), ShadowToast.getTextOfLatestToast());
    }

    /** A share that WeChat completes is reported on the ride's screen as shared. */
    @Test
    public void wechatShareThatCompletesIsReportedAsShared() {
        // Installs a package with that name and registers an empty account for the share platform,
        // so the share item at position 1 is offered and started.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        com.umeng.socialize.UMShareAPI.ACCOUNTS.put(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, Collections.emptyMap());
        upload(1_700_000_000L);
        RecordActivity detail = pickShareItem(1);
        // Building the started ThirdPlatformActivity from its intent completes the share, which
        // the ride's screen then reports with a toast.
        Robolectric.buildActivity(com.zaltarix.ui.thirdplatform.ThirdPlatformActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        idle();
        assertEquals(app.getString(R.string.share_sucess), ShadowToast.getTextOfLatestToast());
    }

    /** A ride the app recorded and uploaded comes back in the server's page but is listed once, beside the server's own. */
    @Test
    public void listMergesUploadedLocalRidesWithTheServerPage() throws Exception {
        long sessionId = record();
        // The upload runs off the test thread, so the loop polls the ride's upload flag. It tries
        // up to 100 times with 50 ms between tries, about five seconds, and idles the looper each
        // time so that answers can land.
        RecordUploader.getInstance().uploadPendingRecords();
        for (int i = 0; i < 100 && DataManager.getInstance().queryRecord(app, "" + sessionId).getUpload() != 1; i++) {
            Thread.sleep(50);
            idle();
        }
        upload(1_700_000_000L);
        // The server holds the recorded ride and the uploaded one, and the list shows 2, not 3.
        assertEquals(2, serverRides());
        assertEquals(2, rows(openList()).getAdapter().getItemCount() - 1);
    }

    /** In miles the series are converted and rounded: km/h to mph with two decimals, metres to whole feet. */
    @Test
    public void chartSeriesFollowTheUnitSetting() {
        upload(1_700_000_000L);
        // Miles are switched on before the detail opens, so the charts are built in miles.
        AppSettings.getInstance().setMileUnit(app, true);
        android.view.ViewGroup cards = (android.view.ViewGroup) fragmentView(openDetail(openList()), R.id.history_record_chart_view);
        LineChart speed = cards.getChildAt(0).findViewById(R.id.chart_view);
        LineChart elevation = cards.getChildAt(1).findViewById(R.id.chart_view);
        // 30 km/h divided by 1.609344 is 18.64 mph. A distance of 0.3 km becomes 0.186 miles,
        // which rounds to 0.19. The first elevation, 1500 m times 3.28084, is 4921.26 ft, which
        // rounds to 4921.
        assertEquals(18.64f, speed.getData().getDataSets().get(0).getYMax(), 0.001);
        assertEquals(0.19f, speed.getData().getDataSets().get(0).getXMax(), 0.001);
        assertEquals(4921f, elevation.getData().getDataSets().get(0).getYMax(), 0.001);
    }

    /** In miles the ride's top speed is labelled in miles per hour, not in miles. */
    @Test
    public void maxSpeedIsLabelledInMilesPerHour() {
        upload(1_700_000_000L);
        AppSettings.getInstance().setMileUnit(app, true);
        RecordActivity detail = openDetail(openList());
        // The unit label beside the top speed reads the miles-per-hour string.
        assertEquals(app.getString(R.string.mil_per_hour), ((TextView) fragmentView(detail, R.id.tv_unit_max_speed)).getText().toString());
    }

    /** An empty name is dropped before any request; a ride that never went up is renamed in the database only. */
    @Test
    public void emptyNameIsRefusedAndLocalRideRenamedLocally() {
        long sessionId = record();
        RecordActivity detail = openDetail(sessionId);
        rename(detail, "");
        // The empty name leaves the stored feelings null. The second rename shows on the screen
        // and reaches the database row for the session.
        assertNull(DataManager.getInstance().queryRecord(app, "" + sessionId).getFeelings());
        rename(detail, "Warm-up");
        assertEquals("Warm-up", name(detail));
        assertEquals("Warm-up", DataManager.getInstance().queryRecord(app, "" + sessionId).getFeelings());
    }
}
