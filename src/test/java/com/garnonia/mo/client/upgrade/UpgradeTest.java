/*
 * Starts the servers and a fresh app, waits up to five seconds (ten half-second settles) for
 * UpgradeActivity, checks the offer text, and checks that "Later" moves on to BindActivity.
 */
package com.garnonia.mo.client.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.bind.BindActivity;

/** The seed advises version 2.2.0: the app's first start offers it, and "Later" goes on to the bind screen. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void advisedUpgradeIsOfferedAtStart() {
        // The servers must be running before app.start, because the offer is decided during the
        // first start.
        servers.Servers.ensureStarted();
        AppDriver app = new AppDriver();
        app.start();
        for (int i = 0; i < 10 && !(app.current() instanceof UpgradeActivity); i++) {
            app.settle(0.5);
        }
        assertEquals(UpgradeActivity.class, app.current().getClass());
        assertNotNull(app.find("A new version 2.2.0 is available. Upgrade now?"));
        app.tap("Later");
        app.settle(0.5);
        assertEquals(BindActivity.class, app.current().getClass());
    }
}
