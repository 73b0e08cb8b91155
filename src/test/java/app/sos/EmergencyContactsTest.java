/*
 * Runs the emergency contact screens against a stub server with a signed-in user, checking each
 * change both on the server and in the user's local contacts table. Contacts are added and edited
 * through the form opened with action 2 and deleted from the list opened with action 1, by
 * long-click and confirm. The phone's contacts come from a small content provider registered under
 * the contacts authority, with a pick intent made resolvable so the form can start it. The country
 * code comes from a NationalAreaActivity built from the form's own intent, whose result is fed
 * back to the form.
 */
package app.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;
import com.zaltarix.ui.emergency.EmergencyActivity;
import com.zaltarix.ui.login.NationalAreaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.dao.DataManager;
import app.dialog.ConfirmDialog;
import app.util3.ClickThrottle;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {
    private StandInServer server;
    /**
     * The signed-in user whose local contact rows are queried.
     */
    private String userId;

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
        userId = SosTestKit.signIn("rider-c");
    }

    @After
    public void stop() throws Exception {
        SosTestKit.stop(server);
    }

    /** A contact added, edited and deleted on the contact screens, on the server and in the local table. */
    @Test
    public void addEditAndDeleteAContact() throws Exception {
        EmergencyActivity form = open(2, null);
        // The add form finishes once the save is done; the server list and the local table then
        // each hold the new contact.
        submit(form, "Anna", "600111222");
        assertEquals("Anna", SosTestKit.serverContacts().get(0).getName());
        ContactData saved = DataManager.getInstance().queryContacts(userId).get(0);
        assertEquals("600111222", saved.getMobile());

        // Editing passes the saved contact in as the bean; the mobile change reaches the server
        // and the name change the local row.
        submit(open(2, saved), "Anna Berg", "600111333");
        assertEquals("600111333", SosTestKit.serverContacts().get(0).getMobile());
        assertEquals("Anna Berg", DataManager.getInstance().queryContacts(userId).get(0).getName());

        EmergencyActivity list = open(1, null);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Waits for the list to show its one contact before long-clicking it.
        SosTestKit.await(5, () -> recycler.getChildCount() == 1);
        recycler.getChildAt(0).performLongClick();
        // The long-click opens a ConfirmDialog under the CommAlertDialog tag; onOkClick is then
        // called on it directly.
        SosTestKit.await(2, () -> list.getSupportFragmentManager().findFragmentByTag("CommAlertDialog") != null);
        ((ConfirmDialog) list.getSupportFragmentManager().findFragmentByTag("CommAlertDialog")).onOkClick();
        // Once the last contact is gone, queryContacts returns null rather than an empty list.
        SosTestKit.await(5, () -> DataManager.getInstance().queryContacts(userId) == null);
        assertTrue(SosTestKit.serverContacts().isEmpty());
    }

    /** A contact with a name and an email but no mobile is saved too. */
    @Test
    public void aContactWithOnlyAnEmailIsSaved() throws Exception {
        EmergencyActivity form = open(2, null);
        ((EditText) form.findViewById(R.id.id_emergency_contact_name)).setText("Anna");
        ((EditText) form.findViewById(R.id.id_emergency_contact_email)).setText("anna@example.org");
        // Submitting with only a name and an email still finishes the form, and the email is
        // stored on both sides.
        form.findViewById(R.id.submitButton).performClick();
        SosTestKit.await(5, form::isFinishing);
        assertEquals("anna@example.org", SosTestKit.serverContacts().get(0).getEmail());
        assertEquals("anna@example.org", DataManager.getInstance().queryContacts(userId).get(0).getEmail());
    }

    /** The form fills from a contact picked on the phone and takes a country code from the country list. */
    @Test
    public void aPhoneContactAndACountryFillTheForm() throws Exception {
        // Contact lookups made under ContactsContract.AUTHORITY now reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A ResolveInfo for the pick intent, naming a placeholder picker, gives the form an
        // activity to start for it.
        Intent pick = new Intent(Intent.ACTION_PICK).setType(ContactsContract.Contacts.CONTENT_TYPE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "contacts";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);
        EmergencyActivity form = open(2, null);
        form.findViewById(R.id.item_pick_contact).performClick();
        // Contact 7 is handed back as the picked result to the intent the form started.
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, picked);
        TextView mobile = form.findViewById(R.id.id_mobile);
        // The provider's "600-222 333" shows as 600222333, its separators gone, and the name field
        // takes Berta.
        SosTestKit.await(5, () -> mobile.length() > 0);
        assertEquals("600222333", mobile.getText().toString());
        assertEquals("Berta", ((TextView) form.findViewById(R.id.id_emergency_contact_name)).getText().toString());

        form.findViewById(R.id.layout_country).performClick();
        Intent choose = shadowOf(form).getNextStartedActivity();
        NationalAreaActivity countries = Robolectric.buildActivity(NationalAreaActivity.class, choose).setup().visible().get();
        RecyclerView list = countries.findViewById(R.id.country_recycler);
        SosTestKit.await(5, () -> list.getChildCount() > 0);
        // ClickThrottle keeps the last click time in a static field; zeroing it lets this row's
        // click through right after earlier clicks.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        list.getChildAt(0).findViewById(R.id.line).performClick();
        // The chosen country's code goes back to the form, whose country text must end with + and
        // that code.
        String zone = shadowOf(countries).getResultIntent().getStringExtra("COUNTRY_CODE");
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertTrue(((TextView) form.findViewById(R.id.id_country_code_text)).getText().toString().endsWith("+" + zone));
    }

    /** The phone's contacts: contact 7, Berta, with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Paths under /contacts get the contact row; any other path gets the number row, and
            // projection, selection and order are ignored.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                contact.addRow(new Object[]{7, "Berta"});
                return contact;
            }
            MatrixCursor phone = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            phone.addRow(new Object[]{"600-222 333"});
            return phone;
        }

        @Override
        public boolean onCreate() {
            // true marks the provider as loaded; it has nothing to set up.
            return true;
        }

        /**
         * The remaining methods answer with null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Action 2 opens the contact form and 1 the contact list, as used here; contact is the bean to
     * edit, or null to add. The activity is set up and made visible so its views can be clicked.
     */
    private static EmergencyActivity open(int action, ContactData contact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmergencyActivity.class)
                .putExtra("KEY_ACTION", action).putExtra("KEY_EMERGENCY_BEAN", contact);
        return Robolectric.buildActivity(EmergencyActivity.class, intent).setup().visible().get();
    }

    /**
     * The form finishing, waited for up to 5 s, is how these tests see the save complete.
     */
    private static void submit(EmergencyActivity form, String name, String mobile) throws Exception {
        ((EditText) form.findViewById(R.id.id_emergency_contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.id_mobile)).setText(mobile);
        form.findViewById(R.id.submitButton).performClick();
        SosTestKit.await(5, form::isFinishing);
    }
}
