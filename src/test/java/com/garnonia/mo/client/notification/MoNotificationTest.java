/*
 * Checks offline notices end to end: the session tab's system rows, their unread badges, list and
 * detail screens, and notices that arrive later. Each test signs in its own user, opens the
 * sessions tab and waits for the notice rows. Two tests then post new notices through
 * backend.NotificationApi and run the app's poll by firing its own scheduled alarm with the screen
 * off. They then read what the app posted from the NotificationManager shadow and send the content
 * intents as a tap would.
 */
package com.garnonia.mo.client.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.view.SideslipView;
import com.garnonia.mo.client.im.ImBroadcastReceiver;
import com.garnonia.mo.client.im.ui.MoNotificationActivity;
import com.garnonia.mo.client.im.ui.MoNotificationDetailActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.MoNotification;

/** Offline notifications from the notification host: the session tab's system rows, their list and detail. */
@RunWith(RobolectricTestRunner.class)
public class MoNotificationTest {

    private final AppDriver app = new AppDriver();
    /**
     * The Robolectric application is the app's own context, so the system services and the notice
     * store read here are those the app used.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Signs in on the one test device: the backend hands each notice to a device once, so each test has its user. */
    private void openSessions(String um, String password) {
        SignIn.signIn(app, um, password);
        app.tap("bottom_pane_session");
        // the notices are fetched after the sign-in
        for (int i = 0; i < 20 && app.find("System notices") == null; i++) {
            // At most 20 waits of half a second; if the row never shows, the loop ends quietly and
            // the test's first lookup of the row fails.
            app.settle(0.5);
        }
    }

    /**
     * Climbs from the row's label to the SideslipView that holds the whole row, then finds that
     * row's unread badge; a label with no such ancestor ends in an exception.
     */
    private View unreadOfRow(String name) {
        View v = app.find(name);
        while (!(v instanceof SideslipView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.main_session_item_unread);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** A seeded notice shows as an unread system row, opens in its list and detail, and is then read. */
    @Test
    public void seededNoticesAreListedOpenedAndRead() {
        openSessions("ZHANGWEI001", "Mo@2024a");
        // The badge is visible before the list is opened and must be GONE once the detail was seen
        // and both screens closed.
        assertEquals(View.VISIBLE, unreadOfRow("System notices").getVisibility());
        app.tap("System notices");
        app.settle(2);
        assertEquals(MoNotificationActivity.class, app.current().getClass());
        assertNotNull(app.find("The MO service is under maintenance from 23:00 to 23:30."));
        app.tap("System notice");
        app.settle(2);
        assertEquals(MoNotificationDetailActivity.class, app.current().getClass());
        assertEquals("The MO service is under maintenance from 23:00 to 23:30.", text("sys_notification_content"));
        app.back();
        app.settle(1);
        app.back();
        app.settle(2);
        assertEquals(View.GONE, unreadOfRow("System notices").getVisibility());

        // the EOA row opens its web page, whose fragment marks the EOA notices read
        assertEquals(View.VISIBLE, unreadOfRow("Signed reports").getVisibility());
        app.tap("Signed reports");
        app.settle(2);
        assertEquals(SlidingActivity.class, app.current().getClass());
        // Reads the signed-in account's EOA notices straight from the app's store; the non-empty
        // check makes sure the loop below checks something.
        List<MoNotification> eoa = MoNotification.getNotificationWithSystemName(context,
                LoginStatusProxy.Factory.getInstance().getAccountId(), "EOA");
        assertFalse(eoa.isEmpty());
        for (MoNotification n : eoa) {
            assertEquals(1, n.getUnreadCount());
        }
    }

    /** A notice sent while the phone sleeps is fetched by the next poll, posted, and opens its detail. */
    @Test
    public void newNoticeIsPolledAndPosted() throws Exception {
        openSessions("SUNLI006", "Mo@2024f");
        // what came at sign-in has been seen
        app.tap("System notices");
        // Opening and closing the list here is done before the new notice is posted.
        app.settle(2);
        app.back();
        app.settle(1);
        // The notice is posted only on the backend; nothing reaches the app until pollWhileAsleep
        // fires the poll.
        backend.NotificationApi.post("SUNLI006", "MO_CORE", "Fire drill", "Fire drill on Friday",
                "The fire drill starts on Friday at 15:00.");
        pollWhileAsleep();

        Notification posted = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans every posted notification for the notice's text and keeps the last match; none
        // leaves posted null and fails the next line.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("The fire drill starts on Friday at 15:00.".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                posted = n;
            }
        }
        assertNotNull(posted);
        assertEquals("System notices", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Sending the content intent stands in for tapping the notification, which must open the
        // detail of that notice.
        posted.contentIntent.send();
        app.settle(2);
        assertEquals(MoNotificationDetailActivity.class, app.current().getClass());
        assertEquals("Fire drill", text("sys_notification_title"));
    }

    /** Notices of another system, opened from their notification, replace the list on screen. */
    @Test
    public void listOfAnotherSystemReplacesTheOpenList() throws Exception {
        openSessions("LIQIANG002", "Mo@2024b");
        // The Expenses list is opened first so that the notices arrive while another system's list
        // is on screen.
        app.tap("Expenses");
        app.settle(2);
        assertEquals("Expenses", app.current().getTitle().toString());
        backend.NotificationApi.post("LIQIANG002", "MO_CORE", "Canteen", "Canteen closed",
                "The canteen is closed on Monday.");
        backend.NotificationApi.post("LIQIANG002", "MO_CORE", "Parking", "Parking full",
                "The car park is full today.");
        pollWhileAsleep();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification whose intent names MO_CORE is sent, so both new notices are opened in
        // turn; the title check then shows the open list was replaced by the system notices list.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("MO_CORE".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("system_name"))) {
                n.contentIntent.send();
            }
        }
        app.settle(2);
        assertEquals("System notices", app.current().getTitle().toString());
        assertNotNull(app.find("The canteen is closed on Monday."));
    }

    /** Fires the notice poll's alarm while the screen is off, as on a sleeping phone. */
    private void pollWhileAsleep() throws Exception {
        // The screen goes off before the alarm fires and comes back on only after the three-second
        // settle, so the poll and what it posts run as on a sleeping phone.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).turnScreenOn(false);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only the alarm aimed at ImBroadcastReceiver with the new-notice request code in its
        // "notify" extra is sent; any other scheduled alarm is left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (ImBroadcastReceiver.class.getName().equals(i.getComponent().getClassName())
                    && i.getIntExtra("notify", -1) == MoNotificationService.REQUEST_CODE_GET_NEW_NOTIFICATION) {
                alarm.operation.send();
            }
        }
        app.settle(3);
        shadowOf(pm).turnScreenOn(true);
    }
}
