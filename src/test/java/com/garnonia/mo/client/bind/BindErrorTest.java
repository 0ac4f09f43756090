/*
 * Binds seeded accounts that the backend refuses for a bad password, a missing mobile, repeated
 * failures or a wrong SMS code, and checks the screen the app stays on or moves to and the message
 * shown. Both bind helpers stop after a fixed 1.5-second settle rather than waiting for a
 * particular screen, so each test asserts on whatever the first reply produced. The lock test
 * reuses one driver across attempts, so the backend's failure count builds up.
 */
package com.garnonia.mo.client.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import backend.Backend;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

/** What the bind screens show for the codes the backend refuses them with. */
@RunWith(RobolectricTestRunner.class)
public class BindErrorTest {

    @Test
    public void wrongPasswordShowsTheError() {
        AppDriver app = bind("WANGFANG003", "not-my-password");
        assertEquals(BindActivity.class, app.current().getClass());
        assertNotNull(app.find("Incorrect UM account or password."));
    }

    @Test
    public void noMobileOpensUpdatePhoneTip() { // 400213
        AppDriver app = bind("CHENJING004", "Mo@2024d");
        assertEquals(UpdatePhoneTipActivity.class, app.current().getClass());
    }

    @Test
    public void fifthWrongPasswordLocksTheAccount() { // 400414
        AppDriver app = new AppDriver();
        // Five wrong passwords on one driver, each error dismissed with ok before the next try;
        // the sixth try, with a different password, must still be refused with the lock message.
        for (int i = 0; i < 5; i++) {
            bind(app, "SUNYAN081", "wrong-" + i);
            app.tap("ok");
        }
        bind(app, "SUNYAN081", "Mo@2024l");
        assertEquals(BindActivity.class, app.current().getClass());
        assertNotNull(app.find("The account is locked. Please contact the help desk."));
    }

    @Test
    public void wrongSmsCodeIsRefused() { // 400202
        AppDriver app = bind("LIQIANG002", "Mo@2024b");
        assertEquals(OtpActivity.class, app.current().getClass());
        String code = Backend.get().lastSmsCode("13800000002");
        // Picks whichever of two fixed codes differs from the one the backend sent, so the entered
        // code is always wrong whatever was generated.
        app.type("otp_code", code.equals("123456") ? "654321" : "123456");
        app.tap("ok");
        app.settle(3);
        assertEquals(OtpActivity.class, app.current().getClass());
        assertEquals("Incorrect verification code.", ((TextView) app.find("otp_tip")).getText().toString());
    }

    private static AppDriver bind(String account, String password) {
        return bind(new AppDriver(), account, password);
    }

    private static AppDriver bind(AppDriver app, String account, String password) {
        SignIn.toBindScreen(app);
        app.type("login_account_edit", account);
        app.type("login_password_edit", password);
        app.tap("login");
        app.settle(1.5);
        return app;
    }
}
