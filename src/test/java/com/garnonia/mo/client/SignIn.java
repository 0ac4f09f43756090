/*
 * Drives the app through a full sign-in from a cold or leftover state. toBindScreen starts the
 * backend servers and the app, then loops until the bind form is laid out, dismissing the upgrade
 * offer and signing out any earlier session on the way. signIn fills and submits that form and
 * accepts either the SMS step or the main screen next. On the SMS step it types the code the
 * backend recorded for the mobile carried by that screen's intent. waitFor polls every half second
 * and clears upgrade prompts as they come, so callers need not know which screen appears in
 * between.
 */
package com.garnonia.mo.client;

import android.app.Activity;

import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.bind.OtpActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.upgrade.UpgradeActivity;

/**
 * Signs a seeded user in as a person does, from the app's start: the bind screen (account, password), the SMS
 * code (read from the backend, which sends it to its log) and on to the main screen.
 */
public class SignIn {

    public static void signIn(AppDriver app, String account, String password) {
        toBindScreen(app);
        app.type("login_account_edit", account);
        app.type("login_password_edit", password);
        app.tap("login");
        // Either screen may follow a good password, so both end the wait; the branch below runs
        // only when the SMS step was asked for.
        waitFor(app, OtpActivity.class, MainActivity.class);
        if (app.current() instanceof OtpActivity) {
            Activity otp = app.current();
            // The mobile is read from the screen's own intent, not derived from the account, so
            // the code fetched is the one sent for this very login.
            String mobile = otp.getIntent().getStringExtra(OtpActivity.PARAME_MOBILE);
            app.type("otp_code", backend.Backend.get().lastSmsCode(mobile));
            app.tap("ok");
            waitFor(app, MainActivity.class);
        }
        // the fetches that follow a login (friends, IM, permissions, tiles) come in
        app.settle(2);
    }

    /**
     * Starts the app (if not started) and brings it to the bind screen: the advised upgrade of the seed is put
     * off, and a session left signed in by an earlier test in this JVM (the app's singletons outlive a test) is
     * signed out the way the kick and fail screens do it.
     */
    public static void toBindScreen(AppDriver app) {
        servers.Servers.ensureStarted();
        if (app.current() == null) {
            app.start();
        }
        // Twenty passes with a half-second settle each gives about ten seconds before failing with
        // a dump of the screen.
        for (int i = 0; i < 20; i++) {
            Activity a = app.current();
            // The activity alone is not enough: the account field must also exist, so a bind
            // screen still building counts as not there yet.
            if (a instanceof BindActivity && app.find("login_account_edit") != null) {
                return;
            }
            if (a instanceof UpgradeActivity) {
                app.tap("cancel");
            } else if (a != null && !(a instanceof BindActivity)) {
                // Logging out and then restarting sends the app back towards bind; whatever screen
                // follows is judged again on the next pass.
                LoginStatusProxy.Factory.getInstance().logout(a);
                LoginStatusProxy.Factory.getInstance().restartApp(a);
            }
            app.settle(0.5);
        }
        throw new AssertionError("no bind screen\n" + app.screen());
    }

    private static void waitFor(AppDriver app, Class<?>... screens) {
        // Forty half-second passes give about twenty seconds; settling first lets the screen
        // reached by the caller's last tap appear before it is checked.
        for (int i = 0; i < 40; i++) {
            app.settle(0.5);
            if (app.current() instanceof UpgradeActivity) {
                app.tap("cancel");
                continue;
            }
            for (Class<?> c : screens) {
                // MainActivity counts only once its content container exists, and BindActivity
                // only once its login button does, so a half-built screen never ends the wait.
                if (c.isInstance(app.current()) && (c != MainActivity.class || app.find("main_content_container") != null)
                        && (c != BindActivity.class || app.find("login") != null)) {
                    return;
                }
            }
        }
        throw new AssertionError("sign-in stuck on\n" + app.screen());
    }
}
