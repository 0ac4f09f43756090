/*
 * Robolectric tests of sign-in through the free Wi-Fi option and of its settings screen. Each test
 * builds its own AppDriver and reaches the bind screen through SignIn, then either ticks the
 * free_wifi box before signing in or opens the settings from the tip. Every wait is a loop of
 * half-second settles capped at 40 rounds, which is 20 seconds of scheduler time, and it stops
 * early once the expected dialog or state appears.
 */
package com.garnonia.mo.client.freewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.Checkable;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.bind.OtpActivity;

/** Sign-in with the free Wi-Fi box ticked: the phone joins the company hotspot and its portal first. */
@RunWith(RobolectricTestRunner.class)
public class FreeWifiTest {

    @Test
    public void signsInThroughTheFreeWifi() {
        AppDriver app = new AppDriver();
        tickFreeWifi(app);
        SignIn.signIn(app, "ZHANGWEI001", "Mo@2024a");
        assertEquals(MainActivity.class, app.current().getClass());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Android reports a UTF-8 SSID wrapped in double quotes, hence the escaped quotes in the
        // expected value.
        assertEquals("\"Garnonia-Free\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void hotspotOutOfRangeOffersTheDirectSignIn() throws Exception {
        AppDriver app = new AppDriver();
        tickFreeWifi(app);
        // The hotspot is put out of range before the attempt, so the scan finds nothing.
        app.act("hotspot out");
        app.type("login_account_edit", "LIQIANG002");
        app.type("login_password_edit", "Mo@2024b");
        app.tap("login");
        String notFound = "The company's free Wi-Fi is not in range. Sign in without it?";
        // Stops when the dialog text appears or after 40 rounds of 0.5 s, which is 20 s; the
        // assertion below then fails if it never came.
        for (int i = 0; i < 40 && app.find(notFound) == null; i++) {
            app.settle(0.5); // turning Wi-Fi on and a scan take a few seconds
        }
        assertNotNull(app.find(notFound));
        app.tap("Yes");
        app.settle(2);
        // Accepting the direct sign-in leads to the OTP screen, not straight to the main screen.
        assertEquals(OtpActivity.class, app.current().getClass());
    }

    /** Free Wi-Fi settings (the bind screen's tip leads there): the portal takes the employee's own UM account and password. */
    @Test
    public void settingsConnectSignsTheEmployeeInAtThePortal() {
        AppDriver app = new AppDriver();
        SignIn.toBindScreen(app);
        app.tap("free_wifi_tip");
        app.settle(1);
        app.tap("free_wifi_setting");
        app.settle(1);
        // The second call works only because the first one ends with the connect button enabled
        // again, which connect waits for.
        assertEquals("Connected to Garnonia-Free", connect(app, "ZHANGWEI001", "Mo@2024a"));
        assertEquals("Could not sign in to the free Wi-Fi", connect(app, "ZHANGWEI001", "Mo@2024x"));
    }

    /** Connect, and the status once the attempt is over. */
    private static String connect(AppDriver app, String account, String password) {
        app.type("free_wifi_account_edit", account);
        app.type("free_wifi_password_edit", password);
        app.tap("free_wifi_connect");
        // A disabled connect button marks an attempt in progress. The loop waits up to 20 s for it
        // to be enabled again, and the status is read even if it never is.
        for (int i = 0; i < 40 && !app.find("free_wifi_connect").isEnabled(); i++) {
            app.settle(0.5); // turning Wi-Fi on, a scan and joining take a few seconds
        }
        return ((TextView) app.find("free_wifi_status")).getText().toString();
    }

    private static void tickFreeWifi(AppDriver app) {
        SignIn.toBindScreen(app);
        // A tap toggles the box, so it is tapped only when unchecked; tapping an already checked
        // box would turn the option off.
        if (!((Checkable) app.find("free_wifi")).isChecked()) {
            app.tap("free_wifi");
        }
    }
}
