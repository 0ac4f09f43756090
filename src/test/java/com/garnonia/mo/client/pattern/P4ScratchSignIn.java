package com.garnonia.mo.client.pattern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.bind.OtpActivity;
import com.garnonia.mo.client.upgrade.UpgradeActivity;

/**
 * Signs a seeded user in as a person does, from the app's start: the bind screen (account, password), the SMS
 * code (read from the backend, which sends it to its log) and on to the main screen.
 */
public class P4ScratchSignIn {

    public static void signIn(P4ScratchDriver app, String account, String password) {
        servers.Servers.ensureStarted();
        if (app.current() == null) {
            app.start();
        }
        if (app.current() instanceof UpgradeActivity) {
            // the seeded advised upgrade: not now
            app.tap("cancel");
            app.settle(0.5);
        }
        app.type("login_account_edit", account);
        app.type("login_password_edit", password);
        app.tap("login");
        waitFor(app, OtpActivity.class, MainActivity.class);
        if (app.current() instanceof OtpActivity) {
            Activity otp = app.current();
            String mobile = otp.getIntent().getStringExtra(OtpActivity.PARAME_MOBILE);
            app.type("otp_code", backend.Backend.get().lastSmsCode(mobile));
            app.tap("ok");
            waitFor(app, MainActivity.class, BindActivity.class);
            if (app.current() instanceof BindActivity && otp.isFinishing()) {
                // The driver gives an activity's result only to the one it knows started it; BindFragment
                // started the OTP screen for a result, so hand it over as Android does.
                shadowOf(app.current()).receiveResult(otp.getIntent(), shadowOf(otp).getResultCode(),
                        shadowOf(otp).getResultIntent());
            }
            waitFor(app, MainActivity.class);
        }
    }

    private static void waitFor(P4ScratchDriver app, Class<?>... screens) {
        for (int i = 0; i < 40; i++) {
            app.settle(0.5);
            for (Class<?> c : screens) {
                if (c.isInstance(app.current()) && (c != MainActivity.class || app.find("main_content_container") != null)
                        && (c != BindActivity.class || app.find("login") != null)) {
                    return;
                }
            }
        }
        throw new AssertionError("sign-in stuck on\n" + app.screen());
    }
}
