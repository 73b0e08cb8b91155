/*
 * Drives the helmet channel features end to end under Robolectric. Each test opens
 * HelmetChannelActivity or the region, team or language screen and taps a row or button. It then
 * waits until the VirtualPeer helmet's written list holds the expected hex command, and where
 * needed the helmet answers with a notification. start wires the StandInServer, a fresh database,
 * NIMClient's login check and an IO scheduler that runs inline. It then connects BleManager and
 * joins the shadow GATT link to the helmet, so writes and notifications pass between them. stop
 * undoes the static changes, restoring the values saved as fields when the test object was built.
 */
package com.zaltarix.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.StandInServers;
import com.zaltarix.data.Channel;
import com.zaltarix.ui.setting.LanguageActivity;
import com.zaltarix.ui.setting.SettingActivity;
import com.zaltarix.ui.team.TeamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import altitude.config.AppConfig;
import api.ApiConfig;
import app.account.UserProfileManager;
import app.dialog.ConfirmDialog;
import app.user.api.UserApi;
import com.netease.chatroom.ChatRoomUtils;
import com.netease.nim.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zaltarix.http.user.model.LoginResult;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import app.ble.BleManager;
import bluetooth.HelmetBleManager;
import app.ble3.HexUtils;
import app.call.CallManager;
import app.channel.ChannelCache;
import app.channel.DeviceManager;
import app.dao.DataManager;
import app.prefs.AppSettings;
import app.util3.ChannelCodec;
import app.util3.LocaleUtils;
import channel.ChannelFragment;
import channel.VoiceFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.ble.VirtualPeer;
import standin.server.StandInServer;

