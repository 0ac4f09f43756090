/*
 * Robolectric tests of IM from the app's start, with ImParty as the other side of each chat. The
 * @Before step clears the process-wide IM singletons, so each test's sign-in builds them anew. The
 * tests cover going online and listing the roster, an incoming message with its notification and
 * unread count, a reply reaching the other side, delivery of a message sent while offline, a
 * resend after a missing ack, and a second login kicking the app.
 */
package com.garnonia.mo.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.smack.packet.PAMessage;

/** IM core from the app's start: sign-in to chat, roster, messages both ways, offline delivery, ack timeout, kick. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @Before
    public void freshProcess() throws Exception {
        // Must run before any sign-in in the test, so that sign-in starts from cleared state.
        ImParty.freshProcess();
    }

    @Test
    public void signInGoesOnlineAndListsTheRoster() throws Exception {
        AppDriver app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        assertEquals(ImStatusProxy.STATUS_LOGIN_SUCCESSFUL, ImStatusProxy.Factory.getInstance().getStatus());
        app.act("tap Contacts");
        ImParty.seen(app, "Wang Fang");
    }

    @Test
    public void messageArrivesUnreadWithNotificationAndTheReplyIsSent() throws Exception {
        AppDriver app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        ImParty wang = new ImParty("WANGFANG003");
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // The screen is reported off while the message arrives, and is turned back on before the
        // Messages tab is used.
        shadowOf(pm).setIsInteractive(false);
        wang.send("LIQIANG002", "Lunch at noon? [微笑]");
        app.settle(2);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if no notification was posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Wang Fang", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        shadowOf(pm).setIsInteractive(true);

        app.act("tap Messages");
        ImParty.seen(app, "Wang Fang");
        // One incoming message gives an unread count of "1".
        assertEquals("1", ImParty.text(app, "main_session_item_unread"));
        assertTrue(ImParty.text(app, "main_session_item_line2").startsWith("Lunch at noon?"));

        app.act("tap Wang Fang");
        assertTrue(app.current() instanceof ChatActivity);
        app.type("chat_text_edit", "Yes, see you");
        app.act("tap chat_send");
        PAMessage got = wang.next(5000);
        assertEquals("Yes, see you", got.getBody());
        app.settle(1);
        assertNotNull(app.find("Yes, see you"));
        // No failure marker and no spinner on the sent message means it was acknowledged.
        assertNull(app.find("chat_send_msg_fail"));
        assertNull(app.find("chat_loading_progressbar"));
        wang.close();
    }

    @Test
    public void messageToAnOfflineUserArrivesAtSignIn() throws Exception {
        // Wang Fang's connections left by earlier tests are taken over and closed: she is offline.
        new ImParty("WANGFANG003").close();
        // The message is sent while the recipient has no connection, and the sender closes before
        // the app signs in.
        ImParty li = new ImParty("LIQIANG002");
        li.send("WANGFANG003", "Sent while you were away");
        li.close();
        AppDriver app = ImParty.signedIn("WANGFANG003", "Mo@2024c");
        app.act("tap Messages");
        ImParty.seen(app, "Sent while you were away");
        assertEquals("1", ImParty.text(app, "main_session_item_unread"));
    }

    /** A friend of both seeds (MO and IM): Contact details, Send message, and the chat stays and delivers. */
    @Test
    public void seededFriendIsMessagedFromContactDetails() throws Exception {
        AppDriver app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        ImParty zhang = new ImParty("ZHANGWEI001");
        ImParty.openChat(app, "Zhang Wei");
        app.type("chat_text_edit", "Budget sheet attached");
        app.act("tap chat_send");
        assertEquals("Budget sheet attached", zhang.next(5000).getBody());
        zhang.close();
    }

    @Test
    public void messageWithoutAckFailsAndIsResent() throws Exception {
        AppDriver app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        ImParty wang = new ImParty("WANGFANG003");
        app.act("tap Contacts");
        ImParty.seen(app, "Wang Fang");
        app.act("tap Wang Fang");
        app.act("tap Send message");
        ImParty.seen(app, "chat_text_edit");
        // The server is stalled past the reply timeout: no ack comes in time.
        synchronized (xmppserver.XmppServer.get()) {
            app.type("chat_text_edit", "Are you there?");
            app.act("tap chat_send");
            app.settle(11);
        }
        app.settle(1);
        // Tapping the failure marker and confirming sends the message again.
        app.act("tap chat_send_msg_fail");
        app.act("tap ok");
        app.settle(2);
        assertNull(app.find("chat_send_msg_fail"));
        assertEquals("Are you there?", wang.next(3000).getBody());
        wang.close();
    }

    @Test
    public void aSecondLoginKicksTheAppWhichTakesTheSessionBackWhileItsSignInHolds() throws Exception {
        AppDriver app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        // Records every status change from here on, in order.
        final List<Integer> statuses = new ArrayList<Integer>();
        ImStatusProxy.Factory.getInstance().addObserver(new ImStatusProxy.Observer() {
            public void onStatusChange(int s) {
                statuses.add(s);
            }
            public void onDownTokenChange() {
            }
            public void onJidChange(String jid) {
            }
        });
        // A second login with the same account as the app.
        ImParty other = new ImParty("LIQIANG002");
        app.settle(4);
        // error 409 to the app: kicked; the backend still holds the app's sign-in, so it logs in again
        assertTrue(statuses.toString(), statuses.contains(ImStatusProxy.STATUS_KICKED));
        // After the kick the app ends up signed in again, and the second connection has been
        // dropped.
        assertEquals(ImStatusProxy.STATUS_LOGIN_SUCCESSFUL, ImStatusProxy.Factory.getInstance().getStatus());
        assertFalse(other.connection.isConnected());
    }
}
