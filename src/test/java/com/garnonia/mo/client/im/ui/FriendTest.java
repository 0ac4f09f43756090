/*
 * Signs the app's user in and opens Contacts before each test, then adds a colleague through the
 * search and removes them by swiping their row. add runs the search, taps add, and backs out twice
 * to reach the friends list. delete finds the row by climbing from the name's view up to its
 * SideslipView and taps that row's delete button. One test keeps the colleague's own connection
 * open, so that their roster can be checked once the deletion is done.
 */
package com.garnonia.mo.client.im.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.contact.view.SideslipView;
import com.garnonia.mo.client.im.ImParty;

/** Adding a colleague as a friend from the search, and deleting the friend from the friends list. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    private AppDriver app;

    @Before
    public void signIn() throws Exception {
        ImParty.freshProcess();
        app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        app.act("tap Contacts");
    }

    /** Searches the colleague, taps its add button, and comes back to the friends list. */
    private void add(String query, String name) throws Exception {
        // seen waits for the add button to be shown before it is tapped.
        ImParty.seen(app, "main_contact_add");
        app.act("tap main_contact_add");
        assertTrue(app.current() instanceof AddContactActivity);
        app.act("tap Find a colleague");
        app.type("search_edit", query);
        app.act("tap search_commit");
        ImParty.seen(app, name);
        app.act("tap add_friend_icon");
        app.settle(2);
        // The two backs undo the two screens opened above: the add screen and the search reached
        // from it.
        app.act("back");
        app.act("back");
    }

    /** Swipes the row open and taps its Delete. */
    private void delete(String name) throws Exception {
        View v = ImParty.seen(app, name);
        // Climbs parents until the row is reached; if the name is not inside a SideslipView, the
        // top view's parent is not a View and the cast throws.
        while (!(v instanceof SideslipView)) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.slides_item_delete).performClick();
        app.settle(2);
    }

    @Test
    public void aColleagueWithImIsAddedAsImFriendAndDeleted() throws Exception {
        // Sun Li is online (her client accepts friend requests, as the app does)
        ImParty sun = new ImParty("SUNLI006");
        add("Sun Li", "Sun Li");
        // an IM friend: the row shows the presence
        ImParty.seen(app, "[Online]");
        delete("Sun Li");
        assertNull(app.find("Sun Li"));
        // The deletion must also reach the colleague's side, so that no roster entry for the app's
        // user remains.
        assertTrue(sun.connection.getRoster().getEntry(ImParty.jid("LIQIANG002")) == null);
        sun.close();
    }

    @Test
    public void aColleagueWithoutImIsAddedAsMoFriendAndDeleted() throws Exception {
        // Without a connection for this colleague, the add and delete run through the app alone.
        add("Chen Jing", "Chen Jing");
        delete("Chen Jing");
        assertNull(app.find("Chen Jing"));
    }
}
