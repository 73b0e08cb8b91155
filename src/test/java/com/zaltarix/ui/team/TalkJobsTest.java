package com.zaltarix.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import com.netease.chatroom.ChatRoomUtils;
import com.netease.nim.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.StandInServers;
import com.zaltarix.data.CallRespData;
import com.zaltarix.data.MemberLocation;
import com.zaltarix.data.TalkActionType;
import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.service.FunService;
import com.zaltarix.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import api.ApiHost;
import app.account.UserProfileManager;
import app.cache.ClipDataManager;
import app.call.CallManager;
import app.channel.DeviceManager;
import app.dialog.ConfirmDialog;
import app.map.GaodeMapFragment;
import app.prefs.PrefsHelper;
import app.user.api.UserApi;
import io.agora.rtc.RtcEngine;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.StandInServer;

/** Team talk from its screens against the stand-in server and the IM and voice stand-ins (one IM account at a time). */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started anew in start and stopped in stop; roomOf reads its base URL.
     */
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The server writes into this test's own temporary folder, so no data from another test's
        // folder is seen.
        server = StandInServers.start(folder.getRoot());
        // Every Rx io-scheduler task, the app's own included, runs on the calling thread, so
        // blockingFirst in signIn and the app's io work finish before the next line.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The IM login and the voice engine's room join both ask the server, so a rider must exist
        // there with matching credentials; stop puts back permissive checks.
        NIMClient.loginCheck = server::acceptsImLogin;
        RtcEngine.tokenCheck = server::acceptsRoomToken;
        // Granted on the shadow application before any screen starts, so the screens' checks for
        // recording, storage and Bluetooth permissions pass.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void stop() throws Exception {
        // clearSession is private, so reflection reaches it to wipe the session that signIn saved.
        Method clear = UserProfileManager.class.getDeclaredMethod("clearSession");
        clear.setAccessible(true);
        clear.invoke(UserProfileManager.getInstance());
        // Leaving the call and logging out before the idle lets their queued callbacks run while
        // this test's server is still up.
        CallManager.acquire().leaveRoom();
        NIMClient.getService(AuthService.class).logout();
        idle(1000);
        // Back to the defaults: any voice token passes, and an IM login needs only a non-null
        // account and token.
        RtcEngine.tokenCheck = (c, t) -> true;
        NIMClient.loginCheck = (a, t) -> a != null && t != null;
        // Undoes the trampoline handler set in start.
        RxJavaPlugins.reset();
        StandInServers.stop(server);
    }

    /** Runs the main looper over ms of its time, giving the HTTP threads 20 ms of real time per 50 ms. */
    private static void idle(long ms) {
        // The bound is inclusive: idle(100) runs three rounds, 150 ms of looper time and 60 ms of
        // real sleep, and idle(0) still runs one round.
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                // The real sleep gives the HTTP threads time to deliver, and the next round's
                // looper step then handles what they posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** A rider signed in on the server and in the IM, as a login leaves them. */
    private LoginResult signIn(String name) throws Exception {
        // Login type 4 uses the name as both uuid and nick; the reply carries the token, user id,
        // IM account and IM token that the lines below spread over the places the app reads them.
        LoginResult rider = new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login().setLoginType("4").setUuid(name)
                .setNick(name).setVersion("1.0.0").setLang("en").login().blockingFirst().getData();
        PrefsHelper.putStringPref(app, "app_net_token", rider.getToken());
        PrefsHelper.putStringPref(app, "app_user_id", String.valueOf(rider.getUser_id()));
        // saveSession is private; reflection stores the same token and id in UserProfileManager.
        Method session = UserProfileManager.class.getDeclaredMethod("saveSession", String.class, String.class);
        session.setAccessible(true);
        session.invoke(UserProfileManager.getInstance(), rider.getToken(), String.valueOf(rider.getUser_id()));
        Preferences.saveUserAccount(rider.getAccid());
        Preferences.saveUserToken(rider.getImtoken());
        // The IM login replaces whatever account was logged in, so the last signIn decides which
        // rider the IM acts for; the short idle lets its callbacks settle.
        NIMClient.getService(AuthService.class).login(new LoginInfo(rider.getAccid(), rider.getImtoken()));
        idle(100);
        return rider;
    }

    /** Another rider's phone: enters the IM room under its account, then the IM is handed back. */
    private void otherRiderEnters(LoginResult other, LoginResult me, String roomId) {
        // The IM holds one account at a time, so the other rider is logged in only long enough to
        // enter, and the owner is logged back in before anything is checked.
        NIMClient.getService(AuthService.class).login(new LoginInfo(other.getAccid(), other.getImtoken()));
        NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(roomId));
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.getAccid(), me.getImtoken()));
        // 500 ms lets the member-entered notices reach ChatRoomUtils and the open screen.
        idle(500);
    }

    /** Creates a room with TeamActivity's create button, then opens the chat screen it asks for. */
    private ChatRoomNewActivity createRoom() {
        // setup takes the activity through create, start and resume, so its click listener is
        // live.
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        team.findViewById(R.id.btn_chat_room_create).performClick();
        // The create request goes to the server and the call starts asynchronously; a second of
        // idling covers both before the call is checked.
        idle(1000);
        assertTrue(CallManager.acquire().isCalling());
        // The team screen only records the chat screen's intent; replaying it builds the room
        // screen with exactly what TeamActivity sent.
        Intent chat = shadowOf(team).getNextStartedActivity();
        assertEquals(ChatRoomNewActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatRoomNewActivity.class, chat).setup().get();
    }

    /**
     * A RecyclerView binds view holders only once laid out, so the fixed 1080 by 1920 layout lets
     * findViewHolderForAdapterPosition return a holder for tap.
     */
    private static RecyclerView grid(Activity activity, int id) {
        RecyclerView grid = activity.findViewById(id);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Taps the menu's exit/kick item and confirms. */
    private static void exitItemConfirmed(ChatRoomNewActivity room) {
        // The menu item is invoked directly; idle lets the confirm dialog fragment commit under
        // its tag before it is looked up.
        room.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit_room));
        idle(100);
        ((ConfirmDialog) room.getSupportFragmentManager().findFragmentByTag("CommAlertDialog")).onOkClick();
        // 500 ms for the kick or leave request and the IM room change to finish.
        idle(500);
    }

    /** Joins a room the way another rider's phone made it: the server's room token, then the IM room. */
    private CallRespData roomOf(LoginResult owner) throws Exception {
        // A raw GET with the owner's token asks the server for a room without any screen; nothing
        // is entered here, so a caller that needs the IM room enters it itself.
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "chatroom/group/token?token=" + owner.getToken()).build()).execute().body().string();
        // Only the reply's data object is parsed, as CallRespData, which gives the channel_name
        // code and yx_chat_room_id.
        return new Gson().fromJson(new Gson().fromJson(json, JsonObject.class).get("data"), CallRespData.class);
    }

    /**
     * Clicks the bound row, then lets the work its handler posts run.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /** The chat room's members and the call's users go by the user id: the app strips the IM account's "skiing_". */
    private static boolean hasMember(LoginResult rider) {
        // Compares each member's account with the rider's user id string, not the IM accid; an
        // empty member list gives false.
        for (ChatRoomMember member : ChatRoomUtils.getInstance().getMembers()) {
            if (id(rider).equals(member.getAccount())) return true;
        }
        return false;
    }

    /**
     * The user id as a decimal string, the key both the member list and the call's userList use.
     */
    private static String id(LoginResult rider) {
        return String.valueOf(rider.getUser_id());
    }

    @Test
    public void createRoomShowsItsCode() throws Exception {
        signIn("rider-a");
        ChatRoomNewActivity room = createRoom();
        // The room code is the call's channel name: exactly six digits, shown in the toolbar
        // through the ski_current_team format.
        String code = CallManager.acquire().getCallData().channelName;
        assertTrue(code.matches("[0-9]{6}"));
        assertEquals(app.getString(R.string.ski_current_team, code),
                ((TextView) room.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(CallManager.acquire().isCalling());
        assertNotNull(ChatRoomUtils.getInstance().getRoomId());
    }

    @Test
    public void secondRiderJoinsWithTheCodeAndBothAreMembers() throws Exception {
        LoginResult a = signIn("rider-a");
        CallRespData room = roomOf(a);
        // Rider a is still the IM account here, so a owns the room and is its first member.
        NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(room.yx_chat_room_id));
        // Signing b in moves both the app session and the IM to b, the joiner.
        LoginResult b = signIn("rider-b");
        JoinTeamActivity join = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        RecyclerView keypad = grid(join, R.id.keypad_view);
        // Keypad positions 0 to 8 hold digits 1 to 9 and position 10 holds 0, so a code 305117
        // taps 2, 10, 4, 0, 0, 6.
        for (char digit : room.channel_name.toCharArray()) {
            tap(keypad, digit == '0' ? 10 : digit - '1');
        }
        // No submit key is tapped; after the sixth digit, a second covers the server and IM round
        // trips of the join.
        idle(1000);
        assertEquals(room.channel_name, CallManager.acquire().getCallData().channelName);
        assertTrue(hasMember(a));
        assertTrue(hasMember(b));
        assertTrue(CallManager.acquire().getCallData().userList.containsKey(id(a)));
        // the room stays rider a's: the joiner is no creator
        assertFalse(ChatRoomUtils.getInstance().isCreator());
    }

    @Test
    public void pushToTalkOpensTheVoiceAfterItsBeepAndClosesItOnRelease() throws Exception {
        signIn("rider-a");
        ChatRoomNewActivity room = createRoom();
        View talk = room.findViewById(R.id.team_voice_talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(100);
        // 100 ms after the press a beep is still playing and the voice is off; 2100 ms in all, it
        // is on.
        assertFalse(CallManager.acquire().isRtcActive());
        idle(2000);
        assertTrue(CallManager.acquire().isRtcActive());
        // The release carries eventTime 2500 and is checked without idling, so closing the voice
        // and marking STOP_RECORD happen inside the touch handler.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(CallManager.acquire().isRtcActive());
        assertEquals(TalkActionType.STOP_RECORD, CallManager.acquire().getCallData().actionType);
        // Two more seconds clear the action type back to null.
        idle(2000);
        assertEquals(null, CallManager.acquire().getCallData().actionType);
    }

    /** The helmet's talk button, through FunService, opens the voice like the screen's push-to-talk. */
    @Test
    public void theHelmetsTalkButtonWorksPushToTalk() throws Exception {
        signIn("rider-a");
        createRoom();
        ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        ServiceController<FunService> service = Robolectric.buildService(FunService.class).create();
        // The broadcast is the helmet's talk press; FunService turns it into push-to-talk, and
        // 2500 ms covers the same beep delay as the touch test.
        app.sendBroadcast(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CALL_UP"));
        idle(2500);
        assertTrue(CallManager.acquire().isRtcActive());
        // Destroying the service ends its lifecycle inside the test.
        service.destroy();
    }

    @Test
    public void ownerKicksAMember() throws Exception {
        // Signing b in registers b on the server with IM credentials; signing a in again leaves
        // the session and the IM with a, the owner.
        LoginResult a = signIn("rider-a");
        LoginResult b = signIn("rider-b");
        signIn("rider-a");
        ChatRoomNewActivity room = createRoom();
        otherRiderEnters(b, a, ChatRoomUtils.getInstance().getRoomId());
        // b's entry reaches the call's user list under b's user id.
        assertTrue(CallManager.acquire().getCallData().userList.containsKey(id(b)));
        RecyclerView grid = grid(room, R.id.chatroom_member_grid);
        // The member grid's last cell opens the member list used for kicking; the idle lets it
        // show.
        tap(grid, grid.getAdapter().getItemCount() - 1);
        idle(500);
        RecyclerView members = grid(room, R.id.fragment_chatroom_recyclerview);
        // Selecting the list's last row, b, makes the confirmed exit item kick b instead of
        // leaving.
        tap(members, members.getAdapter().getItemCount() - 1);
        exitItemConfirmed(room);
        assertFalse(hasMember(b));
        assertFalse(CallManager.acquire().getCallData().userList.containsKey(id(b)));
        // Only a's row is left.
        assertEquals(1, members.getAdapter().getItemCount());
    }

    /** A member already in the kick list who enters the room again is still listed once. */
    @Test
    public void aListedMemberEnteringAgainIsListedOnce() throws Exception {
        LoginResult a = signIn("rider-a");
        LoginResult b = signIn("rider-b");
        signIn("rider-a");
        ChatRoomNewActivity room = createRoom();
        otherRiderEnters(b, a, ChatRoomUtils.getInstance().getRoomId());
        RecyclerView grid = grid(room, R.id.chatroom_member_grid);
        tap(grid, grid.getAdapter().getItemCount() - 1);
        idle(500);
        RecyclerView members = grid(room, R.id.fragment_chatroom_recyclerview);
        // Two rows: a and b.
        assertEquals(2, members.getAdapter().getItemCount());
        // b enters again while already listed; the count must stay at 2, not 3.
        otherRiderEnters(b, a, ChatRoomUtils.getInstance().getRoomId());
        assertEquals(2, members.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheRoomEndsTheCall() throws Exception {
        signIn("rider-a");
        ChatRoomNewActivity room = createRoom();
        // With no member selected the confirmed item leaves: the call goes idle, the IM room id is
        // cleared and the screen finishes.
        exitItemConfirmed(room);
        assertTrue(CallManager.acquire().isIdle());
        assertEquals(null, ChatRoomUtils.getInstance().getRoomId());
        assertTrue(room.isFinishing());
    }

    /** Home offers an invite copied to the clipboard on its return to the foreground; accepting joins its room. */
    @Test
    public void anInviteOnTheClipboardJoinsItsRoomFromHome() throws Exception {
        // a creates the room on the server only; b becomes the signed-in rider who gets the
        // invite.
        CallRespData room = roomOf(signIn("rider-a"));
        signIn("rider-b");
        // The invite text wraps the room's code in the fixed markers shown; the join below must
        // land on exactly that code.
        ClipDataManager.getInstance().copyToClipboard("invite", "#Ride @rider-a\u10e6 invites you: team \u3010" + room.channel_name + "\u3011 !");
        // Marking the app as in the background makes Home's start count as a return to the
        // foreground, when it checks the clipboard.
        SkiApplication.inBackground = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(100);
        ((ConfirmDialog) home.getSupportFragmentManager().findFragmentByTag("CommAlertDialog")).onOkClick();
        idle(1000);
        assertEquals(room.channel_name, CallManager.acquire().getCallData().channelName);
        assertEquals(ChatRoomNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLocationSentToTheRoomComesBackAsTheMembersPosition() throws Exception {
        LoginResult a = signIn("rider-a");
        createRoom();
        // Sent as the signed-in rider a; 100 ms lets it come back into ChatRoomUtils' member
        // locations.
        ChatRoomUtils.getInstance().sendCurrLocation(48.137, 11.575);
        idle(100);
        // Locations are keyed by the IM accid, unlike members and call users, which go by user id.
        MemberLocation location = ChatRoomUtils.getInstance().getMemberLocations().get(a.getAccid());
        assertEquals(48.137, location.lat, 1e-9);
        assertEquals(11.575, location.lon, 1e-9);
    }

    /** Another rider's location, sent to the room, shows as that member's marker on the home map (hosted as MapControlsTest does). */
    @Test
    public void aMembersLocationReachesTheMapAsAMarker() throws Exception {
        LoginResult a = signIn("rider-a");
        LoginResult b = signIn("rider-b");
        signIn("rider-a");
        // A plain FragmentActivity hosts the map; its theme is set before setup so the fragment
        // inflates with the app theme.
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class);
        home.get().setTheme(R.style.AppTheme);
        home.setup();
        GaodeMapFragment map = GaodeMapFragment.newInstance(null);
        // commitNow attaches the fragment at once, so the map exists before the room and the
        // location.
        home.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, map, "map").commitNow();
        createRoom();
        otherRiderEnters(b, a, ChatRoomUtils.getInstance().getRoomId());
        // The IM is switched to b so the location goes out as b's, then back to a, whose map must
        // show it.
        NIMClient.getService(AuthService.class).login(new LoginInfo(b.getAccid(), b.getImtoken()));
        ChatRoomUtils.getInstance().sendCurrLocation(48.137, 11.575);
        NIMClient.getService(AuthService.class).login(new LoginInfo(a.getAccid(), a.getImtoken()));
        idle(500);
        List<LatLng> shown = new ArrayList<>();
        // aMap is private to the fragment; reflection reads it to collect the positions of the
        // markers on screen.
        for (Marker marker : ReflectionHelpers.<AMap>getField(map, "aMap").getMapScreenMarkers()) shown.add(marker.getPosition());
        assertTrue(shown.contains(new LatLng(48.137, 11.575)));
        // Taking the host down destroys the map fragment with it.
        home.pause().stop().destroy();
    }
}
