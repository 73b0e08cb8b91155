/*
 * Drives ThirdPlatformActivity directly with login or share intents and records the broadcasts it
 * answers with. run registers a receiver for every reply action into replies, starts the activity
 * and idles the main looper so the reply has arrived when it returns; tests read replies in
 * arrival order. Platform accounts come from UMShareAPI.ACCOUNTS and are cleared after each test.
 */
package com.zaltarix.ui.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.zaltarix.R;
import com.zaltarix.data.ShareBean;
import com.zaltarix.ui.record.RecordActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiwi.shareauth.ShareAuthPlatformType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.share4.ShareAuthFactory;
import app.share5.ShareHandlerFactory;

/** The sharing screen on the platform stand-ins: its reply comes back by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts empty in every test, since JUnit makes a new instance per test method.
     */
    private final List<Intent> replies = new ArrayList<>();

    @After
    public void forgetAccounts() {
        UMShareAPI.ACCOUNTS.clear();
    }

    private ThirdPlatformActivity run(String action, ShareAuthPlatformType platform, String... extras) {
        IntentFilter filter = new IntentFilter();
        // Six reply actions, each as com.zaltarix.NAME_ACTION, such as
        // com.zaltarix.AUTH_FAILED_ACTION.
        for (String reply : new String[]{"SHARE_SUCCESS", "SHARE_FAILED", "SHARE_CANCEL", "AUTH_LOGIN_SUCCESS", "AUTH_FAILED", "AUTH_CANCEL"}) {
            filter.addAction("com.zaltarix." + reply + "_ACTION");
        }
        // A new receiver is registered on each call; RECEIVER_NOT_EXPORTED limits it to the app's
        // own broadcasts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The action names the job and SHARE_TYPE carries the platform's code.
        Intent intent = new Intent(app, ThirdPlatformActivity.class).setAction(action).putExtra("SHARE_TYPE", platform.getCode());
        // extras come as key and value pairs, even index a key and the next its value; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ThirdPlatformActivity activity = Robolectric.buildActivity(ThirdPlatformActivity.class, intent).setup().get();
        // Idling delivers the reply broadcast before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The ride screen's share opens the sharing screen, whose "app not installed" reply the ride screen shows. */
    @Test
    public void shareFromTheRideScreenShowsTheNotInstalledAnswer() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ShareBean bean = new ShareBean();
        bean.shareType = ShareAuthPlatformType.QQ.getCode();
        bean.filePath = "/nowhere/ride.png";
        // The ride screen only records an intent for the sharing screen, which is built from it
        // below; with no QQ package installed the share fails with the share_failed toast and the
        // screen finishes.
        record.onShareSelected(bean);
        Intent share = shadowOf(record).getNextStartedActivity();
        ThirdPlatformActivity activity = Robolectric.buildActivity(ThirdPlatformActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginThroughQqWithAnAccountRepliesItsProfile() {
        Map<String, String> account = new HashMap<>();
        account.put("openid", "qq-7");
        account.put("access_token", "tok");
        account.put("screen_name", "Rider");
        // The gender string comes back as the integer 1 below; -1, the default, would mean the
        // extra is missing.
        account.put("gender", "男");
        UMShareAPI.ACCOUNTS.put(SHARE_MEDIA.QQ, account);
        run("login_auth", ShareAuthPlatformType.QQ);
        Intent reply = replies.get(0);
        assertEquals("com.zaltarix.AUTH_LOGIN_SUCCESS_ACTION", reply.getAction());
        assertEquals("qq-7", reply.getStringExtra("AUTH_OPENID_KEY"));
        assertEquals("tok", reply.getStringExtra("AUTH_TOKEN_KEY"));
        assertEquals("Rider", reply.getStringExtra("AUTH_NICKNAME_KEY"));
        assertEquals(1, reply.getIntExtra("AUTH_GENDER_KEY", -1));
    }

    @Test
    public void loginThroughFacebookWithoutItsAppRepliesFailed() {
        // No Facebook account or app is set up, so the first reply is AUTH_FAILED.
        run("login_auth", ShareAuthPlatformType.Facebook);
        assertEquals("com.zaltarix.AUTH_FAILED_ACTION", replies.get(0).getAction());
    }

    /** Each factory picks its platform's class; the login factory has none for WeChat moments, the share one shares nothing without a platform. */
    @Test
    public void factoriesPickThePlatform() {
        // The activity serves only as the context the factories take.
        ThirdPlatformActivity activity = run("none", ShareAuthPlatformType.QQ);
        assertEquals("SinaAuth", ShareAuthFactory.create(ShareAuthPlatformType.Sina, activity, null).getClass().getSimpleName());
        assertEquals("ShareWechatCircle", ShareHandlerFactory.createHandler(ShareAuthPlatformType.WechatCircle, activity, null, null).getClass().getSimpleName());
        assertNull(ShareAuthFactory.create(ShareAuthPlatformType.WechatCircle, activity, null));
        assertFalse(ShareHandlerFactory.createHandler(null, activity, null, null).isAvailable());
    }
}
