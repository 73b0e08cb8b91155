package app.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;
import com.zaltarix.ui.emergency.EmergencyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.DataManager;
import app.dialog.ConfirmDialog;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {
    private StandInServer server;
    private String userId;

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
        userId = SosTestKit.signIn("rider-c");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A contact added, edited and deleted on the contact screens, on the server and in the local table. */
    @Test
    public void addEditAndDeleteAContact() throws Exception {
        EmergencyActivity form = open(2, null);
        submit(form, "Anna", "600111222");
        assertEquals("Anna", SosTestKit.serverContacts().get(0).getName());
        ContactData saved = DataManager.getInstance().queryContacts(userId).get(0);
        assertEquals("600111222", saved.getMobile());

        submit(open(2, saved), "Anna Berg", "600111333");
        assertEquals("600111333", SosTestKit.serverContacts().get(0).getMobile());
        assertEquals("Anna Berg", DataManager.getInstance().queryContacts(userId).get(0).getName());

        EmergencyActivity list = open(1, null);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        SosTestKit.await(5, () -> recycler.getChildCount() == 1);
        recycler.getChildAt(0).performLongClick();
        SosTestKit.await(2, () -> list.getSupportFragmentManager().findFragmentByTag("CommAlertDialog") != null);
        ((ConfirmDialog) list.getSupportFragmentManager().findFragmentByTag("CommAlertDialog")).onOkClick();
        SosTestKit.await(5, () -> DataManager.getInstance().queryContacts(userId) == null);
        assertTrue(SosTestKit.serverContacts().isEmpty());
    }

    private static EmergencyActivity open(int action, ContactData contact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmergencyActivity.class)
                .putExtra("KEY_ACTION", action).putExtra("KEY_EMERGENCY_BEAN", contact);
        return Robolectric.buildActivity(EmergencyActivity.class, intent).setup().visible().get();
    }

    private static void submit(EmergencyActivity form, String name, String mobile) throws Exception {
        ((EditText) form.findViewById(R.id.id_emergency_contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.id_mobile)).setText(mobile);
        form.findViewById(R.id.submitButton).performClick();
        SosTestKit.await(5, form::isFinishing);
    }
}
