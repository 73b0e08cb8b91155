/*
 * Checks DataManager against the content provider that shares its store: rows written through one
 * are read back through the other. Before each test a new DataStore is set into DataManager's
 * private helper field, and SkiApplication.instance points at Robolectric's Application. The tests
 * cover the round trip of users, records with their GPS, speed and elevation samples, channels and
 * contacts, replacement of a user's row on a repeated insert, and a workout update observed by
 * WorkoutManager.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;
import com.zaltarix.data.ContactData;
import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;
import com.zaltarix.data.UserData;
import com.zaltarix.database.contentprovide.SkiContentProvide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import workout3.WorkoutManager;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private Context ctx;
    private ContentResolver resolver;
    /**
     * DataManager is a singleton; only its helper is replaced per test.
     */
    private DataManager dm = DataManager.getInstance();

    @Before
    public void freshStore() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SkiApplication.instance = ctx;
        resolver = ctx.getContentResolver();
        // The helper is private, so reflection sets a new DataStore before each test, and no test
        // writes through one built for an earlier test's Application.
        Field f = DataManager.class.getDeclaredField("helper");
        f.setAccessible(true);
        f.set(dm, new DataStore());
    }

    /**
     * Counts the provider's rows for one selection argument; try-with-resources closes the cursor
     * even when the query throws.
     */
    private int count(Uri uri, String where, String arg) {
        try (Cursor c = resolver.query(uri, null, where, new String[]{arg}, null)) {
            return c.getCount();
        }
    }

    /** Rows written through DataManager come back through the provider; deleting session/# drops its samples. */
    @Test
    public void rowsRoundTripThroughProvider() {
        UserData user = new UserData();
        user.setUser_id(42);
        user.setNick("rider");
        dm.insertUser(user);
        assertEquals(1, count(SkiContentProvide.sessionUserUri, "al_user_id = ?", "42"));
        assertEquals("rider", dm.queryUser("42").getNick());

        Record r = new Record();
        r.setUserId("42");
        r.setDistance(3.5);
        // The returned id ties the sample sessions below to this record through internalSessionId.
        long sid = dm.insertServerRecord(ctx, r);
        GpsSession gps = new GpsSession(45.1, 6.2);
        gps.internalSessionId = sid;
        SpeedSession speed = new SpeedSession();
        speed.internalSessionId = sid;
        ElevationSession elevation = new ElevationSession();
        elevation.internalSessionId = sid;
        elevation.elevation = 1800f;
        dm.saveSessions(Collections.singletonList(gps), Collections.singletonList(speed),
                Collections.singletonList(elevation));
        assertEquals(3.5, dm.queryRecord(ctx, String.valueOf(sid)).getDistance(), 0);
        assertEquals(45.1, dm.queryGpsSessions(ctx, String.valueOf(sid)).get(0).latitude, 0);
        assertEquals(1, count(SkiContentProvide.sessionSpeedUri, "internalSessionId = ?", "" + sid));
        assertEquals(1800f, dm.queryElevationSessions(ctx, String.valueOf(sid)).get(0).elevation, 0);

        Channel ch = new Channel();
        ch.channel_tx = "462.5625";
        ch.channel_rx = "462.5625";
        ch.type = Channel.CUSTOM_TYPE;
        dm.insertChannel(ch);
        assertEquals("462.5625", dm.queryChannels(Channel.CUSTOM_TYPE).get(0).channel_tx);

        ContactData contact = new ContactData();
        contact.setUserId("42");
        contact.setMobile("5550100");
        contact.setName("Ann");
        contact.setZone("1");
        contact.setEc_id("7");
        dm.insertContact(contact);
        assertEquals(1, count(SkiContentProvide.emergencyUri, "el_user_id = ?", "42"));

        // Deleting session/<id> must also remove the record's samples: both lookups then return
        // null, not empty results.
        resolver.delete(ContentUris.withAppendedId(SkiContentProvide.sessionUri, sid), null, null);
        assertNull(dm.queryRecord(ctx, String.valueOf(sid)));
        assertNull(dm.queryGpsSessions(ctx, String.valueOf(sid)));
    }

    /** A user logging in again replaces only their own row; without an id the latest user comes back. */
    @Test
    public void userLoggingInAgainKeepsTheOtherUsers() {
        // Ids 42, 43, then 42 again: the second 42 replaces only its own row, so each id counts 1,
        // and queryUser("") returns 42, the latest user inserted.
        for (int id : new int[]{42, 43, 42}) {
            UserData user = new UserData();
            user.setUser_id(id);
            dm.insertUser(user);
        }
        assertEquals(1, count(SkiContentProvide.sessionUserUri, "al_user_id = ?", "43"));
        assertEquals(1, count(SkiContentProvide.sessionUserUri, "al_user_id = ?", "42"));
        assertEquals(42, dm.queryUser("").getUser_id());
    }

    /** An update of the work table through the provider reaches WorkoutManager's observer. */
    @Test
    public void workUpdateReachesWorkoutManager() throws Exception {
        dm.insertWorkout(ctx, "9", 2);
        WorkoutManager wm = WorkoutManager.getInstance();
        wm.registerObserver();
        ContentValues v = new ContentValues();
        v.put("workState", 1);
        resolver.update(SkiContentProvide.workUri, v, null, null);
        // Waits up to 250 × 20 ms = 5 s for the observer to see the update, then unregisters
        // before asserting so the observer does not outlive the test; session id 9 comes from the
        // workout inserted above.
        for (int i = 0; i < 250 && !wm.isWorking(); i++) Thread.sleep(20);
        wm.unregisterObserver();
        assertEquals(1, wm.getWorkState());
        assertEquals(9, wm.getSessionId());
    }
}
