package com.garnonia.mo.client.im.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GroupScratchTest {
    @Test
    public void scratch() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "GAOFENG090", "Mo@2024q");
        app.settle(3);
        System.out.println("S1\n" + app.screen());
        app.tap("Messages"); app.settle(2);
        System.out.println("S2\n" + app.screen());
    }
}
