package com.garnonia.mo.client.fcs.map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MapScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "ZHANGWEI001", "Mo@2024a");
        app.tap("Contacts");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("Li Qiang");
        app.settle(2);
        System.out.println(app.screen());
    }
}
