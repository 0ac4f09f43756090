/*
 * Opens a colleague's detail screen by walking the address book from the workspace, then checks
 * the fields, the reporting-line list and the SMS invite. The invite is checked against the
 * backend's list of sent invites. newInstall runs both before and after each test and resets the
 * lock service flag and the ever-bound preference. open returns a driver that is already on the
 * detail screen, so each test starts from there.
 */
package com.garnonia.mo.client.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.contact.ContactBootActivity;
import com.garnonia.mo.client.lock.LockManager;

/** A colleague's card from the address book: their fields, their reporting line, the free SMS invite. */
@RunWith(RobolectricTestRunner.class)
public class MoContactDetailTest {

    /** Each test starts from a new install (the app's singletons outlive a test). */
    @Before
    @After
    public void newInstall() {
        LockManager.getInstance().setServiceAlive(false);
        Preferences.Factory.getInstance(RuntimeEnvironment.getApplication()).setEverBinded(false);
    }

    /** Signs in, opens the address book from the workspace and taps down the given departments to a person. */
    private AppDriver open(String... path) throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "HUANGLEI070", "Mo@2024h");
        app.act("tap Address book");
        // The boot screen may or may not come first; when it is in front, two taps get past it to
        // the book.
        if (app.current() instanceof ContactBootActivity) {
            app.act("tap icon");
            app.act("tap icon1");
        }
        // Each path element is tapped in order, departments first and the person last.
        for (String p : path) {
            app.act("tap " + p);
        }
        app.settle(1);
        // Stops the test at once if the last tap did not land on a person's detail.
        assertTrue(app.current() instanceof MoContactDetailActivity);
        return app;
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void detailShowsFieldsAndReportingLine() throws Exception {
        AppDriver app = open("Head Office", "Information Technology Dept", "Mobile Development Team", "Zhang Wei");
        assertEquals("Zhang Wei", text(app, "contact_name"));
        assertEquals("Senior Engineer", text(app, "contact_company_text"));
        assertEquals("Mobile Development Team", text(app, "contact_department_text"));
        assertEquals("13800000001", text(app, "contact_phone_text"));
        assertEquals("zhangwei001@staff.example", text(app, "contact_email_text"));

        app.act("tap Reporting line");
        assertTrue(app.current() instanceof OrganiseActivity);
        assertEquals("Reporting line of Zhang Wei", app.current().getTitle().toString());
        ListView list = (ListView) app.find("list");
        StringBuilder rows = new StringBuilder();
        // Turns the list into one line: a grouping row becomes "|name:" and any other row becomes
        // a space and the name, so a grouping followed by one person reads "|Manager: " plus that
        // name.
        for (int i = 0; i < list.getCount(); i++) {
            OrganiseActivity.OrganiseFragment.UiItem item = (OrganiseActivity.OrganiseFragment.UiItem) list.getItemAtPosition(i);
            rows.append(item.type == OrganiseActivity.OrganiseFragment.UiItem.TYPE_GROUPING ? "|" + item.name + ":" : " " + item.name);
        }
        assertEquals("|Address book managers: Wang Fang|Manager: Huang Lei|Reporting to them: Li Qiang Sun Li Zhou Qiang",
                rows.toString());
        // Tapping a person in the reporting line opens that person's own detail screen.
        app.act("tap Li Qiang");
        app.settle(1);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("Li Qiang", text(app, "contact_name"));
    }

    @Test
    public void smsInviteReachesBackend() throws Exception {
        AppDriver app = open("Head Office", "Finance Dept", "Zhao Min");
        app.act("tap send_short_message");
        assertEquals("Zhao Min", text(app, "invite_to_tip"));
        // Counts the sent invites before the tap, so the check only looks at what this tap adds.
        int sent = backend.ContactApi.sentInvites().size();
        app.act("tap positive");
        app.settle(1);
        assertEquals(app.current().getString(R.string.contact_short_message_invite_successful),
                ShadowToast.getTextOfLatestToast());
        List<String> invites = backend.ContactApi.sentInvites();
        assertEquals(sent + 1, invites.size());
        // The new invite sits at index sent, the old count, and starts with the number, then the
        // inviter's name and id.
        assertTrue(invites.get(sent).startsWith("13800000071: Huang Lei (HUANGLEI070) invites you to MO"));
    }

    @Test
    public void smsInviteToAWrongNumberFails() throws Exception {
        AppDriver app = open("Head Office", "Finance Dept", "Chen Jing");
        app.act("tap send_short_message");
        assertFalse(app.find("positive").isEnabled()); // no mobile on her card: the number is typed
        // The typed number is expected to be refused: the app shows the failure toast and the
        // backend list must not grow.
        app.type("invite_to_edit", "12345");
        int sent = backend.ContactApi.sentInvites().size();
        app.act("tap positive");
        app.settle(1);
        assertEquals(app.current().getString(R.string.contact_short_message_invite_failed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.ContactApi.sentInvites().size());
    }
}
