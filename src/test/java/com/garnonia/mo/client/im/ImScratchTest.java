package com.garnonia.mo.client.im;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ImScratchTest {
    @Test
    public void scratch() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "LIQIANG002", "Mo@2024b");
        app.settle(5);
        System.out.println("SCREEN1\n" + app.screen());
        app.tap("Contacts"); app.settle(3);
        System.out.println("SCREEN2\n" + app.screen());
        app.tap("Messages"); app.settle(2);
        System.out.println("SCREEN3\n" + app.screen());
        System.out.println("IMSTATUS " + ImStatusProxy.Factory.getInstance().getStatus());
    }
}
