package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltarix.data.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import app.dao.DataManager;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /** Settings written by one instance are read back by a new one; the provider's prefers update answers the skiing mode. */
    @Test
    public void settingsSurviveNewInstance() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setMapType(ctx, 2);
        AppSettings.getInstance().setMileUnit(ctx, true);
        AppSettings.getInstance().setIgnoreAppVersion(ctx, 7L);
        DeviceModel device = new DeviceModel();
        device.macAddress = "AA:BB";
        AppSettings.getInstance().saveDeviceModel(ctx, device);
        AppSettings.getInstance().setSkiingMode(ctx, 1);

        Constructor<AppSettings> c = AppSettings.class.getDeclaredConstructor();
        c.setAccessible(true);
        AppSettings fresh = c.newInstance();
        fresh.loadPreferences(ctx);
        assertTrue(fresh.getMileUnit());
        assertEquals(2, fresh.getMapType(ctx));
        assertEquals(7L, fresh.getIgnoreAppVersion(ctx));
        assertEquals("AA:BB", fresh.getDeviceModel(ctx).macAddress);
        assertEquals(1, DataManager.getInstance().getCurrentUserId(ctx));
    }
}
