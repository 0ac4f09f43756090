/*
 * Checks a first start: the app opens on the upgrade offer, and toBindScreen takes it from there
 * to a bind form with two text fields and a login button.
 */
package com.garnonia.mo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.Button;
import android.widget.EditText;

import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.upgrade.UpgradeActivity;

/** The app starts as `./start` starts it: the seed's advised upgrade is offered, then the bind screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserLandsOnBindScreen() {
        servers.Servers.ensureStarted();
        AppDriver app = new AppDriver();
        app.start();
        // Compared by exact class, so a subclass of the upgrade screen would fail this check; the
        // servers are started before the driver so the first screen reflects the seed.
        assertEquals(UpgradeActivity.class, app.current().getClass());
        SignIn.toBindScreen(app);
        assertEquals(BindActivity.class, app.current().getClass());
        assertTrue(app.find("login_account_edit") instanceof EditText);
        assertTrue(app.find("login_password_edit") instanceof EditText);
        assertTrue(app.find("login") instanceof Button);
    }
}
