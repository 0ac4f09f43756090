/*
 * Signs a fresh app in, has a second connection send it a message and close, and then searches
 * from the Contacts tab. A lowercase fragment of a name must open the contact's detail screen, and
 * a word of the message must open the chat.
 */
package com.garnonia.mo.client.im.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.im.ImParty;

/** Search in chat, from the friends list: a contact by name and a message by its words. */
@RunWith(RobolectricTestRunner.class)
public class ImSearchTest {

    @Test
    public void searchFindsAContactAndAMessage() throws Exception {
        ImParty.freshProcess();
        AppDriver app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        ImParty wang = new ImParty("WANGFANG003");
        // The sender is closed right after sending, so only the app's side is checked from here
        // on.
        wang.send("LIQIANG002", "The quarterly budget review is on Friday");
        wang.close();
        // as a user would: the message is seen to arrive before it is searched for
        app.act("tap Messages");
        ImParty.seen(app, "The quarterly budget review is on Friday");
        app.act("tap Contacts");
        app.act("tap search_tip");
        assertTrue(app.current() instanceof ImSearchActivity);

        // A lowercase fragment must match the contact's capitalised name.
        app.type("search_edit", "wang");
        app.act("tap search_commit");
        ImParty.seen(app, "Wang Fang");
        app.act("tap Wang Fang");
        assertTrue(app.current() instanceof MoContactDetailActivity);
        // Back returns to the search screen for the second query.
        app.act("back");

        app.type("search_edit", "budget");
        app.act("tap search_commit");
        ImParty.seen(app, "The quarterly budget review is on Friday");
        app.act("tap The quarterly budget review is on Friday");
        assertTrue(app.current() instanceof ChatActivity);
    }
}
