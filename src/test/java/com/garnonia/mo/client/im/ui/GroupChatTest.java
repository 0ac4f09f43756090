/*
 * Runs the app as one member through AppDriver while GroupParty connections act as the others,
 * sending room messages and awaiting the room lines the app produces. Each test starts with
 * ImParty.freshProcess before signing in. The room JID is read from the open chat's intent so that
 * the await lines can be built as room + "/nick: ...". Each await gives up after 3000 ms and
 * returns false, which fails its assertTrue.
 */
package com.garnonia.mo.client.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.ImParty;

/**
 * Group talks and groups run from the app, with the other members as plain XMPP connections: a talk is started
 * with two friends, messages go both ways, one member is removed, the talk becomes a named group with a password,
 * its history is roamed and the owner leaves; a group made by name gets a member added and a password, and
 * another user finds it by name and joins it with the password (a wrong one is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private GroupParty ma;
    private GroupParty luo;

    /**
     * The null checks matter because the second test creates only the first party and the third
     * test creates none.
     */
    @After
    public void close() {
        if (ma != null) {
            ma.close();
        }
        if (luo != null) {
            luo.close();
        }
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Taps a password on the digit keys. */
    private static void keys(AppDriver app, String digits) throws Exception {
        // On Java 8 and later, split("") yields one string per character, e.g. "1234" gives "1",
        // "2", "3", "4", each tapped as a key label.
        for (String key : digits.split("")) {
            app.act("tap " + key);
        }
    }

    @Test
    public void talkWithFriendsBecomesAGroupWithPassword() throws Exception {
        ImParty.freshProcess();
        AppDriver app = ImParty.signedIn("GAOFENG090", "Mo@2024q");
        ma = new GroupParty("MALIN091");
        luo = new GroupParty("LUOXIN092");
        app.act("tap Messages");
        app.act("tap main_session_add");
        app.act("tap item_create_talk_container");
        app.act("tap Ma Lin");
        app.act("tap Luo Xin");
        app.act("tap build_group_finish_btn");
        app.settle(2);
        assertTrue(app.current() instanceof ChatActivity);
        // Chat.ARG_USER_JID holds the group's room JID here, since the chat was opened on the new
        // talk.
        String room = app.current().getIntent().getStringExtra(Chat.ARG_USER_JID);
        // The invited member's own JOIN_ROOM notice proves the talk was created with them in it.
        assertTrue(luo.await(room + "/Luo Xin: notice JOIN_ROOM", 3000));

        app.type("chat_text_edit", "Hello all");
        app.act("tap chat_send");
        assertTrue(ma.await(room + "/Gao Feng: Hello all", 3000));
        assertTrue(luo.await(room + "/Gao Feng: Hello all", 3000));
        luo.say(room, "Hi from Luo");
        app.settle(2);
        assertNotNull(app.find("Hi from Luo"));

        app.act("tap group_chat_setting_container");
        assertEquals("3 members", text(app, "members_count"));
        // Removing a member sends that member a KICK_ROOM notice, and the count on screen drops
        // from 3 to 2.
        app.act("tap chat_set_del_contact");
        app.act("tap Luo Xin");
        app.act("tap Done");
        assertTrue(luo.await(room + "/Luo Xin: notice KICK_ROOM", 3000));
        assertEquals("2 members", text(app, "members_count"));

        // Turning the talk into a named group is announced to the remaining member as
        // UPDATE_ROOMNAME; the later rename is checked only on screen.
        app.act("tap upgrade_to_group");
        app.type("edit", "Hiking club");
        app.act("tap Done");
        assertTrue(ma.await(room + "/Gao Feng: notice UPDATE_ROOMNAME", 3000));
        app.act("tap update_group_name");
        app.type("edit", "Hiking team");
        app.act("tap Done");
        assertEquals("Hiking team", text(app, "group_name"));
        app.act("tap group_password_switch");
        keys(app, "1234");
        app.act("tap Done");
        assertEquals("1234", text(app, "group_password_text"));

        // Clearing the records removes the other member's message locally; downloading the roamed
        // history brings it back, which proves the server kept it.
        app.act("tap clear_record");
        app.act("tap Clear chat records");
        app.act("back");
        assertNull(app.find("Hi from Luo"));
        app.act("tap group_chat_setting_container");
        app.act("tap download_roam_record");
        assertEquals("History downloaded", ShadowToast.getTextOfLatestToast());
        app.act("back");
        assertNotNull(app.find("Hi from Luo"));
        app.act("tap group_chat_setting_container");
        // Quitting sends LEAVE_ROOM, which the other member sees from the owner's nick.
        app.act("tap quit_group_tv");
        app.act("tap Quit group");
        assertTrue(ma.await(room + "/Gao Feng: notice LEAVE_ROOM", 3000));
        assertEquals("You left the group", ShadowToast.getTextOfLatestToast());
    }

    /** Groups that a user is added to within the same moment are each fetched and listed. */
    @Test
    public void twoGroupsJoinedAtOnceAreBothListed() throws Exception {
        ImParty.freshProcess();
        AppDriver app = ImParty.signedIn("LUOXIN092", "Mo@2024s");
        ma = new GroupParty("MALIN091");
        // Both invites go out back to back with no wait, so the app receives both group joins
        // close together before the three-second settle.
        ma.invite("Hikers", "LUOXIN092");
        ma.invite("Runners", "LUOXIN092");
        app.settle(3);
        app.act("tap Contacts");
        app.act("tap main_contact_group");
        assertNotNull(app.find("Hikers"));
        assertNotNull(app.find("Runners"));
    }

    @Test
    public void groupIsFoundByNameAndJoinedWithItsPassword() throws Exception {
        ImParty.freshProcess();
        AppDriver app = ImParty.signedIn("GAOFENG090", "Mo@2024q");
        app.act("tap Contacts");
        app.act("tap main_contact_add");
        app.act("tap Create a group");
        app.type("edit", "Chess club");
        app.act("tap Done");
        assertEquals("Group created", ShadowToast.getTextOfLatestToast());
        app.act("back");
        app.act("tap main_contact_group");
        app.act("tap Chess club");
        app.act("tap group_chat_setting_container");
        app.act("tap chat_set_add_contact");
        app.act("tap Luo Xin");
        app.act("tap build_group_finish_btn");
        app.settle(1);
        assertEquals("2 members", text(app, "members_count"));
        app.act("tap group_password_switch");
        keys(app, "4321");
        app.act("tap Done");
        assertEquals("4321", text(app, "group_password_text"));

        // The second user signs in on the same driver, so they search from the same device as the
        // group's owner.
        SignIn.signIn(app, "MALIN091", "Mo@2024r");
        app.act("tap Contacts");
        app.act("tap main_contact_add");
        app.act("tap Find a group");
        app.type("edit", "chess");
        // The search is typed in lower case and still finds "Chess club".
        app.act("enter edit");
        app.settle(1);
        app.act("tap Chess club");
        assertTrue(app.current() instanceof GroupDetailActivity);
        app.act("tap join_group_container");
        // After the wrong code is refused, the digits are tapped again on the same screen; success
        // makes three members: the owner, the added member and the joiner.
        keys(app, "1111");
        app.settle(1);
        assertEquals("Wrong group password", ShadowToast.getTextOfLatestToast());
        keys(app, "4321");
        app.settle(2);
        assertEquals("You joined the group", ShadowToast.getTextOfLatestToast());
        assertEquals("3 members", text(app, "members_count"));
        assertNotNull(app.find("chat_container"));
    }
}
