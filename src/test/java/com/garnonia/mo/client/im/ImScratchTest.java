package com.garnonia.mo.client.im;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.NotificationManager;
import android.content.Context;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ImScratchTest {
    static void dump(String what, android.net.Uri uri) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        System.out.println("DUMP " + what);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
            System.out.println("  " + sb);
        }
        c.close();
    }

    @Test
    public void scratch() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "LIQIANG002", "Mo@2024b");
        ImParty wang = new ImParty("WANGFANG003");
        app.settle(3);
        System.out.println("IMSTATUS " + ImStatusProxy.Factory.getInstance().getStatus());
        wang.send("LIQIANG002", "Hello Li [微笑]");
        app.settle(3);
        app.tap("Messages"); app.settle(2);
        System.out.println("SCREEN3\n" + app.screen());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("NOTIFS " + shadowOf(nm).getAllNotifications());
        dump("contacts", com.garnonia.mo.client.im.provider.entity.MoContact.CONTENT_URI);
        dump("sessions", com.garnonia.mo.client.im.provider.entity.MoSession.CONTENT_URI);
        dump("messages", com.garnonia.mo.client.im.provider.entity.MoMessage.CONTENT_URI);
        app.tap("main_session_item_line2"); app.settle(2);
        System.out.println("SCREEN4\n" + app.screen());
        app.type("chat_text_edit", "Hi Wang");
        app.tap("chat_send"); app.settle(3);
        System.out.println("SCREEN5\n" + app.screen());
        System.out.println("PARTY GOT " + wang.next(3000));
        wang.close();
    }
}
