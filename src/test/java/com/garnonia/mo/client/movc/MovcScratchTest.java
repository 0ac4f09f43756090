package com.garnonia.mo.client.movc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MovcScratchTest {
    static void servers() throws Exception {
        for (int i = 0; ; i++) {
            try {
                servers.Servers.ensureStarted();
                return;
            } catch (IllegalStateException e) {
                backend.Backend.stop();
                xmppserver.XmppServer.stop();
                sip.SipServer.stop();
                if (i > 300) throw e;
                Thread.sleep(2000);
            }
        }
    }

    @Test
    public void explore() throws Exception {
        servers();
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "ZHANGWEI001", "Mo@2024a");
        app.settle(3);
        System.out.println(app.screen());
        System.out.println("STATUS " + MeetingStausProxy.Factory.getInstance().getRegistedStaus());
        app.tap("Meeting");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("History");
        app.settle(2);
        System.out.println(app.screen());
    }
}
