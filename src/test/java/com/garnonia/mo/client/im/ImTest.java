package com.garnonia.mo.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.smack.packet.PAMessage;

/** IM core from the app's start: sign-in to chat, roster, messages both ways, offline delivery, ack timeout, kick. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    static AppDriver signedIn(String um, String password) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver();
        SignIn.signIn(app, um, password);
        for (int i = 0; i < 20 && ImStatusProxy.Factory.getInstance().getStatus() != ImStatusProxy.STATUS_LOGIN_SUCCESSFUL; i++) {
            app.settle(0.5);
        }
        app.settle(1);
        return app;
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void signInGoesOnlineAndListsTheRoster() {
        AppDriver app = signedIn("LIQIANG002", "Mo@2024b");
        assertEquals(ImStatusProxy.STATUS_LOGIN_SUCCESSFUL, ImStatusProxy.Factory.getInstance().getStatus());
        app.tap("Contacts");
        assertNotNull(app.find("Wang Fang"));
    }

    @Test
    public void messageArrivesUnreadWithNotificationAndTheReplyIsSent() throws Exception {
        AppDriver app = signedIn("LIQIANG002", "Mo@2024b");
        ImParty wang = new ImParty("WANGFANG003");
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        wang.send("LIQIANG002", "Lunch at noon? [微笑]");
        app.settle(2);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Wang Fang", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        shadowOf(pm).setIsInteractive(true);

        app.tap("Messages");
        assertNotNull(app.find("Wang Fang"));
        assertEquals("1", text(app, "main_session_item_unread"));
        assertTrue(text(app, "main_session_item_line2").startsWith("Lunch at noon?"));

        app.tap("Wang Fang");
        assertTrue(app.current() instanceof ChatActivity);
        app.type("chat_text_edit", "Yes, see you");
        app.tap("chat_send");
        PAMessage got = wang.next(5000);
        assertEquals("Yes, see you", got.getBody());
        app.settle(1);
        assertNotNull(app.find("Yes, see you"));
        assertNull(app.find("chat_send_msg_fail"));
        assertNull(app.find("chat_loading_progressbar"));
        wang.close();
    }

    @Test
    public void messageToAnOfflineUserArrivesAtSignIn() throws Exception {
        // Wang Fang's connections left by earlier tests are taken over and closed: she is offline.
        new ImParty("WANGFANG003").close();
        ImParty li = new ImParty("LIQIANG002");
        li.send("WANGFANG003", "Sent while you were away");
        li.close();
        AppDriver app = signedIn("WANGFANG003", "Mo@2024c");
        app.tap("Messages");
        assertNotNull(app.find("Sent while you were away"));
        assertEquals("1", text(app, "main_session_item_unread"));
    }

    @Test
    public void messageWithoutAckFailsAndIsResent() throws Exception {
        AppDriver app = signedIn("LIQIANG002", "Mo@2024b");
        ImParty wang = new ImParty("WANGFANG003");
        app.tap("Contacts");
        app.tap("Wang Fang");
        // The server is stalled past the reply timeout: no ack comes in time.
        synchronized (xmppserver.XmppServer.get()) {
            app.type("chat_text_edit", "Are you there?");
            app.tap("chat_send");
            app.settle(11);
        }
        app.settle(1);
        app.tap("chat_send_msg_fail");
        app.tap("ok");
        app.settle(2);
        assertNull(app.find("chat_send_msg_fail"));
        assertEquals("Are you there?", wang.next(3000).getBody());
        wang.close();
    }

    @Test
    public void secondLoginOfTheSameUserKicksTheApp() throws Exception {
        AppDriver app = signedIn("LIQIANG002", "Mo@2024b");
        ImParty other = new ImParty("LIQIANG002");
        app.settle(2);
        assertEquals(ImStatusProxy.STATUS_KICKED, ImStatusProxy.Factory.getInstance().getStatus());
        assertEquals(0, MoAccount.restoreDefault(RuntimeEnvironment.getApplication()).getStatus());
        // the app does not log in again and take the session back
        app.settle(3);
        assertTrue(other.connection.isConnected());
        other.close();
    }
}
