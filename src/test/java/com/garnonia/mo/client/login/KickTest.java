/*
 * Checks that the session heartbeat keeps a signed-in app on MainActivity and that a sign-in of
 * the same account from another device ends it on the next heartbeat. The test advances the main
 * looper by just over a minute and reads the heartbeat count from the in-process Backend. It then
 * replays the other device's sign-in as four HTTP form posts that share one session cookie through
 * post. The heartbeat after that shows KickActivity naming that device, and its ok button leads
 * back to BindActivity.
 */
package com.garnonia.mo.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.TextView;

import backend.Backend;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.KickActivity;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.util.Digest;

/** The heartbeat keeps the session; once the account signs in on another handset, the next one brings the kick screen. */
@RunWith(RobolectricTestRunner.class)
public class KickTest {

    @Test
    public void heartbeatThenKickBySignInElsewhere() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "QIANHUI080", "Mo@2024k");
        passMinute(app);
        assertEquals(1, Backend.get().heartbeats("QIANHUI080"));
        assertEquals(MainActivity.class, app.current().getClass());

        // the same account on another handset: password, SMS code, register, login
        String[] cookie = new String[1];
        // The password is encrypted with the app's own Digest helper and then URL-encoded, so that
        // reserved characters in the cipher text are not read as form separators.
        String pass = URLEncoder.encode(Digest.encryptWithRsa(app.current(), "Mo@2024k"), "UTF-8");
        post("/mo/pamoPhone/verifyUM.do", "umId=QIANHUI080&umPass=" + pass + "&forceOTP=true&deviceId=other-phone", cookie);
        post("/mo/pamoPhone/verifyOTP.do", "mobile=13800000080&otp=" + Backend.get().lastSmsCode("13800000080"), cookie);
        post("/mo/pamoPhone/register.do", "deviceId=other-phone&deviceName=Pixel-9&deviceSystem=android", cookie);
        // The test stops here unless the login reply contains 400400, before any further heartbeat
        // is let run.
        assertTrue(post("/mo/pamoPhone/login.do", "deviceId=other-phone&forceLogin=true&version=2.2.0", cookie).contains("400400"));
        // The first heartbeat after the other device's login is the one that brings the kick
        // screen.
        passMinute(app);
        assertEquals(KickActivity.class, app.current().getClass());
        assertTrue(((TextView) app.find("message")).getText().toString().contains("Pixel-9"));
        app.tap("ok"); // sign in again
        app.settle(1);
        assertEquals(BindActivity.class, app.current().getClass());
    }

    /** Lets the heartbeat interval pass. */
    private static void passMinute(AppDriver app) {
        // Idling 61 seconds on the paused main looper runs every task due within the first minute,
        // with one second to spare; settle then lets the work they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.settle(2);
    }

    /**
     * cookie is a one-slot holder shared by the calls of one flow: the first call sends none, and
     * each reply's session cookie replaces it, so verifyUM, verifyOTP, register and login run in
     * one server session.
     */
    private static String post(String path, String form, String[] cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.get().port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie[0] != null) {
            c.setRequestProperty("Cookie", cookie[0]);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Header index 0 is the status line, which HttpURLConnection reports with a null key, so
        // the scan starts at 1 and ends at the first missing key; only the name=value part before
        // the first semicolon is kept.
        for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
            if (c.getHeaderField(i).startsWith(Backend.SESSION_COOKIE + "=")) {
                cookie[0] = c.getHeaderField(i).split(";")[0];
            }
        }
        // Reading the body also fails the test with an IOException when the server answers with an
        // error status.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
