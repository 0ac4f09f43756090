package com.garnonia.mo.client.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class WsScratchTest {
    @Test
    public void explore() throws Exception {
        servers.Servers.ensureStarted();
        AppDriver app = new AppDriver();
        app.start();
        System.out.println(app.screen());
        app.type("login_account_edit", "WANGFANG003");
        app.type("login_password_edit", "Mo@2024c");
        app.tap("login");
        app.settle(5);
        System.out.println(app.screen());
        app.settle(5);
        System.out.println(app.screen());
    }
}
