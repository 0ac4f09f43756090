/*
 * Drives the address book through scripted taps and typing under Robolectric and checks the
 * current activity, titles, list rows and toasts. open() signs in and reaches ContactActivity;
 * top() and row() then locate the top card and a visible label in its list, so assertions only see
 * rows a finger could reach. The favourite test also reads the backend's stored favourites
 * directly. It stops the backend to force a failed delete and restarts it in a finally block.
 * newInstall runs both before and after every test, resetting the lock service flag and the
 * ever-bound preference.
 */
package com.garnonia.mo.client.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;
import com.garnonia.mo.client.lock.LockManager;

/** The address book from the workspace: department cards, search, favourite departments. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** Each test starts from a new install (the app's singletons outlive a test). */
    @Before
    @After
    public void newInstall() {
        // Running after as well as before means state left by a failing test is reset either way.
        LockManager.getInstance().setServiceAlive(false);
        Preferences.Factory.getInstance(RuntimeEnvironment.getApplication()).setEverBinded(false);
    }

    /** Signs in and opens the address book from its workspace tile, past the first-run guide. */
    private AppDriver open() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "HUANGLEI070", "Mo@2024h");
        app.act("tap Address book");
        // The guide screen appears only on first run; its two taps lead on to the address book,
        // otherwise the tile lands there directly.
        if (app.current() instanceof ContactBootActivity) {
            app.act("tap icon");
            app.act("tap icon1");
        }
        // Every helper below reads views of ContactActivity, so each test stops here if that
        // screen was not reached.
        assertTrue(app.current() instanceof ContactActivity);
        return app;
    }

    /** The card on top of the stack (the lower ones stay under it). */
    private static View top(AppDriver app) {
        ViewGroup cards = (ViewGroup) app.find("contact_total_container");
        // Cards are added in drill-down order, so the last child is the one shown on top.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    /** The row of the top card showing {@code text}, as a finger on it would reach it. */
    private static View row(AppDriver app, String text) {
        ViewGroup list = (ViewGroup) top(app).findViewById(R.id.list_view);
        // Only the list's current children are checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.org_name);
            TextView person = (TextView) row.findViewById(R.id.person_name);
            // && binds tighter than ||, so a row matches when either its visible department label
            // or its visible person label equals text exactly; hidden labels are skipped.
            if (name != null && name.isShown() && text.equals(name.getText().toString())
                    || person != null && person.isShown() && text.equals(person.getText().toString())) {
                return row;
            }
        }
        // The screen dump in the message shows what was displayed when the row was missing.
        throw new AssertionError("no row " + text + "\n" + app.screen());
    }

    @Test
    public void tileOpensCardsAndDrillsDownToPeople() throws Exception {
        AppDriver app = open();
        app.act("tap Head Office");
        app.act("tap Information Technology Dept");
        // Each department tap pushes a card, and the title follows the top one.
        assertEquals("Information Technology Dept", app.current().getTitle().toString());
        assertNotNull(row(app, "Mobile Development Team"));
        assertNotNull(row(app, "Huang Lei"));
        app.act("tap Mobile Development Team");
        // The count label on the team's card reads 4 here.
        assertEquals("4", ((TextView) app.find("contact_card_count")).getText().toString());
        app.act("tap Sun Li");
        app.settle(1);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("Engineer", ((TextView) app.find("contact_company_text")).getText().toString());
        // The first back leaves the detail screen; the second pops the team card, so the
        // department title returns.
        app.act("back");
        app.act("back");
        assertEquals("Information Technology Dept", app.current().getTitle().toString());
    }

    @Test
    public void searchFindsPersonAndDepartment() throws Exception {
        AppDriver app = open();
        ((View) top(app).findViewById(R.id.search_tip).getParent()).performClick(); // the card's search bar
        app.settle(1);
        assertTrue(app.current() instanceof ContactSearchActivity);
        app.type("search_edit", "qiang");
        app.act("tap search_commit");
        app.settle(1);
        assertNotNull(app.find("Li Qiang"));
        assertNotNull(app.find("Zhou Qiang"));
        app.act("tap Li Qiang");
        app.settle(1);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("13800000002", ((TextView) app.find("contact_phone_text")).getText().toString());
        app.act("back");

        // After back the search screen is current again, and the same edit field takes a new
        // query.
        app.type("search_edit", "mobile");
        app.act("tap search_commit");
        app.settle(1);
        app.act("tap Mobile Development Team");
        app.settle(1);
        // Opening a department from the results shows its card, whose rows are then read like the
        // address book's.
        assertNotNull(row(app, "Zhang Wei"));
        assertNotNull(row(app, "Sun Li"));

        app.type("search_edit", "q"); // past searches starting with what is typed
        app.settle(1);
        // The earlier query shows as a suggestion once its first letter is typed; tapping it
        // reruns that search.
        app.act("tap qiang");
        app.settle(1);
        assertNotNull(app.find("Zhou Qiang"));
    }

    @Test
    public void searchWithoutMatchShowsServerMessage() throws Exception {
        AppDriver app = open();
        ((View) top(app).findViewById(R.id.search_tip).getParent()).performClick();
        app.settle(1);
        app.type("search_edit", "nobody");
        app.act("tap search_commit");
        app.settle(1);
        assertEquals("Nobody and no department matches \"nobody\".",
                ((TextView) app.find("contact_total_error_panel")).getText().toString());
        // A search with no match replaces the cards with the error panel, so the container is no
        // longer found.
        assertEquals(null, app.find("contact_total_container"));
    }

    @Test
    public void favouriteDepartmentIsAddedListedAndRemoved() throws Exception {
        AppDriver app = open();
        app.act("tap Head Office");
        // The button is looked up inside the matched row, so the click favours only that
        // department.
        row(app, "Human Resources Dept").findViewById(R.id.contact_item_favorite_container).performClick();
        app.settle(2);
        assertEquals(app.current().getString(R.string.contact_favorite_add_successful), ShadowToast.getTextOfLatestToast());
        // The backend is queried directly, so this checks the server-side list rather than the
        // screen.
        assertTrue(backend.ContactApi.favorites("HUANGLEI070").contains("10200"));
        // After a successful add the row swaps its add button for a cancel button.
        assertTrue(row(app, "Human Resources Dept").findViewById(R.id.contact_item_favorite_cancel_container).isShown());

        app.act("tap back_right_image_container"); // more: a menu pops up under it
        app.act("tap Favourite departments");
        assertTrue(app.current() instanceof ContactFavoriteActivity);
        assertNotNull(app.find("Finance Dept"));
        View hr = app.find("Human Resources Dept");
        ((View) hr.getParent()).findViewById(R.id.favorite_cancel_container).performClick();
        app.settle(2);
        assertEquals(app.current().getString(R.string.contact_favorite_delete_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.ContactApi.favorites("HUANGLEI070").contains("10200"));
        // The removed department leaves the favourites list at once.
        assertEquals(null, app.find("Human Resources Dept"));

        app.act("tap Finance Dept"); // back to the address book, on that department's card
        assertTrue(app.current() instanceof ContactActivity);
        assertEquals("Finance Dept", app.current().getTitle().toString());
        assertNotNull(row(app, "Zhao Min"));

        // without a network the delete fails, and the department stays listed
        app.act("tap back_right_image_container");
        app.act("tap Favourite departments");
        // With the backend stopped, the delete request cannot succeed.
        backend.Backend.stop();
        try {
            ((View) app.find("Finance Dept").getParent()).findViewById(R.id.favorite_cancel_container).performClick();
            app.settle(2);
            assertEquals(app.current().getString(R.string.contact_favorite_delete_failed), ShadowToast.getTextOfLatestToast());
            assertNotNull(app.find("Finance Dept"));
        } finally {
            // Restarting in finally leaves a running backend for later tests even when an
            // assertion above throws.
            backend.Backend.start(backend.Backend.DEFAULT_PORT);
        }
    }
}