/** The helmet channel jobs through their screens, with a connected stand-in helmet and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helmet peer whose services are offered on the GATT link in start, and whose written list
     * records each command the app sends.
     */
    private final VirtualPeer helmet = new VirtualPeer(VirtualPeer.HELMET, 80, "1.2.0", "3");
    /**
     * Started fresh in start and stopped in stop, so no server state carries from one test to the
     * next.
     */
    private StandInServer server;
    /**
     * Captured before any test runs so stop can restore the default locale, which a language
     * choice can change.
     */
    private final Locale locale = Locale.getDefault();
    private final boolean debugMode = AppConfig.debugMode;
    /**
     * start swaps NIMClient's login check for the server's; the original is kept here for stop to
     * put back.
     */
    private final BiPredicate<String, String> loginCheck = NIMClient.loginCheck;

    /**
     * Order matters: the Application statics and database come before any screen, and the BLE link
     * must be connected and its services handed to the helmet before a test sends commands.
     */
    @Before
    public void start() throws Exception {
        // DeviceManager outlives the test's Application: its receiver goes on this one
        ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        DeviceManager.getInstance().registerDeviceReceiver();
        // Both statics point at this test's Application, so code that reads them uses the same
        // context Robolectric created for the screens.
        SkiApplication.instance = SkiApplication.appContext = app;
        // Serves responses from the files under stubs/server/data; its baseUrl is what
        // roomCreatorPicksTheRoomsChannel logs in against.
        server = StandInServers.start(new File("stubs/server/data"));
        // the database outlives a test: a fresh one for this Application
        ReflectionHelpers.callInstanceMethod(DataManager.getInstance(), "initHelper");
        // IM logins are decided by the server that issued the account rather than by NIMClient's
        // default check.
        NIMClient.loginCheck = server::acceptsImLogin;
        // Work put on RxJava's IO scheduler runs on the calling thread instead, so network and
        // database results arrive without a background thread that await would have to outwait.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The cache is a singleton shared across tests; emptying it means getChannelsByArea
        // reflects only this test's loads.
        ChannelCache.getInstance().clearCache();
        // Region 2 is stored as current; the tests take their expected channel from the "2" entry
        // of getChannelsByArea.
        AppSettings.getInstance().setChannelRegion(app, 2);
        // The BLE feature and an enabled adapter are set on the shadows before BleManager.init
        // runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleManager.getInstance().init(app);
        String address = "00:11:22:33:44:55";
        // connect must report success; the GATT it opens appears asynchronously, hence the await
        // on the remote device's gatts below.
        assertTrue(BleManager.getInstance().connect(address, 1, false, true));
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        // The last entry in the list is the most recent connectGatt on this device, the one this
        // connect opened.
        ShadowBluetoothGatt link = shadowOf(gatts.get(gatts.size() - 1));
        // Each helmet service is made discoverable and each of its characteristics allowed to
        // notify, so service discovery finds them and notification subscriptions can be set up.
        for (BluetoothGattService s : helmet.services) {
            link.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) link.allowCharacteristicNotification(c);
        }
        // The helmet is given the app's callback to deliver its responses to, then replaces it as
        // the link's callback so the app's writes reach the helmet.
        helmet.connect(gatts.get(gatts.size() - 1), link.getGattCallback());
        link.setGattCallback(helmet);
        // commands go out once the helmet's services are found
        await(() -> ReflectionHelpers.getField(HelmetBleManager.getInstance(app), "commandChar") != null);
    }

    /**
     * Leaves the call room and logs out of IM before the session and BLE are released, then
     * restores the statics saved as fields.
     */
    @After
    public void stop() {
        CallManager.acquire().leaveRoom();
        NIMClient.getService(AuthService.class).logout();
        NIMClient.loginCheck = loginCheck;
        // Clears the session that roomCreatorPicksTheRoomsChannel stored through saveSession.
        ReflectionHelpers.callInstanceMethod(UserProfileManager.getInstance(), "clearSession");
        BleManager.getInstance().release();
        // Puts back RxJava's default schedulers, undoing the trampoline handler set in start.
        RxJavaPlugins.reset();
        StandInServers.stop(server);
        Locale.setDefault(locale);
        AppConfig.debugMode = debugMode; // a language choice sets it
    }

    /**
     * Polls up to 400 times, each advancing the main looper's clock 50 ms and sleeping 10 ms so
     * other threads can run: 400 × 50 ms gives 20 s of looper time. The final assert turns a
     * timeout into a test failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Matches ignoring case because ChannelCodec builds lowercase hex (such as "0aff") while the
     * literal commands in the tests are uppercase.
     */
    private void awaitCommand(String hex) throws InterruptedException {
        await(() -> helmet.written.stream().anyMatch(w -> HexUtils.bytesToHex(w).equalsIgnoreCase(hex)));
    }

    /**
     * A RecyclerView creates no rows until it is measured and laid out, and
     * findViewHolderForAdapterPosition gives null for rows that were not laid out. The 1080 by
     * 5000 layout makes the tapped row exist, and idling runs what the click posted.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity through create, start and resume, then idles the main looper so
     * fragments added during setup are attached before channels reads them.
     */
    private HelmetChannelActivity channelScreen() {
        HelmetChannelActivity screen = Robolectric.buildActivity(HelmetChannelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Takes the channel page to be the first fragment in the activity's manager; the cast fails if
     * another fragment comes first.
     */
    private static ChannelFragment channels(HelmetChannelActivity screen) {
        return (ChannelFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedChannelGoesToTheHelmet() throws Exception {
        HelmetChannelActivity screen = channelScreen();
        ChannelFragment page = channels(screen);
        // Read from the same cache before the tap, so the expected command is built from the
        // channel at position 2.
        Channel third = ChannelCache.getInstance().getChannelsByArea().get("2").get(2);
        tapRow(page.getView().findViewById(R.id.list), 2);
        String command = ChannelCodec.buildChannelCommand(third);
        awaitCommand(command);
        // the helmet reports its new channel (tx, rx and sub-tones where the code reads them): the switch completes
        helmet.notifyEvent(HexUtils.hexStringToBytes("88AA210A00" + command.substring(12, 20) + "00" + command.substring(22, 26)));
        // The display changes only once the helmet's report is parsed, so the tx text in MHz marks
        // the switch as complete.
        await(() -> text(screen.getWindow().getDecorView(), R.id.tv_fre_value).equals(third.channel_tx + " MHz"));
        assertEquals(app.getString(R.string.default_channel) + " 3", text(screen.getWindow().getDecorView(), R.id.tv_safe_status));
    }

    @Test
    public void theVoiceTabOpensItsPage() throws Exception {
        HelmetChannelActivity screen = channelScreen();
        // The second tab must move the ViewPager to page 1 and put a VoiceFragment among the
        // activity's fragments.
        screen.findViewById(R.id.tab_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VoiceFragment));
    }

    @Test
    public void roomCreatorPicksTheRoomsChannel() throws Exception {
        // Logs in through UserApi against the server; the token, user id, accid and imtoken it
        // returns feed the session and the IM login that follow.
        LoginResult me = new UserApi(new ApiConfig(server.baseUrl())).login().setLoginType("4").setUuid("rider")
                .setNick("rider").setVersion("1.0.0").setLang("en").login().blockingFirst().getData();
        // saveSession is called by reflection, with the user id passed as a string.
        ReflectionHelpers.callInstanceMethod(UserProfileManager.getInstance(), "saveSession",
                ClassParameter.from(String.class, me.getToken()), ClassParameter.from(String.class, String.valueOf(me.getUser_id())));
        Preferences.saveUserAccount(me.getAccid());
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.getAccid(), me.getImtoken()));
        // the rider makes a team room with TeamActivity's button: the call enters its IM room, made by this account
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Robolectric.buildActivity(TeamActivity.class).setup().get().findViewById(R.id.btn_chat_room_create).performClick();
        // isCreator must turn true for this account; the call's channel name then has to equal the
        // room number.
        await(() -> ChatRoomUtils.getInstance().isCreator());
        assertEquals(CallManager.acquire().getCallData().channelName, ChatRoomUtils.getInstance().getRoomNum());
        HelmetChannelActivity screen = channelScreen();
        Channel third = ChannelCache.getInstance().getChannelsByArea().get("2").get(2);
        tapRow(channels(screen).getView().findViewById(R.id.list), 2);
        // the creator confirms; the room's channel changes on the server, then the helmet's
        ((ConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag("CommAlertDialog")).onOkClick();
        awaitCommand(ChannelCodec.buildChannelCommand(third));
        // The room's frequency as ChatRoomUtils reports it must now be the picked channel's tx.
        assertEquals(third.channel_tx, ChatRoomUtils.getInstance().getFreq().channel_tx);
    }

    @Test
    public void regionChangeReachesTheHelmetAndTheList() throws Exception {
        // Without channels the region screen closes at once, as ChannelRulesTest shows, so the
        // channels are fetched from the server before the screen opens.
        ChannelCache.getInstance().fetchChannels();
        HelmetChannelActivity screen = channelScreen();
        ChannelFragment page = channels(screen);
        page.getView().findViewById(R.id.btn_select).performClick();
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is used to build the region screen by hand.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChooseChannelRegionActivity regions = Robolectric.buildActivity(ChooseChannelRegionActivity.class, started).setup().get();
        tapRow(regions.findViewById(R.id.lv_channels), 0);
        // Picking row 0 finishes the region screen and stores region 0; the helmet then receives
        // the region command awaited below.
        assertTrue(regions.isFinishing());
        assertEquals(0, AppSettings.getInstance().getChannelRegion(app));
        awaitCommand("88AA2001010002");
        // No result travels back by itself, so onActivityResult is called with request code 2000
        // and RESULT_OK to make the page reload its range.
        page.onActivityResult(2000, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("409.7500 MHz - 409.7625 MHz", text(page.getView(), R.id.range));
    }

    @Test
    public void languageSetsTheAppAndTheHelmetVoice() throws Exception {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Row 8 of the language list is expected to be French: the stored language and the
        // screen's resource locale must both read "fr".
        tapRow(screen.findViewById(R.id.rv_language), 8);
        assertEquals("fr", LocaleUtils.getLanguage(app));
        assertEquals("fr", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        awaitCommand("88AA1901010002");
        // Built after the choice, so its label is read in the new locale and must be "Langue".
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Langue", text(settings.getWindow().getDecorView(), R.id.tv_setting_language));
    }
}
