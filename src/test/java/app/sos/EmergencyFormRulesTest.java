/*
 * Checks the form's submit rules without saving anything: when submit is enabled as fields change,
 * and which submits close the form with no request reaching the stub server. A known contact is
 * seeded through the EmergencyManager singleton, whose list is cleared after each test so it
 * cannot carry into the next.
 */
package app.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

import java.util.Collections;

import app.account.EmergencyManager;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyFormRulesTest {
    private StandInServer server;
    private String userId;

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
        userId = SosTestKit.signIn("rider-f");
    }

    @After
    public void stop() throws Exception {
        SosTestKit.stop(server);
        EmergencyManager.getInstance().clearContacts();
    }

    /** Submit needs a name and a mobile or a well-formed email. */
    @Test
    public void submitNeedsANameAndAMobileOrAnEmail() {
        EmergencyActivity form = open(null);
        View submit = form.findViewById(R.id.submitButton);
        // A name alone is not enough, nor an email without a domain; a full email or a mobile
        // enables submit, and clearing the name disables it again.
        type(form, R.id.id_emergency_contact_name, "Anna");
        assertFalse(submit.isEnabled());
        type(form, R.id.id_emergency_contact_email, "anna@");
        assertFalse(submit.isEnabled());
        type(form, R.id.id_emergency_contact_email, "anna@example.org");
        assertTrue(submit.isEnabled());
        type(form, R.id.id_emergency_contact_email, "");
        type(form, R.id.id_mobile, "600111222");
        assertTrue(submit.isEnabled());
        type(form, R.id.id_emergency_contact_name, "");
        assertFalse(submit.isEnabled());
    }

    /** An unchanged edit and a contact already listed close the form without a request. */
    @Test
    public void unchangedOrKnownContactsCloseWithoutSaving() throws Exception {
        // Opening with this bean and submitting without edits finishes the form at once.
        ContactData anna = new ContactData("Anna", "600111222", "34", "9", userId, "");
        EmergencyActivity edit = open(anna);
        edit.findViewById(R.id.submitButton).performClick();
        assertTrue(edit.isFinishing());

        // With Anna listed, a new entry with her mobile under another name also finishes, and the
        // server still holds no contacts.
        EmergencyManager.getInstance().setContacts(Collections.singletonList(anna));
        EmergencyActivity add = open(null);
        type(add, R.id.id_emergency_contact_name, "Anna again");
        type(add, R.id.id_mobile, "600111222");
        add.findViewById(R.id.submitButton).performClick();
        assertTrue(add.isFinishing());
        assertEquals(0, SosTestKit.serverContacts().size());
    }

    /**
     * Always action 2, the form; a null contact means adding.
     */
    private static EmergencyActivity open(ContactData contact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmergencyActivity.class)
                .putExtra("KEY_ACTION", 2).putExtra("KEY_EMERGENCY_BEAN", contact);
        return Robolectric.buildActivity(EmergencyActivity.class, intent).setup().visible().get();
    }

    /**
     * setText alone is enough here: the next isEnabled check already reflects it.
     */
    private static void type(EmergencyActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
