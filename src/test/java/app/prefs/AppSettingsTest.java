/*
 * Writes app settings and login data through the singletons, then reads them back through
 * instances built with private no-arg constructors, so each value must come from storage rather
 * than from fields of the first instance. The data store is replaced first, so the skiing mode and
 * user row land in an empty store.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import app.account.UserProfileManager;
import app.dao.DataManager;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * Calls the declared no-arg constructor even when private, bypassing getInstance so the new
     * object holds only what it loads itself.
     */
    private static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Settings and the saved token are read back by new instances; the provider's prefers update answers the skiing mode. */
    @Test
    public void settingsAndTokenSurviveNewInstance() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SkiApplication.instance = SkiApplication.appContext = ctx;
        Field store = DataManager.class.getDeclaredField("helper");
        store.setAccessible(true);
        // DataStore is looked up by name and built fresh in place of the helper.
        store.set(DataManager.getInstance(), fresh(Class.forName("app.dao.DataStore")));
        AppSettings.getInstance().setMapType(ctx, 2);
        AppSettings.getInstance().setMileUnit(ctx, true);
        AppSettings.getInstance().setIgnoreAppVersion(ctx, 7L);
        DeviceModel device = new DeviceModel();
        device.macAddress = "AA:BB";
        AppSettings.getInstance().saveDeviceModel(ctx, device);
        AppSettings.getInstance().setSkiingMode(ctx, 1);

        AppSettings fresh = fresh(AppSettings.class);
        // A fresh AppSettings holds nothing until loadPreferences, so the mile unit check reads
        // what was stored.
        fresh.loadPreferences(ctx);
        assertTrue(fresh.getMileUnit());
        assertEquals(2, fresh.getMapType(ctx));
        assertEquals(7L, fresh.getIgnoreAppVersion(ctx));
        assertEquals("AA:BB", fresh.getDeviceModel(ctx).macAddress);
        // Read back through DataManager rather than AppSettings, so the mode set above must have
        // reached the store.
        assertEquals(1, DataManager.getInstance().querySkiingMode(ctx));

        // what a login leaves: the token and user id in preferences, the user row in the database
        PrefsHelper.putStringPref(ctx, "app_net_token", "tok-1");
        PrefsHelper.putStringPref(ctx, "app_user_id", "42");
        UserData user = new UserData();
        user.setUser_id(42);
        user.setNick("rider");
        user.setWeight("70 kg");
        DataManager.getInstance().insertUser(user);
        // A new UserProfileManager sees the token only through the preferences written above.
        UserProfileManager profile = fresh(UserProfileManager.class);
        assertTrue(profile.hasNetToken());
        assertEquals("tok-1", profile.getNetToken());
        // The weight stored as "70 kg" comes back from loadUserInfo as the number 70.
        profile.loadUserInfo();
        assertEquals("rider", profile.getUserInfo().nickName);
        assertEquals(70, profile.getUserInfo().weight);
    }
}
