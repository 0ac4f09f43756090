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
        SipParty sun = new SipParty("600006", "Sun Li");
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { System.out.println("CREATED " + a); new Throwable().printStackTrace(System.out); }
            public void onActivityStarted(android.app.Activity a) {}
            public void onActivityResumed(android.app.Activity a) {}
            public void onActivityPaused(android.app.Activity a) {}
            public void onActivityStopped(android.app.Activity a) {}
            public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(android.app.Activity a) { System.out.println("DESTROYED " + a); }
        });
        sun.call("600001");
        app.settle(2);
        System.out.println(app.screen());
        app.tap("接听");
        app.settle(2);
        System.out.println(app.screen());
        sun.await(13);
        app.tap("统计");
        app.settle(1);
        org.robolectric.shadows.ShadowWindowManagerImpl swm = org.robolectric.shadow.api.Shadow.extract(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        for (android.view.View v : swm.getViews()) { System.out.println("WIN " + v); android.widget.TextView t = v.findViewById(com.garnonia.mo.client.R.id.call_rate); if (t != null) System.out.println("RATE " + t.getText() + " " + ((android.widget.TextView) v.findViewById(com.garnonia.mo.client.R.id.video_rate)).getText()); }
        app.back();
        app.tap("麦克风");
        app.tap("麦克风");
        app.tap("统计");
        for (android.view.View v : swm.getViews()) { android.widget.TextView t = v.findViewById(com.garnonia.mo.client.R.id.call_rate); if (t != null) System.out.println("RATE " + t.getText() + " " + ((android.widget.TextView) v.findViewById(com.garnonia.mo.client.R.id.audio_rate)).getText()); }
        app.back();
        app.tap("挂断");
        app.settle(2);
        System.out.println(app.screen());
        sun.call("600001");
        app.settle(2);
        app.tap("拒绝");
        app.settle(2);
        System.out.println(app.screen());
        sun.await(8);
        app.tap("最近通话");
        app.settle(2);
        System.out.println(app.screen());
    }
}
