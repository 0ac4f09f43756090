package com.garnonia.mo.client.setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class H10ScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "SUNLI006", "Mo@2024f");
        app.tap("bottom_pane_session");
        app.settle(3);
        System.out.println(app.screen());
        app.tap("System notices");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("New meeting rooms");
        app.settle(2);
        System.out.println(app.screen());
        app.back(); app.settle(1); app.back(); app.settle(1);
        System.out.println(app.screen());
        app.tap("bottom_pane_user_center");
        app.settle(1);
        app.tap("Settings");
        app.settle(1);
        app.tap("New message notifications");
        app.settle(1);
        System.out.println(app.screen());
        app.tap("notify_hr");
        app.settle(2);
        System.out.println(app.screen());
        System.out.println("PUSHOFF " + backend.SettingsApi.pushOff("SUNLI006"));
        app.back(); app.settle(1); app.back(); app.settle(1);
        app.tap("Feedback");
        app.settle(1);
        app.type("edit", "Please add dark mode");
        app.tap("praise_icon");
        app.settle(1);
        app.tap("Send");
        app.settle(2);
        System.out.println(app.screen());
        System.out.println("SUGG " + backend.SettingsApi.suggestions("SUNLI006").size() + " PRAISE " + backend.SettingsApi.praises("SUNLI006"));
        app.tap("About");
        app.settle(1);
        app.tap("Release notes");
        app.settle(2);
        System.out.println(app.screen());
    }
}
