package com.garnonia.mo.client.contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactScratchTest {
    @Test
    public void explore() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "HUANGLEI070", "Mo@2024h");
        app.settle(2);
        if (System.getProperty("direct") != null) { ContactActivity.actionStart(app.current()); app.settle(2); }
        System.out.println(app.screen());
        String[] steps = System.getProperty("steps", "").split(";");
        for (String s : steps) {
            if (s.trim().isEmpty()) continue;
            System.out.println(">>> " + s);
            try { app.act(s.trim()); } catch (Throwable e) { System.out.println("! " + e); e.printStackTrace(System.out); }
            System.out.println(app.screen());
        }
    }
}
