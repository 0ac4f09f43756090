package com.garnonia.mo.client.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;

/** The address book from the workspace: department cards, search, favourite departments. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private AppDriver open() {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "HUANGLEI070", "Mo@2024h");
        app.tap("Address book");
        app.settle(2);
        if (app.current() instanceof ContactBootActivity) {
            app.tap("icon");
            app.tap("icon1");
        }
        assertTrue(app.current() instanceof ContactActivity);
        return app;
    }

    /** The card on top of the stack (the lower ones stay under it). */
    private static View top(AppDriver app) {
        ViewGroup cards = (ViewGroup) app.find("contact_total_container");
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    /** The row of the top card showing {@code text}, as a finger on it would reach it. */
    private static View row(AppDriver app, String text) {
        ViewGroup list = (ViewGroup) top(app).findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.org_name);
            TextView person = (TextView) row.findViewById(R.id.person_name);
            if (name != null && name.isShown() && text.equals(name.getText().toString())
                    || person != null && person.isShown() && text.equals(person.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + "\n" + app.screen());
    }

    @Test
    public void tileOpensCardsAndDrillsDownToPeople() {
        AppDriver app = open();
        app.tap("Head Office");
        app.tap("Information Technology Dept");
        assertEquals("Information Technology Dept", app.current().getTitle().toString());
        assertNotNull(row(app, "Mobile Development Team"));
        assertNotNull(row(app, "Huang Lei"));
        app.tap("Mobile Development Team");
        assertEquals("4", ((TextView) app.find("contact_card_count")).getText().toString());
        app.tap("Sun Li");
        app.settle(2);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("Engineer", ((TextView) app.find("contact_company_text")).getText().toString());
        app.back();
        app.settle(1);
        app.back();
        assertEquals("Information Technology Dept", app.current().getTitle().toString());
    }

    @Test
    public void searchFindsPersonAndDepartment() {
        AppDriver app = open();
        top(app).findViewById(R.id.search_tip).performClick(); // the search bar heading the card
        app.settle(1);
        assertTrue(app.current() instanceof ContactSearchActivity);
        app.type("search_edit", "qiang");
        app.tap("search_commit");
        app.settle(2);
        assertNotNull(app.find("Li Qiang"));
        assertNotNull(app.find("Zhou Qiang"));
        app.tap("Li Qiang");
        app.settle(2);
        assertTrue(app.current() instanceof MoContactDetailActivity);
        assertEquals("13800000002", ((TextView) app.find("contact_phone_text")).getText().toString());
        app.back();
        app.settle(1);

        app.type("search_edit", "human");
        app.tap("qiang"); // history row, filtered by what was typed: none left for "human"
    }
}
